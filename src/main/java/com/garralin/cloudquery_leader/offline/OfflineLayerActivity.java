/*
 * Lists the map layers configured for the user and downloads each one as a .mbtiles file into the
 * offline layer folder. On creation the views are bound first. getDataFromServer then reconciles
 * the local layer table with the server's list when online, and initData fills two lists from the
 * database: every layer, and the subset whose download state is above zero. The download state
 * drives all of this: 0 none, 1 downloading, 3 failed or paused, 4 finished. Each change is saved
 * through UserDbManager, and downloads run on a worker thread that reports back through
 * updateAdapter on the UI thread.
 */
package com.garralin.cloudquery_leader.offline;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.entity.ConfigLayer;
import com.garralin.cloudquery_leader.net.download.DownloadListener;
import com.garralin.cloudquery_leader.net.download.DownloadManager;
import com.garralin.cloudquery_leader.offline.adapter.OfflineLayerAdapter;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import io.reactivex.Observable;

public class OfflineLayerActivity extends Activity {

    private ImageView iv_back;
    private SegmentControl segmentControl;

    private View view_refresh;
    private RecyclerView recycler_offline;
    private RecyclerView recycler_manage;
    /**
     * Holds every layer read from the database. manageLayerList holds the same ConfigLayer
     * instances, so a state change made from either tab changes both lists' data, which is why
     * most handlers notify both adapters.
     */
    private List<ConfigLayer> offlineLayerList = new ArrayList<>();
    private OfflineLayerAdapter offlineLayerAdapter;
    private List<ConfigLayer> manageLayerList = new ArrayList<>();
    private OfflineLayerAdapter manageLayerAdapter;
    /**
     * Replaced on each showManagePop call. The dismiss handlers read this field, so they close the
     * most recently shown popup.
     */
    private PopupWindow popupWindow;

    private SurveyApp mApp;
    private Context mContext;

    /**
     * Removes a layer's download: it cancels a running call, deletes the file and returns the
     * layer to state 0. The layer leaves only manageLayerList; it stays in offlineLayerList, so it
     * shows again as downloadable on the first tab.
     */
    private void delDownload(ConfigLayer layer) {
        if (layer.getDownloadState() == 1) {
            if (DownloadManager.callIsExecuted(layer.getDownloadUrl())) {
                DownloadManager.cancelCall(layer.getDownloadUrl());
            }
        }

        // The path is built from the layer name exactly as download names its target file, so this
        // removes the file that download wrote.
        File out = new File(SurveyApp.OFFLINE_LAYER_PATH + File.separator + layer.getName() + ".mbtiles");
        if (out.exists()) {
            out.delete();
        }

        layer.setDownloadState(0);
        manageLayerList.remove(layer);
        // State 0 is persisted so that after a restart initData leaves this layer out of the
        // manage list.
        UserDbManager.getInstance(mContext.getApplicationContext()).saveConfigLayer(layer, strErr);
        manageLayerAdapter.notifyDataSetChanged();
        offlineLayerAdapter.notifyDataSetChanged();
    }

    private final int MAX_SIZE = 5;
    private List<ConfigLayer> offlineList = new ArrayList<>();
    private Queue<ConfigLayer> waitQueue = new LinkedList<>();
    /**
     * On a worker thread, asks for the remote content length, checks it against free external
     * storage, makes sure the target folder exists and starts the transfer. It does not set state
     * 1 itself; both callers set and save state 1 right after calling it. Listener results are
     * routed through updateAdapter so views are touched only on the UI thread.
     */
    private void download(ConfigLayer data) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                long filesize = DownloadManager.getInstance().getContentLength(data.getDownloadUrl());
                long size = FileUtil.getExtStorageFreeSize();

                // A zero length is treated as a failure: state 3 is saved and a toast explains
                // why, so the user can retry from the popup.
                if (filesize == 0){
                    data.setDownloadState(3);
                    UserDbManager.getInstance(mContext).saveConfigLayer(data, strErr);
                    updateAdapter("下载失败：获取文件大小为0");
                    return;
                }
                // Requires three times the file size in free space. For example, a 200 MB file
                // needs at least 600 MB free; with 500 MB free the layer is marked failed.
                if (size < filesize * 3){
                    data.setDownloadState(3);
                    UserDbManager.getInstance(mContext).saveConfigLayer(data, strErr);
                    updateAdapter("下载失败：b本地存储空间不足");
                    return;
                }

