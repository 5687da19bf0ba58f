/*
 * Three source tags; ordinal values follow declaration order.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

/**
 * 照片页面的来源：随手拍、日常任务、落地核查任务
 */
public enum PhotoFragFromTag {
    FROM_SNAP,
    FROM_TASK,
    FROM_LZGD_TASK
}
