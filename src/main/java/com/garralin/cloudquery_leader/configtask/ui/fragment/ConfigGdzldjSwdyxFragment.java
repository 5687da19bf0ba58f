/*
 * Subclass of ConfigTaskAutoWyxxFragment that adds no behaviour: its constructor passes the scroll
 * layout, task info, parcel, database path and online-preview flag straight through, and the
 * no-argument constructor sets none of them.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;

import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;

/**
 * 耕地质量等级评定任务的生物多样性页：按任务字段生成的外业信息表单
 */
public class ConfigGdzldjSwdyxFragment extends ConfigTaskAutoWyxxFragment {

    public ConfigGdzldjSwdyxFragment() {
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigGdzldjSwdyxFragment(ScrollLayout scrollLayout, ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, String dbPath, boolean isOnlinePreview) {
        super(scrollLayout, taskInfo, tuban, dbPath, isOnlinePreview);
    }
}
