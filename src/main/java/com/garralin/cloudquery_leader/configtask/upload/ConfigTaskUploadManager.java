/*
 * Packs selected custom-task parcels into a separate database and sends it. The calls must come in
 * order: initUploadDb creates ConfigTask_UPTMP.db and records both paths, removeGdzldjInitValue
 * can blank zero numeric field-work values, initUploadDbDatas copies the parcels and their media
 * rows in, and uploadGallery sends media files to OSS one at a time before submitting the database
 * file to the server. uploadMediaFilesToOss is a separate path that only sends files. The single
 * shared instance keeps the paths, the OSS client and the progress counters in fields that every
 * call reuses.
 */
package com.garralin.cloudquery_leader.configtask.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.OSSAndOBS;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskFieldTypeEnum;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OrgNetBackEntity;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 自定义任务上传：把选中的图斑和多媒体记录写入上传库，多媒体文件传到OSS，再把上传库提交到服务器。
 * 结果通过Handler通知：111成功，112失败（obj为错误信息），113进度（arg1已传，arg2总量）。
 */
public class ConfigTaskUploadManager {
    public static final int UPLOAD_SUCCESS = 111;
    public static final int UPLOAD_FAIL = 112;
    public static final int UPLOAD_SPEED = 113;

    /**
     * Created inside the dir given to initUploadDb and deleted and rebuilt on every
     * initialisation.
     */
    private static final String UPLOAD_DB_NAME = "ConfigTask_UPTMP.db";
    private static final String MEDIA_TABLE = ConfigTaskDataManager.MEDIA_TABLE;
    /**
     * 任务配置表，整表带到上传库
     */
    private static final String[] CONFIG_TABLES = {"table_info", "task_fields", "tbtsk_group"};

    private static ConfigTaskUploadManager instance;

    private Context mContext;
    private String taskDbPath;
    private String uploadDbPath;
    private OSSAndOBS ossAndOBS;
    private List<OrgNetBackEntity> entities = new ArrayList<>();
    /**
     * Both lists are handed to uploadTaskGallery on every submission, and the same objects are
     * reused across uploads.
     */
    private List<XfjbBackEntitiy> xfjbBackEntitiys = new ArrayList<>();

    /**
     * Index into the current media list of the file being sent; it also counts files that were
     * skipped.
     */
    private int ossFileNumber;
    /**
     * Progress total, starting at 10 * 1024 before the file sizes are added, so the OSS uploads
     * alone never reach it. For example, files of size 3 and 5 give 10240 + 3072 + 5120 = 18432.
     * After both uploads the current value is 8192, and only uploadFileService raises it to 18432.
     */
    private int ossTotalSize;
    private int ossCurrentSize;
    /**
     * The list reported on success, which is the caller's full list and not only the files that
     * were sent.
     */
    private List<Media> ossMediaList;

