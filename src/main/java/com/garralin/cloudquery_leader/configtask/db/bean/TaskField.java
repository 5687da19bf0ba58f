/*
 * Holds one configured form field: its column name, type code, dictionary number, unit and display
 * flags, plus its current value, which is serializable. The type string drives everything:
 * isTextInDb, isInt, isDecimal and isBlob sort it into a kind, and setValueFromDbCursor uses that
 * kind to decide how the column is read into value. getShowText turns value into display text,
 * either as raw text plus unit or by mapping dictionary codes to names through EnumDataManager.
 * copy and getShareJson duplicate the field or export it to JSON, and getMetaInfo and
 * getDefaultValue parse its JSON text columns.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_leader.configtask.db.annotation.TableField;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.DefaultValueBean;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.util.LogUtils;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskField implements Serializable {
    /**
     * Not a table column, since it has no TableField annotation; copy carries it over, but
     * getShareJson leaves it out.
     */
    public boolean isVisible = true;
    /**
     * Any nonzero f_nullable counts as nullable; only 0 marks the field as required.
     */
    public boolean canBeNull() {
        return f_nullable != 0;
    }

    /**
     * Shallow copy: value and metaInfo are assigned by reference, so a byte[] or other mutable
     * value object is shared between original and copy.
     */
    public TaskField copy() {
        TaskField field = new TaskField();
        field.f_tablename = this.f_tablename;
        field.f_fieldname = this.f_fieldname;
        field.f_alias = this.f_alias;
        field.f_fieldtype = this.f_fieldtype;
        field.f_length = this.f_length;
        field.f_precision = this.f_precision;
        field.f_nullable = this.f_nullable;
        field.f_order = this.f_order;
        field.f_isbase = this.f_isbase;
        field.f_isoutwork = this.f_isoutwork;
        field.f_isedit = this.f_isedit;
        field.f_metadata = this.f_metadata;
        field.f_displaytype = this.f_displaytype;
        field.f_dicno = this.f_dicno;
        field.f_fieldinneroutersys = this.f_fieldinneroutersys;
        field.f_defaultvalue = this.f_defaultvalue;
        field.f_autoval = this.f_autoval;
        field.f_rulereg = this.f_rulereg;
        field.f_unit = this.f_unit;
        field.f_diclevel = this.f_diclevel;
        field.f_ischopredic = this.f_ischopredic;
        field.metaInfo = this.metaInfo;
        field.isVisible = this.isVisible;
        field.value = this.value;
        return field;
    }

    /**
     * Parses f_defaultvalue as JSON each call; any exception during parsing is swallowed and gives
     * null.
     */
    public DefaultValueBean getDefaultValue() {
        try {
            return JSON.parseObject(f_defaultvalue, DefaultValueBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Goes through the string form, so value Integer 5 gives "5" and then 5.0, and value "abc"
     * fails parsing and gives defaultValue.
     */
    public Double getDoubleValue(double defaultValue) {
        if (this.value == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(getStrValue());
        } catch (Exception e) {
            return defaultValue;
        }
    }


    /**
     * Re-parses f_metadata on every call when it is non-empty and caches the result in metaInfo;
     * if parsing fails or f_metadata is empty, whatever metaInfo already held is returned, which
     * may be null or an object shared through copy.
     */
    public MetaInfoBean getMetaInfo() {
        if (!TextUtils.isEmpty(f_metadata)) {
            try {
                metaInfo = JSON.parseObject(f_metadata, MetaInfoBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return metaInfo;
    }

    /**
     * Exports the annotated fields plus value under keys equal to the Java field names; isVisible
     * and metaInfo are not written. Returns null only when a put throws JSONException, as org.json
     * does for a NaN or infinite double such as f_length.
     */
    public JSONObject getShareJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("f_tablename", f_tablename);
            obj.put("f_fieldname", f_fieldname);
            obj.put("f_alias", f_alias);
            obj.put("f_fieldtype", f_fieldtype);
            obj.put("f_length", f_length);
            obj.put("f_precision", f_precision);
            obj.put("f_nullable", f_nullable);
            obj.put("f_order", f_order);
            obj.put("f_isbase", f_isbase);
            obj.put("f_isoutwork", f_isoutwork);
            obj.put("f_metadata", f_metadata);
            obj.put("f_isedit", f_isedit);
            obj.put("f_displaytype", f_displaytype);
            obj.put("f_dicno", f_dicno);
            obj.put("f_fieldinneroutersys", f_fieldinneroutersys);
            obj.put("f_defaultvalue", f_defaultvalue);
            obj.put("f_autoval", f_autoval);
            obj.put("f_rulereg", f_rulereg);
            obj.put("f_unit", f_unit);
            obj.put("f_diclevel", f_diclevel);
            obj.put("f_ischopredic", f_ischopredic);
            obj.put("value", value);
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Without a dictionary number, or with a null or empty value, the result is value text plus
     * unit, e.g. 12.5 with unit "m" gives "12.5m". With a dictionary, codes are mapped to names
     * and the unit is not appended. f_dicno must parse as an int, else NumberFormatException
     * reaches the caller.
     */
    public String getShowText() {
        String result = (getValue() == null ? "" : getValue()) + (f_unit == null ? "" : f_unit);
        if (!TextUtils.isEmpty(f_dicno) && getValue() != null && !TextUtils.isEmpty(String.valueOf(value))) {
            if (String.valueOf(value).contains("&")) {
                // Multi-select values hold codes joined by "&"; e.g. "01&03" is looked up as "01"
                // and "03" and the found names are joined with "&" again.
                String[] paths = String.valueOf(value).split("&");
                StringBuilder strBuilder = new StringBuilder();
                for (String path : paths) {
                    if (!TextUtils.isEmpty(f_dicno)) {
                        EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.parseInt(f_dicno), path);
                        if (enumDomain != null && !TextUtils.isEmpty(enumDomain.f_name)) {
                            // The separator is added only before a second found name, so codes
                            // with no match leave no empty slot or doubled "&".
                            if (strBuilder.length() > 0) {
                                strBuilder.append("&");
                            }
                            strBuilder.append(enumDomain.f_name);
                        }
                    }
                }
                return strBuilder.toString();
            } else {
                EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.parseInt(f_dicno), String.valueOf(value));
                // A single code with no dictionary match shows as an empty string rather than the
                // raw code.
                return enumDomain != null ? enumDomain.f_name : "";
            }
        } else {
            return result;
        }
    }

    public String getStrValue() {
        return getStrValue(null);
    }

    /**
     * Returns String.valueOf(value), so numbers come back in Java's text form, and defValue only
     * when value is null.
     */
    public String getStrValue(String defValue) {
        if (this.value != null) {
            return String.valueOf(this.value);
        } else {
            return defValue;
        }
    }

    public Object getValue() {
        return this.value;
    }

    /**
     * Case-insensitive match through TaskFieldTypeEnum, unlike the other checks, which need the
     * exact lowercase name or numeric code.
     */
    public boolean isBlob() {
        return TaskFieldTypeEnum.isBlob(this.f_fieldtype);
    }

    public boolean isDecimal() {
        // f_fieldtype must be non-null here, since a switch on a null String throws
        // NullPointerException.
        switch (f_fieldtype) {
            case "decimal":
            case "3":
            case "double":
            case "7":
                return true;
            default:
                return false;
        }
    }

    public boolean isInt() {
        switch (f_fieldtype) {
            case "8":
            case "int":
            case "int4":
                return true;
            default:
                return false;
        }
    }

    public boolean isNumber() {
        return isDecimal() || isInt();
    }

    /**
     * Checked first in setValueFromDbCursor, so any code listed here is read as a string even if
     * another check would also match it.
     */
    public boolean isTextInDb() {
        switch (f_fieldtype) {
            case "1":
            case "2":
            case "4":
            case "5":
            case "6":
            case "10":
            case "9":
            case "text":
            case "varchar":
                return true;
            default:
                return false;
        }
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The cursor must already be on a row. A null or closed cursor, or a missing column (logged),
     * leaves value unchanged, while SQL NULL sets it to null. Kinds are tried in order text, int,
     * decimal, blob, and anything else falls back to a string.
     */
    public void setValueFromDbCursor(Cursor c){

        if(c == null || c.isClosed())return;
        int column = c.getColumnIndex(f_fieldname);
        if (column == -1) {
            LogUtils.e("fieldcursor", f_fieldname + ",  " + column);
            return;
        }
        if (!c.isNull(column)) {

            if(isTextInDb()){
                setValue(c.getString(column));
            }else if(isInt()) {
                // An empty cell is stored as null rather than read as a number.
                if(!TextUtils.isEmpty(c.getString(column))) {
                    int i = c.getInt(column);
                    setValue(i);
                }else{
                    setValue(null);
                }
            } else if(isDecimal()){
                if(!TextUtils.isEmpty(c.getString(column))) {
                    // Double's string form switches to exponent notation for magnitudes of 1e7 and
                    // above or below 1e-3, which is what the "E" test catches; getDoubleValue
                    // still parses both the String and Double forms.
                    double temp = c.getDouble(column);
                    // avoid scientific notation for large/small values
                    if(!TextUtils.isEmpty(String.valueOf(temp)) && String.valueOf(temp).contains("E")) {
                        // Plain decimal text, independent of locale and keeping every fraction
                        // digit. For example, 1.0E7 becomes "10000000". The value is then a
                        // String, not a Double.
                        String str = BigDecimal.valueOf(temp).stripTrailingZeros().toPlainString();
                        setValue(str);
                    } else {
                        setValue(temp);
                    }
                }else{
                    setValue(null);
                }
            }else if(isBlob()) {
                // Blob columns are held as the raw byte[] from the cursor.
                setValue(c.getBlob(column));
            }else{
                setValue(c.getString(column));
            }
        } else {
            setValue(null);
        }
    }

    /**
     * 字段名称
     */
    @TableField(fieldName = "f_fieldname")
    public String f_fieldname;
    /**
     * 字段别名
     */
    @TableField(fieldName = "f_alias")
    public String f_alias;
    /**
     * 字段类型
     */
    @TableField(fieldName = "f_fieldtype")
    public String f_fieldtype;
    /**
     * 字段长度
     */
    @TableField(fieldName = "f_length", fieldType = FieldType.DOUBLE)
    public double f_length;
    /**
     * 字段精度
     */
    @TableField(fieldName = "f_precision")
    public String f_precision;
    /**
     * 是否可为空
     */
    @TableField(fieldName = "f_nullable", fieldType = FieldType.INT)
    public int f_nullable;
    @TableField(fieldName = "f_order")
    public String f_order;
    /**
     * 是否基本字段
     */
    @TableField(fieldName = "f_isbase", fieldType = FieldType.INT)
    public int f_isbase;//是否为基本字段 0否，1是
    /**
     * 外业是否显示
     */
    @TableField(fieldName = "f_isoutwork", fieldType = FieldType.INT)
    public int f_isoutwork;
    /**
     * 外业是否可编辑
     */
    @TableField(fieldName = "f_isedit", fieldType = FieldType.INT)
    public int f_isedit;
    /**
     * 扩展信息
     */
    @TableField(fieldName = "f_metainfo", fieldType = FieldType.VARCHAR)
    public String f_metadata;
    /**
     * 显示类型
     */
    @TableField(fieldName = "f_displaytype", fieldType = FieldType.INT)
    public int f_displaytype;
    /**
     * 所属字典编号
     */
    @TableField(fieldName = "f_dicno", fieldType = FieldType.VARCHAR)
    public String f_dicno;
    /**
     * 内外业表字段关系，内业
     */
    @TableField(fieldName = "f_fieldinneroutersys", fieldType = FieldType.INT)
    public int f_fieldinneroutersys;
    /**
     * 默认值
     */
    @TableField(fieldName = "f_defaultvalue", fieldType = FieldType.VARCHAR)
    public String f_defaultvalue;
    /**
     * 自动赋值
     */
    @TableField(fieldName = "f_autoval", fieldType = FieldType.VARCHAR)
    public int f_autoval;
    /**
     * 规则验证
     */
    @TableField(fieldName = "f_rulereg", fieldType = FieldType.VARCHAR)
    public int f_rulereg;
    /**
     * 单位
     */
    @TableField(fieldName = "f_unit", fieldType = FieldType.VARCHAR)
    public String f_unit;
    /**
     * 字典级次
     */
    @TableField(fieldName = "f_diclevel", fieldType = FieldType.INT)
    public int f_diclevel;
    /**
     * 是否选择到最末级
     */
    @TableField(fieldName = "f_ischopredic", fieldType = FieldType.INT)
    public int f_ischopredic;
    /**
     * 所属表名
     */
    @TableField(fieldName = "f_tablename")
    public String f_tablename;

    /**
     * Cache filled by getMetaInfo and shared by reference with copies.
     */
    private MetaInfoBean metaInfo;

    /**
     * Its runtime type depends on how it was set: String, Integer, Double, a plain decimal String,
     * byte[] for blobs, or null.
     */
    public Object value;

}
