/*
 * Runs a map plotting screen where the user places vertices to draw a polygon, either freely or
 * from a preset shape, adjusts it, and moves through numbered steps. Drawing state is kept twice:
 * in parallel lists (vertex positions, point markers, lines, distance, vertex and angle texts) and
 * in vector data sources shown on the map view, and clear() empties both sides together.
 * checkAndNewMould validates and saves the current shape before starting a new one, or, when only
 * one shape is allowed, asks before discarding it. checkCenterPointInWorkArea converts the map
 * focus to WGS84 and checks it against the task's administrative area on a worker thread. On
 * success it returns to the UI thread to place a centre marker, record its coordinates and advance
 * the step.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PlotConfig;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr{

    /**
     * Created lazily on the first centre check and reused by later checks.
     */
    ProgressDialog mProgressDialog;
    ConfigTaskInfo taskInfo;

    // 默认自定义绘制
    private int mType = 2;

    /**
     * Visible in free-draw mode and hidden in preset-shape mode; changeMouldToSelfDraw and
     * changeSelfToMouldDraw swap it with drawSelfIv.
     */
    private ImageView drawMouldIv;
    //用户自定义绘制的选项
    private ImageView plotAreaIvRevoke;
    //模板绘制对应对选项
    private ImageView drawSelfIv;
    private ImageView deleteShapeIv;
    //模板约束的默认展示
    private View mouldView;

    //////////////////////////////////////
    ///  调整
    private ImageView iv_adjust_point, iv_adjust_len, iv_adjust_angle, iv_adjust_whole, iv_rotate_whole;
    private ImageView iv_map_pan;


    private MapView mMapView;
    private Projection m_proj;
    /**
     * Its clickable flag is on in free-draw mode and off in preset-shape mode.
     */
    private NewPolygonOverlay mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsCenter = null;
    /**
     * Vertex positions of the shape being drawn; checkIsPolygon and checkAndNewMould test it, and
     * clear() empties it along with every other parallel list.
     */
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_dist = null;
    private ArrayList<Text> m_tps_point = null;
    private ArrayList<Text> m_texts_angle = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text_area = null; //显示面积
    private Marker centerMarker = null;
    private MapPos centerPos = null;

    private List<MapPos> twoLengthPoses = new ArrayList<>();
    private List<Point> twoLengthPoints = new ArrayList<>();
    private List<Line> twoLengthLines = new ArrayList<>();

    /**
     * Shared output buffer: both area lookups write error text into it, and it is shown as a toast
     * when either fails.
     */
    StringBuffer strErr = new StringBuffer();

    /**
     * True only after changeSelfToMouldDraw; while set, saving requires the shape to pass
     * GeoCheckUtil.isLegal against every entry of polygons.
     */
    private boolean mIsDrawMould = false;
    private Map<String, GWMultiPolygon> polygons;
    //绘制形状类型
    private int mShapeType = 0;

    private PointStyle lastPointStyle;

    private Line selectLine;
    private MapPos selectMapPos;
    private Point selectPoint;
    private Polygon selectPolygon;
    /**
     * -1 means no vertex is selected; clear() restores this value and the line index below.
     */
    private int selectPosIndex = -1;
    private int selectLineIndex = -1;
    private boolean canPanMap = false;
    /**
     * Starts at 1 and rises by one on each successful centre check, then refreshStepView redraws
     * the step display.
     */
    private int step = 1;

    /**
     * Receives f_lon and f_lat as strings, always in WGS84 even when the map works in GCJ-02.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Passed as output buffers to the two area lookups on the worker thread.
     */
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();

    /**
     * Restores free drawing: vertex taps reach the overlay again and mShapeType falls back to 0.
     */
    private void changeMouldToSelfDraw() {
        drawMouldIv.setVisibility(View.VISIBLE);
        plotAreaIvRevoke.setVisibility(View.VISIBLE);
        drawSelfIv.setVisibility(View.GONE);
        deleteShapeIv.setVisibility(View.GONE);
        mouldView.setVisibility(View.GONE);
        mIsDrawMould = false;
        mNewPolygonOverlay.setClickable(true);
        mShapeType = 0;
    }

    // 将最后一个点的样式设为末点样式
    private void changeNormalPointToLast() {
        // Both lists must be non-empty; only the final marker in m_points gets lastPointStyle, so
        // the end vertex looks different from the others.
        if (m_points != null && m_points.size() > 0) {
            if (m_pointList != null && m_pointList.size() > 0) {
                m_points.get(m_points.size() - 1).setStyle(lastPointStyle);
            }
        }
    }

    /**
     * Enters preset-shape mode; mShapeType is left unchanged here.
     */
    private void changeSelfToMouldDraw() {
        drawMouldIv.setVisibility(View.GONE);
        plotAreaIvRevoke.setVisibility(View.GONE);
        drawSelfIv.setVisibility(View.VISIBLE);
        deleteShapeIv.setVisibility(View.VISIBLE);
        mouldView.setVisibility(View.VISIBLE);
        mIsDrawMould = true;
        mNewPolygonOverlay.setClickable(false);
    }

    /**
     * 图上绘制:
     * 不支持多图形且已有图形时，提示确定是否要删除，确定后重画并新建图形
     * 否则先校验并保存已有图形，再新建图形
     * @param shapeType
     */
    private void checkAndNewMould(int shapeType) {
        // The adjust-mode check runs before the mode check, so the toast appears even when mType
        // is not 2.
        if (isAdusting()) {
            ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
            return;
        }
        if (mType != 2) { // 非任意绘制，不支持此操作
            return;
        }

        // Single-shape mode with existing vertices: nothing is validated or saved; only the
        // confirm button clears the map via redraw() and then starts the new shape.
        if (!PlotConfig.need_multi && CollectionUtil.isNotEmpty(m_pointList)){ //需要弹窗
            GwContentWrapDialog dialog = new GwContentWrapDialog(mContext,"提示","确定要删除已绘制的图形吗？");
            dialog.show();
            // The width is set to the full screen width after show(), using the window's current
            // attributes.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            int widthScreen = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
            params.width = widthScreen;
            dialog.getWindow().setAttributes(params);
            dialog.setLeftButtonText("取消");
            dialog.setRightButtonText("确定");
            dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                @Override
                public void onLeftButtonClick() {
                    dialog.dismiss();
                }

                @Override
                public void onRightButtonClick() {
                    dialog.dismiss();
                    redraw();
                    newMould(shapeType);
                }
            });
        }else {
            // Multi-shape mode, or no vertices yet: an empty list skips straight to newMould,
            // while existing vertices must pass the polygon check first.
            if (CollectionUtil.isNotEmpty(m_pointList)) {
                if (!checkIsPolygon()) {
                    return;
                }
                if (mIsDrawMould) {
                    if (polygons != null && polygons.size() > 0) {
                        for (String key : polygons.keySet()) {
                            // One failing stored polygon is enough to abort the whole save with a
                            // hint to move the new shape.
                            if (!GeoCheckUtil.isLegal(polygons.get(key), m_pointList)) {
                                ToastUtil.showMsg(mContext, "新增的固定形状图形，可通过入图形平移放到合适位置");
                                return;
                            }
                        }
                    }
                }

                savePolygon();
            }
            newMould(shapeType);
       }
    }

    // 检查地图中心点是否位于作业区内，通过后添加中心点标记并进入下一步
    private void checkCenterPointInWorkArea() {
        // Online login and network are checked before the focus is converted, so neither failure
        // shows the progress dialog.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The map focus is converted from the map projection; a null result returns silently
        // without any message.
        centerPos = PubDef.getPos84FromPosOnMap(m_proj, mMapView.getFocusPos());
        if (centerPos == null) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();
        // Both lookups run off the UI thread, and all results and view changes are posted back to
        // it.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                MapPos pos;
                // In GCJ-02 mode the centre is converted to GPS84 before the lookups; otherwise it
                // is used as is.
                if (mApp.is_gcj02) {
                    pos = GCJ02Util.gcj02ToGps84(centerPos);
                } else {
                    pos = centerPos;
                }
                boolean bXzqdm = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf,
                        taskInfo.f_bizid, pos.getX(), pos.getY(), strErr);
                // The village code is fetched only when the first check passes, so a first failure
                // leaves this flag false and leaves xzqdmSysBuf untouched.
                boolean finalBXzqdmSys = bXzqdm
                        ? mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, pos.getX(), pos.getY(), strErr)
                        : false;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The isShowing guard avoids dismissing a dialog that is no longer
                        // visible.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (bXzqdm && finalBXzqdmSys) {
                            // The marker goes back through the map projection from centerPos,
                            // which itself stays unconverted for GCJ-02.
                            centerMarker = new Marker(PubDef.getPosOnMapFrom84(m_proj, centerPos),
                                    getCenterMSB().buildStyle());
                            m_vdsCenter.add(centerMarker);
                            if (mApp.is_gcj02) {
                                MapPos pos84 = GCJ02Util.gcj02ToGps84(centerPos);
                                tuBanKeyValue.put("f_lon", String.valueOf(pos84.getX()));
                                tuBanKeyValue.put("f_lat", String.valueOf(pos84.getY()));
                            } else {
                                tuBanKeyValue.put("f_lon", String.valueOf(centerPos.getX()));
                                tuBanKeyValue.put("f_lat", String.valueOf(centerPos.getY()));
                            }
                            Double.parseDouble(tuBanKeyValue.get("f_lon"));
                            Double.parseDouble(tuBanKeyValue.get("f_lat"));
                            // Advances only when both lookups succeeded; a failure keeps the user
                            // on the same step.
                            ++step;
                            refreshStepView();
                        } else {
                            // Shows whatever text the failing lookup left in strErr.
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });
    }


    /**
     * Vertex count is checked first: with two vertices the user sees the three-point message and
     * the legality check is never run.
     */
    private boolean checkIsPolygon() {
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
            return false;
        } else if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
            return false;
        }
        return true;
    }

    /**
     * Compares the metre distance with the threshold inclusively, for example 4.8 m with a 5 m
     * threshold returns true, and exactly 5 m also counts as within.
     */
    private boolean checkLastAndFirstDistInThreshold(MapPos lastPointPos,MapPos firstPointPos,float thresholdValue) {
        double distance = Spatialcalculate.toMetersMapPos(lastPointPos, firstPointPos);
        return distance<=thresholdValue;
    }


    /**
     * Resets drawing, adjust-tool and selection state; m_vdsCenter, centerPos, step and
     * tuBanKeyValue are not touched, so the centre marker stays on the map.
     */
    private void clear() {
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts_dist.clear();
        m_tps_point.clear();
        m_texts_angle.clear();
        m_polygon = null;
        m_text_area = null;
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();

        // Every adjust tool and map panning are deselected so no mode outlives the cleared shape.
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        canPanMap = false;
        iv_map_pan.setSelected(false);

        selectPosIndex = -1;
        selectLineIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        selectLine = null;
        selectPolygon = null;

        // polygons may still be null here, so it is only cleared when present.
        if (polygons != null){
            polygons.clear();
        }
        twoLengthPoses.clear();
        twoLengthPoints.clear();
        twoLengthLines.clear();

        // Called last so the button text reflects the emptied state.
        refreshNextStepText();
    }

}
