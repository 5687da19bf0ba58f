/*
 * Runs a place-search screen laid over the map, built lazily on first show and torn down on back.
 * While the field is empty it lists saved search history from a local database. While the user
 * types, it requests suggestions near the map's focus point and shows them in a tip list.
 * Submitting text, tapping a history row or tapping a tip checks the network, passes the query to
 * the result-list manager and hides this screen. `poiSearchLayout` being null marks the screen as
 * unbuilt, and `addLayout` then runs `initUI` before `bindClick`, since `bindClick` uses the views
 * and map that `initUI` assigns.
 */
package com.garralin.cloudquery_leader.gaodePoi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ItemClickListener;
import app.recycler.CommonViewHolder;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gaodePoi.adapter.TipsAdapter;
import com.garralin.cloudquery_leader.gaodePoi.helper.SearchHelper;
import com.garralin.cloudquery_leader.gaodePoi.listener.GPoiSearchListener;
import com.garralin.cloudquery_leader.poi.bean.SearchEntity;
import com.garralin.cloudquery_leader.poi.db.PoiHistoryManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.SoftInputUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.MapView;
import app.recycler.CommonAdapter;

import garralin.tdtlibrary.util.KeyBoardUtil;

public class GPoiSearchMgr extends BaseUIMgr {
    /**
     * Creates no views; everything is built on the first `addLayout` call.
     */
    public GPoiSearchMgr(Context context, ViewGroup uiContainer, UIManager uiManager) {
        super(context, uiContainer, uiManager);
    }

    /**
     * Null means never built or destroyed by `destroyLayout`, which is how `addLayout` decides to
     * rebuild and rebind.
     */
    private ViewGroup poiSearchLayout;

    private View searchtitleIvBack;
    private GwEditText searchtitleEtSearch;
    private TextView searchtitleTvConfirm;

    private RecyclerView recyclerSearchHistory; //搜索历史项
    private TextView btnClearHistory;   //清空历史项目

    private TipsAdapter tipsAdapter;
    private RecyclerView searchResult;  //输入时智能提示列表
    private ImageView poiNoData;

    private ProgressDialog progressDialog;
    /**
     * Created once and kept across rebuilds; each `initUI` registers the newly built tip adapter
     * with it, so suggestion results reach the current list.
     */
    private GPoiSearchListener poiSearchListener;

    private View poihistory;
    private PoiHistoryManager historyManager;
    /**
     * Set once `PoiHistoryManager.init` succeeds and never cleared, so rebuilding the layout after
     * a destroy does not export or reopen the database.
     */
    private boolean historyDbReady;

    private CommonAdapter<SearchEntity> historyAdapter;

    private Display My_Display;
    /**
     * Read by the text watcher to centre suggestion requests on the map's current focus.
     */
    private MapView mapView;


