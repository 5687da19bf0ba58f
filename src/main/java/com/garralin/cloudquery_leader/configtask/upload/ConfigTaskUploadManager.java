package com.garralin.cloudquery_leader.configtask.upload;

public class ConfigTaskUploadManager {
}
