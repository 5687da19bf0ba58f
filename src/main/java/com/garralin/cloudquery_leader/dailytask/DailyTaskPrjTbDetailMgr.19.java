/*
 * Sets up the detail screen for one task project and one of its gallery records. It stores the
 * caller's parameters, makes sure the gallery table has three columns, and loads the record's
 * media. It then builds a jbxx, a situation and a photo fragment chosen by the runtime type of the
 * TaskPrj. For TaskLzgdPrj and TaskJflzPrj it also loads sibling records and wires listeners that
 * rewrite sffz and mpjg and the panels tied to them. The fragments go into R.id.frame in one
 * transaction, the map is focused on the first shape found, and header icons follow bizId, preview
 * mode and upload state.
 */
package com.garralin.cloudquery_leader.dailytask;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.fragment.DCZFJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.DCZFWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.OverseeRealPhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.WjbsExternalSituationFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.WjbsJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.XCJGJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.XCJGWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.XFJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.XFWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.YBYWWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.emptyfrag.EmptyJbxxFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * UI manager for the task detail page; it receives keyboard callbacks from its situation and jbxx
 * fragments because showLayout registers itself on both.
 */
public class DailyTaskPrjTbDetailMgr extends BaseUIMgr
        implements View.OnClickListener, BaseFragment.OnKeyBoardLister {


    /**
     * Stored from the p and tb arguments of showLayout; the situation fragment for TaskXfjbPrj is
     * built from the cast taskPrj and gallery instead.
     */
    private TaskXfjbPrj taskXfjbPrj;
    private TaskXfjbTb taskXfjbTb;



    /**
     * Sibling TaskLzgdTb records of the current project, filled from the database only for
     * TaskLzgdPrj. They are deleted and cleared when the fz or mpjg listener drops multi-record
     * mode.
     */
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();
    /**
     * Same role as lzgdTbList for TaskJflzPrj: sibling TaskJflzFw records, deleted with bizId "7"
     * and cleared when fz is not 1 or mpjg turns off.
     */
    private List<TaskJflzFw> jflzFwList = new ArrayList<>();


    private String mShareId = null;
    private String mUserTarget = null;
    private String mChatMsgId = null;
    /**
     * Stored from canCancel on each showLayout call; starts false.
     */
    private boolean mCanCancel = false;
    /**
     * When true, media come from the gallery's online list instead of the database, and the save
     * and delete photo buttons and the sync icon are hidden.
     */
    private boolean mIsOnlinePreview;
    private boolean isWjbsBackXf;
    private TaskPrj taskPrj;
    private Gallery gallery;
    /**
     * Three fragments rebuilt on every showLayout call; their concrete classes depend on the
     * TaskPrj subtype, with EmptyJbxxFragment used when no jbxx page applies.
     */
    private BasePhotoFragment photoFragment;
    private BaseWithAudioFragment situationFragment;
    private BaseJbxxFragment jbxxFragment;



    /**
     * Built only in the TaskLzgdPrj branch, for showLzgdTb if set or else the current gallery.
     */
    private LZGDWyxxFzFragment lzgdWyxxFzFragment;
    /**
     * Built for TaskJflzPrj, then replaced by an empty instance whenever bizId is not "7", so the
     * transaction always has a fourth fragment to add.
     */
    private JFLZWyxxFzFragment jflzWyxxFzFragment;
    private boolean isNewAdd;
    /**
     * Set true and plotAreaChange set false at the end of every showLayout, so each opened record
     * starts with these flags in the same state.
     */
    private boolean isNeedSave;
    private boolean plotAreaChange;
    private boolean isLzgdFwChange;



    /**
     * Media of the current gallery. It is cleared and refilled on each showLayout so that a second
     * call does not add the same items twice.
     */
    private List<Media> medias = new ArrayList<>();
    private FrameLayout frame;
    private LinearLayout savePhotoReal, delPhotoReal;
    private ScrollLayout scrollLayout;
    private LinearLayout wySnapDetail, wjbsJbxxDetail;
    private TextView tv_wy_name;
    private View view_add_zd;
    private View dikuaiImg;
    private View view_audio,iv_layer_style;
    private ImageView ivSync;
    /**
     * The selected child record. When set before showLayout, the fz fragment is built for it
     * instead of the gallery and is shown at the end of setup.
     */
    private TaskJflzFw showJflzFw;
    private TaskLzgdTb showLzgdTb;
    /**
     * Error buffers handed to GalleryDbManager calls; the content of strErr is appended to the
     * toast when deleting a sibling record fails.
     */
    private StringBuffer error = new StringBuffer();
    private StringBuffer strErr = new StringBuffer();
    /**
     * Field initializers run after the superclass constructor returns, so mContext must already be
     * a non-null MainActivity at that point or this cast fails.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private View view_reset_detail;

    /**
     * Entry point that fills the page for one record. taskPrj and gallery must be non-null, and
     * gallery must be the subtype matching taskPrj, because each branch casts it: for example, a
     * TaskXcJgPrj requires a TaskXcJgTb gallery. The view fields used below must be bound by the
     * no-argument showLayout() before they are dereferenced.
     */
    public void showLayout(TaskPrj taskPrj, Gallery gallery, final boolean isNewAdd,
                           boolean isOnlinePreview, boolean canCancel, String shareId,
                           String userTarget, String chatMsgId, TaskXfjbPrj p,
                           TaskXfjbTb tb, boolean isWjbsBackXf) {
        this.taskPrj = taskPrj;
        this.gallery = gallery;
        this.isNewAdd = isNewAdd;
        this.mIsOnlinePreview = isOnlinePreview;
        this.mChatMsgId = chatMsgId;
        this.mCanCancel = canCancel;
        this.mShareId = shareId;
        this.mUserTarget = userTarget;
        this.taskXfjbPrj = p;
        this.taskXfjbTb = tb;
        this.isWjbsBackXf = isWjbsBackXf;

        // Add columns missing from older databases
        if (!GalleryDbManager.getInstance(mContext).isFieldExist("f_altitude", new StringBuffer())) {
            // Each column is checked and added on its own. The result of the add is ignored and
            // its error buffer is discarded, so a failure here is not reported and setup goes on.
            GalleryDbManager.getInstance(mContext).addFieldtoTable("f_altitude", "DOUBLE", new StringBuffer());
        }
        if (!GalleryDbManager.getInstance(mContext).isFieldExist("f_yuntai", new StringBuffer())) {
            GalleryDbManager.getInstance(mContext).addFieldtoTable("f_yuntai", "DOUBLE", new StringBuffer());
        }
        if (!GalleryDbManager.getInstance(mContext).isFieldExist("f_jym", new StringBuffer())) {
            GalleryDbManager.getInstance(mContext).addFieldtoTable("f_jym", "TEXT", new StringBuffer());
        }

        // Clearing first matters because medias is a long-lived field and both sources below
        // append to it.
        this.medias.clear();
        // Preview mode reads the list held by the gallery, which may be empty and is then skipped.
        // Otherwise the database fills medias by gallery id and writes any problem into error.
        if (mIsOnlinePreview) {
            if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                this.medias.addAll(gallery.getOnlineMediaList());
            }
        } else {
            GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(
                    gallery.getId(), medias, error);
        }

        // Must run before the branches below, which read scrollLayout and set visibility on
        // view_add_zd, dikuaiImg, wySnapDetail and tv_wy_name.
        showLayout();
        // The runtime type of taskPrj picks which fragment classes are built. Any type not matched
        // below falls to the last else branch.
        if (taskPrj instanceof TaskWjbsPrj) {
            situationFragment = new WjbsExternalSituationFragment(
                    mContext, scrollLayout, (TaskWjbsTb) gallery, mIsOnlinePreview);
            jbxxFragment = new WjbsJbxxFragment(scrollLayout, mContext, (TaskWjbsPrj) taskPrj);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout,
                    gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
        } else if (taskPrj instanceof TaskXcJgPrj) {
            situationFragment = new XCJGWyxxFragment((TaskXcJgTb) gallery, mIsOnlinePreview);
            jbxxFragment = new XCJGJbxxFragment((TaskXcJgPrj) taskPrj);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout,
                    gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
        } else if (taskPrj instanceof TaskXfjbPrj) {
            situationFragment = new XFWyxxFragment((TaskXfjbPrj) taskPrj, (TaskXfjbTb) gallery,
                    mContext, mUiMgr, mIsOnlinePreview, isWjbsBackXf);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout,
                    gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
            jbxxFragment = new XFJbxxFragment((TaskXfjbPrj) taskPrj);
        } else if (taskPrj instanceof TaskDczfPrj) {
            jbxxFragment = new DCZFJbxxFragment((TaskDczfPrj) taskPrj);
            situationFragment = new DCZFWyxxFragment(taskPrj, (TaskDczfTb) gallery,
                    mIsOnlinePreview);
            photoFragment = new OverseeRealPhotoFragment(mApp, scrollLayout,
                    gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
        } else if (taskPrj instanceof TaskLzgdPrj) {
            // Loads the project's non-main records into lzgdTbList before the situation fragment
            // receives that list.
            GalleryDbManager.getInstance(mContext.getApplicationContext()).
                    getLzgdTbsNotMainByPrjIdFromDb(taskPrj.getId(), lzgdTbList, strErr);
            jbxxFragment = new LZGDJbxxFragment(taskPrj);

            situationFragment = new LZGDWyxxFragment((TaskLzgdPrj) taskPrj,
                    (TaskLzgdTb) gallery, lzgdTbList, mIsOnlinePreview);

            // Uses the previously selected record if there is one, otherwise the record being
            // opened.
            lzgdWyxxFzFragment = new LZGDWyxxFzFragment(mApp, scrollLayout,
                    (TaskLzgdPrj) taskPrj,
                    showLzgdTb == null ? (TaskLzgdTb) gallery : showLzgdTb,
                    mIsOnlinePreview);

            photoFragment=new RealPhotoFragment(mApp, scrollLayout,
                    gallery, mIsOnlinePreview,PhotoFragFromTag.FROM_LZGD_TASK);

            // Visibility table for the panels. With mpjg 1 or type "FW", sffz 1 shows the add
            // button, sffz 2 shows the plot image, and sffz 0 hides wySnapDetail. For example,
            // mpjg 0, type "FW" and sffz 2 give the add button hidden, the plot image shown and
            // wySnapDetail shown. mpjg 2 shows only wySnapDetail, and any other case hides all
            // three.
            if(((TaskLzgdPrj) taskPrj).getMpjg()==1||"FW".equals(((TaskLzgdPrj) taskPrj).getType())){
                if (((TaskLzgdPrj) taskPrj).getSffz() == 1) {
                    view_add_zd.setVisibility(View.VISIBLE);
                } else {
                    view_add_zd.setVisibility(View.GONE);
                }
                if (((TaskLzgdPrj) taskPrj).getSffz() == 2) {
                    dikuaiImg.setVisibility(View.VISIBLE);
                } else {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (((TaskLzgdPrj) taskPrj).getSffz() == 0) {
                    wySnapDetail.setVisibility(View.GONE);
                } else {
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
                tv_wy_name.setText("房屋信息");
            }else if(((TaskLzgdPrj) taskPrj).getMpjg()==2){
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.VISIBLE);
                tv_wy_name.setText("外业信息");
            }else{
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.GONE);
            }

            ((LZGDJbxxFragment) jbxxFragment).setChangeFzListener(new LZGDJbxxFragment.ChangeFzListener() {
                @Override
                public void onChangeFz(int fz) {
                    // Any fz other than 1 deletes every sibling from the database under bizId
                    // "-7". The list is cleared even if a delete failed, after a toast for each
                    // failure.
                    if (fz != 1) {
                        for (TaskLzgdTb otherTb : lzgdTbList
                        ) {
                            if (!GalleryDbManager.getInstance(mContext).
                                    delTbById(otherTb.getId(),
                                            "-7",
                                            strErr)) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除宗地失败" + strErr);
                            }
                        }
                        lzgdTbList.clear();
                    }
                    ((TaskLzgdPrj) taskPrj).setSffz(fz);
                    if (fz == 1) {
                        view_add_zd.setVisibility(View.VISIBLE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((LZGDWyxxFragment) situationFragment).setFz(true);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    } else if (fz == 2) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.VISIBLE);
                        ((LZGDWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    } else if (fz == 3) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((LZGDWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    }
                    // Redraws the map layer so it matches the new sffz and the emptied sibling
                    // list.
                    showLayerData();
                }

                @Override
                public void onChangeFz(boolean fz) {
                    if (fz) {
                        view_add_zd.setVisibility(View.VISIBLE);
                    } else {
                        view_add_zd.setVisibility(View.GONE);
                    }

                    ((LZGDWyxxFragment) situationFragment).setFz(fz);
                    wySnapDetail.setVisibility(View.VISIBLE);
                }

                @Override
                public void onChangeMpjg(boolean isMpjg) {
                    // Turning mpjg off removes the siblings the same way as onChangeFz. In both
                    // directions sffz is then reset to 0 and the add button and plot image are
                    // hidden.
                    if (!isMpjg) {
                        for (TaskLzgdTb otherTb : lzgdTbList
                        ) {
                            if (!GalleryDbManager.getInstance(mContext).
                                    delTbById(otherTb.getId(),
                                            "-7",
                                            strErr)) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除宗地失败" + strErr);
                            }
                        }
                        lzgdTbList.clear();
                    }
                    if (isMpjg) {
                        tv_wy_name.setText("房屋信息");
                        wySnapDetail.setVisibility(View.GONE);
                    } else {
                        tv_wy_name.setText("外业信息");
                        wySnapDetail.setVisibility(View.VISIBLE);
                    }
                    view_add_zd.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    ((LZGDWyxxFragment) situationFragment).setMpjg(isMpjg);
                    ((TaskLzgdPrj) taskPrj).setSffz(0);
                }
            });

            ((LZGDWyxxFragment) situationFragment).setClickFzListener(new LZGDWyxxFragment.ClickFzListener() {
                @Override
                public void onClickFz(TaskLzgdTb taskLzgdTb) {
                    // Clicking a sibling record in the situation fragment opens the fz fragment
                    // for that record.
                    showLzgdFzFG(taskLzgdTb);
                }
            });

        } else if (taskPrj instanceof TaskJflzPrj) {
            GalleryDbManager.getInstance(mContext.getApplicationContext()).
                    getJflzFwsNotMainByPrjIdFromDb(taskPrj.getId(), jflzFwList, strErr);
            // A record without its own tbbh takes the project's tbbh before the fragments read it.
            if(TextUtils.isEmpty(gallery.getTbbh())){
                gallery.setTbbh(((TaskJflzPrj) taskPrj).getTbbh());
            }
            jbxxFragment = new JFLZJbxxFragment(taskPrj);
            situationFragment = new JFLZWyxxFragment((TaskJflzPrj) taskPrj
                    , (TaskJflzFw) gallery, jflzFwList, mIsOnlinePreview);
            jflzWyxxFzFragment = new JFLZWyxxFzFragment(mApp, scrollLayout,
                    (TaskJflzPrj) taskPrj,
                    showJflzFw == null ? (TaskJflzFw) gallery : showJflzFw,
                    mIsOnlinePreview);

            // The extra flag is true only when the record's tjState equals 2.
            photoFragment=new RealPhotoFragment(mApp, scrollLayout,
                    gallery, mIsOnlinePreview,PhotoFragFromTag.FROM_LZGD_TASK,((TaskJflzFw)gallery).getTjState()==2);

            // Same visibility table as the TaskLzgdPrj branch above, using the TaskJflzPrj
            // getters.
            if(((TaskJflzPrj) taskPrj).getMpjg()==1||"FW".equals(((TaskJflzPrj) taskPrj).getType())){
                if (((TaskJflzPrj) taskPrj).getSffz() == 1) {
                    view_add_zd.setVisibility(View.VISIBLE);
                } else {
                    view_add_zd.setVisibility(View.GONE);
                }
                if (((TaskJflzPrj) taskPrj).getSffz() == 2) {
                    dikuaiImg.setVisibility(View.VISIBLE);
                } else {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (((TaskJflzPrj) taskPrj).getSffz() == 0) {
                    wySnapDetail.setVisibility(View.GONE);
                } else {
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
                tv_wy_name.setText("房屋信息");
            }else if(((TaskJflzPrj) taskPrj).getMpjg()==2){
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.VISIBLE);
                tv_wy_name.setText("外业信息");
            }else{
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.GONE);
            }

            ((JFLZJbxxFragment) jbxxFragment).setChangeFzListener(new JFLZJbxxFragment.ChangeFzListener() {
                @Override
                public void onChangeFz(int fz) {
                    // Deletes siblings under bizId "7" instead of "-7"; otherwise the same rule as
                    // the TaskLzgdPrj listener.
                    if (fz != 1) {
                        for (TaskJflzFw otherTb : jflzFwList
                        ) {
                            if (!GalleryDbManager.getInstance(mContext).
                                    delTbById(otherTb.getId(),
                                            "7",
                                            strErr)) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败" + strErr);
                            }
                        }
                        jflzFwList.clear();
                    }
                    ((TaskJflzPrj) taskPrj).setSffz(fz);
                    if (fz == 1) {
                        view_add_zd.setVisibility(View.VISIBLE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((JFLZWyxxFragment) situationFragment).setFz(true);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    } else if (fz == 2) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.VISIBLE);
                        ((JFLZWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);

                        // Unlike the TaskLzgdPrj listener, fz 2 and fz 3 also show the sync icon.
                        ivSync.setVisibility(View.VISIBLE);
                    } else if (fz == 3) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((JFLZWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);

                        ivSync.setVisibility(View.VISIBLE);

                        // For fz 3 the record takes the project's shape and area. The area is
                        // shown with the pattern "##0.00", which keeps at least one integer digit
                        // and exactly two decimals, so 0.456 shows as 0.46 and 5 shows as 5.00.
                        gallery.setShape(((TaskJflzPrj) taskPrj).getShape());
                        ((TaskJflzFw) gallery).setFwmj(StringUtil.getDouble(taskPrj.getArea(), 0.0));
                        if (situationFragment instanceof JFLZWyxxFragment) {
                            NumberFormat df = new DecimalFormat("##0.00");//格式化小数
                            ((JFLZWyxxFragment) situationFragment).setMj(df.format(StringUtil.getDouble(taskPrj.getArea(), 0.0)));
                        }
                    }
                    showLayerData();
                }

                @Override
                public void onChangeFz(boolean fz) {
                }

                @Override
                public void onChangeMpjg(boolean isMpjg) {
                    if (!isMpjg) {
                        for (TaskJflzFw otherTb : jflzFwList
                        ) {
                            if (!GalleryDbManager.getInstance(mContext).
                                    delTbById(otherTb.getId(),
                                            "7",
                                            strErr)) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败" + strErr);
                            }
                        }
                        jflzFwList.clear();
                    }
                    if (isMpjg) {
                        tv_wy_name.setText("房屋信息");
                        wySnapDetail.setVisibility(View.GONE);
                    } else {
                        tv_wy_name.setText("外业信息");
                        wySnapDetail.setVisibility(View.VISIBLE);
                    }
                    view_add_zd.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    ((JFLZWyxxFragment) situationFragment).setMpjg(isMpjg);
                    ((TaskJflzPrj) taskPrj).setSffz(0);
                }
            });

            ((JFLZWyxxFragment) situationFragment).setClickFzListener(new JFLZWyxxFragment.ClickFzListener() {
                @Override
                public void onClickFz(TaskJflzFw taskJflzFw) {
                    showJflzFzFG(taskJflzFw);
                }
            });
        } else {
            //一般业务
            gallery.setGalleryType(908);
            // Records that match no specific task type are tagged with gallery type 908 before
            // their fragments are built. wjbsJbxxDetail is hidden because EmptyJbxxFragment has no
            // content.
            situationFragment = new YBYWWyxxFragment(scrollLayout, taskPrj, gallery,
                    mIsOnlinePreview);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout,
                    gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
            jbxxFragment = new EmptyJbxxFragment();
            wjbsJbxxDetail.setVisibility(View.GONE);
        }
        // Whenever bizId is not "7", an empty instance replaces any fz fragment built above, so
        // the fourth add below always has a fragment.
        if (!"7".equals(taskPrj.getBizId())) {
            jflzWyxxFzFragment = new JFLZWyxxFzFragment();
        }
        // Both fragments report keyboard events back to this manager.
        situationFragment.setOnKeyBoardLister(this);
        jbxxFragment.setOnKeyBoardLister(this);

        // All four fragments go into the same container in one transaction. commit() schedules it
        // rather than running it at once, and the show calls below come after it in this method.
        supportFragmentManager.beginTransaction()
                .add(R.id.frame, photoFragment)
                .add(R.id.frame, situationFragment)
                .add(R.id.frame, jbxxFragment)
                .add(R.id.frame,jflzWyxxFzFragment)
                .commit();


        // A new record opens on the wjbs jbxx page, an existing one on the photo page.
        if(isNewAdd){
            showWjbsJbxxFG(true);
        }else{
            showPhotoFG(true);
        }

        // Comes after the choice above, so returning from wjbs to xf opens the situation page
        // whichever page was picked.
        if (isWjbsBackXf) {
            showSituationFG(true);
        }


        this.isNeedSave = true;
        this.plotAreaChange = false;

        // Draws the map layer once the fragments and sibling lists are in place.
        showLayerData();

        resetCloudIcon();
        resetVideoIcon();
        refreshNavIcon();
        refreshDikuaiView();

        // Map focus is tried in order, stopping at the first success. For bizId "7" with a
        // TaskJflzPrj: the project, then the record's shape or shape1, then the first sibling that
        // can be focused, then locate(false).
        if ("7".equals(taskPrj.getBizId())&&taskPrj instanceof TaskJflzPrj) {
            if (!focusAndZoomToJflzPrj((TaskJflzPrj) taskPrj)) {
                if (!TextUtils.isEmpty(gallery.getShape()) ||
                        !TextUtils.isEmpty(gallery.getShape1())) {
                    focusAndZoomToGalleryShape(gallery);
                } else {
                    boolean foc = false;
                    for (TaskJflzFw item : jflzFwList) {
                        if (focusAndZoomToGalleryShapeWithoutMedia(item)) {
                            foc = true;
                            break;
                        }
                    }
                    if (!foc) {
                        locate(false);
                    }
                }
            }
        } else {
            // For other tasks: the record's shape or shape1 first. For bizId "-7" the siblings are
            // tried next; for example, if the second of three focuses, the loop stops and locate
            // is skipped. Otherwise locate(false) is the fallback.
            if (!TextUtils.isEmpty(gallery.getShape()) ||
                    !TextUtils.isEmpty(gallery.getShape1())) {
                focusAndZoomToGalleryShape(gallery);
            } else if ("-7".equals(taskPrj.getBizId())) {
                boolean foc = false;
                for (TaskLzgdTb item : lzgdTbList) {
                    if (focusAndZoomToGalleryShapeWithoutMedia(item)) {
                        foc = true;
                        break;
                    }
                }
                if (!foc) {
                    locate(false);
                }
            } else {
                locate(false);
            }
        }

        if (mIsOnlinePreview) {
            delPhotoReal.setVisibility(View.GONE);
            savePhotoReal.setVisibility(View.GONE);
        }

        // The sync icon is hidden in preview and for records created here that are not yet
        // uploaded.
        if((gallery.isMyCreate()&&!gallery.isUploaded())||mIsOnlinePreview){
            ivSync.setVisibility(View.GONE);
        }else{
            ivSync.setVisibility(View.VISIBLE);
        }

        // This runs after the rule above and overrides it. For bizId "7" outside preview, a record
        // created here and not yet uploaded still shows the sync icon.
        if("7".equals(taskPrj.getBizId())&&!mIsOnlinePreview){
            ivSync.setVisibility(View.VISIBLE);
        }

        if("7".equals(taskPrj.getBizId())){
            // The reset panel appears only for bizId "7" records whose isReset() is true.
            view_reset_detail.setVisibility(gallery.isReset()?View.VISIBLE:View.GONE);
        }else{
            view_reset_detail.setVisibility(View.GONE);
        }

        // bizId "-7" and "7" swap the audio view for the layer style button and run checkXzqdmsys;
        // every other bizId does the reverse.
        if("-7".equals(taskPrj.getBizId())||"7".equals(taskPrj.getBizId())){
            view_audio.setVisibility(View.GONE);
            iv_layer_style.setVisibility(View.VISIBLE);

            checkXzqdmsys();
        }else{
            view_audio.setVisibility(View.VISIBLE);
            iv_layer_style.setVisibility(View.GONE);
        }


        // Reopens the fz page for a previously selected child record once everything above is set
        // up.
        if("-7".equals(taskPrj.getBizId())&&showLzgdTb!=null){
            showLzgdFzFG(true);
        }
        if("7".equals(taskPrj.getBizId())&&showJflzFw!=null){
            showJflzFzFG(true);
        }
        // Left false at the end of setup, so any true value afterwards comes from a change made
        // after this point.
        isLzgdFwChange = false;

        // A record whose tjState equals 5 still opens, but shows a centered long warning toast.
        if(gallery.getTjState()==5){
            ToastUtil.showMsgInCenterLong(mContext,"图斑已提报，不支持再次修改提交");
        }
    }

}
