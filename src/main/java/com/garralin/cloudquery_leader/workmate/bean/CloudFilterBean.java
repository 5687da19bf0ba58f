package com.garralin.cloudquery_leader.workmate.bean;

public class CloudFilterBean implements java.io.Serializable {
}
