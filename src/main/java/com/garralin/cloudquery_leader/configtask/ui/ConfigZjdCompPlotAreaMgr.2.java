/*
 * Lets the user trace a land plot polygon on the map, save it, and then change its corner angles.
 * addPlotAreaWKT checks the drawn point list, compares its centre with the locations of the plot's
 * type-1 media, and may ask for confirmation before saveWKT runs. adjustAngle turns on
 * angle-adjust mode. If nothing is drawn yet, it first replays the stored shape through clickMap.
 * It then listens for taps on angle labels and asks for a new angle, which moves one vertex. The
 * shared state includes m_pointList and polygons, the angle labels, polygonKey, POINTIN, and the
 * selected flags of the tool buttons.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.EditDialog;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages drawing and adjusting a plot area on the map.
 */
public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {
    /**
     * Marker values put into POINTIN to record whether the tapped angle label belongs to a saved
     * polygon (111) or to the point list being drawn (112).
     */
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private CardView plotAreaTip;
    private View plotAreaTip2;
    private ImageView iv_adjust_point, iv_adjust_angle, iv_adjust_whole, iv_rotate_whole, iv_map_pan;
    private ImageView iv_adjust_len;
    private ImageView iv_input_coord_group;
    ImageView plotAreaIvClear;

    /**
     * addPlotAreaWKT copies and checks m_pointList only when this equals 2; for any other value it
     * works on an empty list.
     */
    private int mType = 2;
    private NewPolygonOverlay mNewPolygonOverlay = null;
    public VectorLayer m_layerLine = null;
    private Projection m_proj;
    /**
     * Vertices of the polygon being drawn, handled as WGS84 positions because they go through
     * getCenterPosWgs84 and MapPos84ToGeoPoint.
     */
    private ArrayList<MapPos> m_pointList = null;
    /**
     * Angle labels for m_pointList; the key_angle_index metadata of a tapped label indexes into
     * this list.
     */
    private ArrayList<Text> m_texts_angle = null;
    private ConfigTaskTuban configTaskTuban;
    private boolean isShape1;
    ConfigTaskDataManager dataManager;

    StringBuffer strErr = new StringBuffer();
    /**
     * Set back to 0 after an angle edit on m_pointList, just as setShapeType(0) is called for a
     * saved polygon.
     */
    private int mShapeType = 0;
    private String polygonKey;
    /**
     * Updated on every tapped angle label, before the dialog opens, and read again when the dialog
     * is confirmed.
     */
    private int POINTIN = DEFAULT;

    private boolean canPanMap = false;
    /**
     * Plot attribute values; the shown code reads f_id, f_shape and f_shape1 from it.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Saved polygons keyed by the id that their angle labels carry as key_polygon_id metadata.
     */
    private Map<String, GWMultiPolygon> polygons;
    /**
     * Saves the drawn polygon, but first looks for type-1 media of this plot lying 1000 m or more
     * from the polygon centre; if one is found, the user chooses between saving anyway and
     * clearing the drawing.
     */
    private void addPlotAreaWKT() {
        ArrayList<MapPos> pointList = new ArrayList<>();
        if (mType == 2) {
            pointList = m_pointList;
            // Fewer than three points cannot form a polygon, so the method returns before the
            // legality check.
            if (pointList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            boolean polygonLegal = WyjzUtil.checkCompletePolygonLegal(m_pointList);
            if (!polygonLegal) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
        }
        MapPos centerposl = PointUtil.getCenterPosWgs84(m_proj,pointList);
        // A null result means the query failed, and strErr then holds the message shown below.
        List<Media> list = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"),strErr);
        if(list !=null){
            if(list.size() !=0){
                for (Media media : list) {
                    if(1 ==  media.getType()){
                        MapPos mapPos = new MapPos(media.getLon(),media.getLat());
                        // Straight-line distance in metres from the polygon centre to the media
                        // position.
                        float v = Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(centerposl), PubDef.MapPos84ToGeoPoint(mapPos));
                        // For example, a photo 1200 m from the centre opens the dialog, while one
                        // 800 m away is passed over.
                        if(v >=1000.0f){
                            final ArrayList<MapPos> finalPointList = pointList;
                            showDialog(new onCheckListener(){
                                @Override
                                public void onOk() {
                                    saveWKT(finalPointList);
                                }

                                @Override
                                public void onReWrite() {
                                    if(plotAreaIvClear !=null){
                                        plotAreaIvClear.callOnClick();
                                    }
                                }
                            });
                            // Returning here keeps saveWKT at the end from also running; only the
                            // first far-off media item triggers the dialog.
                            return;
                        }
                    }
                }
            }
        }else {
            // A failed media query is reported, but the polygon is still saved after it.
            Toast.makeText(mContext, strErr.toString(),Toast.LENGTH_SHORT).show();
        }
        saveWKT(pointList);
    }
    /**
     * Builds the delete marker at the mean of the vertices. 0.000001 is added to the latitude sum
     * before dividing, so with 4 vertices the marker sits 0.00000025 degrees north of the true
     * mean.
     */
    private Marker addPolygonDeleteIv() {
        double sumlon = 0.0;
        double sumlat = 0.0;
        for (MapPos pos : m_pointList) {
            sumlon += pos.getX();
            sumlat += pos.getY();
        }
        MarkerStyleBuilder markStyleBuilder = new MarkerStyleBuilder();
        markStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markStyleBuilder.setScaleWithDPI(true);
        markStyleBuilder.setSize(20f);
        Projection trs0 = m_proj;
        MapPos centerPos = new MapPos(sumlon / m_pointList.size(),
                (sumlat + 0.000001) / m_pointList.size());
        // The mean is worked out in WGS84 and converted to map projection coordinates only for the
        // marker.
        MapPos pos = PubDef.getPosOnMapFrom84(trs0, centerPos);
        MarkerStyle style = markStyleBuilder.buildStyle();
        Marker deleteMarker = new Marker(pos, style);
        return deleteMarker;
    }
    /**
     * Callbacks for the distance warning dialog: onOk saves anyway and onReWrite clicks the clear
     * button.
     */
    public interface onCheckListener{
        void onOk();
        void onReWrite();
    }
    /**
     * Toggles angle-adjust mode. When nothing is drawn, it first rebuilds the stored shape as
     * editable points so that its angles can be adjusted.
     */
    private void adjustAngle() {

        // A second tap on the already selected angle button leaves the mode.
        if (iv_adjust_angle.isSelected()) {
            quitAdjust(false);
            return;
        }
        // Any other adjust mode is closed first so that only one is active at a time.
        if (isAdusting()) {
            quitAdjust(false);
        }
        // Reload from stored data happens only when there is no saved polygon and no drawn point.
        if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0)
        {
            String result = "";
            boolean isGcj02  = false;
            // On an offset map, a non-empty f_shape_g field is used as is, and isGcj02 records
            // that it needs no conversion.
            if(mApp.is_gcj02){//判断是否是加偏的地图
                for(TaskField taskField : configTaskTuban.getTaskFields()){
                    String fieldName = taskField.f_fieldname;
                    if("f_shape_g".equals(fieldName)){
                        result = taskField.getValue()!=null ? (String)taskField.getValue():null;
                        break;
                    }
                }
                isGcj02 = !TextUtils.isEmpty(result);
            }
            // Otherwise the WGS84 shape comes from f_shape1 or f_shape, depending on isShape1.
            if(!isGcj02){
                if(isShape1){
                    result = tuBanKeyValue.get("f_shape1");
                }else {
                    result = tuBanKeyValue.get("f_shape");
                }
            }
            if(TextUtils.isEmpty(result)){//为空的说明没有绘制
                ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
                return;
            }
            // The stored WKT is turned into WKB and parsed by JTS; a parse failure is shown and
            // ends the method.
            byte[] bytes= GeometryUtil.getWkbFromWkt(result);
            WKBReader wkbReader = new WKBReader();
            Geometry geometry;
            try {
                geometry = wkbReader.read(bytes);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！"+e.toString());
                return;
            }
            String geometryType = geometry.getGeometryType();
            if (geometryType.equalsIgnoreCase("Polygon")) {
                ArrayList list = MapUtil.getGeoPointList(geometry);
                ArrayList<GeoPoint> temps = null;
                if (list != null && list.size() > 0) {
                    // Points are converted to GCJ-02 only when the map is offset and the geometry
                    // came from a WGS84 field.
                    if (mApp.is_gcj02 && !isGcj02) {
                        temps = new ArrayList<GeoPoint>();
                        for (Object obj : list) {
                            temps.add(GCJ02Util.gps84ToGcj02Geo((GeoPoint) (obj)));
                        }
                    }
                    else
                        temps = list;
                }
                if (temps != null && temps.size() > 0) {
                    // Every point except the last is replayed through clickMap as if tapped; with
                    // five returned points, four vertices are added.
                    for (int i = 0; i < temps.size() - 1; i++) {
                        clickMap(PubDef.GeoPointToMapPos84((GeoPoint) temps.get(i)),false);
                    }
                }
            }else if(geometryType.equalsIgnoreCase("MultiPolygon")){
                MultiPolygon multiPolygon = (MultiPolygon)geometry;
                int i =0;
                int num = multiPolygon.getNumGeometries();
                for(i=0;i<num;++i){
                    Geometry subGeo = multiPolygon.getGeometryN(i);
                    ArrayList<GeoPoint> list =MapUtil.getGeoPointList(subGeo);
                    list = list != null && list.size() > 0 ? list:null;
                    ArrayList<GeoPoint> temps = null;
                    if (list != null && list.size() > 0) {
                        if (mApp.is_gcj02 && !isGcj02) {
                            temps = new ArrayList<GeoPoint>();
                            for (GeoPoint obj : list) {
                                temps.add(GCJ02Util.gps84ToGcj02Geo((GeoPoint) (obj)));
                            }
                        }
                        else
                            temps = list;
                    }
                    if(temps ==null ||temps.size() <=0) continue;
                    for (int c = 0;c < temps.size() - 1; c++) {
                        clickMap(PubDef.GeoPointToMapPos84((GeoPoint) temps.get(c)), false);
                    }
                    savePolygon();
                }
            }
        }
        // Even after a reload, there must be a saved polygon or at least three drawn points before
        // any angle can be edited.
        if ((polygons == null || polygons.size() == 0)
                && (m_pointList == null || m_pointList.size() < 3)) {
            ToastUtil.showMsg(mContext, "无可调整的角度");
            return;
        }

        // Only the angle button stays selected, and map panning is turned off.
        canPanMap = false;
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(true);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        // Tips and the coordinate input group are hidden while angles are edited.
        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);

        // 弹出点选监听
        m_layerLine.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo arg0) {
                VectorElement ve = arg0.getVectorElement();
                // Only Text elements count as taps; they are expected to carry key_polygon_id and
                // key_angle_index metadata.
                if (ve instanceof Text) {
                //根据ve的ID判断数据来源，从而进入不同的分支
                    String key_text = "key_polygon_id";
                    String polygonId = ve.getMetaDataElement(key_text).getString();
                    long angleIndex = ve.getMetaDataElement("key_angle_index").getLong();
                    int index = (int) angleIndex;
                    // A negative index marks a label that cannot be edited, so the tap is ignored.
                    if (index < 0)
                        return !arg0.haveMoreSelected();
                    Text varyText = null;
                    final List<MapPos> poses;
                    // A label whose id is a key in polygons edits that polygon. Otherwise the tap
                    // falls back to the angle labels of the point list, and if there are none
                    // nothing happens.
                    if (!TextUtils.isEmpty(polygonId)&&polygons!=null && polygons.containsKey(polygonId)) {
                        polygonKey = polygonId;
                        POINTIN = POINT_IN_POLYGONS;
                        List<Text> angleTexts = polygons.get(polygonId).getAngleTexts();
                        poses = polygons.get(polygonId).getPosList();
                        varyText = angleTexts.get(index);
                    } else if (CollectionUtil.isNotEmpty(m_texts_angle)) {
                        polygonKey = null;
                        POINTIN = POINT_IN_POINTLIST;
                        List<Text> angleTexts = m_texts_angle;
                        poses = m_pointList;
                        varyText = angleTexts.get(index);
                    }
                    else{
                        poses = null;
                    }
                    if (varyText != null) {
                        String strAngle = varyText.getText();
                        // The input dialog is created and shown on the UI thread.
                        ThreadUtil.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                final EditDialog editDialog = new EditDialog(mContext, "请输入角度（°）", 2);
                                editDialog.setCanceledOnTouchOutside(false);
                                editDialog.setOperateStr("取消", "确定");
                                editDialog.setOnDialogListener(new EditDialog.OnDialogListener(){

                                    @Override
                                    public void setConfirm(EditDialog dialog, String strVlue) {
                                        editDialog.dismiss();
                                        float newfOrientation = (float) StringUtil.getDouble(strVlue, 0);
                                        // Negative input leaves the shape unchanged.
                                        if (newfOrientation >= 0) {
                                            // The angle sits at vertex index+1, between index and
                                            // index+2, with wraparound. With 4 vertices and index
                                            // 3, the vertex is 0, the start is 3 and the moved end
                                            // is 1.
                                            MapPos other = poses.get((index + 1) % poses.size());
                                            MapPos start = poses.get(index);
                                            MapPos end = poses.get((index + 2) % poses.size());
                                            // The distance from the angle vertex to the end vertex
                                            // is kept, so only the direction of that edge changes.
                                            float dis = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(other),
                                                    PubDef.MapPos84ToGeoPoint(end));
                                            double oAngle = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(new EPSG4326(), other, start);
                                            // The new angle is added to the bearing from the
                                            // vertex toward start, wrapped below 360: 350 + 90
                                            // gives 80.
                                            double orientation  = (oAngle + newfOrientation) % 360;
                                            MapPos adjustPos = getAnglePos84(other, (float)orientation, dis);
                                            // 将当前位置和原位置角度相加，然后计算出距离another position距离为dis的坐标点
                                            updatePos((index + 2) % poses.size(), adjustPos);
                                            if (POINTIN == POINT_IN_POINTLIST) {
                                                mShapeType = 0;
                                            } else if (POINTIN == POINT_IN_POLYGONS) {
                                                polygons.get(polygonId).setShapeType(0);
                                            }
                                        }
                                    }

                                    @Override
                                    public void setcancel(EditDialog dialog) {
                                        editDialog.dismiss();
                                    }
                                });
                                Window win = editDialog.getWindow();
                                WindowManager.LayoutParams lp = win.getAttributes();
                                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                                win.setAttributes(lp);
                                editDialog.setInputType(InputType.TYPE_CLASS_NUMBER
                                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                editDialog.show();
                                // The last character of the label text is dropped, so the field is
                                // prefilled with the current angle minus that suffix.
                                editDialog.setContent(strAngle.substring(0, strAngle.length() - 1));
                                editDialog.setWH(0.85, 0.25);

                            }
                        });
                    }

                }
                // Returns false when more elements lie under the tap, and true otherwise.
                return !arg0.haveMoreSelected();
            }
        });
        // Taps on the polygon overlay are switched off while angles are being adjusted.
        mNewPolygonOverlay.setClickable(false);
    }

}
