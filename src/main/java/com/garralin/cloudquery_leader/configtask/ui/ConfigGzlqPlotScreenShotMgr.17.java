/*
 * Drives on-map plot editing. setData records the edit type and, for type 1, resets the adjustment
 * toolbox, shows the centre cross and pans the map to the latest GPS fix or, failing that, the
 * account's centre point. The four set…Line helpers each resize one edge of a preset polygon to a
 * requested length: a rectangle uses vertices 0–3, the corner shape 0–5, and the convex and spill
 * shapes 0–7. Each helper scales the chosen edge from one fixed endpoint and shifts the vertices
 * beyond it by the same offset, so edge directions stay as they were, then passes each new
 * position to updatePos by index. setData(1) dereferences the view fields and casts mContext, so
 * the views must be bound and mContext must be a MainActivity before it runs.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.List;

/**
 * mApp and mContext used below are not declared here and come from the BaseUIMgr hierarchy.
 */
public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr {
    /**
     * Set on every setData call; only the value 1 leads to any view or map change in setData.
     */
    private int mType = 2; //编辑图斑的类型,1是编辑图斑的图形，2是编辑图斑的点

    /**
     * Read only to set the pan button's selected state in setData, so with the default false that
     * button shows as unselected.
     */
    private boolean canPanMap = false;//图斑编辑是否允许拖动地图,默认不允许
    /**
     * Fetched lazily from mApp the first time setData(1) finds it null, then reused.
     */
    private MyLocationOverlay myLocationOverlay;
    /**
     * Converts the chosen GeoPoint into the MapPos that setData hands to the map view.
     */
    private Projection m_proj;//坐标系转换

    //手动绘制、调整编辑工具箱
    private LinearLayout plotAreaOperate;
    private ImageView iv_adjust_point;//调整点
    private ImageView iv_adjust_len;//调整长
    private ImageView iv_adjust_angle;//调整角
    private ImageView iv_adjust_whole;//调整面
    private ImageView iv_rotate_whole;//旋转面
    private ImageView iv_map_pan;//地图拖拽
    private ImageView new_plot_point_center_iv;//编辑图斑时的视图中心的蓝色十字
    //半透明图斑工具箱
    private View ToolView;
    //调整、编辑图斑图形
    private void setData(int editPlotType){
        // Any type other than 1 only records the type; no view or map change follows.
        mType = editPlotType;
        if(editPlotType == 1){//图斑编辑的图形块
            // Type 1 hides both toolboxes and clears every adjustment tool's selection, so no tool
            // stays active while the shape is being placed.
            plotAreaOperate.setVisibility(View.GONE);
            ToolView.setVisibility(View.GONE);
            iv_adjust_point.setSelected(false);
            iv_adjust_len.setSelected(false);
            iv_adjust_angle.setSelected(false);
            iv_adjust_whole.setSelected(false);
            iv_rotate_whole.setSelected(false);

            iv_map_pan.setSelected(canPanMap);//是否允许地图拖动
            // The cross marks the view centre that the map is moved to below.
            new_plot_point_center_iv.setVisibility(View.VISIBLE);

            //需要将地图移到当前的定位位置
            if(myLocationOverlay==null){
                myLocationOverlay = mApp.getMyLocationOverlay();
            }

            // Source priority: a GPS fix with non-zero latitude and longitude, else the account
            // centre when both of its coordinates are positive, else the method returns without
            // moving the map.
            GeoPoint curPoint = myLocationOverlay.getMyLocation();//Gps当前点
            if(curPoint != null && curPoint.getLatitudeE6() != 0  && curPoint.getLongitudeE6() != 0) {
                // A fix older than 60 000 ms only triggers a warning toast; that point is still
                // used to centre the map.
                if(System.currentTimeMillis() - myLocationOverlay.getLastLocationTime() > 60 *1000){
                    ToastUtil.showMsg(mContext,"未获取到最新位置，请在开阔处重新定位！");
                }
                // The fix is converted to GCJ-02 only when the app's is_gcj02 flag is set.
                if(mApp.is_gcj02){
                    curPoint = GCJ02Util.gps84ToGcj02Geo(curPoint);
                }
            }
            else if(mApp.getMyAccount()!=null
                    && mApp.getMyAccount().dCenterLon>0 && mApp.getMyAccount().dCenterLat>0){
                //没有定位时取账号的中心点
                curPoint = new GeoPoint((int)(mApp.getMyAccount().dCenterLat*1E6), (int)(mApp.getMyAccount().dCenterLon*1E6));
                // The account centre is held in degrees and turned into E6 integers above, e.g.
                // 30.5 becomes 30500000, with the int cast dropping anything past six decimals; it
                // then gets the same GCJ-02 conversion as a GPS fix.
                if(mApp.is_gcj02){
                    curPoint = GCJ02Util.gps84ToGcj02Geo(curPoint);
                }
            }
            else{
                // With neither source usable the view stays where it is, although the toolbox
                // reset above has already happened.
                return;
            }
            // The projection converts the chosen point, and the map view then centres on the
            // result.
            MapPos curPos = PubDef.getPosOnMapFromGeoPoint(m_proj,  curPoint);
            ((MainActivity) mContext).getMapView().setFocusPos(curPos, 0.5f);//移动地图时设置移动时间
        }
    }

    //按指定边长调整矩形的边
    private void setRectAngleLine(List<MapPos> Data, float length, int changeID){
        // changeID picks the edge from vertex changeID to the next one, with 3 wrapping to 0.
        // mtemp is length divided by the edge's current distance from Spatialcalculate, so the
        // moved endpoint lands at anchor + (endpoint − anchor)·mtemp; an edge measuring 10 with
        // length 15 gives mtemp 1.5. If the two endpoints coincide the divisor is zero and mtemp
        // becomes infinite or NaN. A changeID outside 0–3 does nothing.
        double mtemp, dx, dy;
        MapPos curPot2, curPot3;
        if(changeID==0){
            mtemp=length/ Spatialcalculate.toMetersMapPos(Data.get(0),Data.get(1));
            dx=Data.get(1).getX()-Data.get(0).getX();
            dy=Data.get(1).getY()-Data.get(0).getY();
            // Edge 0–1 keeps vertex 0 fixed: vertex 1 is scaled along 0→1 and vertex 2 keeps its
            // old offset from vertex 1. With v0 (0,0), v1 (10,0), v2 (10,5) and mtemp 1.5, v1
            // becomes (15,0) and v2 becomes (15,5), so the opposite edge stays parallel.
            curPot2=new MapPos(Data.get(0).getX()+dx*mtemp,Data.get(0).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(1).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(1).getY()));
            // All new points are computed from Data before the first updatePos call, so the order
            // of these calls does not change the values.
            updatePos(1, curPot2);
            updatePos(2, curPot3);
        }else if(changeID==1){
            mtemp=length/ Spatialcalculate.toMetersMapPos(Data.get(1),Data.get(2));
            dx=Data.get(2).getX()-Data.get(1).getX();
            dy=Data.get(2).getY()-Data.get(1).getY();
            // Edge 1–2 keeps vertex 1 fixed, scales vertex 2 and moves vertex 3 with it.
            curPot2=new MapPos(Data.get(1).getX()+dx*mtemp,Data.get(1).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(3).getX()-Data.get(2).getX()),curPot2.getY()+(Data.get(3).getY()-Data.get(2).getY()));
            updatePos(2, curPot2);
            updatePos(3, curPot3);
        }else if(changeID==2){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(2),Data.get(3));
            // Edge 2–3 keeps vertex 3 fixed and scales toward vertex 2, so vertex 1 is the one
            // that follows vertex 2.
            dx=Data.get(2).getX()-Data.get(3).getX();
            dy=Data.get(2).getY()-Data.get(3).getY();
            curPot2=new MapPos(Data.get(3).getX()+dx*mtemp,Data.get(3).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(1).getX()-Data.get(2).getX()),curPot2.getY()+(Data.get(1).getY()-Data.get(2).getY()));
            updatePos(1, curPot3);
            updatePos(2, curPot2);
        }else if(changeID==3){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(3),Data.get(0));
            dx=Data.get(3).getX()-Data.get(0).getX();
            dy=Data.get(3).getY()-Data.get(0).getY();
            // Edge 3–0 keeps vertex 0 fixed, scales vertex 3 and moves vertex 2 with it; vertex 1
            // is untouched.
            curPot2=new MapPos(Data.get(0).getX()+dx*mtemp,Data.get(0).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(3).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(3).getY()));
            updatePos(2, curPot3);
            updatePos(3, curPot2);
        }
    }
    //按指定边长调整拐角形的边
    private void setCornerxLine(List<MapPos> Data, float length, int changeID){
        // Only edges 2 to 5 are handled, so changeID 0, 1 or anything above 5 leaves the shape
        // unchanged. Each branch fixes one end of the edge, scales the other, and shifts the
        // vertices from that end back toward vertex 1 or 2 by the same offset.
        double mtemp, dx, dy;
        MapPos curPot2, curPot3;
        if(changeID==2){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(2),Data.get(3));
            dx=Data.get(2).getX()-Data.get(3).getX();
            dy=Data.get(2).getY()-Data.get(3).getY();
            // Edge 2–3: vertex 3 stays, vertex 2 is scaled and vertex 1 follows it.
            curPot2=new MapPos(Data.get(3).getX()+dx*mtemp,Data.get(3).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(1).getX()-Data.get(2).getX()),curPot2.getY()+(Data.get(1).getY()-Data.get(2).getY()));
            updatePos(1, curPot3);
            updatePos(2, curPot2);
        }else if(changeID==3){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(3),Data.get(4));
            dx=Data.get(3).getX()-Data.get(4).getX();
            dy=Data.get(3).getY()-Data.get(4).getY();
            // Edge 3–4: vertex 4 stays, vertex 3 is scaled and vertex 2 follows it.
            curPot2=new MapPos(Data.get(4).getX()+dx*mtemp,Data.get(4).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(3).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(3).getY()));
            updatePos(2, curPot3);
            updatePos(3, curPot2);
        }else if(changeID==4){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(4),Data.get(5));
            dx=Data.get(4).getX()-Data.get(5).getX();
            dy=Data.get(4).getY()-Data.get(5).getY();
            curPot2=new MapPos(Data.get(5).getX()+dx*mtemp,Data.get(5).getY()+dy*mtemp);
            // Edge 4–5: vertex 5 stays and vertex 4 is scaled. Vertices 3, 2 and 1 are rebuilt by
            // chaining the old edge vectors from the new vertex 4, which shifts each by exactly
            // vertex 4's displacement; if vertex 4 moves by (+2,0), so do 3, 2 and 1.
            curPot3=new MapPos(curPot2.getX()+(Data.get(3).getX()-Data.get(4).getX()),curPot2.getY()+(Data.get(3).getY()-Data.get(4).getY()));
            MapPos curPot4=new MapPos(curPot3.getX()+(Data.get(2).getX()-Data.get(3).getX()),curPot3.getY()+(Data.get(2).getY()-Data.get(3).getY()));
            MapPos curPot5=new MapPos(curPot4.getX()+(Data.get(1).getX()-Data.get(2).getX()),curPot4.getY()+(Data.get(1).getY()-Data.get(2).getY()));
            updatePos(1, curPot5);
            updatePos(2, curPot4);
            updatePos(3, curPot3);
            updatePos(4, curPot2);
        }else if(changeID==5){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(5),Data.get(0));
            dx=Data.get(5).getX()-Data.get(0).getX();
            dy=Data.get(5).getY()-Data.get(0).getY();
            curPot2=new MapPos(Data.get(0).getX()+dx*mtemp,Data.get(0).getY()+dy*mtemp);
            // Edge 5–0: vertex 0 stays and vertex 5 is scaled, and chaining shifts vertices 4, 3
            // and 2 by the same offset; vertex 1 keeps its place.
            curPot3=new MapPos(curPot2.getX()+(Data.get(4).getX()-Data.get(5).getX()),curPot2.getY()+(Data.get(4).getY()-Data.get(5).getY()));
            MapPos curPot4=new MapPos(curPot3.getX()+(Data.get(3).getX()-Data.get(4).getX()),curPot3.getY()+(Data.get(3).getY()-Data.get(4).getY()));
            MapPos curPot5=new MapPos(curPot4.getX()+(Data.get(2).getX()-Data.get(3).getX()),curPot4.getY()+(Data.get(2).getY()-Data.get(3).getY()));
            updatePos(2, curPot5);
            updatePos(3, curPot4);
            updatePos(4, curPot3);
            updatePos(5, curPot2);
        }
    }
    //按指定边长调整凸字形的边
    private void setConvexLine(List<MapPos> Data, float length, int changeID){
        // Each branch scales one endpoint of the chosen edge from the other and shifts some
        // neighbouring vertices by the moved endpoint's offset; changeID 1 or any value above 7
        // leaves the shape unchanged.
        double mtemp, dx, dy;
        MapPos curPot2, curPot3, curPot4, curPot5;
        if(changeID==0){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(0),Data.get(1));
            dx=Data.get(1).getX()-Data.get(0).getX();
            dy=Data.get(1).getY()-Data.get(0).getY();
            // Edge 0–1 works as in the rectangle: vertex 0 stays, vertex 1 is scaled and vertex 2
            // follows.
            curPot2=new MapPos(Data.get(0).getX()+dx*mtemp,Data.get(0).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(1).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(1).getY()));
            updatePos(1, curPot2);
            updatePos(2, curPot3);
        }else if(changeID==1){
            return;
        }else if(changeID==2){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(2),Data.get(3));
            dx=Data.get(2).getX()-Data.get(3).getX();
            dy=Data.get(2).getY()-Data.get(3).getY();
            // Edge 2–3: vertex 3 stays, vertex 2 is scaled and vertex 1 follows.
            curPot2=new MapPos(Data.get(3).getX()+dx*mtemp,Data.get(3).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(1).getX()-Data.get(2).getX()),curPot2.getY()+(Data.get(1).getY()-Data.get(2).getY()));
            updatePos(1, curPot3);
            updatePos(2, curPot2);
        }else if(changeID==3){
            // Edge 3–4 is measured from vertex 4, which stays; vertex 3 is scaled and vertex 2
            // follows.
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(4),Data.get(3));
            dx=Data.get(3).getX()-Data.get(4).getX();
            dy=Data.get(3).getY()-Data.get(4).getY();
            curPot2=new MapPos(Data.get(4).getX()+dx*mtemp,Data.get(4).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(3).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(3).getY()));
            updatePos(2, curPot3);
            updatePos(3, curPot2);
        }else if(changeID==4){
            // Edge 4–5: vertex 4 stays, vertex 5 is scaled and vertex 6 follows.
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(5),Data.get(4));
            dx=Data.get(5).getX()-Data.get(4).getX();
            dy=Data.get(5).getY()-Data.get(4).getY();
            curPot2=new MapPos(Data.get(4).getX()+dx*mtemp,Data.get(4).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(6).getX()-Data.get(5).getX()),curPot2.getY()+(Data.get(6).getY()-Data.get(5).getY()));
            updatePos(5, curPot2);
            updatePos(6, curPot3);
        }else if(changeID==5){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(6),Data.get(5));
            dx=Data.get(5).getX()-Data.get(6).getX();
            dy=Data.get(5).getY()-Data.get(6).getY();
            // Edge 5–6: vertex 6 stays and vertex 5 is scaled. Vertices 4, 3 and 2 are placed at
            // their old offsets from vertex 5, i.e. shifted by vertex 5's displacement, so the run
            // from 2 to 5 moves as one block.
            curPot2=new MapPos(Data.get(6).getX()+dx*mtemp,Data.get(6).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(4).getX()-Data.get(5).getX()),curPot2.getY()+(Data.get(4).getY()-Data.get(5).getY()));

            curPot4=new MapPos(curPot2.getX()+(Data.get(3).getX()-Data.get(5).getX()),curPot2.getY()+(Data.get(3).getY()-Data.get(5).getY()));
            curPot5=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(5).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(5).getY()));

            updatePos(2, curPot5);
            updatePos(3, curPot4);
            updatePos(4, curPot3);
            updatePos(5, curPot2);
        }else if(changeID==6){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(6),Data.get(7));
            dx=Data.get(6).getX()-Data.get(7).getX();
            dy=Data.get(6).getY()-Data.get(7).getY();
            // Edge 6–7: vertex 7 stays, vertex 6 is scaled and vertex 5 follows.
            curPot2=new MapPos(Data.get(7).getX()+dx*mtemp,Data.get(7).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(5).getX()-Data.get(6).getX()),curPot2.getY()+(Data.get(5).getY()-Data.get(6).getY()));
            updatePos(5, curPot3);
            updatePos(6, curPot2);
        }else if(changeID==7){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(7),Data.get(0));
            dx=Data.get(7).getX()-Data.get(0).getX();
            dy=Data.get(7).getY()-Data.get(0).getY();
            // Edge 7–0: vertex 0 stays and vertex 7 is scaled; vertices 2 to 6 keep their old
            // offsets from vertex 7, so the run 2–7 shifts together while vertices 0 and 1 stay.
            curPot2=new MapPos(Data.get(0).getX()+dx*mtemp,Data.get(0).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(6).getX()-Data.get(7).getX()),curPot2.getY()+(Data.get(6).getY()-Data.get(7).getY()));

            curPot4=new MapPos(curPot2.getX()+(Data.get(5).getX()-Data.get(7).getX()),curPot2.getY()+(Data.get(5).getY()-Data.get(7).getY()));
            curPot5=new MapPos(curPot2.getX()+(Data.get(4).getX()-Data.get(7).getX()),curPot2.getY()+(Data.get(4).getY()-Data.get(7).getY()));
            MapPos curPot6=new MapPos(curPot2.getX()+(Data.get(3).getX()-Data.get(7).getX()),curPot2.getY()+(Data.get(3).getY()-Data.get(7).getY()));
            MapPos curPot7=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(7).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(7).getY()));
            updatePos(2, curPot7);
            updatePos(3, curPot6);
            updatePos(4, curPot5);
            updatePos(5, curPot4);
            updatePos(6, curPot3);
            updatePos(7, curPot2);
        }
    }
    //按指定边长调整溢出形的边
    private void setSpillLine( List<MapPos> Data, float length,int changeID){
        // Branches match the convex shape except edges 2, 4 and 6, which also check a length or
        // move vertices 1 and 2; changeID 1 or any value above 7 does nothing.
        double mtemp, dx, dy;
        MapPos curPot2, curPot3, curPot4, curPot5;
        if(changeID==0){
            mtemp=length/ Spatialcalculate.toMetersMapPos(Data.get(0),Data.get(1));
            dx=Data.get(1).getX()-Data.get(0).getX();
            dy=Data.get(1).getY()-Data.get(0).getY();
            // Edge 0–1: vertex 0 stays, vertex 1 is scaled and vertex 2 follows.
            curPot2=new MapPos(Data.get(0).getX()+dx*mtemp,Data.get(0).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(1).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(1).getY()));
            updatePos(1 , curPot2);
            updatePos(2 , curPot3);
        }else if(changeID==1){
            return;
        }else if(changeID==2){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(2),Data.get(3));
            dx=Data.get(2).getX()-Data.get(3).getX();
            dy=Data.get(2).getY()-Data.get(3).getY();
            // For edge 2 the direction and scale come from the vector 3→2, but the new vertex 1 is
            // placed from vertex 0 along that vector, and vertex 2 keeps its old offset from
            // vertex 1.
            curPot2=new MapPos(Data.get(0).getX()+dx*mtemp,Data.get(0).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(1).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(1).getY()));
            double outEdge = Spatialcalculate.toMetersMapPos(Data.get(4),Data.get(5));

            // Nothing is updated, and a toast is shown, when the distance from vertex 0 to the new
            // vertex 1 is not larger than the distance between vertices 4 and 5; an equal distance
            // is rejected too.
            if (Spatialcalculate.toMetersMapPos(curPot2,Data.get(0)) <= outEdge) {
                ToastUtil.showMsg(mContext,"外边长不能小于内边长");
                return;
            }
            updatePos(1 , curPot2);
            updatePos(2 , curPot3);
        }else if(changeID==3){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(4),Data.get(3));
            dx=Data.get(3).getX()-Data.get(4).getX();
            dy=Data.get(3).getY()-Data.get(4).getY();
            // Edge 3–4: vertex 4 stays, vertex 3 is scaled and vertex 2 follows.
            curPot2=new MapPos(Data.get(4).getX()+dx*mtemp,Data.get(4).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(3).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(3).getY()));
            updatePos(2 , curPot3);
            updatePos(3 , curPot2);
        }else if(changeID==4){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(5),Data.get(4));
            dx=Data.get(5).getX()-Data.get(4).getX();
            dy=Data.get(5).getY()-Data.get(4).getY();
            // Edge 4–5: vertex 4 stays, vertex 5 is scaled and vertex 6 follows.
            curPot2=new MapPos(Data.get(4).getX()+dx*mtemp,Data.get(4).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(6).getX()-Data.get(5).getX()),curPot2.getY()+(Data.get(6).getY()-Data.get(5).getY()));
            // Vertices 1 and 2 also shift by vertex 5's displacement: if vertex 5 moves by (0,−3),
            // vertices 1, 2 and 6 all move by (0,−3).
            MapPos in1 =new MapPos(Data.get(1).getX()+(curPot2.getX()-Data.get(5).getX()),Data.get(1).getY()+(curPot2.getY()-Data.get(5).getY()));
            MapPos in2 =new MapPos(Data.get(2).getX()+(curPot2.getX()-Data.get(5).getX()),Data.get(2).getY()+(curPot2.getY()-Data.get(5).getY()));
            updatePos(1, in1);
            updatePos(2, in2);
            updatePos(5, curPot2);
            updatePos(6, curPot3);
        }else if(changeID==5){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(6),Data.get(5));
            dx=Data.get(5).getX()-Data.get(6).getX();
            dy=Data.get(5).getY()-Data.get(6).getY();
            // Edge 5–6: vertex 6 stays, vertex 5 is scaled, and vertices 4, 3 and 2 move by the
            // same offset; vertex 1 is not moved here.
            curPot2=new MapPos(Data.get(6).getX()+dx*mtemp,Data.get(6).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(4).getX()-Data.get(5).getX()),curPot2.getY()+(Data.get(4).getY()-Data.get(5).getY()));

            curPot4=new MapPos(curPot2.getX()+(Data.get(3).getX()-Data.get(5).getX()),curPot2.getY()+(Data.get(3).getY()-Data.get(5).getY()));
            curPot5=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(5).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(5).getY()));

            updatePos(2, curPot5);
            updatePos(3, curPot4);
            updatePos(4, curPot3);
            updatePos(5, curPot2);
        }else if(changeID==6){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(7),Data.get(6));
            dx=Data.get(6).getX()-Data.get(7).getX();
            dy=Data.get(6).getY()-Data.get(7).getY();
            // Edge 6–7: vertex 7 stays, vertex 6 is scaled and vertex 5 follows.
            curPot2=new MapPos(Data.get(7).getX()+dx*mtemp,Data.get(7).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(5).getX()-Data.get(6).getX()),curPot2.getY()+(Data.get(5).getY()-Data.get(6).getY()));
            // curPot3 minus the old vertex 5 equals vertex 6's displacement, so vertices 1 and 2
            // shift by the same amount as vertices 5 and 6.
            MapPos in1 =new MapPos(Data.get(1).getX()+(curPot3.getX()-Data.get(5).getX()),Data.get(1).getY()+(curPot3.getY()-Data.get(5).getY()));
            MapPos in2 =new MapPos(Data.get(2).getX()+(curPot3.getX()-Data.get(5).getX()),Data.get(2).getY()+(curPot3.getY()-Data.get(5).getY()));
            updatePos(1, in1);
            updatePos(2, in2);
            updatePos(5, curPot3);
            updatePos(6, curPot2);
        }else if(changeID==7){
            mtemp=length/Spatialcalculate.toMetersMapPos(Data.get(7),Data.get(0));
            dx=Data.get(7).getX()-Data.get(0).getX();
            dy=Data.get(7).getY()-Data.get(0).getY();
            // Edge 7–0: vertex 0 stays, vertex 7 is scaled and vertices 2 to 6 move with it;
            // vertex 1 is left in place.
            curPot2=new MapPos(Data.get(0).getX()+dx*mtemp,Data.get(0).getY()+dy*mtemp);
            curPot3=new MapPos(curPot2.getX()+(Data.get(6).getX()-Data.get(7).getX()),curPot2.getY()+(Data.get(6).getY()-Data.get(7).getY()));

            curPot4=new MapPos(curPot2.getX()+(Data.get(5).getX()-Data.get(7).getX()),curPot2.getY()+(Data.get(5).getY()-Data.get(7).getY()));
            curPot5=new MapPos(curPot2.getX()+(Data.get(4).getX()-Data.get(7).getX()),curPot2.getY()+(Data.get(4).getY()-Data.get(7).getY()));
            MapPos curPot6=new MapPos(curPot2.getX()+(Data.get(3).getX()-Data.get(7).getX()),curPot2.getY()+(Data.get(3).getY()-Data.get(7).getY()));
            MapPos curPot7=new MapPos(curPot2.getX()+(Data.get(2).getX()-Data.get(7).getX()),curPot2.getY()+(Data.get(2).getY()-Data.get(7).getY()));
            updatePos(2, curPot7);
            updatePos(3, curPot6);
            updatePos(4, curPot5);
            updatePos(5, curPot4);
            updatePos(6, curPot3);
            updatePos(7, curPot2);
        }
    }




}
