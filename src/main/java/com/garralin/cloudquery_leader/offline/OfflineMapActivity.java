/*
 * Hosts the offline map screen: a segment control switches between a city list fragment and an
 * offline manager fragment, and a download listener relays map manager events to both. When the
 * cached online province sets are empty, onCreate fetches the list, trims it by area code and then
 * renders the city list and enables the segment control; otherwise the cache is reused at once.
 * Download events become handler messages with what codes 2 to 6, one Message per fragment. A
 * static wait queue holds cities whose start reported flag -27 and hands the oldest one to a new
 * thread when a download stops or finishes.
 */
package com.garralin.cloudquery_leader.offline;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.regist.Tool;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.OfflineMapUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.cloudquery_leader.view.SegmentControl.OnSegmentControlClickListener;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.SelfMapAdminSet;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager.City;
import garralin.tdtlibrary.offline.TOfflineMapManager.MapAdminSet;
import garralin.tdtlibrary.offline.TOfflineMapManager.OnDownLoadResult;
import garralin.tdtlibrary.offline.TOfflineMapManager.OnGetMapsResult;
import garralin.tdtlibrary.util.CollectionUtil;
import garralin.tdtlibrary.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 离线地图活动
 */
public class OfflineMapActivity extends Activity {
    private ImageView iv_back;//返回按钮
    /**
     * Starts unclickable and is enabled only once province sets are cached, either in onGetResult
     * or in onCreate, so the manager tab cannot open before it has data.
     */
    private SegmentControl segmentControl;

    private FrameLayout fl;
    /**
     * The fragment currently visible; changeFragment hides it, so initFragment must set it before
     * any segment switch.
     */
    private Fragment m_showFragment;//要显示的fragment
    private CityListFragment m_cityListFragment;
    /**
     * Stays null until segment 1 is first tapped, which is why every download callback checks it
     * before sending.
     */
    private OfflineMgrFragment m_offlineMgrFragment;

    /**
     * Assigned in downLoadCitiesList and again in onCreate; the download callbacks and
     * startDownload use whatever instance this holds.
     */
    private OfflineMapUtil mapUtil = null;
    /**
     * The activity itself, kept so the segment listener can reach the input method service and the
     * window token.
     */
    private Context mContext = null;

    /**
     * These layouts are looked up in initView and handed out through the getters below.
     */
    private RelativeLayout rl_download;
    private RelativeLayout rl_del;
    private RelativeLayout rl_delMap;

    public CityListFragment getCityListFragment() {
        return m_cityListFragment;
    }

    /**
     * Two overloads, one for a single city and one for a whole province set.
     */
    public interface onCheckListener {
        public void onCheck(SelfCity city);
        public void onCheck(SelfMapAdminSet city);
    }

    public interface OnDownloadListener {
        public void onDownloadProv(SelfMapAdminSet selfadmin);

        public void onDownloadCity(City cityinfo);

        public void onDelMapCity(City cityinfo);

    }

    public enum CheckStatus {
        CHECKED, NOTCHECK, NOTCHECKABLE
    }

    /**
     * 下载最大并发数
     */
    public static final int MAX_DOWNLOAD_NUM = 5;

    /**
     * 待下载队列
     */
    public static LinkedList<Map<Integer, Object>> waitQueueMapList = new LinkedList<Map<Integer, Object>>();

    public RelativeLayout getDownLoadLayout() {
        return rl_download;
    }

    public RelativeLayout getDelLayout() {
        return rl_del;
    }

    public RelativeLayout getDelMapLayout() {
        return rl_delMap;
    }

    /**
     * 切换fragment
     *
     * @param fragment 要显示的fragment
     */
    private void changeFragment(Fragment fragment) {
        // Tapping the segment that is already showing does nothing, so no empty transaction is
        // committed.
        if (!fragment.equals(m_showFragment)) {
            FragmentManager fragmentManager = getFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            // 尚未添加该fragment时先添加
            if (!fragment.isAdded()) {
                // A fragment is added only once; later switches just hide and show it, so its view
                // state is kept.
                fragmentTransaction.add(R.id.activity_offlinemap_fl, fragment);
            }
            fragmentTransaction.hide(m_showFragment);
            fragmentTransaction.show(fragment);
            fragmentTransaction.commit();
            m_showFragment = fragment;
        }
    }

