/*
 * Groups the sign-ins of one date, given as a string. The count is stored on its own, and nothing
 * here keeps it equal to the size of signs.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import java.io.Serializable;
import java.util.List;

public class SignInDateBean implements Serializable {
    private int count; //某天签到数量
    private String date; //日期
    private List<SignInBean> signs; //某天签到列表

    public int getCount() {
        return count;
    }

    public String getDate() {
        return date;
    }

    public List<SignInBean> getSigns() {
        return signs;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSigns(List<SignInBean> signs) {
        this.signs = signs;
    }
}
