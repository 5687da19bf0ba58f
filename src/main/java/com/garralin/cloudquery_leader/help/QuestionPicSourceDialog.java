/*
 * Untitled dialog that offers two sources for a picture: taking a new photo or choosing an
 * existing one. Whichever button is tapped reports the position given to the constructor to the
 * optional listener, and the dialog then dismisses itself.
 */
package com.garralin.cloudquery_leader.help;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garralin.cloudquery_leader.R;

public class QuestionPicSourceDialog extends Dialog {
    private OnPicSourceClickListener onDialogListener;
    private int position;

    public QuestionPicSourceDialog(@NonNull Context context, int position) {
        super(context);
        // The title feature is requested in the constructor, before onCreate calls setContentView,
        // because window features must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_pic_source_type);
        TextView take_btn = findViewById(R.id.dlg_pic_take_btn);
        TextView choose_btn = findViewById(R.id.dlg_pic_choose_btn);
        take_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, either button simply closes the dialog.
                if (onDialogListener != null) onDialogListener.takepic(position);
                dismiss();
            }
        });
        choose_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogListener != null) onDialogListener.choose(position);
                dismiss();
            }
        });
    }

    public void setOnPicSourceDialogListener(OnPicSourceClickListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }

    public interface OnPicSourceClickListener {
        void takepic(int position);
        void choose(int position);
    }
}
