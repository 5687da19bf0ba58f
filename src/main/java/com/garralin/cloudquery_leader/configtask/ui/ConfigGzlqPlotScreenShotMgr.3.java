/*
 * Lets the user set the length of one edge of a plot outline drawn on the map. adjustLen turns on
 * length-adjust mode. If nothing has been drawn yet, it first rebuilds the outline from the plot's
 * stored WKT shape by replaying its vertices through clickMap. It then sets up the toolbar and
 * routes taps on the line layer to adjustLineLength. adjustLineLength uses the tapped Line's
 * metadata to find which outline owns the edge and stores that in the shared fields polygonKey,
 * POINTIN, selectLineIndex and selectLine. It then opens a numeric dialog on the UI thread, and
 * its confirm handler picks a reshaping routine by shape type.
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
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr {
    /**
     * The two values that POINTIN takes: 112 when the selected edge belongs to the in-progress
     * point list, 111 when it belongs to a saved polygon in the polygons map.
     */
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS = 111;
    private ConfigTaskTuban configTaskTuban;
    private boolean isShape1;
    private ImageView iv_adjust_angle;
    private ImageView iv_adjust_len;
    private ImageView iv_adjust_point;
    private ImageView iv_adjust_whole;
    private ImageView iv_input_coord_group;
    private ImageView iv_map_pan;
    private ImageView iv_rotate_whole;
    private CardView plotAreaTip;
    private View plotAreaTip2;
    private String polygonKey;
    /**
     * Saved outlines keyed by id; the key matches the "key_polygon_id" metadata carried by each
     * edge Line.
     */
    private Map<String, GWMultiPolygon> polygons;

    private LineStyle lineStyle;
    private LineStyle selLineStyle;

    private NewPolygonOverlay mNewPolygonOverlay = null;
    public VectorLayer m_layerLine = null;
    /**
     * Vertices of the outline currently being drawn; edge i runs from point i to point (i+1)
     * modulo the size.
     */
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    /**
     * Shape type of the in-progress outline; the length dialog switches on values 0 to 4.
     */
    private int mShapeType = 0;
    private Line selectLine;//选中的边线，用于修改长度修改后还原样式
    private int selectLineIndex = -1;
    private int POINTIN = DEFAULT;
    private boolean canPanMap = false;
    /**
     * Raw plot values by field name; only "f_shape" and "f_shape1" are read here.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    private void adjustLen(){

            // Pressing the length button while it is already selected switches the mode off
            // instead.
            if (iv_adjust_len.isSelected()){
                quitAdjust(false);
                return;
            }

            // Any other adjustment in progress is ended before this mode starts.
            if (isAdusting()){
                quitAdjust(false);
            }
            // The stored shape is loaded only when there are no saved polygons and no in-progress
            // points.
            if((polygons==null || polygons.size()==0) && m_pointList.size()==0){
                // 无已绘制图形时，从图斑的图形字段加载
                boolean isCurrent = false;
                byte[] pBuf = null;
                String f_shape = null;
                // In GCJ-02 mode the task field "f_shape_g" is used if present; isCurrent then
                // marks it as already in GCJ-02, so the WGS84-to-GCJ-02 conversion below is
                // skipped.
                if(mApp.is_gcj02){
                    for(TaskField field:configTaskTuban.getTaskFields()){
                        if("f_shape_g".equals(field.f_fieldname)){
                            f_shape = field.getValue() != null ? (String)field.getValue() : null;
                            break;
                        }
                    }
                    if(!TextUtils.isEmpty(f_shape)){
                        isCurrent = true;
                    }else{
                        // isShape1 picks which of the two stored shape values is adjusted.
                        if(isShape1)
                            f_shape = tuBanKeyValue.get("f_shape1");
                        else
                            f_shape = tuBanKeyValue.get("f_shape");
                    }
                }else{
                    if(isShape1)
                        f_shape = tuBanKeyValue.get("f_shape1");
                    else
                        f_shape = tuBanKeyValue.get("f_shape");
                }
                // With no stored shape there is nothing to adjust, so the user is told to draw a
                // plot first.
                if (TextUtils.isEmpty(f_shape)) {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                    return;
                }
                // The WKT is turned into WKB and parsed with JTS; a parse error shows the message
                // and aborts.
                pBuf = GeometryUtil.getWkbFromWkt(f_shape);
                WKBReader wkbReader = new WKBReader();
                Geometry polyGon = null;
                try {
                    polyGon = (Geometry) wkbReader.read(pBuf);
                } catch (Exception e) {
                    ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                String polyGonCls = polyGon.getGeometryType();
                if (polyGonCls.equalsIgnoreCase("Polygon")) {
                    ArrayList<GeoPoint> list = MapUtil.getGeoPointList(polyGon);
                    if (null != list && list.size() > 0) {
                        // Coordinates loaded from "f_shape" or "f_shape1" are converted to GCJ-02
                        // so they line up with the GCJ-02 map.
                        if(mApp.is_gcj02 && !isCurrent){
                            ArrayList<GeoPoint> list2 = new ArrayList<>();
                            for(GeoPoint p:list){
                                list2.add(GCJ02Util.gps84ToGcj02Geo(p));
                            }
                            list = list2;
                        }
                    }else{
                        list = null;
                    }
                    if (list != null && list.size() > 0) {
                        // The last point is skipped because a closed WKT ring repeats its first
                        // point; a square stored as 5 points replays 4 vertices.
                        for (int i = 0; i < list.size() - 1; i++) {
                            clickMap(PubDef.GeoPointToMapPos84(list.get(i)), false,false);
                        }
                    }
                } else if (polyGonCls.equalsIgnoreCase("MultiPolygon")) {
                    // Each part of a MultiPolygon is replayed separately, and savePolygon runs
                    // after each part before the next one starts. A single Polygon is not saved
                    // and stays as the in-progress point list.
                    MultiPolygon polydb = (MultiPolygon) polyGon;
                    int numberPolygons = polydb.getNumGeometries();
                    for (int i = 0; i < numberPolygons; i++) {
                        Geometry geomN = polydb.getGeometryN(i);
                        ArrayList<GeoPoint> list = MapUtil.getGeoPointList(geomN);
                        if (null != list && list.size() > 0) {
                            if(mApp.is_gcj02 && !isCurrent){
                                ArrayList<GeoPoint> list2 = new ArrayList<>();
                                for(GeoPoint p:list){
                                    list2.add(GCJ02Util.gps84ToGcj02Geo(p));
                                }
                                list = list2;
                            }
                        }else{
                            list = null;
                        }
                        if (list != null && list.size() > 0) {
                            for (int i2 = 0; i2 < list.size() - 1; i2++) {
                                clickMap(PubDef.GeoPointToMapPos84(list.get(i2)), false,false);
                            }
                            savePolygon();
                        }
                    }
                }
            }
            // Adjusting needs either a saved polygon or at least two in-progress points, which
            // make one edge.
            if(polygons==null || polygons.size()==0 ){
                if(m_pointList==null || m_pointList.size()<2){
                    ToastUtil.showMsg(mContext, "无可调整的线段");
                    return;
                }

            }



            // Panning is disabled and only the length button is shown as selected.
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

            // While this mode is active, any tapped edge Line is highlighted and sent to the
            // length dialog.
            m_layerLine.setVectorElementEventListener(
                    new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo arg0) {
                            //长度
                            VectorElement ele = arg0.getVectorElement();
                            if (ele instanceof Line) {//地块边线
                                Line line = (Line) ele;
                                adjustLineLength(line,true);

                            }
                            return super.onVectorElementClicked(arg0);
                        }
                    });
            // The polygon overlay stops taking clicks while lengths are being adjusted.
            mNewPolygonOverlay.setClickable(false);


    }

    /**
     * Finds the owner and index of the tapped edge, records them in the shared selection fields,
     * and opens the length dialog prefilled with the edge's current length. isChangeLineStyle
     * controls whether the edge is highlighted while the dialog is open and restored afterwards.
     */
    private void adjustLineLength(Line line,boolean isChangeLineStyle){
        int shapeType = 0;
        if(line==null)
            return;
        // The metadata "key_polygon_id" names the owning saved polygon, and "key_line_index" gives
        // the edge's position in that polygon's lines or in m_lines.
        Variant polygonId = line.getMetaDataElement("key_polygon_id");
        String polygonIdStr = polygonId.getString();
        Variant lineIndex = line.getMetaDataElement("key_line_index");
        long lineIndexInt = lineIndex.getLong();
        // An edge whose id matches a saved polygon is taken from that polygon. Otherwise it is
        // taken from the in-progress m_lines, and polygonKey is cleared to mark that source.
        if (!TextUtils.isEmpty(polygonIdStr) && polygons!=null&&polygons.containsKey(polygonIdStr)) {

            polygonKey = polygonIdStr;
            POINTIN = POINT_IN_POLYGONS;
            selectLineIndex = (int)lineIndexInt;
            selectLine = (Line) polygons.get(polygonIdStr).getLines().get(this.selectLineIndex);
            if(isChangeLineStyle)
                selectLine.setStyle(selLineStyle);

            shapeType = polygons.get(this.polygonKey).getShapeType();

        }else if(CollectionUtil.isNotEmpty(m_lines)){
            polygonKey=null;
            POINTIN = POINT_IN_POINTLIST;
            selectLineIndex = (int)lineIndexInt;
            selectLine = m_lines.get(selectLineIndex);
            if(isChangeLineStyle)
                selectLine.setStyle(selLineStyle);
            shapeType = this.mShapeType;
        }
        // If neither branch matched, shapeType stays 0.
        final int finalShapeType = shapeType;
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<MapPos> posList;
                // A null polygonKey means the in-progress point list holds the vertices.
                if(polygonKey ==null){
                    posList = m_pointList;
                }else {
                    posList = polygons.get(polygonKey).getPosList();
                }
                EditDialog editDialog = new EditDialog(mContext,"请输入长度（米）",2);
                editDialog.setCanceledOnTouchOutside(false);
                editDialog.setOperateStr("取消","确定");
                editDialog.setOnDialogListener(new EditDialog.OnDialogListener(){
                    @Override
                    public void setConfirm(EditDialog dialog, String content) {
                        editDialog.dismiss();
                        // Input that is not a number falls back to 0, which fails the len>0 check,
                        // so the outline is left unchanged.
                        float len =  (float)StringUtil.getDouble(content, 0);
                        if(len>0){

                            // Case 0 is a free shape. The new end point lies at distance len from
                            // the edge's start, toward its current end; the wrap makes the last
                            // edge of 4 points run from point 3 to point 0. The old end is undone
                            // with revoke and the new point is clicked in its place. Cases 1 to 4
                            // hand the edge to routines for specific shape types.
                            switch (finalShapeType){
                                case 0:
                                {
                                    MapPos pos2 = getDistPosByProportion(posList.get(selectLineIndex),
                                            posList.get((selectLineIndex+1)%posList.size()),len);

                                    revoke();
                                    clickMap(pos2, false,len,-1.0f,-1.0f,false);

                                }
                                break;
                                case 1:
                                    setRectAngleLine(posList,len,selectLineIndex);
                                    break;
                                case 3:
                                    setConvexLine(posList,len,selectLineIndex);
                                    break;
                                case 4:
                                    setSpillLine(posList,len,selectLineIndex);
                                    break;
                                case 2:
                                    setCornerxLine(posList,len,selectLineIndex);
                                    break;
                            }

                        }
                        // The highlight is removed whether or not a length was applied.
                        if(isChangeLineStyle)
                            selectLine.setStyle(lineStyle);

                        // The requested length is recorded on the edge, including 0 when the input
                        // was rejected.
                        selectLine.setMetaDataElement("key_line_length",new Variant((float)len));
                    }

                    @Override
                    public void setcancel(EditDialog dialog) {
                        editDialog.dismiss();
                        if(isChangeLineStyle)
                            selectLine.setStyle(lineStyle);
                    }
                });
                Window window = editDialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // The dialog sits at the bottom centre of the screen.
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                window.setAttributes(layoutParams);
                editDialog.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editDialog.show();
                // The current edge length is measured from its two WGS84 end points, using the
                // same wrap-around index as the confirm handler.
                MapPos startPosition = posList.get(selectLineIndex);
                MapPos endPosition = posList.get((selectLineIndex + 1) % posList.size());
                float length = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(startPosition), PubDef.MapPos84ToGeoPoint(endPosition));


                // Shown with two decimals, so 12.3456 m appears as "12.35".
                editDialog.setContent(new DecimalFormat("##0.00").format(length));
                editDialog.setWH(0.85,0.25);
            }
        });

    }

}
