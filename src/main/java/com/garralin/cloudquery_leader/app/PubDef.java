/*
 * Collects app-wide constants and small helpers: storage paths rooted at the app's external files
 * directory, message action codes, plain data holders, code tables that map integer or short-text
 * codes to display names, and coordinate conversions. The rural-housing tables each reduce to a
 * name array whose position plus one is its code, using the private helpers codeToStr, strToCode,
 * strToCodeStr and codes. Coordinates move between three forms: GeoPoint in integer microdegrees,
 * MapPos in WGS84 degrees as (lon, lat), and Web Mercator MapPos. The map's own system is chosen
 * through Common.IS_WGS84 or through a Projection argument.
 */
package com.garralin.cloudquery_leader.app;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.Md5Util;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.mobile.AssetCopy;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.projections.EPSG3857;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.utils.BitmapUtils;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garralin.tdtlibrary.util.GeoPoint;

/**
 * 公共定义: 路径、消息动作、数据结构、代码表和坐标转换
 */
public class PubDef {

    public static final String ANDROID_PROJECT_NAME = "cloudquery_leader";
    public static final String GFLDMC_ZHENGDI = "征地";

    //------------------路径
    // 应用数据根目录, 即应用在外部存储上的文件目录
    public static final String APP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Android" + File.separator + "data" + File.separator
            + "com.garralin.cloudquery_leader" + File.separator + "files";
    // 数据还原的目标目录
    public static final String APP_PATH_NEW = APP_PATH + File.separator;
    /**
     * Every path here is built from APP_PATH when the class first loads and does not change
     * afterwards. These are plain strings, and nothing in this class creates the directories.
     */
    public static final String BACKUP_PATH = APP_PATH + File.separator + "backup";        // 数据备份
    public static final String EXPORT_PATH = APP_PATH + File.separator + "export";        // 成果导出
    public static final String SHAPE_PATH = APP_PATH + File.separator + "shape";          // 图形文件
    public static final String REGION_DIR_NAME = APP_PATH + File.separator + "region";    // 行政区划库
    public static final String ENUM_DB_PATH = APP_PATH + File.separator + "enum.db";      // 枚举字典库
    public static final String HIDE_TEMP_DIR = APP_PATH + File.separator + ".temp";       // 解密后的临时文件
    public static final String GWMAP_CACHEPATH = APP_PATH + File.separator + "mapcache";  // 在线地图缓存
    public static final String OFFLINE_MAPS = APP_PATH + File.separator + "offlinemaps" + File.separator; // 离线地图
    public static final String REPOSITORY_PATH = APP_PATH + File.separator + "资料库";
    // 日志
    public static final String LOGDIR = APP_PATH + File.separator + "日志";
    /**
     * The log folders split logs by kind beneath LOGDIR, so each ends in its own subfolder of 日志.
     */
    public static final String ERROR_LOG_DIR = LOGDIR + File.separator + "error";
    public static final String OPERATE_LOG_DIR = LOGDIR + File.separator + "operate";
    public static final String NET_LOG_DIR = LOGDIR + File.separator + "net";
    public static final String DB_LOG_DIR_PATH = LOGDIR + File.separator + "db";
    public static final String TASK_LOG_DIR_PATH = LOGDIR + File.separator + "task";

    //------------------消息动作
    public static class MessageAction {
        /**
         * These are boxed Integer constants, so compare them by value through equals or an int.
         * The codes skip 10 to 13, and 1, 3, 14 and 15 carry the same meaning in
         * ReformTaskMessageAction.
         */
        public static final Integer ACTION_TEXT = 0;                // 文本消息
        public static final Integer ACTION_ASSIGN = 1;              // 任务分配
        public static final Integer ACTION_REPROOF = 2;             // 重新举证
        public static final Integer ACTION_REVOKE = 3;              // 任务被撤销
        public static final Integer ACTION_AFTER_SUBMIT = 4;        // 成果数据未上传成功
        public static final Integer ACTION_APPLY_AREA = 5;          // 申请任务区
        public static final Integer ACTION_REVOKE_AREA = 6;         // 撤销任务区
        public static final Integer ACTION_CLOUD_NEW = 7;           // 云查询结果
        public static final Integer ACTION_TASK_DCZF_ASSIGN = 8;    // 督察执法任务下发
        public static final Integer ACTION_WORK_GROUP_DISMISS = 9;  // 工作群解散
        public static final Integer ACTION_MISSION_DEL = 14;        // 某些图斑删除
        public static final Integer ACTION_TASK_DEL = 15;           // 任务删除
    }

