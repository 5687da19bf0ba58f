/*
 * Shows one gallery record, a quick snap, over the map and keeps its map markers in step with it.
 * The overload showLayout(Gallery, ...) stores the caller's flags and hides the top UI manager. It
 * then makes sure two database columns exist and loads the media, either from the record's online
 * list or from the database, before calling showLayout(). That method registers the two broadcast
 * receivers and adds three fragments into one frame. Marker and track-point drawing go into the
 * shared m_vdsPolygon source: showMediaLayer draws a marker per media and updateVideoMSEL draws
 * the video point. showBaord swaps the bottom controls as the keyboard opens and closes.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.GalleryJbxxFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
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

/**
 * 快拍详情界面管理者
 */
public class SnapDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    // 用于标记详情是否来自照片
    private boolean fromPhoto;
    // 用于标记是否是新加的
    private boolean isNewAdd;
    /**
     * Pull-up panel passed to the situation and photo fragments. showBaord closes it and locks
     * dragging while the keyboard is up, and showLayoutFromStack reapplies the stored offsets to
     * it.
     */
    private ScrollLayout scrollLayout;// 下拉框
    /**
     * Record being shown, set by the overload before showLayout() builds fragments with it. Both
     * receivers null-check it because a broadcast can arrive before it is assigned.
     */
    private Gallery gallery;

    /**
     * Cleared and refilled on every showLayout(Gallery, ...) call. updateVideoMSEL looks media up
     * by id here, so an id not in this list is ignored.
     */
    private List<Media> medias = new ArrayList<>();// 快拍的所有媒体记录

    private GpsUtils mGpsUtils;
    private View iv_upload;
    private ImageView iv_sync;
    private GalleryJbxxFragment jbxxFragment;
    private ExternalSituationFragment situationFragment;
    private RealPhotoFragment photoFragment;

    /**
     * Read by showBaord when the keyboard closes to choose which bottom controls to restore. The
     * situation flag is tested before this one.
     */
    private boolean isShowJbxxFG;//底部基本信息fragment是否显示
    private boolean isShowSituatFG;//底部态势fragment是否显示
    /**
     * Kept so that showLayoutFromStack can put them back on the panel when this screen returns
     * from the stack.
     */
    private int maxOffset; // scrolllayout 最大滚动距离
    private int exitOffset;// scrolllayout 隐藏时距离底部距离
    //联网结果接收
    private CloudResultReciver cloudResultReciver;

    private LinearLayout bottomAction;
    private View dikuaiImg;
    private Button bottomSaveShareBtn; // 底部保存共享快拍按钮
    private Button bottomCancelShareBtn; // 底部取消分享按钮
    private LinearLayout delPhotoReal;
    private LinearLayout savePhotoReal;

    /**
     * When true, media come from the record's online list rather than the database, the
     * delete/save photo rows and sync icon are hidden, and the save-share button is the bottom
     * control.
     */
    private boolean mIsOnlinePreview; // 是否是线上快拍预览
    /**
     * When true and not previewing, the cancel-share button replaces the normal bottom controls.
     */
    private boolean mCanCancel; // 是否可取消分享
    private String mShareId; // 分享id
    private String mUserTarget;
    private String mChatMsgId;
    private GalleryDelReceiver mGalleryDelReceiver;

    /**
     * Set to true at the end of every showLayout() call.
     */
    private boolean isNeedSave;
    private boolean plotAreaChange;
    /**
     * Holds the per-media arrow markers, the playing-point marker and the range polygon. It must
     * be non-null before showMediaLayer or updateVideoMSEL add to it.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Map from media id to its arrow marker. showMediaLayer removes any existing entry first, so
     * each media has at most one marker here.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private StringBuffer error = new StringBuffer();
    /**
     * Set by GalleryDelReceiver when a removal broadcast names this record.
     */
    private boolean mIsDeleted = false;
    private StringBuffer strErr = new StringBuffer();
    /**
     * Runs at construction and casts mContext to MainActivity, so this manager can only be built
     * with that activity as its context.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private Projection m_proj;

    /**
     * Listens for "new.cloud.result" with a list of ids under "ids". If the record has a cloud id,
     * it is matched directly. Otherwise the cloud query root is loaded from the database by
     * request id, and each of its service ids is compared with the list.
     */
    class CloudResultReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && gallery != null){
                ArrayList<String> cloudIds = intent.getStringArrayListExtra("ids");
                if(CollectionUtil.isEmpty(cloudIds)){
                    return;
                }
                // The cloud id takes precedence; the request-id lookup runs only when the cloud id
                // is empty.
                if(!TextUtils.isEmpty(gallery.getCloudId())){
                    for(String id : cloudIds){
                        if(gallery.getCloudId().equals(id)){
                            resetCloudIcon();
                            break;
                        }
                    }
                }else if(!TextUtils.isEmpty(gallery.getRequestId())){
                    CloudServiceRoot root = new CloudServiceRoot();
                    root.setRequestId(gallery.getRequestId());
                    // Fills root from the database and appends any error text to strErr; a false
                    // result skips the comparison.
                    boolean isHave = CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr);
                    if(isHave && CollectionUtil.isNotEmpty(root.getCloudServices())){
                        for(BaseCloudService bcs : root.getCloudServices()){
                            for(String id : cloudIds){
                                if(bcs.id.equals(id)){
                                    // This break leaves only the inner loop, so resetCloudIcon can
                                    // run once for each matching service.
                                    resetCloudIcon();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //快拍任务被删除时通知的广播接收器
    class GalleryDelReceiver  extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "isAdd" extra defaults to true, so only an explicit false is treated as a
            // removal. The record is then marked deleted if "taskIds" contains its id.
            if(!intent.getBooleanExtra("isAdd", true)){
                List<String> onSaveIds = intent.getStringArrayListExtra("taskIds");
                if(onSaveIds != null && gallery != null && gallery.getId() != null){
                    if(onSaveIds.contains(gallery.getId())){
                        mIsDeleted = true;
                    }
                }
            }
        }
    }

    /**
     * Called by the situation and basic-info fragments, which register this manager as their
     * keyboard listener. Nothing happens unless the panel is visible. When the keyboard shows, the
     * panel is closed and locked, and any visible bottom control is hidden. When it hides,
     * dragging is re-enabled and controls are restored for the active fragment.
     */
    @Override
    public void showBaord(final boolean show) {
        if (scrollLayout != null && scrollLayout.getVisibility() == View.VISIBLE) {
            if (show) {
                scrollLayout.setToClosed();
                scrollLayout.setEnable(false);
                // Local records use the action row and plot image, previews use the save-share
                // button, and the cancel button applies only when sharing can be cancelled.
                if (!mIsOnlinePreview && bottomAction.getVisibility() == View.VISIBLE) {
                    bottomAction.setVisibility(View.GONE);
                }
                if (!mIsOnlinePreview && dikuaiImg.getVisibility() == View.VISIBLE) {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                    bottomSaveShareBtn.setVisibility(View.GONE);
                }
                if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }

            } else {
                scrollLayout.setEnable(true);
                // If the panel has exited, returning here leaves all bottom controls hidden.
                if(scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT){
                    return;
                }
                //判断并打开底部fragment-----底部态势fragment
                if(situationFragment != null && isShowSituatFG){
                    // Situation fragment case: previews show only save-share, cancellable shares
                    // show only cancel, and otherwise the action row is shown.
                    if (mIsOnlinePreview) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.VISIBLE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    } else {
                        if (mCanCancel) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.VISIBLE);
                        } else {
                            bottomAction.setVisibility(View.VISIBLE);
                            dikuaiImg.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        }
                    }
                }
                //判断并打开底部fragment-----底部基本信息fragment
                else if(jbxxFragment != null && isShowJbxxFG){
                    // Basic-info case: it matches the situation case, except that a local,
                    // non-cancellable record shows the plot image instead of the action row.
                    if (mIsOnlinePreview) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.VISIBLE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    } else {
                        if (mCanCancel) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.VISIBLE);
                        } else {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.VISIBLE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        }
                    }
                }
            }

        }
    }


    /**
     * Each receiver is registered only while its field is null, so repeated calls register it
     * once. Fragments are created anew from the current gallery on every call and added to the
     * same frame in one transaction. The overload therefore has to set gallery and the preview
     * flag first.
     */
    @Override
    public void showLayout() {
        super.showLayout();

        // 注册联网结果接收器
        if (cloudResultReciver == null) {
            cloudResultReciver = new CloudResultReciver();
            mContext.registerReceiver(cloudResultReciver, new IntentFilter("new.cloud.result"));
        }
        if (mGalleryDelReceiver == null) {
            mGalleryDelReceiver = new GalleryDelReceiver();
            mContext.registerReceiver(mGalleryDelReceiver, new IntentFilter("task.change"));
        }
        // 添加卫星数量监听事件
        if (mGpsUtils != null) {
            mGpsUtils.addSatelliteListener();
        }

        addLayout();

        // Fragments from an earlier call are not removed here before these are added.
        jbxxFragment = new GalleryJbxxFragment(gallery);
        situationFragment = new ExternalSituationFragment(scrollLayout, gallery, mIsOnlinePreview);
        photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_SNAP);
        situationFragment.setOnKeyBoardLister(this);
        jbxxFragment.setOnKeyBoardLister(this);
        supportFragmentManager
                .beginTransaction()
                .add(com.garralin.cloudquery_leader.R.id.frame, photoFragment)
                .add(com.garralin.cloudquery_leader.R.id.frame, situationFragment)
                .add(com.garralin.cloudquery_leader.R.id.frame, jbxxFragment)
                .commit();
        // New records open on the situation fragment; existing ones open on the photo fragment.
        if(isNewAdd){
            showSituationFG(true);
        }else{
            showPhotoFG(true);
        }
        isNeedSave = true;
        ((MainActivity)mContext).hideSobotBtn();
    }

    /**
     * Shows a local record that is not from a photo, not new, and has no sharing data.
     */
    public void showLayout(Gallery gallery) {
        showLayout(gallery, false, false, false, false, null, null, null);
    }

    /**
     * Steps run in order: store state, hide the previous screen, update the schema, load media,
     * build the layout and fragments, then draw the layer, refresh icons and focus the map.
     */
    public void showLayout(Gallery gallery,
                           boolean isFromPhoto, boolean isNewAdd, boolean isOnLinePreview,
                           boolean canCancel, String shareId, String target, String chatMsgId) {
        this.gallery = gallery;
        this.fromPhoto = isFromPhoto;
        this.isNewAdd = isNewAdd;
        this.mIsOnlinePreview = isOnLinePreview;
        this.mChatMsgId = chatMsgId;
        this.mCanCancel = canCancel;
        this.mShareId = shareId;
        this.mUserTarget = target;
        // 隐藏地图界面,将地图放在后面,不显示
        List<BaseUIMgr> uiMgrs = mUiMgr.getUIMgrList();
        // Only the last manager in the list is hidden; an empty list skips this.
        if (uiMgrs.size() > 0) {
            uiMgrs.get(uiMgrs.size() - 1).hiddenLayout();
        }
        // Adds DOUBLE columns f_altitude and f_yuntai if they are absent, before any media rows
        // are read.
        if (!GalleryDbManager.getInstance(mContext).isFieldExist("f_altitude", new StringBuffer())) {
            GalleryDbManager.getInstance(mContext).addFieldtoTable("f_altitude", "DOUBLE", new StringBuffer());
        }
        if (!GalleryDbManager.getInstance(mContext).isFieldExist("f_yuntai", new StringBuffer())) {
            GalleryDbManager.getInstance(mContext).addFieldtoTable("f_yuntai", "DOUBLE", new StringBuffer());
        }
        medias.clear();
        // 加载快拍的媒体记录
        if (mIsOnlinePreview) {
            // A null or empty online list leaves medias empty.
            if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                medias.addAll(gallery.getOnlineMediaList());
            }
        } else {
            // Reads the record's media by its id; any error text is appended to error.
            GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), medias, error);
        }
        showLayout();
        // 图层显示快拍详情
        plotAreaChange = false;
        // plotAreaChange is reset just before the layer is drawn for the new record.
        showLayerData();
        // 当前快拍是否联网
        resetCloudIcon();
        // 刷新北方向图标
        refreshNavIcon();
        //刷新地块页
        refreshDikuaiView();
        // 定位到快拍图形或媒体，失败时定位当前位置
        if (!focusAndZoomToGalleryShapeOrMedia(gallery)) {
            // Used only when the record has no shape or media to focus on, or focusing fails.
            locate(false);
        }

        // A preview cannot delete or save photos, so both rows are hidden.
        if (mIsOnlinePreview) {
            delPhotoReal.setVisibility(View.GONE);
            savePhotoReal.setVisibility(View.GONE);
        }

        // 线上快拍预览时隐藏同步按钮
        if (!mIsOnlinePreview) {
            iv_sync.setVisibility(View.VISIBLE);
        } else {
            iv_sync.setVisibility(View.GONE);
        }

        // 隐藏上报按钮
        iv_upload.setVisibility(View.GONE);
    }


    /**
     * Re-adds the layout without recreating fragments or reloading media, then reapplies the
     * stored offsets and refreshes the panel and widget positions for the panel's current status.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        // 刷新位置
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
        ((MainActivity)mContext).hideSobotBtn();
    }

    /**
     * Draws at most one marker for a media and replaces any earlier one. Type 1 is always drawn at
     * its point, and type 5 only when it has a real azimuth. Types 2 and 7 parse the video track
     * and mark its first point. Any other type gets no marker.
     */
    public void showMediaLayer(Media media) {
        // 将选中的媒体标志去掉
        if (arrowMarkers != null && arrowMarkers.containsKey(media.getId())) {
            Marker arrow =  arrowMarkers.get(media.getId());
            m_vdsPolygon.remove(arrow);
            arrowMarkers.remove(media.getId());
        }

        Marker marker = null;
        MapPos pos = null;
        if (media.getType() == 1) {
            // With is_gcj02 set, the WGS84 point is converted, taking latitude first; otherwise
            // the MapPos takes longitude first.
            if(mApp.is_gcj02){
                pos = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
            }else{
                pos = new MapPos(media.getLon(), media.getLat());
            }

            marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pos), getNomalMSB().buildStyle());
            // A missing or unparsable azimuth falls back to 0. The marker turns by 360 minus the
            // azimuth, so 90 gives 270 and 0 gives 360 % 360 = 0.
            float ori = (float) (360 - StringUtil.getFloat(media.getAzimuth(), 0));
            marker.setRotation(ori % 360);
        }
        if (media.getType() == 5) {
            if (!TextUtils.isEmpty(media.getAzimuth()) && !"null".equals(media.getAzimuth())) {

                if(mApp.is_gcj02){
                    pos = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
                }else{
                    pos = new MapPos(media.getLon(), media.getLat());
                }
                marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pos), getPlaneMSB(com.garralin.cloudquery_leader.R.drawable.icon_photopoint_normal).buildStyle());
                float ori = (float) (360 - StringUtil.getFloat(media.getAzimuth(), 0));
                marker.setRotation(ori % 360);
            }
        } else if (media.getType() == 2 || media.getType() == 7) {
            VideoLocation location = null;
            try {
                // Accepts "starttime" or "startime", and x/y or lon/lat for each item; altitude
                // and yuntai are optional. A missing required key throws, which leaves location
                // null and draws no marker.
                JSONObject object = new JSONObject(media.getVideorecord());
                location = new VideoLocation();
                if (object.has("starttime")) {
                    location.starttime = object.getDouble("starttime");
                } else {
                    location.starttime = object.getDouble("startime");
                }
                location.endtime = object.getDouble("endtime");
                location.timeinterval = object.getInt("timeinterval");
                JSONArray array = object.getJSONArray("items");
                location.itemsList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = (JSONObject) array.get(i);
                    VideoLocation.Item videoItem = location.new Item();
                    videoItem.position = item.getInt("position");
                    if (item.has("x")) {
                        videoItem.x = item.getDouble("x");
                    } else {
                        videoItem.x = item.getDouble("lon");
                    }
                    if (item.has("y")) {
                        videoItem.y = item.getDouble("y");
                    } else {
                        videoItem.y = item.getDouble("lat");
                    }
                    videoItem.angel = item.getDouble("angel");
                    if (item.has("altitude")) {
                        videoItem.altitude = item.getDouble("altitude");
                    }
                    if (item.has("yuntai")) {
                        videoItem.yuntai = item.getDouble("yuntai");
                    }
                    location.itemsList.add(videoItem);
                }
                // The parsed track is stored on the media only after a full parse; updateVideoMSEL
                // depends on it.
                media.setVideoLocation(location);
            } catch (JSONException e) {
                e.printStackTrace();
                location = null;
            }
            if (location != null && location.itemsList != null) {
                // An empty item list leaves marker null, so nothing is added.
                if (location.itemsList.size() > 0) {
                    if(mApp.is_gcj02){
                        pos = GCJ02Util.gps84ToGcj02(location.itemsList.get(0).y, location.itemsList.get(0).x);
                    }else{
                        pos = new MapPos(location.itemsList.get(0).x, location.itemsList.get(0).y);
                    }
                    // Type 7 uses the plane icon, and type 2 uses the normal one.
                    if (media.getType() == 7) {
                        marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pos), getPlaneMSB(com.garralin.cloudquery_leader.R.drawable.icon_photopoint_normal).buildStyle());
                    } else {
                        marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pos), getNomalMSB().buildStyle());
                    }

                    // The cast happens before the modulo. An angle of 30 gives (float)330 % 360 =
                    // 330.
                    float rotation = (float) (360 - location.itemsList.get(0).angel) % 360;
                    marker.setRotation(rotation);
                }
            }
        }
        // Only a marker that was actually built is added to the source and recorded by media id.
        if (marker != null) {
            m_vdsPolygon.add(marker);
            arrowMarkers.put(media.getId(), marker);
        }
    }

    public void snapBackBtnClick() {
        backBtnClick();
    }

    /**
     * At most one of each exists; every updateVideoMSEL call for a listed media removes the
     * previous pair.
     */
    private Marker playingVideoMaker;
    private Polygon playingPolygon;

    /**
     * Finds the media by id, hides every arrow marker, and removes the previous playing marker and
     * polygon. It then draws the point at index if showMediaLayer has already parsed a track. The
     * index must be non-negative, because only the upper bound is checked.
     */
    public void updateVideoMSEL(String mediaId, int index) {
        for (Media m : medias) {
            if (mediaId.equals(m.getId())) {
                // The arrows of all media are hidden, not removed, and nothing here makes them
                // visible again.
                for (String key : arrowMarkers.keySet()) {
                    Marker marker = arrowMarkers.get(key);
                    marker.setVisible(false);
                }
                if (playingVideoMaker != null) {
                    m_vdsPolygon.remove(playingVideoMaker);
                    playingVideoMaker = null;
                }
                if (playingPolygon != null) {
                    m_vdsPolygon.remove(playingPolygon);
                    playingPolygon = null;
                }
                // A missing track or an index at or beyond the item count leaves nothing playing,
                // while the arrows stay hidden.
                if (m.getVideoLocation() != null && m.getVideoLocation().itemsList != null
                        && m.getVideoLocation().itemsList.size() > 0
                        && index < m.getVideoLocation().itemsList.size()) {

                    MapPos pos = null;
                    if(mApp.is_gcj02){
                        pos = GCJ02Util.gps84ToGcj02(m.getVideoLocation().itemsList.get(index).y, m.getVideoLocation().itemsList.get(index).x);
                    }else{
                        pos = new MapPos(m.getVideoLocation().itemsList.get(index).x, m.getVideoLocation().itemsList.get(index).y);
                    }

                    // 创建标注
                    if (m.getType() == 7) {
                        // A negative angle is moved into range for the range polygon only; -30
                        // becomes 330.
                        double angel = m.getVideoLocation().itemsList.get(index).angel < 0 ?
                                m.getVideoLocation().itemsList.get(index).angel + 360 : m.getVideoLocation().itemsList.get(index).angel;
                        MapPosVectorVector posV = new MapPosVectorVector();
                        //绘制polygon 内部面
                        PolygonStyleBuilder psb = new PolygonStyleBuilder();
                        // Fill and 2-pixel outline styles for the range polygon.
                        psb.setColor(new Color(0x33ff0000));
                        LineStyleBuilder lsb = new LineStyleBuilder();
                        lsb.setColor(new Color(0xff0000ff));
                        lsb.setWidth(2);
                        psb.setLineStyle(lsb.buildStyle());

                        // Unlike the marker position, the polygon gets the raw track x/y, not the
                        // GCJ-02-converted point.
                        playingPolygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext, m_proj,
                                m.getVideoLocation().itemsList.get(index).altitude, angel, m.getVideoLocation().itemsList.get(index).yuntai, 77, m.getVideoLocation().itemsList.get(index).x, m.getVideoLocation().itemsList.get(index).y,psb.buildStyle());
                        m_vdsPolygon.add(playingPolygon);

                        playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pos), getPlaneMSB(com.garralin.cloudquery_leader.R.drawable.icon_photopoint_sel).buildStyle());
                    } else {
                        playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pos), getSelMSB().buildStyle());
                    }
                    // The raw angle is used here. For example, 30 gives 330, and -30 gives 390 %
                    // 360 = 30.
                    playingVideoMaker.setRotation((float) (360 - m.getVideoLocation().itemsList.get(index).angel) % 360);
                    m_vdsPolygon.add(playingVideoMaker);
                }
                // Only the first media with a matching id is handled.
                break;
            }
        }
    }
}
