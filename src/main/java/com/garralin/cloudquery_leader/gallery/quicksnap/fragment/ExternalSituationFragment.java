/*
 * Shows and edits one gallery record's field details and its voice clips, inside a fragment built
 * from a ScrollLayout, a Gallery and an online-preview flag. onCreateView inflates the layout,
 * registers two broadcast receivers and binds the views, including the audio list. It then fills
 * the fields from the gallery and loads clips, either from the gallery's online media list or from
 * the local database. Gallery type 908 shows a set of task rows and hides the name, type and
 * description rows; other types do the reverse. Baselines recorded by initDatas, setOrginGallery
 * and saveOk are compared with the current text by checkChange and checkChangeWithoutAudio, while
 * adding or deleting a clip sets isChange directly.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.SnapTypeActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.dialog.ConfigLevelSelectPop;
import com.garralin.cloudquery_leader.dialog.ConfigTwoLevelSelectPop;
import com.garralin.cloudquery_leader.gallery.ChooseSdxzActivity;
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
import com.garralin.cloudquery_leader.view.TypeSelectDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import app.recycler.CommonAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * 快拍外业情况界面
 */

public class ExternalSituationFragment extends BaseWithAudioFragment implements View.OnClickListener {
    private View rootView;
    private LinearLayout snapNameLl;
    private EditText placeNameEdt;
    private EditText gallerynameEdt;
    private LinearLayout typeNameP;
    private View typeNameDivider;
    private View requestType;
    private TextView headerName;
    private TextView headerType;
    private TextView typeName;
    private View xzbxNameP;
    private TextView xzbxName;
    private View descP;
    private TextView headerDesc;
    private EditText descTv;
    private TextView snap2task;
    private View snapNameDiver;
    private View xzbxDivier;
    /**
     * Set through setOnKeyBoardLister and may stay null, so the global layout listener checks it
     * before reporting keyboard state.
     */
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private RecyclerView audioRecordRecycler;
    private View signP;
    private TextView signName;
    private RelativeLayout signView;
    private ImageView signImg;
    private ImageView signIcon;
    private ImageView dikuaiImg;


    /**
     * Backs audioAdapter through setItems. initDatas clears and refills it, addAudio appends and
     * the long-press handler removes, each followed only by notifyDataSetChanged.
     */
    private List<Media> audioMedias = new ArrayList<>();
    private CommonAdapter<Media> audioAdapter;
    /**
     * A sticky dirty flag. addAudio, clip deletion and checkChange set it, and only saveOk clears
     * it, so a change stays reported until the gallery is saved.
     */
    private boolean isChange;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private String originSign;
    private String orginEditName;


    /**
     * Broadcast action that SignResultReciver is registered for in registOnActivityResultReceiver.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    /**
     * When true, the text fields and pickers are disabled, long-press deletion is off, and clips
     * come from the gallery's online media list and play from their download URL. When false,
     * clips are read from the local database and play from local paths.
     */
    private boolean mIsOnlinePreview;
    /**
     * Upper bound on clip length in getAudioLenght, so any clip longer than 180 is drawn at the
     * same width as a 180 one.
     */
    public static final int MaxAudioTime = 180;
    /**
     * Playback state shared by every row. playMedia is the clip last started and isPlay tells
     * whether it is treated as playing. animationDrawable is the drawable of the row last bound
     * with a started clip, which lets a new tap stop the previous animation.
     */
    private boolean isPlay;
    private AnimationDrawable animationDrawable;
    private Media playMedia;

    private View sdxzP;
    private TextView sdxzTv;
    private View sdxzDivider;
    private View wyhcjlP;
    private EditText wyhcjlEt;
    private View wyhcjlDivider;
    private String originSdxz;
    private String originWyhcjl;
    private ActivityResultReceiver activityResultReceiver;
    private SignResultReciver signResultReciver;
    private LinearLayout tbbhExternalLl;
    private TextView tbbhTv;
    private View tbbhExternalDiver;
    private LinearLayout tasknameExternalLl;
    private TextView tasknameTv;
    private View tasknameExternalDiver;
    private LinearLayout xzqExternalLl;
    private TextView xzqTv;
    private View xzqExternalDiver;
    /**
     * Rows that are shown only for gallery type 908. initView clears and refills this list each
     * time, so creating the view again adds no duplicates.
     */
    private List<View> taskViews = new ArrayList<>();
    private LinearLayout bottomAction;
    private String orginTypeName;
    private String orginDesc;
    private String orginName;
    /**
     * Taken from xzbxName's current text in initDatas rather than from the gallery, so it holds
     * whatever the label shows at that moment.
     */
    private String orginXzbx;
    private ScrollLayout scrollLayout;
    private Gallery gallery;
    /**
     * Copied from the gallery in the data constructor. The no-argument constructor leaves it 0, so
     * initView takes the non-908 layout.
     */
    private int GALLERY_TYPE;
    /**
     * A shared buffer passed to the database, URL and download calls, which write a message into
     * it when they fail; toasts then show its text.
     */
    private StringBuffer error = new StringBuffer();

