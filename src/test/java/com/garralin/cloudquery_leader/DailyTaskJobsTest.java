/*
 * Robolectric tests drive the app's daily task screens against a stub server that is started
 * before each test and stopped after it. Each test logs in through AppDriver, clicks views it
 * finds by id or by shown text, and then checks the stub server's rows, the local GalleryDbManager
 * database, toasts or dialogs. The helpers look only at shown views, scroll lists until a row
 * appears, and advance the main looper while they poll so that RecyclerViews lay out their rows.
 * The app also reads the microphone, the camera, GPS and the camera list, and these are simulated
 * through Robolectric shadows and reflection into the camera classes.
 */
package com.garralin.cloudquery_leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_leader.camera.view.Camera2Container;
import com.garralin.cloudquery_leader.camera.view.Camera2View;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.dataload.DailyTaskLoadActivity;
import com.garralin.cloudquery_leader.dailytask.fragment.WjbsJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.AudioManager;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.SendVerifyCodeDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.AppServer;

/** Daily task lists, spot detail and forms, task data load, result upload. A tall screen shows whole lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class DailyTaskJobsTest {
    @Before
    public void setUp() throws Exception {
        // Each test needs the server running before it logs in; the grants let code that checks
        // these three permissions find them already held.
        AppDriver.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // Pairs with the start in setUp, because every test starts the server again.
        AppDriver.stopServer();
    }

    /** The task tab lists the server's businesses; a project business gets a new project. */
    @Test
    public void taskListsAndProjectAdd() {
        // Logs in with the driver's standard test user and returns the main screen.
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        // Switches to the task tab, which loads the businesses; row() below waits and scrolls
        // until each name appears.
        main.findViewById(R.id.bottom_task).performClick();
        assertNotNull(row(main, "日常巡查"));
        assertNotNull(row(main, "项目监管"));
        // Reads the businesses now cached locally; the stub server provides three of them. A new
        // StringBuffer is passed on every call and its content is never read.
        List<TaskBiz> local = new ArrayList<>();
        GalleryDbManager.getInstance(main).getBizsFromDb(local, new StringBuffer());
        assertEquals(3, local.size());

        // 任务设置：点一行即切换该业务的显示标记
        shown(main, R.id.task_list_top_setting).performClick();
        clickRow(main, "督察执法");
        // Clicking the row toggles its selection mark. The wait goes from the text view to its
        // parent, looks up iv_child_select there, and polls until that mark is cleared, so this
        // business started out marked.
        waitFor(() -> !((View) row(main, "督察执法").getParent()).findViewById(R.id.iv_child_select).isSelected(), 5000);
        // Leaves the settings screen before the business list is used again.
        main.onBackPressed();

        clickRow(main, "项目监管");
        // Opening a business pushes its project list layout; the wait polls for it for up to 5
        // seconds.
        waitFor(() -> main.uiMgr.getDailyTaskPrjListMgr().isLayoutInStack(), 5000);
        shown(main, R.id.task_prj_list_bottom_add).performClick();
        waitFor(() -> shown(main, R.id.et_prj_name) != null, 5000);
        ((TextView) shown(main, R.id.et_prj_name)).setText("东湖监管一期");
        ((TextView) shown(main, R.id.et_prj_bh)).setText("JG001");
        shown(main, R.id.title_right_send_tv).performClick();
        // Saving sends the project to the stub server, so the test polls for exactly one taskPrj
        // row before it reads it.
        waitFor(() -> AppServer.rows("taskPrj").size() == 1, 10000);
        JSONObject prj = AppServer.rows("taskPrj").getJSONObject(0);
        assertEquals("东湖监管一期", prj.getString("prjName"));
        // The business id is kept and compared as a string.
        assertEquals("4", prj.getString("bizId"));
    }

    /** A new project saved without its number is refused and stays unsaved, so leaving asks first. */
    @Test
    public void projectWithoutNumberStaysUnsaved() {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        main.findViewById(R.id.bottom_task).performClick();
        assertNotNull(row(main, "项目监管"));
        // the business list's row, not the summary of the last opened business
        for (RecyclerView rv : lists(main.getWindow().getDecorView(), new ArrayList<>())) {
            // Only the list that contains the text gets the click; findText returns null for the
            // other lists.
            if (findText(rv, "项目监管") != null) clickRowIn(rv, "项目监管");
        }
        waitFor(() -> main.uiMgr.getDailyTaskPrjListMgr().isLayoutInStack(), 5000);
        shown(main, R.id.task_prj_list_bottom_add).performClick();
        waitFor(() -> shown(main, R.id.et_prj_name) != null, 5000);
        ((TextView) shown(main, R.id.et_prj_name)).setText("东湖监管一期");
        shown(main, R.id.title_right_send_tv).performClick();
        // The toast is checked right after the click, with no wait, so the number check runs on
        // the click itself.
        assertTrue(ShadowToast.showedToast("项目编号不可为空"));
        // Climbs from the name field to the nearest ancestor that holds a title_back, so the back
        // button pressed is the one on this form and not one on another layer.
        View screen = shown(main, R.id.et_prj_name);
        while (screen.findViewById(R.id.title_back) == null) screen = (View) screen.getParent();
        screen.findViewById(R.id.title_back).performClick();
        // Leaving with unsaved input must show a confirmation, which here is a LogoffDialog that
        // is currently showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LogoffDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A PDF shared to QQ goes out as a content Uri of the app's file provider, which Android 7 and later let leave the app. */
    @Test
    public void pdfSharedThroughFileProvider() throws Exception {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        // Registers a package under the dialog's QQ package name, so the dialog finds QQ
        // installed.
        PackageInfo qq = new PackageInfo();
        qq.packageName = FileShareDialog.PACKAGE_MOBILE_QQ;
        shadowOf(main.getPackageManager()).installPackage(qq);
        // The file is written under the app's external files directory, with a PDF header as its
        // only content.
        File pdf = new File(main.getExternalFilesDir(null), "archive/档案.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        FileShareDialog dialog = new FileShareDialog(main, pdf.getPath());
        dialog.show();
        dialog.findViewById(R.id.iv_qq).performClick();
        // The started intent carries the real send intent in EXTRA_INTENT, which is where
        // Intent.createChooser puts it.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Reading through the content resolver shows that the Uri leads back to the bytes just
        // written.
        assertEquals("%PDF-1.4", new String(main.getContentResolver().openInputStream(uri).readAllBytes()));
    }

    /** A new patrol spot opens in its detail with the patrol fragments; the form is saved on leaving. */
    @Test
    public void spotDetailFormSaved() {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        main.findViewById(R.id.bottom_task).performClick();
        clickRow(main, "日常巡查");
        waitFor(() -> main.uiMgr.getDailyTaskTbListMgr().isLayoutInStack(), 5000);
        // Adds a new spot to the patrol list and waits for its name field.
        shown(main, R.id.task_tb_list_bottom_add).performClick();
        waitFor(() -> shown(main, R.id.etName) != null, 5000);
        ((TextView) shown(main, R.id.etName)).setText("八一广场巡查");
        // Opens the results page of the spot detail, which holds the result text and the record
        // button.
        shown(main, R.id.wy_snap_detail).performClick();
        waitFor(() -> shown(main, R.id.et_wyjg_xcjg) != null, 5000);
        ((TextView) shown(main, R.id.et_wyjg_xcjg)).setText("未发现违法用地");
        // Records for 3000 ms of looper time; recordAudio also tells the media player that the
        // file lasts that long.
        recordAudio(shown(main, R.id.audioRecord_bt), 3000);
        // Going back saves the form and returns to the spot list.
        main.onBackPressed();
        waitFor(() -> shown(main, R.id.task_tb_list_bottom_add) != null, 5000);
        assertNotNull(row(main, "八一广场巡查"));
        TaskXcJgTb tb = patrolSpot(main, "八一广场巡查");
        assertEquals("未发现违法用地", tb.getWyjg());
        List<Media> medias = new ArrayList<>();
        // The recording is stored as media under the spot's id. The 3000 ms the player reports is
        // saved as 3, so the length is kept in whole seconds, and its type is 3.
        GalleryDbManager.getInstance(main).getMediaListByGalleryIdFromDb(tb.getId(), medias, new StringBuffer());
        assertEquals(1, medias.size());
        assertEquals(3, medias.get(0).getType());
        assertEquals(3, medias.get(0).getTimeLength());
    }

    /** A full sync of a business from the user centre downloads its task package and imports the spots;
     * a second sync, of a business whose package needs no import, still finishes. */
    @Test
    public void taskDataLoad() {
        // Adds business 7 to the stub's businesses before login, listing user 1001, the same user
        // the message inserted later names.
        AppServer.rows("taskBiz").add(JSONObject.parseObject("{\"id\":\"7\",\"name\":\"交地落宗\",\"type\":0,\"userIds\":[\"1001\"]}"));
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        main.findViewById(R.id.bottom_task).performClick();
        assertNotNull(row(main, "督察执法"));
        main.onBackPressed();
        // Opens the user centre, which offers the task data load entry.
        main.findViewById(R.id.map_user_iv).performClick();
        waitFor(() -> shown(main, R.id.user_task_dataload) != null, 5000);
        shown(main, R.id.user_task_dataload).performClick();
        // Waits up to 5 seconds for the load screen that the click starts.
        DailyTaskLoadActivity load = AppDriver.next(main, DailyTaskLoadActivity.class, 5000);
        waitFor(() -> AppDriver.screenText(load).contains("督察执法"), 5000);
        clickRowIn(load.getWindow().getDecorView(), "督察执法");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        // Confirms the sync prompt, which then asks for a verification code.
        assertTrue(AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SendVerifyCodeDialog, 5000);
        Dialog code = ShadowDialog.getLatestDialog();
        ((TextView) code.findViewById(R.id.et_phone)).setText("13800000000");
        code.findViewById(R.id.tv_send_code).performClick();
        // Sending the code makes the stub server store it as a row, and the test types the code
        // back from that row.
        waitFor(() -> AppServer.rows("verifyCode").size() == 1, 5000);
        ((TextView) code.findViewById(R.id.et_verify_code)).setText(AppServer.rows("verifyCode").getJSONObject(0).getString("code"));
        code.findViewById(R.id.btn_ok).performClick();
        // Download and import together are given up to 15 seconds before the completion toast must
        // appear.
        waitFor(() -> "数据同步完成".equals(ShadowToast.getTextOfLatestToast()), 15000);
        TaskDczfTb tb = new TaskDczfTb();
        // The spot from the downloaded package now exists locally and points to its project.
        assertTrue(GalleryDbManager.getInstance(main).getDczfTbByIdFromDb("dczf-tb1", tb, new StringBuffer()));
        assertEquals("dczf-prj1", tb.getPrjid());
        // Waits until the screen shows the update-time label followed by a filled-in value.
        waitFor(() -> AppDriver.screenText(load).contains("最新更新时间：20"), 5000);

        // 再同步一个无需导入数据包的业务：不再要验证码，进度走完，同步照样完成
        AppServer.insert("message", JSONObject.parseObject("{\"userId\":\"1001\",\"kind\":\"task\",\"bizId\":\"7\",\"type\":2,"
                + "\"action\":1,\"data\":\"/files/dczf-360102-1.db\",\"count\":1,\"time\":\"1704240000000\"}"));
        // Clears the toasts so that the first sync's completion toast cannot satisfy the next
        // wait.
        ShadowToast.reset();
        clickRowIn(load.getWindow().getDecorView(), "交地落宗");
        // The confirm dialog is clicked at once, and no code dialog follows for this business.
        assertTrue(AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认"));
        waitFor(() -> "数据同步完成".equals(ShadowToast.getTextOfLatestToast()), 15000);
    }

    /** A patrol spot with a photo is uploaded from the spot list; the server has it and the spot counts as submitted. */
    @Test
    public void taskUpload() {
        // The back camera must be registered before the camera screen opens, or that screen finds
        // no camera.
        backCamera();
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        // Sets a GPS fix before the spot is created, so the app can read a location when it needs
        // one.
        gpsFix(115.9, 28.68);
        main.findViewById(R.id.bottom_task).performClick();
        clickRow(main, "日常巡查");
        waitFor(() -> main.uiMgr.getDailyTaskTbListMgr().isLayoutInStack(), 5000);
        shown(main, R.id.task_tb_list_bottom_add).performClick();
        waitFor(() -> shown(main, R.id.etName) != null, 5000);
        ((TextView) shown(main, R.id.etName)).setText("滕王阁巡查");

        // 照片页的拍照格子打开相机，拍一张后返回
        shown(main, R.id.photo_snap_detail).performClick();
        waitFor(() -> shown(main, R.id.medies_recycler) != null, 5000);
        // The photo page's media grid; its first cell is the one that opens the camera.
        RecyclerView grid = (RecyclerView) shown(main, R.id.medies_recycler);
        waitFor(() -> grid.getChildCount() > 0, 5000);
        grid.getChildAt(0).findViewById(R.id.item_img).performClick();
        // Waits for the camera screen that the cell click starts.
        SelfCameraActivity camera = AppDriver.next(main, SelfCameraActivity.class, 5000);
        shoot(camera);
        camera.findViewById(R.id.activity_selfcamera_back).performClick();
        // Robolectric does not pass results between activities by itself, so the camera's result
        // code and intent are handed back to the main screen together with the intent it started
        // for a result.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // Going back saves the spot and returns to the list with its upload button.
        main.onBackPressed();
        waitFor(() -> shown(main, R.id.task_tb_list_bottom_upload) != null, 5000);

        shown(main, R.id.task_tb_list_bottom_upload).performClick();
        TaskUploadActivity upload = AppDriver.next(main, TaskUploadActivity.class, 5000);
        // Moves on to the next step, ticks the first shown group selector, starts the upload and
        // confirms its prompt.
        upload.findViewById(R.id.comform_tv).performClick();
        find(upload.getWindow().getDecorView(), R.id.select_group_iv).performClick();
        upload.findViewById(R.id.upload_tv).performClick();
        assertTrue(AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        // Upload is given up to 20 seconds before the success toast must show.
        waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()), 20000);

        // 服务器收到该业务的成果库，其中有这个巡查项目；本地图斑记为已提交
        JSONArray uploads = AppServer.rows("taskGallery");
        // Exactly one result package reached the server, tagged with task type "3".
        assertEquals(1, uploads.size());
        assertEquals("3", uploads.getJSONObject(0).getString("taskType"));
        // Opens the uploaded database file from the stub server's file directory as read-only.
        SQLiteDatabase sent = SQLiteDatabase.openDatabase(new File(AppServer.files(), uploads.getJSONObject(0).getString("fileName")).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        // Joins the project by name to its spot and then to the spot's media; exactly one media
        // row must come back, with type 1, the photo.
        try (Cursor c = sent.rawQuery("select m.f_type from tb_task_rcxc_prj p, tb_task_rcxc t, media m"
                + " where p.f_name = ? and t.f_prjid = p.f_id and m.f_galleryid = t.f_id", new String[]{"滕王阁巡查"})) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(1, c.getCount());
        } finally {
            // Closed in finally, so a failed assertion still releases the file.
            sent.close();
        }
        TaskXcJgTb tb = patrolSpot(main, "滕王阁巡查");
        // After upload the spot has task state 2 and its uploaded flag set.
        assertEquals(2, tb.getTaskState());
        assertTrue(tb.isUploaded());
        // 上传时写下的无人机状态随项目读出（读写该列都没有 SQLite 错误）
        List<TaskXcJgPrj> prjs = new ArrayList<>();
        GalleryDbManager.getInstance(main).getRcxcPrjsFromDb(prjs, null, "滕王阁巡查", -1, new StringBuffer());
        // The project read back carries drone state 2, the value written during upload.
        assertEquals(2, prjs.get(0).getDroneState());
        // With nothing left to submit, the upload screen shows its empty message.
        assertTrue(AppDriver.screenText(upload).contains("您暂时没有待提交数据"));
    }

    /** The stored spot of the patrol project with that name. */
    private static TaskXcJgTb patrolSpot(MainActivity main, String name) {
        // Loads the patrol projects that match the name; any other number than exactly one fails
        // the test.
        List<TaskXcJgPrj> prjs = new ArrayList<>();
        GalleryDbManager.getInstance(main).getRcxcPrjsFromDb(prjs, null, name, -1, new StringBuffer());
        assertEquals(1, prjs.size());
        TaskXcJgTb tb = new TaskXcJgTb();
        // Loads the spot stored under the project's id into tb; if none is found, the assertion
        // fails.
        assertTrue(GalleryDbManager.getInstance(main).getRcxcTbsByPrjIdFromDb(prjs.get(0).getId(), tb, new StringBuffer()));
        return tb;
    }

    /**
     * Holds the record button for the given time: the microphone writes the recording, as the
     * device would, and the player reads its length.
     */
    private static void recordAudio(View button, int millis) {
        // The touch-down starts recording, after which AudioManager holds the path of the file
        // being written.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        String path = AudioManager.getInstance(null).getCurrentFilePath();
        try {
            // Writes 1024 zero bytes, so a file exists at that path when the recording ends.
            Files.write(new File(path).toPath(), new byte[1024]);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Registers the given length for that path, so a media player opened on it reports millis
        // as its duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
        // Moves the looper clock forward by the recording time while the button is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        t = SystemClock.uptimeMillis();
        // The release stops the recording and lets the app read the length.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // The condition is already true, so the call only runs the looper step inside waitFor.
        waitFor(() -> true, 500);
    }

    /** A back camera the device offers. */
    private static void backCamera() {
        // New characteristics with the lens facing back, registered under camera id "0".
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(cc).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager cm = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cm).addCamera("0", cc);
    }

    /** The device's GPS reports a fix at lon/lat. */
    private static void gpsFix(double lon, double lat) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is turned on before the fix is sent.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        // A fix with 3 m accuracy, stamped with the current time.
        l.setAccuracy(3);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    /** The camera screen's preview comes up, the shutter is pressed and the camera hands the screen a JPEG, as the device would. */
    private static void shoot(SelfCameraActivity camera) {
        Camera2Container container = camera.findViewById(R.id.container);
        try {
            TextureView preview = container.findViewById(R.id.cameraView);
            // No real surface appears under Robolectric, so the preview's listener is called
            // directly with a 320×470 surface.
            preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
            // Reflection reads the view's camera device field, and the wait lasts until the camera
            // has been opened.
            Field device = Camera2View.class.getDeclaredField("mCameraDevice");
            device.setAccessible(true);
            waitFor(() -> TaskAndSnapJobsTest.get(device, preview) != null, 5000);
            // Presses the shutter once the camera device is present.
            camera.findViewById(R.id.btn_shutter_camera).performClick();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Encodes a 64×48 black image as JPEG, which becomes the captured frame.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            Field cb = Camera2Container.class.getDeclaredField("imageReaderCallback");
            cb.setAccessible(true);
            ((Camera2View.ImageReaderCallback) cb.get(container)).onImageLoaded(jpeg.toByteArray(), 4.0f, 0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Lets the looper run for at least one step so the screen can handle the frame.
        waitFor(() -> true, 200);
    }

    /** AppDriver.waitFor, with the clock moving so that lists lay out their rows. */
    static void waitFor(BooleanSupplier cond, long millis) {
        // Before each check the main looper advances 20 ms of simulated time, so posted layout and
        // animation work runs between polls.
        AppDriver.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return cond.getAsBoolean();
        }, millis);
    }

    /** The first shown view with the id, under the activity's window. */
    static View shown(MainActivity main, int id) {
        // Searches from the window's decor view, so views in any layer of the screen count.
        return find(main.getWindow().getDecorView(), id);
    }

    /**
     * Depth-first search by id that returns the first match in child order. A view that is not
     * shown is skipped together with its whole subtree.
     */
    static View find(View v, int id) {
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The view showing the text, scrolling the shown lists down until a row shows it (null if none does). */
    static View row(MainActivity main, String text) {
        // Up to 30 rounds. Each round lets at least 300 ms of wall time pass while the looper
        // idles, then searches the window. If nothing is found, every shown list scrolls by half
        // its height, so 30 rounds cover up to 15 list heights.
        for (int i = 0; i < 30; i++) {
            long until = System.currentTimeMillis() + 300;
            waitFor(() -> System.currentTimeMillis() > until, 1000);
            View v = findText(main.getWindow().getDecorView(), text);
            if (v != null) return v;
            // Scrolling also brings in rows that a list loads as it nears its end.
            for (RecyclerView rv : lists(main.getWindow().getDecorView(), new ArrayList<>())) rv.scrollBy(0, rv.getHeight() / 2);
        }
        // Gives up after the last round; callers assert on the null.
        return null;
    }

    /**
     * Collects every shown RecyclerView, nested ones included, in tree order into the list the
     * caller passes and returns that same list.
     */
    private static List<RecyclerView> lists(View v, List<RecyclerView> found) {
        if (v.isShown() && v instanceof RecyclerView) found.add((RecyclerView) v);
        if (v.isShown() && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    /** Clicks the list row (the nearest clickable parent) that shows the text. */
    static void clickRow(MainActivity main, String text) {
        View v = row(main, text);
        // The text is the failure message when no row shows it.
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** Clicks the row under root that shows the text. */
    static void clickRowIn(View root, String text) {
        // Looks only at views already shown under root, with no scrolling or waiting.
        View v = findText(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) return null;
        // The whole text must match; contentEquals compares characters, so styled text matches as
        // well.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A land-supply house is kept with its project; tapping it in the situation list opens its form. */
    @Test
    public void lzgdHouseFormOpens() {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        // The project and its main spot exist only in memory and are passed straight to the detail
        // layout.
        TaskLzgdPrj prj = new TaskLzgdPrj();
        prj.setId("lzgd-prj1");
        prj.setBizId("-7");
        prj.setMpjg(1);
        prj.setSffz(1);
        TaskLzgdTb tb = new TaskLzgdTb();
        tb.setId("lzgd-tb1");
        tb.setPrjid("lzgd-prj1");
        tb.setBizid("-7");
        // Marks this spot as the project's main one.
        tb.setIsmain(true);
        TaskLzgdTb house = new TaskLzgdTb();
        house.setId("lzgd-fw1");
        house.setPrjid("lzgd-prj1");
        house.setTbbh("FW-001");
        // Only the house is stored, under the same project id, so the situation list finds it
        // there.
        assertTrue(GalleryDbManager.getInstance(main).insertLzgdTbToDb(house, true, new StringBuffer()));
        main.uiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tb);
        waitFor(() -> shown(main, R.id.wy_snap_detail) != null, 5000);
        shown(main, R.id.wy_snap_detail).performClick();
        // The list labels the house with its position and its number.
        clickRow(main, "房屋1：FW-001");
        waitFor(() -> shown(main, R.id.etTbbh) != null, 5000);
        // The opened form shows the stored house number.
        assertEquals("FW-001", ((TextView) shown(main, R.id.etTbbh)).getText().toString());
    }

    /**
     * A new villa project's detail is open when the system recreates the screen (a rotation): the new
     * screen comes up, without the detail's fragment rebuilt empty. (The old screen is left standing:
     * its onDestroy stops the GPS status listener, which Android 12+ refuses.)
     */
    @Test
    public void villaDetailRecreated() {
        // Adds business 2 for user 1001 before login, so it appears in the task list.
        AppServer.rows("taskBiz").add(JSONObject.parseObject("{\"id\":\"2\",\"name\":\"违建别墅\",\"type\":0,\"userIds\":[\"1001\"]}"));
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        // Stores a phone number under the "user" preferences before the form opens.
        SharedPrefrencesUtil.saveData(main, "user", "phone_num", "13800000000");
        main.findViewById(R.id.bottom_task).performClick();
        clickRow(main, "违建别墅");
        waitFor(() -> main.uiMgr.getDailyTaskTbListMgr().isLayoutInStack(), 5000);
        shown(main, R.id.task_tb_list_bottom_add).performClick();
        waitFor(() -> shown(main, R.id.et_wjbs_xmmc) != null, 5000);

        // Saves the screen's state the way the system does before it recreates it.
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, saved);
        // Builds a new main screen from the same intent and the saved state.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(saved).get();
        waitFor(() -> true, 500);
        // No restored fragment may be a WjbsJbxxFragment.
        assertTrue(again.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof WjbsJbxxFragment));
    }

    /** Values typed in the construction popup and then cancelled are not saved with the enforcement spot. */
    @Test
    public void dczfCancelledConstructionNotSaved() {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        TaskDczfPrj prj = new TaskDczfPrj();
        prj.setId("dczf-prj2");
        prj.setBizId("6");
        prj.setAddress("青山湖大道8号");
        prj.setXzqdm("360102");
        // Stores the project; its address is the text its row shows in the list.
        assertTrue(GalleryDbManager.getInstance(main).insertDczfPrjToDb(prj, true, new StringBuffer()));
        TaskDczfTb tb = new TaskDczfTb();
        tb.setId("dczf-tb2");
        tb.setPrjid("dczf-prj2");
        tb.setBizid("6");
        tb.setYjcds("2");
        // Stores the spot with yjcds "2", the value that must survive the cancelled popup.
        assertTrue(GalleryDbManager.getInstance(main).insertDczfTbToDb(tb, true, new StringBuffer()));
        main.findViewById(R.id.bottom_task).performClick();
        clickRow(main, "督察执法");
        clickRow(main, "青山湖大道8号");
        waitFor(() -> shown(main, R.id.wy_snap_detail) != null, 5000);
        shown(main, R.id.wy_snap_detail).performClick();
        waitFor(() -> shown(main, R.id.tvJsqk) != null, 5000);
        // The construction field opens a popup window, which is read as the latest one the
        // application shows.
        shown(main, R.id.tvJsqk).performClick();
        View jsqk = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) jsqk.findViewById(R.id.etYjcds)).setText("9");
        // Types 9 into the popup and then cancels it.
        jsqk.findViewById(R.id.ly_cancel).performClick();
        ((TextView) shown(main, R.id.etDesc)).setText("已责令停工");
        main.onBackPressed();
        // Back saves the form; the wait lasts until the list row is shown again.
        waitFor(() -> row(main, "青山湖大道8号") != null, 5000);
        TaskDczfTb saved = new TaskDczfTb();
        assertTrue(GalleryDbManager.getInstance(main).getDczfTbByIdFromDb("dczf-tb2", saved, new StringBuffer()));
        assertEquals("已责令停工", saved.getOutresult());
        // The saved spot keeps the new description and the old "2", not the 9 typed in the popup.
        assertEquals("2", saved.getYjcds());
    }

    /** A land-handover spot opens its basic info with the stored check conclusion chosen. */
    @Test
    public void jflzConclusionShown() {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        // Project and spot exist only in memory and are handed straight to the detail layout.
        TaskJflzPrj prj = new TaskJflzPrj();
        prj.setId("jflz-prj1");
        prj.setBizId("7");
        prj.setTbbh("JF2024001");
        prj.setType("ZD");
        prj.setMpjg(2);
        // The stored conclusion code is "3", and the detail is expected to show it as "已拆除".
        prj.setResult("3");
        TaskJflzFw fw = new TaskJflzFw();
        fw.setId("jflz-fw1");
        fw.setPrjid("jflz-prj1");
        fw.setBizid("7");
        fw.setIsmain(true);
        main.uiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, fw);
        waitFor(() -> shown(main, R.id.wjbs_jbxx_detail) != null, 5000);
        // Opens the basic info page, where the conclusion is shown.
        shown(main, R.id.wjbs_jbxx_detail).performClick();
        waitFor(() -> shown(main, R.id.tvResult) != null, 5000);
        assertEquals("已拆除", ((TextView) shown(main, R.id.tvResult)).getText().toString());
    }

    /** When the drone-time request fails, a project's spot list still shows its stored spots, the next page too. */
    @Test
    public void spotListShownWhenDroneTimeFails() {
        // Adds business 1, of type 1, so it appears in the task list.
        AppServer.rows("taskBiz").add(JSONObject.parseObject("{\"id\":\"1\",\"name\":\"一般任务\",\"type\":1,\"userIds\":[\"1001\"]}"));
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        TaskPrj prj = new TaskPrj();
        prj.setId("ybrw-prj1");
        prj.setBizId("1");
        prj.setPrjName("青山湖核查");
        assertTrue(GalleryDbManager.getInstance(main).insertYbrwPrjToDb(prj, new StringBuffer()));
        // 21 spots whose modify times rise by 1 ms each, so TB121 is the newest and TB101 the
        // oldest.
        for (int i = 1; i <= 21; i++) {
            Gallery tb = new Gallery();
            tb.setId("ybrw-tb" + i);
            tb.setBizid("1");
            tb.setPrjid("ybrw-prj1");
            tb.setTbbh("TB" + (100 + i));
            tb.setLastModifyTime(String.valueOf(1704067200000L + i));
            assertTrue(GalleryDbManager.getInstance(main).insertYbrwTbToDb(tb, new StringBuffer()));
        }
        main.findViewById(R.id.bottom_task).performClick();
        clickRow(main, "一般任务");
        waitFor(() -> main.uiMgr.getDailyTaskPrjListMgr().isLayoutInStack(), 5000);
        // Stopping the server makes the drone-time request fail while the stored spots stay
        // readable.
        AppDriver.stopServer();
        // the project row itself opens its spots (its name area opens the project info)
        View prjRow = row(main, "青山湖核查");
        while (!(prjRow.getParent() instanceof RecyclerView)) prjRow = (View) prjRow.getParent();
        // The click goes to the row view that is a direct child of the list.
        prjRow.performClick();
        waitFor(() -> main.uiMgr.getDailyTaskTbListMgr().isLayoutInStack(), 5000);
        // newest first: TB121 is on the first page, TB101 on the next
        assertNotNull(row(main, "TB121"));
        // row() scrolls the list until the oldest spot on the next page appears.
        assertNotNull(row(main, "TB101"));
    }
}
