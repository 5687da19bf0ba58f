/*
 * Shows the pictures from Common.getPrevMissionMedias in a ViewPager and lets the user confirm,
 * save the current picture to storage, or mark it for deletion. onCreate decodes each media item's
 * bytes into an ImageView wrapped in a Pic that keeps the item's index, so later actions find the
 * source item by that index rather than by page position. The selected field, updated by
 * onPageSelected, tells savePic and delMedia which page is current. The result intent's "isDel"
 * flag tells the caller whether deletion was confirmed, and delMedia passes the chosen item to
 * Common.setDelMedia.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.garralin.cloudquery_leader.adapter.PicAdapter;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 基本显示图片界面
 */
public class PicViewActivity extends Activity implements ViewPager.OnPageChangeListener {

    /**
     * One entry per page, in page order; each Pic's index is a MissionMedia index, not a list
     * position.
     */
    private List<Pic> listPic = new ArrayList<Pic>();
    private List<MissionMedia> missionMediaList;
    private ImageView btn_ok;
    private ImageView btn_del;
    private ImageView btn_save;
    private int requestCode;
    public final static int PIC_DELETE = 1;
    private boolean isShowSingle = false;
    private StringBuffer strErr = new StringBuffer();
    private boolean m_bResult = false;

    /**
     * Starts the viewer for a result. index is the MissionMedia index to show first, or -1 for
     * list order, and requestCode is sent both as the request code and as the "request_code"
     * extra.
     */
    public static void activityStart(Activity activity, int index,Boolean isShowSingle, int requestCode){
        Intent intent = new Intent(activity, PicViewActivity.class);
        intent.putExtra("index",index);
        intent.putExtra("isShowSingle",isShowSingle);
        intent.putExtra("request_code",requestCode);
        activity.startActivityForResult(intent,requestCode);
    }
    /**
     * Same extras as the Activity variant, but the result is delivered to the fragment.
     */
    public static void activityStart(Fragment fragment, int index,Boolean isShowSingle, int requestCode){
        Intent intent = new Intent(fragment.getActivity(), PicViewActivity.class);
        intent.putExtra("index",index);
        intent.putExtra("isShowSingle",isShowSingle);
        intent.putExtra("request_code",requestCode);
        fragment.startActivityForResult(intent,requestCode);
    }
    /**
     * Pairs a ready-made image view with the index of the media item its bitmap came from.
     */
    public static class Pic{

        public ImageView iv;
        public int index;

        public Pic(ImageView iv,int index){
            this.iv = iv;
            this.index = index;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_view);
        ActivityCollector.addActivity(this);

        SurveyApp Myapplication = (SurveyApp) getApplication();
        Myapplication.setPreview(false);

        isShowSingle = getIntent().getBooleanExtra("isShowSingle", false);
        int index = getIntent().getIntExtra("index",-1); //需要显示的项

