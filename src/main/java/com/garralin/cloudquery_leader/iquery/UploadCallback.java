/*
 * Receives upload results: failure to obtain storage credentials, per-item success with an
 * optional gateway message, failure messages, and completion with an error buffer.
 */
package com.garralin.cloudquery_leader.iquery;

import com.garralin.cloudquery_leader.app.PubDef;

public interface UploadCallback<T> {
    void getOssFail(String msg);

    void uploadSuc(T data, PubDef.GwMessage msg);

    void uploadFail(String msg);

    void uploadSuccess(T data, StringBuffer errMsg);

}
