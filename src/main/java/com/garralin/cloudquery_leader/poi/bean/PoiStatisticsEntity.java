/*
 * Carries per-city hit counts for a place search, with each PriorityCitys entry holding the city
 * name, its hit count, an administrative code and a selection flag the UI can toggle.
 */
package com.garralin.cloudquery_leader.poi.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 地名搜索的地市统计（JSON 解析用）：priorityCitys 为命中结果的各城市，sel 为界面上选中的城市
 */
public class PoiStatisticsEntity {
    /**
     * Starts as an empty list, so getPriorityCitys returns a non-null list unless setPriorityCitys
     * is given null.
     */
    private List<PriorityCitys> priorityCitys = new ArrayList<>();

    public List<PriorityCitys> getPriorityCitys() {
        return priorityCitys;
    }

    public void setPriorityCitys(List<PriorityCitys> priorityCitys) {
        this.priorityCitys = priorityCitys;
    }

    public static class PriorityCitys {
        private String name;
        private int count;
        private long adminCode;
        /**
         * Defaults to false, so no city is selected until setSel(true) is called.
         */
        private boolean sel;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public long getAdminCode() {
            return adminCode;
        }

        public void setAdminCode(long adminCode) {
            this.adminCode = adminCode;
        }

        public boolean isSel() {
            return sel;
        }

        public void setSel(boolean sel) {
            this.sel = sel;
        }
    }
}
