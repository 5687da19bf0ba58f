/*
 * Stores one reply to a question as plain fields. Only id, questionId, name, content and time have
 * setters here; answerId, state, count and attachList are never assigned in this class. Until
 * something else fills them they read null, null, 0 and null, so callers must check attachList for
 * null before using it.
 */
package com.garralin.cloudquery_leader.help.bean;

import java.util.List;

/**
 * 问题的一条回复：回复人、内容、时间、附图；answerId 为回复人的用户 id，state/count 为专家问答的状态与回复数
 */
public class Answer {
    private String id;
    private String questionId;
    private String answerId;
    private String name;
    private String content;
    private String time;
    private String state;
    private int count;
    private List<QuestionAnswerPic> attachList;

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getAnswerId() {
        return answerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getState() {
        return state;
    }

    public int getCount() {
        return count;
    }

    public List<QuestionAnswerPic> getAttachList() {
        return attachList;
    }
}
