/*
 * Lists document entries from the local database plus untracked files in the repository folder,
 * opens downloaded ones in FileDisplayActivity and downloads the rest on tap. onCreate shows local
 * data at once, then loadServer fetches the server list off the UI thread, stores it in the
 * database and calls loadLocal again, so the screen is rebuilt from the database and folder rather
 * than from server data directly. A download marks its row as state 2 in memory, and on success
 * the entity is saved and opened.
 */
package com.garralin.cloudquery_leader.repository;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.download.DownLoadTask;
import com.garralin.cloudquery_leader.download.OnProgressListener;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.recycler.CommonAdapter;
import app.recycler.CommonViewHolder;

/**
 * 资料库：服务器上的资料和本地资料目录中的文件，下载后可打开预览，服务器有更新时可重新下载
 */
public class RepositoryActivity extends BaseActivity {

    private List<RepositoryEntity> repositoryList = new ArrayList<>();
    private CommonAdapter<RepositoryEntity> adapter;
    /**
     * Shared error buffer for database calls made on the UI thread; the background fetch uses its
     * own buffer.
     */
    private StringBuffer strErr = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repository);
        setTitle("资料库");
        RecyclerView recycler_repository = findViewById(R.id.recycler_repository);
        recycler_repository.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new CommonAdapter<RepositoryEntity>(mContext, RepositoryEntity.class, R.layout.item_repository) {
            @Override
            protected void convert(CommonViewHolder holder, final RepositoryEntity entity, int position) {
                ((TextView) holder.getView(R.id.tv_name)).setText(entity.getFileNameWithoutSuffix() + entity.getFileSuffix());
                ((TextView) holder.getView(R.id.tv_desc)).setText(entity.getDesc());
                String state;
                // Codes follow RepositoryEntity.downloadState: 2, 4 and 5 get their own labels,
                // and 1 or any other value shows as not downloaded.
                switch (entity.getDownloadState()) {
                    case 2:
                        state = "下载中";
                        break;
                    case 4:
                        state = "已下载";
                        break;
                    case 5:
                        state = "有更新";
                        break;
                    default:
                        state = "未下载";
                        break;
                }
                ((TextView) holder.getView(R.id.tv_state)).setText(state);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(entity);
                    }
                });
            }
        };
        adapter.setItems(repositoryList);
        recycler_repository.setAdapter(adapter);
        loadLocal();
        loadServer();
    }

    //本地库中的资料，加上资料目录里不在库中的文件
    private void loadLocal() {
        List<RepositoryEntity> list = new ArrayList<>();
        // A failed read only shows a toast; the folder scan still runs on whatever the list holds.
        if (!UserDbManager.getInstance(mContext).getRepositorysFromDb(list, strErr)) {
            ToastUtil.showMsgInCenterLong(mContext, "读取资料库失败：" + strErr.toString());
        }
        File[] files = new File(PubDef.REPOSITORY_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                boolean inDb = false;
                for (RepositoryEntity entity : list) {
                    // Files are matched to entries by exact absolute path, so a stored path
                    // written in another form does not match, and its file also shows as an
                    // untracked entry.
                    if (file.getAbsolutePath().equals(entity.getLocalePath())) {
                        inDb = true;
                        break;
                    }
                }
                // Directories are skipped; each remaining untracked file is shown as downloaded,
                // so a tap opens it directly.
                if (!inDb && file.isFile()) {
                    RepositoryEntity entity = new RepositoryEntity();
                    //不在库中的文件没有文件类型，后缀为空，名称保留原扩展名
                    entity.setFileNameWithoutSuffix(file.getName());
                    entity.setLocalePath(file.getAbsolutePath());
                    entity.setFileSize(file.length());
                    entity.setDownloadState(4);
                    list.add(entity);
                }
            }
        }
        // The field list is cleared and refilled in place, then the adapter is notified so the
        // rows redraw.
        repositoryList.clear();
        repositoryList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    //取服务器上的资料列表存入本地库
    private void loadServer() {
        // Without an online login or a network the screen keeps only the local data loaded in
        // onCreate.
        if (!app.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final StringBuffer err = new StringBuffer();
                List<RepositoryEntity> list = new ArrayList<>();
                // The && stops after a failed fetch, so nothing is written to the database in that
                // case.
                final boolean success = app.getSurveyLogic().getRepositoryListFromServer(list, err)
                        && UserDbManager.getInstance(mContext).addServerRepositoryListToDb(list, err);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!success) {
                            ToastUtil.showMsgInCenterLong(mContext, "获取资料列表失败：" + err.toString());
                        }
                        // Runs on success and failure alike, so the list shows whatever the
                        // database now holds.
                        loadLocal();
                    }
                });
            }
        });
    }

    private void onItemClick(final RepositoryEntity entity) {
        // State 4 opens the stored file; state 2 ignores the tap; states 1, 5 and any other value
        // start a download.
        if (entity.getDownloadState() == 4) {
            FileDisplayActivity.show(mContext, entity.getLocalePath());
            return;
        }
        if (entity.getDownloadState() == 2) {
            return;
        }
        if (TextUtils.isEmpty(entity.getUrl())) {
            ToastUtil.showMsg(mContext, "资料的下载地址为空");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // For example name "手册" with fileType 1 gives "手册.pdf"; the same name is used for the
        // download target and the stored path.
        final String fileName = entity.getFileNameWithoutSuffix() + entity.getFileSuffix();
        FileUtil.mkDirs(PubDef.REPOSITORY_PATH);
        // Setting state 2 before starting shows the row as downloading and makes further taps on
        // it return early.
        entity.setDownloadState(2);
        adapter.notifyDataSetChanged();
        new DownLoadTask(entity.getUrl(), PubDef.REPOSITORY_PATH, fileName, new OnProgressListener() {
            @Override
            public void updateProgress(int update, long totalSize, long downloadSize) {
            }

            @Override
            public void onFinished() {
                // Callbacks switch to the UI thread before touching the database, list or views.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        entity.setLocalePath(PubDef.REPOSITORY_PATH + File.separator + fileName);
                        // Records the server edit time at download, the value the local copy
                        // corresponds to.
                        entity.setLocaleEditTime(entity.getServerEditTime());
                        if (!UserDbManager.getInstance(mContext).addRepositoryToDb(entity, strErr)) {
                            ToastUtil.showMsgInCenterLong(mContext, "保存资料失败：" + strErr.toString());
                        }
                        loadLocal();
                        FileDisplayActivity.show(mContext, entity.getLocalePath());
                    }
                });
            }

            @Override
            public void onError(final String err) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsgInCenterLong(mContext, "下载失败：" + err);
                        // Rows are rebuilt from the database and folder instead of resetting the
                        // entity's state here.
                        loadLocal();
                    }
                });
            }
        }).start();
    }
}
