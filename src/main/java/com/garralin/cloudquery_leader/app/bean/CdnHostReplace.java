/*
 * Holds one CDN host substitution pair, the origin text to look for and the dest text to put in
 * its place, as a plain mutable bean.
 */
package com.garralin.cloudquery_leader.app.bean;

/**
 * CDN 地址替换: 把 origin 换成 dest
 */
public class CdnHostReplace {
    private String origin;
    private String dest;

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }
}
