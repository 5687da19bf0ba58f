/*
 * Runs a quick-snap gallery list screen. It loads galleries from the local database in pages of 20
 * for the current type, filter, search text and collect flag. When the list is not empty, the user
 * is logged in online and the network is up, it also fetches drone times for each new page and
 * marks galleries whose drone time has moved forward. The galleries list, the shared error buffer
 * and filterBean carry state between loads. The sort popup rewrites filterBean and calls
 * initDatas. Separate popups and dialogs handle sharing, PDF sending, location permission and
 * yes/no confirmation.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.gallery.adapter.TaskLocAdapter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.permission.util.PermissionUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import app.recycler.CommonAdapter;

import o5.i_2;
import o5.j_2;
import o5.k_2;

import r5.b_2;

import u5.f_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * UI manager that also acts as a click listener, holding the paged gallery list, the task-name
 * list and the popup windows of one screen.
 */
public class QuickSnapMgr extends BaseUIMgr implements View.OnClickListener {


    /**
     * Galleries shown so far; each loaded page is appended here, and its size divided by 20 gives
     * the next page index.
     */
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * Error text buffer shared by the database and drone-time calls, some of which run on worker
     * threads; its text is shown to the user when a call reports failure.
     */
    StringBuffer error = new StringBuffer();
    /**
     * Gallery type passed to the page query in loadMoreDatas.
     */
    private int CURRENT_TYPE = 1009;//当前展示的图集类型
    /**
     * Task names currently shown by taskLocAdapter, kept in step with the database by
     * refreshTaskNames.
     */
    private List<TaskNameBean> taskNames = new ArrayList<>();
    /**
     * Query filter read by loadMoreDatas; the sort popup sets its sort order when it closes.
     */
    private FilterBean filterBean = new FilterBean();
    private Boolean isCollect = false;
    /**
     * Set inside the page query to the isCollect value that query used.
     */
    private boolean organCollect = false;
    /**
     * Sort options shown in the sort popup; tapping a row leaves only the row with that name
     * selected.
     */
    private List<SortFilterBean> sortBeans = new ArrayList<>();
    private TextView snapTimeTv;
    private d5.a_2 loadMoreAdapter;
    private TaskLocAdapter taskLocAdapter;
    private PopupWindow popupWindow;
    PopupWindow popupShareWindow;
    private ImageView sortImgTime;
    private GwEditText et_searchkey;
    private CommonAdapter snapAdapter;
    private CommonAdapter popAdapter;
    private View popView;
    /**
     * Recomputed at the start of each showSharePopupWindow call and read by its archive click
     * handler.
     */
    boolean hasCloud,hasShape;
    /**
     * Progress dialog created on first use and reused for each drone-time request.
     */
    private ProgressDialog mProgress;


    /**
     * One row of the sort popup; its name doubles as its identity when selecting a row and when
     * choosing the sort order.
     */
    private static class SortFilterBean{
        public String name;
        public boolean isSelected;
        public SortFilterBean(String name,boolean isSelected){
            this.name = name;
            this.isSelected = isSelected;
        }
    }

