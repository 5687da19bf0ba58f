/*
 * Groups the CloudService entries of one request under a name, address, time and ids, with
 * selection, favourite and type-mark flags. getState folds the children's state fields into one
 * overall value, using CloudAnalyzeState codes.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceRoot {
    private String name;
    private String address;
    private String time;

    private String fromId;
    private String requestId;

    private boolean isSelected;
    private boolean isFavorite;
    private int typeMark;

    private List<CloudService> cloudServices = new ArrayList<>();

    public String getAddress() {
        return address;
    }

    public List<CloudService> getCloudServices() {
        return cloudServices;
    }

    public String getFromId() {
        return fromId;
    }

    public String getName() {
        return name;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Counts children in Success and, in faileCount, children in Analysing; Fail children count
     * toward neither. If every child succeeded, or there are no children, the result is Success.
     * Otherwise any Analysing child gives Analysing, and anything else gives Fail. For example,
     * states 1, 3 and 0 give one success and one analysing, so the result is Analysing. A value
     * outside these codes, such as the default 4, counts toward neither.
     */
    public int getState() {
        int successCount = 0;
        int faileCount = 0;
        for (CloudService item : cloudServices) {
            if (item.state == CloudAnalyzeState.Success) {
                successCount += 1;
            } else if (item.state == CloudAnalyzeState.Fail) {

            } else if (item.state == CloudAnalyzeState.Analysing) {
                faileCount += 1;
            }
        }
        if (successCount == cloudServices.size()) {
            return CloudAnalyzeState.Success;
        } else if (faileCount != 0) {
            return CloudAnalyzeState.Analysing;
        } else {
            return CloudAnalyzeState.Fail;
        }
    }

    public String getTime() {
        return time;
    }

    public int getTypeMark() {
        return typeMark;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Stores the given list as is; a null list makes getState throw when it iterates.
     */
    public void setCloudServices(List<CloudService> cloudServices) {
        this.cloudServices = cloudServices;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTypeMark(int typeMark) {
        this.typeMark = typeMark;
    }
}
