/*
 * Edits one field of the user's profile. onCreate reads the field type and its current value from
 * the launching intent, fills the edit box, sets the title, and makes tv_right a save button that
 * passes the trimmed text to save. save checks the input on the UI thread and sends the update
 * from a background thread. It then returns to the UI thread to store the new value under the
 * "user" preferences and hand it back to the caller. The fields isUpdate and strErr carry the
 * background result and error text to that UI step.
 */
package com.garralin.cloudquery_leader;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garralin.cloudquery_leader.util.PhoneNumUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

/**
 * 修改个人信息的一项："extra_info_type" 为 1 手机号、3 业务领域、4 QQ、7 姓名，"extra_info" 为原值。
 * 保存成功后以 "result_info" 返回新值。
 */
public class ModifyPersonInfoActivity extends BaseActivity {
    /**
     * Any type code other than 3, 4 or 7 is handled as a phone number, both for the title in
     * onCreate and for the update branch and preference key in save.
     */
    private static final int TYPE_PHONE = 1;
    private static final int TYPE_YWLY = 3;
    private static final int TYPE_QQ = 4;
    private static final int TYPE_RNAME = 7;

    private EditText et_info;
    private int mType;
    private boolean isUpdate;
    /**
     * Passed to every update call to collect error text, which the UI step appends to the failure
     * message.
     */
    private StringBuffer strErr = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_person_info);
        // Defaults to TYPE_PHONE when the extra is absent, so a launch without a type edits the
        // phone number.
        mType = getIntent().getIntExtra("extra_info_type", TYPE_PHONE);
        et_info = findViewById(R.id.modify_info_et);
        et_info.setText(getIntent().getStringExtra("extra_info"));
        if (mType == TYPE_YWLY) {
            setTitle("业务领域");
        } else if (mType == TYPE_QQ) {
            setTitle("QQ");
        } else if (mType == TYPE_RNAME) {
            setTitle("姓名");
        } else {
            setTitle("手机号");
        }
        tv_right.setText("保存");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty in save's first check.
                save(et_info.getText().toString().trim());
            }
        });
    }

    private void save(final String value) {
        // Empty input stops here with a prompt, so no request is sent.
        if (TextUtils.isEmpty(value)) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入内容");
            return;
        }
        // Only the phone type gets a format check; a QQ number, name or business area is sent as
        // typed.
        if (mType == TYPE_PHONE && !PhoneNumUtil.isMobileNO(value)) {
            ToastUtil.showMsg(mContext, "手机号码不合法！");
            return;
        }
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                if (mType == TYPE_RNAME) {
                    // The name update needs the stored user id, read from the "user" preferences
                    // with "" as the default when none is saved.
                    String userId = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
                    isUpdate = app.getSurveyLogic().updateRname(userId, value, strErr);
                } else if (mType == TYPE_YWLY) {
                    // updateUserInfo takes the fields by position: business area goes in the fifth
                    // slot, QQ in the second and phone in the first, with every other slot null.
                    isUpdate = app.getSurveyLogic().updateUserInfo(null, null, null, null, value, null, null, strErr);
                } else if (mType == TYPE_QQ) {
                    isUpdate = app.getSurveyLogic().updateUserInfo(null, value, null, null, null, null, null, strErr);
                } else {
                    isUpdate = app.getSurveyLogic().updateUserInfo(value, null, null, null, null, null, null, strErr);
                }
                // Toasts, preference writes and finish run back on the UI thread after the
                // background request has set isUpdate.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isUpdate) {
                            ToastUtil.showMsgInCenterLong(mContext, "修改失败：" + strErr.toString());
                            return;
                        }
                        // 服务器修改成功后再更新本地保存的值
                        String key = mType == TYPE_RNAME ? "rname" : mType == TYPE_YWLY ? "ywly" : mType == TYPE_QQ ? "qq" : "phone_num";
                        // The key follows the same type order as the update branches, with
                        // phone_num as the fallback, so the local copy changes only after the
                        // server accepts the new value.
                        SharedPrefrencesUtil.saveData(mContext, "user", key, value);
                        Intent intent = new Intent();
                        intent.putExtra("result_info", value);
                        // On failure this step returns before reaching here, so the activity stays
                        // open and sets no result.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }
}
