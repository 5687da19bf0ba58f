/*
 * Defines three static int codes: ZF is 1, BG is 2, and TZ is 3.
 */
package com.garralin.cloudquery_leader.iquery.bean;

public class IQueryXclxDef {
    public static int ZF = 1;

    public static int BG = 2;

    public static int TZ = 3;
}
