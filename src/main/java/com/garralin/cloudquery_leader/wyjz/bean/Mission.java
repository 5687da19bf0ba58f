/*
 * Serializable record for one map parcel (tbbh) inside a task. It holds identity, geometry text,
 * administrative codes, field survey result fields, map overlay objects and UI flags. Three
 * methods work on the same set of 19 survey result fields. contrastJzinfoWithAnother compares that
 * set between two missions, copyJzinfoToAnother pushes it into another mission, and
 * getJzinfoFromAnother pulls it from one. A field added to that set has to be added to all three
 * methods, or comparisons and copies will drift apart. Fields not in the set, such as id, shape,
 * tbjt and the overlays, are never compared or copied by these methods.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Implements Serializable, so every non-transient field type must also be serializable, including
 * CloudService, GwPoint and the overlay types, for the object to be serialized without an
 * exception.
 */
public class Mission implements Serializable {
    public String id = "";

    public String tbbh = "";

    public String shape;
    /**
     * Initialized to a fresh GwPoint, so center is not null unless a caller sets it to null.
     */
    public PubDef.GwPoint center = new PubDef.GwPoint();

    public String xzqmc;
    public int sfzyjbnt = -1;              //若为int 在回显数据是 会出现 -1误差
    public String tblx;
    public int sfba = -1;                   //若为int 在回显数据是 会出现 -1误差
    public double tbmj;
    public String xzqdm;
    public String taskCode;
    public String tz;
    public String cjxzqdm;
    public String cjxzqmc;
    public String ylTbbh;
    public String nydlbm;
    public String wydlbm;
    public String sx;
    public String bzsm;
    public CloudService cloudService;

    // 地类认定更新补充字段
    public int wyjg = -1;                //若为int 在回显数据是 会出现 -1误差
    public String wylx;
    /**
     * A byte array; the copy methods share this array by reference instead of duplicating it.
     */
    public byte[] bjshape;
    public String gzqlxdm;

    public String wyrddl = "";//外业认定地类
    public boolean tbyzx = false;//图斑一致性
    public boolean sfjz = true;//是否举证,默认：是
    public String wyjl;//外业结论
    public String wjzlx = "";//未举证类型
    public String wybz = "";//外业标注
    public String dcbz = "";//调查标注
    public String bghqsdwmc = "";//变更后权属单位名称
    public String bghqsxz = "";//变更后权属性质
    public String tbbj = "";//图斑边界

    public boolean gdlx;//农用地类型
    public String gdxhbz = "";//耕地细化标注
    public String czcbz = "";//城镇村标注
    public String xxtbkd = "";//线形、图斑宽度
    public String jzsm = "";//举证说明
    public String tbjtUrl;
    public byte[] tbjt;



    //偏移后del
    public Polygon polygonOverlay = null;
    public Text textOverlay = null;


    public boolean isApply = false;//用于标识 是否是已选的数据 在已选数据中如果不存在才会添加

    public int state = 0;// 0：未调查，1：已调查，2，已查收
    public boolean isMyTask = false;
    /**
     * A boxed Boolean, so it can hold null; reading it as a plain boolean would then throw
     * NullPointerException.
     */
    public Boolean isMyCreate = false;    //用于与本地数据源结合使用，不需要传输
    //====================地图筛选状态
    public boolean ischose = true;

    public Mission() {
    }

