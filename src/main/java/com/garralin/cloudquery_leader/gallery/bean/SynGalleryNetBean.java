package com.garralin.cloudquery_leader.gallery.bean;

import java.util.List;

/**
 * 随手拍同步接口返回的数据
 */
public class SynGalleryNetBean {

    private String status;
    private String message;
    private List<RowsBean> rows;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    /**
     * 服务器上的一条随手拍
     */
    public static class RowsBean {

        /**
         * 本地新建、服务器上没有的随手拍，需要上传
         */
        private boolean needUpload;
        private String id;
        private List<ListBean> list;

        public boolean isNeedUpload() {
            return needUpload;
        }

        public void setNeedUpload(boolean needUpload) {
            this.needUpload = needUpload;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * 随手拍的一个多媒体
         */
        public static class ListBean {
        }
    }
}
