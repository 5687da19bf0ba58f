/*
 * Builds SQLite table-definition strings from Column descriptions and copies every row of a table
 * from one database into the same-named table of another. Both import methods read the source
 * table's columns and the target's column names, add any column the target lacks with
 * alterTableSql, then walk the source rows with a cursor. For each row they pick a cursor getter
 * by the column's declared type prefix and insert one ContentValues. importCloudDatas first
 * deletes target rows keyed by an identifier taken from the source file name, and may write that
 * identifier into each row; importDatas only appends. Statements run one at a time here, so work
 * done before an exception is not undone by these methods.
 */
package com.garralin.cloudquery_leader.cloud.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DbUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @description:表工具类
 */
public class TableUtil {

	/**
	 * 生成增加列语句
	 * @param field
	 * @param tableName
	 * @return
	 */
	public static String alterTableSql(Column field, String tableName)
	{
		// Returns null for a null column or an empty table name. Both import methods test the
		// result with TextUtils.isEmpty before executing it.
		if(null == field)
		{
			return null;
		}
		if(TextUtils.isEmpty(tableName))
		{
			return null;
		}
			
		StringBuilder sql = new StringBuilder();
		// Name and type are joined unquoted. Example: column remark, type TEXT, notnull 1, table T
		// gives " ALTER TABLE T ADD COLUMN remark TEXT  NOT NULL ".
		sql.append(" ALTER TABLE " + tableName + " ADD COLUMN "+field.name);
		sql.append(" "+field.type);  
		sql.append(field.notnull == 1 ? "  NOT NULL " : ""); 
		
		return sql.toString();
	}
	
