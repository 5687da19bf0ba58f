package com.garralin.cloudquery_leader.configtask.db.helper;

public class ConfigTaskHelper {
}
