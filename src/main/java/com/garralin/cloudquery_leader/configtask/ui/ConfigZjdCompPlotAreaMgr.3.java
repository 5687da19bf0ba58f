/*
 * Puts the plot editor into an edge-length adjustment mode. When nothing is drawn yet, it reads
 * the plot geometry as WKT, parses it with JTS, converts it to GCJ-02 if needed and replays each
 * vertex through clickMap. It then marks only the length tool as selected and installs a click
 * listener on the line layer. Tapping an edge records whether it belongs to a saved polygon or to
 * the shape being drawn, highlights it, and opens a dialog prefilled with its length in metres.
 * Confirming reshapes the figure according to its shape type, and the shared selection fields
 * carry the choice from the listener into the dialog callbacks.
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
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.EditDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Geometry;

import garralin.tdtlibrary.util.GeoPoint;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the base plot-area manager with length editing that works on saved polygons and on the
 * shape still in progress.
 */
public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {
    /**
     * Tag stored in POINTIN when the selected edge belongs to a polygon in the polygons map.
     */
    private static int POINT_IN_POLYGONS = 111;
    /**
     * Tag stored in POINTIN when the selected edge belongs to m_pointList, the shape being drawn.
     */
    private static int POINT_IN_POINTLIST = 112;

    /**
     * Chooses whether "f_shape1" or "f_shape" is read from tuBanKeyValue when the geometry is
     * taken from that map.
     */
    private boolean isShape1;
    private ConfigTaskTuban configTaskTuban;
    /**
     * Field-name to WKT lookup used as the geometry source whenever no GCJ-02 task field supplies
     * one.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();

    private ImageView iv_input_coord_group;
    private ImageView iv_adjust_point;
    private ImageView iv_adjust_len;
    private ImageView iv_adjust_angle;
    private ImageView iv_adjust_whole;
    private ImageView iv_rotate_whole;
    private ImageView iv_map_pan;
    private CardView plotAreaTip;
    private View plotAreaTip2;

    private NewPolygonOverlay mNewPolygonOverlay = null;
    /**
     * Layer whose Line elements carry the "key_polygon_id" and "key_line_index" metadata read by
     * the click listener in adjustLen.
     */
    public VectorLayer m_layerLine = null;
    /**
     * Vertices of the shape in progress; edge i runs from vertex i to vertex (i+1) mod size, so
     * the last edge closes the ring.
     */
    private ArrayList<MapPos> m_pointList = null;
    /**
     * Lines of the shape in progress, indexed by the same edge index as m_pointList.
     */
    private ArrayList<Line> m_lines = null;
    /**
     * Shape code of the shape in progress; the confirm handler switches on codes 0 to 4.
     */
    private int mShapeType = 0;

    private boolean canPanMap = false;


    /**
     * 调整状态
     */
    private Line selectLine;
    /**
     * Index of the selected edge taken from line metadata; -1 until an edge is tapped.
     */
    private int selectLineIndex = -1;
    /**
     * Id of the saved polygon owning the selected edge; null means the edge belongs to
     * m_pointList.
     */
    private String polygonKey;
    /**
     * Saved polygons keyed by the same id that their lines store under "key_polygon_id".
     */
    private Map<String, GWMultiPolygon> polygons;
    /**
     * selLineStyle highlights the tapped edge; lineStyle (next field) restores it after the dialog
     * closes.
     */
    private LineStyle selLineStyle;
    private LineStyle lineStyle;
    private int POINTIN = DEFAULT;


    /**
     * 调整边长
     */
    private void adjustLen() {
        // Acts as a toggle: pressing the length tool while it is active leaves the mode and
        // installs nothing.
        if (iv_adjust_len.isSelected()) {
            //已经在"调整长度"则退出
            quitAdjust(false);
            return;
        }

        // Any other adjustment in progress is discarded before this mode starts.
        if (isAdusting()) {
            quitAdjust(false);//放弃当前调整
        }

        //强制加载多边形
        if ((polygons == null || polygons.size() == 0) && (m_pointList == null || m_pointList.size() == 0)) {
            //获取图斑几何
            String tubanStr = "";
            // In GCJ-02 mode the task field "f_shape_g" is preferred and already counts as GCJ-02
            // (coordSystem 1); otherwise the map value is used and treated as WGS84 (coordSystem
            // 0).
            boolean is_gcj02 = mApp.is_gcj02;
            int coordSystem = 0;//坐标系0,wgs84,1gcj
            if (is_gcj02) {
                List<TaskField> taskFields = configTaskTuban.getTaskFields();
                for (TaskField taskField : taskFields) {
                    if ("f_shape_g".equals(taskField.f_fieldname)) {
                        // A null field value leaves tubanStr null, which the TextUtils.isEmpty
                        // checks treat the same as an empty string.
                        tubanStr = taskField.getValue() != null ? (String) taskField.getValue() : null;
                        break;
                    }
                }
                if (!TextUtils.isEmpty(tubanStr)) {
                    coordSystem = 1;
                } else {
                    if (isShape1) {
                        tubanStr = tuBanKeyValue.get("f_shape1");
                    } else {
                        tubanStr = tuBanKeyValue.get("f_shape");
                    }
                }
            } else {
                if (isShape1) {
                    tubanStr = tuBanKeyValue.get("f_shape1");
                } else {
                    tubanStr = tuBanKeyValue.get("f_shape");
                }
            }

            // With no stored geometry there is nothing to load, so the user is told to draw a plot
            // first.
            if (TextUtils.isEmpty(tubanStr)) {
                ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                return;
            }

            // The WKT is turned into WKB and parsed by the JTS WKBReader; a parse failure shows
            // the exception text and aborts the mode switch.
            byte[] tuBanBytes = GeometryUtil.getWkbFromWkt(tubanStr);
            //转换为geometry
            com.vividsolutions.jts.io.WKBReader reader = new com.vividsolutions.jts.io.WKBReader();
            Geometry gemetryTuBan_32649 = null;
            try {
                gemetryTuBan_32649 = (Geometry) reader.read(tuBanBytes);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            // Only Polygon and MultiPolygon are replayed; any other type loads nothing and is
            // caught by the check below.
            String gt = gemetryTuBan_32649.getGeometryType();

            if (gt.equalsIgnoreCase("Polygon")) {
                ArrayList<GeoPoint> geoList = MapUtil.getGeoPointList(gemetryTuBan_32649);
                if (geoList != null && geoList.size() > 0) {
                    // Converts vertices only when the app works in GCJ-02 but the geometry came
                    // from a WGS84 source.
                    if (mApp.is_gcj02 && coordSystem == 0) {
                        ArrayList<GeoPoint> geoListTemp = new ArrayList<>();
                        for (GeoPoint geoPoint : geoList) {
                            geoListTemp.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
                        }
                        geoList = geoListTemp;
                    }
                }
                if (geoList != null && geoList.size() > 0) {
                    // The loop stops before the last point because a closed ring repeats its first
                    // vertex; a square stored as 5 points produces 4 clicks.
                    for (int i = 0; i < geoList.size() - 1; i++) {
                        GeoPoint geoPoint = geoList.get(i);
                        clickMap(PubDef.GeoPointToMapPos84(geoPoint), false);
                    }
                }
            } else if (gt.equalsIgnoreCase("MultiPolygon")) {
                com.vividsolutions.jts.geom.MultiPolygon multiPolygon = (com.vividsolutions.jts.geom.MultiPolygon) gemetryTuBan_32649;
                int num = multiPolygon.getNumGeometries();
                // Each part is replayed and then saved with savePolygon before the next part
                // starts, unlike the single-Polygon branch, which calls no savePolygon.
                for (int nn = 0; nn < num; nn++) {
                    Geometry ggg = multiPolygon.getGeometryN(nn);
                    ArrayList<GeoPoint> geoList = MapUtil.getGeoPointList(ggg);
                    if (geoList != null && geoList.size() > 0) {
                        if (mApp.is_gcj02 && coordSystem == 0) {
                            ArrayList<GeoPoint> geoListTemp = new ArrayList<>();
                            for (GeoPoint geoPoint : geoList) {
                                geoListTemp.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
                            }
                            geoList = geoListTemp;
                        }
                    }
                    if (geoList != null && geoList.size() > 0) {
                        for (int i = 0; i < geoList.size() - 1; i++) {
                            GeoPoint geoPoint = geoList.get(i);
                            clickMap(PubDef.GeoPointToMapPos84(geoPoint), false);
                        }
                        savePolygon();
                    }

                }
            }
        }


        // An edge needs either a saved polygon or at least two vertices in progress.
        if (((polygons == null || polygons.size() == 0) && (this.m_pointList == null || this.m_pointList.size() < 2))) {
            //无可调整目标
            ToastUtil.showMsg(mContext, "无可调整的线段");
            return;
        }
        // Map panning is turned off and only the length tool is shown as selected, while the tips
        // and the coordinate-input group are hidden.
        canPanMap = false;
        iv_map_pan.setSelected(false);

        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(true);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);
        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);


        // Replaces whatever listener the line layer had, so taps now open the length dialog until
        // another mode swaps it again.
        m_layerLine.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                //选中线  变红，弹输入框输入长度
                VectorElement element = vectorElementClickInfo.getVectorElement();
                int finalShapeType = 0;
                if (element instanceof Line) {
                    Line line = (Line) element;
                    String polygonId = line.getMetaDataElement("key_polygon_id").getString();
                    long index = line.getMetaDataElement("key_line_index").getLong();
                    // A non-empty id that is known in polygons selects a saved polygon edge;
                    // otherwise the tap falls back to the lines of the shape in progress, if there
                    // are any.
                    if (!TextUtils.isEmpty(polygonId) && polygons != null && polygons.containsKey(polygonId)) {
                        //点击的是已保存多边形的边
                        polygonKey = polygonId;
                        POINTIN = POINT_IN_POLYGONS;
                        // The metadata index is stored as a long and narrowed to int for list
                        // access.
                        selectLineIndex = (int) index;
                        selectLine = polygons.get(polygonKey).getLines().get(selectLineIndex);
                        selectLine.setStyle(selLineStyle);
                        finalShapeType = polygons.get(polygonKey).getShapeType();
                    } else if (CollectionUtil.isNotEmpty(m_lines)) {
                        //点击的是当前绘制中的线
                        polygonKey = null;
                        POINTIN = POINT_IN_POINTLIST;
                        selectLineIndex = (int) index;
                        selectLine = m_lines.get(selectLineIndex);
                        selectLine.setStyle(selLineStyle);
                        finalShapeType = mShapeType;
                    }

                    // An effectively final copy is needed so the anonymous Runnable can capture
                    // the shape type.
                    int finalShapeType1 = finalShapeType;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<MapPos> posList;
                            // The vertex list is chosen from polygonKey, so it matches the branch
                            // that set the selection.
                            if (polygonKey == null) {
                                posList = m_pointList;
                            } else {
                                posList = polygons.get(polygonKey).getPosList();
                            }
                            EditDialog editDialog = new EditDialog(mContext, "请输入长度（米）", 2);
                            editDialog.setCanceledOnTouchOutside(false);
                            editDialog.setOperateStr("取消", "确定");
                            List<MapPos> finalPosList = posList;
                            editDialog.setOnDialogListener(new EditDialog.OnDialogListener() {
                                @Override
                                public void setConfirm(EditDialog dialog, String content) {
                                    editDialog.dismiss();
                                    // Unparsable or empty input becomes 0, which skips reshaping,
                                    // but the style reset and the length metadata below still run.
                                    float floatStr = (float) StringUtil.getDouble(content, 0.0);
                                    //按输入长度调整图形
                                    if (floatStr > 0) {
                                        // Case 0 moves the edge's end vertex along the edge
                                        // direction. The index wraps, so with 4 vertices, edge 3
                                        // moves vertex 0. Cases 1 to 4 pass the whole list and the
                                        // edge index to shape-specific setters.
                                        switch (finalShapeType1) {
                                            case 0://沿当前边方向移动下一个点
                                                MapPos mapPos = getDistPosByProportion(finalPosList.get(selectLineIndex), finalPosList.get((selectLineIndex + 1) % finalPosList.size()), floatStr);
                                                updatePos(((selectLineIndex + 1) % finalPosList.size()), mapPos);
                                                break;
                                            case 1:
                                                setRectAngleLine(finalPosList, floatStr, selectLineIndex);
                                                break;
                                            case 2:
                                                setCornerxLine(finalPosList, floatStr, selectLineIndex);
                                                break;
                                            case 3:
                                                setConvexLine(finalPosList, floatStr, selectLineIndex);
                                                break;
                                            case 4:
                                                setSpillLine(finalPosList, floatStr, selectLineIndex);
                                                break;
                                        }
                                    }
                                    // After confirming, the edge is unhighlighted, its state is
                                    // set to 0 and the entered length is stored on it.
                                    selectLine.setStyle(lineStyle);
                                    selectLine.setMetaDataElement("key_line_state", new Variant(0L));
                                    selectLine.setMetaDataElement("key_line_length", new Variant(floatStr));
                                }

                                @Override
                                public void setcancel(EditDialog dialog) {
                                    // Cancelling only removes the highlight and leaves the
                                    // geometry and metadata untouched.
                                    editDialog.dismiss();
                                    selectLine.setStyle(lineStyle);
                                }
                            });

                            Window dialogWindow = editDialog.getWindow();    //得到dialog的窗体
                            WindowManager.LayoutParams lp = dialogWindow.getAttributes();     //获取lp的属性值
                            // Anchors the dialog to the bottom centre of the screen.
                            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;//设置位置
                            dialogWindow.setAttributes(lp);//保存属性值
                            // Limits input to numbers with an optional decimal point.
                            editDialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            editDialog.show();
                            // Prefills the dialog with the current edge length in metres, measured
                            // between the two endpoints with the same wrap-around; for example,
                            // 12.3456 is shown as "12.35".
                            float lenght = Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(posList.get(selectLineIndex)), PubDef.MapPos84ToGeoPoint(posList.get((selectLineIndex + 1) % posList.size())));
                            editDialog.setContent(new DecimalFormat("##0.00").format(lenght));
                            editDialog.setWH(0.85,0.25);
                        }
                    });
                }
                // Defers to the superclass result, so the listener's return value is the default
                // one.
                return super.onVectorElementClicked(vectorElementClickInfo);
            }
        });
        // Clicks on the polygon overlay are switched off while the length mode is active.
        mNewPolygonOverlay.setClickable(false);
    }

}
