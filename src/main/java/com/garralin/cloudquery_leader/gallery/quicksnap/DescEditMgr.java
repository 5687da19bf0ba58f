/*
 * Shows a full-screen editor for the field situation description and writes the text back to an
 * ExternalSituationFragment. showLayout(fragment, desc) stores the fragment, adds the layout and
 * pre-fills the text; the title's right button passes the text to the fragment and closes, while
 * back closes without saving. Closing removes the view and drops the reference, so the next show
 * inflates a fresh layout.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.util.ViewUtil;

public class DescEditMgr extends BaseUIMgr implements View.OnClickListener{
    private ViewGroup descEditLayout;
    private LinearLayout titleBack;
    private TextView titleTv;
    private TextView titleRightTv;
    private EditText edit;

    /**
     * Target of the finished text; it must be set through showLayout(fragment, desc) before the
     * right title button is clicked.
     */
    private ExternalSituationFragment fragment;

    public DescEditMgr(Context context, ViewGroup parentContainer, UIManager uiManager) {
        super(context, parentContainer, uiManager);
    }

    /**
     * Inflates only when no layout exists, then looks up the views and attaches the title
     * listeners.
     */
    private void initUI(){
        if(descEditLayout == null){
            descEditLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.wy_desc_edit_layout, null);
        }

        titleBack = descEditLayout.findViewById(R.id.title_back);
        titleTv = descEditLayout.findViewById(R.id.title_tv);
        titleRightTv = descEditLayout.findViewById(R.id.title_right_tv);
        edit = descEditLayout.findViewById(R.id.edit);


        titleTv.setText("外业情况描述");

        titleBack.setOnClickListener(this);

        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("完成");
        titleRightTv.setOnClickListener(this);
    }

    @Override
    protected void addLayout() {
        // If the layout is not already in the container it is created when needed and added at
        // full size; if it is already there it is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, descEditLayout)) {
            if(descEditLayout == null){
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(descEditLayout, layoutParams);
        } else {
            descEditLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        super.backBtnClick();
        destroyLayout();
    }

    @Override
    public void destroyLayout() {
        // Setting the field to null is what makes addLayout inflate a new view next time.
        if(descEditLayout != null){
            mUiContainer.removeView(descEditLayout);
            descEditLayout = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if(descEditLayout != null){
            descEditLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return descEditLayout != null && descEditLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // No break: after passing the text to the fragment it falls through into the back
            // case, so saving also closes the screen.
            case R.id.title_right_tv:
                fragment.setDesc(edit.getText().toString());
            case R.id.title_back:
                backBtnClick();
                break;
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    /**
     * The text view only exists after showLayout has run initUI, so the pre-fill has to come after
     * it; a null or empty desc leaves the field as inflated.
     */
    public void showLayout(ExternalSituationFragment fragment, String desc) {
        this.fragment = fragment;
        showLayout();
        if(desc != null && !desc.equals("")){
            edit.setText(desc);
        }
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }
}
