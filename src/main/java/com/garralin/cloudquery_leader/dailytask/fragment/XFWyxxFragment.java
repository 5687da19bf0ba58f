/*
 * Shows and edits the field-survey details of one TaskXfjbTb record: the field-status choice,
 * area, image reading, description, a Base64 signature image and a list of audio clips.
 * onCreateView registers the signature receiver, binds views, builds the audio adapter and then
 * fills everything from the record. The starting values are kept in the origin* fields, so
 * checkChange and checkChangeWithoutAudio can compare the current view text against them, and save
 * copies the view state into a record passed in. The field status is picked in a full-screen popup
 * holding a two-level Type list. From that popup the user can also create or open a TaskWjbsPrj
 * project linked to this record's project. Clips play from their download URL in online preview,
 * and otherwise from a local file, which is downloaded and stored first if it is missing.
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

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.ModifyPersonInfoActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.JudgeResultImageDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.wyjz.util.Base64;
import app.recycler.CommonAdapter;
import app.recycler.MultiTypeAdapter;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 *  xfjb_wyxx
 *
 */
public class XFWyxxFragment extends BaseWithAudioFragment {
    /**
     * Length cap used by getAudioLenght. Every clip at or above this length gets the same, widest
     * bubble.
     */
    public static final int MaxAudioTime = 180;
    /**
     * SignResultReciver is registered for this action only, and reads the signature from the
     * intent's "sign" extra.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";//签字回调广播
    /**
     * Shared out-parameter that every GalleryDbManager call and the download write failure text
     * into. The toasts then show that text.
     */
    private StringBuffer error = new StringBuffer();
    private SignResultReciver signResultReciver;

    /**
     * Comes from the constructor and is cast to Activity in showPopupView and to MainActivity in
     * the tv_add and tv_view handlers, so it must be the hosting MainActivity.
     */
    private Context mContext;
    private ViewGroup rootView;
    private TextView tvSdxz;
    private TextView tvArea;
    private TextView tvYxpd;
    private TextView etWysm;
    private ImageView iv_sdxz;
    private TextView signName,tv_add, tv_view;
    private ImageView signImg, signIcon;
    private RelativeLayout signView,signP;
    private RecyclerView audioRecordRecycler,popRecyclerView;
    private UIManager mUiMgr;
    private View popView,popBack;
    private TextView popTitle;
    private PopupWindow popupWindow;
    private CommonAdapter<Media> audioAdapter;
    /**
     * Handed to audioAdapter by setItems and only changed in place (clear, add, remove), never
     * reassigned, so a notifyDataSetChanged call is enough to show edits.
     */
    private List<Media> audioMedias = new ArrayList<>();
    /**
     * The clip whose playback last started. A tap on the row holding this same object (compared by
     * identity) while isPlay is true stops playback instead of restarting it.
     */
    private Media playMedia;
    /**
     * Drawable of the row last bound as playing. It is shared by all rows, so a new tap first
     * stops and rewinds whatever animation is running.
     */
    private AnimationDrawable animationDrawable;
    private boolean isPlay;

    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private TaskXfjbPrj prj;
    private TaskXfjbTb gallery;
    /**
     * Set by adding or deleting a clip and by checkChange, and reset only in initDatas. Audio
     * edits reach checkChange only through this flag.
     */
    private boolean isChange;//是否有变化
    private String originSdxz;//原始实地现状
    private String originYxpd;//原始影像判读
    private String originArea;//原始面积
    private String originWysm;//原始外业说明
    private String originSign;//原始签字
    /**
     * Starts equal to originSign and is replaced by SignResultReciver, so a new signature shows up
     * as a change in checkChange.
     */
    private String newSign;//新签字
    /**
     * Choice tree for the field status, rebuilt in place by initDatas. The group "0" holds four
     * son entries; the other two entries are leaves. The popup adapter reads this same list
     * object.
     */
    private List<Type> types = new ArrayList<>();
    /**
     * Whether the group's son list is expanded in the popup. It is set true when the record's
     * value matches a son and false when it matches a top-level leaf.
     */
    private boolean isOpen = true;
    private CommonAdapter<Type> commonAdapter;
    /**
     * Current field-status choice; save writes its num. It stays null when the record's value
     * matches no entry, and save then leaves judgeResultOutside as it was.
     */
    private Type selectType;

    /**
     * When true, clips play from their download URL and long-press delete is turned off.
     */
    private boolean mIsOnlinePreview;
    /**
     * When true, initDatas opens the field-status popup as soon as the data is loaded.
     */
    private boolean isWjbsBackXf;
    /**
     * Linked project. initWjbsBtn looks it up once and caches it, tv_add replaces it with a newly
     * built one, and tv_view reloads it from the database on each tap.
     */
    private TaskWjbsPrj taskWjbsPrj;

    /**
     * Used when the framework creates the fragment itself. Then every constructor-set field stays
     * null, and initDatas does nothing because gallery is null.
     */
    public XFWyxxFragment() {
    }

