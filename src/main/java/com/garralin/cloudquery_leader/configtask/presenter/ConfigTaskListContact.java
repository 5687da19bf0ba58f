/*
 * Declares the calls a task-plot list presenter offers: loading, paging, searching, deleting and
 * sharing ConfigTaskTuban records, plus counts and a list of TaskField entries. It defines no
 * behaviour, so each implementing class decides how the data is fetched and how these calls
 * interact.
 */
package com.garralin.cloudquery_leader.configtask.presenter;

import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;

import java.util.List;

public interface ConfigTaskListContact {
    public void initDatas(String tubanType, FilterBean filterBean);
    public void loadMoreDatas(ConfigTaskInfo taskInfo, String searchName, List<ConfigTaskTuban> list, FilterBean filterBean);
    public void receiveTubanList(List<ConfigTaskTuban> list);
    public void searchDatas(ConfigTaskInfo taskInfo, String searchName, FilterBean filterBean);
    /**
     * Reports the outcome as a boolean and takes a caller-supplied StringBuffer for accompanying
     * text, the same out-buffer style the other classes use for strErr.
     */
    public boolean deleteConfigTaskTuban(ConfigTaskTuban tuban, StringBuffer ret);

    public List<TaskField> getNoValueFields();

    int getTubanSize();

    int getXfTubanSize();

    public void shareTuban(ConfigTaskTuban tuban);

    int getMyTubanSize();
}
