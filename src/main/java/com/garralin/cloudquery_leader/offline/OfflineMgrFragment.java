/*
 * Shows the offline maps that are finished or still in progress, and lets the user start, pause or
 * delete them. render() asks the shared OfflineMapUtil for unfinished and finished map records. It
 * then fills a collapsible list of unfinished cities, a collapsible province list of finished
 * cities, and the bulk "download all" and "pause all" buttons. Tapping a row opens one of three
 * overlay panels obtained from the OfflineMapActivity (download, delete-map, delete-confirm), and
 * each popup rebinds the shared buttons' listeners to the chosen city. The activity's
 * waitQueueMapList serves as a shared wait queue, and the Handler from getDownLoadHandler calls
 * render again on certain message codes.
 */
package com.garralin.cloudquery_leader.offline;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.offline.adapter.HotCityAdapter;
import com.garralin.cloudquery_leader.offline.adapter.ProvinceAdapter;
import com.garralin.cloudquery_leader.util.OfflineMapUtil;
import com.garralin.cloudquery_leader.view.MyExpandableListView;
import com.garralin.cloudquery_leader.view.MyListView;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.SelfMapAdminSet;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import garralin.tdtlibrary.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 离线地图管理
 * 地图类型：2 矢量，1 影像
 * 地图状态：1 下载中，2 暂停，3 下载完成，4 出错
 */
@SuppressLint("ValidFragment")
public class OfflineMgrFragment extends Fragment {
    //我的本地地图界面
    private RelativeLayout rl_delMap = null;
    //我的本地地图界面的界面中 显示的地图名称
    private TextView delMap_tv_name = null;
    //我的本地地图界面的界面中 顶部的按钮
    private Button delMap_btn_top = null;
    //我的本地地图界面的界面中 底部的按钮
    private Button delMap_btn_bottom = null;
    //我的本地地图界面的界面中 取消按钮
    private Button delMap_btn_cancel = null;
    /**
     * Obtained from the activity in initView and shared by popDownloadFinish and
     * popDownloadUnfinish, which rewrite its texts and click listeners each time it opens.
     */
    private RelativeLayout rl_download;//下载界面
    private TextView download_tv_name; //下载界面中显示的地图名称
    /**
     * Hidden by the cancel button and after each action in the unfinished popup; only
     * popDownloadUnfinish sets it visible again.
     */
    private Button download_btn_top; //顶部的按钮
    private Button download_btn_bottom; //底部按钮;
    private Button download_btn_cancel; //取消按钮



    //地图管理界面
    private LinearLayout ll_unfinished; //正在下载
    private LinearLayout ll_downloaded; //下载完成
    private LinearLayout ll_unfinished_header; //正在下载的表头部分
    private TextView tv_unfinished_num; //正在下载的表头，显示幅数
    private ImageView iv_unfinished_ar;//正在下载的表头，展开和缩回的图标
    private MyListView lv_unfinished;//正在下载 未完成的城市列表
    private LinearLayout ll_downloaded_header;//下载完成的表头部分
    private TextView tv_downloaded_num; //下载完成的表头，显示幅数
    private ImageView iv_downloaded_ar; //下载完成的表头，展开和缩回的图标
    private MyExpandableListView lv_downloaded;//下载完成的省列表
    private TextView tv_bottom_download; //全部下载按钮
    private TextView tv_bottom_pause; //全部暂停按钮
    private LinearLayout noneLayout;
    /**
     * Confirmation overlay whose OK listener is bound by popDownloadUnfinish for the city chosen
     * at that moment.
     */
    private RelativeLayout rl_del;//删除下载的地图界面
    //以下 ui组件
    private Button btn_del_ok;//ok按钮
    private Button btn_del_cancel;//确认删除，取消界面
    private ImageView iv_del_close;//取消按钮
    //以下工具类
    private OfflineMapUtil mapUtil;


