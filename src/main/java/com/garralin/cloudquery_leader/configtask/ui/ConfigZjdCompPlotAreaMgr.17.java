/*
 * Edits the vertices of an outline on the map by setting one chosen edge to a typed length, and
 * drives the editing UI around it. The three edge-length methods share one pattern. Each measures
 * the edge in metres and scales the map vector from a fixed end vertex by the ratio of wanted to
 * current length. It then shifts the neighbouring vertices by the same offset so their edges keep
 * direction, and passes each new point to updatePos by index. setData switches the view into mode
 * 1 and centres the map on the current or fallback location. showChangeDistDlg asks for a length
 * and re-places the last point, and showInfoPop saves and opens the measurement popup, whose
 * dismissal moves the step counter back.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MediaPicViewActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.dialog.ConfigZjdMeasurePop;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.EditDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.ArrayList;
import java.util.List;

/**
 * In the edge-length branches that act, edge pos runs from vertex pos to vertex pos+1, wrapping to
 * vertex 0 for the last edge, but which end stays fixed differs per branch, as noted at each one.
 */
public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {
    //编辑类型
    private int mType = 2;

    /**
     * Layout that anchors the measurement popup in showInfoPop, both as its parent and as the view
     * it is shown at.
     */
    private ViewGroup mPlotAreaLayout;
    /**
     * Fetched from mApp the first time setData(1) needs it, then reused.
     */
    private MyLocationOverlay myLocationOverlay;
    /**
     * Projection used to turn a GeoPoint into the MapPos handed to the map view's setFocusPos.
     */
    private Projection m_proj;
    private ImageView iv_adjust_whole; //整体调整
    /**
     * Starts null; showChangeDistDlg reads its last two entries, so it must hold at least two
     * points before that dialog is confirmed with a positive length.
     */
    private ArrayList<MapPos> m_pointList = null;
    private ImageView iv_adjust_point; //点位调整
    private ImageView iv_adjust_len;//调整所有边长
    private ImageView iv_adjust_angle;//调整角度
    /**
     * Made visible when setData switches to mode 1.
     */
    private ImageView new_plot_point_center_iv;
    /**
     * Set by the popup's scan and preview callbacks; in onSelectScan a value of 0 selects media
     * request code 202 and any other value selects 203.
     */
    private int who;
    /**
     * Passed unchanged to the popup's setInfos each time showInfoPop runs.
     */
    private boolean hasZs;

    /**
     * Counter that the popup's dismiss listener decrements before calling refreshStepView.
     */
    private int step = 1;

    private ImageView iv_rotate_whole; //旋转
    private View ToolView;
    /**
     * Created on the first showInfoPop call and reused afterwards, with its data and listeners set
     * again on each call.
     */
    private ConfigZjdMeasurePop infoPop;
    /**
     * Mirrored into the selected state of iv_map_pan when setData switches to mode 1.
     */
    private boolean canPanMap = false;
    /**
     * Package-private; handed to the popup together with the plot record in showInfoPop.
     */
    ConfigTaskDataManager dataManager;
    private ImageView iv_map_pan;
    private LinearLayout plotAreaOperate;
    /**
     * Record passed to the popup through setInfos.
     */
    private ConfigTaskTuban configTaskTuban;

    //修改角点线
    private void setCornerxLine(List<MapPos> pointList, float dist, int pos) {
        // Works on an outline indexed 0 to 5, with edge 5 closing back to vertex 0; a pos outside
        // 2 to 5 leaves every vertex untouched.
        MapPos point1;
        // Edge 2–3: vertex 3 stays fixed and vertex 2 slides along the line from 3 to 2; vertex 1
        // then moves by the same offset, so edge 1–2 keeps its length and direction.
        if (pos == 2) {
            //调整边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(2), pointList.get(3));
            // The ratio scales the map-coordinate vector from vertex 3 to vertex 2. Example:
            // vertex 3 at (0,0) and vertex 2 at (10,0) measuring 10 m, with dist 15, give proport
            // 1.5 and a new vertex 2 at (15,0). That is an offset of (5,0), so vertex 1 at (10,5)
            // becomes (15,5). A zero current length makes proport infinite or NaN, so the two
            // vertices must differ.
            double proport = dist / currDist;
            double changeX = pointList.get(2).getX() - pointList.get(3).getX();
            double changeY = pointList.get(2).getY() - pointList.get(3).getY();
            point1 = new MapPos(pointList.get(3).getX() + changeX * proport,
                    pointList.get(3).getY() + changeY * proport);
            //2
            MapPos point2 = new MapPos(point1.getX() + (pointList.get(1).getX() - pointList.get(2).getX()),
                    point1.getY() + (pointList.get(1).getY() - pointList.get(2).getY()));
            updatePos(1, point2);
            updatePos(2, point1);
        } else if (pos == 3) {
            //调整边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(3), pointList.get(4));
            // Edge 3–4: vertex 4 stays fixed, vertex 3 is rescaled along the line from 4 to 3, and
            // vertex 2 follows with the same offset.
            double proport = dist / currDist;
            double changeX = pointList.get(3).getX() - pointList.get(4).getX();
            double changeY = pointList.get(3).getY() - pointList.get(4).getY();
            point1 = new MapPos(pointList.get(4).getX() + changeX * proport,
                    pointList.get(4).getY() + changeY * proport);
            //2
            MapPos point2 = new MapPos(point1.getX() + (pointList.get(2).getX() - pointList.get(3).getX()),
                    point1.getY() + (pointList.get(2).getY() - pointList.get(3).getY()));
            updatePos(2, point2);
            updatePos(3, point1);
        } else if (pos == 4) {
            //调整边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(4), pointList.get(5));
            // Edge 4–5: vertex 5 stays fixed and vertex 4 is rescaled. Vertices 3, 2 and 1 are
            // rebuilt as a chain, each new point being the previous new point plus the original
            // difference between the two vertices, which shifts all three by the offset vertex 4
            // received.
            double proport = dist / currDist;
            double changeX = pointList.get(4).getX() - pointList.get(5).getX();
            double changeY = pointList.get(4).getY() - pointList.get(5).getY();
            point1 = new MapPos(pointList.get(5).getX() + changeX * proport,
                    pointList.get(5).getY() + changeY * proport);
            //2
            MapPos point2 = new MapPos(point1.getX() + (pointList.get(3).getX() - pointList.get(4).getX()),
                    point1.getY() + (pointList.get(3).getY() - pointList.get(4).getY()));
            MapPos point3 = new MapPos(point2.getX() + (pointList.get(2).getX() - pointList.get(3).getX()),
                    point2.getY() + (pointList.get(2).getY() - pointList.get(3).getY()));
            MapPos point4 = new MapPos(point3.getX() + (pointList.get(1).getX() - pointList.get(2).getX()),
                    point3.getY() + (pointList.get(1).getY() - pointList.get(2).getY()));
            // The whole run from vertex 1 to vertex 4 is written back, so the edges between those
            // vertices keep their original vectors.
            updatePos(1, point4);
            updatePos(2, point3);
            updatePos(3, point2);
            updatePos(4, point1);
        } else if (pos == 5) {
            //调整边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(5), pointList.get(0));
            // Edge 5–0: vertex 0 stays fixed and vertex 5 is rescaled along the line from 0 to 5;
            // vertices 4, 3 and 2 are shifted by the same offset through the same chaining.
            double proport = dist / currDist;
            double changeX = pointList.get(5).getX() - pointList.get(0).getX();
            double changeY = pointList.get(5).getY() - pointList.get(0).getY();
            point1 = new MapPos(pointList.get(0).getX() + changeX * proport,
                    pointList.get(0).getY() + changeY * proport);
            //2
            MapPos point2 = new MapPos(point1.getX() + (pointList.get(4).getX() - pointList.get(5).getX()),
                    point1.getY() + (pointList.get(4).getY() - pointList.get(5).getY()));
            MapPos point3 = new MapPos(point2.getX() + (pointList.get(3).getX() - pointList.get(4).getX()),
                    point2.getY() + (pointList.get(3).getY() - pointList.get(4).getY()));
            MapPos point4 = new MapPos(point3.getX() + (pointList.get(2).getX() - pointList.get(3).getX()),
                    point3.getY() + (pointList.get(2).getY() - pointList.get(3).getY()));
            updatePos(2, point4);
            updatePos(3, point3);
            updatePos(4, point2);
            updatePos(5, point1);
        }
    }

    /**
     * 根据类型，设置View的状态
     *
     * @param type 类型
     */
    private void setData(int type) {
        // Only type 1 changes the view; any other value is just stored in mType.
        mType = type;
        if (mType == 1) {
            // Mode 1 hides the operation bar and the tool view and clears the selection of the
            // five adjust and rotate buttons; the pan button alone takes its state from canPanMap.
            plotAreaOperate.setVisibility(View.GONE);
            ToolView.setVisibility(View.GONE);
            iv_adjust_point.setSelected(false);
            iv_adjust_len.setSelected(false);
            iv_adjust_angle.setSelected(false);
            iv_adjust_whole.setSelected(false);
            iv_rotate_whole.setSelected(false);
            iv_map_pan.setSelected(canPanMap);

            new_plot_point_center_iv.setVisibility(View.VISIBLE);
            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            GeoPoint gp = myLocationOverlay.getMyLocation();
            // A missing fix, or one with a zero latitude or longitude in E6 units, falls back to
            // the account's centre coordinates.
            if (gp == null || gp.getLatitudeE6() == 0 || gp.getLongitudeE6() == 0) {
                // The negated comparisons also reject NaN. Without a positive account centre the
                // method returns here, after the view changes above have been made but without
                // moving the map.
                if (mApp.getMyAccount() == null || !(mApp.getMyAccount().dCenterLon > 0f) || !(mApp.getMyAccount().dCenterLat > 0)) {
                    return;
                }
                // Degrees become the integer microdegrees that GeoPoint takes, for example 30.5
                // becomes 30500000; the int cast drops any finer fraction.
                gp = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6), (int) (mApp.getMyAccount().dCenterLon * 1E6));
                // The fallback centre gets the same GCJ-02 conversion as a live fix, and only when
                // the app's is_gcj02 flag is set.
                if (mApp.is_gcj02) {
                    gp = GCJ02Util.gps84ToGcj02Geo(gp);
                }
            } else {
                long lastloctime = myLocationOverlay.getLastLocationTime();
                // A fix older than 60000 ms, one minute, only triggers a warning toast; the stale
                // position is still used to centre the map.
                if (System.currentTimeMillis() - lastloctime > 60000) {
                    //提示
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }
                if (mApp.is_gcj02) {
                    gp = GCJ02Util.gps84ToGcj02Geo(gp);
                }
            }
            //跳转到当前位置
            MapPos mp = PubDef.getPosOnMapFromGeoPoint(m_proj, gp);
            // mContext must be a MainActivity, because it is cast to reach the map view.
            MainActivity mainActivity = (MainActivity) mContext;
            mainActivity.getMapView().setFocusPos(mp, 0.5f);
        }
    }

    /**
     * 修改长方形的线
     *
     * @param pointList
     */
    private void setRectAngleLine(List<MapPos> pointList, float dist, int pos) {
        // Works on an outline indexed 0 to 3. Each branch moves the two vertices at one end of the
        // edge together, so the edge leaving the moving end only translates; a pos outside 0 to 3
        // does nothing.
        MapPos point1;
        // Edge 0–1: vertex 0 stays fixed, vertex 1 is rescaled along the line from 0 to 1, and
        // vertex 2 gets the same offset. Example: vertex 0 at (0,0) and vertex 1 at (0,20)
        // measuring 20 m, with dist 25, give proport 1.25 and vertex 1 at (0,25); vertex 2 at
        // (8,20) moves to (8,25).
        if (pos == 0) {
            //调整边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(0), pointList.get(1));
            double proport = dist / currDist;
            double changeX = pointList.get(1).getX() - pointList.get(0).getX();
            double changeY = pointList.get(1).getY() - pointList.get(0).getY();
            point1 = new MapPos(pointList.get(0).getX() + changeX * proport,
                    pointList.get(0).getY() + changeY * proport);
            //2
            MapPos point2 = new MapPos(point1.getX() + (pointList.get(2).getX() - pointList.get(1).getX()),
                    point1.getY() + (pointList.get(2).getY() - pointList.get(1).getY()));
            updatePos(1, point1);
            updatePos(2, point2);
        } else if (pos == 1) {
            //调整边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(1), pointList.get(2));
            // Edge 1–2: vertex 1 stays fixed, vertex 2 is rescaled along the line from 1 to 2, and
            // vertex 3 follows with the same offset.
            double proport = dist / currDist;
            double changeX = pointList.get(2).getX() - pointList.get(1).getX();
            double changeY = pointList.get(2).getY() - pointList.get(1).getY();
            point1 = new MapPos(pointList.get(1).getX() + changeX * proport,
                    pointList.get(1).getY() + changeY * proport);
            //2
            MapPos point2 = new MapPos(point1.getX() + (pointList.get(3).getX() - pointList.get(2).getX()),
                    point1.getY() + (pointList.get(3).getY() - pointList.get(2).getY()));
            updatePos(2, point1);
            updatePos(3, point2);
        } else if (pos == 2) {
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(2), pointList.get(3));
            // Edge 2–3: vertex 3 stays fixed, vertex 2 is rescaled along the line from 3 to 2, and
            // vertex 1 follows with the same offset.
            double proport = dist / currDist;
            double changeX = pointList.get(2).getX() - pointList.get(3).getX();
            double changeY = pointList.get(2).getY() - pointList.get(3).getY();
            point1 = new MapPos(pointList.get(3).getX() + changeX * proport,
                    pointList.get(3).getY() + changeY * proport);

            MapPos point0 = new MapPos(point1.getX() + (pointList.get(1).getX() - pointList.get(2).getX()),
                    point1.getY() + (pointList.get(1).getY() - pointList.get(2).getY()));

            updatePos(1, point0);
            updatePos(2, point1);
        } else if (pos == 3) {
            //调整边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(3), pointList.get(0));
            // Edge 3–0: vertex 0 stays fixed, vertex 3 is rescaled along the line from 0 to 3, and
            // vertex 2 follows with the same offset.
            double proport = dist / currDist;
            double changeX = pointList.get(3).getX() - pointList.get(0).getX();
            double changeY = pointList.get(3).getY() - pointList.get(0).getY();
            point1 = new MapPos(pointList.get(0).getX() + changeX * proport,
                    pointList.get(0).getY() + changeY * proport);
            //3
            MapPos point3 = new MapPos(point1.getX() + (pointList.get(2).getX() - pointList.get(3).getX()),
                    point1.getY() + (pointList.get(2).getY() - pointList.get(3).getY()));
            updatePos(2, point3);
            updatePos(3, point1);
        }
    }

    /**
     * 修改泄洪道的线
     *
     * @param pointList
     * @param dist
     * @param pos
     */
    private void setSpillLine(List<MapPos> pointList, float dist, int pos) {
        // Works on an outline indexed 0 to 7, with edge 7 closing back to vertex 0; a pos outside
        // 0 to 7 changes nothing.
        MapPos point1;
        // Edge 0–1 behaves as in the four-vertex case: vertex 0 stays fixed, vertex 1 is rescaled,
        // and vertex 2 is shifted with it.
        if (pos == 0) {
            //修改边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(0), pointList.get(1));
            double proport = dist / currDist;
            double changeX = pointList.get(1).getX() - pointList.get(0).getX();
            double changeY = pointList.get(1).getY() - pointList.get(0).getY();
            point1 = new MapPos(pointList.get(0).getX() + changeX * proport,
                    pointList.get(0).getY() + changeY * proport);
            MapPos point2 = new MapPos(point1.getX() + (pointList.get(2).getX() - pointList.get(1).getX()),
                    point1.getY() + (pointList.get(2).getY() - pointList.get(1).getY()));
            //修改2
            updatePos(1, point1);
            updatePos(2, point2);

        } else if (pos == 1) {

        } else if (pos == 2) {
            //修改边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(2), pointList.get(3));
            double proport = dist / currDist;
            double changeX = pointList.get(2).getX() - pointList.get(3).getX();
            double changeY = pointList.get(2).getY() - pointList.get(3).getY();
            point1 = new MapPos(pointList.get(0).getX() + changeX * proport,
                    pointList.get(0).getY() + changeY * proport);
            MapPos point2 = new MapPos(point1.getX() + (pointList.get(2).getX() - pointList.get(1).getX()),
                    point1.getY() + (pointList.get(2).getY() - pointList.get(1).getY()));
            //判断外边长和角线的大小
            double currDistJB = Spatialcalculate.toMetersMapPos(pointList.get(4), pointList.get(5));
            double currDistF = Spatialcalculate.toMetersMapPos(point1, pointList.get(0));
            if (currDistF <= currDistJB) {
                ToastUtil.showMsg(mContext, "外边长不能小于内边长");
                return;
            }
            updatePos(1, point1);
            updatePos(2, point2);
        } else if (pos == 3) {
            //修改边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(4), pointList.get(3));
            // Edge 3–4: vertex 4 stays fixed, vertex 3 is rescaled along the line from 4 to 3, and
            // vertex 2 is shifted by the same offset.
            double proport = dist / currDist;
            double changeX = pointList.get(3).getX() - pointList.get(4).getX();
            double changeY = pointList.get(3).getY() - pointList.get(4).getY();
            point1 = new MapPos(pointList.get(4).getX() + changeX * proport,
                    pointList.get(4).getY() + changeY * proport);

            MapPos point2 = new MapPos(point1.getX() + (pointList.get(2).getX() - pointList.get(3).getX()),
                    point1.getY() + (pointList.get(2).getY() - pointList.get(3).getY()));
            updatePos(2, point2);
            updatePos(3, point1);
        } else if (pos == 4) {
            //修改边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(5), pointList.get(4));
            // Edge 4–5: vertex 4 stays fixed and vertex 5 is rescaled along the line from 4 to 5;
            // vertices 6, 1 and 2 all move by that offset (new 5 minus old 5). Example: vertex 4
            // at (0,0) and vertex 5 at (0,8) measuring 8 m, with dist 6, give proport 0.75 and
            // vertex 5 at (0,6). That offset of (0,-2) is applied to vertices 6, 1 and 2 as well.
            double proport = dist / currDist;
            double changeX = pointList.get(5).getX() - pointList.get(4).getX();
            double changeY = pointList.get(5).getY() - pointList.get(4).getY();
            point1 = new MapPos(pointList.get(4).getX() + changeX * proport,
                    pointList.get(4).getY() + changeY * proport);
            //6
            MapPos point6 = new MapPos(point1.getX() + (pointList.get(6).getX() - pointList.get(5).getX()),
                    point1.getY() + (pointList.get(6).getY() - pointList.get(5).getY()));
            //1
            MapPos point0 = new MapPos(pointList.get(1).getX() + (point1.getX() - pointList.get(5).getX()),
                    pointList.get(1).getY() + (point1.getY() - pointList.get(5).getY()));
            MapPos point2 = new MapPos(pointList.get(2).getX() + (point1.getX() - pointList.get(5).getX()),
                    pointList.get(2).getY() + (point1.getY() - pointList.get(5).getY()));

            // point0 holds the new position of vertex 1, and these four writes move vertices 1, 2,
            // 5 and 6 together.
            updatePos(1, point0);
            updatePos(2, point2);
            updatePos(5, point1);
            updatePos(6, point6);

        } else if (pos == 5) {
            //修改边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(6), pointList.get(5));
            // Edge 5–6: vertex 6 stays fixed and vertex 5 is rescaled along the line from 6 to 5.
            // Vertices 4, 3 and 2 are each placed at the new vertex 5 plus their original vector
            // from the old vertex 5, so all three shift by the same amount.
            double proport = dist / currDist;
            double changeX = pointList.get(5).getX() - pointList.get(6).getX();
            double changeY = pointList.get(5).getY() - pointList.get(6).getY();
            point1 = new MapPos(pointList.get(6).getX() + changeX * proport,
                    pointList.get(6).getY() + changeY * proport);

            //4
            MapPos point4 = new MapPos(point1.getX() + (pointList.get(4).getX() - pointList.get(5).getX()),
                    point1.getY() + (pointList.get(4).getY() - pointList.get(5).getY()));
            //3
            MapPos point3 = new MapPos(point1.getX() + (pointList.get(3).getX() - pointList.get(5).getX()),
                    point1.getY() + (pointList.get(3).getY() - pointList.get(5).getY()));
            //2
            MapPos point2 = new MapPos(point1.getX() + (pointList.get(2).getX() - pointList.get(5).getX()),
                    point1.getY() + (pointList.get(2).getY() - pointList.get(5).getY()));

            updatePos(2, point2);
            updatePos(3, point3);
            updatePos(4, point4);
            updatePos(5, point1);
        } else if (pos == 6) {
            //修改边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(7), pointList.get(6));
            // Edge 6–7: vertex 7 stays fixed and vertex 6 is rescaled. Vertex 5 keeps its original
            // vector to vertex 6, and vertices 1 and 2 take the offset vertex 5 received, which
            // equals the offset of vertex 6.
            double proport = dist / currDist;
            double changeX = pointList.get(6).getX() - pointList.get(7).getX();
            double changeY = pointList.get(6).getY() - pointList.get(7).getY();
            point1 = new MapPos(pointList.get(7).getX() + changeX * proport,
                    pointList.get(7).getY() + changeY * proport);
            //5
            MapPos point5 = new MapPos(point1.getX() + (pointList.get(5).getX() - pointList.get(6).getX()),
                    point1.getY() + (pointList.get(5).getY() - pointList.get(6).getY()));
            //1
            MapPos point0 = new MapPos(pointList.get(1).getX() + (point5.getX() - pointList.get(5).getX()),
                    pointList.get(1).getY() + (point5.getY() - pointList.get(5).getY()));

            //2
            MapPos point2 = new MapPos(pointList.get(2).getX() + (point5.getX() - pointList.get(5).getX()),
                    pointList.get(2).getY() + (point5.getY() - pointList.get(5).getY()));
            updatePos(1, point0);
            updatePos(2, point2);
            updatePos(5, point5);
            updatePos(6, point1);

        } else if (pos == 7) {
            //修改边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(7), pointList.get(0));
            // Edge 7–0: vertex 0 stays fixed and vertex 7 is rescaled along the line from 0 to 7;
            // vertices 2 to 6 are shifted by the same offset, each rebuilt from the new vertex 7
            // plus its original vector from the old vertex 7.
            double proport = dist / currDist;
            double changeX = pointList.get(7).getX() - pointList.get(0).getX();
            double changeY = pointList.get(7).getY() - pointList.get(0).getY();
            point1 = new MapPos(pointList.get(0).getX() + changeX * proport,
                    pointList.get(0).getY() + changeY * proport);
            //6
            MapPos point6 = new MapPos(point1.getX() + (pointList.get(6).getX() - pointList.get(7).getX()),
                    point1.getY() + (pointList.get(6).getY() - pointList.get(7).getY()));
            //5
            MapPos point5 = new MapPos(point1.getX() + (pointList.get(5).getX() - pointList.get(7).getX()),
                    point1.getY() + (pointList.get(5).getY() - pointList.get(7).getY()));
            //4
            MapPos point4 = new MapPos(point1.getX() + (pointList.get(4).getX() - pointList.get(7).getX()),
                    point1.getY() + (pointList.get(4).getY() - pointList.get(7).getY()));
            //3
            MapPos point3 = new MapPos(point1.getX() + (pointList.get(3).getX() - pointList.get(7).getX()),
                    point1.getY() + (pointList.get(3).getY() - pointList.get(7).getY()));
            //2
            MapPos point2 = new MapPos(point1.getX() + (pointList.get(2).getX() - pointList.get(7).getX()),
                    point1.getY() + (pointList.get(2).getY() - pointList.get(7).getY()));

            updatePos(2, point2);
            updatePos(3, point3);
            updatePos(4, point4);
            updatePos(5, point5);
            updatePos(6, point6);
            updatePos(7, point1);
        }
    }

    /**
     * Two-stage prompt: a yes/no dialog, then a number dialog. A positive length is passed with
     * the last two points of m_pointList to getDistPosByProportion, and the result goes to
     * clickMap after revoke() has run.
     */
    private void showChangeDistDlg() {
        LogoffDialog dialog = new LogoffDialog(mContext,
                null, "是否需要调整长度？", 2);
        dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dialog) {
                // The first dialog is dismissed before the input dialog is built, so only one is
                // on screen at a time.
                dialog.dismiss();
                EditDialog editDialog = new EditDialog(mContext, "请输入长度（米）", 2);
                editDialog.setCanceledOnTouchOutside(false);

                editDialog.setOperateStr("取消", "确定");
                editDialog.setOnDialogListener(new EditDialog.OnDialogListener() {
                    @Override
                    public void setConfirm(EditDialog dialog, String value) {
                        editDialog.dismiss();
                        // The text is parsed with 0 as the fallback, so empty, zero or negative
                        // input leaves the outline as it is.
                        float newDist = (float) StringUtil.getDouble(value, 0);
                        if (newDist > 0) {
                            // The target point is computed from the list's last two entries as
                            // they stand before revoke() runs. This needs at least two entries in
                            // m_pointList.
                            MapPos pos = getDistPosByProportion(m_pointList.get(m_pointList.size() - 2), m_pointList.get(m_pointList.size() - 1), newDist);
                            revoke();
                            clickMap(pos, false);
                        }
                    }

                    @Override
                    public void setcancel(EditDialog dialog) {
                        editDialog.dismiss();
                    }
                });

                Window window1 = editDialog.getWindow();
                WindowManager.LayoutParams params1 = window1.getAttributes();
                params1.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                window1.setAttributes(params1);
                // Limits the keyboard to numbers with a decimal point, matching the metre value
                // parsed on confirm.
                editDialog.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
                editDialog.show();
                editDialog.setWH(0.85, 0.25);
            }

            @Override
            public void setcancel(LogoffDialog dialog) {
                dialog.dismiss();
            }
        });

        // Both dialogs are pinned to the bottom centre of the screen through their window
        // attributes.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(params);
        dialog.show();
        dialog.setWH(0.85, 0.22);
    }

    private void showInfoPop() {
        // saveZdkzxx runs before the popup is created or filled, on every call.
        saveZdkzxx();
        if (infoPop == null)
            infoPop = new ConfigZjdMeasurePop(mContext, mPlotAreaLayout, 1);

        // Data is pushed on every call, so a reused popup shows the current record and the current
        // hasZs flag.
        infoPop.setInfos(configTaskTuban, hasZs, true, dataManager);
        infoPop.showAtLocation(mPlotAreaLayout, Gravity.BOTTOM, 0, 0);
        infoPop.setPopListener(new ConfigZjdMeasurePop.OnPopListener() {
            @Override
            public void onSave() {
                // stepFinish runs after a save even when infoPop is null.
                if (infoPop != null) {
                    infoPop.dismiss();
                    Toast.makeText(mContext, "保存成功!", Toast.LENGTH_SHORT).show();
                }
                stepFinish();
            }

            @Override
            public void onSelectScan(int who) {
                // who is recorded before the media request starts; 0 picks request code 202 and
                // any other value picks 203.
                ConfigZjdCompPlotAreaMgr.this.who = who;
                //扫一扫
                if (ConfigZjdCompPlotAreaMgr.this.who == 0)
                    takeMedias(202);
                else
                    takeMedias(203);
            }

            @Override
            public void onShowImgs(List<Media> medias, int pos, int who, boolean ownview) {
                // The preview opens MediaPicViewActivity with result code 1113, passing the tapped
                // index pos and the popup's who.
                ConfigZjdCompPlotAreaMgr.this.who = who;
                //  预览
                MediaPicViewActivity.activityStart((MainActivity) mContext, pos,
                        false, medias, true, who, 1113);
            }
        });

        // The dismiss listener is set again on each call. It takes back one step on each
        // dismissal, so closing the popup by any route moves step back by one before
        // refreshStepView runs.
        infoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                step--;
                refreshStepView();
            }
        });
    }
}
