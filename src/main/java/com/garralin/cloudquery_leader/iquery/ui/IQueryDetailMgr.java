package com.garralin.cloudquery_leader.iquery.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.bean.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.iquery.UploadCallback;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.iquery.db.IQueryDbManager;
import com.garralin.cloudquery_leader.iquery.fragment.IQueryBaseInfoFragment;
import com.garralin.cloudquery_leader.iquery.fragment.IQueryPhotoFragment;
import com.garralin.cloudquery_leader.listener.Callback;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.OnInterceptFramLayout;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.ScreenPosVector;
import com.garralin.mobile.datasources.BitmapOverlayRasterTileDataSource;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.TileSubstitutionPolicy;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.utils.BitmapUtils;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import k0.a_2;

public class IQueryDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private ViewGroup rootLayout;
    private OnInterceptFramLayout frame;
    private ScrollLayout scrollLayout;
    private ImageView iv_satellite;
    private TextView tv_satellite;
    private ImageView backSnapDetail;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvFocus;

    private RasterTileLayer bitmapLayer;
    private Polygon playingPolygon;

    private final Projection m_proj;
    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;

    private RelativeLayout snapDetailWidgets;

    private int minOffset;
    private int maxOffset;
    private int exitOffset;

    private final FragmentManager supportFragmentManager;

    private final Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private boolean showBottomAction = false;

    private final List<Media> medias = new ArrayList<>();
    private final List<MapPos> posList = new ArrayList<>();
    private ProgressDialog mProgressDialog;
    private ProgressDialog mProgress;

    private final List<IQueryBean> historyList = new ArrayList<>();

    /**
     * The context must be the MainActivity, because it is cast to MainActivity here for the
     * fragment manager and the map projection.
     */
    public IQueryDetailMgr(Context context, ViewGroup layout, UIManager manager) {
        super(context, layout, manager);

        supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

        m_proj = ((MainActivity) context).getProjection();

        getGps();
    }

    private MapPos mCenterPos;
    private float mZoomLevel;

    private boolean isShowJbxxFG;
    private boolean isShowSituatFG;

    private boolean mIsEditable;
    private MyLocationOverlay myLocationOverlay;

    private IQueryBean bean;
    private IQueryBean tempBean;
    private ConfigTaskInfo taskInfo;
    private List<LownerConfigInfo> xcTaskList;
    private List<CloudService> cloudServices;
    private GeoPoint lastLoca;

    private boolean isCamera;

    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private GpsUtils mGpsUtils;


    HashMap<String, Media> mOnLineMediasHashMap = new HashMap<>();
    ArrayList<Media> mOnLineMediaLists = new ArrayList<>();

    /**
     * Shows the bitmap as one half-transparent raster overlay fitted to a quadrilateral of WGS84
     * corners, then zooms to those corners.
     */
    private void addBitmapOnMap(Bitmap bitmap, List<MapPos> mapPosList) {
        // The previous overlay is removed first, so at most one bitmap overlay is on the map. An
        // empty or null list therefore just clears it.
        if (bitmapLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
            bitmapLayer = null;
        }
        if (CollectionUtil.isEmpty(mapPosList)) {
            return;
        }
        com.garralin.mobile.graphics.Bitmap bit = BitmapUtils.createBitmapFromAndroidBitmap(bitmap);
        MapPosVector positions = new MapPosVector();
        ScreenPosVector sourcePoints = new ScreenPosVector();
        // The pixel anchors are bottom-left, bottom-right and top-right, with y pointing down.
        // They pair in order with posA, posB and posC below.
        ScreenPos sourcePoint1 = new ScreenPos(0, bitmap.getHeight());
        ScreenPos sourcePoint2 = new ScreenPos(bitmap.getWidth(), bitmap.getHeight());
        ScreenPos sourcePoint3 = new ScreenPos(bitmap.getWidth(), 0);
        sourcePoints.add(sourcePoint1);
        sourcePoints.add(sourcePoint2);
        sourcePoints.add(sourcePoint3);
        List<MapPos> posList = new ArrayList<>();
        ArrayList<GeoPoint> geoPointList = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(mapPosList)) {
            for (MapPos mapPos : mapPosList) {
                // Each corner is kept twice: in map projection units for the geometry below, and
                // as a GeoPoint for the zoom at the end.
                posList.add(com.garralin.cloudquery_leader.app.PubDef.getPosOnMapFrom84(m_proj, mapPos));
                geoPointList.add(com.garralin.cloudquery_leader.app.PubDef.MapPos84ToGeoPoint(mapPos));
            }
        }

        // At least four corners are required, since indices 0 to 3 are read. Edge 0-1 is taken as
        // the image width and edge 0-3 as the full available height.
        double minSide = Math.sqrt(Math.pow(posList.get(1).getX() - posList.get(0).getX(), 2) + Math.pow(posList.get(1).getY() - posList.get(0).getY(), 2));
        double maxSide = Math.sqrt(Math.pow(posList.get(0).getX() - posList.get(3).getX(), 2) + Math.pow(posList.get(0).getY() - posList.get(3).getY(), 2));
        // This is the height edge 0-3 would need to keep the bitmap's aspect ratio. Example: a
        // 400x300 bitmap with a 40-unit edge 0-1 gives 40 * 300 / 400 = 30.
        double minSideProj = minSide * bitmap.getHeight() / (double) bitmap.getWidth();


        MapPos pos0 = posList.get(0);
        MapPos pos1 = posList.get(1);
        MapPos pos2 = posList.get(2);
        MapPos pos3 = posList.get(3);

        // This is the share of edge 0-3 the image actually covers. Example: 30 / 60 = 0.5 when
        // edge 0-3 is 60 units long.
        double ratio = minSideProj / maxSide;
        // posA lies on edge 0-3, ratio/2 of that edge from its midpoint toward pos0, so the image
        // is centred along the edge. With ratio 0.5 and a 60-unit edge it sits 15 units from the
        // midpoint.
        MapPos posA = new MapPos((pos0.getX() + pos3.getX()) / 2 + (pos0.getX() - pos3.getX()) * ratio / 2,
                (pos0.getY() + pos3.getY()) / 2 + (pos0.getY() - pos3.getY()) * ratio / 2);

        // posB is the same offset on edge 1-2 toward pos1. This keeps the bottom image edge
        // parallel to edge 0-1.
        MapPos posB = new MapPos((pos1.getX() + pos2.getX()) / 2 + (pos1.getX() - pos2.getX()) * ratio / 2,
                (pos1.getY() + pos2.getY()) / 2 + (pos1.getY() - pos2.getY()) * ratio / 2);

        // posC mirrors posB toward pos2, so B to C spans ratio times edge 1-2, which is the image
        // height.
        MapPos posC = new MapPos((pos1.getX() + pos2.getX()) / 2 - (pos1.getX() - pos2.getX()) * ratio / 2,
                (pos1.getY() + pos2.getY()) / 2 - (pos1.getY() - pos2.getY()) * ratio / 2);
        positions.add(posA);
        positions.add(posB);
        positions.add(posC);

        // The overlay is only served for zoom levels 1 to 18.
        BitmapOverlayRasterTileDataSource bitmapOverlayRasterTileDataSource = new BitmapOverlayRasterTileDataSource(
                1, 18, bit, m_proj, positions, sourcePoints);

        bitmapLayer = new RasterTileLayer(bitmapOverlayRasterTileDataSource);
        bitmapLayer.setTileSubstitutionPolicy(TileSubstitutionPolicy.TILE_SUBSTITUTION_POLICY_VISIBLE);
        bitmapLayer.setLayerOpacity(0.5f);
        ((MainActivity) mContext).getMapView().getLayers().add(bitmapLayer);

        zoomToBound(geoPointList); // 到区域范围

    }

    private LinearLayout wyJbxxDetail;
    private LinearLayout wySnapDetail;
    private LinearLayout bottomAction;
    private LinearLayout bottomActionLayout;

    private ImageView snapDetailIvNav;
    private ImageView snapDetailIvCloud;

    private IQueryBaseInfoFragment jbxxFragment;
    private IQueryPhotoFragment photoFragment;
    private LinearLayout photoSnapDetail;

    private AudioRecordButton audioRecordBt;
    private View audioRecordView;

    private View bottomSave;
    private View bottomUpload;
    private LinearLayout savePhotoReal;
    private LinearLayout delPhotoReal;
    private LinearLayout backPhotoReal;

    private final StringBuffer strErr = new StringBuffer();

    private Marker playingVideoMaker;

    private r5.a_2 compositeDisposable;

    private CloudResultReciver cloudResultReciver;

    private final ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onChildScroll(int top) {

        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            LogUtils.i("scroll", "status = " + currentStatus);
            // The floating widgets are hidden only when the panel is fully closed. Every other
            // finished scroll shows them again.
            if (currentStatus == ScrollLayout.Status.CLOSED) {
                if (snapDetailWidgets != null)
                    snapDetailWidgets.setVisibility(View.GONE);
            } else {
                if (snapDetailWidgets != null)
                    snapDetailWidgets.setVisibility(View.VISIBLE);
            }
            // 控制底部按钮显示状态
            refreshBottomVisibility(currentStatus);
            // 控制浮动控件位置
            refreshWidgetLoc(currentStatus);
            if (photoFragment != null)
                photoFragment.onScrollChange();

        }

        @Override
        public void onScrollProgressChanged(float currentProgress) {

        }
    };

    private final StringBuffer strCloudAreaCode = new StringBuffer();
    private final StringBuffer strLocationName = new StringBuffer();
    private final StringBuffer returnId = new StringBuffer();
    private boolean seeXcTbDetailAfterUpload = false;

    boolean isChanged = false;

    private final StringBuffer uploadStrErr = new StringBuffer();
    private int uploadedIQueryCount = 0;
    private int totalNeedUploadCount = 0;
    private boolean isAllUploadSuccess = true;
    private boolean needFinishMgr = false;
    LownerConfigInfo uploadToBiz;
    private boolean uploadToCurBizAlready = false;
    UploadDialog uploadDialog;
    AtomicInteger verifyFalseCount = new AtomicInteger(0);

    /**
     * Shared by every item of one upload batch. The final hint appears once, when
     * uploadedIQueryCount reaches totalNeedUploadCount. isAllUploadSuccess and uploadStrErr keep
     * accumulating across the batch and are not reset here.
     */
    final UploadCallback<IQueryBean> uploadIQueryCallback = new UploadCallback<IQueryBean>() {
        @Override
        public void getOssFail(String msg) {

        }

        @Override
        public void uploadFail(String errMsg) {
            // One failure marks the whole batch as failed, even if later items succeed.
            isAllUploadSuccess = false;
            if (!TextUtils.isEmpty(errMsg)) {
                uploadStrErr.append(errMsg).append("\n");
            }

            // Failures count toward completion as well, so the batch still finishes when some
            // items fail.
            uploadedIQueryCount++;
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uploadDialog != null && uploadDialog.isShowing() && totalNeedUploadCount > 0) {
                        // The bar fills only the upper half as items finish. Example: 1 of 4 done
                        // gives 100 * (0.5 + 0.5 * 0.25) = 62.
                        uploadDialog.updateProgress((int) (100 * (0.5 + 0.5 * uploadedIQueryCount / (double) totalNeedUploadCount)), 100);
                    }

                }
            });
            // When the last report of a batch is a failure, the batch is closed here rather than
            // in uploadSuccess.
            if (uploadedIQueryCount == totalNeedUploadCount) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadDialog.dismiss();
                        String hintHead = (uploadToBiz == null ? "保存到云端失败：" : "提交失败：");
                        ToastUtil.showMsg(mContext, hintHead + uploadStrErr);
                        // The temporary edits are reverted before the screen is optionally left.
                        resetTempToOrigin();
                        if (needFinishMgr) {
                            realBack();
                        }

                    }
                });

            }
        }

        @Override
        public void uploadSuccess(IQueryBean uploadBean, StringBuffer tbId) {

            // sdqk is read before the saves below, so a change they make does not alter this flag.
            boolean isNewIQuery = (!"1".equals(bean.sdqk) && !"0".equals(bean.sdqk));
            // When submitting to a business, the new business id is recorded on the bean and the
            // bean is stored again in the local database.
            if (uploadToBiz != null) {
                jbxxFragment.save(bean);
                jbxxFragment.setOriginGallery(bean, false);
                photoFragment.resetChange();
                bean.addBizId(uploadToBiz.lowerId);
                IQueryDbManager.getInstance().addIQuery(bean);//将该bean 的上传状态更新

            } else {
                jbxxFragment.save(bean);
                jbxxFragment.setOriginGallery(bean, true);
                photoFragment.resetChange();
            }
            Log.i("iquery", "after uploadSuc: " + bean.sdqk);
            if (taskInfo == null) {
                // 无关联任务时发送广播通知刷新列表
                Intent intent = new Intent("iquery.detail.change");
                intent.putExtra("xcid", uploadBean.xcId);
                a_2.b(mContext.getApplicationContext()).d(intent);
            }

            // This counts the same way as uploadFail, so either path can complete the batch.
            uploadedIQueryCount++;
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uploadDialog != null && uploadDialog.isShowing() && totalNeedUploadCount > 0) {
                        uploadDialog.updateProgress((int) (100 * (0.5 + 0.5 * uploadedIQueryCount / (double) totalNeedUploadCount)), 100);
                    }

                }
            });
            if (uploadedIQueryCount == totalNeedUploadCount) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadDialog.dismiss();

                        // Earlier failures in the same batch still produce the failure hint, even
                        // though this last item succeeded.
                        if (isAllUploadSuccess) {
                            String hintHead = (uploadToBiz == null ? "保存到云端成功" : "提交完成");
                            ToastUtil.showMsg(mContext, hintHead);
                        } else {
                            String hintHead = (uploadToBiz == null ? "保存到云端失败：" : "提交失败：");
                            ToastUtil.showMsg(mContext, hintHead + uploadStrErr);
                        }


                        // The verify dialog comes first. onFail does nothing, so
                        // afterUploadSuccess runs only if the dialog reports success.
                        if (verifyFalseCount.intValue() > 0) {
                            showVerifyFalseDlg(verifyFalseCount.intValue(), new Callback() {
                                @Override
                                public void onSuccess(boolean isAppointment) {
                                    // 无论核查选项是否勾选都要执行后续操作
                                    afterUploadSuccess(isNewIQuery, tbId);
                                }

                                @Override
                                public void onFail(String str) {

                                }
                            });
                        } else {
                            afterUploadSuccess(isNewIQuery, tbId);
                        }

                    }
                });

            }

        }

        @Override
        public void uploadSuc(IQueryBean iQueryBean, PubDef.GwMessage gwMessage) {

        }
    };

}
