/*
 * Lists the online photos and videos of a patrol item in a four-column grid and opens a full-size
 * pager on the tapped item. initDatas filters onlineMediaList into two parallel lists: medias
 * feeds the grid adapter and noTakePicMedias feeds PhotoPagerAdapter, so a grid item and its pager
 * page share one Media object. The tap handler, the arrow buttons and the page listener all keep
 * showMedia, the arrow visibility and the detail manager in MainActivity in step with the pager
 * position. Results from other screens arrive by broadcast and are passed to onActivityResult, and
 * saving downloads the current item on a worker thread. onCreateView must run initView,
 * initRecycler and initPagerAdapter before initDatas, which uses the adapter and pager they
 * create.
 */
package com.garralin.cloudquery_leader.patrol.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.recycler.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.nicevideoplayer.VideoPlayProgressListener;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ViewPagerFix;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import uk.co.senab.photoview.PhotoView;
import app.recycler.CommonAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 日常任务巡查--在线照片/视频
 */

public class OnlinePhotoFragment extends BasePhotoFragment {

    /**
     * Request code checked in onActivityResult; only a result carrying this code and a true isDel
     * extra marks the fragment changed.
     */
    private static final int SHOW_VIDEO = 10004;

    private Context mContext;
    private ActivityResultReceiver activityResultReceiver;
    /**
     * Set when a viewed item was deleted, read by checkChange and cleared by resetChange.
     */
    private boolean haveChange;
    private View rootView;
    private RecyclerView mediasRecycler;
    private CommonAdapter mediaAdapter;
    private RelativeLayout showLayout;
    private PhotoView showImg;
    private ImageView leftImg,rightImg;
    /**
     * Item now shown in the pager; the arrows locate it with indexOf, so it must be an element of
     * noTakePicMedias for them to move.
     */
    private Media showMedia;
    /**
     * Both lists get the same filtered items in the same order, so an index found in one matches
     * the other.
     */
    private List<Media> medias = new ArrayList<>();
    private List<Media> noTakePicMedias = new ArrayList<>();
    private PhotoPagerAdapter photoAdapter;
    private ViewPagerFix viewImgVp;
    /**
     * Receives error text from downloadFile, and that text is appended to the save toast.
     */
    private StringBuffer error = new StringBuffer();
    private List<Media> onlineMediaList = new ArrayList<>();

    private ScrollLayout scrollLayout;
    private SurveyApp mApp;

    /**
     * Used when Android recreates the fragment; mApp and scrollLayout then stay null and
     * onlineMediaList stays empty.
     */
    public OnlinePhotoFragment(){
    }

