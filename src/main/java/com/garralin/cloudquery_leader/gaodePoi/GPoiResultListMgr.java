/*
 * Drives the on-map results screen for AMap POI searches: a draggable bottom list, a paged keyword
 * query, a detail ViewPager and handling for input tips the user picks. addLayout inflates the
 * view tree on demand; setSearchData stores the keyword in titleName and calls paperResult, which
 * searches around the map's focus point. The single shared GPoiSearchListener then rebuilds the
 * entities list, passes it to the map manager and updates the paging labels. The list rows,
 * ViewPager pages and map manager calls all index into that same entities list, so a position
 * means the same result everywhere. The page index and page total are static, shared by every
 * instance and kept across destroyLayout, while interest point requests live in
 * compositeDisposable.
 */
package com.garralin.cloudquery_leader.gaodePoi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.gaodePoi.adapter.GResultRecyclerAdapter;
import com.garralin.cloudquery_leader.gaodePoi.helper.SearchHelper;
import com.garralin.cloudquery_leader.gaodePoi.listener.GPoiSearchListener;
import com.garralin.cloudquery_leader.gaodePoi.util.LatLonPointToWgsLatLonPointUtil;
import com.garralin.cloudquery_leader.interestpoint.bean.AddNewInterestPointBean;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.interestpoint.db.InterestDbManager;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.poi.adpter.PoiResultCityAdapter;
import com.garralin.cloudquery_leader.poi.adpter.PoiRusultVPAdapter;
import com.garralin.cloudquery_leader.poi.bean.PoiComfrimEntityNet;
import com.garralin.cloudquery_leader.poi.bean.PoiStatisticsEntity;
import com.garralin.cloudquery_leader.poi.bean.SearchEntity;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GuideDialog;
import com.garralin.cloudquery_leader.view.HorizontalListView;
import com.garralin.cloudquery_leader.widget.scroll.ContentRecyclerView;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.MapView;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.PoiInfo;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

/**
 * 高德搜索结果列表ui结构
 *
 */
public class GPoiResultListMgr extends BaseUIMgr {
    /**
     * Only showList sets list and only destroyLayout sets map; showLayoutFromStack reads this to
     * restore list mode when the screen comes back from the UI stack.
     */
    private LayoutStatus layoutStatus = LayoutStatus.map;

    /**
     * The header holds two alternative bars: the full bar (titleBan with back, name, clear and
     * close) and the compact bar (titleQuan with back, name and search). One is visible at a time;
     * onScrollFinished and invalidateScrollLayout show the compact bar only in the CLOSED state.
     */
    private View title;
    private LinearLayout titleBan;
    private View backBan;
    private TextView nameBan;
    private ImageView clearBan;
    private ImageView backMainBan;
    private LinearLayout titleQuan;
    private View backQuan;
    private TextView nameQuan;
    private ImageView searchQuan;
    /**
     * Pixel offsets for the sliding list, computed once in initPOISearchLayout and re-applied by
     * invalidateScrollLayout before every forced state change.
     */
    private int minOffset;
    private int maxOffset;
    private int exitOffset;
    /**
     * Reacts to the sliding list: while it moves, the list background fades and the footer hides;
     * when it stops, the footer and header bar are set to match the final state.
     */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onScrollProgressChanged(float currentProgress) {
            // Progress is scaled to 0..255 and inverted into the background alpha, so more
            // progress means a more transparent background: 0.5 gives 127.5, truncated to 127, so
            // alpha 128, and anything above 1 is clamped to 255, giving alpha 0. Negative progress
            // leaves the alpha untouched.
            if (currentProgress >= 0) {
                float precent = 255 * currentProgress;
                if (precent > 255) {
                    precent = 255;
                } else if (precent < 0) {
                    precent = 0;
                }
                poiResultListScrollLayout.getBackground().setAlpha(255 - (int) precent);
            }
            // Any movement hides the footer; only a stop in EXIT brings it back.
            if (text_foot.getVisibility() == View.VISIBLE) {
                text_foot.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            // In EXIT the list is out of view, so the footer stays as the only handle; its click
            // listener in bindClick reopens the list.
            if (currentStatus.equals(ScrollLayout.Status.EXIT)) {
                text_foot.setVisibility(View.VISIBLE);
            } else {
                text_foot.setVisibility(View.GONE);
            }
            // CLOSED gets the compact bar; OPENED and EXIT both get the full bar.
            if (currentStatus.equals(ScrollLayout.Status.CLOSED)) {
                titleQuan.setVisibility(View.VISIBLE);
                titleBan.setVisibility(View.GONE);
            } else {
                titleBan.setVisibility(View.VISIBLE);
                titleQuan.setVisibility(View.GONE);
            }
        }

        @Override
        public void onChildScroll(int top) {

        }
    };
    /**
     * Root of the inflated screen; null means not built yet. addLayout inflates it on demand and
     * destroyLayout nulls it, so the next show re-inflates every view.
     */
    private ViewGroup poiResultListLayout;

    private ContentRecyclerView resultRecycler;
    private ScrollLayout poiResultListScrollLayout;
    /**
     * Footer text with the result count; it is visible only while the list sits in EXIT.
     */
    private TextView text_foot;

    // 结果详情页
    private RelativeLayout poiItemVpP;
    /**
     * poiItemVpP is the container of the detail ViewPager, and its visibility is the "detail
     * shown" state read by isPoiVpShow and backBtnClick; poiItemMore returns from the detail pager
     * to the list and is hidden for tip searches.
     */
    private View poiItemMore;
    private ViewPager poiItemVp;

    //vp适配器
    private PoiRusultVPAdapter vpAdapter;

    /**
     * Feeds the vertical result list; paperResult registers it with the search listener before
     * each query.
     */
    private GResultRecyclerAdapter gResultRecyclerAdapter;
    private PoiResultCityAdapter cityAdapter;
    /**
     * Horizontal city strip backed by cityAdapter over statisticsEntity's city list; a tap selects
     * one city and requeries from the first page.
     */
    private HorizontalListView hlv;

    /**
     * One progress dialog shared by every search and request, created by whichever runs first and
     * reused; each callback dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Search keyword read by paperResult; both setSearchData overloads set it before any keyword
     * query runs.
     */
    private String titleName;

