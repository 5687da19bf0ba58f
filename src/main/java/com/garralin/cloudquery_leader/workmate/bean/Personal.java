/*
 * Describes a contact or work group member with profile, friend request and group role data, plus
 * state used only by lists: selection, an add or remove placeholder kind, and a pinyin section
 * title. Through INamePinYin it gives the pinyin of the name, an initial from A to Z or # for
 * grouping, a flag for title rows and a flag for members with no chat account.
 */
package com.garralin.cloudquery_leader.workmate.bean;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.regist.Tool;
import com.garralin.cloudquery_leader.workmate.Comparator.INamePinYin;

import java.io.Serializable;

/**
 * 同事（联系人）
 */
public class Personal implements Serializable, INamePinYin {

    private String id;                  //用户id
    private String name;                //姓名
    /**
     * An empty value and the literal string "null" both mean no account, and isNotEnable checks
     * for both.
     */
    private String accid;               //云信账号，为空或"null"时表示未启用
    private String iconUrl;             //头像地址
    private String phone;               //手机号
    private String institution;         //单位
    private String friendConnectId;     //好友申请记录id
    /**
     * The default of 0 reads as pending.
     */
    private int friendApplyStatus;      //好友申请状态 0待处理 1已同意 2已拒绝
    private String applyReason;         //申请理由
    private long createTime;            //加入时间
    /**
     * The default of 0 reads as a plain member.
     */
    private int workGroupRole;          //工作组角色 0成员 1管理员 2群主
    private boolean admin;              //管理员
    private boolean liaison;            //联络员
    private boolean myFriend;           //是否为我的好友
    private boolean chosen;             //选择状态
    /**
     * The default of 0 is neither placeholder kind, so it marks an ordinary member row.
     */
    private int typeAddRemove;          //工作组成员列表中的占位 1添加 2删除
    /**
     * Any non-null value, even an empty string, makes isTitle return true.
     */
    private String pyTitle;             //拼音分组标题，不为空时为标题行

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

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getInstitution() {
        return institution;
    }

    public void setInstitution(String institution) {
        this.institution = institution;
    }

    public String getFriendConnectId() {
        return friendConnectId;
    }

    public void setFriendConnectId(String friendConnectId) {
        this.friendConnectId = friendConnectId;
    }

    public int getFriendApplyStatus() {
        return friendApplyStatus;
    }

    public void setFriendApplyStatus(int friendApplyStatus) {
        this.friendApplyStatus = friendApplyStatus;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getWorkGroupRole() {
        return workGroupRole;
    }

    public void setWorkGroupRole(int workGroupRole) {
        this.workGroupRole = workGroupRole;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isLiaison() {
        return liaison;
    }

    public void setLiaison(boolean liaison) {
        this.liaison = liaison;
    }

    public boolean isMyFriend() {
        return myFriend;
    }

    public void setMyFriend(boolean myFriend) {
        this.myFriend = myFriend;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }

    public int getTypeAddRemove() {
        return typeAddRemove;
    }

    public void setTypeAddRemove(int typeAddRemove) {
        this.typeAddRemove = typeAddRemove;
    }

    public String getPyTitle() {
        return pyTitle;
    }

    public void setPyTitle(String pyTitle) {
        this.pyTitle = pyTitle;
    }

    @Override
    public boolean isTitle() {
        // A title row is detected only by pyTitle being non-null, not by what it contains.
        return pyTitle != null;
    }

    @Override
    public String getPinyin() {
        // Computed from name through Tool.getPinYin on every call; nothing is cached.
        return Tool.getPinYin(name);
    }

    //拼音首字母，非字母时为#
    @Override
    public String getFirstPinYin() {
        // Takes the first character of the pinyin and upper-cases it, keeping it only if it is A
        // to Z. So pinyin "zhang" gives "Z", while empty pinyin or a first character like "3"
        // gives "#".
        String pinyin = getPinyin();
        if (TextUtils.isEmpty(pinyin)) {
            return "#";
        }
        String first = pinyin.substring(0, 1).toUpperCase();
        return first.matches("[A-Z]") ? first : "#";
    }

    @Override
    public boolean isNotEnable() {
        // True for null, empty or "null", so such a member has no usable account id.
        return TextUtils.isEmpty(accid) || "null".equals(accid);
    }
}
