/*
 * Shows the results of a POI search in a ScrollLayout panel, with a result list, a row of city
 * chips, paging buttons and a ViewPager with one page per result. setSearchData stores the query
 * and calls paperResult, which sends one of two network searches and passes the reply, by its
 * resultType, to showPoisResult, showStatisticsResult (which picks a city and queries again) or
 * showAreaResult. The page number, total count and last paging direction are static, so all
 * instances share them. entities is one list shared by the list adapter, the pager adapter and the
 * map manager. Views are inflated lazily by addLayout, so showLayout must run before
 * setSearchData, and destroyLayout drops them so the next show rebuilds them.
 */
package com.garralin.cloudquery_leader.poi.mgr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.recycler.CommonViewHolder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.interestpoint.bean.AddNewInterestPointBean;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.interestpoint.db.InterestDbManager;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.poi.adpter.PoiResultCityAdapter;
import com.garralin.cloudquery_leader.poi.adpter.PoiRusultVPAdapter;
import com.garralin.cloudquery_leader.poi.adpter.ResultListAdapter;
import com.garralin.cloudquery_leader.poi.bean.PoiComfrimEntityNet;
import com.garralin.cloudquery_leader.poi.bean.PoiStatisticsEntity;
import com.garralin.cloudquery_leader.poi.bean.SearchEntity;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GuideDialog;
import com.garralin.cloudquery_leader.view.HorizontalListView;
import com.garralin.cloudquery_leader.widget.scroll.ContentListView;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.PoiInfo;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

/**
 * POI搜索结果列表
 */

public class PoiResultListMgr extends BaseUIMgr {

    /**
     * Root of the inflated layout; null until addLayout first inflates it and again after
     * destroyLayout, which is how addLayout knows it must rebuild every view field below.
     */
    private ViewGroup poiResultListLayout;
    private ScrollLayout poiResultListScrollLayout;
    /**
     * Holds only the current page: showPoisResult clears and refills this same object, and the
     * list adapter, the ViewPager adapter and the map manager all receive it, so a position means
     * the same result in each of them.
     */
    private List<SearchEntity> entities = new ArrayList<>();
    private PoiRusultVPAdapter vpAdapter;
    private RelativeLayout poiItemVpP;
    private ViewPager poiItemVp;
    private TextView text_foot;
    /**
     * The list inside the panel; tapping a row hides the panel and opens the matching page of the
     * card pager.
     */
    private ContentListView resultListView;
    private ResultListAdapter resultListAdapter;
    private String titleName;
    private String level;
    private String bound;
    /**
     * Chooses the request in paperResult: null sends poiConfrimSearch with a city admin code, any
     * other value sends poiSearchDetail with this code.
     */
    private String gbCode;

    private HorizontalListView hlv;
    private PoiResultCityAdapter cityAdapter;
    /**
     * Its PriorityCitys entries carry the selection flag that paperResult reads the admin code
     * from; destroyLayout replaces it with an empty entity.
     */
    private PoiStatisticsEntity statisticsEntity = new PoiStatisticsEntity();//分类统计结果
    private LinearLayout titleQuan;
    private LinearLayout titleBan;
    private View title;
    private View backBan;
    private View backQuan;
    private TextView nameBan;
    private ImageView clearBan;
    private TextView nameQuan;
    private ImageView searchQuan;
    /**
     * Panel offsets in pixels, set once in initPOISearchLayout and handed to the ScrollLayout
     * again on every invalidateScrollLayout call.
     */
    private int maxOffset;
    private int minOffset;
    private int initMaxOffset;
    private int initMinOffset;
    private int exitOffset;
    private int initExitOffset = 0;
    private ProgressDialog progressDialog;
    /**
     * Paging row: total label, back and forward arrows, current page label and page count, all
     * filled by showPoisResult.
     */
    private TextView totalNum;
    private TextView lastPager;
    private TextView numPager;
    private TextView nextPager;
    private TextView totalpagernum;
    private RelativeLayout pagerUpAndDown;
    /**
     * Values of whoclick, the paging direction of the request in flight; the search error handler
     * uses it to undo the page step, and 0 means the request came from a new search or a city
     * choice.
     */
    public static final int Last = -1;
    public static final int Next = 1;
    /**
     * Zero-based page on screen, ten results per page; static, so it is shared by every instance
     * of this class, as are totalCount and whoclick.
     */
    private static int pagernum = 0;
    /**
     * Total matches from the last reply's count field; the next-page check, the page count label
     * and the paging row visibility are derived from it.
     */
    private static int totalCount = 0;
    private static int whoclick;
    /**
     * Holds the running network subscriptions; showLayout disposes and replaces it, destroyLayout
     * only clears it so it stays usable.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Mode last set by showList or showMap; showLayoutFromStack reopens the list only when it is
     * list.
     */
    private enum LayoutStatus {
        map, list, camera
    }

    private LayoutStatus layoutStatus = LayoutStatus.map;
    /**
     * Registered on the ScrollLayout in initPOISearchLayout; invalidateScrollLayout sets the same
     * header and footer visibilities for each state directly, so the two must be changed together.
     */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onChildScroll(int top) {
        }