    // 整改(自定义)任务消息动作
    public static class ReformTaskMessageAction {
        /**
         * Shares 1, 3, 14 and 15 with MessageAction and adds 16 to 18, 21 and 22.
         */
        public static final Integer ACTION_ASSIGN = 1;              // 任务下发
        public static final Integer ACTION_REVOKE = 3;              // 任务撤销
        public static final Integer ACTION_MISSION_DEL = 14;        // 图斑删除
        public static final Integer ACTION_TASK_DEL = 15;           // 任务删除
        public static final Integer ACTION_ADD = 16;                // 图斑新增
        public static final Integer ACTION_UPDATE = 17;             // 图斑更新
        public static final Integer ACTION_SUMMARY = 18;            // 汇总
        public static final Integer ACTION_STRUCT_CHANGE = 21;      // 表结构变化
        public static final Integer ACTION_DISPLAY_CHANGE = 22;     // 显示配置变化
    }

    //------------------数据结构
    public static class GwBytes {
        /**
         * Wraps a single byte array in a mutable object; buf is null until assigned.
         */
        public byte[] buf;
    }

    public static class GwPoint implements Serializable {
        /**
         * Values are in degrees, not microdegrees. correctXY treats a point whose two values are
         * both 0 as unset.
         */
        public double dLat;
        public double dLon;
    }

    public static class GwLoginInfo {
        public int longMode;        // 0: 账号密码, 1: 手机号
        public String loginName;
        public String passWord;
        public String tel;
        public String token;
    }

    public static class UserAccount {
        public String accid;        // 云信账号
        public String token;
        public String institution;  // 单位
        public String regionCode;
        public double dCenterLon;   // 所在行政区中心点
        public double dCenterLat;
    }

    public static class RegisterInfo {
        public String loginName;
        public String password;
        public String rname;
        public String phonemobile;
        public String vertify;
        public String regionCode;
        public String regionName;
        public String institution;
        public String institutionId;
        public String parentDepNo;
        public String bizRegion;
        public String roleId;
    }

    public static class WeChatBind {
        public String wx_access_token;
        public String openid;
        public String wxuser;
        public String wxcode;
        public boolean md5;
    }

    // 任务区
    public static class AreaEntity {
        public String countyCode;
        public String countyName;
        public int isCurrent;
        public double longitude;
        public double latitude;
        public String offsetX;
        public String offsetY;
        public String acceptTime;
        public String submitTime;
        public long version;
        public String dataUrl;
        /**
         * mbtile and tbjt each have the same five fields: version, url, loading version, length
         * and finished length. Code handling one group can mirror the other.
         */
        public long mbtileVersion;
        public String mbtileUrl;
        public long mbtileLoadingVersion;
        public int mbtileLength;
        public int mbtileFinishedLength;
        public long tbjtVersion;
        public String tbjtUrl;
        public long tbjtLoadingVersion;
        public int tbjtLength;
        public int tbjtFinishedLength;

        /**
         * The area's display name is simply the county name.
         */
        public String getAreaName() {
            return countyName;
        }
    }

    public static class CountyInfo {
        public String code;
        public String name;
    }

    public static class VersionEntity {
    }

    public static class ApkInfo {
        public String version;
        public String vname;
        public String path;
        public String createTime;
        /**
         * isForce is text rather than a boolean, so callers must compare its string value.
         */
        public String isForce;
        public String log;
    }

    // 对象存储(OBS/OSS/S3)
    public static class ApplyOss {
        public int type;
        public String accessKeyId;
        public String accessKeySecret;
        public String token;
        public String endpoint;
        public String bucket;
    }

    public static class UserManualInfo {
    }

    public static class GwMessage implements Serializable {
        /**
         * Implements Serializable, so every field must be serializable too; all of them are
         * primitives or String.
         */
        public String id;
        public String title;
        public String content;
        public String time;
        public String createTime;
        public int type;
        public int action;
        public String areaCode;
        public String data;
        public String userData;
        public String remark;
        public String bizId;
        public int taskOrigType;
        public String taskOrigId;
        public int taskMode;
        public int count;
        public boolean isNew;
        public boolean isHandled;
        public boolean isUpdate;
        public boolean isSel;
    }

    public static class VideoAppointment {
        /**
         * One formatter is shared by every VideoAppointment and every caller. The appointment
         * times themselves are kept as long timestamps.
         */
        public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        public String videoID;
        public String content;
        public String xzqdm;
        public long appointStartTimeStamp;
        public long appointEndTimeStamp;
        public int status;
    }

    public static class BackupEntity {
        public String fileName;
        public long fileSize;
        public boolean isExpand;
    }

