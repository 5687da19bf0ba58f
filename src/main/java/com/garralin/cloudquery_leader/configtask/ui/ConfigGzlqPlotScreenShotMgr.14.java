/*
 * Drives a three-step plot-drawing screen on a map. refreshStepView shows a different set of
 * controls for each value of step: step 2 edits shapes, and step 3 shows a tip chosen by hasZs and
 * then opens an info popup. Shapes are built from map points kept in m_pointList and m_points, or
 * in the GWMultiPolygon entries of polygons, and are drawn on separate point, line and polygon
 * vector layers. POINTIN, selectPosIndex, selectPoint and selectMapPos record which point is being
 * adjusted; quitAdjust restores styles, clears that state and reinstalls the layer click
 * listeners. refreshShape pushes the current attribute values to the detail manager.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PlotConfig;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.InputTwoLengthDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr {

    /**
     * Tags stored in POINTIN; the code only compares them for equality, so any three distinct
     * values would behave the same.
     */
    private static int DEFAULT = 113;
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;

    private NewPolygonOverlay mNewPolygonOverlay = null;
    /**
     * quitTwoLength removes the temporary two-length points and lines from this source.
     */
    public LocalVectorDataSource m_vdsPoint = null;//data source of points and lines
    public VectorLayer m_layerPoint = null; //Vector layer
    public VectorLayer m_layerLine = null; //Vector layer
    public VectorLayer m_layerPolygon = null; //Vector layer
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Point> m_points = null;
    /**
     * Temporary positions, points and lines for the two-length input; quitTwoLength removes the
     * points and lines from m_vdsPoint and then empties all three lists.
     */
    private List<MapPos> twoLengthPoses = new ArrayList<>();
    private List<Point> twoLengthPoints = new ArrayList<>();
    private List<Line> twoLengthLines = new ArrayList<>();
    /**
     * Selection state for the point being adjusted; quitAdjust restores the point's style and
     * resets all of these together, with selectPosIndex -1 meaning nothing is selected.
     */
    private MapPos selectMapPos;
    private Point selectPoint;
    /**
     * When true, quitAdjust leaves mNewPolygonOverlay unclickable; step 2 of refreshStepView sets
     * it back to false.
     */
    private boolean mIsDrawMould = false;
    private Polygon selectPolygon;
    private PointStyle pointStyle;
    /**
     * lastPointStyle marks the final point of a list and pointStyle all the others; quitAdjust
     * picks between them by comparing selectPosIndex with the list's last index.
     */
    private PointStyle lastPointStyle;
    private PolygonStyle polygonStyle;
    /**
     * Keyed by the string held in a polygon element's key_polygon_delete_id metadata; polygonKey
     * selects the entry whose points are edited in POINT_IN_POLYGONS mode.
     */
    private Map<String, GWMultiPolygon> polygons;
    private String polygonKey;

    private int selectPosIndex = -1;
    // POINT_IN_POLYGONS or POINT_IN_POINTLIST while a point is selected, otherwise DEFAULT.
    private int POINTIN = DEFAULT;

    /**
     * Adjust-mode flags; quitAdjust clears both.
     */
    private boolean canPanPoint = false;
    private boolean canPanWhole = false;

    /**
     * Current step of the flow (1, 2 or 3), read by refreshStepView; when step equals needStep,
     * the next button shows the finishing label.
     */
    private int step = 1;
    private LinearLayout plotAreaOperate;
    private ImageView new_plot_point_center_iv;
    private ImageView plotToolIv;
    private ImageView plotAreaIvLayer;
    private ImageView plotAreaIvRevoke;
    private ImageView drawMouldIv;//Draw template
    private Button plot_area_back_step;
    private Button plot_area_next_step;
    private Button plot_area_skip;
    private CardView plotAreaTip;
    private TextView plotAreaTipTv;
    private View plotAreaTipStep2Tv;
    private View mouldView;
    private View ToolView;
    private View moveView;
    private ImageView iv_adjust_point;
    private View rotateView;
    private ImageView iv_adjust_len;
    private ImageView iv_adjust_angle;
    private ImageView iv_adjust_whole;
    private ImageView iv_rotate_whole;
    private ImageView iv_map_pan;
    private boolean isGoneTipView;
    private ImageView autoAddPointIv;
    private ImageView startAutoAddPointIv;
    Map<String, String> tuBanKeyValue = new HashMap<>();
    private String mj;
    private String kzxx;
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();
    private ImageView drawSelfIv;
    private ImageView deleteShapeIv;
    private boolean isShape1;
    private boolean isAutoAddPointEnable = false;
    private int needStep;

    /**
     * Handles clicks on the polygon layer and ignores them while a point is selected, so a tap
     * during point adjustment is not consumed. Otherwise it reads the clicked element's
     * key_polygon_delete_id metadata, looks that polygon up and passes it to delGwMultiPolygon; it
     * returns true only when the lookup finds an entry.
     */
    private class PolygonClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo info) {
            //get the clicked polygon;
            if (POINTIN != DEFAULT) {
                return false;
            }
            String gwMultiPolygonId = info.getVectorElement().getMetaDataElement("key_polygon_delete_id").getString();
            GWMultiPolygon gwMultiPolygon = null;
            if (polygons != null) {
                gwMultiPolygon = polygons.get(gwMultiPolygonId);
                if (gwMultiPolygon != null) {
                    delGwMultiPolygon(gwMultiPolygon);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Maps a mould index to a shape builder: 1 is a rectangle, 5 a square, 3 a convex polygon, 4 a
     * river and 2 a right triangle. Indexes 1 and 5 open a length dialog when the matching
     * PlotConfig flag is set and otherwise call the no-argument addNewRectangle. Any other index
     * does nothing.
     */
    private void newMould(int index) {
        if (index == 1) {
            //rectangular
            if (PlotConfig.need_input_rectangle_length) {
                InputTwoLengthDialog inputTwoLengthDialog = new InputTwoLengthDialog(mContext);
                InputTwoLengthDialog.InputCallback inputCallback = new InputTwoLengthDialog.InputCallback() {
                    @Override
                    public void getValue(float width, float height) {
                        addNewRectangle(width, height);
                    }

                    // Cancelling adds no shape.
                    @Override
                    public void onCancel() {
                    }
                };
                inputTwoLengthDialog.setInputCallback(inputCallback);
                inputTwoLengthDialog.show();
                inputTwoLengthDialog.setWidth(0.95);
            } else {
                //new rectangle
                addNewRectangle();
            }
        } else if (index == 5) {
            //square
            if (PlotConfig.need_input_square_length) {
                // Apart from the extra true argument this matches the rectangle dialog; the
                // callback still passes both values to addNewRectangle.
                InputTwoLengthDialog inputTwoLengthDialog = new InputTwoLengthDialog(mContext, true);
                InputTwoLengthDialog.InputCallback inputCallback = new InputTwoLengthDialog.InputCallback() {
                    @Override
                    public void getValue(float width, float height) {
                        addNewRectangle(width, height);
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                inputTwoLengthDialog.setInputCallback(inputCallback);
                inputTwoLengthDialog.show();
                inputTwoLengthDialog.setWidth(0.95);
            } else {
                //new rectangle
                addNewRectangle();
            }
        } else if (index == 3) {
            //new convex polygon
            addNewConvex();
        } else if (index == 4) {
            //new river
            addNewSpill();
        } else if (index == 2) {
            //right angle triangle
            addNewCorner();
        }
    }

    /**
     * Press-and-hold handler for an adjust button. It moves once on ACTION_DOWN, then on every
     * ACTION_MOVE after the hold passes 500 ms, and keeps the button selected while pressed. It
     * always returns true, so the view keeps receiving the rest of the gesture. Example: down at
     * 1000 ms, a move at 1300 ms does nothing, and a move at 1600 ms calls movePoint(index).
     */
    private boolean onTouchMove(final View v, MotionEvent event, final int index) {
        // getDownTime is the time of the initial ACTION_DOWN and is the same for every event in
        // the gesture, so the later subtraction measures the total hold time.
        long downTime = event.getDownTime();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                movePoint(index);
                event.getEventTime();
                if (!v.isSelected()) {
                    v.setSelected(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                long moveEndTime = event.getEventTime();
                // keep moving once the press has lasted longer than 500 ms
                if (moveEndTime - downTime > 500) {
                    movePoint(index);
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture is handled like a release, so the button does not stay selected.
            case MotionEvent.ACTION_CANCEL:
                v.setSelected(false);
                break;

        }
        return true;
    }

    /**
     * Leaves adjust mode: resets the polygon style, adjust flags and tool buttons, and hides the
     * move and rotate panels. With backToMain it also swaps ToolView back for plotToolIv. The tip
     * card reappears unless isGoneTipView is set.
     */
    private void quitAdjust(boolean backToMain) {
        // update polygon style
        if (selectPolygon != null) {
            selectPolygon.setStyle(polygonStyle);
        }
        // reset adjust flags
        // reset button select color
        canPanWhole = false;
        canPanPoint = false;
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);

        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);
        rotateView.setVisibility(View.GONE);
        moveView.setVisibility(View.GONE);
        if (backToMain) {
            plotToolIv.setVisibility(View.VISIBLE);
            ToolView.setVisibility(View.GONE);
        }
        if (!isGoneTipView) {
            plotAreaTip.setVisibility(View.VISIBLE);
        }
        //restore the style of the selected point and clear the selection
        if (POINTIN == POINT_IN_POINTLIST) {
            // With index -1 there is nothing to restore, and POINTIN keeps its value because it is
            // reset only inside this block.
            if (selectPosIndex != -1) {
                // Example: with 4 points and selectPosIndex 3 the point gets lastPointStyle, while
                // indexes 0 to 2 get pointStyle.
                if (m_points.size() > 0 && selectPosIndex == m_points.size() - 1) {
                    // last point
                    selectPoint.setStyle(lastPointStyle);
                } else {
                    // other points
                    selectPoint.setStyle(pointStyle);
                }
                selectPosIndex = -1;
                selectMapPos = null;
                selectPoint = null;
                POINTIN = DEFAULT;
            }
        } else if (POINTIN == POINT_IN_POLYGONS) {
            if (selectPosIndex != -1) {
                // In this mode polygonKey must name an entry present in polygons; the point list
                // comes from that entry rather than from m_points.
                List<Point> currentList = polygons.get(polygonKey).getPoints();
                if (currentList.size() > 0 && selectPosIndex == currentList.size() - 1) {
                    // last point
                    selectPoint.setStyle(lastPointStyle);
                } else {
                    // other points
                    selectPoint.setStyle(pointStyle);
                }
                selectPosIndex = -1;
                selectMapPos = null;
                selectPoint = null;
                POINTIN = DEFAULT;
            }
        }
        // Gives the point and line layers listeners that only defer to the base handler, replacing
        // any listener set earlier; the polygon layer gets a new PolygonClickListener, so polygon
        // taps delete again.
        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                return super.onVectorElementClicked(info);
            }
        });
        m_layerLine.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                return super.onVectorElementClicked(info);
            }
        });
        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());
        // Overlay taps stay off while drawing from a mould and are re-enabled otherwise.
        if (mIsDrawMould) {
            mNewPolygonOverlay.setClickable(false);
        } else {
            mNewPolygonOverlay.setClickable(true);
        }
    }

    /**
     * Undoes the two-length input. Its temporary points and lines are removed from m_vdsPoint
     * before the lists are cleared, so none stay on the map, and the overlay's single-position
     * mode is turned off.
     */
    private void quitTwoLength() {
        if (CollectionUtil.isNotEmpty(twoLengthPoints)) {
            for (Point p : twoLengthPoints) {
                m_vdsPoint.remove(p);
            }
            twoLengthPoints.clear();
        }
        if (CollectionUtil.isNotEmpty(twoLengthLines)) {
            for (Line l : twoLengthLines) {
                m_vdsPoint.remove(l);
            }
            twoLengthLines.clear();
        }
        twoLengthPoses.clear();
        if (mNewPolygonOverlay.isSinglePos()) {
            mNewPolygonOverlay.setSinglePos(false);
        }
        // Resets the point layer to a listener that only calls the base handler.
        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                return super.onVectorElementClicked(info);
            }
        });
    }

    private void redraw() {
        clear();
    }


    /**
     * While auto add is on, shows the auto-add control, hides the drawing tools and blocks overlay
     * taps. With it off, the normal tools return, and the mould button appears only when
     * PlotConfig.need_mould is set. startAutoAddPointIv and drawSelfIv are hidden in both
     * branches.
     */
    private void refreshAutoAddPointView() {
        if (isAutoAddPointEnable) {
            startAutoAddPointIv.setVisibility(View.GONE);
            autoAddPointIv.setVisibility(View.VISIBLE);
            drawMouldIv.setVisibility(View.GONE);
            drawSelfIv.setVisibility(View.GONE);
            plotToolIv.setVisibility(View.GONE);
            mNewPolygonOverlay.setClickable(false);
        } else {
            startAutoAddPointIv.setVisibility(View.GONE);
            autoAddPointIv.setVisibility(View.GONE);
            drawMouldIv.setVisibility(PlotConfig.need_mould ? View.VISIBLE : View.GONE);
            drawSelfIv.setVisibility(View.GONE);
            plotToolIv.setVisibility(View.VISIBLE);
            mNewPolygonOverlay.setClickable(true);
        }
    }

    /**
     * Chooses the step-3 tip text and whether step 2 shows the skip button.
     */
    private boolean hasZs;
    /**
     * Each case explicitly sets the tip, the navigation buttons and the tool panels instead of
     * relying on what the previous step left visible; a step value outside 1 to 3 changes nothing.
     */
    private void refreshStepView() {
        switch(step){
            case 1:
                plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step1));
                plotAreaTipTv.setVisibility(View.VISIBLE);
                plotAreaTipStep2Tv.setVisibility(View.GONE);
                plot_area_back_step.setVisibility(View.GONE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setText("下一步");
                plot_area_skip.setVisibility(View.GONE);
                new_plot_point_center_iv.setVisibility(View.VISIBLE);
                plotAreaIvLayer.setVisibility(View.VISIBLE);
                plotToolIv.setVisibility(View.GONE);
                iv_map_pan.setVisibility(View.GONE);
                ToolView.setVisibility(View.GONE);
                moveView.setVisibility(View.GONE);
                rotateView.setVisibility(View.GONE);
                mouldView.setVisibility(View.GONE);
                plotAreaOperate.setVisibility(View.GONE);
                break;
            case 2:
                //edit area
                plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step2));
                plotAreaTipTv.setVisibility(View.GONE);
                plotAreaTipStep2Tv.setVisibility(View.VISIBLE);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                // When step 2 is the last needed step, the next button gets the finishing label;
                // otherwise refreshNextStepText chooses the label from the point count.
                if (step == needStep) {
                    plot_area_next_step.setText("完成");
                } else {
                    refreshNextStepText();
                }
                if (hasZs) {
                    plot_area_skip.setVisibility(View.VISIBLE);
                } else {
                    plot_area_skip.setVisibility(View.GONE);
                }
                plotAreaIvLayer.setVisibility(View.INVISIBLE);
                new_plot_point_center_iv.setVisibility(View.GONE);
                plotToolIv.setVisibility(View.VISIBLE);
                iv_map_pan.setVisibility(View.VISIBLE);
                ToolView.setVisibility(View.GONE);
                moveView.setVisibility(View.GONE);
                rotateView.setVisibility(View.GONE);
                mouldView.setVisibility(View.GONE);

                plotAreaOperate.setVisibility(View.VISIBLE);

                // Entering step 2 always leaves mould drawing and re-enables overlay taps, so a
                // later quitAdjust also keeps the overlay clickable.
                mIsDrawMould = false;
                mNewPolygonOverlay.setClickable(true);
                drawSelfIv.setVisibility(View.GONE);
                deleteShapeIv.setVisibility(View.GONE);
                if (PlotConfig.need_mould) {
                    drawMouldIv.setVisibility(View.VISIBLE);
                } else {
                    drawMouldIv.setVisibility(View.GONE);
                }
                plotAreaIvRevoke.setVisibility(View.VISIBLE);

                // This must run before refreshAutoAddPointView, which reads the flag. With the
                // flag off, that call shows drawMouldIv only when the mould feature is enabled.
                isAutoAddPointEnable = false;
                refreshAutoAddPointView();
                break;
            case 3:
                //add reference points
                if (hasZs) {
                    plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step3_zs));
                } else {
                    plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step3_kz));
                }
                plotAreaTipTv.setVisibility(View.VISIBLE);
                plotAreaTipStep2Tv.setVisibility(View.GONE);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setText("下一步");
                plot_area_skip.setVisibility(View.GONE);

                new_plot_point_center_iv.setVisibility(View.GONE);
                plotAreaIvLayer.setVisibility(View.INVISIBLE);
                plotToolIv.setVisibility(View.GONE);
                iv_map_pan.setVisibility(View.GONE);
                ToolView.setVisibility(View.GONE);
                moveView.setVisibility(View.GONE);
                rotateView.setVisibility(View.GONE);
                mouldView.setVisibility(View.GONE);

                plotAreaOperate.setVisibility(View.GONE);
                // Step 3 opens the info popup only after the drawing controls are hidden.
                showInfoPop();
                break;
        }
    }

    /**
     * 刷新下一步文字
     */
    private void refreshNextStepText() {
        // Example: 3 or more points in m_pointList set the close-shape label, and 2 points give
        // the plain next label.
        if (CollectionUtil.isNotEmpty(m_pointList) && m_pointList.size() >= 3) {
            plot_area_next_step.setText("确认闭合");
        } else {
            plot_area_next_step.setText("下一步");
        }
    }

    /**
     * 刷新形状
     */
    private void refreshShape() {
        // isShape1 chooses whether f_shape1 or f_shape is sent. Longitude and latitude are parsed
        // with 0 passed as the default, and the three administrative-code buffers are sent as
        // strings.
        String shape;
        if (isShape1) {
            shape = tuBanKeyValue.get("f_shape1");
        } else {
            shape = tuBanKeyValue.get("f_shape");
        }
        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshGzlqLayerDatas(
                StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0),
                StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0),
                shape, xzqdmBuf.toString(), xzqmcBuf.toString(),
                xzqdmSysBuf.toString(), mj, kzxx);
        // The nav and cloud icons are refreshed after the layer data has been updated.
        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
        mUiMgr.getConfigTaskTubanNewDetailMgr().resetCloudIcon();
    }
}
