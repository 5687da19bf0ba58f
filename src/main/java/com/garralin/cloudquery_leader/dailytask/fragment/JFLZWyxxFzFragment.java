/*
 * Edits one TaskJflzFw house record through four text fields and a three-column grid of its
 * photos, loaded from GalleryDbManager by the record's id, with a ViewPager that shows the tapped
 * photo full-size. setOrginGallery stores the record's values as originals and fills the fields,
 * and checkChange compares the trimmed field text with them. Photo edits, either taking pictures
 * through SelfCameraActivity or deleting, set haveChange, which checkPhotoChange reports, and save
 * writes the trimmed text back into a given record. The grid adapter, the pager adapter and the
 * camera and delete paths all share the medias list, which initDatas clears and reloads after each
 * photo change. In online preview the add-photo button stays hidden.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragmentNew;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ViewPagerFix;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 房屋核查中一套房屋的信息和照片：上面是房屋编号、房屋类别、面积和补充说明，下面是房屋的照片，点照片看大图
 */
public class JFLZWyxxFzFragment extends BasePhotoFragmentNew {
    /**
     * Request code sent to the camera both as the startActivityForResult code and as an extra;
     * onActivityResult reloads the photos only when this code comes back with RESULT_OK.
     */
    private static final int TAKE_MEDIO = 10014;

    private ScrollLayout scrollLayout;
    private TaskJflzPrj taskPrj;
    private TaskJflzFw taskJflzFw;

    private View infoView;
    private EditText etTbbh, etFwlb, etMj, etDesc;
    private RecyclerView photoRecyclerview;
    private PhotoPagerAdapter pagerAdapter;
    private PhotoAdapter photoAdapter;
    /**
     * One list instance shared by both adapters; initDatas clears and refills it in place, so the
     * adapters must be notified after every reload.
     */
    private List<Media> medias = new ArrayList<>();

    /**
     * Start empty, so a record never loaded through setOrginGallery is compared against blank
     * originals.
     */
    private String originTbbh = "", originFwlb = "", originMj = "", originDesc = "";