	/**
	 * 忽略大小写包含
	 * @param list
	 * @param item
	 * @return
	 */
	private static boolean containsIgnoreCase(List<String> list,String item) {
		// A null or empty list, or an empty item, gives false. Otherwise it scans the list
		// linearly with equalsIgnoreCase, so a source column differing from a target column only
		// in letter case does not trigger an ALTER.
		if(!CollectionUtil.isEmpty(list) && !TextUtils.isEmpty(item)) {
			for(String temp : list) {
				if(temp.equalsIgnoreCase(item)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Emits one entry per column in list order and returns null for an empty list or table name.
	 * Each entry ends with " ,", and only the last comma is deleted. Example: a INTEGER and b TEXT
	 * on table T give "create table if not exists T ( a INTEGER  , b TEXT  )".
	 */
	public static String createTableSql(List<Column> fields, String tableName)
	{
		if(CollectionUtil.isEmpty(fields))
		{
			return null;
		}
		if(TextUtils.isEmpty(tableName))
		{
			return null;
		}
		
		StringBuilder sql = new StringBuilder();
		sql.append("create table if not exists "+tableName+" ("); 
		for(Column item : fields)
		{
			sql.append(" "+item.name+" "+item.type+" "+(item.notnull == 1 ? "  NOT NULL " : "")); 
			
			sql.append(" ,");
		}
		
		sql.deleteCharAt(sql.length()-1);

		sql.append(")"); 
		
		return sql.toString();
	}
	
	/**
	 * Takes the last path segment and splits it on dots. It returns the part before the dot only
	 * when there is exactly one dot: "/x/abc.db" gives "abc", while "a.b.db" or "abc" give "".
	 * Every failure returns "", never null.
	 */
	public static String getCloudIdFromDbPath(SQLiteDatabase db)
	{
		if(null == db)
		{
			return "";
		}
		String dbPath = db.getPath();
		if(TextUtils.isEmpty(dbPath))
		{
			return "";
		}
		String[] arrs = dbPath.split(File.separator);
		if(null == arrs || arrs.length == 0)
		{
			return "";
		}
		String last = arrs[arrs.length-1];
		if(TextUtils.isEmpty(last))
		{
			return "";
		}
		String[] res = last.split("\\.");
		if(null != res && res.length == 2)
		{
			return StringUtil.getString(res[0], "");
		}
		
		return "";
	}
	
	/**
	 * 导入采集库数据
	 * @param collecionDb
	 * @param targetDb
	 * @param tableName
	 * @param msg
	 * @return
	 */
	public static boolean importCloudDatas(SQLiteDatabase collecionDb,SQLiteDatabase targetDb,String tableName,StringBuffer msg)
	{
		// Clears msg so it holds only this call's error text. A null msg throws here, before any
		// other check.
		msg.setLength(0);
		if(null == collecionDb || null == targetDb)
		{
			msg.append("db为空");
			return false;
		}
		if(TextUtils.isEmpty(tableName))
		{
			msg.append("表名为空");
			return false;
		}
		List<Column> fields = new ArrayList<>();
		// A false result from either DbUtil call is passed up unchanged, with msg as that call
		// left it.
		if(!DbUtil.getTableAllFields(collecionDb, tableName, fields, msg))
		{
			return false;
		}
		if(CollectionUtil.isEmpty(fields))
		{
			msg.append("字段为空");
			return false;
		}
		
		List<String> targetFieldNames = new ArrayList<>();
		if(!DbUtil.getTableAllFieldName(targetDb, tableName, targetFieldNames, msg))
		{
			return false;
		}
		
		// This value is the key for the delete below and is also substituted into id columns.
		String cloudId = TableUtil.getCloudIdFromDbPath(collecionDb);
		
		// A single instance is shared by all rows. Its NVARCHAR2 type routes it through the text
		// branch when values are built.
		ContentValue cloudIdValue = new ContentValue();
		cloudIdValue.name = "cloudId";
		cloudIdValue.type = "NVARCHAR2";
		cloudIdValue.value = TableUtil.getCloudIdFromDbPath(collecionDb);
		
		Cursor cursor = null;
		List<ContentValue> contentValues = new ArrayList<>();
		try
		{
			//1.先删除cloudId的旧数据
			String deleteSql;
			// Uses case-sensitive contains, unlike containsIgnoreCase. Both forms bind cloudId, so
			// importing the same source file again replaces its earlier rows instead of
			// duplicating them.
			if(targetFieldNames.contains("cloudId")) {
				deleteSql = String.format("delete from %s where cloudId = ? ",tableName);	
			}else {
				deleteSql = String.format("delete from %s where id = ?",tableName);	
			}
			targetDb.execSQL(deleteSql, new Object[]{cloudId});
			
			//2.如果有字段有变化则更新表结构
			for(Column field : fields)
			{
				// Missing columns are added before any row is read, so each insert can name them.
				// Appending to targetFieldNames keeps a repeated source name from being altered
				// twice.
				if(!containsIgnoreCase(targetFieldNames,field.name))
				{
					String addFieldSql = alterTableSql(field, tableName);
					if(!TextUtils.isEmpty(addFieldSql)) {
						targetDb.execSQL(addFieldSql);
						
						targetFieldNames.add(field.name);
					}
				}
			}
			
			//3.逐行导入采集表的字段数据到填写表中
			String sql = "select * from " + tableName;
			// Columns are looked up by name, so source and target column order need not match.
			cursor = collecionDb.rawQuery(sql, new String[]{});
			while(cursor.moveToNext())
			{
				//依次读取字段
				contentValues.clear();
				// cloudIdValue is added first. If the source also has a cloudId column, its later
				// put to the same ContentValues key replaces the stamped value.
				if(targetFieldNames.contains("cloudId")) {
					contentValues.add(cloudIdValue);
				}
				for(Column field : fields)
				{
					int columnIndex = cursor.getColumnIndex(field.name);
					// Types are matched by prefix in all-upper or all-lower case only, and the
					// first match wins. "INTEGER" lands in the INT branch, "NUMBER(10,2)" in the
					// double branch, and a mixed-case "Text" falls through to the final string
					// branch.
					if(field.type.startsWith("NVARCHAR") || field.type.startsWith("nvarchar")
							|| field.type.startsWith("TEXT") || field.type.startsWith("text")
						||field.type.startsWith("DATE") || field.type.startsWith("date"))
					{
						ContentValue item = new ContentValue();
						item.name = field.name;
						item.type = field.type;
						//分析表或表中没有cloudId字段时，id字段取cloudId
						if("id".equals(field.name) && 
								(tableName.equals("LandType_Analyze")
								||tableName.equals("Ownership_Analyze")
								||tableName.equals("PrimeFarm_Analyze")
								||tableName.equals("Plan_Analyze")
								||tableName.equals("Spba_Analyze")
								||!targetFieldNames.contains("cloudId")				//表中没有cloudId字段
								))
						{
							// The id of the listed analysis tables, or of any target without a
							// cloudId column, becomes cloudId. That is the same key the delete
							// step matched, so these rows are removed on the next import of this
							// file.
							item.value = cloudId;
						}
						else
						{
							// A null string read here becomes "" when the row's values are built.
							item.value = cursor.getString(columnIndex);
						}
						
						contentValues.add(item);
					}
					else if(field.type.startsWith("DOUBLE") || field.type.startsWith("double")
							||field.type.startsWith("NUMBER") || field.type.startsWith("number")
							||field.type.startsWith("REAL") || field.type.startsWith("real"))
					{
						ContentValue item = new ContentValue();
						item.name = field.name;
						item.type = field.type;
						item.value = cursor.getDouble(columnIndex);
						
						contentValues.add(item);
					}
					else if(field.type.startsWith("INT") || field.type.startsWith("int"))
					{
						ContentValue item = new ContentValue();
						item.name = field.name;
						item.type = field.type;
						item.value = cursor.getInt(columnIndex);
						
						contentValues.add(item);
					}
					else if(field.type.startsWith("FLOAT") || field.type.startsWith("float"))
					{
						ContentValue item = new ContentValue();
						item.name = field.name;
						item.type = field.type;
						item.value = cursor.getFloat(columnIndex);
						
						contentValues.add(item);
					} 
					else if(field.type.startsWith("byte[]") || field.type.startsWith("BYTE[]") ||
						    field.type.startsWith("BLOB") || field.type.startsWith("blob")) 
					{ 
					   	ContentValue item = new ContentValue(); 
					   	item.name = field.name; 
					   	item.type = field.type; 
					   	item.value = cursor.getBlob(columnIndex); 
					   	
					   	contentValues.add(item); 
					} 
					else
					{
						ContentValue item = new ContentValue();
						item.name = field.name;
						item.type = field.type;
						item.value = cursor.getString(columnIndex);
						
						contentValues.add(item);
					}
				}
			
				// A second pass turns each collected value into ContentValues by the same prefix
				// rules. Null text becomes "", a null number becomes 0, and a null blob stays
				// null. Numbers are converted to strings and parsed back with 0 as the fallback
				// passed in.
				ContentValues values = new ContentValues();
				for(ContentValue item : contentValues)
				{
					if(item.type.startsWith("NVARCHAR") || item.type.startsWith("nvarchar")
							|| item.type.startsWith("TEXT") || item.type.startsWith("text")
							||item.type.startsWith("DATE") || item.type.startsWith("date")) 
					{
						values.put(item.name,item.value != null ? String.valueOf(item.value) : "");
					} 
					else if(item.type.startsWith("DOUBLE") || item.type.startsWith("double")
							||item.type.startsWith("NUMBER") || item.type.startsWith("number")
							||item.type.startsWith("REAL") || item.type.startsWith("real"))
					{
						values.put(item.name,item.value != null ? StringUtil.getDouble(String.valueOf(item.value), 0) : 0);
					}  
					else if(item.type.startsWith("INT") || item.type.startsWith("int"))
					{
						values.put(item.name,item.value != null ? StringUtil.getInt(String.valueOf(item.value), 0) : 0);
					}  
					else if(item.type.startsWith("FLOAT") || item.type.startsWith("float"))
					{
						values.put(item.name,item.value != null ? StringUtil.getFloat(String.valueOf(item.value), 0) : 0);
					}  
					else if(item.type.startsWith("byte[]") || item.type.startsWith("BYTE[]") ||
						    item.type.startsWith("BLOB") || item.type.startsWith("blob"))
					{ 
						values.put(item.name,item.value != null ? (byte[])item.value : null);
					} 
					else{
						values.put(item.name,item.value != null ? String.valueOf(item.value) : "");
					}
				}
				// The insert result is not checked, so a row the database rejects neither stops
				// the loop nor adds to msg.
				targetDb.insert(tableName, null, values);
			}
			// Returned only after every source row has been processed.
			return true;
		}
		catch(Exception ex)
		{
			// An exception from the delete, an ALTER, the query or a conversion ends the import
			// with its message in msg. Statements that already ran stay applied.
			ex.printStackTrace();
			msg.append(ex.getMessage());
			return false;
		}
		finally
		{
			// The finally block closes the cursor on every exit path, including the successful
			// return.
			if(null != cursor && !cursor.isClosed())
			{
				cursor.close();
				cursor = null;
			}
		}
	  
	}
	
	/**
	 * 导入数据
	 * @param collecionDb
	 * @param targetDb
	 * @param tableName
	 * @return
	 */
	public static boolean importDatas(SQLiteDatabase collecionDb,SQLiteDatabase targetDb,String tableName)
	{
		// Unlike importCloudDatas, this keeps existing target rows.
		if(null == collecionDb || null == targetDb)
		{
			// Only a boolean is reported. Failure text from the DbUtil calls goes into a local msg
			// that is then dropped.
			return false;
		}
		if(TextUtils.isEmpty(tableName))
		{
			return false;
		}
		List<Column> fields = new ArrayList<>();
		StringBuffer msg = new StringBuffer();
		if(!DbUtil.getTableAllFields(collecionDb, tableName, fields, msg))
		{
			return false;
		}
		if(CollectionUtil.isEmpty(fields))
		{
			return false;
		}
		
		List<String> targetFieldNames = new ArrayList<>();
		if(!DbUtil.getTableAllFieldName(targetDb, tableName, targetFieldNames, msg))
		{
			return false;
		}
	
		Cursor cursor = null;
		List<ContentValue> contentValues = new ArrayList<>();
		try
		{
			String sql = "select * from " + tableName;
			cursor = collecionDb.rawQuery(sql, new String[]{});
			while(cursor.moveToNext())
			{
				//依次读取字段
				contentValues.clear();
				for(Column field : fields)
				{
					// The schema check runs inside the row loop, once per field per row. After the
					// first row every name is in targetFieldNames, so nothing repeats. An empty
					// source table adds no columns at all.
					if(!containsIgnoreCase(targetFieldNames,field.name))
					{
						String addFieldSql = alterTableSql(field, tableName);
						if(!TextUtils.isEmpty(addFieldSql))
						{
							targetDb.execSQL(addFieldSql);
							
							targetFieldNames.add(field.name);
						}
					}
					
					// Values are copied exactly as read: no cloudId column is filled and no id is
					// replaced, unlike importCloudDatas.
					int columnIndex = cursor.getColumnIndex(field.name);
					if(field.type.startsWith("NVARCHAR") || field.type.startsWith("nvarchar")
							|| field.type.startsWith("TEXT") || field.type.startsWith("text")
						||field.type.startsWith("DATE") || field.type.startsWith("date"))
					{
						ContentValue item = new ContentValue();
						item.name = field.name;
						item.type = field.type;
						item.value = cursor.getString(columnIndex);
						
						contentValues.add(item);
					}
					else if(field.type.startsWith("DOUBLE") || field.type.startsWith("double")
							||field.type.startsWith("NUMBER") || field.type.startsWith("number")
							||field.type.startsWith("REAL") || field.type.startsWith("real"))
					{
						ContentValue item = new ContentValue();
						item.name = field.name;
						item.type = field.type;
						item.value = cursor.getDouble(columnIndex);
						
						contentValues.add(item);
					}
					else if(field.type.startsWith("INT") || field.type.startsWith("int"))
					{
						ContentValue item = new ContentValue();
						item.name = field.name;
						item.type = field.type;
						item.value = cursor.getInt(columnIndex);
						
						contentValues.add(item);
					}
					else if(field.type.startsWith("FLOAT") || field.type.startsWith("float"))
					{
						ContentValue item = new ContentValue();
						item.name = field.name;
						item.type = field.type;
						item.value = cursor.getFloat(columnIndex);
						
						contentValues.add(item);
					} 
					else if(field.type.startsWith("byte[]") || field.type.startsWith("BYTE[]") ||
						    field.type.startsWith("BLOB") || field.type.startsWith("blob")) 
					{ 
					   	ContentValue item = new ContentValue(); 
					   	item.name = field.name; 
					   	item.type = field.type; 
					   	item.value = cursor.getBlob(columnIndex); 
					   	
					   	contentValues.add(item); 
					} 
					else
					{
						ContentValue item = new ContentValue();
						item.name = field.name;
						item.type = field.type;
						item.value = cursor.getString(columnIndex);
						
						contentValues.add(item);
					}
				}
			
				ContentValues values = new ContentValues();
				for(ContentValue item : contentValues)
				{
					if(item.type.startsWith("NVARCHAR") || item.type.startsWith("nvarchar")
							|| item.type.startsWith("TEXT") || item.type.startsWith("text")
							||item.type.startsWith("DATE") || item.type.startsWith("date")) 
					{
						values.put(item.name,item.value != null ? String.valueOf(item.value) : "");
					} 
					else if(item.type.startsWith("DOUBLE") || item.type.startsWith("double")
							||item.type.startsWith("NUMBER") || item.type.startsWith("number")
							||item.type.startsWith("REAL") || item.type.startsWith("real"))
					{
						values.put(item.name,item.value != null ? StringUtil.getDouble(String.valueOf(item.value), 0) : 0);
					}  
					else if(item.type.startsWith("INT") || item.type.startsWith("int"))
					{
						values.put(item.name,item.value != null ? StringUtil.getInt(String.valueOf(item.value), 0) : 0);
					}  
					else if(item.type.startsWith("FLOAT") || item.type.startsWith("float"))
					{
						values.put(item.name,item.value != null ? StringUtil.getFloat(String.valueOf(item.value), 0) : 0);
					}  
					else if(item.type.startsWith("byte[]") || item.type.startsWith("BYTE[]") ||
						    item.type.startsWith("BLOB") || item.type.startsWith("blob"))
					{ 
						values.put(item.name,item.value != null ? (byte[])item.value : null);
					} 
					else{
						values.put(item.name,item.value != null ? String.valueOf(item.value) : "");
					}
				}
				// As in importCloudDatas, a rejected insert is not detected and the loop moves on
				// to the next row.
				targetDb.insert(tableName, null, values);
			}
			
			return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		finally
		{
			if(null != cursor)
			{
				// The cursor is closed on every exit, including after an exception.
				cursor.close();
				cursor = null;
			}
		}
	  
	}
}
