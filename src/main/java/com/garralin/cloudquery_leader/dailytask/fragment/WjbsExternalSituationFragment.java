/*
 * Shows and edits one TaskWjbsTb record: a single-choice bslx code, a multi-choice xmyt code list,
 * six jsqk values shown as one summary line, the wyhcjl text, a Base64 signature image and a list
 * of audio clips. onCreateView registers two broadcast receivers, binds views and builds the audio
 * list, then initDatas copies the record into the widgets and into origin* snapshot fields. Three
 * lazily built full-screen popups change nowBslx, nowXmyt or the record's jsqk values. checkChange
 * compares current state with the snapshots, save copies it into a record, and saveOk moves the
 * snapshots forward. In online preview, clips come from the record's online list and play from
 * their download URLs; otherwise they are read from the local database and downloaded on first
 * play.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.Type;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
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
 * Almost every method reads gallery, mContext or scrollLayout, and only the four-argument
 * constructor sets them, so instances made through the no-argument constructor leave those fields
 * null.
 */
@SuppressLint("ValidFragment")
public class WjbsExternalSituationFragment extends BaseWithAudioFragment implements View.OnClickListener {

    /**
     * Intent action that SignResultReciver is registered under. The receiver reads the "sign"
     * extra from broadcasts with this action and applies it to the record.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    /**
     * getAudioLenght clamps clip lengths to this many seconds, so every clip of 180 seconds or
     * longer is drawn at the same width.
     */
    public static final int MaxAudioTime = 180;//最大录制时间,秒
    private CommonAdapter<Type> commonAdapterBslx;
    private CommonAdapter<Media> audioAdapter;
    /**
     * Holds the animation of the last bound item whose media was marked started. Click, completion
     * and error handlers reset it to frame 0 and stop it before another clip takes over.
     */
    private AnimationDrawable animationDrawable;
    //录音相关
    private List<Media> audioMedias = new ArrayList<>();
    private RecyclerView audioRecordRecycler;
    /**
     * Together with playMedia, this decides whether a click on a clip stops it (same clip already
     * playing) or starts it.
     */
    private boolean isPlay; //是否正在播放语音
    private Media playMedia; //正在播放的语音
    private PopupWindow popupWindowBslx, popupWindowJsqk;
    /**
     * Shared by every database and download call in this class, which report their failure text
     * into it. That text is then shown in toasts or wrapped in the thrown download exception.
     */
    private StringBuffer error = new StringBuffer();
    private View popViewBslx, popBackBslx, popViewJsqk, popBackJsqk;
    private TextView popTitleBslx, popTitleJsqk, popRighttvJsqk;
    private RecyclerView popRecyclerViewBslx;
    private Context mContext;
    private ScrollLayout scrollLayout;
    private View rootView;
    private TaskWjbsTb gallery;
    private View popView, popBack, ly_cancel, ly_confirm;
    private TextView popTitle, popRighttv;
    private RecyclerView popRecyclerView;
    /**
     * Popup, adapter and views without a suffix belong to the xmyt multi-select popup. The Bslx
     * and Jsqk sets belong to the other two popups.
     */
    private PopupWindow popupWindow;
    /**
     * Rebuilt by initDatas. Each entry's isSelect flag drives the check mark in its popup, and the
     * popups mutate these same Type objects.
     */
    private List<Type> typesXmyt = new ArrayList<>();
    private List<Type> typesBslx = new ArrayList<>();
    private CommonAdapter<Type> commonAdapter;
    private TextView tv_wjbs_xmyt;
    private TextView tv_wjbs_bslx;
    private EditText et_wjbs_wyhcjl;
    private TextView signName;
    private RelativeLayout signView;
    private ImageView signIcon;
    private SignResultReciver signResultReciver;
    private ImageView signImg;
    private ImageView iv_input_wyhcjl;
    private TextView tv_wjbs_jsqk;
    /**
     * The six jsqk edit texts exist only after the jsqk popup is first opened. Until then they are
     * null, and checkChange and save skip them, so the record's own values stand.
     */
    private GwEditText et_jsmj;
    private GwEditText et_jssl;
    private GwEditText et_ysmj;
    private GwEditText et_yssl;
    private GwEditText et_rzmj;
    private GwEditText et_rzsl;
    private View ly_jsqk_bottom, ly_cancel_jsqk, ly_confirm_jsqk;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * origin* fields hold the values as loaded or as of the last saveOk. nowBslx and nowXmyt hold
     * popup choices that reach a record only through save.
     */
    private String originBslx;
    private String nowBslx;
    private String originXmyt;
    private String nowXmyt;
    private String originWyhcjl;
    private String originJsmj;
    private String originJssl;
    private String originYsmj;
    private String originYssl;
    private String originRzmj;
    private String originRzsl;
    private String originSign;
    private ActivityResultReceiver activityResultReceiver;
    /**
     * Sticky change flag. addAudio, a confirmed audio delete and checkChange set it, and only
     * saveOk clears it.
     */
    private boolean isChange;
    private View ly_st_type_bottom;
    /**
     * When true, the wyhcjl text is disabled, audio long-press delete is turned off, and clips
     * come from the record's online media list.
     */
    private boolean mIsOnlinePreview;//是否是联机预览时的属性填写

