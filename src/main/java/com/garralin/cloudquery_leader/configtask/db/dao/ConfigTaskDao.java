package com.garralin.cloudquery_leader.configtask.db.dao;

public interface ConfigTaskDao {
}
