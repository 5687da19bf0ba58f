/*
 * Shows a small, centred, untitled dialog with a text field and OK and Cancel buttons, and reports
 * which button was pressed to one registered listener. Window sizing is applied in the
 * constructors and again in onCreate, and the buttons are wired only after onCreate has set the
 * content view. OK with an empty field shows a toast and stops; otherwise it calls onOk and leaves
 * the dialog open, while Cancel notifies the listener and then dismisses.
 */
package com.garralin.cloudquery_leader.interestpoint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.DensityUtil;

//添加新兴趣点组
public class AddNewGroupDialog extends Dialog {
    private OnAddNewGroupActionListener actionListener;


    public AddNewGroupDialog(Context context) {
        super(context);
        init();
    }

    public AddNewGroupDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }


    /**
     * Called from the constructors so requestWindowFeature comes before any content is set; the
     * width is 180 dp converted to pixels, and the height wraps the content.
     */
    private void init(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DensityUtil.dip2px(getContext(),180);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }


    private void initView(){
        TextView cancelTv = findViewById(R.id.cancel);
        TextView okTv = findViewById(R.id.ok);
        final EditText editEt = findViewById(R.id.edit_et);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null){
                    actionListener.onCancel();
                }
                // Runs after the listener call, and also when no listener is set.
                dismiss();
            }
        });


        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null or empty text stops here, before the listener; onOk takes no arguments, so
                // the typed name is not handed over by this call.
                if (editEt.getText() == null || editEt.getText().toString().equals("")){
                    Toast.makeText(getContext(),"请输入组名",Toast.LENGTH_SHORT).show();
                    return;
                }

                if (actionListener != null){
                    actionListener.onOk();
                }
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Repeats the constructor's window setup; it comes before setContentView, as
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_new_interest_group_layout);
        getWindow().setGravity(Gravity.CENTER);
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DensityUtil.dip2px(getContext(),180);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        initView();
    }




    /**
     * The click handlers read this field at click time, so it can be set before or after the
     * dialog is shown.
     */
    public void setActionListener(OnAddNewGroupActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface OnAddNewGroupActionListener{
        void onOk();
        void onCancel();
    }
}
