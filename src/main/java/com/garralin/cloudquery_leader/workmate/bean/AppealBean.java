package com.garralin.cloudquery_leader.workmate.bean;

public class AppealBean implements java.io.Serializable {
}
