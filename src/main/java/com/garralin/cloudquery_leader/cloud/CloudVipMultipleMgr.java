/*
 * Manages a full-screen query screen with three text inputs and a send button, shown inside the
 * shared UI container. The layout is inflated on the first addLayout and kept while it is only
 * hidden. destroyLayout removes and drops it, so the next show inflates it again. Pressing back
 * runs the base handling and then destroys the layout.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.util.ViewUtil;

public class CloudVipMultipleMgr extends BaseUIMgr {

    private ViewGroup queryVipMultipleLayout;

    private TextView tvTittle;
    private View backView;
    private EditText etQueryName;
    private EditText etQueryLayer;
    private EditText etQueryInfo;
    private Button btnSend;

    public CloudVipMultipleMgr(Context context, ViewGroup container,
                               UIManager manager) {
        super(context, container, manager);
    }


    /**
     * Inflates the layout and looks up its views. backView must be found before initClick attaches
     * its click handler. initClick must also run before the three fields are set up, because it
     * creates the focus listener they share, and attaching that listener earlier would pass null.
     */
    private void initUI(){
        queryVipMultipleLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_query_multiple, null);
        backView = queryVipMultipleLayout.findViewById(R.id.title_back);
        initClick();
        tvTittle = queryVipMultipleLayout.findViewById(R.id.title_tv);
        tvTittle.setText("描述查询");
        etQueryName = queryVipMultipleLayout.findViewById(R.id.et_multiple_query_name);
        etQueryName.setOnFocusChangeListener(onFocusChangeListener);
        etQueryLayer = queryVipMultipleLayout.findViewById(R.id.et_multiple_query_layer);
        etQueryLayer.setOnFocusChangeListener(onFocusChangeListener);
        etQueryInfo = queryVipMultipleLayout.findViewById(R.id.et_multiple_query_info);
        etQueryInfo.setOnFocusChangeListener(onFocusChangeListener);
        btnSend = queryVipMultipleLayout.findViewById(R.id.btn_query_multiple);
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               backBtnClick();
            }
        });
        // hide the hint while the field has focus and restore it afterwards
        onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (hasFocus) {
                    // The hint is stored in the tag only when the field gains focus, so restoring
                    // it on focus loss relies on the field having gained focus first.
                    editText.setTag(editText.getHint().toString());
                }
                editText.setHint(hasFocus ? "" : editText.getTag().toString());
            }
        };
    }

    /**
     * Shared by all three input fields; it is null until initClick has run.
     */
    private View.OnFocusChangeListener onFocusChangeListener ;

    @Override
    public boolean isLayoutInStack() {
        return super.isLayoutInStack();
    }

    @Override
    public void removeLayout() {
        super.removeLayout();
    }

    @Override
    public void backBtnClick() {
        super.backBtnClick();
        destroyLayout();
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).hideMap();
    }

    @Override
    public void showLayoutFromStack() {
      // Unlike showLayout, re-adding from the back stack skips the base showLayout and does not
      // hide the map.
      addLayout();

    }

    @Override
    protected void addLayout() {
        // If the layout is already in the container, it is only made visible again, since
        // hiddenLayout just set it to GONE. Otherwise it is inflated when nothing has created it
        // yet or destroyLayout dropped it, then added so it fills the container.
        if (!ViewUtil.checkViewAdded(mUiContainer, queryVipMultipleLayout)) {
            if (queryVipMultipleLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(queryVipMultipleLayout, params);
        } else {
            queryVipMultipleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isVisible() {
        return queryVipMultipleLayout != null && queryVipMultipleLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void destroyLayout() {
        if (queryVipMultipleLayout != null) {
            mUiContainer.removeView(queryVipMultipleLayout);
            // Clearing the reference makes isVisible report false and forces the next addLayout to
            // inflate a new layout.
            queryVipMultipleLayout = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (queryVipMultipleLayout != null) {
            queryVipMultipleLayout.setVisibility(View.GONE);
        }
    }
}
