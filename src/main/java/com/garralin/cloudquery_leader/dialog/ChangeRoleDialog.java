/*
 * Shows a titleless confirmation dialog asking whether to switch the user to a given name, and
 * forwards yes and no taps to an optional listener. The buttons do not dismiss the dialog
 * themselves, so the listener must do so; taps before a listener is set do nothing.
 */
package com.garralin.cloudquery_leader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;

public class ChangeRoleDialog extends Dialog {

    private TextView name;
    private TextView yes;
    private TextView no;
    private OnChangeRoleListener changeRoleListener;
    public ChangeRoleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_role_layout);
        name = (TextView) findViewById(R.id.name);
        yes = (TextView) findViewById(R.id.yes);
        no = (TextView) findViewById(R.id.no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(changeRoleListener != null){
                    changeRoleListener.onYes();
                }
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(changeRoleListener != null){
                    changeRoleListener.onNo();
                }
            }
        });
    }


    public interface OnChangeRoleListener{
        void onYes();
        void onNo();
    }

    public void setChangeRoleListener(OnChangeRoleListener changeRoleListener) {
        this.changeRoleListener = changeRoleListener;
    }

    public void setName(String name_str) {
        // A null name is ignored and the previous text stays; otherwise the name goes on its own
        // line after the question.
        if( name_str != null){
            name.setText("是否需要将用户切换成："+"\n"+name_str+"?");
        }
    }
}
