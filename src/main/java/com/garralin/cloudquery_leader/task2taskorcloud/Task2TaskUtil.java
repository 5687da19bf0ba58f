/*
 * Converts records between Gallery notes, daily-task project/tuban pairs (the Task*Prj and Task*Tb
 * beans), schema-driven ConfigTaskTuban field lists and cloud query results, and copies attached
 * media between them. Most conversions build the target with new UUIDs and stamp the current time.
 * They resolve names through GalleryDbManager.getPrjName and tag the origin with
 * setTask2TaskfromType (a TYPE_* code) and setTask2Taskorgid. Failures return null or false and
 * append text to the caller's StringBuffer; the cloud conversions show a toast instead. initApp
 * must run first, because the static mApp supplies the user id and the database managers. The
 * copyAndSaveMedias* methods then copy the source's media into a directory named after the new
 * record's id.
 */
package com.garralin.cloudquery_leader.task2taskorcloud;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.bean.DczfLevelDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.RegionDbManager;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Task2TaskUtil {
   /**
    * Negative source-type codes written through setTask2TaskfromType on each converted record, so
    * the record shows which kind of record it was made from; setTask2Taskorgid carries the
    * matching source id.
    */
   public static final int TYPE_GALLERY = -11;//随手记
   public static final int TYPE_TASK_DCZF = -12;//调查走访
   public static final int TYPE_TASK_XFJB = -13;//线发举报
   public static final int TYPE_TASK_XCJG = -14;//现场监管
   public static final int TYPE_TASK_RCXC = -15;//日常巡查
   /**
    * Source code for galleries converted from a TaskWjbsTb by taskWjbs2Gallery.
    */
   public static final int TYPE_TASK_WJBS = -16;
   public static final int TYPE_TASK_YBRW= -17;//一般任务
   public static final int TYPE_TASK_CONFIG = -18;//配置任务
   public static final int TYPE_TASK_CLOUD = -19;//云查询结果

   /**
    * Application instance shared by the static methods here. It supplies getUserID and the
    * m_AppKey used for media check codes, and it is the context passed to GalleryDbManager,
    * RegionDbManager, SharedPrefrencesUtil and ToastUtil. It stays null until initApp is called.
    */
   private static SurveyApp mApp;
   /**
    * Stores the app for every later call; conversions and media copies pass mApp on or read it, so
    * this must run before any of them.
    */
   public static void initApp(SurveyApp app){
      mApp = app;
   }
    /**
     * 随手记转任务-现场监管
     * @param gallery
     * @param bizId
     * @param buffer
     * @return  项目与现场监管图斑
     */
    public static Object[] gallery2TaskXcjg(Gallery gallery, String bizId, StringBuffer buffer) {
        // Builds a TaskXcJgPrj and TaskXcJgTb pair from a gallery, returned as project at index 0
        // and tuban at index 1. The project takes the caller's bizId, while the tuban's bizid is
        // fixed to "4". A null gallery appends a message and returns null.
        if (gallery == null) {
            buffer.append("需要转化的随手拍为NULL");
            return null;
        }
        TaskXcJgPrj prj = new TaskXcJgPrj();
        // The project id is generated before creatPrjDir because the photo directory is named
        // after it; the tuban later points back to it through setPrjid.
        prj.setId(UUID.randomUUID().toString());
        prj.setBizId(bizId);
        prj.setUserid(mApp.getUserID());
        //图片文件夹存在实际项目id
        creatPrjDir(prj.getId());
        // The time is read once and reused for both project and tuban, so their creation times
        // match exactly.
        long creatTime = System.currentTimeMillis();
        prj.setCreateTime(String.valueOf(creatTime));

        StringBuffer sbPrjName = new StringBuffer();
        // When getPrjName reports success, the name it wrote into sbPrjName becomes the project
        // name; otherwise the gallery name is used unchanged. Every conversion below repeats this
        // success-or-fallback pattern.
        if (GalleryDbManager.getInstance(mApp).getPrjName(sbPrjName, gallery.getGalleryName(), bizId, null, buffer)) {
            prj.setPrjName(sbPrjName.toString());
        } else {
            prj.setPrjName(gallery.getGalleryName());
        }
        // Area of the gallery shape divided by 666.66 and rounded half-up to two places. An area
        // of 1333.32 gives 2.00, and 1000 gives 1.50 (from 1.50001…). Its string form keeps both
        // decimals, for example "2.00".
        BigDecimal bDecimal = new BigDecimal(1.0 * MapUtil.getArea(gallery.getShape()) / 666.66).setScale(2, RoundingMode.HALF_UP);
        // A zero area leaves the project's area and zone null instead of storing "0.00"; the
        // tuban's mj below follows the same rule.
        if (MapUtil.getArea(gallery.getShape()) == 0) {
            prj.setArea(null);
            prj.setZone(null);
        } else {
            prj.setArea("" + bDecimal);
            prj.setZone(gallery.getName());
        }
        // The tuban gets its own UUID and links to the project by prjid; the photo directory
        // belongs to the project id, not the tuban id.
        TaskXcJgTb tb = new TaskXcJgTb();
        tb.setId(UUID.randomUUID().toString());
        tb.setPrjid(prj.getId());
        tb.setBizid("4");
        tb.setCreatTime(String.valueOf(creatTime));

        tb.setMyCreate(true);
        // Both the raw shape and shape1 are copied as they are, with no geometry recomputed.
        tb.setShape1(gallery.getShape1());
        tb.setShape(gallery.getShape());
        if (MapUtil.getArea(gallery.getShape()) == 0) {
            tb.setMj(null);
        } else {
            tb.setMj("" + bDecimal);
        }
        // Cloud ids, status, request id and name are copied one to one; the gallery's description
        // is stored as the tuban's wyjl.
        tb.setVipCloudId(gallery.getVipCloudId());
        tb.setCloudId(gallery.getCloudId());
        tb.setWebCloudId(gallery.getWebCloudId());
        tb.setStatu(gallery.getStatu());
        tb.setName(gallery.getName());
        tb.setWyjl(gallery.getDesc());
        tb.setRequestId(gallery.getRequestId());
        // Tags the tuban as made from a gallery and records that gallery's id as its origin.
        tb.setTask2TaskfromType(TYPE_GALLERY);
        tb.setTask2Taskorgid(gallery.getId());

        return new Object[]{prj, tb};
    }
    /**
     * 随手记转任务-调查走访
     * @param gallery
     * @param buffer
     * @return  项目与调查走访图斑
     */
    public static Object[] gallery2TaskDczf(Gallery gallery, StringBuffer buffer) {
        // Works like gallery2TaskXcjg but produces TaskDczfPrj/TaskDczfTb. Project and tuban bizid
        // are both fixed to "6", and the project gets sourceType 1 and is flagged as the user's
        // own task. The result holds project then tuban.
        if (gallery == null) {
            buffer.append("需要转化的随手拍为NULL");
            return null;
        }
        TaskDczfPrj prj = new TaskDczfPrj();
        prj.setId(UUID.randomUUID().toString());
        prj.setBizId("6");
        prj.setUserid(mApp.getUserID());
        prj.setSourceType(1);
        //调查走访项目级别，出账号时，根据账号权限计算得来
        String roleids= (String) SharedPrefrencesUtil.getData(mApp,"user","roleids","");
        // The level comes from DczfLevelDef.getFromRoleIds applied to the roleids string stored in
        // the "user" preferences under "roleids"; when nothing is stored, the "" default is what
        // gets passed.
        prj.setLevel(DczfLevelDef.getFromRoleIds(roleids));

        //图片文件夹存在实际项目id
        creatPrjDir(prj.getId());
        long creatTime = System.currentTimeMillis();
        prj.setCreateTime(String.valueOf(creatTime));

        // Computed once and reused for the project area and the tuban mj; the zero-area branch
        // blanks only the project's area and address.
        BigDecimal bDecimal = new BigDecimal(1.0 * MapUtil.getArea(gallery.getShape()) / 666.66).setScale(2, RoundingMode.HALF_UP);
        if (MapUtil.getArea(gallery.getShape()) == 0) {
            prj.setArea(null);
            prj.setAddress(null);
        } else {
            prj.setArea("" + bDecimal);
            prj.setAddress(gallery.getName());
        }
        prj.setMyTask(true);

        StringBuffer sbPrjName = new StringBuffer();
        // The name lookup uses "6", the same bizid stamped on the new records.
        if (GalleryDbManager.getInstance(mApp).getPrjName(sbPrjName, gallery.getGalleryName(), "6", null, buffer)) {
            prj.setPrjName(sbPrjName.toString());
        } else {
            prj.setPrjName(gallery.getGalleryName());
        }

        TaskDczfTb tb = new TaskDczfTb();
        tb.setId(UUID.randomUUID().toString());
        tb.setPrjid(prj.getId());
        tb.setBizid("6");
        tb.setCreatTime(String.valueOf(creatTime));

        tb.setMyCreate(true);
        tb.setUserid(mApp.getUserID());
        tb.setShape1(gallery.getShape1());
        tb.setShape(gallery.getShape());
        // Unlike the project, the tuban always receives an mj string, so a zero area is stored as
        // "0.00". The second setScale leaves the already two-place value unchanged.
        tb.setMj("" + bDecimal.setScale(2, RoundingMode.HALF_UP));
        tb.setVipCloudId(gallery.getVipCloudId());
        tb.setCloudId(gallery.getCloudId());
        tb.setWebCloudId(gallery.getWebCloudId());
        tb.setStatu(gallery.getStatu());
        tb.setName(gallery.getName());
        // The gallery's description is stored as the tuban's outresult.
        tb.setOutresult(gallery.getDesc());
        tb.setRequestId(gallery.getRequestId());
        tb.setTask2TaskfromType(TYPE_GALLERY);
        tb.setTask2Taskorgid(gallery.getId());

        return new Object[]{prj, tb};
    }
    /**
     * 调查走访  任务---->随手记
     */
    public static Gallery taskDczf2Gallery(TaskDczfPrj prj, TaskDczfTb tb, StringBuffer buffer) {
        // Turns a TaskDczfPrj/TaskDczfTb pair back into a Gallery of type 909. If either argument
        // is null, it appends a message and returns null.
        if (prj == null || tb == null) {
            buffer.append("需要转化的任务信息为NULL");
            return null;
        }
        Gallery gallery = new Gallery();
        // The new gallery id is made first so creatPrjDir can name the photo directory after it.
        gallery.setId(UUID.randomUUID().toString());
        //图片文件夹存在实际项目id
        creatPrjDir(gallery.getId());  //创建相片的存放目录
        gallery.setName(prj.getAddress());
        StringBuffer sbPrjName = new StringBuffer();
        // Passes an empty bizid and a null project id to the name lookup, unlike the task
        // conversions, which pass their own bizid.
        if (GalleryDbManager.getInstance(mApp).getPrjName(sbPrjName, prj.getPrjName(), "", null, buffer)) {
            gallery.setGalleryName(sbPrjName.toString());
        } else {
            gallery.setGalleryName(prj.getPrjName());
        }
        gallery.setCreatTime(String.valueOf(System.currentTimeMillis()));
        // shape1 is preferred when non-empty, otherwise the raw shape is used; the lon/lat
        // fallback below reads this chosen shape.
        gallery.setShape(TextUtils.isEmpty(tb.getShape1()) ? tb.getShape() : tb.getShape1());
        // The project area wins when present; only an empty project area falls back to the tuban's
        // mj.
        gallery.setMj(TextUtils.isEmpty(prj.getArea()) ? tb.getMj() : prj.getArea());
        double lon = 0;
        double lat = 0;
        // The tuban's own coordinates are used only when both are non-zero. Otherwise the center
        // of the chosen shape is taken, and with no shape or no center both stay 0.
        if (tb.getLon() != 0 && tb.getLat() != 0) {
            lon = tb.getLon();
            lat = tb.getLat();
        } else {
            if (!TextUtils.isEmpty(gallery.getShape())) {
                GeoPoint p = MapUtil.getCenterPoint(gallery.getShape());
                if (p != null) {
                    // GeoPoint holds degrees times one million, so dividing by 1e6 gives degrees:
                    // 116397000 becomes 116.397.
                    lon = p.getLongitudeE6() / 1e6;
                    lat = p.getLatitudeE6() / 1e6;
                }
            }
        }
        gallery.setLon(lon);
        gallery.setLat(lat);
        gallery.setVipCloudId(tb.getVipCloudId());
        gallery.setCloudId(tb.getCloudId());
        gallery.setRequestId(tb.getRequestId());
        gallery.setWebCloudId(tb.getWebCloudId());
        // Status is reset to 0 and lastModifyTime is set to now, rather than copying the tuban's
        // values.
        gallery.setStatu(0);
        gallery.setLastModifyTime(System.currentTimeMillis() + "");
        gallery.setName(prj.getAddress());
        gallery.setDesc(tb.getDesc());
        // The gallery is typed 909 and tagged as coming from a Dczf tuban, with that tuban's id as
        // its origin.
        gallery.setGalleryType(909);
        gallery.setTask2TaskfromType(TYPE_TASK_DCZF);
        gallery.setTask2Taskorgid(tb.getId());
        return gallery;
    }
    /**
     * 一般任务  任务---->随手记
     */
    public static Gallery taskYbrw2Gallery(Gallery source, StringBuffer buffer) {
        // Copies an existing Gallery into a new one of type 909 tagged TYPE_TASK_YBRW. The name
        // lookup is keyed by the source's tbbh, but the fallback is the source's galleryName.
        Gallery gallery = new Gallery();
        StringBuffer sbPrjName = new StringBuffer();
        if (GalleryDbManager.getInstance(mApp).getPrjName(sbPrjName, source.getTbbh(), "", null, buffer)) {
            gallery.setGalleryName(sbPrjName.toString());
        } else {
            gallery.setGalleryName(source.getGalleryName());
        }
        // Area is recomputed from the shape rather than copied from the source's mj, and it is
        // always stored, as "0.00" when the shape has no area.
        BigDecimal bDecimal = new BigDecimal(1.0 * MapUtil.getArea(source.getShape()) / 666.66).setScale(2, RoundingMode.HALF_UP);

        gallery.setMj("" + bDecimal);
        gallery.setTblx(source.getTblx());
        gallery.setShape(source.getShape());
        gallery.setShape1(source.getShape1());
        gallery.setName(source.getName());
        gallery.setTbmj(source.getTbmj());
        gallery.setId(UUID.randomUUID().toString());

        gallery.setMyCreate(true);
        // xzqmc is filled from the source's name field, while xzqdm is copied as is.
        gallery.setXzqmc(source.getName());
        gallery.setXzqdm(source.getXzqdm());

        gallery.setDesc(source.getDesc());
        gallery.setCreatTime("" + System.currentTimeMillis());
        gallery.setRequestId(source.getRequestId());
        gallery.setTask2TaskfromType(TYPE_TASK_YBRW);
        gallery.setTask2Taskorgid(source.getId());
        gallery.setGalleryType(909);
        return gallery;
    }
    /**
     * 调查走访图斑 --->配置任务
     * @param prj
     * @param tb
     * @param configInfo
     * @param buffer
     * @return ConfigTaskTuban  配置任务图斑
     */
    public static ConfigTaskTuban taskDczf2ConfigTask(TaskDczfPrj prj, TaskDczfTb tb, LownerConfigInfo configInfo, StringBuffer buffer) {
        // Builds a ConfigTaskTuban from a Dczf pair by filling each field of the target config
        // schema. A null configInfo, prj or tb appends a message and returns null. configInfo is
        // checked first, so its message is the one written when several are missing.
        if (configInfo == null) {
            buffer.append("需要转化的任务获取失败");
            return null;
        }
        if (prj == null || tb == null) {
            buffer.append("需要转化的任务信息为NULL");
            return null;
        }
        String dbPath =configInfo.locaDbpath;
        // The schema is read from configInfo's local database path; the map pairs each
        // ConfigTaskInfo with its field list.
        Map<ConfigTaskInfo, List<TaskField>> configFields = ParserConfigTaskManager.getInstance()
                .getConfigInfos(dbPath);
        Iterator<ConfigTaskInfo> iterator = configFields.keySet().iterator();
        List<TaskField> fields = null;
        ConfigTaskInfo config = null;
        String tabId = null;
        // The loop keeps whichever entry the iterator yields last. With a single table, the
        // config, field list and table name all come from that table.
        while (iterator.hasNext()) {
            config = iterator.next();
            fields = configFields.get(config);
            tabId = config.f_tablename;
        }
        // With no schema or no table name, the method returns null without writing to buffer.
        if (fields == null || tabId == null) {
            return null;
        }
        ConfigTaskTuban tuban=new ConfigTaskTuban();
        // lon and lat stay 0 unless f_lon or f_lat is derived from the shape's center; the second
        // pass reuses them for the region code lookup.
        double lon = 0;
        double lat = 0;
        // Each branch picks a value for one schema field, and the shared setValue at the end of
        // the loop stores it. A continue skips that store, so the field keeps whatever value it
        // already held.
        for (TaskField field : fields) {
            Object value;
            if (field.f_fieldname.equals("f_id")) {
                // The new UUID becomes the tuban's f_id, which the copyAndSaveMedias* methods read
                // as the tuban's id.
                value = UUID.randomUUID().toString();
            } else if (field.f_fieldname.equals("f_ismycreate")) {
                //是否自己的图斑 0:否,1：是
                value = 1;
            } else if (field.f_fieldname.equals("f_createtime")) {
                value = System.currentTimeMillis() + "";
            } else if (field.f_fieldname.equals("f_tbmc")) {
                //图斑名称,不能重复
                String prjName = !TextUtils.isEmpty(prj.getPrjName()) ? prj.getPrjName() : prj.getAddress();
                //查询是否存在该名称
                //模糊查询
                List infos = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp,
                       dbPath, tabId, fields).selectDatas("f_tbmc like ? ",
                        new String[]{"%" + prjName + "%"}, null, null, buffer);
                // The name is the project name, or the address when the project name is empty,
                // matched by substring against existing f_tbmc values; with n matches it becomes
                // name-(n+1). For example, "Lot A" with rows "Lot A" and "Lot A-2" becomes "Lot
                // A-3". Any longer name containing it, such as "Lot AB", also counts toward n.
                if (!CollectionUtil.isEmpty(infos)) {
                    //大于0 表示存在这个名称
                    //重新生成名称
                    prjName += "-" + (infos.size() + 1);
                }
                // A name that is null from both sources is stored as an empty string.
                value = prjName == null ? "" : prjName;

            } else if (field.f_fieldname.equals("f_tbbh")) {
                //图斑编号
                //如果是单测又看或增加点 就取原相的id
                if ("dcwy".equals(config.f_remark) || "zjd".equals(config.f_remark)){
                    // For configs whose f_remark is "dcwy" or "zjd", f_tbbh is left unset; any
                    // other config gets a new UUID.
                    continue;
                }
                //否就重新生成
                value = UUID.randomUUID().toString();

            } else if (field.f_fieldname.equals("f_tbmj")) {
                //图斑面积
                value = TextUtils.isEmpty(tb.getMj()) ? 0.0 : Double.parseDouble(tb.getMj());
            } else if (field.f_fieldname.equals("f_xzqdm")) {
                //行政区代码
                if (!TextUtils.isEmpty(tb.getXzqdm())) {
                    // A tuban that already has a region code stores it and moves on at once,
                    // skipping the RegionDbManager lookup.
                    value = tb.getXzqdm() == null ? "" : tb.getXzqdm();
                    field.setValue(value);
                    continue;
                }
                List<String> strings = new ArrayList<>();
                // Otherwise the code is looked up from the tuban's own lon/lat and the first
                // result is used; a failed or empty lookup stores the tuban's code or an empty
                // string. An empty value here is tried again in the second pass with the
                // shape-derived coordinates.
                if (RegionDbManager.getInstance(mApp).getXzqdm(tb.getLon(), tb.getLat(), strings, buffer)) {
                    if (CollectionUtil.isNotEmpty(strings)) {
                        value = strings.get(0);
                    } else {
                        value = tb.getXzqdm() == null ? "" : tb.getXzqdm();
                    }
                } else {
                    value = tb.getXzqdm() == null ? "" : tb.getXzqdm();
                }
            } else if (field.f_fieldname.equals("f_userid")) {
                //所属人
                value = mApp.getUserID();
            } else if (field.f_fieldname.equals("f_sign")) {
                //标识符
                value = tb.getSign() != null ? tb.getSign() : "";
            } else if (field.f_fieldname.equals("f_lon")) {
                //经度
                if (tb.getLon() == 0 && !TextUtils.isEmpty(TextUtils.isEmpty(tb.getShape()) ? tb.getShape1() : tb.getShape())) {
                    // With no stored longitude, the center of the shape (shape, else shape1) is
                    // used, and a null center leaves f_lon unset. A stored longitude is used as
                    // is, and 0 is stored when there is neither a longitude nor a shape.
                    GeoPoint p = MapUtil.getCenterPoint(TextUtils.isEmpty(tb.getShape()) ? tb.getShape1() : tb.getShape());
                    if (p == null) {
                        continue;
                    }
                    // The derived longitude is also kept in the local lon for the region lookup
                    // after the loop.
                    lon = p.getLongitudeE6() / 1e6;
                    value = lon;
                } else {
                    value = tb.getLon();
                }
            } else if (field.f_fieldname.equals("f_lat")) {
                //纬度
                if (tb.getLat() != 0 || TextUtils.isEmpty(TextUtils.isEmpty(tb.getShape()) ? tb.getShape1() : tb.getShape())) {
                    // Mirrors the f_lon condition: a stored latitude, or no shape at all, stores
                    // tb.getLat() directly; otherwise the shape's center latitude is used and kept
                    // in lat.
                    value = tb.getLat();
                } else {
                    GeoPoint p = MapUtil.getCenterPoint(TextUtils.isEmpty(tb.getShape()) ? tb.getShape1() : tb.getShape());
                    if (p == null) {
                        continue;
                    }
                    lat = p.getLatitudeE6() / 1e6;
                    value = lat;
                }

            } else if (field.f_fieldname.equals("f_requestid")) {
                //上传云端后返回标志
                value = tb.getRequestId();
            } else if (field.f_fieldname.equals("f_shape")) {
                value = TextUtils.isEmpty(tb.getShape()) ? tb.getShape1() : tb.getShape();
            } else if (field.f_fieldname.equals("f_shape1")) {
                //图斑经过矫正过的范围
                value = TextUtils.isEmpty(tb.getShape1()) ? tb.getShape() : tb.getShape1();
            } else if (field.f_fieldname.equals("f_status")) {
                //初始化0，已绘制1 ，已统计2，已合并3，已切割4
                switch (tb.getStatu()) {
                    // Tuban statuses 1 to 4 map to config status 3, and 0 maps to 2; any other
                    // value leaves f_status unset.
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        value = 3;
                        break;
                    case 0:
                        value = 2;
                        break;
                    default:
                        continue;
                }

            } else {
                //不为空的字段
                if (field.f_nullable != 0) {
                    // Any other field gets a default only when it is non-nullable (f_nullable 0).
                    // Numeric types get 0, text and varchar get an empty string, and other types
                    // are left unset. Nullable fields are skipped entirely.
                    continue;
                }
                switch (field.f_fieldtype) {
                    case "int":
                    case "int4":
                    case "double":
                    case "decimal":
                        value = 0;
                        break;
                    case "text":
                    case "varchar":
                        value="";
                        break;
                    default:
                        continue;
                }
            }
            field.setValue(value);
        }
        // Second pass over the filled fields. An empty f_xzqdm is looked up again with lon/lat,
        // which are non-zero only when derived from the shape center above. If the lookup fails or
        // finds nothing, the tuban's code or an empty string is stored.
        for (TaskField field : fields) {
            if (field.f_fieldname.equals("f_xzqdm")){
                // The String cast holds because every f_xzqdm branch of the first pass stores a
                // String.
                if (TextUtils.isEmpty((String) field.getValue())){
                    //行政区代码为空获取行政区代码
                    List<String> strings = new ArrayList<>();
                    if( RegionDbManager.getInstance(mApp).getXzqdm(lon, lat, strings, buffer) && CollectionUtil.isNotEmpty(strings)){
                        field.setValue(strings.get(0));
                    }else{
                        field.setValue(tb.getXzqdm() == null ? "" : tb.getXzqdm());
                    }
                }
            // The break sits inside the name check, so the pass stops at the first f_xzqdm field.
            break;
            }
        }

        // The tuban is given the schema's field list after both passes have written into it.
        tuban.setTaskFields(fields);

        return tuban ;
    }

    /**
     * 配置任务  任务---->随手记
     */
    public static Gallery configTask2Gallery(ConfigTaskTuban task, StringBuffer buffer) {
        // Turns a config tuban back into a Gallery of type 909 by reading the field names it
        // recognizes; fields with other names are ignored. A null task appends a message and
        // returns null.
        if (task == null) {
            buffer.append("转化的图斑为空");
            return null;
        }
        Gallery gallery = new Gallery();
        gallery.setCreatTime(System.currentTimeMillis() + "");
        gallery.setLastModifyTime(System.currentTimeMillis() + "");
        gallery.setGalleryType(909);
        gallery.setTask2TaskfromType(TYPE_TASK_CONFIG);
        List<TaskField> fields = task.getTaskFields();

        // Field order does not matter, since each name drives its own setter. The casts expect
        // Double values in f_lon/f_lat and Strings in the id, name, region code, sign, request id
        // and shape fields.
        for (TaskField field : fields) {
            if (field.f_fieldname.equals("f_id")) {
                // The config f_id becomes the origin id, and the gallery gets its own new UUID; a
                // field list without f_id leaves the gallery id unset.
                gallery.setTask2Taskorgid((String) field.getValue());
                gallery.setId(UUID.randomUUID().toString());
            } else if (field.f_fieldname.equals("f_ismycreate")) {
                gallery.setMyCreate(true);
            } else if (field.f_fieldname.equals("f_createtime")) {
                // f_createtime only triggers a reset: the gallery time becomes now and is not
                // copied from the field.
                gallery.setCreatTime(System.currentTimeMillis() + "");
            } else if (field.f_fieldname.equals("f_tbmc")) {
                //图斑名称
                StringBuffer sbPrjName = new StringBuffer();
                if (GalleryDbManager.getInstance(mApp).getPrjName(sbPrjName, (String) field.getValue(), "", null, buffer)) {
                    gallery.setGalleryName(sbPrjName.toString());
                } else {
                    gallery.setGalleryName((String) field.getValue());
                }
            } else if (field.f_fieldname.equals("f_tbmj")) {
                // The area is stored as text through string concatenation, so a null value becomes
                // "null".
                gallery.setTbmj(field.getValue() + "");
            } else if (field.f_fieldname.equals("f_xzqdm")) {
                gallery.setXzqdm((String) field.getValue());
            } else if (field.f_fieldname.equals("f_sign")) {
                gallery.setSign((String) field.getValue());
            } else if (field.f_fieldname.equals("f_lon")) {
                gallery.setLon((Double) field.getValue());
            } else if (field.f_fieldname.equals("f_lat")) {
                gallery.setLat((Double) field.getValue());
            } else if (field.f_fieldname.equals("f_requestid")) {
                gallery.setRequestId((String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape")) {
                gallery.setShape(field.getValue() == null ? "" : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_status")) {
                // Status is reset to 0 whatever the config value.
                gallery.setStatu(0);
            }
        }
        // The gallery name becomes the first region name found for its lon/lat, or null when the
        // lookup fails or is empty. With neither f_lon nor f_lat present, the lookup runs with 0,
        // 0.
        double lat = gallery.getLat();
        double lon = gallery.getLon();
        List<String> strings = new ArrayList<>();
        if (RegionDbManager.getInstance(mApp).getRegionName(lon, lat, strings, buffer) && CollectionUtil.isNotEmpty(strings)) {
            gallery.setName(strings.get(0));
        } else {
            gallery.setName(null);
        }
        return gallery;
    }

    /**
     * 配置任务图斑 --->调查走访
     * @param configInfo
     * @param task
     * @param buffer
     * @return 项目与调查走访图斑
     */
    public static Object[] configTask2TaskDczf(ConfigTaskInfo configInfo, ConfigTaskTuban task, StringBuffer buffer) {
        // Builds a Dczf project/tuban pair from a config tuban; a null argument appends a message
        // and returns null. The project and tuban get bizid "6", sourceType 1 and the role-based
        // level as in gallery2TaskDczf, and the result holds project then tuban.
        if (configInfo == null || task == null) {
            buffer.append("需要转化的配置任务为NULL");
            return null;
        }
        TaskDczfPrj prj = new TaskDczfPrj();
        prj.setId(UUID.randomUUID().toString());
        prj.setBizId("6");
        prj.setUserid(mApp.getUserID());
        prj.setSourceType(1);
        //调查走访项目级别，出账号时，根据账号权限计算得来
        String roleids= (String) SharedPrefrencesUtil.getData(mApp,"user","roleids","");
        prj.setLevel(DczfLevelDef.getFromRoleIds(roleids));

        long creatTime = System.currentTimeMillis();
        prj.setCreateTime(String.valueOf(creatTime));

        TaskDczfTb tb = new TaskDczfTb();
        tb.setId(UUID.randomUUID().toString());
        tb.setPrjid(prj.getId());
        tb.setBizid("6");
        tb.setCreatTime(String.valueOf(creatTime));
        tb.setMyCreate(true);
        tb.setUserid(mApp.getUserID());
        List<TaskField> fields = task.getTaskFields();
        // Each recognized field fills the project, the tuban or both. f_ismycreate and
        // f_createtime have empty branches, so their config values are ignored and the values set
        // above stand.
        for (TaskField field : fields) {
            if (field.f_fieldname.equals("f_id")) {
                tb.setTask2Taskorgid((String) field.getValue());
            } else if (field.f_fieldname.equals("f_ismycreate")) {
            } else if (field.f_fieldname.equals("f_createtime")) {
            } else if (field.f_fieldname.equals("f_tbmc")) {
                //图斑名称
                StringBuffer sbPrjName = new StringBuffer();
                String tbName = (String) field.getValue();
                // The resolved name is used for both the project name and the tuban name, so both
                // fall back together to the raw f_tbmc value.
                if (GalleryDbManager.getInstance(mApp).getPrjName(sbPrjName, tbName, "6", null, buffer)) {
                    prj.setPrjName(sbPrjName.toString());
                    tbName = sbPrjName.toString();
                } else {
                    prj.setPrjName(tbName);
                }
                tb.setName(tbName);
            } else if (field.f_fieldname.equals("f_tbmj")) {
                // The area is copied as text into both the project area and the tuban mj.
                prj.setArea(field.getValue() + "");
                tb.setMj(field.getValue() + "");
            } else if (field.f_fieldname.equals("f_xzqdm")) {
                tb.setXzqdm((String) field.getValue());
            } else if (field.f_fieldname.equals("f_sign")) {
                tb.setSign((String) field.getValue());
            } else if (field.f_fieldname.equals("f_lon")) {
                // lon and lat are unboxed from the Double values held in the config fields.
                tb.setLon((Double) field.getValue());
            } else if (field.f_fieldname.equals("f_lat")) {
                tb.setLat((Double) field.getValue());
            } else if (field.f_fieldname.equals("f_requestid")) {
                tb.setRequestId((String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape")) {
                tb.setShape(field.getValue() == null ? "" : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape1")) {
                tb.setShape1(field.getValue() == null ? "" : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_status")) {
                tb.setStatu(0);
            }
        }
        double lat = tb.getLat();
        double lon = tb.getLon();
        List<String> strings = new ArrayList<>();
        // The project address becomes the first region name for the tuban's coordinates, or null
        // when the lookup fails or finds none.
        if (RegionDbManager.getInstance(mApp).getRegionName(lon, lat, strings, buffer) && CollectionUtil.isNotEmpty(strings)) {
            prj.setAddress(strings.get(0));
        } else {
            prj.setAddress(null);
        }
        prj.setMyTask(true);
        tb.setTask2TaskfromType(TYPE_TASK_CONFIG);
        return new Object[]{prj, tb};
    }

    /**
     * 随手记 --->配置任务
     * @param source
     * @param configInfo
     * @param buffer
     * @return  ConfigTaskTuban 配置任务图斑
     */
    public static ConfigTaskTuban gallery2ConfigTask(Gallery source, LownerConfigInfo configInfo, StringBuffer buffer) {
        // Builds a config tuban from a Gallery, filling the target schema field by field as
        // taskDczf2ConfigTask does but reading the gallery's values. A null configInfo or source
        // appends a message and returns null.
        if (configInfo == null) {
            buffer.append("需要转化的任务获取失败");
            return null;
        }
        if (source == null) {
            buffer.append("需要转化的任务信息为NULL");
            return null;
        }
        String dbPath = configInfo.locaDbpath;
        Map<ConfigTaskInfo, List<TaskField>> configFields = ParserConfigTaskManager.getInstance()
                .getConfigInfos(dbPath);
        Iterator<ConfigTaskInfo> iterator = configFields.keySet().iterator();
        List<TaskField> fields = null;
        ConfigTaskInfo config = null;
        String tabId = null;
        // Same schema selection as the other config conversions: the last entry the iterator
        // yields supplies the config, the fields and the table name.
        while (iterator.hasNext()) {
            config = iterator.next();
            fields = configFields.get(config);
            tabId = config.f_tablename;
        }
        if (fields == null || tabId == null) {
            return null;
        }
        ConfigTaskTuban tuban = new ConfigTaskTuban();
        for (TaskField field : fields) {
            Object value;
            if (field.f_fieldname.equals("f_id")) {
                value = UUID.randomUUID().toString();
            } else if (field.f_fieldname.equals("f_ismycreate")) {
                //是否自己的图斑 0:否,1：是
                value = 1;
            } else if (field.f_fieldname.equals("f_createtime")) {
                value = System.currentTimeMillis() + "";
            } else if (field.f_fieldname.equals("f_tbmc")) {
                //图斑名称,不能重复
                String prjName = source.getGalleryName();
                //查询是否存在该名称
                //模糊查询
                List infos = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp,
                        dbPath, tabId, fields).selectDatas("f_tbmc like ? ",
                        new String[]{"%" + prjName + "%"}, null, null, buffer);
                // The gallery name is made unique as in taskDczf2ConfigTask, where n substring
                // matches in f_tbmc give name-(n+1). No empty-string fallback applies here, so a
                // null gallery name is stored as null.
                if (!CollectionUtil.isEmpty(infos)) {
                    //大于0 表示存在这个名称
                    //重新生成名称
                    prjName += "-" + (infos.size() + 1);
                }
                value = prjName;

            } else if (field.f_fieldname.equals("f_tbbh")) {
                //图斑编号
                //如果是单测又看或增加点 就取原相的id
                if ("dcwy".equals(config.f_remark) || "zjd".equals(config.f_remark)){
                    continue;
                }
                //否就重新生成
                value = UUID.randomUUID().toString();

            } else if (field.f_fieldname.equals("f_tbmj")) {
                //图斑面积
                if (TextUtils.isEmpty(source.getShape())) {
                    // Without a shape, the stored mj string is parsed, and an empty one gives 0.
                    // With a shape, the area is recomputed; 1333.32 gives 2.0 as a double.
                    double mj = TextUtils.isEmpty(source.getMj()) ? 0 : Double.parseDouble(source.getMj());
                    value = mj;
                } else {
                    BigDecimal bDecimal = new BigDecimal(1.0 * MapUtil.getArea(source.getShape()) / 666.66).setScale(2, RoundingMode.HALF_UP);
                    value = bDecimal.doubleValue();
                }
            } else if (field.f_fieldname.equals("f_xzqdm")) {
                //行政区代码
                if (!TextUtils.isEmpty(source.getXzqdm())) {
                    // A gallery that has a region code keeps it without a lookup. Otherwise the
                    // code is looked up from the gallery's lon/lat, falling back to its own code
                    // or an empty string.
                    value = source.getXzqdm() == null ? "" : source.getXzqdm();
                    field.setValue(value);
                    continue;
                }
                List<String> strings = new ArrayList<>();
                if (RegionDbManager.getInstance(mApp).getXzqdm(source.getLon(), source.getLat(), strings, buffer)) {
                    if (CollectionUtil.isNotEmpty(strings)) {
                        value = strings.get(0);
                    } else {
                        value = source.getXzqdm() == null ? "" : source.getXzqdm();
                    }
                } else {
                    value = source.getXzqdm() == null ? "" : source.getXzqdm();
                }
            } else if (field.f_fieldname.equals("f_userid")) {
                //所属人
                value = mApp.getUserID();
            } else if (field.f_fieldname.equals("f_sign")) {
                //标识符
                value = source.getSign() != null ? source.getSign() : "";
            } else if (field.f_fieldname.equals("f_lon")) {
                //经度
                if (source.getLon() == 0) {
                    // A zero longitude is replaced with the first vertex of the shape, not its
                    // center, and written back into source, so the caller's gallery changes too.
                    // No shape or no points leaves f_lon unset.
                    String shape = source.getShape();
                    if (TextUtils.isEmpty(shape)) {
                        continue;
                    }
                    List<GeoPoint> points = MapUtil.getListPoints(shape);
                    if (!CollectionUtil.isNotEmpty(points)) {
                        continue;
                    }
                    source.setLon(1.0 * points.get(0).getLongitudeE6() / 1e6);
                }
                value = source.getLon();
            } else if (field.f_fieldname.equals("f_lat")) {
                //纬度
                if (source.getLat() == 0) {
                    // Latitude follows the same rule: the first vertex's latitude is written back
                    // into source.
                    String shape = source.getShape();
                    if (TextUtils.isEmpty(shape)) {
                        continue;
                    }
                    List<GeoPoint> points = MapUtil.getListPoints(shape);
                    if (!CollectionUtil.isNotEmpty(points)) {
                        continue;
                    }
                    source.setLat(1.0 * points.get(0).getLatitudeE6() / 1e6);
                }
                value = source.getLat();
            } else if (field.f_fieldname.equals("f_requestid")) {
                //上传云端后返回标志
                value = source.getRequestId() != null ? source.getRequestId() : "";
            } else if (field.f_fieldname.equals("f_shape")) {
                // Both f_shape and f_shape1 receive the gallery's shape, with null turned into an
                // empty string; f_status is always 2 for this conversion.
                value = source.getShape() == null ? "" : source.getShape();
            } else if (field.f_fieldname.equals("f_shape1")) {
                //图斑经过矫正过的范围
                value = source.getShape() == null ? "" : source.getShape();
            } else if (field.f_fieldname.equals("f_status")) {
                //初始化0，已绘制1 ，已统计2，已合并3，已切割4
                value = 2;
            } else {
                //不为空的字段
                if (field.f_nullable != 0) {
                    // Remaining fields follow the same defaults as taskDczf2ConfigTask.
                    // Non-nullable numeric fields get 0 and text fields get an empty string; other
                    // fields stay unset.
                    continue;
                }
                switch (field.f_fieldtype) {
                    case "int":
                    case "int4":
                    case "double":
                    case "decimal":
                        value = 0;
                        break;
                    case "text":
                    case "varchar":
                        value="";
                        break;
                    default:
                        continue;
                }
            }
            field.setValue(value);
        }
        tuban.setTaskFields(fields);

        return tuban;
    }

    /**
     * 配置任务  任务---->配置任务
     * 按字段名与字段类型复制原图斑的值
     */
    public static ConfigTaskTuban configTask2ConfigTask(ConfigTaskTuban source, LownerConfigInfo configInfo, StringBuffer buffer) {
        // Copies one config tuban into another schema by matching fields on both name and type, so
        // a source field with the same name but a different type is not copied. A null source
        // appends a message and returns null.
        if (source == null) {
            buffer.append("需要转化的图斑为空");
            return null;
        }
        // The target schema comes from configInfo's local database path, and the loop below keeps
        // the last entry, as in the other config conversions.
        String dbPath = configInfo.locaDbpath;
        Map<ConfigTaskInfo, List<TaskField>> configFields = ParserConfigTaskManager.getInstance()
                .getConfigInfos(dbPath);
        Iterator<ConfigTaskInfo> iterator = configFields.keySet().iterator();
        List<TaskField> fields = null;
        ConfigTaskInfo config = null;
        String tabId = null;
        while (iterator.hasNext()) {
            config = iterator.next();
            fields = configFields.get(config);
            tabId = config.f_tablename;
        }
        if (fields == null || tabId == null) {
            return null;
        }
        List<TaskField> srcFields = source.getTaskFields();
        ConfigTaskTuban tuban = new ConfigTaskTuban();
        // For each target field, the inner loop looks for a source field with the same name and
        // type. A target field without a match keeps whatever value it already held until the
        // final default pass.
        for (TaskField field : fields) {
            for (TaskField srcField : srcFields) {
                if (!field.f_fieldname.equals(srcField.f_fieldname) || !field.f_fieldtype.equals(srcField.f_fieldtype)) {
                    continue;
                }
                // The source value is copied first, and a few names then override it: a new f_id,
                // f_ismycreate 1 and f_createtime now.
                field.setValue(srcField.getValue());
                if (field.f_fieldname.equals("f_id")) {
                    field.setValue(UUID.randomUUID().toString());
                } else if (field.f_fieldname.equals("f_ismycreate")) {
                    field.setValue(1);
                } else if (field.f_fieldname.equals("f_createtime")) {
                    field.setValue(System.currentTimeMillis() + "");
                } else if (field.f_fieldname.equals("f_status")) {
                    // The source status must be an Integer; 4 and 5 become 3, and every other
                    // status stays as copied.
                    int status = (Integer) srcField.getValue();
                    if (status == 4 || status == 5) {
                        field.setValue(3);
                    }
                } else if (field.f_fieldname.equals("f_tbmc")) {
                    //图斑名称,不能重复
                    String tbName = (String) srcField.getValue();
                    //模糊查询
                    List infos = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp,
                            dbPath, tabId, fields).selectDatas("f_tbmc like ? ",
                            new String[]{"%" + tbName + "%"}, null, null, buffer);
                    // Same uniqueness rule as the other config conversions, searched in the target
                    // table: with 2 matching names, "Lot A" becomes "Lot A-3".
                    if (CollectionUtil.isEmpty(infos)) {
                        field.setValue(tbName);
                    } else {
                        field.setValue(tbName + "-" + (infos.size() + 1));
                    }
                } else if (field.f_fieldname.equals("f_tbbh")
                        && ("dcwy".equals(config.f_remark) || "zjd".equals(config.f_remark))) {
                    // For "dcwy" or "zjd" targets the copied f_tbbh is cleared to an empty string;
                    // other targets keep the source value.
                    field.setValue("");
                }
                // The break stops at the first matching source field, so later source fields with
                // the same name and type are not read.
                break;
            }
        }
        // Final pass: any non-nullable text, varchar or geometry field that is still null becomes
        // an empty string. Non-nullable numeric fields are left null here, unlike the numeric 0
        // default in the other config conversions.
        for (TaskField field : fields) {
            //不为空的字段
            if (field.f_nullable == 0 && field.getValue() == null) {
                switch (field.f_fieldtype) {
                    case "text":
                    case "varchar":
                    case "geometry":
                        field.setValue("");
                        break;
                    default:
                        break;
                }
            }
        }
        tuban.setTaskFields(fields);
        return tuban;
    }

    /**
     * 创建项目的图片目录
     */
    private static void creatPrjDir(String dir) {
        // Builds the directory GALLERY_DIR_PATH/<dir> and creates any missing parents; an existing
        // directory is left as it is.
        File snapDir = new File(SurveyApp.GALLERY_DIR_PATH);
        File prjDir = new File(snapDir.getAbsolutePath() + File.separator + dir);
        if (!prjDir.exists()) prjDir.mkdirs();
        // The directory's absolute path is passed to FileUtils.setSnap_Path on every call, whether
        // or not the directory was new.
        FileUtils.setSnap_Path(prjDir.getAbsolutePath());
    }
    /**
     * 一般任务  任务---->调查走访
     */
    public static Object[] taskYbrw2TaskXmjg(TaskPrj prj, Gallery source, StringBuffer buffer) {
        // Builds a Dczf project/tuban pair from a general-task Gallery, following gallery2TaskDczf
        // step for step. A null source appends a message and returns null.
        if (source == null) {
            buffer.append("需要转化的随手拍为NULL");
            return null;
        }
        TaskDczfPrj prj1 = new TaskDczfPrj();
        prj1.setId(UUID.randomUUID().toString());
        prj1.setBizId("6");
        prj1.setUserid(mApp.getUserID());
        prj1.setSourceType(1);
        //调查走访项目级别，出账号时，根据账号权限计算得来
        String roleids= (String) SharedPrefrencesUtil.getData(mApp,"user","roleids","");
        prj1.setLevel(DczfLevelDef.getFromRoleIds(roleids));
        //图片文件夹存在实际项目id
        creatPrjDir(prj1.getId());
        long creatTime = System.currentTimeMillis();
        prj1.setCreateTime(String.valueOf(creatTime));

        // Zero area blanks the project's area and address, while the tuban mj below is still set,
        // as "0.00".
        BigDecimal bDecimal = new BigDecimal(1.0 * MapUtil.getArea(source.getShape()) / 666.66).setScale(2, RoundingMode.HALF_UP);
        if (MapUtil.getArea(source.getShape()) == 0) {
            prj1.setArea(null);
            prj1.setAddress(null);
        } else {
            prj1.setArea("" + bDecimal);

            prj1.setAddress(source.getName());
        }
        prj1.setMyTask(true);

        StringBuffer sbPrjName = new StringBuffer();
        // The name lookup is keyed by the source's tbbh with bizid "6", but the fallback is its
        // galleryName rather than tbbh.
        if (GalleryDbManager.getInstance(mApp).getPrjName(sbPrjName, source.getTbbh(), "6", null, buffer)) {
            prj1.setPrjName(sbPrjName.toString());
        } else {
            prj1.setPrjName(source.getGalleryName());
        }

        TaskDczfTb tb = new TaskDczfTb();
        tb.setId(UUID.randomUUID().toString());
        tb.setPrjid(prj1.getId());
        tb.setBizid("6");
        tb.setCreatTime(String.valueOf(creatTime));

        tb.setMyCreate(true);
        tb.setUserid(mApp.getUserID());
        tb.setShape1(source.getShape1());
        tb.setShape(source.getShape());
        tb.setMj("" + bDecimal.setScale(2, RoundingMode.HALF_UP));
        tb.setVipCloudId(source.getVipCloudId());
        tb.setCloudId(source.getCloudId());
        tb.setWebCloudId(source.getWebCloudId());
        tb.setStatu(source.getStatu());
        tb.setName(source.getName());
        tb.setOutresult(source.getDesc());
        tb.setRequestId(source.getRequestId());
        // Tags the tuban as made from a general task and records the source gallery's id.
        tb.setTask2TaskfromType(TYPE_TASK_YBRW);
        tb.setTask2Taskorgid(source.getId());

        return new Object[]{prj1, tb};
    }

    /**
     * 调查走访  任务---->一般任务图斑
     */
    public static Gallery taskXmjg2TaskYbrw(TaskPrj prj, TaskDczfPrj source, TaskDczfTb tb, StringBuffer buffer) {

        // Builds a general-task Gallery under prj from a Dczf pair. A null tb appends a message
        // and returns null; prj and source are read without a check, so they must not be null.
        if (tb == null) {
            buffer.append("需要转化的随手拍为NULL");
            return null;
        }
        Gallery gallery = new Gallery();
        // The gallery joins prj through prjid with bizid "1", and the resolved name, looked up
        // against prj's id, is stored as tbbh.
        gallery.setPrjid(prj.getId());
        gallery.setBizid("1");
        StringBuffer sbPrjName = new StringBuffer();
        if (GalleryDbManager.getInstance(mApp).getPrjName(sbPrjName, source.getPrjName(), "1", prj.getId(), buffer)) {
            gallery.setTbbh(sbPrjName.toString());
        } else {
            gallery.setTbbh(source.getPrjName());
        }
        // Area is recomputed from the tuban shape and always stored, "0.00" included.
        BigDecimal bDecimal = new BigDecimal(1.0 * MapUtil.getArea(tb.getShape()) / 666.66).setScale(2, RoundingMode.HALF_UP);
        gallery.setMj("" + bDecimal);
        gallery.setTblx(tb.getTblx());
        gallery.setShape(tb.getShape());
        gallery.setShape1(tb.getShape1());
        gallery.setName(tb.getName());
        gallery.setTbmj(tb.getTbmj());
        gallery.setId(UUID.randomUUID().toString());

        gallery.setMyCreate(true);
        // xzqmc takes the tuban's name, and the origin is recorded as a Dczf tuban with its id.
        gallery.setXzqmc(tb.getName());
        gallery.setXzqdm(tb.getXzqdm());

        gallery.setDesc(tb.getDesc());
        gallery.setRequestId(tb.getRequestId());
        gallery.setTask2TaskfromType(TYPE_TASK_DCZF);
        gallery.setTask2Taskorgid(tb.getId());
        return gallery;
    }

    /**
     * 随手记---->一般任务图斑
     */
    public static Gallery gallery2TaskYbrw(TaskPrj prj, Gallery source, StringBuffer buffer) {
        // Builds a general-task Gallery under prj from a gallery note; prj and source must not be
        // null. As in taskXmjg2TaskYbrw, the resolved name goes into tbbh and the area is
        // recomputed from the shape.
        Gallery gallery = new Gallery();
        gallery.setPrjid(prj.getId());
        gallery.setBizid("1");
        StringBuffer sbPrjName = new StringBuffer();
        if (GalleryDbManager.getInstance(mApp).getPrjName(sbPrjName, source.getGalleryName(), "1", prj.getId(), buffer)) {
            gallery.setTbbh(sbPrjName.toString());
        } else {
            gallery.setTbbh(source.getGalleryName());
        }
        BigDecimal bDecimal = new BigDecimal(1.0 * MapUtil.getArea(source.getShape()) / 666.66).setScale(2, RoundingMode.HALF_UP);
        gallery.setMj("" + bDecimal);
        gallery.setTblx(source.getTblx());
        gallery.setShape(source.getShape());
        gallery.setShape1(source.getShape1());
        gallery.setName(source.getName());
        gallery.setTbmj(source.getTbmj());
        gallery.setId(UUID.randomUUID().toString());

        gallery.setMyCreate(true);
        gallery.setXzqmc(source.getName());
        gallery.setXzqdm(source.getXzqdm());

        gallery.setDesc(source.getDesc());
        gallery.setRequestId(source.getRequestId());
        // The origin is the source gallery's id, tagged TYPE_GALLERY.
        gallery.setTask2TaskfromType(TYPE_GALLERY);
        gallery.setTask2Taskorgid(source.getId());
        return gallery;
    }

    /**
     * 询问记录  任务---->随手记
     */
    public static Gallery taskWjbs2Gallery(TaskWjbsPrj prj, TaskWjbsTb tb, StringBuffer buffer) {
        // Converts a TaskWjbsPrj/TaskWjbsTb pair into a Gallery of type 909; a null argument
        // appends a message and returns null. shape and shape1 are copied separately rather than
        // one being preferred, and mj comes only from the project's area.
        if (prj == null || tb == null) {
            buffer.append("需要转化的任务信息为NULL");
            return null;
        }
        Gallery gallery = new Gallery();
        gallery.setId(UUID.randomUUID().toString());
        //图片文件夹存在实际项目id
        creatPrjDir(gallery.getId());  //创建相片的存放目录
        StringBuffer sbPrjName = new StringBuffer();
        if (GalleryDbManager.getInstance(mApp).getPrjName(sbPrjName, prj.getPrjName(), "", null, buffer)) {
            gallery.setGalleryName(sbPrjName.toString());
        } else {
            gallery.setGalleryName(prj.getPrjName());
        }
        gallery.setCreatTime(String.valueOf(System.currentTimeMillis()));
        gallery.setShape(tb.getShape());
        gallery.setShape1(tb.getShape1());
        gallery.setMj(prj.getArea());
        gallery.setVipCloudId(tb.getVipCloudId());
        gallery.setCloudId(tb.getCloudId());
        gallery.setRequestId(tb.getRequestId());
        gallery.setWebCloudId(tb.getWebCloudId());
        gallery.setStatu(0);
        gallery.setName(tb.getName());
        gallery.setDesc(tb.getDesc());
        // Tags the gallery as coming from a Wjbs tuban, with that tuban's id as its origin.
        gallery.setTask2TaskfromType(TYPE_TASK_WJBS);
        gallery.setTask2Taskorgid(tb.getId());
        gallery.setGalleryType(909);
        return gallery;
    }

    /**
     * 线发举报  核实信息---->随手记
     */
    public static Gallery taskXfjb2Gallery(TaskXfjbPrj prj, TaskXfjbTb tb, StringBuffer buffer) {
        // Converts a TaskXfjbPrj/TaskXfjbTb pair into a Gallery of type 909 the same way
        // taskWjbs2Gallery does, tagged TYPE_TASK_XFJB.
        if (prj == null || tb == null) {
            buffer.append("需要转化的任务信息为NULL");
            return null;
        }
        Gallery gallery = new Gallery();
        gallery.setId(UUID.randomUUID().toString());
        //图片文件夹存在实际项目id
        creatPrjDir(gallery.getId());  //创建相片的存放目录
        gallery.setName(prj.getAddress());
        StringBuffer sbPrjName = new StringBuffer();
        if (GalleryDbManager.getInstance(mApp).getPrjName(sbPrjName, prj.getPrjName(), "", null, buffer)) {
            gallery.setGalleryName(sbPrjName.toString());
        } else {
            gallery.setGalleryName(prj.getPrjName());
        }
        gallery.setCreatTime(String.valueOf(System.currentTimeMillis()));
        gallery.setShape(tb.getShape());
        gallery.setShape1(tb.getShape1());
        gallery.setMj(prj.getArea());
        gallery.setVipCloudId(tb.getVipCloudId());
        gallery.setCloudId(tb.getCloudId());
        gallery.setRequestId(tb.getRequestId());
        gallery.setWebCloudId(tb.getWebCloudId());
        gallery.setStatu(0);
        gallery.setName(tb.getName());
        gallery.setDesc(tb.getDesc());
        gallery.setTask2TaskfromType(TYPE_TASK_XFJB);
        gallery.setTask2Taskorgid(tb.getId());
        gallery.setGalleryType(909);
        return gallery;
    }

    /**
     * 现场监管/日常巡查  任务---->随手记
     */
    public static Gallery taskXcjg2Gallery(TaskXcJgPrj prj, TaskXcJgTb tb, StringBuffer buffer) {
        // Converts a TaskXcJgPrj/TaskXcJgTb pair into a Gallery of type 909. This one converter
        // serves two task kinds, told apart by the tuban's bizid below.
        if (prj == null || tb == null) {
            buffer.append("需要转化的任务信息为NULL");
            return null;
        }
        Gallery gallery = new Gallery();
        gallery.setId(UUID.randomUUID().toString());
        //图片文件夹存在实际项目id
        creatPrjDir(gallery.getId());  //创建相片的存放目录
        StringBuffer sbPrjName = new StringBuffer();
        if (GalleryDbManager.getInstance(mApp).getPrjName(sbPrjName, prj.getPrjName(), "", null, buffer)) {
            gallery.setGalleryName(sbPrjName.toString());
        } else {
            gallery.setGalleryName(prj.getPrjName());
        }
        gallery.setCreatTime(String.valueOf(System.currentTimeMillis()));
        gallery.setShape(tb.getShape());
        gallery.setShape1(tb.getShape1());
        gallery.setMj(prj.getArea());
        gallery.setVipCloudId(tb.getVipCloudId());
        gallery.setCloudId(tb.getCloudId());
        gallery.setRequestId(tb.getRequestId());
        gallery.setWebCloudId(tb.getWebCloudId());
        gallery.setStatu(0);
        gallery.setName(tb.getName());
        gallery.setDesc(tb.getDesc());
        // A tuban bizid of "3" tags the gallery TYPE_TASK_RCXC, and any other value tags it
        // TYPE_TASK_XCJG; the bizid must not be null.
        gallery.setTask2TaskfromType(tb.getBizid().equals("3") ? TYPE_TASK_RCXC : TYPE_TASK_XCJG);
        gallery.setTask2Taskorgid(tb.getId());
        gallery.setGalleryType(909);
        return gallery;
    }

    /**
     * 云端随手记
     *
     */
    public static Gallery cloudServiceRoot2Gallery(CloudServiceRoot task, StringBuffer buffer) {
        // Builds a Gallery of type 909 from a cloud query result. A null result shows a toast and
        // returns null without writing to buffer.
        if (task == null) {
            ToastUtil.showMsg(mApp,"云查询数据为NULL,无法转成任务!");
            return null;
        }
        Gallery gallery = new Gallery();
        StringBuffer sbPrjName = new StringBuffer();
        if (GalleryDbManager.getInstance(mApp).getPrjName(sbPrjName, task.getName(), "", null, buffer)) {
            gallery.setGalleryName(sbPrjName.toString());
        } else {
            gallery.setGalleryName(task.getName());
        }
        List<CloudService> services = task.getCloudServices();
        // Only the first CloudService supplies the shape (its wkt) and the area; with no services
        // both stay unset. The area is stored as text as given, not recomputed.
        if (services != null && services.size() > 0) {
            BaseCloudService service = services.get(0);
            gallery.setShape(service.wkt);
            gallery.setMj(service.mj + "");
        }
        gallery.setName(task.getAddress());
        gallery.setCreatTime(System.currentTimeMillis() + "");
        gallery.setLastModifyTime(System.currentTimeMillis() + "");
        gallery.setId(UUID.randomUUID().toString());
        gallery.setMyCreate(true);
        // The request id becomes the gallery's own request id only when typeMark is 0, but it is
        // always recorded as the origin id.
        if (task.getTypeMark() == 0) {
            gallery.setRequestId(task.getRequestId());
        }
        gallery.setTask2TaskfromType(TYPE_TASK_CLOUD);
        gallery.setTask2Taskorgid(task.getRequestId());
        gallery.setGalleryType(909);
        return gallery;
    }

    /**
     * 云端--调查走访自由查询
     *
     */
    public static Object[] cloudServiceRoot2TaskXmjg(CloudServiceRoot task, StringBuffer buffer) {
        // Builds a Dczf project/tuban pair from a cloud query result, set up like
        // gallery2TaskDczf. A null result shows a toast and returns null.
        if (task == null) {
            ToastUtil.showMsg(mApp,"云查询数据为NULL,无法转成任务!");
            return null;
        }
        TaskDczfPrj prj = new TaskDczfPrj();
        prj.setId(UUID.randomUUID().toString());
        prj.setBizId("6");
        prj.setUserid(mApp.getUserID());
        prj.setSourceType(1);
        //调查走访项目级别，出账号时，根据账号权限计算得来
        String roleids= (String) SharedPrefrencesUtil.getData(mApp,"user","roleids","");
        prj.setLevel(DczfLevelDef.getFromRoleIds(roleids));

        //图片文件夹存在实际项目id
        creatPrjDir(prj.getId());
        long creatTime = System.currentTimeMillis();
        prj.setCreateTime(String.valueOf(creatTime));
        StringBuffer sbPrjName = new StringBuffer();
        if (GalleryDbManager.getInstance(mApp).getPrjName(sbPrjName, task.getName(), "6", null, buffer)) {
            prj.setPrjName(sbPrjName.toString());
        } else {
            prj.setPrjName(task.getName());
        }
        TaskDczfTb tb = new TaskDczfTb();
        tb.setId(UUID.randomUUID().toString());
        tb.setPrjid(prj.getId());
        tb.setBizid("6");
        tb.setCreatTime(String.valueOf(creatTime));
        List<CloudService> services = task.getCloudServices();
        // The first service's wkt becomes the tuban shape, and its mj fills both the project area
        // and the tuban mj; with no services these stay unset.
        if (services != null && services.size() > 0) {
            BaseCloudService service = services.get(0);
            tb.setShape(service.wkt);
            prj.setArea(service.mj + "");
            tb.setMj(service.mj + "");
        }
        prj.setAddress(task.getAddress());
        prj.setMyTask(true);
        tb.setMyCreate(true);
        tb.setUserid(mApp.getUserID());
        tb.setStatu(0);
        tb.setName(task.getName());
        // Same typeMark rule as cloudServiceRoot2Gallery: the request id is stored only for
        // typeMark 0, yet it is always the origin id.
        if (task.getTypeMark() == 0) {
            tb.setRequestId(task.getRequestId());
        }
        tb.setTask2TaskfromType(TYPE_TASK_CLOUD);
        tb.setTask2Taskorgid(task.getRequestId());

        return new Object[]{prj, tb};
    }
    /**
     * 云端--一般任务自由查询
     *
     */
    public static Gallery cloudServiceRoot2TaskYbrw(TaskPrj prj, CloudServiceRoot task, StringBuffer buffer) {
        // Builds a general-task Gallery under prj from a cloud query result; prj must not be null.
        // A null result shows a toast and returns null.
        if (task == null) {
            ToastUtil.showMsg(mApp,"云查询数据为NULL,无法转成任务!");
            return null;
        }
        Gallery gallery = new Gallery();
        gallery.setPrjid(prj.getId());
        gallery.setBizid("1");
        StringBuffer sbPrjName = new StringBuffer();
        // Name resolution uses bizid "1" with no project id, unlike taskXmjg2TaskYbrw, which
        // passes prj's id.
        if (GalleryDbManager.getInstance(mApp).getPrjName(sbPrjName, task.getName(), "1", null, buffer)) {
            gallery.setTbbh(sbPrjName.toString());
        } else {
            gallery.setTbbh(task.getName());
        }
        gallery.setCreatTime(System.currentTimeMillis() + "");

        List<CloudService> services = task.getCloudServices();
        if (services != null && services.size() > 0) {
            BaseCloudService service = services.get(0);
            gallery.setShape(service.wkt);
            gallery.setMj(service.mj + "");
        }
        gallery.setId(UUID.randomUUID().toString());

        gallery.setMyCreate(true);
        if (task.getTypeMark() == 0) {
            gallery.setRequestId(task.getRequestId());
        }

        gallery.setTask2TaskfromType(TYPE_TASK_CLOUD);
        gallery.setTask2Taskorgid(task.getRequestId());
        gallery.setGalleryType(909);

        return gallery;
    }
    /**
     * 复制媒体文件--随手记----->任务
     *
     * @param galleryId 随手记id
     * @param gallery   任务
     * @param saveDb    音视频媒体是否存入数据库
     * @param stringBuffer
     * @return
     */
    public static boolean copyAndSaveMedias(String galleryId, Gallery gallery, boolean saveDb, StringBuffer stringBuffer) {
        // Copies every media row of galleryId onto the target gallery. Each media gets a new id
        // and the target's id as owner. 2DFLY and 3DTITLE entries have no file to copy and are
        // saved only when saveDb is true; other entries have their file copied into
        // GALLERY_DIR_PATH/<target id>/. The first failed load, copy or save returns false, and
        // media already handled stay saved.
        List<Media> outMedias = new ArrayList<>();
        if (GalleryDbManager.getInstance(mApp).getMediaListByGalleryIdFromDb(galleryId, outMedias, stringBuffer)) {
            if (outMedias.size() != 0) {
                Iterator<Media> mediaIterator = outMedias.iterator();
                while (mediaIterator.hasNext()) {
                    Media media = mediaIterator.next();
                    media.setId(UUID.randomUUID().toString());
                    //媒体的任务id关联去重id
                    media.setGalleryOrDailyTaskId(gallery.getId());
                    if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE) {
                        if (saveDb) {
                            if (!GalleryDbManager.getInstance(mApp).saveMediaToDb(media, gallery, true, stringBuffer)) {
                                return false;
                            }
                        }
                        continue;
                    }
                    String oldpath = media.getLocalPath();
                    File oldFile = new File(oldpath);
                    // A media whose local file no longer exists is skipped and does not make the
                    // method fail.
                    if (!oldFile.exists()) {
                        //文件不存在
                        continue;
                    }
                    File snapDir = new File(SurveyApp.GALLERY_DIR_PATH);
                    File prjDir = new File(snapDir.getAbsolutePath() + File.separator + gallery.getId());
                    if (!prjDir.exists()) prjDir.mkdirs();
                    // The copy keeps the original file name inside the target's directory.
                    File newFile = new File(prjDir.getAbsolutePath(), oldFile.getName());
                    if (FileUtil.copyFile(oldpath, newFile.getAbsolutePath())) {
                        // When the target is a TaskDczfTb, the media is marked typeType 101.
                        if (gallery instanceof TaskDczfTb) {
                            media.setTypeType(101);
                        }
                        media.setLocalPath(newFile.getAbsolutePath());
                        String serverPath = "media/" + mApp.getUserID() + "/" + gallery.getId() + "/" + media.getTime() + "/" + media.getType() + "/" + newFile.getName();
                        media.setServerpath(serverPath);
                        media.setApplied(false);
                    } else return false;
                    if (!GalleryDbManager.getInstance(mApp).saveMediaToDb(media, gallery, true, stringBuffer)) {
                        return false;
                    }
                }
            }
        } else {
            // A failed media query returns false; an empty list falls through to true.
            return false;
        }
        return true;
    }

    /**
     * 随手记转任务-询问记录
     * @param gallery
     * @param buffer
     * @return  项目与询问记录图斑
     */
    public static Object[] gallery2TaskWjbs(Gallery gallery, StringBuffer buffer) {
        // Builds a TaskWjbsPrj/TaskWjbsTb pair from a gallery, with project bizId "2", returned as
        // project then tuban. A null gallery appends a message and returns null.
        if (gallery == null) {
            buffer.append("需要转化的随手拍为NULL");
            return null;
        }
        TaskWjbsPrj prj = new TaskWjbsPrj();
        prj.setId(UUID.randomUUID().toString());
        prj.setBizId("2");
        //图片文件夹存在实际项目id
        creatPrjDir(prj.getId());
        long creatTime = System.currentTimeMillis();
        prj.setCreateTime(String.valueOf(creatTime));

        prj.setUserid(mApp.getUserID());

        // The gallery's prjid is kept as the project's xfjbPrjId, and its name as zl.
        prj.setXfjbPrjId(gallery.getPrjid());

        prj.setZl(gallery.getName());
        BigDecimal bDecimal = new BigDecimal(1.0 * MapUtil.getArea(gallery.getShape()) / 666.66).setScale(2, RoundingMode.HALF_UP);
        if (MapUtil.getArea(gallery.getShape()) == 0) {
            prj.setArea(null);
        } else {
            prj.setArea("" + bDecimal);
        }
        StringBuffer sbPrjName = new StringBuffer();
        if (GalleryDbManager.getInstance(mApp).getPrjName(sbPrjName, gallery.getGalleryName(), "2", null, buffer)) {
            prj.setPrjName(sbPrjName.toString());
        } else {
            prj.setPrjName(gallery.getGalleryName());
        }
        TaskWjbsTb tb = new TaskWjbsTb();

        tb.setId(UUID.randomUUID().toString());
        tb.setPrjid(prj.getId());
        tb.setCreatTime(String.valueOf(creatTime));

        tb.setMyCreate(true);
        // Zero area stores null for both the project area and the tuban mj.
        tb.setMj(MapUtil.getArea(gallery.getShape()) == 0 ? null : "" + bDecimal);
        tb.setVipCloudId(gallery.getVipCloudId());
        tb.setCloudId(gallery.getCloudId());
        tb.setWebCloudId(gallery.getWebCloudId());
        tb.setStatu(gallery.getStatu());
        tb.setShape(gallery.getShape());
        tb.setShape1(gallery.getShape1());
        tb.setName(gallery.getName());
        tb.setDesc(gallery.getDesc());
        // taskState is 0 when the gallery has neither shape nor shape1, and 1 otherwise.
        tb.setTaskState(TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1()) ? 0 : 1);
        tb.setRequestId(gallery.getRequestId());
        tb.setTask2TaskfromType(TYPE_GALLERY);
        tb.setTask2Taskorgid(gallery.getId());

        return new Object[]{prj, tb};
    }
    /**
     * 随手记转任务-核实信息
     * @param gallery
     * @param buffer
     * @return  项目与核实信息图斑
     */
    public static Object[] gallery2TaskXfjb(Gallery gallery, StringBuffer buffer) {
        // Builds a TaskXfjbPrj/TaskXfjbTb pair with bizid "5", returned as project then tuban. A
        // null gallery appends a message and returns null.
        if (gallery == null) {
            buffer.append("需要转化的随手拍为NULL");
            return null;
        }
        TaskXfjbPrj prj = new TaskXfjbPrj();
        prj.setId(UUID.randomUUID().toString());
        prj.setBizId("5");
        //图片文件夹存在实际项目id
        creatPrjDir(prj.getId());
        long creatTime = System.currentTimeMillis();
        prj.setCreateTime(String.valueOf(creatTime));
        prj.setUserid(mApp.getUserID());
        prj.setMyCreate(true);
        // Area has no zero check here, so a gallery without area gets "0.00" on both the project
        // and the tuban.
        BigDecimal bDecimal = new BigDecimal(1.0 * MapUtil.getArea(gallery.getShape()) / 666.66).setScale(2, RoundingMode.HALF_UP);
        prj.setArea("" + bDecimal);
        prj.setAddress(gallery.getName());
        StringBuffer sbPrjName = new StringBuffer();
        if (GalleryDbManager.getInstance(mApp).getPrjName(sbPrjName, gallery.getGalleryName(), "5", null, buffer)) {
            prj.setPrjName(sbPrjName.toString());
        } else {
            prj.setPrjName(gallery.getGalleryName());
        }
        TaskXfjbTb tb = new TaskXfjbTb();

        tb.setId(UUID.randomUUID().toString());
        tb.setPrjid(prj.getId());
        tb.setBizid("5");
        tb.setCreatTime(String.valueOf(creatTime));

        tb.setMyCreate(true);
        tb.setUserid(mApp.getUserID());
        tb.setShape1(gallery.getShape1());
        tb.setShape(gallery.getShape());
        tb.setMj("" + bDecimal);
        tb.setVipCloudId(gallery.getVipCloudId());
        tb.setCloudId(gallery.getCloudId());
        tb.setWebCloudId(gallery.getWebCloudId());
        tb.setStatu(gallery.getStatu());
        tb.setName(gallery.getName());
        tb.setDesc(gallery.getDesc());
        tb.setRequestId(gallery.getRequestId());
        tb.setTask2TaskfromType(TYPE_GALLERY);
        tb.setTask2Taskorgid(gallery.getId());

        return new Object[]{prj, tb};
    }
   /**
     * 复制媒体文件本地目录-----配置任务----->配置任务
     *
     * @param srcConfigInfo    原配置任务的信息
     * @param srcConfigTuban   原配置任务
     * @param destConfigInfo   新配置任务的信息
     * @param destConfigTuban  新配置任务
     * @param saveDb           音视频媒体是否存入数据库
     * @param stringBuffer
     * @return              遍历媒体这个任务是否全部成功
     */
    public static boolean copyAndSaveMediasforConfig(ConfigTaskInfo srcConfigInfo, ConfigTaskTuban srcConfigTuban, ConfigTaskInfo destConfigInfo, ConfigTaskTuban destConfigTuban,
                                                     boolean saveDb, StringBuffer stringBuffer) {
        // Copies the media of one config tuban to another config tuban. Any null argument returns
        // false without a message.
        if (srcConfigInfo == null || srcConfigTuban == null || destConfigTuban == null || destConfigInfo == null) {
            return false;
        }
        //获取原图斑id
        String srcId = null;
        // Both tuban ids come from their f_id fields; a field list without f_id leaves the id
        // null.
        for (TaskField field : srcConfigTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_id")) {
                srcId = (String) field.getValue();
                break;
            }
        }
        //获取新图斑id
        String taskId = null;
        for (TaskField fieldNew : destConfigTuban.getTaskFields()) {
            if (fieldNew.f_fieldname.equals("f_id")) {
                taskId = (String) fieldNew.getValue();
                break;
            }
        }

        //获取媒体数据
        LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask
                (srcConfigInfo.f_bizid);
        // Source media are read from the database path of the LownerConfigInfo found by the source
        // config's f_bizid, filtered by f_galleryid equal to the source id. That LownerConfigInfo
        // must exist, since its path is read without a check.
        List<Media> outMedias = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                mApp, lownerConfigInfo.locaDbpath, srcConfigInfo.f_tablename, srcConfigTuban.getTaskFields
                        ()).selectMedias(" f_galleryid = ?",
                new String[]{srcId}, null, null, stringBuffer);
        // A null result returns false; an empty list returns true, since there is nothing to copy.
        if (outMedias == null) {
            return false;
        } else if (CollectionUtil.isEmpty(outMedias)) {
           return true;
        }
        if (outMedias.size() != 0) {
            Iterator<Media> mediaIterator = outMedias.iterator();
            while (mediaIterator.hasNext()) {
                Media media = mediaIterator.next();
                media.setId(UUID.randomUUID().toString());
                //媒体的任务id关联去重id
                media.setGalleryOrDailyTaskId(taskId);
                if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE) {
                    if (saveDb) {
                        // Destination rows go into CONFIG_TASK_PATH/<table name>.db, the same file
                        // for media-only entries and for copied files.
                        if (!ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                                mApp, SurveyApp.CONFIG_TASK_PATH+ File.separator+destConfigInfo.f_tablename+".db",
                                destConfigInfo.f_tablename, destConfigTuban.getTaskFields()).insertMedia(media, stringBuffer)) {
                            return false;
                        }
                    }
                    continue;
                }
                String oldpath = media.getLocalPath();
                File oldFile = new File(oldpath);
                if (!oldFile.exists()) {
                    //文件不存在
                    continue;
                }
                File snapDir = new File(SurveyApp.GALLERY_DIR_PATH);
                File prjDir = new File(snapDir.getAbsolutePath() + File.separator + taskId);
                if (!prjDir.exists()) prjDir.mkdirs();
                File newFile = new File(prjDir.getAbsolutePath(), oldFile.getName());
                if (FileUtil.copyFile(oldpath, newFile.getAbsolutePath())) {
                    media.setLocalPath(newFile.getAbsolutePath());
                    String serverPath = "media/" + mApp.getUserID() + "/" + taskId + "/" + media.getTime() +
                            "/" + media.getType() + "/" + newFile.getName();
                    media.setServerpath(serverPath);
                    media.setApplied(false);
                    // After the path fields are updated, a check code is computed from the app
                    // key, or from "" when the app holds no key.
                    StringBuffer sb = mApp.m_AppKey;
                    media.calAndSetCheckCode(sb == null ? "" : sb.toString());
                } else return false;
                if (!ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                        mApp, SurveyApp.CONFIG_TASK_PATH+ File.separator+destConfigInfo.f_tablename+".db",
                        destConfigInfo.f_tablename, destConfigTuban.getTaskFields()).insertMedia(media, stringBuffer)) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * 复制媒体文件--配置任务----->随手记
     *
     * @param gallery   随手记
     * @param infoConfig  配置任务表结构信息
     * @param tuban     配置任务
     * @param saveDb    音视频媒体是否存入数据库
     * @param buffer
     * @return          遍历媒体这个任务是否全部成功
     */
    public static boolean copyAndSaveMediasfromConfig2Gallery(Gallery gallery, ConfigTaskInfo infoConfig,
                                                              ConfigTaskTuban tuban, boolean saveDb, StringBuffer buffer) {
        // Copies a config tuban's media into the gallery store under the gallery's id. Any null
        // argument returns false.
        if (gallery==null||infoConfig==null||tuban==null){
            return false;
        }
        //从配置任务取出数据
        //获取图斑id
        String srcId = null;
        for (TaskField field : tuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_id")) {
                srcId = (String) field.getValue();
                break;
            }
        }
        // Source media are read from CONFIG_TASK_PATH/<table name>.db, filtered by the tuban's
        // f_id. A null result appends a message and returns false, and an empty list returns true.
        List<Media> outMedias = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp,
                SurveyApp.CONFIG_TASK_PATH + File.separator + infoConfig.f_tablename+".db", infoConfig.f_tablename, tuban.getTaskFields()).selectMedias("f_galleryid = ?", new String[]{srcId}, null, null, buffer);
        if (outMedias==null){
            buffer.append("获取图片信息失败!");
            return false;
        }
        if (outMedias.size() != 0) {
            Iterator<Media> mediaIterator = outMedias.iterator();
            while (mediaIterator.hasNext()) {
                Media media = mediaIterator.next();
                media.setId(UUID.randomUUID().toString());
                //媒体的任务id关联去重id
                media.setGalleryOrDailyTaskId(gallery.getId());
                // typeType is reset to 0 for every copied media, then set to 101 when the gallery
                // is a TaskDczfTb.
                media.setTypeType(0);
                if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE) {
                    if (saveDb) {
                        if (!GalleryDbManager.getInstance(mApp).saveMediaToDb(media, gallery, true, buffer)) {
                            // A failed save deletes every media row already saved for the gallery
                            // before returning false; a failed file copy returns false without
                            // this cleanup.
                            GalleryDbManager.getInstance(mApp).deleteMediaByGalleryId(gallery.getId(),buffer);
                            return false;
                        }
                    }
                    continue;
                }
                String oldpath = media.getLocalPath();
                File oldFile = new File(oldpath);
                if (!oldFile.exists()) {
                    //文件不存在
                    continue;
                }
                File snapDir = new File(SurveyApp.GALLERY_DIR_PATH);
                File prjDir = new File(snapDir.getAbsolutePath() + File.separator + gallery.getId());
                if (!prjDir.exists()) prjDir.mkdirs();
                File newFile = new File(prjDir.getAbsolutePath(), oldFile.getName());
                if (FileUtil.copyFile(oldpath, newFile.getAbsolutePath())) {
                    media.setLocalPath(newFile.getAbsolutePath());
                    String serverPath = "media/" + mApp.getUserID() + "/" + gallery.getId() + "/" + media.getTime() + "/" + media.getType() + "/" + newFile.getName();
                    media.setServerpath(serverPath);
                    media.setApplied(false);
                    if (gallery instanceof TaskDczfTb) {
                        media.setTypeType(101);
                    }
                } else return false;
                if (!GalleryDbManager.getInstance(mApp).saveMediaToDb(media, gallery, true, buffer)) {
                    GalleryDbManager.getInstance(mApp).deleteMediaByGalleryId(gallery.getId(),buffer);
                    return false;
                }
            }
        }
        return true;
    }
   /**
     * 复制媒体文件--随手记----->配置任务
     * 表头信息变了
     * @param galleryId     旧随手记id
     * @param infoConfig    配置任务表结构信息
     * @param tubanConfig   配置任务
     * @param saveDb        音视频媒体是否存入数据库
     * @param buffer
     * @return              遍历媒体这个任务是否全部成功
     */
    public static boolean copyAndSaveMediasfromGallery2Config(String galleryId, ConfigTaskInfo infoConfig, ConfigTaskTuban tubanConfig,
                                                             boolean saveDb, StringBuffer buffer) {
        // Copies a gallery's media into a config tuban's table at CONFIG_TASK_PATH/<table
        // name>.db. Any null argument returns false.
        if (galleryId==null||tubanConfig==null||infoConfig==null){
            return false;
        }
        //获取图斑id
        String tbId = null;
        for (TaskField field : tubanConfig.getTaskFields()) {
            if (field.f_fieldname.equals("f_id")) {
                tbId = (String) field.getValue();
                break;
            }
        }
        List<Media> outMedias = new ArrayList<>();
        if (GalleryDbManager.getInstance(mApp).getMediaListByGalleryIdFromDb(galleryId, outMedias, buffer)) {
            // Unlike copyAndSaveMediasforConfig, a gallery with no media makes this method return
            // false.
            if (CollectionUtil.isEmpty(outMedias)){
                return false;
            }
            if (outMedias.size() != 0) {
                Iterator<Media> mediaIterator = outMedias.iterator();
                while (mediaIterator.hasNext()) {
                    Media media = mediaIterator.next();
                    media.setId(UUID.randomUUID().toString());
                    //媒体的任务id关联去重id
                    media.setGalleryOrDailyTaskId(tbId);
                    // typeType is reset to 0, and the media is owned by the tuban's f_id; copied
                    // files go to GALLERY_DIR_PATH/<tuban id>/.
                    media.setTypeType(0);
                    if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE) {
                        if (saveDb) {
                            if (!ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp,
                                    SurveyApp.CONFIG_TASK_PATH + File.separator + infoConfig.f_tablename+".db", infoConfig.f_tablename, tubanConfig.getTaskFields()).insertMedia(media,buffer)) {
                                return false;
                            }
                        }
                        continue;
                    }
                    String oldpath = media.getLocalPath();
                    File oldFile = new File(oldpath);
                    if (!oldFile.exists()) {
                        //文件不存在
                        continue;
                    }
                    File snapDir = new File(SurveyApp.GALLERY_DIR_PATH);
                    File prjDir = new File(snapDir.getAbsolutePath() + File.separator + tbId);
                    if (!prjDir.exists()) prjDir.mkdirs();
                    File newFile = new File(prjDir.getAbsolutePath(), oldFile.getName());
                    if (FileUtil.copyFile(oldpath, newFile.getAbsolutePath())) {
                        media.setLocalPath(newFile.getAbsolutePath());
                        String serverPath = "media/" + mApp.getUserID() + "/" + tbId + "/" + media.getTime() + "/" + media.getType() + "/" + newFile.getName();
                        media.setServerpath(serverPath);
                        media.setApplied(false);
                        // As in copyAndSaveMediasforConfig, the check code is computed with the
                        // app key, or with "" when none is held, after the path fields change.
                        StringBuffer sb = mApp.m_AppKey;
                        media.calAndSetCheckCode(sb == null ? "" : sb.toString());
                    } else return false;
                    if (!ConfigTaskDataManagerFactory.getConfigTaskDataManager(mApp,
                            SurveyApp.CONFIG_TASK_PATH + File.separator + infoConfig.f_tablename+".db", infoConfig.f_tablename, tubanConfig.getTaskFields()).insertMedia(media,buffer)) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

}
