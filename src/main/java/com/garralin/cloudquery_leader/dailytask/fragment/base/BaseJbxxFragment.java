/*
 * Adds to BaseFragment the steps for loading a task's baseline values and copying the input into a
 * TaskPrj.
 */
package com.garralin.cloudquery_leader.dailytask.fragment.base;

import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;

public abstract class BaseJbxxFragment extends BaseFragment {

    /**
     * 设置原始任务对象
     */
    public abstract void setOriginPrj(TaskPrj prj);

    /**
     * 把界面数据保存到TaskPrj里面
     */
    public abstract void save(TaskPrj prj);
}
