/*
 * A dialog lists the given devices by name and lets the user pick one before confirming. Tapping a
 * row stores its position in chooseIndex and redraws the list so that row is highlighted. The
 * right button passes the device at that position to the registered listener after dismissing, and
 * the left button only dismisses. The title may be set before or after the dialog is created, and
 * setWH or setWidth size the window relative to the screen.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.lanlanix.device.Device;

import java.util.List;

public class LanlanixDeviceSelectDialog extends Dialog {
    private TextView tv_title;
    private String title;

    private final Context context;
    private final List<Device> mDevicesList;
    /**
     * -1 means nothing is chosen; otherwise it is a row position in mDevicesList, read by the row
     * adapter and the confirm button.
     */
    private int chooseIndex = -1;

    public LanlanixDeviceSelectDialog(Context context, List<Device> devices) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        // The caller's list is kept by reference, so later changes to it show up in the rows and
        // in the device handed to the listener.
        this.mDevicesList = devices;
        chooseIndex = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_lanlanix_device);
        // A colour value of 0 is fully transparent, so only the layout's own background is
        // visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        tv_title = this.findViewById(R.id.dlg_logoff_btn_cancel);
        // A title given through setTitle before creation is applied here; a null or empty title
        // falls back to the default prompt.
        if (TextUtils.isEmpty(title))
            tv_title.setText("请选择");
        else
            tv_title.setText(title);

        ListView lv = this.findViewById(R.id.lv);
        MyAdapter adapter = new MyAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Redraw only on a real change; notifyDataSetChanged reruns getView for the
                // visible rows, recolouring both the old and the new choice.
                if (chooseIndex != position) {
                    chooseIndex = position;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        TextView lBtn = this.findViewById(R.id.dlg_btn_left);
        TextView rBtn = this.findViewById(R.id.dlg_btn_right);
        lBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with no row chosen shows a toast and leaves the dialog open.
                if (chooseIndex == -1) {
                    ToastUtil.showMsg(context, "请先选择要连接的设备");
                    return;
                }
                dismiss();
                if (onDialogListener != null)
                    onDialogListener.onChoose(mDevicesList.get(chooseIndex));
            }
        });
    }

    private OnChooseDialogListener onDialogListener;

    public void setOnChoiceDialogListener(OnChooseDialogListener listener) {
        onDialogListener = listener;
    }

    /**
     * Before onCreate tv_title is still null, so the text is only stored and applied later.
     */
    public void setTitle(String title) {
        this.title = title;
        if (tv_title != null)
            tv_title.setText(title);
    }

    /**
     * w and h are fractions of the display size, e.g. w = 0.8 on a 1080-pixel-wide display gives a
     * width of 864. The context must be an Activity, or the cast throws, and a null argument fails
     * on unboxing.
     */
    public void setWH(Double w, Double h) {
        // 获取Dialog布局参数
        Window dialogWindow = getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = (int) (d.getHeight() * h); // 高度
        lp.width = (int) (d.getWidth() * w); // 宽度
        dialogWindow.setAttributes(lp);
    }

    public void setWidth(Double w) {
        Window dialogWindow = getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (d.getWidth() * w); // 宽度
        dialogWindow.setAttributes(lp);
    }


    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list yields zero rows instead of failing.
            return mDevicesList == null ? 0 : mDevicesList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are identified only by position, so the null item and zero id are never used by
            // this dialog.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call rather than reusing convertView, so each row's
            // colours come solely from the chooseIndex comparison below.
            View view = LayoutInflater.from(context).inflate(R.layout.item_areasel, null);
            TextView tv = view.findViewById(R.id.item_areasel_tv);
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextSize(18f);
            Log.d("LanlaNixUtil", "getView: " + position + "======" + mDevicesList.get(position).getName());
            tv.setText(mDevicesList.get(position).getName());
            if (chooseIndex == position) {
                view.setBackgroundResource(R.color.blue);
                tv.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                view.setBackgroundResource(R.color.transparent);
                tv.setTextColor(context.getResources().getColor(R.color.color_444444));
            }
            return view;
        }
    }

    /**
     * Implemented by the caller to receive the device confirmed with the right button.
     */
    public interface OnChooseDialogListener {
        void onChoose(Device newDevice);

    }
}
