/*
 * Callback whose single method hands a LownerConfigInfo to its implementer.
 */
package com.garralin.cloudquery_leader.iquery.bean;

import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;

public interface ChooseBizCallback {

    void onChooseBiz(LownerConfigInfo configInfo);
}
