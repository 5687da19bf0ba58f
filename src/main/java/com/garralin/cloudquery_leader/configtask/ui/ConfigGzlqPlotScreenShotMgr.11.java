/*
 * Sets up the controls this BaseUIMgr subclass manages: a basemap picker shown in a PopupWindow,
 * template buttons, four direction buttons, and tool icons whose visibility comes from static
 * PlotConfig flags. The basemap handlers keep exactly one row selected, tell MainActivity which
 * basemap to show, and may refresh layer data through the detail manager reached via mUiMgr.
 * Template and direction buttons pass fixed integer codes to checkAndNewMould and onTouchMove. The
 * view fields are dereferenced without null checks, so they must be bound before the init methods
 * run.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PlotConfig;

public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr {
    /**
     * Tool icons whose visibility initPlotConfig sets from PlotConfig; none of them gets a
     * listener here.
     */
    private ImageView drawMouldIv;
    private ImageView drawSelfIv;
    private ImageView iv_adjust_angle;
    private ImageView iv_adjust_len;
    private ImageView iv_length_angle;
    private ImageView iv_multipolygon;
    private ImageView iv_redraw;
    private ImageView iv_turn_direction;
    private ImageView iv_two_length;
    /**
     * Template buttons; initMouldClick gives each one a click handler and initPlotConfig shows or
     * hides each one.
     */
    private View mouldConvexView;
    private View mouldCornerView;
    private View mouldRectangleView;
    private View mouldSpillView;
    private View mouldSquareView;
    /**
     * Direction buttons plus their container moveView; initMoveClick attaches touch listeners to
     * all five.
     */
    private View moveDownView;
    private View moveLeftView;
    private View moveRightView;
    private View moveUpView;
    private View moveView;

    /**
     * Takes the popup's inflated content view, finds the five basemap rows in it, and marks the
     * row that matches the activity's current map type. Each row's handler dismisses the popup
     * that was passed in, so it closes after every pick.
     */
    private void initLayerSwitch(final PopupWindow popupWindow, View view) {
        final RelativeLayout rl_vecmap = (RelativeLayout) view.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout rl_imgmap = (RelativeLayout) view.findViewById(R.id.layerSwitch_image);
        final RelativeLayout rl_offline_imgmap = (RelativeLayout) view.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout rl_google = (RelativeLayout) view.findViewById(R.id.layerSwitch_google);
        final RelativeLayout rl_google_street = (RelativeLayout) view.findViewById(R.id.layerSwitch_google_street);
        ImageView showWpSwitch = (ImageView) view.findViewById(R.id.user_showwp_switch);
        // mContext is cast to MainActivity with no type check, so this manager has to be built
        // with a MainActivity context.
        MainActivity activity = ((MainActivity) mContext);
        // 2: 矢量, 1: 影像, 4: 离线影像, 6: 谷歌影像, 7: 谷歌街道
        if (activity.getCurMapType() == 2) {
            rl_vecmap.setSelected(true);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        } else if (activity.getCurMapType() == 1) {
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(true);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        } else if (activity.getCurMapType() == 4) {
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(true);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        } else if (activity.getCurMapType() == 6) {
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(true);
            rl_google_street.setSelected(false);
        } else if (activity.getCurMapType() == 7) {
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(true);
        }
        // The five handlers follow the same order: clear if the choice changed, record where the
        // selection came from, set the selection, switch the basemap, dismiss, then maybe refresh.
        rl_vecmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state still reflects the previous choice at this point, so clear()
                // runs only when the user picks a different basemap. Tapping the row that is
                // already active keeps the saved records.
                if (!rl_vecmap.isSelected()) {
                    //先清空原来的保存记录
                    clear();
                }
                // This must be read before the setSelected calls below overwrite the old state.
                // Example: if Google imagery (6) was active and vector is tapped, first is true,
                // so the detail layers are refreshed.
                boolean first = rl_google.isSelected() || rl_google_street.isSelected();
                rl_vecmap.setSelected(true);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showOnlineMapVec();
                popupWindow.dismiss();
                //在谷歌与非谷歌底图间切换时，刷新相应图层
                if (first && mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                    // The refresh runs only if the detail manager's layout is in the stack. If
                    // that layout is not open, the detail layers are not refreshed here.
                    mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                }
            }
        });
        rl_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!rl_imgmap.isSelected()) {
                    //先清空原来的保存记录
                    clear();
                }
                // Same rule as the vector row: this is true only when the previous selection was
                // one of the two Google rows.
                boolean first = rl_google.isSelected() || rl_google_street.isSelected();
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(true);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showOnlineMapImg();
                popupWindow.dismiss();
                //在谷歌与非谷歌底图间切换时，刷新相应图层
                if (first && mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                }
            }
        });
        rl_offline_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!rl_offline_imgmap.isSelected()) {
                    //先清空原来的保存记录
                    clear();
                }
                // Same rule as the other non-Google rows: leaving a Google basemap for offline
                // imagery triggers the refresh.
                boolean first = rl_google.isSelected() || rl_google_street.isSelected();
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(true);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showTdtOfflineMapImg();
                popupWindow.dismiss();
                //在谷歌与非谷歌底图间切换时，刷新相应图层
                if (first && mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                }
            }
        });
        rl_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!rl_google.isSelected()) {
                    //先清空原来的保存记录
                    clear();
                }
                // The test is inverted for the Google rows: first is true when coming from a
                // non-Google basemap. Moving between the two Google rows gives false, so no
                // refresh happens, but clear() still runs because the target row was not selected.
                boolean first = !(rl_google.isSelected() || rl_google_street.isSelected());
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(true);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showGoogleMapImg();
                popupWindow.dismiss();
                //在谷歌与非谷歌底图间切换时，刷新相应图层
                if (first && mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                }
            }
        });
        rl_google_street.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!rl_google_street.isSelected()) {
                    //先清空原来的保存记录
                    clear();
                }
                // As with the Google imagery row, first is true only when the previous basemap was
                // not a Google one. Example: street after imagery gives false.
                boolean first = !(rl_google.isSelected() || rl_google_street.isSelected());
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                popupWindow.dismiss();
                //在谷歌与非谷歌底图间切换时，刷新相应图层
                if (first && mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                }
            }
        });
    }

    /**
     * Each template button calls quitTwoLength() before checkAndNewMould, so that exit step always
     * runs before a template is requested. The codes are fixed per button: rectangle 1, corner 2,
     * convex 3, spill 4, square 5.
     */
    private void initMouldClick() {
        //使用模板
        mouldRectangleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitTwoLength();
                checkAndNewMould(1);
            }
        });
        mouldSquareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitTwoLength();
                checkAndNewMould(5);
            }
        });
        mouldConvexView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitTwoLength();
                checkAndNewMould(3);
            }
        });
        mouldSpillView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitTwoLength();
                checkAndNewMould(4);
            }
        });
        mouldCornerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitTwoLength();
                checkAndNewMould(2);
            }
        });
    }

    private void initMoveClick() {
        // Returning true consumes every touch on the container, so its own onTouchEvent and any
        // parent's onTouchEvent never receive these events.
        moveView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // 方向: 1 上, 2 下, 3 左, 4 右
        moveUpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // onTouchMove receives the raw event, so its return value decides whether each
                // event on the button is consumed.
                return onTouchMove(view, motionEvent, 1);
            }
        });
        moveDownView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onTouchMove(view, motionEvent, 2);
            }
        });
        moveLeftView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onTouchMove(view, motionEvent, 3);
            }
        });
        moveRightView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onTouchMove(view, motionEvent, 4);
            }
        });
    }

    /**
     * Reads the PlotConfig flags each time it is called, so calling it again after the flags
     * change brings the visibility up to date. A false flag uses GONE rather than INVISIBLE, which
     * frees the icon's layout space.
     */
    private void initPlotConfig() {
        iv_length_angle.setVisibility(PlotConfig.need_length_and_angle ? View.VISIBLE : View.GONE);
        iv_two_length.setVisibility(PlotConfig.need_two_length_and_orientation ? View.VISIBLE : View.GONE);
        iv_turn_direction.setVisibility(PlotConfig.need_turn_direction ? View.VISIBLE : View.GONE);
        iv_redraw.setVisibility(PlotConfig.need_redraw?View.VISIBLE:View.GONE);
        iv_adjust_len.setVisibility(PlotConfig.need_adjust_length ? View.VISIBLE : View.GONE);
        iv_adjust_angle.setVisibility(PlotConfig.need_adjust_angle ? View.VISIBLE : View.GONE);
        iv_multipolygon.setVisibility(PlotConfig.need_multi ? View.VISIBLE : View.GONE);
        drawMouldIv.setVisibility(PlotConfig.need_mould?View.VISIBLE:View.GONE);
        // The self-draw icon is hidden no matter what the flags say, because self-drawing is not
        // pre-added here.
        drawSelfIv.setVisibility(View.GONE);//自绘不做预增
        // The template buttons are hidden one at a time through their own flags. Their visibility
        // does not depend on need_mould, which controls only drawMouldIv.
        mouldRectangleView.setVisibility(PlotConfig.need_mould_rectangle ? View.VISIBLE : View.GONE);
        mouldSquareView.setVisibility(PlotConfig.need_mould_square?View.VISIBLE:View.GONE);
        mouldConvexView.setVisibility(PlotConfig.need_mould_convex ? View.VISIBLE : View.GONE);
        mouldSpillView.setVisibility(PlotConfig.need_mould_spill?View.VISIBLE:View.GONE);
        mouldCornerView.setVisibility(PlotConfig.need_mould_corner?View.VISIBLE:View.GONE);
    }
}
