package com.garralin.cloudquery_leader.configtask.adapter.base;

public class LoadMoreWrapper2 {
}
