/*
 * Keeps the current user's chat data in one SQLite file at SurveyApp.CHAT_DB_PATH: a session table
 * for the recent chat list and a message table keyed by message id. A lazily built singleton opens
 * the file and creates both tables on first use, and clearInstance closes it so the next
 * getInstance opens the path that is current then. Public methods report success as a boolean and
 * write error text into the caller's StringBuffer, which most of them clear first. The unread
 * badge counts come from f_isNew, set for received messages stored through
 * saveAndUpdateBasicFromDb and cleared per session, while f_isRead tracks whether a voice message
 * was played or a notice was viewed.
 */
package com.garralin.cloudquery_leader.workmate.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_leader.workmate.bean.CloudFilterBean;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天数据库：会话表（最近聊天）和消息表，按当前用户保存在 SurveyApp.CHAT_DB_PATH
 */
public class ChatDbManager {

    private static final String Table_basic = "chat_basic";
    private static final String Table_message = "chat_message";
    //每页消息数
    public static final int PAGE_SIZE = 20;

    /**
     * Codes compared directly against f_msgContentType, f_shareType and f_isIgnoreNotify in the
     * queries below.
     */
    private static final int MSG_TYPE_IMAGE = 1;   //云信图片消息
    private static final int MSG_TYPE_AUDIO = 2;   //云信语音消息
    private static final int MSG_TYPE_VIDEO = 3;   //云信视频消息
    private static final int SHARE_TYPE_CLOUD = 2; //云查询分享
    private static final int SHARE_TYPE_NOTICE = 8;//公告
    /**
     * Sessions whose f_isIgnoreNotify equals this value are left out of the total new-message
     * count.
     */
    private static final int NOTIFY_MUTE = 2;      //免打扰

    /**
     * The order must stay in step with readMessage, which reads columns by index 0 to 21. f_isNew
     * is not selected, so messages read back never carry the new flag.
     */
    private static final String MESSAGE_COLUMNS = "f_id, f_sessionId, f_type, f_userType, f_userid, f_username, f_iconUrl, "
            + "f_msgContentType, f_content, f_imageUrl, f_localPath, f_time, f_timeLength, f_fileMD5, f_widthHeight, "
            + "f_shareType, f_shareJson, f_shareId, f_shareAcceptedId, f_isSaveShare, f_isRead, f_showTime";

    /**
     * volatile lets the double-checked getInstance see a fully built instance without locking on
     * every call.
     */
    private static volatile ChatDbManager m_Instance;
    /**
     * Null when opening failed or after clearInstance; calls then fail inside their catch blocks
     * and return false, 0 or nothing.
     */
    private SQLiteDatabase m_DbChat;

    /**
     * A failed open is only logged. The instance is still built with a null handle, so the failure
     * shows up later as errors from each call.
     */
    private ChatDbManager(Context context) {
        StringBuffer sbErr = new StringBuffer();
        if (!initDb(SurveyApp.CHAT_DB_PATH, sbErr)) {
            LogManager.saveErrLog(context, "ChatDbManager initDb: " + sbErr);
        }
    }

    //获取实例
    public static ChatDbManager getInstance(Context context) {
        // The outer check skips the lock once the instance exists, and the inner check stops two
        // threads from both creating one. The context is used only for error logging in the
        // constructor.
        if (m_Instance == null) {
            synchronized (ChatDbManager.class) {
                if (m_Instance == null)
                    m_Instance = new ChatDbManager(context);
            }
        }
        return m_Instance;
    }

    //切换用户、退出时关闭数据库
    public void clearInstance() {
        // Uses the same class lock as getInstance, so a reset cannot interleave with creation. The
        // old object must not be used afterwards, because its handle is null.
        synchronized (ChatDbManager.class) {
            if (m_DbChat != null) {
                m_DbChat.close();
                m_DbChat = null;
            }
            m_Instance = null;
        }
    }

