/*
 * Integer codes for a query's geometry, 1 for point and 2 for polygon, the same values
 * BaseCloudService.type uses.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class CloudQueryType {
    public static final int POINT = 1;
    public static final int POLYGON = 2;
}
