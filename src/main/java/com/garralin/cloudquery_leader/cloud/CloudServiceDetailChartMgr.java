package com.garralin.cloudquery_leader.cloud;

public class CloudServiceDetailChartMgr {
}
