/*
 * Manages a task-detail map screen: it highlights one media marker at a time, centres the map on
 * that media and, for photo-point media, draws a photo footprint polygon. It also switches the
 * bottom action buttons when the keyboard opens or closes. State is shared through the media list,
 * the `arrowMarkers` table keyed by media id, and the `m_vdsPolygon` data source, which holds the
 * temporary overlays. The `mIsOnlinePreview` and `mCanCancel` flags, the task remark and the
 * visible tab fragment decide which buttons show. `showLayout` registers two broadcast receivers
 * before it adds the layout.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigChildTaskTubenFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.video.db.VideoDbManager;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener and keyboard listener for its fragments. `setArrowMSEL` needs `medias`,
 * `arrowMarkers`, `m_vdsPolygon` and `m_proj` to be filled in beforehand.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * Created and registered in `showLayout` on the first call only; the null check stops a second
     * registration on later calls.
     */
    private GalleryDelReceiver mGalleryDelReceiver;

    /**
     * Listens for the "new.cloud.result" action and is registered once in `showLayout`, like the
     * gallery receiver.
     */
    private CloudResultReciver cloudResultReciver;

    private ConfigChildTaskTubenFragment checkChangeChildTaskTubenFragment;

    /*****
     * 任务信息
     */
    ConfigTaskInfo taskInfo;

    /****
     * 多媒体成果
     */
    private List<Media> medias = new ArrayList<>();


    /***矢量数据源*/
    LocalVectorDataSource m_vdsPolygon = null;

    /*****
     * 把所有图片，音频，视频等箭头放在这里面
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();

    public void setScanMedias(List<Media> medias) {
    }

    /**
     * Passed to `PhotoRangeCalculate` when a photo footprint polygon is built for a type 5 media.
     */
    private Projection m_proj;
    private LinearLayout bottomAction;
    private View dikuaiImg;
    private View splitView;
    private View view_draw;


    private boolean drawChange;

    /**
     * Maps tab names to their fragments; `showBaord` looks up `showAudioTabName` and
     * `showWktTabName` here to see which tab is visible.
     */
    private Map<String, ConfigTaskTab3Fragment> tabFragments = new Hashtable<>();

    /**
     * Built once when the object is created and shared by every unselected marker; selected styles
     * are built fresh on each `setArrowMSEL` call instead.
     */
    MarkerStyle nomalMSBStyle = getNomalMSB().buildStyle();
    /**
     * Shared unselected style for photo-point media, types 5 and 7, as opposed to the generic
     * normal style.
     */
    MarkerStyle planeMSBNormalStyle = getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle();


    /******
     * 上一次视频请求的引用
     */
    private Marker playingVideoMaker;

    /*****
     * 上一次照片范围的引用
     */
    private Polygon playingPolygon;

    /**
     * Holds the media whose id last matched the selected id in `setArrowMSEL`.
     */
    private Media moveMedia;


    /**
     * Registered for the "task.change" action in `showLayout`.
     */
    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // `getBooleanExtra` defaults to true, so an intent without an "isAdd" extra counts as
            // an add and is skipped.
            if (!intent.getBooleanExtra("isAdd", true)) {
                intent.getStringArrayListExtra("taskIds");
            }
        }
    }

    /**
     * Its "f_id" entry, together with the task's `f_bizid`, is the key for asking whether a video
     * request is pending; a missing entry passes null.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();

    /**
     * Switches the video button between the waiting state and the request state, based on whether
     * `VideoDbManager` reports a pending request. It needs `taskInfo` and the three video views to
     * be set first.
     */
    public void resetVideoIcon() {
        if (VideoDbManager.getInstance(mContext).isRequestVideo(taskInfo.f_bizid, tuBanKeyValue.get("f_id"))) {
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
            task_detail_video_tv.setText("等待呼叫");
        } else {
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round);
            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_request));
            task_detail_video_tv.setText("视频请求");
        }
    }

    /******
     * 选中指定id的箭头并移到中心，其余箭头恢复默认样式
     *
     * @param selId
     */
    public void setArrowMSEL(String selId) {
        // Removes the overlays drawn by the previous call so that at most one photo footprint
        // stays on the map.
        if (playingVideoMaker != null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }
        if (playingPolygon != null) {
            m_vdsPolygon.remove(playingPolygon);
            playingPolygon = null;
        }
        // Visits every marker. The selected id gets a selected style and recentring, an empty id
        // resets every marker, and any other id leaves the rest in their normal style.
        Iterator<String> iterator = arrowMarkers.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // The inner loop finds the media with the same id and stops at the first match; a
            // marker with no matching media gets no style change in this branch.
            if (key.equals(selId)) {
                MapPos mapPos = null;
                for (Media pub : medias) {
                    if (pub.getId().equals(key)) {
                        moveMedia = pub;
                        // Type 1 media take their position from the JSON in `f_modify_info` when
                        // it is present, and fall back to the media's own lon/lat when the text is
                        // empty or does not parse.
                        if (pub.getType() == 1) {
                            arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(key).setVisible(true);
                            double lon = 0;
                            double lat = 0;
                            if (!TextUtils.isEmpty(pub.getF_modify_info())) {
                                try {
                                    JSONObject obj = new JSONObject(pub.getF_modify_info());
                                    // Each key falls back on its own: JSON holding only
                                    // `{"Longitude":120.5}` gives lon 120.5 and lat from
                                    // `pub.getLat()`.
                                    lon = obj.optDouble("Longitude", pub.getLon());
                                    lat = obj.optDouble("Latitude", pub.getLat());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    lon = pub.getLon();
                                    lat = pub.getLat();
                                }
                            } else {
                                lon = pub.getLon();
                                lat = pub.getLat();
                            }
                            // A zero in either coordinate counts as no position, so the marker is
                            // highlighted but the map is not moved.
                            if (lon != 0 && lat != 0) {
                                mapPos = new MapPos(lon, lat);
                            }
                        } else if (pub.getType() == 2) {
                            arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(key).setVisible(true);
                            if (pub.getVideoLocation() != null && pub.getVideoLocation().itemsList != null
                                    && pub.getVideoLocation().itemsList.size() > 0) {
                                mapPos = new MapPos(pub.getVideoLocation().itemsList.get(0).x, pub.getVideoLocation().itemsList.get(0).y);
                            }
                        } else if (pub.getType() == 5) {
                            arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(key).setVisible(true);
                            if (pub.getLon() != 0 && pub.getLat() != 0) {
                                mapPos = new MapPos(pub.getLon(), pub.getLat());
                            }

                            // Negative azimuths are moved into 0..360, for example -30 becomes
                            // 330. Non-negative values pass through unchanged, and azimuth text
                            // that does not parse as a number counts as 0.
                            double azimuth = StringUtil.getDouble(pub.getAzimuth(), 0);
                            double angle = azimuth < 0 ? (360.0 + azimuth) : azimuth;
                            MapPosVectorVector m_lastMapPosList = new MapPosVectorVector();

                            PolygonStyleBuilder m_lastPolygonStyleBuilder = new PolygonStyleBuilder();
                            m_lastPolygonStyleBuilder.setColor(new Color(0x33ff0000));
                            Polygon m_lastPolygon;

                            LineStyleBuilder lsb = new LineStyleBuilder();
                            lsb.setColor(new Color(0xFF0000FF));
                            lsb.setWidth(2);
                            m_lastPolygonStyleBuilder.setLineStyle(lsb.buildStyle());
                            // The helper may return null; in that case nothing is added and
                            // `playingPolygon` stays null, so the next call has nothing to remove.
                            m_lastPolygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext,m_proj,pub.getAltitude(), angle, pub.getYuntai(),
                                    77, pub.getLon(),pub.getLat(), m_lastPolygonStyleBuilder.buildStyle());
                            // Kept so that the next `setArrowMSEL` call can remove this polygon
                            // from the data source.
                            playingPolygon = m_lastPolygon;
                            if (m_lastPolygon != null) {
                                m_vdsPolygon.add(m_lastPolygon);
                            }




                        } else if (pub.getType() == 7) {
                            // Type 7 shares the type 5 icon but takes its position from the first
                            // video location point and draws no polygon.
                            arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(key).setVisible(true);
                            if (pub.getVideoLocation() != null && pub.getVideoLocation().itemsList != null
                                    && pub.getVideoLocation().itemsList.size() > 0) {
                                mapPos = new MapPos(pub.getVideoLocation().itemsList.get(0).x, pub.getVideoLocation().itemsList.get(0).y);
                            }
                        }
                        // The position found is converted by `PubDef.MapPos84ToGeoPoint` before
                        // the map moves; no position means no move.
                        if (mapPos != null) {
                            moveToCenter(PubDef.MapPos84ToGeoPoint(mapPos));
                        }
                        break;
                    }
                }
                // Skips the shared `setVisible` call at the end of the loop, so a selected marker
                // is made visible only inside a type branch. A selected marker whose media has
                // another type, or that has no matching media, keeps its old visibility.
                continue;
            } else if (selId.equals("")) {
                for (Media pub : medias) {
                    if (pub.getId().equals(key)) {
                        if(pub.getType() == 7 || pub.getType() == 5) {
                            arrowMarkers.get(key).setStyle(planeMSBNormalStyle);
                        } else {
                            arrowMarkers.get(key).setStyle(getNomalMSB().buildStyle());
                        }
                    }
                }
            } else {
                // Unlike the empty-id branch, this one starts from the shared normal style, so a
                // marker with no matching media still gets reset to it.
                MarkerStyle style = nomalMSBStyle;
                for (Media pub : medias) {
                    if (pub.getId().equals(key) && (pub.getType() == 7 || pub.getType() == 5)) {
                        style = planeMSBNormalStyle;
                    }
                }
                arrowMarkers.get(key).setStyle(style);
            }
            // Every marker reached here, meaning all except a matched selected one, ends up
            // visible.
            arrowMarkers.get(key).setVisible(true);
        }
    }

    /*****
     * 设置是否显示保存 删除按钮
     *
     * @param show
     * @param isSave
     */
    public void setBottomActionVisiable(boolean show, boolean isSave) {
        // The null checks let this run before the views are bound. The two flags work
        // independently: `show` controls delete and `isSave` controls save.
        if (delPhotoReal != null) {
            delPhotoReal.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (savePhotoReal != null) {
            savePhotoReal.setVisibility(isSave ? View.VISIBLE : View.GONE);
        }
    }


    /*****
     * 拍摄的时候不显示快照和保存任务按钮
     */
    private boolean showBottomAction = false;
    private LinearLayout bottomActionLayout;

    /**
     * Passing true means shooting is in progress and hides the layout. Passing false restores it,
     * except in cancel or online-preview mode, where the layout is left as it is.
     */
    public void setSnapSaveBtVisiable(boolean b) {
        showBottomAction = !b;
        if (b) {
            bottomActionLayout.setVisibility(View.GONE);
        } else {
            if (mCanCancel || mIsOnlinePreview) {
                return;
            }
            //快照正常显示
            bottomActionLayout.setVisibility(View.VISIBLE);

        }

    }

    /**
     * When set, the cancel-share button replaces the normal bottom actions in `showBaord` and
     * `setSnapSaveBtVisiable`.
     */
    private boolean mCanCancel;

    /**
     * When set, the save-share button replaces the normal bottom actions; `showBaord` checks it
     * before `mCanCancel`.
     */
    private boolean mIsOnlinePreview;

    public void setDrawChange(boolean drawChange) {
        this.drawChange = drawChange;
    }

    public void setFragment(ConfigChildTaskTubenFragment checkChangeChildTaskTubenFragment) {
        this.checkChangeChildTaskTubenFragment = checkChangeChildTaskTubenFragment;
    }

    /**
     * Key of the tab whose visibility decides the first button layout in `showBaord`.
     */
    private String showAudioTabName = "";

    /**
     * Key of the tab checked second in `showBaord`; when visible, its layout overrides the one
     * chosen for the audio tab.
     */
    private String showWktTabName = "";

    /**
     * Runs only while the scroll panel is visible. When the keyboard opens, it closes the panel,
     * locks dragging and hides whatever bottom buttons the current mode shows. When the keyboard
     * closes, it re-enables dragging and rebuilds the buttons from the visible tab, unless the
     * panel has exited. For example, in normal mode with remark "zjd" and the audio tab visible,
     * `dikuaiImg` and `view_draw` show, and `splitView` shows only if `allowSplitSpot` allows it.
     */
    @Override
    public void showBaord(boolean isShow) {
        if (scrollLayout != null && scrollLayout.getVisibility() == View.VISIBLE) {
            if (isShow) {
                scrollLayout.setToClosed();
                scrollLayout.setEnable(false);
                //键盘弹出时隐藏快照、地块标注、保存、取消等底部按钮
                if (!mIsOnlinePreview && bottomAction.getVisibility() == View.VISIBLE) {
                    bottomAction.setVisibility(View.GONE);
                }
                if (!mIsOnlinePreview && dikuaiImg.getVisibility() == View.VISIBLE) {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (!mIsOnlinePreview && splitView.getVisibility() == View.VISIBLE) {
                    splitView.setVisibility(View.GONE);
                }
                if (!mIsOnlinePreview && view_draw.getVisibility() == View.VISIBLE) {
                    view_draw.setVisibility(View.GONE);
                }
                if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                    bottomSaveShareBtn.setVisibility(View.GONE);
                }
                if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            } else {
                scrollLayout.setEnable(true);
                //面板已退出时不调整底部按钮
                if ((scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT)) {
                    return;
                }
                // Maps a null or empty name to the key "", because `Hashtable.get` throws on a
                // null key.
                ConfigTaskTab3Fragment fragment = tabFragments.get(TextUtils.isEmpty(showAudioTabName) ? "" : showAudioTabName);
                if (fragment != null && fragment.isVisible()) {
                    if (mIsOnlinePreview) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        splitView.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.VISIBLE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    } else if (mCanCancel) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        splitView.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    } else {
                        // Tasks with remark "zjd" swap the snapshot actions for the plot and draw
                        // buttons while this tab is visible.
                        if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.VISIBLE);
                            if (taskInfo != null && taskInfo.allowSplitSpot()) {
                                splitView.setVisibility(View.VISIBLE);
                            } else {
                                splitView.setVisibility(View.GONE);
                            }
                            view_draw.setVisibility(View.VISIBLE);
                        } else {
                            bottomAction.setVisibility(View.VISIBLE);
                            dikuaiImg.setVisibility(View.GONE);
                            splitView.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                        }
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }
                }
                // Runs after the audio-tab check, so if both tabs are visible the settings from
                // this block win.
                if (tabFragments != null && tabFragments.size() > 0) {
                    fragment = tabFragments.get(showWktTabName);
                    if (fragment != null && fragment.isVisible()) {
                        if (mIsOnlinePreview) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            splitView.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.VISIBLE);
                        } else if (mCanCancel) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            splitView.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.VISIBLE);
                            // Returns early so that the hide on the shared line below does not
                            // undo the cancel-share button just shown.
                            return;
                        } else {
                            //目标信息不显示快照
                            bottomAction.setVisibility(View.GONE);
                            // On this tab the "zjd" rule is the reverse of the audio tab's: those
                            // tasks hide the plot and split buttons, and other tasks show them.
                            if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                                dikuaiImg.setVisibility(View.GONE);
                                splitView.setVisibility(View.GONE);
                            } else {
                                dikuaiImg.setVisibility(View.VISIBLE);
                                if (taskInfo != null && taskInfo.allowSplitSpot()) {
                                    splitView.setVisibility(View.VISIBLE);
                                } else {
                                    splitView.setVisibility(View.GONE);
                                }
                            }
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                        }
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }
                }
            }
        }


    }

    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;

    /***删除工作底稿按钮*/
    private LinearLayout delPhotoReal;

    /***保存*/
    private LinearLayout savePhotoReal;

    private ScrollLayout scrollLayout;

    private ImageView task_detail_video_iv;
    private LinearLayout task_detail_video_ll;
    private TextView task_detail_video_tv;

    /**
     * Registers the receivers before `addLayout` and then hides the activity's measure,
     * precise-location and chat controls. `mContext` must be a `MainActivity`, otherwise the casts
     * throw `ClassCastException`.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        if (cloudResultReciver == null) {
            cloudResultReciver = new CloudResultReciver();
            IntentFilter newCloudResultFilter = new IntentFilter("new.cloud.result");
            mContext.registerReceiver(cloudResultReciver, newCloudResultFilter);
        }
        if (mGalleryDelReceiver == null) {
            mGalleryDelReceiver = new GalleryDelReceiver();
            IntentFilter gdelFilter = new IntentFilter("task.change");
            mContext.registerReceiver(mGalleryDelReceiver, gdelFilter);
        }
        addLayout();
        ((MainActivity) mContext).setMeasureVisible(View.GONE);
        ((MainActivity) mContext).setMapPreciseLocation(View.GONE);
        ((MainActivity) mContext).hideSobotBtn();
    }
}
