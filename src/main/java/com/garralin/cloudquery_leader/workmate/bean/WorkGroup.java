package com.garralin.cloudquery_leader.workmate.bean;

public class WorkGroup implements java.io.Serializable {
}
