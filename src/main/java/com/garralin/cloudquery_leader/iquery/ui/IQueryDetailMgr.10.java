/*
 * Drives a detail screen for one IQueryBean: it hosts a base-info fragment and a photo fragment in
 * one frame, and draws the item's media as rotated markers on a map vector source. Markers are
 * kept in arrowMarkers by media id. setArrowMSEL and updateVideoMSEL both clear the transient pair
 * playingVideoMaker/playingPolygon before drawing new highlight markers or footprint polygons, so
 * at most one such pair is on the map at a time. The showLayout overload that takes a bean stores
 * its arguments first, then calls the no-arg showLayout, which builds the fragments from those
 * fields. showLayoutFromStack re-adds the saved layers, panel offsets and map focus instead of
 * rebuilding them.
 */
package com.garralin.cloudquery_leader.iquery.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.iquery.fragment.IQueryBaseInfoFragment;
import com.garralin.cloudquery_leader.iquery.fragment.IQueryPhotoFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IQueryDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private IQueryBaseInfoFragment jbxxFragment;
    /**
     * Set to true by setSnapSaveBtVisiable when bottomActionLayout is shown, and to false when
     * bottomAction is shown instead.
     */
    private boolean showBottomAction = false;

    /**
     * Saved map focus; when set, showLayoutFromStack restores it together with mZoomLevel.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;
    private RasterTileLayer bitmapLayer;

    private IQueryPhotoFragment photoFragment;
    private final FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

    private GpsUtils mGpsUtils;

    private boolean isShowJbxxFG;

    private ScrollLayout scrollLayout;
    /**
     * Panel offsets that showLayoutFromStack applies to scrollLayout again before it refreshes the
     * panel and widgets.
     */
    private int maxOffset;
    private int exitOffset;

    private LinearLayout bottomAction;
    private LinearLayout bottomActionLayout;
    private LinearLayout delPhotoReal;
    private LinearLayout savePhotoReal;

    /**
     * Holds every media marker, the highlighted video marker and the footprint polygon, so they
     * can be added and removed one by one; m_layerPolygon is put back on the map when the screen
     * is restored.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;

    private final Projection m_proj;
    /**
     * Media id to marker; entries are replaced in showMediaLayer and shown, hidden or restyled by
     * the selection methods.
     */
    private final Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    /**
     * Searched by id in setArrowMSEL and updateVideoMSEL; a marker is restyled or moved only when
     * a media with the same id is in this list.
     */
    private final List<Media> medias = new ArrayList<>();
    /**
     * Transient overlays for the current selection; each selection method removes them from
     * m_vdsPolygon and nulls them first, so old highlights do not pile up.
     */
    private Marker playingVideoMaker;
    private Polygon playingPolygon;

    private r5.a_2 compositeDisposable;
    /**
     * Passed to the cloud database lookup in the receiver and kept across broadcasts.
     */
    private final StringBuffer strErr=new StringBuffer();

    /**
     * Non-empty id: that marker gets the selected style and the map centres on its media, and all
     * other markers are hidden. Empty id: every marker gets its normal style and is shown.
     * Example: keys {"a","b"} and id "a" leave only "a" visible and highlighted; id "" shows both.
     */
    public void setArrowMSEL(String id){
        if (playingVideoMaker != null){
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }

        if (playingPolygon != null){
            m_vdsPolygon.remove(playingPolygon);
            playingPolygon = null;
        }

        for (String key : arrowMarkers.keySet()){
            if (key.equals(id)){
                for (Media media : medias){
                    if (media.getId().equals(key)){

                        // Stays null when the media has no usable position, and then the map is
                        // not re-centred.
                        MapPos pos = null;
                        if (media.isPhonePhoto()){
                            arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(key).setVisible(true);

                            // MapPos takes longitude first, then latitude.
                            pos = new MapPos(media.getLon(), media.getLat());
                        }else if (media.isPhoneVideo()){
                            arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(key).setVisible(true);

                            // A phone video is centred on the first point of its recorded track.
                            if (media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0){
                                pos = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
                            }
                        }else if (media.isPlanePhoto()){
                            arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(key).setVisible(true);

                            // A zero longitude or latitude counts as no position for plane photos.
                            if (media.getLon() != 0 && media.getLat() != 0){
                                pos = new MapPos(media.getLon(), media.getLat());
                            }

                            // A missing or unparsable azimuth falls back to 0; a negative one is
                            // moved into 0..360, so -30 becomes 330. Values of 360 or more are
                            // left as they are.
                            double azimith = StringUtil.getFloat(media.getAzimuth(), 0);
                            if (azimith < 0){
                                azimith = azimith + 360;
                            }

                            MapPosVectorVector vv = new MapPosVectorVector();
                            PolygonStyleBuilder peripheryStyleBuilder = new PolygonStyleBuilder();
                            peripheryStyleBuilder.setColor(new Color(0x33FF0000));

                            LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                            lineStyleBuilder.setColor(new Color(0xFF0000FF));
                            lineStyleBuilder.setWidth(2f);
                            peripheryStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());

                            // Builds the ground footprint of a plane photo from altitude, azimuth,
                            // gimbal value (yuntai), the fixed 77.0 argument and the photo
                            // position. It is styled as a translucent red fill with a 2px blue
                            // edge.
                            playingPolygon = PhotoRangeCalculate
                                    .getPhotoRangePolygon(mContext
                                            , m_proj
                                            , media.getAltitude()
                                            , azimith
                                            , media.getYuntai()
                                            , 77.0, media.getLon(), media.getLat(),
                                            peripheryStyleBuilder.buildStyle());

                            // The calculation may return null; it is only added when present, and
                            // playingPolygon keeps it so the next selection removes it.
                            if (playingPolygon != null){
                                m_vdsPolygon.add(playingPolygon);
                            }
                        }else if (media.isPlaneVideo()){
                            arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(key).setVisible(true);

                            if (media.getVideoLocation() != null && media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0){
                                pos = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
                            }
                        }

                        if (pos != null){
                            // The stored position is WGS84 lon/lat and is converted to a geo point
                            // before the map moves.
                            moveToCenter(PubDef.MapPos84ToGeoPoint(pos));
                        }

                        // Only the first media with a matching id is used.
                        break;
                    }
                }
            }else if (id.equals("")){
                for (Media media : medias){
                    if (media.getId().equals(key)){
                        if (media.getType() == 5 || media.getType() == 7){
                            arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                        }else {
                            arrowMarkers.get(key).setStyle(getNomalMSB().buildStyle());
                        }
                    }
                }
                // The marker is shown even when no media in medias matches its key; its style is
                // then left unchanged.
                arrowMarkers.get(key).setVisible(true);
            }else {
                arrowMarkers.get(key).setVisible(false);
            }
        }
    }

    interface FindTaskInfoListener{
        void success();
    }

    /**
     * Each view is checked for null separately, so the method can run before the layout has
     * created them.
     */
    public void setBottomActionVisiable(boolean delVisibility, boolean saveVisibility){
        if (delPhotoReal != null){
            delPhotoReal.setVisibility(delVisibility ? View.VISIBLE : View.GONE);
        }

        if (savePhotoReal != null){
            savePhotoReal.setVisibility(saveVisibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * bottomActionLayout and bottomAction are kept mutually exclusive: one is VISIBLE and the
     * other GONE.
     */
    public void setSnapSaveBtVisiable(boolean isSelOtherSrc){
        if (isSelOtherSrc){
            bottomActionLayout.setVisibility(View.GONE);
            bottomAction.setVisibility(View.VISIBLE);
            showBottomAction = false;
        }else {
            bottomActionLayout.setVisibility(View.VISIBLE);
            bottomAction.setVisibility(View.GONE);
            showBottomAction = true;
        }
    }

    /**
     * Keyboard shown: the panel is closed, dragging is turned off and bottomAction is hidden.
     * Keyboard hidden: dragging is turned back on, and bottomAction returns only when the panel is
     * not in EXIT and the base-info fragment is the one showing. Nothing happens while
     * scrollLayout is missing or not visible.
     */
    @Override
    public void showBaord(boolean show) {
        if(scrollLayout != null && scrollLayout.getVisibility() == View.VISIBLE){
            if (show){
                scrollLayout.setToClosed();
                scrollLayout.setEnabled(false);

                if (bottomAction.getVisibility() == View.VISIBLE){
                    bottomAction.setVisibility(View.GONE);
                }
            }else {
                scrollLayout.setEnabled(true);
                if (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT && jbxxFragment != null && isShowJbxxFG){
                    bottomAction.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void showLayout(){
        // Base layout setup runs first; the GPS listener, layout, broadcast receiver and
        // disposable container are added after it.
        super.showLayout();

        if (mGpsUtils != null){
            mGpsUtils.addSatelliteListener();
        }

        addLayout();

        registBroadcast();

        // A new container is made when there is none or the old one is disposed, so the screen can
        // be shown again after teardown.
        if (compositeDisposable == null || compositeDisposable.isDisposed()){
            compositeDisposable = new r5.a_2();
        }

        //初始化枚举数据库
        EnumDataManager.init(mContext, PubDef.ENUM_DB_PATH);

        // The base-info fragment gets the copy tempBean, while the photo fragment gets the
        // original bean.
        jbxxFragment = new IQueryBaseInfoFragment(tempBean);
        jbxxFragment.setOnKeyBoardLister(this);

        photoFragment = new IQueryPhotoFragment(mApp, scrollLayout, bean, mIsEditable);
        // Both fragments go into the same R.id.frame container in one chained call; isCamera then
        // picks which one is shown.
        supportFragmentManager.m().b(R.id.frame, photoFragment).b(R.id.frame, jbxxFragment).i();

        if (isCamera){
            showPhotoFG();
        }else {
            showWyJbxxFG();
        }

        ((MainActivity)mContext).hideSobotBtn();
    }

    /**
     * bean is the object passed in; tempBean is its copy, made with bean.copy() in the showLayout
     * overload.
     */
    private IQueryBean bean;
    private IQueryBean tempBean;

    private ConfigTaskInfo taskInfo;
    private List<LownerConfigInfo> xcTaskList;
    private boolean mIsEditable;

    /**
     * 显示详情界面及图层数据
     *
     * @param isEditable 是否可以编辑（true 可以编辑）
     * @param isCamera 是否拍照
     */
    public void showLayout(IQueryBean bean, ConfigTaskInfo taskInfo, List<LownerConfigInfo> xcTaskList, boolean isEditable, boolean isCamera){
        // These fields must be set before showLayout() runs, because it builds the fragments from
        // bean, tempBean, mIsEditable and isCamera.
        this.bean = bean;
        this.tempBean = bean.copy();
        this.taskInfo = taskInfo;
        this.xcTaskList = xcTaskList;
        this.mIsEditable = isEditable;
        this.isCamera = isCamera;

        LogUtils.i("iquery", "detail: " + bean);

        // The layout and fragments are created first; layer data, icons and edit state are
        // refreshed after they exist.
        showLayout();
        showLayerData();
        refreshNavIcon();
        refreshEditable();
        resetCloudIcon();

        //初始化过滤条件数据
        initFilterBizDatas();

        //加载网络图片
        if (TextUtils.isEmpty(bean.imageLocal) && !TextUtils.isEmpty(bean.imageUrl)){
            downloadImage();
        }
    }

    /**
     * Used when returning to this screen: the fragments are not rebuilt, and the saved layers,
     * panel state and map focus are applied again.
     */
    @Override
    public void showLayoutFromStack(){
        addLayout();
        if (scrollLayout != null){
            // The offsets are restored before the status-based refresh below uses them.
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }

        ((MainActivity)mContext).hideSobotBtn();

        // Each layer is re-added only if it has been created.
        if (m_layerPolygon != null){
            ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        }

        if (bitmapLayer != null){
            ((MainActivity)mContext).getMapView().getLayers().add(bitmapLayer);
        }

        // Focus and zoom are only restored when a centre was saved; 0 is passed as the second
        // argument to both calls.
        if (mCenterPos != null){
            ((MainActivity)mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity)mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }

    /**
     * Replaces any marker already stored for this media id, then builds a new one by type: 1 is a
     * phone photo, 5 a plane photo, and 2 or 7 a video with a JSON track. If no marker can be
     * built, the old one stays removed and the media has no marker.
     */
    public void showMediaLayer(Media media){
        if (arrowMarkers != null && arrowMarkers.containsKey(media.getId())){
            m_vdsPolygon.remove(arrowMarkers.get(media.getId()));
            arrowMarkers.remove(media.getId());
        }

        Marker marker = null;

        if (media.getType() == 1){
            //手机照片
            MapPos gcj = null;
            // When is_gcj02 is set, WGS84 coordinates are converted before projection;
            // gps84ToGcj02 takes latitude first, while MapPos takes longitude first.
            if (mApp.is_gcj02){
                gcj = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
            }else {
                gcj = new MapPos(media.getLon(), media.getLat());
            }
            marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, gcj), getNomalMSB().buildStyle());

            float azimuth = StringUtil.getFloat(media.getAzimuth(), 0);
            // The rotation flips the azimuth's direction: azimuth 90 gives 270, and azimuth 0
            // gives 360 % 360 = 0.
            marker.setRotation((360 - azimuth) % 360);
        }

        if (media.getType() == 5) {
            // A plane photo whose azimuth is empty or the text "null" gets no marker.
            if (!TextUtils.isEmpty(media.getAzimuth()) && !"null".equals(media.getAzimuth())) {
                //无人机照片
                MapPos gcj = null;
                if (mApp.is_gcj02){
                    gcj = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
                }else {
                    gcj = new MapPos(media.getLon(), media.getLat());
                }
                marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, gcj), getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());

                float azimuth = StringUtil.getFloat(media.getAzimuth(), 0);
                marker.setRotation((360 - azimuth) % 360);
            }
        }else if (media.getType() == 2 || media.getType() == 7){
            VideoLocation videoLocation = null;
            //手机视频或者 飞机视频
            try {
                // Parses videorecord. "starttime" falls back to "startime", "x"/"y" fall back to
                // "lon"/"lat", and altitude and yuntai are optional. A missing required key throws
                // JSONException, which leaves videoLocation null and skips setVideoLocation.
                JSONObject object = new JSONObject(media.getVideorecord());
                videoLocation = new VideoLocation();
                videoLocation.starttime = object.has("starttime") ? object.getDouble("starttime") : object.getDouble("startime");
                videoLocation.endtime = object.getDouble("endtime");
                videoLocation.timeinterval = object.getInt("timeinterval");
                JSONArray array = object.getJSONArray("items");
                videoLocation.itemsList = new ArrayList<>();

                for (int i = 0; i < array.length(); i++){
                    JSONObject o = (JSONObject) array.get(i);
                    VideoLocation.Item item = videoLocation.new Item();
                    item.position = o.getInt("position");
                    item.x = o.has("x") ? o.getDouble("x") : o.getDouble("lon");
                    item.y = o.has("y") ? o.getDouble("y") : o.getDouble("lat");
                    item.angel = o.getDouble("angel");
                    if (o.has("altitude")){
                        item.altitude = o.getDouble("altitude");
                    }
                    if (o.has("yuntai")){
                        item.yuntai = o.getDouble("yuntai");
                    }
                    videoLocation.itemsList.add(item);
                }

                // The parsed track is stored on the media so setArrowMSEL and updateVideoMSEL can
                // read its points later.
                media.setVideoLocation(videoLocation);
            } catch (JSONException e) {
                e.printStackTrace();
                videoLocation = null;
            }

            // The marker sits at the first track point and turns by that point's angel value.
            if (videoLocation != null && videoLocation.itemsList != null && videoLocation.itemsList.size() > 0){
                MapPos gcj = null;
                if (mApp.is_gcj02){
                    gcj = GCJ02Util.gps84ToGcj02(videoLocation.itemsList.get(0).y, videoLocation.itemsList.get(0).x);
                }else {
                    gcj = new MapPos(videoLocation.itemsList.get(0).x, videoLocation.itemsList.get(0).y);
                }
                // Type 7 uses the plane icon; type 2 uses the normal style.
                if (media.getType() == 7){
                    marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, gcj), getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                }else {
                    marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, gcj), getNomalMSB().buildStyle());
                }

                marker.setRotation((float) (360 - videoLocation.itemsList.get(0).angel) % 360);
            }
        }

        // The marker is null when the type is not handled or the position data is missing; only
        // built markers are added to the source and the map.
        if (marker != null){
            m_vdsPolygon.add(marker);
            arrowMarkers.put(media.getId(), marker);
        }
    }

    private boolean isCamera;

    /**
     * Does nothing until showLayout has created photoFragment.
     */
    public void startCamera(){
        if (photoFragment != null){
            photoFragment.startCamera();
        }
    }

    /**
     * Hides all media markers, clears the previous transient overlays, then places a selected
     * marker at track point pos of the matching media. Type 7 also gets a footprint polygon.
     * Example: with 3 track points and pos 3 nothing is drawn, yet all markers stay hidden.
     */
    public void updateVideoMSEL(String id, int pos){
        for (Media media : medias){
            if (id.equals(media.getId())){
                for (String key : arrowMarkers.keySet()){
                    arrowMarkers.get(key).setVisible(false);
                }

                if (playingVideoMaker != null){
                    m_vdsPolygon.remove(playingVideoMaker);
                    playingVideoMaker = null;
                }

                if (playingPolygon != null){
                    m_vdsPolygon.remove(playingPolygon);
                    playingPolygon = null;
                }

                // pos must be below the track size; the track must exist and hold at least one
                // point.
                if (media.getVideoLocation() != null && media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0 && pos < media.getVideoLocation().itemsList.size()){
                    MapPos gcj = null;
                    if (mApp.is_gcj02){
                        gcj = GCJ02Util.gps84ToGcj02(media.getVideoLocation().itemsList.get(pos).y, media.getVideoLocation().itemsList.get(pos).x);
                    }else {
                        gcj = new MapPos(media.getVideoLocation().itemsList.get(pos).x, media.getVideoLocation().itemsList.get(pos).y);
                    }

                    if (media.getType() == 7){
                        // Negative angles are moved into 0..360 in the same way as in
                        // setArrowMSEL, so -45 becomes 315.
                        double azimith = media.getVideoLocation().itemsList.get(pos).angel;
                        if (azimith < 0){
                            azimith = azimith + 360;
                        }

                        MapPosVectorVector vv = new MapPosVectorVector();
                        PolygonStyleBuilder peripheryStyleBuilder = new PolygonStyleBuilder();
                        peripheryStyleBuilder.setColor(new Color(0x33FF0000));

                        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                        lineStyleBuilder.setColor(new Color(0xFF0000FF));
                        lineStyleBuilder.setWidth(2f);
                        peripheryStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());

                        playingPolygon = PhotoRangeCalculate
                                .getPhotoRangePolygon(mContext
                                        , m_proj
                                        , media.getVideoLocation().itemsList.get(pos).altitude
                                        , azimith
                                        , media.getVideoLocation().itemsList.get(pos).yuntai
                                        , 77.0
                                        , media.getVideoLocation().itemsList.get(pos).x
                                        , media.getVideoLocation().itemsList.get(pos).y,
                                        peripheryStyleBuilder.buildStyle());

                        if (playingPolygon != null){
                            m_vdsPolygon.add(playingPolygon);
                        }

                        // Plane videos use the selected plane icon; other videos use the selected
                        // normal style.
                        playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, gcj), getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                    }else {
                        playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, gcj), getSelMSB().buildStyle());
                    }

                    // The rotation comes from the raw angel value, not the normalised one: angel
                    // 45 gives 315.
                    playingVideoMaker.setRotation((float) (360 - media.getVideoLocation().itemsList.get(pos).angel) % 360);
                    m_vdsPolygon.add(playingVideoMaker);
                }
                // Stops after the first media with a matching id.
                break;
            }
        }
    }

    /**
     * When a broadcast carries an "ids" list, loads the cloud services stored for
     * bean.requestId_normal and calls resetCloudIcon once for each service whose id is in that
     * list. Example: services {s1,s2} and ids {s2,s3} give one call.
     */
    class CloudResultReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored while no bean has been set.
            if (intent !=null&&(bean!=null)){
                    ArrayList<String> ids=intent.getStringArrayListExtra("ids");
                    if (CollectionUtil.isEmpty(ids)){
                        return;
                    }
                    // Without a request id there is nothing to look up, so the icon is not
                    // refreshed.
                    if(!TextUtils.isEmpty(bean.requestId_normal)) {
                        CloudServiceRoot serviceRoot=new CloudServiceRoot();
                        serviceRoot.setRequestId(bean.requestId_normal);
                        // The lookup fills serviceRoot and returns a success flag; on failure
                        // nothing is refreshed.
                        if (CloudDbManager.getInstance(mContext).getNationRootCloudQueryFromDbByRequestId(serviceRoot,strErr)){
                            if (CollectionUtil.isNotEmpty(serviceRoot.getCloudServices())){
                                for (CloudService cloudService : serviceRoot.getCloudServices()){
                                    for (String id:ids){
                                        if (cloudService.id.equals(id)){
                                            resetCloudIcon();
                                            // This break only leaves the inner id loop, so the
                                            // outer loop goes on with the next service.
                                            break;
                                        }
                                    }

                                }
                            }
                        }
                    }

            }
        }
    }


}
