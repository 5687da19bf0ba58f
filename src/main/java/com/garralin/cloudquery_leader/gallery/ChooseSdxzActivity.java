/*
 * Shows a fixed list of four current-condition options and returns the one the user taps. onCreate
 * reads the previous choice from the "sdxz" extra, then initData builds the list, marks the entry
 * whose name equals that choice and attaches the adapter. A tap moves the selection to that row
 * and puts its name back under the same "sdxz" key with RESULT_OK, then closes the screen.
 */
package com.garralin.cloudquery_leader.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.gallery.adapter.SdxzAdapter;
import com.garralin.cloudquery_leader.gallery.bean.SdxzBean;

import java.util.ArrayList;
import java.util.List;

public class ChooseSdxzActivity extends BaseActivity {

    private List<SdxzBean> sdxzList = new ArrayList<>();
    private RecyclerView recyclerView;
    private String preSdxz;
    private int requestCode;
    private SdxzAdapter sdxzAdapter;

    private void initData() {
        // Clearing first means a repeated call rebuilds the four entries instead of adding a
        // second set.
        sdxzList.clear();
        SdxzBean profession = new SdxzBean("别墅", false);
        SdxzBean general = new SdxzBean("农民自建房", false);
        SdxzBean computer_type = new SdxzBean("其他非别墅", false);
        SdxzBean other_type = new SdxzBean("其他", false);
        sdxzList.add(profession);
        sdxzList.add(general);
        sdxzList.add(computer_type);
        sdxzList.add(other_type);

        // A null or empty previous choice skips preselection, so every entry starts unselected.
        if (!TextUtils.isEmpty(preSdxz)){
            for (SdxzBean sdxzBean : sdxzList) {
                if (sdxzBean.getName().equals(preSdxz)){
                    sdxzBean.setSel(true);
                }
            }
        }

        sdxzAdapter = new SdxzAdapter(sdxzList);
        sdxzAdapter.setOnItemClickListener(new SdxzAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Clearing every flag before setting one keeps at most one entry selected.
                for (SdxzBean sdxzBean : sdxzList) {
                    sdxzBean.setSel(false);
                }
                sdxzList.get(position).setSel(true);
                sdxzAdapter.notifyDataSetChanged();

                Intent intent = new Intent();
                // The result uses the same "sdxz" key that onCreate reads, so a caller can pass
                // the result back in to preselect it next time.
                intent.putExtra("sdxz", sdxzList.get(position).getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        recyclerView.setAdapter(sdxzAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_sdxz);
        setTitle("实地现状");

        recyclerView = findViewById(R.id.activity_choose_sdxz_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // This must be read before initData runs, because the preselection compares entry names
        // against it.
        preSdxz = getIntent().getStringExtra("sdxz");
        requestCode = getIntent().getIntExtra("request_code", -1);
        initData();
    }
}
