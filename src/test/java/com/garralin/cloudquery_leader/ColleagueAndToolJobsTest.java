/*
 * Robolectric tests for colleagues, chat, messages and notices, signatures, help, the H5 bridge,
 * QR joining and error logging. Each test drives real screens against the stub server started by
 * AppDriver. Tests seed server rows with AppServer.insert or place files in AppServer.files(), log
 * in, and walk the screens with the view helpers below. They then assert on server rows, the local
 * chat or gallery databases, files, or on-screen text. IM traffic goes through the SDK's
 * in-process hub. After every test the hub, the app's database managers and the whole static app
 * directory are reset, because all tests share that directory.
 */
package com.garralin.cloudquery_leader;

import static com.garralin.cloudquery_leader.AppDriver.clickText;
import static com.garralin.cloudquery_leader.AppDriver.next;
import static com.garralin.cloudquery_leader.AppDriver.screenText;
import static com.garralin.cloudquery_leader.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.AudioManager;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.help.HelpActivity;
import com.garralin.cloudquery_leader.help.HelpAnswerActivity;
import com.garralin.cloudquery_leader.message.MessageActivity;
import com.garralin.cloudquery_leader.message.MessageDetailActivity;
import com.garralin.cloudquery_leader.message.TaskAssignActivity;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import com.garralin.cloudquery_leader.workmate.CreateWorkGroupActivity;
import com.garralin.cloudquery_leader.workmate.NoticeDetailActivity;
import com.garralin.cloudquery_leader.workmate.NoticeListActivity;
import com.garralin.cloudquery_leader.workmate.PeopleListActivity;
import com.garralin.cloudquery_leader.workmate.PersonalDetailActivity;
import com.garralin.cloudquery_leader.workmate.QuickSnapSelectActivity;
import com.garralin.cloudquery_leader.workmate.SearchPersonalActivity;
import com.garralin.cloudquery_leader.workmate.WorkGroupDetailActivity;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.zxing.android.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimHub;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.media.Media;
import app.media.PickerActivity;
import stubserver.AppServer;