    /**
     * mApp and mIsOnlinePreview are inherited fields; the layout is built later in initUI, so
     * nothing here touches views.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public JFLZWyxxFzFragment(SurveyApp app, ScrollLayout scrollLayout, TaskJflzPrj taskPrj, TaskJflzFw tb, boolean isOnlinePreview) {
        this.mApp = app;
        this.scrollLayout = scrollLayout;
        this.taskPrj = taskPrj;
        this.taskJflzFw = tb;
        this.mIsOnlinePreview = isOnlinePreview;
    }

    public JFLZWyxxFzFragment() {
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_wyxx_fz;
    }

    @Override
    protected void initUI() {
        // addNewView, showLayout, viewImgVp, leftImg and rightImg are inherited fields, assigned
        // here so the base class can drive the big-photo viewer.
        infoView = rootView.findViewById(R.id.view_fz_info);
        etTbbh = (EditText) rootView.findViewById(R.id.etTbbh);
        etFwlb = (EditText) rootView.findViewById(R.id.etFwlb);
        etMj = (EditText) rootView.findViewById(R.id.etMj);
        etDesc = (EditText) rootView.findViewById(R.id.etDesc);
        photoRecyclerview = (RecyclerView) rootView.findViewById(R.id.fz_photo_recyclerview);
        addNewView = rootView.findViewById(R.id.fz_add_photo);
        showLayout = rootView.findViewById(R.id.show_layout);
        viewImgVp = (ViewPagerFix) rootView.findViewById(R.id.view_img_vp);
        leftImg = (ImageView) rootView.findViewById(R.id.left_img);
        rightImg = (ImageView) rootView.findViewById(R.id.right_img);

        photoRecyclerview.setLayoutManager(new GridLayoutManager(mContext, 3));
        photoAdapter = new PhotoAdapter();
        photoRecyclerview.setAdapter(photoAdapter);
        pagerAdapter = new PhotoPagerAdapter(medias);
        viewImgVp.setAdapter(pagerAdapter);
        viewImgVp.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps showMedia in step with the visible page, so delete and save act on the
                // photo that is currently shown.
                showMedia = medias.get(position);
                refreshLeftRightVisible(position, medias.size(), leftImg, rightImg);
            }
        });
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No bounds check is needed: ViewPager clamps a target below 0 or past the last
                // page to the nearest valid index.
                viewImgVp.setCurrentItem(viewImgVp.getCurrentItem() - 1);
            }
        });
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewImgVp.setCurrentItem(viewImgVp.getCurrentItem() + 1);
            }
        });
        addNewView.setVisibility(mIsOnlinePreview ? View.GONE : View.VISIBLE);
        addNewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTakePicture();
            }
        });
        // The fields are filled from the record before its photos are read from the database.
        setOrginGallery(taskJflzFw);
        initDatas();
    }

    private void initDatas() {
        // The list is cleared first, so photos deleted from the database drop out and a null
        // record leaves the grid empty.
        medias.clear();
        if (taskJflzFw != null) {
            GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(taskJflzFw.getId(), medias, error);
        }
        // Skips the adapter refresh when the adapters have not been created yet.
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
            pagerAdapter.setNewMediaList(medias);
        }
    }

    public TaskJflzFw getTaskLzgdTb() {
        return taskJflzFw;
    }

    /**
     * 切换到另一套房屋
     */
    public void setTaskLzgdTb(TaskJflzFw tb) {
        // Only the photo state switches; the text fields and their originals stay as they are
        // until setOrginGallery is called with the new record.
        this.taskJflzFw = tb;
        haveChange = false;
        if (rootView != null) {
            // Closes the big-photo viewer first, since showMedia may belong to the previous house.
            onBackPhotoClick();
            initDatas();
        }
    }

    public void setOrginGallery(TaskJflzFw tb) {
        if (tb == null) {
            return;
        }
        originTbbh = StringUtil.getString(tb.getTbbh(), "null", "");
        originFwlb = StringUtil.getString(tb.getFwlb(), "null", "");
        // An area of 0 is shown as blank, so a blank field matches it in checkChange; 85.5 becomes
        // "85.5".
        originMj = tb.getFwmj() == 0 ? "" : String.valueOf(tb.getFwmj());
        originDesc = StringUtil.getString(tb.getBcsm(), "null", "");
        if (rootView != null) {
            etTbbh.setText(originTbbh);
            etFwlb.setText(originFwlb);
            etMj.setText(originMj);
            etDesc.setText(originDesc);
        }
    }

    /**
     * true显示房屋信息，false显示照片
     */
    public void setInfoVisible(boolean visible) {
        if (rootView == null) {
            return;
        }
        infoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        photoRecyclerview.setVisibility(visible ? View.GONE : View.VISIBLE);
        // The add button appears only while photos are shown and the fragment is not in online
        // preview.
        addNewView.setVisibility(visible || mIsOnlinePreview ? View.GONE : View.VISIBLE);
    }

    public void setMj(String mj) {
        if (rootView != null) {
            etMj.setText(StringUtil.getString(mj, "null", ""));
        }
    }

    private String text(EditText et) {
        // Trims the text, so " 12 " equals an original of "12" in checkChange and is saved as
        // "12".
        return et.getText() == null ? "" : et.getText().toString().trim();
    }

    @Override
    public boolean checkChange() {
        if (rootView == null) {
            return false;
        }
        // Covers the four text fields only; photo changes are reported separately by
        // checkPhotoChange.
        return !text(etTbbh).equals(originTbbh) || !text(etFwlb).equals(originFwlb)
                || !text(etMj).equals(originMj) || !text(etDesc).equals(originDesc);
    }

    public boolean checkPhotoChange() {
        return haveChange;
    }

