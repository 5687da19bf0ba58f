/*
 * Drives a map-backed detail panel for a config-task record, stored here as a ConfigTaskTuban. It
 * keeps a list of media, draws one rotated marker per media on a shared vector data source, and
 * highlights the current frame of a playing video. showLayout stores sharing and online-media
 * options, then hands off to the five-argument overload. showMediaLayer and updateVideoMSEL share
 * arrowMarkers, medias, m_vdsPolygon and m_proj. updateVideoMSEL only finds a video's positions
 * after showMediaLayer has put that media, with its parsed VideoLocation, into medias. Two
 * broadcast receivers react to cloud-query results and to gallery changes.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.vectorelements.Billboard;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskTubanNewDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * Shown by showPhotoFG, so it must be non-null and already added to supportFragmentManager
     * before that call.
     */
    private BasePhotoFragment photoFragment;
    /**
     * Runs as a field initializer, so mContext must already be a MainActivity when this object is
     * built; any other context makes the cast throw ClassCastException.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

    ConfigTaskTuban configTaskTuban;
    private ConfigTaskTuban mParent;

    /**
     * mCanCancel is copied from canShare in showLayout, and showPhotoFG uses it to show the
     * cancel-share button when the panel is not an online preview.
     */
    private boolean isParent, mCanCancel, mIsOnlinePreview;
    private List<Media> medias = new ArrayList<>();
    /**
     * Holds the list passed to showLayout by reference, not a copy.
     */
    private List<Media> onlineMedias;

    /**
     * Saved offsets that showLayoutFromStack puts back on scrollLayout when the panel returns from
     * the stack.
     */
    private int maxOffset, exitOffset;

    private ScrollLayout scrollLayout;

    private LinearLayout wjbsJbxxDetail,
            tabChid, tab2, tabScreenshot,
            photoSnapDetail;
    private LinearLayout tabCloudServices;
    private LinearLayout bottomAction;
    private Button bottomCancelShareBtn, bottomSaveShareBtn;

    private LinearLayout wySnapDetail;

    private View dikuaiImg;
    private View splitView;
    private View view_draw;

    private ViewGroup snapDetailLayout;

    private String mChatMsgId, mShareId, mUserTarget;

    /**
     * The playing-frame footprint polygon and marker; updateVideoMSEL removes the current ones
     * before adding new ones, so at most one of each is on m_vdsPolygon.
     */
    private Polygon playingPolygon;
    /**
     * Read together with isParent in showLayoutFromStack, which shows the child fragment once and
     * then clears this flag.
     */
    private boolean showChild;
    private Marker playingVideoMaker;

    LocalVectorDataSource m_vdsPolygon = null;
    private Projection m_proj;

    /**
     * Maps media id to the marker drawn for it on m_vdsPolygon, so showing the same media again
     * replaces its marker instead of stacking a second one. Hashtable rejects null keys, so a
     * media with a null id throws NullPointerException in showMediaLayer.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();

    /**
     * Built once when the object is created and shared by every type 5 marker and every
     * non-playing type 7 marker.
     */
    MarkerStyle planeMSBNormalStyle = getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle();

    /**
     * Collects error text from the cloud database lookup in CloudResultReciver.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Key-value attributes of the current record; CloudResultReciver reads "f_requestid" from it.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();

    /**
     * Stores the sharing and chat fields before calling the overload, so that code can read them.
     */
    public void showLayout(ConfigTaskInfo configTaskInfoTemp, ConfigTaskTuban configTaskTubanTemp,
                           String dbPath, boolean isShowBottoAction, boolean isOnline, List<Media> listMedias,
                           boolean canShare, String shareId, String userTarget, String chatMsgId) {
        this.onlineMedias = listMedias;
        this.mChatMsgId = chatMsgId;
        this.mCanCancel = canShare;
        this.mShareId = shareId;
        this.mUserTarget = userTarget;

        showLayout(configTaskInfoTemp, configTaskTubanTemp, dbPath, isShowBottoAction, isOnline);
    }

    @Override
    public void showLayoutFromStack() {
        // Runs only when both flags are set; clearing showChild first keeps the child fragment
        // from being re-shown on the next return.
        if (isParent && showChild) {
            showChild = false;
            showChildFG();
            showLayerData();
            // A View that still has a parent cannot be added again (Android throws
            // IllegalStateException), so snapDetailLayout is detached before it is put back on
            // mUiContainer with full-size layout params.
            if (null != snapDetailLayout) {
                //滑动视图还原
                if (snapDetailLayout.getParent() != null) {
                    ((ViewGroup) snapDetailLayout.getParent()).removeView(snapDetailLayout);
                }

                ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mUiContainer.addView(snapDetailLayout, layoutParam);
            }
        }
        this.addLayout();
        // Reapplies the saved offsets and then refreshes the layout and widget positions for
        // whatever status the scroll layout is in.
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);

            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }

        ((MainActivity) mContext).setMeasureVisible(View.GONE);
        ((MainActivity) mContext).setMapPreciseLocation(View.GONE);
        ((MainActivity) mContext).hideSobotBtn();
    }


    /**
     * Draws or redraws the direction marker for one media and records the media in medias. Type 1
     * photos, type 5 items with an azimuth, and types 2 and 7 with a parsable video record get a
     * marker; other types get none and are not stored.
     */
    public void showMediaLayer(Media media) {
        // Removing the old marker first means a repeat call for the same id leaves exactly one
        // marker on the map.
        if (arrowMarkers != null && arrowMarkers.containsKey(media.getId())) {
            m_vdsPolygon.remove(arrowMarkers.get(media.getId()));
            arrowMarkers.remove(media.getId());
        }

        Billboard marker = null;
        // Type 1 needs a non-empty azimuth and must not be an attachment; otherwise no marker is
        // drawn, but the media is still stored in medias.
        if (media.getType() == 1 && !TextUtils.isEmpty(media.getAzimuth()) && !media.isAttachments()) {

            double marker_lon = 0;
            double marker_lat = 0;
            String azimuth = "";
            // Position and azimuth from the modify-info JSON take priority. Each missing key falls
            // back to the media's own value through the opt defaults, and a parse error falls back
            // to all three raw values.
            if (!TextUtils.isEmpty(media.getF_modify_info())) {
                try {
                    JSONObject modifyInfo = new JSONObject(media.getF_modify_info());
                    marker_lon = modifyInfo.optDouble("Longitude", media.getLon());
                    marker_lat = modifyInfo.optDouble("Latitude", media.getLat());
                    azimuth = modifyInfo.optString("PSJD", media.getAzimuth());
                } catch (JSONException e) {
                    e.printStackTrace();
                    marker_lon = media.getLon();
                    marker_lat = media.getLat();
                    azimuth = media.getAzimuth();
                }
            } else {
                marker_lon = media.getLon();
                marker_lat = media.getLat();
                azimuth = media.getAzimuth();
            }

            MapPos lonLat;
            // gps84ToGcj02 takes latitude first, while MapPos takes longitude first, so the
            // argument order differs between the branches.
            if (mApp.is_gcj02) {
                lonLat = GCJ02Util.gps84ToGcj02(marker_lat, marker_lon);
            } else {
                lonLat = new MapPos(marker_lon, marker_lat);
            }
            // No marker is built when the conversion gives no position.
            if (lonLat != null) {
                marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, lonLat),
                        getNomalMSB().buildStyle());
                // The marker is turned opposite to the azimuth. Azimuth "90" gives (360 − 90) %
                // 360 = 270, and "0" gives 360 % 360 = 0. Java's % keeps the dividend's sign, so
                // "400" gives −40.
                marker.setRotation((((float) (360.0 - (StringUtil.getFloat(azimuth, 0)))) % 360));
            }
        } else if (media.getType() == 5) {
            // Type 5 also treats the literal text "null" as no azimuth.
            if (!TextUtils.isEmpty(media.getAzimuth()) && !"null".equals(media.getAzimuth())) {
                MapPos lonLat;
                if (mApp.is_gcj02) {
                    lonLat = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
                } else {
                    lonLat = new MapPos(media.getLon(), media.getLat());
                }

                marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, lonLat),
                        planeMSBNormalStyle);
                marker.setRotation((((float) (360.0 - (StringUtil.getFloat(media.getAzimuth(), 0)))) % 360));
            }
        } else if (media.getType() == 2 || media.getType() == 7) {
            JSONObject objectVR;
            VideoLocation videoLocation = null;
            if (!TextUtils.isEmpty(media.getVideorecord())) {
                try {
                    objectVR = new JSONObject(media.getVideorecord());
                    videoLocation = new VideoLocation();
                    double starttime;
                    // Both the "starttime" and "startime" keys are accepted.
                    if (objectVR.has("starttime")) {
                        starttime = objectVR.getDouble("starttime");
                    } else {
                        starttime = objectVR.getDouble("startime");
                    }
                    videoLocation.starttime = starttime;
                    videoLocation.endtime = objectVR.getDouble("endtime");
                    videoLocation.timeinterval = objectVR.getInt("timeinterval");

                    JSONArray itemArray = objectVR.getJSONArray("items");
                    videoLocation.itemsList = new ArrayList<VideoLocation.Item>();
                    for (int i = 0; i < itemArray.length(); i++) {
                        JSONObject tmp = (JSONObject) itemArray.get(i);
                        VideoLocation.Item tmpVL = videoLocation.new Item();
                        tmpVL.position = tmp.getInt("position");
                        // Each coordinate is read from "x"/"y" when present, otherwise from
                        // "lon"/"lat".
                        if (tmp.has("x")) {
                            tmpVL.x = tmp.getDouble("x");
                        } else {
                            tmpVL.x = tmp.getDouble("lon");

                        }

                        if (tmp.has("y")) {
                            tmpVL.y = tmp.getDouble("y");
                        } else {
                            tmpVL.y = tmp.getDouble("lat");

                        }
                        tmpVL.angel = tmp.getDouble("angel");
                        // Altitude and yuntai are optional and keep the Item's default values when
                        // absent.
                        if (tmp.has("altitude")) {
                            tmpVL.altitude = tmp.getDouble("altitude");
                        }
                        if (tmp.has("yuntai")) {
                            tmpVL.yuntai = tmp.getDouble("yuntai");
                        }

                        videoLocation.itemsList.add(tmpVL);
                    }
                    // The location is attached only after every item parses. A JSONException, for
                    // example from a missing "endtime" or "angel", discards it, and no marker is
                    // drawn.
                    media.setVideoLocation(videoLocation);
                } catch (JSONException e) {
                    e.printStackTrace();
                    videoLocation = null;
                }
            }
            // The marker sits on the first recorded item and is rotated by that item's angle, the
            // same way as the azimuth above.
            if (videoLocation != null && videoLocation.itemsList != null
                    && videoLocation.itemsList.size() > 0) {
                MapPos lonLat;
                if (mApp.is_gcj02) {
                    lonLat = GCJ02Util.gps84ToGcj02(
                            videoLocation.itemsList.get(0).y,
                            videoLocation.itemsList.get(0).x);
                } else {
                    lonLat = new MapPos(videoLocation.itemsList.get(0).x,
                            videoLocation.itemsList.get(0).y);
                }

                // Type 7 uses the shared plane style; type 2 builds a fresh normal style.
                if (media.getType() == 7) {
                    marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, lonLat),
                            planeMSBNormalStyle);
                } else {
                    marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, lonLat),
                            getNomalMSB().buildStyle());
                }
                marker.setRotation(((float) (360.0 - videoLocation.itemsList
                        .get(0).angel)) % 360);
            }
        }

        if (marker != null) {
            m_vdsPolygon.add(marker);
            // Every branch above builds a Marker, so the cast from Billboard holds whenever marker
            // is non-null.
            arrowMarkers.put(media.getId(), (Marker) marker);
        }

        // Only types 1, 2, 5 and 7 are kept in medias. Entries are matched by id and every match is
        // replaced in place; unmatched media are appended.
        if (media.getType() == 1 || media.getType() == 2 || media.getType() == 5 || media.getType() == 7) {
            boolean found = false;
            for (int i = 0; i < medias.size(); i++) {
                Media m = medias.get(i);
                if (media.getId().equals(m.getId())) {
                    medias.set(i, media);
                    found = true;
                }
            }
            if (!found) {
                medias.add(media);
            }
        }
    }

    /**
     * Stores tuban as mParent; a null argument returns early and keeps the previous parent.
     */
    public void showParentTuBan(ConfigTaskTuban tuban, boolean canResetPhoto) {
        if (tuban == null) {
            return;
        }
        mParent = tuban;
    }

    /**
     * 显示照片页签，隐藏其他 Fragment
     **/
    public void showPhotoFG(boolean needShare) {
        // Hides every fragment the manager holds and shows photoFragment in the same transaction,
        // so the photo page is the only one visible once the commit is applied.
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        for (Fragment f : supportFragmentManager.getFragments()) {

            transaction.hide(f);
        }
        transaction.show(photoFragment).commit();
        /**选中属性统统设置为false 然后mark为true**/
        {
            // Only the photo tab is marked selected; the other tabs are cleared so a single tab
            // looks active.
            photoSnapDetail.setSelected(true);

            wySnapDetail.setSelected(false);

            wjbsJbxxDetail.setSelected(false);

            tab2.setSelected(false);

            tabChid.setSelected(false);

            tabScreenshot.setSelected(false);

            tabCloudServices.setSelected(false);
        }

        // Bottom controls are only changed when the scroll layout exists and is not in EXIT
        // status.
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {

            // All three cases hide bottomAction, dikuaiImg, splitView and view_draw. They differ
            // only in the share buttons: online preview shows save, mCanCancel shows cancel, and
            // otherwise neither is shown.
            if (mIsOnlinePreview) {
                //在线预览
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                splitView.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {
                    //取消分享
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    splitView.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {
                    //不在线预览
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    splitView.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Delegates to the base class back handling.
     */
    public void snapBackBtnClick() {
        backBtnClick();
    }

    /**
     * Moves the playing-frame highlight of a video media to item index. Only the first media in
     * medias with a matching id is used.
     */
    public void updateVideoMSEL(String id, int index) {
        for (Media media : medias) {
            if (id.equals(media.getId())) {
                // 隐藏之前的标注
                for (String key : arrowMarkers.keySet()) {
                    arrowMarkers.get(key).setVisible(false);
                }

                int newIndex = index;
                // The previous highlight is removed before any bounds check. An index at or past
                // the item count therefore clears the highlight and draws nothing, while a
                // negative index throws.
                if (playingVideoMaker != null) {
                    m_vdsPolygon.remove(playingVideoMaker);
                    playingVideoMaker = null;
                }

                if (playingPolygon != null) {
                    m_vdsPolygon.remove(playingPolygon);
                    playingPolygon = null;
                }

                if (media.getVideoLocation() != null && media.getVideoLocation().itemsList != null
                        && media.getVideoLocation().itemsList.size() > 0) {

                    if (newIndex < media.getVideoLocation().itemsList.size()) {
                        MapPos lonLat;
                        if (mApp.is_gcj02) {
                            lonLat = GCJ02Util.gps84ToGcj02(
                                    media.getVideoLocation().itemsList
                                            .get(newIndex).y,
                                    media.getVideoLocation().itemsList
                                            .get(newIndex).x);
                        } else {
                            lonLat = new MapPos(media.getVideoLocation().itemsList.get(newIndex).x,
                                    media.getVideoLocation().itemsList.get(newIndex).y);
                        }

                        // For type 7 a negative angle is moved into range for the footprint only.
                        // An angle of −30 becomes 330 for the polygon, while the marker still uses
                        // the raw value: (360 − (−30)) % 360 = 30.
                        if (media.getType() == 7) {
                            double angel = media.getVideoLocation().itemsList
                                    .get(newIndex).angel;
                            if (media.getVideoLocation().itemsList.get(newIndex).angel < 0) {
                                angel += 360;
                            }
                            MapPosVectorVector pos = new MapPosVectorVector();

                            PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
                            polygonStyleBuilder.setColor(new Color(872349696));
                            LineStyleBuilder lsb = new LineStyleBuilder();
                            lsb.setColor(new Color(-16776961));
                            lsb.setWidth(2);
                            polygonStyleBuilder.setLineStyle(lsb
                                    .buildStyle());

                            // The footprint is computed from the item's altitude, normalised
                            // angle, yuntai and its raw x and y, not from the converted lonLat,
                            // then added to the data source.
                            playingPolygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext, m_proj,
                                    media.getVideoLocation().itemsList
                                            .get(newIndex).altitude,
                                    angel,
                                    media.getVideoLocation().itemsList
                                            .get(newIndex).yuntai, 77,
                                    media.getVideoLocation().itemsList
                                            .get(newIndex).x,
                                    media.getVideoLocation().itemsList
                                            .get(newIndex).y,
                                    polygonStyleBuilder.buildStyle());
                            m_vdsPolygon.add(playingPolygon);

                            // Type 7 gets a plane marker with the selected icon; other types get
                            // the selected arrow style.
                            playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, lonLat),
                                    getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                        } else {
                            playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, lonLat),
                                    getSelMSB().buildStyle());
                        }

                        playingVideoMaker.setRotation(((float) (360.0 - media
                                .getVideoLocation().itemsList.get(newIndex).angel)) % 360);
                        m_vdsPolygon.add(playingVideoMaker);
                    }
                }
                // Stops the search after the first matching media.
                break;
            }
        }
    }

    /**
     * Calls resetCloudIcon when a broadcast lists a cloud service that belongs to the current
     * record's request id. The record's services are loaded from the cloud database by that id.
     */
    class CloudResultReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored when there is no intent, no current record, no ids, or no stored
            // f_requestid.
            if (null != intent && null != configTaskTuban) {
                ArrayList<String> ids = intent
                        .getStringArrayListExtra("ids");
                if (CollectionUtil.isEmpty(ids)) return;
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                    CloudServiceRoot mRoot = new CloudServiceRoot();
                    mRoot.setRequestId(tuBanKeyValue.get("f_requestid"));
                    // 查找任务对应的requestId
                    boolean isFind = CloudDbManager.getInstance(mContext)
                            .getRootCloudQueryFromDbByRequestId(mRoot,
                                    strErr);

                    // The inner break only leaves the id loop, so resetCloudIcon runs once for
                    // each service whose id is in the broadcast.
                    if (isFind) {
                        if (CollectionUtil.isNotEmpty(mRoot.getCloudServices())) {
                            for (CloudService item : mRoot.getCloudServices()) {
                                for (String id : ids
                                ) {
                                    if (item.id.equals(id)) {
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
    }


    /**
     * Handles gallery change broadcasts.
     */
    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isAdd defaults to true when the extra is missing, and taskIds is read only when it
            // is false.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                intent.getStringArrayListExtra("taskIds");
            }
        }
    }
}