/** Colleagues, chat, calls, messages, punch-in, help, H5, tools and logs. */
@RunWith(RobolectricTestRunner.class)
public class ColleagueAndToolJobsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
        // 下一个测试从空的本地数据和 IM 记录开始（应用目录是静态的，各测试共用）
        ((SurveyApp) RuntimeEnvironment.getApplication()).clearDbManager();
        NimHub.reset();
        // Deletes the shared app directory, including its files, so a file left by one test cannot
        // satisfy another test's wait.
        delete(new File(PubDef.APP_PATH));
    }

    private static String readUtf8(File f) {
        try {
            // Reads the whole file as UTF-8. Checked exceptions are wrapped so the helper can be
            // used inside waitFor lambdas.
            return new String(Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void delete(File f) {
        // Children are deleted first, because File.delete only removes empty directories. A plain
        // file has no children, and failed deletes are ignored.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** MainActivity, the user page, "my work group": the contacts screen. */
    private static ContactsActivity openContacts(MainActivity main) {
        main.findViewById(R.id.map_user_iv).performClick();
        // The user page is built after the click, so the work-group entry is waited for.
        waitFor(() -> main.findViewById(R.id.ll_myworkgroup) != null, 5000);
        main.findViewById(R.id.ll_myworkgroup).performClick();
        return next(main, ContactsActivity.class, 5000);
    }

    /** The contacts tab, once the departments from the server show. */
    private static View departments(ContactsActivity contacts) {
        contacts.findViewById(R.id.tv_tab_contacts).performClick();
        // textOf gathers every text in the recycler, so the wait passes as soon as any row shows
        // the unit name.
        waitFor(() -> contacts.findViewById(R.id.recycler_dep) != null
                && textOf(contacts.findViewById(R.id.recycler_dep)).contains("测试单位"), 10000);
        return contacts.findViewById(R.id.recycler_dep);
    }

    /** Contacts tab, the department, the colleague, "send message": the chat with the colleague. */
    private static ChatActivity chatWithColleague(MainActivity main) {
        ContactsActivity contacts = openContacts(main);
        assertTrue(clickItem(departments(contacts), "测试单位"));
        // Each next waits up to 5 s for the screen that the previous click started.
        PeopleListActivity people = next(contacts, PeopleListActivity.class, 5000);
        waitFor(() -> screenText(people).contains("同事甲"), 5000);
        assertTrue(clickItem(people.getWindow().getDecorView(), "同事甲"));
        PersonalDetailActivity detail = next(people, PersonalDetailActivity.class, 5000);
        detail.findViewById(R.id.btn_send_msg).performClick();
        return next(detail, ChatActivity.class, 5000);
    }

    /** Follows a screen the app starts for a result. */
    private static <T extends Activity> T nextForResult(Activity from, Class<T> cls) {
        // peek leaves the intent queued, so next can still follow it. The assertion checks that
        // cls was started for a result rather than plainly.
        ShadowActivity.IntentForResult sent = shadowOf(from).peekNextStartedActivityForResult();
        assertTrue(sent != null && sent.intent.getComponent().getClassName().equals(cls.getName()));
        return next(from, cls, 5000);
    }

    /** Clicks the list item (the nearest ancestor that listens for clicks) that shows the text. */
    private static boolean clickItem(View root, String text) {
        // At a TextView showing exactly the text, climbs to the nearest ancestor with a click
        // listener and clicks it. Unlike the visibility-aware finders, views that are not visible
        // are searched too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        // If the match had no clickable ancestor the search carries on through the remaining
        // siblings, so a later match can still be clicked.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickItem(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks the row of a list view that shows the text, as a tap on it does. */
    private static boolean clickRow(AbsListView list, String text) {
        // Only rows currently attached as children are searched, so a row scrolled out of view is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (textOf(row).contains(text)) {
                // Child index and adapter position differ once the list has scrolled, so the row
                // is mapped to its position. performItemClick then runs the list's item listener
                // with that position and its id.
                int pos = list.getPositionForView(row);
                return list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
            }
        }
        return false;
    }

    private static String textOf(View v) {
        // Joins each TextView's text followed by \n in depth-first order, including views that are
        // not visible.
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(textOf(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The app's own start of another screen for a result (the latest one when started is null), answered. */
    private static void answer(Activity from, Class<?> started, int resultCode, Intent data) {
        ShadowActivity.IntentForResult sent;
        // Takes queued started-for-result intents one by one. Each intent that does not match is
        // discarded. A null started accepts the first intent that is taken.
        while ((sent = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (started == null || sent.intent.getComponent() != null && sent.intent.getComponent().getClassName().equals(started.getName())) {
                // Delivers resultCode and data to the activity as the result of that intent, which
                // reaches its onActivityResult.
                shadowOf(from).receiveResult(sent.intent, resultCode, data);
                return;
            }
        }
        // Runs when the queue ran out without a match.
        throw new AssertionError("not started: " + started);
    }

    private static List<ChatMessage> stored(Activity a, String accid) {
        List<ChatMessage> list = new ArrayList<>();
        // Reads the messages stored locally for the conversation with accid, starting at offset 0.
        // Error text goes to a buffer that is discarded.
        ChatDbManager.getInstance(a).getMessageListFromDb(list, accid, 0, new StringBuffer());
        return list;
    }

    // ======================== 32 contacts and groups ========================

    @Test
    public void contactsListTheUnitsPeopleAndWorkGroups() {
        // A group owned by the colleague 1002, with the logged-in user 1001 as a member, so it
        // appears under the user's groups.
        AppServer.insert("workGroup", JSONObject.parseObject("{\"workId\":\"wg1\",\"accid\":\"teamwg1\",\"name\":\"巡查一组\","
                + "\"type\":3,\"ownerId\":\"1002\",\"members\":[\"1001\",\"1002\"]}"));
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        ContactsActivity contacts = openContacts(main);
        // The department tab also lists the 我的好友 entry.
        assertTrue(textOf(departments(contacts)).contains("我的好友"));
        contacts.findViewById(R.id.tv_tab_group).performClick();
        waitFor(() -> screenText(contacts).contains("巡查一组"), 5000);
    }

    @Test
    public void createWorkGroupWithColleague() {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        ContactsActivity contacts = openContacts(main);
        contacts.findViewById(R.id.tv_tab_group).performClick();
        contacts.findViewById(R.id.btn_create_group).performClick();
        // The create screen must be started for a result, which nextForResult verifies.
        CreateWorkGroupActivity create = nextForResult(contacts, CreateWorkGroupActivity.class);
        AbsListView list = create.findViewById(R.id.elv_contacts);
        waitFor(() -> textOf(list).contains("同事甲"), 5000);
        // The colleague row is an adapter item, so clickRow selects it through the list's item
        // listener.
        assertTrue(clickRow(list, "同事甲"));
        ((EditText) create.findViewById(R.id.et_group_name)).setText("东湖核查组");
        assertTrue(clickText(create.getWindow().getDecorView(), "确定"));
        // Confirming the group opens its chat straight away.
        ChatActivity chat = next(create, ChatActivity.class, 5000);
        JSONObject group = AppServer.rows("workGroup").getJSONObject(AppServer.rows("workGroup").size() - 1);
        assertEquals("东湖核查组", group.getString("name"));
        // The stored members are the creator and the chosen colleague, in that order.
        assertEquals("[\"1001\",\"1002\"]", group.getJSONArray("members").toJSONString());
        assertTrue(screenText(chat).contains("东湖核查组"));
    }

    @Test
    public void searchColleagueByPhoneAndApplyAsFriend() {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        ContactsActivity contacts = openContacts(main);
        contacts.findViewById(R.id.view_search).performClick();
        SearchPersonalActivity search = next(contacts, SearchPersonalActivity.class, 5000);
        search.findViewById(R.id.ll_search_main_personal).performClick();
        ((EditText) search.findViewById(R.id.et_search)).setText("13800000001");
        // A search by phone number opens the found colleague's detail directly.
        search.findViewById(R.id.tv_search_confirm).performClick();
        PersonalDetailActivity detail = next(search, PersonalDetailActivity.class, 5000);
        assertTrue(screenText(detail).contains("同事甲"));
        detail.findViewById(R.id.btn_add_friend).performClick();
        waitFor(() -> !AppServer.rows("friend").isEmpty(), 5000);
        JSONObject apply = AppServer.rows("friend").getJSONObject(0);
        assertEquals("1001", apply.getString("userId"));
        assertEquals("1002", apply.getString("friendId"));
        // The application is stored with the user as applicant, the colleague as target, and
        // status 0.
        assertEquals(0, apply.getIntValue("friendApplyStatus"));
    }

    // ======================== 33 chat ========================

    @Test
    public void chatSendsTextAndKeepsIt() {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        ChatActivity chat = chatWithColleague(main);
        EditText box = chat.findViewById(R.id.et_send);
        box.setText("现场已核实");
        chat.findViewById(R.id.bt_send).performClick();
        // text typed before the send completes stays in the box and is not what gets stored
        box.setText("待补拍");
        // Waits until the send has been stored locally for the conversation with 1002.
        waitFor(() -> !stored(chat, "1002").isEmpty(), 5000);
        assertEquals("现场已核实", stored(chat, "1002").get(0).getContent());
        assertTrue(screenText(chat).contains("现场已核实"));
        // The box keeps the text typed after sending.
        assertEquals("待补拍", box.getText().toString());
    }

    @Test
    public void chatSendsPictureFromAlbum() throws Exception {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        ChatActivity chat = chatWithColleague(main);
        // A small real PNG in the cache gives the chat a picture file to send.
        File pic = new File(chat.getCacheDir(), "site.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.iv_add).performClick();
        chat.findViewById(R.id.ly_album).performClick();
        ArrayList<Media> chosen = new ArrayList<>();
        chosen.add(new Media(pic.getPath(), pic.getName(), pic.lastModified(), 1, pic.length(), 0));
        // Answers the picker the chat started, returning the chosen media under select_result with
        // the result code the picker is expected to send.
        answer(chat, PickerActivity.class, 19901026, new Intent().putParcelableArrayListExtra("select_result", chosen));
        waitFor(() -> !stored(chat, "1002").isEmpty(), 5000);
        ChatMessage sent = stored(chat, "1002").get(0);
        assertEquals("[图片]", sent.getContent());
        // The local path and the path inside the image URL must both name existing files.
        assertTrue(new File(sent.getLocalPath()).isFile());
        assertTrue(sent.getImageUrl(), new File(Uri.parse(sent.getImageUrl()).getPath()).isFile());
    }

    @Test
    public void chatSendsVoiceRecording() throws Exception {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        ChatActivity chat = chatWithColleague(main);
        // Recording needs RECORD_AUDIO. The media-info provider makes every source report 3000 ms,
        // which becomes the message's time length.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        chat.findViewById(R.id.iv_audio_switch).performClick();
        AudioRecordButton button = chat.findViewById(R.id.audioRecord_bt);
        // Pressing the button starts recording into the audio manager's current file.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // 话筒录下的声音
        String recorded = AudioManager.getInstance(null).getCurrentFilePath();
        // Gives the recording file four bytes of content, so a non-empty file exists when it is
        // sent.
        Files.write(new File(recorded).toPath(), new byte[]{1, 2, 3, 4});
        // Advances the main looper's clock by 3 s, so the press lasts that long before release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The UP is timed at the advanced uptime, which ends the recording and sends it.
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> !stored(chat, "1002").isEmpty(), 5000);
        ChatMessage sent = stored(chat, "1002").get(0);
        assertEquals(3000, sent.getTimeLength());
        assertTrue(sent.getImageUrl(), new File(Uri.parse(sent.getImageUrl()).getPath()).isFile());
    }

    @Test
    public void chatSharesAQuickSnap() {
        // 巡查员可分享（社会公众角色看不到分享入口）
        MainActivity main = AppDriver.loginToMain("inspector", AppDriver.PASSWORD);
        // 本人此前拍的一条随手拍
        Gallery snap = new Gallery();
        snap.setId("snap-001");
        snap.setGalleryName("路边新建厂房");
        snap.setName("东湖区");
        snap.setType("土地违法巡查");
        snap.setGalleryType(909);
        // Creation and modification times are epoch milliseconds written as strings.
        snap.setCreatTime(String.valueOf(System.currentTimeMillis()));
        snap.setLastModifyTime(snap.getCreatTime());
        // The snap is saved locally, so the share picker can list it.
        assertTrue(GalleryDbManager.getInstance(main).saveAndUpdateGalleryFromDb(snap, false, new StringBuffer()));
        ChatActivity chat = chatWithColleague(main);
        chat.findViewById(R.id.iv_add).performClick();
        // The share entry in the chat's add panel is visible for this role.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_quick_snap).getVisibility());
        chat.findViewById(R.id.iv_quick_snap).performClick();
        QuickSnapSelectActivity select = next(chat, QuickSnapSelectActivity.class, 5000);
        ViewGroup list = select.findViewById(R.id.snap_recycler);
        waitFor(() -> textOf(list).contains("路边新建厂房"), 5000);
        // Selects the snap by the left tick view in the row that shows its name.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains("路边新建厂房")) {
                list.getChildAt(i).findViewById(R.id.select_iv_left).performClick();
            }
        }
        select.findViewById(R.id.title_right_send_tv).performClick();
        waitFor(() -> !stored(chat, "1002").isEmpty(), 5000);
        // Sharing creates one server share row for the snap, addressed only to 1002.
        JSONObject share = AppServer.rows("share").getJSONObject(0);
        assertEquals("snap-001", share.getString("dataId"));
        assertEquals("[\"1002\"]", share.getJSONArray("targets").toJSONString());
        ChatMessage sent = stored(chat, "1002").get(0);
        // The stored chat message points to that share row by its server id, with share type 1.
        assertEquals(1, sent.getShareType());
        assertEquals(share.getString("id"), sent.getShareId());
    }

    @Test
    public void chatReceivesTextFromColleague() {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        ChatActivity chat = chatWithColleague(main);
        // 同事在自己的设备上发来一条消息
        NIMClient.getService(AuthService.class).login(new LoginInfo("1002", "im1002"));
        IMMessage msg = MessageBuilder.createTextMessage("1001", SessionTypeEnum.P2P, "请到东湖区核查");
        Map<String, Object> ext = new HashMap<>();
        // The remote extension carries the sender's id and names alongside the text.
        ext.put("userId", "1002");
        ext.put("userName", "同事甲");
        ext.put("name", "同事甲");
        msg.setRemoteExtension(ext);
        NIMClient.getService(MsgService.class).sendMessage(msg, false);
        NIMClient.getService(AuthService.class).login(new LoginInfo("1001", "im1001"));
        waitFor(() -> screenText(chat).contains("请到东湖区核查"), 5000);
        assertEquals("请到东湖区核查", stored(chat, "1002").get(0).getContent());
    }

    // ======================== 35 messages and notices ========================

    @Test
    public void systemMessageIsPulledListedAndOpened() {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        // Waits until the server's first message row is marked received after login.
        waitFor(() -> AppServer.rows("message").getJSONObject(0).getIntValue("received") == 1, 5000);
        main.findViewById(R.id.map_user_iv).performClick();
        main.findViewById(R.id.user_message).performClick();
        MessageActivity messages = next(main, MessageActivity.class, 5000);
        AbsListView list = messages.findViewById(R.id.activity_message_lv);
        waitFor(() -> textOf(list).contains("欢迎使用"), 5000);
        // Message rows are adapter items, so clickRow opens the one that shows the title.
        assertTrue(clickRow(list, "欢迎使用"));
        MessageDetailActivity detail = next(messages, MessageDetailActivity.class, 5000);
        assertTrue(screenText(detail), screenText(detail).contains("遇到问题可在“帮助”中反馈"));
    }

    @Test
    public void taskAssignmentIsDownloadedImportedAndListed() {
        // 服务器为本人下发一个任务文件
        File taskFile = new File(AppServer.files(), "task-dh.db");
        // Builds a SQLite task file with one spot in tb_app_task inside the stub server's files
        // folder.
        SQLiteDatabase taskDb = SQLiteDatabase.openOrCreateDatabase(taskFile, null);
        taskDb.execSQL("create table tb_app_task (f_id, f_tbbh, f_tbmj, f_xzqdm, f_xzqmc, f_createtime, f_assigntime, f_state, f_shape,"
                + " f_name, f_tblx, f_bizid)");
        taskDb.execSQL("insert into tb_app_task values ('tb-001', '001', 12.5, '360102', '东湖区', '2024-01-05 08:00:00',"
                + " '2024-01-05 09:00:00', '0', 'POLYGON((115.89 28.68, 115.9 28.68, 115.9 28.69, 115.89 28.68))', '东湖区图斑核查', '1', '3')");
        taskDb.close();
        // The message's data names the file's path on the server, and received 0 marks it as not
        // yet delivered.
        AppServer.insert("message", JSONObject.parseObject("{\"userId\":\"1001\",\"kind\":\"task\",\"type\":2,\"action\":8,"
                + "\"title\":\"督察执法任务下发\",\"content\":\"东湖区图斑核查已下发\",\"time\":\"1704420000000\","
                + "\"data\":\"/files/task-dh.db\",\"taskOrigType\":1,\"taskOrigId\":\"t1\",\"received\":0}"));
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        Gallery tb = new Gallery();
        // The import has finished once the spot tb-001 can be read from the local gallery
        // database.
        waitFor(() -> GalleryDbManager.getInstance(main).getYbrwTbByIdFromDb("tb-001", tb, new StringBuffer()) && tb.getId() != null, 10000);
        assertEquals("东湖区", tb.getXzqmc());
        ContactsActivity contacts = openContacts(main);
        waitFor(() -> textOf(contacts.findViewById(R.id.recycler_workmate_msg)).contains("工作任务消息"), 5000);
        // 两行的时间与消息列表一样显示为日期时间
        SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String rows = textOf(contacts.findViewById(R.id.recycler_workmate_msg));
        assertTrue(rows, rows.contains(shown.format(new Date(1704067200000L))) && rows.contains(shown.format(new Date(1704420000000L))));
        assertTrue(clickItem(contacts.findViewById(R.id.recycler_workmate_msg), "工作任务消息"));
        TaskAssignActivity assign = next(contacts, TaskAssignActivity.class, 5000);
        waitFor(() -> screenText(assign).contains("东湖区图斑核查已下发"), 5000);
    }

    @Test
    public void workGroupNoticeIsListedAndOpened() {
        AppServer.insert("workGroup", JSONObject.parseObject("{\"workId\":\"wg1\",\"accid\":\"teamwg1\",\"name\":\"巡查一组\","
                + "\"type\":3,\"ownerId\":\"1002\",\"members\":[\"1001\",\"1002\"]}"));
        AppServer.insert("notice", JSONObject.parseObject("{\"id\":\"nt1\",\"workId\":\"wg1\",\"title\":\"本周巡查安排\","
                + "\"content\":\"周三前完成东湖区巡查\",\"author\":\"同事甲\",\"createTime\":1704420000000,\"top\":false}"));
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        ContactsActivity contacts = openContacts(main);
        contacts.findViewById(R.id.tv_tab_group).performClick();
        waitFor(() -> screenText(contacts).contains("巡查一组"), 5000);
        // The group row shows its member count in full-width brackets, 2 here, so the whole label
        // is matched.
        assertTrue(clickItem(contacts.findViewById(R.id.fl_fragment), "巡查一组（2）"));
        ChatActivity chat = next(contacts, ChatActivity.class, 5000);
        // title_group_iv is a field of ChatActivity and is clicked directly.
        chat.title_group_iv.performClick();
        WorkGroupDetailActivity group = next(chat, WorkGroupDetailActivity.class, 5000);
        group.findViewById(R.id.ly_notice).performClick();
        NoticeListActivity notices = next(group, NoticeListActivity.class, 5000);
        waitFor(() -> screenText(notices).contains("本周巡查安排"), 5000);
        // 侧滑菜单的删除先收起菜单，再问是否删除
        notices.findViewById(R.id.btnDelete).performClick();
        // Delete first asks for confirmation. Dismissing the dialog keeps the notice for the tap
        // below.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(clickItem(notices.findViewById(R.id.recycler_notice_list), "本周巡查安排"));
        NoticeDetailActivity detail = next(notices, NoticeDetailActivity.class, 5000);
        waitFor(() -> screenText(detail).contains("周三前完成东湖区巡查"), 5000);
    }

    // ======================== 36 signatures ========================

    @Test
    public void signaturePadSavesTheSignatureOfAPatrolSpot() {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        main.findViewById(R.id.bottom_task).performClick();
        // Helpers from DailyTaskJobsTest open the 日常巡查 list and reach the new spot's form.
        DailyTaskJobsTest.clickRow(main, "日常巡查");
        waitFor(() -> main.uiMgr.getDailyTaskTbListMgr().isLayoutInStack(), 5000);
        DailyTaskJobsTest.shown(main, R.id.task_tb_list_bottom_add).performClick();
        waitFor(() -> DailyTaskJobsTest.shown(main, R.id.etName) != null, 5000);
        ((TextView) DailyTaskJobsTest.shown(main, R.id.etName)).setText("八一广场巡查");
        DailyTaskJobsTest.shown(main, R.id.wy_snap_detail).performClick();
        waitFor(() -> DailyTaskJobsTest.shown(main, R.id.sign_view) != null, 5000);
        DailyTaskJobsTest.shown(main, R.id.sign_view).performClick();
        SignActivity sign = next(main, SignActivity.class, 5000);
        // 在签名板上写一笔
        View pad = sign.findViewById(R.id.sign_view);
        // One stroke. Down, move and up with rising event times give the pad a line to keep.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 20, 0));
        sign.findViewById(R.id.ok).performClick();
        assertTrue(sign.isFinishing());
        main.onBackPressed();
        waitFor(() -> DailyTaskJobsTest.shown(main, R.id.task_tb_list_bottom_add) != null, 5000);
        List<TaskXcJgPrj> prjs = new ArrayList<>();
        // Reads every patrol project with no filter. The new spot is looked up under the first
        // one.
        GalleryDbManager.getInstance(main).getRcxcPrjsFromDb(prjs, null, "", -1, new StringBuffer());
        TaskXcJgTb tb = new TaskXcJgTb();
        assertTrue(GalleryDbManager.getInstance(main).getRcxcTbsByPrjIdFromDb(prjs.get(0).getId(), tb, new StringBuffer()));
        // The signature is stored Base64-encoded. Decoding it into a bitmap of nonzero width shows
        // that an image was saved.
        byte[] picture = Base64.decode(tb.getSign(), Base64.DEFAULT);
        assertTrue(BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth() > 0);
    }

    // ======================== 37 help ========================

    @Test
    public void helpRecordOpensTheAnswer() {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        main.findViewById(R.id.map_help_iv).performClick();
        HelpActivity help = next(main, HelpActivity.class, 5000);
        help.findViewById(R.id.tv_record).performClick();
        // The records are fetched after the tab opens, so the question is waited for.
        waitFor(() -> screenText(help).contains("离线地图在哪里下载？"), 5000);
        assertTrue(clickItem(help.findViewById(R.id.problem_recyclerview), "离线地图在哪里下载？"));
        HelpAnswerActivity answer = next(help, HelpAnswerActivity.class, 5000);
        waitFor(() -> screenText(answer).contains("在“离线地图”中选择城市后点击下载。"), 5000);
    }

    @Test
    public void helpSendsFeedback() {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        main.findViewById(R.id.map_help_iv).performClick();
        HelpActivity help = next(main, HelpActivity.class, 5000);
        ((EditText) help.findViewById(R.id.et_problem_content)).setText("卫星图无法加载");
        ((TextView) help.findViewById(R.id.tv_problem_severity)).setText("严重");
        help.findViewById(R.id.bt_problem_send).performClick();
        // The server already holds one feedback row, so the new one is the second, at index 1.
        waitFor(() -> AppServer.rows("feedback").size() == 2, 5000);
        JSONObject sent = AppServer.rows("feedback").getJSONObject(1);
        assertEquals("卫星图无法加载", sent.getString("content"));
        // The severity 严重 is sent as level 2.
        assertEquals(2, sent.getIntValue("level"));
    }

    // ======================== 38 H5 ========================

    @Test
    public void h5PageLoadsAndItsScriptClosesIt() {
        // The web app's URL contains the {userid} placeholder. The assertion below expects the app
        // to fill it with 1001.
        AppServer.insert("webApp", JSONObject.parseObject("{\"tag\":\"TUDIFENLEI\",\"url\":\"" + AppServer.url()
                + "/files/guide.txt?user={userid}\"}"));
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        main.findViewById(R.id.bottom_news).performClick();
        // The news tab opens a popup window whose content holds the land-classification button.
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_tudifenlei).performClick();
        WebH5Activity h5 = next(main, WebH5Activity.class, 5000);
        WebView web = h5.findViewById(R.id.web_view);
        // Loading starts after the activity is created, so the loaded URL is waited for.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 5000);
        assertEquals(AppServer.url() + "/files/guide.txt?user=1001", shadowOf(web).getLastLoadedUrl());
        assertTrue(screenText(h5).contains("土地分类"));
        // 页面脚本调用 landprotect.close()
        ((WebH5Activity) shadowOf(web).getJavascriptInterface("landprotect")).close();
        waitFor(h5::isFinishing, 5000);
    }

    /** The H5 pages' database gives back a 64-bit integer and a double as stored, and once closed answers empty. */
    @Test
    public void h5DatabaseReturnsStoredNumbers() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "h5db");
        app.storage.H5SqliteDatabase db = new app.storage.H5SqliteDatabase(dir.getAbsolutePath(), "survey.db");
        long[] code = {1};
        // code starts at 1, so the assertion of 0 shows that the open callback ran and reported 0.
        db.open(true, (c, m) -> { code[0] = c; return kotlin.Unit.INSTANCE; });
        assertEquals(0, code[0]);
        db.execSql("create table spot(id integer, lon real)", (c, m) -> kotlin.Unit.INSTANCE);
        db.execSql("insert into spot values(3000000000, 116.397128)", (c, m) -> kotlin.Unit.INSTANCE);
        org.json.JSONObject row = db.queryRows("select id, lon from spot", new String[0], new String[0]).optJSONObject(0);
        // 3000000000 exceeds Integer.MAX_VALUE (2147483647). Reading back 3000000000L therefore
        // shows the value was not cut to 32 bits.
        assertEquals(3000000000L, row.optLong("id"));
        // The double is compared with zero tolerance, so it must come back unchanged.
        assertEquals(116.397128, row.optDouble("lon"), 0.0);
        db.close();
        // After close, a query answers with an empty array.
        assertEquals(0, db.queryRows("select id from spot", new String[0], new String[0]).length());
    }

    /** A page's download saves the file and answers; a POST download that fails answers with its error. */
    @Test
    public void h5DownloadSavesTheFileAndAnswersItsError() throws Exception {
        // Only plan.txt exists on the server, so the later download of gone.txt fails with 404.
        Files.write(new File(AppServer.files(), "plan.txt").toPath(), "整改方案".getBytes("UTF-8"));
        // A bare activity hosts the web view that receives the answers.
        Activity host = org.robolectric.Robolectric.setupActivity(Activity.class);
        com.rennolia.xwebview.XWebView page = new com.rennolia.xwebview.XWebView(host, org.robolectric.Robolectric.buildAttributeSet().build());
        host.setContentView(page);
        // 页面调用的下载接口，答复回到页面
        jsbridge.DownloadSdk sdk = new jsbridge.DownloadSdk(RuntimeEnvironment.getApplication(), page);
        File dir = new File(PubDef.APP_PATH, "h5");
        // The answer reaches the page as evaluated JavaScript that names the call key k1.
        sdk.send2ServerGetDownload("k1", AppServer.url() + "/files/plan.txt", dir.getPath(), "plan.txt", false);
        waitFor(() -> answered(page, "k1"), 5000);
        assertEquals("整改方案", readUtf8(new File(dir, "plan.txt")));
        sdk.send2ServerPostDownload("k2", AppServer.url() + "/files/gone.txt", "[]", "form", dir.getPath(), "gone.txt", false);
        waitFor(() -> answered(page, "k2"), 5000);
        // The failed POST download is answered with its HTTP error code in the script.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("错误码:404"));
    }

    /** A page's request is answered, and the request log, which holds its headers, is kept in the app's own files. */
    @Test
    public void h5RequestLogIsKeptInTheAppsFiles() throws Exception {
        Activity host = org.robolectric.Robolectric.setupActivity(Activity.class);
        com.rennolia.xwebview.XWebView page = new com.rennolia.xwebview.XWebView(host, org.robolectric.Robolectric.buildAttributeSet().build());
        host.setContentView(page);
        jsbridge.JsHttpSdk sdk = new jsbridge.JsHttpSdk(RuntimeEnvironment.getApplication(), page);
        // Sets a token header for later requests. The request log is expected to record it.
        sdk.httpSetHeads("k1", "[{\"key\":\"token\",\"value\":\"h5-token-1001\"}]");
        sdk.send2ServerGet("k2", AppServer.url() + "/files/guide.txt");
        waitFor(() -> answered(page, "k2"), 5000);
        // The log is named by the current date in yyyy-MM-dd followed by _h5log.txt.
        String log = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + "_h5log.txt";
        assertTrue(readUtf8(new File(RuntimeEnvironment.getApplication().getFilesDir(), log)).contains("h5-token-1001"));
        File shared = new File(Environment.getExternalStorageDirectory(), log);
        // The copy on external storage must be absent or must not contain the token.
        assertTrue(!shared.exists() || !readUtf8(shared).contains("h5-token-1001"));
    }

    /** Whether the web view has run its answer to the call. */
    private static boolean answered(WebView page, String funKey) {
        // Runs main-looper tasks due within 1 ms, so a posted evaluation has run before the script
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        String script = shadowOf(page).getLastEvaluatedJavascript();
        // The call key appears in double quotes in the answer script.
        return script != null && script.contains("\"" + funKey + "\"");
    }

    // ======================== 39 QR scan ========================

    @Test
    public void scanWorkGroupQrCodeJoinsTheGroup() throws Exception {
        AppServer.insert("workGroup", JSONObject.parseObject("{\"workId\":\"wg2\",\"accid\":\"teamwg2\",\"name\":\"巡查二组\","
                + "\"type\":3,\"ownerId\":\"1002\",\"members\":[\"1002\"]}"));
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        // 同事出示的工作组二维码
        BitMatrix matrix = new QRCodeWriter().encode("workGroup:wg2", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap code = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File picture = new File(main.getCacheDir(), "group-qr.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContactsActivity contacts = openContacts(main);
        contacts.findViewById(R.id.view_search).performClick();
        SearchPersonalActivity search = next(contacts, SearchPersonalActivity.class, 5000);
        search.findViewById(R.id.ll_search_main_scan).performClick();
        // Keeps the intent the search screen sent for the scan. Robolectric does not pass results
        // between activities, so the capture screen's result is delivered to the search screen by
        // hand further down.
        Intent scan = shadowOf(search).peekNextStartedActivityForResult().intent;
        CaptureActivity capture = nextForResult(search, CaptureActivity.class);
        assertTrue(clickText(capture.getWindow().getDecorView(), "相册"));
        // Answers the album request with the picture's file Uri, and the capture screen decodes it
        // and finishes.
        answer(capture, null, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(capture.isFinishing());
        shadowOf(search).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> AppServer.rows("workGroup").getJSONObject(AppServer.rows("workGroup").size() - 1)
                .getJSONArray("members").contains("1001"), 5000);
    }

    // ======================== 40 logs ========================

    @Test
    public void brokenTaskFileIsLoggedAndLeftForRetry() throws Exception {
        // A file that is not a SQLite database makes the import fail.
        Files.write(new File(AppServer.files(), "task-bad.db").toPath(), "not a task database".getBytes("UTF-8"));
        AppServer.insert("message", JSONObject.parseObject("{\"id\":\"msg-bad\",\"userId\":\"1001\",\"kind\":\"task\",\"type\":2,"
                + "\"action\":8,\"title\":\"督察执法任务下发\",\"content\":\"任务已下发\",\"time\":\"1704420000000\","
                + "\"data\":\"/files/task-bad.db\",\"taskOrigType\":1,\"taskOrigId\":\"t2\",\"received\":0}"));
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        // The error log is named by user id, today's date as yyyyMMdd, and the .cr extension.
        File errors = new File(PubDef.ERROR_LOG_DIR, "1001_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".cr");
        waitFor(() -> errors.isFile() && readUtf8(errors).contains("importDailyTask error"), 10000);
        List<PubDef.GwMessage> pending = new ArrayList<>();
        // The message is still listed as not handled, so the import can be tried again.
        assertTrue(UserDbManager.getInstance(main).getNotHandledDczfMessageList(2, pending, new StringBuffer()));
        assertEquals("msg-bad", pending.get(0).id);
    }

    @Test
    public void crashOnAWorkerThreadIsRecorded() throws Exception {
        AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        // 工作线程上未捕获的异常
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("图层文件损坏");
        }, "crash-worker");
        worker.start();
        // Waits up to 20 s for the thread, and the handling of its exception, to finish.
        worker.join(20000);
        File[] crashes = new File(PubDef.LOGDIR).listFiles((dir, name) -> name.startsWith("crash_"));
        // Exactly one crash_ file. It starts with the exception's toString.
        assertEquals(1, crashes.length);
        assertTrue(readUtf8(crashes[0]).startsWith("java.lang.IllegalStateException: 图层文件损坏"));
        File errors = new File(PubDef.ERROR_LOG_DIR, "1001_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".cr");
        assertTrue(readUtf8(errors).contains("IllegalStateException: 图层文件损坏"));
    }

    /** Pulling the message list down fetches a new message from the server while the screen stays free, then lists it. */
    @Test
    public void messageListPullDownFetchesNewMessagesOffTheUiThread() throws Exception {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        waitFor(() -> AppServer.rows("message").getJSONObject(0).getIntValue("received") == 1, 5000);
        main.findViewById(R.id.map_user_iv).performClick();
        main.findViewById(R.id.user_message).performClick();
        MessageActivity messages = next(main, MessageActivity.class, 5000);
        AbsListView list = messages.findViewById(R.id.activity_message_lv);
        waitFor(() -> textOf(list).contains("欢迎使用"), 5000);
        // A new message is added on the server after the list is already showing.
        AppServer.insert("message", JSONObject.parseObject("{\"id\":\"msg2\",\"userId\":\"1001\",\"kind\":\"system\",\"type\":1,"
                + "\"title\":\"系统通知\",\"content\":\"新版本已发布\",\"time\":\"1704153600000\",\"createTime\":\"2024-01-02 08:00:00\",\"received\":0}"));
        // 下拉刷新：转圈，并调用页面的刷新
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = messages.findViewById(R.id.activity_message_refresh);
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is set by hand, and the private listener is called directly in place of a
        // finished pull.
        refresh.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // 请求不在界面线程上：返回时仍在转圈，消息随后列出
        assertTrue(refresh.isRefreshing());
        waitFor(() -> textOf(list).contains("新版本已发布") && !refresh.isRefreshing(), 10000);
    }

    /** A page's Base64 decoding of text with an apostrophe and a backslash gets that text back whole. */
    @Test
    public void h5Base64DecodingAnswersTextWithQuotes() throws Exception {
        Activity host = org.robolectric.Robolectric.setupActivity(Activity.class);
        com.rennolia.xwebview.XWebView page = new com.rennolia.xwebview.XWebView(host, org.robolectric.Robolectric.buildAttributeSet().build());
        host.setContentView(page);
        // The text holds an apostrophe and a backslash, both of which must be escaped inside a
        // JavaScript string.
        String text = "地块'东湖1号'\\备注";
        // 页面调用的加解密接口，答复回到页面
        new jsbridge.CryptoJsSdk(page).getStrBase64Decoder("k1", Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP));
        waitFor(() -> answered(page, "k1"), 5000);
        // 答复脚本的第二个参数是一个字符串字面量，其值即原文
        String script = shadowOf(page).getLastEvaluatedJavascript();
        // Cuts out the answer's second argument: from just after the five characters "k1", up to
        // the last ,"") of the call.
        String arg = script.substring(script.indexOf("\"k1\",") + 5, script.lastIndexOf(",\"\")"));
        // JSONTokener reads one string literal and undoes its escapes. more() being false means
        // nothing follows it, so the literal is the whole argument.
        org.json.JSONTokener literal = new org.json.JSONTokener(arg);
        assertEquals(text, literal.nextValue());
        assertTrue(!literal.more());
    }
}
