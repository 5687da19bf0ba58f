/*
 * Shows the detail screen for one saved interest point: a full-screen panel with its name and
 * icon, plus a single marker on a map layer of its own that the map centres on.
 * showLayout(pointBean) attaches the panel, sets MainActivity's map display, rebuilds the point
 * layer, and then places the marker, shifting WGS84 coordinates to GCJ-02 when the app flag is
 * set. The delete button asks for confirmation, sends a delete request to the server, and after a
 * reply deletes the point from the local database, broadcasts a data-change intent and closes.
 * Hiding removes only the map layer; destroying drops the panel, layer, data source and marker
 * together, and back closes and restores the map.
 */
package com.garralin.cloudquery_leader.interestpoint.mgr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.interestpoint.db.InterestDbManager;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Marker;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class InterestPointShowMap extends BaseUIMgr {

    private ViewGroup interestPointShowMapLayout;

    /**
     * Point shown now; set by showLayout(pointBean) and read by the delete button.
     */
    private InterestBean.InterestPointBean pointBean;
    private LinearLayout titleBack;
    private TextView titleTv;


    private TextView pointName;
    private ImageView deletePoint;
    private ImageView starImg;


    /*
    point layer and its data source
     */
    public LocalVectorDataSource m_vdsPoint = null;
    /**
     * Non-null only while added to the map view's layers; hiddenLayout and destroyLayout both
     * remove it and null it.
     */
    public VectorLayer m_layerPoint = null;

    /**
     * The one marker in m_vdsPoint; moved rather than added again while the data source still
     * holds it.
     */
    private Marker interestMarker;


    private Projection m_proj;

    private MapView mMapView;

    /**
     * Handed to the local delete, and its text is shown as the toast when that delete reports
     * failure.
     */
    private StringBuffer error = new StringBuffer();

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private SurveyApp mAPP;

    private ProgressDialog progressDialog;


    public InterestPointShowMap(Context c, ViewGroup useableArea,
                                UIManager uiMgr) {
        // The context must be a MainActivity, because the cast supplies the map view, projection
        // and application used by the rest of this class.
        super(c, useableArea, uiMgr);

        MainActivity activity = (MainActivity) c;
        mMapView = activity.getMapView();
        m_proj = activity.getProjection();
        mAPP = (SurveyApp) activity.getApplication();
    }

    private void bindClick(){
        // The back arrow goes through the activity's back handling rather than calling
        // backBtnClick directly.
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)mContext).onBackPressed();
            }
        });
        // Nothing is sent unless the user confirms; cancelling only dismisses the dialog.
        deletePoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDlg("是否确定删除？", new LogoffDialog.OnDialogListener() {
                    @Override
                    public void setConfirm(LogoffDialog dialog) {
                        dialog.dismiss();
                        delInterestPointNet(pointBean);
                    }

                    @Override
                    public void setcancel(LogoffDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * The progress dialog is created once and reused across deletes; RxJavaUtil.transformerToMain
     * delivers the result on the main thread so the callbacks can touch views and show toasts.
     */
    private void delInterestPointNet(final InterestBean.InterestPointBean pointbean){
        if (progressDialog == null){
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();;

        // The point's id goes in the ids query parameter, with the prefix taken from the survey
        // logic.
        String url = "/interestPoint/deleteInterestPoint.action?ids=" + pointbean.getPointId();
       Disposable disposable = OkhttpUtils.getInstance().getObservable(mAPP.getSurveyLogic().getUrlPrefix(), url)
               .compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // The response string is not inspected, so any reply leads to the local delete; a
                // request error leaves the local row in place.
                boolean isSuccess = InterestDbManager.getInstance(mContext).deleteInterestPoint(pointbean, error);
                if (isSuccess){
                    Toast.makeText(mContext, "删除成功！", Toast.LENGTH_SHORT).show();
                    // Other screens can react to the change through this broadcast action before
                    // this screen closes.
                    mContext.sendBroadcast(new Intent("com.interest.data_change"));
                    backBtnClick();
                }else {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // String.valueOf turns a null message into the text "null" so the toast still gets
                // a string.
                Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
        compositeDisposable.add(disposable);

    }

    private void initUI(){
        if (interestPointShowMapLayout == null) {
            interestPointShowMapLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.interest_point_map_show_layout, null);
        }
        titleBack = interestPointShowMapLayout.findViewById(R.id.title_back);
        titleTv = interestPointShowMapLayout.findViewById(R.id.title_tv);
        pointName = interestPointShowMapLayout.findViewById(R.id.point_name);
        deletePoint = interestPointShowMapLayout.findViewById(R.id.delete_point);
        starImg = interestPointShowMapLayout.findViewById(R.id.star_img);


        titleTv.setText("收藏点详情");
    }

    private void showConfirmDlg(String strTitle, LogoffDialog.OnDialogListener listener) {
        LogoffDialog logoffDialog = new LogoffDialog(mContext, null, strTitle, 2);
        logoffDialog.setOnDialogListener(listener);
        logoffDialog.setOperateStr("否",
                "是");
        logoffDialog.show();
        logoffDialog.setWH(0.85, 0.22);
    }

    @Override
    protected void addLayout() {
        // initUI and bindClick run only on a fresh inflation, so the views and their listeners are
        // set up once per inflated layout.
        if (!ViewUtil.checkViewAdded(mUiContainer, interestPointShowMapLayout)) {
            if (interestPointShowMapLayout == null) {
                initUI();
                bindClick();
            }
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(interestPointShowMapLayout, param);
        } else {
            interestPointShowMapLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // The panel and layer are torn down first, then the activity's map view is restored, then
        // the base class's back handling runs.
        destroyLayout();
        ((MainActivity)mContext).showMap();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (interestPointShowMapLayout != null){
            mUiContainer.removeView(interestPointShowMapLayout);
            interestPointShowMapLayout = null;
        }
        if (m_layerPoint != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
        // The data source was nulled above as well, so the next initLayer builds a new one and a
        // new marker.
        if (interestMarker != null){
            interestMarker = null;
        }
    }

    @Override
    public void hiddenLayout() {
        // Hiding also takes the point layer off the map and drops its reference, so initLayer or
        // showLayoutFromStack adds it again. The data source and its marker are kept.
        if (interestPointShowMapLayout != null)
            interestPointShowMapLayout.setVisibility(View.GONE);  if (m_layerPoint != null){
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
        }
    }

    @Override
    protected boolean isVisible() {
        return interestPointShowMapLayout != null
                && interestPointShowMapLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Public wrapper over the protected isVisible.
     */
    public boolean isVisiblity() {
        return isVisible();
    }

    @Override
    public void showLayout() {
        // The panel is attached, the activity's map display is set through its flag list, and then
        // initLayer runs, which clears any existing data source.
        super.showLayout();
        addLayout();
        ((MainActivity)mContext).showMap(false, false, true, true,
                false,
                false, true, false, false, false);
        initLayer();
    }

    /**
     * Because showLayout runs first and initLayer clears the data source and nulls the marker,
     * this path always builds a new marker on an empty layer.
     */
    public void showLayout(InterestBean.InterestPointBean pointBean){
        showLayout();

        // The shifted coordinates are kept apart from the caller's bean, which stays in WGS84, so
        // showing the same bean again shifts it only once.
        double[] locations = null;
        // Only this flag decides whether the coordinates are shifted to GCJ-02 before being
        // projected.
        if (mApp.is_gcj02){
            locations = GCJ02Util.gps84ToGcj02Array(pointBean.getLon(), pointBean.getLat());
        }
        //初始化数据
        this.pointBean = pointBean;
        if (pointBean != null){
            Glide.with(mContext)
                    .load(Common.getNormalDrawFromDrawIndex(pointBean.getDrawbleIndex()))
                    .into(starImg);
            // A null name shows as empty text.
            String name = pointBean.getName() != null ? "" + pointBean.getName() : "";
            pointName.setText(name);

            // Example: with the flag off, a bean at lat 30, lon 120 yields MapPos(30, 120), which
            // getPosOnMapFrom84 turns into the map projection; with the flag on, index 1 and then
            // index 0 of the shifted array fill those same two slots.
            MapPos pos = PubDef.getPosOnMapFrom84(m_proj, locations != null ? new MapPos(locations[1], locations[0]) : new MapPos(pointBean.getLat(), pointBean.getLon()));
            if (interestMarker == null) {
                interestMarker = new Marker(pos, getNomalMSB().buildStyle());
                m_vdsPoint.add(interestMarker);
            }else {
                interestMarker.setPos(pos);
            }
            // Centres the map on the marker.
            mMapView.setFocusPos(pos, 0.1f);
        }

    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
        // A hidden screen gets its point layer back, with the marker it showed.
        if (m_vdsPoint != null) {
            addPointLayer();
        }
    }

    /**
     * Builds a new style on each call: the interest icon at size 32, scaled for screen density.
     */
    private MarkerStyleBuilder getNomalMSB() {

        MarkerStyleBuilder pmb;
        pmb = new MarkerStyleBuilder();
        pmb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.new_interest_map_icon));
        pmb.setScaleWithDPI(true);
        pmb.setSize(32);
        return pmb;
    }

    /**
     * The first call creates a kd-tree-indexed data source in the map projection; later calls
     * clear it and drop the marker, so each show starts from an empty layer.
     */
    private void initLayer() {
        if (m_vdsPoint == null) {
            m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        } else {
            m_vdsPoint.clear();
            interestMarker = null;
        }

        addPointLayer();
    }

    /**
     * The null check keeps the layer from being added to the map twice, as showLayoutFromStack and
     * initLayer can both call this.
     */
    private void addPointLayer() {
        if (m_layerPoint == null) {
            m_layerPoint = new VectorLayer(m_vdsPoint);
            ((MainActivity)mContext).getMapView().getLayers().add(m_layerPoint);
        }
    }
}
