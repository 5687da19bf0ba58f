/*
 * Edits one tuban's fieldwork record. Fields flagged f_isoutwork go into ConfigTaskWyxxAdapter,
 * and two survey fields get their own views: f_dcdjqk is picked from a popup list and f_dcjl is
 * typed into a text box. A Base64 signature image is shown when the task needs signing, and the
 * record's voice notes are listed, played, downloaded and deleted. onCreateView finds the views,
 * builds the recyclers and then loads the data, in that order, and initDatas(tuban) reloads the
 * same views for another tuban. checkChange and checkChangeWithoutAudio compare the edited text
 * with the loaded values, save writes it back into the tuban's TaskField objects, and the isChange
 * flag and the fieldKeyValue cache of f_id and f_sign are shared by all these paths.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTaskWyxxAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.bean.Type;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.wyjz.util.Base64;
import app.recycler.CommonAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

/**
 * Built through the three-argument constructor with the task, tuban and preview flag; its views
 * exist only between onCreateView and onDestroyView, and initDatas(tuban) and save read views
 * without null checks, so they must run inside that window.
 */
@Deprecated
public class ConfigZjdWyxxFragment extends BaseWithAudioFragment {

    /**
     * Field name of the survey registration status, set through the popup to one of the four
     * labels in types.
     */
    private final static String F_DCDEQK = "f_dcdjqk";
    /**
     * Field name of the free-text survey record, edited directly in the tv_dcjl EditText.
     */
    private final static String F_DCJL = "f_dcjl";

    private TextView signName;
    private RelativeLayout signView;
    /**
     * Container of the signature area; shown only when taskInfo.f_needsign is 1.
     */
    private RelativeLayout signP;
    /**
     * Shows the decoded Base64 signature, from f_sign on load or from the latest sign broadcast.
     */
    private ImageView signImg;
    private ImageView signIcon;

    //图斑上所有字段中只需要存储这两个字段值
    private final static String F_ID = "f_id";
    private final static String F_SIGN = "f_sign";
    //签字ACTION
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    /**
     * Adapter for the fieldwork fields; its contents map, field name to edited text, is what save,
     * getFiledVale and both change checks read.
     */
    private ConfigTaskWyxxAdapter configTaskWyxxAdapter;

    private RecyclerView outworkeditRecycler;

    //签字结果广播接收
    private SignResultReciver signResultReciver;

    private boolean isPlay;//播放或者停止播放

    public interface OnAudioPressListener {
        void audioPress(boolean isR);
    }

    private ConfigTaskInfo taskInfo;

    /**
     * Record being edited; replaced by initDatas(tuban) and read by save, the change checks and
     * the sign receiver.
     */
    private ConfigTaskTuban tuban;

    private RecyclerView audioRecordRecycler;

    /**
     * Null until initRecycler runs, which is why addAudio and the delete path test it before
     * refreshing.
     */
    private CommonAdapter<Media> audioAdapter;

