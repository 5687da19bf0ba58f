/*
 * Drives a map screen for drawing plot polygons in a stepped flow: place a center point, draw,
 * then enter attributes. It extends ConfigZjdPlotAreaMgr. initClick wires every button so that
 * most actions first call quitTwoLength and then refuse to run while isAdusting() is true. The
 * step field, centerMarker/centerPos, m_pointList and polygons are shared between the handlers, so
 * the back and next buttons read and reset them together. initGeometryStyle builds the point,
 * line, polygon and text styles once, and the drawing code reuses them.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Text;
import java.util.ArrayList;
import java.util.Map;

/**
 * Most of the view fields below are dereferenced without null checks inside the listeners set up
 * by initClick, so all of them must be assigned before initClick runs.
 */
public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {
    private ImageView deleteShapeIv;
    private ImageView drawMouldIv;
    private ImageView drawSelfIv;
    private ImageView iv_input_coord_group;
    private ImageView iv_multipolygon;
    private ImageView iv_switch_point;
    private ImageView map_iv_locate_work_area;
    private ImageView plotAreaBack;
    private Button plotAreaFinishBtn;
    ImageView plotAreaIvClear;
    private ImageView plotAreaIvLayer;
    private ImageView plotAreaIvOk;
    private ImageView plotAreaIvRevoke;
    private CardView plotAreaTip;
    private View plotAreaTip2;
    private ImageView plotAreaTipCloseIv;
    private ImageView plotAreaTipCloseIv2;
    private View mouldView;
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    /**
     * True while the mould panel replaces free drawing; drawMouldIv sets it and drawSelfIv clears
     * it.
     */
    private boolean mIsDrawMould=false;
    /**
     * Reset to 0 by drawSelfIv whenever free drawing resumes.
     */
    private int mShapeType=0;

    private PolygonStyle polygonStyle,selPolygonStyle;
    private LineStyle lineStyle,selLineStyle;
    private TextStyle textStyle;
    private PointStyle pointStyle;
    private PointStyle lastPointStyle;
    private TextStyleBuilder angleTextStyleBuilder;
    private PointStyle selectPointStyle;
    /**
     * Shapes already saved, keyed by String; the multipolygon and next-step handlers treat null
     * and empty alike as "nothing saved".
     */
    private Map<String,com.garralin.cloudquery_leader.app.GWMultiPolygon> polygons;
    private Projection m_proj;
    /**
     * Starts at 2; the mould, self-draw and multipolygon handlers return silently for any other
     * value.
     */
    private int mType=2;
    private NewPolygonOverlay mNewPolygonOverlay=null;
    /**
     * Holds centerMarker, so the back-step handler removes the marker from this source.
     */
    private LocalVectorDataSource m_vdsCenter=null;
    /**
     * Vertices of the shape being drawn; handlers accept null or empty as "no current shape".
     */
    private ArrayList<MapPos> m_pointList = null;
    private Marker centerMarker=null;//中心点
    /**
     * When non-null, getTextPointStyle uses it to pick each label's anchor side; when null, labels
     * keep the builder's default anchor.
     */
    private MapPos centerPos=null;//中心点坐标
    /**
     * Passed into getLastCloudBh on every getNewCloudBh call, so its contents can build up across
     * calls.
     */
    StringBuffer strErr = new StringBuffer();

    /**1、定位 2、绘制 3、属性录入*/
    private int step=1;
    /**
     * Step navigation buttons; their handlers move step between 1 and 3 and call refreshStepView
     * after each change.
     */
    private Button plot_area_back_step, plot_area_next_step;
    /**
     * Compared with step on the drawing step to decide between stepFinish and moving on to step 3.
     */
    private int needStep;

    /**
     * Result is the value from getLastCloudBh plus one, so a stored 0 gives 1 and a stored 41
     * gives 42; nothing is reserved, so two calls before a save return the same number.
     */
    private int getNewCloudBh(){
        return CloudDbManager.getInstance(mContext).getLastCloudBh(strErr)+1;
    }

    /**
     * Labels vertices as "T" plus the index, so i = 3 gives "T3"; the position is converted with
     * m_proj through PubDef.getPosOnMapFrom84 before placing.
     */
    private Text getTextPoint( MapPos mapPos,int i) {
        return new Text(PubDef.getPosOnMapFrom84(m_proj,mapPos), getTextPointStyle(mapPos),"T"+i);
    }

    /**
     * A new builder is made per call because the anchor depends on the vertex position.
     */
    private TextStyle getTextPointStyle(MapPos mapPos) {
        TextStyleBuilder builder1 = new TextStyleBuilder();
        builder1.setFontSize(DensityUtil.dip2px(mContext, 6.0f));
        builder1.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        builder1.setStrokeColor(new Color((int) 0xfff7b51c));
        builder1.setColor(new Color(0xfff7b51c));
        builder1.setHideIfOverlapped(false);
        builder1.buildStyle();
        // 文字放在中心点的外侧
        if (centerPos != null) {
            // Each axis gets -1 when the center lies below the vertex on that axis, otherwise 1;
            // with center (10,10) and vertex (12,8), x gives 10<12 → -1 and y gives 10<8 false →
            // 1, and equal coordinates also give 1.
            builder1.setAnchorPoint(centerPos.getX() < mapPos.getX() ? -1 : 1, centerPos.getY() < mapPos.getY() ? -1 : 1);
        }
        return builder1.buildStyle();
    }

    private void initClick(){
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Layer switching is only allowed on the first step; any later step shows a toast
                // and leaves the layer unchanged.
                if (step!=1) {
                    ToastUtil.showMsgInCenterLong(mContext,"请在第一步切换图层");
                    return;
                }
                showPopLayer(view);
            }
        });
        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tip behaves exactly like the coordinate-input button, including its
                // clear and adjusting checks.
                iv_input_coord_group.callOnClick();
            }
        });
        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plotAreaTip.setVisibility(View.GONE);
                isGoneTipView=true;

            }
        });
        plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plotAreaTip2.setVisibility(View.GONE);
                isGoneTipView2=true;

            }
        });
        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // quitTwoLength runs before the adjusting check in this and most later handlers,
                // so it takes effect even when the action is then refused.
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });
        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike revoke, clearing skips the isAdusting check.
                quitTwoLength();
                clear();
            }
        });
        plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                addPlotAreaWKT();
            }
        });
        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                finishAndSendCloud();
            }
        });
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Any drawing in progress is discarded before coordinates are typed in.
                clear();
                inputCoor();
            }
        });
        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                clear();
                setData(1);
            }
        });

        drawMouldIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // An unfinished shape must pass checkIsPolygon and be saved before switching
                // modes; if it fails, the handler returns and the mode stays as it was.
                if (mType!=2)return;
                if (CollectionUtil.isNotEmpty(m_pointList)) {
                    if (checkIsPolygon()){
                        savePolygon();
                    }else {
                        return;
                    }
                }
                // The mould panel replaces the revoke button, and the overlay stops taking clicks
                // so taps don't add free-drawn vertices.
                drawMouldIv.setVisibility(View.GONE);
                plotAreaIvRevoke.setVisibility(View.GONE);
                drawSelfIv.setVisibility(View.VISIBLE);
                deleteShapeIv.setVisibility(View.VISIBLE);
                mouldView.setVisibility(View.VISIBLE);
                mIsDrawMould=true;
                mNewPolygonOverlay.setClickable(false);
            }
        });

        drawSelfIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType!=2)return;
                if (CollectionUtil.isNotEmpty(m_pointList)) {
                    if (checkIsPolygon()){
                        savePolygon();
                    }else {
                        return;
                    }
                }
                // Mirror of the mould switch: the revoke button and overlay clicks come back and
                // mShapeType returns to 0.
                drawMouldIv.setVisibility(View.VISIBLE);
                plotAreaIvRevoke.setVisibility(View.VISIBLE);
                drawSelfIv.setVisibility(View.GONE);
                deleteShapeIv.setVisibility(View.GONE);
                mouldView.setVisibility(View.GONE);
                mIsDrawMould=false;
                mNewPolygonOverlay.setClickable(true);
                mShapeType=0;
            }
        });

        deleteShapeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                delCurShape();
            }
        });

        iv_multipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType!=2)return;
                // With nothing saved and no current points there is nothing to add to; otherwise
                // the current shape must pass checkIsPolygon before it is saved alongside the
                // others.
                if ((polygons==null || polygons.size()==0) && CollectionUtil.isEmpty(m_pointList)) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                    return;
                }else if (checkIsPolygon()){
                    savePolygon();
                }else {
                    return;
                }

            }
        });
        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitTwoLength();
                // Asks the tuban detail manager to move the map; a false return means no work area
                // was found, and the user gets a toast.
                if (!mUiMgr.getConfigTaskTubanDetailMgr().locateToMyWorkArea()){
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });

        plot_area_back_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Leaving the drawing step throws away the drawing and the center marker, so
                // returning to step 1 starts over with no centerPos and labels fall back to the
                // default anchor.
                if (step==2){
                    clear();
                    if (centerMarker!=null){
                        m_vdsCenter.remove(centerMarker);
                        centerMarker=null;
                        centerPos=null;
                    }
                }
                // Step 3 goes back to 2 without clearing anything; on step 1 the button acts as
                // the screen's back button.
                if (step>1){
                    step--;
                    refreshStepView();
                }else {
                    backBtnClick();
                }

            }
        });

        plot_area_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (step==1) {
                    // Step 1 only runs the work-area check here; this handler does not change
                    // step.
                    checkCenterPointInWorkArea();
                }else if (step==2){


                    // The first branch runs only when the current points are not a legal shape of
                    // at least three vertices and no polygon is saved; for example 2 points with
                    // an empty polygons map go to stepFinish or step 3, while any usable shape
                    // goes straight to finishAndSendCloud.
                    if ((m_pointList == null || m_pointList.size() < 3 || !WyjzUtil.checkCompletePolygonLegal(m_pointList))
                             && (polygons==null||polygons.size()<=0)) {
                        if (step==needStep) {
                            stepFinish();
                        }else {
                            step++;
                            refreshStepView();
                        }
                    }
                    else{
                        finishAndSendCloud();
                    }
                }else if (step==3){
                    // On the attribute step, next opens the info popup instead of changing step.
                    showInfoPop();
                }
            }
        });

        // The tool, move and mould buttons are wired by separate init methods after the ones
        // above.
        initToolClick();
        initMoveClick();
        initMouldClick();
    }

    /**
     * Each block uses its own builder so that settings from one style cannot leak into another;
     * point sizes are raw values, and text sizes go through DensityUtil.dip2px with mContext.
     */
    private void initGeometryStyle() {

        {
            PointStyleBuilder tmp = new PointStyleBuilder();
            tmp.setColor(new Color(0xffbd2828));
            tmp.setSize(10);
            pointStyle = tmp.buildStyle();
        }

        {
            PointStyleBuilder tmp = new PointStyleBuilder();
            // The selected-vertex style uses a drawable bitmap at size 30 instead of a plain
            // colored dot.
            tmp.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
            tmp.setSize(30);
            selectPointStyle = tmp.buildStyle();
        }

        {
            PointStyleBuilder tmp = new PointStyleBuilder();
            tmp.setColor(new Color(0xff1afa29));
            tmp.setSize(10);
            lastPointStyle = tmp.buildStyle();
        }

        {
            LineStyleBuilder tmp = new LineStyleBuilder();
            tmp.setWidth(2.0f);
            tmp.setColor(new Color(0xff0000ff));
            lineStyle = tmp.buildStyle();
        }
        {
            LineStyleBuilder tmp = new LineStyleBuilder();
            tmp.setWidth(2.0f);
            tmp.setColor(new Color(0xff00ff00));
            selLineStyle = tmp.buildStyle();
        }

        {
            PolygonStyleBuilder styleBuildertmp = new PolygonStyleBuilder();
            styleBuildertmp.setColor(new Color(0x660066cc));
            polygonStyle = styleBuildertmp.buildStyle();
        }
        {
            PolygonStyleBuilder styleBuildertmp = new PolygonStyleBuilder();
            styleBuildertmp.setColor(new Color(0x66b1d85c));
            selPolygonStyle = styleBuildertmp.buildStyle();
        }

        {
            TextStyleBuilder builder1 = new TextStyleBuilder();
            builder1.setFontSize(DensityUtil.dip2px(mContext, 6.0f));
            builder1.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
            builder1.setStrokeColor(new Color((int) 0xffff0000));
            builder1.setColor(new Color(0xffff0000));
            builder1.setHideIfOverlapped(false);
            textStyle = builder1.buildStyle();
        }
        {
            // Kept as a builder rather than built into a style, unlike every other entry here, so
            // code using it can still change it before building.
            angleTextStyleBuilder = new TextStyleBuilder();
            angleTextStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4.0f));
            angleTextStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
            angleTextStyleBuilder.setStrokeColor(new Color(0xffffffff));
            angleTextStyleBuilder.setColor(new Color(0xffffffff));
            angleTextStyleBuilder.setHideIfOverlapped(false);
        }
    }

}
