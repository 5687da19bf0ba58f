package com.garralin.cloudquery_leader.configtask.db.auto.helper;

public class ConfigTaskGroupHelper {
}
