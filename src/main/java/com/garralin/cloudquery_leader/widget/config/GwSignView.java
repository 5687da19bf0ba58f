package com.garralin.cloudquery_leader.widget.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.wyjz.util.Base64;

/**
 * 签名类字段的一行：显示已有签名图片，点击签名区域由监听者打开签名页
 */
public class GwSignView {
    private TaskField taskField;
    private View rootView;
    private ImageView sign_img;
    private OnSignListener onSignListener;

    public GwSignView(Context context, TaskField taskField) {
        this.taskField = taskField;
        rootView = LayoutInflater.from(context).inflate(R.layout.gw_sign_layout, null);
        TextView need_edit = rootView.findViewById(R.id.need_edit);
        TextView alian_name = rootView.findViewById(R.id.sign_alian_name);
        View sign_view = rootView.findViewById(R.id.sign_view);
        sign_img = rootView.findViewById(R.id.sign_img);
        alian_name.setText(taskField.f_alias + ":");
        need_edit.setVisibility(taskField.canBeNull() ? View.GONE : View.VISIBLE);
        if (taskField.getValue() != null) {
            setSignResult(String.valueOf(taskField.getValue()));
        }
        sign_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSignListener != null) {
                    onSignListener.onSendSign(GwSignView.this.taskField);
                }
            }
        });
    }

    public View getView() {
        return rootView;
    }

    /**
     * 显示签名结果（Base64 编码的图片）
     */
    public void setSignResult(String base64) {
        if (TextUtils.isEmpty(base64)) {
            sign_img.setImageBitmap(null);
            return;
        }
        byte[] bytes = Base64.decode(base64);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        sign_img.setImageBitmap(bitmap);
    }

    public void setOnSignListener(OnSignListener onSignListener) {
        this.onSignListener = onSignListener;
    }

    public interface OnSignListener {
        void onSendSign(TaskField taskField);
    }
}
