/*
 * Serializable record of one repository document, holding its server metadata, its local path and
 * edit times, and a download-state code that RepositoryActivity uses to label rows and to decide
 * what a tap does. getFileSuffix turns the numeric fileType into the extension appended to the
 * stored name.
 */
package com.garralin.cloudquery_leader.repository;

import java.io.Serializable;

/**
 * 资料库中的一个文件
 */
public class RepositoryEntity implements Serializable {

    private String id;                      //资料id
    private String fileNameWithoutSuffix;   //文件名（不含后缀）
    /**
     * 0, the default, applies when no type was set, as for files found only in the folder;
     * getFileSuffix then returns an empty suffix.
     */
    private int fileType;                   //文件类型 1pdf 2word 3excel 4ppt 5txt 6图片 7视频
    private String url;                     //下载地址
    private String localePath;              //本地路径
    private String serverEditTime;          //服务器上的修改时间
    private String localeEditTime;          //下载时的修改时间
    private String desc;                    //说明
    /**
     * Set from File.length() for untracked files, which gives 0 if the file does not exist.
     */
    private long fileSize;                  //文件大小，字节
    /**
     * The default 0 and any unlisted value, such as 3, are labelled not downloaded by
     * RepositoryActivity and start a download when tapped.
     */
    private int downloadState;              //下载状态 1未下载 2下载中 4已下载 5有更新

    //按文件类型取后缀
    public String getFileSuffix() {
        // For example fileType 2 with name "报告" gives "报告.docx"; an unknown type gives "" so the
        // name is used alone.
        switch (fileType) {
            case 1:
                return ".pdf";
            case 2:
                return ".docx";
            case 3:
                return ".xlsx";
            case 4:
                return ".pptx";
            case 5:
                return ".txt";
            case 6:
                return ".jpg";
            case 7:
                return ".mp4";
            default:
                return "";
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileNameWithoutSuffix() {
        return fileNameWithoutSuffix;
    }

    public void setFileNameWithoutSuffix(String fileNameWithoutSuffix) {
        this.fileNameWithoutSuffix = fileNameWithoutSuffix;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalePath() {
        return localePath;
    }

    public void setLocalePath(String localePath) {
        this.localePath = localePath;
    }

    public String getServerEditTime() {
        return serverEditTime;
    }

    public void setServerEditTime(String serverEditTime) {
        this.serverEditTime = serverEditTime;
    }

    public String getLocaleEditTime() {
        return localeEditTime;
    }

    public void setLocaleEditTime(String localeEditTime) {
        this.localeEditTime = localeEditTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }
}
