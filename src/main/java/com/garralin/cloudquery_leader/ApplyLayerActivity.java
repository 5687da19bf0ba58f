/*
 * Shows a paged list of map layers fetched from the server, filtered by a region and a keyword,
 * and lets the user submit an application for one layer or for a batch chosen in manage mode.
 * onCreate binds views, wires listeners, builds the adapters, picks a default region from the
 * account, then calls getData for the first page. Scrolling to the end calls loadMoreData, which
 * appends later pages. The apply paths send comma-joined layer ids. layerList is shared by the
 * adapter and both loaders, and each server call runs on a worker thread and posts its view
 * updates back to the UI thread.
 */
package com.garralin.cloudquery_leader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.adapter.ApplyLayerAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.entity.ConfigLayer;
import com.garralin.cloudquery_leader.gallery.db.RegionDbManager;
import com.garralin.cloudquery_leader.regist.RegionBean;
import com.garralin.cloudquery_leader.regist.activity.RegionAcrossSelectActivity;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import loadmore.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses tv_right, m_back, mContext, app and progressDialog from BaseActivity; manage mode is held
 * by the adapter's isManager flag, not by a field here.
 */
public class ApplyLayerActivity extends BaseActivity{

    /**
     * Loading overlay shown only while getData refreshes; loadMoreData relies on the adapter's
     * loading footer instead.
     */
    private View ly_refresh;

    /**
     * rl_title and view_search swap visibility, so the search bar takes the title bar's place
     * while searching.
     */
    private View rl_title;
    private View view_search;

    private GwEditText et_apply_layer_key;
    private TextView tv_apply_layer_search;
    private TextView tv_cancel_search;

    private View view_area;
    private View view_chosen_area;
    private TextView tv_chosen_area;
    private ImageView iv_chosen_area;
    private View view_start_search;
    private View iv_manage;

    /**
     * view_mangage_tips holds tv_sel_num, the count of selected layers, and is visible only in
     * manage mode.
     */
    private View view_mangage_tips;
    private TextView tv_sel_num;
    private RecyclerView layer_recycler;

    private ApplyLayerAdapter applyLayerAdapter;
    private LoadMoreAdapter loadMoreAdapter;

    /**
     * The same list instance is handed to the adapter in initData, so the loaders change it in
     * place and then notify; assigning a new list here would leave the adapter showing the old
     * one.
     */
    private List<ConfigLayer> layerList = new ArrayList<>();

