/*
 * Builds the settings screen. onCreate inflates the layout and calls initView, which finds each
 * row, draws both toggle images from current state and hides or shows rows by role. It also
 * attaches click listeners, most of which start other activities. The two toggles flip shared
 * state and then redraw their image: Common.IS_LOCATE_BY_CELL is saved to the "user" preferences,
 * and the other toggle is the app's auto-backup flag. Logging off goes through a confirm dialog
 * that finishes every collected activity. Cancelling the account goes through a full-screen
 * PopupWindow, built once, and an AlertDialog that sends a code and submits the hashed password
 * with it. On success it clears stored credentials, sessions and push and IM bindings, then opens
 * LoginActivity.
 */
package com.garralin.cloudquery_leader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.dataload.DailyTaskLoadActivity;
import com.garralin.cloudquery_leader.dailytask.dataload.DailyTaskLoadHbActivity;
import com.garralin.cloudquery_leader.help.HelpActivity;
import com.garralin.cloudquery_leader.repository.RepositoryActivity;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.Md5Util;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.QRDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.yunxin.lite.util.StringUtils;

/**
 * Uses app, mContext and m_Activity, which it does not declare and so inherits from BaseActivity.
 * Every view field stays null until initView has run inside onCreate.
 */
public class SettingActivity extends BaseActivity {

    private View versionView,helpView,qRView,personInfoView,syncTaskView,loginView;
    private boolean isAutoBackup;
    private boolean m_bResult;
    private ImageView autoBackupToggleView,indoorlocToggleView;

    private View logout_back;
    private Button btn_unregister;

    private TextView tv_logout;

    private View gallerySyncView;

    private Button logoffBtn;

    private View userManual;

