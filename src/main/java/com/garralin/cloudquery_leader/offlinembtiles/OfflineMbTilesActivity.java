/*
 * Lists offline imagery packages fetched from the survey logic and lets the user download each
 * one. getData checks the network and online login, then loads the list and marks packages already
 * on disk on a worker thread, and builds the adapter on the UI thread. A tap on a row's state area
 * starts a download, which checks the size and free space, writes into name.tmp, renames it to
 * name.mbtiles on success and broadcasts "offlienmap.change". Each row's state lives in its bean;
 * worker callbacks change the bean and post adapter refreshes to the UI thread.
 */
package com.garralin.cloudquery_leader.offlinembtiles;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.net.download.DownloadListener;
import com.garralin.cloudquery_leader.net.download.DownloadManager;
import com.garralin.cloudquery_leader.offlinembtiles.bean.DownloadState;
import com.garralin.cloudquery_leader.offlinembtiles.bean.MbTilesInfoBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import app.recycler.CommonAdapter;

import garralin.tdtlibrary.util.UtilsFile;

import java.io.File;
import java.util.List;

/**
 * 离线地图影像列表
 */
public class OfflineMbTilesActivity extends BaseActivity {
    private RecyclerView recycler_info;//影像列表
    private CommonAdapter<MbTilesInfoBean> infoAdapter;//影像适配器
    /**
     * Set once by getData on the worker thread; initRecycler hands this same list to the adapter,
     * and the progress callback searches it by id.
     */
    private List<MbTilesInfoBean> infoList;//影像数据集
    /**
     * Passed to getOfflineMbTiles to collect error text; it is shown only when the returned list
     * is empty, and it is never cleared.
     */
    private StringBuffer strErr = new StringBuffer();//错误信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_mbtiles);
        setTitle("离线地图");//设置标题

