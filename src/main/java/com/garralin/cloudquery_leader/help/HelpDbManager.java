/*
 * Keeps one shared read-write handle to a SQLite help database and stores questions in the help
 * table, their picture blobs in the media table and their answers in the answer table, both linked
 * by question_id. If the database file is missing, it is first copied out of the app assets.
 * getInstance builds the single instance, whose constructor opens the file through init.
 * clearInstance closes the handle and drops the instance, so the next getInstance opens the file
 * again. Each method except getHelpQuestionByID reports failure as false and writes the reason
 * into the optional StringBuffer, which it clears at the start of every call.
 */
package com.garralin.cloudquery_leader.help;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.help.bean.Answer;
import com.garralin.cloudquery_leader.help.bean.HelpQuestion;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HelpDbManager
{
	/**
	 * 问题库指针
	 */
	private SQLiteDatabase mQuestionDb=null;
	
	/**
	 * Created lazily by getInstance and reset to null by clearInstance.
	 */
	private static HelpDbManager m_Instance=null;
	
	private Context mContext;
	// 表名相关
	private final static String Table_Answer = "answer";
	private final static String Table_Help = "help";
	private final static String Table_Media = "media";// 问题附件(照片)
	
	private HelpDbManager(Context context)
	{
		super();
		// Only the application context is stored, so the long-lived singleton does not keep the
		// caller's Activity alive.
		mContext = context.getApplicationContext();
		StringBuffer _error=new StringBuffer();
		boolean ret=init(SurveyApp.HELP_DB_PATH, _error);
		if(!ret)
		{
			m_Instance=null;
		}
	}
	
	/**
	 * 获取实例
	 * @param context 上下文
	 * @return 实例
	 */
	public static HelpDbManager getInstance(Context context)
	{
		if(m_Instance==null){
			m_Instance = new HelpDbManager(context);
		}
		return m_Instance;
	}
	
	/**
	 * 初始化问题库
	 * @param strDbPath 问题库路径
	 */
	public boolean init(String strDbPath,StringBuffer error)
	{
		if(null!=error)
			error.setLength(0);
		if(null==strDbPath){
			if(null!=error){
				error.append("strDbPath is null ");
			}
			return false;
		}
		//原始文件不存在，则从assert中拷贝
		File adb = new File(strDbPath);
		// When the file is absent, help.db is copied from the assets into the help folder before
		// the database is opened.
		if(!adb.exists())
		{
			PubDef.exportAssetFile(mContext, SurveyApp.HELP_PATH, "help.db");
		}
		// The file is checked again after the copy attempt, so a copy that produced nothing ends
		// in false with a message instead of an open failure.
		if(!adb.exists()){
			if(null!=error){
				error.append("The file of help.db not exist!");
			}
			return false;
		}
		try{
			// The file is opened read-write because the add methods insert rows and delete
			// answers.
			mQuestionDb=SQLiteDatabase.openDatabase(strDbPath, null, SQLiteDatabase.OPEN_READWRITE);
		}catch(Exception exp){
			if(null!=error){
				error.append("init help db error: ");
				if(null!=exp.getMessage()){
					error.append(exp.getMessage());
				}
			}
			return false;
		}
		return true;
	}
	
	/**
	 * 往问题库中添加问题项
	 * @param entity 问题实体
	 * @param errormsg 错误消息
	 * @return 是否成功
	 */
	public boolean addQuestionToDb(HelpQuestion entity,StringBuffer errormsg)
	{
		if(null!=errormsg)
			errormsg.setLength(0);
		// A null question counts as success and writes nothing.
		if(null==entity)
			return true;
		try{
				String sql = String.format(Locale.getDefault(), "insert into %s(help_id, desc, phone_model, android_version, serious ,phone_num)"
						+ " values (?, ?, ?, ?, ?, ?)", 
						Table_Help);
				// Fields pass through String.valueOf, so a null field is stored as the text
				// "null". An empty phone number is stored as SQL NULL instead.
				Object[] args = new Object[] { String.valueOf(entity.getId()),
						String.valueOf(entity.getDesc()), String.valueOf(entity.getPhone_model()), String.valueOf(entity.getAndroid_version()), String.valueOf(entity.getSerious()), entity.getPhone_num().equals("") ? null:entity.getPhone_num() };
				// The help row is only written when the id is non-null. The picture loop below
				// still runs either way.
				if(entity.getId()!=null)
						mQuestionDb.execSQL(sql, args);
				// Each picture becomes one media row that holds its raw bytes under the question's
				// id.
				if (entity.getPics() != null && entity.getPics().size() != 0) {
					for (int i = 0; i < entity.getPics().size(); i++) {
						// 写入数据库
						mQuestionDb
								.execSQL(
										"insert into media (question_id, media) values(?,?)",
										new Object[] { entity.getId(),
												entity.getPics().get(i).getPicBytes() });
					}
				}
			return true;
		}catch(Exception exp){
			Log.i("QuestionDbManager", exp.getMessage());
			if(null!=errormsg){
				errormsg.append("addQuestionToDb error: ");
				if(null!=exp.getMessage()){
					errormsg.append(exp.getMessage());
				}
			}
			return false;
		}
	}
	/**
	 * 往问题库中取出一个问题
	 * @param check_id 获取问题id
	 * @return 问题实体，出错时为null
	 */
	public HelpQuestion getHelpQuestionByID (String check_id)
	{
		// Because the entity exists before the query, an unmatched id returns an empty
		// HelpQuestion with no id. Null is returned only when an exception is thrown.
		HelpQuestion helpQuestion = new HelpQuestion();
		try {
			String sql = "select * from " + Table_Help + " where help_id = ?";
			Cursor ret = mQuestionDb.rawQuery(sql, new String[] { String.valueOf(check_id) });
			// If several help rows share the id, each one overwrites the fields and reloads the
			// pictures, so the last row wins.
			while (ret.moveToNext()) {
				helpQuestion.setId(check_id);
				helpQuestion.setDesc(ret.getString(ret.getColumnIndex("desc")));
				helpQuestion.setPhone_model(ret.getString(ret.getColumnIndex("phone_model")));
				helpQuestion.setAndroid_version(ret.getString(ret.getColumnIndex("android_version")));
				helpQuestion.setSerious(ret.getString(ret.getColumnIndex("serious")));
				helpQuestion.setPhone_num(ret.getString(ret.getColumnIndex("phone_num")));
				List<QuestionAnswerPic> pics = new ArrayList<>();
				// The pictures come from a second query on the media table, keyed by the same id.
				if (helpQuestion.getId() != null && !helpQuestion.getId().equals("")) {
					String sql_pic = "select * from " + Table_Media + " where question_id = ?";
					Cursor ret_pic = mQuestionDb.rawQuery(sql_pic, new String[] { helpQuestion.getId() });
					while (ret_pic.moveToNext())
					{
						byte[] bytes = ret_pic.getBlob(ret_pic.getColumnIndex("media"));
						QuestionAnswerPic pic = new QuestionAnswerPic();
						pic.setPicBytes(bytes);
						pic.setParentId(helpQuestion.getId());
						pics.add(pic);
					}
					ret_pic.close();
				}
				helpQuestion.setPics(pics);
			}
			ret.close();
			return helpQuestion;
		}catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 从问题库中获取问题列表
	 * @param entityList 问题列表对象
	 * @param errormsg 错误消息
	 * @return 是否成功
	 */
	public boolean getQuestionsFromDb(List<HelpQuestion> entityList,
			StringBuffer errormsg) {
		if (null != errormsg)
			errormsg.setLength(0);
		if (null == entityList) {
			if (null != errormsg) {
				errormsg.append("getQuestionsFromDb entityList cannot be null!");
			}
			return false;
		}
		// The list is cleared before the query. If the query then fails, the caller gets false
		// along with whatever rows were added before the failure.
		entityList.clear();
		Cursor ret = null;
		try {
			// 将记录按照id进行查询
			String sql = String.format(Locale.getDefault(), "select * from %s order by help_id desc", Table_Help);
			ret = mQuestionDb
					.rawQuery(
							sql,
							null);
			while (ret.moveToNext()) {
				HelpQuestion entity = new HelpQuestion();
				entity.setId(ret.getString(ret.getColumnIndex("help_id")));
				entity.setDesc(ret.getString(ret.getColumnIndex("desc")));
				entity.setPhone_model(ret.getString(ret.getColumnIndex("phone_model")));
				entity.setAndroid_version(ret.getString(ret.getColumnIndex("android_version")));
				entity.setPhone_num(ret.getString(ret.getColumnIndex("phone_num")));
				entity.setSerious(ret.getString(ret.getColumnIndex("serious")));
				List<QuestionAnswerPic> pics = new ArrayList<>();
				// One extra media query runs for every question, so N questions cost N+1 queries.
				if (entity.getId() != null && !entity.getId().equals("")) {
					String sql_pic = "select * from " + Table_Media + " where question_id = ?";
					Cursor ret_pic = mQuestionDb.rawQuery(sql_pic, new String[] { entity.getId() });
					while (ret_pic.moveToNext())
					{
						byte[] bytes = ret_pic.getBlob(ret_pic.getColumnIndex("media"));
						QuestionAnswerPic pic = new QuestionAnswerPic();
						pic.setPicBytes(bytes);
						pic.setParentId(entity.getId());
						pics.add(pic);
					}
					ret_pic.close();
				}
				entity.setPics(pics);
				entityList.add(entity);
			}
			return true;
		} catch (Exception exp) {
			if (null != errormsg) {
				errormsg.append("getQuestionsFromDb error: ");
				if (null != exp.getMessage()) {
					errormsg.append(exp.getMessage());
				}
			}
			return false;
		} finally {
			// The outer cursor is closed here on both the success and the error path.
			if (ret != null)
				ret.close();
		}
	}
	public boolean addAnswerToDb(Answer entity, StringBuffer error){
		if(null!=error)
			error.setLength(0);
		if(null==entity)
			return true;
		try{
			// All stored answers for the question are deleted before the new one is inserted, so
			// the question ends up with only this answer. If the insert then throws, the delete
			// stays in effect and false is returned.
			String sql = "delete from " + Table_Answer + " where question_id = ?";
			mQuestionDb.execSQL(sql, new Object[] { String.valueOf(entity.getQuestionId()) });
			insertAnswer(entity);
			return true;
		}catch(Exception exp){
			if(null!=error){
				error.append("addAnswerToDb error: ");
				if(null!=exp.getMessage()){
					error.append(exp.getMessage());
				}
			}
			return false;
		}
	}
	/**
	 * Inserts one answer row without deleting anything; exceptions reach the caller.
	 */
	private void insertAnswer(Answer entity){
		String _sql = String.format(
				Locale.getDefault(),
				"insert into %s (question_id, time, content, username) values (?, ?, ?, ?)",
				Table_Answer);
		// A null time, content or name is stored as the text "null".
		mQuestionDb.execSQL(_sql, new Object[] { String.valueOf(entity.getQuestionId()), String.valueOf(entity.getTime()),
				String.valueOf(entity.getContent()), String.valueOf(entity.getName()) });
	}
	/**
	 * The first delete uses the first answer's question id. True is returned unless that delete
	 * or one of the inserts throws.
	 */
	public boolean addAnswersToDb(List<Answer> entity, StringBuffer error){
		if(null!=error)
			error.setLength(0);
		// A null or empty list returns true and deletes nothing.
		if(null==entity||entity.size() == 0)
			return true;
		try{
			String sql = "delete from " + Table_Answer + " where question_id = ?";
			// Example: for answers whose question id is "7", every row with question_id "7" is
			// removed, and then each non-null answer in the list is inserted.
			mQuestionDb.execSQL(sql, new Object[] { String.valueOf(entity.get(0).getQuestionId()) });
			for (Answer read:
				 entity) {
				// Each answer is inserted after the single delete above.
				if (null == read)
					continue;
				insertAnswer(read);
			}
			return true;
		}catch(Exception exp){
			if(null!=error){
				error.append("addAnswerToDb error: ");
				if(null!=exp.getMessage()){
					error.append(exp.getMessage());
				}
			}
			return false;
		}
	}

	public boolean getAnswersFromDb(String question_id, List<Answer> entityList,
			StringBuffer errormsg) {
		if (null != errormsg)
			errormsg.setLength(0);
		if (null == entityList) {
			if (null != errormsg) {
				errormsg.append("getAnswersFromDb answerList cannot be null!");
			}
			return false;
		}
		// A null id returns false without touching the list and without writing a message.
		if (question_id == null) return false;
		entityList.clear();
		Cursor ret = null;
		try {
			// 将记录按照id进行查询
			String sql = String.format(Locale.getDefault(), "select * from %s where question_id = ?",Table_Answer);
			ret = mQuestionDb
					.rawQuery(
							sql,
							new String[] { question_id });
			while (ret.moveToNext()) {
				Answer entity = new Answer();
				entity.setId(ret.getString(ret.getColumnIndex("question_id")));
				entity.setQuestionId(question_id);
				entity.setName(ret.getString(ret.getColumnIndex("username")));
				entity.setTime(ret.getString(ret.getColumnIndex("time")));
				entity.setContent(ret.getString(ret.getColumnIndex("content")));
				entityList.add(entity);
			}
			// False here also means the question has no answers. An empty errormsg tells this case
			// apart from a query error.
			return entityList.size() == 0 ? false : true;
		} catch (Exception exp) {
			if (null != errormsg) {
				errormsg.append("getAnswersFromDb error: ");
				if (null != exp.getMessage()) {
					errormsg.append(exp.getMessage());
				}
			}
			return false;
		} finally {
			if (ret != null)
				ret.close();
		}
}

	
	/**
	 * 关闭问题库进行释放
	 */
	public void clearInstance()
	{
		// After this call, getInstance creates a new instance and runs init again.
		if(mQuestionDb!=null){
			mQuestionDb.close();
			mQuestionDb=null;
		}
		m_Instance=null;
	}
}
