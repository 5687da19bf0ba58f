package com.garralin.cloudquery_leader.dailytask.bean;

public class Constant {
}
