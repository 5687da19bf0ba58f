/*
 * Callback contract with one no-argument back() notification for implementers to handle.
 */
package com.garralin.cloudquery_leader.iquery.photo;

public interface CH5SdkListener {
    public void back();
}
