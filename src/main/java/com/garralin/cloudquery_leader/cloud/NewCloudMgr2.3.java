/*
 * Wires up the click and touch handlers of a map screen where the user sketches land parcels as
 * vertex points, sends or analyses them, and nudges single vertices. Vertices come from map taps
 * through the polygon overlay's click listener, from typed coordinate text, or from the device
 * location. They collect in m_pointList (WGS84 positions) and m_points (drawn markers in
 * m_vdsPoint), and finished rings are kept by key in polygons. mType switches between a
 * standard-point query mode (1) and a drawing mode (2), and while iv_adjust is selected most
 * actions refuse with a toast. In adjust mode a vertex click records selectIndex, selectMapPos,
 * selectPoint and POINTIN, which the move buttons and the close button then work on.
 */
package com.garralin.cloudquery_leader.cloud;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.InputCoorFragment;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.VectorElement;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Screen manager built on BaseUIMgr. Its fields hold the view references, the parcel sketch and
 * the adjust-mode selection that the listeners in initClick share.
 */
public class NewCloudMgr2 extends BaseUIMgr {
    /**
     * DEFAULT, POINT_IN_POLYGONS and POINT_IN_POINTLIST are the three values POINTIN takes: no
     * vertex selected, a vertex of a stored polygon found through polygonKey, or a vertex of the
     * sketch in progress.
     */
    private static int DEFAULT=113;
    private static int POINT_IN_POLYGONS=111;
    private static int POINT_IN_POINTLIST=112;
    private ViewGroup mNewCloudLayout;
    //标准点查询标示
    private boolean mIsSendLocatePoint = false;
    /**
     * Overlay whose click listener is swapped by the adjust handlers: a no-op while adjusting, and
     * a vertex adder after adjust mode closes.
     */
    private NewPolygonOverlay mNewPolygonOverlay = null;
    //点图层
    public LocalVectorDataSource m_vdsPoint = null;
    public VectorLayer m_layerPoint = null;
    //已有地块数据
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Point> m_points = null;
    /**
     * Stored parcels by key. For each one, getPosList and getPoints are read with the same index,
     * as position and marker of one vertex.
     */
    private Map<String, GWMultiPolygon> polygons;



    //记录选中的点
    private int selectIndex=-1;
    /**
     * WGS84 position of the selected vertex, used to rebuild its normal marker when the selection
     * moves on or is cleared.
     */
    private MapPos selectMapPos;
    /**
     * Highlighted marker drawn with selectPointStyle, which stands in the owning list in place of
     * the vertex's normal marker while it is selected.
     */
    private Point selectPoint;
    private int POINTIN = DEFAULT;


    //标准点查询本地坐标判断tip
    private View tipView,tipView2;

    //标准点操作
    private ImageView pointView,map_iv_auto_add_point;

    private View advCheckView;
    /**
     * Flipped by advCheckView, and each flip is passed to refreshAdvCheck.
     */
    private boolean mNeedAdv = true;
    private Handler mHandler;

    private View backView;
    private Button btn_send;
    private Button btn_analyse;
    private ImageView iv_adjust;
    private View ly_view_move;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    private ImageView iv_move_close;
    private ImageView iv_layer;
    private ImageView iv_auto_add_point;
    private ImageView iv_clear;
    private ImageView iv_revoke;
    private ImageView iv_stand_point;
    private ImageView iv_tip_close;
    private ImageView iv_tip_close2;
    private MapView mMapView;
    private Projection m_proj;
    private MyLocationOverlay myLocationOverlay;

    /**
     * Remember that the user closed a tip, so leaving adjust mode does not show it again. Starting
     * a standard-point query resets them to false.
     */
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    private boolean isGoneTipView3;
    private String polygonKey;
    /**
     * 1 while in standard-point query mode, 2 while drawing. The handlers switch it through
     * setData(1 or 2, mFromTag) or set it directly.
     */
    private int mType;
    private int mFromTag;
    private ImageView iv_help;
    private View operateView;
    private ImageView iv_input_coord_group;
    private ImageView iv_multipolygon;
    /**
     * Read right after each clickMap call during coordinate input: either flag stops feeding
     * vertices, and each one that is set later shows its own toast.
     */
    private boolean isCover;
    private boolean isIllegal;
    /**
     * lastPointStyle marks the last vertex of a ring, pointStyle the other vertices, and
     * selectPointStyle the vertex chosen in adjust mode.
     */
    private PointStyle lastPointStyle;
    private PointStyle pointStyle;
    private PointStyle selectPointStyle;


