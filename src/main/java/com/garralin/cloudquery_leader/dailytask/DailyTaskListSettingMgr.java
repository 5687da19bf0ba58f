package com.garralin.cloudquery_leader.dailytask;

public class DailyTaskListSettingMgr {
}
