/*
 * Builds and owns the main map view with all of its layers, and controls what the map and the
 * buttons around it show. The constructor creates the view, the online raster base layers, the
 * offline tile layers and the vector overlays, in that order, and then restores the last saved
 * base map type. initView must run after that and before any button or bottom-bar method, because
 * those methods read the view fields it fills. Every base map switch goes through showBaseLayers,
 * which hides every base layer, shows the chosen ones and saves the type. Database points, search
 * results and the current position become map positions through the shared projection, with an
 * optional GCJ-02 shift when the app flag asks for it.
 */
package com.garralin.cloudquery_leader.mgr;

import android.content.Context;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.SyncActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.Constant_SharedPreference;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.interestpoint.db.InterestDbManager;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.iquery.db.IQueryDbManager;
import com.garralin.cloudquery_leader.location.DeviceSensor;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.offlinemap.TMapType;
import com.garralin.cloudquery_leader.poi.bean.SearchEntity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.LayerSwithUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.StringMap;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.CustomOfflineTdtTileDataSource;
import com.garralin.mobile.datasources.HTTPTileDataSource;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.ClassificationType;
import com.garralin.mobile.layers.ClassificationVectorLayer;
import com.garralin.mobile.layers.CustomOfflineTdtTileLayer;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.TileLayer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;

import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 主界面地图：底图（在线矢量/影像、地形、离线影像、谷歌影像/街道）、定位、兴趣点与POI结果图层，
 * 以及地图上的按钮和底部导航栏。
 */
public class MapMgr {
    // 兴趣点图层，任务参考图层加入后需保持在最上层
    public static VectorLayer m_layerIntPoints;

    private MainActivity mActivity;
    private Context mContext;
    private SurveyApp mApp;
    private CapMapView mMapView;
    /**
     * The base projection, read once in the constructor. Every tile source, vector data source and
     * position conversion in this class uses it.
     */
    private Projection mProj;
    /**
     * One error buffer shared by every interest-point database query in loadInterestPoints.
     */
    private StringBuffer strErr = new StringBuffer();

    // 地图类型：1 影像，2 矢量，3 地形，4 离线影像，6 谷歌影像，7 谷歌街道
    private int mCurMapType = TMapType.MAP_TYPE_VEC;
    /**
     * The visibility flags of the three thematic layers. They seed the layers in initVectorLayers
     * and are handed to the layer switch screen, so each setter below changes the flag and the
     * layer together.
     */
    private boolean mIsShowIQueryLayer = false;
    private boolean mIsShowPoiLayer = true;
    private boolean mIsShowPloughLayer = false;

    // 天地图在线底图
    private TileLayer mLayerSatellite;
    private TileLayer mLayerSatelliteLabel;
    private TileLayer mLayerStreet;
    private TileLayer mLayerStreetLabel;
    private TileLayer m_layerGoogle;
    private TileLayer m_layerGoogleStreet;
    // 离线底图
    private CustomOfflineTdtTileLayer m_layerTdtOffline;
    private CustomOfflineTdtTileLayer m_layerTdtOfflineLabel;
    // 地形图层，三维模式下接收点击
    private ClassificationVectorLayer m_layerTerrain;

    /**
     * Holds the position marker that MyLocationOverlay draws. Its layer is created in
     * initVectorLayers, but the overlay itself is only created in initLocation.
     */
    private LocalVectorDataSource mLocationDataSource;
    private MyLocationOverlay mMyLocationOverlay;

    private LocalVectorDataSource m_vdsIntPoints;
    private LocalVectorDataSource m_vdsIQuery;
    private VectorLayer m_layerIQuery;
    private LocalVectorDataSource m_vdsPlough;
    private VectorLayer m_layerPlough;
    // POI搜索结果
    private LocalVectorDataSource m_vdsPoi;
    private VectorLayer m_layerPoi;
    /**
     * The highlighted search result, drawn with mPoiSelStyle on top of its normal marker. It is
     * null when nothing is selected.
     */
    private Marker mSelectMarker;
    private MarkerStyle mPoiStyle;
    private MarkerStyle mPoiSelStyle;

