package com.garralin.cloudquery_leader.interestpoint.db;

import java.util.List;

//兴趣点 数据库操作、方法定义
public interface InterestAction<T,P,K> {
    //查询所有兴趣点组
    public List<T> getAllInterest(StringBuffer errorMsg);

    /**
     * 根据组名查询组中全部兴趣点
     */
    public List<P> getAllInterestPointsByGroupName(String groupName,StringBuffer errorMsg);


    /**
     * 重命名兴趣点组
     */
    public boolean renameGroupName(T  bean, String newName, StringBuffer errorMsg);

    /**
     * 重命名兴趣点
     */
    public boolean renameInterestPoint(P bean, String newName, StringBuffer errorMsg);

    /**
     * 删除兴趣点组
     */
    public boolean deleteInterestGroup(T bean,StringBuffer errorMsg);


    /**
     * 删除兴趣点
     */
    public boolean deleteInterestPoint(P bean, StringBuffer errorMsg);
    //移除兴趣点
    public boolean deleteInterestPointList(List<P> list, StringBuffer errorMsg);


    /**
     * 添加一个新的兴趣点组
     */
    public boolean addNewGroup(String groupId, String creatGroupTime, String groupName, StringBuffer errorMsg);

    /**
     * 添加新的兴趣点到已有的某个分组中
     */
    public boolean addNewInterestPoint(P bean, StringBuffer errorMsg);

    /**
     * 添加无分组兴趣点
     */
    public boolean addNoGroupInterestPoint(P bean, StringBuffer errorMsg);


    /**
     * 获取未分组兴趣点
     */
    public List<P> getNoGroupInterestPoints(StringBuffer errorMsg);

    /**
     * 将某个兴趣点换组
     */
    public boolean interestPointChangeGroup(P bean, String changeToGroup ,StringBuffer errorMsg);

}
