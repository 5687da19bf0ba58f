/*
 * Shows and edits the basic info of a TaskDczfPrj. setOriginPrj stores name, address and
 * description as originals and fills the views, checkChange compares the current field text with
 * those originals, and save writes the edited text back into a project passed in. The project
 * given to the constructor is loaded in onCreateView, where name and description are enabled only
 * when its source type is 1. A global-layout listener reports keyboard visibility to the
 * registered OnKeyBoardLister. Before the view exists, checkChange returns false and save writes
 * nothing.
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
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.util.StringUtil;

/**
 * 调查走访项目的基本信息：名称、编号、行政区、地址（可改）、图斑位置和描述（可改）
 */
public class DCZFJbxxFragment extends BaseJbxxFragment {
    private EditText etName;
    private TextView tvCode, tvXzqmc, tvTbAddress;
    private EditText etAddress;
    private EditText etDesc;
    private Context mContext;
    private View rootView;
    private TaskDczfPrj prj;

    /**
     * Originals as passed through StringUtil.getString in setOriginPrj; checkChange and save
     * compare the live field text with these.
     */
    private String originName;
    private String originAddress;
    private String originDesc;

    private OnKeyBoardLister onKeyBoardLister;

    /**
     * With this constructor prj stays null, so onCreateView loads nothing and leaves name and
     * description in their layout-defined enabled state.
     */
    public DCZFJbxxFragment() {

    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public DCZFJbxxFragment(TaskDczfPrj prj) {
        this.prj = prj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        rootView = inflater.inflate(R.layout.fragment_dczf_jbxx, container, false);
        etName = (EditText) rootView.findViewById(R.id.etName);
        tvCode = (TextView) rootView.findViewById(R.id.tvCode);
        tvXzqmc = (TextView) rootView.findViewById(R.id.tvXzqmc);
        etAddress = (EditText) rootView.findViewById(R.id.etAddress);
        tvTbAddress = (TextView) rootView.findViewById(R.id.tvTbAddress);
        etDesc = (EditText) rootView.findViewById(R.id.etDesc);
        if (prj != null) {
            setOriginPrj(prj);
            // 只有自己新建的项目可以改名称和描述
            boolean editable = prj.getSourceType() == 1;
            etName.setEnabled(editable);
            etDesc.setEnabled(editable);
        }
        //把键盘弹出状态告诉监听者：不可见区域超过根视图高度的1/3时视为键盘弹出
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener may be registered after the view is built, and getActivity() is
                // null once the fragment is detached, so both are checked before reading the
                // window.
                if (onKeyBoardLister == null || getActivity() == null) {
                    return;
                }
                Rect rect = new Rect();
                View decorView = getActivity().getWindow().getDecorView();
                decorView.getWindowVisibleDisplayFrame(rect);
                int rootHeight = decorView.getRootView().getHeight();
                // Example: rootHeight 1920 and rect.bottom 1000 give 920, which is more than 640,
                // so the keyboard counts as shown; a bottom of 1850 gives 70 and counts as hidden.
                onKeyBoardLister.showBaord(rootHeight - rect.bottom > rootHeight / 3);
            }
        });
        return rootView;
    }

    @Override
    public boolean checkChange() {
        if (rootView == null) {
            return false;
        }
        // Text is compared untrimmed, so adding only a trailing space already counts as a change.
        return !getText(etName).equals(originName) || !getText(etAddress).equals(originAddress)
                || !getText(etDesc).equals(originDesc);
    }

    private String getText(EditText et) {
        // Maps a null Editable to an empty string so the equals calls above never see null.
        return et.getText() == null ? "" : et.getText().toString();
    }

    @Override
    public void save(TaskPrj taskPrj) {
        // Any other TaskPrj subtype, or a call before the view exists, leaves taskPrj untouched.
        if (taskPrj instanceof TaskDczfPrj && rootView != null) {
            TaskDczfPrj p = (TaskDczfPrj) taskPrj;
            p.setPrjName(getText(etName));
            // Once set to true, the address-edited flag is not reset here, even if a later save
            // restores the original address.
            if (!getText(etAddress).equals(originAddress)) {
                // 用户改过的地址，不再被定位得到的地址覆盖
                p.setAddrEdit(true);
            }
            p.setAddress(getText(etAddress));
            p.setDesc(getText(etDesc));
        }
    }

    @Override
    public void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public void setOriginPrj(TaskPrj taskPrj) {
        // Non-TaskDczfPrj values are ignored. Before the view exists only the originals are
        // stored; onCreateView later reloads from the constructor's prj, not from this argument.
        if (taskPrj instanceof TaskDczfPrj) {
            TaskDczfPrj p = (TaskDczfPrj) taskPrj;
            originName = StringUtil.getString(p.getPrjName(), "null", "");
            originAddress = StringUtil.getString(p.getAddress(), "null", "");
            originDesc = StringUtil.getString(p.getDesc(), "null", "");
            // The code, region name and map-spot address are display-only and are not tracked as
            // originals.
            if (rootView != null) {
                etName.setText(originName);
                tvCode.setText(StringUtil.getString(p.getCode(), "null", ""));
                tvXzqmc.setText(StringUtil.getString(p.getXzqmc(), "null", ""));
                etAddress.setText(originAddress);
                tvTbAddress.setText(StringUtil.getString(p.getTbAddress(), "null", ""));
                etDesc.setText(originDesc);
            }
        }
    }
}
