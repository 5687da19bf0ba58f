/*
 * Shows and edits the field-work fields of one tuban. Plain fields go to a RecyclerView adapter,
 * while radio and dictionary chooser fields are built as views inside autoUiRoot, next to a list
 * of recorded audio clips and an optional signature. Values live in the tuban's TaskField objects.
 * Each user action writes into a field, sets isChange and calls checkAndRefreshMetainfo, which
 * applies the field's metainfo triggers to other fields and then rebuilds the whole form through
 * initDatas. save copies the adapter's edited text back into the fields, and checkChange compares
 * that text with them. onCreateView must run registReciver, initView, initRecycler and initDatas
 * in that order, because each step uses views or adapters made by the one before.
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
import android.view.Gravity;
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

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTaskWyxxAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.RadioAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.MetaInfoBean;
import com.garralin.cloudquery_leader.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.configtask.util.ConfigCompareUtil;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.dialog.ConfigOneLevelSelectPop;
import com.garralin.cloudquery_leader.dialog.ConfigTwoLevelSelectPop;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.widget.config.GwChoseGroup;
import com.garralin.cloudquery_leader.widget.config.GwRadioGroup;
import com.garralin.cloudquery_leader.widget.scroll.ContentScrollView;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.wyjz.util.Base64;
import app.recycler.CommonAdapter;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//配置任务原始界面显示
public class ConfigTaskAutoWyxxFragment extends BaseWithAudioFragment implements GwChoseGroup.OnChoseListener, RadioAdapter.OnRadioClickListener,ConfigTaskWyxxAdapter.onMetainfoListener{
    /**
     * Cap in seconds for the width scaling in getAudioLenght, and also the divisor that spreads
     * the extra 150dp of width.
     */
    public static final int MaxAudioTime = 180;//最长的录音时长
    /**
     * Action the signature receiver listens for; SignResultReciver reads the Base64 signature from
     * the "sign" extra.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    /**
     * Field name whose value acts as the gallery id for this task's media: audio queries, audio
     * deletion and the download folder name all use it.
     */
    private static final String F_ID = "f_id";
    /**
     * Field name whose value holds the signature as a Base64 string, which is decoded into
     * signImg.
     */
    private static final String F_SIGN = "f_sign";
    private ViewGroup rootView;
    private ConfigTaskWyxxAdapter configTaskWyxxAdapter;
    /**
     * Buffer handed to data and download calls to collect error text; a failed download turns its
     * contents into the exception message shown in a toast.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Clips shown in the audio recycler; initDatas refills it from the media table, and addAudio
     * and the delete dialog add to it and remove from it.
     */
    private List<Media> audioMedias = new ArrayList<>();
    /**
     * Snapshot of every field-work field's value, taken when a tuban is loaded in the constructor
     * or in initDatas(ConfigTaskTuban).
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();//外业检查维护字段原先的值
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    private String dbPath;
    /**
     * Holds at most two keys, F_ID and F_SIGN, with their values as strings, for the audio and
     * signature code.
     */
    private Map<String,String> fieldKeyValue = new HashMap<>();
    /**
     * In preview, clips play from their download URL, no audio is read from the media table, and
     * long-press deletion is disabled.
     */
    private boolean mIsOnlinePreview;//是否是网上实时预览
    private ConfigTaskDataManager dataManager;
    private CommonAdapter<Media> audioAdapter;
    /**
     * Set by edits made outside the recycler (audio, signature, radio, chooser); initDatas clears
     * it, and checkChange returns true at once while it is set.
     */
    private boolean isChange;//标识外业信息是否改变
    //手机屏幕可用高度变换监听接口
    private OnKeyBoardLister onKeyBoardLister;
    private RelativeLayout signP;
    private TextView signName;
    private RelativeLayout signView;
    private ImageView signImg;
    private ImageView signIcon;
    private RecyclerView audioRecordRecycler;
    private RecyclerView outworkeditRecycler;
    /**
     * Together with playMedia, records which clip is playing, so a second tap on that same clip
     * stops it instead of restarting it.
     */
    private boolean isPlay;
    /**
     * Animation of the row most recently started in convert; every start and stop path resets it
     * to frame 0 and stops it.
     */
    private AnimationDrawable animationDrawable;
    private Media playMedia;
    /**
     * Dynamic widgets keyed by their field, so that chooser callbacks can update the text shown;
     * both maps are cleared and refilled on every initDatas.
     */
    private Map<TaskField, GwRadioGroup> radioViews = new HashMap<>();
    private Map<TaskField, GwChoseGroup> choseViews = new HashMap<>();
    private LinearLayout autoUiRoot;
    private SignResultReciver signResultReciver;//签名广播接收器
    private ScrollLayout scrollLayout;
    private ContentScrollView scroll_view;
    private ViewTreeObserver.OnGlobalLayoutListener keyBoardLayoutListener;
    /**
     * Views that initDatas added to autoUiRoot, kept so a rebuild removes only these and leaves
     * the layout's own children in place.
     */
    private List<View> autoUiViews = new ArrayList<>();

    /**
     * No-argument constructor; it sets none of the task, tuban or scroll layout fields that the
     * other methods read.
     */
    public ConfigTaskAutoWyxxFragment(){}

    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskAutoWyxxFragment(ScrollLayout scrollLayout, ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, String dbPath, boolean isOnlinePreview) {
        super();
        this.scrollLayout = scrollLayout;
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        this.dbPath = dbPath;
        // Triggers run field by field in list order, and each snapshot is taken right after that
        // field's own triggers, so it already holds any values the earlier triggers assigned.
        for (TaskField field : tuban.getTaskFields()) {
            checkMetainfo(field);//加载完后检查一下元信息
            if (field.f_isoutwork == 1) {
                orginValues.put(field, field.getValue());
            }
            // Only these two names are cached, and their values are cast to String.
            if (field.f_fieldname.equals(F_ID)||field.f_fieldname.equals(F_SIGN)){
                fieldKeyValue.put(field.f_fieldname, (String) field.getValue());
            }
        }
        mIsOnlinePreview = isOnlinePreview;
        // The data manager is bound to the task's table and this tuban's fields; the audio query
        // and audio deletion go through it.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), dbPath, taskInfo.f_tablename, tuban.getTaskFields());
        // Opens the enum dictionary database under PubDef.APP_PATH. Radio groups and chooser
        // popups use it to turn f_dicno into domains and to map a selected id back to a code.
        EnumDataManager.getInstance().init(getActivity(), PubDef.APP_PATH + File.separator + "EUMN.DB");
    }

    /**
     * Swaps in another tuban, rebuilds the snapshot and key cache, and redraws the form; unlike
     * the constructor, it does not run checkMetainfo on the new fields.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        orginValues.clear();
        fieldKeyValue.clear();
        for (TaskField field : tuban.getTaskFields()) {
            if (field.f_isoutwork == 1) {
                orginValues.put(field, field.getValue());
            }
            if (field.f_fieldname.equals(F_ID)||field.f_fieldname.equals(F_SIGN)){
                fieldKeyValue.put(field.f_fieldname, (String) field.getValue());
            }
        }
        initDatas();
    }

    /**
     * Builds the items for a one-level popup. Each item's id is the domain f_id, but whether it is
     * selected depends on matching the stored value against domain codes. Returns null when
     * CollectionUtil reports the domain list empty.
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> enumDomains,TaskField taskField) {
        if (CollectionUtil.isNotEmpty(enumDomains)) {
            List<SelectBean> selectBeans = new ArrayList<>();
            String value = String.valueOf(taskField.getValue());
            String[] split=null;
            // A value containing "&" is read as a multi-select list: "A1&B2" selects the domains
            // with codes A1 and B2. Any other value must equal the code as a whole, so "A1"
            // selects only code A1.
            if (value.contains("&")){
               split = value.split("&");
            }
            for (EnumDomain enumDomain : enumDomains) {
                SelectBean selectBean;
                if (split!=null){
                    boolean select = false;
                    for (String s : split) {
                        if (s.equals(enumDomain.f_code)){
                            select = true;
                            break;
                        }
                    }
                    selectBean = new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name, select);
                }else {
                    selectBean = new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name, String.valueOf(taskField.getValue()).equals(enumDomain.f_code));
                }
                selectBeans.add(selectBean);
            }
            return selectBeans;
        }
        return null;
    }

    /**
     * Makes two passes. First, domains with f_pid -1 become groups. Then every domain whose f_pid
     * equals a group's id becomes a child of that group. Domains whose parent is not top-level
     * appear in no group. Returns null for an empty domain list.
     */
    private List<SelectGroupBean> domainsToSelectGroupBeen(List<EnumDomain> enumDomains, TaskField taskField) {
        if (CollectionUtil.isNotEmpty(enumDomains)) {
            List<SelectGroupBean> selectGroupBeans = new ArrayList<>();
            for (EnumDomain enumDomain : enumDomains) {
                if (enumDomain.f_pid == -1) {
                    selectGroupBeans.add(new SelectGroupBean(String.valueOf(enumDomain.f_id), enumDomain.f_name));
                }
            }
            if (CollectionUtil.isNotEmpty(selectGroupBeans)) {
                for (SelectGroupBean selectGroupBean : selectGroupBeans) {
                    for (EnumDomain enumDomain : enumDomains) {
                        // A group's id was built with String.valueOf(f_id), so parsing it back
                        // gives the parent's f_id to compare with each child's f_pid.
                        if (enumDomain.f_pid == Integer.valueOf(selectGroupBean.id)) {
                            List<SelectBean> selectBeans = selectGroupBean.getSelectBeen();
                            if (selectBeans == null) {
                                selectBeans = new ArrayList<>();
                                selectGroupBean.setSelectBeen(selectBeans);
                            }
                            // A child counts as selected when its code is one of the &-separated
                            // codes in the stored value, e.g. value "A1&B2" marks codes "A1" and "B2".
                            SelectBean selectBean = new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name, Arrays.asList(String.valueOf(taskField.getValue()).split("&")).contains(enumDomain.f_code));
                            selectBeans.add(selectBean);
                        }
                    }
                }
            }
            return selectGroupBeans;
        }
        return null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_auto_wyxx_config_task, container, false);
        // The receiver is registered here, before any view exists, and unregistered in
        // onDestroyView, so each created view has one registration.
        registReciver();
        initView();
        initRecycler();
        // initDatas must come last: it calls configTaskWyxxAdapter.setDatas and uses signP, and
        // both are created by the two calls above.
        initDatas();
        return rootView;
    }

    /**
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the receiver is
     * registered on the hosting activity.
     */
    private void registReciver() {
        signResultReciver = new SignResultReciver();
        //签名
        ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initView() {
        scroll_view = rootView.findViewById(R.id.scroll_view);
        autoUiRoot = rootView.findViewById(R.id.auto_ui);
        signP = rootView.findViewById(R.id.sign_p);
        signName = rootView.findViewById(R.id.sign_name);
        signView = rootView.findViewById(R.id.sign_view);
        signImg = rootView.findViewById(R.id.sign_img);
        signIcon = rootView.findViewById(R.id.sign_icon);
        audioRecordRecycler = rootView.findViewById(R.id.audio_record_recycler);
        // Opens SignActivity. The signature is not returned as an activity result; it arrives as
        // an ACTIVITY_SIGN_ACTIION broadcast that SignResultReciver handles.
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到签名activity
                Intent intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
            }
        });
        outworkeditRecycler = rootView.findViewById(R.id.outwork_edit_infos_recycler);
        // Treats the soft keyboard as shown when the hidden part of the window is more than a
        // third of the root height. For example, with a 2400 px root and a visible bottom of 1500,
        // 900 > 800 gives true; a visible bottom of 2300 leaves 100 and gives false.
        keyBoardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                int keyHeight = screenHeight - r.bottom;
                boolean show = keyHeight > screenHeight / 3;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(show);
                }
            }
        };
        // The listener is kept in a field so onDestroyView can remove this same instance from
        // signP's observer.
        signP.getViewTreeObserver().addOnGlobalLayoutListener(keyBoardLayoutListener);
    }

    private void initRecycler() {
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Keeps up to 50 clip rows cached instead of rebinding them, which also keeps their
        // animation drawables.
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            @Override
            protected void convert(CommonViewHolder holder, Media media, final int position) {
                LinearLayout timeLength = (LinearLayout) holder.getView(R.id.time_length);
                // Long press deletes a clip, so it is disabled in preview; onLongClick also
                // returns false there.
                if (mIsOnlinePreview) {
                    timeLength.setLongClickable(false);
                } else {
                    timeLength.setLongClickable(true);
                }
                ImageView imageView = (ImageView) holder.getView(R.id.audio_img);
                TextView timeTv = (TextView) holder.getView(R.id.time_tv);
                if (media != null) {
                    // Bubble width comes from getAudioLenght, with a fixed height of 35dp and a
                    // 10dp left margin; the label shows the length in seconds.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getAudioLenght(media.getTimeLength()), DensityUtil.dip2px(getActivity(), 35));
                    layoutParams.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    timeLength.setLayoutParams(layoutParams);
                    timeTv.setText(media.getTimeLength() + "″");
                }
                // Rebinding a started clip restarts its animation and stores its drawable in the
                // shared field, so later stop paths can reset it.
                if (media.isStart()) {
                    animationDrawable = (AnimationDrawable) imageView.getDrawable();
                    animationDrawable.start();
                }
                timeLength.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the clip that is currently playing stops it: the start flag is
                        // cleared, the animation is reset, the player is released and the rows are
                        // rebound.
                        if (isPlay && playMedia != null && playMedia == media) {
                            media.setStart(false);
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            MediaManager.release();
                            notifyDataSetChanged();
                            isPlay = false;
                        } else {
                            // Any other tap first stops the previous animation, then marks only
                            // this clip as started and releases the player. notifyDataSetChanged
                            // rebinds the rows, so convert starts this row's animation.
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            for (Media audioMedia : audioMedias) {
                                if (audioMedia == media) {
                                    audioMedia.setStart(true);
                                } else {
                                    audioMedia.setStart(false);
                                }
                            }
                            MediaManager.release();
                            notifyDataSetChanged();
                            isPlay = true;
                            playMedia = media;
                            // Preview always plays the download URL; otherwise the local path is
                            // used when there is one.
                            String filePath = "";
                            if (mIsOnlinePreview) {
                                filePath = media.getDownloadUrl();
                            } else {
                                filePath = media.getLocalPath();
                            }
                            // Outside preview, a clip with no local path is downloaded in the
                            // background first and played once the download finishes. The work is
                            // tracked in the inherited downloadDisposables collection.
                            if (!mIsOnlinePreview && (media.getLocalPath() == null || media.getLocalPath().equals(""))) {
                                media.getDownloadUrl();
                                //如果本地路径空，需要从云端下载
                                downloadDisposables.add(Observable.just(1).map(new Function<Integer, File>() {
                                            @Override
                                            public File apply(Integer integer) throws Exception {
                                                // The target is CONFIG_TASK_PATH/<F_ID value>/<media
                                                // id>.mp3; the folder is created when missing, and
                                                // createNewFile does nothing if the file already
                                                // exists.
                                                File configFile = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + fieldKeyValue.get(F_ID));
                                                if (!configFile.exists()) {
                                                    configFile.mkdirs();
                                                }
                                                File audioFile = new File(configFile.getAbsolutePath(), media.getId() + ".mp3");
                                                audioFile.createNewFile();
                                                String t;
                                                // The server path is preferred, and the download URL
                                                // is used only when the server path is empty.
                                                if (TextUtils.isEmpty(media.getServerpath())){
                                                    t = media.getDownloadUrl();
                                                }else {
                                                    t = media.getServerpath();
                                                }
                                                // getObsUrl may give a resolved address for the
                                                // path; if it gives an empty result, the raw path is
                                                // downloaded as is.
                                                String obsUrl = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl(t, error);
                                                if (TextUtils.isEmpty(obsUrl)){
                                                    obsUrl = t;
                                                }
                                                boolean ret = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().downloadSamllFile(audioFile, error,obsUrl);
                                                if (ret) {
                                                    return audioFile;
                                                } else {
                                                    // Throwing sends the failure to the error consumer
                                                    // below, which resets the row and shows this text.
                                                    throw new Exception(error.toString());
                                                }
                                            }
                                        }).compose(RxJavaUtil.<File>transformerToMain()).subscribe(new Consumer<File>() {
                                    @Override
                                    public void accept(File file) throws Exception {
                                        // The local path is stored on the media object and in the
                                        // gallery table, so later taps on this clip take the local
                                        // branch with no download.
                                        media.setLocalPath(file.getAbsolutePath());
                                        boolean res = GalleryDbManager.getInstance(getActivity()).updateMediaLocaPathByID(media.getId(), file.getAbsolutePath(), error);
                                        if (!res) {
                                            // A failed table update only shows a toast; the
                                            // downloaded file still plays.
                                            Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                        }
                                        MediaManager.playSound(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                // On completion the clip is unmarked and the
                                                // animation reset; isPlay is cleared only inside the
                                                // null check on animationDrawable.
                                                media.setStart(false);
                                                if (animationDrawable != null) {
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
                                        // On a download error the row is returned to its idle
                                        // state and the rows are rebound, so no clip appears to be
                                        // playing.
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
                            } else {
                                MediaManager.playSound(filePath, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        media.setStart(false);
                                        if (animationDrawable != null) {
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
                timeLength.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mIsOnlinePreview) return false;
                        showComfrimDlg("是否删除该语音？", new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setConfirm(LogoffDialog dialog) {
                                dialog.dismiss();
                                // Deletes the media row that matches both the clip id and this
                                // task's F_ID value, then removes the clip from the list and marks
                                // the form as changed.
                                dataManager.deleteMedia("f_id = ? and f_galleryid = ?", new String[]{media.getId(), fieldKeyValue.get(F_ID)});
                                audioMedias.remove(media);
                                isChange = true;
                                if (audioAdapter != null) {
                                    audioAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void setcancel(LogoffDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        return true;
                    }
                });
            }
        };
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);
        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Places a 1dp divider in divider_color between field rows.
        outworkeditRecycler.addItemDecoration(new ItemDecorationPowerful(RecyclerView.VERTICAL, rootView.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(rootView.getContext(), 1f)));
        configTaskWyxxAdapter = new ConfigTaskWyxxAdapter();
        outworkeditRecycler.setAdapter(configTaskWyxxAdapter);
        // Edits inside the recycler call back into onCheckMetainfo, which runs the metainfo
        // triggers for the edited field.
        configTaskWyxxAdapter.setOnMetainfoListener(this);
    }

    /**
     * Rebuilds the whole form from the current tuban: signature panel, audio list, recycler fields
     * and dynamic widgets. It does nothing when tuban is null.
     */
    private void initDatas() {
        if (tuban != null) {
            // A fresh load counts as unchanged; checkAndRefreshMetainfo saves the flag before
            // calling this method and restores it afterwards.
            isChange = false;
            // The signature panel is shown only when the task has f_needsign == 1. A stored Base64
            // value is decoded into a bitmap, and an empty value leaves the image as it was.
            if (taskInfo.f_needsign == 1) {
                signP.setVisibility(View.VISIBLE);
                if (fieldKeyValue.get(F_SIGN) != null && !fieldKeyValue.get(F_SIGN).equals("")) {
                    signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(fieldKeyValue.get(F_SIGN)), 0, Base64.decode(fieldKeyValue.get(F_SIGN)).length));
                }
            } else {
                signP.setVisibility(View.GONE);
            }
            audioMedias.clear();
            // Loads only media with f_galleryid equal to the F_ID value and f_type 3, oldest
            // f_time first; in preview the list stays empty after the clear.
            if (!mIsOnlinePreview) {
                String sign = fieldKeyValue.get(F_ID);
                String selection = "where f_galleryid=? and f_type = ? ";
                String selectionArgs[] = {sign,String.valueOf(3)};
                String orderBy = " order by f_time asc";
                List<Media> audios = dataManager.selectMedias(selection, selectionArgs, orderBy, null, error);
                audioMedias.addAll(audios);
                if (audioAdapter != null) {
                    audioAdapter.setItems(audioMedias);
                    audioAdapter.notifyDataSetChanged();
                }
            }
            List<TaskField> outTaskfields = new ArrayList<>();
            List<TaskField> outTaskfieldsRadio = new ArrayList<>();
            List<TaskField> outTaskfieldsChose = new ArrayList<>();
            // Only field-work fields marked visible get a row. Radio fields become radio groups,
            // the four chooser display types become chooser groups, and every other type goes to
            // the recycler adapter.
            for (TaskField taskField : tuban.getTaskFields()) {
                if (taskField.f_isoutwork == 1) {
                    if (taskField.f_displaytype == AutoUICommom.RADIO_TYPE){
                        if (taskField.isVisible) {
                            outTaskfieldsRadio.add(taskField);
                        }
                    }else if (
                            taskField.f_displaytype==AutoUICommom.MULTI_ONE_LEVEL||
                            taskField.f_displaytype==AutoUICommom.SING_ONE_LEVEL||
                            taskField.f_displaytype==AutoUICommom.SING_TWO_LEVEL||
                            taskField.f_displaytype==AutoUICommom.MULTI_TWO_LEVEL
                    ){
                        if (taskField.isVisible) {
                            outTaskfieldsChose.add(taskField);
                        }
                    }else {
                        if (taskField.isVisible) {
                            outTaskfields.add(taskField);
                        }
                    }
                }
            }
            configTaskWyxxAdapter.setDatas(outTaskfields);
            // Only views tracked from the previous build are removed, and the maps are cleared
            // with them, so lookups never return a widget that is no longer shown.
            for (View oldView : autoUiViews) {
                autoUiRoot.removeView(oldView);
            }
            autoUiViews.clear();
            radioViews.clear();
            choseViews.clear();
            // A radio group is built only when the field has an f_dicno and its dictionary returns
            // domains. Options are keyed by domain id with the domain name as the label, and
            // HashMap gives them no fixed order.
            if (outTaskfieldsRadio.size()!=0){
                for (TaskField taskField : outTaskfieldsRadio) {
                    if (!TextUtils.isEmpty(taskField.f_dicno)) {
                        List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                        if (CollectionUtil.isNotEmpty(enumDomains)) {
                            Map<String, String> radios = new HashMap<>();
                            for (EnumDomain enumDomain : enumDomains) {
                                radios.put(String.valueOf(enumDomain.f_id), enumDomain.f_name);
                            }
                            GwRadioGroup gwRadioGroup = new GwRadioGroup(getActivity(), taskField, radios);
                            View view = gwRadioGroup.getView();
                            radioViews.put(taskField, gwRadioGroup);
                            gwRadioGroup.setOnRadioClickListener(this);
                            autoUiRoot.addView(view);
                            autoUiViews.add(view);
                        }
                    }
                }
            }
            // Chooser groups are built without checking the dictionary; that check happens in
            // onChoseClick. All radio rows come before all chooser rows, whatever the order of the
            // fields.
            if (outTaskfieldsChose.size()!=0){
                for (TaskField taskField : outTaskfieldsChose) {
                    GwChoseGroup gwChoseGroup = new GwChoseGroup(getActivity(), taskField);
                    View view = gwChoseGroup.getView();
                    choseViews.put(taskField, gwChoseGroup);
                    gwChoseGroup.setOnChoseListener(this);
                    autoUiRoot.addView(view);
                    autoUiViews.add(view);
                }
            }
        }
    }

    /**
     * Bubble width in px: 50dp plus a per-second step, where the step is 150dp spread over
     * MaxAudioTime; only the product is floored. At density 3, 150dp = 450 px and 450 / 180 = 2.5
     * px per second, so a 60 s clip is 150 + 150 = 300 px and anything from 180 s up is 600 px.
     */
    private int getAudioLenght(long timeLimit) {
        int maxWidth = DensityUtil.getScreenWidth(getActivity());
        int minWidth = maxWidth - (DensityUtil.dip2px(getActivity(), 150));
        if (timeLimit > MaxAudioTime) {
            timeLimit = MaxAudioTime;
        }
        return DensityUtil.dip2px(getActivity(), 50) + (int) ((maxWidth - minWidth) / (float) MaxAudioTime * timeLimit);
    }

    @Override
    public boolean save(Gallery gallery) {
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            for (String key : contents.keySet()) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(key)) {
                        String fieldType = taskField.f_fieldtype;
                        Object value = contents.get(key);
                        // Numeric types are parsed with 0 or 0.0 passed to StringUtil as the
                        // fallback. For example, "12" in an int4 field is stored as 12, while a
                        // text-type field stores the string unchanged.
                        switch (fieldType) {
                            case "int":
                            case "int4":
                                value = StringUtil.getInt(((String) value), 0);
                                break;
                            case "double":
                            case "decimal":
                                value = StringUtil.getDouble(((String) value), (double) 0);
                                break;
                        }
                        taskField.setValue(value);
                        // Only the first field with this name is updated.
                        break;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            // The ScrollLayout is shared, so each time this fragment becomes visible it binds the
            // layout to its own scroll view.
            scrollLayout.setAssociatedScrollView(scroll_view);
        }
    }

    @Override
    public boolean checkChange() {
        if (isChange) {
            return isChange;
        }
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            for (String key : contents.keySet()) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(key)) {
                          // Despite its name, oldValue holds the adapter's edited text, and value1
                          // holds the field's current value as a string.
                          String oldValue = contents.get(key);
                          Object value =  taskField.getValue();
                        Object value1 =  taskField.getValue();
                        // Values are compared as text: an Integer 5 against "5" counts as
                        // unchanged, and against "5.0" as changed. A null field value never equals
                        // the text, so it always counts as a change.
                        if (value!=null){
                            value1 = value1.toString();
                        }
                        if (!oldValue.equals(value1)) {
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
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> contents = configTaskWyxxAdapter.contents;
            for (String key : contents.keySet()) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(key)) {
                        if (!contents.get(key).equals(taskField.getValue() == null ? null : taskField.getValue().toString())) {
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
        // Adds the new clip, marks the form as changed, and clears every clip's start flag, so the
        // rebind shows no row as playing.
        audioMedias.add(media);
        isChange = true;
        if (audioAdapter != null) {
            for (Media audioMedia : audioMedias) {
                audioMedia.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setOrginGallery(Gallery mgallery) {

    }

    @Override
    public void onCheckMetainfo(TaskField taskField) {
        // Skipped while the recycler is computing a layout, because the refresh rebuilds the
        // adapter's data through initDatas.
        if (!outworkeditRecycler.isComputingLayout()) {
            // Saves first, so the triggers compare the text the user just typed and the rebuild
            // shows it instead of the old field values.
            save(null);
            checkAndRefreshMetainfo(taskField);
        }
    }

    /**
     * Applies the edited field's triggers to their target fields, then rebuilds the form. It does
     * nothing when the field has no metainfo or no triggers.
     */
    public void checkAndRefreshMetainfo(TaskField taskField){
        /**
         * 1.根据触发源taskField.getValue()找到匹配的one
         * 2.根据one中的effect设置整个fieldinfo
         * 3 刷新界面
         */
        if (taskField.getMetaInfo() != null) {
            List<MetaInfoBean.TriggersBean> triggers = taskField.getMetaInfo().getTriggers();
            if (CollectionUtil.isNotEmpty(triggers)) {
                // Triggers are evaluated in order, so when two triggers target the same field, the
                // later one's effects win.
                for (MetaInfoBean.TriggersBean trigger : triggers) {
                    MetaInfoBean.TriggersBean.ConditionBean condition = trigger.getCondition();
                    boolean compare = ConfigCompareUtil.compare(taskField.getValue(), condition);
                    List<MetaInfoBean.TriggersBean.EffectsBean> effects = trigger.getEffects();
                    if (compare) {
                        if (CollectionUtil.isNotEmpty(effects)) {
                            for (MetaInfoBean.TriggersBean.EffectsBean effect : effects) {
                                String targetFiled = effect.getTargetFiled();
                                if (!TextUtils.isEmpty(targetFiled)) {
                                    for (TaskField field : tuban.getTaskFields()) {
                                        if (field.f_fieldname.equals(targetFiled)) {
                                            //visibility为-1则不显示，否则显示
                                            field.isVisible = (effect.getVisiable() != -1);
                                            // An editable value of 0 leaves f_isedit unchanged;
                                            // only 1 and -1 override it.
                                            int editable = effect.getEditable();
                                            if (editable == 1) {
                                                //能编辑重置
                                                field.f_isedit = 1;
                                            } else if (editable == -1) {
                                                //不能编辑重置
                                                field.f_isedit = 0;
                                            }
                                            String value = effect.getValue();
                                            if (value != null) {
                                                field.setValue(value);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // A failed condition inverts the visibility rule. An effect with visiable
                        // 1 hides its target, and one with -1 shows it. The target's value is
                        // cleared to null only when this effect would have assigned one.
                        if (CollectionUtil.isNotEmpty(effects)) {
                            for (MetaInfoBean.TriggersBean.EffectsBean effect : effects) {
                                String targetFiled = effect.getTargetFiled();
                                if (!TextUtils.isEmpty(targetFiled)) {
                                    for (TaskField field : tuban.getTaskFields()) {
                                        if (field.f_fieldname.equals(targetFiled)) {
                                            //条件不满足时，visibility为-1则显示，否则不显示
                                            field.isVisible = (effect.getVisiable() == -1);
                                            //条件不满足时清空联动所赋的值
                                            String value = effect.getValue();
                                            if (value != null) {
                                                field.setValue(null);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // initDatas resets isChange, so the flag is saved and restored to keep a trigger
                // refresh from hiding a real edit.
                boolean changed = isChange;
                initDatas();
                isChange = changed;
            }
        }
    }
    /**
     * Applies only the matching triggers' effects, with no inverse branch and no rebuild; the
     * constructor calls it before any view exists.
     */
    public void checkMetainfo(TaskField taskField) {
        if (taskField.getMetaInfo() == null)
            return;
        List<MetaInfoBean.TriggersBean> triggers = taskField.getMetaInfo().getTriggers();
        if (CollectionUtil.isEmpty(triggers))
            return;
        for (MetaInfoBean.TriggersBean trigger : triggers) {
            MetaInfoBean.TriggersBean.ConditionBean condition = trigger.getCondition();
            boolean compare = ConfigCompareUtil.compare(taskField.getValue(), condition);
            if (compare) {
                List<MetaInfoBean.TriggersBean.EffectsBean> effects = trigger.getEffects();
                if (CollectionUtil.isEmpty(effects))
                    continue;
                for (MetaInfoBean.TriggersBean.EffectsBean effect : effects) {
                    String targetFiled = effect.getTargetFiled();
                    if (TextUtils.isEmpty(targetFiled))
                        continue;
                    for (TaskField field : tuban.getTaskFields()) {
                        if (field.f_fieldname.equals(targetFiled)) {
                            //visibility为-1则不显示，否则显示
                            field.isVisible = (effect.getVisiable() != -1);
                            int editable = effect.getEditable();
                            if (editable == 1) {
                                //能编辑重置
                                field.f_isedit = 1;
                            } else if (editable == -1) {
                                //不能编辑重置
                                field.f_isedit = 0;
                            }
                            String value = effect.getValue();
                            if (value != null) {
                                field.setValue(value);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    private void showComfrimDlg(String message, LogoffDialog.OnDialogListener lis) {
        // Confirmation dialog labelled "否" for cancel and "是" for confirm; its size is set after
        // show.
        LogoffDialog logoffDialog = new LogoffDialog(getActivity(), null, message, 2);
        logoffDialog.setOnDialogListener(lis);
        logoffDialog.setOperateStr("否", "是");
        logoffDialog.show();
        logoffDialog.setWH(0.85, 0.22);
    }

    /**
     * Receives the signature broadcast. It writes the Base64 string into the F_SIGN field and the
     * key cache, marks the form as changed, and shows the decoded image.
     */
    class SignResultReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String sign = intent.getStringExtra("sign");
            // A signature that arrives before any tuban is loaded is dropped.
            if (tuban == null)
                return;
            for (TaskField field : tuban.getTaskFields()) {
                // Only the first field named F_SIGN is updated.
                if (field.f_fieldname.equals(F_SIGN)) {
                    field.setValue(sign);
                    fieldKeyValue.put(field.f_fieldname,sign);
                    isChange = true;
                    break;
                }
            }
            if (signImg != null) {
                signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(sign), 0, Base64.decode(sign).length));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (signP != null && keyBoardLayoutListener != null) {
            signP.getViewTreeObserver().removeOnGlobalLayoutListener(keyBoardLayoutListener);
        }
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    @Override
    public void onClick(TaskField taskField, RadioBean radioBean, int index) {
        if (!String.valueOf(taskField.getValue()).equals(radioBean.name)){
            isChange = true;
        }
        taskField.setValue(radioBean.name);
        checkAndRefreshMetainfo(taskField);
    }

    @Override
    public void onChoseClick(TaskField taskField) {
        List<SelectBean> selectBeens = null;
        List<SelectGroupBean> selectGroupBeans = null;
        if (taskField.f_displaytype == AutoUICommom.SING_ONE_LEVEL) {
            if (!TextUtils.isEmpty(taskField.f_dicno)){
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                selectBeens = domainsToSelectBeen(enumDomains, taskField);
                ConfigOneLevelSelectPop pop = new ConfigOneLevelSelectPop(getActivity(), taskField,0, selectBeens);
                pop.setOnSelectListener(new ConfigOneLevelSelectPop.OnSelectListener() {
                    @Override
                    public void OnSelect(TaskField field, SelectBean selectBean) {
                        // The selected item's id is a domain f_id, so the domain is looked up to
                        // store its code as the value, while the widget shows its name.
                        EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                        isChange = true;
                        field.setValue(enumDomain.f_code);
                        GwChoseGroup gwChoseGroup = choseViews.get(taskField);
                        gwChoseGroup.setValueText(selectBean.name);
                        checkAndRefreshMetainfo(field);
                    }
                });
                pop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                return;
            }
        }else if (taskField.f_displaytype == AutoUICommom.SING_TWO_LEVEL) {
            if (!TextUtils.isEmpty(taskField.f_dicno)) {
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                selectGroupBeans = domainsToSelectGroupBeen(enumDomains, taskField);
                ConfigTwoLevelSelectPop pop = new ConfigTwoLevelSelectPop(getActivity(), 0,selectGroupBeans);
                pop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                pop.setOnSelectListener(new ConfigTwoLevelSelectPop.OnSelectListener() {
                    @Override
                    public void onSelect(TaskField field, SelectBean selectBean) {
                        EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                        field.setValue(enumDomain.f_code);
                        isChange = true;
                        GwChoseGroup gwChoseGroup = choseViews.get(taskField);
                        gwChoseGroup.setValueText(selectBean.name);
                        checkAndRefreshMetainfo(field);
                    }
                });
                return;
            }
        }else if (taskField.f_displaytype == AutoUICommom.MULTI_ONE_LEVEL) {
            if (!TextUtils.isEmpty(taskField.f_dicno)){
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                selectBeens = domainsToSelectBeen(enumDomains, taskField);
                ConfigOneLevelSelectPop pop = new ConfigOneLevelSelectPop(getActivity(), taskField,1, selectBeens);
                pop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                pop.setOnMultiSelectListener(new ConfigOneLevelSelectPop.OnMultiSelectListener() {
                    @Override
                    public void OnMultiSelect(TaskField field, List<SelectBean> selectBeans) {
                        // Builds the codes joined by "&" as the value, and the names the same way
                        // for display. For example, codes A1 and B2 with names x and y give the
                        // value "A1&B2" and the text "x&y&". An empty selection stores "".
                        String valueText = "";
                        String taskText = "";
                        if (CollectionUtil.isNotEmpty(selectBeans)){
                            for (SelectBean selectBean : selectBeans) {
                                EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                                taskText+= enumDomain.f_code+"&";
                                valueText+= enumDomain.f_name+"&";
                            }
                        }
                        if (taskText.endsWith("&")){
                            // Only the stored code list drops its final "&"; the display text
                            // keeps it.
                            taskText = taskText.substring(0,taskText.length()-1);
                        }
                        field.setValue(taskText);
                        isChange = true;
                        GwChoseGroup gwChoseGroup = choseViews.get(taskField);
                        gwChoseGroup.setValueText(valueText);
                        checkAndRefreshMetainfo(field);
                    }
                });
                return;
            }
        }else if (taskField.f_displaytype == AutoUICommom.MULTI_TWO_LEVEL) {
            if (!TextUtils.isEmpty(taskField.f_dicno)) {
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                selectGroupBeans = domainsToSelectGroupBeen(enumDomains, taskField);
                ConfigTwoLevelSelectPop pop = new ConfigTwoLevelSelectPop(getActivity(), 1,selectGroupBeans);
                pop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                pop.setOnMultiSelectListener(new ConfigTwoLevelSelectPop.OnMultiSelectListener() {
                    @Override
                    public void onMultiSelect(TaskField field, List<SelectBean> selectBeans) {
                        String valueText = "";
                        String taskText = "";
                        if (CollectionUtil.isNotEmpty(selectBeans)){
                            for (SelectBean selectBean : selectBeans) {
                                EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                                taskText+= enumDomain.f_code+"&";
                                valueText+= enumDomain.f_name+"&";
                            }
                        }
                        if (taskText.endsWith("&")){
                            taskText = taskText.substring(0,taskText.length()-1);
                        }
                        field.setValue(taskText);
                        isChange = true;
                        GwChoseGroup gwChoseGroup = choseViews.get(taskField);
                        gwChoseGroup.setValueText(valueText);
                        checkAndRefreshMetainfo(field);
                    }
                });
                return;
            }
        }else {
            // Display types that are not choosers return here without a toast.
            return;
        }
        // Reached only when a chooser field has no dictionary number configured.
        Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
    }

}
