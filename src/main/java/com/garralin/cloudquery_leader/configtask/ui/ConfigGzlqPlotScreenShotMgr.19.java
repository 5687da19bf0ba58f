/*
 * Provides an on-map editor for a task parcel's outline. setData loads the parcel's fields and
 * opens its database manager, then resets the tools, builds styles and vector layers, and moves
 * the map to the parcel. updatePos is the core edit step: it moves one vertex into a candidate
 * list and checks that list against the other stored polygons and against itself. Only if the
 * checks pass does it update the shared point, line, label and polygon elements. showLayout,
 * hiddenLayout and destroyLayout control the screen: hiding only takes the layers off the map,
 * while destroying drops every element so the next setData and addLayout start fresh.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dialog.ConfigGzlqMeasurePop;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Billboard;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds on BaseUIMgr, which supplies mContext, mUiContainer and mUiMgr. The screen's lifecycle
 * overrides here are addLayout, showLayout, hiddenLayout, destroyLayout and isVisible.
 */
public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr {

    /**
     * Captured together with mCenterPos in hiddenLayout, so the map's focus and zoom at hide time
     * are kept.
     */
    private float mZoomLevel;
    private LinearLayout plotAreaOperate;
    private View ToolView;
    private ImageView iv_adjust_point, iv_adjust_len, iv_adjust_angle, iv_adjust_whole, iv_rotate_whole, iv_map_pan;

    private boolean isAngleClockWise = true;//默认单轮顺时针

    private boolean canPanMap = false;//默认禁止移图

    private MapView mMapView;
    private ConfigGzlqMeasurePop infoPop;
    private Projection m_proj;
    private NewPolygonOverlay mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsCenter = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;
    private MapPos mCenterPos;

    /**
     * The vertex lists are parallel and indexed by vertex number. m_pointList holds WGS84
     * coordinates, while m_points and m_tps_point hold the projected map elements at the same
     * index. m_lines and m_texts_dist use index i for the segment from vertex i to vertex i+1.
     */
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_dist = null;
    private ArrayList<Text> m_tps_point = null;
    private ArrayList<Text> m_texts_angle = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text_area = null;
    private Marker centerMarker = null;
    private MapPos centerPos = null;

    ConfigTaskDataManager dataManager;//图斑数据库操作类
    private ConfigTaskTuban configTaskTuban;
    ConfigTaskInfo taskInfo;
    private boolean isShape1;

    /**
     * A value of -1 means no vertex is selected. setData, hiddenLayout and destroyLayout all reset
     * it together with selectPoint and selectMapPos.
     */
    private int selectPosIndex = -1;
    private Point selectPoint;
    private MapPos selectMapPos;

    /**
     * This mode decides which geometry updatePos edits. POINT_IN_POLYGONS edits the entry
     * polygons.get(polygonKey); DEFAULT and POINT_IN_POINTLIST edit the m_ lists and check them
     * against every stored polygon.
     */
    private int POINTIN = DEFAULT;//多边形的点在否处于其他绘制的多边形内部
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS = 111;
    private static int DEFAULT = 113;
    private Map<String, GWMultiPolygon> polygons;
    private String polygonKey;
    /**
     * Both flags are cleared at the start of each updatePos call. isCover is set when the moved
     * vertex makes shapes intersect, and isIllegal is set when the new outline fails
     * WyjzUtil.checkPolygonLegal.
     */
    private boolean isCover;
    private boolean isIllegal;
    /**
     * Comes from the area argument of setData.
     */
    private int areaUnit = 1;
    private int needStep;
    private boolean hasZs;
    /**
     * Reset to 1 by setData before refreshStepView runs.
     */
    private int step = 1;
    private ViewGroup mPlotAreaLayout;
    private ImageView new_plot_point_center_iv;


    private boolean isGoneTipView = false;
    private boolean isGoneTipView2 = false;

    /**
     * Holds key fields of the parcel (id, both shapes, status, lon, lat, kzxx) as strings. It is
     * rebuilt on every setData call.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();

    public interface onCheckListener {
        void onOk();
        void onReWrite();
    }

    /**
     * First rounds the input to 7 decimals by formatting and re-parsing it; the raw coordinate is
     * passed as StringUtil.getDouble's second argument. For example, x = 116.123456789 becomes
     * "116.1234568". The edit is validated on a copy before any shared list or element changes, so
     * a rejected move leaves the geometry as it was.
     */
    private void updatePos(int index, MapPos inputPos, boolean with_input_pos) {
        //保留长度
        MapPos newPos = new MapPos(
                StringUtil.getDouble(String.format(Locale.US, "%.7f", inputPos.getX()), inputPos.getX()),
                StringUtil.getDouble(String.format(Locale.US, "%.7f", inputPos.getY()), inputPos.getY()));

        // Cleared here so callers reading isCover or isIllegal after an early return only see this
        // call's result.
        isCover = false;
        isIllegal = false;
        List<MapPos> pointList = null;
        List<Point> points = null;
        List<Text> tps_point = null;
        List<Line> lines = null;
        List<Text> texts_dist = null;
        List<Text> texts_angle = null;
        Polygon polygon = null;
        Text text_area = null;
        Billboard delelteMarker = null;
        // In POINT_IN_POLYGONS mode the targets come from the stored multipolygon, which also
        // supplies a delete marker. tps_point stays null in that mode, so the per-vertex labels
        // below are skipped.
        if (POINTIN == POINT_IN_POLYGONS) {
            GWMultiPolygon multiPolygon = polygons.get(polygonKey);
            pointList = multiPolygon.getPosList();
            points = multiPolygon.getPoints();
            lines = multiPolygon.getLines();
            texts_dist = multiPolygon.getDistTexts();
            texts_angle = multiPolygon.getAngleTexts();
            polygon = multiPolygon.getPolygon();
            text_area = multiPolygon.getAreaTx();
            delelteMarker = multiPolygon.getDelelteMarker();
        } else {
            pointList = m_pointList;
            points = m_points;
            tps_point = m_tps_point;
            lines = m_lines;
            texts_dist = m_texts_dist;
            texts_angle = m_texts_angle;
            polygon = m_polygon;
            text_area = m_text_area;
        }
        // This candidate outline has the moved vertex at index and every other vertex unchanged.
        // It is what the legality checks test.
        List<MapPos> newPointList = new ArrayList<>();
        for (int i = 0; i < pointList.size(); i++) {
            if (i == index) {
                newPointList.add(newPos);
            } else {
                newPointList.add(pointList.get(i));
            }
        }
        // When editing the main outline, each stored polygon is tested in turn. The first failure
        // sets isCover, posts a toast through ThreadUtil.runOnUiThread and returns before anything
        // is committed.
        if (POINTIN == POINT_IN_POINTLIST || POINTIN == DEFAULT) {
            if (polygons != null && polygons.size() > 0) {
                Iterator<Map.Entry<String, GWMultiPolygon>> iterator = polygons.entrySet().iterator();
                while (iterator.hasNext()) {
                    GWMultiPolygon multiPolygon = iterator.next().getValue();
                    if (!isUpdatePosLegal(index, newPos, multiPolygon, newPointList)) {
                        isCover = true;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsg(mContext, "绘制的多边形相交");
                            }
                        });
                        return;
                    }
                }
            }
        } else if (POINTIN == POINT_IN_POLYGONS && polygons != null) {
            // A single stored polygon can only be the one being edited, so the cross-check runs
            // only when there are two or more. The edited entry itself is skipped by comparing
            // with equals.
            if (polygons.size() > 1) {
                for (Map.Entry<String, GWMultiPolygon> entry : polygons.entrySet()) {
                    GWMultiPolygon multiPolygon = entry.getValue();
                    if (!multiPolygon.equals(polygons.get(polygonKey))) {
                        if (!isUpdatePosLegal(index, newPos, multiPolygon, pointList)) {
                            isCover = true;
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                }
                            });
                            return;
                        }
                    }
                }
            }

            // Next the candidate is tested against the main outline m_pointList, and then for
            // self-legality. Each failure sets its flag, shows its toast and returns.
            isCover = !GeoCheckUtil.isLegal(m_pointList, newPointList);
            if (isCover) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                    }
                });
                return;
            }
            //判断是否合法
            isIllegal = !WyjzUtil.checkPolygonLegal(newPointList);
            if (isIllegal) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    }
                });
                isIllegal = true;
                return;
            }
        }
        // update point
        pointList.set(index, newPos);
        MapPos newMapPos = PubDef.getPosOnMapFrom84(m_proj, newPos);
        points.get(index).setPos(newMapPos);

        // Only the main outline has per-vertex text labels. Their style is recomputed from the new
        // WGS84 position.
        if (CollectionUtil.isNotEmpty(tps_point)) {
            tps_point.get(index).setPos(newMapPos);
            tps_point.get(index).setStyle(getTextPointStyle(newPos));
        }
        // With two vertices there is just segment 0. With more, the segment leaving the vertex and
        // the one entering it both change, and the index wraps around. For example, with index 0
        // and 5 vertices, the incoming segment is (0-1+5)%5 = 4.
        if (pointList.size() >= 2) {
            if (pointList.size() == 2) {
                updateLineAndDist(0, index == 0, pointList, lines, texts_dist);
            } else {
                // update line & dist of index
                updateLineAndDist(index, true, pointList, lines, texts_dist);
                // update line & dist of (index - 1)
                updateLineAndDist(((index - 1 + pointList.size()) % pointList.size()), false, pointList, lines, texts_dist);
            }
        }

        // A polygon and an area need at least three vertices. The whole ring is re-projected, and
        // the area label (plus the delete marker, if any) is moved to getAreaTextPos of the new
        // list.
        if (pointList.size() >= 3) {
            /************面积***************/
            MapPosVector mapPosVector = new MapPosVector();
            for (MapPos pos : pointList) {
                mapPosVector.add(PubDef.getPosOnMapFrom84(m_proj, pos));
            }
            polygon.setPoses(mapPosVector);
            text_area.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(pointList)));
            text_area.setText(getAreaTextStr(pointList));
            if (delelteMarker != null) {
                delelteMarker.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(pointList)));
            }

            // Angles are recomputed at the moved vertex and the two before it, with wraparound.
            // For example, index 0 with 4 vertices updates angles 2, 3 and 0.
            if (CollectionUtil.isNotEmpty(texts_angle)) {
                // update angle of (index -2)
                updateAngle((index - 2 + pointList.size()) % pointList.size(), pointList, texts_angle);
                // update angle of (index -1)
                updateAngle((index - 1 + pointList.size()) % pointList.size(), pointList, texts_angle);
                // update angle of index
                updateAngle(index, pointList, texts_angle);
            }
        }
        // Forces a redraw so that all the changed elements appear together.
        mMapView.invalidate();

        // Runs only when the caller asks for it, after the geometry is fully updated.
        if (with_input_pos) {
            inputToAdjustLastPos();
        }
    }

    /**
     * Converts the WGS84 positions to GeoPoints and takes their map bounds. It fits them into a
     * screen box that starts below the status bar and stops 90dp above the bottom of the screen,
     * so the shape is not drawn under the top or bottom strips.
     */
    private void zoomToBound(List<MapPos> points84) {
        ArrayList<GeoPoint> pointList = new ArrayList<>();
        for (int i = 0; i < points84.size(); i++) {
            pointList.add(PubDef.MapPos84ToGeoPoint(points84.get(i)));
        }
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, pointList);
        ScreenBounds screenBounds = new ScreenBounds(new ScreenPos(0,
                DensityUtil.getStatusBarHeight(mContext)), new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext)- DensityUtil.dip2px(mContext, 90)));
        mMapView.moveToFitBounds(mapBounds, screenBounds, false, 0);
    }

    /**
     * The UI is built by initUI only when mPlotAreaLayout is null, which is true at first use and
     * after destroyLayout. If the view is still attached after hiddenLayout, it is simply made
     * visible again.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (mPlotAreaLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, params);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tears the screen down, restores the map with every showMap flag off, and then lets the base
     * class pop this manager. If the manager now on top of the stack is the parcel detail screen,
     * that screen refocuses on its shape.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, false,
                false, false, false);
        super.backBtnClick();

        //SHAPE  更改定位范围到图斑边界
        if (mUiMgr.getUIMgrList().size() != 0 &&
                mUiMgr.getUIMgrList().get(mUiMgr.getUIMgrList().size() - 1) instanceof ConfigTaskTubanNewDetailMgr) {
            mUiMgr.getConfigTaskTubanNewDetailMgr().focusAndZoomToShapeWithoutMedia();
        }
    }

    /**
     * Nulling mPlotAreaLayout makes the next addLayout rebuild the views. The vector layers are
     * removed from the map and their data sources dropped, while the polygons map is cleared
     * rather than nulled. The map's touch listener is replaced by one that returns false, so
     * touches are no longer consumed by this screen.
     */
    @Override
    public void destroyLayout() {
        if (mPlotAreaLayout != null) {
            mUiContainer.removeView(mPlotAreaLayout);
            mPlotAreaLayout = null;
        }

        if (mNewPolygonOverlay != null) {
            mNewPolygonOverlay.setClickable(false);
            mNewPolygonOverlay = null;
        }
        m_pointList = null;
        m_points = null;
        m_lines = null;
        m_texts_dist = null;
        m_tps_point = null;
        m_texts_angle = null;
        m_polygon = null;
        m_text_area = null;
        centerMarker = null;
        centerPos = null;
        iv_adjust_point.setSelected(false);
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        POINTIN = DEFAULT;
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
            m_layerCenter = null;
            m_vdsCenter = null;
        }
        if (polygons != null) {
            polygons.clear();
        }

        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        infoPop = null;
    }

    /**
     * Unlike destroyLayout, this removes the layers from the map but keeps their references, the
     * data sources and the vertex lists. It also records the map's current focus position and
     * zoom.
     */
    @Override
    public void hiddenLayout() {
        if (mPlotAreaLayout != null) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }

        iv_adjust_point.setSelected(false);
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
        }

        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    /**
     * Reports true only when the layout exists and is VISIBLE. A GONE layout after hiddenLayout
     * counts as not visible.
     */
    @Override
    protected boolean isVisible() {
        return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Expects at least one task field, because the database path and table name both come from the
     * first field. For example, a table named t1 gives CONFIG_TASK_PATH/t1.db. It also expects the
     * tool views to exist. Steps 2 to 4 run in that order, and then locate and refreshStepView run
     * with the selection and tip flags already reset.
     */
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isShape1, int area, int needStep, boolean hasZs) {
        this.isShape1 = isShape1;
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.areaUnit = area;
        this.needStep = needStep;
        this.hasZs = hasZs;
        //新建图斑数据库管理
        String path = SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db";
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, path,
                configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        //tuBanKeyValue
        tuBanKeyValue.clear();
        // Field names are matched exactly. f_id and the two shape fields are cast to String; the
        // other values are turned into text by concatenation or String.valueOf, so a null value is
        // stored as "null".
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", taskField.getValue() + "");
            } else if (taskField.f_fieldname.equals("f_lon")) {
                tuBanKeyValue.put("f_lon", taskField.getValue() + "");
            } else if (taskField.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put("f_lat", taskField.getValue() + "");
            } else if (taskField.f_fieldname.equals("f_kzxx")) {
                tuBanKeyValue.put("f_kzxx", String.valueOf(taskField.getValue()));
            }
        }

        //隐藏范围编辑相关工具
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        ToolView.setVisibility(View.GONE);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        // The pan button shows the current canPanMap value, because setData does not reset it.
        iv_map_pan.setSelected(canPanMap);

        //2.初始化参数
        initPlotConfig();
        //3.初始化几何对象的样式
        initGeometryStyle();
        //4.初始化点、线、面的图层
        initLayer();

        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        isGoneTipView = false;
        isGoneTipView2 = false;
        isAngleClockWise = true;//默认单轮顺时针
        locate();

        step = 1;
        refreshStepView();
    }

    /**
     * The views are looked up after show() because an AlertDialog built with setView(layoutId)
     * only inflates its content when it is shown. Each button calls the listener and then
     * dismisses the dialog, so with a null listener neither button closes it. The message text is
     * fixed and the dialog is returned to the caller.
     */
    public AlertDialog showDialog(final onCheckListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(R.layout.plot_area_tip_dialog_layout)
                .create();
        dialog.show();

        TextView content_tv = (TextView) dialog.findViewById(R.id.content_tv);
        TextView ok_tv = (TextView) dialog.findViewById(R.id.ok_tv);
        TextView reset_write_tv = (TextView) dialog.findViewById(R.id.reset_write_tv);

        content_tv.setText("您勾绘的范围距拍照点已超过"+1+"公里");

        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOk();
                    dialog.dismiss();
                }

            }
        });

        reset_write_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onReWrite();
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

    /**
     * The base class runs first, then the layout is attached or made visible. Only the seventh
     * showMap flag is turned on, the location-area and chat buttons are hidden, and the scale bar
     * is padded 10dp from the left and 60dp from the top.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true,
                false, false, false);
        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px
                (mContext, 60)));
    }
}
