package com.garralin.cloudquery_leader.punch.adapter.base;

public class LoadMoreWrapper2 {
}
