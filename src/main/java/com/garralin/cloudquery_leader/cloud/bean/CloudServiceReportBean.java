/*
 * Serializable report summary of a service, holding id, state, bh and request time; state defaults
 * to Analyse_None.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import java.io.Serializable;

public class CloudServiceReportBean implements Serializable {
    public String id;
    public int state = CloudServiceState.Analyse_None;
    public String bh;
    public String requestTime;
}
