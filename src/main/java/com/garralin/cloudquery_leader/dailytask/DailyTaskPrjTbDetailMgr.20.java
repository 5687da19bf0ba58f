/*
 * Keeps the map layer for one daily-task detail screen: each media record becomes a rotated marker
 * in a shared vector data source, indexed by media id, and the records are kept in a list for
 * later playback lookups. showMediaLayer draws and records a media item, showMediaLayerNotAdd only
 * draws it, and updateVideoMSEL reads a parsed video track from that list to move a selected
 * marker, plus a view-range polygon for type 7, to one track point. Both receivers react to
 * broadcasts about the currently held gallery: one resets the cloud icon when a matching query
 * finishes, the other flags the item as deleted.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyTaskPrjTbDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister{
    /**
     * Media records drawn through showMediaLayer, kept unique by id; updateVideoMSEL searches it
     * for the video track to play.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Vector data source that receives every marker and polygon this class draws; it must be set
     * before any drawing method runs.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Marker currently drawn for each media id, so a redraw or playback can find, hide or replace
     * it.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    private Projection m_proj;

    /**
     * Scroll offsets are held here so showLayoutFromStack can restore them when the layout comes
     * back from the back stack.
     */
    private int maxOffset;
    private int exitOffset;
    private ScrollLayout scrollLayout;

    /**
     * The selected-point marker and view polygon from the last updateVideoMSEL call; each call
     * removes them before drawing new ones.
     */
    private Marker playingVideoMaker;
    private Polygon playingPolygon;

    private boolean mIsDeleted = false;//大图或者地图界面是否被删除了该照片
    private Gallery gallery;
    /**
     * Error buffer handed to the cloud database lookup in CloudResultReciver; it is never cleared
     * here.
     */
    private StringBuffer strErr = new StringBuffer();

    @Override
    public void showLayoutFromStack() {
        // The layout is added first, so the scroll layout exists before its offsets, status and
        // widget positions are reapplied.
        addLayout();
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            // Restores the scroll position and dependent widgets from the saved status instead of
            // resetting the sheet.
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10),
                DensityUtil.getRealHeight(mContext) * 0.5f + DensityUtil.dip2px(mContext, 120)));
    }

    /**
     * 显示资源图层
     */
    public void showMediaLayer(Media ms) {
        // Any marker already drawn for this id is removed first, so drawing the same media twice
        // leaves one marker, not two.
        if (arrowMarkers != null && arrowMarkers.containsKey(ms.getId())) {
            Marker marker = arrowMarkers.get(ms.getId());
            m_vdsPolygon.remove(marker);
            arrowMarkers.remove(ms.getId());
        }

        Marker kuang = null;
        // Type 1 always gets a marker; the azimuth becomes a counter-clockwise rotation, so 90
        // gives (360 - 90) % 360 = 270, and 0 gives 0 rather than 360.
        if (ms.getType() == 1) {
            MapPos mapPos;
            if (mApp.is_gcj02){
                // The converter takes latitude first, while MapPos takes longitude first, so the
                // two branches pass the same values in opposite order.
                mapPos = GCJ02Util.gps84ToGcj02(ms.getLat(), ms.getLon());
            }else {
                mapPos = new MapPos(ms.getLon(), ms.getLat());
            }
            kuang = new Marker(PubDef.getPosOnMapFrom84(m_proj,mapPos),getNomalMSB().buildStyle());

            kuang.setRotation((360 - StringUtil.getFloat(ms.getAzimuth(), 0)) % 360);
        } else if (ms.getType() == 5) {
            // Type 5 is drawn only when the azimuth is present and is not the literal text "null";
            // otherwise no marker is made, though the record is still listed below.
            if (!TextUtils.isEmpty(ms.getAzimuth()) && !"null".equals(ms.getAzimuth())) {
                MapPos mapPos;
                if (mApp.is_gcj02){
                    mapPos = GCJ02Util.gps84ToGcj02(ms.getLat(), ms.getLon());
                }else {
                    mapPos = new MapPos(ms.getLon(), ms.getLat());
                }
                kuang = new Marker(PubDef.getPosOnMapFrom84(m_proj,mapPos),getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                kuang.setRotation((360 - StringUtil.getFloat(ms.getAzimuth(), 0)) % 360);
            }
        } else if (ms.getType() == 2 || ms.getType() == 7) {
            VideoLocation vl = null;
            try {
                // Video types parse their track from JSON; a missing required key throws
                // JSONException, which leaves vl null so no marker is drawn, while the record is
                // still listed.
                JSONObject object = new JSONObject(ms.getVideorecord());
                vl = new VideoLocation();
                // Accepts either "starttime" or "startime" for the start time, and below, either
                // x/y or lon/lat for each point.
                vl.starttime = object.has("starttime") ? object.getDouble("starttime") : object.getDouble("startime");
                vl.endtime = object.getDouble("endtime");
                vl.timeinterval = object.getInt("timeinterval");
                JSONArray array = object.getJSONArray("items");
                vl.itemsList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject objItem = (JSONObject) array.get(i);
                    VideoLocation.Item object2 = vl.new Item();
                    object2.position = objItem.getInt("position");

                    object2.x = objItem.has("x") ? objItem.getDouble("x") : objItem.getDouble("lon");
                    object2.y = objItem.has("y") ? objItem.getDouble("y") : objItem.getDouble("lat");

                    object2.angel = objItem.getDouble("angel");

                    //可选属性altitude、yuntai
                    if(objItem.has("altitude"))
                        object2.altitude = objItem.getDouble("altitude");
                    if(objItem.has("yuntai"))
                        object2.yuntai = objItem.getDouble("yuntai");

                    vl.itemsList.add(object2);
                }
                // The parsed track is stored on the media only when the whole record parses, so
                // updateVideoMSEL later reads it from the list.
                ms.setVideoLocation(vl);
            } catch (JSONException e) {
                e.printStackTrace();
                vl = null;
            }
            if (vl != null) {
                // An empty items array leaves kuang null: the record is listed, but nothing is
                // drawn for it.
                if (vl.itemsList != null && vl.itemsList.size() > 0) {
                    MapPos mapPos = null;
                    if (mApp.is_gcj02){
                        // The first track point sets where the marker appears and which way it
                        // faces.
                        mapPos = GCJ02Util.gps84ToGcj02(vl.itemsList.get(0).y, vl.itemsList.get(0).x);
                    }else {
                        mapPos = new MapPos(vl.itemsList.get(0).x, vl.itemsList.get(0).y);
                    }

                    if(ms.getType() == 7)//实时视频显示为相机图标
                        kuang = new Marker(PubDef.getPosOnMapFrom84(m_proj,mapPos),getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                    else
                        kuang = new Marker(PubDef.getPosOnMapFrom84(m_proj,mapPos),getNomalMSB().buildStyle());

                    kuang.setRotation((float) (360 - vl.itemsList.get(0).angel) % 360);
                }
            }
        }

        if(kuang != null) {
            m_vdsPolygon.add(kuang);
            arrowMarkers.put(ms.getId(), kuang);
        }

        //添加到列表中
        if ((ms.getType() == 1) || (ms.getType() == 2) || (ms.getType() == 5) ||
                ms.getType() == 7) {
            // Every entry with the same id is replaced in place and the record is appended only
            // when none matched, so repeated calls keep the list to one entry per id.
            boolean hadMedia = false;
            for (int i = 0; i < medias.size(); i++) {
                Media m = medias.get(i);
                if (ms.getId().equals(m.getId())) {
                    medias.set(i, ms);
                    hadMedia = true;
                }
            }

            if (!hadMedia) {
                medias.add(ms);
            }
        }
    }

    /**
     * Draws a marker without touching medias. Only types 1 and 2 are handled, and the video record
     * may use the same key spellings that showMediaLayer accepts. Records missing other required
     * keys throw here and draw nothing.
     */
    public void showMediaLayerNotAdd(Media ms) {
        // Unlike showMediaLayer, type 5 and 7 records draw nothing here, and optional altitude and
        // yuntai values are not parsed.
        Marker kuang = null;
        if (ms.getType() == 1) {
            MapPos mapPos = null;
            if (mApp.is_gcj02){
                mapPos = GCJ02Util.gps84ToGcj02(ms.getLat(), ms.getLon());
            }else {
                mapPos = new MapPos(ms.getLon(), ms.getLat());
            }

            kuang = new Marker(PubDef.getPosOnMapFrom84(m_proj,mapPos),getNomalMSB().buildStyle());
            kuang.setRotation((360 - StringUtil.getFloat(ms.getAzimuth(), 0)) % 360);
        } else if (ms.getType() == 2) {
            VideoLocation vl = null;
            try {
                JSONObject object = new JSONObject(ms.getVideorecord());
                vl = new VideoLocation();
                vl.starttime = object.has("starttime") ? object.getDouble("starttime") : object.getDouble("startime");
                vl.endtime = object.getDouble("endtime");
                vl.timeinterval = object.getInt("timeinterval");
                JSONArray array = object.getJSONArray("items");
                vl.itemsList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject objItem = (JSONObject) array.get(i);
                    VideoLocation.Item object2 = vl.new Item();
                    object2.position = objItem.getInt("position");
                    object2.x = objItem.has("x") ? objItem.getDouble("x") : objItem.getDouble("lon");
                    object2.y = objItem.has("y") ? objItem.getDouble("y") : objItem.getDouble("lat");
                    object2.angel = objItem.getDouble("angel");
                    vl.itemsList.add(object2);
                }
                ms.setVideoLocation(vl);
            } catch (JSONException e) {
                e.printStackTrace();
                vl = null;
            }
            if (vl != null) {
                if (vl.itemsList != null && vl.itemsList.size() > 0) {
                    MapPos mapPos = null;
                    if (mApp.is_gcj02){
                        mapPos = GCJ02Util.gps84ToGcj02(vl.itemsList.get(0).y, vl.itemsList.get(0).x);
                    }else {
                        mapPos = new MapPos(vl.itemsList.get(0).x, vl.itemsList.get(0).y);
                    }

                    kuang = new Marker(PubDef.getPosOnMapFrom84(m_proj,mapPos),getNomalMSB().buildStyle());

                    kuang.setRotation((float) (360 - vl.itemsList.get(0).angel) % 360);
                }
            }
        }

        // Unknown types, empty tracks and parse failures all return here without touching the map.
        if (kuang == null) {
            return;
        }
        // The new marker is added before the old one is removed, and put returns the marker it
        // displaced, so at most one marker per id stays on the map.
        m_vdsPolygon.add(kuang);
        Marker oldMarker = arrowMarkers.put(ms.getId(), kuang);
        if (oldMarker != null) {
            m_vdsPolygon.remove(oldMarker);
        }
    }

    public void snapBackBtnClick() {
        backBtnClick();
    }

    /**
     * Shows the track point at index for the first listed media whose id matches, for example as
     * playback moves; ids not in the list do nothing.
     */
    public void updateVideoMSEL(String id, int index) {
        for (Media ms : medias) {
            if (!id.equals(ms.getId())) {
                continue;
            }

            // Every drawn marker is hidden, not just this media's, so only the playback marker
            // stays visible; they stay hidden after this call.
            for (Iterator<String> keys = arrowMarkers.keySet().iterator(); keys.hasNext(); ) {
                String key =  keys.next();
                Marker marker = arrowMarkers.get(key);
                marker.setVisible(false);
            }

            if (playingVideoMaker != null) {
                m_vdsPolygon.remove(playingVideoMaker);
                playingVideoMaker = null;
            }

            if(playingPolygon != null) {
                m_vdsPolygon.remove(playingPolygon);
                playingPolygon = null;
            }

            // An index at or beyond the track size hides the markers and clears the old playback
            // marker, but draws nothing new.
            if (ms.getVideoLocation().itemsList != null && ms.getVideoLocation().itemsList.size() > 0 &&
                    index < ms.getVideoLocation().itemsList.size()) {
                MapPos mapPos = null;
                if (mApp.is_gcj02){
                    mapPos = GCJ02Util.gps84ToGcj02(ms.getVideoLocation().itemsList.get(index).y, ms.getVideoLocation().itemsList.get(index).x);
                }else {
                    mapPos = new MapPos(ms.getVideoLocation().itemsList.get(index).x, ms.getVideoLocation().itemsList.get(index).y);
                }

                if(ms.getType() == 7){//实时视频视角范围
                    double angel = ms.getVideoLocation().itemsList.get(index).angel;
                    // Negative angles are moved into range before the range polygon is built, so
                    // -30 becomes 330.
                    if(angel < 0)
                        angel += 360;
                    MapPosVectorVector mapPosVv = new MapPosVectorVector();
                    //设置视角范围样式，填充红色，半透明
                    PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
                    int color = 0x33FF0000;
                    polygonStyleBuilder.setColor(new Color(color));

                    //设置视角范围边线，蓝色，宽度2像素
                    LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                    lineStyleBuilder.setColor(new Color(0xFF0000FF));
                    lineStyleBuilder.setWidth(2);
                    polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());

                    // Builds the view-range polygon from the point's altitude, angle and yuntai
                    // plus a fixed 77.0, using the raw track x and y rather than the converted
                    // mapPos.
                    playingPolygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext,m_proj,ms.getVideoLocation().itemsList.get(index).altitude,
                            angel, ms.getVideoLocation().itemsList.get(index).yuntai,
                            77.0,
                            ms.getVideoLocation().itemsList.get(index).x, ms.getVideoLocation().itemsList.get(index).y,
                            polygonStyleBuilder.buildStyle());
                    m_vdsPolygon.add(playingPolygon);
                    // Type 7 uses the selected camera icon at the point; other types use the
                    // selected marker style.
                    playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj,mapPos),getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                }else {
                    playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj,mapPos),getSelMSB().buildStyle());
                }

                // Same counter-clockwise rotation as the list markers, so the marker at the played
                // point faces the recorded angle.
                playingVideoMaker.setRotation((float) (360 - ms.getVideoLocation().itemsList.get(index).angel) % 360);
                m_vdsPolygon.add(playingVideoMaker);
            }
            break;
        }
    }

    /**
     * Resets the cloud icon when a broadcast of finished query ids matches the gallery shown,
     * matching either its single cloud id or any service under its request id.
     */
    class CloudResultReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without an intent, a held gallery or any ids there is nothing to match, so each case
            // returns early.
            if (intent == null)
                return;
            if(null == gallery){
                return;
            }

            ArrayList<String> cloudQueryIds = intent.getStringArrayListExtra("ids");
            if(CollectionUtil.isEmpty(cloudQueryIds))
                return;
            // A single cloud id is tested first; if it is set, the request id is not consulted
            // even when present.
            if (!TextUtils.isEmpty(gallery.getCloudId())) {//单条云查
                for (String cloudQueryId : cloudQueryIds) {
                    if (gallery.getCloudId().equals(cloudQueryId)) {
                        resetCloudIcon();
                        return;
                    }
                }
            } else if(!TextUtils.isEmpty(gallery.getRequestId())) {//组合云查
                if(!TextUtils.isEmpty(gallery.getRequestId())){
                    CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                    cloudServiceRoot.setRequestId(gallery.getRequestId());
                    // The root carries the request id into the database lookup and is then read
                    // for its services; a false result skips the check.
                    if(CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudServiceRoot, strErr)){
                        if(CollectionUtil.isNotEmpty(cloudServiceRoot.getCloudServices())){
                            for (CloudService cloudQuery : cloudServiceRoot.getCloudServices()) {
                                for (String cloudQueryId : cloudQueryIds) {
                                    if (cloudQuery.id.equals(cloudQueryId)) {
                                        resetCloudIcon();
                                        // This break leaves only the inner loop, so each matching
                                        // service in the group calls resetCloudIcon once.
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

    /**
     * Marks the shown gallery item as deleted when a removal broadcast lists its id.
     */
    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to true, so a broadcast without the isAdd extra is treated as an addition
            // and ignored.
            boolean isAdd = intent.getBooleanExtra("isAdd",true);
            if(!isAdd){
                List<String> list = intent.getStringArrayListExtra("taskIds");
                if(list!=null  && gallery != null && gallery.getId() != null){
                    if (list.contains(gallery.getId())){
                        // The flag is only set here, never cleared, so once set it stays set while
                        // this manager lives.
                        mIsDeleted = true;
                    }
                }

            }
        }
    }
}