    // 地图界面控件
    private View topView;
    private ImageView userIv;
    private View layerBtn;
    private View interestBtn;
    private View zoomView;
    private View measureBtn;
    private View locBtn;
    private View locAreaBtn;
    private View preciseLocBtn;
    private View helpDocBtn;
    private View sobotBtn;
    private View bottomView;
    private ImageView bottomMapIv;
    private TextView bottomMapText;

    /**
     * mProj must be read only after the optional EPSG4326 switch, because every data source built
     * later uses it. With the WGS84 flag off, the view keeps its default base projection.
     */
    public MapMgr(MainActivity activity) {
        mActivity = activity;
        mContext = activity;
        mApp = (SurveyApp) activity.getApplication();
        mMapView = new CapMapView(activity);
        if (Common.IS_WGS84)
            mMapView.getOptions().setBaseProjection(new EPSG4326());
        // Rotation is turned off, and the starting zoom of 12 is applied with a zero duration
        // argument.
        mMapView.getOptions().setRotatable(false);
        mMapView.setZoom(12, 0);
        mProj = mMapView.getOptions().getBaseProjection();
        // 初始显示北京
        mMapView.setFocusPos(mProj.fromWgs84(new MapPos(116.391, 39.907)), 0);

        // The layers must be built before setMapType runs, because setMapType toggles the base
        // layers and calls m_layerTerrain without a null check.
        initBaseLayers();
        initOfflineMap();
        initVectorLayers();
        // On first run the saved type defaults to the vector map. The int cast matches the way
        // showBaseLayers stores the value.
        mCurMapType = (int) SharedPrefrencesUtil.getData(mContext, "user", Constant_SharedPreference.SP_MAP_TYPE, TMapType.MAP_TYPE_VEC);
        setMapType(mCurMapType);
    }

    private void initBaseLayers() {
        String strUrlSatellite, strUrlSatelliteLabel, strUrlStreet, strUrlStreetLable;
        // The two branches differ only in the suffix of the layer code: _c with the EPSG4326
        // projection and _w with the default one. The WGS84 satellite URL comes from Common.
        if (Common.IS_WGS84) { // 标准系
            strUrlSatellite = Common.Url_Satellite_Wgs84;
            strUrlSatelliteLabel = "https://t1.tianditu.gov.cn/DataServer?T=cia_c&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
            strUrlStreet = "https://t2.tianditu.gov.cn/DataServer?T=vec_c&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
            strUrlStreetLable = "https://t3.tianditu.gov.cn/DataServer?T=cva_c&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
        } else {
            strUrlSatellite = "https://t0.tianditu.gov.cn/DataServer?T=img_w&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
            strUrlSatelliteLabel = "https://t1.tianditu.gov.cn/DataServer?T=cia_w&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
            strUrlStreet = "https://t2.tianditu.gov.cn/DataServer?T=vec_w&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
            strUrlStreetLable = "https://t3.tianditu.gov.cn/DataServer?T=cva_w&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
        }
        String strGoogle = "http://mt0.google.cn/vt/lyrs=y@126&hl=zh-CN&gl=cn&src=app&s=G&x={x}&y={y}&z={z}";
        String strGoogleStreet = "http://mt0.google.cn/vt/lyrs=m@207000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Galile";

        // Each call also adds its layer to the map view. These six layers therefore sit first in
        // the layer list, in this order, and all stay visible until setMapType hides the unused
        // ones.
        mLayerSatellite = newHttpTileLayer(strUrlSatellite);
        mLayerSatelliteLabel = newHttpTileLayer(strUrlSatelliteLabel);
        mLayerStreet = newHttpTileLayer(strUrlStreet);
        mLayerStreetLabel = newHttpTileLayer(strUrlStreetLable);
        m_layerGoogle = newHttpTileLayer(strGoogle);
        m_layerGoogleStreet = newHttpTileLayer(strGoogleStreet);
    }

