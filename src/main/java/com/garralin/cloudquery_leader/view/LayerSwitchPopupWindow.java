/*
 * Shows a popup for picking a map layer. initView looks up four layer rows in the given content
 * view and shows or hides the terrain and offline-image rows based on the Common flags. It then
 * marks the current map type as selected and wires a click handler to each row. Each click calls
 * refreshSelView with a type code. That call re-marks the selection, sends a local
 * "maptype.change" broadcast and dismisses the popup.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LayerSwitchPopupWindow extends PopupWindow {
	
	/**
	 * These four rows are filled only by initView. They stay null on an instance built with the
	 * width/height-only constructor.
	 */
	private  RelativeLayout rl_vecmap;	
	private  RelativeLayout rl_imgmap;
	private  RelativeLayout rl_offline_imgmap;
	private  RelativeLayout rl_terrain_map;

	public LayerSwitchPopupWindow(int mapType,View contentView) {
		super(contentView);
		
		initView(mapType,contentView);
	}
	
	public LayerSwitchPopupWindow(int mapType,View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		
		initView(mapType,contentView);
	}
	
	public LayerSwitchPopupWindow(int mapType,View contentView, int width, int height) {
		super(contentView, width, height);
		
		initView(mapType,contentView);
	}
	
	/**
	 * This constructor skips initView, so no rows are found and no click handlers exist.
	 */
	public LayerSwitchPopupWindow(int width, int height) {
		super(width, height);
	}
	
	private void initView(int mapType, View contentView)
	{
		rl_vecmap = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_vector);
		rl_imgmap = (RelativeLayout)contentView.findViewById(R.id.layerSwitch_image);
		rl_terrain_map = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_terrain);
		rl_offline_imgmap = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_offline_image);
		
		ImageView userShowwpSwitch = (ImageView) contentView.findViewById(R.id.user_showwp_switch);
		// The terrain row may be missing from the layout, so every use of it is null-checked. It
		// is shown only when IS_WGS84 and SHOW_TERRAIN are both true.
		if(rl_terrain_map!=null)
        {
			if(Common.IS_WGS84 && Common.SHOW_TERRAIN){
				rl_terrain_map.setVisibility(View.VISIBLE);
			}
			else
				rl_terrain_map.setVisibility(View.GONE);
        }
		// The offline image row is shown only when IS_WGS84 is false.
		if(Common.IS_WGS84){
			rl_offline_imgmap.setVisibility(View.GONE);
		}
		else{
			rl_offline_imgmap.setVisibility(View.VISIBLE);
		}
		
		// Marks the starting type with isSend false, so opening the popup broadcasts nothing.
		refreshSelView(mapType,false);
		
		rl_vecmap.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {	
			   refreshSelView(2, true);		   
	           LayerSwitchPopupWindow.this.dismiss();			
			}			
		});
		
		rl_imgmap.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {			
				refreshSelView(1, true);
	           LayerSwitchPopupWindow.this.dismiss();
			}			
		});
		
		rl_offline_imgmap.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {			
				refreshSelView(4, true);
	           LayerSwitchPopupWindow.this.dismiss();
			}			
		});
		
		if(rl_terrain_map!=null)
		{
			rl_terrain_map.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {			
				   refreshSelView(3, true);
		           LayerSwitchPopupWindow.this.dismiss();
				}			
			});
		}
	}
	
	/**
	 * Clears all rows first, so at most one stays selected. A code outside 1 to 4, or 3 when the
	 * terrain row is absent, leaves no row selected. The broadcast is still sent if isSend is
	 * true.
	 */
	private void refreshSelView(int mapType, boolean isSend)
	{
		rl_vecmap.setSelected(false);
		rl_imgmap.setSelected(false);
		
		if(rl_terrain_map!=null)
		{	rl_terrain_map.setSelected(false);
		}
		
		rl_offline_imgmap.setSelected(false);
		
		//地图类型：1 影像，2 矢量，3 地形，4 离线影像
		if(mapType == 2)
		{
			rl_vecmap.setSelected(true);
		}
		else if(mapType == 1)
		{
			rl_imgmap.setSelected(true);
		}
		else if(mapType == 3 && rl_terrain_map != null)
		{
			rl_terrain_map.setSelected(true);
		}
		else if(mapType == 4)
		{
			rl_offline_imgmap.setSelected(true);
		}
		if(isSend)
		{
			// Goes out through LocalBroadcastManager on the application context. Receivers get the
			// chosen code under both extra keys, so for a tap on the vector row both carry 2.
			Intent intent = new Intent("maptype.change");
			intent.putExtra("preMaptype", mapType);
			intent.putExtra("newMaptype", mapType);
            LocalBroadcastManager.getInstance(getContentView().getContext().getApplicationContext()).sendBroadcast(intent);
		}
	}
}
