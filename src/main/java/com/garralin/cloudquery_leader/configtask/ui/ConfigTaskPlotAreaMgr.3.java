/*
 * Lets the user outline a plot area on the map and sends it to the cloud service. The outline is
 * either a polygon tapped vertex by vertex or a ring of points around the map focus. clickMap
 * checks each new vertex against the stored multipolygons in `polygons` and against
 * self-intersection. It then rebuilds the point, line, label and fill layers from the parallel
 * lists m_pointList, m_points, m_lines and m_texts. finishAndSendCloud turns the outline into a
 * request on a background thread: a work-area check followed by a plot configuration upload, or an
 * area query. Results are reported on the UI thread.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.app.ProgressDialog;
import android.widget.ImageView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.LoginDialog;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.bean.GeoCoord;
import com.garralin.cloudquery_leader.cloud.CloudFactory;
import com.garralin.cloudquery_leader.cloud.api.ManageCloudApi;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.cloud.bean.CloudRespMsg;
import com.garralin.cloudquery_leader.cloud.bean.CloudTaskInfo;
import com.garralin.cloudquery_leader.cloud.bean.ConfigCloudTaskRepuest;
import com.garralin.cloudquery_leader.cloud.bean.ConfigTaskRepuest;
import com.garralin.cloudquery_leader.cloud.bean.ManageCloudTaskInfo;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.parser.AreaQueryRespParser;
import com.garralin.cloudquery_leader.cloud.parser.CloudRespParseException;
import com.garralin.cloudquery_leader.cloud.parser.ManageCloudRespParser;
import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.parser.LoginRespParser;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑图斑区域
 *
 */

public class ConfigTaskPlotAreaMgr extends BaseUIMgr {
    /**
     * Map view whose focus position is the circle centre in circle mode and which is refocused
     * after a successful area query.
     */
    private MapView mMapView;
    /**
     * Projection used to turn WGS84 positions into map positions for every point, line, label and
     * polygon drawn here.
     */
    private Projection m_proj;

    /**
     * Centre marker image; circle mode reads its on-screen location.
     */
    private ImageView new_plot_point_center_iv;
    // 2: polygon drawn point by point, 1: circle around the map focus
    private int mType = 2;

    /**
     * Progress dialog created on the first finishAndSendCloud call and reused afterwards; the
     * success paths dismiss it on the UI thread.
     */
    ProgressDialog mProgressDialog;

    /**
     * Task being configured: it decides between the work-area check and the area query and
     * supplies the owner id, version, overlay flag and data-limit flag.
     */
    ConfigTaskInfo taskInfo;
    /**
     * Set when the latest clickMap call was refused because it touched a stored polygon; reset at
     * the start of every call.
     */
    private boolean isCover;
    /**
     * Set when the latest clickMap call was refused because the outline would become illegal;
     * reset at the start of every call.
     */
    private boolean isIllegal;