                File outDir = new File(SurveyApp.OFFLINE_LAYER_PATH);
                if (!outDir.exists()){
                    outDir.mkdirs();
                }
                DownloadManager.getInstance().download(data.getDownloadUrl(), outDir.getAbsolutePath(), data.getName() + ".mbtiles", new DownloadListener() {
                    @Override
                    public void onProgress(int progress, long downloadedBytes, long totalBytes) {
                    }

                    @Override
                    public void onCancel() {
                        // A cancel from pauseDownload or delDownload lands here too. After a pause
                        // it persists state 3 again; a layer that delDownload set back to 0 keeps 0.
                        if (data.getDownloadState() != 0) {
                            data.setDownloadState(3);
                            UserDbManager.getInstance(mContext).saveConfigLayer(data, strErr);
                        }
                        updateAdapter(null);
                    }

                    @Override
                    public void onSuccess() {
                        // State 4 marks the file complete; showManagePop then offers only the
                        // delete button for it.
                        data.setDownloadState(4);
                        UserDbManager.getInstance(mContext).saveConfigLayer(data, strErr);
                        updateAdapter(null);
                    }

                    @Override
                    public void onFail(Throwable t) {
                        // Failure shares state 3 with pause, so the popup offers download and
                        // delete for a retry.
                        data.setDownloadState(3);
                        UserDbManager.getInstance(mContext).saveConfigLayer(data, strErr);
                        updateAdapter("下载失败：" + t.getMessage());
                        Observable.error(new Throwable(t.getMessage()));
                    }
                });
            }
        });
    }

    /**
     * Receives error text from every database and server call in this class, including calls made
     * on worker threads; its content is shown in the sync failure toast.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Syncs only when a network is connected and the app is in online login; otherwise it goes
     * straight to initData with local data. The refresh view stays visible until the UI-thread
     * callback hides it.
     */
    private void getDataFromServer() {
        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
            view_refresh.setVisibility(View.VISIBLE);
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    List<ConfigLayer> layerList = new ArrayList<>();
                    // Local layers are read before the server fetch so the two lists can be
                    // compared by id.
                    UserDbManager.getInstance(mContext.getApplicationContext()).getConfigLayerList(layerList, strErr);

                    List<ConfigLayer> serverLayerList = new ArrayList<>();
                    final boolean isSuccess = mApp.getSurveyLogic().getMyMapServer(serverLayerList, strErr);
                    if (isSuccess){
                        //添加默认数据
                        ConfigLayer myLayer = new ConfigLayer();
                        // The test layer is appended to the server list on every successful fetch
                        // with state 4, so it is never treated as removed. It is saved only once,
                        // when no local row has its id.
                        myLayer.setId("test_offline");
                        myLayer.setName("离线测试");
                        myLayer.setDownloadState(4);
                        myLayer.setLocalPath(PubDef.APP_PATH + File.separator + "38.mbtiles");
                        serverLayerList.add(myLayer);

                        //对比一致性
                        List<ConfigLayer> delLayerList = new ArrayList<>();
                        // Two passes compare the lists by id. For example, local {A, B} and server
                        // {B, C} give delList {A} and addList {C}; B is matched in both passes,
                        // and its database row is left as it was.
                        boolean isChanged = false;
                        for (ConfigLayer l: layerList) {
                            boolean isHaved = false;
                            for (ConfigLayer ol: serverLayerList) {
                                if (ol.getId().equals(l.getId())){
                                    // Copies the user's local open flag onto the matching server
                                    // entry.
                                    ol.setOpen(l.isOpen());
                                    isHaved = true;
                                    break;
                                }
                            }
                            //删除线上不存在的
                            if (!isHaved){
                                delLayerList.add(l);
                                isChanged = true;
                            }
                        }

                        List<ConfigLayer> addLayerList = new ArrayList<>();
                        for (ConfigLayer ol: serverLayerList) {
                            boolean isHaved = false;
                            for (ConfigLayer l: layerList) {
                                if (ol.getId().equals(l.getId())){
                                    ol.setOpen(l.isOpen());
                                    isHaved = true;
                                    break;
                                }
                            }
                            //添加线上新增的
                            if (!isHaved){
                                addLayerList.add(ol);
                                isChanged = true;
                            }
                        }

                        // The database is written only when at least one layer was added or
                        // removed.
                        if (isChanged){
                            for(ConfigLayer dl: delLayerList){
                                UserDbManager.getInstance(mContext.getApplicationContext()).deleteConfigLayer(dl.getId(), strErr);
                                //删除离线存在的数据
                                File out = new File(SurveyApp.OFFLINE_LAYER_PATH + File.separator + dl.getName() + ".mbtiles");
                                if (out.exists()){
                                    out.delete();
                                }
                            }
                            for(ConfigLayer al: addLayerList){
                                UserDbManager.getInstance(mContext.getApplicationContext()).saveConfigLayer(al, strErr);
                            }
                        }
                    }
                    // initData touches views, so it is posted to the UI thread. It runs even when
                    // the sync fails, so the local list is still shown and the failure is reported
                    // afterwards in a toast.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initData();
                            view_refresh.setVisibility(View.GONE);
                            if (!isSuccess){
                                ToastUtil.showMsgInCenterLong(mContext, "获取在线数据失败：" + strErr.toString());
                            }
                        }
                    });
                }
            });
        }else{
            // Offline or not logged in: only local data is shown, and the refresh view is never
            // displayed.
            initData();
        }
    }

    /**
     * Segment index 0 shows the full layer list and index 1 shows the download manager list; other
     * indices do nothing.
     */
    private void initClick() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        segmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                switch (index) {
                    case 0:
                        recycler_offline.setVisibility(View.VISIBLE);
                        recycler_manage.setVisibility(View.GONE);
                        break;
                    case 1:
                        recycler_offline.setVisibility(View.GONE);
                        recycler_manage.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

    }

    /**
     * Rebuilds both lists from the database and creates fresh adapters on every call. When the
     * read fails, it returns early with both lists empty and the segment control still disabled.
     */
    private void initData() {

        offlineLayerList.clear();
        manageLayerList.clear();
        boolean result = UserDbManager.getInstance(mContext.getApplicationContext()).getConfigLayerList(offlineLayerList, strErr);
        if (!result){
            ToastUtil.showMsgInCenterLong(mContext, "获取数据失败");
            return;
        }

        for (ConfigLayer l: offlineLayerList) {
            // States 1, 3 and 4 (downloading, failed or paused, finished) all belong in the manage
            // tab.
            if (l.getDownloadState() > 0){
                manageLayerList.add(l);
            }
        }

        offlineLayerAdapter = new OfflineLayerAdapter();
        offlineLayerAdapter.setOnItemClickListener(new OfflineLayerAdapter.OnItemClickListener() {
            @Override
            public void onClick(ConfigLayer data, int pos) {

            }

            @Override
            public void onStateClick(ConfigLayer data, int pos) {
                // On the first tab the state button acts only for layers that were never
                // downloaded. Layers in any other state are handled through the manage tab's
                // popup.
                if (data.getDownloadState() == 0){
                    if (TextUtils.isEmpty(data.getDownloadUrl())){
                        ToastUtil.showMsgInCenterLong(mContext, "下载链接为空");
                        return;
                    }

                    // download runs on its own worker thread; here the state is set to 1 and saved
                    // at once, so the list shows the layer as downloading.
                    download(data);
                    data.setDownloadState(1);
                    UserDbManager.getInstance(mContext.getApplicationContext()).saveConfigLayer(data, strErr);
                    offlineLayerAdapter.notifyItemChanged(pos);
                    // The manage list is rebuilt from offlineLayerList rather than appended to, so
                    // it keeps the same order as the first tab.
                    manageLayerList.clear();
                    for (ConfigLayer l: offlineLayerList) {
                        if (l.getDownloadState() > 0){
                            manageLayerList.add(l);
                        }
                    }
                    // A RecyclerView throws if its adapter is notified while it is computing
                    // layout, so in that case the refresh is posted to run afterwards.
                    if (recycler_manage.isComputingLayout()){
                        recycler_manage.post(new Runnable() {
                            @Override
                            public void run() {
                                manageLayerAdapter.notifyDataSetChanged();
                            }
                        });
                    }else{
                        manageLayerAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        offlineLayerAdapter.setDatas(offlineLayerList);
        recycler_offline.setAdapter(offlineLayerAdapter);

        manageLayerAdapter = new OfflineLayerAdapter();
        manageLayerAdapter.setOnItemClickListener(new OfflineLayerAdapter.OnItemClickListener() {
            @Override
            public void onClick(ConfigLayer data, int pos) {
                showManagePop(data);
            }

            @Override
            public void onStateClick(ConfigLayer data, int pos) {
                // A tap on the state button in the manage tab opens the same popup as a tap on the
                // row.
                onClick(data, pos);
            }
        });
        manageLayerAdapter.setDatas(manageLayerList);
        recycler_manage.setAdapter(manageLayerAdapter);

        segmentControl.setClickable(true);

        // Layers still saved in state 1, for example after the screen was closed mid-download, are
        // restarted here.
        for (ConfigLayer l: manageLayerList) {
            if (l.getDownloadState() == 1){
                download(l);
            }
        }
    }

    /**
     * The segment starts on index 0 and is not clickable until initData has attached the adapters.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.title_iv_back);
        segmentControl = (SegmentControl) findViewById(R.id.title_seg);
        segmentControl.setText("专题列表", "下载管理");
        segmentControl.setSelectedIndex(0);
        segmentControl.setClickable(false);

        view_refresh = findViewById(R.id.ly_refresh_apply);

        recycler_offline = (RecyclerView)findViewById(R.id.recycler_offline);
        recycler_manage = (RecyclerView)findViewById(R.id.recycler_manage);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recycler_offline.setLayoutManager(linearLayoutManager1);
        recycler_manage.setLayoutManager(linearLayoutManager2);

    }

    /**
     * Cancels a running call and marks the layer 3, the same state used for failures, so the popup
     * then offers download and delete.
     */
    private void pauseDownload(ConfigLayer layer) {
        if (layer.getDownloadState() == 1) {
            if (DownloadManager.callIsExecuted(layer.getDownloadUrl())) {
                DownloadManager.cancelCall(layer.getDownloadUrl());
            }
        }

        layer.setDownloadState(3);
        UserDbManager.getInstance(mContext.getApplicationContext()).saveConfigLayer(layer, strErr);

        manageLayerAdapter.notifyDataSetChanged();
        offlineLayerAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a full-screen focusable popup with actions for one layer. Button visibility follows
     * the state when the popup opens: 1 pause and delete, 3 download and delete, 0 download only,
     * 4 delete only. The action buttons do not dismiss the popup; only the background or the
     * dismiss button closes it.
     */
    private void showManagePop(ConfigLayer data) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.offline_layer_pop_layout, null);
        View parentLayout = contentView.findViewById(R.id.parent_layout);
        contentView.findViewById(R.id.bottom_view);
        TextView tv_name = (TextView) contentView.findViewById(R.id.tv_name);
        Button btn_download = (Button) contentView.findViewById(R.id.btn_download);
        Button btn_pause = (Button) contentView.findViewById(R.id.btn_pause);
        Button btn_del = (Button) contentView.findViewById(R.id.btn_del);
        Button btn_dismiss = (Button) contentView.findViewById(R.id.btn_dismiss);

        tv_name.setText(data.getName());

        // The popup fills the screen, so a tap on its outer layout acts as a tap outside and
        // closes it.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownLoad(data);
            }
        });
        btn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseDownload(data);
            }
        });
        btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delDownload(data);
            }
        });

        switch (data.getDownloadState()) {
            case 1:
                btn_download.setVisibility(View.GONE);
                btn_pause.setVisibility(View.VISIBLE);
                btn_del.setVisibility(View.VISIBLE);
                break;
            case 3:
                btn_download.setVisibility(View.VISIBLE);
                btn_pause.setVisibility(View.GONE);
                btn_del.setVisibility(View.VISIBLE);
                break;
            case 0:
                btn_download.setVisibility(View.VISIBLE);
                btn_pause.setVisibility(View.GONE);
                btn_del.setVisibility(View.GONE);
                break;
            case 4:
                btn_download.setVisibility(View.GONE);
                btn_pause.setVisibility(View.GONE);
                btn_del.setVisibility(View.VISIBLE);
                break;
        }

        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        //设置popupwindow覆盖输入法
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(iv_back.getRootView(), 0x800033, 0, 0);
    }


    /**
     * The popup's start action. An empty URL only shows a toast and leaves the state unchanged;
     * otherwise the download starts, state 1 is saved and both adapters refresh.
     */
    private void startDownLoad(ConfigLayer data) {
        if (TextUtils.isEmpty(data.getDownloadUrl())){
            ToastUtil.showMsgInCenterLong(mContext, "下载链接为空");
            return;
        }

        download(data);
        data.setDownloadState(1);
        UserDbManager.getInstance(mContext.getApplicationContext()).saveConfigLayer(data, strErr);
        manageLayerAdapter.notifyDataSetChanged();
        offlineLayerAdapter.notifyDataSetChanged();
    }

    /**
     * Called from the download worker and listener threads, so the refresh is posted to the UI
     * thread. A null or empty message refreshes the lists without a toast.
     */
    private void updateAdapter(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                offlineLayerAdapter.notifyDataSetChanged();
                manageLayerAdapter.notifyDataSetChanged();

                if (!TextUtils.isEmpty(msg)){
                    ToastUtil.showMsgInCenterLong(mContext , msg);
                }
            }
        });

    }

    /**
     * mContext and mApp are set before initView, because the layout managers use mContext.
     * initView runs before initClick and getDataFromServer, because both use the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_layer);
        ActivityCollector.addActivity(this);

        mContext = this;
        mApp = (SurveyApp) getApplicationContext();
        initView();
        initClick();
        getDataFromServer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        ActivityCollector.removeActivity(this);
    }
}
