/*
 * Drives a patrol screen with three lists. The first is a vertical list of gallery snap records
 * wrapped in a LoadMoreAdapter. The second lists sign-in days, each with a nested list of
 * sign-ins. The third is a two-column filter grid built from enum domains. Binding a snap row maps
 * its type, submission state and step index to icons and labels, and wires up collect toggling,
 * selection, swipe deletion and double-click navigation through mUiMgr. Deletion calls the server
 * on a worker thread when online and connected, then deletes local records on the UI thread;
 * otherwise it deletes locally and writes an operation record.
 */
package com.garralin.cloudquery_leader.patrol;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.listener.DoubleClickListener;
import com.garralin.cloudquery_leader.patrol.adapter.TypeFilterAdapter;
import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.patrol.bean.SignInBean;
import com.garralin.cloudquery_leader.patrol.bean.SignInDateBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;
import app.recycler.CommonAdapter;
import app.recycler.MultiTypeAdapter;
import loadmore.LoadMoreAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PatrolQuickSnapMgr extends BaseUIMgr implements View.OnClickListener {
    /**
     * Shared by every row bind to render lastModifyTime, a millisecond count, at minute precision;
     * seconds are not shown.
     */
    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Backing list for the snap adapter; rows disappear from the screen by removing the Gallery
     * here and then calling loadMoreAdapter.notifyDataSetChanged().
     */
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * One buffer handed to each database and server call as an error sink; its contents are shown
     * in the toasts that report collect and delete failures.
     */
    StringBuffer error = new StringBuffer();
    private CommonAdapter snapAdapter;
    /**
     * Its id is the task id passed to the track viewer when a sign-in day's track link is tapped.
     */
    private PatrolTaskNetBean patrolTaskNetBean;
    private ViewGroup quickSnapLayout;
    private RecyclerView snapRecycler, signRecycler, typeFilterRecycler;
    private LoadMoreAdapter loadMoreAdapter, signLoadMoreWrapper;
    /**
     * Created lazily on the first online delete and reused after that; it is shown before the
     * server call and dismissed on the UI thread.
     */
    private ProgressDialog mProgress;
    /**
     * When true, un-collecting a row also removes it from galleries.
     */
    private Boolean isCollect = false;
    /**
     * Chooses which icon a row shows in the collect slot: the selection checkbox when true, the
     * collect star when false.
     */
    private boolean showDel;
    private CommonAdapter<SignInDateBean> signInAdapter;
    private TypeFilterAdapter typeFilterAdapter;
    /**
     * Backing list for signInAdapter; each entry is one date carrying its own list of sign-ins.
     */
    private List<SignInDateBean> signInDateBeans = new ArrayList<>();
    /**
     * Filter options for the type grid; initTypeFilterData refills it and initTypeFilterRecycler
     * hands it to the adapter.
     */
    private List<SelectEnumDomain> selectEnumDomainList = new ArrayList<>();


    /**
     * Builds the snap list. snapAdapter binds each Gallery and is wrapped in loadMoreAdapter,
     * which is what the RecyclerView actually shows. Notifications after list edits therefore go
     * to the wrapper.
     */
    private void initRecycler() {
        snapRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        snapAdapter = new CommonAdapter<Gallery>(mContext, Gallery.class, R.layout.item_del_quick_snap_list_layout) {
            @Override
            protected void convert(CommonViewHolder holder, final Gallery gallery, int index) {
                final SwipeMenuLayout itemView = ((SwipeMenuLayout) holder.itemView);
                View listItemLayout = holder.getView(R.id.list_item_layout);
                ImageView typeIv = holder.getView(R.id.type_iv);
                // Gallery types other than 909, 907 and 908 leave typeIv untouched, so a recycled
                // holder keeps the icon of whatever row it showed before.
                if (gallery.getGalleryType() == 909) {
                    //fromId为空时为自己的照片
                    if (gallery.getFromId() == null || gallery.getFromId().equals("")) {
                        typeIv.setImageResource(R.drawable.my_snap_icon_s);
                    } else {
                        typeIv.setImageResource(R.drawable.share_snap_or_task_icon_s);
                    }
                } else if (gallery.getGalleryType() == 907) {
                    typeIv.setImageResource(R.drawable.share_snap_or_task_icon_s);
                } else if (gallery.getGalleryType() == 908) {  //日常任务
                    typeIv.setImageResource(R.drawable.daily_task_icon_s);
                }

                ImageView picIv = holder.getView(R.id.img);
                TextView galleryNameTv = holder.getView(R.id.gallery_name);
                final TextView keyTv = holder.getView(R.id.name_key_tv);
                TextView nameTv = holder.getView(R.id.name);
                TextView timeTv = holder.getView(R.id.time);
                TextView applyTv = holder.getView(R.id.is_apply);
                View shareLayout = holder.getView(R.id.ly_share);
                ImageView shareIv = holder.getView(R.id.iv_share);
                TextView shareTv = holder.getView(R.id.tv_share);
                final ImageView collectIv = holder.getView(R.id.collect_iv);
                final ImageView selectIv = holder.getView(R.id.select_iv);
                final Button deleteBtn = holder.getView(R.id.btnDelete);

                if (showDel) {
                    selectIv.setVisibility(View.VISIBLE);
                    collectIv.setVisibility(View.GONE);
                } else {
                    collectIv.setVisibility(View.VISIBLE);
                    selectIv.setVisibility(View.GONE);
                }
                collectIv.setVisibility(View.GONE);
                View statusLayout = holder.getView(R.id.ly_step);
                ImageView statusIcon = holder.getView(R.id.iv_step);
                TextView statusTv = holder.getView(R.id.tv_step);
                // Visibilities and colours are reset on every bind because holders are recycled
                // and would otherwise carry state from a previous row.
                galleryNameTv.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.GONE);
                nameTv.setTextColor(Color.parseColor("#222222"));
                timeTv.setTextColor(Color.parseColor("#222222"));

                // Status depends on isApply first, then stepIndex. For example, isApply true with
                // step 1 shows rejected with a red warning, and step 2 shows completed. Any other
                // step, including 0, shows in progress. An unsubmitted gallery shows not submitted
                // whatever its step.
                if (gallery.isApply()) {
                    if (gallery.getStepIndex() == 1) {
                        statusTv.setText("已驳回");
                        statusIcon.setImageResource(R.mipmap.red_warning);
                    } else if (gallery.getStepIndex() == 2) {
                        statusTv.setText("已办结");
                        statusIcon.setImageResource(R.mipmap.green_finish);
                    } else {
                        statusTv.setText("办理中");
                        statusIcon.setImageResource(R.mipmap.blue_loadinbg);
                    }

                } else {
                    statusTv.setText("未提交");
                    statusIcon.setImageResource(R.mipmap.blue_waitting);
                }

                shareIv.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.share_snap_or_task_icon_green).into(shareIv);
                shareTv.setTextColor(Color.parseColor("#3DCD5B"));

                // An empty path shows the default picture directly; otherwise Glide centre-crops
                // the image, showing the default while it loads and the error picture if the load
                // fails.
                if (TextUtils.isEmpty(gallery.getLastPicPath())) {
                    picIv.setImageResource(R.drawable.default_pic);
                } else {
                    Glide.with(mContext).load(gallery.getLastPicPath()).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic)).into(picIv);
                }
                galleryNameTv.setText(gallery.getGalleryName());
                nameTv.setText(gallery.getName());

                // A null or non-numeric lastModifyTime makes parseLong throw; the catch blanks the
                // time instead of leaving text from a recycled row.
                try {
                    Date date = new Date(Long.parseLong(gallery.getLastModifyTime()));
                    timeTv.setText(formatter.format(date));
                } catch (Exception e) {
                    e.printStackTrace();
                    timeTv.setText("");
                }

                // Type 908 rows cannot be swiped, so they have no delete button. They relabel the
                // key as task name and show tbbh and taskType instead of the gallery name and
                // name.
                if (gallery.getGalleryType() == 908) {
                    itemView.setSwipeEnable(false);
                    keyTv.setText("任务名称：");
                    galleryNameTv.setText(gallery.getTbbh());
                    nameTv.setText(gallery.getTaskType());
                } else {
                    keyTv.setText("地点：");
                    itemView.setSwipeEnable(true);
                    itemView.setLeftSwipe(true);
                }
                // applyTv is hidden, but its text and colour are still kept in step with the
                // submission state.
                boolean isApply = gallery.isApply();
                applyTv.setVisibility(View.GONE);
                if (isApply) {
                    applyTv.setTextColor(mContext.getResources().getColor(R.color.blue));
                    applyTv.setText("已提交");
                } else {
                    applyTv.setTextColor(Color.RED);
                    applyTv.setText("未提交");
                }

                if (gallery.isCollect()) {
                    collectIv.setSelected(true);
                } else {
                    collectIv.setSelected(false);

                }
                if (gallery.isSelected()) {
                    selectIv.setSelected(true);
                } else {
                    selectIv.setSelected(false);
                }

                // Opens the approval record list for this gallery, passing whether it was
                // submitted; this layout stays visible.
                statusLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mUiMgr.getPatrolApproveRecordListMgr().showLayout(gallery.getId(), gallery.isApply());

                    }
                });
                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSharePopupWindow(quickSnapLayout, gallery);
                    }
                });
                // Flips the UI and the model first, then persists the change. If the database
                // update fails, both flips are reversed and the error buffer is shown, so the
                // icon, model and database stay consistent.
                collectIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        collectIv.setSelected(!collectIv.isSelected());
                        gallery.setCollect(!gallery.isCollect());
                        boolean result = GalleryDbManager.getInstance(mContext).updateIsCollectByID(gallery.getId(), gallery.isCollect(), error);
                        if (!result) {
                            collectIv.setSelected(!collectIv.isSelected());
                            gallery.setCollect(!gallery.isCollect());
                            Toast.makeText(mContext, "error:" + error, Toast.LENGTH_SHORT).show();
                        } else {
                            // In collected-only mode, an item that was just un-collected no longer
                            // belongs in the list.
                            if (isCollect && !gallery.isCollect()) {
                                galleries.remove(gallery);
                            }
                            if (loadMoreAdapter != null)
                                loadMoreAdapter.notifyDataSetChanged();

                        }
                    }
                });
                // Only flips the in-memory selected flag and the icon; nothing is written to the
                // database here.
                selectIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectIv.setSelected(!selectIv.isSelected());
                        gallery.setSelected(!gallery.isSelected());
                    }
                });

                // Delete is reached from the swipe menu. The menu closes before the confirmation
                // dialog opens, and deletion happens only on confirm.
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SwipeMenuLayout itemView = (SwipeMenuLayout) holder.itemView;
                        itemView.smoothClose();
                        showComfrimDlg("是否确定删除？", new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setConfirm(LogoffDialog alertDialog) {
                                alertDialog.dismiss();

                                // The server path needs both an online login and a live network;
                                // if either is missing, the local-only branch below runs.
                                if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                                    if (mProgress == null)
                                        mProgress = new ProgressDialog(mContext);
                                    Common.SetProgressDialog(mProgress, 0);
                                    mProgress.show();

                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on a worker thread because it calls the server;
                                            // UI work waits for the runOnUiThread block.
                                            boolean bResult = mApp.getSurveyLogic().delGalleryFromServer(gallery.getId(), error);
                                            if (bResult)//删除作业
                                            {
                                                //如果为无人机类型的作业则需要同时删除飞行成果
                                                if (GalleryDbManager.getInstance(mContext).checkHaveDrone(gallery.getId(), error)) {
                                                    // bResult is replaced by the flight-result deletion
                                                    // outcome, so a failure here reports the whole
                                                    // delete as failed even though the server gallery
                                                    // call returned true.
                                                    bResult = mApp.getSurveyLogic().deleteFlyResults(gallery.getId(), error);
                                                }
                                            }
                                            // A final copy is needed so the UI-thread Runnable can
                                            // capture the result.
                                            final boolean finalBResult = bResult;
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                    public void run() {
                                                    mProgress.dismiss();
                                                    // Local rows are deleted only after the server side
                                                    // succeeded; on server failure the gallery stays
                                                    // both locally and in the list.
                                                    if (finalBResult) {
                                                        boolean result = GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(gallery.getId(), error);
                                                        if (!result) {
                                                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            galleries.remove(gallery);
                                                            if (loadMoreAdapter != null)
                                                                loadMoreAdapter.notifyDataSetChanged();
                                                        }
                                                    } else {
                                                        ToastUtil.showMsg(mContext, "删除失败：" + error.toString());
                                                    }
                                                }
                                            });


                                        }
                                    });

                                } else {
                                    // Offline path: deletes the gallery and its operation records
                                    // from the local database without contacting the server.
                                    boolean result = GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(gallery.getId(), error);
                                    if (!result) {
                                        ToastUtil.showMsgInCenterLong(mContext, "删除失败：" + error.toString());
                                    } else {
                                        galleries.remove(gallery);
                                        if (loadMoreAdapter != null)
                                            loadMoreAdapter.notifyDataSetChanged();
                                        // Only this offline branch writes an OperRecord for the
                                        // deletion, with a random UUID id and the current time in
                                        // milliseconds as a string.
                                        OperRecord record = new OperRecord();
                                        record.setId(UUID.randomUUID().toString());
                                        record.setObjType(1);//作业
                                        record.setObjId(gallery.getId());
                                        record.setOperTime(String.valueOf(System.currentTimeMillis()));
                                        // The user id comes from the "user" preferences; when it
                                        // is absent, the default empty string is stored.
                                        record.setOperUserid((String) SharedPrefrencesUtil.getData(mContext, "user", "userId", ""));
                                        record.setOperOri(1);//安卓
                                        record.setOperType(3);//删除
                                        GalleryDbManager.getInstance(mContext.getApplicationContext()).insertOperRecordToDb(record, error);
                                    }
                                }
                            }

                            @Override
                            public void setcancel(LogoffDialog alertDialog) {
                                alertDialog.dismiss();

                            }
                        });

                    }
                });
                // Double-clicking opens the detail screen. The gallery's media folder under
                // GALLERY_DIR_PATH/media/<id> is created first if needed, and set as the snap path
                // that FileUtils holds.
                listItemLayout.setOnClickListener(new DoubleClickListener() {
                    @Override
                    public void onDoubleClick(View view) {
                        File galleryCacheFloader = new File(SurveyApp.GALLERY_DIR_PATH);
                        File gallFolder = new File(galleryCacheFloader.getAbsolutePath() + File.separator + "media" + File.separator + gallery.getId());
                        if (!gallFolder.exists()) {
                            gallFolder.mkdirs();
                        }
                        FileUtils.setSnap_Path(gallFolder.getAbsolutePath());
                        // This layout is hidden before the detail manager shows the gallery.
                        hiddenLayout();
                        mUiMgr.getSnapDetailMgr().showLayout(gallery);
                    }
                });
            }
        };
        // Items are set on the inner adapter while the wrapper is attached to the RecyclerView.
        // Load-more starts disabled and, once enabled, calls loadMoreDatas.
        loadMoreAdapter = new LoadMoreAdapter(snapAdapter);
        snapAdapter.setItems(galleries);
        loadMoreAdapter.setLoadMoreLayout(R.layout.item_loading);
        snapRecycler.setAdapter(loadMoreAdapter);
        loadMoreAdapter.setLoadMore(false);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        });
    }

    /**
     * Builds the sign-in list. Each date row creates a fresh nested CommonAdapter over that date's
     * signs on every bind. The outer adapter is wrapped in signLoadMoreWrapper, whose load-more
     * calls getSignData(false) and starts disabled.
     */
    private void initSignRecycler() {
        signInAdapter = new CommonAdapter<SignInDateBean>(mContext, SignInDateBean.class, R.layout.item_sgin_in_date) {
            @SuppressLint("SetTextI18n")
            @Override
            protected void convert(CommonViewHolder holder, final SignInDateBean signInDateBean, int position) {
                TextView tvDate = holder.getView(R.id.tv_date);
                TextView tvSignIn = holder.getView(R.id.tv_sign_num);
                TextView tvViewTrack = holder.getView(R.id.tv_view_track);
                RecyclerView rvSignList = holder.getView(R.id.recycler_sign_in_list);

                tvDate.setText(signInDateBean.getDate());
                // Shows the count reported by the bean rather than the size of its signs list.
                tvSignIn.setText("签到" + signInDateBean.getCount() + "次");
                rvSignList.setLayoutManager(new LinearLayoutManager(mContext));
                MultiTypeAdapter itemSignAdapter = new CommonAdapter<SignInBean>(mContext, SignInBean.class, R.layout.item_sgin_in) {
                    @Override
                    protected void convert(CommonViewHolder holder, SignInBean signInBean, int position) {
                        TextView tvTime = holder.getView(R.id.tv_time);
                        TextView tvLoc = holder.getView(R.id.tv_loc);
                        // f_createtime is a timestamp turned into display text by
                        // TimeUtil.stampToDate; f_addr is shown as the location.
                        tvTime.setText(TimeUtil.stampToDate(signInBean.getF_createtime()));
                        tvLoc.setText(signInBean.getF_addr());
                    }
                };
                itemSignAdapter.setItems(signInDateBean.getSigns());
                rvSignList.setAdapter(itemSignAdapter);
                // Opens the track viewer for this task over the whole tapped day. The date string
                // gets " 00:00:00" and " 23:59:59" appended and is converted to start and end
                // timestamps.
                tvViewTrack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // hiddenLayout runs before the date parsing, so a ParseException leaves
                        // this layout hidden with only a stack trace printed.
                        hiddenLayout();
                        try {
                            mUiMgr.getTrackViewMgr().showLayout(patrolTaskNetBean.getId(),
                                    TimeUtil.dateToStamp(signInDateBean.getDate() + " 00:00:00"),
                                    TimeUtil.dateToStamp(signInDateBean.getDate() + " 23:59:59"));
                        } catch (java.text.ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        signInAdapter.setItems(signInDateBeans);
        signLoadMoreWrapper = new LoadMoreAdapter(signInAdapter);
        signLoadMoreWrapper.setLoadMoreLayout(R.layout.item_loading);
        signLoadMoreWrapper.setLoadMore(false);
        signLoadMoreWrapper.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getSignData(false);
            }
        });
        signRecycler.setAdapter(signLoadMoreWrapper);
    }

    /**
     * Refills the filter options from the enum database. Clearing first means repeated calls do
     * not duplicate entries; when the lookup returns nothing, the list stays empty.
     */
    private void initTypeFilterData() {
        selectEnumDomainList.clear();
        // Points EnumDataManager at EUMN.DB under PubDef.APP_PATH before getInstance() is used on
        // the next line.
        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");
        // Queries enum domains with the fixed arguments 100028 and 2 and wraps each result in a
        // SelectEnumDomain for the filter grid.
        List<EnumDomain> des = EnumDataManager.getInstance().getEnumDomains(100028, 2);
        if (CollectionUtil.isNotEmpty(des)) {
            for (EnumDomain enumDomain : des) {
                SelectEnumDomain selectEnumDomain = new SelectEnumDomain(enumDomain);
                selectEnumDomainList.add(selectEnumDomain);
            }
        }
    }

    /**
     * Sets up the two-column filter grid and gives TypeFilterAdapter the selectEnumDomainList that
     * initTypeFilterData fills.
     */
    private void initTypeFilterRecycler() {
        typeFilterRecycler.setLayoutManager(new GridLayoutManager(mContext, 2));
        // The decoration is given 2 to match the grid's span count, a transparent colour, and 8dp
        // of spacing converted to pixels for the device density.
        typeFilterRecycler.addItemDecoration(new ItemDecorationPowerful(2, mContext.getResources().getColor(R.color.transparent), DensityUtil.dip2px(mContext, 8)));
        typeFilterAdapter = new TypeFilterAdapter();
        typeFilterAdapter.setDatas(selectEnumDomainList);
        typeFilterRecycler.setAdapter(typeFilterAdapter);
    }

}