    /**
     * Keeps the caller's list reference, so items the caller later adds to it appear after
     * refreshData.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public OnlinePhotoFragment(SurveyApp mApp,ScrollLayout scrollLayout,List<Media> onlineMediaList){
        this.mApp = mApp;
        this.scrollLayout = scrollLayout;
        this.onlineMediaList = onlineMediaList;
    }

    /**
     * Rebuilds both lists from onlineMediaList; an item of any type other than photo or video is
     * left out of grid and pager alike.
     */
    private void initDatas() {
        medias.clear();
        noTakePicMedias.clear();
        // A null or empty source leaves both lists empty, giving an empty grid and a pager with
        // zero pages.
        if(CollectionUtil.isNotEmpty(onlineMediaList)){
            for(Media oMedia:onlineMediaList){
                // only photos (1) and videos (2)
                if(oMedia.getType() == Media.TYPE_PHOTO||oMedia.getType() == Media.TYPE_VIDEO){
                    medias.add(oMedia);
                    noTakePicMedias.add(oMedia);
                }
            }
        }

        // The grid adapter was given medias in initRecycler, so notifying it is enough to show the
        // refilled list.
        mediaAdapter.notifyDataSetChanged();
        // A fresh pager adapter replaces the one from initPagerAdapter; the page listener is
        // attached to the pager itself, so it keeps working with the new adapter.
        photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
        viewImgVp.setAdapter(photoAdapter);
        viewImgVp.setOffscreenPageLimit(0);
        mediasRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the first adapter and attaches the page listener once; on later calls photoAdapter
     * is set and nothing happens.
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
                    // Keeps showMedia equal to the page now shown so the arrow buttons and the
                    // save action work on it.
                    showMedia = noTakePicMedias.get(position);
                    ((MainActivity)getActivity()).uiMgr.getPatrolApproveDetailMgr().setArrowMSEL(showMedia.getId());
                    ((MainActivity)getActivity()).uiMgr.getPatrolApproveDetailMgr().setBottomActionVisiable(true,true);
                    // The first page hides the left arrow, the last hides the right one, and any
                    // middle page shows both.
                    if (position == 0) {
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.VISIBLE);
                    } else if (position == noTakePicMedias.size() - 1) {
                        rightImg.setVisibility(View.GONE);
                        leftImg.setVisibility(View.VISIBLE);
                    }else{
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
     * Grid tiles are square with a side of screen width / 4; for example a 1080-pixel screen gives
     * 270-pixel tiles.
     */
    private void initRecycler(){
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_media_layout) {
            @Override
            protected void convert(CommonViewHolder holder, final Media media, int position) {
                ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4,
                        DensityUtil.getScreenWidth(getActivity()) / 4);
                holder.itemView.setLayoutParams(params);
                ImageView iv = (ImageView) holder.getView(R.id.item_img);
                ImageView videoIcon = (ImageView) holder.getView(R.id.video_icon);
                ImageView cloudIcon = (ImageView) holder.getView(R.id.iv_cloud);
                TextView tv_rname = (TextView) holder.getView(R.id.tv_rname);
                TextView tv_date = (TextView) holder.getView(R.id.tv_date);
                // Name and date labels appear only on cloud items, along with the cloud badge.
                if (media.isCloud()) {
                    cloudIcon.setVisibility(View.VISIBLE);
                    tv_rname.setVisibility(View.VISIBLE);
                    tv_date.setVisibility(View.VISIBLE);
                } else {
                    cloudIcon.setVisibility(View.GONE);
                    tv_rname.setVisibility(View.GONE);
                    tv_date.setVisibility(View.GONE);
                }
                // downloadUrl wins when present; otherwise serverpath is loaded.
                String url = "";
                if(TextUtils.isEmpty(media.getDownloadUrl())){
                    url = media.getServerpath();
                }else{
                    url = media.getDownloadUrl();
                }
                // Photo URLs containing "obs" get a resize query of fixed height 100 so the grid
                // loads a small image; the pager view asks for height 200.
                if (media.getType() == Media.TYPE_PHOTO && url.contains("obs")) {
                    url = url + "?x-image-process=image/resize,m_fixed,h_100";
                }
                Glide.with(mContext)
                        .asBitmap()
                        .load(url).apply(new RequestOptions().centerCrop()
                        .placeholder(R.drawable.default_pic_with_tips)
                        .error(R.drawable.error_pic))
                        .into(iv);
                tv_rname.setText(media.getRname());
                // The time string is parsed as a long and formatted with the shared appointment
                // date pattern.
                tv_date.setText(TimeUtil.stampToDate(PubDef.VideoAppointment.sdf, StringUtil.getLong(media.getTime())));
                if (media.getType() == Media.TYPE_VIDEO||media.getType()==Media.TYPE_PLANE_VEDIO) {
                    videoIcon.setVisibility(View.VISIBLE);
                } else {
                    videoIcon.setVisibility(View.GONE);
                }
                // Switches from grid to the pager and puts it on the tapped item, doing by hand
                // what onPageSelected does, so the state is right even when the pager is already
                // on that index.
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mediasRecycler.setVisibility(View.GONE);
                        showLayout.setVisibility(View.VISIBLE);
                        // Stays 0 when the media is not found, so the arrows are then set as for
                        // the first item.
                        int index = 0;
                        for (int i = 0; i < noTakePicMedias.size(); i++) {
                            if (noTakePicMedias.get(i).equals(media)) {
                                if (viewImgVp != null) {
                                    index = i;
                                    viewImgVp.setCurrentItem(index);
                                }
                                break;
                            }
                        }
                        onScrollChange();
                        showMedia = media;

                        // With one item, index is both 0 and the last index, so the inner check
                        // hides the left arrow as well and both arrows end up hidden; with three
                        // items, tapping index 2 shows left and hides right.
                        if (index == 0) {
                            leftImg.setVisibility(View.GONE);
                            rightImg.setVisibility(View.VISIBLE);
                        }
                        if (index == noTakePicMedias.size() - 1) {
                            leftImg.setVisibility(View.VISIBLE);
                            rightImg.setVisibility(View.GONE);
                            if (index == 0) {
                                leftImg.setVisibility(View.GONE);
                            }
                        }
                        // Same URL choice as the grid tile, but with a larger resize height for
                        // the preview image.
                        String url = TextUtils.isEmpty(media.getDownloadUrl()) ? media.getServerpath() : media.getDownloadUrl();
                        if (media.getType() == Media.TYPE_PHOTO && url.contains("obs")) {
                            url = url + "?x-image-process=image/resize,m_fixed,h_200";
                        }
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(url).apply(new RequestOptions()
                                .placeholder(R.drawable.default_pic)
                                .error(R.drawable.error_pic))
                                .into(showImg);
                        ((MainActivity)getActivity()).uiMgr.getPatrolApproveDetailMgr().setArrowMSEL(media.getId());
                        ((MainActivity)getActivity()).uiMgr.getPatrolApproveDetailMgr().setBottomActionVisiable(true,true);
                        ((MainActivity)getActivity()).uiMgr.getPatrolApproveDetailMgr().setSnapSaveBtVisiable(false);
                    }
                });
            }
        };
        // The adapter keeps medias by reference, which is why initDatas only clears and refills
        // that list.
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    /**
     * Finds the views and wires the arrow buttons; it runs first because every later step uses
     * these views.
     */
    private void initView(){
        mediasRecycler = rootView.findViewById(R.id.medies_recycler);
        showLayout = rootView.findViewById(R.id.show_layout);
        showImg = rootView.findViewById(R.id.show_img);
        showImg.setEnabled(true);
        leftImg = rootView.findViewById(R.id.left_img);
        rightImg = rootView.findViewById(R.id.right_img);
        viewImgVp = rootView.findViewById(R.id.view_img_vp);
        viewImgVp.setOffscreenPageLimit(0);
        viewImgVp.setSlide(false);

        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one item back; a showMedia not in the list (index -1) or the first item
                // does nothing.
                int index = noTakePicMedias.indexOf(showMedia);
                // Example: with showMedia at index 2 of 3, the pager moves to index 1.
                if (index > 0 && index < noTakePicMedias.size()) {
                    showMedia = noTakePicMedias.get(--index);
                    int currentIndex = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(currentIndex);
                }
            }
        });
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = noTakePicMedias.indexOf(showMedia);
                // Stops at the last item and also when showMedia is not in the list (indexOf gives
                // -1).
                if (index != noTakePicMedias.size() - 1 && index >= 0) {
                    showMedia = noTakePicMedias.get(++index);
                    int currentIndex = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(currentIndex);
                }
            }
        });
    }


    /**
     * Reports whether a deletion result arrived since the last resetChange.
     */
    @Override
    public boolean checkChange() {
        return haveChange;
    }

    /**
     * Reached both from the framework and from ActivityResultReceiver, so the video screen's
     * result can come by broadcast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == SHOW_VIDEO){
            if(resultCode == Activity.RESULT_OK){
                if(data!=null){
                    boolean isDel = data.getBooleanExtra("isDel",false);
                    if(isDel){
                        haveChange = true;
                        onDelPhotoClick();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns to the grid, clears the selected id with an empty string and shows the snapshot save
     * button again, undoing what the tap handler set.
     */
    @Override
    public void onBackPhotoClick() {
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        ((MainActivity)getActivity()).uiMgr.getPatrolApproveDetailMgr().setArrowMSEL("");
        ((MainActivity)getActivity()).uiMgr.getPatrolApproveDetailMgr().setSnapSaveBtVisiable(true);
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_real_photo,container,false);
        mContext = getActivity();
        // The receiver registered here is unregistered in onDestroyView; each new view registers a
        // fresh one.
        registOnActivityResultReceiver();
        initView();
        initRecycler();
        initPagerAdapter();
        initDatas();
        return rootView;
    }

    @Override
    public void onDelPhotoClick() {

    }

    /**
     * Unregisters the receiver from onCreateView so the activity keeps no registration after the
     * view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(activityResultReceiver!=null){
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    @Override
    public void onSavePhotoClick() {
       saveOrgImg();
    }


    /**
     * Downloads the shown item to a folder named after the app plus "_媒体"; offline login or a
     * missing network shows a toast and downloads nothing.
     */
    private void saveOrgImg(){
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The download runs off the UI thread, and the result toast is posted back to the UI
        // thread because it touches views.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                String rootPath = FileUtil.getRootPath()+ File.separator + getResources().getString(R.string.app_name) + "_媒体";
                int type = showMedia.getType();
                String suffix;
                // The file suffix comes from the type value: 2 gives .mp4, 3 gives .mp3, and any
                // other value gives .jpg.
                if(type == 2){
                    suffix = ".mp4";
                }else if(type == 3){
                    suffix = ".mp3";
                }else{
                    suffix = ".jpg";
                }
                // Naming by current milliseconds gives each save its own file name, such as
                // 1712345678901.jpg.
                String name = System.currentTimeMillis()+suffix;
                // Unlike the display code, saving always uses serverpath and never downloadUrl.
                final boolean downloaded = mApp.getSurveyLogic().downloadFile(showMedia.getServerpath(), name,rootPath,error);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsgInCenterLong(mContext, (downloaded?"已保存到文件夹 /"+getResources().getString(R.string.app_name) + "_媒体/":"下载失败！")+ error.toString());
                    }
                });
            }
        });
    }



    /**
     * Sizes the preview to the scroll layout: closed fills the parent, opened uses exitOffset
     * minus maxOffset as height, and any other status leaves the size as it is.
     */
    @Override
    public void onScrollChange() {

        if(scrollLayout==null||showLayout==null){
            return;
        }

      scrollLayout.getLayoutParams();
      // Returns early above if either view is missing, which is the case in a fragment built with
      // the no-arg constructor or before initView.
      if(scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED){
          RelativeLayout.LayoutParams showLayoutParams = (RelativeLayout.LayoutParams)showLayout.getLayoutParams();
          showLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
          showLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
          showLayout.setLayoutParams(showLayoutParams);
      }else if(scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED){
          RelativeLayout.LayoutParams showLayoutParams = (RelativeLayout.LayoutParams)showLayout.getLayoutParams();
          showLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
          // Example: exitOffset 1500 and maxOffset 300 make the preview 1200 pixels high.
          showLayoutParams.height = scrollLayout.exitOffset-scrollLayout.maxOffset;
          showLayout.setLayoutParams(showLayoutParams);
      }
    }




    @Override
    public void resetChange() {
        haveChange = false;
    }

    /**
     * Turns a broadcast with request and result codes into an onActivityResult call on this
     * fragment.
     */
    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            int requestCode = data.getIntExtra("request_code", -9876);
            int resultCode = data.getIntExtra("result_code", -9876);
            // -9876 is the default when an extra is absent, so the call is made only if both codes
            // are present.
            if (requestCode != -9876 && resultCode != -9876) {
                onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void registOnActivityResultReceiver(){
        activityResultReceiver = new ActivityResultReceiver();
        // Only broadcasts with this action string reach the receiver.
        getActivity().registerReceiver(activityResultReceiver, new IntentFilter("com.leader.activity_for_result"));
    }

    /**
     * 照片适配器
     */
    class PhotoPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        /**
         * Holds noTakePicMedias by reference, so a page index equals the index in that list.
         */
        private List<Media> photos;

        public PhotoPagerAdapter(List<Media> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return photos == null ? 0 : photos.size();
        }

        @Override
        public void destroyItem(final ViewGroup viewContainer, int position, Object object) {
            // The object passed in is the page view itself, as returned by instantiateItem.
            viewContainer.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check, matching instantiateItem, which returns the page view as its key.
            return view == object;
        }

        /**
         * Builds a zoomable photo page or a video player page according to the item type.
         */
        @Override
        public Object instantiateItem(final ViewGroup viewContainer, int position) {
            final Media media = photos.get(position);
            if (media.getType() == Media.TYPE_PHOTO) {
                View tpView = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView img = (PhotoView) tpView.findViewById(R.id.photo_view);
                TextView saveImg = (TextView) tpView.findViewById(R.id.save_img);
                ImageView cloudIcon = (ImageView) tpView.findViewById(R.id.iv_photo_cloud);
                if (media.isCloud()) {
                    cloudIcon.setVisibility(View.VISIBLE);
                } else {
                    cloudIcon.setVisibility(View.GONE);
                }
                String url = "";
                if(TextUtils.isEmpty(media.getDownloadUrl())){
                    url = media.getServerpath();
                }else{
                    url = media.getDownloadUrl();
                }
                // The per-page save button is always hidden; saving goes through onSavePhotoClick
                // instead.
                saveImg.setVisibility(View.GONE);
                // The full URL is loaded here without the resize query used by the grid and
                // preview.
                RequestOptions options = new RequestOptions().placeholder(R.drawable.default_pic).error(R.drawable.error_pic);
                Glide.with(getActivity())
                        .load(url).apply(options).into(img);
                viewContainer.addView(tpView);
                return tpView;
            } else if (media.getType() == Media.TYPE_VIDEO) {
                View videoView = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = videoView.findViewById(R.id.nice_video_player);
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                final String mediaId = media.getId();
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int progress) {
                        // Progress is reported only while the preview is open and this page is
                        // current, so playing pages that are off screen report nothing.
                        if(showLayout.getVisibility()!=View.GONE&&viewImgVp.getCurrentItem()==position){
                            ((MainActivity)getActivity()).uiMgr.getPatrolApproveDetailMgr().updateVideoMSEL(mediaId,progress);
                        }
                    }
                });
                String url2 = "";
                if(TextUtils.isEmpty(media.getDownloadUrl())){
                    url2 = media.getServerpath();
                }else{
                    url2 = media.getDownloadUrl();
                }
                // Loads the video URL as a still image into the controller's image view.
                Glide.with(getActivity()).load(url2)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic))
                        .into(controller.imageView());
                niceVideoPlayer.setController(controller);
                // The player gets the same URL chosen above, downloadUrl first and serverpath
                // otherwise.
                niceVideoPlayer.setUp(mApp,url2,null);
                viewContainer.addView(videoView);
                return videoView;
            }
            // Returns no page for any other type; initDatas lets only photos and videos into the
            // list.
            return null;
        }
    }

    /**
     * Re-reads onlineMediaList, refills both lists and sets a new pager adapter.
     */
    public void refreshData(){
        initDatas();
    }
}
