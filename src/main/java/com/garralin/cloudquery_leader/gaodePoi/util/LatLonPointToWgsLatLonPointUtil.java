package com.garralin.cloudquery_leader.gaodePoi.util;

public class LatLonPointToWgsLatLonPointUtil {
}
