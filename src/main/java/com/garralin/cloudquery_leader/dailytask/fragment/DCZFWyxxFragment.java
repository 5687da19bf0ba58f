/*
 * Edits one TaskDczfTb record and lists its audio clips. Three mutually exclusive image toggles
 * set nowHsjg, a popup list picks one of four wtlx types, and a second popup edits six
 * construction values that are summarised into tvJsqk; text fields and date pickers hold the
 * descriptions and dates, and a broadcast delivers a Base64 signature image. Audio clips play
 * through MediaManager, a missing local file is downloaded first, and a long press deletes a clip.
 * initDatas and setOrginGallery record the origin* baseline, checkChange and
 * checkChangeWithoutAudio compare the views with it, and save copies the view contents into a
 * record.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.DczfWtlxDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.Type;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DatePickDialogUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.wyjz.util.Base64;
import app.recycler.CommonAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All state lives in this instance's fields and is read and written on the main thread by view
 * callbacks. The exceptions are the download step, which RxJavaUtil.transformerToMain moves off
 * that thread before switching back, and the Timer task started when the construction popup
 * closes.
 */
public class DCZFWyxxFragment extends BaseWithAudioFragment {
    private ImageView ivYWT,ivWWT,ivWHS;
    private TextView tvWtlx,tvJsqk;
    private GwEditText etYjcmj,etYjcds,etYjcts,etZjts,etZjds,etZjmj;
    private EditText etDesc,et_desc_before,et_desc_after;
    private TextView tv_date_before,tv_date_after;
    private ImageView iv_wtlx,iv_jsqk,iv_input_desc,iv_input_desc_before,iv_input_desc_after,iv_date_before,iv_date_after;
    /**
     * The origin* values are the baseline that checkChange compares the views with; initDatas and
     * setOrginGallery set them. Each text value has a literal "null" turned into "" by
     * StringUtil.getStringIgnoreCase, so equals() never meets null. originSign and newSign skip
     * that step and are instead wrapped in StringUtil.getString when compared.
     */
    private String nowHsjg,originHsjg,originWtlx,originjsqk,originDesc,originSign,originOutDescBefore,originOutDescAfter,originOutDateBefore,originOutDateAfter,newSign;
    private RelativeLayout signView;
    private ImageView signImg,signIcon;
    private RelativeLayout signP;
    private TextView signName;
    private TextView task2Task;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private ViewGroup rootView;
    private PopupWindow popupWindowJsqk;
    private View popViewJsqk, popBackJsqk, ly_jsqk_bottom, ly_confirm_jsqk, ly_cancel_jsqk;
    private TextView popTitleJsqk, popRighttvJsqk;
    private PopupWindow popupWindow;
    private View popView, popBack;
    private TextView popTitle;
    private RecyclerView popRecyclerView;
    private TextView popRighttv;
    private View ly_ywt,ly_wwt,ly_whs;
    private RecyclerView audioRecordRecycler;
    private CommonAdapter<Media> audioAdapter;
    private AnimationDrawable animationDrawable;
    /**
     * One buffer shared by the database calls, the download and the delete; those calls append
     * their messages to it, and the toasts and the download exception read it back with
     * toString().
     */
    private StringBuffer error = new StringBuffer();
    /**
     * playMedia is the clip most recently started from a tap, and isPlay says whether playback is
     * believed to be running; together they let a second tap on the same clip stop it instead of
     * restarting it.
     */
    private Media playMedia;
    private boolean isPlay;
    private TextView titleWtlx;

    /**
     * Longest clip length, in seconds, that still widens a clip's bar; getAudioLenght clamps
     * longer clips to this value.
     */
    public static final int MaxAudioTime = 180;
    private List<Type> typesWtlx = new ArrayList<>();
    private List<Media> audioMedias = new ArrayList<>();
    private CommonAdapter<Type> commonAdapter;
    /**
     * Sticky flag: adding or deleting a clip sets it, and so does checkChange when nowHsjg, the
     * wtlx code or the signature differ. No shown code sets it back to false, so once true,
     * checkChange keeps returning true.
     */
    private boolean isChange;
    private TaskPrj taskPrj;

    private TaskDczfTb gallery;
    private SignResultReciver signResultReciver;
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    /**
     * When true, clips play from their download URL rather than a local file, and long-press
     * deletion is turned off.
     */
    private boolean mIsOnlinePreview;

