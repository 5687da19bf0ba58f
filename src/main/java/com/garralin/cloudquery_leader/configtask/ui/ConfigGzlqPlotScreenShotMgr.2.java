/*
 * Edits a sketched polygon on the map in two ways that share the in-progress vertex list
 * m_pointList, the saved polygons map and the point data source m_vdsPoint. In the first,
 * addTwoLengthPos collects three tapped positions, draws them with joining lines, asks for two
 * lengths and passes the computed middle position to clickMap with length limits chosen from which
 * existing vertices the ends captured. In the second, adjustAngle toggles an angle-editing mode.
 * If nothing is sketched yet, it first replays the stored shape's vertices through clickMap.
 * Clicks on angle labels then open a dialog that moves one vertex.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CalculateUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.EditDialog;
import com.garralin.cloudquery_leader.view.InputTwoLengthDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr {
    /**
     * Tags stored in POINTIN when an angle label is clicked; the dialog's confirm handler reads
     * POINTIN to decide whether mShapeType or the clicked polygon's shape type is reset to 0.
     */
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS = 111;
    private ConfigTaskTuban configTaskTuban;
    private boolean isShape1;
    /**
     * Source of the stored shape WKT for adjustAngle, read under key "f_shape1" when isShape1 is
     * set and "f_shape" otherwise.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();

    /**
     * addTwoLengthPos uses the captured style when it gets a non-negative capture index, and the
     * plain style otherwise.
     */
    private PointStyle twoLengthPointStyle, twoLengthCapturedPointStyle;
    private LineStyle twoLengthLineStyle;
    private CardView plotAreaTip;
    private View plotAreaTip2;
    private ImageView iv_input_coord_group, iv_adjust_angle, iv_adjust_len, iv_adjust_whole, iv_rotate_whole, iv_adjust_point, iv_map_pan;
    private String polygonKey;
    /**
     * Saved polygons keyed by the id that angle labels carry in their "key_polygon_id" metadata;
     * adjustAngle looks up the clicked polygon here.
     */
    private Map<String, GWMultiPolygon> polygons;
    private NewPolygonOverlay mNewPolygonOverlay = null;
    /**
     * Receives every point and line drawn by the two-length mode, next to the sketch's own
     * elements.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public VectorLayer m_layerLine = null;
    /**
     * Vertices of the polygon being drawn; its size and last index decide how two-length results
     * are turned into length limits.
     */
    private ArrayList<MapPos> m_pointList = null;
    /**
     * Angle labels of the in-progress sketch, read at the same "key_angle_index" as m_pointList
     * when no saved polygon matches the clicked label.
     */
    private ArrayList<Text> m_texts_angle = null;
    /**
     * 两边另外一边长绘制
     */
    private List<MapPos> twoLengthPoses = new ArrayList<>();
    /**
     * Kept in step with twoLengthPoses: each added position gets one Point here, and from the
     * second position on, each also gets one Line.
     */
    private List<Point> twoLengthPoints = new ArrayList<>();
    private List<Line> twoLengthLines = new ArrayList<>();
    private int mShapeType = 0;
    private int POINTIN = ConfigGzlqPlotScreenShotMgr.DEFAULT;
    /**
     * Cleared, together with the pan button's selection, whenever angle mode is entered.
     */
    private boolean canPanMap = false;
    private Projection m_proj;

    /**
     * Runs on the UI thread and appends one position per call, in WGS84. A capture index of -1
     * marks a free tap, and 0 or more is the index of the vertex the tap snapped to. When the
     * third position arrives, a dialog asks for two lengths and the result drives clickMap.
     * quitTwoLength ends the mode on confirm and on cancel.
     */
    private void addTwoLengthPos(final MapPos mapPos84, final long capTuredPosIndex) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                twoLengthPoses.add(mapPos84);
                PointStyle style = twoLengthPointStyle;
                if (capTuredPosIndex >= 0) {
                    style = twoLengthCapturedPointStyle;
                }
                // The stored position stays WGS84, and only the drawn point is converted with
                // m_proj.
                Point p = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos84), style);
                // Saved on the point so that the dialog callback can read back which vertex the
                // first and third taps captured.
                p.setMetaDataElement("key_capture_point_index", new Variant(capTuredPosIndex));
                m_vdsPoint.add(p);
                twoLengthPoints.add(p);
                int PointSize = twoLengthPoses.size();
                if (PointSize >= 2) {
                    // Joins only the two newest positions: on the third call, poses 1 and 2 are
                    // connected, after the second call joined 0 and 1.
                    Line line = MapUtil.getLine(m_proj, twoLengthPoses.get(PointSize - 2), twoLengthPoses.get(PointSize - 1), twoLengthLineStyle);
                    m_vdsPoint.add(line);
                    twoLengthLines.add(line);
                }
                // Checked with == so the dialog opens exactly once, on the third point.
                if (twoLengthPoints.size() == 3) {
                    final InputTwoLengthDialog inputTwoLengthDialog = new InputTwoLengthDialog(mContext);
                    inputTwoLengthDialog.setInputCallback(new InputTwoLengthDialog.InputCallback() {
                        @Override
                        public void getValue(float length1, float length2) {
                            // The first and third taps are the ends, length1 and length2 are the
                            // distances the dialog asked for, and the middle tap is passed last to
                            // CalculateUtil. A null result means no middle position was found.
                            MapPos midPos = CalculateUtil.twoPosAndTwoLengthAndOriention(twoLengthPoses.get(0), twoLengthPoses.get(2), length1, length2, new EPSG4326(),twoLengthPoses.get(1));
                            long startCapture = twoLengthPoints.get(0).getMetaDataElement("key_capture_point_index").getLong();
                            long endCapture = twoLengthPoints.get(2).getMetaDataElement("key_capture_point_index").getLong();

                            if (midPos == null) {
                                ToastUtil.showMsgInCenterLong(mContext, "\u672a\u627e\u5230\u4e2d\u95f4\u70b9");
                            } else {
                                if (m_pointList == null || m_pointList.size() <= 0){
                                    // With no vertices yet, the middle position is added with
                                    // every length limit left at -1.
                                    clickMap(midPos, false, -1, -1, -1, false);
                                } else if (m_pointList.size() == 1) {
                                    // With one vertex, only index 0 can have been captured. If
                                    // both ends captured it, the second check wins and len1
                                    // becomes length2. For example, startCapture 0 and endCapture
                                    // -1 give len1 = length1.
                                    float len1 = -1;
                                    float len2 = -1;
                                    float len3 = -1;
                                    if(startCapture == 0){
                                        len1=length1;
                                    }
                                    if(endCapture == 0){
                                        len1=length2;
                                    }
                                    clickMap(midPos, false, len1, len2, len3, false);
                                } else {
                                    // len1 takes the length of whichever end snapped to the last
                                    // vertex, and len2 takes the length of the end that snapped to
                                    // vertex 0; len3 stays -1. For example, with 4 vertices,
                                    // startCapture 3 and endCapture 0 give len1 = length1 and len2
                                    // = length2.
                                    float len1 = -1;
                                    float len2 = -1;
                                    float len3 = -1;
                                    if(startCapture == m_pointList.size()-1){
                                        len1=length1;
                                    } else if(endCapture == m_pointList.size()-1){
                                        len1=length2;
                                    }
                                    if(startCapture == 0){
                                        len2=length1;
                                    } else if(endCapture == 0){
                                        len2=length2;
                                    }
                                    clickMap(midPos, false, len1, len2, len3, false);
                                }
                            }
                            // Reached on both branches, including when no middle position was
                            // found, so the two-length state ends after every confirm.
                            quitTwoLength();
                        }

                        @Override
                        public void onCancel() {
                            quitTwoLength();
                        }
                    });
                    inputTwoLengthDialog.show();
                    inputTwoLengthDialog.setWidth(.95);
                    // Switched off only after the third point, once the dialog is showing.
                    mNewPolygonOverlay.setSinglePos(false);
                }
            }
        });
    }




    /**
     * Toggles angle mode. A second press while the angle button is selected leaves the mode;
     * otherwise any other unfinished adjustment is ended first. Entering the mode needs a saved
     * polygon or at least three sketch vertices. The stored shape is replayed only when both the
     * sketch and the saved polygons are empty.
     */
    private void adjustAngle() {
        if (iv_adjust_angle.isSelected()) {//当前在调调整角度状态
            quitAdjust(false);
            return;
        } else {//准备进入调整角度状态
            if (isAdusting()) quitAdjust(false);//还未完全进入调整角度状态，先退干净
        }

        // Only when nothing is drawn or saved is the stored shape loaded, so existing edits are
        // never overwritten by it.
        if ((polygons == null || polygons.size() == 0) && (m_pointList == null || m_pointList.size() == 0)) {
            String wkt = null;
            boolean isGCJ02 = false;
            // On a GCJ-02 base map, the "f_shape_g" task field is preferred. The loop stops at the
            // first field with that name, even if its value is empty, and then falls back to the
            // plain shape key.
            if(mApp.is_gcj02){
                for (TaskField taskFd : configTaskTuban.getTaskFields()) {
                    if ("f_shape_g".equals(taskFd.f_fieldname)) {
                        String value = taskFd.getValue() != null ? (String) taskFd.getValue() : null;
                        if (!TextUtils.isEmpty(value)) {
                            //如果当前选中图斑有经纬度坐标，则解析转换
                            wkt = value;
                        }
                        break;
                    }
                }
                if (TextUtils.isEmpty(wkt)) {
                    //没有经纬度，则没有转换
                    if(isShape1){
                        wkt = tuBanKeyValue.get("f_shape1");
                    } else {
                        wkt = tuBanKeyValue.get("f_shape");
                    }
                } else {
                    //有经纬度数据，已经是gcj02，不需要再转换
                    isGCJ02 = true;
                }
            } else {
                //底图不是gcj02，不需要转换
                if(isShape1){
                    wkt = tuBanKeyValue.get("f_shape1");
                } else {
                    wkt = tuBanKeyValue.get("f_shape");
                }
            }

            if (TextUtils.isEmpty(wkt)) {
                ToastUtil.showMsgInCenterLong(mContext, "\u52fe\u7ed8\u5730\u5757\u540e\u53ef\u8fdb\u884c\u8c03\u6574\uff01");
                return;
            }
            // The WKT is turned into WKB and parsed with JTS; a parse failure shows the exception
            // text in a toast and leaves the mode.
            byte[] bytes = GeometryUtil.getWkbFromWkt(wkt);
            WKBReader wkbReader = new WKBReader();
            Geometry geometry = null;
            try {
                geometry = wkbReader.read(bytes);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "\u52a0\u8f7d\u591a\u8fb9\u5f62\u5931\u8d25\uff01" + e.toString());
                return;
            }
            String type = geometry.getGeometryType();
            // A single polygon is only replayed into the sketch, while a MultiPolygon is also
            // saved part by part. Other geometry types load nothing and then fail the vertex check
            // below.
            if (type.equalsIgnoreCase("Polygon")) {
                ArrayList<GeoPoint> temps = MapUtil.getGeoPointList(geometry);
                ArrayList<GeoPoint> geoPointList84 = null;
                if (temps != null && temps.size() > 0) {
                    // Conversion happens only when the base map is GCJ-02 and the WKT came from
                    // the plain shape keys.
                    if(mApp.is_gcj02 && !isGCJ02){
                        //底图是国测局，wkt不是经纬度需要转
                        ArrayList<GeoPoint> tempAllList = new ArrayList<>();
                        for (GeoPoint point : temps) {
                            tempAllList.add(GCJ02Util.gps84ToGcj02Geo(point));
                        }
                        geoPointList84 = tempAllList;
                    } else {
                        geoPointList84 = temps;
                    }
                }
                if (geoPointList84 != null && geoPointList84.size() > 0) {
                    //点击多边形的角点
                    for (int i = 0; i < geoPointList84.size() - 1; i++) {
                        clickMap(PubDef.GeoPointToMapPos84(geoPointList84.get(i)), false, false);
                    }
                }
            } else if (type.equalsIgnoreCase("MultiPolygon")) {
                MultiPolygon multiPolygon = (MultiPolygon) geometry;
                int psNum = multiPolygon.getNumGeometries();
                for (int i = 0; i < psNum; i++) {
                    Geometry ps = multiPolygon.getGeometryN(i);
                    ArrayList<GeoPoint> temps = MapUtil.getGeoPointList(ps);
                    ArrayList<GeoPoint> geoPointList84 = null;
                    if (temps != null && temps.size() > 0) {
                        if(mApp.is_gcj02 && !isGCJ02){
                            //底图是国测局，wkt不是经纬度需要转
                            ArrayList<GeoPoint> tempAllList = new ArrayList<>();
                            for (GeoPoint point : temps) {
                                tempAllList.add(GCJ02Util.gps84ToGcj02Geo(point));
                            }
                            geoPointList84 = tempAllList;
                        } else {
                            geoPointList84 = temps;
                        }
                    }
                    if (geoPointList84 != null && geoPointList84.size() > 0) {
                        //点击多边形的角点
                        for (int j = 0; j < geoPointList84.size() - 1; j++) {
                            clickMap(PubDef.GeoPointToMapPos84(geoPointList84.get(j)), false, false);
                        }
                        // Saved after each part so that the next part starts a fresh sketch
                        // instead of extending this one.
                        savePolygon();
                    }
                }
            }

        }

        // An angle needs three vertices, so a sketch of two points with no saved polygon cannot be
        // adjusted.
        if (((polygons == null || polygons.size() == 0)) && (m_pointList == null || m_pointList.size() < 3)) {
            ToastUtil.showMsg(mContext, "\u65e0\u53ef\u8c03\u6574\u7684\u89d2\u5ea6");
            return;
        }

        // Selects only the angle button, so the other adjustment modes and map panning show as
        // off.
        canPanMap = false;
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(true);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);
        // Only Text elements react. The label's "key_angle_index" picks the vertex, and its
        // "key_polygon_id" picks either a saved polygon or the in-progress sketch.
        m_layerLine.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                VectorElement ve = info.getVectorElement();
                if (ve instanceof Text) {
                    String polygonId = ve.getMetaDataElement("key_polygon_id").getString();
                    List<Text> texts_angle = null;
                    List<MapPos> posList= null;
                    final int index = (int) ve.getMetaDataElement("key_angle_index").getLong();
                    // Labels with a negative index are ignored.
                    if (index >= 0) {
                        Text text = null;
                        // A matching saved polygon takes priority, and polygonKey and POINTIN
                        // record it. Without one, the sketch's labels are used and polygonKey is
                        // cleared.
                        if (!TextUtils.isEmpty(polygonId) && polygons != null && polygons.containsKey(polygonId)) {
                            polygonKey = polygonId;
                            POINTIN = POINT_IN_POLYGONS;
                            texts_angle = polygons.get(polygonId).getAngleTexts();
                            posList = polygons.get(polygonId).getPosList();
                            text = texts_angle.get(index);
                        } else if (CollectionUtil.isNotEmpty(m_texts_angle)) {
                            polygonKey = null;
                            POINTIN = POINT_IN_POINTLIST;
                            texts_angle = m_texts_angle;
                            posList = m_pointList;
                            text = texts_angle.get(index);
                        }

                        if (text != null) {
                            final String strAngle = text.getText();
                            final List<MapPos> finalPosList = posList;
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final EditDialog editDialog = new EditDialog(mContext, "\u8bf7\u8f93\u5165\u89d2\u5ea6\uff08\u00b0\uff09", 2);
                                    editDialog.setCanceledOnTouchOutside(false);
                                    editDialog.setOperateStr("\u53d6\u6d88", "\u786e\u5b9a");
                                    editDialog.setOnDialogListener(new EditDialog.OnDialogListener() {
                                        @Override
                                        public void setConfirm(EditDialog dialog, String editStr) {
                                            editDialog.dismiss();
                                            float inputAngle = (float) StringUtil.getDouble(editStr, 0d);
                                            // Negative input is ignored. Otherwise the third
                                            // vertex of the angle is rotated about pos1 by the
                                            // entered amount, and its distance to pos1 is kept.
                                            if (inputAngle >= 0) {
                                                // Indices wrap around the ring: with 4 vertices and
                                                // index 3, pos1 is vertex 0, pos2 is vertex 3 and
                                                // pos3 is vertex 1.
                                                MapPos pos1 = finalPosList.get((index + 1) % finalPosList.size());
                                                MapPos pos2 = finalPosList.get(index);
                                                MapPos pos3 = finalPosList.get((index + 2) % finalPosList.size());
                                                // This distance is held fixed, so the moved vertex
                                                // stays on a circle around pos1.
                                                float distance13 = (float) com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos1), PubDef.MapPos84ToGeoPoint(pos3));
                                                //当前角度
                                                double angle = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(new EPSG4326(), pos1, pos2);
                                                angle += inputAngle;
                                                // Keeps the bearing below 360: for example, 350 plus
                                                // an input of 30 gives 380, which becomes 20.
                                                angle %= 360;
                                                MapPos newP3 = getAnglePos84(pos1, (float) angle, distance13);
                                                // The new position is written back at the same
                                                // wrapped index that pos3 came from.
                                                updatePos((index + 2) % finalPosList.size(), newP3);
                                                // Moving a vertex resets the shape type to 0 on
                                                // whichever target POINTIN names.
                                                if (POINTIN == POINT_IN_POINTLIST) {//调节的是点
                                                    mShapeType = 0;
                                                } else if (POINTIN == POINT_IN_POLYGONS) {//调节的是多边形
                                                    polygons.get(polygonId).setShapeType(0);
                                                }
                                            }
                                        }

                                        @Override
                                        public void setcancel(EditDialog dialog) {
                                            editDialog.dismiss();
                                        }
                                    });

                                    // Anchors the dialog at the bottom center of the screen.
                                    Window dialogWindow = editDialog.getWindow();
                                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                    lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; // 显示在底部
                                    dialogWindow.setAttributes(lp);
                                    editDialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                    editDialog.show();
                                    // Prefills the field with the label text minus its last
                                    // character, after show() has been called.
                                    editDialog.setContent(strAngle.substring(0, strAngle.length() - 1));

                                    editDialog.setWH(0.85, 0.25);
                                }
                            });
                        }
                    }
                }
                // Reports whether other elements were hit by the same click.
                return !info.haveMoreSelected();
            }
        });
        // The overlay stays non-clickable while angle mode is active.
        mNewPolygonOverlay.setClickable(false);
    }


}
