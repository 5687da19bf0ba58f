/*
 * Lets the user pick images, videos or both from the device's media store, grouped by directory.
 * onCreate reads the limits from the Intent, wires up the back and done buttons, the grid and the
 * folder popup, and then calls loadMedias. loadMedias queries the store, builds a folder list
 * whose first entry holds every item, and shows that entry. A single selectedMedia list is handed
 * to the media adapter, counted by refreshDone and returned on done. Picking a folder in the popup
 * swaps the grid's media for that folder's list.
 */
package app.media;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 从相册选图片或视频，可按目录切换。
 * select_mode：100只选图片，101图片和视频，102只选视频；max_select_count最多选几个；
 * max_select_size单个文件的大小上限（字节），更大的不列出；max_video_duration视频时长上限（毫秒）。
 * 完成时以结果码 RESULT_CODE 返回 select_result（Media列表）。
 */
public class PickerActivity extends Activity {
  public static final String SELECT_MODE = "select_mode";
  public static final String MAX_SELECT_SIZE = "max_select_size";
  public static final String MAX_SELECT_COUNT = "max_select_count";
  public static final String MAX_VIDEO_DURATION = "max_video_duration";
  public static final String DEFAULT_SELECTED_LIST = "default_list";
  public static final String EXTRA_RESULT = "select_result";
  public static final int PICKER_IMAGE = 100;
  public static final int PICKER_IMAGE_VIDEO = 101;
  public static final int PICKER_VIDEO = 102;
  public static final int RESULT_CODE = 19901026;
  /**
   * 网格列数
   */
  public static final int GRID_SPAN_COUNT = 4;

  private int selectMode;
  private long maxSelectSize;
  private int maxSelectCount;
  private long maxDuration;
  private ArrayList<Media> selectedMedia;

  private TextView doneBtn;
  private TextView folderBtn;
  private MediaAdapter mediaAdapter;
  private FolderAdapter folderAdapter;
  private ListPopupWindow folderPopup;
  private final ArrayList<Folder> folders = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.picker_main_layout);
    // Missing extras fall back to images and videos together, no size or duration limit, and at
    // most 40 items.
    selectMode = getIntent().getIntExtra(SELECT_MODE, PICKER_IMAGE_VIDEO);
    maxSelectSize = getIntent().getLongExtra(MAX_SELECT_SIZE, Long.MAX_VALUE);
    maxSelectCount = getIntent().getIntExtra(MAX_SELECT_COUNT, 40);
    maxDuration = getIntent().getLongExtra(MAX_VIDEO_DURATION, Long.MAX_VALUE);
    // Preselected items arrive as Parcelable Media. Without them the selection starts as an empty
    // list, because refreshDone and the adapter dereference it.
    selectedMedia = getIntent().getParcelableArrayListExtra(DEFAULT_SELECTED_LIST);
    if (selectedMedia == null) {
      selectedMedia = new ArrayList<>();
    }

    doneBtn = (TextView) findViewById(R.id.picker_done);
    folderBtn = (TextView) findViewById(R.id.picker_folder_btn);
    findViewById(R.id.picker_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    doneBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(EXTRA_RESULT, selectedMedia);
        // The result is returned with RESULT_CODE rather than RESULT_OK. Back finishes without
        // setting any result.
        setResult(RESULT_CODE, intent);
        finish();
      }
    });

    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.picker_recycler);
    recyclerView.setLayoutManager(new GridLayoutManager(this, GRID_SPAN_COUNT));
    recyclerView.addItemDecoration(new GridSpacingDecoration(GRID_SPAN_COUNT, GRID_SPAN_COUNT));
    // The grid starts empty and is filled by loadMedias. The same selectedMedia instance goes to
    // the adapter, so the adapter, the counter and the result all share one list.
    mediaAdapter = new MediaAdapter(new ArrayList<Media>(), this, selectedMedia, maxSelectCount, maxDuration);
    mediaAdapter.setOnItemClickListener(new MediaAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view, Media item, ArrayList<Media> selected) {
        refreshDone();
      }
    });
    recyclerView.setAdapter(mediaAdapter);

    folderAdapter = new FolderAdapter(folders, this);
    folderPopup = new ListPopupWindow(this);
    folderPopup.setAdapter(folderAdapter);
    folderPopup.setAnchorView(folderBtn);
    folderPopup.setModal(true);
    folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup position equals the index in folders, where 0 is the combined folder built by
        // loadMedias.
        folderAdapter.setSelectedIndex(position);
        folderBtn.setText(folders.get(position).name);
        mediaAdapter.setMedia(folderAdapter.getSelectedMedia());
        folderPopup.dismiss();
      }
    });
    folderBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!folders.isEmpty()) {
          folderPopup.show();
        }
      }
    });

    // Both adapters, folderBtn and doneBtn exist by this point, and loadMedias and refreshDone
    // write to them.
    loadMedias();
    refreshDone();
  }

  private void refreshDone() {
    // Shows the label followed by the count and the limit; for example, with three chosen and the
    // default limit it shows "(3/40)".
    doneBtn.setText(getString(R.string.picker_done) + "(" + selectedMedia.size() + "/" + maxSelectCount + ")");
  }

  /**
   * 按选择模式读取相册，按目录分组，第一组为全部
   */
  private void loadMedias() {
    folders.clear();
    Folder all = new Folder(getString(R.string.picker_all_media), "");
    folders.add(all);
    // Keyed by the parent directory's absolute path. Insertion order, combined with the
    // newest-first query, puts the directory of the newest item first, and every list holds its
    // items newest first.
    Map<String, Folder> folderMap = new LinkedHashMap<>();
    String selection;
    // Mode 100 keeps only images and 102 only videos. Any other value, including the default 101,
    // keeps both.
    if (selectMode == PICKER_IMAGE) {
      selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    } else if (selectMode == PICKER_VIDEO) {
      selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    } else {
      selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
          + " or " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    }
    String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME,
        MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE,
        MediaStore.Files.FileColumns.SIZE, MediaStore.Video.VideoColumns.DURATION};
    Cursor cursor = null;
    try {
      cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selection, null,
          MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
      while (cursor != null && cursor.moveToNext()) {
        // Column indexes follow the projection order: 0 path, 1 name, 2 date added, 3 media type,
        // 4 size, 5 duration.
        String path = cursor.getString(0);
        long size = cursor.getLong(4);
        // Skips rows with no path, a size of zero or less, a size above the limit, or no file on
        // disk. The duration limit is not checked here; it is passed to the adapter instead.
        if (path == null || size <= 0 || size > maxSelectSize || !new File(path).exists()) {
          continue;
        }
        Media media = new Media(path, cursor.getString(1), cursor.getLong(2), cursor.getInt(3), size, cursor.getLong(5));
        // Each kept item goes both into the combined folder and into the folder for its parent
        // directory.
        all.addMedias(media);
        File parent = new File(path).getParentFile();
        String dir = parent == null ? "" : parent.getAbsolutePath();
        Folder folder = folderMap.get(dir);
        if (folder == null) {
          // All items whose path has no parent share one folder with an empty name and an empty
          // key.
          folder = new Folder(parent == null ? "" : parent.getName(), dir);
          folderMap.put(dir, folder);
        }
        folder.addMedias(media);
      }
    } catch (Exception e) {
      // A failed query is only logged, and whatever was collected before the failure is still
      // shown.
      e.printStackTrace();
    } finally {
      if (cursor != null) cursor.close();
    }
    folders.addAll(folderMap.values());
    folderAdapter.setFolders(folders);
    folderBtn.setText(all.name);
    mediaAdapter.setMedia(all.getMedias());
  }
}
