/*
 * Exports field-survey missions into an Excel workbook through jxl, and writes each mission's
 * media files into folders next to that workbook. A single shared instance keeps the open workbook
 * and its two sheets between calls. Each writeMissionAttToFile call therefore appends one mission
 * row and its media rows to the same file. The file reaches disk only when writeAndInitBook writes
 * and closes it. writeMissionMediaToFile fills the folder that the spreadsheet hyperlinks point
 * to, and it names each file exactly as the media sheet lists it.
 */
package com.garralin.cloudquery_leader.wyjz;

import android.content.Context;
import android.content.SharedPreferences;

import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.util.DencryptUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.write.Formula;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExportManager {
	/**
	 * Shared across calls until writeAndInitBook writes and closes it. While it is non-null, each
	 * writeMissionAttToFile call appends to the same two sheets instead of creating a new file.
	 */
	public WritableWorkbook book = null;
	private WritableSheet missionSheet = null;
	private WritableSheet mediaSheet = null;
	/**
	 * Created by getInstance. The context passed on the first call is kept for every later call.
	 */
	private static ExportManager mInstance = null;
	private Context mContext;
	private ExportManager(Context context)
	{
		mContext = context;
	}

	/**
	 * Sixteen columns. getMissionContent fills indexes 0 to 14, and the last column receives the
	 * hyperlink formula.
	 */
	private String[] missionHeaderNames ={"唯一ID","任务代码","任务名称","图斑编号","县级行政区代码","县级行政区名称","图斑面积(亩)","图斑类型","备注说明","外业结果","外业类型","外业记录","是否新增","X坐标","Y坐标","查看附件"};

	/**
	 * Fourteen columns. The last one, 操作, receives a hyperlink to the media file that
	 * writeMediaToFile writes.
	 */
	String[] mediaHeaderNames ={"附件唯一ID","图斑唯一ID","行政区代码","附件名称","附件类型","拍摄时间","拍摄位置X","拍摄位置Y","拍摄角度","拍摄人员","多媒体类型","多媒体子类型","MediaIndex","操作"};

	/**
	 * Adds header labels in row 0 only to a sheet that has no rows, so calling it for each mission
	 * of the same book writes the headers once. Returns false with the exception message in errmsg
	 * if adding a cell fails.
	 */
	private boolean createSheetHeader(StringBuffer errmsg)
	{
		errmsg.setLength(0);
		try
		{
			if (missionSheet.getRows() == 0)
			{	// mission sheet header
				for (int i = 0; i < missionHeaderNames.length; ++i)
				{
					Label label = new Label(i, 0, missionHeaderNames[i]);
					missionSheet.addCell(label);
				}
			}

			if (mediaSheet.getRows() == 0)
			{	// media sheet header
				for (int i = 0; i < mediaHeaderNames.length; ++i)
				{
					Label label = new Label(i, 0, mediaHeaderNames[i]);
					mediaSheet.addCell(label);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errmsg.append("createSheetHeader error: ");
			errmsg.append(e.getMessage());
			return false;
		}
		return true;
	}

	public static ExportManager getInstance(Context context)
	{
		if (mInstance == null)
			mInstance = new ExportManager(context);
		return mInstance;
	}

	/**
	 * Builds the mission row sized to the header. Index 15 stays null here and is later
	 * overwritten by a formula. Negative coordinates are written as 0.0; for example, dLon -1.5
	 * gives "0.0". Returns null if either argument is null.
	 */
	private String[] getMissionContent(String[] header, Mission mission)
	{
		if (header != null && mission != null)
		{
			String[] ret = new String[header.length];

			ret[0] = StringUtil.getString(mission.id, " ");
			ret[1] = StringUtil.getString(mission.taskCode, " ");
			
			StringBuffer taskname = new StringBuffer();
			// The return value and error buffer of the task-name lookup are discarded, so a failed
			// lookup does not stop the export.
			WyjzDbManager.getInstance(mContext).getTaskNameByCodeFromDb(ret[1], taskname, new StringBuffer());
			ret[2] = StringUtil.getString(taskname.toString(), " ");
			ret[3] = StringUtil.getString(WyjzUtil.getMissionBh(mission), " ");		
			ret[4] = StringUtil.getString(mission.xzqdm, " ");
			ret[5] = StringUtil.getString(mission.xzqmc, " ");
			ret[6] = String.valueOf(Common.df.format(mission.tbmj));
			ret[7] = StringUtil.getString(mission.tblx, " ");
			ret[8] = StringUtil.getString(mission.bzsm, " ");
			// Only the value 1 counts as correct. Any other value, including 0, exports as 不正确.
			ret[9] = mission.wyjg == 1 ? "正确" : "不正确";
			ret[10] = StringUtil.getString(mission.wylx, " ");
			ret[11] = StringUtil.getString(mission.wyjl, " ");
			ret[12] = mission.isMyCreate ? "是" : "否";
			double x = mission.center.dLon;
			ret[13] = x >= 0 ? String.valueOf(x) : "0.0";
			double y = mission.center.dLat;
			ret[14] = y >= 0 ? String.valueOf(y) : "0.0";
			return ret;
		}
		else
			return null;
	}

	/**
	 * Passes the mission to getMissionById along with its own id, and writes a row only if that
	 * call returns true. The row index is the current row count, so each call appends below the
	 * previous mission.
	 */
	private boolean writeBasicAndJzIntoSheet(Mission mission, StringBuffer errmsg)//写入图斑外业 基本信息与结论
	{
		if (WyjzDbManager.getInstance(mContext) != null && WyjzDbManager.getInstance(mContext).getMissionById(mission.id, mission, errmsg))//获取要导出的图斑
		{
			try
			{
				int row = missionSheet.getRows();
				// Rows are only written while getRows() is positive; createSheetHeader runs first in
				// writeMissionAttToFile.
				if (row > 0)
				{
					String[] content = getMissionContent(missionHeaderNames, mission);//获取对应填充项
					for (int i =0 ; i < content.length; ++i)
					{
						Label label = new Label(i, row, content[i]);			 
						missionSheet.addCell(label);
					}
					// The link target is relative: region code, then the parcel number chosen the
					// same way writeMissionMediaToFile names its folder. For example, xzqdm 1081
					// and tbbh 7 give HYPERLINK("1081\7","查看附件").
					String tbbh = mission.isMyCreate ? mission.ylTbbh : mission.tbbh;
					String url = mission.xzqdm + "\\" + tbbh;
					String urlout = "";
					urlout = "HYPERLINK(\"" + url + "\",\"查看附件\")";
					
					Formula urllabel = new Formula(content.length-1, row, urlout);
					missionSheet.addCell(urllabel);
				}
			}
			catch (Exception e)
			{
				errmsg.append("writeBasicAndJzIntoSheet : " + e.getMessage());
				return false;
			}

			return true;
		}
		return false;
	}

	/**
	 * Writes one row per media of the mission. getRows() is read inside the loop, so each media
	 * lands on the next free row. An empty media list writes nothing and still returns true.
	 */
	private boolean writeMediaIntoSheet(Mission mission, String key, StringBuffer errmsg)//写入多媒体
	{
		List<MissionMedia> medias = new ArrayList<>();
		if (WyjzDbManager.getInstance(mContext) != null && WyjzDbManager.getInstance(mContext).getMissionMediasByMissionId(mission.id, medias, key, errmsg))
		{
			try
			{
				for (int i = 0; i < medias.size(); ++i)
				{
					int row = mediaSheet.getRows();
					if (row > 0)
					{
						String tbbh = mission.isMyCreate ? mission.ylTbbh : mission.tbbh; 
						String tplx = "";
						String houzhui = "";
						// A type other than 1, 2 or 3 leaves the prefix letter empty and uses the
						// .jpg suffix, as writeMediaToFile does.
						switch(medias.get(i).type)
						{
						case 1:	//图片
							switch(medias.get(i).subType)
							{
							case 1:		//影像
								tplx = "Y";
								break;
							case 2:		//近景
								tplx = "J";
								break;
							default:	//照片
								tplx = "T";
								break;
							}
							houzhui = ".jpg";
							break;
						case 3:	//视频
							houzhui = ".mp4";
							tplx = "V"; 
							break;
						case 2:	//素描
							houzhui = ".jpg";
							tplx = "S"; 
							break;
						default:
							houzhui = ".jpg";
							break;
						}
						String[] content = new String[mediaHeaderNames.length];	//获取对应填充项
						content[0] = StringUtil.getString(medias.get(i).id, " ");
						content[1] = StringUtil.getString(mission.id, " ");
						content[2] = StringUtil.getString(mission.xzqdm, " ");
	
						// Column 3 repeats the file name writeMediaToFile gives the media on disk.
						// For example, a close-up photo (type 1, subType 2) with index 3 becomes
						// ylTbbh_J3.jpg for a self-created mission, and taskCode_xzqdm_tbbh_J3.jpg
						// otherwise.
						if (mission.isMyCreate)
							content[3] = mission.ylTbbh + "_" + tplx + medias.get(i).index +houzhui;
						else
							content[3] = StringUtil.getString(mission.taskCode,"") + "_" + StringUtil.getString(mission.xzqdm,"") + "_" + StringUtil.getString(tbbh,"")
							+ "_" + tplx + medias.get(i).index +houzhui;
						content[4] = tplx;
						content[5] = StringUtil.getString(medias.get(i).updateTime, " ");
						double x = medias.get(i).pos.dLon;
						content[6] = x >= 0 ? String.valueOf(x) : "0.0";
						double y = medias.get(i).pos.dLat;
						content[7] = y >= 0 ? String.valueOf(y) : "0.0";
						
						content[8] = String.valueOf(medias.get(i).angle);
						
						// The operator name comes from the "user" preferences. An absent username
						// writes an empty cell.
						SharedPreferences pref = mContext.getSharedPreferences("user",Context.MODE_PRIVATE);
						
						content[9] = pref.getString("username","");
						content[10] = String.valueOf(medias.get(i).type);
						content[11] = String.valueOf(medias.get(i).subType);
						content[12] = String.valueOf(medias.get(i).index);

						for (int j = 0; j < content.length; ++j)
						{
							Label label = new Label(j, row, content[j]);
							mediaSheet.addCell(label);
						}
						// The link path is region, parcel, then file name, pointing into the
						// folder that writeMissionMediaToFile fills.
						String url = mission.xzqdm + "\\" + tbbh + "\\" + content[3];
						String urlout = "";
						urlout = "HYPERLINK(\"" + url + "\",\"查看\")";
						Formula urllabel = new Formula(content.length-1, row, urlout);
						mediaSheet.addCell(urllabel);
					}
				}
			}
			catch (Exception e)
			{
				errmsg.append("writeMediaIntoSheet : " + e.getMessage());
				return false;
			}

			return true;
		}
		return false;
	}

	/**
	 * Writes the spreadsheet rows first and then the media files. A failure in the first step
	 * skips the second.
	 */
	public boolean exportMissionToFile(Mission mission, File file, String key, StringBuffer errmsg)
	{

		if (!writeMissionAttToFile(file, mission, key, errmsg))
			return false;
			if (mission == null) 
				return false;
		if (!writeMissionMediaToFile(file, mission, key, errmsg))
			return false;
		return true;
	}

	/**
	 * Writes the pending workbook to its file, closes it, and drops it so the next
	 * writeMissionAttToFile starts a new workbook. With no open book it just returns true. On
	 * failure it still tries to close the book and then drops it.
	 */
	public boolean writeAndInitBook(StringBuffer errmsg) {
		errmsg.setLength(0);
		try {
			if (book != null) {
				book.write();
				book.close();
				book = null;
			}
		} catch (Exception e) {
			errmsg.append("writeAndInitBook error: ");
			errmsg.append(e.getMessage());
			try { if (book != null) book.close(); } catch (Exception ignored) { }
			book = null;
			return false;
		}
		return true;
	}

	/**
	 * Loads one media by id and writes it into dir under the same name used in column 3 of the
	 * media sheet. Videos (type 3) are decrypted from videoPath with key; every other type writes
	 * its in-memory data bytes.
	 */
	public boolean writeMediaToFile(String dir, String mediaID, Mission mission, String key, StringBuffer errmsg) {
		errmsg.setLength(0);
		MissionMedia media = new MissionMedia();
		if (WyjzDbManager.getInstance(mContext) != null && WyjzDbManager.getInstance(mContext).getMissionMediaByMediaId(mediaID, media, key, errmsg)) {
        
      String houzhui = "";
      String tplx = "";
			
			switch(media.type)
			{
			case 1:	//图片
				houzhui = ".jpg";
				switch(media.subType)
				{
				case 1:		//影像
					tplx = "Y";
					break;
				case 2:		//近景
					tplx = "J";
					break;
				default:	//照片
					tplx = "T";
					break;
				}	
				break;
			case 3:	//视频
				houzhui = ".mp4";
				tplx = "V"; 
				break;
			case 2:	//素描
				houzhui = ".jpg";
				tplx = "S"; 
				break;
			default:
				houzhui = ".jpg";
				break;
			}
				FileUtil.mkDirs(dir);
			String tbbh = mission.isMyCreate ? mission.ylTbbh : mission.tbbh;
			String tu = mission.isMyCreate ? mission.ylTbbh + "_" + tplx+media.index+ houzhui : (StringUtil.getString(mission.taskCode,"")+ "_" + StringUtil.getString(mission.xzqdm,"")  + "_"+ StringUtil.getString(tbbh,"")+ "_" + tplx+media.index+ houzhui); //1081_1081_1081_S1.jpg
			if (media.type == 3)
			{	// 视频

				if (!DencryptUtil.decryptFile(media.videoPath, dir, tu, key, errmsg)) {
					return false;
				}
			} else {

				String out = String.format(Locale.getDefault(), "%s/%s", dir, tu);
				FileOutputStream fos = null;
				try {

					fos = new FileOutputStream(out);
					fos.write(media.data);
					fos.close();	
				} catch (Exception e) {
					errmsg.append(e.toString());
					// Closes the stream if writing failed after it was opened.
					try { if (fos != null) fos.close(); } catch (Exception ignored) { }
					return false;
				}

			}
			return true;
		}

		return false;
	}

	/**
	 * On first use, creates the workbook with the mission sheet at index 0 and the media sheet at
	 * index 1. Later calls reuse both sheets, so missions accumulate in one file until
	 * writeAndInitBook runs. Returns false at the first failed step, with the reason in errmsg.
	 */
	public boolean writeMissionAttToFile(File file, Mission mission, String key, StringBuffer errmsg) {
		errmsg.setLength(0);
		try {
			if (book== null) {
					
				book = Workbook.createWorkbook(file);
				
				missionSheet = book.createSheet("图斑信息", 0);
				mediaSheet = book.createSheet("附件表", 1);	
			}
			

			// Headers come first; the row writers below skip writing while getRows() is 0.
			if (!createSheetHeader(errmsg))
				return false;

			if (!writeBasicAndJzIntoSheet(mission, errmsg))
				return false;


			if (!writeMediaIntoSheet(mission, key, errmsg))
				return false;
		} catch (Exception e) {
			errmsg.append("writeMissionAttToFile error: ");
			errmsg.append(e.toString());
			return false;
		} 

		return true;
	}

	/**
	 * Media go into a folder beside the workbook named by region code, then parcel number; for
	 * example, parent/1081/7. A failed media does not stop the loop, but the result is false if
	 * any media failed. errmsg holds only what the last writeMediaToFile call left, since each
	 * call clears it.
	 */
	public boolean writeMissionMediaToFile(File file, Mission mission, String key, StringBuffer errmsg) {
		errmsg.setLength(0);
		String tbbh = mission.isMyCreate ? mission.ylTbbh : mission.tbbh;
		String dir = file.getParent() + "/" + mission.xzqdm + "/" + tbbh;
		FileUtil.mkDirs(dir);

		// media files
		boolean bSuc = true;
		List<MissionMedia> medias = new ArrayList<>();
		if (!WyjzDbManager.getInstance(mContext).getMissionMediasByMissionId(mission.id, medias, key, errmsg))
			return false;
		for (int i = 0; i < medias.size(); ++i) {
			if (!writeMediaToFile(dir, medias.get(i).id, mission, key, errmsg))
				bSuc = false;
		}


		return bSuc;
	}

}
