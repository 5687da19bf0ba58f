package com.garralin.cloudquery_leader.configtask.ui;

public class GzlqShotScreenMgr {
}
