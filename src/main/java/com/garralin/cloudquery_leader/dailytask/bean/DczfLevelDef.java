/*
 * Turns a comma-separated role id string into the highest project level; levels are ordered ints,
 * so Math.max keeps the top one whatever the order of the ids.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.RoleIdDef;

/**
 * 调查走访项目级别，由账号角色得出；0为未定级别
 */
public class DczfLevelDef {
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_COUNTY = 1;
    public static final int LEVEL_CITY = 2;
    public static final int LEVEL_PROVINCE = 3;
    public static final int LEVEL_NATION = 4;

    /**
     * roleIds为逗号分隔的角色id，取其中最高的级别
     */
    public static int getFromRoleIds(String roleIds) {
        // Null or empty input gives LEVEL_NONE.
        if (TextUtils.isEmpty(roleIds)) {
            return LEVEL_NONE;
        }
        int level = LEVEL_NONE;
        for (String roleId : roleIds.split(",")) {
            // Trimming lets ids separated by ", " still match; unknown ids leave the level
            // unchanged. Example: county and province ids in either order give 3.
            roleId = roleId.trim();
            if (RoleIdDef.ROLE_NATION.equals(roleId)) {
                level = Math.max(level, LEVEL_NATION);
            } else if (RoleIdDef.ROLE_PROVINCE.equals(roleId)) {
                level = Math.max(level, LEVEL_PROVINCE);
            } else if (RoleIdDef.ROLE_CITY.equals(roleId)) {
                level = Math.max(level, LEVEL_CITY);
            } else if (RoleIdDef.ROLE_COUNTY.equals(roleId)) {
                level = Math.max(level, LEVEL_COUNTY);
            }
        }
        return level;
    }
}