    public static class ChooseEntity {
        public String name;
        public boolean isChoose;

        /**
         * The no-argument constructor leaves name null and isChoose false.
         */
        public ChooseEntity() {
        }

        public ChooseEntity(String name, boolean isChoose) {
            this.name = name;
            this.isChoose = isChoose;
        }
    }

    //------------------代码表
    // 用户类型
    public static class UserType {
        public static String getStrFromCode(int code) {
            // Code 1 gives 普通用户 and 2 gives 专家; any other value gives an empty string.
            return codeToStr(code, "普通用户", "专家");
        }
    }

    public static class UserTypeDef {
        public static String UserTypeCodeToStr(int code) {
            // Delegates to UserType, so both tables always agree.
            return UserType.getStrFromCode(code);
        }
    }

    public static class DeviceTypeDef {
        public static String DeviceTypeCodeToStr(int code) {
            // 1 gives 手机 and 2 gives 平板; other codes give an empty string.
            return codeToStr(code, "手机", "平板");
        }
    }

    // 变更范围情况
    public static class Bgfw {
        public static String BgfwCodeToStr(int code) {
            // 1 gives 与图斑范围一致 and 2 gives 与图斑范围不一致; anything else gives an empty string.
            return codeToStr(code, "与图斑范围一致", "与图斑范围不一致");
        }
    }

    // 是否备案, -1为未填写
    public static class Sfba {
        public static String getStrFromCode(int code) {
            // Unlike the codeToStr tables, 0 is a real answer here: 1 gives 是, 0 gives 否, and -1
            // or any other value gives an empty string.
            return code == 1 ? "是" : (code == 0 ? "否" : "");
        }
    }

    // 是否占用永久基本农田, -1为未填写
    public static class Sfzyjbnt {
        public static String getStrFromCode(int code) {
            // Shares Sfba's mapping, so it also uses 1 and 0 and gives a blank for anything else.
            return Sfba.getStrFromCode(code);
        }
    }

    // 未变更类型
    public static class Wbgyy {
        public static String WbgyyCodeToStr(int code) {
            // Thirteen reasons coded 1 to 13 in listed order; for example, 7 gives 在建工程 and 13
            // gives 其他.
            return codeToStr(code, "影像未变化", "实地未变化", "新增耕地未验收", "拆除未复垦", "临时用地",
                    "设施农用地", "在建工程", "已批未建", "图斑面积过小", "地类认定不变", "权属调整",
                    "重复下发", "其他");
        }
    }

    // 未举证类型
    public static class Wjzlx {
        public static String WbglxJcToDetail(String jc) {
            // Matching is exact and case-sensitive. PY gives 偏移, while py, a padded value or null
            // gives an empty string.
            return jcToDetail(jc, new String[]{"PY", "YBZ", "YXYZ", "XTB", "LXJZ", "QT"},
                    new String[]{"偏移", "已标注", "影像一致", "小图斑", "零星建筑", "其他"});
        }
    }

    // 图斑边界
    public static class Tbbj {
        public static String tbbjJcToDetail(String jc) {
            // Same lookup over four codes; for example, CT gives 拆分图斑.
            return jcToDetail(jc, new String[]{"BB", "CT", "BC", "XZ"},
                    new String[]{"边界不变", "拆分图斑", "补充图斑", "修正边界"});
        }
    }

    // 耕地细化标注
    public static class Gdxhbz {
        public static String gdxhbzJcToDetail(String jc) {
            // Five codes; for example, LQGD gives 林区耕地.
            return jcToDetail(jc, new String[]{"HDGD", "HQGD", "MQGD", "LQGD", "SHGD"},
                    new String[]{"河道耕地", "湖区耕地", "牧区耕地", "林区耕地", "沙荒耕地"});
        }
    }

    // 城镇村标识
    public static class Czcbz {
        public static String czcbzJcToDetail(String jc) {
            // Codes are strings, so 201 and 201A are separate keys; 203A gives 村庄独立工业用地.
            return jcToDetail(jc, new String[]{"201", "201A", "202", "202A", "203", "203A", "204", "205"},
                    new String[]{"城市", "城市独立工业用地", "建制镇", "建制镇独立工业用地", "村庄",
                            "村庄独立工业用地", "盐田及采矿用地", "特殊用地"});
        }
    }

    // 权属性质
    public static class Qsxz {
        public static String qsxzCodeToDetail(String code) {
            // Keys are compared as text, so 31 gives 村民小组 while 031 finds nothing.
            return jcToDetail(code, new String[]{"10", "20", "30", "31", "32", "33", "34", "40"},
                    new String[]{"国有土地所有权", "国有土地使用权", "集体土地所有权", "村民小组",
                            "村集体经济组织", "乡集体经济组织", "其他农民集体经济组织", "集体土地使用权"});
        }
    }

