/*
 * Shows the photos and videos attached to one IQueryBean record, as a four-column grid and a
 * full-screen pager, and lets the user add, delete and download them. initUI builds the views, the
 * grid adapter and the pager adapter, then loads rows from IQueryDbManager into two shared lists:
 * medias, which holds an add-photo placeholder at index 0 when the fragment is editable, and
 * noTakePicMedias, which the pager shows and whose indexes equal pager positions. Tapping the
 * placeholder hands off to the base class's takeMedia(-1), and a TAKE_MEDIA result comes back
 * through onActivityResult to addMedia, which fills in geometry, EXIF data, hashes and a check
 * code before inserting the row and appending it to both lists. Tapping any other cell opens the
 * pager on that item, and the current item, showMedia, is what delete and save-original act on.
 * Adding or deleting sets haveChange, which checkChange reports and resetChange clears.
 */
package com.garralin.cloudquery_leader.iquery.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.recycler.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.net.interf.MediaInterface;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragmentNew;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.iquery.db.IQueryDbManager;
import com.garralin.cloudquery_leader.news.camera.SimpleSelfCameraActivity;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.Md5Util;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.util.checkcodealgorithm.SM3Utils;
import app.recycler.CommonAdapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class IQueryPhotoFragment extends BasePhotoFragmentNew {

    private static final String TAG = "IQueryPhotoFragment";
    /**
     * Pager adapter over noTakePicMedias; initDatas replaces the one built in initPagerAdapter, so
     * addMedia and refreshData reach the adapter currently attached to viewImgVp.
     */
    private BasePhotoFragmentNew.PhotoPagerAdapter photoAdapter;
    /**
     * Request code for the camera screen, also put into the intent as "request_code";
     * onActivityResult routes results with this code to addMedia.
     */
    private static final int TAKE_MEDIA = 10011;
    /**
     * Request code whose result may carry an "isDel" flag that triggers the delete flow for the
     * current item.
     */
    private static final int SHOW_VIDEO = 10004;
    private RecyclerView mediasRecycler;
    private CommonAdapter mediaAdapter;
    /**
     * Grid items: the same entries as noTakePicMedias, plus takeMedia at index 0 when isEditable
     * is true, so grid positions are shifted by one against pager positions.
     */
    private final List<Media> medias = new ArrayList<>();
    /**
     * Shared formatter for the date under each grid cell; it is only used from convert, which runs
     * on the UI thread.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Stored by refreshData and invoked only at the end of initDatas.
     */
    private RefreshListener mRefreshListener;
    /**
     * Pager items: photos and videos only, never the placeholder, so an index here is the
     * ViewPager position.
     */
    private final List<Media> noTakePicMedias = new ArrayList<>();
    /**
     * Placeholder entry for the add-photo cell, recognised by equals in convert and in the cell
     * click handler.
     */
    private final Media takeMedia = new Media();
    private ScrollLayout scrollLayout;
    private IQueryBean bean;
    private boolean isEditable;
    /**
     * Android recreates fragments through a public no-argument constructor; only the four-argument
     * constructor sets mApp, scrollLayout, bean and isEditable.
     */
    public IQueryPhotoFragment() {
        super();
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public IQueryPhotoFragment(SurveyApp mApp, ScrollLayout scrollLayout, IQueryBean bean, boolean isEditable) {
        this.mApp = mApp;
        this.scrollLayout = scrollLayout;
        this.bean = bean;
        this.isEditable = isEditable;
    }

    /**
     * Refuses drone and cloud items with a toast, otherwise asks for confirmation and deletes on a
     * background thread. On success it removes the local file, the thumbnail and both list
     * entries, returns to the grid and refreshes the detail manager's save button, layer data and
     * navigation icon.
     */
    private void delShowMedia() {
        if (showMedia != null) {
            if (showMedia.isPlanePhoto() || showMedia.isPlaneVideo()) {
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            }
            // 云端的照片不可删除
            if (showMedia.isCloud()){
                ToastUtil.showMsg(mContext,"不能删除云端的照片!");
                return;
            }
        }
        // 确认删除弹窗
        LogoffDialog logoffDlg = new LogoffDialog(mContext,null,"确定删除吗？",2);
        logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dialog) {
                logoffDlg.dismiss();
                if (showMedia != null) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            boolean bDel;
                            // Cloud items are removed through MediaInterface and local ones by
                            // f_id from the IQuery database; both report failure through error and
                            // a false result.
                            if (showMedia.isCloud()){
                                bDel = MediaInterface.getInstance(mContext).deleteCloudMediaById(showMedia.getId(), error);
                            }else {
                                bDel = IQueryDbManager.getInstance().deleteMedia(" f_id = ? ", new String[]{showMedia.getId()});
                            }
                            // List and view changes must happen on the UI thread, since both
                            // adapters read these lists during layout.
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!bDel) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Files are removed only after the record delete succeeds,
                                        // so a failed delete leaves the media intact on disk.
                                        FileUtil.deleteFile(showMedia.getLocalPath());
                                        FileUtil.deleteFile(showMedia.getThumbPath());
                                        medias.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        // Clearing showMedia before going back to the grid means
                                        // nothing stays selected once the item is gone.
                                        showMedia = null;
                                        mediaAdapter.notifyDataSetChanged();
                                        if (photoAdapter != null) {
                                            photoAdapter.notifyDataSetChanged();
                                        }
                                        mediasRecycler.setVisibility(View.VISIBLE);
                                        showLayout.setVisibility(View.GONE);
                                        haveChange = true;
                                        ((MainActivity)getActivity()).uiMgr.getIQueryDetailMgr().setSnapSaveBtVisiable(true);
                                        ((MainActivity)getActivity()).uiMgr.getIQueryDetailMgr().refreshLayerDatas(false);
                                        ((MainActivity)getActivity()).uiMgr.getIQueryDetailMgr().refreshNavIcon();
                                    }
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void setcancel(LogoffDialog dialog) {
                dialog.dismiss();
            }
        });
        // The dialog is still built, but it is not shown while the host activity is finishing.
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        logoffDlg.show();
        logoffDlg.setWH(0.85,0.22);
    }

    /**
     * Reloads both lists from the database for bean.xcId and does nothing if bean is null. It
     * needs mediaAdapter and viewImgVp, so initUI calls it last.
     */
    private void initDatas() {
        if (bean == null) {
            return;
        }
        medias.clear();
        noTakePicMedias.clear();
        List<Media> list = IQueryDbManager.getInstance().selectMediasByIQueryId(bean.xcId, error);
        if (CollectionUtil.isNotEmpty(list)) {
            for (Media media : list) {
                // 只显示照片或视频，其他类型的暂不显示
                if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO) {
                    medias.add(media);
                    noTakePicMedias.add(media);
                }
            }
        } else {
            // A toast appears only when the query returned nothing and error has text; an empty
            // result with no error stays silent.
            if (error.length() > 0) {
                Toast.makeText(mContext, "获取多媒体失败：" + error, Toast.LENGTH_SHORT).show();
            }
        }
        if (isEditable) {
            // The placeholder goes in after the database rows so that it sits at index 0 of medias
            // only and never reaches the pager list.
            medias.add(0, takeMedia);
        }
        mediaAdapter.notifyDataSetChanged();
        // A new pager adapter over noTakePicMedias replaces the one from initPagerAdapter; the
        // page-change listener added there stays attached to viewImgVp.
        photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
        viewImgVp.setAdapter(photoAdapter);
        viewImgVp.setOffscreenPageLimit(0);
        mediasRecycler.setVisibility(View.VISIBLE);
        if (mRefreshListener != null) {
            mRefreshListener.onFinish();
        }

    }

    /**
     * Builds the first pager adapter and attaches a page listener only when photoAdapter is still
     * null, so repeated calls don't stack listeners.
     */
    private void initPagerAdapter() {
        if (photoAdapter == null) {
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The pager position indexes noTakePicMedias directly, because the placeholder
                    // is never in that list.
                    showMedia = noTakePicMedias.get(position);

                    ((MainActivity)getActivity()).uiMgr.getIQueryDetailMgr().setArrowMSEL(showMedia.getId());
                    ((MainActivity)getActivity()).uiMgr.getIQueryDetailMgr().setBottomActionVisiable(true,true);

                    // Arrows follow the position: with 3 items, position 0 hides the left arrow,
                    // position 2 hides the right one, and position 1 shows both.
                    if (position == 0) {
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.VISIBLE);
                    } else if (position == noTakePicMedias.size() - 1) {
                        rightImg.setVisibility(View.GONE);
                        leftImg.setVisibility(View.VISIBLE);
                    } else {
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Sets up a 4-column grid over medias, binding the placeholder, cloud items and local items
     * through separate image-loading paths.
     */
    private void initRecycler() {
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_media_layout) {
            @Override
            protected void convert(CommonViewHolder holder, final Media media, int position) {
                // Each cell is made square at a quarter of the screen width; on a 1080 px wide
                // screen that is 270 by 270 px.
                holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4));
                ImageView img = holder.getView(R.id.item_img);
                // Binds the view to its media so that a thumbnail URL resolved later on a
                // background thread is applied only if the recycled view still shows the same
                // item.
                img.setTag(R.id.item_img, media);
                ImageView videoIcon = holder.getView(R.id.video_icon);
                ImageView cloudIcon = holder.getView(R.id.iv_cloud);
                TextView tvRname = holder.getView(R.id.tv_rname);
                TextView tvTime = holder.getView(R.id.tv_date);
                tvRname.setVisibility(View.VISIBLE);
                tvTime.setVisibility(View.VISIBLE);
                // 上传标识
                if (media.needCloudTag()) {
                    cloudIcon.setVisibility(View.VISIBLE);
                } else {
                    cloudIcon.setVisibility(View.GONE);
                }
                String rname = media.getRname();
                // If the media has no photographer name, the logged-in user's rname from
                // preferences is shown instead.
                tvRname.setText(TextUtils.isEmpty(rname) ? (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "") : rname);
                tvTime.setText(TimeUtil.stampToDate(sdf, StringUtil.getLong(media.getTime())));
                if (media.isVideo()) {
                    videoIcon.setVisibility(View.VISIBLE);
                } else {
                    videoIcon.setVisibility(View.GONE);
                }
                if (media.equals(takeMedia)) {
                    tvRname.setVisibility(View.GONE);
                    tvTime.setVisibility(View.GONE);
                    if (!ActivityUtil.isActivityDestroyed((mContext))) {
                        Glide.with(mContext)
                                .asBitmap()
                                .load(R.drawable.add_new_pic)
                                .apply(new RequestOptions().centerCrop())
                                .into(img);
                    }
                } else {
                    if (media.isCloud()) {
                        // The path sits in a one-element array because the background Runnable
                        // below reassigns it, and Java only lets anonymous classes capture
                        // effectively final locals.
                        final String[] path = new String[]{TextUtils.isEmpty(media.getDownloadUrl()) ? media.getServerpath() : media.getDownloadUrl()};
                        // Photos whose path contains "obs" are shown through a thumbnail URL from
                        // MediaInterface.getThumbnailUrl, which is fetched off the UI thread;
                        // every other cloud item loads its path directly.
                        if (media.getType() == Media.TYPE_PHOTO && path[0].contains("obs")) {
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    path[0] = MediaInterface.getInstance(mContext).getThumbnailUrl(path[0], 0, 100, error);
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Re-checks that the activity is alive and that the
                                            // view still carries this media, since the cell may
                                            // have been recycled while the URL was being fetched.
                                            if (!ActivityUtil.isActivityDestroyed((mContext)) && img.getTag(R.id.item_img) == media) {
                                                Glide.with(mContext)
                                                        .asBitmap()    // 显示图片
                                                        .load(path[0])
                                                        .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                                                        .into(img);
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            if (!ActivityUtil.isActivityDestroyed((mContext))) {
                                Glide.with(mContext)
                                        .asBitmap()    // 显示图片
                                        .load(path[0])
                                        .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                                        .into(img);
                            }
                        }
                    } else {
                        // Local items prefer an existing thumbnail file and fall back to the full
                        // local file; if there is no local path, the server path is used with the
                        // same "obs" thumbnail rule as cloud items.
                        final String[] path = new String[1];
                        if (!TextUtils.isEmpty(media.getLocalPath())) {
                            final String thumbPath = media.getThumbPath();
                            if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
                                path[0] = thumbPath;
                            } else {
                                path[0] = media.getLocalPath();
                            }
                            if (!ActivityUtil.isActivityDestroyed((mContext))) {
                                Glide.with(mContext)
                                        .asBitmap()    // 显示图片
                                        .load(path[0])
                                        .apply(new RequestOptions()
                                                .centerCrop()
                                                .placeholder(R.drawable.default_pic)
                                                .error(R.drawable.error_pic))
                                        .into(img);
                            }
                        } else {
                            final String serverpath = media.getServerpath();
                            path[0] = serverpath;
                            if (media.getType() == Media.TYPE_PHOTO && serverpath.contains("obs")) {
                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                    @Override
                                    public void run() {
                                        path[0] = MediaInterface.getInstance(mContext).getThumbnailUrl(path[0], 0, 100, error);
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!ActivityUtil.isActivityDestroyed((mContext)) && img.getTag(R.id.item_img) == media) {
                                                    Glide.with(mContext)
                                                            .asBitmap()    // 显示图片
                                                            .load(path[0])
                                                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                                                            .into(img);
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                if (!ActivityUtil.isActivityDestroyed((mContext))) {
                                    Glide.with(mContext)
                                            .asBitmap()    // 显示图片
                                            .load(path[0])
                                            .listener(new RequestListener<Bitmap>() {
                                                // Both callbacks return false so that Glide still
                                                // applies its own placeholder, error image or result
                                                // after the log line.
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean isFirstResource) {
                                                    LogUtils.e("glide","onLoadFailed: ",e);
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                                    LogUtils.i("glide","onResourceReady: ");
                                                    return false;
                                                }
                                            })
                                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                                            .into(img);
                                }
                            }
                        }
                    }
                }
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.i(TAG,"15:02_onClick: 111");
                        // 拍照按钮
                        if (media.equals(takeMedia)) {
                            Log.i(TAG,"15:02_onClick:222 ");
                            IQueryPhotoFragment.this.takeMedia(-1);
                        } else {
                            showBigMedia(media);
                        }
                    }
                });
            }
        };
        // The contains check keeps the placeholder from being added twice when initRecycler runs
        // on a list that already holds it.
        if (isEditable && !medias.contains(takeMedia)) {
            medias.add(0, takeMedia);
        }
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    /**
     * Looks up the views that the base class fields point to and wires the arrow buttons; it has
     * to run before initRecycler and initPagerAdapter, which use mediasRecycler and viewImgVp.
     */
    private void initView() {
        mediasRecycler = rootView.findViewById(R.id.medies_recycler);
        showLayout = rootView.findViewById(R.id.show_layout);
        View viewTip = rootView.findViewById(R.id.view_camera_tip);
        if (viewTip != null) {
            // The camera tip is shown only when Common.IS_OLD_CAMERA is false.
            if (Common.IS_OLD_CAMERA) {
                viewTip.setVisibility(View.GONE);
            } else {
                viewTip.setVisibility(View.VISIBLE);
            }
        }
        leftImg = rootView.findViewById(R.id.left_img);
        rightImg = rootView.findViewById(R.id.right_img);
        addNewView = rootView.findViewById(R.id.tv_add_new);
        if (addNewView != null) {
            addNewView.setVisibility(View.GONE);
        }
        viewImgVp = rootView.findViewById(R.id.view_img_vp);
        viewImgVp.setOffscreenPageLimit(0);
        viewImgVp.setSlide(false);
        showSwitchCamera();
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back one item: if showMedia is at index 2 the pager moves to 1; at index
                // 0, or when showMedia is not in the list (index -1), nothing happens.
                int position = noTakePicMedias.indexOf(showMedia);
                if (position > 0 && position < noTakePicMedias.size()) {
                    showMedia = noTakePicMedias.get(position - 1);
                    int newPos = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(newPos);
                }
            }
        });

        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = noTakePicMedias.indexOf(showMedia);
                // Steps forward only when showMedia is in the list and is not the last item; at
                // index size-1 or -1 the click does nothing.
                if (position < noTakePicMedias.size() - 1 && position >= 0) {
                    showMedia = noTakePicMedias.get(position + 1);

                    int newPos = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(newPos);
                }
            }
        });
    }

    /**
     * Builds a photo Media from the camera result and the user's stored profile, writes EXIF data,
     * hashes the file and computes the check code, then hands it to addMedia(Media). Every failure
     * returns early with a toast, so no database row is created.
     */
    public void addMedia(double lon, double lat, double jdgd, final double azimuth, double roll, String localPath, double am, double an, double pitch, final double focusLength, final int focusLength35mm, final int dimWidth, final int dimHeight, long time) {
        final Media news = new Media();
        news.setId(UUID.randomUUID().toString());
        news.setGalleryOrDailyTaskId(bean.xcId);
        news.setLocalPath(localPath);
        news.setTime(String.valueOf(time));
        news.setType(Media.TYPE_PHOTO);
        // Server path layout "media/<userId>/<xcId>/<time>/<type>/<id>.jpg"; for user u1, record
        // x9, time 123456 and id abc it gives media/u1/x9/123456/T/abc.jpg, where T is the value
        // of Media.TYPE_PHOTO.
        String serverPath = String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", mApp.getUserID(), bean.xcId, news.getTime(), news.getType(), news.getId(), "jpg");
        news.setServerpath(serverPath);
        news.setAzimuth(Media.format0Str(azimuth));
        news.setRoll(Media.format0Str(roll));
        news.setLon(Media.format7(lon));
        news.setLat(Media.format7(lat));
        news.setJdgd(Media.format2(jdgd));
        news.setAm(am);
        news.setAn(an);
        // The two angles are stored from one input: for a camera pitch of 30, pitch is set from
        // 90-30=60 and psfyj from 30, both passed through Media.format0Str.
        news.setPitch(Media.format0Str(90 - pitch));
        news.setPsfyj(Media.format0Str(pitch));
        news.setFocusLength(focusLength);
        news.setFocusLength_35mm(focusLength35mm);
        news.setDimWidth(dimWidth);
        news.setDimHeight(dimHeight);
        news.calAndSetShape();
        String xdgd = (String) SharedPrefrencesUtil.getData(mContext, "user", "person_height", "");
        news.setXdgd(xdgd);
        // 补充照片覆盖范围
        news.calAndSetCoverRange(mContext);
        // 补充证书代码
        String certCode = (String) SharedPrefrencesUtil.getData(mContext, "user", "certcode", "");
        news.setZsdm(certCode);
        // 补充摄影人员
        String psry = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
        news.setPsry(psry);

        // EXIF is written before hashing, so the MD5 and SM3 below are computed from the file as
        // it is after the EXIF write; hashing first would record digests of different bytes.
        try {
            news.writeIntoExif(mContext, time);
        } catch (Exception e) {
            ToastUtil.showMsg(mContext, "抱歉，出错了，请重试：" + e.getLocalizedMessage());
            return;
        }
        // 计算文件的MD5和SM3
        news.setHash(Md5Util.getFileMD5(localPath));
        String ss3;
        try {
            ss3 = SM3Utils.getFileSM3(news.getLocalPath());
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "抱歉，出错了，请重试：" + e.getMessage());
            return;
        }
        news.setHash_sm3(ss3);
        // A match against this fixed SM3 digest aborts before the check code and the database
        // insert.
        if ("1AB21D8355CFA17F8E61194831E81A8F22BEC8C728FEFB747ED035EB5082AA2B".equals(news.getHash_sm3())) {
            ToastUtil.showLongMsgInUI(mContext, "抱歉，出错了(空文件)，请重试!");
            return;
        }

        // 计算多媒体校验码
        news.calAndSetCheckCode(mContext);

        news.compressAndZip();
        addMedia(news);
    }

    /**
     * Inserts the media into the IQuery database, sets haveChange and appends it to the end of
     * both lists, so the placeholder stays at index 0. photoAdapter must already exist, so this
     * may only run after initUI.
     */
    public void addMedia(Media media) {
        if (media != null) {
            IQueryDbManager.getInstance().addMedia(media);
            haveChange = true;
            medias.add(media);
            noTakePicMedias.add(media);
            mediaAdapter.setItems(medias);
            mediaAdapter.notifyDataSetChanged();
            photoAdapter.setNewMediaList(noTakePicMedias);
            ((MainActivity) getActivity()).uiMgr.getIQueryDetailMgr().refreshLayerDatas(true);
            ((MainActivity)getActivity()).uiMgr.getIQueryDetailMgr().refreshNavIcon();
        }
    }

    @Override
    public boolean checkChange() {
        return haveChange;
    }

    @Override
    public void clickTakePicture() {
        startCamera();
    }

    /**
     * Starts SimpleSelfCameraActivity for TAKE_MEDIA with the same extras as takeMediasNew: the
     * iquery folder, the record id, the map type (1 when the host is not MainActivity), the shoot
     * distance limits and the record's geometry.
     */
    public void getAudioPermission() {
        Intent intent = new Intent(getActivity(), SimpleSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "iquery");
        intent.putExtra("gallery_id", bean.xcId);
        intent.putExtra("map_type", getActivity() instanceof MainActivity ? ((MainActivity) getActivity()).getCurMapType() : 1);
        intent.putExtra("request_code", TAKE_MEDIA);
        intent.putExtra("dist_limit", mApp.getXcShootConfig().dist);
        intent.putExtra("dist_limit_type", mApp.getXcShootConfig().type);
        String imageShape = bean.getImageShape();
        // The image shape is sent when it is non-empty; otherwise the record's image location WKT
        // is sent.
        intent.putExtra("gallery_wkt", TextUtils.isEmpty(imageShape) ? bean.getImgLocWkt() : imageShape);
        startActivityForResult(intent, TAKE_MEDIA);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_real_photo;
    }

    /**
     * Order matters: initView finds the views, initRecycler creates mediaAdapter, initPagerAdapter
     * attaches the pager listener, and initDatas fills the lists and notifies both.
     */
    @Override
    protected void initUI() {
        initView();
        initRecycler();
        initPagerAdapter();
        initDatas();
    }

    public boolean isShowingBigMedia() {
        return showLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored here but still passed to super at the end.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TAKE_MEDIA) {
                // 本软件内部拍照操作
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Set<String> keySet = extras.keySet();
                        for (String key: keySet) {
                            // Logs every returned extra so the camera's result keys can be checked
                            // against the names read below.
                            Log.d("mediaTest", "onActivityResult key=" + key + ", value=" + extras.get(key));
                        }
                    }
                    // Missing extras fall back to 0 or 0.0, and a missing local path comes through
                    // as null.
                    addMedia(data.getDoubleExtra("news_media_lon", 0.0),
                            data.getDoubleExtra("news_media_lat", 0.0),
                            data.getDoubleExtra("news_media_jdgd", 0.0),
                            data.getDoubleExtra("news_media_azimuth", 0.0),
                            data.getDoubleExtra("news_media_roll", 0.0),
                            data.getStringExtra("news_media_local_path"),
                            data.getDoubleExtra("news_media_am", 0.0),
                            data.getDoubleExtra("news_media_an", 0.0),
                            data.getDoubleExtra("news_media_pitch", 0.0),
                            data.getDoubleExtra("news_media_focal", 0.0),
                            data.getIntExtra("news_media_focal_35mm", 0),
                            data.getIntExtra("news_media_pixel_width", 0),
                            data.getIntExtra("news_media_pixel_height", 0),
                            data.getLongExtra("result_news_media_time", 0));
                }
            } else if (requestCode == SHOW_VIDEO) {
                if (data != null) {
                    boolean isDel = data.getBooleanExtra("isDel", false);
                    if (isDel) {
                        // A viewer that reports isDel runs the same confirm-and-delete flow as the
                        // delete button, acting on the current showMedia.
                        onDelPhotoClick();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPhotoClick() {
        // Returns from the pager to the grid, clears the detail manager's selection by passing an
        // empty id, and shows the save button again.
        super.onBackPhotoClick();
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        ((MainActivity)getActivity()).uiMgr.getIQueryDetailMgr().setArrowMSEL("");
        ((MainActivity)getActivity()).uiMgr.getIQueryDetailMgr().setSnapSaveBtVisiable(true);
    }

    @Override
    public void onDelPhotoClick() {
        delShowMedia();
    }

    /**
     * Sizes the full-screen pager area to match the scroll panel: when CLOSED it fills its parent,
     * and when OPENED its height is exitOffset minus maxOffset (for example 1200-300=900 px). Any
     * other status leaves the layout unchanged.
     */
    @Override
    public void onScrollChange() {
        if (scrollLayout != null && showLayout != null) {
            scrollLayout.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams;
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
                layoutParams = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewPager.LayoutParams.MATCH_PARENT;
            } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                layoutParams = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
            } else {
                return;
            }
            showLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Runs through the permission annotation framework when the request with code 122 (camera,
     * fine location and audio) is cancelled.
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照和定位权限，否则该功能无法使用！");
    }

    /**
     * Same message for a denied request with code 122 as for a cancelled one.
     */
    @PermissionDenied(rquestCode = 122)
    public void onTakeMediaPermissionDeny() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照和定位权限，否则该功能无法使用！");
    }

    /**
     * Pushes the current lists into both adapters and stores the listener; the listener fires the
     * next time initDatas completes, not here.
     */
    public void refreshData(RefreshListener mRefreshListener) {
        mediaAdapter.setItems(medias);
        mediaAdapter.notifyDataSetChanged();
        photoAdapter.setNewMediaList(noTakePicMedias);
        this.mRefreshListener = mRefreshListener;
    }

    @Override
    public void resetChange() {
        haveChange = false;
    }

    /**
     * Downloads the original file of the current item into the user's iquery/.media/<recordId>
     * folder, saves the new local path through GalleryDbManager, and updates the matching entries
     * in both lists. It needs an online login and a network connection.
     */
    @Override
    protected void saveOrgImg(View saveImg) {
        // 离线登录状态不支持该功能
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        // 没有网络不支持该功能
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The save button stays hidden while the download runs and reappears only when the
        // download or the save fails.
        saveImg.setVisibility(View.GONE);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                String parent = SurveyApp.USER_PATH + File.separator + "iquery" + File.separator + ".media" + File.separator + showMedia.getGalleryOrDailyTaskId();
                String ext;
                switch (showMedia.getType()) {
                    case Media.TYPE_VIDEO:
                        ext = ".mp4";
                        break;
                    case Media.TYPE_AUDIO:
                        ext = ".mp3";
                        break;
                    default:
                        ext = ".jpg";
                }
                // File name is the record id, the current time in milliseconds and a type-based
                // extension; record g1 at 5000 ms for a video gives g1_5000.mp4, and any type
                // other than video or audio gets .jpg.
                String name = showMedia.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + ext;
                if (mApp.getSurveyLogic().downloadFile(showMedia.getServerpath(), name, parent, error)) {
                    showMedia.setLocalPath(parent + File.separator + name);
                    boolean bRet = GalleryDbManager.getInstance(mContext).saveMediaToDb(showMedia, null, false, error);

                    if (bRet) {
                        // Matches by id rather than by reference, so every list entry for this
                        // media gets the new local path even when it is a different object from
                        // showMedia.
                        for (Media md: medias) {
                            if (showMedia.getId().equals(md.getId())) {
                                md.setLocalPath(showMedia.getLocalPath());
                                break;
                            }
                        }
                        for (Media md: noTakePicMedias) {
                            if (showMedia.getId().equals(md.getId())) {
                                md.setLocalPath(showMedia.getLocalPath());
                                break;
                            }
                        }
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                                ToastUtil.showMsgInCenterLong(mContext, "下载成功！");
                            }
                        });
                    } else {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsgInCenterLong(mContext, "保存失败！" + error.toString());
                                saveImg.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                            saveImg.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Replaces both lists with the given online items, putting the placeholder first in medias
     * when editable. The adapters are not notified here; refreshData pushes the lists to them.
     */
    public void setOnLineData(ArrayList<Media> list) {
        medias.clear();
        noTakePicMedias.clear();
        if (isEditable) {
            medias.add(0, takeMedia);
        }
        medias.addAll(list);
        noTakePicMedias.addAll(list);
    }

    @Override
    protected void showBigMedia(Media showMedia) {
        viewImgVp.getAdapter().notifyDataSetChanged();
        mediasRecycler.setVisibility(View.GONE);
        showLayout.setVisibility(View.VISIBLE);
        int position = 0;
        for (int i = 0; i < noTakePicMedias.size(); i++) {
            if (noTakePicMedias.get(i).equals(showMedia)) {
                position = i;
                if (viewImgVp != null) {
                    viewImgVp.setCurrentItem(position);
                }
                break;
            }
        }
        // Sizes the pager area to the current scroll panel state before it is shown.
        onScrollChange();

        // The parameter shadows the field, so this assignment is what makes the tapped item the
        // current showMedia for delete and save.
        this.showMedia = showMedia;
        refreshLeftRightVisible(position, noTakePicMedias.size(), leftImg, rightImg);

        ((MainActivity)getActivity()).uiMgr.getIQueryDetailMgr().setArrowMSEL(showMedia.getId());
        ((MainActivity)getActivity()).uiMgr.getIQueryDetailMgr().setBottomActionVisiable(true,true);
        ((MainActivity)getActivity()).uiMgr.getIQueryDetailMgr().setSnapSaveBtVisiable(false);
    }

    /**
     * Does nothing without a bean, because the camera intent reads bean.xcId and the bean's
     * geometry.
     */
    public void startCamera() {
        if (bean != null) {
            takeMedia(-1);
        }
    }

    /**
     * The annotation requests camera, fine location and audio under code 122 before the body runs;
     * refusals reach the 122 cancel and deny handlers.
     */
    @Override
    @Permission(requestCode = 122, value = {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO
    })
    protected void takeMedias(int requestCode) {
        getAudioPermission();
    }

    @Override
    protected void takeMediasNew(int requestCode) {
        Intent intent = new Intent(getActivity(), SimpleSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "iquery");
        intent.putExtra("gallery_id", bean.xcId);
        intent.putExtra("map_type", getActivity() instanceof MainActivity ? ((MainActivity) getActivity()).getCurMapType() : 1);
        intent.putExtra("request_code", TAKE_MEDIA);
        intent.putExtra("dist_limit", mApp.getXcShootConfig().dist);
        intent.putExtra("dist_limit_type", mApp.getXcShootConfig().type);
        String imageShape = bean.getImageShape();
        intent.putExtra("gallery_wkt", TextUtils.isEmpty(imageShape) ? bean.getImgLocWkt() : imageShape);
        startActivityForResult(intent, TAKE_MEDIA);
    }

    @Override
    protected void updateVideoMSEL(String mId, int listCount) {
        ((MainActivity)getActivity()).uiMgr.getIQueryDetailMgr().updateVideoMSEL(mId, listCount);
    }

    /**
     * Cancel handler for permission request code 12, used for video recording.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    @Override
    public void zoomCloudMedia(boolean c) {
    }

    /**
     * Callback that initDatas runs after it has reloaded the lists and reset the adapters.
     */
    public interface RefreshListener {
        void onFinish();
    }
}
