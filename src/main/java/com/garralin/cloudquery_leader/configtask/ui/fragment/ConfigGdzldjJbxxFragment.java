/*
 * Subclass that only forwards its task info and parcel to ConfigGdhcJbxxFragment; the no-argument
 * constructor leaves them unset, so all behaviour comes from the parent.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;

import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;

/**
 * 耕地质量等级评定任务的基本信息页，与耕地质量核查的基本信息页相同
 */
public class ConfigGdzldjJbxxFragment extends ConfigGdhcJbxxFragment {

    public ConfigGdzldjJbxxFragment() {
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigGdzldjJbxxFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban) {
        super(taskInfo, tuban);
    }
}