    //********** 私有方法 ***************
    //打开数据库，没有时创建表
    private boolean initDb(String dbPath, StringBuffer sbErr) {
        sbErr.setLength(0);
        if (TextUtils.isEmpty(dbPath)) {
            sbErr.append("聊天数据库路径为空");
            return false;
        }
        try {
            File dbFile = new File(dbPath);
            // Creates missing parent folders so the database file can be created under a new user
            // folder.
            if (dbFile.getParentFile() != null && !dbFile.getParentFile().exists()) {
                dbFile.getParentFile().mkdirs();
            }
            m_DbChat = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            // With "if not exists", an existing file keeps its schema as it is. In the session
            // table, f_time is text, and f_topTime is 0 when not pinned or the pin time otherwise.
            m_DbChat.execSQL("create table if not exists " + Table_basic + " (f_id text primary key, f_chatid text, f_name text, "
                    + "f_iconUrl text, f_type integer, f_time text, f_isIgnoreNotify integer default 0, f_topTime integer default 0)");
            m_DbChat.execSQL("create table if not exists " + Table_message + " (f_id text primary key, f_sessionId text, f_type integer, "
                    + "f_userType integer, f_userid text, f_username text, f_iconUrl text, f_msgContentType integer, f_content text, "
                    + "f_imageUrl text, f_localPath text, f_time integer, f_timeLength integer, f_fileMD5 text, f_widthHeight real, "
                    + "f_shareType integer, f_shareJson text, f_shareId text, f_shareAcceptedId text, f_isSaveShare integer default 0, "
                    + "f_isRead integer default 0, f_showTime integer default 0, f_isNew integer default 0)");
            return true;
        } catch (Exception e) {
            sbErr.append("initDb: ").append(e.getMessage());
            // The handle is reset so a half-opened database is not kept.
            m_DbChat = null;
            return false;
        }
    }

    /**
     * Maps each ChatMessage field to its column; the new flag comes from the caller, not from the
     * message.
     */
    private ContentValues messageValues(ChatMessage msg, boolean isNew) {
        ContentValues values = new ContentValues();
        values.put("f_id", msg.getId());
        values.put("f_sessionId", msg.getSessionId());
        values.put("f_type", msg.getType());
        values.put("f_userType", msg.getUserType());
        values.put("f_userid", msg.getUserid());
        values.put("f_username", msg.getUsername());
        values.put("f_iconUrl", msg.getIconUrl());
        values.put("f_msgContentType", msg.getMsgContentType());
        values.put("f_content", msg.getContent());
        values.put("f_imageUrl", msg.getImageUrl());
        values.put("f_localPath", msg.getLocalPath());
        // A null time is stored as 0, so ordering by f_time still works.
        values.put("f_time", msg.getTime() == null ? 0 : msg.getTime());
        values.put("f_timeLength", msg.getTimeLength());
        values.put("f_fileMD5", msg.getFileMD5());
        values.put("f_widthHeight", msg.getWidthHeight());
        values.put("f_shareType", msg.getShareType());
        values.put("f_shareJson", msg.getShareJson());
        values.put("f_shareId", msg.getShareId());
        values.put("f_shareAcceptedId", msg.getShareAcceptedId());
        values.put("f_isSaveShare", msg.getIsSaveShare());
        // 收到的语音未播放前、公告未查看前为未读
        int isRead = msg.getIsRead();
        // An isRead of 0 is replaced before storing: a received (userType 0) voice message or
        // notice becomes 2, unread, and anything else becomes 1. So a received text gets 1, a sent
        // voice message 1 and a received voice message 2; nonzero values are kept.
        if (isRead == 0) {
            isRead = (msg.getUserType() == 0 && (msg.getMsgContentType() == MSG_TYPE_AUDIO
                    || msg.getShareType() == SHARE_TYPE_NOTICE)) ? 2 : 1;
        }
        values.put("f_isRead", isRead);
        values.put("f_showTime", msg.isShowTime() ? 1 : 0);
        values.put("f_isNew", isNew ? 1 : 0);
        return values;
    }

