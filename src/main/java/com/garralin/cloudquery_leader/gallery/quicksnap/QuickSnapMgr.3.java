/*
 * Builds the quick-snap list screen: a vertical RecyclerView whose rows show one Gallery each,
 * plus a popup menu of web pages anchored on the bottom bar. initRecycler wraps a CommonAdapter in
 * a LoadMoreAdapter and points the inner adapter at the galleries list, which the row handlers
 * shrink on delete or un-collect before notifying the wrapper. A row delete goes to the server on
 * a background thread when the user is logged in online and a network is up; otherwise it deletes
 * locally and writes an OperRecord. Database and server calls report failures through the shared
 * error buffer, whose text is shown in toasts.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.WebH5Activity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.listener.DoubleClickListener;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;
import app.recycler.CommonAdapter;

import loadmore.LoadMoreAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Screen manager for the quick-snap list; mContext, mApp and mUiMgr come from BaseUIMgr, and
 * clicks on the row parts are handled by the listeners bound in convert.
 */
public class QuickSnapMgr extends BaseUIMgr implements View.OnClickListener {

    /**
     * When true, rows show the selection icon in place of the collect icon; convert reads it on
     * every bind.
     */
    private boolean showDel;


    /**
     * Shared formatter for the row time, fed by parsing lastModifyTime as epoch milliseconds.
     */
    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Anchor view passed to the share popup from each row.
     */
    private ViewGroup quickSnapLayout;
    /**
     * The four bottom-bar views below are recoloured by the popup's touch interceptor.
     */
    private ImageView bottom_news_img;
    private TextView bottom_news_text;
    private TextView map_bottom_cloud_name;
    private ImageView map_bottom_cloud_img;

    //-------------------快拍列表相关---------------


    private RecyclerView snapRecycler;
    /**
     * Inner row adapter; it is never set on the RecyclerView directly, only through
     * loadMoreAdapter.
     */
    private CommonAdapter snapAdapter;
    /**
     * Wrapper that the RecyclerView actually uses, so every refresh after a removal goes through
     * it.
     */
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * Backing rows handed to snapAdapter; handlers remove entries here, then notify
     * loadMoreAdapter.
     */
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * Created lazily on the first online delete and reused for later deletes.
     */
    private ProgressDialog mProgress;
    /**
     * Passed to the database and server calls as their error-message sink; its text is what the
     * failure toasts show.
     */
    StringBuffer error = new StringBuffer();
    /**
     * When true, un-collecting a row also removes it from the list, as for a collected-only view.
     */
    private Boolean isCollect = Boolean.FALSE;

