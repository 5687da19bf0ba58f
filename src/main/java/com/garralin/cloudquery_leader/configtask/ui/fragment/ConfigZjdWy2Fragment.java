/*
 * Fragment that edits one tuban record of a configured task: a signature panel, a list of recorded
 * audio clips, an editable list of outwork fields, and either certificate-type entries or land and
 * house extension info, depending on setZs. The constructor caches the f_id and f_sign values.
 * onCreateView then binds the views, builds the adapters and fills them through initDatas, and
 * must run in that order because initDatas uses both. Edits made in the measure dialog and the
 * certificate pager dialog go into the tuban's TaskField values and are written at once through
 * dataManager.updateData, keyed by f_id. Edits in the field adapter reach the TaskFields only when
 * save runs. Audio playback goes through the shared MediaManager, with isPlay, playMedia and
 * animationDrawable tracking the one clip that is playing.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTaskWyxxAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.ZSAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_leader.configtask.db.bean.MediaMeta;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.ZSType;
import com.garralin.cloudquery_leader.configtask.db.bean.ZSUploadBean;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.dialog.ConfigTask2PagerDialog;
import com.garralin.cloudquery_leader.dialog.ConfigTaskZJDMeasureDialog;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.wyjz.util.Base64;
import app.recycler.CommonAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Implements View.OnClickListener only for the two extension-info tip views wired in initView.
 */
@Deprecated
public class ConfigZjdWy2Fragment extends BaseWithAudioFragment implements View.OnClickListener{

    /**
     * Inflated layout; all view lookups and the divider color come from it.
     */
    private ViewGroup rootView;
    private RelativeLayout signP;
    /**
     * Kept as a field so onDestroyView can remove the same listener instance it added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyBoardLayoutListener;
    private ImageView signImg;
    /**
     * Cap in seconds used by getAudioLenght; longer clips get the same bar width.
     */
    public final static int MaxAudioTime = 180;
    private CommonAdapter<Media> audioAdapter;
    private RecyclerView audioRecordRecycler;
    /**
     * The list bound to audioAdapter. initDatas, addAudio and the delete handler all change it in
     * place, so the adapter keeps seeing the same object.
     */
    private List<Media> audioMedias=new ArrayList<>();
    /**
     * The clip last started; a tap on this same instance while isPlay is true stops playback
     * instead of restarting it.
     */
    private Media playMedia;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private RecyclerView  outworkeditRecycler;
    private boolean isPlay;
    /**
     * Animation of the row bound with isStart true; it is stopped before another clip starts and
     * when playback ends.
     */
    private AnimationDrawable animationDrawable;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    private SignResultReciver signResultReciver;
    /**
     * TaskField names looked up by f_fieldname in the tuban; the values of f_id and f_sign are
     * also cached in fieldKeyValue.
     */
    private static final String F_ID = "f_id";
    private static final String F_SIGN = "f_sign";
    private static final String F_ZSXX = "f_zsxx";
    private static final String F_ZDKZXX = "f_zdkzxx";
    private static final String F_FWKZXX = "f_fwkzxx";
    /**
     * Collects error text from the data manager, download and gallery calls; a failed download
     * throws with its content.
     */
    private StringBuffer error = new StringBuffer();
    private TextView zdkzxx,zdtipTv,fwkzxx,fwtipTv;
    /**
     * Holds only the f_id and f_sign values. The f_id value keys the audio query, the download
     * folder, media deletion and every updateData row match.
     */
    private Map<String, String> fieldKeyValue = new HashMap<>();
    /**
     * Action that SignResultReciver listens for; the sender puts the Base64 signature under the
     * extra "sign".
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    private RelativeLayout signView;
    private ImageView signIcon;
    private  TextView signName;
    private ConfigTaskWyxxAdapter configTaskWyxxAdapter;
    private ConfigTaskZJDMeasureDialog jzdDialog;
    private ConfigTaskDataManager dataManager;
    /**
     * Set by signature, audio add and audio delete; checkChange returns true as soon as it is set,
     * and initDatas() clears it.
     */
    private boolean isChange;

    /**
     * Starting values of the outwork fields, keyed by the TaskField instance; rebuilt whenever a
     * tuban is taken in.
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();

    /**
     * In preview the audio list is not loaded from the database, clips play from their download
     * URL, and long-press delete is off.
     */
    private boolean mIsOnlinePreview;

