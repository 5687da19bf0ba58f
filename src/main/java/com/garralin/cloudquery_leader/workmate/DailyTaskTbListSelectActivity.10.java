/*
 * Drives a screen that lists records for a chosen business entry and lets the user narrow them
 * with a collapsible filter panel. A full-screen popup grid shows the entries of bizList. Picking
 * a different entry stores it in mBizRoot, and switchBiz then sets the data, refreshes the filter
 * view, rebuilds the list and reloads, in that order. Toggle views in the panel only flip their
 * selected state; the OK button gathers the selected labels into mFilterBean and reloads. Two
 * broadcast receivers reload when an intent's "bizid" extra matches the id of mTaskBiz, and
 * unregistBroadcast detaches them.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskBizSelectAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import java.util.ArrayList;
import java.util.List;

public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {
    //title
    private PopupWindow popupWindow;
    /**
     * Arrow icon in the title bar; the popup's dismiss listener sets it back to arror_down however
     * the popup closes.
     */
    private ImageView title_iv_arror;
    /**
     * Currently chosen entry. switchBiz does nothing while it is null, and it passes the entry to
     * setData only when it is a TaskBiz with id "6" or a LownerConfigInfo.
     */
    private BizRoot mBizRoot;

    //隐藏的筛选相关数据
    private FrameLayout filterFrame;
    /**
     * Each collapsible section pairs a content view with an arrow ImageView; onClick switches the
     * content between VISIBLE and GONE and sets the arrow to arror_up or arror_down to match.
     */
    private View ly_content_dczf_status_tj;
    private TextView tv_dczf_status_ytj, tv_dczf_status_wtj;
    private ImageView iv_dczf_status_tj;

    private View ly_content_dczf_status_dc;
    private TextView tv_dczf_status_ydc, tv_dczf_status_bcdc, tv_dczf_status_wdc;
    private ImageView iv_dczf_status_dc;

    private View ly_content_dczf_sjly;
    private ImageView iv_level_dczf_sjly;
    private View ly_content_dczf_tasktype;
    private ImageView iv_dczf_tasktype;

    private TextView tv_bcdtj, tv_clbzdxc, tv_dczf_all, tv_dczf_my, tv_dczf_nyxf, tv_dczf_wyxs, tv_dczf_wyxz;
    private TextView tv_dzgy, tv_fjmsq, tv_gjgy, tv_hygy, tv_kswfxc, tv_nmjfxm, tv_phjgxm, tv_qtstgnq;
    private TextView tv_sdgy, tv_slgy, tv_tdwfxc, tv_tdzzxm, tv_wdc, tv_whs, tv_wjbs_wyxz, tv_wjbs_xfzr;
    private TextView tv_wwt, tv_wyxz, tv_xf, tv_ydc, tv_ytj, tv_ywt, tv_yyssybhq, tv_zrbhq, tv_zyhd;
    /**
     * Filter views whose selection counts when OK is pressed; onClick reads each one's isSelected
     * state and trimmed text. A view toggled in onClick but missing from this list never reaches
     * the filter.
     */
    private List<View> dczfFilterViews = new ArrayList<>();
    /**
     * Scratch list, cleared and refilled on every OK press before it is handed to
     * mFilterBean.setFilters.
     */
    private List<String> dczfFilterStr = new ArrayList<>();
    /**
     * Active filter; it stays null until the first OK press creates it, so readers must check for
     * null.
     */
    private FilterBean mFilterBean;

    private TaskAddBroadcastReceiver mAddBroadcastReceiver;
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;
    /**
     * Entries offered in the popup grid in list order; a grid position indexes straight into this
     * list.
     */
    private List<BizRoot> bizList = new ArrayList<>();

    /**
     * Builds a new popup on every call: a transparent strip over the title, the grid of bizList,
     * then a dimmed area filling the rest, stacked vertically. Tapping the strip or the dimmed
     * area dismisses it.
     */
    private void showPopupWindow(View anchor) {
        GridView gridView = new GridView(mContext);
        // Three columns, so seven entries lay out as rows of 3, 3 and 1.
        gridView.setNumColumns(3);
        gridView.setBackgroundColor(Color.parseColor("#ffffff"));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Picking the entry that is already current (by equals) skips switchBiz, so
                // nothing reloads; in both cases the popup closes.
                if (!bizList.get(position).equals(mBizRoot)) {
                    mBizRoot = bizList.get(position);
                    switchBiz();
                }
                popupWindow.dismiss();
            }
        });

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // The strip takes the height rl_title has when this runs, so the title stays visible above
        // the grid. If rl_title has not been laid out yet, getHeight returns 0 and the strip
        // collapses.
        ViewGroup.LayoutParams p0 = new ViewGroup.LayoutParams(-1, rl_title.getHeight());
        View transView = new View(mContext);
        transView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        transView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        linearLayout.addView(transView, p0);

        // The grid wraps its content height (-2 is WRAP_CONTENT), so blankView, added with
        // MATCH_PARENT height, fills what is left below it.
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(-1, -2);
        linearLayout.addView(gridView, p);

        ViewGroup.LayoutParams p1 = new ViewGroup.LayoutParams(-1, -1);
        View blankView = new View(mContext);
        // Semi-transparent black dims the screen area below the grid.
        blankView.setBackgroundColor(Color.parseColor("#88000000"));
        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        linearLayout.addView(blankView, p1);

        // MATCH_PARENT in both directions and shown at the window's top-start corner with zero
        // offsets, so the popup covers the whole screen.
        popupWindow = new PopupWindow(linearLayout, -1, -1, true);
        // A fully transparent background, so only the colors of the child views show.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        //设置可以获取焦点
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                title_iv_arror.setImageResource(R.drawable.arror_down);
            }
        });
        // The adapter is built from bizList as it is at this call; later changes to the list are
        // not shown until the popup is built again.
        gridView.setAdapter(new TaskBizSelectAdapter(bizList));
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Launches this screen with three extras under the keys BUNDLE_CHAT_TYPE, BUNDLE_PERSON and
     * BUNDLE_WORKGROUP. The person and the work group travel as Serializable values.
     */
    public static void start(Context context, int chat_type, Personal person, WorkGroup workGroup) {
        Intent intent = new Intent(context, DailyTaskTbListSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_CHAT_TYPE", chat_type);
        bundle.putSerializable("BUNDLE_PERSON", person);
        bundle.putSerializable("BUNDLE_WORKGROUP", workGroup);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * setData gets a new, empty FilterBean rather than the current one. refreshFilterView,
     * initRecycler and initDatas run for any non-null entry, including a TaskBiz whose id is not
     * "6", where setData is skipped.
     */
    private void switchBiz() {
        if (mBizRoot != null) {
            if (mBizRoot instanceof TaskBiz && ((TaskBiz) mBizRoot).getId().equals("6")) {
                setData((TaskBiz) mBizRoot, null, new FilterBean());
            } else if (mBizRoot instanceof LownerConfigInfo) {
                setData((LownerConfigInfo) mBizRoot, new FilterBean());
            }
            refreshFilterView();
            initRecycler();
            initDatas();
        }
    }


    /**
     * Each receiver is unregistered only when present and then set to null, so a second call does
     * nothing. Unregistering a receiver that is not registered would throw
     * IllegalArgumentException.
     */
    private void unregistBroadcast() {
        if (mUploadBroadcastReceiver != null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Tapping the frame itself hides the panel without applying any selection.
            case R.id.filter_frame:
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            // The remaining title cases open or close one section each and flip its arrow to
            // match.
            case R.id.ly_title_dczf_status:
                if (ly_content_dczf_status_dc.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_status_dc.setVisibility(View.GONE);
                    iv_dczf_status_dc.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_status_dc.setVisibility(View.VISIBLE);
                    iv_dczf_status_dc.setImageResource(R.drawable.arror_up);
                }
                break;
            case R.id.ly_title_dczf_status_tj:
                if (ly_content_dczf_status_tj.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_status_tj.setVisibility(View.GONE);
                    iv_dczf_status_tj.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_status_tj.setVisibility(View.VISIBLE);
                    iv_dczf_status_tj.setImageResource(R.drawable.arror_up);
                }
                break;
            case R.id.ok:
                // The "我的" entry is not read from any view here. It stays after OK only if the
                // previous filter already held it. For example, previous filters ["我的"] with
                // selected views "A" and "B" give ["我的", "A", "B"].
                boolean isMy = mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains("我的");
                dczfFilterStr.clear();
                if (isMy) {
                    dczfFilterStr.add("我的");
                }
                // Labels are added in the order of dczfFilterViews, not in the order the user
                // tapped them.
                for (View v : dczfFilterViews) {
                    if (v.isSelected()) {
                        dczfFilterStr.add(((TextView) v).getText().toString().trim());
                    }
                }
                if (mFilterBean == null) {
                    mFilterBean = new FilterBean();
                }
                // The new filters are set before initDatas runs below, so the reload happens with
                // the updated list.
                mFilterBean.setFilters(dczfFilterStr);
                filterFrame.setVisibility(View.GONE);

                initDatas();
                refreshFilterView();
                break;
            // Reset only deselects the views. mFilterBean keeps its filters until OK is pressed
            // again.
            case R.id.reset:
                for (View view1 : dczfFilterViews) {
                    view1.setSelected(false);
                }
                break;
            // From here on, each case flips the selected state of a single view; nothing is
            // filtered until OK.
            case R.id.tv_bcdtj:
                tv_bcdtj.setSelected(!tv_bcdtj.isSelected());
                break;
            case R.id.tv_dczf_bcdc:
                tv_dczf_status_bcdc.setSelected(!tv_dczf_status_bcdc.isSelected());
                break;
            case R.id.tv_dczf_all:
                tv_dczf_all.setSelected(!tv_dczf_all.isSelected());
                break;
            case R.id.tv_dczf_my:
                tv_dczf_my.setSelected(!tv_dczf_my.isSelected());
                break;

            // Same open-or-close pattern as the status sections above.
            case R.id.ly_title_dczf_sjly:
                if (ly_content_dczf_sjly.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_sjly.setVisibility(View.GONE);
                    iv_level_dczf_sjly.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_sjly.setVisibility(View.VISIBLE);
                    iv_level_dczf_sjly.setImageResource(R.drawable.arror_up);
                }
                break;
            case R.id.ly_title_dczf_tasktype:
                if (ly_content_dczf_tasktype.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_tasktype.setVisibility(View.GONE);
                    iv_dczf_tasktype.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_tasktype.setVisibility(View.VISIBLE);
                    iv_dczf_tasktype.setImageResource(R.drawable.arror_up);
                }
                break;
            // These status toggles use the tv_dczf_status_* fields, while their view ids drop the
            // "status" part.
            case R.id.tv_dczf_ydc:
                tv_dczf_status_ydc.setSelected(!tv_dczf_status_ydc.isSelected());
                break;
            case R.id.tv_dczf_ytj:
                tv_dczf_status_ytj.setSelected(!tv_dczf_status_ytj.isSelected());
                break;
            case R.id.tv_dczf_wdc:
                tv_dczf_status_wdc.setSelected(!tv_dczf_status_wdc.isSelected());
                break;
            case R.id.tv_dczf_wtj:
                tv_dczf_status_wtj.setSelected(!tv_dczf_status_wtj.isSelected());
                break;
            case R.id.tv_wdc:
                tv_wdc.setSelected(!tv_wdc.isSelected());
                break;
            case R.id.tv_ydc:
                tv_ydc.setSelected(!tv_ydc.isSelected());
                break;
            case R.id.tv_ytj:
                tv_ytj.setSelected(!tv_ytj.isSelected());
                break;
            case R.id.tv_whs:
                tv_whs.setSelected(!tv_whs.isSelected());
                break;
            case R.id.tv_zrbhq:
                tv_zrbhq.setSelected(!tv_zrbhq.isSelected());
                break;
            case R.id.tv_yyssybhq:
                tv_yyssybhq.setSelected(!tv_yyssybhq.isSelected());
                break;
            case R.id.tv_qtstgnq:
                tv_qtstgnq.setSelected(!tv_qtstgnq.isSelected());
                break;
            case R.id.tv_xf:
                tv_xf.setSelected(!tv_xf.isSelected());
                break;
            case R.id.tv_wwt:
                tv_wwt.setSelected(!tv_wwt.isSelected());
                break;
            case R.id.tv_ywt:
                tv_ywt.setSelected(!tv_ywt.isSelected());
                break;
            case R.id.tv_wyxz:
                tv_wyxz.setSelected(!tv_wyxz.isSelected());
                break;
            case R.id.tv_zyhd:
                tv_zyhd.setSelected(!tv_zyhd.isSelected());
                break;
            case R.id.tv_dzgy:
                tv_dzgy.setSelected(!tv_dzgy.isSelected());
                break;
            case R.id.tv_slgy:
                tv_slgy.setSelected(!tv_slgy.isSelected());
                break;
            case R.id.tv_gjgy:
                tv_gjgy.setSelected(!tv_gjgy.isSelected());
                break;
            case R.id.tv_hygy:
                tv_hygy.setSelected(!tv_hygy.isSelected());
                break;
            case R.id.tv_sdgy:
                tv_sdgy.setSelected(!tv_sdgy.isSelected());
                break;
            case R.id.tv_dczf_wyxz:
                tv_dczf_wyxz.setSelected(!tv_dczf_wyxz.isSelected());
                break;
            case R.id.tv_dczf_nyxf:
                tv_dczf_nyxf.setSelected(!tv_dczf_nyxf.isSelected());
                break;
            case R.id.tv_dczf_wyxs:
                tv_dczf_wyxs.setSelected(!tv_dczf_wyxs.isSelected());
                break;
            case R.id.tv_tdwfxc:
                tv_tdwfxc.setSelected(!tv_tdwfxc.isSelected());
                break;
            case R.id.tv_kswfxc:
                tv_kswfxc.setSelected(!tv_kswfxc.isSelected());
                break;
            case R.id.tv_fjmsq:
                tv_fjmsq.setSelected(!tv_fjmsq.isSelected());
                break;
            case R.id.tv_nmjfxm:
                tv_nmjfxm.setSelected(!tv_nmjfxm.isSelected());
                break;
            case R.id.tv_phjgxm:
                tv_phjgxm.setSelected(!tv_phjgxm.isSelected());
                break;
            case R.id.tv_tdzzxm:
                tv_tdzzxm.setSelected(!tv_tdzzxm.isSelected());
                break;
            case R.id.tv_clbzdxc:
                tv_clbzdxc.setSelected(!tv_clbzdxc.isSelected());
                break;
            case R.id.tv_wjbs_wyxz:
                tv_wjbs_wyxz.setSelected(!tv_wjbs_wyxz.isSelected());
                break;
            case R.id.tv_wjbs_xfzr:
                tv_wjbs_xfzr.setSelected(!tv_wjbs_xfzr.isSelected());
                break;

        }
    }




    /**
     * Reloads only when the intent's "bizid" extra equals the id of mTaskBiz. A missing extra, a
     * null mTaskBiz or a null id leaves the screen as it is.
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            if (bizId != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizId)) {
                initDatas();
            }
        }
    }

    /**
     * Uses the same id check as TaskUploadBroadcastReceiver, so a broadcast about another entry
     * causes no reload.
     */
    class TaskAddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            if (bizId != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizId)) {
                initDatas();
            }
        }
    }
}
