/*
 * A form fragment for one surveyed record (a tuban and its TaskField list): it shows the record's
 * values, lets the user edit them, and writes the edits back into the same TaskField objects. The
 * constructor or initDatas(tuban) copies selected field values into fieldKeyValue, which is the
 * baseline that checkChange compares against; onCreateView then builds the views and fills them
 * in. Edits come from three places: the ConfigTaskWyxxAdapter's contents map, the three select
 * pops (which write the after* ids), and the ID-number and remark boxes; save() copies all of
 * these back into the fields. Photos from the camera or picker, audio clips and signature
 * broadcasts go into dataManager or fieldKeyValue and set isChange. The two tip texts report, for
 * each measurement block, whether its data is complete, partly entered or empty.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MediaPicViewActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTaskWyxxAdapter;
import com.garralin.cloudquery_leader.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.util.ChangeMediaTypetypeListener;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.dialog.ConfigOneLevelSelectPop;
import com.garralin.cloudquery_leader.dialog.ConfigZjdMeasurePop;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.help.QuestionPicSourceDialog;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ImgCompressUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.wyjz.util.Base64;
import app.recycler.CommonAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import io.reactivex.Observable;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * The hosting screen drives the save cycle through the overrides save, onSave, checkChange and
 * checkChangeWithoutAudio. This class is the OnPopListener of the measurement pop, so photo
 * requests and image views from that pop come back through onSelectScan and onShowImgs.
 */
public class ConfigZjdWy3Fragment extends BaseWithAudioFragment implements View.OnClickListener, ConfigZjdMeasurePop.OnPopListener {

    private RelativeLayout signP;
    /**
     * Kept so that onDestroyView can remove the same listener instance that initView added to
     * signP's tree observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyBoardLayoutListener;
    private TextView signName;
    private RelativeLayout signView;
    private ImageView signImg;
    private ImageView signIcon;
    private RecyclerView audioRecordRecycler;
    private RecyclerView outworkeditRecycler;
    private ViewGroup rootView;

    private CommonAdapter<Media> audioAdapter;
    private AnimationDrawable animationDrawable;
    /**
     * Paired with playMedia: true while a clip started from the audio list is playing, so tapping
     * that same item again stops it instead of restarting it.
     */
    private boolean isPlay;
    private Media playMedia;
    private View wzsLL;
    private TextView zdkzxx;
    private TextView zdtipTv;
    private TextView fwkzxx;
    private TextView fwtipTv;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    private View sfzll;   //身份证号码
    private TextView sfzhmTv;
    private EditText sfzEt;
    private View divider_sfz;


    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";

    /**
     * One error buffer shared by every dataManager call and by the audio download. A failed
     * download throws with its text, which the error consumer then shows as a toast.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Sticky change flag. Photo, audio and signature events set it, and so does the JSON
     * comparison in refreshZdFwTipView. initDatas() is the only place that clears it, and
     * checkChange returns true at once while it is set.
     */
    private boolean isChange;
    /**
     * This same list object is passed to audioAdapter.setItems, so adding to, removing from or
     * clearing it changes what the list shows once the adapter is notified.
     */
    private List<Media> audioMedias = new ArrayList<>();

    /**
     * Snapshot of every field with f_isoutwork == 1, mapped to its value at load time. It is
     * refilled in the constructor and in initDatas(tuban).
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();
    private ConfigTaskWyxxAdapter configTaskWyxxAdapter;
    /**
     * Baseline values keyed by the F_* names. F_ID supplies the gallery id for every media query
     * and for the storage directories. The signature keys hold Base64 strings that are decoded
     * into bitmaps, and the select and remark keys are what checkChange compares the current
     * choices against.
     */
    private Map<String, String> fieldKeyValue = new HashMap<>();
    private SignResultReciver signResultReciver;
    public static final String F_ID = "f_id";
    public static final String F_ZSXX = "f_zsxx";
    public static final String F_JZDXX = "f_jzdxx";
    public static final String F_ZDKZXX = "f_zdkzxx";
    public static final String F_FWKZXX = "f_fwkzxx";
    public static final String F_QLRSJH = "f_qlrsjh";
    public static final String F_SIGN = "f_sign";   //签名
    public static final String F_QLRSIGN = "f_qlrqm";   //权利人签名
    public static final String F_DCRSIGN = "f_dcrqm";
    public static final String F_SFZHM = "f_sfzhm";   //身份证号码
    public static final String F_TDYT = "f_tdyt";
    public static final String F_BZ = "f_bz";
    public static final String F_QLRLX = "f_qlrlx";   //权利人类型
    public static final String F_BZSM = "f_bzsm";   //备注说明
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes. A picked image whose copied file reaches this size is
     * recompressed.
     */
    private final int SIZE10M = 10 * 1024 * 1024;
    /**
     * Upper limit, in seconds, on the clip length used to size an audio bar. Longer clips are
     * drawn at the same width as a 180 s clip.
     */
    public static final int MaxAudioTime = 180;
    private static final int TAKE_MEDIO = 10003;

    private ImageView dcrIv;
    private ImageView qrlIv;

    /**
     * Selects which photo set a request refers to: 0 files photos with typetype 202 and any other
     * value files them with 203. It is set by onSelectScan and onShowImgs, and onActivityResult
     * reads it later, so it must still hold the right value when the result comes back.
     */
    private int who;

    private View view_tdyt, view_bz, view_qlrlx, view_bzsm;
    private TextView name_tdyt, tv_tdyt;
    private TextView name_bz, tv_bz;
    private TextView name_qlrlx, tv_qlrlx;
    private TextView name_bzsm, et_bzsm;

    /**
     * Choice lists for the three select rows, filled by initEnum. Each SelectBean's id is the
     * value stored in the field and its name is the label shown. save() maps the label back to the
     * id by exact name match.
     */
    private List<SelectBean> tdytBeanList = new ArrayList<>();
    private List<SelectBean> bzBeanList = new ArrayList<>();
    private List<SelectBean> qlrlxBeanList = new ArrayList<>();

    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    private List<Media> scanMedias;
    /**
     * Current choices of the three select rows as bean ids. The pops and the load code write them,
     * and checkChange compares them with the matching fieldKeyValue entries.
     */
    private String afterTdyt, afterBz, afterQlrlx;

    /**
     * Created on first use by showInfoPop and reused after that. onActivityResult and the
     * signature receiver push new photos and signatures into it only while it is non-null.
     */
    private ConfigZjdMeasurePop infoPop;
    /**
     * Set by setZs. When true, the tip-status rules require the larger set of KZInfoBean fields
     * before a block counts as complete.
     */
    private boolean isHaveZs;
    /**
     * In preview mode local audio rows are not loaded, clips play from their download URL, and
     * long-press delete is turned off.
     */
    private boolean mIsOnlinePreview;
    private ConfigTaskDataManager dataManager;
    private ChangeMediaTypetypeListener changeMediaTypetypeListener;
    private static final int PHOTO_CODE = 1111;
    /**
     * Built from F_ID, so it is fixed for the record given to the constructor. For id "g1" it is
     * CONFIG_TASK_PATH/media/g1.
     */
    private String saveDir;

    public ConfigZjdWy3Fragment() {
        // Required empty public constructor
    }

    /**
     * Indexes the record's fields the same way as initDatas(tuban), and also opens the data
     * manager and fixes saveDir. It runs before any view exists, so it fills only data and leaves
     * the views alone.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigZjdWy3Fragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, boolean isOnlinePreview) {
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        // Each outwork field's current value is stored in orginValues. For each of the F_* names
        // listed here, the value is also stored in fieldKeyValue. Fields with other names are only
        // snapshotted.
        for (TaskField field : this.tuban.getTaskFields()) {
            if (field.f_isoutwork == 1) {
                this.orginValues.put(field, field.getValue());
            }
            // These entries are cast to String, so a field value of any other non-null type would
            // throw ClassCastException here.
            if (field.f_fieldname.equals(F_ID)) {
                this.fieldKeyValue.put(F_ID, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_SIGN)) {
                this.fieldKeyValue.put(F_SIGN, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_QLRSIGN)) {
                this.fieldKeyValue.put(F_QLRSIGN, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_DCRSIGN)) {
                this.fieldKeyValue.put(F_DCRSIGN, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_SFZHM)) {
                this.fieldKeyValue.put(F_SFZHM, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_ZDKZXX)) {
                this.fieldKeyValue.put(F_ZDKZXX, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_FWKZXX)) {
                this.fieldKeyValue.put(F_FWKZXX, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_TDYT)) {
                // String.valueOf turns a null value into the text "null", which is passed to
                // StringUtil.getStringIgnoreCase along with "" as its replacement. The same string
                // seeds afterTdyt, so checkChange starts with no difference for this row.
                this.fieldKeyValue.put(F_TDYT, StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", ""));
                afterTdyt = StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", "");
            } else if (field.f_fieldname.equals(F_BZ)) {
                this.fieldKeyValue.put(F_BZ, StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", ""));
                afterBz = StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", "");
            } else if (field.f_fieldname.equals(F_QLRLX)) {
                this.fieldKeyValue.put(F_QLRLX, StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", ""));
                afterQlrlx = StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", "");
            } else if (field.f_fieldname.equals(F_BZSM)) {
                this.fieldKeyValue.put(F_BZSM, StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", ""));
            }
        }

        mIsOnlinePreview = isOnlinePreview;
        // One database file per task table: a table named t1 uses CONFIG_TASK_PATH/t1.db. The full
        // field list is passed so the manager knows the record's columns.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                taskInfo.f_tablename,
                this.tuban.getTaskFields());

        //图片选择完后保存到的目录
        saveDir = SurveyApp.CONFIG_TASK_PATH + File.separator + "media" + File.separator + fieldKeyValue.get(F_ID);
    }

    /**
     * Container for the two signature images. It is made visible once both F_QLRSIGN and F_DCRSIGN
     * are non-empty, either when loading or in onSave.
     */
    private View sign;

