package com.garralin.cloudquery_leader.configtask.db.bean;

public class ListShowConfigInfo {
}
