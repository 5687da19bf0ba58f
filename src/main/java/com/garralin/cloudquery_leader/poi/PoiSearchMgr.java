/*
 * Runs a full-screen place search panel with a text field, a saved-history list and a live
 * suggestion list, all drawn from one inflated layout. Each non-blank edit sends a suggestion
 * request that carries the map's zoom level and the bounds of the screen as it is now; replies
 * come back on the main thread and refill the shared suggestion list. Confirming a query or
 * tapping an item saves it to history, passes keyword, level, bounds and an optional code to the
 * result list manager, and hides this panel. initUI must run before bindClick and before any
 * search call, since it sets the display, map view and history manager they all use.
 */
package com.garralin.cloudquery_leader.poi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ItemClickListener;
import app.recycler.CommonViewHolder;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.poi.bean.PoiSearchCodeEntity;
import com.garralin.cloudquery_leader.poi.bean.PoiSearchEntityNet;
import com.garralin.cloudquery_leader.poi.bean.SearchEntity;
import com.garralin.cloudquery_leader.poi.db.PoiHistoryManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.SoftInputUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.ui.MapView;
import app.recycler.CommonAdapter;

import garralin.tdtlibrary.search.support.PoiSearch;
import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * UI manager for the search panel, shown and hidden through the BaseUIMgr lifecycle; the view
 * fields are null until the first addLayout inflates them and are filled again after
 * destroyLayout.
 */
public class PoiSearchMgr extends BaseUIMgr {


