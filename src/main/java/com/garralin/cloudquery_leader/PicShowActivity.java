/*
 * Shows a swipeable, zoomable gallery of pictures, where the integer "tag" extra read in onCreate
 * picks both the picture source and which buttons appear. Tag 0 draws from the activity's own byte
 * and URL lists, while tags 1 to 4 draw from the pics list taken from the application object.
 * onCreate must set tag and pics before the PicPagerAdapter is attached, because the adapter reads
 * both for its page count and for each page's image. The delete button edits that same list, and
 * addSample changes one item's question type and then has every page rebuilt.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.entity.AttchBean;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import uk.co.senab.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PicShowActivity extends Activity{


    /**
     * Used only for tag 0: when it holds bytes, each page decodes its bitmap from here by
     * position; when it is empty, pages fall back to imgUrls at the same position.
     */
    private List<byte[]> imgs = new ArrayList<byte[]>();
    private List<AttchBean> imgUrls = new ArrayList<AttchBean>();
    private int tag = -1; // 图片来源类型，决定图片集合与按钮显示

    private ViewPager picVp;
    private PicPagerAdapter picPagerAdapter;
    private View bluetitleBack;
    private Dialog progressDialog;
    private String landtype;
    private SurveyApp mApp;

    private ImageView activityPicviewBtnDel;
    private ImageView activityPicviewBtnOk;

    /**
     * Starting page from the "pos" extra, 0 when absent.
     */
    private int position;
    /**
     * Read only for tag 3; when true, getCount shows one page fewer than pics holds, so the last
     * item of pics never gets a page.
     */
    private boolean isContainTakePhoto;
    private List<QuestionAnswerPic> pics; // 类型为1~4时的图片集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_pic_show);

        mApp = (SurveyApp) getApplication();
        tag = getIntent().getIntExtra("tag", -1);
        position = getIntent().getIntExtra("pos", 0);
        SurveyApp app = (SurveyApp) getApplication();
        // Tags 1 to 4 all share the application's pics list. Tag 0, and any value not listed here,
        // leaves pics null, and getCount gives such tags zero pages.
        switch (tag) {
            case 0:
                break;
            case 1:
                pics = app.getPics();
                break;
            case 2:
                pics = app.getPics();
                break;
            case 3:
                pics = app.getPics();
                isContainTakePhoto = getIntent().getBooleanExtra("isContain", false);
                break;
            case 4:
                pics = app.getPics();
                break;
        }


        picVp = (ViewPager) findViewById(R.id.pic_vp);
        bluetitleBack = findViewById(R.id.bluetitle_back);
        // Dismissed by addSample on every outcome: no network, success or failure.
        progressDialog = ProgressDilogUtil.getProgressDialog(this);
        progressDialog.setTitle("请稍后...");

        activityPicviewBtnDel = (ImageView) findViewById(R.id.activity_picview_btn_del);
        activityPicviewBtnOk = (ImageView) findViewById(R.id.activity_picview_btn_ok);

        activityPicviewBtnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by pager position, so page positions and list positions must line up. It
                // then broadcasts the "pic.xx" action and closes instead of redrawing the pager.
                pics.remove(picVp.getCurrentItem());
                sendBroadcast(new Intent("pic.xx"));
                finish();
            }
        });

        activityPicviewBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only tags 1 and 3 keep the delete and confirm buttons; tags 0, 2 and 4 only view.
        if(tag == 0|| tag == 2 || tag ==4){
            activityPicviewBtnDel.setVisibility(View.GONE);
            activityPicviewBtnOk.setVisibility(View.GONE);
        }

        if(tag == 4){
            // landtype is read only for tag 4.
            landtype = getIntent().getStringExtra("landtype");
        }

        findViewById(R.id.bluetitle_tv).setVisibility(View.GONE);
        bluetitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });




        picPagerAdapter = new PicPagerAdapter();
        picVp.setAdapter(picPagerAdapter);
        // Must follow setAdapter: with no adapter, or an adapter with no pages, ViewPager ignores
        // the requested item.
        picVp.setCurrentItem(position);

    }


    /**
     * Inflates a fresh page for each position the pager asks for and removes it when the pager
     * drops it. No page is reused, so each one reflects pics as it stands when built.
     */
    class PicPagerAdapter extends PagerAdapter {
        private List<PhotoView> views = new ArrayList<PhotoView>();

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Pages are keyed by the inflated view itself, which instantiateItem returns as the
            // page object.
            return view==o;
        }


        @Override
        public int getCount() {
            int cout = 0;
            switch (tag) {
                case 0:
                    break;
                case 1:
                    cout = pics.size();
                    break;
                case 3:
                    // 含拍照项时少显示一项
                    if (isContainTakePhoto) {
                        // Example: five items with the take-photo flag give four pages; an empty
                        // list gives zero instead of -1.
                        cout = pics.size()==0? 0 : pics.size()-1;
                    } else {
                        cout = pics.size();
                    }
                    break;
                case 2:
                case 4:
                    cout =  pics.size();
                    break;
            }

            return cout;
        }



        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every page as gone makes notifyDataSetChanged destroy and re-create all
            // live pages, so a changed item in pics is redrawn.
            return POSITION_NONE;
        }


        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_pic_viewpager,null);
            PhotoView photoView = (PhotoView) itemView.findViewById(R.id.img_photo);
            RelativeLayout relativeLayout =  itemView.findViewById(R.id.addsample_p);

            TextView activity_picview_addsample = (TextView) itemView.findViewById(R.id.activity_picview_addsample);
            TextView sample_name = (TextView) itemView.findViewById(R.id.sample_name);
            TextView tv_sample_name = (TextView) itemView.findViewById(R.id.tv_sample_name);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);


            switch (tag) {
                case 0:

                    // Bytes win over URLs: a non-empty imgs list is indexed by position, and
                    // imgUrls is used only when imgs is empty.
                    if (imgs != null && imgs.size() != 0) {
                        Glide.with(PicShowActivity.this)
                                .asBitmap()
                                .load(imgs.get(position))
                                .into(photoView);
                    } else {
                        String url = imgUrls.get(position).getUrl();
                        Glide.with(PicShowActivity.this)
                                .load(url)
                                .into(photoView);
                    }

                    break;

                case 1:
                case 3:
                case 2:
                case 4:

                    // Takes the first usable source in this order: local file path, in-memory
                    // bytes, remote URL, then the default icon. Each load also shows the default
                    // icon if it fails.
                    if(!TextUtils.isEmpty(pics.get(position).getPicPath())){
                        Glide.with(PicShowActivity.this)
                                .load(pics.get(position).getPicPath())
                                .apply(new RequestOptions().error(R.mipmap.icon_default))
                                .into(photoView);
                    }else if(pics.get(position).getPicBytes()!= null && pics.get(position).getPicBytes().length > 0){
                        Glide.with(PicShowActivity.this)
                                .asBitmap()
                                .load(pics.get(position).getPicBytes())
                                .apply(new RequestOptions().error(R.mipmap.icon_default))
                                .into(photoView);
                    }else if(!TextUtils.isEmpty(pics.get(position).getUrlPath())){
                        Glide.with(PicShowActivity.this)
                                .load(pics.get(position).getUrlPath())
                                .apply(new RequestOptions().error(R.mipmap.icon_default))
                                .into(photoView);
                    }else{
                        Glide.with(PicShowActivity.this)
                                .load(R.mipmap.icon_default)
                                .apply(new RequestOptions().error(R.mipmap.icon_default))
                                .into(photoView);
                    }

                    break;
            }
            // The page must be attached to the container before it is returned, because
            // isViewFromObject matches pages by this same view.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }


    /**
     * Asks the server to add a sample entry for the given name, province and city code, and on
     * success sets question type -1 on the pics item at index. Without a network it shows a
     * message, hides the progress dialog and returns without a request. The request runs on an IO
     * thread and both callbacks run on the main thread, since they touch toasts, the dialog and
     * the pager.
     */
    private void addSample(String name, String province, String cityCode, int index){
        if (!ConnectUtil.isNetworkConnected(mApp)) {
            ToastUtil.showMsg(mApp, "当前网络连接不可用，请打开网络后再重试！");

            if (null!=progressDialog){
                progressDialog.dismiss();
            }
            return;
        }

        OkhttpUtils.getInstance().addSampleDatabase(mApp, name,  province, cityCode).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object result) throws Exception {
                        Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();

                        if(progressDialog!=null){
                            progressDialog.dismiss();
                        }

                        QuestionAnswerPic questionAnswerPic = pics.get(index);
                        questionAnswerPic.setQuestionType(-1);

                        // 更新界面
                        sendBroadcast(new Intent("addsample.xx"));
                        // Because getItemPosition returns POSITION_NONE, this rebuilds the pages
                        // so the updated item is redrawn.
                        picPagerAdapter.notifyDataSetChanged();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // On failure only the message and dialog change; pics is left as it was.
                        Toast.makeText(getApplicationContext(), "添加失败 : " + e.getMessage(), Toast.LENGTH_SHORT).show();

                        if(null!=progressDialog){
                            progressDialog.dismiss();
                        }

                    }
                });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate, so the collector only holds live instances.
        ActivityCollector.removeActivity(this);
    }
}
