/*
 * Drives the detail panel for one configured-task plot (tuban) on the map. A plot's values live in
 * two synchronised places: the string map tuBanKeyValue and the TaskField list of configTaskTuban.
 * When a new boundary arrives, either of the two shape-refresh methods does the same things in
 * order. It writes the shape and centroid into both places, redraws the polygon layer, saves, and
 * fills area and district fields. It then posts an RxBus "refreshAdapter" event, saves again, and
 * refreshes the cloud icon and map extent. Other refresh methods reload media, sketch state,
 * navigation and photo counts from the same map, and removeLayout unregisters the receivers and
 * clears the shared map and media state.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.databus.RxBus;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoUiGroupPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoUiGroupPhotoVerticalFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ConfigTaskTubanNewDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * Only the two grouped photo fragment subclasses are refreshed by refreshPhotoNum; any other
     * fragment type assigned here is ignored there.
     */
    private BasePhotoFragment photoFragment;//图片播放
    ConfigTaskDataManager dataManager;
    ConfigTaskTuban configTaskTuban;
    ConfigTaskInfo taskInfo;

    private AudioRecordButton audioRecordBt;

    /**
     * Filled from the database by the plot's f_id in refreshLayerDatas(boolean) only outside
     * preview mode; in preview mode refreshNavIcon reads whatever is already here, and
     * removeLayout empties it.
     */
    private List<Media> medias = new ArrayList<>(); //地块所有的媒体集合数据  录音拍照录像  根据galleryid 查找

    private TextView tv_draw;
    private View view_draw;
    /**
     * Newest media of type 6 for this plot, or null when none exists; set each time
     * refreshDrawView runs.
     */
    private Media drawMedia;

    /**
     * Unregistered and set to null in removeLayout, so a second removeLayout call does not
     * unregister it again.
     */
    private CloudResultReciver cloudResultReciver;

    private GalleryDelReceiver mGalleryDelReceiver;

    private ScrollLayout scrollLayout;
    /**
     * exitOffset and maxOffset are pushed into scrollLayout each time the content height changes.
     */
    private int exitOffset;
    private int maxOffset;

    /**
     * When true, media are not reloaded from the database and the cloud icon is always reset to
     * its plain translucent image.
     */
    private boolean mIsOnlinePreview;//是否是浏览状态

    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvNav;

    /**
     * Cleared together with arrowMarkers before every redraw so the previous polygon and arrows do
     * not stay on the map; it has no null check, so it must be set before any refresh or
     * removeLayout call.
     */
    LocalVectorDataSource m_vdsPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    StringBuffer error = new StringBuffer();
    private Marker playingVideoMaker;

    private ViewGroup snapDetailLayout;

    /**
     * String copies of plot field values keyed by field name (f_id, f_requestid, f_shape,
     * f_shape1, f_lat, f_lon); the refresh methods write each value here and into the matching
     * TaskField together.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();

    /**
     * Both shape-refresh methods set this and plotAreaChange to true after a new boundary is
     * applied.
     */
    private boolean isDrawShap = false;//判断是不是绘制了地块边界

    private boolean plotAreaChange;//绘制地块发生了变化

    /**
     * Reset to false whenever the layout is removed.
     */
    private boolean mIsDeleted = false;

    private StringBuffer strErr = new StringBuffer();


    /**
     * Runs when the permission request with code 12 is cancelled; clearing the record flag before
     * the toast means the message shows only once until the flag is set again.
     */
    @PermissionCancel(rquestCode = 12)
    public void permissionCancel() {
        if (audioRecordBt.isHasRecordPromission()) {
            audioRecordBt.setHasRecordPromission(false);
            ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
        }
    }

    /**
     * Reapplies the stored offsets and re-lays out for the current scroll status; skipped while
     * the scroll layout has not been created.
     */
    @Override
    public void onContentLayoutHeightChange(int height) {
        super.onContentLayoutHeightChange(height);

        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);

            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    /**
     * Looks up media whose gallery id is the plot's f_id and whose type is 6, newest first, so
     * element 0 is the latest sketch; the label and selected state switch between the view and
     * generate variants. Does nothing when taskInfo is null.
     */
    public void refreshDrawView() {
        if (taskInfo == null)
            return;
        String[] strWhereArgs = new String[2];
        strWhereArgs[0] = tuBanKeyValue.get("f_id");
        strWhereArgs[1] = String.valueOf(6);

        List<Media> drawMedias = dataManager.selectMedias("f_galleryid=? and f_type = ?",
                strWhereArgs, "order by f_time desc", null, error);
        if (CollectionUtil.isNotEmpty(drawMedias)) {
            drawMedia = drawMedias.get(0);
            tv_draw.setText("查看调查草图");
            view_draw.setSelected(true);
        } else {
            drawMedia = null;
            tv_draw.setText("生成调查草图");
            view_draw.setSelected(false);
        }
    }

    public void refreshLayerDatas(String shape, String defaultXZQDM,
                                  String defaultXZQMC, String defaultXZQDMSys) {
        if (shape == null) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }
        // The WKT is converted to WKB and parsed back with JTS; a parse failure shows a toast and
        // returns before any field or layer is touched.
        byte[] wkbBuffer = GeometryUtil.getWkbFromWkt(shape);
        WKBReader wkbRead = new WKBReader();
        Geometry geo = null;
        try {
            geo = wkbRead.read(wkbBuffer);
        } catch (Exception e) {
            ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
            return;
        }

        ArrayList<GeoPoint> geos = MapUtil.getGeoPointList(geo);
        if (geos == null || geos.size() == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }

        // The centroid is the integer average of the scaled point coordinates, and integer
        // division truncates. Example: points (30123456, 120654321) and (30123458, 120654323) sum
        // to 60246914 and 241308644, divided by 2 give 30123457 and 120654322, then 30.123457 and
        // 120.654322 after dividing by one million.
        long lat = 0;
        long lon = 0;
        for (GeoPoint geo1 : geos) {
            lat = lat + (long) geo1.mLat;
            lon = lon + (long) geo1.mLon;
        }
        lat = lat / geos.size();
        lon = lon / geos.size();

        double dbLat = lat * 1.0 / 1000000.0d;
        double dbLon = lon * 1.0 / 1000000.0d;

        // A zero average on either axis is treated as lost geometry and aborts before any field is
        // written.
        if (dbLat == 0.0 || dbLon == 0.0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }

        // f_requestid is copied from the task fields only when the map lacks it; resetCloudIcon
        // needs it to find the cloud query.
        if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_requestid")) {
                    tuBanKeyValue.put("f_requestid", taskField.getValue() == null ? null : (String) taskField.getValue());
                    break;
                }
            }
        }

        // The same shape goes into both f_shape and f_shape1, in the map and in the fields;
        // refreshNavIcon reads f_shape1 first and falls back to f_shape.
        tuBanKeyValue.put("f_shape", shape);
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_shape")) {
                taskField.setValue(shape);
                break;
            }
        }
        tuBanKeyValue.put("f_shape1", shape);
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_shape1")) {
                taskField.setValue(shape);
                break;
            }
        }

        // A blank system district code leaves the existing f_xzqdmsys value unchanged.
        if (!TextUtils.isEmpty(defaultXZQDMSys)) {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_xzqdmsys")) {
                    taskField.setValue(defaultXZQDMSys);
                    break;
                }
            }
        }

        // saveConfigTuBan runs here, before the centroid, area and district fields below are
        // written; saveTemp at the end runs after all of them.
        refreshDikuaiView();
        deleteDrawScreenShot();
        refreshDrawView();//刷新草图
        isDrawShap = true;
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        showLayerData();
        saveConfigTuBan();//刷新多边形时 保存本地缓存


        double mJ = 0.0;
        DecimalFormat df = new DecimalFormat("##0.0");
        NumberFormat ddf1 = new DecimalFormat("#0.00");
        mJ = com.garralin.cloudquery_leader.app.Spatialcalculate.toArea(geos);

        int mXZQ = 0;
        int mPoint = 0;

        // The loop stops as soon as both f_lat and f_lon have been found and written.
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_lat")) {
                taskField.setValue(dbLat);
                tuBanKeyValue.put("f_lat", String.valueOf(dbLat));
                mPoint++;
            } else if (taskField.f_fieldname.equals("f_lon")) {
                taskField.setValue(dbLon);
                tuBanKeyValue.put("f_lon", String.valueOf(dbLon));
                mPoint++;
            }

            if (mPoint == 2){
                break;
            }
        }

        // The area is divided by 666.66, rounded to two decimals through the format and parsed
        // back. Example: 10000 / 666.66 is about 15.0002, formatted as "15.00", stored as 15.0.
        // Each of the four names counts toward mXZQ even when its default is blank, so the loop
        // ends once all four have been seen.
        if (configTaskTuban != null) {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_tbmj")) {
                    //平方米换算为亩
                    taskField.setValue(Double.parseDouble(ddf1.format(mJ / 666.66)));
                    setTabRefreashField("f_tbmj", taskField.getValue());
                } else if (taskField.f_fieldname.equals("f_xzqdm")) {
                    if (!TextUtils.isEmpty(defaultXZQDM)) {
                        taskField.setValue(defaultXZQDM);
                        setTabRefreashField("f_xzqdm", taskField.getValue());
                    }
                } else if (taskField.f_fieldname.equals("f_xzqmc")) {
                    if (!TextUtils.isEmpty(defaultXZQMC)) {
                        taskField.setValue(defaultXZQMC);
                        setTabRefreashField("f_xzqmc", taskField.getValue());
                    }
                } else if (taskField.f_fieldname.equals("f_xzqmc1")) {
                    if (!TextUtils.isEmpty(defaultXZQMC)) {
                        taskField.setValue(defaultXZQMC);
                        setTabRefreashField("f_xzqmc1", taskField.getValue());
                    }
                } else {
                    continue;
                }
                mXZQ++;
                if (mXZQ == 4) {
                    break;
                }
            }
        }


        // The adapter refresh event goes out only after every field change above, so listeners see
        // the final values.
        RxBus.getInstance().sendDataActoin("刷新数据", "refreshAdapter");
        saveTemp();

        //刷新小图标
        resetCloudIcon();

        //刷新范围
        focusAndZoomToShapeWithoutMedia();
    }

    /**
     * Unlike the other overload, the caller supplies the centroid and the area-related values, so
     * no geometry is parsed and no area is computed. f_requestid is always overwritten from the
     * fields here, not only when missing.
     */
    public void refreshGzlqLayerDatas(double dbLon, double dbLat,
                                      String shape, String defaultXZQDM,
                                      String defaultXZQMC, String defaultXZQDMSys, String zdmj, String kzxx) {
        int mPoint = 0;

        // Copies f_requestid from the first matching field into the map, or null when that field
        // has no value.
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", taskField.getValue() == null ? null : (String) taskField.getValue());
                break;
            }
        }

        // Seven field names are matched; each counts toward mPoint even when its optional value is
        // blank, so the loop ends after all seven are seen. zdmj and kzxx are stored as strings.
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_lat")) {
                taskField.setValue(dbLat);
                tuBanKeyValue.put("f_lat", String.valueOf(dbLat));
                mPoint++;
            } else if (taskField.f_fieldname.equals("f_lon")) {
                taskField.setValue(dbLon);
                tuBanKeyValue.put("f_lon", String.valueOf(dbLon));
                mPoint++;
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                taskField.setValue(shape);
                tuBanKeyValue.put("f_shape1", shape);
                mPoint++;
            } else if (taskField.f_fieldname.equals("f_shape")) {
                taskField.setValue(shape);
                tuBanKeyValue.put("f_shape", shape);
                mPoint++;
            } else if (taskField.f_fieldname.equals("f_xzqdmsys")) {
                if (!TextUtils.isEmpty(defaultXZQDMSys)) {
                    taskField.setValue(defaultXZQDMSys);
                }
                mPoint++;
            } else if (taskField.f_fieldname.equals("f_zdmj")) {
                if (!TextUtils.isEmpty(zdmj)) {
                    taskField.setValue(zdmj);
                }
                mPoint++;
            } else if (taskField.f_fieldname.equals("f_kzxx")) {
                if (!TextUtils.isEmpty(kzxx)) {
                    taskField.setValue(kzxx);
                }
                mPoint++;
            }

            if (mPoint == 7){
                break;
            }
        }

        refreshDikuaiView();
        deleteDrawScreenShot();
        refreshDrawView();//刷新草图
        isDrawShap = true;
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        showLayerData();
        saveConfigTuBan();//刷新多边形时 保存本地缓存

        // f_zl is filled from the district name only when it is currently null or empty, so a
        // user-entered location is kept. The loop ends after its three names are seen.
        int mXZQ = 0;
        if (configTaskTuban != null) {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_xzqdm")) {
                    if (!TextUtils.isEmpty(defaultXZQDM)) {
                        taskField.setValue(defaultXZQDM);
                        setTabRefreashField("f_xzqdm", taskField.getValue());
                    }
                    mXZQ++;
                } else if (taskField.f_fieldname.equals("f_xzqmc")) {
                    if (!TextUtils.isEmpty(defaultXZQMC)) {
                        taskField.setValue(defaultXZQMC);
                        setTabRefreashField("f_xzqmc", taskField.getValue());
                    }
                    mXZQ++;
                } else if (taskField.f_fieldname.equals("f_zl")) {
                    if (taskField.getValue() == null
                            || TextUtils.isEmpty(String.valueOf(taskField.getValue()))) {
                        if (!TextUtils.isEmpty(defaultXZQMC)) {
                            taskField.setValue(defaultXZQMC);
                            setTabRefreashField("f_zl", taskField.getValue());
                        }
                    }
                    mXZQ++;
                }
                if (mXZQ == 3) {
                    break;
                }
            }
            // String.valueOf turns a null f_qllx into the text "null" before it is passed on with
            // the centroid.
            Object qllx = getTabField("f_qllx");
            getZddmAndRefresh(dbLon, dbLat, String.valueOf(qllx));
        }

        RxBus.getInstance().sendDataActoin("刷新数据", "refreshAdapter");
        saveTemp();

        //刷新小图标
        resetCloudIcon();

        //刷新范围
        focusAndZoomToShapeWithoutMedia();
    }

    //刷新云查询小图标
    public void resetCloudIcon() {
        // Without a request id, or in preview mode, the plain translucent icon is shown and no
        // database lookup happens.
        if (mIsOnlinePreview || TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
            return;
        }

        CloudServiceRoot rootCloudService = new CloudServiceRoot();
        rootCloudService.setRequestId(tuBanKeyValue.get("f_requestid"));
        // When the lookup returns false the icon is left as it was.
        if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(rootCloudService, strErr)) {
            List<String> taggingTags = new ArrayList<String>();
            List<String> finishTags = new ArrayList<String>();
            // Services in state 1 and state 3 are collected separately; other states fall into
            // neither list.
            for (CloudService cs : rootCloudService.getCloudServices()) {
                if (cs.state == 1) {
                    taggingTags.add(cs.tag);
                } else if (cs.state == 3) {
                    finishTags.add(cs.tag);
                }
            }

            // Any state-1 service selects the result icon. Otherwise the plain icon is shown only
            // when every service is in state 3, which also holds for an empty list (0 equals 0).
            // Example: states 3, 3, 2 give 2 finished of 3, so the in-progress icon is shown.
            if (taggingTags.size() > 0) {
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
            } else {
                if (finishTags.size() == rootCloudService.getCloudServices().size()) {
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
                } else {
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
            }
        }
    }

    /**
     * Rebuilds the map layers from scratch: clears polygon and arrows, reinitialises the layer,
     * draws the gallery shape, then outside preview mode reloads media by f_id and draws only
     * types 1, 2 and 5.
     */
    public void refreshLayerDatas(boolean showAll) {
        m_vdsPolygon.clear();
        arrowMarkers.clear();

        initLayer();
        showGalleryShapeLayer();


        if (!mIsOnlinePreview) {
            medias.clear();
            String galleryId = tuBanKeyValue.get("f_id");

            // This local list shadows the field, so the field is refilled through this.medias.
            List<Media> medias = dataManager.selectMediasByGalleryId(galleryId, error);
            this.medias.addAll(medias);

            for (Media media : this.medias) {
                if (media.getType() == 1 ||
                        media.getType() == 2 ||
                        media.getType() == 5) {
                    showMediaLayer(media);
                }
            }
            //是否定位当前视线在所有摄录点包容的区域
            if (showAll) {
                // Locating only happens when showAll is true and media were reloaded, so preview
                // mode never moves the view here.
                locate(false);
            }
        }
    }

    //刷新导航图标
    public void refreshNavIcon() {
        // Only a null point list counts as missing geometry; then the icon depends on any type-1
        // media with non-zero latitude and longitude, read from memory in preview mode and from
        // the database otherwise.
        boolean exsitLatLon = false;
        String shape1 = tuBanKeyValue.get("f_shape1");
        if (TextUtils.isEmpty(shape1)) {
            shape1 = tuBanKeyValue.get("f_shape");
        }
        List<GeoPoint> geoPoints = MapUtil.getGeoPointList(shape1);
        if (geoPoints == null) {
            //判断有没有包含摄录点坐标的
            if (mIsOnlinePreview) {
                for (Media media : medias) {
                    if (media.getType() == 1) {
                        if (media.getLat() != 0.0 && media.getLon() != 0.0) {
                            exsitLatLon = true;
                            break;
                        }
                    }
                }
            } else {
                List<Media> medias = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
                for (Media media : medias) {
                    if (media.getType() == 1) {
                        if (media.getLat() != 0.0 && media.getLon() != 0.0) {
                            exsitLatLon = true;
                            break;
                        }
                    }
                }
            }
        } else {
            exsitLatLon = true;
        }

        // Per the existing comments, selected false is the highlighted state, so the selection is
        // the inverse of exsitLatLon.
        if (exsitLatLon) {
            snapDetailIvNav.setSelected(false);//高亮
        } else {
            snapDetailIvNav.setSelected(true);//未高亮
        }
    }

    //刷新照片数量
    public void refreshPhotoNum() {
        // Both type checks run independently; a null fragment or any other subclass is skipped.
        if (photoFragment != null) {
            if (photoFragment instanceof ConfigTaskAutoUiGroupPhotoFragment) {
                ((ConfigTaskAutoUiGroupPhotoFragment) photoFragment).initData(false);
                ((ConfigTaskAutoUiGroupPhotoFragment) photoFragment).setGroupCount();
            }
            if (photoFragment instanceof ConfigTaskAutoUiGroupPhotoVerticalFragment) {
                ((ConfigTaskAutoUiGroupPhotoVerticalFragment) photoFragment).initData(false);
                ((ConfigTaskAutoUiGroupPhotoVerticalFragment) photoFragment).setGroupCount();
            }
        }
    }

    @Override
    public void removeLayout() {
        // mIsDeleted is reset even when no panel layout exists; map layers, the playing marker and
        // media are cleared only when the panel was attached.
        super.removeLayout();
        mIsDeleted = false;
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);

            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }

        // Each receiver is unregistered only if registered and then nulled, so repeated
        // removeLayout calls do not unregister twice.
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }

        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        // Any exception from releasing the media player is swallowed so the teardown above is
        // already complete and nothing propagates to the caller.
        try {
            MediaManager.release();
        } catch (Exception ex) {
        }
    }

    /**
     * 多媒体文件删除
     */
    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "isAdd" extra counts as an add, so the "taskIds" list is read only when
            // the sender explicitly passes false.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                List<String> mIds = intent.getStringArrayListExtra("taskIds");
            }
        }
    }
}
