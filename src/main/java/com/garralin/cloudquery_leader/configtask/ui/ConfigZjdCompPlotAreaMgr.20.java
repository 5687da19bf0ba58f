/*
 * Drives a map screen for plotting areas on one configured survey record, as a subclass of
 * ConfigZjdPlotAreaMgr. Either setData overload copies the record's key fields into tuBanKeyValue,
 * opens a data manager named after the first task field's table, clears the tool selections and
 * point selection, and calls the style, layer and plot-config setup. The six-argument form also
 * stores the caller's options, calls locate() and restarts at step 1. showLayout and
 * showLayoutFromStack place the layout and map; the second also re-adds saved layers and restores
 * the saved view. Media results and signature broadcasts are pushed into infoPop when it exists.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dialog.ConfigZjdMeasurePop;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Point;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {
    /**
     * Mode value compared against POINTIN; PolygonClickListener acts only while the two are equal.
     */
    private static int DEFAULT = 113;
    /**
     * 使用图斑
     */
    private boolean isShape1;
    /**
     * Looked up by the id stored in a clicked element's "key_polygon_delete_id" metadata; while
     * null, every polygon click is ignored.
     */
    private Map<String, GWMultiPolygon> polygons;
    /**
     * 调查项配置信息
     */
    ConfigTaskInfo taskInfo;
    ConfigTaskDataManager dataManager;
    private boolean hasZs;

    /**
     * Lighter reset that forces isShape1 to false and leaves taskInfo, areaUnit, needStep and step
     * untouched; style and layer setup run here before initPlotConfig.
     */
    @Override
    public void setData(ConfigTaskTuban configTaskTuban){
        isShape1=false;
        this.configTaskTuban = configTaskTuban;
        // The database file is CONFIG_TASK_PATH, a separator, then the first field's table name
        // plus ".db", e.g. table "t1" gives ".../t1.db"; an empty field list makes get(0) throw.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH+File.separator+configTaskTuban.getTaskFields().get(0).f_tablename+".db",configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        // Cleared first so keys left from a previously loaded record cannot survive into this one.
        tuBanKeyValue.clear();
        for (TaskField fieldValue : configTaskTuban.getTaskFields()) {
            if (fieldValue.f_fieldname.equals("f_id")) {
                // f_id, f_shape and f_shape1 are cast, so their values must be String or null;
                // f_status is appended to "", so a status of 2 is stored as "2" and null as
                // "null".
                tuBanKeyValue.put("f_id", (String) fieldValue.getValue());
            } else if (fieldValue.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) fieldValue.getValue());
            }else if (fieldValue.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) fieldValue.getValue());
            } else if (fieldValue.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", fieldValue.getValue() + "");
            }

        }

        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);

        initGeometryStyle();
        initLayer();
        ToolView.setVisibility(View.GONE);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        iv_map_pan.setSelected(canPanMap);

        initPlotConfig();
        // -1 with null point and position means no vertex is selected.
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos= null;

        isGoneTipView = false;
        isGoneTipView2 = false;
    }





    /**
     * Full entry point: stores isShape1, taskInfo, areaUnit, needStep and hasZs before any setup
     * that may read them.
     */
    @Override
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isShape1,int areaUnit, int needStep,boolean hasZs) {
        this.isShape1=isShape1;
        this.taskInfo=taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.areaUnit = areaUnit;
        this.needStep = needStep;
        this.hasZs=hasZs;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH+File.separator+configTaskTuban.getTaskFields().get(0).f_tablename+".db",configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        tuBanKeyValue.clear();
        for (TaskField fieldValue : configTaskTuban.getTaskFields()) {
            if (fieldValue.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", (String) fieldValue.getValue());
            } else if (fieldValue.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) fieldValue.getValue());
            }else if (fieldValue.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) fieldValue.getValue());
            } else if (fieldValue.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", fieldValue.getValue() + "");
            } else if (fieldValue.f_fieldname.equals("f_lon")) {
                tuBanKeyValue.put("f_lon", fieldValue.getValue() + "");
            } else if (fieldValue.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put("f_lat", fieldValue.getValue() + "");
            } else if (fieldValue.f_fieldname.equals("f_zdkzxx")) {
                // String.valueOf gives the same result as appending to "", so a null value here
                // becomes the text "null".
                tuBanKeyValue.put("f_zdkzxx", String.valueOf(fieldValue.getValue()));
            }

        }

        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        ToolView.setVisibility(View.GONE);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        iv_map_pan.setSelected(canPanMap);

        initPlotConfig();
        initGeometryStyle();
        initLayer();
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos= null;
        isGoneTipView = false;
        isGoneTipView2 = false;
        // Locating runs after the layers are ready; the step counter then restarts at 1 and the
        // step view is redrawn to match.
        locate();
        step = 1;
        refreshStepView();
    }


    /**
     * Builds and shows the distance warning; the text always reads 1 km because the number is
     * concatenated as a constant.
     */
    public AlertDialog showDialog(final onCheckListener onCheckListener){


        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(R.layout.plot_area_tip_dialog_layout)
                .create();
        dialog.show();
        // Views are looked up only after show(), once the layout given by resource id is in the
        // dialog.
        final TextView contentTv = dialog.findViewById(R.id.content_tv);
        final TextView okTv = dialog.findViewById(R.id.ok_tv);
        final TextView resetWriteTv = dialog.findViewById(R.id.reset_write_tv);
        contentTv.setText("您勾绘的范围距拍照点已超过"+1+"公里");

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener neither button dismisses the dialog, so it stays open until
                // cancelled another way.
                if (onCheckListener != null){
                    onCheckListener.onOk();
                    dialog.dismiss();
                }

            }
        });

        resetWriteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onCheckListener != null){
                    onCheckListener.onReWrite();
                    dialog.dismiss();
                }
            }
        });
        // Returned so the caller can dismiss or inspect the dialog later.
        return  dialog;
    }







    /**
     * Consumes the click and deletes the matching polygon only in DEFAULT mode and only when the
     * metadata id is found in polygons; otherwise returns false so the click passes on.
     */
    private class PolygonClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo elementclickinfo) {
            if (POINTIN != DEFAULT) {
                return false;
            }

            String polygonId = elementclickinfo.getVectorElement().getMetaDataElement("key_polygon_delete_id").getString();
            if (polygons != null) {
                GWMultiPolygon gwMultiPolygon = polygons.get(polygonId);
                if (gwMultiPolygon != null) {
                    delGwMultiPolygon(gwMultiPolygon);
                    return true;
                }
            }
            return false;
        }
    }




    /**
     * Forwards a signature to infoPop only when the intent carries REQUESTCODE; the -1 default
     * marks it absent, and the "sign" extra may still be null.
     */
    class SignResultReciver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null){
                int requestCode = intent.getIntExtra("REQUESTCODE",-1);
                if (requestCode != -1){
                    String sign = intent.getStringExtra("sign");
                    if (infoPop != null){
                        infoPop.setSign(requestCode,sign);
                    }
                }
            }
        }
    }

    /**
     * Popup that receives signatures and media lists; every use is null-checked, so results
     * arriving without it are dropped.
     */
    private ConfigZjdMeasurePop infoPop;
    @Override
    public void showLayout() {
        // Parent setup runs before this layout is added and the map is shown; scale bar padding is
        // 10 dp by 60 dp converted to pixels.
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);

        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext,10),DensityUtil.dip2px(mContext,60)));
    }


    @Override
    public void showLayoutFromStack() {

        // Unlike showLayout, super.showLayout() is not called; each saved layer that is non-null
        // is re-added to the map.
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);
        if (m_layerPoint!=null){
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerLine!=null){
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPolygon!=null){
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerCenter!=null){
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);
        }

        // Focus and zoom are restored together with duration 0, so the view jumps instantly;
        // without a saved centre the zoom is not restored either.
        if (mCenterPos!=null){
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }


        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext,10),DensityUtil.dip2px(mContext,60)));
    }





    @Override
    public void takeMediaFinish() {
        if (infoPop!=null){
            // who == 0 selects media type 202, any other value 203, e.g. who = 1 queries "203";
            // results come newest first, and an empty list leaves the popup unchanged.
            String[] whereArgs = {tuBanKeyValue.get("f_id"), who == 0 ? String.valueOf(202) : String.valueOf(203)};
            List<Media> medias = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", whereArgs, "order by f_time desc", null, strErr);
            if (CollectionUtil.isNotEmpty(medias)){
                infoPop.setMedias(who,medias);
            }
        }
    }
    /**
     * Error text from data-manager calls is appended here.
     */
    StringBuffer strErr = new StringBuffer();

    private ConfigTaskTuban configTaskTuban;

    /**
     * Key fields of the current record as text; f_id here keys the media query in takeMediaFinish.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();


    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;

    private int selectPosIndex = -1;
    private Point selectPoint;
    private MapPos selectMapPos;


    /**
     * Starts in DEFAULT mode, so polygon clicks can delete as soon as the listener is active.
     */
    private int POINTIN = DEFAULT;


    /**
     * Used until the six-argument setData supplies the caller's unit.
     */
    private int areaUnit = 1;

    /**
     * Saved view restored by showLayoutFromStack when mCenterPos is non-null.
     */
    private float mZoomLevel;
    private MapPos mCenterPos;

    public VectorLayer m_layerCenter = null;

    /**
     * Mirrored into iv_map_pan's selected state by each setData call.
     */
    private boolean canPanMap = false;

    /**
     * Runs when the permission request with code 12 is cancelled, telling the user that video
     * recording needs that permission.
     */
    @Override
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }


    private LinearLayout plotAreaOperate;

    private ImageView new_plot_point_center_iv;//中心点

    private ImageView iv_adjust_point, iv_adjust_len, iv_adjust_angle, iv_adjust_whole, iv_rotate_whole, iv_map_pan;//设置
    private View ToolView;//设置


    private boolean isGoneTipView;
    private boolean isGoneTipView2;

    /**
     * Chooses the media type queried in takeMediaFinish and is passed to infoPop with the results.
     */
    private int who;

    /**
     * Reset to 1 by the six-argument setData before refreshStepView; needStep holds the caller's
     * value.
     */
    private int step = 1;
    private int needStep;



    /**
     * Callbacks for the warning dialog's two buttons, each called just before the dialog is
     * dismissed.
     */
    public interface onCheckListener{
        void onOk();
        void onReWrite();
    }
}
