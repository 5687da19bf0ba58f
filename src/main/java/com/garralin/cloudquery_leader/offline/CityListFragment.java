/*
 * Shows the offline-map city list inside OfflineMapActivity: a hot-city list and an expandable
 * province list built by render(), and a search mode that swaps them for filtered lists as the
 * search text changes. The adapters are given onDownloadListener, which fills the activity's
 * shared download panel for one province or city. They are also given onCheckListener, which
 * toggles check flags stored on the SelfMapAdminSet and SelfCity objects and keeps
 * m_downloadSelfCities in step with them. In multi-select mode the bottom button opens the panel
 * for the selected cities, and revertUI leaves that mode. Downloads start on background threads
 * through OfflineMapUtil, and the handler from getDownLoadHandler refreshes the lists. render()
 * must succeed before any download or check path runs, since it sets mapUtil and creates the main
 * adapters.
 */
package com.garralin.cloudquery_leader.offline;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.offline.adapter.HotCityAdapter;
import com.garralin.cloudquery_leader.offline.adapter.ProvinceAdapter;
import com.garralin.cloudquery_leader.regist.Tool;
import com.garralin.cloudquery_leader.util.OfflineMapUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.MyExpandableListView;
import com.garralin.cloudquery_leader.view.MyListView;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.SelfMapAdminSet;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapInfo.CheckStatus;
import garralin.tdtlibrary.offline.TOfflineMapManager.City;
import garralin.tdtlibrary.util.CollectionUtil;
import garralin.tdtlibrary.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * When Android recreates the fragment it uses the no-argument constructor, so m_provinceAdminSets
 * stays empty and onCreateView does not call render().
 */
@SuppressLint("ValidFragment")
public class CityListFragment extends Fragment
{
    private GwEditText et_search;
    private ScrollView sv_default;
    private ScrollView sv_search;
    private TextView tv_search_none;
    private HotCityAdapter m_searchCityAdapter;
    private MyExpandableListView lv_allArea;
    private MyListView lv_hotcity;
    private ProvinceAdapter provinceAdapter;
    private HotCityAdapter hotCityAdapter;
    /**
     * Provinces shown in the main list. From the constructor only its emptiness matters, because
     * render() replaces it with OfflineMapUtil.getOnLineSelfMapAdminSets().
     */
    private List<SelfMapAdminSet> m_provinceAdminSets = new ArrayList<SelfMapAdminSet>();
    /**
     * Cities whose names contain the search key; queryByKey clears and refills it, and it is
     * handed to m_searchCityAdapter.
     */
    private List<SelfCity> m_searchCities = new ArrayList<SelfCity>();
    /**
     * Provinces whose names contain the search key; cleared and refilled together with
     * m_searchCities.
     */
    private List<SelfMapAdminSet> searchProvAdminSets = new ArrayList<SelfMapAdminSet>();
    /**
     * City objects taken from the "直辖市" province in render(). They also stay in that province's
     * city list, so checking them counts toward that province's all-checked test.
     */
    private List<SelfCity> hotCities;
    private Context m_con = null;
    private TextView tv_loading;
    /**
     * Name of the province whose cities feed the hot list; onCheck also refreshes hotCityAdapter
     * when the toggled province's name contains it.
     */
    private static final String hotName = "直辖市";

    private TextView tv_downloadnum;
    private Button btn_download;
    private MyListView lv_search_city;
    private MyExpandableListView lv_search_prov;
    private RelativeLayout rl_bottom;
    private LinearLayout ll_multidownload;
    private LinearLayout ll_hot_city;
    /**
     * Select-all state: set to CHECKED when no province is left NOTCHECK, and back to NOTCHECK
     * when a province or city is unchecked or revertUI runs.
     */
    private TOfflineMapInfo.CheckStatus allCheckStatus = CheckStatus.NOTCHECK;
    private TextView tv_cancel;
    private ProvinceAdapter searchProvAdapter;
    /**
     * Cities picked in multi-select mode. A city is added on its NOTCHECK to CHECKED flip and
     * removed on the reverse, which keeps the list in step with the CHECKED flags.
     * popMultiDownload refuses more than five.
     */
    private List<SelfCity> m_downloadSelfCities = new ArrayList<SelfCity>();
    /**
     * Download panel owned by the activity's layout and shared by the province, city and
     * multi-city flows; each flow rewrites its title, labels, enabled states and button listeners
     * before showing it.
     */
    private RelativeLayout rl_download;
    private TextView download_tv_name;
    private Button download_btn_vmap;
    private Button download_btn_imap;
    private Button download_btn_cancel;
    /**
     * Taken from the activity in render(); null until render() gets past its empty-list check.
     */
    private OfflineMapUtil mapUtil;

