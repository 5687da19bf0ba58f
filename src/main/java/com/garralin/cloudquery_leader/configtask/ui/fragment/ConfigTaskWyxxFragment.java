/*
 * Shows and edits the field-work part of one task record: the fields flagged f_isoutwork, an
 * optional signature image and a list of recorded audio clips that can be played, fetched on
 * demand or deleted. The constructor or initDatas(tuban) pulls the record's id and signature
 * strings into fieldKeyValue. onCreateView then registers the signature receiver, binds views,
 * builds both recycler adapters and fills them, in that order. Audio changes and new signatures
 * set isChange, while field edits are found by comparing the adapter's contents map with each
 * field's value. save copies edited strings back into the TaskField objects, and the audio click
 * handlers share playback state with the completion and download callbacks.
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

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * 自定义任务的外业信息
 */
@Deprecated
public class ConfigTaskWyxxFragment extends BaseWithAudioFragment {

   private static final String F_ID = "f_id";  // id 字段
   private static final String F_SIGN = "f_sign";  // 签名字段
   /**
    * Action that SignResultReciver listens for; it is registered as not exported, so broadcasts
    * from other apps do not reach it.
    */
   public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
   /**
    * Cap used by getAudioLenght, in the units of Media.getTimeLength, which each item shows with a
    * seconds mark.
    */
   public static final int MaxAudioTime = 180;

   private ViewGroup rootView;
   private RelativeLayout signView;
   private ImageView signImg;
   private ImageView signIcon;
   /**
    * Shared sink for error text from the database and download calls; the download step throws its
    * contents as the exception message.
    */
   private StringBuffer error = new StringBuffer();
   private RecyclerView audioRecordRecycler;
   private TextView signName;
   private ConfigTaskWyxxAdapter configTaskWyxxAdapter;
   private CommonAdapter<Media> audioAdapter;
   private List<Media> audioMedias = new ArrayList<>();
   /**
    * Set by adding or deleting a clip and by a new signature; checkChange returns true at once
    * while it is set.
    */
   private boolean isChange;
   private ConfigTaskInfo taskInfo;
   /**
    * isPlay together with playMedia identifies the clip now playing, so a second click on that
    * same clip stops it instead of restarting it.
    */
   private boolean isPlay;
   /**
    * Animation of the item last started in convert, shared by all items so that any new playback
    * can stop the previous one.
    */
   private AnimationDrawable animationDrawable;
   private Media playMedia;
   private Map<TaskField, Object> orginValues = new HashMap<>();
   /**
    * When true, clips play from their download URL, no local clips are loaded and long-press
    * delete is disabled.
    */
   private boolean mIsOnlinePreview;
   /**
    * Holds the string values of the f_id and f_sign fields; the id keys the media rows and the
    * download folder.
    */
   private Map<String, String> fieldKeyValue = new HashMap<>();
   private RelativeLayout signP;
   private ViewTreeObserver.OnGlobalLayoutListener keyBoardLayoutListener;
   private ConfigTaskTuban tuban;
   private SignResultReciver signResultReciver;
   private BaseFragment.OnKeyBoardLister onKeyBoardLister;
   private ConfigTaskDataManager dataManager;
   private RecyclerView outworkeditRecycler;

   /**
    * A fragment needs a public no-argument constructor; here every field stays unset, and
    * initDatas() skips all work while tuban is null.
    */
   public ConfigTaskWyxxFragment() {
   }

