/*
 * Drives a bottom panel for picking the base map type and switching overlay layers on the map. The
 * panel is inflated lazily on the first addLayout. Each row's click handler calls the activity's
 * map manager first and then refreshes its own selected state. The showLayout overloads store the
 * selection fields, call showLayout() so the views exist, and only then refresh the rows.
 * hiddenLayout records the map's focus and zoom, and showLayoutFromStack restores them. Picking a
 * map type also moves every ClassificationVectorLayer on the map into or out of 2D mode to match.
 */
package com.garralin.cloudquery_leader.mgr;

import android.content.Context;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.offlinemap.TMapType;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.ClassificationVectorLayer;
import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;

public class LayerSwitchMgr extends BaseUIMgr
{
	/**
	 * Map type code from the last showLayout or showLayerOnlyLayout call, using the codes listed
	 * above refreshSelMapType.
	 */
	private int mSelMapType;
	private boolean mIsShowIQueryLayer;
	private boolean mIsShowPoiLayer;
	/**
	 * When false, the event title, event content and my-area sections are hidden, so only the map
	 * type rows show.
	 */
	private boolean mIsShowFull;

	private ViewGroup mRootLayout;
	private View viewEventTitle;
	private View viewEventContent;
	private RelativeLayout rl_vecmap;
	private RelativeLayout rl_imgmap;
	private RelativeLayout rl_terrain_map;
	private RelativeLayout rl_offline_imgmap;

	private View viewEventIQuery;
	private View viewEventIntpoint; //兴趣点
	private View viewEventIntpointNew; //新版兴趣跟进点

    private View mLlPlough; //开犁图层
    private boolean mIsShowPloughLayer;

	private View closeView;
	private View viewMyarea;
	
	/**
	 * Saved in hiddenLayout and restored in showLayoutFromStack; while it is still null the
	 * restore is skipped.
	 */
	private MapPos mCenterPos;
	private float mZoomLevel;
	
	private final MapView mMapView;
	private final Projection m_proj;

	public LayerSwitchMgr(Context context, ViewGroup uiContainer, UIManager uiMgr)
	{
		super(context, uiContainer, uiMgr);
		
		// The context must be a MainActivity or this cast throws; the map view and projection are
		// read once and kept for the manager's lifetime.
		MainActivity act = (MainActivity)context;
		mMapView = act.getMapView();
		m_proj = act.getProjection();
	}

	private void initUI()
	{
		int id = R.layout.layers_switch_half_bottom_layout;
		mRootLayout = (ViewGroup)mInflater.inflate(id, null);
		closeView = mRootLayout.findViewById(R.id.iv_close);

		rl_vecmap = mRootLayout.findViewById(R.id.layerSwitch_vector);
		rl_imgmap = mRootLayout.findViewById(R.id.layerSwitch_image);

		rl_terrain_map = mRootLayout.findViewById(R.id.layerSwitch_terrain);

		rl_offline_imgmap =  mRootLayout.findViewById(R.id.layerSwitch_offline_image);
		
		// The terrain row depends on the Common.SHOW_TERRAIN flag, while the offline image row is
		// hidden whatever the flag says.
		if (Common.SHOW_TERRAIN) {
			rl_terrain_map.setVisibility(View.VISIBLE);
		} else {
			rl_terrain_map.setVisibility(View.GONE);
		}

		rl_offline_imgmap.setVisibility(View.GONE); // 离线地图隐藏

		viewEventIQuery = mRootLayout.findViewById(R.id.event_iquery);
		viewEventIntpoint = mRootLayout.findViewById(R.id.event_intpoint);
		viewEventIntpointNew =  mRootLayout.findViewById(R.id.event_intpoint_new);

        mLlPlough =  mRootLayout.findViewById(R.id.ll_plough);
        // The plough row is hidden here, but its flag and selected state are still kept and
        // refreshed.
        mLlPlough.setVisibility(View.GONE);

		((TextView)mRootLayout.findViewById(R.id.tv_locate_myarea)).setText(
				Html.fromHtml("<u>" + (String) SharedPrefrencesUtil.getData(mContext, "user", "xqfw", "") + "</u>"));
		// These three sections are toggled together by mIsShowFull in the showLayout overloads.
		viewEventTitle =  mRootLayout.findViewById(R.id.layer_switch_event_title);
		viewEventContent =  mRootLayout.findViewById(R.id.layer_switch_event_content);
		viewMyarea = mRootLayout.findViewById(R.id.layer_switch_myarea);
		
		// Listeners are attached only after every view has been looked up, because initClick
		// dereferences all of them.
		initClick();
	}
	
