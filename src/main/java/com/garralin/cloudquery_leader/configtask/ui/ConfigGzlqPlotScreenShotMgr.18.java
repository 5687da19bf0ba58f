/*
 * Keeps a measured polygon plot on the map in step with its vertex list. Vertices are held in
 * WGS84 in m_pointList, and index-aligned lists hold the drawn elements in m_vdsLine: vertex
 * points, vertex-number labels, edge lines, distance labels and angle labels, plus one polygon and
 * one area label. updateAllPos projects every vertex through m_proj and rebuilds the edges,
 * labels, polygon and angles from the vertex list. turnDirection reverses the vertex order and
 * reorders and reindexes the other lists so they stay aligned. showInfoPop shows the measurement
 * popup, and saving it stores the area and the boundary points before stepFinish hands the plot
 * fields to the detail manager.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.dialog.ConfigGzlqMeasurePop;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr {
    /**
     * Flipped by turnDirection; updateAllPos uses it to decide which side of each corner the angle
     * label's bisector points to.
     */
    private boolean isAngleClockWise = true;
    private Projection m_proj;
    /**
     * Holds every drawn element, so a label is replaced by removing the old Text here and adding
     * the new one.
     */
    public LocalVectorDataSource m_vdsLine = null;

    /**
     * Vertices in WGS84. Index i matches m_points and m_tps_point, and line i runs from vertex i
     * to vertex i+1, wrapping to vertex 0 after the last.
     */
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_dist = null;
    /**
     * Vertex-number labels; turnDirection recreates them numbered from 1.
     */
    private ArrayList<Text> m_tps_point = null;
    /**
     * In updateAllPos the angle label at index i belongs to vertex i+1, so label 0 sits at the
     * second vertex.
     */
    private ArrayList<Text> m_texts_angle = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text_area = null;

    private TextStyleBuilder angleTextStyleBuilder;
    private PointStyle pointStyle;
    private PointStyle lastPointStyle;

    private ConfigGzlqMeasurePop infoPop;
    private ImageView iv_adjust_len;
    private ViewGroup mPlotAreaLayout;

    /**
     * stepFinish reads f_shape or f_shape1, f_lon and f_lat from this map; a missing lon or lat
     * becomes 0.0 through StringUtil.getDouble's default.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();

    /**
     * Lowered by one whenever the info popup is dismissed.
     */
    private int step = 1;   //当前步骤

    /**
     * Reuses a single popup instance and sets both listeners again on each call. onSave dismisses
     * the popup first, so the dismiss listener (step--, refreshStepView) also runs on save, before
     * stepFinish.
     */
    private void showInfoPop() {
        List<JZDMeasuerBean> jzdMeasuerBeanList = getJzdBeans();
        if (null == infoPop) {
            infoPop = new ConfigGzlqMeasurePop(mContext, mPlotAreaLayout);
        }
        infoPop.setInfo(this.mj, jzdMeasuerBeanList);

        infoPop.showAtLocation(mPlotAreaLayout, Gravity.BOTTOM, 0, 0);
        infoPop.setPopListener(new ConfigGzlqMeasurePop.OnPopListener() {
            @Override
            public void onSave(String mj, List<JZDMeasuerBean> jzdMeasuerBeanList) {
                if (null != infoPop) {
                    infoPop.dismiss();

                }
                // Replaces the stored area with the popup's value and stores the edited point list
                // as a fastjson string; stepFinish then forwards both.
                ConfigGzlqPlotScreenShotMgr.this.mj = mj;
                ConfigGzlqPlotScreenShotMgr.this.kzxx = JSON.toJSONString(jzdMeasuerBeanList);
                stepFinish();
            }
        });
        infoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                step--;
                refreshStepView();
            }
        });
    }


    /**
     * Opens the layer switch as a focusable popup shifted 136 dp left of the anchor. The
     * background drawable together with outside touch lets a tap outside close it, and the
     * interceptor returns false so touches are not consumed.
     */
    private void showPopLayer(View view) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        PopupWindow popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popWindow, contentView);
        popWindow.setTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popWindow.setAnimationStyle(R.style.AnimationAlpha);
        popWindow.showAsDropDown(view, DensityUtil.dip2px(mContext, -136f), 0);
    }


    /**
     * Both stay null until the info popup's onSave sets them.
     */
    private String mj, kzxx;

    /**
     * Chooses f_shape1 or f_shape by isShape1, passes position, shape, region buffers, area and
     * point JSON to the detail manager, restores its icons, then leaves through backBtnClick.
     */
    private void stepFinish() {
        String shape;
        if (isShape1) {
            shape = tuBanKeyValue.get("f_shape1");
        } else {
            shape = tuBanKeyValue.get("f_shape");
        }
        //还原底图和按钮
        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshGzlqLayerDatas(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0),
                StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0),
                shape, xzqdmBuf.toString(),
                xzqmcBuf.toString(), xzqdmSysBuf.toString(), mj, kzxx);
        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
        mUiMgr.getConfigTaskTubanNewDetailMgr().resetCloudIcon();
        backBtnClick();

    }
    /**
     * Runs the same calls as stepFinish in the same order.
     */
    private void stepFinishWithoutDraw() {
        String shape;
        if (isShape1) {
            shape = tuBanKeyValue.get("f_shape1");
        } else {
            shape = tuBanKeyValue.get("f_shape");
        }
        //还原底图和按钮
        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshGzlqLayerDatas(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0),
                StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0),
                shape, xzqdmBuf.toString(),
                xzqmcBuf.toString(), xzqdmSysBuf.toString(), mj, kzxx);
        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
        mUiMgr.getConfigTaskTubanNewDetailMgr().resetCloudIcon();
        backBtnClick();

    }

    /**
     * Reverses the ring's direction. For vertices [A,B,C,D] with lines L0=A-B, L1=B-C, L2=C-D,
     * L3=D-A, the vertices become [D,C,B,A]. The lines become [L2,L1,L0,L3], each with its ends
     * swapped (D-C, C-B, B-A, A-D), so line i again runs from vertex i to vertex i+1.
     */
    private void turnDirection() {
        isAngleClockWise = !isAngleClockWise;
        CollectionUtil.reverse(m_pointList);
        CollectionUtil.reverse(m_points);
        // Restyles the ends so the start and end markers follow the new order; at most one point
        // skips this.
        if (null != m_points && m_points.size() > 1) {
            m_points.get(0).setStyle(pointStyle);
            m_points.get(m_points.size() - 1).setStyle(lastPointStyle);
        }
        //所有顶点序号重新绘制
        for (Text text : m_tps_point) {
            m_vdsLine.remove(text);
        }
        m_tps_point.clear();
        for (int i = 0; i < m_pointList.size(); i++) {
            Text text = getTextPoint(m_pointList.get(i), i + 1);
            m_tps_point.add(text);
            m_vdsLine.add(text);
        }
        //直线重置索引和方向(翻转第一条)
        if (CollectionUtil.isNotEmpty(m_lines) && m_lines.size() > 1) {
            List<Line> newList = new ArrayList<>();
            for (int i = m_lines.size() -2; i >= 0; i--) {//逆序
                Line line = m_lines.get(i);
                newList.add(line);
            }
            newList.add(m_lines.get(m_lines.size() -1));
            m_lines.clear();
            m_lines.addAll(newList);
        }

        if (CollectionUtil.isNotEmpty(m_lines)) {
            for (int i = 0; i < m_lines.size(); i++) {
                Line line = m_lines.get(i);
                MapPosVector posVector = line.getPoses();
                for (int j = 0; j < posVector.size(); j++) {
                    Log.i("haha",  "turnDirection: old " + posVector.get(j).toString());
                }
                // Swaps the ends so each line points along the new direction; single-position
                // lines are left as they are.
                if (posVector.size() > 1) {
                    MapPosVector newPos = new MapPosVector();
                    for (int j = (int) (posVector.size() - 1); j >= 0; j--) {//逆序
                       newPos.add(posVector.get(j));
                    }
                    line.setPoses(newPos);
                }

                posVector = line.getPoses();
                for (int j = 0; j < posVector.size(); j++) {
                    Log.i("haha",  "turnDirection: new " + posVector.get(j).toString());
                }

                // Rewrites the stored index to match the line's new position in the list.
                line.setMetaDataElement("key_line_index", new Variant(i));
            }
        }
        //测距重置索引(翻转第一条)
        if (CollectionUtil.isNotEmpty(m_texts_dist) && m_texts_dist.size() > 1) {
            List<Text> newList = new ArrayList<>();
            for (int i = m_texts_dist.size() -2; i >= 0; i--) {//逆序
                Text t = m_texts_dist.get(i);
                newList.add(t);
            }
            newList.add(m_texts_dist.get(m_texts_dist.size() -1));
            m_texts_dist.clear();
            m_texts_dist.addAll(newList);
        }
        Log.i("haha",  "turnDirection: dist text " + (m_texts_dist == null ? 0 : m_texts_dist.size()));
        if (CollectionUtil.isNotEmpty(m_texts_dist)) {
            for (int i = 0; i < m_texts_dist.size(); i++) {
                Text text = m_texts_dist.get(i);
                text.setMetaDataElement("key_dist_index", new Variant(i));
            }
        }
        //角度重置索引(翻转第一条)
        if (CollectionUtil.isNotEmpty(m_texts_angle) && m_texts_angle.size() > 1) {
            List<Text> newList = new ArrayList<>();
            for (int i = m_texts_angle.size() -3; i >= 0; i--) {//逆序
                Text t = m_texts_angle.get(i);
                newList.add(t);
            }
            newList.add(m_texts_angle.get(m_texts_angle.size() -1));
            newList.add(m_texts_angle.get(m_texts_angle.size() -2));
            m_texts_angle.clear();
            m_texts_angle.addAll(newList);
        }
        Log.i("haha",  "turnDirection: angle text " + (m_texts_angle == null ? 0 : m_texts_angle.size()));
        if (CollectionUtil.isNotEmpty(m_texts_angle)) {
            for (int i = 0; i < m_texts_angle.size(); i++) {
                Text text = m_texts_angle.get(i);
                text.setMetaDataElement("key_angle_index", new Variant(i));
            }
        }
    }

    /**
     * Null input is ignored; null is passed for vertex labels, so a GWMultiPolygon's number labels
     * are not moved.
     */
    private void updateAllPos(GWMultiPolygon mPolyon) {
        if (null == mPolyon) {
            return;
        }
        updateAllPos(mPolyon.getPosList(), mPolyon.getPoints(), null,
                mPolyon.getLines(), mPolyon.getDistTexts(), mPolyon.getAngleTexts(), mPolyon.getPolygon(),
                mPolyon.getAreaTx(), mPolyon.getDelelteMarker());
    }

    /**
     * list is in WGS84 and each element is projected to map coordinates before use. points and
     * tps_pt must have at least list.size() entries, and lines, dist and angle are indexed by edge
     * or corner.
     */
    private void updateAllPos(List<MapPos> list, List<Point> points, List<Text> tps_pt,
                              List<Line> lines, List<Text> dist, List<Text> angle,
                              Polygon polyon, Text tx_area, Marker mk_del) {
        for (int i = 0; i < list.size(); i++) {
            MapPos pos = PubDef.getPosOnMapFrom84(m_proj, list.get(i));//转到地图坐标系坐标
            points.get(i).setPos(pos);   //设置图标在底图(内)的坐标
            if (tps_pt != null) {
                tps_pt.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj, list.get(i)));
                tps_pt.get(i).setStyle(getTextPointStyle(list.get(i)));
            }
        }

        if (list.size() >= 2) {
            Line line = null;
            MapPosVector nodes = null;
            double value = 0.0d;
            for (int i = 0; i < lines.size(); i++) {
                line = lines.get(i);
                value = line.getMetaDataElement("key_line_length").getDouble();
                nodes = line.getPoses();
                nodes.set(0, PubDef.getPosOnMapFrom84(m_proj, list.get(i)));
                nodes.set(1, PubDef.getPosOnMapFrom84(m_proj, list.get((i + 1) % list.size())));
                lines.get(i).setPoses(nodes);

                // The distance label goes to the edge midpoint computed in WGS84.
                if (dist != null) {
                    MapPos posMiddle = getDistTextPos84(PubDef.getPos84FromPosOnMap(m_proj, nodes.get(0)),
                            PubDef.getPos84FromPosOnMap(m_proj, nodes.get(1)));
                    dist.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj, posMiddle));
                    // A positive key_line_length is handed to the three-argument getDistTextStr;
                    // otherwise the label text comes from the endpoints alone.
                    if (value > 0) {
                        dist.get(i).setText(getDistTextStr(
                                PubDef.getPos84FromPosOnMap(m_proj, nodes.get(0)),
                                PubDef.getPos84FromPosOnMap(m_proj, nodes.get(1)),
                                (float) value));
                    } else {
                        dist.get(i).setText(getDistTextStr(
                                PubDef.getPos84FromPosOnMap(m_proj, nodes.get(0)),
                                PubDef.getPos84FromPosOnMap(m_proj, nodes.get(1))
                        ));
                    }
                    dist.get(i).setStyle(getDistTextStyle(
                            PubDef.getPos84FromPosOnMap(m_proj, nodes.get(0)),
                            PubDef.getPos84FromPosOnMap(m_proj, nodes.get(1))
                    ));

                }
            }
        }

        // The polygon, area label, delete marker and angles need at least three vertices.
        if (list.size() >= 3) {
            double value;
            if (polyon != null) {
                MapPosVector nodes = new MapPosVector();
                for (MapPos pos : list) {
                    nodes.add(PubDef.getPosOnMapFrom84(m_proj, pos));//转到(地图内)对应的坐标系坐标
                }
                polyon.setPoses(nodes);
            }


            if (tx_area != null) {
                tx_area.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(list)));
                tx_area.setText(getAreaTextStr(list));

            }

            // The delete marker shares the area label's position.
            if (mk_del != null) {
                mk_del.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(list)));
            }

            if (angle != null) {
                MapPos pos1;
                MapPos pos2;
                MapPos pos3;
                for (int i = 0; i < angle.size(); i++) {
                    // A positive stored key_angle_value replaces the computed angle in the label
                    // text.
                    value = angle.get(i).getMetaDataElement("key_angle_value").getDouble();
                    // Corner i is at vertex i+1, between vertices i and i+2. With four vertices
                    // and i=3, pos1 is vertex 3, pos2 is vertex 0 and pos3 is vertex 1.
                    pos1 = list.get(i);
                    pos2 = list.get((i + 1) % list.size());
                    pos3 = list.get((i + 2) % list.size());
                    // Angles and orientation are computed on the WGS84 positions, so an EPSG4326
                    // projection is used instead of m_proj.
                    EPSG4326 projection = new EPSG4326();

                    MapPos posDst = getAngleTextPos84(projection,
                            pos2, pos1, pos3, isAngleClockWise);

                    angle.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj, posDst));

                    //计算角大小
                    double angleV = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(projection, pos2, pos1, pos3);

                    // Two decimals are kept, so 90 becomes "90.00" before the degree sign is
                    // appended.
                    NumberFormat nf = new DecimalFormat("##0.00");//可以设置精确几位小数
                    String sangle = nf.format(angleV);
                    sangle += (char) 0x00B0;
                    if (value > 0) {
                        sangle = nf.format(value) + (char) 0x00B0;   // 符号°
                    }
                    angle.get(i).setText(sangle);

                    double angleOri = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(projection,
                            pos2, pos1);
                    // Points the label along the corner's bisector. With orientation 30 and angle
                    // 90, clockwise gives 75 (anchor -1,-1). Counterclockwise gives 30-45+360=345,
                    // which falls to the last branch (anchor 1,-1); the +360 keeps the value
                    // non-negative before the modulo.
                    double textAngle = isAngleClockWise ? angleOri + angleV / 2 : angleOri - angleV / 2 + 360;
                    textAngle %= 360;
                    // Maps the bisector direction to sectors, each setting an anchor on the shared
                    // builder. buildStyle must run after the anchors are set, because the builder
                    // is reused for every corner.
                    if ((textAngle > 345 || textAngle <= 15)) {
                        angleTextStyleBuilder.setAnchorPointX(0);
                        angleTextStyleBuilder.setAnchorPointY(-1);
                    } else if ((textAngle <= 75)) {
                        angleTextStyleBuilder.setAnchorPointX(-1);
                        angleTextStyleBuilder.setAnchorPointY(-1);

                    } else if ((textAngle <= 105)) {
                        angleTextStyleBuilder.setAnchorPointX(-1);
                        angleTextStyleBuilder.setAnchorPointY(0);
                    } else if ((textAngle <= 165)) {
                        angleTextStyleBuilder.setAnchorPointX(-1);
                        angleTextStyleBuilder.setAnchorPointY(1);
                    } else if ((textAngle <= 195)) {
                        angleTextStyleBuilder.setAnchorPointX(0);
                        angleTextStyleBuilder.setAnchorPointY(1);
                    } else if ((textAngle <= 255)) {
                        angleTextStyleBuilder.setAnchorPointX(1);
                        angleTextStyleBuilder.setAnchorPointY(1);
                    } else if ((textAngle <= 285)) {
                        angleTextStyleBuilder.setAnchorPointX(1);
                        angleTextStyleBuilder.setAnchorPointY(0);
                    } else {
                        angleTextStyleBuilder.setAnchorPointX(1);
                        angleTextStyleBuilder.setAnchorPointY(-1);
                    }
                    angle.get(i).setStyle(angleTextStyleBuilder.buildStyle());


                }
            }
        }
    }

    /**
     * Rebuilds one angle label as a new Text. Here the vertex at current is pos2, with the next
     * two vertices as pos1 and pos3. Nothing happens when either list is null or too short for
     * current.
     */
    private void updateAngle(int current, List<MapPos> allPos, List<Text> tx_angle) {
        if (allPos != null && tx_angle != null
                && allPos.size() > current && tx_angle.size() > current) {
            MapPos pos1 = null;
            MapPos pos2 = null;
            MapPos pos3 = null;

            pos2 = allPos.get(current);
            pos1 = allPos.get((current + 1) % allPos.size());
            pos3 = allPos.get((current + 2) % allPos.size());

            EPSG4326 projection = new EPSG4326();
            Text newTxAngle = getAngleText(projection, pos1, pos2, pos3, current);
            // The new label takes the old one's index and polygon id so lookups by metadata still
            // find it.
            newTxAngle.setMetaDataElement("key_angle_index",
                    tx_angle.get(current).getMetaDataElement("key_angle_index"));
            newTxAngle.setMetaDataElement("key_polygon_id",
                    tx_angle.get(current).getMetaDataElement("key_polygon_id"));
            // The old Text is removed before its slot is overwritten, because afterwards the list
            // no longer refers to it.
            m_vdsLine.remove(tx_angle.get(current));
            tx_angle.set(current, newTxAngle);
            m_vdsLine.add(tx_angle.get(current));
        }
    }

    /**
     *  更新当前所有的坐标
      */
    private void updateCurrentAllPos() {
        // Runs the full refresh on this manager's own lists, with no delete marker.
        updateAllPos(m_pointList, m_points,
                m_tps_point,
                m_lines, m_texts_dist, m_texts_angle, m_polygon, m_text_area, null);
    }

    private boolean isShape1 = false;

    /**
     * Moves one end of line current: flag true sets its start to vertex current, false sets its
     * end to vertex current+1 (wrapping). The distance label is then recentred and its text
     * recomputed from the endpoints.
     */
    private void updateLineAndDist(int current, boolean flag,
                                   List<MapPos> allPos, List<Line> lines, List<Text> texts
    ) {
        if (allPos != null && lines != null
                && lines.size() > current) {
            Line line = null;
            MapPosVector nodes = null;

            line = lines.get(current);
            nodes = line.getPoses();
            if (flag) {
                // When length adjustment is selected, the old and new edge lengths in meters are
                // only computed and logged; the node update below is the same either way.
                if (iv_adjust_len.isSelected()) {
                    MapPos oldPos = nodes.get(0);
                    MapPos oldPos2 = nodes.get(1);
                    GeoPoint oldPoint = PubDef.getGeoPointFromPosOnMap(m_proj, oldPos);
                    GeoPoint oldPoint2 = PubDef.getGeoPointFromPosOnMap(m_proj, oldPos2);
                    float oldValue = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(oldPoint, oldPoint2);

                    MapPos pos1 = PubDef.getPosOnMapFrom84(m_proj, allPos.get(current));
                    GeoPoint point1 = PubDef.getGeoPointFromPosOnMap(m_proj, pos1);
                    float newValue = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(point1,
                            oldPoint2);


                    Log.i("haha", "updateLineAndDist: " + oldValue + ", " + newValue + ", " + (newValue - oldValue));
                }

                nodes.set(0,
                        PubDef.getPosOnMapFrom84(m_proj, allPos.get(current)));//转换地图坐标系
            } else {
                nodes.set(1,
                        PubDef.getPosOnMapFrom84(m_proj, allPos.get((current + 1) % allPos.size())));
            }
            lines.get(current).setPoses(nodes);

            // The label text is rebuilt without any stored key_line_length, unlike updateAllPos.
            if (texts != null && texts.size() > current) {
                MapPos middle = getDistTextPos84(
                        PubDef.getPos84FromPosOnMap(m_proj, nodes.get(0)),
                        PubDef.getPos84FromPosOnMap(m_proj, nodes.get(1)));

                Text text = texts.get(current);
                text.setPos(PubDef.getPosOnMapFrom84(m_proj, middle));

                text.setText(getDistTextStr(
                        PubDef.getPos84FromPosOnMap(m_proj, nodes.get(0)),
                        PubDef.getPos84FromPosOnMap(m_proj, nodes.get(1))
                ));
            }
        }

    }

    /**
     * Forwards to the three-argument updatePos with false.
     */
    private void updatePos(int current, MapPos pos) {
        updatePos(current, pos, false);
    }

}