    /**
     * All state comes in through arguments rather than a Bundle. prj and taskXfjbTb are used
     * without null checks in the popup handlers.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public XFWyxxFragment(TaskXfjbPrj prj, TaskXfjbTb taskXfjbTb, Context mContext,
                          UIManager mUiMgr, boolean mIsOnlinePreview, boolean isWjbsBackXf) {
        this.prj = prj;
        this.gallery = taskXfjbTb;
        this.mContext = mContext;
        this.mUiMgr = mUiMgr;
        this.mIsOnlinePreview = mIsOnlinePreview;
        this.isWjbsBackXf = isWjbsBackXf;
    }

    /**
     * 创建工程目录
     *
     * @param prjId
     */
    private void creatPrjDir(String prjId) {
        // 创建工程文件夹
        File prjDir = new File(SurveyApp.DAILYTASK_DIR_PATH);
        // Builds DAILYTASK_DIR_PATH/<prjId>; for example, id "a1" gives <DAILYTASK_DIR_PATH>/a1.
        // mkdirs also creates DAILYTASK_DIR_PATH if it is missing, and the folder is then set as
        // the photo path.
        File dailyTaskDir = new File(prjDir.getAbsolutePath() + File.separator + prjId);
        if (!dailyTaskDir.exists()) {
            dailyTaskDir.mkdirs();
        }
        // 设置照片路径
        FileUtils.setSnap_Path(dailyTaskDir.getAbsolutePath());
    }

    /**
     * Works out the pixel width of an audio bubble from its length. screenWidth - diff always
     * comes to dip2px(150), so screen width cancels out. At density 2 that is 300 px, and 300 /
     * 180 = 1.67 px per second. A 60 long clip is then 100 + 100 = 200 px, and anything over
     * 180 stays at 100 + 300 = 400 px.
     */
    private int getAudioLenght(long timeLength) {
        int screenWidth = DensityUtil.getScreenWidth(getActivity());
        int diff = screenWidth - DensityUtil.dip2px(getActivity(), 150);
        long time = timeLength > MaxAudioTime ? MaxAudioTime : timeLength;
        // The int cast truncates the per-clip part. At density 2, a 7-second clip gives 300 / 180
        // * 7 = 11.67, which truncates to 11, for 100 + 11 = 111 px.
        return DensityUtil.dip2px(getActivity(), 50) + (int) ((screenWidth - diff) / (float) MaxAudioTime * time);
    }