    public void save(TaskJflzFw tb) {
        if (rootView == null || tb == null) {
            return;
        }
        tb.setTbbh(text(etTbbh));
        tb.setFwlb(text(etFwlb));
        // The area text is parsed by StringUtil.getDouble with 0 as the fallback value.
        tb.setFwmj(StringUtil.getDouble(text(etMj), 0));
        tb.setBcsm(text(etDesc));
    }

    @Override
    public void resetChange() {
        haveChange = false;
    }

    @Override
    public void onBackPhotoClick() {
        super.onBackPhotoClick();
        if (showLayout != null) {
            showLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDelPhotoClick() {
        Media media = getCurrentShowMedia();
        if (media == null) {
            return;
        }
        // On success the change flag is set, the viewer is closed and the grid is reloaded;
        // otherwise the error text filled in by the database call is shown.
        if (GalleryDbManager.getInstance(mContext).deleteMediaByID(media.getId(), null, taskJflzFw.getId(), true, true, error)) {
            haveChange = true;
            onBackPhotoClick();
            initDatas();
        } else {
            ToastUtil.showMsg(mContext, "删除失败：" + error);
        }
    }

    @Override
    protected void saveOrgImg(View v) {
        // The viewer's save action is handed to the base onSavePhotoClick.
        onSavePhotoClick();
    }

    @Override
    public void clickTakePicture() {
        takeMedia(1);
    }

    @Override
    public void zoomCloudMedia(boolean isCaculate) {
    }

    @Override
    public void onScrollChange() {
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void showBigMedia(Media m) {
        // indexOf relies on Media equality; a photo no longer in the reloaded list is ignored
        // rather than shown at the wrong page.
        int index = medias.indexOf(m);
        if (index < 0) {
            return;
        }
        showMedia = m;
        showLayout.setVisibility(View.VISIBLE);
        // Jumps without animation so the viewer opens directly on the tapped photo.
        viewImgVp.setCurrentItem(index, false);
        refreshLeftRightVisible(index, medias.size(), leftImg, rightImg);
    }

    @Override
    protected void updateVideoMSEL(String itemKey, int mSecond) {
    }

    @Override
    protected void takeMedias(int type) {
        takeMediasNew(type);
    }

    @Override
    protected void takeMediasNew(int type) {
        // Without a record there is no gallery id to attach photos to, so the camera is not
        // opened.
        if (taskJflzFw == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), SelfCameraActivity.class);
        // gallery_id ties the new photos to this house, which is what lets initDatas find them
        // after the camera returns.
        intent.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "gallery");
        intent.putExtra("from_task", PhotoFragFromTag.FROM_LZGD_TASK);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", taskJflzFw.getId());
        intent.putExtra("gallery_name", taskJflzFw.getTbbh());
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        intent.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
        intent.putExtra("biz_id", taskJflzFw.getBizid());
        intent.putExtra("task_state", taskJflzFw.getTaskState());
        intent.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(intent, TAKE_MEDIO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture leaves the list and haveChange unchanged.
        if (requestCode == TAKE_MEDIO && resultCode == Activity.RESULT_OK) {
            haveChange = true;
            initDatas();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 房屋照片的缩略图
     */
    class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fz_photo, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Media media = medias.get(position);
            ImageView iv = (ImageView) holder.itemView.findViewById(R.id.iv_fz_photo);
            // Uses the local file when the Media reports it valid and the server path otherwise; a
            // path starting with "http" is loaded as a URI and any other path as a file.
            String path = media.isLocalMediaValid() ? media.getLocalPath() : media.getServerpath();
            Glide.with(mContext).load(path == null ? null : (path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path)))).into(iv);
            // The listener is set on every bind because recycled item views would otherwise open
            // the photo of an earlier position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBigMedia(media);
                }
            });
        }

        @Override
        public int getItemCount() {
            return medias.size();
        }
    }
}
