/*
 * Settings screen that lets the user pick one option in one of three groups, the snapshot sync
 * mode, the screen after login or the task sync mode, and saves it to the "user" shared
 * preferences. uiType, taken from the BUNDLE_TYPE extra, decides which group is visible, which key
 * is read and written, and the title. intUI loads the saved choice into chosenType and highlights
 * it, each row click replaces chosenType, and the confirm button stores it under the group's key
 * and closes the screen. start() opens the screen for a given group.
 */
package com.garralin.cloudquery_leader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;

public class SyncActivity extends BaseActivity {

    public static final String SP_SNAP = "SP_SNAP";
    public static final String SP_LOGIN = "SP_LOGIN";
    public static final String SP_LAST_MGR = "SP_LAST_MGR";
    public static final String SP_TASK_SYN = "SP_TASK_SYN";
    public static final String BUNDLE_TYPE="BUNDLE_TYPE";

    /**
     * Values of uiType; each selects one layout group and one preference key.
     */
    public static final int TYPE_SNAP = 1;
    public static final int TYPE_LONIN = 2;
    public static final int TYPE_TASK = 3;

    /**
     * Option codes stored as the saved value; they share one int range so a single switch can map
     * any of them to its icon.
     */
    public static final int SYNC_SNAP_LIST = 1;
    public static final int SYNC_SNAP_ALL = 2;
    public static final int TO_MAP = 3;
    public static final int TO_TASK = 4;
    public static final int TO_LAST = 5;
    public static final int MGR_MAP = 6;
    public static final int MGR_TASK = 7;
    public static final int SYNC_TASK_ALL= 8;
    public static final int SYNC_TASK_MEDIA= 9;

    private View ly_snap;
    private View ly_sync_snap_list;
    private ImageView iv_sync_snap_list;
    private View ly_sync_snap_all;
    private ImageView iv_sync_snap_all;

    private View ly_login;
    private View ly_to_map;
    private ImageView iv_to_map;
    private View ly_to_task;
    private ImageView iv_to_task;
    private View ly_to_last;
    private ImageView iv_to_last;

    private View ly_task;
    private View ly_sync_task_all;//任务同步
    private ImageView iv_sync_task_all;
    private View ly_sync_task_media;//附件同步
    private ImageView iv_sync_task_media;
    private Button btn_confirm;

    /**
     * Which group is shown, fixed in onCreate with TYPE_SNAP as the default.
     */
    private int uiType;
    /**
     * The option that confirm will save; it starts as the saved or default value, so confirming
     * without a tap rewrites the current setting.
     */
    private int chosenType;




    /**
     * Clears all seven icons first, so at most one stays selected even when the new code belongs
     * to another group.
     */
    private void changeChooseState(int type) {
        iv_sync_snap_list.setSelected(false);
        iv_sync_snap_all.setSelected(false);
        iv_to_map.setSelected(false);
        iv_to_task.setSelected(false);
        iv_to_last.setSelected(false);
        iv_sync_task_all.setSelected(false);
        iv_sync_task_media.setSelected(false);

        // Codes with no case here, such as MGR_MAP or MGR_TASK, leave every icon cleared.
        switch (type) {
            case SYNC_SNAP_LIST:
                iv_sync_snap_list.setSelected(true);
                break;
            case SYNC_SNAP_ALL:
                iv_sync_snap_all.setSelected(true);
                break;
            case SYNC_TASK_ALL:
                iv_sync_task_all.setSelected(true);
                break;
            case SYNC_TASK_MEDIA:
                iv_sync_task_media.setSelected(true);
                break;
            case TO_MAP:
                iv_to_map.setSelected(true);
                break;
            case TO_TASK:
                iv_to_task.setSelected(true);
                break;
            case TO_LAST:
                iv_to_last.setSelected(true);
                break;
        }
    }

