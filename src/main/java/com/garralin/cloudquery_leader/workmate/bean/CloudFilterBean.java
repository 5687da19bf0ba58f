/*
 * Holds the filter and sort choices for a work group's list of cloud query shares.
 * ChatDbManager.getAllCloudServiceMessageByBasicId turns userType, the three state flags and
 * timeSort into its WHERE and ORDER BY clauses.
 */
package com.garralin.cloudquery_leader.workmate.bean;

import com.garralin.cloudquery_leader.app.SortType;

import java.io.Serializable;

/**
 * 工作组云查询分享列表的筛选条件
 */
public class CloudFilterBean implements Serializable {

    /**
     * Only 0 and 1 add a sender condition in that query; -1, the default, and any other value show
     * both.
     */
    private int userType = -1;                  //-1不限 1我的 0他人分享
    /**
     * The three state flags combine with OR. When all three are false no state condition is added,
     * so shares in every state show.
     */
    private boolean nonw;                       //未保存
    private boolean saved;                      //已保存
    private boolean caceled;                    //已取消
    /**
     * The query sorts oldest first only for Asc; any other value, including the default Desc,
     * gives newest first.
     */
    private SortType timeSort = SortType.Desc;  //时间排序
    private SortType nameSort = SortType.None;  //编号排序

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isNonw() {
        return nonw;
    }

    public void setNonw(boolean nonw) {
        this.nonw = nonw;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isCaceled() {
        return caceled;
    }

    public void setCaceled(boolean caceled) {
        this.caceled = caceled;
    }

    public SortType getTimeSort() {
        return timeSort;
    }

    public void setTimeSort(SortType timeSort) {
        this.timeSort = timeSort;
    }

    public SortType getNameSort() {
        return nameSort;
    }

    public void setNameSort(SortType nameSort) {
        this.nameSort = nameSort;
    }
}
