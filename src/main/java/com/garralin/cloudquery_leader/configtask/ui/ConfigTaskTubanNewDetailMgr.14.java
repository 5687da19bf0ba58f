/*
 * Shows and tears down the detail panel for one task plot ("tuban") on the map, holding the plot's
 * field values both as TaskField objects in configTaskTuban and as name-to-string pairs in
 * tuBanKeyValue. copyTaskFiled uses those values to build a new plot from a WKT shape, recomputing
 * its centre, area, id, status and split link. The focus and locate methods turn stored
 * coordinates into map points or bounds and move the map view. destroyLayout undoes everything the
 * panel set up: receivers, fragments, markers, media lists and offsets, so the same instance can
 * be shown again.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.CloudServicesTabFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigChildTaskTubenFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ScreenshotFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ConfigTaskTubanNewDetailMgr  extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private CloudResultReciver cloudResultReciver;
    /**
     * Key looked up in tuBanKeyValue to tell whether the current plot was itself produced by a
     * split; copyTaskFiled also matches field names against the same constant.
     */
    private final static String F_SPLITEDID = BaseField.fsplitedid;

    private RasterTileLayer bitmapLayer = null;

    ConfigTaskInfo taskInfo;

    private GalleryDelReceiver mGalleryDelReceiver;
    ConfigTaskTuban configTaskTuban;
    private boolean showBottomAction = false;
    private boolean isSubmitApprove;

    private boolean isChild;
    private boolean showChild;
    private ConfigTaskTuban mParent;
    private boolean mCanCancel;
    private String mChatMsgId;
    private String mShareId;
    private String mUserTarget;

    /**
     * isAdd defaults to true, so only broadcasts that explicitly send isAdd=false reach the
     * taskIds read.
     */
    class GalleryDelReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if(!isAdd){
                ArrayList<String> delIds = intent.getStringArrayListExtra("taskIds");
            }
        }
    }

    /**
     * 获取权限
     */
    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void checkAudioRecordPermission() {
        // Only flips the record button's flag from false to true; audioRecordBt must already be
        // set when this runs.
        if(!audioRecordBt.isHasRecordPromission())
            audioRecordBt.setHasRecordPromission(true);
    }

    private AudioRecordButton audioRecordBt;


    private ConfigChildTaskTubenFragment childTaskTubenFragment;
    private BasePhotoFragment photoFragment;
    private ScreenshotFragment screenshotFragment;
    private CloudServicesTabFragment cloudServicesTabFragment;

    /**
     * Field initialisers run after the superclass constructor, so mContext must already be a
     * MainActivity by then or this cast throws.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private Projection m_proj;
    private List<Media> medias = new ArrayList<>();

    private ViewGroup snapDetailLayout;

    LocalVectorDataSource m_vdsPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    private Marker playingVideoMaker;

    /**
     * Every fragment in this map is removed in destroyLayout, and the map is then cleared.
     */
    private Map<String, ConfigTaskTab3Fragment> tabFragments = new Hashtable<>();

    private List<RegionEntity> workAreaList = new ArrayList<>();
    private RegionEntity chosenRegion;

    private boolean mIsOnlinePreview, mIsDeleted = false;
    private List<Media> onlineMedias;
    /**
     * Field name to string value of the current plot; keys read here include f_id, f_lon, f_lat,
     * f_shape, f_shape1 and the split-id field.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();

    public boolean getIsChild() {
        return isChild;
    }

    public List<RegionEntity> getWorkAreaList() {
        return workAreaList;
    }

    public String getBizId() {
        // Null when no task is loaded.
        return taskInfo == null ? null : taskInfo.f_bizid;
    }

    public String getTubanId() {
        // Null when the current plot has no f_id entry.
        return tuBanKeyValue.get("f_id");
    }

    @Override
    public void hiddenLayout() {
        if (snapDetailLayout != null) {
            snapDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isVisible() {
        // False both when the layout has not been built and when it is INVISIBLE or GONE.
        return snapDetailLayout != null && snapDetailLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Safe to call repeatedly: after the first call bitmapLayer is null and the method returns at
     * once.
     */
    protected void clearBitMapLayer() {
        if (bitmapLayer == null) {
            return;
        }
        ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
        bitmapLayer = null;
    }

    @Override
    public void destroyLayout() {
        // Resets all per-plot state so the next show starts clean; every step is guarded, so
        // calling it twice does nothing extra.
        mIsDeleted = false;
        showBottomAction = false;
        if(null != snapDetailLayout) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            // The polygon source, markers and media are cleared only when a layout existed.
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }

        // A child panel drops its registration with mUiMgr so the manager no longer points to this
        // instance.
        if(isChild){
            isChild = false;
            mUiMgr.setChildConfigTaskTubanNewDetailMgr(null);
        }

        // Each receiver is nulled after unregistering because Android throws
        // IllegalArgumentException when an unregistered receiver is unregistered again.
        if(null != cloudResultReciver) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }

        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        medias.clear();
        mIsOnlinePreview = false;
        if (onlineMedias != null) {
            onlineMedias.clear();
        }

        mChatMsgId = null;
        mParent = null;
        mCanCancel = false;
        mShareId = null;
        mUserTarget = null;

        if(null != screenshotFragment) {
            supportFragmentManager.t0().remove(screenshotFragment);
            screenshotFragment = null;
        }



        if(null != cloudServicesTabFragment) {
            supportFragmentManager.t0().remove(cloudServicesTabFragment);
            cloudServicesTabFragment = null;
        }


        if(null != photoFragment) {
            supportFragmentManager.t0().remove(photoFragment);
        }
        if(null != childTaskTubenFragment) {
            supportFragmentManager.t0().remove(childTaskTubenFragment);
        }


        // Each tab fragment is handed to the fragment manager before the map is cleared, so none
        // is left attached.
        for(String key : tabFragments.keySet()) {
            supportFragmentManager.t0().remove(tabFragments.get(key));
        }

        tabFragments.clear();

        showChild = false;
        isSubmitApprove = false;

        // Padding and rotation offsets go back to zero for the next plot.
        disTOP = 0;
        disBOTTOM = 0;
        disLEFT = 0;
        disRIGHT = 0;
        roateRIGHT = 0;
        roateLEFT = 0;

        // Any exception from the media player release is swallowed so the rest of teardown,
        // including the scale bar reset, still runs.
        try {
            MediaManager.release();
        } catch (Exception e) {

        }
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    private int disTOP, disBOTTOM, disLEFT, disRIGHT, roateRIGHT, roateLEFT;


    /**
     * Builds a new plot from the current one with the shape replaced by wkt; every TaskField is
     * copied, and some are overwritten by field name in the order of the if-chain. For each field
     * named in fileds1, the value gets "_" plus (index + 1): "A01" with index 0 becomes "A01_1".
     * For a split plot whose value is "A01_2", index 2 keeps "A01_" and yields "A01_3". A value
     * such as "_x" has "_" at position 0, so it becomes "_x_3".
     */
    public ConfigTaskTuban copyTaskFiled(String wkt, String[] fileds1, int index) {

        //如果是拆分图斑的还需要把对应的字段记下来
        boolean bfrom_split = (!TextUtils.isEmpty(tuBanKeyValue.get(F_SPLITEDID)))&&(!"null".equalsIgnoreCase(tuBanKeyValue.get(F_SPLITEDID)));

        ConfigTaskTuban tuban = new ConfigTaskTuban();
        // If parsing fails, geometry stays null, so the centre stays 0,0 and the area stays 0.
        byte[] wk_bytes = GeometryUtil.getWkbFromWkt(wkt);
        WKBReader  reader = new WKBReader();
        Geometry geometry = null;
        try {
            geometry = reader.read(wk_bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        double center_lon = 0,center_lat = 0;
        double area = 0.0;
        if(geometry != null) {
            ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometry);

            if(CollectionUtil.isNotEmpty(points)) {
                // GeoPoint stores microdegrees as ints, so sums go in long to avoid overflow. The
                // long division truncates before the /1e6: 116000000 and 116000001 sum to
                // 232000001, /2 gives 116000000, so the centre is 116.0.
                long sum_lon = 0,sum_lat = 0;
                for (GeoPoint p : points){
                    sum_lon += p.mLon;
                    sum_lat += p.mLat;
                }
                center_lon = sum_lon/points.size()/1e6;
                center_lat = sum_lat/points.size()/1e6;

            }

             // Area is taken from the WKT text itself, not from the parsed geometry.
             area = Spatialcalculate.toArea(wkt);
        }

        List<TaskField> taskfields = new ArrayList<>();
        for (TaskField taskField:  configTaskTuban.getTaskFields()) {
            TaskField new_task_field = taskField.copy();

            if("f_shape".equals(new_task_field.f_fieldname)||"f_shape1".equals(new_task_field.f_fieldname))
            {
                new_task_field.setValue(wkt);
            }
            else if("f_lon".equals(new_task_field.f_fieldname))
                new_task_field.setValue(center_lon);
            else if("f_lat".equals(new_task_field.f_fieldname))
                new_task_field.setValue(center_lat);
            else if("f_shape_g".equals(new_task_field.f_fieldname)||"f_shape_b".equals(new_task_field.f_fieldname)) {
                new_task_field.setValue("");
            }
            else if("f_lon_g".equals(new_task_field.f_fieldname)||"f_lat_g".equals(new_task_field.f_fieldname)||
                    "f_lon_b".equals(new_task_field.f_fieldname)||"f_lat_b".equals(new_task_field.f_fieldname)) {
                new_task_field.setValue("0");
            }
            else if("f_tbmj".equals(new_task_field.f_fieldname)){
                // Locale.US forces '.' as the decimal separator, which Double.parseDouble
                // requires. The area is divided by 666.66 and kept to two decimals: 1333.32 gives
                // "2.00", which becomes 2.0.
                DecimalFormat df=new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                double new_area = Double.parseDouble(df.format(area/666.66));

                new_task_field.setValue(new_area);
            }
            else if("f_id".equals(new_task_field.f_fieldname)){
                // A fresh UUID keeps the copy from sharing the source plot's id.
                new_task_field.setValue(UUID.randomUUID().toString());
            }
            else if("f_status".equals(new_task_field.f_fieldname)){
                new_task_field.setValue(2);
            }
            else if("已分割".equals(new_task_field.f_alias)){
                new_task_field.setValue("");
            }
            else if(BaseField.fsplitedid.equals(new_task_field.f_fieldname)){
                // Points every piece back to the first plot that was split: a plot that is already
                // a split keeps its split id, otherwise its own f_id is used. Repeated splits
                // therefore share one root id.
                new_task_field.setValue(bfrom_split?tuBanKeyValue.get(F_SPLITEDID):tuBanKeyValue.get("f_id"));
            }
            else if(fileds1!=null&&fileds1.length>0){
                // Reached only when no earlier branch matched, so fields such as f_id or f_status
                // are never suffixed even if listed.
                for (String f1:fileds1) {
                    if(f1.equals(new_task_field.f_fieldname))
                    {
                        String f_application_id  =  (bfrom_split)?String.valueOf(new_task_field.getValue()):null;
                        if(!TextUtils.isEmpty(f_application_id)) {
                            int pos = f_application_id.lastIndexOf("_");
                            if (pos > 0) {
                                f_application_id = f_application_id.substring(0, pos + 1) + (index + 1);

                            } else {
                                f_application_id = new_task_field.getValue() + "_" + (index + 1);
                            }
                        }else{
                            f_application_id = new_task_field.getValue() + "_" + (index + 1);
                        }
                        new_task_field.setValue(f_application_id);
                    }
                }
            }
            // Changed or not, every field is added in its original order.
            taskfields.add(new_task_field);
        }

        tuban.setTaskFields(taskfields);
        // Type and table name carry over unchanged, so the copy belongs to the same table as the
        // source.
        tuban.setType(configTaskTuban.getType());
        tuban.setTablename(configTaskTuban.getTablename());
        return tuban;
    }

    /**
     * 定位到图斑形状（不包含周边拍照）
     */
    public boolean focusAndZoomToShapeWithoutMedia() {
        // A missing value parses to the default 0; the centre is used only when both lon and lat
        // are positive.
        double lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
        double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
        GeoPoint shapePoint = null;
        if (lon > 0 && lat > 0) {
            shapePoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
        }
        // The shape list may be null. The centre is then the only point, and it is appended after
        // any shape vertices.
        ArrayList<GeoPoint> shapePoints = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));
        if (shapePoint != null) {
            if (shapePoints == null) {
                shapePoints = new ArrayList<>();
            }
            shapePoints.add(shapePoint);
        }

        if (CollectionUtil.isNotEmpty(shapePoints)) {
            // Returns false without moving the map when there is neither a shape nor a centre.
            zoomToBound(shapePoints);
            return true;
        }
        return false;
    }

    /**
     * 定位到图斑形状（包含周边拍照）
     */
    public boolean focusAndZoomToGalleryShape() {
        // Collects the centre, then the shape vertices, then photo points, so the zoom covers the
        // plot and the media taken around it.
        ArrayList<GeoPoint> geoPointList = new ArrayList<>();
        // 图斑中心点
        double lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
        double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
        GeoPoint shapePoint = null;
        if (lon > 0 && lat > 0) {
            shapePoint = new GeoPoint((int)(lat * 1E6), (int)(lon * 1E6));
        }
        if (shapePoint != null) {
            geoPointList.add(shapePoint);
        }
        // 图斑点位
        ArrayList<GeoPoint> shapePoints = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape1"));
        if (shapePoints != null && shapePoints.size() > 0) {
            geoPointList.addAll(shapePoints);
        } else {
            shapePoints = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));
            if (shapePoints != null && shapePoints.size() > 0) {
                geoPointList.addAll(shapePoints);
            }
        }
        // 周边媒体点位
        for (Media media : medias) {
            // Only type 1 media with both coordinates non-zero count. Each is inserted just before
            // the current last element: [C, S1, S2] plus M gives [C, S1, M, S2].
            if (media.getType() == 1 && media.getLat() != 0 && media.getLon() != 0) {
                GeoPoint point = new GeoPoint((int)(media.getLat() * 1E6), (int)(media.getLon() * 1E6));
                if (CollectionUtil.isNotEmpty(geoPointList)) {
                    geoPointList.add(geoPointList.size() - 1, point);
                } else {
                    geoPointList.add(point);
                }
            }
        }
        if (CollectionUtil.isNotEmpty(geoPointList)) {
            zoomToBound(geoPointList);
            return true;
        }
        return false;
    }



    /**
     * 定位到我的作业范围
     */
    public boolean locateToMyWorkArea() {
        // 如果有作业范围则定位到作业范围
        if (chosenRegion != null) {
            // Bounds are used only when all four are non-zero; otherwise the region's single point
            // is shown at zoom 14.
            if (chosenRegion.getXmin() != 0 && chosenRegion.getXmax() != 0
                    && chosenRegion.getYmin() != 0 && chosenRegion.getYmax() != 0) {
                // 转为mappos,再转为屏幕pos
                MapPos min, max;
                // With is_gcj02 set, WGS84 corners are shifted to GCJ-02 before projecting, so
                // they line up with the map tiles.
                if (mApp.is_gcj02) {
                    min = PubDef.getPosOnMapFrom84(m_proj, GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin())));
                    max = PubDef.getPosOnMapFrom84(m_proj, GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax())));
                } else {
                    min = PubDef.getPosOnMapFrom84(m_proj, new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin()));
                    max = PubDef.getPosOnMapFrom84(m_proj, new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax()));
                }
                MapBounds mb = new MapBounds(min, max);
                // The target screen area runs from below the status bar to the bottom-right corner
                // of the screen.
                ScreenPos lt = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
                ScreenPos rb = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
                ScreenBounds sb = new ScreenBounds(lt, rb);
                ((MainActivity) mContext).getMapView().moveToFitBounds(mb, sb, false, 0.5f);
                return true;
            } else if (chosenRegion.getLat() != 0 && chosenRegion.getLon() != 0) {
                ((MainActivity) mContext).getMapView().setZoom(14, 0.5f);
                MapPos mapPos;
                if (mApp.is_gcj02) {
                    // This conversion takes its arguments as lat then lon, while the bounds branch
                    // passes MapPos(x, y).
                    mapPos = PubDef.getPosOnMapFrom84(m_proj, GCJ02Util.gps84ToGcj02(chosenRegion.getLat(), chosenRegion.getLon()));
                } else {
                    // Without GCJ-02 the point is built in microdegrees, the same unit GeoPoint
                    // uses in the focus methods.
                    GeoPoint myPoint = new GeoPoint((int) (chosenRegion.getLat() * 1E6), (int) (chosenRegion.getLon() * 1E6));
                    mapPos = PubDef.getPosOnMapFromGeoPoint(m_proj, myPoint);
                }
                ((MainActivity) mContext).getMapView().setFocusPos(mapPos, 0.5f);
                return true;
            }

        }
        // False when no region is chosen or it has neither usable bounds nor a centre.
        return false;
    }

    /**
     * Only the first field named f_ismycreate decides; its value is parsed as an int (default 0),
     * and only 1 gives true.
     */
    public boolean getIsMyCreate(){
        boolean is_my_create = false;
        if(configTaskTuban != null){
            List<TaskField> taskFields = configTaskTuban.getTaskFields();
            if(CollectionUtil.isNotEmpty(taskFields)) {
                for (TaskField taskField : taskFields) {
                    if(taskField.f_fieldname.equals("f_ismycreate")){
                        int  ismycreate = StringUtil.getInt(String.valueOf(taskField.getValue()), 0);
                        if (ismycreate == 1) {
                            is_my_create = true;
                        }
                        break;
                    }
                }
            }
        }
        return is_my_create;
    }
}