    /*正在下载中的城市集合*/
    private List<TOfflineMapInfo> unFinishedMapList;
    /*下载完成的城市集合*/
    private List<TOfflineMapInfo> finishedMapList;
    /*根据下载完成的城市集合，可以生成的下载完成的省列表*/
    private ProvinceAdapter finishedProvAdapter;
    /*未下载完成的城市数据，根据未下载完成的城市数据，可以生成对应的未完成的下载列表*/
    private List<SelfCity> unfinishedCities = new ArrayList<>();
    /*下载完成的省数据*/
    private List<SelfMapAdminSet> finishedProvAdminSets = new ArrayList<>();
    /**
     * Created lazily on the first render that has unfinished maps; later renders pass new data
     * through updateData, so the list keeps the same adapter.
     */
    private HotCityAdapter unfinishedCityAdapter;
    /**
     * Both expand flags start collapsed and persist across render calls, so a refresh keeps the
     * section open or closed as the user left it.
     */
    private boolean isUnfinishedExpand = false; //未下载完成的，是否展开了
    private boolean isFinishedExpand = false; //下载完成的， 是否展开了

    /**
     * Both counts are refreshed by setNum from mapUtil and only decide which bottom buttons
     * renderBottom enables.
     */
    private int downloadingNum = 0; //下载中的所有的地图数量
    private int pauseNum = 0; //暂停下载中的所有的地图数量
    private ScrollView sv;

    //当前的上下文
    private Context m_con = null;
    /**
     * Set only by the one-argument constructor.
     */
    private List<SelfMapAdminSet> onlineSelfMapInfoList;//在线的所有的省的集合

    /**
     * Android re-instantiates fragments through this no-argument constructor, and in that case
     * onlineSelfMapInfoList stays null.
     */
    public OfflineMgrFragment(){

    }
    public OfflineMgrFragment(List<SelfMapAdminSet> onlineSelfMapInfoList) {
        this.onlineSelfMapInfoList = onlineSelfMapInfoList;
    }



