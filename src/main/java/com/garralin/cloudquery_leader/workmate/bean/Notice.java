package com.garralin.cloudquery_leader.workmate.bean;

public class Notice implements java.io.Serializable {
}