    /**
     * Resets the change flag, fills the views and the origin fields from gallery, reloads the
     * clips and rebuilds the choice tree. The views from initView must exist already, because
     * tvYxpd and the others are used without null checks.
     */
    private void initDatas() {
        if (gallery != null) {
            isChange = false;
            originSdxz = StringUtil.getString(gallery.getJudgeResultOutside(), "");
            originYxpd = StringUtil.getString(gallery.getJudgeResultImage(), "");
            // The view shows the text getImageStr gives for the code, while originYxpd keeps the
            // raw code.
            tvYxpd.setText(JudgeResultImageDef.getImageStr(originYxpd));
            // Only an empty value or exactly "0" shows as blank, with originArea "". A value of
            // "12.5" shows "12.5亩", and originArea gets the same text, so checkChange sees no
            // change until the text is edited.
            if (TextUtils.isEmpty(gallery.getMj()) || "0".equals(gallery.getMj())) {//如果没有为0，则为空不显示亩
                tvArea.setText("");
                originArea = "";
            } else {
                tvArea.setText(StringUtil.getString(gallery.getMj(), "") + "亩");
                originArea = StringUtil.getString(gallery.getMj(), "") + "亩";
            }
            originWysm = StringUtil.getString(gallery.getJudgeDescOutside(), "");
            etWysm.setText(originWysm);
            if (gallery.getSign() != null && !gallery.getSign().equals("")) {
                // The Base64 text is decoded twice, once for the bytes and once for their length.
                // BitmapFactory returns null for bytes it cannot decode, which leaves the image
                // view empty.
                signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(gallery.getSign()), 0, Base64.decode(gallery.getSign()).length));
            }
            originSign = gallery.getSign();
            newSign = gallery.getSign();
            // Cleared first so that running initDatas again does not repeat clips.
            audioMedias.clear();
            if (mIsOnlinePreview) {
                // Keeps only the audio items from the online list, then sorts them by time.
                if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                    for (com.garralin.cloudquery_leader.gallery.bean.Media media : gallery.getOnlineMediaList()) {
                        if (media.getType() == Media.TYPE_AUDIO) {
                            audioMedias.add(media);
                        }
                    }
                    Collections.sort(audioMedias, new Comparator<Media>() {
                        @Override
                        public int compare(com.garralin.cloudquery_leader.gallery.bean.Media media, com.garralin.cloudquery_leader.gallery.bean.Media t1) {
                            // String.compareTo orders by character, not by number. A time of "900"
                            // sorts after "1000", so the order matches numeric order only when all
                            // times have the same number of digits.
                            return StringUtil.getString(media.getTime(), "null", "").compareTo(StringUtil.getString(t1.getTime(), "null", ""));
                        }
                    });
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                //从数据库读取语音
                boolean isSuceed = GalleryDbManager.getInstance(getActivity()).getMediaListByGalleryIdFromDb(gallery.getId(),
                        3, SortType.Asc, audioMedias, error);

                if (!isSuceed) {
                    Toast.makeText(getActivity(), "获取语音失败：" + error, Toast.LENGTH_SHORT).show();
                } else {
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            }

            // Each entry's isSelect starts true only when its code equals the record's
            // judgeResultOutside. The group entry "0" never starts selected.
            types.clear();
            Type bs = new Type("0", "违建别墅，纳入台账", false);
            List<Type> sons = new ArrayList<>();
            sons.add(new Type("BS", "别墅类房地产", "BS".equals(gallery.getJudgeResultOutside())));
            sons.add(new Type("JYBS", "具有别墅风格的经营性项目", "JYBS".equals(gallery.getJudgeResultOutside())));
            sons.add(new Type("SJZY", "私家庄园", "SJZY".equals(gallery.getJudgeResultOutside())));
            sons.add(new Type("SRBS", "私人别墅", "SRBS".equals(gallery.getJudgeResultOutside())));
            bs.setSonList(sons);
            types.add(bs);
            types.add(new Type("NMZJF", "农民自建房等非别墅", "NMZJF".equals(gallery.getJudgeResultOutside())));
            types.add(new Type("XSBZ", "线索不足，需进一步核实", "XSBZ".equals(gallery.getJudgeResultOutside())));

            // The first match sets the label and selectType. For example, "SJZY" matches the
            // group's third son, so isOpen becomes true. The break in the son loop leaves only
            // that loop; the leaves that follow are still checked, but their codes differ. With no
            // match, such as an empty value, selectType and the label stay unchanged.
            for (Type ctype : types) {
                if (ctype.getSonList() != null && ctype.getSonList().size() > 0) {
                    for (Type son : ctype.getSonList()) {
                        if (son.num.equals(gallery.getJudgeResultOutside())) {
                            tvSdxz.setText(son.name);
                            isOpen = true;
                            selectType = son;
                            break;
                        }
                    }
                } else {
                    if (ctype.num.equals(gallery.getJudgeResultOutside())) {
                        tvSdxz.setText(ctype.name);
                        isOpen = false;
                        selectType = ctype;
                        break;
                    }
                }
            }

            if (isWjbsBackXf){
                // Runs the tvSdxz handler set in initView, which opens the popup, so initView must
                // run before this.
                tvSdxz.callOnClick();
            }
        }
    }

    private void initRecycler() {
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Keeps up to 50 off-screen rows attached without returning them to the shared pool.
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            @Override
            protected void convert(CommonViewHolder holder, final Media item, int position) {
                LinearLayout linearLayout = ((LinearLayout) holder.getView(R.id.time_length));
                // In online preview, clips cannot be deleted by long press.
                if (mIsOnlinePreview) {
                    linearLayout.setLongClickable(false);
                } else {
                    linearLayout.setLongClickable(true);
                }
                ImageView img_iv = (ImageView) holder.getView(R.id.audio_img);
                TextView time_tv = (TextView) holder.getView(R.id.time_tv);
                if (item != null) {
                    // Bubble width comes from getAudioLenght; the height is 35 dp and the left
                    // margin 10 dp.
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                            getAudioLenght(item.getTimeLength()),
                            DensityUtil.dip2px(getActivity(), 35));
                    linearParams.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    linearLayout.setLayoutParams(linearParams);
                    time_tv.setText(item.getTimeLength() + "″");
                }
                // When the started row is rebound, its frame animation restarts and its drawable
                // goes into the shared field, so later stop calls reach the playing row. The
                // image's drawable must be an AnimationDrawable.
                if (item.isStart()) {
                    animationDrawable = (AnimationDrawable) img_iv.getDrawable();
                    animationDrawable.start();
                }
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A second tap on the clip that is playing stops it: clears its flag,
                        // rewinds the animation to frame 0 and releases the player.
                        if (isPlay && playMedia != null && playMedia == item) {
                            item.setStart(false);
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            MediaManager.release();
                            notifyDataSetChanged();
                            isPlay = false;
                            return;
                        }

                        if (animationDrawable != null) {
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                        }

                        // Marks exactly this clip as started, matched by identity. The rebind that
                        // follows starts its animation (see the isStart branch above).
                        for (Media media : audioMedias) {
                            if (media == item) {
                                media.setStart(true);
                            } else {
                                media.setStart(false);
                            }
                        }

                        // Any current playback is released before the new clip starts.
                        MediaManager.release();
                        notifyDataSetChanged();
                        isPlay = true;
                        playMedia = item;

                        String urlPath;
                        if (mIsOnlinePreview) {
                            urlPath = item.getDownloadUrl();
                        } else {
                            urlPath = item.getLocalPath();
                        }

                        // Plays directly in online preview or when a local path is set. A stored
                        // clip with an empty path is downloaded first.
                        if (mIsOnlinePreview || !(item.getLocalPath() == null || item.getLocalPath().equals(""))) {
                            // On completion, only the flag and the animation are reset; no rebind
                            // is requested.
                            MediaManager.playSound(urlPath, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    item.setStart(false);
                                    if (animationDrawable != null) {
                                        animationDrawable.selectDrawable(0);
                                        animationDrawable.stop();
                                        isPlay = false;
                                    }
                                }
                            });
                        } else {
                            // The map step creates the folder and file and downloads the clip.
                            // RxJavaUtil.transformerToMain decides the threads, and the
                            // subscription goes into the base class's downloadDisposables.
                            downloadDisposables.add(Observable.just(1).map(new Function<Integer, File>() {
                                @Override
                                public File apply(Integer tag) throws Exception {
                                    // Path is <GALLERY_DIR_PATH>/<gallery id>/<clip id>.mp3;
                                    // gallery "g1" and clip "m7" give .../g1/m7.mp3.
                                    File newFile =  new File(SurveyApp.GALLERY_DIR_PATH + File.separator + gallery.getId());
                                    if (!newFile.exists()) {
                                        newFile.mkdirs();
                                    }
                                    File file = new File(newFile.getAbsolutePath(), item.getId() + ".mp3");//用录音的id命名

                                    // createNewFile returns false rather than throwing when the
                                    // file already exists.
                                    file.createNewFile();

                                    SurveyApp app = (SurveyApp) getActivity().getApplication();
                                    // On a false result, the error text becomes the exception
                                    // message, so the error consumer below shows it in its toast.
                                    boolean isSuceed = app.getSurveyLogic().downloadSamllFile(file, error, item.getDownloadUrl());
                                    if (isSuceed) {
                                        return file;
                                    }
                                    throw new Exception(error.toString());
                                }
                            }).compose(RxJavaUtil.<File>transformerToMain())
                                    .subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(File file) throws Exception {
                                            // The path is saved in memory and in the database, so
                                            // the next tap plays locally. If the database write
                                            // fails, only a toast appears, and the in-memory path
                                            // is still used while this list lives.
                                            item.setLocalPath(file.getAbsolutePath());
                                            boolean res = GalleryDbManager.getInstance(getActivity()).updateMediaLocaPathByID(item.getId(), file.getAbsolutePath(), error);
                                            if (!res) {
                                                Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                            }
                                            MediaManager.playSound(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    item.setStart(false);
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
                                            // Puts the row back to its idle look and shows the
                                            // failure message.
                                            item.setStart(false);
                                            isPlay = false;
                                            if (animationDrawable != null) {
                                                animationDrawable.selectDrawable(0);
                                                animationDrawable.stop();
                                            }
                                            notifyDataSetChanged();
                                            Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }));
                        }
                    }
                });

                linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showComfrimDlg("是否删除该语音？", new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setConfirm(LogoffDialog dialog) {
                                dialog.dismiss();
                                // Deletes from the database first. The list changes only when that
                                // succeeds.
                                boolean res = GalleryDbManager.getInstance(getActivity()).deleteMediaByID(item.getId(), gallery,gallery.getId(),
                                        true,
                                        gallery.getGalleryType()!= 908, error);
                                if (res) {
                                    audioMedias.remove(item);
                                    // Marks the deletion so that checkChange reports it.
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
                        // Returning true consumes the long press, so the clip does not also play.
                        return true;
                    }
                });
                linearLayout.setLongClickable(!mIsOnlinePreview);

            }
        };

        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);
    }

    /**
     * Binds the views and wires the keyboard detection, the signature screen and the field-status
     * popup. It must run before initDatas, which writes to these views.
     */
    private void initView() {
        tvSdxz = (TextView) rootView.findViewById(R.id.tvSdxz);
        iv_sdxz = (ImageView) rootView.findViewById(R.id.iv_sdxz);
        signP = rootView.findViewById(R.id.sign_p);
        signName = rootView.findViewById(R.id.sign_name);
        tvArea = (TextView) rootView.findViewById(R.id.tvArea);
        tvYxpd = (TextView) rootView.findViewById(R.id.tvYxpd);
        etWysm = (TextView) rootView.findViewById(R.id.etWysm);
        signView = (RelativeLayout) rootView.findViewById(R.id.sign_view);
        signImg = (ImageView) rootView.findViewById(R.id.sign_img);
        signIcon = rootView.findViewById(R.id.sign_icon);
        audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);

        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        // 获取屏幕的高度
                        int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                        // 阀值设置为屏幕高度的1/3
                        int heightDifference = screenHeight - r.bottom;
                        // The keyboard counts as shown when more than a third of the root height
                        // is hidden. With a root height of 2000, 2000 / 3 = 666; a visible bottom
                        // of 1200 leaves 800 and counts as shown, while 1900 leaves 100 and does
                        // not.
                        boolean isKeyboardShowing = heightDifference > screenHeight / 3;
                        if (onKeyBoardLister != null) {
                            // Called on every layout pass, not only when the state flips.
                            onKeyBoardLister.showBaord(isKeyboardShowing);
                        }
                    }
                };
        // Added through etWysm's tree observer and removed in onDestroyView using the same
        // listener object.
        etWysm.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started with startActivity, so the signature comes back only through the
                // ACTIVITY_SIGN_ACTIION broadcast handled by SignResultReciver.
                Intent signIntent = new Intent(getActivity(), SignActivity.class);
                startActivity(signIntent);
            }
        });

        tvSdxz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupView(view);
            }
        });
        iv_sdxz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow icon reuses the label's handler, so both open the popup.
                tvSdxz.callOnClick();
            }
        });
    }

    /**
     * Chooses between the add and view buttons in the popup. tv_add and tv_view exist only after
     * the popup is first built, so this is reached from the son-row binding and son clicks.
     */
    private void initWjbsBtn() {
        if (taskWjbsPrj == null) {
            taskWjbsPrj = GalleryDbManager.getInstance(mContext.getApplicationContext())
                    .getWjbsPrjByXfjbPrjid(gallery.getPrjid(), error);
        }
        // With no linked project, the add button shows, and it is marked selected when both shape
        // fields are empty.
        if (taskWjbsPrj==null){
            tv_add.setVisibility(View.VISIBLE);
            tv_view.setVisibility(View.GONE);
            if (TextUtils.isEmpty(gallery.getShape())&&TextUtils.isEmpty(gallery.getShape1())){
                tv_add.setSelected(true);
            }else {
                tv_add.setSelected(false);
            }
        }else {
            tv_add.setVisibility(View.GONE);
            tv_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends a newly recorded clip, marks the data changed and clears every start flag, so no row
     * is drawn as playing.
     */
    @Override
    public void addAudio(com.garralin.cloudquery_leader.gallery.bean.Media media) {
        audioMedias.add(media);
        isChange = true;
        if (audioAdapter != null) {
            for (Media md : audioMedias) {
                md.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    //只弹框、并没有刷新界面
    private void showComfrimDlg(String msg, LogoffDialog.OnDialogListener onDialogListener) {
        LogoffDialog dialog = new LogoffDialog(getActivity(), null,
                msg, 2);
        dialog.setOnDialogListener(onDialogListener);
        dialog.setOperateStr("否", "是");
        dialog.show();
        dialog.setWH(0.85, 0.22);
    }

    /**
     * Registered with RECEIVER_NOT_EXPORTED, so only broadcasts sent from within this app reach
     * it. onDestroyView unregisters it, and every new view registers a fresh one.
     */
    private void registReciver() {
        signResultReciver = new SignResultReciver();
        ContextCompat.registerReceiver(getActivity(), signResultReciver,
                new IntentFilter(ACTIVITY_SIGN_ACTIION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wyxx_xfjb, container, false);
        registReciver();
        initView();
        initRecycler();
        // Runs last because it writes into views from initView, notifies the adapter from
        // initRecycler and may open the popup.
        initDatas();
        return rootView;
    }

    /**
     * Kept so the same listener instance can be removed in onDestroyView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the two registrations made in onCreateView.
        if (etWysm != null && globalLayoutListener != null) {
            etWysm.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    /**
     * Compares the field status, area text, description and signature against the originals. The
     * result is sticky: once isChange is true, it stays true even if the user reverts every edit.
     * For example, originWysm "abc" and a description of "abcd" make it return true.
     */
    @Override
    public boolean checkChange() {
        if (selectType!=null&&!originSdxz.equals(selectType.num)) {
            isChange = true;
        }
        // Compares display text: originArea holds "12.5亩", so the view text must carry the same
        // unit suffix for the two to match.
        if (tvArea.getText() != null && !StringUtil.getString(originArea, "").equals(StringUtil.getString(tvArea.getText().toString(), ""))) {
            isChange = true;
        }
        if (etWysm.getText() != null && !StringUtil.getString(etWysm.getText().toString(), "").equals(StringUtil.getString(originWysm, ""))) {
            isChange = true;
        }

        if (!StringUtil.getString(newSign, "").equals(StringUtil.getString(originSign, ""))) {
            isChange = true;
        }

        return isChange;
    }

    /**
     * Makes the same four comparisons into a local flag. Clip additions and deletions, and earlier
     * results, do not count.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        boolean isChangeWithoutAudio = false;
        if (selectType!=null&&!originSdxz.equals(selectType.num)) {
            isChangeWithoutAudio = true;
        }
        if (tvArea.getText() != null && !StringUtil.getString(originArea, "").equals(StringUtil.getString(tvArea.getText().toString(), ""))) {
            isChangeWithoutAudio = true;
        }
        if (etWysm.getText() != null && !StringUtil.getString(etWysm.getText().toString(), "").equals(StringUtil.getString(originWysm, ""))) {
            isChangeWithoutAudio = true;
        }
        if (!StringUtil.getString(newSign, "").equals(StringUtil.getString(originSign, ""))) {
            isChangeWithoutAudio = true;
        }

        return isChangeWithoutAudio;
    }

    /**
     * Writes into the record passed in, not into the field gallery, and only when that record is a
     * TaskXfjbTb. It returns true in every case.
     */
    @Override
    public boolean save(Gallery gallery) {
        if (gallery instanceof TaskXfjbTb){
            TaskXfjbTb task = (TaskXfjbTb) gallery;
            if (selectType!=null){
                // Without a choice, the record's existing judgeResultOutside stays as it is.
                task.setJudgeResultOutside(selectType.num);
            }
            // Removes every "亩" from the text, so "12.5亩" is saved as "12.5" and an empty view is
            // saved as "".
            task.setMj(tvArea.getText().toString().contains("亩")?
                    tvArea.getText().toString().replace("亩",""): tvArea.getText().toString());
            task.setJudgeDescOutside(etWysm.getText().toString());
            // Can be null when the record had no signature and none was made.
            task.setSign(newSign);
        }
        return true;
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Sets new originals from the given record and reselects its field status in the existing
     * types. Unlike initDatas, an area of "0" shows as "0亩", and isChange, originSign, the
     * description text and the clips are left as they are.
     */
    @Override
    public void setOrginGallery(Gallery gallery) {
        if (gallery instanceof TaskXfjbTb){
            TaskXfjbTb task = (TaskXfjbTb) gallery;
            originSdxz = StringUtil.getString(task.getJudgeResultOutside(), "");
            originYxpd = StringUtil.getString(task.getJudgeResultImage(), "");
            if(!TextUtils.isEmpty(gallery.getMj())) {
                tvArea.setText(StringUtil.getString(gallery.getMj(), "")+"亩");
                originArea =StringUtil.getString(gallery.getMj(), "")+"亩";
            }else{
                tvArea.setText("");
                originArea ="";
            }
            originWysm = StringUtil.getString(task.getJudgeDescOutside(), "");

            // Same matching as in initDatas. If types is still empty, the selection is left
            // unchanged.
            for (Type ctype : types) {
                if (ctype.getSonList() != null && ctype.getSonList().size() > 0) {
                    for (Type son : ctype.getSonList()) {
                        if (son.num.equals(task.getJudgeResultOutside())) {
                            tvSdxz.setText(son.name);
                            isOpen = true;
                            selectType = son;
                            break;
                        }
                    }
                }else{
                    if (ctype.num.equals(task.getJudgeResultOutside())) {
                        tvSdxz.setText(ctype.name);
                        isOpen = false;
                        selectType = ctype;
                        break;
                    }
                }
            }
        }

    }


    /**
     * One field-status entry: num is the code that save stores, name is the label shown, isSelect
     * drives the row highlight and sonList holds any children. The fields are read and written
     * directly by the adapters.
     */
    static class Type{
        String num;
        String name;
        boolean isSelect;
        List<Type> sonList;

        public Type(String num, String name, boolean isSelect) {
            this.num = num;
            this.name = name;
            this.isSelect = isSelect;
        }

        public List<Type> getSonList() {
            return sonList;
        }

        public void setSonList(List<Type> sonList) {
            this.sonList = sonList;
        }
    }

    /**
     * Hides the keyboard, then builds the popup on the first call and shows it again on later
     * calls.
     */
    private void showPopupView(View parent){
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        Activity activity=(Activity)mContext;
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        // Only this first call inflates the popup and creates tv_add, tv_view and both adapters.
        if (popupWindow == null) {
            popView = LayoutInflater.from(mContext).inflate(R.layout.layout_sdxz, null);
            popBack = popView.findViewById(R.id.title_back);
            popTitle = (TextView) popView.findViewById(R.id.title_tv);
            popTitle.setText("实地现状");
            tv_add = (TextView) popView.findViewById(R.id.tv_add);
            tv_view = (TextView) popView.findViewById(R.id.tv_view);
            popRecyclerView = (RecyclerView) popView.findViewById(R.id.type_recycler);

            popBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            // Creates a linked project. It first requires a stored phone number (otherwise it
            // opens the profile screen) and at least one shape, then builds the project and its
            // record, copies the media, saves everything and opens the new record's detail.
            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads "phone_num" from the "user" preferences, with "" as the default.
                    if (TextUtils.isEmpty((String) SharedPrefrencesUtil.getData(mContext,
                            "user", "phone_num", ""))) {
                        //跳转个人信息界面
                        Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                        intent.putExtra("extra_info", "");
                        intent.putExtra("extra_info_type", 1);
                        mContext.startActivity(intent);
                        return;
                    }
                    if (TextUtils.isEmpty(gallery.getShape())&&TextUtils.isEmpty(gallery.getShape1())){
                        ToastUtil.showMsgInCenterLong(mContext,
                                "您还未勾绘地块");
                        return;
                    }
                    popupWindow.dismiss();
                    // Closes the current detail before the new one is built and shown.
                    mUiMgr.getDailyTaskPrjTbDetailMgr().backBtnClick();

                    taskWjbsPrj = new TaskWjbsPrj();
                    taskWjbsPrj.setId(UUID.randomUUID().toString());
                    taskWjbsPrj.setBizId("2");
                    creatPrjDir(taskWjbsPrj.getId());
                    long times = System.currentTimeMillis();
                    taskWjbsPrj.setCreateTime(String.valueOf(times));
                    taskWjbsPrj.setUserid(((SurveyApp) mContext.getApplicationContext()).getUserID());
                    taskWjbsPrj.setXfjbPrjId(gallery.getPrjid());
                    taskWjbsPrj.setPrjNum(prj.getCode());
                    taskWjbsPrj.setZl(prj.getAddress());
                    taskWjbsPrj.setArea(prj.getArea());

                    // The name comes from the current project count: 0 gives "01号", 8 gives "09号",
                    // 9 gives "10号" and 99 gives "100号". A result of -1 means failure: a toast
                    // appears and the name is left unset.
                    int size = GalleryDbManager.getInstance(mContext.getApplicationContext()).getWjbsPrjSize(error);
                    if (size==-1){
                        ToastUtil.showMsgInCenterLong(mContext, "getWjbsPrjSize获取违建别墅项目数目出错：" + String.valueOf(error));
                    }else{
                        String num = "";
                        if (size < 9) {
                            num = "0" + (size+1);
                        } else {
                            num = "" + (size+1);
                        }
                        taskWjbsPrj.setPrjName(num + "号");
                    }

                    TaskWjbsTb taskGallery = new TaskWjbsTb();
                    taskGallery.setId(UUID.randomUUID().toString());
                    taskGallery.setPrjid(taskWjbsPrj.getId());
                    taskGallery.setBizid("2");
                    taskGallery.setCreatTime(String.valueOf(times));
                    taskGallery.setMyCreate(true);
                    // bslx is taken from the record's judgeResultOutside field, not from
                    // selectType.
                    taskGallery.setBslx(gallery.getJudgeResultOutside());
                    taskGallery.setMj(gallery.getMj());
                    taskGallery.setShape(gallery.getShape());
                    taskGallery.setShape1(gallery.getShape1());
                    // Task state is 1 when either shape is present and 0 otherwise.
                    if (!TextUtils.isEmpty(gallery.getShape())||
                            !TextUtils.isEmpty(gallery.getShape1())){
                        taskGallery.setTaskState(1);
                    }else{
                        taskGallery.setTaskState(0);
                    }
                    //拍照转移
                    List<Media> medias = new ArrayList<>();
                    boolean isSuceed = GalleryDbManager.getInstance(mContext.getApplicationContext())
                            .getMediaListByGalleryIdFromDb(gallery.getId(), medias, error);
                    if (isSuceed) {
                        for (Media media : medias) {
                            media.setId(UUID.randomUUID().toString());
                            media.setGalleryOrDailyTaskId(taskGallery.getId());
                            boolean isInsert = GalleryDbManager.getInstance(mContext.getApplicationContext()).saveMediaToDb(media, taskGallery, false, error);
                            if (!isInsert) {
                                ToastUtil.showMsgInCenterLong(mContext, error.toString());
                            }
                        }
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, error.toString());
                    }

                    //缓存信息到数据库
                    boolean isSuc = GalleryDbManager.getInstance(mContext).insertWjbsPrjToDb(taskWjbsPrj, error);
                    if (!isSuc) {
                        ToastUtil.showMsgInCenterLong(mContext, "基本信息保存失败：" + error.toString());
                    }
                    isSuc = GalleryDbManager.getInstance(mContext.getApplicationContext()).insertWjbsTbToDb(taskGallery, error);
                    if (!isSuc) {
                        ToastUtil.showMsgInCenterLong(mContext, "外业信息保存失败：" + error.toString());
                    }

                    if (mUiMgr.getDailyTaskListMgr().isLayoutInStack())
                        mUiMgr.getDailyTaskListMgr().refreshData();
                    ((MainActivity) mContext).showMap(false, false, false,
                            false, false, false, false, false, false, false);

                    // Hides the topmost UI manager before the new detail is shown.
                    if (mUiMgr.getUIMgrList().size()!=0){
                        List<BaseUIMgr> uiMgrs = mUiMgr.getUIMgrList();
                        uiMgrs.get(uiMgrs.size()-1).hiddenLayout();
                    }

                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(taskWjbsPrj, taskGallery,
                            true, false, false,
                            null, null, null, prj, gallery, false);

                }
            });

            // Reloads the linked project on each tap, prepares its photo folder the same way
            // creatPrjDir does, loads its record and opens the detail. With no project, it falls
            // back to the add handler, including its checks.
            tv_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    taskWjbsPrj = GalleryDbManager.getInstance(mContext.getApplicationContext())
                            .getWjbsPrjByXfjbPrjid(gallery.getPrjid(), error);
                    if (taskWjbsPrj!=null){
                        // 创建工程文件夹
                        File prjDir = new File(SurveyApp.DAILYTASK_DIR_PATH);
                        File dailyTaskDir = new File(prjDir.getAbsolutePath() + File.separator + taskWjbsPrj.getId());
                        if (!dailyTaskDir.exists()) {
                            dailyTaskDir.mkdirs();
                        }
                        // 设置照片路径
                        FileUtils.setSnap_Path(dailyTaskDir.getAbsolutePath());
                        TaskWjbsTb wjbs = new TaskWjbsTb();
                        GalleryDbManager.getInstance(mContext.getApplicationContext()).getWjbsTbsByPrjIdFromDb(taskWjbsPrj.getId(), wjbs, error);
                        mUiMgr.getDailyTaskPrjTbDetailMgr().backBtnClick();
                        ((MainActivity) mContext).showMap(false, false, false,
                                false, false, false, false, false, false, false);
                        if (mUiMgr.getUIMgrList().size()!=0){
                            List<BaseUIMgr> uiMgrs = mUiMgr.getUIMgrList();
                            uiMgrs.get(uiMgrs.size()-1).hiddenLayout();
                        }

                        mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(taskWjbsPrj, wjbs,
                                false, false, false,
                                null, null, null, prj, gallery, false);

                    }else{
                        tv_add.callOnClick();
                    }
                }
            });

            popRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            // Top-level rows. A row with sons carries a nested list whose adapter is rebuilt on
            // every bind.
            commonAdapter = new CommonAdapter<Type>(mContext, Type.class,
                    R.layout.item_snap_type_layout) {
                @Override
                protected void convert(CommonViewHolder holder, final Type item, final int position) {
                    LinearLayout itemLayout = (LinearLayout) holder.getView(R.id.item_layout);
                    TextView typeNameTv = ((TextView) holder.getView(R.id.name_tv));
                    TextView numTv = (TextView) holder.getView(R.id.num_item);
                    final RecyclerView sonRecycler = (RecyclerView) holder.getView(R.id.son_recycler);
                    itemLayout.setSelected(item.isSelect);
                    typeNameTv.setText(item.name);
                    // Numbers rows from 1.
                    numTv.setText(position + 1 + "");
                    if (item.getSonList()!=null&&item.getSonList().size()>0){
                        sonRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                        MultiTypeAdapter adapter = new CommonAdapter<Type>(mContext, Type.class,
                                R.layout.item_son_snap_type_layout) {
                            @Override
                            protected void convert(CommonViewHolder holder, final Type bean, final int position) {
                                LinearLayout itemLayout = (LinearLayout) holder.getView(R.id.son_item_layout);
                                ((TextView) holder.getView(R.id.son_name_tv)).setText(bean.name);
                                itemLayout.setSelected(bean.isSelect);

                                // A selected son refreshes the add and view buttons whenever it is
                                // bound.
                                if (bean.isSelect){
                                    initWjbsBtn();
                                }
                                itemLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Clears every flag at both levels before setting this
                                        // son, so only one entry in the tree is ever selected.
                                        // Notifying the outer adapter rebinds the nested lists
                                        // too.
                                        for (Type ctype : types) {
                                            ctype.isSelect = false;
                                            if (ctype.getSonList() != null) {
                                                for (Type son:ctype.getSonList()){
                                                    son.isSelect = false;
                                                }
                                            }
                                        }
                                        bean.isSelect = true;
                                        selectType = bean;
                                        initWjbsBtn();
                                        commonAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        };
                        adapter.setItems(item.getSonList());
                        sonRecycler.setAdapter(adapter);
                    }else{
                        sonRecycler.setVisibility(View.GONE);
                    }
                    // Expansion follows the shared isOpen flag rather than a per-row state.
                    if (isOpen&&item.getSonList()!=null&&item.getSonList().size()>0)
                        sonRecycler.setVisibility(View.VISIBLE);
                    else{
                        sonRecycler.setVisibility(View.GONE);
                    }

                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A group row only expands or collapses; it is never selected itself.
                            if (item.getSonList()!=null&&item.getSonList().size()>0){
                                if (sonRecycler.getVisibility() == View.VISIBLE) {//关闭分项
                                    sonRecycler.setVisibility(View.GONE);
                                    isOpen = false;
                                } else {//展开分项
                                    sonRecycler.setVisibility(View.VISIBLE);
                                    isOpen = true;
                                }
                            }else{
                                // Choosing a top-level leaf clears every other choice and hides
                                // both project buttons.
                                for (Type ctype : types) {
                                    ctype.isSelect = false;
                                    if (ctype.getSonList() != null) {
                                        for (Type son : ctype.getSonList()) {
                                            son.isSelect = false;
                                        }
                                    }
                                }
                                tv_add.setVisibility(View.GONE);
                                tv_view.setVisibility(View.GONE);
                                item.isSelect = true;
                                selectType = item;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            };
            popRecyclerView.setAdapter(commonAdapter);
            commonAdapter.setItems(types);

            // MATCH_PARENT, so the popup fills the window.
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // On close, the label shows the chosen name. The record changes only when save runs.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (selectType!=null){
                        tvSdxz.setText(selectType.name);
                    }
                }
            });

            // Focusable, so touches and the back key go to the popup first.
            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(parent, Gravity.START|Gravity.TOP, 0, 0);
        } else {
            // The reused popup is refreshed because initDatas and the click handlers change the
            // shared types list in place.
            popupWindow.showAtLocation(parent, Gravity.START|Gravity.TOP, 0, 0);
            if (commonAdapter != null) {
                commonAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Receives the signature result: it stores the Base64 text as newSign, copies it into the
     * record and redraws the signature image.
     */
    class SignResultReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // newSign is updated even when gallery is null.
                newSign = intent.getStringExtra("sign");
                if (gallery != null) {
                    // The record gets the new signature at once, before save runs.
                    gallery.setSign(newSign);
                    if (signImg != null){
                        signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(newSign),
                                0, Base64.decode(newSign).length));
                    }

                }
            }
        }
    }
}
