/*
 * Numeric stage codes; the values are fixed codes rather than declaration order, since 3 is
 * declared before 2.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

public class TaskStage {
    /**
     * 草稿箱
     */
    public static final int STAGE_DRAFT = 0;
    /**
     * 待办（待填报）
     */
    public static final int STAGE_ING = 1;
    /**
     * 已最后暂存
     */
    public static final int STAGE_JZZY = 3;
    /**
     * 已最后提交，待上报
     */
    public static final int STAGE_YBJ = 2;

}
