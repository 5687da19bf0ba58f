/*
 * Wires the plot-drawing toolbar, where each button switches tool mode and then fixes which step
 * buttons can be seen. Most handlers first leave the three-point mode (quitTwoLength) and/or any
 * active adjustment (quitAdjust), then run a drawing or adjusting action on the shared point list
 * m_pointList. Afterwards the back, next and skip buttons are hidden while isAdusting() reports an
 * active adjustment and shown otherwise, with skip shown only when hasZs is set and step is 2. The
 * three-point tool swaps the point layer's click listener so that taps on existing points feed
 * addTwoLengthPos.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.CalculateUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.InputLengthAndAngleDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.VectorElement;
import java.util.ArrayList;
import java.util.List;

/**
 * Toast messages and the length/angle dialog use mContext, which this class reads but does not
 * declare.
 */
public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr{

    //工具条及其按钮
    private View ToolView;
    /**
     * Closes the adjust mode and restores the step buttons from the resulting state.
     */
    private View closeAdjustView;
    private ImageView iv_adjust_angle;
    private ImageView iv_adjust_len;
    private ImageView iv_adjust_point;
    /**
     * Starts adjustWhole(); the step buttons are then set from isAdusting() like the other adjust
     * tools.
     */
    private ImageView iv_adjust_whole;
    private ImageView iv_length_angle;
    private ImageView iv_map_pan;
    private ImageView iv_redraw;
    private ImageView iv_rotate_whole;
    private ImageView iv_turn_direction;
    private ImageView iv_two_length;
    /**
     * Shown or hidden together with the step buttons, but only when mIsDrawMould is true.
     */
    private View mouldView;
    /**
     * Collapsed toolbar entry; tapping it hides itself and reveals ToolView.
     */
    private ImageView plotToolIv;
    /**
     * Together with rotateClockwiseView, rotates the whole shape by a fixed 5.1 degrees per tap
     * without leaving adjust mode.
     */
    private View rotateAntiClockwiseView;
    private View rotateClockwiseView;

    //线图层
    private NewPolygonOverlay mNewPolygonOverlay = null;
    //原点图层
    public VectorLayer m_layerPoint = null;
    /**
     * Converts a tapped point's on-map position to WGS84 coordinates through
     * PubDef.getPos84FromPosOnMap before it is stored for the three-point tool.
     */
    private Projection m_proj;
    //当前绘制线点坐标
    private ArrayList<MapPos> m_pointList = null;

    //两点绘图法绘制点的集合
    private List<MapPos> twoLengthPoses = new ArrayList<>();
    /**
     * Caps the three-point tool: taps are accepted only while this holds fewer than three points,
     * and all three lists are cleared together when the tool starts.
     */
    private List<Point> twoLengthPoints = new ArrayList<>();
    private List<Line> twoLengthLines = new ArrayList<>();
    /**
     * When true, mouldView follows the step buttons' visibility in every adjust handler.
     */
    private boolean mIsDrawMould;
    /**
     * Flipped by the pan button; the button's selected state mirrors it.
     */
    private boolean canPanMap = false;
    private Button plot_area_back_step,plot_area_next_step,plot_area_skip;
    /**
     * Starts at 1; the skip button is only ever made visible when this equals 2 and hasZs is true.
     */
    private int step = 1;
    private boolean hasZs;

    /**
     * Every view field used here must already be bound, since each listener is attached with a
     * direct call on the field.
     */
    private void initToolClick() {

        plotToolIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotToolIv.setVisibility(View.GONE);
                ToolView.setVisibility(View.VISIBLE);



            }
        });
        closeAdjustView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true here differs from the redraw, length/angle, three-point and
                // direction tools, which pass false; the state is checked only after quitting, so
                // the buttons reflect the post-quit mode.
                quitAdjust(true);
                if(isAdusting()){
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                }else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    //hasZs且为第二步时才显示“跳过”按钮
                    if(hasZs && step==2){
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }else{
                        plot_area_skip.setVisibility(View.GONE);
                    }
                }
            }
        });
        iv_map_pan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                // Leaves three-point mode first, so panning and point collection are not both
                // active after this toggle.
                canPanMap = !canPanMap;
                iv_map_pan.setSelected(canPanMap);
                Log.i("haha","canPan: "+canPanMap);

                
            }
        });

        //调整点位
        iv_adjust_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                // adjustPoint() may enter or leave adjust mode; isAdusting() is read afterwards,
                // so a second tap that ends the adjustment brings the step buttons back.
                adjustPoint();
                if(isAdusting()){
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                    if(mIsDrawMould){
                        mouldView.setVisibility(View.GONE);
                    }
                }else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step==2){
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }else{
                        plot_area_skip.setVisibility(View.GONE);
                    }
                    if(mIsDrawMould){
                        mouldView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //调整边长
        iv_adjust_len.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                quitTwoLength();
                // Same pattern as point adjustment: run the action, then hide the step buttons and
                // mouldView while an adjustment is active, or restore them otherwise.
                adjustLen();
                if(isAdusting()){
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                    if(mIsDrawMould){
                        mouldView.setVisibility(View.GONE);
                    }
                }else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step==2){
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }else{
                        plot_area_skip.setVisibility(View.GONE);
                    }
                    if(mIsDrawMould){
                        mouldView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //调整角度
        iv_adjust_angle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                // Angle adjustment follows the same visibility rules, including the hasZs and step
                // 2 condition for skip.
                adjustAngle();
                if(isAdusting()){
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                    if(mIsDrawMould){
                        mouldView.setVisibility(View.GONE);
                    }
                }else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step==2){
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }else{
                        plot_area_skip.setVisibility(View.GONE);
                    }
                    if(mIsDrawMould){
                        mouldView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //整体平移
        iv_adjust_whole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                adjustWhole();
                if(isAdusting()){
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                    if(mIsDrawMould){
                        mouldView.setVisibility(View.GONE);
                    }
                }else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step==2){
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }else{
                        plot_area_skip.setVisibility(View.GONE);
                    }
                    if(mIsDrawMould){
                        mouldView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //整体旋转
        iv_rotate_whole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                // The no-argument rotateWhole() enters free rotation, unlike the fixed-step
                // overloads below.
                rotateWhole();
                if(isAdusting()){
                    plot_area_back_step.setVisibility(View.GONE);
                    plot_area_next_step.setVisibility(View.GONE);
                    plot_area_skip.setVisibility(View.GONE);
                    if(mIsDrawMould){
                        mouldView.setVisibility(View.GONE);
                    }
                }else{
                    plot_area_back_step.setVisibility(View.VISIBLE);
                    plot_area_next_step.setVisibility(View.VISIBLE);
                    if(hasZs && step==2){
                        plot_area_skip.setVisibility(View.VISIBLE);
                    }else{
                        plot_area_skip.setVisibility(View.GONE);
                    }
                    if(mIsDrawMould){
                        mouldView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //整体顺时针旋转5.1度
        rotateClockwiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                // The sign selects the direction: positive for clockwise, negative for the
                // anticlockwise button.
                rotateWhole(5.1f);
            }
        });
        //整体逆时针旋转5.1度
        rotateAntiClockwiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                rotateWhole(-5.1f);
            }
        });
        //重新绘制
        iv_redraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                // Adjustment is ended unconditionally, so the step buttons are shown without
                // consulting isAdusting().
                quitAdjust(false);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                if(hasZs && step==2){
                    plot_area_skip.setVisibility(View.VISIBLE);
                }else{
                    plot_area_skip.setVisibility(View.GONE);
                }
                redraw();
            }
        });
        //角度和边长绘制
        iv_length_angle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                quitAdjust(false);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                if(hasZs && step==2){
                    plot_area_skip.setVisibility(View.VISIBLE);
                }else{
                    plot_area_skip.setVisibility(View.GONE);
                }
                // Needs two existing points, because the new point is placed relative to the last
                // segment.
                if(CollectionUtil.isEmpty(m_pointList) || m_pointList.size()<2){
                    ToastUtil.showMsg(mContext,"请先生成至少两个点");
                    return;
                }
                InputLengthAndAngleDialog dialog = new InputLengthAndAngleDialog(mContext);
                dialog.setInputCallback(new InputLengthAndAngleDialog.InputCallback() {
                    @Override
                    public void getValue(float length, float angle) {
                        // For points A, B, C the base segment is B to C: last2Pos is B, lastPos is
                        // C, and the new point lies at the entered length and angle in degrees
                        // from that segment, computed in EPSG4326.
                        MapPos lastPos = m_pointList.get(m_pointList.size()-1);
                        MapPos last2Pos = m_pointList.get(m_pointList.size()-2);
                        MapPos newPos = CalculateUtil.twoPosAndAngleInDeg(last2Pos,lastPos, angle, length, new EPSG4326());
                        // If no position can be computed, the dialog result is dropped and nothing
                        // is added.
                        if(newPos==null){
                            return;
                        }
                        // The new position goes through the same clickMap path as a map tap,
                        // carrying the entered length and angle.
                        clickMap(newPos,false,length, -1f, angle,false);
                    }
                });
                dialog.show();
                // The width is set after show(), once the dialog window exists.
                dialog.setWidth(0.95);
            }
        });

        //两点绘图法
        iv_two_length.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // quitTwoLength() is not called here because this handler restarts the three-point
                // mode itself by clearing its lists.
                quitAdjust(false);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                if(hasZs && step==2){
                    plot_area_skip.setVisibility(View.VISIBLE);
                }else{
                    plot_area_skip.setVisibility(View.GONE);
                }
                ToastUtil.showMsgInCenterLong(mContext,"请绘制三点，前后为起始点，中间为方向参考点");
                twoLengthPoses.clear();
                twoLengthPoints.clear();
                twoLengthLines.clear();
                // The overlay is put into single-position, clickable mode so that taps land on
                // individual points.
                mNewPolygonOverlay.setSinglePos(true);
                mNewPolygonOverlay.setClickable(true);
                // This replaces any earlier listener on the point layer and stays installed after
                // the three points are collected.
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                        Log.i("layerTest","onVectorElementClicked222: ");
                        // Once three points are held, further taps are ignored but still passed on
                        // to the base listener.
                        if(twoLengthPoints.size()<3) {
                            VectorElement pVecElem = vectorElementClickInfo.getVectorElement();
                                    if (pVecElem instanceof Point) {
                                        Point point = (Point) pVecElem;
                                        //当前点位的key_point_index
                                        long capTuredPosIndex = point.getMetaDataElement("key_point_index").getLong();
                                        addTwoLengthPos(PubDef.getPos84FromPosOnMap(m_proj, point.getPos()), capTuredPosIndex);
                                    }
                                }
                        // The base listener's result is returned whether or not the tap was used.
                        return super.onVectorElementClicked(vectorElementClickInfo);
                    }
                });
            }
        });

        //顺逆时针切换
        iv_turn_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                quitAdjust(false);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                if(hasZs && step==2){
                    plot_area_skip.setVisibility(View.VISIBLE);
                }else{
                    plot_area_skip.setVisibility(View.GONE);
                }
                // Reversing the drawing direction needs at least two points, the same guard as the
                // length/angle tool.
                if(CollectionUtil.isEmpty(m_pointList) || m_pointList.size()<2){
                    ToastUtil.showMsg(mContext,"请先生成至少两个点");
                    return;
                }
                turnDirection();
            }
        });

    }

}
