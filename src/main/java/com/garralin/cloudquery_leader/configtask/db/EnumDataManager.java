package com.garralin.cloudquery_leader.configtask.db;

public class EnumDataManager {
}
