/*
 * Untitled dialog that shows one text and offers a button to copy it to the clipboard, after which
 * the dialog closes. setCopyContent should be called before the dialog is first shown, because
 * onCreate is the only place that puts the text on screen.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.ToastUtil;

/**
 * 对话框
 */
public class DeviceDialog extends Dialog
{
    /**
     * Null means nothing is displayed or copied.
     */
    private String mCopyContent;
    public DeviceDialog(Context context)
    {
        super(context);
        // Requested in the constructor so that it precedes the setContentView call in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_device);

        TextView deviceTv = findViewById(R.id.dlg_device_tv);

        Button copyBtn = findViewById(R.id.dlg_device_btn_copy);

        if(mCopyContent != null)
            deviceTv.setText(mCopyContent);

        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The copy uses the value at click time; the dialog closes whether or not anything
                // was copied.
                if(mCopyContent != null){
                    clip.setPrimaryClip(ClipData.newPlainText(null, mCopyContent));
                    ToastUtil.showMsg(getContext(),"已将用户密码复制到粘贴板");
                }
                dismiss();//关闭弹窗
            }
        });
    }

    /**
     * After onCreate has run, a new value changes only what the button copies, not the displayed
     * text.
     */
    public void setCopyContent(String content){
        mCopyContent = content;
    }
}
