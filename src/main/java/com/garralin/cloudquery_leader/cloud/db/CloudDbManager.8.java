/*
 * Reads analysis results from two SQLite databases into caller-supplied entity lists. m_DbCloud is
 * shared by every instance, and m_DbCloudDownload belongs to one instance and must be assigned
 * before the readers that use it are called. Each reader clears the list, runs one select, maps
 * every cursor row to a new entity and closes the cursor in finally. The ...FromDownCloud readers
 * load a whole fixed-name table and give each entity a cloudId from getCloudIdFromDbPath. The
 * ...FromCloud readers query a table named by a CloudQueryItem, filter it by id or cloudId, and
 * skip rows whose amount is zero.
 */
package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.CqJsydpzEntity;
import com.garralin.cloudquery_leader.cloud.bean.CqtdcbEntity;
import com.garralin.cloudquery_leader.cloud.bean.DzfxEntity;
import com.garralin.cloudquery_leader.cloud.bean.DzyhEntity;
import com.garralin.cloudquery_leader.cloud.bean.PlanFarmEntity;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

public class CloudDbManager {

    /**
     * Context passed to LogManager.saveErrLog whenever a query throws.
     */
    private Context mContext;

    /**
     * Static and volatile, so all instances share one handle and a new assignment is seen by other
     * threads. The ...FromCloud readers query it.
     */
    public static volatile SQLiteDatabase m_DbCloud;	// 云查询数据库
    /**
     * Starts as null. The ...FromDownCloud readers query it, so if they are called before it is
     * assigned, rawQuery throws inside the try and the reader returns false.
     */
    public SQLiteDatabase m_DbCloudDownload = null;		// 云查询数据回传导入的库

