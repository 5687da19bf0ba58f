/*
 * Serializable holder of a role's id, tag, name and desc strings, all public and with no checks.
 */
package com.garralin.cloudquery_leader.app;

import java.io.Serializable;

public class RoleEntity implements Serializable {
    public String id;
    public String tag;
    public String name;
    public String desc;
}