        // initView must run first, because the UI callback in getData attaches the adapter to
        // recycler_info.
        initView();
        getData();
    }

    /**
     * 初始化
     */
    private void initView() {
        recycler_info = (RecyclerView) findViewById(R.id.recycler_info);
        recycler_info.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Either failed check returns before any fetch, so the list stays unset and the screen
        // shows only the toast.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                //获取离线影像列表
                infoList = app.getSurveyLogic().getOfflineMbTiles(strErr);
                // initData also runs on the worker thread, so its file checks and mkdirs stay off
                // the UI thread and states are set before the adapter is built.
                initData();

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-empty list wins over any error text; a null or empty list shows
                        // the collected error if there is one, else a generic message.
                        if (CollectionUtil.isNotEmpty(infoList)) {
                            initRecycler();
                        } else if (strErr.length() > 0) {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "没有离线影像");
                        }
                    }
                });
            }
        });
    }

    /**
     * Marks items whose finished file already exists; it does nothing when the list is null or
     * empty.
     */
    private void initData() {
        if (CollectionUtil.isNotEmpty(infoList)) {
            //判断当前下载目录是否存在
            File dir = new File(SurveyApp.OFFLINE_MBTILES_PATH);
            if (!dir.exists()) {
                // Creates the download folder ahead of time; the loop below works without it,
                // because missing files simply fail exists().
                dir.mkdirs();
            }

            //本地已有大小一致的文件即视为已下载
            for (MbTilesInfoBean item : infoList) {
                File file = new File(SurveyApp.OFFLINE_MBTILES_PATH + File.separator + item.getName() + ".mbtiles");
                // Only an exact byte match counts as downloaded. For example, size 1048576 and a
                // local A.mbtiles of 1048576 bytes gives progress 100 and the finished state,
                // while a 1048000-byte file or a leftover A.tmp leaves the item unchanged.
                if (file.exists() && file.length() == item.getSize()) {
                    item.setDownloadProgress(100);
                    item.setDownloadState(DownloadState.DOWNLOAD_FINISH.getValue());
                }
            }
        }
    }

    /**
     * 初始化列表
     */
    private void initRecycler() {
        if (CollectionUtil.isEmpty(infoList)) {
            return;
        }

        //初始化适配器
        infoAdapter = new CommonAdapter<MbTilesInfoBean>(mContext, MbTilesInfoBean.class, R.layout.item_offline_mbtiles) {
            @Override
            protected void convert(CommonViewHolder holder, final MbTilesInfoBean data, final int position) {
                TextView tv_yxlbm = (TextView) holder.getView(R.id.tv_item_layer_num);
                TextView tv_yxlmc = (TextView) holder.getView(R.id.tv_item_layer_name);
                TextView tv_yxrq = (TextView) holder.getView(R.id.tv_item_layer_date);
                TextView tv_yxdx = (TextView) holder.getView(R.id.tv_item_layer_size);
                View ly_state = holder.getView(R.id.ly_state);
                ImageView iv_state = (ImageView) holder.getView(R.id.iv_state);
                TextView tv_state = (TextView) holder.getView(R.id.tv_state);

                // Row numbers are 1-based, so position 0 shows "1".
                tv_yxlbm.setText(String.valueOf(position + 1));
                tv_yxlmc.setText(data.getName());
                tv_yxrq.setText(data.getYear());
                tv_yxdx.setText(UtilsFile.getFileSize(data.getSize()));

                //根据当前下载状态显示状态 + 进度
                if (data.getDownloadState() == DownloadState.DOWNLOAD_NOT_START.getValue()) {
                    tv_state.setText("下载");
                    tv_state.setTextColor(Color.parseColor("#2f86fa"));
                    iv_state.setImageResource(R.drawable.icon_offlinemap_download);
                    tv_state.setVisibility(View.GONE);
                    iv_state.setVisibility(View.VISIBLE);
                } else if (data.getDownloadState() == DownloadState.DOWNLOAD_ING.getValue()) {
                    tv_state.setText("下载中" + data.getDownloadProgress() + "%");
                    tv_state.setTextColor(Color.parseColor("#2f86fa"));
                    iv_state.setImageResource(R.drawable.icon_offlinemap_downloading);
                    tv_state.setVisibility(View.VISIBLE);
                    iv_state.setVisibility(View.GONE);
                } else if (data.getDownloadState() == DownloadState.DOWNLOAD_PAUSE.getValue()) {
                    tv_state.setText("暂停");
                    tv_state.setTextColor(Color.parseColor("#e60012"));
                    iv_state.setImageResource(R.drawable.icon_offlinemap_download);
                    tv_state.setVisibility(View.VISIBLE);
                    iv_state.setVisibility(View.GONE);
                } else if (data.getDownloadState() == DownloadState.DOWNLOAD_FINISH.getValue()) {
                    tv_state.setText("已下载");
                    tv_state.setTextColor(Color.parseColor("#666666"));
                    iv_state.setImageResource(R.drawable.icon_offlinemap_downloaded);
                    tv_state.setVisibility(View.VISIBLE);
                    iv_state.setVisibility(View.GONE);
                }

                //下载
                ly_state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps act only in the not-started or paused states; during a download or
                        // after it finishes they are ignored, so a running download can't be
                        // started twice from this row.
                        if (data.getDownloadState() == DownloadState.DOWNLOAD_NOT_START.getValue()
                                || data.getDownloadState() == DownloadState.DOWNLOAD_PAUSE.getValue()) {
                            if (TextUtils.isEmpty(data.getUrl())) {
                                ToastUtil.showMsgInCenterLong(mContext, "下载链接为空");
                                return;
                            }

                            // The raw state 1 is written and the row redrawn before the worker
                            // thread starts.
                            data.setDownloadState(1);
                            notifyItemChanged(position);
                            download(data);
                        }
                    }
                });
            }
        };
        infoAdapter.setItems(infoList);

        recycler_info.setAdapter(infoAdapter);
    }

    /**
     * Runs the size checks and the download on a worker thread; each pre-download failure writes
     * the paused state and reports through updateAdapter, so the row can be tapped again.
     */
    private void download(MbTilesInfoBean data) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                long fileLength = DownloadManager.getInstance().getContentLength(data.getUrl());
                long freeSize = FileUtil.getExtStorageFreeSize();

                // A content length of 0 counts as failure.
                if (fileLength == 0) {
                    data.setDownloadState(DownloadState.DOWNLOAD_PAUSE.getValue());
                    updateAdapter("下载失败：获取文件大小为0");
                    return;
                }
                // Free space must be at least three times the file size: a 200 MB file needs 600
                // MB free, so with 599 MB free the download is refused.
                if (freeSize < fileLength * 3) {
                    data.setDownloadState(DownloadState.DOWNLOAD_PAUSE.getValue());
                    updateAdapter("下载失败：b本地存储空间不足");
                    return;
                }

                //创建离线地图影像文件夹
                File dir = new File(SurveyApp.OFFLINE_MBTILES_PATH);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                //下载离线影像
                DownloadManager.getInstance().download(
                        data.getUrl(),
                        dir.getAbsolutePath(),
                        data.getName() + ".tmp",
                        new DownloadListener() {
                            @Override
                            public void onFail(Throwable throwable) {
                                // Failure and cancel both store the raw state 3 and refresh the
                                // whole list; only failure shows the exception message.
                                data.setDownloadState(3);
                                updateAdapter("下载失败：" + throwable.getMessage());
                            }

                            @Override
                            public void onCancel() {
                                data.setDownloadState(3);
                                updateAdapter(null);
                            }

                            @Override
                            public void onProgress(int current, long total, long totalSize) {
                                // Only the row whose id equals this bean's id is refreshed, found
                                // by a linear scan of infoList on the UI thread, instead of
                                // redrawing every row on each progress tick.
                                data.setDownloadProgress(current);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i < infoList.size(); i++) {
                                            if (infoList.get(i).getId().equals(data.getId())) {
                                                infoAdapter.notifyItemChanged(i);
                                                break;
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onSuccess() {
                                // The raw state 4 is stored and the list redrawn before the
                                // rename, so for a moment the row can show finished while the file
                                // still has the .tmp name.
                                data.setDownloadState(4);
                                updateAdapter(null);

                                //去掉末尾的tmp
                                new File(SurveyApp.OFFLINE_MBTILES_PATH + File.separator + data.getName() + ".tmp")
                                        .renameTo(new File(SurveyApp.OFFLINE_MBTILES_PATH + File.separator + data.getName() + ".mbtiles"));

                                //广播通知离线地图影像文件夹已经变化
                                sendBroadcast(new Intent("offlienmap.change"));
                            }
                        }
                );
            }
        });
    }

    /**
     * Worker-thread callbacks use this to refresh every row on the UI thread; a null or empty msg
     * refreshes without a toast.
     */
    private void updateAdapter(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                infoAdapter.notifyDataSetChanged();

                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showMsgInCenterLong(mContext, msg);
                }
            }
        });
    }
}
