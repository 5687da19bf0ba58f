/*
 * Holds one submitted problem report as plain fields with getters and setters and no logic of its
 * own. The fields cover the submission and reply times, the server-side numbers, the question and
 * its answer, device and version details, a solve-status code and the attached pictures. It
 * implements Serializable, so it can be passed through Java object serialization. Nothing is
 * checked or defaulted, so every String starts as null and solveStatus starts at 0.
 */
package com.garralin.cloudquery_leader.help.bean;

import java.io.Serializable;
import java.util.List;

public class CloudErrorEntity implements Serializable {
    /**
     * Times are kept as free-form Strings; no format is parsed or enforced here.
     */
    private String createTime;		//问题提交时间
    private String replyTime;		//回复提交时间
    private String cloudids;		//问题上传成功之后的编号
    private String answer;			//问题的答案
    private String content;		//问题的描述
    private String phonetype;		//问题所属手机的型号
    private String phoneNum;		//提出问题的手机的号码
    /**
     * Any int is accepted by setSolveStatus. A report that is never given a status reads as 0.
     */
    private int solveStatus;		//问题的解决状态   0：已解决；1:未解决；2：已解决并且自动反馈给了
    private String id;				//后台数据库中的id号
    private String version_android;	//手机的版本
    private String version_app;		//APP的版本
    private String errorType;		//问题的所属类型
    /**
     * setPics stores the list reference it is given, and getPics hands that same list back. A
     * change made through either one is therefore seen by this entity.
     */
    private List<QuestionAnswerPic> pics;		//问题相关的图片的Pic信息
    public String getAnswer() {
        return answer;
    }
    public String getCloudids() {
        return cloudids;
    }
    public String getContent() {
        return content;
    }
    public String getCreateTime() {
        return createTime;
    }
    public String getErrorType() {
        return errorType;
    }
    public String getId() {
        return id;
    }
    public String getPhoneNum() {
        return phoneNum;
    }
    public String getPhonetype() {
        return phonetype;
    }
    public List<QuestionAnswerPic> getPics() {
        return pics;
    }
    public String getReplyTime() {
        return replyTime;
    }
    public int getSolveStatus() {
        return solveStatus;
    }
    public String getVersion_android() {
        return version_android;
    }
    public String getVersion_app() {
        return version_app;
    }
    public void setAnswer(String answer) {
        this.answer = answer;
    }
    public void setCloudids(String cloudids) {
        this.cloudids = cloudids;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
    public void setPhonetype(String phonetype) {
        this.phonetype = phonetype;
    }
    public void setPics(List<QuestionAnswerPic> pics) {
        this.pics = pics;
    }
    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }
    public void setSolveStatus(int solveStatus) {
        this.solveStatus = solveStatus;
    }
    public void setVersion_android(String version_android) {
        this.version_android = version_android;
    }
    public void setVersion_app(String version_app) {
        this.version_app = version_app;
    }

}
