/*
 * Integer codes for a media item's pending operation, from 0 (default) to 3 (delete).
 */
package com.garralin.cloudquery_leader.wyjz.bean;

public class MediaOperateState {
    public final static int DEFAULT = 0x00; //默认
    public final static int NEW = 0x01; //新增等待上传
    public final static int CHANGE = 0x02; //修改等待通知
    public final static int DEL = 0x03; //删除等待通知
}
