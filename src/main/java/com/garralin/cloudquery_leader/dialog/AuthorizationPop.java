/*
 * Shows a full-screen popup that asks the user to authorize an app login described by a JSON
 * object, then displays the returned activation code and lets the user copy it. The constructor
 * must build views, attach click handlers and then read the JSON, since each step uses fields the
 * previous one set. Confirming runs the app's survey-logic authorization off the UI thread, which
 * fills codeBuf and strErr. The result is posted back to the UI thread, which either toasts the
 * error or swaps the prompt for the code and the copy action.
 */
package com.garralin.cloudquery_leader.dialog;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationPop extends PopupWindow implements View.OnClickListener {

    private String appname;
    private String appIcon;
    private String appkey;
    private String machinecode;

    private ImageView iv_icon;
    private ImageView iv_auth_right;
    private TextView tv_tips;
    private TextView tv_name;
    private View view_bottom_btn;
    private Button btn_cancel;
    private Button btn_confirm;
    private TextView tv_code;
    private TextView tv_copy;

    /**
     * Both buffers are filled by oauthApp on the worker thread and read afterwards on the UI
     * thread; codeBuf also feeds the copy action.
     */
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer codeBuf = new StringBuffer();
    private ProgressDialog mProgressDialog;
    private View titleBack;
    private ViewGroup rootView;
    private TextView titleTv;
    private JSONObject object;
    private Context context;

    public AuthorizationPop(final Context context, JSONObject object) {
        super(context);
        this.context  = context;
        this.object = object;
        initView();
        bindClick();
        initData();
    }

    private void auth() {
        // The progress dialog is created once and reused across repeated confirmations.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDilogUtil.getProgressDialog(context);
        }
        mProgressDialog.setTitle("请稍候...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Cleared before each attempt so a retry cannot show or copy an earlier code.
                codeBuf.setLength(0);
                final boolean success =
                        ((SurveyApp) context.getApplicationContext()).getSurveyLogic().oauthApp(codeBuf, appkey, machinecode, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // Success needs both a true result and a non-empty code; a true result
                        // with no code is still reported as a failure, with the text strErr holds.
                        if (!success || codeBuf.length() <= 0) {
                            ToastUtil.showMsgInCenterLong(context, "授权失败：" + strErr.toString());
                        } else {
                            refreshAuthRightView();
                        }
                    }
                });

            }
        });
    }

    private void bindClick() {
        titleBack.setOnClickListener(this);
        iv_icon.setOnClickListener(this);
        iv_auth_right.setOnClickListener(this);
        tv_tips.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        view_bottom_btn.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        tv_copy.setOnClickListener(this);
    }

    private void initData() {
        // A missing key makes getString throw; the toast reports it and the method returns,
        // leaving that field and the later ones null and the prompt text unset.
        try {
            appname= object.getString("appname");
            appIcon= object.getString("appIcon");
            appkey= object.getString("appkey");
            machinecode= object.getString("machinecode");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showMsgInCenterLong(context,"解析二维码失败："+e.getMessage());
            return;
        }
        // The icon is loaded only when appIcon is non-empty.
        if(!TextUtils.isEmpty(appIcon)){
            Glide.with(context).load(appIcon).into(iv_icon);
        }
        tv_tips.setText("是否授权登录？");
        tv_name.setText("【"+appname+"】");
    }

    private void initView() {
        rootView = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_authorization_layout, null);

        titleBack = rootView.findViewById(R.id.title_back);
        titleTv = rootView.findViewById(R.id.title_tv);
        titleTv.setText("扫码授权");

        iv_icon = rootView.findViewById(R.id.iv_icon);
        iv_auth_right = rootView.findViewById(R.id.iv_auth_right);
        tv_tips = rootView.findViewById(R.id.tv_tips);
        tv_name = rootView.findViewById(R.id.tv_name);
        view_bottom_btn = rootView.findViewById(R.id.view_bottom_btn);
        btn_cancel = rootView.findViewById(R.id.btn_cancel);
        btn_confirm = rootView.findViewById(R.id.btn_confirm);
        tv_code = rootView.findViewById(R.id.tv_code);
        tv_copy = rootView.findViewById(R.id.tv_copy);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Full-screen size with a half-transparent black background dims what lies behind;
        // focusable lets the popup receive key input.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    private void refreshAuthRightView() {
        // 授权成功界面
        iv_auth_right.setVisibility(View.VISIBLE);
        tv_tips.setText("请将下面的“激活码”输入");
        view_bottom_btn.setVisibility(View.GONE);
        tv_code.setVisibility(View.VISIBLE);
        tv_code.setText(codeBuf.toString());
        tv_copy.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the back, cancel, confirm and copy views act; the other registered views fall
        // through the switch with no effect.
        switch (v.getId()) {
            case R.id.title_back:
                this.dismiss();
                break;
            case R.id.btn_cancel:
                this.dismiss();
                break;
            case R.id.btn_confirm:
                auth();
                break;
            case R.id.tv_copy:
                String code = codeBuf.toString();
                // With no code yet, nothing is copied and no toast appears.
                if(TextUtils.isEmpty(code)) break;
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText(null,
                        code));
                ToastUtil.showMsg(context,"已复制到粘贴板");
                break;
        }
    }

}