    /**
     * Reads gallery.getGalleryType() at once, so gallery must not be null. scrollLayout is only
     * stored.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ExternalSituationFragment(ScrollLayout scrollLayout, Gallery gallery, boolean mIsOnlinePreview) {
        this.scrollLayout = scrollLayout;
        this.gallery = gallery;
        this.GALLERY_TYPE = gallery.getGalleryType();
        this.mIsOnlinePreview = mIsOnlinePreview;
    }

    /**
     * Leaves gallery null and GALLERY_TYPE 0. initDatas then skips filling the fields but still
     * initialises EnumDataManager.
     */
    public ExternalSituationFragment() {

    }

    /**
     * Opens TypeSelectDialog with 6 and the current label. The chosen text goes straight into
     * typeName, and gallery's type is not changed here.
     */
    private void choseType() {
        TypeSelectDialog dialog = new TypeSelectDialog(getActivity(),
                R.style.ActionSheetDialogStyle);
        dialog.setType(6, typeName.getText().toString());
        dialog.setSelCallback(new TypeSelectDialog.ISelCallback() {
            @Override
            public void onSelCallback(int num, String type) {
                typeName.setText(type);
            }
        });
        dialog.show();
    }

    /**
     * Builds a two-level list. Every domain with f_pid -1 becomes a group, then each domain whose
     * f_pid equals a group's id becomes an item of that group, selected when its f_code equals
     * selectCode. For example, domains {id 1, pid -1} and {id 5, pid 1, code "A"} with selectCode
     * "A" give group "1" holding a selected item "5". Deeper domains, or domains whose parent is
     * not a top group, are dropped. A null or empty input returns null.
     */
    private List<SelectGroupBean> domainsToSelectGroupBeen(List<EnumDomain> enumDomains, String selectCode) {
        if (CollectionUtil.isNotEmpty(enumDomains)) {
            List<SelectGroupBean> groupBeen = new ArrayList<>();
            for (EnumDomain enumDomain : enumDomains) {
                if (enumDomain.f_pid == -1) {
                    SelectGroupBean selectGroupBean = new SelectGroupBean(String.valueOf(enumDomain.f_id), enumDomain.f_name);
                    groupBeen.add(selectGroupBean);
                }
            }
            if (CollectionUtil.isNotEmpty(groupBeen)) {
                for (SelectGroupBean groupBean : groupBeen) {
                    for (EnumDomain enumDomain : enumDomains) {
                        // Integer.valueOf on the group id cannot fail, because the group ids were
                        // built just above with String.valueOf(f_id).
                        if (enumDomain.f_pid == Integer.valueOf(groupBean.id)) {
                            List<SelectBean> selectBeen = groupBean.getSelectBeen();
                            // The item list is created on first use if the group has none yet.
                            if (selectBeen == null) {
                                selectBeen = new ArrayList<>();
                                groupBean.setSelectBeen(selectBeen);
                            }
                            selectBeen.add(new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name, !TextUtils.isEmpty(selectCode) && selectCode.equals(enumDomain.f_code)));
                        }
                    }
                }
            }
            return groupBeen;
        }
        return null;
    }

    /**
     * Depth-first search through sonSelectBeans for the bean whose id equals the domain's f_pid as
     * a string. It returns the first match or null, and domainsToSelectBeen uses the result as the
     * parent to attach the domain to. Ids must therefore be stored as String.valueOf(f_id).
     */
    private SelectBean getAddSelectBeen(List<SelectBean> selectBeens, EnumDomain enumDomain) {
        if (CollectionUtil.isNotEmpty(selectBeens)) {
            for (SelectBean selectBean : selectBeens) {
                if (String.valueOf(enumDomain.f_pid).equals(selectBean.id)) {
                    return selectBean;
                } else {
                    if (CollectionUtil.isNotEmpty(selectBean.sonSelectBeans)) {
                        SelectBean sonChosen = getAddSelectBeen(selectBean.sonSelectBeans, enumDomain);
                        if (sonChosen != null) return sonChosen;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gives the pixel width of a clip's bar. initRecycler applies it to the time_length row with a
     * fixed 35dp height. A zero length gives exactly the 50dp base width. The clamp reassigns the
     * parameter, so it only affects this call.
     */
    private int getAudioLenght(long timeLength) {
        int length = 0;
        int widthPixes = DensityUtil.getScreenWidth(getActivity());
        int dp = widthPixes - DensityUtil.dip2px(getActivity(), 150);
        // Longer clips are clamped so the bar stops growing at the 180 cap, for example 2.5*180 +
        // 150 = 600px at density 3.
        if (timeLength > MaxAudioTime) {
            timeLength = MaxAudioTime;
        }
        // Bar width grows linearly from a 50dp base. (widthPixes - dp) is always 150dp in pixels,
        // split into 180 steps. At density 3 that is 450px / 180 = 2.5px per unit, so a
        // 60-unit clip gives 2.5*60 + 150 = 300px; only the product is cut to whole pixels.
        length = (int) ((widthPixes - dp) / (float) MaxAudioTime * timeLength) + DensityUtil.dip2px(getActivity(), 50);

        return length;
    }


    /**
     * Request code for SnapTypeActivity. onClick also puts it in the "request_code" extra, so a
     * result can arrive either through onActivityResult directly or through the broadcast that
     * ActivityResultReceiver forwards.
     */
    private static final int TYPE_SELECT = 1009;

    /**
     * Loads the domains for dictionary 100028 and groups them with the gallery's current type
     * preselected, then shows a two-level popup at the bottom. On selection, the gallery stores
     * the domain's f_code while typeName shows the display name. An empty dictionary only shows a
     * toast.
     */
    private void hntzzChoseType() {
        List<EnumDomain> enums = EnumDataManager.getInstance().getEnumDomains(100028);
        if (CollectionUtil.isNotEmpty(enums)) {
            List<SelectGroupBean> groupBeans = domainsToSelectGroupBeen(enums, gallery.getType());
            ConfigTwoLevelSelectPop pop = new ConfigTwoLevelSelectPop(getActivity(), 0, groupBeans);
            pop.setOnSelectListener(new ConfigTwoLevelSelectPop.OnSelectListener() {
                @Override
                public void onSelect(TaskField taskField, SelectBean selectBean) {
                    // The SelectBean carries only an id and a name, so the domain is fetched again
                    // by f_id to get its code. parseInt works because the ids were built with
                    // String.valueOf.
                    EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.parseInt(selectBean.id));
                    gallery.setType(enumDomain.f_code);
                    typeName.setText(selectBean.name);

                }
            });
            pop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        } else {
            ToastUtil.showMsgInCenterLong(getActivity(), "没有找到类型字典");
        }

    }


    /**
     * Resets the baselines used by the change checks from the given gallery. A null or empty name
     * leaves orginName as it was, matching checkChange, which ignores an empty place name.
     * orginXzbx is not touched here.
     */
    @Override
    public void setOrginGallery(Gallery mGallery) {
        if (mGallery.getName() != null && !mGallery.getName().toString().equals("")) {
            orginName = mGallery.getName();
        }
        orginDesc = mGallery.getDesc();
        orginTypeName = mGallery.getType();
        orginEditName = mGallery.getGalleryName();
    }


    /**
     * Runs from onCreateView after initView, so the views and audioAdapter already exist. It sets
     * editability from mIsOnlinePreview, copies the gallery fields into the views, records each as
     * a baseline, fills the 908-only rows and loads the clips. EnumDataManager is initialised with
     * the database under PubDef.APP_PATH even when gallery is null, before any picker can call
     * getInstance.
     */
    private void initDatas() {
        if (gallery != null) {
            if (mIsOnlinePreview) {
                placeNameEdt.setEnabled(false);
                gallerynameEdt.setEnabled(false);
                typeName.setEnabled(false);
                descTv.setEnabled(false);
                typeNameP.setEnabled(false);
                xzbxNameP.setEnabled(false);
            } else {
                placeNameEdt.setEnabled(true);
                gallerynameEdt.setEnabled(true);
                typeName.setEnabled(true);
                descTv.setEnabled(true);
                typeNameP.setEnabled(true);
                xzbxNameP.setEnabled(true);
            }
            // An empty name leaves placeNameEdt and orginName unchanged, which is consistent with
            // checkChange skipping an empty place name.
            if (gallery.getName() != null && !gallery.getName().toString().equals("")) {
                placeNameEdt.setText(gallery.getName());
                orginName = gallery.getName();
            }
            descTv.setText(gallery.getDesc());
            orginDesc = gallery.getDesc();
            typeName.setText(gallery.getType());
            orginTypeName = gallery.getType();
            orginXzbx = xzbxName.getText().toString();
            gallerynameEdt.setText(gallery.getGalleryName());
            orginEditName = gallery.getGalleryName();
            // These rows are visible only for type 908 (see initView), so they are filled only
            // then.
            if (GALLERY_TYPE == 908) {
                tbbhTv.setText(gallery.getTbbh());
                xzqTv.setText(gallery.getXzqmc());
                tasknameTv.setText(gallery.getTaskType());
            }


            //加载快拍语音
            audioMedias.clear();
            if (mIsOnlinePreview) {
                if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                    for (Media media : gallery.getOnlineMediaList()) {
                        if (media.getType() == Media.TYPE_AUDIO) {
                            audioMedias.add(media);
                        }
                    }
                    // Online clips are ordered by comparing the strings that StringUtil.getString
                    // returns for their times. The order is therefore lexical, not numeric.
                    Collections.sort(audioMedias, new Comparator<Media>() {
                        @Override
                        public int compare(Media o1, Media o2) {
                            return StringUtil.getString(o1.getTime(), "null", "").compareTo(StringUtil.getString(o2.getTime(), "null", ""));
                        }
                    });
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Local clips are appended to audioMedias by the database manager, with 3 as the
                // argument and ascending sort. A false result means failure, and error then holds
                // the message for the toast.
                if (!GalleryDbManager.getInstance(getActivity()).getMediaListByGalleryIdFromDb(gallery.getId(), 3, SortType.Asc, audioMedias, error)) {
                    Toast.makeText(getActivity(), "获取语音失败：" + error, Toast.LENGTH_SHORT).show();
                } else {
                    if (audioAdapter != null) {
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        EnumDataManager.init(getActivity(), PubDef.APP_PATH + File.separator + "EUMN.DB");
    }

    /**
     * Creates audioAdapter over audioMedias. Each bound row sizes its bar from the clip length and
     * restarts the frame animation of a clip flagged as started. A tap toggles playback and a long
     * press asks to delete. setItemViewCacheSize(50) keeps up to 50 off-screen rows before they
     * are recycled.
     */
    private void initRecycler() {
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            @Override
            protected void convert(CommonViewHolder holder, final Media media, int position) {
                LinearLayout timeLengthLl = (LinearLayout) holder.getView(R.id.time_length);
                if (mIsOnlinePreview) {
                    timeLengthLl.setLongClickable(false);
                } else {
                    timeLengthLl.setLongClickable(true);
                }
                ImageView audioImg = (ImageView) holder.getView(R.id.audio_img);
                TextView timeTv = (TextView) holder.getView(R.id.time_tv);
                if (media != null) {
                    // Width from getAudioLenght, a 35dp height and a 10dp left margin. These are
                    // set on every bind because a recycled row keeps the size of its previous
                    // clip.
                    ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(getAudioLenght(media.getTimeLength()), DensityUtil.dip2px(getActivity(), 35));
                    params.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    timeLengthLl.setLayoutParams(params);
                    timeTv.setText(media.getTimeLength() + "″");
                }

                // The started flag lives on the Media. After notifyDataSetChanged, the row bound
                // to the playing clip picks up its drawable here, restarts the animation, and
                // animationDrawable then points at that row's drawable.
                if (media.isStart()) {
                    animationDrawable = (AnimationDrawable) audioImg.getDrawable();
                    animationDrawable.start();
                }
                timeLengthLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the clip that is playing stops it. Its flag is cleared, the
                        // animation goes back to its first frame, MediaManager is released and
                        // rows are rebound.
                        if (isPlay && playMedia != null && playMedia == media) {
                            //停止播放
                            media.setStart(false);
                            if (animationDrawable != null) {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            MediaManager.release();
                            notifyDataSetChanged();
                            isPlay = false;
                            return;
                        }
                        //播放声音
                        if (animationDrawable != null) {
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                        }
                        for (Media media0 : audioMedias) {
                            if (media0 == media) {
                                media0.setStart(true);
                            } else {
                                media0.setStart(false);
                            }
                        }
                        MediaManager.release();
                        notifyDataSetChanged();
                        isPlay = true;
                        playMedia = media;

                        // Online preview plays from the download URL; local mode plays from the
                        // local path.
                        String audioPath = "";
                        if (mIsOnlinePreview) {
                            audioPath = media.getDownloadUrl();
                        } else {
                            audioPath = media.getLocalPath();
                        }
                        // In local mode, a clip with no local path is downloaded first into
                        // GALLERY_DIR_PATH/<gallery id>/<media id>.mp3. The source is the server
                        // path if it is set, else the download URL, and the address from getObsUrl
                        // is used instead when it is not empty. A failed download throws with
                        // error's text, which reaches the error consumer. The subscription is
                        // added to downloadDisposables.
                        if (!mIsOnlinePreview && (media.getLocalPath() == null || media.getLocalPath().equals(""))) {//未下载下来
                            downloadDisposables.add(Observable.just(1).map(new Function<Integer, File>() {
                                @Override
                                public File apply(Integer integer) throws Exception {
                                    File dir = new File(SurveyApp.GALLERY_DIR_PATH + File.separator + gallery.getId());
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }
                                    File audioLocal = new File(dir.getAbsolutePath(), media.getId() + ".mp3");
                                    audioLocal.createNewFile();
                                    String downloadUrl = TextUtils.isEmpty(media.getServerpath()) ? media.getDownloadUrl() : media.getServerpath();
                                    String obsUrl = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl(downloadUrl, error);
                                    if (((SurveyApp) getActivity().getApplication()).getSurveyLogic().downloadSamllFile(audioLocal, error, !TextUtils.isEmpty(obsUrl) ? obsUrl : downloadUrl)) {
                                        return audioLocal;
                                    }
                                    throw new Exception(error.toString());
                                }
                            }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
                                @Override
                                public void accept(File file) throws Exception {
                                    //更新本地路径
                                    media.setLocalPath(file.getAbsolutePath());
                                    if (!GalleryDbManager.getInstance(getActivity()).updateMediaLocaPathByID(media.getId(), file.getAbsolutePath(), error)) {
                                        Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                    }

                                    // When the sound ends, the clip's flag is cleared without a
                                    // rebind, so the row's animation is stopped through
                                    // animationDrawable directly.
                                    MediaManager.playSound(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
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
                            }, new Consumer<Throwable>() {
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

                            // In online preview, audioPath is the download URL and is passed to
                            // MediaManager.playSound as it is.
                            MediaManager.playSound(audioPath, new MediaPlayer.OnCompletionListener() {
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
                });

                /**
                 * 长按可以删除
                 */
                timeLengthLl.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // After confirmation, the clip is deleted through GalleryDbManager with
                        // the gallery, its id, true, and a flag that is false only for type 908.
                        // Only on success is it removed from the list and isChange set; otherwise
                        // error's text is shown. Returning true consumes the long press, so no tap
                        // follows it.
                        showComfrimDlg("是否删除该语音？", new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setConfirm(LogoffDialog dialog) {
                                dialog.dismiss();
                                if (GalleryDbManager.getInstance(getActivity()).deleteMediaByID(media.getId(), gallery, gallery.getId(), true, gallery.getGalleryType() != 908, error)) {
                                    audioMedias.remove(media);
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
                        return true;
                    }
                });
                timeLengthLl.setLongClickable(!mIsOnlinePreview);
            }
        };
        // audioMedias is handed over once here; later changes to it are followed only by
        // notifyDataSetChanged.
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);
    }


    /**
     * Binds the views from rootView, sets fixed header and hint texts, builds the audio list and
     * wires the clicks. initRecycler must come after audioRecordRecycler is found. A global layout
     * listener then reports keyboard state, and rows are shown or hidden by GALLERY_TYPE.
     */
    private void initView() {
        snapNameLl = (LinearLayout) rootView.findViewById(R.id.snap_name_ll);
        snapNameDiver = rootView.findViewById(R.id.snap_name_diver);
        headerName = (TextView) rootView.findViewById(R.id.header_name);
        gallerynameEdt = (EditText) rootView.findViewById(R.id.gallery_name_edt);
        placeNameEdt = (EditText) rootView.findViewById(R.id.place_name_tv);
        typeNameP = (LinearLayout) rootView.findViewById(R.id.type_name_p);
        typeNameDivider = rootView.findViewById(R.id.type_name_divier);
        requestType = rootView.findViewById(R.id.request_type);
        headerType = (TextView) rootView.findViewById(R.id.header_type);
        typeName = (TextView) rootView.findViewById(R.id.type_name);
        xzbxNameP = rootView.findViewById(R.id.xzbx_name_p);
        xzbxName = (TextView) rootView.findViewById(R.id.xzbx_name);
        xzbxDivier = rootView.findViewById(R.id.xzbx_divier);
        descP = rootView.findViewById(R.id.descP);
        headerDesc = (TextView) rootView.findViewById(R.id.tv_desc);
        descTv = (EditText) rootView.findViewById(R.id.desc_tv);
        snap2task = (TextView) rootView.findViewById(R.id.snap_2_task);
        sdxzP = rootView.findViewById(R.id.sdxz_p);
        sdxzDivider = rootView.findViewById(R.id.sdxz_divider);
        sdxzTv = (TextView) rootView.findViewById(R.id.sdxz_tv);
        wyhcjlP = rootView.findViewById(R.id.wyhcjl_p);
        wyhcjlEt = (EditText) rootView.findViewById(R.id.wyhcjl_et);
        wyhcjlDivider = rootView.findViewById(R.id.wyhcjl_divider);

        requestType.setVisibility(View.GONE);
        headerName.setText(R.string.kpmc);
        headerType.setText("快拍类型：");
        typeName.setHint("请选择快拍类型");

        headerDesc.setText("外业描述：");


        snap2task.setVisibility(View.GONE);
        signP = rootView.findViewById(R.id.sign_p);
        signName = (TextView) rootView.findViewById(R.id.sign_name);
        signView = (RelativeLayout) rootView.findViewById(R.id.sign_view);
        signImg = (ImageView) rootView.findViewById(R.id.sign_img);
        signIcon = (ImageView) rootView.findViewById(R.id.sign_icon);

        signView.setOnClickListener(this);

        audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);
        initRecycler();


        typeNameP.setOnClickListener(this);
        xzbxNameP.setOnClickListener(this);
        sdxzP.setOnClickListener(this);
        snap2task.setOnClickListener(this);


        // The keyboard counts as showing when the part of the root below the visible frame is more
        // than a third of the root height. With a 2400px root and a visible bottom of 1400, 1000 >
        // 800 gives true; a bottom of 2300 gives 100 and false. This runs on every layout pass.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // r will be populated with the coordinates of your view that area still visible.
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                int hight = getActivity().getWindow().getDecorView().getRootView().getHeight();

                final boolean isKeyboardShowing = hight - r.bottom > hight / 3;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(isKeyboardShowing);
                }
            }
        };
        // Registered on gallerynameEdt's tree and removed with the same instance in onDestroyView.
        gallerynameEdt.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        xzqExternalLl = (LinearLayout) rootView.findViewById(R.id.xzq_external_ll);
        xzqTv = (TextView) rootView.findViewById(R.id.xzq_tv);
        xzqExternalDiver = rootView.findViewById(R.id.xzq_external_diver);
        tasknameExternalLl = (LinearLayout) rootView.findViewById(R.id.taskname_external_ll);
        tasknameTv = (TextView) rootView.findViewById(R.id.taskname_tv);
        tasknameExternalDiver = rootView.findViewById(R.id.taskname_external_diver);
        taskViews.clear();
        // Each assignment inside add both stores the field and lists the view, so the tbbh views
        // are looked up only here.
        taskViews.add(tbbhExternalLl = (LinearLayout) rootView.findViewById(R.id.tbbh_external_ll));
        taskViews.add(tbbhTv = (TextView) rootView.findViewById(R.id.tbbh_tv));
        taskViews.add(tbbhExternalDiver = rootView.findViewById(R.id.tbbh_external_diver));
        taskViews.add(sdxzP);
        taskViews.add(sdxzDivider);
        taskViews.add(wyhcjlP);
        taskViews.add(wyhcjlDivider);
        taskViews.add(signP);
        // Type 908 shows every task row and hides the name, type and description rows. Any other
        // type shows those rows and hides the task rows.
        if (GALLERY_TYPE == 908) {
            for (View view : taskViews) {
                view.setVisibility(View.VISIBLE);
            }
            snapNameLl.setVisibility(View.GONE);
            snapNameDiver.setVisibility(View.GONE);
            typeNameP.setVisibility(View.GONE);
            typeNameDivider.setVisibility(View.GONE);
            descP.setVisibility(View.GONE);

        } else {
            for (View view : taskViews) {
                view.setVisibility(View.GONE);
            }
            snapNameLl.setVisibility(View.VISIBLE);
            snapNameDiver.setVisibility(View.VISIBLE);
            typeNameP.setVisibility(View.VISIBLE);
            typeNameDivider.setVisibility(View.VISIBLE);
            descP.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Request code for ChooseSdxzActivity. onActivityResult writes the returned "sdxz" extra into
     * sdxzTv.
     */
    private static final int TYPE_SDXZ = 1010;

    /**
     * Registers both receivers on the host activity. onCreateView calls this each time the view is
     * created and onDestroyView unregisters both, so each registration pairs with one
     * unregistration. A "com.leader.activity_for_result" broadcast carrying request_code and
     * result_code is routed into onActivityResult.
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        getActivity().registerReceiver(activityResultReceiver, new IntentFilter(
                "com.leader.activity_for_result"));
        signResultReciver = new SignResultReciver();
        getActivity().registerReceiver(signResultReciver, new IntentFilter(
                ACTIVITY_SIGN_ACTIION));
    }


    /**
     * The type and sdxz pickers share a tail that adds the request code as an extra and starts the
     * activity for result. Sign, snap-to-task and the xzbx picker return early, and any other view
     * id does nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        int requestCode;
        switch (v.getId()) {
            case R.id.sdxz_p:
                intent = new Intent(getActivity(), ChooseSdxzActivity.class);
                intent.putExtra("sdxz", sdxzTv.getText().toString());
                requestCode = TYPE_SDXZ;
                break;
            case R.id.sign_view:
                startActivity(new Intent(getActivity(), SignActivity.class));
                return;
            case R.id.snap_2_task:
                ((MainActivity) getActivity()).uiMgr.getSnapDetailMgr().beforeSnapToTaskSave();
                ((MainActivity) getActivity()).uiMgr.getSnapToTaskMgr().showLayout(gallery);
                return;
            case R.id.type_name_p:
                intent = new Intent(getActivity(), SnapTypeActivity.class);
                intent.putExtra("type", typeName.getText().toString());
                requestCode = TYPE_SELECT;
                break;
            case R.id.xzbx_name_p:
                tfdcyXzbxChose();
                return;
            default:
                return;
        }
        intent.putExtra("request_code", requestCode);
        startActivityForResult(intent, requestCode);
    }


    /**
     * Works like tfdcyXzbxChose but uses dictionary 10089, preselecting the gallery's type and
     * updating the gallery's type and typeName.
     */
    private void tfdcyTypeChose() {
        List<EnumDomain> enums = EnumDataManager.getInstance().getEnumDomains(10089);
        if (CollectionUtil.isNotEmpty(enums)) {
            TaskField taskField = new TaskField();
            List<SelectBean> selectBeanList = domainsToSelectBeen(enums, gallery.getType());
            // domainsToSelectBeen has just sorted this same list by f_level in place, so the last
            // domain carries the deepest level, which becomes f_diclevel.
            taskField.f_diclevel = enums.get(enums.size() - 1).f_level;
            ConfigLevelSelectPop pop = new ConfigLevelSelectPop(getActivity(), taskField, 0, selectBeanList);
            pop.setOnSelectListener(new ConfigLevelSelectPop.OnSelectListener() {
                @Override
                public void OnSelect(TaskField taskField, SelectBean selectBean) {
                    EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.parseInt(selectBean.id));
                    gallery.setType(enumDomain.f_code);
                    typeName.setText(selectBean.name);

                }
            });
            pop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        } else {
            ToastUtil.showMsgInCenterLong(getActivity(), "没有找到类型字典");
        }
    }

    /**
     * Shows a multi-level popup for dictionary 10090 with the gallery's tblx preselected. The
     * chosen domain's f_code is stored with setTblx and its name shown in xzbxName. An empty
     * dictionary shows a toast. It is reached from the xzbx row click.
     */
    private void tfdcyXzbxChose() {
        List<EnumDomain> enums = EnumDataManager.getInstance().getEnumDomains(10090);
        if (CollectionUtil.isNotEmpty(enums)) {
            TaskField taskField = new TaskField();
            List<SelectBean> selectBeanList = domainsToSelectBeen(enums, gallery.getTblx());
            taskField.f_diclevel = enums.get(enums.size() - 1).f_level;
            ConfigLevelSelectPop pop = new ConfigLevelSelectPop(getActivity(), taskField, 0, selectBeanList);
            pop.setOnSelectListener(new ConfigLevelSelectPop.OnSelectListener() {
                @Override
                public void OnSelect(TaskField taskField, SelectBean selectBean) {
                    EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.parseInt(selectBean.id));
                    gallery.setTblx(enumDomain.f_code);
                    xzbxName.setText(selectBean.name);

                }
            });
            pop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        } else {
            ToastUtil.showMsgInCenterLong(getActivity(), "没有找到类型字典");
        }
    }

    /**
     * Sorts the given list by f_level in place, so parents come before children, then builds a
     * tree. Level-1 domains go to the top list; the others go into the sonSelectBeans of the bean
     * found by getAddSelectBeen, when that bean and its list exist, and are dropped otherwise. For
     * example, {id 2, level 1} and {id 7, level 2, pid 2} give one top bean "2" with child "7". A
     * null or empty input returns null.
     */
    public List<SelectBean> domainsToSelectBeen(List<EnumDomain> enumDomains, String selectCode) {
        if (CollectionUtil.isNotEmpty(enumDomains)) {
            Collections.sort(enumDomains, new Comparator<EnumDomain>() {
                @Override
                public int compare(EnumDomain o1, EnumDomain o2) {
                    return o1.f_level - o2.f_level;
                }
            });
            List<SelectBean> selectBeens = new ArrayList<>();
            // several selected codes are joined with "&"
            String[] selectCodes = null;
            // Without "&", selectCodes stays null and the single code is compared whole. For
            // example, "A&B" selects both A and B, while "A" selects only A.
            if (selectCode != null && selectCode.contains("&")) {
                selectCodes = selectCode.split("&");
            }
            for (EnumDomain enumDomain : enumDomains) {
                List<SelectBean> targetList;
                if (enumDomain.f_level == 1) {
                    targetList = selectBeens;
                } else {
                    SelectBean parentBean = getAddSelectBeen(selectBeens, enumDomain);
                    targetList = parentBean != null ? parentBean.sonSelectBeans : null;
                }
                if (selectCodes != null) {
                    boolean selected = false;
                    for (String code : selectCodes) {
                        if (code.equals(enumDomain.f_code)) {
                            selected = true;
                            break;
                        }
                    }
                    if (targetList != null) {
                        targetList.add(new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name, selected, enumDomain.f_level));
                    }
                } else if (targetList != null) {
                    // Compared as f_code.equals(selectCode), so a null selectCode selects nothing.
                    targetList.add(new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name, enumDomain.f_code.equals(selectCode), enumDomain.f_level));
                }
            }
            return selectBeens;
        }
        return null;
    }

    /**
     * Receivers are registered before the views exist. initView runs before initDatas so that the
     * data can be written into bound views and the adapter notified.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_external_situation, container, false);
        registOnActivityResultReceiver();
        initView();
        initDatas();
        return rootView;
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }


    /**
     * Appends a new clip, marks a change, and clears every clip's started flag so that after the
     * rebind no row shows as playing. The flags are reset only when the adapter exists.
     */
    @Override
    public void addAudio(Media audioMedia) {
        audioMedias.add(audioMedia);
        isChange = true;
        if (audioAdapter != null) {
            for (Media media : audioMedias) {
                media.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Makes the same comparisons as checkChange but returns at the first difference and leaves
     * isChange alone, so clip changes do not count. The names count only when they are non-empty
     * and differ from their baseline. The description and type are compared even when empty. The
     * xzbx label counts only when both it and its row are visible.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        //校验gallery
        if ((gallerynameEdt.getText() != null && !gallerynameEdt.getText().toString().equals("") && !gallerynameEdt.getText().toString().equals(orginEditName))) {
            return true;
        }
        if ((placeNameEdt.getText() != null && !placeNameEdt.getText().toString().equals("") && !placeNameEdt.getText().toString().equals(orginName))) {
            return true;
        }
        if ((!descTv.getText().toString().equals(orginDesc))) {
            return true;
        }
        if ((!typeName.getText().toString().equals(orginTypeName))) {
            return true;
        }
        if (xzbxName.getVisibility() == View.VISIBLE && xzbxNameP.getVisibility() == View.VISIBLE) {
            if (!xzbxName.getText().toString().equals(orginXzbx)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each difference sets the sticky isChange, which is then returned. A clip added or deleted
     * earlier therefore also counts, and once true the result stays true until saveOk.
     */
    @Override
    public boolean checkChange() {
        //校验gallery
        if ((gallerynameEdt.getText() != null && !gallerynameEdt.getText().toString().equals("") && !gallerynameEdt.getText().toString().equals(orginEditName))) {
            isChange = true;
        }
        if ((placeNameEdt.getText() != null && !placeNameEdt.getText().toString().equals("") && !placeNameEdt.getText().toString().equals(orginName))) {
            isChange = true;
        }
        if ((!descTv.getText().toString().equals(orginDesc))) {
            isChange = true;
        }
        if ((!typeName.getText().toString().equals(orginTypeName))) {
            isChange = true;
        }
        if (xzbxName.getVisibility() == View.VISIBLE && xzbxNameP.getVisibility() == View.VISIBLE) {
            if (!xzbxName.getText().toString().equals(orginXzbx)) {
                isChange = true;
            }
        }
        return isChange;
    }

    /**
     * Copies the view values into the given gallery. The names are copied only when non-empty, so
     * a cleared field keeps the old name. The description and the typeName label are always
     * copied. It always returns true.
     */
    @Override
    public boolean save(Gallery gallery) {
        if (gallerynameEdt.getText() != null && !gallerynameEdt.getText().toString().equals("")) {
            gallery.setGalleryName(gallerynameEdt.getText().toString());
        }
        if (placeNameEdt.getText() != null && !placeNameEdt.getText().toString().equals("")) {
            gallery.setName(placeNameEdt.getText().toString());
        }
        gallery.setDesc(descTv.getText().toString());
        gallery.setType(typeName.getText().toString());
        return true;
    }

    /**
     * Does nothing until onCreateView has bound placeNameEdt.
     */
    public void setPlaceName(String title) {
        if (placeNameEdt != null) {
            placeNameEdt.setText(title);
        }
    }


    /**
     * Forwards a broadcast to onActivityResult only when both extras are present; -9876 marks a
     * missing one.
     */
    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876) {
                onActivityResult(requestCode, resultCode, intent);
            }
        }

    }

    /**
     * For TYPE_SELECT with RESULT_OK, a non-null "typeName" extra replaces the typeName label. For
     * TYPE_SDXZ with RESULT_OK, the "sdxz" extra goes through StringUtil.getString with "" as its
     * fallback into sdxzTv. Other codes only reach the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String type = "";
        if (requestCode == TYPE_SELECT) {
            if (resultCode == Activity.RESULT_OK) {
                type = data.getStringExtra("typeName");
                if (type != null) {
                    typeName.setText(type);
                } else {
                    return;
                }
            } else {
                return;
            }
        } else if (requestCode == TYPE_SDXZ) {
            if (resultCode == Activity.RESULT_OK) {
                sdxzTv.setText(StringUtil.getString(data.getStringExtra("sdxz"), ""));
            }
        }
    }

    class SignResultReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }


    /**
     * Shows a LogoffDialog with the message and buttons labelled no and yes, sized by setWH after
     * show. The listener gets both confirm and cancel, and each handler must dismiss the dialog
     * itself, as the deletion handler does.
     */
    private void showComfrimDlg(String message, LogoffDialog.OnDialogListener onDialogListener) {
        LogoffDialog builder = new LogoffDialog(getActivity(), null, message, 2);
        builder.setOnDialogListener(onDialogListener);
        builder.setOperateStr("否", "是");
        builder.show();
        builder.setWH(0.85,0.22);
    }

    /**
     * Undoes the listener added in initView and both receivers from
     * registOnActivityResultReceiver. getActivity must still return the host here for the
     * unregister calls.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (gallerynameEdt != null && globalLayoutListener != null) {
            gallerynameEdt.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    /**
     * descTv must already be bound, so call this only after onCreateView.
     */
    public void setDesc(String desc) {
        descTv.setText(desc);
    }

    public EditText getPlaceNameEdt() {
        return placeNameEdt;
    }

    /**
     * After a save, makes the gallery's current values the new baselines and clears isChange, so
     * checkChange returns false until something differs again. It does nothing when gallery is
     * null, and orginXzbx is not refreshed.
     */
    public void saveOk() {
        if (gallery != null) {
            setOrginGallery(gallery);
            isChange = false;
        }
    }


}
