/*
 * Response wrapper for the feedback list, shaped for JSON mapping. Its data list holds one
 * DataBean per feedback item, and each item may carry a list of attachments. Every field is set
 * and read through plain getters and setters, with no logic of its own.
 */
package com.garralin.cloudquery_leader.entity;

import java.util.List;

/**
 * 问题反馈列表的服务端返回（JSON 解析用）：data 为各条反馈
 */
public class FeedBackNet {
    /**
     * Stays null until setData is called, so callers should not assume an empty list.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested so it can be created without an outer FeedBackNet instance, as mappers
     * require.
     */
    public static class DataBean {
        /**
         * Times are kept as strings exactly as received; no parsing is done here.
         */
        private String id;
        private String content;
        private String createtime;
        private int level;//0 一般 1 中等 2 严重
        private int status;//0 未解决 1 已解决
        private String phone;
        private String answer;
        private String replytime;
        /**
         * Null until set; an item without attachments may leave it null rather than empty.
         */
        private List<AttachListBean> attachList;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getReplytime() {
            return replytime;
        }

        public void setReplytime(String replytime) {
            this.replytime = replytime;
        }

        public List<AttachListBean> getAttachList() {
            return attachList;
        }

        public void setAttachList(List<AttachListBean> attachList) {
            this.attachList = attachList;
        }

        /**
         * One attachment of a feedback item: a type code and a URL.
         */
        public static class AttachListBean {
            private int attachType;//1 为图片
            private String attachUrl;

            public int getAttachType() {
                return attachType;
            }

            public void setAttachType(int attachType) {
                this.attachType = attachType;
            }

            /**
             * Returned as stored; whether it is absolute or relative is not checked here.
             */
            public String getAttachUrl() {
                return attachUrl;
            }

            public void setAttachUrl(String attachUrl) {
                this.attachUrl = attachUrl;
            }
        }
    }
}
