/*
 * Subclass of ConfigGdhcTrxxFragment with no behaviour of its own; the two-argument constructor
 * forwards the task info and parcel, and the no-argument one leaves them unset.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;

import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;

/**
 * 耕地质量等级评定任务的土壤信息页，与耕地质量核查的土壤信息页相同
 */
public class ConfigGdzldjTrxxFragment extends ConfigGdhcTrxxFragment {

    public ConfigGdzldjTrxxFragment() {
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigGdzldjTrxxFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban) {
        super(taskInfo, tuban);
    }
}
