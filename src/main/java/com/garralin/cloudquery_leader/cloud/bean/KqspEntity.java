package com.garralin.cloudquery_leader.cloud.bean;

/**
 * KQSP 分析结果
 */
public class KqspEntity {
}
