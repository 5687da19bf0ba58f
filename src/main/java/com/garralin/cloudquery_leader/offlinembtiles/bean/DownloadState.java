package com.garralin.cloudquery_leader.offlinembtiles.bean;

public class DownloadState {
}
