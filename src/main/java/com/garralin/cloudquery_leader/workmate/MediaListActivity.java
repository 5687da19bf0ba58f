/*
 * Shows chat media messages as a four-column grid of square thumbnails and opens a swipeable
 * viewer at the tapped item. The list arrives serialized in the intent and is bound through a
 * CommonAdapter. Each tap passes the same list and the item's position to MediaSlideActivity.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import app.recycler.CommonAdapter;
import app.recycler.CommonViewHolder;

/**
 * 聊天中的图片和视频，点击后滑动浏览
 */
public class MediaListActivity extends BaseActivity {
    private static final String BUNDLE_LIST_KEY = "BUNDLE_LIST_KEY";

    private List<ChatMessage> mediaList;

    public static void start(Context context, List<ChatMessage> mediaList) {
        Intent intent = new Intent(context, MediaListActivity.class);
        // The cast needs a list implementation that is Serializable, such as ArrayList; any other
        // list throws ClassCastException here.
        intent.putExtra(BUNDLE_LIST_KEY, (Serializable) mediaList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);
        setTitle("图片及视频");
        mediaList = (List<ChatMessage>) getIntent().getSerializableExtra(BUNDLE_LIST_KEY);
        RecyclerView recycler_media = findViewById(R.id.recycler_media);
        recycler_media.setLayoutManager(new GridLayoutManager(mContext, 4));
        CommonAdapter<ChatMessage> adapter = new CommonAdapter<ChatMessage>(mContext, ChatMessage.class, R.layout.item_media_layout) {
            @Override
            protected void convert(CommonViewHolder holder, ChatMessage message, final int position) {
                // Each cell is a quarter of the screen width on both sides, so four fill a row; a
                // 1080 px wide screen gives 270 × 270 cells.
                int size = DensityUtil.getScreenWidth(mContext) / 4;
                holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
                // The item layout's delete icon is hidden because this grid only browses.
                holder.getView(R.id.iv_del).setVisibility(View.GONE);
                ImageView item_img = holder.getView(R.id.item_img);
                // 本地已下载的用本地文件
                String path = !TextUtils.isEmpty(message.getLocalPath()) && new File(message.getLocalPath()).exists()
                        ? message.getLocalPath() : message.getImageUrl();
                // The image is cropped to fill the square, with a placeholder shown while loading
                // and an error image if the path or URL fails.
                Glide.with(mContext).load(path).apply(new RequestOptions().centerCrop()
                        .placeholder(R.drawable.default_pic).error(R.drawable.error_pic)).into(item_img);
                item_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position is the adapter index, so it points into the same mediaList the
                        // viewer receives.
                        MediaSlideActivity.start(mContext, mediaList, position);
                    }
                });
            }
        };
        adapter.setItems(mediaList);
        recycler_media.setAdapter(adapter);
    }
}
