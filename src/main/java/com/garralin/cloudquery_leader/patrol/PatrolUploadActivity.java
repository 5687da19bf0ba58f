/*
 * Shows the user's patrol records in two tabs, pending and submitted, and uploads a chosen set of
 * pending records. onCreate reads a time window from the intent and loads the first page of
 * records from GalleryDbManager into the full lists. It then filters and sorts those into the
 * filtered lists, and the list adapters are built from the filtered lists. Selection lives in each
 * Gallery's isChoice flag and is read back through the grouped galleries list when an upload
 * starts. An upload copies the chosen rows into UptmpDbManager on a worker thread and reports back
 * through the handler. On the success message the handler marks the rows in the database, writes
 * upload records and reloads both tabs.
 */
package com.garralin.cloudquery_leader.patrol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.garralin.cloudquery_leader.gallery.upload.UploadAdapter;
import com.garralin.cloudquery_leader.gallery.upload.UploadWeiExAdapter;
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
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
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
 * Also serves as the click listener for the sort, filter-panel, reset and OK views registered in
 * initClick; those clicks are dispatched by id in onClick.
 */
public class PatrolUploadActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Error text buffer handed to every database call in this class; toasts show its whole
     * contents, and nothing in this class empties it.
     */
    private StringBuffer strErr = new StringBuffer();
    private int requestCode;
    private String jhid;
    private String xsrwid;
    /**
     * Time window passed to every record query; both are -1 when the intent carries no such extra.
     */
    private long startTime;
    private long endTime;
    /**
     * Page size for both record queries. It is static and not final, so an assignment anywhere
     * would change it for every instance.
     */
    private static int SINGLE_LENGTH = 13;

    /***布局相关***/
    private ImageView titleIvPlatform;
    //已上传任务
    private TextView tv_yi_upload;
    private LinearLayout activity_data_upload_none;
    private TextView tv_data_upload_none_name;
    //待上传任务
    private TextView tv_wei_upload;
    private ListView data_yi_upload_lv;
    private ListView data_wei_upload_lv;
    private ExpandableListView expandWeiUploadExlist;
    private LinearLayout rl_upload_btn;
    /***上传按钮***/
    private View footer;
    private View uploadMyView;
    private View uploadOrganView;
    private TextView tipView;
    private TextView emptyTipView;
    /***全选***/
    private LinearLayout upload_selectall;
    private ImageView upload_select_gray_iv;
    private ImageView upload_select_blue_iv;
    /***排序***/
    //排序――时间
    private LinearLayout filterTitleLl;
    private View sortTimeView;
    private TextView timeTv;
    private ImageView sortImgTime;
    /***筛选***/
    private View filterView;
    private FrameLayout filterFrame;
    private LinearLayout filterParentLl;
    private View filterKplxTop;
    private ImageView filterKplxIv;
    private TextView ytjTv;
    private TextView wtjTv;
    private LinearLayout snapKplxP;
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
    private TextView reset;
    private TextView ok;
    private TextView uploadNumTv;
    private TextView uploadTv;
    private RelativeLayout uploadWarringRl;
    private TextView uploadInfoContent;
    private TextView comformTv;
    private ImgLoseTipDialog loseTipDialog;
    /***排序、筛选、全选***/
    private FilterBean filterBean = new FilterBean();
    /**
     * Toggle views of the filter panel. On OK, the trimmed label of each selected view becomes a
     * filter string, so filterData only matches labels equal to a Gallery type or the word 其他.
     */
    private List<View> filterViews = new ArrayList<>();
    //待上传项目集合
    private List<Gallery> allWtjGalleryList = new ArrayList<>();
    //已上传项目集合
    private List<Gallery> allYtjGalleryList = new ArrayList<>();
    //处理完的已上传项目(排序,过滤)
    private List<Gallery> filtYtjGalleryList = new ArrayList<>();
    //处理完的待上传项目(排序,过滤)
    private List<Gallery> filtWtjGalleryList = new ArrayList<>();
    /**
     * Gate for paging the submitted list: the scroll listener starts a load only while it is true
     * and clears it at once; initYtjSnapData and onCreate set it again.
     */
    private boolean loadFinishFlag = false;
    /**
     * Number of rows the submitted query has returned so far, used as the offset of its next page;
     * a first load resets it to 0.
     */
    private int ytjFetchedCount = 0;
    /**
     * Groups shown in the expandable pending list. They hold the same Gallery objects as
     * filtWtjGalleryList, and getUploadGalleryList and refreshChooseNum read the selection from
     * here.
     */
    private List<GroupGallery> galleries = new ArrayList<>();
    //适配器
    private UploadAdapter wei_uploadAdapter;         //待上传
    private UploadAdapter yi_uploadAdapter;          //已上传
    private UploadWeiExAdapter uploadWeiExAdapter;
    private CommonAdapter popAdapter;

    /**
     * Set only after a successful upload; it makes the back key finish with RESULT_OK.
     */
    private boolean isUpload = false;
    private UploadDialog uploadDialog;
    /**
     * True when every row of the current filtered list is chosen; it drives the select-all icons.
     */
    private boolean mIsSelAll = true;
    private PopupWindow popupWindow;
    /**
     * Tab on screen: WEI_UPLOAD for pending, YI_UPLOAD for submitted. Every refresh method is
     * given this value to pick its lists.
     */
    private int mUploadType = WEI_UPLOAD;
    public static int WEI_UPLOAD = 1;
    private static int YI_UPLOAD = 2;
    private String upload_warring = " <font color=\"#333333\">【成果提交】默认提交到您的</font><font color=\"#4287FF\">单位云盘</font>" +
            "<font color=\"#333333\">，如果是通过工作组下发的任务则会提交到对应的</font><font color=\"#4287FF\">工作组云盘</font>" +
            "<font color=\"#333333\">，您可随时登录web端查看。</font>";

    /**
     * Filled by checkUpGroupImgs: rows whose every local image is lost, and rows with only some
     * lost.
     */
    private List<Gallery> noImgsGalleries = new ArrayList<>();
    private List<Gallery> havePartImgsGalleries = new ArrayList<>();

    private SurveyApp mApp;

    /**
     * True when the account has a non-empty institution; it enables the organisation upload view
     * and the sync dialogs.
     */
    private boolean isHaveOrgan;

    /**
     * 方法按照顺序执行！！
     * 1.展示页面元素（initView）
     * 2.设置事件（initClick）
     * 3.获取已上传数据（initYtjSnapData）
     * 4.获取待数据（initWtjSnapData）
     * 5.通过过滤筛选数据（filterAndSortData）
     * 6.展示数据（setData）
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol_upload);
        setTitle("提交外业成果");
        mApp = (SurveyApp) getApplication();
        setTitle("提交巡查案件");
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backHandle();
            }
        });

        // Must be computed before initView, which enables uploadOrganView from it.
        if (mApp.getMyAccount() != null && mApp.getMyAccount().institution != null && !mApp.getMyAccount().institution.equals(""))
            isHaveOrgan = true;
        else
            isHaveOrgan = false;
        requestCode = getIntent().getIntExtra("request_code", -1);
        jhid = getIntent().getStringExtra("jhid");
        xsrwid = getIntent().getStringExtra("xsrwid");
        startTime = getIntent().getLongExtra("startTime", -1);
        endTime = getIntent().getLongExtra("endTime", -1);
        //展示标题，未完成数据，列表等
        initView();
        //设置标题监听、未完成数据、列表监听、弹窗监听等
        initClick();
        //获取已完成和未完成数据
        initSnapData(true);
        //筛选并排序
        filterAndSortData(mUploadType);
        // Set after the first load, so the first scroll to the end of the submitted list tries one
        // more page even when initYtjSnapData cleared the flag because its first page was empty.
        loadFinishFlag = true;
        //设置已完成和未完成数据，列表和图表显示情况
        setData(mUploadType);
    }



    /**
     * Runs after the initializer of sortBeans even though that field is declared further down, so
     * the list exists here. The second entry, newest first, starts selected.
     */
    public PatrolUploadActivity() {

        sortBeans.add(new SortFilterBean("时间从远到近", false));
        sortBeans.add(new SortFilterBean("时间从近到远", true));
    }

    /**
     * 标题，未完成数据，列表等控件
     */
    private void initView() {
        // The lost-image dialog is created once; it cannot be closed by tapping outside or by the
        // back key.
        if (loseTipDialog == null) {
            loseTipDialog = new ImgLoseTipDialog(m_Activity);
            loseTipDialog.setCanceledOnTouchOutside(false);
            loseTipDialog.setCancelable(false);
        }

        titleIvPlatform = (ImageView) findViewById(R.id.title_iv_platform);
        // The platform icon is hidden here, so its click listener in initClick only fires if it is
        // shown again.
        titleIvPlatform.setVisibility(View.GONE);

        tv_wei_upload = (TextView) findViewById(R.id.tv_wei_upload);
        tv_yi_upload = (TextView) findViewById(R.id.tv_yi_upload);
        activity_data_upload_none = (LinearLayout) findViewById(R.id.activity_data_upload_none);
        tv_data_upload_none_name = (TextView) findViewById(R.id.tv_data_upload_name);

        View ybrwGroup = findViewById(R.id.actiivty_upload_ybrw_group);
        View ybrwDiv = findViewById(R.id.activity_upload_ybrw_divider);
        // Both views are hidden on every start of this screen.
        ybrwGroup.setVisibility(View.GONE);
        ybrwDiv.setVisibility(View.GONE);

        //已经提交
        data_yi_upload_lv = (ListView) findViewById(R.id.data_yi_upload_lv);
        //待提交
        data_wei_upload_lv = (ListView) findViewById(R.id.data_wei_upload_lv);
        expandWeiUploadExlist = (ExpandableListView) findViewById(R.id.expand_wei_upload_exlist);
        //加载更多数据
        footer = getLayoutInflater().inflate(R.layout.footer, null);
        data_yi_upload_lv.addFooterView(footer);
        // The scroll listener drives paging of the submitted list; while a page loads, the footer
        // is shown as the loading row and message 291 of the handler removes it.
        data_yi_upload_lv.setOnScrollListener(new ScrollListener());
        data_yi_upload_lv.removeFooterView(footer);

        rl_upload_btn = (LinearLayout) findViewById(R.id.rl_upload_btn);
        //提交到我的
        uploadMyView = findViewById(R.id.activity_data_upload_my);
        //提交到组织
        uploadOrganView = findViewById(R.id.activity_data_upload_organ);
        tipView = (TextView) findViewById(R.id.activity_upload_tip);

        tipView.setText("声明：同步数据保存在个人云盘，提交至单位的数据保存在单位云盘，其他单位和个人均无法查看");

        emptyTipView = (TextView) findViewById(R.id.tv_upload_tip);

        emptyTipView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);

        // The organisation upload view is clickable only when isHaveOrgan is true, so the order in
        // onCreate matters.
        uploadOrganView.setEnabled(isHaveOrgan);

        upload_selectall = (LinearLayout) findViewById(R.id.upload_select);
        upload_select_gray_iv = (ImageView) findViewById(R.id.upload_gray_iv);
        upload_select_blue_iv = (ImageView) findViewById(R.id.upload_blue_iv);
        //排序时间
        filterTitleLl = (LinearLayout) findViewById(R.id.filter_title_ll);
        sortTimeView = findViewById(R.id.activity_upload_time);
        timeTv = (TextView) findViewById(R.id.time_tv);
        sortImgTime = (ImageView) findViewById(R.id.sort_img_time);

        filterView = findViewById(R.id.activity_upload_filter);
        filterView.setVisibility(View.GONE);
        filterFrame = (FrameLayout) findViewById(R.id.filter_frame);
        filterParentLl = (LinearLayout) findViewById(R.id.filter_parent_ll);
        filterKplxTop = findViewById(R.id.activity_upload_filter_kplx_top);
        filterKplxIv = (ImageView) findViewById(R.id.activity_upload_filter_kplx_iv);

        // The order of these additions fixes the order in which selected labels are collected into
        // the filter list on OK.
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
        reset = (TextView) findViewById(R.id.reset);
        ok = (TextView) findViewById(R.id.ok);

        uploadNumTv = (TextView) findViewById(R.id.upload_num_tv);
        uploadTv = (TextView) findViewById(R.id.upload_tv);
    }

    /**
     * The submitted pass must run first. It also appends to allWtjGalleryList, and with true
     * initWtjSnapData then empties that list before its own query. Only the pending query's rows
     * stay there, while the submitted list keeps rows from both queries.
     */
    private void initSnapData(boolean isFrist) {
        initYtjSnapData(isFrist);
        initWtjSnapData(isFrist);
    }

    /**
     * Binds the filtered list of the given tab to its views, or shows the empty message when that
     * list has no rows. For the pending tab it rebuilds the groups on every call and clears every
     * row's isChoice, so any refresh through here drops the current selection.
     */
    private void setData(int uploadType) {
        activity_data_upload_none.setVisibility(View.GONE);
        if (uploadType == WEI_UPLOAD) {
            //待提交
            if (filtWtjGalleryList.size() != 0) {
                rl_upload_btn.setVisibility(View.VISIBLE);
                expandWeiUploadExlist.setVisibility(View.VISIBLE);
                if (wei_uploadAdapter == null)
                    wei_uploadAdapter = new UploadAdapter(filtWtjGalleryList, mApp.getRoleId(), WEI_UPLOAD);
                else
                    wei_uploadAdapter.setGalleryList(filtWtjGalleryList, WEI_UPLOAD);

                // Rows of type 909 with an empty or null fromId go to the first group. Those with
                // a fromId, and rows of type 907, go to the second group, and any other type goes
                // to neither. Only the first group is added to galleries, so the expandable list
                // shows one group.
                if (uploadWeiExAdapter == null) {
                    galleries.clear();
                    List<Gallery> galleriesCreate = new ArrayList<>();
                    List<Gallery> galleriesShare = new ArrayList<>();
                    for (Gallery gallery : filtWtjGalleryList) {
                        gallery.isChoice = false;
                        if (gallery.getGalleryType() == 909) {
                            if (gallery.getFromId() == null || gallery.getFromId().equals("")) {
                                galleriesCreate.add(gallery);
                            } else {
                                galleriesShare.add(gallery);
                            }
                        } else if (gallery.getGalleryType() == 907) {
                            galleriesShare.add(gallery);
                        }
                    }
                    GroupGallery groupGallery1 = new GroupGallery();
                    groupGallery1.setGalleries(galleriesCreate);
                    groupGallery1.setGALLERY_TYPE(909);
                    groupGallery1.setGroupName("我的巡查");
                    GroupGallery groupGallery2 = new GroupGallery();
                    groupGallery2.setGalleries(galleriesShare);
                    groupGallery2.setGALLERY_TYPE(907);
                    groupGallery2.setGroupName("分享的随手拍");
                    galleries.add(groupGallery1);
                    uploadWeiExAdapter = new UploadWeiExAdapter(PatrolUploadActivity.this, mApp.getRoleId(), galleries);
                } else {
                    // Same grouping as in the branch above, handed to the existing adapter instead
                    // of a new one.
                    galleries.clear();
                    List<Gallery> galleriesCreate = new ArrayList<>();
                    List<Gallery> galleriesShare = new ArrayList<>();
                    for (Gallery gallery : filtWtjGalleryList) {
                        gallery.isChoice = false;
                        if (gallery.getGalleryType() == 909) {
                            if (gallery.getFromId() == null || gallery.getFromId().equals("")) {
                                galleriesCreate.add(gallery);
                            } else {
                                galleriesShare.add(gallery);
                            }
                        } else if (gallery.getGalleryType() == 907) {
                            galleriesShare.add(gallery);
                        }
                    }
                    GroupGallery groupGallery1 = new GroupGallery();
                    groupGallery1.setGalleries(galleriesCreate);
                    groupGallery1.setGALLERY_TYPE(909);
                    groupGallery1.setGroupName("我的巡查");
                    GroupGallery groupGallery2 = new GroupGallery();
                    groupGallery2.setGalleries(galleriesShare);
                    groupGallery2.setGALLERY_TYPE(907);
                    groupGallery2.setGroupName("分享的随手拍");
                    galleries.add(groupGallery1);
                    uploadWeiExAdapter.setGroupGalleries(galleries);
                }
                expandWeiUploadExlist.setAdapter(uploadWeiExAdapter);
                // Every group starts expanded, so its rows are visible without tapping the group
                // header.
                for (int i = 0; i < galleries.size(); i++) {
                    expandWeiUploadExlist.expandGroup(i);
                }
                expandWeiUploadExlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        // Selection is kept inside one group: a click clears the rows and group
                        // flag of every other group, then toggles the clicked row. The clicked
                        // group is flagged selected only when all its rows are chosen. Example: in
                        // a group of three with two chosen, clicking the third makes all three
                        // chosen and sets the group flag.
                        GroupGallery groupGalleryClick = galleries.get(groupPosition);
                        if (groupGalleryClick != null) {
                            //单选
                            for (GroupGallery groupGallery : galleries) {
                                if (!groupGallery.equals(groupGalleryClick)) {
                                    groupGallery.setSelect(false);
                                    List<Gallery> galleryList = groupGallery.getGalleries();
                                    if (galleryList != null) {
                                        for (Gallery gallery : galleryList) {
                                            gallery.isChoice = false;
                                        }
                                    }
                                }

                            }
                            //项目点击
                            List<Gallery> galleryList = groupGalleryClick.getGalleries();
                            if (galleryList != null) {
                                Gallery gallery = galleryList.get(childPosition);
                                gallery.isChoice = !gallery.isChoice;
                            }

                            //组是否全选
                            boolean isSelectAll = true;
                            for (Gallery gallery : galleryList) {
                                if (!gallery.isChoice) {
                                    isSelectAll = false;
                                }
                            }
                            groupGalleryClick.setSelect(isSelectAll);
                        }
                        // Updates the chosen count, which is counted from galleries, before the
                        // adapter redraws.
                        refreshChooseNum();
                        uploadWeiExAdapter.notifyDataSetChanged();
                        // Returning true consumes the click, so the list does no further handling
                        // of it.
                        return true;
                    }
                });
                data_wei_upload_lv.setAdapter(wei_uploadAdapter);
                wei_uploadAdapter.setOnItemClickLitener(new UploadAdapter.OnItemClickLitener() {
                    @Override
                    public void onItemClick(int position) {
                        // Toggles one row of the flat pending list. mIsSelAll ends true only if no
                        // row is left unchosen, and the loop stops at the first unchosen row.
                        filtWtjGalleryList.get(position).isChoice = !filtWtjGalleryList.get(position).isChoice;
                        wei_uploadAdapter.notifyDataSetChanged();
                        mIsSelAll = true;
                        for (int i = 0; i < filtWtjGalleryList.size(); i++) {
                            if (!filtWtjGalleryList.get(i).isChoice) {
                                mIsSelAll = false;
                                break;
                            }
                        }
                        refreshSelAllView();
                    }
                });
            } else {
                // With no pending rows the upload buttons and the grouped list are hidden and the
                // empty message names the pending tab.
                rl_upload_btn.setVisibility(View.GONE);
                expandWeiUploadExlist.setVisibility(View.GONE);
                activity_data_upload_none.setVisibility(View.VISIBLE);
                tv_data_upload_none_name.setText("您暂时没有待提交数据");
            }
        } else if (uploadType == YI_UPLOAD) {
            // The upload buttons are hidden on the submitted tab whether or not it has rows.
            rl_upload_btn.setVisibility(View.GONE);
            //已提交
            if (filtYtjGalleryList.size() != 0) {
                data_yi_upload_lv.setVisibility(View.VISIBLE);
                if (yi_uploadAdapter == null)
                    yi_uploadAdapter = new UploadAdapter(filtYtjGalleryList, mApp.getRoleId(), YI_UPLOAD);
                else
                    yi_uploadAdapter.setGalleryList(filtYtjGalleryList, YI_UPLOAD);

                data_yi_upload_lv.setAdapter(yi_uploadAdapter);
            } else {
                activity_data_upload_none.setVisibility(View.VISIBLE);
                data_yi_upload_lv.setVisibility(View.GONE);
                tv_data_upload_none_name.setText("您暂时没有已提交数据");
            }
        }
    }

    //筛选
    private List<Gallery> filterData(List<Gallery> galleries, FilterBean filterBean) {
        // Returns a new list and leaves the input as it is. With no filters every row is kept.
        // Otherwise a row is kept when a filter equals its type, or when 其他 is chosen and its type
        // is none of the ten listed. The break adds each row once, and rows with a null type never
        // pass a non-empty filter. Example: filters 耕地保护 and 其他 keep rows typed 耕地保护 or 自定义, but
        // drop a 农房审批 row.
        List<Gallery> fileGallerys = new ArrayList<>();
        if (CollectionUtil.isEmpty(filterBean.getFilters())) {
            fileGallerys.addAll(galleries);
        } else {
            for (Gallery gallery : galleries) {
                for (String filter : filterBean.getFilters()) {
                    String galleryType = gallery.getType();
                    if (filter != null && galleryType != null) {
                        if (filter.equals("其他")) {
                            if (!galleryType.equals("实地调研") && !galleryType.equals("检查督导") && !galleryType.equals
                                    ("农房审批") && !galleryType.equals("批后监管") && !galleryType.equals("耕地保护") &&
                                    !galleryType.equals("整治项目跟踪") && !galleryType.equals("土地违法巡查") &&
                                    !galleryType.equals("矿山违法巡查") && !galleryType.equals("地质灾害隐患点巡查") &&
                                    !galleryType.equals("测量标志点巡查")) {
                                fileGallerys.add(gallery);
                                break;
                            }
                        } else if (filter.equals(galleryType)) {
                            fileGallerys.add(gallery);
                            break;
                        }
                    }
                }
            }
        }

        return fileGallerys;
    }

    /**
     * Refilters the tab's full list into a new list object, sorts it and stores it in the field,
     * then recomputes the select-all flag. The clear empties the previous list object first, so
     * anything still holding that object sees it empty until it is given the new list.
     */
    private void filterAndSortData(int uploadType) {
        if (uploadType == WEI_UPLOAD) {
            filtWtjGalleryList.clear();
            List<Gallery> filtWtjGalleryList = filterData(allWtjGalleryList, filterBean);
            this.filtWtjGalleryList = filtWtjGalleryList;
            sortData(filtWtjGalleryList, filterBean);
            // The flag stays true for an empty list, since the loop has nothing to check. Example:
            // three rows with the second unchosen give false after two checks.
            mIsSelAll = true;
            for (Gallery gallery : this.filtWtjGalleryList) {
                if (gallery.isChoice == false) {
                    mIsSelAll = false;
                    break;
                }
            }
            refreshSelAllView();
        } else {
            filtYtjGalleryList.clear();
            List<Gallery> filtYtjGalleryList = filterData(allYtjGalleryList, filterBean);
            this.filtYtjGalleryList = filtYtjGalleryList;
            sortData(filtYtjGalleryList, filterBean);

            mIsSelAll = true;
            for (Gallery gallery : this.filtYtjGalleryList) {
                if (gallery.isChoice == false) {
                    mIsSelAll = false;
                    break;
                }
            }
            refreshSelAllView();
        }
    }

    /**
     * Wires the views found by initView, so initView must run first; it also finds the upload
     * notice views itself.
     */
    private void initClick() {
        titleIvPlatform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PlatformActivity.class);
                startActivity(intent);
            }
        });
        upload_selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first and then copied to each filtered pending row; on the
                // submitted tab only the icons change.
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

        tv_wei_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tab switch starts fresh. A new FilterBean drops filters and sort and the sort
                // icon is reset. Every row of the tab's full list is unchosen before it is
                // refiltered and rebound.
                mUploadType = WEI_UPLOAD;
                refreshUploadTypeView();
                filterBean = new FilterBean();
                refreshSortTimeIv();
                for (Gallery gallery : allWtjGalleryList) {
                    gallery.isChoice = false;
                }
                filterAndSortData(mUploadType);
                setData(mUploadType);

            }
        });

        tv_yi_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUploadType = YI_UPLOAD;
                refreshUploadTypeView();
                filterBean = new FilterBean();
                refreshSortTimeIv();
                for (Gallery gallery : allYtjGalleryList) {
                    gallery.isChoice = false;
                }
                filterAndSortData(mUploadType);
                setData(mUploadType);
            }
        });

        // uploadMyView uploads with type 1 and uploadOrganView with type 2, each after a confirm
        // dialog and each with isOrgan false.
        uploadMyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadToMyWithoutSyn();
            }
        });

        uploadOrganView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadToOrganWithoutSyn();
            }
        });

        sortTimeView.setOnClickListener(this);
        filterView.setOnClickListener(this);
        filterFrame.setOnClickListener(this);
        // Consumes touches that land on the panel itself so they do not reach filterFrame, whose
        // click closes the panel.
        filterParentLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return true;
            }
        });
        filterKplxTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Folds or unfolds the list of type labels and swaps the arrow icon to match.
                if (snapKplxP.getVisibility() == View.VISIBLE) {
                    snapKplxP.setVisibility(View.GONE);
                    filterKplxIv.setImageResource(R.drawable.arror_down);
                } else {
                    snapKplxP.setVisibility(View.VISIBLE);
                    filterKplxIv.setImageResource(R.drawable.arror_up);
                }
            }
        });
        for (final View view : filterViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A label only toggles its own selected state here; nothing is filtered until
                    // OK.
                    view.setSelected(!view.isSelected());
                }
            });
        }
        reset.setOnClickListener(this);
        ok.setOnClickListener(this);
        uploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes by the type of the first chosen row; see uploadToCould.
                uploadToCould();
            }
        });

        uploadWarringRl = (RelativeLayout) findViewById(R.id.upload_warring_rl);
        uploadInfoContent = (TextView) findViewById(R.id.upload_info_content);
        comformTv = (TextView) findViewById(R.id.comform_tv);
        comformTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the upload notice and stores false under fristUpload in the FRISTACTION
                // preferences.
                uploadWarringRl.setVisibility(View.GONE);
                SharedPrefrencesUtil.saveData(mContext, "FRISTACTION", "fristUpload", false);
            }
        });
    }

    /**
     * Common entry for the upload buttons. It stops with a toast when the login is offline, when
     * there is no network, or when nothing is chosen, checked in that order. If
     * GalleryDbManager.isUploadTips is true for the chosen rows, the upload waits for the confirm
     * button of a LogoffDialog; otherwise it starts at once.
     */
    private void upload(final int type, final boolean isOrgan) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(this.mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(this.mContext)) {
            ToastUtil.showMsg(this.mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        int sgetUploadGalleryList = this.getUploadGalleryList().size();
        if (sgetUploadGalleryList == 0) {
            ToastUtil.showMsg(this.mContext, "请先选择要上传的数据！");
            return;
        }

        if (GalleryDbManager.getInstance(PatrolUploadActivity.this.mContext).isUploadTips(getUploadGalleryList())) {
            LogoffDialog logoffDlg = new LogoffDialog(PatrolUploadActivity.this.mContext, null, "有部分随手拍未采集实地照片,\n是否提交？", 2);
            logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                @Override
                public void setConfirm(LogoffDialog dialog) {
                    logoffDlg.dismiss();
                    // type and isOrgan reach UptmpDbManager.uploadGallery unchanged.
                    uploadData(type, isOrgan);
                }

                @Override
                public void setcancel(LogoffDialog dialog) {
                    dialog.dismiss();
                }
            });
            logoffDlg.show();
            logoffDlg.setWH(0.9, 0.23);
        } else {
            uploadData(type, isOrgan);
        }
    }

    private void uploadData(final int type, final boolean isOrgan) {
        // The progress dialog cannot be cancelled and hides its cancel text, so it stays until a
        // handler case dismisses it.
        uploadDialog = new UploadDialog(mContext);
        String uploadToStr = "云端";
        String str = " <font color=\"#333333\">打包上传至</font><font color=\"#fa5148\">" + uploadToStr + "</font>";
        uploadDialog.setTitle(Html.fromHtml(str));
        uploadDialog.isShowSize(true);
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadDialog.setCancelTvVisible(false);
        // The database work runs on a new thread; results come back only as handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The chosen rows are first imported into the temporary upload store; if that
                // fails, message 12 carries the error text and no upload is started.
                if (!UptmpDbManager.getInstance(PatrolUploadActivity.this).importGalleryListToUptmpDb(strErr, null, getUploadGalleryList(), null)) {
                    //失败
                    Message message = new Message();
                    message.what = 12;
                    message.obj = strErr.toString();
                    handler.sendMessage(message);
                    return;
                }

                UptmpDbManager dbManager = UptmpDbManager.getInstance(PatrolUploadActivity.this);
                // The handler is handed to uploadGallery; cases 11, 12 and 13 below are the
                // messages this class reacts to.
                dbManager.uploadGallery(mApp, null, type, isOrgan, getUploadGalleryList(), null, handler, strErr);
            }
        }).start();
    }

    /**
     * Built during construction on the main thread, so its messages are handled there and the view
     * updates in it run on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11://成功
                    // The selection is read before anything reloads, because setData clears
                    // isChoice and the reload replaces the Gallery objects.
                    List<Gallery> newGallerys = getUploadGalleryList();
                    for (int i = 0; i < newGallerys.size(); i++) {
                        // Each chosen row is marked applied and has its draw-shape flag cleared;
                        // type 908 also gets task state 1, and every row gets drone state 2 with
                        // the current time. A failure in any of the first three steps stops the
                        // handling with a toast and leaves the tabs unreloaded. A failure of the
                        // last only shows a toast while the loop goes on.
                        if (!GalleryDbManager.getInstance(PatrolUploadActivity.this).updateIsApplyByID(newGallerys.get(i).getId(), true,
                                strErr)) {
                            uploadDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        if (!GalleryDbManager.getInstance(PatrolUploadActivity.this).updateIsDrawShapeByID(newGallerys.get(i).getId(), false, strErr)) {
                            uploadDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        if (newGallerys.get(i).getGalleryType() == 908) {
                            if (!GalleryDbManager.getInstance(PatrolUploadActivity.this).updateGalleryTaskState(newGallerys.get(i).getId(), 1, strErr)) {
                                uploadDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                        }

                        if (!GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime("", newGallerys.get(i).getId(), 2, System.currentTimeMillis(), strErr)) {
                            uploadDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // msg.obj holds an Integer here. State 1 writes a record whose new id is the
                    // row's own id. State 2 takes the new id from the OrgNetBackEntity with the
                    // same old id. Either way type 908 records 3 instead of the state, and any
                    // other state writes no record.
                    int state = (int) msg.obj;
                    if (state == 1) {
                        for (Gallery gallery : newGallerys) {
                            UploadRecordBean record;
                            if (gallery.getGalleryType() == 908) {
                                record = new UploadRecordBean(gallery.getId(), 3, "" + System.currentTimeMillis(), gallery.getId());

                            } else {
                                record = new UploadRecordBean(gallery.getId(), state, "" + System.currentTimeMillis(), gallery.getId());
                            }
                            if (!GalleryDbManager.getInstance(mContext).addUploadGalleryRecord(record, strErr)) {
                                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else if (state == 2) {
                        List<OrgNetBackEntity> tmpNetEntityList = UptmpDbManager.getInstance(mContext).getEntities();
                        if (tmpNetEntityList != null && tmpNetEntityList.size() != 0) {
                            for (Gallery gallery : newGallerys) {
                                // A row with no matching entity gets no record; the break stops at
                                // the first match.
                                for (OrgNetBackEntity bean : tmpNetEntityList) {
                                    if (bean.getOldId().equals(gallery.getId())) {
                                        UploadRecordBean record;
                                        if (gallery.getGalleryType() == 908) {
                                            record = new UploadRecordBean(gallery.getId(), 3, "" + System.currentTimeMillis(), bean.getNewId());
                                        } else {
                                            record = new UploadRecordBean(gallery.getId(), state, "" + System.currentTimeMillis(), bean.getNewId());
                                        }
                                        if (!GalleryDbManager.getInstance(mContext).addUploadGalleryRecord(record, strErr)) {
                                            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Reloads the first page of both tabs from the database, then rebuilds the
                    // lists and the chosen count before closing the dialog.
                    initSnapData(true);
                    filterAndSortData(mUploadType);
                    setData(mUploadType);
                    refreshChooseNum();
                    uploadDialog.dismiss();
                    //提交任务
                    Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT)
                            .show();
                    isUpload = true;
                    break;
                case 12://失败
                    // Sent when the import fails and handled the same way for any other sender;
                    // the dialog closes and no row state changes.
                    uploadDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "上传失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();

                    break;
                case 13:
                    // arg1 and arg2 carry the current position and the total for the progress
                    // dialog.
                    int position = msg.arg1;
                    int totalSize = msg.arg2;
                    uploadDialog.updateProgress(position, totalSize);
                    break;
                // Sent by the scroll listener to append the next submitted page. The
                // submitted adapter is given the list again because filterAndSortData replaces the
                // list object instead of refilling it.
                case 291:
                    initYtjSnapData(false);
                    filterAndSortData(mUploadType);
                    data_yi_upload_lv.removeFooterView(footer);
                    if (wei_uploadAdapter != null) {
                        wei_uploadAdapter.notifyDataSetChanged();
                    }
                    if (yi_uploadAdapter != null) {
                        yi_uploadAdapter.setGalleryList(filtYtjGalleryList, YI_UPLOAD);
                        yi_uploadAdapter.notifyDataSetChanged();
                    }

                    break;

            }
        }

    };

    /**
     * Listens to the submitted list only; reaching its last row starts one delayed page load
     * through the handler.
     */
    public final class ScrollListener implements android.widget.AbsListView.OnScrollListener {

        //滚动到底部时加载更多已提交数据
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Last visible position plus one equals totalItemCount only when the final item,
            // footer included, is on screen. Example: 13 items with the last visible at position
            // 12 gives 13 == 13.
            if (data_yi_upload_lv.getLastVisiblePosition() + 1 == totalItemCount) {
                // The flag is cleared before the load starts, so repeated onScroll calls at the
                // bottom cannot start a second load. It is set again after a page that brought
                // rows.
                if (loadFinishFlag == true) {
                    loadFinishFlag = false;
                    // The one footer view is added to both lists here, and message 291 removes it
                    // from the submitted list.
                    data_wei_upload_lv.addFooterView(footer);
                    data_yi_upload_lv.addFooterView(footer);
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                // Waits one second on this thread before posting, so the main
                                // thread is not blocked by the pause.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The page is read and shown by message 291 on the handler.
                            Message msg = new Message();
                            msg.what = 291;
                            handler.sendMessage(msg);
                        }
                    }.start();
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //          加载状态
            Log.i("加载状态", "---->" + scrollState);
        }
    }

    /**
     * Only the first chosen row decides the route. Types 909 and 907 confirm and upload with type
     * 2 and isOrgan true, type 908 confirms and uploads with type 2 and isOrgan false, and any
     * other type does nothing.
     */
    private void uploadToCould() {
        //是否选中上传数据
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        Gallery gallery = getUploadGalleryList().get(0);
        if (gallery.getGalleryType() == 909
                || gallery.getGalleryType() == 907) {
            uploadToOrganWithSyn();
        } else if (gallery.getGalleryType() == 908) {
            uploadToWorkSpaceSyn();
        }
    }

    /**
     * 提交到我的
     */
    private void uploadToMy() {
        // With an institution, a checkbox dialog asks whether to sync to it, and OK uploads with
        // type 1 using the checkbox state as isOrgan; without one it uploads with type 1 and false
        // at once.
        if (isHaveOrgan) {
            AlertDialog dialog2 = new AlertDialog.Builder(mContext).setView(R.layout.chose_other_syn_dialog_layout).create();
            dialog2.show();
            TextView titleTv = (TextView) dialog2.findViewById(R.id.title_tv);
            ImageView choseIv = (ImageView) dialog2.findViewById(R.id.chose_iv);
            TextView contentTv = (TextView) dialog2.findViewById(R.id.content_tv);
            TextView okTv = (TextView) dialog2.findViewById(R.id.ok_tv);
            TextView cancelTv = (TextView) dialog2.findViewById(R.id.cancel_tv);
            contentTv.setText(Html.fromHtml(" <font color=\"#333333\">同步上传到单位云</font><font color=\"#fa5148\">(单位：" + mApp.getMyAccount().institution + ")</font>"));
            choseIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    choseIv.setSelected(!choseIv.isSelected());
                }
            });
            okTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog2.dismiss();
                    // The checkbox image's selected state, toggled by its own click, is the only
                    // input of this dialog.
                    if (choseIv.isSelected()) {
                        upload(1, true);
                    } else {
                        upload(1, false);
                    }
                }
            });
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog2.dismiss();
                }
            });
        } else {
            upload(1, false);
        }
    }



    /**
     * Confirms in a full-width dialog, then uploads with type 1 and isOrgan false; cancel does
     * nothing more.
     */
    private void uploadToMyWithoutSyn() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        GwContentWrapDialog gwdialog = new GwContentWrapDialog(mContext, "工作组", "工作组可查看提交的任务！");
        gwdialog.show();
        // The width is set after show from the display width, so the dialog spans the screen.
        WindowManager.LayoutParams params = gwdialog.getWindow().getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();  //屏幕分辨率宽度
        params.width = screenWidth;

        gwdialog.getWindow().setAttributes(params);
        gwdialog.setLeftButtonText("取消");
        gwdialog.setRightButtonText("确定");
        gwdialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
                gwdialog.dismiss();

            }

            @Override
            public void onRightButtonClick() {
                gwdialog.dismiss();
                upload(1, false);
            }
        });
    }

    /**
     * 提交到组织
     */
    private void uploadToOrgan() {
        // Same flow as uploadToMy, with upload type 2; the dialog text does not name the
        // institution.
        if (isHaveOrgan) {
            AlertDialog dialog2 = new AlertDialog.Builder(mContext).setView(R.layout.chose_other_syn_dialog_layout).create();
            dialog2.show();
            TextView titleTv = (TextView) dialog2.findViewById(R.id.title_tv);
            ImageView choseIv = (ImageView) dialog2.findViewById(R.id.chose_iv);
            TextView contentTv = (TextView) dialog2.findViewById(R.id.content_tv);
            TextView okTv = (TextView) dialog2.findViewById(R.id.ok_tv);
            TextView cancelTv = (TextView) dialog2.findViewById(R.id.cancel_tv);
            String institution = mApp.getMyAccount().institution;
            contentTv.setText("同步上传到单位云?");
            choseIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    choseIv.setSelected(!choseIv.isSelected());
                }
            });
            okTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog2.dismiss();
                    if (choseIv.isSelected()) {
                        upload(2, true);
                    } else {
                        upload(2, false);
                    }
                }
            });
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog2.dismiss();
                }
            });
        } else {
            upload(2, false);
        }
    }

    /**
     * 提交巡查拍照（同步）
     */
    private void uploadToOrganWithSyn() {
        // Confirms, then uploads with type 2 and isOrgan true; reached from uploadToCould for
        // types 909 and 907.
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        String str = " <font color=\"#333333\">" + "是否提交巡查拍照" + "</font>";

        GwContentWrapDialog gwdialog = new GwContentWrapDialog(mContext, "", Html.fromHtml(str));
        gwdialog.show();
        WindowManager.LayoutParams params = gwdialog.getWindow().getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();  //屏幕分辨率宽度
        params.width = screenWidth;

        gwdialog.getWindow().setAttributes(params);
        gwdialog.setLeftButtonText("取消");
        gwdialog.setRightButtonText("确定");
        gwdialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
                gwdialog.dismiss();

            }

            @Override
            public void onRightButtonClick() {
                gwdialog.dismiss();
                upload(2, true);
            }
        });
    }

    /**
     * 提交巡查拍照（不同步）
     */
    private void uploadToOrganWithoutSyn() {
        // Same dialog as uploadToOrganWithSyn, but the upload passes isOrgan false.
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        String str = " <font color=\"#333333\">" + "是否提交巡查拍照" + "</font>";

        GwContentWrapDialog gwdialog = new GwContentWrapDialog(mContext, "", Html.fromHtml(str));
        gwdialog.show();
        WindowManager.LayoutParams params = gwdialog.getWindow().getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();  //屏幕分辨率宽度
        params.width = screenWidth;

        gwdialog.getWindow().setAttributes(params);
        gwdialog.setLeftButtonText("取消");
        gwdialog.setRightButtonText("确定");
        gwdialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
                gwdialog.dismiss();

            }

            @Override
            public void onRightButtonClick() {
                gwdialog.dismiss();
                upload(2, false);
            }
        });
    }

    /**
     * 提交外业成果上传至云端
     */
    private void uploadToWorkSpaceSyn() {
        // Confirms, then uploads with type 2 and isOrgan false; reached from uploadToCould for
        // type 908.
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        GwContentWrapDialog gwdialog = new GwContentWrapDialog(mContext, "提交外业成果", "是否将任务上传到云端？");
        gwdialog.show();
        WindowManager.LayoutParams params = gwdialog.getWindow().getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();  //屏幕分辨率宽度
        params.width = screenWidth;

        gwdialog.getWindow().setAttributes(params);
        gwdialog.setLeftButtonText("取消");
        gwdialog.setRightButtonText("确定");
        gwdialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
                gwdialog.dismiss();

            }

            @Override
            public void onRightButtonClick() {
                gwdialog.dismiss();
                upload(2, false);
            }
        });
    }

    /**
     * An open filter panel is closed first and the screen stays. After a successful upload the
     * screen finishes with RESULT_OK and an empty intent; otherwise the base back handling runs.
     * super.onBackPressed reaches BaseActivity, not the override below, so there is no loop
     * through backHandle.
     */
    private void backHandle() {
        if (filterFrame.getVisibility() == View.VISIBLE) {
            filterFrame.setVisibility(View.GONE);
        } else {
            if (isUpload) {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void showComfrimDlg(String content, String title, LogoffDialog.OnDialogListener listener) {
        // Mode 1 dialog with 否 and 是 as button labels and the given listener; setWH is called with
        // 0.85 and 0.22 after show.
        LogoffDialog dialog = new LogoffDialog(mContext, title, content, 1);
        dialog.setOnDialogListener(listener);
        dialog.setOperateStr("否", "是");
        dialog.show();
        dialog.setWH(0.85, 0.22);
    }

    //检查待上传项目的本地图片是否丢失
    private void checkUpGroupImgs(List<Gallery> galleryList) {
        // A media row counts as lost when its local path is empty or points to no file, and it
        // still has a server path. A file missing with no server path is not counted, and a
        // gallery with no media is skipped.
        if (galleryList != null && galleryList.size() != 0) {
            noImgsGalleries.clear();
            havePartImgsGalleries.clear();
            for (Gallery gallery : galleryList) {
                List<Media> mediaList = new ArrayList<>();
                GalleryDbManager.getInstance(mContext).getLocalMediaListByGalleryIdFromDb(gallery.getId(), mediaList, strErr);
                List<Media> loseMediaList = new ArrayList<>();
                for (Media media : mediaList) {
                    //本地文件不存在且有服务端路径
                    if ((TextUtils.isEmpty(media.getLocalPath()) || !new File(media.getLocalPath()).exists())
                            && !TextUtils.isEmpty(media.getServerpath())) {
                        loseMediaList.add(media);
                    }
                }
                if (loseMediaList.size() == 0) {
                    continue;
                }
                // Example: three media all lost puts the gallery in noImgsGalleries, deletes its
                // media records, resets task state to 0 and saves it; one of three lost only lists
                // it in havePartImgsGalleries.
                if (loseMediaList.size() == mediaList.size()) {
                    noImgsGalleries.add(gallery);
                    GalleryDbManager.getInstance(mContext).deleteMediaByGalleryId(gallery.getId(), strErr);
                    gallery.setTaskState(0);
                    GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, true, strErr);
                } else {
                    havePartImgsGalleries.add(gallery);
                }
            }
        }
    }

    //删除本地文件丢失的图片记录
    private void dealPartImgsGallery(Gallery gallery) {
        // Uses the same lost test as checkUpGroupImgs and deletes each lost media record by id; a
        // gallery with nothing lost is left unchanged.
        List<Media> mediaList = new ArrayList<>();
        GalleryDbManager.getInstance(mContext).getLocalMediaListByGalleryIdFromDb(gallery.getId(), mediaList, strErr);
        List<Media> loseMediaList = new ArrayList<>();
        for (Media media : mediaList) {
            if ((TextUtils.isEmpty(media.getLocalPath()) || !new File(media.getLocalPath()).exists())
                    && !TextUtils.isEmpty(media.getServerpath())) {
                loseMediaList.add(media);
            }
        }
        if (loseMediaList.size() == 0) {
            return;
        }
        for (Media media : loseMediaList) {
            GalleryDbManager.getInstance(mContext).deleteMediaByID(media.getId(), null, media.getGalleryOrDailyTaskId(), false, false, strErr);
        }
    }

    //已提交的数据
    private void initYtjSnapData(boolean isFrist) {
        // Loads one page for the submitted tab. With isFrist true both submitted lists are emptied
        // first. The page offset is the number of rows already fetched and the page size is
        // SINGLE_LENGTH. For example, the first page uses offset 0 and the next uses 13.
        if (isFrist) {
            allYtjGalleryList.clear();
            filtYtjGalleryList.clear();
            ytjFetchedCount = 0;
        }
        List<Gallery> tmpGalleryList = new ArrayList<Gallery>();
        boolean isTrue = GalleryDbManager.getInstance(this).getUploadSnapGalleryListFromDb(tmpGalleryList, startTime, endTime, new FilterBean(), false, strErr, true, ytjFetchedCount, SINGLE_LENGTH, isFrist);
        if (!isTrue) {
            ToastUtil.showMsg(this, "数据获取失败！" + strErr.toString());
        } else {
            ytjFetchedCount += tmpGalleryList.size();
            // A page that brought no rows ends paging until the next reload.
            loadFinishFlag = !tmpGalleryList.isEmpty();
            //先分
            for (int i = 0; i < tmpGalleryList.size(); i++) {
                // A row not yet applied goes to pending. An applied row loads its upload types
                // from the database: a first type of 1 puts it in pending, any other first type in
                // submitted. With no recorded type it goes in both lists.
                if (tmpGalleryList.get(i).isApply() == true) {
                    Gallery tempGallery = tmpGalleryList.get(i);

                    //从数据库读取上传类型列表
                    GalleryDbManager.getInstance(mContext).getGalleryUploadTypeList(tempGallery.getId(), tempGallery.getUploadTypeList(), strErr);

                    if (CollectionUtil.isNotEmpty(tempGallery.getUploadTypeList())) {
                        int type = tempGallery.getUploadTypeList().get(0);
                        if (type == 1) {
                            allWtjGalleryList.add(tmpGalleryList.get(i));
                        } else {
                            allYtjGalleryList.add(tmpGalleryList.get(i));
                        }
                    } else {
                        allYtjGalleryList.add(tmpGalleryList.get(i));
                        allWtjGalleryList.add(tmpGalleryList.get(i));
                    }
                } else {
                    allWtjGalleryList.add(tmpGalleryList.get(i));
                }
            }

            // Drops type 908 rows from pending unless their task state is 1; removal through the
            // iterator keeps the loop valid while the list shrinks.
            Iterator<Gallery> iterator = allWtjGalleryList.iterator();
            while (iterator.hasNext()) {
                Gallery gallery = iterator.next();
                if (gallery.getGalleryType() == 908 && gallery.getTaskState() != 1) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        backHandle();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void refreshSelAllView() {
        // Exactly one of the two icons is visible: blue when every row is chosen, gray otherwise.
        if (mIsSelAll) {
            upload_select_blue_iv.setVisibility(View.VISIBLE);
            upload_select_gray_iv.setVisibility(View.GONE);
        } else {
            upload_select_blue_iv.setVisibility(View.GONE);
            upload_select_gray_iv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until initView has found the count view.
     */
    public void setUploadNum(int num) {
        if (uploadNumTv != null) {
            uploadNumTv.setText("选择：" + num);
        }
    }

    private void refreshChooseNum() {
        // Counts chosen rows across the groups in galleries, not across the flat filtered list.
        int chooseNum = 0;
        if (CollectionUtil.isNotEmpty(galleries)) {
            for (GroupGallery gallery : galleries) {
                List<Gallery> galleryList = gallery.getGalleries();
                if (galleryList != null) {
                    for (Gallery gallery1 : galleryList) {
                        if (gallery1.isChoice) {
                            chooseNum++;
                        }
                    }
                }
            }
        }
        setUploadNum(chooseNum);
    }

    private void refreshUploadTypeView() {
        // Colours, backgrounds and enabled state mark the current tab. The tab being shown is
        // disabled, so tapping it again does nothing. The pending tab shows the grouped list and
        // upload buttons, while the submitted tab shows its list and the sort bar.
        if (mUploadType == WEI_UPLOAD) {
            tv_yi_upload.setTextColor(Color.parseColor("#2F86FA"));
            tv_wei_upload.setTextColor(Color.parseColor("#FFFFFF"));
            tv_wei_upload.setBackgroundResource(R.drawable.left_1);
            tv_yi_upload.setBackgroundResource(R.drawable.right_2);
            tv_wei_upload.setEnabled(false);
            tv_yi_upload.setEnabled(true);
            rl_upload_btn.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //排序时间
            case R.id.activity_upload_time:
                // Tapping the time sort flips direction while the field is already time, starting
                // from ASC when the field was unset or f_name. Example: unset gives ASC, then
                // DESC, then ASC again. The field is set to time afterwards in every case.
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
                filterBean.setSortField(FilterBean.SortField.f_lastmodifytime);
                // Resorts the current filtered list in place without refiltering; setData then
                // rebinds it and clears the selection.
                sortData(mUploadType);
                setData(mUploadType);
                break;
            case R.id.activity_upload_filter:
                // Before opening, every label is unselected and then reselected from the saved
                // filters, so toggles left by closing the panel without OK are dropped.
                if (filterFrame.getVisibility() == View.GONE) {
                    if (filterBean != null) {
                        for (View v : filterViews) {
                            v.setSelected(false);
                        }
                        List<String> filters = filterBean.getFilters();
                        if (filters != null) {
                            for (String s : filters) {
                                for (View v : filterViews) {
                                    if (s.equals(((TextView) v).getText().toString().trim())) {
                                        v.setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    filterFrame.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.filter_frame:
                // Tapping the dim area closes the panel without applying the toggles.
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            case R.id.reset:
                // Only clears the toggles; filters change only when OK is pressed.
                for (View v : filterViews) {
                    v.setSelected(false);
                }
                break;
            case R.id.ok:
                // Collects the trimmed label of each selected view in filterViews order, stores
                // them, closes the panel and refilters; an empty list means no filtering.
                List<String> filters = new ArrayList<>();
                for (View v : filterViews) {
                    if (v.isSelected()) {
                        filters.add(((TextView) v).getText().toString().trim());
                    }
                }
                filterBean.setFilters(filters);
                filterFrame.setVisibility(View.GONE);
                filterAndSortData(mUploadType);
                setData(mUploadType);
                break;
            default:
                break;
        }
    }

    private void refreshSortTimeIv() {
        // Shows the descending icon after a tab switch, whatever sort the new FilterBean holds.
        sortImgTime.setImageResource(R.mipmap.drop);
    }

    /**
     * Shows the two sort choices in a full-screen popup placed through PopupWindowUtil with a y
     * offset of 2 and Gravity.BOTTOM.
     */
    private void showPopupWindow(View parent) {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout, null);
        RecyclerView popRecycler = (RecyclerView) popView.findViewById(R.id.pop_recycler);
        LinearLayout llDisPop = (LinearLayout) popView.findViewById(R.id.ll_dis_pop);
        llDisPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        popAdapter = new CommonAdapter<SortFilterBean>(mContext, SortFilterBean.class, R.layout.item_pop_layout) {
            @Override
            protected void convert(CommonViewHolder holder, final SortFilterBean bean, int position) {
                View itemLayout = holder.getView(R.id.item_layout);
                TextView nameTv = (TextView) holder.getView(R.id.name_tv);
                itemLayout.setSelected(bean.isSelected);
                nameTv.setText(bean.name);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (SortFilterBean sortFilterBean : sortBeans) {
                            // Exactly one choice ends up selected, matched by name; the popup
                            // closes after a 200 ms timer so the new highlight is drawn first.
                            sortFilterBean.isSelected = sortFilterBean.name.equals(bean.name) ? true : false;
                        }
                        popAdapter.notifyDataSetChanged();

                        Observable.timer(200L, TimeUnit.MILLISECONDS).compose(RxJavaUtil.<Long>transformerToMain()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long o) throws Exception {
                                popupWindow.dismiss();
                            }
                        });

                    }
                });
            }
        };
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popRecycler.setAdapter(popAdapter);
        popAdapter.setItems(sortBeans);
        popupWindow.setFocusable(true);
        int yOffsetMargin = 2;
        int gravity = Gravity.BOTTOM;
        PopupWindowUtil.showAsDropDown(popupWindow, parent, 0, yOffsetMargin, gravity);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs however the popup closes, including a tap on the blank area, and applies
                // whichever choice is selected, newest first by default. Only the direction is set
                // here, so sortData reorders only when sortField is already f_lastmodifytime.
                if (sortBeans != null) {
                    for (SortFilterBean sortBean : sortBeans) {
                        if (sortBean.isSelected) {
                            timeTv.setText(sortBean.name);
                            sortImgTime.setImageResource(R.drawable.v_arrow_task_blue_down);
                            if (sortBean.name.equals("时间从远到近")) {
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
     * Sorts the filtered list of the given tab with the current filterBean.
     */
    private void sortData(int uploadType) {
        if (uploadType == WEI_UPLOAD) {
            sortData(filtWtjGalleryList, filterBean);
        } else {
            sortData(filtYtjGalleryList, filterBean);
        }
    }

    //排序
    private void sortData(List<Gallery> sortGalleryList, FilterBean filterBean) {
        // Sorts in place and only by last modify time; any other field, or a direction that is
        // neither ASC nor DESC, keeps the order. The strings from StringUtil.getString are
        // compared with String.compareTo, so "9" sorts after "10". Collections.sort is stable, so
        // equal times keep their filtered order.
        Comparator c = null;
        if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
            if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                c = new Comparator<Gallery>() {
                    @Override
                    public int compare(Gallery galleryDB, Gallery gallery) {
                        String a = StringUtil.getString(galleryDB.getLastModifyTime(), "null", "");
                        String b = StringUtil.getString(gallery.getLastModifyTime(), "null", "");
                        return a.compareTo(b);
                    }
                };
            } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                c = new Comparator<Gallery>() {
                    @Override
                    public int compare(Gallery galleryDB, Gallery gallery) {
                        String a = StringUtil.getString(galleryDB.getLastModifyTime(), "null", "");
                        String b = StringUtil.getString(gallery.getLastModifyTime(), "null", "");
                        return b.compareTo(a);
                    }
                };
            } else {
                return;
            }
            Collections.sort(sortGalleryList, c);
        }
    }

    /**
     * One popup choice: its label, which onDismiss also compares to pick the direction, and
     * whether it is the chosen one.
     */
    private static class SortFilterBean {
        public String name;
        public boolean isSelected;

        public SortFilterBean(String name, boolean isSelected) {
            this.name = name;
            this.isSelected = isSelected;
        }
    }

    private List<SortFilterBean> sortBeans = new ArrayList<>();

    private List<Gallery> getUploadGalleryList() {
        // Builds a new list of chosen rows in group order on each call; it is empty when nothing
        // is chosen.
        List<Gallery> uploadGalleryList = new ArrayList<Gallery>();
        for (GroupGallery groupGallery : galleries) {
            List<Gallery> galleryList = groupGallery.getGalleries();
            if (galleryList != null) {
                for (Gallery gallery : galleryList) {
                    if (gallery.isChoice) {
                        uploadGalleryList.add(gallery);
                    }
                }
            }
        }
        return uploadGalleryList;
    }

    /**
     * Loads one pending page at an offset equal to the pending list's current size, so 0 on a
     * first load after the clear. Rows are split as in initYtjSnapData, then the pending list is
     * pruned.
     */
    private void initWtjSnapData(boolean isFrist) {
        if (isFrist) {
            allWtjGalleryList.clear();
            filtWtjGalleryList.clear();
        }
        List<Gallery> tmpGalleryList = new ArrayList<Gallery>();
        boolean isTrue = GalleryDbManager.getInstance(this).getUploadSnapGalleryListFromDb(tmpGalleryList, startTime, endTime, new FilterBean(), false, strErr, false, allWtjGalleryList.size(), SINGLE_LENGTH, isFrist);
        if (!isTrue) {
            ToastUtil.showMsg(this, "数据获取失败！" + strErr.toString());
        } else {
            //先分
            for (int i = 0; i < tmpGalleryList.size(); i++) {
                if (tmpGalleryList.get(i).isApply() == true) {
                    Gallery tempGallery = tmpGalleryList.get(i);

                    //从数据库读取上传类型列表
                    GalleryDbManager.getInstance(mContext).getGalleryUploadTypeList(tempGallery.getId(), tempGallery.getUploadTypeList(), strErr);

                    if (CollectionUtil.isNotEmpty(tempGallery.getUploadTypeList())) {
                        int type = tempGallery.getUploadTypeList().get(0);
                        if (type == 1) {
                            allWtjGalleryList.add(tmpGalleryList.get(i));
                        } else {
                            allYtjGalleryList.add(tmpGalleryList.get(i));
                        }
                    } else {
                        allYtjGalleryList.add(tmpGalleryList.get(i));
                        allWtjGalleryList.add(tmpGalleryList.get(i));
                    }
                } else {
                    allWtjGalleryList.add(tmpGalleryList.get(i));
                }
            }

            Iterator<Gallery> iterator = allWtjGalleryList.iterator();
            while (iterator.hasNext()) {
                // Removes type 908 rows not in task state 1 and rows with an empty type. A row
                // with neither shape nor shape1 stays only if a square can be built from a
                // positive lon and lat. A zero or negative value in either counts as no position.
                Gallery gallery = iterator.next();
                if (gallery.getGalleryType() == 908 && gallery.getTaskState() != 1) {
                    iterator.remove();
                    continue;
                }
                if (TextUtils.isEmpty(gallery.getType())) {
                    iterator.remove();
                    continue;
                }
                if(TextUtils.isEmpty(gallery.getShape())&&(TextUtils.isEmpty(gallery.getShape1()))){
                    if (gallery.getLon() > 0 && gallery.getLat() > 0) {
                        //点图形转面，以点为中心生成正方形
                        double r = 4.496605206422906e-05;//外接圆半径，单位度
                        double x,y;
                        double jj;//角度
                        Coordinate[] coordinates = new Coordinate[5];
                        GeometryFactory factory = new GeometryFactory();
                        for (int j = 0; j < 4; j++) {
                            jj = (j / 4.0 + 0.125) * Math.PI * 2.0;
                            x = r * Math.cos(jj);
                            y = r * Math.sin(jj);
                            coordinates[j] = new Coordinate(gallery.getLon() + x, gallery.getLat() + y);
                        }
                        // A LinearRing must be closed, so the fifth coordinate repeats the first.
                        coordinates[4] = coordinates[0];
                        LinearRing linearRing = factory.createLinearRing(coordinates);
                        Polygon m = factory.createPolygon(linearRing,null);
                        WKTReader wktReader = new WKTReader();
                        String shape = null;
                        try {
                            // The polygon's WKT from toString is parsed and printed again; if
                            // parsing fails, shape stays null and the row is removed.
                            shape = wktReader.read(String.valueOf(m)).toText();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if(!TextUtils.isEmpty(shape)) {
                            gallery.setShape(shape);
                        }else{
                            iterator.remove();
                        }
                    }else{
                        iterator.remove();
                    }
                }

            }
        }
    }
}