        requestCode =  getIntent().getIntExtra("request_code",-1);
        missionMediaList = Common.getPrevMissionMedias();
        //是否只显示一个对象
        if (isShowSingle && missionMediaList.size() == 1){
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            ImageView iv = new ImageView(this);
            iv.setImageBitmap(ImageUtil.decodeByteArray(missionMediaList.get(0).data));
            listPic.add(new Pic(iv,missionMediaList.get(0).index));

        }else if(!isShowSingle){
            if (index != -1){
                // 从指定项开始排列，其前面的项接在末尾
                int i = 0;
                // Finds the list position i of the item whose index matches; if none matches, i
                // ends equal to the list size.
                for (; i< missionMediaList.size();i++){
                    if (missionMediaList.get(i).index == index)
                        break;
                }
                // Rotates the list so the requested item comes first. Example: indices 5, 7, 9
                // with index 7 give i = 1, so the pages are 7, 9, then 5. With no match this loop
                // adds nothing and the next adds everything, which keeps list order.
                for (int m = i;m< missionMediaList.size();m++){
                        // Items without bytes get no page, so there can be fewer pages than media
                        // items.
                        if (missionMediaList.get(m).data != null){
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);

                            ImageView iv = new ImageView(this);
                            iv.setImageBitmap(ImageUtil.decodeByteArray(missionMediaList.get(m).data));
                            listPic.add(new Pic(iv,missionMediaList.get(m).index));
                        }
                }
                for (int m = 0;m<=i-1;m++){
                    if (missionMediaList.get(m).data != null){
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);

                        ImageView iv = new ImageView(this);
                        iv.setImageBitmap(ImageUtil.decodeByteArray(missionMediaList.get(m).data));
                        listPic.add(new Pic(iv,missionMediaList.get(m).index));
                    }
                }
            }
            else{
                // A missing index (-1) keeps the list's own order with no rotation.
                for (int m = 0;m< missionMediaList.size();m++){
                    if (missionMediaList.get(m).data != null){
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);

                        ImageView iv = new ImageView(this);
                        iv.setImageBitmap(ImageUtil.decodeByteArray(missionMediaList.get(m).data));
                        listPic.add(new Pic(iv,missionMediaList.get(m).index));
                    }
                }

            }
        }

        ViewPager pager = findViewById(R.id.viewpager);

        PicAdapter picAdapter = new PicAdapter(listPic);
        pager.setAdapter(picAdapter);
        // Registering the listener keeps selected in step with swipes, which savePic and delMedia
        // read.
        pager.addOnPageChangeListener(this);

        btn_ok = findViewById(R.id.activity_picview_btn_ok);
        btn_del = findViewById(R.id.activity_picview_btn_del);
        btn_save = findViewById(R.id.activity_picview_btn_save);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm closes with isDel false, so the caller knows nothing was deleted.
                Intent intent = new Intent();
                intent.putExtra("isDel", false);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePic();
            }
        });
        btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delMedia();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    private void delMedia(){
        LogoffDialog logoffDialog = new LogoffDialog(PicViewActivity.this, null,
                "确定删除这张图片吗？", 2);
        logoffDialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dialog) {
                dialog.dismiss();
                int k=0;
                // In single mode the only item is marked. Otherwise the item is found by the index
                // stored in the current page's Pic, because page positions differ from list
                // positions after rotation or null skipping.
                if (isShowSingle && missionMediaList.size() == 1){
                    Common.setDelMedia(missionMediaList.get(k));
                }
                else if (!isShowSingle){
                    for (;k< missionMediaList.size();k++){
                        if (listPic.get(selected).index == missionMediaList.get(k).index) {
                            Common.setDelMedia(missionMediaList.get(k));
                            break;
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("isDel", true);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void setcancel(LogoffDialog dialog) {
                dialog.dismiss();
            }
        });
        logoffDialog.show();
        logoffDialog.setWH(0.85, 0.22);

    }

    /**
     * Finds the media item behind the current page by index and writes its bytes under
     * SurveyApp.SAVE_PIC_PATH, named by the current millisecond time plus ".jpg". It then
     * broadcasts a media-scanner request for the new file so media listings pick it up. Only the
     * first match is saved, and an IOException is reported in a toast.
     */
    private void savePic(){
        for (int k=0;k< missionMediaList.size();k++){
            if (listPic.get(selected).index == missionMediaList.get(k).index) {
                try{
                    String picName = System.currentTimeMillis()+".jpg";
                    ImageUtil.saveToSDCard(missionMediaList.get(k).data,SurveyApp.SAVE_PIC_PATH,picName);
                    Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    localIntent.setData(Uri.fromFile(new File(SurveyApp.SAVE_PIC_PATH,picName)));
                    sendBroadcast(localIntent);
                    ToastUtil.showMsg(this,"保存至"+SurveyApp.SAVE_PIC_PATH+File.separator+picName);
                }catch (IOException e){
                    e.printStackTrace();
                    ToastUtil.showMsg(this,"保存失败："+e.getMessage());
                }
                break;
            }
        }
    }

    /**
     * Current page position. It stays 0 until the user swipes, and page 0 is the requested item
     * because onCreate puts it first.
     */
    private int selected;
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only logs; the page position is tracked in onPageSelected.
        LogUtils.i("haha","onPageScrolled: " + position + ", " + positionOffset + ", " + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        LogUtils.i("haha","onPageSelected: " + position);
        selected = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        LogUtils.i("haha","onPageScrollStateChanged: " + state);
    }
}