    /**
     * 下载离线地图列表
     */
    private void downLoadCitiesList() {
        // The callback passed here receives the online province list; only a result of 0 is
        // handled, so on any other result the list is not rendered and the segment control stays
        // disabled.
        mapUtil = OfflineMapUtil.getInstance(this,
                new OnGetMapsResult() {
                    @Override
                    public void onGetResult(
                            ArrayList<MapAdminSet> mapAdminSets, int result) {
                        if (result == 0) {
                            // Area code "000001" keeps every province set; any other code keeps
                            // only the sets whose name equals the province name derived from that
                            // code.
                            if (Common.AREACODE.equals("000001")) {
                                OfflineMapUtil
                                        .setOnLineMapAdminSets(mapAdminSets);
                            } else {
                                ArrayList<MapAdminSet> filterSets = new ArrayList<MapAdminSet>();
                                String provinceName = Tool
                                        .getProvinceNameFromCode(Common.AREACODE);
                                for (MapAdminSet mapAdminSet : mapAdminSets) {
                                    if (mapAdminSet.getName().equals(
                                            provinceName)) {
                                        filterSets.add(mapAdminSet);
                                    }
                                }
                                // Fallback when no name matches: with three sets returned and none
                                // matching, the first set alone is kept, so a non-empty server
                                // reply never leaves the cache empty.
                                if (filterSets.size() == 0
                                        && mapAdminSets.size() > 0) {
                                    filterSets.add(mapAdminSets.get(0));
                                }
                                OfflineMapUtil.setOnLineMapAdminSets(filterSets);
                            }
                            // Rendering comes before enabling the segment, so the manager
                            // fragment, built from the cache, is only created after the cache is
                            // filled.
                            m_cityListFragment.render();
                            segmentControl.setClickable(true);
                        }
                    }
                });
        // Issues the request; the result arrives through onGetResult above.
        mapUtil.getOfflineMapList();
    }

    /**
     * 在新线程中开始下载
     *
     * @param cityName
     * @param type
     */
    private void startDownload(final String cityName, final int type) {

        // Runs mapUtil.startDownload on a new thread; both queue-draining callbacks below use it
        // to start the next waiting city.
        new Thread(new Runnable() {
            @Override
            public void run() {

                mapUtil.startDownload(cityName, type);
            }
        }).start();
    }