    /**
     * Receives the keyboard shown or hidden guess from the global layout listener set up in
     * initView.
     */
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    /**
     * Appends a newly recorded note and sets isChange so checkChange reports true; every start
     * flag is cleared so no row runs its playing animation on the rebind, and the list is
     * refreshed only once initRecycler has created the adapter.
     */
    @Override
    public void addAudio(Media audio) {
        audioMedias.add(audio);
        isChange = true;
        if (audioAdapter != null) {
            for (Media media : audioMedias) {
                media.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Width of a voice bar in px. It is a fixed dip2px(50) plus a share of the dip2px(150) span
     * that grows with the length, and the length is capped at MaxAudioTime. The per-second step is
     * a float division; only the product is cut to whole px. For example, if dip2px(150) gives 450
     * and dip2px(50) gives 150, the step is 450 / 180 = 2.5 and a 60 s note gets 150 + 150 = 300.
     */
    private int getAudioLenght(long times) {
        int marginR = 150;//与右边的距离最小为px
        int padding = 50;//图标的padding
        int screen_px = DensityUtil.getScreenWidth(getActivity());
        int vicewidth = screen_px - DensityUtil.dip2px(getActivity(), marginR);

        // Notes longer than MaxAudioTime get the full width; a 240 s note is treated as 180 s.
        times = times >= MaxAudioTime ? MaxAudioTime : times;

        // screen_px - vicewidth reduces to dip2px(marginR), so the screen width cancels out and
        // only the density affects the result.
        return DensityUtil.dip2px(getActivity(), padding) + (int) (((screen_px - vicewidth) / (float) MaxAudioTime) * times);
    }

    public static final int MaxAudioTime = 180;//录制的最长时间


    private Media playMedia;//当前播放的音频文件


    //是否修改了当前页面显示内容
    private boolean isChange;

    private ViewGroup rootView;

    private ProgressDialog mProgress;

    /**
     * Voice notes shown in audioRecordRecycler; the same list object is cleared and refilled on
     * each load, and the click and delete handlers read and edit it directly.
     */
    private List<Media> audioMedias = new ArrayList<>();

    /**
     * Values of the f_isoutwork fields as first loaded, keyed by the TaskField object; rebuilt by
     * the constructor and by initDatas(tuban).
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();

    /**
     * Holds only the f_id and f_sign values; f_id keys the media query, the delete statement and
     * the download folder.
     */
    private Map<String, String> fieldKeyValue = new HashMap<>();


    /**
     * Caches the starting values and the two key fields from the tuban, then opens the task's
     * table store at CONFIG_TASK_PATH/<f_tablename>.db. The (String) casts require the f_id and
     * f_sign values to be strings or null; any other type throws ClassCastException.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigZjdWyxxFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, boolean isOnlineReview) {
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        List<TaskField> fields = tuban.getTaskFields();
        for (TaskField field : fields) {
            if (field.f_isoutwork == 1) {
                orginValues.put(field, field.getValue());
            }
            if (field.f_fieldname.equals(F_ID)) {
                fieldKeyValue.put(F_ID, (String) field.getValue());
            }
            if(field.f_fieldname.equals(F_SIGN)){
                fieldKeyValue.put(F_SIGN, (String) field.getValue());
            }
        }
        this.mIsOnlinePreview = isOnlineReview;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, tuban.getTaskFields());
    }

    /**
     * Android recreates fragments through a public no-argument constructor; an instance made this
     * way has no taskInfo, tuban or dataManager.
     */
    public ConfigZjdWyxxFragment() {
    }

    public void setOnAudioPressListener(OnAudioPressListener listener) {
        this.onAudioPressListener = listener;
    }


    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister lister) {
        onKeyBoardLister = lister;
    }

    private OnAudioPressListener onAudioPressListener;

    @Override
    public void setOrginGallery(Gallery gallery) {

    }

    /**
     * Copies the edited values into the tuban's TaskField objects and returns true; it persists
     * nothing and doesn't touch audio. Each adapter key goes to the field of the same name and is
     * converted by f_fieldtype, so "12" on an int4 field becomes the number 12; the int and double
     * conversions pass 0 and 0.0 to StringUtil as defaults.
     */
    @Override
    public boolean save(Gallery gallery) {
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> srcs = configTaskWyxxAdapter.contents;
            Set<String> keys = srcs.keySet();
            for (String key : keys) {
                for (TaskField field : tuban.getTaskFields()) {
                    if (field.f_fieldname.equals(key)) {
                        switch (field.f_fieldtype) {
                            case "int4":
                            case "int":
                                field.setValue(StringUtil.getInt(srcs.get(key), 0));
                                break;
                            case "varchar":
                            case "text":
                                field.setValue(srcs.get(key));
                                break;
                            case "double":
                            case "decimal":
                                field.setValue(StringUtil.getDouble(srcs.get(key), 0.0));
                                break;
                            default:
                                field.setValue(srcs.get(key));
                                break;
                        }
                        // Leaves the inner scan once the name matched, so a later field with a
                        // duplicate name keeps its old value.
                        break;
                    }
                }
            }
        }

        // The status field takes afterDcdjqk as last set by the popup or a change check, while the
        // record field is read fresh from the EditText and trimmed.
        afterDcjl = tv_dcjl.getText().toString().trim();
        for (TaskField field : tuban.getTaskFields()) {
            if (F_DCDEQK.equals(field.f_fieldname)) {
                field.setValue(afterDcdjqk);
            } else if (F_DCJL.equals(field.f_fieldname)) {
                field.setValue(afterDcjl);
            }
        }

        return true;
    }


    /**
     * Returns true at once when isChange is set, which audio additions, deletions and signature
     * updates do. Otherwise each adapter entry is compared with its field's current value as a
     * string, so a field holding the number 5 matches the text "5". The two survey texts are then
     * trimmed, stored into afterDcdjqk and afterDcjl as a side effect, and compared with the
     * loaded values after the same StringUtil.getString mapping on both sides.
     */
    @Override
    public boolean checkChange() {
        if (isChange) {
            return isChange;
        } else {
            boolean change = false;
            if (configTaskWyxxAdapter != null) {

                HashMap<String, String> srcs = configTaskWyxxAdapter.contents;
                Set<String> keys = srcs.keySet();
                for (String key : keys) {
                    for (TaskField field : tuban.getTaskFields()) {
                        if (field.f_fieldname.equals(key)) {
                            String value_after_change = srcs.get(key);

                            Object afterValue = field.getValue();
                            if (afterValue != null) {
                                afterValue = afterValue.toString();
                            }
                            // A null field value is unequal to any adapter string, so an entry for
                            // a null field counts as a change.
                            if (!value_after_change.equals(afterValue)) {
                                change = true;
                                return change;
                            }
                        }
                    }
                }
            }

            if (tv_dcdjqk != null && tv_dcdjqk.getText() != null) {
                afterDcdjqk = tv_dcdjqk.getText().toString().trim();
                if (!StringUtil.getString(afterDcdjqk, "null", "").equals(StringUtil.getString(originDcdjqk, "null", ""))) {
                    return true;
                }
            }
            if (tv_dcjl != null && tv_dcjl.getText() != null) {
                afterDcjl = tv_dcjl.getText().toString().trim();
                if (!StringUtil.getString(afterDcjl, "null", "").equals(StringUtil.getString(originDcjl, "null", ""))) {
                    return true;
                }
            }

            return false;
        }

    }

    /**
     * Same comparison as checkChange but without the isChange shortcut, so an added or deleted
     * note or a new signature alone doesn't make it return true. It also refreshes afterDcdjqk and
     * afterDcjl when those views exist.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> srcs = configTaskWyxxAdapter.contents;
            Set<String> keys = srcs.keySet();
            for (String key : keys) {
                for (TaskField field : tuban.getTaskFields()) {
                    if (field.f_fieldname.equals(key)) {
                        String value_after_change = srcs.get(key);
                        if (!value_after_change.equals(field.getValue() == null ? null : field.getValue().toString())) {
                            return true;
                        }
                    }
                }
            }
        }

        if (tv_dcdjqk != null && tv_dcdjqk.getText() != null) {
            afterDcdjqk = tv_dcdjqk.getText().toString().trim();
            if (!StringUtil.getString(afterDcdjqk, "null", "").equals(StringUtil.getString(originDcdjqk, "null", ""))) {
                return true;
            }
        }
        if (tv_dcjl != null && tv_dcjl.getText() != null) {
            afterDcjl = tv_dcjl.getText().toString().trim();
            if (!StringUtil.getString(afterDcjl, "null", "").equals(StringUtil.getString(originDcjl, "null", ""))) {
                return true;
            }
        }

        return false;
    }


    /**
     * Returns the adapter's current text for a field name, or an empty string when the adapter
     * isn't built yet or has no such key.
     */
    public String getFiledVale(String key) {

        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> srcs = configTaskWyxxAdapter.contents;
            for (String s : srcs.keySet()) {
                if (key.equals(s)) {
                    return srcs.get(s);
                }
            }
        }
        return "";
    }

