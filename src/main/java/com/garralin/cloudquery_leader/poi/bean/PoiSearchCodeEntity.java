/*
 * Plain holder for one input suggestion: each of its four string fields stays null until its
 * setter runs, and no value is checked or converted.
 */
package com.garralin.cloudquery_leader.poi.bean;

/**
 * 输入提示的一项：名称、地址、分类编码与服务端回传的关键字
 */
public class PoiSearchCodeEntity {
    private String name;
    private String address;
    private String gbCode;
    private String keyWord;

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

    public String getGbCode() {
        return gbCode;
    }

    public void setGbCode(String gbCode) {
        this.gbCode = gbCode;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
