/*
 * Fills a detail panel for one plot (tuban) record of a configured task and builds the fragments
 * that show it. showLayout binds the record and task, makes sure three columns exist in the
 * record's table, and copies selected field values into tuBanKeyValue. It loads media from the
 * local database or from onlineMedias, then creates one ConfigTaskTab3Fragment per tab info, a
 * photo fragment, a child-plot fragment and optional screenshot and cloud-services fragments, and
 * hands them all to one transaction on supportFragmentManager. It then picks the first visible
 * fragment, refreshes icons and map drawing, and sets editability and the approval-record entry
 * from the task's approval flag and the record's f_status. tuBanKeyValue, medias and tabFragments
 * are cleared on every call, so each call replaces the previous record's state.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.ui.fragment.CloudServicesTabFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigChildTaskTubenFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoUiGroupPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoUiGroupPhotoVerticalFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ScreenshotFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ApproveRecordDetailDialog;
import com.garralin.cloudquery_leader.view.OnInterceptFramLayout;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Passes itself as the keyboard listener to every tab fragment and to the child-plot fragment it
 * creates.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    /**
     * Taken from BaseField so the split-id column is read under the same name the rest of the bean
     * layer uses, next to the literal column names below.
     */
    private static final String F_SPLITEDID = BaseField.fsplitedid;
    private AudioRecordButton audioRecordBt;
    private ConfigChildTaskTubenFragment childTaskTubenFragment;
    private CloudServicesTabFragment cloudServicesTabFragment;
    ConfigTaskTuban configTaskTuban;
    ConfigTaskDataManager dataManager;
    private String dbPath;
    private View dikuaiImg;
    private boolean drawChange;
    private FrameLayout frameLayout;
    private ConfigTaskGroupHelper groupHelper;
    private boolean isChild;
    private boolean isNeedSave;
    private boolean isNewAdd;
    private boolean isParent;
    private ImageView ivSync;
    private boolean mIsOnlinePreview;
    ProgressDialog mProgressDialog;
    private List<Media> onlineMedias;
    private BasePhotoFragment photoFragment;
    private Marker playingVideoMaker;
    private boolean plotAreaChange;
    private ScreenshotFragment screenshotFragment;
    private ScrollLayout scrollLayout;
    private boolean showChild;
    private ImageView snapDetailIvFocus;
    private ViewGroup snapDetailLayout;
    private TextView tab1Tv;
    private LinearLayout tab2;
    private TextView tab2Tv;
    private LinearLayout tabChid;
    private TextView tabChildTv;
    private LinearLayout tabCloudServices;
    private LinearLayout tabScreenshot;
    ConfigTaskInfo taskInfo;
    private LinearLayout task_2_task;
    private View viewResetDetail;
    private LinearLayout wjbsJbxxDetail;
    private LinearLayout wySnapDetail;
    private TextView wyTitle;
    private List<Media> medias = new ArrayList<>();
    LocalVectorDataSource m_vdsPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    StringBuffer error = new StringBuffer();
    /**
     * Keyed by tab name. Because it is a Hashtable, iteration does not follow tab order, and a
     * null tab name or fragment would throw. A later tab with a duplicate name replaces the
     * earlier one.
     */
    private Map<String, ConfigTaskTab3Fragment> tabFragments = new Hashtable<>();
    private StringBuffer strErr = new StringBuffer();
    /**
     * Values may be null when the source field has no value, so callers compare with the constant
     * first or must know the key is set.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Maps a tab name to the header view shown for it; only the first three tabs get an entry, and
     * the map is not cleared between calls.
     */
    private Map<String, View> nameTabView = new HashMap<>();
    private String showAudioTabName = "";
    private String showWktTabName = "";
    /**
     * Business ids for which the approval lock keeps the frame and scroll layout interactive; see
     * the edit-control block in showLayout.
     */
    private final List<String> wpzfBizIdList = Arrays.asList(new String[]{"ac65a6c0-7596-4ac4-bae8-7f3754824adc",
            "e4f9e5b0-b058-463a-b920-8888640fb762", "96cda86f-e4b6-42da-8b7c-f67d7a0f0656"});
    /**
     * Becomes true only when the record is in approval status 8 or 9 and its business id is in
     * wpzfBizIdList; it is reset to false on each showLayout.
     */
    private boolean wpzfIsInApproveOrSubmit = false;
    /**
     * A field initializer runs after the superclass constructor, so mContext must already be set
     * there and must be a MainActivity, or the cast fails when the object is created.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

    /**
     * needIniteMedia marks a newly added record: it makes the first tab open instead of the photo
     * view and skips locate(false). isOnlinePreview takes media from onlineMedias instead of
     * querying the database.
     */
    public void showLayout(ConfigTaskInfo taskInfo, ConfigTaskTuban layerObject, String taskdbPath, boolean needIniteMedia, boolean isOnlinePreview) {
        this.taskInfo = taskInfo;
        configTaskTuban = layerObject;
        this.isNewAdd = needIniteMedia;
        mIsOnlinePreview = isOnlinePreview;
        showAudioTabName = "";
        showWktTabName = "";
        dbPath = taskdbPath;
        String mTableName = taskInfo.f_tablename;

        // The data manager is built for this record's database file and table, with its field
        // list, and every later read or schema change goes through it.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager
                (mContext, dbPath, mTableName, layerObject.getTaskFields());

        //缺少的字段补充到表中
        boolean existsf_altitude = dataManager.isFieldExist("f_altitude", new StringBuffer());
        if (!existsf_altitude) {
            dataManager.addFieldtoTable("f_altitude", "DOUBLE", new StringBuffer());
        }

        boolean existsf_yuntai = dataManager.isFieldExist("f_yuntai", new StringBuffer());
        if (!existsf_yuntai) {
            dataManager.addFieldtoTable("f_yuntai", "DOUBLE", new StringBuffer());
        }
        boolean existsf_jym = dataManager.isFieldExist("f_jym", new StringBuffer());
        if (!existsf_jym) {
            dataManager.addFieldtoTable("f_jym", "TEXT", new StringBuffer());
        }


        //读取地块字段值
        List<TaskField> taskFields = layerObject.getTaskFields();

        tuBanKeyValue.clear();
        // Only the listed column names are copied. Most values become null when the field is null;
        // f_lon and f_ismycreate go through String.valueOf without that check, so a null value is
        // stored as the text "null".
        for (TaskField taskField : taskFields) {
            if (taskField.f_fieldname.equals("f_id")) {
                // The String cast requires these values to already be strings; any other type
                // throws ClassCastException.
                tuBanKeyValue.put("f_id", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_status")) {
                // String.valueOf turns a numeric status into text, for example 8 into "8", which
                // is the form the status comparisons below expect.
                tuBanKeyValue.put("f_status", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            } else if (taskField.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put("f_lat", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));

            } else if (taskField.f_fieldname.equals("f_lon")) {
                tuBanKeyValue.put("f_lon", String.valueOf(taskField.getValue()));

            } else if (taskField.f_fieldname.equals("f_ismycreate")) {
                tuBanKeyValue.put("f_ismycreate", String.valueOf(taskField.getValue()));

            } else if (taskField.f_fieldname.equals("f_tbbh")) {
                tuBanKeyValue.put("f_tbbh", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));

            } else if (taskField.f_fieldname.equals("f_qlr")) {
                tuBanKeyValue.put("f_qlr", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));

            } else if (taskField.f_fieldname.equals("f_sfydjzl")) {
                tuBanKeyValue.put("f_sfydjzl", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));

            } else if (taskField.f_fieldname.equals("f_zdwz")) {
                tuBanKeyValue.put("f_zdwz", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }  else if (taskField.f_fieldname.equals("f_djid")) {
                tuBanKeyValue.put("f_djid", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            } else if (taskField.f_fieldname.equals(F_SPLITEDID)) {
                tuBanKeyValue.put(F_SPLITEDID, taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }
        }
        medias.clear();
        if (!mIsOnlinePreview) {
            // Loads media rows whose f_galleryid equals this plot's f_id. Errors go into the
            // shared error buffer, which this method never clears.
            List<Media> mediasDetailDaily = dataManager.selectMedias("f_galleryid = ?",
                    new String[]{tuBanKeyValue.get("f_id")}, null, null, error);
            medias.addAll(mediasDetailDaily);
        } else {
            // When onlineMedias is null or empty, medias stays empty for an online preview.
            if(CollectionUtil.isNotEmpty(onlineMedias)) {
                medias.addAll(onlineMedias);
            }
        }
        //根据地块信息填写数据
        showLayout();

        //刷新tab布局
        groupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(dbPath, taskInfo.f_tablename);
        // Tab definitions come from the group helper for the same database and table and are
        // passed to initTabInfos before any tab fragment is built.
        List<TabTaskInfo> tabTaskInfos = groupHelper.getTabInfos();
        initTabInfos(tabTaskInfos);
        // Before tabFragments is cleared, every fragment from the previous call that reports
        // isAdded is passed to its own transaction, which is ended by calling i before the new
        // fragments are created.
        if (!tabFragments.isEmpty()) {
            androidx.fragment.app.q_2 oldTx = supportFragmentManager.m();
            for (ConfigTaskTab3Fragment oldFragment : tabFragments.values()) {
                if (oldFragment.isAdded()) {
                    oldTx.p(oldFragment);
                }
            }
            oldTx.i();
        }
        tabFragments.clear();
        // Tab index picks the header view: 0 uses wjbsJbxxDetail and tab1Tv, 1 uses tab2, 2 uses
        // wySnapDetail. Later tabs get a fragment but no header. With one tab, tab2 and
        // wySnapDetail stay hidden. With two tabs, tab2 shows and wySnapDetail stays hidden. With
        // no tabs, none of these views change.
        if (CollectionUtil.isNotEmpty(tabTaskInfos)) {
            for (int i = 0; i < tabTaskInfos.size(); i++) {
                TabTaskInfo tab = tabTaskInfos.get(i);
                final ConfigTaskTab3Fragment fragment = new ConfigTaskTab3Fragment(dbPath, this.taskInfo, tab, layerObject, needIniteMedia, scrollLayout, mIsOnlinePreview);
                // Field edits inside a tab are forwarded so the media configuration can follow the
                // changed value.
                fragment.setConfigClickListener(new ConfigTaskTab3Fragment.ConfigClickListener() {
                    @Override
                    public void onValueChange(TaskField taskField) {
                        initMediaConfigWhenFieldChange(taskField);
                    }
                });
                tabFragments.put(tab.tabName, fragment);
                if (i == 0) {
                    nameTabView.put(tab.tabName,wjbsJbxxDetail);
                    tab1Tv.setText(tab.tabName);
                    wjbsJbxxDetail.setVisibility(View.VISIBLE);
                    tab2.setVisibility(View.GONE);
                    wySnapDetail.setVisibility(View.GONE);
                } else if (i == 1) {
                    nameTabView.put(tab.tabName,tab2);
                    tab2Tv.setText(tab.tabName);
                    tab2.setVisibility(View.VISIBLE);
                    wySnapDetail.setVisibility(View.GONE);
                }else if(i==2){
                    nameTabView.put(tab.tabName,wySnapDetail);
                    wyTitle.setText(tab.tabName);
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
            }
        }

        //判断是否显示子地块信息
        isChild = !TextUtils.isEmpty(taskInfo.f_parentobjid);
        isParent = false;
        if ("gzlq".equals(this.taskInfo.f_remark)){
            snapDetailIvFocus.setImageResource(R.mipmap.icon_focus_locate_translucent);
        }
        // The layout flag on the task chooses the vertical or the horizontal photo fragment; both
        // receive the same arguments, including the raw onlineMedias list.
        photoFragment = this.taskInfo.isMediaVerticalLayout() ?
                new ConfigTaskAutoUiGroupPhotoVerticalFragment(mApp, scrollLayout, this.taskInfo, configTaskTuban, dbPath, mIsOnlinePreview, onlineMedias) :
                new ConfigTaskAutoUiGroupPhotoFragment(mApp, scrollLayout, this.taskInfo, configTaskTuban, dbPath, mIsOnlinePreview, onlineMedias);

        // The photo, tab, child, screenshot and cloud-services fragments all target R.id.frame and
        // are collected in this one transaction, which is ended after the optional fragments.
        androidx.fragment.app.q_2 tx = supportFragmentManager.m();
        tx.b(R.id.frame, photoFragment);
        if (tabFragments.size() != 0) {
            Set<String> keySet = tabFragments.keySet();
            for (String key : keySet) {
                if (tabFragments.get(key).isAdded()) {
                    tx.p(tabFragments.get(key));
                }
                tx.b(R.id.frame, tabFragments.get(key));
                tabFragments.get(key).setOnKeyBoardLister(this);
            }
        }
        // The child tab is hidden by default and shown only when the task has lower config tasks.
        // With exactly one, that task's name is the label; with two or more, the fixed label is
        // used.
        tabChid.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(taskInfo.f_tableid)) {
            List<LownerConfigInfo> lowerConfigTaskByParentId = AllConfigTaskInfoHelper.getHelper().getLowerConfigTaskByParentId(taskInfo.f_tableid);
            if (!CollectionUtil.isEmpty(lowerConfigTaskByParentId)) {
                tabChid.setVisibility(View.VISIBLE);
                isParent = true;
                if (lowerConfigTaskByParentId.size()==1) {
                    tabChildTv.setText(lowerConfigTaskByParentId.get(0).configTaskName);
                } else {
                    tabChildTv.setText("地块信息");


                }
            }

        }
        // Constructed after the lower-task lookup because it needs the final isParent value.
        childTaskTubenFragment = new ConfigChildTaskTubenFragment(taskInfo, configTaskTuban,isParent);
        childTaskTubenFragment.setOnKeyBoardLister(this);
        // Opening a child plot sets showChild, hides this panel, removes snapDetailLayout from the
        // container, clears the polygon data source and arrow markers, and drops the playing video
        // marker. It then shows the child in the child manager with the same database path, not as
        // a new record and not as an online preview. The child manager receives this child-list
        // fragment.
        childTaskTubenFragment.setOnChildTubanClickListener(new ConfigChildTaskTubenFragment.OnChildTubanClickListener() {
            @Override
            public void onTubanClick(ConfigTaskInfo childTaskInfo, ConfigTaskTuban childTuban) {

                showChild = true;
                hiddenLayout();
                mUiContainer.removeView(snapDetailLayout);
                m_vdsPolygon.clear();
                arrowMarkers.clear();
                playingVideoMaker = null;
               mUiMgr.getChildConfigTaskTubanNewDetailMgr().showLayout(childTaskInfo, childTuban, taskdbPath, false, false);
                mUiMgr.getChildConfigTaskTubanNewDetailMgr().setFragment(childTaskTubenFragment);
            }
        });

        tx.b(R.id.frame, childTaskTubenFragment);
        // The screenshot tab is keyed by business id and the plot's f_id and receives the same
        // database, table and field list as the data manager.
        if(taskInfo.showScreenshotTab()) {
            tabScreenshot.setVisibility(View.VISIBLE);
            screenshotFragment = new ScreenshotFragment(scrollLayout, taskInfo.f_bizid, tuBanKeyValue.get("f_id"), dbPath, taskInfo.f_tablename, layerObject.getTaskFields());
            tx.b(R.id.frame, screenshotFragment);
        } else {
            tabScreenshot.setVisibility(View.GONE);
        }

        // The cloud-services tab is built from the plot's f_requestid, which may be null if the
        // field is absent.
        if(taskInfo.showCloudQueryTab()) {
            tabCloudServices.setVisibility(View.VISIBLE);
            cloudServicesTabFragment = new CloudServicesTabFragment(mContext, scrollLayout, tuBanKeyValue.get("f_requestid"));
            tx.b(R.id.frame, cloudServicesTabFragment);
        }else {
            tabCloudServices.setVisibility(View.GONE);
        }

        tx.i();
        supportFragmentManager.e0();
        // Both calls come after every fragment has been passed to tx. An existing record with a
        // photo snapshot opens on photos; otherwise the tab whose title is in tab1Tv opens, which
        // keeps its earlier text when there are no tabs.
        if (!isNewAdd && isShowPhotoSnapDetail()) {
            showPhotoFG(true);
        } else {
            showTabFragment(tab1Tv.getText().toString());
        }

        // Each newly shown record starts as needing a save with no pending plot-area or drawing
        // change.
        isNeedSave = true;

        plotAreaChange = false;
        drawChange = false;
        showLayerData();

        resetCloudIcon();

        resetVideoIcon();

        refreshNavIcon();

        refreshDikuaiView();

        refreshDrawView();

        // focusAndZoomToGalleryShape is always called. locate(false) runs only when it returns
        // false and the record is not newly added.
        if (!focusAndZoomToGalleryShape() && !isNewAdd) {
            locate(false);
        }
        // The sync icon is hidden for a self-created tuban unless its status is 4 or 5. The
        // constant-first equals tolerates a null f_status or f_ismycreate.
        if("1".equals(tuBanKeyValue.get("f_ismycreate")) && (!String.valueOf(4).equals(tuBanKeyValue.get("f_status")))&& (!String.valueOf(5).equals(tuBanKeyValue.get("f_status")))){
            // Example: with f_ismycreate "1" and f_status "4" the icon is visible; with
            // f_ismycreate "1" and f_status "2" it is hidden.
            ivSync.setVisibility(View.GONE);
        }else{
            ivSync.setVisibility(View.VISIBLE);
        }

        // task_2_task is only hidden here and never made visible again in this method, so its
        // visibility carries over from earlier calls.
        if(this.taskInfo != null && ("zjd".equals(this.taskInfo.f_remark) || "xsjb".equals(this.taskInfo.f_remark))){
            task_2_task.setVisibility(View.GONE);
        }

        // Runs only for tasks configured with a work area.
        if(this.taskInfo != null && this.taskInfo.configWorkArea()){
            refreshAndChooseWorkArea();
        }

        //控制是否可编辑
        String businessCode = this.taskInfo.f_bizid;
        // Membership in wpzfBizIdList decides whether the approval lock below is relaxed.
        boolean inRange =  wpzfBizIdList.contains(businessCode);
        wpzfIsInApproveOrSubmit = false;
        // The status is read only when f_isapprove is 1, and in that case f_status must be
        // present, because equals is called on the stored value. In status 8 or 9 the frame and
        // scroll layout intercept touches and three controls are disabled. For a listed business
        // id, the interception is lifted again but the three controls stay disabled.
        if(this.taskInfo.f_isapprove == 1 &&
                (tuBanKeyValue.get("f_status").equals(String.valueOf(8)) ||
                        tuBanKeyValue.get("f_status").equals(String.valueOf(9)))) {
            ((OnInterceptFramLayout) frameLayout).setIntercept(true);
            dikuaiImg.setEnabled(false);
            audioRecordBt.setEnabled(false);
            task_2_task.setEnabled(false);
            scrollLayout.needIntercepted=true;
            if (inRange) {
                wpzfIsInApproveOrSubmit = true;
                ((OnInterceptFramLayout) frameLayout).setIntercept(false);
                scrollLayout.needIntercepted=false;
            }
        } else {
            ((OnInterceptFramLayout) frameLayout).setIntercept(false);
            dikuaiImg.setEnabled(true);
            audioRecordBt.setEnabled(true);
            task_2_task.setEnabled(true);
            scrollLayout.needIntercepted=false;
        }
        //控制审批记录入口是否显示
        if(this.taskInfo.f_isapprove == 1 &&
                tuBanKeyValue.get("f_status").equals(String.valueOf(7))){
            viewResetDetail.setVisibility(View.VISIBLE);
        } else {
            viewResetDetail.setVisibility(View.GONE);
        }
        //查看审批记录
        viewResetDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is created once and reused by later clicks.
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }
                mProgressDialog.setTitle("数据获取中");
                mProgressDialog.show();

                // Approval records are fetched off the UI thread into recordBeans. strErr is
                // shared and not cleared, so a failure message can include text from earlier
                // failures.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {

                        final List recordBeans = new ArrayList<>();
                        String fid = tuBanKeyValue.get("f_id");

                        final boolean getApprove = mApp.getSurveyLogic().getApproveRecord2(taskInfo.f_bizid, fid, recordBeans, strErr);

                        // Dialog and toast work has to run on the UI thread, so the result is
                        // handed back there. The progress dialog is dismissed before the outcome
                        // is shown.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                if (getApprove) {
                                    ApproveRecordDetailDialog dialog = new ApproveRecordDetailDialog(mContext, recordBeans);
                                    dialog.show();
                                    dialog.setWidth(0.9);
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "获取详情失败：" + strErr.toString());
                                }
                            }
                        });

                    }
                });

            }
        });



    }
}
