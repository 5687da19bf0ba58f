package com.garralin.cloudquery_leader.cloud.adapter;

public class CloudServiceDetailLandGradeLabelAdapter {
}
