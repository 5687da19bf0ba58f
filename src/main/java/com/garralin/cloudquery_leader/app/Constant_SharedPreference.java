/*
 * Holds the SharedPreferences key names used across the app, plus static readers that turn stored
 * values into typed settings. All readers but the history-image pair use the "user" store through
 * SharedPrefrencesUtil. The history-image flags live in a separate "cloud_history_img" store keyed
 * by the image URL itself. Each reader passes a default so a missing key gives a fixed result: 0
 * for the media check time, angle and distance, 200 for the tip threshold, allowed for
 * fake-location photos, and null for CDN replacement. Results are cast to the type the reader
 * expects, so a key must be read as the same type it was saved as, or the cast throws
 * ClassCastException.
 */
package com.garralin.cloudquery_leader.app;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.bean.CdnHostReplace;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sp常量
 */
public class Constant_SharedPreference {
	/**
	 * Key strings are used verbatim as preference names; changing a value leaves data saved under
	 * the old name unreadable through the new one.
	 */
	public static final String SP_QQ = "qq";
	public static final String SP_WX = "wx";

	public static final String SP_TEL = "login_tel";

	/**
	 * 登陆账号
	 */
	public static final String SP_USERNAME = "username";
	/**
	 * 登陆账户用户级别
	 */
	public static final String SP_USERLEVER = "userLevel";
	/**
	 * 登录密码
	 */
	public static final String SP_PASSWORD = "password";
	/**
	 * 服务器
	 */
	public static final String SP_SERVER_URL = "serverurl";
	/**
	 * 登陆账户用户ID
	 */
	public static final String SP_USERID = "userId";
	/**
	 * 用户真实姓名
	 */
	public static final String SP_RNAME = "rname";
	/**
	 * 用户登陆名称
	 */
	public static final String SP_LOGINNAME = "loginname";

	/**
	 * 登录模式
	 */
	public static final String SP_LOGINMODE = "loginmode_2.13";
	/**
	 * 产品线ID
	 */
	public static final String SP_PRODUCTID = "productid";
	/**
	 * 角色id
	 */
	public static final String SP_ROLEIDS = "roleids";
	/**
	 * A separate key from SP_ROLEIDS ("roleids" versus "roleId"), so the two are stored and read
	 * independently.
	 */
	public static final String SP_ROLE_ID = "roleId";
	/**
	 * 是否开启用户权限
	 */
	public static final String SP_USER_AUTH = "enableUserAuth";
	/**
	 * 是否开启组织权限
	 */
	public static final String SP_ORG_AUTH = "enableUserOrgAuth";
	/**
	 * 用户当前组织机构
	 */
	public static final String SP_dept = "dept";
	/**
	 * 绑定别名
	 */
	public static final String SP_IS_BIND_ALIAS = "isBindAlias";
	/**
	 * 上传轨迹点时的经度
	 */
	public static final String SP_LON = "lon";
	/**
	 * 上传轨迹点时的纬度
	 */
	public static final String SP_LAT = "lat";
	
	/**
	 * 个人网盘是否展示
	 */
	public static final String SP_HAVE_PERSON_DISK = "havePersonDisk";
	public static final String SP_HAS_AUTH_KEY="hasUserAuthKey";

	/**
	 * 用户头像(缩略图)
	 */
	public static final String SP_USER_IMG_URL = "user_imgurl";
	/**
	 * 用户头像(原图)
	 */
	public static final String SP_FULL_USER_IMG_URL = "full_user_imgurl";
	/**
	 * 用户头像地址时间
	 */
	public static final String SP_USER_URL_TIME = "user_url_time";

	/**
	 * OSS配置
	 */
	public static final String SP_OSS_ENDPOINT = "oss_endPoint";
	public static final String SP_OSS_BUCKET = "oss_bucket";
	
	public static final String SP_YWLY = "ywly";
	public static final String SP_ZWZC = "zwzc";
	public static final String SP_BZ = "bz";
	/**
	 * 业务类型 高清复位 ghqfw
	 */
	public static final String SP_GHGFW = "ghqfw";
	/**
	 * 业务类型 先期复位 xqfw
	 */
	public static final String SP_XQFW = "xqfw";

	/**
	 * 水印证书编码
	 */
	public static final String SP_CERTCODE = "certcode";
	
	/**
	 * 水印微信展示tips标志
	 */
	public static final String SP_WX_TIP = "show_wx_tips";
	/**
	 * 水印微信unionid
	 */
	public static final String SP_WX_UNIONID = "unionid";
	/**
	 * 摄像头配置
	 */
	public static final String SP_PHOTO_CONFIGS = "photoConfigs";
	/**
	 * 摄像头配置的分析属性项
	 */
	public static final String SP_ANALYSE_ITEMS = "analyseItems";
	/**
	 * 点状地物采集配置
	 */
	public static final String SP_GDJC_CONFIGS = "gdjcConfigs";
	
