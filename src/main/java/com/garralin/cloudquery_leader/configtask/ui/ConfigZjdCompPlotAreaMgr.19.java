/*
 * Lets the user edit polygons drawn on the map and manages the photos attached to the record being
 * drawn. Vector layers and cached map elements (vertices, edges, distance, angle and area labels)
 * hold the polygon being drawn, and a keyed map holds other multipolygons. updatePos moves one
 * vertex only after checking that the move keeps the shapes non-intersecting and valid. addLayout
 * builds or reshows the UI, hiddenLayout hides it and detaches the layers, and destroyLayout tears
 * everything down and unregisters the receiver. The media handlers copy picked photos into a
 * per-record folder, store them through the data manager, and refresh the measure pop's lists,
 * chosen by `who`.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.dialog.ConfigZjdMeasurePop;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.help.QuestionPicSourceDialog;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.util.ImgCompressUtil;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Fills in the parent's layout lifecycle, permission and media hooks; mContext, mUiContainer,
 * mUiMgr and the style and geometry helpers used below are inherited, not declared here.
 */
public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {

    private ViewGroup mPlotAreaLayout = null;
    private MapView mMapView = null;
    /**
     * Used by every PubDef.getPosOnMapFrom84 call to turn stored WGS84 positions into map
     * positions before they are given to map elements.
     */
    private Projection m_proj = null;

    private NewPolygonOverlay mNewPolygonOverlay = null;

    /**
     * Written by hiddenLayout with the map's focus position and zoom at the moment the layout is
     * hidden.
     */
    private MapPos mCenterPos = null;
    private float mZoomLevel;

    private ImageView iv_adjust_point;

    /**
     * Each data source feeds the layer of the same kind; hiddenLayout removes the layers but keeps
     * them, while destroyLayout removes them and nulls both layer and source.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsCenter = null;

    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;


    //缓存图形
    private ArrayList<MapPos> m_pointList = null;

    /**
     * Cached elements of the polygon being drawn; m_points and m_tps_point are indexed like
     * m_pointList, so element i belongs to vertex i.
     */
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_dist = null;
    private ArrayList<Text> m_tps_point = null;
    private ArrayList<Text> m_texts_angle = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text_area = null;
    private Marker centerMarker = null;
    private MapPos centerPos = null;

    ConfigTaskDataManager dataManager;
    /**
     * Receives error text from every dataManager call in this class; one buffer is shared by all
     * of them.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Only the "f_id" entry is read here; it names the media folder and is the gallery id for
     * inserted, queried and deleted media rows.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Picks the media group: 0 maps to typetype 202 and pop list 0, any other value to typetype
     * 203 and pop list 1.
     */
    private int who;

    private ConfigZjdMeasurePop infoPop;//居住点绘制pop

    /**
     * Passes a broadcast's "sign" extra to infoPop under its "REQUESTCODE" extra; intents without
     * that extra default to -1 and are ignored, as are all intents while infoPop is null.
     */
    class SignResultReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int requestCode = intent.getIntExtra("REQUESTCODE", -1);
                String sign = intent.getStringExtra("sign");
                if (requestCode != -1) {
                    if (infoPop != null) {
                        infoPop.setSign(requestCode, sign);
                    }
                }
            }
        }
    }

    //更新部分
    private boolean isIllegal;//检查合法性
    /**
     * Set by updatePos: true when the moved vertex would make polygons intersect; isIllegal is set
     * when the edited shape itself fails validation.
     */
    private boolean isCover;  //检测相交
    private String polygonKey;//多边形的key
    private MapPos selectMapPos;
    private Point selectPoint;
    /**
     * -1 means no vertex is selected; hiddenLayout and destroyLayout reset it together with
     * selectPoint and selectMapPos.
     */
    private int selectPosIndex = -1;

    /**
     * Tells updatePos which geometry to edit: POINT_IN_POLYGONS edits the entry of polygons under
     * polygonKey, and any other value edits the cached m_ fields. DEFAULT is a static field, so it
     * already holds 113 when this instance field is set.
     */
    private int POINTIN = DEFAULT;
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS = 111;
    private static int DEFAULT = 113;

    /**
     * Multipolygons keyed by string; updatePos checks intersections against them, and
     * destroyLayout empties the map but keeps it.
     */
    private Map<String, com.garralin.cloudquery_leader.app.GWMultiPolygon> polygons;

    private SignResultReciver signResultReciver;

    /**
     * Moves vertex pIndex to pMapPos (WGS84). It builds a candidate list, runs the intersection
     * and validity checks, and returns early with a toast on the UI thread if one fails. Only if
     * every check passes does it change the stored list, vertex, edges, polygon, area label and
     * angles.
     */
    private void updatePos(int pIndex, MapPos pMapPos) {
        // Rounds each coordinate to 7 decimals by formatting and parsing it again, e.g.
        // 116.123456789 becomes "116.1234568" and then 116.1234568.
        double x = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", pMapPos.getX()), pMapPos.getX());
        double y = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", pMapPos.getY()), pMapPos.getY());
        MapPos pMapPos84 = new MapPos(x, y);

        // Both flags are cleared first so a failure from an earlier move is not reported for this
        // one.
        isCover = false;
        isIllegal = false;

        List<Point> points = null;
        List<Line> lineList = null;
        List<Text> texts_dist = null;
        List<Text> texts_point = null;
        List<Text> texts_angle = null;
        List<MapPos> pointList = null;
        Billboard marker = null;
        Polygon polygon = null;
        Text text_area = null;

        // In the stored-polygon case there are no vertex labels, so texts_point stays null, and
        // only this case has a delete marker to move.
        if (POINTIN == POINT_IN_POLYGONS) {
            com.garralin.cloudquery_leader.app.GWMultiPolygon multiPolygon = polygons.get(polygonKey);
            pointList = multiPolygon.getPosList();
            points = multiPolygon.getPoints();
            lineList = multiPolygon.getLines();
            texts_dist = multiPolygon.getDistTexts();
            texts_angle = multiPolygon.getAngleTexts();
            polygon = multiPolygon.getPolygon();
            text_area = multiPolygon.getAreaTx();
            marker = multiPolygon.getDelelteMarker();
        } else {
            pointList = m_pointList;
            points = m_points;
            texts_point = m_tps_point;
            lineList = m_lines;
            texts_dist = m_texts_dist;
            texts_angle = m_texts_angle;
            polygon = m_polygon;
            text_area = m_text_area;
        }

        // A copy of the vertex list with only pIndex replaced, so the checks can test the move
        // without touching the stored list; e.g. [A,B,C] with pIndex 1 gives [A,P,C].
        List<MapPos> posList = new ArrayList<>();
        for (int i = 0; i < pointList.size(); i++) {
            if (i == pIndex) {
                posList.add(pMapPos84);
            } else {
                posList.add(pointList.get(i));
            }
        }

        // When editing the polygon being drawn, the candidate is checked against every stored
        // polygon; the first one reported as overlapping stops the update.
        if (POINTIN == POINT_IN_POINTLIST || POINTIN == DEFAULT) {
            if (null != polygons && polygons.size() > 0) {
                //判断每个是否合法
                Iterator<Map.Entry<String, com.garralin.cloudquery_leader.app.GWMultiPolygon>> iterator = polygons.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, com.garralin.cloudquery_leader.app.GWMultiPolygon> next = iterator.next();
                    com.garralin.cloudquery_leader.app.GWMultiPolygon polygon1 = next.getValue();
                    isCover = !isUpdatePosLegal(pIndex, pMapPos84, polygon1, posList);
                    if (isCover) {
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
        } else if (POINTIN == POINT_IN_POLYGONS) {
            // When editing a stored polygon, the other stored polygons are checked first (equals
            // skips the one being edited), but only if more than one exists. The candidate is then
            // checked against the polygon being drawn and for its own validity.
            if (null != polygons) {
                if (polygons.size() > 1) {
                    for (Map.Entry<String, com.garralin.cloudquery_leader.app.GWMultiPolygon> temp : polygons.entrySet()) {
                        com.garralin.cloudquery_leader.app.GWMultiPolygon variable = temp.getValue();
                        // isUpdatePosLegal is given the new position plus pointList, which at this
                        // point still holds the old vertex.
                        if (!variable.equals(polygons.get(polygonKey))) {
                            isCover = !isUpdatePosLegal(pIndex, pMapPos84, variable, pointList);
                            if (isCover) {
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

                // GeoCheckUtil.isLegal compares the polygon being drawn with the candidate list; a
                // false result counts as an intersection.
                isCover = !GeoCheckUtil.isLegal(m_pointList, posList);
                if (isCover) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    });
                    return;
                }

                // Only this branch runs WyjzUtil.checkPolygonLegal on the candidate shape itself.
                isIllegal = !WyjzUtil.checkPolygonLegal(posList);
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
        }

        // The checks passed, so the stored WGS84 list and the vertex element are updated; the
        // element gets the position converted to map coordinates.
        pointList.set(pIndex, pMapPos84);
        points.get(pIndex).setPos(PubDef.getPosOnMapFrom84(m_proj, pMapPos84));

        // Vertex labels exist only for the polygon being drawn; the label is moved and restyled
        // from its new coordinates.
        if (CollectionUtil.isNotEmpty(texts_point)) {
            texts_point.get(pIndex).setPos(PubDef.getPosOnMapFrom84(m_proj, pMapPos84));
            //更新点样式
            texts_point.get(pIndex).setStyle(getTextPointStyle(pMapPos84));
        }

        // With two vertices only edge 0 is redrawn, with close true when vertex 0 moved. With
        // three or more, the edge at pIndex is redrawn with close true and then the edge at the
        // previous index; the modulo wraps, so for 4 vertices and pIndex 0 the previous index is
        // 3.
        if (pointList.size() >= 2) {
            boolean close = false;
            int index0 = 0;
            if (pointList.size() == 2) {
                if (pIndex == 0) {
                    close = true;
                }
            } else {
                updateLineAndDist(pIndex, true, pointList, lineList, texts_dist);
                close = false;
                index0 = (pIndex - 1 + pointList.size()) % pointList.size();
            }
            updateLineAndDist(index0, close, pointList, lineList, texts_dist);
        }
        // The fill is rebuilt from all projected vertices once there are at least three. The area
        // label and delete marker both go to getAreaTextPos, and the area text is computed again.
        if (pointList.size() >= 3) {
            MapPosVector mapPVector = new MapPosVector();
            for (MapPos pos : pointList) {
                MapPos pTempPos = PubDef.getPosOnMapFrom84(m_proj, pos);
                mapPVector.add(pTempPos);
            }
            polygon.setPoses(mapPVector);

            text_area.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(pointList)));
            text_area.setText(getAreaTextStr(pointList));
            if (marker != null) {
                marker.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(pointList)));
            }

            if (CollectionUtil.isNotEmpty(texts_angle)) {
                // Recomputes angle labels at indexes pIndex-2, pIndex-1 and pIndex, wrapped; e.g.
                // 5 vertices and pIndex 1 gives 4, 0, 1.
                updateAngle((pIndex - 2 + pointList.size()) % pointList.size(), pointList, texts_angle);
                updateAngle((pIndex - 1 + pointList.size()) % pointList.size(), pointList, texts_angle);
                updateAngle(pIndex, pointList, texts_angle);
            }
        }

        // Redraws the map so the changed elements show at once.
        mMapView.invalidate();
    }

    /**
     * Fits the map to the bounds of the given WGS84 points, which are first turned into GeoPoints.
     * The target screen area runs from below the status bar to the screen height minus 90dp.
     */
    private void zoomToBound(List<MapPos> pPointList) {
        ArrayList<GeoPoint> geop = new ArrayList<>();
        for (int i = 0; i < pPointList.size(); i++) {
            geop.add(PubDef.MapPos84ToGeoPoint(pPointList.get(i)));
        }

        MapBounds bd = MapUtil.getMapBounds(m_proj, geop);
        ScreenPos sp1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos sp2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));//减去底部高度
        ScreenBounds sb = new ScreenBounds(sp1, sp2);
        mMapView.moveToFitBounds(bd, sb, false, 0.0f);
    }

    @Override
    protected void addLayout() {
        // initUI runs only when no layout exists yet, so a layout kept after hiding is reused; if
        // the layout is still attached it is just made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (mPlotAreaLayout == null) {
                initUI();
            }

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, lp);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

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

        // Captures the current camera focus and zoom into mCenterPos and mZoomLevel.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, false, false, false, false);
        super.backBtnClick();

        // With no managers left there is nothing to refocus.
        if (mUiMgr.getUIMgrList().size() == 0) {
            return;
        } else {
            List<BaseUIMgr> uiMgrList = mUiMgr.getUIMgrList();
            // The last list entry is the manager now on top.
            BaseUIMgr baseUIMgr = uiMgrList.get(uiMgrList.size() - 1);
            if (baseUIMgr instanceof SnapDetailMgr) {
                ((SnapDetailMgr) baseUIMgr).focusAndZoomToGallery();
            } else if (baseUIMgr instanceof ConfigTaskTubanDetailMgr) {
                mUiMgr.getConfigTaskTubanDetailMgr().focusAndZoomToShapeWithoutMedia();
            }

        }
    }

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

        // The receiver is unregistered once and then nulled, because Android throws when a
        // receiver that is no longer registered is unregistered again.
        if (signResultReciver != null) {
            mContext.unregisterReceiver(signResultReciver);
            signResultReciver = null;
        }
        infoPop = null;
    }

    @Override
    protected boolean isVisible() {
        // Visible only while the layout exists and is set to VISIBLE; a hidden or destroyed layout
        // reports false.
        return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission(int typetype) {
        QuestionPicSourceDialog dlg = new QuestionPicSourceDialog(mContext, 0);
        dlg.setOnPicSourceDialogListener(new QuestionPicSourceDialog.OnPicSourceClickListener() {
            @Override
            public void takepic(int button) {
                takeCamera(typetype);
                dlg.dismiss();
            }

            @Override
            public void choose(int button) {
                select();
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    @Override
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    @Override
    public void select() {
        Intent intent = new Intent(mContext, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 1);
        ((MainActivity) mContext).startActivityForResult(intent, 1112);
    }

    @Override
    public void pickPhoto(ArrayList<String> photoList) {
        if (photoList != null && photoList.size() > 0) {
            String path = SurveyApp.CONFIG_TASK_PATH + File.separator + "media" + File.separator + tuBanKeyValue.get("f_id");
            for (String photo : photoList) {
                File photof = new File(photo);
                if (!photof.exists()) {
                    continue;
                }
                if (!new File(path).exists()) {
                    new File(path).mkdirs();
                }
                String photoPath = path + File.separator + photof.getName();
                File newPhoto = new File(photoPath);
                if (!newPhoto.exists()) {
                    try {
                        newPhoto.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    FileUtil.copyFile(photo, photoPath);
                }

                // Recompresses once at quality 40 if the file is at least 10 MB (10 * 1024
                // * 1024 = 10485760 bytes).
                if (newPhoto.length() >= 10 * 1024 * 1024) {
                    ImgCompressUtil.qualityCompress(BitmapFactory.decodeFile(photoPath), newPhoto, 40);
                }

                Media mediaVo = new Media();
                // Each row gets a random UUID, the current time in milliseconds as text and type
                // 1. The server path takes the form media/<user id>/<f_id>/<time>/<type>/<id>.jpg.
                mediaVo.setId(UUID.randomUUID().toString());
                mediaVo.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));
                mediaVo.setLocalPath(photoPath);
                mediaVo.setTime(String.valueOf(System.currentTimeMillis()));
                mediaVo.setType(1);
                mediaVo.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s",
                        ((SurveyApp) mContext.getApplicationContext()).getUserID(), tuBanKeyValue.get("f_id"), mediaVo.getTime(), mediaVo.getType(), mediaVo.getId(), "jpg"));
                if (who == 0) {
                    mediaVo.setTypeType(202);
                } else {
                    mediaVo.setTypeType(203);
                }

                dataManager.insertMedia(mediaVo, strErr);
            }
        }

        // After inserting, the media of the current group is reloaded newest first; the pop gets
        // the list only when it is not empty.
        if (infoPop != null) {
            String[] args;
            if (who == 0) {
                args = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(202)};
            } else {
                args = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(203)};
            }

            List<Media> medias = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", args, "order by f_time desc", null, strErr);
            if (CollectionUtil.isNotEmpty(medias)) {
                infoPop.setMedias(who, medias);
            }
        }
    }

    @Override
    public void deleteMedia(Media data) {
        if (data != null) {
            dataManager.deleteMedia("f_id = ? and f_galleryid = ?", new String[]{data.getId(), tuBanKeyValue.get("f_id")});

            if (infoPop != null) {
                String[] args;
                if (who == 0) {
                    args = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(202)};
                } else {
                    args = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(203)};
                }

                List<Media> medias = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", args, "order by f_time desc", null, strErr);
                if (medias == null) {
                    medias = new ArrayList<>();
                }
                infoPop.setMedias(who, medias);
            }
        }
    }

    @Override
    public void changeMedia(Media data) {
        if (data != null) {
            dataManager.updateMediaTypetype(data.getTypeType(), " f_id = ? ", new String[]{data.getId()});

            if (infoPop != null) {

                String[] args0;
                args0 = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(202)};
                List<Media> mediasA = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", args0, "order by f_time desc", null, strErr);
                if (mediasA == null) {
                    mediasA = new ArrayList<>();
                }
                infoPop.setMedias(0, mediasA);

                String[] args1;
                args1 = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(203)};
                List<Media> mediasB = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", args1, "order by f_time desc", null, strErr);
                if (mediasB == null) {
                    mediasB = new ArrayList<>();
                }
                infoPop.setMedias(1, mediasB);
            }
        }
    }
}