    /**
     * Binds views from the inflated layout and from the overlays that the host activity supplies,
     * then attaches the listeners that do not depend on a chosen city. It casts getActivity() to
     * OfflineMapActivity, so this fragment only works inside that activity.
     */
    private void initView(View view){
        noneLayout = (LinearLayout) view.findViewById(R.id.fragment_offlinemap_manage_none);
        sv = (ScrollView) view.findViewById(R.id.fragment_offlinemap_manage_sv);
        //初始化下载提示控件
        rl_download = ((OfflineMapActivity)getActivity()).getDownLoadLayout();
        download_tv_name    = (TextView) rl_download.findViewById(R.id.offlinemap_download_tv_name);
        download_btn_top    = (Button) rl_download.findViewById(R.id.offlinemap_download_btn_top);
        download_btn_bottom = (Button) rl_download.findViewById(R.id.offlinemap_download_btn_bottom);
        download_btn_cancel = (Button) rl_download.findViewById(R.id.offlinemap_download_btn_cancel);

        //初始化 界面控件
        rl_delMap = ((OfflineMapActivity)getActivity()).getDelMapLayout();
        delMap_tv_name = (TextView) rl_delMap.findViewById(R.id.offlinemap_del_tv_name);
        delMap_btn_top = (Button) rl_delMap.findViewById(R.id.offlinemap_del_btn_top);
        delMap_btn_bottom = (Button) rl_delMap.findViewById(R.id.offlinemap_del_btn_bottom);
        delMap_btn_cancel = (Button) rl_delMap.findViewById(R.id.offlinemap_del_btn_cancel);
        //初始化删除的提示控件
        rl_del = ((OfflineMapActivity)getActivity()).getDelLayout();
        btn_del_ok = (Button) rl_del.findViewById(R.id.del_btn_ok);
        btn_del_cancel = (Button) rl_del.findViewById(R.id.del_btn_cancel);
        iv_del_close = (ImageView) rl_del.findViewById(R.id.del_iv_close);


        ll_unfinished = (LinearLayout) view.findViewById(R.id.fragment_offlinemap_manage_downloading);
        ll_unfinished_header = (LinearLayout) view.findViewById(R.id.fragment_offlinemap_manage_downloading_ll_header);
        tv_unfinished_num = (TextView) view.findViewById(R.id.fragment_offlinemap_manage_downloading_tv_num);
        iv_unfinished_ar = (ImageView) view.findViewById(R.id.fragment_offlinemap_manage_downloading_iv_ar);
        lv_unfinished = (MyListView) view.findViewById(R.id.fragment_offlinemap_manage_downloading_lv);

        ll_downloaded = (LinearLayout) view.findViewById(R.id.fragment_offlinemap_manage_downloaded);
        ll_downloaded_header = (LinearLayout) view.findViewById(R.id.fragment_offlinemap_manage_downloaded_ll_header);
        tv_downloaded_num = (TextView) view.findViewById(R.id.fragment_offlinemap_manage_downloaded_tv_num);
        iv_downloaded_ar = (ImageView) view.findViewById(R.id.fragment_offlinemap_manage_downloaded_iv_ar);
        lv_downloaded = (MyExpandableListView) view.findViewById(R.id.fragment_offlinemap_manage_downloaded_lv);

        tv_bottom_download = (TextView) view.findViewById(R.id.fragment_offlinemap_manage_bottom_tv_download);
        tv_bottom_pause = (TextView) view.findViewById(R.id.fragment_offlinemap_manage_bottom_tv_pause);
        //下载列表的点击事件
        lv_unfinished.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //是城市的
                if (unfinishedCityAdapter.getItem(position) instanceof SelfCity){
                    SelfCity item = (SelfCity) unfinishedCityAdapter.getItem(position);
                    popDownloadUnfinish(item.getCity());

                }
            }
        });
        /**
         * 下载正在下载的控件事件
         */
        //把下面的按钮事件取消，让点击事件不起作用
        rl_download.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        //取消按钮
        download_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top button is hidden as well, because popDownloadUnfinish decides whether to
                // show it the next time the panel opens.
                rl_download.setVisibility(View.GONE);
                download_btn_top.setVisibility(View.GONE);
            }
        });
        //我的离线地图管理界面的取消按钮
        delMap_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_delMap.setVisibility(View.GONE);
            }
        });


        /**
         * 删除地图的事件
         */
        rl_del.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        btn_del_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_del.setVisibility(View.GONE);
            }
        });
        iv_del_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_del.setVisibility(View.GONE);
            }
        });
        // Starts paused maps but keeps at most five downloads running; the rest go to the
        // activity's wait queue.
        tv_bottom_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: 4 paused and 3 downloading give 4+3=7, which is more than 5, so num
                // becomes 5-3=2. The first two paused maps start and the other two are queued.
                // With 2 paused and 1 downloading, num stays 2 and both start.
                List<TOfflineMapInfo> pausedMaps = mapUtil.getPausedMaps();
                if (CollectionUtil.isNotEmpty(pausedMaps)) {
                    int num = pausedMaps.size();
                    if ((pausedMaps.size()+mapUtil.getDownloadingMaps().size())>5){
                        num = 5 - mapUtil.getDownloadingMaps().size();
                    }

                    Log.i("haha", "全部下载的数量是" + pausedMaps.size());
                    for (int i = 0; i < pausedMaps.size(); i++) {
                        final TOfflineMapInfo info = pausedMaps.get(i);
                        if (i>=num){
                            // A queue entry is a map with key 0 holding the city and key 1 holding
                            // the type. Two entries with equal keys and values count as equal, so
                            // contains() stops the same map from being queued twice.
                            Map<Integer, Object> map = new HashMap<Integer, Object>();
                            map.put(0, info.getCity());
                            map.put(1, info.getType());
                            if (!((OfflineMapActivity)m_con).waitQueueMapList.contains(map)) {
                                ((OfflineMapActivity)m_con).waitQueueMapList.addLast(map);
                            }

                        }else {
                            // Each start runs on its own new thread, so the click handler returns
                            // at once.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean r = mapUtil.startDownload(info.getCity(), info.getType());
                                    Log.i("haha", "下载" + info.getCity() + info.getType() + "地图" + r);
                                }
                            }).start();
                        }
                    }
                }
                // Disabled after a click; renderBottom enables it again on the next render, but
                // only if paused maps remain.
                tv_bottom_download.setEnabled(false);
            }
        });
        tv_bottom_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wait queue is cleared first, so entries queued by "download all" are dropped
                // along with the running downloads paused below.
                if (((OfflineMapActivity)m_con).waitQueueMapList!=null&&((OfflineMapActivity)m_con).waitQueueMapList.size()>0){
                    ((OfflineMapActivity)m_con).waitQueueMapList.clear();
                }
                // Every map this call reports as downloading is paused one by one, by city and
                // type.
                List<TOfflineMapInfo> downLoadingMaps = mapUtil.getDownLoadingMaps();
                if (CollectionUtil.isNotEmpty(downLoadingMaps)) {
                    Log.i("haha", "全部暂停的数量是" + downLoadingMaps.size());
                    for (TOfflineMapInfo info : downLoadingMaps) {
                        mapUtil.pauseDownload(info.getCity(), info.getType());
                    }
                }

            }
        });
    }



    /**
     * 点击城市出现的删除地图界面提示
     * @param city
     */
    private void popDelMap(final TOfflineMapManager.City city) {
        // Both delete buttons start disabled, and each is enabled only if its map type (top is
        // vector, bottom is image) has state 3. Example: a completed vector map and a paused image
        // map enable only the top button.
        rl_delMap.setVisibility(View.VISIBLE);
        delMap_tv_name.setText(city.getName()+"地图");
        delMap_btn_top.setEnabled(false);
        delMap_btn_bottom.setEnabled(false);
        boolean hasVector = CityMapUtil.cityHasVectorMap(city);
        boolean hasImg = CityMapUtil.cityHasImgMap(city);
        /**
         * 因为底部支持删除矢量或者影像
         *
         */
        if (hasVector){
            // The info is looked up only after hasVector is true, so the state read below applies
            // to a map the city actually offers.
            TOfflineMapInfo vecMapInfo = CityMapUtil.getVecMapInfo(city, mapUtil);
            //查看该地图是否下载完成了，需要是下载完成才打开删除按钮
            if (vecMapInfo.getState()==3){
                delMap_btn_top.setEnabled(true);
            }
        }

        if (hasImg){
            TOfflineMapInfo imgMapInfo = CityMapUtil.getImgMapInfo(city, mapUtil);
            //查看该地图是否下载完成了，需要是下载完成才打开删除按钮
            if (imgMapInfo.getState()==3){
                delMap_btn_bottom.setEnabled(true);
            }
        }
        //顶部的按钮，就代表删除矢量图
        delMap_btn_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type 2 is the vector map. render() runs afterwards so the finished and
                // unfinished sections and the bottom counts reflect the deletion.
                mapUtil.deleteMap(city.getName(), 2);
                rl_delMap.setVisibility(View.GONE);
                render();
            }
        });
        //底部的按钮，删除影像图
        delMap_btn_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapUtil.deleteMap(city.getName(), 1);
                rl_delMap.setVisibility(View.GONE);
                render();
                // Only the image-delete path sends the offlienmap.change broadcast.
                m_con.sendBroadcast(new Intent("offlienmap.change"));
            }
        });
    }




    /**
     * 弹出下载框
     * @param city
     */
    private void popDownloadFinish(final TOfflineMapManager.City city){
        // Popup for a city in the finished list: each button offers one map type and is enabled
        // only when that type exists and its state is not 3.
        rl_download.setVisibility(View.VISIBLE);
        download_tv_name.setText(city.getName()+"地图");
        TOfflineMapInfo vecMapInfo = CityMapUtil.getVecMapInfo(city, mapUtil);
        TOfflineMapInfo imgMapInfo = CityMapUtil.getImgMapInfo(city, mapUtil);

        /*初始化下载界面*/
        if (vecMapInfo!=null){
            // The size is shown in whole megabytes using integer division. For example, 52,428,800
            // bytes gives 52428800/1024/1024 = 50, shown as "50M"; any fraction is truncated.
            download_btn_top.setText("下载矢量地图（"+vecMapInfo.getSize()/1024/1024+"M）");
            //如果地图还没下载完成
            if (vecMapInfo.getState()!=3){
                download_btn_top.setEnabled(true);
            }else{
                download_btn_top.setEnabled(false);
            }
        }else{
            // A missing info object means the city has no map of that type, so the button shows a
            // fixed text and stays disabled.
            download_btn_top.setText("无矢量地图");
            download_btn_top.setEnabled(false);
        }

        if (imgMapInfo!=null){
            download_btn_bottom.setText("下载影像地图（"+imgMapInfo.getSize()/1024/1024+"M）");
            if (imgMapInfo.getState()!=3){
                download_btn_bottom.setEnabled(true);
            }else{
                download_btn_bottom.setEnabled(false);
            }
        }else{
            download_btn_bottom.setText("无影像地图");
            download_btn_bottom.setEnabled(false);
        }

        /*点击事件的处理*/
        download_btn_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons go through this class's startDownload, which runs on a worker
                // thread, so the panel closes without waiting for the result.
                startDownload(city.getName(), 2);
                rl_download.setVisibility(View.GONE);
            }
        });
        download_btn_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(city.getName(), 1);
                rl_download.setVisibility(View.GONE);
            }
        });
    }
    /**
     * 弹出下载框
     * @param city
     */
    private void popDownloadUnfinish(final TOfflineMapManager.City city){
        // Popup for a city in the unfinished list. The bottom button always becomes "delete task",
        // and the top button's text and action depend on whether the city is in the wait queue,
        // downloading, or paused/failed.
        rl_download.setVisibility(View.VISIBLE);
        download_tv_name.setText(city.getName()+"地图");
        download_btn_bottom.setText("删除下载任务");
        download_btn_top.setEnabled(true);
        // The city state and both per-type states are read once, when the popup opens. The
        // handlers below act on these captured values even if a download changes state before the
        // tap, and a missing info counts as 0.
        final int cityDownloadState = CityMapUtil.getCityDownloadState(city, mapUtil);
        final TOfflineMapInfo vInfo = CityMapUtil.getVecMapInfo(city, mapUtil);
        final TOfflineMapInfo iInfo = CityMapUtil.getImgMapInfo(city, mapUtil);
        final int vState = vInfo == null ? 0 : vInfo.getState();
        final int iState = iInfo == null ? 0 : iInfo.getState();
        // The bottom button only swaps this panel for the confirmation panel; the actual deletion
        // happens in btn_del_ok's listener.
        download_btn_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_download.setVisibility(View.GONE);
                download_btn_top.setVisibility(View.GONE);
                rl_del.setVisibility(View.VISIBLE);
            }
        });
        //查看下是否存在下载队列中
        LinkedList<Map<Integer, Object>> list = ((OfflineMapActivity)m_con).waitQueueMapList;
        // Queue entries are matched by the city name stored under key 0. A queued city gets its
        // own pause and delete handlers, and the early return skips the state-based branches
        // below.
        if (list!=null&&list.size()>0){
            for (int i = 0; i < list.size(); i++) {
                if (((String) list.get(i).get(0)).equals(city.getName())){
                    // The queue entry is captured when the popup opens, and both handlers remove
                    // that entry wherever it now sits.
                    final Map<Integer, Object> queuedEntry = list.get(i);
                    download_btn_top.setText("暂停下载");
                    download_btn_top.setVisibility(View.VISIBLE);
                    download_btn_top.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((OfflineMapActivity)m_con).waitQueueMapList.remove(queuedEntry);
                            rl_download.setVisibility(View.GONE);
                            download_btn_top.setVisibility(View.GONE);
                        }
                    });
                    btn_del_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//这里以下代码处理未下载完成的地图，如果是部分下载好的，那么就删除下载好的矢量或者影像
                            // Types in state 1, 2 or 4 (downloading, paused, failed) are deleted,
                            // while a type already in state 3 is kept. Example: a completed vector
                            // map with a paused image map deletes only the image map.
                            if (vState==1||vState==2||vState==4){
                                mapUtil.deleteMap(city.getName(), 2);
                            }
                            if (iState==1||iState==2||iState==4){
                                mapUtil.deleteMap(city.getName(), 1);
                            }
                            ((OfflineMapActivity)m_con).waitQueueMapList.remove(queuedEntry);
                            // The in-memory city list is edited and pushed to the adapter directly
                            // instead of calling render(), so the header count and bottom buttons
                            // are not recomputed here.
                            removeUnfinishedCity(city);
                            unfinishedCityAdapter.updateData(unfinishedCities);
                            rl_del.setVisibility(View.GONE);
                            download_btn_top.setVisibility(View.GONE);
                            if (CollectionUtil.isEmpty(unfinishedCities)){
                                ll_unfinished.setVisibility(View.GONE);
                            }
                        }
                    });
                    return;
                }
            }
        }
        //如果城市是在下载状态
        if (cityDownloadState==1){
            download_btn_top.setText("暂停下载");
            download_btn_top.setVisibility(View.VISIBLE);
            download_btn_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (vState==1){
                        mapUtil.pauseDownload(city.getName(), 2);
                    }else if(iState==1){
                        mapUtil.pauseDownload(city.getName(), 1);
                    }
                    rl_download.setVisibility(View.GONE);
                    download_btn_top.setVisibility(View.GONE);
                }
            });

        }else if(cityDownloadState==2||cityDownloadState==4){
            //如果城市是暂停的，那么我醉应该继续下载
            download_btn_top.setText("继续下载");
            download_btn_top.setVisibility(View.VISIBLE);
            download_btn_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (vState==2||
                                    vState==4){
                                mapUtil.startDownload(city.getName(), 2);
                            }else if(iState==2||
                                    iState==4){
                                mapUtil.startDownload(city.getName(), 1);
                            }
                        }
                    }).start();
                    rl_download.setVisibility(View.GONE);
                    download_btn_top.setVisibility(View.GONE);
                }
            });
        }


        /*点击事件的处理*/
        btn_del_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//这里以下代码处理未下载完成的地图，如果是部分下载好的，那么就删除下载好的矢量或者影像
                if (vState==1||vState==2||vState==4){
                    mapUtil.deleteMap(city.getName(), 2);
                }
                if (iState==1||iState==2||iState==4){
                    mapUtil.deleteMap(city.getName(), 1);
                }
                removeUnfinishedCity(city);
                unfinishedCityAdapter.updateData(unfinishedCities);
                rl_del.setVisibility(View.GONE);
                download_btn_top.setVisibility(View.GONE);
                if (CollectionUtil.isEmpty(unfinishedCities)){
                    ll_unfinished.setVisibility(View.GONE);
                }

            }
        });
    }





    /**
     * 执行渲染
     */
    private void render(){

        //step1 查找当下正在下载中的地图
        unFinishedMapList = mapUtil.getUnFinishedMaps();
        //step1 查找当下以及下载完成了的地图
        finishedMapList = mapUtil.getFinishedMaps();
        //step2 先把无版块说显示出来
        if (CollectionUtil.isEmpty(finishedMapList) && CollectionUtil.isEmpty(unFinishedMapList)){
            // When both lists are empty, the empty-state layout replaces the scroll view. The
            // early return also skips renderBottom, so the bottom buttons keep their earlier
            // enabled states.
            noneLayout.setVisibility(View.VISIBLE);
            sv.setVisibility(View.GONE);
            return;
        }else{
            noneLayout.setVisibility(View.GONE);
            sv.setVisibility(View.VISIBLE);
        }

        // The finished renderer also receives the unfinished list, because getProvsFromCityInfos
        // builds the province data from both lists.
        renderUnfinished(unFinishedMapList);
        renderFinished(finishedMapList,unFinishedMapList);

        //step5根据当下的多种情况，来更新底部文字说明
        renderBottom();

    }
    //渲染底部固定的界面：全部下载，全部暂停
    private void renderBottom() {
        // Counts are refreshed before use. Pause-all is enabled only when something is
        // downloading, and download-all only when something is paused.
        setNum();
        if (downloadingNum > 0) {
            tv_bottom_pause.setEnabled(true);
        } else {
            tv_bottom_pause.setEnabled(false);
        }
        if (pauseNum > 0) {
            tv_bottom_download.setEnabled(true);
        } else {
            tv_bottom_download.setEnabled(false);
        }
    }
    //渲染下载完成了的省数据
    private void renderFinished(List<TOfflineMapInfo> finishedMapList,List<TOfflineMapInfo> unFinishedMapList) {
        /**
         * 如果【下载完成】为空，隐藏【下载完成】版块
         */
        if (CollectionUtil.isEmpty(finishedMapList)){
            // Hides the whole finished section when no map is finished; the section also stays
            // hidden if the province grouping comes back empty.
            ll_downloaded.setVisibility(View.GONE);
        }else{
            //可以得到 下载完成的 省的数据
            finishedProvAdminSets = OfflineMapUtil.getProvsFromCityInfos(finishedMapList, unFinishedMapList);
            if (CollectionUtil.isEmpty(finishedProvAdminSets)) {
                ll_downloaded.setVisibility(View.GONE);
            } else {
                ll_downloaded.setVisibility(View.VISIBLE);
                // The header shows the total number of cities across all provinces, not the number
                // of provinces. For example, 2 provinces with 3 and 1 cities show "4".
                int s = 0;
                for (SelfMapAdminSet set : finishedProvAdminSets) {
                    //得到每个省的城市的数量
                    s += set.getSelfCities().size();
                }
                tv_downloaded_num.setText("" + s);
                // 生成下载完成省的数据

                if (finishedProvAdapter == null) {
                    // On first creation the adapter is set to delete mode through
                    // setProvDownload(false) and wired to onCityDownloadListener, so city taps in
                    // this list open popDownloadFinish or popDelMap.
                    finishedProvAdapter = new ProvinceAdapter(finishedProvAdminSets,mapUtil);
                    finishedProvAdapter.setProvDownload(false);
                    finishedProvAdapter.setOnDownloadListener(onCityDownloadListener);
                    lv_downloaded.setAdapter(finishedProvAdapter);
                } else {
                    finishedProvAdapter.updateData(finishedProvAdminSets);
                }

            }
            /*渲染展开缩进效果*/
            renderFinishedExpandCollapse();
            // A new header listener is attached on each render and replaces the previous one, so
            // the header toggles the saved flag exactly once per tap.
            ll_downloaded_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isFinishedExpand = !isFinishedExpand;
                    renderFinishedExpandCollapse();
                }
            });
        }

    }

    private void renderFinishedExpandCollapse() {
        // Expanded shows the list with an up arrow; collapsed hides it and shows a down arrow.
        if (isFinishedExpand) {
            iv_downloaded_ar.setImageResource(R.drawable.icon_ar_up);
            lv_downloaded.setVisibility(View.VISIBLE);

        } else {
            iv_downloaded_ar.setImageResource(R.drawable.icon_ar_down);
            lv_downloaded.setVisibility(View.GONE);
        }
    }
    //渲染正在下载中的城市数据
    private void renderUnfinished(List<TOfflineMapInfo> unFinishedMapList) {
        if (CollectionUtil.isEmpty(unFinishedMapList)) {
            ll_unfinished.setVisibility(View.GONE);
        } else {
            ll_unfinished.setVisibility(View.VISIBLE);
            // The header counts TOfflineMapInfo records, while the list below shows the SelfCity
            // rows that getCitiesFromInfos builds from those records.
            tv_unfinished_num.setText("" + unFinishedMapList.size());

            renderUnfinishedExpandCollapse();

            ll_unfinished_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isUnfinishedExpand = !isUnfinishedExpand;
                    renderUnfinishedExpandCollapse();
                }
            });

            // unfinishedCities is replaced on every render, and it is the same list that
            // removeUnfinishedCity later edits for the delete handlers.
            unfinishedCities = OfflineMapUtil.getCitiesFromInfos(unFinishedMapList);

            if (unfinishedCityAdapter == null) {
                unfinishedCityAdapter = new HotCityAdapter(unfinishedCities,mapUtil);
                unfinishedCityAdapter.setShowProgressBar(true);
                lv_unfinished.setAdapter(unfinishedCityAdapter);
            } else {
                unfinishedCityAdapter.updateData(unfinishedCities);
            }

        }
    }

    private void removeUnfinishedCity(TOfflineMapManager.City city) {
        // Walks backwards so that removing an element does not shift the next unchecked one. It
        // matches by city name and removes every matching entry.
        for (int i = unfinishedCities.size() - 1; i >= 0; i--) {
            if (unfinishedCities.get(i).getCity().getName().equals(city.getName())) {
                unfinishedCities.remove(i);
            }
        }
    }

    private void renderUnfinishedExpandCollapse() {
        // Same expand and collapse logic as the finished section, driven by isUnfinishedExpand.
        if (isUnfinishedExpand) {
            iv_unfinished_ar.setImageResource(R.drawable.icon_ar_up);
            lv_unfinished.setVisibility(View.VISIBLE);
        } else {
            iv_unfinished_ar.setImageResource(R.drawable.icon_ar_down);
            lv_unfinished.setVisibility(View.GONE);
        }
    }



    // 设置 下载中 和 暂停下载中 的地图数量
    private void setNum() {
        // 下载中的所有的地图数量
        if(CollectionUtil.isNotEmpty(mapUtil.getDownLoadingMaps())) {
            // Each list is fetched twice, once for the emptiness check and once for its size; an
            // empty result gives a count of 0.
            downloadingNum = mapUtil.getDownLoadingMaps().size();
        } else {
            downloadingNum = 0;
        }

        // 暂停下载中的所有的地图数量
        if (CollectionUtil.isNotEmpty(mapUtil.getPausedMaps())) {
            pauseNum = mapUtil.getPausedMaps().size();
        } else {
            pauseNum = 0;
        }
    }

    /**
     * 省和城市点击的回调
     */
    private OfflineMapActivity.OnDownloadListener onCityDownloadListener = new OfflineMapActivity.OnDownloadListener() {
        // The province callback does nothing, so only city taps in the finished province list
        // react.
        @Override
        public void onDownloadProv(SelfMapAdminSet provinceInfos) {

        }

        /**
         * 下载城市：开始下载
         * @param city
         */
        @Override
        public void onDownloadCity(TOfflineMapManager.City city) {
            // Opens the download popup so the user can fetch the type this city is still missing.
            popDownloadFinish(city);
        }

        @Override
        public void onDelMapCity(TOfflineMapManager.City city) {
            // Opens the delete popup, whose buttons are enabled only for completed map types.
            popDelMap(city);
        }
    };
    /** 主线程Handler */
    private Handler m_downLoadHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message codes 2, 4, 5 and 6 only trigger a refresh of every section.
                case 2:
                case 4:
                case 5:
                case 6:
                    render();
                    break;
                case 3:
                    //启动下载失败
                    if (msg.arg1 != 0 && msg.arg1 != -27) {
                        Toast.makeText(m_con, "启动下载失败-" + PubDef.getBaseErrorStr(msg.arg1),
                                Toast.LENGTH_LONG).show();
                    }
                    render();
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Exposes the handler so other code can post messages that make this fragment refresh.
     */
    public Handler getDownLoadHandler(){
        return m_downLoadHandler;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: m_con and the views must exist before any listener can fire, and
        // mapUtil must be set before render() queries it. render() itself needs both the views and
        // mapUtil.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_offlinemap_manage, container, false);
        m_con = getActivity();

        initView(view);


        mapUtil = ((OfflineMapActivity)getActivity()).getOfflineMapUtil();
        render();

        return view;
    }


    /**
     * 开始下载
     * @param cityname
     * @param type
     */
    private void startDownload(final String cityname, final int type) {

        // Runs mapUtil.startDownload on a new thread, so the popup that calls it closes at once.
        // The visible lists refresh only when render() is triggered later, for example through the
        // download handler.
        new Thread(new Runnable() { //工作线程
            @Override
            public void run() {
                boolean result = mapUtil.startDownload(cityname, type);

                Bundle data = new Bundle();
                data.putBoolean("result", result);

            }
        }).start();
    }
}
