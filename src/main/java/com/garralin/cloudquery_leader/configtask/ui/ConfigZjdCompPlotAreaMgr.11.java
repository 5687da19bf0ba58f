/*
 * Adds extra drawing controls to the plot-area manager it extends: toolbar buttons, drawing
 * templates, arrow controls for nudging a shape, and a pop-up for choosing the base map.
 * initLayerSwitch marks which pop-up row matches the activity's current map type, and each tap
 * switches the base map, closes the pop-up and sometimes refreshes the detail layer. The mould and
 * move methods connect their views to inherited helpers, passing a fixed integer code for each
 * view. initPlotConfig shows or hides each control from a static PlotConfig flag. These methods
 * all read the view fields, so those fields must hold views before any of them runs, or they throw
 * NullPointerException.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PlotConfig;

public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr{

	/**
	 * Each of these seven toolbar images is changed here only in initPlotConfig, which sets its
	 * visibility from one PlotConfig flag.
	 */
	private ImageView iv_length_angle;
	private ImageView iv_two_length;
	private ImageView iv_turn_direction;
	private ImageView iv_redraw;
	private ImageView iv_adjust_len;
	private ImageView iv_adjust_angle;
	private ImageView iv_multipolygon;

	/**
	 * drawMouldIv and the five mould views each have their own PlotConfig flag, and only the five
	 * mould views get click listeners, in initMouldClick.
	 */
	private ImageView drawMouldIv;
	private View mouldRectangleView;
	private View mouldSquareView;
	private View mouldConvexView;
	private View mouldSpillView;
	private View mouldCornerView;

	/**
	 * moveView swallows touches, while the four arrow views pass their touches to onTouchMove with
	 * a direction code.
	 */
	private View moveView;
	private View moveUpView;
	private View moveDownView;
	private View moveLeftView;
	private View moveRightView;
	
	/**
	 * cv is the pop-up's content view, and the five rows found in it act as one single-choice
	 * group through their selected state.
	 */
	private void initLayerSwitch(final PopupWindow vPopWindow, View cv) {
		final RelativeLayout rl_vecmap = (RelativeLayout)cv.findViewById(R.id.layerSwitch_vector);
		final RelativeLayout rl_imgmap = (RelativeLayout)cv.findViewById(R.id.layerSwitch_image);
		final RelativeLayout rl_offline_imgmap = (RelativeLayout)cv.findViewById(R.id.layerSwitch_offline_image);
		final RelativeLayout rl_google = (RelativeLayout)cv.findViewById(R.id.layerSwitch_google);
		final RelativeLayout rl_google_street = (RelativeLayout)cv.findViewById(R.id.layerSwitch_google_street);
		ImageView showWpSwitch = (ImageView)cv.findViewById(R.id.user_showwp_switch);

		// map types: 2 online vector, 1 online image, 4 offline Tianditu image, 6 Google image, 7 Google street
		if (((MainActivity)mContext).getCurMapType() == 2){//默认选中在线地图
			rl_vecmap.setSelected(true);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(false);
			rl_google_street.setSelected(false);
		}else if (((MainActivity)mContext).getCurMapType() == 1){
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(true);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(false);
			rl_google_street.setSelected(false);
		}else if (((MainActivity)mContext).getCurMapType() == 4){
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(true);
			rl_google.setSelected(false);
			rl_google_street.setSelected(false);
		}else if (((MainActivity)mContext).getCurMapType() == 6){
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(true);
			rl_google_street.setSelected(false);
		}else if (((MainActivity)mContext).getCurMapType() == 7){
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(false);
			rl_google_street.setSelected(true);
		}
		

		rl_vecmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clear() runs only when the tapped row was not already selected, so tapping the
				// active layer again shows that map again without clearing.
				if (!rl_vecmap.isSelected()) {
					clear();
				}
				// The flag must be read before the selected states below are rewritten, or it
				// would always see the new selection. For example, if Google street was selected
				// and the user taps this row, lastMaptype becomes 1.
				int lastMaptype = 0;
				if (rl_google.isSelected() || rl_google_street.isSelected()) {
					lastMaptype = 1;
				}
				
				rl_vecmap.setSelected(true);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showOnlineMapVec();
				vPopWindow.dismiss();
				// The detail layer is refreshed only when the switch crosses between the two
				// Google rows and the other three rows, and only while that detail layout is in
				// the stack. Going from online vector to online image leaves the flag at 0, so no
				// refresh happens.
				if (lastMaptype != 0) {
					if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
						mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
					}
				}
			}
		});
		
		rl_imgmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same pattern applies here: clear only on a real change, and refresh only
				// when coming from a Google row.
				if (!rl_imgmap.isSelected()) {
					clear();
				}
				int lastMaptype = 0;
				if (rl_google.isSelected() || rl_google_street.isSelected()) {
					lastMaptype = 1;
				}
				
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(true);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showOnlineMapImg();
				vPopWindow.dismiss();
				if (lastMaptype != 0) {
					if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
						mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
					}
				}
			}
		});

		rl_offline_imgmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the offline image row, and it follows the same clear, select, switch and
				// refresh order as the two online rows.
				if (!rl_offline_imgmap.isSelected()) {
					clear();
				}
				int lastMaptype = 0;
				if (rl_google.isSelected() || rl_google_street.isSelected()) {
					lastMaptype = 1;
				}
				
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(true);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showTdtOfflineMapImg();
				vPopWindow.dismiss();
				if (lastMaptype != 0) {
					if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
						mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
					}
				}
			}
		});
		
		rl_google.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!rl_google.isSelected()) {
					clear();
				}
				int lastMaptype = 0;
				// This test is reversed: the flag is set when neither Google row was selected
				// before. Switching from Google street to Google image leaves it at 0 and skips
				// the refresh.
				if (!rl_google.isSelected() && !rl_google_street.isSelected()) {// 之前是天地图
					lastMaptype = 1;
				}
				
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(true);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showGoogleMapImg();
				vPopWindow.dismiss();
				if (lastMaptype != 0) {
					if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
						mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
					}
				}
			}
		});
		
		rl_google_street.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!rl_google_street.isSelected()) {
					clear();
				}
				int lastMaptype = 0;
				// Like the Google image row, this row refreshes only when it is entered from one
				// of the three non-Google rows.
				if (!rl_google.isSelected() && !rl_google_street.isSelected()) {// 之前是天地图
					lastMaptype = 1;
				}
				
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(true);
				((MainActivity) mContext).showGoogleMapStreet();
				vPopWindow.dismiss();
				if (lastMaptype != 0) {
					if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
						mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
					}
				}
			}
		});
	}
	
	/**
	 * Each template first calls quitTwoLength and then checkAndNewMould with its code: rectangle
	 * 1, corner 2, convex 3, spill 4, square 5.
	 */
	private void initMouldClick(){
		mouldRectangleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quitTwoLength();
				checkAndNewMould(1);
			}
		});
		mouldSquareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quitTwoLength();
				checkAndNewMould(5);
			}
		});
		mouldConvexView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quitTwoLength();
				checkAndNewMould(3);
			}
		});
		mouldSpillView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quitTwoLength();
				checkAndNewMould(4);
			}
		});
		mouldCornerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quitTwoLength();
				checkAndNewMould(2);
			}
		});
	}

	private void initMoveClick() {
		// Returning true marks every touch on this view as consumed, so the view's own touch
		// handling does not run.
		moveView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		moveUpView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The direction codes are up 1, down 2, left 3, right 4, and onTouchMove's return
				// value decides whether the touch counts as consumed.
				return onTouchMove(view, event, 1);
			}
		});
		moveDownView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return onTouchMove(view, event, 2);
			}
		});
		moveLeftView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return onTouchMove(view, event, 3);
			}
		});
		moveRightView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return onTouchMove(view, event, 4);
			}
		});
	}

	/**
	 * The static flags are read only when this method runs, so later changes to PlotConfig do not
	 * show until it is called again. GONE also removes a view's space from the layout.
	 */
	private void initPlotConfig() {

		iv_length_angle.setVisibility(PlotConfig.need_length_and_angle ? View.VISIBLE : View.GONE);
		iv_two_length.setVisibility(PlotConfig.need_two_length_and_orientation ? View.VISIBLE : View.GONE);
		iv_turn_direction.setVisibility(PlotConfig.need_turn_direction ? View.VISIBLE : View.GONE);
		iv_redraw.setVisibility(PlotConfig.need_redraw ? View.VISIBLE : View.GONE);
		iv_adjust_len.setVisibility(PlotConfig.need_adjust_length ? View.VISIBLE : View.GONE);
		iv_adjust_angle.setVisibility(PlotConfig.need_adjust_angle ? View.VISIBLE : View.GONE);
		iv_multipolygon.setVisibility(PlotConfig.need_multi ? View.VISIBLE : View.GONE);
		// drawMouldIv's flag does not control the template views, so a template view can stay
		// visible while drawMouldIv is hidden.
		drawMouldIv.setVisibility(PlotConfig.need_mould ? View.VISIBLE : View.GONE);
		mouldRectangleView.setVisibility(PlotConfig.need_mould_rectangle ? View.VISIBLE : View.GONE);
		mouldSquareView.setVisibility(PlotConfig.need_mould_square ? View.VISIBLE : View.GONE);
		mouldConvexView.setVisibility(PlotConfig.need_mould_convex ? View.VISIBLE : View.GONE);
		mouldSpillView.setVisibility(PlotConfig.need_mould_spill ? View.VISIBLE : View.GONE);
		mouldCornerView.setVisibility(PlotConfig.need_mould_corner ? View.VISIBLE : View.GONE);
	}
}
