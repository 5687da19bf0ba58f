/*
 * Edits one task record (a tuban) in a form with five special rows, a list of other outwork
 * fields, a list of audio clips and an optional signature. onCreateView sets things up in a fixed
 * order: register the signature receiver, bind views, build both lists, build the option lists,
 * then fill everything from the record through initDatas. Each special row keeps an origin value
 * read from the record and an after value that its picker changes. checkChange compares those
 * pairs, the adapter's edited text and the isChange flag to decide whether the record changed.
 * save writes the adapter text and the after values back into the record's TaskField objects, and
 * audio clips are loaded, played, downloaded and deleted through dataManager, MediaManager and
 * GalleryDbManager.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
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
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.dialog.ConfigOneLevelSelectPop;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.YearPickerDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.wyjz.util.Base64;
import app.recycler.CommonAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host drives this fragment through the overridden hooks below: addAudio, checkChange,
 * checkChangeWithoutAudio, save, setOnKeyBoardLister and setOrginGallery. The constructor must
 * receive the record before the view is created.
 */
public class ConfigTaskDcwyFragment extends BaseWithAudioFragment {
  /**
   * These field names are compared with TaskField.f_fieldname. F_ID, F_SIGN and F_TBBH are cached
   * in fieldKeyValue, and the other five each drive a dedicated row instead of the generic field
   * list.
   */
  private static final String F_ID = "f_id";
  private static final String F_SIGN = "f_sign";
  private static final String F_DCJG = "f_dcjg";
  private static final String F_DCNF = "f_dcnf";
  private static final String F_DCZT = "f_dczt";
  private static final String F_DCRW = "f_dcrw";
  private static final String F_HCDY = "f_hcdy";
  private static final String F_TBBH = "f_tbbh";
  /**
   * When true, local media is not loaded, long-press delete is turned off, and playback uses each
   * clip's download URL instead of a local file.
   */
  private boolean mIsOnlinePreview;
  /**
   * SignResultReciver is registered for this action with RECEIVER_NOT_EXPORTED, so only broadcasts
   * from this app reach it.
   */
  public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
  /**
   * 最大录音时长 180秒
   */
  public static final int MaxAudioTime = 180;
  private RelativeLayout signView;
  private RelativeLayout signP;
  /**
   * The listener is kept in a field so onDestroyView can remove the same instance from signP's
   * tree observer.
   */
  private ViewTreeObserver.OnGlobalLayoutListener keyBoardLayoutListener;
  private ImageView signImg;
  private TextView signName;
  private ImageView signIcon;
  private TextView name_dcjg,name_dcnf,name_dczt,name_dcrw,name_hcdy;
  private TextView tv_dcjg,tv_dcnf,tv_dczt,tv_dcrw,tv_hcdy;
  private View view_dc,view_dcjg,view_dcnf,view_dczt,view_dcrw,view_hcdy;
  private ViewGroup rootView;
  private RecyclerView outworkeditRecycler;
  private RecyclerView audioRecordRecycler;
  private CommonAdapter<Media> audioAdapter;
  private ConfigTaskWyxxAdapter configTaskWyxxAdapter;
  /**
   * A shared out-parameter passed to the data manager, OBS-URL, download and gallery calls. The
   * download path throws its text as the exception message, which is then shown in a toast.
   */
  private StringBuffer error = new StringBuffer();
  /**
   * This is the same list instance given to audioAdapter.setItems, so adding or removing here
   * shows up after notifyDataSetChanged.
   */
  private List<Media> audioMedias = new ArrayList<>();
  /**
   * Set by adding or deleting audio and by a new signature, and reset to false by initDatas.
   * checkChange returns true at once when it is set, while checkChangeWithoutAudio ignores it.
   */
  private boolean isChange;

  // 动画相关
  private boolean isPlay;
  private AnimationDrawable animationDrawable;
  private Media playMedia;

  //枚举选项集合
  private List<SelectBean> jgBeanList=new ArrayList<>();
  private List<SelectBean> ztBeanList=new ArrayList<>();
  private List<SelectBean> rwBeanList=new ArrayList<>();
  private List<SelectBean> dyBeanList=new ArrayList<>();

  private SignResultReciver signResultReciver;
  private BaseFragment.OnKeyBoardLister onKeyBoardLister;
  private ConfigTaskInfo taskInfo;
  private ConfigTaskTuban tuban;
  /**
   * Holds the value of each field with f_isoutwork == 1, keyed by the TaskField itself, as read in
   * the constructor or in initDatas(tuban).
   */
  private Map<TaskField, Object> orginValues = new HashMap<>();
  /**
   * Holds only the values of f_id, f_sign and f_tbbh, so media queries, the signature image and
   * the visibility of view_dc don't have to search the field list.
   */
  private Map<String, String> fieldKeyValue = new HashMap<>();
  private ConfigTaskDataManager dataManager;

