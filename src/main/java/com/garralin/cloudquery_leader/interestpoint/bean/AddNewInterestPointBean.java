/*
 * A plain holder with no logic. The outer class only wraps data, and every value for the new point
 * sits in the nested DataBean.
 */
package com.garralin.cloudquery_leader.interestpoint.bean;

/**
 * 新建兴趣点的服务端返回（JSON 解析用）：data 为兴趣点 id 与所在城市
 */
public class AddNewInterestPointBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * The id is a String, the same type as the group id in AddGroupBean.
         */
        private String id;
        /**
         * city and cityName are two independent strings, and nothing here keeps them consistent.
         */
        private String city;
        private String cityName;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }
    }
}
