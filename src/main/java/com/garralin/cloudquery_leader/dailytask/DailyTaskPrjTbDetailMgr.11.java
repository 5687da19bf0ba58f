/*
 * Drives a task-project detail panel. It switches which fragment shows in R.id.frame, sets which
 * bottom-bar buttons are visible, and redraws the map layer from the project, its gallery and its
 * media. The show…FG methods swap fragments, update the tab and button views and set the isShow…
 * flags; the two LZGD split-view methods then call showLayerData. showLayerData empties
 * m_vdsPolygon, parses WKT shape text with JTS, turns it into polygons through MapUtil and m_proj,
 * and picks the drawing path from the project's bizId and sffz. The TaskLzgdTb overload of
 * showLzgdFzFG stores the state the boolean overload later reads, so it must run first.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DailyTaskPrjTbDetailMgr extends BaseUIMgr
        implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * View-state flags: showSituationFG and both showLzgdFzFG overloads set isShowSituatFG to
     * true, showPhotoFG clears it, and every show method here clears isShowJbxxFG.
     */
    private boolean isShowSituatFG;
    private boolean isShowJbxxFG;
    private boolean isShowLzgdFzFG;


    /**
     * Source of the main and replacement shapes. showLayerData draws nothing while it is null,
     * which is what makes the direct gallery reads in the shape methods reachable only with a
     * value.
     */
    private Gallery gallery;
    /**
     * Media drawn by showLayerData. Only types 1, 2, 5 and 7 go to showMediaLayer; entries of any
     * other type are skipped.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * JFLZ record whose media showLayerData draws instead of the medias list, but only for bizId
     * "7" while the split panel view_fg_fz is visible.
     */
    private TaskJflzFw showJflzFw;
    /**
     * Set by the TaskLzgdTb overload of showLzgdFzFG and read by the boolean overload for the
     * title and the delete-button state.
     */
    private TaskLzgdTb showLzgdTb;

    /**
     * Projection passed to every MapUtil polygon conversion in this class.
     */
    private Projection m_proj;
    /**
     * Layer every shape polygon is added to; showLayerData clears it before each redraw, so
     * repeated calls do not stack copies.
     */
    private LocalVectorDataSource m_vdsPolygon = null;

    /**
     * Emptied together with the polygon layer at the start of each showLayerData call.
     */
    private Hashtable<String,Marker> arrowMarkers= new Hashtable<>();



    /**
     * Draws the JFLZ project outline and, when sffz is 2, also the gallery's replacement outline,
     * each with a different fill argument. Both steps follow the same rule for choosing which
     * stored shape to use.
     */
    private void showJflzPrjShapeLayer() {
        if (taskPrj instanceof TaskJflzPrj) {
            TaskJflzPrj taskJflzPrj = (TaskJflzPrj) taskPrj;
            String shape = null;
            if (!TextUtils.isEmpty(taskJflzPrj.getShape())) {
                shape = taskJflzPrj.getShape();
            }
            boolean isG = false;
            if (mApp.is_gcj02) {
                if (!TextUtils.isEmpty(taskJflzPrj.getShapeG())) {
                    shape = taskJflzPrj.getShapeG();
                    isG = true;
                } else {
                    if (!TextUtils.isEmpty(taskJflzPrj.getShape())) {
                        shape = taskJflzPrj.getShape();
                    }
                }
            } else {
                if (!TextUtils.isEmpty(taskJflzPrj.getShape())) {
                    shape = taskJflzPrj.getShape();
                }
            }
            if (!TextUtils.isEmpty(shape)) {
                WKTReader reader = new WKTReader();
                Geometry geom = null;
                try {
                    // On a parse error the toast shows and the whole method returns, so the
                    // replacement outline below is not drawn either.
                    geom = reader.read(shape);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                List<Polygon> polygons = null;
                if (mApp.is_gcj02 && !isG) {
                    polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xFF0000, 0xFFFFFF00);
                } else {
                    polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xFF0000, 0xFFFFFF00);
                }
                if (polygons != null && polygons.size() > 0) {
                    for (Polygon polygon : polygons) {
                        m_vdsPolygon.add(polygon);
                    }
                }
            }

            // sffz 2 adds the gallery's shape on top of the project outline. The choice between
            // getShapeG and getShape copies the one above, with isReplaceG playing the role of
            // isG.
            if (taskJflzPrj.getSffz() == 2) {
                String shapeReplace = null;
                boolean isReplaceG = false;
                if (mApp.is_gcj02) {
                    if (!TextUtils.isEmpty(gallery.getShapeG())) {
                        shapeReplace = gallery.getShapeG();
                        isReplaceG = true;
                    } else {
                        if (!TextUtils.isEmpty(gallery.getShape())) {
                            shapeReplace = gallery.getShape();
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(gallery.getShape())) {
                        shapeReplace = gallery.getShape();
                    }
                }
                if (!TextUtils.isEmpty(shapeReplace)) {
                    WKTReader reader = new WKTReader();
                    Geometry geom = null;
                    try {
                        geom = reader.read(shapeReplace);
                    } catch (Exception e) {
                        ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                        return;
                    }
                    List<Polygon> polygons = null;
                    if (mApp.is_gcj02 && !isReplaceG) {
                        polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xFF0000, 0xFFFF0000);
                    } else {
                        polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xFF0000, 0xFFFF0000);
                    }
                    if (polygons != null && polygons.size() > 0) {
                        for (Polygon polygon : polygons) {
                            m_vdsPolygon.add(polygon);
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the user to confirm that field data may overwrite local data. Only the confirm callback
     * calls getWebJflzFw; cancel just closes the dialog.
     */
    private void showJflzSyncDlg() {
        LogoffDialog mDialog = new LogoffDialog(mContext, null, "外业信息会覆盖本地信息，是否继续同步", 2);
        mDialog.setOperateStr("否", "是");
        mDialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {

            @Override
            public void setConfirm(LogoffDialog dialog) {
                dialog.dismiss();
                getWebJflzFw();
            }

            @Override
            public void setcancel(LogoffDialog dialog) {
                dialog.dismiss();
            }
        });
        mDialog.show();
        // setWH runs after show, with width and height given as fractions.
        mDialog.setWH(0.95, 0.24);
    }

    /**
     * Passed to the LZGD fragment. The bottom-bar logic in every show method checks it, and does
     * nothing when it is null or in EXIT status.
     */
    private ScrollLayout scrollLayout;

    private TextView tv_fz_title;
    private TextView tv_fz_sdzp;
    private TextView tv_fz_sxxx;
    private View view_fz_top;
    private View view_fz_del;
    private View view_fg_detail;
    private View view_fg_fz;
    private LZGDWyxxFzFragment lzgdWyxxFzFragment;
    /**
     * This initializer casts mContext as soon as the instance fields are set up, so mContext must
     * already be a MainActivity by then or construction fails with a ClassCastException.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private JFLZWyxxFzFragment jflzWyxxFzFragment;
    private LinearLayout photoSnapDetail;
    private LinearLayout wySnapDetail;
    private LinearLayout wjbsJbxxDetail;

    private LinearLayout bottomAction;
    private View dikuaiImg;
    private Button bottomSaveShareBtn;
    private View view_draw_zd;
    private View view_add_zd;
    /**
     * With mIsOnlinePreview, this picks the bottom-bar mode. Preview shows the save button.
     * Otherwise mCanCancel shows the cancel button. Otherwise the normal action bar shows, except
     * that showPhotoFG hides it.
     */
    private boolean mCanCancel;
    private Button bottomCancelShareBtn;

    private TaskPrj taskPrj;


    private BasePhotoFragment photoFragment;
    private BaseJbxxFragment jbxxFragment;
    private BaseWithAudioFragment situationFragment;
    private boolean mIsOnlinePreview;

    /**
     * Rebuilds the map layer. First, with sffz 1, the non-main shapes; then the main shape, chosen
     * by bizId; then media markers. Nothing beyond the clears happens while gallery is null.
     */
    private void showLayerData() {
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        if (gallery != null) {
            if (taskPrj instanceof TaskLzgdPrj) {
                if (((TaskLzgdPrj) taskPrj).getSffz() == 1) {
                    showGalleryNotMainShapeLayer();
                }
            }
            if (taskPrj instanceof TaskJflzPrj) {
                if (((TaskJflzPrj) taskPrj).getSffz() == 1) {
                    showJflzFwNotMainShapeLayer();
                }
            }

            // "7" goes to the JFLZ outline. "-7" with type TB goes to the LZGD TB outline, and
            // that cast requires taskPrj to be a TaskLzgdPrj whenever bizId is "-7". Every other
            // case draws the gallery shape.
            if ("7".equals(taskPrj.getBizId())) {
                showJflzPrjShapeLayer();
            } else if ("-7".equals(taskPrj.getBizId()) && "TB".equals(((TaskLzgdPrj) taskPrj).getType())) {
                showLzgdTBShapeLayer();
            } else {
                showGalleryShapeLayer();
            }

            // In JFLZ split view the fz record's media replace the medias list. Example: bizId "7"
            // with view_fg_fz GONE falls to the loop and draws medias of types 1, 2, 5 and 7.
            if ("7".equals(taskPrj.getBizId()) && view_fg_fz.getVisibility() == View.VISIBLE && showJflzFw != null) {
                showJflzFzMediaLayer(showJflzFw);
            } else {
                for (Media media : medias) {
                    if (media.getType() != 1 && media.getType() != 2 &&
                            media.getType() != 5 && media.getType() != 7) {
                        continue;
                    }
                    showMediaLayer(media);
                }
            }
        }
    }

    /**
     * Opens the LZGD split view for one TB record. It remembers the record, creates the fragment
     * on first use or refreshes it after that, shows it in place of the other fragments, sets the
     * title and buttons, and redraws the map.
     */
    private void showLzgdFzFG(TaskLzgdTb taskLzgdTb) {
        this.showLzgdTb = taskLzgdTb;
        if (lzgdWyxxFzFragment == null) {
            // The first call builds the fragment with the record. Later calls reuse that instance
            // and push the new record into it, keeping the fragment that is already in R.id.frame.
            lzgdWyxxFzFragment = new LZGDWyxxFzFragment(mApp, scrollLayout, (TaskLzgdPrj) taskPrj, taskLzgdTb, mIsOnlinePreview);
        } else {
            lzgdWyxxFzFragment.setTaskLzgdTb(taskLzgdTb);
            lzgdWyxxFzFragment.setOrginGallery(taskLzgdTb);
            lzgdWyxxFzFragment.setInfoVisible(true);
            // These two lines run only when an existing fragment is reused: its info view is made
            // visible and the tab colours are reset to match.
            tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.blue4));
            tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.black4));
        }
        // Adding the fragment only when it is not yet added keeps repeated opens from putting a
        // second copy into R.id.frame.
        if (!lzgdWyxxFzFragment.isAdded()) {
            supportFragmentManager.m().b(R.id.frame, lzgdWyxxFzFragment).h();
        }
        // All five fragments go into one chain: the LZGD fragment is passed to u and the others to
        // o.
        supportFragmentManager.m()
                .o(photoFragment)
                .o(jbxxFragment)
                .o(situationFragment)
                .o(jflzWyxxFzFragment)
                .u(lzgdWyxxFzFragment)
                .h();
        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);
        view_fz_top.setVisibility(View.VISIBLE);

        tv_fz_title.setText(StringUtil.getString(taskLzgdTb.getTbbh(), "null", ""));

        // isNeedhc records use INVISIBLE rather than GONE, so the delete control keeps its space
        // in the top bar and the title does not shift.
        if (taskLzgdTb.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }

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
                view_add_zd.setVisibility(View.GONE);
                view_draw_zd.setVisibility(View.VISIBLE);
            }
        }

        // LZGD split view is marked as showing and counts as the situation view, not the
        // basic-info view.
        isShowLzgdFzFG = true;
        isShowSituatFG = true;
        isShowJbxxFG = false;

        showLayerData();
    }

    /**
     * Reopens the LZGD split view from the stored showLzgdTb without touching the fragment's data.
     * It relies on the other overload having created lzgdWyxxFzFragment and set showLzgdTb.
     */
    private void showLzgdFzFG(boolean isSupport) {
        if (!lzgdWyxxFzFragment.isAdded()) {
            supportFragmentManager.m().b(R.id.frame, lzgdWyxxFzFragment).h();
        }
        // The two chains pass the same fragments; they differ only in ending with i() or h().
        if (isSupport) {
            supportFragmentManager.m()
                    .o(photoFragment)
                    .o(jbxxFragment)
                    .o(situationFragment)
                    .o(jflzWyxxFzFragment)
                    .u(lzgdWyxxFzFragment)
                    .i();
        } else {
            supportFragmentManager.m()
                    .o(photoFragment)
                    .o(jbxxFragment)
                    .o(situationFragment)
                    .o(jflzWyxxFzFragment)
                    .u(lzgdWyxxFzFragment)
                    .h();
        }
        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);
        view_fz_top.setVisibility(View.VISIBLE);

        tv_fz_title.setText(StringUtil.getString(showLzgdTb.getTbbh(), "null", ""));

        if (showLzgdTb.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }

        // The same three-way bottom-bar choice as in the other overload: preview first, then
        // mCanCancel, then the normal action bar with the draw control.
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
                view_add_zd.setVisibility(View.GONE);
                view_draw_zd.setVisibility(View.VISIBLE);
            }
        }

        isShowLzgdFzFG = true;
        isShowSituatFG = true;
        isShowJbxxFG = false;

        showLayerData();
    }

    /**
     * Draws the LZGD outline from gallery.getShape and, for TB projects with sffz 2, the
     * replacement from getShape1. Unlike the JFLZ path it has no shapeG variant, so with is_gcj02
     * it always uses the Gcj02 conversion.
     */
    private void showLzgdTBShapeLayer() {
        String shapeReplace = null;
        if (!TextUtils.isEmpty(gallery.getShape1())) {
            shapeReplace = gallery.getShape1();
        }
        String shape2 = null;
        if (!TextUtils.isEmpty(gallery.getShape())) {
            shape2 = gallery.getShape();
        }
        if (!TextUtils.isEmpty(shape2)) {
            WKTReader reader = new WKTReader();
            Geometry geom = null;
            try {
                geom = reader.read(shape2);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                // A parse failure here returns before the replacement block, so neither outline is
                // drawn.
                return;
            }
            List<Polygon> polygons = null;
            int color = 0xFFE4E4E4;
            // The base fill stays at its default only for an FW-type LZGD project whose sffz is
            // not 1. Any other project, for example type TB with sffz 2, gets the override.
            if (!(taskPrj instanceof TaskLzgdPrj) || !("FW".equals(((TaskLzgdPrj) taskPrj).getType()))
                    || ((TaskLzgdPrj) taskPrj).getSffz() == 1) {
                color = 0xFFFFFF00;
            }
            if (mApp.is_gcj02) {
                polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xFF0000, color);
            } else {
                polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xFF0000, color);
            }
            if (polygons != null && polygons.size() > 0) {
                for (Polygon polygon : polygons) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
        // Inside this block the type is TB, so the colour condition below always holds and the
        // override is always applied.
        if ("TB".equals(((TaskLzgdPrj) taskPrj).getType())) {
            if (((TaskLzgdPrj) taskPrj).getSffz() == 2) {
                if (!TextUtils.isEmpty(shapeReplace)) {
                    WKTReader reader = new WKTReader();
                    Geometry geom = null;
                    try {
                        geom = reader.read(shapeReplace);
                    } catch (Exception e) {
                        ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                        return;
                    }
                    List<Polygon> polygons = null;
                    int color = 0xFFE4E4E4;
                    if (!(taskPrj instanceof TaskLzgdPrj) || !("FW".equals(((TaskLzgdPrj) taskPrj).getType()))
                            || ((TaskLzgdPrj) taskPrj).getSffz() == 1) {
                        color = 0xFFFF0000;
                    }
                    if (mApp.is_gcj02) {
                        polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xFF0000, color);
                    } else {
                        polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xFF0000, color);
                    }
                    if (polygons != null && polygons.size() > 0) {
                        for (Polygon polygon : polygons) {
                            m_vdsPolygon.add(polygon);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the photo fragment, passing it to u and the situation, basic-info and JFLZ fragments
     * to o. The LZGD fragment is not in this chain, and isShowLzgdFzFG is left as it was.
     */
    private void showPhotoFG(boolean isSupport) {
        if (isSupport) {
            supportFragmentManager.m()
                    .o(situationFragment)
                    .o(jbxxFragment)
                    .u(photoFragment)
                    .o(jflzWyxxFzFragment)
                    .i();
        } else {
            supportFragmentManager.m()
                    .o(situationFragment)
                    .o(jbxxFragment)
                    .u(photoFragment)
                    .o(jflzWyxxFzFragment)
                    .h();
        }
        // Only the photo tab is marked selected; the other two tabs are cleared.
        photoSnapDetail.setSelected(true);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);

        isShowSituatFG = false;
        isShowJbxxFG = false;

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
                return;
            } else {
                // Unlike showSituationFG, the normal mode here hides bottomAction, so the photo
                // view shows no bottom buttons.
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
            }
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the situation fragment, passing it to u and the photo, basic-info and JFLZ fragments
     * to o, and marks its tab selected. The chain ends with i() when isSupport is set and h()
     * otherwise.
     */
    private void showSituationFG(boolean isSupport) {
        if (isSupport) {
            supportFragmentManager.m()
                    .o(photoFragment)
                    .o(jbxxFragment)
                    .u(situationFragment)
                    .o(jflzWyxxFzFragment)
                    .i();
        } else {
            supportFragmentManager.m()
                    .o(photoFragment)
                    .o(jbxxFragment)
                    .u(situationFragment)
                    .o(jflzWyxxFzFragment)
                    .h();
        }
        photoSnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        wySnapDetail.setSelected(true);

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else
            if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }

        // The situation view is now marked as showing and the basic-info view as hidden;
        // isShowLzgdFzFG is not changed here.
        isShowSituatFG = true;
        isShowJbxxFG = false;

    }
}