    // 三调地类: 一级类及其二级类
    public static class SdlxDef {
        /**
         * Row i of SECOND_NAMES holds the second-level names of STAIR_NAMES[i]. Both arrays have
         * twelve entries, and a name's position in its row sets its two-digit sequence.
         */
        private static final String[] STAIR_NAMES = {"耕地", "园地", "林地", "草地", "商服用地", "工矿仓储用地",
                "住宅用地", "公共管理与公共服务用地", "特殊用地", "交通运输用地", "水域及水利设施用地", "其他土地"};
        private static final String[][] SECOND_NAMES = {
                {"水田", "水浇地", "旱地"},
                {"果园", "茶园", "橡胶园", "其他园地"},
                {"乔木林地", "竹林地", "红树林地", "森林沼泽", "灌木林地", "灌丛沼泽", "其他林地"},
                {"天然牧草地", "沼泽草地", "人工牧草地", "其他草地"},
                {"零售商业用地", "批发市场用地", "餐饮用地", "旅馆用地", "商务金融用地", "娱乐用地", "其他商服用地"},
                {"工业用地", "采矿用地", "盐田", "仓储用地"},
                {"城镇住宅用地", "农村宅基地"},
                {"机关团体用地", "新闻出版用地", "教育用地", "科研用地", "医疗卫生用地", "社会福利用地",
                        "文化设施用地", "体育用地", "公用设施用地", "公园与绿地"},
                {"军事设施用地", "使领馆用地", "监教场所用地", "宗教用地", "殡葬用地", "风景名胜设施用地"},
                {"铁路用地", "轨道交通用地", "公路用地", "城镇村道路用地", "交通服务场站用地", "农村道路",
                        "机场用地", "港口码头用地", "管道运输用地"},
                {"河流水面", "湖泊水面", "水库水面", "坑塘水面", "沿海滩涂", "内陆滩涂", "沟渠", "沼泽地",
                        "水工建筑用地", "冰川及永久积雪"},
                {"空闲地", "设施农用地", "田坎", "盐碱地", "沙地", "裸土地", "裸岩石砾地"}};

        /**
         * The no-argument constructor leaves index at 0, stairName null and secondSdlx empty.
         */
        public int index;
        public String stairName;
        public List<TwoSdlxDef> secondSdlx = new ArrayList<>();

        public SdlxDef() {
        }

        // index 为一级类编码 1~12, 二级类编码为一级类编码加两位序号, 如 0101
        public SdlxDef(int index) {
            this.index = index;
            // Outside 1 to 12 the index is still stored, but stairName stays null and secondSdlx
            // stays empty, so neither array is indexed out of range.
            if (index < 1 || index > STAIR_NAMES.length) {
                return;
            }
            stairName = STAIR_NAMES[index - 1];
            String[] names = SECOND_NAMES[index - 1];
            for (int i = 0; i < names.length; i++) {
                // Example: index 10 yields 1001 铁路用地 through 1009 管道运输用地, and index 12 ends with
                // 1207 裸岩石砾地.
                secondSdlx.add(new TwoSdlxDef(names[i], String.format("%02d%02d", index, i + 1)));
            }
        }

        public static class TwoSdlxDef {
            public String name;
            public String coding;
            /**
             * ischose starts false for every generated entry.
             */
            public boolean ischose;

            public TwoSdlxDef(String name, String coding) {
                this.name = name;
                this.coding = coding;
            }
        }
    }

    //------------------农村建房摸排代码表, 编码从1开始
    // 建设类型
    public static class JflzJslx {
        /**
         * Codes 1 to 3 follow the array order: 住宅类, 公共服务设施类, 产业类.
         */
        private static final String[] NAMES = {"住宅类", "公共服务设施类", "产业类"};

        public static List<Integer> getList() {
            return codes(1, NAMES.length);
        }

        public static String getStrFromCode(int code) {
            return codeToStr(code, NAMES);
        }

        public static int getCodeFromStr(String str) {
            // Returns the int 0 for unknown text, while most other tables here return the code as
            // a String.
            return strToCode(str, NAMES);
        }
    }

    // 房屋用途
    public static class JflzFwlb {
        /**
         * Codes 1 to 6 end with 其他产业 and codes 7 to 12 end with 其他公共服务. The two list methods
         * return exactly these ranges, so reordering NAMES changes both lists.
         */
        private static final String[] NAMES = {"工业", "商业", "仓储物流", "旅游", "养殖", "其他产业",
                "村委会办公", "学校", "卫生室", "文化活动场所", "养老设施", "其他公共服务"};