        // The footer shows only in EXIT, the Quan header only in CLOSED, and the Ban header in
        // every other state.
        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            Log.i("haha", "onScrollFinished: " + currentStatus.name());
            if (currentStatus.equals(ScrollLayout.Status.EXIT)) {
                text_foot.setVisibility(View.VISIBLE);
            } else {
                text_foot.setVisibility(View.GONE);
            }
            if (currentStatus.equals(ScrollLayout.Status.CLOSED)) {
                titleQuan.setVisibility(View.VISIBLE);
                titleBan.setVisibility(View.GONE);
            } else {
                titleBan.setVisibility(View.VISIBLE);
                titleQuan.setVisibility(View.GONE);
            }
        }

        // Fades the panel background as progress grows: progress is scaled to 0..255 and
        // subtracted from 255, so 0.2 gives p = 51 and alpha 204, and progress of 1 or more gives
        // alpha 0. Negative progress leaves the alpha unchanged.
        @Override
        public void onScrollProgressChanged(float progress) {
            Log.i("haha", "onScrollProgressChanged: " + progress);
            float param;
            if (progress >= 0) {
                float p = 255 * progress;
                if (p > 255) {
                    param = 255;
                } else if (p < 0) {
                    param = 0;
                } else {
                    param = p;
                }

                //设置背景透明度
                poiResultListScrollLayout.getBackground().setAlpha(255 - (int) param);
            }
            // Any movement hides the footer; onScrollFinished shows it again only if the panel
            // ends in EXIT.
            if (text_foot.getVisibility() == View.VISIBLE) {
                text_foot.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Builds no views; the layout is inflated on the first addLayout.
     */
    public PoiResultListMgr(Context context, ViewGroup container, UIManager uiMgr) {
        super(context, container, uiMgr);
    }

    /**
     * 初始化移动POI结果列表布局控件
     */
    private void initPOISearchLayout() {
        // Inflated without a parent; addLayout attaches it to mUiContainer at full size.
        poiResultListLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.poisearch_result_layout, null);
        title = poiResultListLayout.findViewById(R.id.title);
        // The header holds two forms, Ban and Quan, swapped by panel state; each has its own back
        // control and title text, and all four controls lead to backBtnClick.
        titleBan = title.findViewById(R.id.title_ban);
        backBan = title.findViewById(R.id.back_ban);
        nameBan = title.findViewById(R.id.name_ban);
        clearBan = title.findViewById(R.id.clear_ban);
        titleQuan = title.findViewById(R.id.title_quan);
        backQuan = title.findViewById(R.id.back_quan);
        nameQuan = title.findViewById(R.id.name_quan);
        searchQuan = title.findViewById(R.id.search_quan);
        pagerUpAndDown = poiResultListLayout.findViewById(R.id.pager_up_and_down);
        totalNum = poiResultListLayout.findViewById(R.id.total_num);
        lastPager = poiResultListLayout.findViewById(R.id.last_pager);
        numPager = poiResultListLayout.findViewById(R.id.num_pager);
        nextPager = poiResultListLayout.findViewById(R.id.next_pager);
        totalpagernum = poiResultListLayout.findViewById(R.id.total_pager_num);
        poiResultListScrollLayout = (ScrollLayout) poiResultListLayout.findViewById(R.id.poiResultListScrollLayout);

        text_foot = (TextView) poiResultListLayout.findViewById(R.id.poiResultListFootTv);
        resultListView = (ContentListView) poiResultListLayout.findViewById(R.id.poiResultListLv);
        // Placeholder until showPoisResult writes the real total.
        text_foot.setText("共找到0个相关结果");
        hlv = poiResultListLayout.findViewById(R.id.poi_city_hlv);
        // Starts on the empty city list of a fresh PoiStatisticsEntity; showStatisticsResult later
        // pushes the parsed list through updateData.
        cityAdapter = new PoiResultCityAdapter(statisticsEntity.getPriorityCitys(), mContext);
        hlv.setAdapter(cityAdapter);
        hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the city already selected returns early, so no duplicate request is
                // sent.
                if (statisticsEntity.getPriorityCitys().get(position).isSel())
                    return;
                // A city switch restarts at page 0 and clears whoclick, so a failure of this
                // request does not undo any page step.
                pagernum = 0;
                whoclick = 0;
                // Exactly one city ends up flagged, the one paperResult takes its admin code from.
                for (int i = 0; i < statisticsEntity.getPriorityCitys().size(); i++) {
                    PoiStatisticsEntity.PriorityCitys citys = statisticsEntity.getPriorityCitys().get(i);
                    if (i == position) {
                        citys.setSel(true);
                    } else {
                        citys.setSel(false);
                    }
                }
                cityAdapter.updateData(statisticsEntity.getPriorityCitys());
                // Queries page 0 of the newly chosen city through the same paperResult path as a
                // paging step.
                paperResult(pagernum);
            }
        });
        // 49 dp and 51 dp are converted by screen density; the maximum is 45 percent of the real
        // screen height, e.g. 900 px on a 2000 px screen.
        minOffset = DensityUtil.dip2px(mContext, 49);
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.45);
        exitOffset = DensityUtil.dip2px(mContext, 51);
        poiResultListScrollLayout.setMinOffset(minOffset);
        poiResultListScrollLayout.setMaxOffset(maxOffset);
        poiResultListScrollLayout.setExitOffset(exitOffset);
        poiResultListScrollLayout.setIsSupportExit(true);
        poiResultListScrollLayout.setAllowHorizontalScroll(false);
        poiResultListScrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        // Starts open with a fully transparent background; onScrollProgressChanged then sets the
        // alpha as the panel moves.
        poiResultListScrollLayout.setToOpen();
        poiResultListScrollLayout.getBackground().setAlpha(0);

        initPoiItemView(poiResultListLayout);

        // The listeners use the view fields found above, so binding runs after every lookup.
        bindClick();
    }

    /**
     * Only looks up the card container and its ViewPager; loadVp gives the pager its adapter.
     */
    private void initPoiItemView(View view) {
        poiItemVpP = view.findViewById(R.id.poi_item_vp_p);
        poiItemVp = view.findViewById(R.id.poi_item_vp);
    }

    /**
     * 显示邻近兴趣点结果列表
     */
    public void showLayout(ArrayList<PoiInfo> poiInfos, GeoPoint userGeoPoint) {
        // The POI list and user point are not used; this only shows the layout, which
        // setSearchData fills later.
        showLayout();
    }

    /**
     * 从其他控件返回显示本布局
     */
    @Override
    public void showLayoutFromStack() {
        // Re-attaches or re-shows the existing views without a new request, so the previous
        // results stay in place.
        addLayout();
        if (layoutStatus == LayoutStatus.list) {
            showList();
        }
    }

    /**
     * 显示POI搜索结果列表
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        // A disposed CompositeDisposable disposes anything added to it later, so a fresh one is
        // needed; disposing the old one cancels requests left from the previous showing.
        compositeDisposable.dispose();
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    protected void addLayout() {
        // Already in the container: only made visible again. Otherwise it is inflated when null
        // and added at match-parent size.
        if (!ViewUtil.checkViewAdded(mUiContainer, poiResultListLayout)) {
            if (poiResultListLayout == null) {
                initPOISearchLayout();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(poiResultListLayout, params);
        } else {
            poiResultListLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMap(false, false, true, true, false,
                false, true, false, false, false);
    }

    @Override
    public void backBtnClick() {
        // With a result card open, back only closes the card and its map marker and keeps the
        // list; a second back leaves the screen.
        if (isPoiVpShow()) {
            poiItemVpP.setVisibility(View.GONE);
            ((MainActivity) mContext).getMapMgr().removeSelectMarker();
            return;
        }
        // Requests are cancelled and views removed before the map is restored and the base class
        // handles the back step.
        destroyLayout();
        ((MainActivity) mContext).showMap();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        layoutStatus = LayoutStatus.map;
        // clear cancels running requests but, unlike dispose, leaves the container usable for the
        // next search.
        compositeDisposable.clear();
        ((MainActivity) mContext).getMapMgr().backPoi();
        // Nulling the root makes the next addLayout inflate a new layout and rebind every view
        // field; until then the other view fields still point at the old views.
        if (poiResultListLayout != null) {
            mUiContainer.removeView(poiResultListLayout);
            poiResultListLayout = null;
            resultListView = null;
        }
        if (cityAdapter != null) {
            cityAdapter = null;
        }
        // A fresh entity drops the city list and selection, so the next gbCode-less search starts
        // without an admin code.
        statisticsEntity = new PoiStatisticsEntity();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void hiddenLayout() {
        // Only hides; views, results and running requests are kept, unlike destroyLayout.
        if (poiResultListLayout != null)
            poiResultListLayout.setVisibility(View.GONE);
    }

    private void bindClick() {
        // A row tap collapses the panel, shows the card pager and focuses the map on that result;
        // the try block keeps a failing map call from ending the click handler with an exception.
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hidePoiList();
                poiVpVisible();
                try {
                    ((MainActivity) mContext).getMapMgr().setPoiFocusPos(entities.get(position), position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        text_foot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                poiResultListScrollLayout.setToOpen();
            }
        });
        backBan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        backQuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        clearBan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        searchQuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        // Returning true consumes every touch on the Ban header, so none reaches the views below
        // it.
        titleBan.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Steps forward only while the new first index is below the total: with totalCount 25,
        // page 1 goes to 2 (offset 20), while from page 2 the step to 3 gives 30 >= 25 and is
        // undone.
        nextPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagernum++;
                if (pagernum * 10 >= totalCount) {
                    --pagernum;
                    Toast.makeText(mContext, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                } else {
                    whoclick = Next;
                    paperResult(pagernum);
                }
            }
        });
        // Steps back unless that goes below page 0; whoclick is set to Last before the check, so
        // it stays Last even when the step is undone.
        lastPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagernum--;
                whoclick = Last;
                if (pagernum < 0) {
                    ++pagernum;
                    Toast.makeText(mContext, "已经是首页了", Toast.LENGTH_SHORT).show();
                } else {
                    paperResult(pagernum);
                }
            }
        });
    }

    /**
     * setBackgroundColor replaces the background drawable with a transparent color, so later alpha
     * changes from onScrollProgressChanged act on that new drawable.
     */
    public void hidePoiList() {
        if (poiResultListScrollLayout != null) {
            poiResultListScrollLayout.getBackground().setAlpha(0);
            poiResultListScrollLayout.scrollToExit();
            poiResultListScrollLayout.setBackgroundColor(Color.parseColor("#00000000"));
            poiResultListScrollLayout.invalidate();
        }
    }

    /**
     * A never-inflated or destroyed layout counts as hidden.
     */
    public boolean isPoiListHide() {
        if (poiResultListScrollLayout == null)
            return true;
        return poiResultListScrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT;
    }

    /**
     * 切换到地图布局
     */
    private void showMap() {
        // Hides the list and makes the root transparent and not clickable; showList reverses all
        // three and switches the mode back.
        if (resultListView != null) {
            resultListView.setVisibility(View.GONE);
        }
        if (poiResultListLayout != null) {
            poiResultListLayout.setBackgroundResource(R.color.transpant);
            poiResultListLayout.setClickable(false);
        }
        layoutStatus = LayoutStatus.map;
    }

    /**
     * 切换到列表布局
     */
    private void showList() {
        // Does nothing, not even the mode change, while the layout is not inflated.
        if (poiResultListLayout != null) {
            if (resultListView != null) {
                resultListView.setVisibility(View.VISIBLE);
            }
            poiResultListLayout.setBackgroundResource(R.color.system_bg);
            poiResultListLayout.setClickable(true);
            layoutStatus = LayoutStatus.list;
        }
    }

    @Override
    public boolean isVisible() {
        return poiResultListLayout != null && poiResultListLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Needs the layout inflated, since poiItemVpP is only looked up there.
     */
    public void poiVpVisible() {
        poiItemVpP.setVisibility(View.VISIBLE);
    }

    /**
     * Needs entities filled first: both adapters index that shared list, so a selected page maps
     * straight to the same result on the map.
     */
    public void loadVp() {
        vpAdapter = new PoiRusultVPAdapter(entities);
        poiItemVp.setAdapter(vpAdapter);
        poiItemVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Swiping to a page focuses the map on the result at the same position in entities.
            @Override
            public void onPageSelected(int position) {
                ((MainActivity) mContext).getMapMgr().setPoiFocusPos(entities.get(position), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Adding from a card skips the group popup and always files the point through the no-group
        // request.
        vpAdapter.setOnAddInterestListener(new PoiRusultVPAdapter.OnAddInterestListener() {
            @Override
            public void onAdd(View view, SearchEntity entity) {
                // 没有分组的添加新的POI到定位点收藏夹
                InterestBean.InterestPointBean bean = new InterestBean.InterestPointBean();
                // The bean stores MapPos X in lat and Y in lon; the request sends the lon field as
                // lat, so the server gets Y as lat and X as lon, the same mapping onNav uses.
                MapPos aimPos = garralin.tdtlibrary.util.PubDef.GeoPointToMapPos(entity.getGeoPoint());
                bean.setLat(aimPos.getX());
                bean.setLon(aimPos.getY());
                bean.setName(entity.getName());
                // Same icon index as the popup's group rows set.
                bean.setDrawbleIndex(2001);
                addNewInterestPointNoGroupNet(bean);
            }

            @Override
            public void onNav(SearchEntity entity) {
                // 导航到这里
                MapPos aimPos = garralin.tdtlibrary.util.PubDef.GeoPointToMapPos(entity.getGeoPoint());
                // dLat takes MapPos Y and dLon takes X.
                PubDef.GwPoint aimPoint = new PubDef.GwPoint();
                aimPoint.dLat = aimPos.getY();
                aimPoint.dLon = aimPos.getX();
                navToGallery(aimPoint);
            }
        });
    }

    /**
     * 跳转导航页面
     */

    private void navToGallery(PubDef.GwPoint center){
        // 检测是否在线登录及是否有网络
        if (!mApp.isOnlineLogin()) {
            // Checked in order: online login, network, then which map apps are installed; with
            // both the user picks in GuideDialog, with one it opens directly, with none a message
            // is shown and logged.
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if(ConnectUtil.isNetworkConnected(mContext)){
            // 检测是否安装高德或百度地图
            if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")&&MapUtil.isInstalled(mContext, "com.autonavi.minimap")){
                showGuideDialog(center);
            }else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")){
                intoGuideMap(1,center);
            }else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")){
                intoGuideMap(2,center);
            }else {
                ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
                LogManager.saveErrLog(mContext, "没有安装百度地图或高德地图");
            }
        }else{
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        }
    }

    /**
     * 选择导航地图弹窗
     */
    private void showGuideDialog(final PubDef.GwPoint center) {
        // The chosen flag from the dialog goes straight to intoGuideMap with the same target
        // point.
        GuideDialog dialog = new GuideDialog(mContext);
        dialog.setOnChoiceMapDialogListener(new GuideDialog.OnChoiceMapDialogListener() {
            @Override
            public void choiceMap(int flag) {
                intoGuideMap(flag,center);
            }
        });
        dialog.show();
        //获取对话框所在的窗体
        Window dialogWindow = dialog.getWindow();
        //获取屏幕的宽高
        WindowManager m = ((Activity)mContext).getWindowManager();
        Display d = m.getDefaultDisplay();
        //获取对话框当前的参数值
        WindowManager.LayoutParams p =dialogWindow.getAttributes();
        // Only the width is changed, to 85 percent of the display width, e.g. 918 px on a 1080 px
        // display; the height stays as the dialog sets it.
        p.width = (int)(d.getWidth() * 0.85); //宽度设置为屏幕0.85
        dialogWindow.setAttributes(p);
    }

    /**
     * id 1 builds a baidumap navigation URI, any other id an androidamap route URI. Each needs the
     * matching getSurveyLogic check on aim to return true first; otherwise the text it wrote into
     * error is shown and logged and nothing opens.
     */
    private void intoGuideMap(int id,PubDef.GwPoint aim) {
        StringBuffer error=new StringBuffer();
        Intent intent = new Intent();
        String latLng ="";
        if(id == 1){//百度地图
            if(mApp.getSurveyLogic().getBaiDu(aim, error)){
                latLng = "baidumap://map/navi?location="+aim.dLat+","+aim.dLon;
            }else{
                ToastUtil.showMsg(mContext, "导航失败"+error.toString());
                LogManager.saveErrLog(mContext, "百度导航失败"+error.toString());
                return;
            }
        }else{//高德地图
            if(mApp.getSurveyLogic().getGaoDe(aim, error)){
                latLng = "androidamap://route?"+"sourceApplication=softname"+"&dlat="+aim.dLat+"&dlon="+aim.dLon+"&dname="+"目的地"+"&dev=0"+"&m=0"+"&t=2"+"&showType=1";
            }else{
                ToastUtil.showMsg(mContext, "导航失败"+error.toString());
                LogManager.saveErrLog(mContext, "高德导航失败"+error.toString());
                return;
            }
        }
        // The intent names no package, so the system chooses the app that handles the URI scheme;
        // if none does, startActivity throws ActivityNotFoundException.
        intent.setData(Uri.parse(latLng));
        mContext.startActivity(intent);
    }

    /**
     * 加载poi结果列表
     * 默认参数为空
     * 二次查询传参
     */
    public void setSearchData(String titleName, final String level, String bound, final String gbCode){
        // statisticsEntity is not reset here, so a gbCode-less search keeps any city chosen
        // earlier until destroyLayout runs.
        pagernum = 0;
        whoclick = 0;
        this.titleName = titleName;
        this.level = level;
        this.bound = bound;
        this.gbCode = gbCode;
        paperResult(0);
        nameBan.setText(titleName);
        nameBan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        nameQuan.setText(titleName);
    }

    /**
     * Takes a zero-based page and turns it into a result offset of page * 10, e.g. page 2 becomes
     * 20. Without network only a toast is shown and the dialog never opens.
     */
    private void paperResult(int pager){
        if(ConnectUtil.isNetworkConnected(mContext)){
            // Created once and reused by every request in this class, including the interest point
            // requests.
            if(progressDialog == null){
                progressDialog = new ProgressDialog(mContext);
            }
            pager*=10;
            progressDialog.setMessage("请稍后...");
            progressDialog.show();
            // No gbCode: poiConfrimSearch is sent with the selected city's admin code, or an empty
            // code while no city is selected.
            if(gbCode == null){
                String adminCode = "";
                // If several cities were flagged the last one would win; the chip handler and
                // showStatisticsResult each leave exactly one flagged.
                if(statisticsEntity.getPriorityCitys().size()>0){
                    for(PoiStatisticsEntity.PriorityCitys citys:statisticsEntity.getPriorityCitys()){
                        if(citys.isSel()){
                            adminCode = String.valueOf(citys.getAdminCode());
                        }
                    }
                }
                    // The request runs on the io scheduler and the handlers run on the main
                    // thread, where they change views.
                    compositeDisposable.add(OkhttpUtils.getInstance().poiConfrimSearch(titleName,level,bound,adminCode,pager).
                            subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {
                                    // An empty reply counts as no results: toast and hidden
                                    // arrows, but the panel state is left as it was.
                                    if(!TextUtils.isEmpty(s)){
                                        try{
                                            JSONObject json = JSON.parseObject(s);
                                            // count arrives as a string; a non-numeric value
                                            // throws and reaches the catch below, which only
                                            // closes the dialog.
                                            totalCount = Integer.parseInt(json.getString("count"));
                                            // Zero results hides both arrows and moves the panel
                                            // to EXIT, where the footer shows.
                                            if(totalCount==0){
                                                ToastUtil.showMsg(mContext, "没有查询到结果");
                                                if(progressDialog!=null){
                                                    progressDialog.dismiss();
                                                }
                                                lastPager.setVisibility(View.INVISIBLE);
                                                nextPager.setVisibility(View.INVISIBLE);
                                                invalidateScrollLayout(ScrollLayout.Status.EXIT);
                                                return;
                                            }
                                            // Arrows reappear for any non-zero count;
                                            // showPoisResult decides whether the whole paging row
                                            // shows.
                                            lastPager.setVisibility(View.VISIBLE);
                                            nextPager.setVisibility(View.VISIBLE);
                                            // resultType picks the handler: 1 a result page, 2
                                            // city statistics, 3 an area to focus; any other value
                                            // shows nothing new but still closes the dialog.
                                            int type = json.getInteger("resultType");
                                            switch (type){
                                                case 1:
                                                    showPoisResult(json.getString("pois"));
                                                    break;
                                                case 2:
                                                    showStatisticsResult(json.getString("statistics"));
                                                    break;
                                                case 3:
                                                    showAreaResult(json.getString("area"));
                                                    break;
                                            }
                                            if(progressDialog!=null){
                                                progressDialog.dismiss();
                                            }
                                        }catch (Exception e){
                                            if(progressDialog!=null){
                                                progressDialog.dismiss();
                                            }
                                            e.printStackTrace();
                                        }
                                    }else{
                                        if(progressDialog!=null){
                                            progressDialog.dismiss();
                                        }
                                        ToastUtil.showMsg(mContext, "没有查询到结果");
                                        lastPager.setVisibility(View.INVISIBLE);
                                        nextPager.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    if(progressDialog!=null){
                                        progressDialog.dismiss();
                                    }
                                    // The paging buttons change pagernum before the request runs.
                                    // On failure the step is undone, so pagernum still matches the
                                    // page on screen. whoclick is cleared when a new search or
                                    // city starts, so this only undoes a paging button step.
                                    if(whoclick==Next){
                                        --pagernum;
                                    }else if(whoclick==Last){
                                        ++pagernum;
                                    }
                                }
                            }));
            }else{
                // The detail search differs from the one above: zero results only shows a toast
                // and leaves arrows and panel alone, an empty reply only closes the dialog, and a
                // failure shows a toast without undoing a page step.
                if(ConnectUtil.isNetworkConnected(mContext)){
                    compositeDisposable.add(OkhttpUtils.getInstance().poiSearchDetail(titleName,level+"",bound,gbCode,pager).
                            subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {
                                    if(!TextUtils.isEmpty(s)){
                                        try{
                                            JSONObject json = JSON.parseObject(s);
                                            totalCount = Integer.parseInt(json.getString("count"));
                                            if(totalCount==0){
                                                ToastUtil.showMsg(mContext, "没有查询到结果");
                                                if(progressDialog!=null){
                                                    progressDialog.dismiss();
                                                }
                                                return;
                                            }
                                            int type = json.getInteger("resultType");
                                            switch (type){
                                                case 1:
                                                    showPoisResult(json.getString("pois"));
                                                    break;
                                                case 2:
                                                    showStatisticsResult(json.getString("statistics"));
                                                    break;
                                                case 3:
                                                    showAreaResult(json.getString("area"));
                                                    break;
                                            }
                                            if(progressDialog!=null){
                                                progressDialog.dismiss();
                                            }
                                        }catch (Exception e){
                                            if(progressDialog!=null){
                                                progressDialog.dismiss();
                                            }
                                            e.printStackTrace();
                                        }
                                    }else{
                                        if(progressDialog!=null){
                                            progressDialog.dismiss();
                                        }
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    if(progressDialog!=null){
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(mContext,"搜索失败",Toast.LENGTH_SHORT).show();
                                }
                            }));
                }else{
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                }
            }
        }else{
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        }
    }

    /**
     * After a statistics reply the first city is selected and paperResult runs again at the
     * current page; with gbCode null that repeat carries the city's admin code, so such a search
     * takes two requests before results show.
     */
    private void showStatisticsResult(String result) {
        // The city row shows even when the statistics text is empty.
        hlv.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(result)){
            statisticsEntity = JSON.parseObject(result,PoiStatisticsEntity.class);
            // The parsed entity replaces the old one. The adapter is refreshed and the query is
            // repeated only when the city list is not empty.
            if(statisticsEntity.getPriorityCitys().size()>0){
                statisticsEntity.getPriorityCitys().get(0).setSel(true);
                cityAdapter.updateData(statisticsEntity.getPriorityCitys());
                paperResult(pagernum);
            }
        }
    }

    /**
     * Message buffer passed to the InterestDbManager calls; its text is shown in a toast when a
     * call fails.
     */
    private StringBuffer error = new StringBuffer();

    /**
     * Parses one page into entities, then refreshes the list, the map markers and the paging
     * labels. An empty or missing array clears entities and returns before any view is refreshed.
     */
    private void showPoisResult(String result) {
        if(result!=null){
            List<PoiComfrimEntityNet.PoisBean> beans = JSON.parseArray(result,PoiComfrimEntityNet.PoisBean.class);
            entities.clear();
            if(beans==null||beans.size()==0){
                return;
            }
            for (int i = 0 ; i < beans.size() ; i++){
                SearchEntity entity = new SearchEntity();
                entity.setAddress(beans.get(i).getAddress());
                // lonlat is longitude then latitude, split by a space, each scaled by 1e6 into an
                // int: "120.5 30.25" gives lon 120500000 and lat 30250000. A value without a space
                // throws when index 1 is read, and paperResult's catch then closes the dialog with
                // the page not shown.
                String lonlat = beans.get(i).getLonlat();
                String[] latlng = lonlat.split(" ");
                if (latlng.length != 0){
                    int lon = (int) (Double.parseDouble(latlng[0]) * 1e6);
                    int lat = (int) (Double.parseDouble(latlng[1]) * 1e6);
                    LogUtils.i("poi",lat+"  "+lon);
                    entity.setGeoPoint(new GeoPoint(lat,lon));
                }
                entity.setName(beans.get(i).getName());
                entity.setTel(beans.get(i).getPhone());
                entities.add(entity);
            }
            // Shown again here because showAreaResult hides the panel.
            poiResultListScrollLayout.setVisibility(View.VISIBLE);
            invalidateScrollLayout(ScrollLayout.Status.OPENED);
            text_foot.setText("共找到" + totalCount + "个相关结果");
            resultListAdapter = new ResultListAdapter(entities);
            resultListView.setAdapter(resultListAdapter);
            if (entities != null && entities.size() != 0){
                ((MainActivity)mContext).getMapMgr().loadPoiResult(entities);
            }
            // Paging shows only for more than one page of ten. The count rounds up, 25 results
            // giving (25 + 9) / 10 = 3 pages, and the label shows pagernum + 1, so index 0 reads
            // as page 1.
            pagerUpAndDown.setVisibility(totalCount>10?View.VISIBLE:View.GONE);
            totalNum.setText("总共"+totalCount+"条");
            numPager.setText("第"+(pagernum+1)+"页");
            totalpagernum.setText("共"+((totalCount+9)/10)+"页");
        }
    }

    /**
     * An area reply hides the city row and the panel and moves the map instead, even when the text
     * is empty.
     */
    private void showAreaResult(String result) {
        hlv.setVisibility(View.GONE);
        poiResultListScrollLayout.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(result)){
            JSONObject json = JSON.parseObject(result);
            String lonlat = json.getString("lonlat");
            // A missing level makes the unboxing to int throw, which paperResult's catch handles
            // by closing the dialog.
            int level = json.getInteger("level");
            if (TextUtils.isEmpty(lonlat))
                return;
            // Here the order is latitude first with a comma, the reverse of the pois format:
            // "30.25,120.5" gives lat 30250000 and lon 120500000.
            String[] latlng = lonlat.split(",");
            if (latlng.length == 0)
                return;
            int lat = (int) (Double.parseDouble(latlng[0]) * 1e6);
            int lon = (int) (Double.parseDouble(latlng[1]) * 1e6);
            LogUtils.i("poi",lon+"  "+lat);
            ((MainActivity)mContext).getMapMgr().focusArea(lat,lon,level);
        }
    }

    /**
     * Re-applies the stored offsets before moving, so a call after a height change uses the values
     * from initPOISearchLayout. Header and footer match what onScrollFinished sets for each state;
     * any other state only gets the offsets.
     */
    private void invalidateScrollLayout(ScrollLayout.Status status) {
        poiResultListScrollLayout.setMinOffset(minOffset);
        poiResultListScrollLayout.setMaxOffset(maxOffset);
        poiResultListScrollLayout.setExitOffset(exitOffset);
        switch (status){
            case OPENED:
                titleBan.setVisibility(View.VISIBLE);
                titleQuan.setVisibility(View.GONE);
                poiResultListScrollLayout.setToOpen();
                text_foot.setVisibility(View.GONE);
                break;
            case CLOSED:
                titleBan.setVisibility(View.GONE);
                titleQuan.setVisibility(View.VISIBLE);
                poiResultListScrollLayout.setToClosed();
                text_foot.setVisibility(View.GONE);
                break;
            case EXIT:
                titleBan.setVisibility(View.VISIBLE);
                titleQuan.setVisibility(View.GONE);
                poiResultListScrollLayout.setToExit();
                text_foot.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Needs the layout inflated, unlike getPoiVpisVisible; backBtnClick uses it to decide whether
     * back only closes the card.
     */
    public boolean isPoiVpShow() {
        return poiItemVpP.getVisibility() == View.VISIBLE;
    }

    /**
     * vpAdapter is only set by loadVp, so this needs loadVp to have run.
     */
    public void setVpCurrentItem(int position) {
        if(position>=0&&position<=vpAdapter.getCount()){
            poiItemVp.setCurrentItem(position);
        }
    }

    public boolean getPoiVpisVisible() {
        if(poiItemVpP==null){
            return false;
        }
        return poiItemVpP.getVisibility()==View.VISIBLE?true:false;
    }

    /**
     * Keeps the panel in its current state while handing it the offsets again after the container
     * height changes.
     */
    @Override
    public void onContentLayoutHeightChange(int height) {
        invalidateScrollLayout(poiResultListScrollLayout.getCurrentStatus());
    }

    //      新增兴趣点

    private app.recycler.CommonAdapter<InterestBean> popAdapter;
    /**
     * The group popup; both interest point requests close it, if showing, when their reply or
     * error arrives.
     */
    private PopupWindow popupWindow;

    /**
     * 显示请选择选择新建或选择群组的弹窗
     */
    private void showPopupWindow(final View view, final InterestBean.InterestPointBean pointBean) {
        // Lists the saved groups from InterestDbManager: the no-group row files the point without
        // a group, a group row files it under that group. The popup fills the screen and is
        // focusable, and a tap on its root outside the rows closes it.
        View chosGroupView = LayoutInflater.from(mContext).inflate(R.layout.chose_group_pop_layout, null);
        RecyclerView recyclerView = chosGroupView.findViewById(R.id.group_recycler);
        LinearLayout emptyParent = chosGroupView.findViewById(R.id.no_group_layout);

        emptyParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no-group path clears the group name here, and addNewInterestPointNoGroupNet
                // clears it again after the reply.
                pointBean.setGroupName("");
                addNewInterestPointNoGroupNet(pointBean);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        popAdapter = new app.recycler.CommonAdapter<InterestBean>(mContext, InterestBean.class, R.layout.item_chose_group_dialog_layout) {
            @Override
            protected void convert(final CommonViewHolder holder, final InterestBean item, final int position) {
                TextView name = (TextView) holder.getView(R.id.name);
                name.setText("添加至" + item.getGroupName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pointBean.setGroupName(item.getGroupName());
                        pointBean.setDrawbleIndex(2001);
                        addNewInterestPointNet(item, pointBean);
                    }
                });
            }
        };
        popupWindow = new PopupWindow(chosGroupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        recyclerView.setAdapter(popAdapter);
        List<InterestBean> interestBeanArrayList = InterestDbManager.getInstance(mContext).getAllInterest(error);
        // When the database returns null its error text is shown, and the popup still opens with
        // that null handed to the adapter.
        if (interestBeanArrayList == null){
            Toast.makeText(mContext,error.toString(),Toast.LENGTH_SHORT).show();
        }
        chosGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
            }
        });
        popAdapter.setItems(interestBeanArrayList);
        popupWindow.setFocusable(true);
        // Placed at the top right of the window holding the given view, 2 px down.
        popupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, 0, 2);

    }

    /**
     * 联网添加兴趣点到对应分组
     */
    private void addNewInterestPointNet(final InterestBean groupBean, final InterestBean.InterestPointBean bean){
        // Sends the create request for a grouped point. On a reply with data it copies the
        // server's id and city into bean, stores it with addNewInterestPoint and, on success,
        // closes the group chooser, this screen and the new interest point screen and broadcasts
        // com.interest.data_change.
        if (progressDialog == null){
            progressDialog =new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        // Only the name is URL-encoded; lat takes the bean's lon field and lon its lat field,
        // matching the way onAdd fills the bean.
        String params = "/interestPoint/createInterestPoint.action?name="+Uri.encode(bean.getName())
                +"&groupId="+groupBean.getGroupId()
                +"&lat="+bean.getLon()+"&lon="+bean.getLat()
                +"&drawIndex="+bean.getDrawbleIndex();
        // The disposable joins compositeDisposable, so destroyLayout and the next showLayout
        // cancel a pending request.
        Disposable rxDisposable = OkhttpUtils.getInstance()
                .getObservable(mApp.getSurveyLogic().getUrlPrefix(), params)
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        if (popupWindow != null && popupWindow.isShowing()){
                            popupWindow.dismiss();
                        }
                        // A reply that parses to null or has no data closes the dialog and popup
                        // but changes nothing else and shows no message.
                        AddNewInterestPointBean bean1 = JSON.parseObject(s, AddNewInterestPointBean.class);
                        if (bean1!=null){
                            AddNewInterestPointBean.DataBean data = bean1.getData();
                            if (data != null){
                                bean.setPointId(data.getId());
                                bean.setCity(data.getCity());
                                bean.setCityName(data.getCityName());
                                bean.setGroupName(groupBean.getGroupName());
                                if (!InterestDbManager.getInstance(mContext).addNewInterestPoint(bean,error)){
                                    Toast.makeText(mContext,error.toString(),Toast.LENGTH_SHORT).show();
                                    mUiMgr.getChoseGroupMgr().backBtnClick();
                                }else{
                                    Toast.makeText(mContext,"添加成功!",Toast.LENGTH_SHORT).show();
                                    mUiMgr.getChoseGroupMgr().backBtnClick();
                                    // While a result card is showing, backBtnClick only closes the
                                    // card and its marker; otherwise it destroys this layout.
                                    backBtnClick();
                                    mUiMgr.getNewInterestPointMgr().backBtnClick();
                                    mContext.sendBroadcast(new Intent("com.interest.data_change"));
                                }
                            }


                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        if (popupWindow != null && popupWindow.isShowing()){
                            popupWindow.dismiss();
                        }
                        // String.valueOf turns a null message into the text null, which the toast
                        // shows.
                        Toast.makeText(mContext,String.valueOf(throwable.getMessage()),Toast.LENGTH_SHORT).show();
                    }
                });
        compositeDisposable.add(rxDisposable);
    }

    /**
     * Same flow as addNewInterestPointNet, but the request sends the literal groupId default, the
     * group name is always cleared and the point is stored with addNoGroupInterestPoint; the
     * card's add button and the popup's no-group row both use this path.
     */
    private void addNewInterestPointNoGroupNet(final InterestBean.InterestPointBean bean){
        if (progressDialog == null){
            progressDialog =new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        String params = "/interestPoint/createInterestPoint.action?name="+Uri.encode(bean.getName())
                +"&groupId="+"default"
                +"&lat="+bean.getLon()+"&lon="+bean.getLat()
                +"&drawIndex="+bean.getDrawbleIndex();
        Disposable rxDisposable = OkhttpUtils.getInstance()
                .getObservable(mApp.getSurveyLogic().getUrlPrefix(), params)
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        if (popupWindow != null && popupWindow.isShowing()){
                            popupWindow.dismiss();
                        }
                        AddNewInterestPointBean bean1 = JSON.parseObject(s, AddNewInterestPointBean.class);
                        if (bean1!=null){
                            AddNewInterestPointBean.DataBean data = bean1.getData();
                            if (data != null){
                                bean.setPointId(data.getId());
                                bean.setCity(data.getCity());
                                bean.setCityName(data.getCityName());
                                bean.setGroupName("");
                                if (!InterestDbManager.getInstance(mContext).addNoGroupInterestPoint(bean,error)){
                                    Toast.makeText(mContext,error.toString(),Toast.LENGTH_SHORT).show();
                                    mUiMgr.getChoseGroupMgr().backBtnClick();
                                }else{
                                    Toast.makeText(mContext,"添加成功!",Toast.LENGTH_SHORT).show();
                                    mUiMgr.getChoseGroupMgr().backBtnClick();
                                    // As in the grouped path, this closes an open result card
                                    // first, then the other screens are closed.
                                    backBtnClick();
                                    mUiMgr.getNewInterestPointMgr().backBtnClick();
                                    mContext.sendBroadcast(new Intent("com.interest.data_change"));
                                }
                            }


                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        if (popupWindow != null && popupWindow.isShowing()){
                            popupWindow.dismiss();
                        }
                        Toast.makeText(mContext,String.valueOf(throwable.getMessage()),Toast.LENGTH_SHORT).show();
                    }
                });
        compositeDisposable.add(rxDisposable);
    }
}
