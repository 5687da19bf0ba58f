/*
 * Builds and drives a mission detail panel: it inflates the layout, sets up a sliding scroll
 * sheet, wires map widgets and form sections, and adds three vector layers to the map owned by
 * MainActivity. initUI is the entry point and runs its steps in a set order. The scroll sheet is
 * configured before the widgets because initWidget reads its current status, and the map layers
 * are created last from mProj. Two Mission references are kept: mMission is what the focus and
 * cloud widgets act on, while mSaveMission receives the yes/no choices tapped in the form. initKey
 * separately reads a certificate from assets and extracts an app key into a shared buffer.
 */
package com.garralin.cloudquery_leader.wyjz;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.util.AssetUtil;
import com.garralin.cloudquery_leader.util.EditTextUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.util.KeyUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;

/**
 * Extends BaseUIMgr, which supplies mInflater, mContext and mUiMgr. The class assumes mContext is
 * a MainActivity, because initLayer casts it to reach the map view.
 */
public class MissionDetailMgr extends BaseUIMgr {

    // 地图相关
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerText = null;
    public VectorLayer m_layerMarker = null;
    /**
     * Passed to every LocalVectorDataSource built in initLayer, so it must be assigned before
     * initUI runs.
     */
    private Projection mProj = null;
    /**
     * Each data source backs exactly one of the public layers: polygon, text and marker, in that
     * pairing.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsText = null;
    private LocalVectorDataSource m_vdsMarker = null;

    // view
    private ViewGroup mMissionDetailLayout;
    private ImageView iv_back;
    private ScrollLayout scrollLayout;
    private TextView gps_status_tv;
    private ImageView gps_status_iv;
    // - widget
    private ViewGroup mWidgetsLayout;
    private View widget_focus;
    private View widget_locate;
    private ImageView widget_cloud;
    // - 界址
    private ViewGroup mJzLayout;
    // - 外业检查
    private View info_dcjz_top;
    private ImageView iv_info_dcjz_top;
    private View info_dcjz_detail; // 代表调查界址
    private View info_wyjg_view; // 代表外业结果
    private View ll_info_wyjg_y; //代表 外业结果 是
    private View ll_info_wyjg_n; //代表 外业结果 否
    private View info_wyjg_divider;
    private EditText et_info_wylx;
    private EditText et_info_wyjl;
    private TextView tv_info_wyrddl;
    private LinearLayout ll_info_dlyxz_y;
    private LinearLayout ll_info_dlyxz_n;
    private LinearLayout ll_info_sfjz_y;
    private LinearLayout ll_info_sfjz_n;
    private View info_sfjz_view;
    private View info_sfjz_divider;
    private TextView tv_info_wjzlx;
    private View info_wjzlx_view;
    private View info_wjzlx_divider;
    private EditText et_info_wybz;
    private View info_wybz_view;
    private View info_wybz_divider;

    // - 调查界址
    private EditText et_info_jzsm;
    private TextView tv_info_dcbz;
    private EditText et_info_qsdwmc;
    private TextView tv_info_qsxz;
    private TextView tv_info_tbbj;
    private TextView btn_info_tbbj_draw;
    // - 共点信息
    private View info_gdxx_detail_view; // 代表共点详情
    private ImageView iv_info_gdxx_top;
    private LinearLayout ll_info_gdlx_y;
    private LinearLayout ll_info_gdlx_n;
    private TextView tv_info_gdxhbz;
    // - 其他
    private View info_others_detail_view;//代表 其他的详情
    private ImageView iv_info_others_top;
    private TextView tv_info_czcbs;
    private EditText et_info_xxtbkd;


    // -- data
    private int mLayoutMaxOffset;
    /**
     * Copied once into the scroll layout as its exit offset in initUI, which also logs the value.
     */
    private int mLayoutExitOffset;

