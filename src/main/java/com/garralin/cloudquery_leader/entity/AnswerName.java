/*
 * Names the kind of question a list of replies belongs to.
 */
package com.garralin.cloudquery_leader.entity;

/**
 * 回复列表所属的问题种类：帮助反馈，专家问答（技术支持版、专家版）
 */
public enum AnswerName {
    helpQuestion, expertQuestion_Support, expertQuestion_ExpertEdition
}
