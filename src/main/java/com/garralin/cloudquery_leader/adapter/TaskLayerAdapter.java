/*
 * Binds each TaskLayerBean to a list row that shows its name and an on/off toggle, and hides the
 * row's choose button. Tapping the toggle flips the bean's open flag and redraws the row. It then
 * adds or removes the bean's vector, line and text layers on the bean's MapView. On opening, it
 * also picks which of those layers are visible from the current zoom, then moves the map to the
 * task's center point, taken from the first gallery or else from the first tuben entry.
 */
package com.garralin.cloudquery_leader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.entity.TaskLayerBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.regist.adapter.SimpleAdapter;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;

import garralin.tdtlibrary.util.GeoPoint;

public class TaskLayerAdapter extends SimpleAdapter<TaskLayerBean> {

    public TaskLayerAdapter() {
        super();
    }
    @Override
    public void bindData(final TaskLayerBean data, SimpleHolder holder, final int position) {
        //设置数据到控件
        ImageView imageView = holder.getView(R.id.task_layer_img);
        TextView tv = holder.getView(R.id.task_layer_name);
        final ImageView isShow = holder.getView(R.id.task_layer_isopen);
        ImageView isChose = holder.getView(R.id.task_layer_chose);
        //隐藏选择按钮
        isChose.setVisibility(View.GONE);
        //设置图层名称
        tv.setText(data.getTaskLayerName());
        //设置展开状态
        data.getMapView();
        isShow.setImageResource(data.isOpen() ? R.drawable.toggle_on : R.drawable.toggle_off);
        isShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.setOpen(!data.isOpen());
                // position is the value captured when the row was bound; notifying it makes
                // bindData run again so the toggle icon shows the new open state.
                TaskLayerAdapter.this.notifyItemChanged(position);
                //控制图层显示隐藏
                MapView mapView = data.getMapView();
                if (data.isOpen()) {
                    // MapMgr.m_layerIntPoints is removed and then added again after the three task
                    // layers, so it stays last in the layer list; without this the task layers
                    // would be appended after it.
                    mapView.getLayers().remove(MapMgr.m_layerIntPoints);
                    mapView.getLayers().add(data.getVectorLayer());
                    mapView.getLayers().add(data.getLineLayer());
                    mapView.getLayers().add(data.getTextLayer());
                    mapView.getLayers().add(MapMgr.m_layerIntPoints);

                    //按缩放级别设置图层可见性
                    if (mapView.getZoom() < data.swithLevel) {
                        data.getLineLayer().setVisible(true);
                        data.getVectorLayer().setVisible(false);
                        data.getTextLayer().setVisible(false);
                    } else {
                        data.getLineLayer().setVisible(false);
                        data.getVectorLayer().setVisible(true);
                        data.getTextLayer().setVisible(true);
                    }

                    //定位到任务中心点
                    Projection projection;
                    GeoPoint geoPoint;
                    // Galleries win over tuben when both are present; each early return below
                    // leaves the layers added and their visibility set, but the map stays where it
                    // was.
                    if (CollectionUtil.isNotEmpty(data.getTaskGallerys())) {
                        Gallery gallery = data.getTaskGallerys().get(0);
                        if (gallery == null || gallery.getTaskCenterPoint() == null) {
                            return;
                        }
                        projection = mapView.getOptions().getBaseProjection();
                        geoPoint = gallery.getTaskCenterPoint();
                    } else if (CollectionUtil.isNotEmpty(data.getTuben())) {
                        ConfigTaskTuban tb = data.getTuben().get(0);
                        if (tb == null) {
                            return;
                        }
                        geoPoint = MapUtil.getCenterPoint(tb);
                        if (geoPoint == null) {
                            return;
                        }
                        projection = mapView.getOptions().getBaseProjection();
                    } else {
                        return;
                    }
                    // The focus jump is given 0 as its second argument, and the zoom is then set
                    // to level 11 whatever the zoom checked above was.
                    mapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(projection, geoPoint), 0);
                    mapView.setZoom(11, 0.1f);
                } else {
                    // Closing removes only the three task layers; m_layerIntPoints stays on the
                    // map.
                    mapView.getLayers().remove(data.getVectorLayer());
                    mapView.getLayers().remove(data.getLineLayer());
                    mapView.getLayers().remove(data.getTextLayer());
                }
            }
        });
    }

    @Override
    public int getLayout() {
        // Row layout whose views task_layer_img, task_layer_name, task_layer_isopen and
        // task_layer_chose are looked up in bindData.
        return R.layout.item_task_layer;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }
}
