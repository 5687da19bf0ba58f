/*
 * Single-method callback that passes an int type value to its implementer.
 */
package com.garralin.cloudquery_leader.configtask.util;

public interface ChangeMediaTypetypeListener {
    void onChange(int type);
}
