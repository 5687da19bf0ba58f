/*
 * A plain data holder with one nested type. The outer object only wraps data, and every value sits
 * in DataBean.
 */
package com.garralin.cloudquery_leader.interestpoint.bean;

/**
 * 新建兴趣点分组的服务端返回（JSON 解析用）：data 为新分组的 id 与创建时间
 */
public class AddGroupBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        /**
         * Boxed Long, so a reply without a creation time leaves it null instead of 0.
         */
        private Long createTime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(Long createTime) {
            this.createTime = createTime;
        }
    }
}
