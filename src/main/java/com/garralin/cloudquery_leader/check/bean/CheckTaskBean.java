/*
 * Carries one check task's properties as plain accessors, plus isJbntbh, which derives a flag from
 * the JSON text in configArgs. The flag is parsed anew on every call rather than stored, so a
 * later setConfigArgs changes the next result directly.
 */
package com.garralin.cloudquery_leader.check.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckTaskBean implements Serializable {

    private int allCount;
    private String allowEdit;
    private String allowNew;
    private int args;
    private int assignCount;
    /**
     * Raw JSON object text, stored exactly as given and parsed only by isJbntbh.
     */
    private String configArgs;
    private String id;
    private String name;
    private String needSign;
    private String source;
    private String status;
    private String tableId;
    private String type;

    public int getAllCount() {
        return allCount;
    }

    public String getAllowEdit() {
        return allowEdit;
    }

    public String getAllowNew() {
        return allowNew;
    }

    public int getArgs() {
        return args;
    }

    public int getAssignCount() {
        return assignCount;
    }

    public String getConfigArgs() {
        return configArgs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNeedSign() {
        return needSign;
    }

    public String getSource() {
        return source;
    }

    public String getStatus() {
        return status;
    }

    public String getTableId() {
        return tableId;
    }

    public String getType() {
        return type;
    }

    /**
     * Reads the boolean key jbntbh from configArgs and returns false whenever it cannot. The
     * org.json getBoolean accepts a JSON boolean or the strings "true" and "false" in any case, so
     * {"jbntbh":"TRUE"} gives true. Text such as {"jbntbh":1}, a missing key, or text that is not
     * a JSON object all throw JSONException and end as false.
     */
    public boolean isJbntbh() {
        // TextUtils.isEmpty covers both null and "", so nothing is parsed in either case.
        if (TextUtils.isEmpty(configArgs)) return false;
        try {
            JSONObject jsonObject = new JSONObject(configArgs);
            return jsonObject.getBoolean("jbntbh");
        } catch (JSONException e) {
            return false;
        }
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public void setAllowEdit(String allowEdit) {
        this.allowEdit = allowEdit;
    }

    public void setAllowNew(String allowNew) {
        this.allowNew = allowNew;
    }

    public void setArgs(int args) {
        this.args = args;
    }

    public void setAssignCount(int assignCount) {
        this.assignCount = assignCount;
    }

    public void setConfigArgs(String configArgs) {
        this.configArgs = configArgs;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedSign(String needSign) {
        this.needSign = needSign;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