    private TileLayer newHttpTileLayer(String url) {
        // Tiles are requested for zoom levels 1 to 18 in the map's base projection.
        HTTPTileDataSource dataSource = new HTTPTileDataSource(1, 18, url, mProj);
        File file = new File(PubDef.GWMAP_CACHEPATH);
        // mkdirs can fail, so the exists check runs again. The disk cache is only enabled when the
        // directory really exists; otherwise tiles are fetched without a cache.
        if (!file.exists())
            file.mkdirs();
        if (file.exists())
            dataSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
        StringMap map = new StringMap();
        // Every tile request carries a Referer header built from the app's URL prefix.
        map.set("Referer", SurveyLogic.getUrlPrefixWithoutPackage());
        dataSource.setHTTPHeaders(map);
        TileLayer layer = new RasterTileLayer(dataSource);
        layer.setPreloading(false);
        mMapView.getLayers().add(layer);
        return layer;
    }

    /**
     * 离线地图，读取离线地图目录下已下载的地图
     */
    private void initOfflineMap() {
        // Scans PubDef.OFFLINE_MAPS for downloaded packages. Each file path is getMapPath and
        // getMapName joined by plain concatenation, with no separator added. If nothing is found,
        // an empty list goes to the data sources.
        TOfflineMapManager manager = new TOfflineMapManager(mContext, null);
        manager.setMapPath(PubDef.OFFLINE_MAPS);
        ArrayList<TOfflineMapInfo> maps = manager.searchLocalMaps();
        StringVector mapFiles = new StringVector();
        for (TOfflineMapInfo map : maps) {
            mapFiles.add(map.getMapPath() + map.getMapName());
        }
        // Both offline layers read the same file list: one is switched to image tiles and the
        // other to labels. An IOException leaves whichever layer was not yet built null.
        // showBaseLayers skips null layers, so the offline type then shows no base imagery.
        try {
            CustomOfflineTdtTileDataSource vds = new CustomOfflineTdtTileDataSource(1, 18, mapFiles, mProj);
            vds.setTileSize(256);
            vds.dataForImage();
            m_layerTdtOffline = new CustomOfflineTdtTileLayer(vds);
            mMapView.getLayers().add(m_layerTdtOffline);

            CustomOfflineTdtTileDataSource vdsLabel = new CustomOfflineTdtTileDataSource(1, 18, mapFiles, mProj);
            vdsLabel.setTileSize(256);
            vdsLabel.dataForLabel();
            m_layerTdtOfflineLabel = new CustomOfflineTdtTileLayer(vdsLabel);
            mMapView.getLayers().add(m_layerTdtOfflineLabel);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initVectorLayers() {
        // These vector layers are added after all tile layers, in this order, so the
        // interest-point layer added last comes after every other layer in the list.
        m_layerTerrain = new ClassificationVectorLayer(newDataSource(), ClassificationType.Classification_Terrain);
        mMapView.getLayers().add(m_layerTerrain);

        // The location layer is not kept in a field. Only its data source is kept, and it is
        // handed to MyLocationOverlay in initLocation.
        mLocationDataSource = newDataSource();
        mMapView.getLayers().add(new VectorLayer(mLocationDataSource));

        m_vdsIQuery = newDataSource();
        m_layerIQuery = new VectorLayer(m_vdsIQuery);
        m_layerIQuery.setVisible(mIsShowIQueryLayer);
        mMapView.getLayers().add(m_layerIQuery);

        m_vdsPlough = newDataSource();
        m_layerPlough = new VectorLayer(m_vdsPlough);
        m_layerPlough.setVisible(mIsShowPloughLayer);
        mMapView.getLayers().add(m_layerPlough);

        m_vdsPoi = newDataSource();
        m_layerPoi = new VectorLayer(m_vdsPoi);
        mMapView.getLayers().add(m_layerPoi);
        // Search results use two marker styles, size 30 for normal and size 40 for selected. Both
        // are built once here and reused for every marker.
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_photopoint_normal));
        builder.setSize(30);
        mPoiStyle = builder.buildStyle();
        MarkerStyleBuilder selBuilder = new MarkerStyleBuilder();
        selBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_photopoint_sel));
        selBuilder.setSize(40);
        mPoiSelStyle = selBuilder.buildStyle();

        m_vdsIntPoints = newDataSource();
        // The layer goes into the static field, so constructing another MapMgr replaces the layer
        // that other code reaches through m_layerIntPoints. The layer starts visible because
        // mIsShowPoiLayer starts true, but it stays empty until loadInterestPoints runs.
        m_layerIntPoints = new VectorLayer(m_vdsIntPoints);
        m_layerIntPoints.setVisible(mIsShowPoiLayer);
        mMapView.getLayers().add(m_layerIntPoints);
    }

    /**
     * Every overlay source uses mProj and a KD-tree spatial index.
     */
    private LocalVectorDataSource newDataSource() {
        return new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
    }

    /**
     * 绑定地图界面的按钮和底部导航栏
     */
    public void initView(View.OnClickListener listener) {
        // The views are looked up in the activity, so the activity's layout must already be set.
        // findViewById returns null for an absent id, and the listener loop below would then
        // throw.
        topView = mActivity.findViewById(R.id.main_map_top);
        userIv = mActivity.findViewById(R.id.map_user_iv);
        layerBtn = mActivity.findViewById(R.id.map_layer_iv);
        interestBtn = mActivity.findViewById(R.id.map_interest_iv);
        zoomView = mActivity.findViewById(R.id.map_zoom_ll);
        measureBtn = mActivity.findViewById(R.id.map_measure_iv);
        locBtn = mActivity.findViewById(R.id.map_loc_iv);
        locAreaBtn = mActivity.findViewById(R.id.map_loc_area_iv);
        preciseLocBtn = mActivity.findViewById(R.id.map_precise_loc_iv);
        helpDocBtn = mActivity.findViewById(R.id.map_help_iv);
        sobotBtn = mActivity.findViewById(R.id.map_sobot_iv);
        bottomView = mActivity.findViewById(R.id.main_bottom);
        bottomMapIv = mActivity.findViewById(R.id.bottom_map_iv);
        bottomMapText = mActivity.findViewById(R.id.bottom_map_text);

        int[] ids = {R.id.map_user_iv, R.id.map_search_tv, R.id.map_layer_iv, R.id.map_interest_iv,
                R.id.map_zoom_in_iv, R.id.map_zoom_out_iv, R.id.map_measure_iv, R.id.map_loc_iv,
                R.id.map_loc_area_iv, R.id.map_precise_loc_iv, R.id.map_help_iv, R.id.map_sobot_iv,
                R.id.bottom_news, R.id.bottom_map, R.id.bottom_cloud, R.id.bottom_task, R.id.bottom_task_manager};
        // One listener receives clicks from all seventeen views, so it has to tell them apart by
        // view id.
        for (int id : ids) {
            mActivity.findViewById(id).setOnClickListener(listener);
        }
        // 角色10007的任务栏为辅助决策
        TextView tvBottomTask = mActivity.findViewById(R.id.tv_bottom_task);
        // Only the branch for roles other than 10007 renames the cloud tab. For role 10007 the tab
        // keeps the text from the layout.
        if ("10007".equals(mApp.getRoleId())) {
            tvBottomTask.setText("辅助决策");
        } else {
            tvBottomTask.setText("任务中心");
            ((TextView) mActivity.findViewById(R.id.bottom_cloud_name)).setText("云档案");
        }
        // Both calls need userIv and the bottom map views, which are assigned above, so they must
        // come last.
        refreshUserImg();
        setStateShow(SyncActivity.MGR_MAP);
    }

    public void refreshUserImg() {
        // The default picture is set first, so it shows while Glide loads and stays in place when
        // the URL is empty.
        userIv.setImageResource(R.drawable.icon_person_def);
        if (!TextUtils.isEmpty(mApp.getUserImgUrl())) {
            Glide.with(mContext).load(mApp.getUserImgUrl()).apply(mApp.getMapUserImgOption()).into(userIv);
        }
    }

    /**
     * 记录当前显示的界面（6 地图，7 任务），地图界面时高亮底部的地图项
     */
    public void setStateShow(int state) {
        // The state is saved under SP_LAST_MGR. Only MGR_MAP selects the map icon and gets the
        // first colour; any other state deselects the icon and gets the second.
        SharedPrefrencesUtil.saveData(mContext, "user", SyncActivity.SP_LAST_MGR, state);
        boolean isMap = state == SyncActivity.MGR_MAP;
        bottomMapIv.setSelected(isMap);
        bottomMapText.setTextColor(isMap ? -14908161 : -10066330);
    }

    /**
     * 地图界面控件显示
     */
    public void showMap(boolean isShowTop, boolean isShowBottom, boolean isShowLayer, boolean isShowInterest,
                        boolean isShowZoom, boolean isShowMeasure, boolean isShowLoc, boolean isShowLocArea,
                        boolean isShowPreciseLoc, boolean isShowHelpDoc) {
        // sobotBtn follows isShowTop rather than a flag of its own, so it appears and hides
        // together with the top bar.
        setVisible(topView, isShowTop);
        setVisible(bottomView, isShowBottom);
        setVisible(layerBtn, isShowLayer);
        setVisible(interestBtn, isShowInterest);
        setVisible(zoomView, isShowZoom);
        setVisible(measureBtn, isShowMeasure);
        setVisible(locBtn, isShowLoc);
        setVisible(locAreaBtn, isShowLocArea);
        setVisible(preciseLocBtn, isShowPreciseLoc);
        setVisible(helpDocBtn, isShowHelpDoc);
        setVisible(sobotBtn, isShowTop);
    }

    private void setVisible(View view, boolean isShow) {
        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showMapButtons() {
        // Passes the bottom bar its own current visibility, so the bar stays as it is. Every other
        // map control is shown, and hideMapButtons below hides them in the same way.
        showMap(true, bottomView.getVisibility() == View.VISIBLE, true, true, true, true, true, true, true, true);
    }

    public void hideMapButtons() {
        showMap(false, bottomView.getVisibility() == View.VISIBLE, false, false, false, false, false, false, false, false);
    }

    public void showMainBottom() {
        setVisible(bottomView, true);
    }

    public void hideMainBottom() {
        setVisible(bottomView, false);
    }

    public void hideSobotBtn() {
        setVisible(sobotBtn, false);
    }

    public void hideLocBtn() {
        setVisible(locBtn, false);
    }

    public void hideLocAreaBtn() {
        setVisible(locAreaBtn, false);
    }

    /**
     * These three setters take an Android visibility constant directly (VISIBLE, INVISIBLE or
     * GONE), unlike the boolean helpers above.
     */
    public void setMapPreciseLocation(int visibility) {
        preciseLocBtn.setVisibility(visibility);
    }

    public void setMeasureVisible(int visibility) {
        measureBtn.setVisibility(visibility);
    }

    public void showMapHelpDoc(int visibility) {
        helpDocBtn.setVisibility(visibility);
    }

    public void setMapHelpDocMargin(int left, int top, int right, int bottom) {
        // The arguments are in dp. Each one is multiplied by the screen density and truncated; for
        // example, 10 dp at density 2.75 gives 27 px. The cast requires the button's layout params
        // to be margin params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) helpDocBtn.getLayoutParams();
        float density = mContext.getResources().getDisplayMetrics().density;
        params.setMargins((int) (left * density), (int) (top * density), (int) (right * density), (int) (bottom * density));
        helpDocBtn.setLayoutParams(params);
    }

    /**
     * 地图按钮的缩放
     */
    public void zoom(boolean isZoomIn) {
        // Moves one zoom level from the current value with a 0.3 duration argument. No clamping to
        // a zoom range happens here.
        mMapView.setZoom(mMapView.getZoom() + (isZoomIn ? 1 : -1), 0.3f);
    }

    /**
     * 图层切换弹窗，选择后以"maptype.change"广播通知切换底图
     */
    public void showPopLayer(View v) {
        // Only mCurMapType is passed. The chosen type is not applied in this method.
        LayerSwithUtil.showLayerSwithPop(v, mCurMapType);
    }

    /**
     * 图层切换界面（底图、智能查询、兴趣点、开犁图层）
     */
    public void showLayerSwitch() {
        // Passes the current base type and the three thematic flags, so the switch screen opens in
        // step with the map.
        mActivity.uiMgr.getLayerSwitchMgr().showLayout(mCurMapType, true, mIsShowIQueryLayer, mIsShowPoiLayer, mIsShowPloughLayer);
    }

    /*********************************** 底图 ***********************************/

    public CapMapView getMapView() {
        return mMapView;
    }

    public Projection getProjection() {
        return mProj;
    }

    public int getCurMapType() {
        return mCurMapType;
    }

    public VectorLayer getTerrainLayer() {
        return m_layerTerrain;
    }

    public void setMapType(int mapType) {
        // Any value no case matches falls to the online vector map, so a stored type that is
        // unknown still gives a working base map.
        switch (mapType) {
            case TMapType.MAP_TYPE_IMG_ONLINE:
                showOnlineMapImg();
                break;
            case TMapType.MAP_TYPE_TERRAIN:
                showOnlineMapTerrain();
                break;
            case TMapType.MAP_TYPE_IMG_OFFLINE:
                showTdtOfflineMapImg();
                break;
            case TMapType.MAP_TYPE_GOOGLE:
                showGoogleMapImg();
                break;
            case TMapType.MAP_TYPE_GOOGLE_STREET:
                showGoogleMapStreet();
                break;
            default:
                showOnlineMapVec();
                break;
        }
    }

    private void showBaseLayers(int mapType, TileLayer... layers) {
        // Listing every base layer and hiding all of them first leaves only the requested layers
        // visible, whatever was shown before. An entry is null when initOfflineMap failed, and it
        // is skipped.
        TileLayer[] all = {mLayerSatellite, mLayerSatelliteLabel, mLayerStreet, mLayerStreetLabel,
                m_layerGoogle, m_layerGoogleStreet, m_layerTdtOffline, m_layerTdtOfflineLabel};
        for (TileLayer layer : all) {
            if (layer != null)
                layer.setVisible(false);
        }
        for (TileLayer layer : layers) {
            if (layer != null)
                layer.setVisible(true);
        }
        // The terrain type shows satellite tiles, labels and this vector layer. The online image
        // type shows the same tiles without the terrain layer.
        m_layerTerrain.setVisible(mapType == TMapType.MAP_TYPE_TERRAIN);
        mCurMapType = mapType;
        // Saving here records every switch, including the constructor's restore, for the next
        // start.
        SharedPrefrencesUtil.saveData(mContext, "user", Constant_SharedPreference.SP_MAP_TYPE, mapType);
    }

    public void showOnlineMapVec() {
        showBaseLayers(TMapType.MAP_TYPE_VEC, mLayerStreet, mLayerStreetLabel);
    }

    public void showOnlineMapImg() {
        showBaseLayers(TMapType.MAP_TYPE_IMG_ONLINE, mLayerSatellite, mLayerSatelliteLabel);
    }

    public void showOnlineMapTerrain() {
        showBaseLayers(TMapType.MAP_TYPE_TERRAIN, mLayerSatellite, mLayerSatelliteLabel);
    }

    public void showTdtOfflineMapImg() {
        showBaseLayers(TMapType.MAP_TYPE_IMG_OFFLINE, m_layerTdtOffline, m_layerTdtOfflineLabel);
    }

    public void showGoogleMapImg() {
        showBaseLayers(TMapType.MAP_TYPE_GOOGLE, m_layerGoogle);
    }

    public void showGoogleMapStreet() {
        showBaseLayers(TMapType.MAP_TYPE_GOOGLE_STREET, m_layerGoogleStreet);
    }

    /*********************************** 专题图层 ***********************************/

    public void setIQueryLayerVisible(boolean visible) {
        // Shapes are reloaded from the database each time the layer is shown, so queries saved
        // since the last load appear. Hiding the layer leaves the old shapes in the source.
        mIsShowIQueryLayer = visible;
        m_layerIQuery.setVisible(visible);
        if (visible)
            loadIQueryShapes();
    }

    /**
     * 智能查询图层：本地所有查询卡片的图形
     */
    private void loadIQueryShapes() {
        // The source is cleared first so that repeated calls do not stack duplicate polygons. The
        // range 0 to Integer.MAX_VALUE requests every stored query, and a null result from WKT
        // parsing is skipped.
        m_vdsIQuery.clear();
        for (IQueryBean bean : IQueryDbManager.getInstance().getIQueryList(0, Integer.MAX_VALUE)) {
            List<Polygon> polygons = MapUtil.getPolygonFromWkt(bean.shape, 0x33FF0000, 0xFFFF0000);
            if (polygons != null) {
                for (Polygon polygon : polygons)
                    m_vdsIQuery.add(polygon);
            }
        }
    }

    /**
     * Despite its name, this method drives the interest-point layer m_layerIntPoints and its flag.
     * Search result markers in m_layerPoi are not affected.
     */
    public void setPoiLayerVisible(boolean visible) {
        mIsShowPoiLayer = visible;
        m_layerIntPoints.setVisible(visible);
        if (visible)
            loadInterestPoints();
    }

    /**
     * This only sets the flag and the visibility; nothing in this method fills m_vdsPlough.
     */
    public void setPloughLayerVisible(boolean visible) {
        mIsShowPloughLayer = visible;
        m_layerPlough.setVisible(visible);
    }

    /**
     * 兴趣点图层：所有分组及未分组的兴趣点
     */
    public void loadInterestPoints() {
        // The clear runs before the database check, so when no manager is available the layer ends
        // up empty rather than stale.
        m_vdsIntPoints.clear();
        InterestDbManager dbManager = InterestDbManager.getInstance(mContext);
        if (dbManager == null)
            return;
        List<InterestBean.InterestPointBean> points = new ArrayList<>();
        // Points from every group and the ungrouped points are merged into one list and drawn with
        // one marker style. isNotEmpty skips null or empty lists, both for the groups and for each
        // group's points.
        List<InterestBean> groups = dbManager.getAllInterest(strErr);
        if (CollectionUtil.isNotEmpty(groups)) {
            for (InterestBean group : groups) {
                if (CollectionUtil.isNotEmpty(group.getIntPoints()))
                    points.addAll(group.getIntPoints());
            }
        }
        List<InterestBean.InterestPointBean> noGroupPoints = dbManager.getNoGroupInterestPoints(strErr);
        if (CollectionUtil.isNotEmpty(noGroupPoints))
            points.addAll(noGroupPoints);
        // The style is built once per load and shared by all markers of that load.
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.new_interest_map_icon));
        builder.setSize(32);
        MarkerStyle style = builder.buildStyle();
        // 坐标与兴趣点显示界面的取法一致
        for (InterestBean.InterestPointBean point : points) {
            double lat = point.getLat();
            double lon = point.getLon();
            // With is_gcj02 set, the stored coordinates are shifted to GCJ-02 before projection.
            // The helper takes longitude first and returns longitude at index 0 and latitude at
            // index 1.
            if (mApp.is_gcj02) {
                double[] locations = GCJ02Util.gps84ToGcj02Array(lon, lat);
                lon = locations[0];
                lat = locations[1];
            }
            m_vdsIntPoints.add(new Marker(PubDef.getPosOnMapFrom84(mProj, new MapPos(lat, lon)), style));
        }
    }

    private MapPos getPos(GeoPoint geoPoint) {
        // Applies the same optional GCJ-02 shift as loadInterestPoints, then projects to map
        // coordinates. Search results, area focus and the user's position all go through this
        // method.
        if (mApp.is_gcj02)
            geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
        return PubDef.getPosOnMapFromGeoPoint(mProj, geoPoint);
    }

    /*********************************** POI搜索结果 ***********************************/

    public void loadPoiResult(List<SearchEntity> entities) {
        // Previous results and the selection are cleared first, so each call replaces the old
        // list. Entities without a GeoPoint are skipped, and a null or empty list leaves the layer
        // empty.
        backPoi();
        if (CollectionUtil.isNotEmpty(entities)) {
            for (SearchEntity entity : entities) {
                if (entity.getGeoPoint() != null)
                    m_vdsPoi.add(new Marker(getPos(entity.getGeoPoint()), mPoiStyle));
            }
        }
    }

    public void setPoiFocusPos(SearchEntity entity, int position) {
        // The old selection is removed first, so at most one highlighted marker exists. With a
        // null entity or GeoPoint, the method ends there and leaves nothing selected.
        removeSelectMarker();
        if (entity == null || entity.getGeoPoint() == null)
            return;
        MapPos pos = getPos(entity.getGeoPoint());
        // The selected marker is added on top of the normal marker at the same position rather
        // than replacing it. The map then pans there with a 0.5 duration argument.
        mSelectMarker = new Marker(pos, mPoiSelStyle);
        m_vdsPoi.add(mSelectMarker);
        mMapView.setFocusPos(pos, 0.5f);
    }

    public void removeSelectMarker() {
        if (mSelectMarker != null) {
            m_vdsPoi.remove(mSelectMarker);
            mSelectMarker = null;
        }
    }

    public void backPoi() {
        // clear also takes the selected marker out of the source, so only the reference needs
        // resetting.
        mSelectMarker = null;
        m_vdsPoi.clear();
    }

    /**
     * 定位到行政区，坐标为经纬度乘以1e6
     */
    public void focusArea(int lonE6, int latE6, int level) {
        // GeoPoint takes latitude first. A level of 0 or below keeps the current zoom.
        mMapView.setFocusPos(getPos(new GeoPoint(latE6, lonE6)), 0.5f);
        if (level > 0)
            mMapView.setZoom(level, 0.5f);
    }

    /*********************************** 定位 ***********************************/

    public void initLocation() {
        // Does nothing until the app has a location service. The overlay and the compass sensor
        // are created only on the first successful call, while both enable calls run on every
        // call.
        if (mApp.getLocationService() == null)
            return;
        if (mMyLocationOverlay == null) {
            // 罗盘
            mApp.getLocationService().setDeviceSensor(new DeviceSensor(mContext, SensorManager.SENSOR_DELAY_NORMAL, mApp.getLocationService()));
            mMyLocationOverlay = new MyLocationOverlay(mContext, mMapView, mApp.getLocationService(), mLocationDataSource);
            // The overlay is stored on the app as well, and releaseLocation clears both
            // references.
            mApp.setMyLocationOverlay(mMyLocationOverlay);
        }
        mMyLocationOverlay.enableMyLocation();
        mMyLocationOverlay.enableCompass();
    }

    public void refreshLocation() {
        // initLocation runs first so the overlay exists when possible. If the service is still
        // missing, the overlay stays null and no locate happens.
        initLocation();
        if (mMyLocationOverlay != null)
            mMyLocationOverlay.setLocate();
    }

    public GeoPoint getMyLocation() {
        // Returns null before initLocation has created the overlay and after releaseLocation.
        if (mMyLocationOverlay == null)
            return null;
        return mMyLocationOverlay.getMyLocation();
    }

    /**
     * 定位到当前位置，type为1时放大到16级
     */
    public void setLocate(int type) {
        GeoPoint myLocation = getMyLocation();
        // Without a fix, a toast is shown and the map does not move. With a fix, type 1 zooms to
        // 16 and any other type keeps the current zoom.
        if (myLocation == null) {
            ToastUtil.showMsg(mContext, "未获取到当前位置");
            return;
        }
        // getMyLocation only returns non-null when the overlay exists, so mMyLocationOverlay is
        // set here.
        mMyLocationOverlay.setLocate();
        mMapView.setFocusPos(getPos(myLocation), 0.5f);
        if (type == 1)
            mMapView.setZoom(16, 0.5f);
    }

    /**
     * 定位到当前作业区
     */
    public void locateMyArea() {
        PubDef.AreaEntity area = mApp.getCurAreaEntity();
        if (area == null) {
            ToastUtil.showMsg(mContext, "未设置作业区");
            return;
        }
        // Degrees are scaled by 1e6 and truncated to int for focusArea, always at zoom 12. For
        // example, latitude 39.907 becomes 39907000, well within int range.
        focusArea((int) (area.longitude * 1E6), (int) (area.latitude * 1E6), 12);
    }

    public void releaseLocation() {
        // Stops updates, removes the listener and drops both references, so a later initLocation
        // builds a new overlay and compass sensor.
        if (mMyLocationOverlay != null) {
            mMyLocationOverlay.disableMyLocation();
            mMyLocationOverlay.removeListener();
            mMyLocationOverlay = null;
            mApp.setMyLocationOverlay(null);
        }
    }
}