  //选择控件原始值
  private String originDcjg;
  private String originDczt;
  private String originDcrw;
  private String originDcnf;
  private String originHcdy;


  //多选控件填写修改用于保存
  private String afterDcjg;
  private String afterDczt;
  private String afterDcrw;
  private String afterDcnf;
  private String afterHcdw;


  /**
   * This constructor leaves taskInfo, tuban and dataManager unset, so initDatas() skips all of its
   * work because of its null check on tuban.
   */
  public ConfigTaskDcwyFragment() {
  }

  @SuppressLint({"NewApi", "ValidFragment"})
  public ConfigTaskDcwyFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, boolean isOnlinePreview) {
    this.taskInfo = taskInfo;
    this.tuban = tuban;
    for (TaskField taskField : tuban.getTaskFields()) {
      if (taskField.f_isoutwork == 1) {
        this.orginValues.put(taskField, taskField.getValue());
      }

      // Fields other than the three cached keys stop here, after the outwork snapshot above.
      if (!taskField.f_fieldname.equals(F_ID) && !taskField.f_fieldname.equals(F_SIGN) && !taskField.f_fieldname.equals(F_TBBH)) {
        continue;
      }
      fieldKeyValue.put(taskField.f_fieldname, (String) taskField.getValue());
    }
    mIsOnlinePreview = isOnlinePreview;

    // Each task table has its own database file, named after the table: table name t gives
    // CONFIG_TASK_PATH/t.db. The full field list is passed in as the schema.
    dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(),
            SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
            taskInfo.f_tablename,tuban.getTaskFields());
  }

  /**
   * 根据录音实际时长 确定其长度显示
   *
   * @param length 秒
   */
  private int getAudioLenght(long length) {
    // maxWith minus minWith is always dip2px(150), so the screen width cancels out and only the
    // 150 dp span is spread over MaxAudioTime.
    int res = 0;
    int maxWith = DensityUtil.getScreenWidth(getActivity());
    int minWith = maxWith - DensityUtil.dip2px(getActivity(), 150);

    // 录音超过最大时长时按最大时长计算，长度为最小长度加上按时长比例增加的宽度
    if (length > MaxAudioTime) {
      length = MaxAudioTime;
    }
    // Width per second uses float division. With dip2px(150) = 450 px, each second adds 450 /
    // 180 = 2.5 px. A 60 s clip is then dip2px(50) + 150 px wide, and anything over 180 s stops
    // growing at dip2px(50) + 450 px.
    float widthMulity = (maxWith - minWith) / (float) MaxAudioTime;
    // The 50 dp base means a 0 s clip still gets a visible bubble.
    res = DensityUtil.dip2px(getActivity(), 50) + (int) (widthMulity * length);
    return res;
  }

  /**
   * Fills the whole form from tuban. It reloads the audio clips, sets up the signature panel,
   * shows only the special rows this record has, and sends the remaining outwork fields to the
   * generic adapter. It needs initView and initRecycler to have run first.
   */
  private void initDatas() {
    if (this.tuban != null) {
      this.isChange = false;
      // The signature panel shows only when the task's f_needsign is 1. The stored signature is
      // Base64 text that is decoded into a bitmap.
      if (taskInfo.f_needsign == 1) {
        signP.setVisibility(View.VISIBLE);
        //待做签名
        if (fieldKeyValue.get(F_SIGN) != null && !fieldKeyValue.get(F_SIGN).equals("")) {
          signImg.setImageBitmap(
                  BitmapFactory.decodeByteArray(Base64.decode(fieldKeyValue.get(F_SIGN)), 0, Base64.decode(fieldKeyValue.get(F_SIGN)).length));
        }
      } else {
        signP.setVisibility(View.GONE);
      }
      /**
       *加载录音文件 f_galleyryId 实体id f_type 1 图片 2 视频 3音频
       */
      audioMedias.clear();
      // Clips are looked up by gallery id = this record's f_id and f_type = 3, oldest first by
      // f_time. Online preview skips the local database, so the list stays empty.
      if (!mIsOnlinePreview) {
        String[] selectionValues = new String[]{fieldKeyValue.get(F_ID), String.valueOf(3)};
        List<Media> medias = dataManager.selectMedias("where f_galleryid=? and f_type = ? ",
                selectionValues, " order by f_time asc", null, error);
        audioMedias.addAll(medias);

        // Rebinding is needed because initDatas(tuban) can load a new record into an adapter that
        // already exists.
        if (audioAdapter != null) {
          audioAdapter.setItems(audioMedias);
          audioAdapter.notifyDataSetChanged();
        }
      }

      // All five rows are hidden first, so a row whose field is absent from this record stays
      // hidden, even after a record that had it.
      view_dcjg.setVisibility(View.GONE);
      view_dcnf.setVisibility(View.GONE);
      view_dczt.setVisibility(View.GONE);
      view_dcrw.setVisibility(View.GONE);
      view_hcdy.setVisibility(View.GONE);

      List<TaskField> filterFields = new ArrayList<>();
      for (TaskField taskField : tuban.getTaskFields()) {
        if(F_DCJG.equals(taskField.f_fieldname)){
          view_dcjg.setVisibility(View.VISIBLE);
          name_dcjg.setText(taskField.f_alias+":");
          // String.valueOf gives the text "null" for a missing value. The same
          // StringUtil.getString(..., "null", "") wrapping is applied to both sides in
          // checkChange, so both sides are compared in one form.
          this.originDcjg = StringUtil.getString(String.valueOf(taskField.getValue()), "null", "");
          this.afterDcjg=this.originDcjg;
          // Only the bean whose id equals the stored code is marked selected and shown. If none
          // matches, tv_dcjg keeps whatever text it had before.
          for (SelectBean bean : jgBeanList) {
            if (bean.id.equals(this.afterDcjg)) {
              bean.isSelect=true;
              tv_dcjg.setText(bean.name);
            } else {
              bean.isSelect = false;
            }
          }
        }else if(F_DCNF.equals(taskField.f_fieldname)){
          view_dcnf.setVisibility(View.VISIBLE);
          name_dcnf.setText(taskField.f_alias+":");
          this.originDcnf = StringUtil.getString(String.valueOf(taskField.getValue()), "null", "");
          this.afterDcnf=this.originDcnf;
          // The year is shown as stored text, since this row uses a year picker rather than an
          // option list.
          tv_dcnf.setText(this.originDcnf);
        }else if(F_DCZT.equals(taskField.f_fieldname)){
          view_dczt.setVisibility(View.VISIBLE);
          name_dczt.setText(taskField.f_alias+":");
          // The stored value of this field is not read. origin and after are both set to "HC", and
          // no click listener is set on view_dczt in initView, so save writes "HC" here.
          this.originDczt = "HC";
          this.afterDczt=this.originDczt;
        }else if(F_DCRW.equals(taskField.f_fieldname)){
          view_dcrw.setVisibility(View.VISIBLE);
          name_dcrw.setText(taskField.f_alias+":");
          this.originDcrw = StringUtil.getString(String.valueOf(taskField.getValue()), "null", "");
          this.afterDcrw = this.originDcrw;
          // The codes are zero-padded strings, so a stored "1" matches no bean, while "01" matches
          // the first one.
          for (SelectBean bean : rwBeanList) {
            if (bean.id.equals(this.afterDcrw)) {
              bean.isSelect = true;
              tv_dcrw.setText(bean.name);
            } else {
              bean.isSelect = false;
            }
          }
        }else if(F_HCDY.equals(taskField.f_fieldname)){
          view_hcdy.setVisibility(View.VISIBLE);
          name_hcdy.setText(taskField.f_alias+":");
          this.originHcdy = StringUtil.getString(String.valueOf(taskField.getValue()), "null", "");
          this.afterHcdw = this.originHcdy;
          for (SelectBean bean : dyBeanList) {
            if (bean.id.equals(this.afterHcdw)) {
              bean.isSelect = true;
              tv_hcdy.setText(bean.name);
            } else {
              bean.isSelect = false;
            }
          }
        }else if (taskField.f_isoutwork == 1)
          filterFields.add(taskField);
      }

      // This dereference needs initRecycler to have created the adapter, which onCreateView
      // ensures by calling it before initDatas.
      this.configTaskWyxxAdapter.setDatas(filterFields);
      // The view_dc block is shown when the cached f_tbbh is null, empty or the text "null" in any
      // letter case. It is hidden when the record has a real number.
      if(TextUtils.isEmpty(fieldKeyValue.get(F_TBBH)) || "null".equalsIgnoreCase(fieldKeyValue.get(F_TBBH))){
        view_dc.setVisibility(View.VISIBLE);
      }else{
        view_dc.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Rebuilds the four option lists, marking each bean selected when its code equals the matching
   * origin value. In onCreateView this runs before initDatas, so the origin values are still null
   * and nothing is marked; initDatas then sets the flags.
   */
  private void initEnum(){
    jgBeanList.clear();
    jgBeanList.add(new SelectBean("BJ","北京督察局","BJ".equals(originDcjg)));
    jgBeanList.add(new SelectBean("SY","沈阳督察局","SY".equals(originDcjg)));
    jgBeanList.add(new SelectBean("SH","上海督察局","SH".equals(originDcjg)));
    jgBeanList.add(new SelectBean("NJ","南京督察局","NJ".equals(originDcjg)));
    jgBeanList.add(new SelectBean("JN","济南督察局","JN".equals(originDcjg)));
    jgBeanList.add(new SelectBean("GZ","广州督察局","GZ".equals(originDcjg)));
    jgBeanList.add(new SelectBean("WH","武汉督察局","WH".equals(originDcjg)));
    jgBeanList.add(new SelectBean("CD","成都督察局","CD".equals(originDcjg)));
    jgBeanList.add(new SelectBean("XA","西安督察局","XA".equals(originDcjg)));
    jgBeanList.add(new SelectBean("ZD","总督察办","ZD".equals(originDcjg)));

    ztBeanList.clear();
    ztBeanList.add(new SelectBean("HC","核查","HC".equals(originDczt)));
    ztBeanList.add(new SelectBean("YS","疑似","YS".equals(originDczt)));
    ztBeanList.add(new SelectBean("WT","问题","WT".equals(originDczt)));
    ztBeanList.add(new SelectBean("ZG","整改","ZG".equals(originDczt)));

    // Codes run "01" to "12" as two-character strings and are compared by exact String equality.
    rwBeanList.clear();
    rwBeanList.add(new SelectBean("01","农村乱占耕地建房","01".equals(originDcrw)));
    rwBeanList.add(new SelectBean("02","重点工程项目未批先建","02".equals(originDcrw)));
    rwBeanList.add(new SelectBean("03","挖田造湖","03".equals(originDcrw)));
    rwBeanList.add(new SelectBean("04","“大棚房”问题","04".equals(originDcrw)));
    rwBeanList.add(new SelectBean("05","批而未供土地","05".equals(originDcrw)));
    rwBeanList.add(new SelectBean("06","闲置土地","06".equals(originDcrw)));
    rwBeanList.add(new SelectBean("07","永久基本农田保护制度落实情况","07".equals(originDcrw)));
    rwBeanList.add(new SelectBean("08","补充耕地项目","08".equals(originDcrw)));
    rwBeanList.add(new SelectBean("09","省域内城乡建设用地增减挂钩项目","09".equals(originDcrw)));
    rwBeanList.add(new SelectBean("10","跨省域调剂项目拆旧复垦情况","10".equals(originDcrw)));
    rwBeanList.add(new SelectBean("11","省级土地卫片执法监管职责履行情况","11".equals(originDcrw)));
    rwBeanList.add(new SelectBean("12","2019年耕地保护督察发现问题整改情况","12".equals(originDcrw)));

    // Codes here are single letters "A" to "D".
    dyBeanList.clear();
    dyBeanList.add(new SelectBean("A","项目","A".equals(originHcdy)));
    dyBeanList.add(new SelectBean("B","图斑","B".equals(originHcdy)));
    dyBeanList.add(new SelectBean("C","房屋","C".equals(originHcdy)));
    dyBeanList.add(new SelectBean("D","其他","D".equals(originHcdy)));

  }

  /**
   * Sets up the audio list with its click, playback, download and delete logic, and the generic
   * field list with a 1 dp divider. It must run after initView, because it uses the recyclers
   * found there.
   */
  private void initRecycler() {

    audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    // RecyclerView keeps up to 50 off-screen item views before recycling them.
    audioRecordRecycler.setItemViewCacheSize(50);
    // Each row's bubble width follows the clip length, and a row whose media is flagged as started
    // restarts its icon animation when it is bound.
    audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {
      @Override
      protected void convert(CommonViewHolder holder, Media data, int position) {

        LinearLayout timeLayout = (LinearLayout) holder.getView(R.id.time_length);
        // In preview, long-press is turned off here, and the long-click handler also returns false
        // as a second guard.
        if (mIsOnlinePreview) {
          timeLayout.setLongClickable(false);
        } else {
          timeLayout.setLongClickable(true);
        }

        ImageView audioIcon = (ImageView) holder.getView(R.id.audio_img);
        TextView audioTime = (TextView) holder.getView(R.id.time_tv);
        if (data != null) {
          // The bubble is 35 dp tall with a 10 dp left margin, and its width comes from
          // getAudioLenght.
          LinearLayout.LayoutParams laparmes = new LinearLayout.LayoutParams(getAudioLenght(data.getTimeLength()), DensityUtil.dip2px(getActivity(), 35));
          laparmes.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
          timeLayout.setLayoutParams(laparmes);

          audioTime.setText(data.getTimeLength() + "″");
        }

        // Rebinding after notifyDataSetChanged is what starts the animation of the clip just
        // marked as started. It also replaces animationDrawable, which the stop paths use later.
        if (data.isStart()) {
          animationDrawable = (AnimationDrawable) audioIcon.getDrawable();
          animationDrawable.start();
        }

        timeLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            //其他音频重置，并且单独播放当前点击的音频
            if (isPlay && playMedia != null && playMedia == data) {
              data.setStart(false);
              if (animationDrawable != null) {
                animationDrawable.selectDrawable(0);
                animationDrawable.stop();
              }
              MediaManager.release();
              notifyDataSetChanged();
              isPlay = false;
            } else {
              // A tap on any other clip first stops the old animation and player, then marks only
              // the tapped clip as started.
              if (animationDrawable != null) {
                animationDrawable.selectDrawable(0);
                animationDrawable.stop();
              }
              for (Media media : audioMedias) {
                if (media == data) {
                  media.setStart(true);
                } else {
                  media.setStart(false);
                }
              }
              MediaManager.release();
              notifyDataSetChanged();
              isPlay = true;
              playMedia = data;

              //播放
              String localPath = "";
              // In preview the download URL is handed straight to MediaManager. Otherwise the
              // stored local path is used.
              if (mIsOnlinePreview) {
                localPath = data.getDownloadUrl();
              } else {
                localPath = data.getLocalPath();
              }
              // Outside preview, a clip without a local file is downloaded first and played only
              // after the download succeeds.
              if (!mIsOnlinePreview && (data.getLocalPath() == null || data.getLocalPath().equals(""))) {
                //本地不存在下载在线文件
                String downloadUrl = data.getDownloadUrl();
                // Observable.just(1) only triggers the map step, which does the file and network
                // work. The returned disposable goes into downloadDisposables, a collection from
                // the base class.
                downloadDisposables.add(Observable.just(1)
                        .map(new Function<Integer, File>() {
                          @Override
                          public File apply(Integer integer) throws Exception {
                            // Downloads go to CONFIG_TASK_PATH/<record f_id>/<media id>.mp3. The
                            // folder is created if missing, and the empty file is created before
                            // writing.
                            File dir = new File(SurveyApp.CONFIG_TASK_PATH + File.separator +fieldKeyValue.get(F_ID));
                            if (!dir.exists()) dir.mkdirs();
                            File file = new File(dir.getAbsolutePath(), data.getId() + ".mp3");
                            file.createNewFile();

                            String downplayAudioUrl = "";
                            // The server path is preferred over the download URL whenever it is
                            // set.
                            if (TextUtils.isEmpty(data.getServerpath())) {
                              downplayAudioUrl = data.getDownloadUrl();
                            } else {
                              downplayAudioUrl = data.getServerpath();
                            }
                            // The converted OBS URL replaces the source only when it is not empty.
                            // Otherwise the raw URL is downloaded.
                            String filePath = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl(downplayAudioUrl, error);
                            if(!TextUtils.isEmpty(filePath)){
                              downplayAudioUrl = filePath;
                            }
                            boolean isDownSuccess = ((SurveyApp) getActivity()
                                    .getApplication()).getSurveyLogic()
                                    .downloadSamllFile(file, error, downplayAudioUrl);
                            if (isDownSuccess) {
                              return file;
                            } else {
                              // A failed download becomes an exception carrying the error buffer's
                              // text, which the error consumer below shows as a toast.
                              throw new Exception(error.toString());
                            }
                          }
                        }).compose(RxJavaUtil.<File>transformerToMain()).subscribe(new Consumer<File>() {
                  @Override
                  public void accept(File file) throws Exception {
                    // The path is stored both on the in-memory Media and in GalleryDbManager, so
                    // the next tap plays the file directly. A failed database write only shows a
                    // toast, and playback still goes ahead.
                    data.setLocalPath(file.getAbsolutePath());
                    if (!GalleryDbManager.getInstance(getActivity()).updateMediaLocaPathByID
                            (data.getId(), file.getAbsolutePath(), error))
                      Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                    //播放本地路径音频
                    MediaManager.playSound(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                      @Override
                      public void onCompletion(MediaPlayer mediaPlayer) {
                        // When playback ends, the flag and animation are reset without a rebind.
                        // isPlay is cleared only when an animation is held.
                        data.setStart(false);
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
                    // On failure the clip is put back to its idle look, and a rebind refreshes the
                    // list.
                    if (animationDrawable != null) {
                      animationDrawable.selectDrawable(0);
                      animationDrawable.stop();
                    }
                    data.setStart(false);
                    isPlay = false;
                    notifyDataSetChanged();
                    Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                  }
                }));
              } else {
                //直接播放
                MediaManager.playSound(localPath, new MediaPlayer.OnCompletionListener() {
                  @Override
                  public void onCompletion(MediaPlayer mediaPlayer) {
                    data.setStart(false);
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

        // A confirmed long-press deletes the clip's row, matched by media id and this record's
        // f_id, removes it from the list and marks the record changed. Returning true consumes the
        // long press, so the click handler does not also fire.
        timeLayout.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View view) {
            if (mIsOnlinePreview) return false;
            showComfrimDlg("是否删除该语音？", new LogoffDialog.OnDialogListener() {
              @Override
              public void setConfirm(LogoffDialog dialog) {
                dialog.dismiss();
                dataManager.deleteMedia("f_id = ? and f_galleryid = ?", new String[]{data.getId(), fieldKeyValue.get(F_ID)});

                audioMedias.remove(data);
                isChange = true;
                if (audioAdapter != null) audioAdapter.notifyDataSetChanged();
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
    // The adapter is given audioMedias itself, so later add, remove and clear calls on that list
    // reach the adapter.
    audioAdapter.setItems(audioMedias);
    audioRecordRecycler.setAdapter(audioAdapter);

    outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    int dividerWidth = 1;
    outworkeditRecycler.addItemDecoration(new ItemDecorationPowerful(1,
            rootView.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(rootView.getContext(), dividerWidth)));
    // The adapter has no fields yet here; initDatas gives it the record's generic fields.
    configTaskWyxxAdapter = new ConfigTaskWyxxAdapter();

    outworkeditRecycler.setAdapter(configTaskWyxxAdapter);
  }

  /**
   * Binds the views and sets the click listeners for the signature panel and three picker rows. It
   * needs rootView to be inflated already.
   */
  private void initView() {
    view_dc=rootView.findViewById(R.id.view_dc);
    view_dcjg=rootView.findViewById(R.id.view_dcjg);
    view_dcnf=rootView.findViewById(R.id.view_dcnf);
    view_dczt=rootView.findViewById(R.id.view_dczt);
    view_dcrw=rootView.findViewById(R.id.view_dcrw);
    view_hcdy=rootView.findViewById(R.id.view_hcdy);

    name_dcjg=rootView.findViewById(R.id.name_dcjg);
    name_dcnf=rootView.findViewById(R.id.name_dcnf);
    name_dczt=rootView.findViewById(R.id.name_dczt);
    name_dcrw=rootView.findViewById(R.id.name_dcrw);
    name_hcdy=rootView.findViewById(R.id.name_hcdy);

    tv_dcjg=rootView.findViewById(R.id.tv_dcjg);
    tv_dcnf=rootView.findViewById(R.id.tv_dcnf);
    tv_dczt=rootView.findViewById(R.id.tv_dczt);
    tv_dcrw=rootView.findViewById(R.id.tv_dcrw);
    tv_hcdy=rootView.findViewById(R.id.tv_hcdy);

    signP = (RelativeLayout) rootView.findViewById(R.id.sign_p);
    signName = (TextView) rootView.findViewById(R.id.sign_name);
    signView = (RelativeLayout) rootView.findViewById(R.id.sign_view);
    signImg = (ImageView) rootView.findViewById(R.id.sign_img);
    signIcon = (ImageView) rootView.findViewById(R.id.sign_icon);
    audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);

    // SignActivity is started without expecting a result. The signature comes back through the
    // ACTIVITY_SIGN_ACTIION broadcast handled by SignResultReciver.
    signView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        //弹出手写板
        Intent intent = new Intent(getActivity(), SignActivity.class);
        startActivity(intent);
      }
    });

    outworkeditRecycler = (RecyclerView) rootView.findViewById(R.id.outwork_edit_infos_recycler);
    //监听键盘高度
    keyBoardLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取当前界面可视部分
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                //获取屏幕的高度
                int heightDifference = screenHeight - r.bottom;
                //此处就是用来获取键盘高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                boolean isShow = heightDifference > screenHeight / 3;
                if (onKeyBoardLister != null) onKeyBoardLister.showBaord(isShow);
              }
            };
    // The listener is attached through signP's tree observer and removed from the same observer in
    // onDestroyView.
    signP.getViewTreeObserver().addOnGlobalLayoutListener(keyBoardLayoutListener);

    view_dcjg.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The picker is built with a null field and 0. Choosing an option changes only afterDcjg
        // and the label, not the isSelect flags in jgBeanList.
        ConfigOneLevelSelectPop levelSelectPop = new ConfigOneLevelSelectPop(getActivity(), null, 0, jgBeanList);
        levelSelectPop.setOnSelectListener(new ConfigOneLevelSelectPop.OnSelectListener() {
          @Override
          public void OnSelect(TaskField field, SelectBean enumBean) {
            afterDcjg = enumBean.id;
            tv_dcjg.setText(enumBean.name);
          }
        });
        levelSelectPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
      }
    });

    view_dcnf.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // 2020 is passed as getInt's default for the picker's starting year, used when afterDcnf
        // is empty or not a number.
        int year= StringUtil.getInt(afterDcnf,2020);

        // Month and day are fixed at 1. The callback's year parameter hides the local year, and
        // only that picked year is kept, as text.
        YearPickerDialog dialog=new YearPickerDialog(getActivity(), "请选择督察年份",
                3, new DatePickerDialog.OnDateSetListener() {
          @Override
          public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            afterDcnf=String.valueOf(year);
            tv_dcnf.setText(afterDcnf);
          }
        },year,1,1);
        dialog.show();
      }
    });

    view_dcrw.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ConfigOneLevelSelectPop levelSelectPop = new ConfigOneLevelSelectPop(getActivity(), null, 0, rwBeanList);
        levelSelectPop.setOnSelectListener(new ConfigOneLevelSelectPop.OnSelectListener() {
          @Override
          public void OnSelect(TaskField field, SelectBean enumBean) {
            afterDcrw = enumBean.id;
            tv_dcrw.setText(enumBean.name);
          }
        });
        levelSelectPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
      }
    });

    view_hcdy.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ConfigOneLevelSelectPop levelSelectPop = new ConfigOneLevelSelectPop(getActivity(), null, 0, dyBeanList);
        levelSelectPop.setOnSelectListener(new ConfigOneLevelSelectPop.OnSelectListener() {
          @Override
          public void OnSelect(TaskField field, SelectBean enumBean) {
            afterHcdw = enumBean.id;
            tv_hcdy.setText(enumBean.name);
          }
        });
        levelSelectPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
      }
    });

  }

  /**
   * 注册签名返回广播
   */
  private void registReciver() {
    signResultReciver = new SignResultReciver();
    ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION),
            ContextCompat.RECEIVER_NOT_EXPORTED);
  }

  /**
   * Confirm dialog used by the delete-clip flow. The two labels passed to setOperateStr are the no
   * and yes buttons, and setWH is called only after show().
   */
  private void showComfrimDlg(String message, LogoffDialog.OnDialogListener onDialogListener) {
    LogoffDialog dialog = new LogoffDialog(getActivity(), null, message, 2);
    dialog.setOnDialogListener(onDialogListener);
    dialog.setOperateStr("否", "是");
    dialog.show();
    dialog.setWH(0.85, 0.22);
  }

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
  public boolean checkChange() {
    if (isChange)
      return true;

    if (this.configTaskWyxxAdapter != null) {
      HashMap<String, String> contents = this.configTaskWyxxAdapter.contents;
      for (String fieldNamesKey : contents.keySet()) {
        for (TaskField taskField : tuban.getTaskFields()) {
          if (taskField.f_fieldname.equals(fieldNamesKey)) {
            String changeValue = contents.get(fieldNamesKey);
            Object oldValue = taskField.getValue();
            if (oldValue != null) {
              oldValue = oldValue.toString();
            }
            if (!changeValue.equals(oldValue))
              return true;
          }
        }
      }
    }

    if (!StringUtil.getString(this.afterDcjg, "null", "").equals(StringUtil.getString(this.originDcjg, "null", ""))) {
      return true;
    }

    if (!StringUtil.getString(this.afterDcnf, "null", "").equals(StringUtil.getString(this.originDcnf, "null", ""))) {
      return true;
    }

    if (!StringUtil.getString(this.afterDczt, "null", "").equals(StringUtil.getString(this.originDczt, "null", ""))) {
      return true;
    }

    if (!StringUtil.getString(this.afterDcrw, "null", "").equals(StringUtil.getString(this.originDcrw, "null", ""))) {
      return true;
    }

    if (!StringUtil.getString(this.afterHcdw, "null", "").equals(StringUtil.getString(this.originHcdy, "null", ""))) {
      return true;
    }
    // Reaching this line means every check above found no difference.
    return isChange;
  }

  @Override
  public boolean checkChangeWithoutAudio() {

    if (this.configTaskWyxxAdapter != null) {
      HashMap<String, String> contents = this.configTaskWyxxAdapter.contents;
      for (String fieldNamesKey : contents.keySet()) {
        for (TaskField taskField : tuban.getTaskFields()) {
          if (taskField.f_fieldname.equals(fieldNamesKey)) {
            String changeValue = contents.get(fieldNamesKey);
            Object oldValue = taskField.getValue();
            if (oldValue != null) {
              oldValue = oldValue.toString();
            }
            if (!changeValue.equals(oldValue))
              return true;
          }
        }
      }
    }

    if (!StringUtil.getString(this.afterDcjg, "null", "").equals(StringUtil.getString(this.originDcjg, "null", ""))) {
      return true;
    }

    if (!StringUtil.getString(this.afterDcnf, "null", "").equals(StringUtil.getString(this.originDcnf, "null", ""))) {
      return true;
    }

    if (!StringUtil.getString(this.afterDczt, "null", "").equals(StringUtil.getString(this.originDczt, "null", ""))) {
      return true;
    }

    if (!StringUtil.getString(this.afterDcrw, "null", "").equals(StringUtil.getString(this.originDcrw, "null", ""))) {
      return true;
    }

    if (!StringUtil.getString(this.afterHcdw, "null", "").equals(StringUtil.getString(this.originHcdy, "null", ""))) {
      return true;
    }
    return false;
  }

  /**
   * Loads a different record into the existing view, rebuilding both caches before filling the
   * form. dataManager still points at the database chosen in the constructor.
   */
  public void initDatas(ConfigTaskTuban tuban) {
    this.tuban = tuban;
    this.orginValues.clear();
    fieldKeyValue.clear();
    for (TaskField taskField : tuban.getTaskFields()) {
      if (taskField.f_isoutwork == 1) {
        this.orginValues.put(taskField, taskField.getValue());
      }
      // f_id, f_sign and f_tbbh are cached again from the new tuban, as in the constructor, so
      // media lookups and the signature image follow it.
      if (taskField.f_fieldname.equals(F_ID) || taskField.f_fieldname.equals(F_SIGN) || taskField.f_fieldname.equals(F_TBBH)) {
        fieldKeyValue.put(taskField.f_fieldname, (String) taskField.getValue());
      }
    }
    initDatas();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The setup order matters: initView finds the views, initRecycler builds the adapters,
    // initEnum fills the option lists, and initDatas then needs all three.
    rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wyxx_config_dcwy, container, false);
    registReciver();
    initView();
    initRecycler();
    initEnum();
    initDatas();
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Both removals undo the registrations made in onCreateView.
    if (signP != null && keyBoardLayoutListener != null)
      signP.getViewTreeObserver().removeOnGlobalLayoutListener(keyBoardLayoutListener);
    if (signResultReciver != null)
      getActivity().unregisterReceiver(signResultReciver);
  }

  @Override
  public boolean save(Gallery gallery) {
    if (this.configTaskWyxxAdapter!=null) {
      HashMap<String, String> contents = this.configTaskWyxxAdapter.contents;
      for (String fieldNamesKey : contents.keySet()) {
        for (TaskField taskField : tuban.getTaskFields()) {
          if (taskField.f_fieldname.equals(fieldNamesKey)) {
            Object value = contents.get(fieldNamesKey);
            switch (taskField.f_fieldtype) {
              case "int4":
              case "int":
                value = StringUtil.getInt((String) value, 0);
                break;
              case "double":
              case "decimal":
                value = StringUtil.getDouble((String) value, 0.0);
                break;
              default:
                break;
            }
            taskField.setValue(value);
            // Only the first field with a matching name is updated for each edited key.
            break;
          }
        }
      }
    }

    // Each of the five special fields is written whether or not it changed, and the DCZT field
    // receives "HC". This method then reports success in every case.
    for (TaskField taskField : tuban.getTaskFields()) {
      String afterValue="";
      if(F_DCJG.equals(taskField.f_fieldname)){
        afterValue=this.afterDcjg;
      }else if(F_DCNF.equals(taskField.f_fieldname)){
        afterValue=this.afterDcnf;
      }else if(F_DCZT.equals(taskField.f_fieldname)){
        afterValue=this.afterDczt;
      }else if(F_DCRW.equals(taskField.f_fieldname)){
        afterValue=this.afterDcrw;
      }else if(F_HCDY.equals(taskField.f_fieldname)){
        afterValue=this.afterHcdw;
      }else
        continue;

      taskField.setValue(afterValue);
    }
    return true;
  }

  @Override
  public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
    this.onKeyBoardLister = onKeyBoardLister;
  }

  @Override
  public void setOrginGallery(Gallery orginGallery) {
  }

  /**
   * Handles the signature that SignActivity broadcasts as a Base64 string in the "sign" extra. It
   * stores the signature in the F_SIGN field and in fieldKeyValue, marks the record changed and
   * shows the image.
   */
  class SignResultReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        String signResult = intent.getStringExtra("sign");
        //签名结果写入签名字段并显示
        if (tuban == null) return;
        for (TaskField taskField : tuban.getTaskFields()) {
          if (taskField.f_fieldname.equals(F_SIGN)) {
            taskField.setValue(signResult);
            fieldKeyValue.put(F_SIGN, signResult);
            isChange = true;
            break;
          }
        }
        // The image is decoded and shown even when the record has no F_SIGN field, in which case
        // isChange stays as it was.
        if (signImg != null) {
          signImg.setImageBitmap(
                  BitmapFactory.decodeByteArray(Base64.decode(signResult), 0, Base64.decode(signResult).length));
        }
      }
    }
  }
}