   /**
    * Captures the record in one pass over its fields; the value of an f_id or f_sign field is cast
    * to String, so those fields must hold strings or null.
    */
   @SuppressLint({"NewApi", "ValidFragment"})
   public ConfigTaskWyxxFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, boolean mIsOnlinePreview) {
      this.taskInfo = taskInfo;
      this.tuban = tuban;
      for (TaskField taskField : tuban.getTaskFields()) {
         if (taskField.f_isoutwork == 1) {
            orginValues.put(taskField, taskField.getValue());
         }
         // The same check picks which of the two keys receives the value.
         if (taskField.f_fieldname.equals(F_ID) || taskField.f_fieldname.equals(F_SIGN)) {
            fieldKeyValue.put(taskField.f_fieldname.equals(F_ID) ? F_ID : F_SIGN, (String) taskField.getValue());
         }
      }
      this.mIsOnlinePreview = mIsOnlinePreview;
      // Opens the record's database file named after the table, e.g. table t1 gives
      // CONFIG_TASK_PATH/t1.db.
      dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, tuban.getTaskFields());
   }

   /**
    * 按语音时长计算语音条的显示宽度
    */
   private int getAudioLenght(long timeLength) {
      int fillWidth = DensityUtil.getScreenWidth(getActivity());
      // Only the difference fillWidth - contentWidth, which is the 150dp, reaches the result, so
      // the screen width itself cancels out.
      int contentWidth = fillWidth - DensityUtil.dip2px(getActivity(), 150);
      timeLength = timeLength > MaxAudioTime ? MaxAudioTime : timeLength;
      // Clips longer than MaxAudioTime are drawn at the same full width. The per-second factor
      // uses float division. For example, if 150dp is 450px, then 450 / 180 gives 2.5px per
      // second, so a 60-second clip is 60 * 2.5 + 150 = 300px wide, counting 50dp as 150px.
      return (int) (timeLength * ((fillWidth - contentWidth) / (float) MaxAudioTime) + DensityUtil.dip2px(getActivity(), 50));
   }

   /**
    * Fills the screen from tuban; it reads signP from initView and configTaskWyxxAdapter from
    * initRecycler, so it must run after both.
    */
   private void initDatas() {
      if (tuban != null) {
         isChange = false;
         if (taskInfo.f_needsign == 1) {
            signP.setVisibility(View.VISIBLE);
            // A null or empty signature leaves the image view untouched; otherwise the Base64 text
            // is decoded to bytes and then to a bitmap.
            if (fieldKeyValue.get(F_SIGN) != null && !fieldKeyValue.get(F_SIGN).equals("")) {
               signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(fieldKeyValue.get(F_SIGN)), 0, Base64.decode(fieldKeyValue.get(F_SIGN)).length));
            }
         } else {
            signP.setVisibility(View.GONE);
         }
         audioMedias.clear();
         if (!mIsOnlinePreview) {
            // Selects rows whose f_galleryid is the record id and whose f_type is 3, oldest first
            // by f_time.
            String[] where = {fieldKeyValue.get(F_ID), String.valueOf(3)};
            List<Media> audios = dataManager.selectMedias("where f_galleryid=? and f_type = ? ", where, " order by f_time asc", null, error);
            audioMedias.addAll(audios);
            // The adapter may not exist yet if this runs before initRecycler, in which case only
            // the list is filled.
            if (audioAdapter != null) {
               audioAdapter.setItems(audioMedias);
               audioAdapter.notifyDataSetChanged();
            }
         }
         // Only fields flagged f_isoutwork are handed to the edit adapter, in tuban's order.
         List<TaskField> taskFields = new ArrayList<>();
         for (TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_isoutwork == 1) {
               taskFields.add(taskField);
            }
         }
         configTaskWyxxAdapter.setDatas(taskFields);
      }
   }

   /**
    * Builds the audio adapter, whose item handlers hold all playback logic, and the field-edit
    * adapter that initDatas later fills.
    */
   private void initRecycler() {
      audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
      // Keeps up to 50 off-screen audio rows bound rather than rebinding them.
      audioRecordRecycler.setItemViewCacheSize(50);
      (audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {

         @Override
         protected void convert(CommonViewHolder holder, Media media, int position) {
            // The long-click flag mirrors preview mode; the long-click handler also returns false
            // in preview.
            LinearLayout timeLenghLayout = (LinearLayout) holder.getView(R.id.time_length);
            if (mIsOnlinePreview) {
               timeLenghLayout.setLongClickable(false);
            } else {
               timeLenghLayout.setLongClickable(true);
            }
            ImageView left = (ImageView) holder.getView(R.id.audio_img);
            TextView timeTv = (TextView) holder.getView(R.id.time_tv);
            if (media != null) {
               // Width comes from the clip length via getAudioLenght; height is fixed at 35dp with
               // a 10dp left margin.
               LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getAudioLenght(media.getTimeLength()), DensityUtil.dip2px(getActivity(), 35));
               layoutParams.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
               timeLenghLayout.setLayoutParams(layoutParams);
               timeTv.setText(media.getTimeLength() + "″");
            }
            // After notifyDataSetChanged rebinds, the item whose start flag is set restarts its
            // animation and becomes the shared animationDrawable.
            if (media.isStart()) {
               animationDrawable = (AnimationDrawable) left.getDrawable();
               animationDrawable.start();
            }
            timeLenghLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {

                  // Second click on the playing clip: reset the animation to its first frame,
                  // release the player, rebind and clear isPlay.
                  if (isPlay && playMedia != null && playMedia == media) {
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

                  // Any other click stops the previous animation and marks only the clicked clip
                  // as started, so the rebind below starts its animation alone.
                  if (animationDrawable != null) {
                     animationDrawable.selectDrawable(0);
                     animationDrawable.stop();
                  }
                  for (Media temp : audioMedias) {
                     if (temp == media) {
                        temp.setStart(true);
                     } else {
                        temp.setStart(false);
                     }
                  }
                  MediaManager.release();
                  notifyDataSetChanged();
                  isPlay = true;
                  playMedia = media;
                  // Preview plays from the download URL, otherwise from the local file.
                  String audioPath = mIsOnlinePreview ? media.getDownloadUrl() : media.getLocalPath();
                  // A non-preview clip with no local file is downloaded first; otherwise it plays
                  // directly.
                  if (!mIsOnlinePreview && (media.getLocalPath() == null || media.getLocalPath().equals(""))) {
                     media.getDownloadUrl();
                     // The download runs inside map; its result is delivered through
                     // RxJavaUtil.transformerToMain, and the subscription is kept in
                     // downloadDisposables.
                     downloadDisposables.add(Observable.just(1).map(new Function<Integer, File>() {

                        @Override
                        public File apply(Integer integer) throws Exception {
                           // Files go into a folder per record id, named after the media id with
                           // an .mp3 suffix; createNewFile does nothing if the file already
                           // exists.
                           File dir = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + fieldKeyValue.get(F_ID));
                           if (!dir.exists()) {
                              dir.mkdirs();
                           }
                           File saveFile = new File(dir.getAbsolutePath(), media.getId() + ".mp3");
                           saveFile.createNewFile();
                           // The server path is preferred over the download URL; an empty result
                           // from getObsUrl falls back to that raw URL.
                           String downloadurl = TextUtils.isEmpty(media.getServerpath()) ? media.getDownloadUrl() : media.getServerpath();
                           String obsurl = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl(downloadurl, error);
                           if (TextUtils.isEmpty(obsurl)) {
                              obsurl = downloadurl;
                           }
                           if (((SurveyApp) getActivity().getApplication()).getSurveyLogic().downloadSamllFile(saveFile, error, obsurl)) {
                              return saveFile;
                           }
                           // A failed download reaches the error consumer below, which resets the
                           // play state and shows the download error.
                           throw new Exception(error.toString());
                        }
                     })
                             .compose(RxJavaUtil.<File>transformerToMain())
                             .subscribe(new Consumer<File>() {

                                @Override
                                public void accept(File file) throws Exception {
                                   // The local path is stored in memory and in the gallery
                                   // database so the next click plays the file directly; a failed
                                   // database write only shows a toast and playback still starts.
                                   media.setLocalPath(file.getAbsolutePath());
                                   if (!GalleryDbManager.getInstance(getActivity()).updateMediaLocaPathByID(media.getId(), file.getAbsolutePath(), error)) {
                                      Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                   }
                                   // On completion the animation and isPlay are reset, but the
                                   // clip's start flag stays set.
                                   MediaManager.playSound(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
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

                             }, new Consumer<Throwable>() {

                                @Override
                                public void accept(Throwable throwable) throws Exception {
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
                     // Direct playback uses the same completion reset as the downloaded case.
                     MediaManager.playSound(audioPath, new MediaPlayer.OnCompletionListener() {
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
            // Long press asks for confirmation, then deletes the clip's row by media id and record
            // id, removes it from the list and marks the record changed.
            timeLenghLayout.setOnLongClickListener(new View.OnLongClickListener() {
               @Override
               public boolean onLongClick(View v) {
                  if (mIsOnlinePreview) return false;
                  showComfrimDlg("是否删除该语音？", new LogoffDialog.OnDialogListener() {
                     @Override
                     public void setConfirm(LogoffDialog dialog) {
                        dialog.dismiss();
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
                  // Returning true consumes the long press, so no click follows it.
                  return true;
               }
            });
         }
      }).setItems(audioMedias);
      audioRecordRecycler.setAdapter(audioAdapter);

      //自定义字段
      outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
      // Separates field rows with a 1dp divider in divider_color.
      outworkeditRecycler.addItemDecoration(new ItemDecorationPowerful(1, rootView.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(rootView.getContext(), 1)));
      configTaskWyxxAdapter = new ConfigTaskWyxxAdapter();
      outworkeditRecycler.setAdapter(configTaskWyxxAdapter);
   }

   /**
    * Binds views; tapping the signature area opens SignActivity, whose result comes back through
    * the broadcast receiver, not an activity result.
    */
   private void initView() {
      signP = (RelativeLayout) rootView.findViewById(R.id.sign_p);
      signName = (TextView) rootView.findViewById(R.id.sign_name);
      signView = (RelativeLayout) rootView.findViewById(R.id.sign_view);
      signImg = (ImageView) rootView.findViewById(R.id.sign_img);
      signIcon = (ImageView) rootView.findViewById(R.id.sign_icon);
      audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);
      signView.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SignActivity.class);
            startActivity(intent);
         }
      });
      outworkeditRecycler = (RecyclerView) rootView.findViewById(R.id.outwork_edit_infos_recycler);
      // Treats the keyboard as shown when the window's hidden height exceeds a third of the
      // screen, e.g. screen 1920, visible bottom 1100 gives 820 > 640, so shown.
      keyBoardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
         public void onGlobalLayout() {
            Rect r = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
            int heightDifference = screenHeight - r.bottom;
            boolean isKeyboardShown = heightDifference > screenHeight / 3;
            if (onKeyBoardLister != null) {
               onKeyBoardLister.showBaord(isKeyboardShown);
            }
         }
      };
      // Attached to signP's tree observer; onDestroyView removes it from the same view.
      signP.getViewTreeObserver().addOnGlobalLayoutListener(keyBoardLayoutListener);
   }

   /**
    * Registered on each onCreateView and unregistered in onDestroyView, so the two calls stay
    * paired.
    */
   private void registReciver() {
      signResultReciver = new SignResultReciver();
      ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION), ContextCompat.RECEIVER_NOT_EXPORTED);
   }

   /**
    * Yes/no dialog; setConfirm receives the yes choice, and the size is set only after show.
    */
   private void showComfrimDlg(String content, LogoffDialog.OnDialogListener onDialogListener) {
      LogoffDialog dialog = new LogoffDialog(getActivity(), null, content, 2);
      dialog.setOnDialogListener(onDialogListener);
      dialog.setOperateStr("否", "是");
      dialog.show();
      dialog.setWH(0.85, 0.22);
   }


   /******************
    * 音频操作
    *************************/
   @Override
   public void addAudio(Media media) {
      audioMedias.add(media);
      isChange = true;
      if (audioAdapter != null) {
         for (Media media1 : audioMedias) {
            media1.setStart(false);
         }
         audioAdapter.notifyDataSetChanged();
      }
   }

   @Override
   public void setOrginGallery(Gallery gallery) {

   }

   /**
    * isChange wins first; then each entry in the adapter's contents map is compared with its
    * field's value as a string, e.g. stored 5 and entry "5" match, but "5.0" counts as a change,
    * as does any entry against a null original.
    */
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
                  String value = contents.get(key);
                  Object orginvalue = taskField.getValue();
                  if (orginvalue != null) {
                     orginvalue = orginvalue.toString();
                  }

                  if (!value.equals(orginvalue)) {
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
                  String value = contents.get(key);
                  Object orginvalue = taskField.getValue();
                  // As in checkChange, the original is compared as a string.
                  if (!value.equals(orginvalue == null ? null : orginvalue.toString())) {
                     return true;
                  }
               }
            }
         }
      }
      return false;
   }

   /**
    * 恢复自定义字段值
    */
   public void initDatas(ConfigTaskTuban tuban) {
      this.tuban = tuban;
      orginValues.clear();
      fieldKeyValue.clear();
      for (TaskField taskField : tuban.getTaskFields()) {
         if (taskField.f_isoutwork == 1) {
            orginValues.put(taskField, taskField.getValue());
         }
         if (taskField.f_fieldname.equals(F_ID) || taskField.f_fieldname.equals(F_SIGN)) {
            fieldKeyValue.put(taskField.f_fieldname.equals(F_ID) ? F_ID : F_SIGN, (String) taskField.getValue());
         }
      }
      initDatas();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wyxx_config_task, container, false);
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
         signP.getViewTreeObserver().removeOnGlobalLayoutListener(keyBoardLayoutListener);
      }
      if (signResultReciver != null) {
         getActivity().unregisterReceiver(signResultReciver);
      }
   }

   @Override
   public boolean save(Gallery gallery) {
      //自定义字段
      if (configTaskWyxxAdapter != null) {
         HashMap<String, String> contents = configTaskWyxxAdapter.contents;
         for (String key : contents.keySet()) {
            for (TaskField taskField : tuban.getTaskFields()) {
               if (taskField.f_fieldname.equals(key)) {
                  String fildType = taskField.f_fieldtype;
                  Object fieldValue = contents.get(key);
                  switch (fildType) {
                     case "double":
                     case "decimal":
                        fieldValue = StringUtil.getDouble((String) fieldValue, 0.0);
                        break;
                     case "int":
                     case "int4":
                        fieldValue = StringUtil.getInt((String) fieldValue, 0);
                        break;
                  }
                  taskField.setValue(fieldValue);
                  break;
               }
            }
         }
      }
      return true;
   }


   @Override
   public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
      this.onKeyBoardLister = onKeyBoardLister;
   }


   /**
    * Takes the "sign" extra from SignActivity's broadcast, stores it in the f_sign field and
    * fieldKeyValue, marks the record changed and shows the decoded image.
    */
   class SignResultReciver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
         if (intent != null) {
            String signStr = intent.getStringExtra("sign");
            // 对应字段的值
            if (tuban != null) {
               for (TaskField taskField : tuban.getTaskFields()) {
                  if (taskField.f_fieldname.equals(F_SIGN)) {
                     taskField.setValue(signStr);
                     fieldKeyValue.put(F_SIGN, signStr);
                     isChange = true;
                     break;
                  }
               }
            } else {
               // Broadcasts that arrive before any tuban is set are ignored.
               return;
            }
            if (signImg != null) {
               signImg.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(signStr), 0, Base64.decode(signStr).length));
            }
         }
      }
   }

}
