/*
 * Result callback: onSuccess carries the isNetOutOfdate flag, and onFail carries an error message.
 */
package com.garralin.cloudquery_leader.listener;

public interface Callback {
    void onSuccess(boolean isNetOutOfdate);

    void onFail(String error);
}
