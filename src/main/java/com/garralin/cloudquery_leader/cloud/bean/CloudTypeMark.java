/*
 * Integer codes telling a query record (0) from an analysis record (1), the values held in
 * typeMark fields.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class CloudTypeMark {
    public static final int TYPE_QUERY = 0;
    public static final int TYPE_ANALYSE = 1;
}