        public static List<Integer> getChanYeList() {
            return codes(1, 6);
        }

        public static List<Integer> getGgfwList() {
            return codes(7, 12);
        }

        public static String getStrFromCode(int code) {
            return codeToStr(code, NAMES);
        }

        public static String getCodeFromStr(String str) {
            // Unknown text becomes the string 0, not an empty string.
            return String.valueOf(strToCode(str, NAMES));
        }
    }

    // 土地取得方式
    public static class JflzTdqdfs {
        private static final String[] NAMES = {"宅基地审批", "村内调剂", "购买", "继承", "出让", "划拨", "租赁",
                "集体建设用地", "自行占用"};

        public static List<Integer> getZhuZhaiList() {
            // Fixed-size lists from Arrays.asList. Here 1, 2, 3, 4 and 9 map to 宅基地审批, 村内调剂, 购买,
            // 继承 and 自行占用.
            return Arrays.asList(1, 2, 3, 4, 9);
        }

        public static List<Integer> getChanYeList() {
            // 5, 7, 8 and 9 map to 出让, 租赁, 集体建设用地 and 自行占用. Code 9 appears in all three lists.
            return Arrays.asList(5, 7, 8, 9);
        }

        public static List<Integer> getGgfwList() {
            // 6, 8 and 9 map to 划拨, 集体建设用地 and 自行占用.
            return Arrays.asList(6, 8, 9);
        }

        public static String getStrFromCode(int code) {
            return codeToStr(code, NAMES);
        }

        public static String getCodeFromStr(String str) {
            return String.valueOf(strToCode(str, NAMES));
        }
    }

    // 建设主体性质
    public static class LzgdJsztXz {
        private static final String[] NAMES = {"企业", "个体工商户", "农民专业合作社", "村集体经济组织",
                "政府部门", "事业单位", "其他"};

        public static List<Integer> getChanYeList() {
            // 1, 2, 3, 4 and 7 map to 企业, 个体工商户, 农民专业合作社, 村集体经济组织 and 其他. Codes 4 and 7 are shared
            // with getGgfwList, whose 4 to 7 map to 村集体经济组织, 政府部门, 事业单位 and 其他.
            return Arrays.asList(1, 2, 3, 4, 7);
        }

        public static List<Integer> getGgfwList() {
            return Arrays.asList(4, 5, 6, 7);
        }

        public static String getStrFromCode(int code) {
            return codeToStr(code, NAMES);
        }

        public static String getCodeFromStr(String str) {
            return String.valueOf(strToCode(str, NAMES));
        }
    }

    // 出售情况
    public static class JflzSfcz {
        private static final String[] NAMES = {"已出售", "未出售"};

        public static List<Integer> getList() {
            return codes(1, NAMES.length);
        }

        public static String getStrFromCode(int code) {
            return codeToStr(code, NAMES);
        }

        public static String getCodeFromStr(String str) {
            // Uses strToCodeStr, so unknown text gives an empty string instead of 0. JflzFwxs and
            // JflzZtghqk do the same.
            return strToCodeStr(str, NAMES);
        }
    }

    // 建房原因
    public static class JflzJfyy {
        private static final String[] NAMES = {"分户新建", "改善居住条件", "拆旧建新", "移民搬迁", "其他"};

        public static List<Integer> getList() {
            return codes(1, NAMES.length);
        }

        public static String getStrFromCode(int code) {
            return codeToStr(code, NAMES);
        }

        public static String getCodeFromStr(String str) {
            return String.valueOf(strToCode(str, NAMES));
        }
    }

    // 房屋类型: 2为集体统建(填项目、单位), 其余为个人建房
    public static class JflzFwxs {
        private static final String[] NAMES = {"个人自建", "集体统建"};

        public static List<Integer> getList() {
            return codes(1, NAMES.length);
        }

        public static String getStrFromCode(int code) {
            return codeToStr(code, NAMES);
        }

        public static String getCodeFromStr(String str) {
            return strToCodeStr(str, NAMES);
        }
    }

    // 个人身份
    public static class JflzSf {
        private static final String[] NAMES = {"普通农户", "村干部", "公职人员", "其他"};

        public static List<Integer> getList() {
            return codes(1, NAMES.length);
        }

        public static String getStrFromCode(int code) {
            return codeToStr(code, NAMES);
        }

        public static String getCodeFromStr(String str) {
            return String.valueOf(strToCode(str, NAMES));
        }
    }

