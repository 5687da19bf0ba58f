/*
 * Drives a map screen that shows the missions of one task and area as clickable polygons with
 * number labels, together with per-tab counts, a number search and popups for the base map and the
 * fill style. setData loads the missions from WyjzDbManager into mLayerMissionList, counts them
 * per tab and draws each shape into two local vector data sources whose layers sit on the
 * MainActivity map view; tab switches and searches do not reload, they only derive
 * mFilterMissionList and change visibility and zoom. Broadcast receivers registered on first build
 * redraw at once while the layout is visible, and otherwise leave flags that showLayoutFromStack
 * consumes. Hiding removes the layers and saves the camera, showing from the stack restores both,
 * and going back destroys everything and unregisters the receivers.
 */
package com.garralin.cloudquery_leader.wyjz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.PolygonFillStyle;
import com.garralin.cloudquery_leader.wyjz.bean.TabType;
import com.garralin.cloudquery_leader.wyjz.bean.Task;
import com.garralin.cloudquery_leader.wyjz.bean.TaskAreaEntity;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns one view tree, two vector layers and six receivers; initUI and initBroadcast run once per
 * build in addLayout, and destroyLayout drops all three so the next show builds them again.
 */
public class TaskOnMapMgr extends BaseUIMgr{
    private final static String TAG = "TaskOnMapMgr";
    /*
     * 任务列表地图上视图
     */
    private ViewGroup mTaskOnMapLayout;
    private View top_back;
    private ViewGroup rl_tuceng;
    private TextView tv_tuceng_name;
    private ImageView iv_tuceng;
    private ViewGroup top_right;
    private ImageView top_iv_right;
    private TextView top_tv_right;
    private GwEditText et_searchkey;
    private TextView tv_search;
    private ViewGroup rl_header_my;
    private ViewGroup rl_header_yjz;
    private ViewGroup rl_header_wjz;
    private TextView header_tv_my_num;
    private TextView header_tv_yjz_num;
    private TextView header_tv_wjz_num;
    private TextView tv_areaname;
    private View iv_add;
    private View switchMapTypeView;
    private View switchTransparentView;
    /**
     * Tab selected on each build and forced back by searchBh before every search; its filter keeps
     * missions of every state.
     */
    private static final TabType TAB_DEFAULT = TabType.MY;
    private TabType mSelTab = TAB_DEFAULT;
    private ImageView gps_status_iv;
    private TextView gps_status_tv;
    /**
     * Chooses the fill alpha used for new polygons in addSingleJctb and for restyling in
     * setTransparent; only the fill popup changes it, so it survives hiding and rebuilding.
     */
    private PolygonFillStyle mPolygonFillStyle = PolygonFillStyle.NONE;//多边形填充样式


    /**
     * Its code, together with the area code of mTaskAreaEntity, selects the missions read from the
     * database; both must be set through setData before any refresh runs.
     */
    private Task mTask;
    //隐藏时保存的地图缩放层级、中心点
    private MapPos mCenterPos;
    private float mZoomLevel;

    /**
     * Message code that the polygon click listener sends to mHandler once the last element of a
     * tap has been reported.
     */
    private final static int POLYGON_CLICK = 1;

    private TaskAreaEntity mTaskAreaEntity;
    /**
     * Full mission list for the current task and area, reloaded from the database on each refresh;
     * each entry carries its own polygon and label overlays.
     */
    private List<Mission> mLayerMissionList = new ArrayList<>();//图层任务
    /**
     * Subset of mLayerMissionList for the current tab and search key; filtMissions returns a new
     * list each time, so this field is mostly replaced, and searchBh refills it with every mission
     * when nothing matches.
     */
    private List<Mission> mFilterMissionList = new ArrayList<>();//过滤后任务
    /**
     * Missions hit by the current tap, without duplicate ids; filled by OnPolygonClickListener and
     * emptied after a mission is shown or the choice dialog closes.
     */
    private List<Mission> mClickedMissionList = new ArrayList<>();//点击的任务（多个）
	private Projection mProj = null;
    //绘制图层
    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Shapes and labels live in separate sources so both can be cleared and redrawn together while
     * their layers stay on the map.
     */
    private LocalVectorDataSource m_vdsText = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerText = null;
    /**
     * Error text filled by the database call in refreshLayerMissionList and written to the log
     * when that call fails.
     */
    private StringBuffer mStrErr = new StringBuffer();
	
    //广播
    private MissionStateBroadcast mMissionStateBroadcast;
    private MissionAddBroadcast mMissionAddBroadcast;
    private MissionDelBroadcast mMissionDelBroadcast;
    private GpsStatusBroadcast mGpsStatusBroadcast;
    private MissionSourceDelBroadcast mMissionSourceDelBroadcast;
    private TaskSourceDelBroadcast mTaskSourceDelBroadcast;
    /**
     * Pending-work flags: each receiver sets its flag and clears it again only when the layout is
     * visible and the work is done at once; showLayoutFromStack performs whatever is still pending
     * when the screen returns.
     */
    private boolean mIsStateChange = false;
    private boolean mIsAddMission = false;
    private boolean mIsDelMission = false;
    private boolean mGpsStatusChange = false;
    private boolean mIsCurTaskMissionSourceDel = false;
    private boolean mIsCurTaskSourceDel = false;

    
    public TaskOnMapMgr(Context context, ViewGroup uiContainer,UIManager uiManager) {
        super(context,uiContainer,uiManager);
        // The context must be the MainActivity, since its projection is read here and its map view
        // is used throughout; any other context fails this cast.
        this.mProj = ((MainActivity)context).getProjection();
    }

