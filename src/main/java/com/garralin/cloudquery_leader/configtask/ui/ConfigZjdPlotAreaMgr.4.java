/*
 * Wires up the buttons, touch pads and map listeners of a multi-step plot drawing screen: vertices
 * are added by map taps or typed coordinates, closed into saved polygons, nudged one at a time in
 * an adjust mode, and the user steps back and forth through the workflow. The ring being drawn
 * lives in two parallel lists, m_pointList (WGS84 positions) and m_points (Point elements in
 * m_vdsPoint), while finished rings sit in polygons. Adjust mode is marked by iv_adjust being
 * selected, and most handlers refuse to act while it is on. Leaving adjust mode through
 * iv_move_close restores the highlighted vertex and reinstalls the map click listener that calls
 * clickMap.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.InputCoorFragment;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigZjdPlotAreaMgr extends BaseUIMgr {

    /**
     * When mApp.is_gcj02 is set, its task fields are scanned for f_shape_g to load a shape already
     * in GCJ02 coordinates on entering adjust mode.
     */
    private ConfigTaskTuban configTaskTuban;

    private ImageView map_iv_locate_work_area;
    private ImageView plotAreaBack;          // 返回
    private  ImageView plotAreaIvLayer;      // 图层
    private CardView plotAreaTip;          // 提示1
    private ImageView plotAreaTipCloseIv;    // 提示1 关闭
    private View plotAreaTip2;             // 提示2
    private ImageView plotAreaTipCloseIv2;   // 提示2 关闭
    private ImageView plotAreaIvRevoke;      // 撤销
    ImageView plotAreaIvClear;      // 清空
    private ImageView plotAreaIvOk;          // 完成
    private Button plotAreaFinishBtn;      // 顶部完成
    private ImageView plotAreaIvMultipolygon;// 转化多边形
    private ImageView iv_input_coord_group;  // 坐标输入按钮
    private ImageView iv_switch_point;
    /**
     * The multipolygon button returns early unless this equals 2.
     */
    private int mType = 2;

    private Button plot_area_back_step, plot_area_next_step;

    private NewPolygonOverlay mNewPolygonOverlay = null;

    /**
     * Holds every vertex Point element; selection swaps replace an element here and in its
     * parallel list at the same index, so the two stay aligned.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    /**
     * Holds centerMarker; stepping back from step 2 removes the marker from here.
     */
    private LocalVectorDataSource m_vdsCenter = null;

    /**
     * Its element listener is replaced on entering adjust mode, to select vertices, and reset to a
     * plain pass-through on leaving it.
     */
    public VectorLayer m_layerPoint = null;
    //地图坐标点
    private ArrayList<MapPos> m_pointList = null;
    //点要素
    private ArrayList<Point> m_points = null;
    /**
     * Cleared together with centerPos when the user steps back from step 2.
     */
    private Marker centerMarker = null;
    private MapPos centerPos = null;
	private ImageView iv_adjust;
	private View ly_view_move;
	private ImageView iv_move_top;
	private ImageView iv_move_bottom;
	private ImageView iv_move_left;
	private ImageView iv_move_right;
	private ImageView iv_move_close;
	/**
	 * Converts between the WGS84 positions kept in lists and the map positions used by Point
	 * elements.
	 */
	private Projection m_proj;
	/**
	 * -1 means nothing selected; otherwise it indexes m_points or the selected polygon's points,
	 * depending on POINTIN.
	 */
	private int selectIndex=-1;
	/**
	 * WGS84 position of the selected vertex, used to rebuild a normally styled Point when it is
	 * deselected.
	 */
	private MapPos selectMapPos;
	/**
	 * The highlighted element currently sitting in m_vdsPoint in place of the selected vertex's
	 * normal Point.
	 */
	private Point selectPoint;
	/**
	 * Codes stored in POINTIN; they are only ever compared, never changed.
	 */
	private static int POINT_IN_POLYGONS=111;
	private static int POINT_IN_POINTLIST=112;
	private static int DEFAULT=113;
	/**
	 * Given back to the last vertex of a list when it is deselected; every other vertex gets
	 * pointStyle.
	 */
	private PointStyle lastPointStyle;
	private PointStyle pointStyle;
	private PointStyle selectPointStyle;
	/**
	 * Tells whether the selection refers to the drawing ring, to a saved polygon (via polygonKey),
	 * or to nothing.
	 */
	private int POINTIN=DEFAULT;
	/**
	 * Saved rings keyed by string; each value's getPosList and getPoints are indexed together,
	 * which the vertex selection code depends on.
	 */
	private Map<String, GWMultiPolygon> polygons;
	/**
	 * Key of the polygon holding the selection while POINTIN is POINT_IN_POLYGONS.
	 */
	private String polygonKey;

    /**
     * One-based step counter; layers can only be switched at step 1, and back at step 1 leaves the
     * screen.
     */
    private int step = 1;
	/**
	 * Pressing next at step 2 without a usable shape calls stepFinish instead of advancing when
	 * step equals this.
	 */
	private int needStep;

	/**
	 * Checked after each clickMap during coordinate input to stop adding points, and read again by
	 * the delayed toast.
	 */
	private boolean isIllegal;
	private boolean isCover;
	/**
	 * Remember that the user closed a tip, so leaving adjust mode does not show it again.
	 */
	private boolean isGoneTipView,isGoneTipView2;
	/**
	 * Chooses the f_shape1 entry of tuBanKeyValue over f_shape when loading a stored shape for
	 * adjustment.
	 */
	private boolean isShape1;

    /**
     * Fallback source of the stored shape WKT when no GCJ02 shape field value is found.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
	/**
	 * Posts the error toast 500 ms after the coordinate dialog closes, so it must be set before
	 * that callback runs.
	 */
	private Handler mHandler;

	/**
	 * Attaches a listener to each bound view; it must run after the view fields are assigned,
	 * since every statement dereferences one of them.
	 */
	private void initClick(){
		plotAreaBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backBtnClick();
			}
		});

		plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The layer popup is only allowed at step 1; at any other step it toasts and
				// stops.
				if (step != 1) {
					ToastUtil.showMsgInCenterLong(mContext, "请在第一步切换图层");
					return;
				}
				showPopLayer(v);
            }
            
		});

		plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plotAreaTip.setVisibility(View.GONE);
				// The flag keeps the tip hidden when adjust mode is left later.
				isGoneTipView=true;
			}
		});
		plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undo, finish and the other editing actions are refused while adjust mode is on,
				// because a vertex may be highlighted in place of its normal Point.
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
				}else{
					revoke();
				}


			}
		});

		plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clear();
			}
		});

		plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
				}else{
					addPlotAreaWKT();
				}

			}
		});

		plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
				}else{
					finishAndSendCloud();
				}


			}
		});

		plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plotAreaTip2.setVisibility(View.GONE);
				isGoneTipView2=true;
			}
		});

		iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
					return;

				}
				// Drops the ring in progress so typed coordinates start a fresh drawing.
				clear();//清除正在绘制的点
				FragmentManager fragmentManager=  ((FragmentActivity) mContext).getSupportFragmentManager();
				InputCoorFragment inputCoorFragment=new InputCoorFragment();
				inputCoorFragment.setContext(mContext);
				inputCoorFragment.show(fragmentManager,"");
				inputCoorFragment.setOnDrawClickListener(new InputCoorFragment.OnDrawClickListener() {
					@Override
					public void onDrawClicked(String coor) {
						// Groups are split on an ASCII or full-width semicolon; for example
						// "g1;g2" gives two groups, each meant to become one polygon.
						String regex=";|；";
						String[] coorArrays=coor.split(regex);

						// With several groups, each group's points are fed through clickMap and
						// then closed with savePolygon when checkIsPolygon passes.
						if(coorArrays.length>1){
							coorLoop:
							for (int i = 0; i < coorArrays.length; i++) {
								List<MapPos> posList=new ArrayList<>();
								// formatCoor fills posList and returns false on bad input;
								// returning here leaves the dialog open and schedules no toast.
								if(!formatCoor(coorArrays[i],posList)){
									return;
								}
								for(int j=0;j<posList.size();j++){
									//添加单独的点
									MapPos mapPos=posList.get(j);
									clickMap(mapPos);
									// The labelled break leaves every group, so no point is added
									// after an overlap or an illegal shape is flagged.
									if(isCover||isIllegal){
										break coorLoop;
									}

								}
								// Centres the map on the ring of the current group before it is
								// checked and saved.
								if(m_pointList.size()>0){
									zoomToBound(m_pointList);       //选中区域居中显示
								}
									// A failing check on any group but the last returns at once,
									// keeping the dialog open; on the last group the points stay
									// as an open ring and the dialog still closes.
									if(!checkIsPolygon()){
										if(i!=coorArrays.length-1){//不为最后一组时结束
											return;
										}
									}else{
										savePolygon(); //保存多边形

									}


							}

						}else{
							// A single group is only drawn, not saved as a polygon, and only
							// isIllegal stops the loop here.
							List<MapPos> posList=new ArrayList<>();
							if(!formatCoor(coor,posList)){
								return;
							}
							for(int j=0;j<posList.size();j++){
								//添加单独的点
								MapPos mapPos=posList.get(j);
								clickMap(mapPos);
								if(isIllegal){
									break;
								}

							}
							if(m_pointList.size()>0){
								zoomToBound(m_pointList);       //选中区域居中显示
							}
						}





						// Reached only when no parse or polygon check returned early.
						inputCoorFragment.dismiss();

						// The flags are read when the runnable runs, 500 ms after dismissal, not
						// when it is posted.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(isCover){
									ToastUtil.showMsgInCenterLong(mContext,"绘制的多边形相交");
								}
								if(isIllegal){
									ToastUtil.showMsgInCenterLong(mContext,"绘制的多边形不合法");
								}
							}
						},500);
					}
				});
			}
		});

		plotAreaTip2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the second tip behaves exactly like the coordinate input button.
				iv_input_coord_group.callOnClick();
			}
		});

        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
				}else{
					clear();//清除正在绘制的点
					// Clears the drawing before calling setData(1), so no half-built ring is
					// carried over.
					setData(1);
				}

            }
        });
		iv_adjust.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering adjust mode; the button is hidden while selected, so this branch is the
				// only path.
				if(!iv_adjust.isSelected()){
					// The stored shape is loaded only when nothing is drawn or saved; otherwise
					// the existing drawing is adjusted as it is.
					if(polygons==null||polygons.size()==0){
						if(m_pointList.size()==0){
							String wkt = null;
							//wkt 是否已是 GCJ02 坐标
							boolean isGcj02Wkt = false;
							// With GCJ02 on, an f_shape_g value is treated as already converted;
							// otherwise the tuBanKeyValue shape is used and converted below.
							if(mApp.is_gcj02){
								for (TaskField taskField : configTaskTuban.getTaskFields()) {
									if("f_shape_g".equals(taskField.f_fieldname)){
										if (taskField.getValue() != null) {
											wkt = (String) taskField.getValue();
										}
										break;
									}
								}
							}
							if(!TextUtils.isEmpty(wkt)){
								isGcj02Wkt = true;
							}else{
								if(isShape1){
									wkt= tuBanKeyValue.get("f_shape1");
								}else{
									wkt= tuBanKeyValue.get("f_shape");
								}
							}

							if(TextUtils.isEmpty(wkt)){
								ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
								return;
							}else{
								// The WKT is turned into WKB and read back with JTS; a read
								// failure toasts and aborts before adjust mode starts.
								byte[] wkb = GeometryUtil.getWkbFromWkt(wkt);
								WKBReader wkbReader = new WKBReader();
								Geometry wktGeometry = null;
								try {
									wktGeometry = wkbReader.read(wkb);
								} catch (Exception e) {
									ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！"+e.toString());
									return;
								}
								String type = wktGeometry.getGeometryType();
								if(type.equalsIgnoreCase("Polygon")){
									// Each coordinate but the last is fed to clickMap as if
									// tapped; for a closed ring, whose last entry repeats the
									// first, a square's five entries give four vertices.
									ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(wktGeometry);
									if (geoPointList != null && geoPointList.size() > 0) {
										List<GeoPoint> _geoPointList=null;
										// Converts WGS84 to GCJ02 only when GCJ02 display is on
										// and the WKT did not come from f_shape_g.
										if(mApp.is_gcj02&&!isGcj02Wkt){
											_geoPointList=new ArrayList<>();
											for (GeoPoint geoPoint : geoPointList) {
												_geoPointList.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
											}
										}else{
											_geoPointList=geoPointList;
										}
										if(_geoPointList!=null&&_geoPointList.size()>0){
											//添加点 放入m_pointList 和m_vdsPoint
											for(int j=0;j<_geoPointList.size()-1;j++){
												//添加单独的点
												GeoPoint geoPoint=_geoPointList.get(j);
												MapPos mapPos=PubDef.GeoPointToMapPos84(geoPoint);
												clickMap(mapPos);
											}
										}
									}
								}else if(type.equalsIgnoreCase("MultiPolygon")){
									// Each part of a multipolygon is drawn and immediately saved
									// as its own polygon, whereas a single polygon stays in
									// m_pointList as the open drawing.
									MultiPolygon mulpolygon= (MultiPolygon)wktGeometry;
									int numgeometries=mulpolygon.getNumGeometries();
									for (int i = 0; i < numgeometries; i++) {
										Geometry _wktGeometry=mulpolygon.getGeometryN(i);
										ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(_wktGeometry);
										if (geoPointList != null && geoPointList.size() > 0) {
											List<GeoPoint> _geoPointList=null;
											if(mApp.is_gcj02&&!isGcj02Wkt){
												_geoPointList=new ArrayList<>();
												for (GeoPoint geoPoint : geoPointList) {
													_geoPointList.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
												}
											}else{
												_geoPointList=geoPointList;
											}
											if(_geoPointList!=null&&_geoPointList.size()>0){
												//添加点 放入m_pointList 和m_vdsPoint
												for(int j=0;j<_geoPointList.size()-1;j++){
													//添加单独的点
													GeoPoint geoPoint=_geoPointList.get(j);
													MapPos mapPos=PubDef.GeoPointToMapPos84(geoPoint);
													clickMap(mapPos);
												}
												savePolygon(); //保存多边形
											}
										}
									}
								}
							}
						}

					}


					// Reached after loading or when a drawing already exists; it hides the adding
					// controls and tips and shows the move pad.
					v.setSelected(true);
					ly_view_move.setVisibility(View.VISIBLE);
					iv_adjust.setVisibility(View.GONE);
					plotAreaTip.setVisibility(View.GONE);
					plotAreaTip2.setVisibility(View.GONE);
                    iv_input_coord_group.setVisibility(View.GONE);

					// Each vertex tap first restores the previous selection's normal style, then
					// searches the drawing ring and, failing that, the saved polygons for the
					// tapped vertex.
					m_layerPoint.setVectorElementEventListener(new VectorElementEventListener(){

						@Override
						public boolean onVectorElementClicked(VectorElementClickInfo arg0) {
							VectorElement vectorElement=arg0.getVectorElement();
							com.garralin.mobile.geometry.Geometry geometry=vectorElement.getGeometry();


							MapPos pos=geometry.getCenterPos();
							// Matching compares position strings, so a tap selects a vertex only
							// when its WGS84 string equals a stored one exactly.
							MapPos pos84 = PubDef.getPos84FromPosOnMap(m_proj ,pos);

							//先还原上次选中的点 再选中点
							if(POINTIN==POINT_IN_POINTLIST){
								if(selectIndex!=-1){
									Point newPoint;
									// For example, with four vertices and selectIndex 3, the
									// restored point gets lastPointStyle.
									if(m_points.size()>0&&selectIndex==m_points.size()-1){
										 newPoint=new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),lastPointStyle);
									}else{
										newPoint=new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),pointStyle);
									}
									m_vdsPoint.remove(selectPoint);
									m_points.remove(selectIndex);
									m_vdsPoint.add(newPoint);
									m_points.add(selectIndex,newPoint);
								}
							}else if(POINTIN==POINT_IN_POLYGONS){
								if(polygons!=null&&polygons.size()>0){
									GWMultiPolygon selectPolygon=polygons.get(polygonKey);
									//重新存进多边形
									if(selectIndex!=-1){
										Point newPoint;
										List<Point> polygonPoints=selectPolygon.getPoints();
										if(polygonPoints.size()>0&&selectIndex==polygonPoints.size()-1){
											newPoint=new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),lastPointStyle);
										}else{
											newPoint=new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),pointStyle);
										}
										m_vdsPoint.remove(selectPoint);
										polygonPoints.remove(selectIndex);
										m_vdsPoint.add(newPoint);
										polygonPoints.add(selectIndex,newPoint);
									}
								}
							}
							// Reset before searching, so a tap that matches no vertex leaves
							// nothing marked as selected.
							POINTIN=DEFAULT;
							//查找点击的点是否在点集里
							for(int i=0;i<m_pointList.size();i++){
								if(pos84.toString().equals(m_pointList.get(i).toString())){
									POINTIN=POINT_IN_POINTLIST;//点在点集里
									selectIndex=i;
									selectMapPos=m_pointList.get(selectIndex);
									// Highlights the vertex by swapping its Point for a
									// selectPointStyle Point at the same index in both the data
									// source and m_points.
									selectPoint=new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),selectPointStyle);
									m_vdsPoint.remove(m_points.get(selectIndex));
									m_points.remove(selectIndex);
									m_vdsPoint.add(selectPoint);
									m_points.add(selectIndex,selectPoint);
									break;
								}

							}
							// A match in the drawing ring returns without searching the polygons.
							if(POINTIN==POINT_IN_POINTLIST&&selectPoint!=null){
								return super.onVectorElementClicked(arg0);
							}

							if(polygons==null||polygons.size()==0){
								return super.onVectorElementClicked(arg0);
							}
							// The first matching vertex ends both loops, so later polygons
							// are not searched.
							for (String keyStr : polygons.keySet()) {
								GWMultiPolygon selectPolygon=polygons.get(keyStr);
								List<MapPos> posList=selectPolygon.getPosList();
								for(int i=0;i<posList.size();i++){
									if(pos84.toString().equals(posList.get(i).toString())){
										POINTIN=POINT_IN_POLYGONS;//点在多边形内
										polygonKey=keyStr;
										selectIndex=i;//点在多边形的第几个点
										selectMapPos=posList.get(selectIndex);
										selectPoint=new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),selectPointStyle);
										// The same swap, applied to the matched polygon's own
										// point list.
										m_vdsPoint.remove(selectPolygon.getPoints().get(selectIndex));
										selectPolygon.getPoints().remove(selectIndex);
										m_vdsPoint.add(selectPoint);
										selectPolygon.getPoints().add(selectIndex,selectPoint);
										break;
									}
								}
								if(POINTIN==POINT_IN_POLYGONS){
									break;
								}
							}



							return super.onVectorElementClicked(arg0);
						}

					});

					//调整模式下点击地图不添加点
					mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
						@Override
						public void onClick(MapPos clickPos) {
						}
					});
				}

			}
		});
		// Consumes every touch so taps on the move panel do not reach the map beneath it.
		ly_view_move.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//防止穿透
				return  true;
			}
		});
		iv_move_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving adjust mode restores the controls, shows the tips unless they were
				// closed, and restores the selected vertex.
				iv_adjust.setSelected(false);
				ly_view_move.setVisibility(View.GONE);
				iv_adjust.setVisibility(View.VISIBLE);
				iv_input_coord_group.setVisibility(View.VISIBLE);
				if(!isGoneTipView){
					plotAreaTip.setVisibility(View.VISIBLE);
				}
				if(!isGoneTipView2){
					plotAreaTip2.setVisibility(View.VISIBLE);
				}

				//还原选中的点
				if((POINTIN==POINT_IN_POINTLIST||POINTIN==POINT_IN_POLYGONS)&&selectIndex!=-1){
					if(POINTIN==POINT_IN_POINTLIST){//点在 点集里
						Point newPoint;
						if(m_points.size()>0&&selectIndex==m_points.size()-1){
							newPoint=new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),lastPointStyle);
						}else{
							newPoint=new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),pointStyle);
						}
						m_vdsPoint.remove(selectPoint);
						m_points.remove(selectIndex);
						m_vdsPoint.add(newPoint);
						m_points.add(selectIndex,newPoint);
					}else{
						List<Point> polygonPoints= polygons.get(polygonKey).getPoints();
						Point newPoint;
						if(polygonPoints.size()>0&&selectIndex==polygonPoints.size()-1){
							newPoint=new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),lastPointStyle);
						}else{
							newPoint=new Point(PubDef.getPosOnMapFrom84(m_proj,selectMapPos),pointStyle);
						}
						m_vdsPoint.remove(selectPoint);
						m_vdsPoint.add(newPoint);
						polygonPoints.remove(selectIndex);
						polygonPoints.add(selectIndex,newPoint);
					}
					selectIndex=-1;
					selectMapPos=null;
					selectPoint=null;
					POINTIN=DEFAULT;
				}

				// A listener that only calls super, so vertex taps no longer select anything.
				m_layerPoint.setVectorElementEventListener(new VectorElementEventListener(){
					@Override
					public boolean onVectorElementClicked(VectorElementClickInfo arg0) {
						return super.onVectorElementClicked(arg0);
					}

				});
				// Map taps add vertices again through clickMap.
				mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
					@Override
					public void onClick(MapPos clickPos) {
						clickMap(clickPos);
					}
				});

			}
		});
		// Each direction pad moves the selection once on ACTION_DOWN, then once per ACTION_MOVE
		// once held over 500 ms; top passes 1, bottom 2, left 3, right 4 to movePoint.
		iv_move_top.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				long downTime = event.getDownTime();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						movePoint(1);
						event.getEventTime();
						if(!iv_move_top.isSelected()) {
							{
								iv_move_top.setSelected(true);
							}
						}
						break;

					case MotionEvent.ACTION_MOVE:
						long eventTime = event.getEventTime();
						// For example, a press at 1000 ms and a move event at 1600 ms give 600,
						// which moves the point again.
						long lasting = eventTime - downTime;
						if (lasting > 500) {
							// move


							movePoint(1);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
				// The selected state drives the pressed look and is cleared on release or cancel.
				if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
					iv_move_top.setSelected(false);
				}
				// Returning true keeps this view receiving the rest of the gesture.
				return true;
			}
		});
		// Same press-and-hold pattern as the top pad, with direction 2.
		iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				long downTime = event.getDownTime();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						movePoint(2);

						event.getEventTime();
						if(!iv_move_bottom.isSelected()) {
							{
								iv_move_bottom.setSelected(true);
							}
						}
						break;

					case MotionEvent.ACTION_MOVE:
						long eventTime = event.getEventTime();
						long lasting = eventTime - downTime;
						if (lasting > 500) {
							// move
							movePoint(2);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
				if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
					iv_move_bottom.setSelected(false);
				}
				return true;
			}
		});

		// Same press-and-hold pattern, with direction 3.
		iv_move_left.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				long downTime = event.getDownTime();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						movePoint(3);
						event.getEventTime();
						if(!iv_move_left.isSelected()) {
							{
								iv_move_left.setSelected(true);
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:


						long eventTime = event.getEventTime();
						long lasting = eventTime - downTime;
						if (lasting > 500) {
							// move


							movePoint(3);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
				if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
					iv_move_left.setSelected(false);
				}
				return true;
			}
		});

		// Same press-and-hold pattern, with direction 4.
		iv_move_right.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				long downTime = event.getDownTime();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						movePoint(4);

						event.getEventTime();
						if(!iv_move_right.isSelected()) {
							{
								iv_move_right.setSelected(true);
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						long eventTime = event.getEventTime();
						long lasting = eventTime - downTime;
						if (lasting > 500) {
							// move
							movePoint(4);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
				if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
					iv_move_right.setSelected(false);
				}
				return true;
			}
		});

		plotAreaIvMultipolygon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
					return ;
				}
				// Only acts in polygon drawing mode.
				if(mType !=2) { //现在状态不是多边形绘制状态
					return;
				}
				//多边形的绘制
				if ((polygons == null || polygons.size() == 0) && CollectionUtil.isEmpty(m_pointList)) {
					ToastUtil.showMsgInCenterShort(mContext,"请先勾绘地块");
				}else{
					// With something drawn, the current ring must pass checkIsPolygon before it is
					// saved as a polygon.
					if(!checkIsPolygon()){
						return;
					}
					//多边形的绘制结束
					savePolygon();
				}



			}
		});

        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toasts when locateToMyWorkArea reports failure by returning false.
                if(!mUiMgr.getConfigTaskTubanDetailMgr().locateToMyWorkArea()){
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });

        plot_area_back_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
					return;
				}
                // 从第2步回退时清空数据
                if (step == 2) {
                    // Stepping back out of step 2 discards the drawn points and the center marker
                    // with its position.
                    clear();
                    if (centerMarker != null) {
                        m_vdsCenter.remove(centerMarker);
                        centerMarker = null;
                        centerPos = null;
                    }
                }


                // At step 1, back leaves the screen instead of lowering step.
                if (step > 1) {
                    --step;
                    refreshStepView();
                } else {
                    backBtnClick();
                }

            }
        });

        plot_area_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
					return;
				}
                // At step 1, next validates the center point against the work area.
                if (step == 1) {
                    // 检查中心点是否在作业区内
                    checkCenterPointInWorkArea();
                } else if (step == 2) {
                    // && binds tighter than ||, so this is (at least three legal points) or (any
                    // saved polygon); for example two points plus one saved polygon still finish.
                    if (m_pointList.size() >= 3 && WyjzUtil.checkCompletePolygonLegal(m_pointList)
							||polygons!=null&&polygons.size()>0) {
						finishAndSendCloud();
                    } else {
                        // Without a usable shape, next either finishes the steps or advances to
                        // the next one.
                        if (step == needStep) {
                            stepFinish();
                        } else {
                            ++step;
                            refreshStepView();
                        }

                    }
                }else if (step == 3) {
                    // At step 3, next opens the info popup.
                    showInfoPop();
                }
            }
        });

	}

}