    public CityListFragment()
    {

    }

    /**
     * Stores the list only so onCreateView can tell whether to call render(), which then replaces
     * it.
     */
    public CityListFragment(List<SelfMapAdminSet> provinceSelfMapAdminSets)
    {
        this.m_provinceAdminSets = provinceSelfMapAdminSets;
    }

    /**
     * Routes the adapters' download taps to the popDownload overload for a whole province or for a
     * single city.
     */
    private OfflineMapActivity.OnDownloadListener onDownloadListener = new OfflineMapActivity.OnDownloadListener() {

        @Override
        public void onDownloadProv(SelfMapAdminSet prov) {
            popDownload(prov);
        }

        @Override
        public void onDownloadCity(City info) {
            popDownload(info);
        }

        @Override
        public void onDelMapCity(City info) {

        }
    };

    /**
     * Toggles check flags in multi-select mode and keeps the selection list, the counter text and
     * the download button's enabled state in step.
     */
    private OfflineMapActivity.onCheckListener onCheckListener = new OfflineMapActivity.onCheckListener()
    {

        @Override
        public void onCheck(SelfMapAdminSet prov)
        {

            // Only CHECKED and NOTCHECK flip; a NOTCHECKABLE province keeps its flag and hits the
            // return below.
            if (prov.getCheckStatus() == CheckStatus.CHECKED)
            {
                prov.setCheckStatus(CheckStatus.NOTCHECK);
                allCheckStatus = CheckStatus.NOTCHECK;
            } else if (prov.getCheckStatus() == CheckStatus.NOTCHECK)
            {
                prov.setCheckStatus(CheckStatus.CHECKED);
            }

            if (prov.getCheckStatus() == CheckStatus.NOTCHECKABLE)
            {
                return; // 不可用不能选择
            }
            // Pushes the new flag down to each checkable city and adds the cities that changed to
            // m_downloadSelfCities, or removes them from it.
            setSingleProvCheck(prov.getCheckStatus(), prov);
            provinceAdapter.notifyDataSetChanged();
            // The hot cities are children of that province, so their checkboxes changed too and
            // the hot list must redraw.
            if (prov.getName().contains(hotName))
            {
                hotCityAdapter.notifyDataSetChanged();
            }
            tv_downloadnum.setText(m_downloadSelfCities.size() + "");
            enableDownByNum(m_downloadSelfCities.size());

            // Select-all turns on only when no province is NOTCHECK; NOTCHECKABLE provinces do not
            // block it.
            boolean flag = true;
            for (SelfMapAdminSet tempProv : m_provinceAdminSets)
            {
                if (tempProv.getCheckStatus() == CheckStatus.NOTCHECK)
                {
                    flag = false;
                    break;
                }
            }
            if (flag)
            {
                allCheckStatus = CheckStatus.CHECKED;
            }

        }

        @Override
        public void onCheck(SelfCity info)
        {
            Log.i("haha", "city click");
            // Unchecking a city also unchecks its parent, because the province no longer has every
            // city checked.
            if (info.getCheckStatus() == CheckStatus.CHECKED)
            {
                info.setCheckStatus(CheckStatus.NOTCHECK);
                if (info.getParent() != null)
                {
                    info.getParent().setCheckStatus(CheckStatus.NOTCHECK);
                }
                allCheckStatus = CheckStatus.NOTCHECK;
                m_downloadSelfCities.remove(info);

            } else if (info.getCheckStatus() == CheckStatus.NOTCHECK)
            {
                info.setCheckStatus(CheckStatus.CHECKED);
                // 判断父节点选择状态，若父节点下所有子节点都选中，则父节点选中
                SelfMapAdminSet parent = info.getParent();
                // The city is set CHECKED before this loop, so it counts itself. Only a NOTCHECK
                // sibling blocks the parent. For example, with cities [CHECKED, NOTCHECKABLE, the
                // one just checked], the loop finds no NOTCHECK and the parent becomes CHECKED.
                if (parent != null && parent.getCheckStatus() != CheckStatus.NOTCHECKABLE)
                {
                    boolean isProvSelect = true;
                    int len = parent.getSelfCities().size();
                    for (int i = 0; i < len; i++)
                    {
                        if (parent.getSelfCities().get(i).getCheckStatus() == CheckStatus.NOTCHECK)
                        {
                            isProvSelect = false;
                            break;
                        }
                    }
                    if (isProvSelect)
                    {
                        parent.setCheckStatus(CheckStatus.CHECKED);
                        // 所有省都选中，则全选按钮为勾选状态
                        boolean allAdminSelect = true;
                        int adminLen = m_provinceAdminSets.size();
                        for (int i = 0; i < adminLen; i++)
                        {
                            if (m_provinceAdminSets.get(i).getCheckStatus() == CheckStatus.NOTCHECK)
                            {
                                allAdminSelect = false;
                                break;
                            }
                        }

                        if (allAdminSelect)
                        {
                            allCheckStatus = CheckStatus.CHECKED;
                        }
                    }
                }
                // Added only on the NOTCHECK to CHECKED flip, so repeated taps alternate between
                // adding and removing the city.
                m_downloadSelfCities.add(info);
            }
            // NOTCHECKABLE cities were not changed, so the lists and the counter are left as they
            // are.
            if (info.getCheckStatus() != CheckStatus.NOTCHECKABLE) {
                hotCityAdapter.notifyDataSetChanged();
                provinceAdapter.notifyDataSetChanged();
                tv_downloadnum.setText(m_downloadSelfCities.size() + "");
                enableDownByNum(m_downloadSelfCities.size());
            }
        }
    };

