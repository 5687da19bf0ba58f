/*
 * Holds one place from a search response: name, address, phone and a combined longitude/latitude
 * string, each kept exactly as set. Only the nested PoisBean carries data; the outer class
 * declares no fields of its own.
 */
package com.garralin.cloudquery_leader.poi.bean;

/**
 * 地名搜索结果的服务端返回（JSON 解析用），pois 中的每项为 PoisBean，lonlat 为"经度 纬度"
 */
public class PoiComfrimEntityNet {

    public static class PoisBean {
        private String name;
        private String address;
        private String phone;
        /**
         * Both coordinates share one string, so callers must split it before building a point.
         */
        private String lonlat;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getLonlat() {
            return lonlat;
        }

        public void setLonlat(String lonlat) {
            this.lonlat = lonlat;
        }
    }
}
