/*
 * Shows and edits the details of one task patch and its house records, keeps them in the local
 * gallery database and syncs them from the server. Which record is edited depends on whether the
 * branch house panel view_fg_fz is visible: if it is, edits go to showJflzFw; otherwise they go to
 * gallery through the situation fragment. getWebJflzFw stores pending local edits first, fetches
 * on a worker thread and then, on the UI thread, stores the result and sets panel visibility from
 * the project's mpjg, sffz and type. hideJflzFzFG closes the branch panel, deleting or saving its
 * house, and switches the flags back to the situation panel.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.q_2;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.styles.MarkerStyleBuilder;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;

public class DailyTaskPrjTbDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private ScrollLayout scrollLayout;

    private View dikuaiImg;
    private LinearLayout wySnapDetail;
    private LinearLayout photoSnapDetail;// 查看照片
    private LinearLayout wjbsJbxxDetail;// 图斑基本信息
    private TextView tv_wy_name;
    private View view_reset_detail;
    private View view_fz_top;
    private View view_fg_detail;// 图斑现状面板
    private View view_fg_fz;// 分支农房审核信息
    private View view_add_zd;
    private View view_draw_zd;//绘制栋

    private LinearLayout bottomAction;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;

    /**
     * Record whose details are shown; getWebJflzFw casts it to TaskJflzFw when the branch panel is
     * hidden.
     */
    private Gallery gallery;
    private TaskPrj taskPrj;
    /**
     * House open in the branch panel; it is saved and synced instead of gallery while view_fg_fz
     * is visible.
     */
    private TaskJflzFw showJflzFw;
    private TaskLzgdTb taskLzgdTb;

    // 房屋列表
    private List<TaskJflzFw> jflzFwList = new ArrayList<>();
    private List<Media> medias = new ArrayList<>();
    /**
     * Collects error text from database and network calls; strErr is the buffer appended to the
     * toasts shown on failure.
     */
    private StringBuffer error = new StringBuffer();
    private StringBuffer strErr = new StringBuffer();
    private ProgressDialog mProgressDialog;

    /**
     * Field initializers run after the BaseUIMgr constructor, so mContext must already refer to a
     * MainActivity here or the cast throws ClassCastException.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private BasePhotoFragment photoFragment;

    private JFLZWyxxFzFragment jflzWyxxFzFragment;

    private BaseWithAudioFragment situationFragment;
    private BaseJbxxFragment jbxxFragment;

    private boolean isShowSituatFG;// 图斑现状面板
    private boolean isShowLzgdFzFG;// 分支面板
    private boolean isShowJbxxFG;// 图斑基本信息面板

    private boolean mIsOnlinePreview;// 是否是在线浏览而来
    private boolean mCanCancel;// 是否已上报
    /**
     * Set to true whenever a branch house is saved or deleted.
     */
    private boolean isLzgdFwChange;
    /**
     * A pending drawn building counts as a change that forces a branch house save; hideJflzFzFG
     * clears it.
     */
    private boolean isDrawZd;

    /**
     * 获取采集点中心位置
     */
    private PubDef.GwPoint getGalleryCenter() {
        // Returned as 0,0 when gallery is null or no location can be found.
        PubDef.GwPoint resultPoint = new PubDef.GwPoint();
        resultPoint.dLat = 0;
        resultPoint.dLon = 0;
        if (gallery == null) {
            return resultPoint;
        }
        // With geometry, the GeoBound centre is used; if it has none, the E6 coordinates are
        // averaged instead.
        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(gallery);
        if (points != null) {
            GeoBound geoBound = new GeoBound(points);
            if (geoBound.mGeoCenter != null) {
                return PubDef.GeoPointToGwPoint(geoBound.mGeoCenter);
            }
            double xCount = 0.0f;
            double yCount = 0.0f;
            for (int i = 0; i < points.size(); i++) {
                xCount = xCount + (points.get(i).getLatitudeE6());
                yCount = yCount + (points.get(i).getLongitudeE6());
            }
            // The int cast truncates the average: latitudes 30123456 and 30123457 sum to 60246913,
            // halve to 30123456.5, truncate to 30123456 and give 30.123456 degrees.
            xCount = (int) (xCount / points.size());
            yCount = (int) (yCount / points.size());

            resultPoint.dLat = xCount / 1000000.0d;
            resultPoint.dLon = yCount / 1000000.0d;
        } else {
            // Without geometry, the first media of type 1 supplies the location: online previews
            // search the in-memory medias list, other cases read the list from the database, and a
            // failed read leaves 0,0.
            Media mediaPoint = null;
            if (mIsOnlinePreview) {
                for (Media media : medias) {
                    if (media.getType() == 1) {
                        mediaPoint = media;
                        break;
                    }
                }
            } else {
                List<Media> photoList = new ArrayList<>();
                if (GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), photoList, error)) {
                    for (Media media : photoList) {
                        if (media.getType() == 1) {
                            mediaPoint = media;
                            break;
                        }
                    }
                }
            }
            if (mediaPoint != null) {
                resultPoint.dLat = mediaPoint.getLat();
                resultPoint.dLon = mediaPoint.getLon();
            }
        }
        return resultPoint;
    }


    /**
     * 非指定绘制点marker样式
     */
    private MarkerStyleBuilder getNomalMSB() {
        // Same size 18 as getSelMSB, so selecting a marker only swaps its bitmap.
        MarkerStyleBuilder m_markerBuilder = new MarkerStyleBuilder();
        m_markerBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
        m_markerBuilder.setScaleWithDPI(true);
        m_markerBuilder.setSize(18);
        return m_markerBuilder;
    }

    /**
     * 指定绘制点marker样式
     */
    private MarkerStyleBuilder getPlaneMSB(int resId) {
        // Uses the caller's resource at size 26, larger than the normal and selected markers.
        MarkerStyleBuilder m_markerBuilder = new MarkerStyleBuilder();
        m_markerBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, resId));
        m_markerBuilder.setScaleWithDPI(true);
        m_markerBuilder.setSize(26);
        return m_markerBuilder;
    }

    /**
     * 选中时，marker样式
     */
    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder m_markerBuilder = new MarkerStyleBuilder();
        m_markerBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
        m_markerBuilder.setScaleWithDPI(true);
        m_markerBuilder.setSize(18);
        return m_markerBuilder;
    }

    /**
     * 从网络获取下来房屋数据
     */
    private void getWebJflzFw() {
        // The dialog is created once and reused on later syncs.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        // In the branch panel, the house is saved if its form or photos changed or a building was
        // drawn. The stored media count is passed to checkTaskTbStateAfterInfoChange before the
        // insert.
        if (view_fg_fz.getVisibility() == View.VISIBLE) {
            boolean isGalleryChange = jflzWyxxFzFragment.checkChange() || isDrawZd || jflzWyxxFzFragment.checkPhotoChange();
            if (isGalleryChange) {
                jflzWyxxFzFragment.save(showJflzFw);
                int num = GalleryDbManager.getInstance(mContext).getMediaSizeByGalleryIdFromDb(showJflzFw.getId(), strErr);
                com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(showJflzFw, taskPrj, num);
                // On any failed save, the dialog is dismissed and the method returns, so no sync
                // runs while local edits are unstored.
                if (!GalleryDbManager.getInstance(mContext).insertJflzTbToDb(showJflzFw, true, strErr)) {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
                    return;
                }
                isLzgdFwChange = true;
            }
            // Project info edits are saved on both paths before fetching.
            if (jbxxFragment.checkChange()) {
                jbxxFragment.save(taskPrj);
                if (!GalleryDbManager.getInstance(mContext).insertJflzPrjToDb((TaskJflzPrj) taskPrj, true, error)) {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsgInCenterLong(mContext, "保存图斑失败");
                    return;
                }
            }
        } else {
            if (jbxxFragment.checkChange()) {
                jbxxFragment.save(taskPrj);
                if (!GalleryDbManager.getInstance(mContext).insertJflzPrjToDb((TaskJflzPrj) taskPrj, true, error)) {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsgInCenterLong(mContext, "保存图斑失败");
                    return;
                }
            }
            // Situation panel edits are written into gallery itself, which must be a TaskJflzFw
            // here for the cast on the insert to succeed.
            if (situationFragment.checkChange()) {
                situationFragment.save(gallery);
                if (!GalleryDbManager.getInstance(mContext).insertJflzTbToDb((TaskJflzFw) gallery, true, error)) {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
                    return;
                }
            }
        }

        // The network fetch runs off the UI thread. If neither type condition holds, isSucc stays
        // false and the failure toast is shown.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean isSucc = false;
                if (view_fg_fz.getVisibility() == View.VISIBLE && taskPrj instanceof TaskJflzPrj) {
                    isSucc = mApp.getSurveyLogic().getWebJflzFwById(showJflzFw, (TaskJflzPrj) taskPrj, strErr);
                } else if ((gallery instanceof TaskJflzFw) && (taskPrj instanceof TaskJflzPrj)) {
                    isSucc = mApp.getSurveyLogic().getWebJflzFwById((TaskJflzFw) gallery, (TaskJflzPrj) taskPrj, strErr);
                }
                final boolean finalIsSucc = isSucc;
                // Back on the UI thread, the dialog is dismissed before the result is handled.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (finalIsSucc) {
                            ToastUtil.showMsgInCenterLong(mContext, "同步完成！");
                            // On success, the fetched objects are stored again and handed to the
                            // fragments through setOrginGallery and setOriginPrj. Each storage
                            // failure only shows a toast, so the panel updates still run.
                            if (view_fg_fz.getVisibility() == View.VISIBLE) {
                                if (jflzWyxxFzFragment != null) {
                                    jflzWyxxFzFragment.setOrginGallery(showJflzFw);
                                }
                                if (!GalleryDbManager.getInstance(mContext).insertJflzTbToDb(showJflzFw, true, strErr)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
                                }
                                if (!GalleryDbManager.getInstance(mContext).insertJflzPrjToDb((TaskJflzPrj) taskPrj, true, error)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存图斑失败");
                                }
                                jbxxFragment.setOriginPrj(taskPrj);
                            } else {
                                if (!GalleryDbManager.getInstance(mContext).insertJflzPrjToDb((TaskJflzPrj) taskPrj, true, error)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存图斑失败");
                                }
                                jbxxFragment.setOriginPrj(taskPrj);
                                if (!GalleryDbManager.getInstance(mContext).insertJflzTbToDb((TaskJflzFw) gallery, true, error)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
                                }
                                situationFragment.setOrginGallery(gallery);
                            }
                            // Branch houses are kept only when mpjg and sffz are both 1. For
                            // example, mpjg 1 with sffz 2 closes the branch panel without deleting
                            // its house, then removes every house in jflzFwList from the database
                            // with type "7" and empties the list.
                            if (((TaskJflzPrj) taskPrj).getMpjg() != 1 || ((TaskJflzPrj) taskPrj).getSffz() != 1) {
                                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                                    hideJflzFzFG(false);
                                }
                                for (TaskJflzFw jflzFw : jflzFwList) {
                                    if (!GalleryDbManager.getInstance(mContext).delTbById(jflzFw.getId(), "7", strErr)) {
                                        ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败" + strErr);
                                    }
                                }
                                jflzFwList.clear();
                            }
                            // If mpjg is 1 or type is "FW", the add button shows only for sffz 1
                            // while the branch panel is hidden, dikuaiImg shows only for sffz 2,
                            // and wySnapDetail hides only for sffz 0.
                            if (((TaskJflzPrj) taskPrj).getMpjg() == 1 || "FW".equals(((TaskJflzPrj) taskPrj).getType())) {
                                if (((TaskJflzPrj) taskPrj).getSffz() == 1 && view_fg_fz.getVisibility() != View.VISIBLE) {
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
                            } else if (((TaskJflzPrj) taskPrj).getMpjg() != 2) {
                                view_add_zd.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.GONE);
                                wySnapDetail.setVisibility(View.GONE);
                            } else {
                                view_add_zd.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.GONE);
                                wySnapDetail.setVisibility(View.VISIBLE);
                                tv_wy_name.setText("外业信息");
                            }
                        } else {
                            // strErr holds the message from getWebJflzFwById.
                            ToastUtil.showMsgInCenterLong(mContext, "同步失败：" + strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * 隐藏分支农房审核信息
     */
    private void hideJflzFzFG(boolean needDelete) {
        // Without a branch fragment, only the photo and basic info fragments are included in the
        // transaction.
        q_2 ft = null;
        if (jflzWyxxFzFragment == null) {
            ft = supportFragmentManager.m()
                    .o(photoFragment)
                    .o(jbxxFragment);
        } else {
            // Reads the house back from the fragment; that house is the one deleted or saved
            // below.
            jflzWyxxFzFragment.onBackPhotoClick();
            TaskJflzFw jflzFw = jflzWyxxFzFragment.getTaskLzgdTb();
            // Houses flagged isNeedhc are never deleted. The request turns into a save instead,
            // after a warning toast.
            if (needDelete && jflzFw.isNeedhc()) {
                ToastUtil.showMsgInCenterLong(mContext, "不可以删除需要核实的房屋");
                needDelete = false;
            }
            if (needDelete) {
                // A failed database delete still removes the house from the list and redraws the
                // layers, so the map matches the list.
                if (!GalleryDbManager.getInstance(mContext).delTbById(jflzFw.getId(), "7", strErr)) {
                    ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败" + strErr);
                }
                jflzFwList.remove(jflzFw);
                showLayerData();
                isLzgdFwChange = true;
            } else {
                // The change test and save steps match those in getWebJflzFw.
                boolean isGalleryChange = jflzWyxxFzFragment.checkChange() || isDrawZd || jflzWyxxFzFragment.checkPhotoChange();
                if (isGalleryChange) {
                    jflzWyxxFzFragment.save(jflzFw);
                    int num = GalleryDbManager.getInstance(mContext).getMediaSizeByGalleryIdFromDb(jflzFw.getId(), strErr);
                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(jflzFw, taskPrj, num);
                    if (!GalleryDbManager.getInstance(mContext).insertJflzTbToDb(jflzFw, true, strErr)) {
                        ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
                    }
                    isLzgdFwChange = true;
                }
            }
            // Refreshes the situation fragment's house list so it shows the deletion or save.
            if (situationFragment instanceof JFLZWyxxFragment) {
                ((JFLZWyxxFragment) situationFragment).refreshLzgdTbList();// 刷新列表
            }
            ft = supportFragmentManager.m()
                    .o(photoFragment)
                    .o(jbxxFragment)
                    .o(jflzWyxxFzFragment);
        }
        ft.u(situationFragment).h();

        // The reset view follows gallery.isReset each time the panel returns.
        if (gallery.isReset()) {
            view_reset_detail.setVisibility(View.VISIBLE);
        } else {
            view_reset_detail.setVisibility(View.GONE);
        }
        // A submitted patch (state 5) only triggers a warning; the panel still switches.
        if (gallery.getTjState() == 5) {
            ToastUtil.showMsgInCenterLong(mContext, "图斑已提报，不支持再次修改提交");
        }
        // 显示现状面板
        view_fg_detail.setVisibility(View.VISIBLE);
        view_fg_fz.setVisibility(View.GONE);
        view_fz_top.setVisibility(View.GONE);
        photoSnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        wySnapDetail.setSelected(true);
        // Bottom buttons are set only while the scroll layout is not in EXIT status. Priority is
        // online preview (save/share), then mCanCancel (cancel), then editable (actions, add
        // building shown, draw hidden).
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
                view_add_zd.setVisibility(View.VISIBLE);
                view_draw_zd.setVisibility(View.GONE);
            }
        }
        // Exactly one panel flag stays true, the situation one. isDrawZd is cleared so the next
        // branch house does not inherit a pending drawing.
        isShowLzgdFzFG = false;
        isShowSituatFG = true;
        isShowJbxxFG = false;
        isDrawZd = false;
        // 刷新图层数据
        showLayerData();
    }
}