    /**
     * 下载回调
     */
    private OnDownLoadResult onDownLoadResult = new OnDownLoadResult() {

        // Only flag 0 is handled: it starts the oldest queued city, then sends what 2 to both
        // fragments.
        @Override
        public void onDownLoadStop(String cityname, int cityType, int flag) {
            Log.i("offlinemap--msg", "download stop");
            if (flag == 0) {

                if (waitQueueMapList.size() > 0) {
                    // Entries are taken from the head while onDownLoadStart appends to the tail,
                    // so waiting cities run in arrival order; key 0 holds the name, key 1 the
                    // type.
                    Map<Integer, Object> waitMap = waitQueueMapList
                            .removeFirst();
                    if (waitMap != null) {
                        String tcityName = (String) waitMap.get(0);
                        int tcityType = (Integer) waitMap.get(1);
                        startDownload(tcityName, tcityType);
                    }
                }

                // Each fragment gets its own Message, because an Android Message can be queued
                // only once and cannot go to two handlers.
                Message msg = Message.obtain();
                msg.what = 2;

                Message msgMgr = Message.obtain();
                msgMgr.what = 2;

                if (m_cityListFragment != null) {
                    m_cityListFragment.getDownLoadHandler().sendMessage(msg);
                }

                if (m_offlineMgrFragment != null) {
                    m_offlineMgrFragment.getDownLoadHandler().sendMessage(msgMgr);
                }

            }
        }

        // Sends what 3 with the flag in arg1 for every flag, then queues the city if the flag is
        // -27.
        @Override
        public void onDownLoadStart(String cityname, int cityType, int flag) {
            Log.i("offlinemap--msg", cityname + "download start");
            Message msg = Message.obtain();
            msg.what = 3;
            msg.arg1 = flag;

            Message msgMgr = Message.obtain();
            msgMgr.what = 3;
            msgMgr.arg1 = flag;

            if (m_cityListFragment != null) {
                m_cityListFragment.getDownLoadHandler().sendMessage(msg);
            }

            if (m_offlineMgrFragment != null) {
                m_offlineMgrFragment.getDownLoadHandler().sendMessage(msgMgr);
            }

            // contains compares maps by their entries, so a repeated name and type pair is queued
            // once; two -27 starts for the same city of type 1 leave one entry.
            if (flag == -27) {
                Map<Integer, Object> waitMap = new HashMap<Integer, Object>();
                waitMap.put(0, cityname);
                waitMap.put(1, cityType);
                if (!waitQueueMapList.contains(waitMap)) {
                    waitQueueMapList.addLast(waitMap);
                }
            }

        }

        // On flag 0, resets the finished city's check status in the cache, starts the next queued
        // city, sends what 4 and broadcasts the change.
        @Override
        public void onDownLoadOver(String cityname, int cityType, int flag) {
            Log.i("offlinemap--msg", cityname + "download over");
            if (flag == 0) {

                List<SelfMapAdminSet> m_onlineSelfMapAdminSets = OfflineMapUtil
                        .getOnLineSelfMapAdminSets();
                for (int i = 0; i < m_onlineSelfMapAdminSets.size(); i++) {
                    List<SelfCity> citys = m_onlineSelfMapAdminSets.get(i).getSelfCities();
                    for (int j = 0; j < citys.size(); j++) {
                        // Cities are matched by name only; break ends the search inside that
                        // province, but the outer loop still scans the other provinces, so a
                        // same-named city elsewhere is updated too.
                        if (!citys.get(j).getCity().getName().equals(cityname)) {
                            continue;
                        }

                        TOfflineMapInfo vecInfo = CityMapUtil.getVecMapInfo(citys.get(j).getCity(), mapUtil);
                        TOfflineMapInfo imgInfo = CityMapUtil.getImgMapInfo(citys.get(j).getCity(), mapUtil);

                        // A city becomes NOTCHECKABLE only when both its vector and image info
                        // report state 3; vector state 3 with image state 1 gives NOTCHECK.
                        if (vecInfo.getState() != 3
                                || imgInfo.getState() != 3) {
                            citys.get(j).setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECK);
                        } else {
                            citys.get(j).setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECKABLE);
                        }
                        break;
                    }
                }

                // Queue handling matches onDownLoadStop: a finished download frees the way for the
                // oldest waiting city.
                if (waitQueueMapList.size() > 0) {
                    Map<Integer, Object> waitMap = waitQueueMapList
                            .removeFirst();
                    if (waitMap != null) {
                        String tcityName = (String) waitMap.get(0);
                        int tcityType = (Integer) waitMap.get(1);
                        startDownload(tcityName, tcityType);
                    }
                }

                Message msg = Message.obtain();
                msg.what = 4;

                Message msgMgr = Message.obtain();
                msgMgr.what = 4;

                if (m_cityListFragment != null) {
                    m_cityListFragment.getDownLoadHandler().sendMessage(msg);
                }

                if (m_offlineMgrFragment != null) {
                    m_offlineMgrFragment.getDownLoadHandler().sendMessage(msgMgr);
                }

                // Receivers must register for this exact action string, spelling included.
                sendBroadcast(new Intent("offlienmap.change"));
            }
        }

        // On flag 0, sets the deleted city back to NOTCHECK in every province where the name
        // appears and sends what 5; the wait queue is not touched.
        @Override
        public void onDownLoadDelete(String cityname, int cityType, int flag) {
            Log.i("offlinemap--msg", cityname + "download delete");
            if (flag == 0) {
                List<SelfMapAdminSet> m_onlineSelfMapAdminSets = OfflineMapUtil
                        .getOnLineSelfMapAdminSets();
                for (int i = 0; i < m_onlineSelfMapAdminSets.size(); i++) {
                    List<SelfCity> citys = m_onlineSelfMapAdminSets.get(i)
                            .getSelfCities();
                    for (int j = 0; j < citys.size(); j++) {
                        if (citys.get(j).getCity().getName().equals(cityname)) {
                            citys.get(j).setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECK);
                            break;
                        }
                    }
                }

                Message msg = Message.obtain();
                msg.what = 5;

                Message msgMgr = Message.obtain();
                msgMgr.what = 5;

                if (m_cityListFragment != null) {
                    m_cityListFragment.getDownLoadHandler().sendMessage(msg);
                }

                if (m_offlineMgrFragment != null) {
                    m_offlineMgrFragment.getDownLoadHandler().sendMessage(msgMgr);
                }

            }
        }

        // Progress events with flag 0 are passed to both fragments as what 6; other flags are only
        // logged.
        @Override
        public void onDownLoadData(String cityname, int cityType, int flag) {
            Log.i("offlinemap--msg", cityname + "download data");
            if (flag == 0) {
                Message msg = Message.obtain();
                msg.what = 6;

                Message msgMgr = Message.obtain();
                msgMgr.what = 6;

                if (m_cityListFragment != null) {
                    m_cityListFragment.getDownLoadHandler().sendMessage(msg);
                }

                if (m_offlineMgrFragment != null) {
                    m_offlineMgrFragment.getDownLoadHandler().sendMessage(msgMgr);
                }

            }
        }
    };

    /**
     * 初始化fragment
     *
     * @param sets 在线的省级行政区集合，可为空
     */
    private void initFragment(List<SelfMapAdminSet> sets) {
        // Called once from onCreate; null or empty sets choose the no-argument CityListFragment
        // constructor, which onCreate uses when the list still has to be fetched.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        if (CollectionUtil.isEmpty(sets)) {
            m_cityListFragment = new CityListFragment();
        } else {
            m_cityListFragment = new CityListFragment(sets);
        }

        fragmentTransaction.add(R.id.activity_offlinemap_fl, m_cityListFragment);
        fragmentTransaction.show(m_cityListFragment);
        fragmentTransaction.commit();

        // The city list is the initial visible fragment, matching segment index 0 set in initView.
        m_showFragment = m_cityListFragment;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Must run before initFragment and downLoadCitiesList, because their callbacks use
        // segmentControl.
        iv_back = (ImageView) findViewById(R.id.title_iv_back);
        segmentControl = (SegmentControl) findViewById(R.id.title_seg);
        fl = (FrameLayout) findViewById(R.id.activity_offlinemap_fl);

        rl_download = (RelativeLayout) findViewById(R.id.offlinemap_download_layout);
        rl_del = (RelativeLayout) findViewById(R.id.offlinemap_download_del_layout);
        rl_delMap = (RelativeLayout) findViewById(R.id.offlinemap_del_layout);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Index 0 is the city list, which initFragment shows first.
        segmentControl.setSelectedIndex(0);
        segmentControl.setClickable(false);
        segmentControl
                .setOnSegmentControlClickListener(new OnSegmentControlClickListener() {

                    @Override
                    public void onSegmentControlClick(int index) {
                        // Index 0 shows the city list, index 1 the manager; other indexes are
                        // ignored.
                        switch (index) {
                            case 0:
                                changeFragment(m_cityListFragment);
                                break;
                            case 1:
                                // The soft keyboard is hidden from the window before the manager
                                // fragment is shown.
                                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

                                // Created on first use from the cache, which is already filled
                                // because the segment control is enabled only after that.
                                if (m_offlineMgrFragment == null) {
                                    m_offlineMgrFragment = new OfflineMgrFragment(
                                            OfflineMapUtil.getOnLineSelfMapAdminSets());
                                }
                                changeFragment(m_offlineMgrFragment);
                                break;
                            default:
                                break;
                        }
                    }
                });

    }

    /**
     * Order matters: the layout must be set before initView finds views, and initView before the
     * fragment and list setup that use its fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);

        setContentView(R.layout.activity_offlinemap);
        mContext = this;
        // Stores the application context in a library-wide static field rather than the activity,
        // so it does not tie the value to this activity's lifetime.
        Constant.CONTEXT = getApplicationContext();
        initView();

        // The province sets are a static cache in OfflineMapUtil, so reopening this screen skips
        // the network fetch and enables the segment at once.
        if (CollectionUtil.isEmpty(OfflineMapUtil.getOnLineSelfMapAdminSets())) {
            initFragment(null);
            downLoadCitiesList();
        } else {
            initFragment(OfflineMapUtil.getOnLineSelfMapAdminSets());
            segmentControl.setClickable(true);
        }

        // Runs in both branches after the list setup and reassigns mapUtil; the download listener
        // is registered on offlineMapMgr of the instance returned here.
        mapUtil = OfflineMapUtil.getInstance(this, null);
        mapUtil.offlineMapMgr.setOnDownLoadListener(onDownLoadResult);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityCollector.removeActivity(this);
    }

    /**
     * Lets fragments reach the map utility even if onCreate has not assigned it yet.
     */
    public OfflineMapUtil getOfflineMapUtil() {
        if (mapUtil == null) {
            mapUtil = OfflineMapUtil.getInstance(this, null);
        }
        return mapUtil;
    }

}
