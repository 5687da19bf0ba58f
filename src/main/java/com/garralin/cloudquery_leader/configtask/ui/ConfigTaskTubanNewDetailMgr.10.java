/*
 * Drives the detail screen for one tuban record of a configured task: it switches tab panels,
 * draws the record's geometry on a map layer, runs a split workflow and starts a cloud sync.
 * Drawing starts at showLayerData, which empties m_vdsPolygon and arrowMarkers and then calls
 * showGalleryShapeLayer. That method picks a WKT string from the record's fields, sends lines and
 * points to showLineAndPoint and other shapes to polygon conversion, and then draws media of
 * selected types. The tab methods share one set of tab views and bottom controls: each marks a
 * single tab as selected and hides the bottom controls while scrollLayout is not in its EXIT
 * status. The split flow edits configTaskTuban's task fields and copies key changes into
 * tuBanKeyValue, so both must describe the same record.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.CloudServicesTabFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoUiGroupPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoUiGroupPhotoVerticalFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ScreenshotFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.mgr.GeometrySplitMgr;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GuideDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ConfigTaskTubanNewDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private LinearLayout photoSnapDetail;
    private LinearLayout wySnapDetail;
    private LinearLayout wjbsJbxxDetail;
    private LinearLayout tab2;
    private LinearLayout tabChid;
    private LinearLayout tabScreenshot;
    private LinearLayout tabCloudServices;
    private BasePhotoFragment photoFragment;
    private ScreenshotFragment screenshotFragment;
    private CloudServicesTabFragment cloudServicesTabFragment;
    /**
     * Runs as a field initializer, so mContext must already be set and must be a MainActivity when
     * this object is built; any other context type makes the cast throw.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

    /**
     * Only entries whose getType() is 1, 2, 5 or 7 are drawn, by showLayerData through
     * showMediaLayer.
     */
    private List<Media> medias = new ArrayList<Media>();
    /**
     * Receives every marker, polygon and line this screen draws. showLayerData checks it for null,
     * but showGalleryShapeLayer and showLineAndPoint add to it directly, so it must be assigned
     * before they run.
     */
    LocalVectorDataSource m_vdsPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    /**
     * String values of the record keyed by field name (f_lon, f_lat, f_shape, f_shape1, f_status,
     * the split id). showSplitMgr writes f_status and f_shape here as well as into the task
     * fields, so later reads see the split result.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Set to true only after a successful split.
     */
    private boolean plotAreaChange;
    private ScrollLayout scrollLayout;
    private LinearLayout bottomAction;
    private View dikuaiImg;
    private View splitView;
    private View view_draw;
    private Projection m_proj;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    /**
     * Key in tuBanKeyValue whose value marks a record as a child produced by an earlier split; an
     * empty value or the text "null" in any letter case counts as not a child.
     */
    private static final String F_SPLITEDID = BaseField.fsplitedid;
    ConfigTaskInfo taskInfo;
    /**
     * Holds the task fields read by showGalleryShapeLayer and changed in place by showSplitMgr.
     */
    ConfigTaskTuban configTaskTuban;

    /**
     * Returns before any transaction or tab-flag change when the cloud services fragment was never
     * created, so the current tab stays selected.
     */
    private void showCloudServicesTabFragment(){
        if(cloudServicesTabFragment == null){
            return;
        }
        androidx.fragment.app.q_2 transaction =  supportFragmentManager.m();
        List<Fragment> fragments = supportFragmentManager.t0();
        for(Fragment fragment:fragments){
            transaction.o(fragment);
        }
        transaction.u(cloudServicesTabFragment)
                .i();
        //切换标识
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        tab2.setSelected(false);
        tabChid.setSelected(false);
        tabScreenshot.setSelected(false);
        tabCloudServices.setSelected(true);
        // When scrollLayout is null or already in EXIT status, the bottom controls keep their
        // current visibility.
        if(scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT){
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
            view_draw.setVisibility(View.GONE);
            bottomSaveShareBtn.setVisibility(View.GONE);
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }

    //显示地块矢量图轮廓
    private void showGalleryShapeLayer() {
        //绘制地块中心点标注
        if (taskInfo != null && ("zjd".equals(taskInfo.f_remark) || "gzlq".equals(taskInfo.f_remark))) {
            // Missing or unparsable coordinates fall back to 0 and so fail the positive check
            // below. The center marker is drawn only for tasks whose f_remark is "zjd" or "gzlq".
            double lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
            double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
            // Both values must be strictly positive, so a zero or negative longitude or latitude
            // skips the marker entirely.
            if (lon > 0 && lat > 0) {
                MapPos mapPosNew;
                // gps84ToGcj02 takes latitude first, the reverse of the MapPos(lon, lat) order
                // used in the other branch.
                if (mApp.is_gcj02) {
                    //84--->02
                    mapPosNew = GCJ02Util.gps84ToGcj02(lat, lon);
                } else {
                    mapPosNew = new MapPos(lon, lat);

                }
                Marker marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPosNew), this.getCenterMSB().buildStyle());
                m_vdsPolygon.add(marker);
            }
        }
        // In GCJ-02 mode the f_shape_g task field wins, then f_shape1, then f_shape. Otherwise
        // only f_shape1 and then f_shape are tried from tuBanKeyValue.
        String wellKnownTest = null;
        boolean is_xz = false;
        if(mApp.is_gcj02){
            //优先使用f_shape_g的范围
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                // Stops at the first field named f_shape_g. A null value leaves wellKnownTest
                // null, so the fallbacks below still apply.
                if ("f_shape_g".equals(taskField.f_fieldname)) {
                    wellKnownTest = taskField.getValue() != null ? (String) taskField.getValue() : null;
                    break;
                }
            }
            // is_xz records that the geometry came from f_shape_g. Only geometry that did not come
            // from f_shape_g is passed through the GCJ-02 polygon conversion below.
            if(!TextUtils.isEmpty(wellKnownTest)){
                is_xz = true;
            }
            // Both fallbacks run only while nothing was found, so a non-empty f_shape_g is never
            // replaced by f_shape1 or f_shape.
            if(TextUtils.isEmpty(wellKnownTest) && !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                wellKnownTest = tuBanKeyValue.get("f_shape1");
            }else if(TextUtils.isEmpty(wellKnownTest) && !TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))){
                wellKnownTest = tuBanKeyValue.get("f_shape");
            }
        }else{
            if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                wellKnownTest = tuBanKeyValue.get("f_shape1");
            } else if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
                wellKnownTest = tuBanKeyValue.get("f_shape");
            }
        }
        if (!TextUtils.isEmpty(wellKnownTest)) {
            // Any text containing LINESTRING, including MULTILINESTRING, or POINT goes to
            // showLineAndPoint. That path projects with fromWgs84 directly and does not check
            // is_gcj02 or is_xz.
            if (wellKnownTest.contains("LINESTRING") || wellKnownTest.contains("POINT")) {
                showLineAndPoint(wellKnownTest);
            } else {
                WKTReader reader = new WKTReader();
                Geometry geometry = null;
                try {
                    geometry = reader.read(wellKnownTest);
                } catch (Exception ex) {
                    // Returning here also skips the setTuban hand-off at the end, so the photo
                    // fragment keeps its previous record when the polygon text fails to parse.
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                    return;
                }

                List<Polygon> polyList;
                // For example, in GCJ-02 mode a shape from f_shape1 uses
                // getGcj02PolygonListFromGeom, while one from f_shape_g uses
                // getPolygonListFromGeom. With is_gcj02 off, getPolygonListFromGeom is always
                // used.
                if(mApp.is_gcj02 && !is_xz) {
                    polyList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0xff0000, 0xff7cfc00);
                }else{
                    polyList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xff0000, 0xff7cfc00);
                }
                if (polyList != null && polyList.size() > 0) {
                    for (Polygon poly : polyList) {
                        m_vdsPolygon.add(poly);
                    }
                }
            }
        }
        ConfigTaskAutoUiGroupPhotoFragment f1;
        ConfigTaskAutoUiGroupPhotoVerticalFragment f2;
        // Only the two group-photo fragment types receive the record; any other BasePhotoFragment
        // subtype is left untouched.
        if(photoFragment != null){
            if(photoFragment instanceof ConfigTaskAutoUiGroupPhotoFragment){
                f1 = (ConfigTaskAutoUiGroupPhotoFragment) photoFragment;
                f1.setTuban(configTaskTuban);
            }
            if(photoFragment instanceof ConfigTaskAutoUiGroupPhotoVerticalFragment){
                f2 = (ConfigTaskAutoUiGroupPhotoVerticalFragment) photoFragment;
                f2.setTuban(configTaskTuban);
            }
        }
    }
    /**
     * Converts WKT to WKB and reads it back with WKBReader, using f_shape1 if present and
     * otherwise f_shape. Each branch returns after drawing, so at most one shape is added. The
     * f_shape branch passes a different last color argument. Neither branch adds a center marker
     * or checks GCJ-02 mode.
     */
    private void showGalleryShapeLayerBeifen() {
        if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
            byte[] wkb = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape1"));
            WKBReader reader = new WKBReader();
            Geometry geometry = null;
            try {
                geometry = reader.read(wkb);
            } catch (Exception ex) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                return;
            }

            List<Polygon> polyList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xff0000, 0xff7cfc00);
            if (polyList != null && polyList.size() > 0) {
                for (Polygon poly : polyList) {
                    m_vdsPolygon.add(poly);
                }
            }
            return;
        }
        if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
            byte[] wkb = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape"));
            WKBReader reader = new WKBReader();
            Geometry geometry = null;
            try {
                geometry = reader.read(wkb);
            } catch (Exception ex) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                return;
            }

            List<Polygon> polyList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xff0000, 0xffff0000);
            if (polyList != null && polyList.size() > 0) {
                for (Polygon poly : polyList) {
                    m_vdsPolygon.add(poly);
                }
            }
            return;
        }
    }
    /**
     * Same switching pattern as showCloudServicesTabFragment, but it selects the screenshot tab
     * and does nothing when that fragment is null.
     */
    private void showScreenshotFragment(){
        if(screenshotFragment == null){
            return;
        }
        androidx.fragment.app.q_2 transaction =  supportFragmentManager.m();
        List<Fragment> fragments = supportFragmentManager.t0();
        for(Fragment fragment:fragments){
            transaction.o(fragment);
        }
        transaction.u(screenshotFragment)
                .i();
        //切换标识
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        tab2.setSelected(false);
        tabChid.setSelected(false);
        tabScreenshot.setSelected(true);
        tabCloudServices.setSelected(false);
        if(scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT){
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
            view_draw.setVisibility(View.GONE);
            bottomSaveShareBtn.setVisibility(View.GONE);
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }
    //绘制坐标点或者线
    private void showLineAndPoint(String wellKnownTest) {
        // A MULTILINESTRING is split into its member lines and each one is drawn as its own Line.
        // Anything without LINESTRING in its text is read as a single Point.
        if (wellKnownTest.contains("LINESTRING")) {
            List<LineString> lineList = new ArrayList<>();
            byte[] bytes = null;
            if (TextUtils.isEmpty(wellKnownTest)) {
                ToastUtil.showMsg(mContext, "加载线形失败！");
                return;
            }
            // The WKT text is converted to WKB through GeometryUtil before parsing, and a failed
            // read or cast shows the toast and adds nothing.
            bytes = GeometryUtil.getWkbFromWkt(wellKnownTest);
            WKBReader reader = new WKBReader();

            Geometry geometry = null;
            try {
                // The MULTILINESTRING check must come first, because that text also contains
                // LINESTRING and the plain branch would cast the result to a single LineString.
                if (wellKnownTest.contains("MULTILINESTRING")) {
                    geometry = (MultiLineString) reader.read(bytes);
                    int count = geometry.getNumGeometries();
                    for (int m = 0; m < count; m++) {
                        lineList.add((LineString) geometry.getGeometryN(m));
                    }
                } else {
                    lineList.add((LineString) reader.read(bytes));
                }
            } catch (Exception ex) {
                ToastUtil.showMsg(mContext, "加载线形失败！" + ex.toString());
                return;
            }

            // Each line's coordinates are taken as WGS84 longitude and latitude and projected one
            // by one. For example, a two-line MULTILINESTRING becomes two Line elements, each 3
            // wide.
            for(int j = 0; j < lineList.size(); j++) {
                //每条线单独取点
                MapPosVector mapLinePoints = new MapPosVector();
                Coordinate[] coords = lineList.get(j).getCoordinates();
                for (int i = 0; i < coords.length; i++) {
                    mapLinePoints.add(m_proj.fromWgs84(new MapPos(coords[i].x, coords[i].y)));
                }

                LineStyleBuilder builder = new LineStyleBuilder();
                builder.setWidth(3.0f);
                builder.setColor(new Color(0xff7cfc00));
                LineStyle lineStyle = builder.buildStyle();
                Line gwLine = new Line(mapLinePoints, lineStyle);
                gwLine.autoNotifyElementChanged(false);
                m_vdsPolygon.add((VectorElement) gwLine);
            }
        } else {
            MapPosVector mapLinePoints = new MapPosVector();
            byte[] bytes = null;
            if (TextUtils.isEmpty(wellKnownTest)) {
                ToastUtil.showMsg(mContext, "加载点失败！");
                return;
            }
            bytes = GeometryUtil.getWkbFromWkt(wellKnownTest);
            WKBReader reader = new WKBReader();

            Point point = null;
            try {
                point = (Point) reader.read(bytes);
            } catch (Exception ex) {
                ToastUtil.showMsg(mContext, "加载点失败！" + ex.toString());
                return;
            }
            mapLinePoints.add(m_proj.fromWgs84(new MapPos(point.getX(), point.getY())));
            // A point is drawn as a 10-wide line between the point and a copy shifted east by
            // 0.0000001 degree, so it shows as a short, thick stroke rather than a marker.
            mapLinePoints.add(m_proj.fromWgs84(new MapPos(point.getX() + 0.0000001, point.getY())));
            LineStyleBuilder builder = new LineStyleBuilder();
            builder.setWidth(10f);
            builder.setColor(new Color(0xff7cfc00));
            LineStyle lineStyle = builder.buildStyle();
            Line gwLine = new Line(mapLinePoints, lineStyle);
            gwLine.autoNotifyElementChanged(false);
            m_vdsPolygon.add((VectorElement) gwLine);
        }
    }

    //弹出导航选择窗口
    private void showGuideDialog(final PubDef.GwPoint center) {
        // The index chosen in the dialog is passed with the given center to intoGuideMap.
        final GuideDialog dialog = new GuideDialog(mContext);
        dialog.setOnChoiceMapDialogListener(new GuideDialog.OnChoiceMapDialogListener() {
            @Override
            public void choiceMap(int i) {
                intoGuideMap(i, center);
            }
        });
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        int width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth());
        // The width is 85 percent of the display width and is applied after show(). For example, a
        // 1080-pixel-wide display gives 918.
        params.width = (int) (width * 0.85);//设置dialog框的宽

        dialog.getWindow().setAttributes(params);
    }

    /**
     * Clears arrowMarkers and the vector source first, so repeated calls redraw from scratch
     * instead of stacking duplicate shapes.
     */
    final void showLayerData() {
        if (arrowMarkers != null) {
            arrowMarkers.clear();
        }
        if (m_vdsPolygon != null) {
            m_vdsPolygon.clear();
        }
        showGalleryShapeLayer();
        for (final Media m : medias) {
            // Media of any other type are skipped.
            if (m.getType() == 1 || m.getType() == 2 || m.getType() == 5 || m.getType() == 7) {
                showMediaLayer(m);
            }
        }
    }
    /**
     * The split marker, matched by the alias "已分割", is emptied first. The record is saved and the
     * list refreshed, then this screen's layout is hidden before the split layout opens with the
     * given wkt.
     */
    private void showSplitMgr(String wkt) {
        for (final TaskField taskField : configTaskTuban.getTaskFields()) {
            if ("已分割".equals(taskField.f_alias)) {
                //分割前先清空已分割标识
                taskField.setValue("");
                break;
            }
        }
        saveTemp();
        refreshListDatas();
        hiddenLayout();
        mUiMgr.getGeometrySplitMgr().showLayout(wkt, new GeometrySplitMgr.OnSplitFinishListener() {
            @Override
            public void onSplitFinish(List<String> wkts) {
                // stringBuffer is passed to splitTuban and its content is appended to the failure
                // toast, so an empty buffer gives a toast with no reason.
                StringBuffer stringBuffer = new StringBuffer();
                boolean result = splitTuban(wkts, stringBuffer);
                if (result) {
                    //父图班成功分割，修改状态f_status
                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                        if ("f_status".equals(taskField.f_fieldname)) {
                            // f_status is first set to 2 and saved. The loop below then sets 3 for
                            // a record that is not a split child, so only a child keeps 2.
                            taskField.setValue(2);
                            break;
                        }
                    }
                    saveTemp();
                    //判断当前图斑是否为拆分后的子图班
                    boolean isSplit = !TextUtils.isEmpty(tuBanKeyValue.get(F_SPLITEDID))
                            && !"null".equalsIgnoreCase(tuBanKeyValue.get(F_SPLITEDID));
                    // Counts matched fields, not changed ones, so the loop stops after the third
                    // match. For example, a child record still counts its f_status field although
                    // it is not changed.
                    int canEmpCount = 0;
                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                        if ("已分割".equals(taskField.f_alias)) {
                            //分割后把标识改为已分割
                            taskField.setValue("1");
                            canEmpCount++;
                        }else if ("f_status".equals(taskField.f_fieldname)) {
                            // For a child record f_status stays at 2 and tuBanKeyValue is not
                            // updated.
                            if(!isSplit) {
                                //非拆分子图班的状态改为3
                                taskField.setValue(3);
                                tuBanKeyValue.put("f_status", String.valueOf(3));
                            }
                            canEmpCount++;
                        }else if("f_shape".equals(taskField.f_fieldname)){
                            if(isSplit) {
                                //子图班多边形矢量f_shape改为分割后的第一个矢量
                                taskField.setValue(wkts.get(0));
                                tuBanKeyValue.put("f_shape", wkts.get(0));
                            }
                            canEmpCount++;
                        }
                        if(canEmpCount == 3){
                            break;
                        }
                    }
                    // Only a child record takes the first split piece as its new shape, so its
                    // area is recomputed from the same wkts.get(0).
                    if(isSplit) {
                        setTubanArea(wkts.get(0));
                    }
                    saveTemp();
                    refreshListDatas();
                    // The record is saved and the list refreshed again before leaving, so the
                    // marker, status and shape changes made above are kept.
                    plotAreaChange = true;
                    ToastUtil.showMsgInCenterLong(mContext, "分割成功！");
                    viewBack();
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "分割失败：" + stringBuffer);
                }
            }
        });
    }
    /**
     * @param income 是否为拉取基本信息,true拉取基本信息，false拉取外业编辑
     * @param change 为true时先弹窗确认再同步
     */
    private void showSynDialog(final boolean income,boolean change) {
        // With change true, sync waits for the confirm button, which dismisses the dialog and then
        // calls getCloudTaskInfo with true. Cancel only dismisses the dialog.
        if(change){
            final LogoffDialog dialogLog = new LogoffDialog(mContext, null, "外业信息会覆盖本地信息，是否继续同步",2);
            dialogLog.setOperateStr("否", "是");
            dialogLog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                @Override
                public void setConfirm(LogoffDialog dialog) {
                    dialog.dismiss();
                    getCloudTaskInfo(income,true);
                }

                @Override
                public void setcancel(LogoffDialog dialog) {
                    dialog.dismiss();
                }
            });
            dialogLog.show();
            dialogLog.setWH(0.95, 0.24);
        }else{
            // Without confirmation the sync starts at once, and false is passed as the second
            // argument.
            getCloudTaskInfo(income,false );
        }
    }
}
