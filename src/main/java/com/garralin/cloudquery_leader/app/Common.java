/*
 * Holds app-wide settings, message strings and small helpers shared across the app. Most settings
 * are compile-time constants, but some public static fields (NEED_LOCAL_UAV_RESULT, Referer, the
 * camera and locating flags, PRODUCT_ID, CLOUD_TAG) have no final modifier and can be reassigned.
 * Field-evidence attachments pass between screens through three static slots with get/set pairs,
 * so one screen must set a slot before the next one reads it. The remaining helpers turn numeric
 * codes into attachment limits, labels, drawables or account checks.
 */
package com.garralin.cloudquery_leader.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_leader.wyjz.bean.Task;
import com.garralin.mobile.core.MapPos;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class Common {
    public final static String SP_NAME = "user";

    public static final String SM3_EMPTY_FILE = "1AB21D8355CFA17F8E61194831E81A8F22BEC8C728FEFB747ED035EB5082AA2B";


    public static final boolean NEED_ZXSJKDL = false;

    public static final int         GET_NEW_IQUERY_RESULT_INTERVAL      = 800;
    public static final boolean     IS_WGS84                            = true;
    public static final boolean     NEED_CM_INTO_MYLOC                  = true;
    public static final boolean     NEED_BEIDOU_INTO_MYLOC              = true;
    public static final boolean     NEED_SPLIT                          = false;
    /**
     * Not final, so other code can change it at runtime.
     */
    public static boolean           NEED_LOCAL_UAV_RESULT  = false;
    public static final boolean NEED_CHECK_EXIF = false;
    /**
     * 定位信号图层显示
     */
    public static final boolean     NEED_SHOW_LOC_LAYER_BEIDOU          = false;
    public static final boolean     NEED_SHOW_LOC_LAYER_CM              = false;
    public static final boolean NEED_SHOW_VERIFY_FALSE_TIP = false;
    /**
     * Not final and null until other code assigns it.
     */
    public static String      Referer                             = null;
    public static final int         MAX_VALID_LOC_ACCURACY              = 200;
    public static final int         LOCATE_VALID_LENGTH                 = 60000;
    /**
     * 相册选择视频最大长度（毫秒）
     */
    public static final int         MAX_VIDEO_LENGTH_GALLERY            = 15500;
    public static final int MAX_VIDEO_TIME_LENGTH_IN_MIAO = 15;
    public static final int MAX_PIC_SIZE_GALLERY = 1024;
    /** 保存时长 **/
    public static final int SAVE_TIME_LENGTH = 365;
    public static final boolean needXzgd = false;

    /** 加密密码 **/
    public static final String      PASSWORD                            = "YOUR_PASSWORD_HERE";


    /**
     * This flag and the three below are not final and may be changed at runtime.
     */
    public static boolean IS_OLD_CAMERA = true;

    public static boolean ISLIB = false;

    public static boolean IS_LOCATE_BY_CELL = true;

    public static boolean SHOW_TERRAIN = false;

    public static final String ERROR_NET_LOW = "网络连接较慢";
    public static final String ERROR_NO_CONNECT = "当前网络连接不可用，请打开网络后再重试！";
    public static final String ERROR_OFFLINE = "离线登录状态，不支持使用该功能!";
    public static final int ERROR_SYSTEM_MAINTENANCE_CODE = 404;
    public static final String ERROR_SYSTEM_MAINTENANCE = "系统维护中，部分功能暂停使用";


    /** 产品与版本 **/
    public static final String AREACODE = "000001";           // 全国版行政区代码
    public static String PRODUCT_ID = "landwork-jxdcy";
    public static String VERSION_BETA = "版本: V";
    public static final boolean IS_RED_BG = false;             // 启动页红色背景
    public static boolean IS_LOCATE_BY_LANLANIX = false;       // 使用高精度定位设备定位
    public static String CLOUD_TAG = "";                       // 当前云查询的标签

    /** 照片校验码: 证书代码与签名私钥 **/
    public static final String ZSDM = "cloudquery_leader";
    public static final String FruitPrivateKey = "109c299ca4fbcbfff662d2baf5511e0b636378b58177c8e961098925e4df99da";

    public static final String Url_Satellite_Wgs84 = "https://t0.tianditu.gov.cn/DataServer?T=img_c&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
    /** 北京(墨卡托) **/
    public static final MapPos bjMapPos_Mercator = new MapPos(12957269.02, 4853819.61);

    /**
     * Formats with exactly two decimals, rounding HALF_EVEN by default; for example 3.14159 gives
     * "3.14" and 2 gives "2.00".
     */
    public static final DecimalFormat df = new DecimalFormat("0.00");
    /** 中文姓名, 含少数民族姓名中的间隔号 **/
    public static final Pattern CHINESE_XINJIANG_PATTERN = Pattern.compile("^[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*$");
    /** 管理员重置后的初始密码 **/
    private static final String INITIAL_PASSWORD = "Init@12345";

    /**
     * 外业举证附件在界面间传递
     */
    private static MissionMedia sMissionMedia;
    private static MissionMedia sDelMedia;
    /**
     * Starts as an empty list, but the setter can replace it with any list, including null. The
     * getter returns this same instance, so a caller that edits the returned list changes what
     * every other reader sees.
     */
    private static List<MissionMedia> sPrevMissionMedias = new ArrayList<>();

    public static MissionMedia getMissionMedia() {
        return sMissionMedia;
    }

    public static void setMissionMedia(MissionMedia missionMedia) {
        sMissionMedia = missionMedia;
    }

    public static MissionMedia getDelMedia() {
        return sDelMedia;
    }

    public static void setDelMedia(MissionMedia delMedia) {
        sDelMedia = delMedia;
    }

    public static List<MissionMedia> getPrevMissionMedias() {
        return sPrevMissionMedias;
    }

    public static void setPrevMissionMedias(List<MissionMedia> missionMedias) {
        sPrevMissionMedias = missionMedias;
    }

    public static List<MissionMedia> getMediaBySubType(List<MissionMedia> medias, int type, int subType) {
        // Builds a fresh list on each call, so the result is never null and a null input gives an
        // empty list. Matching entries keep their input order.
        List<MissionMedia> list = new ArrayList<>();
        if (medias != null) {
            for (MissionMedia media : medias) {
                if (media.type == type && media.subType == subType) {
                    list.add(media);
                }
            }
        }
        return list;
    }

    /**
     * 附件最大数量: 照片远景6、近景9、特征5, 扫描件9, 视频9
     */
    public static int maxMediaNum(int type, int subType) {
        // For type 1, subType 1 gives 6 and subType 3 gives 5. subType 2 fails both tests and gets
        // 9. Any type other than 1 gets 9 whatever its subType.
        if (type == 1) {
            return subType == 1 ? 6 : (subType == 3 ? 5 : 9);
        }
        return 9;
    }

    /** 附件加密密钥 **/
    public static String getKey() {
        return PASSWORD;
    }

    /** 时间目录名, 如 20200101120000 **/
    public static String getTimeCatalog() {
        // Uses the device's default time zone and locale, so the same moment can give different
        // names on differently set devices. A new formatter per call means threads never share
        // SimpleDateFormat's mutable state.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    public static String getTaskShowName(Task task) {
        // Falls back to the code when the name is null or empty. The task itself must not be null.
        return TextUtils.isEmpty(task.getName()) ? task.getCode() : task.getName();
    }

    public static boolean isInitialPassword(String password) {
        // Calling equals on the constant means a null argument returns false instead of throwing.
        return INITIAL_PASSWORD.equals(password);
    }

    /** 吉林省(行政区代码22开头)用户 **/
    public static boolean isJilinUser(Context context) {
        // The application context must be a SurveyApp or the cast throws. A null regionCode
        // returns false; "220102" returns true, while "122000" returns false because only the
        // prefix is checked.
        String regionCode = ((SurveyApp) context.getApplicationContext()).getMyAccount().regionCode;
        return regionCode != null && regionCode.startsWith("22");
    }

    /** 专家用户 **/
    public static boolean isExpert(Context context) {
        return (boolean) SharedPrefrencesUtil.getData(context, "type", "man", false);
    }

    /** 图层标注: 1001 显示, 1002 不显示 **/
    public static String getBzStr(int isBz) {
        // Any code other than 1001 or 1002 yields an empty string rather than a default label.
        return isBz == 1001 ? "显示标注" : (isBz == 1002 ? "不显示标注" : "");
    }

    /** 图层显示效果预览: 1 为填充, 其余为边框 **/
    public static GradientDrawable getXSXG(int xsxg, int color) {
        GradientDrawable drawable = new GradientDrawable();
        // GradientDrawable sizes are in pixels, so the preview is 48 by 48 pixels on every screen
        // density.
        drawable.setSize(48, 48);
        if (xsxg == 1) {
            drawable.setColor(color);
        } else {
            // Only the 4-pixel outline is drawn here, so the inside stays transparent. For
            // example, xsxg 0 or 2 both give an outline.
            drawable.setStroke(4, color);
        }
        return drawable;
    }

    /** 兴趣点图标序号 2001~2004 **/
    public static int getNormalDrawFromDrawIndex(int drawIndex) {
        // Any index outside 2002 to 2004, including 2001 and unknown values, falls to the first
        // star.
        switch (drawIndex) {
            case 2002:
                return R.drawable.interest_star_2;
            case 2003:
                return R.drawable.interest_star_3;
            case 2004:
                return R.drawable.interest_star_4;
            default:
                return R.drawable.interest_star_1;
        }
    }

    public static int getDrawSelectorFromDrawIndex(int drawIndex) {
        // Uses the same index-to-star mapping as getNormalDrawFromDrawIndex, so a new star index
        // must be added to both switches to keep normal and selector images paired.
        switch (drawIndex) {
            case 2002:
                return R.drawable.selector_interest_star_2;
            case 2003:
                return R.drawable.selector_interest_star_3;
            case 2004:
                return R.drawable.selector_interest_star_4;
            default:
                return R.drawable.selector_interest_star_1;
        }
    }

    /**
     * Applies the shared loading style: a fixed title and message, and setCancelable(false) so the
     * back key cannot dismiss it. A null dialog is ignored.
     */
    public static void SetProgressDialog(ProgressDialog progressDialog, int progressStyle) {
        if (progressDialog != null) {
            progressDialog.setProgressStyle(progressStyle);
            progressDialog.setTitle("加载中");
            progressDialog.setMessage("请等待......");
            progressDialog.setCancelable(false);
        }
    }

}
