/*
 * Shows the user's local galleries in two tabs, lets the user pick galleries on the WEI_UPLOAD
 * tab, uploads them on a worker thread, then records the result locally and reloads the lists.
 * Data flows from GalleryDbManager queries in initSnapData into allWtjGalleryList and
 * allYtjGalleryList. filterAndSortData applies filterBean to produce the filt lists, and setData
 * builds the adapters from those, plus, for the WEI_UPLOAD tab, two GroupGallery entries whose
 * isChoice flags are the selection. A submit click goes through a confirmation dialog to upload
 * and uploadData, whose thread reports to handler by message code, and handler marks the galleries
 * in the database, writes upload records and rebuilds the view. filterAndSortData must run before
 * setData, because setData reads the lists it replaces, and strErr is one error buffer written by
 * both the UI thread and the upload thread.
 */
package com.garralin.cloudquery_leader.gallery.upload;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.PlatformActivity;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.GroupGallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OrgNetBackEntity;
import com.garralin.cloudquery_leader.gallery.bean.UploadRecordBean;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
import com.garralin.cloudquery_leader.view.ImgLoseTipDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.UploadDialog;
import app.recycler.CommonAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import io.reactivex.functions.Consumer;

/**
 * Implements OnClickListener only for the views routed to onClick below (time sort, filter button,
 * filter backdrop, reset and ok); every other view gets its own anonymous listener in initClick or
 * setData.
 */
public class UploadActivity extends BaseActivity implements OnClickListener {
    /**
     * Page size for the gallery queries. The offset is the number of rows already fetched, so
     * after a first page of 13 the next page starts at 13.
     */
    private static int SINGLE_LENGTH = 13;
    /**
     * Application object, read for the account's institution, the online-login state and the role
     * id that the adapters receive.
     */
    private SurveyApp mApp;

    /**
     * Tab codes held in mUploadType. filterAndSortData treats any value other than WEI_UPLOAD as
     * the YI_UPLOAD tab, while setData acts only on these two exact values.
     */
    public static int WEI_UPLOAD = 1;
    private static int YI_UPLOAD = 2;

    private ImageView titleIvPlatform;
    private TextView tv_wei_upload;
    private TextView tv_yi_upload;
    private LinearLayout activity_data_upload_none;
    private TextView tv_data_upload_none_name;
    private ListView data_yi_upload_lv;
    private ListView data_wei_upload_lv;
    private ExpandableListView expandWeiUploadExlist;
    private LinearLayout rl_upload_btn;
    private View uploadMyView;//我的
    private View uploadOrganView;//单位
    private TextView tipView;
    private TextView emptyTipView;
    /**
     * Set in onCreate to true only when the account has a non-empty institution. initView reads it
     * to enable or disable uploadOrganView, and uploadToMy and uploadToOrgan read it to choose
     * between the sync dialog and a direct upload, so it must be set before initView runs.
     */
    private boolean isHaveOrgan;
    private LinearLayout upload_selectall;
    private ImageView upload_select_blue_iv;
    private ImageView upload_select_gray_iv;
    private LinearLayout filterTitleLl;

    private View sortTimeView;
    private TextView timeTv;
    private ImageView sortImgTime;

    private View filterView;
    private FrameLayout filterFrame;
    private LinearLayout filterParentLl;
    private View filterKplxTop;
    private ImageView filterKplxIv;
    private LinearLayout snapKplxP;
    private TextView ytjTv;
    private TextView wtjTv;
    private TextView sddyTv;
    private TextView jcjdTv;
    private TextView nfspTv;
    private TextView phjgTv;
    private TextView gdbhTv;
    private TextView zzxmgzTv;
    private TextView tdwfxcTv;
    private TextView kswfxcTv;
    private TextView dzzhyhxcTv;
    private TextView clbzxcTv;
    private TextView qtTv;

    /**
     * Filter chips filled in initView. The trimmed text of each chip is the filter string:
     * onClick(ok) collects the selected ones into filterBean, and reopening the panel reselects
     * the chips whose text equals a stored filter.
     */
    private List<View> filterViews = new ArrayList<View>();

    private TextView reset;
    private TextView ok;

    private TextView uploadNumTv;
    private TextView uploadTv;

    private PopupWindow popupWindow;


    /**
     * Holds the chosen filter strings, sort field and sort direction for the current tab. Each tab
     * switch replaces it with a fresh instance, so filters and sort order never carry over from
     * one tab to the other.
     */
    private FilterBean filterBean = new FilterBean();

    /**
     * Created anew by each uploadData call and then dismissed or updated by handler for codes 11,
     * 12 and 13, so handler must not receive those codes before uploadData has run.
     */
    private UploadDialog uploadDialog;

    /**
     * Error text filled by GalleryDbManager and UptmpDbManager calls on both the UI thread and the
     * upload thread; the failure toasts append its content.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Full lists for the two tabs, rebuilt by initYtjSnapData and initWtjSnapData. A gallery with
     * an apply flag and no upload record is placed in both lists.
     */
    private List<Gallery> allWtjGalleryList = new ArrayList<Gallery>();//未提交
    private List<Gallery> allYtjGalleryList = new ArrayList<Gallery>();//已提交

    /**
     * Filtered and sorted views of the full lists. filterAndSortData replaces these with new list
     * objects, so any adapter holding the previous object has to be handed the new one through
     * setGalleryList.
     */
    private List<Gallery> filtYtjGalleryList = new ArrayList<Gallery>();
    private List<Gallery> filtWtjGalleryList = new ArrayList<Gallery>();

    private int requestCode;
    /**
     * Gate for ScrollListener paging: the listener sets it false before it asks for a page, and
     * initYtjSnapData sets it true only when the fetched page had rows. onCreate forces it true
     * after the first load.
     */
    private boolean loadFinishFlag = false;
    /**
     * Loading footer inflated once in initView; ScrollListener adds it while a page is pending and
     * the 291 branch of handler takes it off the YI_UPLOAD list again.
     */
    private View footer;
    /**
     * Offset for the next initYtjSnapData page: reset to 0 on a full reload and raised by each
     * page's row count, so with pages of 13 rows the offsets run 0, 13, 26.
     */
    private int ytjFetchedCount = 0;

    /**
     * Two groups built by setData for the expandable list. getUploadGalleryList and
     * refreshChooseNum read the selection from these groups rather than from filtWtjGalleryList,
     * though both hold the same Gallery objects.
     */
    private List<GroupGallery> galleries = new ArrayList<GroupGallery>();
    private UploadWeiExAdapter uploadWeiExAdapter;
    /**
     * Set after a successful upload; backHandle then finishes with RESULT_OK instead of a plain
     * back press.
     */
    private boolean isUpload = false;

    /**
     * True when every gallery in the current filtered list is chosen; recomputed by
     * filterAndSortData and by item clicks, and drawn by refreshSelAllView.
     */
    private boolean mIsSelAll = true;
    private int mUploadType = WEI_UPLOAD;
    private UploadAdapter yi_uploadAdapter;
    private UploadAdapter wei_uploadAdapter;


    private CommonAdapter popAdapter;
    private ImgLoseTipDialog loseTipDialog;

    // [1]成果提交提示框
    private RelativeLayout uploadWarringRl;
    private TextView uploadInfoContent;
    private TextView comformTv;
    /**
     * HTML shown through Html.fromHtml in the first-use prompt that onCreate displays.
     */
    private String upload_warring = " <font color=\"#333333\">【成果提交】默认提交到您的</font><font color=\"#4287FF\">单位云盘</font><font color=\"#333333\">，如果是通过工作组下发的任务则会提交到对应的</font><font color=\"#4287FF\">工作组云盘</font><font color=\"#333333\">，您可随时登录web端查看。</font>";

    /**
     * One option of the sort popup; showPopupWindow keeps exactly one entry selected by matching
     * names, and the dismiss listener turns the selected name into a sort direction.
     */
    private static class SortFilterBean {
        public String name;
        public boolean isSelected;

        public SortFilterBean(String name, boolean isSelected) {
            this.name = name;
            this.isSelected = isSelected;
        }
    }

    /**
     * The two entries added by the constructor; their names are compared literally in onDismiss,
     * so renaming the first entry would change the sort it maps to.
     */
    private List<SortFilterBean> sortBeans = new ArrayList<SortFilterBean>();

    /**
     * The second entry starts selected, and onDismiss maps only the first name to ASC, so the
     * initial selection corresponds to DESC.
     */
    public UploadActivity() {
        sortBeans.add(new SortFilterBean("时间从远到近", false));
        sortBeans.add(new SortFilterBean("时间从近到远", true));
    }


