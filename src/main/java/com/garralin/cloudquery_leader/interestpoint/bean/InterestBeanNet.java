/*
 * Holds a two-level reply: data is a list of groups, and each group carries its own list of
 * points. There is no logic; every field is a plain getter and setter pair. Both data and each
 * group's interestPoints are null until set, so code reading them needs a null check.
 */
package com.garralin.cloudquery_leader.interestpoint.bean;

import java.util.List;

/**
 * 我的兴趣点分组的服务端返回（JSON 解析用）：每个分组及其兴趣点；isDefault 为 1 的是默认分组
 */
public class InterestBeanNet {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        private String groupName;
        /**
         * isDefault and isDeleted are ints, not booleans, so they read 0 when the reply leaves
         * them unset.
         */
        private int isDefault;
        /**
         * The group creation time is a String here, while each point's creation time below is a
         * boxed Long, so the two cannot be compared without conversion.
         */
        private String createTime;
        private int isDeleted;
        private List<InterestPointsBean> interestPoints;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public int getIsDefault() {
            return isDefault;
        }

        public void setIsDefault(int isDefault) {
            this.isDefault = isDefault;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getIsDeleted() {
            return isDeleted;
        }

        public void setIsDeleted(int isDeleted) {
            this.isDeleted = isDeleted;
        }

        public List<InterestPointsBean> getInterestPoints() {
            return interestPoints;
        }

        public void setInterestPoints(List<InterestPointsBean> interestPoints) {
            this.interestPoints = interestPoints;
        }

        /**
         * One point inside a group. city and cityName are separate strings, as in
         * AddNewInterestPointBean.
         */
        public static class InterestPointsBean {
            private String id;
            private String name;
            private String city;
            private String cityName;
            /**
             * The coordinates are primitive doubles, so a point without them reads as 0.0 rather
             * than null.
             */
            private double lat;
            private double lon;
            /**
             * Boxed, so a missing time stays null. Unlike lat and lon, it must be null-checked
             * before unboxing.
             */
            private Long createTime;
            private int isDeleted;
            /**
             * drawIndex and isDeleted are primitive ints and read 0 when unset.
             */
            private int drawIndex;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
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

            public double getLat() {
                return lat;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public double getLon() {
                return lon;
            }

            public void setLon(double lon) {
                this.lon = lon;
            }

            public Long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(Long createTime) {
                this.createTime = createTime;
            }

            public int getIsDeleted() {
                return isDeleted;
            }

            public void setIsDeleted(int isDeleted) {
                this.isDeleted = isDeleted;
            }

            public int getDrawIndex() {
                return drawIndex;
            }

            public void setDrawIndex(int drawIndex) {
                this.drawIndex = drawIndex;
            }
        }
    }
}
