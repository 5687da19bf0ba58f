/*
 * Robolectric tests that run the app against AppServer and check what each flow stores: quick
 * snaps in the gallery database, configured-task spots in the task's tb_wfyd.db, and uploads as
 * database files on the server plus photos under the obs.store directory. setUp starts the server,
 * grants location, camera and audio permissions, and registers a camera2 back camera. The flow
 * helpers build on AppDriver's login and on each other; for example, openConfigSpot first runs
 * openConfigList, which syncs the task's work area through the SMS-code dialog. Device input is
 * simulated: gpsFix feeds a location, shoot hands a JPEG to the camera screen's callback, and
 * tapMap dispatches touches at projected map points. Screens are read by walking the shown views,
 * and tick advances the main looper between polls.
 */
package com.garralin.cloudquery_leader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.camera.CameraActivity;
import com.garralin.cloudquery_leader.camera.view.Camera2Container;
import com.garralin.cloudquery_leader.camera.view.Camera2View;
import com.garralin.cloudquery_leader.camera.view.CameraView;
import com.garralin.cloudquery_leader.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskAutoListMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskUploadActivity;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoUiGroupPhotoFragment;
import com.garralin.cloudquery_leader.dailytask.dataload.DailyTaskLoadActivity;
import com.garralin.cloudquery_leader.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.gallery.upload.UploadActivity;
import com.garralin.cloudquery_leader.help.HelpActivity;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.view.SendVerifyCodeDialog;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Text;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.AppServer;

