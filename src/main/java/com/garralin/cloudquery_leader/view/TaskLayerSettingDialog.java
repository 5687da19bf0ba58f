/*
 * A bottom-anchored dialog for editing a TaskLayerConfig through three option groups: a marking
 * choice, a display-effect choice and one of five colors. setTaskLayerConfig() loads a config and
 * marks the matching options. Clicks in bindClick() keep exactly one option on per group, using
 * View.setSelected for the first two groups and the visibility of a check image for the colors. On
 * OK, each group is checked in turn and its choice is written back to the same config object as a
 * numeric code. The config is passed to OnOkListener only when all three groups have a choice.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.entity.TaskLayerConfig;

public class TaskLayerSettingDialog extends Dialog {
    /**
     * 是否标注
     */
    private LinearLayout bx;
    /**
     * bx and bxz form the two-way marking group; the OK handler reads which one is selected.
     */
    private LinearLayout bxz;

    /**
     * 显示效果
     */
    private LinearLayout ts;
    private LinearLayout bts;
    /**
     * ts, bts and btm form the three-way display-effect group.
     */
    private LinearLayout btm;

    /**
     * 颜色
     */
    private LinearLayout color1;
    private LinearLayout color2;
    private LinearLayout color3;
    private LinearLayout color4;
    private LinearLayout color5;

    private ImageView color1Sgin;
    private ImageView color2Sgin;
    private ImageView color3Sgin;
    private ImageView color4Sgin;
    /**
     * A visible check image marks the chosen color; the OK handler and setTaskLayerConfig read and
     * set color state only through these images.
     */
    private ImageView color5Sgin;

    private TextView taskLayerName;

    private TextView ok;

    private OnOkListener onOkListener;

    /**
     * The instance that OK writes into and hands to the listener; it must be set, non-null, before
     * OK is pressed, because its setters are called directly.
     */
    private TaskLayerConfig config;

    private StringBuffer error = new StringBuffer();

    public TaskLayerSettingDialog(Context context) {
        // Uses the bottom-sheet style resource when no theme is given.
        this(context, R.style.ActionSheetDialogStyle);
    }

    public TaskLayerSettingDialog(Context context, int themeResId) {
        super(context, themeResId);
        // init() runs in the constructor because requestWindowFeature must come before the content
        // view is set, and setContentView runs later, in onCreate.
        init();
    }

    /**
     * Each listener selects its own option and clears the others in the group, so at most one
     * option per group is on after a click.
     */
    private void bindClick() {
        bx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bx.setSelected(true);
                bxz.setSelected(false);
            }
        });

        bxz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bxz.setSelected(true);
                bx.setSelected(false);
            }
        });

        ts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ts.setSelected(true);
                bts.setSelected(false);
                btm.setSelected(false);
            }
        });

        bts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bts.setSelected(true);
                ts.setSelected(false);
                btm.setSelected(false);
            }
        });

        btm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btm.setSelected(true);
                ts.setSelected(false);
                bts.setSelected(false);
            }
        });

        color1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color1Sgin.setVisibility(View.VISIBLE);
                color2Sgin.setVisibility(View.INVISIBLE);
                color3Sgin.setVisibility(View.INVISIBLE);
                color4Sgin.setVisibility(View.INVISIBLE);
                color5Sgin.setVisibility(View.INVISIBLE);
            }
        });

        color2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color1Sgin.setVisibility(View.INVISIBLE);
                color2Sgin.setVisibility(View.VISIBLE);
                color3Sgin.setVisibility(View.INVISIBLE);
                color4Sgin.setVisibility(View.INVISIBLE);
                color5Sgin.setVisibility(View.INVISIBLE);
            }
        });

        color3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color1Sgin.setVisibility(View.INVISIBLE);
                color2Sgin.setVisibility(View.INVISIBLE);
                color3Sgin.setVisibility(View.VISIBLE);
                color4Sgin.setVisibility(View.INVISIBLE);
                color5Sgin.setVisibility(View.INVISIBLE);
            }
        });

        color4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color1Sgin.setVisibility(View.INVISIBLE);
                color2Sgin.setVisibility(View.INVISIBLE);
                color3Sgin.setVisibility(View.INVISIBLE);
                color4Sgin.setVisibility(View.VISIBLE);
                color5Sgin.setVisibility(View.INVISIBLE);
            }
        });

        color5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color1Sgin.setVisibility(View.INVISIBLE);
                color2Sgin.setVisibility(View.INVISIBLE);
                color3Sgin.setVisibility(View.INVISIBLE);
                color4Sgin.setVisibility(View.INVISIBLE);
                color5Sgin.setVisibility(View.VISIBLE);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The groups are checked in order: marking, then display effect, then color. The
                // config is changed as each group passes, so if a later check fails, the earlier
                // fields have already been written. No code here dismisses the dialog.
                if (!bx.isSelected() && !bxz.isSelected()) {
                    Toast.makeText(getContext(), "请选择是否标注！", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (bx.isSelected()) {
                        // Codes follow the option order: bx gives 1001 and bxz gives 1002.
                        config.setIsBz(1001);
                    } else if (bxz.isSelected()) {
                        config.setIsBz(1002);
                    }
                }

                if (!ts.isSelected() && !bts.isSelected() && !btm.isSelected()) {
                    Toast.makeText(getContext(), "请选择显示效果！", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (ts.isSelected()) {
                        // ts, bts and btm map to 1001, 1002 and 1003.
                        config.setXsxg(1001);
                    } else if (bts.isSelected()) {
                        config.setXsxg(1002);
                    } else if (btm.isSelected()) {
                        config.setXsxg(1003);
                    }
                }

                if (color1Sgin.getVisibility() == View.VISIBLE || color2Sgin.getVisibility() == View.VISIBLE
                        || color3Sgin.getVisibility() == View.VISIBLE || color4Sgin.getVisibility() == View.VISIBLE
                        || color5Sgin.getVisibility() == View.VISIBLE) {

                    // The five colors map to 1001 to 1005 in order. If more than one check image
                    // were visible, the lowest-numbered one would win.
                    if (color1Sgin.getVisibility() == View.VISIBLE) {
                        config.setColor(1001);
                    } else if (color2Sgin.getVisibility() == View.VISIBLE) {
                        config.setColor(1002);
                    } else if (color3Sgin.getVisibility() == View.VISIBLE) {
                        config.setColor(1003);
                    } else if (color4Sgin.getVisibility() == View.VISIBLE) {
                        config.setColor(1004);
                    } else if (color5Sgin.getVisibility() == View.VISIBLE) {
                        config.setColor(1005);
                    }

                    // The listener is optional; without one, OK still writes to the config but
                    // nobody is told.
                    if (onOkListener != null) {
                        onOkListener.onOk(config);
                    }
                } else {
                    Toast.makeText(getContext(), "请选择颜色！", Toast.LENGTH_SHORT).show();
                }


            }
        });

    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = getWindow();
        // Anchors the window to the bottom edge, takes the full screen width and removes the decor
        // padding so the sheet sits flush.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Looks up the views inside the task_layer_setting_layout set in onCreate, so this must run
     * after setContentView.
     */
    private void initView() {
        taskLayerName = findViewById(R.id.task_layer_name);
        bx = findViewById(R.id.bx);
        bxz = findViewById(R.id.bxz);
        ts = findViewById(R.id.ts);
        bts = findViewById(R.id.bts);
        btm = findViewById(R.id.btm);
        color1 = findViewById(R.id.color_1);
        color1Sgin = findViewById(R.id.color_1_sgin);
        color2 = findViewById(R.id.color_2);
        color2Sgin = findViewById(R.id.color_2_sgin);
        color3 = findViewById(R.id.color_3);
        color3Sgin = findViewById(R.id.color_3_sgin);
        color4 = findViewById(R.id.color_4);
        color4Sgin = findViewById(R.id.color_4_sgin);
        color5 = findViewById(R.id.color_5);
        color5Sgin = findViewById(R.id.color_5_sgin);

        ok = findViewById(R.id.ok);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_layer_setting_layout);

        initView();

        bindClick();

        // All check images start hidden, so no color is chosen until the user picks one or
        // setTaskLayerConfig marks one.
        color1Sgin.setVisibility(View.INVISIBLE);
        color2Sgin.setVisibility(View.INVISIBLE);
        color3Sgin.setVisibility(View.INVISIBLE);
        color4Sgin.setVisibility(View.INVISIBLE);
        color5Sgin.setVisibility(View.INVISIBLE);
    }

    public void setOnOkListener(OnOkListener onOkListener) {
        this.onOkListener = onOkListener;
    }

    /**
     * The option views are used without a null check, so this must run after onCreate has bound
     * them, for example after show(). It only turns options on and never clears one that is
     * already on. An unrecognized code leaves its group without a choice, and OK will then ask the
     * user to pick one. taskLayerName is the only view with a null check.
     */
    public void setTaskLayerConfig(TaskLayerConfig config) {

        this.config = config;
        if (config != null) {
            if (taskLayerName != null) {
                taskLayerName.setText(config.getTaskName());
            }

            if (config.getIsBz() == 1001) {
                bx.setSelected(true);
            } else if (config.getIsBz() == 1002) {
                bxz.setSelected(true);
            }

            if (config.getXsxg() == 1001) {
                ts.setSelected(true);
            } else if (config.getXsxg() == 1002) {
                bts.setSelected(true);
            } else if (config.getXsxg() == 1003) {
                btm.setSelected(true);
            }

            if (config.getColor() == 1001) {
                color1Sgin.setVisibility(View.VISIBLE);
            } else if (config.getColor() == 1002) {
                color2Sgin.setVisibility(View.VISIBLE);
            } else if (config.getColor() == 1003) {
                color3Sgin.setVisibility(View.VISIBLE);
            } else if (config.getColor() == 1004) {
                color4Sgin.setVisibility(View.VISIBLE);
            } else if (config.getColor() == 1005) {
                color5Sgin.setVisibility(View.VISIBLE);
            }
        }
    }


    public interface OnOkListener {
        void onOk(TaskLayerConfig config);
    }

}
