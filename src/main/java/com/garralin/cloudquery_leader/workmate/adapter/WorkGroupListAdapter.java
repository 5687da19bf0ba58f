package com.garralin.cloudquery_leader.workmate.adapter;

public class WorkGroupListAdapter {
}