    /**
     * Width in pixels of one audio bar. The screen width cancels out, because width minus
     * itemWidth is always dip2px(150), so only the clip length and the screen density decide the
     * result.
     */
    private int getAudioLenght(long timelength) {
        int width = DensityUtil.getScreenWidth(getActivity());
        int itemWidth = width - DensityUtil.dip2px(getActivity(), 150);
        // Only clips longer than the limit are clamped; a clip of 180 s or less keeps its length.
        if (timelength > MaxAudioTime) {
            timelength = MaxAudioTime;
        }
        // The bar width reduces to dip2px(150) / 180 pixels per second, cut to an int only after
        // multiplying, plus a 50dp base. At density 2 that is 300 / 180 = 1.67, so a 60 s clip is
        // 100 + 100 = 200 px and any clip of 180 s or more is 300 + 100 = 400 px. At density 3 it
        // is 450 / 180 = 2.5, so a 60 s clip is 150 + 150 = 300 px.
        return (int) ((width - itemWidth) / (float) MaxAudioTime * timelength) + DensityUtil.dip2px(getActivity(), 50);
    }

    /**
     * Full refresh from tuban and fieldKeyValue. It clears the change flag, reloads the audio
     * list, shows the signatures, reads the special fields into their views, rebuilds the edit
     * list through setQlrlxView, sets both tip states, and marks the saved select choices. It
     * needs the views from initView and the lists from initEnum.
     */
    private void initDatas() {
        if (tuban != null) {
            isChange = false;
            int needSign = taskInfo.f_needsign;
            signP.setVisibility(View.GONE);
            audioMedias.clear();

            // Local audio rows are read only outside preview. The query takes the rows for this
            // record's F_ID with f_type 3, oldest first.
            if (!mIsOnlinePreview) {
                String selection = "where f_galleryid=? and f_type = ? ";
                String[] conditions = {fieldKeyValue.get(F_ID), String.valueOf(3)};
                List<Media> medias = dataManager.selectMedias(selection, conditions, " order by f_time asc", null, error);
                audioMedias.addAll(medias);
                // The list was cleared and refilled in place, so the adapter is given the same
                // list again and told to redraw.
                if (audioAdapter != null) {
                    audioAdapter.setItems(audioMedias);
                    audioAdapter.notifyDataSetChanged();
                }
            }

            List<Media> zsxxMedias = new ArrayList<>();
            // Both signatures must be present before either is shown. Each string is
            // Base64-decoded twice: once for the bytes and once for the length passed to
            // decodeByteArray.
            if (!TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN))) {
                sign.setVisibility(View.VISIBLE);

                dcrIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(fieldKeyValue.get(F_DCRSIGN)), 0, Base64.decode(fieldKeyValue.get(F_DCRSIGN)).length));
                qrlIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(fieldKeyValue.get(F_QLRSIGN)), 0, Base64.decode(fieldKeyValue.get(F_QLRSIGN)).length));
            }

            if (tuban != null) {
                String zdkzxx = null;
                String fwkzxx = null;
                String sfzhm = null;
                // A single pass over the fields. It picks up the two measurement JSON strings and
                // the ID number, applies the ID field's length limit and hint, shows the rows for
                // whichever select and remark fields exist, and loads their current values.
                for (TaskField field : tuban.getTaskFields()) {
                    if (field.f_fieldname.equals(F_ZDKZXX)) {
                        zdkzxx = (String) field.getValue();
                    } else if (field.f_fieldname.equals(F_FWKZXX)) {
                        fwkzxx = (String) field.getValue();
                    } else if (field.f_fieldname.equals(F_SFZHM)) {
                        sfzhm = (String) field.getValue();
                        // A length of 0 means no limit. Otherwise the length is truncated to int,
                        // so 18 allows at most 18 characters in the box.
                        if (field.f_length != 0) {
                            InputFilter[] filters = {new InputFilter.LengthFilter((int) field.f_length)};
                            sfzEt.setFilters(filters);
                        }
                        if (!TextUtils.isEmpty(field.f_alias)) {
                            sfzEt.setHint("请输入" + field.f_alias);
                        }
                    } else if (F_TDYT.equals(field.f_fieldname)) {
                        view_tdyt.setVisibility(View.VISIBLE);
                        afterTdyt = StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", "");
                    } else if (F_BZ.equals(field.f_fieldname)) {
                        view_bz.setVisibility(View.VISIBLE);
                        afterBz = StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", "");
                    } else if (F_QLRLX.equals(field.f_fieldname)) {
                        view_qlrlx.setVisibility(View.VISIBLE);
                        afterQlrlx = StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", "");
                    } else if (F_BZSM.equals(field.f_fieldname)) {
                        view_bzsm.setVisibility(View.VISIBLE);
                        name_bzsm.setText(field.f_alias + "：");
                        et_bzsm.setText(StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", ""));
                    }
                }
                // Rebuilds the adapter's field list for the current owner type. This has to come
                // after the loop, which is where afterQlrlx gets its value.
                setQlrlxView(afterQlrlx);

                // Photos filed under typetype 202 for this record go with the zd block and those
                // under 203 with the fw block, newest first. Whether each list is empty is one
                // input to the tip states below.
                String selection3 = "f_galleryid=? and f_typetype = ? ";
                String[] conditions3 = {fieldKeyValue.get(F_ID), String.valueOf(202)};
                List<Media> zhifazdtxzpMedias = dataManager.selectMedias(selection3, conditions3, "order by f_time desc", null, error);

                String selection4 = "f_galleryid=? and f_typetype = ? ";
                String[] conditions4 = {fieldKeyValue.get(F_ID), String.valueOf(203)};
                List<Media> zhifafwtxzpMedias = dataManager.selectMedias(selection4, conditions4, "order by f_time desc", null, error);

                // Each block gets one of three states. Complete means every listed bean field is
                // non-empty, both signatures are present and at least one photo exists. Empty
                // means both signatures are missing, the bean is null or its key fields are all
                // empty, and there are no photos. Any other mix counts as partial. With isHaveZs
                // the complete state needs nine zd fields (or ten fw fields).
                if (isHaveZs) {
                    KZInfoBean zdKzxxBean = JSON.parseObject(zdkzxx, KZInfoBean.class);
                    if (zdKzxxBean != null &&
                            !TextUtils.isEmpty(zdKzxxBean.getGs()) &&
                            !TextUtils.isEmpty(zdKzxxBean.getMj()) &&
                            !TextUtils.isEmpty(zdKzxxBean.getZsbh()) &&
                            !TextUtils.isEmpty(zdKzxxBean.getCzmj()) &&
                            !TextUtils.isEmpty(zdKzxxBean.getZdqsxz()) &&
                            !TextUtils.isEmpty(zdKzxxBean.getZdszd()) &&
                            !TextUtils.isEmpty(zdKzxxBean.getZdszx()) &&
                            !TextUtils.isEmpty(zdKzxxBean.getZdszn()) &&
                            !TextUtils.isEmpty(zdKzxxBean.getZdszb()) &&
                            !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) &&
                            !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN))&&
                            CollectionUtil.isNotEmpty(zhifazdtxzpMedias)) {
                        // Complete state: a green colour and the finished text.
                        zdtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                        zdtipTv.setText("信息已录入");
                    } else if (TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) &&
                            TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&
                            (zdKzxxBean == null ||
                                    TextUtils.isEmpty(zdKzxxBean.getGs()) && TextUtils.isEmpty(zdKzxxBean.getMj()) && TextUtils.isEmpty(zdKzxxBean.getZsbh()))&&
                            CollectionUtil.isEmpty(zhifazdtxzpMedias)) {
                        // Empty state: a grey prompt asking for input.
                        zdtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                        zdtipTv.setText("请填写");
                    } else {
                        // Partial state: a blue colour. For example, a filled zd bean and both
                        // signatures but no 202 photo ends here.
                        zdtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                        zdtipTv.setText("部分信息填写");

                    }

                    // The fw block follows the same three-state pattern. In its empty test fw also
                    // needs fwjg and cs to be empty, and zsbh as well when isHaveZs is set.
                    KZInfoBean fwKzxxBean = JSON.parseObject(fwkzxx, KZInfoBean.class);
                    if (fwKzxxBean != null &&
                            !TextUtils.isEmpty(fwKzxxBean.getFwjg()) &&
                            !TextUtils.isEmpty(fwKzxxBean.getCs()) &&
                            !TextUtils.isEmpty(fwKzxxBean.getGs()) &&
                            !TextUtils.isEmpty(fwKzxxBean.getMj()) &&
                            !TextUtils.isEmpty(fwKzxxBean.getZsbh()) &&
                            !TextUtils.isEmpty(fwKzxxBean.getCzmj()) &&
                            !TextUtils.isEmpty(fwKzxxBean.getFwyt()) &&
                            !TextUtils.isEmpty(fwKzxxBean.getFwxz()) &&
                            !TextUtils.isEmpty(fwKzxxBean.getJzxg()) &&
                            !TextUtils.isEmpty(fwKzxxBean.getSzcs()) &&
                            !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) &&
                            !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN))&&
                            CollectionUtil.isNotEmpty(zhifafwtxzpMedias)) {
                        fwtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                        fwtipTv.setText("信息已录入");
                    } else if (TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) &&
                            TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&
                            (fwKzxxBean == null ||
                                    TextUtils.isEmpty(fwKzxxBean.getGs()) && TextUtils.isEmpty(fwKzxxBean.getFwjg()) && TextUtils.isEmpty(fwKzxxBean.getCs()) && TextUtils.isEmpty(fwKzxxBean.getMj())&& TextUtils
                                            .isEmpty(fwKzxxBean.getZsbh()))&&
                            CollectionUtil.isEmpty(zhifafwtxzpMedias)) {
                        fwtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                        fwtipTv.setText("请填写");
                    } else {
                        fwtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                        fwtipTv.setText("部分信息填写");
                    }
                } else {
                    // Without certificate data the zd block needs only gs and mj, both signatures
                    // and a 202 photo to count as complete. For example, gs and mj set with both
                    // signatures and one photo shows complete, while gs alone shows partial.
                    KZInfoBean zdKzxxBean = JSON.parseObject(zdkzxx, KZInfoBean.class);
                    if (zdKzxxBean != null &&
                            !TextUtils.isEmpty(zdKzxxBean.getGs()) &&
                            !TextUtils.isEmpty(zdKzxxBean.getMj()) &&
                            !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) &&
                            !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN))&&
                            CollectionUtil.isNotEmpty(zhifazdtxzpMedias)) {
                        zdtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                        zdtipTv.setText("信息已录入");
                    } else if (TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) &&
                            TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&
                            (zdKzxxBean == null ||
                                    TextUtils.isEmpty(zdKzxxBean.getGs()) && TextUtils.isEmpty(zdKzxxBean.getMj()))&&
                            CollectionUtil.isEmpty(zhifazdtxzpMedias)) {
                        zdtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                        zdtipTv.setText("请填写");
                    } else {
                        zdtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                        zdtipTv.setText("部分信息填写");

                    }

                    // For fw without certificate data, complete needs fwjg, cs, gs and mj, both
                    // signatures and a 203 photo.
                    KZInfoBean fwKzxxBean = JSON.parseObject(fwkzxx, KZInfoBean.class);
                    if (fwKzxxBean != null &&
                            !TextUtils.isEmpty(fwKzxxBean.getFwjg()) &&
                            !TextUtils.isEmpty(fwKzxxBean.getCs()) &&
                            !TextUtils.isEmpty(fwKzxxBean.getGs()) &&
                            !TextUtils.isEmpty(fwKzxxBean.getMj()) &&
                            !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) &&
                            !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN))&&
                            CollectionUtil.isNotEmpty(zhifafwtxzpMedias)) {
                        fwtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                        fwtipTv.setText("信息已录入");
                    } else if (TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) &&
                            TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&
                            (fwKzxxBean == null ||
                                    TextUtils.isEmpty(fwKzxxBean.getGs()) && TextUtils.isEmpty(fwKzxxBean.getFwjg()) && TextUtils.isEmpty(fwKzxxBean.getCs()) && TextUtils.isEmpty(fwKzxxBean.getMj()))&&
                            CollectionUtil.isEmpty(zhifafwtxzpMedias)) {
                        fwtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                        fwtipTv.setText("请填写");
                    } else {
                        fwtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                        fwtipTv.setText("部分信息填写");
                    }
                }


                // An empty stored ID number leaves the box unchanged rather than clearing it.
                if (!TextUtils.isEmpty(sfzhm)) {
                    sfzEt.setText(sfzhm);
                }


                // Marks only the bean whose id equals the saved choice and shows its name. For
                // example, afterTdyt "3" selects the third item. If no id matches, every bean ends
                // up unselected and the label keeps its previous text.
                if (!TextUtils.isEmpty(afterTdyt)) {
                    for (SelectBean bean : tdytBeanList) {
                        if (bean.id.equals(afterTdyt)) {
                            bean.isSelect = true;
                            tv_tdyt.setText(bean.name);
                        } else {
                            bean.isSelect = false;
                        }
                    }
                }
                if (!TextUtils.isEmpty(afterBz)) {
                    for (SelectBean bean : bzBeanList) {
                        if (bean.id.equals(afterBz)) {
                            bean.isSelect = true;
                            tv_bz.setText(bean.name);
                        } else {
                            bean.isSelect = false;
                        }
                    }
                }
                if (!TextUtils.isEmpty(afterQlrlx)) {
                    for (SelectBean bean : qlrlxBeanList) {
                        if (bean.id.equals(afterQlrlx)) {
                            bean.isSelect = true;
                            tv_qlrlx.setText(bean.name);
                        } else {
                            bean.isSelect = false;
                        }
                    }
                }

            }

        }
    }

    /**
     * Switches the fragment to a new record. Both maps are cleared and rebuilt from its fields,
     * then the views are refreshed. The after* values are overwritten only for fields that exist,
     * and saveDir and dataManager keep the values they were given in the constructor.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        orginValues.clear();
        fieldKeyValue.clear();
        for (TaskField field : tuban.getTaskFields()) {
            if (field.f_isoutwork == 1) {
                orginValues.put(field, field.getValue());
            }
            if (field.f_fieldname.equals(F_ID)) {
                fieldKeyValue.put(F_ID, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_SIGN)) {
                fieldKeyValue.put(F_SIGN, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_QLRSIGN)) {
                fieldKeyValue.put(F_QLRSIGN, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_DCRSIGN)) {
                fieldKeyValue.put(F_DCRSIGN, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_SFZHM)) {
                fieldKeyValue.put(F_SFZHM, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_ZDKZXX)) {
                fieldKeyValue.put(F_ZDKZXX, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_FWKZXX)) {
                fieldKeyValue.put(F_FWKZXX, (String) field.getValue());
            } else if (field.f_fieldname.equals(F_TDYT)) {
                fieldKeyValue.put(F_TDYT, StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", ""));
                afterTdyt = StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", "");
            } else if (field.f_fieldname.equals(F_BZ)) {
                fieldKeyValue.put(F_BZ, StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", ""));
                afterBz = StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", "");
            } else if (field.f_fieldname.equals(F_QLRLX)) {
                fieldKeyValue.put(F_QLRLX, StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", ""));
                afterQlrlx = StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", "");
            } else if (field.f_fieldname.equals(F_BZSM)) {
                fieldKeyValue.put(F_BZSM, StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", ""));
            }
        }
        initDatas();
    }

    /**
     * Rebuilds the three choice lists from scratch with every item unselected, so calling it again
     * does not duplicate entries. The ids are numeric strings starting at "1".
     */
    private void initEnum() {
        tdytBeanList.clear();
        tdytBeanList.add(new SelectBean("1", "农村宅基地", false));
        tdytBeanList.add(new SelectBean("2", "公共设施农用地", false));
        tdytBeanList.add(new SelectBean("3", "医卫慈善用地", false));
        tdytBeanList.add(new SelectBean("4", "科教用地", false));
        tdytBeanList.add(new SelectBean("5", "其他", false));

        bzBeanList.clear();
        bzBeanList.add(new SelectBean("1", "已登记，影像无房", false));
        bzBeanList.add(new SelectBean("2", "已登记，登记附图需矢量化", false));
        bzBeanList.add(new SelectBean("3", "已登记，登记附图有矢量图形", false));
        bzBeanList.add(new SelectBean("4", "已登记，登记附图需矢量化，现已扩建", false));
        bzBeanList.add(new SelectBean("5", "已登记，登记附图有矢量图形，现已扩建", false));
        bzBeanList.add(new SelectBean("6", "已登记，登记附图需矢量化，现状无房屋", false));
        bzBeanList.add(new SelectBean("7", "已登记，登记附图有矢量图形，现状无房屋", false));
        bzBeanList.add(new SelectBean("8", "已登记，现状图形与登记面积一致", false));
        bzBeanList.add(new SelectBean("9", "已登记，现状图形与登记面积不一致", false));
        bzBeanList.add(new SelectBean("10", "未登记，现状图形", false));
        bzBeanList.add(new SelectBean("11", "其他", false));

        // Owner-type ids "1" and "2" are the two values that setQlrlxView treats specially.
        qlrlxBeanList.clear();
        qlrlxBeanList.add(new SelectBean("1", "个人", false));
        qlrlxBeanList.add(new SelectBean("2", "单位", false));
    }

    /**
     * Sets up two lists: the audio clips, bound to audioMedias, and the outwork edit fields shown
     * through configTaskWyxxAdapter, with a 1 dp divider line.
     */
    private void initRecycler() {
        audioRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        audioRecordRecycler.setItemViewCacheSize(50);
        (audioAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_audio_record_layout) {

            @Override
            protected void convert(CommonViewHolder holder, Media media, int position) {
                // Long press (delete) is allowed only outside preview. The long-click handler also
                // checks preview mode again.
                LinearLayout timeLengthView = (LinearLayout) holder.getView(R.id.time_length);
                if (mIsOnlinePreview) {
                    timeLengthView.setLongClickable(false);
                } else {
                    timeLengthView.setLongClickable(true);
                }
                ImageView audioImg = (ImageView) holder.getView(R.id.audio_img);
                TextView timeTv = (TextView) holder.getView(R.id.time_tv);
                if (media != null) {
                    // The bar width comes from getAudioLenght, with a fixed height of 35 dp and a
                    // 10 dp left margin. The label shows the length followed by the seconds mark.
                    LinearLayout.MarginLayoutParams layoutParams =
                            new LinearLayout.LayoutParams(getAudioLenght(media.getTimeLength()), DensityUtil.dip2px(getActivity(), 35));
                    layoutParams.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                    timeLengthView.setLayoutParams(layoutParams);
                    timeTv.setText(media.getTimeLength() + "″");
                }
                // On rebind, the item marked as started starts its frame animation, and this
                // becomes the animationDrawable that later stop calls act on.
                if (media.isStart()) {
                    animationDrawable = (AnimationDrawable) audioImg.getDrawable();
                    animationDrawable.start();
                }
                timeLengthView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the clip that is already playing stops it: the item is unmarked,
                        // the animation is reset to frame 0, the player is released and the list
                        // is redrawn.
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
                        // Otherwise the old animation is stopped, only the tapped item is marked
                        // as started, and the player is released. Then the list is redrawn so the
                        // rebind starts the new item's animation.
                        if (animationDrawable != null) {
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                        }
                        for (Media item : audioMedias) {
                            if (item == media) {
                                item.setStart(true);
                            } else {
                                item.setStart(false);
                            }
                        }
                        MediaManager.release();
                        notifyDataSetChanged();
                        isPlay = true;
                        playMedia = media;

                        String path = mIsOnlinePreview ? media.getDownloadUrl() : media.getLocalPath();
                        // Plays at once in preview, using the download URL, or when a local path
                        // is set. Any other case first downloads the clip to a local file.
                        if (mIsOnlinePreview || (media.getLocalPath() != null && !media.getLocalPath().equals(""))) {
                            MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    if (animationDrawable != null) {
                                        animationDrawable.selectDrawable(0);
                                        animationDrawable.stop();
                                        isPlay = false;
                                    }
                                }
                            });
                        } else {
                            media.getDownloadUrl();
                            // The download runs inside the map step, and its disposable is stored
                            // in downloadDisposables. On success the local path is saved and the
                            // clip plays; on failure the play state is reset and the error text is
                            // shown as a toast.
                            downloadDisposables.add(Observable
                                    .just(1)
                                    .map(new Function<Integer, File>() {
                                        @Override
                                        public File apply(Integer integer) throws Exception {
                                            // The clip is saved as <media id>.mp3 in a directory
                                            // named after F_ID under CONFIG_TASK_PATH. The
                                            // directory is created if it does not exist.
                                            File dir = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + fieldKeyValue.get(F_ID));
                                            if (!dir.exists()) {
                                                dir.mkdirs();
                                            }
                                            File file = new File(dir.getAbsolutePath(), media.getId() + ".mp3");
                                            file.createNewFile();
                                            // The server path is used first and the download URL
                                            // only if the server path is empty. If getObsUrl then
                                            // returns a non-empty address, that address replaces
                                            // both.
                                            String url = TextUtils.isEmpty(media.getServerpath()) ? media.getDownloadUrl() : media.getServerpath();
                                            //优先使用OBS地址
                                            String obsUrl = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getObsUrl(url, error);
                                            if (!TextUtils.isEmpty(obsUrl)) {
                                                url = obsUrl;
                                            }
                                            if (((SurveyApp) getActivity().getApplication())
                                                    .getSurveyLogic()
                                                    .downloadSamllFile(file, error, url)) {
                                                return file;
                                            } else {
                                                // downloadSamllFile reported failure, so the text
                                                // collected in error becomes the exception message
                                                // that the error consumer shows.
                                                throw new Exception(error.toString());
                                            }
                                        }
                                    })
                                    .compose(RxJavaUtil.<File>transformerToMain())
                                    .subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(File file) throws Exception {
                                            // The path is set on the in-memory item and written to
                                            // the gallery database, so later taps play the local
                                            // file without downloading again. A failed database
                                            // write shows a toast but playback still goes ahead.
                                            media.setLocalPath(file.getAbsolutePath());
                                            boolean success = GalleryDbManager.getInstance(getActivity()).updateMediaLocaPathByID
                                                    (media.getId(), file.getAbsolutePath(), error);

                                            if (!success) {
                                                Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                            }

                                            MediaManager.playSound(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mediaPlayer) {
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
                        }
                    }
                });
                // Long press asks for confirmation and then deletes the row that matches both the
                // clip id and this record's F_ID. It also removes the clip from the shared list
                // and sets isChange.
                timeLengthView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (mIsOnlinePreview) return false;
                        showComfrimDlg("是否删除该语音？", new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setConfirm(LogoffDialog dialog) {
                                dialog.dismiss();
                                String whereClause = "f_id = ? and f_galleryid = ?";
                                String[] whereAgrs = new String[]{media.getId(), fieldKeyValue.get(F_ID)};
                                dataManager.deleteMedia(whereClause, whereAgrs);
                                audioMedias.remove(media);
                                isChange = true;
                                if (audioAdapter != null)
                                    audioAdapter.notifyDataSetChanged();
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

        }).setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);

        // Shows the outwork edit fields. setQlrlxView decides which fields go in, and save and
        // checkChange read the user's entries from the adapter's contents map.
        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        outworkeditRecycler.addItemDecoration(new ItemDecorationPowerful(
                RecyclerView.VERTICAL,
                rootView.getResources().getColor(R.color.divider_color),
                DensityUtil.dip2px(rootView.getContext(), 1)));
        configTaskWyxxAdapter = new ConfigTaskWyxxAdapter(true);
        outworkeditRecycler.setAdapter(configTaskWyxxAdapter);
    }

    private void initView() {
        signP = (RelativeLayout) rootView.findViewById(R.id.sign_p);
        signName = (TextView) rootView.findViewById(R.id.sign_name);
        signView = (RelativeLayout) rootView.findViewById(R.id.sign_view);
        signImg = (ImageView) rootView.findViewById(R.id.sign_img);
        signIcon = (ImageView) rootView.findViewById(R.id.sign_icon);
        audioRecordRecycler = (RecyclerView) rootView.findViewById(R.id.audio_record_recycler);
        // Opens the signature screen as a plain activity, not for a result. Signature strings
        // reach this fragment only through SignResultReciver.
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SignActivity.class);
                startActivity(intent);
            }
        });
        outworkeditRecycler = (RecyclerView) rootView.findViewById(R.id.outwork_edit_infos_recycler);
        // Treats the keyboard as open when more than a third of the root height lies below the
        // visible frame. For example, on a 1920 px root, r.bottom 1100 leaves 820 > 640 (open) and
        // r.bottom 1800 leaves 120 (closed).
        keyBoardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                getActivity().getWindow().getDecorView()
                        .getWindowVisibleDisplayFrame(r);
                int screenHeight = getActivity().getWindow().getDecorView()
                        .getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom);
                boolean visible = heightDifference > screenHeight / 3;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(visible);
                }
            }
        };
        signP.getViewTreeObserver().addOnGlobalLayoutListener(keyBoardLayoutListener);

        wzsLL = rootView.findViewById(R.id.wzs_ll);
        zdkzxx = (TextView) rootView.findViewById(R.id.zdkzxx);
        zdtipTv = (TextView) rootView.findViewById(R.id.zdtipTv);
        fwkzxx = (TextView) rootView.findViewById(R.id.fwkzxx);
        fwtipTv = (TextView) rootView.findViewById(R.id.fwtipTv);

        zdtipTv.setOnClickListener(this);
        fwtipTv.setOnClickListener(this);
        sign = rootView.findViewById(R.id.sign);
        qrlIv = (ImageView) rootView.findViewById(R.id.qlrSignIv);
        dcrIv = (ImageView) rootView.findViewById(R.id.dcrSignIv);

        sfzll = rootView.findViewById(R.id.sfzll);
        sfzhmTv = (TextView) rootView.findViewById(R.id.sfzhm);
        sfzEt = (EditText) rootView.findViewById(R.id.sfzhm_et);
        divider_sfz = rootView.findViewById(R.id.divider_sfz);

        // The ID box accepts only digits and X or x. Length and position rules are checked later
        // by personIdValidation.
        sfzEt.setKeyListener(DigitsKeyListener.getInstance("1234567890Xx"));
        sfzEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // When the box loses focus a non-empty invalid value shows only a toast; the text
                // stays. save() later falls back to the stored value.
                if (!b) {
                    if (sfzEt.getText() != null) {
                        if (!TextUtils.isEmpty(sfzEt.getText().toString())) {
                            if (!personIdValidation(sfzEt.getText().toString())) {
                                Toast.makeText(getActivity(), "请输入正确的身份证号码!", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                }
            }
        });

        view_tdyt = rootView.findViewById(R.id.view_tdyt);
        name_tdyt = (TextView) rootView.findViewById(R.id.name_tdyt);
        tv_tdyt = (TextView) rootView.findViewById(R.id.tv_tdyt);
        view_bz = rootView.findViewById(R.id.view_bz);
        name_bz = (TextView) rootView.findViewById(R.id.name_bz);
        tv_bz = (TextView) rootView.findViewById(R.id.tv_bz);
        view_qlrlx = rootView.findViewById(R.id.view_qlrlx);
        name_qlrlx = (TextView) rootView.findViewById(R.id.name_qlrlx);
        tv_qlrlx = (TextView) rootView.findViewById(R.id.tv_qlrlx);
        view_bzsm = rootView.findViewById(R.id.view_bzsm);
        name_bzsm = (TextView) rootView.findViewById(R.id.name_bzsm);
        et_bzsm = (TextView) rootView.findViewById(R.id.et_bzsm);

        // Choosing an item updates only afterTdyt and the label, not fieldKeyValue. The difference
        // from the baseline is what makes checkChange report an edit.
        view_tdyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigOneLevelSelectPop pop = new ConfigOneLevelSelectPop(getActivity(), null, 0, tdytBeanList);
                pop.setOnSelectListener(new ConfigOneLevelSelectPop.OnSelectListener() {
                    @Override
                    public void OnSelect(TaskField field, SelectBean selectBean) {
                        afterTdyt = selectBean.id;
                        tv_tdyt.setText(selectBean.name);
                    }
                });
                pop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        });
        view_bz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigOneLevelSelectPop pop = new ConfigOneLevelSelectPop(getActivity(), null, 0, bzBeanList);
                pop.setOnSelectListener(new ConfigOneLevelSelectPop.OnSelectListener() {
                    @Override
                    public void OnSelect(TaskField field, SelectBean selectBean) {
                        afterBz = selectBean.id;
                        tv_bz.setText(selectBean.name);
                    }
                });
                pop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        });
        // Changing the owner type also rebuilds the edit list, so rows that do not apply to the
        // new type disappear at once.
        view_qlrlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigOneLevelSelectPop pop = new ConfigOneLevelSelectPop(getActivity(), null, 0, qlrlxBeanList);
                pop.setOnSelectListener(new ConfigOneLevelSelectPop.OnSelectListener() {
                    @Override
                    public void OnSelect(TaskField field, SelectBean selectBean) {
                        afterQlrlx = selectBean.id;
                        tv_qlrlx.setText(selectBean.name);
                        setQlrlxView(selectBean.id);
                    }
                });
                pop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        });
    }


    /**
     * Handles three results: picked photos (PHOTO_CODE), camera captures (TAKE_MEDIO), and the
     * image viewer (23), which sends back either a deleted item or, with result code 2, an item
     * whose typetype changed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PHOTO_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                //更新数据底图等
                ArrayList<String> paths = data.getStringArrayListExtra("picker_result");
                if (paths != null) {
                    for (String path : paths) {
                        File pathFile = new File(path);
                        if (pathFile.exists()) {
                            // Each picked file is copied into saveDir under its own name. The copy
                            // happens only when the destination is missing, so a second file with
                            // the same name reuses the first copy.
                            if (!new File(saveDir).exists()) {
                                new File(saveDir).mkdirs();
                            }
                            String finalPath = saveDir + File.separator + pathFile.getName();
                            File file = new File(finalPath);
                            if (!file.exists()) {
                                try {
                                    file.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                FileUtil.copyFile(path, finalPath);
                            }
                            // A copy of 10,485,760 bytes or more is decoded and recompressed at
                            // quality 40, written back to the same file.
                            if (file.length() >= SIZE10M) {
                                Bitmap newBitmap = BitmapFactory.decodeFile(finalPath);
                                ImgCompressUtil.qualityCompress(newBitmap, file, 40);
                            }

                            // Each picked photo becomes a new row with a random UUID id and the
                            // current time in milliseconds. Its server path has the form
                            // media/<user id>/<F_ID>/<time>/<type>/<id>.jpg, for example
                            // media/u1/g1/T/<type>/<id>.jpg.
                            Media media = new Media();
                            media.setId(UUID.randomUUID().toString());
                            media.setGalleryOrDailyTaskId(fieldKeyValue.get(F_ID));
                            media.setLocalPath(finalPath);
                            media.setTime(String.valueOf(System.currentTimeMillis()));
                            media.setType(Media.TYPE_PHOTO);
                            String serverPath = String.format(Locale.getDefault(),
                                    "media/%s/%s/%s/%s/%s.%s",
                                    ((SurveyApp) getActivity().getApplication()).getUserID(),
                                    fieldKeyValue.get(F_ID),
                                    media.getTime(),
                                    media.getType(),
                                    media.getId(),
                                    "jpg");
                            media.setServerpath(serverPath);
                            // who is read here to file the photo, so it still has to hold the
                            // value set by onSelectScan when the picker returns.
                            if (who == 0) {
                                media.setTypeType(202);
                            } else {
                                media.setTypeType(203);
                            }
                            // The check code is computed from the app key, or from "" if there is
                            // no key.
                            StringBuffer m_AppKey = ((SurveyApp) getActivity().getApplication()).m_AppKey;
                            media.calAndSetCheckCode(m_AppKey == null ? "" : m_AppKey.toString());
                            dataManager.insertMedia(media, error);
                            isChange = true;

                        }
                    }

                }

                // The pop's photo list for who is refreshed only when the query returns something.
                // An empty result leaves the pop's previous list in place.
                if (infoPop != null) {
                    String selection = "f_galleryid=? and f_typetype = ? ";
                    String[] conditions = {fieldKeyValue.get(F_ID), who == 0 ? String.valueOf(202) : String.valueOf(203)};
                    List<Media> mediaList = dataManager.selectMedias(selection, conditions, "order by f_time desc", null, error);
                    if (CollectionUtil.isNotEmpty(mediaList)) {
                        infoPop.setMedias(who, mediaList);
                    }
                }
            }
        } else if (requestCode == TAKE_MEDIO) {
            // A missing isAdd extra counts as true, so any OK result that carries data marks the
            // record changed.
            if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("isAdd", true)) {
                isChange = true;
                if (infoPop != null) {
                    String selection = "f_galleryid=? and f_typetype = ? ";
                    String[] conditions = {fieldKeyValue.get(F_ID), who == 0 ? String.valueOf(202) : String.valueOf(203)};
                    List<Media> mediaList = dataManager.selectMedias(selection, conditions, "order by f_time desc", null, error);
                    if (CollectionUtil.isNotEmpty(mediaList)) {
                        infoPop.setMedias(who, mediaList);
                    }
                }
            }
        } else if (requestCode == 23) {     //图片浏览界面返回（删除或修改类型）
            // After a delete, the pop list is replaced even when it is now empty. A null query
            // result becomes an empty list, so the removed photo disappears.
            if (resultCode == Activity.RESULT_OK) {
                Media deleteMedia = (Media) data.getSerializableExtra("deleteMedia");
                if (deleteMedia != null) {
                    String whereClause = "f_id = ? and f_galleryid = ?";
                    String[] whereAgrs = new String[]{deleteMedia.getId(), fieldKeyValue.get(F_ID)};
                    dataManager.deleteMedia(whereClause, whereAgrs);
                    isChange = true;
                    if (infoPop != null) {
                        String selection = "f_galleryid=? and f_typetype = ? ";
                        String[] conditions = {fieldKeyValue.get(F_ID), who == 0 ? String.valueOf(202) : String.valueOf(203)};
                        List<Media> mediaList = dataManager.selectMedias(selection, conditions, "order by f_time desc", null, error);
                        if (mediaList == null) {
                            mediaList = new ArrayList<>();
                        }
                        infoPop.setMedias(who, mediaList);
                    }
                }

            } else if (resultCode == 2) {
                Media changeMedia = (Media) data.getSerializableExtra("changeMedia");
                if (changeMedia != null) {

                    // The typetype is updated by id alone. Both pop lists (0 for 202, 1 for 203)
                    // are reloaded because the photo may have moved from one set to the other.
                    dataManager.updateMediaTypetype(changeMedia.getTypeType(), " f_id = ? ", new String[]{changeMedia.getId()});
                    if (changeMediaTypetypeListener != null) {
                        changeMediaTypetypeListener.onChange(changeMedia.getTypeType());
                    }
                    isChange = true;
                    if (infoPop != null) {
                        String selection = "f_galleryid=? and f_typetype = ? ";
                        String[] conditions = {fieldKeyValue.get(F_ID), String.valueOf(202)};
                        List<Media> mediaList = dataManager.selectMedias(selection, conditions, "order by f_time desc", null, error);
                        if (mediaList == null) {
                            mediaList = new ArrayList<>();
                        }
                        infoPop.setMedias(0, mediaList);
                        String selection2 = "f_galleryid=? and f_typetype = ? ";
                        String[] conditions2 = {fieldKeyValue.get(F_ID), String.valueOf(203)};
                        List<Media> mediaList2 = dataManager.selectMedias(selection2, conditions2, "order by f_time desc", null, error);
                        if (mediaList2 == null) {
                            mediaList2 = new ArrayList<>();
                        }
                        infoPop.setMedias(1, mediaList2);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The order matters. initView finds the views that initRecycler uses, initRecycler creates the
     * adapter that setQlrlxView fills, and initEnum must run before initDatas, which marks the
     * beans selected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wyxx_config_zjd3, container, false);
        registReciver();
        initView();
        initRecycler();
        initEnum();
        initDatas();

        return rootView;
    }

    /**
     * Undoes what onCreateView added: the layout listener on signP and the receiver registered by
     * registReciver.
     */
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

    /**
     * Runs after a save. It closes the pop with a toast if one was open, shows the signature
     * images if both now exist but are still hidden, and recomputes the two tip states from the
     * saved fields.
     */
    @Override
    public void onSave() {
        if (infoPop != null) {
            infoPop.dismiss();
            Toast.makeText(getActivity(), "保存成功!", Toast.LENGTH_SHORT).show();
        }

        if (sign.getVisibility() != View.VISIBLE && !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN))) {
            sign.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN))) {
                sign.setVisibility(View.VISIBLE);
                dcrIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(fieldKeyValue.get(F_DCRSIGN)), 0, Base64.decode(fieldKeyValue.get(F_DCRSIGN)).length));
                qrlIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(fieldKeyValue.get(F_QLRSIGN)), 0, Base64.decode(fieldKeyValue.get(F_QLRSIGN)).length));
            }
        }

        refreshZdFwTipView();
    }


    /**
     * Writes the edits into the TaskField objects; the gallery argument is not read. Adapter text
     * is converted by f_fieldtype: "12" becomes int 12 for int or int4, "1.5" becomes double 1.5
     * for decimal or double, and other types keep the text. Conversions default to 0. The result
     * is always true.
     */
    @Override
    public boolean save(Gallery gallery) {

        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> newTexts = configTaskWyxxAdapter.contents;
            for (String fieldname : newTexts.keySet()) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(fieldname)) {
                        String fielttype = taskField.f_fieldtype;
                        Object value = newTexts.get(fieldname);
                        switch (fielttype) {
                            case "int4":
                            case "int":
                                value = StringUtil.getInt((String) value, 0);
                                break;
                            case "decimal":
                            case "double":
                                value = StringUtil.getDouble((String) value, 0);
                                break;
                        }
                        taskField.setValue(value);
                        break;
                    }
                }
            }
        }


        // Only five special fields are handled below (ID number, the three selects and the
        // remark), so the loop stops once count reaches 5.
        int count = 0;
        for (TaskField field : tuban.getTaskFields()) {
            if (field.f_fieldname.equals(F_SFZHM)) {
                // A valid ID number is saved as typed. An invalid one, such as "12345", falls back
                // to the stored value, or to "" if nothing was stored.
                String value = "";
                if (sfzEt.getText() != null) {
                    if (personIdValidation(sfzEt.getText().toString())) {
                        if (sfzEt.getText() != null) {
                            value = sfzEt.getText().toString();
                        }
                    } else {
                        if (!TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM))) {
                            value = fieldKeyValue.get(F_SFZHM);
                        }
                    }
                    field.setValue(value);
                }
                count++;
            } else if (F_TDYT.equals(field.f_fieldname)) {
                // The selected row is found by matching the label text against bean names. If
                // nothing matches, for example when the label was never set, the field keeps its
                // old value.
                if (tv_tdyt != null && tv_tdyt.getText() != null) {
                    for (SelectBean bean : tdytBeanList) {
                        if (bean.name.equals(tv_tdyt.getText().toString())) {
                            field.setValue(bean.id);
                            break;
                        }
                    }
                }
                count++;
            } else if (F_BZ.equals(field.f_fieldname)) {
                if (tv_bz != null && tv_bz.getText() != null) {
                    for (SelectBean bean : bzBeanList) {
                        if (bean.name.equals(tv_bz.getText().toString())) {
                            field.setValue(bean.id);
                            break;
                        }
                    }
                }
                count++;
            } else if (F_QLRLX.equals(field.f_fieldname)) {
                if (tv_qlrlx != null && tv_qlrlx.getText() != null) {
                    for (SelectBean bean : qlrlxBeanList) {
                        if (bean.name.equals(tv_qlrlx.getText().toString())) {
                            field.setValue(bean.id);
                            break;
                        }
                    }
                }
                count++;
            } else if (F_BZSM.equals(field.f_fieldname)) {
                field.setValue(et_bzsm.getText() != null ? et_bzsm.getText().toString() : "");
                count++;
            }
            if (count == 5) {
                break;
            }
        }

        return true;
    }

    @Override
    public void setOrginGallery(Gallery gallery) {

    }

    /**
     * Reports unsaved edits, checking in order: the sticky flag, the adapter entries against the
     * field values, each select id against its baseline, the remark, and finally the ID-number
     * rules. The first difference found returns true.
     */
    @Override
    public boolean checkChange() {
        if (isChange) {
            return isChange;
        }

        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> newTexts = configTaskWyxxAdapter.contents;
            for (String fieldname : newTexts.keySet()) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(fieldname)) {
                        if (!StringUtil.getString(newTexts.get(fieldname), "").equals(taskField.getValue() == null ? taskField.getValue() : taskField.getValue().toString())) {
                            Log.i("yk-->", "是否改变0:" + isChange);
                            return true;
                        }
                    }
                }
            }
        }

        if (tv_tdyt != null) {
            // Both sides go through StringUtil.getString with "null" and "" arguments before they
            // are compared.
            if (!StringUtil.getString(afterTdyt, "null", "").equals(StringUtil.getString(fieldKeyValue.get(F_TDYT), "null", ""))) {
                return true;
            }
        }
        if (tv_bz != null) {
            if (!StringUtil.getString(afterBz, "null", "").equals(StringUtil.getString(fieldKeyValue.get(F_BZ), "null", ""))) {
                return true;
            }
        }
        if (tv_qlrlx != null) {
            if (!StringUtil.getString(afterQlrlx, "null", "").equals(StringUtil.getString(fieldKeyValue.get(F_QLRLX), "null", ""))) {
                return true;
            }
        }
        if (et_bzsm != null) {
            if (et_bzsm.getText() != null) {
                if (!StringUtil.getString(et_bzsm.getText().toString(), "null", "").equals(StringUtil.getString(fieldKeyValue.get(F_BZSM), "null", ""))) {
                    return true;
                }
            }
        }

        // ID rules. With a stored number, a valid new number counts as changed only if it differs.
        // With no stored number, a valid new one counts as changed. A stored number with an empty
        // box counts as changed. Otherwise the flag decides; for example, nothing stored and "123"
        // typed returns false.
        if (sfzEt != null) {
            if (TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM)) && sfzEt.getText() == null) {
                return false;
            }
            if (!TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM)) && sfzEt.getText() != null) {
                String originVal = fieldKeyValue.get(F_SFZHM);
                String newVal = sfzEt.getText().toString();
                if (personIdValidation(newVal)) {
                    // The result is written into isChange, so once it is true every later call
                    // returns true at the first check until initDatas clears it.
                    isChange = !StringUtil.getString(originVal, "").equals(StringUtil.getString(newVal, ""));
                    Log.i("yk-->", "是否改变:" + isChange);
                    return isChange;
                }
            }
            if (TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM)) && sfzEt.getText() != null) {
                if (!TextUtils.isEmpty(sfzEt.getText())) {
                    if (personIdValidation(sfzEt.getText().toString())) {
                        isChange = true;
                        return isChange;
                    }
                }
            }
            if (!TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM)) && TextUtils.isEmpty(sfzEt.getText())) {
                isChange = true;
                return isChange;
            }
        }
        Log.i("yk-->", "是否改变3:" + isChange);
        return isChange;
    }

    /**
     * Same comparison as checkChange, but the sticky flag and the remark box are ignored and the
     * ID number is compared as raw text without validation. A non-empty box with nothing stored,
     * or a stored value with a null editable, also returns true.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        if (configTaskWyxxAdapter != null) {
            HashMap<String, String> newTexts = configTaskWyxxAdapter.contents;
            for (String fieldname : newTexts.keySet()) {
                for (TaskField taskField : tuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(fieldname)) {
                        if (!newTexts.get(fieldname).equals(taskField.getValue() == null ? null : taskField.getValue().toString())) {
                            return true;
                        }
                    }
                }
            }
        }

        if (tv_tdyt != null) {
            if (!StringUtil.getString(afterTdyt, "null", "").equals(StringUtil.getString(fieldKeyValue.get(F_TDYT), "null", ""))) {
                return true;
            }
        }
        if (tv_bz != null) {
            if (!StringUtil.getString(afterBz, "null", "").equals(StringUtil.getString(fieldKeyValue.get(F_BZ), "null", ""))) {
                return true;
            }
        }
        if (tv_qlrlx != null) {
            if (!StringUtil.getString(afterQlrlx, "null", "").equals(StringUtil.getString(fieldKeyValue.get(F_QLRLX), "null", ""))) {
                return true;
            }
        }

        if (sfzEt != null) {
            if (TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM)) && TextUtils.isEmpty(sfzEt.getText())) {
                return false;
            } else if (!TextUtils.isEmpty(fieldKeyValue.get(F_SFZHM)) && sfzEt.getText() != null) {
                String originVal = fieldKeyValue.get(F_SFZHM);
                String newVal = sfzEt.getText().toString();
                return !originVal.equals(newVal);
            }
            return true;
        }
        return false;
    }

    /**
     * Carries the camera permission annotation for request 122, whose cancel handler is
     * onTakeMediaPermissionCancel. The body passes the typetype on to the source dialog.
     */
    @Permission(requestCode = 122, value = {Manifest.permission.CAMERA})
    private void takeMedias(int typeType) {
        getAudioPermission(typeType);
    }

    /**
     * Opens the capture screen for this record, with TAKE_MEDIO as the request code. The host
     * activity must be a MainActivity for the map type cast to work. f_type_type is added only for
     * a non-zero typetype.
     */
    private void takeCamera(int typeType) {
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", fieldKeyValue.get(F_ID));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("drone_num", 0);
        intent.putExtra("request_code", TAKE_MEDIO);
        if (typeType != 0) {
            intent.putExtra("f_type_type", typeType);
        }
        startActivityForResult(intent, TAKE_MEDIO);
    }

    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(getActivity(), "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    /**
     * Carries the record-audio permission annotation for request 12. It shows a source dialog:
     * taking a picture goes to takeCamera with the typetype, and choosing goes to select(). The
     * picker path files photos by who instead.
     */
    @Permission(requestCode = 12, value = {Manifest.permission.RECORD_AUDIO})
    public void getAudioPermission(int typetype) {
        final QuestionPicSourceDialog dlg = new QuestionPicSourceDialog(getActivity(), 0);
        dlg.setOnPicSourceDialogListener(new QuestionPicSourceDialog.OnPicSourceClickListener() {
            @Override
            public void takepic(int position) {
                takeCamera(typetype);
                dlg.dismiss();
            }

            @Override
            public void choose(int position) {
                select();
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(getActivity(), "请打开该权限,否则无法进行录制视频!");
    }

    /**
     * Both tip texts open the measurement pop, zd for zdtipTv and fw for fwtipTv. Before a record
     * is loaded nothing happens.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fwtipTv: {
                if (tuban == null) {
                    return;
                }
                showInfoPop(false);
                break;
            }
            case R.id.zdtipTv: {
                if (tuban == null) {
                    return;
                }
                showInfoPop(true);
                break;
            }
        }
    }

    /**
     * The pop is created once and given the current record, mode and data manager on every open.
     * The online scan list is passed after the pop is shown.
     */
    private void showInfoPop(boolean isZD) {
        if (infoPop == null) {
            infoPop = new ConfigZjdMeasurePop(getActivity(), rootView);
        }
        infoPop.setInfos(tuban, isHaveZs, isZD, dataManager);
        infoPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        infoPop.setPopListener(this);
        infoPop.setOnlineScans(scanMedias);
    }

    /**
     * Sets the two block titles for the certificate or measurement mode and reveals their
     * container. For each outwork field it shows the ID row or the matching select row, with its
     * saved choice marked, and then rebuilds the edit list. The views must already exist.
     */
    public void setZs(boolean zs) {
        this.isHaveZs = zs;
        if (isHaveZs) {
            zdkzxx.setText("宗地登记资料（证书信息）");
            fwkzxx.setText("房屋登记资料（证书信息）");
        } else {
            zdkzxx.setText("宗地勘丈信息:");
            fwkzxx.setText("房屋勘丈信息:");
        }
        wzsLL.setVisibility(View.VISIBLE);

        if (configTaskWyxxAdapter != null) {
            for (TaskField field : tuban.getTaskFields()) {
                if (field.f_isoutwork == 1 && !field.f_fieldname.equals(F_ZDKZXX) && !field.f_fieldname.equals(F_FWKZXX) && !field.f_fieldname.equals(F_QLRSIGN) &&
                        !field.f_fieldname.equals(F_DCRSIGN) && !field.f_fieldname.equals(F_ZSXX) && !field.f_fieldname.equals(F_JZDXX) && !field.f_fieldname.equals(F_BZSM)) {
                    if (field.f_fieldname.equals(F_SFZHM)) {
                        sfzll.setVisibility(View.VISIBLE);
                        divider_sfz.setVisibility(View.VISIBLE);
                    } else if (F_TDYT.equals(field.f_fieldname)) {
                        view_tdyt.setVisibility(View.VISIBLE);
                        afterTdyt = StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", "");
                        for (SelectBean bean : tdytBeanList) {
                            if (bean.id.equals(afterTdyt)) {
                                bean.isSelect = true;
                                tv_tdyt.setText(bean.name);
                            } else {
                                bean.isSelect = false;
                            }
                        }
                    } else if (F_BZ.equals(field.f_fieldname)) {
                        view_bz.setVisibility(View.VISIBLE);
                        afterBz = StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", "");
                        for (SelectBean bean : bzBeanList) {
                            if (bean.id.equals(afterBz)) {
                                bean.isSelect = true;
                                tv_bz.setText(bean.name);
                            } else {
                                bean.isSelect = false;
                            }
                        }
                    } else if (F_QLRLX.equals(field.f_fieldname)) {
                        view_qlrlx.setVisibility(View.VISIBLE);
                        afterQlrlx = StringUtil.getStringIgnoreCase(String.valueOf(field.getValue()), "null", "");
                        for (SelectBean bean : qlrlxBeanList) {
                            if (bean.id.equals(afterQlrlx)) {
                                bean.isSelect = true;
                                tv_qlrlx.setText(bean.name);
                            } else {
                                bean.isSelect = false;
                            }
                        }
                    }
                }
            }
            setQlrlxView(afterQlrlx);
        }

    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * The pop reports which block wants photos: 0 maps to typetype 202 and any other value to 203.
     * who is kept for onActivityResult.
     */
    @Override
    public void onSelectScan(final int who_temp) {
        who = who_temp;
        takeMedias(who == 0 ? 202 : 203);
    }

    /**
     * Opens the image viewer with request code 23. who is kept so a delete result refreshes the
     * right pop list.
     */
    @Override
    public void onShowImgs(List<Media> medias, int position, int who_temp, boolean isOnline) {
        this.who = who_temp;
        MediaPicViewActivity.activityStart(this, position, isOnline, false, medias, true, who, 23);
    }

    public void setChangeMediaTypetypeListener(ChangeMediaTypetypeListener changeMediaTypetypeListener) {
        this.changeMediaTypetypeListener = changeMediaTypetypeListener;
    }

    /**
     * Listens for ACTIVITY_SIGN_ACTIION. The receiver is not exported, so only broadcasts from
     * this app reach it.
     */
    private void registReciver() {
        signResultReciver = new SignResultReciver();
        ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Rebuilds the edit list from the outwork fields, leaving out those with their own views. Type
     * "1" shows the ID row and hides f_dwmc and f_zzjgdm. Type "2" hides the ID row and f_grdw,
     * f_qlr and f_qlrsjh. Any other id hides the ID row and all five. For example, [f_qlr, f_dwmc,
     * f_mj] with "2" gives [f_dwmc, f_mj].
     */
    private void setQlrlxView(String id) {
        if (configTaskWyxxAdapter != null) {
            List<TaskField> fieldList = new ArrayList<>();
            for (TaskField field : tuban.getTaskFields()) {
                if (field.f_isoutwork == 1 && !field.f_fieldname.equals(F_ZDKZXX) && !field.f_fieldname.equals(F_FWKZXX) && !field.f_fieldname.equals(F_QLRSIGN) &&
                        !field.f_fieldname.equals(F_DCRSIGN) && !field.f_fieldname.equals(F_SFZHM)
                        && !field.f_fieldname.equals(F_TDYT) && !field.f_fieldname.equals(F_BZ) && !field.f_fieldname.equals(F_QLRLX) && !field.f_fieldname.equals(F_BZSM)) {
                    // The ID row visibility is set inside the loop, so it changes only when at
                    // least one outwork field reaches this point.
                    if ("1".equals(id)) {   //权利人类型为个人
                        sfzll.setVisibility(View.VISIBLE);
                        divider_sfz.setVisibility(View.VISIBLE);
                        if ("f_dwmc".equals(field.f_fieldname) || "f_zzjgdm".equals(field.f_fieldname)) {
                            continue;
                        } else {
                            fieldList.add(field);
                        }
                    } else if ("2".equals(id)) {
                        sfzll.setVisibility(View.GONE);
                        divider_sfz.setVisibility(View.GONE);
                        if ("f_grdw".equals(field.f_fieldname) || "f_qlr".equals(field.f_fieldname) || "f_qlrsjh".equals(field.f_fieldname)) {
                            continue;
                        } else {
                            fieldList.add(field);
                        }
                    } else {
                        sfzll.setVisibility(View.GONE);
                        divider_sfz.setVisibility(View.GONE);
                        if ("f_grdw".equals(field.f_fieldname) || "f_qlr".equals(field.f_fieldname) || "f_qlrsjh".equals(field.f_fieldname) || "f_dwmc".equals(field.f_fieldname) || "f_zzjgdm".equals(field.f_fieldname)) {
                            continue;
                        } else {
                            fieldList.add(field);
                        }
                    }

                }
            }
            configTaskWyxxAdapter.setDatas(fieldList);
        }
    }

    /**
     * matches() tests the whole string: 17 digits followed by x or X, or exactly 15 or 18 digits.
     * "12345678901234567X" passes, and 16 digits or an X in any other place fails. A null argument
     * would throw.
     */
    public boolean personIdValidation(String str) {
        if (str.matches("[0-9]{17}x") || str.matches("[0-9]{17}X") || str.matches("[0-9]{15}") || str.matches("[0-9]{18}")) {
            return true;
        } else
            return false;
    }

    /**
     * Yes/no confirmation dialog. Its size is set only after show().
     */
    private void showComfrimDlg(String content, LogoffDialog.OnDialogListener listener) {
        LogoffDialog dialog = new LogoffDialog(getActivity(), null, content, 2);
        dialog.setOnDialogListener(listener);
        dialog.setOperateStr("否", "是");
        dialog.show();
        dialog.setWH(0.85, 0.22);
    }


    /**
     * Applies a signature string sent by broadcast. With no REQUESTCODE (-1) it fills F_SIGN in
     * the field and in fieldKeyValue and shows it in signImg. Code 112 sets F_DCRSIGN and code 111
     * sets F_QLRSIGN, only in fieldKeyValue, after first passing the code to the pop. Any other
     * code stops once the pop has it.
     */
    class SignResultReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                int requestCode = intent.getIntExtra("REQUESTCODE", -1);
                String sign = intent.getStringExtra("sign");
                ImageView imageView = null;
                if (requestCode == -1) {
                    if (tuban == null) {
                        return;
                    }
                    for (TaskField field : tuban.getTaskFields()) {
                        if (field.f_fieldname.equals(F_SIGN)) {
                            field.setValue(sign);
                            fieldKeyValue.put(F_SIGN, sign);
                            isChange = true;
                            break;
                        }
                    }
                    imageView = signImg;
                    if (imageView == null) {
                        return;
                    }
                } else {
                    if (infoPop != null) {
                        infoPop.setSign(requestCode, sign);
                    }
                    if (requestCode == 112) {
                        fieldKeyValue.put(F_DCRSIGN, sign);
                        isChange = true;
                        imageView = dcrIv;
                    } else if (requestCode == 111) {
                        fieldKeyValue.put(F_QLRSIGN, sign);
                        isChange = true;
                        imageView = qrlIv;
                    } else {
                        return;
                    }
                }
                // The string is Base64-decoded twice, once for the bytes and once for their
                // length, and decoded into the chosen image view.
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(sign), 0, Base64.decode(sign).length));
            }
        }
    }

    /**
     * Opens the photo picker without its camera entry. The selected paths come back under
     * PHOTO_CODE in the picker_result extra.
     */
    public void select() {
        Intent intent = new Intent(getActivity(), PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 1);
        startActivityForResult(intent, PHOTO_CODE);
    }

    /**
     * A new clip is added to the shared list and every start mark is cleared, so no item keeps a
     * playing animation after the redraw.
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
     * Stored only; it is given to the pop the next time showInfoPop runs.
     */
    public void setScanMedias(List<Media> scanMedias) {
        this.scanMedias = scanMedias;
    }

    /**
     * Recomputes both tip states from the current field JSON. Where that JSON is non-null and
     * differs from the fieldKeyValue baseline, it also sets isChange. Without certificate data the
     * complete and empty tests also check getBeen(): a block with gs and mj but an empty getBeen()
     * list counts as partial.
     */
    public void refreshZdFwTipView() {
        if (tuban != null) {
            String zdkzxx = null;
            String fwkzxx = null;
            for (TaskField field : tuban.getTaskFields()) {

                if (field.f_fieldname.equals(F_ZDKZXX)) {
                    zdkzxx = (String) field.getValue();
                } else if (field.f_fieldname.equals(F_FWKZXX)) {
                    fwkzxx = (String) field.getValue();
                }
            }

            String selection3 = "f_galleryid=? and f_typetype = ? ";
            String[] conditions3 = {fieldKeyValue.get(F_ID), String.valueOf(202)};
            List<Media> zhifazdtxzpMedias = dataManager.selectMedias(selection3, conditions3, "order by f_time desc", null, error);

            String selection4 = "f_galleryid=? and f_typetype = ? ";
            String[] conditions4 = {fieldKeyValue.get(F_ID), String.valueOf(203)};
            List<Media> zhifafwtxzpMedias = dataManager.selectMedias(selection4, conditions4, "order by f_time desc", null, error);

            if (isHaveZs) {
                // A null value, or one equal to the baseline, leaves the flag untouched; the empty
                // branch exists only to skip.
                if (zdkzxx == null || zdkzxx.equals(fieldKeyValue.get(F_ZDKZXX))) {

                }else {
                    isChange = true;
                }
                KZInfoBean zdKzxxBean = JSON.parseObject(zdkzxx, KZInfoBean.class);
                if (zdKzxxBean != null &&
                        !TextUtils.isEmpty(zdKzxxBean.getGs()) &&
                        !TextUtils.isEmpty(zdKzxxBean.getMj()) &&
                        !TextUtils.isEmpty(zdKzxxBean.getZsbh()) &&
                        !TextUtils.isEmpty(zdKzxxBean.getCzmj()) &&
                        !TextUtils.isEmpty(zdKzxxBean.getZdqsxz()) &&
                        !TextUtils.isEmpty(zdKzxxBean.getZdszd()) &&
                        !TextUtils.isEmpty(zdKzxxBean.getZdszx()) &&
                        !TextUtils.isEmpty(zdKzxxBean.getZdszn()) &&
                        !TextUtils.isEmpty(zdKzxxBean.getZdszb()) &&
                        !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) &&
                        !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN))&&
                        CollectionUtil.isNotEmpty(zhifazdtxzpMedias)) {
                    zdtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                    zdtipTv.setText("信息已录入");
                } else if (TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) &&
                        TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&
                        (zdKzxxBean == null ||
                                TextUtils.isEmpty(zdKzxxBean.getGs()) && TextUtils.isEmpty(zdKzxxBean.getMj()) && TextUtils.isEmpty(zdKzxxBean.getZsbh()))&&
                        CollectionUtil.isEmpty(zhifazdtxzpMedias)) {
                    zdtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                    zdtipTv.setText("请填写");
                } else {
                    zdtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                    zdtipTv.setText("部分信息填写");

                }

                if (fwkzxx == null || fwkzxx.equals(fieldKeyValue.get(F_FWKZXX))) {
                } else {
                    isChange = true;
                }

                KZInfoBean fwKzxxBean = JSON.parseObject(fwkzxx, KZInfoBean.class);
                if (fwKzxxBean != null &&
                        !TextUtils.isEmpty(fwKzxxBean.getFwjg()) &&
                        !TextUtils.isEmpty(fwKzxxBean.getCs()) &&
                        !TextUtils.isEmpty(fwKzxxBean.getGs()) &&
                        !TextUtils.isEmpty(fwKzxxBean.getMj()) &&
                        !TextUtils.isEmpty(fwKzxxBean.getZsbh()) &&
                        !TextUtils.isEmpty(fwKzxxBean.getCzmj()) &&
                        !TextUtils.isEmpty(fwKzxxBean.getFwyt()) &&
                        !TextUtils.isEmpty(fwKzxxBean.getFwxz()) &&
                        !TextUtils.isEmpty(fwKzxxBean.getJzxg()) &&
                        !TextUtils.isEmpty(fwKzxxBean.getSzcs()) &&
                        !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) &&
                        !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN))&&CollectionUtil.isNotEmpty(zhifafwtxzpMedias)) {
                    fwtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                    fwtipTv.setText("信息已录入");
                } else if (TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) &&
                        TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&
                        (fwKzxxBean == null ||
                                TextUtils.isEmpty(fwKzxxBean.getGs()) && TextUtils.isEmpty(fwKzxxBean.getFwjg()) && TextUtils.isEmpty(fwKzxxBean.getCs()) && TextUtils.isEmpty(fwKzxxBean.getMj())&& TextUtils
                                        .isEmpty(fwKzxxBean.getZsbh()))&&CollectionUtil.isEmpty(zhifafwtxzpMedias)) {
                    fwtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                    fwtipTv.setText("请填写");
                } else {
                    fwtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                    fwtipTv.setText("部分信息填写");

                }
            } else {
                if (zdkzxx == null || zdkzxx.equals(fieldKeyValue.get(F_ZDKZXX))) {
                } else {
                    isChange = true;
                }
                KZInfoBean zdKzxxBean = JSON.parseObject(zdkzxx, KZInfoBean.class);
                if (zdKzxxBean != null &&
                        !TextUtils.isEmpty(zdKzxxBean.getGs()) &&
                        !TextUtils.isEmpty(zdKzxxBean.getMj()) &&
                        CollectionUtil.isNotEmpty(zdKzxxBean.getBeen()) &&
                        !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) &&
                        !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN))&&CollectionUtil.isNotEmpty(zhifazdtxzpMedias)) {
                    zdtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                    zdtipTv.setText("信息已录入");
                } else if (TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) &&
                        TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&
                        (zdKzxxBean == null ||
                                TextUtils.isEmpty(zdKzxxBean.getGs()) && TextUtils.isEmpty(zdKzxxBean.getMj()) && CollectionUtil.isEmpty(zdKzxxBean.getBeen()))&&
                        CollectionUtil.isEmpty(zhifazdtxzpMedias)) {
                    zdtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                    zdtipTv.setText("请填写");
                } else {
                    zdtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                    zdtipTv.setText("部分信息填写");
                }

                if (fwkzxx == null || fwkzxx.equals(fieldKeyValue.get(F_FWKZXX))) {

                } else {
                    isChange = true;
                }
                KZInfoBean fwKzxxBean = JSON.parseObject(fwkzxx, KZInfoBean.class);
                if (fwKzxxBean != null &&
                        !TextUtils.isEmpty(fwKzxxBean.getFwjg()) &&
                        !TextUtils.isEmpty(fwKzxxBean.getCs()) &&
                        !TextUtils.isEmpty(fwKzxxBean.getGs()) &&
                        !TextUtils.isEmpty(fwKzxxBean.getMj()) &&
                        CollectionUtil.isNotEmpty(fwKzxxBean.getBeen()) &&
                        !TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) &&
                        !TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN))&&CollectionUtil.isNotEmpty(zhifafwtxzpMedias)) {
                    fwtipTv.setTextColor(Color.parseColor("#ff24ff00"));
                    fwtipTv.setText("信息已录入");
                } else if (TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) &&
                        TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) &&
                        (fwKzxxBean == null ||
                                TextUtils.isEmpty(fwKzxxBean.getGs()) && TextUtils.isEmpty(fwKzxxBean.getFwjg()) && TextUtils.isEmpty(fwKzxxBean.getCs()) && TextUtils.isEmpty(fwKzxxBean.getMj()) && CollectionUtil
                                        .isEmpty(fwKzxxBean.getBeen()))&&CollectionUtil.isEmpty(zhifafwtxzpMedias)) {
                    fwtipTv.setTextColor(Color.parseColor("#D9D9D9"));
                    fwtipTv.setText("请填写");
                } else {
                    fwtipTv.setTextColor(Color.parseColor("#ff4287ff"));
                    fwtipTv.setText("部分信息填写");

                }
            }
        }

    }

}
