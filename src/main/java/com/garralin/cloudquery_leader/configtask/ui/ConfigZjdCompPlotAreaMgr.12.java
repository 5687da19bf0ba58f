/*
 * Runs the tool panel of the plot-area drawing screen, on top of ConfigZjdPlotAreaMgr. initUI
 * inflates the layout, stores each control in a field and then attaches the listeners;
 * initToolClick binds the tool-panel buttons to editing calls such as adjustPoint, rotateWhole,
 * redraw, clickMap and clear. The handlers share the point list m_pointList, the polygon overlay,
 * the draw-mould flag and the pan flag. Most handlers first leave two-length mode through
 * quitTwoLength. After an adjust action they hide the step bar, and the mould panel when a mould
 * is in use, for as long as isAdusting() reports an adjustment in progress.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.util.CalculateUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.BiggerView;
import com.garralin.cloudquery_leader.view.InputLengthAndAngleDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.EPSG4326;
import java.util.ArrayList;
import java.util.List;

/**
 * Field lookups and listener wiring happen only in initUI, so none of the view fields below may be
 * used before it has run.
 */
public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {
    ImageView plotAreaIvClear;

    private ViewGroup mPlotAreaLayout;

    private ImageView plotAreaBack, plotAreaIvLayer,map_iv_locate_work_area;
    private BiggerView plotAreaBiggerIv;
    private LinearLayout plotAreaOperate;
    private CardView plotAreaTip;
    private TextView plotAreaTipTv;
    private ImageView plotAreaTipCloseIv;
    private ImageView plotAreaIvMultipolygon;
    private ImageView new_plot_point_center_iv;
    private ImageView plotAreaIvOk;
    private ImageView plotAreaIvRevoke;
    private Button plotAreaFinishBtn;
    private ImageView drawMouldIv;
    private ImageView drawSelfIv;
    private ImageView deleteShapeIv;
    private TextView plotAreaTipTv2;
    private View plotAreaTip2,plotAreaTipStep2Tv;
    private ImageView plotAreaTipCloseIv2;
    private ImageView iv_switch_point, iv_input_coord_group;
    private View moveView;
    private View moveUpView;
    private View moveDownView;
    private View moveLeftView;
    private View moveRightView;
    private ImageView plotToolIv;
    private View rotateView;
    private View rotateClockwiseView;
    private View rotateAntiClockwiseView;
    private View mouldView;
    private View mouldRectangleView, mouldSquareView, mouldConvexView,
            mouldSpillView, mouldCornerView;

    private View ToolView;
    private View closeAdjustView;
    private ImageView iv_adjust_point;
    private ImageView iv_adjust_len;
    private ImageView iv_adjust_angle;
    private ImageView iv_adjust_whole;
    private ImageView iv_rotate_whole;
    private ImageView iv_multipolygon;
    private ImageView iv_redraw;
    private ImageView iv_length_angle;
    private ImageView iv_two_length;
    private ImageView iv_turn_direction;
    private ImageView iv_map_pan;

    private View stepView;
    private Button plot_area_back_step;
    private Button plot_area_next_step;

    /**
     * Starts null; the two-length button calls it directly, so it must be assigned before that
     * button can be pressed.
     */
    private NewPolygonOverlay mNewPolygonOverlay = null;

    /**
     * Vertices of the shape being drawn, in drawing order; the length-and-angle and turn-direction
     * tools read its last two entries and its full order, and they need at least two entries.
     */
    private ArrayList<MapPos> m_pointList = null;

    /**
     * When true, the adjust handlers also show or hide the mould panel together with the step bar.
     */
    private boolean mIsDrawMould = false;

    /**
     * Toggled only by the map-pan button, whose selected state mirrors it; it starts false, which
     * initUI copies onto the button.
     */
    private boolean canPanMap = false;


    /**
     * Each adjust handler ends with the same visibility step: step bar and mould panel are hidden
     * while isAdusting() is true and shown again once it is false.
     */
    private void initToolClick() {
        plotToolIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tool button and the tool panel swap places: the button hides while the panel
                // is open.
                plotToolIv.setVisibility(View.GONE);
                ToolView.setVisibility(View.VISIBLE);
            }
        });
        closeAdjustView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // quitAdjust runs before the visibility check, so isAdusting() should by then
                // report false and the step bar (and mould panel) come back.
                quitAdjust(true);
                stepView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                if (mIsDrawMould){
                    mouldView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                }
            }
        });

        iv_map_pan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                // Each tap flips panning on or off; quitTwoLength runs first so two-length mode
                // ends whichever way it goes.
                canPanMap = !canPanMap;
                iv_map_pan.setSelected(canPanMap);
                Log.i ("haha","canPan: " + canPanMap);
            }
        });

        iv_adjust_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves two-length mode first so a pending three-point pick does not mix with
                // point adjustment; the length, angle, pan and rotate handlers below follow the
                // same order.
                quitTwoLength();
                adjustPoint();

                // The step bar is read after adjustPoint so it reflects the new mode; if the call
                // toggled adjusting off, the bar reappears.
                stepView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                if (mIsDrawMould){
                    mouldView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                }
            }
        });

        iv_adjust_len.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                adjustLen();
                stepView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                if (mIsDrawMould){
                    mouldView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                }
            }
        });

        iv_adjust_angle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                adjustAngle();

                stepView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                if (mIsDrawMould){
                    mouldView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                }
            }
        });

        iv_adjust_whole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                adjustWhole();

                stepView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                if (mIsDrawMould){
                    mouldView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                }
            }
        });
        iv_rotate_whole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                rotateWhole();

                stepView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                if (mIsDrawMould){
                    mouldView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                }
            }
        });

        rotateClockwiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                // Fixed step of 5.1 per tap; the anticlockwise button passes the same value
                // negated, so one tap of each returns the shape to where it was.
                rotateWhole(5.1f);
            }
        });

        rotateAntiClockwiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                rotateWhole(-5.1f);
            }
        });
        iv_redraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                redraw();
            }
        });

        iv_length_angle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                // The new point is derived from the last segment, so at least two vertices must
                // exist; otherwise a toast asks for two points first and nothing else happens.
                if (CollectionUtil.isEmpty(m_pointList) || m_pointList.size()<2){
                    ToastUtil.showMsg(mContext,"请先生成至少两个点");
                    return;
                }
                InputLengthAndAngleDialog inputLengthAndAngleDialog = new InputLengthAndAngleDialog(mContext);
                inputLengthAndAngleDialog.setInputCallback(new InputLengthAndAngleDialog.InputCallback() {
                    @Override
                    public void getValue(float length, float angle) {
                        // The last vertex and the one before it set the reference direction; with
                        // points [A, B, C] the start is B and the end point is C.
                        MapPos lastPos = m_pointList.get(m_pointList.size() - 1);
                        MapPos start = m_pointList.get(m_pointList.size() - 2);
                        // Projects a point the entered length away from lastPos, at the entered
                        // angle measured against the start-to-lastPos direction, using EPSG4326
                        // coordinates.
                        MapPos mapPos = CalculateUtil.twoPosAndAngleInDeg(start, lastPos,angle,length,new EPSG4326());
                        // A null result adds no point; otherwise the point goes in through
                        // clickMap with the length and angle passed along.
                        if (mapPos!=null){
                            clickMap(mapPos,false,length,-1,angle);
                        }

                    }
                });
                inputLengthAndAngleDialog.show();
                // The width is set after show(), at 0.95 as a fraction.
                inputLengthAndAngleDialog.setWidth(0.95);
            }
        });

        // Unlike the other tools this one does not call quitTwoLength, because it enters that mode
        // rather than leaving it.
        iv_two_length.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectionUtil.isEmpty(m_pointList) || m_pointList.size()<2){
                    ToastUtil.showMsg(mContext,"请先生成至少两个点");
                    return;
                }

                ToastUtil.showMsgInCenterLong(mContext,"请绘制三点，前后为起始点，中间为方向参考点");
                // Puts the overlay into single-position picking; the toast asks the user for three
                // points, the first and last as start points and the middle one as the direction
                // reference.
                mNewPolygonOverlay.setSinglePos(true);

            }
        });
        iv_turn_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (CollectionUtil.isEmpty(m_pointList) || m_pointList.size()<2){
                    ToastUtil.showMsg(mContext,"请先生成至少两个点");
                    return;
                }
                // redraw the points in reverse order
                List<MapPos> temp = new ArrayList<>();
                for (int i = m_pointList.size()-1; i >= 0; i--) {
                    temp.add(m_pointList.get(i));
                }
                // The reversed copy is built before clear(), so the replay loop reads from its own
                // list rather than from m_pointList.
                clear();

                // Each point is added back through clickMap in reversed order, so anything
                // clickMap derives from a new point is rebuilt for the new order.
                for (MapPos mapPos : temp) {
                    clickMap(mapPos,false);
                }


            }
        });

    }


    /**
     * Must run before any listener can fire: initClick and initToolClick call setOnClickListener
     * on the fields assigned here and would fail on unassigned ones.
     */
    private void initUI() {
        // Inflated with a null parent, so the layout is not attached here; the returned root holds
        // every control looked up below.
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.zjd_comp_plot_area_layout, null);
        plotAreaBack = mPlotAreaLayout.findViewById(R.id.plot_area_back);
        plotAreaBiggerIv =mPlotAreaLayout.findViewById(R.id.plot_area_bigger_iv);
        plotAreaTip = mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
        plotAreaTipCloseIv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);
        plotAreaTipStep2Tv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_step2_tv);
        plotAreaIvLayer = mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
        new_plot_point_center_iv = mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);
        plotAreaOperate = mPlotAreaLayout.findViewById(R.id.plot_area_operate);
        plotAreaIvMultipolygon = mPlotAreaLayout.findViewById(R.id.plot_area_iv_multipolygon);
        plotAreaIvRevoke = mPlotAreaLayout.findViewById(R.id.plot_area_iv_revoke);
        plotAreaIvOk = mPlotAreaLayout.findViewById(R.id.plot_area_iv_ok);
        plotAreaIvClear = mPlotAreaLayout.findViewById(R.id.plot_area_iv_clear);
        plotAreaFinishBtn = mPlotAreaLayout.findViewById(R.id.plot_area_finish);
        drawMouldIv = mPlotAreaLayout.findViewById(R.id.iv_draw_mould);
        drawSelfIv = mPlotAreaLayout.findViewById(R.id.iv_draw_self);
        deleteShapeIv = mPlotAreaLayout.findViewById(R.id.iv_delete);
        plotAreaTip2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
        plotAreaTipTv2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
        plotAreaTipCloseIv2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);
        iv_switch_point = mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv);
        iv_input_coord_group = mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);
        map_iv_locate_work_area =  mPlotAreaLayout.findViewById(R.id.map_iv_locate_work_area);
        // The locate-work-area button is forced visible here whatever the layout declares.
        map_iv_locate_work_area.setVisibility(View.VISIBLE);
        stepView = mPlotAreaLayout.findViewById(R.id.plot_step);
        plot_area_back_step = mPlotAreaLayout.findViewById(R.id.plot_area_back_step);
        plot_area_next_step = mPlotAreaLayout.findViewById(R.id.plot_area_next_step);
        plotToolIv = mPlotAreaLayout.findViewById(R.id.plot_area_iv_tool);

        iv_map_pan = mPlotAreaLayout.findViewById(R.id.iv_map_pan);
        // Keeps the pan button's highlight in step with canPanMap from the start.
        iv_map_pan.setSelected(canPanMap);

        ToolView = mPlotAreaLayout.findViewById(R.id.plot_tool);
        // Tool buttons are looked up inside ToolView, so their ids only need to be unique within
        // the tool panel.
        closeAdjustView = ToolView.findViewById(R.id.iv_close);
        iv_adjust_point = ToolView.findViewById(R.id.iv_pan_point);
        iv_adjust_len = ToolView.findViewById(R.id.iv_adjust_len);
        iv_adjust_angle = ToolView.findViewById(R.id.iv_adjust_angle);
        iv_adjust_whole = ToolView.findViewById(R.id.iv_pan_whole);
        iv_rotate_whole = ToolView.findViewById(R.id.iv_rotate_whole);
        iv_multipolygon = ToolView.findViewById(R.id.iv_multipolygon);
        iv_redraw = ToolView.findViewById(R.id.iv_plot_redraw);
        iv_length_angle = ToolView.findViewById(R.id.iv_length_angle);
        iv_two_length = ToolView.findViewById(R.id.iv_two_length);
        iv_turn_direction = ToolView.findViewById(R.id.iv_turn_direction);

        moveView = mPlotAreaLayout.findViewById(R.id.plot_move);
        moveUpView = mPlotAreaLayout.findViewById(R.id.iv_move_top);
        moveDownView = mPlotAreaLayout.findViewById(R.id.iv_move_bottom);
        moveLeftView = mPlotAreaLayout.findViewById(R.id.iv_move_left);
        moveRightView = mPlotAreaLayout.findViewById(R.id.iv_move_right);
        rotateView = mPlotAreaLayout.findViewById(R.id.plot_rotate);
        rotateClockwiseView = mPlotAreaLayout.findViewById(R.id.rotate_clockwise);
        rotateAntiClockwiseView = mPlotAreaLayout.findViewById(R.id.rotate_anti_clockwise);

        mouldView = mPlotAreaLayout.findViewById(R.id.plot_mould);
        // Mould shape buttons are likewise looked up inside the mould panel.
        mouldRectangleView = mouldView.findViewById(R.id.mould_rectangle);
        mouldSquareView = mouldView.findViewById(R.id.mould_square);
        mouldConvexView = mouldView.findViewById(R.id.mould_convex);
        mouldSpillView = mouldView.findViewById(R.id.mould_spill);
        mouldCornerView = mouldView.findViewById(R.id.mould_L);

        // Listener wiring comes last, after every view field above has been assigned.
        initClick();
        initToolClick();
        registReciver();
    }


}
