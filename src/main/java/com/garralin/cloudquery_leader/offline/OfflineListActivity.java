/*
 * A menu screen titled for map management with two entries: one opens OfflineLayerActivity to
 * download layers, and the other opens OfflineMapActivity. Each entry only launches its activity;
 * no data is passed.
 */
package com.garralin.cloudquery_leader.offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;

public class OfflineListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_list);
        setTitle("地图管理");

        // The views come from the layout set just above, so they must be looked up after
        // setContentView.
        view_offline_layer = findViewById(R.id.view_offline_layer);
        view_offline_map = findViewById(R.id.view_offline_map);

        view_offline_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OfflineListActivity.this, OfflineLayerActivity.class));
            }
        });
        view_offline_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OfflineListActivity.this, OfflineMapActivity.class));
            }
        });
    }

    private View view_offline_layer;
    private View view_offline_map;

}
