/*
 * Shows a titleless dialog that lists cloud services by their bh value and hands the tapped one to
 * a listener. The constructor stores the list. onCreate inflates the layout and attaches an inner
 * adapter and a click handler, which dismisses the dialog before calling OnChoiceDialogListener.
 * setWH sizes the window as fractions of the display.
 */
package com.garralin.cloudquery_leader.cloud.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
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
import com.garralin.cloudquery_leader.cloud.bean.CloudService;

import java.util.List;

public class CloudClickSelectDialog extends Dialog {
    private List<CloudService> cloudServices;
    private Context context;

    public CloudClickSelectDialog(Context context,List<CloudService> cloudServices) {
        super(context);
        // Window features must be requested before content is set, so this runs here, ahead of
        // setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.cloudServices = cloudServices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_overlay);

        ListView lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(new MyAdapter());

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dismiss();
                // A listener must be set before a row is tapped. Position i indexes cloudServices
                // directly because the adapter shows the rows in list order.
                onDialogListener.choice(cloudServices.get(i));

            }
        });
    }

    private OnChoiceDialogListener onDialogListener;

    public void setOnChoiceDialogListener(OnChoiceDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }

    public interface OnChoiceDialogListener {
        void choice(CloudService cloudService);
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list gives an empty list view, while any non-null list gives one row per
            // service.
            return cloudServices == null ? 0 : cloudServices.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh, and convertView is ignored.
            View view = LayoutInflater.from(context).inflate(R.layout.item_areasel, null);
            TextView tv = (TextView) view.findViewById(R.id.item_areasel_tv);
            tv.setTextSize(18);
            tv.setText("编号 : " + cloudServices.get(position).bh);
            return view;
        }
    }

    /**
     * w and h are fractions of the default display size. For example, w = 0.8 on a display 1080
     * pixels wide gives a window 864 pixels wide.
     */
    public void setWH(Double w, Double h) {
        Window win = getWindow();

        // This cast requires the dialog to have been built with an Activity context.
        Activity activity = (Activity)context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.height = (int)(display.getHeight()* h);
        lp.width = (int)(display.getWidth() * w);
        win.setAttributes(lp);
    }
}
