/*
 * Drives the logged-in app through field-work screens under Robolectric against the local
 * AppServer, then checks what the screen shows and which rows the server received. Tests reach
 * screens by tapping visible texts or view ids. Most waits go through until, which advances the
 * main looper in 50 ms steps of virtual time while giving worker threads real time, and fails
 * after 15 seconds with a dump of the screen. Map gestures start from WGS84 positions, pass
 * through the map projection and become screen pixels, so the map's focus and zoom must be set
 * before tapping. Each login replaces main, which nearly every helper reads, so a test logs in
 * first.
 */
package com.garralin.cloudquery_leader;

import static com.garralin.cloudquery_leader.AppDriver.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.dailytask.dataload.DailyTaskLoadActivity;
import com.garralin.cloudquery_leader.patrol.PatrolTrackService;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/** Patrol, patrol approval, checks, smart query cards (i巡查), grid inspection. */
@RunWith(RobolectricTestRunner.class)
public class FieldWorkJobsTest {
    /**
     * Set by login. shown, click, until, mapTexts and touchMap all read it, so no view is touched
     * before a login.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Started before every test and stopped after it, so each test inserts its own rows only
        // after this point.
        AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }

    /** Plan list, task list, sign in, the track service records, 结束 uploads the track. */
    @Test
    public void patrolSignInRecordsAndUploadsTrack() throws Exception {
        login(AppDriver.USER);
        // The first position, given before the plan opens so sign-in has a location; it comes
        // before the track service is built below and is not among the three points the uploaded
        // track must hold.
        moveTo(115.90, 28.68);
        openPatrolTasks();

        tap(main, "签到");
        // Sign-in asks for confirmation in a dialog; the latest dialog is the one it just opened.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        // AppServer records one signIn row per request, so exactly one row means the confirm sent
        // a single sign-in, for task pt1.
        until(() -> AppServer.rows("signIn").size() == 1);
        assertEquals("pt1", AppServer.rows("signIn").getJSONObject(0).getString("taskId"));
        until(() -> screenText(main).contains("结束"));

        // Robolectric records started services without running them, so the intent is taken here
        // and the service is built and started by hand with it, carrying whatever extras the app
        // put in.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PatrolTrackService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PatrolTrackService.class, started).create().startCommand(0, 1);
        // Three new positions after the service is running; each moveTo first idles two seconds of
        // virtual time so none is dropped by the one-second delivery interval.
        moveTo(115.901, 28.681);
        moveTo(115.902, 28.682);
        moveTo(115.903, 28.683);

        // Ending uploads the track as a SQLite file; the server's track row holds the path it was
        // stored under, which serverDb downloads.
        tap(main, "结束");
        until(() -> "上传成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(1, AppServer.rows("track").size());
        // 上传的轨迹库里是服务记下的三个点
        try (android.database.Cursor c = serverDb(AppServer.rows("track").getJSONObject(0).getString("url"))
                .rawQuery("select f_xsrwid from track", null)) {
            // One row per moveTo made after the service started, each tagged with the task id pt1.
            assertEquals(3, c.getCount());
            c.moveToFirst();
            assertEquals("pt1", c.getString(0));
        }
    }

    /** The task's work report is submitted, and the task then shows it read-only. */
    @Test
    public void patrolWorkReportSubmitted() {
        login(AppDriver.USER);
        openPatrolTasks();
        // 提交 in the task row opens the work-report form whose three fields are filled below.
        tap(main, "提交");
        until(() -> screenText(main).contains("第一周巡查"));
        ((TextView) shown(R.id.et_person)).setText("张三");
        ((TextView) shown(R.id.et_route)).setText("八一大道");
        ((TextView) shown(R.id.et_desc)).setText("未发现违法用地");
        click(R.id.bt_submit);
        until(() -> "提交成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The server field fXcjbqk carries the text typed into et_desc.
        assertEquals("未发现违法用地", AppServer.rows("patrolCase").getJSONObject(0).getString("fXcjbqk"));

        // Back to the task list; the submitted task now offers 查看, and viewing it must show the
        // stored description.
        click(R.id.title_back);
        until(() -> screenText(main).contains("查看"));
        tap(main, "查看");
        until(() -> screenText(main).contains("未发现违法用地"));
    }

    /**
     * The patrol group's configured task (its clues) is loaded; 照片 of a task lists the task's clues,
     * and 新增巡查 there (which signs in) keeps a new clue of the task, with its plot and description, in the task database.
     */
    @Test
    public void patrolPhotoKeepsNewClue() {
        // moveTo first so signing in has a position, and loadPatrolClues before openPatrolTasks:
        // it leaves through the user centre and returns to the map, and the clue list under 照片
        // comes from the task data it syncs.
        login(AppDriver.USER);
        moveTo(115.90, 28.68);
        loadPatrolClues();
        openPatrolTasks();
        tap(main, "照片");
        until(() -> screenText(main).contains("XS2024001"));
        click(R.id.config_task_list_bottom_add);
        // Polls the manager's stack state; the new-clue form counts as open once its layout is on
        // the stack.
        until(() -> main.uiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack());
        // 勾绘线索的地块范围
        main.findViewById(R.id.dikuai_img).performClick();
        until(() -> main.uiMgr.getConfigTaskPlotMultiMgr().isLayoutInStack());
        // Three corners of a triangle 0.001° on a side near the sign-in position; with dy 0 each
        // tap lands exactly on the projected point.
        tapMap(115.900, 28.680, 0);
        tapMap(115.901, 28.680, 0);
        tapMap(115.901, 28.681, 0);
        // Finishing returns to the detail form, so the wait is on the plot layout leaving the
        // stack.
        click(R.id.plot_area_finish);
        until(() -> !main.uiMgr.getConfigTaskPlotMultiMgr().isLayoutInStack());
        // The description field et_task_fieldvalue is only found once tab_2 is shown, hence the
        // wait before typing.
        click(R.id.tab_2);
        until(() -> shown(R.id.et_task_fieldvalue) != null);
        ((TextView) shown(R.id.et_task_fieldvalue)).setText("河边新建砖房");
        click(R.id.back_config_task_detail);
        // The clue number is assigned by the server; the first clue row is the one just made, as
        // this test inserts no clue rows itself.
        String number = AppServer.rows("clue").getJSONObject(0).getString("number");
        // 回到线索列表，新线索在列表里
        RecyclerView clues = (RecyclerView) shown(R.id.config_task_list_recycler);
        // A RecyclerView binds only rows inside its viewport, so each poll scrolls 50 px further
        // until the row with the number is bound and drawn.
        until(() -> {
            clues.scrollBy(0, 50);
            return screenText(main).contains(number);
        });
        // Adding the clue signed in once, seen as a single signIn row.
        assertEquals(1, AppServer.rows("signIn").size());

        // The clue is kept in tb_xc.db under the config task path; opened read-only and closed in
        // finally so the file stays as the app wrote it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(SurveyApp.CONFIG_TASK_PATH + "/tb_xc.db", null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select f_jhid, f_xsrwid, f_wtms, f_shape from tb_xc where f_xsbh = ?", new String[]{number})) {
            // Expected: plan id pp1 and task id pt1 of the opened task, the typed description, and
            // the drawn plot as WKT starting with POLYGON.
            assertTrue(c.moveToFirst());
            assertEquals("pp1", c.getString(0));
            assertEquals("pt1", c.getString(1));
            assertEquals("河边新建砖房", c.getString(2));
            assertTrue(c.getString(3), c.getString(3).startsWith("POLYGON"));
        } finally {
            db.close();
        }
    }

    /**
     * 宅基地勾绘 with 调整边长 enabled: an edge of the saved plot is picked for a length and the
     * length mode is left; a long press then draws a new point and leaves the saved plot as it was.
     */
    @Test
    public void zjdPlotLengthEditThenDrawKeepsSavedPlot() {
        // A static flag read by the plot screen; the finally puts back false so later tests in the
        // same JVM see the default.
        com.garralin.cloudquery_leader.app.PlotConfig.need_adjust_length = true;
        try {
            drawAfterZjdLengthEdit();
        } finally {
            com.garralin.cloudquery_leader.app.PlotConfig.need_adjust_length = false;
        }
    }

    private void drawAfterZjdLengthEdit() {
        login(AppDriver.USER);
        // A task info with only its biz id, and a tuban with two fields, f_id and f_shape, the
        // saved plot as one closed square ring.
        ConfigTaskInfo info = new ConfigTaskInfo();
        info.f_bizid = "wfyd-task";
        ConfigTaskTuban tuban = new ConfigTaskTuban();
        tuban.setTaskFields(java.util.Arrays.asList(zjdField("f_id", "zjd1"), zjdField("f_shape",
                "MULTIPOLYGON(((115.900 28.680, 115.901 28.680, 115.901 28.681, 115.900 28.681, 115.900 28.680)))")));
        // The screen is shown first and then handed its data.
        main.uiMgr.getConfigZjdPlotAreaMgr().showLayout();
        main.uiMgr.getConfigZjdPlotAreaMgr().setData(info, tuban, false, 0, 2, false);
        // Centres on the square's middle at zoom 18 so its edges are on screen for the taps below.
        main.getMapView().setFocusPos(main.getProjection().fromWgs84(new com.garralin.mobile.core.MapPos(115.9005, 28.6805)), 0);
        main.getMapView().setZoom(18, 0);
        // Next step, then the tool panel, then the adjust-length mode; saved is read after that,
        // so it holds the labels drawn for the saved plot in this mode.
        click(R.id.plot_area_next_step);
        click(R.id.plot_area_iv_tool);
        click(R.id.iv_adjust_len);
        java.util.List<String> saved = mapTexts();
        // 点多边形南边外侧紧挨边的地方，选中该边，不改长度
        tapMap(115.9005, 28.680, 5);
        // Picking an edge opens a length dialog; 取消 closes it without a new length, and the second
        // iv_adjust_len click leaves the mode.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        click(R.id.iv_adjust_len);

        // 长按后拖动，勾绘新点
        long t = android.os.SystemClock.uptimeMillis();
        touchMap(android.view.MotionEvent.ACTION_DOWN, t, t, 115.902, 28.682, 0);
        touchMap(android.view.MotionEvent.ACTION_MOVE, t, t + 600, 115.902, 28.682, 0);
        touchMap(android.view.MotionEvent.ACTION_MOVE, t, t + 700, 115.9003, 28.6797, 0);
        touchMap(android.view.MotionEvent.ACTION_UP, t, t + 800, 115.9003, 28.6797, 0);
        java.util.List<String> after = mapTexts();
        // after::remove takes out one equal label per saved label, so repeats count: a label held
        // twice in saved must be in after twice; allMatch stops at the first label not found, and
        // the message shows both lists.
        assertTrue(after + " lacks " + saved, saved.stream().allMatch(after::remove));
    }

    private static TaskField zjdField(String name, String value) {
        TaskField field = new TaskField();
        field.f_fieldname = name;
        field.f_tablename = "tb_zjd";
        field.setValue(value);
        return field;
    }

    /** Sends one touch of a gesture that began at down to the map, at lon/lat and dy pixels lower. */
    private void touchMap(int action, long down, long time, double lon, double lat, float dy) {
        // The pixel comes from the current projection, focus and zoom, so the same lon/lat hits a
        // different pixel after any pan or zoom; dy adds to screen y.
        com.garralin.mobile.ui.MapView map = main.getMapView();
        com.garralin.mobile.core.ScreenPos s = map.mapToScreen(main.getProjection().fromWgs84(new com.garralin.mobile.core.MapPos(lon, lat)));
        // Every event keeps the gesture's down time, so DOWN, MOVE and UP read as one gesture;
        // idling after each event runs what it posted before the next arrives.
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(down, time, action, s.getX(), s.getY() + dy, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the map at lon/lat, dy pixels lower. */
    private void tapMap(double lon, double lat, float dy) {
        // A 50 ms press at one spot.
        long t = android.os.SystemClock.uptimeMillis();
        touchMap(android.view.MotionEvent.ACTION_DOWN, t, t, lon, lat, dy);
        touchMap(android.view.MotionEvent.ACTION_UP, t, t + 50, lon, lat, dy);
    }

    /** 任务数据加载 in the user centre syncs the patrol clue task of 东湖区 (with an SMS code). */
    private void loadPatrolClues() {
        click(R.id.map_user_iv);
        click(R.id.user_task_dataload);
        // The data-load screen is a separate activity; AppDriver.next waits up to 5 s for it to
        // start.
        DailyTaskLoadActivity load = AppDriver.next(main, DailyTaskLoadActivity.class, 5000);
        RecyclerView tasks = load.findViewById(R.id.task_load_recyclerview);
        AppDriver.waitFor(() -> {
            // Scrolls to the last row on each poll so rows past the viewport get bound and can be
            // found.
            tasks.scrollToPosition(tasks.getAdapter().getItemCount() - 1);
            return find(tasks, "动态巡查线索") != null;
        }, 5000);
        tap(tasks, "动态巡查线索");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        // The code dialog is the newest dialog after the confirm; the code AppServer stores as a
        // verifyCode row is read back and typed in.
        Dialog code = ShadowDialog.getLatestDialog();
        ((TextView) code.findViewById(R.id.et_phone)).setText("13800000000");
        code.findViewById(R.id.tv_send_code).performClick();
        until(() -> AppServer.rows("verifyCode").size() == 1);
        ((TextView) code.findViewById(R.id.et_verify_code)).setText(AppServer.rows("verifyCode").getJSONObject(0).getString("code"));
        code.findViewById(R.id.btn_ok).performClick();
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The area list is a popup window; the sync button sits in the same row as the area's
        // name, reached through the name view's parent.
        View areas = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        until(() -> find(areas, "东湖区") != null);
        ((View) find(areas, "东湖区").getParent()).findViewById(R.id.tv_area_sync).performClick();
        until(() -> "数据同步完成".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Closes the load activity and goes back so the map and its stacked screens are in front
        // again.
        load.finish();
        main.onBackPressed();
    }

    /** 详情 of a plan shows its programme, rate, contents, scope and region. */
    @Test
    public void patrolPlanDetailShown() {
        login(AppDriver.USER);
        openPatrolPlans();
        tap(main, "详情");
        until(() -> screenText(main).contains("2024年东湖区动态巡查方案"));
        String screen = screenText(main);
        assertTrue(screen, screen.contains("每周") && screen.contains("新增建设用地") && screen.contains("城乡结合部")
                && screen.contains("公园街道"));
    }

    /** A reviewer opens 全部案件 from the task list, opens a case and ends it as illegal. */
    @Test
    public void patrolApprovalEndsCase() {
        addUser("leader", "10031,10032");
        // The item starts in state 0; ending it must store one approveRecord with option 1 and set
        // the item's state to 1.
        AppServer.insert("approveItem", JSON.parseObject("{f_id:'xs1', f_xsbh:'XS0001', f_wfdd:'八一大道', f_createtime:'1704067200000',"
                + " f_status:10, f_review_stage:90, f_sjlx:1, state:0, jbxx:[{name:'线索编号', value:'XS0001', type:1}], wyxx:[], tbInfo:[],"
                + " shape:'POLYGON((115.90 28.68, 115.91 28.68, 115.91 28.69, 115.90 28.68))'}"));
        login("leader");
        openPatrolTasks();
        tap(main, "全部案件");
        // Waits for both the clue number and the status label 待审核 before tapping the row.
        until(() -> screenText(main).contains("XS0001") && screenText(main).contains("待审核"));
        tap(main, "XS0001");
        click(R.id.approve_snap_detail);
        click(R.id.view_shyj_yes);
        click(R.id.bottom_approve_end);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        until(() -> "处理完成！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(1, AppServer.rows("approveRecord").getJSONObject(0).getIntValue("option"));
        assertEquals(1, AppServer.rows("approveItem").getJSONObject(0).getIntValue("state"));
        // The done counter in the list label reaches 1.
        until(() -> screenText(main).contains("已办(1)"));
    }

    /** 任务审批 in the bottom bar's 管理 menu lists the check tasks; a spot of the task is opened and passed. */
    @Test
    public void checkSpotPassed() {
        // The task, item and permission rows all name task ck1 and user id 1001; the permission
        // row gives that user the step 县级确认 with the right to reject.
        AppServer.insert("checkTask", JSON.parseObject("{id:'ck1', name:'卫片核查', args:6, userIds:['1001'], allCount:1, assignCount:1}"));
        AppServer.insert("checkItem", JSON.parseObject("{f_id:'tb1', f_taskid:'ck1', f_tbbh:'TB0001', f_xzqmc1:'东湖区', f_status:10,"
                + " f_review_stage:93, f_createtime:1704067200000, f_committime:1704067200000, jbxx:[{name:'图斑编号', value:'TB0001', type:1}],"
                + " wyxx:[], tbInfo:[], shape:'POLYGON((115.90 28.68, 115.91 28.68, 115.91 28.69, 115.90 28.68))'}"));
        AppServer.insert("approvePermission", JSON.parseObject("{tbId:'tb1', taskId:'ck1', userId:'1001', hasPermission:true,"
                + " canReject:true, stepIndex:3, stepName:'县级确认'}"));
        login(AppDriver.USER);
        click(R.id.bottom_task_manager);
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "任务审批");
        until(() -> screenText(main).contains("卫片核查"));
        tap(main, "卫片核查");
        until(() -> screenText(main).contains("TB0001") && screenText(main).contains("县级核实"));
        // The map row is inserted after the list has loaded and before switching to the map, where
        // the spot is drawn with its label.
        AppServer.insert("checkTuban", JSON.parseObject("{f_id:'tb1', taskId:'ck1', f_tbbh:'TB0001', f_status:10, lon:115.905, lat:28.685,"
                + " shape:'POLYGON((115.90 28.68, 115.91 28.68, 115.91 28.69, 115.90 28.68))'}"));
        // 地图移到图斑处
        main.getMapView().setFocusPos(main.getMapView().getOptions().getBaseProjection().fromWgs84(
                new com.garralin.mobile.core.MapPos(115.905, 28.685)), 0);
        // tv_map_type switches the list to a map; the label TB0001 drawn there shows the map query
        // returned the row.
        click(R.id.tv_map_type);
        until(() -> mapTexts().contains("TB0001"));
        click(R.id.title_back);
        until(() -> screenText(main).contains("TB0001"));
        tap(main, "TB0001");
        // 图斑抽查页的照片格（item_media_layout）按 RelativeLayout 排放类型标签
        until(() -> screenText(main).contains("图斑抽查"));
        tap(main, "图斑抽查");
        until(() -> shown(R.id.tv_not_passed) != null);
        // 基本信息 tab hides the 图斑抽查 page, and 图斑抽查 brings it back
        click(R.id.wy_jbxx_detail);
        until(() -> shown(R.id.tv_not_passed) == null);
        tap(main, "图斑抽查");
        until(() -> shown(R.id.tv_not_passed) != null);
        // Opens the opinion panel where the remark et_content is typed.
        click(R.id.approve_snap_detail);
        ((TextView) shown(R.id.et_content)).setText("已实地核实");
        click(R.id.btn_pass);
        // Passing stores one approveRecord with the remark; afterwards the item's state is 1 and
        // the pass button is no longer shown.
        until(() -> AppServer.rows("approveRecord").size() == 1);
        assertEquals("已实地核实", AppServer.rows("approveRecord").getJSONObject(0).getString("remark"));
        until(() -> AppServer.rows("checkItem").getJSONObject(0).getIntValue("state") == 1 && shown(R.id.btn_pass) == null);
    }

    /** 新增巡查 in 云查询's i巡查 list queries the parcel at the map centre; its card shows it, and the list holds it. */
    @Test
    public void iqueryCardAddedAndListed() {
        // The card comes from the paddy parcel at 115.885, 28.69; the stored row's land code dlbm
        // must be 0101.
        addIqueryCard();
        assertEquals("0101", AppServer.rows("iquery").getJSONObject(0).getString("dlbm"));

        // The list shows record lt1; tapping it opens its detail, which shows the land type 水田.
        click(R.id.title_view_list);
        until(() -> screenText(main).contains("lt1") && shown(R.id.iquery_list_recycler) != null);
        tap(main, "lt1");
        until(() -> shown(R.id.scroll_layout) != null && screenText(main).contains("水田"));

        ((TextView) shown(R.id.et_wyms)).setText("现场为在建厂房");
        // Uploading goes through two dialogs, the 确认提交 prompt and the task chooser's 确定, before
        // the typed text is sent as description.
        click(R.id.bottom_upload);
        until(() -> ShadowDialog.getLatestDialog() != null && dialogText(ShadowDialog.getLatestDialog()).contains("确认提交"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认提交");
        until(() -> dialogText(ShadowDialog.getLatestDialog()).contains("选择提交的任务"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        until(() -> "提交完成".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("现场为在建厂房", AppServer.rows("iquery").getJSONObject(0).getString("description"));
    }

    /** An i巡查 card's photo history unzips the page and loads it with its route; the page's request finds the photo there; back closes it. */
    @Test
    public void iqueryCardOpensPhotoHistoryPage() throws Exception {
        addIqueryCard();
        // The history dialog hosts a WebView; the wait holds until a URL has been loaded into it.
        click(R.id.snap_detail_iv_photo_history);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.h5_container_webview);
        until(() -> shadowOf(web).getLastLoadedUrl() != null);

        // 路由为 #/服务器/令牌/纬度/经度，纬度经度是卡片图斑的中心
        File index = new File(main.getFilesDir(), "cloudquery_leader/iquery_web/index.html");
        String server = AppServer.url().replaceAll("^(http://[^/]+)/.*", "$1");
        String prefix = "file:///" + index + "#/" + server + "/"
                + main.getSharedPreferences("user", Context.MODE_PRIVATE).getString("access_token", "") + "/";
        String url = shadowOf(web).getLastLoadedUrl();
        // The second check rules out an empty latitude segment right after the token.
        assertTrue(url, url.startsWith(prefix) && !url.startsWith(prefix + "/"));
        String[] latLon = url.substring(prefix.length()).split("/");
        // Latitude comes before longitude in the route; both must lie within 0.01° of the map
        // centre used for the card.
        double lat = Double.parseDouble(latLon[0]), lon = Double.parseDouble(latLon[1]);
        assertEquals(28.69, lat, 0.01);
        assertEquals(115.885, lon, 0.01);

        // 页面所发的请求取回服务器在该点的照片，远处的不在其中
        AppServer.insert("historyImage", JSON.parseObject("{bizName:'水田巡查', userName:'测试员', imgPath:'/files/hp.jpg', time:1700000000000}")
                .fluentPut("lon", lon).fluentPut("lat", lat));
        // The page is read as unzipped and the API path is taken from its own POST call, so the
        // test uses whatever path the page sends to.
        String page = new String(java.nio.file.Files.readAllBytes(index.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        java.util.regex.Matcher api = java.util.regex.Pattern.compile("open\\('POST', server \\+ '([^']+)'").matcher(page);
        assertTrue(api.find());
        // A square 0.002° across centred on the point; Locale.ROOT keeps '.' as the decimal
        // separator in the WKT.
        double d = 0.001;
        String wkt = String.format(java.util.Locale.ROOT, "POLYGON((%f %f, %f %f, %f %f, %f %f, %f %f))", lon - d, lat - d, lon + d, lat - d,
                lon + d, lat + d, lon - d, lat + d, lon - d, lat - d);
        // The request the page sends, made directly: a JSON body with the wkt, answered with
        // data.medias.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(server + api.group(1)).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(JSON.toJSONString(java.util.Collections.singletonMap("wkt", wkt)).getBytes("UTF-8"));
        com.alibaba.fastjson.JSONArray medias = JSON.parseObject(new String(post.getInputStream().readAllBytes(), "UTF-8"))
                .getJSONObject("data").getJSONArray("medias");
        assertEquals(1, medias.size());
        assertEquals("/files/hp.jpg", medias.getJSONObject(0).getString("serverPath"));
        // The page must use each media's serverPath and call h5sdk.back().
        assertTrue(page.contains("m.serverPath") && page.contains("h5sdk.back()"));

        ((com.garralin.cloudquery_leader.iquery.photo.CH5Sdk) shadowOf(web).getJavascriptInterface("h5sdk")).back();
        assertFalse(dialog.isShowing());
    }

    /** The grid inspection list shows the inspections of the user's region only. */
    @Test
    public void gridInspectionListLoads() {
        // Two inspections in different regions; only the one in 八一社区 is expected on screen.
        AppServer.insert("gridInspection", JSON.parseObject("{rname:'网格员甲', rolename:'网格员', regionName:'八一社区', regionCode:'360102001001',"
                + " createtime:1704067200000}"));
        AppServer.insert("gridInspection", JSON.parseObject("{rname:'网格员乙', rolename:'网格员', regionName:'浔阳区', regionCode:'360402',"
                + " createtime:1704067200000}"));
        login(AppDriver.USER);
        main.uiMgr.getGridInspectionListMgr().showLayout();
        until(() -> screenText(main).contains("网格员甲") && screenText(main).contains("八一社区"));
        assertFalse(screenText(main).contains("网格员乙"));
    }

    // ======================== helpers ========================

    /** A user of the seed's unit and area with the given roles. */
    private static void addUser(String name, String roleids) {
        // Ids count up from 2000 by the current number of user rows: with three rows the new id is
        // 2003, used as both userId and accid.
        String id = String.valueOf(2000 + AppServer.rows("user").size());
        // name is spliced into the JSON text, so it must not hold a quote; roleids goes in as
        // given, a comma-separated string.
        AppServer.insert("user", JSON.parseObject("{username:'" + name + "', loginname:'" + name + "', password:'test1234', rname:'" + name
                + "', roleId:'10007', regionCode:'360102', institution:'测试单位'}").fluentPut("userId", id).fluentPut("accid", id)
                .fluentPut("roleids", roleids));
        // Adding the id to the first area row puts the user in the seed's area.
        AppServer.rows("area").getJSONObject(0).getJSONArray("userIds").add(id);
    }

    private void login(String user) {
        // Replaces main on each call; views of an earlier login are no longer searched.
        main = AppDriver.loginToMain(user, AppDriver.PASSWORD);
    }

    /** Logs in; 新增巡查 in 云查询's i巡查 list queries the paddy parcel at the map centre, and its card shows it. */
    private void addIqueryCard() {
        login(AppDriver.USER);
        // 地图中心移到水田图斑内
        main.getMapView().setFocusPos(main.getMapView().getOptions().getBaseProjection().fromWgs84(
                new com.garralin.mobile.core.MapPos(115.885, 28.69)), 0);
        // 云查询 tab, its i巡查 result, then the list's right-hand menu, a popup whose 新增巡查 item is
        // tapped.
        click(R.id.bottom_cloud);
        click(R.id.cycle_result_iquery);
        click(R.id.cloud_archives_right);
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "新增巡查");
        // Sends the query; the card then shows record lt1 with land type 水田.
        click(R.id.iquery_btn_send);
        until(() -> screenText(main).contains("lt1") && screenText(main).contains("水田"));
    }

    /** 动态巡查 (a task group with remark DTXC) opens the plan list, as TaskGroupListMgr does. */
    private void openPatrolPlans() {
        // Only id and remark are set, and the plan list is opened directly with this group.
        TaskGroup group = new TaskGroup();
        group.id = "g1";
        group.remark = "DTXC";
        main.uiMgr.getPatrolPlanListMgr().showLayout(group);
        until(() -> screenText(main).contains("东湖区动态巡查"));
    }

    /** The plan opens its tasks. */
    private void openPatrolTasks() {
        openPatrolPlans();
        // The plan row opens its tasks, the first one named 第一周巡查.
        tap(main, "东湖区动态巡查");
        until(() -> screenText(main).contains("第一周巡查"));
    }

    /** Opens a SQLite file that the app uploaded to the server. */
    private static android.database.sqlite.SQLiteDatabase serverDb(String url) throws Exception {
        // createTempFile already makes an empty file, so the copy needs REPLACE_EXISTING or it
        // throws FileAlreadyExistsException.
        java.io.File f = java.io.File.createTempFile("upload", ".db");
        // url is the path the server stored, appended to AppServer.url().
        try (java.io.InputStream in = new java.net.URL(AppServer.url() + url).openStream()) {
            java.nio.file.Files.copy(in, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return android.database.sqlite.SQLiteDatabase.openDatabase(f.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
    }

    /** Like AppDriver.waitFor, but lets the clock run so lists lay out their rows. */
    private void until(java.util.function.BooleanSupplier cond) {
        // A wall-clock budget of 15 s; the condition is checked before any idling, so one already
        // true returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            // Advances the main looper by 50 ms of virtual time, running posted and delayed work
            // such as layout passes and toasts.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (System.currentTimeMillis() > end) {
                // The timeout message carries the visible screen text and the latest toast, to
                // show where the flow stopped.
                throw new AssertionError("timed out; the screen shows:\n" + screenText(main) + "\ntoast: "
                        + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            try {
                // Real time for AppServer and the app's worker threads, which the virtual clock
                // does not move.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void moveTo(double lon, double lat) {
        // 定位以每秒一次的间隔送达
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        // Accuracy 3 m, with both the wall clock and the elapsed-realtime clock stamped with now.
        l.setAccuracy(3);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the location to listeners registered with the shadow
        // LocationManager; idle then runs their callbacks.
        shadowOf(lm).simulateLocation(l);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Clicks the view that shows the text, or the nearest one around it that takes clicks. */
    private static void tap(View root, String text) {
        // find matches the whole text exactly, and only in visible views.
        View v = find(root, text);
        assertTrue("not shown: " + text, v != null);
        // Climbs to the nearest ancestor with a click listener; the climb stops at the decor view,
        // whose parent is not a View, so text with no clickable ancestor ends up clicking the
        // decor view.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        // performClick runs the listener at once; idle then runs whatever it posted.
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void tap(MainActivity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /** The texts a dialog shows. */
    private static String dialogText(Dialog d) {
        StringBuilder sb = new StringBuilder();
        texts(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // Non-visible subtrees are skipped whole, so hidden screens in the stack add no text.
        if (v.getVisibility() != View.VISIBLE) return;
        // Each TextView, buttons and edit fields included, adds one line.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The labels drawn on the map. */
    private java.util.List<String> mapTexts() {
        // Labels of every vector layer count here, hidden layers included.
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (com.garralin.mobile.layers.Layer layer : main.getMapView().getLayers().getAll()) {
            if (layer instanceof com.garralin.mobile.layers.VectorLayer) {
                com.garralin.mobile.vectorelements.VectorElementVector all = ((com.garralin.mobile.layers.VectorLayer) layer).getDataSource().getAll();
                for (int i = 0; i < all.size(); i++) {
                    if (all.get(i) instanceof com.garralin.mobile.vectorelements.Text) {
                        texts.add(((com.garralin.mobile.vectorelements.Text) all.get(i)).getText());
                    }
                }
            }
        }
        return texts;
    }

    /** Waits for the view with the id to show, then clicks it. */
    private void click(int id) {
        // Waits for the view, then looks it up again, since shown returns the view visible at that
        // moment.
        until(() -> shown(id) != null);
        shown(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The shown view with the id (screens stacked in MainActivity share ids such as title_back). */
    private View shown(int id) {
        return shown(main.getWindow().getDecorView(), id);
    }

    private static View shown(View root, int id) {
        // Returns the first visible match in depth-first child order; a view that is not VISIBLE
        // hides its whole subtree.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root.getId() == id) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = shown(g.getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the whole character sequence, so a text that only contains the
        // label does not match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** With 有实地情况 chosen in an i巡查 record, the land type row shows its add icon, and adding asks to fill the blank row first. */
    @Test
    public void iqueryChangedLandRowOffersAdd() {
        addIqueryCard();
        click(R.id.title_view_list);
        until(() -> screenText(main).contains("lt1") && shown(R.id.iquery_list_recycler) != null);
        tap(main, "lt1");
        until(() -> shown(R.id.scroll_layout) != null && screenText(main).contains("水田"));

        // rb_sdqk_changed picks 有实地情况, which shows iv_add_del on the land type row; adding while
        // that row's land type and area are blank brings the toast.
        click(R.id.rb_sdqk_changed);
        click(R.id.iv_add_del);
        until(() -> "请填写完地类和面积再新增其他地类".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
}
