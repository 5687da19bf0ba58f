/*
 * Drives a multi-step map screen for drawing a plot outline and shows different controls for each
 * step. Each vertex is held in parallel lists: its position, its marker, its edge line, edge
 * length text, extra text and angle texts. The markers and texts live in the local point and line
 * vector data sources. Undo pops the newest entries from every list and then closes the outline
 * again from the new last vertex back to the first. Adjust-exit restores styles and listeners
 * changed while editing, using the shared POINTIN selection state. A broadcast receiver passes
 * signature results from elsewhere in the app to the info popup.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {
	// 选点的情况
	private static int POINT_IN_POLYGONS = 111;
	/**
	 * Together with its two neighbours, this constant is a distinct tag stored in POINTIN; it
	 * tells whether the selected vertex came from m_pointList or from one entry of polygons, or
	 * that no vertex is selected.
	 */
	private static int POINT_IN_POINTLIST = 112;
	private static int DEFAULT = 113;
	//绘制画布图层 Overlay
	private NewPolygonOverlay mNewPolygonOverlay = null;
	//点图层
	public LocalVectorDataSource m_vdsPoint = null;
	//线图层
	public LocalVectorDataSource m_vdsLine = null;
	//面图层
	private LocalVectorDataSource m_vdsPolygon = null;
	// 线的图层
	public VectorLayer m_layerLine = null;
	/**
	 * When adjust mode ends, this layer gets PolygonClickListener again, so tapping a polygon
	 * deletes it.
	 */
	public VectorLayer m_layerPolygon = null;
	// 点集合,其它集合与他一一对应
	private ArrayList<MapPos> m_pointList = null;
	// 线集合
	private ArrayList<Line> m_lines = null;
	// 边线长度点集合,其它集合与他一一对应
	private ArrayList<Text> m_texts_dist = null;
	// tppoint点集合,其它集合与他一一对应
	private ArrayList<Text> m_tps_point = null;
	// 夹角集合
	private ArrayList<Text> m_texts_angle = null;
	//顶点图集合
	private ArrayList<Point> m_points = null;
	// 面
	private Polygon m_polygon = null;
	//文字(面面积)
	private Text m_text_area = null;

	//双长度画点
	private Point twoLengthPoint = null;
	//是否为选图斑绘制
	private boolean mIsDrawMould = false;
	//map移动的选中点
	private Point selectPoint;
	//选中点的样式备份
	private PointStyle lastPointStyle;
	//线型
	private LineStyle lineStyle;
	//点样式
	private PointStyle pointStyle;
	//面样式
	private PolygonStyle polygonStyle;
	//多面符号集
	private Map<String, com.garralin.cloudquery_leader.app.GWMultiPolygon> polygons;
	//当前调整选中点的位置
	private int selectPosIndex = -1;

	/**
	 * Used with PubDef.getPosOnMapFrom84 to turn the stored m_pointList positions into map
	 * positions before they are set on m_polygon or m_text_area.
	 */
	private Projection m_proj;
	//选中点位置(84)
	private MapPos selectMapPos;
	//属于哪个面的key
	private String polygonKey;
	//选中的面
	private Polygon selectPolygon;
	//选点情况
	private int POINTIN = DEFAULT;
	/**
	 * Picks which step-3 tip string refreshStepView shows.
	 */
	private boolean hasZs;

	//触屏方式 pan点 pan整体
	private boolean canPanPoint = false;
	/**
	 * Both pan flags are cleared together in quitAdjust, so no drag mode survives leaving adjust
	 * mode.
	 */
	private boolean canPanWhole = false;
	//地块绘制步骤
	private int step = 1;
	//土斑详情值记录
	Map<String, String> tuBanKeyValue = new HashMap<>();
	//第二步 维护行政编码，xzqdmSysBuf是云空间中的行政区代码
	StringBuffer xzqdmBuf = new StringBuffer(), xzqmcBuf = new StringBuffer(), xzqdmSysBuf = new StringBuffer();
	private ImageView new_plot_point_center_iv;
	private ImageView plotAreaIvLayer;
	private ImageView plotToolIv;
	private ImageView iv_map_pan;
	private ImageView deleteShapeIv;
	/**
	 * 底部提示view
	 */
	private CardView plotAreaTip;
	/**
	 * 底部提示文本
	 */
	private TextView plotAreaTipTv;
	/**
	 * Visible only in step 2, where the outline is edited.
	 */
	private LinearLayout plotAreaOperate;
	/**
	 * 第二步文本提示
	 */
	private View plotAreaTipStep2Tv;
	/**
	 * 调整工具 撤回 绘制自身图斑 选图斑绘制
	 */
	private ImageView iv_adjust_whole, iv_adjust_point, iv_adjust_len, iv_adjust_angle, plotAreaIvRevoke,
			drawSelfIv, drawMouldIv, iv_rotate_whole;
	private View moveView;
	private View rotateView;
	private View mouldView;
	/**
	 * Held so registReciver can unregister the old instance before registering a new one, which
	 * keeps at most one instance registered through that method.
	 */
	private SignResultReciver signResultReciver;
	/**
	 * 上一步  下一步
	 */
	private Button plot_area_back_step;
	private Button plot_area_next_step;
	/**
	 * 步骤总数
	 */
	private int needStep;

	/**
	 * Shown in place of plotToolIv while the tools are open; quitAdjust can swap them back.
	 */
	private View ToolView;

	//图斑对象使用的形状类型
	private boolean isShape1;

	//隐藏提示语标识 默认显示
	private boolean isGoneTipView;

	/**
	 * 退出调整顶点、面、角度、长度 默认为 非调整状态
	 */
	private void quitAdjust(boolean showToolIv) {
		// Puts the normal fill back on a polygon that was highlighted for adjusting.
		if (selectPolygon != null) {
			selectPolygon.setStyle(polygonStyle);
		}
		canPanWhole = false;
		canPanPoint = false;
		iv_adjust_point.setSelected(false);
		iv_adjust_len.setSelected(false);
		iv_adjust_angle.setSelected(false);
		iv_adjust_whole.setSelected(false);
		iv_rotate_whole.setSelected(false);
		rotateView.setVisibility(View.GONE);
		moveView.setVisibility(View.GONE);
		// Callers that pass false keep the tool panel open and only clear the selection state.
		if (showToolIv) {
			plotToolIv.setVisibility(View.VISIBLE);
			ToolView.setVisibility(View.GONE);
		}
		if (!isGoneTipView) {
			plotAreaTip.setVisibility(View.VISIBLE);
		}
		// The selected marker gets its style back by position: the final vertex uses
		// lastPointStyle and any other vertex uses pointStyle. For example, with 4 markers and
		// selectPosIndex 3 the marker gets lastPointStyle.
		if (POINTIN == POINT_IN_POINTLIST) {
			if (selectPosIndex != -1) {
				// 最后一个点使用最后点样式，其余还原为普通点样式
				if (m_points.size() > 0 && selectPosIndex == m_points.size() - 1) {
					selectPoint.setStyle(lastPointStyle);
				} else {
					selectPoint.setStyle(pointStyle);
				}
				selectPosIndex = -1;
				selectMapPos = null;
				selectPoint = null;
				POINTIN = DEFAULT;
			}
		} else if (POINTIN == POINT_IN_POLYGONS) {
			if (selectPosIndex != -1) {
				// Relies on polygonKey still naming an entry in polygons while a vertex of that
				// polygon is selected.
				List<Point> points = polygons.get(polygonKey).getPoints();
				if (points.size() > 0 && selectPosIndex == points.size() - 1) {
					selectPoint.setStyle(lastPointStyle);
				} else {
					selectPoint.setStyle(pointStyle);
				}
				selectPosIndex = -1;
				selectMapPos = null;
				selectPoint = null;
				POINTIN = DEFAULT;
			}
		}
		// 调整边长、角度时只选边不选点，也要还原
		POINTIN = DEFAULT;

		// Swaps in a listener that only defers to the base handler, replacing any edge-picking
		// listener set for length or angle adjustment.
		m_layerLine.setVectorElementEventListener(new VectorElementEventListener() {
			@Override
			public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
				return super.onVectorElementClicked(vectorElementClickInfo);
			}
		});
		m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());

		// When drawing from a mould, taps on the overlay must not add vertices.
		if (mIsDrawMould) {
			mNewPolygonOverlay.setClickable(false);
		} else {
			mNewPolygonOverlay.setClickable(true);
		}

	}

	/**
	 * 退出双长度绘制
	 */
	private void quitTwoLength() {
		// Does nothing unless the overlay is in single-position mode; the helper marker is removed
		// from the point source and its reference is dropped.
		if (mNewPolygonOverlay.isSinglePos()) {
			mNewPolygonOverlay.setSinglePos(false);
			if (twoLengthPoint != null) {
				m_vdsPoint.remove(twoLengthPoint);
				twoLengthPoint = null;
			}
		}
	}

	/**
	 * 重绘
	 */
	private void redraw() {
		// Redrawing relies entirely on clear(); nothing is rebuilt here.
		clear();
	}

	/**
	 * 当边界有变化时，调用该方法，刷新空间信息
	 */
	private void refreshShape() {
		// The isShape1 flag decides which stored shape field is sent. Missing longitude or
		// latitude values are passed to StringUtil.getDouble with a fallback of 0.0.
		String shape = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
		mUiMgr.getConfigTaskTubanDetailMgr().refreshZjdLayerDatas(
				StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0),
				StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0),
				shape, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
		//更新地块关联的导航button
		mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
		// Runs after the layer data is refreshed so the navigation and cloud icons match the new
		// shape.
		mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
	}

	/**
	 * Sets which views are visible for the current step: 1 shows the centre pin and layer button,
	 * 2 shows the editing tools, and 3 shows the signing tip and opens the info popup. Any other
	 * step value leaves every view as it is.
	 */
	private void refreshStepView() {
		switch (step) {
			case 1:
				//执行
				plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step1));
				plotAreaTipTv.setVisibility(View.VISIBLE);
				plotAreaTipStep2Tv.setVisibility(View.GONE);

				plot_area_back_step.setVisibility(View.GONE);
				plot_area_next_step.setVisibility(View.VISIBLE);
				plot_area_next_step.setText("下一步");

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
				//维护矢量数据
				plotAreaTipTv.setVisibility(View.GONE);
				plotAreaTipStep2Tv.setVisibility(View.VISIBLE);
				plot_area_back_step.setVisibility(View.VISIBLE);
				plot_area_next_step.setVisibility(View.VISIBLE);
				// The button reads "完成" only when this is the final step. With needStep 2 it shows
				// "完成" here; with needStep 3 it shows "下一步".
				plot_area_next_step.setText(step == needStep ? "完成" : "下一步");

				plotAreaIvLayer.setVisibility(View.INVISIBLE);
				new_plot_point_center_iv.setVisibility(View.GONE);
				plotToolIv.setVisibility(View.VISIBLE);
				iv_map_pan.setVisibility(View.VISIBLE);
				ToolView.setVisibility(View.GONE);
				moveView.setVisibility(View.GONE);
				rotateView.setVisibility(View.GONE);

				mouldView.setVisibility(View.GONE);

				plotAreaOperate.setVisibility(View.VISIBLE);
				// Entering step 2 always starts in self-drawing mode, so the overlay takes taps
				// again even if mould mode was on.
				mIsDrawMould = false;
				mNewPolygonOverlay.setClickable(true);
				drawSelfIv.setVisibility(View.GONE);
				deleteShapeIv.setVisibility(View.GONE);
				drawMouldIv.setVisibility(View.VISIBLE);
				plotAreaIvRevoke.setVisibility(View.VISIBLE);
				break;
			case 3:
				//提示用户签字
				plotAreaTipTv.setText(hasZs ? mContext.getString(R.string.tips_zjd_area_step3_zs) : mContext.getString(R.string.tips_zjd_area_step3_kz));
				plotAreaTipTv.setVisibility(View.VISIBLE);
				plotAreaTipStep2Tv.setVisibility(View.GONE);
				plot_area_back_step.setVisibility(View.VISIBLE);
				plot_area_next_step.setVisibility(View.VISIBLE);
				plot_area_next_step.setText("下一步");
				plotAreaOperate.setVisibility(View.GONE);
				new_plot_point_center_iv.setVisibility(View.GONE);
				plotToolIv.setVisibility(View.GONE);
				iv_map_pan.setVisibility(View.GONE);
				ToolView.setVisibility(View.GONE);
				moveView.setVisibility(View.GONE);
				rotateView.setVisibility(View.GONE);

				mouldView.setVisibility(View.GONE);

				plotAreaIvLayer.setVisibility(View.INVISIBLE);

				// The popup opened here is the infoPop that SignResultReciver later fills with
				// signatures.
				showInfoPop();
				break;
			default:
				break;
		}
	}

	/**
	 * Unregisters any earlier receiver first so repeat calls do not stack receivers or leak the
	 * old one.
	 */
	private void registReciver() {
		if (signResultReciver != null) {
			mContext.unregisterReceiver(signResultReciver);
		}
		signResultReciver = new SignResultReciver();
		IntentFilter filter = new IntentFilter("com.leader.sign_result");
		// The receiver is registered as not exported, so only this app's own broadcasts reach
		// it. Below API 33 ContextCompat does this with the app's own signature permission.
		ContextCompat.registerReceiver(mContext, signResultReciver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * A missing REQUESTCODE extra reads as -1 and the broadcast is ignored. The sign extra may be
	 * null and is passed on as is. Nothing happens if infoPop is not open.
	 */
	class SignResultReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				int requestCode = intent.getIntExtra("REQUESTCODE", -1);
				String sign = intent.getStringExtra("sign");
				if (requestCode != -1) {
					if (infoPop != null) {
						infoPop.setSign(requestCode, sign);
					}
				}
			}
		}
	}

	/**
	 * 点击面时删除对应的多面
	 */
	private class PolygonClickListener extends VectorElementEventListener {
		/**
		 * While a vertex is selected for adjusting, taps are not consumed, so they cannot delete a
		 * polygon by accident.
		 */
		@Override
		public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
			if (POINTIN != DEFAULT) {
				return false;
			}
			// Each deletable polygon carries its key in map element metadata, and the key is
			// looked up in polygons; returning true consumes the tap only after a deletion.
			String key = vectorElementClickInfo.getVectorElement().getMetaDataElement("key_polygon_delete_id").getString();
			if (polygons != null) {
				com.garralin.cloudquery_leader.app.GWMultiPolygon polygon = polygons.get(key);
				if (polygon != null) {
					delGwMultiPolygon(polygon);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Undoes the most recently added vertex. The newest entry is popped from each parallel list
	 * and removed from its data source. If at least 3 vertices remain, the outline is closed again
	 * and the polygon is refreshed.
	 */
	private void revoke() {
		// 顶点位置集合
		if (m_pointList != null && m_pointList.size() > 0) {
			m_pointList.remove(m_pointList.size() - 1);
		}
		// 顶点图集合
		if (m_points != null && m_points.size() > 0) {
			m_vdsPoint.remove(m_points.get(m_points.size() - 1));
			m_points.remove(m_points.size() - 1);
			// Called after the marker is removed, so it sees the shortened m_points list.
			changeNormalPointToLast();
		}
		// tppoint集合
		if (m_tps_point != null && m_tps_point.size() > 0) {
			m_vdsLine.remove(m_tps_point.get(m_tps_point.size() - 1));
			m_tps_point.remove(m_tps_point.size() - 1);
		}
		//线
		if (m_lines != null && m_lines.size() > 0) {
			// Two edges go per undo: the closing edge back to the first vertex and the edge into
			// the removed vertex. With a single line only that one is removed.
			int size = m_lines.size();
			m_vdsLine.remove(m_lines.get(size - 1));
			m_lines.remove(size - 1);
			if (size >= 2) {
				m_vdsLine.remove(m_lines.get(size - 2));
				m_lines.remove(size - 2);
			}
		}
		// 边线长度集合
		if (m_texts_dist != null && m_texts_dist.size() > 0) {
			m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
			m_texts_dist.remove(m_texts_dist.size() - 1);
		}
		// 边线长度集合
		if (m_texts_dist != null && m_texts_dist.size() > 0) {
			m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
			m_texts_dist.remove(m_texts_dist.size() - 1);
		}
		//移除夹角
		if (m_texts_angle != null && m_texts_angle.size() > 0) {
			// Three angle texts are dropped at once, so any non-empty list is expected to hold at
			// least three.
			int size = m_texts_angle.size();
			m_vdsLine.remove(m_texts_angle.get(size - 1));
			m_vdsLine.remove(m_texts_angle.get(size - 2));
			m_vdsLine.remove(m_texts_angle.get(size - 3));
			m_texts_angle.remove(size - 1);
			m_texts_angle.remove(size - 2);
			m_texts_angle.remove(size - 3);
		}
		//回退之后距离和角度更新，现将撤销了点、角度、边线长度移除，加入点pointList中最后一点与第一点的连线，距离和角度
		if (m_pointList != null && m_pointList.size() > 2) {
			MapPos last = m_pointList.get(m_pointList.size() - 1);
			MapPos newLast = m_pointList.get(0);
			VectorElement newLine = MapUtil.getLine(m_proj, last, newLast, lineStyle);
			Text lineText = getDistText(last, newLast);
			EPSG4326 epsg4326 = new EPSG4326();
			// The closing line is attached to terrain only when the activity reports map type 3.
			if (((MainActivity) mContext).getCurMapType() == 3) {
				newLine.attachTerrain(true);
			} else {
				newLine.attachTerrain(false);
			}
			((ArrayList) m_lines).add(newLine);
			m_texts_dist.add(lineText);
			m_vdsLine.add(newLine);
			m_vdsLine.add(lineText);

			int index = m_pointList.size() - 2;
			//角度增加
			MapPos pos1 = m_pointList.get((index + 1) % m_pointList.size());
			MapPos pos0 = m_pointList.get(index);
			MapPos pos2 = m_pointList.get((index + 2) % m_pointList.size());
			Text angleText = getAngleText(epsg4326, pos1, pos0, pos2, index);
			m_texts_angle.add(angleText);
			m_vdsLine.add(angleText);

			index = m_pointList.size() - 1;
			pos1 = m_pointList.get((index + 1) % m_pointList.size());
			pos0 = m_pointList.get(index);
			pos2 = m_pointList.get((index + 2) % m_pointList.size());
			angleText = getAngleText(epsg4326, pos1, pos0, pos2, index);
			m_texts_angle.add(angleText);
			m_vdsLine.add(angleText);
		}

		// With 3 or more vertices the existing polygon and area text are updated in place. With
		// fewer, both are removed and set to null, so they have to be created again when drawing
		// resumes.
		if (m_polygon != null) {
			if (m_pointList.size() >= 3) {
				MapPosVector posVector = new MapPosVector();
				for (MapPos mapPos : m_pointList) {
					posVector.add(PubDef.getPosOnMapFrom84(m_proj, mapPos));
				}
				m_polygon.setPoses(posVector);

				MapPos posArea = getAreaTextPos(m_pointList);
				m_text_area.setPos(PubDef.getPosOnMapFrom84(m_proj, posArea));
				m_text_area.setText(getAreaTextStr(m_pointList));
			} else {
				m_vdsPolygon.remove(m_polygon);
				m_vdsPolygon.remove(m_text_area);
				m_polygon = null;
				m_text_area = null;
			}
		}

	}
}