    /**
     * Needs snapRecycler to be assigned before it is called, since it sets the layout manager and
     * adapter on it.
     */
    private void initRecycler() {
        snapRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // convert runs on every bind, so each view is reset to its default state here before the
        // gallery-specific values are applied.
        snapAdapter = new CommonAdapter<Gallery>(mContext, Gallery.class, R.layout.item_del_quick_snap_list_layout) {
            @Override
            protected void convert(CommonViewHolder common_holder, Gallery gallery, int itemLayoutPos) {
                // Final copy so the delete handler can reach the row's SwipeMenuLayout later.
                final CommonViewHolder holder = common_holder;

                SwipeMenuLayout itemView = (SwipeMenuLayout) holder.itemView;
                View layout = holder.getView(R.id.list_item_layout);

                ImageView type_iv = (ImageView) holder.getView(R.id.type_iv);
                // Picks the type icon: type 909 uses the share icon only when fromId is non-null
                // and non-empty, else the own-snap icon; 907 and 908 have fixed icons, and any
                // other type leaves whatever icon the recycled view already had.
                if (gallery.getGalleryType() == 909) {
                    if (gallery.getFromId() != null && !gallery.getFromId().equals("")) {
                        type_iv.setImageResource(R.drawable.share_snap_or_task_icon_s);
                    } else {
                        type_iv.setImageResource(R.drawable.my_snap_icon_s);
                    }
                } else if (gallery.getGalleryType() == 907) {
                    type_iv.setImageResource(R.drawable.share_snap_or_task_icon_s);
                } else if (gallery.getGalleryType() == 908) {
                    type_iv.setImageResource(R.drawable.daily_task_icon_s);
                }

                ImageView iv_headPic = (ImageView) holder.getView(R.id.img);
                TextView tv_name = (TextView) holder.getView(R.id.gallery_name);//---名称
                TextView tv_nameKey = (TextView) holder.getView(R.id.name_key_tv);//---名称
                TextView tv_desc = (TextView) holder.getView(R.id.name);
                TextView tv_time = (TextView) holder.getView(R.id.time);
                TextView tv_isApply = (TextView) holder.getView(R.id.is_apply);

                View ly_share = holder.getView(R.id.ly_share);
                ImageView iv_share = (ImageView) holder.getView(R.id.iv_share);
                TextView tv_share = (TextView) holder.getView(R.id.tv_share);

                ImageView collect_iv = (ImageView) holder.getView(R.id.collect_iv);//---收藏
                ImageView select_iv = (ImageView) holder.getView(R.id.select_iv);//---选择

                // 操作层
                Button btn_del = (Button) holder.getView(R.id.btnDelete);

                // Only one of the two icons is made visible, depending on showDel.
                if (showDel) {
                    select_iv.setVisibility(View.VISIBLE);
                    collect_iv.setVisibility(View.GONE);
                } else {
                    collect_iv.setVisibility(View.VISIBLE);
                    select_iv.setVisibility(View.GONE);
                }

                //隐藏收藏按钮
                collect_iv.setVisibility(View.GONE);


                //比对
                View ly_step = holder.getView(R.id.ly_step);
                ImageView iv_step = (ImageView) holder.getView(R.id.iv_step);
                TextView tv_step = (TextView) holder.getView(R.id.tv_step);

                // Resets visibility and colours on each bind so a recycled row does not keep
                // values from its previous gallery.
                tv_name.setVisibility(View.VISIBLE);
                ly_step.setVisibility(View.GONE);
                ly_share.setVisibility(View.VISIBLE);
                tv_desc.setTextColor(Color.parseColor("#8A8A8A"));
                tv_time.setTextColor(Color.parseColor("#8A8A8A"));


                iv_share.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.share_snap_or_task_icon_green).into(iv_share);
                tv_share.setTextColor(Color.parseColor("#3DCD5B"));

                // An empty or null lastPicPath shows the default picture without calling Glide;
                // otherwise Glide loads it centre-cropped, with the default picture while loading
                // and the error picture on failure.
                if (TextUtils.isEmpty(gallery.getLastPicPath())) {
                    iv_headPic.setImageResource(R.drawable.default_pic);
                } else {
                    RequestOptions ro = new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.default_pic)
                            .error(R.drawable.error_pic);

                    Glide.with(mContext)
                            .load(gallery.getLastPicPath())
                            .apply(ro)
                            .into(iv_headPic);
                }
                tv_name.setText(gallery.getGalleryName());//名称
                tv_desc.setText(gallery.getName());
                // A null or non-numeric lastModifyTime makes parseLong throw, and the time text is
                // then blanked rather than left from a recycled row.
                try {
                    tv_time.setText(formatter.format(new Date(Long.parseLong(gallery.getLastModifyTime()))));
                } catch (Exception e) {
                    e.printStackTrace();
                    tv_time.setText("");
                }
                // Type 908 rows cannot be swiped, so their delete button is unreachable, and they
                // show tbbh and taskType under a task-name label, overwriting the name and
                // description set just above.
                if (gallery.getGalleryType() == 908) {
                    itemView.setSwipeEnable(false);
                    tv_nameKey.setText("任务名称：");
                    tv_name.setText(gallery.getTbbh());//名称
                    tv_desc.setText(gallery.getTaskType());
                } else {
                    tv_nameKey.setText("地点：");
                    itemView.setSwipeEnable(true);
                    itemView.setLeftSwipe(true);
                }

                // Status text and colour are prepared, but the view stays GONE.
                boolean bApply = gallery.isApply();
                tv_isApply.setVisibility(View.GONE);
                String str;
                if (bApply) {
                    tv_isApply.setTextColor(mContext.getResources().getColor(R.color.blue));
                    str = "已提交";
                } else {
                    tv_isApply.setTextColor(Color.RED);
                    str = "未提交";
                }
                tv_isApply.setText(str);

                // Icon selected state mirrors the model so recycled rows show the right collect
                // and select marks.
                if (gallery.isCollect()) {
                    collect_iv.setSelected(true);
                } else {
                    collect_iv.setSelected(false);
                }

                if (gallery.isSelected()) {
                    select_iv.setSelected(true);
                } else {
                    select_iv.setSelected(false);
                }

                //分享
                ly_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses quickSnapLayout as the popup anchor rather than the row itself.
                        showSharePopupWindow(quickSnapLayout, gallery);
                    }
                });
                collect_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the icon and the model first, then persists the new value; on
                        // failure a toast shows the error text and the flipped state is not rolled
                        // back here.
                        collect_iv.setSelected(!collect_iv.isSelected());
                        gallery.setCollect(!gallery.isCollect());
                        GalleryDbManager instance = GalleryDbManager.getInstance(mContext);
                        boolean result = instance.updateIsCollectByID(gallery.getId(), gallery.isCollect(), error);
                        if (!result) {
                            Toast.makeText(mContext, "error:" + error.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            // In collected-only mode an item that is no longer collected drops out
                            // of the list at once.
                            if (isCollect && !gallery.isCollect()) {
                                galleries.remove(gallery);
                            }
                            if (loadMoreAdapter != null) {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });


                //选择
                select_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection lives on the Gallery object, so it survives rebinding because
                        // convert reads isSelected back.
                        select_iv.setSelected(!select_iv.isSelected());
                        gallery.setSelected(!gallery.isSelected());
                    }
                });


                //删除
                btn_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((SwipeMenuLayout) holder.itemView).smoothClose();
                        // The swipe menu is closed first so the row is back in place behind the
                        // confirmation dialog.
                        showComfrimDlg("是否确定删除？", new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setConfirm(LogoffDialog dialog) {
                                //是否联网+在线按钮是否登陆
                                dialog.dismiss();
                                // Server delete needs both an online login and a live network;
                                // either one missing falls through to the local-only branch.
                                boolean onlineLogin = mApp.isOnlineLogin();

                                if (onlineLogin && ConnectUtil.isNetworkConnected(mContext)) {
                                    //联网删除
                                    if (mProgress == null) {
                                        mProgress = new ProgressDialog(mContext);
                                    }
                                    // The progress dialog is shown before the server work starts
                                    // and dismissed on the UI thread when it ends.
                                    Common.SetProgressDialog(mProgress, 0);
                                    mProgress.show();
                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs off the UI thread. Fly results are deleted only
                                            // when the server delete succeeded and checkHaveDrone
                                            // reports drone data, so bResult ends false if either
                                            // server step fails.
                                            boolean bResult = mApp.getSurveyLogic().delGalleryFromServer(gallery.getId(), error);
                                            if (bResult) {
                                                boolean checkHaveDrone = GalleryDbManager.getInstance(mContext).checkHaveDrone(gallery.getId(), error);
                                                if (checkHaveDrone) {
                                                    bResult = mApp.getSurveyLogic().deleteFlyResults(gallery.getId(), error);
                                                }
                                            }
                                            // Copied to a final local so the UI-thread runnable
                                            // can read it.
                                            final boolean finalBResult = bResult;
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mProgress.dismiss();
                                                    if (finalBResult) {
                                                        // The local database rows are removed only after the
                                                        // server side succeeded; no OperRecord is written on
                                                        // this path.
                                                        boolean b = GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(gallery.getId(), error);
                                                        if (!b) {
                                                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            // The item leaves the list only when the local
                                                            // delete succeeded.
                                                            galleries.remove(gallery);
                                                            if (loadMoreAdapter != null) {
                                                                loadMoreAdapter.notifyDataSetChanged();
                                                            }
                                                        }

                                                    } else {
                                                        ToastUtil.showMsg(mContext,"删除失败："+ error.toString());
                                                    }
                                                }
                                            });

                                        }
                                    });

                                } else {
                                    //未联网或未在线登录，则本地删除即可
                                    boolean b = GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(gallery.getId(), error);
                                    if (!b) {
                                        ToastUtil.showMsgInCenterLong(mContext,"删除失败：" + error.toString());
                                    } else {
                                        galleries.remove(gallery);
                                        if (loadMoreAdapter != null) {
                                            loadMoreAdapter.notifyDataSetChanged();
                                        }
                                        //添加到操作日志表
                                        OperRecord record = new OperRecord();
                                        record.setId(UUID.randomUUID().toString());
                                        record.setObjType(1);
                                        record.setObjId(gallery.getId());
                                        record.setOperTime(System.currentTimeMillis() + "");// 操作时间
                                        String user = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
                                        record.setOperUserid(user);// 操作人ID
                                        record.setOperOri(1);// 操作来源：本地
                                        record.setOperType(3);// 操作类型：删除

                                        // The insert result is not checked, so a failed log write
                                        // gives no message.
                                        GalleryDbManager.getInstance(mContext.getApplicationContext()).insertOperRecordToDb(record, error);
                                    }
                                }
                            }

                            @Override
                            public void setcancel(LogoffDialog dialog) {
                                // Cancel only closes the dialog; the gallery is untouched.
                                dialog.dismiss();
                            }
                        });
                    }
                });

                //打开详情
                layout.setOnClickListener(new DoubleClickListener() {
                    @Override
                    public void onDoubleClick(View v) {
                        // Ensures GALLERY_DIR_PATH/media/<gallery id> exists and makes it the
                        // current snap path before the detail screen opens, so the detail view
                        // works in that per-gallery folder.
                        File dir_snap = new File(SurveyApp.GALLERY_DIR_PATH);
                        File file = new File(dir_snap.getAbsolutePath() + File.separator + "media" + File.separator + gallery.getId());
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        FileUtils.setSnap_Path(file.getAbsolutePath());
                        // This screen is hidden before the detail manager shows the chosen
                        // gallery.
                        hiddenLayout();
                        mUiMgr.getSnapDetailMgr().showLayout(gallery);
                    }
                });
            }
        };
        // The items are set after wrapping, and loading more is switched off at first, so the
        // loading row stays hidden until setLoadMore is turned on elsewhere.
        loadMoreAdapter = new LoadMoreAdapter(snapAdapter);
        snapAdapter.setItems(galleries);

        loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
        snapRecycler.setAdapter(loadMoreAdapter);
        loadMoreAdapter.setLoadMore(false);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Delegates paging to loadMoreDatas, which fills galleries.
                loadMoreDatas();
            }
        });

    }


    /**
     * Builds and shows a fresh popup on each call, anchored to mapBottom; each button dismisses it
     * before opening WebH5Activity with its page key.
     */
    private void initPopWindow(View mapBottom) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.infomation_popup, null, true);
        //点击事件
        View btn_tudifenlei = view.findViewById(R.id.btn_tudifenlei);
        View btn_diaochatongji = view.findViewById(R.id.btn_diaochatongji);
        View bthxinwen = view.findViewById(R.id.btn_xinwen);
        //显示PopupWindow
        final PopupWindow popWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popWindow.setAnimationStyle(R.anim.anim_pop);
        popWindow.setTouchable(true);
        // Any touch on the popup resets the bottom bar to the news icon grey and the cloud icon
        // highlighted blue; returning false lets the popup go on handling the touch, including
        // dismissal.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //在此处进行改图标
                bottom_news_img.setImageResource(R.drawable.nav_icon_xinxi);
                bottom_news_text.setTextColor(0xff666666);
                map_bottom_cloud_img.setImageResource(R.drawable.nav_icon_yun_dangan_selected);
                map_bottom_cloud_name.setTextColor(0xff1C84FF);
                return false;
            }
        });
        // A fully transparent background drawable is set so the popup draws no box of its own and
        // still dismisses on an outside touch.
        popWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Offsets are given in dp and converted to pixels by DensityUtil: 15 to the right, and a
        // negative y that lifts the popup above the anchor.
        popWindow.showAsDropDown(mapBottom, DensityUtil.dip2px(mContext, 15), DensityUtil.dip2px(mContext, -190));//显示在 mapBottom 上方190dp处

        btn_tudifenlei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // Each key selects which web page WebH5Activity opens.
                WebH5Activity.startActivity(mContext, "TUDIFENLEI");
            }
        });
        btn_diaochatongji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                WebH5Activity.startActivity(mContext, "TONGJIDIAOCHA");
            }
        });
        bthxinwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                WebH5Activity.startActivity(mContext, "NEWSHOME");
            }
        });
    }


}
