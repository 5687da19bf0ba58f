/*
 * Reads records from the SQLite handle held in the shared static field and turns rows into display
 * beans and simple values. getFullCommonValueByCloudQueryItem builds a SELECT from a query item's
 * display fields, which may embed ${column} or ${column.key} references, and fills one list of
 * field beans per matching row. getHasFinishedRootCloudQuerysFromDb pages through latest root
 * requests in Basic and groups each one's newest per-tag rows into CloudServiceRoot objects. The
 * other methods return a bh number or an owner name. Each method reports failure through the
 * caller's StringBuffer, and the database handle must be opened before any call.
 */
package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.comparator.IntComparator;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;

public class CloudDbManager {
    private Context mContext;
    /**
     * Every query in this class goes through this one handle. Being volatile, a handle assigned on
     * one thread is seen by the others.
     */
    public static volatile SQLiteDatabase m_DbCloud = null;

    /**
     * Returns true and fills valueList with one inner list per matching row, holding a new
     * FieldsBean per configured field with name, type, display and group copied and the computed
     * value set. Returns false with a message when the input is null or empty or the query fails.
     * err is not cleared here, so messages add to any earlier text.
     */
    public boolean getFullCommonValueByCloudQueryItem(
            String id, List<List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean>> valueList,
            CloudQueryItem cloudQueryItem, StringBuffer err) {
        if (cloudQueryItem == null || valueList == null) {
            err.append("集合数据为null!");
            return false;
        }
        if (cloudQueryItem.getTableContentApp() == null) {
            err.append("展示表格的字段为空!");
            return false;
        }
        if (cloudQueryItem.getTableContentApp().getVectorTable() == null) {
            err.append("展示表格的字段为空!");
            return false;
        }

        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields =
                cloudQueryItem.getTableContentApp().getVectorTable().getFields();

        if (fields == null || fields.size() == 0) {
            err.append("展示表格的字段为空!");
            return false;
        }
        // The list is cleared only after validation, so an early failure leaves the caller's list
        // untouched.
        valueList.clear();

        String tablename = cloudQueryItem.getTablename();
        StringBuffer sename = new StringBuffer();
        // Parsed once per field name and reused for every row. A duplicated field name just stores
        // the same parse again.
        Map<String, List<String>> fieldsNameMap=new HashMap<>();

        for (int i = 0; i < fields.size(); i++) {
            String name = fields.get(i).getName();
            List<String> nameSplitList=new ArrayList<>();
            //表达式
            if (name.contains("${") && name.contains("}")) {
                //将字段名按${}分割
                String[] splitName = name.split("\\}");
                for (String str : splitName) {
                    // Pieces with no "${", such as trailing literal text, add no column.
                    int startIndex = str.indexOf("${");
                    if (startIndex != -1) {
                        String sub2 = str.substring(startIndex + 2);
                        nameSplitList.add(sub2);
                    }
                }
            }else{
                nameSplitList.add(name);
            }
            fieldsNameMap.put(name, nameSplitList);

            // Only the part before the first dot is selected, so "a" and "b.c" add "a,b,". A
            // column referenced by several fields is listed more than once.
            for(String sn:nameSplitList){
                if (sn.contains(".")) {
                    String[] names = sn.split("\\.");
                    //属性内容是 字段名.属性名称 的形式
                    if (names.length > 1) {
                        if (!TextUtils.isEmpty(names[0])) {
                            // 数据库字段名称
                            sn= names[0];
                        }
                    }
                }
                sename.append(sn + ",");
            }
        }
        //去除多余的,
        String columnname = null;
        if (sename.toString().endsWith(",")) {
            columnname = sename.substring(0, sename.length() - 1);
        }

        if (columnname == null) {
            err.append("查询的字段为空");
            return false;
        }
        cloudQueryItem.setExchangetext();

        //查询条件
        String querycontidion = Constant.getLocalIdFieldName(cloudQueryItem);

        String querysql = "";
        String[] queryArgs;
        // When the table has a date column, rows must also match the item's formatted time.
        // Otherwise every row with the id is returned. Only id and date are bound as parameters,
        // while the table and column names are concatenated into the SQL.
        boolean hasDate = DbUtil.checkColumnExists2(m_DbCloud, tablename, "date", err);
        if (hasDate) {
            querysql = String.format("SELECT " + columnname + " from " + tablename + " where " + querycontidion + " = ? and date" + " = ?");
            queryArgs = new String[]{String.valueOf(id), String.valueOf(cloudQueryItem.getFormatedTime())};
        } else {
            querysql = String.format("SELECT " + columnname + " from " + tablename + " where " + querycontidion + " = ?");
            queryArgs = new String[]{String.valueOf(id)};
        }
        Log.i("sql", "--->" + querysql);
        Cursor cursor = null;
        try {
            cursor = m_DbCloud.rawQuery(querysql, queryArgs);
            List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> newfields = null;
            // Each row yields its own list, aligned with the order of fields.
            while (cursor.moveToNext()) {
                CommonValue commonValue = new CommonValue(fields.size());
                newfields = new ArrayList<>();
                for (int i = 0; i < fields.size(); i++) {
                    String value = "";
                    // 字段名
                    String fname = fields.get(i).getName();
                    //字段类型
                    String ftype = fields.get(i).getType();

                    CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBean = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                    fieldsBean.setName(fname);
                    fieldsBean.setType(ftype);
                    fieldsBean.setDisplay(fields.get(i).getDisplay());
                    fieldsBean.setGroup(fields.get(i).isGroup());

                    List<String> subNameList = fieldsNameMap.get(fname);

                    List<String> subValueList = new ArrayList<>();

                    for (int j = 0; j < subNameList.size(); j++) {
                        String subName = subNameList.get(j);

                        // 数据库字段名称
                        String cname = subName;
                        // 数据库字段属性key
                        String cname_key = null;
                        // "b.c" reads column b and then JSON key c. With "b.c.d" the part after
                        // the second dot is ignored, and ".c" keeps the whole text as the column
                        // name.
                        if (subName.contains(".")) {
                            String[] names = subName.split("\\.");
                            //属性内容是 字段名.属性名称 的形式
                            if (names.length >= 2) {
                                if (!TextUtils.isEmpty(names[0])) {
                                    // 数据库字段名称
                                    cname = names[0];
                                }
                                if (!TextUtils.isEmpty(names[1])) {
                                    //数据库字段属性key
                                    cname_key = names[1];
                                }
                            }
                        }

                        //表格里的属性字段类型
                        int type = -1;
                        // Unlisted types keep -1 and fall to the default string read. A null type
                        // throws a NullPointerException, which the outer catch turns into a false
                        // result.
                        switch (ftype) {
                            case "int":
                                type = 1;
                                break;
                            case "varchar":
                                type = 0;
                                break;
                            case "double":
                                type = 2;
                                break;
                            case "number":
                                type = 3;
                                break;
                            case "float":
                                type = 4;
                                break;
                        }
                        // The int, double/number and float codes read typed values and turn them
                        // into text, such as 3 becoming "3.0" for double. A JSON key is applied
                        // only in the varchar case and ignored for the others.
                        switch (type) {
                            case 0:
                                value = cursor.getString(cursor.getColumnIndex(cname));
                                //有些字段类型不是json，但设置了json映射
                                if(!TextUtils.isEmpty(cname_key)&&!TextUtils.isEmpty(value)){
                                    try {
                                        JSONObject jsonObject = new JSONObject(value);
                                        value = jsonObject.getString(cname_key);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                        value = "";
                                    }
                                }
                                break;
                            case 1:
                                //int
                                int intvalue = cursor.getInt(cursor.getColumnIndex(cname));
                                value = "" + intvalue;
                                break;
                            case 2:
                            case 3:
                                // double
                                double doubelvalue = cursor.getDouble(cursor.getColumnIndex(cname));
                                value = "" + doubelvalue;
                                break;
                            case 4:
                                float floatValue = cursor.getFloat(cursor.getColumnIndex(cname));
                                value = "" + floatValue;
                                break;
                            default:
                                value = cursor.getString(cursor.getColumnIndex(cname));
                                break;
                        }
                        subValueList.add(value);
                    }
                    // With one reference, the raw value replaces the whole field, so "No.${a}"
                    // yields just a's value. With several, each ${ref} in the original name is
                    // replaced: "${a}-${b.c}" with a=1 and c="x" gives "1-x".
                    value = "";
                    if (CollectionUtil.isNotEmpty(subNameList)) {
                        if (subNameList.size() == 1) {
                            if (subValueList.size() == 1) {
                                value = subValueList.get(0);
                            }
                        } else {
                            String str2 = fname;
                            for (int j = 0; j < subNameList.size(); j++) {
                                str2 = str2.replace("${" + subNameList.get(j) + "}", subValueList.get(j));
                            }
                            value = str2;
                        }
                    }

                    fieldsBean.setValue(value);
                    newfields.add(fieldsBean);
                }

                valueList.add(newfields);
            }
        } catch (Exception ex) {
            err.append(ex.getMessage());
            return false;
        } finally {
            // Runs on success and after a caught exception alike.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return true;
    }

    /**
     * Clears err and the list, then finds requestIds in Basic with the Normal mod that are not
     * previews, taking each at its latest requestTime. shareType 1 keeps rows with an empty
     * fromId, 2 keeps rows with a fromId, and any other value keeps all. Returns false only on a
     * null list or an exception.
     */
    public boolean getHasFinishedRootCloudQuerysFromDb(List<CloudServiceRoot> cloudServiceRoots, int shareType,boolean isFavoriteOnly, SortType sortType, int page, int pageSize, StringBuffer err) {
        if (cloudServiceRoots == null) {
            err.append("getHasFinishedRootCloudQuerysFromDb error: cloudServiceRoots cannot be null");
            return false;
        }
        // err is cleared only after the null check, so that message is appended to any earlier
        // text.
        err.setLength(0);
        cloudServiceRoots.clear();
        String querysql = null;
        Cursor rootCursor = null;
        Cursor subCursor = null;
        Cursor cursor = null;
        try {
            // The correlated subquery keeps, for each requestId aliased k, only the row at its
            // maximum requestTime. The clauses appended below filter, sort and page these outer
            // rows.
            querysql = String.format(Locale.getDefault(), "select distinct(requestId) as k, requestTime from %s where mod = %d and isPreview != 1 and requestTime = (select max(requestTime) from basic where requestId = k ) ", "Basic", CloudMod.Normal.getValue());
            StringBuilder sb = new StringBuilder();
            if (shareType == 1) {
                sb.append(" and (fromId is null or fromId == '') ");
            } else if (shareType == 2) {
                sb.append(" and (fromId is not null and fromId <> '') ");
            }

            if(isFavoriteOnly){
                sb.append(" and isFavorite == 1 ");
            }

            if (sortType == SortType.Desc) {
                sb.append(" order by requestTime desc ");
            } else if (sortType == SortType.Asc) {
                sb.append(" order by requestTime asc ");
            }
            // A negative page returns every row. Otherwise page 2 with pageSize 20 gives "Limit 20
            // Offset 40".
            if(page>=0){
                sb.append("  Limit " + pageSize+" Offset "+(page*pageSize));
            }

            querysql += sb.toString();

            rootCursor = m_DbCloud.rawQuery(querysql, null);
            while (rootCursor.moveToNext()) {
                //首先找到RootQuery
                CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                cloudServiceRoot.setRequestId(StringUtil.getString(rootCursor.getString(rootCursor.getColumnIndex("k")), "null", ""));
                cloudServiceRoot.setTime(StringUtil.getString(rootCursor.getString(rootCursor.getColumnIndex("requestTime")), "null", ""));
                // For each root, every distinct tag under its requestId is checked. Only the
                // newest row per tag is read, and it counts only when analyze_state is 1.
                String sql = String.format(Locale.getDefault(), "select distinct(tag) from %s where requestId = ?", "Basic");
                subCursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(cloudServiceRoot.getRequestId())});
                while (subCursor.moveToNext()) {
                    String tag = StringUtil.getString(subCursor.getString(0), "null", "");
                    if (!TextUtils.isEmpty(tag)) {
                        sql = String.format(Locale.getDefault(), "select * from %s where requestId = ? and tag = ? order by requestTime desc limit 1", "Basic");
                        cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(cloudServiceRoot.getRequestId()), tag});
                        while (cursor.moveToNext()) {
                            int stat = cursor.getInt(cursor.getColumnIndex("analyze_state"));
                            if (1 == stat) {
                                CloudService cloudService = new CloudService();
                                cloudService.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
                                cloudService.nodeId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("nodeId")), "null", "");
                                cloudService.requestId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestId")), "null", "");
                                cloudService.tag = StringUtil.getString(cursor.getString(cursor.getColumnIndex("tag")), "null", "");
                                cloudService.state = stat;
                                cloudService.isLongPolygon=(cursor.getInt(cursor.getColumnIndex("long_ploygon")) == 1) ? true :  false;
                                cloudService.bh=StringUtil.getString(cursor.getString(cursor.getColumnIndex("bh")), "null", "");
                                // The node list is fetched again for each qualifying row. A
                                // service is added only if its tag matches one of those CloudTags,
                                // and the loop stops at the first match.
                                List<CloudTag> cloudTagList=CloudUtil.getCloudTagsFromNodes(((SurveyApp)mContext.getApplicationContext()).getCloudNodeList());
                                for (CloudTag cloudTag : cloudTagList) {
                                    if (cloudTag.getTag().equals(cloudService.tag)) {
                                        // Name, time, address and fromId each come from the first
                                        // matching service with a non-empty value. Time is
                                        // normally already set from the root query, so it is
                                        // replaced only when that was empty. Any matching
                                        // favourite marks the whole root as favourite.
                                        if(!TextUtils.isEmpty(cloudService.bh)&&TextUtils.isEmpty(cloudServiceRoot.getName())){
                                            //找第一个不为空的保存项目编号
                                            cloudServiceRoot.setName(cloudService.bh);
                                        }
                                        String time= StringUtil.getString(cursor.getString(cursor.getColumnIndex("requestTime")), "null", "");
                                        if(!TextUtils.isEmpty(time)&&TextUtils.isEmpty(cloudServiceRoot.getTime())){
                                            //找第一个不为空的保存项目时间
                                            cloudServiceRoot.setTime(time);
                                        }

                                        String loc= StringUtil.getString(cursor.getString(cursor.getColumnIndex("locationName")), "null", "");
                                        if(!TextUtils.isEmpty(loc)&&TextUtils.isEmpty(cloudServiceRoot.getAddress())){
                                            cloudServiceRoot.setAddress(loc);
                                        }

                                        String fromId= StringUtil.getString(cursor.getString(cursor.getColumnIndex("fromId")), "null", "");
                                        if(!TextUtils.isEmpty(fromId)&&TextUtils.isEmpty(cloudServiceRoot.getFromId())){
                                            cloudServiceRoot.setFromId(fromId);
                                        }
                                        if((cursor.getInt(cursor.getColumnIndex("isFavorite")) == 1) ){
                                            cloudServiceRoot.setFavorite(true);
                                        }

                                        cloudServiceRoot.getCloudServices().add(cloudService);
                                        break;
                                    }
                                }
                            }
                        }
                        // The same cursor variables are reused for each tag, so each is closed
                        // here. The finally block closes whichever is still open after an
                        // exception.
                        cursor.close();
                    }
                }
                subCursor.close();
                // Roots with no matching finished service are dropped, so a page can hold fewer
                // than pageSize roots.
                if (cloudServiceRoot.getCloudServices() != null && cloudServiceRoot.getCloudServices().size() > 0) {
                    setCloudServiceRootName(cloudServiceRoot);
                    cloudServiceRoots.add(cloudServiceRoot);
                }
            }
            return true;
        } catch (Exception e) {
            err.append("getHasFinishedRootCloudQuerysFromDb error: " + e.toString());
            LogManager.saveErrLog(mContext, "getHasFinishedRootCloudQuerysFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (rootCursor != null)
                rootCursor.close();
            if (subCursor != null && !subCursor.isClosed())
                subCursor.close();
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Reads bh from top-level Basic rows (parentId '-1') that are not previews and have f_mark 1,
     * skipping non-numeric values. Returns the first value after sorting with
     * IntComparator(false), or 0 when none qualify. A numeric string too large for int throws, and
     * the method then returns 0 with the error in err.
     */
    public int getLastAnalyseBh(StringBuffer err) {
        err.setLength(0);
        int bh=0;
        Cursor cursor = null;
        List<Integer> bhs=new ArrayList<>();
        try {
            String sql = String.format(Locale.getDefault(),"select bh from %s where parentId = '-1' and isPreview != 1 and f_mark = 1", "Basic");
            cursor = m_DbCloud.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                if(StringUtil.isNumeric(cursor.getString(0))){
                    bhs.add(Integer.valueOf(cursor.getString(0)));
                }
            }
            if(bhs.size()>0){
                Collections.sort(bhs,new IntComparator(false));
                bh=bhs.get(0);
            }
        }  catch (Exception ex) {
            err.append(ex.toString());
            LogManager.saveErrLog(mContext,  "getLastAnalyseBh error: " + ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bh;
    }

    /**
     * Same steps as getLastAnalyseBh, but over Normal-mod rows whose f_mark is not 1. Rows with a
     * NULL f_mark match neither query, since SQL comparisons with NULL are never true.
     */
    public int getLastCloudBh(StringBuffer err) {
        err.setLength(0);
        int bh=0;
        Cursor cursor = null;
        List<Integer> bhs=new ArrayList<>();
        try {
           String sql = String.format(Locale.getDefault(),"select bh from %s where mod = %d and parentId = '-1' and isPreview != 1 and f_mark != 1", "Basic",CloudMod.Normal.getValue());
            cursor = m_DbCloud.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                if(StringUtil.isNumeric(cursor.getString(0))){
                    bhs.add(Integer.valueOf(cursor.getString(0)));
                }
            }
            if(bhs.size()>0){
                Collections.sort(bhs,new IntComparator(false));
                bh=bhs.get(0);
            }
        }  catch (Exception ex) {
            err.append(ex.toString());
            LogManager.saveErrLog(mContext,  "getLastCloudBh error: " + ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bh;
    }

    // 根据权属面积找到面积占比最多的权属单位名称
    public String getMaxAreaCloudOwnerNameFromCloud(String id, StringBuffer err) {
        String owner = null;
        Cursor cursor = null;
        err.setLength(0);
        try {
            // Groups this id's Ownership_Analyze rows by owner name and sums mj per group, keeping
            // only the largest. Example: A with 3+2 and B with 4 gives A.
            String sql = String.format(Locale.getDefault(), "select owner_dept_name from %s where id = ? group by owner_dept_name order by sum(mj) desc Limit 1", "Ownership_Analyze");
            cursor = m_DbCloud.rawQuery(sql, new String[]{String.valueOf(id)});
            if (cursor.moveToNext()) {
                String s = cursor.getString(0);
                owner = StringUtil.getString(s, "null", "");
                // Returning from inside try still runs the finally close. When no row matches or
                // an error occurs, owner stays null.
                return owner;
            }
        } catch (Exception ex) {
            err.append("getMaxAreaCloudOwnerNameFromCloud   ");
            err.append(ex.toString());
            LogManager.saveErrLog(mContext, "getMaxAreaCloudOwnerNameFromCloud error: " + ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return owner;
    }

}
