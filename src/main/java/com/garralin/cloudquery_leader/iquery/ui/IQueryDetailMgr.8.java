/*
 * Runs an item detail screen laid over the map. It puts a root view into the shared UI container,
 * adds raster and vector layers to the MainActivity map, and keeps markers, media and positions
 * for that item. hiddenLayout takes the view and layers off screen but keeps their references and
 * data, and saves the map focus and zoom. destroyLayout releases all of it, stops Rx work and GPS
 * satellite listening, and resets the flags. findTaskInfoFun reads task configs from a project
 * database, then runs a task lookup on the io scheduler and reports back on the main thread.
 */
package com.garralin.cloudquery_leader.iquery.ui;

import android.Manifest;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.configtask.ui.TaskUtil;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.vectorelements.Marker;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class IQueryDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister{
    private List<LownerConfigInfo> xcTaskList;

    private boolean isCamera;
    private boolean showBottomAction = false;

    private ViewGroup rootLayout;

    private GpsUtils mGpsUtils;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;

    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;
    private Marker playingVideoMaker;
    /**
     * Keyed by string; Hashtable rejects null keys and null values, so a put with either throws.
     */
    private final Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private final List<Media> medias = new ArrayList<>();
    private final List<MapPos> posList = new ArrayList<>();
    /**
     * Shared across calls: findTaskInfoFun stops with a toast whenever this buffer holds any text,
     * even after the task configs load without error.
     */
    private final StringBuffer strErr = new StringBuffer();


    private RasterTileLayer bitmapLayer;
    private IQueryBean bean;
    private CompositeDisposable compositeDisposable;

    /**
     * Set by hiddenLayout from the map's focus and zoom just before it leaves, so the camera
     * position can be brought back later.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;

    private boolean uploadToCurBizAlready = false;

    /**
     * Per-item data is cleared only when a root view exists, and in that case m_vdsPolygon must
     * already be set, or clear() throws.
     */
    @Override
    public void destroyLayout() {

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

        // The disposable is disposed but not replaced; a disposed CompositeDisposable also
        // disposes anything added to it later.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }

        if (bitmapLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
            bitmapLayer = null;
        }

        // The client's satellite callback is detached first, then satellite listening on the
        // GpsUtils instance is stopped; both steps are skipped if getGps never ran.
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

    /**
     * Unlike destroyLayout, this keeps rootLayout, the layers and the data, so they can be added
     * again.
     */
    @Override
    public void hiddenLayout() {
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

    /**
     * Checks only the view's visibility flag, not whether it is still attached, so it can be true
     * after hiddenLayout.
     */
    @Override
    protected boolean isVisible() {
        return rootLayout != null && rootLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Builds a map from each task config to its fields, picks the fields for buji11's table, and
     * gives them to a data manager for the Rx lookup; the listener runs on the main thread.
     */
    public void findTaskInfoFun(ConfigTaskInfo buji11, String id, String oldProject, FindTaskInfoListener listener) {
        try {
            List<TaskField> allFields = new ArrayList<>();

            List<ConfigTaskInfo> pro_taskInfos = null;
            ConfigTaskDao dao = new ConfigTaskHelper(oldProject);
            try {
                // If loading fails, pro_taskInfos stays null, the map stays empty, and the method
                // returns with the task error toast.
                pro_taskInfos = dao.getConfigTaskInfos(ConfigTaskInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (strErr.length() > 0) {
                ToastUtil.showMsg(mContext, "获取任务信息出问题了：" + strErr);
                return;
            }
            Map<ConfigTaskInfo, List<TaskField>> map = new HashMap<>();
            if (pro_taskInfos != null && pro_taskInfos.size() > 0) {
                for (ConfigTaskInfo task_ : pro_taskInfos) {
                    try {
                        // A task whose field query throws is left out of the map, so its table can
                        // never match below.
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
            // only the field list of the task whose table matches buji11 is used
            for (Map.Entry<ConfigTaskInfo, List<TaskField>> entry : map.entrySet()) {
                if (TextUtils.equals(entry.getKey().f_tablename, buji11.f_tablename)) {
                    allFields = entry.getValue();
                    break;
                }
            }
            // If no table matched, allFields is still the empty list made at the start.
            ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, oldProject, buji11.f_tablename, allFields);
            TaskUtil.findTaskInfoAndUpdateLocal(mContext, dataManager, buji11.f_tablename, buji11.f_bizid, id, true).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean success) throws Exception {
                            // The Boolean result is ignored: the listener runs for false as well
                            // as true, and only a stream error goes to onFindTaskInfoError.
                            listener.success();
                        }
                    }, this::onFindTaskInfoError);
        } catch (Exception e1) {
            // Only exceptions thrown while building the lookup land here, and the toast is posted
            // to the UI thread.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, e1.getMessage());
                }
            });
        }
    }

    /**
     * Callback for findTaskInfoFun; success() runs on the main thread once the lookup stream
     * emits.
     */
    interface FindTaskInfoListener {
        void success();
    }

    /**
     * Package-visible flag, set back to false by destroyLayout.
     */
    boolean isChanged = false;

    /**
     * Needs fine location permission, with request code 233; it only gets the GpsUtils singleton
     * that destroyLayout later detaches listeners from.
     */
    @Permission(value = Manifest.permission.ACCESS_FINE_LOCATION, requestCode = 233)
    public void getGps() {
        mGpsUtils = GpsUtils.getInstance(mContext);
    }
}