    /**
     * Attaches every listener. It must run after all view fields, mMapView and m_proj are bound,
     * because each view is dereferenced here.
     */
    private void initClick() {
        map_iv_auto_add_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving query mode for drawing mode drops any selection and shows the drawing
                // tools and the adjust button.
                if(mType==1){
                    mType=2;
                    selectIndex=-1;
                    selectPoint=null;
                    selectMapPos=null;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            operateView.setVisibility(View.VISIBLE);
                            iv_adjust.setVisibility(View.VISIBLE);
                            pointView.setVisibility(View.GONE);
                            iv_adjust.setVisibility(View.VISIBLE);
                            iv_adjust.setSelected(false);
                        }
                    });

                }
                // The first tap only marks the button selected, and a second tap while it is
                // selected calls locateManage. A map tap through the overlay clears the selected
                // state again.
                if(map_iv_auto_add_point.isSelected()){
                    locateManage();
                }else{
                    map_iv_auto_add_point.setSelected(true);
                }


            }
        });
        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoTipsPopView(mNewCloudLayout);
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        iv_tip_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
                isGoneTipView=true;
            }
        });

        iv_tip_close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView2.setVisibility(View.GONE);
                isGoneTipView2=true;
            }
        });

        iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });

        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinate input is refused while adjusting, because it clears and rebuilds the
                // sketch that the selection points into.
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Typed coordinates replace whatever was sketched before.
                clear();
                FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
                InputCoorFragment inputCoorFragment = new InputCoorFragment();
                inputCoorFragment.setContext(mContext);
                inputCoorFragment.show(fm, "");
                inputCoorFragment.setOnDrawClickListener(new InputCoorFragment.OnDrawClickListener() {
                    @Override
                    public void onDrawClicked(String coor) {
                        // Semicolons, ASCII or full-width, separate polygons. For example "a;b"
                        // gives two segments, each drawn and saved as its own ring.
                        String[] split = coor.split(";|；");
                        List<MapPos> mapPoses;
                        // With several segments, each one is parsed, fed vertex by vertex through
                        // clickMap and saved once checkIsPolygon accepts it, so the next segment
                        // starts a new ring.
                        if(split.length>1){
                            outer:
                            for (int j = 0; j < split.length; j++) {
                                 mapPoses = new ArrayList<>();
                                // formatCoor fills mapPoses and returns false on bad text.
                                // Returning here leaves the dialog open and skips later segments,
                                // while rings saved from earlier segments stay.
                                if(!formatCoor(split[j],mapPoses)){
                                    return;
                                }
                                // The first segment switches query mode to drawing mode before any
                                // vertex is added.
                                if(mType==1){
                                    setData(2,mFromTag);
                                }
                                for (int i = 0; i < mapPoses.size(); i++) {
                                    clickMap(mapPoses.get(i));
                                    // A crossing or invalid ring stops every segment. Control then
                                    // reaches the dismiss and the delayed toast.
                                    if(isCover||isIllegal) break outer;
                                }
                               if(m_pointList.size()>0) zoomToBound(m_pointList);

                               // A non-last segment that does not form a polygon returns with the
                               // dialog still open. The last one falls through and is left as an
                               // unfinished sketch.
                               if(checkIsPolygon()) {
                                   savePolygon();
                               }else if(j != split.length - 1){
                               return;
                               }

                            }
                        }else {
                            mapPoses = new ArrayList<>();
                            if(!formatCoor(coor,mapPoses)){
                                return;
                            }
                            // With a single segment, any count other than one is drawn as vertices
                            // (zero parsed points adds nothing). Exactly one coordinate only
                            // recentres the map and switches to query mode.
                            if(mapPoses.size()!=1){
                                if(mType==1){
                                    setData(2,mFromTag);
                                }
                                for (int i = 0; i < mapPoses.size(); i++) {
                                    clickMap(mapPoses.get(i));
                                    // Only isIllegal stops this loop; a crossing ring keeps taking
                                    // the remaining vertices.
                                    if(isIllegal) {
                                        break;
                                    }
                                }
                                if(m_pointList.size()>0) zoomToBound(m_pointList);
                            }else{
                                mIsSendLocatePoint = false;
                                if (mType==2){
                                    setData(1,mFromTag);
                                }
                                ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(m_proj,mapPoses.get(0)), 0.5f);
                            }
                        }
                        inputCoorFragment.dismiss();
                        // The toasts show 500 ms after the dialog closes, and both show when both
                        // flags are set.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isCover) ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形相交");
                                if(isIllegal)ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
                            }
                        },500);
                    }
                });
            }
        });

        tipView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_group.callOnClick();
            }
        });

        iv_revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo is refused while adjusting, because removing a vertex would shift the
                // indices the selection relies on.
                if (iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });



        /**
         * 标准点查询
         */
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_stand_point.callOnClick();
            }
        });
        iv_stand_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query needs online login, a network connection and adjust mode off, in that
                // order of checks.
                if (!mApp.isOnlineLogin()) {
                    //离线登录状态，不支持使用该功能!
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Both entry points are disabled to block a second query while this one is
                // running. Each early return below enables them again; the success path leaves
                // them disabled.
                iv_stand_point.setEnabled(false);
                tipView.setEnabled(false);
                clear();
                mIsSendLocatePoint = true;
                if (mIsSendLocatePoint) {
                    // Entering query mode hides the drawing tools and resets the closed-tip flags
                    // so the tips can show again.
                    mType=1;
                    isGoneTipView=false;
                    isGoneTipView2=false;
                    isGoneTipView3=false;
                    operateView.setVisibility(View.GONE);
                    iv_adjust.setVisibility(View.GONE);
                    pointView.setVisibility(View.GONE);

                    if (null == myLocationOverlay) {
                        myLocationOverlay = mApp.getMyLocationOverlay();
                    }
                    GeoPoint geoPoint = myLocationOverlay.getMyLocation();
                    // A fix counts only when it exists and neither E6 coordinate is zero, and it
                    // must be at most 60000 ms old. A fix taken 61000 ms ago fails with the
                    // stale-position toast.
                    if (null != geoPoint && geoPoint.getLatitudeE6() != 0
                            && geoPoint.getLongitudeE6() != 0) {
                        //超过1分钟
                        if (System.currentTimeMillis()
                                - myLocationOverlay.getLastLocationTime() > 60000) {
                            ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                            iv_stand_point.setEnabled(true);
                            tipView.setEnabled(true);
                            return;
                        }

                        pointView.setVisibility(View.VISIBLE);

                        // Zoom and focus each animate over 1.5 s, and newAddCloudInfos is posted
                        // 1500 ms later, once the map is centred on the user.
                        mMapView.setZoom(16f, 1.5f);
                        //地图居中
                        mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint), 1.5f);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                newAddCloudInfos();

                            }
                        },1500);
                    }else {
                        ToastUtil.showMsg(mContext,"暂未定位到您的位置，请稍后重试！");
                        iv_stand_point.setEnabled(true);
                        tipView.setEnabled(true);
                        return;
                    }
                } else {
                    setData(1,mFromTag);
                    iv_stand_point.setEnabled(true);
                    tipView.setEnabled(true);
                }
            }
        });

        /**
         * 清屏
         */
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });

        /**
         * 提交
         */
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending uses the same three guards as the standard-point query.
                if (!mApp.isOnlineLogin()) {
                    //离线登录状态，不支持使用该功能!
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                newAddCloudInfos();

            }

        });

        /**
         * 分析
         */
        btn_analyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mApp.isOnlineLogin()) {
                    //离线登录状态，不支持使用该功能!
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if (iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Analysis opens a popup anchored on the screen layout, after the same guards as
                // sending.
                showAnalysePopuoWindow(mNewCloudLayout);
            }
        });

        advCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNeedAdv = !mNeedAdv;
                refreshAdvCheck(mNeedAdv);
            }
        });

        /**
         * 调整
         */
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adjust mode opens only from the unselected state, and needs at least one stored
                // polygon or one sketched vertex. The button is then hidden, so iv_move_close is
                // the only way out.
                if (!iv_adjust.isSelected()) {
                    if(polygons==null||polygons.size()==0){

                        if(m_pointList.size()==0){
                            ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                            return;
                        }

                    }
                    iv_adjust.setSelected(true);
                    ly_view_move.setVisibility(View.VISIBLE);
                    iv_adjust.setVisibility(View.GONE);

                    tipView.setVisibility(View.GONE);
                    iv_stand_point.setVisibility(View.GONE);

                    // In drawing mode the coordinate-input tools and their tip are hidden as well.
                    if(mType==2){
                        iv_stand_point.setVisibility(View.GONE);
                        tipView2.setVisibility(View.GONE);
                        iv_input_coord_group.setVisibility(View.GONE);
                    }
                    iv_layer.setVisibility(View.GONE);

                    // While adjusting, clicks on point markers select vertices instead of doing
                    // the layer's default handling.
                    m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo info) {
                            VectorElement element = info.getVectorElement();
                            Geometry geometry = element.getGeometry();
                            MapPos pos = geometry.getCenterPos();
                            MapPos pos84FromPosOnMap = PubDef.getPos84FromPosOnMap(m_proj, pos);
                            // Before a new selection, the previous highlight is put back as a
                            // normal marker at the same index. The last vertex gets lastPointStyle
                            // and the others pointStyle.
                            if(POINTIN == POINT_IN_POINTLIST){
                                if(selectIndex!=-1){
                                    MapPos posOnMapFrom84 = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                                    Point selPoint = null;
                                    if(m_points.size()>0&&selectIndex==m_points.size()-1){
                                        selPoint = new Point(posOnMapFrom84, lastPointStyle);
                                    }else{
                                        selPoint = new Point(posOnMapFrom84, pointStyle);
                                    }
                                    // Swapping in both the data source and the list keeps the
                                    // drawn markers and the list matched by index.
                                    m_vdsPoint.remove(selectPoint);
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(selPoint);
                                    m_points.add(selectIndex,selPoint);
                                }
                            }else if(POINTIN==POINT_IN_POLYGONS){
                                if(polygons!=null&&polygons.size()>0){
                                    GWMultiPolygon multiPolygon = polygons.get(polygonKey);
                                    if(selectIndex!=-1){
                                        MapPos posOnMapFrom84 = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                                        Point selPoint = null;
                                        if(multiPolygon.getPoints().size()>0&&selectIndex==multiPolygon.getPoints().size()-1){
                                            selPoint = new Point(posOnMapFrom84, lastPointStyle);
                                        }else{
                                            selPoint = new Point(posOnMapFrom84, pointStyle);
                                        }
                                        m_vdsPoint.remove(selectPoint);
                                        multiPolygon.getPoints().remove(selectIndex);
                                        m_vdsPoint.add(selPoint);
                                        multiPolygon.getPoints().add(selectIndex,selPoint);
                                    }
                                }

                            }
                            // The search starts again from DEFAULT, so a click that matches no
                            // vertex leaves nothing selected.
                            POINTIN=DEFAULT;
                            for (int i = 0; i < m_pointList.size(); i++) {
                                MapPos mapPos = m_pointList.get(i);
                                // Vertices match by comparing the text of WGS84 positions: the
                                // clicked marker's centre is converted back to WGS84 and must
                                // print exactly like the stored position.
                                if(pos84FromPosOnMap.toString().equals(mapPos.toString())){
                                    POINTIN = POINT_IN_POINTLIST;
                                    selectIndex = i;
                                    selectMapPos = m_pointList.get(selectIndex);
                                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                    // The selected vertex's normal marker is replaced by a
                                    // highlighted one at the same index.
                                    m_vdsPoint.remove(m_points.get(selectIndex));
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(selectPoint);
                                    m_points.add(selectIndex,selectPoint);
                                    break;
                                }
                            }
                            // A match in the sketch ends the search before the stored polygons are
                            // tried.
                            if(POINTIN==POINT_IN_POINTLIST&&selectPoint!=null){
                                return super.onVectorElementClicked(info);
                            }
                            if(polygons==null||polygons.size()==0){
                                return super.onVectorElementClicked(info);
                            }
                            // The first matching vertex ends both loops, so later polygons are
                            // not searched.
                            for(String key:polygons.keySet()){
                                // getPosList gives the positions that are compared, and getPoints
                                // gives the markers at the same indices that are swapped.
                                GWMultiPolygon gwMultiPolygon = polygons.get(key);
                                List<MapPos> pointList = gwMultiPolygon.getPosList();
                                for (int i = 0; i < pointList.size(); i++) {
                                    MapPos mapPos = pointList.get(i);
                                    if(pos84FromPosOnMap.toString().equals(mapPos.toString())){
                                        POINTIN = POINT_IN_POLYGONS;
                                        polygonKey = key;
                                        selectIndex = i;
                                        selectMapPos = pointList.get(selectIndex);
                                        selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                        m_vdsPoint.remove(gwMultiPolygon.getPoints().get(selectIndex));
                                        gwMultiPolygon.getPoints().remove(selectIndex);
                                        m_vdsPoint.add(selectPoint);
                                        gwMultiPolygon.getPoints().add(selectIndex,selectPoint);
                                        break;
                                    }
                                }
                                if(POINTIN==POINT_IN_POLYGONS){
                                    break;
                                }
                            }


                            return super.onVectorElementClicked(info);
                        }
                    });

                    // While adjusting, map taps add no vertices.
                    mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                        @Override
                        public void onClick(MapPos mapPos) {

                        }
                    });
                }
            }
        });


        /**
         * 调整控制面板
         * 防止穿透
         */

        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving adjust mode brings back the controls it hid, but a tip comes back only
                // if the user had not closed it.
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                if(!isGoneTipView)tipView.setVisibility(View.VISIBLE);
                iv_stand_point.setVisibility(View.VISIBLE);

                if(mType==2){
                    if(!isGoneTipView2)tipView2.setVisibility(View.VISIBLE);
                    iv_input_coord_group.setVisibility(View.VISIBLE);
                    iv_stand_point.setVisibility(View.VISIBLE);

                }
                iv_layer.setVisibility(View.VISIBLE);

                // 恢复选中点的样式，无选中点时跳过
                restore:
                {
                    if(POINTIN == POINT_IN_POINTLIST){
                        if (selectIndex==-1) break restore;

                        // Same style rule as on selection: the last vertex gets lastPointStyle,
                        // and the others get pointStyle.
                        MapPos posOnMapFrom84 = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                        Point selPoint = null;
                        if(m_points.size()>0&&selectIndex==m_points.size()-1){
                            selPoint = new Point(posOnMapFrom84, lastPointStyle);
                        }else{
                            selPoint = new Point(posOnMapFrom84, pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);
                        m_vdsPoint.add(selPoint);
                        m_points.add(selectIndex,selPoint);
                    }else  if(POINTIN==POINT_IN_POLYGONS){
                        if(selectIndex==-1) break restore;
                        // The selected vertex's polygon is found through polygonKey, which was
                        // recorded when it was selected.
                        GWMultiPolygon multiPolygon = polygons.get(polygonKey);
                        List<Point> points = multiPolygon.getPoints();
                        MapPos posOnMapFrom84 = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                        Point selPoint = null;
                        if(points.size()>0&&selectIndex==points.size()-1){
                            selPoint = new Point(posOnMapFrom84, lastPointStyle);
                        }else{
                            selPoint = new Point(posOnMapFrom84, pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_vdsPoint.add(selPoint);
                        points.remove(selectIndex);
                        points.add(selectIndex,selPoint);

                    }else{
                        break restore;
                    }
                     // Reached only after a marker was restored, so the selection is cleared just
                     // when one existed.
                     selectIndex=-1;
                     selectMapPos=null;
                     selectPoint=null;
                     POINTIN=DEFAULT;
                }



                // Point clicks go back to the layer's default handling.
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo info) {
                        return super.onVectorElementClicked(info);
                    }
                });

                // Map taps add vertices again and clear the auto-add button's selected state, so
                // its next tap starts over at the first-tap step.
                mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                    @Override
                    public void onClick(MapPos mapPos) {
                        map_iv_auto_add_point.setSelected(false);
                        clickMap(mapPos);
                    }
                });
            }
        });

        /**
         * 上移
         */
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Pressing moves the selected vertex up once through movePoint(1) and highlights
                // the button. Move events that arrive more than 500 ms after the press move it
                // again, once per event. For example, with the press at 1000 ms, a move event at
                // 1400 ms does nothing and one at 1600 ms moves the vertex.
                long downTime = motionEvent.getDownTime();
                int action = motionEvent.getAction();

                long eventTime;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        eventTime = motionEvent.getEventTime();
                        //执行点击
                        movePoint(1);
                        if (!iv_move_top.isSelected()) {
                            iv_move_top.setSelected(true);

                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        iv_move_top.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        eventTime = motionEvent.getEventTime();
                        long time = eventTime - downTime;
                        if (time > 500) {
                            //执行长按事件

                            movePoint(1);
                        }

                        break;
                    default:
                        break;
                }
                // Returning true keeps this view receiving the rest of the gesture, which is where
                // the repeat and the release come from.
                return true;
            }
        });

        /**
         * 下移
         */
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Same press-and-hold pattern as the up button, moving down through movePoint(2).
                long downTime = motionEvent.getDownTime();
                int action = motionEvent.getAction();

                long eventTime;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        eventTime = motionEvent.getEventTime();
                        //执行点击
                        movePoint(2);
                        if (!iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(true);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        iv_move_bottom.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        eventTime = motionEvent.getEventTime();
                        long time = eventTime - downTime;
                        if (time > 500) {
                            //执行长按事件
                            movePoint(2);
                        }

                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        /**
         * 左移
         */
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Same press-and-hold pattern, moving left through movePoint(3).
                long downTime = motionEvent.getDownTime();
                int action = motionEvent.getAction();

                long eventTime;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        eventTime = motionEvent.getEventTime();
                        //执行点击
                        movePoint(3);
                        if (!iv_move_left.isSelected()) {
                            iv_move_left.setSelected(true);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        iv_move_left.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        eventTime = motionEvent.getEventTime();
                        long time = eventTime - downTime;
                        if (time > 500) {
                            //执行长按事件

                            movePoint(3);
                        }

                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        /**
         * 右移
         */
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Same press-and-hold pattern, moving right through movePoint(4).
                long downTime = motionEvent.getDownTime();
                int action = motionEvent.getAction();

                long eventTime;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        eventTime = motionEvent.getEventTime();
                        //执行点击
                        movePoint(4);
                        if (!iv_move_right.isSelected()) {
                            iv_move_right.setSelected(true);

                        }


                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        iv_move_right.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        eventTime = motionEvent.getEventTime();
                        long time = eventTime - downTime;
                        if (time > 500) {
                            //执行长按事件

                            movePoint(4);
                        }

                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        iv_multipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Saving a ring applies only in drawing mode, and it needs either a stored polygon
                // or sketched vertices.
                if(mType!=2)return;
                if((polygons==null||polygons.size()==0)&&CollectionUtil.isEmpty(m_pointList)){
                    ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                    return;
                }
                // checkIsPolygon decides whether the sketch is enough for a ring. savePolygon runs
                // only when it says yes.
                if(!checkIsPolygon())return;
                savePolygon();
            }
        });

        iv_auto_add_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The location overlay is fetched from the app on first use and then kept.
                if (null == myLocationOverlay) {
                    myLocationOverlay = mApp.getMyLocationOverlay();
                }
                if (null != myLocationOverlay) {
                    //当时获得的位置
                    AtomicInteger locatetype = new AtomicInteger();
                    // LocUtil.locate writes an outcome code into locatetype: 3 means no fix and 1
                    // means a stale one, and both stop here with a toast.
                    LocUtil.locate(myLocationOverlay,
                            Common.IS_LOCATE_BY_CELL,
                            mApp.getGaodeLocation(),
                            60000L,
                            mApp.getGaodedLocationTime(),
                            200, locatetype);
                    if (locatetype.get() == 3) {
                        ToastUtil.showMsg(mContext,"暂未定位到您的位置");
                        return;
                    }

                    if (locatetype.get() == 1) {
                        ToastUtil.showMsg(mContext,"未获取到最新位置，请在开阔处重新定位！");
                        return;
                    }

                    GeoPoint location = myLocationOverlay.getMyLocation();

                    // A missing fix or one with a zero coordinate is ignored without a message.
                    if (null == location || location.getLatitudeE6() == 0
                            || location.getLongitudeE6() == 0) {
                        return;
                    }
                    // When the app's is_gcj02 flag is set, the fix is converted with
                    // GCJ02Util.gps84ToGcj02Geo before it becomes a vertex.
                    if (mApp.is_gcj02) {
                        location = GCJ02Util
                                .gps84ToGcj02Geo(location);
                    }
                    // A new vertex is added only when it is more than 0.5 m from the last one, so
                    // standing still does not pile up duplicates. For example, a drift of 0.3 m
                    // adds nothing. The first vertex of an empty sketch is always added.
                    if(m_pointList!=null&&m_pointList.size()!=0){
                        MapPos mapPos = m_pointList.get(m_pointList.size() - 1);
                        double dist = Spatialcalculate
                                .toMetersMapPos(mapPos,
                                        PubDef.GeoPointToMapPos84(location));
                        if (dist > 0.5f){
                            clickMap(PubDef.GeoPointToMapPos84(location));
                            mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, location), 0.5f);
                        }
                    }else{
                        clickMap(PubDef.GeoPointToMapPos84(location));
                        mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, location), 0.5f);

                    }


                }
            }
        });

    }
}