    /**
     * Back handling has three outcomes: an open filter panel is only closed, otherwise a session
     * that uploaded something ends with RESULT_OK so the caller can refresh, and any other session
     * takes the normal back behaviour.
     */
    private void backHandle() {
        if (filterFrame.getVisibility() == View.VISIBLE) {
            filterFrame.setVisibility(View.GONE);
        } else {
            if (isUpload) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * Filled by checkUpGroupImgs: galleries whose every media entry is lost, and galleries with
     * only some lost; both lists are cleared at the start of each check.
     */
    private List<Gallery> noImgsGalleries=new ArrayList<Gallery>();
    private List<Gallery> havePartImgsGalleries=new ArrayList<Gallery>();
    /**
     * 获取无照片和部分照片的图集
     * @param galleryList
     */
    private void checkUpGroupImgs(List<Gallery>galleryList){
        if (galleryList==null||galleryList.size()==0){
            return;
        }
        noImgsGalleries.clear();
        havePartImgsGalleries.clear();
        // A media entry counts as lost when its local path is empty or the file is missing while a
        // server path exists; a missing file without a server path is not counted. For 3 media
        // where one is missing without a server path and two are lost, 2 differs from 3 and the
        // gallery is treated as partial. A gallery with no media has 0 lost and is skipped by the
        // first test.
        for (Gallery gallery : galleryList) {
            List<Media> localMediaListByGalleryIdFromDb = new ArrayList<Media>();
            GalleryDbManager.getInstance(mContext).getLocalMediaListByGalleryIdFromDb(gallery.getId(), localMediaListByGalleryIdFromDb, strErr);
            List<Media> loseMedias = new ArrayList<Media>();
            for (Media media : localMediaListByGalleryIdFromDb) {
                if (TextUtils.isEmpty(media.getLocalPath())||!new File(media.getLocalPath()).exists()){
                    if (!TextUtils.isEmpty(media.getServerpath())){
                        loseMedias.add(media);
                    }
                }
            }
            // loseMedias是否大于0,没有缺失
            if (loseMedias.size()==0){
                continue;
            }
            // loseMedias和localMediaList是否等size,全部缺失
            if (loseMedias.size()==localMediaListByGalleryIdFromDb.size()){
                // A fully lost gallery has its media rows deleted and its task state set to 0
                // before it is saved back, and the continue stops it being counted as partial as
                // well.
                noImgsGalleries.add(gallery);
                // 删除mediaTable的媒体
                GalleryDbManager.getInstance(mContext).deleteMediaByGalleryId(gallery.getId(),strErr);
                // 更改gallery任务的状态
                gallery.setTaskState(0);
                GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery,true,strErr);
                continue;
            }
            // Only reached with at least one lost entry and at least one kept entry, such as 2
            // lost of 5.
            if ((loseMedias.size()>0&&loseMedias.size()!=localMediaListByGalleryIdFromDb.size())){
                havePartImgsGalleries.add(gallery);
            }
        }
    }

    // 处理缺失了部分图片的
    private void dealPartImgsGallery(Gallery gallery){
        // Applies the same lost-media test as checkUpGroupImgs to one gallery, then deletes each
        // lost entry by id, so the gallery keeps only the media still present locally or without a
        // server path. With nothing lost it returns before deleting.
        List<Media> localMediaListByGalleryIdFromDb = new ArrayList<Media>();
        GalleryDbManager.getInstance(mContext).getLocalMediaListByGalleryIdFromDb(gallery.getId(), localMediaListByGalleryIdFromDb, strErr);
        List<Media> loseMedias = new ArrayList<Media>();
        for (Media media : localMediaListByGalleryIdFromDb) {
            if (TextUtils.isEmpty(media.getLocalPath())||!new File(media.getLocalPath()).exists()){
                if (!TextUtils.isEmpty(media.getServerpath())){
                    loseMedias.add(media);
                }
            }
        }
        if (loseMedias.size()==0){
            return;
        }
        // Deletes one row per call, so k lost entries cost k database calls, each using its own
        // gallery-or-task id.
        for (Media media : loseMedias) {
            GalleryDbManager.getInstance(mContext).deleteMediaByID(media.getId(),null,media.getGalleryOrDailyTaskId(),false,false,strErr);
        }
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * the main thread. Codes: 11 is a finished upload with the upload type as an Integer in obj,
     * 12 is a failure, 13 is progress in arg1 and arg2, and 291 asks for the next page of the
     * YI_UPLOAD list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11) {
                // The uploaded set is read again from the current selection in galleries; for each
                // gallery the apply flag, the draw-shape flag and, for type 908, the task state
                // are written in that order.
                List<Gallery> uploadGalleryList = getUploadGalleryList();
                // A failed write dismisses the dialog and returns, so galleries earlier in the
                // loop keep their new flags, later ones are left untouched, and no upload record
                // or reload follows.
                for (int i = 0; i < uploadGalleryList.size(); i++) {
                    //提交标识置为true
                    if (!GalleryDbManager.getInstance(UploadActivity.this).updateIsApplyByID(uploadGalleryList.get(i).getId(), true, strErr)) {
                        uploadDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //重新绘制更新为0
                    if (!GalleryDbManager.getInstance(UploadActivity.this).updateIsDrawShapeByID(uploadGalleryList.get(i).getId(), false, strErr)) {
                        uploadDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //问题表任务状态置为1
                    if (uploadGalleryList.get(i).getGalleryType()==908) {
                        if (!GalleryDbManager.getInstance(UploadActivity.this).updateGalleryTaskState(uploadGalleryList.get(i).getId(), 1, strErr)) {
                            uploadDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // 更新无人机状态和时间,失败时仅提示
                    if(!GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime("", uploadGalleryList.get(i).getId(), 2, System.currentTimeMillis(), strErr)) {
                        uploadDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"上传失败"+ strErr.toString(),Toast.LENGTH_SHORT).show();
                    }


                }

                // The cast unboxes obj, so the sender has to put an Integer there; 1 writes
                // records keyed by the gallery's own id and 2 uses the new ids returned by the
                // server.
                int uploadType = (Integer) msg.obj;
                // For type 1 both ids in the record are the gallery id; a type 908 gallery is
                // recorded with upload type 3 instead of 1. A failed record write only shows a
                // toast and the loop goes on.
                if (uploadType == 1) {  //上传到自己的云
                    for (Gallery gallery : uploadGalleryList) {
                        UploadRecordBean uploadRecordBean;
                        if (gallery.getGalleryType() == 908) {
                            uploadRecordBean = new UploadRecordBean(gallery.getId(), 3, System.currentTimeMillis() + "", gallery.getId());
                        } else {
                            uploadRecordBean = new UploadRecordBean(gallery.getId(), uploadType, System.currentTimeMillis() + "", gallery.getId());
                        }
                        if (!GalleryDbManager.getInstance(mContext).addUploadGalleryRecord(uploadRecordBean, strErr)) {
                            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                } else if (uploadType == 2) {          //上传到单位
                    // Each gallery is matched to the first entity whose old id equals its id, and
                    // the entity's new id is stored in the record. Galleries without a match, or
                    // an empty or null entity list, get no record.
                    List<OrgNetBackEntity> entities = UptmpDbManager.getInstance(mContext).getEntities();
                    if (entities != null && entities.size() != 0) {
                        for (Gallery gallery : uploadGalleryList) {
                            for (OrgNetBackEntity entity : entities) {
                                if (entity.getOldId().equals(gallery.getId())) {
                                    UploadRecordBean uploadRecordBean;
                                    if (gallery.getGalleryType() == 908) {
                                        uploadRecordBean = new UploadRecordBean(gallery.getId(), 3, System.currentTimeMillis() + "", entity.getNewId());
                                    } else {
                                        uploadRecordBean = new UploadRecordBean(gallery.getId(), uploadType, System.currentTimeMillis() + "", entity.getNewId());
                                    }
                                    if (!GalleryDbManager.getInstance(mContext).addUploadGalleryRecord(uploadRecordBean, strErr)) {
                                        Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                //更新本地数据
                initSnapData(true);

                // After the full reload these rebuild the current tab; setData clears every
                // pending gallery's isChoice, so refreshChooseNum then shows 0.
                filterAndSortData(mUploadType);
                setData(mUploadType);
                refreshChooseNum();//刷新选择数量
                uploadDialog.dismiss();
                Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();

                // Makes backHandle finish with RESULT_OK from now on.
                isUpload = true;

            } else if (msg.what == 12) {
                // The uploadData thread also puts strErr into obj, but this branch reads strErr
                // directly.
                uploadDialog.dismiss();
                Toast.makeText(getApplicationContext(), "上传失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 13) {
                // Progress is forwarded as-is; the meaning of arg1 and arg2 is left to
                // UploadDialog.
                uploadDialog.updateProgress(msg.arg1, msg.arg2);
            } else if (291 == msg.what) {
                // flag false keeps the loaded rows and ytjFetchedCount, so this appends the next
                // page of 13 rather than reloading from the start.
                initYtjSnapData(false);
                filterAndSortData(mUploadType);
                // Takes the footer off the YI_UPLOAD list that ScrollListener added before the
                // page was requested.
                data_yi_upload_lv.removeFooterView(footer);
                if (wei_uploadAdapter != null) {
                    wei_uploadAdapter.notifyDataSetChanged();
                }
                // filterAndSortData has just replaced filtYtjGalleryList with a new list, so the
                // adapter must get the new reference before it redraws.
                if (yi_uploadAdapter != null) {
                    yi_uploadAdapter.setGalleryList(filtYtjGalleryList, YI_UPLOAD);
                    yi_uploadAdapter.notifyDataSetChanged();
                }

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to come before initView, because every findViewById there depends on
        // this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        setTitle("提交外业成果");
        mApp = (SurveyApp) getApplication();

        // Routes the title bar back button through backHandle, so it behaves like the hardware
        // back key handled in onBackPressed.
        m_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                backHandle();
            }
        });

        if (mApp.getMyAccount() != null && mApp.getMyAccount().institution != null && !mApp.getMyAccount().institution.equals("")) {
            isHaveOrgan = true;
        } else {
            isHaveOrgan = false;
        }
        Intent intent = getIntent();
        // -1 when the caller did not pass the extra.
        requestCode = intent.getIntExtra("request_code", -1);

        // Order matters: initView finds the views that initClick wires up, initClick finds the
        // prompt views used at the end of onCreate, and the data has to be loaded and filtered
        // before setData builds the adapters.
        initView();
        initClick();
        initSnapData(true);
        filterAndSortData(mUploadType);
        // Set after the first load regardless of what initYtjSnapData stored, so scrolling to the
        // bottom can always request one more page.
        loadFinishFlag = true;
        setData(mUploadType);

        /* [1]成果提交提示框 */
        if (!"10007".equals(app.getRoleId())) {
            // 默认是true,第一次进来提示
            boolean isFristUpload = (boolean) SharedPrefrencesUtil.getData(this, "FRISTACTION", "fristUpload", true);
            // The stored flag defaults to true, so the prompt appears until the confirm button in
            // initClick saves false.
            if (isFristUpload) {
                // Swallowing every touch on the overlay keeps taps from reaching the views beneath
                // it while the prompt is shown.
                uploadWarringRl.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                uploadWarringRl.setVisibility(View.VISIBLE);
                uploadInfoContent.setText(Html.fromHtml(upload_warring));
            }
        }
    }

    /**
     * Wires all listeners; it relies on initView having filled the view fields and filterViews
     * first.
     */
    private void initClick() {
        titleIvPlatform.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PlatformActivity.class);
                startActivity(intent);
            }
        });

        // Toggles mIsSelAll and, on the WEI_UPLOAD tab, applies it to every filtered gallery. The
        // YI_UPLOAD tab only changes the icon.
        upload_selectall.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mIsSelAll = !mIsSelAll;
                refreshSelAllView();
                if (mUploadType == WEI_UPLOAD) {
                    for (int i = 0; i < filtWtjGalleryList.size(); i++) {
                        filtWtjGalleryList.get(i).isChoice = mIsSelAll;
                    }
                    if (wei_uploadAdapter != null) {
                        wei_uploadAdapter.notifyDataSetChanged();
                    }
                }

            }
        });

        // Switching tabs resets filterBean and clears all choices in the full list before
        // refiltering, so nothing selected on the earlier visit stays selected.
        tv_wei_upload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mUploadType = WEI_UPLOAD;

                refreshUploadTypeView();//刷新上传类型View

                // Only the icon is reset by refreshSortTimeIv; timeTv's text and the selected sort
                // entry in sortBeans stay as they were.
                filterBean = new FilterBean();//清空过滤支撑

                refreshSortTimeIv();

                for (Gallery g : allWtjGalleryList) {
                    g.isChoice = false;//清空所有选择
                }

                filterAndSortData(mUploadType);

                setData(mUploadType);
            }
        });

        // Same reset sequence as the other tab, applied to allYtjGalleryList.
        tv_yi_upload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mUploadType = YI_UPLOAD;
                refreshUploadTypeView();
                filterBean = new FilterBean();//清空所有筛选条件
                refreshSortTimeIv();//刷新时间排序View

                for (Gallery g : allYtjGalleryList) {
                    g.isChoice = false;//清空所有选择
                }

                filterAndSortData(mUploadType);

                setData(mUploadType);
            }
        });

        // Leads through a confirmation dialog to upload(1, false).
        uploadMyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadToMyWithoutSyn();
            }
        });

        // Leads through a confirmation dialog to upload(2, false); initView disables this view
        // when the account has no institution.
        uploadOrganView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadToOrganWithoutSyn();
            }
        });

        // These four views and reset/ok share the switch in onClick, which tells them apart by
        // view id.
        sortTimeView.setOnClickListener(this);
        filterView.setOnClickListener(this);

        filterFrame.setOnClickListener(this);
        filterParentLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //让事件在这里消费掉，防返回上一布局
                return true;
            }
        });
        // Expands or collapses the category chip block and swaps the arrow to match.
        filterKplxTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snapKplxP.getVisibility() == View.VISIBLE) {
                    snapKplxP.setVisibility(View.GONE);
                    filterKplxIv.setImageResource(R.drawable.arror_down);
                } else {
                    snapKplxP.setVisibility(View.VISIBLE);
                    filterKplxIv.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // Each chip only flips its own selected state; nothing is applied until ok is pressed, and
        // reset clears the chips without touching filterBean.
        for (View view : filterViews) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.setSelected(!view.isSelected());
                }
            });
        }

        reset.setOnClickListener(this);
        ok.setOnClickListener(this);

        // uploadToCould picks the dialog by the type of the first chosen gallery.
        uploadTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadToCould();
            }
        });

        // These prompt views are found here rather than in initView; onCreate uses them right
        // after initClick, so this method must run first.
        uploadWarringRl = (RelativeLayout) findViewById(R.id.upload_warring_rl);
        uploadInfoContent = (TextView) findViewById(R.id.upload_info_content);
        comformTv = (TextView) findViewById(R.id.comform_tv);
        comformTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadWarringRl.setVisibility(View.GONE);
                // Saving false makes later onCreate calls skip the prompt.
                SharedPrefrencesUtil.saveData(mContext, "FRISTACTION", "fristUpload", Boolean.FALSE);
            }
        });

    }

    //选择排序图标
    private void refreshSortTimeIv() {
        // Resets the time sort icon to the drop image; filterBean's sort itself is not changed
        // here.
        sortImgTime.setImageResource(R.mipmap.drop);
    }

    /**
     * The two icons are exclusive: blue when all are chosen, gray otherwise.
     */
    private void refreshSelAllView() {
        if (mIsSelAll) {
            upload_select_blue_iv.setVisibility(View.VISIBLE);
            upload_select_gray_iv.setVisibility(View.GONE);
        } else {
            upload_select_blue_iv.setVisibility(View.GONE);
            upload_select_gray_iv.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 刷新上传类型View
     */
    private void refreshUploadTypeView() {
        // Draws the active tab and disables its button so a second tap on it does nothing. The
        // WEI_UPLOAD tab shows the expandable list and the submit bar and hides the filter bar;
        // the YI_UPLOAD tab shows the plain list and the filter bar and hides the submit bar.
        if (mUploadType == WEI_UPLOAD) {
            tv_yi_upload.setTextColor(Color.parseColor("#2F86FA"));
            tv_wei_upload.setTextColor(Color.parseColor("#FFFFFF"));
            tv_wei_upload.setBackgroundResource(R.drawable.left_1);
            tv_yi_upload.setBackgroundResource(R.drawable.right_2);
            tv_wei_upload.setEnabled(false);
            tv_yi_upload.setEnabled(true);
            rl_upload_btn.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
            data_yi_upload_lv.setVisibility(View.GONE);
            data_wei_upload_lv.setVisibility(View.GONE);
            upload_selectall.setVisibility(View.INVISIBLE);
            expandWeiUploadExlist.setVisibility(View.VISIBLE);
            filterTitleLl.setVisibility(View.GONE);
        } else {
            tv_yi_upload.setTextColor(Color.parseColor("#FFFFFF"));
            tv_wei_upload.setTextColor(Color.parseColor("#2F86FA"));
            tv_wei_upload.setBackgroundResource(R.drawable.left_2);
            tv_yi_upload.setBackgroundResource(R.drawable.right_1);
            tv_wei_upload.setEnabled(true);
            tv_yi_upload.setEnabled(false);
            rl_upload_btn.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            data_yi_upload_lv.setVisibility(View.VISIBLE);
            data_wei_upload_lv.setVisibility(View.GONE);
            upload_selectall.setVisibility(View.INVISIBLE);
            expandWeiUploadExlist.setVisibility(View.GONE);
            filterTitleLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The null check lets it run before initView has found the label.
     */
    public void setUploadNum(int num) {
        if (uploadNumTv != null) {
            uploadNumTv.setText("选择：" + num);
        }
    }


    private void initView() {
        // Created once per activity, and both calls make it dismissable only through its own
        // buttons.
        if (loseTipDialog == null) {
            loseTipDialog = new ImgLoseTipDialog(m_Activity);
            // 设置点击屏幕Dialog不消失
            loseTipDialog.setCanceledOnTouchOutside(false);
            // 不可取消
            loseTipDialog.setCancelable(false);
        }

        titleIvPlatform = (ImageView) findViewById(R.id.title_iv_platform);
        titleIvPlatform.setVisibility(View.GONE);
        tv_wei_upload = (TextView) findViewById(R.id.tv_wei_upload);
        tv_yi_upload = (TextView) findViewById(R.id.tv_yi_upload);
        activity_data_upload_none = (LinearLayout) findViewById(R.id.activity_data_upload_none);
        tv_data_upload_none_name = (TextView) findViewById(R.id.tv_data_upload_name);
        View ybrw_group = findViewById(R.id.actiivty_upload_ybrw_group);
        View ybrw_divider = findViewById(R.id.activity_upload_ybrw_divider);
        ybrw_group.setVisibility(View.GONE);
        ybrw_divider.setVisibility(View.GONE);
        data_yi_upload_lv = (ListView) findViewById(R.id.data_yi_upload_lv);
        data_wei_upload_lv = (ListView) findViewById(R.id.data_wei_upload_lv);
        expandWeiUploadExlist = (ExpandableListView) findViewById(R.id.expand_wei_upload_exlist);
        // The footer is added and taken off the YI_UPLOAD list before any adapter is set;
        // ScrollListener adds it again while a page is loading.
        footer = getLayoutInflater().inflate(R.layout.footer, null);
        data_yi_upload_lv.addFooterView(footer);
        // Paging is attached only to the YI_UPLOAD list, which is the list ScrollListener
        // measures.
        data_yi_upload_lv.setOnScrollListener(new ScrollListener());
        data_yi_upload_lv.removeFooterView(footer);

        rl_upload_btn = (LinearLayout) findViewById(R.id.rl_upload_btn);
        uploadMyView = findViewById(R.id.activity_data_upload_my);
        uploadOrganView = findViewById(R.id.activity_data_upload_organ);

        tipView = (TextView) findViewById(R.id.activity_upload_tip);
        String tip = "声明：同步数据保存在个人云盘，提交至单位的数据保存在单位云盘，其他单位和个人均无法查看";
        tipView.setText(tip);
        emptyTipView = (TextView) findViewById(R.id.tv_upload_tip);
        emptyTipView.setVisibility(View.GONE);

        // Without an institution the organ button cannot be pressed at all.
        if (!isHaveOrgan) {
            uploadOrganView.setEnabled(false);
        } else {
            uploadOrganView.setEnabled(true);
        }

        upload_selectall = (LinearLayout) findViewById(R.id.upload_select);
        upload_select_gray_iv = (ImageView) findViewById(R.id.upload_gray_iv);
        upload_select_blue_iv = (ImageView) findViewById(R.id.upload_blue_iv);

        filterTitleLl = (LinearLayout) findViewById(R.id.filter_title_ll);

        sortTimeView = findViewById(R.id.activity_upload_time);
        timeTv = (TextView) findViewById(R.id.time_tv);
        sortImgTime = (ImageView) findViewById(R.id.sort_img_time);

        filterView = findViewById(R.id.activity_upload_filter);
        filterView.setVisibility(View.VISIBLE);//有筛选选项
        filterFrame = (FrameLayout) findViewById(R.id.filter_frame);
        filterParentLl = (LinearLayout) findViewById(R.id.filter_parent_ll);
        filterKplxTop = findViewById(R.id.activity_upload_filter_kplx_top);
        filterKplxIv = (ImageView) findViewById(R.id.activity_upload_filter_kplx_iv);
        // Each chip goes into filterViews in layout order; its trimmed text must equal a gallery's
        // type for filterData to match it, except the chip whose text is 其他, which filterData
        // handles specially.
        ytjTv = (TextView) findViewById(R.id.ytj_tv);
        filterViews.add(ytjTv);
        wtjTv = (TextView) findViewById(R.id.wtj_tv);
        filterViews.add(wtjTv);
        snapKplxP = (LinearLayout) findViewById(R.id.snap_kplx_p);
        sddyTv = (TextView) findViewById(R.id.sddy_tv);
        filterViews.add(sddyTv);
        jcjdTv = (TextView) findViewById(R.id.jcjd_tv);
        filterViews.add(jcjdTv);
        nfspTv = (TextView) findViewById(R.id.nfsp_tv);
        filterViews.add(nfspTv);
        phjgTv = (TextView) findViewById(R.id.phjg_tv);
        filterViews.add(phjgTv);
        gdbhTv = (TextView) findViewById(R.id.gdbh_tv);
        filterViews.add(gdbhTv);
        zzxmgzTv = (TextView) findViewById(R.id.zzxmgz_tv);
        filterViews.add(zzxmgzTv);

        tdwfxcTv = (TextView) findViewById(R.id.tdwfxc_tv);
        filterViews.add(tdwfxcTv);
        kswfxcTv = (TextView) findViewById(R.id.kswfxc_tv);
        filterViews.add(kswfxcTv);
        dzzhyhxcTv = (TextView) findViewById(R.id.dzzhyhxc_tv);
        filterViews.add(dzzhyhxcTv);
        clbzxcTv = (TextView) findViewById(R.id.clbzxc_tv);
        filterViews.add(clbzxcTv);
        qtTv = (TextView) findViewById(R.id.qt_tv);
        filterViews.add(qtTv);

        // Reset and ok are handled in onClick by their view ids.
        reset = (TextView) findViewById(R.id.reset);
        ok = (TextView) findViewById(R.id.ok);

        uploadNumTv = (TextView) findViewById(R.id.upload_num_tv);
        uploadTv = (TextView) findViewById(R.id.upload_tv);

    }

    /**
     * Collects chosen galleries in group order and then list order; the result is empty when
     * nothing is chosen, which every upload entry point checks. It is also called from the upload
     * thread in uploadData.
     */
    private List<Gallery> getUploadGalleryList() {
        List<Gallery> resList = new ArrayList<>();
        for (GroupGallery groupGallery : galleries) {
            List<Gallery> galleries = groupGallery.getGalleries();
            if (galleries != null) {
                for (Gallery gallery : galleries) {
                    if (gallery.isChoice) {
                        resList.add(gallery);
                    }
                }
            }
        }
        return resList;
    }


    //刷新选择数量
    private void refreshChooseNum() {
        // Counts chosen galleries over both groups, the same source getUploadGalleryList uses, so
        // the label matches what would be uploaded.
        int choiceNum = 0;
        if (CollectionUtil.isNotEmpty(galleries)) {
            for (GroupGallery groupGallery : galleries) {
                List<Gallery> galleries = groupGallery.getGalleries();
                if (galleries != null) {
                    for (Gallery gallery : galleries) {
                        if (gallery.isChoice) {
                            choiceNum++;
                        }
                    }
                }
            }
        }
        setUploadNum(choiceNum);
    }

    /**
     * Rebuilds one tab's filtered list from its full list and the current filterBean, sorts it,
     * and sets mIsSelAll to whether every remaining gallery is chosen. An empty filtered list
     * gives true, since no gallery fails the test.
     */
    private void filterAndSortData(int type) {
        if (type == WEI_UPLOAD) {
            // Clearing the old list also empties it for any adapter still holding it, until
            // setData or the 291 branch hands over the new list.
            filtWtjGalleryList.clear();//清空

            filtWtjGalleryList = filterData(allWtjGalleryList, filterBean);
            sortData(filtWtjGalleryList, filterBean);

            mIsSelAll = true;
            for (Gallery g : filtWtjGalleryList) {
                if (!g.isChoice) {
                    mIsSelAll = false;
                    break;
                }
            }

            refreshSelAllView();


        } else {
            filtYtjGalleryList.clear();//清空

            filtYtjGalleryList = filterData(allYtjGalleryList, filterBean);
            sortData(filtYtjGalleryList, filterBean);


            mIsSelAll = true;
            for (Gallery g : filtYtjGalleryList) {
                if (!g.isChoice) {
                    mIsSelAll = false;
                    break;
                }
            }
            refreshSelAllView();


        }
    }

    /**
     * Sorts the current tab's filtered list in place, so adapters already holding that list see
     * the new order after a redraw.
     */
    private void sortData(int type) {
        List<Gallery> galleryList;
        if (type == WEI_UPLOAD) {
            galleryList = filtWtjGalleryList;
        } else {
            galleryList = filtYtjGalleryList;
        }
        sortData(galleryList, filterBean);
    }

    /**
     * Returns a new list, so the source is never changed. With no filters it is a full copy.
     * Otherwise a gallery is kept when any filter matches it, and the break stops it being added
     * twice.
     */
    private List<Gallery> filterData(List<Gallery> srcList, FilterBean filterBean) {
        List<Gallery> res = new ArrayList<>();
        if (CollectionUtil.isEmpty(filterBean.getFilters())) {//没有筛选分类
            res.addAll(srcList);
            return res;
        }
        // Example with filters 其他 and 耕地保护: a gallery of type 耕地保护 is skipped by 其他, since that
        // type is in the fixed list, then matched by the second filter; a gallery whose type is
        // outside the fixed list is matched by 其他. A gallery with a null type never matches.
        List<String> filters = filterBean.getFilters();
        for (Gallery gallery : srcList) {
            for (String filterStr : filters) {
                String type = gallery.getType();
                if (filterStr == null || type == null) {
                    continue;
                }
                // 其他 matches every type outside the ten named ones, so the chips for those ten and
                // 其他 together cover every non-null type.
                if (filterStr.equals("其他")) {//其他
                    if (type.equals("实地调研") || type.equals("检查督导") || type.equals("农房审批") || type.equals("批后监管") || type.equals("耕地保护")
                            || type.equals("整治项目跟踪") || type.equals("土地违法巡查") || type.equals("矿山违法巡查") || type.equals("地质灾害隐患点巡查")
                            || type.equals("测量标志点巡查")) {
                        continue;
                    }
                    res.add(gallery);
                    break;
                } else if (filterStr.equals(type)) {
                    res.add(gallery);
                    break;
                }

            }
        }
        return res;
    }


    private void sortData(List<Gallery> sortList, FilterBean filterBean) {
        // Sorting happens only for the last-modify-time field and an ASC or DESC direction;
        // otherwise the list keeps the order filterData produced.
        if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
            if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                Collections.sort(sortList, new Comparator<Gallery>() {
                    @Override
                    public int compare(Gallery lhs, Gallery rhs) {
                        // Times are compared as strings, so the order is lexicographic; it follows
                        // time order only while every value uses the same fixed-width format.
                        // Collections.sort is stable, so equal times keep their order.
                        String s1 = StringUtil.getString(lhs.getLastModifyTime(), "null", "");
                        String s2 = StringUtil.getString(rhs.getLastModifyTime(), "null", "");
                        return s1.compareTo(s2);
                    }
                });
            } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                Collections.sort(sortList, new Comparator<Gallery>() {
                    @Override
                    public int compare(Gallery lhs, Gallery rhs) {
                        String s1 = StringUtil.getString(lhs.getLastModifyTime(), "null", "");
                        String s2 = StringUtil.getString(rhs.getLastModifyTime(), "null", "");
                        return s2.compareTo(s1);
                    }
                });
            }
        }
    }

    /**
     * Shows the sort options as a full-screen popup anchored below parent. Tapping an option
     * selects it alone, redraws, and closes the popup 200 ms later; the dismiss listener then
     * applies the selected option to filterBean and the current tab.
     */
    private void showPopupWindow(View parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_layout, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.pop_recycler);
        LinearLayout ll_dis_pop = view.findViewById(R.id.ll_dis_pop);

        ll_dis_pop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is created again on every call, and the item listeners read and write the
        // shared sortBeans list, so the selection survives between popups.
        popAdapter = new CommonAdapter<SortFilterBean>(mContext, SortFilterBean.class, R.layout.item_pop_layout) {
            @Override
            protected void convert(CommonViewHolder holder, final SortFilterBean item, final int position) {
                View itemLayout = holder.getView(R.id.item_layout);
                TextView nameTv = (TextView) holder.getView(R.id.name_tv);
                itemLayout.setSelected(item.isSelected);
                nameTv.setText(item.name);

                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selects by name, so exactly one entry ends selected as long as the names
                        // differ.
                        for (SortFilterBean bean : sortBeans) {
                            bean.isSelected = bean.name.equals(item.name);
                        }
                        popAdapter.notifyDataSetChanged();
                        // The timer result is delivered on the main thread through RxJavaUtil,
                        // where dismissing the popup is allowed; the delay leaves the new
                        // selection visible briefly.
                        Observable.timer(200, TimeUnit.MILLISECONDS).compose(RxJavaUtil.transformerToMain())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        // 收起popwindow
                                        popupWindow.dismiss();
                                    }
                                });
                    }
                });
            }
        };
        // MATCH_PARENT for both width and height, and true makes the popup focusable.
        // Tapping outside also dismisses it.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        // The items are set after the adapter is attached, so the list is filled in one pass
        // before the popup is shown.
        recyclerView.setAdapter(popAdapter);
        popAdapter.setItems(sortBeans);
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow, parent, 0, 2, Gravity.BOTTOM);
        // Runs on every dismissal, including a tap on the blank area, and always reapplies
        // whichever entry is selected at that moment.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (sortBeans != null) {
                    for (SortFilterBean bean : sortBeans) {
                        if (bean.isSelected) {
                            timeTv.setText(bean.name);
                            sortImgTime.setImageResource(R.drawable.v_arrow_task_blue_down);
                            // Only the sort direction is set here; sortData reorders only once the
                            // sort field is last-modify-time, which the time sort button in
                            // onClick sets.
                            if (bean.name.equals("时间从远到近")) {
                                filterBean.setSort(FilterBean.SortInfo.ASC);
                            } else {
                                filterBean.setSort(FilterBean.SortInfo.DESC);
                            }
                            sortData(mUploadType);
                            setData(mUploadType);
                            break;
                        }
                    }
                }
            }
        });
    }


    /**
     * Builds a two-button LogoffDialog with 否 and 是 as the button texts; the size is set after
     * show, as upload does for its LogoffDialog.
     */
    private void showComfrimDlg(String msg, String title, LogoffDialog.OnDialogListener dlgLis) {
        LogoffDialog dlg = new LogoffDialog(mContext, title, msg, 1);
        dlg.setOnDialogListener(dlgLis);
        dlg.setOperateStr("否", "是");
        dlg.show();
        dlg.setWH(0.85, 0.22);
    }


    @Override
    public void onClick(View v) {

        // Sort and ok break out of the switch so setData redraws the tab; the filter panel,
        // backdrop, reset and unknown ids return early without redrawing.
        switch (v.getId()) {
            case R.id.activity_upload_time:
                // Direction cycles on each tap: no field or the name field gives ASC, ASC becomes
                // DESC and DESC becomes ASC; the icon switches between rise and drop to match.
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                        if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortImgTime.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortImgTime.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                        sortImgTime.setImageResource(R.mipmap.rise);
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                    }
                } else {
                    sortImgTime.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                // Sets the field after choosing the direction, so the first tap sorts ascending by
                // time.
                filterBean.setSortField(FilterBean.SortField.f_lastmodifytime);
                sortData(mUploadType);
                break;
            case R.id.activity_upload_filter:
                //显示筛选视图
                if (filterFrame.getVisibility() == View.GONE) {
                    //初始化筛选视图
                    if (filterBean != null) {
                        // Reopening the panel first clears every chip and then reselects those
                        // whose text equals a stored filter, so chips toggled and then left by
                        // closing the panel without ok are dropped.
                        for (View v1 : filterViews) {
                            v1.setSelected(false);
                        }
                        if (filterBean.getFilters() != null) {
                            for (String s : filterBean.getFilters()) {
                                for (View v1 : filterViews) {
                                    if (s.equals(((TextView) v1).getText().toString().trim())) {
                                        v1.setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The panel is only opened here; closing it is done by the backdrop, ok, or
                    // backHandle.
                    filterFrame.setVisibility(View.VISIBLE);
                }
                return;
            case R.id.filter_frame:
                //隐藏掉
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                return;
            case R.id.reset:
                //重置过虑条件
                for (View v1 : filterViews) {
                    v1.setSelected(false);
                }
                return;
            // Only here do chip selections reach filterBean; the tab is then refiltered and
            // redrawn, and an empty selection means no filtering.
            case R.id.ok:
                List<String> filters = new ArrayList<>();
                for (View v1 : filterViews) {
                    if (v1.isSelected()) {
                        filters.add(((TextView) v1).getText().toString().trim());
                    }
                }
                filterBean.setFilters(filters);
                filterFrame.setVisibility(View.GONE);
                filterAndSortData(mUploadType);//进行过滤

                break;
            default:
                return;
        }

        setData(mUploadType);
    }

    /**
     * Chooses the dialog from the type of the first chosen gallery. Because a child click clears
     * the choices in the other group, the chosen galleries all come from one group. Types 909 and
     * 907 go to uploadToOrganWithSyn, 908 to uploadToWorkSpaceSyn, and any other type leads to no
     * dialog.
     */
    private void uploadToCould() {
        //先判断是几个图集的数据
        List<Gallery> uploadGalleryList = getUploadGalleryList();
        if (uploadGalleryList.size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        Gallery gallery = uploadGalleryList.get(0);
        if (gallery.getGalleryType() == 909 ||gallery.getGalleryType()== 907) {
            uploadToOrganWithSyn();
        } else if (gallery.getGalleryType() == 908) { // 问题表上传
            uploadToWorkSpaceSyn();

        }
    }

    //上传到组织
    private void uploadToOrganWithSyn() {
        // The selection is checked again here and once more in upload, so each entry point also
        // works when it is reached on its own.
        List<Gallery> uploadGalleryList = getUploadGalleryList();
        if (uploadGalleryList.size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }

        String messages = " <font color=\"#333333\">" + "是否将随手拍上传到云盘？" + "</font>";

        // The dialog is widened to the full screen width after show.
        final GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "", Html.fromHtml(messages));
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        dialog.getWindow().setAttributes(params);

        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");

        dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();
                // Upload type 2 with sync to the organisation.
                upload(2, true);
            }
        });
    }


    //上传到组织 不同步
    private void uploadToOrganWithoutSyn() {
        // Same dialog as uploadToOrganWithSyn, but confirming passes false for the sync flag.
        List<Gallery> uploadGalleryList = getUploadGalleryList();
        if (uploadGalleryList.size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }

        String messages = " <font color=\"#333333\">" + "是否将随手拍上传到云盘？" + "</font>";

        final GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "", Html.fromHtml(messages));
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        dialog.getWindow().setAttributes(params);

        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");

        dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();
                //上传
                upload(2, false);
            }
        });
    }


    /**
     * 提交到自己
     * 提交到工作组（工作组下任务）
     */
    private void uploadToMyWithoutSyn() {
        // Confirming sends upload type 1 without organisation sync; the handler later writes
        // records keyed by each gallery's own id for this type.
        List<Gallery> uploadGalleryList = getUploadGalleryList();
        if (uploadGalleryList.size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        // Uses the two-string dialog constructor, unlike the organisation dialogs that pass HTML.
        final GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "工作组", "工作组可查看提交的任务！");
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        dialog.getWindow().setAttributes(params);

        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");

        dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();
                upload(1, false);
            }
        });
    }


    /**
     * 外业成果提交
     * 提交到云端同步（工作组）
     */

    private void uploadToWorkSpaceSyn() {
        // Confirming sends upload type 2 without sync, the same call as uploadToOrganWithoutSyn,
        // behind a different dialog text.
        List<Gallery> uploadGalleryList = getUploadGalleryList();
        if (uploadGalleryList.size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        // 提交云端
        final GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "提交外业成果", "是否将任务上传到云端？");
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        dialog.getWindow().setAttributes(params);

        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");

        dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();
                //提交到云端
                upload(2, false);
            }
        });
    }


    /**
     * 上传到云平台
     */
    private void uploadToMy() {
        // With an institution the user picks through a checkbox whether the type 1 upload is also
        // synced to the organisation; without one it uploads at once with no sync.
        if (isHaveOrgan) {
            final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                    .setView(R.layout.chose_other_syn_dialog_layout).create();
            alertDialog.show();

            TextView titleTv = (TextView) alertDialog.findViewById(R.id.title_tv);
            final ImageView choseIv = (ImageView) alertDialog.findViewById(R.id.chose_iv);
            TextView contentTv = (TextView) alertDialog.findViewById(R.id.content_tv);
            TextView okTv = (TextView) alertDialog.findViewById(R.id.ok_tv);
            TextView cancelTv = (TextView) alertDialog.findViewById(R.id.cancel_tv);

            // The institution name is shown in red next to the checkbox text.
            String institution = mApp.getMyAccount().institution;
            contentTv.setText(Html.fromHtml(" <font color=\"#333333\">" + "同步上传到单位云" + "</font>" + "<font color=\"#fa5148\">" + "(单位：" + institution + ")" + "</font>"));
            choseIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    choseIv.setSelected(!choseIv.isSelected());
                }
            });
            //确定按钮 同步到我的云和单位云
            okTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // The checkbox's selected state, toggled by its own click listener, is the
                    // sync flag.
                    if (choseIv.isSelected()) {
                        //同步到个人和组织
                        upload(1, true);
                    } else {
                        //同步到个人 无云盘
                        upload(1, false);
                    }
                }
            });

            //取消按钮
            cancelTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } else {
            //同步到个人
            upload(1, false);
        }
    }


    /**
     * 上传到云平台
     */
    private void uploadToOrgan() {
        // Same dialog flow as uploadToMy with upload type 2; the checkbox chooses the sync flag
        // and the content is plain text.
        if (isHaveOrgan) {
            final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                    .setView(R.layout.chose_other_syn_dialog_layout).create();
            alertDialog.show();

            TextView titleTv = (TextView) alertDialog.findViewById(R.id.title_tv);
            final ImageView choseIv = (ImageView) alertDialog.findViewById(R.id.chose_iv);
            TextView contentTv = (TextView) alertDialog.findViewById(R.id.content_tv);
            TextView okTv = (TextView) alertDialog.findViewById(R.id.ok_tv);
            TextView cancelTv = (TextView) alertDialog.findViewById(R.id.cancel_tv);

            String institution = mApp.getMyAccount().institution;
            String str = "同步上传到单位云?";
            contentTv.setText(str);
            choseIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    choseIv.setSelected(!choseIv.isSelected());
                }
            });
            //确定按钮
            okTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (choseIv.isSelected()) {
                        //同步到个人和组织
                        upload(2, true);
                    } else {
                        //同步到单位
                        upload(2, false);
                    }
                }
            });

            //取消按钮
            cancelTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } else {
            //同步到单位
            upload(2, false);
        }
    }

    /**
     * Checks in order: an online login, a network connection, and a non-empty selection; each
     * failure shows a toast and stops. When isUploadTips reports a chosen gallery without field
     * photos, the user must confirm before uploadData runs; otherwise it runs at once.
     */
    private void upload(int uploadType, boolean isSyncToOrgan) {
        // An offline login blocks the upload even with a working network.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        //当前选择的列表非空才能上传

        List<Gallery> uploadList = getUploadGalleryList();
        if (uploadList.size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }

        //判断是否有未采集实地照片的任务
        if (GalleryDbManager.getInstance(mContext).isUploadTips(uploadList)) {
            // The confirm callback passes on the captured uploadType and isSyncToOrgan unchanged;
            // cancel only closes the dialog.
            final LogoffDialog logoffDlg = new LogoffDialog(mContext, null, "有部分随手拍任务未采集实地照片,\n是否提交？", 2);
            logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                @Override
                public void setConfirm(LogoffDialog logoffDlg) {
                    logoffDlg.dismiss();
                    uploadData(uploadType, isSyncToOrgan);
                }

                @Override
                public void setcancel(LogoffDialog logoffDlg) {
                    logoffDlg.dismiss();
                }
            });
            logoffDlg.show();
            logoffDlg.setWH(0.9, 0.23);
        } else {
            uploadData(uploadType, isSyncToOrgan);
        }

    }

    /**
     * Shows a non-cancelable progress dialog, then on a new thread copies the chosen galleries
     * into the UptmpDbManager database and uploads them from there, passing handler so results
     * come back to the main thread. A failed copy posts code 12 and skips the upload.
     */
    private void uploadData(int uploadType, boolean isSyncToOrgan) {
        // Replaces any earlier dialog reference; handler always acts on the one made by the latest
        // call.
        uploadDialog = new UploadDialog(mContext);
        String messages = " <font color=\"#333333\">" + "打包上传至" + "</font>" + "<font color=\"#fa5148\">"  + "云端" + "</font>";
        uploadDialog.setTitle(Html.fromHtml(messages));
        uploadDialog.isShowSize(true);
        // Back presses cannot close the dialog, and its cancel text is hidden, so it stays until
        // handler dismisses it on code 11 or 12.
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadDialog.setCancelTvVisible(false);


        // The selection is read twice on this thread, once for the import and once for the upload,
        // so both calls receive the galleries chosen when each runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //导入到统一接口的临时数据库
                if (!UptmpDbManager.getInstance(UploadActivity.this).importGalleryListToUptmpDb(strErr, null, getUploadGalleryList(), null)) {
                    // Code 12 makes handler dismiss the dialog and show strErr.
                    Message msg = new Message();
                    msg.what = 12;
                    msg.obj = strErr.toString();
                    handler.sendMessage(msg);
                    return;
                }
                //上传图集
                UptmpDbManager.getInstance(UploadActivity.this).uploadGallery(mApp, null, uploadType, isSyncToOrgan, getUploadGalleryList(), null, handler, strErr);

            }
        }).start();
    }

    /**
     * The hardware back key goes through backHandle too, so it closes the filter panel before
     * leaving.
     */
    @Override
    public void onBackPressed() {
        backHandle();
    }

    /**
     * Passes every key straight to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Paging listener for the YI_UPLOAD list. When the last visible row reaches the end and
     * loadFinishFlag allows it, it blocks further triggers, shows the footer and has a thread post
     * code 291 a second later. Example: with 13 rows and no footer, a last visible position of 12
     * gives 13, equal to the total, so loading starts.
     */
    public final class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            //当前所能看到的最后一个条目的索引，若数据有10条，
            //且当前能够看到9个条目，其中包含一个Footer，即一共会显示10个条目
            //则下面的值应当是9，从1开始计数
            int lastVisibleIndex = data_yi_upload_lv.getLastVisiblePosition() + 1;

            //lastVisibleIndex为所能看到的条目+1，而totalItemCount为实际条目+1，
            //当loadFinishFlag为false时表示不可加载新数据
            if (lastVisibleIndex == totalItemCount && loadFinishFlag) {
                // onScroll fires many times during one scroll, so clearing the flag first keeps a
                // single page request per trigger; initYtjSnapData sets it again from the page
                // result.
                loadFinishFlag = false;

                // The footer is added to both lists, while the 291 branch of handler removes it
                // only from the YI_UPLOAD list.
                data_wei_upload_lv.addFooterView(footer);
                data_yi_upload_lv.addFooterView(footer);
                // Waits one second on a plain thread, then posts 291 so the page load and the
                // list refresh happen on the handler's thread.
                new Thread() {
                    public void run() {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        Message msg = new Message();
                        msg.what = 291;
                        handler.sendMessage(msg);
                    }
                }.start();

            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Logs the scroll state only; paging is driven by onScroll.
            Log.i("加载状态", "---->" + scrollState);
        }
    }

    /**
     * Loads both tabs' data, the Ytj query first. With flag true the order matters:
     * initWtjSnapData clears allWtjGalleryList, so only what the second call adds stays there,
     * while allYtjGalleryList keeps entries from both calls.
     */
    private void initSnapData(boolean flag) {
        initYtjSnapData(flag);
        initWtjSnapData(flag);
    }

    //分页加载已提交图集，按上传记录分到已提交/未提交列表
    private void initYtjSnapData(boolean flag) {
        // flag true restarts paging from offset 0 with empty lists; flag false appends the page
        // after ytjFetchedCount.
        if (flag) {
            allYtjGalleryList.clear();
            filtYtjGalleryList.clear();
            ytjFetchedCount = 0;
        }
        List<Gallery> galleryList = new ArrayList<Gallery>();
        // A failed query shows a toast and returns before ytjFetchedCount and loadFinishFlag
        // change, so the next scroll trigger stays blocked until a reload.
        if (!GalleryDbManager.getInstance(this).getUploadSnapGalleryListFromDb(galleryList, new FilterBean(), false, strErr, true, ytjFetchedCount, SINGLE_LENGTH, flag)) {
            ToastUtil.showMsg(this, "数据获取失败！" + strErr.toString());
            return;
        }
        ytjFetchedCount += galleryList.size();
        // A page that brought no rows ends paging until the next reload.
        loadFinishFlag = !galleryList.isEmpty();

        // Sorting rule: an applied gallery goes to the Ytj list unless its first upload type is 1,
        // in which case it goes to the Wtj list; with no upload record it goes into both;
        // unapplied galleries go to the Wtj list. For example upload types 2 then 1 give Ytj, and
        // 1 then 2 give Wtj.
        for (int i = 0; i < galleryList.size(); i++) {
            if (galleryList.get(i).isApply()) {//已提交的
                Gallery gallery = galleryList.get(i);
                GalleryDbManager.getInstance(mContext).getGalleryUploadTypeList(gallery.getId(), gallery.getUploadTypeList(), strErr);//填充上传类型列表
                if (CollectionUtil.isNotEmpty(gallery.getUploadTypeList())) {
                    if (gallery.getUploadTypeList().get(0) != 1) {//首个上传类型不为1时放入已提交列表
                        allYtjGalleryList.add(gallery);
                    }else{
                        allWtjGalleryList.add(gallery);
                    }
                } else {
                    // 没有上传记录时两个列表都添加
                    allYtjGalleryList.add(gallery);
                    allWtjGalleryList.add(gallery);
                }

            } else {//未提交
                allWtjGalleryList.add(galleryList.get(i));
            }
        }

        //去掉未开始的问题表
        Iterator<Gallery> iterator = allWtjGalleryList.iterator();
        // Removes type 908 galleries whose task state is not 1 from the Wtj list, including any
        // kept there by earlier pages.
        while (iterator.hasNext()) {
            Gallery next = iterator.next();
            if (next.getGalleryType() == 908) {
                if (next.getTaskState() == 1) {
                    continue;
                } else {
                    iterator.remove();
                }
            }
        }
    }

    //分页加载未提交图集，按上传记录分到已提交/未提交列表
    private void initWtjSnapData(boolean flag) {
        // Both calls in this class pass true, so the list is emptied and the offset below, its
        // size, is always 0 here.
        if (flag) {
            allWtjGalleryList.clear();
            filtWtjGalleryList.clear();
        }
        List<Gallery> galleryList = new ArrayList<Gallery>();
        // Uses the same query as initYtjSnapData with the fifth argument false and the Wtj list
        // size as the offset; a failure shows a toast and leaves the lists as cleared above.
        if (!GalleryDbManager.getInstance(this).getUploadSnapGalleryListFromDb(galleryList, new FilterBean(), false, strErr, false, allWtjGalleryList.size(), SINGLE_LENGTH, flag)) {
            ToastUtil.showMsg(this, "数据获取失败！" + strErr.toString());
            return;
        }
        // Applies the same placement rule as initYtjSnapData, so a gallery from either query ends
        // up in the same list.
        for (int i = 0; i < galleryList.size(); i++) {
            if (galleryList.get(i).isApply()) {//已提交的
                Gallery gallery = galleryList.get(i);
                GalleryDbManager.getInstance(mContext).getGalleryUploadTypeList(gallery.getId(), gallery.getUploadTypeList(), strErr);//填充上传类型列表
                if (CollectionUtil.isNotEmpty(gallery.getUploadTypeList())) {
                    if (gallery.getUploadTypeList().get(0) != 1) {//首个上传类型不为1时放入已提交列表
                        allYtjGalleryList.add(gallery);
                    }else{
                        allWtjGalleryList.add(gallery);
                    }
                } else {
                    // 没有上传记录时两个列表都添加
                    allYtjGalleryList.add(gallery);
                    allWtjGalleryList.add(gallery);
                }

            } else {
                allWtjGalleryList.add(galleryList.get(i));
            }
        }

        //去掉未开始的问题表
        Iterator<Gallery> iterator = allWtjGalleryList.iterator();
        while (iterator.hasNext()) {
            Gallery next = iterator.next();
            if (next.getGalleryType() == 908) {
                if (next.getTaskState() == 1) {
                    continue;
                } else {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Redraws one tab from its filtered list: the WEI_UPLOAD tab rebuilds the two groups and the
     * expandable list, the YI_UPLOAD tab sets the plain list. An empty filtered list shows the
     * empty view with a tab-specific message.
     */
    private void setData(int type) {

        activity_data_upload_none.setVisibility(View.GONE);
        if (type == WEI_UPLOAD) {//待提交
            if (filtWtjGalleryList.size() != 0) {
                rl_upload_btn.setVisibility(View.VISIBLE);
                expandWeiUploadExlist.setVisibility(View.VISIBLE);
                if (wei_uploadAdapter == null) {
                    wei_uploadAdapter = new UploadAdapter(filtWtjGalleryList, mApp.getRoleId(), WEI_UPLOAD);
                } else {
                    wei_uploadAdapter.setGalleryList(filtWtjGalleryList, WEI_UPLOAD);
                }

                // The first call creates the group adapter and later calls give the existing one
                // new groups; both paths build the groups the same way.
                if (uploadWeiExAdapter == null) {
                    galleries.clear();
                    List<Gallery> galleriesWithoutDrone = new ArrayList<>();
                    List<Gallery> galleriesDrone = new ArrayList<>();
                    for (Gallery gallery : filtWtjGalleryList) {
                        gallery.isChoice = false;
                        // Type 909 with a null or empty fromId goes to the first group; type 909
                        // with a fromId and every type 907 go to the second. Galleries of other
                        // types land in neither group and so are not shown or selectable here.
                        if (gallery.getGalleryType() == 909) {
                            if (gallery.getFromId() == null || gallery.getFromId().equals("")) {
                                galleriesWithoutDrone.add(gallery);
                            } else {
                                galleriesDrone.add(gallery);
                            }
                        } else if (gallery.getGalleryType() == 907) {
                            galleriesDrone.add(gallery);
                        }
                    }

                    // The groups are always added in this order, so group position 0 is the
                    // 909-only group and position 1 the mixed one, which onChildClick relies on
                    // through galleries.get.
                    GroupGallery myGroupGallery = new GroupGallery();
                    myGroupGallery.setGalleries(galleriesWithoutDrone);
                    myGroupGallery.setGALLERY_TYPE(909);
                    myGroupGallery.setGroupName("我的随手拍");

                    GroupGallery droneGroupGallery = new GroupGallery();
                    droneGroupGallery.setGalleries(galleriesDrone);
                    droneGroupGallery.setGALLERY_TYPE(907);
                    droneGroupGallery.setGroupName("分享的随手拍");

                    galleries.add(myGroupGallery);
                    galleries.add(droneGroupGallery);

                    uploadWeiExAdapter = new UploadWeiExAdapter(this, mApp.getRoleId(), galleries);
                } else {
                    // 添加源数据
                    galleries.clear();
                    // Every pending gallery's isChoice is cleared while being grouped, so each
                    // redraw of this tab starts with nothing chosen.
                    List<Gallery> galleriesWithoutDrone = new ArrayList<>();
                    List<Gallery> galleriesDrone = new ArrayList<>();
                    for (Gallery gallery : filtWtjGalleryList) {
                        gallery.isChoice = false;
                        if (gallery.getGalleryType() == 909) {
                            if (gallery.getFromId() == null || gallery.getFromId().equals("")) {
                                galleriesWithoutDrone.add(gallery);
                            } else {
                                galleriesDrone.add(gallery);
                            }
                        } else if (gallery.getGalleryType() == 907) {
                            galleriesDrone.add(gallery);
                        }
                    }

                    GroupGallery myGroupGallery = new GroupGallery();
                    myGroupGallery.setGalleries(galleriesWithoutDrone);
                    myGroupGallery.setGALLERY_TYPE(909);
                    myGroupGallery.setGroupName("我的随手拍");

                    GroupGallery droneGroupGallery = new GroupGallery();
                    droneGroupGallery.setGalleries(galleriesDrone);
                    droneGroupGallery.setGALLERY_TYPE(907);
                    droneGroupGallery.setGroupName("分享的随手拍");

                    galleries.add(myGroupGallery);
                    galleries.add(droneGroupGallery);

                    uploadWeiExAdapter.setGroupGalleries(galleries);

                }

                // The adapter is set again on each call, and every group is then expanded, so
                // collapsed groups reopen after any refresh.
                expandWeiUploadExlist.setAdapter(uploadWeiExAdapter);
                //展开所有
                for (int i = 0; i < galleries.size(); i++) {
                    expandWeiUploadExlist.expandGroup(i);
                }
                expandWeiUploadExlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                        // Positions come from the expandable list: i is the group index into
                        // galleries and i1 the child index in that group.
                        GroupGallery groupGallery = galleries.get(i);
                        if (groupGallery != null) {
                            // Choosing inside one group clears the group flag and every choice in
                            // the other group, so a selection never spans both groups. For
                            // example, two choices in group 0 followed by a tap in group 1 leave a
                            // count of 1.
                            for (GroupGallery gallery : galleries) {
                                if (!gallery.equals(groupGallery)) {
                                    gallery.setSelect(false);
                                    List<Gallery> otherGalleries = gallery.getGalleries();
                                    if (otherGalleries != null) {
                                        for (Gallery data : otherGalleries) {
                                            data.isChoice = false;
                                        }
                                    }
                                }
                            }
                            // This local list shadows the field galleries and holds only the
                            // tapped group's children.
                            List<Gallery> galleries = groupGallery.getGalleries();
                            if (galleries != null) {
                                Gallery gallery = galleries.get(i1);
                                gallery.isChoice = !gallery.isChoice;
                            }
                            // The group's select flag is true only when every child is chosen
                            // after this tap.
                            boolean isSelectAll = true;
                            for (Gallery g : galleries) {
                                if (!g.isChoice) {
                                    isSelectAll = false;
                                }
                            }
                            groupGallery.setSelect(isSelectAll);
                        }
                        refreshChooseNum();
                        uploadWeiExAdapter.notifyDataSetChanged();
                        return true;
                    }
                });

                // The flat list adapter is kept in step with the filtered list even though
                // refreshUploadTypeView hides this list on the WEI_UPLOAD tab.
                data_wei_upload_lv.setAdapter(wei_uploadAdapter);
                // Toggles one flat list item and recomputes mIsSelAll over the whole filtered
                // list, stopping at the first unchosen entry.
                wei_uploadAdapter.setOnItemClickLitener(new UploadAdapter.OnItemClickLitener() {
                    @Override
                    public void onItemClick(int position) {
                        filtWtjGalleryList.get(position).isChoice = !filtWtjGalleryList.get(position).isChoice;
                        wei_uploadAdapter.notifyDataSetChanged();
                        mIsSelAll = true;
                        for (int i = 0; i < filtWtjGalleryList.size(); i++) {
                            if (!filtWtjGalleryList.get(i).isChoice) {
                                mIsSelAll = false;
                                break;
                            }
                        }
                        refreshSelAllView();//刷新全选图标
                    }
                });


            } else {
                // With nothing pending the submit bar and the list are hidden and the empty view
                // states that no data is pending.
                rl_upload_btn.setVisibility(View.GONE);
                expandWeiUploadExlist.setVisibility(View.GONE);
                activity_data_upload_none.setVisibility(View.VISIBLE);
                tv_data_upload_none_name.setText("您暂时没有待提交数据");
            }
        } else if (type == YI_UPLOAD) {//已提交
            // The submit bar is hidden on this tab whether or not it has rows.
            rl_upload_btn.setVisibility(View.GONE);
            if (filtYtjGalleryList.size() != 0) {
                data_yi_upload_lv.setVisibility(View.VISIBLE);
                // The adapter is created once and later given the new filtered list, since
                // filterAndSortData replaces the list object on every call.
                if (yi_uploadAdapter == null) {
                    yi_uploadAdapter = new UploadAdapter(filtYtjGalleryList, mApp.getRoleId(), YI_UPLOAD);
                } else {
                    yi_uploadAdapter.setGalleryList(filtYtjGalleryList, YI_UPLOAD);
                }
                data_yi_upload_lv.setAdapter(yi_uploadAdapter);
            } else {//没有已提交
                activity_data_upload_none.setVisibility(View.VISIBLE);
                data_yi_upload_lv.setVisibility(View.GONE);
                tv_data_upload_none_name.setText("您暂时没有已提交数据");
            }

        }
    }


}