    private ViewGroup poiSearchLayout;
    private View searchtitleIvBack;
    private GwEditText searchtitleEtSearch;
    private TextView searchtitleTvConfirm;
    private RecyclerView recyclerSearchHistory;
    private TextView btnClearHistory;
    private CommonAdapter<SearchEntity> historyAdapter;
    private CommonAdapter<PoiSearchCodeEntity> searchResultAdapter;
    private RecyclerView searchResult;
    /**
     * The same list instance is given to searchResultAdapter, so poiUrlSearch clears and refills
     * it in place rather than replacing it.
     */
    private List<PoiSearchCodeEntity> searchEntities=new ArrayList<>();
    private List<SearchEntity> detailList=new ArrayList<>();
    private ProgressDialog progressDialog;
    private PoiSearch poiSearch;
    private PoiSearch poiDetailSearch;
    private GeoPoint locationPoint;
    private MapView mapView;
    private Display My_Display;
    private String detailName;
    private View poihistory;
    private PoiHistoryManager historyManager;
    /**
     * Outlives destroyLayout, so the history database is opened only once per manager unless
     * opening fails.
     */
    private boolean historyDbReady;
    private ImageView poiNoData;
    public PoiSearchMgr(Context context, ViewGroup dlgContainer, UIManager uiMgr) {
        super(context, dlgContainer, uiMgr);
    }
    @Override
    protected void addLayout() {
        // Both a new manager and one after destroyLayout have a null layout, so the views are
        // inflated and listeners bound again before the layout is added; a layout hidden by
        // hiddenLayout only gets made visible.
        if (!ViewUtil.checkViewAdded(mUiContainer, poiSearchLayout)) {

            if (poiSearchLayout ==null){
                initUI();
                bindClick();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(poiSearchLayout, layoutParams);
            // Focus and the soft keyboard are requested only when the layout is added, not when a
            // hidden layout is shown again.
            searchtitleEtSearch.requestFocus();
            SoftInputUtil.showSoftInput(mContext,searchtitleEtSearch);
        } else {
            poiSearchLayout.setVisibility(View.VISIBLE);
        }
        // History is reloaded on every show, so entries saved by the previous search appear in the
        // list.
        historyAdapter.setItems(historyManager.getHistory());
        historyAdapter.notifyDataSetChanged();
        ((MainActivity) mContext).hideMap();
    }

    /**
     * 绑定事件
     */
    private void bindClick() {
        searchtitleIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        searchtitleEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                System.out.println("-1-->"+charSequence+"--->"+i+"--->"+i1+"--->"+i2);
                // Arguments are start, removed count and inserted count. The condition is the
                // whole text removed with nothing inserted, that is, the field is cleared, so the
                // history list comes back.
                if ( i1!= 0&&i2==0&&i==0&&i1==charSequence.length()){
                    searchResult.setVisibility(View.GONE);
                    poihistory.setVisibility(View.VISIBLE);
                }

            }

            // Start 0 with nothing removed means text was inserted at the front without replacing
            // anything, for example typing "a" into an empty field gives (0, 0, 1), which swaps
            // the history list for the suggestion list.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                LogUtils.i("poi","-2-->"+charSequence+"--->"+i+"--->"+i1+"--->"+i2);
                if (charSequence!=null&&i==0&&i1==0) {
                    searchResult.setVisibility(View.VISIBLE);
                    poihistory.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Every edit that leaves non-blank text fires a request, including the one caused
                // by setSearchEditText, so several requests may be in flight at once.
                if (editable != null && !editable.equals("") && !editable.toString().trim().equals("")) {
                    poiUrlSearch(editable.toString());
                }

            }
        });
        searchtitleEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to the default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {

                    if (!TextUtils.isEmpty(searchtitleEtSearch.getText().toString().trim())) {
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // 隐藏软键盘
                        imm.hideSoftInputFromWindow(
                                ((Activity) mContext)
                                        .getWindow().getDecorView().getWindowToken(),
                                0);

                        poiConfrimSearch(searchtitleEtSearch.getText().toString());
                        // History is saved with a null code, so tapping this entry later runs a
                        // keyword search instead of a detail search.
                        historyManager.addHistory(searchtitleEtSearch.getText().toString(),null);
                    }
                    return true;
                }
                return false;
            }
        });
        searchtitleTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only field shows a toast and starts no search.
                if (searchtitleEtSearch.getText().toString().trim() != null && !searchtitleEtSearch.getText().toString().trim().equals("")) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏软键盘
                    imm.hideSoftInputFromWindow(
                            ((Activity) mContext)
                                    .getWindow().getDecorView().getWindowToken(),
                            0);
                    poiConfrimSearch(searchtitleEtSearch.getText().toString());
                    historyManager.addHistory(searchtitleEtSearch.getText().toString(),null);
                } else {
                    Toast.makeText(mContext, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 初始化
     */
    private void initUI() {
        My_Display = ((MainActivity) mContext).getWindowManager().getDefaultDisplay();

        // The history manager is set up once per manager instance, even though the views may be
        // inflated many times. A database that failed to open is tried again on the next inflate.
        if (!historyDbReady) {
            historyManager = PoiHistoryManager.getInstance();
            // The bundled database file is exported to the user folder before init opens it from
            // the database path.
            PubDef.exportAssetFile(mContext, SurveyApp.USER_PATH,"poi.db");
            StringBuffer error=new StringBuffer();
            StringBuffer errorformsg=new StringBuffer();
            historyDbReady = historyManager.init(SurveyApp.POI_DB_PATH,error);
            if (!historyDbReady) {

                // The message includes whatever init put into the error buffer, and the panel
                // still opens even when the database did not.
                errorformsg.append("打开poi历史记录数据库异常："+error+"\n");
                ToastUtil.showMsg(mContext, errorformsg.toString());
            }
        }
        // Inflated with no parent; addLayout supplies match-parent layout params when it adds the
        // view.
        poiSearchLayout = (ViewGroup) mInflater.inflate(R.layout.poi_search_layout, null);
        searchtitleIvBack = poiSearchLayout.findViewById(R.id.searchtitle_iv_back);
        searchtitleEtSearch = (GwEditText) poiSearchLayout.findViewById(R.id.searchtitle_et_search);
        searchtitleTvConfirm = (TextView) poiSearchLayout.findViewById(R.id.searchtitle_tv_confirm);
        poihistory = poiSearchLayout.findViewById(R.id.poi_search_history);
        recyclerSearchHistory = (RecyclerView) poiSearchLayout.findViewById(R.id.recycler_searchHistory);
        btnClearHistory=(TextView)poiSearchLayout.findViewById(R.id.btn_clearHistory);
        btnClearHistory.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyManager.clearHistory();
                historyAdapter.setItems(historyManager.getHistory());
                historyAdapter.notifyDataSetChanged();
            }
        });
        searchResult = (RecyclerView) poiSearchLayout.findViewById(R.id.search_result);
        poiNoData = (ImageView) poiSearchLayout.findViewById(R.id.poi_no_data);

        recyclerSearchHistory.setLayoutManager(new LinearLayoutManager(mContext));
      CommonAdapter<SearchEntity> adapter = new CommonAdapter<SearchEntity>(mContext, SearchEntity.class, R.layout.history_item) {
            @Override
            protected void convert(CommonViewHolder holder, SearchEntity item, int position) {
                ((TextView) holder.getView(R.id.historyItemTitle)).setText(item.getName());
                holder.getView(R.id.historyItemAddr).setVisibility(View.GONE);
                holder.getView(R.id.item_distance).setVisibility(View.GONE);
                // Reads the field rather than the local variable, which works because the field is
                // assigned below before any row is bound; the last row hides its divider, for
                // example with 3 items only position 2 does.
                int size=historyAdapter.getItemCount()-1;
                View divider=holder.getView(R.id.historyItemDivider);
                if (position==size){
                    divider.setVisibility(View.GONE);
                }else{
                    divider.setVisibility(View.VISIBLE);
                }
            }
        };
        recyclerSearchHistory.setAdapter (adapter);

        // Must be set before addLayout calls setItems on historyAdapter, or that call would hit a
        // null field.
        historyAdapter=adapter;
        historyAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder vh, Object o, int position) {
                SearchEntity item = (SearchEntity) o;
               // Re-adds the tapped name with a null code, even when the entry had a code.
               historyManager.addHistory(item.getName(),null);
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(
                        ((Activity) mContext)
                                .getWindow().getDecorView().getWindowToken(),
                        0);
                // An entry with a non-empty code goes to the detail search with that code; one
                // with a null or empty code goes to the plain keyword search.
                if(item.getGbCode()!=null && !item.getGbCode().equals("")){
                    poiSearchDetail(item.getName(),item.getGbCode());
                }
                else{
                    poiConfrimSearch(item.getName());
                }
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder vh, Object o, int position) {
                return false;
            }
        });
        searchResult.setLayoutManager(new LinearLayoutManager(mContext));
         searchResultAdapter = new CommonAdapter<PoiSearchCodeEntity>(mContext, PoiSearchCodeEntity.class, R.layout.history_item) {
            @Override
            protected void convert(CommonViewHolder holder, PoiSearchCodeEntity item, int position) {
                ((TextView) holder.getView(R.id.historyItemTitle)).setText(item.getName());
                ((TextView) holder.getView(R.id.historyItemAddr)).setText(item.getAddress());
            }
        };
        searchResultAdapter.setItems(searchEntities);
        searchResultAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder vh, Object o, int position) {
                PoiSearchCodeEntity item = (PoiSearchCodeEntity) o;
                // Setting the text fires the text watcher, which sends a new suggestion request
                // for this name.
                setSearchEditText(item.getName());
                // Unlike typed queries, a picked suggestion is saved with its code, so later taps
                // on the history entry use the detail search.
                historyManager.addHistory(item.getName(),item.getGbCode());
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(
                        ((Activity) mContext)
                                .getWindow().getDecorView().getWindowToken(),
                        0);
                poiSearchDetail(item.getName(),item.getGbCode());
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder vh, Object o, int position) {
                return false;
            }
        });
        searchResult.setAdapter(searchResultAdapter);
        searchResult.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touches to the list's own scrolling and item click
                // handling.
                return false;
            }
        });
        // Search calls turn screen corners into map coordinates through this view, so it must be
        // set before any search runs.
        mapView = ((MainActivity) mContext).getMapMgr().getMapView();
    }



    /**
     * 设置输入的搜索内容
     *
     * @param name
     */
    public void setSearchEditText(String name) {
        // The field is null before the first inflate and may be stale after destroyLayout; the
        // null check only guards the first case.
        if (searchtitleEtSearch != null) {
            searchtitleEtSearch.setText(name);
            // Moves the cursor to the end of the new text.
            searchtitleEtSearch.setSelection(searchtitleEtSearch.getText().length());
        }
    }

    /**
     * 判断软键盘是否存在
     *
     * @param rootView 视图最外层布局
     * @return true：存在；false：消失
     */
    private boolean isKeyboardShown(View rootView) {
        // The threshold is in dp and is scaled by density below, so at density 2.5 it is 250 px.
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
        // Pixels hidden below the visible window frame; for example a root bottom of 2000 and a
        // frame bottom of 1200 give 800, above 250, so the keyboard counts as shown.
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * metrics.density;
    }

    /**
     * 监听根布局变化，检测软键盘状态
     */
    private void setListenerToRootView() {
        final View rootView = ((Activity) mContext).getWindow().getDecorView().findViewById(android.R.id.content);
        // The check runs on every global layout pass of the content view.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        isKeyboardShown(rootView);
                    }
                });
    }

    private void searchDetail(final String name) {
        // Stores the name and logs the geo points of two screen corners next to two fixed points,
        // without starting any request.
        this.detailName = name;
        ((MainActivity) mContext).getMyLocation();
        ScreenPos mPoint1 = new ScreenPos(0, My_Display.getHeight());
        ScreenPos mPoint2 = new ScreenPos(My_Display.getWidth(), 0);
        GeoPoint geoPoint1 = PubDef.getGeoPointFromPosOnMap(mapView.getOptions().getBaseProjection(), mapView.screenToMap(mPoint1));
        GeoPoint geoPoint2 = PubDef.getGeoPointFromPosOnMap(mapView.getOptions().getBaseProjection(), mapView.screenToMap(mPoint2));
        GeoPoint geoPoint3 = new GeoPoint(29843463, 121549700);
        GeoPoint geoPoint4 = new GeoPoint(29876536, 121570299);
        LogUtils.i("point", geoPoint1.mLat + "/" + geoPoint1.mLon + "===" + geoPoint2.mLat + "/" + geoPoint2.mLon);
        LogUtils.i("point", geoPoint3.mLat + "/" + geoPoint3.mLon + "===" + geoPoint4.mLat + "/" + geoPoint4.mLon);
    }

    private void search(final String name) {
        // Saves the current location in locationPoint before converting the screen corners.
        locationPoint = ((MainActivity) mContext).getMyLocation();
        ScreenPos mPoint1 = new ScreenPos(0, My_Display.getHeight());
        ScreenPos mPoint2 = new ScreenPos(My_Display.getWidth(), 0);
        GeoPoint geoPoint1 = PubDef.getGeoPointFromPosOnMap(mapView.getOptions().getBaseProjection(), mapView.screenToMap(mPoint1));
        GeoPoint geoPoint2 = PubDef.getGeoPointFromPosOnMap(mapView.getOptions().getBaseProjection(), mapView.screenToMap(mPoint2));

    }
    private void poiConfrimSearch(final String keyWords) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            // A progress dialog, if one exists, is closed before the offline toast.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // Bottom-left (0, height) and top-right (width, 0) of the display are the two corners of
        // the search box.
        ScreenPos mPoint1 = new ScreenPos(0, My_Display.getHeight());
        ScreenPos mPoint2 = new ScreenPos(My_Display.getWidth(), 0);
        GeoPoint geoPoint1 = PubDef.getGeoPointFromPosOnMap(mapView.getOptions().getBaseProjection(), mapView.screenToMap(mPoint1));
        GeoPoint geoPoint2 = PubDef.getGeoPointFromPosOnMap(mapView.getOptions().getBaseProjection(), mapView.screenToMap(mPoint2));
        // The zoom is truncated, not rounded, so 14.7 is sent as level 14.
        int level=(int)mapView.getZoom();
        // The points hold coordinates scaled by a million, so dividing by 1e6 gives degrees, e.g.
        // 120500000 becomes 120.5; the order is lon and lat of bottom-left, then lon and lat of
        // top-right.
        String bounds=geoPoint1.mLon/1e6+","+geoPoint1.mLat/1e6+","+geoPoint2.mLon/1e6+","+geoPoint2.mLat/1e6;
        // The result list is shown before it is given data, and this panel is only hidden, not
        // destroyed, so its text and lists remain when it is shown again.
        mUiMgr.getPoiResultListMgr().showLayout();
        mUiMgr.getPoiResultListMgr().setSearchData(keyWords,""+level,bounds,null);
        hiddenLayout();
    }
    private void poiSearchDetail(String keywords,String gbCode) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        ScreenPos mPoint1 = new ScreenPos(0, My_Display.getHeight());
        ScreenPos mPoint2 = new ScreenPos(My_Display.getWidth(), 0);
        GeoPoint geoPoint1 = PubDef.getGeoPointFromPosOnMap(mapView.getOptions().getBaseProjection(), mapView.screenToMap(mPoint1));
        GeoPoint geoPoint2 = PubDef.getGeoPointFromPosOnMap(mapView.getOptions().getBaseProjection(), mapView.screenToMap(mPoint2));
        int level=(int)mapView.getZoom();
        String bounds=geoPoint1.mLon/1e6+","+geoPoint1.mLat/1e6+","+geoPoint2.mLon/1e6+","+geoPoint2.mLat/1e6;
        mUiMgr.getPoiResultListMgr().showLayout();
        // Same flow as poiConfrimSearch except the code is passed on, which is how a picked
        // suggestion or coded history entry asks for a specific place.
        mUiMgr.getPoiResultListMgr().setSearchData(keywords,""+level,bounds,gbCode);
        hiddenLayout();
    }
    private void poiUrlSearch(final String keyWords) {
        // Offline edits show the toast without touching the list, so old suggestions stay visible.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        ScreenPos mPoint1 = new ScreenPos(0, My_Display.getHeight());
        ScreenPos mPoint2 = new ScreenPos(My_Display.getWidth(), 0);
        GeoPoint geoPoint1 = PubDef.getGeoPointFromPosOnMap(mapView.getOptions().getBaseProjection(), mapView.screenToMap(mPoint1));
        GeoPoint geoPoint2 = PubDef.getGeoPointFromPosOnMap(mapView.getOptions().getBaseProjection(), mapView.screenToMap(mPoint2));
        int level=(int)mapView.getZoom();
        String bounds=geoPoint1.mLon/1e6+","+geoPoint1.mLat/1e6+","+geoPoint2.mLon/1e6+","+geoPoint2.mLat/1e6;
        // The request runs on the IO scheduler and the reply is handled on the main thread, which
        // is needed because the callback changes views and the adapter.
        OkhttpUtils.getInstance().poiSearch(keyWords,level+"",bounds).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String o) throws Exception {
                // A response for text that is no longer in the field is dropped.
                if (!keyWords.equals(searchtitleEtSearch.getText().toString())) {
                    return;
                }
                // fastjson parses the raw string; the list is cleared only when parsing gives an
                // object, so a null result keeps the old suggestions on screen.
                PoiSearchEntityNet poiSearchEntityNet = JSON.parseObject(o, PoiSearchEntityNet.class);
                if (poiSearchEntityNet != null) {
                    searchEntities.clear();
                    poiNoData.setVisibility(View.GONE);
                        String keyword =poiSearchEntityNet.getKeyWord();
                        List<PoiSearchEntityNet.SuggestsBean> poiEntities = poiSearchEntityNet.getSuggests();
                        // A parsed reply with no suggestions leaves the list empty while the
                        // no-data image stays hidden.
                        if (poiEntities != null && poiEntities.size() != 0) {
                            int size=poiEntities.size();
                            for (int i = 0; i < size; i++) {
                                PoiSearchCodeEntity searchCodeEntity=new PoiSearchCodeEntity();
                                searchCodeEntity.setName(poiEntities.get(i).getName());
                                searchCodeEntity.setAddress(poiEntities.get(i).getAddress());
                                searchCodeEntity.setGbCode(poiEntities.get(i).getGbCode());
                                // Every entry gets the response's keyword rather than the text
                                // typed into the field.
                                searchCodeEntity.setKeyWord(keyword);
                                searchEntities.add(searchCodeEntity);
                            }
                        }
                    searchResultAdapter.setItems(searchEntities);
                    searchResultAdapter.notifyDataSetChanged();
                } else {
                    // The no-data image is shown only when the response parses to null. A later
                    // parsed response hides it again.
                    poiNoData.setVisibility(View.VISIBLE);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any request or stream error shows a short failure toast and leaves the list as
                // it was.
                Toast.makeText(mContext, "搜索失败", Toast.LENGTH_SHORT).show();
            }
        });

    }
    @Override
    public boolean isVisible() {
        // False before the first inflate and after destroyLayout, when the layout is null.
        return (poiSearchLayout !=null &&poiSearchLayout.getVisibility()==View.VISIBLE);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        // Runs the base class show step first, then adds or re-shows this layout.
        addLayout();
    }
    @Override
    public void showLayoutFromStack() {
        // Re-showing from the stack skips the base class show step and only adds or re-shows the
        // layout.
        addLayout();
    }

    @Override
    public void hiddenLayout() {
        // Keeps the views, text and lists, so a later addLayout only needs to make them visible
        // again.
        if (poiSearchLayout !=null ) {
            poiSearchLayout.setVisibility(View.GONE);
        }

    }
    @Override
    public void destroyLayout() {
        if (poiSearchLayout != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(
                    ((Activity) mContext).getWindow().getDecorView().getWindowToken(),
                    0);
            // Clearing the text fires the watcher, but an empty field starts no request; the
            // visibility resets below leave history showing for the next inflate.
            searchtitleEtSearch.setText(null);
            searchResult.setVisibility(View.GONE);
            poihistory.setVisibility(View.VISIBLE);
            mUiContainer.removeView(poiSearchLayout);
            // Dropping the layout makes the next addLayout inflate fresh views and bind listeners
            // again, while the history manager and its ready flag are kept.
            poiSearchLayout = null;
        }

    }

    @Override
    public void backBtnClick() {
        // The panel is torn down before the map is shown again, and the base class back handling
        // runs last.
        destroyLayout();
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).getMapMgr().setStateShow(6);
        super.backBtnClick();
    }


}
