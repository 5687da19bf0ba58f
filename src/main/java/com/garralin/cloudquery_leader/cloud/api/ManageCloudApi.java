package com.garralin.cloudquery_leader.cloud.api;

public class ManageCloudApi {
}
