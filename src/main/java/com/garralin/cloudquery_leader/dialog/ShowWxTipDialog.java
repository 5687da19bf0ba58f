/*
 * A centered prompt asks the user to bind a Wx account, built on BaseCenterDialog with the
 * dialog_bind_wx layout. All three of its controls dismiss the dialog. Two of them also store a
 * flag under the key show_wx_tips in the user preference store, and only btn_close calls the
 * Listener.
 */
package com.garralin.cloudquery_leader.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;

@SuppressLint("ValidFragment")
public class ShowWxTipDialog extends BaseCenterDialog {
    private Context mContext;
    private Listener mListener;

    RelativeLayout dialog_close;
    Button btn_not_tip;
    Button  btn_close;

    public ShowWxTipDialog(Context _context,Listener _listener){
        mContext = _context;
        mListener = _listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_bind_wx;
    }

    @Override
    public boolean getCancelBack() {
        return true;
    }

    @Override
    public boolean getCancelOutside() {
        return false;
    }

    @Override
    protected void initView(View convertView) {
        // Keeps the screen awake while this dialog's window is visible.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        dialog_close = convertView.findViewById(R.id.dialog_close); //dialog关闭事件
        btn_not_tip = convertView.findViewById(R.id.btn_not_tip);
        btn_close = convertView.findViewById(R.id.btn_close);

        /**
         * 关闭
         */
        dialog_close.setOnClickListener(v -> {
            // A plain close that leaves the stored flag unchanged.
            getDialog().dismiss();
        });

        /**
         * 后续不再提醒
         */
        btn_not_tip.setOnClickListener(v -> {
            // Stores false, marking the prompt as not to be shown again.
            SharedPrefrencesUtil.saveData(mContext,"user","show_wx_tips",false);
            getDialog().dismiss();
        });

        /**
         * 通知绑定微信，并关闭dialog
         */
        btn_close.setOnClickListener(v -> {
            // Stores true, which keeps the prompt enabled, then notifies the listener before
            // closing.
            SharedPrefrencesUtil.saveData(mContext,"user","show_wx_tips",true);
            if (mListener!=null){
                mListener.onWxBind();
            }
            getDialog().dismiss();
        });

    }



    public interface Listener{
        void onWxBind();
    }


}