    //广播监听
    private class MissionStateBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Set before the visibility check so the change is remembered while the screen is
            // hidden; it is cleared only after the redraw has happened.
            mIsStateChange = true;
            if(isVisible()){
                refreshLayerMissionList();
                setMissionListNumber();
                // Clearing both sources first matters because addMissionOverlays only adds
                // elements; without it every redraw would stack duplicate shapes and labels.
                m_vdsPolygon.clear();//添加前先清空
                m_vdsText.clear();
                addMissionOverlays();
                mIsStateChange = false;
            }
        }
    }
    //广播监听
    private class MissionAddBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mIsAddMission = true;
            // Same reload, recount, clear and redraw order as for a state change, here triggered
            // when a mission is added.
            if(isVisible()){
                refreshLayerMissionList();
                setMissionListNumber();
                m_vdsPolygon.clear();//添加前先清空
                m_vdsText.clear();
                addMissionOverlays();
                mIsAddMission = false;
            }
        }
    }
    //广播监听
    private class MissionDelBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mIsDelMission = true;
            if(isVisible()){
                refreshLayerMissionList();
                setMissionListNumber();
                m_vdsPolygon.clear();//添加前先清空
                m_vdsText.clear();
                addMissionOverlays();
                mIsDelMission = false;
            }
        }
    }

    //广播监听:当GPS状态改变时
    private class GpsStatusBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the satellite indicator is refreshed; while hidden the flag waits for
            // showLayoutFromStack.
            mGpsStatusChange = true;
            if(isVisible()){
                GpsUtils.refreshSatellite(gps_status_iv,gps_status_tv);
                mGpsStatusChange = false;
            }
        }
    }

    //广播监听：作业包地块同步数据,或删除删除地块、或删除任务时
    private class MissionSourceDelBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set only when the event names the task shown here, but while the screen
            // is visible the redraw below runs for any task code.
            String taskcode = intent.getStringExtra("taskcode");
            if(mTask != null && mTask.getCode()!=null && taskcode!=null
                    && mTask.getCode().equals(taskcode)){
                mIsCurTaskMissionSourceDel = true;
            }
            if(isVisible()){
                refreshLayerMissionList();
                setMissionListNumber();
                m_vdsPolygon.clear();//添加前先清空
                m_vdsText.clear();
                addMissionOverlays();
                mIsCurTaskMissionSourceDel = false;
            }
        }
    }

    //广播监听：删除任务时
    private class TaskSourceDelBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String taskcode = intent.getStringExtra("taskcode");
            if(mTask != null && mTask.getCode()!=null && taskcode!=null
                    && mTask.getCode().equals(taskcode)){
                mIsCurTaskSourceDel = true;
            }
            // Unlike the other receivers, this one acts only when the event matches the current
            // task, and then leaves through backBtnClick, which destroys the layout and
            // unregisters this receiver too.
            if(isVisible() && mIsCurTaskSourceDel){
                backBtnClick();
                mIsCurTaskSourceDel = false;
            }
        }
    }

    /**
     * Runs after the layout is built, since tv_tuceng_name and tv_areaname must already exist, so
     * showLayout has to come first; with a null task nothing is loaded or drawn and only the
     * captions are set.
     */
    public void setData(Task mTask, TaskAreaEntity taskAreaEntity){
        this.mTask = mTask;
        this.mTaskAreaEntity = taskAreaEntity;
        tv_tuceng_name.setText(Common.getTaskShowName(this.mTask));
        if(this.mTask != null)
        {
            refreshLayerMissionList();
            setMissionListNumber();
            addMissionOverlays();
        }
        tv_areaname.setText(WyjzUtil.getAreaShowName(mTaskAreaEntity));
    }

    //设置mLayerMissionList数据
    private boolean refreshLayerMissionList()
    {
        // Both lists are emptied first, so on a database failure the screen is left with no
        // missions and the method returns false; the callers shown here do not check that result.
        mLayerMissionList.clear();
        mFilterMissionList.clear();
        if(WyjzDbManager.getInstance(mContext) != null && WyjzDbManager.getInstance(mContext).getTaskAreaMissionListFromDb(mTask.getCode(),mTaskAreaEntity.getAreaCode(),mLayerMissionList,mStrErr))
        {
            // The filter uses the selected tab and the current search text, so a reload keeps the
            // user's current filter in mFilterMissionList.
            mFilterMissionList = filtMissions(mLayerMissionList,mSelTab,et_searchkey.getText().toString().trim());
        }
        else
        {
            LogUtils.e(TAG,"从数据库中获取我的任务失败："+mStrErr);
            return false;
        }
        return true;
    }


    private void initUI(){
        // Inflated without a parent; addLayout attaches it to mUiContainer afterwards.
        mTaskOnMapLayout = (ViewGroup)mInflater.inflate(R.layout.mission_list_map, null);
        top_back = mTaskOnMapLayout.findViewById(R.id.task_list_top_iv_back);
        rl_tuceng = (ViewGroup)mTaskOnMapLayout.findViewById(R.id.task_list_top_rl_tuceng);
        tv_tuceng_name = (TextView)mTaskOnMapLayout.findViewById(R.id.task_list_top_tv_tuceng_name);
        iv_tuceng = (ImageView)mTaskOnMapLayout.findViewById(R.id.task_list_top_iv_tuceng);
        top_right = (ViewGroup)mTaskOnMapLayout.findViewById(R.id.task_list_top_right);
        top_iv_right = (ImageView)mTaskOnMapLayout.findViewById(R.id.task_list_top_right_iv);
        top_tv_right = (TextView)mTaskOnMapLayout.findViewById(R.id.task_list_top_right_tv);
        et_searchkey = (GwEditText)mTaskOnMapLayout.findViewById(R.id.task_list_top_et_key);
        tv_search = (TextView)mTaskOnMapLayout.findViewById(R.id.task_list_top_tv_search);
        rl_header_my = (ViewGroup)mTaskOnMapLayout.findViewById(R.id.task_list_top_rl_my);
        rl_header_yjz = (ViewGroup)mTaskOnMapLayout.findViewById(R.id.task_list_top_rl_yjz);
        rl_header_wjz = (ViewGroup)mTaskOnMapLayout.findViewById(R.id.task_list_top_rl_wjz);
        header_tv_my_num = (TextView)mTaskOnMapLayout.findViewById(R.id.task_list_top_tv_my_num);
        header_tv_wjz_num = (TextView)mTaskOnMapLayout.findViewById(R.id.task_list_top_tv_wjz_num);
        header_tv_yjz_num = (TextView)mTaskOnMapLayout.findViewById(R.id.task_list_top_tv_yjz_num);
        switchMapTypeView = mTaskOnMapLayout.findViewById(R.id.mission_list_map_iv_layer);
        switchTransparentView = mTaskOnMapLayout.findViewById(R.id.mission_list_map_iv_transparent);
        tv_areaname = (TextView)mTaskOnMapLayout.findViewById(R.id.mission_list_map_tv_areaname);
        iv_add = mTaskOnMapLayout.findViewById(R.id.mission_list_map_iv_add);
        gps_status_tv = (TextView)mTaskOnMapLayout.findViewById(R.id.gps_status_tv);
        gps_status_iv = (ImageView)mTaskOnMapLayout.findViewById(R.id.gps_status_iv);

        iv_tuceng.setVisibility(View.GONE);
        tv_tuceng_name.setTextColor(mContext.getResources().getColor(R.color.color_black_ff333333));
        top_tv_right.setText("列表");
        top_iv_right.setImageResource(R.drawable.task_list);
        // The tab is reset to the default and marked in the header on every build, since a
        // destroyed screen starts over.
        mSelTab = TAB_DEFAULT;
        refreshHeadView(mSelTab);

        // initLayer runs last and adds both vector layers to the map, so the layers exist from the
        // first build onward.
        initClick();
        initLayer();
    }

    private void initClick(){
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The back arrow and the top-right list button both leave this screen the same
                // way.
                backBtnClick();
            }
        });
        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                backBtnClick();
            }
        });
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                // Clearing the box runs an empty search, which resets the tab to the default and
                // fits the camera to every mission.
                clearSearch();
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty key is refused here; an empty search happens only through the clear
                // button.
                if (TextUtils.isEmpty(et_searchkey.getText().toString()
                        .trim())) {
                    ToastUtil.showMsg(mContext, "请输入编号");
                    return;
                }
                searchBh(et_searchkey.getText().toString().trim());

            }
        });

        rl_header_my.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchTab(TabType.MY);
            }
        });
        rl_header_wjz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchTab(TabType.WJZ);
            }
        });
        rl_header_yjz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchTab(TabType.YJZ);
            }
        });
        // Hiding first removes this screen's layers and saves the camera, so showLayoutFromStack
        // can restore them later; the new-mission screen is shown before it receives the task and
        // area.
        iv_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //添加图斑
                hiddenLayout();
                mUiMgr.getNewMissionMgr().showLayout();
                mUiMgr.getNewMissionMgr().setTask(mTask,mTaskAreaEntity);//传递当前任务、图层数据
            }
        });
        switchMapTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });
        switchTransparentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransparent(v);
            }
        });
    }
    private void showPopLayer(View v){
        View view = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow,view);
        popupWindow.setTouchable(true);
        // A background drawable is set so the outside-touch setting can dismiss the popup; the
        // interceptor returns false and leaves every touch to normal handling.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);

        // Anchored below the button and shifted 136 dp to the left, converted to pixels for the
        // current screen density.
        popupWindow.showAsDropDown(v,DensityUtil.dip2px(mContext,-136),0);
    }

    private void showTransparent(View v){
        View view = LayoutInflater.from(mContext).inflate(R.layout.transparent_choice, null);
        PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initTransparent(popupWindow,view);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);

        // Unlike the layer popup, this one opens directly below its anchor with no offset.
        popupWindow.showAsDropDown(v,0,0);
    }

    private void initLayerSwitch(final PopupWindow popupWindow, View view){
        final RelativeLayout rl_vecmap = (RelativeLayout)view.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout rl_imgmap = (RelativeLayout)view.findViewById(R.id.layerSwitch_image);
        ImageView iv_switch = (ImageView)view.findViewById(R.id.user_showwp_switch );
        // Map type 2 marks the vector row and 1 the image row; any other value leaves neither row
        // marked.
        int curMapType = ((MainActivity) mContext).getCurMapType();
        if(curMapType == 2){
            rl_vecmap.setSelected(true);
            rl_imgmap.setSelected(false);
        } else if(curMapType == 1){
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(true);
        }
        rl_vecmap.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View p1)
            {
                rl_vecmap.setSelected(true);
                rl_imgmap.setSelected(false);
                ((MainActivity) mContext).showOnlineMapVec();
                popupWindow.dismiss();
            }
        });
        rl_imgmap.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View p1)
            {
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(true);
                ((MainActivity) mContext).showOnlineMapImg();
                popupWindow.dismiss();
            }
        });
    }

    private void initTransparent(final PopupWindow popupWindow, View view){
        final LinearLayout ll_color = (LinearLayout)view.findViewById(R.id.ll_color);
        final LinearLayout ll_half_color = (LinearLayout)view.findViewById(R.id.ll_half_color);
        final LinearLayout ll_no_color = (LinearLayout)view.findViewById(R.id.ll_no_color);
        final ImageView iv_color = (ImageView)view.findViewById(R.id.iv_color);
        final ImageView iv_half_color = (ImageView)view.findViewById(R.id.iv_half_color);
        final ImageView iv_no_color = (ImageView)view.findViewById(R.id.iv_no_color);
        // All three markers are reset first, then only the one matching mPolygonFillStyle is
        // highlighted; NONE and any other value fall to the last branch.
        iv_color.setImageResource(R.drawable.cause_gray);
        iv_half_color.setImageResource(R.drawable.cause_gray);
        iv_no_color.setImageResource(R.drawable.cause_gray);
        if(mPolygonFillStyle == PolygonFillStyle.OPAQUE){
            iv_color.setImageResource(R.drawable.cause_blue);
        }else if(mPolygonFillStyle == PolygonFillStyle.TRANSLUCENT){
            iv_half_color.setImageResource(R.drawable.cause_blue);
        }else {
            iv_no_color.setImageResource(R.drawable.cause_blue);
        }

        // One handler created on the UI thread serves the delayed dismissals of all three rows.
        final Handler handler = new Handler();
        ll_color.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                // Restyling runs only when the choice changes; the popup still closes 100 ms after
                // any row is tapped, including the one already chosen.
                if (mPolygonFillStyle != PolygonFillStyle.OPAQUE) {
                    iv_color.setImageResource(R.drawable.cause_blue);
                    iv_half_color.setImageResource(R.drawable.cause_gray);
                    iv_no_color.setImageResource(R.drawable.cause_gray);
                    mPolygonFillStyle = PolygonFillStyle.OPAQUE;
                    setTransparent();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 100);
            }
        });
        ll_half_color.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                if(mPolygonFillStyle != PolygonFillStyle.TRANSLUCENT){
                    iv_color.setImageResource(R.drawable.cause_gray);
                    iv_half_color.setImageResource(R.drawable.cause_blue);
                    iv_no_color.setImageResource(R.drawable.cause_gray);
                    mPolygonFillStyle = PolygonFillStyle.TRANSLUCENT;
                    setTransparent();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 100);
            }
        });
        ll_no_color.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                if(mPolygonFillStyle != PolygonFillStyle.NONE){
                    iv_color.setImageResource(R.drawable.cause_gray);
                    iv_half_color.setImageResource(R.drawable.cause_gray);
                    iv_no_color.setImageResource(R.drawable.cause_blue);
                    mPolygonFillStyle = PolygonFillStyle.NONE;
                    setTransparent();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 100);
            }
        });
    }

    /**
     * Restyles existing polygons in place instead of rebuilding them, so labels, metadata and
     * visibility stay as they are; only the fill alpha follows the style and the outline always
     * uses the full-alpha colour. Example: TRANSLUCENT with state 1 gives fill 0x88FFCC00 and
     * outline 0xFFFFCC00.
     */
    private void setTransparent(){
        if(mLayerMissionList != null && mLayerMissionList.size() >0){
            for (int i=0;i <mLayerMissionList.size();i++){
                PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
                com.garralin.mobile.styles.LineStyleBuilder lineStyleBuilder1 = new LineStyleBuilder();
                lineStyleBuilder1.setWidth(2.0f);
                // States 0 and 3 share one colour pair and every other state uses the second pair.
                if(mLayerMissionList.get(i).state == 0 ||mLayerMissionList.get(i).state == 3  ){
                    if(mPolygonFillStyle == PolygonFillStyle.OPAQUE){
                        polygonStyleBuilder.setColor(new Color(0xFFFF0000));
                        lineStyleBuilder1.setColor(new Color(0xFFFF0000));
                    }else if(mPolygonFillStyle == PolygonFillStyle.TRANSLUCENT){
                        polygonStyleBuilder.setColor(new Color(0x88FF0000));
                        lineStyleBuilder1.setColor(new Color(0xFFFF0000));
                    }else{
                        polygonStyleBuilder.setColor(new Color(0x00FF0000));
                        lineStyleBuilder1.setColor(new Color(0xFFFF0000));
                    }
                }
                else{
                    if(mPolygonFillStyle == PolygonFillStyle.OPAQUE){
                        polygonStyleBuilder.setColor(new Color(0xFFFFCC00));
                        lineStyleBuilder1.setColor(new Color(0xFFFFCC00));
                    }else if(mPolygonFillStyle == PolygonFillStyle.TRANSLUCENT){
                        polygonStyleBuilder.setColor(new Color(0x88FFCC00));
                        lineStyleBuilder1.setColor(new Color(0xFFFFCC00));
                    }else{
                        polygonStyleBuilder.setColor(new Color(0x00FFCC00));
                        lineStyleBuilder1.setColor(new Color(0xFFFFCC00));
                    }
                }
                polygonStyleBuilder.setLineStyle(lineStyleBuilder1.buildStyle());

                // Missions whose shape was empty or failed to parse have no overlay and are
                // skipped; notifyElementChanged tells the data source that the element's style
                // changed.
                if(mLayerMissionList.get(i).polygonOverlay != null){
                    Log.i("test","111111111111");
                    mLayerMissionList.get(i).polygonOverlay.setStyle(polygonStyleBuilder.buildStyle());
                    m_vdsPolygon.notifyElementChanged(mLayerMissionList.get(i).polygonOverlay);
                }
            }
        }
    }

    /**
     * Both sources use a k-d tree spatial index over the MainActivity projection; the text layer
     * is added after the polygon layer, and layers are added to the map only here and in
     * showLayoutFromStack.
     */
    private void initLayer(){
        //绘制面图层
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE );
        m_vdsText = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE );
        m_layerPolygon = new VectorLayer( m_vdsPolygon );
        m_layerText= new VectorLayer( m_vdsText );
        ( (MainActivity)mContext).getMapView().getLayers().add( m_layerPolygon );
        ( (MainActivity)mContext).getMapView().getLayers().add( m_layerText );

    }

    /**
     * Registers six receivers on plain action strings; they stay registered while the screen is
     * hidden, which is what lets them record pending flags, and are removed only in
     * unregisterReceiver.
     */
    private void initBroadcast(){
        mMissionStateBroadcast = new MissionStateBroadcast();
        mContext.registerReceiver(mMissionStateBroadcast, new IntentFilter("mission.state.change"));

        mMissionAddBroadcast = new MissionAddBroadcast();
        mContext.registerReceiver(mMissionAddBroadcast, new IntentFilter("mission.add"));

        mMissionDelBroadcast = new MissionDelBroadcast();
        mContext.registerReceiver(mMissionDelBroadcast, new IntentFilter("mission.del"));

        mGpsStatusBroadcast = new GpsStatusBroadcast();
        mContext.registerReceiver(mGpsStatusBroadcast, new IntentFilter("gps.count"));

        mMissionSourceDelBroadcast = new MissionSourceDelBroadcast();
        mContext.registerReceiver(mMissionSourceDelBroadcast, new IntentFilter("source.mission.del"));

        mTaskSourceDelBroadcast = new TaskSourceDelBroadcast();
        mContext.registerReceiver(mTaskSourceDelBroadcast, new IntentFilter("source.task.del"));
    }


    //刷新头部视图
    private void refreshHeadView(TabType tabType){
        // Any other tab value leaves the header unchanged.
        switch (tabType) {
            case MY:
                setSelHeadView(rl_header_my);
                break;
            case YJZ:
                setSelHeadView(rl_header_yjz);
                break;
            case WJZ:
                setSelHeadView(rl_header_wjz);
                break;
            default:
                break;
        }
    }

    /**
     * Re-tapping the current tab does nothing; switching clears the search text, so the new filter
     * depends on the tab alone, and non-matching missions are hidden.
     */
    private void switchTab(TabType tabType){
        if (this.mSelTab == tabType){
            return;
        }

        this.mSelTab = tabType;
        refreshHeadView(this.mSelTab);

        et_searchkey.setText("");
        //开始过滤
        mFilterMissionList = filtMissions(mLayerMissionList,mSelTab,et_searchkey.getText().toString().trim());

        showFilteredMissions(true);
    }

    //搜索任务编号
    private void searchBh(String key)
    {
        //先切回Tab默认值，然后进行过滤
        refreshHeadView(mSelTab = TAB_DEFAULT);

        //开始过滤
        mFilterMissionList = filtMissions(mLayerMissionList,mSelTab,key);

        // The tab was forced back to the default, whose filter keeps every state, so the key alone
        // decides the match; with no match the user is told so and the list is refilled with every
        // mission, so the camera fits the whole set.
        if(mFilterMissionList.size() == 0)
        {
            ToastUtil.showMsg(mContext, "未搜索到相关结果");
            mFilterMissionList.addAll(mLayerMissionList);
        }

        // Passing false keeps non-matching missions visible, so a search only moves the camera to
        // the matches and hides nothing.
        showFilteredMissions(false);
    }

    private void clearSearch()
    {
        // An empty key matches every mission, so this resets the tab to the default and fits all
        // mission centres.
        searchBh("");
    }

    //根据指定条件过滤任务列表
    private List<Mission> filtMissions(List<Mission> missionList,TabType tabType,String key){
        // Works on a copy so the source list is never changed, and runs backwards so a removal
        // does not shift entries still to be checked. Example: tab WJZ, key 12: state 1 is dropped
        // by the tab test, state 0 with tbbh A123 is kept, and state 3 with tbbh 9 and an empty
        // ylTbbh is dropped by the key test.
        final List<Mission> missions = new ArrayList<>();
        missions.addAll(missionList);
        for (int i = missions.size()-1; i >= 0; i--) {
            Mission mission = missions.get(i);
            boolean isNeedFilt = false;
            // MY keeps every state, YJZ keeps state 1 only, and WJZ keeps states 0 and 3.
            if (tabType == TabType.MY){

            }else if(tabType == TabType.YJZ){
                if (mission.state != 1)
                {
                    isNeedFilt = true;
                }
            }
            else if(tabType == TabType.WJZ){
                if (mission.state != 0 &&
                        mission.state != 3)
                {
                    isNeedFilt = true;
                }
            }
            if (!isNeedFilt) {
                // An empty key skips the text test; otherwise a mission stays if either its tbbh
                // or its ylTbbh contains the key as a substring.
                if (!TextUtils.isEmpty(key)) {
                    if ((!TextUtils.isEmpty(mission.tbbh) && mission.tbbh.contains(key))
                            || (!TextUtils.isEmpty(mission.ylTbbh) && mission.ylTbbh.contains(key))) {

                    } else {
                        isNeedFilt = true;
                    }
                }
            }

            if (isNeedFilt) {
                missions.remove(mission);
            }
        }
        return missions;
    }

    //设置头部任务列表数量
    private void setMissionListNumber()
    {
        int myMissionSize,yjzMissionSize,wjzMissionSize;
        // Counts come from the unfiltered list, so they do not change with the tab or search.
        // Example: states 0, 1, 3 and 2 give 4 for MY, 1 for YJZ and 2 for WJZ, with state 2
        // counted only under MY.
        List<Mission> myMissions = filtMissions(mLayerMissionList,TabType.MY ,"");
        myMissionSize = myMissions.size();
        yjzMissionSize = 0;
        wjzMissionSize = 0;
        for (Mission mission:myMissions)
        {
            if (mission.state == 1)
            {
                yjzMissionSize++;
            }
            else if (mission.state == 0 || mission.state == 3)
            {
                wjzMissionSize++;
            }
        }
        // WJZ counts states 0 and 3 only, matching the WJZ tab filter.

        header_tv_my_num.setText(myMissionSize+"个");
        header_tv_yjz_num.setText(yjzMissionSize+"个");
        header_tv_wjz_num.setText(wjzMissionSize+"个");
    }

    /**
     * Exactly one header ends selected and disabled, so the active tab cannot be tapped again,
     * while the other two are enabled.
     */
    private void setSelHeadView(View v){
        rl_header_my.setSelected(false);
        rl_header_yjz.setSelected(false);
        rl_header_wjz.setSelected(false);
        rl_header_my.setEnabled(true);
        rl_header_yjz.setEnabled(true);
        rl_header_wjz.setEnabled(true);
        v.setSelected(true);
        v.setEnabled(false);
    }

    @Override
    protected boolean isVisible() {
        // A null layout counts as hidden; otherwise only VISIBLE counts, so the GONE set by
        // hiddenLayout makes receivers defer their work.
        return mTaskOnMapLayout != null && mTaskOnMapLayout.getVisibility() == View.VISIBLE;
    }

    /*
	 * 在地图上添加多边形
	 */
    private void addMissionOverlays(){
        // Draws every mission, not just the filtered ones, and then fits the camera to their
        // centres; the data sources are not cleared here, so callers that redraw clear them first.
        ArrayList<GeoPoint> listPoint = new ArrayList<>();
        for(Mission mission : mLayerMissionList){
            addSingleJctb(mission);
            listPoint.add(PubDef.GwPointToGeoPoint(mission.center));
        }
        if(listPoint.size()>0){
            zoomToBound(listPoint);
        }
    }
    //添加多边形
    private void addSingleJctb(Mission mission) {
        // Stroke colour depends on the state alone, and fill colour on the state and the current
        // fill style, both taken from WyjzUtil.
        int polygonStrokeColor =  WyjzUtil.getPolygonStrokeColorInt(mission.state);

        int polygonFillColor =  WyjzUtil.getPolygonFillColorInt(mission.state,mPolygonFillStyle);
        addPolygonOverlay(mission,polygonFillColor,polygonStrokeColor);
    }

    private void addPolygonOverlay(Mission mission,int polygonFillColor,int polygonStrokeColor){
        // A mission without a shape, or whose text the WKT reader rejects, shows a toast and gets
        // neither a polygon nor a label.
        if(mission.shape == null){
            ToastUtil.showMsg(mContext, "图斑数据为空");
            return;
        }
        List<Polygon> polyList = null;
        //先解析，没问题再画图
        WKTReader reader = new WKTReader();
        Geometry geo = null;
        try {
            geo = reader.read(mission.shape);
        } catch (Exception e) {
            ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
            return;
        }

        // The geometry may yield several polygons; all are added to the map, but only the first is
        // kept on the mission and tagged with its id, and that one alone is used for restyling,
        // visibility changes and click lookup.
        polyList = MapUtil.getPolygonListFromGeom(mProj,geo,mission, polygonFillColor, polygonStrokeColor);
        if(polyList != null && polyList.size()>0){
            for(Polygon pg : polyList){
                m_vdsPolygon.add(pg);
            }
            mission.polygonOverlay = polyList.get(0);//只取第一个
            mission.polygonOverlay.setMetaDataElement("polygon", new Variant(mission.id));
        }
        //绑定添加图层中的监听器
        m_layerPolygon.setVectorElementEventListener(new OnPolygonClickListener());

        // The label is added whenever parsing succeeded, even if the geometry yielded no polygon.
        addTextOverlay(mission);
    }

    private void addTextOverlay(Mission mission){
        TextStyleBuilder builder = new TextStyleBuilder();
        builder.setStrokeColor(new Color(0xFF01FDFD));
        builder.setColor(new Color(0xFF01FDFD));
        // Screens above 320 dpi get half the font size and a thinner stroke: 4 dp and 0.2 dp
        // instead of 8 dp and 0.6 dp, each converted to pixels.
        if(DensityUtil.getScreenDPI(mContext) > 320)
        {
            builder.setFontSize(DensityUtil.dip2px(mContext,4));
            builder.setStrokeWidth(DensityUtil.dip2px(mContext,0.2f));
        }
        else
        {
            builder.setFontSize(DensityUtil.dip2px(mContext,8));
            builder.setStrokeWidth(DensityUtil.dip2px(mContext,0.6f));
        }

        // The centre is corrected by PubDef.correctXY and then converted through
        // PubDef.getPosOnMapFrom84 into the map projection before the label is placed.
        PubDef.GwPoint corrPoint = PubDef.correctXY(mission.center, null, mission);//坐标纠偏

        Text textElement = new Text(PubDef.getPosOnMapFrom84(mProj, new MapPos(corrPoint.dLon, corrPoint.dLat)), builder.buildStyle(),
                "");
        // Automatic change notification is switched on for labels, whereas the polygon restyle in
        // setTransparent notifies the data source explicitly.
        textElement.autoNotifyElementChanged(true);
        String bh = StringUtil.getString(WyjzUtil.getMissionShowBh(mission),"");
        textElement.setText(bh);//设置显示编号
        mission.textOverlay = textElement;
        m_vdsText.add(textElement);
    }


    /**
     * Matching missions are always shown and their centres collected; non-matching missions are
     * hidden when isZoom is true and shown otherwise.
     */
    private void showFilteredMissions(boolean isZoom){
        ArrayList<GeoPoint> listPoint = new ArrayList<>();
        for (Mission mission : mLayerMissionList) {
                if (mFilterMissionList.contains(mission)){
                    if (mission.polygonOverlay != null)
                    {
                        mission.polygonOverlay.setVisible(true);
                    }
                    if (mission.textOverlay != null)
                    {
                        mission.textOverlay.setVisible(true);
                    }
                    listPoint.add(PubDef.GwPointToGeoPoint(mission.center));
                }
                else {
                    if (isZoom)
                    {
                        if (mission.polygonOverlay != null)
                        {
                            mission.polygonOverlay.setVisible(false);
                        }
                        if (mission.textOverlay != null)
                        {
                            mission.textOverlay.setVisible(false);
                        }
                    }
                    else
                    {
                        if (mission.polygonOverlay != null)
                        {
                            mission.polygonOverlay.setVisible(true);
                        }
                        if (mission.textOverlay != null)
                        {
                            mission.textOverlay.setVisible(true);
                        }
                    }
                }
        }
        // With exactly one match the camera fits that mission's own point list from
        // MapUtil.getGeoPointList instead of its single centre, as long as that list is not empty.
        if(mFilterMissionList.size() == 1){

            ArrayList<GeoPoint> point = MapUtil.getGeoPointList(mFilterMissionList.get(0));
            if(point != null && point.size()>0){
                listPoint.clear();
                listPoint.addAll(point);
            }
        }

        // No matches means no zoom, so the camera stays put; for example a tab with no missions
        // hides everything and leaves the view where it was.
        if(listPoint.size()==0) return;
        zoomToBound(listPoint);

        for (Mission mission : mLayerMissionList) {
            if ("39".equals(mission.tbbh) && mission.polygonOverlay != null){
                Log.i("haha","showFilteredMissions: 39 " + mission.polygonOverlay.isVisible());
            }
        }
    }

    //显示选中图斑
    private void showMission(Mission mission){
        // Hiding first saves the camera and removes the layers before the detail screen takes
        // over; the current fill style is passed on so the detail view can use it.
        hiddenLayout();
        mUiMgr.getMissionDetailMgr().showLayout();
        mUiMgr.getMissionDetailMgr().setMission(mission, mPolygonFillStyle, 1, null);
        // The click list is emptied so the next tap starts with no missions collected.
        mClickedMissionList.clear();
    }

    /*
	 * 选择图斑
	 */
    private void chooseMission() {
        // Reached only with two or more clicked missions; the dialog lists them and picking one
        // opens its detail screen.
        MissionClickSelectDialog dialog = new MissionClickSelectDialog(mContext,mClickedMissionList);
        dialog.setOnChoiceDialogListener(new MissionClickSelectDialog.OnChoiceDialogListener() {
            @Override
            public void choice(Mission mission) {
                showMission(mission);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mClickedMissionList.clear();
            }
        });
        dialog.show();
        int size = mClickedMissionList.size();
        // The size is set after show; two entries get a height fraction of 0.22 and larger lists
        // 0.27, both with 0.85 as the width fraction.
        dialog.setWH(0.85, size == 2 ? 0.22 : 0.27);
    }

    //手势回调
    public class OnPolygonClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
            // The cast relies on this layer holding only polygons, which holds because
            // m_vdsPolygon, its only source, receives nothing else.
            Polygon polygon = (Polygon) clickInfo.getVectorElement();
            if (null != polygon) {
                // The id stored as metadata in addPolygonOverlay maps the element back to its
                // mission; an unknown id is ignored and ids already collected in this tap are
                // skipped.
                String strMissionId = polygon.getMetaDataElement("polygon")
                        .getString().trim();
                Mission mission = getMissionById(
                        mLayerMissionList, strMissionId);
                if (mission != null) {
                    if (!isMissionContained(mClickedMissionList,
                            strMissionId)) {
                        mClickedMissionList.add(mission);

                    }
                }
            }
            // A tap over overlapping elements reports them one by one; only the last posts
            // POLYGON_CLICK, so the handler sees the whole set, and the return value is true only
            // for that last element.
            if (!clickInfo.haveMoreSelected()) {
                mHandler.sendEmptyMessage(POLYGON_CLICK);
            }
            return !clickInfo.haveMoreSelected();
        }
    }

    /**
     * Handles click results on the thread whose looper was current when this manager was created,
     * away from the listener callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case POLYGON_CLICK:
                    // An empty set, for example when every hit element had an unknown id, does
                    // nothing; one mission opens directly and several open the choice dialog.
                    if (mClickedMissionList == null
                            || mClickedMissionList.size() == 0) {
                        break;
                    }
                    if (mClickedMissionList.size() == 1) {
                        showMission(mClickedMissionList.get(0));
                    } else {
                        chooseMission();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Scans linearly and compares ids with equals, stopping at the first match.
     */
    private boolean isMissionContained(List<Mission> missionList,
                                       String id) {
        for (Mission mission : missionList) {
            if (mission.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first mission with the given id, or null when none matches, which the click
     * listener treats as a miss.
     */
    private Mission getMissionById(List<Mission> missionList,
                                   String id) {
        for (Mission mission : missionList) {
            if (mission.id.equals(id)) {
                return mission;
            }
        }
        return null;
    }

    /*
	 * 销毁界面
	 */
    @Override
    public void destroyLayout() {
        // Full teardown: the view, the layers and their data sources are dropped, so the next
        // addLayout rebuilds through initUI and initBroadcast.
        if(mTaskOnMapLayout != null)
        {
            mUiContainer.removeView(mTaskOnMapLayout);
            mTaskOnMapLayout = null;
        }

        if (m_layerPolygon != null) {
            ( (MainActivity)mContext).getMapView().getLayers().remove( m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if (m_layerText != null) {
            ( (MainActivity)mContext).getMapView().getLayers().remove( m_layerText);
            m_layerText = null;
            m_vdsText = null;
        }

        // Only these three flags are reset here; the GPS and source-deletion flags keep their
        // values.
        mIsStateChange = false;
        mIsAddMission = false;
        mIsDelMission = false;
        // Unregistering pairs with initBroadcast, which runs again on the next build.
        unregisterReceiver();
    }

    //隐藏此界面
    @Override
    public void hiddenLayout(){
        if(mTaskOnMapLayout != null) {
            mTaskOnMapLayout.setVisibility(View.GONE);
            mIsStateChange = false;
        }
        // Layers are removed from the map but their data sources are kept, so showLayoutFromStack
        // can add them back without redrawing.
        if (m_layerText != null) {
            ( (MainActivity)mContext).getMapView().getLayers().remove( m_layerText);
        }
        if (m_layerPolygon != null) {
            ( (MainActivity)mContext).getMapView().getLayers().remove( m_layerPolygon);
        }
        // Camera focus and zoom are saved on every hide and restored in showLayoutFromStack.
        mCenterPos =  ( (MainActivity)mContext).getMapView().getFocusPos();
        mZoomLevel =  ( (MainActivity)mContext).getMapView().getZoom();
    }

    private void unregisterReceiver()
    {
        // Each receiver is unregistered once and its field nulled, so a second call does nothing.
        if(mMissionStateBroadcast != null)
        {
            mContext.unregisterReceiver(mMissionStateBroadcast);
            mMissionStateBroadcast = null;
        }
        if(mMissionAddBroadcast != null)
        {
            mContext.unregisterReceiver(mMissionAddBroadcast);
            mMissionAddBroadcast = null;
        }
        if(mMissionDelBroadcast != null)
        {
            mContext.unregisterReceiver(mMissionDelBroadcast);
            mMissionDelBroadcast = null;
        }
        if(mGpsStatusBroadcast != null)
        {
            mContext.unregisterReceiver(mGpsStatusBroadcast);
            mGpsStatusBroadcast = null;
        }
        if(mMissionSourceDelBroadcast != null)
        {
            mContext.unregisterReceiver(mMissionSourceDelBroadcast);
            mMissionSourceDelBroadcast = null;
        }
        if(mTaskSourceDelBroadcast != null)
        {
            mContext.unregisterReceiver(mTaskSourceDelBroadcast);
            mTaskSourceDelBroadcast = null;
        }
    }

    /*
	 * 添加任务图层
	 */
    @Override
    protected void addLayout() {
        // The first show builds the UI and registers the receivers, and a destroyed layout is null
        // and rebuilt the same way; a layout that is still attached is just made visible again.
        if(!ViewUtil.checkViewAdded(mUiContainer, mTaskOnMapLayout)){
            if(mTaskOnMapLayout == null)
            {
                initUI();
                initBroadcast();
            }
            // Full width and content height; zoomToBound reads this layout's height to keep fitted
            // features below it.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mUiContainer.addView(mTaskOnMapLayout, lp);
        }
        else
        {
            mTaskOnMapLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity)mContext).showMap(false,false,false,false,false,false,true,false,false,false);
    }

    //动态图层显示
    @Override
    public void showLayout(){
        // This path neither re-adds layers nor restores the camera; after a fresh build the layers
        // were already added by initLayer.
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack(){
        addLayout();
        // Re-adds the layers that hiddenLayout removed and restores the saved camera with zero
        // duration, so it jumps without animation.
        if (m_layerPolygon != null) {
            ( (MainActivity)mContext).getMapView().getLayers().add( m_layerPolygon);
        }
        if (m_layerText != null) {
            ( (MainActivity)mContext).getMapView().getLayers().add( m_layerText);
        }
        if(mCenterPos != null){
            ((MainActivity)mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity)mContext).getMapView().setZoom(mZoomLevel, 0);
        }
        // Any pending data flag triggers one full reload and redraw; mIsCurTaskSourceDel is left
        // set here so the block below still leaves the screen after the redraw.
        if(mIsStateChange || mIsAddMission || mIsDelMission ||mIsCurTaskSourceDel || mIsCurTaskMissionSourceDel)
        {
            refreshLayerMissionList();
            setMissionListNumber();
            m_vdsPolygon.clear();//添加前先清空
            m_vdsText.clear();
            addMissionOverlays();
            mIsStateChange = false;
            mIsAddMission = false;
            mIsDelMission = false;
            mIsCurTaskMissionSourceDel = false;
        }

        // A GPS change missed while hidden refreshes the satellite indicator now.
        if(mGpsStatusChange)
        {
            GpsUtils.refreshSatellite(gps_status_iv,gps_status_tv);
            mGpsStatusChange = false;
        }

        if(mIsCurTaskSourceDel)
        {
            //当前’待办任务‘删除时，调用‘返回按钮’
            backBtnClick();
            mIsCurTaskSourceDel = false;
        }
    }

    @Override
    public void backBtnClick(){
        // Destroying first removes the layers and unregisters the receivers before the map is
        // reset and the base class runs its own back handling.
        destroyLayout();
        ((MainActivity)mContext).showMap();
        ((MainActivity)mContext).hideMap();
        super.backBtnClick();
    }

    /**
     * The fit area starts below the status bar plus this layout's height and ends at the
     * container's bottom-right corner, so features are not placed under the header. Example: a 24
     * px status bar and a 200 px header give a top edge at y 224.
     */
    private void zoomToBound(ArrayList<GeoPoint> listPoint){
        MapBounds bd = MapUtil.getMapBounds(mProj,listPoint);
        final ScreenPos ss1 = new ScreenPos(0,
                DensityUtil.getStatusBarHeight(mContext) + DensityUtil.getViewHeight(mTaskOnMapLayout));//偏移地图控件位置
        final ScreenPos ss3 = new ScreenPos(
                mUiContainer.getX()+ mUiContainer.getWidth(),
                mUiContainer.getY()+ mUiContainer.getHeight());

        final ScreenBounds sb = new ScreenBounds(ss1, ss3);

        ((MainActivity)mContext).getMapView().moveToFitBounds(bd, sb, false, 0);
    }
}