    /**
     * Reads by index in MESSAGE_COLUMNS order; f_showTime 1 maps to true and any other value to
     * false.
     */
    private ChatMessage readMessage(Cursor cursor) {
        ChatMessage msg = new ChatMessage();
        msg.setId(cursor.getString(0));
        msg.setSessionId(cursor.getString(1));
        msg.setType(cursor.getInt(2));
        msg.setUserType(cursor.getInt(3));
        msg.setUserid(cursor.getString(4));
        msg.setUsername(cursor.getString(5));
        msg.setIconUrl(cursor.getString(6));
        msg.setMsgContentType(cursor.getInt(7));
        msg.setContent(cursor.getString(8));
        msg.setImageUrl(cursor.getString(9));
        msg.setLocalPath(cursor.getString(10));
        msg.setTime(cursor.getLong(11));
        msg.setTimeLength(cursor.getLong(12));
        msg.setFileMD5(cursor.getString(13));
        msg.setWidthHeight(cursor.getDouble(14));
        msg.setShareType(cursor.getInt(15));
        msg.setShareJson(cursor.getString(16));
        msg.setShareId(cursor.getString(17));
        msg.setShareAcceptedId(cursor.getString(18));
        msg.setIsSaveShare(cursor.getInt(19));
        msg.setIsRead(cursor.getInt(20));
        msg.setShowTime(cursor.getInt(21) == 1);
        return msg;
    }

