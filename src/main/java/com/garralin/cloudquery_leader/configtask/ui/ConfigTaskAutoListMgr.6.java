/*
 * Drives the filter panel and work-area data for one configured task's list screen, with a
 * presenter that reloads the list. initFilterUi binds the filter views, and each toggle view flips
 * its own selected state. Work areas are loaded offline first; an online fetch replaces
 * workAreaList and reloads the presenter only when the fetched region codes differ. Three
 * broadcast receivers reload data while the layout is in the stack. Helpers look up task fields by
 * name, turn a WKT polygon into a rounded area, and gather a ConfigTaskTuban's shape-related field
 * values into a string map.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigTaskAutoListMgr extends BaseUIMgr {
    /**
     * Field name that getShape matches in its switch default branch; the value is stored under
     * this same key.
     */
    private static final String F_SPLITEDID = BaseField.fsplitedid;


    private ConfigTaskNewMsgReceiver configTaskNewMsgReceiver;
    private TaskAddBroadcastReceiver mAddBroadcastReceiver;
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;

    /**
     * Only when this is true does getSysFilterAreaData reset the area label and rebuild
     * regionFilterList.
     */
    private boolean bAreaSysFilter;
    private FilterBean mFilterBean;

    private ConfigTaskAutoListPresenter presenter;


    ConfigTaskInfo taskInfo;
    private ImageView ivLevelStatus;
    private LinearLayout lyTitleStatus;
    private LinearLayout lyContentStatus;

    /**
     * Holds the nine toggleable filter views; initFilterUi clears and refills it so repeated calls
     * don't add duplicates.
     */
    private List<View> filterViews = new ArrayList<>();
    private List<String> filterStr = new ArrayList<>();

    private ImageView ivLevelStatusTj;
    private LinearLayout lyTitleStatusTj;
    private LinearLayout lyContentStatusTj;
    private LinearLayout lyFilter;
    private FrameLayout filterFrame;
    private TextView tv_status_tj;

    private LinearLayout bottomLayout;
    private TextView reset;
    private TextView ok;


    private TextView tvWdc; //未调查
    private TextView tvYdc; //已调查
    private TextView tvBcdc;//不参与调查
    private TextView tvWdh;  //未多划
    private TextView tvDh;   //多划
    private TextView tvWtj;  //未提交
    private TextView tvYtj;  //已提交
    private TextView tvYtb;
    private TextView tvYsh;

    private List<TaskField> taskFields;

    private View view_filter_area;
    private View ly_title_area;
    private ImageView iv_level_area;
    private TextView tv_filter_area;
    private View view_ytb;
    private View sfdhTitle;
    private View sfdh;
    private RecyclerView recycler_filter_area;

    /**
     * workAreaList holds the task's work areas and is replaced wholesale on the UI thread when the
     * online fetch differs; regionFilterList is filled by the presenter for the area filter grid.
     */
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private List<RegionEntity> workAreaList = new ArrayList<>();
    private app.recycler.CommonAdapter areaFilterAdapter;
    private RegionEntity chosenRegion;


    private RecyclerView configFilterRv;
    private ViewGroup rootView;


    //　初始化筛选
    private void initFilterUi() {
        // Both lists are cleared before rebinding, so calling this twice leaves nine entries, not
        // eighteen.
        filterStr.clear();
        filterViews.clear();
        filterFrame = rootView.findViewById(R.id.filter_frame);
        lyFilter = rootView.findViewById(R.id.ly_filter_dczf);
        lyTitleStatus = rootView.findViewById(R.id.ly_title_dczf_status);
        ivLevelStatus = rootView.findViewById(R.id.iv_dczf_level_status);
        lyContentStatus = rootView.findViewById(R.id.ly_content_dczf_status);
        tvWdc = rootView.findViewById(R.id.tv_dczf_wdc);
        tvYdc = rootView.findViewById(R.id.tv_dczf_ydc);
        tvBcdc = rootView.findViewById(R.id.tv_dczf_bcdc);
        lyTitleStatusTj = rootView.findViewById(R.id.ly_title_dczf_status_tj);
        tv_status_tj = rootView.findViewById(R.id.tv_status_tj);
        ivLevelStatusTj = rootView.findViewById(R.id.iv_dczf_level_status_tj);
        lyContentStatusTj = rootView.findViewById(R.id.ly_content_dczf_status_tj);
        tvWtj = rootView.findViewById(R.id.tv_dczf_wtj);
        tvYtj = rootView.findViewById(R.id.tv_dczf_ytj);
        tvYtb = rootView.findViewById(R.id.tv_ytb);
        tvYsh = rootView.findViewById(R.id.tv_ysh);
        view_ytb = rootView.findViewById(R.id.view_ytb);
        sfdhTitle = rootView.findViewById(R.id.ly_title_dczf_status_sfdh);
        sfdh = rootView.findViewById(R.id.ly_content_status_sfdh);
        tvWdh = rootView.findViewById(R.id.tv_wdh);
        tvDh = rootView.findViewById(R.id.tv_dh);

        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        reset = rootView.findViewById(R.id.reset);
        ok = rootView.findViewById(R.id.ok);


        filterViews.add(tvWdc);
        filterViews.add(tvYdc);
        filterViews.add(tvBcdc);

        filterViews.add(tvWtj);
        filterViews.add(tvYtj);
        filterViews.add(tvYtb);
        filterViews.add(tvYsh);
        filterViews.add(tvWdh);
        filterViews.add(tvDh);
        // Each listener flips only the clicked view's selected state; no data is reloaded on
        // click.
        for (View view : filterViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                }
            });
        }

        view_filter_area = rootView.findViewById(R.id.view_filter_area);
        ly_title_area = rootView.findViewById(R.id.ly_title_area);
        iv_level_area = rootView.findViewById(R.id.iv_level_area);
        recycler_filter_area = rootView.findViewById(R.id.recycler_filter_area);
        // Area filter items are laid out in a two-column grid.
        recycler_filter_area.setLayoutManager(new GridLayoutManager(mContext, 2));

        configFilterRv = rootView.findViewById(R.id.filter_config_recyclerview);
        //配置化筛选列表
        configFilterRv.setLayoutManager(new LinearLayoutManager(rootView.getContext(), RecyclerView.VERTICAL, false));
    }

    /**
     * Rebuilds the local region state: empties the list, loads the offline work area, refreshes
     * the chosen region when getRegoinData reports true, then reloads the presenter with no first
     * argument and the current filter bean.
     */
    private void initLocalRegionEntityList() {
        if (CollectionUtil.isNotEmpty(regionEntityList)) {
            regionEntityList.clear();
        }
        if (null != areaFilterAdapter) {
            // Notifies right after clearing so the adapter does not keep showing rows from the
            // emptied list.
            areaFilterAdapter.notifyDataSetChanged();
        }
        getOfflineWorkArea();
        if (getRegoinData()) {
            refreshChosenRegion();
        }
        if (null != presenter) {
            presenter.initDatas(null, mFilterBean);
        }
    }

    private void initOnlineRegionEntityList() {
        if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) { //如果没有登陆或者没有联网，不联网获取工作区数据
            return;
        }
        // The fetch runs off the UI thread; workAreaList is only touched later inside the
        // UI-thread runnable. taskInfo must be non-null here since its f_bizid is read.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                StringBuffer errMsg = new StringBuffer();
                ArrayList<RegionEntity> regionlist = new ArrayList<>();
                boolean bOk = mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid, regionlist, errMsg);
                if (bOk) {
                    // Entities with empty codes are dropped before comparing, so only non-empty
                    // codes decide whether anything changed.
                    List<String> strListFromRegionList = getStrngListFromRegionList(regionlist);
                    List<String> strListFromRegionList2 = getStrngListFromRegionList(workAreaList);
                    boolean dataChanged = false;
                    // Different sizes mean changed; with equal sizes, any fetched code not found
                    // among the old codes means changed. Old [A,B] vs new [B,A] is unchanged, and
                    // old [A,A] vs new [A,B] is changed because B is missing.
                    if (strListFromRegionList.size() != strListFromRegionList2.size()) {
                        dataChanged = true;
                    } else {
                        for (String oneValue : strListFromRegionList) {
                            boolean bFind = false;
                            for (String oneValue2 : strListFromRegionList2) {
                                if (oneValue.equals(oneValue2)) {
                                    bFind = true;
                                    break;
                                }
                            }
                            if (!bFind) {
                                dataChanged = true;
                                break;
                            }
                        }
                    }
                    if (dataChanged) {
                        // workAreaList is replaced on the UI thread, just before the refresh
                        // below reads it.
                        // Region and list refresh must happen on the UI thread, and only when the
                        // work areas actually changed.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                workAreaList.clear();
                                workAreaList.addAll(regionlist);
                                if (getRegoinData()) {
                                    refreshChosenRegion();
                                }
                                if (null != presenter) {
                                    presenter.initDatas(null, mFilterBean);
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Reloads the list on any "task.uploaded" broadcast, but only while this layout is in the
     * stack.
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    class TaskAddBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                // Only a broadcast whose "bizid" extra equals the current task's f_bizid triggers
                // a reload; a null on either side is ignored.
                String bizId = intent.getStringExtra("bizid");
                if (bizId != null && taskInfo != null
                        && taskInfo.f_bizid != null
                        && taskInfo.f_bizid.equals(bizId)) {
                    refreshData();
                    //更新底图数据
                    if (taskInfo.showScreenshotTab()) {
                        downloadGstFile();
                    }
                }
            }
        }
    }

    /**
     * Reloads on any "new.msg.config" broadcast while the layout is in the stack; the intent's
     * extras are not read.
     */
    class ConfigTaskNewMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }


    private void initBroadcast() {
        // Each receiver is created and registered only while its field is still null.
        if (null == mUploadBroadcastReceiver) {
            mUploadBroadcastReceiver = new TaskUploadBroadcastReceiver();
            mContext.registerReceiver(mUploadBroadcastReceiver, new IntentFilter("task.uploaded"));
        }
        if (null == mAddBroadcastReceiver) {
            mAddBroadcastReceiver = new TaskAddBroadcastReceiver();
            mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));
        }
        if (null == configTaskNewMsgReceiver) {
            configTaskNewMsgReceiver = new ConfigTaskNewMsgReceiver();
            mContext.registerReceiver(configTaskNewMsgReceiver, new IntentFilter("new.msg.config"));
        }
    }

    /**
     * Linear scan returning the first field whose f_fieldname matches exactly; null for an empty
     * name or no match. taskFields must be non-null when a name is given.
     */
    private TaskField getTaskFieldByName(String strFieldName) {
        if (TextUtils.isEmpty(strFieldName)) {
            return null;
        }

        for (TaskField tf : taskFields) {
            if (strFieldName.equals(tf.f_fieldname)) {
                return tf;
            }
        }
        return null;
    }
    /**
     * Returns a new list of the entities' codes in list order, skipping empty codes; it stays
     * empty when the isNotEmpty check fails.
     */
    private List<String> getStrngListFromRegionList(List<RegionEntity> regionlist) {
        List<String> bIds = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(regionlist)) {
            for (RegionEntity entity : regionlist) {
                if (!TextUtils.isEmpty(entity.getCode())) {
                    bIds.add(entity.getCode());
                }
            }
        }
        return bIds;
    }

    /**
     * Converts the WKT to WKB and parses it with JTS; the area itself comes from
     * Spatialcalculate.toArea on the WKT string. A null geometry leaves the area at 0, and any
     * exception returns 0.0.
     */
    private double getTubanArea(String tubanwkt) {
        byte[] pWKBPoints = GeometryUtil.getWkbFromWkt(tubanwkt);
        WKBReader wkbReader = new WKBReader();
        double area = 0;
        try {
            Geometry pGeometry = wkbReader.read(pWKBPoints);
            if (pGeometry != null) {
                ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(pGeometry);
                if (CollectionUtil.isNotEmpty(geoPointList)) {
                    long totalX = 0;
                    long totalY = 0;
                    for (GeoPoint geoPoint : geoPointList) {
                        totalX += (long) geoPoint.mLat;
                        totalY += (long) geoPoint.mLon;
                    }
                    long center_X = totalX / geoPointList.size();
                    long center_Y = totalY / geoPointList.size();
                }
                area = Spatialcalculate.toArea(tubanwkt);
            }
            // Example: an area of 1000 divided by 666.66 gives about 1.500015.
            area = area / 666.66; //平方米转亩
            // Rounds by formatting to two decimals and parsing back, so 1.500015 becomes "1.50"
            // and then 1.5.
            DecimalFormat df = new DecimalFormat("#0.00");
            String zoom = df.format(area);//返回的是String类型的
            double resultarea = Double.parseDouble(zoom);
            return resultarea;
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0;
        }
    }

    /**
     * Builds a map keyed by the recognised field names. Most values are null when the field value
     * is null, but f_lon and f_ismycreate go through String.valueOf and become the text "null". A
     * field name that appears twice overwrites the earlier entry.
     */
    private Map<String, String> getShape(ConfigTaskTuban configTaskTuban) {
        Map<String, String> shape = new HashMap<>();
        // shape in the gcj02 coordinate system, used when the app works in gcj02
        String shapeG = null;
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_id")) {
                shape.put("f_id", field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape")) {
                shape.put("f_shape", field.getValue() == null ? null : (String) field.getValue());
            } else {
                switch (field.f_fieldname) {
                    case "f_shape1":
                        // f_shape1 values are passed through StringUtil.getStringDisposeOf4490
                        // before being stored.
                        shape.put("f_shape1", field.getValue() == null ? null : StringUtil.getStringDisposeOf4490((String) field.getValue()));
                        break;
                    case "f_requestid":
                        shape.put("f_requestid", field.getValue() == null ? null : (String) field.getValue());
                        break;
                    case "f_status":
                        shape.put("f_status", field.getValue() == null ? null : String.valueOf(field.getValue()));
                        break;
                    case "f_lat":
                        shape.put("f_lat", field.getValue() == null ? null : String.valueOf(field.getValue()));
                        break;
                    case "f_lon":
                        shape.put("f_lon", String.valueOf(field.getValue()));
                        break;
                    case "f_ismycreate":
                        shape.put("f_ismycreate", String.valueOf(field.getValue()));
                        break;
                    case "f_tbbh":
                        shape.put("f_tbbh", field.getValue() == null ? null : String.valueOf(field.getValue()));
                        break;
                    case "f_qlr":
                        shape.put("f_qlr", field.getValue() == null ? null : String.valueOf(field.getValue()));
                        break;
                    case "f_sfydjzl":
                        shape.put("f_sfydjzl", field.getValue() == null ? null : String.valueOf(field.getValue()));
                        break;
                    case "f_zdwz":
                        shape.put("f_zdwz", field.getValue() == null ? null : String.valueOf(field.getValue()));
                        break;
                    case "f_djid":
                        shape.put("f_djid", field.getValue() == null ? null : String.valueOf(field.getValue()));
                        break;
                    default:
                        if (field.f_fieldname.equals(F_SPLITEDID)) {
                            shape.put(F_SPLITEDID, field.getValue() == null ? null : String.valueOf(field.getValue()));
                        }
                        break;
                }
            }
            // Checked outside the if/else chain, so f_shape_g is captured whichever branch the
            // field took.
            if ("f_shape_g".equals(field.f_fieldname)) {
                shapeG = field.getValue() == null ? null : ((String) field.getValue());
            }
        }
        // "shape" gets the f_shape_g value when the app is in gcj02 mode and that value is
        // non-empty, with "isGoogle" set to "true"; otherwise it falls back to f_shape and
        // "isGoogle" is "false".
        boolean is = false;
        if (mApp.is_gcj02 && !TextUtils.isEmpty(shapeG)) {
            is = true;
        } else {
            shapeG = shape.get("f_shape");
        }
        shape.put("shape", shapeG);
        shape.put("isGoogle", String.valueOf(is));
        return shape;
    }

    /**
     * Resets the area label and clears regionFilterList, then asks the presenter to refill it with
     * regions under the chosen region's code, passing the task granularity, the work areas and the
     * negated configWorkArea flag. Without a presenter or a chosen region with a code, the list
     * stays empty.
     */
    private void getSysFilterAreaData() {
        if (bAreaSysFilter) {
            tv_filter_area.setText("全部");
            regionFilterList.clear();
            if (presenter != null && chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
                presenter.getRegionFilterList(regionFilterList, chosenRegion.getCode(), taskInfo.f_granularity, workAreaList, !taskInfo.configWorkArea());
            }
        }
    }
}
