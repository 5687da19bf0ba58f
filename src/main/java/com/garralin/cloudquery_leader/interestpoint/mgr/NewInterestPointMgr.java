/*
 * Runs the screen where the user taps the map to choose the position of a new interest point, then
 * passes that point on to the group-adding screen. showLayout attaches the layout, builds a point
 * layer and routes map clicks to a NewPolygonOverlay whose callback runs clickMap, which places or
 * moves the one marker and writes the coordinates into interestPointBean. The OK button forwards
 * the bean to AddNewGroupMgr once a marker exists. hiddenLayout and showLayoutFromStack take the
 * layer off and put it back while remembering the camera, destroyLayout drops it all, and
 * switching the base map from the layer popup removes the marker.
 */
package com.garralin.cloudquery_leader.interestpoint.mgr;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Marker;

public class NewInterestPointMgr extends BaseUIMgr {
    /**
     * Map view and projection are read once from the hosting MainActivity in the constructor; the
     * projection is used by the point data source and by every PubDef position conversion here.
     */
    private MapView mMapView;
    private Projection m_proj;
    /**
     * Camera focus and zoom saved by hiddenLayout and restored by showLayoutFromStack; mCenterPos
     * stays null until the screen has been hidden once, so nothing is restored before that.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;

    //region ui
    private ViewGroup newInterestPointLayout;
    private ImageView newInterestBack;
    private CardView newInterestTip;
    private TextView newInterestTipTv;
    private ImageView newInterestTipCloseIv;
    private ImageView newInterestIvLayer;
    private TextView newInterestPointOkTv;
    //endregion

    private MyLocationOverlay myLocationOverlay;
    /**
     * Created in initLayer and released in destroyLayout; the map click handler checks it for
     * null, so taps after destroyLayout go to the default handler.
     */
    private NewPolygonOverlay mNewPolygonOverlay = null;//绘制多边形工具


    // 点图层
    public LocalVectorDataSource m_vdsPoint = null;
    public VectorLayer m_layerPoint = null;
    /**
     * The one marker for the chosen point; later taps move it rather than adding another, and it
     * becomes null when the base map changes or the screen is destroyed.
     */
    private Marker interestMarker;
    /**
     * Holds the chosen coordinates; it is created once per manager and neither clear nor
     * destroyLayout resets it, so its values outlive the marker.
     */
    private InterestBean.InterestPointBean interestPointBean = new InterestBean.InterestPointBean();

    /**
     * The context must be the MainActivity because it is cast directly to read the map view and
     * projection; any other Context throws ClassCastException.
     */
    public NewInterestPointMgr(Context context, ViewGroup uiContainer, UIManager uiMgr) {
        super(context, uiContainer, uiMgr);
        MainActivity activity = (MainActivity) context;
        mMapView = activity.getMapView();
        this.m_proj = activity.getProjection();
    }

