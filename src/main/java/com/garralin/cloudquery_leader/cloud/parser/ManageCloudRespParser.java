package com.garralin.cloudquery_leader.cloud.parser;

public class ManageCloudRespParser {
}
