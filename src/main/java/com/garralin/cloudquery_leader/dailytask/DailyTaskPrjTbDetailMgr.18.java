/*
 * Drives a map-linked detail panel for one task gallery: it draws the task's shapes and its media
 * markers into one vector data source, and it keeps the navigation, cloud and video icons and the
 * bottom buttons in step with the gallery's state. The showLayout overloads store the sub-range or
 * parcel to show, then reach the no-argument showLayout. That method registers the cloud-result
 * and task-change receivers and adds the layout. removeLayout unregisters both receivers and
 * clears the map data, so the two calls must stay paired. Shared state is mainly medias,
 * arrowMarkers, m_vdsPolygon and the mode flags mIsOnlinePreview and mCanCancel.
 */
package com.garralin.cloudquery_leader.dailytask;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.video.db.VideoDbManager;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Handles the panel's clicks, and receives keyboard show and hide callbacks through showBaord,
 * which hides or restores the bottom controls around the soft keyboard.
 */
public class DailyTaskPrjTbDetailMgr extends BaseUIMgr implements View.OnClickListener ,BaseFragment.OnKeyBoardLister{
    private ViewGroup snapDetailLayout;
    private ImageView snapDetailIvNav;
    private ImageView snapDetailIvCloud;
    private LinearLayout bottomAction;
    private LinearLayout delPhotoReal,savePhotoReal;
    /**
     * Say which fragment is showing, so that showBaord knows which button set to restore when the
     * keyboard closes; the situation fragment is checked before the basic-info one.
     */
    private boolean isShowJbxxFG,isShowSituatFG;

    private ScrollLayout scrollLayout;
    private BaseJbxxFragment jbxxFragment;
    private BaseWithAudioFragment situationFragment;
    private LinearLayout bottomActionLayout;
    /**
     * When true, the save layout is never shown and the cancel-share button takes its place once
     * the keyboard closes.
     */
    private boolean mCanCancel;
    /**
     * In online preview, medias is not reloaded from the local database, and the cloud icon always
     * shows its plain image.
     */
    private boolean mIsOnlinePreview;
    private Button bottomSaveShareBtn,bottomCancelShareBtn;
    private ImageView task_detail_video_iv;
    private LinearLayout task_detail_video_ll;
    private TextView task_detail_video_tv;
    private View dikuaiImg;
    private TaskPrj taskPrj;
    private Gallery gallery;
    /**
     * Filled by refreshLayerDatas, except in online preview, and searched by media id in
     * setArrowMSEL, so selection only finds media loaded by the last refresh.
     */
    private List<Media> medias = new ArrayList<>();
    private Projection m_proj;
    /**
     * Holds the task shapes, the media markers and the camera-range polygon; it is cleared before
     * each full redraw and on removeLayout.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Markers keyed by media id; setArrowMSEL walks every key to style, show or hide each marker.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    /**
     * Receives error text from the gallery database reads; it is never cleared here, so messages
     * build up.
     */
    private StringBuffer error = new StringBuffer();
    private GpsUtils mGpsUtils;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private CloudResultReciver cloudResultReciver;
    private GalleryDelReceiver mGalleryDelReceiver;
    /**
     * Set by GalleryDelReceiver when this gallery's id arrives in a removal broadcast, and reset
     * in removeLayout.
     */
    private boolean mIsDeleted = false;
    private StringBuffer strErr = new StringBuffer();
    /**
     * Removed from the data source at the start of every setArrowMSEL call.
     */
    private Marker playingVideoMaker;
    /**
     * Set by the sub-range overload of showLayout; while view_fg_fz is visible, only this range's
     * media are drawn.
     */
    private TaskJflzFw showJflzFw;
    private View view_fg_fz;
    /**
     * Always the inverse of the last argument to setSnapSaveBtVisiable, even when that method
     * returns early.
     */
    private boolean showBottomAction = false;

    private TaskLzgdTb showLzgdTb;
    /**
     * Camera field-of-view polygon for the selected type-5 media; it is replaced on every
     * selection.
     */
    private Polygon playingPolygon;

