/*
 * Manages a 3D tiles layer on a MapView. The constructor takes the view's base projection and
 * enables rotation. init3dLayer adds a layer over a Gw3DtilesDataSource at a path, and zoom fits
 * the view to an extent string. onDestroy resets rotation and tilt, removes the layer and deletes
 * the source; it must follow init3dLayer, since it uses the data source without a null check.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.Gw3DtilesDataSource;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.Gw3DtilesLayer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;

//倾斜模型显示
public class M3D_MapHelper {
    Gw3DtilesDataSource m_3dDatasource;
    Gw3DtilesLayer m_3dLayer;
    private Projection proj;
    private MapView mapView;
    private Context mContext;

    public M3D_MapHelper(Context context, MapView view) {
        mContext = context;
        mapView = view;
        // proj is read once here and shared by the 3D data source and by zoomToBound.
        proj = mapView.getOptions().getBaseProjection();
        //设置地图可以旋转
        mapView.getOptions().setRotatable(true);
    }


    public void init3dLayer(String dataPath) {
        m_3dDatasource = new Gw3DtilesDataSource(dataPath, proj);
        m_3dLayer = new Gw3DtilesLayer(m_3dDatasource);
        mapView.getLayers().add(m_3dLayer);

    }

    public void initShapeAnd3dLayer(String extent, String dataPath) {
        init3dLayer(dataPath);
        zoom(extent);
    }

    public void onDestroy() {
        //释放内存
        mapView.setMapRotation(0, 0);
        mapView.tilt(90, 0);
        mapView.getLayers().remove(m_3dLayer);
        mapView.getOptions().setRotatable(false);
        m_3dDatasource.delete();
        m_3dDatasource = null;
        m_3dLayer = null;

        if (m_layerPolygon != null) {
            mapView.getLayers().remove(m_layerPolygon);
            m_vdsPolygon.clear();
            m_vdsPolygon = null;
            m_layerPolygon = null;
        }
    }

    public void zoom(String extent) {
        if (extent != null && !extent.equals("")) {
            List<GeoPoint> pts = MapUtil.getListPoints(extent);

            // The cast needs MapUtil.getListPoints to return an ArrayList; any other List type
            // throws ClassCastException.
            zoomToBound((ArrayList<GeoPoint>) pts);
        }
    }

    private void zoomToBound(ArrayList<GeoPoint> pts) {
        MapBounds bounds = MapUtil.getMapBounds(proj, pts);
        // The target screen area runs from just below the status bar to the bottom-right corner,
        // so the extent is not fitted under the status bar.
        ScreenPos pt1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));//屏幕左上角为（左，上）
        ScreenPos pt2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));//屏幕右下角(右，下)
        ScreenBounds b = new ScreenBounds(pt1, pt2);
        mapView.moveToFitBounds(bounds, b, false, 0.5f);
    }

    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;
}
