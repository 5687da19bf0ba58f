/*
 * Draws a task's records as polygons on the map and lets the user open one or select several and
 * claim them online. setData opens the task's database and calls refreshDatas, which queries on a
 * worker thread and then, on the UI thread, replaces tubanList and rebuilds both vector data
 * sources through addOverlays. tubanMap and polygonsMap, both keyed by f_id, let the click
 * listener and refreshPolygon find a record and its polygons, and refreshPolygon picks each
 * record's style from its chose flag, f_status and ismy fields. showLayout has to run before
 * setData, because setData writes tv_title, which initUI creates, and refreshDatas does nothing
 * until the view exists.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garralin.tdtlibrary.util.GeoPoint;

/**
 * 自定义任务图斑的地图：把任务的图斑画在地图上（红色未领取，黄色我的，绿色已提交），点击打开图斑详情；
 * 选择模式下点击选中图斑，可在线领取选中的图斑。
 */
public class ConfigTaskTubanMapMgr extends BaseUIMgr {
    /**
     * Metadata key under which every drawn polygon stores its record's f_id; the click listener
     * reads it back to look the record up in tubanMap.
     */
    private static final String GALLERY_KEY = "GRALLER_KEY";
    /**
     * Fill shared by the three status styles and passed to MapUtil when polygons are built; only
     * chosenStyle uses a different fill.
     */
    private static final int fillColor = 0x00FF0000;
    private static final int blueFillColor = 0x662F86FA;
    private static final int blueStorkColor = 0xFF2F86FA;
    private static final int redstorkColor = 0xFFFF0000;
    private static final int yellowStorkColor = 0xFFF7B51C;
    private static final int greenStorkColor = 0xFFB3EE3A;

    private ViewGroup rootView;
    private TextView tv_title, tv_all_num, tv_manage, tv_receive;

    private Projection mProj;
    private LocalVectorDataSource m_vdsPolygon = null, m_vdsText = null;
    private VectorLayer m_layerPolygon = null, m_layerText = null;
    private PolygonStyle redStyle, yellowStyle, greenStyle, chosenStyle;
    private TextStyle textStyle;

    /**
     * Set by setData; f_tablename names both the database file and the table, and f_bizid is sent
     * with every claim request.
     */
    ConfigTaskInfo taskInfo;
    private List<TaskField> taskFields;
    private List<RegionEntity> regionFilterList;
    private String dbPath;
    private ConfigTaskDataManager dataManager;
    /**
     * Holds the last query result in query order; addOverlays rebuilds both maps below from it.
     */
    private final List<ConfigTaskTuban> tubanList = new ArrayList<>();
    /**
     * Contains every listed record with a non-empty f_id, including records whose shape could not
     * be drawn.
     */
    private final Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    /**
     * Only records whose shape parsed into at least one polygon get an entry, so refreshPolygon
     * silently skips the rest.
     */
    private final Map<String, List<Polygon>> polygonsMap = new HashMap<>();
    /**
     * True while in selection mode, where a click toggles a record's chose flag instead of opening
     * its detail screen.
     */
    private boolean isManage = false;
    /**
     * While true, hiddenLayout keeps the layers on the map and showLayoutFromStack does not add
     * them again; showLayoutFromStack and onTubanClick reset it to false.
     */
    private boolean notRemoveLayers;
    /**
     * Created on first use and reused by every later claim; success and failure handlers dismiss
     * it on the UI thread.
     */
    ProgressDialog mProgress;
    /**
     * Error buffer passed to selectDatas; refreshDatas clears it at the start of each query.
     */
    private StringBuffer strErr = new StringBuffer();

    public ConfigTaskTubanMapMgr(Context context, ViewGroup uiContainer, UIManager uiMgr) {
        super(context, uiContainer, uiMgr);
        // The context is cast to MainActivity here and elsewhere, so this manager only works
        // inside that activity; the projection converts geometry to map positions.
        mProj = ((MainActivity) context).getProjection();
    }

