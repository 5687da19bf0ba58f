/*
 * Restores a saved map screen: it shows the map, adds back the point, line, polygon and center
 * vector layers that were set, returns to the stored center and zoom, hides the location and chat
 * buttons, and moves the scale bar. A polygon click listener looks up the clicked element's delete
 * id in the polygon map and passes a match to delGwMultiPolygon. A callback interface reports a
 * confirm or redraw choice.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.ui.VectorElementClickInfo;
import java.util.Map;

public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr {

    /**
     * Sentinel for POINTIN: only equality with it matters, and polygon deletion on click is
     * enabled only while POINTIN still holds it.
     */
    private static int DEFAULT = 0x71;
    /**
     * GWMultiPolygon
     */
    private Map<String, GWMultiPolygon> polygons;
    /**
     * 地图中心点
     */
    private MapPos mCenterPos;
    /**
     * 地图缩放级别
     */
    private float mZoomLevel;
    /**
     * 截的地图矢量图图层
     */
    public VectorLayer m_layerPoint = null;
    /**
     * Each layer is optional; showLayoutFromStack skips null ones and adds the rest in point,
     * line, polygon, center order.
     */
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;
    /**
     * 不等于DEFAULT时点击多边形不做删除
     */
    private int POINTIN = DEFAULT;

    @Override
    public void showLayoutFromStack() {
        addLayout();
        //打开地图
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);

        //添加矢量图图层
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        // After the layers, focus and zoom are applied only when mCenterPos is set, so mZoomLevel
        // is never used on its own.
        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);
        }

        //设置中心点和缩放级别
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
        //隐藏定位及其他按钮
        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();

        //设置比例尺的位置
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));

    }


    /**
     * Polygon点击监听
     */
    private class PolygonClickListener extends VectorElementEventListener {
        /**
         * Returns true only when a polygon was found and deleted; every other path returns false.
         */
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
            // Any POINTIN value other than DEFAULT turns deletion off.
            if (POINTIN != DEFAULT) {
                return false;
            }
            // 取“key_polygon_delete_id”Key所对应的元素数据
            String id = vectorElementClickInfo.getVectorElement().getMetaDataElement("key_polygon_delete_id").getString();
            // A null map or an id with no entry both fall through to false.
            if (polygons != null) {
                GWMultiPolygon delPolygon = polygons.get(id);
                if (delPolygon != null) {
                    delGwMultiPolygon(delPolygon);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 结果回调接口
     */
    public interface onCheckListener {
        /**
         * 点击确定
         */
        void onOk();

        /**
         * 点击重新落界
         */
        void onReWrite();
    }

}