    /**
     * Registered for the "task.change" action in showLayout. It marks the panel deleted only for
     * removal broadcasts (isAdd false) whose taskIds list holds this gallery's id.
     */
    class  GalleryDelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra counts as an add, so it is ignored.
            boolean isAdd = intent.getBooleanExtra("isAdd",true);
            if(!isAdd){
                ArrayList<String> ids = intent.getStringArrayListExtra("taskIds");
                if(ids!=null && gallery!=null && gallery.getId()!=null && ids.contains(gallery.getId())){
                    mIsDeleted = true;
                }
            }
        }
    }


    //全部需要刷新的图层刷新一遍
    public void refreshLayerDatas(boolean needLocate){
        // Both are emptied first so the redraw below does not stack duplicates and no stale
        // markers remain in the map.
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        boolean needLc = false;
        boolean isJflz = (taskPrj instanceof TaskJflzPrj);
        boolean isLzgdTb = (taskPrj instanceof TaskLzgdPrj);
        // Non-main parcels (or ranges, below) are drawn before the main shape, only when sffz is
        // 1.
        if(isLzgdTb && ((TaskLzgdPrj)taskPrj).getSffz()==1){//需要展示非主-图斑
            showGalleryNotMainShapeLayer();
        }
        if(isJflz && ((TaskJflzPrj)taskPrj).getSffz()==1){//需要展示非主-范围
            showJflzFwNotMainShapeLayer();
        }
        // Chooses the main shape: bizId "7" draws the project range, bizId "-7" of type "TB" draws
        // the parcel, and any other task draws the gallery's own shape.
        if("7".equals(taskPrj.getBizId())){
            showJflzPrjShapeLayer();
        }else if("-7".equals(taskPrj.getBizId()) && "TB".equals(((TaskLzgdPrj)taskPrj).getType())){
            showLzgdTBShapeLayer();
        }else{
            showGalleryShapeLayer();
        }
        // When a Jflz sub-range panel is visible, only that range's media are drawn. Otherwise,
        // outside online preview, the field medias is reloaded from the local database. In online
        // preview the current list is kept and redrawn, and nothing is located.
        if("7".equals(taskPrj.getBizId()) && view_fg_fz.getVisibility()==View.VISIBLE && showJflzFw!=null){
            showJflzFzMediaLayer(showJflzFw);
            needLc = needLocate;
        }else if(!mIsOnlinePreview){
            medias.clear();
            // When the read fails, medias stays empty, nothing is drawn and needLc stays false, so
            // the map does not move.
            if(GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(),medias,error)){
                for(Media media : medias){
                    // Only media types 1, 2, 5 and 7 get markers; other types are loaded into
                    // medias but not drawn.
                    if(media.getType() == 1
                            || media.getType() == 2
                            || media.getType() == 5
                            || media.getType() == 7){
                        showMediaLayer(media);
                    }
                }
                needLc = needLocate;
            }
        }else{
            for(Media media : medias){
                if(media.getType() == 1
                        || media.getType() == 2
                        || media.getType() == 5
                        || media.getType() == 7){
                    showMediaLayer(media);
                }
            }
        }
        // Locates only when the caller asked and the media branch above ran; online preview never
        // locates.
        if(needLc){
            locate(false);
        }
    }

    //图标点位的导航图标
    public void refreshNavIcon(){
        boolean hasPoint = false;
        // Gallery geometry takes precedence; media positions are checked only when the gallery has
        // no point list.
        if(MapUtil.getGeoPointList(gallery)!=null){
            hasPoint = true;
        }else{
            if(mIsOnlinePreview){
                for(Media media : medias){
                    // A type-1 media counts only with both latitude and longitude non-zero; a zero
                    // in either is treated as having no position.
                    if(media.getType() == 1 && media.getLat() != 0.0 && media.getLon() != 0.0){
                        hasPoint = true;
                        break;
                    }
                }
            }else{
                // A local list shadows the field, so this check leaves the displayed medias
                // untouched.
                List<Media> medias = new ArrayList<>();
                if(GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(),medias,error)){
                    for(Media media : medias){
                        if(media.getType() == 1 && media.getLat() != 0.0 && media.getLon() != 0.0){
                            hasPoint = true;
                            break;
                        }
                    }
                }
            }
        }
        // The icon is marked selected when no point exists, so selected means nothing to navigate
        // to.
        if(hasPoint){
            snapDetailIvNav.setSelected(false);
        }else{
            snapDetailIvNav.setSelected(true);
        }
    }


    @Override
    public void removeLayout() {
        super.removeLayout();
        mIsDeleted = false;
        // snapDetailLayout is non-null only while the panel is laid out, so map data is cleared
        // only on a real teardown.
        if(snapDetailLayout!=null){
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }
        if(mGpsUtils!=null && mOnSatelliteListener!=null){
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }
        if(mGpsUtils!=null) {
            mGpsUtils.removeSatelliteListener();
        }
        // Each receiver is nulled after unregistering so that the null checks in showLayout
        // register it again next time.
        if(cloudResultReciver!=null){
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
        if(mGalleryDelReceiver!=null){
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }
        // Any exception from the release is ignored, so teardown still finishes.
        try{
            MediaManager.release();
        }catch (Exception ex){

        }
    }

    //云服务的图标
    public void resetCloudIcon(){
        // Without a request id or in preview, there is no cloud query to inspect.
        if(mIsOnlinePreview || TextUtils.isEmpty(gallery.getRequestId())){
            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
            return;
        }
        CloudServiceRoot root = new CloudServiceRoot();
        root.setRequestId(gallery.getRequestId());
        // If the query cannot be read, the icon keeps whatever image it had.
        if(CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root,strErr)){
            List<String> ings = new ArrayList<>();
            List<String> finish = new ArrayList<>();
            // State 1 counts as running and state 3 as finished; any other state counts as
            // neither. For example, three services in states 3, 3 and 2: none running, 2 finished
            // of 3, so the in-progress icon is shown. An empty service list gives 0 of 0 finished
            // and the plain icon.
            for(BaseCloudService cs:root.getCloudServices()){
                if(cs.state == 1){
                    ings.add(cs.tag);
                }else if(cs.state == 3){
                    finish.add(cs.tag);
                }
            }
            if(ings.size()>0){
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
            }else{
                if(finish.size()==root.getCloudServices().size()){
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
                }else{
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
            }
        }
    }

    //视频的图标
    public void resetVideoIcon(){
        // A pending request shows the yellow round background and the waiting label; otherwise the
        // request button is shown.
        Boolean isRequest = VideoDbManager.getInstance(mContext).isRequestVideo(taskPrj.getBizId(),gallery.getId());
        if(isRequest){
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
            task_detail_video_tv.setText("等待呼叫");
        }
        else{
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round);
            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_request));
            task_detail_video_tv.setText("视频请求");

        }
    }

    //展示/隐藏箭头
    public void setArrowMSEL(String selectID) {
        // The previous selection's extra marker and camera polygon go first, so at most one
        // polygon is drawn at a time.
        if (playingVideoMaker != null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }

        if(playingPolygon!=null){
            m_vdsPolygon.remove(playingPolygon);
            playingPolygon = null;
        }

        // For each marker, the selected id gets the selected style, an empty selectID restores
        // every marker, and any other id is hidden.
        for(String id:arrowMarkers.keySet()){
            if(id.equals(selectID)){
                MapPos mapPos = null;
                for(Media media: medias) {
                    if(media.getId().equals(id)){
                        // Photos (1) center on their own coordinates; videos (2 and 7) center on
                        // the first point of their track, if there is one.
                        if(media.getType() == 1) {
                            arrowMarkers.get(id).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(id).setVisible(true);
                            mapPos = new MapPos( media.getLon(), media.getLat());
                        }else if(media.getType() == 2){
                            arrowMarkers.get(id).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(id).setVisible(true);
                            if(media.getVideoLocation()!=null && media.getVideoLocation().itemsList!=null && media.getVideoLocation().itemsList.size()>0){
                                mapPos = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
                            }
                        }else if(media.getType() == 5){
                            arrowMarkers.get(id).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(id).setVisible(true);
                            // A zero latitude or longitude leaves mapPos null, so the map is not
                            // recentred for that media.
                            if(media.getLon()!=0 && media.getLat()!=0){
                                mapPos = new MapPos( media.getLon(), media.getLat());
                            }
                            // Brings a negative azimuth into 0–360: -30 becomes 330, while 45
                            // stays 45.
                            double angle = Double.valueOf(media.getAzimuth()) < 0 ? (Double.valueOf(media.getAzimuth()) + 360) : Double.valueOf(media.getAzimuth());
                            MapPosVectorVector outerPoly = new MapPosVectorVector();

                            PolygonStyleBuilder plgStyleBuilder = new PolygonStyleBuilder();
                            plgStyleBuilder.setColor(new Color(0x33FF0000));

                            LineStyleBuilder lineStyleBuilder= new LineStyleBuilder();
                            lineStyleBuilder.setColor(new Color((int)0xFF0000FF));
                            lineStyleBuilder.setWidth(2);

                            plgStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());

                            //相机视角范围
                            Polygon outerPoly1 = PhotoRangeCalculate.getPhotoRangePolygon(mContext,m_proj,media.getAltitude(),angle,media.getYuntai(),77,media.getLon(), media.getLat(),plgStyleBuilder.buildStyle());
                            // Stored even when null, so the next selection only removes a polygon
                            // that was really added.
                            playingPolygon = outerPoly1;
                            if(outerPoly1!=null){
                                m_vdsPolygon.add(outerPoly1);
                            }
                        }else if(media.getType() == 7){
                            arrowMarkers.get(id).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(id).setVisible(true);
                            if(media.getVideoLocation()!=null && media.getVideoLocation().itemsList!=null && media.getVideoLocation().itemsList.size()>0){
                                mapPos = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
                            }
                        }
                        // Stops at the first media with this id; later duplicates are not styled.
                        break;
                    }
                }
                if(mapPos!=null){
                    // Converted with PubDef.MapPos84ToGeoPoint before moveToCenter.
                    moveToCenter(PubDef.MapPos84ToGeoPoint(mapPos));
                }
            }else if(selectID.equals("")){
                for(Media media: medias) {
                    if(media.getId().equals(id)) {
                        if (media.getType() == 5 || media.getType() == 7) {
                            // Types 5 and 7 return to the plane photo-point icon; the rest return
                            // to the normal style.
                            arrowMarkers.get(id).setStyle(getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                        }else{
                            arrowMarkers.get(id).setStyle(getNomalMSB().buildStyle());
                        }
                    }
                }
                arrowMarkers.get(id).setVisible(true);
            }else {
                arrowMarkers.get(id).setVisible(false);
            }
        }
    }

    //底部录音删除保存等按钮是否可用
    public void setBottomActionVisiable(boolean canDel,boolean canSave){
        // Null checks allow this call before the buttons are inflated.
        if(delPhotoReal!=null){
            delPhotoReal.setVisibility(canDel ? View.VISIBLE : View.GONE);
        }
        if(savePhotoReal!=null){
            savePhotoReal.setVisibility(canSave ? View.VISIBLE : View.GONE);
        }
    }

    //保存按钮是否不可用
    public void setSnapSaveBtVisiable(boolean visible){
        showBottomAction = !visible;
        if(visible){
            bottomActionLayout.setVisibility(View.GONE);
        }else{
            // In cancel or preview mode, the save layout stays hidden even when asked to show.
            if(mCanCancel||mIsOnlinePreview){
                return;
            }
            bottomActionLayout.setVisibility(View.VISIBLE);
        }
    }

    //弹出键盘
    @Override
    public void showBaord(boolean isShow) {
        // Runs only while the scroll panel is visible; otherwise keyboard changes are ignored.
        if(scrollLayout!=null && scrollLayout.getVisibility() == View.VISIBLE){
            if(isShow){
                // With the keyboard up, the panel is collapsed and locked so it cannot be dragged,
                // and every visible action control is hidden.
                scrollLayout.setToClosed();
                scrollLayout.setEnable(false);
                if(!mIsOnlinePreview && bottomAction.getVisibility() == View.VISIBLE){
                    bottomAction.setVisibility(View.GONE);
                }
                if(!mIsOnlinePreview && dikuaiImg.getVisibility() == View.VISIBLE){
                    dikuaiImg.setVisibility(View.GONE);
                }
                if(mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.VISIBLE){
                    bottomSaveShareBtn.setVisibility(View.GONE);
                }
                if(mCanCancel && bottomCancelShareBtn.getVisibility() == View.VISIBLE){
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }else{
                scrollLayout.setEnable(true);
                // Nothing is restored when the panel has been exited, though dragging is enabled
                // again.
                if(scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT){
                    if(situationFragment!=null && isShowSituatFG){
                        if(mIsOnlinePreview){
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.VISIBLE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        }else{
                            if(!mCanCancel){
                                bottomAction.setVisibility(View.VISIBLE);
                                dikuaiImg.setVisibility(View.GONE);
                                bottomSaveShareBtn.setVisibility(View.GONE);
                                bottomCancelShareBtn.setVisibility(View.GONE);
                            }else{
                                bottomAction.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.GONE);
                                bottomSaveShareBtn.setVisibility(View.GONE);
                                bottomCancelShareBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    }else if(jbxxFragment!=null && isShowJbxxFG){
                        if(mIsOnlinePreview){
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.VISIBLE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        }else{
                            if(!mCanCancel){
                                bottomAction.setVisibility(View.GONE);
                                // The parcel image is hidden for Lzgd or Jflz tasks whose sffz is
                                // not 2. For example, a TaskLzgdPrj with sffz 1 hides it, sffz 2
                                // shows it, and a task of neither type always shows it.
                                if((taskPrj instanceof TaskLzgdPrj && ((TaskLzgdPrj)taskPrj).getSffz()!=2)
                                        || (taskPrj instanceof  TaskJflzPrj && ((TaskJflzPrj)taskPrj).getSffz()!=2)) {
                                    dikuaiImg.setVisibility(View.GONE);
                                }else{
                                    dikuaiImg.setVisibility(View.VISIBLE);
                                }
                                bottomSaveShareBtn.setVisibility(View.GONE);
                                bottomCancelShareBtn.setVisibility(View.GONE);
                            }else{
                                bottomAction.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.GONE);
                                bottomSaveShareBtn.setVisibility(View.GONE);
                                bottomCancelShareBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        // Receivers are created only when null, so calling showLayout twice does not register them
        // twice.
        if(cloudResultReciver == null){
            cloudResultReciver = new CloudResultReciver();
            mContext.registerReceiver(cloudResultReciver, new IntentFilter("new.cloud.result"));
        }
        if(mGalleryDelReceiver == null){
            mGalleryDelReceiver = new GalleryDelReceiver();
            mContext.registerReceiver(mGalleryDelReceiver, new IntentFilter("task.change"));
        }
        if(mGpsUtils!=null){
            mGpsUtils.addSatelliteListener();
        }
        // Receivers and the satellite listener are set up before the layout is added.
        addLayout();
        ((MainActivity)mContext).hideSobotBtn();
        ((MainActivity)mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext,10f), DensityUtil.getRealHeight(mContext)*0.5f+DensityUtil.dip2px(mContext,120f)));
    }

    public void showLayout(TaskPrj taskPrj,Gallery gallery){
        // Passes false and null for every optional argument. It does not reset showJflzFw or
        // showLzgdTb, so values from an earlier call remain.
        showLayout(taskPrj,gallery,false,false,false,null,null,null,null,null,false);
    }

    public void showLayout(TaskPrj taskPrj,Gallery gallery,TaskJflzFw taskJflzFw){
        // Assigned before delegating, so the range is already stored when the full overload runs.
        showJflzFw = taskJflzFw;
        showLayout(taskPrj,gallery,false,false,false,null,null,null,null,null,false);
    }

    public void showLayout(TaskPrj taskPrj,Gallery gallery,TaskLzgdTb taskLzgdTb){
        // Assigned before delegating, like the range overload above.
        showLzgdTb = taskLzgdTb;
        showLayout(taskPrj,gallery,false,false,false,null,null,null,null,null,false);
    }

}
