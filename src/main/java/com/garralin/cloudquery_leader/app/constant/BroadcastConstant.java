/*
 * Gathers the action strings used to send and receive app broadcasts: push client id, cloud calls,
 * chat, new and revoked messages, task add, change and delete, map type and region, business and
 * query changes, offline maps, avatar updates and attachment edits. Each value is only a matching
 * key. Senders and receivers have to use the same string, so changing one value stops delivery
 * unless both sides read it from this constant.
 */
package com.garralin.cloudquery_leader.app.constant;

public class BroadcastConstant {
    /**
     * 个推的cid广播
     */
    public static final String BROADCAST_CLIENTID = "getui.clientId";
    /**
     * 云调用广播
     */
    public static final String BROADCAST_CLOUD_CALL = "cloud.call";
    public static final String BROADCAST_CHAT_BACK = "chat.back";
    /**
     * 收到新消息广播
     */
    public static final String BROADCAST_NEW_MSG = "new.msg";
    /**
     * 收到新消息推送广播
     */
    public static final String BROADCAST_NEW_MSG_PUSH = "new.msg.push";
    /**
     * 新消息配置广播
     */
    public static final String BROADCAST_NEW_MSG_CONFIG = "new.msg.config";
    /**
     * 收到新消息
     */
    public static final String BROADCAST_NEW_MSG_DCZF = "new.msg.dczf";
    /**
     * 任务数据变化广播
     */
    public static final String BROADCAST_TASK_CHANGE = "task.change";
    /**
     * 撤销最新消息
     */
    public static final String BROADCAST_REVOKE_MSG_PUSH = "revoke.msg.push";
    /**
     * 新增任务广播
     */
    public static final String BROADCAST_TASK_ADD = "task.add";
    /**
     * 更新任务广播
     */
    public static final String BROADCAST_TASK_DC = "task.change.dc";
    /**
     * 删除任务广播
     */
    public static final String BROADCAST_TASK_DELETE = "task.delete";
    /**
     * 地图类型切换广播
     */
    public static final String BROADCAST_MAPTYPE_CHANGE = "maptype.change";
    /**
     * 地图选择区域切换广播
     */
    public static final String BROADCAST_REGION_CHANGE = "region.change";
    /**
     * 当前业务切换广播
     */
    public static final String BROADCAST_CURRENT_BIZ_CHANGE = "current.biz.change";
    public static final String BROADCAST_IQUERY_CHANGE = "iquery.change";
    /**
     * This detail action is matched on its own; a receiver for BROADCAST_IQUERY_CHANGE does not
     * get it.
     */
    public static final String BROADCAST_IQUERY_DETAIL_CHANGE = "iquery.detail.change";
    public static final String BROADCAST_NEWS_ADD = "news.add";
    /**
     * 离线地图变化广播
     */
    public static final String BROADCAST_OFFLINE_MAP_CHANGE = "offlienmap.change";
    public static final String BROADCAST_BIZ_IQUERY_NEW = "biz.iquery.new";
    /**
     * 更新用户头像显示广播
     */
    public static final String BROADCAST_USER_IMG_UPDATE = "user.img.update";
    public static final String BROADCAST_TASK_GDJCPH_ZGHF = "task.gdjcph.zghf";
    /**
     * 删除附件广播
     */
    public static final String BROADCAST_PLOUGH_MODIFY_MEDIA_DEL = "plough.modify.media.del";
    /**
     * 新增广播
     */
    public static final String BROADCAST_PLOUGH_MODIFY_NEW = "plough.modify.new";
}
