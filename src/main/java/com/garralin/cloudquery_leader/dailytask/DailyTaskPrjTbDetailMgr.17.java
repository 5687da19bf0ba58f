/*
 * Applies a polygon just drawn on the map to a task's plot detail screen, keeping the record
 * objects, the map layer and the form fragments in step. refreshLayerDatas chooses one of three
 * paths from the project's business id and a create-flow flag. The two create-flow paths put the
 * shape on the displayed sub-record, adding it to its list when it is new, and then redraw and
 * zoom. The remaining path puts the shape on the gallery, rechecks task state, derives a centre
 * point and an area, and saves. It then redraws and runs a background lookup whose result fills in
 * region and name fields and saves again. The record lists, the displayed records, the polygon
 * data source and the arrow-marker table are shared state, and the polygon source and marker table
 * are emptied before each redraw.
 */
package com.garralin.cloudquery_leader.dailytask;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.dailytask.bean.Constant;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import reactive.DownloadTask;
import reactive.TaskEmitter;
import reactive.TaskSource;

import functions.ConsumerCallback;

/**
 * Manager for the plot detail screen; refreshLayerDatas uses mContext and mApp for dialogs,
 * database counts and server lookups.
 */
public class DailyTaskPrjTbDetailMgr extends BaseUIMgr implements
        View.OnClickListener, BaseFragment.OnKeyBoardLister {
    /**
     * Pending new plot record for business id -7; it is appended to lzgdTbList only when the
     * displayed plot is not already in that list.
     */
    private TaskLzgdTb taskLzgdTb;
    /**
     * Pending new record for business id 7, inserted at the head of jflzFwList under the same
     * condition.
     */
    private TaskJflzFw taskJflzFw;
    private boolean plotAreaChange;
    /**
     * Set once a create-flow shape has been applied.
     */
    private boolean isDrawZd;
    /**
     * Plot record currently shown, which receives each newly drawn shape in the -7 create flow.
     */
    private TaskLzgdTb showLzgdTb;
    private TaskJflzFw showJflzFw;
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();
    private List<TaskJflzFw> jflzFwList = new ArrayList<>();
    /**
     * When non-empty, passed as-is to the task state check instead of summing media counts from
     * the database.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Created lazily on first use and reused on later calls.
     */
    ProgressDialog mProgress;
    private TaskPrj taskPrj;
    private BaseWithAudioFragment situationFragment;
    private Gallery gallery;
    private BaseJbxxFragment jbxxFragment;
    /**
     * Emptied before every redraw in refreshLayerDatas.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    /**
     * Buffer handed to the default-name lookup; its text is appended to the error that lookup
     * reports.
     */
    private StringBuffer error = new StringBuffer();
    private boolean isDrawShap = false;
    private LZGDWyxxFzFragment lzgdWyxxFzFragment;
    private JFLZWyxxFzFragment jflzWyxxFzFragment;

    /**
     * Error buffer shared by the media-count queries and the server region and village lookups.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Applies a drawn polygon given as WKT plus its GCJ form. Ids 7 and -7 with isCreateFlow only
     * update sub-records and return at once. Any other call updates gallery and taskPrj, saves,
     * redraws, and starts a background lookup that later fills region and name fields.
     */
    public void refreshLayerDatas(String geomWkt, String geomGcj, boolean isCreateFlow) {
        // If no record is shown there is nothing to attach the shape to, so the call does nothing.
        if ("7".equals(taskPrj.getBizId()) && isCreateFlow) {
            if (showJflzFw == null) {
                return;
            }
            // Stays true when showJflzFw is absent from jflzFwList, meaning the pending taskJflzFw
            // must be added instead.
            boolean isEdit = true;
            showJflzFw.setShape(geomWkt);
            showJflzFw.setShapeG(geomGcj);
            showJflzFw.setChangeshape(1);
            // Entries are matched by id, so the list entry gets the shape even when it is a
            // different object from showJflzFw; the first match ends the search.
            for (TaskJflzFw layer : jflzFwList) {
                if (layer.getId().equals(showJflzFw.getId())) {
                    isEdit = false;
                    layer.setShape(geomWkt);
                    layer.setShapeG(geomGcj);
                    layer.setChangeshape(1);
                    break;
                }
            }
            if (isEdit) {
                if (taskJflzFw != null) {
                    taskJflzFw.setShape(geomWkt);
                    taskJflzFw.setShapeG(geomGcj);
                    taskJflzFw.setChangeshape(1);
                    // New records go to the head of the list before the list fragment refreshes.
                    jflzFwList.add(0, taskJflzFw);
                    if (situationFragment instanceof JFLZWyxxFragment) {
                        ((JFLZWyxxFragment) situationFragment).refreshLzgdTbList();
                    }
                    showJflzFzFG(showJflzFw);
                }
            }
            // The polygon source and arrow markers are emptied before showLayerData runs, so the
            // redraw starts from an empty layer.
            isDrawZd = true;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            showLayerData();
            // Area is rounded to two decimals as text and parsed back for the numeric fwmj field,
            // e.g. 1234.567 gives "1234.57" and then 1234.57, with 0.0 passed to getDouble as the
            // fallback.
            DecimalFormat nf = new DecimalFormat("##0.00");
            double plotArea = MapUtil.getArea(geomWkt);
            showJflzFw.setFwmj(StringUtil.getDouble(nf.format(plotArea), 0.0));
            if (isEdit) {
                if (taskJflzFw != null) {
                    taskJflzFw.setFwmj(StringUtil.getDouble(nf.format(plotArea), 0.0));
                }
            }
            if (jflzWyxxFzFragment != null) {
                jflzWyxxFzFragment.setMj(nf.format(plotArea));
            }
            focusAndZoomToGalleryShapeWithoutMedia(showJflzFw);
            return;
        }
        // Mirrors the id 7 path for plots: the shape goes into shape1, a new plot is appended at
        // the end of lzgdTbList, and the area stays text in tbmj1.
        if ("-7".equals(taskPrj.getBizId()) && isCreateFlow) {
            if (showLzgdTb == null) {
                return;
            }
            boolean isEdit = true;
            showLzgdTb.setShape1(geomWkt);
            showLzgdTb.setShapeG(geomGcj);
            showLzgdTb.setChangeshape(1);
            for (TaskLzgdTb layer : lzgdTbList) {
                if (layer.getId().equals(showLzgdTb.getId())) {
                    isEdit = false;
                    layer.setShape1(geomWkt);
                    layer.setShapeG(geomGcj);
                    layer.setChangeshape(1);
                    break;
                }
            }
            if (isEdit) {
                if (taskLzgdTb != null) {
                    taskLzgdTb.setShape1(geomWkt);
                    taskLzgdTb.setShapeG(geomGcj);
                    taskLzgdTb.setChangeshape(1);
                    lzgdTbList.add(taskLzgdTb);
                    if (situationFragment instanceof LZGDWyxxFragment) {
                        ((LZGDWyxxFragment) situationFragment).refreshLzgdTbList();
                    }
                    showLzgdFzFG(taskLzgdTb);
                }
            }
            isDrawZd = true;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            showLayerData();
            DecimalFormat nf = new DecimalFormat("##0.00");
            double plotArea = MapUtil.getArea(geomWkt);
            showLzgdTb.setTbmj1(nf.format(plotArea));
            if (isEdit) {
                if (taskLzgdTb != null) {
                    taskLzgdTb.setTbmj1(nf.format(plotArea));
                }
            }
            if (lzgdWyxxFzFragment != null) {
                lzgdWyxxFzFragment.setMj(nf.format(plotArea));
            }
            focusAndZoomToGalleryShapeWithoutMedia(showLzgdTb);
            return;
        }
        // Not a create flow, so the shape belongs to the gallery: id 7 stores it in shape, every
        // other id in shape1, and changeshape marks it modified.
        if ("7".equals(taskPrj.getBizId())) {
            gallery.setShape(geomWkt);
        } else {
            gallery.setShape1(geomWkt);
        }
        gallery.setChangeshape(1);
        // Task state is rechecked only for a non-empty shape. For -7 and 7 without loaded media,
        // stored counts of all sub-records are summed, e.g. three records with 2, 0 and 1 media
        // give 3.
        if (geomWkt != null && !geomWkt.equals("")) {
            int mediaNum = 0;
            if ("-7".equals(taskPrj.getBizId())) {
                if (medias.size() > 0) {
                    Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                } else {
                    for (TaskLzgdTb galleryTemp : lzgdTbList) {
                        mediaNum += GalleryDbManager.getInstance(mContext).getMediaSizeByGalleryIdFromDb(galleryTemp.getId(),
                                strErr);
                    }
                    Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, mediaNum);
                }
            } else if ("7".equals(taskPrj.getBizId())) {
                if (medias.size() > 0) {
                    Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                } else {
                    for (TaskJflzFw galleryTemp : jflzFwList) {
                        mediaNum += GalleryDbManager.getInstance(mContext).getMediaSizeByGalleryIdFromDb(galleryTemp.getId(),
                                strErr);
                    }
                    Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, mediaNum);
                }
            } else {
                Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
            }

        }
        refreshDikuaiView();
        // taskPrj is handed to jbxxFragment.save before the geometry-derived fields below are set
        // on it.
        jbxxFragment.save(taskPrj);
        if (geomWkt != null) {
            WKBReader reader = new WKBReader();
            Geometry geom = null;
            // WKT is turned into WKB and read by JTS. On failure a toast shows the error, and the
            // method returns before saveTemp, the redraw and the background lookup.
            byte[] bytes = GeometryUtil.getWkbFromWkt(geomWkt);
            try {
                geom = reader.read(bytes);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geom);
            if (geoPoints != null && geoPoints.size() != 0) {
                // Centre of the polygon's vertices, stored as micro-degrees in GeoPoint
                long lat = 0;
                long lon = 0;
                for (GeoPoint gp : geoPoints) {
                    lat += gp.mLat;
                    lon += gp.mLon;
                }
                // Integer averaging truncates, e.g. latitudes 30000000 and 30000003 sum to
                // 60000003, averaging to 30000001, which is stored as 30.000001.
                lat = lat / geoPoints.size();
                lon = lon / geoPoints.size();
                gallery.setLat((double) lat / 1000000);
                gallery.setLon((double) lon / 1000000);
                double area =    com.garralin.cloudquery_leader.app.Spatialcalculate.toArea(geoPoints);
                if (taskPrj != null) {
                    // For -7 and 7 the project area is written to two decimals only when
                    // ismycreate() is true, and 7 also copies both shapes to the project. Other
                    // ids always get area/666.66 to one decimal, e.g. 1333.32 gives "2.0".
                    if ("-7".equals(taskPrj.getBizId())) {
                        DecimalFormat nf = new DecimalFormat("##0.00");
                        if (((TaskLzgdPrj) taskPrj).ismycreate()) {
                            taskPrj.setArea(nf.format(area));
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        DecimalFormat nf = new DecimalFormat("##0.00");
                        if (((TaskJflzPrj) taskPrj).ismycreate()) {
                            taskPrj.setArea(nf.format(area));
                            ((TaskJflzPrj) taskPrj).setShape(geomWkt);
                            ((TaskJflzPrj) taskPrj).setShapeG(geomGcj);
                            taskPrj.setChangeshape(1);
                        }
                    } else {
                        DecimalFormat nf = new DecimalFormat("##0.0");
                        taskPrj.setArea(nf.format((double) area / 666.66) + "");
                    }
                }
                // The gallery gets the same split, chosen by its own bizid: tbmj1 text for -7,
                // numeric fwmj plus the fragment's display for 7, and mj as area/666.66 for the
                // rest.
                if (gallery != null) {
                    if ("-7".equals(gallery.getBizid())) {
                        DecimalFormat nf = new DecimalFormat("##0.00");
                        gallery.setTbmj1(nf.format(area));
                    } else if ("7".equals(gallery.getBizid())) {
                        DecimalFormat nf = new DecimalFormat("##0.00");
                        ((TaskJflzFw) gallery).setFwmj(StringUtil.getDouble(nf.format(area), 0.0));
                        if (situationFragment instanceof JFLZWyxxFragment) {
                            ((JFLZWyxxFragment) situationFragment).setMj(nf.format(area));
                        }
                    } else {
                        DecimalFormat nf = new DecimalFormat("##0.0");
                        gallery.setMj(nf.format((double) area / 666.66) + "");
                    }
                }
            }
        }
        // Changes made so far are saved before the lookup; a successful lookup triggers a second
        // save.
        saveTemp();
        isDrawShap = true;
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        showLayerData();
        focusAndZoomToGalleryShape(gallery);
        // Business id 5 resets the situation fragment from the gallery; every other id resets the
        // basic-info fragment from the project.
        if (taskPrj.getBizId().equals("5")) {
            if (situationFragment != null) {
                situationFragment.setOrginGallery(gallery);
            }
        } else {
            if (jbxxFragment != null) {
                jbxxFragment.setOriginPrj(taskPrj);
            }
        }

        // The dialog cannot be dismissed by the user, so it stays until one of the two callbacks
        // closes it.
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("请稍后...");
        mProgress.show();
        // The lookup body runs inside the TaskSource, and its result or error reaches the two
        // callbacks through RxJavaUtil.transformerToMain.
        DownloadTask.create(new TaskSource<String>() {
            @Override
            public void subscribe(TaskEmitter<String> e) throws Exception {
                // Region and village lookups run only with a network connection and an online
                // login. Code and name are written only when both are non-empty, village and town
                // each only when non-empty, so without results the existing values stay.
                if ("-7".equals(taskPrj.getBizId())) {
                    if (taskPrj instanceof TaskLzgdPrj) {
                        RegionEntity region = null;
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            region = mApp.getSurveyLogic().getRegionFromServer(gallery.getLon(), gallery.getLat(), strErr
                            );
                        }
                        if (region != null && !TextUtils.isEmpty(region.getName()) && !TextUtils.isEmpty(region.getCode())) {
                            ((TaskLzgdPrj) taskPrj).setXzqdm(region.getCode());
                            ((TaskLzgdPrj) taskPrj).setXzqmc(region.getName());
                        }
                        boolean getCountry = false;
                        StringBuffer village = new StringBuffer();
                        StringBuffer town = new StringBuffer();
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            getCountry = mApp.getSurveyLogic().getVillageInfo(village, town, gallery.getLon(), gallery.getLat(),
                                    strErr);
                        }
                        if (getCountry) {
                            if (!TextUtils.isEmpty(village.toString())) {
                                ((TaskLzgdPrj) taskPrj).setXzqdmsys(village.toString());
                            }
                            if (!TextUtils.isEmpty(town.toString())) {
                                ((TaskLzgdPrj) taskPrj).setFwzl(town.toString());
                            }
                        }
                    }
                } else if ("7".equals(taskPrj.getBizId())) {
                    if (taskPrj instanceof TaskJflzPrj) {
                        RegionEntity region = null;
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            region = mApp.getSurveyLogic().getRegionFromServer(gallery.getLon(), gallery.getLat(), strErr
                            );
                        }
                        if (region != null && !TextUtils.isEmpty(region.getName()) && !TextUtils.isEmpty(region.getCode())) {
                            ((TaskJflzPrj) taskPrj).setXzqdm(region.getCode());
                            ((TaskJflzPrj) taskPrj).setXzqmc(region.getName());
                        }
                        boolean getCountry = false;
                        StringBuffer village = new StringBuffer();
                        StringBuffer town = new StringBuffer();
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            getCountry = mApp.getSurveyLogic().getVillageInfo(village, town, gallery.getLon(), gallery.getLat(),
                                    strErr);
                        }
                        if (getCountry) {
                            if (!TextUtils.isEmpty(village.toString())) {
                                ((TaskJflzPrj) taskPrj).setXzqdmsys(village.toString());
                            }
                            if (!TextUtils.isEmpty(town.toString())) {
                                ((TaskJflzPrj) taskPrj).setFwzl(town.toString());
                            }
                        }
                    }
                }
                // The default name is looked up from the gallery's centre for every business id;
                // on failure an error carrying the buffer's text is emitted unless the subscriber
                // is already disposed.
                StringBuffer name = new StringBuffer();
                boolean getName = GalleryDbManager.getInstance(mContext).getGalleryName(mApp, gallery.getLon(), gallery
                        .getLat(), name, error);
                if (getName) {
                    e.onNext(name.toString());
                    e.onComplete();
                } else {
                    if (!e.isDisposed()) {
                        e.onError(new Throwable("获取默认名称失败！" + error.toString()));
                    }
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new ConsumerCallback<String>() {
            @Override
            public void accept(String name) throws Exception {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                // The type checks are separate ifs, so each matching branch runs; a null name is
                // stored as an empty string.
                if (taskPrj != null) {
                    if (taskPrj instanceof TaskXcJgPrj) {
                        TaskXcJgPrj taskXcJgPrj = (TaskXcJgPrj) taskPrj;
                        taskXcJgPrj.setZone(name == null ? "" : name);
                        if (jbxxFragment != null) {
                            jbxxFragment.setOriginPrj(taskXcJgPrj);
                        }
                    }
                    if (taskPrj instanceof TaskDczfPrj) {
                        TaskDczfPrj taskDczfPrj = (TaskDczfPrj) taskPrj;
                        taskDczfPrj.setTbAddress(name == null ? "" : name);
                        // The address follows the looked-up name unless isAddrEdit is true and the
                        // address is non-empty; overwriting it clears the edit flag.
                        if (!taskDczfPrj.isAddrEdit() || TextUtils.isEmpty(taskDczfPrj.getAddress())) {
                            taskDczfPrj.setAddress(name == null ? "" : name);
                            taskDczfPrj.setAddrEdit(false);
                        }
                        if (jbxxFragment != null) {
                            jbxxFragment.setOriginPrj(taskDczfPrj);
                        }
                    }
                    // These project types only push the region fields set in the background to the
                    // fragment.
                    if (taskPrj instanceof TaskLzgdPrj) {
                        TaskLzgdPrj taskLzgdPrj = (TaskLzgdPrj) taskPrj;
                        if (jbxxFragment != null) {
                            jbxxFragment.setOriginPrj(taskLzgdPrj);
                        }
                    }
                    if (taskPrj instanceof TaskJflzPrj) {
                        TaskJflzPrj taskJflzPrj = (TaskJflzPrj) taskPrj;
                        if (jbxxFragment != null) {
                            jbxxFragment.setOriginPrj(taskJflzPrj);
                        }
                    }
                    // Saves the fields from the lookup; this runs only when taskPrj is non-null.
                    saveTemp();
                }
            }
        }, new ConsumerCallback<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On failure the dialog is closed and the message is shown; no second save happens
                // on this path.
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