    /**
     * The mission the widgets act on. When it is null, both the focus and the cloud buttons return
     * without doing anything.
     */
    private Mission mMission = null;
    /**
     * Target of the yes/no toggle handlers in initJzLayout. Those handlers write to it without a
     * null check, so it must be set before the user can tap the form.
     */
    private Mission mSaveMission = null;

    /**
     * Output buffers passed to KeyUtil.getKeyFromCert in initKey: m_AppKey receives the key, and
     * mStrErr receives the text shown in the failure toast.
     */
    private StringBuffer m_AppKey = new StringBuffer();
    private StringBuffer mStrErr = new StringBuffer();

    private void initUI() {
        // The view is inflated with a null parent, so layout attributes on the root element are
        // not applied at inflation time.
        mMissionDetailLayout = (ViewGroup) mInflater.inflate(R.layout.mission_detail_layout, null);
        // back
        iv_back = (ImageView) mMissionDetailLayout.findViewById(R.id.mission_detail_iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        gps_status_tv = (TextView) mMissionDetailLayout.findViewById(R.id.gps_status_tv);
        gps_status_iv = (ImageView) mMissionDetailLayout.findViewById(R.id.gps_status_iv);
        // scroll
        scrollLayout = (ScrollLayout) mMissionDetailLayout.findViewById(R.id.mission_detail_content_scrolllayout);
        // The sheet slides between offset 0 and mLayoutMaxOffset, and can be dragged past
        // mLayoutExitOffset to exit, since exit support is enabled below.
        scrollLayout.setMinOffset(0);
        scrollLayout.setMaxOffset(mLayoutMaxOffset);
        scrollLayout.setExitOffset(mLayoutExitOffset);
        Log.i("MissionDetailMgr", "initUI: " + mLayoutExitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        // The sheet is opened here, before initWidget, so refreshWidgetLoc positions the widgets
        // for the open state.
        scrollLayout.setToOpen();
        // widgets
        initWidget();
        // basic
        initBasicLayout();
        // jz
        initJzLayout();
        // attach
        initAttachLayout();
        // header & bottom
        initHeaderLayout();
        initBottomLayout();

        // Runs after all the views are built. It depends on mProj and on mContext being a
        // MainActivity.
        initLayer();
    }

    /**
     * Creates three KD-tree indexed local data sources and wraps each in a VectorLayer. The layers
     * are added to the MainActivity map view in the order polygon, text, marker. The cast to
     * MainActivity fails with a ClassCastException if the context is any other activity.
     */
    private void initLayer() {
        // init data source
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsText = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsMarker = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // init layer
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerText = new VectorLayer(m_vdsText);
        m_layerMarker = new VectorLayer(m_vdsMarker);
        // and add to layer
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerText);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerMarker);
    }

