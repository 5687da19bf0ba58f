/*
 * Contract for task fragments whose host must learn about keyboard visibility and must ask whether
 * the user changed any data.
 */
package com.garralin.cloudquery_leader.dailytask.fragment.base;

import androidx.fragment.app.Fragment;

/**
 * ClassName: BaseFragment
 * Function: 处理地址框键盘弹出Listener
 */

public abstract class BaseFragment extends Fragment {

    /**
     * 设置地址输入框键盘状态Listener
     */
    public abstract void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister);

    /**
     * 判断数据是否修改过
     */
    public abstract boolean checkChange();

    public interface OnKeyBoardLister {
        void showBaord(boolean isShow);
    }
}