	/**
	 * Distinct from SP_ACCESS_TOKEN; the two keys name separate stored values.
	 */
	public static final String SP_TOKEN = "login_token";

	/**
	 * 访问令牌
	 */
	public static final String SP_ACCESS_TOKEN = "access_token";

	/**
	 * 接口分类服务
	 */
	public static final String SP_CLOUD_ITEMS = "cloudItems";

	/**
	 * cm服务的简介
	 */
	public static final String SP_CM_INTRODUCTION = "cm_introduction";
	
	/**
	 * 持久化任务区域配置信息
	 */
	public static final String SP_FILE_TASK_REGION = "file_task_region";
	/**
	 * 持久化已选择区域信息
	 */
	public static final String SP_FILE_TASK_CHOSEN_REGION = "file_task_chosen_region";
	
	public static final String SP_FILE_TASK_BH_JB = "file_task_bh_jb";
	public static final String SP_FILE_TASK_BH_JC = "file_task_bh_jc";
	
	/**
	 * 屏蔽权限认证的开始时间
	 */
	public static final String SP_AUTH_IGNORE_START_TIME = "ignore_auth_start_time";
	/**
	 * 任务配置中任务区域是否显示 所有人
	 */
	public static final String SP_TASK_VISIBLE_ALL = "task_visible_all";

	/**
	 * 检查过期密码弹框时的 提示消息
	 */
	public static final String SP_PWD_TIP = "password_tip";

	/**
	 * 密码过期
	 */
	public static final String SP_PWD_OUTOFDATE = "pwd_out_of_date";

	/**
	 * 大众自发试点标记，是否显示对话框
	 */
	public static final String SP_DCZF_DLG_SHOWED = "dczf_dialog_showed";
	/**
	 * 审核阶段
	 */
	public static final String SP_REVIEW_STAGE = "review_stage";
	/**
	 * 地图类型的持久化
	 */
	public static final String SP_MAP_TYPE = "map_type";
	/**
	 * 媒体检测时间间隔
	 */
	public static final String SP_MEDIA_CHECK_TIME = "media_check_time";
	/**
	 * 媒体角度调整值
	 */
	public static final String SP_MEDIA_COVER_ANGLE = "media_cover_angle";
	/**
	 * 媒体拍摄距离
	 */
	public static final String SP_MEDIA_COVER_DISTANCE = "media_cover_distance";
	/**
	 * 媒体覆盖提示阈值
	 */
	public static final String SP_MEDIA_COVER_TIP_THRESHOLD = "media_cover_tip_threshold";
	/**
	 * 媒体界面是否需要串联
	 */
	public static final String SP_MEDIA_NEED_TO_CHAIN = "media_need_to_chain";
	/**
	 * 巡查界面是否显示标记建议
	 */
	public static final String SP_IS_SHOW_XC_TIP = "is_show_xc_tip";
	/**
	 * 巡查只显示一次标记建议的tip
	 */
	public static final String SP_SHOW_XC_TIP_ONCE = "show_xc_tip_once";
	/**
	 * 巡查标记建议的text
	 */
	public static final String SP_STR_XC_TIP = "str_xc_tip";
	/**
	 * 拍摄配置
	 */
	public static final String SP_XC_SHOOT_CONFIGS = "xc_shoot_config";

	/**
	 * 是否通过基站定位
	 */
	public static final String SP_IS_LOC_BY_CELL = "isLocByCell";
	/**
	 * 是否允许假定位时拍照
	 */
	public static final String SP_FAKE_LOC_CAN_PHOTO = "fake_loc_can_photo";
	/**
	 * 人员高度
	 */
	public static final String SP_PERSON_HEIGHT = "person_height";
	/**
	 * 联系方式
	 */
	public static final String SP_PHOEN_NUM = "phone_num";
	/**
	 * 工单备份
	 */
	public static final String SP_FILE_TASK_BACK_UP_DATA = "file_task_back_up_data";
	/**
	 * 自动装载图斑个数
	 */
	public static final String SP_AUTO_LOAD_NUM = "auto_load_num";
	/**
	 * The tip shows only when the stored string is exactly "1" and the once flag is still false;
	 * e.g. "1" with once false gives true, while "0" or a missing key gives false without reading
	 * the once flag.
	 */
	public static boolean needShowXcTip(Context context) {
		String isShowXcTip = (String) SharedPrefrencesUtil
				.getData(context, "user", SP_IS_SHOW_XC_TIP, "0");
		if("1".equals(isShowXcTip)){
			boolean once = (boolean) SharedPrefrencesUtil
					.getData(context, "user", SP_SHOW_XC_TIP_ONCE, false);
			return !once;
		}else {
			return false;
		}
	}
	/**
	 * Each image URL is its own key in the "cloud_history_img" store, so a URL never marked reads
	 * as false.
	 */
	public static boolean isHistoryImgClicked(Context context, String bgUrl) {
		return (boolean) SharedPrefrencesUtil
				.getData(context, "cloud_history_img", bgUrl, false);
	}
	/**
	 * Only ever writes true; nothing in this class clears the flag again.
	 */
	public static void setHistoryImgClicked(Context context, String bgUrl) {
		SharedPrefrencesUtil
				.saveData(context, "cloud_history_img", bgUrl, true);
	}

