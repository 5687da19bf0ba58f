/*
 * One selectable time phase of an analysis, with name, time, display format and an enabled flag
 * that starts true.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class AnalyzeTypeTemporal {
    public String analyzeName = "";
    public String time = "";
    public String displayFormat = "";

    public boolean isEnabled = true;
}
