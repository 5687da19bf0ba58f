/*
 * Wires the touch controls of a stepped map screen where the user sketches plot outlines as vertex
 * lists, saves them as separate shapes and then finishes or sends the result. A single step
 * counter drives the flow: step 1 allows layer switching and runs a centre-point check, step 2 is
 * the drawing stage, and step 3 opens an info popup. The back and next buttons move the counter
 * and call refreshStepView. Most drawing buttons first call quitTwoLength and then refuse to act
 * while isAdusting reports adjust mode. Vertices collect in m_pointList, saved shapes live in
 * polygons, and hasZs decides whether finishing with nothing drawn is allowed.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PlotConfig;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Marker;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr {

    /**
     * Map view that the location-based add-point button recentres on each accepted vertex.
     */
    private MapView mMapView;
    /**
     * Projection passed to PubDef.getPosOnMapFromGeoPoint to turn a located GeoPoint into a map
     * position for focusing.
     */
    private Projection m_proj;
    /**
     * Layer holding centerMarker; stepping back from step 2 removes the marker from here.
     */
    private LocalVectorDataSource m_vdsCenter = null;

    /**
     * May be null or empty; the auto-add handler treats both as having no previous vertex and
     * compares a new fix only against the last element.
     */
    private ArrayList<MapPos> m_pointList = null;//记录勾绘的每个点
    /**
     * Shapes already saved by savePolygon; a non-empty map counts as a drawing even when
     * m_pointList is empty, both when finishing and when skipping.
     */
    private Map<String, GWMultiPolygon> polygons;
    private MyLocationOverlay myLocationOverlay;
    /**
     * Mould drawing, free drawing and multi-shape saving run only when this equals 2; any other
     * value makes those buttons return without a message.
     */
    private int mType = 2;

    private ImageView iv_input_coord_group;                  //输入坐标
    private ImageView iv_switch_point;
    private ImageView map_iv_locate_work_area;              //作业区定位

    private CardView plotAreaTip;                           //切换定位方式提示
    private ImageView plotAreaTipCloseIv;

    private Marker centerMarker = null; //图形中点的marker
    private MapPos centerPos = null;   //中心点的位置
    /**
     * Current stage of the flow, starting at 1; the back button decrements it and the next button
     * increments it, or finishes once it equals needStep.
     */
    private int step = 1;
    private View plotAreaTip2;
    private ImageView plotAreaTipCloseIv2;
    private boolean isGoneTipView2;//提示是否已关闭
    private boolean isAutoAddPointEnable = false;//是否自动定位加点
    private ImageView autoAddPointIv;                       //定位加点
    private ImageView startAutoAddPointIv;                       //开始定位
    private Button plot_area_back_step;
    /**
     * Last step of the flow; when a step-2 drawing is not sent on and step equals this value,
     * stepFinish runs instead of advancing.
     */
    private int needStep;
    /**
     * When set, an empty drawing can be finished through stepFinishWithoutDraw and the skip button
     * acts; when clear, the next button asks for a drawing instead.
     */
    private boolean hasZs;

    private ImageView drawMouldIv;
    private ImageView drawSelfIv;
    private ImageView deleteShapeIv;
    private ImageView iv_multipolygon;

    private ImageView plotAreaBack;
    private ImageView plotAreaIvLayer;
    private Button plot_area_next_step;
    private Button plot_area_skip;
    private boolean isGoneTipView = false;
    ImageView plotAreaIvClear;
    private Button plotAreaFinishBtn;
    private ImageView plotAreaIvOk;
    private ImageView plotAreaIvRevoke;

    /**
     * Registers one listener per control, then the three init*Click calls add the tool, move and
     * mould listeners; every view field must be bound before this runs, or setOnClickListener is
     * called on null.
     */
    private void initClick() {
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Layer switching is limited to step 1; later steps show a toast and leave the
                // layer unchanged.
                if (step != 1){
                    ToastUtil.showMsgInCenterLong(mContext, "请在第一步切换图层");
                    return;
                }
                showPopLayer(v);
            }
        });
        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip.setVisibility(View.GONE);
                isGoneTipView = true;
            }
        });
        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // quitTwoLength runs before the adjust-mode check, so it happens even when the
                // undo is then refused.
                quitTwoLength();
                //调整模式中不允许操作
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                revoke();
            }
        });
        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                // Unlike undo and save, clearing is not blocked by adjust mode.
                clear();
            }
        });
        plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();

                //调整模式中不允许操作
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                //保存
                addPlotAreaWKT();
            }
        });

        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();

                //调整模式中不允许操作
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                // Calls finishAndSendCloud directly, without the vertex-count and legality checks
                // the next button runs before the same call.
                finishAndSendCloud();

            }
        });

        plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                //调整模式中不允许操作
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                // The current drawing is cleared first, so coordinate entry begins from an empty
                // outline.
                clear();
                inputCoor();
            }
        });
        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the second tip behaves exactly like the coordinate-input button,
                // including its adjust-mode check and clearing.
                iv_input_coord_group.callOnClick();
            }
        });
        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();

                //调整模式中不允许操作
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                // Clears the drawing before setData(1) reloads the screen data.
                clear();
                setData(1);
            }
        });
        startAutoAddPointIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns automatic adding on and lets refreshAutoAddPointView update the controls;
                // none of these listeners turns it off.
                isAutoAddPointEnable = true;
                refreshAutoAddPointView();
            }
        });
        autoAddPointIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is fetched from the application on first use and cached in the
                // field; if it is still null the tap does nothing.
                if (myLocationOverlay == null) {
                    myLocationOverlay = mApp.getMyLocationOverlay();
                }

                if (myLocationOverlay != null) {
                    final AtomicInteger log_type = new AtomicInteger();
                    // LocUtil.locate reports its outcome through log_type; per the toasts, 3 means
                    // no position was found and 1 means no fresh position, and both stop before a
                    // vertex is added.
                    LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),
                            60*1000L, mApp.getGaodedLocationTime(), 200, log_type);
                    if (log_type.get() == 3) {
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置");
                        return;
                    } else if (log_type.get() == 1) {
                        ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                        return;
                    }
                    GeoPoint location = myLocationOverlay.getMyLocation();

                    // A fix with zero latitude or zero longitude counts as missing. When the app
                    // uses GCJ-02 the fix is converted first, and that converted point feeds both
                    // the distance check and the new vertex.
                    if (location!=null&&(location.getLatitudeE6()!=0&&location.getLongitudeE6()!=0)){
                        if (mApp.is_gcj02) location = GCJ02Util.gps84ToGcj02Geo(location);
                        //与上一个点距离过近时不加点
                        if (m_pointList == null || m_pointList.size() == 0 || Spatialcalculate.toMetersMapPos(m_pointList.get(m_pointList.size() - 1), PubDef.GeoPointToMapPos84(location)) > 0.5f) {
                            // The fix goes through the same clickMap path as a map tap, then the
                            // map is centred on it.
                            clickMap(PubDef.GeoPointToMapPos84(location), false, -1, -1, -1,false);
                            mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj,location), 0.5f);
                        }
                    }
                }
            }
        });

        drawMouldIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                //调整模式中不允许操作
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // With multi-shape drawing on, a non-empty current outline must pass
                // checkIsPolygon and is saved before the mode switches; a failed check leaves the
                // mode unchanged.
                if (mType != 2) return;
                if (PlotConfig.need_multi){
                    //已绘制时先校验并保存当前图形
                    if (CollectionUtil.isNotEmpty(m_pointList)) {
                        if (!checkIsPolygon()){//判断点顺序是否合法
                            return;
                        }
                        savePolygon();
                    }
                }else if (CollectionUtil.isNotEmpty(m_pointList)) {
                    // Without multi-shape drawing, switching discards the current outline, so the
                    // user confirms first; the return keeps the switch from running before the
                    // answer, and only the confirm button calls redraw and then switches.
                    final GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "提示", "确定要删除已绘制的图形吗？");
                    dialog.show();
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  // 获取对话框当前的参数值
                    // The dialog is stretched to the full display width.
                    params.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(); // 宽度为屏幕宽度
                    dialog.getWindow().setAttributes(params);
                    dialog.setLeftButtonText("取消");
                    dialog.setRightButtonText("确定");
                    dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                        @Override
                        public void onLeftButtonClick() {
                            dialog.dismiss();
                        }
                        @Override
                        public void onRightButtonClick() {
                            dialog.dismiss();
                            redraw();
                            changeSelfToMouldDraw();
                        }
                    });
                    return;
                }
                // Reached when there is nothing to discard, or after the current outline was saved
                // in multi-shape mode.
                changeSelfToMouldDraw();
            }
        });
        drawSelfIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                //调整模式中不允许操作
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Mirrors the mould button with the same guards and save-or-confirm logic, but
                // ends in changeMouldToSelfDraw.
                if (mType != 2) return;
                if (PlotConfig.need_multi){
                    //已绘制时先校验并保存当前图形
                    if (CollectionUtil.isNotEmpty(m_pointList)) {
                        if (!checkIsPolygon()){//判断点顺序是否合法
                            return;
                        }
                        savePolygon();
                    }
                }else if (CollectionUtil.isNotEmpty(m_pointList)) {
                    final GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "提示", "确定要删除已绘制的图形吗？");
                    dialog.show();
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  // 获取对话框当前的参数值
                    params.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(); // 宽度为屏幕宽度
                    dialog.getWindow().setAttributes(params);
                    dialog.setLeftButtonText("取消");
                    dialog.setRightButtonText("确定");
                    dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                        @Override
                        public void onLeftButtonClick() {
                            dialog.dismiss();
                        }
                        @Override
                        public void onRightButtonClick() {
                            dialog.dismiss();
                            redraw();
                            changeMouldToSelfDraw();
                        }
                    });
                    return;
                }
                changeMouldToSelfDraw();
            }
        });
        deleteShapeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                //调整模式中不允许操作
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                delCurShape();
            }
        });
        iv_multipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                //调整模式中不允许操作
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType != 2) return;
                //现在先判断当前是否已经绘制（已选择多图块但未保存也算已绘制图斑）
                if ((polygons==null||polygons.size()==0)&&CollectionUtil.isEmpty(m_pointList)){
                    ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                    return;
                }
                if (!checkIsPolygon()){//判断点顺序是否合法
                    return;
                }

                savePolygon();

            }
        });

        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                // Only asks the detail manager to locate the work area; there is no adjust-mode
                // check, so it also works during adjustment.
                if (!mUiMgr.getConfigTaskTubanNewDetailMgr().locateToMyWorkArea()) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });

        plot_area_back_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Leaving step 2 discards the current outline, removes the centre marker from its
                // layer and resets centerPos, so step 1 starts without a centre point.
                if (step==2){
                    //删除当前勾绘
                    clear();
                    if (centerMarker != null) {
                        m_vdsCenter.remove(centerMarker);
                        centerMarker = null;
                        centerPos = null;
                    }
                }
                // At step 1 there is no earlier step, so back leaves the screen through
                // backBtnClick.
                if (step > 1) {
                    step--;
                    refreshStepView();
                } else {
                    backBtnClick();
                }
            }
        });
        plot_area_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                if (step == 1) {
                    // Step 1 does not advance here; checkCenterPointInWorkArea decides what
                    // follows.
                    checkCenterPointInWorkArea();
                } else if (step == 2) {
                    // The button label picks the path: when it reads 确认闭合 the user first confirms
                    // closing along the dashed line, and only the 是 button runs the checks.
                    if ("确认闭合".equals(plot_area_next_step.getText().toString())) {
                        final GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "提示", "是否按虚线闭合?");
                        dialog.show();
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  // 获取对话框当前的参数值
                        // Example: on a 1080 px wide display the dialog is 1080*4/5 = 864 px,
                        // anchored to the bottom; the multiplication runs before the integer
                        // division.
                        params.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 4/5; // 宽度为屏幕宽度的4/5
                        params.gravity = Gravity.BOTTOM;
                        dialog.getWindow().setAttributes(params);
                        dialog.setLeftButtonText("否");
                        dialog.setRightButtonText("是");
                        dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                            @Override
                            public void onLeftButtonClick() {
                                dialog.dismiss();
                            }
                            @Override
                            public void onRightButtonClick() {
                                dialog.dismiss();
                                // Checks run in order: nothing drawn without hasZs shows a toast;
                                // nothing drawn with hasZs finishes without a drawing; three or
                                // more legal vertices or any saved shape sends the result; fewer
                                // than three vertices finishes at needStep or advances; three or
                                // more vertices failing the legality check show a toast.
                                if (!hasZs&&CollectionUtil.isEmpty(m_pointList)&&(polygons == null || polygons.size() == 0)){
                                    ToastUtil.showMsgInCenterLong(mContext, "请绘制宗地后点击下一步");
                                }else if (hasZs&&CollectionUtil.isEmpty(m_pointList)&&(polygons == null || polygons.size() == 0)){
                                    stepFinishWithoutDraw();
                                }else if ((m_pointList.size() >= 3 && WyjzUtil.checkCompletePolygonLegal(m_pointList))||(polygons != null && polygons.size() > 0)) {
                                    finishAndSendCloud();
                                }else if (m_pointList.size() < 3||WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
                                    if (ConfigGzlqPlotScreenShotMgr.this.step==ConfigGzlqPlotScreenShotMgr.this.needStep){
                                        stepFinish();
                                    }else {
                                        ConfigGzlqPlotScreenShotMgr.this.step++;
                                        refreshStepView();
                                    }
                                }else {
                                    ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
                                }
                            }
                        });

                    }else {
                        // Same order as the confirmed path but with no final legality branch: any
                        // outline that is not sent on finishes at needStep or advances the step.
                        if (!hasZs&&CollectionUtil.isEmpty(m_pointList)&&(polygons == null || polygons.size() == 0)){
                            ToastUtil.showMsgInCenterLong(mContext, "请绘制宗地后点击下一步");
                        }else if (hasZs&&CollectionUtil.isEmpty(m_pointList)&&(polygons == null || polygons.size() == 0)){
                            stepFinishWithoutDraw();
                        }else if ((m_pointList.size() >= 3 && WyjzUtil.checkCompletePolygonLegal(m_pointList))||(polygons != null && polygons.size() > 0)) {
                            finishAndSendCloud();
                        }else if (ConfigGzlqPlotScreenShotMgr.this.step==ConfigGzlqPlotScreenShotMgr.this.needStep){
                            stepFinish();
                        }else {
                            ConfigGzlqPlotScreenShotMgr.this.step++;
                            refreshStepView();
                        }
                    }
                }  else if (step==3){
                    // Step 3 only opens the info popup; the step counter is not changed here.
                    showInfoPop();
                }
            }
        });
        plot_area_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //若有宗地无图面跳过
                if (hasZs){
                    if (!CollectionUtil.isEmpty(m_pointList)||(polygons != null && polygons.size() > 0)){
                        ToastUtil.showMsgInCenterLong(mContext, "当前存在绘制，请处理完成或清除绘制");
                    }else {
                        stepFinishWithoutDraw();
                    }
                }
            }
        });

        // The remaining controls are wired by these three calls, after the listeners above.
        initToolClick();
        initMoveClick();
        initMouldClick();
    }
}
