/*
 * Lets the user move one vertex of a polygon drawn on a map, redraw the polygon, and create a
 * related cloud query record. Drawn elements live in three vector data sources: vertices in
 * m_vdsPoint, edges and their length labels in m_vdsLine, and fills, area labels and delete
 * markers in m_vdsPolygon. movePoint works either on the polygon being drawn (m_pointList with its
 * index-aligned m_points, m_lines and m_texts) or on a stored GWMultiPolygon found by polygonKey,
 * as POINTIN selects. It needs selectIndex, selectMapPos and selectPoint to be set first.
 * refreashGWMultiPolgyon adds a stored polygon's elements to the data sources, and
 * newAddAdvCloudInfo builds a child CloudService on a worker thread and reports back through
 * mHandler.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ConfigTaskPlotAreaMgr extends BaseUIMgr {
    //绘制区域
    public LocalVectorDataSource m_vdsPoint = null;
    /**
     * Holds edge lines and their length Text labels, which are always added and removed together.
     */
    public LocalVectorDataSource m_vdsLine = null;
    /**
     * Holds polygon fills, area labels (m_text, areaTx) and the delete markers of stored polygons.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Used for ordinary vertices; selectPointStyle marks the selected vertex and lastPointStyle
     * the final vertex in refreashGWMultiPolgyon.
     */
    private PointStyle pointStyle;
    private PointStyle selectPointStyle;
    private PointStyle lastPointStyle;
    private PolygonStyle polygonStyle;
    private LineStyle lineStyle;
    private Projection m_proj;
    /**
     * Index-aligned with m_points: movePoint uses the same selectIndex to replace an entry in both
     * lists.
     */
    private ArrayList<MapPos> m_pointList = null; //顺序存储多边形点
    /**
     * Rebuilt from scratch by movePoint; entry i of m_texts labels entry i of m_lines.
     */
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Point> m_points = null;
    /**
     * Fill of the polygon being drawn; it is replaced on each move and can be null when
     * MapUtil.getPolygon returns null.
     */
    private Polygon m_polygon = null;
    private Text m_text = null;
    /**
     * Receives message what = 2 from newAddAdvCloudInfo, with the new CloudService as obj.
     */
    private Handler mHandler;
    /**
     * Written on the worker thread; it holds the result of the last survey-logic call that
     * actually ran.
     */
    private boolean m_bResult = false;
    /**
     * Error text buffer shared by all survey-logic calls in newAddAdvCloudInfo; it is never
     * cleared in this code.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Running estimate of query time; newAddAdvCloudInfo only adds to it and never resets it.
     */
    private int mNeedQueryTime;

    /**
     * Unprojected position of the selected vertex; it is converted with PubDef.getPosOnMapFrom84
     * whenever a Point is drawn.
     */
    private MapPos selectMapPos;
    private Point selectPoint;
    /**
     * -1 means no vertex is selected, and movePoint then only shows a toast.
     */
    private int selectIndex = -1;

    /**
     * Chooses the branch in movePoint and the styling path in refreashGWMultiPolgyon; any value
     * other than the two constants below makes movePoint do nothing after the step is computed.
     */
    private int POINTIN = DEFAULT;

    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;


    /**
     * Key into polygons that names the stored polygon holding the selected vertex.
     */
    private String polygonKey;
    private Map<String,GWMultiPolygon> polygons;


    /**
     * 移动点
     *
     * @param type 1、上 2、下 3、左 4、右
     */
    private void movePoint(int type) {
        // All three selection fields must be set; the toast is posted to the UI thread so it can
        // be shown from any calling thread.
        if (selectIndex == -1 || selectMapPos == null || selectPoint == null) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext,"选中勾绘点进行调整");
                }
            });

            return;
        }

        double lng = selectMapPos.getX();
        double lat = selectMapPos.getY();
        // Altitude is kept unchanged by every direction.
        double alt = selectMapPos.getZ();

        // 1 up, 2 down, 3 left, 4 right. Any other value leaves the position unchanged but still
        // goes through the rebuild.
        switch (type) {
            case 1:
                // The step is fixed at NewCloudMgr.getMoveLat(0.1) per call, so several calls are
                // needed to move further.
                lat = selectMapPos.getY()+NewCloudMgr.getMoveLat(0.1);

                break;
            case 2:
                lat = selectMapPos.getY() - NewCloudMgr.getMoveLat(0.1);
                break;
            case 3:
                // The longitude step is computed from the current latitude, while the latitude
                // step does not depend on position.
                lng = selectMapPos.getX()-NewCloudMgr.getMoveLng(selectMapPos.getY(),0.1);

                break;
            case 4:
                lng = selectMapPos.getX() + NewCloudMgr.getMoveLng(selectMapPos.getY(),0.1);
                break;
        }

        // The in-progress polygon branch: tentatively replace the vertex, validate, then redraw
        // everything derived from m_pointList.
        if (POINTIN == POINT_IN_POINTLIST) {

            MapPos newPos = new MapPos(lng, lat, alt);
            // Remove then add at the same index keeps the vertex order that defines the polygon
            // ring.
            m_pointList.remove(selectIndex);
            m_pointList.add(selectIndex, newPos);

            // The whole ring is checked after the tentative change; if it fails, the old position
            // is put back and nothing is redrawn.
            boolean isLegal = WyjzUtil.checkPolygonLegal(m_pointList);
            if (isLegal) {
                selectMapPos = newPos;
            }else{
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    }
                });
                m_pointList.remove(selectIndex);
                m_pointList.add(selectIndex, selectMapPos);
                return;
            }

            // Old fill, area label, edges and edge labels are removed first so the rebuild below
            // adds no duplicates to the data sources.
            if (m_polygon != null) {
                m_vdsPolygon.remove(m_polygon);
            }
            if (m_text != null) {
                m_vdsPolygon.remove(m_text);
            }
            if (m_lines != null && m_lines.size() > 0) {
                for (Line l : m_lines) {
                    m_vdsLine.remove(l);
                }
            }
            if (m_texts != null && m_texts.size() > 0) {
                for (Text t : m_texts) {
                    m_vdsLine.remove(t);
                }
            }
            // Only the selected vertex marker is recreated; the other markers in m_points stay as
            // they are.
            m_vdsPoint.remove(selectPoint);
            m_points.remove(selectIndex);
            selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
            m_vdsPoint.add(selectPoint);
            m_points.add(selectIndex, selectPoint);
            // n points give n-1 consecutive edges. For 4 points that is 0-1, 1-2 and 2-3, and the
            // block at 176 adds the closing edge 0-3, giving 4 lines and 4 labels.
            if (m_pointList.size() >= 2) {
                m_lines.clear();
                m_texts.clear();
                for (int i = 0; i < m_pointList.size() - 1; i++) {
                    Line line = (Line) MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
                    Text text = getText(m_pointList.get(i), m_pointList.get(i + 1));

                    // When the current map type is 3, the line is attached to terrain; otherwise
                    // it is not.
                    if (((MainActivity) mContext).getCurMapType() == 3) {
                        line.attachTerrain(true);
                    } else {
                        line.attachTerrain(false);
                    }
                    m_lines.add(line);
                    m_texts.add(text);
                    m_vdsLine.add(line);
                    m_vdsLine.add(text);
                }
            }
            if (m_pointList.size() >= 3) {
                Line line = (Line) MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), lineStyle);

                Text text = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));
                if (((MainActivity) mContext).getCurMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                m_lines.add(line);
                m_texts.add(text);
                m_vdsLine.add(line);
                m_vdsLine.add(text);
            }
            // A fill and area label need at least three vertices; with fewer, only the vertices
            // and the single edge remain.
            if (m_pointList.size() >= 3) {

                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                addTextOverlay();
            }
        }else if(POINTIN == POINT_IN_POLYGONS){

            MapPos newPos = new MapPos(lng, lat, alt);
            GWMultiPolygon gwPolygon = polygons.get(polygonKey);
            if (gwPolygon!=null) {
                List<MapPos> pointList = gwPolygon.getPosList();
                // The list returned by getPosList is edited in place with the same remove-then-add
                // pattern as above.
                pointList.remove(selectIndex);
                pointList.add(selectIndex, newPos);
                boolean isLegal = WyjzUtil.checkPolygonLegal(pointList);
                // Only a legal ring is redrawn; selectMapPos is updated only on this path.
                if (isLegal) {

                    // The delete marker is removed and re-added at 234 together with the new fill
                    // and area label.
                    m_vdsPolygon.remove(gwPolygon.getDelelteMarker());
                    m_vdsPolygon.remove(gwPolygon.getPolygon());
                    m_vdsPolygon.remove(gwPolygon.getAreaTx());


                    for (Line line : gwPolygon.getLines()) {
                        m_vdsLine.remove(line);
                    }
                    if (gwPolygon.getTexts() != null) {
                        for (Text t : gwPolygon.getTexts()) {
                            m_vdsLine.remove(t);
                        }
                    }
                    selectMapPos = newPos;
                    m_vdsPoint.remove(selectPoint);
                    // The polygon's own Point list is updated at selectIndex, so it stays aligned
                    // with its position list.
                    gwPolygon.getPoints().remove(selectIndex);
                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                    m_vdsPoint.add(selectPoint);
                    gwPolygon.getPoints().add(selectIndex, selectPoint);


                    // Fill and area label are recreated from the edited positions and stored
                    // straight into the polygon's fields.
                    gwPolygon.polygon = MapUtil.getPolygon(m_proj, gwPolygon.getPosList(), polygonStyle);
                    gwPolygon.areaTx = getTextOverlay(gwPolygon.getPosList());
                    m_vdsPolygon.add(gwPolygon.getPolygon());
                    m_vdsPolygon.add(gwPolygon.getAreaTx());
                    m_vdsPolygon.add(gwPolygon.getDelelteMarker());

                    List<Line> lines = new ArrayList<>();
                    List<Text> texts = new ArrayList<>();
                    // Only edges between consecutive vertices are rebuilt here, with no closing
                    // edge, together with their length labels.
                    if (gwPolygon.getPosList().size() >= 2) {
                        for (int i = 0; i < gwPolygon.getPosList().size() - 1; i++) {
                            Line line = (Line) MapUtil.getLine(m_proj, gwPolygon.getPosList().get(i), gwPolygon.getPosList().get(i + 1), lineStyle);
                            texts.add(getText(gwPolygon.getPosList().get(i), gwPolygon.getPosList().get(i + 1)));
                            if (((MainActivity) mContext).getCurMapType() == 3) {
                                line.attachTerrain(true);
                            } else {
                                line.attachTerrain(false);
                            }
                            lines.add(line);
                        }

                    }
                    // New edge and label lists replace the old ones on the polygon so a later
                    // redraw removes the right elements.
                    gwPolygon.lines = lines;
                    gwPolygon.texts = texts;
                    for (Line l : gwPolygon.getLines()) {
                        m_vdsLine.add(l);
                    }
                    for (Text t : gwPolygon.getTexts()) {
                        m_vdsLine.add(t);
                    }

                    return;

                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        }
                    });
                    // The failed position is replaced by the unchanged selectMapPos, which
                    // restores the ring as it was.
                    pointList.remove(selectIndex);
                    pointList.add(selectIndex, selectMapPos);
                    return;

                }
            }

        }


    }


    /**
     * Builds a child CloudService from the given one: new id, parentId set to the source id, and
     * shape, WKT, centre, radius, area and region copied over.
     */
    private void newAddAdvCloudInfo(final CloudService cloudService) {
        final CloudService advCloudService = new CloudService();
        // Only pads get an explicit picture size; on other devices the CloudService defaults are
        // used.
        if (PhoneUtil.isPad(mContext)) {
            advCloudService.picWidth = 530;
            advCloudService.picHeight = 426;
        }
        advCloudService.isCoorTrans = 1;
        advCloudService.id = UUID.randomUUID().toString();    //主键
        advCloudService.missionId = cloudService.missionId;    //任务ID
        advCloudService.parentId = cloudService.id;    //父id
        advCloudService.type = cloudService.type;//查询类型;
        advCloudService.mj = cloudService.mj;	//面积
        //查询半径
        advCloudService.radius = cloudService.radius;
        //shape
        advCloudService.shape = cloudService.shape;
        advCloudService.wkt = cloudService.wkt;
        advCloudService.centerLat = cloudService.centerLat;
        advCloudService.centerLon = cloudService.centerLon;
        advCloudService.regionCode = cloudService.regionCode;
        advCloudService.regionName = cloudService.regionName;

        // Analysis lookups and saving the record run off the UI thread; the result reaches the UI
        // only through mHandler.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                List<AnalyzeTypeTemporal> fxblAnalyzeTypes = new ArrayList<>();
                List<AnalyzeTypeTemporal> dlAnalyzeTypes = new ArrayList<>();
                List<AnalyzeTypeTemporal> jbntAnalyzeTypes = new ArrayList<>();
                List<AnalyzeTypeTemporal> ghAnalyzeTypes = new ArrayList<>();
                // The four temporal lookups are chained, and each runs only if the one before
                // succeeded. On the first failure m_bResult stays false, the rest is skipped, and
                // strErr holds the reason.
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", fxblAnalyzeTypes, strErr);//遥感影像分析
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", dlAnalyzeTypes, strErr);//地类分析
                    if (m_bResult) {
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", jbntAnalyzeTypes, strErr);//基本农田分析
                        if (m_bResult) {
                            m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", ghAnalyzeTypes, strErr);//规划分析
                            if (m_bResult) {
                                StringBuilder RandA_choose = new StringBuilder();//展示结果的分析类型
                                StringBuilder R_choose = new StringBuilder();//展示结果的，展示图层分析类型
                                StringBuilder A_choose = new StringBuilder();//展示结果的，图斑分析类型

                                // Four fixed analysis types always take part, so four units of
                                // getQueryTime(2) are added next.
                                RandA_choose.append("审批备案分析" + "、" + "耕地等别分析" + "、" + "自然保护区分析" + "、" + "遥感影像分析");
                                mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;

                                String formatRallStr = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", fxblAnalyzeTypes);
                                String formatDlStr = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", dlAnalyzeTypes);
                                String formatFxbJbntStr = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", jbntAnalyzeTypes);
                                String formatFxbGhStr = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", ghAnalyzeTypes);

                                // The order here (地类, 遥感, 基本农田, 规划) differs from the fetch order,
                                // and empty strings are skipped. If only the 地类 and 遥感 strings are
                                // non-empty, the result is "dl、rs" after the trailing separator is
                                // removed at 349.
                                if (!TextUtils.isEmpty(formatDlStr)) {//地类分析
                                    R_choose.append(formatDlStr);
                                    R_choose.append("、");
                                }
                                if (!TextUtils.isEmpty(formatRallStr)) {//遥感影像分析
                                    R_choose.append(formatRallStr);
                                    R_choose.append("、");
                                }
                                if (!TextUtils.isEmpty(formatFxbJbntStr)) {//基本农田分析
                                    R_choose.append(formatFxbJbntStr);
                                    R_choose.append("、");
                                }
                                if (!TextUtils.isEmpty(formatFxbGhStr)) {//规划分析
                                    R_choose.append(formatFxbGhStr);
                                    R_choose.append("、");
                                }
                                if (R_choose.length() > 0) {//去掉字符串最后一个分隔符
                                    R_choose.deleteCharAt(R_choose.length() - 1);
                                }

                                // Time grows with the number of temporal entries. For example, 2
                                // remote-sensing and 3 land-class entries add 5 × getQueryTime(3).
                                mNeedQueryTime += (fxblAnalyzeTypes.size() + dlAnalyzeTypes.size()) * CloudUtil.getQueryTime(3);

                                // Three type names joined with '|' form the patch-analysis
                                // selection, costing one getQueryTime(4).
                                A_choose.append(String.format(Locale.getDefault(), "%s|%s|%s", "基本农田保护", "基本农田分析", "地类分析"));
                                mNeedQueryTime += CloudUtil.getQueryTime(4);

                                // The same three selection strings feed both the display JSON and
                                // the exchange type string stored on the record.
                                String displayAnalyzeTypeJson = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, RandA_choose.toString(), R_choose.toString(), A_choose.toString());
                                advCloudService.analyzeType_choose = displayAnalyzeTypeJson;
                                StringBuilder exchangeTypes = new StringBuilder();
                                advCloudService.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, RandA_choose.toString(), R_choose.toString(), A_choose.toString(), exchangeTypes);

                                // The submit time is stamped just before saving, so it reflects
                                // when the lookups finished and not when the method was called.
                                advCloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date()); //录入一条数据的提交时间
                                advCloudService.mod = CloudMod.Gallery.getValue();

                                String cloudServiceJson = CloudUtil.changeNotArrayDateToJson(advCloudService);
                                // The record is saved with its parent id and Gallery mod; success
                                // or failure ends up in m_bResult.
                                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(advCloudService.id, advCloudService.bh, cloudServiceJson,
                                        advCloudService.centerLon, advCloudService.centerLat, advCloudService.parentId, CloudMod.valueOf(advCloudService.mod), true,
                                        new StringBuffer(), new StringBuffer(), strErr);
                            }
                        }
                    }
                }
                // The message is sent whether or not any step succeeded, so the handler must check
                // m_bResult and strErr itself.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = advCloudService;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 刷新GWMultiPolgyon
     * @param polygon
     */
    private void refreashGWMultiPolgyon(GWMultiPolygon polygon){
        // A null polygon is ignored. Otherwise the method only adds elements and never removes
        // earlier ones, so callers must clear old elements of this polygon first.
        if (polygon == null) {
            return;
        }

        // The fill and area label are stored on the polygon object, which lets movePoint find and
        // remove them later.
        Polygon mptPolygon = MapUtil.getPolygon(m_proj, polygon.getPosList(), polygonStyle);
        polygon.polygon = mptPolygon;
        polygon.areaTx = getTextOverlay(polygon.getPosList());
        m_vdsPolygon.add(polygon.getPolygon());
        m_vdsPolygon.add(polygon.getAreaTx());
        m_vdsPolygon.add(polygon.getDelelteMarker());

        //添加所有的线（并保存到自定义 polygon对象 中）
        List<Line> lines = new ArrayList<>();
        List<Text> texts = new ArrayList<>();
        List<MapPos> posList = polygon.getPosList();
        // As in movePoint's stored-polygon branch, only consecutive edges are drawn and no closing
        // edge is added; fewer than two positions give no lines.
        if (posList.size() >= 2) {
            for (int i = 0; i < posList.size() - 1; i++) {
                Line line = (Line) MapUtil.getLine(m_proj, posList.get(i), posList.get(i + 1), lineStyle);

                Text text = getText(posList.get(i), posList.get(i + 1));

                if (((MainActivity) mContext).getCurMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                lines.add(line);
                texts.add(text);
            }

        }
        polygon.lines = lines;
        polygon.texts = texts;
        for (Line l : polygon.getLines()) {
            m_vdsLine.add(l);
        }
        for (Text t : polygon.getTexts()) {
            m_vdsLine.add(t);
        }

        // 添加点 到界面
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < posList.size(); i++) {
            Point point;
            // Selection styling applies only when this exact object (reference equality) is the
            // one under polygonKey and stored-polygon mode is active.
            if(POINTIN == POINT_IN_POLYGONS && polygons.get(polygonKey) == polygon){

                // The selected style wins over the last-vertex style. With 4 vertices and
                // selectIndex 3, vertex 3 gets selectPointStyle, not lastPointStyle.
                if (selectIndex == i) {//选中点
                    point = new Point(PubDef.getPosOnMapFrom84(m_proj, posList.get(i)), selectPointStyle);
                } else if(i == posList.size() - 1){
                    //最后点
                    point = new Point(PubDef.getPosOnMapFrom84(m_proj, posList.get(i)), lastPointStyle);
                }else{
                    point = new Point(PubDef.getPosOnMapFrom84(m_proj, posList.get(i)), pointStyle);
                }
            }else{
                if(i == posList.size() - 1){
                    //最后点
                    point = new Point(PubDef.getPosOnMapFrom84(m_proj, posList.get(i)), lastPointStyle);
                }else{
                    point = new Point(PubDef.getPosOnMapFrom84(m_proj, posList.get(i)), pointStyle);
                }
            }

            points.add(point);

        }

        // The new markers replace the polygon's Point list, keeping it index-aligned with
        // getPosList for later moves.
        polygon.points = points;
        for (Point point : polygon.getPoints()) {
            m_vdsPoint.add(point);
        }
    }
}
