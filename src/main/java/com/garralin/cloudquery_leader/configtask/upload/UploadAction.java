/*
 * Declares the two setup calls an upload implementation provides, each reporting success and
 * filling a message buffer.
 */
package com.garralin.cloudquery_leader.configtask.upload;

import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;

import java.util.List;

public interface UploadAction {
    boolean initUploadDb(String queryFolder,String dbPath,StringBuffer retMsg);
    boolean initUploadDbDatas(List<ConfigTaskTuban> list, StringBuffer retMsg);
}
