/*
 * Bean shaped like a JSON object: a multi flag, a target text and a list of rows, each row holding
 * a display name and the meta keys grouped under it. Every property has a getter and setter with
 * bean naming, so the property names are multi, target and row, matching the sample in the comment
 * below.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.util.List;

public class ZdMetaData {

        /**
         * multi : false
         * row : [{"meta":["RSPC_gzsj","RSPC_fbsj"],"name":"发图日期"}]
         * target : 单位面积上的农村人口数
         */

        private boolean multi;
        private String target;
        private List<RowBean> row;

        public boolean isMulti() {
            return multi;
        }

        public void setMulti(boolean multi) {
            this.multi = multi;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public List<RowBean> getRow() {
            return row;
        }

        public void setRow(List<RowBean> row) {
            this.row = row;
        }

    /**
     * Static nested class, so rows can be created without an outer ZdMetaData instance.
     */
    public static class RowBean {
            /**
             * meta : ["RSPC_gzsj","RSPC_fbsj"]
             * name : 发图日期
             */

            private String name;
            /**
             * Meta keys grouped under this row's display name; the sample row holds two keys.
             */
            private List<String> meta;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public List<String> getMeta() {
                return meta;
            }

            public void setMeta(List<String> meta) {
                this.meta = meta;
            }
        }
    }