    /**
     * Receives the signature result broadcast. It stores the Base64 text in newSign, where
     * checkChange compares it with originSign, and writes it into gallery. It refreshes the
     * preview only when both gallery and signImg exist.
     */
    class SignResultReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                newSign = intent.getStringExtra("sign");
                if (gallery != null) {
                    gallery.setSign(newSign);
                    if (signImg != null) {
                        // The Base64 text is decoded twice, once for the bytes and once for their
                        // length; decodeByteArray returns null for bytes it cannot parse, which
                        // leaves the image empty.
                        signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(newSign), 0, Base64.decode(newSign).length));
                    }
                }
            }
        }
    }
    /**
     * Leaves taskPrj and gallery null, so initDatas skips all of its work until
     * initDatas(TaskDczfTb) supplies a record.
     */
    public DCZFWyxxFragment(){

    }
    /**
     * Keeps the record to edit and the preview flag. gallery is the object that the construction
     * popup, the signature receiver and the clip download write into.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public DCZFWyxxFragment(TaskPrj taskPrj, TaskDczfTb gallery, boolean isOnlinePreview) {
        this.taskPrj = taskPrj;
        this.gallery = gallery;
        this.mIsOnlinePreview = isOnlinePreview;
    }


    /**
     * Registered with RECEIVER_NOT_EXPORTED, so only broadcasts sent from inside this app reach
     * it. Each onCreateView creates and registers a new receiver, and onDestroyView unregisters
     * it, which keeps the two calls paired.
     */
    private void registReciver(){
        signResultReciver = new SignResultReciver();
        ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    /**
     * Inflates the layout and wires it in a fixed order. initView must run first because
     * initRecycler needs audioRecordRecycler. initRecycler must precede initDatas so that
     * audioAdapter exists when the loaded clips are announced. initClick comes last because its
     * listeners act on views that initView looked up and initDatas filled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wyxx_dczf, container, false);

        registReciver();

        initView();

        initRecycler();

        initDatas();

        initClick();

        return rootView;

    }

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Removes the keyboard layout listener added in initView and unregisters the signature
     * receiver. Without these steps the view tree observer and the activity would keep references
     * to this fragment after its views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (etDesc != null && globalLayoutListener != null) {
            etDesc.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        if (signResultReciver != null){
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    /**
     * Builds the clip list: a vertical layout and an adapter bound to audioMedias itself, so
     * adding to or removing from that list followed by notifyDataSetChanged is enough to update
     * the screen.
     */
    private void initRecycler() {

        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        // Keeps up to 50 bound rows around off screen, so rows scrolled away are reused without
        // being bound again by convert.
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {

            @Override
            protected void convert(CommonViewHolder holder, final Media media, int position) {
                final LinearLayout timeLayout = (LinearLayout) holder.getView(R.id.time_length);
                // Long press, which leads to deletion, is allowed only when not previewing online;
                // the same rule is applied again after the listeners are attached.
                if (mIsOnlinePreview) {
                    timeLayout.setLongClickable(false);
                } else {
                    timeLayout.setLongClickable(true);
                }

                ImageView audioImg = (ImageView) holder.getView(R.id.audio_img);
                TextView timeTv = (TextView) holder.getView(R.id.time_tv);

                if (media != null) {
                    // The bar width grows with clip length (see getAudioLenght), the height is
                    // fixed at 35dp, and a 10dp left margin is added. The label shows the length
                    // followed by a double-prime mark.
                    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(getAudioLenght(media.getTimeLength()), DensityUtil.dip2px(getActivity(),35));
                    layoutParam.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    timeLayout.setLayoutParams(layoutParam);
                    timeTv.setText(media.getTimeLength() + "″");
                }

                // Only the row whose Media is marked started gets its animation running, and
                // animationDrawable then refers to that row's drawable. The tap handler and the
                // completion callbacks stop whatever animationDrawable points at.
                if (media.isStart()) {
                    animationDrawable = (AnimationDrawable) audioImg.getDrawable();
                    animationDrawable.start();
                }

                // Tap handler: stops the clip if it is the one playing; otherwise it marks only
                // this clip as started, releases the current player, rebinds the rows so this
                // clip's animation starts, and plays the clip, downloading it first if it has no
                // local file.
                timeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Second tap on the playing clip: clears its started flag, resets the
                        // animation to its first frame, releases the player, rebinds the rows and
                        // returns without starting anything.
                        if(isPlay&&playMedia!=null){
                            if(playMedia==media){
                                media.setStart(false);
                                if (animationDrawable != null) {
                                    animationDrawable.selectDrawable(0);
                                    animationDrawable.stop();
                                }
                                MediaManager.release();
                                notifyDataSetChanged();
                                isPlay=false;
                                return;
                            }
                        }

                        // Resets the animation left from an earlier clip before the flags change,
                        // so two rows never animate at once.
                        if (animationDrawable != null) {
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                        }
                        // Exactly one item, this tap's Media, ends up with the started flag;
                        // identity comparison is used, so an equal but distinct Media object is
                        // not marked.
                        for (Media item : audioMedias) {
                            if (item == media) {
                                item.setStart(true);
                            } else {
                                item.setStart(false);
                            }
                        }

                        // The player is released before the rows are rebound and before a new
                        // sound starts, so the earlier clip stops even if the download that
                        // follows fails.
                        MediaManager.release();
                        notifyDataSetChanged();

                        isPlay=true;


                        playMedia=media;

                        // Online preview streams from the download URL. Otherwise the local file
                        // is used, and an empty or null local path sends the tap down the download
                        // branch below.
                        String path = mIsOnlinePreview ? media.getDownloadUrl() : media.getLocalPath();
                        // Download branch: the work runs in an Rx map step and the result comes
                        // back on the main thread. The disposable is added to downloadDisposables,
                        // which lets it be disposed apart from this tap.
                        if (!mIsOnlinePreview && (media.getLocalPath() == null || media.getLocalPath().equals(""))) {

                            String url = media.getDownloadUrl();

                            downloadDisposables.add(Observable.just(1).map(new Function<Integer, File>() {
                                @Override
                                public File apply(Integer downloadInputBuilder) throws Exception {

                                    // Files go in one folder per record: GALLERY_DIR_PATH, then
                                    // the gallery id, then the media id with an .mp3 extension,
                                    // for example <dir>/12/345.mp3. The folder is created if
                                    // missing, and createNewFile leaves an existing file in place.
                                    File fileDir = new File(SurveyApp.GALLERY_DIR_PATH + File.separator
                                            + gallery.getId());
                                    if (!fileDir.exists()) {
                                        fileDir.mkdirs();
                                    }
                                    File file = new File(fileDir.getAbsolutePath(), media.getId() + ".mp3");
                                    file.createNewFile();
                                    String localPath = "";
                                    // The server path is preferred over the download URL when it
                                    // is present; either one is then passed to getObsUrl, and the
                                    // URL it returns is used whenever it is non-empty.
                                    if (TextUtils.isEmpty(media.getServerpath())) {
                                        localPath = media.getDownloadUrl();
                                    } else {
                                        localPath = media.getServerpath();
                                    }
                                    String obsUrl = ((SurveyApp) getActivity().getApplication()).
                                            getSurveyLogic().getObsUrl(localPath, error);
                                    String downloadUrl = TextUtils.isEmpty(obsUrl) ? localPath : obsUrl;
                                    boolean res = ((SurveyApp) getActivity().getApplication()).
                                            getSurveyLogic().downloadSamllFile(file, error, downloadUrl);
                                    // A failed download throws with the details appended to the
                                    // shared error buffer, so the error handler shows them.
                                    if (res) {
                                        return file;
                                    }
                                    throw new Exception(error.toString());
                                }
                            }).compose(RxJavaUtil.transformerToMain())
                                    .subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(File file) throws Exception {
                                            // After the download succeeds, the local path is saved
                                            // on the Media object and in the database, so later
                                            // taps play the file directly. A failed database
                                            // update only shows a toast, and playback still goes
                                            // ahead.
                                            media.setLocalPath(file.getAbsolutePath());
                                            boolean result = GalleryDbManager.getInstance(getActivity()).updateMediaLocaPathByID(media.getId(), file.getAbsolutePath(), error);
                                            //更新数据库
                                            if (!result) {
                                                Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                            }
                                            MediaManager.playSound(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    media.setStart(false);
                                                    if (animationDrawable != null) {
                                                        animationDrawable.selectDrawable(0);
                                                        animationDrawable.stop();

                                                        isPlay=false;
                                                    }
                                                }
                                            });
                                        }
                                    }, new Consumer<Throwable>() {
                                        // Error path for a failed download: clears the clip's
                                        // started flag and isPlay, stops the animation, rebinds
                                        // the rows, and shows the exception message, which
                                        // includes what the download appended to the error buffer.
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            media.setStart(false);
                                            isPlay = false;
                                            if (animationDrawable != null) {
                                                animationDrawable.selectDrawable(0);
                                                animationDrawable.stop();
                                            }
                                            notifyDataSetChanged();
                                            Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }));
                        } else {
                            // Local file or online URL: MediaManager plays it directly. On
                            // completion the started flag is cleared and the animation is reset to
                            // its first frame.
                            MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    media.setStart(false);
                                    if (animationDrawable != null) {
                                        animationDrawable.selectDrawable(0);
                                        animationDrawable.stop();

                                        isPlay=false;
                                    }
                                }
                            });
                        }
                    }
                });

                // Long press asks for confirmation. On confirm, the clip is deleted in the
                // database first; it is removed from audioMedias only if that delete succeeds, and
                // otherwise the error buffer is shown.
                timeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        showComfrimDlg("是否删除该语音？", new LogoffDialog.OnDialogListener() {

                            @Override
                            public void setConfirm(LogoffDialog dialog) {
                                dialog.dismiss();
                                // Besides the media id this passes the gallery object, its id,
                                // true, and whether the gallery type differs from 908.
                                boolean result = GalleryDbManager.getInstance(getActivity())
                                        .deleteMediaByID(media.getId(), gallery, gallery.getId(), true, gallery.getGalleryType() != 908, error);
                                if (result) {
                                    audioMedias.remove(media);
                                    // A deletion counts as an edit, so checkChange reports it;
                                    // checkChangeWithoutAudio ignores it because it uses its own
                                    // local flag.
                                    isChange = true;
                                    if (audioAdapter != null) {

                                        audioAdapter.notifyDataSetChanged();

                                    }
                                } else {
                                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void setcancel(LogoffDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        // Returning true consumes the long press, so Android does not also
                        // deliver the click to the listener above when the finger lifts.
                        return true;
                    }
                });
                // Applies the preview rule to long press once more, after the long-click listener
                // is attached.
                timeLayout.setLongClickable(!mIsOnlinePreview);
            }
        };

        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);
    }

    /**
     * Converts a clip length in seconds into a bar width in pixels.
     */
    private int getAudioLenght(long timeLength) {
        // The screen width enters only to be subtracted again, so the resulting width depends only
        // on density and clip length.
        int width = DensityUtil.getScreenWidth(getActivity());
        int tmpWidth = width - DensityUtil.dip2px(getActivity(), 150);
        timeLength = timeLength > MaxAudioTime ? MaxAudioTime : timeLength;
        // The result is 50dp plus a fixed width per second, capped at MaxAudioTime seconds. Screen
        // width cancels out: width - tmpWidth is always 150dp in px, and float division gives
        // the per-second step. At density 3.0 that is 450 / 180 = 2.5 px, so a 60 s clip is 150 +
        // 150 = 300 px wide; only the product is cut to whole pixels.
        float time = (width - tmpWidth) / (float) MaxAudioTime;
        return DensityUtil.dip2px(getActivity(), 50) + (int) (timeLength * time);
    }

    /**
     * Looks up every view used later and installs a global layout listener that estimates whether
     * the soft keyboard is showing. The construction fields are not looked up here; they live in
     * the popup built by showJsqkPopupView.
     */
    private void initView(){
        ly_ywt = rootView.findViewById(R.id.ly_ywt);
        ly_wwt = rootView.findViewById(R.id.ly_wwt);
        ly_whs = rootView.findViewById(R.id.ly_whs);
        ivYWT = rootView.findViewById(R.id.ivYWT);
        ivWWT = rootView.findViewById(R.id.ivWWT);
        ivWHS = rootView.findViewById(R.id.ivWHS);
        titleWtlx = rootView.findViewById(R.id.titleWtlx);
        tvWtlx = rootView.findViewById(R.id.tvWtlx);
        tvJsqk = rootView.findViewById(R.id.tvJsqk);
        etDesc = rootView.findViewById(R.id.etDesc);
        iv_wtlx = rootView.findViewById(R.id.iv_wtlx);
        iv_jsqk = rootView.findViewById(R.id.iv_jsqk);
        iv_input_desc = rootView.findViewById(R.id.iv_input_desc);
        et_desc_before = rootView.findViewById(R.id.et_desc_before);
        iv_input_desc_before = rootView.findViewById(R.id.iv_input_desc_before);
        tv_date_before = (TextView) rootView.findViewById(R.id.tv_date_before);
        iv_date_before = (ImageView) rootView.findViewById(R.id.iv_date_before);
        et_desc_after = (EditText) rootView.findViewById(R.id.et_desc_after);
        iv_input_desc_after = (ImageView) rootView.findViewById(R.id.iv_input_desc_after);
        tv_date_after = (TextView) rootView.findViewById(R.id.tv_date_after);
        iv_date_after = (ImageView) rootView.findViewById(R.id.iv_date_after);
        signP = (RelativeLayout) rootView.findViewById(R.id.sign_p);
        signName = (TextView) rootView.findViewById(R.id.sign_name);
        signView = (RelativeLayout) rootView.findViewById(R.id.sign_view);
        signImg = (ImageView) rootView.findViewById(R.id.sign_img);
        signIcon = (ImageView) rootView.findViewById(R.id.sign_icon);
        audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);

        // Runs after every layout pass of the window. The keyboard height is estimated as the
        // window height minus the bottom of the visible frame.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                //获取屏幕的高度
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                //计算键盘的高度
                int heightDifference = screenHeight - rect.bottom;
                // The keyboard counts as shown when the hidden part is over a third of the height.
                // Example: height 2400, visible bottom 1500 gives 900, and 900 > 800, so showing
                // is true; a 100px bottom bar gives 100, which is false. The result goes only to a
                // registered onKeyBoardLister.
                boolean showing = heightDifference > screenHeight/3;
                if (onKeyBoardLister != null){
                    onKeyBoardLister.showBaord(showing);
                }

            }
        };
        // Added through etDesc's observer and removed through the same observer in onDestroyView.
        etDesc.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        task2Task = rootView.findViewById(R.id.task_2_task);
    }

    /**
     * Wires the three toggles, the two popups, the icon shortcuts, the date pickers, the signature
     * screen and the jump to another task.
     */
    private void initClick(){
        ivYWT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivYWT.setSelected(true);
                ivWWT.setSelected(false);
                ivWHS.setSelected(false);
                // First toggle: nowHsjg becomes "3", the wtlx title turns dark gray, and the type
                // picker is enabled with a hint. An earlier wtlx text is kept.
                nowHsjg = "3";
                titleWtlx.setTextColor(Color.parseColor("#333333"));
                tvWtlx.setHint("请选择");
            }
        });
        ivWWT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivYWT.setSelected(false);
                ivWWT.setSelected(true);
                ivWHS.setSelected(false);
                // Second toggle: nowHsjg becomes "4", the title turns lighter gray, the wtlx text
                // and hint are cleared, and every type is unselected. Because the text is empty,
                // save then passes an empty text to getWtlxCode.
                nowHsjg = "4";
                titleWtlx.setTextColor(Color.parseColor("#666666"));
                tvWtlx.setText("");
                tvWtlx.setHint("");
                for(Type type:typesWtlx){//清空问题类型的选择
                    type.isSelect = false;
                }
                if(commonAdapter!=null){
                    commonAdapter.notifyDataSetChanged();
                }
            }
        });
        ivWHS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivYWT.setSelected(false);
                ivWWT.setSelected(false);
                ivWHS.setSelected(true);
                // Third toggle: nowHsjg becomes "", matching a record whose stored result is empty
                // or the literal "null".
                nowHsjg = "";
                titleWtlx.setTextColor(Color.parseColor("#333333"));
                tvWtlx.setHint("请选择");
            }
        });
        tvWtlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type picker opens only while the second toggle is off, so no type can be
                // chosen in the "4" state.
                if(!ivWWT.isSelected()){
                    showWtlxPopupView(v);
                }
            }
        });
        tvJsqk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJsqkPopupView(v);
            }
        });
        iv_wtlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each icon forwards to the view beside it through callOnClick, which runs that
                // view's click listener directly; for the edit texts this runs their own click
                // handling and does not focus them.
                tvWtlx.callOnClick();
            }
        });
        iv_jsqk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvJsqk.callOnClick();
            }
        });
        iv_input_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etDesc.callOnClick();
            }
        });
        iv_input_desc_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_desc_before.callOnClick();
            }
        });
        iv_input_desc_after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_desc_after.callOnClick();
            }
        });
        tv_date_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date picker writes the chosen value into the given TextView. checkChange and
                // save read that text back, so the picker's text format is what gets stored.
                new DatePickDialogUtil(getActivity(), "").dateTimePicKDialog(tv_date_before);
            }
        });
        iv_date_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_date_before.callOnClick();
            }
        });
        tv_date_after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickDialogUtil(getActivity(), "").dateTimePicKDialog(tv_date_after);
            }
        });
        iv_date_after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_date_after.callOnClick();
            }
        });
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SignActivity; the signature comes back later through the broadcast
                // received by SignResultReciver, not as an activity result.
                Intent intent = new Intent(getActivity(),SignActivity.class);
                startActivity(intent);
            }
        });
        // First asks the detail manager to run its pre-jump save, then shows the task-jump layout
        // for this project and record; both calls cast the host to MainActivity.
        task2Task.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().beforeSnapToTaskSave();
                ((MainActivity)getActivity()).uiMgr.getSnapToTaskMgr().showLayout(taskPrj,gallery);
            }
        });
    }

    /**
     * Fills the views and the origin* baseline from gallery, loads the clips and rebuilds the four
     * wtlx types. It does nothing when gallery is null, and it needs initView to have run because
     * it writes straight into the views.
     */
    private void initDatas(){
        if(gallery!=null){
            // nowHsjg starts equal to originHsjg, so checkChange sees no change until a toggle is
            // tapped.
            nowHsjg = StringUtil.getStringIgnoreCase(gallery.getResult(),"null","");
            originHsjg = StringUtil.getStringIgnoreCase(gallery.getResult(),"null","");

            originWtlx = StringUtil.getStringIgnoreCase(gallery.getWtlx(),"null","");
            originjsqk = getJsqkStr(gallery);
            originDesc = StringUtil.getStringIgnoreCase(gallery.getOutresult(),"null","");

            originOutDescBefore = StringUtil.getStringIgnoreCase(gallery.getOutDescBefore(),"null","");
            et_desc_before.setText(originOutDescBefore);
            originOutDateBefore = StringUtil.getStringIgnoreCase(gallery.getOutDateBefore(),"null","");
            tv_date_before.setText(originOutDateBefore);
            originOutDescAfter = StringUtil.getStringIgnoreCase(gallery.getOutDescAfter(),"null","");
            et_desc_after.setText(originOutDescAfter);
            originOutDateAfter = StringUtil.getStringIgnoreCase(gallery.getOutDateAfter(),"null","");
            tv_date_after.setText(originOutDateAfter);

            originSign = gallery.getSign();
            newSign = gallery.getSign();
            // Only "3", "4" and "" select a toggle; any other stored result leaves all three
            // unselected, and the previous selection state stays as it was.
            if("3".equals(originHsjg)){
                ivYWT.setSelected(true);
                ivWWT.setSelected(false);
                ivWHS.setSelected(false);
                titleWtlx.setTextColor(Color.parseColor("#333333"));
                tvWtlx.setHint("请选择");
            }else if("4".equals(originHsjg)){
                ivYWT.setSelected(false);
                ivWWT.setSelected(true);
                ivWHS.setSelected(false);
                titleWtlx.setTextColor(Color.parseColor("#666666"));
                tvWtlx.setText("");
                tvWtlx.setHint("");
            }else if("".equals(originHsjg)) {
                ivYWT.setSelected(false);
                ivWWT.setSelected(false);
                ivWHS.setSelected(true);
                tvWtlx.setHint("请选择");
                titleWtlx.setTextColor(Color.parseColor("#333333"));
            }
            // The type's display text comes from DczfWtlxDef, and save turns the text back into a
            // code through getWtlxCode; checkChange compares that round trip with originWtlx.
            tvWtlx.setText(StringUtil.getStringIgnoreCase(DczfWtlxDef.getWtlxValue(gallery.getWtlx()),"null",""));
            tvJsqk.setText(originjsqk);
            etDesc.setText(originDesc);
            // The signature preview is drawn only for a non-empty value; otherwise signImg keeps
            // whatever it showed before.
            if(gallery.getSign()!=null&&!gallery.getSign().equals("")){
                signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(gallery.getSign()),0,Base64.decode(gallery.getSign()).length));
            }
            // Cleared first so that calling initDatas again, through initDatas(TaskDczfTb), does
            // not duplicate clips.
            audioMedias.clear();
            // Online preview takes only the audio items from the online media list.
            if(mIsOnlinePreview){
                if(CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())){
                    for(Media media: gallery.getOnlineMediaList()){
                        if(media.getType()==Media.TYPE_AUDIO){
                            audioMedias.add(media);
                        }
                    }
                    // Sorts by comparing getTime values as strings, with a literal "null" mapped
                    // to ""; for example "0930" comes before "1000", and a missing time sorts
                    // first.
                    Collections.sort(audioMedias, new Comparator<Media>() {
                        @Override
                        public int compare(Media o1, Media o2) {
                            return StringUtil.getString(o1.getTime(),"null","").compareTo(StringUtil.getString(o2.getTime(),"null",""));
                        }
                    });
                    if(audioAdapter != null){
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Offline clips are read from the database into audioMedias in ascending order for
                // this record id and media type 3. On failure the error buffer is shown and the
                // list stays empty.
                boolean res = GalleryDbManager.getInstance(getActivity().getApplicationContext()).getMediaListByGalleryIdFromDb(gallery.getId(), 3,
                        SortType.Asc, audioMedias, error);
                if (!res) {
                    Toast.makeText(getActivity(), "获取语音失败：" + error, Toast.LENGTH_SHORT).show();
                }else {
                    if(audioAdapter != null){
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Rebuilt on every call; each type is marked selected when its code equals the
            // record's wtlx, so at most one of the four starts selected.
            typesWtlx.clear();
            typesWtlx.add(new Type("1","一类","1".equals(gallery.getWtlx())));
            typesWtlx.add(new Type("2","二类","2".equals(gallery.getWtlx())));
            typesWtlx.add(new Type("3","三类","3".equals(gallery.getWtlx())));
            typesWtlx.add(new Type("4","四类","4".equals(gallery.getWtlx())));
        }
    }

    /**
     * Resets the baseline from another record without touching the views, so later checkChange
     * calls compare the current screen with these values. isChange is not reset here.
     */
    @Override
    public void setOrginGallery(Gallery gallery) {
        if(gallery instanceof TaskDczfTb){
            TaskDczfTb galleryPrj = (TaskDczfTb)gallery;
            nowHsjg = StringUtil.getStringIgnoreCase(galleryPrj.getResult(),"null","");
            originHsjg = StringUtil.getStringIgnoreCase(galleryPrj.getResult(),"null","");
            originWtlx = StringUtil.getStringIgnoreCase(galleryPrj.getWtlx(),"null","");
            originjsqk = getJsqkStr(galleryPrj);
            originDesc = StringUtil.getStringIgnoreCase(galleryPrj.getOutresult(),"null","");

            originOutDescBefore = StringUtil.getStringIgnoreCase(galleryPrj.getOutDescBefore(),"null","");
            originOutDescAfter = StringUtil.getStringIgnoreCase(galleryPrj.getOutDescAfter(),"null","");
            originOutDateBefore = StringUtil.getStringIgnoreCase(galleryPrj.getOutDateBefore(),"null","");
            originOutDateAfter = StringUtil.getStringIgnoreCase(galleryPrj.getOutDateAfter(),"null","");

            originSign = galleryPrj.getSign();
            newSign = galleryPrj.getSign();

        }
    }

    /**
     * Builds the construction summary text. Each group appears only when at least one of its three
     * values is non-empty, its non-empty values are joined with "/", and the groups are separated
     * by commas.
     */
    private String getJsqkStr(TaskDczfTb galleryPrj){
        StringBuffer stringBuffer = new StringBuffer();
        // Built-group example: yjcds "2", yjcts empty, yjcmj "300" gives "已建成(2/300),".
        if((!TextUtils.isEmpty(galleryPrj.getYjcds()))||(!TextUtils.isEmpty(galleryPrj.getYjcts()))||(!TextUtils.isEmpty(galleryPrj.getYjcmj()))){
            stringBuffer.append("已建成(");
            if(!TextUtils.isEmpty(galleryPrj.getYjcds())){
                stringBuffer.append(galleryPrj.getYjcds());
                stringBuffer.append("/");
            }
            if(!TextUtils.isEmpty(galleryPrj.getYjcts())){
                stringBuffer.append(galleryPrj.getYjcts());
                stringBuffer.append("/");
            }
            if(!TextUtils.isEmpty(galleryPrj.getYjcmj())){
                stringBuffer.append(galleryPrj.getYjcmj());
                stringBuffer.append("/");
            }
            // Removes the "/" after the last value; at least one value was appended because the
            // group condition held, so there is always a character to remove.
            stringBuffer.deleteCharAt(stringBuffer.length()-1);
            stringBuffer.append("),");
        }
        if((!TextUtils.isEmpty(galleryPrj.getZjds()))||(!TextUtils.isEmpty(galleryPrj.getZjts()))||(!TextUtils.isEmpty(galleryPrj.getZjmj()))){
            stringBuffer.append("在建(");
            if(!TextUtils.isEmpty(galleryPrj.getZjds())){
                stringBuffer.append(galleryPrj.getZjds());
                stringBuffer.append("/");
            }
            if(!TextUtils.isEmpty(galleryPrj.getZjts())){
                stringBuffer.append(galleryPrj.getZjts());
                stringBuffer.append("/");
            }
            if(!TextUtils.isEmpty(galleryPrj.getZjmj())){
                stringBuffer.append(galleryPrj.getZjmj());
                stringBuffer.append("/");
            }
            stringBuffer.deleteCharAt(stringBuffer.length()-1);

            stringBuffer.append("),");
        }
        // Removes the trailing comma. With both groups present, for example, the result is
        // "已建成(2/300),在建(1)". When every value is empty the buffer is empty, the removal is
        // skipped and "" is returned.
        if(stringBuffer.length()>0){
            stringBuffer.deleteCharAt(stringBuffer.length()-1);
        }
        return stringBuffer.toString();
    }

    /**
     * Hides the keyboard, then shows a full-screen list of the four types. The popup and its
     * adapter are built on first use and reused afterwards, and they share typesWtlx, so selection
     * state carries over between openings.
     */
    private void showWtlxPopupView(View view){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

        if(popupWindow==null){
            popView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_st_type,null);
            popBack = popView.findViewById(R.id.title_back);
            popTitle = popView.findViewById(R.id.title_tv);
            popTitle.setText("问题类型");
            popRecyclerView = popView.findViewById(R.id.sttype_recycler);
            popBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
            commonAdapter = new CommonAdapter<Type>(getActivity(),Type.class, R.layout.item_xmyt_single_select) {
                @Override
                protected void convert(CommonViewHolder holder, final Type type, int position) {

                    View itemLayout = holder.getView(R.id.item_layout);
                    TextView tvNum = (TextView) holder.getView(R.id.tv_num);
                    TextView tvName = (TextView) holder.getView(R.id.tv_name);
                    ImageView ivSelect = (ImageView) holder.getView(R.id.iv_select);
                    tvNum.setText(type.num);
                    tvName.setText(type.name);
                    ivSelect.setSelected(type.isSelect);
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Selecting an unselected type clears every other flag, marks this one
                            // and shows its name. Tapping the selected type only closes the popup.
                            if(!type.isSelect){
                                for(Type type:typesWtlx){
                                    type.isSelect = false;
                                }
                                type.isSelect = true;
                                notifyDataSetChanged();
                                tvWtlx.setText(type.name);
                            }
                            popupWindow.dismiss();
                            // Choosing a type also applies the first toggle, so nowHsjg becomes
                            // "3" and the toggles stay consistent with a chosen type.
                            ivYWT.callOnClick();
                        }
                    });
                }
            };
            popRecyclerView.setAdapter(commonAdapter);
            commonAdapter.setItems(typesWtlx);
            // The fourth constructor argument makes the popup focusable, so it can take key input
            // and closes on back.
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Hides the keyboard, then shows a full-screen form with the six construction values. Confirm
     * copies the fields into gallery and refreshes tvJsqk; cancel, back or dismissal leave gallery
     * unchanged.
     */
    private void showJsqkPopupView(final View view){
        final InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

        if(popupWindowJsqk==null){
            popViewJsqk = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dczf_jsqk,null);
            popBackJsqk = popViewJsqk.findViewById(R.id.title_back);
            popTitleJsqk = popViewJsqk.findViewById(R.id.title_tv);
            popTitleJsqk.setText("建设情况");
            popRighttvJsqk = popViewJsqk.findViewById(R.id.title_right_send_tv);
            ly_jsqk_bottom = popViewJsqk.findViewById(R.id.ly_st_type_bottom);
            // This layout shows a bottom bar with cancel and confirm and hides the title's
            // right-hand text, so confirmation comes only from the bottom bar.
            ly_jsqk_bottom.setVisibility(View.VISIBLE);
            ly_cancel_jsqk = popViewJsqk.findViewById(R.id.ly_cancel);
            ly_confirm_jsqk = popViewJsqk.findViewById(R.id.ly_confirm);
            popRighttvJsqk.setVisibility(View.GONE);
            popRighttvJsqk.setSelected(true);
            popRighttvJsqk.setText("完成");
            etYjcds = popViewJsqk.findViewById(R.id.etYjcds);
            etYjcts = popViewJsqk.findViewById(R.id.etYjcts);
            etYjcmj = popViewJsqk.findViewById(R.id.etYjcmj);
            etZjds = popViewJsqk.findViewById(R.id.etZjds);
            etZjts = popViewJsqk.findViewById(R.id.etZjts);
            etZjmj = popViewJsqk.findViewById(R.id.etZjmj);
            popBackJsqk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowJsqk.dismiss();
                }
            });
            popupWindowJsqk = new PopupWindow(popViewJsqk, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            // These fields are filled from gallery when the popup is first built. Later openings
            // refill them in the else branch, and every dismiss refills them too, so values typed
            // and then cancelled never reach save().
            fillJsqkFromGallery();
            ly_cancel_jsqk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindowJsqk.dismiss();
                }
            });
            // Confirm writes all six field texts into gallery, including empty ones, before
            // rebuilding the summary; the dismiss listener then refills the fields from those same
            // values.
            ly_confirm_jsqk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(etYjcds!=null&&etYjcds.getText()!=null){
                        gallery.setYjcds(etYjcds.getText().toString());
                    }
                    if(etYjcts!=null&&etYjcts.getText()!=null){
                        gallery.setYjcts(etYjcts.getText().toString());
                    }
                    if(etYjcmj!=null&&etYjcmj.getText()!=null){
                        gallery.setYjcmj(etYjcmj.getText().toString());
                    }
                    if(etZjds!=null&&etZjds.getText()!=null){
                        gallery.setZjds(etZjds.getText().toString());
                    }
                    if(etZjts!=null&&etZjts.getText()!=null){
                        gallery.setZjts(etZjts.getText().toString());
                    }
                    if(etZjmj!=null&&etZjmj.getText()!=null){
                        gallery.setZjmj(etZjmj.getText().toString());
                    }
                    // tvJsqk is now compared with originjsqk in checkChange, so confirming
                    // different values counts as a change.
                    tvJsqk.setText(getJsqkStr(gallery));
                    popupWindowJsqk.dismiss();
                }
            });
            // Runs on every dismissal, including after confirm, and hides the keyboard right away
            // and again 333 ms later.
            popupWindowJsqk.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Confirm has already written to gallery, so this keeps only confirmed values.
                    fillJsqkFromGallery();
                    //隐藏键盘
                    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                    // The second hide runs 333 ms later on a java.util.Timer thread, not the main
                    // thread. A new Timer is created on every dismiss and cancelled after the hide.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            //再次隐藏
                            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                            timer.cancel();
                        }
                    }, 333);
                }
            });
            popupWindowJsqk.setFocusable(true);
            popupWindowJsqk.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }else{
            // Reopening refills the fields from gallery before showing, so the form always starts
            // from the last confirmed values.
            fillJsqkFromGallery();
        }
        popupWindowJsqk.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
    }

    /** Shows the six construction values that gallery holds in the popup's fields. */
    private void fillJsqkFromGallery() {
        // A literal "null" becomes an empty field through StringUtil.getString.
        etYjcds.setText(StringUtil.getString(gallery.getYjcds(),"null",""));
        etYjcts.setText(StringUtil.getString(gallery.getYjcts(),"null",""));
        etYjcmj.setText(StringUtil.getString(gallery.getYjcmj(),"null",""));
        etZjds.setText(StringUtil.getString(gallery.getZjds(),"null",""));
        etZjts.setText(StringUtil.getString(gallery.getZjts(),"null",""));
        etZjmj.setText(StringUtil.getString(gallery.getZjmj(),"null",""));
    }

    /**
     * Returns true at the first differing text field: the construction summary, the description,
     * or one of the two before/after descriptions and dates. Differences in the toggle, the wtlx
     * code or the signature, and any earlier audio edit, show up through the isChange field
     * instead.
     */
    @Override
    public boolean checkChange() {
        // Needs originHsjg to be non-null; initDatas or setOrginGallery sets it through
        // StringUtil.getStringIgnoreCase.
        if(!originHsjg.equals(nowHsjg)){
            isChange = true;
        }
        // Compares codes, not display text, by passing the shown text back through
        // DczfWtlxDef.getWtlxCode, with a literal "null" mapped to "". An empty text after the
        // second toggle therefore matches an empty originWtlx.
        if(tvWtlx!=null&&tvWtlx.getText()!=null&&!originWtlx.equals(StringUtil.getStringIgnoreCase(DczfWtlxDef.getWtlxCode(tvWtlx.getText().toString()),"null",""))){
            isChange = true;
        }
        if(tvJsqk!=null&&tvJsqk.getText()!=null&&!originjsqk.equals(tvJsqk.getText().toString())){
            return true;
        }
        if(etDesc!=null&&etDesc.getText()!=null&&!originDesc.equals(etDesc.getText().toString())){
            return true;
        }
        if(et_desc_before!=null&&et_desc_before.getText()!=null&&!originOutDescBefore.equals(et_desc_before.getText().toString())){
            return true;
        }
        if(tv_date_before!=null&&tv_date_before.getText()!=null&&!originOutDateBefore.equals(tv_date_before.getText().toString())){
            return true;
        }
        if(et_desc_after!=null&&et_desc_after.getText()!=null&&!originOutDescAfter.equals(et_desc_after.getText().toString())){
            return true;
        }
        if(tv_date_after!=null&&tv_date_after.getText()!=null&&!originOutDateAfter.equals(tv_date_after.getText().toString())){
            return true;
        }
        // Null and "" are treated as the same signature by StringUtil.getString, so a record
        // without a signature matches a missing broadcast value.
        if(!StringUtil.getString(newSign,"").equals(StringUtil.getString(originSign,""))){
            isChange = true;
        }
        return isChange;
    }

    /**
     * Same checks as checkChange, but it uses a fresh local flag, so clips added or deleted
     * through addAudio or a long press do not count.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        boolean isChange = false;
        if(!originHsjg.equals(nowHsjg)){
            isChange = true;
        }
        if(tvWtlx!=null&&tvWtlx.getText()!=null&&!originWtlx.equals(StringUtil.getStringIgnoreCase(DczfWtlxDef.getWtlxCode(tvWtlx.getText().toString()),"null",""))){
            isChange = true;
        }
        if(tvJsqk!=null&&tvJsqk.getText()!=null&&!originjsqk.equals(tvJsqk.getText().toString())){
            return true;
        }
        if(etDesc!=null&&etDesc.getText()!=null&&!originDesc.equals(etDesc.getText().toString())){
           return true;
        }
        if(et_desc_before!=null&&et_desc_before.getText()!=null&&!originOutDescBefore.equals(et_desc_before.getText().toString())){
            return true;
        }
        if(tv_date_before!=null&&tv_date_before.getText()!=null&&!originOutDateBefore.equals(tv_date_before.getText().toString())){
            return true;
        }
        if(et_desc_after!=null&&et_desc_after.getText()!=null&&!originOutDescAfter.equals(et_desc_after.getText().toString())){
            return true;
        }
        if(tv_date_after!=null&&tv_date_after.getText()!=null&&!originOutDateAfter.equals(tv_date_after.getText().toString())){
            return true;
        }
        if(!StringUtil.getString(newSign,"").equals(StringUtil.getString(originSign,""))){
            isChange = true;
        }
        return isChange;
    }

    /**
     * Copies the view contents into the given record, which may be a different object from
     * this.gallery. The signature is not written here because the receiver already set it on
     * gallery. It returns true even when the record is not a TaskDczfTb and nothing is written.
     */
    @Override
    public boolean save(Gallery gallery) {
        if(gallery instanceof TaskDczfTb){
            TaskDczfTb galleryPrj = (TaskDczfTb)gallery;
            galleryPrj.setResult(nowHsjg);
            // The wtlx code is derived from the shown text through DczfWtlxDef.getWtlxCode.
            galleryPrj.setWtlx(DczfWtlxDef.getWtlxCode(tvWtlx.getText().toString()));
            // The six construction fields exist only after the popup has opened once; until then
            // the null checks skip them and the record keeps its current values.
            if(etYjcds!=null&&etYjcds.getText()!=null){
                galleryPrj.setYjcds(etYjcds.getText().toString());
            }
            if(etYjcts!=null&&etYjcts.getText()!=null){
                galleryPrj.setYjcts(etYjcts.getText().toString());
            }
            if(etYjcmj!=null&&etYjcmj.getText()!=null){
                galleryPrj.setYjcmj(etYjcmj.getText().toString());
            }
            if(etZjds!=null&&etZjds.getText()!=null){
                galleryPrj.setZjds(etZjds.getText().toString());
            }
            if(etZjts!=null&&etZjts.getText()!=null){
                galleryPrj.setZjts(etZjts.getText().toString());
            }
            if(etZjmj!=null&&etZjmj.getText()!=null){
                galleryPrj.setZjmj(etZjmj.getText().toString());
            }
            if(etDesc!=null&&etDesc.getText()!=null){
                galleryPrj.setOutresult(etDesc.getText().toString());
            }
            if(et_desc_before!=null&&et_desc_before.getText()!=null){
                galleryPrj.setOutDescBefore(et_desc_before.getText().toString());
            }
            if(et_desc_after!=null&&et_desc_after.getText()!=null){
                galleryPrj.setOutDescAfter(et_desc_after.getText().toString());
            }
            if(tv_date_before!=null&&tv_date_before.getText()!=null){
                galleryPrj.setOutDateBefore(tv_date_before.getText().toString());
            }
            if(tv_date_after!=null&&tv_date_after.getText()!=null){
                galleryPrj.setOutDateAfter(tv_date_after.getText().toString());
            }
        }
        return true;
    }

    /**
     * Appends a newly recorded clip, marks the fragment changed, and clears every started flag so
     * that no row shows an animation after the rebind.
     */
    @Override
    public void addAudio(Media media) {
        audioMedias.add(media);
        isChange = true;
        if (audioAdapter != null) {
            for(Media item:audioMedias){
                item.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This override ignores the listener passed in, so the keyboard callback in initView reports
     * only to an onKeyBoardLister set by other means.
     */
    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister lister) {

    }

    /**
     * Replaces the record and reloads everything from it through initDatas(). The views must
     * exist, so it can only run after onCreateView.
     */
    public void initDatas(TaskDczfTb gallery) {
        this.gallery = gallery;
        initDatas();
    }

    /**
     * Shows a yes/no confirmation dialog with the given message and listener; the size ratios are
     * applied after show().
     */
    private void showComfrimDlg(String msg, LogoffDialog.OnDialogListener onclickListener) {
        LogoffDialog comfrimDialog = new LogoffDialog(getActivity(), null,
                msg, 2);
        comfrimDialog.setOnDialogListener(onclickListener);
        comfrimDialog.setOperateStr("否", "是");
        comfrimDialog.show();
        comfrimDialog.setWH(0.85, 0.22);
    }
}