    /**
     * Page size: sent with every request, compared with the returned count to decide whether more
     * pages exist, and used to derive the next page number from the list length.
     */
    private int rows = 20;
    /**
     * Passed to every server call and to the region lookup to receive an error message, which the
     * failure toasts then show.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Request code that onActivityResult matches to recognise the region picker's result.
     */
    private static final int REQUEST_REGION = 11;
    /**
     * Region filter; null means no region, so requests send an empty region string.
     */
    private RegionBean regionBeanSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_layer);
        setTitle("专题图申请");
        // The right title button becomes the batch apply button; it is shown when manage mode is
        // entered and hidden again by back().
        tv_right.setText("申请");

        initView();
        initClick();
        initData();
        getData();
    }


    private void initView() {
        ly_refresh = findViewById(R.id.ly_refresh_apply);
        rl_title = findViewById(R.id.rl_title);
        view_search = findViewById(R.id.view_search);
        et_apply_layer_key = findViewById(R.id.et_apply_layer_key);
        tv_apply_layer_search = findViewById(R.id.tv_apply_layer_search);
        tv_cancel_search = findViewById(R.id.tv_cancel_search);
        view_area = findViewById(R.id.view_area);
        view_chosen_area = findViewById(R.id.view_chosen_area);
        tv_chosen_area = findViewById(R.id.tv_chosen_area);
        iv_chosen_area = findViewById(R.id.iv_chosen_area);
        view_start_search = findViewById(R.id.view_start_search);
        iv_manage = findViewById(R.id.iv_manage);
        view_mangage_tips = findViewById(R.id.view_mangage_tips);
        tv_sel_num = findViewById(R.id.tv_sel_num);
        layer_recycler = findViewById(R.id.layer_recycler);
    }

    private void initClick() {
        // The title back arrow goes through back() like the hardware back key, so it first leaves
        // manage mode instead of closing the screen.
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // Enters manage mode: hides the region bar, shows the selection count and apply button,
        // and redraws rows through the wrapping adapter that the RecyclerView actually holds.
        iv_manage.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                view_area.setVisibility(View.GONE);
                view_mangage_tips.setVisibility(View.VISIBLE);
                tv_right.setVisibility(View.VISIBLE);
                applyLayerAdapter.updateView(true);
                loadMoreAdapter.notifyDataSetChanged();
            }
        });


        // Joins the ids of all selected (isOpen) layers with commas and drops the trailing one,
        // e.g. ids a and b give "a,b," then "a,b"; with nothing selected a toast is shown and no
        // request is made.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuilder strIds = new StringBuilder();
                for (ConfigLayer layer:layerList){
                    if (layer.isOpen()){
                        strIds.append(layer.getId());
                        strIds.append(",");
                    }
                }
                if (strIds.length()>0){
                    strIds.deleteCharAt(strIds.length()-1);
                    apply(strIds.toString());
                }else{
                    ToastUtil.showMsgInCenterLong(mContext,"请选择要申请的专题图");
                }
            }
        });

        // Opens the region picker limited to level 3, the same ceiling initData applies to the
        // account's default region.
        view_chosen_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_Activity, RegionAcrossSelectActivity.class);
                intent.putExtra("maxLevel",3);

                startActivityForResult(intent, REQUEST_REGION);
            }
        });

        // Only toggles the search bar; the list is refetched when a search is actually run.
        view_start_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_search.setVisibility(View.VISIBLE);
                rl_title.setVisibility(View.GONE);
            }
        });
        // Hides the search bar without clearing the keyword, so later refreshes and page loads
        // still filter by whatever text remains in the field.
        tv_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_search.setVisibility(View.GONE);
                rl_title.setVisibility(View.VISIBLE);
            }
        });
        // Reruns the first-page query with the current field text.
        tv_apply_layer_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });

        // Clearing the field refetches the list without a keyword filter.
        et_apply_layer_key.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                getData();
            }
        });
    }

    private void initData() {
        layer_recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        applyLayerAdapter = new ApplyLayerAdapter();
        applyLayerAdapter.setOnItemClickListener(new ApplyLayerAdapter.OnItemClickListener() {
            @Override
            public void onApplyClick(ConfigLayer layer, int position) {
                apply(layer.getId());
            }

            @Override
            public void onSelectClick(ConfigLayer layer, int position) {
                loadMoreAdapter.notifyItemChanged(position);
                int selnum = 0;
                for (ConfigLayer layer1:layerList){
                    if (layer1.isOpen()){
                        selnum ++;
                    }
                }
                tv_sel_num.setText(String.valueOf(selnum));
            }
        });
        applyLayerAdapter.setDatas(layerList);
        // The LoadMoreAdapter wraps the list adapter and adds a loading footer; all notifications
        // go to the wrapper.
        loadMoreAdapter = new LoadMoreAdapter(applyLayerAdapter);
        loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
        layer_recycler.setAdapter(loadMoreAdapter);
        // Paging stays off until a first page comes back full, so no page request fires before
        // getData has run.
        loadMoreAdapter.setLoadMore(false);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreData();
            }
        });

        // Takes the account's region as the default filter only if it exists in the local region
        // database at level 3 or above with a non-empty name and code; otherwise no region filter
        // is used.
        if (!TextUtils.isEmpty(app.getMyAccount().regionCode)){
            RegionDbManager regionDbManager = RegionDbManager.getInstance(mContext.getApplicationContext());
            RegionEntity regionEntity = regionDbManager.getRegionByCode(app.getMyAccount().regionCode,strErr);
            if (regionEntity != null && regionEntity.getLevel() <= 3
                    && (!TextUtils.isEmpty(regionEntity.getName()))
                    && (!TextUtils.isEmpty(regionEntity.getCode()))){
                regionBeanSelect = new RegionBean();
                regionBeanSelect.setLevel(regionEntity.getLevel());
                regionBeanSelect.setName(regionEntity.getName());
                // The RegionBean id carries the region code, which the loaders shorten according
                // to the level.
                regionBeanSelect.setId(regionEntity.getCode());

                tv_chosen_area.setText(regionEntity.getName());
            }
        }
    }

    /**
     * In manage mode back only leaves manage mode; otherwise it hides the soft keyboard and closes
     * the activity.
     */
    private void back(){
        if (applyLayerAdapter.isManager()){
            applyLayerAdapter.updateView(false);
            loadMoreAdapter.notifyDataSetChanged();
            view_area.setVisibility(View.VISIBLE);
            view_mangage_tips.setVisibility(View.GONE);
            tv_right.setVisibility(View.GONE);
        }else{
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
            finish();
        }
    }

    /**
     * Refreshes from page 1 after checking network and online login, then replaces the whole list
     * on the UI thread.
     */
    private void getData(){
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        ly_refresh.setVisibility(View.VISIBLE);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // A refresh replaces the list, so it always starts from the first page
                int page = 1;
                List<ConfigLayer> onLineLayerList = new ArrayList<>();

                // Province and city levels are queried by their code prefix
                String strRegion = "";
                if (regionBeanSelect != null){
                    strRegion = regionBeanSelect.getId();

                    // Example: a level 1 code "110000" is sent as "11" and a level 2 code "110100"
                    // as "1101"; level 3, or a code too short to cut, is sent whole.
                    if (regionBeanSelect.getLevel() == 1 && regionBeanSelect.getId() != null && regionBeanSelect.getId().length() > 2){
                        strRegion = regionBeanSelect.getId().substring(0,2);
                    }else if(regionBeanSelect.getLevel() == 2 && regionBeanSelect.getId() != null && regionBeanSelect.getId().length() > 4){
                        strRegion = regionBeanSelect.getId().substring(0,4);
                    }
                }
                // A null field text becomes an empty keyword; results are written into
                // onLineLayerList, and on failure the message goes into strErr.
                boolean bsuccess = app.getSurveyLogic().getApplyMapServer(onLineLayerList,strRegion,et_apply_layer_key.getText() != null ? et_apply_layer_key.getText().toString() : "",page,rows,strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The overlay is hidden whether the request succeeded or not.
                        ly_refresh.setVisibility(View.GONE);

                        if (bsuccess) {
                            // Clear and addAll keep the list instance the adapter holds.
                            layerList.clear();
                            layerList.addAll(onLineLayerList);

                            if (loadMoreAdapter != null) {
                                loadMoreAdapter.loadingComplete();
                                // Paging stays on only after a full page, e.g. with rows 20 a
                                // reply of 20 layers allows another request, while 13 stops it.
                                loadMoreAdapter.setLoadMore(onLineLayerList.size() == rows);
                                // RecyclerView throws if notified while computing layout, so in
                                // that case the notification is posted to run after the layout
                                // pass.
                                if (layer_recycler.isComputingLayout()){
                                    layer_recycler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadMoreAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }else{
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                            }
                            // Earlier selections belonged to the cleared items, so the count
                            // restarts at zero.
                            tv_sel_num.setText("0");
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "获取数据失败：" + strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the next page with the same checks and filters as getData and appends it to the
     * list.
     */
    private void loadMoreData(){
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Works because paging only continues after full pages, so the list length is a
                // multiple of rows, e.g. 40 layers with rows 20 requests page 3.
                int page = layerList.size() / rows + 1;
                List<ConfigLayer> onLineLayerList = new ArrayList<>();
                // Same region shortening as getData, so every page of one listing uses the same
                // filter.
                String strRegion = "";
                if (regionBeanSelect != null){
                    strRegion = regionBeanSelect.getId();
                    if (regionBeanSelect.getLevel() == 1 && regionBeanSelect.getId() != null && regionBeanSelect.getId().length() > 2){
                        strRegion = regionBeanSelect.getId().substring(0,2);
                    }else if(regionBeanSelect.getLevel() == 2 && regionBeanSelect.getId() != null && regionBeanSelect.getId().length() > 4){
                        strRegion = regionBeanSelect.getId().substring(0,4);
                    }
                }
                boolean bsuccess = app.getSurveyLogic().getApplyMapServer(onLineLayerList,strRegion,et_apply_layer_key.getText() != null ? et_apply_layer_key.getText().toString() : "",page,rows,strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bsuccess){
                            // Appends to the existing items, keeping the selections already made
                            // on them.
                            layerList.addAll(onLineLayerList);
                            if (loadMoreAdapter != null){
                                loadMoreAdapter.loadingComplete();
                                loadMoreAdapter.setLoadMore(onLineLayerList.size() == rows);
                                if (layer_recycler.isComputingLayout()){
                                    layer_recycler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadMoreAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }else{
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                            }
                            // Recounts the selections after the append so the shown number covers
                            // every loaded page.
                            int selnum = 0;
                            for (ConfigLayer layer1:layerList){
                                if (layer1.isOpen()){
                                    selnum ++;
                                }
                            }
                            tv_sel_num.setText(String.valueOf(selnum));
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext,"获取数据失败：" + strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Shared by the batch button and the per-row apply; layerIds is either one id or a
     * comma-joined list.
     */
    private void apply(String layerIds){
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        // The progress dialog is created on first use and reused by later applies.
        if(progressDialog == null){
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        progressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean bSuccess = app.getSurveyLogic().applyMapServer(layerIds,strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses only a dialog that is still showing, then reports success or
                        // the server's error text.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (bSuccess) {
                            ToastUtil.showMsgInCenterLong(mContext, "申请提交成功！");
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_REGION && resultCode == RESULT_OK){
            if (data != null) {
                // The picker returns its choice as a Serializable RegionBean under the "region"
                // extra.
                RegionBean region = (RegionBean) data.getExtras().getSerializable("region");
                regionBeanSelect = region;

                if (regionBeanSelect != null) {
                    tv_chosen_area.setText(region.getName());

                    getData();
                }
            }
        }
    }
}