    /**
     * Must run after `initUI`, because every listener here dereferences views, the history manager
     * or the map view that `initUI` assigns.
     */
    private void bindClick() {
        //点击返回键
        searchtitleIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                backBtnClick();

            }
        });

        //需要填充的搜索编辑实时输入监听
        searchtitleEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This fires only when the whole text is removed with nothing put in its place,
                // that is, when the field is cleared.
                if (count != 0 && after == 0 && start == 0 && count == s.length()) {
                    //文本被清空时，隐藏提示列表，显示搜索历史
                    searchResult.setVisibility(View.GONE);
                    poihistory.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // This also fires when text is inserted at the very front of non-empty text,
                    // e.g. typing "x" before "ab" gives start 0, before 0, count 1; either way the
                    // tip list is shown.
                    if (start == 0 && before == 0) {
                        //从空文本开始输入时，显示提示列表，隐藏搜索历史
                        searchResult.setVisibility(View.VISIBLE);
                        poihistory.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Empty or whitespace-only text sends no request, so clearing the field does not
                // query for suggestions.
                if (s == null || s.equals("") || s.toString().trim().equals("")) {
                    return;
                }

                // The focus point is in the map's base projection and is converted to WGS84;
                // `LatLonPoint` takes latitude first, so X=116.4, Y=39.9 becomes LatLonPoint(39.9,
                // 116.4).
                MapPos pos = mapView.getFocusPos();
                MapPos mapPos = PubDef.getPos84FromPosOnMap(mapView.getOptions().getBaseProjection(), pos);
                LatLonPoint latLonPoint = new LatLonPoint(mapPos.getY(), mapPos.getX());
                // Results go to `poiSearchListener`, which `initUI` linked to `tipsAdapter`, so
                // they fill the tip list.
                SearchHelper.getInstance(mContext).getSuggestsWithCityCode(s.toString(), latLonPoint, poiSearchListener);
            }
        });

        //当软键盘为“搜索”状态，点击搜索，隐藏软键盘
        searchtitleEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action is consumed even when the text is blank, so it silently does
                // nothing; other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchtitleEtSearch.getText().toString().trim())) {
                        // History is written after `poiConfrimSearch` returns, so the text is
                        // saved even when that call stops on a missing network.
                        KeyBoardUtil.hideSoftInptAlways((Activity) mContext);
                        //隐藏软件盘的同时，执行搜索请求
                        poiConfrimSearch(searchtitleEtSearch.getText().toString());
                        //将输入的数据添加并保存至数据库
                        historyManager.addHistory(searchtitleEtSearch.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        //点击搜索按钮
        searchtitleTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the keyboard search action, the button reports blank input with a toast.
                if (searchtitleEtSearch.getText().toString().trim() == null || searchtitleEtSearch.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                } else {
                    //隐藏软键盘
                    KeyBoardUtil.hideSoftInptAlways((Activity) mContext);
                    poiConfrimSearch(searchtitleEtSearch.getText().toString());
                    //将该条数据添加进历史成功并写入数据库
                    historyManager.addHistory(searchtitleEtSearch.getText().toString());
                }
            }
        });
    }

    /**
     * Builds every view and adapter from a freshly inflated layout; only the database opening is
     * skipped after a first success.
     */
    private void initUI() {
        My_Display = ((MainActivity) mContext).getWindowManager().getDefaultDisplay();
        // The history database is opened once per instance, and again when the layout is next
        // built if it failed to open. The asset file must be exported before init() opens it.
        if (!historyDbReady) {
            historyManager = PoiHistoryManager.getInstance();
            //初始化数据库（导出poi.db后打开）
            PubDef.exportAssetFile(mContext,SurveyApp.USER_PATH,"poi.db");
            // `errmsg` receives the failure text from `init` and is shown in the toast.
            StringBuffer errmsg = new StringBuffer();
            StringBuffer sb = new StringBuffer();
            historyDbReady = historyManager.init(SurveyApp.POI_DB_PATH, errmsg);
            if (!historyDbReady) {
                sb.append("打开poi历史记录数据库异常：" + errmsg + "\n");
                ToastUtil.showMsg(mContext, sb.toString());
            }

        }
        //获取上面一栏的布局并赋值
        poiSearchLayout = (ViewGroup) mInflater.inflate(R.layout.poi_search_layout, null);

        searchtitleIvBack = poiSearchLayout.findViewById(R.id.searchtitle_iv_back);
        searchtitleEtSearch = poiSearchLayout.findViewById(R.id.searchtitle_et_search);
        searchtitleTvConfirm = poiSearchLayout.findViewById(R.id.searchtitle_tv_confirm);

        //搜索历史数据和搜索提示（输入过程中显示的数据）
        poihistory = poiSearchLayout.findViewById(R.id.poi_search_history);
        recyclerSearchHistory = poiSearchLayout.findViewById(R.id.recycler_searchHistory);

        btnClearHistory = poiSearchLayout.findViewById(R.id.btn_clearHistory);
        btnClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空搜索历史数据库
                historyManager.clearHistory();
                //适配器重新加载重绘
                historyAdapter.setItems(historyManager.getNewHistories());
                historyAdapter.notifyDataSetChanged();
            }
        });

        searchResult = poiSearchLayout.findViewById(R.id.search_result);

        poiNoData = poiSearchLayout.findViewById(R.id.poi_no_data);

        //历史搜索列表
        recyclerSearchHistory.setLayoutManager(new LinearLayoutManager(mContext));
        historyAdapter = new CommonAdapter<SearchEntity>(mContext, SearchEntity.class, R.layout.history_item) {
            @Override
            protected void convert(CommonViewHolder holder, SearchEntity searchEntity, int position) {
                TextView historyItemTitle = holder.getView(R.id.historyItemTitle);
                historyItemTitle.setText(searchEntity.getName());
                holder.getView(R.id.historyItemAddr).setVisibility(View.GONE);
                holder.getView(R.id.item_distance).setVisibility(View.GONE);
                // The divider is hidden only on the last row; with 3 items `botom` is 2, so rows 0
                // and 1 show it and row 2 does not.
                int botom = historyAdapter.getItemCount() - 1;
                View view = holder.getView(R.id.historyItemDivider);
                if (position == botom) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        };
        recyclerSearchHistory.setAdapter(historyAdapter);
        historyAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder vh, Object item, int position) {
                SearchEntity entity = (SearchEntity) item;
                // The tapped entry is recorded again before any search is made.
                historyManager.addHistory(entity.getName());
                KeyBoardUtil.hideSoftInptAlways((Activity) mContext);
                // A type-1 entry with a stored Tip searches by that Tip; other types, or a type-1
                // entry whose Tip is null, fall through to a name search. When offline, the Tip
                // branch returns without trying the name search.
                if (entity.getHistoryType() == 1) {
                    //历史记录保存了Tip时，直接按Tip搜索
                    Tip tip = entity.getHisTip();
                    if (tip != null) {
                        if (!ConnectUtil.isNetworkConnected(mContext)) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                            return;
                        }
                        mUiMgr.getgPoiResultListMgr().showLayout();
                        mUiMgr.getgPoiResultListMgr().setSearchData(tip);
                        // The layout is only hidden, not removed, so returning to it keeps the
                        // typed text and the current list.
                        hiddenLayout();
                        return;
                    }
                }
                //按名称搜索
                poiConfrimSearch(entity.getName());
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder vh, Object item, int position) {
                return false;
            }
        });

        //输入提示列表
        searchResult.setLayoutManager(new LinearLayoutManager(mContext));
        tipsAdapter = new TipsAdapter(mContext);
        tipsAdapter.setOnTipClickListener(new TipsAdapter.OnTipClickListener() {
            // The network check comes first, so an offline tap changes no screen and saves no
            // history.
            @Override
            public void onTipClick(Tip tip) {

                KeyBoardUtil.hideSoftInptAlways((Activity) mContext);
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                mUiMgr.getgPoiResultListMgr().showLayout();
                mUiMgr.getgPoiResultListMgr().setSearchData(tip);
                hiddenLayout();

                //将点击的数据以Tips的格式存放到数据库
                PoiHistoryManager.getInstance().addHistoryTip(tip);
            }
        });
        searchResult.setAdapter(tipsAdapter);

        // Kept across rebuilds; `registTip` runs on every build with the new adapter.
        if (null == poiSearchListener) {
            poiSearchListener = new GPoiSearchListener();
        }
        poiSearchListener.registTip(tipsAdapter);

        searchResult.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touches to the RecyclerView itself, so scrolling and item
                // clicks still work.
                return false;
            }
        });

        // Assigned last, but before `bindClick` runs, whose text watcher reads it.
        mapView = ((MainActivity) mContext).getMapMgr().getMapView();
    }

    //按关键字搜索并跳转到结果列表
    private void poiConfrimSearch(String searchText) {

        // When offline, it dismisses any progress dialog, shows a toast and leaves this screen
        // open; otherwise it opens the result list with the text and hides this screen.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        mUiMgr.getgPoiResultListMgr().showLayout();
        mUiMgr.getgPoiResultListMgr().setSearchData(searchText);
        hiddenLayout();
    }

    /**
     * @Description: 显示poi搜索
     * @param: []
     * @return: void
     */
    @Override
    protected void addLayout() {

        // If the layout is not in the container, it is built and bound when null, then added full
        // size, focused and given the soft keyboard. If the layout is already added, it was only
        // hidden and is simply made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, poiSearchLayout)) {
            if (null == poiSearchLayout) {
                initUI();
                bindClick();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(poiSearchLayout, params);
            searchtitleEtSearch.requestFocus();
            SoftInputUtil.showSoftInput(mContext,searchtitleEtSearch);
        } else {
            poiSearchLayout.setVisibility(View.VISIBLE);
        }

        // Reloaded on every show, so entries saved by searches started here appear when coming
        // back from the result list.
        historyAdapter.setItems(historyManager.getNewHistories());
        historyAdapter.notifyDataSetChanged();
        ((MainActivity)mContext).hideMap();
    }

    @Override
    public void backBtnClick() {
        // Destroying rather than hiding means the next show rebuilds the screen from scratch; the
        // map is restored and its manager set to state 6 before the base back handling runs.
        destroyLayout();

        ((MainActivity)mContext).showMap();
        ((MainActivity) mContext).getMapMgr().setStateShow(6);
        super.backBtnClick();
    }


    @Override
    public void destroyLayout() {
        if (null != poiSearchLayout) {
            KeyBoardUtil.hideSoftInptAlways((Activity) mContext);
            // Clearing the text runs the watcher: `beforeTextChanged` sees the whole text removed
            // and swaps the lists, and `afterTextChanged` returns early on empty text, so no
            // request is sent.
            searchtitleEtSearch.setText(null);
            // Reset explicitly as well, so the view state is right even when the text was already
            // empty and the watcher's clear branch did not fire.
            searchResult.setVisibility(View.GONE);
            poihistory.setVisibility(View.VISIBLE);
            mUiContainer.removeView(poiSearchLayout);
            // Nulling the field forces `addLayout` to run `initUI` and `bindClick` again next
            // time, while `historyDbReady` stops the database from being reopened.
            poiSearchLayout = null;
        }
    }

    @Override
    public void hiddenLayout() {
        // Leaves the layout in the container with its text, so `addLayout` takes its
        // visibility-only branch.
        if (poiSearchLayout != null) {
            poiSearchLayout.setVisibility(View.GONE);
        }
    }

    public boolean isPoiSearchVisible() {
        // Same check as `isVisible`, exposed publicly for callers outside the class hierarchy.
        return poiSearchLayout != null && poiSearchLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    protected boolean isVisible() {
        return poiSearchLayout != null && poiSearchLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        // Runs the base class handling first, then adds or reshows the layout.
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Skips the base `showLayout` step and only adds or reshows the layout and reloads
        // history.
        addLayout();
    }
}
