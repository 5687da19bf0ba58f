/*
 * Mirrors the suggestion response: a keyword and a list of SuggestsBean items, each with a name,
 * address and category code. Values are stored as set with no checks, and setSuggests keeps the
 * list reference it is given.
 */
package com.garralin.cloudquery_leader.poi.bean;

import java.util.List;

/**
 * 地名输入提示的服务端返回（JSON 解析用）：keyWord 与提示列表 suggests
 */
public class PoiSearchEntityNet {
    private String keyWord;
    /**
     * Null until set, so callers should check it before iterating.
     */
    private List<SuggestsBean> suggests;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public List<SuggestsBean> getSuggests() {
        return suggests;
    }

    public void setSuggests(List<SuggestsBean> suggests) {
        this.suggests = suggests;
    }

    public static class SuggestsBean {
        private String name;
        private String address;
        private String gbCode;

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
    }
}