    /**
     * The where text follows "where", so it can also carry order by and limit, with values bound
     * through args. Rows are appended without clearing list, sbErr is appended to rather than
     * cleared, and the cursor is closed in every case.
     */
    private boolean queryMessages(String where, String[] args, List<ChatMessage> list, StringBuffer sbErr) {
        Cursor cursor = null;
        try {
            cursor = m_DbChat.rawQuery("select " + MESSAGE_COLUMNS + " from " + Table_message + " where " + where, args);
            while (cursor.moveToNext()) {
                list.add(readMessage(cursor));
            }
            return true;
        } catch (Exception e) {
            sbErr.append("queryMessages error: ").append(e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Clears sbErr, then runs one statement. Any exception becomes false, with the given name and
     * the exception text.
     */
    private boolean exec(String name, String sql, Object[] args, StringBuffer sbErr) {
        sbErr.setLength(0);
        try {
            m_DbChat.execSQL(sql, args);
            return true;
        } catch (Exception e) {
            sbErr.append(name).append(" error: ").append(e.toString());
            return false;
        }
    }

    /**
     * A null or empty id counts as absent without a query, and a query error also counts as
     * absent.
     */
    private boolean exists(String table, String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = m_DbChat.rawQuery("select 1 from " + table + " where f_id = ?", new String[]{id});
            return cursor.moveToNext();
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fills only the six data columns, so an insert gets the default 0 for mute and pin. A replace
     * through saveBasic also puts them back to 0, since SQLite REPLACE removes the old row.
     */
    private ContentValues basicValues(ChatBasic basic) {
        ContentValues values = new ContentValues();
        values.put("f_id", basic.getId());
        values.put("f_chatid", basic.getChatid());
        values.put("f_name", basic.getName());
        values.put("f_iconUrl", basic.getIconUrl());
        values.put("f_type", basic.getType());
        values.put("f_time", basic.getTime());
        return values;
    }

    //没有会话时建一个空会话，用于保存置顶、免打扰设置
    private void ensureBasic(WorkGroup workGroup) {
        // Keyed by the group's chat id, with type 2, the work id and the current time. An existing
        // session is left as it is.
        if (!exists(Table_basic, workGroup.getAccid())) {
            ChatBasic basic = new ChatBasic();
            basic.setId(workGroup.getAccid());
            basic.setChatid(workGroup.getWorkId());
            basic.setName(workGroup.getName());
            basic.setType(2);
            basic.setTime(String.valueOf(System.currentTimeMillis()));
            m_DbChat.insert(Table_basic, null, basicValues(basic));
        }
    }

    //******************** 会话 **************************
    public boolean checkBasicExit(String id) {
        return exists(Table_basic, id);
    }

    public boolean saveBasic(ChatBasic basic, StringBuffer sbErr) {
        sbErr.setLength(0);
        try {
            // A session with the same id is replaced as a whole row.
            m_DbChat.insertWithOnConflict(Table_basic, null, basicValues(basic), SQLiteDatabase.CONFLICT_REPLACE);
            return true;
        } catch (Exception e) {
            sbErr.append("saveBasic error: ").append(e.toString());
            return false;
        }
    }

    /**
     * 收发一条消息后更新会话：没有时新建，有时更新名称、头像和时间；会话带的最后一条消息存入消息表，
     * 对方发来的记为新消息
     */
    public boolean saveAndUpdateBasicFromDb(ChatBasic basic, StringBuffer sbErr) {
        sbErr.setLength(0);
        try {
            // The session write and the last-message insert commit together. When anything throws,
            // endTransaction runs without setTransactionSuccessful and rolls both back.
            m_DbChat.beginTransaction();
            try {
                // For an existing session, chatid, name and icon change only when non-empty, so an
                // update without a name keeps the old one. Type and time are always overwritten,
                // and the pin and mute columns are untouched.
                if (exists(Table_basic, basic.getId())) {
                    ContentValues values = new ContentValues();
                    if (!TextUtils.isEmpty(basic.getChatid()))
                        values.put("f_chatid", basic.getChatid());
                    if (!TextUtils.isEmpty(basic.getName()))
                        values.put("f_name", basic.getName());
                    if (!TextUtils.isEmpty(basic.getIconUrl()))
                        values.put("f_iconUrl", basic.getIconUrl());
                    values.put("f_type", basic.getType());
                    values.put("f_time", basic.getTime());
                    m_DbChat.update(Table_basic, values, "f_id = ?", new String[]{basic.getId()});
                } else {
                    m_DbChat.insert(Table_basic, null, basicValues(basic));
                }
                ChatMessage msg = basic.getLastChatMessage();
                // The last message is stored at most once: a null message, an empty id or an id
                // already stored skips it. A missing session id is filled with this session's id.
                if (msg != null && !TextUtils.isEmpty(msg.getId()) && !exists(Table_message, msg.getId())) {
                    if (TextUtils.isEmpty(msg.getSessionId())) {
                        msg.setSessionId(basic.getId());
                    }
                    // Received messages (userType 0) are stored as new and count toward unread;
                    // sent ones do not.
                    m_DbChat.insert(Table_message, null, messageValues(msg, msg.getUserType() == 0));
                }
                m_DbChat.setTransactionSuccessful();
            } finally {
                m_DbChat.endTransaction();
            }
            return true;
        } catch (Exception e) {
            sbErr.append("saveAndUpdateBasicFromDb error: ").append(e.toString());
            return false;
        }
    }

    /**
     * 全部会话，置顶的在前，其余按最后更新时间倒序；每个会话带最后一条消息和未读数
     */
    public boolean getBasicListFromDb(List<ChatBasic> list, StringBuffer sbErr) {
        sbErr.setLength(0);
        Cursor cursor = null;
        try {
            // The subquery counts each session's new messages for its badge. Pinned sessions come
            // first, the latest pin highest, then the rest sort by f_time read as a number, so
            // "1000" ranks above "900" although it would not as text.
            cursor = m_DbChat.rawQuery("select b.f_id, b.f_chatid, b.f_name, b.f_iconUrl, b.f_type, b.f_time, b.f_isIgnoreNotify, b.f_topTime, "
                    + "(select count(*) from " + Table_message + " m where m.f_sessionId = b.f_id and m.f_isNew = 1) "
                    + "from " + Table_basic + " b order by b.f_topTime desc, cast(b.f_time as integer) desc", null);
            while (cursor.moveToNext()) {
                ChatBasic basic = new ChatBasic();
                basic.setId(cursor.getString(0));
                basic.setChatid(cursor.getString(1));
                basic.setName(cursor.getString(2));
                basic.setIconUrl(cursor.getString(3));
                basic.setType(cursor.getInt(4));
                basic.setTime(cursor.getString(5));
                basic.setIsIgnoreNotify(cursor.getInt(6));
                basic.setTopTime(cursor.getLong(7));
                basic.setRedNum(cursor.getInt(8));
                list.add(basic);
            }
        } catch (Exception e) {
            sbErr.append("getBasicListFromDb error: ").append(e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Runs after the cursor is closed, with one query per session to get its newest message. A
        // failure returns false with the list already partly filled.
        for (ChatBasic basic : list) {
            List<ChatMessage> last = new ArrayList<>();
            if (!queryMessages("f_sessionId = ? order by f_time desc limit 1", new String[]{basic.getId()}, last, sbErr)) {
                return false;
            }
            if (!last.isEmpty()) {
                basic.setLastChatMessage(last.get(0));
            }
        }
        return true;
    }

    public boolean updateBasicNameFromDb(String id, String name, StringBuffer sbErr) {
        return exec("updateBasicNameFromDb", "update " + Table_basic + " set f_name = ? where f_id = ?", new Object[]{name, id}, sbErr);
    }

    //删除会话及其消息
    public boolean deleteBasicByID(String id, StringBuffer sbErr) {
        // Messages are deleted first, then the session, and && stops at the first failure, so a
        // failed message delete leaves the session row. The two statements do not run in one
        // transaction.
        return exec("deleteBasicByID", "delete from " + Table_message + " where f_sessionId = ?", new Object[]{id}, sbErr)
                && exec("deleteBasicByID", "delete from " + Table_basic + " where f_id = ?", new Object[]{id}, sbErr);
    }

    public boolean isBasicTopFromDb(String id, StringBuffer sbErr) {
        sbErr.setLength(0);
        Cursor cursor = null;
        try {
            cursor = m_DbChat.rawQuery("select f_topTime from " + Table_basic + " where f_id = ?", new String[]{id});
            // Pinned means a stored f_topTime other than 0; a missing session reads as not pinned.
            return cursor.moveToNext() && cursor.getLong(0) != 0;
        } catch (Exception e) {
            sbErr.append("isBasicTopFromDb error: ").append(e.toString());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates the session first if needed so the setting has a row to land on. Pinning stores the
     * current time and unpinning stores 0.
     */
    public boolean updateBasicTopToDb(WorkGroup workGroup, boolean isTop, StringBuffer sbErr) {
        sbErr.setLength(0);
        try {
            ensureBasic(workGroup);
        } catch (Exception e) {
            sbErr.append("updateBasicTopToDb error: ").append(e.toString());
            return false;
        }
        return exec("updateBasicTopToDb", "update " + Table_basic + " set f_topTime = ? where f_id = ?",
                new Object[]{isTop ? System.currentTimeMillis() : 0, workGroup.getAccid()}, sbErr);
    }

    //消息提醒类型，没有会话时为正常提醒
    public int isIgnoreNotifyFromDb(String id, StringBuffer sbErr) {
        sbErr.setLength(0);
        Cursor cursor = null;
        try {
            cursor = m_DbChat.rawQuery("select f_isIgnoreNotify from " + Table_basic + " where f_id = ?", new String[]{id});
            // A missing session or a query error gives 0; 2 means mute, as in NOTIFY_MUTE.
            return cursor.moveToNext() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            sbErr.append("isIgnoreNotifyFromDb error: ").append(e.toString());
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same creation step as pinning, then stores type as given.
     */
    public boolean updateIsIgnoreNotifyToDb(WorkGroup workGroup, int type, StringBuffer sbErr) {
        sbErr.setLength(0);
        try {
            ensureBasic(workGroup);
        } catch (Exception e) {
            sbErr.append("updateIsIgnoreNotifyToDb error: ").append(e.toString());
            return false;
        }
        return exec("updateIsIgnoreNotifyToDb", "update " + Table_basic + " set f_isIgnoreNotify = ? where f_id = ?",
                new Object[]{type, workGroup.getAccid()}, sbErr);
    }

    //******************** 消息 **************************
    public boolean checkMessageExit(String id) {
        return exists(Table_message, id);
    }

    public boolean saveMessage(ChatMessage msg, StringBuffer sbErr) {
        sbErr.setLength(0);
        try {
            // Messages saved here always get f_isNew 0, and a row with the same id is replaced,
            // which also clears its new flag.
            m_DbChat.insertWithOnConflict(Table_message, null, messageValues(msg, false), SQLiteDatabase.CONFLICT_REPLACE);
            return true;
        } catch (Exception e) {
            sbErr.append("saveMessage error: ").append(e.toString());
            return false;
        }
    }

    /**
     * 分页取会话消息，新的在前；page 从 0 开始
     */
    public boolean getMessageListFromDb(List<ChatMessage> list, String sessionId, int page, StringBuffer sbErr) {
        sbErr.setLength(0);
        // Page 0 is the newest 20 messages; page 2 uses offset 40 and returns the 41st to 60th
        // counted from the newest.
        return queryMessages("f_sessionId = ? order by f_time desc limit ? offset ?",
                new String[]{sessionId, String.valueOf(PAGE_SIZE), String.valueOf(page * PAGE_SIZE)}, list, sbErr);
    }

    //全部新消息数，免打扰的会话不计
    public int getAllMessageNumFromDb() {
        Cursor cursor = null;
        try {
            // Counts messages with f_isNew 1 whose session is not muted; messages with no session
            // row still count. Any error gives 0.
            cursor = m_DbChat.rawQuery("select count(*) from " + Table_message + " m where m.f_isNew = 1 and not exists "
                    + "(select 1 from " + Table_basic + " b where b.f_id = m.f_sessionId and b.f_isIgnoreNotify = ?)",
                    new String[]{String.valueOf(NOTIFY_MUTE)});
            return cursor.moveToNext() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //会话的消息都已看过
    public boolean updateMessageIsNewByBasicID(String sessionId, StringBuffer sbErr) {
        // Clears the new flag for the whole session, removing its badge and its share of the total
        // count.
        return exec("updateMessageIsNewByBasicID", "update " + Table_message + " set f_isNew = 0 where f_sessionId = ?",
                new Object[]{sessionId}, sbErr);
    }

    public boolean deleteAllMessageByID(String sessionId, StringBuffer sbErr) {
        // Removes messages only; the session row stays.
        return exec("deleteAllMessageByID", "delete from " + Table_message + " where f_sessionId = ?", new Object[]{sessionId}, sbErr);
    }

    //删除会话中图片、视频、语音的本地文件
    public boolean deleteMediaLocalPath(String sessionId, StringBuffer sbErr) {
        // Deletes each file named in a non-empty f_localPath of the session, then clears the
        // column for the whole session, including rows whose file could not be deleted.
        sbErr.setLength(0);
        List<ChatMessage> list = new ArrayList<>();
        if (!queryMessages("f_sessionId = ? and f_localPath is not null and f_localPath != ''", new String[]{sessionId}, list, sbErr)) {
            return false;
        }
        for (ChatMessage msg : list) {
            File file = new File(msg.getLocalPath());
            if (file.exists()) {
                file.delete();
            }
        }
        return exec("deleteMediaLocalPath", "update " + Table_message + " set f_localPath = null where f_sessionId = ?",
                new Object[]{sessionId}, sbErr);
    }

    //用户换了头像时更新其全部消息的头像
    public boolean updateAllMessageIconByUserId(String iconUrl, int userType, String userId, StringBuffer sbErr) {
        // An empty icon or user id does nothing and reports success.
        if (TextUtils.isEmpty(iconUrl) || TextUtils.isEmpty(userId)) {
            sbErr.setLength(0);
            return true;
        }
        // Matches both user id and userType, so the same id with the other userType keeps its
        // icon.
        return exec("updateAllMessageIconByUserId", "update " + Table_message + " set f_iconUrl = ? where f_userid = ? and f_userType = ?",
                new Object[]{iconUrl, userId, userType}, sbErr);
    }

    public boolean updateMessageLocalPath(ChatMessage msg, StringBuffer sbErr) {
        // Writes the message's current local path by id; a null path stores NULL.
        return exec("updateMessageLocalPath", "update " + Table_message + " set f_localPath = ? where f_id = ?",
                new Object[]{msg.getLocalPath(), msg.getId()}, sbErr);
    }

    //消息所在会话的类型 1单聊 2群聊，没有时为0
    public int getChatTypeByMsgId(String msgId, StringBuffer sbErr) {
        sbErr.setLength(0);
        Cursor cursor = null;
        try {
            // Takes f_type from the message row; an unknown message id or a query error gives 0.
            cursor = m_DbChat.rawQuery("select f_type from " + Table_message + " where f_id = ?", new String[]{msgId});
            return cursor.moveToNext() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            sbErr.append("getChatTypeByMsgId error: ").append(e.toString());
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 更新分享消息的状态，acceptId 不为空时一并记下接收后的id
     */
    public boolean updateMessageIsSaveShareByID(int state, String acceptId, String msgId, StringBuffer sbErr) {
        // With an empty acceptId only the state changes, so any accepted id stored before is kept.
        if (TextUtils.isEmpty(acceptId)) {
            return exec("updateMessageIsSaveShareByID", "update " + Table_message + " set f_isSaveShare = ? where f_id = ?",
                    new Object[]{state, msgId}, sbErr);
        }
        return exec("updateMessageIsSaveShareByID", "update " + Table_message + " set f_isSaveShare = ?, f_shareAcceptedId = ? where f_id = ?",
                new Object[]{state, acceptId, msgId}, sbErr);
    }

    //语音已播放
    public boolean updateIsReadToDb(String msgId, StringBuffer sbErr) {
        // Sets f_isRead to 1 whatever its value was; updateIsReadByNoticeId uses it for notices
        // too.
        return exec("updateIsReadToDb", "update " + Table_message + " set f_isRead = 1 where f_id = ?", new Object[]{msgId}, sbErr);
    }

    //会话中的图片和视频，按时间先后
    public boolean getAllMediaMessageByBasicId(String sessionId, List<ChatMessage> list, StringBuffer sbErr) {
        sbErr.setLength(0);
        // Only image and video content types, oldest first, with no paging.
        return queryMessages("f_sessionId = ? and f_msgContentType in (?, ?) order by f_time asc",
                new String[]{sessionId, String.valueOf(MSG_TYPE_IMAGE), String.valueOf(MSG_TYPE_VIDEO)}, list, sbErr);
    }

    /**
     * 会话中的云查询分享，按筛选条件分页，page 从 0 开始
     */
    public boolean getAllCloudServiceMessageByBasicId(String sessionId, List<ChatMessage> list, CloudFilterBean filter,
                                                      int page, int pageSize, StringBuffer sbErr) {
        sbErr.setLength(0);
        // Always limited to this session and to cloud query shares.
        StringBuilder where = new StringBuilder("f_sessionId = ? and f_shareType = ?");
        List<String> args = new ArrayList<>();
        args.add(sessionId);
        args.add(String.valueOf(SHARE_TYPE_CLOUD));
        // Any userType other than 0 or 1 skips the sender condition.
        if (filter.getUserType() == 0 || filter.getUserType() == 1) {
            where.append(" and f_userType = ?");
            args.add(String.valueOf(filter.getUserType()));
        }
        List<String> states = new ArrayList<>();
        // Each chosen state adds one OR alternative: not saved is 0 or 4, saved is 1, cancelled is
        // 2 or 3. Choosing not saved and cancelled gives "(f_isSaveShare in (0, 4) or
        // f_isSaveShare in (2, 3))".
        if (filter.isNonw()) {
            states.add("f_isSaveShare in (0, 4)");
        }
        if (filter.isSaved()) {
            states.add("f_isSaveShare = 1");
        }
        if (filter.isCaceled()) {
            states.add("f_isSaveShare in (2, 3)");
        }
        if (!states.isEmpty()) {
            where.append(" and (").append(TextUtils.join(" or ", states)).append(")");
        }
        where.append(filter.getTimeSort() == SortType.Asc ? " order by f_time asc" : " order by f_time desc");
        where.append(" limit ? offset ?");
        args.add(String.valueOf(pageSize));
        // Page 1 with pageSize 10 skips the first 10 rows.
        args.add(String.valueOf(page * pageSize));
        return queryMessages(where.toString(), args.toArray(new String[0]), list, sbErr);
    }

    /**
     * 群里最后一条置顶且未读的公告，找到时填入 notice，没有时 notice 不变
     */
    public boolean getLastNoticeIsTopAndNotRead(ChatMessage notice, String sessionId, StringBuffer sbErr) {
        sbErr.setLength(0);
        List<ChatMessage> list = new ArrayList<>();
        // Candidates are notices with f_isRead other than 1, newest first. The first whose JSON
        // has isTop true wins, so only the newest pinned unread notice is copied.
        if (!queryMessages("f_sessionId = ? and f_shareType = ? and f_isRead != 1 order by f_time desc",
                new String[]{sessionId, String.valueOf(SHARE_TYPE_NOTICE)}, list, sbErr)) {
            return false;
        }
        for (ChatMessage msg : list) {
            try {
                // Copies only the id, share JSON, share id and time into notice; its other fields
                // keep their values. A notice whose JSON does not parse is skipped, and true is
                // returned whether or not one was found.
                if (new JSONObject(msg.getShareJson()).optBoolean("isTop")) {
                    notice.setId(msg.getId());
                    notice.setShareJson(msg.getShareJson());
                    notice.setShareId(msg.getShareId());
                    notice.setTime(msg.getTime());
                    return true;
                }
            } catch (Exception e) {
                // 内容不是JSON的公告跳过
            }
        }
        return true;
    }

    //看过的公告设为已读
    public boolean updateIsReadByNoticeId(String noticeId, StringBuffer sbErr) {
        sbErr.setLength(0);
        List<ChatMessage> list = new ArrayList<>();
        // Scans notice messages in every session, so a notice is marked read wherever it was
        // stored.
        if (!queryMessages("f_shareType = ?", new String[]{String.valueOf(SHARE_TYPE_NOTICE)}, list, sbErr)) {
            return false;
        }
        String id = noticeId == null ? "" : noticeId;
        for (ChatMessage msg : list) {
            String jsonId = "";
            try {
                jsonId = new JSONObject(msg.getShareJson()).optString("id");
            } catch (Exception e) {
                // 内容不是JSON时只比较分享id
            }
            // A message matches when the id key in its share JSON or its share id equals noticeId.
            if (id.equals(jsonId) || id.equals(msg.getShareId() == null ? "" : msg.getShareId())) {
                // Stops at the first failed update, and any matches already updated stay marked.
                if (!updateIsReadToDb(msg.getId(), sbErr)) {
                    return false;
                }
            }
        }
        return true;
    }
}