    // 是否本村村民
    public static class JflzSfbccm {
        private static final String[] NAMES = {"是", "否"};

        public static List<Integer> getList() {
            return codes(1, NAMES.length);
        }

        public static String getStrFromCode(int code) {
            return codeToStr(code, NAMES);
        }

        public static String getCodeFromStr(String str) {
            return String.valueOf(strToCode(str, NAMES));
        }
    }

    // 是否符合城乡(村庄)规划
    public static class JflzCxghqk {
        private static final String[] NAMES = {"符合", "不符合", "无规划"};

        public static List<Integer> getList() {
            return codes(1, NAMES.length);
        }

        public static String getStrFromCode(int code) {
            return codeToStr(code, NAMES);
        }

        public static String getCodeFromStr(String str) {
            return String.valueOf(strToCode(str, NAMES));
        }
    }

    // 是否符合土地利用总体规划
    public static class JflzZtghqk {
        private static final String[] NAMES = {"符合", "不符合"};

        public static List<Integer> getList() {
            return codes(1, NAMES.length);
        }

        public static String getStrFromCode(int code) {
            return codeToStr(code, NAMES);
        }

        public static String getCodeFromStr(String str) {
            return strToCodeStr(str, NAMES);
        }
    }

    // 利用情况
    public static class JflzLyqk {
        private static final String[] NAMES = {"已使用", "在建", "闲置"};
        /**
         * Built once when the class loads, and every caller shares the same ArrayList. The getList
         * methods elsewhere instead build a new list per call. The tables below follow the same
         * pattern.
         */
        public static final List<Integer> list = codes(1, NAMES.length);

        public static String getStrFromCode(int code) {
            return codeToStr(code, NAMES);
        }

        public static String getCodeFromStr(String str) {
            return String.valueOf(strToCode(str, NAMES));
        }
    }

    // 一户多宅原因
    public static class JflzYhdzyy {
        private static final String[] NAMES = {"继承", "购买", "分户未拆旧", "其他"};
        public static final List<Integer> list = codes(1, NAMES.length);

        public static String getStrFromCode(int code) {
            return codeToStr(code, NAMES);
        }

        public static String getCodeFromStr(String str) {
            return String.valueOf(strToCode(str, NAMES));
        }
    }

    // 占用耕地类型
    public static class JflzZygdlx {
        private static final String[] NAMES = {"永久基本农田", "一般耕地"};
        public static final List<Integer> list = codes(1, NAMES.length);

        public static String getStrFromCode(int code) {
            return codeToStr(code, NAMES);
        }

        public static String getCodeFromStr(String str) {
            return String.valueOf(strToCode(str, NAMES));
        }
    }

    // 用地手续情况
    public static class JflzYdsx {
        private static final String[] NAMES = {"手续齐全", "手续不全", "无手续"};
        public static final List<Integer> list = codes(1, NAMES.length);

        public static String getStrFromCode(int code) {
            return codeToStr(code, NAMES);
        }

        public static String getCodeFromStr(String str) {
            return String.valueOf(strToCode(str, NAMES));
        }
    }

    // 部门名称
    public static class JflzBmmc {
        private static final String[] NAMES = {"自然资源", "住房和城乡建设", "农业农村", "交通运输", "水利",
                "教育", "卫生健康", "其他"};
        public static final List<Integer> list = codes(1, NAMES.length);

        public static String getStrFromCode(int code) {
            return codeToStr(code, NAMES);
        }

        public static String getCodeFromStr(String str) {
            return String.valueOf(strToCode(str, NAMES));
        }
    }

    // 没有合法合规用地手续原因, 按建设类型给出可选项
    public static class JflzMyhfhgydsx {
        private static final String[] NAMES = {"未批先建", "批少建多", "异地建设", "未办理用地手续",
                "用地手续办理中", "临时用地超期"};

        public static List<Integer> getList(int jslx) {
            // 1 gives 未批先建, 批少建多 and 异地建设. 2 gives 未办理用地手续 and 用地手续办理中. Any other value, including
            // 3 or 0, gives those two plus 临时用地超期.
            if (jslx == 1) {
                return codes(1, 3);
            } else if (jslx == 2) {
                return codes(4, 5);
            }
            return codes(4, 6);
        }

        public static String getStrFromCode(int code) {
            return codeToStr(code, NAMES);
        }

        public static String getCodeFromStr(String str) {
            return String.valueOf(strToCode(str, NAMES));
        }
    }

