/*
 * Serializable data holders for one group of interest points and the points inside it. The outer
 * class carries a group's id, name, creation time, icon number, isDel flag and its list of points.
 * The nested static class carries one point's coordinates, names, city, creation time and its own
 * isDel flag. Both classes are only fields with getters and setters, so every value, including
 * null strings and a null list, is stored as given.
 */
package com.garralin.cloudquery_leader.interestpoint.bean;

import java.io.Serializable;
import java.util.List;

public class InterestBean implements Serializable{


    private int icon;
    private String groupId;
    private String creatGroupTime;

    private String  groupName;

   /**
    * Kept as a plain int; nothing in this class gives any particular value a meaning.
    */
   private int isDel;

    /**
     * setIntPoints stores the reference it is given and getIntPoints returns that same list, so a
     * change made through either reference shows up in the bean.
     */
    private List<InterestPointBean> intPoints;

    public String getCreatGroupTime() {
        return creatGroupTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getIcon() {
        return icon;
    }

    public List<InterestPointBean> getIntPoints() {
        return intPoints;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setCreatGroupTime(String creatGroupTime) {

        this.creatGroupTime = creatGroupTime;
    }

    public void setGroupId(String groupId) {

        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {

        this.groupName = groupName;
    }

    public void setIcon(int icon) {

        this.icon = icon;
    }

    public void setIntPoints(List<InterestPointBean> intPoints) {

        this.intPoints = intPoints;
    }

    public void setIsDel(int isDel) {

        this.isDel = isDel;
    }


    /**
     * Static, so a point can be created and serialized without an enclosing group instance; its
     * own groupName field is separate from any outer InterestBean's name.
     */
    public static class InterestPointBean implements  Serializable{
        private int drawbleIndex; //图标序号
        private String creatTime;
        /**
         * Latitude and longitude default to 0.0 until set, so a point whose coordinates were never
         * set reads as 0,0.
         */
        private double lat;
        private double lon;
        private String name;
        private String city;
        private String cityName;
        private String groupName;
        private String pointId;

        /**
         * Uses isSelect/setSelect accessors instead of the get/set pattern of the other fields,
         * and is false on a new instance.
         */
        private boolean isSelect;

        private int isDel;

        public int getDrawbleIndex() {
            return drawbleIndex;
        }

        public String getCity() {
            return city;
        }

        public String getCityName() {
            return cityName;
        }

        public String getCreatTime() {
            return creatTime;
        }

        public double getLat() {
            return lat;
        }

        public String getName() {
            return name;
        }

        public String getGroupName() {
            return groupName;
        }

        public int getIsDel() {
            return isDel;
        }

        public double getLon() {
            return lon;
        }

        public String getPointId() {
            return pointId;
        }


        public void setDrawbleIndex(int drawbleIndex) {

            this.drawbleIndex = drawbleIndex;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public void setCreatTime(String creatTime) {

            this.creatTime = creatTime;
        }

        public void setLat(double lat) {

            this.lat = lat;
        }

        public void setLon(double lon) {

            this.lon = lon;
        }

        public void setName(String name) {

            this.name = name;
        }

        public void setGroupName(String groupName) {

            this.groupName = groupName;
        }

        public void setIsDel(int isDel) {
            this.isDel = isDel;
        }

        public void setPointId(String pointId) {

            this.pointId = pointId;
        }



        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }

}
