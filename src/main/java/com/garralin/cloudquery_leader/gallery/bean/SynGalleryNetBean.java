/*
 * Carries the reply of the gallery sync request: a status string, a message and a list of
 * galleries, each with its own list of media items. The classes only store values; nothing checks,
 * converts or links them, so callers decide what a status means and whether a media item's
 * galleryid matches its gallery's id. Getters return the stored list objects themselves, so
 * changing a returned list changes the bean. Unset object fields read null, numeric fields 0 and
 * needUpload false.
 */
package com.garralin.cloudquery_leader.gallery.bean;

import java.util.List;

/**
 * 随手拍同步接口返回的数据
 */
public class SynGalleryNetBean {

    /**
     * Kept as a plain string; no comparison against any success value happens in this class.
     */
    private String status;
    private String message;
    /**
     * Null, not empty, when the setter was never called, so loops over getRows() need a null check
     * first.
     */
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
        /**
         * Nothing here compares this id with anything; media items point back to a gallery only
         * through their own galleryid string.
         */
        private String id;
        private List<ListBean> list;
        private String name;
        private String heading;
        private String desc;
        private String type;
        private String shape;
        private String mj;
        /**
         * lon and lat are primitives, so a missing value reads as 0.0 and cannot be told apart
         * from a real zero coordinate.
         */
        private double lon;
        private double lat;
        /**
         * cloudId, vipCloudId and myCloudId are stored side by side with no rule between them, and
         * any of them may be null on its own.
         */
        private String cloudId;
        private String vipCloudId;
        private String myCloudId;
        private String requestId;
        /**
         * createtime is a string and time a long; this class never derives one from the other, so
         * the two can disagree.
         */
        private String createtime;
        private long time;
        private String uploadStr;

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

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHeading() {
            return heading;
        }

        public void setHeading(String heading) {
            this.heading = heading;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getShape() {
            return shape;
        }

        public void setShape(String shape) {
            this.shape = shape;
        }

        public String getMj() {
            return mj;
        }

        public void setMj(String mj) {
            this.mj = mj;
        }

        public double getLon() {
            return lon;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public String getCloudId() {
            return cloudId;
        }

        public void setCloudId(String cloudId) {
            this.cloudId = cloudId;
        }

        public String getVipCloudId() {
            return vipCloudId;
        }

        public void setVipCloudId(String vipCloudId) {
            this.vipCloudId = vipCloudId;
        }

        public String getMyCloudId() {
            return myCloudId;
        }

        public void setMyCloudId(String myCloudId) {
            this.myCloudId = myCloudId;
        }

        public String getRequestId() {
            return requestId;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getUploadStr() {
            return uploadStr;
        }

        public void setUploadStr(String uploadStr) {
            this.uploadStr = uploadStr;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Stores the given list reference itself, so later changes to that list show through
         * getList.
         */
        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * 随手拍的一个多媒体
         */
        public static class ListBean {
            private String id;
            private String galleryid;
            /**
             * This type is an int while the gallery's own type is a string, so the two cannot be
             * compared directly.
             */
            private int type;
            /**
             * The media time is a string here, unlike the gallery's long time field.
             */
            private String time;
            private double lon;
            private double lat;
            /**
             * azimuth and pitch are strings, so any numeric use needs parsing by the caller, who
             * must handle null and non-numeric text.
             */
            private String azimuth;
            private String pitch;
            private String shape;
            private String serverpath;
            /**
             * serverpath and downloadUrl are separate fields; nothing here builds one from the
             * other.
             */
            private String downloadUrl;
            /**
             * mediatimelength is an int and mediasize a double; both read 0 when never set, the
             * same as a real zero.
             */
            private int mediatimelength;
            private double mediasize;
            private String videorecord;
            /**
             * An int with no range check; it reads 0 when never set.
             */
            private int mark;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getGalleryid() {
                return galleryid;
            }

            public void setGalleryid(String galleryid) {
                this.galleryid = galleryid;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public double getLon() {
                return lon;
            }

            public void setLon(double lon) {
                this.lon = lon;
            }

            public double getLat() {
                return lat;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public String getAzimuth() {
                return azimuth;
            }

            public void setAzimuth(String azimuth) {
                this.azimuth = azimuth;
            }

            public String getPitch() {
                return pitch;
            }

            public void setPitch(String pitch) {
                this.pitch = pitch;
            }

            public String getShape() {
                return shape;
            }

            public void setShape(String shape) {
                this.shape = shape;
            }

            public String getServerpath() {
                return serverpath;
            }

            public void setServerpath(String serverpath) {
                this.serverpath = serverpath;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }

            public void setDownloadUrl(String downloadUrl) {
                this.downloadUrl = downloadUrl;
            }

            public int getMediatimelength() {
                return mediatimelength;
            }

            public void setMediatimelength(int mediatimelength) {
                this.mediatimelength = mediatimelength;
            }

            public double getMediasize() {
                return mediasize;
            }

            public void setMediasize(double mediasize) {
                this.mediasize = mediasize;
            }

            public String getVideorecord() {
                return videorecord;
            }

            public void setVideorecord(String videorecord) {
                this.videorecord = videorecord;
            }

            public int getMark() {
                return mark;
            }

            public void setMark(int mark) {
                this.mark = mark;
            }
        }
    }
}
