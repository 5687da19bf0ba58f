package com.garralin.cloudquery_leader.poi.adpter;

public class PoiRusultVPAdapter {
}