	private void initClick()
	{
		// Returning true consumes every touch on the full-screen root, so touches on empty parts
		// of the panel are not passed on to views beneath it.
		mRootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
		
		closeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backBtnClick();
			}
		});
		rl_vecmap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity)mContext).getMapMgr().showOnlineMapVec();
				// The highlight is refreshed from the activity's current map type rather than a
				// fixed code, so it matches what the map manager actually applied.
				refreshSelMapType(((MainActivity)mContext).getCurMapType());
			}
		});
		rl_imgmap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity)mContext).getMapMgr().showOnlineMapImg();
				refreshSelMapType(((MainActivity)mContext).getCurMapType());
			}
		});

		rl_offline_imgmap.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				 ((MainActivity)mContext).getMapMgr().showTdtOfflineMapImg(); //图层切换
				refreshSelMapType(((MainActivity)mContext).getCurMapType());
			}
		});


		rl_terrain_map.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				((MainActivity)mContext).getMapMgr().showOnlineMapTerrain();
				refreshSelMapType(((MainActivity)mContext).getCurMapType());
			}
		});
		
		// Flips the flag, updates the row's selected state, then tells the map manager; the POI
		// and plough rows follow the same order.
		viewEventIQuery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mIsShowIQueryLayer = !mIsShowIQueryLayer;
				refreshIQueryView();
				
				((MainActivity)mContext).getMapMgr().setIQueryLayerVisible(mIsShowIQueryLayer);
			}
		});
		viewEventIntpoint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mIsShowPoiLayer = !mIsShowPoiLayer;
				refreshPoiView();

				((MainActivity)mContext).getMapMgr().setPoiLayerVisible(mIsShowPoiLayer);
			}
		});
		viewEventIntpointNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This panel closes before the interest point manager shows its own layout.
				backBtnClick();
				((MainActivity)mContext).uiMgr.getNewInterestPointMgr().showLayout();
			}
		});

        mLlPlough.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsShowPloughLayer = !mIsShowPloughLayer;
                refreshPloughView();

                ((MainActivity)mContext).getMapMgr().setPloughLayerVisible(mIsShowPloughLayer);
            }
        });
	}
	
	@Override
	protected void addLayout() {
		// On the first show, and after destroyLayout has nulled the root, the view is inflated and
		// its listeners are attached again; otherwise the existing root is made visible again.
		if(!ViewUtil.checkViewAdded(mUiContainer, mRootLayout)){
			if(mRootLayout == null){
				initUI();
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(mRootLayout,params);
		}else{
			mRootLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean isVisible() {
		return mRootLayout != null && mRootLayout.getVisibility() == View.VISIBLE;
	}

	@Override
	public void destroyLayout() {
		if(mRootLayout != null){
			mUiContainer.removeView(mRootLayout);
			// Nulling the root makes the next addLayout inflate a fresh panel.
			mRootLayout = null;
		}
	}
	@Override
	public void hiddenLayout() {
		if (mRootLayout != null) {
			mRootLayout.setVisibility(View.GONE);
		}
		// Focus and zoom are captured even when the root is already null.
		mCenterPos = ((MainActivity)mContext).getMapView().getFocusPos();
		mZoomLevel = ((MainActivity)mContext).getMapView().getZoom();
	}

	@Override
	public void showLayoutFromStack() {
		addLayout();
		
		// Both calls pass 0 as their second argument.
		if(mCenterPos != null){
			((MainActivity)mContext).getMapView().setFocusPos(mCenterPos, 0);
			((MainActivity)mContext).getMapView().setZoom(mZoomLevel, 0);
		}
	}

	@Override
	public void backBtnClick() {
		// The panel is removed first; the map is shown only when the UI manager's list is not
		// empty; then the base class handles the rest.
		destroyLayout();
		if (CollectionUtil.isNotEmpty(mUiMgr.getUIMgrList())) {
			((MainActivity)mContext).showMap();
		}
		super.backBtnClick();
	}

	/**
	 * Holds the map's tiltable option as read in showLayout().
	 */
	private boolean isTiltable= false;

	@Override
	public void showLayout() {
		super.showLayout();
		isTiltable = mMapView.getOptions().isTiltable();
		addLayout();
	}

	/**
	 * Example: showLayout(1, false, true, false, false) highlights the image row, hides the event
	 * and my-area sections, and marks only the IQuery row selected.
	 */
	public void showLayout(int selMapType, boolean isShowFull, boolean isShowIQueryLayer, boolean isShowPoiLayer,  boolean isShowPloughLayer) {
		mSelMapType = selMapType;
		mIsShowIQueryLayer = isShowIQueryLayer;
		mIsShowPoiLayer = isShowPoiLayer;
        mIsShowPloughLayer = isShowPloughLayer;

		mIsShowFull = isShowFull;

		showLayout();

		viewEventTitle.setVisibility(mIsShowFull ? View.VISIBLE : View.GONE);
		viewEventContent.setVisibility(mIsShowFull ? View.VISIBLE : View.GONE);
		viewMyarea.setVisibility(mIsShowFull ? View.VISIBLE : View.GONE);

		refreshSelMapType(mSelMapType);
		refreshIQueryView();
		refreshPoiView();
        refreshPloughView();
	}

	/**
	 * Leaves the overlay flags as they were and refreshes only the map type rows.
	 */
	public void showLayerOnlyLayout(int selMapType) {
		mSelMapType = selMapType;
		mIsShowFull = false;

		showLayout();

		viewEventTitle.setVisibility(mIsShowFull ? View.VISIBLE : View.GONE);
		viewEventContent.setVisibility(mIsShowFull ? View.VISIBLE : View.GONE);
		viewMyarea.setVisibility(mIsShowFull ? View.VISIBLE : View.GONE);

		refreshSelMapType(mSelMapType);
	}

	public void refreshMapTilt() {
		if (mMapView != null) {
			// Sets the tilt to 90 with a second argument of 0, then turns tilting off in the map
			// options.
			mMapView.setTilt(90, 0);
			mMapView.getOptions().setTiltable(false);
		}
	}

	private void refreshIQueryView() {
		viewEventIQuery.setSelected(mIsShowIQueryLayer);
	}
	private void refreshPoiView() {
		viewEventIntpoint.setSelected(mIsShowPoiLayer);
	}

	private void refreshPloughView() {
		mLlPlough.setSelected(mIsShowPloughLayer);
	}
	
	// 2 矢量 | 1 影像 | 3 地形 | 4 离线影像
	private void refreshSelMapType(int selMapType) {
		// All four rows are cleared first, so at most one stays selected; a code outside 1 to 4
		// leaves none selected, but the layer mode below is still applied.
		rl_vecmap.setSelected(false);
		rl_imgmap.setSelected(false);
		rl_terrain_map.setSelected(false);
		rl_offline_imgmap.setSelected(false);

		if (selMapType == 2) {
			rl_vecmap.setSelected(true);
		} else if (selMapType == 1) {
			rl_imgmap.setSelected(true);
		} else if (selMapType == 3) {
			rl_terrain_map.setSelected(true);
		}else if (selMapType == 4) {
			rl_offline_imgmap.setSelected(true);
		}

		// TMapType.is2dMode decides whether the chosen type needs 2D mode on the classification
		// layers.
		boolean changed2d = TMapType.is2dMode(selMapType);

		if (mMapView != null) {
			// The layer count is read once before the loop.
			int count = (int) mMapView.getLayers().count();
			for (int i = 0; i < count; ++i) {
				Layer layer = mMapView.getLayers().get(i);
				if (layer instanceof ClassificationVectorLayer) {
					ClassificationVectorLayer vl = (ClassificationVectorLayer) layer;
					boolean last2d = vl.is2dMode();
					// This is true only when the layer's current mode differs from the target; one
					// redraw is requested for each layer that changes, and none when every layer
					// already matches.
					if ((last2d && !changed2d) || (!last2d && changed2d)) {
						vl.set2dMode(changed2d);
						mMapView.getMapRenderer().requestRedraw();
					}
				}
			}
		}
	}
}
