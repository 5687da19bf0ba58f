/*
 * Delegates wholly to DczfLevelDef, so both level rules always change together.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

/**
 * 落地核查（耕地）项目的用户级别，与调查走访级别同一规则
 */
public class LzgdLevelDef {

    public static int getFromRoleIds(String roleIds) {
        return DczfLevelDef.getFromRoleIds(roleIds);
    }
}
