/*
 * Drives the detail screen for one tuban record, which is a parcel whose fields are edited across
 * tab fragments. It picks a work region from the record's region-code field or the current GPS
 * fix, and looks up a parcel code on a worker thread. That code is written back into the record
 * and the tabs on the UI thread. It also works out a map centre from the stored shape text or from
 * photo positions, and sets up a polygon vector layer and marker styles on the main map.
 * tuBanKeyValue, medias, tabFragments and the shared error buffers tie these steps together.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the task detail screen for a tuban entry: map layer setup, map marker styles,
 * locating the work area and gallery centre, and refreshing the parcel code from a location lookup.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    /**
     * Created lazily by getCloudTaskInfo and reused on later calls.
     */
    ProgressDialog mProgressDialog;
    ConfigTaskTuban configTaskTuban;
    ConfigTaskDataManager dataManager;
    ConfigTaskInfo taskInfo;
    /**
     * When true, getGalleryCenter reads photo positions from the in-memory medias list; otherwise
     * it reads them from the local database.
     */
    private boolean mIsOnlinePreview;
    /**
     * Set by chooseWorkArea and never cleared there, so an earlier choice stays when a later pass
     * finds no new match.
     */
    private RegionEntity chosenRegion;
    private MyLocationOverlay myLocationOverlay;
    private List<Media> medias = new ArrayList<>();

    //多边形矢量图层相关接口
    LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Stays null until initLayer runs; initLayer needs m_proj to be assigned first.
     */
    private VectorLayer m_layerPolygon = null;

    /**
     * Error sink passed to dataManager.selectMediasByGalleryId in getGalleryCenter.
     */
    StringBuffer error = new StringBuffer();
    /**
     * Keyed by tab name; getTabField searches it, and Hashtable iteration order is unspecified.
     */
    private Map<String, ConfigTaskTab3Fragment> tabFragments = new Hashtable<>();
    private List<RegionEntity> workAreaList = new ArrayList<>();

    /**
     * Chooses the region in three steps. First it matches the record's f_xzqdm value against
     * region codes. If that value is empty, it takes the first region whose bounding box strictly
     * contains the GPS fix. Otherwise it falls back to the first list entry. Example: with f_xzqdm
     * empty and the fix at (116.4, 39.9), a region with x in 116–117 and y in 39–40 is chosen.
     */
    private void chooseWorkArea() {
        if (workAreaList == null || workAreaList.size() == 0) return;
        String f_xzqdm = "";
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_xzqdm")) {
                // Stops at the first f_xzqdm field; the value goes through String.valueOf, so a
                // null value arrives as the text "null".
                f_xzqdm = StringUtil.getString(String.valueOf(field.getValue()), "null", "");
                break;
            }
        }
        if(!TextUtils.isEmpty(f_xzqdm)) {
            for (RegionEntity entity : workAreaList) {
                if (f_xzqdm.equals(entity.getCode())) {
                    chosenRegion = entity;
                    break;
                }
            }
        } else {
            // 判断定位坐标是在那个工作区域
            if(myLocationOverlay == null){
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            double gpslon = 0, gpslat = 0;
            if(myLocationOverlay != null) {
                // 取GPS位置，先定位到GPS，否则定位到基站
                AtomicInteger iErrorCode = new AtomicInteger();
                LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000,
                        mApp.getGaodedLocationTime(), 200, iErrorCode);
                // The fix is read only when the code written by LocUtil.locate is neither 3 nor 1.
                if (iErrorCode.get() != 3 && iErrorCode.get() != 1) {
                    GeoPoint geoPoint = myLocationOverlay.getMyLocation();
                    // A zero latitude or longitude counts as no fix and leaves gpslon/gpslat at 0.
                    if (geoPoint != null && geoPoint.getLatitudeE6() != 0 && geoPoint.getLongitudeE6() != 0) {
                        // When the app works in GCJ-02, the fix is converted first so that it
                        // matches the region bounds.
                        GeoPoint tmpPoint = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02Geo(geoPoint) : geoPoint;
                        MapPos mp = PubDef.GeoPointToMapPos84(tmpPoint);
                        gpslon = mp.getX();
                        gpslat = mp.getY();
                    }
                }
            }
            // Only positive longitude and latitude take part in the box test.
            if (gpslon > 0 && gpslat > 0) {
                for (RegionEntity entity : workAreaList) {
                    if (gpslon < entity.getXmax() && gpslon > entity.getXmin() && gpslat < entity.getYmax() && gpslat > entity.getYmin()) {
                        chosenRegion = entity;
                        break;
                    }
                }
            }
            if (chosenRegion == null) {
                chosenRegion = workAreaList.get(0);
            }
        }
        // Also covers an f_xzqdm value that matched no region code.
        if (chosenRegion == null) {
            chosenRegion = workAreaList.get(0);
        }
    }

    private void deleteDrawScreenShot() {
        // The selection arguments are the record's f_id and media type 6; the rows are removed
        // through dataManager.deleteMedia.
        String[] args = {tuBanKeyValue.get("f_id"), String.valueOf(6)};
        dataManager.deleteMedia("f_galleryid=? and f_type = ?", args);
    }

    private void exit() {
        destroyLayout();
        ((MainActivity) mContext).setMeasureVisible(0);
        ((MainActivity) mContext).setMapPreciseLocation(0);
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).hideMap();
        super.backBtnClick();
        if (tabFragments.size() != 0) {
            for (String tab : tabFragments.keySet()) {
                ConfigTaskTab3Fragment fragment = tabFragments.get(tab);
            }
        }
    }

    /**
     * Shows the progress dialog on the caller's thread. The worker then posts the dismiss back to
     * the UI thread, so the dialog is only touched from the UI thread.
     */
    private void getCloudTaskInfo(boolean needRefresh, boolean needShow) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Builds a one-key JSON object whose key is the display name of analyze mode 1. Example: value
     * "ok" gives {"<mode name>":"ok"}.
     */
    private String getDistplayAnalyzeTypeJson(String value) {
        JSONObject object = new JSONObject();
        try {
            object.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Shared by getZddmAndRefresh's worker and UI callbacks; the failure toast shows its whole
     * content.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Column name to text value for the current record. It is read for f_id, f_shape and f_shape1.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();

    /**
     * Returns the first non-null value any tab reports for the key, or null when there are no tabs
     * or none has it.
     */
    private Object getTabField(String key) {
        if (tabFragments.size() != 0) {
            Set<String> tabs = tabFragments.keySet();
            for (String tab : tabs) {
                ConfigTaskTab3Fragment fragment = tabFragments.get(tab);
                Object obj = fragment.getFieldValue(key);
                if (obj != null) return obj;
            }
        }
        return null;
    }
    /**
     * Runs only for positive coordinates and a region code that is neither empty nor the text
     * "null". The current f_zddm from the tabs is passed as a lookup hint. The lookup runs on a
     * worker, and the result is applied on the UI thread.
     */
    private void getZddmAndRefresh(double lon, double lat, String xzqdm) {
        if (lon > 0 && lat > 0 && !TextUtils.isEmpty(xzqdm) && !"null".equals(xzqdm)) {
            String dlbm = StringUtil.getString(String.valueOf(getTabField("f_zddm")), "null", "");
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuffer tbbhBuf=new StringBuffer();
                    boolean bTbbh = mApp.getSurveyLogic().getTbbhByLocation(tbbhBuf, taskInfo.f_bizid, lon, lat,
                            xzqdm, dlbm, strErr);
                    // An empty result buffer is treated as a failure even when getTbbhByLocation
                    // returned true.
                    if(tbbhBuf.length()==0) {
                        strErr.append("没有获取到宗地代码");
                        bTbbh=false;
                    }
                    // Copied into an effectively final local so that the inner Runnable can
                    // capture it.
                    boolean finalBTbbh = bTbbh;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(finalBTbbh){
                                // Writes the code into the record's f_zddm field and then pushes
                                // it to the tabs, so both show the same value.
                                for (TaskField field : configTaskTuban.getTaskFields()) {
                                    if (field.f_fieldname.equals("f_zddm")) {
                                        field.setValue(tbbhBuf.toString());
                                        setTabRefreashField(field.f_fieldname, field.getValue());
                                        break;
                                    }
                                }
                            }else{
                                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                            }
                        }
                    });
                }
            });
        }
    }

    private Projection m_proj;

    /**
     * Prefers f_shape1, using f_shape when f_shape1 is empty. If that shape parses to points, it
     * uses the bound's centre. When the shape gives no points, it uses the first photo of media
     * type 1, from memory or the database depending on mIsOnlinePreview. With no such photo, the
     * returned point keeps its default values.
     */
    private PubDef.GwPoint getGalleryCenter(){
        PubDef.GwPoint galleryCenter=new PubDef.GwPoint();
        GeoPoint gp = null;
        ArrayList<GeoPoint> pntList = MapUtil.getGeoPointList(tuBanKeyValue.get(TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? "f_shape" : "f_shape1"));
        if (pntList != null) {
            GeoBound bound = new GeoBound(pntList);
            // gp starts as null, so it stays null when the bound has no centre.
            gp=bound.mGeoCenter == null?gp:bound.mGeoCenter;
            if (gp != null) {
                galleryCenter=PubDef.GeoPointToGwPoint(gp);
            }else{
                double lat = 0;
                double lon = 0;
                // Fallback that averages the E6 integer coordinates.
                for (int i = 0; i < pntList.size(); i++) {
                    lat += pntList.get(i).getLatitudeE6();
                    lon += pntList.get(i).getLongitudeE6();
                }
                lat /= pntList.size();
                lon /= pntList.size();
                // The int cast applies before the division and truncates the average. Example:
                // 30000000 and 30000001 average 30000000.5, which becomes 30.0.
                lat = (int) lat / 1E6;
                lon = (int) lon / 1E6;
                galleryCenter.dLat=lat;
                galleryCenter.dLon=lon;
            }
        } else {
            if (mIsOnlinePreview) {
                for (Media media : medias) {
                    if (media.getType() == 1) {
                        galleryCenter.dLat=media.getLat();
                        galleryCenter.dLon=media.getLon();
                        break;
                    }
                }
            } else {
                List<Media> localMedias = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
                for (Media media : localMedias) {
                    if (media.getType() == 1) {
                        galleryCenter.dLat=media.getLat();
                        galleryCenter.dLon=media.getLon();
                        break;
                    }
                }
            }
        }
        return galleryCenter;
    }
    /**
     * Closes the ring by repeating the first coordinate. JTS accepts a ring only when it ends up
     * with at least four coordinates, so at least three positions are needed.
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> polyPoss){
        Coordinate[] coords = new Coordinate[polyPoss.size() + 1];
        for (int i = 0; i < polyPoss.size(); i++) {
            coords[i] = new Coordinate(polyPoss.get(i).getX(), polyPoss.get(i).getY());
        }
        coords[polyPoss.size()] = coords[0];

        GeometryFactory fac = new GeometryFactory();
        LinearRing linearRing = fac.createLinearRing(coords);
        com.vividsolutions.jts.geom.Polygon polygon = fac.createPolygon(linearRing, null);
        return polygon;
    }
    /**
     * Zooms to the combined points of shape and shape1, and otherwise to the type 1 photo
     * positions. Photo positions are scaled to E6 integers, so 30.1234567 becomes 30123456.
     * Returns false when neither source gives a point or the gallery is null.
     */
    private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery) {
        if(gallery == null) return false;
        ArrayList<GeoPoint> pntList = new ArrayList<>();
        ArrayList<GeoPoint> spointList = MapUtil.getGeoPointList(gallery.getShape());
        ArrayList<GeoPoint> lpointList = MapUtil.getGeoPointList(gallery.getShape1());
        if(spointList != null) {
            pntList.addAll(spointList);
        }
        if(lpointList != null) {
            pntList.addAll(lpointList);
        }
        if(CollectionUtil.isNotEmpty(pntList)) {
            zoomToBound(pntList);
            return true;
        }
        pntList.clear();
        for(Media media: medias) {
            if(media.getType() == 1) {
                GeoPoint pnt = new GeoPoint((int) (media.getLat() * 1E6), (int) (media.getLon() * 1E6));
                pntList.add(pnt);
            }
        }

        if(CollectionUtil.isNotEmpty(pntList)) {
            zoomToBound(pntList);
            return true;
        }
        return false;
    }
    /**
     * Builds a DPI-scaled marker from the given resource at size 26; the other builders below use
     * size 18.
     */
    private MarkerStyleBuilder getPlaneMSB(int res) {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,res));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(26f);
        return markerStyleBuilder;
    }
    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,R.drawable.picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18f);
        return markerStyleBuilder;
    }
    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,R.drawable.sel_picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18f);
        return markerStyleBuilder;
    }
    /**
     * Unlike the other builders, this one sets the anchor point explicitly to (0, 0).
     */
    private MarkerStyleBuilder getCenterMSB(){
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,R.drawable.icon_red_star));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18f);
        markerStyleBuilder.setAnchorPoint(0f, 0f);
        return markerStyleBuilder;
    }
    /**
     * Backs the layer with a k-d tree spatial index in m_proj. It adds the layer to the main map
     * view and moves the scale bar to 10 dp from the left and half the screen height plus 120 dp
     * from the top.
     */
    private void initLayer(){
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // create layer and add object to the layer
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        m_layerPolygon.setVisible(true);

        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {

                return false;
            }
        });


        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext,10), DensityUtil.getRealHeight(mContext)*0.5f + DensityUtil.dip2px(mContext,120)));

    }

    /**
     * Turns a distance into a longitude offset that grows as 1/cos(lat). Example: the same
     * distance gives twice the offset at 60° as at 0°, where the factor equals getMoveLat's
     * 8.983e-06 per unit.
     */
    public static  double getMoveLng(double lat,double distance){
        double lng = 180.0 / (Math.cos(Math.toRadians(lat)) * 2.0037508342789244E07) * distance;
        return lng;
    }

    // 按距离换算纬度偏移量
    public static double getMoveLat(double distance){
        // Linear and independent of latitude. Example: 100 gives about 0.000898.
        double lat = distance * 8.983152841195214e-06;
        return lat;
    }

}
