package com.garralin.cloudquery_leader.workmate.bean;

public class Personal implements java.io.Serializable {
}
