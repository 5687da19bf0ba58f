/*
 * Shows a dialog-style notice for an incoming message and routes the user onward. The intent extra
 * "state" carries '#'-separated fields: the action code first, then either the text to show or a
 * node name plus an optional message. Text, area-apply and area-revoke actions get a single
 * acknowledge button. Every other action gets a two-button prompt whose wording depends on the
 * action: assignments lead to data loading or the message list, and all others lead to the message
 * list or simply close.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.message.MessageActivity;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.wyjz.activity.DataLoadActivity;

public class UpdateTaskActivity extends Activity {

    private SurveyApp app;
    /**
     * Action code from the first field, read again by the button listeners to choose a
     * destination.
     */
    private String state;
    private boolean isFinish = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_update_task);
        // Touches outside the window do not close it, so the user must press a button or back.
        setFinishOnTouchOutside(false);

        app = (SurveyApp) getApplication();
        TextView bt_at_once = (TextView) findViewById(R.id.bt_at_once);
        TextView bt_later_on = (TextView) findViewById(R.id.bt_later_on);
        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        View vv = findViewById(R.id.vv);
        // The extra must be present, and for the text actions it must contain at least one '#',
        // since array[1] is read without a length check.
        String data = getIntent().getStringExtra("state");
        // The -1 limit keeps trailing empty fields, e.g. "<code>#Node A#" splits into three parts
        // with an empty message, so the length-3 check below still holds.
        String[] array = data.split("#", -1);
        state = array[0];
        //文本消息----单击消息时弹窗显示，可以简略显示消息
        if (state.equals(String.valueOf(PubDef.MessageAction.ACTION_TEXT)) ||
                state.equals(String.valueOf(PubDef.MessageAction.ACTION_APPLY_AREA)) ||
                state.equals(String.valueOf(PubDef.MessageAction.ACTION_REVOKE_AREA))) {
            tv_content.setText(array[1]);
            bt_at_once.setVisibility(View.VISIBLE);
            bt_later_on.setVisibility(View.GONE);
            vv.setVisibility(View.GONE);
            bt_at_once.setText("我知道了");
            bt_at_once.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return;
        }
        // With exactly three fields a non-empty message replaces the node name: "<code>#Node
        // A#Done" shows Done, "<code>#Node A#" shows Node A; any other field count leaves it
        // empty.
        String nodeName = "";
        if (array.length == 3) {
            nodeName = array[1];
            String message = array[2];
            if(!TextUtils.isEmpty(message)){//如果有消息
                nodeName = message;
            }else{//如果没消息
                if(TextUtils.isEmpty(nodeName)){
                    nodeName = "";
                }
            }
        }
        if (state.equals(String.valueOf(PubDef.MessageAction.ACTION_ASSIGN))) {//任务分配
            tv_content.setText("您有新的任务已下发\n【" + nodeName + "】");
            bt_at_once.setText("去加载");
            bt_later_on.setText("查看");
        } else if (state.equals(String.valueOf(PubDef.MessageAction.ACTION_REPROOF))) {//重新举证
            tv_content.setText("您有重新举证的任务，是否查看？\n【" + nodeName + "】");
            bt_at_once.setText("查看");
            bt_later_on.setText("忽略");
        } else if (state.equals(String.valueOf(PubDef.MessageAction.ACTION_REVOKE))) {//任务被撤销
            tv_content.setText("您有撤销的任务，是否查看？\n【" + nodeName + "】");
            bt_at_once.setText("查看");
            bt_later_on.setText("忽略");
        } else if (state.equals(String.valueOf(PubDef.MessageAction.ACTION_AFTER_SUBMIT))) {//成果数据未上传成功
            tv_content.setText("您有部分成果数据尚未上传成功，请重新上传！\n【" + nodeName + "】");
            bt_at_once.setText("查看");
            bt_later_on.setText("忽略");
        } else if (state.equals(String.valueOf(PubDef.MessageAction.ACTION_MISSION_DEL))) {//某些图斑删除
            tv_content.setText("部分图斑已删除，是否查看？\n【" + nodeName + "】");
            bt_at_once.setText("查看");
            bt_later_on.setText("忽略");
        } else if (state.equals(String.valueOf(PubDef.MessageAction.ACTION_TASK_DEL))) {//任务删除
            tv_content.setText("任务删除通知，是否查看？");
            bt_at_once.setText("查看");
            bt_later_on.setText("忽略");
        } else if (state.equals(String.valueOf(PubDef.MessageAction.ACTION_CLOUD_NEW))) {//云查询结果
            tv_content.setText("您有新的云查询结果");
            bt_at_once.setText("查看");
            bt_later_on.setText("忽略");
        } else {
            bt_at_once.setText("查看");
            bt_later_on.setText("忽略");
        }

        // finish() only marks the dialog to close, so the following startActivity still runs;
        // assignments open data loading, everything else opens the message list.
        bt_at_once.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (state.equals(String.valueOf(PubDef.MessageAction.ACTION_ASSIGN))) {//跳转数据加载界面
                    startActivity(new Intent(UpdateTaskActivity.this, DataLoadActivity.class));
                } else {//跳转消息界面
                    startActivity(new Intent(UpdateTaskActivity.this, MessageActivity.class));
                }
            }
        });
        // For assignments this button opens the message list; for any other action it only closes
        // the dialog.
        bt_later_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (state.equals(String.valueOf(PubDef.MessageAction.ACTION_ASSIGN))) {//跳转消息界面
                    startActivity(new Intent(UpdateTaskActivity.this, MessageActivity.class));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added to the collector in onCreate.
        ActivityCollector.removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


}