    /**
     * Builds both lists: the voice-note list, whose rows play, download or delete a note, and the
     * fieldwork list with a 1dp divider. It must run after initView, which finds both recyclers,
     * and before initDatas, which fills the adapters.
     */
    private void initRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        audioRecordRecycler.setLayoutManager(layoutManager);
        // Lets up to 50 off-screen rows be reused without another convert call.
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
            @Override
            protected void convert(CommonViewHolder holder, Media item, int position) {
                LinearLayout audioLayout = (LinearLayout) holder.getView(R.id.time_length);
                if (mIsOnlinePreview) {
                    audioLayout.setLongClickable(false);
                } else {
                    audioLayout.setLongClickable(true);
                }
                ImageView audio_img = (ImageView) holder.getView(R.id.audio_img);
                TextView time_tv = (TextView) holder.getView(R.id.time_tv);

                if (item != null) {
                    // Row width grows with the note length through getAudioLenght; the height is a
                    // fixed 35dp with a 10dp left margin.
                    ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(getAudioLenght(item.getTimeLength()), DensityUtil.dip2px(getActivity(), 35));
                    params.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    audioLayout.setLayoutParams(params);

                    time_tv.setText(item.getTimeLength() + "″");
                }

                // Only the row whose Media is flagged as started animates, and its drawable goes
                // into the shared animationDrawable field so later taps and completion callbacks
                // can stop it. The image's drawable must be an AnimationDrawable for this cast.
                if (item.isStart()) {
                    animationDrawable = (AnimationDrawable) audio_img.getDrawable();
                    animationDrawable.start();
                }

                audioLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A second tap on the note that is playing stops it and returns; a tap on
                        // any other note falls through and switches playback to it.
                        if (isPlay) {//当前已经有在播放的了，需要停止
                            if (playMedia != null && playMedia == item) {
                                item.setStart(false);
                                //停止播放
                                if (animationDrawable != null) {
                                    animationDrawable.selectDrawable(0);
                                    animationDrawable.stop();
                                }

                                MediaManager.release();
                                notifyDataSetChanged();
                                isPlay = false;
                                return;
                            }
                        }
                        // Resets whichever animation was running before the tapped note is marked
                        // as the only started one; the rebind then starts that note's animation.
                        if (animationDrawable != null) {
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                        }
                        for (Media media : audioMedias) {
                            if (media == item) {
                                media.setStart(true);
                            } else {
                                media.setStart(false);
                            }
                        }
                        // Releases MediaManager's current playback before another one starts.
                        MediaManager.release();
                        notifyDataSetChanged();
                        isPlay = true;

                        playMedia = item;
                        //播放音频文件
                        String playPath = mIsOnlinePreview ? item.getDownloadUrl() : item.getLocalPath();

                        // A local note with no local file is fetched first into
                        // CONFIG_TASK_PATH/<f_id>/<media id>.mp3. The server path is preferred
                        // over the download URL, and getObsUrl's result replaces it unless that
                        // result is empty.
                        if (!mIsOnlinePreview && (item.getLocalPath() == null || item.getLocalPath().equals(""))) {
                            item.getDownloadUrl();
                            downloadDisposables.add(Observable.just(1).map(new Function<Integer, File>() {
                                @Override
                                public File apply(Integer integer) throws Exception {
                                    File function_dir = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + fieldKeyValue.get(F_ID));
                                    if (!function_dir.exists()) {
                                        function_dir.mkdirs();
                                    }
                                    File avFile = new File(function_dir.getAbsolutePath(), item.getId() + ".mp3");
                                    avFile.createNewFile();
                                    String url = TextUtils.isEmpty(item.getServerpath()) ? item.getDownloadUrl() : item.getServerpath();
                                    String real = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl(url, error);
                                    String urlLocalDown = TextUtils.isEmpty(real) ? url : real;
                                    boolean result = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().downloadSamllFile(avFile, error, urlLocalDown);
                                    // RxJava 2's map turns a null return into an error, so a
                                    // failed download ends in the error consumer, not the success
                                    // one.
                                    if (result) {
                                        return avFile;
                                    } else {
                                        return null;
                                    }
                                }
                            }).compose(RxJavaUtil.transformerToMain())
                                    .subscribe(new Consumer<File>() {
                                                   @Override
                                                   public void accept(File resultValue) throws Exception {
                                                       // Stores the new path on the Media and in the
                                                       // gallery database so the next tap plays the file
                                                       // directly; a failed database write is reported, but
                                                       // playback still goes ahead.
                                                       item.setLocalPath(resultValue.getAbsolutePath());
                                                       if (!GalleryDbManager.getInstance(getActivity()).updateMediaLocaPathByID(item.getId(), resultValue.getAbsolutePath(), error)) {
                                                           Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                                       }
                                                       // When playback ends, the shared animation is reset
                                                       // to its first frame and isPlay is cleared.
                                                       MediaManager.playSound(resultValue.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                                           @Override
                                                           public void onCompletion(MediaPlayer mp) {
                                                               if (animationDrawable != null) {
                                                                   animationDrawable.selectDrawable(0);
                                                                   animationDrawable.stop();
                                                                   isPlay = false;
                                                               }
                                                           }
                                                       });
                                                   }
                                               }


                                            , new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) throws Exception {
                                                    // Undoes the started state set before the download
                                                    // so the row stops animating, then shows the error
                                                    // message.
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
                        } else {
                            // Same completion handling as after a download: the first frame is
                            // shown again and isPlay is cleared.
                            MediaManager.playSound(playPath, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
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

                audioLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Deletion needs confirmation: the row is removed from the database by
                        // media id and the tuban's f_id, then from the list, and isChange makes
                        // checkChange report true.
                        showComfrimDlg("是否删除该语音？", new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setConfirm(LogoffDialog dialog) {
                                dialog.dismiss();
                                //删除该条数据库数据
                                dataManager.deleteMedia("f_id = ? and f_galleryid = ?", new String[]{item.getId(), fieldKeyValue.get(F_ID)});
                                audioMedias.remove(item);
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
                        // Returning true consumes the long press, so the row's click listener
                        // doesn't also fire.
                        return true;
                    }
                });
            }
        };
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);

        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        outworkeditRecycler.addItemDecoration(new ItemDecorationPowerful(
                LinearLayoutManager.VERTICAL,
                rootView.getResources().getColor(R.color.divider_color),
                DensityUtil.dip2px(rootView.getContext(), 1)));
        configTaskWyxxAdapter = new ConfigTaskWyxxAdapter(true);

        outworkeditRecycler.setAdapter(configTaskWyxxAdapter);
    }


    /**
     * Both survey sections are hidden first; initDatas shows each again only if this tuban has
     * that field. The starting values are rebuilt for the new tuban. f_id and f_sign are
     * cached again from the new tuban.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        view_dcdjqk.setVisibility(View.GONE);    //调查登记情况
        view_dcjl.setVisibility(View.GONE);     //调查记录
        this.tuban = tuban;
        orginValues.clear();
        fieldKeyValue.clear();
        List<TaskField> fields = tuban.getTaskFields();
        for (TaskField field : fields) {
            if (field.f_isoutwork == 1) {
                orginValues.put(field, field.getValue());
            }
            if (field.f_fieldname.equals(F_ID)) {
                fieldKeyValue.put(F_ID, (String) field.getValue());
            }
            if (field.f_fieldname.equals(F_SIGN)) {
                fieldKeyValue.put(F_SIGN, (String) field.getValue());
            }
        }

        // Needs the views from onCreateView, since it hides and fills them directly.
        initDatas();
    }

    /**
     * Loads the current tuban into the views: signature panel, voice notes, the two survey fields
     * and the fieldwork list. Fields named f_dcdjqk and f_dcjl go to their own views and never
     * into the adapter, even when flagged f_isoutwork. When tuban is null, only the popup options
     * are rebuilt.
     */
    private void initDatas() {
        if (tuban != null) {
            // A fresh load starts unchanged; later audio or signature edits set the flag again.
            isChange = false;
            if (taskInfo.f_needsign == 1) {
                signP.setVisibility(View.VISIBLE);
                if (fieldKeyValue.get(F_SIGN) != null && !fieldKeyValue.get(F_SIGN).equals("")) {
                    // Decodes the stored Base64 text into bitmap bytes; when f_sign is empty, the
                    // image keeps whatever it showed before.
                    signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(fieldKeyValue.get(F_SIGN)), 0, Base64.decode(fieldKeyValue.get(F_SIGN)).length));
                }
            } else {
                signP.setVisibility(View.GONE);
            }

            // Cleared before the query, so in online preview the list stays empty.
            audioMedias.clear();
            if (!mIsOnlinePreview) {
                // Loads the notes linked to this record's f_id with f_type 3, oldest first by
                // f_time.
                String selectionClause = "where f_galleryid=? and f_type = ? ";
                String orderClause = " order by f_time asc";
                String cursorPrame[] = new String[2];
                cursorPrame[0] = fieldKeyValue.get(F_ID);
                cursorPrame[1] = String.valueOf(3);

                List<Media> media = dataManager.selectMedias(selectionClause, cursorPrame, orderClause, null, error);
                audioMedias.addAll(media);
                if (audioAdapter != null) {
                    audioAdapter.setItems(audioMedias);
                    audioAdapter.notifyDataSetChanged();
                }
            }

            List<TaskField> outFields = new ArrayList<>();
            for (TaskField field : tuban.getTaskFields()) {
                if (F_DCDEQK.equals(field.f_fieldname)) {
                    view_dcdjqk.setVisibility(View.VISIBLE);
                    // String.valueOf turns a null field value into the text "null", the same text
                    // that is passed to StringUtil.getString here.
                    originDcdjqk = StringUtil.getString(String.valueOf(field.getValue()), "null", "");
                    afterDcdjqk = originDcdjqk;
                    if (!TextUtils.isEmpty(originDcdjqk)) {
                        tv_dcdjqk.setText(originDcdjqk);
                    } else {
                        tv_dcdjqk.setText("");
                    }
                } else if (F_DCJL.equals(field.f_fieldname)) {
                    view_dcjl.setVisibility(View.VISIBLE);
                    originDcjl = StringUtil.getString(String.valueOf(field.getValue()), "null", "");
                    afterDcjl = originDcjl;
                    if (!TextUtils.isEmpty(originDcjl)) {
                        tv_dcjl.setText(originDcjl);
                    } else {
                        tv_dcjl.setText("");
                    }
                } else {
                    if (field.f_isoutwork == 1) {
                        outFields.add(field);
                    }
                }
            }
            configTaskWyxxAdapter.setDatas(outFields);
        }

        // The four status options are rebuilt in place on each load. An option starts selected
        // only when the loaded status equals its label exactly, so at most one is selected, and
        // none is when the text matches no label.
        types.clear();
        types.add(new Type("1", "已调查登记", originDcdjqk != null && originDcdjqk.equals("已调查登记")));
        types.add(new Type("2", "已调查未登记", originDcdjqk != null && originDcdjqk.equals("已调查未登记")));
        types.add(new Type("3", "应登记未登记", originDcdjqk != null && originDcdjqk.equals("应登记未登记")));
        types.add(new Type("4", "不能登记", originDcdjqk != null && originDcdjqk.equals("不能登记")));

    }

    /**
     * Finds the views, sends a tap on the signature pad to SignActivity, whose result comes back
     * through SignResultReciver, and sends a tap on the status row to the popup. The record row
     * needs no click handler because tv_dcjl is edited in place.
     */
    private void initView() {
        signP = rootView.findViewById(R.id.sign_p);
        signName = rootView.findViewById(R.id.sign_name);
        signView = rootView.findViewById(R.id.sign_view);
        signImg = rootView.findViewById(R.id.sign_img);
        signIcon = rootView.findViewById(R.id.sign_icon);
        audioRecordRecycler = rootView.findViewById(R.id.audio_record_recycler);

        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击签字板
                Intent intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
            }
        });
        outworkeditRecycler = rootView.findViewById(R.id.outwork_edit_infos_recycler);

        // Guesses the keyboard state by comparing the window's visible bottom with the root
        // height; a gap above a third of the height counts as shown. For a height of 1920 and a
        // visible bottom of 1100, the gap is 820, which is above 640, so the keyboard counts as
        // shown; a 120 px gap counts as hidden. This runs on every layout pass, so the listener
        // may get the same value repeatedly.
        signP.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                boolean visible = heightDifference > screenHeight / 3;
                // 在这里处理软键盘的弹出或收起逻辑
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(visible);
                }
            }
        });

        tv_qlr = rootView.findViewById(R.id.tv_qlr);
        tv_qlxz = rootView.findViewById(R.id.tv_qlxz);
        view_dcdjqk = rootView.findViewById(R.id.view_dcdjqk);
        need_dcdjqk = rootView.findViewById(R.id.need_dcdjqk);
        tv_dcdjqk = rootView.findViewById(R.id.tv_dcdjqk);

        view_dcjl = rootView.findViewById(R.id.view_dcjl);
        need_dcjl = rootView.findViewById(R.id.need_dcjl);
        tv_dcjl = rootView.findViewById(R.id.tv_dcjl);


        view_dcdjqk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupView(v);
            }
        });
    }

    /**
     * Shared buffer passed to the data, download and gallery calls for their error text.
     */
    private StringBuffer error = new StringBuffer();

    /**
     * Handles the signature result: the Base64 string in the "sign" extra is written into the
     * f_sign field and the cache, isChange is set, and the image is redrawn. The image is redrawn
     * even when the tuban has no f_sign field.
     */
    class SignResultReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                //保存签字值信息
                String signValue = intent.getStringExtra("sign");
                if (tuban != null) {
                    List<TaskField> fields = tuban.getTaskFields();
                    for (TaskField field : fields) {
                        if (field.f_fieldname.equals(F_SIGN)) {
                            field.setValue(signValue);
                            fieldKeyValue.put(F_SIGN, signValue);
                            isChange = true;
                            break;
                        }
                    }
                    if (signImg != null) {
                        signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(signValue), 0, Base64.decode(signValue).length));
                    }
                }
            }
        }
    }

    /**
     * Registered each time the view is created and unregistered in onDestroyView;
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
     */
    private void registReciver() {//增加签字结果监听
        signResultReciver = new SignResultReciver();
        ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    /**
     * The receiver is registered before the views are found; its handler checks signImg for null
     * before drawing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wyxx_config_zjd, container, false);
        registReciver();
        initView();
        initRecycler();
        initDatas();
        return rootView;
    }


    /**
     * Confirmation dialog whose buttons read no and yes; setWH is called after show with the
     * fractions 0.85 and 0.22.
     */
    private void showComfrimDlg(String title, LogoffDialog.OnDialogListener listener) {

        LogoffDialog dialog = new LogoffDialog(getActivity(), null, title, 2);
        dialog.setOnDialogListener(listener);
        dialog.setOperateStr("否", "是");
        dialog.show();
        dialog.setWH(0.85, 0.22);
    }

    /**
     * True in online viewing: notes aren't loaded from the local store and play from their
     * download URL.
     */
    private boolean mIsOnlinePreview;
    private ConfigTaskDataManager dataManager;//数据库数据管理

    //apapter
    private CommonAdapter<Type> commonAdapter;
    /**
     * Status options shown in the popup; filled by initDatas and toggled by the popup rows.
     */
    private List<Type> types = new ArrayList<>();

    private TextView popTitle;
    private View popBack;
    private View view_dcdjqk, view_dcjl;
    private TextView tv_qlr, tv_qlxz;
    private TextView need_dcdjqk;
    private TextView tv_dcdjqk;
    private View need_dcjl;

    private EditText tv_dcjl;

    private RecyclerView popRecyclerView;
    private PopupWindow popupWindow;
    private View popView;

    private String originDcdjqk, originDcjl;//调查情况
    /**
     * Set by the popup, the change checks and save, and written into the fields by save.
     */
    private String afterDcdjqk, afterDcjl;//调查情况

    /**
     * Animation of the last started row bound in convert; shared by every play, stop and
     * completion path.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Hides the soft keyboard, then shows a full-screen list of the four status options. The popup
     * and its adapter are built on first use and reused afterwards, reading the types list.
     * Picking a row clears every option and selects that one (the toggle after clearing always
     * lands on true), copies its label into tv_dcdjqk and afterDcdjqk, and closes the popup.
     */
    private void showPopupView(View parent) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        if (popupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            popView = inflater.inflate(R.layout.layout_st_type, null);
            popBack = popView.findViewById(R.id.title_back);
            popTitle = popView.findViewById(R.id.title_tv);
            popTitle.setText("选择调查登记情况");
            popRecyclerView = popView.findViewById(R.id.sttype_recycler);
            popBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            commonAdapter = new CommonAdapter<Type>(getActivity(), Type.class, R.layout.item_xmyt_single_select) {
                @Override
                protected void convert(CommonViewHolder holder, Type item, int position) {
                    View item_layout = holder.getView(R.id.item_layout);
                    TextView tv_num = (TextView) holder.getView(R.id.tv_num);
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    ImageView select_img = (ImageView) holder.getView(R.id.iv_select);

                    tv_num.setText(item.num);
                    tv_name.setText(item.name);
                    select_img.setSelected(item.isSelect);

                    item_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            for (Type xmyt : types) {
                                xmyt.isSelect = false;
                            }
                            item.isSelect = !item.isSelect;
                            notifyDataSetChanged();
                            tv_dcdjqk.setText(item.name);
                            afterDcdjqk = item.name;

                            popupWindow.dismiss();
                        }
                    });

                }
            };
            popRecyclerView.setAdapter(commonAdapter);
            commonAdapter.setItems(types);

            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Placed at the top-start of the window with no offset; parent only supplies the window to
        // attach to.
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.START, 0, 0);
    }

}
