/*
 * Holds the identifier bean stored as JSON on task-layer map elements.
 */
package com.garralin.cloudquery_leader.util;

/**
 * 任务图层相关
 */
public class LayerTaskUtil {
    /**
     * 任务图斑在地图元素上的标识，以 json 存在元素的元数据中，点击时据此找回图斑
     */
    public static class TaskLayerJsonBean {
        /**
         * Plain fields with unchecked setters; until they are set, the ids stay null and type
         * stays 0.
         */
        private String bizId;
        private String prjId;
        private String galleryId;
        private int type;

        public String getBizId() {
            return bizId;
        }

        public void setBizId(String bizId) {
            this.bizId = bizId;
        }

        public String getPrjId() {
            return prjId;
        }

        public void setPrjId(String prjId) {
            this.prjId = prjId;
        }

        public String getGalleryId() {
            return galleryId;
        }

        public void setGalleryId(String galleryId) {
            this.galleryId = galleryId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
