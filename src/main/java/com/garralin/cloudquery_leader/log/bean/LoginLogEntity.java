package com.garralin.cloudquery_leader.log.bean;

/**
 * Log entry for a login; adds whether the login was online (against the server) or offline.
 */
public class LoginLogEntity extends BaseLogEntity {
    private boolean isOnline = false;

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }
}
