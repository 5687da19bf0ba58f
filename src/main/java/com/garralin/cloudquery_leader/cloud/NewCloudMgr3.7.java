/*
 * Draws an editable polygon on a map and hosts several popups around it. The shape being drawn is
 * kept in parallel lists: positions, vertex markers, edge lines and distance labels. These lists
 * are rendered into three vector data sources. revoke undoes the last vertex, and savePolygon
 * freezes the current shape into a keyed store and empties the drawing lists. A coordinate-entry
 * popup parses typed numbers into positions and replays them through clickMap as if tapped. A
 * cloud-analysis popup lets the user pick services before analysis is requested, and other helpers
 * place satellite imagery on the map and open the base-layer switcher.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.LayerSwithUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SatelliteImageryUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import app.recycler.CommonAdapter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewCloudMgr3 extends BaseUIMgr {
	
	/**
	 * Lines and distance labels share m_vdsLine, while vertex markers go in m_vdsPoint; revoke and
	 * savePolygon clear and refill these sources rather than editing single elements.
	 */
	public LocalVectorDataSource m_vdsLine;
	public LocalVectorDataSource m_vdsPoint;
	/**
	 * Holds the fill of the in-progress shape and is cleared before each refill, so at most the
	 * current fill is added back.
	 */
	private LocalVectorDataSource m_vdsPolygon;
	
	/**
	 * Passed to MapUtil for both the in-progress fill and the closing edge that revoke rebuilds.
	 */
	private PolygonStyle polygonStyle;
	private LineStyle lineStyle;
	
	/**
	 * Dismissed inside showImageGetSatelliteImagery right after the image file is decoded.
	 */
	private ProgressDialog mProgressSatelliteDialog;
	

	/**
	 * Rebuilt from the analysis nodes each time the chooser opens; the list rows, select-all and
	 * send handlers all read and flip isSelected on these same objects.
	 */
	private List<CloudService> cloudServices;
	private PopupWindow popupWindowChoose;

	/**
	 * Undoes the last vertex and then redraws everything from the lists, with saved polygons drawn
	 * first. For example, with A,B,C,D and lines A-B,B-C,C-D,D-A, removing D and two lines leaves
	 * A-B,B-C, and the block below appends C-A.
	 */
	private void revoke() {
		if (m_pointList != null && m_pointList.size() > 0) {
			m_pointList.remove(m_pointList.size() - 1);
		}
		if (m_points != null && m_points.size() > 0) {
			m_vdsPoint.remove(m_points.get(m_points.size() - 1));
			m_points.remove(m_points.size() - 1);
			// Runs only after the removed marker is gone from both the source and the list.
			changeNormalPointToLast();
		}
		// remove the last segment and the closing segment, the closing one is rebuilt below
		if (m_lines != null && m_lines.size() > 0) {
			m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
			m_lines.remove(m_lines.size() - 1);
		}
		if (m_lines != null && m_lines.size() > 0) {
			m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
			m_lines.remove(m_lines.size() - 1);
		}
		if (m_texts_distance != null && m_texts_distance.size() > 0) {
			m_vdsLine.remove(m_texts_distance.get(m_texts_distance.size() - 1));
			m_texts_distance.remove(m_texts_distance.size() - 1);
		}
		if (m_texts_distance != null && m_texts_distance.size() > 0) {
			m_vdsLine.remove(m_texts_distance.get(m_texts_distance.size() - 1));
			m_texts_distance.remove(m_texts_distance.size() - 1);
		}
		// More than two remaining positions means a real closing edge from the first to the last
		// vertex exists; with two or fewer, no closing edge is added.
		if (m_pointList != null && m_pointList.size() > 2) {
			MapPos first = m_pointList.get(0);
			MapPos last = m_pointList.get(m_pointList.size() - 1);
			Line line = MapUtil.getLine(m_proj, first, last, lineStyle);
			Text text = getText(first, last);
			m_lines.add(line);
			m_texts_distance.add(text);
		}
		// Clearing and refilling keeps the sources in step with the lists after removal, whatever
		// order the elements were first added in.
		m_vdsPolygon.clear();
		m_vdsLine.clear();
		m_vdsPoint.clear();
		refreashGWMultiPolygons(polygons);
		for (Point point : m_points) {
			m_vdsPoint.add(point);
		}
		for (Line line : m_lines) {
			m_vdsLine.add(line);
		}
		for (Text text : m_texts_distance) {
			m_vdsLine.add(text);
		}
		// A fill needs at least three vertices; if getPolygon returns null, only the text overlay
		// is added.
		if (m_pointList.size() >= 3) {
			m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
			if (m_polygon != null) {
				m_vdsPolygon.add(m_polygon);
			}
			addTextOverlay();
		}
	}

	/**
	 * Copies the positions into new MapPos objects, and the lines, labels and markers into new
	 * lists, so the clear() calls below empty the working lists without emptying the saved record.
	 * The record is stored under a random UUID, which is also written to the delete marker's "ID"
	 * metadata so the marker can find its entry.
	 */
	private void savePolygon() {
		List<MapPos> posList = new ArrayList<>();
		for (MapPos pos : m_pointList) {
			posList.add(new MapPos(pos.getX(), pos.getY()));
		}
		Polygon polygon = MapUtil.getPolygon(m_proj, posList, polygonStyle);
		// Created lazily on the first save.
		if (polygons == null) {
			polygons = new Hashtable<>();
		}
		List<Line> lines = new ArrayList<>();
		for (Line line : m_lines) {
			lines.add(line);
		}
		List<Text> texts = new ArrayList<>();
		for (Text text : m_texts_distance) {
			texts.add(text);
		}
		List<Point> points = new ArrayList<>();
		for (Point point : m_points) {
			points.add(point);
		}
		// Built from the copied positions, so it is unaffected when m_pointList is cleared.
		Text textOverlay = getTextOverlay(posList);
		String id = UUID.randomUUID().toString();
		Marker deleteMarker = addPolygonDeleteIv();
		deleteMarker.setMetaDataElement("ID", new Variant(id));
		polygons.put(id, new GWMultiPolygon(id, polygon, lines, texts, points, textOverlay, posList, deleteMarker));
		m_vdsPolygon.clear();
		m_vdsPoint.clear();
		m_vdsLine.clear();
		m_pointList.clear();
		m_points.clear();
		m_lines.clear();
		m_texts_distance.clear();
		refreashGWMultiPolygons(polygons);
	}

	/**
	 * No services shows a tip, and exactly one requests analysis at once with no chooser. Two or
	 * more open a full-screen checklist.
	 */
	private void showAnalysePopuoWindow(View dialogParentView) {
		cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getAnalyseNodeList());

		if(CollectionUtil.isEmpty(cloudServices)){
			ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_analyse_item_tips));
		}else if(cloudServices.size() == 1){
			newAddCloudAnalyse(cloudServices);
		}else{
			View view = LayoutInflater.from(mContext).inflate(R.layout.choose_analyse_type_dialog_layout, null);
			RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_analyse_type);
			recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

			View dialog_back = view.findViewById(R.id.dialog_back);
			ImageView iv_choose_analyse_type_all = (ImageView) view.findViewById(R.id.iv_choose_analyse_type_all);
			TextView tv_analyse_type_send = (TextView) view.findViewById(R.id.tv_analyse_type_send);

			CommonAdapter<CloudService> commonAdapter = new CommonAdapter<CloudService>(mContext, CloudService.class, R.layout.item_cloud_analyse_list_layout) {
				@Override
				protected void convert(CommonViewHolder holder, CloudService cloudservice, int position) {
					View list_item_layout = holder.getView(R.id.list_item_layout);
					ImageView iv_select = (ImageView) holder.getView(R.id.iv_select);
					TextView tv_name = (TextView) holder.getView(R.id.tv_name);

					iv_select.setImageResource(cloudservice.isSelected ? R.drawable.icon_select_yes : R.drawable.icon_select_no);
					tv_name.setText(cloudservice.tag+"");

					list_item_layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// After each toggle, the select-all icon is set to selected and then
							// switched back if any service is still unselected.
							cloudservice.isSelected = !cloudservice.isSelected;
							notifyDataSetChanged();

							iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_yes);
							Iterator<CloudService> it = cloudServices.iterator();
							while (it.hasNext()){
								CloudService cloudService = it.next();
								if(!cloudService.isSelected){
									iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_no);
								}
							}
						}
					});
				}
			};
			commonAdapter.setItems(cloudServices);
			recyclerView.setAdapter(commonAdapter);

			iv_choose_analyse_type_all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Select-all only sets every flag to true; tapping it again does not clear
					// them.
					Iterator<CloudService> it = cloudServices.iterator();
					while (it.hasNext()){
						CloudService cloudService = it.next();
						cloudService.isSelected = true;
					}
					iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_yes);
					commonAdapter.notifyDataSetChanged();
				}
			});
			tv_analyse_type_send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Collects the checked services in list order. With none checked, a toast asks
					// for at least one cloud analysis item and the popup stays open.
					List<CloudService> selcetedList = new ArrayList<>();
					Iterator<CloudService> it = cloudServices.iterator();
					while (it.hasNext()){
						CloudService cloudService = it.next();
						if(cloudService.isSelected){
							selcetedList.add(cloudService);
						}
					}
					if(selcetedList.size() > 0){
						newAddCloudAnalyse(selcetedList);
						popupWindowChoose.dismiss();
					}else{
						ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析项");
					}
				}
			});
			dialog_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowChoose.dismiss();
				}
			});
			// The popup is full screen and focusable, and it is anchored at the top-left of the
			// given parent view.
			popupWindowChoose = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
			popupWindowChoose.setFocusable(true);
			popupWindowChoose.setOutsideTouchable(true);
			popupWindowChoose.showAtLocation(dialogParentView, Gravity.TOP | Gravity.START, 0, 0);
		}
	}
	//添加卷影查询结果
	private void showImageGetSatelliteImagery(String satelliteName,String path,String locMsg) {
		// Decodes the image at path and dismisses the progress dialog. It then turns the location
		// JSON text into a bound list and places the bitmap within those bounds.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		mProgressSatelliteDialog.dismiss();
		List<MapPos> boundListByJsonLocation = SatelliteImageryUtil.INSTANCE.getBoundListByJsonLocation(locMsg);
		addBitmapOnMapBySatellite(bitmap,boundListByJsonLocation);
	}

	//
	//---------以上卷影相关代码---------
	//
	
	
	//
	//--------------以下 底图切换 ----------
	//
	private void showPopLayer(View mapLayerSwitch){
		// The cast requires mContext to be the hosting MainActivity, which supplies the current
		// map type.
		LayerSwithUtil.showLayerSwithPop(mapLayerSwitch,((MainActivity)mContext).getCurMapType());
	}
	
	//
	//-------------以下相关坐标输入---------------
	//
	private View popViewGroup;
	private View backGroup;// 相关坐标弹窗返回按钮
	private View confirmGroup;// 相关坐标弹窗确定按钮
	private View addshpOrTxt_group;// 相关坐标弹窗添加shp 或 txt 文件相关坐标按钮
	private EditText et_group;// 相关坐标弹窗输入框
	private PopupWindow popupWindowGroup;
	
	/**
	 * Inflates and wires the coordinate popup only on first use and reuses it after that. Every
	 * show requests the keyboard 333 ms later, once the window is up.
	 */
	private void showPopViewGroup(View dialogParentView){
		if (popupWindowGroup == null) {
			popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group, null);
			backGroup = popViewGroup.findViewById(R.id.back_group);
			confirmGroup = popViewGroup.findViewById(R.id.title_right_group);
			addshpOrTxt_group = popViewGroup.findViewById(R.id.tv_addshpOrTxt_group);
			et_group = (EditText) popViewGroup.findViewById(R.id.et_group);

			backGroup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowGroup.dismiss();
				}
			});

			confirmGroup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pulls every unsigned decimal number out of the text, so any separator works
					// and minus signs are ignored. For example, "116.3,39.9 116.5,39.9 116.4,40.1"
					// yields six numbers, which make three positions.
					if(et_group.getText() != null && !et_group.getText().toString().trim().equals("")){
						List<Double> coords = new ArrayList<Double>();
						String regex = "\\d+(\\.\\d+)?";
						String str = et_group.getText().toString().trim();
						Pattern p = Pattern.compile(regex);
						Matcher m = p.matcher(str);
						while (m.find()) {
							coords.add(Double.parseDouble(m.group(0)));
						}
						// Requires a nonzero, even count. With four or more numbers, if the last
						// pair repeats the first, that closing pair is dropped so the first vertex
						// is not entered twice.
						if(coords.size() != 0 && coords.size() % 2 != 1){
							if(coords.size() > 3){
								if(coords.get(0).equals(coords.get(coords.size() - 2)) &&
										coords.get(1).equals(coords.get(coords.size() - 1))){
									coords.remove(coords.size() - 1);
									coords.remove(coords.size() - 1);
								}
							}
							List<MapPos> pos = new ArrayList<MapPos>();
							// Reads pairs as x then y, with i advancing by two each pass. x must
							// lie in 70–140 and y in 0–60, or the whole input is rejected; for
							// example, (116.3, 39.9) passes.
							for (int i = 0; i < coords.size(); i++) {
								if(coords.get(i) < 70 || coords.get(i) > 140){
									ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
									return;
								}
								if(coords.get(i+1) < 0 || coords.get(i+1) > 60){
									ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
									return;
								}
								pos.add(new MapPos(coords.get(i), coords.get(i+1)));
								i = i + 1;
							}
							// Legal rings are replayed as map clicks in input order, and the view
							// then fits the resulting vertices.
							if(WyjzUtil.checkPolygonLegal(pos)){
								for (int i = 0; i < pos.size(); i++) {
									clickMap(pos.get(i));
								}
								zoomToBound(m_pointList);
								popupWindowGroup.dismiss();
							}else{
								ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
								return;
							}
						}else{
							ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
							return;
						}
					}else{
						ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
						return;
					}
				}
			});

			addshpOrTxt_group.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("*/*");
					intent.addCategory(Intent.CATEGORY_OPENABLE);
				}
			});
			popupWindowGroup = new PopupWindow(popViewGroup, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			// On dismiss, clears the input and hides the keyboard at once and again after 333 ms.
			// Each Timer cancels itself after its single run.
			popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					et_group.getText().clear();
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
				            timer.cancel();
						}
					}, 333);
				}
			});
			popupWindowGroup.setFocusable(true);
			popupWindowGroup.setOutsideTouchable(true);
			popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		popupWindowGroup.showAtLocation(dialogParentView, Gravity.TOP | Gravity.START, 0, 0);
		// The task runs on the Timer's own thread rather than the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.showSoftInput(et_group, 0);  
	            timer.cancel();
			}
		}, 333);
	}
	
	//
	//-------------以上相关坐标输入---------------
	//
	
	private ArrayList<Point> m_points;
	// 画多边形的所有点
	private ArrayList<MapPos> m_pointList;
	// 画的面
	private Polygon m_polygon;
	/**
	 * Edge lines in drawing order; revoke expects the closing edge back to the first vertex to be
	 * last.
	 */
	private ArrayList<Line> m_lines;
	
	private Projection m_proj;
	
	/**
	 * Labels are paired with the lines, and revoke removes and rebuilds them two at a time to
	 * match.
	 */
	private ArrayList<Text> m_texts_distance;// 所有线段的长度

	/**
	 * Saved polygons keyed by the UUID that is also stored on each delete marker; null until the
	 * first save.
	 */
	private Map<String,GWMultiPolygon> polygons;
	
}