    /**
     * Builds the view tree; addLayout calls this only while rootView is null, that is, on first
     * show or after destroyLayout.
     */
    private void initUI() {
        rootView = (ViewGroup) mInflater.inflate(R.layout.config_task_tuban_map_layout, null);
        tv_title = (TextView) rootView.findViewById(R.id.title_tv);
        tv_all_num = (TextView) rootView.findViewById(R.id.task_map_all_num);
        tv_manage = (TextView) rootView.findViewById(R.id.task_map_manage_tv);
        tv_receive = (TextView) rootView.findViewById(R.id.task_map_receive_tv);
        rootView.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        tv_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setManage(!isManage);
            }
        });
        tv_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiveChosenTubans();
            }
        });
        // Puts the buttons into the non-selection state: the button reads the select text and the
        // receive button is hidden.
        setManage(false);
    }

    /**
     * Entering selection mode only changes the buttons; leaving it clears every chose flag and
     * restyles those polygons, so two selected records drop back to their status colours at once.
     */
    private void setManage(boolean manage) {
        isManage = manage;
        tv_manage.setText(manage ? "取消" : "选择");
        tv_receive.setVisibility(manage ? View.VISIBLE : View.GONE);
        if (!manage) {
            for (ConfigTaskTuban tuban : tubanList) {
                if (tuban.isChose()) {
                    tuban.setChose(false);
                    refreshPolygon(tuban);
                }
            }
        }
    }

    /**
     * Builds four polygon styles and one label style, then creates one data source and layer for
     * polygons and one for labels and adds both to the map. Only the polygon layer gets a click
     * listener.
     */
    private void initLayer() {
        redStyle = buildStyle(fillColor, redstorkColor);
        yellowStyle = buildStyle(fillColor, yellowStorkColor);
        greenStyle = buildStyle(fillColor, greenStorkColor);
        chosenStyle = buildStyle(blueFillColor, blueStorkColor);
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setStrokeColor(new Color(0xFF01FDFD));
        textStyleBuilder.setColor(new Color(0xFF01FDFD));
        textStyleBuilder.setFontSize(12);
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();

        LocalSpatialIndexType indexType = LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE;
        m_vdsPolygon = new LocalVectorDataSource(mProj, indexType);
        m_vdsText = new LocalVectorDataSource(mProj, indexType);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerText = new VectorLayer(m_vdsText);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerText);
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(final VectorElementClickInfo info) {
                // When the click info reports more selected elements, the listener returns false
                // and leaves the click unhandled.
                if (info.haveMoreSelected()) {
                    return false;
                }
                // Every polygon in this layer was tagged with GALLERY_KEY by addOverlays, so the
                // key is present on any element clicked here.
                final String f_id = info.getVectorElement().getMetaDataElement(GALLERY_KEY).getString();
                // onTubanClick changes views and styles, so it is posted to the UI thread rather
                // than run inside the listener call.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onTubanClick(f_id);
                    }
                });
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    /**
     * Every style gets a 2-wide outline; only the fill and outline colours vary.
     */
    private PolygonStyle buildStyle(int fill, int stroke) {
        PolygonStyleBuilder builder = new PolygonStyleBuilder();
        builder.setColor(new Color(fill));
        LineStyleBuilder lineBuilder = new LineStyleBuilder();
        lineBuilder.setWidth(2);
        lineBuilder.setColor(new Color(stroke));
        builder.setLineStyle(lineBuilder.buildStyle());
        return builder.buildStyle();
    }

    /**
     * The database file lives at CONFIG_TASK_PATH/<f_tablename>.db; for example, a table named t_a
     * gives t_a.db in that folder.
     */
    public void setData(ConfigTaskInfo taskInfo, List<TaskField> taskFields, List<RegionEntity> regionFilterList) {
        this.taskInfo = taskInfo;
        this.taskFields = taskFields;
        this.regionFilterList = regionFilterList;
        this.dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, taskInfo.f_tablename, taskFields);
        tv_title.setText(taskInfo.f_bizname);
        refreshDatas();
    }

    /**
     * 重新读取图斑并画到地图上
     */
    public void refreshDatas() {
        // Returns without doing anything until setData has built the data manager and the view
        // exists.
        if (dataManager == null || rootView == null) {
            return;
        }
        // The query runs on a worker thread; all list and map changes happen afterwards on the UI
        // thread.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // Clears the buffer so that an error from an earlier refresh is not reported
                // again.
                strErr.setLength(0);
                // The leading 1=1 lets the region filter, either empty or starting with and, be
                // appended without a branch.
                final List<ConfigTaskTuban> list = dataManager.selectDatas("1=1" + getRegionFilter(), null, null, null, strErr);
                // The message is copied to a String before posting, so a later refresh that clears
                // the buffer cannot change it.
                final String err = strErr.toString();
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An error only adds a toast; the list is still replaced, and a null
                        // result leaves an empty list and a count of 0.
                        if (!TextUtils.isEmpty(err)) {
                            ToastUtil.showMsgInCenterLong(mContext, "读取图斑失败：" + err);
                        }
                        tubanList.clear();
                        if (list != null) {
                            tubanList.addAll(list);
                        }
                        addOverlays();
                        // The count includes every record returned, even those with no drawable
                        // shape.
                        tv_all_num.setText(String.valueOf(tubanList.size()));
                    }
                });
            }
        });
    }

    /**
     * 列表中勾选的行政区；都没选或都选了时不筛选
     */
    private String getRegionFilter() {
        // A region with sub-regions is judged only by its sub-regions; a region without them is
        // judged by itself. Example: region A has A1 chosen with code 3201 and A2 unchosen, so
        // codes is [3201], isAllCheck is false, and the result is and (f_xzqdm like '3201%').
        if (CollectionUtil.isEmpty(regionFilterList)) {
            return "";
        }
        List<String> codes = new ArrayList<>();
        boolean isAllCheck = true;
        for (RegionEntity region : regionFilterList) {
            List<RegionEntity> list = CollectionUtil.isEmpty(region.getRegionEntityList()) ? null : region.getRegionEntityList();
            if (list == null) {
                list = new ArrayList<>();
                list.add(region);
            }
            for (RegionEntity entity : list) {
                if (entity.isChosen()) {
                    codes.add(entity.getCode());
                } else {
                    isAllCheck = false;
                }
            }
        }
        // If every entry is chosen, or none is, no filter is applied and all records are returned.
        if (isAllCheck || codes.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" and (");
        for (int i = 0; i < codes.size(); i++) {
            if (i > 0) sb.append(" or ");
            // sqlEscapeString wraps the pattern in quotes and escapes embedded quotes; the
            // trailing % makes each code match every f_xzqdm that starts with it.
            sb.append("f_xzqdm like ").append(DatabaseUtils.sqlEscapeString(codes.get(i) + "%"));
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Rebuilds everything from tubanList: both data sources and both maps are cleared first, then
     * each record is added again.
     */
    private void addOverlays() {
        // The layers do not exist before initLayer or after destroyLayout; in that case the maps
        // are left as they were.
        if (m_vdsPolygon == null) {
            return;
        }
        m_vdsPolygon.clear();
        m_vdsText.clear();
        polygonsMap.clear();
        tubanMap.clear();
        for (ConfigTaskTuban tuban : tubanList) {
            String f_id = tuban.getFid();
            // A record without f_id cannot be keyed, so it is neither mapped nor drawn.
            if (TextUtils.isEmpty(f_id)) {
                continue;
            }
            // The record goes into tubanMap before its shape is checked, so records without a
            // usable shape are still mapped.
            tubanMap.put(f_id, tuban);
            String shape = tuban.getFieldValue("f_shape");
            // f_shape1 is used when f_shape is empty or holds the text null.
            if (TextUtils.isEmpty(shape) || "null".equals(shape)) {
                shape = tuban.getFieldValue("f_shape1");
            }
            // Only area shapes are drawn; the substring test also drops MULTILINESTRING and
            // MULTIPOINT.
            if (TextUtils.isEmpty(shape) || "null".equals(shape) || shape.contains("LINESTRING") || shape.contains("POINT")) {
                continue;
            }
            Geometry geom;
            try {
                // The WKT text is converted to WKB and parsed with JTS; a shape that fails to
                // convert or parse is skipped without a message.
                geom = new WKBReader().read(GeometryUtil.getWkbFromWkt(shape));
            } catch (Exception e) {
                continue;
            }
            // is_gcj02 chooses which converter is used; the colours given here are replaced at
            // once by refreshPolygon.
            List<Polygon> polygons = mApp.is_gcj02 ? MapUtil.getGcj02PolygonListFromGeom(mProj, geom, null, fillColor, redstorkColor)
                    : MapUtil.getPolygonListFromGeom(mProj, geom, null, fillColor, redstorkColor);
            if (CollectionUtil.isEmpty(polygons)) {
                continue;
            }
            for (Polygon polygon : polygons) {
                // Every part of a multi-part shape carries the same f_id, so clicking any part
                // selects the same record.
                polygon.setMetaDataElement(GALLERY_KEY, new Variant(f_id));
                m_vdsPolygon.add(polygon);
            }
            polygonsMap.put(f_id, polygons);
            // The polygonsMap entry is needed before this call, because refreshPolygon looks it up
            // there.
            refreshPolygon(tuban);
            // A label is placed at the centre only when a centre exists and f_tbbh is non-empty
            // and not the text null.
            GeoPoint center = MapUtil.getCenterPoint(tuban);
            String name = tuban.getFieldValue("f_tbbh");
            if (center != null && !TextUtils.isEmpty(name) && !"null".equals(name)) {
                m_vdsText.add(new Text(PubDef.getPosOnMapFromGeoPoint(mProj, center), textStyle, name));
            }
        }
    }

    /**
     * Either flag equal to the string 1 counts; any other value, including null, does not.
     */
    private boolean isMy(ConfigTaskTuban tuban) {
        return "1".equals(tuban.getFieldValue("f_ismy")) || "1".equals(tuban.getFieldValue("f_ismycreate"));
    }

    /**
     * Style priority is chosen, then f_status 4, then mine, then the rest. Example: a record of
     * mine with f_status 4 is drawn green, and the same record drawn after being selected uses
     * chosenStyle.
     */
    private void refreshPolygon(ConfigTaskTuban tuban) {
        List<Polygon> polygons = polygonsMap.get(tuban.getFid());
        if (polygons == null) {
            return;
        }
        PolygonStyle style;
        if (tuban.isChose()) {
            style = chosenStyle;
        } else if ("4".equals(tuban.getFieldValue("f_status"))) {
            style = greenStyle;
        } else if (isMy(tuban)) {
            style = yellowStyle;
        } else {
            style = redStyle;
        }
        for (Polygon polygon : polygons) {
            polygon.setStyle(style);
        }
    }

    /**
     * Ids not in tubanMap, such as ones from a rebuild still in progress, are ignored.
     */
    private void onTubanClick(String f_id) {
        ConfigTaskTuban tuban = tubanMap.get(f_id);
        if (tuban == null) {
            return;
        }
        if (isManage) {
            tuban.setChose(!tuban.isChose());
            refreshPolygon(tuban);
            return;
        }
        // Resetting the flag makes hiddenLayout take both layers off the map before the detail
        // screen opens; showLayoutFromStack puts them back on return.
        notRemoveLayers = false;
        hiddenLayout();
        // isUseNewDetail picks which detail screen opens; both receive the same task, record and
        // database path.
        if (taskInfo.isUseNewDetail()) {
            mUiMgr.getConfigTaskTubanNewDetailMgr().showLayout(taskInfo, tuban, dbPath, false, false);
        } else {
            mUiMgr.getConfigTaskTubanDetailMgr().showLayout(taskInfo, tuban, dbPath, false, false);
        }
    }

    /**
     * 在线领取选中的、还不是我的图斑
     */
    private void receiveChosenTubans() {
        // Only records that are selected and not already mine are sent. Example: three selected,
        // one of them mine, gives two ids in the JSON array.
        final List<ConfigTaskTuban> receiveTubanList = new ArrayList<>();
        final JSONArray ids = new JSONArray();
        for (ConfigTaskTuban tuban : tubanList) {
            if (tuban.isChose() && !isMy(tuban)) {
                receiveTubanList.add(tuban);
                ids.put(tuban.getFid());
            }
        }
        // When nothing qualifies, only a toast is shown: no dialog and no network call.
        if (receiveTubanList.isEmpty()) {
            ToastUtil.showMsg(mContext, "请选择未领取的图斑");
            return;
        }
        if (mProgress == null) {
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgress.setTitle("正在检查图斑");
        mProgress.show();
        final StringBuffer errorMsg = new StringBuffer();
        // The nested anonymous classes reach this manager's fields and methods through mgr.
        final ConfigTaskTubanMapMgr mgr = this;
        // 异步领取图斑
        ThreadUtil.runOnSubThreadC(new Runnable() {
            /**
             * Runs on a worker thread. A true check result asks the user to confirm first;
             * otherwise receiving starts at once.
             */
            @Override
            public void run() {
                if (mgr.mApp.getSurveyLogic().checkReceivedTask(mgr.taskInfo.f_bizid, ids.toString(), errorMsg)) {
                    // Runs on the UI thread when checkReceivedTask returns true.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The checking dialog is closed before the confirm prompt opens.
                            if (mgr.mProgress != null && mgr.mProgress.isShowing()) {
                                mgr.mProgress.dismiss();
                            }
                            // Exactly one id gets the singular message; any other count, including
                            // zero, gets the plural one.
                            String message = ids.length() == 1 ? "该图斑已被其他人认领，是否继续认领？" : "已有图斑被其他人认领过，是否继续认领？";
                            mgr.showComfrimDlg(message, new LogoffDialog.OnDialogListener() {
                                /**
                                 * Confirm path: reuse or create the progress dialog, show it, then
                                 * receive on a worker thread.
                                 */
                                @Override
                                public void setConfirm(LogoffDialog alert) {
                                    alert.dismiss();
                                    // The dialog is created lazily and kept on mgr so later calls
                                    // reuse it.
                                    if (mgr.mProgress == null) {
                                        mgr.mProgress = ProgressDilogUtil.getProgressDialog(mgr.mContext);
                                    }
                                    mgr.mProgress.setTitle("正在领取中");
                                    mgr.mProgress.show();

                                    // show() runs before the worker starts, so the failure
                                    // runnable finds the dialog showing and dismisses it.
                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On success receiveTubanList runs on this worker
                                            // thread; it writes to the database and then posts its
                                            // UI work.
                                            if (mgr.mApp.getSurveyLogic().receivedTask(mgr.taskInfo.f_bizid, ids.toString(), errorMsg)) {
                                                mgr.receiveTubanList(receiveTubanList);
                                            } else {
                                                // Failure feedback touches the dialog and a toast,
                                                // so it is posted to the UI thread.
                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The dialog may never have been created or
                                                        // may already be closed, so it is dismissed
                                                        // only while showing.
                                                        if (mgr.mProgress != null && mgr.mProgress.isShowing()) {
                                                            mgr.mProgress.dismiss();
                                                        }
                                                        // errorMsg is the same buffer passed to
                                                        // receivedTask, so its contents follow the
                                                        // prefix.
                                                        ToastUtil.showMsgInCenterLong(mgr.mContext, "在线领取失败："
                                                                + errorMsg.toString());
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }

                                /**
                                 * Cancel only closes the prompt; nothing is received.
                                 */
                                @Override
                                public void setcancel(LogoffDialog alert) {
                                    alert.dismiss();
                                }
                            });
                        }
                    });
                } else {
                    // The retitle is posted, not awaited, so it may run after receivedTask has
                    // started. It only retitles a dialog already showing.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mgr.mProgress != null && mgr.mProgress.isShowing()) {
                                mgr.mProgress.setTitle("正在领取中");
                            }
                        }
                    });
                    // This branch is the same receive flow without a prompt, and it reuses the
                    // dialog that is still showing from the check.
                    if (mgr.mApp.getSurveyLogic().receivedTask(
                            mgr.taskInfo.f_bizid, ids.toString(), errorMsg)) {
                        mgr.receiveTubanList(receiveTubanList);
                    } else {
                        // Posted from the worker after receivedTask fails; dismiss and toast must
                        // run on the UI thread.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mgr.mProgress != null && mgr.mProgress.isShowing()) {
                                    mgr.mProgress.dismiss();
                                }
                                ToastUtil.showMsgInCenterLong(mgr.mContext, "在线领取失败："
                                        + errorMsg.toString());
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Each call creates a new two-button dialog; the listener decides what each button does, and
     * both callbacks here dismiss it themselves.
     */
    void showComfrimDlg(String title, LogoffDialog.OnDialogListener onDialogListener) {
        LogoffDialog dialog = new LogoffDialog(mContext, null, title, 2);
        dialog.setOnDialogListener(onDialogListener);
        dialog.setOperateStr("否", "是");
        dialog.show();
        dialog.setWH(0.85, 0.22);
    }

    /**
     * 领取成功后把图斑记为我的（f_ismy = 1），在子线程调用
     */
    void receiveTubanList(List<ConfigTaskTuban> list) {
        // For each record, sets its f_ismy field to 1 in memory, clears chose, and writes the
        // record back by f_id. A record without an f_ismy field is still written, with only chose
        // cleared.
        for (ConfigTaskTuban tuban : list) {
            for (TaskField field : tuban.getTaskFields()) {
                if ("f_ismy".equals(field.f_fieldname)) {
                    field.setValue(1);
                    break;
                }
            }
            tuban.setChose(false);
            dataManager.updateData(tuban, " f_id =? ", new String[]{tuban.getFid()});
        }
        // Database writes stay on the caller's worker thread; the dialog, toast and screen updates
        // are posted to the UI thread.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                ToastUtil.showMsgInCenterLong(mContext, "领取成功");
                // Leaving selection mode also clears any selected records that were already mine
                // and so were not sent.
                setManage(false);
                // Reloads from the database so that claimed records are drawn with the mine style,
                // or the status 4 style where that applies.
                refreshDatas();
            }
        });
    }

    @Override
    protected void addLayout() {
        // The view is added on the first call; later calls only make it visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            // This is the only place in the class that calls initUI, so the view tree is built
            // lazily here.
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams lpRoot = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, lpRoot);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMap(false, false, false, false, false,
                false, true, false, false, false);
    }

    @Override
    protected boolean isVisible() {
        // Reports true only after the view exists and is set to VISIBLE.
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        // addLayout runs first so the view exists; layers are built only when none exist, which is
        // on first show or after destroyLayout.
        super.showLayout();
        addLayout();
        if (m_layerPolygon == null) {
            initLayer();
        }
    }

    @Override
    public void showLayoutFromStack() {
        // Re-adds the layers that hiddenLayout removed, unless they were kept, and reloads the
        // records from the database on every return.
        addLayout();
        if (!notRemoveLayers && m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerText);
        }
        notRemoveLayers = false;
        refreshDatas();
    }

    @Override
    public void hiddenLayout() {
        // The view is hidden rather than removed, so showLayoutFromStack can reuse it.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        if (!notRemoveLayers && m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerText);
        }
    }

    @Override
    public void destroyLayout() {
        // Drops the view, layers and data sources, so the next showLayout inflates a new view and
        // builds new layers; data and selection mode are reset without restyling.
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerText);
            m_layerPolygon = null;
            m_layerText = null;
            m_vdsPolygon = null;
            m_vdsText = null;
        }
        tubanList.clear();
        tubanMap.clear();
        polygonsMap.clear();
        isManage = false;
    }

    @Override
    public void backBtnClick() {
        // Tears this screen down first, then refreshes whichever task list screens are on the
        // stack so that they reload after any claims.
        destroyLayout();
        if (mUiMgr.getConfigTaskListMgr().isLayoutInStack())
            mUiMgr.getConfigTaskListMgr().refreshData();
        if (mUiMgr.getConfigTaskAutoListMgr().isLayoutInStack())
            mUiMgr.getConfigTaskAutoListMgr().refreshData();
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).hideMap();
        super.backBtnClick();
    }
}