    /**
     * City statistics for the strip; destroyLayout replaces it with an empty instance and
     * showStatisticsResult with the parsed JSON.
     */
    private PoiStatisticsEntity statisticsEntity = new PoiStatisticsEntity();
    /**
     * Results of the current page in display order. The list click, the ViewPager adapter, its
     * page listener and the map manager all use indexes into this list, and each new result clears
     * and refills it in place.
     */
    private List<SearchEntity> entities = new ArrayList<>();

    //添加到分组
    private app.recycler.CommonAdapter popAdapter;
    /**
     * The group chooser popup; both interest point callbacks dismiss it if it is showing.
     */
    private PopupWindow popupWindow;

    /**
     * Direction markers that the next and previous buttons store in whoclick.
     */
    public static final int Next = 1;
    public static final int Last = -1;
    /**
     * Static, so shared by every instance and kept across destroyLayout. pagernum is the
     * zero-based page shown; after a keyword search totalCount holds the page count from the
     * result, and the next button stops before pagernum would reach it.
     */
    private static int whoclick = 0;
    private static int totalCount;
    private static int pagernum = 0;

    private TextView lastPager;
    private TextView numPager;
    private TextView nextPager;
    private TextView totalpagernum;
    private TextView totalNum;
    private RelativeLayout pagerUpAndDown;

    private enum LayoutStatus {
        map,
        list,
        camera;
    }

    /**
     * Created once, on the first paperResult, and reused for every later page, city and keyword;
     * its callbacks read the live fields, not the arguments of the call that created it.
     */
    private GPoiSearchListener gPoiSearchListener;
    /**
     * Holds the interest point requests. destroyLayout clears it, cancelling pending requests
     * while keeping it usable; showLayout disposes it and makes a new one, since RxJava disposes
     * at once anything added to a disposed CompositeDisposable.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * True while the screen shows a single result picked from a tip. Then backBtnClick, the close
     * button and the more button skip the step that hides the detail pager, and the more button
     * itself is hidden.
     */
    boolean isFromTip = false;
    /**
     * Error text buffer filled by the InterestDbManager calls and shown in toasts when they fail.
     */
    private StringBuffer error = new StringBuffer();

    public GPoiResultListMgr(Context ctx, ViewGroup mainControlView, UIManager singUIManager) {
        super(ctx, mainControlView, singUIManager);
    }

    /**
     * 加载poiResultListLayout
     */
    private void initPOISearchLayout() {
        // Inflated with no parent; addLayout supplies full-size layout params when it attaches the
        // tree.
        poiResultListLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.gpoisearch_result_layout, null);
        //顶部bar
        title = poiResultListLayout.findViewById(R.id.title);
        titleBan = title.findViewById(R.id.title_ban);
        backBan = title.findViewById(R.id.back_ban);
        nameBan = title.findViewById(R.id.name_ban);
        clearBan = title.findViewById(R.id.clear_ban);
        // The full bar starts with the clear icon hidden and the close icon shown.
        clearBan.setVisibility(View.GONE);
        backMainBan = title.findViewById(R.id.back_main_ban);
        backMainBan.setVisibility(View.VISIBLE);

        titleQuan = title.findViewById(R.id.title_quan);
        backQuan = title.findViewById(R.id.back_quan);
        nameQuan = title.findViewById(R.id.name_quan);
        searchQuan = title.findViewById(R.id.search_quan);


        //上一页下一页
        pagerUpAndDown = poiResultListLayout.findViewById(R.id.pager_up_and_down);
        totalNum = poiResultListLayout.findViewById(R.id.total_num);
        lastPager = poiResultListLayout.findViewById(R.id.last_pager);
        numPager = poiResultListLayout.findViewById(R.id.num_pager);
        nextPager = poiResultListLayout.findViewById(R.id.next_pager);
        totalpagernum = poiResultListLayout.findViewById(R.id.total_pager_num);

        //下方数据列表滑动布局
        poiResultListScrollLayout = poiResultListLayout.findViewById(R.id.poiResultListScrollLayout);
        text_foot = poiResultListLayout.findViewById(R.id.poiResultListFootTv);
        resultRecycler = poiResultListLayout.findViewById(R.id.poiResultListLv);
        // Placeholder text until the first page of results arrives.
        text_foot.setText("共找到0个相关结果");


        hlv = poiResultListLayout.findViewById(R.id.poi_city_hlv);
        cityAdapter = new PoiResultCityAdapter(statisticsEntity.getPriorityCitys(), mContext);
        hlv.setAdapter(cityAdapter);
        hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the already selected city returns early, so it never triggers a second
                // identical query.
                PoiStatisticsEntity.PriorityCitys priorityCity = statisticsEntity.getPriorityCitys().get(position);
                if (priorityCity.isSel()) {
                    return;
                }

                // Switching city restarts at the first page; the flags are rewritten so only the
                // tapped city is marked, and the strip is refreshed before requerying. The query
                // itself uses titleName and the map's focus point.
                pagernum = 0;

                for (int i = 0; i < statisticsEntity.getPriorityCitys().size(); i++) {
                    PoiStatisticsEntity.PriorityCitys priorityCity1 = statisticsEntity.getPriorityCitys().get(i);
                    if (i == position) {
                        priorityCity1.setSel(true);
                    } else {
                        priorityCity1.setSel(false);
                    }

                }
                cityAdapter.updateData(statisticsEntity.getPriorityCitys());