    private void clickMap(MapPos clickPos) {
        // Each coordinate is rounded to seven decimal places by formatting and reparsing it, and
        // the unrounded value is passed as the second argument to getDouble.
        MapPos mp = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", clickPos.getX()), clickPos.getX()),
                StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", clickPos.getY()), clickPos.getY()));
        isCover = false;
        isIllegal = false;
        // For each stored polygon the click is refused if it lies inside that polygon. It is also
        // refused if, with one earlier vertex, the closed line through that vertex and the click
        // intersects it. With two or more earlier vertices, it is refused if the candidate polygon
        // intersects it. A refusal shows a toast, sets isCover and returns without adding the
        // point.
        if (polygons != null && polygons.size() != 0) {
            Runnable runnable;
            for (Map.Entry<String, GWMultiPolygon> entry : polygons.entrySet()) {
                GWMultiPolygon gwMultiPolygon = entry.getValue();
                // The point-in-polygon test runs on the polygon's separate x and y vertex lists,
                // with the vertex count taken from the x list.
                if (MultiPolygonCheackUtil.PositionPnpoly(gwMultiPolygon.getPosListX().size(), gwMultiPolygon.getPosListX(), gwMultiPolygon.getPosListY(), mp.getX(), mp.getY())) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    };
                } else if (m_pointList != null && m_pointList.size() > 0) {
                    // The candidate outline is built in a copy, so m_pointList is not changed
                    // until every stored polygon has passed.
                    List<MapPos> allPos = new ArrayList<>();
                    for (MapPos pos : m_pointList) {
                        allPos.add(pos);
                    }
                    allPos.add(mp);
                    if (m_pointList.size() == 1) {
                        // getWktLineByPos closes the line, so earlier vertex A and click B give
                        // the coordinates A, B, A.
                        LineString drawingline = getWktLineByPos(allPos);
                        if (gwMultiPolygon.getWktPolygon().intersects(drawingline)) {
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                }
                            };
                        } else {
                            continue;
                        }
                    } else if (m_pointList.size() >= 2) {
                        // With earlier vertices A and B, the candidate ring is A, B, click, A;
                        // getWktPolygonByPos needs at least three positions, which this branch
                        // guarantees.
                        com.vividsolutions.jts.geom.Polygon dpolygon = getWktPolygonByPos(allPos);
                        if (dpolygon.intersects(gwMultiPolygon.getWktPolygon())) {
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                }
                            };
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
                // The shared toast runnable is posted only after a refusal is found, and the
                // method returns straight away, so later polygons are not checked.
                ThreadUtil.runOnUiThread(runnable);
                isCover = true;
                return;
            }
        }

        // Runs before the new point is appended; changeNormalPointToLast undoes it in the
        // rejection branch below.
        changeLastPointToNormal();
        // The point is appended before the legality check so checkPolygonLegal sees the candidate
        // outline; it is removed again if the check fails.
        m_pointList.add(mp);
        // The new vertex is drawn with lastPointStyle at its projected map position, but it is
        // kept only if the outline stays legal.
        Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, mp), lastPointStyle);
        if (WyjzUtil.checkPolygonLegal(m_pointList)) {
            m_points.add(point);
            Line line = null;
            Text text = null;
            // m_lines holds the edges in click order, followed by a closing edge once there are
            // three vertices. After three clicks it is [e12, e23, e13]. On the fourth click the
            // size 3 is over 2, so e13 is dropped, and e34 and e14 are added, giving [e12, e23,
            // e34, e14]. m_texts keeps the same order for the edge labels.
            if (m_lines.size() > 2) {
                m_lines.remove(m_lines.size() - 1);
            }
            if (m_texts.size() > 2) {
                m_texts.remove(m_texts.size() - 1);
            }
            // Edge between the two newest vertices, labelled with its length at its midpoint.
            if (m_pointList.size() >= 2) {
                MapPos startpos = m_pointList.get(m_pointList.size() - 2);
                MapPos stoppos = m_pointList.get(m_pointList.size() - 1);
                line = MapUtil.getLine(m_proj, startpos, stoppos, lineStyle);
                text = getText(startpos, stoppos);
                // Lines are attached to terrain only when the main activity reports map type 3.
                if (((MainActivity) mContext).getCurMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                m_lines.add(line);
                m_texts.add(text);
            }
            // Closing edge from the first vertex to the newest one, replacing the one removed
            // above.
            if (m_pointList.size() > 2) {
                MapPos startpos = m_pointList.get(0);
                MapPos stoppos = m_pointList.get(m_pointList.size() - 1);
                line = MapUtil.getLine(m_proj, startpos, stoppos, lineStyle);
                text = getText(startpos, stoppos);
                if (((MainActivity) mContext).getCurMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                m_lines.add(line);
                m_texts.add(text);
            }
            // All three layers are cleared and refilled from the lists, so the dropped closing
            // edge and label leave the map. refreashGWMultiPolygons is called after the clears, so
            // what it draws is not wiped by them.
            m_vdsPolygon.clear();
            m_vdsLine.clear();
            m_vdsPoint.clear();
            refreashGWMultiPolygons(polygons);
            for (Point point1 : m_points) {
                m_vdsPoint.add(point1);
            }
            for (Line line1 : m_lines) {
                m_vdsLine.add(line1);
            }
            for (Text text1 : m_texts) {
                // Edge labels are added to the line data source, not to a separate text source.
                m_vdsLine.add(text1);
            }
            // The fill polygon and addTextOverlay are used only once there are at least three
            // vertices.
            if (m_pointList.size() >= 3) {
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                addTextOverlay();
            }
        } else {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                }
            });
            // Removing the rejected point keeps m_pointList in step with m_points, which never
            // received it.
            isIllegal = true;
            m_pointList.remove(m_pointList.size() - 1);
            changeNormalPointToLast();
        }
    }

    private void finishAndSendCloud() {
        ArrayList<MapPos> finishedPointList = new ArrayList<>();
        // In polygon mode an empty outline is accepted only when stored polygons exist. One or two
        // vertices are refused. Three or more must also pass the complete-polygon legality check.
        if (mType == 2) {
            // The list is shared with m_pointList, not copied, so the request sends the vertices
            // exactly as drawn.
            finishedPointList = m_pointList;
            if (finishedPointList.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
            } else if (finishedPointList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            } else if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
        } else if (mType == 1) {
            int[] location = new int[2];
            new_plot_point_center_iv.getLocationOnScreen(location);
            LogUtils.i("point", mMapView.getFocusPos().getX() + "" + mMapView.getFocusPos().getY() + "");
            // getDistOnMap turns 200 at the focus position into a distance that is used as the
            // radius, in the same Mercator units as circleCenter.
            float x = 200.0f;
            float circleRadius = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos()), x);
            MapPos circleCenter = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            // The angle starts at π/20 and steps by π/20 up to 2π, which gives about 40 vertices.
            // x uses sin and y uses cos, so angles run clockwise from north. Each vertex is
            // converted from Mercator back to a WGS84 MapPos.
            for (double angen = Math.PI / 20; angen <= 2 * Math.PI; angen += Math.PI / 20) {
                double lat_y =  circleCenter.getY() + circleRadius * Math.cos(angen);
                double lng_x = circleCenter.getX() + circleRadius * Math.sin(angen);
                MapPos temp = new MapPos(lng_x, lat_y);
                temp = PubDef.GeoPointToMapPos84(PubDef.MapPosMecToGeoPoint(temp));
                finishedPointList.add(temp);
            }
        }
        // The query centre is computed over the drawn vertices plus every vertex of every stored
        // polygon, but only the drawn vertices go into the coordinate list sent later.
        ArrayList<MapPos> allPos = new ArrayList<>();
        allPos.addAll(finishedPointList);
        if (polygons != null && polygons.size() > 0) {
            for (String key : polygons.keySet()) {
                allPos.addAll(polygons.get(key).getPosList());
            }
        }
        MapPos centerPos = PointUtil.getCenterPosWgs84(m_proj, allPos);
        // When the app works in GCJ-02, the centre is converted back to WGS84 before it is sent.
        if (mApp.is_gcj02) {
            centerPos = GCJ02Util.gcj02ToGps84(centerPos);
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        if (taskInfo.configWorkArea()) {
            mProgressDialog.setTitle("正在检测作业区...");
        } else {
            mProgressDialog.setTitle("正在查询...");
        }
        mProgressDialog.show();
        // Final copies so the background runnable can read the centre and vertex list.
        final MapPos queryCenter = centerPos;
        final ArrayList<MapPos> queryPointList = finishedPointList;
        ThreadUtil.runOnSubThreadC(new Runnable() {
                                       @Override
                                       public void run() {
                                           CloudFactory cloudFactory = null;
                                           // The PAS login source selects the PAS server; any
                                           // other source uses the cloud server.
                                           if (mApp.mCloudServerSource == LoginDialog.CLOUD_SERVER_PAS) {
                                               cloudFactory = CloudFactory.getInstance(ManageCloudApi.LOGIN_SERVER_PAS, mContext);
                                           } else {
                                               cloudFactory = CloudFactory.getInstance(ManageCloudApi.LOGIN_SERVER_CLOUD, mContext);
                                           }
                                           ManageCloudApi manageCloudApi = cloudFactory.getManageCloudApi();
                                           ConfigTaskRepuest repuest = new ConfigTaskRepuest();
                                           repuest.setUserId(taskInfo.taskOwnerId);
                                           int version = taskInfo.getVersion();
                                           // A version of -1 is sent as an empty string; any other
                                           // value is sent as its decimal text.
                                           if (version == -1) {
                                               repuest.setVersion("");
                                           } else {
                                               repuest.setVersion(version + "");
                                           }

                                           repuest.setLicense(mApp.mLoginInfo.mLicense);
                                           // Locale.US keeps a dot as the decimal separator in the
                                           // seven-decimal centre coordinates, whatever the device
                                           // locale is.
                                           repuest.setX(String.format(Locale.US, "%.7f", queryCenter.getX()));
                                           repuest.setY(String.format(Locale.US, "%.7f", queryCenter.getY()));
                                           boolean isOk;
                                           CloudRespMsg cloudRespMsg;
                                           // Work-area path: sends the drawn vertices as a
                                           // coordinate list, with overlay and data-limit flags
                                           // encoded as 1 or 0 and plug option "1".
                                           if (taskInfo.configWorkArea()) {
                                               String coorlist = points2CoorList(queryPointList);
                                               repuest.setCoorlist(coorlist);
                                               repuest.setOverlyMode(taskInfo.isSupportOverly() ? 1 : 0);
                                               repuest.setDatLimit(taskInfo.isDataLimit() ? 1 : 0);
                                               repuest.setTaskPlugOption("1");
                                               cloudRespMsg = manageCloudApi.checkwork(null, repuest);
                                               isOk = cloudRespMsg.isOk();
                                           } else {
                                               // Area-query path: sends only the centre, with
                                               // distance flag "0" and an empty radius.
                                               repuest.setDistanceFlag("0");
                                               repuest.setRadius("");
                                               cloudRespMsg = manageCloudApi.queryAreaZT(null, repuest);
                                               isOk = cloudRespMsg.isOk();
                                           }
                                           LogUtils.i("queryCloudTaskData--222", (cloudRespMsg == null ? "aa" : "bb") + (isOk ? "true" : "false"));
                                           if (isOk) {
                                               // A parse exception or a null task info ends the
                                               // flow through resultError before anything is
                                               // uploaded.
                                               if (taskInfo.configWorkArea()) {
                                                   ManageCloudRespParser respParser = new ManageCloudRespParser(cloudRespMsg);
                                                   CloudTaskInfo cloudTaskInfo = null;
                                                   try {
                                                       cloudTaskInfo = respParser.getTaskInfo(CloudTaskInfo.TYPE_CONFIG_AREA);
                                                   } catch (CloudRespParseException e) {
                                                       e.printStackTrace();
                                                       resultError("没有符合条件的云端任务");
                                                       return;
                                                   }
                                                   if (cloudTaskInfo == null) {
                                                       resultError("没有符合条件的云端任务");
                                                       return;
                                                   }

                                                   ArrayList<String> lists = new ArrayList<>();
                                                   for (ManageCloudTaskInfo tempinfo : cloudTaskInfo.acceptTaskList) {
                                                       lists.add(tempinfo.getTaskId());
                                                   }

                                                   // The second request reuses the formatted centre
                                                   // from the first one and adds the 3D plot info from
                                                   // buildPlotService3dinfo. A failed response is
                                                   // reported with its own error text.
                                                   String coorlist = points2CoorList(queryPointList);
                                                   //上传到云端 检测能力
                                                   ConfigCloudTaskRepuest configcloudTaskRepuest = new ConfigCloudTaskRepuest();
                                                   configcloudTaskRepuest.setLicense(mApp.mLoginInfo.mLicense);
                                                   configcloudTaskRepuest.setX(repuest.getX());
                                                   configcloudTaskRepuest.setY(repuest.getY());
                                                   configcloudTaskRepuest.setCoorlist(coorlist);
                                                   configcloudTaskRepuest.setPlotService3DInfoList(buildPlotService3dinfo());
                                                   CloudRespMsg configRespMsg = manageCloudApi.plotconfiginfo(null, configcloudTaskRepuest);
                                                   if (!configRespMsg.isOk()) {
                                                       resultError(configRespMsg.getErr());
                                                       return;
                                                   }
                                                   ThreadUtil.runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           mProgressDialog.dismiss();
                                                           ToastUtil.showMsgInCenterShort(mContext, "配置成功");
                                                       }
                                                   });
                                               } else {
                                                   // The response is parsed into GeoCoord entries. A
                                                   // parse failure reports the invalid-response
                                                   // message.
                                                   AreaQueryRespParser areaQueryRespParser = new AreaQueryRespParser(cloudRespMsg);
                                                   final ArrayList<GeoCoord> list = new ArrayList<GeoCoord>();
                                                   try {
                                                       areaQueryRespParser.getDistriBh(list);
                                                   } catch (CloudRespParseException e) {
                                                       e.printStackTrace();
                                                       resultError(LoginRespParser.RESP_INVALIDE);
                                                       return;
                                                   }
                                                   ThreadUtil.runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           mProgressDialog.dismiss();
                                                           // A non-empty result means the area already has
                                                           // terminals, and the map is centred on the first
                                                           // entry's lon/lat, treated as WGS84.
                                                           if (list.size() > 0) {
                                                               ToastUtil.showMsgInCenterShort(mContext, "当前查询区域已配置终端");
                                                               mMapView.setFocusPos(PubDef.getPosOnMapFrom84(m_proj, new MapPos(list.get(0).lon, list.get(0).lat)), 0.1f);
                                                           } else {
                                                               ToastUtil.showMsgInCenterShort(mContext, "当前查询区域未开始监测");
                                                           }
                                                       }
                                                   });
                                               }
                                           } else {
                                               resultError(cloudRespMsg.getErr());
                                           }
                                       }
                                   }
        );
    }

    /**
     * Returns the last cloud number stored in the database plus one; any error text from the
     * lookup is appended to strErr.
     */
    private int getNewCloudBh() {
        CloudDbManager dbManager = CloudDbManager.getInstance(mContext);
        int lastCloudBh = dbManager.getLastCloudBh(strErr);
        return lastCloudBh + 1;
    }

    /**
     * 展示当前的分析
     */
    private String getDistplayAnalyzeTypeJson(String value) {
        // Builds a one-entry JSON object keyed by the display name of analyze mode 1. If put
        // throws, the object is returned without that entry.
        JSONObject json = new JSONObject();
        try {
            json.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Parses typed coordinates into tempList. The regex picks out unsigned decimal numbers, so
     * signs and separators are ignored. "116,39 117,39 117,40 116,39" gives eight numbers, and the
     * repeated closing pair is dropped, leaving three points. Points parsed before a failure stay
     * in tempList.
     */
    private boolean formatCoor(String edit_coor, List<MapPos> tempList) {
        List<Double> aimCoor = new ArrayList<>();
        Pattern p = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher m = p.matcher(edit_coor);
        while (m.find()) {
            String s = m.group(0);
            aimCoor.add(Double.parseDouble(s));
        }
        // No numbers, or an odd count, cannot form longitude/latitude pairs.
        if (aimCoor.size() == 0 || aimCoor.size() % 2 == 1) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        // With more than three numbers, a last pair equal to the first pair is treated as a
        // closing point and removed.
        if (aimCoor.size() > 3 && aimCoor.get(0).equals(aimCoor.get(aimCoor.size() - 2)) && aimCoor.get(1).equals(aimCoor.get(aimCoor.size() - 1))) {
            aimCoor.remove(aimCoor.size() - 1);
            aimCoor.remove(aimCoor.size() - 1);
        }
        for (int i = 0; i < aimCoor.size(); ) {
            // Even indices are longitudes and must lie in 70..140; the following odd index is a
            // latitude and must lie in 0..60.
            if (aimCoor.get(i) < 70 || aimCoor.get(i) > 140) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            i++;
            if (aimCoor.get(i) < 0 || aimCoor.get(i) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            MapPos temp = new MapPos(aimCoor.get(i - 1), aimCoor.get(i));
            // Positions are stored in GCJ-02 when the app uses it, matching the drawn points.
            if (mApp.is_gcj02) {
                temp = GCJ02Util.gps84ToGcj02(temp);
            }
            tempList.add(temp);
            i++;
        }
        // The completed list must also pass the same legality check that clickMap uses for each
        // vertex.
        if (!WyjzUtil.checkPolygonLegal(tempList)) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        return true;
    }

    /**
     * Wkt工具类
     *
     * @return
     */
    private LineString getWktLineByPos(List<MapPos> pos) {
        // Builds a closed line string from n positions as n+1 coordinates, the last one repeating
        // the first; clickMap uses it only for one earlier vertex plus the click.
        final Coordinate[] coordinates = new Coordinate[pos.size() + 1];
        for (int i = 0; i < pos.size(); i++) {
            coordinates[i] = new Coordinate(pos.get(i).getX(), pos.get(i).getY());
        }
        coordinates[pos.size()] = coordinates[0];
        GeometryFactory geometryFactory = new GeometryFactory();
        return geometryFactory.createLineString(coordinates);
    }

    /**
     * Builds a polygon from a closed ring of n+1 coordinates. A linear ring needs at least four,
     * so at least three positions must be given.
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> pos) {
        final Coordinate[] coordinates = new Coordinate[pos.size() + 1];
        for (int i = 0; i < pos.size(); i++) {
            coordinates[i] = new Coordinate(pos.get(i).getX(), pos.get(i).getY());
        }
        coordinates[pos.size()] = coordinates[0];
        GeometryFactory geometryFactory = new GeometryFactory();
        com.vividsolutions.jts.geom.Polygon dpolygon = geometryFactory.createPolygon(geometryFactory.createLinearRing(coordinates), null);
        return dpolygon;
    }

    /**
     * Drawn vertices in WGS84, in click order; clickMap appends to it and finishAndSendCloud sends
     * it as is.
     */
    private ArrayList<MapPos> m_pointList = null;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private PointStyle lastPointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    /**
     * Vertex markers, kept parallel to m_pointList after every accepted or rejected click.
     */
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private TextStyle textStyle;
    /**
     * Collects error text from database lookups such as getNewCloudBh.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Stored multipolygons keyed by string; used for the overlap tests, the query centre and the
     * redraw after each click.
     */
    private Map<String, GWMultiPolygon> polygons;
    // 1: square meters, otherwise mu
    private int areaUnit = 1;

    /**
     * Places the area label at the plain average of the vertices, not the true centroid. Square
     * metres are shown with two decimals; otherwise mu with one decimal, after dividing by 666.66.
     * For example, 1333.32 m² shows as "2.0亩".
     */
    private Text getTextOverlay(List<MapPos> posList) {
        double x = 0, y = 0;
        for (MapPos mapPos : posList) {
            x += mapPos.getX();
            y += mapPos.getY();
        }
        x = x / posList.size();
        y = y / posList.size();
        DecimalFormat df = new DecimalFormat("##0.0");
        DecimalFormat df1 = new DecimalFormat("##0.00");
        String str = areaUnit == 1 ? (df1.format(Spatialcalculate.toAreaMapPos(posList)) + "平方米") : (df.format(Spatialcalculate.toAreaMapPos(posList)/666.66) + "亩");
        Text text = new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(x, y)), textStyle, str);
        return text;
    }

    /**
     * Builds a new green, never-hidden label style on each call. Lengths over 1000 m are shown in
     * kilometres with two decimals, so 1523.4 m becomes "1.52千米", while 850 m stays "850.00米". The
     * label sits at the coordinate midpoint of the edge.
     */
    private Text getText(MapPos startpos, MapPos stoppos) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, (float) 0.01));
        textStyleBuilder.setStrokeColor(new Color(0xFF24FF00));
        textStyleBuilder.setColor(new Color(0xFF24FF00));
        textStyleBuilder.setHideIfOverlapped(false);
        TextStyle textstyle = textStyleBuilder.buildStyle();
        DecimalFormat df = new DecimalFormat("##0.00");
        float distance = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(startpos), PubDef.MapPos84ToGeoPoint(stoppos));
        String str;
        if (distance > 1000) {
            str = df.format((float) distance / 1000) + "千米";
        } else {
            str = df.format((float) distance) + "米";
        }
        double gc02X = (startpos.getX() + stoppos.getX()) / 2;
        double gc02Y = (startpos.getY() + stoppos.getY()) / 2;
        Text text = new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(gc02X, gc02Y)), textstyle, str);
        return text;
    }
}