    /**
     * Keeps the bottom download button disabled while nothing is selected.
     */
    private void enableDownByNum(int size)
    {
        if (size == 0)
        {
            btn_download.setEnabled(false);
        } else
        {
            btn_download.setEnabled(true);
        }
    }

    /**
     * Built without a Looper, so it runs on the looper of the thread that creates the fragment.
     * Other code reaches it through getDownLoadHandler().
     */
    private Handler m_downLoadHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            // 3: result of starting a download
            if (msg.what == 3)
            {
                // Only arg1 values 0 and -27 count as a started download. Any other code is turned
                // into text by PubDef.getBaseErrorStr and shown in a long toast.
                if (msg.arg1 == 0 || msg.arg1 == -27)
                {
                    hotCityAdapter.notifyDataSetChanged();
                    provinceAdapter.notifyDataSetChanged();
                    if (m_searchCityAdapter != null)
                    {
                        m_searchCityAdapter.notifyDataSetChanged();
                    }
                    Log.i("haha", "启动下载中。。。");
                } else
                {
                    Toast.makeText(m_con, "启动下载失败-" + PubDef.getBaseErrorStr(msg.arg1), Toast.LENGTH_LONG).show();
                }
            } else
            {
                // Any other message only makes the adapters redraw. The search adapters are null
                // until a search with results has run, hence the checks.
                hotCityAdapter.notifyDataSetChanged();
                provinceAdapter.notifyDataSetChanged();
                if (m_searchCityAdapter != null)
                {
                    m_searchCityAdapter.notifyDataSetChanged();
                }
                if (searchProvAdapter != null)
                {
                    searchProvAdapter.notifyDataSetChanged();
                }
            }

        };
    };

    /**
     * Binds views and listeners. The download panel is fetched from the activity, so the host must
     * be an OfflineMapActivity.
     */
    private void initView(View rootView)
    {
        tv_loading = (TextView) rootView.findViewById(R.id.fragment_offlinemap_citylist_tv_loading);

        rl_download = ((OfflineMapActivity) getActivity()).getDownLoadLayout();
        download_tv_name = (TextView) rl_download.findViewById(R.id.offlinemap_download_tv_name);
        download_btn_vmap = (Button) rl_download.findViewById(R.id.offlinemap_download_btn_top);
        download_btn_imap = (Button) rl_download.findViewById(R.id.offlinemap_download_btn_bottom);
        download_btn_cancel = (Button) rl_download.findViewById(R.id.offlinemap_download_btn_cancel);

        et_search = (GwEditText) rootView.findViewById(R.id.fragment_offlinemap_citylist_et_search);
        sv_search = (ScrollView) rootView.findViewById(R.id.fragment_offlinemap_citylist_sv_search);
        tv_search_none = (TextView) rootView.findViewById(R.id.fragment_offlinemap_citylist_search_tv_none);
        lv_search_city = (MyListView) rootView.findViewById(R.id.fragment_offlinemap_citylist_search_lv_city);
        lv_search_prov = (MyExpandableListView) rootView.findViewById(R.id.fragment_offlinemap_citylist_search_lv_prov);

        sv_default = (ScrollView) rootView.findViewById(R.id.fragment_offlinemap_citylist_sv_default);
        ll_multidownload = (LinearLayout) rootView.findViewById(R.id.fragment_offlinemap_citylist_multidownload);
        tv_cancel = (TextView) rootView.findViewById(R.id.fragment_offlinemap_citylist_tv_cancel);
        lv_hotcity = (MyListView) rootView.findViewById(R.id.fragment_offlinemap_citylist_lv_hotcity);
        lv_allArea = (MyExpandableListView) rootView.findViewById(R.id.fragment_offlinemap_citylist_lv_all);

        rl_bottom = (RelativeLayout) rootView.findViewById(R.id.fragment_offlinemap_citylist_rl_bottom);
        ll_hot_city = (LinearLayout) rootView.findViewById(R.id.ll_hot_city);
        // The hot-city section stays visible only when Common.AREACODE equals "000001"; render()
        // filters the "直辖市" cities by the same test.
        if (!(Common.AREACODE.equals("000001"))) {
            ll_hot_city.setVisibility(View.GONE);
        }

        tv_downloadnum = (TextView) rootView.findViewById(R.id.bottom_select_tv_num);
        btn_download = (Button) rootView.findViewById(R.id.bottom_select_btn_commit);

        btn_download.setText("下载");
        tv_downloadnum.setText("0");
        // Nothing is selected yet, so the button starts disabled until a check adds a city.
        enableDownByNum(0);
        et_search.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                Log.i("haha", "onTextChanged");

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                Log.i("haha", "beforeTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                Log.i("haha", "afterTextChanged");
                // Each edit re-runs the search with the whole current text; an emptied box
                // switches back to the default lists.
                searchKey(s.toString());
            }
        });
        ll_multidownload.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Entering multi-select mode starts an empty selection. Checkboxes are switched on
                // only for adapters that render() has created.
                m_downloadSelfCities.clear();
                rl_bottom.setVisibility(View.VISIBLE);
                ll_multidownload.setVisibility(View.GONE);
                tv_cancel.setVisibility(View.VISIBLE);
                if (hotCityAdapter != null) {
                    hotCityAdapter.setShowCheck(true);
                }
                if (provinceAdapter != null) {
                    provinceAdapter.setShowCheck(true);
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                revertUI();
            }
        });

        download_btn_cancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                revertUI();
            }
        });

        // Returning true consumes every touch on the panel so taps do not reach the lists beneath
        // it.
        rl_download.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        btn_download.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                popMultiDownload();
            }
        });
    }

    /**
     * Sums the sizes over all cities of the province. Each button is enabled if any city's map has
     * a state other than 3. The labels are set after the loop, so they show the totals over all
     * cities.
     */
    protected void popDownload(final SelfMapAdminSet prov) {
        rl_download.setVisibility(View.VISIBLE);
        download_tv_name.setText(prov.getName() + "地图");

        boolean flag_vec = false;
        boolean flag_ima = false;
        long sizeVec = 0;
        long sizeImg = 0;
        for (SelfCity city : prov.getSelfCities()) {
            TOfflineMapInfo info_vec = CityMapUtil.getVecMapInfo(city.getCity(), mapUtil);
            TOfflineMapInfo info_ima = CityMapUtil.getImgMapInfo(city.getCity(), mapUtil);
            if (info_vec != null) {
                sizeVec += info_vec.getSize();
                if (info_vec.getState() != 3) {
                    flag_vec = true;
                }
            }

            if (info_ima != null) {
                sizeImg += info_ima.getSize();
                if (info_ima.getState() != 3) {
                    flag_ima = true;
                }
            }
        }

        // getSize() totals are divided by 1024*1024 with integer division. For example, 3,670,016
        // gives 3 and the label reads 3M; totals below 1048576 show 0M.
        if (sizeVec > 0) {
            download_btn_vmap.setText("下载矢量地图（" + sizeVec / (1024 * 1024) + "M）");
        } else {
            download_btn_vmap.setText("无矢量地图");
        }
        if (flag_vec) {
            download_btn_vmap.setEnabled(true);
        } else {
            download_btn_vmap.setEnabled(false);
        }

        if (sizeImg > 0) {

            download_btn_imap.setText("下载影像地图（" + sizeImg / (1024 * 1024) + "M）");
        } else {
            download_btn_imap.setText("无影像地图");
        }
        if (flag_ima) {
            download_btn_imap.setEnabled(true);
        } else {
            download_btn_imap.setEnabled(false);
        }

        // These listeners are replaced on every call, so the buttons act on the province the panel
        // was last opened for.
        download_btn_vmap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                for (SelfCity city : prov.getSelfCities()) {
                    TOfflineMapInfo info = CityMapUtil.getVecMapInfo(city.getCity(), mapUtil);
                    // A download starts only for cities whose state is 0, while the button was
                    // enabled by any state other than 3. Type 2 pairs with getVecMapInfo and type
                    // 1 with getImgMapInfo.
                    if (info != null && info.getState() == 0) {
                        startDownload(city.getCity().getName(), 2);
                    }
                }

                rl_download.setVisibility(View.GONE);
            }
        });

        download_btn_imap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                for (SelfCity city : prov.getSelfCities()) {
                    TOfflineMapInfo info = CityMapUtil.getImgMapInfo(city.getCity(), mapUtil);
                    if (info != null && info.getState() == 0) {
                        startDownload(city.getCity().getName(), 1);
                    }
                }
                rl_download.setVisibility(View.GONE);
            }
        });

    }

    /**
     * A single city's panel: a null info labels that button as having no map and disables it, and
     * state 3 also disables it.
     */
    private void popDownload(final City info) {
        rl_download.setVisibility(View.VISIBLE);
        download_tv_name.setText(info.getName() + "地图");
        TOfflineMapInfo info_vec = CityMapUtil.getVecMapInfo(info, mapUtil);
        TOfflineMapInfo info_ima = CityMapUtil.getImgMapInfo(info, mapUtil);

        if (info_vec != null) {
            download_btn_vmap.setText("下载矢量地图（" + info_vec.getSize() / (1024 * 1024) + "M）");
            if (info_vec.getState() != 3) {
                download_btn_vmap.setEnabled(true);
            } else {
                download_btn_vmap.setEnabled(false);
            }
        } else {
            download_btn_vmap.setText("无矢量地图");
            download_btn_vmap.setEnabled(false);
        }

        if (info_ima != null) {

            download_btn_imap.setText("下载影像地图（" + info_ima.getSize() / (1024 * 1024) + "M）");
            if (info_ima.getState() != 3) {
                download_btn_imap.setEnabled(true);
            } else {
                download_btn_imap.setEnabled(false);
            }
        } else {
            download_btn_imap.setText("无影像地图");
            download_btn_imap.setEnabled(false);
        }

        // Unlike the province flow, the click starts this city's download without re-checking its
        // state; the button was enabled only for a state other than 3.
        download_btn_vmap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("-city.getName()-PubDef.TMapType.MAP_TYPE_VEC->" + info.getName() + "2");
                startDownload(info.getName(), 2);
                rl_download.setVisibility(View.GONE);
            }
        });

        download_btn_imap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownload(info.getName(), 1);
                rl_download.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Runs mapUtil.startDownload on a new thread so the UI thread does not wait for it.
     */
    private void startDownload(final String cityName, final int type)
    {
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean result = mapUtil.startDownload(cityName, type);
                Bundle bundle = new Bundle();
                bundle.putBoolean("result", result);
            }

        }).start();
    }

    /**
     * More than five selected cities gets a toast and the panel stays hidden. Otherwise only maps
     * in state 0 are summed, so cities in other states add nothing and a zero total disables that
     * button.
     */
    private void popMultiDownload()
    {
        if (m_downloadSelfCities.size() > 5) {
            Toast.makeText(getActivity(), "一次最多只能选择5个城市", Toast.LENGTH_LONG).show();
            return;
        }
        rl_download.setVisibility(View.VISIBLE);
        download_tv_name.setText("地图下载");
        long sizeVec = 0;
        long sizeImg = 0;

        for (SelfCity selfCity : m_downloadSelfCities)
        {
            City city = selfCity.getCity();
            TOfflineMapInfo info_vec = CityMapUtil.getVecMapInfo(city, mapUtil);
            TOfflineMapInfo info_ima = CityMapUtil.getImgMapInfo(city, mapUtil);
            if (info_vec != null && info_vec.getState() == 0)
            {
                sizeVec += info_vec.getSize();
            }

            if (info_ima != null && info_ima.getState() == 0)
            {
                sizeImg += info_ima.getSize();
            }
        }

        // For example, two selected cities whose vector maps are in state 0 with sizes 2,097,152
        // and 1,048,576 give sizeVec 3,145,728, shown as 3M.
        if (sizeVec == 0) {
            download_btn_vmap.setText("下载矢量地图");
            download_btn_vmap.setEnabled(false);
        } else {
            download_btn_vmap.setText("下载矢量地图（" + sizeVec / (1024 * 1024) + "M）");
            download_btn_vmap.setEnabled(true);
        }

        if (sizeImg == 0) {
            download_btn_imap.setText("下载影像地图");
            download_btn_imap.setEnabled(false);
        } else {
            download_btn_imap.setText("下载影像地图（" + sizeImg / (1024 * 1024) + "M）");
            download_btn_imap.setEnabled(true);
        }

        download_btn_vmap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // startDownloadMul must read the list before revertUI runs, because revertUI
                // clears the flags through setAllProvCheck, and that also removes the cities from
                // m_downloadSelfCities.
                startDownloadMul(m_downloadSelfCities, 2);
                revertUI();
            }
        });

        download_btn_imap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Image downloads start one thread per city in state 0 right away, without the
                // five-at-once staggering. The loop finishes before revertUI empties the
                // selection.
                for (final SelfCity selfCity : m_downloadSelfCities) {
                    final City city = selfCity.getCity();
                    TOfflineMapInfo info = CityMapUtil.getImgMapInfo(city, mapUtil);
                    if (info != null && info.getState() == 0) {
                        new Thread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                boolean b = mapUtil.startDownload(city.getName(), 1);
                                Log.i("haha", "下载" + city.getName() + (b ? "success" : "fail"));
                            }

                        }).start();
                    }
                }

                revertUI();
            }
        });
    }

    /**
     * Returns the fragment to its idle state. Each step runs only if its view is visible, so it
     * can be called from either cancel button or after a download starts.
     */
    private void revertUI()
    {
        if (rl_download.getVisibility() == View.VISIBLE) {
            rl_download.setVisibility(View.GONE);
        }

        if (rl_bottom.getVisibility() == View.VISIBLE)
        {
            rl_bottom.setVisibility(View.GONE);
            allCheckStatus = CheckStatus.NOTCHECK;
            tv_downloadnum.setText("0");
            btn_download.setEnabled(false);
        }

        if (tv_cancel.getVisibility() == View.VISIBLE) {
            tv_cancel.setVisibility(View.GONE);
            ll_multidownload.setVisibility(View.VISIBLE);
            // Setting every flag to NOTCHECK also removes those cities from m_downloadSelfCities
            // through setSingleProvCheck.
            setAllProvCheck(CheckStatus.NOTCHECK);
            if (hotCityAdapter != null) {
                hotCityAdapter.setShowCheck(false);
            }
            if (provinceAdapter != null) {
                provinceAdapter.setShowCheck(false);
            }
        }
    }

    /**
     * Switches between the default and search views and fills the search lists. Each search
     * adapter is created on the first search that has results of its kind, and is given new data
     * through updateData after that.
     */
    private void searchKey(String key)
    {
        if (key == null || "".equals(key))
        {
            sv_default.setVisibility(View.VISIBLE);
            sv_search.setVisibility(View.GONE);
            return;
        } else
        {
            sv_default.setVisibility(View.GONE);
            sv_search.setVisibility(View.VISIBLE);
        }

        queryByKey(key);

        // The no-result text appears only when both the province matches and the city matches are
        // empty.
        if (CollectionUtil.isEmpty(m_searchCities) && CollectionUtil.isEmpty(searchProvAdminSets))
        {
            // 无数据
            tv_search_none.setVisibility(View.VISIBLE);

            lv_search_city.setVisibility(View.GONE);
            lv_search_prov.setVisibility(View.GONE);

            return;
        } else
        {
            tv_search_none.setVisibility(View.GONE);

            if (CollectionUtil.isNotEmpty(m_searchCities))
            {
                lv_search_city.setVisibility(View.VISIBLE);
                if (m_searchCityAdapter == null)
                {
                    // The search adapters get only the download listener; no check listener is set
                    // on them.
                    m_searchCityAdapter = new HotCityAdapter(m_searchCities, mapUtil);
                    m_searchCityAdapter.setOnDownloadListener(onDownloadListener);
                    lv_search_city.setAdapter(m_searchCityAdapter);
                } else
                {
                    m_searchCityAdapter.updateData(m_searchCities);
                }
            } else
            {
                lv_search_city.setVisibility(View.GONE);
            }

            if (CollectionUtil.isNotEmpty(searchProvAdminSets))
            {
                lv_search_prov.setVisibility(View.VISIBLE);
                if (searchProvAdapter == null)
                {
                    searchProvAdapter = new ProvinceAdapter(searchProvAdminSets, mapUtil);
                    searchProvAdapter.setOnDownloadListener(onDownloadListener);
                    lv_search_prov.setAdapter(searchProvAdapter);
                } else
                {
                    searchProvAdapter.updateData(searchProvAdminSets);
                }
            } else
            {
                lv_search_prov.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Matches by plain substring on names. A province whose name contains the key is added, and
     * each city whose name contains it is added separately, so one key can fill both lists. For
     * example, a key found in a province's name and in two of its cities' names yields one
     * province and two cities.
     */
    private void queryByKey(String key)
    {
        m_searchCities.clear();
        searchProvAdminSets.clear();

        if (key == null || "".equals(key))
        {
            return;
        }

        if(CollectionUtil.isEmpty(m_provinceAdminSets))
        {
            return;
        }

        for (SelfMapAdminSet admin : m_provinceAdminSets)
        {
            if (admin.getName().contains(key))
            {
                searchProvAdminSets.add(admin);
            }
            ArrayList<SelfCity> cities = admin.getSelfCities();
            if(CollectionUtil.isNotEmpty(cities))
            {
                int len = cities.size();
                for (int i = 0; i < len; i++)
                {
                    SelfCity cityInfo = cities.get(i);
                    String cityName = cityInfo.getCity().getName();
                    // Cities with a null name never match.
                    if (cityName != null && cityName.contains(key))
                    {
                        m_searchCities.add(cityInfo);
                    }
                }
            }
        }
    }

    /**
     * Inflates with the container's context, so a null container is not supported. render() runs
     * only when the list from the constructor is non-empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LayoutInflater thisInflater = LayoutInflater.from(container.getContext());
        View rootView = thisInflater.inflate(R.layout.fragment_offlinemap_citylist, container, false);

        m_con = getActivity();
        // hotCities is rebuilt each time the view is created, because render() appends to it.
        hotCities = new ArrayList<>();

        initView(rootView);
        if (CollectionUtil.isNotEmpty(m_provinceAdminSets))
        {
            render();
        }

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        // Check flags live on the province and city objects, so they are cleared here if the
        // fragment is destroyed while multi-select mode is still showing.
        if (tv_cancel.getVisibility() == View.VISIBLE)
        {
            setAllProvCheck(CheckStatus.NOTCHECK);
        }
        super.onDestroy();
    }

    /**
     * 初始化界面
     *
     */
    public void render()
    {

        // Replaces whatever list the constructor gave. An empty result leaves the loading text
        // showing a failure message, with mapUtil and both adapters still unset.
        m_provinceAdminSets = OfflineMapUtil.getOnLineSelfMapAdminSets();
        if (CollectionUtil.isEmpty(m_provinceAdminSets)) {
            tv_loading.setText("抱歉，暂未加载成功");
            return;
        }
        mapUtil = ((OfflineMapActivity) getActivity()).getOfflineMapUtil();

        tv_loading.setVisibility(View.GONE);
        sv_default.setVisibility(View.VISIBLE);
        // Both loops walk backwards so cities.remove(j) never shifts an index that is still to be
        // visited.
        for (int i = m_provinceAdminSets.size() - 1; i >= 0; i--) {
            SelfMapAdminSet admin = m_provinceAdminSets.get(i);
            if (StringUtil.isEqual(admin.getName(), "直辖市")) {
                ArrayList<SelfCity> cities = admin.getSelfCities();

                if (CollectionUtil.isNotEmpty(cities)) {
                    for (int j = cities.size() - 1; j >= 0; j--) {
                        String name = cities.get(j).getCity().getName();
                        // When AREACODE is not "000001", only a city whose name equals
                        // Tool.getProvinceNameFromCode(Common.AREACODE) is kept, and hotCities
                        // stays empty.
                        if (!(Common.AREACODE.equals("000001"))) {
                            //非中心版本

                            if (!name.equals(Tool.getProvinceNameFromCode(Common.AREACODE))) {
                                cities.remove(j);
                            }
                        } else {
                            // Otherwise each city whose name contains one of the four names is
                            // kept and collected as a hot city, and every other city is removed
                            // from the province.
                            if (name.contains("北京") || name.contains("上海") || name.contains("天津") || name.contains("重庆")) {
                                hotCities.add(cities.get(j));
                            } else {
                                cities.remove(j);
                            }
                        }
                    }
                }
            }
        }
        // Cities were collected last-first, so reversing restores list order. For example, kept
        // cities at indices 0, 2 and 3 are added as 3, 2, 0 and end up as 0, 2, 3.
        Collections.reverse(hotCities);

        provinceAdapter = new ProvinceAdapter(m_provinceAdminSets, mapUtil);
        provinceAdapter.setOnDownloadListener(onDownloadListener);
        provinceAdapter.setOnCheckListener(onCheckListener);
        lv_allArea.setAdapter(provinceAdapter);
        // A lone province is expanded so its cities show without a tap.
        if (m_provinceAdminSets.size() == 1) {
            lv_allArea.expandGroup(0);
        }

        hotCityAdapter = new HotCityAdapter(hotCities, mapUtil);
        hotCityAdapter.setOnDownloadListener(onDownloadListener);
        hotCityAdapter.setOnCheckListener(onCheckListener);
        lv_hotcity.setAdapter(hotCityAdapter);

    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // Once the fragment is visible again the adapters are invalidated so they redraw from
        // current data; before render() both are null and this is skipped.
        if (!hidden && hotCityAdapter != null && provinceAdapter != null) {
            hotCityAdapter.notifyDataSetInvalidated();
            provinceAdapter.notifyDataSetInvalidated();
        }

        super.onHiddenChanged(hidden);
    }

    private void setHotCitiesCheck(CheckStatus status)
    {
        if (status == CheckStatus.NOTCHECKABLE)
        {
            return;
        }

        if (CollectionUtil.isNotEmpty(hotCities))
        {
            for (SelfCity info : hotCities)
            {
                if (info.getCheckStatus() != CheckStatus.NOTCHECKABLE)
                {
                    info.setCheckStatus(status);
                }
            }
        }
    }

    /**
     * Sets a province and its checkable cities to status. Cities already at that status or
     * NOTCHECKABLE are skipped, so each call adds or removes a city in m_downloadSelfCities at
     * most once.
     */
    private void setSingleProvCheck(CheckStatus status, SelfMapAdminSet prov)
    {
        if (status == CheckStatus.NOTCHECKABLE)
        {
            return;
        }

        if(prov == null)
        {
            return;
        }

        prov.setCheckStatus(status);

        ArrayList<SelfCity> temp = prov.getSelfCities();
        if(CollectionUtil.isNotEmpty(temp))
        {
            for (SelfCity info : temp)
            {
                if (info.getCheckStatus() == CheckStatus.NOTCHECKABLE || info.getCheckStatus() == status)
                {
                    continue;
                }
                info.setCheckStatus(status);
                if (status == CheckStatus.CHECKED)
                {
                    m_downloadSelfCities.add(info);
                }
                else if (status == CheckStatus.NOTCHECK)
                {
                    m_downloadSelfCities.remove(info);
                }
            }
        }

    }

    /**
     *
     * 全选/全不选
     *
     */
    private void setAllProvCheck(CheckStatus status)
    {

        if (status == CheckStatus.NOTCHECKABLE)
        {
            return;
        }

        if (CollectionUtil.isNotEmpty(m_provinceAdminSets))
        {
            for (SelfMapAdminSet prov : m_provinceAdminSets)
            {
                // NOTCHECKABLE provinces and their cities are left unchanged.
                if (prov.getCheckStatus() == CheckStatus.NOTCHECKABLE)
                    continue;
                prov.setCheckStatus(status);
                setSingleProvCheck(status, prov);
            }
        }

    }

    /**
     * Starts downloads of the given type for the listed cities in state 0. Cities whose index is
     * below count start at once, and the rest start three seconds later.
     */
    private void startDownloadMul(List<SelfCity> downloadSelfCities2, final int tmapType)
    {

        int count = downloadSelfCities2.size();

        // at most 5 downloads run at once; the rest start after a delay
        if (mapUtil.getDownloadingMaps().size() + downloadSelfCities2.size() > 5) {
            // For example, 2 maps downloading and 4 cities selected gives 6 > 5, so count is 3:
            // indices 0 to 2 start now and index 3 waits. With 6 already downloading, count is -1
            // and every city waits.
            count = 5 - mapUtil.getDownloadingMaps().size();
        }

        for (int i = 0; i < downloadSelfCities2.size(); i++)
        {
            City city = downloadSelfCities2.get(i).getCity();
            TOfflineMapInfo info = null;
            if (tmapType == 2)
            {
                info = CityMapUtil.getVecMapInfo(city, mapUtil);
            }
            else
            {
                info = CityMapUtil.getImgMapInfo(city, mapUtil);
            }
            if (info != null && info.getState() == 0)
            {
                final Thread th = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        boolean b = mapUtil.startDownload(city.getName(), tmapType);
                        Log.i("haha", "下载" + city.getName() + (b ? "success" : "fail"));
                    }
                });


                // The test uses the index in the whole list, which also counts cities skipped for
                // not being in state 0.
                if (i >= count)
                {
                    // Each delayed city gets its own scheduler. shutdown() still lets the task
                    // already scheduled run, because ScheduledThreadPoolExecutor keeps delayed
                    // tasks after shutdown by default.
                    ScheduledExecutorService s = Executors.newScheduledThreadPool(downloadSelfCities2.size() - count);
                    s.schedule(new Runnable() {

                        @Override
                        public void run() {
                            th.start();
                        }
                    }, 3, TimeUnit.SECONDS);
                    s.shutdown();
                }
                else
                {
                    th.start();
                }

            }
        }
    }

    /**
     * Lets other code post messages that refresh this fragment's lists or report a download start.
     */
    public Handler getDownLoadHandler()
    {
        return m_downLoadHandler;
    }
}