/**
 * Configured tasks (their data from the server's task package), quick snap, snap
 * upload, cameras. The device's GPS and camera are driven by the test: the camera delivers a JPEG
 * to the camera screen's image reader callback.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskAndSnapJobsTest {
    /**
     * Runs before each test. The server must be up before any login. Granting the four permissions
     * on the application shadow makes the app's checks for them pass, and the back camera
     * registered here is the one Camera2View opens in shoot.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        backCamera();
    }

    /**
     * Runs after every test, including failed ones, so the next setUp can start the server again.
     */
    @After
    public void tearDown() {
        AppDriver.stopServer();
    }

    /** A new quick snap at the GPS fix gets a photo, a drawn plot and a description, and is saved. */
    @Test
    public void quickSnapSavesPhotoPlotAndDescription() {
        // newSnap leaves the saved snap's detail open, so the detail manager's gallery id is the
        // id of the snap just made.
        MainActivity main = newSnap();
        String id = main.uiMgr.getSnapDetailMgr().getGalleryId();
        // galleryRow returns the first matching row as strings, in select order.
        String[] snap = galleryRow("select f_desc, f_shape, f_mj, f_lon, f_lat, f_gallery_type from basic where f_id = ?", id);
        assertEquals("林地内新建房屋", snap[0]);
        // The four points tapped in newSnap, in tap order, closed by repeating the first point as
        // WKT requires.
        assertEquals("POLYGON ((115.9 28.68, 115.901 28.68, 115.901 28.681, 115.9 28.681, 115.9 28.68))", snap[1]);
        assertEquals("16.2", snap[2]);
        // Longitude and latitude are parsed from the stored text and compared within 0.001 of the
        // position newSnap passed to gpsFix.
        assertEquals(115.9, Double.parseDouble(snap[3]), 0.001);
        assertEquals(28.68, Double.parseDouble(snap[4]), 0.001);
        assertEquals("909", snap[5]);
        // The photo row links to the snap by f_galleryid. A non-empty file at its local path shows
        // that the JPEG from shoot was written to disk.
        String[] photo = galleryRow("select f_localpath, f_lon, f_lat, f_type from media where f_galleryid = ?", id);
        assertTrue(new File(photo[0]).length() > 0);
        // Unlike the snap's own row, the photo's position is compared as exact text.
        assertEquals("115.9", photo[1]);
        assertEquals("28.68", photo[2]);
        assertEquals("1", photo[3]);
    }

    /** The snap's 外业 tab opens 快拍类型, which lists the snap types. */
    @Test
    public void snapTypeScreenListsTypes() {
        MainActivity main = newSnap();
        main.findViewById(R.id.wy_snap_detail).performClick();
        // The type row can only be clicked once the 外业 page is built and shown. waitFor polls
        // until then, and fails after 5 s.
        AppDriver.waitFor(() -> main.findViewById(R.id.type_name_p) != null && main.findViewById(R.id.type_name_p).isShown(), 5000);
        main.findViewById(R.id.type_name_p).performClick();
        // AppDriver.next returns the activity that main started. The test passes once 实地调研 appears
        // in that screen's text.
        SnapTypeActivity types = AppDriver.next(main, SnapTypeActivity.class, 5000);
        AppDriver.waitFor(() -> AppDriver.screenText(types).contains("实地调研"), 5000);
    }

    /** The snap list's upload sends the photo to the object store and the snap's database to the server. */
    @Test
    public void snapUploadPutsPhotoInObjectStoreAndSnapOnServer() throws Exception {
        // Points the object store at a directory under the app's cache, so the uploaded photo can
        // be read back from disk under survey/.
        File store = new File(RuntimeEnvironment.getApplication().getCacheDir(), "obs");
        System.setProperty("obs.store", store.getPath());
        MainActivity main = newSnap();
        String id = main.uiMgr.getSnapDetailMgr().getGalleryId();
        // f_serverpath is read before the upload and later names the stored object, so the row
        // must already hold it at this point.
        String[] photo = galleryRow("select f_localpath, f_serverpath from media where f_galleryid = ?", id);
        // Goes back from the detail to the snap list, where the cloud upload button is.
        main.findViewById(R.id.snap_detail_back).performClick();

        main.findViewById(R.id.up_could_snap).performClick();
        UploadActivity upload = AppDriver.next(main, UploadActivity.class, 5000);
        ((View) shownText(upload.getWindow().getDecorView(), "我的随手拍").getParent()).findViewById(R.id.select_group_iv).performClick();
        upload.findViewById(R.id.upload_tv).performClick();
        // Confirms the dialog that the upload button opened. getLatestDialog is the most recently
        // shown dialog.
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The test waits up to 20 s for the success toast before checking the results.
        AppDriver.waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()), 20000);

        // The object stored at survey/ plus the server path must match the local photo byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(new File(photo[0]).toPath()),
                Files.readAllBytes(new File(new File(store, "survey"), photo[1]).toPath()));
        // AppServer keeps each orgGallery upload. The first one names the snap's database file,
        // which sentValue opens and queries.
        JSONArray uploads = AppServer.rows("orgGallery");
        assertEquals("林地内新建房屋", sentValue(uploads.getJSONObject(0), "select f_desc from basic where f_id = ?", id));
        // After the upload succeeds, the local gallery row is marked with f_isapply = 1.
        assertEquals("1", galleryRow("select f_isapply from basic where f_id = ?", id)[0]);
    }

    /** A configured task loaded from the server is listed with its spot, which opens with its fields. */
    @Test
    public void configTaskListsServerSpotAndOpensIt() {
        MainActivity main = openConfigSpot();
        // openConfigSpot has clicked the WF2024001 row, so the spot detail manager's layout must
        // now be on the stack.
        assertTrue(main.uiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack());
        // Switching to the wjbs_jbxx_detail tab must show the spot number among the fields.
        main.findViewById(R.id.wjbs_jbxx_detail).performClick();
        assertNotNull(shownText(main.getWindow().getDecorView(), "WF2024001"));
    }

    /** The list's area chooser names the task's work area and the regions above it, from the region database got at login. */
    @Test
    public void configTaskAreaChooserNamesRegions() {
        MainActivity main = openConfigList();
        // Waiting for the spot row makes sure the list has finished loading before the area
        // chooser opens.
        shownText(main.getWindow().getDecorView(), "WF2024001");
        main.findViewById(R.id.view_chosen_area).performClick();
        // The chooser is a PopupWindow. popup() returns the latest one recorded by the application
        // shadow.
        View areas = popup().getContentView();
        // No frame lays out the popup's content here, so the region list is measured at screen
        // size before its rows are searched.
        layout(areas.findViewById(R.id.task_filter_area_recyclerview));
        assertNotNull(shownText(areas, "南昌市"));
    }

    /**
     * In a homestead (zjd) task's list, choosing 未提交 and 个人 in the filter keeps the spot,
     * which is both (its package, from the server, marks the task zjd and the spot's owner type 1;
     * the task is loaded anew, as on a device that had not had it).
     */
    @Test
    public void configTaskFilterSubmitAndOwnerTypeKeepsSpot() {
        // The server's task package for bizId wfyd-task is edited in place before login, so the
        // next load of that task brings the changed rows.
        JSONObject pkg = (JSONObject) AppServer.rows("taskPackage").stream()
                .filter(p -> "wfyd-task".equals(((JSONObject) p).getString("bizId"))).findFirst().get();
        // Only the first row of table_info and of tb_wfyd is changed.
        pkg.getJSONObject("tables").getJSONArray("table_info").getJSONObject(0).put("f_remark", "zjd");
        pkg.getJSONObject("tables").getJSONArray("tb_wfyd").getJSONObject(0).put("f_qlrlx", "1");
        // Deleting the local task files makes openConfigList load the task from the server instead
        // of reusing files left on disk. The null check covers a run in which the path has not
        // been set yet.
        if (SurveyApp.CONFIG_TASK_PATH != null) FileUtil.deleteAllFilesOfDir(SurveyApp.CONFIG_TASK_PATH, false);
        try {
            MainActivity main = openConfigList();
            shownText(main.getWindow().getDecorView(), "WF2024001");
            // The filter panel shows one row per choice. clickRow clicks the row that contains
            // each label.
            main.findViewById(R.id.config_task_filter).performClick();
            View filter = main.findViewById(R.id.filter_frame);
            clickRow(filter, "未提交");
            clickRow(filter, "个人");
            // Applies the filter. The spot row must still be shown in the list afterwards.
            filter.findViewById(R.id.ok).performClick();
            assertNotNull(shownText(main.findViewById(R.id.config_task_list_recycler), "WF2024001"));
        } finally {
            // the other tests' task is not a homestead one
            FileUtil.deleteAllFilesOfDir(SurveyApp.CONFIG_TASK_PATH, false);
        }
    }

    /**
     * Splitting spot WF2024001 of a task that splits by f_tbbh opens the split screen at
     * once when no piece WF2024001_n exists; spot WF20240011 is not taken for a piece (the task is
     * loaded anew with that second spot and its split setting from the server).
     */
    @Test
    public void configTaskSplitLeavesOtherSpots() {
        JSONObject tables = ((JSONObject) AppServer.rows("taskPackage").stream()
                .filter(p -> "wfyd-task".equals(((JSONObject) p).getString("bizId"))).findFirst().get()).getJSONObject("tables");
        // f_configargs holds a JSON string whose splitFields names the field that split pieces are
        // numbered by.
        tables.getJSONArray("table_info").getJSONObject(0).put("f_configargs", "{\"splitFields\":\"f_tbbh\"}");
        // The second spot is a copy of the first with a new id, number and status. Its number is
        // WF2024001 followed by one more digit, close to the form of a piece's number.
        JSONObject other = (JSONObject) tables.getJSONArray("tb_wfyd").getJSONObject(0).clone();
        tables.getJSONArray("tb_wfyd").add(other.fluentPut("f_id", "wfyd-tb2").fluentPut("f_tbbh", "WF20240011").fluentPut("f_status", "2"));
        if (SurveyApp.CONFIG_TASK_PATH != null) FileUtil.deleteAllFilesOfDir(SurveyApp.CONFIG_TASK_PATH, false);
        try {
            MainActivity main = openConfigSpot();
            // The assertion holds only if this click pushes the split manager's layout directly.
            main.findViewById(R.id.view_split).performClick();
            assertTrue(main.uiMgr.getGeometrySplitMgr().isLayoutInStack());
        } finally {
            FileUtil.deleteAllFilesOfDir(SurveyApp.CONFIG_TASK_PATH, false);
        }
    }

    /**
     * In a task listed by field groups, deleting by a township's work area id (9 digits) removes
     * the spots of that township's villages (the task is loaded anew with a list group).
     */
    @Test
    public void configTaskDeleteByTownshipRemovesVillageSpot() throws Exception {
        JSONObject tables = ((JSONObject) AppServer.rows("taskPackage").stream()
                .filter(p -> "wfyd-task".equals(((JSONObject) p).getString("bizId"))).findFirst().get()).getJSONObject("tables");
        // Adds one visible list group for field f_tbbh of tb_wfyd, so the task is listed by field
        // groups.
        tables.put("tbtsk_group", JSONArray.parseArray("[{\"f_id\": \"wfyd-list1\", \"f_tablename\": \"tb_wfyd\", \"f_fieldname\": \"f_tbbh\","
                + " \"f_fieldtype\": \"varchar\", \"f_alias\": \"图斑编号\", \"f_groupcode\": \"list\", \"f_grouporder\": \"1\", \"f_fieldorder\": \"1\", \"f_visible\": \"1\"}]"));
        if (SurveyApp.CONFIG_TASK_PATH != null) FileUtil.deleteAllFilesOfDir(SurveyApp.CONFIG_TASK_PATH, false);
        try {
            MainActivity main = openConfigList();
            shownText(main.getWindow().getDecorView(), "WF2024001");
            // The task database is opened read-write directly to put the spot in village
            // 360102001001. The first nine digits of that id are the township id deleted below.
            String dbPath = SurveyApp.CONFIG_TASK_PATH + "/tb_wfyd.db";
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            db.execSQL("update tb_wfyd set f_xzqdm = '360102001001' where f_id = 'wfyd-tb1'");
            // The file is closed before the app's presenter works on it.
            db.close();
            // presenter is a private field of the list manager. It is read by reflection so that
            // deleteTubenByWorkAreaId can be called directly with an empty StringBuffer, and the
            // call must return true.
            Field presenter = ConfigTaskAutoListMgr.class.getDeclaredField("presenter");
            presenter.setAccessible(true);
            assertTrue(((ConfigTaskAutoListPresenter) presenter.get(main.uiMgr.getConfigTaskAutoListMgr()))
                    .deleteTubenByWorkAreaId("360102001", new StringBuffer()));
            // Reopened read-only. A count of zero for wfyd-tb1 means the village spot was removed.
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor spot = db.rawQuery("select f_id from tb_wfyd where f_id = 'wfyd-tb1'", null)) {
                assertEquals(0, spot.getCount());
            } finally {
                db.close();
            }
        } finally {
            FileUtil.deleteAllFilesOfDir(SurveyApp.CONFIG_TASK_PATH, false);
        }
    }

    /** The spot's field form and a camera photo are saved to the task database; the spot counts as surveyed. */
    @Test
    public void configTaskFormAndPhotoSaved() {
        MainActivity main = openConfigSpot();
        surveyConfigSpot(main);
        // surveyConfigSpot chose 稍后提交, so the form was saved without submitting. The row is read
        // straight from the task's database file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(SurveyApp.CONFIG_TASK_PATH + "/tb_wfyd.db", null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor spot = db.rawQuery("select f_hcjg, f_status from tb_wfyd where f_id = 'wfyd-tb1'", null);
             Cursor photo = db.rawQuery("select f_localpath, f_lon, f_lat from media where f_galleryid = 'wfyd-tb1'", null)) {
            assertTrue(spot.moveToFirst());
            assertEquals("违法占地", spot.getString(0));
            assertEquals("3", spot.getString(1));
            assertTrue(photo.moveToFirst());
            assertTrue(new File(photo.getString(0)).length() > 0);
            // The photo's longitude must be within 1e-6 of 115.9005, the value openConfigList
            // passed to gpsFix.
            assertEquals(115.9005, photo.getDouble(1), 1e-6);
        } finally {
            db.close();
        }
    }

    /**
     * In a spot's base info form, 核查结果 typed as 违法占地 gives 核查说明 its linked value;
     * typed again as 合法用地 the condition no longer holds and 核查说明 loses that value (the form
     * is hosted in the main screen directly, as no detail screen builds it).
     */
    @Test
    public void configTaskLinkedValueClearedWhenConditionFails() {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        // The result field is a base field and editable. Its metadata holds one trigger: when its
        // text equals 违法占地, f_hcsm gets 拆除复耕 and is shown.
        TaskField result = JSON.parseObject("{\"f_fieldname\": \"f_hcjg\", \"f_fieldtype\": \"varchar\", \"f_isbase\": 1, \"f_isedit\": 1}", TaskField.class);
        result.f_metadata = "{\"triggers\": [{\"condition\": {\"type\": \"TEXT\", \"jugde\": \"=\", \"value\": \"违法占地\"},"
                + " \"effects\": [{\"targetFiled\": \"f_hcsm\", \"value\": \"拆除复耕\", \"visiable\": 1}]}]}";
        TaskField note = JSON.parseObject("{\"f_fieldname\": \"f_hcsm\", \"f_fieldtype\": \"varchar\", \"f_isbase\": 1}", TaskField.class);
        ConfigTaskTuban tuban = new ConfigTaskTuban();
        tuban.setTaskFields(new ArrayList<>(Arrays.asList(result, note)));
        // The fragment is built with null as its first argument and an empty task info. commitNow
        // adds it to the activity's content view, so its view exists before typing.
        ConfigTaskAutoJbxxFragment form = new ConfigTaskAutoJbxxFragment(null, new ConfigTaskInfo(), tuban);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        typeAndLeave(form, "违法占地");
        // The assertions read the note TaskField itself, so the form must write the linked value
        // into that same object.
        assertEquals("拆除复耕", note.getValue());
        typeAndLeave(form, "合法用地");
        // Once the condition fails, the linked value is cleared rather than kept.
        assertNull(note.getValue());
    }

    /** Types the text into the form's first input box, then moves the focus away from it. */
    private static void typeAndLeave(Fragment form, String text) {
        RecyclerView rows = form.getView().findViewById(R.id.config_task_recycler);
        // Laying out the recycler creates its first row, whose value box is typed into.
        layout(rows);
        TextView box = rows.getChildAt(0).findViewById(R.id.et_task_fieldvalue);
        // Focus is given before setText and taken away after it, so the focus-leaving handling
        // runs with the new text already in the box.
        box.requestFocus();
        box.setText(text);
        box.clearFocus();
        // Lets the main looper run a 20 ms step through tick, so work posted by the focus change
        // is done before the caller reads the field.
        tick(() -> true, 0);
    }

    /** The spot's plot area is redrawn on the map, which labels its area; finishing saves the shape and area to the spot. */
    @Test
    public void configTaskPlotAreaDrawnWithArea() {
        MainActivity main = openConfigSpot();
        // On a configured spot the plot button first shows a dialog. 确认调整 confirms, and the
        // multi-plot drawing layout is then awaited.
        main.findViewById(R.id.dikuai_img).performClick();
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认调整");
        tick(() -> main.uiMgr.getConfigTaskPlotMultiMgr().isLayoutInStack(), 3000);
        // The four taps trace a 0.001° square counter-clockwise, starting from its south-west
        // corner.
        tapMap(main, 115.900, 28.680);
        tapMap(main, 115.901, 28.680);
        tapMap(main, 115.901, 28.681);
        tapMap(main, 115.900, 28.681);
        // mapTexts collects the Text elements of all vector layers. The area label must be among
        // them before finishing.
        assertTrue(mapTexts(main).contains("16.2亩"));
        main.findViewById(R.id.plot_area_finish).performClick();
        // Finishing saves the shape and closes the drawing layout. The test allows up to 10 s for
        // this.
        tick(() -> !main.uiMgr.getConfigTaskPlotMultiMgr().isLayoutInStack(), 10000);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(SurveyApp.CONFIG_TASK_PATH + "/tb_wfyd.db", null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor spot = db.rawQuery("select f_shape, f_tbmj from tb_wfyd where f_id = 'wfyd-tb1'", null)) {
            assertTrue(spot.moveToFirst());
            assertEquals("POLYGON ((115.9 28.68, 115.901 28.68, 115.901 28.681, 115.9 28.681, 115.9 28.68))", spot.getString(0));
            // f_tbmj is checked within 0.005 of 16.25, while the map label shows the area to one
            // decimal place.
            assertEquals(16.25, spot.getDouble(1), 0.005);
        } finally {
            db.close();
        }
    }

    /** The task's upload screen sends the surveyed spot with its photo to the server. */
    @Test
    public void configTaskUploadSendsSurveyedSpot() throws Exception {
        // As in the snap upload test, photos are stored under survey/ in a cache directory so they
        // can be read back.
        File store = new File(RuntimeEnvironment.getApplication().getCacheDir(), "obs");
        System.setProperty("obs.store", store.getPath());
        MainActivity main = openConfigSpot();
        surveyConfigSpot(main);

        // The task list's bottom upload button opens ConfigTaskUploadActivity.
        main.findViewById(R.id.config_task_list_bottom_upload).performClick();
        ConfigTaskUploadActivity upload = AppDriver.next(main, ConfigTaskUploadActivity.class, 5000);
        View root = upload.getWindow().getDecorView();
        ((View) shownText(root, "WF2024001").getParent()).findViewById(R.id.item_upload_task_sel_iv).performClick();
        upload.findViewById(R.id.upload_tv).performClick();
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // tick is used rather than waitFor, so the looper keeps moving while the success toast is
        // awaited.
        tick(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()), 20000);

        JSONArray uploads = AppServer.rows("taskGallery");
        // Exactly one taskGallery upload must reach the server, tagged with the task type
        // wfyd-task.
        assertEquals(1, uploads.size());
        assertEquals("wfyd-task", uploads.getJSONObject(0).getString("taskType"));
        // The sent database file must hold the field result typed in surveyConfigSpot.
        assertEquals("违法占地", sentValue(uploads.getJSONObject(0), "select f_hcjg from tb_wfyd where f_id = ?", "wfyd-tb1"));
        // The media row's server path names the object written under survey/ in the store
        // directory. That object must be a non-empty file.
        String serverPath = sentValue(uploads.getJSONObject(0), "select f_serverpath from media where f_galleryid = ?", "wfyd-tb1");
        assertTrue(new File(new File(store, "survey"), serverPath).length() > 0);
    }

    /** A quick snap is turned into a daily patrol task spot, with its plot and photo. */
    @Test
    public void snapToTaskMakesPatrolSpot() {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        // Opens the task tab and waits until 日常巡查 is listed. showHomeWithSelView then returns to
        // the map before the snap is made.
        main.findViewById(R.id.bottom_task).performClick();
        shownText(main.getWindow().getDecorView(), "日常巡查");
        main.showHomeWithSelView();
        // The newSnap overload that takes main reuses this login instead of logging in again.
        newSnap(main);
        // snap_to_task lists the target tasks. 日常巡查 is chosen, and the title's right button
        // confirms.
        main.findViewById(R.id.snap_to_task).performClick();
        clickRow(main.getWindow().getDecorView(), "日常巡查");
        main.findViewById(R.id.title_right_tv).performClick();
        tick(() -> "成功!".equals(ShadowToast.getTextOfLatestToast()), 3000);
        String snapId = main.uiMgr.getSnapDetailMgr().getGalleryId();
        // The new spot in tb_task_rcxc points back to the snap through f_task_to_task_orgid.
        String[] spot = galleryRow("select f_id, f_bizid, f_shape, f_wyjl from tb_task_rcxc where f_task_to_task_orgid = ?", snapId);
        assertEquals("3", spot[1]);
        // The spot's shape must equal the snap's stored shape, and its f_wyjl must equal the
        // snap's description.
        assertEquals(galleryRow("select f_shape from basic where f_id = ?", snapId)[0], spot[2]);
        assertEquals("林地内新建房屋", spot[3]);
        // The copied photo is looked up by the new spot's id, not the snap's, and must be a
        // non-empty file.
        assertTrue(new File(galleryRow("select f_localpath from media where f_galleryid = ?", spot[0])[0]).length() > 0);
    }

    /** The album picker returns the chosen picture to the feedback form, whose viewer shows it. */
    @Test
    public void pickerReturnsChosenPictureAndViewerShowsIt() throws Exception {
        // A 64x48 JPEG in the cache directory is added as a picture for MediaLibrary to report.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "site.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        MediaLibrary.pictures.add(picture.getPath());
        // Installs MediaLibrary as the provider for the MediaStore authority, so the picker's
        // queries reach it.
        Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        main.findViewById(R.id.map_help_iv).performClick();
        HelpActivity help = AppDriver.next(main, HelpActivity.class, 5000);
        RecyclerView pictures = help.findViewById(R.id.phote_recycler);
        layout(pictures);
        // The first cell of the feedback form's picture list opens a chooser dialog.
        // dlg_pic_choose_btn leads to PhotoPickerActivity.
        pictures.getChildAt(0).findViewById(R.id.item_askquestion_pic_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_pic_choose_btn).performClick();

        PhotoPickerActivity picker = AppDriver.next(help, PhotoPickerActivity.class, 5000);
        GridView grid = picker.findViewById(R.id.picker_grid);
        // The grid is laid out so that its first cell exists and can be clicked.
        layout(grid);
        grid.getChildAt(0).performClick();
        picker.findViewById(R.id.picker_done).performClick();
        // The picker's result intent carries the chosen paths as a string list under KEY_RESULT.
        assertEquals(picture.getPath(), shadowOf(picker).getResultIntent().getStringArrayListExtra(PhotoPickerActivity.KEY_RESULT).get(0));
        // The picker's result is delivered to help by hand, matched to the intent help started for
        // a result. Without this step, help's onActivityResult does not receive the picture.
        shadowOf(help).receiveResult(shadowOf(help).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The list is laid out again after the result, and its first cell now opens the viewer.
        layout(pictures);
        pictures.getChildAt(0).findViewById(R.id.item_askquestion_pic_iv).performClick();
        PicShowActivity viewer = AppDriver.next(help, PicShowActivity.class, 5000);
        ViewPager pages = viewer.findViewById(R.id.pic_vp);
        assertEquals(1, pages.getAdapter().getCount());
        // Only the file name is compared, not the full path.
        assertEquals(picture.getName(), new File(((SurveyApp) viewer.getApplication()).getPics().get(0).getPicPath()).getName());
    }

    /** The mission photo viewer opened at photo 1 shows it first, so deleting there takes photo 1. */
    @Test
    public void missionPhotoViewerOpensAtChosenPhoto() throws Exception {
        List<MissionMedia> photos = new ArrayList<>();
        // Builds three in-memory JPEGs with index 0, 1 and 2 and hands them to Common as the
        // previous mission media.
        for (int i = 0; i < 3; i++) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            MissionMedia photo = new MissionMedia();
            photo.index = i;
            photo.data = jpeg.toByteArray();
            photos.add(photo);
        }
        Common.setPrevMissionMedias(photos);
        Activity mission = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the viewer at position 1. The arguments false and 23 are passed as they stand.
        PicViewActivity.activityStart(mission, 1, false, 23);
        PicViewActivity viewer = AppDriver.next(mission, PicViewActivity.class, 5000);
        // Deleting and confirming records the deleted media in Common. Its index of 1 shows that
        // the viewer opened at the chosen photo rather than the first one.
        viewer.findViewById(R.id.activity_picview_btn_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick();
        assertEquals(1, Common.getDelMedia().index);
    }

    /** The capture screen's shutter takes a picture and shows it to keep or delete. */
    @Test
    public void captureScreenShutterTakesPicture() throws Exception {
        // This screen's preview is a CameraView on android.hardware.Camera, so a back camera with
        // orientation 90 is also registered with ShadowCamera at id 0.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // One temp directory serves for pictures, videos and temp files. m7, A1 and index 2 are
        // passed as extras.
        String dir = Files.createTempDirectory("pic").toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra(CameraActivity.EXTRA_SAVE_PIC_DIR, dir)
                .putExtra(CameraActivity.EXTRA_SAVE_VIDEO_DIR, dir)
                .putExtra(CameraActivity.EXTRA_SAVE_TEMP_DIR, dir)
                .putExtra(CameraActivity.EXTRA_MISSION_ID, "m7")
                .putExtra(CameraActivity.EXTRA_BH, "A1")
                .putExtra("index", 2);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        CameraView preview = (CameraView) ((ViewGroup) camera.findViewById(R.id.container)).getChildAt(0);
        // The preview's surface callback is called by hand, and focal-length is then set on the
        // camera parameters before the shutter is pressed.
        preview.surfaceCreated(preview.getHolder());
        preview.getParameters().set("focal-length", "4.0");
        camera.findViewById(R.id.btn_shutter_camera).performClick();
        // One looper step lets the shot's handling run before the checks.
        tick(() -> true, 0);
        // After a shot, the picture frame must be visible and the shutter clickable again.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.img_frame).getVisibility());
        assertTrue(camera.findViewById(R.id.btn_shutter_camera).isClickable());
    }

    /** The phone's media library: the pictures it holds, for the pickers' MediaStore queries. */
    public static class MediaLibrary extends ContentProvider {
        /**
         * Static, so its content is shared by every test in the JVM. Pictures are only ever added
         * to it in this file.
         */
        static final List<String> pictures = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers every query the same way: one row per picture, with the path in each DATA column
         * of the projection and null in the others. The uri, selection, arguments and order are
         * not read.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String path : pictures) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    if (MediaStore.MediaColumns.DATA.equals(projection[i])) row[i] = path;
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Reports JPEG as the type of every uri.
            return "image/jpeg";
        }

        /**
         * Writes are ignored: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ flows

    /**
     * From the map, the quick snap list's new snap at the GPS fix: a photo from the camera, a plot
     * of about 100 m square tapped on the map, a description; saved. Leaves the snap's detail open.
     */
    private static MainActivity newSnap() {
        return newSnap(AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD));
    }

    /**
     * Needs a logged-in MainActivity. It ends with the snap saved and its detail still open, which
     * callers rely on to read its gallery id.
     */
    private static MainActivity newSnap(MainActivity main) {
        // The location overlay must report a position before the new-snap button is pressed.
        gpsFix(115.9, 28.68);
        AppDriver.waitFor(() -> main.mApp.getMyLocationOverlay() != null && main.mApp.getMyLocationOverlay().getMyLocation() != null, 5000);
        main.hideMapShowIntelligentSurvey();
        main.findViewById(R.id.new_add_snap).performClick();
        // desc_tv appears once the new snap's detail screen is built.
        AppDriver.waitFor(() -> main.findViewById(R.id.desc_tv) != null, 10000);

        // 照片页的拍照格子打开相机，拍一张后返回
        main.findViewById(R.id.photo_snap_detail).performClick();
        // The photo page's grid is laid out so that its first cell can be clicked.
        RecyclerView grid = fragment(main, RealPhotoFragment.class).getView().findViewById(R.id.medies_recycler);
        layout(grid);
        grid.getChildAt(0).findViewById(R.id.item_img).performClick();
        // takePhoto shoots in the SelfCameraActivity that main started and returns the result to
        // main.
        takePhoto(main, AppDriver.next(main, SelfCameraActivity.class, 5000));

        // 基本信息页的勾绘按钮，在地图上点出地块范围
        main.findViewById(R.id.wy_jbxx_detail).performClick();
        main.findViewById(R.id.dikuai_img).performClick();
        // Taps are only made once the plot layout is on the stack.
        AppDriver.waitFor(() -> main.uiMgr.getPlotAreaMgr().isLayoutInStack(), 5000);
        tapMap(main, 115.900, 28.680);
        tapMap(main, 115.901, 28.680);
        tapMap(main, 115.901, 28.681);
        tapMap(main, 115.900, 28.681);
        // Waiting until the plot layout leaves the stack means drawing has ended before the
        // description is typed and saved.
        main.findViewById(R.id.plot_area_iv_ok).performClick();
        AppDriver.waitFor(() -> !main.uiMgr.getPlotAreaMgr().isLayoutInStack(), 5000);

        main.findViewById(R.id.wy_snap_detail).performClick();
        ((TextView) main.findViewById(R.id.desc_tv)).setText("林地内新建房屋");
        main.findViewById(R.id.snap_detail_save).performClick();
        AppDriver.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        return main;
    }

    /** The configured task's list, then its spot's detail. */
    private static MainActivity openConfigSpot() {
        MainActivity main = openConfigList();
        // The spot row is found by its number, and the list is scrolled if needed.
        clickRow(main.getWindow().getDecorView(), "WF2024001");
        tick(() -> main.uiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack(), 5000);
        return main;
    }

    /**
     * The user centre's task data load syncs the configured task's work area (with an SMS code);
     * the task tab then opens the task's list.
     */
    private static MainActivity openConfigList() {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        // This position lies inside the square that the tests draw, so photos taken later carry
        // 115.9005 and 28.6805.
        gpsFix(115.9005, 28.6805);
        main.findViewById(R.id.map_user_iv).performClick();
        main.findViewById(R.id.user_task_dataload).performClick();
        DailyTaskLoadActivity load = AppDriver.next(main, DailyTaskLoadActivity.class, 5000);
        // Choosing the task in the load list shows a confirm dialog first and then the
        // verification code dialog.
        clickRow(load.getWindow().getDecorView(), "违法用地核查");
        tick(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        tick(() -> ShadowDialog.getLatestDialog() instanceof SendVerifyCodeDialog, 5000);
        Dialog code = ShadowDialog.getLatestDialog();
        ((TextView) code.findViewById(R.id.et_phone)).setText("13800000000");
        code.findViewById(R.id.tv_send_code).performClick();
        // Exactly one verifyCode row means the request arrived. That row's code is then typed back
        // into the dialog.
        tick(() -> AppServer.rows("verifyCode").size() == 1, 5000);
        ((TextView) code.findViewById(R.id.et_verify_code)).setText(AppServer.rows("verifyCode").getJSONObject(0).getString("code"));
        code.findViewById(R.id.btn_ok).performClick();
        // Accepting the code opens a popup of areas. The sync button in 东湖区's row downloads that
        // area's task data.
        tick(() -> popup() != null && popup().isShowing(), 5000);
        View areas = popup().getContentView();
        ((View) shownText(areas, "东湖区").getParent()).findViewById(R.id.tv_area_sync).performClick();
        // Waits up to 15 s for the sync-complete toast.
        tick(() -> "数据同步完成".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // The load screen is finished by hand. Back on main then leaves the user centre before the
        // task tab is opened.
        load.finish();

        main.onBackPressed();
        main.findViewById(R.id.bottom_task).performClick();
        clickRow(main.getWindow().getDecorView(), "违法用地核查");
        return main;
    }

    /**
     * In the open spot: a photo from the photo tab's camera and the field result typed in the
     * field info tab; leaving the detail saves it, and submitting is left for later.
     */
    private static void surveyConfigSpot(MainActivity main) {
        // The first cell of the photo fragment's grid opens ConfigTaskSelfCameraActivity.
        RecyclerView grid = fragment(main, ConfigTaskAutoUiGroupPhotoFragment.class).getView().findViewById(R.id.medies_recycler);
        grid.getChildAt(0).findViewById(R.id.item_img).performClick();
        takePhoto(main, AppDriver.next(main, ConfigTaskSelfCameraActivity.class, 5000));

        // tab_2 holds the field form. The first value box on it gets 违法占地.
        main.findViewById(R.id.tab_2).performClick();
        tick(() -> main.findViewById(R.id.et_task_fieldvalue) != null && main.findViewById(R.id.et_task_fieldvalue).isShown(), 3000);
        ((TextView) main.findViewById(R.id.et_task_fieldvalue)).setText("违法占地");
        // Leaving the detail shows a dialog. 稍后提交 keeps the spot unsubmitted, and the detail
        // layout then leaves the stack.
        main.findViewById(R.id.back_config_task_detail).performClick();
        tick(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "稍后提交");
        tick(() -> !main.uiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack(), 3000);
    }

    /** In the camera screen that main started: one photo, then back with the result. */
    private static void takePhoto(MainActivity main, Activity camera) {
        shoot(camera);
        // The camera's back button finishes the camera screen, with the shot as its result.
        camera.findViewById(R.id.activity_selfcamera_back).performClick();
        // Delivers the camera's result to main as the answer to the intent main last started for a
        // result. This runs main's onActivityResult.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // One looper step lets main finish handling the returned photo.
        tick(() -> true, 0);
    }

    // ------------------------------------------------------------------ the device

    /** The device's GPS reports a fix at lon/lat. */
    private static void gpsFix(double lon, double lat) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the location is simulated.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        // The location gets an accuracy of 3 and the current time.
        l.setAccuracy(3);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    /** A back camera the device offers. */
    private static void backCamera() {
        // Adds camera id 0, facing back, to the camera2 CameraManager shadow. Camera2View opens
        // this camera in shoot.
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(cc).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager cm = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cm).addCamera("0", cc);
    }

    /**
     * The camera screen's preview surface comes up and the camera opens, the shutter is pressed
     * and the camera delivers a JPEG to the screen's image reader callback, as the device would.
     */
    private static void shoot(Activity camera) {
        Camera2Container container = camera.findViewById(R.id.container);
        Camera2View preview = container.findViewById(R.id.cameraView);
        try {
            // Reports a 320x470 surface, the same size that layout() uses, so that Camera2View
            // starts opening the camera.
            preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
            // mCameraDevice is private. It is read by reflection and polled until it is set, and
            // only then is the shutter pressed.
            Field device = Camera2View.class.getDeclaredField("mCameraDevice");
            device.setAccessible(true);
            AppDriver.waitFor(() -> get(device, preview) != null, 5000);
            camera.findViewById(R.id.btn_shutter_camera).performClick();
            // The capture is stood in for by a 64x48 JPEG, handed straight to the container's
            // private image reader callback along with 4.0f and 0.
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            Field callback = Camera2Container.class.getDeclaredField("imageReaderCallback");
            callback.setAccessible(true);
            ((Camera2View.ImageReaderCallback) callback.get(container)).onImageLoaded(jpeg.toByteArray(), 4.0f, 0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        AppDriver.waitFor(() -> true, 0);
    }

    /**
     * Field.get without the checked exception, so it can be used inside a waitFor condition.
     */
    static Object get(Field field, Object obj) {
        try {
            return field.get(obj);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps the map view where the WGS84 point lies on screen. */
    private static void tapMap(MainActivity main, double lon, double lat) {
        MapView map = main.getMapView();
        // The WGS84 lon/lat is converted by the app's projection first, and then to screen pixels.
        ScreenPos s = map.mapToScreen(main.getProjection().fromWgs84(new MapPos(lon, lat)));
        // A down event and an up event 50 ms apart at the same point make one tap.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, s.getX(), s.getY(), 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, s.getX(), s.getY(), 0));
        AppDriver.waitFor(() -> true, 0);
    }

    /** The texts the map's vector layers show. */
    private static List<String> mapTexts(MainActivity main) {
        List<String> texts = new ArrayList<>();
        // Every layer is checked, but only VectorLayer data sources are read, and only their Text
        // elements are kept.
        for (Layer layer : main.getMapView().getLayers().getAll()) {
            if (layer instanceof VectorLayer) {
                for (int i = 0; i < ((VectorLayer) layer).getDataSource().getAll().size(); i++) {
                    Object e = ((VectorLayer) layer).getDataSource().getAll().get(i);
                    if (e instanceof Text) texts.add(((Text) e).getText());
                }
            }
        }
        return texts;
    }

    // ------------------------------------------------------------------ screens and data

    /** AppDriver.waitFor with the clock moving, so that lists lay out their rows. */
    private static void tick(BooleanSupplier cond, long millis) {
        // Each poll advances the main looper 20 ms before checking, so posted and delayed work
        // runs between checks. AppDriver.waitFor throws an AssertionError if the condition is
        // still false after millis.
        AppDriver.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return cond.getAsBoolean();
        }, millis);
    }

    /** The fragment of that class the activity holds. */
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        // Returns the first of the activity's fragments that is an instance of cls. Throws an
        // AssertionError if none is added.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Lays the view out at the screen's size, as a frame would. */
    private static void layout(View v) {
        // Measures exactly 320x470 pixels and places the view at the origin.
        v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 320, 470);
    }

    /**
     * The latest PopupWindow recorded for the application, or null before any has been shown.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Clicks the row (the nearest parent with a click listener) showing the text under root, scrolling the lists to it. */
    private static void clickRow(View root, String text) {
        // Starts from the label and walks up to the first view with a click listener, which may be
        // the label itself, then clicks that view.
        View v = shownText(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** Waits for a view under root to show the text, scrolling the shown lists down meanwhile. */
    private static View shownText(View root, String text) {
        // A one-element array lets the lambda hand back the view it found.
        View[] found = new View[1];
        try {
            tick(() -> {
                found[0] = findText(root, text);
                if (found[0] == null) {
                    // On each miss, every shown list scrolls down by half its height, so rows
                    // further down are bound and searched on the next poll.
                    for (RecyclerView rv : lists(root, new ArrayList<>())) rv.scrollBy(0, rv.getHeight() / 2);
                }
                return found[0] != null;
            }, 5000);
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in:\n" + AppDriver.screenText(root));
        }
        return found[0];
    }

    private static List<RecyclerView> lists(View v, List<RecyclerView> found) {
        // Collects shown RecyclerViews depth first. Hidden views and everything under them are
        // skipped.
        if (v.isShown() && v instanceof RecyclerView) found.add((RecyclerView) v);
        if (v.isShown() && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    private static View findText(View v, String text) {
        // Depth-first search for the first shown TextView whose text equals the given text
        // exactly. Hidden subtrees are not entered.
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** One row of a query on the app's gallery database, or null. */
    private static String[] galleryRow(String sql, String... args) {
        // GALLERY_DB_PATH is opened read-only on each call and closed again, including when no row
        // is found.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(SurveyApp.GALLERY_DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, args)) {
            // Returns null when no row matches.
            if (!c.moveToFirst()) return null;
            String[] row = new String[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
            return row;
        } finally {
            db.close();
        }
    }

    /** The first value of a query on the database file the app uploaded to the server (null if none). */
    private static String sentValue(JSONObject upload, String sql, String arg) {
        // The upload's fileName names a file under AppServer.files(), which is opened read-only as
        // a SQLite database.
        File db = new File(AppServer.files(), upload.getString("fileName"));
        SQLiteDatabase sent = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = sent.rawQuery(sql, new String[]{arg})) {
            // Returns the first column of the first row, or null when there are no rows.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            sent.close();
        }
    }

    /** A video recorded on the capture screen comes back with the GPS position it was taken at. */
    @Test
    public void captureScreenRecordingReturnsLocation() throws Exception {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        gpsFix(115.9, 28.68);
        // The location overlay must report the position before the camera screen starts, because
        // the position is checked in the result.
        AppDriver.waitFor(() -> main.mApp.getMyLocationOverlay() != null && main.mApp.getMyLocationOverlay().getMyLocation() != null, 5000);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // The device's back camera records 320x240 video; its thumbnail of a one-second recording.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(15, 1, 2, 2, 1000000, 30, 320, 240, 3, 64000, 44100, 1));
        String dir = Files.createTempDirectory("video").toString();
        // The path where the recording is expected, named with the A1 and 2 that are passed as
        // extras. Its metadata and a frame at time 500000 are registered under this exact path.
        String video = new File(dir, "JCTB_A1_2.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addFrame(video, 500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // The extras are the same as in the shutter test, plus mediaType 3. The record shutter is
        // used below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra(CameraActivity.EXTRA_SAVE_PIC_DIR, dir)
                .putExtra(CameraActivity.EXTRA_SAVE_VIDEO_DIR, dir)
                .putExtra(CameraActivity.EXTRA_SAVE_TEMP_DIR, dir)
                .putExtra(CameraActivity.EXTRA_MISSION_ID, "m7")
                .putExtra(CameraActivity.EXTRA_BH, "A1")
                .putExtra("mediaType", 3)
                .putExtra("index", 2);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        CameraView preview = (CameraView) ((ViewGroup) camera.findViewById(R.id.container)).getChildAt(0);
        preview.surfaceCreated(preview.getHolder());
        preview.getParameters().set("focal-length", "4.0");
        // The first tap starts recording, and the looper then advances 1.1 s.
        camera.findViewById(R.id.btn_shutter_record).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Thread.sleep(1000); // the shutter ignores a second tap within a second
        camera.findViewById(R.id.btn_shutter_record).performClick();
        // The second tap stops recording. The screen then finishes with its result intent.
        tick(() -> camera.isFinishing(), 3000);
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(video, result.getStringExtra("video_path"));
        // The result must carry the position from gpsFix. The -1 defaults make a missing extra
        // fail the comparison.
        assertEquals(115.9, result.getDoubleExtra(CameraActivity.RESULT_PIC_LOC_LON, -1), 0.0001);
        assertEquals(28.68, result.getDoubleExtra(CameraActivity.RESULT_PIC_LOC_LAT, -1), 0.0001);
    }
}
