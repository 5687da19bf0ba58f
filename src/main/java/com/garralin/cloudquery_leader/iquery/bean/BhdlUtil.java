/*
 * Validates land-class entries against two fixed lookup tables and against the previous period's
 * values for a task. The first table maps groups of codes to the comma-separated gdlcqx codes they
 * allow, and the second maps groups of gdlcqx codes to the nysc codes they allow.
 * BhdlAndMjBean.hasEmptyInfo walks these tables through isBhdlNeedGdlcqx, isGdlcqxMatchBhdl,
 * isGdlcqxNeedNysc and isNyscMatchGdlcqx, in that order. The parse helpers turn a JSON array
 * string into beans and filter them by the bean's own checks. isBhdlMatchLastInfo compares a new
 * bean list with the f_bhdl value stored on a task parcel.
 */
package com.garralin.cloudquery_leader.iquery.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BhdlUtil {
    public static final String DICNO_GDLCQX =  "300039";
    public static final String DICNO_NYSC = "300044";
    /**
     * Keys are lists of codes rather than single codes, so every lookup scans all keys with
     * contains instead of hashing. No code appears in more than one key, so the HashMap's
     * unordered iteration cannot change a result.
     */
    private static final Map<List<String>, String> xcBhdlGdlcqxMap = new HashMap<>();
    static {
        List<String> group1 = new ArrayList<>();
        group1.add("0201");
        group1.add("0202");
        group1.add("0203");
        group1.add("0204");
        group1.add("0201K");
        group1.add("0202K");
        group1.add("0203K");
        group1.add("0204K");
        // Codes with and without the K suffix share one group; 6666 is the value that
        // isGdlcqxNeedTx flags.
        xcBhdlGdlcqxMap.put(group1, "0201,0202,6666");

        List<String> group2 = new ArrayList<>();
        group2.add("0301");
        group2.add("0302");
        group2.add("0305");
        group2.add("0307");
        group2.add("0301K");
        group2.add("0302K");
        group2.add("0307K");
        xcBhdlGdlcqxMap.put(group2, "0301,0302,0303,0304,0305,0306,6666");

        List<String> group3 = new ArrayList<>();
        group3.add("0401");
        group3.add("0403");
        group3.add("0403K");
        group3.add("0404");
        xcBhdlGdlcqxMap.put(group3, "0401,0402,6666");

        List<String> group4 = new ArrayList<>();
        group4.add("0303");
        group4.add("0304");
        group4.add("0306");
        group4.add("0402");
        group4.add("0603");
        group4.add("1105");
        group4.add("1106");
        group4.add("1108");
        xcBhdlGdlcqxMap.put(group4, "0001,6666");

        List<String> group5 = new ArrayList<>();
        group5.add("1104");
        group5.add("1104A");
        group5.add("1104K");
        xcBhdlGdlcqxMap.put(group5, "1101,1102,1103,6666");

        List<String> group6 = new ArrayList<>();
        group6.add("1103");
        // This group and the ones after it each allow a single gdlcqx code, with no 6666 entry.
        xcBhdlGdlcqxMap.put(group6, "1104");

        List<String> group7 = new ArrayList<>();
        group7.add("1107");
        group7.add("1107A");
        xcBhdlGdlcqxMap.put(group7, "1105");

        List<String> group8 = new ArrayList<>();
        group8.add("1202");
        xcBhdlGdlcqxMap.put(group8, "1201");

        List<String> group9 = new ArrayList<>();
        group9.add("1006");
        xcBhdlGdlcqxMap.put(group9, "1001");

        List<String> group10 = new ArrayList<>();
        group10.add("1203");
        xcBhdlGdlcqxMap.put(group10, "1202");
    }

    /**
     * Same layout as the first table, with gdlcqx codes as keys and comma-separated nysc codes as
     * values. A gdlcqx that is absent from every key, such as 6666, needs no nysc.
     */
    private static final Map<List<String>, String> xcGdlcqxNyscMap = new HashMap<>();
    static {
        List<String> group1 = new ArrayList<>();
        group1.add("0301");
        group1.add("0401");
        group1.add("0001");
        group1.add("1103");
        xcGdlcqxNyscMap.put(group1, "0,1");

        List<String> group2 = new ArrayList<>();
        group2.add("0302");
        xcGdlcqxNyscMap.put(group2, "2,3");

        List<String> group3 = new ArrayList<>();
        group3.add("0303");
        group3.add("1104");
        group3.add("1105");
        xcGdlcqxNyscMap.put(group3, "4,5");

        List<String> group4 = new ArrayList<>();
        group4.add("0304");
        xcGdlcqxNyscMap.put(group4, "6,7");

        List<String> group5 = new ArrayList<>();
        group5.add("1101");
        xcGdlcqxNyscMap.put(group5, "8,9");

        List<String> group6 = new ArrayList<>();
        group6.add("1102");
        group6.add("1201");
        group6.add("1001");
        xcGdlcqxNyscMap.put(group6, "10,11");
    }

    public static List<BhdlAndMjBean> getBhdlListFromStr(String str){
        // Returns null, not an empty list, for an empty string or any parse failure, so callers
        // must check for null.
        if(TextUtils.isEmpty(str)){
            return null;
        }
        try{
            return JSON.parseArray(str, BhdlAndMjBean.class);
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static List<BhdlAndMjBean> getNotEmptyBhdlListFromStr(String str){
        List<BhdlAndMjBean> tempList = getBhdlListFromStr(str);
        // A parsed but empty array also yields null. Otherwise the result is a new list, which may
        // be empty when every entry lacks information.
        if(CollectionUtil.isEmpty(tempList)){
            return null;
        }
        List<BhdlAndMjBean> valueList = new ArrayList<>();
        for(BhdlAndMjBean bean:tempList){
            if(bean.hasInfo()){
                valueList.add(bean);
            }
        }
        return valueList;
    }

    public static List<BhdlAndMjBean> getCompleteBhdlListFromStr(String str, boolean needGdlcqx){
        List<BhdlAndMjBean> tempList = getBhdlListFromStr(str);
        if(CollectionUtil.isEmpty(tempList)){
            return null;
        }
        List<BhdlAndMjBean> valueList = new ArrayList<>();
        for(BhdlAndMjBean bean:tempList){
            // Keeps entries that pass the bean's own completeness check, with needGdlcqx passed
            // through unchanged.
            if(bean.isInfoComplete(needGdlcqx)){
                valueList.add(bean);
            }
        }
        return valueList;
    }

    /**
     * 判断该地类编码是否需要填写耕地利用等级
     * @param lastBhdlCode
     * @return
     */
    public static boolean isBhdlNeedGdlcqx(String lastBhdlCode){
        // An empty code needs no gdlcqx. Otherwise a code needs one only if some group of the
        // first table lists it; for example, 0201K does and 0101 does not.
        if(TextUtils.isEmpty(lastBhdlCode)){
            return false;
        }
        Iterator<List<String>> it = xcBhdlGdlcqxMap.keySet().iterator();
        while(it.hasNext()){
            List<String> keys = it.next();
            if(keys.contains(lastBhdlCode)){
                return true;
            }
        }
        return false;
    }

    /**
     * 判断耕地利用等级是否与地类编码匹配
     * @param lastBhdlCode
     * @param gdlcqx
     * @return
     */
    public static boolean isGdlcqxMatchBhdl(String lastBhdlCode, String gdlcqx){
        if(TextUtils.isEmpty(lastBhdlCode)){
            return TextUtils.isEmpty(gdlcqx);
        }
        // found records whether the code has a group at all. A listed code must use one of its
        // group's values, while an unlisted code matches only an empty gdlcqx. For example, code
        // 0201K with 6666 matches and with 0301 fails, and code 0101 matches only an empty gdlcqx.
        boolean found = false;
        Iterator<List<String>> it = xcBhdlGdlcqxMap.keySet().iterator();
        while(it.hasNext()){
            List<String> keys = it.next();
            if(keys.contains(lastBhdlCode)){
                found = true;
                List<String> values = Arrays.asList(xcBhdlGdlcqxMap.get(keys).split(","));
                // The comparison is exact string equality against the split values, so surrounding
                // spaces do not match.
                if(CollectionUtil.isNotEmpty(values) && null!=gdlcqx && values.contains(gdlcqx)){
                    return true;
                }
            }
        }
        if(found){
            return false;
        }else{
            return TextUtils.isEmpty(gdlcqx);
        }
    }

    /**
     * 获取地类编码对应的耕地利用等级可选编码，以逗号分隔
     * @param bhdl
     * @return
     */
    public static String getGdlcqxCodes(String bhdl){
        // Returns the raw comma-separated string, such as "1101,1102,1103,6666" for 1104A, or null
        // for an empty or unlisted code.
        String value = null;
        if(TextUtils.isEmpty(bhdl)){
            return value;
        }
        Iterator<List<String>> it = xcBhdlGdlcqxMap.keySet().iterator();
        while(it.hasNext()){
            List<String> keys = it.next();
            if(keys.contains(bhdl)){
                return value = xcBhdlGdlcqxMap.get(keys);
            }
        }
        return value;
    }
    /**
     * 获取耕地利用等级对应的农用等别可选编码，以逗号分隔；无对应时返回 null
     */
    public static String getNyscCodes(String gdlcqx){
        if(TextUtils.isEmpty(gdlcqx)){
            return null;
        }
        for (Map.Entry<List<String>, String> entry : xcGdlcqxNyscMap.entrySet()) {
            if(entry.getKey().contains(gdlcqx)){
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * 判断耕地利用等级是否需要提醒一下
     * @param gdlcqx
     * @return
     */
    public static boolean isGdlcqxNeedTx(String gdlcqx){
        // Calling equals on the literal means a null gdlcqx returns false instead of throwing.
        if("6666".equals(gdlcqx)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 耕地利用等级是否需要判断农用等级
     * @param gdlcqx
     * @return
     */
    public static boolean isGdlcqxNeedNysc(String gdlcqx){
        if(TextUtils.isEmpty(gdlcqx)){
            return false;
        }
        Iterator<List<String>> it = xcGdlcqxNyscMap.keySet().iterator();
        while(it.hasNext()){
            List<String> keys = it.next();
            if(keys.contains(gdlcqx)){
                return true;
            }
        }
        return false;
    }

    /**
     * 判断农用等别是否与耕地利用等级匹配
     * @param gdlcqx
     * @param nysc
     * @return
     */
    public static boolean isNyscMatchGdlcqx(String gdlcqx, String nysc){
        if(TextUtils.isEmpty(gdlcqx)){
            return TextUtils.isEmpty(nysc);
        }
        // Mirrors isGdlcqxMatchBhdl on the second table. gdlcqx 0302 accepts nysc 2 or 3 and
        // rejects 1, and a gdlcqx with no group matches only an empty nysc.
        boolean found = false;
        Iterator<List<String>> it = xcGdlcqxNyscMap.keySet().iterator();
        while(it.hasNext()){
            List<String> keys = it.next();
            if(keys.contains(gdlcqx)){
                found = true;
                List<String> values = Arrays.asList(xcGdlcqxNyscMap.get(keys).split(","));
                if(CollectionUtil.isNotEmpty(values) && null!=nysc && values.contains(nysc)){
                    return true;
                }
            }
        }
        if(found){
            return false;
        }else{
            return TextUtils.isEmpty(nysc);
        }
    }

    public enum BhdlErroType{
        NONE, //没问题
        SUM_MJ, //总面积错了
        SINGLE_MJ, //某一编号的面积错了
        DECIMAL_COUNT //面积小数位数超过2位
    }

    /**
     * Checks run in a fixed order and the first failure wins: decimal places, then per-code area,
     * then total area. When errorBean is not null, it is overwritten with the offending entry for
     * the first two failures; the total check leaves it untouched. Missing inputs, or a task whose
     * isXc is false, give NONE.
     */
    public static BhdlErroType isBhdlMatchLastInfo(ConfigTaskInfo taskInfo, ConfigTaskTuban taskTuban, List<BhdlAndMjBean> beans, BhdlAndMjBean errorBean){
        if(CollectionUtil.isEmpty(beans)){
            return BhdlErroType.NONE;
        }
        if(null==taskInfo || null==taskTuban || taskInfo.isXc()==false){
            return BhdlErroType.NONE;
        }
        if(CollectionUtil.isEmpty(taskTuban.getTaskFields())){
            return BhdlErroType.NONE;
        }
        String bhdlStr = taskTuban.getFieldValue("f_bhdl");
        if(TextUtils.isEmpty(bhdlStr)){
            return BhdlErroType.NONE;
        }
        // The previous period's entries come from the parcel's f_bhdl field, in the same JSON
        // format as beans.
        List<BhdlAndMjBean> mappingBeans = JSON.parseArray(bhdlStr, BhdlAndMjBean.class);
        if(CollectionUtil.isEmpty(mappingBeans)){
            return BhdlErroType.NONE;
        }
        //首先判断面积小数位数是否超过2位
        for(BhdlAndMjBean bean:beans){
            if(bean.getMj()!=null && bean.getMj().contains(".")){
                // Counts the characters after the first dot. 12.345 splits into 12 and 345, which
                // is three digits, so it is rejected, while 12.30 passes. A trailing dot, as in
                // 12., leaves a single piece and passes.
                String[] splits = bean.getMj().split("\\.");
                if(splits.length>=2 && splits[1].length()>2){
                    if(errorBean != null){
                        errorBean.setCode(bean.getCode());
                        errorBean.setMj(bean.getMj());
                        errorBean.setGdlcqx(bean.getGdlcqx());
                        errorBean.setGdlcqxtx(bean.getGdlcqxtx());
                        errorBean.setNysc(bean.getNysc());
                    }
                    return BhdlErroType.DECIMAL_COUNT;
                }
            }
        }

        // Both area comparisons run only when isGdjcph is true; otherwise any list that passed the
        // decimal check gives NONE.
        if(taskInfo.isGdjcph()){
            //再去判断每一个值
            for(BhdlAndMjBean mappingBean:mappingBeans){
                for(BhdlAndMjBean bean:beans){
                    // Pairs entries by code across both lists, and a code whose new area exceeds
                    // its previous area fails. For example, previous 1.5 and new 2 gives
                    // SINGLE_MJ. Codes present in only one list are not compared here.
                    if(mappingBean.getCode().equals(bean.getCode())){
                        if(StringUtil.getDouble(mappingBean.getMj(), 0) < StringUtil.getDouble(bean.getMj(), 0)){
                            if(errorBean != null){
                                errorBean.setCode(bean.getCode());
                                errorBean.setMj(bean.getMj());
                                errorBean.setGdlcqx(bean.getGdlcqx());
                                errorBean.setGdlcqxtx(bean.getGdlcqxtx());
                                errorBean.setNysc(bean.getNysc());
                            }
                            return BhdlErroType.SINGLE_MJ;
                        }
                    }
                }
            }


        //上期的总面积不能小于本期的总面积
        BigDecimal bigTotalMappingMj = BigDecimal.valueOf(0);
        // Totals are summed as BigDecimal built from each double's string form. For example,
        // previous 1.2 + 0.8 sums to exactly 2.0: a new total of 2.0 passes, while 2.01 gives
        // SUM_MJ.
        for(BhdlAndMjBean bean:mappingBeans){
            bigTotalMappingMj = bigTotalMappingMj.add(BigDecimal.valueOf(StringUtil.getDouble(bean.getMj(), 0)));
        }
        BigDecimal bigTotalBhdlMj = BigDecimal.valueOf(0);
        for(BhdlAndMjBean bean:beans){
            bigTotalBhdlMj = bigTotalBhdlMj.add(BigDecimal.valueOf(StringUtil.getDouble(bean.getMj(), 0)));
        }
            if(bigTotalMappingMj.doubleValue() < bigTotalBhdlMj.doubleValue()){
                return BhdlErroType.SUM_MJ;
            }
        }
        return BhdlErroType.NONE;
    }

    /**
     * 判断是否匹配到出现在国调里面的图斑号、
     * @param originGdls
     * @param sjkdl
     * @param initGdl
     * @return
     */
    public static boolean isOriginSjkdlInGd(List<List<String>> originGdls, String sjkdl, String initGdl){
        // Only the first inner list is searched, though at least two inner lists are required. Any
        // prefix before a dash is dropped, so A-0101 is looked up as 0101, and A- returns false.
        // sjkdl must be non-null, because contains runs before the empty check.
        if(CollectionUtil.isEmpty(originGdls) || originGdls.size()<2){
            return false;
        }
        if(sjkdl.contains("-")){
            String[] splits = sjkdl.split("-");
            if(splits.length<2){
                return false;
            }
            sjkdl = splits[1];
        }
        if(TextUtils.isEmpty(sjkdl)){
            return false;
        }
        List<String> gdCodes = originGdls.get(0);
        if(gdCodes.contains(sjkdl)){
            return true;
        }
        return false;
    }

}
