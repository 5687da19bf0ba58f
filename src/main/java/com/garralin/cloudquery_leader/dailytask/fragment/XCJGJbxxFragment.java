/*
 * Basic-info form for a patrol and supervision project (TaskXcJgPrj). The name and remark are
 * editable EditTexts, while number, zone, patrol type and area are read-only TextViews.
 * setOriginPrj snapshots the two editable values, checkChange compares the fields against that
 * snapshot, and save writes them back into a project. The fragment also reports soft-keyboard
 * visibility to a registered listener through a global layout listener, which is added in
 * onCreateView and removed in onDestroyView.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.util.StringUtil;

/**
 * 巡查监管项目的基本信息：名称（可改）、编号、位置、巡查类型、面积和备注（可改）
 */
public class XCJGJbxxFragment extends BaseJbxxFragment {
    private EditText etName;
    private TextView tvPrjNum, tvZone, tvXclx, tvArea;
    private EditText etBz;
    /**
     * Kept here for this fragment's own use; both are set in onCreateView, and rootView doubles as
     * the "view is built" check.
     */
    private Context mContext;
    private View rootView;
    private TaskXcJgPrj prj;

    /**
     * These stay null until setOriginPrj receives a TaskXcJgPrj. While they are null, checkChange
     * reports a change once the view exists, because equals(null) is false.
     */
    private String originName;
    private String originBz;

    private OnKeyBoardLister onKeyBoardLister;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public XCJGJbxxFragment() {

    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public XCJGJbxxFragment(TaskXcJgPrj prj) {
        this.prj = prj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        rootView = inflater.inflate(R.layout.fragment_xcjg_jbxx, container, false);
        etName = (EditText) rootView.findViewById(R.id.etName);
        tvPrjNum = (TextView) rootView.findViewById(R.id.tvPrjNum);
        tvZone = (TextView) rootView.findViewById(R.id.tvZone);
        tvXclx = (TextView) rootView.findViewById(R.id.tvXclx);
        tvArea = (TextView) rootView.findViewById(R.id.tvArea);
        etBz = (EditText) rootView.findViewById(R.id.etBz);
        if (prj != null) {
            setOriginPrj(prj);
        }
        //把键盘弹出状态告诉监听者：不可见区域超过根视图高度的1/3时视为键盘弹出
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Without a listener, or once the fragment is detached, there is nothing to notify
                // or no window to measure.
                if (onKeyBoardLister == null || getActivity() == null) {
                    return;
                }
                Rect rect = new Rect();
                View decorView = getActivity().getWindow().getDecorView();
                decorView.getWindowVisibleDisplayFrame(rect);
                int rootHeight = decorView.getRootView().getHeight();
                // Example: a root height of 1920 with a visible bottom of 1100 hides 820 px, which
                // is over 640 (one third), so the keyboard is reported shown. A visible bottom of
                // 1800 hides 120 px and is reported hidden.
                onKeyBoardLister.showBaord(rootHeight - rect.bottom > rootHeight / 3);
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The listener is detached with the view so it no longer runs against a destroyed layout.
        if (rootView != null && layoutListener != null) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        super.onDestroyView();
    }

    private String getText(EditText et) {
        // Unlike a trimmed comparison, a trailing space counts as an edit here: "A " differs from
        // an original "A".
        return et.getText() == null ? "" : et.getText().toString();
    }

    @Override
    public boolean checkChange() {
        if (rootView == null) {
            return false;
        }
        return !getText(etName).equals(originName) || !getText(etBz).equals(originBz);
    }

    @Override
    public void save(TaskPrj taskPrj) {
        if (taskPrj instanceof TaskXcJgPrj && rootView != null) {
            TaskXcJgPrj p = (TaskXcJgPrj) taskPrj;
            p.setPrjName(getText(etName));
            p.setBz(getText(etBz));
        }
    }

    @Override
    public void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public void setOriginPrj(TaskPrj taskPrj) {
        if (taskPrj instanceof TaskXcJgPrj) {
            TaskXcJgPrj p = (TaskXcJgPrj) taskPrj;
            originName = StringUtil.getString(p.getPrjName(), "null", "");
            originBz = StringUtil.getString(p.getBz(), "null", "");
            if (rootView != null) {
                etName.setText(originName);
                tvPrjNum.setText(StringUtil.getString(p.getPrjNum(), "null", ""));
                tvZone.setText(StringUtil.getString(p.getZone(), "null", ""));
                tvXclx.setText(StringUtil.getString(p.getXclx(), "null", ""));
                tvArea.setText(StringUtil.getString(p.getArea(), "null", ""));
                etBz.setText(originBz);
            }
        }
    }
}
