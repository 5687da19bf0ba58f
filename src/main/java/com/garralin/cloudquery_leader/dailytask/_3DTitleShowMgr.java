/*
 * Manages a full-screen 3D model screen in the UIManager flow. The screen has a title bar with a
 * back button, a closable tip card, and buttons that switch the base map layer, locate the user
 * and zoom back to the model's shape. showLayout(Media, String) is the entry point: it attaches
 * the layout, then builds an M3D_MapHelper on the MainActivity's map view and loads tileset.json
 * from a folder named by the media id under the 3D tiles path. The layer button opens a popup
 * whose rows mirror and change MainActivity's current map type. destroyLayout detaches the view
 * and releases the helper, while hiddenLayout only hides it. mContext is cast to MainActivity
 * throughout, so it must be one.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.M3D_MapHelper;
import com.garralin.cloudquery_leader.util.ViewUtil;

import java.io.File;

public class _3DTitleShowMgr extends BaseUIMgr{
	private ViewGroup rootView;
    
    private LinearLayout titleBack; 
    private TextView title_tv;

	private CardView _3dTip;
	private ImageView newCloudTipCloseIv;
	private ImageView _3dIvLayer;
	private ImageView _3dIvLocate;
	private ImageView _3dIvFoucs;
    
    /**
     * Created in showLayout(Media, String) and released and nulled in destroyLayout; the focus
     * button zooms through it.
     */
    private M3D_MapHelper m3DMapHelper;
    
    /**
     * Stored so the focus button can zoom back to the same shape whenever it is tapped.
     */
    private String shape;

	public _3DTitleShowMgr(Context context, ViewGroup uiContainer, UIManager uiManager) {
		super(context, uiContainer, uiManager);
	}

	/**
	 * Highlights the row that matches getCurMapType(): 2 is vector, 1 is online imagery, 4 is
	 * offline imagery, 6 is the google row and 7 is google street. Any other value leaves every
	 * row unselected.
	 */
	private void initLayerSwitch(final PopupWindow popupWindow, View view) {
		final RelativeLayout rl_vecmap =(RelativeLayout) view.findViewById(R.id.layerSwitch_vector);
		final RelativeLayout rl_imgmap = (RelativeLayout) view.findViewById(R.id.layerSwitch_image);
		final RelativeLayout rl_offline_imgmap = (RelativeLayout) view.findViewById(R.id.layerSwitch_offline_image);
		final RelativeLayout rl_google = (RelativeLayout) view.findViewById(R.id.layerSwitch_google);
		final RelativeLayout rl_google_street = (RelativeLayout) view.findViewById(R.id.layerSwitch_google_street);
		ImageView userShowwpSwitch =(ImageView) view.findViewById(R.id.user_showwp_switch);

			if(((MainActivity)mContext).getCurMapType()==2){
				rl_vecmap.setSelected(true);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
			} else if(((MainActivity)mContext).getCurMapType()==1){
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(true);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
			}else if(((MainActivity)mContext).getCurMapType()==4){
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(true);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
			}else if(((MainActivity)mContext).getCurMapType()==6){
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(true);
				rl_google_street.setSelected(false);
			}else if(((MainActivity)mContext).getCurMapType()==7){
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(true);
			}

		// Tapping a row selects only that row, asks MainActivity to show the matching map, and
		// closes the popup; the other four handlers follow the same pattern with their own map
		// method.
		rl_vecmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rl_google.isSelected()) {
					
				} else {
					if (rl_google_street.isSelected()) {
						
					}
				}
				rl_vecmap.setSelected(true);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);

				rl_google.setSelected(false);
				rl_google_street.setSelected(false);

				((MainActivity)mContext).showOnlineMapVec();
				popupWindow.dismiss();
			}
		});
		rl_imgmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rl_google.isSelected()) {
					
				} else {
					if (rl_google_street.isSelected()) {
						
					}
				}
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(true);
				rl_offline_imgmap.setSelected(false);

				rl_google.setSelected(false);
				rl_google_street.setSelected(false);

				((MainActivity)mContext).showOnlineMapImg();
				popupWindow.dismiss();
			}
		});
		rl_offline_imgmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rl_google.isSelected()) {
					
				} else {
					if (rl_google_street.isSelected()) {
						
					}
				}
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(true);

				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity)mContext).showTdtOfflineMapImg();

				popupWindow.dismiss();
			}
		});
		rl_google.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rl_google.isSelected()) {
					
				} else {
					if (rl_google_street.isSelected()) {
						
					}
				}
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);

				rl_google.setSelected(true);
				rl_google_street.setSelected(false);
				((MainActivity)mContext).showGoogleMapImg();
				popupWindow.dismiss();
			}
		});
		rl_google_street.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rl_google.isSelected()) {
					
				} else {
					if (rl_google_street.isSelected()) {
						
					}
				}
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);

				rl_google.setSelected(false);
				rl_google_street.setSelected(true);
				((MainActivity)mContext).showGoogleMapStreet();
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * Inflates only when rootView is null, but binds the views and listeners again on every call.
	 */
	private void initUI(){
		if(rootView == null){
			rootView = (ViewGroup) mInflater.inflate(R.layout.title_3d_layout, null);
		}
		
		titleBack = (LinearLayout) rootView.findViewById(R.id.title_back);
		title_tv = (TextView) rootView.findViewById(R.id.title_tv);
		title_tv.setText("3D地图模型展示");
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backBtnClick();
			}
		});



		_3dTip = rootView.findViewById(R.id._3d_tip);
		newCloudTipCloseIv = rootView.findViewById(R.id.new_cloud_tip_close_iv);
		_3dIvLayer = rootView.findViewById(R.id._3d_iv_layer);
		_3dIvLocate = rootView.findViewById(R.id._3d_iv_locate);
		_3dIvFoucs = rootView.findViewById(R.id._3d_iv_foucs);

		_3dIvLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopLayer(v);
			}
		});

		// Asks the main activity's map manager to locate with mode 1.
		_3dIvLocate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)mContext).getMapMgr().setLocate(1);
			}
		});

		_3dIvFoucs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m3DMapHelper.zoom(shape);
			}
		});

		newCloudTipCloseIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the tip only for the life of this view; because destroyLayout nulls
				// rootView, the next inflate shows the tip again.
				_3dTip.setVisibility(View.GONE);
			}
		});
    }

    /**
     * 展示图层设置
     */
    private void showPopLayer(View v) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);

        // The popup is focusable; the background drawable together with outside-touchable lets a
        // tap outside dismiss it.
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow, view);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch reach the popup's own handling.
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        // Anchors the popup below the layer icon, shifted 136dp to the left and converted to
        // pixels for the screen density.
        popupWindow.showAsDropDown(v, DensityUtil.dip2px(mContext, -136),0);
    }

    
    @Override
    protected void addLayout() {
    	// If rootView is not yet in the container, it is inflated when needed and added full size;
    	// otherwise it is only made visible again, which undoes hiddenLayout.
    	if(!ViewUtil.checkViewAdded(mUiContainer,rootView)){
        	if(rootView == null){
        		initUI();
        	}
        	ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(rootView, p);
    	}
    	else
    	{
    		this.rootView.setVisibility(View.VISIBLE);
		}
    }
    
    @Override
    public void backBtnClick(){	
        // The view and the 3D helper are released before the base class handles the back action.
        destroyLayout();
        super.backBtnClick();
    }
    
    /***
     * 视图的完全销毁，及资源释放
     */
	@Override
	public void destroyLayout(){		
		if(rootView != null ){
			mUiContainer.removeView(rootView);
			// Nulling rootView makes the next addLayout inflate a fresh view, whose listeners are
			// bound again.
			rootView = null;
		}	
		
		if(m3DMapHelper != null){
			m3DMapHelper.onDestroy();
			m3DMapHelper = null;
		}
	}
	
	/***
	 * 视图的隐藏，并未对资源进行释放，下次需要展现可直接showlayout()
	 */
	@Override
	public void hiddenLayout(){
		if(rootView!=null){
			rootView.setVisibility(View.GONE);
		}		
	}
	
	@Override
	protected boolean isVisible() {
		// Visible only while a view exists and is set to VISIBLE; a hidden or destroyed screen
		// reports false.
		return (this.rootView != null)&&(this.rootView.getVisibility()==View.VISIBLE);
	}
	
	/***显示此视图*/
	@Override
	public void showLayout( ){
		// The base class is notified before the view is attached or made visible.
		super.showLayout();
		addLayout();
	}
	
	public void showLayout(Media item, String shape){		
		// The layout is attached before the helper is built, and the shape is stored for the focus
		// button. For an item whose id is 42, the tileset path is _3DTITLE_PATH/42/tileset.json.
		showLayout();
		this.shape = shape;
		m3DMapHelper = new M3D_MapHelper(mContext, ((MainActivity) mContext).getMapView());
		m3DMapHelper.initShapeAnd3dLayer(shape, SurveyApp._3DTITLE_PATH + File.separator + item.getId()
			+ File.separator + "tileset.json");
	}
	
	/***从栈里面显式的显示此视图*/
	@Override
	public void showLayoutFromStack(){
		// Re-attaches or re-shows the view without calling super.showLayout, unlike showLayout().
		addLayout();
	}
}
