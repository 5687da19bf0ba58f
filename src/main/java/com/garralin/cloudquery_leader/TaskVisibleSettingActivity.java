/*
 * Lets the user choose between two task visibility modes, stored as the boolean task_visible_all
 * in the "user" preferences: true for the all row, false for the has-data row. Each row click
 * writes the value, and refreshView repaints both check icons from what is stored.
 */
package com.garralin.cloudquery_leader;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;

public class TaskVisibleSettingActivity extends BaseActivity {
    private View view_all;
    private View view_has_data;

    private ImageView iv_all;
    private ImageView iv_has_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_visible_setting);
        setTitle("任务配置");
        initView();
    }

    private void initView() {
        view_all = findViewById(R.id.view_all);
        view_has_data = findViewById(R.id.view_has_data);

        iv_all = (ImageView) findViewById(R.id.iv_all);
        iv_has_data = (ImageView) findViewById(R.id.iv_has_data);

        // refreshView runs before the listeners are set, so the icons show the stored mode as soon
        // as the screen opens.
        refreshView();

        view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefrencesUtil.saveData(mContext, "user", "task_visible_all", true);
                refreshView();
            }
        });

        view_has_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefrencesUtil.saveData(mContext, "user", "task_visible_all", false);
                refreshView();
            }
        });

    }

    private  void refreshView(){
        // With nothing stored yet, the value defaults to true, so the all row is checked.
        boolean isAll = (Boolean) SharedPrefrencesUtil.getData(mContext,"user","task_visible_all",true);
        if (isAll){
            iv_all.setImageResource(R.drawable.icon_select_yes);
            iv_has_data.setImageResource(R.drawable.icon_select_no);
        }else {
            iv_all.setImageResource(R.drawable.icon_select_no);
            iv_has_data.setImageResource(R.drawable.icon_select_yes);
        }
    }
}