                paperResult(pagernum);

            }
        });


        // Offsets in pixels: 49 dp for the minimum, 51 dp for the exit offset and 45 percent of
        // the real screen height for the maximum, so a 1920 px tall screen gives a maximum of 864
        // px.
        minOffset = DensityUtil.dip2px(mContext, 49);
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.45);


        exitOffset = DensityUtil.dip2px(mContext, 51);
        poiResultListScrollLayout.setMinOffset(minOffset);
        poiResultListScrollLayout.setMaxOffset(maxOffset);
        poiResultListScrollLayout.setExitOffset(exitOffset);
        poiResultListScrollLayout.setIsSupportExit(true);
        poiResultListScrollLayout.setAllowHorizontalScroll(false);
        poiResultListScrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        // The list starts open with a fully transparent background until the first scroll updates
        // the alpha.
        poiResultListScrollLayout.setToOpen();
        poiResultListScrollLayout.getBackground().setAlpha(0);
        //结果展示页面


        initPoiItemView(poiResultListLayout);
        bindClick();
    }

    /**
     * 单点查询展示结果
     *
     * @param entities
     */
    public void showLayout(ArrayList<PoiInfo> entities, GeoPoint geoPoint) {
        showLayout();


    }

    /**
     * 初始化结果详情页
     *
     * @param poiResultListLayout
     */
    private void initPoiItemView(View poiResultListLayout) {
        poiItemVpP = poiResultListLayout.findViewById(R.id.poi_item_vp_p);
        poiItemMore = poiResultListLayout.findViewById(R.id.poi_item_more);
        poiItemVp = poiResultListLayout.findViewById(R.id.poi_item_vp);
    }

    /**
     * 按钮点击事件
     */
    private void bindClick() {
        // Besides the click handlers, this builds the result RecyclerView and its adapter;
        // paperResult registers gResultRecyclerAdapter, so the layout must be inflated before the
        // first search.
        resultRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        gResultRecyclerAdapter = new GResultRecyclerAdapter(mContext);
        resultRecycler.setAdapter(gResultRecyclerAdapter);
        gResultRecyclerAdapter.setOnGResultListener(new GResultRecyclerAdapter.OnGResultListener() {
            @Override
            public void onItemClick(PoiItem poiItem, int position) {
                // Tapping a row slides the list out, shows the detail pager and focuses the map on
                // the result at the same position in entities. The position is taken to line up
                // with entities; any exception from the map call, such as an out-of-range index,
                // is caught and printed.
                hidePoiList();
                //加载vp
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
        // The back icons in both bars, the clear icon and the compact search icon all route to
        // backBtnClick, so they share its two-step behaviour.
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

        backMainBan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//关闭ui
                // The close button first hides the detail pager and marker as backBtnClick does,
                // but then always tears the screen down, removes this manager from the UI stack
                // and calls backBtnClick on the manager now on top, if any.
                if (isPoiVpShow() && !isFromTip) {
                    //vp消失
                    poiItemVpP.setVisibility(View.GONE);
                    //移除点位
                    ((MainActivity) mContext).getMapMgr().removeSelectMarker();
                }
                destroyLayout();
                ((MainActivity) mContext).showMap();
                List<BaseUIMgr> lists = mUiMgr.getUIMgrList();
                lists.remove(GPoiResultListMgr.this);
                if (lists.size() > 0) {
                    lists.get(lists.size() - 1).backBtnClick();
                }
            }
        });


        searchQuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        // Returning true consumes every touch on the full bar so none of it reaches the map under
        // the header.
        titleBan.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        nextPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increment first, then undo if the new index reaches the page total: with 3 pages
                // and pagernum 2, it becomes 3, is set back to 2 and a last-page toast shows
                // without a query.
                pagernum++;
                if (pagernum >= totalCount) {
                    pagernum--;
                    Toast.makeText(mContext, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                    return;
                }
                whoclick = Next;
                paperResult(pagernum);
            }
        });

        lastPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrement first, undoing it below zero: from page 0 it goes to -1, back to 0,
                // and a first-page toast shows. whoclick is set before the check, so it reads Last
                // even when nothing is loaded.
                pagernum--;
                whoclick = Last;
                if (pagernum < 0) {
                    pagernum++;
                    Toast.makeText(mContext, "已经是首页了", Toast.LENGTH_SHORT).show();
                    return;
                }
                paperResult(pagernum);
            }
        });


        poiItemMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the detail pager shows a keyword result: it hides the pager and
                // its marker and forces the list back to OPENED.
                if (isPoiVpShow() && !isFromTip) {
                    //vp消失
                    poiItemVpP.setVisibility(View.GONE);
                    //移除点位
                    ((MainActivity) mContext).getMapMgr().removeSelectMarker();

                    //列表呈开启状态
                    invalidateScrollLayout(ScrollLayout.Status.OPENED);
                }
            }
        });
    }


    /**
     * 关闭当前UI
     */
    @Override
    public void destroyLayout() {
        // Resets the screen so a later showLayout builds it afresh. Clearing the disposables
        // cancels pending interest point requests; the view tree is detached and the root and
        // recycler references dropped, so addLayout re-inflates, while the other view fields point
        // at the detached views until then. The static paging fields are not reset here;
        // setSearchData and the city strip reset pagernum.
        layoutStatus = LayoutStatus.map;
        compositeDisposable.clear();
        ((MainActivity) mContext).getMapMgr().backPoi();
        if (poiResultListLayout != null) {
            mUiContainer.removeView(poiResultListLayout);
            poiResultListLayout = null;
            resultRecycler = null;
        }

        if (cityAdapter != null) {
            cityAdapter = null;
        }
        statisticsEntity = new PoiStatisticsEntity();
        // The shared dialog is dismissed in case a search is still running when the screen closes.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void hiddenLayout() {
        if (poiResultListLayout != null) {
            poiResultListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLayout() {
        // A fresh CompositeDisposable replaces the old one, dropping any request left from an
        // earlier session; anything added to the disposed one would be disposed at once, so a new
        // instance is needed.
        super.showLayout();
        addLayout();
        compositeDisposable.dispose();
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void showLayoutFromStack() {
        // Unlike showLayout, returning from the stack keeps the disposables and restores list mode
        // if that was the last state.
        addLayout();
        if (layoutStatus == LayoutStatus.list) {
            showList();
        }
    }

    /**
     * viewpager是否可见
     */
    public boolean isPoiVpShow() {
        // Reads poiItemVpP directly, so the layout must already be inflated; getPoiVpisVisible is
        // the variant that returns false before inflation.
        return poiItemVpP.getVisibility() == View.VISIBLE;
    }

    /**
     * viewpager是否可见，未初始化时返回false
     */
    public boolean getPoiVpisVisible() {
        if (poiItemVpP == null) {
            return false;
        }
        return poiItemVpP.getVisibility() == View.VISIBLE;
    }

    public void poiVpVisible() {
        poiItemVpP.setVisibility(View.VISIBLE);
    }


    @Override
    protected void addLayout() {
        // If the tree is not attached to the container, it is inflated when missing and added full
        // size; if it is attached, it is only made visible again, undoing hiddenLayout. Either way
        // the main activity's showMap then runs with a fixed set of flags.
        if (!ViewUtil.checkViewAdded(mUiContainer, poiResultListLayout)) {
            if (poiResultListLayout == null) {
                initPOISearchLayout();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(poiResultListLayout, params);
        } else {
            poiResultListLayout.setVisibility(View.VISIBLE);
        }

        ((MainActivity) mContext).showMap(false, false, true, true, true, false, true, false, false, false);
    }

    @Override
    public boolean isVisible() {
        return poiResultListLayout != null && poiResultListLayout.getVisibility() == View.VISIBLE;
    }


    /**
     * 显示搜索结果列表
     */
    private void showList() {
        // Gives the root an opaque background and makes it clickable so the screen consumes taps
        // instead of passing them to the map, and records list mode for showLayoutFromStack.
        if (poiResultListLayout != null) {
            if (resultRecycler != null) {
                resultRecycler.setVisibility(View.VISIBLE);
            }
            poiResultListLayout.setBackgroundResource(R.color.system_bg);
            poiResultListLayout.setClickable(true);
            layoutStatus = LayoutStatus.list;
        }
    }

    /**
     * 隐藏搜索结果列表
     */
    public void hidePoiList() {

        // Sends the list to EXIT with a transparent background; the footer then becomes the handle
        // for reopening it.
        if (poiResultListScrollLayout != null) {
            poiResultListScrollLayout.getBackground().setAlpha(0);
            poiResultListScrollLayout.scrollToExit();
            poiResultListScrollLayout.setBackgroundColor(Color.parseColor("#00000000"));
            poiResultListScrollLayout.invalidate();
        }

    }

    /**
     * 判断搜索结果列表是否隐藏
     */
    public boolean isPoiListHide() {
        // Reports true when the list was never built as well as when it sits in EXIT.
        if (poiResultListScrollLayout == null) {
            return true;
        } else {
            return poiResultListScrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT;
        }

    }

    @Override
    public void backBtnClick() {
        // Two-step back: while the detail pager shows a keyword result, a press only hides the
        // pager and its marker. Otherwise, and always for tip results, it tears down the screen,
        // shows the map and lets BaseUIMgr finish the back navigation.
        if (isPoiVpShow() && !isFromTip) {
            //vp消失
            poiItemVpP.setVisibility(View.GONE);
            //移除点位
            ((MainActivity) mContext).getMapMgr().removeSelectMarker();
            return;
        }
        destroyLayout();
        ((MainActivity) mContext).showMap();
        super.backBtnClick();

    }

    @Override
    public void onContentLayoutHeightChange(int newHeight) {
        // The container height changed, so the offsets are re-applied and the list is snapped back
        // into the state it was already in.
        invalidateScrollLayout(poiResultListScrollLayout.getCurrentStatus());
    }

    /**
     * Forces the list into a state and sets the header bar and footer exactly as onScrollFinished
     * would after a drag into that state. Offsets are set first so the jump uses current values; a
     * status outside the three cases only re-applies the offsets.
     */
    private void invalidateScrollLayout(ScrollLayout.Status status) {
        poiResultListScrollLayout.setMinOffset(minOffset);
        poiResultListScrollLayout.setMaxOffset(maxOffset);
        poiResultListScrollLayout.setExitOffset(exitOffset);
        switch (status) {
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
        }
    }

    public void loadVp() {

        // Builds the detail pager over entities; page positions equal indexes in entities, and
        // selecting a page focuses the map on that result.
        vpAdapter = new PoiRusultVPAdapter(entities);
        poiItemVp.setAdapter(vpAdapter);
        poiItemVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //设置选中点位
                ((MainActivity) mContext).getMapMgr().setPoiFocusPos(entities.get(position), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vpAdapter.setOnAddInterestListener(new PoiRusultVPAdapter.OnAddInterestListener() {
            @Override
            public void onAdd(View view, SearchEntity info) {

                InterestBean.InterestPointBean interestPointBean = new InterestBean.InterestPointBean();
                // The MapPos x value goes into the bean's lat field and y into lon.
                // addNewInterestPointNoGroupNet reads them back crosswise, filling the request's
                // lat from getLon, so the request carries y as lat and x as lon, the same pairing
                // onNav uses; changing either side alone swaps the coordinates sent.
                MapPos md = garralin.tdtlibrary.util.PubDef.GeoPointToMapPos(info.getGeoPoint());
                interestPointBean.setLat(md.getX());
                interestPointBean.setLon(md.getY());
                interestPointBean.setName(info.getName());
                // Points added from the detail pager use draw index 2001 and go straight to the
                // no-group request; the group chooser sets the same index.
                interestPointBean.setDrawbleIndex(2001);
                addNewInterestPointNoGroupNet(interestPointBean);
            }

            @Override
            public void onNav(SearchEntity info) {

                // MapPos y is used as latitude and x as longitude for the navigation target.
                MapPos pos = garralin.tdtlibrary.util.PubDef.GeoPointToMapPos(info.getGeoPoint());
                PubDef.GwPoint navigatePos = new PubDef.GwPoint();
                navigatePos.dLat = pos.getY();
                navigatePos.dLon = pos.getX();
                navToGallery(navigatePos);
            }
        });

        vpAdapter.setOnPageSwitchListener(new PoiRusultVPAdapter.OnPageSwitchListener() {
            @Override
            public void onLeft(int viewId) {
                // Moves back only when a previous page exists: viewId must be in 1..size-1, so
                // with 5 results a left tap on page 0 is ignored and on page 4 goes to 3.
                if (viewId > 0 && viewId < entities.size()) {
                    poiItemVp.setCurrentItem(viewId - 1);
                }
            }

            @Override
            public void onRight(int viewId) {
                // Moves forward only for viewId in 0..size-2; with 5 results, page 4 is the last
                // and a right tap there is ignored.
                if (viewId < entities.size() - 1 && viewId > -1) {
                    poiItemVp.setCurrentItem(viewId + 1);
                }
            }
        });
    }

    /**
     * 页面设置
     *
     * @param keyword 搜索的关键字
     */
    public void setSearchData(String keyword) {
        // Keyword entry point: clears the tip flag, shows the more button and starts at page 0.
        // titleName must be set before paperResult, which reads it, and the layout must already be
        // inflated since poiItemMore and nameBan are used directly.
        isFromTip = false;
        poiItemMore.setVisibility(View.VISIBLE);
        pagernum = 0;
        this.titleName = keyword;
        //查询
        paperResult(0);

        nameBan.setText(keyword);
        // Tapping the title goes back; the listener is replaced on each call.
        nameBan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        nameQuan.setText(keyword);
    }

    /**
     * 页面设置
     *
     * @param tip
     */
    public void setSearchData(Tip tip) {
        // Routes a picked tip: with an id and a point, the list is hidden and the single POI is
        // looked up by id; with a non-empty id but no point, a toast says it can't be shown; with
        // a type code starting with 19010, a district search centres the map; anything else runs a
        // keyword search on the tip name, which resets isFromTip to false.
        isFromTip = true;
        poiItemMore.setVisibility(View.GONE);
        titleName = tip.getName();
        nameBan.setText(tip.getName());
        nameBan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        nameQuan.setText(tip.getName());
        // A tip with a point but a null id passes this outer test and neither inner branch, so
        // nothing is searched; an empty id with a point goes to searchTip with that empty id.
        if ((tip.getPoiID() != null && !tip.getPoiID().equals("")) || tip.getPoint() != null) {
            if (tip.getPoiID() != null && tip.getPoint() != null) {
                hidePoiList();
                poiResultListScrollLayout.setVisibility(View.GONE);
                searchTip(tip);
            } else if (tip.getPoiID() != null && !tip.getPoiID().equals("") && tip.getPoint() == null) {
                Toast.makeText(mContext, "公交路线不支持展示", Toast.LENGTH_SHORT).show();
            }
        } else if (tip.getTypeCode() != null && tip.getTypeCode().startsWith("19010")) {
            hidePoiList();
            searchDistrict(tip.getName());
        } else {
            //页面设置
            setSearchData(tip.getName());
        }
    }

    private void searchDistrict(String name) {
        // Without a network it toasts and returns before the dialog shows.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        SearchHelper.getInstance(mContext).getDistrict(name, new DistrictSearch.OnDistrictSearchListener() {
            @Override
            public void onDistrictSearched(DistrictResult districtResult) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Error code 1000 is treated as success. Each district's centre is converted and
                // the map focused on it, so with several districts the last one wins; the result
                // list stays hidden.
                if (districtResult.getAMapException().getErrorCode() == 1000) {
                    ArrayList<DistrictItem> results = districtResult.getDistrict();
                    if (results != null) {
                        for (DistrictItem item : results) {
                            //行政区经纬度
                            LatLonPoint latLonPoint = item.getCenter();
                            LatLonPoint latLonPoint84 = null;
                            // With is_gcj02 set the AMap coordinate is kept as it is; otherwise
                            // LatLonPointToWgsLatLonPointUtil converts it.
                            if (mApp.is_gcj02) {
                                latLonPoint84 = new LatLonPoint(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                            } else {
                                latLonPoint84 = LatLonPointToWgsLatLonPointUtil.toGPSPoint(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                            }
                            poiResultListScrollLayout.setVisibility(View.GONE);
                            Log.i("district", "center-->" + latLonPoint);
                            // Degrees become integer millionths, truncated toward zero: a latitude
                            // of 39.5 gives 39500000. focusArea receives longitude first, then
                            // latitude, with level 0.
                            GeoPoint geoPoint = new GeoPoint((int) (latLonPoint84.getLatitude() * 1E6), (int) (latLonPoint84.getLongitude() * 1E6));
                            ((MainActivity) mContext).getMapMgr().focusArea(geoPoint.getLongitudeE6(), geoPoint.getLatitudeE6(), 0);
                        }
                    }
                } else {
                    Toast.makeText(mContext, "行政区获取失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void searchTip(Tip tip) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        SearchHelper.getInstance(mContext).searchPoiById(tip.getPoiID(), new GPoiSearchListener() {
            @Override
            public void onPoiItemSearched(PoiItem item, int i) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // On success the entities list is replaced by this one POI, built the same way as
                // a keyword result, sent to the map and shown in the detail pager focused at index
                // 0; the list itself stays hidden.
                if (i == 1000) {
                    entities.clear();
                    SearchEntity entity = new SearchEntity();
                    entity.setAddress(item.getAdName());
                    entity.setName(item.getTitle());
                    entity.setTel(item.getTel());
                    LatLonPoint latLonPoint = item.getLatLonPoint();
                    LatLonPoint latLonPoint84 = null;
                    if (mApp.is_gcj02) {
                        latLonPoint84 = new LatLonPoint(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                    } else {
                        latLonPoint84 = LatLonPointToWgsLatLonPointUtil.toGPSPoint(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                    }
                    entity.setGeoPoint(new GeoPoint((int) (latLonPoint84.getLatitude() * 1E6), (int) (latLonPoint84.getLongitude() * 1E6)));
                    entities.add(entity);
                    if (entities != null && entities.size() != 0) {
                        ((MainActivity) mContext).getMapMgr().loadPoiResult(entities);
                    }

                    poiVpVisible();
                    try {
                        ((MainActivity) mContext).getMapMgr().setPoiFocusPos(entities.get(0), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(mContext, "没有查询到结果", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 展示地市统计结果
     *
     * @param result
     */
    private void showStatisticsResult(String result) {
        // Shows the city strip and, for non-empty JSON, replaces statisticsEntity with the parsed
        // object, marks its first city selected and reloads the current page; empty input runs no
        // query.
        hlv.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(result)) {
            statisticsEntity = JSON.parseObject(result, PoiStatisticsEntity.class);
            if (statisticsEntity.getPriorityCitys().size() > 0) {

                //默认第一个城市选择
                PoiStatisticsEntity.PriorityCitys value = statisticsEntity.getPriorityCitys().get(0);
                value.setSel(true);
                cityAdapter.updateData(statisticsEntity.getPriorityCitys());
            }
            paperResult(pagernum);

        }

    }


    /**
     * 展示poi结果列表
     *
     * @param result
     */
    private void showPoisResult(String result) {
        // Turns server POI JSON into entities and the paging labels. A null result changes
        // nothing; an empty array only clears entities and leaves the list and labels as they
        // were.
        if (result != null) {

            List<PoiComfrimEntityNet.PoisBean> lists = JSON.parseArray(result, PoiComfrimEntityNet.PoisBean.class);
            entities.clear();

            if (lists != null && lists.size() != 0) {
                for (int i = 0; i < lists.size(); i++) {

                    SearchEntity entity = new SearchEntity();

                    entity.setAddress(lists.get(i).getAddress());

                    // lonlat must hold at least two numbers separated by a space, longitude first:
                    // "116.5 39.5" becomes GeoPoint(39500000, 116500000), latitude first as the
                    // GeoPoint constructor is used elsewhere here.
                    String lonlat = lists.get(i).getLonlat();
                    String[] split = lonlat.split(" ");
                    if (split.length != 0) {
                        int x = (int) (Double.parseDouble(split[0]) * 1E6);
                        int y = (int) (Double.parseDouble(split[1]) * 1E6);
                        LogUtils.i("poi", y + "  " + x);
                        entity.setGeoPoint(new GeoPoint(y, x));
                    }
                    entity.setName(lists.get(i).getName());
                    entity.setTel(lists.get(i).getPhone());
                    entities.add(entity);
                }

                poiResultListScrollLayout.setVisibility(View.VISIBLE);
                invalidateScrollLayout(ScrollLayout.Status.OPENED);
                text_foot.setText("共找到" + totalCount + "个相关结果");


                if (entities != null && entities.size() != 0) {
                    ((MainActivity) mContext).getMapMgr().loadPoiResult(entities);
                }
                // Here totalCount is read as an item count at 10 per page: the pager row shows
                // above 10 items, and 25 items give 25 / 10 + 1 = 3 pages.
                if (totalCount > 10) {
                    pagerUpAndDown.setVisibility(View.VISIBLE);
                }else {
                    pagerUpAndDown.setVisibility(View.GONE);
                }
                totalNum.setText("总共" + totalCount + "条");
                numPager.setText("第" + (pagernum + 1) + "页");
                totalpagernum.setText("共" + ((totalCount / 10) + 1) + "页");
            }


        }

    }

    /**
     * 跳转到地图导航
     *
     * @param point
     */
    private void navToGallery(final PubDef.GwPoint point) {
        //判断是离线还是在线模式
        if (!mApp.isOnlineLogin()) {
            // Offline logins are refused first, then a missing network; only after both checks is
            // a navigation app chosen.
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        //判断手机网络是否可用
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        //查询可用的导航程序
        if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") && MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            // With both navigation app packages installed the user picks one in GuideDialog; with
            // one, it opens directly as type 1 or 2; with none, a toast shows and the error is
            // logged.
            showGuideDialog(point);
        } else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
            intoGuideMap(1, point);
        } else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            intoGuideMap(2, point);
        } else {
            ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
            LogManager.saveErrLog(mContext, "没有安装百度地图或高德地图");
        }

    }

    /**
     * 显示导航对话框
     *
     * @param point
     */
    private void showGuideDialog(final PubDef.GwPoint point) {
        // The dialog's choice is passed straight to intoGuideMap as the type.
        GuideDialog guideDialog = new GuideDialog(mContext);
        guideDialog.setOnChoiceMapDialogListener(new GuideDialog.OnChoiceMapDialogListener() {
            @Override
            public void choiceMap(int type) {
                intoGuideMap(type, point);
            }
        });
        guideDialog.show();
        // The width is set after show, once the window exists: 85 percent of the display width, so
        // 918 px on a 1080 px wide display.
        WindowManager.LayoutParams lp = guideDialog.getWindow().getAttributes();
        int width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
        lp.width = width;
        guideDialog.getWindow().setAttributes(lp);
    }

    /**
     * 进入导航页
     *
     * @param type 1为百度地图，其他为高德地图
     * @param gwPoint
     */
    private void intoGuideMap(int type, final PubDef.GwPoint gwPoint) {
        // A local buffer for this call's error text; getBaiDu and getGaoDe fill it when they
        // return false, and the message is toasted and logged before returning without starting an
        // activity.
        StringBuffer error = new StringBuffer();
        Intent intent = new Intent();
        // Type 1 selects the first app's navigation URI and any other value the second's; both put
        // gwPoint's latitude before its longitude.
        if (type == 1) {
            if (mApp.getSurveyLogic().getBaiDu(gwPoint, error)) {
                intent.setData(Uri.parse("baidumap://map/navi?location=" + gwPoint.dLat + "," + gwPoint.dLon));
            } else {
                ToastUtil.showMsg(mContext, "导航失败" + error.toString());
                LogManager.saveErrLog(mContext, "百度导航失败" + error.toString());
                return;
            }
        } else {
            if (mApp.getSurveyLogic().getGaoDe(gwPoint, error)) {
                intent.setData(Uri.parse("androidamap://route?sourceApplication=softname&dlat=" + gwPoint.dLat + "&dlon=" + gwPoint.dLon + "&dname=目的地&dev=0&m=0&t=2&showType=1"));
            } else {
                ToastUtil.showMsg(mContext, "导航失败" + error.toString());
                LogManager.saveErrLog(mContext, "高德导航失败" + error.toString());
                return;
            }
        }
        mContext.startActivity(intent);
    }

    /**
     * 显示所搜行政区后的结果展示
     *
     * @param result
     */
    private void showAreaResult(String result) {
        // Hides the strip and list and centres the map on an area from server JSON. It expects a
        // "lonlat" string of two comma-separated numbers, longitude first, and an integer "level"
        // that must be present since it is unboxed to int: "116.5,39.5" with level 10 calls
        // focusArea(116500000, 39500000, 10).
        hlv.setVisibility(View.GONE);
        poiResultListScrollLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(result)) {
            JSONObject object = JSON.parseObject(result);
            String lonlatstr = object.getString("lonlat");
            int level = object.getInteger("level");
            if (!TextUtils.isEmpty(lonlatstr)) {
                String[] split = lonlatstr.split(",");
                if (split.length != 0) {
                    int x = (int) (Double.parseDouble(split[0]) * 1E6);
                    int y = (int) (Double.parseDouble(split[1]) * 1E6);
                    LogUtils.i("poi", y + "  " + x);
                    ((MainActivity) mContext).getMapMgr().focusArea(x, y, level);
                }
            }
        }

    }

    /**
     * 设置viewpager当前页
     */
    public void setVpCurrentItem(int viewId) {
        // Needs loadVp to have created vpAdapter; indexes from 0 up to the adapter count are
        // passed to the pager.
        if (viewId >= 0 && viewId <= vpAdapter.getCount()) {
            poiItemVp.setCurrentItem(viewId);
        }
    }

    /**
     * Creates an interest point with no group: shows the shared dialog, converts the coordinates
     * when is_gcj02 is set, sends a GET with the URI-encoded name and groupId default, and on a
     * reply with data stores the server id and city locally.
     */
    private void addNewInterestPointNoGroupNet(final InterestBean.InterestPointBean interestPointBean) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        if (mApp.is_gcj02) {
            // The converter gets getLon() then getLat() and its results go back in that same
            // order, matching the crosswise storage set up in loadVp's onAdd.
            double[] ds = GCJ02Util.gcj02ToGps84Array(interestPointBean.getLon(), interestPointBean.getLat());
            interestPointBean.setLon(ds[0]);
            interestPointBean.setLat(ds[1]);
        }
        // The lat and lon parameters are filled from getLon and getLat respectively; loadVp's
        // onAdd stores the pair crosswise, which is what makes it come out right.
        String url = "/interestPoint/createInterestPoint.action?name=" + Uri.encode(interestPointBean.getName()) + "&groupId=" + "default"
                + "&lat=" + interestPointBean.getLon() + "&lon=" + interestPointBean.getLat() + "&drawIndex=" + interestPointBean.getDrawbleIndex();
        // The response passes through RxJavaUtil.transformerToMain before the callbacks touch
        // dialogs and views; the subscription is added to compositeDisposable so destroyLayout
        // cancels it.
        Disposable disposable = OkhttpUtils.getInstance().getObservable(mApp.getSurveyLogic().getUrlPrefix(), url)
                .compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        // A null parse or missing data ends after the dialogs close. A local save
                        // failure shows the error and closes only the group chooser; success also
                        // calls this screen's backBtnClick, which only hides the detail pager if
                        // it shows a keyword result, closes the new interest point screen and
                        // broadcasts the data change action.
                        AddNewInterestPointBean addNewInterestPointBean = JSON.parseObject(result, AddNewInterestPointBean.class);
                        if (addNewInterestPointBean != null) {
                            AddNewInterestPointBean.DataBean data = addNewInterestPointBean.getData();
                            if (data != null) {
                                interestPointBean.setPointId(data.getId());
                                interestPointBean.setCity(data.getCity());
                                interestPointBean.setCityName(data.getCityName());
                                interestPointBean.setGroupName("");
                                if (!InterestDbManager.getInstance(mContext).addNoGroupInterestPoint(interestPointBean, error)) {
                                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    mUiMgr.getChoseGroupMgr().backBtnClick();
                                } else {
                                    Toast.makeText(mContext, "添加成功!", Toast.LENGTH_SHORT).show();
                                    //首先关闭选择分组页
                                    mUiMgr.getChoseGroupMgr().backBtnClick();
                                    //关闭当前页
                                    backBtnClick();

                                    //关闭新建兴趣点页
                                    mUiMgr.getNewInterestPointMgr().backBtnClick();
                                    //新增数据后发送广播
                                    Intent intent = new Intent();
                                    intent.setAction("com.interest.data_change");
                                    mContext.sendBroadcast(intent);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On any error the dialogs close and the throwable's message is toasted;
                        // String.valueOf turns a null message into the text "null".
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                });

        compositeDisposable.add(disposable);
    }

    /**
     * Same flow as addNewInterestPointNoGroupNet but for a chosen group: the group id goes into
     * the request, the group name into the local record, and addNewInterestPoint saves it.
     */
    private void addNewInterestPointNet(final InterestBean interestBean, final InterestBean.InterestPointBean interestPointBean) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        if (mApp.is_gcj02) {
            // Unlike the no-group request, the converter here gets getLat() then getLon() and
            // writes back in that order.
            double[] ds = GCJ02Util.gcj02ToGps84Array(interestPointBean.getLat(), interestPointBean.getLon());
            interestPointBean.setLat(ds[0]);
            interestPointBean.setLon(ds[1]);
        }
        String url = "/interestPoint/createInterestPoint.action?name=" + Uri.encode(interestPointBean.getName()) + "&groupId=" + interestBean.getGroupId()
                + "&lat=" + interestPointBean.getLon() + "&lon=" + interestPointBean.getLat() + "&drawIndex=" + interestPointBean.getDrawbleIndex();
        Disposable disposable = OkhttpUtils.getInstance().getObservable(mApp.getSurveyLogic().getUrlPrefix(), url)
                .compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        AddNewInterestPointBean addNewInterestPointBean = JSON.parseObject(result, AddNewInterestPointBean.class);
                        if (addNewInterestPointBean != null) {
                            AddNewInterestPointBean.DataBean data = addNewInterestPointBean.getData();
                            if (data != null) {
                                interestPointBean.setPointId(data.getId());
                                interestPointBean.setCity(data.getCity());
                                interestPointBean.setCityName(data.getCityName());
                                interestPointBean.setGroupName(interestBean.getGroupName());
                                if (!InterestDbManager.getInstance(mContext).addNewInterestPoint(interestPointBean, error)) {
                                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    mUiMgr.getChoseGroupMgr().backBtnClick();
                                } else {
                                    Toast.makeText(mContext, "添加成功!", Toast.LENGTH_SHORT).show();
                                    //首先关闭选择分组页
                                    mUiMgr.getChoseGroupMgr().backBtnClick();
                                    //关闭当前页
                                    backBtnClick();

                                    //关闭新建兴趣点页
                                    mUiMgr.getNewInterestPointMgr().backBtnClick();
                                    //新增数据后发送广播
                                    Intent intent = new Intent();
                                    intent.setAction("com.interest.data_change");
                                    mContext.sendBroadcast(intent);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                });

        compositeDisposable.add(disposable);
    }

    //分组popwindow
    private void showPopupWindow(View view, final InterestBean.InterestPointBean interestPointBean) {
        // Full-screen group chooser listing the interest groups from the local database. The
        // no-group row and each group row start the matching request; a tap on the background
        // dismisses it, and both request callbacks dismiss it as well.
        View popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.chose_group_pop_layout, null);
        RecyclerView recyclerView = popupWindowView.findViewById(R.id.group_recycler);
        LinearLayout no_group_layout = popupWindowView.findViewById(R.id.no_group_layout);
        no_group_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interestPointBean.setGroupName("");
                addNewInterestPointNoGroupNet(interestPointBean);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Each row reads "add to" plus the group name; its click sets that group name and draw
        // index 2001 on the shared bean before sending.
        popAdapter = new app.recycler.CommonAdapter<InterestBean>(mContext, InterestBean.class, R.layout.item_chose_group_dialog_layout) {
            @Override
            protected void convert(CommonViewHolder holder, final InterestBean listsBean, int position) {
                final TextView name = holder.getView(R.id.name);
                name.setText("添加至" + listsBean.getGroupName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        interestPointBean.setGroupName(listsBean.getGroupName());
                        interestPointBean.setDrawbleIndex(2001);
                        addNewInterestPointNet(listsBean, interestPointBean);
                    }
                });
            }
        };
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        recyclerView.setAdapter(popAdapter);
        List<InterestBean> interestBeans = InterestDbManager.getInstance(mContext).getAllInterest(error);
        // If the database read fails, the error is toasted and the adapter is still given the null
        // list.
        if (interestBeans == null) {
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
        }
        popupWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        popAdapter.setItems(interestBeans);
        popupWindow.setFocusable(true);
        // Shown at the top right of the given view's window with a 2 px vertical offset.
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, 2);
    }

    /**
     * 按关键字分页查询
     *
     * @param pagerNum 页码，从0开始
     */
    private void paperResult(final int pagerNum) {
        // Runs the keyword search for one zero-based page. Without a network it toasts and returns
        // before the dialog shows.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        // The listener is built once and kept, so its callbacks read the live fields such as
        // pagernum, entities and the views, rather than this call's pagerNum.
        if (gPoiSearchListener == null) {

            gPoiSearchListener = new GPoiSearchListener() {
                @Override
                public void onPoiSearched(final PoiResult result, int i) {
                    super.onPoiSearched(result, i);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Error code 1000 is treated as success. The page's items replace entities,
                    // each converted to integer millionths of a degree as in searchDistrict, and
                    // the footer shows the item count of this page only.
                    if (i == 1000) {
                        ArrayList<PoiItem> results = result.getPois();

                        if (results != null) {

                            entities.clear();
                            for (PoiItem item : results) {
                                SearchEntity entity = new SearchEntity();
                                entity.setAddress(item.getAdName());
                                entity.setName(item.getTitle());
                                entity.setTel(item.getTel());
                                LatLonPoint latLonPoint = item.getLatLonPoint();
                                LatLonPoint latLonPoint84 = null;
                                if (mApp.is_gcj02) {
                                    latLonPoint84 = new LatLonPoint(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                                } else {
                                    latLonPoint84 = LatLonPointToWgsLatLonPointUtil.toGPSPoint(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                                }
                                entity.setGeoPoint(new GeoPoint((int) (latLonPoint84.getLatitude() * 1E6), (int) (latLonPoint84.getLongitude() * 1E6)));
                                entities.add(entity);
                            }

                            text_foot.setText("共找到" + results.size() + "个相关结果");
                            if (entities != null && entities.size() != 0) {
                                ((MainActivity) mContext).getMapMgr().loadPoiResult(entities);
                            }
                        }

                        result.getQuery().getPageNum();

                        result.getPois();

                        // totalCount becomes the page count reported by the result, which the next
                        // button checks against; the labels show pagernum + 1 of that count, so
                        // pagernum 0 with 4 pages reads page 1 of 4.
                        totalCount = result.getPageCount();
                        Log.i("poiResult", "getPageCount-->" + result.getPageCount() + "getPois-->" + result.getPois());
                        numPager.setText("第" + (pagernum + 1) + "页");
                        totalpagernum.setText("共" +  totalCount + "页");


                        // Zero pages hide both arrows and send the list to EXIT so only the footer
                        // shows; otherwise the arrows are made visible again.
                        if (totalCount == 0) {
                            ToastUtil.showMsg(mContext, "没有查询到结果");
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            lastPager.setVisibility(View.INVISIBLE);
                            nextPager.setVisibility(View.INVISIBLE);
                            invalidateScrollLayout(ScrollLayout.Status.EXIT);
                            return;
                        } else {
                            lastPager.setVisibility(View.VISIBLE);
                            nextPager.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtil.showMsg(mContext, "没有查询到结果");
                    }
                }

            };
        }
        // The list adapter is registered with the listener before every query.
        gPoiSearchListener.registResPoi(gResultRecyclerAdapter);
        // The search centres on the map's focus point, converted by PubDef.getPos84FromPosOnMap
        // from the base projection; LatLonPoint takes latitude first, so y then x.
        MapView mapView = ((MainActivity) mContext).getMapView();
        MapPos mapPos = mapView.getFocusPos();
        MapPos mapPos84 = PubDef.getPos84FromPosOnMap(mapView.getOptions().getBaseProjection(), mapPos);
        LatLonPoint latLonPoint84 = new LatLonPoint(mapPos84.getY(), mapPos84.getX());

        // The zero-based page index is passed plus one: pagerNum 0 requests page 1.
        SearchHelper.getInstance(mContext).searchPoiByKeyWordWithCityCode(titleName, latLonPoint84, pagerNum + 1, gPoiSearchListener);
    }

}
