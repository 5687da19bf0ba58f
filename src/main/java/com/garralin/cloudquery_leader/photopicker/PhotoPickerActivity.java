/*
 * Loads device image paths from MediaStore, newest first, into a grid that can start with a camera
 * cell. Single mode finishes on the first tap. Multi mode toggles paths in mSelected up to mMaxNum
 * and returns them from the done button. A camera shot is written to mTmpFile through a
 * FileProvider URI, and that path outlives activity recreation through saved state. A successful
 * shot is returned together with whatever was already selected.
 */
package com.garralin.cloudquery_leader.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.photopicker.utils.OtherUtils;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选图片（可先拍一张）：select_mode 0单选 1多选，max_num多选上限，is_show_camera显示拍照格，
 * str_title标题。结果 picker_result 为选中图片的路径，传入的其他参数原样带回。
 */
public class PhotoPickerActivity extends Activity {
    public static final String EXTRA_SHOW_CAMERA = "is_show_camera";
    public static final String EXTRA_SELECT_MODE = "select_mode";
    public static final String EXTRA_SELECT_COUNT = "max_num";
    public static final String EXTRA_TITLE = "str_title";
    public static final String KEY_RESULT = "picker_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    private static final int DEFAULT_NUM = 9;
    private static final int REQUEST_CAMERA = 1;
    /**
     * FileProvider.getUriForFile throws if no provider is registered under this authority or the
     * file is outside its configured paths.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.garralin.jxgty.fileprovider";
    private static final String STATE_TMP_FILE = "state_tmp_file";

    private boolean mShowCamera;
    private int mSelectMode;
    private int mMaxNum;
    private final List<String> mPhotos = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private TextView tvDone;
    private PhotoAdapter mAdapter;
    private File mTmpFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        // The capture path is restored first because the camera result may arrive in a newly
        // created instance of this activity.
        if (savedInstanceState != null) {
            String tmpPath = savedInstanceState.getString(STATE_TMP_FILE);
            if (tmpPath != null) {
                mTmpFile = new File(tmpPath);
            }
        }
        mShowCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        mSelectMode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
        // The max is not range-checked: a max of 0 or less blocks every pick in multi mode, since
        // size() >= mMaxNum is then always true.
        mMaxNum = getIntent().getIntExtra(EXTRA_SELECT_COUNT, DEFAULT_NUM);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        TextView tvTitle = (TextView) findViewById(R.id.picker_title);
        tvTitle.setText(TextUtils.isEmpty(title) ? "选择图片" : title);
        tvDone = (TextView) findViewById(R.id.picker_done);
        // Single mode has no done button because a tap there returns immediately.
        tvDone.setVisibility(mSelectMode == MODE_MULTI ? View.VISIBLE : View.GONE);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelected.isEmpty()) {
                    ToastUtil.showMsg(PhotoPickerActivity.this, "请选择图片");
                    return;
                }
                returnResult(mSelected);
            }
        });
        findViewById(R.id.picker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GridView gridView = (GridView) findViewById(R.id.picker_grid);
        mAdapter = new PhotoAdapter();
        gridView.setAdapter(mAdapter);
        loadPhotos();
        refreshDone();
    }

    private void loadPhotos() {
        mPhotos.clear();
        Cursor cursor = null;
        try {
            // Only the file-path column is read, sorted by DATE_ADDED descending. Rows with an
            // empty path or a file that no longer exists are skipped.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    mPhotos.add(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        mAdapter.notifyDataSetChanged();
    }

    private void refreshDone() {
        // Example: 3 picks with the default max of 9 shows 完成(3/9).
        tvDone.setText(String.format("完成(%d/%d)", mSelected.size(), mMaxNum));
    }

    private void returnResult(ArrayList<String> paths) {
        Intent data = new Intent();
        // The incoming extras are copied back so the caller can read its own request parameters
        // from the result intent.
        if (getIntent().getExtras() != null) {
            data.putExtras(getIntent().getExtras());
        }
        data.putStringArrayListExtra(KEY_RESULT, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    private void onPhotoClick(String path) {
        if (mSelectMode == MODE_SINGLE) {
            ArrayList<String> result = new ArrayList<>();
            result.add(path);
            returnResult(result);
            return;
        }
        // Removing a pick is always allowed; the limit applies only to adding. Example: with max 9
        // and 9 chosen, a tenth tap shows a toast and changes nothing, but tapping one of the nine
        // removes it.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMaxNum) {
            ToastUtil.showMsg(this, "最多只能选择" + mMaxNum + "张图片");
            return;
        } else {
            mSelected.add(path);
        }
        mAdapter.notifyDataSetChanged();
        refreshDone();
    }

    private void openCamera() {
        // A full selection blocks the camera too, because the shot would be returned on top of the
        // existing picks.
        if (mSelectMode == MODE_MULTI && mSelected.size() >= mMaxNum) {
            ToastUtil.showMsg(this, "最多只能选择" + mMaxNum + "张图片");
            return;
        }
        // A new file path is chosen on each open and kept in a field, so onActivityResult and the
        // saved state can find it.
        mTmpFile = OtherUtils.createFile(this);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, mTmpFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Gives the camera app write access to the content URI so it can store the picture there.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtil.showMsg(this, "没有可用的相机");
            return;
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTmpFile != null) {
            outState.putString(STATE_TMP_FILE, mTmpFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            // A zero-length file means the camera wrote nothing, so it is treated like a cancel.
            // Example: two selected paths plus one shot returns three paths, with the new one
            // last.
            if (resultCode == RESULT_OK && mTmpFile != null && mTmpFile.length() > 0) {
                ArrayList<String> result = new ArrayList<>(mSelected);
                result.add(mTmpFile.getAbsolutePath());
                returnResult(result);
            } else if (mTmpFile != null) {
                // On cancel or empty output the unused capture file is deleted.
                mTmpFile.delete();
            }
        }
    }

    /**
     * 图片格，显示拍照时第一格为拍照
     */
    class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPhotos.size() + (mShowCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // When the camera cell is shown, position 0 is the camera (null) and photo indexes
            // shift by one. Example: with the camera on, position 3 shows mPhotos.get(2).
            return mShowCamera ? (position == 0 ? null : mPhotos.get(position - 1)) : mPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so each bind resets the image, the check visibility and the
            // click listener; a reused view may have been the camera cell or a different photo.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_photo_picker, parent, false);
            }
            ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.iv_picker_photo);
            ImageView ivCheck = (ImageView) convertView.findViewById(R.id.iv_picker_check);
            final String path = (String) getItem(position);
            if (path == null) {
                ivPhoto.setImageResource(R.drawable.icon_picker_camera);
                ivCheck.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCamera();
                    }
                });
            } else {
                Glide.with(PhotoPickerActivity.this).load(Uri.fromFile(new File(path))).into(ivPhoto);
                ivCheck.setVisibility(mSelectMode == MODE_MULTI ? View.VISIBLE : View.GONE);
                // The check mark is read from mSelected on every bind, which is why onPhotoClick
                // calls notifyDataSetChanged.
                ivCheck.setSelected(mSelected.contains(path));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPhotoClick(path);
                    }
                });
            }
            return convertView;
        }
    }
}