    /**
     * loadMoreDatas hands each query's returned handle to this object through c().
     */
    private r5.a_2 compositeDisposable;
    /**
     * Returns true when fine location is not granted, after showing a dialog that offers to open
     * the system settings; returns false and shows nothing when it is granted.
     */
    private boolean isSetLocatePermission(){
        boolean hasLogoffDisplay = false;
        boolean isLocatePermission = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if(!isLocatePermission) {
            LogoffDialog logoffDialog = new LogoffDialog(mContext, null, "App需要您的手机定位权限来进行定位\n否则无法正常运行,是否授权？", 2);
            logoffDialog.setOperateStr("退出","去授权");
            logoffDialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                @Override
                public void setConfirm(LogoffDialog dialog) {
                    dialog.dismiss();
                    // The confirm button only opens the app settings page, so a later call must
                    // check the permission again.
                    PermissionUtils.startAndroidSettings(mContext);
                }
                @Override
                public void setcancel(LogoffDialog dialog) {
                    dialog.dismiss();
                }
            });
            logoffDialog.setCanceledOnTouchOutside(false);
            logoffDialog.show();
            logoffDialog.setWH(0.95,0.23);
            hasLogoffDisplay=true;
        }
        return hasLogoffDisplay;
    }



    /**
     * Loads the next page of 20 galleries. In online mode it first fetches drone times for the
     * page, then appends the page to galleries and updates both adapters. On failure it only ends
     * the loading state and shows the error.
     */
    private void loadMoreDatas(){
        // Page index from the rows already held, for example 40 galleries give page 2. Integer
        // division also gives 2 for 45, so a partly filled list asks for the same page again.
        int pager = galleries.size() / 20;
        b_2 disposable = i_2.f(new k_2<List<Gallery>>() {
            @Override
            public void subscribe(j_2<List<Gallery>> emitter) throws Exception {
                List<Gallery> moreGalls = new ArrayList<>();
                // A result of -1 means failure, with the reason written into error.
                int result = GalleryDbManager.getInstance(mContext).getGalleryListFromDb(CURRENT_TYPE, moreGalls, filterBean,
                        et_searchkey.getText().toString().trim(), isCollect, pager, error);
                organCollect = isCollect;
                if (result != -1) {
                    emitter.onNext(moreGalls);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable(error.toString()));
                }
            }
        }).c(RxJavaUtil.transformerToMain()).C(new f_2<List<Gallery>>() {

            @Override
            public void accept(List<Gallery> moreGalls) throws Exception {
                //根据在线登录状态、网络是否可用，判断是否获取无人机时间
                if (galleries.size() == 0 || !mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)){//如果使用离线登录或者网络不可用则直接展示图集数据
                    loadMoreAdapter.loadingComplete();
                    // Only a full page of exactly 20 keeps load-more on; for example, 13 rows mean
                    // the end was reached.
                    if (moreGalls.size() != 20) {
                        loadMoreAdapter.setLoadMore(false);
                    } else {
                        loadMoreAdapter.setLoadMore(true);
                    }
                    galleries.addAll(moreGalls);
                    snapAdapter.setItems(galleries);
                    loadMoreAdapter.notifyDataSetChanged();
                    Log.i("haha", "accept: " + galleries.size() + ", " + moreGalls.size());
                    //提示用户离线登录状态
                    if(!mApp.isOnlineLogin()){//离线登录
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    }else{//网络不可用
                        if(!ConnectUtil.isNetworkConnected(mContext)){//在线登录并判断网络不可用
                            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                        }
                    }
                }else{//如果使用在线登录并且网络可用，则获取无人机时间;
                    // Filled by getDroneTime with server drone times keyed by gallery id; values
                    // are read back as text and parsed.
                    HashMap<String, Long> hashMap = new HashMap<>();
                    HashMap<String, String> stepMap = new HashMap<>();
                    // Comma-joined ids of this page: ids a, b and c become "a,b,c" once the
                    // trailing comma is removed below.
                    final StringBuilder finalIds = new StringBuilder();
                    final StringBuilder finalApplyIds = new StringBuilder();
                    for (Gallery gallery : moreGalls) {
                        finalIds.append(gallery.getId());
                        finalIds.append(",");
                        if (gallery.isApply()) {
                            finalApplyIds.append(gallery.getId());
                            finalApplyIds.append(",");
                        }
                    }
                    if (finalIds.length() > 0) {
                        finalIds.deleteCharAt(finalIds.length() - 1);
                    }
                    if (finalApplyIds.length() > 0) {
                        finalApplyIds.deleteCharAt(finalApplyIds.length() - 1);
                    }
                    // The progress dialog is made non-cancelable so the user cannot act on the
                    // list while drone times load.
                    if (mProgress == null){
                        mProgress= new ProgressDialog(mContext);
                    }
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setMessage("请稍后...");
                    mProgress.show();
                            // The drone-time request runs on a worker thread; its result and the
                            // dialog dismissal are handed back to the UI thread below.
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    boolean bResult = mApp.getSurveyLogic().getDroneTime(finalIds.toString(), hashMap, error);
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()){
                                                mProgress.dismiss();
                                            }
                                            // When the request fails, the page is not appended and
                                            // load-more stays as it was, so the same page index is
                                            // requested next time.
                                            if (bResult && true) {
                                                for (Gallery gallery : moreGalls) {
                                                    // An id missing from hashMap is passed as the text
                                                    // "null" together with the default 0L. A gallery is
                                                    // marked updated only when the server time is later
                                                    // than the stored one.
                                                    if (gallery.getDroneTime() < StringUtil.getLong(String.valueOf(hashMap.get(gallery.getId())), 0L)) {
                                                        gallery.setDroneState(1);//更新无人机状态为有更新
                                                        gallery.setDroneTime(StringUtil.getLong(String.valueOf(hashMap.get(gallery.getId())), 0L));
                                                        // Stores the new state and time, clears the applied
                                                        // flag, and stamps the current time as the last
                                                        // change, so the local database matches the updated
                                                        // in-memory gallery.
                                                        GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(null, gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(), error);
                                                        //更新后，将无人机时间更新、设置为未申请
                                                        if (GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), false, error)) {
                                                            gallery.setApply(false);
                                                        }
                                                        //将本地图集中变化时间变更；并修改日期
                                                        if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error)) {
                                                            Log.e("haha", "backBtnClick: " + String.valueOf(error));
                                                        }
                                                    }
                                                }
                                                loadMoreAdapter.loadingComplete();
                                                if (moreGalls.size() != 20) {
                                                    loadMoreAdapter.setLoadMore(false);
                                                } else {
                                                    loadMoreAdapter.setLoadMore(true);
                                                }
                                                galleries.addAll(moreGalls);
                                                snapAdapter.setItems(galleries);
                                                loadMoreAdapter.notifyDataSetChanged();
                                            } else {
                                                loadMoreAdapter.loadingComplete();
                                                ToastUtil.showMsgInCenterLong(mContext, error.toString());
                                            }
                                        }
                                    });
                                }
                            });
                }
            }
        }, new f_2<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Query failures end the loading indicator and show the message carried by the
                // Throwable.
                loadMoreAdapter.loadingComplete();
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        compositeDisposable.c(disposable);
    }

    /**
     * Merges the database task names into taskNames by name, keeping the existing bean objects.
     * For example, old [A,B] and new [B,C] first become [A,B,C], then [B,C]. If the query fails,
     * nothing changes.
     */
    private void refreshTaskNames() {
        List<TaskNameBean> newNames = new ArrayList<>();
        if(GalleryDbManager.getInstance(mContext).getAllTaskTypes(newNames,error)){
            boolean isChanged = false;
            // A name repeated in newNames is added only once, because the first copy is already in
            // taskNames when the second is checked.
            for(TaskNameBean newName : newNames){
                boolean isExist = false;
                for(TaskNameBean oldName : taskNames){
                    if(oldName.getTaskName().equals(newName.getTaskName())){
                        isExist = true;
                        break;
                    }
                }
                //图集库中包含有传入的任务名,新增
                if(!isExist){
                    taskNames.add(newName);
                    isChanged = true;
                }
            }

            // The iterator's remove is used because removing from taskNames inside a for-each loop
            // would throw ConcurrentModificationException.
            Iterator<TaskNameBean> oldIterator = taskNames.iterator();
            while(oldIterator.hasNext()){
                TaskNameBean oldName = oldIterator.next();
                boolean isExist = false;
                for(TaskNameBean newName : newNames){
                    if(oldName.getTaskName().equals(newName.getTaskName())){
                        isExist = true;
                        break;
                    }
                }
                //图集库中不包含传入的任务名,删除
                if(!isExist){
                    oldIterator.remove();
                    isChanged = true;
                }
            }

            // The adapter is refreshed only when a name was added or removed.
            if(isChanged) {
                taskLocAdapter.updateData(taskNames);
            }
        }
    }

    /**
     * loadMoreDatas reads the search box text at query time, so no text is passed here.
     */
    private void searchByName(){
        initDatas();
    }

    /**
     * Offers the PDF at pdfPath to other apps through the system share chooser.
     */
    private void sharePdf(String pdfPath){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        File pdf =  new File(pdfPath);
        // A content Uri of the app's file provider: a plain file Uri may not leave the app on
        // Android 7 and later.
        Uri uri = FileProvider.getUriForFile(mContext, PhotoPickerActivity.FILE_PROVIDER_AUTHORITY, pdf);


        // NEW_TASK lets the chooser start from a non-activity context, and the read grant lets the
        // receiving app open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri); // uri为要分享的文件的Uri

        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));

        intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        Intent chooser = Intent.createChooser(intent, "分享");
        mContext.startActivity(chooser);
    }

    /**
     * Shows a yes/no dialog with the given text; the caller's listener decides what each button
     * does.
     */
    private void showComfrimDlg(String content, LogoffDialog.OnDialogListener listener){
        LogoffDialog logoffDialog = new LogoffDialog(mContext, null, content, 2);
        logoffDialog.setOnDialogListener(listener);
        logoffDialog.setOperateStr("否","是");
        logoffDialog.show();
        logoffDialog.setWH(0.85,0.22);
    }

    /**
     * Shows the sort option list below parent. Tapping a row selects it and closes the popup. Any
     * dismissal, including a tap on the dimmed area, applies the selected option and reloads.
     */
    private void showPopupWindow(View parent){
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout, null);
        RecyclerView rv = contentView.findViewById(R.id.pop_recycler);
        LinearLayout linearDispoop = contentView.findViewById(R.id.ll_dis_pop);
        linearDispoop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        popAdapter = new CommonAdapter<SortFilterBean>(mContext,SortFilterBean.class,R.layout.item_pop_layout) {
            @Override
            protected void convert(CommonViewHolder holder, SortFilterBean bean, int position) {
                View item_layout = holder.getView(R.id.item_layout);
                TextView name_tv = (TextView) holder.getView(R.id.name_tv);
                item_layout.setSelected(bean.isSelected);
                name_tv.setText(bean.name);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection is by name equality, so every row with the tapped name is
                        // marked and all others are cleared.
                        for(SortFilterBean b : sortBeans){
                            b.isSelected = b.name.equals(bean.name);
                        }
                        popAdapter.notifyDataSetChanged();
                        i_2.G(200, TimeUnit.MILLISECONDS).c(RxJavaUtil.transformerToMain()).B(new f_2<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                popupWindow.dismiss();
                            }
                        });
                    }
                });
            }
        };
        // A full-screen popup whose transparent area is ll_dis_pop, so tapping outside the list
        // reaches that view's dismiss listener.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        rv.setAdapter(popAdapter);
        popAdapter.setItems(sortBeans);
        // 设置点击窗口外边窗口消失
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow,parent, 0,2, Gravity.BOTTOM);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, even when the selection did not change, so each close
                // triggers initDatas. Only the first selected row is used.
                if(sortBeans != null) {
                    for (SortFilterBean sortBean : sortBeans) {
                        if (sortBean.isSelected) {
                            snapTimeTv.setText(sortBean.name);
                            sortImgTime.setImageResource(R.drawable.v_arrow_task_blue_down);
                            // Only the option "时间从远到近" gives ascending order; any other name gives
                            // descending.
                            if(sortBean.name.equals("时间从远到近")){
                                filterBean.setSort(FilterBean.SortInfo.ASC);
                            }else {
                                filterBean.setSort(FilterBean.SortInfo.DESC);
                            }
                            initDatas();
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the full-screen share popup for one gallery. The archive row fills the inner list with
     * PDF items, the gallery row opens ShareActivity, and a tap on the background closes the
     * popup.
     */
    private void showSharePopupWindow(View view, final Gallery gallery){
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView share_pdf_select = popView.findViewById(R.id.iv_share_archive);
        View share_pdf_select_layout = popView.findViewById(R.id.ly_share_archive);
        ImageView share_gallery_select = popView.findViewById(R.id.iv_share_gallery);
        View share_gallery_layout = popView.findViewById(R.id.ly_share_gallery);
        View share_refresh_select_layout = popView.findViewById(R.id.ly_refresh);
        View share_template_select_layout = popView.findViewById(R.id.ly_template);
        //recyclerView
        RecyclerView recyclerViewShare = popView.findViewById(R.id.recycler_view_share);
        recyclerViewShare.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        Button mComfirmBtn = popView.findViewById(R.id.btn_confirm);

        hasCloud = false;
        hasShape = false;
        // hasCloud can become true only if the gallery has a non-empty shape and a request id, the
        // saved cloud query is found, and one of its services has state 1.
        if(gallery.getShape() != null && !gallery.getShape().equals("")){
            hasShape = true;
            if(!TextUtils.isEmpty(gallery.getRequestId())) {
                CloudServiceRoot mCloudServiceRoot = new CloudServiceRoot();
                mCloudServiceRoot.setRequestId(gallery.getRequestId());
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(mCloudServiceRoot,error)){
                    if (CollectionUtil.isNotEmpty(mCloudServiceRoot.getCloudServices())) {
                        for (CloudService cs : mCloudServiceRoot.getCloudServices()) {
                            if (cs.state == 1) {
                                hasCloud = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        share_pdf_select_layout.setSelected(false);

        share_pdf_select_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecyclerViewShare(share_pdf_select_layout, share_refresh_select_layout, share_template_select_layout, recyclerViewShare, true, SharePdfAdapter.STATE_PDF, mComfirmBtn, hasCloud);
                updatePdfItems(gallery, hasCloud, hasShape);
                // The adapter is created on the first archive tap and reused on later taps, also
                // for other galleries.
                if (sharePdfAdapter == null) {
                    sharePdfAdapter = new SharePdfAdapter(mContext, mData);
                }

                // The confirm callback only closes the share popup; the content string is not used
                // here.
                sharePdfAdapter.setOnConfirmBtnClickListener(new SharePdfAdapter.OnConfirmClickListener() {
                    @Override
                    public void onConfirmBtnClickListener(String content) {
                        popupShareWindow.dismiss();
                    }
                });

                recyclerViewShare.setAdapter(sharePdfAdapter);
                sharePdfAdapter.notifyDataSetChanged();
            }
        });

        share_gallery_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 1, gallery);
            }
        });

        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        // Full screen and focusable, so the popup takes key and touch input until it is dismissed.
        popupShareWindow = new PopupWindow(popView,
                       ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupShareWindow.setFocusable(true);
        // ADJUST_RESIZE makes the popup shrink when the soft keyboard opens instead of being
        // covered by it.
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(view, Gravity.START|Gravity.TOP,0,0);
    }
}
