/*
 * Two task-mode codes, 1 and 2, held as non-final static ints.
 */
package com.garralin.cloudquery_leader.configtask.enumconstant;

public class TaskMode {
    /**
     * 分析下发
     */
    public static int MODE_XF = 1;

    /**
     * 任领模式
     */
    public static int MODE_RL = 2;
}
