package com.garralin.cloudquery_leader.workmate.bean;

public class DicBean implements java.io.Serializable {
}
