/*
 * Robolectric UI tests that drive the app's cloud-query screens from start to finish against the
 * stub server that AppDriver starts in-process. Each test logs in or opens the app from a deep
 * link, draws or receives a parcel, and submits queries. It then checks the rows the server
 * received under "cloudQuery" and "cloudError" and the text the result screens show. setUp clears
 * the cloud database singleton, the query-interface singleton, the cloud tag and the cloud folder,
 * so each test behaves like a freshly started process. The server runs only for the length of each
 * test. The private helpers synthesise taps, drags and pull-to-refresh on real views, and search
 * the view tree by the exact text it shows.
 */
package com.garralin.cloudquery_leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.net.interf.CloudQueryInterface;
import com.garralin.cloudquery_leader.cloud.CloudHistoryImgMgr;
import com.garralin.cloudquery_leader.cloud.CloudServiceDetailChartMgr;
import com.garralin.cloudquery_leader.cloud.CloudServiceDetailMgr;
import com.garralin.cloudquery_leader.cloud.CloudServiceDetailMgr2;
import com.garralin.cloudquery_leader.cloud.CloudServiceReportActivity;
import com.garralin.cloudquery_leader.cloud.CloudVipDetailNewMgr2;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr2;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr3;
import com.garralin.cloudquery_leader.cloud.activity.QueryConfigActivity;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceReportBean;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.help.CloudErrorDetailActivity;
import com.garralin.cloudquery_leader.help.HelpActivity;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.ui.MapView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/** Cloud query of a parcel and its result screens. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    /** 巡查员：云档案列表显示云查询（"10007" 角色只显示云分析） */
    private static final String INSPECTOR = "inspector";

    @Before
    public void setUp() throws Exception {
        // 每个测试如同新起的进程：去掉上一测试留下的云查询库与接口单例
        if (CloudDbManager.mInstance != null) {
            // Drops the cached cloud database object, so the test does not reuse the one a
            // previous test opened over the folder deleted below.
            CloudDbManager.mInstance.clearInstance();
        }
        // The singleton field is private, so it is reached by reflection. On a static field the
        // target object is ignored, so set(null, null) clears it, and the next use builds a new
        // interface.
        Field instance = CloudQueryInterface.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Resets the static tag. A static keeps its value across tests that run in the same JVM.
        Common.CLOUD_TAG = "";
        // Removes the account's cloud folder, including its files. deleteDir also copes with a
        // folder that does not exist, because listFiles then returns null.
        deleteDir(new File(PubDef.APP_PATH, "1003/cloud"));
        // The stub server is started for this test only and stopped in tearDown.
        AppDriver.startServer();
    }

    @After
    public void tearDown() {
        // @After runs whether the test passed or failed, so the server never outlives its test.
        AppDriver.stopServer();
    }

    /**
     * Deletes depth-first, because File.delete removes a directory only when it is empty. For a
     * plain file, listFiles returns null and only the file itself is deleted. Failed deletes are
     * ignored.
     */
    private static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) deleteDir(f);
        }
        dir.delete();
    }

    private static void pause(long ms) {
        try {
            // A condition that is never true can end only by timing out, which waitFor signals
            // with AssertionError. Catching that turns the call into a fixed wait of about ms
            // milliseconds, during which queued work gets to run.
            AppDriver.waitFor(() -> false, ms);
        } catch (AssertionError e) {
            // 只为让主线程与工作线程走完
        }
    }

    /** Taps the map at a WGS84 position. */
    private static void tapMap(MainActivity main, double lon, double lat) {
        MapView map = main.getMapView();
        // Converts the WGS84 point into the map's projection and then into screen pixels, so the
        // tap lands on that ground position whatever the current focus and zoom.
        ScreenPos p = map.mapToScreen(main.getProjection().fromWgs84(new MapPos(lon, lat)));
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same pixel, 50 ms apart and sharing down time t, form one tap
        // rather than a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.getX(), p.getY(), 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.getX(), p.getY(), 0));
    }

    /**
     * Pulls the list down to refresh it, as a finger does. The release starts the spinner; the
     * refresh itself follows when the spinner's view animation ends, which Robolectric does not
     * run, so its listener is called as the animation's end would.
     */
    private static void pullToRefresh(SwipeRefreshLayout list) throws Exception {
        // The finger starts at mid-width, 5 px below the top edge, so the gesture begins inside
        // the layout.
        float x = list.getWidth() / 2f;
        // 300 dp converted to pixels. At density 1.0 this is 300 px.
        float dy = list.getResources().getDisplayMetrics().density * 300;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        // Ten MOVE events, 10 ms apart, each advance the finger by a tenth of dy (30 px at density
        // 1.0). The layout therefore sees a continuous downward drag instead of one jump.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 5 + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 5 + dy, 0));
        // The release must already have started the spinner. A drag that was too short fails here
        // instead of timing out in a later wait.
        assertTrue(list.isRefreshing());
        // mListener is private in SwipeRefreshLayout. Reflection fetches the listener the app
        // registered, so onRefresh can be called on it directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list)).onRefresh();
    }

    /** Taps the shown text, or the nearest parent that handles clicks. */
    private static boolean tap(View root, String text) {
        // Starts at the visible TextView with the text and climbs through its parents until one
        // has a click listener.
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) {
            ViewParent parent = v.getParent();
            // The root's parent is not a View, so the climb ends with null.
            v = parent instanceof View ? (View) parent : null;
        }
        // Returns false when no visible view shows the text, and also when no ancestor handles
        // clicks.
        return v != null && v.performClick();
    }

    private static ListView findList(View root) {
        // Depth-first search that returns the first ListView in child order. It is used to reach
        // the list inside a dialog's window.
        if (root instanceof ListView) return (ListView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView found = findList(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View find(View root, String text) {
        // An invisible or gone view hides its whole subtree, so nothing beneath it can match.
        if (root.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the whole text exactly. A label with extra characters, such as
        // 巡查一组（2） searched as 巡查一组, does not match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * 巡查员在云档案中按"面状"勾绘地块（东湖区水田、乔木林地与宅基地交界处约 1 平方公里）并提交
     * 基础查询；回到列表时列表刷新取回结果，等到该条显示"完成"。
     */
    private static MainActivity queryDrawnParcel() {
        MainActivity main = AppDriver.loginToMain(INSPECTOR, AppDriver.PASSWORD);
        main.findViewById(R.id.bottom_cloud).performClick();
        // The cloud tab builds its page after the click, so the polygon button is waited for
        // before it is pressed.
        AppDriver.waitFor(() -> main.findViewById(R.id.cloud_query_polygon) != null, 10000);
        main.findViewById(R.id.cloud_query_polygon).performClick();
        // Waits until the query page's list of query items has loaded before drawing.
        AppDriver.waitFor(() -> {
            RecyclerView rv = main.findViewById(R.id.new_cloud_recyclerview);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0;
        }, 10000);
        // Centres the map on the parcel at zoom 14 with duration 0, so there is no animation and
        // the four taps below all land on screen.
        main.getMapView().setFocusPos(main.getProjection().fromWgs84(new MapPos(115.9, 28.68)), 0);
        main.getMapView().setZoom(14, 0);
        // Four taps at the corners of a 0.01° by 0.01° square (lon 115.895–115.905, lat
        // 28.675–28.685), taken counter-clockwise from the south-west corner, draw the polygon.
        tapMap(main, 115.895, 28.675);
        tapMap(main, 115.905, 28.675);
        tapMap(main, 115.905, 28.685);
        tapMap(main, 115.895, 28.685);
        main.findViewById(R.id.new_cloud_btn_send).performClick();
        // Sending is complete once the stub server holds exactly one query row.
        AppDriver.waitFor(() -> AppServer.rows("cloudQuery").size() == 1, 10000);
        // Gives the app time to finish handling the send response before the page is left.
        pause(1000);
        // Leaving the query page returns to the list. 完成 appears there once the list has fetched
        // the result, which is allowed up to 15 s.
        main.onBackPressed();
        AppDriver.waitFor(() -> AppDriver.screenText(main).contains("完成"), 15000);
        return main;
    }

    /** A parcel drawn on the map is queried; the server's analysis comes back into the list and opens. */
    @Test
    public void queryParcel() {
        MainActivity main = queryDrawnParcel();
        JSONObject query = AppServer.rows("cloudQuery").getJSONObject(0);
        assertEquals("基础查询", query.getString("tag"));
        assertEquals(1, query.getIntValue("reported"));
        // The list entry shows the administrative area the server resolved for the parcel.
        assertTrue(AppDriver.screenText(main).contains("江西省南昌市东湖区"));
        // Opening the entry pushes the detail manager. Its content arrives after the screen
        // appears, so the wait checks both the manager type and the text.
        main.findViewById(R.id.item_cloudservice_content).performClick();
        AppDriver.waitFor(() -> main.uiMgr.getTopUIMgr() instanceof CloudServiceDetailMgr2
                && AppDriver.screenText(main).contains("农村宅基地"), 10000);
        // 地块约 1.08 平方公里，一半压宅基地、四分之一压水田
        String detail = AppDriver.screenText(main);
        // Figures are compared as rendered text. First the total area, then, for each land type,
        // its name, area and percentage on consecutive lines, in the order screenText joins them
        // with \n.
        assertTrue(detail, detail.contains("1079894.1"));
        assertTrue(detail, detail.contains("农村宅基地\n539959.9\n50.0"));
        assertTrue(detail, detail.contains("水田\n269967.1\n25.0"));
    }

    /** The result's screens open for it: its detail and the history photos taken inside the parcel. */
    @Test
    public void resultScreens() {
        MainActivity main = queryDrawnParcel();
        main.findViewById(R.id.item_cloudservice_content).performClick();
        AppDriver.waitFor(() -> AppDriver.screenText(main).contains("农村宅基地"), 10000);
        // 历史照片 is a label inside a clickable container, so tap climbs to the parent that handles
        // the click.
        assertTrue(tap(main.getWindow().getDecorView(), "历史照片"));
        AppDriver.waitFor(() -> main.uiMgr.getTopUIMgr() instanceof CloudHistoryImgMgr
                && AppDriver.screenText(main).contains("任务：东湖区耕地巡查"), 10000);
        // The listed photos must include the 东湖区 patrol's photos by its person and exclude the 浔阳区
        // patrol.
        String shown = AppDriver.screenText(main);
        assertTrue(shown, shown.contains("人员：测试员"));
        assertFalse(shown, shown.contains("浔阳区巡查"));
    }

    /**
     * A parcel chosen in another app: the app opened with the parcel's shape logs in,
     * shows it for a cloud query, and the result of every query tag comes back into the list.
     */
    @Test
    public void queryChosenParcel() throws Exception {
        // A closed ring of five vertices, the last repeating the first. It is a square 0.01° on a
        // side, lying north-west of the square drawn in queryDrawnParcel and touching it at one
        // corner.
        String wkt = "POLYGON((115.885 28.685, 115.895 28.685, 115.895 28.695, 115.885 28.695, 115.885 28.685))";
        // Uri.encode escapes the spaces, commas and brackets, so the whole WKT arrives as a single
        // query parameter of the deep link.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("cloudquery://query?wkt=" + Uri.encode(wkt)));
        // Starts the app the way the other app does: the splash screen receives the ACTION_VIEW
        // intent with the deep link.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, open).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // If a privacy dialog is showing it is accepted. Otherwise the flow goes straight on to
        // login.
        if (privacy != null && privacy.isShowing()) AppDriver.clickText(privacy.getWindow().getDecorView(), "同意");
        // next waits up to 30 s for the splash screen to start the login screen.
        LoginActivity login = AppDriver.next(splash, LoginActivity.class, 30000);
        ((TextView) login.findViewById(R.id.login_username_et)).setText(INSPECTOR);
        ((TextView) login.findViewById(R.id.login_password_et)).setText(AppDriver.PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        // After login the app opens directly on the query page for the received parcel. The wait
        // checks for that page and for the account's query items having loaded.
        MainActivity main = AppDriver.next(login, MainActivity.class, 30000);
        AppDriver.waitFor(() -> main.uiMgr.getTopUIMgr() instanceof NewCloudMgr2
                && !((SurveyApp) main.getApplication()).getCloudNodeList().isEmpty(), 5000);
        // 用地选址角色（10007）打开此页时隐藏引导箭头，页面须带着它
        assertNotNull(main.getWindow().getDecorView().findViewWithTag("iv_guide_view_step3_query"));
        // A single send issues one query per tag, three server rows in all.
        main.findViewById(R.id.new_cloud_btn_send).performClick();
        // 基础、高级、时序查询各一条，都是这块地
        AppDriver.waitFor(() -> AppServer.rows("cloudQuery").size() == 3, 10000);
        // The first query's parameter contains the deep link's first vertex, which shows that the
        // received shape was the one sent.
        assertTrue(AppServer.rows("cloudQuery").getJSONObject(0).getString("param").contains("115.885 28.685"));
        pause(1000);
        main.onBackPressed();
        // Back on the map, the cloud tab's list has to be refreshed by hand to fetch the results.
        main.findViewById(R.id.bottom_cloud).performClick();
        AppDriver.waitFor(() -> main.findViewById(R.id.cloudservice_sfl) != null, 5000);
        pullToRefresh(main.findViewById(R.id.cloudservice_sfl));
        AppDriver.waitFor(() -> AppDriver.screenText(main).contains("完成"), 15000);
        main.findViewById(R.id.item_cloudservice_content).performClick();
        // 地块全在水田内
        AppDriver.waitFor(() -> AppDriver.screenText(main).contains("水田\n1079790.9\n100.0"), 10000);
    }

    /**
     * 在地块的查询详情中点选尚未查询的标签 tag，确认查询；回到列表刷新取回结果后，重新打开详情再点选该标签。
     */
    private static void queryTag(MainActivity main, String tag) throws Exception {
        main.findViewById(R.id.item_cloudservice_content).performClick();
        AppDriver.waitFor(() -> AppDriver.screenText(main).contains("农村宅基地"), 10000);
        assertTrue(tap(main.getWindow().getDecorView(), tag));
        // The confirmation is the latest dialog shown, and its message names the tag.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.screenText(ask.getWindow().getDecorView()).contains("您尚未进行" + tag + ", 是否查询？"));
        assertTrue(tap(ask.getWindow().getDecorView(), "确定"));
        AppDriver.waitFor(() -> AppServer.rows("cloudQuery").size() == 2, 10000);
        JSONObject added = AppServer.rows("cloudQuery").getJSONObject(1);
        // The added query carries the original query's requestId, so both tags belong to the same
        // parcel request.
        assertEquals(AppServer.rows("cloudQuery").getJSONObject(0).getString("requestId"), added.getString("requestId"));
        pause(1000);
        main.onBackPressed();
        pullToRefresh(main.findViewById(R.id.cloudservice_sfl));
        // Waits until the server marks the added query as reported after the pull-to-refresh.
        AppDriver.waitFor(() -> AppServer.rows("cloudQuery").getJSONObject(1).getIntValue("reported") == 1, 10000);
        pause(1000);
        // The detail is reopened so it shows the fetched result, and the tag is tapped again to
        // display it.
        main.findViewById(R.id.item_cloudservice_content).performClick();
        AppDriver.waitFor(() -> AppDriver.screenText(main).contains("农村宅基地"), 10000);
        assertTrue(tap(main.getWindow().getDecorView(), tag));
    }

    /** Advanced query: a tag not yet queried is queried for the same parcel; its result opens in the detail. */
    @Test
    public void advancedQuery() throws Exception {
        MainActivity main = queryDrawnParcel();
        queryTag(main, "高级查询");
        // The advanced result names its layer and its data source.
        AppDriver.waitFor(() -> AppDriver.screenText(main).contains("耕地现状2020"), 10000);
        assertTrue(AppDriver.screenText(main).contains("数据来源：landType"));
    }

    /**
     * Multi-year result: the parcel's 时序查询 opens the advanced detail with one entry a
     * year, newest first, each showing that year's land use in the parcel when unfolded.
     */
    @Test
    public void multiYearDetail() throws Exception {
        MainActivity main = queryDrawnParcel();
        queryTag(main, "时序查询");
        AppDriver.waitFor(() -> main.uiMgr.getTopUIMgr() instanceof CloudVipDetailNewMgr2
                && AppDriver.screenText(main).contains("多年现状\n查询\n2021年土地利用现状"), 10000);
        RecyclerView years = main.findViewById(R.id.vipcloud_detail_images_recyclerview);
        // Two entries, one per year, newest first. The wait above already found the 2021 title at
        // the top.
        assertEquals(2, years.getAdapter().getItemCount());
        // tap takes the first visible 展开, which belongs to the top (2021) entry.
        assertTrue(tap(years, "展开"));
        AppDriver.waitFor(() -> AppDriver.screenText(main).contains("水田\n269967.1\n25.0"), 5000);
        // 2019 年地块一半在水田、一半在乔木林地
        years.scrollToPosition(1);
        pause(500);
        assertTrue(tap(years, "展开"));
        // The expanded 2019 entry lists each land type as code, name, area and percentage on
        // successive lines.
        AppDriver.waitFor(() -> AppDriver.screenText(main).contains("2019年土地利用现状\n收起\n0101\n水田\n539947.0\n50.0\n0301\n乔木林地"), 5000);
    }

    /**
     * Analysis report: the analysis asked from a result's detail comes back, on the list's
     * refresh, as a PDF report of the land use the server computed in the parcel, kept with the
     * app's analysis record. (Its screen, CloudAnalyseDetailMgr, draws the PDF with Android's
     * PdfRenderer, which has no native part under Robolectric.)
     */
    @Test
    public void analysisReport() throws Exception {
        MainActivity main = queryDrawnParcel();
        main.findViewById(R.id.item_cloudservice_content).performClick();
        AppDriver.waitFor(() -> AppDriver.screenText(main).contains("农村宅基地"), 10000);
        // The analyse button asks for an analysis, which reaches the server as a second query row.
        main.findViewById(R.id.iv_cloud_analyse).performClick();
        AppDriver.waitFor(() -> AppServer.rows("cloudQuery").size() == 2, 10000);
        pause(1000);
        main.onBackPressed();
        pullToRefresh(main.findViewById(R.id.cloudservice_sfl));
        // A bare root carrying only the requestId is filled by the database lookup. The wait
        // repeats the lookup until exactly one analysis with state 1 is stored.
        CloudServiceRoot analyses = new CloudServiceRoot();
        analyses.setRequestId(AppServer.rows("cloudQuery").getJSONObject(0).getString("requestId"));
        AppDriver.waitFor(() -> CloudDbManager.getInstance(main).getRootCloudAnalyseFromDbByRequestId(analyses, new StringBuffer())
                && analyses.getCloudServices().size() == 1 && analyses.getCloudServices().get(0).state == 1, 10000);
        assertEquals("地类分析", analyses.getCloudServices().get(0).tag);
        // ISO-8859-1 maps every byte to exactly one char, so the PDF's binary sections cannot
        // break decoding, and its text strings stay readable for the regex.
        String pdf = new String(Files.readAllBytes(new File(analyses.getCloudServices().get(0).pdfPath).toPath()), StandardCharsets.ISO_8859_1);
        // 一行一个地类：编码、名称、面积、占比
        assertTrue(pdf, pdf.matches("(?s).*\\(0702  [^)]*  539959\\.91  50\\.0\\).*"));
        assertTrue(pdf, pdf.matches("(?s).*\\(0101  [^)]*  269967\\.07  25\\.0\\).*"));
    }

    /** 任务页中打开"日常巡查"业务的图斑列表 */
    private static void openPatrolTasks(MainActivity main) {
        main.findViewById(R.id.bottom_task).performClick();
        // The task list is loaded after the tab opens, so both the list and the 日常巡查 row are
        // waited for.
        AppDriver.waitFor(() -> main.findViewById(R.id.task_list_recyclerview) != null
                && find(main.findViewById(R.id.task_list_recyclerview), "日常巡查") != null, 5000);
        assertTrue(tap(main.findViewById(R.id.task_list_recyclerview), "日常巡查"));
        AppDriver.waitFor(() -> main.uiMgr.getDailyTaskTbListMgr().isLayoutInStack(), 5000);
    }

    /**
     * Chart: a daily patrol spot's drawn parcel is queried from the spot; once the cloud
     * list has fetched the results, the spot's cloud button opens the result detail, and its chart
     * shows the land use of the chosen analysis, largest first.
     */
    @Test
    public void resultChart() throws Exception {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        openPatrolTasks(main);
        // Adds a new patrol spot. Its name field exists only once the form has been built.
        main.findViewById(R.id.task_tb_list_bottom_add).performClick();
        AppDriver.waitFor(() -> main.findViewById(R.id.etName) != null, 5000);
        ((TextView) main.findViewById(R.id.etName)).setText("东湖巡查");
        // Opens the plot-drawing screen for the spot.
        main.findViewById(R.id.dikuai_img).performClick();
        AppDriver.waitFor(() -> main.uiMgr.getPlotAreaMgr().isLayoutInStack(), 5000);
        main.getMapView().setFocusPos(main.getProjection().fromWgs84(new MapPos(115.9, 28.68)), 0);
        main.getMapView().setZoom(14, 0);
        tapMap(main, 115.895, 28.675);
        tapMap(main, 115.905, 28.675);
        tapMap(main, 115.905, 28.685);
        tapMap(main, 115.895, 28.685);
        // Confirming the drawing closes the plot screen and returns to the spot form.
        main.findViewById(R.id.plot_area_iv_ok).performClick();
        AppDriver.waitFor(() -> !main.uiMgr.getPlotAreaMgr().isLayoutInStack(), 5000);
        // The spot's cloud button sends the queries for the drawn parcel, three server rows in
        // all.
        main.findViewById(R.id.snap_detail_iv_cloud).performClick();
        AppDriver.waitFor(() -> AppServer.rows("cloudQuery").size() == 3, 10000);
        pause(1000);
        // 回到地图，云档案列表取回结果
        for (int i = 0; i < 3; i++) {
            main.onBackPressed();
            pause(500);
        }
        // A null top manager confirms that the three back presses reached the bare map.
        assertEquals(null, main.uiMgr.getTopUIMgr());
        main.findViewById(R.id.bottom_cloud).performClick();
        AppDriver.waitFor(() -> main.findViewById(R.id.cloudservice_sfl) != null, 5000);
        pullToRefresh(main.findViewById(R.id.cloudservice_sfl));
        // Waits until the server marks the first query as reported after the pull-to-refresh.
        AppDriver.waitFor(() -> AppServer.rows("cloudQuery").getJSONObject(0).getIntValue("reported") == 1, 10000);
        pause(1000);
        main.onBackPressed();
        pause(500);
        openPatrolTasks(main);
        // 列表里可能还有别的图斑：按名称搜出这一个
        ((TextView) main.findViewById(R.id.task_tb_list_et_key)).setText("东湖巡查");
        main.findViewById(R.id.task_tb_list_tv_search).performClick();
        AppDriver.waitFor(() -> find(main.findViewById(R.id.task_tb_recycler), "东湖巡查") != null, 5000);
        assertTrue(tap(main.findViewById(R.id.task_tb_recycler), "东湖巡查"));
        AppDriver.waitFor(() -> main.findViewById(R.id.snap_detail_iv_cloud) != null, 5000);
        main.findViewById(R.id.snap_detail_iv_cloud).performClick();
        // The spot's cloud button now opens the result detail, because the list has fetched the
        // results.
        AppDriver.waitFor(() -> main.uiMgr.getTopUIMgr() instanceof CloudServiceDetailMgr, 5000);
        // 切到"在线地图"后从分析项弹窗选第二项，详情应切过去而不崩溃
        View seg = main.findViewById(R.id.cloud_detail_map_pic_segcontrol);
        long t0 = SystemClock.uptimeMillis();
        // A tap at five sixths of the control's width lands in its right-hand segment.
        float sx = seg.getWidth() * 5 / 6f;
        seg.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, sx, 5, 0));
        seg.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 50, MotionEvent.ACTION_UP, sx, 5, 0));
        main.findViewById(R.id.cloud_detail_type_open).performClick();
        // popupWindow is private in CloudServiceDetailMgr. Its content view is the GridView of
        // analysis items the type button opened.
        Field pw = CloudServiceDetailMgr.class.getDeclaredField("popupWindow");
        pw.setAccessible(true);
        android.widget.GridView grid = (android.widget.GridView)
                ((android.widget.PopupWindow) pw.get(main.uiMgr.getTopUIMgr())).getContentView();
        // Chooses the second item (position 1, id 1), passing a freshly built row view to the
        // grid's item-click listener.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        pause(300);
        // After the switch, the top manager must still be the detail.
        assertTrue(main.uiMgr.getTopUIMgr() instanceof CloudServiceDetailMgr);
        // 分析项横排，第二项"土地利用现状"需滑入
        RecyclerView types = main.findViewById(R.id.cloud_detail_table_recycle_view);
        types.scrollToPosition(1);
        pause(300);
        assertTrue(tap(types, "土地利用现状"));
        // The chart button opens the chart for the analysis selected above.
        main.findViewById(R.id.cloud_detail_oper_tochart_btn).performClick();
        AppDriver.waitFor(() -> main.uiMgr.getTopUIMgr() instanceof CloudServiceDetailChartMgr
                && AppDriver.screenText(main).contains("农村宅基地"), 5000);
        // 图例按数值从大到小：压宅基地的一半居首，共三种地类
        String chart = AppDriver.screenText(main);
        assertTrue(chart, chart.startsWith("土地利用现状") && chart.contains("农村宅基地\n50.0"));
        // The legend adapter holds one row per land type: three here.
        assertEquals(3, ((ListView) main.findViewById(R.id.cloud_detail_chart_lv)).getAdapter().getCount());
    }

    /** Point query: 标准点 on a new point query locates without a crash. */
    @Test
    public void pointQueryStandPoint() {
        MainActivity main = AppDriver.loginToMain(INSPECTOR, AppDriver.PASSWORD);
        main.findViewById(R.id.bottom_cloud).performClick();
        AppDriver.waitFor(() -> main.findViewById(R.id.cloud_query_point) != null, 10000);
        // The point query page must be on top before the stand-point button is pressed.
        main.findViewById(R.id.cloud_query_point).performClick();
        AppDriver.waitFor(() -> main.uiMgr.getTopUIMgr() instanceof NewCloudMgr3, 10000);
        main.findViewById(R.id.iv_stand_point).performClick();
        // The test passes once the stand-point button is enabled again after the click.
        AppDriver.waitFor(() -> main.findViewById(R.id.iv_stand_point).isEnabled(), 10000);
    }

    /** Services list: favourites-only and search filter the queries shown. */
    @Test
    public void listFilters() {
        MainActivity main = queryDrawnParcel();
        // Marks the only entry as a favourite before filtering to favourites.
        main.findViewById(R.id.item_cloudservice_favorite).performClick();
        main.findViewById(R.id.cloudservice_filter).performClick();
        main.findViewById(R.id.cloudservice_filter_favorite_content).performClick();
        main.findViewById(R.id.cloudservice_filter_ok).performClick();
        // The filter reports its result count as one entry.
        AppDriver.waitFor(() -> AppDriver.screenText(main).contains("共筛选出1条"), 5000);
        RecyclerView list = main.findViewById(R.id.cloudservice_rv);
        assertEquals(1, list.getAdapter().getItemCount());
        // 收藏列表中取消收藏，该条即移出
        main.findViewById(R.id.item_cloudservice_favorite).performClick();
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 0, 5000);
        // 去掉"仅显示收藏"，按地点搜索
        main.findViewById(R.id.cloudservice_filter).performClick();
        // A second tap on the favourites option turns it off again.
        main.findViewById(R.id.cloudservice_filter_favorite_content).performClick();
        main.findViewById(R.id.cloudservice_filter_ok).performClick();
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000);
        ((TextView) main.findViewById(R.id.search_input_et)).setText("浔阳");
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 0, 5000);
        ((TextView) main.findViewById(R.id.search_input_et)).setText("东湖");
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000);
    }

    /** Query configuration: the account's analysis types are offered; an empty choice is refused, a new one kept. */
    @Test
    public void queryConfiguration() {
        MainActivity main = AppDriver.loginToMain(INSPECTOR, AppDriver.PASSWORD);
        // 登录后取得本账号的查询项
        AppDriver.waitFor(() -> !((SurveyApp) main.getApplication()).getCloudNodeList().isEmpty(), 5000);
        main.findViewById(R.id.map_user_iv).performClick();
        AppDriver.waitFor(() -> main.findViewById(R.id.user_config) != null, 5000);
        main.findViewById(R.id.user_config).performClick();
        QueryConfigActivity config = AppDriver.next(main, QueryConfigActivity.class, 5000);
        RecyclerView types = config.findViewById(R.id.activity_queryconfig_recyclerview);
        // 本账号的查询项中只有"地类分析"是可配置的分析类型
        assertEquals(1, types.getAdapter().getItemCount());
        // The first tap clears 地类分析, which therefore starts selected. Saving with no type is then
        // refused with a toast, and the screen stays open.
        assertTrue(tap(types, "地类分析"));
        config.findViewById(R.id.activity_queryconfig_ok).performClick();
        assertEquals("请至少选择一种分析类型！", ShadowToast.getTextOfLatestToast());
        assertFalse(config.isFinishing());
        // Selecting the type again and saving stores it in the application as the analysis types
        // and closes the screen.
        assertTrue(tap(types, "地类分析"));
        config.findViewById(R.id.activity_queryconfig_ok).performClick();
        assertEquals("查询配置修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("地类分析", ((SurveyApp) config.getApplication()).getAnalyzeTypes());
        assertTrue(config.isFinishing());
    }

    /** Report and error detail: an error reported on a query reaches the server and shows in the help's records. */
    @Test
    public void reportError() {
        MainActivity main = queryDrawnParcel();
        JSONObject query = AppServer.rows("cloudQuery").getJSONObject(0);
        // 云档案"报错"选中该条后发出的 Intent
        CloudServiceReportBean bean = new CloudServiceReportBean();
        bean.id = query.getString("requestId");
        bean.bh = "1";
        bean.state = 1;
        ArrayList<CloudServiceReportBean> list = new ArrayList<>();
        list.add(bean);
        // ArrayList is Serializable and Intent has no ArrayList overload, so this call resolves to
        // putExtra(String, Serializable).
        Intent intent = new Intent(main, CloudServiceReportActivity.class).putExtra("list", list);
        // The report screen is built directly with the intent the list would send.
        CloudServiceReportActivity report = Robolectric.buildActivity(CloudServiceReportActivity.class, intent).setup().get();
        report.findViewById(R.id.ly_error_type).performClick();
        // The error-type picker is a dialog. Its ListView is found inside the dialog's window.
        ListView errorTypes = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Rows appear once the list is laid out. Index 1 is the second row, which the next wait
        // expects to read 查询结果有误.
        AppDriver.waitFor(() -> errorTypes.getChildCount() > 1, 5000);
        errorTypes.performItemClick(errorTypes.getChildAt(1), 1, 1);
        AppDriver.waitFor(() -> "查询结果有误".contentEquals(((TextView) report.findViewById(R.id.tv_error_type)).getText()), 5000);
        ((TextView) report.findViewById(R.id.ets_problem_content)).setText("地类与实地不符");
        report.findViewById(R.id.ly_commit).performClick();
        // Committing posts one cloudError row whose cloudids is the query's requestId.
        AppDriver.waitFor(() -> AppServer.rows("cloudError").size() == 1, 10000);
        JSONObject error = AppServer.rows("cloudError").getJSONObject(0);
        assertEquals("查询结果有误", error.getString("errorType"));
        assertEquals(bean.id, error.getString("cloudids"));

        main.findViewById(R.id.map_help_iv).performClick();
        HelpActivity help = AppDriver.next(main, HelpActivity.class, 5000);
        View tabs = help.findViewById(R.id.activity_help_segcontrol);
        long t = SystemClock.uptimeMillis();
        // A tap at five sixths of the help screen's tab control selects its right-hand tab, where
        // the error records are listed.
        float x = tabs.getWidth() * 5 / 6f;
        tabs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
        View records = help.findViewById(R.id.cloud_recyclerview);
        // The records are fetched from the server, so the row is waited for before it is tapped.
        AppDriver.waitFor(() -> find(records, "查询结果有误") != null, 10000);
        assertTrue(tap(records, "查询结果有误"));
        CloudErrorDetailActivity detail = AppDriver.next(help, CloudErrorDetailActivity.class, 5000);
        String shown = AppDriver.screenText(detail);
        assertTrue(shown, shown.contains("查询结果有误"));
        assertTrue(shown, shown.contains("地类与实地不符"));
    }

    /** Report photo: the camera is handed a content Uri for the picture, not a file Uri. */
    @Test
    public void reportTakePhoto() {
        CloudServiceReportBean bean = new CloudServiceReportBean();
        bean.id = "1";
        bean.bh = "1";
        bean.state = 1;
        ArrayList<CloudServiceReportBean> list = new ArrayList<>();
        list.add(bean);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudServiceReportActivity.class).putExtra("list", list);
        CloudServiceReportActivity report = Robolectric.buildActivity(CloudServiceReportActivity.class, intent).setup().get();
        // 装有一个相机应用
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers the camera for ACTION_IMAGE_CAPTURE, so a lookup by the app finds an activity
        // to hand the capture to.
        shadowOf(report.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // 点加图格子，选"拍照"
        RecyclerView photos = report.findViewById(R.id.phote_recycler);
        // The first cell of the photo grid is the add-picture cell.
        photos.getChildAt(0).findViewById(R.id.item_askquestion_pic_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_pic_take_btn).performClick();
        // Takes the intent the screen started for a result and reads the output Uri it gave the
        // camera.
        Uri output = shadowOf(report).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
    }
}
