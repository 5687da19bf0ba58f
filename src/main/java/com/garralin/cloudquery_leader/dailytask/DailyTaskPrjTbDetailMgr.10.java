/*
 * Draws task boundary polygons onto a map layer and switches a detail panel to a per-record
 * fragment. Each drawing method picks one WKT string from a record, parses it with JTS, converts
 * it to map polygons through MapUtil using m_proj, and adds them to m_vdsPolygon. The fill colour
 * and any zoom depend on whether the split panel view_fg_fz is visible and on which record is
 * selected in showLzgdTb or showJflzFw. The showJflzFzFG methods store or reuse that selection,
 * swap the visible fragments, set the top bar and bottom buttons from mIsOnlinePreview and
 * mCanCancel, raise the panel flags and then call showLayerData to redraw.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GuideDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the task project detail screen. It receives clicks through View.OnClickListener and
 * keyboard events through BaseFragment.OnKeyBoardLister.
 */
public class DailyTaskPrjTbDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    /**
     * Shared buffer that is passed to GalleryDbManager when media is loaded, so one buffer
     * collects error text across calls.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Map projection that is handed to every MapUtil polygon conversion in this class.
     */
    private Projection m_proj;
    private boolean isShowSituatFG; // 情况说明界面显示/隐藏
    private BasePhotoFragment photoFragment;// 附件信息
    private BaseJbxxFragment jbxxFragment;// 基本信息
    private BaseWithAudioFragment situationFragment;// 情况说明
    private LinearLayout bottomAction; // 底部【上报】，【上报核查结果】，【撤销核查结果】
    /**
     * Every drawing method calls add on this source, so it must be assigned before any of them
     * runs.
     */
    private LocalVectorDataSource m_vdsPolygon = null;

    /**
     * This runs as a field initializer, after the superclass constructor, so mContext must already
     * be set to a MainActivity or the cast fails.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private ImageView ivSync;
    private Button bottomCancelShareBtn;
    private Button bottomSaveShareBtn;// 保存并上报
    private Gallery gallery;
    private TaskPrj taskPrj;
    private boolean isShowJbxxFG; // 基本信息界面显示/隐藏
    /**
     * Selected JFLZ record. It is drawn in red, and the showJflzFzFG overload that takes no record
     * reads it.
     */
    private TaskJflzFw showJflzFw;
    private JFLZWyxxFzFragment jflzWyxxFzFragment;
    /**
     * Set to true whenever a showJflzFzFG method opens the split detail panel.
     */
    private boolean isShowLzgdFzFG;
    /**
     * When true, the detail panel shows only the save-and-share button at the bottom.
     */
    private boolean mIsOnlinePreview;
    private boolean mCanCancel; // 可以取消核查
    /**
     * Records drawn by showJflzFwNotMainShapeLayer. Only the one whose id matches showJflzFw is
     * highlighted.
     */
    private List<TaskJflzFw> jflzFwList = new ArrayList<>();


    private View view_fz_top;
    private TextView tv_fz_title;
    private View view_fg_detail;
    private View view_fg_fz;
    private View view_reset_detail;
    private View view_fz_del;
    private View view_draw_zd;
    private View view_add_zd;
    private TextView tv_fz_sdzp;
    private TextView tv_fz_sxxx;

    private ScrollLayout scrollLayout;
    private View dikuaiImg;

    /**
     * Selected LZGD record. It is matched by id against the entries of lzgdTbList when the map is
     * drawn.
     */
    private TaskLzgdTb showLzgdTb;
    /**
     * The for-each loop in showGalleryNotMainShapeLayer reads these elements as Gallery, so
     * TaskLzgdTb is a Gallery type.
     */
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();


    /**
     * Draws only the selected LZGD record in red. It acts only when bizId is "-7", the split panel
     * is visible and a record is selected. Unlike the other drawing methods, it returns silently
     * if the WKT cannot be parsed.
     */
    private void showChosenFzTbShapeLayer() {
        if ("-7".equals(taskPrj.getBizId()) && view_fg_fz.getVisibility() == View.VISIBLE) {
            if (showLzgdTb != null) {
                int isgcj02 = 0;
                String shape = null;
                // In GCJ-02 mode the shapeG field is preferred and marks the string as already
                // GCJ-02. Otherwise shape1 is used before shape.
                if (mApp.is_gcj02) {
                    if (!TextUtils.isEmpty(showLzgdTb.getShapeG())) {
                        isgcj02 = 1;
                        shape = showLzgdTb.getShapeG();
                    } else if (!TextUtils.isEmpty(showLzgdTb.getShape1())) {
                        shape = showLzgdTb.getShape1();
                    } else if (!TextUtils.isEmpty(showLzgdTb.getShape())) {
                        shape = showLzgdTb.getShape();
                    }
                } else {
                    if (!TextUtils.isEmpty(showLzgdTb.getShape1())) {
                        shape = showLzgdTb.getShape1();
                    } else if (!TextUtils.isEmpty(showLzgdTb.getShape())) {
                        shape = showLzgdTb.getShape();
                    }
                }

                if (!TextUtils.isEmpty(shape)) {
                    // The zoom works from the raw string's points and runs before the WKT is
                    // parsed.
                    zoomToBound(MapUtil.getGeoPointList(shape));

                    WKTReader rd = new WKTReader();
                    Geometry geometry;
                    try {
                        geometry = rd.read(shape);
                    } catch (Exception e) {
                        return;
                    }
                    List<Polygon> polygonList;
                    // A string in GCJ-02 mode that did not come from shapeG goes through the Gcj02
                    // conversion variant. For example, is_gcj02 true with shapeG empty and shape1
                    // set leaves isgcj02 at 0, so the Gcj02 method is used.
                    if (mApp.is_gcj02 && isgcj02 == 0) {
                        polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0xff0000, 0xFFFF0000);
                    } else {
                        polygonList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xff0000, 0xFFFF0000);
                    }
                    if (polygonList != null && polygonList.size() > 0) {
                        for (Polygon polygon : polygonList) {
                            m_vdsPolygon.add(polygon);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws every record in lzgdTbList in grey, and draws the selected record in red and zooms to
     * it. The loop variable is named gallery and shadows the field of that name, so the field is
     * not read here.
     */
    private void showGalleryNotMainShapeLayer() {
        String shape = null;
        int isgcj02 = 0;
        for (Gallery gallery : lzgdTbList) {
            // Resets the shape for each record, so a record without any shape is skipped rather
            // than redrawn with the previous record's string.
            shape = null;
            if (mApp.is_gcj02) {
                if (!TextUtils.isEmpty(gallery.getShapeG())) {
                    isgcj02 = 1;
                    shape = gallery.getShapeG();
                } else {
                    if (!TextUtils.isEmpty(gallery.getShape1())) {
                        shape = gallery.getShape1();
                    } else if (!TextUtils.isEmpty(gallery.getShape())) {
                        shape = gallery.getShape();
                    }
                    // Resetting per record keeps one record's shapeG flag from sending the next
                    // record's non-GCJ-02 string past the Gcj02 conversion.
                    isgcj02 = 0;
                }
            } else {
                if (!TextUtils.isEmpty(gallery.getShape1())) {
                    shape = gallery.getShape1();
                } else if (!TextUtils.isEmpty(gallery.getShape())) {
                    shape = gallery.getShape();
                }
            }

            // The WKT reader is created per record, and only records with a non-empty shape get
            // this far.
            if (!TextUtils.isEmpty(shape)) {
                WKTReader rd = new WKTReader();
                Geometry geometry;
                try {
                    geometry = rd.read(shape);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                    // A parse failure shows a toast and returns, so the records after the failing
                    // one in the list are not drawn.
                    return;
                }
                List<Polygon> polygonList;

                int color = 0xFFE4E4E4;
                // Red highlighting and zoom need bizId "-7", the visible split panel and an id
                // equal to the selected record's id. Every other record keeps the grey fill.
                if ("-7".equals(taskPrj.getBizId()) && view_fg_fz.getVisibility() == View.VISIBLE) {
                    if (showLzgdTb != null && showLzgdTb.getId().equals(gallery.getId())) {
                        zoomToBound(MapUtil.getGeoPointList(shape));
                        color = 0xFFFF0000;
                    }
                }
                if (mApp.is_gcj02 && isgcj02 == 0) {
                    polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0xff0000, color);
                } else {
                    polygonList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xff0000, color);
                }
                if (polygonList != null && polygonList.size() > 0) {
                    for (Polygon polygon : polygonList) {
                        m_vdsPolygon.add(polygon);
                    }
                }
            }
        }
    }

    /**
     * 绘制当前照片的范围
     */
    private void showGalleryShapeLayer() {
        // Draws the current gallery record's boundary. The shape is chosen with the same order as
        // the other drawing methods: shapeG first in GCJ-02 mode, then shape1, then shape.
        String shape = null;
        int isgcj02 = 0;
        if (mApp.is_gcj02) {
            if (!TextUtils.isEmpty(gallery.getShapeG())) {
                isgcj02 = 1;
                shape = gallery.getShapeG();
            } else if (!TextUtils.isEmpty(gallery.getShape1())) {
                shape = gallery.getShape1();
            } else if (!TextUtils.isEmpty(gallery.getShape())) {
                shape = gallery.getShape();
            }
        } else {
            if (!TextUtils.isEmpty(gallery.getShape1())) {
                shape = gallery.getShape1();
            } else if (!TextUtils.isEmpty(gallery.getShape())) {
                shape = gallery.getShape();
            }
        }

        if (!TextUtils.isEmpty(shape)) {
            WKTReader rd = new WKTReader();
            Geometry geometry;
            try {
                geometry = rd.read(shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            List<Polygon> polygonList;
            // Yellow is the default fill. It becomes red only for a TaskLzgdPrj of type "FW" whose
            // sffz is not 1. A TaskLzgdPrj of another type, or one with sffz equal to 1, stays
            // yellow.
            int color = 0xFFFFFF00;
            if (taskPrj instanceof TaskLzgdPrj && "FW".equals(((TaskLzgdPrj) taskPrj).getType())
                    && ((TaskLzgdPrj) taskPrj).getSffz() != 1) {
                color = 0xFFFF0000;
            }
            // A string that did not come from shapeG in GCJ-02 mode is drawn through the Gcj02
            // conversion variant.
            if (mApp.is_gcj02 && isgcj02 == 0) {
                polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0xff0000, color);
            } else {
                polygonList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xff0000, color);
            }
            if (polygonList != null && polygonList.size() > 0) {
                for (Polygon polygon : polygonList) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
    }

    /**
     * 绘制当前照片的范围
     */
    private void showGalleryShapeLayerBenfen() {
        // This variant ignores shapeG and GCJ-02 mode. It turns the WKT into WKB and reads it
        // back, and the colour shows which field was used.
        byte[] wkb = null;
        int color;
        if (!TextUtils.isEmpty(gallery.getShape1())) {// 标准化的多边形
            wkb = GeometryUtil.getWkbFromWkt(gallery.getShape1());
            // Green marks the standardized shape1 polygon.
            color = 0xFF7CFC00;
        } else if (!TextUtils.isEmpty(gallery.getShape())) {// 不标准的多边形
            wkb = GeometryUtil.getWkbFromWkt(gallery.getShape());
            // Red marks the fallback shape field, which is used only when shape1 is empty.
            color = 0xFFFF0000;
        } else {
            // With neither field set, nothing is drawn and no message is shown.
            return;
        }
        WKBReader rd = new WKBReader();
        Geometry geometry = null;
        try {
            geometry = rd.read(wkb);
        } catch (Exception e) {
            ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
            return;
        }
        // The plain conversion is always used here, even in GCJ-02 mode.
        List<Polygon> polygonList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xff0000, color);
        if (polygonList != null && polygonList.size() > 0) {
            for (Polygon polygon : polygonList) {
                m_vdsPolygon.add(polygon);
            }
        }
    }

    /**
     * Shows a map-choice dialog for the given point. The choice and gwPoint go to intoGuideMap,
     * and the point is captured in the final parameter for use inside the listener.
     */
    private void showGuideDialog(final PubDef.GwPoint gwPoint) {
        GuideDialog dialog = new GuideDialog(mContext);
        dialog.setOnChoiceMapDialogListener(new GuideDialog.OnChoiceMapDialogListener() {
            @Override
            public void choiceMap(int type) {
                intoGuideMap(type, gwPoint);
            }
        });
        dialog.show();
        // The window width is changed after show(). mContext must be an Activity for the cast
        // below to succeed.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        Activity activity = (Activity) mContext;
        WindowManager m = activity.getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        // On a display 1080 px wide this gives (int) (1080 * 0.85) = 918 px.
        params.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Works like showGalleryNotMainShapeLayer but over jflzFwList. Highlighting uses bizId "7"
     * rather than "-7", and the selected record is showJflzFw.
     */
    private void showJflzFwNotMainShapeLayer() {
        String shape = null;
        int isgcj02 = 0;
        for (TaskJflzFw gallery : jflzFwList) {
            // Clearing the shape per record stops an empty record from reusing the previous
            // record's string.
            shape = null;
            if (mApp.is_gcj02) {
                if (!TextUtils.isEmpty(gallery.getShapeG())) {
                    isgcj02 = 1;
                    shape = gallery.getShapeG();
                } else {
                    if (!TextUtils.isEmpty(gallery.getShape1())) {
                        shape = gallery.getShape1();
                    } else if (!TextUtils.isEmpty(gallery.getShape())) {
                        shape = gallery.getShape();
                    }
                    // Resetting the flag per record makes a non-shapeG string go through the Gcj02
                    // conversion in GCJ-02 mode.
                    isgcj02 = 0;
                }
            } else {
                if (!TextUtils.isEmpty(gallery.getShape1())) {
                    shape = gallery.getShape1();
                } else if (!TextUtils.isEmpty(gallery.getShape())) {
                    shape = gallery.getShape();
                }
            }
            if (!TextUtils.isEmpty(shape)) {
                WKTReader rd = new WKTReader();
                Geometry geometry;
                try {
                    geometry = rd.read(shape);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                    // The return abandons the loop, so the records after a bad WKT string stay
                    // undrawn.
                    return;
                }
                List<Polygon> polygonList;

                int color = 0xFFE4E4E4;
                // Only the record whose id equals showJflzFw's id is zoomed to and filled red. The
                // rest use the grey fill.
                if ("7".equals(taskPrj.getBizId()) && view_fg_fz.getVisibility() == View.VISIBLE) {
                    if (showJflzFw != null && showJflzFw.getId().equals(gallery.getId())) {
                        zoomToBound(MapUtil.getGeoPointList(shape));
                        color = 0xFFFF0000;
                    }
                }
                if (mApp.is_gcj02 && isgcj02 == 0) {
                    polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0xff0000, color);
                } else {
                    polygonList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xff0000, color);
                }
                if (polygonList != null && polygonList.size() > 0) {
                    for (Polygon polygon : polygonList) {
                        m_vdsPolygon.add(polygon);
                    }
                }
            }
        }
    }

    /**
     * 显示外业详情Fragment
     */
    private void showJflzFzFG(final TaskJflzFw taskJflzFw) {
        // Stores the selection first, because the fragment, the title, the buttons and the redraw
        // through showLayerData all read showJflzFw.
        showJflzFw = taskJflzFw;
        if (jflzWyxxFzFragment == null) {
            // The fragment is built once. taskPrj must be a TaskJflzPrj here, or the cast throws.
            jflzWyxxFzFragment = new JFLZWyxxFzFragment(mApp, scrollLayout, (TaskJflzPrj) taskPrj, showJflzFw, mIsOnlinePreview);
        } else {
            // On later calls the existing fragment is pointed at the new record, its info view is
            // made visible, and the tab colours are reset so the info tab is blue and the photo
            // tab is black.
            jflzWyxxFzFragment.setTaskLzgdTb(taskJflzFw);
            jflzWyxxFzFragment.setOrginGallery(showJflzFw);
            jflzWyxxFzFragment.setInfoVisible(true);
            tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.blue4));
            tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.black4));
        }

        // Hides the photo, basic-info and situation fragments so that only the JFLZ detail
        // fragment is shown.
        supportFragmentManager.beginTransaction().
                hide(photoFragment).hide(jbxxFragment).hide(situationFragment)
                .show(jflzWyxxFzFragment).commit();
        ivSync.setVisibility(View.VISIBLE);
        // The reset control is shown only for records flagged as reset.
        if (showJflzFw.isReset()) {
            view_reset_detail.setVisibility(View.VISIBLE);
        } else {
            view_reset_detail.setVisibility(View.GONE);
        }

        // Submitted records (tjState 5) only get a long centred toast. The panel still opens.
        if (showJflzFw.getTjState() == 5) {// 已提交
            ToastUtil.showMsgInCenterLong(mContext, "图斑已提报，不支持再次修改提交");
        }

        // Swaps the main detail container for the split-record container. The drawing methods
        // check this visibility when they choose highlight colours.
        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);

        view_fz_top.setVisibility(View.VISIBLE);
        tv_fz_title.setText(StringUtil.getString(showJflzFw.getTbbh(), "null", ""));
        // Records that need checking hide the delete control with INVISIBLE, which keeps its
        // layout space.
        if (taskJflzFw.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }

        // Bottom buttons are changed only while the scroll layout is not in EXIT status. Online
        // preview shows save-and-share. A record that can be cancelled shows only the cancel
        // button. Otherwise the action bar and the draw control are shown and the add control is
        // hidden.
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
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
                    view_add_zd.setVisibility(View.GONE);
                    view_draw_zd.setVisibility(View.VISIBLE);
                }
            }
        }

        // The flags mark the split panel and the situation view as showing and basic info as
        // hidden, and then the map layers are redrawn.
        isShowLzgdFzFG = true;
        isShowSituatFG = true;
        isShowJbxxFG = false;
        showLayerData();
    }

    /**
     * Reopens the panel for the record already held in showJflzFw, using the fragment already held
     * in jflzWyxxFzFragment. It must follow a call that set both of these fields.
     */
    private void showJflzFzFG(boolean isAddNewTb) {
        if (isAddNewTb) {
            // When a new record is being added, the commit uses commitAllowingStateLoss, which
            // does not throw if the activity state has already been saved.
            supportFragmentManager.beginTransaction().
                    hide(photoFragment).hide(jbxxFragment).hide(situationFragment)
                    .show(jflzWyxxFzFragment).commitAllowingStateLoss();
        } else {
            supportFragmentManager.beginTransaction().
                    hide(photoFragment).hide(jbxxFragment).hide(situationFragment)
                    .show(jflzWyxxFzFragment).commit();
        }

        // From here on the steps match the record-taking overload: the reset control, the
        // submitted toast, the panel swap, the title, the delete control and the bottom buttons.
        ivSync.setVisibility(View.VISIBLE);
        if (showJflzFw.isReset()) {
            view_reset_detail.setVisibility(View.VISIBLE);
        } else {
            view_reset_detail.setVisibility(View.GONE);
        }

        if (showJflzFw.getTjState() == 5) {// 已提交
            ToastUtil.showMsgInCenterLong(mContext, "图斑已提报，不支持再次修改提交");
        }

        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);

        view_fz_top.setVisibility(View.VISIBLE);
        tv_fz_title.setText(StringUtil.getString(showJflzFw.getTbbh(), "null", ""));
        if (showJflzFw.isNeedhc()) {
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
            } else {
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
                    view_add_zd.setVisibility(View.GONE);
                    view_draw_zd.setVisibility(View.VISIBLE);
                }
            }
        }
        // Sets the same panel flags as the other overload and then redraws the layers.
        isShowLzgdFzFG = true;
        isShowSituatFG = true;
        isShowJbxxFG = false;
        showLayerData();
    }

    /**
     * 绘制外业核查的多媒体的位置
     */
    private void showJflzFzMediaLayer(TaskJflzFw gallery) {
        // Without a record id nothing is loaded. Media rows are read from the database by the
        // record's id into a new list.
        if (gallery != null && !TextUtils.isEmpty(gallery.getId())) {
            List<Media> mediaList = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), mediaList, error)) {
                for (Media media : mediaList) {
                    // Only media of type 1 or 2 are placed on the map. Rows of any other type are
                    // skipped.
                    if (media.getType() != 1 && media.getType() != 2) {
                        continue;
                    }
                    showMediaLayerNotAdd(media);
                }
            }
        }
    }
}