	/**
	 * 假定位时是否允许拍照，缺省允许
	 */
	public static boolean fakeLocCanPhoto(Context context) {
		// Stored as an int, and only the value 1 allows photos; a missing key falls back to 1,
		// while a stored 0 (or any other number) gives false.
		int canPhoto = (int) SharedPrefrencesUtil
				.getData(context, "user", SP_FAKE_LOC_CAN_PHOTO, 1);
		return canPhoto == 1;
	}

	/**
	 * Returns an empty string when nothing is stored.
	 */
	public static String getCmIntroduction(Context context) {
		return (String) SharedPrefrencesUtil
				.getData(context, "user", SP_CM_INTRODUCTION, "");
	}

	/**
	 * An empty or missing value short-circuits to 0; any other string goes to StringUtil.getLong
	 * with 0 as the fallback.
	 */
	public static long getMediaCheckTime(Context context) {
		String value = (String) SharedPrefrencesUtil
				.getData(context, "user", SP_MEDIA_CHECK_TIME, "");
		if (TextUtils.isEmpty(value)) {
			return 0L;
		}
		return StringUtil.getLong(value, 0L);
	}

	/**
	 * Same pattern as the check time: empty gives 0.0, otherwise StringUtil.getDouble with a 0.0
	 * fallback.
	 */
	public static double getMediaConfigAngle(Context context) {
		String value = (String) SharedPrefrencesUtil
				.getData(context, "user", SP_MEDIA_COVER_ANGLE, "");
		if (TextUtils.isEmpty(value)) {
			return 0.0;
		}
		return StringUtil.getDouble(value, 0.0);
	}

	/**
	 * Same empty-to-0.0 rule as the angle reader.
	 */
	public static double getMediaConfigDistance(Context context) {
		String value = (String) SharedPrefrencesUtil
				.getData(context, "user", SP_MEDIA_COVER_DISTANCE, "");
		if (TextUtils.isEmpty(value)) {
			return 0.0;
		}
		return StringUtil.getDouble(value, 0.0);
	}

	/**
	 * 缺省为200
	 */
	public static int getMediaCoverTipThreshold(Context context) {
		// Unlike the readers above, there is no empty check here: a missing key's empty string
		// goes straight to StringUtil.getInt with 200 as the fallback.
		String value = (String) SharedPrefrencesUtil
				.getData(context, "user", SP_MEDIA_COVER_TIP_THRESHOLD, "");
		return StringUtil.getInt(value, 200);
	}

	/**
	 * Only the exact string "1" counts as true; a missing key, "0" or "true" all give false.
	 */
	public static boolean mediaNeedToChain(Context context) {
		String value = (String) SharedPrefrencesUtil
				.getData(context, "user", SP_MEDIA_NEED_TO_CHAIN, "");
		return "1".equals(value);
	}

	/**
	 * 返回List<CdnHostReplace>，没有返回null
	 *
	 * @param context
	 * @return
	 */
	public static List<CdnHostReplace> getCdnHostReplace(Context context) {
		// SP_CDN_HOST_REPLACE is declared further down the class; using it inside a method body is
		// legal in Java.
		String json = (String) SharedPrefrencesUtil
				.getData(context, "user", SP_CDN_HOST_REPLACE, "");
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		if (!TextUtils.isEmpty(json)) {
			List<CdnHostReplace> list=new ArrayList();
			try {
				// The stored JSON is a single object rather than an array, so the list always
				// holds one entry; e.g. {"origin":"a","dest":"b"} gives one CdnHostReplace with
				// origin a and dest b.
				JSONObject jb = new JSONObject(json);
				CdnHostReplace ch=new CdnHostReplace();
				ch.setOrigin(jb.getString("origin"));
				ch.setDest(jb.getString("dest"));
				list.add(ch);
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * CDN ip替换
	 */
	public static final String SP_CDN_HOST_REPLACE = "cdn_host_replace";

	public static final String SP_CLOUD_AREA="cloudArea";

	
}