    private ConfigTask2PagerDialog task2PagerDialog;
    private View zslxLL,wzsLL;
    private TextView zslxTv;
    private RecyclerView zslxRecylcer;
    /**
     * Static, so every instance shares these types and their writed flags; setZs rewrites the
     * flags each time it runs.
     */
    private static List<ZSType> zstypes =new ArrayList<>();
    private ZSAdapter zsAdapter;

    //默认的证书类型及其字段
    static {
        // Each default type carries its meta names with null values; showDetailInfo hands these to
        // the dialog when nothing is stored for that type. The third type has a single meta.
        ZSType type = new ZSType();
        type.name = "房屋所有权证";
        type.writed = 0;
        List<MediaMeta> metas = new ArrayList<>();
        metas.add(new MediaMeta("证书编号", null));
        metas.add(new MediaMeta("权利人名称", null));
        metas.add(new MediaMeta("坐落", null));
        metas.add(new MediaMeta("房屋面积", null));
        metas.add(new MediaMeta("发证机关", null));
        metas.add(new MediaMeta("发证时间", null));
        type.datas = metas;
        zstypes.add(type);
        ZSType type1 = new ZSType();
        type1.name = "集体土地/宅基地使用证";
        type1.writed = 0;
        List<MediaMeta> metas1 = new ArrayList<>();
        metas1.add(new MediaMeta("证书编号", null));
        metas1.add(new MediaMeta("权利人名称", null));
        metas1.add(new MediaMeta("坐落", null));
        metas1.add(new MediaMeta("宗地面积", null));
        metas1.add(new MediaMeta("发证机关", null));
        metas1.add(new MediaMeta("发证时间", null));
        type1.datas = metas1;
        zstypes.add(type1);
        ZSType type2 = new ZSType();
        type2.name = "其他";
        type2.writed = 0;
        List<MediaMeta> metas2 = new ArrayList<>();
        metas2.add(new MediaMeta("证书名称", null));
        type2.datas = metas2;
        zstypes.add(type2);
    }

    /**
     * Bar width is the 150dp span between screen and adapter width, split over 180 seconds, plus a
     * 50dp base. Example: if 150dp is 450px, 450/180 gives 2.5px per second, so a 60s clip
     * gets 150px plus the base. Anything over 180s is drawn as 180s.
     */
    private int getAudioLenght(long timeLength){
        int screenWidth= DensityUtil.getScreenWidth(getActivity());
        int adapterWidth=screenWidth-DensityUtil.dip2px(getActivity(),150);
        long recordSecond=timeLength>MaxAudioTime?MaxAudioTime:timeLength;
        // The cast truncates the scaled width before the 50dp base is added.
        int lengthPx=(int)((screenWidth-adapterWidth)/(float)MaxAudioTime*recordSecond)+DensityUtil.dip2px(getActivity(),50);
        return lengthPx;
    }

    /**
     * Returns early when tuban is null. It reads taskInfo, signP and configTaskWyxxAdapter, so it
     * may only run after initView and initRecycler. Freshly loaded data starts unchanged.
     */
    private void initDatas(){
        if(tuban!=null){
            isChange=false;
            if (taskInfo.f_needsign == 1){
                signP.setVisibility(View.VISIBLE);
                if (fieldKeyValue.get(F_SIGN) != null && !fieldKeyValue.get(F_SIGN).equals("")){
                    // f_sign holds Base64 image bytes; when it is null or empty, the image view
                    // keeps whatever it showed before.
                    signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(fieldKeyValue.get(F_SIGN)),0,Base64.decode(fieldKeyValue.get(F_SIGN)).length));
                }
            }
            else {
                signP.setVisibility(View.GONE);
            }
            audioMedias.clear();
            if(!mIsOnlinePreview) {
                // Loads media of type 3 whose gallery id is this record's f_id, oldest first.
                List<Media> datas = dataManager.selectMedias("where f_galleryid=? and f_type = ? ", new String[]{fieldKeyValue.get(F_ID), String.valueOf(3)}, " order by f_time asc", null, error);
                audioMedias.addAll(datas);
                // setItems was already given this same list in initRecycler; this refreshes the
                // rows after the reload.
                if (audioAdapter != null) {
                    audioAdapter.setItems(audioMedias);
                    audioAdapter.notifyDataSetChanged();
                }
            }

