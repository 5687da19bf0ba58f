/*
 * Shows a parcel's screenshots in a two-column grid. initDatas asks a data manager built from
 * dbPath, tableName and taskFields for the media rows whose f_galleryid is fId and whose f_type is
 * Media.TYPE_SCREENSHOT. It replaces medias with the result and toggles the "none" text, and the
 * adapter then loads each image with Glide. Data is loaded when the view is created and again on
 * each later onScrollChange call.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图斑详情的截图页：列出图斑的截图（多媒体类型6）
 */
public class ScreenshotFragment extends Fragment {
    private ScrollLayout scrollLayout;
    private String bizId;
    private String fId;
    private String dbPath;
    private String tableName;
    private List<TaskField> taskFields;

    private View rootView;
    private RecyclerView recyclerView;
    private TextView tvNone;
    private List<Media> medias = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private StringBuffer error = new StringBuffer();

    /**
     * The no-argument form leaves every field null, including fId, dbPath and tableName, which
     * initDatas uses.
     */
    public ScreenshotFragment() {
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public ScreenshotFragment(ScrollLayout scrollLayout, String bizId, String fId, String dbPath, String tableName, List<TaskField> taskFields) {
        this.scrollLayout = scrollLayout;
        this.bizId = bizId;
        this.fId = fId;
        this.dbPath = dbPath;
        this.tableName = tableName;
        this.taskFields = taskFields;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_screenshot, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.screenshot_recyclerview);
        tvNone = (TextView) rootView.findViewById(R.id.tv_screenshot_none);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_screenshot, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Media media = medias.get(position);
                ImageView iv = (ImageView) holder.itemView.findViewById(R.id.iv_screenshot);
                // Uses the local copy when isLocalMediaValid accepts it, and the server path
                // otherwise.
                String path = media.isLocalMediaValid() ? media.getLocalPath() : media.getServerpath();
                // Paths starting with "http" are loaded as remote URIs and all others as files;
                // for example, "/sdcard/a.jpg" becomes a file URI. A null path passes null to
                // Glide.
                Glide.with(ScreenshotFragment.this).load(path == null ? null
                        : (path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path)))).into(iv);
            }

            @Override
            public int getItemCount() {
                return medias.size();
            }
        };
        // The adapter is stored and attached before initDatas, which calls
        // adapter.notifyDataSetChanged.
        recyclerView.setAdapter(adapter);
        initDatas();
        return rootView;
    }

    private void initDatas() {
        // Clearing first means a repeated load replaces the grid instead of appending duplicates;
        // a null query result leaves it empty.
        medias.clear();
        ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), dbPath, tableName, taskFields);
        // The type constant is turned into a string because the selection arguments are all
        // strings.
        List<Media> list = dataManager.selectMedias("f_galleryid = ? and f_type = ?",
                new String[]{fId, String.valueOf(Media.TYPE_SCREENSHOT)}, null, null, error);
        if (list != null) {
            medias.addAll(list);
        }
        adapter.notifyDataSetChanged();
        tvNone.setVisibility(medias.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 详情面板滑动后刷新
     */
    public void onScrollChange() {
        // Skipped until onCreateView has run, since the adapter and tvNone do not exist before
        // then.
        if (rootView != null) {
            initDatas();
        }
    }
}
