/*
 * Log entry adding an area code, null until set, to the common fields of BaseLogEntity.
 */
package com.garralin.cloudquery_leader.log.bean;

public class NewAreaLogEntity extends BaseLogEntity{
    private String areacode = null;   //新增all文件夹Id

    public String getAreacode() {
        return areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }
}
