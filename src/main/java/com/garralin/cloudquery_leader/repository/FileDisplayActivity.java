/*
 * Shows one local file full-screen. show() starts the page with the path as an extra, onCreate
 * titles it with the file name and has the SuperFileView display that path when asked, and
 * onDestroy stops the display.
 */
package com.garralin.cloudquery_leader.repository;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garralin.cloudquery_leader.BaseActivity;

import java.io.File;

/**
 * 文件预览页
 */
public class FileDisplayActivity extends BaseActivity {
    private static final String EXTRA_PATH = "path";

    private SuperFileView superFileView;

    public static void show(Context context, String path) {
        Intent intent = new Intent(context, FileDisplayActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra(EXTRA_PATH);
        superFileView = new SuperFileView(this);
        setContentView(superFileView);
        // A missing path gives an empty title rather than a NullPointerException from new
        // File(null).
        setTitle(path == null ? "" : new File(path).getName());
        superFileView.setOnGetFilePathListener(new SuperFileView.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(SuperFileView view) {
                view.displayFile(path);
            }
        });
        // The path listener is set before show() so it is in place when the view requests the
        // path.
        superFileView.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        superFileView.onStopDisplay();
    }
}