    /**
     * Must run after setContentView, because each findViewById here searches the activity_setting
     * layout. An id missing from that layout gives null, and the later setVisibility or
     * setOnClickListener on it would throw.
     */
    private void initView() {

        dataLoad=findViewById(R.id.user_data_load);

        dataLoadDivider=findViewById(R.id.divider_data_load);

        taskSetting=findViewById(R.id.user_task_setting);

        userManual=findViewById(R.id.user_manual);

        userManualDivider=findViewById(R.id.divider_user_help);

        indoorlocToggleView=(ImageView) findViewById(R.id.user_indoorloc_toggle);

        gallerySyncView=findViewById(R.id.activity_setting_gallery_sync);

        syncTaskView=findViewById(R.id.activity_setting_sync_task);

        loginView=findViewById(R.id.activity_setting_login);

        personInfoView=findViewById(R.id.user_personinfo);

        versionView=findViewById(R.id.user_version);

        qRView=findViewById(R.id.user_QR);

        helpView=findViewById(R.id.user_help);

        helpViewDivider=findViewById(R.id.divider_user_help);

        autoBackupToggleView=(ImageView) findViewById(R.id.user_backup_switch);

        toolsView=findViewById(R.id.user_tools);

        logoffBtn=(Button) findViewById(R.id.user_logoff);



        tv_logout=(TextView)findViewById(R.id.tv_logout);
        userModifypwd =(LinearLayout)findViewById(R.id.user_modifypwd);
        userModifypwdDivider =(LinearLayout)findViewById(R.id.user_modifypwd_divider);

        // Draws both toggles from current state before any click, so the images match the stored
        // values as soon as the screen opens.
        refreshToggle();
        refreshLocToggleView(Common.IS_LOCATE_BY_CELL);

        // A role id of "10007" hides the data-load, manual and help rows with their dividers. Any
        // other id shows them. Calling equals on the literal means a null role id falls into the
        // else branch instead of throwing.
        if("10007".equals(app.getRoleId()))
        {
            dataLoad.setVisibility(View.GONE);
            dataLoadDivider.setVisibility(View.GONE);

            userManual.setVisibility(View.GONE);
            userManualDivider.setVisibility(View.GONE);

            helpView.setVisibility(View.GONE);
            helpViewDivider.setVisibility(View.GONE);

        }
        else{
            dataLoad.setVisibility(View.VISIBLE);
            dataLoadDivider.setVisibility(View.VISIBLE);

            userManual.setVisibility(View.VISIBLE);
            userManualDivider.setVisibility(View.VISIBLE);


            helpView.setVisibility(View.VISIBLE);
            helpViewDivider.setVisibility(View.VISIBLE);
        }


        toolsView.setVisibility(View.VISIBLE);
        toolsView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, ToolsActivity.class));
            }
        });

        dataLoad.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Picks the loader by whether task groups are stored. A non-empty list from
                // AllConfigTaskInfoHelper opens DailyTaskLoadHbActivity; otherwise
                // DailyTaskLoadActivity opens.
                if (CollectionUtil.isNotEmpty(AllConfigTaskInfoHelper.getHelper().getAllTaskGroup())){
                    SettingActivity.this.startActivity(new Intent(mContext, DailyTaskLoadHbActivity.class));
                }else {
                    SettingActivity.this.startActivity(new Intent(mContext, DailyTaskLoadActivity.class));
                }

            }
        });

        taskSetting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, TaskVisibleSettingActivity.class));
            }
        });


        userManual.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, RepositoryActivity.class));
            }
        });
        indoorlocToggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the in-memory flag first, then saves the new value under "isLocByCell" in
                // the "user" preferences, then redraws. The image therefore shows the value that
                // was just saved.
                Common.IS_LOCATE_BY_CELL=!Common.IS_LOCATE_BY_CELL;
                SharedPrefrencesUtil.saveData(mContext, "user", "isLocByCell",Common.IS_LOCATE_BY_CELL);

                refreshLocToggleView(Common.IS_LOCATE_BY_CELL);
            }
        });

        gallerySyncView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery row and the login row open the same SyncActivity, told apart only by
                // the number passed: 1 here, 2 for the login row.
                SyncActivity.start(mContext, 1);
            }
        });

        syncTaskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task-sync row starts nothing; it only shows a "not yet available" toast.
                ToastUtil.showMsg(mContext,"暂未上线，敬请期待！");
            }
        });

        loginView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncActivity.start(mContext, 2);
            }
        });

        userModifypwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到修改密码界面
                startActivity(new Intent(SettingActivity.this, ModifyPwdActivity.class));

            }
        });

        personInfoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(m_Activity, PersonInfoActivity.class));
            }
        });

        versionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(m_Activity, VersionActivity.class));
            }
        });

        qRView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The online-login and network checks apply only when no QR code is held, meaning
                // getRQCode() or its buf is null. Once a code with a buffer is held, QRDialog
                // opens even offline or without a network.
                if(app.getRQCode()==null || app.getRQCode().buf == null) {
                    if (!app.isOnlineLogin()) {
                        ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
                        return;
                    }
                    if (!ConnectUtil.isNetworkConnected(m_Activity)) {
                        ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
                        return;
                    }
                }
                new QRDialog(m_Activity,app).show();
            }
        });

        helpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(m_Activity, HelpActivity.class));
            }
        });


        autoBackupToggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the inverted flag through app, then redraws from app.isAutoBackup(). The
                // image follows whatever the setter kept, not a local copy.
                app.setAutoBackup(!app.isAutoBackup());
                refreshToggle();
            }
        });
        logoffBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logoff();
            }
        });
        tv_logout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(v);
            }
        });

    }

    /**
     * 设置页面中登出功能
     */
    private void logoff(){
        // The dialog is built with a null title and type 2. Confirm dismisses it, finishes this
        // activity, and then ActivityCollector.finishAll closes the rest. Cancel only dismisses.
        final LogoffDialog logoffDlg =new LogoffDialog(m_Activity,null,"确定退出吗？",2);
        logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dialog) {
                logoffDlg.dismiss();
                SettingActivity.this.finish();
                ActivityCollector.finishAll();

            }

            @Override
            public void setcancel(LogoffDialog dialog) {
                dialog.dismiss();
            }
        });
        logoffDlg.show();
        logoffDlg.setWH(0.85,0.22);
    }


    /**
     * Takes the flag as a parameter instead of reading Common, so callers pass the value to draw;
     * true shows toggle_on.
     */
    private void refreshLocToggleView(boolean isByCell)
    {
        indoorlocToggleView.setImageResource(isByCell?R.drawable.toggle_on:R.drawable.toggle_off);
    }

    /**
     * Reads app.isAutoBackup() on each call, which is why it serves both initial setup and every
     * toggle click.
     */
    private void refreshToggle(){
        autoBackupToggleView.setImageResource(app.isAutoBackup()?R.drawable.toggle_on:R.drawable.toggle_off);
    }
    /**
     * Passed to getLogoffCode and logoffBySms. Their failure text is read back from it with
     * toString() for the toast.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Assigned in initView like the view fields declared above the methods.
     */
    private View dataLoad,dataLoadDivider,taskSetting,toolsView,userManualDivider,helpViewDivider;
    private LinearLayout userModifypwd,userModifypwdDivider;

    /**
     * popView and popupWindow are created together on the first showPopupWindow call and reused
     * afterwards. The listeners inside them are therefore attached only once.
     */
    private PopupWindow popupWindow;
    private View popView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle("个性化设置");
        initView();

    }

    //弹出PopupWindow:注销账户界面
    private void showPopupWindow(View view){
        //设置窗口布局
        if(popView==null||popupWindow==null){
            // Built only when either field is null. Later calls skip straight to showing the same
            // window and views.
            popView= LayoutInflater.from(mContext).inflate(R.layout.layout_logout,null);
            btn_unregister=(Button)popView.findViewById(R.id.btn_unregister);
            logout_back=popView.findViewById(R.id.logout_back);
            logout_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            btn_unregister.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each press of the unregister button inflates a fresh validation layout, so
                    // the password and code fields start empty every time.
                    AlertDialog.Builder builder  = new AlertDialog.Builder(mContext);
                    View validateDialog = View.inflate(mContext, R.layout.activity_unregister_validate_dialog, null);
                    builder.setTitle("注销账户")
                            .setIcon(R.mipmap.ic_launcher)
                            .setView(validateDialog).create();

                    // The dialog returned by show() is the reference kept for dismissing on submit
                    // and cancel.
                    final AlertDialog validateDialogShow = builder.show();
                    final EditText password = (EditText) validateDialog.findViewById(R.id.txt_password);
                    final EditText verifyCode = (EditText) validateDialog.findViewById(R.id.txt_verify_code);
                    final Button btnSend=(Button)validateDialog.findViewById(R.id.btn_get_verify_code);
                    btnSend.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getLogoffCode is called directly from the click and reports success
                            // as a boolean. Only on true is the button disabled and relabelled, so
                            // a failed send leaves it usable for another try.
                            if(!app.getSurveyLogic().getLogoffCode(strErr)){
                                ToastUtil.showMsg(mContext, "验证码发送失败：" + strErr.toString());
                            }else {
                                btnSend.setEnabled(false);
                                btnSend.setText("已发送");
                            }
                        }
                    });

                    Button btnSubmit = (Button) validateDialog.findViewById(R.id.btn_submit);
                    btnSubmit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String strPwd=password.getText().toString();
                            String strCode=verifyCode.getText().toString();

                            //检测密码是否为空
                            if (StringUtils.isBlank(strPwd)) {
                                ToastUtil.showMsg(mContext, "请输入当前密码！");
                                return;
                            }

                            // The password is tested for blank on the raw text, before it is
                            // replaced with Md5Util.encrypt32's result. That result is what
                            // logoffBySms receives.
                            strPwd= Md5Util.encrypt32(strPwd);

                            if (StringUtils.isBlank(strCode)) {
                                ToastUtil.showMsg(mContext, "请输入验证码！");
                                return;
                            }

                            // On failure the toast shows strErr and both dialogs stay open, so the
                            // user can correct the input and submit again.
                            if (!app.getSurveyLogic().logoffBySms(strPwd,strCode,strErr)) {
                                ToastUtil.showMsg(mContext, strErr.toString());
                                return;
                            }
                            // After a successful cancel the steps run in this order. Close both
                            // windows, then blank the four saved login keys in "user". Clear the
                            // task layer key and the task config cache, then finish all collected
                            // activities. Drop the database manager and sessions, then stop
                            // further requests. Unbind the push alias for the current user id and
                            // mark the alias to be bound again. Log out of the NIM client, and
                            // finally start LoginActivity.
                            ToastUtil.showMsg(mContext, "用户已成功注销");
                            validateDialogShow.dismiss();
                            popupWindow.dismiss();
                            // 清空本地保存的用户名和密码信息
                            SharedPreferences sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
                            SharedPreferences.Editor e = sp.edit();
                            e.putString("loginname", "");
                            e.putString("password","");
                            e.putString("login_tel", "");
                            e.putString("login_token","");
                            // commit() writes synchronously, so the blank values are stored before
                            // the following cleanup steps run.
                            e.commit();

                            SharedPrefrencesUtil.saveData(mContext, "task_layer_filename","task_layer_key","");
                            AllConfigTaskInfoHelper.clear();
                            // 重新打开登录页面
                            ActivityCollector.finishAll();
                            app.clearDbManager();
                            app.getSurveyLogic().clearSessions();
                            app.setCanContinueSendRequest(false);
                            app.unBindGetuiAlias(app.getUserID());
                            app.setNeedBindAlias(true);
                            NIMClient.getService(AuthService.class).logout();
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                        }
                    });

                    Button btnCancel = (Button) validateDialog.findViewById(R.id.btn_cancel);
                    btnCancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            validateDialogShow.dismiss();
                        }
                    });
                }
            });
            // Created to fill the parent and focusable (last argument true), so it takes input
            // over the activity beneath it.
            popupWindow=new PopupWindow(popView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
        }
        // Focus and outside touch are reapplied on every show, not only at creation. The window is
        // placed at the top-start corner with no offset.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(view, Gravity.START|Gravity.TOP,0,0);


    }


    @Override
    protected void onPause() {
        super.onPause();
    }
}
