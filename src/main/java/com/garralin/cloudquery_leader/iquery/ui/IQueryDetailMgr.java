/*
 * Runs the detail screen for one inspection record (IQueryBean) on top of the shared map. A
 * sliding panel holds a base-info fragment and a photo fragment, and the record's boundary, media
 * markers and camera footprints are all drawn into one vector data source. showLayout(IQueryBean,
 * ...) must come first: it stores the record and an editable copy, tempBean, which the base-info
 * fragment fills in. Saving and submitting upload pending media files first and then the record,
 * counting finished uploads so shared callbacks can close the progress dialog and choose the next
 * screen. destroyLayout resets the shared lists, markers, subscriptions and receiver.
 */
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
import com.garralin.cloudquery_leader.app.PubDef;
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

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.DatabaseIntegrityException;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.enumconstant.Constant;
import com.garralin.cloudquery_leader.configtask.util.XcTaskUtil;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.net.download.DownloadManager;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import java.io.File;
import com.garralin.cloudquery_leader.app.net.interf.XcInterface;
import com.garralin.cloudquery_leader.configtask.enumconstant.TaskMode;
import com.garralin.cloudquery_leader.net.download.DownloadListener;
import garralin.tdtlibrary.util.DateUtil;
import java.util.Iterator;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.Md5Util;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import java.util.UUID;
import com.garralin.cloudquery_leader.util.checkcodealgorithm.SM3Utils;
import android.app.Activity;
import android.content.IntentFilter;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudSendUtil;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.WindowManager;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.app.net.interf.CloudQueryInterface;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.view.GuideDialog;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.garralin.cloudquery_leader.app.Constant_SharedPreference;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.net.interf.CommonInterface;
import com.garralin.cloudquery_leader.app.net.interf.MediaInterface;
import com.garralin.cloudquery_leader.iquery.IQueryUploadManager;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import java.math.BigDecimal;
import org.json.JSONObject;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.configtask.ui.TaskUtil;
import java.util.Map;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import android.content.BroadcastReceiver;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import org.json.JSONException;

/**
 * Acts as one UI manager in the app's manager stack. Every button wired in bindClick is handled in
 * onClick, and keyboard show/hide events from the base-info fragment arrive through showBaord.
 */
