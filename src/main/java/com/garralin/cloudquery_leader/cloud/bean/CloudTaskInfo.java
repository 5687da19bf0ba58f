package com.garralin.cloudquery_leader.cloud.bean;

public class CloudTaskInfo {
}
