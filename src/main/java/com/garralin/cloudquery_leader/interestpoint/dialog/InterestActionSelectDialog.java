/*
 * Shows a full-width sheet at the bottom of the screen that lists actions as text rows and reports
 * the tapped row's position and label to a callback. The mode must be set with setType before the
 * dialog is created, because onCreate builds the rows from it: TYPE_INTEREST gives three labels,
 * and any other mode leaves the list empty. A row tap calls the callback only in TYPE_INTEREST
 * mode and then cancels the dialog 200 ms later; tapping the frame view or the cancel text cancels
 * it at once.
 */
package com.garralin.cloudquery_leader.interestpoint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import app.recycler.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣点操作 底部滑块
 */
public class InterestActionSelectDialog extends Dialog {


    private RecyclerView typeRecycler;
    private TextView cancelTv;

    private CommonAdapter<String> commonAdapter;
    /**
     * The only mode this class acts on; type defaults to 0, which matches nothing, so
     * setType(TYPE_INTEREST, ...) is needed before any rows or callbacks appear.
     */
    public  static final int TYPE_INTEREST  = 1;

    private int type;
    private String selStr;

    /**
     * Public and also settable through setSelCallback; it is read at click time, so a replacement
     * applies from the next tap.
     */
    public  ISelCallback selCallback;


    public InterestActionSelectDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public InterestActionSelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public InterestActionSelectDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.BOTTOM);
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    private void initView(){
        typeRecycler = findViewById(R.id.type_recycler);
        cancelTv = findViewById(R.id.cancel_tv);

        // cancel() is used here and below instead of dismiss(), so an OnCancelListener passed to
        // the three-argument constructor is notified too.
        findViewById(R.id.frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        typeRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL,false));

        commonAdapter = new CommonAdapter<String>(getContext(), String.class, R.layout.item_interest_action_layout) {
            @Override
            protected void convert(CommonViewHolder holder, final String s, final int i) {
                TextView tv = (TextView) holder.getView(R.id.text_tv);
                tv.setText(s);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position follows the label order built below: 0 is 重命名 (rename), 1
                        // is 删除 (delete) and 2 is 移动分组 (move group). For example, tapping 删除 calls
                        // onSelCallback(1, "删除").
                        if (selCallback != null && type == TYPE_INTEREST){
                            selCallback.onSelCallback(i,s);
                        }

                        // Posted 200 ms later on a Handler bound to the current thread's looper,
                        // so the callback finishes first and the dialog then closes, even when no
                        // callback is set.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InterestActionSelectDialog.this.cancel();
                            }
                        },200);

                    }
                });
            }
        };

        // Checked only once in onCreate; calling setType after the dialog has been created does
        // not rebuild the list.
        if (this.type == TYPE_INTEREST){
            List list = new ArrayList<>();
            list.add("重命名");
            list.add("删除");
            list.add("移动分组");
            commonAdapter.setItems(list);
        }

        typeRecycler.setAdapter(commonAdapter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interest_action_dialog_layout);
        initView();
    }


    public void setSelCallback(ISelCallback selCallback) {
        this.selCallback = selCallback;
    }

    /**
     * Must be called before the first show for the mode to affect the rows; str is only stored.
     */
    public void setType(int type,String str) {
        this.type = type;
        this.selStr = str;
    }

    public interface  ISelCallback{
        void  onSelCallback(int position,String str);
    }
}