    private ConfigTaskUploadManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to the caller's
        // activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call creates the instance; contexts passed in later calls are ignored.
     */
    public static synchronized ConfigTaskUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigTaskUploadManager(context);
        }
        return instance;
    }

    /**
     * 上传后服务器回传的编号
     */
    public List<XfjbBackEntitiy> getXfjbBackEntitiys() {
        return xfjbBackEntitiys;
    }

    /**
     * 在dir下按任务库的表结构新建空的上传库，任务配置表整表拷入
     */
    public boolean initUploadDb(String taskDbPath, String dir, StringBuffer error) {
        error.setLength(0);
        this.taskDbPath = taskDbPath;
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File uploadFile = new File(dirFile, UPLOAD_DB_NAME);
        // An old file is removed so each run starts from an empty database; if it cannot be
        // deleted, the method stops and reports the failure.
        if (uploadFile.exists() && !uploadFile.delete()) {
            error.append("删除旧的上传库失败");
            return false;
        }
        uploadDbPath = uploadFile.getAbsolutePath();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(uploadDbPath, null);
            // Attaches the task database as src, so its tables can be listed and copied from the
            // new file.
            db.execSQL("ATTACH DATABASE ? AS src", new Object[]{taskDbPath});
            // Lists the user tables only; android_metadata is excluded because the Android
            // framework creates it in the new database itself, and copying it would clash.
            cursor = db.rawQuery("select name from src.sqlite_master where type = 'table' and name not like 'sqlite_%' and name != 'android_metadata'", null);
            List<String> tables = new ArrayList<>();
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
            // Closed here because SQLite cannot detach src while a statement on it is still open.
            cursor.close();
            cursor = null;
            for (String table : tables) {
                if (Arrays.asList(CONFIG_TABLES).contains(table)) {
                    // CREATE TABLE AS SELECT copies the columns and rows but not keys, indexes or
                    // defaults.
                    db.execSQL(String.format("create table \"%s\" as select * from src.\"%s\"", table, table));
                } else {
                    // "where 0" matches no rows, so the table gets the same columns and stays
                    // empty.
                    db.execSQL(String.format("create table \"%s\" as select * from src.\"%s\" where 0", table, table));
                }
            }
            db.execSQL("DETACH DATABASE src");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("初始化上传库失败：").append(e.getMessage());
            LogManager.saveErrLog(mContext, error.toString());
            return false;
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
    }

    /**
     * 质量等级评定任务：外业数值字段仍为新建时的初始值0的，提交前清空
     */
    public boolean removeGdzldjInitValue(List<ConfigTaskTuban> tubans, StringBuffer error) {
        error.setLength(0);
        if (tubans == null) {
            error.append("没有要上传的数据");
            return false;
        }
        for (ConfigTaskTuban tuban : tubans) {
            for (TaskField field : tuban.getTaskFields()) {
                // A field counts as numeric when its type is in either DOUBLETYPES or INTTYPES.
                boolean isNumber = Arrays.asList(TaskFieldTypeEnum.DOUBLETYPES).contains(field.f_fieldtype)
                        || Arrays.asList(TaskFieldTypeEnum.INTTYPES).contains(field.f_fieldtype);
                Object value = field.getValue();
                // Only field-work fields (f_isoutwork == 1) holding a Number equal to zero are
                // cleared. For example, Integer 0 or Double 0.0 become null, while the text "0"
                // stays. The change is made on the objects in memory, which initUploadDbDatas
                // later reads.
                if (isNumber && field.f_isoutwork == 1 && value instanceof Number && ((Number) value).doubleValue() == 0) {
                    field.setValue(null);
                }
            }
        }
        return true;
    }

    /**
     * 把图斑（以内存中的字段值为准）和它的多媒体记录写入上传库
     */
    public boolean initUploadDbDatas(List<ConfigTaskTuban> tubans, StringBuffer error) {
        error.setLength(0);
        // Requires initUploadDb to have succeeded first, because that is what sets uploadDbPath
        // and taskDbPath.
        if (TextUtils.isEmpty(uploadDbPath)) {
            error.append("上传库未初始化");
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(uploadDbPath, null, SQLiteDatabase.OPEN_READWRITE);
            db.execSQL("ATTACH DATABASE ? AS src", new Object[]{taskDbPath});
            // One transaction for all parcels: a failed insert returns before
            // setTransactionSuccessful, so the finally block rolls back every row written in this
            // call.
            db.beginTransaction();
            for (ConfigTaskTuban tuban : tubans) {
                ContentValues values = new ContentValues();
                // Values are taken from the fields in memory, so edits and values cleared earlier
                // are uploaded even if they were never saved to the task database.
                for (TaskField field : tuban.getTaskFields()) {
                    putValue(values, field.f_fieldname, field.getValue());
                }
                if (db.insert("\"" + tableName(tuban) + "\"", null, values) == -1) {
                    error.append("写入上传库失败：").append(tuban.getFid());
                    return false;
                }
                // Copies every media row for this parcel from src; select * depends on the two
                // media tables having the same column order, which holds because initUploadDb
                // created one from the other.
                db.execSQL(String.format("insert into %s select * from src.%s where f_galleryid = ?", MEDIA_TABLE, MEDIA_TABLE),
                        new Object[]{tuban.getFid()});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error.append("写入上传库失败：").append(e.getMessage());
            LogManager.saveErrLog(mContext, error.toString());
            return false;
        } finally {
            if (db != null) {
                // The transaction is ended before DETACH because SQLite will not detach a database
                // while a transaction is open.
                if (db.inTransaction()) db.endTransaction();
                try {
                    db.execSQL("DETACH DATABASE src");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                db.close();
            }
        }
    }

    /**
     * 图斑所在的表：库中读出的图斑不带表名，取其字段所属的表
     */
    private String tableName(ConfigTaskTuban tuban) {
        // Uses the parcel's own table name when it has one, or when it has no fields; otherwise
        // the first field's f_tablename is used.
        if (!TextUtils.isEmpty(tuban.getTablename()) || CollectionUtil.isEmpty(tuban.getTaskFields())) {
            return tuban.getTablename();
        }
        return tuban.getTaskFields().get(0).f_tablename;
    }

    private void putValue(ContentValues values, String key, Object value) {
        // Numeric and byte-array values keep their type; anything else is stored as text, so
        // Boolean true becomes "true".
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else {
            values.put(key, String.valueOf(value));
        }
    }

    /**
     * 上传：先传多媒体文件，再提交上传库。type为上传方式，isJudge为是否同时研判
     */
    public void uploadGallery(SurveyApp app, String bizId, int type, boolean isJudge, List<ConfigTaskTuban> tubans,
                              Handler handler, StringBuffer error) {
        error.setLength(0);
        ossFileNumber = 0;
        ossTotalSize = 10 * 1024;
        ossCurrentSize = 0;
        List<Media> listMedia = new ArrayList<>();
        // The data manager opens the upload database under the first parcel's table; an empty list
        // gives an empty table name.
        ConfigTaskDataManager uploadData = new ConfigTaskDataManager(mContext, uploadDbPath, tubans.isEmpty() ? "" : tableName(tubans.get(0)));
        for (ConfigTaskTuban tuban : tubans) {
            // Media are read from the upload database, so only rows copied in by initUploadDbDatas
            // are seen.
            List<Media> medias = uploadData.selectMediasByGalleryId(tuban.getFid(), error);
            if (medias != null) {
                for (Media media : medias) {
                    // Queues only media whose server path is non-empty and does not start with
                    // "http"; all others are left out of the OSS step.
                    if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http")) {
                        listMedia.add(media);
                    }
                }
            }
        }
        // OSS credentials are requested only when there is at least one file to send.
        if (!listMedia.isEmpty() && !createOSSAndObs(app, error)) {
            sendFail(handler, error.toString());
            return;
        }
        for (Media media : listMedia) {
            ossTotalSize += (int) media.getMediaSize() * 1024;
        }
        if (listMedia.size() > 0) {
            uploadFileOss(app, bizId, type, isJudge, listMedia, handler, error);
        } else {
            uploadFileService(app, bizId, handler, error);
        }
    }

    private void uploadFileOss(final SurveyApp app, final String bizId, final int type, final boolean isJudge,
                               final List<Media> listMedia, final Handler handler, final StringBuffer error) {
        // Each file installs a new listener; on success, the listener advances ossFileNumber and
        // calls this method again, so the files are sent strictly one after another.
        final Media media = listMedia.get(ossFileNumber);
        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
            @Override
            public void onSuccess() {
                media.setFullServerPath(ossAndOBS.getApplyOss());
                ++ossFileNumber;
                ossCurrentSize += (int) media.getMediaSize() * 1024;
                sendSpeed(handler);
                if (ossFileNumber < listMedia.size()) {
                    uploadFileOss(app, bizId, type, isJudge, listMedia, handler, error);
                } else {
                    uploadFileService(app, bizId, handler, error);
                }
            }

            @Override
            public void onFailure(String err) {
                // A failure ends the chain: no further files are sent and the database is not
                // submitted.
                error.append("云端—").append(err);
                sendFail(handler, error.toString());
            }
        });
        // A missing local file is skipped without adding its size to ossCurrentSize, so progress
        // catches up only when uploadFileService sets it to the total.
        if (!TextUtils.isEmpty(media.getLocalPath()) && new File(media.getLocalPath()).exists()) {
            ossAndOBS.putFile(media.getLocalPath(), media.getServerpath(), media.getType());
        } else {
            // 文件不存在，跳过
            ++ossFileNumber;
            if (ossFileNumber < listMedia.size()) {
                uploadFileOss(app, bizId, type, isJudge, listMedia, handler, error);
            } else {
                uploadFileService(app, bizId, handler, error);
            }
        }
    }

    /**
     * 提交上传库
     */
    private void uploadFileService(SurveyApp app, String bizId, Handler handler, StringBuffer error) {
        // uploadFinish is called only when a client exists, which it does whenever createOSSAndObs
        // has succeeded at some point.
        if (ossAndOBS != null) {
            ossAndOBS.uploadFinish();
        }
        // Sets progress to full before the server call, so the last progress message shows arg1
        // equal to arg2.
        ossCurrentSize = ossTotalSize;
        sendSpeed(handler);
        error.setLength(0);
        // Submits the whole upload database file; the outcome decides between the success and
        // failure messages.
        if (app.getSurveyLogic().uploadTaskGallery(null, bizId, new File(uploadDbPath), null, entities, xfjbBackEntitiys, error)) {
            Message message = new Message();
            message.what = UPLOAD_SUCCESS;
            handler.sendMessage(message);
        } else {
            sendFail(handler, error.toString());
        }
    }

    private boolean createOSSAndObs(SurveyApp app, StringBuffer error) {
        error.setLength(0);
        PubDef.ApplyOss applyOss = new PubDef.ApplyOss();
        // Fetches OSS settings into applyOss; on failure the previous client, if any, stays in
        // place.
        if (!app.getSurveyLogic().getapplyOSS(applyOss, error)) {
            return false;
        }
        ossAndOBS = new OSSAndOBS(mContext, applyOss);
        // The app-wide settings are stored only if none are held yet; an existing value is not
        // replaced.
        if (app.getApplyOss() == null) {
            app.setApplyOss(applyOss);
        }
        return true;
    }

    private void sendSpeed(Handler handler) {
        Message message = new Message();
        message.what = UPLOAD_SPEED;
        message.arg1 = ossCurrentSize;
        message.arg2 = ossTotalSize;
        handler.sendMessage(message);
    }

    private void sendFail(Handler handler, String error) {
        Message message = new Message();
        message.what = UPLOAD_FAIL;
        message.obj = error;
        handler.sendMessage(message);
    }

    /**
     * 只把多媒体文件传到OSS（分享等使用），成功时obj为多媒体列表，data为bundle（默认放图斑"configTuban"）
     */
    public void uploadMediaFilesToOss(SurveyApp app, List<Media> mediaList, ConfigTaskTuban tuban, Handler handler,
                                      Bundle bundle, StringBuffer error) {
        error.setLength(0);
        ossFileNumber = 0;
        ossTotalSize = 10 * 1024;
        ossCurrentSize = 0;
        // A null bundle is replaced by one holding the parcel under "configTuban"; a bundle from
        // the caller is used unchanged.
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putSerializable("configTuban", tuban);
        }
        List<Media> listMedia = new ArrayList<>();
        for (Media media : mediaList) {
            if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http")) {
                listMedia.add(media);
            }
        }
        // With nothing to send, success is reported at once with the original list, and no OSS
        // settings are requested.
        if (CollectionUtil.isEmpty(listMedia)) {
            sendMediaSuccess(handler, mediaList, bundle);
            return;
        }
        if (!createOSSAndObs(app, error)) {
            sendFail(handler, error.toString());
            return;
        }
        for (Media media : listMedia) {
            ossTotalSize += (int) media.getMediaSize() * 1024;
        }
        ossMediaList = mediaList;
        uploadMediaFileToOss(listMedia, handler, bundle, error);
    }

    public void uploadMediaFilesToOss(SurveyApp app, List<Media> mediaList, ConfigTaskTuban tuban, Handler handler,
                                      StringBuffer error) {
        // Convenience overload that passes a null bundle, so the default "configTuban" bundle is
        // built.
        uploadMediaFilesToOss(app, mediaList, tuban, handler, null, error);
    }

    /**
     * 核查记录的多媒体文件传到OSS，成功后由调用方提交核查记录
     */
    public void uploadCheckGalleryNew(SurveyApp app, String taskId, int type, boolean addOrg, List<Media> mediaList,
                                      Handler handler, StringBuffer error) {
        // Delegates with a null parcel, so the success bundle holds null under "configTuban".
        uploadMediaFilesToOss(app, mediaList, null, handler, error);
    }

    private void uploadMediaFileToOss(final List<Media> listMedia, final Handler handler, final Bundle bundle,
                                      final StringBuffer error) {
        // Same one-file-at-a-time chain as uploadFileOss, except that it ends by reporting success
        // instead of submitting the database.
        final Media media = listMedia.get(ossFileNumber);
        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
            @Override
            public void onSuccess() {
                media.setFullServerPath(ossAndOBS.getApplyOss());
                ++ossFileNumber;
                ossCurrentSize += (int) media.getMediaSize() * 1024;
                sendSpeed(handler);
                if (ossFileNumber < listMedia.size()) {
                    uploadMediaFileToOss(listMedia, handler, bundle, error);
                } else {
                    sendMediaSuccess(handler, ossMediaList, bundle);
                }
            }

            @Override
            public void onFailure(String err) {
                error.append("云端—").append(err);
                sendFail(handler, error.toString());
            }
        });
        if (!TextUtils.isEmpty(media.getLocalPath()) && new File(media.getLocalPath()).exists()) {
            ossAndOBS.putFile(media.getLocalPath(), media.getServerpath(), media.getType());
        } else {
            ++ossFileNumber;
            if (ossFileNumber < listMedia.size()) {
                uploadMediaFileToOss(listMedia, handler, bundle, error);
            } else {
                sendMediaSuccess(handler, ossMediaList, bundle);
            }
        }
    }

    /**
     * Success message for the OSS-only path: what is UPLOAD_SUCCESS, obj is the media list, and
     * the bundle is attached as data.
     */
    private void sendMediaSuccess(Handler handler, List<Media> mediaList, Bundle bundle) {
        Message message = new Message();
        message.what = UPLOAD_SUCCESS;
        message.obj = mediaList;
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
