package com.garralin.cloudquery_leader.dailytask.adapter;

public class TaskPrjStateAdapter {
}
