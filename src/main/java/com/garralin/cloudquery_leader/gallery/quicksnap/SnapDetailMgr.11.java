/*
 * Shows one gallery record on a map and drives its detail screen. The record's outline is drawn as
 * polygons into m_vdsPolygon, and its media of chosen types are passed to showMediaLayer. A marker
 * for one media item can then be highlighted. The navigation and cloud icons are set from the
 * record's points and its cloud query states, and the bottom action bars are shown or hidden. The
 * gallery, medias, m_vdsPolygon and arrowMarkers fields are shared by every refresh and select
 * method. gallery and m_vdsPolygon must be set before refreshLayerDatas(String) runs, and
 * removeLayout clears the layers and unregisters both receivers.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.GalleryJbxxFragment;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.functions.Consumer;

/**
 * Keeps one gallery record, the media loaded for it and the map elements drawn for them in fields
 * that every refresh, select and remove method reads and resets.
 */
public class SnapDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private ViewGroup snapDetailLayout;
    private ImageView snapDetailIvNav;
    private ImageView snapDetailIvCloud;

    private List<Media> medias = new ArrayList<>();
    private Gallery gallery;
    private ExternalSituationFragment situationFragment;
    private GalleryJbxxFragment jbxxFragment;
    private boolean mIsOnlinePreview;//是否是在线查看

    /**
     * Created on the first default-name lookup and reused after that, and dismissed in both the
     * success and the error consumer so it cannot stay on screen.
     */
    ProgressDialog mProgress;

    private CloudResultReciver cloudResultReciver;

    private GalleryDelReceiver mGalleryDelReceiver;


    /**
     * Sets mIsDeleted only for a broadcast whose "isAdd" extra is false; when the extra is absent
     * it defaults to true, so such a broadcast is ignored.
     */
    class GalleryDelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                ArrayList<String> arrayList = intent.getStringArrayListExtra("taskIds");
                // The null checks let a broadcast arrive before a gallery is bound, or for a
                // gallery without an id, without throwing.
                if (arrayList != null && gallery != null && gallery.getId() != null && arrayList.contains(gallery.getId())) {
                    mIsDeleted = true;
                }
            }
        }
    }


    /**
     * Holds the record's polygons, the marker of the playing video and the selected photo's range
     * polygon, so clearing it removes all of them from the map at once.
     */
    private LocalVectorDataSource m_vdsPolygon = null;

    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();//媒体快照点集合
    private Polygon playingPolygon;//正在播放的Polygon
    /**
     * Set true whenever a new shape is applied through refreshLayerDatas(String).
     */
    private boolean plotAreaChange;
    private Marker playingVideoMaker;
    /**
     * Receives error text from the gallery database calls; its contents are added to the toast
     * when the default name cannot be found.
     */
    private StringBuffer error = new StringBuffer();
    private boolean isDrawShap = false;

    private GpsUtils mGpsUtils;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;

    private boolean mIsDeleted = false;//当前记录是否被删除了

    /**
     * Replaces the record's shape with the given WKT, redraws it, recomputes the area and centre,
     * re-marks photo media, zooms to the shape and then looks up a default name in the background.
     * A null shape clears the layers and skips all geometry steps.
     */
    public void refreshLayerDatas(String shape) {
        isDrawShap = true;
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        gallery.setShape(shape);
        if (shape != null) {
            // The WKT is turned into WKB and read back as a JTS geometry. If parsing fails a toast
            // is shown and the method returns, leaving the layers cleared and the new shape
            // already stored on gallery.
            byte[] geomBytes = GeometryUtil.getWkbFromWkt(shape);
            WKBReader wkbReader = new WKBReader();
            Geometry geometry;
            try {
                geometry = wkbReader.read(geomBytes);
            } catch (Exception err) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + err.toString());
                return;
            }

            NumberFormat fmt = new DecimalFormat("##0.0");
            // The area from MapUtil is divided by 666.66 and formatted with one decimal, so
            // 1333.32 becomes "2.0".
            gallery.setMj(fmt.format(MapUtil.getArea(geometry) / 666.66));
            List<Polygon> polygons;
            // The app flag decides whether the polygons are built with the GCJ-02 variant or the
            // plain one; both get the same two colour values.
            if (mApp.is_gcj02) {
                polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0x00FF0000, 0xFFFF0000);
            } else {
                polygons = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0x00FF0000, 0xFFFF0000);
            }
            if (null != polygons && polygons.size() > 0) {
                for (Polygon polygon : polygons) {
                    m_vdsPolygon.add(polygon);
                }
            }

            //初始化多边形中心点
            ArrayList<GeoPoint> listGeoPoint = MapUtil.getGeoPointList(geometry);
            // Computes the centre as the plain average of all vertices. Each sum is a long divided
            // by the count as integers before scaling, so mLat values 30000000 and 30000003 give
            // 60000003 / 2 = 30000001, and 30000001 / 1E6 = 30.000001.
            long x = 0, y = 0;
            if (null != listGeoPoint && listGeoPoint.size() != 0) {
                for (GeoPoint pnt : listGeoPoint) {
                    x += pnt.mLat;
                    y += pnt.mLon;
                }
                gallery.setLat(x / listGeoPoint.size() / 1E6);
                gallery.setLon(y / listGeoPoint.size() / 1E6);
            }
        }
        //做标
        for (Media m : medias) {
            if (m.getType() == 1) {
                showMediaLayer(m);
            }
        }
        //重新定位
        focusAndZoomToGalleryShape(gallery);
        //更新默认名称
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        // The dialog cannot be dismissed by the user, so input waits until the name lookup
        // succeeds or fails.
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("请稍后...");
        mProgress.show();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                StringBuffer nameBuffer = new StringBuffer();
                // The lookup uses the centre just computed. With a null shape it uses whatever lat
                // and lon the gallery already held.
                if (GalleryDbManager.getInstance(mContext).getGalleryName(mApp, gallery.getLon(), gallery.getLat(), nameBuffer, error)) {
                    emitter.onNext(nameBuffer.toString());
                    emitter.onComplete();
                } else {
                    // An error is only emitted while the subscription is live, so a disposed
                    // stream gets no callback.
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Throwable("获取默认名称失败！" + error.toString()));
                    }
                }
            }
        }).compose(RxJavaUtil.<String>transformerToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String name) throws Exception {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                // A null name is stored as an empty string, and then both fragments are updated if
                // they exist.
                gallery.setName(name == null ? "" : name);/*名称*/
                if (situationFragment != null)
                    situationFragment.setPlaceName(gallery.getName());
                if (jbxxFragment != null)
                    jbxxFragment.setOriginGallery(gallery);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Redraws the record's shape. Unless this is an online preview, the media list is reloaded
     * from the database and types 1, 2, 5 and 7 are marked. An online preview keeps the media
     * already in memory and leaves them unmarked. locate(false) is only called when the database
     * read succeeds and a locate is requested.
     */
    public void refreshLayerDatas(boolean isNeedLocate) {
        if (m_vdsPolygon != null)
            m_vdsPolygon.clear();
        if (arrowMarkers != null)
            arrowMarkers.clear();
        showGalleryShapeLayer();
        if (!mIsOnlinePreview) {
            medias.clear();
            if (GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), medias, error)) {
                for (Media m : medias) {
                    if (m.getType() == 1 || m.getType() == 2 || m.getType() == 5 || m.getType() == 7) {
                        showMediaLayer(m);
                    }
                }
                if (isNeedLocate) {
                    locate(false);
                }
            }
        }
    }

    /**
     * 根据是否存在位置点设置导航图标状态
     */
    public void refreshNavIcon() {
        boolean flag = false;
        // The icon is selected (no position) unless the record has polygon points or some type 1
        // media has both a non-zero lat and a non-zero lon. An online preview checks the in-memory
        // list. Otherwise a fresh database list is read without touching medias, and a failed read
        // counts as no position.
        if (MapUtil.getGeoPointList(gallery) == null) {//多边形点为空
            if (mIsOnlinePreview) {
                for (Media media : medias) {
                    if (media.getType() == 1 && media.getLat() != 0.0 && media.getLon() != 0.0) {

                        flag = true;
                        break;
                    }
                }
            } else {
                List<Media> mediaList = new ArrayList<>();
                if (GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), mediaList, error)) {
                    for (Media media : mediaList) {
                        if (media.getType() == 1 && media.getLat() != 0.0 && media.getLon() != 0.0) {
                            flag = true;
                            break;
                        }
                    }
                }
            }
        } else {
            flag = true;
        }
        if (flag) {
            snapDetailIvNav.setSelected(false);
        } else {

            snapDetailIvNav.setSelected(true);
        }
    }

    @Override
    public void removeLayout() {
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
        if (mGpsUtils != null && mOnSatelliteListener != null) {
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }
        if (mGpsUtils != null) {
            mGpsUtils.removeSatelliteListener();
        }
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }
        try {
            MediaManager.release();
        } catch (Exception e) {

        }
    }

    public void resetCloudIcon() {
        // An online preview, or a record without a request id, always shows the plain cloud icon.
        if (mIsOnlinePreview || TextUtils.isEmpty(gallery.getRequestId())) {
            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
            return;
        }
        CloudServiceRoot root = new CloudServiceRoot();
        root.setRequestId(gallery.getRequestId());
        // If the stored query cannot be read, the icon keeps its current image.
        if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {
            List<Integer> listWaiting = new ArrayList<Integer>();// 查询未完成
            List<Integer> listError = new ArrayList<Integer>();// 已响应，但出错
            List<Integer> listReceived = new ArrayList<Integer>();// 已响应且正确返回
            // State 1 counts as received, 3 as waiting and -1 as error; any other state is in none
            // of the lists.
            for (CloudService cs : root.getCloudServices()) {
                int nTag = cs.tag;
                int iState = cs.state;
                if (iState == 1)// 查询完成
                {
                    listReceived.add(nTag);
                } else if (iState == 3)// 查询未完成
                {
                    listWaiting.add(nTag);
                } else if (iState == -1)// 错误
                {
                    listError.add(nTag);
                }
            }
            // For example, states 1, -1, 1 sum to the full count and give the result icon. States
            // 3, -1, 3 give the plain icon. States 1, 3, 3 match neither check and give the
            // in-progress icon. An empty service list gives the result icon, because 0 equals 0.
            if (listReceived.size() + listError.size() == root.getCloudServices().size()) {
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
            } else if (listWaiting.size() + listError.size() == root.getCloudServices().size()) {
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
            } else {
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
            }
        }
    }

    /**
     * Selects the marker whose key equals strID: it gets the selected style and the map centres on
     * its media. All other markers are hidden. Passing "" selects nothing and shows every marker
     * with its normal style. strID must not be null. The previous video marker and range polygon
     * are removed first, so at most one of each is on the map.
     */
    public void setArrowMSEL(String strID) {
        if (playingVideoMaker != null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }
        if (playingPolygon != null) {
            m_vdsPolygon.remove(playingPolygon);
            playingPolygon = null;
        }

        for (String strKey : arrowMarkers.keySet()) {
            if (strKey.equals(strID)) {
                for (Media m : medias) {
                    if (m.getId().equals(strKey)) {
                        MapPos mapPos = null;
                        if (m.getType() == 1) {
                            arrowMarkers.get(strKey).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(strKey).setVisible(true);
                            // Type 1 uses the media's own lon and lat. Types 2 and 7 use the first
                            // video location item, and have no centre when there are no items.
                            mapPos = new MapPos(m.getLon(), m.getLat());
                        } else if (m.getType() == 2) {
                            arrowMarkers.get(strKey).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(strKey).setVisible(true);
                            if (m.getVideoLocation().itemsList != null && m.getVideoLocation().itemsList.size() > 0) {
                                mapPos = new MapPos(m.getVideoLocation().itemsList.get(0).x, m.getVideoLocation().itemsList.get(0).y);
                            } else {
                                mapPos = null;
                            }
                        } else if (m.getType() == 5) {
                            arrowMarkers.get(strKey).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(strKey).setVisible(true);
                            // A zero lat or lon means no centre. The range polygon is still built
                            // from the same values.
                            if (m.getLon() == 0.0d || m.getLat() == 0.0d) {
                                mapPos = null;
                            } else {
                                mapPos = new MapPos(m.getLon(), m.getLat());
                            }
                            double azimuth = 0.0;
                            // Negative azimuths are moved into 0–360, so -30 becomes 330.
                            if (Double.valueOf(m.getAzimuth()) < 0) {
                                azimuth = Double.valueOf(m.getAzimuth()) + 360.0f;
                            } else {
                                azimuth = Double.valueOf(m.getAzimuth());
                            }
                            new MapPosVectorVector();
                            PolygonStyleBuilder builder = new PolygonStyleBuilder();
                            builder.setColor(new Color(0x33FF0000));
                            LineStyleBuilder lsb = new LineStyleBuilder();
                            lsb.setColor(new Color(0xFF0000FF));
                            lsb.setWidth(2);
                            builder.setLineStyle(lsb.buildStyle());
                            // The range is built from altitude, the normalised azimuth, the yuntai
                            // value and a fixed 77.0, and is added only when a polygon comes back.
                            playingPolygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext, m_proj, m.getAltitude(), azimuth, m.getYuntai(), 77.0, m.getLon(), m.getLat(), builder.buildStyle());
                            if (playingPolygon != null) {
                                m_vdsPolygon.add(playingPolygon);
                            }
                        } else if (m.getType() == 7) {
                            arrowMarkers.get(strKey).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(strKey).setVisible(true);
                            if (m.getVideoLocation() != null && m.getVideoLocation().itemsList != null && m.getVideoLocation().itemsList.size() > 0) {
                                mapPos = new MapPos(m.getVideoLocation().itemsList.get(0).x, m.getVideoLocation().itemsList.get(0).y);
                            } else {
                                mapPos = null;
                            }
                        }
                        // The MapPos is built as (lon, lat) and converted through
                        // PubDef.MapPos84ToGeoPoint before centring.
                        if (mapPos != null) {
                            moveToCenter(PubDef.MapPos84ToGeoPoint(mapPos));
                        }
                        // Only the first media item with this id is handled.
                        break;
                    }
                }

            } else {
                if (strID.equals("")) {
                    for (Media m : medias) {
                        if (m.getId().equals(strKey)) {
                            if (m.getType() == 5 || m.getType() == 7)
                                arrowMarkers.get(strKey).setStyle(getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                            else
                                arrowMarkers.get(strKey).setStyle(getNomalMSB().buildStyle());
                        }
                    }
                    arrowMarkers.get(strKey).setVisible(true);
                } else {
                    arrowMarkers.get(strKey).setVisible(false);
                }
            }
        }
    }

    /**
     * Receives error text from the cloud query lookup in resetCloudIcon.
     */
    private StringBuffer strErr = new StringBuffer();

    private Projection m_proj;

    private LinearLayout delPhotoReal;
    private LinearLayout savePhotoReal;

    private LinearLayout bottomActionLayout;
    private FrameLayout bdsActionLayout;

    /**
     * Read only by setSnapSaveBtVisiable to decide whether the bottom bar comes back when the save
     * bar is hidden.
     */
    private boolean mCanCancel;


    /**
     * The first flag controls delPhotoReal and the second controls savePhotoReal. Null views are
     * skipped, so this can be called before the layout exists.
     */
    public void setBottomActionVisiable(boolean isSelectMode, boolean isShowDel) {
        if (delPhotoReal != null)
            delPhotoReal.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        if (savePhotoReal != null)
            savePhotoReal.setVisibility(isShowDel ? View.VISIBLE : View.GONE);
    }


    /**
     * Showing the save bar always hides the bottom bar. Hiding it brings the bottom bar back only
     * outside online preview and when mCanCancel is false; otherwise both bars end up hidden.
     */
    public void setSnapSaveBtVisiable(boolean bVisiable) {
        if (bVisiable) {
            bdsActionLayout.setVisibility(View.VISIBLE);
        } else {
            bdsActionLayout.setVisibility(View.GONE);
            if (!mIsOnlinePreview) {
                if (!mCanCancel) {
                    bottomActionLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        bottomActionLayout.setVisibility(View.GONE);
    }
}
