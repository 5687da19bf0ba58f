/*
 * Integer codes for save and clear actions and for requests such as taking a photo, recording
 * video, previewing and picking from the gallery. Each value is distinct, so code that switches on
 * them can tell them apart.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

public class OperateType {
	public static final int SAVE = 3;//保存
	public static final int CLEAR = 4;//当前界面属性重置操作

	public static final int REQUEST_CLOUD_NEW = 5;//云服务管理-切换云平台

	public static final int REQUEST_TAKEPIC = 21;
	public static final int REQUEST_VIDEO = 22;

	public static final int REQUEST_PREVIEW_PIC = 23;//前往图片详情界面
	public static final int REQUEST_PREVIEW_VIDEO = 24;//前往视频详情界面
	public static final int REQUEST_CHOOSE_PIC = 25;//前往相册
	
}