    private static String codeToStr(int code, String... names) {
        // Codes are 1-based positions. With three names, 2 returns the second name, while 0, 4 or
        // a negative code returns an empty string. Varargs lets callers pass the names inline.
        return code >= 1 && code <= names.length ? names[code - 1] : "";
    }

    // 未找到时返回0
    private static int strToCode(String str, String[] names) {
        // Null finds nothing. Other input is trimmed before the exact comparison, so " 购买 " in
        // JflzTdqdfs yields 3. The first match wins.
        if (str != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(str.trim())) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    // 未找到时返回空串
    private static String strToCodeStr(String str, String[] names) {
        int code = strToCode(str, names);
        // Because codes start at 1, 0 can only mean not found, so mapping it to an empty string
        // loses nothing.
        return code == 0 ? "" : String.valueOf(code);
    }

    private static List<Integer> codes(int from, int to) {
        // Both ends are inclusive; for example, codes(4, 6) is [4, 5, 6]. A from greater than to
        // gives an empty list that can still be added to.
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    // 简称转说明, 未知的简称返回空串
    private static String jcToDetail(String jc, String[] jcs, String[] details) {
        // details must be at least as long as jcs and in the same order. Unlike strToCode, the
        // input is not trimmed, and null matches nothing because equals(null) is false.
        for (int i = 0; i < jcs.length; i++) {
            if (jcs[i].equals(jc)) {
                return details[i];
            }
        }
        return "";
    }

    //------------------坐标转换
    // GeoPoint 以1E6倍整数保存经纬度; 84坐标的 MapPos 为(经度, 纬度)
    public static MapPos GeoPointToMapPos84(GeoPoint geoPoint) {
        if (geoPoint == null) {
            return null;
        }
        // Microdegrees are divided by 1E6 into doubles. MapPos takes longitude as x, so the order
        // is swapped relative to GeoPoint's latitude-first constructor.
        return new MapPos(geoPoint.getLongitudeE6() / 1E6, geoPoint.getLatitudeE6() / 1E6);
    }

    public static MapPos GeoPointToMapPos(GeoPoint geoPoint) {
        // Alias of GeoPointToMapPos84; the result is in WGS84 degrees, not map coordinates.
        return GeoPointToMapPos84(geoPoint);
    }

    public static GeoPoint MapPos84ToGeoPoint(MapPos pos84) {
        if (pos84 == null) {
            return null;
        }
        // Rounds rather than truncates, so a product that floating-point error leaves just under a
        // whole microdegree still lands on it. The y value becomes the latitude.
        return new GeoPoint((int) Math.round(pos84.getY() * 1E6), (int) Math.round(pos84.getX() * 1E6));
    }

    public static ArrayList<GeoPoint> Pos84PointListToGeoPoint(List<MapPos> posList) {
        ArrayList<GeoPoint> list = new ArrayList<>();
        // Order is kept, and a null element becomes a null GeoPoint.
        for (MapPos pos : posList) {
            list.add(MapPos84ToGeoPoint(pos));
        }
        return list;
    }

    // 墨卡托(EPSG3857)
    public static MapPos MapPos84ToPosMec(MapPos pos84) {
        // A new EPSG3857 instance is built for each call.
        return new EPSG3857().fromWgs84(pos84);
    }

    public static MapPos MapPosMecToPos84(MapPos posMec) {
        return new EPSG3857().toWgs84(posMec);
    }

    public static MapPos GeoPointToMapPosMec(GeoPoint geoPoint) {
        return MapPos84ToPosMec(GeoPointToMapPos84(geoPoint));
    }

    public static GeoPoint MapPosMecToGeoPoint(MapPos posMec) {
        return MapPos84ToGeoPoint(MapPosMecToPos84(posMec));
    }

    // 地图底图: 标准系(Common.IS_WGS84)为经纬度, 否则为墨卡托
    public static MapPos getPosOnMapFromMerc(MapPos posMec) {
        // In the non-WGS84 branch the Mercator position is copied into a new MapPos, so the caller
        // never gets the argument object back.
        return Common.IS_WGS84 ? MapPosMecToPos84(posMec) : new MapPos(posMec.getX(), posMec.getY());
    }

    public static MapPos getPosMecFromPosOnMap(MapPos posOnMap) {
        return Common.IS_WGS84 ? MapPos84ToPosMec(posOnMap) : new MapPos(posOnMap.getX(), posOnMap.getY());
    }

    // 地图坐标(底图投影)与84坐标互转
    public static MapPos getPosOnMapFrom84(Projection proj, MapPos pos84) {
        // The Projection argument fixes the map's coordinate system, so these helpers work
        // whatever the base map uses, unlike the IS_WGS84 pair above.
        return proj.fromWgs84(pos84);
    }

    public static MapPos getPos84FromPosOnMap(Projection proj, MapPos posOnMap) {
        return proj.toWgs84(posOnMap);
    }

    public static MapPos getPos84FromPosOnMapNew(Projection proj, MapPos posOnMap) {
        // Gives the same result as getPos84FromPosOnMap.
        return getPos84FromPosOnMap(proj, posOnMap);
    }

    public static GeoPoint getGeoPointFromPosOnMap(Projection proj, MapPos posOnMap) {
        // Map coordinates go to WGS84 degrees and then to rounded microdegrees; for example,
        // latitude 39.9 becomes 39900000.
        return MapPos84ToGeoPoint(proj.toWgs84(posOnMap));
    }

    public static MapPos getPosOnMapFromGeoPoint(Projection proj, GeoPoint geoPoint) {
        return proj.fromWgs84(GeoPointToMapPos84(geoPoint));
    }

    public static GwPoint GeoPointToGwPoint(GeoPoint geoPoint) {
        GwPoint point = new GwPoint();
        point.dLat = geoPoint.getLatitudeE6() / 1E6;
        point.dLon = geoPoint.getLongitudeE6() / 1E6;
        return point;
    }

    public static GeoPoint GwPointToGeoPoint(GwPoint point) {
        // Example: dLat 30.5 gives 30500000. Latitude comes first, matching GeoPoint's
        // constructor.
        return new GeoPoint((int) Math.round(point.dLat * 1E6), (int) Math.round(point.dLon * 1E6));
    }

    public static MapPos GwPointToMapPos84(GwPoint point) {
        // No scaling is needed because both hold degrees; dLon becomes x.
        return new MapPos(point.dLon, point.dLat);
    }

    /**
     * 坐标纠偏: 中心点不在图斑内(或为空)时, 取图斑内部的点作为中心点
     * @param point 原中心点
     * @param shape 图斑WKT, 为空时取任务图斑
     */
    public static GwPoint correctXY(GwPoint point, String shape, Mission mission) {
        // A given shape takes priority over mission.shape. With neither, the point is returned as
        // it is, even if it is null.
        if (shape == null && mission != null) {
            shape = mission.shape;
        }
        if (shape == null) {
            return point;
        }
        try {
            Geometry geom = new WKTReader().read(shape);
            // The original point is kept only when it is non-null, not (0,0), and strictly inside
            // the shape. JTS contains is false on the boundary, so a point lying on an edge is
            // replaced too.
            if (point != null && (point.dLat != 0 || point.dLon != 0)
                    && geom.contains(new GeometryFactory().createPoint(new Coordinate(point.dLon, point.dLat)))) {
                return point;
            }
            // The JTS interior point lies inside the geometry, whereas a centroid can fall outside
            // a concave shape. An empty geometry yields no coordinate, and the original point is
            // returned.
            Coordinate c = geom.getInteriorPoint().getCoordinate();
            if (c == null) {
                return point;
            }
            // A new GwPoint is returned and the argument is left unchanged; x is the longitude and
            // y the latitude.
            GwPoint corrected = new GwPoint();
            corrected.dLon = c.x;
            corrected.dLat = c.y;
            return corrected;
        } catch (Exception e) {
            e.printStackTrace();
            return point;
        }
    }

    // 84坐标点串(不闭合)转面的WKT
    public static String getPolygonWktFromMapPos84(List<MapPos> posList) {
        Polygon polygon = GeometryUtil.getWktPolygonByPos(posList);
        // JTS toText writes the polygon as WKT text; a null polygon from GeometryUtil gives null.
        return polygon == null ? null : polygon.toText();
    }

    //------------------其他
    public static Bitmap resIdToGwBitmap(Context context, int resId) {
        // Decodes the Android resource first and then converts it into the map SDK's Bitmap type.
        return BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
    }

    // 把assets中的文件复制到目录下(同名)
    public static boolean exportAssetFile(Context context, String dir, String fileName) {
        try {
            // Any exception from the copy is printed and reported as false, so the caller sees
            // only success or failure.
            AssetCopy.copyAssetToSDCard(context.getAssets(), fileName, dir);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getMD5(String str) {
        return Md5Util.encrypt32(str);
    }

    // 离线地图下载错误码说明
    public static String getBaseErrorStr(int code) {
        // Only 0 and -27 have their own texts. Any other code is shown with its number; for
        // example, -3 gives 错误码-3.
        switch (code) {
            case 0:
                return "成功";
            case -27:
                return "已在下载队列中";
            default:
                return "错误码" + code;
        }
    }
}