    private void initWidget() {
        mWidgetsLayout = (ViewGroup) mMissionDetailLayout.findViewById(R.id.mission_detail_widgets);
        widget_focus = mWidgetsLayout.findViewById(R.id.mission_detail_iv_focus);
        widget_locate = mWidgetsLayout.findViewById(R.id.mission_detail_iv_locate);
        widget_cloud = (ImageView) mWidgetsLayout.findViewById(R.id.mission_detail_iv_cloud);

        // Places the widgets to match the sheet's current status. scrollLayout must already be
        // assigned, which initUI guarantees by setting it up first.
        refreshWidgetLoc(scrollLayout.getCurrentStatus());

        widget_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true to locate, the same argument every time this widget is tapped.
                locate(true);
            }
        });
        widget_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus and zoom only happen when a mission is loaded; otherwise the tap is
                // ignored.
                if (mMission != null)
                    focusAndZoomToMission(mMission);
            }
        });
        widget_cloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No cloud record, or state 3 or 4, starts a new query. State 0 means analysis is
                // still running. State 1 opens the result. Any other state does nothing. Nothing
                // happens when no mission is loaded.
                if (mMission == null)
                    return;
                if (mMission.cloudService == null || mMission.cloudService.state == 4 || mMission.cloudService.state == 3) {
                    sendCloudQuery(mMission);
                } else if (mMission.cloudService.state == 0) {
                    ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                } else if (mMission.cloudService.state == 1) {
                    // Before handing the cloud record over, its bh is overwritten with the display
                    // number from WyjzUtil. This panel is then hidden before the cloud detail
                    // panel is shown and filled.
                    mMission.cloudService.bh = WyjzUtil.getMissionShowBh(mMission);
                    hiddenLayout();
                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                    // Opens the record in the Wy cloud mode with both boolean flags false and the
                    // remaining arguments null.
                    mUiMgr.getCloudServiceDetailMgr().setData(mMission.cloudService, CloudMod.Wy, null, false, false, null, null);
                }
            }
        });
    }

    private void initJzLayout() {
        mJzLayout = (ViewGroup) mMissionDetailLayout.findViewById(R.id.sv_juz);

        // - top
        info_dcjz_top = mJzLayout.findViewById(R.id.ll_info_dcjz_top);
        iv_info_dcjz_top = (ImageView) mJzLayout.findViewById(R.id.iv_info_dcjz_top);
        info_dcjz_detail = (View) mJzLayout.findViewById(R.id.ll_info_dcjz_detail);
        // - info_wyjg
        info_wyjg_view = mJzLayout.findViewById(R.id.ll_info_wyjg);
        ll_info_wyjg_y = mJzLayout.findViewById(R.id.ll_info_wyjg_y);
        ll_info_wyjg_n = mJzLayout.findViewById(R.id.ll_info_wyjg_n);
        info_wyjg_divider = (View) mJzLayout.findViewById(R.id.info_wyjg_divider);
        et_info_wylx = (EditText) mJzLayout.findViewById(R.id.et_info_wylx);
        et_info_wyjl = (EditText) mJzLayout.findViewById(R.id.et_info_wyjl);
        // Local views like this one are only used as click targets below, so they are not kept as
        // fields.
        LinearLayout ll_info_wyrddl = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_wyrddl);
        tv_info_wyrddl = (TextView) mJzLayout.findViewById(R.id.tv_info_wyrddl);
        // - info_dlyx
        ll_info_dlyxz_y = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_dlyxz_y);
        ll_info_dlyxz_n = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_dlyzx_n);
        // - info_sfjz
        ll_info_sfjz_y = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_sfjz_y);
        ll_info_sfjz_n = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_sfjz_n);
        info_sfjz_view = (View) mJzLayout.findViewById(R.id.ll_info_sfjz);
        info_sfjz_divider = (View) mJzLayout.findViewById(R.id.info_sfjz_divider);
        // - info_wjzlx
        tv_info_wjzlx = (TextView) mJzLayout.findViewById(R.id.tv_info_wjzlx);
        info_wjzlx_view = (View) mJzLayout.findViewById(R.id.ll_info_wjzlx);
        info_wjzlx_divider = (View) mJzLayout.findViewById(R.id.info_wjzlx_divider);
        // - info_wybz
        et_info_wybz = (EditText) mJzLayout.findViewById(R.id.et_info_wybz);
        info_wybz_view = (View) mJzLayout.findViewById(R.id.ll_info_wybz);
        info_wybz_divider = mJzLayout.findViewById(R.id.info_wybz_divider);
        // - info_jzsm
        et_info_jzsm = (EditText) mJzLayout.findViewById(R.id.et_info_jzsm);
        // - 调查界址
        LinearLayout ll_info_dcbz = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_dcbz);
        tv_info_dcbz = (TextView) mJzLayout.findViewById(R.id.tv_info_dcbz);
        et_info_qsdwmc = (EditText) mJzLayout.findViewById(R.id.et_info_qsdwmc);
        LinearLayout ll_info_qsxz = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_qsxz);
        tv_info_qsxz = (TextView) mJzLayout.findViewById(R.id.tv_info_qsxz);
        LinearLayout ll_info_tbbj = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_tbbj);
        tv_info_tbbj = (TextView) mJzLayout.findViewById(R.id.tv_info_tbbj);
        btn_info_tbbj_draw = (TextView) mJzLayout.findViewById(R.id.tv_info_tbbj_draw);
        // - 共点信息
        LinearLayout ll_info_gdxx_top = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_gdxx_top);
        iv_info_gdxx_top = (ImageView) mJzLayout.findViewById(R.id.iv_info_gdxx_top);
        info_gdxx_detail_view = (View) mJzLayout.findViewById(R.id.ll_info_gdxx_detail);
        ll_info_gdlx_y = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_gdlx_y);
        ll_info_gdlx_n = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_gdlx_n);
        LinearLayout ll_info_gdxhbz = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_gdxhbz);
        tv_info_gdxhbz = (TextView) mJzLayout.findViewById(R.id.tv_info_gdxhbz);
        // - 其他信息
        LinearLayout ll_info_others_top = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_others_top);
        iv_info_others_top = (ImageView) mJzLayout.findViewById(R.id.iv_info_others_top);
        info_others_detail_view = (View) mJzLayout.findViewById(R.id.ll_info_others_detail);
        LinearLayout ll_info_czcbz = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_czcbz);
        tv_info_czcbs = (TextView) mJzLayout.findViewById(R.id.tv_info_czcbz);
        et_info_xxtbkd = (EditText) mJzLayout.findViewById(R.id.et_info_xxtbkd);
        // Limits et_info_xxtbkd to one digit after the first dot by trimming the text after each
        // edit.
        et_info_xxtbkd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //保留一位小数
                String content = s.toString();
                // If there is no dot, indexOf gives -1; a leading dot gives 0. Both return early,
                // so ".55" is left untouched.
                int i = content.indexOf(".");
                if (i <= 0)
                    return;
                // Worked example for "12.345": i is 2 and the fraction length is 6-2-1=3, so
                // delete(4,5) gives "12.35". Editing the Editable calls afterTextChanged again,
                // and "12.35" trims to "12.3". There the length check gives 1 and the calls stop.
                if (content.length() - i - 1 > 1) {
                    s.delete(i + 2, i + 3);
                }

            }
        });

        // Sets the hint text size to 13 on the four free-text fields.
        EditTextUtil.setHintTextSize(et_info_jzsm, 13);
        EditTextUtil.setHintTextSize(et_info_wybz, 13);
        EditTextUtil.setHintTextSize(et_info_qsdwmc, 13);
        EditTextUtil.setHintTextSize(et_info_xxtbkd, 13);

        ll_info_wyjg_y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wyjg is stored as an int, 1 for this choice and 0 for the other. The pair's
                // selected states are flipped together so that exactly one stays highlighted.
                mSaveMission.wyjg = 1;
                ll_info_wyjg_y.setSelected(true);
                ll_info_wyjg_n.setSelected(false);
            }
        });
        ll_info_wyjg_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSaveMission.wyjg = 0;
                ll_info_wyjg_n.setSelected(true);
                ll_info_wyjg_y.setSelected(false);
            }
        });


        // - 点击 调查界址
        info_dcjz_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses or expands the section. The arrow icon swaps between down and blue up,
                // and the gdxx and others sections below use the same toggle.
                if (info_dcjz_detail.getVisibility() == View.VISIBLE) {
                    iv_info_dcjz_top.setImageResource(R.drawable.v_arrow_down);
                    info_dcjz_detail.setVisibility(View.GONE);
                } else {
                    iv_info_dcjz_top.setImageResource(R.drawable.v_arrow_up_blue);
                    info_dcjz_detail.setVisibility(View.VISIBLE);
                }
            }
        });


        // - info_wyjg_view
        ll_info_wyrddl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseWyrddl();
            }
        });
        ll_info_dlyxz_y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ll_info_dlyxz_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ll_info_sfjz_y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sfjz is a boolean on mSaveMission. The y/n pair is kept mutually selected, in
                // the same way as wyjg.
                mSaveMission.sfjz = true;
                ll_info_sfjz_y.setSelected(true);
                ll_info_sfjz_n.setSelected(false);
            }
        });
        ll_info_sfjz_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSaveMission.sfjz = false;
                ll_info_sfjz_y.setSelected(false);
                ll_info_sfjz_n.setSelected(true);
            }
        });
        // The whole wjzlx row is the click target, not only its text view.
        info_wjzlx_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseWjzlx();
            }
        });

        // - info_dcjz
        ll_info_dcbz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDcbz();
            }
        });
        ll_info_qsxz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseQsxz();
            }
        });
        ll_info_tbbj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTbbj();
            }
        });
        // The draw button is separate from the tbbj row: the row calls chooseTbbj, and this button
        // calls drawTbbj.
        btn_info_tbbj_draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawTbbj();
            }
        });

        // - info_gdxx
        ll_info_gdxx_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info_gdxx_detail_view.getVisibility() == View.VISIBLE) {
                    iv_info_gdxx_top.setImageResource(R.drawable.v_arrow_down);
                    info_gdxx_detail_view.setVisibility(View.GONE);
                } else {
                    iv_info_gdxx_top.setImageResource(R.drawable.v_arrow_up_blue);
                    info_gdxx_detail_view.setVisibility(View.VISIBLE);
                }
            }
        });

        ll_info_gdlx_y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // gdlx follows the same boolean yes/no pattern as sfjz.
                mSaveMission.gdlx = true;
                ll_info_gdlx_y.setSelected(true);
                ll_info_gdlx_n.setSelected(false);
            }
        });
        ll_info_gdlx_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSaveMission.gdlx = false;
                ll_info_gdlx_y.setSelected(false);
                ll_info_gdlx_n.setSelected(true);
            }
        });
        ll_info_gdxhbz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseGdxhbz();
            }
        });
        // - info_others

        ll_info_others_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info_others_detail_view.getVisibility() == View.VISIBLE) {
                    iv_info_others_top.setImageResource(R.drawable.v_arrow_down);
                    info_others_detail_view.setVisibility(View.GONE);
                } else {
                    iv_info_others_top.setImageResource(R.drawable.v_arrow_up_blue);
                    info_others_detail_view.setVisibility(View.VISIBLE);
                }
            }
        });
        ll_info_czcbz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCzcbs();
            }
        });
        // Focusing et_info_wylx closes the sheet. The click listener below covers taps on a field
        // that already has focus, because those do not fire a focus change.
        et_info_wylx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    scrollLayout.setToClosed();
            }
        });

        et_info_wylx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollLayout.setToClosed();
            }
        });
        // The same close-on-focus and close-on-click pair is used for et_info_wyjl.
        et_info_wyjl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    scrollLayout.setToClosed();
            }
        });
        et_info_wyjl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollLayout.setToClosed();
            }
        });
    }


    /**
     * 检查Key
     */
    private boolean initKey() {
        // Returns true only when the asset certificate is non-empty, KeyUtil accepts it, and the
        // extracted key is non-empty. Each of the three failure points shows its own toast and
        // falls through to return false.
        String keyCert = AssetUtil.readAssetsCert(this.mContext);
        if (!TextUtils.isEmpty(keyCert)) {

            if (KeyUtil.getKeyFromCert(keyCert, m_AppKey, mStrErr)) {
                // getKeyFromCert can succeed while leaving m_AppKey empty. That case is reported
                // separately from a failed verification.
                if (!TextUtils.isEmpty(m_AppKey.toString())) {
                    return true;
                }
                ToastUtil.showMsg(mContext, "key不合法");
            } else {
                // The failure toast includes whatever KeyUtil wrote into mStrErr.
                ToastUtil.showMsg(mContext, "证书验证失败--" + mStrErr);
            }
        } else {
            ToastUtil.showMsg(mContext, "未获取到证书！");
        }
        return false;
    }

}