    /**
     * 基本属性对比
     */
    public boolean contrastJzinfoWithAnother(Mission mission){
        if(mission.wyjg!=this.wyjg)
            return false;
        if(!StringUtil.getString(mission.wylx, "").equals(StringUtil.getString(this.wylx, "")))
            return false;
        if(!Arrays.equals(mission.bjshape, this.bjshape))
            return false;
        if(!StringUtil.getString(mission.wyrddl, "").equals(StringUtil.getString(this.wyrddl, "")))
            return false;
        if(mission.tbyzx!=this.tbyzx)
            return false;
        if(mission.sfjz!=this.sfjz)
            return false;
        if(!StringUtil.getString(mission.wyjl, "").equals(StringUtil.getString(this.wyjl, "")))
            return false;
        if(!StringUtil.getString(mission.wjzlx, "").equals(StringUtil.getString(this.wjzlx, "")))
            return false;
        if(!StringUtil.getString(mission.wybz, "").equals(StringUtil.getString(this.wybz, "")))
            return false;
        if(!StringUtil.getString(mission.dcbz, "").equals(StringUtil.getString(this.dcbz, "")))
            return false;
        if(!StringUtil.getString(mission.bghqsdwmc, "").equals(StringUtil.getString(this.bghqsdwmc, "")))
            return false;
        if(!StringUtil.getString(mission.bghqsxz, "").equals(StringUtil.getString(this.bghqsxz, "")))
            return false;
        if(!StringUtil.getString(mission.tbbj, "").equals(StringUtil.getString(this.tbbj, "")))
            return false;
        if(mission.gdlx!=this.gdlx)
            return false;
        if(!StringUtil.getString(mission.gdxhbz, "").equals(StringUtil.getString(this.gdxhbz, "")))
            return false;
        if(!StringUtil.getString(mission.czcbz, "").equals(StringUtil.getString(this.czcbz, "")))
            return false;
        if(!StringUtil.getString(mission.xxtbkd, "").equals(StringUtil.getString(this.xxtbkd, "")))
            return false;
        if(!StringUtil.getString(mission.jzsm, "").equals(StringUtil.getString(this.jzsm, "")))
            return false;
        if(!StringUtil.getString(mission.tbbh, "").equals(StringUtil.getString(this.tbbh, "")))
            return false;
        return true;
    }

    /**
     * A null target is ignored. After the copy the two missions share the same bjshape array, so
     * changing its bytes through one mission changes the other.
     */
    public void copyJzinfoToAnother(Mission mission) {
        if(mission==null)
            return ;

        mission.wyjg = wyjg;//外业结果
        mission.wylx = wylx;//外业类型
        mission.wyrddl = wyrddl;//外业认定地类
        mission.tbyzx = tbyzx;//图斑一致性
        mission.sfjz = sfjz;//是否举证
        mission.wyjl = wyjl;//外业结论
        mission.wjzlx = wjzlx;//未举证类型
        mission.wybz = wybz;//外业标注
        mission.dcbz = dcbz;//调查标注
        mission.bghqsdwmc = bghqsdwmc;//变更后权属单位名称
        mission.bghqsxz = bghqsxz;//变更后权属性质
        mission.tbbj = tbbj;//图斑边界
        mission.gdlx = gdlx;//是否为农用地
        mission.gdxhbz = gdxhbz;//耕地细化标注
        mission.czcbz = czcbz;//城镇村标注
        mission.xxtbkd = xxtbkd;//线状图斑宽度
        mission.jzsm = jzsm;//举证说明
        mission.bjshape = bjshape;
        mission.tbbh = tbbh;//图斑编号

    }

    /**
     * Mirrors copyJzinfoToAnother in the opposite direction, but without a null check, so a null
     * argument throws NullPointerException. bjshape ends up shared with the source mission.
     */
    public void getJzinfoFromAnother(Mission mission) {
        wyjg = mission.wyjg;//外业结果
        wylx = mission.wylx;//外业类型
        wyrddl = mission.wyrddl;//外业认定地类
        tbyzx = mission.tbyzx;//图斑一致性
        sfjz = mission.sfjz;//是否举证
        wyjl = mission.wyjl;//外业结论
        wjzlx = mission.wjzlx;//未举证类型
        wybz = mission.wybz;//外业标注
        dcbz = mission.dcbz;//调查标注
        bghqsdwmc = mission.bghqsdwmc;//变更后权属单位名称
        bghqsxz = mission.bghqsxz;//变更后权属性质
        tbbj = mission.tbbj;//图斑边界
        gdlx = mission.gdlx;//是否为农用地
        gdxhbz = mission.gdxhbz;//耕地细化标注
        czcbz = mission.czcbz;//城镇村标注
        xxtbkd = mission.xxtbkd;//线状图斑宽度
        jzsm = mission.jzsm;//举证说明
        bjshape = mission.bjshape;
        tbbh = mission.tbbh;//图斑编号

    }
}
