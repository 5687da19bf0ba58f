/*
 * Runs a map screen where the user draws polygons for one record of a configured task. The layout
 * lifecycle decides what stays on the map. showLayout and addLayout attach the view. hiddenLayout
 * takes the layers off the map but keeps them, along with the camera position. showLayoutFromStack
 * puts both back, and destroyLayout releases everything. setData binds a task and record, opens
 * the record's database and prepares styles and layers. MyRunnable adds GPS fixes as vertices on a
 * 5-second loop, and PolygonClickListener deletes a whole drawn polygon from the point, line and
 * polygon sources when it is tapped.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import reactive.CompositeDisposable;

public class ConfigTaskPlotMultiMgr extends BaseUIMgr {
    /**
     * POINTIN is reset to this sentinel, and PolygonClickListener deletes polygons only while
     * POINTIN still equals it.
     */
    private static int DEFAULT = 113;

    private ImageView iv_adjust;
    private ImageView map_iv_locate_work_area;
    private ViewGroup mPlotAreaLayout;

    private ConfigTaskTuban configTaskTuban;

    private CompositeDisposable compositeDisposable;
    ConfigTaskInfo taskInfo ;
    private boolean isShape1;

    /**
     * Keyed by the same uuid string that PolygonClickListener reads from an element's "ID"
     * metadata, so each tapped element maps back to its whole polygon.
     */
    private Map<String, GWMultiPolygon> polygons;
    private ImageView map_iv_auto_add_point;
    private Handler mHandler;
    private Runnable mRunnable;
    private MyLocationOverlay myLocationOverlay;
    ConfigTaskDataManager dataManager;

    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    /**
     * Camera focus and zoom are saved by hiddenLayout and restored by showLayoutFromStack when
     * mCenterPos is non-null.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;
    private VectorLayer m_layerReference;
    private LocalVectorDataSource m_vdsReference;
    private MapPos selectMapPos;
    private Point selectPoint;
    private NewPolygonOverlay mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    /**
     * MyRunnable reads the last entry of this list to decide whether a new GPS fix is far enough
     * away to add.
     */
    ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text = null;
    /**
     * -1 means no vertex is selected; setData, hiddenLayout and destroyLayout all reset it
     * together with selectPoint and selectMapPos.
     */
    private int selectIndex = -1;
    private int POINTIN = ConfigTaskPlotMultiMgr.DEFAULT;
    /**
     * Defaults to 1 until setData overwrites it with the caller's value.
     */
    private int areaUnit = 1;
    /**
     * Cleared and refilled on every setData call, so it only ever holds values from the latest
     * record.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    private MapView mMapView;
    private Projection m_proj;

    /**
     * When the layout is not in the container, it is rebuilt first if destroyLayout nulled it,
     * then added to fill the parent. Otherwise the existing view is only made visible again.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (mPlotAreaLayout == null)
                initUI();
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, param);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The layout is torn down before the map flags are cleared and before the base handling runs.
     */
    @Override
    public void backBtnClick()
    {
        destroyLayout();
        ((MainActivity)mContext).showMap(false,false,false,false,false,false,false,false,false,false);
        super.backBtnClick();
        // The manager list is read after super.backBtnClick() returns, and a SnapDetailMgr on top
        // of it is asked to refocus its gallery.
        if (mUiMgr.getUIMgrList().size() != 0) {
            List<BaseUIMgr> mgrList = mUiMgr.getUIMgrList();
            BaseUIMgr lastMgr = mgrList.get(mgrList.size() - 1);
            if (lastMgr instanceof SnapDetailMgr) {
                SnapDetailMgr snapDetailMgr = (SnapDetailMgr) lastMgr;
                snapDetailMgr.focusAndZoomToGallery();
            }
        }
    }
    /**
     * Unlike hiddenLayout, this drops every reference, so a later showLayoutFromStack finds no
     * layers to re-add. iv_adjust and map_iv_auto_add_point are used without null checks, so
     * initUI must have run at least once.
     */
    @Override
    public void destroyLayout()
    {
        if(mPlotAreaLayout!=null) {
            mUiContainer.removeView(mPlotAreaLayout);
            mPlotAreaLayout = null;
        }
        if (mNewPolygonOverlay != null)
        {
            mNewPolygonOverlay.setClickable(false);
            mNewPolygonOverlay = null;
        }
        m_pointList = null;
        m_points = null;
        m_lines = null;
        m_texts = null;
        m_polygon = null;
        m_text = null;
        iv_adjust.setSelected(false);
        selectIndex=-1;
        selectPoint=null;
        selectMapPos=null;
        // Restoring the sentinel makes polygon taps delete again the next time the screen is used.
        POINTIN = DEFAULT;
        // Each layer is taken off the map view, and both the layer and its data source are nulled
        // so setData builds fresh ones.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint=null;
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine=null;
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon=null;
        }
        if (m_layerReference != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerReference);
            m_layerReference = null;
            m_vdsReference=null;
        }
        // The map object is kept and only emptied, so later code can use it without a null check.
        if (polygons != null) {
            polygons.clear();
        }
        // Removing the pending callback stops the 5-second auto-add loop right away. Deselecting
        // the button also keeps MyRunnable from reposting if it is already running.
        if (mRunnable != null) {
            //关闭定时任务
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
            map_iv_auto_add_point.setSelected(false);
        }
        // The disposable is disposed but not nulled.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }
    /**
     * Keeps layer and data source references so showLayoutFromStack can add the same layers back.
     * Only the vertex selection is cleared here.
     */
    @Override
    public void hiddenLayout() {
        if(mPlotAreaLayout!=null) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }
        iv_adjust.setSelected(false);
        selectIndex=-1;
        selectPoint=null;
        selectMapPos=null;
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        if (m_layerReference != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerReference);
        }
        // The current camera is captured last so returning to this screen restores the view the
        // user left.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }
    /**
     * True only when the layout exists and is VISIBLE; a GONE or destroyed layout counts as
     * hidden.
     */
    @Override
    protected boolean isVisible() {
        return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }
    /**
     * Timestamp of the last accepted refresh; it starts at 0, so the first call always passes the
     * throttle.
     */
    private long lastRefreshTime;

    /**
     * Throttles map-move refreshes to one per 500 ms. For example, with calls at 1000, 1300 and
     * 1600 ms, the first and third run and the second is dropped. The data reload and overlay
     * rebuild run in that order on a worker thread.
     */
    public void refreshOnMapMoved() {
        if (isVisible()&&System.currentTimeMillis()-lastRefreshTime>500) {
            lastRefreshTime = System.currentTimeMillis();

            ThreadUtil.runOnSubThreadS(new Runnable() {
                @Override
                public void run() {
                    getTaskDataOnMoved();
                    addOverlaysOnMoved();
                }
            });
        }
    }

    /**
     * Needs the UI to exist, because it touches iv_adjust and map_iv_locate_work_area. It also
     * needs at least one task field, because the first field's table name picks both the database
     * file CONFIG_TASK_PATH/<table>.db and the table.
     */
    public void setData(ConfigTaskInfo task,ConfigTaskTuban tuban,boolean isShape1,int areaUnit){
        this.isShape1=isShape1;
        this.taskInfo=task;
        this.configTaskTuban=tuban;
        this.areaUnit=areaUnit;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH +File.separator +tuban.getTaskFields().get(0).f_tablename + ".db",tuban.getTaskFields().get(0).f_tablename,tuban.getTaskFields());
        tuBanKeyValue.clear();
        for(TaskField taskField:tuban.getTaskFields()){
            // f_id, f_shape and f_shape1 are cast to String, so any other value type throws
            // ClassCastException. f_status is concatenated with "", so any type is accepted and
            // null becomes "null".
            if(taskField.f_fieldname.equals("f_id")){
                tuBanKeyValue.put("f_id",(String) taskField.getValue());
            }else if(taskField.f_fieldname.equals("f_shape")){
                tuBanKeyValue.put("f_shape",(String) taskField.getValue());
            }else if(taskField.f_fieldname.equals("f_shape1")){
                tuBanKeyValue.put("f_shape1",(String) taskField.getValue());
            }else if(taskField.f_fieldname.equals("f_status")){
                tuBanKeyValue.put("f_status",taskField.getValue()+"");
            }
        }
        // The spatial type is applied before styles and layers are built from it.
        switchType(task.f_spatialtype);
        initGeometryStyle();
        initLayer();
        iv_adjust.setSelected(false);
        selectIndex=-1;
        selectPoint=null;
        selectMapPos=null;
        isGoneTipView = false;
        isGoneTipView2 = false;
        // The locate-work-area button is hidden first so each call starts clean. It comes back
        // only for tasks whose remark is not "dcwy" and whose configWorkArea() is true; the equals
        // call also handles a null remark.
        map_iv_locate_work_area.setVisibility(View.GONE);

        if(!"dcwy".equals(task.f_remark)){
            if(task.configWorkArea()){
                map_iv_locate_work_area.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * The dialog is shown before findViewById so its content views exist. Each button dismisses
     * the dialog only when a listener was passed, so with null neither button closes it and the
     * caller must use the returned dialog.
     */
    public AlertDialog showDialog(onCheckListener selectListener){
        AlertDialog dialog= new AlertDialog.Builder(mContext).r(R.layout.plot_area_tip_dialog_layout)
                .a();
        dialog.show();
        TextView tip_tv=(TextView) dialog.findViewById(R.id.content_tv);
        TextView ok_tv = (TextView) dialog.findViewById(R.id.ok_tv);
        TextView reset_write_tv = (TextView) dialog.findViewById(R.id.reset_write_tv);
        // The distance in the message is the literal 1 and is not derived from any measured
        // distance.
        tip_tv.setText("您勾绘的范围距拍照点已超过" + 1 + "公里");
        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectListener!=null){
                    selectListener.onOk();
                    dialog.dismiss();
                }
            }
        });
        reset_write_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectListener!=null){
                    selectListener.onReWrite();
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * onOk is fired by the ok button and onReWrite by the reset button of the dialog from
     * showDialog.
     */
    public interface onCheckListener {
        void onReWrite();

        void onOk();
    }

    /**
     * The seventh showMap flag is the only one set to true here, matching showLayoutFromStack. The
     * scale bar is padded 10 dp by 60 dp.
     */
    @Override
    public void showLayout()
    {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false,false,true,false,false,false);
        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10),
                DensityUtil.dip2px(mContext, 60)));


    }
    /**
     * Does not call super.showLayout(). The layers that hiddenLayout kept are added back in the
     * order point, line, polygon, reference, and the saved camera is restored with zero duration.
     */
    @Override
    public void showLayoutFromStack()
    {
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false,false,true,false,false,false);
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerReference != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerReference);
        }
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10),
                DensityUtil.dip2px(mContext, 60)));

    }
    /**
     * Polls for a location while the auto-add button is selected and turns each usable fix into a
     * vertex through clickMap.
     */
    private class MyRunnable implements Runnable {

        @Override
        public void run() {
            if (map_iv_auto_add_point.isSelected()) {

                // The overlay is fetched lazily from the app and cached after the first non-null
                // result.
                if (myLocationOverlay == null) {
                    myLocationOverlay = mApp.getMyLocationOverlay();
                }
                if (myLocationOverlay != null) {
                    AtomicInteger result = new AtomicInteger();
                    LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000,
                            mApp.getGaodedLocationTime(), 200, result);
                    // LocUtil.locate reports through the AtomicInteger. Results 3 and 1 only show
                    // a toast, and any other value goes on to read the fix.
                    if (result.get() == 3) {
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置");
                    } else if (result.get() == 1) {
                        ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                    } else {
                        GeoPoint gpsGeo= myLocationOverlay.getMyLocation();
                        // A latitude or longitude of exactly zero in E6 units is treated as no fix
                        // and skipped.
                        if (gpsGeo != null && gpsGeo.getLatitudeE6() != 0 && gpsGeo.getLongitudeE6() != 0) {
                            // In GCJ-02 mode the WGS84 fix is converted before it is compared or
                            // added, so vertices match the map's datum.
                            if (mApp.is_gcj02) {
                                GeoPoint gpsGeo84 = GCJ02Util.gps84ToGcj02Geo(gpsGeo);
                                gpsGeo = gpsGeo84;
                            }
                            // The first fix is always added. Later fixes are added only when more
                            // than 5 m from the last point in m_pointList: a 3 m move is skipped
                            // and a 7 m move is added and focused.
                            if(!(m_pointList == null||m_pointList.size()==0)){
                                if(Spatialcalculate.toMetersMapPos(m_pointList.get(m_pointList.size()-1), PubDef.GeoPointToMapPos84(gpsGeo))>5) {
                                    clickMap(PubDef.GeoPointToMapPos84(gpsGeo));
                                    mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, gpsGeo), 0.5f);
                                }
                            }else{
                                clickMap(PubDef.GeoPointToMapPos84(gpsGeo));
                                mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, gpsGeo), 0.5f);
                            }
                        }
                    }
                }
                // Reposting happens only inside the selected branch, so deselecting the button
                // ends the loop after the current run.
                mHandler.postDelayed(this, 5000);
            }
        }
    }

    /**
     * Bundles the map elements of one drawn polygon under its uuid so they can be removed
     * together. posList is kept as the caller's list, but the X and Y lists and the JTS polygon
     * are computed once in the constructor and do not follow later changes to it.
     */
    class GWMultiPolygon {
        private String uuid;
        private Polygon polygon;
        private Text areaTx;
        private List<Line> lines;
        private List<Text> texts;
        private List<Point> points;
        private Marker delelteMarker;
        private List<MapPos> posList;
        private List<Double> posListX = new ArrayList<>();
        private List<Double> posListY = new ArrayList<>();
        private com.vividsolutions.jts.geom.Polygon wktPolygon;

        public GWMultiPolygon(String uuid, Polygon polygon, List<Line> lines, List<Text> texts, List<Point> points, Text areaTx, List<MapPos> posList, Marker delelteMarker) {
            this.uuid = uuid;
            this.polygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = points;
            this.areaTx = areaTx;
            this.posList = posList;
            this.delelteMarker = delelteMarker;
            // Splits each vertex into parallel X and Y lists that share the same index order as
            // posList.
            for (int i = 0; i < posList.size(); i++) {
                MapPos pos = posList.get(i);
                posListX.add(pos.getX());
                posListY.add(pos.getY());
            }
            wktPolygon = getWktPolygonByPos(posList);
        }

        public List<MapPos> getPosList() {
            return posList;
        }

        public Polygon getPolygon() {
            return polygon;
        }

        public Text getAreaTx() {
            return areaTx;
        }

        public List<Line> getLines() {
            return lines;
        }

        public List<Text> getTexts() {
            return texts;
        }

        public List<Point> getPoints() {
            return points;
        }

        public Marker getDelelteMarker() {
            return delelteMarker;
        }

        public String getUuid() {
            return uuid;
        }

        public List<Double> getPosListX() {
            return posListX;
        }

        public List<Double> getPosListY() {
            return posListY;
        }

        public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
            return wktPolygon;
        }
    }

    /**
     * Deletes a whole tapped polygon, but only while POINTIN equals DEFAULT. Otherwise it returns
     * false so the click is not consumed.
     */
    private class PolygonClickListener extends VectorElementEventListener {

        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo info) {
            if (POINTIN != DEFAULT) {
                return false;
            }
            String uuid = info.getVectorElement().getMetaDataElement("ID").getString();
            if (polygons != null) {
                // An unknown uuid falls through to false and leaves the map unchanged.
                GWMultiPolygon gwPolygon = polygons.get(uuid);
                if (gwPolygon != null) {
                    // The delete marker, fill and area label sit in the polygon source. Edge lines
                    // and their labels sit in the line source, and vertices in the point source,
                    // so each group is removed from its own source.
                    m_vdsPolygon.remove(gwPolygon.getDelelteMarker());
                    m_vdsPolygon.remove(gwPolygon.getPolygon());
                    m_vdsPolygon.remove(gwPolygon.getAreaTx());

                    List<Line> lines = gwPolygon.getLines();
                    List<Text> texts = gwPolygon.getTexts();
                    for (Line l : lines) {
                        m_vdsLine.remove(l);
                    }
                    for (Text divlabel : texts) {
                        m_vdsLine.remove(divlabel);
                    }
                    List<Point> points = gwPolygon.getPoints();
                    for(Point point: points) {
                        m_vdsPoint.remove(point);
                    }
                    // The entry is dropped only after all its elements are gone, and true consumes
                    // the click.
                    polygons.remove(uuid);
                    return true;
                }
            }
            return false;
        }
    }
}
