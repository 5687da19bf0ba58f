/*
 * Plain holder for an owner id, login name, password and parent, all kept as strings with no
 * checks. Each getter returns what its setter last stored, or null.
 */
package com.garralin.cloudquery_leader.jfunboxUtils;

public class JFunBoxEntity {
    private String ownerId;
    private String loginName;
    private String password;
    private String parent;

    public String getLoginName() {
        return loginName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getParent() {
        return parent;
    }

    public String getPassword() {
        return password;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