public class IQueryDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * Built once by initUI and then reused. destroyLayout sets it back to null, and that null is
     * what makes addLayout build a fresh view tree on the next show.
     */
    private ViewGroup rootLayout;
    private OnInterceptFramLayout frame;
    private ScrollLayout scrollLayout;
    private ImageView iv_satellite;
    private TextView tv_satellite;
    private ImageView backSnapDetail;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvFocus;

    /**
     * Half-transparent raster overlay of the record's downloaded image. addBitmapOnMap removes any
     * previous overlay before adding a new one, so this class manages at most one. hiddenLayout
     * detaches it and showLayoutFromStack attaches it again.
     */
    private RasterTileLayer bitmapLayer;
    /**
     * Camera footprint polygon of the drone photo or video frame currently selected. setArrowMSEL
     * and updateVideoMSEL remove it from m_vdsPolygon before drawing the next one, so only one
     * footprint is shown.
     */
    private Polygon playingPolygon;

    /**
     * Projection of the main map, taken from MainActivity. Every conversion in this class between
     * WGS84 positions and internal map coordinates goes through it.
     */
    private final Projection m_proj;
    /**
     * One data source holds every vector this screen draws: boundary polygons, media arrow
     * markers, the playing-video marker and the footprint polygon. Clearing it removes all of them
     * at once, which is why showIQueryPolygon must run before the marker methods.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;

    private RelativeLayout snapDetailWidgets;

    private int minOffset;
    /**
     * Height of the opened panel in pixels. initUI sets it to half the real screen height plus
     * 54dp. moveToCenter and zoomToCenter subtract it from the screen height to find the map area
     * still visible above the panel.
     */
    private int maxOffset;
    /**
     * Panel offset for the collapsed exit state, 104dp in pixels. It is applied again together
     * with maxOffset whenever the content height changes or the layout comes back from the stack.
     */
    private int exitOffset;

    private FragmentManager supportFragmentManager;

    /**
     * Arrow markers keyed by media id, so a marker can be replaced or restyled when the same media
     * is drawn or selected again. Hashtable rejects null keys and values, so every media drawn
     * here needs a non-null id.
     */
    private final Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    /**
     * True while the photo action bar (delete, save, back) should replace the save/upload bar.
     * setSnapSaveBtVisiable writes it, refreshBottomVisibility reads it, and destroyLayout resets
     * it to false.
     */
    private boolean showBottomAction = false;

    /**
     * Local media rows of the current record, reloaded from the database by getAndShowMediaLayers
     * and refreshLayerDatas. The selection methods and the navigation fallback look media up here
     * by id.
     */
    private final List<Media> medias = new ArrayList<Media>();
    /**
     * WGS84 corner points of the record. After showIQueryPolygon it holds two points, the envelope
     * minimum and maximum; after showIQueryBitmapLayer it holds the pairs parsed from
     * bean.location. When it is empty, the focus button only shows a toast and navigation falls
     * back to photo positions.
     */
    private final List<MapPos> posList = new ArrayList<MapPos>();
    /**
     * Shared by history loading, cloud queries and the task-detail jumps. It is created lazily and
     * reused, so each flow sets its own message before showing it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Separate dialog, shown only while a finished voice recording is being turned into a media
     * row, so it never competes with mProgressDialog.
     */
    private ProgressDialog mProgress;

    /**
     * Filled on an io thread by XcInterface.getXcHistory and then emitted to the main thread, so
     * the same list object is read on both threads.
     */
    private final List<IQueryBean> historyList = new ArrayList<>();

    /**
     * The context must be the MainActivity, because the fragment manager and the projection are
     * taken from it. getGps runs here so that mGpsUtils already exists when initUI registers the
     * satellite listener.
     */
    public IQueryDetailMgr(Context context, ViewGroup layout, UIManager manager) {
        super(context, layout, manager);

        supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

        m_proj = ((MainActivity) context).getProjection();

        getGps();
    }

    /**
     * Map focus and zoom saved by hiddenLayout and restored by showLayoutFromStack, so coming back
     * to this screen shows the map as it was left.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;

    /**
     * isShowJbxxFG is true while the base-info tab is shown. showBaord brings the save/upload bar
     * back only in that case.
     */
    private boolean isShowJbxxFG;
    private boolean isShowSituatFG;

    /**
     * Taken from showLayout's isEditable argument. refreshEditable derives touch interception, the
     * bottom bar's enabled state and the panel's interception flag from its negation.
     */
    private boolean mIsEditable;
    private MyLocationOverlay myLocationOverlay;

    /**
     * bean is the stored record. tempBean is a copy handed to the base-info fragment for editing,
     * so edits reach bean only after a successful upload or an explicit save. resetTempToOrigin
     * discards edits by copying bean again.
     */
    private IQueryBean bean;
    private IQueryBean tempBean;
    /**
     * When non-null, the record belongs to a task. Submitting then goes straight to
     * taskInfo.f_bizid, and after a successful upload the list-refresh broadcast is skipped.
     */
    private ConfigTaskInfo taskInfo;
    //保存获取到的项目列表信息功能标识
    private List<LownerConfigInfo> xcTaskList;
    /**
     * Service list built by sendNewCloudQueryOld and then read again by its background step and
     * its success handler.
     */
    private List<CloudService> cloudServices;
    /**
     * Map focus recorded after the last locate that moved the map. locate compares the current
     * focus with it and skips re-centring when the map has not moved.
     */
    private GeoPoint lastLoca;

    /**
     * Chooses the starting tab: true opens the photo fragment first, false the base-info fragment.
     */
    private boolean isCamera;

    /**
     * mGpsUtils comes from getGps in the constructor. The listener is created once in initUI and
     * removed again in destroyLayout.
     */
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private GpsUtils mGpsUtils;


    /**
     * Online media from all history records, de-duplicated by server path. The map gives the
     * lookup; the list keeps first-seen order for the photo fragment.
     */
    HashMap<String, Media> mOnLineMediasHashMap = new HashMap<>();
    ArrayList<Media> mOnLineMediaLists = new ArrayList<>();

    /**
     * Places a bitmap as a raster overlay inside the quadrilateral mapPosList while keeping the
     * bitmap's aspect ratio. Any earlier overlay is removed first, and an empty list only removes
     * it. The list must hold four WGS84 corners, because indexes 0 to 3 are read. Edge 0-1 is
     * taken as the width and edge 0-3 as the height. The image is fitted as a full-width strip
     * centred on the height axis, and the map then zooms to the corners.
     */
    private void addBitmapOnMap(Bitmap bitmap, List<MapPos> mapPosList) {
        if (bitmapLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
            bitmapLayer = null;
        }
        if (CollectionUtil.isEmpty(mapPosList)) {
            return;
        }
        com.garralin.mobile.graphics.Bitmap bit = BitmapUtils.createBitmapFromAndroidBitmap(bitmap);
        MapPosVector positions = new MapPosVector();
        // Three bitmap pixel anchors, (0,h), (w,h) and (w,0), in the bitmap's own y-down pixel
        // space. The data source maps them onto posA, posB and posC in that order.
        ScreenPosVector sourcePoints = new ScreenPosVector();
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
                posList.add(com.garralin.cloudquery_leader.app.PubDef.getPosOnMapFrom84(m_proj, mapPos));
                geoPointList.add(com.garralin.cloudquery_leader.app.PubDef.MapPos84ToGeoPoint(mapPos));
            }
        }

        // minSide is the length of edge 0-1 and maxSide the length of edge 0-3, both in projected
        // map units. minSideProj is how long edge 0-3 would need to be for the bitmap to keep its
        // width-to-height ratio across edge 0-1.
        double minSide = Math.sqrt(Math.pow(posList.get(1).getX() - posList.get(0).getX(), 2) + Math.pow(posList.get(1).getY() - posList.get(0).getY(), 2));
        double maxSide = Math.sqrt(Math.pow(posList.get(0).getX() - posList.get(3).getX(), 2) + Math.pow(posList.get(0).getY() - posList.get(3).getY(), 2));
        double minSideProj = minSide * bitmap.getHeight() / (double) bitmap.getWidth();


        MapPos pos0 = posList.get(0);
        MapPos pos1 = posList.get(1);
        MapPos pos2 = posList.get(2);
        MapPos pos3 = posList.get(3);

        // ratio shrinks each side edge about its midpoint. Example: edge 0-1 is 100 units, edge
        // 0-3 is 200 units, and the bitmap is 400x200 px. Then minSideProj = 100*200/400 = 50 and
        // ratio = 0.25. posA sits 25 units from the midpoint of edge 0-3 toward pos0, and posB and
        // posC sit 25 units either side of the midpoint of edge 1-2. The result is a 100x50 image
        // centred in the box.
        double ratio = minSideProj / maxSide;
        MapPos posA = new MapPos((pos0.getX() + pos3.getX()) / 2 + (pos0.getX() - pos3.getX()) * ratio / 2,
                (pos0.getY() + pos3.getY()) / 2 + (pos0.getY() - pos3.getY()) * ratio / 2);

        MapPos posB = new MapPos((pos1.getX() + pos2.getX()) / 2 + (pos1.getX() - pos2.getX()) * ratio / 2,
                (pos1.getY() + pos2.getY()) / 2 + (pos1.getY() - pos2.getY()) * ratio / 2);

        MapPos posC = new MapPos((pos1.getX() + pos2.getX()) / 2 - (pos1.getX() - pos2.getX()) * ratio / 2,
                (pos1.getY() + pos2.getY()) / 2 - (pos1.getY() - pos2.getY()) * ratio / 2);
        positions.add(posA);
        positions.add(posB);
        positions.add(posC);

        // The overlay source warps the bitmap so that the three source anchors land on posA, posB
        // and posC.
        BitmapOverlayRasterTileDataSource bitmapOverlayRasterTileDataSource = new BitmapOverlayRasterTileDataSource(
                1, 18, bit, m_proj, positions, sourcePoints);

        bitmapLayer = new RasterTileLayer(bitmapOverlayRasterTileDataSource);
        bitmapLayer.setTileSubstitutionPolicy(TileSubstitutionPolicy.TILE_SUBSTITUTION_POLICY_VISIBLE);
        // Half opacity keeps the base map readable under the image.
        bitmapLayer.setLayerOpacity(0.5f);
        ((MainActivity) mContext).getMapView().getLayers().add(bitmapLayer);

        // Zooms to the original four corners rather than to the fitted strip, so the whole box
        // stays in view.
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
    private LinearLayout delPhotoReal, backPhotoReal;

    private final StringBuffer strErr = new StringBuffer();

    private Marker playingVideoMaker;

    private CompositeDisposable compositeDisposable;

    private CloudResultReciver cloudResultReciver;

    /**
     * Runs when the panel settles. The floating buttons hide in CLOSED and show in every other
     * status. The bottom bars and the button positions follow the new status, and the photo
     * fragment is told about the change.
     */
    private final ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onChildScroll(int top) {

        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            LogUtils.i("scroll", "status = " + currentStatus);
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

    /**
     * Filled by addNewCloudQuery for each service in sendNewCloudQueryOld with the area code, the
     * location name and the server-side id. The same buffers are reused for every service.
     */
    private final StringBuffer strCloudAreaCode = new StringBuffer();
    private final StringBuffer strLocationName = new StringBuffer();
    private final StringBuffer returnId = new StringBuffer();
    /**
     * Taken from the latest uploadData call. afterUploadSuccess opens the task detail only when it
     * is true.
     */
    private boolean seeXcTbDetailAfterUpload = false;

    /**
     * Set by save and reset by destroyLayout.
     */
    boolean isChanged = false;

    private final StringBuffer uploadStrErr = new StringBuffer();
    /**
     * Bookkeeping for one upload round. uploadIQueryCallback counts outcomes until
     * uploadedIQueryCount equals totalNeedUploadCount, which uploadData sets to 1.
     */
    private int uploadedIQueryCount = 0, totalNeedUploadCount = 0;
    /**
     * Set back to false by any failed media or record upload in the round. The final toast and
     * afterUploadSuccess both read it.
     */
    private boolean isAllUploadSuccess = true;
    /**
     * When true, the end of the upload leaves the screen, whether the upload succeeded or not.
     */
    private boolean needFinishMgr = false;
    /**
     * Target task of a submit. A null value means a plain cloud save, which only updates the
     * record's properties.
     */
    LownerConfigInfo uploadToBiz;
    /**
     * True after the first push to the current task during this screen's life, so later submits
     * update instead of pushing again. destroyLayout resets it.
     */
    private boolean uploadToCurBizAlready = false;
    UploadDialog uploadDialog;
    /**
     * Number of media that came back with verification status 2 in the current round. The
     * four-argument uploadData resets it at the start of each round.
     */
    AtomicInteger verifyFalseCount = new AtomicInteger(0);

    /**
     * Shared completion handler for record uploads. Every outcome raises uploadedIQueryCount and
     * moves the progress bar through its second half; with a total of 1, the single record takes
     * it to 100%. Once every record is counted, a failure shows the collected errors, restores
     * tempBean and leaves if needFinishMgr is set. A success stores the fragment's values into
     * bean and continues in afterUploadSuccess.
     */
    final UploadCallback<IQueryBean> uploadIQueryCallback = new UploadCallback<IQueryBean>() {
        @Override
        public void getOssFail(String msg) {

        }

        @Override
        public void uploadFail(String errMsg) {
            isAllUploadSuccess = false;
            if (!TextUtils.isEmpty(errMsg)) {
                uploadStrErr.append(errMsg).append("\n");
            }

            uploadedIQueryCount++;
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uploadDialog != null && uploadDialog.isShowing() && totalNeedUploadCount > 0) {
                        // Second-half progress is 100 * (0.5 + 0.5 * done / total). One of one
                        // gives 100, and one of two gives 75.
                        uploadDialog.updateProgress((int) (100 * (0.5 + 0.5 * uploadedIQueryCount / (double) totalNeedUploadCount)), 100);
                    }

                }
            });
            if (uploadedIQueryCount == totalNeedUploadCount) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadDialog.dismiss();
                        // A null uploadToBiz means a plain cloud save, otherwise a submit; the
                        // header text follows that choice.
                        String hintHead = (uploadToBiz == null ? "保存到云端失败：" : "提交失败：");
                        ToastUtil.showMsg(mContext, hintHead + uploadStrErr);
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

            // isNewIQuery is true when sdqk is neither 1 nor 0. It is read before the save below
            // can change bean.
            boolean isNewIQuery = (!"1".equals(bean.sdqk) && !"0".equals(bean.sdqk));
            // A submit also records the biz id on bean and stores bean locally; a plain save only
            // refreshes the fragments. The two paths pass different second arguments to
            // setOriginGallery.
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
            // Without a task, other screens learn of the change through the detail-change
            // broadcast, which carries the record id.
            if (taskInfo == null) {
                // 无关联任务时发送广播通知刷新列表
                Intent intent = new Intent("iquery.detail.change");
                intent.putExtra("xcid", uploadBean.xcId);
                LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
            }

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

                        if (isAllUploadSuccess) {
                            String hintHead = (uploadToBiz == null ? "保存到云端成功" : "提交完成");
                            ToastUtil.showMsg(mContext, hintHead);
                        } else {
                            String hintHead = (uploadToBiz == null ? "保存到云端失败：" : "提交失败：");
                            ToastUtil.showMsg(mContext, hintHead + uploadStrErr);
                        }


                        // When some media came back with verification status 2, the flow goes
                        // through showVerifyFalseDlg first; afterUploadSuccess runs in either
                        // case.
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

    /**
     * Routes every button to onClick. It reads view fields, so initUI calls it only after all
     * findViewById calls are done.
     */
    private void bindClick() {
        backSnapDetail.setOnClickListener(this);
        photoSnapDetail.setOnClickListener(this);
        wySnapDetail.setOnClickListener(this);
        wyJbxxDetail.setOnClickListener(this);

        snapDetailIvFocus.setOnClickListener(this);
        snapDetailIvLocate.setOnClickListener(this);
        snapDetailIvNav.setOnClickListener(this);
        snapDetailIvCloud.setOnClickListener(this);
        delPhotoReal.setOnClickListener(this);
        savePhotoReal.setOnClickListener(this);
        backPhotoReal.setOnClickListener(this);
        bottomSave.setOnClickListener(this);
        bottomUpload.setOnClickListener(this);
    }

    /**
     * Builds a fresh drone-media marker style from a drawable, size 26 and scaled by screen
     * density. Callers pass either the normal or the selected drawable.
     */
    private MarkerStyleBuilder getPlaneMSB(int drawableId) {
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setBitmap(com.garralin.cloudquery_leader.app.PubDef.resIdToGwBitmap(mContext, drawableId));
        builder.setScaleWithDPI(true);
        builder.setSize(26);
        return builder;
    }

    /**
     * Phone-media arrow style, size 18 and scaled by density. getSelMSB builds the same style with
     * the selected drawable.
     */
    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setBitmap(com.garralin.cloudquery_leader.app.PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
        builder.setScaleWithDPI(true);
        builder.setSize(18);
        return builder;
    }

    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setBitmap(com.garralin.cloudquery_leader.app.PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
        builder.setScaleWithDPI(true);
        builder.setSize(18);
        return builder;
    }

    /**
     * Reloads medias for bean.xcId and draws their markers. It does not clear m_vdsPolygon itself;
     * showLayerData clears it through showIQueryPolygon first, so markers are not drawn on top of
     * stale ones.
     */
    private void getAndShowMediaLayers(){
        medias.clear();
        List<Media> ms = IQueryDbManager.getInstance().selectMediasByIQueryId(bean.xcId, strErr);
        Log.d("iquery", "getAndShowMediaLayers xcId: " + bean.xcId + ", size: " + (ms == null ? 0 : ms.size()));
        // When the query fails or finds nothing, medias stays empty and no markers are drawn; the
        // error text goes to strErr.
        if(CollectionUtil.isNotEmpty(ms)){
            medias.addAll(ms);
            showMediaLayers(medias);
        }
    }

    /**
     * Picks the navigation destination. The order is the GeoBound centre of posList, then the
     * plain average of its points, then the first phone photo's position, then the point as
     * constructed. When no record is loaded, the unfilled point is returned at once.
     */
    private com.garralin.cloudquery_leader.app.PubDef.GwPoint getGalleryCenter(){
        com.garralin.cloudquery_leader.app.PubDef.GwPoint point = new com.garralin.cloudquery_leader.app.PubDef.GwPoint();
        if(bean == null)
            return point;

        ArrayList<GeoPoint> listGeo = new ArrayList<>();
        if(CollectionUtil.isNotEmpty(posList)){
            for(MapPos pos : posList){
                listGeo.add(com.garralin.cloudquery_leader.app.PubDef.MapPos84ToGeoPoint(pos));
            }
        }

        if(CollectionUtil.isNotEmpty(listGeo)){
            GeoBound bound = new GeoBound(listGeo);
            if(bound.mGeoCenter != null)
                return com.garralin.cloudquery_leader.app.PubDef.GeoPointToGwPoint(bound.mGeoCenter);

            // Fallback when GeoBound gives no centre: the average of the E6 values, truncated to
            // an int before scaling. Example: latitudes 30000000 and 30000010 give 30000005, which
            // is 30.000005 degrees.
            double totalLat = 0, totalLon = 0;
            for(int i = 0; i < listGeo.size(); i ++){
                totalLat += listGeo.get(i).getLatitudeE6();
                totalLon += listGeo.get(i).getLongitudeE6();
            }

            point.dLat = (int) (totalLat / listGeo.size()) / 1e6;
            point.dLon = (int) (totalLon / listGeo.size()) / 1e6;
            return point;
        }

        // Reached only when posList is empty. The first photo-type media wins even if its
        // coordinates are zero, and navToGallery then rejects that point.
        for(Media media : medias){
            if(media.getType() == Media.TYPE_PHOTO){
                point.dLat = media.getLat();
                point.dLon = media.getLon();
                break;
            }
        }

        return point;
    }

    /**
     * 合并缩放
     * @param hasImagePoint 是否包含图片标注点
     */
    private boolean focusAndZoomToBitmap(List<MapPos> posList, boolean hasImagePoint) {
        // Converts the WGS84 points to E6 GeoPoints. With hasImagePoint, each phone photo position
        // is inserted just before the last boundary point, so that point stays last. The map then
        // fits all the points, and the method always returns true.
        ArrayList<GeoPoint> listGeo = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(posList)) {
            for (MapPos bean : posList) {
                listGeo.add(com.garralin.cloudquery_leader.app.PubDef.MapPos84ToGeoPoint(bean));
            }
        }

        if (hasImagePoint) {
            GeoPoint center;
            for (Media media : medias) {
                if (media.getType() == Media.TYPE_PHOTO) {
                    center = new GeoPoint((int) (media.getLat() * 1e6), (int) (media.getLon() * 1e6));
                    if (listGeo.size() > 0) {
                        listGeo.add(listGeo.size() - 1, center);
                    } else {
                        listGeo.add(center);
                    }
                }
            }
        }

        zoomToBound(listGeo);

        return true;
    }

    /**
     * Called once TaskUtil has refreshed the task record after an upload, so afterUploadSuccess
     * can choose what to close or open next.
     */
    interface FindTaskInfoListener{
        void success();
    }

    /**
     * Downloads bean.imageUrl on a worker thread into USER_PATH/iquery/pic/<tbbh>.jpg, deleting
     * any old file of that name first. On success the local path is stored in bean and in the
     * database, and the boundary is redrawn on the UI thread. A failed download is only logged.
     */
    private void downloadImage(){
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                String picDir = SurveyApp.USER_PATH + File.separator + "iquery" + File.separator + "pic", fileName = bean.tbbh + ".jpg";
                if (new File(picDir, fileName).exists()) {
                    FileUtil.deleteFile(picDir + File.separator + fileName);
                }

                if (!DownloadManager.getInstance(mContext).downloadTransObs(bean.imageUrl, picDir, fileName, strErr)) {
                    Log.e("iquery", "download iquery  download fail: " + strErr);
                } else {
                    // destroyLayout can set bean to null while the download runs, so bean is
                    // checked again before it is used.
                    if(bean == null)
                        return;

                    Log.i("iquery", "card download iquery  download success " + bean.xcId);
                    bean.imageLocal = picDir + File.separator + fileName;
                    ContentValues values = new ContentValues();
                    values.put("imageLocal", bean.imageLocal);
                    IQueryDbManager.getInstance().updateIQuery(values, bean.xcId);

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showIQueryPolygon();
                        }
                    });
                }
            }
        });
    }

    /**
     * Decides what happens after a fully counted upload. With needFinishMgr set, it just leaves. A
     * task-bound record refreshes the task's local copy and then leaves. A record submitted to a
     * chosen task, with returned ids, refreshes that task and opens its detail if that was
     * requested. In every other case the screen stays as it is. tbbhs holds the id text the push
     * call wrote into detailUploadRet.
     */
    private void afterUploadSuccess(boolean mClearMgrStack, StringBuffer tbbhs){
        if(needFinishMgr){
            realBack();
            return;
        }
        // Task path: the task's local database is found by its biz id, then findTaskInfoFun pulls
        // the updated records for the returned ids before the card manager is closed.
        if (taskInfo != null && isAllUploadSuccess) {
            LownerConfigInfo localTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);

            findTaskInfoFun(taskInfo, tbbhs.toString(), localTask.locaDbpath, new FindTaskInfoListener() {
                @Override
                public void success() {
                    if (mUiMgr.getiQueryCardMgr().isLayoutInStack()) {
                        mUiMgr.getiQueryCardMgr().destroyLayout();
                        mUiMgr.getiQueryCardMgr().removeLayout();
                    }
                    realBack();
                }
            });
        } else if(isAllUploadSuccess && tbbhs != null && !TextUtils.isEmpty(tbbhs.toString())){
            // Chosen-task path. Only a push with a biz id is handed detailUploadRet to fill, and
            // those pushes take the id from uploadToBiz, so uploadToBiz is set here.
            LownerConfigInfo localTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(uploadToBiz.lowerId);
            try {
                // The config is read from the task's local database file. A damaged database
                // surfaces as DatabaseIntegrityException and is handled by the catch below.
                ConfigTaskInfo configTaskInfo = Constant.getConfigTaskInfo(localTask.locaDbpath);
                findTaskInfoFun(configTaskInfo, tbbhs.toString(), localTask.locaDbpath, new FindTaskInfoListener() {
                    @Override
                    public void success() {
                        if (seeXcTbDetailAfterUpload) {
                            try {
                                XcTaskUtil.toXcTbDetailOne(mContext, localTask.locaDbpath, tbbhs.toString(), new XcTaskUtil.OnGetXcTbCallback() {
                                    @Override
                                    public void getXcTb(ConfigTaskInfo config, ConfigTaskTuban data) {
                                        // Scans the fields once for f_id and f_xcid and stops as
                                        // soon as both have been seen, when tmpCount reaches 2.
                                        List<TaskField> taskFields = data.getTaskFields();
                                        String fidInfo;
                                        String xcId = null;
                                        String fid = null;
                                        int tmpCount = 0;
                                        for (TaskField field : taskFields) {
                                            if ("f_id".equals(field.f_fieldname)) {
                                                tmpCount++;
                                                fid = field.getStrValue();
                                            } else if ("f_xcid".equals(field.f_fieldname)) {
                                                tmpCount++;
                                                xcId = field.getStrValue();
                                            }

                                            if (tmpCount == 2) {
                                                break;
                                            }
                                        }

                                        // Without an f_id the detail cannot be opened, so the
                                        // dialog closes and an error toast appears.
                                        if (TextUtils.isEmpty(fid)) {
                                            mProgressDialog.dismiss();
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (ActivityUtil.isActivityFinishing(mContext)) {
                                                        return;
                                                    }
                                                    mProgressDialog.dismiss();
                                                    ToastUtil.showShortMsgInUI(mContext, "数据加载出错，请重试!");
                                                }
                                            });
                                            return;
                                        }

                                        data.setFid(fid);

                                        // For tasks that allow new queries, f_tblx is set to 1
                                        // when the record has no f_xcid value and to 0 when it has
                                        // one.
                                        if (config != null && config.allowNewQuery()) {
                                            fidInfo = fid;
                                            for (TaskField field : taskFields) {
                                                if ("f_tblx".equals(field.f_fieldname)) {
                                                    field.setValue(TextUtils.isEmpty(xcId) ? "1" : "0");
                                                    break;
                                                }
                                            }
                                        } else {
                                            fidInfo = fid;
                                        }

                                        // Photos taken on the task detail go to
                                        // CONFIG_TASK_PATH/media/<bizid>/<fid>. The folder is
                                        // created when missing and set as the snap path before the
                                        // detail opens.
                                        File voiceDir = new File(SurveyApp.CONFIG_TASK_PATH);
                                        StringBuilder disDir = new StringBuilder();
                                        disDir.append(voiceDir.getAbsolutePath())
                                                .append(File.separator)
                                                .append("media")
                                                .append(File.separator)
                                                .append(config.f_bizid)
                                                .append(File.separator)
                                                .append(fidInfo);

                                        File targetFile = new File(disDir.toString());
                                        if (!targetFile.exists()) {
                                            targetFile.mkdirs();
                                        }
                                        FileUtils.setSnap_Path(targetFile.getAbsolutePath());

                                        // UI changes must run on the main thread, and the
                                        // finishing check avoids touching an activity that is
                                        // closing. Both branches open the same detail manager.
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (ActivityUtil.isActivityFinishing(mContext)) {
                                                    return;
                                                }
                                                if (mProgressDialog != null) {
                                                    mProgressDialog.dismiss();
                                                }

                                                hiddenLayout();
                                                if (CollectionUtil.isNotEmpty(data.getChildTaskTubanList())) {
                                                    mUiMgr.getConfigTaskTubanDetailMgr(config.isUseNewDetail()).showLayout();
                                                } else {
                                                    mUiMgr.getConfigTaskTubanDetailMgr(config.isUseNewDetail()).showLayout();
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (ActivityUtil.isActivityFinishing(mContext)) {
                                                    return;
                                                }
                                                mProgressDialog.dismiss();
                                                ToastUtil.showShortMsgInUI(mContext, "获取对应的任务图斑信息失败：" + msg);
                                            }
                                        });
                                    }
                                });
                            } catch (DatabaseIntegrityException | SQLiteDatabaseCorruptException e) {
                                e.printStackTrace();
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ActivityUtil.isActivityFinishing(mContext)) {
                                            return;
                                        }
                                        mProgressDialog.dismiss();
                                        ToastUtil.showMsgInCenterLong(mContext, "系统检测到该任务db损坏了，请从【工作台】点击该任务进行修复");
                                    }
                                });
                            }
                        }
                    }
                });
            } catch (DatabaseIntegrityException e) {
                // Damaged task database: the dialog closes and the user is asked to repair the
                // task from the workbench.
                if (ActivityUtil.isActivityFinishing(mContext)) {
                    return;
                }
                mProgressDialog.dismiss();
                ToastUtil.showMsgInCenterLong(mContext, "系统检测到该任务db损坏了，请从【工作台】点击该任务进行修复");
            } catch (Exception e) {
                // Any other failure only closes the dialog and points the user to the workbench.
                e.printStackTrace();
                mProgressDialog.dismiss();
                ToastUtil.showMsgInCenterLong(mContext, "请从【工作台】点击该任务去查看详情");
            }
        }
    }

    /**
     * Copies the media that still need uploading for this record into a new list. The result is
     * never null, only empty, and any failure text goes to strErr.
     */
    private List<Media> getNeedUploadMediaList(IQueryBean bean) {
        List<Media> needMedias = new ArrayList<>();
        List<Media> medias = IQueryDbManager.getInstance().getNeedUploadMedias(bean.xcId, strErr);
        if (CollectionUtil.isNotEmpty(medias)) {
            for (Media media : medias) {
                needMedias.add(media);
            }
        }

        LogUtils.i("iquery", "upload media size: " + needMedias.size());
        return needMedias;
    }

    /**
     * 巡查历史
     * @param needShowDlg 是否需要显示“获取中”的对话框
     */
    private void getXcHistory(boolean needShowDlg, boolean isNewIQuery) {
        // Loads the history on an io thread, reconciles its media with the local table, then
        // updates both fragments on the main thread. With needShowDlg a blocking dialog is shown,
        // and if the activity is finishing the load is skipped entirely. The iquery.change
        // broadcast goes out only for silent loads of a new record.
        if(needShowDlg) {
            if(mProgressDialog == null)
                mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("巡查历史获取中，请稍后...");
            if(ActivityUtil.isActivityFinishing(mContext))
                return;
            mProgressDialog.show();
        }

        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<IQueryBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<IQueryBean>> emitter) throws Exception {
                //1.获取对应的巡查历史
                boolean isSuc = XcInterface.getInstance(mContext).getXcHistory(bean.tbbh, bean.bizids, historyList, strErr);
                // A failed request is only logged. Whatever historyList holds is still emitted, so
                // the fragments always receive a list.
                if(!isSuc) {
                    Log.e("iquery", "getXcHistory error: " + strErr);
                }
                emitter.onNext(historyList);

                //2.查看是否有新的媒体信息
                mOnLineMediasHashMap.clear();
                mOnLineMediaLists.clear();
                // Collects every history media once, keyed by server path, and passes the list to
                // the photo fragment. The loop's local bean hides the field of the same name.
                if(photoFragment!=null){
                    for (int i = 0; i < historyList.size(); i++) {
                        IQueryBean bean=historyList.get(i);
                        for (int j = 0; j < bean.mediaList.size(); j++) {
                            Media media=bean.mediaList.get(j);
                            if(!mOnLineMediasHashMap.containsKey(media.getServerpath())){
                                mOnLineMediasHashMap.put(media.getServerpath(),media);
                                mOnLineMediaLists.add(media);
                            }
                        }
                    }
                    photoFragment.setOnLineData(mOnLineMediaLists);
                }
                // Matches each online media with a local one by id, or by server path without its
                // key. A match with a different id gets the server id and the applied flag written
                // back; an unmatched media is inserted as a new row.
                for (final Media media : mOnLineMediaLists) {
                    Log.d("xctest", "subscribe online: " + media.getId() + ", " +
                        media.getServerPathWithoutKey());

                    Media localMedia = null;
                    for (Media lm : medias) {
                        Log.d("xctest", "subscribe local: " + lm.getId() + ", " + lm.getServerPathWithoutKey());
                        if(media.getId().equals(lm.getId()) ||
                                media.getServerPathWithoutKey().equals(lm.getServerPathWithoutKey())) {
                            localMedia = lm;
                            break;
                        }
                    }

                    if(localMedia != null) {
                        if(!media.getId().equals(localMedia.getId())) {//服务端和本地的ID不一致，则更新本地
                            ContentValues values = new ContentValues();
                            values.put("f_id", media.getId());
                            values.put("f_isApply", media.isApplied() ? 1 : 0);
                            boolean isUpMedia = IQueryDbManager.getInstance().updateMediaIdByServerPath(
                                values, media.getGalleryOrDailyTaskId(),
                                media.getServerPathWithoutKey(), strErr);
                            Log.d("xcTest", "isSuc: "  + isUpMedia + ", " + strErr);
                        }
                    } else {//本地尚没有：则录入数据库
                        IQueryDbManager.getInstance().addMedia(media);
                    }
                }

                // Redraws the markers from the updated table without re-centring. This clears
                // m_vdsPolygon, the boundary polygon included.
                refreshLayerDatas(false);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<IQueryBean>>() {
                @Override
                public void accept(List<IQueryBean> historyList) throws Exception {
                    //巡查历史
                    if(jbxxFragment != null)
                        jbxxFragment.setHistory(historyList);

                    //照片刷新完成后，再发通知
                    if(photoFragment != null) {
                        // The broadcast waits until the photo fragment has finished refreshing,
                        // and it goes out only for silent loads of new records.
                        photoFragment.refreshData(() -> {
                            if(!needShowDlg && isNewIQuery) {
                                Intent intent = new Intent("iquery.change");
                                LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
                            }
                        });
                    }

                    //关闭弹窗
                    if(needShowDlg) {
                        if(ActivityUtil.isActivityFinishing(mContext))
                            return;
                        mProgressDialog.dismiss();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    // Errors only close the dialog; nothing is shown to the user.
                    if(ActivityUtil.isActivityFinishing(mContext))
                        return;
                    //关闭弹窗
                    if(needShowDlg) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        // Tracked so destroyLayout can dispose the load when the screen closes.
        compositeDisposable.add(disposable);
    }

    /**处理新加入的消息
     */
    private void handleMsgNew(final com.garralin.cloudquery_leader.app.PubDef.GwMessage message) {
        // Accepts only the five listed task actions; any other action just shows its value in a
        // toast. message.data names a task file. The file is downloaded to TEMP_PATH under its
        // last path segment, and the task record detail is then opened from it.
        if (message.action == com.garralin.cloudquery_leader.app.PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue()
                || message.action == com.garralin.cloudquery_leader.app.PubDef.ReformTaskMessageAction.ACTION_ADD.intValue()
                || message.action == com.garralin.cloudquery_leader.app.PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue()
                || message.action == com.garralin.cloudquery_leader.app.PubDef.ReformTaskMessageAction.ACTION_STRUCT_CHANGE.intValue()
                || message.action == com.garralin.cloudquery_leader.app.PubDef.ReformTaskMessageAction.ACTION_DISPLAY_CHANGE.intValue()) {
            if(TextUtils.isEmpty(message.data)) {
                ToastUtil.showShortMsgInUI(mContext, "获取对应任务图斑data为空");
                return;
            }

            final String dir = SurveyApp.TEMP_PATH;
            String fileName = null;
            // The file name is the text after the last separator, so a data value of a/b/tb.db
            // gives tb.db. A value with no separator, or one ending in a separator, stops here
            // with the empty-data toast.
            int pos = message.data.lastIndexOf(File.separator);
            if(pos != -1) {
                fileName = message.data.substring(pos + File.separator.length());
            }
            if(TextUtils.isEmpty(fileName)) {
                ToastUtil.showShortMsgInUI(mContext, "获取对应任务图斑data为空");
                return;
            }

            //删除旧的数据
            final String finalFileName = fileName;
            // Any old file of that name is removed first, so the detail below opens only the fresh
            // download.
            FileUtil.mkDirs(dir);
            final File file = new File(dir, finalFileName);
            if(file.exists())
               file.delete();

            if (mProgressDialog == null)
                mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("对应任务图斑信息获取中，请稍后...");
            if(ActivityUtil.isActivityFinishing(mContext))
                return;
            mProgressDialog.show();

            //开启子线程进行处理
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    Log.i("message", "download-start: " + message.data + ",    " + DateUtil.getCurrentTime());
                    //下载文件中的图斑信息
                    DownloadManager.getInstance(mContext)
                            .download(message.data, dir, finalFileName, new DownloadListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onProgress(int p, long current, long max) {

                                }

                                @Override
                                public void onSuccess() {
                                    Log.i("message", "download-finish: " + DateUtil.getCurrentTime());
                                    //下载成功后，入库
                                    boolean isSuccess = true;
                                    try {
                                        Log.i("message", "insert-start: " + DateUtil.getCurrentTime());
                                        //处理任务图斑
                                        if(message.isUpdate && message.taskMode == TaskMode.MODE_XF) {
                                            if(message.action == com.garralin.cloudquery_leader.app.PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue()) {
                                                //更新的下发任务暂无额外处理
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // A damaged database ends the flow with its own toast.
                                        // Other exceptions fall through to the generic failure
                                        // message, with their text added to strErr.
                                        if(e instanceof SQLiteDatabaseCorruptException
                                                || e instanceof DatabaseIntegrityException) {
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(ActivityUtil.isActivityFinishing(mContext))
                                                        return;
                                                    //关闭彈窗
                                                    mProgressDialog.dismiss();
                                                    ToastUtil.showShortMsgInUI(mContext,
                                                            "任务db损坏了");
                                                }
                                            });
                                            return;
                                        }
                                        isSuccess = false;
                                        strErr.append(e.getMessage());
                                    }

                                    if(isSuccess) {//录入成功后，跳转到图斑详情页
                                        try {
                                            // Opens the downloaded task file and reads the record,
                                            // then repeats the id scan, the f_tblx marking and the
                                            // snap-path setup used after uploads.
                                            XcTaskUtil.toXcTbDetail(mContext, file.getAbsolutePath(),
                                                    new XcTaskUtil.OnGetXcTbCallback() {
                                                        @Override
                                                        public void getXcTb(ConfigTaskInfo configTaskInfo,
                                                                           final ConfigTaskTuban data) {
                                                            //图斑编号
                                                            String tbbh = null;
                                                            String xcbz = null;

                                                            int index = 0;
                                                            List<TaskField> taskFields = data.getTaskFields();
                                                            for (TaskField taskField: taskFields) {
                                                                if("f_id".equals(taskField.f_fieldname)) {
                                                                    index ++;
                                                                    tbbh = taskField.getStrValue();
                                                                } else if("f_xcid".equals(taskField.f_fieldname)) {
                                                                    index ++;
                                                                    xcbz = taskField.getStrValue();
                                                                }
                                                                if(index == 2)
                                                                    break;
                                                            }
                                                            // Without f_id there is no record id for the media
                                                            // folder, so the flow stops with a toast.
                                                            if(tbbh == null) {
                                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if(ActivityUtil.isActivityFinishing(mContext))
                                                                            return;
                                                                        //关闭彈窗
                                                                        mProgressDialog.dismiss();
                                                                        ToastUtil.showShortMsgInUI(mContext,
                                                                                "图斑的ID为NULL!");
                                                                    }
                                                                });
                                                                return ;
                                                            }
                                                            //标记数据类型（若是新增，则需要打上新增标记，
                                                            // 若是更新，则巡查类型保持不变
                                                            if(configTaskInfo != null) {
                                                                if(configTaskInfo.allowNewQuery()) {
                                                                    for (TaskField taskField : taskFields) {
                                                                        if("f_tblx".equals(taskField.f_fieldname)) {
                                                                            taskField.setValue(
                                                                                    TextUtils.isEmpty(xcbz) ?
                                                                                            "1" : "0");
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            //为拍照重新设置拍照目录
                                                            File file1 = new File(SurveyApp.CONFIG_TASK_PATH);
                                                            // Snap path is
                                                            // CONFIG_TASK_PATH/media/<bizid>/<tbbh>, created
                                                            // when missing.
                                                            file1= new File(file1.getAbsolutePath() + File.separator +
                                                                    "media"+ File.separator + configTaskInfo.f_bizid
                                                                    + File.separator + tbbh);
                                                            if(!file1.exists()) {
                                                                file1.mkdirs();
                                                            }
                                                            FileUtils.setSnap_Path(file1.getAbsolutePath());

                                                            //跳转到显示图斑详情
                                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if(ActivityUtil.isActivityFinishing(mContext))
                                                                        return;
                                                                    //关闭彈窗
                                                                    mProgressDialog.dismiss();
                                                                    hiddenLayout();
                                                                    CollectionUtil.isNotEmpty(data.getChildTaskTubanList());
                                                                    mUiMgr.getConfigTaskTubanDetailMgr(configTaskInfo.isUseNewDetail()).showLayout();
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onError(String error) {
                                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if(ActivityUtil.isActivityFinishing(mContext))
                                                                        return;
                                                                    //关闭彈窗
                                                                    mProgressDialog.dismiss();
                                                                    ToastUtil.showShortMsgInUI(mContext, "获取对应的任务图斑信息失败：" + error);
                                                                }
                                                            });
                                                        }
                                                    });
                                        } catch (DatabaseIntegrityException|SQLiteDatabaseCorruptException e) {
                                            e.printStackTrace();
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(ActivityUtil.isActivityFinishing(mContext))
                                                        return;
                                                    //关闭彈窗
                                                    mProgressDialog.dismiss();
                                                    ToastUtil.showMsgInCenterLong(mContext,"系统检测到该任务db损坏了，" +
                                                            "请从【工作台】点击该任务进行修复");
                                                }
                                            });
                                        }
                                    } else {//失敗，提示原因
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(ActivityUtil.isActivityFinishing(mContext))
                                                    return;
                                                //关闭彈窗
                                                mProgressDialog.dismiss();
                                                ToastUtil.showShortMsgInUI(mContext, "处理对应的任务图斑消息失败：" + strErr);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFail(final Throwable throwable) {
                                    Log.e("message", "download-fail: " + throwable.getMessage());
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(ActivityUtil.isActivityFinishing(mContext))
                                                return;
                                            //关闭彈窗
                                            mProgressDialog.dismiss();
                                            ToastUtil.showShortMsgInUI(mContext, "下载对应的任务图斑数据失败：" + throwable.getMessage());
                                        }
                                    });
                                }
                            });
                }
            });
        } else {
            ToastUtil.showShortMsgInUI(mContext, "消息的action不正确：" + message.action);
        }
    }

    //初始化界面
    private void initUI() {
        // Builds the view tree once and wires it: satellite indicator, floating buttons, panel
        // offsets, bottom bars, recording button, clicks and the vector layer. The panel starts
        // opened, and refreshWidgetLoc gets that status so the floating buttons sit above the
        // panel from the start.
        if (null == rootLayout) {
            rootLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.iquery_detail_layout,
                    null);
        }
        backSnapDetail = (ImageView) rootLayout.findViewById(R.id.back_snap_detail);
        scrollLayout = (ScrollLayout) rootLayout.findViewById(R.id.scroll_layout);
        photoSnapDetail = (LinearLayout) rootLayout.findViewById(R.id.photo_snap_detail);
        wySnapDetail = (LinearLayout) rootLayout.findViewById(R.id.wy_snap_detail);
        wyJbxxDetail = (LinearLayout) rootLayout.findViewById(R.id.wy_jbxx_detail);
        frame = (OnInterceptFramLayout) rootLayout.findViewById(R.id.frame);
        iv_satellite = (ImageView) rootLayout.findViewById(R.id
                .activity_selfcamera_iv_satellite);
        tv_satellite = (TextView) rootLayout.findViewById(R.id
                .activity_selfcamera_tv_satellite);
        // The listener is created once and kept, so destroyLayout can remove the same instance
        // that is added here.
        if (mOnSatelliteListener == null) {
            mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
                @Override
                public void onSatelliteChange() {
                    GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
                }
            };
        }
        if (mGpsUtils != null) {
            mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
        }


        //拍照详情界面界面
        snapDetailWidgets = (RelativeLayout) rootLayout.findViewById(R.id.snap_detail_widgets);
        snapDetailIvFocus = (ImageView) rootLayout.findViewById(R.id.snap_detail_iv_focus);
        snapDetailIvLocate = (ImageView) rootLayout.findViewById(R.id.snap_detail_iv_locate);
        snapDetailIvNav = (ImageView) rootLayout.findViewById(R.id.snap_detail_iv_nav);
        snapDetailIvCloud = (ImageView) rootLayout.findViewById(R.id.snap_detail_iv_cloud);

        bottomActionLayout = (LinearLayout) rootLayout.findViewById(R.id.bottom_action_layout);
        delPhotoReal = (LinearLayout) rootLayout.findViewById(R.id.del_photo_real);
        savePhotoReal = (LinearLayout) rootLayout.findViewById(R.id.save_photo_real);
        backPhotoReal = (LinearLayout) rootLayout.findViewById(R.id.back_photo_real);

        //初始化scrollLayout，使其保持在打开状态
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext,
                54);
        // Example for maxOffset: a real height of 2000 px at density 3 gives 1000 + 162 = 1162 px.
        scrollLayout.setMaxOffset(maxOffset);
        exitOffset = DensityUtil.dip2px(mContext, 104);
        scrollLayout.setExitOffset(exitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        scrollLayout.setToOpen();

        bottomAction = (LinearLayout) rootLayout.findViewById(R.id.bottom_action);
        bottomSave = rootLayout.findViewById(R.id.bottom_save);
        bottomUpload = rootLayout.findViewById(R.id.bottom_upload);

        // Positions the floating buttons for the panel's starting status.
        refreshWidgetLoc(scrollLayout.getCurrentStatus());
        initAudioView();
        bindClick();
        // initLayer also shows the map and hides the map's own buttons; destroyLayout shows those
        // buttons again.
        initLayer();
    }

    private void initAudioView() {
        // Wires the voice-recording button. It syncs the permission flag on every touch, freezes
        // panel scrolling while the button is held, and turns a finished recording into a stored
        // audio media row.
        audioRecordView = rootLayout.findViewById(R.id.audioRecord_bt_parent);
        audioRecordBt = (AudioRecordButton) rootLayout.findViewById(R.id.audioRecord_bt);
        audioRecordBt.setMaxRecordTime(3 * 60);
        checkAudioRecordPermission();
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The runtime permission is checked on every touch, so a permission granted or
                // revoked outside the app is picked up. The flag is mirrored to the base-info
                // fragment. Returning false leaves the touch to the button's own handling.
                Boolean tempIsHasAccess = ContextCompat.checkSelfPermission(mContext, Manifest
                        .permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                if (tempIsHasAccess) {
                    if (!audioRecordBt.isHasRecordPromission()) {
                        audioRecordBt.setHasRecordPromission(true);
                        if (jbxxFragment != null) {
                            jbxxFragment.setHasRecordPromission(true);
                        }

                    }
                } else {
                    if (audioRecordBt.isHasRecordPromission()) {
                        audioRecordBt.setHasRecordPromission(false);
                        if (jbxxFragment != null) {
                            jbxxFragment.setHasRecordPromission(false);
                        }
                    }
                    Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast
                            .LENGTH_SHORT).show();
                    checkAudioRecordPermission();
                }
                return false;
            }
        });
        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.OnAudioTouchListener() {
            @Override
            public void onActionDown() {
                // Freezes panel dragging while the button is held, so the press is not taken as a
                // scroll.
                scrollLayout.setEnabled(false);
            }

            @Override
            public void onActionUp() {
                scrollLayout.setEnabled(true);
            }
        });
        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton
                .AudioFinishRecorderListener() {
            @Override
            public void onFinished(float seconds, final String filePath) {
                // Recordings are processed only while the base-info fragment exists, because the
                // new media is added to it.
                if (jbxxFragment != null) {
                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                        mProgress.setCanceledOnTouchOutside(false);
                    }
                    mProgress.setMessage("loading...");
                    if (ActivityUtil.isActivityFinishing(mContext)) {
                        return;
                    }
                    mProgress.show();
                    Disposable disposable = Observable.create(new ObservableOnSubscribe<Media>() {

                                @Override
                                public void subscribe(ObservableEmitter<Media> e) throws Exception {


                                    // Reads the duration on a worker thread. Milliseconds become
                                    // whole seconds, rounded down, with zero raised to one: 800 ms
                                    // gives 1 and 2500 ms gives 2. A file the player cannot open
                                    // ends in an error toast.
                                    MediaPlayer mediaPlayer = MediaPlayer.create(mContext, Uri.parse(filePath));
                                    if (mediaPlayer != null) {
                                        int duration = mediaPlayer.getDuration();
                                        mediaPlayer.release();
                                        int timeLength = duration / 1000;
                                        if (timeLength == 0) {
                                            timeLength = 1;
                                        }
                                        Media tag = new Media();
                                        tag.setId(UUID.randomUUID().toString());
                                        tag.setLocalPath(filePath);
                                        tag.setType(Media.TYPE_AUDIO);
                                        tag.setTime(String.valueOf(System.currentTimeMillis()));
                                        tag.setTimeLength(timeLength);
                                        tag.setGalleryOrDailyTaskId(bean.xcId);


                                        File file = new File(filePath);
                                        tag.setServerpath("media/" + mApp.getUserID() + "/" + bean
                                                .xcId + "/" + tag.getTime() + "/3/" + file.getName());
                                        tag.setPsry((String) SharedPrefrencesUtil.getData
                                                (mContext, "user", "rname", ""));
                                        tag.setZsdm((String) SharedPrefrencesUtil.getData(mContext,
                                                "user", "certcode", ""));
                                        // The MD5 and SM3 hashes of the local file travel with the
                                        // media. After upload the MD5 is compared with the stored
                                        // object's MD5, and the SM3 is sent for chain
                                        // registration.
                                        tag.setHash(Md5Util.getFileMD5(tag.getLocalPath()));
                                        tag.setHash_sm3(SM3Utils.getFileSM3(tag.getLocalPath()));
                                        e.onNext(tag);
                                        e.onComplete();
                                    } else {
                                        e.onError(new Throwable("录音文件获取失败！"));
                                    }

                                }
                            }).compose(RxJavaUtil.<Media>transformerToMain())
                            .subscribe(new Consumer<Media>() {
                                        @Override
                                        public void accept(Media media) throws Exception {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.dismiss();
                                            }
                                            // The row is stored first, and the media is added to
                                            // the fragment only when the insert succeeds.
                                            if (!IQueryDbManager.getInstance().addMedia(media)) {
                                                Toast.makeText(mContext, "保存语音失败：" + strErr
                                                        .toString(), Toast.LENGTH_SHORT).show();
                                            } else {
                                                jbxxFragment.addAudio(media);
                                            }
                                        }
                                    },
                                    new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.dismiss();
                                            }
                                            Toast.makeText(mContext, throwable.getMessage(),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                }
            }
        });
    }

    /**
     * 初始化数据过滤列表
     */
    private void initFilterBizDatas() {
        // A list already passed in through showLayout is kept and nothing is fetched. Otherwise
        // the tasks are loaded once in the background. On success the list is replaced; on failure
        // it stays as it was and the error is dropped.
        if (CollectionUtil.isNotEmpty(xcTaskList)) {
            return;
        }
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<LownerConfigInfo>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<LownerConfigInfo>> e) throws Exception {
                        ArrayList<LownerConfigInfo> list = new ArrayList<>();
                        StringBuffer errStr = new StringBuffer();
                        if (XcInterface.getInstance(mContext).getXcTasks(list, errStr)) {
                            e.onNext(list);
                            e.onComplete();
                        } else {
                            e.onError(new Throwable(errStr.toString()));
                        }
                    }
                }).compose(RxJavaUtil.<List<LownerConfigInfo>>transformerToMain())
                .subscribe(new Consumer<List<LownerConfigInfo>>() {
                               @Override
                               public void accept(List<LownerConfigInfo> xcTasks) throws Exception {
                                   // Reuses the existing list object after clearing it, or creates
                                   // one when there is none.
                                   if (xcTaskList == null) {
                                       xcTaskList = new ArrayList<>();
                                   } else {
                                       xcTaskList.clear();
                                   }
                                   if (xcTasks != null) {
                                       xcTaskList.addAll(xcTasks);
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        });
        compositeDisposable.add(disposable);
    }

    // 初始化矢量图层
    private void initLayer() {
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).hideMapButtons();
        // Replaces the polygon layer and its data source with fresh ones, removing the old layer
        // from the map first so two layers never stack.
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        // The local source uses a KD-tree spatial index.
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType
                .LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        m_layerPolygon.setVisible(true);
        // The click listener returns false, so element clicks are not consumed by this layer.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {

            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                return false;
            }
        });
    }

    /**
     * Applies the given status again after the panel's offsets change, so an open, exited or
     * closed panel snaps to the new heights. Other statuses are left alone.
     */
    private void invalidateScrollLayout(ScrollLayout.Status currentStatus) {

        switch (currentStatus) {
            case OPENED:
                scrollLayout.setToOpen();
                break;
            case EXIT:
                scrollLayout.setToExit();
                break;
            case CLOSED:
                scrollLayout.setToClosed();
                break;
            default:
                break;
        }
    }

    // 将点移到地图可见区域（面板上方）的中心
    private void moveToCenter(GeoPoint geoPoint) {
        // Moves the map so that geoPoint appears in the middle of the map area above the panel,
        // not in the middle of the screen. In GCJ-02 mode the point is converted first. The
        // latitude shift is half of (bottom minus panel top). With top 30.010, panel top 30.004
        // and bottom 30.000, the shift is -0.005 + 0.003 = -0.002. The point then shows at 30.007,
        // midway between 30.010 and 30.004.
        MapPos mapPos;
        if (mApp.is_gcj02) {
            geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
        }

        ScreenPos lefttopScreen = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightButtonScreen = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext));
        MapPos lefttopGlobe = ((MainActivity) mContext).getMapView().screenToMap(lefttopScreen);
        MapPos rightButtonGlobe = ((MainActivity) mContext).getMapView().screenToMap
                (rightButtonScreen);
        GeoPoint leftTopGeo = com.garralin.cloudquery_leader.app.PubDef.getGeoPointFromPosOnMap(m_proj, lefttopGlobe);
        GeoPoint rightButtonGeo = com.garralin.cloudquery_leader.app.PubDef.getGeoPointFromPosOnMap(m_proj, rightButtonGlobe);
        ScreenPos queryPoint = null;
        // Screen point at the panel's top edge: maxOffset minus 44dp, measured up from the screen
        // bottom.
        queryPoint = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext,
                        44)));
        MapPos queryMapGlobe = ((MainActivity) mContext).getMapView().screenToMap(queryPoint);
        GeoPoint queryGeo = com.garralin.cloudquery_leader.app.PubDef.getGeoPointFromPosOnMap(m_proj, queryMapGlobe);
        int currentLongder = geoPoint.getLongitudeE6();
        int currentLatiude = (int) (geoPoint.getLatitudeE6() + (rightButtonGeo.getLatitudeE6() -
                leftTopGeo
                        .getLatitudeE6()) * 1.0f / 2 - (queryGeo.getLatitudeE6() - leftTopGeo.getLatitudeE6()) *
                1.0f / 2);
        geoPoint = new GeoPoint(currentLatiude, currentLongder);

        mapPos = com.garralin.cloudquery_leader.app.PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint);
        ((MainActivity) mContext).getMapView().setFocusPos(mapPos, 0.5f);
    }

    /**
     * Centres the map on the device location at zoom 16 unless the map focus is still where the
     * last locate left it. isMustSetCenter only controls the warning toasts. The method returns
     * false only for warn type 3, without centring; warn type 1 shows a warning but still centres.
     */
    private boolean locate(boolean isMustSetCenter) {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        AtomicInteger locWarnType = new AtomicInteger();
        LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),
                60000L, mApp.getGaodedLocationTime(),
                200, locWarnType);
        Log.i("setLocate", "locWarnType:" + locWarnType);
        if (locWarnType.get() == 3) {
            if (isMustSetCenter) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            }
            return false;
        }
        if (locWarnType.get() == 1) {
            if (isMustSetCenter) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
        }
        MapPos tempMapPosLast = ((MainActivity) mContext).getMapView().getFocusPos();
        GeoPoint lastDBLocation = com.garralin.cloudquery_leader.app.PubDef.getGeoPointFromPosOnMap(m_proj, tempMapPosLast);
        if (lastLoca != null) {
            // Tolerance of 10 in E6 units, which is 0.00001 degrees, on each axis. Within it the
            // map is left unchanged and true is returned.
            int spand = 10;
            if (Math.abs(lastLoca.getLongitudeE6() - lastDBLocation.getLongitudeE6()) <= spand &&
                    Math.abs(lastLoca.getLatitudeE6() - lastDBLocation.getLatitudeE6()) <= spand) {
                return true;
            } else {
                zoomToCenter(myLocationOverlay.getMyLocation(), 16f);
            }
        } else {
            zoomToCenter(myLocationOverlay.getMyLocation(), 16f);
        }
        // The focus is read back after zooming, so lastLoca holds the actual map focus rather than
        // the raw device location.
        tempMapPosLast = ((MainActivity) mContext).getMapView().getFocusPos();
        lastDBLocation = com.garralin.cloudquery_leader.app.PubDef.getGeoPointFromPosOnMap(m_proj, tempMapPosLast);
        lastLoca = lastDBLocation;
        return true;
    }

    /**
     * Starts external navigation to p. Type 1 uses the first app's map URI after getBaiDu
     * succeeds; any other type uses the second app's route URI after getGaoDe succeeds. When that
     * check fails, a toast and an error log carry its error text. The coordinates go into the URI
     * from p.dLat and p.dLon.
     */
    private void intoGuideMap(int serviceType, com.garralin.cloudquery_leader.app.PubDef.GwPoint p) {
        StringBuffer errStr = new StringBuffer();
        Intent mIntent = new Intent();
        if (serviceType == 1) {
            if (mApp.getSurveyLogic().getBaiDu(p, errStr)) {
                String uri = "baidumap://map/navi?location=" + p.dLat + "," + p.dLon;
                mIntent.setData(Uri.parse(uri));
                mContext.startActivity(mIntent);
            } else {
                ToastUtil.showMsg(mContext, "导航失败" + errStr);
                LogManager.saveErrLog(mContext, "百度导航失败" + errStr);
            }

        } else {
            if (mApp.getSurveyLogic().getGaoDe(p, errStr)) {
                String uri = "androidamap://route?sourceApplication=softname&dlat=" + p.dLat +
                        "&dlon=" + p.dLon + "&dname=目的地&dev=0&m=0&t=2&showType=1";
                mIntent.setData(Uri.parse(uri));
                mContext.startActivity(mIntent);
            } else {
                ToastUtil.showMsg(mContext, "导航失败" + errStr);
                LogManager.saveErrLog(mContext, "高德导航失败" + errStr);
            }

        }

    }

    /**
     * 使用已安装的地图应用导航到图斑中心
     */
    private void navToGallery() {
        //判断网络连接
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The destination comes from getGalleryCenter. A zero latitude or longitude means neither
        // a boundary nor a photo position was found.
        PubDef.GwPoint gwPoint = getGalleryCenter();
        if (gwPoint.dLat == 0 || gwPoint.dLon == 0) {
            ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
            return;
        }
        // With both apps installed the user chooses in a dialog. With one installed, that app is
        // used directly. With none, a toast appears and an error is logged.
        if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") && MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            showGuideDialog(gwPoint);
            return;
        }
        if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
            intoGuideMap(1, gwPoint);
            return;
        }
        if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            intoGuideMap(2, gwPoint);
            return;
        }
        ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
        LogManager.saveErrLog(mContext, "没有安装百度地图或高德地图");
    }

    /**
     * Leaves the screen for good. Media rows of this record with f_isApply = 0 are deleted first,
     * so anything added but not applied is discarded. Then the layout is destroyed, the keyboard
     * hidden, and the map and main bottom bar hidden. They are shown again, with map state 6, only
     * when no other UI manager remains.
     */
    private void realBack() {
        // 清除此详情未提交的图片记录
        if (bean != null) {
            IQueryDbManager.getInstance().deleteMedia("f_isApply = 0 and f_galleryid = ?", new String[]{bean.xcId});
        }
        destroyLayout();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).hideMap();
        ((MainActivity) mContext).hideMainBottom();
        // An empty manager list means the main screen comes next, so its map and bottom bar are
        // brought back.
        if (mUiMgr.getUIMgrList().size() == 0) {
            ((MainActivity) mContext).showMap();
            ((MainActivity) mContext).showMainBottom();
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        }
        super.backBtnClick();
    }

    /**
     * EXIT hides both bars. In other statuses the save/upload bar comes back when the base-info
     * fragment is visible. While the photo fragment is visible, showBottomAction chooses between
     * the photo action bar and the save/upload bar.
     */
    private void refreshBottomVisibility(ScrollLayout.Status status) {
        if (status.equals(ScrollLayout.Status.EXIT)) {
            if (bottomAction != null && bottomAction.getVisibility() == View.VISIBLE) {
                bottomAction.setVisibility(View.GONE);
            }
            bottomActionLayout.setVisibility(View.GONE);
            return;
        }
        if (jbxxFragment.isVisible() && bottomAction.getVisibility() == View.GONE) {
            bottomAction.setVisibility(View.VISIBLE);
        }
        if (photoFragment == null || !photoFragment.isVisible()) {
            return;
        }
        if (!showBottomAction) {
            bottomActionLayout.setVisibility(View.GONE);
            bottomAction.setVisibility(View.VISIBLE);
        } else {
            bottomActionLayout.setVisibility(View.VISIBLE);
            bottomAction.setVisibility(View.GONE);
        }
    }

    /**
     * All three settings use the negation of mIsEditable.
     */
    private void refreshEditable() {
        frame.setIntercept(!mIsEditable);
        bottomAction.setEnabled(!mIsEditable);
        scrollLayout.needIntercepted = !mIsEditable;
    }

    /**
     * OPENED places the floating buttons 4dp above the panel, which covers half the real height.
     * EXIT places them 54dp up, above the collapsed bar. CLOSED leaves the margin unchanged,
     * though the params are applied again.
     */
    private void refreshWidgetLoc(ScrollLayout.Status status) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();

        switch (status) {
            // 展开：部件移到面板上方
            case OPENED:
                int initScrollHeight = (int) (DensityUtil.getRealHeight(mContext) * 0.5);
                layoutParams.bottomMargin = initScrollHeight + DensityUtil.dip2px(mContext, 4.0F);
                break;
            // 收起：部件移到底部栏上方
            case EXIT:
                layoutParams.bottomMargin = DensityUtil.dip2px(mContext, 54.0F);
                break;
        }
        snapDetailWidgets.setLayoutParams(layoutParams);
    }

    /**
     * Registers only once; a second call finds the receiver already set and does nothing.
     * unregistBroadcast clears it so the next show registers again.
     */
    private void registBroadcast() {
        if (cloudResultReciver == null) {
            cloudResultReciver = new CloudResultReciver();
            IntentFilter filter = new IntentFilter("new.cloud.result");
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(cloudResultReciver, filter);
        }
    }

    /**
     * Discards unsaved edits: tempBean becomes a fresh copy of bean, and the fragment reloads from
     * it. bean must be non-null.
     */
    private void resetTempToOrigin() {
        tempBean = bean.copy();
        if (jbxxFragment != null) {
            jbxxFragment.setOriginGallery(tempBean, false);
        }
    }

    /**
     * Writes edits straight into bean. Nothing happens when neither fragment reports a change.
     * Only a base-info change is written and stored, but the detail-change broadcast goes out for
     * a change in either fragment.
     */
    private void save() {
        if (!jbxxFragment.checkChange() && !photoFragment.checkChange()) {
            return;
        }
        isChanged = true;
        if (jbxxFragment.checkChange()) {
            jbxxFragment.save(bean);
            IQueryDbManager.getInstance().addIQuery(bean);
        }
        Intent intent = new Intent("iquery.detail.change");
        intent.putExtra("xcid", bean.xcId);
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Moves base-info edits into tempBean and hands tempBean back to the fragment as its origin.
     * Nothing is written when the fragment reports no change.
     */
    private void saveTemp() {
        if (jbxxFragment.checkChange()) {
            jbxxFragment.save(tempBean);
            jbxxFragment.setOriginGallery(tempBean, false);
        }
    }

    /**
     * Opens the result screen for one cloud service. If any display names repeat among its query
     * items, the VIP detail screen is used. Otherwise the service detail screen is used, and it
     * also gets the record's unique keys, location and local image. Missing area, centre and
     * boundary are filled from bean before either screen gets the data.
     */
    private void seeCloudDetail(CloudServiceRoot cloudRoot, CloudService obj) {
        if (obj == null) {
            return;
        }

        List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(obj.analyzeType_exchange, obj.tag, mApp.getCloudNodeList());
        hiddenLayout();
        boolean hasRepeat = false;
        if (CollectionUtil.isNotEmpty(items)) {
            List<String> nameList = new ArrayList<>();
            for (CloudQueryItem item : items) {
                String displayname = item.getDisplayname();
                if (nameList.contains(displayname)) {
                    hasRepeat = true;
                    break;
                } else {
                    nameList.add(displayname);
                }
            }
        }
        //设置云查询图斑面积
        if (!(obj.mj > 0)) {
            // !(x > 0) treats zero, negatives and NaN alike. An area of 0 becomes bean.tbmj, and
            // the two centre coordinates below follow the same rule.
            obj.mj = bean.tbmj;
        }
        if (!(obj.centerLon > 0)) {
            obj.centerLon = bean.queryLon;
        }
        if (!(obj.centerLat > 0)) {
            obj.centerLat = bean.queryLat;
        }
        //设置边界
        if (TextUtils.isEmpty(obj.wkt)) {
            // The boundary falls back to the image shape, then to the image-location WKT.
            obj.wkt = !TextUtils.isEmpty(bean.getImageShape()) ? bean.getImageShape() : bean.getImgLocWkt();
        }

        if (hasRepeat) {
            mUiMgr.getCloudVipDetailNewMgr().showLayout();
            mUiMgr.getCloudVipDetailNewMgr().setData(cloudRoot, obj, CloudMod.Gallery, null, false, false, null, null);

        } else {
            mUiMgr.getCloudServiceDetailMgr().showLayout();
            mUiMgr.getCloudServiceDetailMgr().setXcUnique(bean.dataid, bean.theone);
            mUiMgr.getCloudServiceDetailMgr().setXcLocAndImg(bean.location, bean.imageLocal);

            mUiMgr.getCloudServiceDetailMgr().setData(cloudRoot, obj, CloudMod.Gallery, null, false, false, null, null);
        }

    }

    /**
     * Opens the results of a stored cloud request. Services in state 1 count as finished and those
     * in state 3 as running. When some are finished, the first of four fixed tag names present, in
     * priority order, selects which services to open. If none of those tags is present, every
     * finished tag is opened by exact match. When none are finished, a request whose services are
     * all in state 3 is sent again; otherwise the user is asked to wait.
     */
    private void seeCloudDetail(String requestId) {
        if (TextUtils.isEmpty(requestId)) {
            return;
        }
        CloudServiceRoot root = new CloudServiceRoot();
        root.setRequestId(requestId);
        if (CloudDbManager.getInstance(mContext).getNationRootCloudQueryFromDbByRequestId(root, strErr)) {
            List<String> finishCloudNames = new ArrayList<>();
            List<String> ingCloudNames = new ArrayList<>();
            for (CloudService obj : root.getCloudServices()) {
                if (obj.state == 1) {
                    finishCloudNames.add(obj.tag);
                } else if (obj.state == 3) {
                    ingCloudNames.add(obj.tag);
                }
            }
            if (finishCloudNames.size() > 0) {
                hiddenLayout();
                // Tags are matched with contains in these branches but with equals in the last
                // one. Each matched service is read again by id before it is opened.
                if (finishCloudNames.contains("基础查询")) {
                    for (CloudService obj : root.getCloudServices()) {
                        if (obj.tag.contains("基础查询")) {
                            CloudService cloudQuery = new CloudService();
                            cloudQuery.id = obj.id;
                            // A failed read stops the whole method with a toast, even if other
                            // services could still open.
                            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudQuery, strErr)) {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                return;
                            }
                            seeCloudDetail(root, cloudQuery);
                        }
                    }

                } else if (finishCloudNames.contains("专题")) {

                    for (CloudService obj : root.getCloudServices()) {
                        if (obj.tag.contains("专题")) {
                            CloudService cloudQuery = new CloudService();
                            cloudQuery.id = obj.id;
                            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudQuery, strErr)) {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                return;
                            }
                            seeCloudDetail(root, cloudQuery);
                        }
                    }
                } else if (finishCloudNames.contains("高级查询")) {
                    for (CloudService obj : root.getCloudServices()) {
                        if (obj.tag.contains("高级查询")) {
                            CloudService cloudQuery = new CloudService();
                            cloudQuery.id = obj.id;
                            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudQuery, strErr)) {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                return;
                            }
                            seeCloudDetail(root, cloudQuery);
                        }
                    }
                } else if (finishCloudNames.contains("时序查询")) {
                    for (CloudService obj : root.getCloudServices()) {
                        if (obj.tag.contains("时序查询")) {
                            CloudService cloudQuery = new CloudService();
                            cloudQuery.id = obj.id;
                            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudQuery, strErr)) {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                return;
                            }
                            seeCloudDetail(root, cloudQuery);
                        }

                    }
                } else {
                    for (String planName : finishCloudNames) {
                        for (CloudService obj : root.getCloudServices()) {
                            if (obj.tag.equals(planName)) {
                                CloudService cloudQuery = new CloudService();
                                cloudQuery.id = obj.id;
                                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudQuery, strErr)) {
                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    return;
                                }
                                seeCloudDetail(root, cloudQuery);
                            }
                        }
                    }
                }

            } else {
                // Only when every service is in state 3 is a new query sent.
                if (ingCloudNames.size() == root.getCloudServices().size()) {
                    sendNewCloudQuery();
                } else {
                    ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                }
            }

        } else {
            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
        }
    }

    private void sendNewCloudQuery() {
        // Sends a new cloud query for the record through CloudSendUtil. It needs either an image
        // shape or both dataid and theone. The shared progress dialog follows the sender's show
        // and hide calls. On success the request id is stored on the record and the icon switches
        // to the running state.
        String geo=bean.getImageShape();
        if(TextUtils.isEmpty(geo)&&(TextUtils.isEmpty(bean.dataid)||TextUtils.isEmpty(bean.theone))){
            ToastUtil.showMsg(mContext, "边界为空");
            return;
        }
        CloudSendUtil.sendCloudQuery((Activity) mContext,geo,bean.dataid,bean.theone,bean.tbmj,bean.queryLon,bean.queryLat, true, new CloudSendUtil.OnSendCloudListener() {
            @Override
            public void noNetOrOffline() {

            }

            @Override
            public void showSendingView() {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(mContext);
                }
                mProgressDialog.setMessage("查询中，请稍后...");
                if (ActivityUtil.isActivityFinishing(mContext)) {
                    return;
                }
                mProgressDialog.show();
            }

            @Override
            public void hideSendingView() {
                mProgressDialog.dismiss();
            }

            @Override
            public void afterFail(boolean needRetry) {

            }

            @Override
            public void afterSendSuccess(String requestId_normal) {
                bean.requestId_normal=requestId_normal;
                IQueryDbManager.getInstance().addIQuery(bean);
                if (snapDetailIvCloud != null) {
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
            }

        });
    }

    /**
     * Builds and sends a cloud request itself. It checks the boundary, login and network, picks
     * services from the nation tags, computes geometry and centre, then posts each service on a
     * worker thread and stores the results locally. Each service gets its own id, but all share
     * one request id and one request time.
     */
    private void sendNewCloudQueryOld() {
        String imageShape = bean.getImageShape();
        if (TextUtils.isEmpty(imageShape)
                && (TextUtils.isEmpty(bean.dataid) || TextUtils.isEmpty(bean.theone))) {
            ToastUtil.showMsg(mContext, "边界为空");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        List<CloudTag> nationCloudTags = CloudUtil.getNationCloudTagsFromNodes(mApp.getCloudNodeList());
        if (nationCloudTags != null) {
            //基础类标签必选且不可更改，其余不选
            for (CloudTag tag : nationCloudTags) {
                // Tags containing the fixed base word stay selected and locked; all other tags
                // start deselected and changeable.
                if (tag.getTag().contains("基础")) {
                    tag.setSel(true);
                    tag.setCanChangeSel(false);
                    continue;
                }
                tag.setSel(false);
                tag.setCanChangeSel(true);
            }
        }
        cloudServices = CloudUtil.getNationCloudServicesFromTags(nationCloudTags);
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }
        Geometry geometry;
        byte[] shapeWkb;
        double centerLat;
        double centerLon;
        // With a shape, the WKT is parsed by JTS after its SRID is replaced and then written as
        // WKB for the request; a parse error stops with a toast. Without a shape, the record's
        // query point becomes the centre and no geometry is sent.
        if (!TextUtils.isEmpty(imageShape)) {
            WKTReader wktReader = new WKTReader();
            WKBWriter wkbWriter = new WKBWriter();
            try {
                imageShape = GeometryUtil.wktShapeReplaceSRID(imageShape);
                geometry = wktReader.read(imageShape);
                shapeWkb = wkbWriter.write(geometry);
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
                return;
            }
            if (geometry == null) {
                ToastUtil.showMsg(mContext, "获取多边形失败");
                return;
            }
            //取多边形各点的平均值作为中心点
            ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(geometry);
            // The centre is the plain mean of all vertex E6 values, scaled to degrees, so vertices
            // at latitudes 30.0 and 30.2 give about 30.1. With no vertices the centre is 0,0.
            if (geoPointList != null && geoPointList.size() != 0) {
                long sumLat = 0L;
                long sumLon = 0L;
                for (GeoPoint geoPoint : geoPointList) {
                    sumLat += (long) geoPoint.mLat;
                    sumLon += (long) geoPoint.mLon;
                }
                centerLat = sumLat * 1.0f / geoPointList.size() / 1E06;
                centerLon = sumLon * 1.0f / geoPointList.size() / 1E06;
            } else {
                centerLat = 0.0;
                centerLon = 0.0;
            }
        } else {
            centerLat = bean.queryLat;
            centerLon = bean.queryLon;
            geometry = null;
            shapeWkb = null;
        }
        String requestId = UUID.randomUUID().toString();
        String requestTime = com.garralin.cloudquery_leader.cloud.bean.Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = "";
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            if (!TextUtils.isEmpty(imageShape)) {
                cloudService.wkt = geometry != null ? geometry.toText() : null;
                cloudService.shape = shapeWkb;
            }
            cloudService.mj = bean.tbmj;
            //按面积折算的等效圆半径
            cloudService.radius = (float) Math.sqrt(cloudService.mj / Math.PI);
            // Worked radius: an mj of 314.16 gives sqrt(314.16 / π) = 10, in the length unit of
            // the area.
            cloudService.centerLat = centerLat;
            cloudService.centerLon = centerLon;
            cloudService.requestTime = requestTime;
            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setMessage("查询中，请稍后...");
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> emitter) throws Exception {
                // Each service is posted in turn, and the first failure ends the stream with its
                // error text; services posted before it stay sent. The shared buffers return the
                // area code, location name and server id for each service.
                for (CloudService cloudService : cloudServices) {
                    String requestJson = CloudUtil.changeNotArrayDateToJson(cloudService, bean.dataid, bean.theone);
                    if (!CloudQueryInterface.getInstance(mContext)
                            .addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag,
                                    cloudService.typeMark, cloudService.bh, requestJson, cloudService.centerLon, cloudService.centerLat,
                                    CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName, returnId, strErr)) {
                        emitter.onError(new Throwable("新增云查询请求失败：" + String.valueOf(strErr)));
                        return;
                    }
                    com.garralin.cloudquery_leader.app.PubDef.CountyInfo countyInfo = new com.garralin.cloudquery_leader.app.PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext)
                            .getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();
                    // A local row under the client id is deleted before that id is replaced by the
                    // server's, so the row stored afterwards carries the server id.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    //使用服务端返回的id
                    cloudService.id = returnId.toString();
                }
                emitter.onNext(cloudServices);
                emitter.onComplete();
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> list) throws Exception {
                // Stores every service with state 0, then shows a success dialog that a 3000 ms
                // timer closes. The first service's request id becomes the record's
                // requestId_normal.
                for (CloudService cloudService : list) {
                    cloudService.state = 0;
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                }
                mProgressDialog.dismiss();
                SuccessDialog successDialog = new SuccessDialog(mContext);
                successDialog.setCancelable(false);
                successDialog.setCanceledOnTouchOutside(false);
                if (ActivityUtil.isActivityFinishing(mContext)) {
                    return;
                }
                successDialog.show();
                //3秒后关闭成功提示
                Observable.timer(3000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        successDialog.dismiss();
                    }
                });
                if (CollectionUtil.isNotEmpty(list)) {
                    bean.requestId_normal = list.get(0).requestId;
                    IQueryDbManager.getInstance().addIQuery(bean);
                    if (snapDetailIvCloud != null) {
                        snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                mProgressDialog.dismiss();
                // Errors whose text contains the fixed permission-range phrase get a centred hint;
                // all others get a long toast with the message.
                if (!e.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgLongTime(mContext, "云查询请求失败：" + e.getMessage());
                    return;
                }
                ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", 17);
            }
        });
        compositeDisposable.add(disposable);
    }

    /**
     * Asks whether changed data should be synced before leaving. The left button leaves without
     * syncing. The right button sets needFinishMgr so the upload callbacks leave afterwards, and
     * clears uploadToBiz so only the record's properties are updated. It then uploads a copy of
     * bean filled from the fragment.
     */
    private void showSaveTipDlg() {
        GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "提示", "系统监测到您此次填写的数据与之前不同，是否将最新数据同步到云端？");
        if (!ActivityUtil.isActivityFinishing(mContext)) {
            dialog.show();
            dialog.setContentGravity(Gravity.LEFT);
            dialog.setLeftButtonText("退出，不同步");
            dialog.setRightButtonText("同步到云端");
            dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                @Override
                public void onLeftButtonClick() {
                    //直接退出
                    dialog.dismiss();
                    realBack();
                }

                @Override
                public void onRightButtonClick() {

                    dialog.dismiss();
                    needFinishMgr = true;
                    uploadToBiz = null;

                    IQueryBean bean2 = bean.copy();
                    jbxxFragment.save(bean2);
                    uploadData(bean2, false, false);

                }
            });
        }
    }

    /**
     * Draws the record boundary again from bean.shape and zooms to its envelope. It clears
     * m_vdsPolygon first, which also removes media markers, so showLayerData draws the markers
     * after it. A parse error is only logged and leaves the source empty.
     */
    private void showIQueryPolygon() {
        String polygon = bean.shape;
        Log.i("I巡查详情", "显示地块范围：" + polygon);
        try {
            m_vdsPolygon.clear();
            byte[] wkb = GeometryUtil.getWkbFromWkt(polygon);
            Geometry geometryPoly = new WKBReader().read(wkb);
            // 画地块范围
            for (Polygon poly : MapUtil.getPolygonListFromGeom(((MainActivity) mContext).getProjection(), geometryPoly, null,
                    16711680, -65536)) {
                m_vdsPolygon.add(poly);
            }
            //画完地块，显示框框
            Envelope envelope = geometryPoly.getEnvelopeInternal();
            // The envelope becomes bean.location as [[minx,miny],[maxx,maxy]]; for example, x
            // 120.1..120.2 and y 30.1..30.3 give [[120.1,30.1],[120.2,30.3]]. posList gets the
            // same two points.
            double minx = envelope.getMinX();
            double miny = envelope.getMinY();
            double maxx = envelope.getMaxX();
            double maxy = envelope.getMaxY();
            com.alibaba.fastjson.JSONArray locationJson = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONArray coorJson1 = new com.alibaba.fastjson.JSONArray();
            com.alibaba.fastjson.JSONArray coorJson2 = new com.alibaba.fastjson.JSONArray();
            coorJson1.add(minx);
            coorJson1.add(miny);
            coorJson2.add(maxx);
            coorJson2.add(maxy);
            locationJson.add(coorJson1);
            locationJson.add(coorJson2);
            bean.location = locationJson.toJSONString();
            posList.clear();
            MapPos min84 = new MapPos(minx, miny);
            MapPos max84 = new MapPos(maxx, maxy);
            posList.add(min84);
            posList.add(max84);

            // The map is fitted to all four envelope corners.
            List<MapPos> list = new ArrayList<>();
            list.add(min84);
            list.add(new MapPos(minx, maxy));
            list.add(max84);
            list.add(new MapPos(maxx, miny));
            ArrayList<GeoPoint> mapBoundPoints = new ArrayList<>();
            if (CollectionUtil.isNotEmpty(list)) {
                //地块范围取小取大
                for (MapPos mm : list) {
                    mapBoundPoints.add(com.garralin.cloudquery_leader.app.PubDef.MapPos84ToGeoPoint(mm));
                }
            }
            zoomToBound(mapBoundPoints);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("I巡查详情", e.getLocalizedMessage());
        }
    }

    /**
     * Draws a marker for each phone or drone photo or video. Other media types get no marker.
     */
    private void showMediaLayers(List<Media> mediaDatas) {
        if (CollectionUtil.isNotEmpty(mediaDatas)) {
            for (Media media : mediaDatas) {
                if (media.isPhonePhoto() || media.isPhoneVideo() || media.isPlanePhoto() || media.isPlaneVideo()) {
                    showMediaLayer(media);
                }
            }
        }
    }

    /**
     * arrowMarkers is cleared, showIQueryPolygon clears the data source, and only then are markers
     * added, so no stale marker survives a reload.
     */
    private void showLayerData() {
        arrowMarkers.clear();
        if (bean != null) {
            showIQueryPolygon();
            getAndShowMediaLayers();
        }

    }

    /**
     * Lays the downloaded image over the box stored in bean.location. Pairs with fewer than two
     * numbers are skipped. The overlay needs at least two corners, an existing local file and a
     * bitmap that decodes. The two corners become four, in the order (x0,y1), (x1,y1), (x1,y0),
     * (x0,y0), which addBitmapOnMap reads as the width edge followed by the height edge. Any parse
     * error is only printed.
     */
    private void showIQueryBitmapLayer() {
        if (TextUtils.isEmpty(bean.location)) {
            return;
        }
        try {
            JSONArray locationJson = new JSONArray(bean.location);
            if (locationJson.length() > 0) {
                posList.clear();
                for (int i = 0; i < locationJson.length(); i++) {
                    JSONArray coorJson = locationJson.getJSONArray(i);
                    if (coorJson.length() > 1) {
                        MapPos mapPos = new MapPos(coorJson.getDouble(0), coorJson.getDouble(1));
                        posList.add(mapPos);
                    }
                }
                if (CollectionUtil.isNotEmpty(posList) && !TextUtils.isEmpty(bean.imageLocal) && new File(bean.imageLocal).exists()) {
                    Bitmap bt = BitmapFactory.decodeFile(bean.imageLocal);
                    if (bt != null && posList.size() >= 2) {
                        MapPos left_top = posList.get(0);
                        MapPos right_bottom = posList.get(1);
                        List<MapPos> list = new ArrayList<>();
                        list.add(new MapPos(left_top.getX(), right_bottom.getY()));
                        list.add(right_bottom);
                        list.add(new MapPos(right_bottom.getX(), left_top.getY()));
                        list.add(left_top);

                        //显示到地图上
                        addBitmapOnMap(bt, list);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the user pick one of the two navigation apps. The dialog is widened to 85% of the
     * screen width after show, once its window exists.
     */
    private void showGuideDialog(final com.garralin.cloudquery_leader.app.PubDef.GwPoint center) {
        GuideDialog choiceMapDialog = new GuideDialog(mContext);
        choiceMapDialog.setOnChoiceMapDialogListener(new GuideDialog.OnChoiceMapDialogListener() {
            @Override
            public void choiceMap(int map_style) {
                intoGuideMap(map_style, center);
            }
        });
        choiceMapDialog.show();
        WindowManager.LayoutParams params = choiceMapDialog.getWindow().getAttributes(); //获取对话框当前的参数值
        params.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);//宽度占屏幕85%
        choiceMapDialog.getWindow().setAttributes(params);
    }

    /**
     * Yes/no dialog; the labels are set as no, then yes, and the size is set to 0.85 by 0.22 after
     * show.
     */
    private void showConfrimDlg(String title, LogoffDialog.OnDialogListener onDialogListener) {
        LogoffDialog localModelDialog = new LogoffDialog(mContext, null, title, 2);
        localModelDialog.setOnDialogListener(onDialogListener);
        localModelDialog.setOperateStr("否", "是");
        localModelDialog.show();
        localModelDialog.setWH(0.85, 0.22);
    }

    /**
     * Calls the callback's onSuccess(true) directly, and only when a callback is given. dialogType
     * is not read, and no dialog appears.
     */
    private void showVerifyFalseDlg(int dialogType, final Callback callback) {
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /**
     * Hides the photo fragment, shows base info, updates the tab selection and flags, then
     * refreshes the bottom bars for the panel's current status.
     */
    private void showWyJbxxFG() {
        supportFragmentManager.beginTransaction().hide(photoFragment).show(jbxxFragment).commit();

        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wyJbxxDetail.setSelected(true);
        isShowSituatFG = false;
        isShowJbxxFG = true;
        refreshBottomVisibility(scrollLayout.getCurrentStatus());
    }

    /**
     * Mirror of showWyJbxxFG: the photo tab is selected, and both tab flags end up false.
     */
    private void showPhotoFG() {
        supportFragmentManager.beginTransaction().hide(jbxxFragment).show(photoFragment).commit();
        photoSnapDetail.setSelected(true);
        wySnapDetail.setSelected(false);
        wyJbxxDetail.setSelected(false);
        isShowSituatFG = false;
        isShowJbxxFG = false;
        refreshBottomVisibility(scrollLayout.getCurrentStatus());
    }

    /**
     * Asks on the UI thread whether the field results should be taken as the standard, then
     * continues the upload. The left button parses retObj. When its f_shape is null, f_tbmj and
     * f_tbdl_n1 replace the record's area and class; when f_shape is set, an area of 0 and an
     * empty class are written instead. A parse error ends the flow without uploading. The right
     * button uploads the record unchanged.
     */
    private void showXcTaskTip(String retObj, IQueryBean bean, boolean needAddLocalTb, boolean seeXcTbDetailAfterUpload, ObservableEmitter<Void> subscriber) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "提示", "所在图斑地类或面积与外业结果有变化，是否以外业结果为标准?");
                if (ActivityUtil.isActivityFinishing(mContext)) {
                    return;
                }
                dialog.show();
                dialog.setLeftButtonText("是");
                dialog.setRightButtonText("否");
                dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                    @Override
                    public void onLeftButtonClick() {
                        dialog.dismiss();
                        double tbmj = 0;
                        String tbdl = "";
                        try {
                            GwJSONObject obj = new GwJSONObject(new JSONObject(retObj.toString()));
                            if (obj.isNull("f_shape")) {
                                tbmj = obj.getDouble("f_tbmj");
                                tbdl = obj.getString("f_tbdl_n1");
                            }
                        } catch (Exception e) {
                            return;
                        }

                        bean.tbdl = tbdl;
                        bean.tbmj = tbmj;

                        uploadData(bean, true, seeXcTbDetailAfterUpload, subscriber);
                    }

                    @Override
                    public void onRightButtonClick() {
                        dialog.dismiss();
                        uploadData(bean, true, seeXcTbDetailAfterUpload, subscriber);
                    }
                });
            }
        });
    }

    /**
     * Merges media from history records into the local table for the current record. Media are
     * de-duplicated by id, and media without an id are skipped. Missing rows are inserted as
     * applied. Existing rows are saved again through addMedia with this record's id, the server
     * path and the applied flag.
     */
    private void syncMedias(List<IQueryBean> beans) {
        List<String> existIds = new ArrayList<>();
        List<Media> existsMedias = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(beans)) {
            for (IQueryBean bean : beans) {
                if (!CollectionUtil.isNotEmpty(bean.mediaList)) {
                    continue;
                }
                for (Media media : bean.mediaList) {
                    if (!TextUtils.isEmpty(media.getId()) && !existIds.contains(media.getId())) {
                        existIds.add(media.getId());
                        existsMedias.add(media);
                    }
                }
            }
        }

        if (CollectionUtil.isNotEmpty(existsMedias)) {
            for (Media m : existsMedias) {
                String where = "f_id=" + m.getId();
                List<Media> listMedia = IQueryDbManager.getInstance().selectMedias(where, null, null, null, strErr);
                // No row has this id, so the media is inserted under the current record as
                // applied. bean here is the field, since the loop variable of that name is out of
                // scope.
                if (CollectionUtil.isEmpty(listMedia)) {
                    //数据库里不存在，新增
                    m.setGalleryOrDailyTaskId(bean.xcId);
                    m.setApplied(true);
                    if (!IQueryDbManager.getInstance().addMedia(m)) {
                        Log.e("iquery", "history media insert fail: " + strErr);
                    }
                    continue;
                }
                for (Media tmp : listMedia) {
                    //数据表已经存在，更新
                    tmp.setGalleryOrDailyTaskId(bean.xcId);
                    tmp.setServerpath(m.getServerpath());
                    tmp.setApplied(true);
                    if (!IQueryDbManager.getInstance().addMedia(tmp)) {
                        Log.e("iquery", "history media insert fail: " + strErr);
                    }
                }
            }
        }
    }

    private void unregistBroadcast() {
        if (cloudResultReciver != null) {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
    }

    /**
     * Starts a save or submit of one record. It resets the counters for a single record (total 1),
     * shows the non-cancellable progress dialog, then runs the four-argument overload on a worker
     * thread. needAddLocalTb decides whether the record is pushed to uploadToBiz. When the
     * activity is finishing, nothing is sent. Errors raised through the emitter close the dialog,
     * show a toast, and leave the screen if needFinishMgr is set.
     */
    private void uploadData(IQueryBean bean, boolean needAddLocalTb, boolean _seeXcTbDetailAfterUpload) {
        if (bean == null) {
            ToastUtil.showMsg(mContext, "待提交的数据为null");

            if (needFinishMgr) {
                realBack();
            }

            return;
        }

        // Kept in a field because afterUploadSuccess reads it after the shared callback fires.
        seeXcTbDetailAfterUpload = _seeXcTbDetailAfterUpload;

        uploadedIQueryCount = 0;
        totalNeedUploadCount = 1;
        isAllUploadSuccess = true;
        uploadStrErr.setLength(0);

        //进度
        if (uploadDialog == null) {
            uploadDialog = new UploadDialog(mContext);
            uploadDialog.isShowSize(false);
            uploadDialog.isShowUpload(true);
            uploadDialog.setCancelable(false);
        }
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        uploadDialog.show();
        uploadDialog.setCancelTvVisible(false);

        Disposable disposable = Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> subscriber) throws Exception {
                if (needAddLocalTb) {
                    StringBuilder retObj = new StringBuilder();
                    boolean needShowTip = false;
                    try {
                        if (!TextUtils.isEmpty(retObj)) {
                            GwJSONObject obj = new GwJSONObject(new JSONObject(retObj.toString()));
                            if (obj.isNull("f_shape")) {
                                //画的这个图斑的地类和面积跟返回的地类和面积作比较，如果不同，就提示用户
                                double tbmj_compare = obj.getDouble("f_tbmj");
                                String tbdl_n1_compare = obj.getString("f_tbdl_n1");
                                if (!bean.tbdl.equals(tbdl_n1_compare) ||
                                        !BigDecimal.valueOf(bean.tbmj).equals(BigDecimal.valueOf(tbmj_compare))) {
                                    needShowTip = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        subscriber.onError(new Throwable("获取地类信息失败：" + e.getMessage()));
                        return;
                    }

                    // When the comparison flags a difference, the tip dialog decides how to
                    // continue; otherwise the four-argument upload runs directly.
                    if (needShowTip) {
                        showXcTaskTip(retObj.toString(), bean, true, _seeXcTbDetailAfterUpload, subscriber);
                    } else {
                        uploadData(bean, true, _seeXcTbDetailAfterUpload, subscriber);
                    }

                } else {
                    uploadData(bean, false, _seeXcTbDetailAfterUpload, subscriber);
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Void>() {
            @Override
            public void accept(Void objectResponseObject) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                uploadDialog.dismiss();
                ToastUtil.showMsg(mContext, "提交失败：" + throwable.getMessage());

                if (needFinishMgr) {
                    realBack();
                }
            }
        });

        compositeDisposable.add(disposable);
    }

    /**
     * Uploads pending media first, then the record, and resets the count of media returned with
     * verification status 2. If any pending media has lost its local file, the progress dialog
     * closes and a long notice appears instead; nothing is sent. With no pending media the record
     * goes out at once, to uploadToBiz's id when needAddLocalTb is true, so uploadToBiz must be
     * set beforehand.
     */
    final void uploadData(IQueryBean bean, boolean needAddLocalTb, boolean _seeXcTbDetailAfterUpload, ObservableEmitter<Void> subscriber) {
        verifyFalseCount.set(0);//初始化校验置虚的个数
        List<Media> needUploads = getNeedUploadMediaList(bean);
        if (CollectionUtil.isNotEmpty(needUploads)) {
            boolean isMediaHasDel = false;
            for (Media media : needUploads) {
                if (!media.isLocalMediaValid()) {
                    isMediaHasDel = true;
                    break;
                }
            }
            if (isMediaHasDel) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadDialog.dismiss();
                        GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "提示", "\u5982\u679c\u4f60\u5728\u4e0a\u4e00\u6b21\u4fdd\u5b58\u9700\u8981\u4e0a\u4f20\u7684\u56fe\u7247\u4e4b\u540e\u6682\u65f6\u72b6\u6001\u4e0b\u91cd\u65b0\u5b89\u88c5\u4e86\u65b0\u7684apk\u6216\u8005\u91cd\u542f\u4e86\u624b\u673a\uff0c\u5219\u6682\u65f6\u72b6\u6001\u4e0b\u7684\u56fe\u7247\u4f1a\u4e22\u5931\n"
                                + "\n\u60c5\u51b5\u4e00:\u70b9\u51fb\u7684\u63d0\u4ea4\u6309\u94ae\u7684\u624b\u52a8\u4e0a\u4f20\uff0c\u5219\u9700\u8981\u4f60\u91cd\u65b0\u6dfb\u52a0\u4e4b\u524d\u8fd8\u672a\u4e0a\u4f20\u7684\u7167\u7247\u7136\u540e\u518d\u91cd\u65b0\u4fdd\u5b58\u518d\u6838\u5bf9\u4e0b\u518d\u70b9\u51fb\u624b\u52a8\u4e0a\u4f20\n"
                                + "\n\u60c5\u51b5\u4e8c:\u70b9\u51fb\u7684\u662f\u4e0a\u4f20\u6309\u94ae\u7684\u624b\u52a8\u4e0a\u4f20\u6216\u81ea\u52a8\u4e0a\u4f20\uff0c\u5219\u4f60\u8fdc\u7a0b\u8054\u7cfb\u540e\u53f0\u8fd0\u7ef4\u4eba\u5458\u4ece\u670d\u52a1\u5668\u7aef\u5220\u9664\u8fd9\u6bb5\u6570\u636e\u6216\u76f4\u63a5\u5220\u9664\u7167\u7247\u7684\u4e0a\u4f20\u72b6\u6001\uff0c\u56e0\u6b64\u5efa\u8bae\u4f7f\u7528\u4e0a\u4f20\u6309\u94ae\u7684\u624b\u52a8\u4e0a\u4f20");
                        dialog.setTextSize(11f);
                        if (ActivityUtil.isActivityFinishing(mContext)) {
                            return;
                        }
                        dialog.show();
                        dialog.setLeftButtonText("我知道了");
                        dialog.setRightButtonText(null);
                        dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                            @Override
                            public void onLeftButtonClick() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightButtonClick() {

                            }
                        });
                    }
                });
                return;
            }

            //先上传多媒体
            uploadDataWithMedia(bean, needAddLocalTb, _seeXcTbDetailAfterUpload, subscriber, needUploads);
        } else {
            String toUploadBizId = null;
            if (needAddLocalTb) {
                toUploadBizId = uploadToBiz.lowerId;
            }

            uploadIQueryBasic(toUploadBizId, bean, uploadIQueryCallback);
        }
    }

    /**
     * Uploads the media files and counts each outcome in finishedCount, a one-element array so the
     * anonymous callback can change it. Successes and failures both count, and after the last one
     * the record is uploaded even if some media failed. Media progress fills the first half of the
     * bar, and the record callback fills the second half. An object-storage failure aborts the
     * round through the emitter.
     */
    final void uploadDataWithMedia(IQueryBean bean, boolean needAddLocalTb, boolean _seeXcTbDetailAfterUpload, ObservableEmitter<Void> subscriber, List<Media> needUploads) {
        final int[] finishedCount = {0};
        IQueryUploadManager.getInstance().uploadMediaFiles(mContext, mApp, needUploads, new UploadCallback<Media>() {
            @Override
            public void uploadSuc(Media media, PubDef.GwMessage ret) {
                finishedCount[0]++;

                // md5校验
                boolean isMd5CheckSuccess = true;
                // Only a 32-character hash is treated as an MD5 and compared with the stored
                // object's MD5. When the remote MD5 cannot be fetched, the check counts as passed.
                // A mismatch skips the record update for this media.
                if (!TextUtils.isEmpty(media.getHash()) && media.getHash().length() == 32) {
                    StringBuffer obsMd5 = new StringBuffer();

                    if (CommonInterface.getInstance(mContext).getObsUrlMd5(media.getServerpath(), obsMd5, strErr)) {
                        Log.d("obs", "uploadSuc md5: " + obsMd5 + ", " + media.getHash());

                        if (!media.getHash().equals(obsMd5.toString())) {
                            isMd5CheckSuccess = false;
                        }
                    }
                }

                Log.d("obs", "uploadSuc isMd5CheckSuccess: " + media.getId() + ", " + isMd5CheckSuccess);

                if (isMd5CheckSuccess) {
                    StringBuilder qkldm = new StringBuilder();
                    String certcode;
                    // The certificate code comes from the media, with the user's saved code as
                    // fallback. Chain registration runs only when the preference asks for it, and
                    // a non-empty returned code is stored on the media.
                    if (!TextUtils.isEmpty(media.getZsdm())) {
                        certcode = media.getZsdm();
                    } else {
                        certcode = (String) SharedPrefrencesUtil.getData(mContext, "user", "certcode", "");
                    }
                    if (Constant_SharedPreference.mediaNeedToChain(mContext) && CommonInterface.getInstance(mContext).uploadBlockChain(media.getHash_sm3(), certcode, media.getCheckCode(), qkldm, strErr)) {
                        if (!TextUtils.isEmpty(qkldm.toString())) {
                            media.setQkldm(qkldm.toString());
                        }
                    }

                    AtomicInteger verificationStatus = new AtomicInteger(0);
                    // A successful update marks the media applied and saves it locally, and
                    // verification status 2 is counted for the final notice. A failed update marks
                    // the whole round as failed and adds its error text.
                    if (MediaInterface.getInstance(mContext).updateMedia(media, verificationStatus, strErr)) {
                        if (2 == verificationStatus.intValue()) {
                            verifyFalseCount.set(verifyFalseCount.intValue() + 1);
                        }

                        media.setApplied(true);
                        IQueryDbManager.getInstance().addMedia(media);
                    } else {
                        isAllUploadSuccess = false;
                        uploadStrErr.append(strErr).append("\n");
                    }
                }

                //刷新进度
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress in percent is finished * 50 / total with integer division, so 3
                        // of 4 gives 37.
                        uploadDialog.updateProgress(
                                finishedCount[0] * 50 / needUploads.size(),
                                100);
                    }
                });

                // Once the last outcome arrives, the record upload follows, with the biz id only
                // when needAddLocalTb is true.
                if (finishedCount[0] == needUploads.size()) {
                    String toUploadBizId = null;
                    if (needAddLocalTb) {
                        toUploadBizId = uploadToBiz.lowerId;
                    }

                    uploadIQueryBasic(toUploadBizId, bean, uploadIQueryCallback);
                }
            }

            @Override
            public void uploadSuccess(Media obj, StringBuffer retObj) {

            }

            @Override
            public void uploadFail(String obj) {
                isAllUploadSuccess = false;
                uploadStrErr.append(obj).append("\n");

                finishedCount[0]++;

                //刷新进度
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadDialog.updateProgress(
                                finishedCount[0] * 50 / needUploads.size(),
                                100);
                    }
                });

                if (finishedCount[0] == needUploads.size()) {
                    String toUploadBizId = null;
                    if (needAddLocalTb) {
                        toUploadBizId = uploadToBiz.lowerId;
                    }

                    uploadIQueryBasic(toUploadBizId, bean, uploadIQueryCallback);
                }
            }

            @Override
            public void getOssFail(String errMsg) {
                subscriber.onError(new Throwable(errMsg));
            }
        });
    }

    /**
     * Sends the record and reports through callback. With a task and a biz id, the first call
     * pushes the record and later calls update it, tracked by uploadToCurBizAlready. A biz id
     * without a task always pushes. No biz id only updates the properties. detailUploadRet goes to
     * the push call and is passed on as tbId. A null bean returns without calling the callback.
     */
    final void uploadIQueryBasic(String toUploadBizId, IQueryBean bean, UploadCallback<IQueryBean> callback) {
        if (bean == null) {
            return;
        }

        // This local buffer hides the field of the same name, so error text stays per call.
        StringBuffer strErr = new StringBuffer();
        StringBuffer detailUploadRet = new StringBuffer();
        boolean upRet;

        if (taskInfo != null && !TextUtils.isEmpty(toUploadBizId)) {
            if (uploadToCurBizAlready) {//已推送到当前业务，则更新
                upRet = XcInterface.getInstance(mContext).updateIQueryDetailInBiz(bean, toUploadBizId, null, strErr);
            } else {//首次推送
                upRet = XcInterface.getInstance(mContext).pushIQueryDetailNew(bean, toUploadBizId, detailUploadRet, strErr);
                if (upRet) {
                    uploadToCurBizAlready = true;
                }
            }
        } else if (!TextUtils.isEmpty(toUploadBizId)) {
            upRet = XcInterface.getInstance(mContext).pushIQueryDetailNew(bean, toUploadBizId, detailUploadRet, strErr);
        } else {//不推送到业务，只更新属性
            upRet = XcInterface.getInstance(mContext).updateXcProperties(bean, null, null, strErr);
        }

        if (callback != null) {
            if (upRet) {
                callback.uploadSuccess(bean, detailUploadRet);
            } else {
                callback.uploadFail(strErr.toString());
            }
        }
    }

    //调整地图级别和中心点
    private void zoomToBound(ArrayList<GeoPoint> pList) {
        // Fits the points into the map area above the panel, from the status bar down to the
        // screen height minus the panel's maxOffset and 90dp. Example: a 2000 px screen with
        // offset 1162 at density 3 puts the bottom at 2000 - 1162 - 270 = 568. In GCJ-02 mode the
        // points are converted first.
        if (mApp.is_gcj02)//GCJ02坐标系时转换坐标
        {
            ArrayList<GeoPoint> pFixList = new ArrayList<GeoPoint>();
            for (GeoPoint p : pList) {
                pFixList.add(GCJ02Util.gps84ToGcj02Geo(p));
            }
            pList = pFixList;
        }
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, pList);
        ScreenPos minPos = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos maxScreenPos = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        Log.i("haha", "zoomToBound maxScreenPos: " + maxScreenPos);
        ScreenBounds screenBounds = new ScreenBounds(minPos, maxScreenPos);
        ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
    }

    //以该点为中心，按屏幕可见区域的经纬度跨度缩放
    private void zoomToCenter(GeoPoint point, float zoom) {
        ((MainActivity) mContext).getMapView().setZoom(zoom, 0.0f);
        // The zoom is set first, without animation, so the screen-to-map spans measured below
        // belong to the target zoom. The visible area runs from the status bar to the panel's top
        // edge. A box with that latitude and longitude span, centred on point, is then fitted by
        // zoomToBound; a span of 0.02 degrees latitude gives 0.01 above and below point.
        ScreenPos minPos = new ScreenPos(0.0f, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos maxScreenPos = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44.0f)));
        MapPos minMapPos = ((MainActivity) mContext).getMapView().screenToMap(minPos);
        MapPos maxMapPos = ((MainActivity) mContext).getMapView().screenToMap(maxScreenPos);
        GeoPoint minGeoPoint = com.garralin.cloudquery_leader.app.PubDef.getGeoPointFromPosOnMap(m_proj, minMapPos);
        GeoPoint maxGeoPoint = com.garralin.cloudquery_leader.app.PubDef.getGeoPointFromPosOnMap(m_proj, maxMapPos);
        GeoPoint leftTop = new GeoPoint(point.getLatitudeE6() + Math.abs(maxGeoPoint.getLatitudeE6() - minGeoPoint.getLatitudeE6()) / 2,
                point.getLongitudeE6() - Math.abs(maxGeoPoint.getLongitudeE6() - minGeoPoint.getLongitudeE6()) / 2);
        GeoPoint rightBottom = new GeoPoint(point.getLatitudeE6() - Math.abs(maxGeoPoint.getLatitudeE6() - minGeoPoint.getLatitudeE6()) / 2,
                point.getLongitudeE6() + Math.abs(maxGeoPoint.getLongitudeE6() - minGeoPoint.getLongitudeE6()) / 2);
        ArrayList<GeoPoint> pList = new ArrayList<>();
        pList.add(leftTop);
        pList.add(rightBottom);
        zoomToBound(pList);
    }

    @Override
    protected void addLayout() {
        // Adds the root view once at full size, building it on first use. If the view is already
        // attached, it is only made visible.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootLayout)) {
            if (rootLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootLayout, layoutParams);
        } else {
            rootLayout.setVisibility(View.VISIBLE);
        }
    }

    public void addMedia(Media media) {
        if (photoFragment != null) {
            photoFragment.addMedia(media);
        }
    }

    @Override
    public void backBtnClick() {
        // The leaving checks run only with a network connection and an online login; otherwise the
        // screen closes at once. After focus is cleared, the checks wait for a 100 ms timer on the
        // main thread. An invalid area keeps the screen open. Unchanged data leaves. Changed data
        // without a chosen change class asks for confirmation, and other changed data brings up
        // the sync prompt.
        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
            if (jbxxFragment != null) {
                jbxxFragment.clearFocus();
            }
            Disposable disposable = Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long integer) throws Exception {
                    if (jbxxFragment.isMjValueValid()) {
                        if (jbxxFragment.checkChange() || photoFragment.checkChange()) {
                            if (!jbxxFragment.isSuccessChanged()) {
                                GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "提示", "您尚未选择变化地类和变化地类面积，是否返回？");
                                if (ActivityUtil.isActivityFinishing(mContext)) {
                                    return;
                                }
                                dialog.show();
                                dialog.setLeftButtonText("是");
                                dialog.setRightButtonText("否");
                                dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                                    @Override
                                    public void onLeftButtonClick() {
                                        dialog.dismiss();
                                        realBack();
                                    }

                                    @Override
                                    public void onRightButtonClick() {
                                        dialog.dismiss();
                                    }
                                });
                                return;
                            }
                            showSaveTipDlg();
                        } else {
                            realBack();
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    Log.e("iquery", "accept: ", throwable);
                }
            });
            if (compositeDisposable != null) {
                compositeDisposable.add(disposable);
            }
        } else {
            realBack();
        }
    }

    /**
     * Uses request code 13; permissionCancel, with the same code, clears the flag again. The body
     * only sets the flag when it is off.
     */
    @Permission(requestCode = 13, value = Manifest.permission.RECORD_AUDIO)
    public void checkAudioRecordPermission() {
        if (!audioRecordBt.isHasRecordPromission()) {
            audioRecordBt.setHasRecordPromission(true);
        }
    }

    @Override
    public void destroyLayout() {

        // Resets everything tied to one record. Views, map data, lists and bean are cleared only
        // while the root view exists; the receiver, subscriptions, bitmap layer and satellite
        // listeners are released in every case. Disposing compositeDisposable drops pending
        // main-thread callbacks, and showLayout creates a new one. uploadToCurBizAlready is reset
        // so the next record starts with a push.
        showBottomAction = false;

        if (null != rootLayout) {
            mUiContainer.removeView(rootLayout);
            rootLayout = null;

            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            xcTaskList = null;
            medias.clear();
            posList.clear();
            bean = null;
        }

        unregistBroadcast();

        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }

        if (bitmapLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
            bitmapLayer = null;
        }

        if (mGpsUtils != null && mOnSatelliteListener != null) {
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }

        if (mGpsUtils != null) {
            mGpsUtils.removeSatelliteListener();
        }

        isCamera = false;
        isChanged = false;

        uploadToCurBizAlready = false;

        ((MainActivity) mContext).showMapButtons();
    }

    @Override
    public void hiddenLayout() {
        // Hides without destroying: removes the root view and both map layers but keeps their
        // state, and saves the focus and zoom for showLayoutFromStack.
        if (null != rootLayout) {
            mUiContainer.removeView(rootLayout);
        }
        if (null != m_layerPolygon)
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        if (null != bitmapLayer)
            ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        // True only while the root view exists and is set VISIBLE.
        return rootLayout != null && rootLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Refreshes the local copy of the task records with ids id, using the task database at
     * oldProject and the table of buji11. The field list comes from the task whose table matches
     * buji11's; with no match, an empty field list is used. The records are fetched and stored on
     * an io thread. The listener then runs on the main thread whatever Boolean is emitted, and
     * errors show their message.
     */
    public void findTaskInfoFun(ConfigTaskInfo buji11, String id, String oldProject, FindTaskInfoListener listener) {
        try {
            List<TaskField> allFields = new ArrayList<>();

            List<ConfigTaskInfo> pro_taskInfos = null;
            ConfigTaskDao dao = new ConfigTaskHelper(oldProject);
            // Cleared before the read, so only text added during the read counts.
            strErr.setLength(0);
            try {
                pro_taskInfos = dao.getConfigTaskInfos(ConfigTaskInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any error text gathered in strErr during the read aborts the lookup before fields are read.
            if (strErr.length() > 0) {
                ToastUtil.showMsg(mContext, "获取任务信息出问题了：" + strErr);
                return;
            }
            Map<ConfigTaskInfo, List<TaskField>> map = new HashMap<>();
            if (pro_taskInfos != null && pro_taskInfos.size() > 0) {
                for (ConfigTaskInfo task_ : pro_taskInfos) {
                    try {
                        // A table whose fields fail to load is skipped; the lookup stops only when
                        // none load.
                        map.put(task_, dao.getTaskFieldsByTableName(TaskField.class, task_.f_tablename));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (map.size() == 0) {
                ToastUtil.showMsg(mContext, "获取任务错误!");
                return;
            }
            // only the field list of the task whose table is buji11's table is used
            for (Map.Entry<ConfigTaskInfo, List<TaskField>> entry : map.entrySet()) {
                if (TextUtils.equals(entry.getKey().f_tablename, buji11.f_tablename)) {
                    allFields = entry.getValue();
                    break;
                }
            }
            ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, oldProject, buji11.f_tablename, allFields);
            TaskUtil.findTaskInfoAndUpdateLocal(mContext, dataManager, buji11.f_tablename, buji11.f_bizid, id, true).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean success) throws Exception {
                            listener.success();
                        }
                    }, this::onFindTaskInfoError);
        } catch (Exception e1) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, e1.getMessage());
                }
            });
        }
    }

    private void onFindTaskInfoError(Throwable throwable) {
        ToastUtil.showMsg(mContext, throwable.getMessage());
    }

    /**
     * Request code 233 is for fine location; the body only fetches the shared GpsUtils instance.
     */
    @Permission(value = Manifest.permission.ACCESS_FINE_LOCATION, requestCode = 233)
    public void getGps() {
        mGpsUtils = GpsUtils.getInstance(mContext);
    }

    @Override
    public void onClick(View v) {
        // Back is routed through the activity's back press.
        if (v.getId() == R.id.back_snap_detail) {            //返回
            ((MainActivity) mContext).onBackPressed();

        } else if (v.getId() == R.id.photo_snap_detail) {             //照片
            showPhotoFG();

        } else if (v.getId() == R.id.wy_jbxx_detail) {
            showWyJbxxFG();

            // Switching to base info also clicks the photo back button, which closes any enlarged
            // media.
            backPhotoReal.callOnClick();

        } else if (v.getId() == R.id.del_photo_real) {
            if (photoFragment != null) {
                photoFragment.onDelPhotoClick();
            }
        } else if (v.getId() == R.id.save_photo_real) {
            if (photoFragment != null) {
                photoFragment.onSavePhotoClick();
            }
        } else if (v.getId() == R.id.back_photo_real) {
            // Going back from an enlarged media also removes the playing-video marker.
            if (photoFragment != null && photoFragment.isShowingBigMedia()) {
                photoFragment.onBackPhotoClick();

                if (playingVideoMaker != null) {
                    m_vdsPolygon.remove(playingVideoMaker);
                    playingVideoMaker = null;
                }
            }
        } else if (v.getId() == R.id.snap_detail_iv_focus) {//图斑聚焦
            if (CollectionUtil.isNotEmpty(posList)) {
                focusAndZoomToBitmap(posList, false);

            } else {
                Toast.makeText(mContext, "没有坐标范围", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.snap_detail_iv_locate) {//定位
            locate(true);

        } else if (v.getId() == R.id.snap_detail_iv_nav) {
            // A selected nav icon means refreshNavIcon found no destination, so only a warning
            // appears. A snackbar is used when the app has a content view, otherwise a centred
            // toast.
            if (snapDetailIvNav.isSelected()) {
                if (mApp.getContentView() != null) {
                    TSnackbar snackbar = TSnackbar.make(mApp.getContentView(), "无地块边界或照片，无法设置目的地！", 0, 0);
                    snackbar.setMinHeight(0, DensityUtil.dip2px(mContext, 50));
                    snackbar.setPromptThemBackground(Prompt.WARNING).show();
                } else {
                    ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                }
            } else {
                navToGallery();
            }
        } else if (v.getId() == R.id.snap_detail_iv_cloud) {//云查询
            // A cloud query needs the image-location WKT. Without a stored request id a new query
            // is sent; otherwise the stored results are opened.
            if (TextUtils.isEmpty(bean.getImgLocWkt())) {
                ToastUtil.showMsg(mContext, "边界为空");
                return;
            }
            if (TextUtils.isEmpty(bean.requestId_normal)) {
                sendNewCloudQuery();
            } else {
                seeCloudDetail(bean.requestId_normal);
            }
        } else if (v.getId() == R.id.bottom_save) {
            Log.i("iquery", "onClick save: " + bean.sdqk);
            //调查对象与变化地类
            if (jbxxFragment != null) {
                jbxxFragment.clearFocus();
            }
            // Save runs after a short timer on the main thread. It requires a valid area, a change
            // in either fragment and a chosen change class. It clears uploadToBiz, moves the edits
            // into tempBean and uploads with needAddLocalTb false, so only the properties are
            // updated.
            Disposable disposable = Observable.timer(100, TimeUnit.MICROSECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (jbxxFragment.isMjValueValid()) {
                                if (jbxxFragment.checkChange() || photoFragment.checkChange()) {
                                    if (jbxxFragment.isSuccessChanged()) {
                                        needFinishMgr = false;
                                        uploadToBiz = null;
                                        saveTemp();
                                        //正常保存
                                        uploadData(tempBean, false, false);
                                    } else {
                                        ToastUtil.showShortMsgInUI(mContext, "您尚未选择变化地类和变化地类面积，请先填写完整");
                                    }
                                } else {
                                    ToastUtil.showShortMsgInUI(mContext, "系统检测到信息未变化，如需保存请先修改");
                                }
                            }
                        }
                    });

            if (compositeDisposable != null) {
                compositeDisposable.add(disposable);
            }
        } else if (v.getId() == R.id.bottom_upload) {
            Log.i("iquery", "onClick save: " + bean.sdqk);
            //调查对象与变化地类
            if (jbxxFragment != null) {
                jbxxFragment.clearFocus();
            }
            // Submit runs after the same short timer and area check, and moves the edits into
            // tempBean. A task-bound record goes to the task's biz id. A record without a task
            // must pass canUpload and is sent to a task picked in IqueryUploadTipSelectDialog.
            Disposable disposable = Observable.timer(100, TimeUnit.MICROSECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (jbxxFragment.isMjValueValid()) {
                                saveTemp();
                                if (taskInfo != null) {
                                    // Tasks flagged isGdjcph accept only records whose class
                                    // matches the configured rules; otherwise the edits are reset
                                    // and a notice is shown.
                                    if (taskInfo.isGdjcph() && !tempBean.isDlMatchGdjcph(mApp.getGdjcConfigs())) {
                                        resetTempToOrigin();
                                        final GwContentWrapDialog tipDlg = new GwContentWrapDialog(mContext, null,
                                                "根据工作要求，只有涉及到耕地流出至其他农用地和耕地流入的变化的才允许提交到该任务。请确认巡查结果");
                                        tipDlg.show();
                                        tipDlg.setLeftButtonText(null);
                                        tipDlg.setRightButtonText("确定");
                                        tipDlg.setContentGravity(Gravity.LEFT);
                                        tipDlg.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                                            @Override
                                            public void onLeftButtonClick() {

                                            }

                                            @Override
                                            public void onRightButtonClick() {
                                                tipDlg.dismiss();
                                            }
                                        });
                                        return;
                                    }

                                    // uploadToBiz must be set before uploadData is called with
                                    // needAddLocalTb true, since the upload reads its lowerId.
                                    uploadToBiz = new LownerConfigInfo();
                                    uploadToBiz.lowerId = taskInfo.f_bizid;
                                    //正常保存
                                    needFinishMgr = false;
                                    uploadData(tempBean, true, false);
                                } else {
                                    //单独任务，根据属性少判断项，弹窗选择
                                    if (!tempBean.canUpload()) {
                                        // The message depends on what is missing: no imageUrl, no
                                        // sdqk, or otherwise the change class and area.
                                        resetTempToOrigin();
                                        if (TextUtils.isEmpty(tempBean.imageUrl)) {
                                            ToastUtil.showMsg(mContext, "已过期");
                                        } else {
                                            if (TextUtils.isEmpty(tempBean.sdqk)) {
                                                ToastUtil.showMsg(mContext, "提交任务需选择实地地类变化情况");
                                            } else {
                                                ToastUtil.showMsg(mContext, "提交任务需填写变化地类、面积");
                                            }
                                        }
                                        return;
                                    }

                                    // Without a photo the user must confirm first; choosing later
                                    // resets the edits.
                                    if (!tempBean.hasPhoto()) {
                                        GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "提示", "请确认是否去过现场，建议实地调查后再进行提交");
                                        if (ActivityUtil.isActivityFinishing(mContext)) {
                                            return;
                                        }
                                        dialog.show();
                                        dialog.setContentGravity(Gravity.LEFT);
                                        dialog.setLeftButtonText("确认提交");
                                        dialog.setRightButtonText("稍后提交");
                                        dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                                            @Override
                                            public void onLeftButtonClick() {
                                                dialog.dismiss();

                                                IqueryUploadTipSelectDialog uploadTipDialog =
                                                        new IqueryUploadTipSelectDialog(mContext, xcTaskList, true);
                                                uploadTipDialog.setOnChoiceDialogListener(new IqueryUploadTipSelectDialog.OnBizDialogListener() {
                                                    @Override
                                                    public void onChooseBiz(LownerConfigInfo configInfo, boolean isSingle) {
                                                        // isSingle from the picker becomes
                                                        // seeXcTbDetailAfterUpload, which decides whether
                                                        // the task detail opens after the upload.
                                                        if (configInfo.isGdjcph() && !tempBean.canUploadToGdjc(mApp.getGdjcConfigs())) {
                                                            resetTempToOrigin();

                                                            final GwContentWrapDialog tipDlg = new GwContentWrapDialog(mContext, null,
                                                                    "根据工作要求，只有涉及到耕地流出至其他农用地和耕地流入的变化的才允许提交到该任务。请确认巡查结果，或选择其他任务提交。");
                                                            tipDlg.show();
                                                            tipDlg.setLeftButtonText(null);
                                                            tipDlg.setRightButtonText("确定");
                                                            tipDlg.setContentGravity(Gravity.LEFT);
                                                            tipDlg.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                                                                @Override
                                                                public void onLeftButtonClick() {

                                                                }

                                                                @Override
                                                                public void onRightButtonClick() {
                                                                    tipDlg.dismiss();
                                                                }
                                                            });
                                                            return;
                                                        }

                                                        uploadToBiz = configInfo;
                                                        //正常保存
                                                        needFinishMgr = false;
                                                        uploadData(tempBean, true, isSingle);
                                                    }
                                                });
                                                uploadTipDialog.show();
                                                uploadTipDialog.setWidth(0.85);
                                            }

                                            @Override
                                            public void onRightButtonClick() {
                                                dialog.dismiss();
                                                resetTempToOrigin();
                                            }
                                        });
                                    } else {
                                        IqueryUploadTipSelectDialog uploadTipDialog =
                                                new IqueryUploadTipSelectDialog(mContext, xcTaskList, true);
                                        uploadTipDialog.setOnChoiceDialogListener(new IqueryUploadTipSelectDialog.OnBizDialogListener() {
                                            @Override
                                            public void onChooseBiz(LownerConfigInfo configInfo, boolean isSingle) {
                                                // Same isGdjcph check and hand-off as in the
                                                // no-photo branch.
                                                if (configInfo.isGdjcph() && !tempBean.canUploadToGdjc(mApp.getGdjcConfigs())) {
                                                    resetTempToOrigin();

                                                    final GwContentWrapDialog tipDlg = new GwContentWrapDialog(mContext, null,
                                                            "根据工作要求，只有涉及到耕地流出至其他农用地和耕地流入的变化的才允许提交到该任务。请确认巡查结果，或选择其他任务提交。");
                                                    tipDlg.show();
                                                    tipDlg.setLeftButtonText(null);
                                                    tipDlg.setRightButtonText("确定");
                                                    tipDlg.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                                                        @Override
                                                        public void onLeftButtonClick() {

                                                        }

                                                        @Override
                                                        public void onRightButtonClick() {
                                                            tipDlg.dismiss();
                                                        }
                                                    });
                                                    return;
                                                }

                                                uploadToBiz = configInfo;
                                                //正常保存
                                                needFinishMgr = false;
                                                uploadData(tempBean, true, isSingle);
                                            }
                                        });
                                        uploadTipDialog.show();
                                        uploadTipDialog.setWidth(0.85);
                                    }

                                }
                            }
                        }
                    });

            if (compositeDisposable != null) {
                compositeDisposable.add(disposable);
            }
        }
    }

    @Override
    public void onContentLayoutHeightChange(int diff) {
        super.onContentLayoutHeightChange(diff);

        // The offsets are applied again and the panel snaps to its current status, then the
        // floating buttons move to match.
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);

            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    @PermissionCancel(rquestCode = 13)
    public void permissionCancel() {
        // Clears the flag and warns the user only if the flag was set.
        if (audioRecordBt.isHasRecordPromission()) {
            audioRecordBt.setHasRecordPromission(false);
            ToastUtil.showMsg(mContext, "录音权限拒绝后,将导致录音功能无法正常使用!");
        }
    }

    @Override
    public void removeLayout() {
        // After the base class removes the layout, the record state is destroyed as well.
        super.removeLayout();

        destroyLayout();
    }

    /**
     * Reloads the media markers from the table. It clears all of m_vdsPolygon, the boundary
     * polygon included, and draws only markers again. With locate true, the map re-centres on the
     * device, but only when media were found.
     */
    public void refreshLayerDatas(boolean locate) {
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        medias.clear();

        List<Media> selectMedias = IQueryDbManager.getInstance().
                selectMediasByIQueryId(bean.xcId, strErr);

        if (CollectionUtil.isNotEmpty(selectMedias)) {
            medias.addAll(selectMedias);

            showMediaLayers(medias);

            if (locate) {
                locate(false);
            }
        }
    }

    public void refreshNavIcon() {
        // 导航目的地：地块边界点或带坐标的照片；都没有时图标置为选中（不可导航）
        List<Object> geoPoints = new ArrayList<Object>();
        if (CollectionUtil.isNotEmpty(posList)) {
            for (MapPos mapPos : posList) {
                Object geoPoint = PubDef.MapPos84ToGeoPoint(mapPos);
                geoPoints.add(geoPoint);
            }
        }

        // isShow is true when posList has points or, failing that, when any photo has non-zero
        // coordinates. The selected state set below means there is no destination, and onClick
        // reads it.
        boolean isShow = CollectionUtil.isNotEmpty(geoPoints);
        if (!CollectionUtil.isNotEmpty(geoPoints)) {
            for (Media media : medias) {
                if (media.getType() == Media.TYPE_PHOTO && media.getLat() != 0 && media.getLon() != 0) {
                    isShow = true;
                    break;
                }
            }
        }
        snapDetailIvNav.setSelected(!isShow);
    }

    /**
     * Picks the cloud icon. It is plain when no request was sent or when all services are in state
     * 3, the result icon when any service is in state 1, and the running icon otherwise. A failed
     * database read leaves the icon as it is.
     */
    public void resetCloudIcon() {
        if (TextUtils.isEmpty(bean.requestId_normal)) {
            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
        } else {
            CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
            cloudServiceRoot.setRequestId(bean.requestId_normal);
            if (CloudDbManager.getInstance(mContext).getNationRootCloudQueryFromDbByRequestId(cloudServiceRoot, strErr)) {

                List<String> completeTypes = new ArrayList<>();
                List<String> runTypes = new ArrayList<>();

                List<CloudService> cloudServiceList = cloudServiceRoot.getCloudServices();
                for (CloudService baseCloudService : cloudServiceList) {
                    if (baseCloudService.state == 1) {
                        completeTypes.add(baseCloudService.tag);
                    } else if (baseCloudService.state == 3) {
                        runTypes.add(baseCloudService.tag);
                    }
                }

                if (completeTypes.size() > 0) {//有未查看的查询结果
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
                } else {
                    if (runTypes.size() == cloudServiceRoot.getCloudServices().size()) {
                        snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
                    } else {//查询中
                        snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                    }
                }
            }
        }
    }

    /**
     * Selects one media on the map, after removing the previous playing marker and footprint. The
     * marker whose key equals id gets the selected style and is shown, and the map centres on its
     * position. An empty id resets every marker to its normal style. Any other key is hidden. A
     * drone photo also gets a camera footprint built from its altitude, azimuth and gimbal value.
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

                        MapPos pos = null;
                        if (media.isPhonePhoto()){
                            arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(key).setVisible(true);

                            pos = new MapPos(media.getLon(), media.getLat());
                        }else if (media.isPhoneVideo()){
                            arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(key).setVisible(true);

                            if (media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0){
                                pos = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
                            }
                        }else if (media.isPlanePhoto()){
                            arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(key).setVisible(true);

                            if (media.getLon() != 0 && media.getLat() != 0){
                                pos = new MapPos(media.getLon(), media.getLat());
                            }

                            // Negative azimuths are moved into the 0..360 range, so -30 becomes
                            // 330.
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

                            playingPolygon = PhotoRangeCalculate
                                    .getPhotoRangePolygon(mContext
                                            , m_proj
                                            , media.getAltitude()
                                            , azimith
                                            , media.getYuntai()
                                            , 77.0, media.getLon(), media.getLat(),
                                            peripheryStyleBuilder.buildStyle());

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

                        // The map centres only when a position was found; drone photos with zero
                        // coordinates and videos without track points leave the map where it is.
                        if (pos != null){
                            moveToCenter(PubDef.MapPos84ToGeoPoint(pos));
                        }

                        break;
                    }
                }
            }else if (id.equals("")){
                for (Media media : medias){
                    if (media.getId().equals(key)){
                        // Drone photo and drone video markers return to the plane style; all
                        // others return to the arrow style.
                        if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_PLANE_VEDIO){
                            arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                        }else {
                            arrowMarkers.get(key).setStyle(getNomalMSB().buildStyle());
                        }
                    }
                }
                arrowMarkers.get(key).setVisible(true);
            }else {
                arrowMarkers.get(key).setVisible(false);
            }
        }
    }

    /**
     * Shows or hides the photo delete and save buttons independently; a null view is skipped.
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
     * isSelOtherSrc true shows the save/upload bar, and false shows the photo action bar.
     * showBottomAction records the choice for refreshBottomVisibility.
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
     * With the keyboard up, the panel closes and locks and the bottom bar hides. When the keyboard
     * goes down, the panel unlocks, and the bar comes back only if the panel is not in EXIT and
     * the base-info tab is showing.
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

    /**
     * Builds the screen for the current bean: satellite updates, root view, receiver, a new
     * CompositeDisposable when the old one was disposed, the enum database and two new fragments.
     * bean and tempBean must already be set, because the fragments receive them here. The
     * fragments are added with commitAllowingStateLoss, and isCamera chooses the starting tab.
     */
    @Override
    public void showLayout(){
        super.showLayout();

        if (mGpsUtils != null){
            mGpsUtils.addSatelliteListener();
        }

        addLayout();

        registBroadcast();

        if (compositeDisposable == null || compositeDisposable.isDisposed()){
            compositeDisposable = new CompositeDisposable();
        }

        //初始化枚举数据库
        EnumDataManager.init(mContext, PubDef.ENUM_DB_PATH);

        jbxxFragment = new IQueryBaseInfoFragment(tempBean);
        jbxxFragment.setOnKeyBoardLister(this);

        photoFragment = new IQueryPhotoFragment(mApp, scrollLayout, bean, mIsEditable);
        supportFragmentManager.beginTransaction().add(R.id.frame, photoFragment).add(R.id.frame, jbxxFragment).commitAllowingStateLoss();

        if (isCamera){
            showPhotoFG();
        }else {
            showWyJbxxFG();
        }

        ((MainActivity)mContext).hideSobotBtn();
    }

    /**
     * 显示详情界面及图层数据
     *
     * @param isEditable 是否可以编辑（true 可以编辑）
     * @param isCamera 是否拍照
     */
    public void showLayout(IQueryBean bean, ConfigTaskInfo taskInfo, List<LownerConfigInfo> xcTaskList, boolean isEditable, boolean isCamera){
        // Order matters here. The fields are set before showLayout creates the fragments,
        // showLayerData draws the boundary and markers, and refreshNavIcon then reads the
        // resulting posList and medias. A missing local image with a URL starts downloadImage.
        this.bean = bean;
        this.tempBean = bean.copy();
        this.taskInfo = taskInfo;
        this.xcTaskList = xcTaskList;
        this.mIsEditable = isEditable;
        this.isCamera = isCamera;

        LogUtils.i("iquery", "detail: " + bean);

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

    @Override
    public void showLayoutFromStack(){
        // Returning from another screen: the view is added again, the panel offsets are applied
        // again, and both map layers removed by hiddenLayout are reattached. The saved map focus
        // and zoom are restored without animation.
        addLayout();
        if (scrollLayout != null){
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }

        ((MainActivity)mContext).hideSobotBtn();

        if (m_layerPolygon != null){
            ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        }

        if (bitmapLayer != null){
            ((MainActivity)mContext).getMapView().getLayers().add(bitmapLayer);
        }

        if (mCenterPos != null){
            ((MainActivity)mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity)mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }

    /**
     * Draws one media marker and replaces any existing marker with the same id. Phone photos, and
     * drone photos that have an azimuth, use their own position. Phone and drone videos use the
     * first point of the track parsed from videorecord, and the parsed track is also stored on the
     * media. Rotation is (360 - azimuth) % 360, so 90 gives 270. Other types and tracks that fail
     * to parse get no marker.
     */
    public void showMediaLayer(Media media){
        if (arrowMarkers != null && arrowMarkers.containsKey(media.getId())){
            m_vdsPolygon.remove(arrowMarkers.get(media.getId()));
            arrowMarkers.remove(media.getId());
        }

        Marker marker = null;

        if (media.getType() == Media.TYPE_PHOTO){
            //手机照片
            MapPos gcj = null;
            // In GCJ-02 mode the position is converted first; the converter takes latitude first.
            if (mApp.is_gcj02){
                gcj = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
            }else {
                gcj = new MapPos(media.getLon(), media.getLat());
            }
            marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, gcj), getNomalMSB().buildStyle());

            float azimuth = StringUtil.getFloat(media.getAzimuth(), 0);
            marker.setRotation((360 - azimuth) % 360);
        }

        if (media.getType() == Media.TYPE_2DFLY) {
            // A drone photo whose azimuth is empty or the text null gets no marker.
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
        }else if (media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_PLANE_VEDIO){
            VideoLocation videoLocation = null;
            //手机视频或者 飞机视频
            try {
                // The track JSON accepts both starttime and startime, and either x/y or lon/lat
                // for each point; altitude and gimbal value are optional.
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

                media.setVideoLocation(videoLocation);
            } catch (JSONException e) {
                e.printStackTrace();
                videoLocation = null;
            }

            if (videoLocation != null && videoLocation.itemsList != null && videoLocation.itemsList.size() > 0){
                MapPos gcj = null;
                if (mApp.is_gcj02){
                    gcj = GCJ02Util.gps84ToGcj02(videoLocation.itemsList.get(0).y, videoLocation.itemsList.get(0).x);
                }else {
                    gcj = new MapPos(videoLocation.itemsList.get(0).x, videoLocation.itemsList.get(0).y);
                }
                if (media.getType() == Media.TYPE_PLANE_VEDIO){
                    marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, gcj), getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                }else {
                    marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, gcj), getNomalMSB().buildStyle());
                }

                marker.setRotation((float) (360 - videoLocation.itemsList.get(0).angel) % 360);
            }
        }

        if (marker != null){
            m_vdsPolygon.add(marker);
            arrowMarkers.put(media.getId(), marker);
        }
    }

    public void startCamera(){
        if (photoFragment != null){
            photoFragment.startCamera();
        }
    }

    /**
     * Moves the playing marker to track point pos of video id. Every arrow marker is hidden, the
     * earlier playing marker and footprint are removed, and a new selected marker is placed at
     * that point, rotated by its angle. Drone videos also get a footprint from that point's
     * altitude, angle and gimbal value. An out-of-range pos leaves only the hidden markers.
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

                if (media.getVideoLocation() != null && media.getVideoLocation().itemsList != null && media.getVideoLocation().itemsList.size() > 0 && pos < media.getVideoLocation().itemsList.size()){
                    MapPos gcj = null;
                    if (mApp.is_gcj02){
                        gcj = GCJ02Util.gps84ToGcj02(media.getVideoLocation().itemsList.get(pos).y, media.getVideoLocation().itemsList.get(pos).x);
                    }else {
                        gcj = new MapPos(media.getVideoLocation().itemsList.get(pos).x, media.getVideoLocation().itemsList.get(pos).y);
                    }

                    if (media.getType() == Media.TYPE_PLANE_VEDIO){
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

                        playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, gcj), getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                    }else {
                        playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, gcj), getSelMSB().buildStyle());
                    }

                    playingVideoMaker.setRotation((float) (360 - media.getVideoLocation().itemsList.get(pos).angel) % 360);
                    m_vdsPolygon.add(playingVideoMaker);
                }
                break;
            }
        }
    }

    /**
     * Receives the new.cloud.result broadcasts registered by registBroadcast. When any listed id
     * belongs to the record's stored request, the cloud icon is worked out again. The break leaves
     * only the id loop, so the icon can be refreshed once for each matching service.
     */
    class CloudResultReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent !=null&&(bean!=null)){
                    ArrayList<String> ids=intent.getStringArrayListExtra("ids");
                    if (CollectionUtil.isEmpty(ids)){
                        return;
                    }
                    if(!TextUtils.isEmpty(bean.requestId_normal)) {
                        CloudServiceRoot serviceRoot=new CloudServiceRoot();
                        serviceRoot.setRequestId(bean.requestId_normal);
                        if (CloudDbManager.getInstance(mContext).getNationRootCloudQueryFromDbByRequestId(serviceRoot,strErr)){
                            if (CollectionUtil.isNotEmpty(serviceRoot.getCloudServices())){
                                for (CloudService cloudService : serviceRoot.getCloudServices()){
                                    for (String id:ids){
                                        if (cloudService.id.equals(id)){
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
}
