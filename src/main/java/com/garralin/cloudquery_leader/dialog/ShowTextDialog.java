/*
 * An untitled dialog shows a title and a scrollable body of text, with a close icon. The layout is
 * set and the views are found in the constructor, so setTitle and setInfo take effect right after
 * construction, even before show().
 */
package com.garralin.cloudquery_leader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;

/**
 * 具备内容滚动的Dialog
 */
public class ShowTextDialog extends Dialog {

    private TextView title;
    private TextView info;
    private ImageView closeImg;

    public ShowTextDialog(Context context) {

        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.show_text_dialog_layout); //自定义的布局文件

        initView();

    }

    private void initView() {
        title = findViewById(R.id.dialog_title);
        info = findViewById(R.id.dialog_info);
        // Text taller than the view scrolls inside the TextView itself.
        info.setMovementMethod(ScrollingMovementMethod.getInstance());//滚动
        closeImg = findViewById(R.id.dialog_close);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel() rather than dismiss(), so any cancel listener also fires.
                cancel();
            }
        });
    }

    public void setInfo(String _info) {
        if (info != null)
            info.setText(_info);
    }

    public void setTitle(String _title) {
        if (title != null)
            title.setText(_title);
    }

}
