package com.garralin.cloudquery_leader.configtask.db.auto.dao;

public class GroupCode {
}
