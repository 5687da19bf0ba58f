/*
 * Shows and edits one gallery record's type name, description and voice clips, plus read-only task
 * name, tbbh and xzq rows that appear only when the gallery type is 908. onCreateView registers
 * two broadcast receivers, then initView finds the views and builds the clip list adapter, then
 * initDatas fills them from the gallery. Clips come from the local database, or from the gallery's
 * online media list in online preview mode. Tapping a clip plays it, downloading it first when no
 * local file exists, and a long press deletes it. checkChange and save compare the edits with a
 * stored baseline and write them back, and saveOk resets that baseline.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.SnapTypeActivity;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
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
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.TypeSelectDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.wyjz.util.Base64;
import app.recycler.CommonAdapter;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class YBYWWyxxFragment extends BaseWithAudioFragment implements View.OnClickListener
{
    /**
     * Request code used both for startActivityForResult and as the "request_code" extra, so a
     * result delivered either directly or by broadcast reaches the same case in onActivityResult.
     */
    private static final int TYPE_SELECT = 1009;
    /**
     * Clips longer than this many seconds are drawn at the same width as a clip of exactly this
     * length.
     */
    public static final int MaxAudioTime = 180;//最长语音时间
    /**
     * Baseline description used by checkChange; a null value is compared as an empty string.
     */
    private String orginDesc;
    /**
     * Baseline type name used by checkChange; set from the gallery in initDatas and
     * setOrginGallery.
     */
    private String orginTypeName;

    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    /**
     * Copied from the gallery in the constructor and compared with 908 to decide which rows show
     * and which delete flag is used; stays 0 when the no-argument constructor is used.
     */
    private int GALLERY_TYPE;

    private TextView tasknameTv;
    private LinearLayout tasknameExternalLl;
    private View tasknameExternalDiver;

    private TextView tbbhTv;
    private LinearLayout tbbhExternalLl;
    private View tbbhExternalDiver;

    private TextView xzqTv;
    private LinearLayout xzqExternalLl;
    private View xzqExternalDiver;

    private LinearLayout typeNameP;
    private TextView typeName;
    private View typeNameDivider;
    private View descP;
    private EditText descTv;
    private View signP;
    private TextView signName;
    private RelativeLayout signView;
    private ImageView signImg;
    private ImageView signIcon;
    private RecyclerView audioRecordRecycler;
    /**
     * Change flag that sticks: addAudio, clip deletion and checkChange set it, and only saveOk
     * clears it.
     */
    private boolean isChange;
    /**
     * Record being shown; the sign receiver writes into it, and saveOk reads its desc and type as
     * the new baseline.
     */
    private Gallery gallery;
    private View rootView;
    /**
     * Clip list cleared and refilled in place, never reassigned, so the list object passed to
     * audioAdapter.setItems stays the same one.
     */
    private List<Media> audioMedias = new ArrayList<>();
    private CommonAdapter<Media> audioAdapter;
    private SignResultReciver signResultReciver;
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    private ActivityResultReceiver activityResultReceiver;
    /**
     * Shared out-parameter that database and download calls write messages into; its text is shown
     * in toasts or thrown as an exception message.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * With isPlay, marks the clip that is playing now, so a second tap on the same instance stops
     * it instead of starting it again.
     */
    private Media playMedia;
    private boolean isPlay;
    /**
     * Animation of the last bound row whose media was flagged as started; every row's handlers
     * stop this one shared drawable.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Read-only mode: editing is disabled, clips come from the online list and play from their
     * download URL, and long-press delete is off.
     */
    private boolean mIsOnlinePreview;

    /**
     * Rows that are visible only when GALLERY_TYPE is 908; filled by initView.
     */
    private List<View> taskViews = new ArrayList<>();//任务相关的view

    private String originSign;
    private TaskPrj taskPrj;

    private TextView task2Task;//跳转到任务

    private ScrollLayout scrollLayout;

    public YBYWWyxxFragment()
    {
    }

    /**
     * gallery must be non-null here because its type is read at once; the no-argument constructor
     * leaves gallery null, so initDatas then does nothing.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public YBYWWyxxFragment(ScrollLayout scrollLayout, TaskPrj taskPrj, Gallery gallery, boolean isOnlinePreview)
    {
        this.taskPrj = taskPrj;
        this.scrollLayout = scrollLayout;
        this.gallery = gallery;

        this.GALLERY_TYPE = gallery.getGalleryType();
        this.mIsOnlinePreview = isOnlinePreview;
    }

    //选择调查类型
    private void choseType()
    {
        // Opens the type picker with the current text preselected; the picked name is written
        // straight into typeName, which checkChange later compares with orginTypeName.
        TypeSelectDialog typeSelectDialog = new TypeSelectDialog(getActivity(), R.style.ActionSheetDialogStyle);
        typeSelectDialog.setType(6, typeName.getText().toString());
        typeSelectDialog.setSelCallback(new TypeSelectDialog.ISelCallback()
        {
            @Override
            public void onSelCallback(int index, String name)
            {
                typeName.setText(name);
            }
        });
        typeSelectDialog.show();
    }

    /**
     * Converts a clip length in seconds into a bar width in pixels: 50 dp, plus a per-second width
     * of 150 dp divided by MaxAudioTime. Lengths above MaxAudioTime are clamped. At density 3,
     * 150 dp is 450 px, so each second adds 450 / 180 = 2.5 px, and a 180 s clip gets 150 + 450 =
     * 600 px.
     */
    private int getAudioLenght(long timeLength)
    {

        int screenWidth = DensityUtil.getScreenWidth(getActivity());
        int screenMaxAudioWidth = screenWidth - DensityUtil.dip2px(getActivity(), 150);
        //每秒的宽度
        float perSecondWidth = (screenWidth - screenMaxAudioWidth) / (float) MaxAudioTime;
        // Clamping keeps the width from running past the 150 dp range set for MaxAudioTime.
        timeLength = timeLength > MaxAudioTime ? MaxAudioTime : timeLength;
        int startWidth2 = DensityUtil.dip2px(getActivity(), 50);
        //起始宽度 + 时长*每秒的宽度
        return startWidth2 + (int) (perSecondWidth * timeLength);
    }

    private void initDatas()
    {
        // A null gallery leaves every view as inflated and the clip list empty.
        if (gallery != null)
        {
            // In preview mode the type row and the description field are disabled, so no edits can
            // be made there.
            if (mIsOnlinePreview)
            {
                typeName.setEnabled(false);
                descTv.setEnabled(false);
                typeNameP.setEnabled(false);
            } else
            {
                typeName.setEnabled(true);
                descTv.setEnabled(true);
                typeNameP.setEnabled(true);
            }
            if (gallery.getName() != null && !gallery.getName().toString().equals(""))
            {
            }
            descTv.setText(gallery.getDesc());
            orginDesc = gallery.getDesc();
            typeName.setText(gallery.getType());
            orginTypeName = gallery.getType();
            // Only galleries of type 908 fill the extra rows; the task name is looked up in the
            // database by the gallery's prjid.
            if(GALLERY_TYPE == 908){
                tbbhTv.setText(gallery.getTbbh());
                xzqTv.setText(gallery.getXzqmc());
                String ybywTaskName = GalleryDbManager.getInstance(getContext())
                        .getYbrwPrjNameByIdFromDb(gallery.getPrjid(), error);
                tasknameTv.setText(StringUtil.getString(ybywTaskName,""));
            }
            // Clearing first keeps a repeated call from adding the same clips twice.
            audioMedias.clear();
            if (mIsOnlinePreview)
            {
                // Only media whose type is Media.TYPE_AUDIO are kept; photos and other media in
                // the online list are skipped.
                if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList()))
                {
                    for (Media media : gallery.getOnlineMediaList())
                    {
                        if (media.getType() == Media.TYPE_AUDIO)
                        {
                            audioMedias.add(media);
                        }
                    }
                    // Sorts the clips by their time strings compared as text, so a fixed-width
                    // time format sorts oldest first.
                    Collections.sort(audioMedias, new Comparator<Media>()
                    {
                        @Override
                        public int compare(Media o1, Media o2)
                        {
                            return StringUtil.getString(o1.getTime(), "null", "").compareTo(StringUtil.getString(o2.getTime(), "null", ""));
                        }
                    });
                    if (audioAdapter == null)
                    {
                        // If the adapter has not been built yet there is nothing to refresh;
                        // initRecycler passes it this same list later.
                        return;
                    }
                } else
                {
                    // An empty online list returns with audioMedias left empty and no refresh.
                    return;
                }
            } else
            {
                // Local mode fills audioMedias straight from the database in ascending order; on
                // failure the error text is shown in a toast and no refresh happens.
                if (GalleryDbManager.getInstance(getActivity()).getMediaListByGalleryIdFromDb(gallery.getId(), 3, SortType.Asc, audioMedias, error))
                {
                } else
                {
                    Toast.makeText(getActivity(), "获取语音失败：" + error, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (audioAdapter != null) audioAdapter.notifyDataSetChanged();
        }
    }


    private void initRecycler()
    {
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Keeps up to 50 off-screen rows bound, so scrolling back to a row need not rebind it.
        audioRecordRecycler.setItemViewCacheSize(50);
        // Each row is a bar whose width grows with the clip length; tap toggles playback and long
        // press asks to delete.
        audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout)
        {
            @Override
            protected void convert(final CommonViewHolder holder, final Media media, int position)
            {
                final LinearLayout timeLength = holder.getView(R.id.time_length);
                if (mIsOnlinePreview)
                {
                    timeLength.setLongClickable(false);
                } else
                {
                    timeLength.setLongClickable(true);
                }
                final ImageView imgView = holder.getView(R.id.audio_img);
                TextView timeLengthTV = holder.getView(R.id.time_tv);
                if (media == null)
                {
                } else
                {
                    // For example, at density 3 a 60 s clip gets 150 + 60 × 2.5 = 300 px, 105 px
                    // high, with a 30 px left margin.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getAudioLenght(media.getTimeLength()), DensityUtil.dip2px(getActivity(), 35));
                    layoutParams.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    timeLength.setLayoutParams(layoutParams);
                    timeLengthTV.setText(media.getTimeLength() + "″");
                }
                // A started flag set by the tap handler makes the rebind after
                // notifyDataSetChanged start this row's animation and store it in the shared
                // field.
                if (media.isStart())
                {
                    animationDrawable = ((AnimationDrawable) imgView.getDrawable());
                    animationDrawable.start();
                }
                timeLength.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Compares by identity, so only the exact Media instance that is playing
                        // counts as a second tap; that tap stops the animation, releases the
                        // player and clears isPlay.
                        if (isPlay && playMedia != null && playMedia == media)
                        {
                            media.setStart(false);
                            if (animationDrawable != null)
                            {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                            MediaManager.release();
                            notifyDataSetChanged();
                            isPlay = false;
                            return;
                        }
                        // Starting a clip first stops the previous animation and marks only the
                        // tapped clip as started, then releases any player before the new sound
                        // begins.
                        if (animationDrawable != null)
                        {
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                        }
                        for (Media media2 : audioMedias)
                        {
                            if (media2 == media)
                            {
                                media2.setStart(true);
                            } else
                            {
                                media2.setStart(false);
                            }
                        }
                        MediaManager.release();
                        notifyDataSetChanged();
                        isPlay = true;
                        playMedia = media;
                        // Preview mode plays from the download URL; local mode plays from the
                        // stored file path.
                        String playPath = mIsOnlinePreview ? media.getDownloadUrl() : media.getLocalPath();
                        // A local clip with no stored path is downloaded first, then played from
                        // the saved file.
                        if (!mIsOnlinePreview && (media.getLocalPath() == null || media.getLocalPath().equals("")))
                        {
                            media.getDownloadUrl();

                            // The subscription is added to downloadDisposables; the map step does
                            // the file and network work and the two consumers handle success and
                            // failure.
                            downloadDisposables.add(Observable.just(1)
                                    .map(new Function<Integer, File>()
                                    {
                                        @Override
                                        public File apply(Integer integer) throws Exception
                                        {
                                            // Files go to GALLERY_DIR_PATH/<gallery id>/<media
                                            // id>.mp3; for example, gallery 12 and media 34 give
                                            // .../12/34.mp3, and the folder is created if absent.
                                            File dir = new File(SurveyApp.GALLERY_DIR_PATH + File.separator + gallery.getId());
                                            if (!dir.exists())
                                            {
                                                dir.mkdirs();
                                            }
                                            File file = new File(dir.getAbsolutePath(), media.getId() + ".mp3");
                                            file.createNewFile();
                                            //优先下载obs格式的服务
                                            String url;
                                            // The server path is preferred and the download URL is
                                            // the fallback; a non-empty result from getObsUrl then
                                            // replaces either one.
                                            if(TextUtils.isEmpty(media.getServerpath())){
                                                url = media.getDownloadUrl();
                                            }else{
                                                url = media.getServerpath();
                                            }
                                            String obs_url = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl(url, error);
                                            if (!TextUtils.isEmpty(obs_url))
                                            {
                                                url = obs_url;
                                            }

                                            // A failed download throws with the collected error
                                            // text, which ends up in the error consumer's toast.
                                            if (((SurveyApp) getActivity().getApplication()).getSurveyLogic().downloadSamllFile(file, error, url))
                                            {
                                                return file;
                                            } else
                                            {
                                                throw new Exception(error.toString());
                                            }
                                        }
                                    })
                                    .compose(RxJavaUtil.<File>transformerToMain())
                                    .subscribe(new Consumer<File>()
                                    {
                                        @Override
                                        public void accept(File file) throws Exception
                                        {
                                            //更新localpath
                                            media.setLocalPath(file.getAbsolutePath());
                                            // The new path is saved both in memory and in the
                                            // database, so later taps take the direct play branch;
                                            // a failed database write only shows a toast and
                                            // playback still goes ahead.
                                            if (GalleryDbManager.getInstance(getActivity()).updateMediaLocaPathByID(media.getId(), file.getAbsolutePath(), error))
                                            {
                                            } else
                                            {
                                                Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                            }
                                            // On completion the started flag is cleared and the
                                            // shared animation goes back to frame 0; no list
                                            // refresh is issued here.
                                            MediaManager.playSound(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener()
                                            {
                                                @Override
                                                public void onCompletion(MediaPlayer mp)
                                                {
                                                    media.setStart(false);
                                                    if (animationDrawable != null)
                                                    {
                                                        animationDrawable.selectDrawable(0);
                                                        animationDrawable.stop();
                                                        isPlay = false;
                                                    }
                                                }
                                            });
                                        }
                                    }, new Consumer<Throwable>()
                                    {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception
                                        {
                                            // On failure the exception message is shown in a
                                            // toast, playback state is cleared and the list is
                                            // refreshed, so the row shows as idle.
                                            Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                            isPlay = false;
                                            media.setStart(false);
                                            if (animationDrawable != null)
                                            {
                                                animationDrawable.selectDrawable(0);
                                                animationDrawable.stop();
                                            }
                                            notifyDataSetChanged();
                                        }
                                    }));
                        } else
                        {
                            MediaManager.playSound(playPath, new MediaPlayer.OnCompletionListener()
                            {
                                @Override
                                public void onCompletion(MediaPlayer mp)
                                {
                                    media.setStart(false);
                                    if (animationDrawable != null)
                                    {
                                        animationDrawable.selectDrawable(0);
                                        animationDrawable.stop();
                                        isPlay = false;
                                    }
                                }
                            });
                        }
                    }
                });
                timeLength.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        // Returning true consumes the long press, so a tap is not also delivered
                        // and playback does not start.
                        showComfrimDlg("是否删除该语音？", new LogoffDialog.OnDialogListener()
                        {
                            @Override
                            public void setConfirm(LogoffDialog dialog)
                            {
                                dialog.dismiss();
                                // Deletes by media id; the last flag is false for type 908
                                // galleries and true for all others. Only on success is the clip
                                // removed from the list and the record marked as changed.
                                if (GalleryDbManager.getInstance(getActivity()).deleteMediaByID(media.getId(), gallery, gallery.getId(), true, gallery.getGalleryType() != 908, error))
                                {
                                    audioMedias.remove(media);
                                    isChange = true;
                                    if (audioAdapter != null) audioAdapter.notifyDataSetChanged();
                                } else
                                {
                                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void setcancel(LogoffDialog dialog)
                            {
                                dialog.dismiss();
                            }
                        });
                        return true;
                    }
                });
                timeLength.setLongClickable(!mIsOnlinePreview);
            }
        };
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);
    }

    private void initView()
    {
        // Cleared first, because each onCreateView calls initView again and would otherwise add
        // the same rows twice.
        taskViews.clear();
        typeNameP = rootView.findViewById(R.id.type_name_p);
        taskViews.add(typeNameP);
        typeNameDivider = rootView.findViewById(R.id.type_name_divier);
        taskViews.add(typeNameDivider);
        typeName = rootView.findViewById(R.id.type_name);
        descP = rootView.findViewById(R.id.descP);
        taskViews.add(descP);
        descTv = rootView.findViewById(R.id.desc_tv);
        task2Task = rootView.findViewById(R.id.task_2_task);
        // Treats the keyboard as open when more than a third of the screen height is hidden. For
        // example, with a 2400 px screen and a visible bottom of 1500, 900 > 800 means it is open;
        // a 150 px navigation bar alone (bottom 2250) does not count.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Rect r = new Rect();
                //获取当前页面窗口的显示范围
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                int keyHeight = screenHeight - r.bottom;
                boolean isKeyboardShowing = keyHeight > screenHeight / 3;
                //isKeyboardShowing==true则键盘打开了
                if (onKeyBoardLister != null)
                {
                    onKeyBoardLister.showBaord(isKeyboardShowing);
                }
            }
        };
        // Registered on the description field and removed again in onDestroyView.
        descTv.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        signP = rootView.findViewById(R.id.sign_p);
        signName = rootView.findViewById(R.id.sign_name);

        signView = rootView.findViewById(R.id.sign_view);
        signImg = rootView.findViewById(R.id.sign_img);
        signIcon = rootView.findViewById(R.id.sign_icon);
        // Both this and the type row click go to this fragment's onClick.
        signView.setOnClickListener(this);
        audioRecordRecycler = rootView.findViewById(R.id.audio_record_recycler);
        initRecycler();
        typeNameP.setOnClickListener(this);

        xzqExternalLl = rootView.findViewById(R.id.xzq_external_ll);
        taskViews.add(xzqExternalLl);
        xzqTv = rootView.findViewById(R.id.xzq_tv);
        xzqExternalDiver = rootView.findViewById(R.id.xzq_external_diver);
        taskViews.add(xzqExternalDiver);

        tasknameExternalLl = rootView.findViewById(R.id.taskname_external_ll);
        taskViews.add(tasknameExternalLl);
        tasknameTv = rootView.findViewById(R.id.taskname_tv);
        tasknameExternalDiver = rootView.findViewById(R.id.taskname_external_diver);
        taskViews.add(tasknameExternalDiver);

        tbbhExternalLl = rootView.findViewById(R.id.tbbh_external_ll);
        taskViews.add(tbbhExternalLl);
        tbbhTv = rootView.findViewById(R.id.tbbh_tv);
        taskViews.add(tbbhTv);
        tbbhExternalDiver = rootView.findViewById(R.id.tbbh_external_diver);
        taskViews.add(tbbhExternalDiver);

        // Type 908 shows every task row; other types hide them all, then show again the type row,
        // its divider and the description row, which are also in taskViews.
        if(GALLERY_TYPE == 908){
            //展示
            for (View view : taskViews)
            {
                view.setVisibility(View.VISIBLE);
            }
        }else{
            //隐藏
            for (View view : taskViews)
            {
                view.setVisibility(View.GONE);
            }
            typeNameP.setVisibility(View.VISIBLE);
            typeNameDivider.setVisibility(View.VISIBLE);
            descP.setVisibility(View.VISIBLE);
        }

        // The task detail is saved first, then the snap-to-task layout opens for this task and
        // gallery; this needs the host activity to be a MainActivity.
        task2Task.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainActivity) getActivity()).uiMgr.getDailyTaskPrjTbDetailMgr().beforeSnapToTaskSave();
                ((MainActivity) getActivity()).uiMgr.getSnapToTaskMgr().showLayout(taskPrj, gallery);
            }
        });

    }


    /**
     * Both receivers take only broadcasts sent inside the app; results from SnapTypeActivity and
     * SignActivity reach this fragment this way, and both are unregistered in onDestroyView.
     */
    private void registOnActivityResultReceiver()
    {
        activityResultReceiver = new YBYWWyxxFragment.ActivityResultReceiver();
        ContextCompat.registerReceiver(getActivity(), activityResultReceiver, new IntentFilter("com.leader.activity_for_result"), ContextCompat.RECEIVER_NOT_EXPORTED);
        signResultReciver = new YBYWWyxxFragment.SignResultReciver();
        ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(YBYWWyxxFragment.ACTIVITY_SIGN_ACTIION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Confirmation dialog with "否" and "是" as button labels; its size is set as fractions of the
     * screen once it is shown.
     */
    private void showComfrimDlg(String content, LogoffDialog.OnDialogListener listener)
    {
        LogoffDialog dialog = new LogoffDialog(getActivity(), null, content, 2);
        dialog.setOnDialogListener(listener);
        dialog.setOperateStr("否", "是");
        dialog.show();
        dialog.setWH(0.85, 0.22);
    }

    /**
     * Compares the current fields with the baseline and folds the result into the sticky isChange
     * flag; if orginTypeName is null, equals returns false and a change is always reported.
     */
    @Override
    public boolean checkChange()
    {
        if (!descTv.getText().toString().equals(orginDesc == null ? "" : orginDesc))
        {
            isChange = true;
        }
        if (!typeName.getText().toString().equals(orginTypeName))
        {
            isChange = true;
        }
        return isChange;
    }

    /**
     * New clips are added at the end of the list. All start flags are cleared, so after the
     * refresh no row shows as playing; the record counts as changed even when no adapter exists
     * yet.
     */
    @Override
    public void addAudio(Media audioMedia)
    {
        audioMedias.add(audioMedia);
        isChange = true;
        if (audioAdapter != null)
        {
            for (Media media : audioMedias)
            {
                media.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets only the text baseline; isChange is left as it was.
     */
    @Override
    public void setOrginGallery(Gallery gallery)
    {
        orginDesc = gallery.getDesc();
        orginTypeName = gallery.getType();
    }

    /**
     * Same comparisons as checkChange, but isChange is neither read nor set, so added or deleted
     * clips do not count here.
     */
    @Override
    public boolean checkChangeWithoutAudio()
    {
        if (!descTv.getText().toString().equals(orginDesc == null ? "" : orginDesc))
        {
            return true;
        }
        if (!typeName.getText().toString().equals(orginTypeName))
        {
            return true;
        }
        return false;
    }

    /**
     * Reached both from the framework and from ActivityResultReceiver; only an OK result with a
     * non-null "typeName" extra updates the type.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case TYPE_SELECT:
                if (resultCode == Activity.RESULT_OK)
                {
                    String typestr = data.getStringExtra("typeName");
                    if (typestr != null)
                    {
                        typeName.setText(typestr);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.type_name_p:
                Intent intent = new Intent(getActivity(), SnapTypeActivity.class);
                intent.putExtra("type", typeName.getText().toString());
                intent.putExtra("request_code", TYPE_SELECT);
                startActivityForResult(intent, TYPE_SELECT);
                break;
            // SignActivity is started without a request code; the signature comes back through
            // SignResultReciver.
            case R.id.sign_view:
                Intent intent1 = new Intent(getActivity(), SignActivity.class);
                startActivity(intent1);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Receivers are registered before the views exist, and initView must run before initDatas
        // because initDatas writes into the views it finds.
        rootView = inflater.inflate(R.layout.fragment_ybyw_wyxx, container, false);
        registOnActivityResultReceiver();
        initView();
        initDatas();

        return rootView;
    }

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Undoes what onCreateView set up: the layout listener and both receivers registered there.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (descTv != null && globalLayoutListener != null)
        {
            descTv.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        if (activityResultReceiver != null)
        {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
        if (signResultReciver != null)
        {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    /**
     * Writes only the description and type into the passed gallery and always returns true; clips
     * are kept in the database as they change, and the signature is set by the receiver.
     */
    @Override
    public boolean save(Gallery gallery)
    {
        gallery.setDesc(descTv.getText().toString());
        gallery.setType(typeName.getText().toString());
        return true;
    }

    /**
     * Once a save succeeds, the field gallery's desc and type become the new baseline and the
     * change flag is cleared.
     */
    public void saveOk()
    {
        if (gallery != null)
        {
            setOrginGallery(gallery);
            isChange = false;
        }
    }

    /**
     * The baseline is not updated, so text set here counts as a change in checkChange.
     */
    public void setDesc(String desc)
    {
        descTv.setText(desc);
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister)
    {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    class ActivityResultReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // -9876 marks a missing extra, and the broadcast is passed on only when both the
            // request and result codes are present.
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876)
            {
                onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    class SignResultReciver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                // The "sign" extra is Base64 text; it is stored on the gallery as is and decoded
                // into a bitmap for the preview image.
                String signStr = intent.getStringExtra("sign");
                if (gallery != null)
                {
                    gallery.setSign(signStr);
                    if (signImg != null)
                    {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(Base64.decode(signStr), 0, Base64.decode(signStr).length);
                        signImg.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }
}