    public WjbsExternalSituationFragment() {

    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public WjbsExternalSituationFragment(Context mContext, ScrollLayout scrollLayout, TaskWjbsTb gallery, boolean isOnlinePreview) {
        this.mContext = mContext;
        this.scrollLayout = scrollLayout;
        this.gallery = gallery;
        this.mIsOnlinePreview = isOnlinePreview;
    }

    //语音条宽度：50dp起，随时长增加，超过最大录音时间按最大时长计算
    private int getAudioLenght(long timeLength) {
        // two_heigh is screen width minus 150dp, so width - two_heigh below is always 150dp in
        // pixels. Screen width cancels out, and the clip width depends only on density and clip
        // length.
        int width = DensityUtil.getScreenWidth(getActivity());//屏幕宽度（像素）
        int two_heigh = width - DensityUtil.dip2px(getActivity(), 150);
        // Clamping example at density 3.0: a 200-second clip is treated as 180 seconds and gets
        // 150px + 450px = 600px.
        if (timeLength > MaxAudioTime) {//超出最大录音时间，则显示最大的
            timeLength = MaxAudioTime;
        }
        // The factor (150dp in pixels) / 180 is computed in float, so only the result is
        // truncated. At density 3.0, 150dp is 450px and 450 / 180 = 2.5, so a 60-second clip adds
        // 150px to the 150px base, giving 300px.
        int three = (int) ((width - two_heigh) / (float) MaxAudioTime * timeLength);
        // The 50dp base is the width of a zero-second clip. Clips grow from it at 150dp per 180
        // seconds.
        return DensityUtil.dip2px(getActivity(), 50) + three;
    }

    /**
     * Needs the views bound by initView, so onCreateView calls it second. With a null gallery, it
     * changes nothing.
     */
    private void initDatas() {
        if (gallery != null) {
            if (mIsOnlinePreview) {
                et_wjbs_wyhcjl.setEnabled(false);
            } else {
                et_wjbs_wyhcjl.setEnabled(true);
            }
            if (gallery.getWyhcjl() != null && !gallery.getWyhcjl().equals("")) {
                //网页回车记录
                et_wjbs_wyhcjl.setText(gallery.getWyhcjl());
            }
            // The snapshot is taken before any editing, and nowBslx/nowXmyt start equal to their
            // origins, so checkChange reports nothing until a popup choice, text edit, signature
            // or audio change differs.
            originBslx = gallery.getBslx();
            originXmyt = StringUtil.getString(gallery.getXmyt(), "");
            nowBslx = originBslx;
            nowXmyt = originXmyt;
            originWyhcjl = gallery.getWyhcjl();
            originJsmj = gallery.getJsmj();
            originJssl = gallery.getJssl();
            originYsmj = gallery.getYsmj();
            originYssl = gallery.getYssl();
            originRzmj = gallery.getRzmj();
            originRzsl = gallery.getRzsl();

            //语音文件
            audioMedias.clear();

            //语音
            if (mIsOnlinePreview) {//联机预览时
                // Only entries of TYPE_AUDIO are kept from the online list. They are then ordered
                // by comparing their time strings as text, character by character, so the order is
                // chronological only when the strings share one fixed-width format.
                if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                    for (Media online : gallery.getOnlineMediaList()) {
                        if (online.getType() == Media.TYPE_AUDIO) {
                            audioMedias.add(online);
                        }
                    }
                    Collections.sort(audioMedias, new Comparator<Media>() {
                        @Override
                        public int compare(Media o1, Media o2) {
                            String timeF = StringUtil.getString(o1.getTime(), "null", "");
                            String timeS = StringUtil.getString(o2.getTime(), "null", "");
                            return timeF.compareTo(timeS);
                        }
                    });
                    // initView has already created the adapter when onCreateView reaches here. The
                    // null check covers other call orders.
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            } else if (!GalleryDbManager.getInstance(getActivity()).getMediaListByGalleryIdFromDb(gallery.getId(), 3, SortType.Asc, audioMedias, error)) {
                Toast.makeText(getActivity(), "获取语音失败：" + error, Toast.LENGTH_SHORT).show();
            } else {
                if (audioAdapter != null) {
                    audioAdapter.notifyDataSetChanged();
                }
            }

            //签名
            if (gallery.getSign() != null && !gallery.getSign().equals("")) {
                // The signature is stored as Base64 text. It is decoded once for the bytes and
                // again for their length, then turned into a bitmap.
                signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(gallery.getSign()), 0, Base64.decode(gallery.getSign()).length));
            }
            // Taken whether or not a signature exists, so a signature set later through
            // SignResultReciver makes checkChange report a change.
            originSign = gallery.getSign();

            // Entries checked with contains match substrings, while LY and LYJG use isContainKey,
            // which matches whole comma-separated codes. With xmyt "LYJG", contains("LY") would be
            // true, but isContainKey keeps LY unselected and selects only LYJG.
            typesXmyt.clear();
            typesXmyt.add(new Type("ZZ", "住宅", (gallery.getXmyt() != null && gallery.getXmyt().contains("ZZ"))));
            typesXmyt.add(new Type("LY", "旅游", (gallery.getXmyt() != null && isContainKey(gallery.getXmyt(),"LY"))));
            typesXmyt.add(new Type("JD", "酒店", (gallery.getXmyt() != null && gallery.getXmyt().contains("JD"))));
            typesXmyt.add(new Type("HS", "会所", (gallery.getXmyt() != null && gallery.getXmyt().contains("HS"))));
            typesXmyt.add(new Type("ZY", "庄园", (gallery.getXmyt() != null && gallery.getXmyt().contains("ZY"))));
            typesXmyt.add(new Type("YL", "养老", (gallery.getXmyt() != null && gallery.getXmyt().contains("YL"))));
            typesXmyt.add(new Type("LYJG", "疗养", (gallery.getXmyt() != null && isContainKey(gallery.getXmyt(),"LYJG"))));
            typesXmyt.add(new Type("PXZX", "培训中心", (gallery.getXmyt() != null && gallery.getXmyt().contains("PXZX"))));
            // Single-choice list: an entry is preselected only when bslx equals its code exactly.
            typesBslx.clear();
            typesBslx.add(new Type("BS", "别墅类房地产", (gallery.getBslx() != null && gallery.getBslx().equals("BS"))));
            typesBslx.add(new Type("JYBS", "具有别墅风格的经营性项目", (gallery.getBslx() != null && gallery.getBslx().equals("JYBS"))));
            typesBslx.add(new Type("SJZY", "私家庄园", (gallery.getBslx() != null && gallery.getBslx().equals("SJZY"))));
            typesBslx.add(new Type("SRBS", "私人别墅", (gallery.getBslx() != null && gallery.getBslx().equals("SRBS"))));
            // Shows the label of the stored bslx code. An unknown code leaves the text view as the
            // layout set it.
            if (gallery.getBslx() != null && !gallery.getBslx().equals("")) {
                for (Type type : typesBslx) {
                    if (type.num.equals(gallery.getBslx())) {
                        tv_wjbs_bslx.setText(type.name);
                    }
                }
            }

            // Labels follow the order of codes in the stored string, and unknown codes are
            // skipped. For example, "JD,ZZ,XX" becomes "酒店,住宅", with the trailing comma removed.
            if (gallery.getXmyt() != null && !gallery.getXmyt().equals("")) {
                String[] xmyts = gallery.getXmyt().split(",");
                StringBuilder sb_xmyt = new StringBuilder();
                for (int i = 0; i < xmyts.length; i++) {
                    for (Type type : typesXmyt) {
                        if (type.num.equals(xmyts[i])) {
                            sb_xmyt.append(type.name).append(",");
                        }
                    }
                }
                if (sb_xmyt.length() > 0) {
                    sb_xmyt.deleteCharAt(sb_xmyt.length() - 1);
                }
                tv_wjbs_xmyt.setText(sb_xmyt.toString());
            }
            setJsqkTv();
        }
    }

    /**
     * Builds the audio list adapter once per view. Its click handlers share isPlay, playMedia and
     * animationDrawable with the rest of the class.
     */
    private void initRecycler() {
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // A large view cache keeps up to 50 off-screen rows bound, so their running animations are
        // not rebound while scrolling.
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            @Override
            protected void convert(CommonViewHolder holder, final Media media, int position) {
                LinearLayout timeLength = (LinearLayout) holder.getView(R.id.time_length);
                if (mIsOnlinePreview) {
                    timeLength.setLongClickable(false);
                } else {
                    timeLength.setLongClickable(true);
                }
                ImageView audioImg = (ImageView) holder.getView(R.id.audio_img);
                TextView timeTv = (TextView) holder.getView(R.id.time_tv);
                if (media != null) {
                    // Row width comes from getAudioLenght, with a fixed 35dp height and a 10dp
                    // left margin, so longer clips draw as longer bars.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getAudioLenght(media.getTimeLength()), DensityUtil.dip2px(getActivity(), 35));
                    params.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    timeLength.setLayoutParams(params);
                    timeTv.setText(media.getTimeLength() + "″");//语音时长
                }
                // After a rebind, the started clip restarts its animation here, and that drawable
                // becomes the one the next click or completion stops.
                if (media.isStart()) {
                    animationDrawable = (AnimationDrawable) audioImg.getDrawable();
                    animationDrawable.start();
                }
                //点击事件
                timeLength.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //判断 上一个播放的语音 是不是当前点击的语音，如果是就stop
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
                            // Start path: stop the previous animation, mark only the clicked clip
                            // as started, release any current playback, and rebind so the new row
                            // starts its animation before sound begins.
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            //此时动画播放
                            for (Media media1 : audioMedias) {
                                if (media1 == media) {
                                    media1.setStart(true);
                                } else {
                                    media1.setStart(false);
                                }
                            }
                            MediaManager.release();
                            notifyDataSetChanged();
                            isPlay = true;
                            playMedia = media;
                            String path;
                            // Preview clips always play from their download URL. Local clips play
                            // from their file path unless it is missing.
                            if (mIsOnlinePreview) {//联机预览时
                                path = media.getDownloadUrl();
                            } else {
                                path = media.getLocalPath();
                            }
                            // A local clip without a file is downloaded first. The map step does
                            // the download, and after the compose step the two consumers update
                            // the clip, the views and the toasts.
                            if (!mIsOnlinePreview && (media.getLocalPath() == null || media.getLocalPath().equals(""))) {
                                path = media.getDownloadUrl();
                                Observable.just(1).map(new Function<Integer, File>() {
                                    @Override
                                    public File apply(Integer integer) throws Exception {
                                        // The file goes to GALLERY_DIR_PATH/<record id>/<media
                                        // id>.mp3. The folder is created if missing, and the empty
                                        // file exists before the download writes into it.
                                        File fileDir = new File(SurveyApp.GALLERY_DIR_PATH + File.separator + gallery.getId());
                                        if (!fileDir.exists()) {
                                            fileDir.mkdirs();
                                        }
                                        File destFile = new File(fileDir.getAbsolutePath(), media.getId() + ".mp3");
                                        destFile.createNewFile();
                                        // A false result is turned into an exception that carries
                                        // the error text, so the failure reaches the error
                                        // consumer and its toast.
                                        boolean d = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().downloadSamllFile(destFile, error, media.getDownloadUrl());
                                        if (d) {
                                            return destFile;
                                        } else {
                                            throw new Exception(error.toString());
                                        }
                                    }
                                }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
                                    @Override
                                    public void accept(File file) throws Exception {
                                        // 下载成功，记录本地路径并播放
                                        media.setLocalPath(file.getAbsolutePath());
                                        if (!GalleryDbManager.getInstance(getActivity()).updateMediaLocaPathByID(media.getId(), file.getAbsolutePath(), error)) {
                                            Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                        }
                                        // On completion the clip is unmarked and its animation
                                        // reset, so a later rebind does not restart it. isPlay is
                                        // cleared inside the same null check.
                                        MediaManager.playSound(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mediaPlayer) {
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
                                        // The download failed: clear the playing state, rebind so
                                        // no row animates, and show the exception message built
                                        // from the error text.
                                        media.setStart(false);
                                        isPlay = false;
                                        if (animationDrawable != null) {
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                        }
                                        notifyDataSetChanged();
                                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        //播放完毕之后，停止语音播放动画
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
                //删除语音
                timeLength.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The confirm path removes the clip from the database first. Only on
                        // success is it dropped from the list and the change flag set, so a failed
                        // delete leaves the list as it was.
                        showComfrimDlg("是否删除该语音？", new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setcancel(LogoffDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void setConfirm(LogoffDialog dialog) {
                                dialog.dismiss();
                                if (GalleryDbManager.getInstance(getActivity()).deleteMediaByID(media.getId(), gallery, gallery.getId(), true, gallery.getGalleryType() != 908, error)) {
                                    audioMedias.remove(media);
                                    isChange = true;
                                    if (null != audioAdapter) {
                                        audioAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // Returning true consumes the long press, so no click, and so no playback,
                        // follows it.
                        return true;
                    }
                });
                // Attaching a long-click listener makes an Android view long-clickable again, so
                // the preview flag is re-applied here, after the listener is set.
                timeLength.setLongClickable(!mIsOnlinePreview);
            }
        };
        // The class keeps adding to and removing from audioMedias afterwards and then calls
        // notifyDataSetChanged, relying on the adapter seeing those changes.
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);
    }

    /**
     * Binds views and click listeners. All clicks are routed through this fragment's onClick.
     */
    private void initView() {
        tv_wjbs_bslx = (TextView) rootView.findViewById(R.id.tv_wjbs_bslx);
        tv_wjbs_xmyt = (TextView) rootView.findViewById(R.id.tv_wjbs_xmyt);
        tv_wjbs_jsqk = (TextView) rootView.findViewById(R.id.tv_wjbs_jsqk);
        et_wjbs_wyhcjl = (EditText) rootView.findViewById(R.id.et_wjbs_wyhcjl);
        iv_input_wyhcjl = (ImageView) rootView.findViewById(R.id.iv_input_wyhcjl);
        signName = (TextView) rootView.findViewById(R.id.sign_name);
        signView = (RelativeLayout) rootView.findViewById(R.id.sign_view);
        signImg = (ImageView) rootView.findViewById(R.id.sign_img);
        signIcon = (ImageView) rootView.findViewById(R.id.sign_icon);
        tv_wjbs_bslx.setOnClickListener(this);
        tv_wjbs_xmyt.setOnClickListener(this);
        tv_wjbs_jsqk.setOnClickListener(this);
        et_wjbs_wyhcjl.setOnClickListener(this);
        iv_input_wyhcjl.setOnClickListener(this);
        signView.setOnClickListener(this);

        //网页回车记录软键盘显示布局调整
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // 获取整个布局的高度
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHeight - rect.bottom;
                // 设定一个阈值
                boolean isKeyboardShown = heightDifference > screenHeight / 3;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(isKeyboardShown);
                }
            }
        };
        // Registered on the wyhcjl field's tree observer, and removed in onDestroyView so the
        // listener does not outlive the view.
        et_wjbs_wyhcjl.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        // Must be bound before initRecycler, which sets its layout manager and adapter.
        audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);
        initRecycler();
    }

    /**
     * Matches whole comma-separated items only: "ZZ,LYJG" contains key "LYJG" but not "LY". A null
     * string throws on split, so callers check for null first.
     */
    private boolean isContainKey(String s, String key) {
        String[] split = s.split(",");
        for (int i = 0; i < split.length; i++) {
            if (key.equals(split[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both receivers are registered as not exported, on every onCreateView, and unregistered in
     * onDestroyView, so registrations stay paired with the view's lifetime.
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        ContextCompat.registerReceiver(getActivity(), activityResultReceiver, new IntentFilter("com.leader.activity_for_result"), ContextCompat.RECEIVER_NOT_EXPORTED);
        signResultReciver = new SignResultReciver();
        ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Built from the record's values, not from the edit texts, so typed values appear only after
     * the jsqk confirm writes them. Example: jsmj "100", jssl "5", ysmj empty, yssl "2", rz values
     * empty gives "建成(100/5),出租(2)".
     */
    private void setJsqkTv() {
        StringBuffer sb_status = new StringBuffer();
        if (!TextUtils.isEmpty(gallery.getJsmj()) || !TextUtils.isEmpty(gallery.getJssl())) {
            sb_status.append("建成(");
            if (!TextUtils.isEmpty(gallery.getJsmj()) && !TextUtils.isEmpty(gallery.getJssl())) {
                sb_status.append(gallery.getJsmj()).append("/").append(gallery.getJssl());
            } else {
                sb_status.append(StringUtil.getString(gallery.getJsmj(), ""))
                        .append(StringUtil.getString(gallery.getJssl(), ""));
            }
            sb_status.append("),");
        }
        if (!TextUtils.isEmpty(gallery.getYsmj()) || !TextUtils.isEmpty(gallery.getYssl())) {
            sb_status.append("出租(");
            if (!TextUtils.isEmpty(gallery.getYsmj()) && !TextUtils.isEmpty(gallery.getYssl())) {
                sb_status.append(gallery.getYsmj()).append("/").append(gallery.getYssl());
            } else {
                sb_status.append(StringUtil.getString(gallery.getYsmj(), ""))
                        .append(StringUtil.getString(gallery.getYssl(), ""));
            }
            sb_status.append("),");
        }
        if (!TextUtils.isEmpty(gallery.getRzmj()) || !TextUtils.isEmpty(gallery.getRzsl())) {
            sb_status.append("入住(");
            if (!TextUtils.isEmpty(gallery.getRzmj()) && !TextUtils.isEmpty(gallery.getRzsl())) {
                sb_status.append(gallery.getRzmj()).append("/").append(gallery.getRzsl());
            } else {
                sb_status.append(StringUtil.getString(gallery.getRzmj(), ""))
                        .append(StringUtil.getString(gallery.getRzsl(), ""));
            }
            sb_status.append("),");
        }

        if (sb_status.length() > 0) {
            sb_status.deleteCharAt(sb_status.length() - 1);
        }

        tv_wjbs_jsqk.setText(sb_status.toString());
    }

    /**
     * 显示 弹出框
     *
     * @param v 父窗体
     */
    private void showBslxPopupView(View v) {
        //先隐藏软键盘
        InputMethodManager myInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Casts mContext to Activity for the window token, so the fragment needs an Activity
        // context.
        myInputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        // The popup is built on first use and reused, so typesBslx flag changes carry over between
        // openings.
        if (popupWindowBslx == null) {
            popViewBslx = LayoutInflater.from(mContext).inflate(R.layout.layout_st_type, null);
            popBackBslx = popViewBslx.findViewById(R.id.title_back);
            popTitleBslx = (TextView) popViewBslx.findViewById(R.id.title_tv);
            popTitleBslx.setText("选择别墅类型");
            popRecyclerViewBslx = (RecyclerView) popViewBslx.findViewById(R.id.sttype_recycler);
            popBackBslx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowBslx.dismiss();
                }
            });
            popRecyclerViewBslx.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            // Single select: a click clears every flag, selects the clicked entry, shows its
            // label, stores its code in nowBslx and closes the popup. The record changes only when
            // save runs.
            commonAdapterBslx = new CommonAdapter<Type>(mContext, Type.class, R.layout.item_xmyt_single_select) {
                @Override
                protected void convert(CommonViewHolder holder, Type o, int position) {
                    View item_layout = holder.getView(R.id.item_layout);
                    TextView tv_num = (TextView) holder.getView(R.id.tv_num);
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    ImageView iv_select = (ImageView) holder.getView(R.id.iv_select);
                    tv_num.setText(o.num);
                    tv_name.setText(o.name);
                    iv_select.setSelected(o.isSelect);
                    item_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (Type type : typesBslx) {
                                type.isSelect = false;
                            }
                            // The clicked entry is one of typesBslx, all just cleared, so toggling
                            // here makes it selected.
                            o.isSelect = !o.isSelect;
                            notifyDataSetChanged();
                            tv_wjbs_bslx.setText(o.name);
                            nowBslx = o.num;
                            popupWindowBslx.dismiss();
                        }
                    });
                }
            };

            popRecyclerViewBslx.setAdapter(commonAdapterBslx);
            commonAdapterBslx.setItems(typesBslx);
            // Built once, on first open, and reused afterwards. MATCH_PARENT for both
            // sizes, and true makes it focusable.
            popupWindowBslx = new PopupWindow(popViewBslx, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            popupWindowBslx.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                }
            });
            //去除弹出框时键盘布局消失
            popupWindowBslx.setFocusable(true);
            popupWindowBslx.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Full-screen and anchored at the top-left of the ScrollLayout's window.
        popupWindowBslx.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Two-button confirmation used by the audio delete. The passed listener decides what cancel
     * and confirm do, and each handler dismisses the dialog itself.
     */
    private void showComfrimDlg(String desc, LogoffDialog.OnDialogListener dialogListener) {
        LogoffDialog dialog = new LogoffDialog(getActivity(), null, desc, 2);
        dialog.setOnDialogListener(dialogListener);
        dialog.setOperateStr("否", "是");
        dialog.show();
        dialog.setWH(0.85, 0.22);
    }

    /**
     * Fills the construction edit texts from gallery.
     */
    private void fillJsqkEdits() {
        // Resets the six edits to the record's values. Calls on build, on reopen and on dismiss
        // mean unconfirmed typing is discarded.
        et_jsmj.setText(StringUtil.getString(gallery.getJsmj(), "null", ""));
        et_jssl.setText(StringUtil.getString(gallery.getJssl(), "null", ""));
        et_ysmj.setText(StringUtil.getString(gallery.getYsmj(), "null", ""));
        et_yssl.setText(StringUtil.getString(gallery.getYssl(), "null", ""));
        et_rzmj.setText(StringUtil.getString(gallery.getRzmj(), "null", ""));
        et_rzsl.setText(StringUtil.getString(gallery.getRzsl(), "null", ""));
    }

    /**
     * 显示 弹出框
     *
     * @param v 父窗体
     */
    private void showJsqkPopupView(View v) {
        InputMethodManager myInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        myInputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        // Built once. The first fill happens right after the edit texts are found, since later
        // fills assume they exist.
        if (popupWindowJsqk == null) {
            popViewJsqk = LayoutInflater.from(mContext).inflate(R.layout.layout_wjbs_jsqk, null);
            popBackJsqk = popViewJsqk.findViewById(R.id.title_back);
            popTitleJsqk = (TextView) popViewJsqk.findViewById(R.id.title_tv);
            popTitleJsqk.setText("建设情况");
            popRighttvJsqk = (TextView) popViewJsqk.findViewById(R.id.title_right_send_tv);
            // The layout reuses the ly_st_type_bottom, ly_cancel and ly_confirm ids. The bottom
            // bar replaces the hidden title-bar button for confirming.
            ly_jsqk_bottom = popViewJsqk.findViewById(R.id.ly_st_type_bottom);
            ly_jsqk_bottom.setVisibility(View.VISIBLE);
            ly_cancel_jsqk = popViewJsqk.findViewById(R.id.ly_cancel);
            ly_confirm_jsqk = popViewJsqk.findViewById(R.id.ly_confirm);
            popRighttvJsqk.setVisibility(View.GONE);
            popRighttvJsqk.setSelected(true);
            popRighttvJsqk.setText("完成");
            et_jsmj = (GwEditText) popViewJsqk.findViewById(R.id.et_jsmj);
            et_jssl = (GwEditText) popViewJsqk.findViewById(R.id.et_jssl);
            et_ysmj = (GwEditText) popViewJsqk.findViewById(R.id.et_ysmj);
            et_yssl = (GwEditText) popViewJsqk.findViewById(R.id.et_yssl);
            et_rzmj = (GwEditText) popViewJsqk.findViewById(R.id.et_rzmj);
            et_rzsl = (GwEditText) popViewJsqk.findViewById(R.id.et_rzsl);
            fillJsqkEdits();
            popBackJsqk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowJsqk.dismiss();
                }
            });
            popupWindowJsqk = new PopupWindow(popViewJsqk, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            //为返回，取消，确认按钮注册事件
            ly_cancel_jsqk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击取消，选中的无效
                    popupWindowJsqk.dismiss();
                }
            });
            // Confirm writes all six edits into the record and refreshes the summary line.
            // Dismissing then refills the edits from those new record values, so they stay.
            ly_confirm_jsqk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (et_jsmj != null && et_jsmj.getText() != null) {
                        gallery.setJsmj(et_jsmj.getText().toString());
                    }
                    if (et_jssl != null && et_jssl.getText() != null) {
                        gallery.setJssl(et_jssl.getText().toString());
                    }
                    if (et_ysmj != null && et_ysmj.getText() != null) {
                        gallery.setYsmj(et_ysmj.getText().toString());
                    }
                    if (et_yssl != null && et_yssl.getText() != null) {
                        gallery.setYssl(et_yssl.getText().toString());
                    }
                    if (et_rzmj != null && et_rzmj.getText() != null) {
                        gallery.setRzmj(et_rzmj.getText().toString());
                    }
                    if (et_rzsl != null && et_rzsl.getText() != null) {
                        gallery.setRzsl(et_rzsl.getText().toString());
                    }
                    setJsqkTv();
                    popupWindowJsqk.dismiss();// 关闭
                }
            });
            // After cancel or back, the refill restores the record's values. The keyboard is
            // hidden at once and again 333ms later from a one-shot Timer thread, which cancels
            // itself after running.
            popupWindowJsqk.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    fillJsqkEdits();
                    myInputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            myInputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                            timer.cancel();
                        }
                    }, 333);
                }
            });
            //去除弹出框时键盘布局消失
            popupWindowJsqk.setFocusable(true);
            popupWindowJsqk.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        } else {
            // A reopened popup starts from the record's current values, not from whatever was
            // typed and then abandoned.
            fillJsqkEdits();
        }

        popupWindowJsqk.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * 显示 弹出框
     *
     * @param v 父窗体
     */
    private void showXmytPopupView(View v) {
        //先隐藏软键盘
        InputMethodManager myInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        myInputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        // Built once. typesXmyt flags persist between openings, so back and cancel must restore
        // them from nowXmyt.
        if (popupWindow == null) {
            popView = LayoutInflater.from(mContext).inflate(R.layout.layout_st_type, null);
            popBack = popView.findViewById(R.id.title_back);
            popTitle = (TextView) popView.findViewById(R.id.title_tv);
            popTitle.setText("选择项目用途");
            ly_st_type_bottom = popView.findViewById(R.id.ly_st_type_bottom);
            ly_st_type_bottom.setVisibility(View.VISIBLE);
            ly_cancel = popView.findViewById(R.id.ly_cancel);
            ly_confirm = popView.findViewById(R.id.ly_confirm);
            popRighttv = (TextView) popView.findViewById(R.id.title_right_send_tv);
            popRighttv.setVisibility(View.GONE);
            popRighttv.setSelected(true);
            popRighttv.setText("确定");
            popRecyclerView = (RecyclerView) popView.findViewById(R.id.sttype_recycler);
            // Discards toggles made since the last confirm by rebuilding the flags from nowXmyt.
            // For example, "ZZ,HS" leaves only ZZ and HS checked. An empty nowXmyt clears all of
            // them.
            popBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nowXmyt != null && !nowXmyt.equals("")) {
                        String[] split = nowXmyt.split(",");
                        for (Type type : typesXmyt) {
                            type.isSelect = false;
                        }
                        for (String s : split) {
                            for (Type type : typesXmyt) {
                                if (type.num.equals(s)) {
                                    type.isSelect = true;
                                }
                            }
                        }
                    } else {
                        for (Type type : typesXmyt) {
                            type.isSelect = false;
                        }
                    }
                    commonAdapter.notifyDataSetChanged();
                    popupWindow.dismiss();// 关闭
                }
            });
            popRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            commonAdapter = new CommonAdapter<Type>(mContext, Type.class, R.layout.item_st_type_select) {
                @Override
                protected void convert(CommonViewHolder holder, Type o, int position) {
                    View item_layout = holder.getView(R.id.item_layout);
                    TextView tv_num = (TextView) holder.getView(R.id.tv_num);
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    ImageView iv_select = (ImageView) holder.getView(R.id.iv_select);
                    tv_num.setText(o.num);
                    tv_name.setText(o.name);
                    iv_select.setSelected(o.isSelect);
                    item_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Multi select: a click only toggles the entry and rebinds. The choice
                            // is collected when the user confirms.
                            o.isSelect = !o.isSelect;
                            notifyDataSetChanged();
                        }
                    });
                }
            };

            popRecyclerView.setAdapter(commonAdapter);
            commonAdapter.setItems(typesXmyt);
            ly_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel shares the back button's restore-and-close logic.
                    popBack.callOnClick();
                }
            });
            ly_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Labels and codes are collected in typesXmyt order, not click order. Picking
                    // HS then ZZ gives "住宅,会所" and "ZZ,HS". With nothing selected, both stay
                    // empty.
                    StringBuffer sb = new StringBuffer();
                    StringBuffer sb_num = new StringBuffer();
                    for (Type type : typesXmyt) {
                        if (type.isSelect) {
                            sb.append(type.name).append(",");
                            sb_num.append(type.num).append(",");
                        }
                    }
                    if (sb.length() == 0) {
                        sb.append("");
                        sb_num.append("");
                    } else {
                        sb.deleteCharAt(sb.length() - 1);
                        sb_num.deleteCharAt(sb_num.length() - 1);
                    }
                    tv_wjbs_xmyt.setText(sb.toString());
                    nowXmyt = StringUtil.getString(sb_num.toString(), "");
                    popupWindow.dismiss();
                }
            });
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                }
            });
            //去除弹出框时键盘布局消失
            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
    }

    @Override
    public void addAudio(Media media) {
        audioMedias.add(media);
        isChange = true;
        if (audioAdapter != null) {
            for (Media med : audioMedias) {
                med.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean checkChange() {
        if (!StringUtil.getString(nowBslx, "").equals(StringUtil.getString(originBslx, "")))
            isChange = true;
        if (!StringUtil.getString(nowXmyt, "").equals(StringUtil.getString(originXmyt, "")))
            isChange = true;
        if (!StringUtil.getString(et_wjbs_wyhcjl.getText().toString(), "").equals(StringUtil.getString(originWyhcjl, "")))
            isChange = true;
        if (et_jsmj != null && !StringUtil.getString(et_jsmj.getText().toString(), "").equals(StringUtil.getString(originJsmj, "")))
            isChange = true;
        if (et_jssl != null && !StringUtil.getString(et_jssl.getText().toString(), "").equals(StringUtil.getString(originJssl, "")))
            isChange = true;
        if (et_ysmj != null && !StringUtil.getString(et_ysmj.getText().toString(), "").equals(StringUtil.getString(originYsmj, "")))
            isChange = true;
        if (et_yssl != null && !StringUtil.getString(et_yssl.getText().toString(), "").equals(StringUtil.getString(originYssl, "")))
            isChange = true;
        if (et_rzmj != null && !StringUtil.getString(et_rzmj.getText().toString(), "").equals(StringUtil.getString(originRzmj, "")))
            isChange = true;
        if (et_rzsl != null && !StringUtil.getString(et_rzsl.getText().toString(), "").equals(StringUtil.getString(originRzsl, "")))
            isChange = true;
        if (!StringUtil.getString(gallery.getSign(), "").equals(StringUtil.getString(originSign, "")))
            isChange = true;
        return isChange;
    }

    /**
     * 检测语音以外的内容是否改变
     *
     * @return 是否改变
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        boolean isChangeWithoutAudio = false;
        if (!StringUtil.getString(nowBslx, "").equals(StringUtil.getString(originBslx, ""))) {
            isChangeWithoutAudio = true;
        }
        if (!StringUtil.getString(nowXmyt, "").equals(StringUtil.getString(originXmyt, ""))) {
            isChangeWithoutAudio = true;
        }
        if (!StringUtil.getString(et_wjbs_wyhcjl.getText().toString(), "").equals(StringUtil.getString(originWyhcjl, ""))) {
            isChangeWithoutAudio = true;
        }
        if (et_jsmj != null && !StringUtil.getString(et_jsmj.getText().toString(), "").equals(StringUtil.getString(originJsmj, ""))) {
            isChangeWithoutAudio = true;
        }
        if (et_jssl != null && !StringUtil.getString(et_jssl.getText().toString(), "").equals(StringUtil.getString(originJssl, ""))) {
            isChangeWithoutAudio = true;
        }
        if (et_ysmj != null && !StringUtil.getString(et_ysmj.getText().toString(), "").equals(StringUtil.getString(originYsmj, ""))) {
            isChangeWithoutAudio = true;
        }
        if (et_yssl != null && !StringUtil.getString(et_yssl.getText().toString(), "").equals(StringUtil.getString(originYssl, ""))) {
            isChangeWithoutAudio = true;
        }
        if (et_rzmj != null && !StringUtil.getString(et_rzmj.getText().toString(), "").equals(StringUtil.getString(originRzmj, ""))) {
            isChangeWithoutAudio = true;
        }
        if (et_rzsl != null && !StringUtil.getString(et_rzsl.getText().toString(), "").equals(StringUtil.getString(originRzsl, ""))) {
            isChangeWithoutAudio = true;
        }
        if (!StringUtil.getString(gallery.getSign(), "").equals(StringUtil.getString(originSign, ""))) {
            isChangeWithoutAudio = true;
        }
        return isChangeWithoutAudio;
    }

    @Override
    public void onClick(View view) {
        // Routes taps on the three selector labels, the signature area and the wyhcjl input icon.
        switch (view.getId()) {
            case R.id.tv_wjbs_bslx:
                TaskWjbsPrj xmPrj = new TaskWjbsPrj();
                // Loads the record's project by prjid. Even after a failed load, the XfjbPrjId
                // check below runs against whatever xmPrj holds.
                boolean isSuc = GalleryDbManager.getInstance(mContext).getWjbsPrjByPrjid(gallery.getPrjid(), xmPrj, error);
                if (!isSuc) {
                    ToastUtil.showMsgInCenterLong(mContext, error.toString());
                }
                if (TextUtils.isEmpty(xmPrj.getXfjbPrjId())) {
                    if ((popupWindow == null) || (!popupWindow.isShowing())) {
                        showBslxPopupView(scrollLayout);
                    }
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "继承信访举报，别墅类型不可编辑");
                }
                break;
            case R.id.tv_wjbs_xmyt:
                if ((popupWindowBslx == null) || (!popupWindowBslx.isShowing())) {
                    showXmytPopupView(scrollLayout);
                }
                break;
            case R.id.tv_wjbs_jsqk:
                // The jsqk popup is shown without a showing check. Being focusable and
                // full-screen, it takes touches while it is open.
                showJsqkPopupView(scrollLayout);
                break;
            case R.id.sign_view:
                // The signature comes back through SignResultReciver, which listens for
                // ACTIVITY_SIGN_ACTIION and applies its "sign" extra.
                startActivity(new Intent(getActivity(), SignActivity.class));
                break;
            case R.id.iv_input_wyhcjl://网页回车记录
                WjbsJbxxFragment.showSoftInputFromWindow(et_wjbs_wyhcjl);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Receivers first, then views, then data: initDatas writes into the views that initView
        // binds.
        rootView = inflater.inflate(R.layout.fragment_wjbs_wyxx, container, false);
        registOnActivityResultReceiver();
        initView();
        initDatas();
        return rootView;
    }

    /**
     * 页面返回结果广播接收
     */
    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 marks a missing extra. If either code is absent, the broadcast is ignored
            // instead of being forwarded to onActivityResult.
            int requestCode = intent.getIntExtra("request_code", -9876);//提供默认的错误的请求码和结果码
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode == -9876 || resultCode == -9876) {
                return;
            }
            WjbsExternalSituationFragment.this.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * 签名广播接受
     */
    class SignResultReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Writes the signature into the record itself, so checkChange sees it differ from
            // originSign, and shows the decoded bitmap if the view exists.
            if (intent == null)
                return;
            String sign = intent.getStringExtra("sign");
            if (gallery != null) {
                gallery.setSign(sign);
                if (signImg != null) {
                    signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(sign), 0, Base64.decode(sign).length));
                }
            }
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    @Override
    public void onDestroyView() {
        // Undoes what onCreateView set up: the keyboard layout listener and both receivers. Each
        // is registered per view creation.
        super.onDestroyView();
        if (et_wjbs_wyhcjl != null && globalLayoutListener != null)
            et_wjbs_wyhcjl.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        if (activityResultReceiver != null)
            getActivity().unregisterReceiver(activityResultReceiver);
        if (signResultReciver != null)
            getActivity().unregisterReceiver(signResultReciver);
    }

    @Override
    public boolean save(Gallery gallery) {
        if (gallery instanceof TaskWjbsTb) {
            TaskWjbsTb wjbs = (TaskWjbsTb) gallery;
            if (nowBslx != null) wjbs.setBslx(nowBslx);
            if (nowXmyt != null) wjbs.setXmyt(nowXmyt);
            if (et_jsmj != null && et_jsmj.getText() != null)
                wjbs.setJsmj(et_jsmj.getText().toString());
            if (et_jssl != null && et_jssl.getText() != null)
                wjbs.setJssl(et_jssl.getText().toString());
            if (et_ysmj != null && et_ysmj.getText() != null)
                wjbs.setYsmj(et_ysmj.getText().toString());
            if (et_yssl != null && et_yssl.getText() != null)
                wjbs.setYssl(et_yssl.getText().toString());
            if (et_rzmj != null && et_rzmj.getText() != null)
                wjbs.setRzmj(et_rzmj.getText().toString());
            if (et_rzsl != null && et_rzsl.getText() != null)
                wjbs.setRzsl(et_rzsl.getText().toString());
            if (et_wjbs_wyhcjl.getText() != null)
                wjbs.setWyhcjl(et_wjbs_wyhcjl.getText().toString());

            return true;
        }
        return true;//类型转换失败返回true
    }

    /**
     * Call after a successful save: the snapshots move to the current state and the sticky change
     * flag is cleared.
     */
    public void saveOk() {
        if (this.gallery != null) {//保存成功后，原始的设置成现在的数据
            setOrginGallery(gallery);
            isChange = false;
        }

    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public void setOrginGallery(Gallery gallery) {
        if (gallery instanceof TaskWjbsTb) {
            TaskWjbsTb temp = (TaskWjbsTb) gallery;
            this.originBslx = this.nowBslx;
            this.originXmyt = this.nowXmyt;
            this.originWyhcjl = temp.getWyhcjl();
            this.originJsmj = temp.getJsmj();
            this.originJssl = temp.getJssl();
            this.originYsmj = temp.getYsmj();
            this.originYssl = temp.getYssl();
            this.originRzmj = temp.getRzmj();
            this.originRzsl = temp.getRzsl();
            this.originSign = this.gallery.getSign();
        }
    }
}