            //外作业
            List<TaskField> taskfields=new ArrayList<>();
            // Only fields with f_isoutwork == 1 become editable rows; setZs later replaces this
            // set with a narrower one.
            for (TaskField of:tuban.getTaskFields()){
                if (of.f_isoutwork==1)
                    taskfields.add(of);
            }
            configTaskWyxxAdapter.setDatas(taskfields);

        }
    }

    /**
     * Builds the audio adapter with its play and delete handlers and the outwork field adapter.
     * The certificate list gets only its layout manager here, because setZs attaches its adapter.
     */
    private void initRecycler(){
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        // Keeps up to 50 bound item views off screen before they are recycled.
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter=new CommonAdapter<Media>(getActivity(), Media.class,R.layout.item_audio_record_layout) {
            @Override
            protected void convert(CommonViewHolder holder, final Media media, int i) {
                final LinearLayout layout=(LinearLayout) holder.getView(R.id.time_length);
                // In preview the long-press delete is disabled; the handler also returns early in
                // that mode.
                if(mIsOnlinePreview)
                    layout.setLongClickable(false);
                else
                    layout.setLongClickable(true);
                ImageView imageView=(ImageView) holder.getView(R.id.audio_img);
                TextView timelength=(TextView) holder.getView(R.id.time_tv);
                if(media!=null){
                    // Bar width comes from getAudioLenght; height is 35dp with a 10dp left margin.
                    LinearLayout.LayoutParams imgParams= new LinearLayout.LayoutParams(getAudioLenght(media.getTimeLength()),DensityUtil.dip2px(getActivity(),35));
                    imgParams.setMargins(DensityUtil.dip2px(getActivity(),10),0,0,0);
                    layout.setLayoutParams(imgParams);
                    timelength.setText(media.getTimeLength()+"″");
                }
                // isStart marks the playing clip. Rebinding after notifyDataSetChanged starts that
                // row's animation and stores it so later stop calls reach it.
                if (media.isStart()) {
                    animationDrawable = (AnimationDrawable) imageView.getDrawable();
                    animationDrawable.start();
                }
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A second tap on the playing clip stops it: it clears the flag, resets
                        // the animation to frame 0, releases the player and rebinds.
                        if (isPlay == true && playMedia != null && playMedia ==media){
                            media.setStart(false);
                            if (animationDrawable != null){
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            MediaManager.release();
                            notifyDataSetChanged();
                            isPlay = false;
                        }else {
                            // A tap on another clip stops the old animation, marks only the tapped
                            // clip as started and releases the old player, then rebinds so the new
                            // row animates.
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            for (Media data : audioMedias){
                                if (data == media){
                                    data.setStart(true);
                                }else {
                                    data.setStart(false);
                                }
                            }
                            MediaManager.release();
                            notifyDataSetChanged();
                            isPlay = true;
                            playMedia =media;
                            String path=null;
                            if(mIsOnlinePreview)
                                path=media.getDownloadUrl();
                            else
                                path=media.getLocalPath();
                            // Outside preview, a clip with no local path is downloaded first and
                            // played on success. Every other case plays the chosen path directly.
                            if( !mIsOnlinePreview&&(media.getLocalPath()==null||media.getLocalPath().equals(""))){

                                //没有本地路径，先下载
                                //obs 文件路径
                               String obspath=media.getDownloadUrl();
                               // The map step creates the file and downloads into it. The result
                               // goes through transformerToMain to the consumers below, and the
                               // subscription is kept in downloadDisposables.
                               downloadDisposables.add(Observable.just(1).map(new Function<Integer, File>() {
                                   @Override
                                   public File apply(Integer value) throws Exception {
                                       // Files go to CONFIG_TASK_PATH/<f_id>/<media id>.mp3; for
                                       // example f_id "A1" and media id "m7" give .../A1/m7.mp3.
                                       File filedir = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + fieldKeyValue.get(F_ID));
                                       if (!filedir.exists()) {
                                           filedir.mkdirs();
                                       }
                                       File file = new File(filedir.getAbsolutePath(), media.getId() + ".mp3");
                                       file.createNewFile();
                                       String downloadUrl = null;
                                       // serverpath wins over downloadUrl when it is non-empty.
                                       // getObsUrl may then swap in another URL, and an empty
                                       // result keeps the original.
                                       if (TextUtils.isEmpty(media.getServerpath())) {
                                           downloadUrl = media.getDownloadUrl();
                                       } else {
                                           downloadUrl = media.getServerpath();
                                       }
                                       String obsUrl = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl(downloadUrl, error);
                                       downloadUrl = TextUtils.isEmpty(obsUrl) ? downloadUrl : obsUrl;
                                       SurveyApp app = (SurveyApp) getActivity().getApplication();
                                       boolean rc = false;
                                           rc = app.getSurveyLogic().downloadSamllFile(file, error, downloadUrl);
                                           // On failure the created file is removed and the error
                                           // text is thrown, which routes to the Throwable
                                           // consumer.
                                           if (!rc) {
                                               file.delete();
                                               throw new Exception(error.toString());
                                           }

                                       return file;
                                   }
                               }).compose(RxJavaUtil.<File>transformerToMain()).subscribe(new Consumer<File>() {
                                   @Override
                                   public void accept(File file) throws Exception {
                                       // The path is saved on the media and in the gallery
                                       // database so later taps play the local file. A failed
                                       // database write only shows a toast, and playback still
                                       // starts.
                                       media.setLocalPath(file.getAbsolutePath());
                                       boolean success = GalleryDbManager.getInstance(getActivity()).updateMediaLocaPathByID( media.getId(),file.getAbsolutePath(), error);
                                       if(!success){
                                           Toast.makeText(getActivity(),"本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                       }
                                       MediaManager.playSound(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                           @Override
                                           public void onCompletion(MediaPlayer mp) {
                                               // Completion stops the animation and clears isPlay
                                               // only when an animation was recorded.
                                               if (animationDrawable != null){
                                                   animationDrawable.selectDrawable(0);
                                                   animationDrawable.stop();
                                                   isPlay = false;
                                               }
                                           }
                                       });
                                   }
                               }, new Consumer<Throwable>() {
                                   @Override
                                   public void accept(Throwable throwable) throws Exception {
                                       // A failed download clears the playing state and shows the
                                       // error message.
                                       if (animationDrawable != null) {
                                           animationDrawable.selectDrawable(0);
                                           animationDrawable.stop();
                                       }
                                       media.setStart(false);
                                       isPlay = false;
                                       notifyDataSetChanged();
                                       Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                   }
                               }));

                            }else {

                                MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        if (animationDrawable != null){
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                            isPlay = false;
                                        }
                                    }
                                });
                            }
                        }
                    }
                });

                layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false leaves the long press unconsumed in preview.
                        if (mIsOnlinePreview) return false;
                        showComfrimDlg("是否删除该语音？", new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setcancel(LogoffDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void setConfirm(LogoffDialog dialog) {
                                dialog.dismiss();
                                // Removes the clip from the database by media id and gallery id,
                                // then from the list, and marks the record changed.
                                dataManager.deleteMedia("f_id = ? and f_galleryid = ?",new String[]{media.getId(),fieldKeyValue.get(F_ID)});
                                audioMedias.remove(media);
                                isChange=true;
                                if (audioAdapter != null){
                                    audioAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        // Consuming the long press keeps the row's click handler from also firing.
                        return true;
                    }
                });

            }
        };
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);

        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        outworkeditRecycler.addItemDecoration(new ItemDecorationPowerful(
        1,
        rootView.getResources().getColor(R.color.divider_color),
        DensityUtil.dip2px(rootView.getContext(),1)
        ));
        // save, checkChange and checkChangeWithoutAudio read this adapter's contents map, which
        // maps field names to entered text.
        configTaskWyxxAdapter=new ConfigTaskWyxxAdapter(true);
        outworkeditRecycler.setAdapter(configTaskWyxxAdapter);
        zslxRecylcer.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false));
    }
    private void initView(){
        signP=rootView.findViewById(R.id.sign_p);
        signName = rootView.findViewById(R.id.sign_name);
        signView = rootView.findViewById(R.id.sign_view);
        signImg=rootView.findViewById(R.id.sign_img);
        signIcon = rootView.findViewById(R.id.sign_icon);
        audioRecordRecycler=rootView.findViewById(R.id.audio_record_recycler);
        // The signature returns through the ACTIVITY_SIGN_ACTIION broadcast, not an activity
        // result.
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfigZjdWy2Fragment.this.getActivity(), SignActivity.class);
                ConfigZjdWy2Fragment.this.startActivity(intent);
            }
        });
        outworkeditRecycler=rootView.findViewById(R.id.outwork_edit_infos_recycler);
        //监听软件盘弹出
        keyBoardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                //屏幕高度与可视区域底部之差，超过屏幕高度的三分之一时认为键盘已弹出
                int heightDifference = screenHeight - r.bottom;
                // Example: with a 2000px root height and a visible bottom of 1200, the difference
                // of 800 exceeds 666, so the keyboard counts as shown.
                boolean isKeyboardShowing = heightDifference > screenHeight/3;
                if (onKeyBoardLister!=null) {
                    onKeyBoardLister.showBaord(isKeyboardShowing);
                }
            }
        };
        // Attached to signP's observer; onDestroyView removes it from the same observer.
        signP.getViewTreeObserver().addOnGlobalLayoutListener(keyBoardLayoutListener);
        zslxLL=rootView.findViewById(R.id.zslxLL);
        zslxTv=rootView.findViewById(R.id.zslxTv);
        zslxRecylcer=rootView.findViewById(R.id.zslxRecylcer);
        wzsLL=rootView.findViewById(R.id.wzs_ll);
        zdkzxx=rootView.findViewById(R.id.zdkzxx);
        zdtipTv=rootView.findViewById(R.id.zdtipTv);
        fwkzxx=rootView.findViewById(R.id.fwkzxx);
        fwtipTv=rootView.findViewById(R.id.fwtipTv);
        zdtipTv.setOnClickListener(this);
        fwtipTv.setOnClickListener(this);
    }

    private void registReciver() {
        signResultReciver = new SignResultReciver();
        // Registered on the activity with RECEIVER_NOT_EXPORTED, so other apps cannot deliver to
        // it; onDestroyView unregisters it.
        ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * With this constructor, tuban, taskInfo and dataManager stay null, and initDatas returns
     * early.
     */
    public ConfigZjdWy2Fragment() {

    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigZjdWy2Fragment(ConfigTaskInfo task, ConfigTaskTuban tuban, boolean isPreview) {
        this.taskInfo = task;
        this.tuban =tuban;
        List<TaskField> tubanFileds = tuban.getTaskFields();
        for (TaskField f : tubanFileds) {
            if (f.f_isoutwork == 1){
                orginValues.put(f,  f.getValue());
            }
            if (f.f_fieldname.equals(F_ID) || f.f_fieldname.equals(F_SIGN)){
                if (f.f_fieldname.equals(F_ID)){
                    fieldKeyValue.put(F_ID,(String) f.getValue());
                }else {
                    fieldKeyValue.put(F_SIGN,(String)f.getValue());
                }
            }
        }
        this.mIsOnlinePreview=isPreview;
        // The database file is CONFIG_TASK_PATH/<f_tablename>.db and is opened with the tuban's
        // field list.
        dataManager=ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + task.f_tablename + ".db", task.f_tablename, tuban.getTaskFields());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered before the views exist; it checks signImg for null before
        // drawing.
        rootView=(ViewGroup) inflater.inflate(R.layout.fragment_wyxx_config_zjd2,container,false);
        registReciver();
        initView();
        initRecycler();
        initDatas();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (signP != null && keyBoardLayoutListener != null) {
            // Undoes the two registrations made in onCreateView.
            signP.getViewTreeObserver().removeOnGlobalLayoutListener(keyBoardLayoutListener);
        }
        if (signResultReciver != null){
            getActivity().unregisterReceiver(signResultReciver);
        }
    }
    /**
     * Copies a received signature into the f_sign TaskField and the cache, marks the record
     * changed and shows the image. It makes no database write.
     */
    class SignResultReciver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null){
                String signData = intent.getStringExtra("sign");
                // Without a tuban, the signature is neither stored nor drawn.
                if (tuban == null){
                    return;
                }
                List<TaskField> tubanFields = tuban.getTaskFields();
                for (TaskField f : tubanFields){
                    if (f.f_fieldname.equals(F_SIGN)){
                        f.setValue(signData);
                        fieldKeyValue.put(F_SIGN,signData);
                        isChange = true;
                        break;
                    }
                }
                if (signImg != null){
                    signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(signData),0,Base64.decode(signData).length));
                }
            }
        }
    }
    @Override
    public boolean save(Gallery gallery) {
        if(configTaskWyxxAdapter!=null) {
            HashMap<String, String> outworkmap = configTaskWyxxAdapter.contents;
            Iterator iterator = outworkmap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                for (TaskField f : tuban.getTaskFields()) {
                    if (f.f_fieldname.equals(key)) {
                        Object calfValue = outworkmap.get(key);
                        switch (f.f_fieldtype) {
                            case "decimal":
                            case "double":
                                calfValue = StringUtil.getDouble((String) calfValue, 0);
                                break;
                            case "text":
                            case "varchar":
                                break;
                            case "int":
                            case "int4":
                                calfValue = StringUtil.getInt((String) calfValue, 0);
                                break;
                        }

                        f.setValue(calfValue);
                        break;
                    }
                }
            }

        }
        return true;
    }

    @Override
    public boolean checkChange() {
        if (isChange) {
            return isChange;
        }
        if(configTaskWyxxAdapter!=null){
            HashMap<String, String> outworkmap = configTaskWyxxAdapter.contents;
            Iterator iterator = outworkmap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                for (TaskField f : tuban.getTaskFields()) {
                    if (f.f_fieldname.equals(key)) {
                        Object calfValue = outworkmap.get(key);
                        Object fieldValue = f.getValue();
                        if(fieldValue!=null){
                            fieldValue=fieldValue.toString();
                        }
                        if(!((String)calfValue).equals(fieldValue)){
                            return true;
                        }
                    }
                }
            }
        }
        return isChange;
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        if(configTaskWyxxAdapter!=null){
            HashMap<String, String> outworkmap = configTaskWyxxAdapter.contents;
            Iterator iterator = outworkmap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                for (TaskField f : tuban.getTaskFields()) {
                    if (f.f_fieldname.equals(key)) {
                        Object calfValue = outworkmap.get(key);
                        Object fieldValue = f.getValue();
                        if(!calfValue.equals(fieldValue==null?null:fieldValue.toString())){
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void addAudio(Media media) {
        audioMedias.add(media);
        isChange=true;
        if(audioAdapter!=null){
            for (Media medialist : audioMedias){
                medialist.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister=onKeyBoardLister;
    }

    @Override
    public void setOrginGallery(Gallery gallery) {

    }

    private void showComfrimDlg(String title,LogoffDialog.OnDialogListener onDialogListener){
        // Confirm dialog with 否 and 是 buttons, sized through setWH(0.85, 0.22) after it is shown.
        LogoffDialog dialog=new LogoffDialog(getActivity(),null,title,2);
        dialog.setOnDialogListener(onDialogListener);
        dialog.setOperateStr("否","是");
        dialog.show();
        dialog.setWH(0.85,0.22);
    }


    /**
     * Swaps in a new tuban and retakes the starting values. f_id and f_sign in fieldKeyValue are
     * cached again from the new tuban.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        orginValues.clear();
        fieldKeyValue.clear();
        List<TaskField> tubanFileds = tuban.getTaskFields();
        for (TaskField f : tubanFileds) {
            if (f.f_isoutwork == 1){
                orginValues.put(f,  f.getValue());
            }
            if (f.f_fieldname.equals(F_ID) || f.f_fieldname.equals(F_SIGN)){
                fieldKeyValue.put(f.f_fieldname.equals(F_ID) ? F_ID : F_SIGN, (String) f.getValue());
            }
        }

        // Reloads the signature, audio and outwork rows from the newly cached values.
        initDatas();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The house tip opens the measure dialog with isZd false; the land tip uses true.
        if (id == R.id.fwtipTv) {
            showJzdDialog(false,getJzdData(F_FWKZXX));
        } else if (id == R.id.zdtipTv) {
            showJzdDialog(true,getJzdData(F_ZDKZXX));
        }
    }



    /**
     * Returns null when tuban is null, the field is missing or empty, or its JSON fails to parse
     * (the stack trace is printed); the dialog then gets null.
     */
    private KZInfoBean getJzdData(String fieldName) {
        String value =null;
        if(tuban!=null){
            for (TaskField f1 : tuban.getTaskFields()) {
                if (f1.f_fieldname.equals(fieldName)) {
                    value = (String) f1.getValue();
                    break;
                }
            }
        }
        KZInfoBean kzInfoBean=null;
        if(!TextUtils.isEmpty(value)){
            try {
                kzInfoBean= JSON.parseObject(value, KZInfoBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return kzInfoBean;
    }

    /**
     * On save, the dialog's string goes into f_zdkzxx or f_fwkzxx, and the whole tuban row is
     * written at once, matched on the f_id value. With no tuban the dialog stays open.
     */
    private void showJzdDialog(boolean isZd,KZInfoBean data) {
        jzdDialog = new ConfigTaskZJDMeasureDialog(getActivity(),isZd, data);
        jzdDialog.setOnSaveListener(new ConfigTaskZJDMeasureDialog.OnSaveListener() {
            @Override
            public void onSave(String value) {
                if(tuban!=null) {
                    String key=isZd?F_ZDKZXX:F_FWKZXX;
                    for (TaskField f1 : tuban.getTaskFields()) {
                        if (f1.f_fieldname.equals(key)) {
                            f1.setValue(value);
                            break;
                        }
                    }
                    dataManager.updateData(tuban, F_ID + "=?", new String[]{ fieldKeyValue.get(F_ID)});
                    jzdDialog.dismiss();
                }
            }
        });
        jzdDialog.show();
    }

    /**
     * @param zs true 是否写证书  根据字段f_sfydjzl
     */
    public void setZs(boolean zs) {
        if(zs){
            zslxLL.setVisibility(View.VISIBLE);
            wzsLL.setVisibility(View.GONE);

            // The adapter is reused across calls, but its click listener is set again each time.
            if(zsAdapter==null)
                zsAdapter=new ZSAdapter();
            zsAdapter.setOnZSItemClickListener(new ZSAdapter.OnZSItemClickListener() {
                @Override
                public void onClick(ZSType t, int position) {
                    //点击条目
                    showDetailInfo(t);
                }
            });
            zslxRecylcer.setAdapter(zsAdapter);
            String zsxx = null;
            if(tuban!=null){
                for (TaskField f : tuban.getTaskFields()) {
                    if (f.f_fieldname.equals(F_ZSXX)) {
                        zsxx = (String) f.getValue();
                        break;
                    }
                }
            }

            List<ZSUploadBean> datas=null;
            try {
                // A parse failure leaves datas null, which takes the empty branch below.
                datas=   JSON.parseArray(zsxx,ZSUploadBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stored entries whose type name matches no default are skipped. Types missing from
            // the stored list are shown as not filled.
            for (ZSType st:zstypes) {
                st.writed=0;
            }
            // Example: metas with values "A", "" and "B" clear both allNoWrite and allWrite, so
            // the type gets writed 2.
            if(CollectionUtil.isNotEmpty(datas)){
                for (ZSUploadBean sz: datas) {
                    for (ZSType st:zstypes) {
                        if(sz.getTypeName().equals(st.name)){
                            //判断设置值   0  未填写  1 已填写  2 部分填写
                            if(CollectionUtil.isNotEmpty(sz.getMetas())){
                                boolean allNoWrite=true;
                                boolean allWrite=true;
                                for (MediaMeta mediaMeta: sz.getMetas()) {
                                    if(!TextUtils.isEmpty(mediaMeta.getValue())){
                                        allNoWrite=false;
                                    }else {
                                        allWrite=false;
                                    }
                                }
                                if(allNoWrite){
                                    st.writed=0;
                                }
                                if(allWrite){
                                    st.writed=1;
                                }
                                if(!allNoWrite && !allWrite){
                                    st.writed=2;
                                }
                            }else {
                                //为空，设置为0
                                st.writed=0;
                            }
                            break;
                        }
                    }
                }
            }else {
                for (ZSType st:zstypes) {
                    st.writed=0;
                }
            }

            // Hands the shared static list to the adapter, flags updated in place.
            zsAdapter.setDatas(zstypes);
            if (configTaskWyxxAdapter == null){
                return;
            }
            List<TaskField> data = new ArrayList<>();

            // With certificates, the rows are outwork fields whose f_metadata contains
            // {f_sfydjzl}=='1'. f_zsxx is left out because the certificate list edits it.
            for (TaskField f : tuban.getTaskFields()){
                if (f.f_isoutwork == 1){
                    if (f.f_fieldname.equals(F_ZSXX)){
                        continue;
                    }
                    else {
                        if (f.f_metadata.contains("{f_sfydjzl}=='1'")) {
                            data.add(f);
                        }
                    }
                }
            }
            configTaskWyxxAdapter.setDatas(data);
        }else {
            // Without certificates, the rows are outwork fields whose metadata contains
            // {f_sfydjzl}=='2'. The two extension fields are left out because the measure dialog
            // edits them.
            zslxLL.setVisibility(View.GONE);
            wzsLL.setVisibility(View.VISIBLE);
            if (configTaskWyxxAdapter == null){
                return;
            }
            List<TaskField> data = new ArrayList<>();

            for (TaskField f : tuban.getTaskFields()){
                if (f.f_isoutwork == 1){
                    if (f.f_fieldname.equals(F_ZDKZXX) || f.f_fieldname.equals(F_FWKZXX)){
                        continue;
                    }
                    else {
                        if (f.f_metadata.contains("{f_sfydjzl}=='2'")) {
                            data.add(f);
                        }
                    }
                }
            }
            configTaskWyxxAdapter.setDatas(data);
        }

    }

    /**
     * Opens the pager dialog for one type, using the stored metas of the first stored entry with
     * that type name when there is one, and the type's defaults otherwise.
     */
    private void showDetailInfo(ZSType type) {
        if(type==null|| CollectionUtil.isEmpty(type.datas)){
            ToastUtil.showMsg(getActivity(),"当前无子类!");
            return;
        }

        String zsxx = null;
        if(tuban!=null) {
            for (TaskField f : tuban.getTaskFields()) {
                if (f.f_fieldname.equals(F_ZSXX)) {
                    zsxx = (String) f.getValue();
                    break;
                }
            }
        }
        List<ZSUploadBean> datas=null;
        if(!TextUtils.isEmpty(zsxx)){
            try {
                datas=  JSON.parseArray(zsxx,ZSUploadBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        List<MediaMeta> metas=new ArrayList<>();
        boolean isAdd=false;
        if(CollectionUtil.isNotEmpty(datas)){
            for (ZSUploadBean zsUploadBean:datas) {
                if(zsUploadBean.getTypeName().equals(type.name)){
                    //如果数据库里有，取库里面的，没有取默认的
                    metas.addAll( zsUploadBean.getMetas());
                    isAdd=true;
                    break;
                }
            }
        }
        if(!isAdd){
            //如果数据库里面没有，取默认的
            metas.addAll( type.datas);
        }
        // Created once, then reused; its data and save listener are replaced on each call.
        if(task2PagerDialog==null)
            task2PagerDialog=new ConfigTask2PagerDialog(getActivity());
            task2PagerDialog.setDatas(type.name,metas);
            task2PagerDialog.setOnSaveListener(new ConfigTask2PagerDialog.OnSaveListener() {
                @Override
                public void onSave(List<MediaMeta> datas) {
                    // Reads f_zsxx again at save time. An entry with the same type name gets its
                    // metas replaced; otherwise a new entry is appended. For example, a stored
                    // house entry plus a save of 其他 gives two entries.
                    String zsxx = null;
                    if(tuban!=null) {
                        for (TaskField f : tuban.getTaskFields()) {
                            if (f.f_fieldname.equals(F_ZSXX)) {
                                zsxx = (String) f.getValue();
                                break;
                            }
                        }
                    }
                    List<ZSUploadBean> needSaveData=null;
                    if(!TextUtils.isEmpty(zsxx)){
                        needSaveData= JSON.parseArray(zsxx,ZSUploadBean.class);
                    }
                    boolean isAdd;
                    if(CollectionUtil.isNotEmpty(needSaveData)){
                        isAdd=false;
                        for (ZSUploadBean zsUploadBean:needSaveData) {

                            if(zsUploadBean.getTypeName().equals(type.name)){
                                //已有该类型，更新其内容
                               zsUploadBean.setMetas(datas);
                                isAdd=true;
                                break;
                            }
                        }
                        if(!isAdd) {
                            //添加
                            ZSUploadBean zsUploadBean=new ZSUploadBean(type.name,datas);
                            needSaveData.add(zsUploadBean);

                        }
                    }else {
                        //添加
                        needSaveData=new ArrayList<>();
                        ZSUploadBean zsUploadBean=new ZSUploadBean(type.name,datas);
                        needSaveData.add(zsUploadBean);
                    }
                    for (TaskField f1 : tuban.getTaskFields()){
                        if (f1.f_fieldname.equals(F_ZSXX)){
                            // The merged list goes back into f_zsxx as JSON.
                            f1.setValue(JSON.toJSONString(needSaveData));
                            break;
                        }
                    }

                    // Writes the whole row matched on f_id, then setZs(true) recomputes the writed
                    // flags and rebuilds the rows.
                    dataManager.updateData(tuban, F_ID + "=?", new String[]{ fieldKeyValue.get(F_ID)});
                    //重构证书数据
                    setZs(true);
                }
            });
            task2PagerDialog.show();
        }



}