    /**
     * Every row handler does the same two steps: record its code in chosenType, then redraw the
     * icons.
     */
    private void initClick() {

        ly_sync_snap_list.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chosenType = SYNC_SNAP_LIST;
                changeChooseState(chosenType);
            }
        });


        ly_sync_snap_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chosenType = SYNC_SNAP_ALL;
                changeChooseState(chosenType);
            }
        });

        ly_to_map.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chosenType = TO_MAP;
                changeChooseState(chosenType);
            }
        });


        ly_to_task.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chosenType = TO_TASK;
                changeChooseState(chosenType);
            }
        });


        ly_to_last.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chosenType = TO_LAST;
                changeChooseState(chosenType);
            }
        });


        ly_sync_task_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chosenType = SYNC_TASK_ALL;
                changeChooseState(chosenType);
            }
        });



        ly_sync_task_media.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chosenType = SYNC_TASK_MEDIA;
                changeChooseState(chosenType);
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The key follows uiType, not chosenType, so the value goes into the group
                // currently shown; for a uiType outside 1 to 3 nothing is saved and the screen
                // just closes.
                if (uiType == TYPE_SNAP) {
                    SharedPrefrencesUtil.saveData(mContext, "user", SP_SNAP, chosenType);
                } else if (uiType == TYPE_LONIN) {
                    SharedPrefrencesUtil.saveData(mContext, "user", SP_LOGIN, chosenType);
                } else if(uiType == TYPE_TASK) {
                    SharedPrefrencesUtil.saveData(mContext, "user", SP_TASK_SYN, chosenType);
                }


                SyncActivity.this.finish();

            }
        });

    }

    /**
     * Must run after uiType is set in onCreate, since it picks the visible group and the
     * preference key from it.
     */
    private void intUI() {
        ly_snap = findViewById(R.id.ly_snap);
        ly_sync_snap_list=findViewById(R.id.ly_sync_snap_list);
        iv_sync_snap_list=(ImageView)findViewById(R.id.iv_sync_snap_list);
        ly_sync_snap_all=findViewById(R.id.ly_sync_snap_all);
        iv_sync_snap_all=(ImageView)findViewById(R.id.iv_sync_snap_all);
        ly_login = findViewById(R.id.ly_login);
        ly_to_map = findViewById(R.id.ly_to_map);
        iv_to_map = (ImageView) findViewById(R.id.iv_to_map);
        ly_to_task = findViewById(R.id.ly_to_task);
        iv_to_task = (ImageView) findViewById(R.id.iv_to_task);
        ly_to_last = findViewById(R.id.ly_to_last);
        iv_to_last = (ImageView) findViewById(R.id.iv_to_last);
        ly_task = findViewById(R.id.ly_task);
        ly_sync_task_all=findViewById(R.id.ly_sync_task_all);
        iv_sync_task_all=(ImageView)findViewById(R.id.iv_sync_task_all);
        ly_sync_task_media=findViewById(R.id.ly_sync_task_media);
        iv_sync_task_media=(ImageView)findViewById(R.id.iv_sync_task_media);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        if (uiType == TYPE_SNAP) {
            ly_snap.setVisibility(View.VISIBLE);
            ly_login.setVisibility(View.GONE);
            ly_task.setVisibility(View.GONE);
            // 以已保存的设置作为当前选择，避免未点选时确认保存无效值
            chosenType = (Integer) SharedPrefrencesUtil.getData(mContext, "user", SP_SNAP, SYNC_SNAP_LIST);
            changeChooseState(chosenType);
            setTitle("随手拍同步设置");
        } else if (uiType == TYPE_LONIN) {
            ly_snap.setVisibility(View.GONE);
            ly_login.setVisibility(View.VISIBLE);
            ly_task.setVisibility(View.GONE);
            // Login defaults to TO_LAST when nothing is saved yet.
            chosenType = (Integer) SharedPrefrencesUtil.getData(mContext, "user",  SP_LOGIN, TO_LAST);
            changeChooseState(chosenType);
            setTitle("登录设置");
        } else if(uiType == TYPE_TASK){
            ly_snap.setVisibility(View.GONE);
            ly_login.setVisibility(View.GONE);
            ly_task.setVisibility(View.VISIBLE);
            // Task sync defaults to SYNC_TASK_ALL when nothing is saved yet.
            chosenType = (Integer) SharedPrefrencesUtil.getData(mContext, "user", SP_TASK_SYN, SYNC_TASK_ALL);
            changeChooseState(chosenType);
            setTitle("任务同步设置");
        }



    }

    /**
     * The literal extra key equals BUNDLE_TYPE, the key onCreate reads back.
     */
    public static void start(Context context,int type){
        Intent intent = new Intent(context, SyncActivity.class);
        intent.putExtra("BUNDLE_TYPE",type);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        // A missing extra falls back to TYPE_SNAP; intUI must come before initClick because the
        // listeners are set on views intUI looks up.
        uiType=getIntent().getIntExtra(BUNDLE_TYPE,TYPE_SNAP);
        intUI();
        initClick();
    }
}
