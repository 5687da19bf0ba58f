/*
 * Shows a three-column grid of images found through MediaStore, keeping only JPEG and PNG files
 * whose parent folder path contains DCIM. onCreate fills picPaths with getPicPaths before building
 * TestPicAdapter. The adapter keeps a reference to that same list and loads each path into a cell
 * with Glide as a bitmap.
 */
package com.garralin.cloudquery_leader;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TestActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Filled once by getPicPaths in onCreate; the adapter reads this same list object.
     */
    private List<String> picPaths=new ArrayList<>();
    private TestPicAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        recyclerView=(RecyclerView) findViewById(R.id.test_recyclerview);
        getPicPaths();
        adapter=new TestPicAdapter(picPaths);
        recyclerView.setAdapter(adapter);
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this,3,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private class TestPicAdapter extends RecyclerView.Adapter<TestPicAdapter.TestViewHold>{

        /**
         * The constructor replaces this initial list with its argument; getItemCount treats a null
         * list as empty.
         */
        private List<String> pathList=new ArrayList<>();

        public TestPicAdapter(List<String> list){
            this.pathList=list;
        }

        @Override
        public TestViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attach_media,parent,false);
            TestViewHold vh= new TestViewHold(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(TestViewHold holder, int position) {
            // Each cell's path is loaded as a bitmap into the item_attach_media image view, with
            // the Glide request scoped to the item view.
            Glide.with(holder.itemView).asBitmap().load(pathList.get(position)).into(holder.iv);
        }

        @Override
        public int getItemCount() {
            return pathList==null?0:pathList.size();
        }

        class TestViewHold extends RecyclerView.ViewHolder {

            ImageView iv;

            public TestViewHold(View itemView) {
                super(itemView);
                iv=(ImageView) itemView.findViewById(R.id.grid_item_iv_add);
            }
        }

    }

    /**
     * 获取DCIM目录下的图片文件路径
     */
    private void getPicPaths() {
//        获取所有图片
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
//        按时间倒序排列
        Cursor cursor = getContentResolver().query(imageUri, null,
                MediaStore.Images.Media.MIME_TYPE + " in(?, ?,?)",
                new String[]{"image/jpeg", "image/png", "image/jpg"},
                MediaStore.Images.Media.DATE_MODIFIED + " desc");

        // Rows arrive newest-modified first, the DATA column gives each file path, and picPaths
        // keeps that order.
        int pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        File parent;
        if (cursor.moveToFirst()) {
            do {
//                获取路径
                String path = cursor.getString(pathIndex);
                File file = new File(path);
                // 获取该文件的父文件夹
                parent = file.getParentFile();
                // The match runs on the whole parent path in upper case with Locale.ROOT, so
                // "dcim" in any case and in any ancestor folder counts:
                // /storage/emulated/0/DCIM/Camera/a.jpg is kept, while
                // /storage/emulated/0/Pictures/b.png is not.
                if (parent != null &&
                        parent.getAbsolutePath().toUpperCase(Locale.ROOT).contains("DCIM")) {
                    picPaths.add(path);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
}
