/*
 * Reads every row of tbdm_enumeratordomain from a database file into objects of a class the caller
 * chooses, mapping columns to fields by reflection, and can copy that database file elsewhere.
 * getFieldsMap pairs each field that carries a TableField annotation with that annotation.
 * queryAll then uses the annotation's column name and type to pick the Cursor getter for each row.
 * Each query opens and closes its own connection.
 */
package com.garralin.cloudquery_leader.configtask.db.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_leader.configtask.db.annotation.TableField;
import com.garralin.cloudquery_leader.util.FileUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnumHelper {
    private String dbPath;

    private static final String TABLE_ENUMDOMAIN = "tbdm_enumeratordomain";
    private static final String TABLE_VALUE = "tbdm_enumeratorvalue";

    public EnumHelper(String dbPath) {
        this.dbPath = dbPath;
    }

    /**
     * Looks only at fields declared on cls itself, not inherited ones, and keeps those that carry
     * TableField.
     */
    private Map<Field, TableField> getFieldsMap(Class cls) {
        Field[] fields = cls.getDeclaredFields();
        if (fields != null) {
            Map<Field, TableField> fieldsMap = new HashMap<>();
            for (Field field : fields) {
                TableField anno = field.getAnnotation(TableField.class);
                if (anno != null) {
                    fieldsMap.put(field, anno);
                }
            }
            return fieldsMap;
        }
        return null;
    }


    /**
     * The result is whatever FileUtil.copyFile reports for copying dbPath to targetPath.
     */
    public boolean copyDbFileAndRename(String targetPath, StringBuffer errorInfo) {
        if (FileUtil.copyFile(dbPath, targetPath)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds one object per row through the class's no-argument constructor. Fields are set
     * without setAccessible, so they must be reachable from this class. Any exception is printed
     * and the list collected so far is returned, so a failure midway gives a partial list and a
     * failed open gives an empty one.
     */
    public <T> List<T> queryAll(Class<T> classT) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        List<T> objs = new ArrayList<>();
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                String querysql = "select * from " + TABLE_ENUMDOMAIN;
                cursor = database.rawQuery(querysql, null);
                Map<Field, TableField> fieldMap = getFieldsMap(classT);
                while (cursor.moveToNext()) {
                    T obj = classT.newInstance();
                    if (fieldMap != null) {
                        for (Field field : fieldMap.keySet()) {
                            TableField anno = fieldMap.get(field);
                            FieldType fieldType = anno.fieldType();
                            String name = anno.fieldName();
                            //从数据库里找不到对应的字段
                            if (cursor.getColumnIndex(name) == -1) {
                                continue;
                            }
                            // The annotation type picks the getter: INT, DOUBLE, the four string
                            // kinds, or BOLB. A field whose type matches none of these keeps its
                            // default value.
                            if (fieldType == FieldType.INT) {
                                int val = cursor.getInt(cursor.getColumnIndex(name));
                                field.set(obj, val);
                            } else if (fieldType == FieldType.DOUBLE) {
                                double val = cursor.getDouble(cursor.getColumnIndex(name));
                                field.set(obj, val);
                            } else if (fieldType == FieldType.STRING || fieldType == FieldType.VARCHAR || fieldType == FieldType.VARCHAR2 || fieldType == FieldType.TEXT) {
                                String val = cursor.getString(cursor.getColumnIndex(name));
                                field.set(obj, val);
                            } else if (fieldType == FieldType.BOLB) {
                                byte[] val = cursor.getBlob(cursor.getColumnIndex(name));
                                field.set(obj, val);
                            }
                        }
                        objs.add(obj);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }
        return objs;
    }
}