    /**
     * Inflates the layout only if none is held, binds its views, sets the hint text and then wires
     * the buttons; addLayout calls it only when the layout is null.
     */
    private void initUI() {
        if (null == newInterestPointLayout) {
            newInterestPointLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.new_interest_point_layout, null);
        }
        newInterestBack = newInterestPointLayout.findViewById(R.id.new_interest_back);
        newInterestTip = newInterestPointLayout.findViewById(R.id.new_interest_tip);
        newInterestTipTv = newInterestPointLayout.findViewById(R.id.new_interest_tip_tv);
        newInterestTipCloseIv = newInterestPointLayout.findViewById(R.id.new_interest_tip_close_iv);
        newInterestIvLayer = newInterestPointLayout.findViewById(R.id.new_interest_iv_layer);
        newInterestPointOkTv = newInterestPointLayout.findViewById(R.id.new_interest_point_ok_tv);
        newInterestTipTv.setText("请点击地图确定收藏点的位置");
        initClick();
    }

    private void initClick() {
        newInterestBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        newInterestIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });
        newInterestTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newInterestTip.setVisibility(View.GONE);
            }
        });
        newInterestPointOkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A marker must exist and both coordinates must be non-zero; after a base map
                // switch the marker is null, so the user has to tap again even though the bean
                // still holds the earlier values.
                if (interestMarker != null && interestPointBean.getLat() != 0 && interestPointBean.getLon() != 0) {
                    mUiMgr.getAddNewGroupMgr().showLayout(AddNewGroupMgr.FROM_IPB_NAME, interestPointBean);
                } else {
                    Toast.makeText(mContext, "请先点击收藏点!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds a fresh popup on every press; it is focusable, and with a background drawable and the
     * outside-touchable flag a touch outside closes it.
     */
    private void showPopLayer(View v) {
        View layersSwitchView= LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        final PopupWindow popupWindow = new PopupWindow(layersSwitchView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow,layersSwitchView);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Returning false leaves each touch to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        // Shifts the popup 136 dp to the left of the anchor, converted to pixels for the device
        // density.
        popupWindow.showAsDropDown(v, DensityUtil.dip2px(mContext, -136), 0);
    }
    /**
     * Marks the row for the activity's current base map type as selected and gives each row a
     * handler that switches the base map and dismisses the popup.
     */
    private void initLayerSwitch(PopupWindow popupWindow,View layersSwitchView) {
        final RelativeLayout rl_vecmap = layersSwitchView.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout rl_imgmap = layersSwitchView.findViewById(R.id.layerSwitch_image);
        final RelativeLayout rl_offline_imgmap = layersSwitchView.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout rl_google = layersSwitchView.findViewById(R.id.layerSwitch_google);
        final RelativeLayout rl_google_street = layersSwitchView.findViewById(R.id.layerSwitch_google_street);
        ImageView ishowwpiv = layersSwitchView.findViewById(R.id.user_showwp_switch);
        // A matching type selects exactly one row, e.g. 6 selects rl_google and clears the other
        // four; type values other than 2, 1, 4, 6 and 7 leave all five rows unselected.
        if (((MainActivity) mContext).getCurMapType() == 2) {//当前底图类型为在线矢量底图
            rl_vecmap.setSelected(true);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        } else if (((MainActivity) mContext).getCurMapType() == 1) {//当前底图类型为在线影像底图
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(true);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        } else if (((MainActivity) mContext).getCurMapType() == 4) {//当前底图类型为离线影像底图
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(true);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        } else if (((MainActivity) mContext).getCurMapType() == 6) {//当前底图类型为google卫星影像底图
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(true);
            rl_google_street.setSelected(false);
        } else if (((MainActivity) mContext).getCurMapType() == 7) {//当前底图类型为google街道底图
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(true);
        }
        rl_vecmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The marker is cleared only when the chosen row was not already selected, so
                // picking the current map again keeps it; the four handlers below follow the same
                // pattern.
                if (!rl_vecmap.isSelected()) {
                    clear();
                }
                rl_vecmap.setSelected(true);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showOnlineMapVec();
                popupWindow.dismiss();
            }
        });
        rl_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_imgmap.isSelected()) {
                    clear();
                }
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(true);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showOnlineMapImg();
                popupWindow.dismiss();
            }
        });
        rl_offline_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_offline_imgmap.isSelected()) {
                    clear();
                }
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(true);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showTdtOfflineMapImg();
                popupWindow.dismiss();
            }
        });

        rl_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_google.isSelected()) {
                    clear();
                }
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(true);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showGoogleMapImg();
                popupWindow.dismiss();
            }
        });

        rl_google_street.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_google_street.isSelected()) {
                    clear();
                }
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                popupWindow.dismiss();
            }
        });

    }



    /**
     * Destroys this screen's views, layer and marker, then restores the ordinary map before the
     * base class's own back handling runs.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity)mContext).showMap();
        super.backBtnClick();
    }

    /**
     * First entry to the screen: attaches the layout, asks the activity to show the map with only
     * the seventh of its ten flags set, and builds a new point layer and click handlers through
     * initLayer.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);
        //控制按钮显示
        initLayer();
    }

    /**
     * Re-entry after hiddenLayout: reuses the existing layer instead of calling initLayer, so the
     * marker and its data are kept, and restores the saved camera.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        ((MainActivity)mContext).showMap(false, false, false, false, false, false, true, false, false, false);
        //控制按钮显示
        if(m_layerPoint!=null){
            ((MainActivity)mContext).getMapView().getLayers().add(m_layerPoint);
        }
        // Both moves use a duration of 0, so the map jumps straight back to the saved view.
        if(mCenterPos!=null){
            ((MainActivity)mContext).getMapView().setFocusPos(mCenterPos,0);
            ((MainActivity)mContext).getMapView().setZoom(mZoomLevel,0);
        }
    }

    /**
     * Keeps the layout attached but invisible and takes the point layer off the map, then records
     * the current focus and zoom for showLayoutFromStack.
     */
    @Override
    public void hiddenLayout() {
        if (newInterestPointLayout != null) {
            newInterestPointLayout.setVisibility(View.GONE);
        }
        if(m_layerPoint!=null){
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        mCenterPos=((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel=((MainActivity) mContext).getMapView().getZoom();

    }

    /**
     * Removes the layout from the container and drops the overlay, layer, data source and marker,
     * so the next showLayout must rebuild them; interestPointBean is kept.
     */
    @Override
    public void destroyLayout() {
        if (null != newInterestPointLayout) {
            mUiContainer.removeView(newInterestPointLayout);
            newInterestPointLayout = null;
        }
        if (null != mNewPolygonOverlay) {
            // Disables clicks on the overlay before releasing the reference.
            mNewPolygonOverlay.setClickable(false);
            mNewPolygonOverlay = null;
        }
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
        if(interestMarker!=null){
            interestMarker=null;
        }
    }

    /**
     * Adds the layout at full size only if it is not already in the container, inflating it first
     * when needed; if it is already attached it is only made visible again, which undoes
     * hiddenLayout.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, newInterestPointLayout)) {
            if (null == newInterestPointLayout) {
                initUI();
            }
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(newInterestPointLayout, p);
        } else {
            newInterestPointLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only while the layout exists and is VISIBLE; a hidden or destroyed screen reports
     * false.
     */
    @Override
    protected boolean isVisible() {
        return !(newInterestPointLayout == null || newInterestPointLayout.getVisibility() != View.VISIBLE);
    }

    /**
     * Each call creates a new data source and layer and installs new click listeners on the map
     * view and on the terrain layer.
     */
    private void initLayer() {
        // The data source works in the projection held by m_proj with a KD-tree spatial index.
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        //定义PolygonClickListener, 当用户点击图层中的要素时触发
        VectorElementEventListener m_vector_point_poi_click_listener = new PolygonClickListener();
        //将监听器绑定到点图层, 这样，touch事件会自动传递到该监听器
        m_layerPoint.setVectorElementEventListener(m_vector_point_poi_click_listener);

        // The overlay's click callback is what places the marker: clickMap receives the position
        // the overlay hands over.
        mNewPolygonOverlay = new NewPolygonOverlay();
        mNewPolygonOverlay.setClickable(true);
        mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
            @Override
            public void onClick(MapPos pos84) {
                clickMap(pos84);
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                Log.i("haha", "onMapClicked: " + mapClickInfo.getClickPos().toString());
                // A single click is offered to the overlay after conversion with
                // PubDef.getPos84FromPosOnMap; if onTap returns true the click is consumed, while
                // other click types, a false result or a null overlay fall back to the default
                // listener behaviour.
                if (mNewPolygonOverlay!=null&&mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE &&
                        mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos()))) {
                }
                else{
                    super.onMapClicked(mapClickInfo);
                }

            }
        });
        ((MainActivity) mContext).getTerrainLayer().setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo elementInfo) {
                Log.i("haha", "onVectorElementClicked: " + elementInfo.getClickPos().toString());
                // Terrain layer taps are handled only when the map type is 3; otherwise, or when
                // the overlay rejects the tap, false is returned so the click is not marked
                // handled.
                if (((MainActivity) mContext).getCurMapType() == 3) {//三维
                    if (mNewPolygonOverlay != null && elementInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                        MapPos pos3d = PubDef.getPos84FromPosOnMap(m_proj,elementInfo.getClickPos());
                        // Only X and Y are copied, so the overlay receives a 2D point without the
                        // height of the converted position.
                        MapPos pos84 = new MapPos(pos3d.getX(),pos3d.getY());
                        if (mNewPolygonOverlay.onTap(pos84)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Returns false for every element click, so clicks on the marker are not marked handled.
     */
    private class PolygonClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo elementInfo) {
            return false;
        }
    }

    /**
     * Creates the marker on the first tap and adds it to m_vdsPoint, and on later taps only moves
     * it; the marker position is converted to the map projection, while the bean receives the
     * incoming coordinates. It needs m_vdsPoint, so it can only work after initLayer.
     */
    private void clickMap(MapPos pos) {
        if(interestMarker==null){
            interestMarker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pos), getNomalMSB().buildStyle());
            m_vdsPoint.add(interestMarker);
        }
        else{
            interestMarker.setPos(PubDef.getPosOnMapFrom84(m_proj,pos));
        }
        // In GCJ-02 mode the marker keeps the tapped position, but the coordinates stored in the
        // bean are first converted to WGS84.
        if (mApp.is_gcj02) {
            pos = GCJ02Util.gcj02ToGps84(pos);
        }
        interestPointBean.setLon(pos.getY());
        interestPointBean.setLat(pos.getX());
    }

    /**
     * Builds the marker style from the drawable resource at size 32 with DPI scaling, so the icon
     * keeps a similar physical size across screen densities.
     */
    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder msb = new MarkerStyleBuilder();
        msb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.new_add_interest_map_icon));
        msb.setScaleWithDPI(true);
        msb.setSize(32f);
        return msb;
    }

    /**
     * Empties the point data source and forgets the marker, so the next tap creates a new one;
     * interestPointBean keeps its last coordinates.
     */
    private void clear(){
        m_vdsPoint.clear();
        interestMarker=null;
    }
}