    /**
     * 从回传新库中获取指定类型的数值统计结果
     * valueList：数值结果集合
     * return：是否执行成功
     */
    public boolean getCloudFarmFromDownCloudNew(List<PlanFarmEntity> valueList, StringBuffer strErrorSB){
    	// A null list is reported as success and returns before the error buffer is cleared, so
    	// any earlier message stays in it.
    	if(valueList == null)
    		return true;
    	
    	// This runs outside the try, so strErrorSB must be non-null; a null buffer throws out of
    	// the method instead of producing a false result.
    	strErrorSB.setLength(0);
    	valueList.clear();
    	Cursor cursor = null;
    	
    	try
    	{
			// The table name is fixed and there is no where clause, so every row of
			// PrimeFarm_Analyze becomes one entity.
			String strSql = String.format(Locale.getDefault(), "select * from %s", "PrimeFarm_Analyze");
    		cursor = m_DbCloudDownload.rawQuery(strSql, null);

		       if (cursor != null){
		    	   while (cursor.moveToNext()) {
		    		   PlanFarmEntity valueEntity = new PlanFarmEntity();
		    		   
		    		   // Called once per row with the same database handle, and the entity's
		    		   // cloudId is taken from that call rather than from a column.
		    		   valueEntity.cloudId= getCloudIdFromDbPath(m_DbCloudDownload);
		    		   valueEntity.type= StringUtil.getString(cursor.getString(cursor.getColumnIndex("type")), "null", "");
		    		   valueEntity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
		    		   valueEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
		    		   
		    		   // getColumnIndex returns -1 for a column that is not there. This branch
		    		   // gives an empty date in that case instead of passing -1 to getString, so
		    		   // tables without a date column can still be read.
		    		   if(cursor.getColumnIndex("date") == -1)
		    			   valueEntity.date = "";
		    		   else
		    			   valueEntity.date = StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("date")), "null", "");
		    		   
		    		   valueList.add(valueEntity);
		    	    }
		    	}
			
    	}catch (Exception e){
    		strErrorSB.append("getCloudFarmFromDownDb  " + e.toString());
			LogManager.saveErrLog(mContext, "getCloudFarmFromDownDb error: " + e.getMessage());
    		return false;
    	}finally{
			if(cursor != null)
				cursor.close();
		}
    	
    	return true;
    }
    
    /**
     * 从回传新库中获取指定行政区的类型占比结果
     * strId:地域标识
     * valueList：数值结果集合
     * return：是否执行成功
     */
    public boolean getCloudFarmValueDetailFromCloud(String strId, List<PlanFarmEntity> valueList, StringBuffer strError){
    	// Only the id and the list are checked, so a null strError still throws at setLength
    	// below.
    	if(strId == null || valueList == null)
    		return true;
    	
    	strError.setLength(0);
    	valueList.clear();
    	Cursor cursor = null;
    	
    	try
    	{
			// The table name is put in with %s because SQL identifiers can't be bound, while the
			// region id is passed as a ? argument. The date condition keeps only rows with a null
			// or empty date, so dated rows for the same id are left out.
			String strSql = String.format(Locale.getDefault(), "select * from %s where id = ? and (date is null or date = '')",
					"PrimeFarm_Analyze");
			cursor = m_DbCloud.rawQuery(strSql, new String[]{strId});
			
		       if (cursor != null){
		    	   while (cursor.moveToNext()) {
		    		   PlanFarmEntity valueEntity = new PlanFarmEntity();
		    		   
		    		   valueEntity.type = StringUtil.getString(cursor.getString(cursor.getColumnIndex("type")), "null", "");
		    		   valueEntity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
						// The area is formatted with the display format first. A row that prints
						// as "0.0" is skipped before its percent is read, so the list only holds
						// types whose area would show as nonzero.
						if(!Constant.DF_CLOUD_RESULT_DISPLAY.format(valueEntity.mj).equals("0.0"))
		    			   valueEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
						else
							continue;
		    		   
		    		   valueList.add(valueEntity);
		    	    }
		    	}
        }catch (Exception e){
        	strError.append("getCloudFarmValueDetailFromCloud  " + e.toString());
			LogManager.saveErrLog(mContext, "getCloudFarmValueDetailFromCloud error: " + e.getMessage());
            return false;
        }finally{
			if(cursor != null)
				cursor.close();
		}
    	
    	return true;
    }
    
    /**
     * 从回传库中获取指定行政区的类型占比结果
     * cloudItem:地域标识
     * valueList：数值结果集合
     * return：是否执行成功
     */
    public boolean getCloudFarmValueFromCloud(CloudQueryItem cloudItem, String strId, List<ValueEntity> valueList, StringBuffer strError){
    	// The table comes from cloudItem, so an empty table name is rejected here as a successful
    	// no-op and no select is built with a blank name.
    	if(cloudItem == null || TextUtils.isEmpty(cloudItem.getTablename()) || strId == null || valueList == null)
    		return true;
    	
    	strError.setLength(0);
    	valueList.clear();
    	Cursor cursor = null;
    	
    	try
    	{
			String strSql = String.format(Locale.getDefault(), "select * from %s where id = ? and (date is null or date = '')",
					cloudItem.getTablename());
			// Same filter as the PrimeFarm detail query: the bound region id plus only rows with
			// no date, run against the shared database.
			cursor = m_DbCloud.rawQuery(strSql, new String[]{strId});
			
		       if (cursor != null){
		    	   while (cursor.moveToNext()) {
		    		   ValueEntity valueEntity = new ValueEntity();
		    		   
		    		   // The type column becomes the name and mj becomes the value, so the table
		    		   // chosen by cloudItem must have type, mj and percent columns. A missing
		    		   // column makes getColumnIndex return -1 and the read fail.
		    		   valueEntity.name = StringUtil.getString(cursor.getString(cursor.getColumnIndex("type")), "null", "");
		    		   valueEntity.value = cursor.getDouble(cursor.getColumnIndex("mj"));
		    		   // A value that formats to "0.0" skips the row. The check comes before
		    		   // percent is read, so skipped rows never touch that column.
		    		   if(Constant.DF_CLOUD_RESULT_DISPLAY.format(valueEntity.value).equals("0.0"))
		    			   continue;
		    		   // Percent is read as a double into persent here, while the other readers
		    		   // store it as a float.
		    		   valueEntity.persent = cursor.getDouble(cursor.getColumnIndex("percent"));
		    		   valueList.add(valueEntity);
		    	    }
		    	}
        }catch (Exception e){
        	strError.append("getCloudFarmValueFromCloud  " + e.toString());
			LogManager.saveErrLog(mContext, "getCloudFarmValueFromCloud error: " + e.getMessage());
            return false;
        }finally{
			if(cursor != null)
				cursor.close();
		}
    	
    	return true;
    }

	/**
	 * 从回传库中获取指定类型的数值统计结果
	 * valueList：数值结果集合
	 * return：是否执行成功
	 */
	public boolean getCloudCqtdcbFromDownCloud(List<CqtdcbEntity> valueList, StringBuffer strErrorSB){
		// Unlike the PrimeFarm reader, the buffer is cleared before the null-list check, so a call
		// with a null list still wipes the previous message.
		strErrorSB.setLength(0);
		if(valueList == null)
			return true;

		valueList.clear();
		Cursor cursor = null;

		try
		{
			// Reads every row of Cqtdcb_Analyze from the download database, with no id or date
			// filter.
			String strSql = String.format(Locale.getDefault(), "select * from %s", "Cqtdcb_Analyze");
			cursor = m_DbCloudDownload.rawQuery(strSql, null);

			if (cursor != null){
				while (cursor.moveToNext()) {
					CqtdcbEntity valueEntity = new CqtdcbEntity();

					// The cloudId comes from the download database handle, not from a column, so
					// the rows this reader takes from one database all get the cloudId from calls
					// with that same handle.
					valueEntity.cloudId= getCloudIdFromDbPath(m_DbCloudDownload);
					valueEntity.id= StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
					valueEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
					valueEntity.cbjgmc= StringUtil.getString(cursor.getString(cursor.getColumnIndex("cbjgmc")), "null", "");
					valueEntity.cbpwh= StringUtil.getString(cursor.getString(cursor.getColumnIndex("cbpwh")), "null", "");
					valueEntity.cblx= StringUtil.getString(cursor.getString(cursor.getColumnIndex("cblx")), "null", "");
					// Both mj and zmj are copied as they are. No row is skipped for a zero amount,
					// unlike the detail readers.
					valueEntity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
					valueEntity.zmj = cursor.getDouble(cursor.getColumnIndex("zmj"));
					valueEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));

					valueList.add(valueEntity);
				}
			}

		}catch (Exception e){
			// The message is built into strErrorSB first and then logged, so the buffer the caller
			// sees and the log entry have the same text.
			e.printStackTrace();
			strErrorSB.append("getCloudCqtdcbFromDownCloud error: " + e.getMessage());
			LogManager.saveErrLog(mContext,strErrorSB.toString());
			return false;
		}finally{
			if(cursor != null)
				cursor.close();
		}

		return true;
	}

	/**
	 * 从回传库中获取建设用地批准统计数据
	 * valueList：结果集合
	 * return：是否执行成功
	 */
	public boolean getCloudCqJsydpzFromDownCloud(List<CqJsydpzEntity> valueList, StringBuffer strErrorSB){
		// The buffer is cleared first, so a null list returns true with an empty error buffer.
		strErrorSB.setLength(0);
		if(valueList == null)
			return true;

		valueList.clear();
		Cursor cursor = null;

		try
		{
			// Loads all of CqJsydpz_Analyze. The three text columns xmmc, pzwh and pzsj must
			// exist, or getColumnIndex yields -1 and the read fails into the catch.
			String strSql = String.format(Locale.getDefault(), "select * from %s", "CqJsydpz_Analyze");
			cursor = m_DbCloudDownload.rawQuery(strSql, null);

			if (cursor != null){
				while (cursor.moveToNext()) {
					CqJsydpzEntity valueEntity = new CqJsydpzEntity();

					// The same handle-derived cloudId as in the other download readers.
					valueEntity.cloudId= getCloudIdFromDbPath(m_DbCloudDownload);
					valueEntity.id= StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
					valueEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
					valueEntity.xmmc= StringUtil.getString(cursor.getString(cursor.getColumnIndex("xmmc")), "null", "");
					valueEntity.pzwh= StringUtil.getString(cursor.getString(cursor.getColumnIndex("pzwh")), "null", "");
					valueEntity.pzsj= StringUtil.getString(cursor.getString(cursor.getColumnIndex("pzsj")), "null", "");
					valueEntity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
					valueEntity.zmj = cursor.getDouble(cursor.getColumnIndex("zmj"));
					valueEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
					valueList.add(valueEntity);
				}
			}

		}catch (Exception e){
			e.printStackTrace();
			strErrorSB.append("getCloudCqJsydpzFromDownCloud error: " + e.getMessage());
			LogManager.saveErrLog(mContext,strErrorSB.toString());
			return false;
		}finally{
			if(cursor != null)
				cursor.close();
		}

		return true;
	}

	/**
	 * 从回传库中获取指定建设用地批准统计的详细结果
	 * cloudItem:地域标识
	 * pathId: 回传库id
	 * 结果集合
	 * return：是否执行成功
	 */
	public boolean getCloudCqJsydpzValueDetailFromCloud(CloudQueryItem cloudItem, String pathId, List<CqJsydpzEntity> valueList, StringBuffer strError){
		// pathId is matched against the cloudId column instead of the id column, and there is no
		// date filter, so every row with that cloudId is returned whatever its region or date.
		if(cloudItem == null || TextUtils.isEmpty(cloudItem.getTablename()) || pathId == null || valueList == null)
			return true;

		strError.setLength(0);
		valueList.clear();
		Cursor cursor = null;

		try
		{
			String strSql = String.format(Locale.getDefault(),
					"select * from %s where cloudId = ?", cloudItem.getTablename());
			// The table name is formatted in, but pathId is bound as an argument.
			cursor = m_DbCloud.rawQuery(strSql, new String[]{pathId});

			if (cursor != null){
				while (cursor.moveToNext()) {
					CqJsydpzEntity valueEntity = new CqJsydpzEntity();

					// Here cloudId is read from the row's own column, unlike the download readers,
					// which take it from the database handle.
					valueEntity.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")), "null", "");
					valueEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
					valueEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
					valueEntity.xmmc= StringUtil.getString(cursor.getString(cursor.getColumnIndex("xmmc")), "null", "");
					valueEntity.pzwh= StringUtil.getString(cursor.getString(cursor.getColumnIndex("pzwh")), "null", "");
					valueEntity.pzsj= StringUtil.getString(cursor.getString(cursor.getColumnIndex("pzsj")), "null", "");
					valueEntity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
					valueEntity.zmj = cursor.getDouble(cursor.getColumnIndex("zmj"));
					// A row is skipped when mj prints as "0.0" under the display format. Both mj
					// and zmj are already set at this point, but percent is only read for the rows
					// that are kept.
					if(Constant.DF_CLOUD_RESULT_DISPLAY.format(valueEntity.mj).equals("0.0"))
					{
						continue;
					}
					valueEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
					valueList.add(valueEntity);
				}
			}
		}catch (Exception e){
			// The catch only logs; it doesn't print the stack trace as the download readers do.
			// The buffer holds the same message as the log.
			strError.append("getCloudCqJsydpzValueDetailFromCloud error: " + e.getMessage());
			LogManager.saveErrLog(mContext, strError.toString());
			return false;
		}finally{
			if(cursor != null)
				cursor.close();
		}

		return true;
	}

	/**
	 * 从回传库中获取指定承包统计的指定行政区的详细结果
	 * cloudItem:地域标识
	 * pathId: 回传库id
	 * 结果集合
	 * return：是否执行成功
	 */
	public boolean getCloudCqtdcbValueDetailFromCloud(CloudQueryItem cloudItem, String pathId, List<CqtdcbEntity> valueList, StringBuffer strError){
		// Same guard as the CqJsydpz detail reader. A blank table name or a null pathId or list
		// returns true and leaves the buffer unchanged.
		if(cloudItem == null || TextUtils.isEmpty(cloudItem.getTablename()) || pathId == null || valueList == null)
			return true;

		strError.setLength(0);
		valueList.clear();
		Cursor cursor = null;

		try
		{
			String strSql = String.format(Locale.getDefault(),
					"select * from %s where cloudId = ?", cloudItem.getTablename());
			// Selects by the cloudId column with pathId bound, with no date filter, so all rows
			// for that cloudId are read.
			cursor = m_DbCloud.rawQuery(strSql, new String[]{pathId});

			if (cursor != null){
				while (cursor.moveToNext()) {
					CqtdcbEntity valueEntity = new CqtdcbEntity();


					// cloudId is taken from the row's column rather than from the database handle.
					valueEntity.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")), "null", "");
					valueEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
					valueEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
					valueEntity.cbjgmc= StringUtil.getString(cursor.getString(cursor.getColumnIndex("cbjgmc")), "null", "");
					valueEntity.cbpwh= StringUtil.getString(cursor.getString(cursor.getColumnIndex("cbpwh")), "null", "");
					valueEntity.cblx= StringUtil.getString(cursor.getString(cursor.getColumnIndex("cblx")), "null", "");
					valueEntity.mj = cursor.getDouble(cursor.getColumnIndex("mj"));
					valueEntity.zmj = cursor.getDouble(cursor.getColumnIndex("zmj"));
					// A row is dropped when mj formats as "0.0" under the display format, so the
					// list only holds rows with a visible amount.
					if(Constant.DF_CLOUD_RESULT_DISPLAY.format(valueEntity.mj).equals("0.0"))
					{
						continue;
					}
					valueEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
					valueList.add(valueEntity);
				}
			}
		}catch (Exception e){
			strError.append("getCloudCqtdcbValueDetailFromCloud error: " + e.getMessage());
			LogManager.saveErrLog(mContext, strError.toString());
			return false;
		}finally{
			if(cursor != null)
				cursor.close();
		}

		return true;
	}

	/**
	 * 从回传库中获取所有分析数据
	 * valueList：数值结果集合
	 * return：是否执行成功
	 */
	public boolean getCloudDzfxFromDownCloud(List<DzfxEntity> valueList, StringBuffer strErrorSB){
		// The buffer is cleared before the null check, so a null list leaves an empty buffer and a
		// true result.
		strErrorSB.setLength(0);
		if(valueList == null)
			return true;

		valueList.clear();
		Cursor cursor = null;

		try
		{
			// Loads every row of DZFX_Analyze from the download database.
			String strSql = String.format(Locale.getDefault(), "select * from %s", "DZFX_Analyze");
			cursor = m_DbCloudDownload.rawQuery(strSql, null);

			if (cursor != null){
				while (cursor.moveToNext()) {
					DzfxEntity valueEntity = new DzfxEntity();

					valueEntity.cloudId= getCloudIdFromDbPath(m_DbCloudDownload);
					valueEntity.id= StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
					valueEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
					valueEntity.level= StringUtil.getString(cursor.getString(cursor.getColumnIndex("level")), "null", "");
					// This table keeps its amount in an area column, which is stored in the
					// entity's mj field. A mj column would not be found here.
					valueEntity.mj = cursor.getDouble(cursor.getColumnIndex("area"));
					valueEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
					valueList.add(valueEntity);
				}
			}

		}catch (Exception e){
			e.printStackTrace();
			strErrorSB.append("getCloudDzfxFromDownCloud error: " + e.getMessage());
			LogManager.saveErrLog(mContext,strErrorSB.toString());
			return false;
		}finally{
			if(cursor != null)
				cursor.close();
		}

		return true;
	}

	/**
	 * 从回传库中获取指定结果的详细结果
	 * cloudItem:地域标识
	 * pathId: 回传库id
	 * 结果集合
	 * return：是否执行成功
	 */
	public boolean getCloudDzfxValueDetailFromCloud(CloudQueryItem cloudItem, String pathId, List<DzfxEntity> valueList, StringBuffer strError){
		if(cloudItem == null || TextUtils.isEmpty(cloudItem.getTablename()) || pathId == null || valueList == null)
			return true;

		strError.setLength(0);
		valueList.clear();
		Cursor cursor = null;

		try
		{
			String strSql = String.format(Locale.getDefault(),
					"select * from %s where cloudId = ?", cloudItem.getTablename());
			cursor = m_DbCloud.rawQuery(strSql, new String[]{pathId});

			if (cursor != null){
				while (cursor.moveToNext()) {
					DzfxEntity valueEntity = new DzfxEntity();


					// id is read before cloudId here, the reverse of the CqJsydpz and Cqtdcb
					// detail readers. Each value comes from its own column, so the order doesn't
					// change the result.
					valueEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
					valueEntity.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")), "null", "");
					valueEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
					valueEntity.level= StringUtil.getString(cursor.getString(cursor.getColumnIndex("level")), "null", "");
					// As in the download reader, the amount comes from the area column and is
					// stored in mj.
					valueEntity.mj = cursor.getDouble(cursor.getColumnIndex("area"));

					// A row whose area formats to "0.0" is skipped before its percent is read.
					if(Constant.DF_CLOUD_RESULT_DISPLAY.format(valueEntity.mj).equals("0.0"))
					{
						continue;
					}
					valueEntity.percent = cursor.getFloat(cursor.getColumnIndex("percent"));
					valueList.add(valueEntity);
				}
			}
		}catch (Exception e){
			strError.append("getCloudDzfxValueDetailFromCloud error: " + e.getMessage());
			LogManager.saveErrLog(mContext, strError.toString());
			return false;
		}finally{
			if(cursor != null)
				cursor.close();
		}

		return true;
	}
	/**
	 * 从回传库中获取所有分析数据
	 * valueList：数值结果集合
	 * return：是否执行成功
	 */
	public boolean getCloudDzyhFromDownCloud(List<DzyhEntity> valueList, StringBuffer strErrorSB){
		strErrorSB.setLength(0);
		if(valueList == null)
			return true;

		valueList.clear();
		Cursor cursor = null;

		try
		{
			// Loads every row of DZYH_Analyze. This table has a count column instead of area or
			// percent.
			String strSql = String.format(Locale.getDefault(), "select * from %s", "DZYH_Analyze");
			cursor = m_DbCloudDownload.rawQuery(strSql, null);

			if (cursor != null){
				while (cursor.moveToNext()) {
					DzyhEntity valueEntity = new DzyhEntity();

					valueEntity.cloudId= getCloudIdFromDbPath(m_DbCloudDownload);
					valueEntity.id= StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
					valueEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
					valueEntity.name= StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
					valueEntity.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
					// count is read as an int, so there is no percent and no display-format check
					// on this path.
					valueEntity.count= cursor.getInt(cursor.getColumnIndex("count"));

					valueList.add(valueEntity);
				}
			}

		}catch (Exception e){
			e.printStackTrace();
			strErrorSB.append("getCloudDzyhFromDownCloud error: " + e.getMessage());
			LogManager.saveErrLog(mContext,strErrorSB.toString());
			return false;
		}finally{
			if(cursor != null)
				cursor.close();
		}

		return true;
	}

	/**
	 * 从回传库中获取指定结果的详细结果
	 * cloudItem:地域标识
	 * pathId: 回传库id
	 * 结果集合
	 * return：是否执行成功
	 */
	public boolean getCloudDzyhValueDetailFromCloud(CloudQueryItem cloudItem, String pathId, List<DzyhEntity> valueList, StringBuffer strError){
		if(cloudItem == null || TextUtils.isEmpty(cloudItem.getTablename()) || pathId == null || valueList == null)
			return true;

		strError.setLength(0);
		valueList.clear();
		Cursor cursor = null;

		try
		{
			String strSql = String.format(Locale.getDefault(),
					"select * from %s where cloudId = ?", cloudItem.getTablename());
			// Selects every row whose cloudId column equals pathId, with no date filter.
			cursor = m_DbCloud.rawQuery(strSql, new String[]{pathId});

			if (cursor != null){
				while (cursor.moveToNext()) {
					DzyhEntity valueEntity = new DzyhEntity();


					valueEntity.id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("id")), "null", "");
					valueEntity.cloudId = StringUtil.getString(cursor.getString(cursor.getColumnIndex("cloudId")), "null", "");
					valueEntity.date = StringUtil.getString(cursor.getString(cursor.getColumnIndex("date")), "null", "");
					valueEntity.name= StringUtil.getString(cursor.getString(cursor.getColumnIndex("name")), "null", "");
					valueEntity.lx = StringUtil.getString(cursor.getString(cursor.getColumnIndex("lx")), "null", "");
					valueEntity.count= cursor.getInt(cursor.getColumnIndex("count"));


					// Comparing the string form with "0" is the same test as count == 0, so only
					// rows with a nonzero count are added.
					if(String.valueOf(valueEntity.count).equals("0"))
					{
						continue;
					}

					valueList.add(valueEntity);
				}
			}
		}catch (Exception e){
			// On failure the buffer and the log get the same message, and the list keeps any rows
			// already added.
			strError.append("getCloudDzyhValueDetailFromCloud error: " + e.getMessage());
			LogManager.saveErrLog(mContext, strError.toString());
			return false;
		}finally{
			if(cursor != null)
				cursor.close();
		}

		return true;
	}
}
