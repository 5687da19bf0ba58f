/*
 * Handles taps on a task list's filter panel. Single chips flip their selected state, section
 * titles show or hide their content and swap an arrow icon, and the reset and ok buttons act on
 * the chip group picked by the current task's id. Selection lives only in the views until ok
 * collects the labels of the selected chips into a string list and writes it to mFilterBean. After
 * that, ok hides filterFrame and calls initDatas and then refreshFilterView. mTaskBiz must be set
 * before reset or ok is tapped, because both read mTaskBiz.getId() to pick a group.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import app.recycler.CommonAdapter;
import java.util.ArrayList;
import java.util.List;

public class DailyTaskTbListMgr extends BaseUIMgr implements View.OnClickListener {
    /**
     * Two chips that onClick keeps mutually exclusive, though both may be unselected at once.
     */
    private TextView tv_lzgd_type_fw, tv_lzgd_type_tb;
    //筛选
    private FrameLayout filterFrame;

    /**
     * Selectable chips whose ids are handled in onClick; each tap flips the chip's selected flag
     * and nothing else.
     */
    private TextView tv_dczf_nyxf, tv_dczf_wyxz, tv_dczf_wyxs, tv_dczf_status_wdc,
            tv_dczf_status_ydc, tv_dczf_status_bcdc, tv_dczf_status_wtj, tv_dczf_status_ytj,
            tv_jflz_is_reset, tv_jflz_not_reset, tv_jflz_ytb;
    /**
     * Arrow icons paired one-to-one with the collapsible content views below; onClick sets
     * arror_up when the content is shown and arror_down when it is hidden.
     */
    private ImageView iv_dczf_tasktype, iv_dczf_batch, iv_level_dczf_sjly, iv_dczf_status_dc,
            iv_dczf_status_tj, iv_level_jflz_reset;
    /**
     * Collapsible section bodies toggled by their matching ly_title_* click ids.
     */
    private View ly_content_dczf_tasktype, ly_content_dczf_batch, ly_content_dczf_sjly, ly_content_dczf_status_dc,
            ly_content_dczf_status_tj, ly_content_jflz_reset;
    /**
     * More toggle chips; their selected state is read by ok through the per-id view lists, not
     * through these fields.
     */
    private TextView tv_wjbs_wyxz, tv_wjbs_xfzr, tv_wwt, tv_ywt, tv_bcdtj, tv_ytj, tv_zrbhq, tv_sdgy, tv_zyhd, tv_gjgy,
            tv_qtstgnq, tv_nmjfxm, tv_whs, tv_xf, tv_slgy, tv_dzgy, tv_tdzzxm, tv_tdwfxc, tv_wdc, tv_ydc, tv_clbzdxc,
            tv_yyssybhq, tv_fjmsq, tv_wyxz, tv_kswfxc, tv_hygy, tv_phjgxm, tv_dczf_all,
            tv_dczf_my;
    /**
     * Read by the ok branch for id "7" to append "图斑" or "房屋" to the filter strings.
     */
    private View view_dczf_all,view_dczf_my;
    /**
     * May be null; reset checks for that before calling notifyDataSetChanged.
     */
    private CommonAdapter<BatchFilterBean> batchFilterAdapter;
    /**
     * Items whose select flag reset clears for every task id, not just one group.
     */
    private List<BatchFilterBean> batchFilterList = new ArrayList<>();
    /**
     * Chip groups, one per task id (see reset and ok); ok casts every entry to TextView to read
     * its label, so each entry must be a TextView.
     */
    private List<View> wjbsFilterViews = new ArrayList<>();
    private List<View> rcxcFilterViews = new ArrayList<>();
    private List<View> xmjgFilterViews = new ArrayList<>();
    private List<View> xfjbFilterViews = new ArrayList<>();
    private List<View> dczfFilterViews = new ArrayList<>();
    /**
     * Reusable buffers that ok clears and refills before passing them to mFilterBean.setFilters;
     * one buffer per chip group, with dczfFilterStr shared by ids "6", "-7" and "7".
     */
    private List<String> wjbsFilterStr = new ArrayList<>();
    private List<String> rcxcFilterStr = new ArrayList<>();
    private List<String> xmjgFilterStr = new ArrayList<>();
    private List<String> xfjbFilterStr = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();;
    /**
     * Receives the chosen filter strings on ok; for ids "6" and "-7" its previous filters are also
     * read, to keep "我的".
     */
    private FilterBean mFilterBean;
    /**
     * Its getId() string picks which chip group reset and ok work on; because the literal is
     * compared with equals, a null id simply matches no branch.
     */
    private TaskBiz mTaskBiz;
    /**
     * Dispatches on the clicked view's id. Taps that don't hit a handled id fall through the
     * switch and do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Flip fw, and if it became selected, clear tb. Example: fw on, tap tb, so tb is on
            // and fw is off; tap tb again and both are off.
            case R.id.tv_lzgd_type_fw:
                tv_lzgd_type_fw.setSelected(!tv_lzgd_type_fw.isSelected());
                if (tv_lzgd_type_fw.isSelected()) {
                    tv_lzgd_type_tb.setSelected(false);
                }
                break;
            case R.id.tv_lzgd_type_tb:
                tv_lzgd_type_tb.setSelected(!tv_lzgd_type_tb.isSelected());
                if (tv_lzgd_type_tb.isSelected()) {
                    tv_lzgd_type_fw.setSelected(false);
                }
                break;
            // Any visibility other than VISIBLE, GONE or INVISIBLE, counts as hidden, so the tap
            // shows the content.
            case R.id.ly_title_dczf_tasktype:
                if (ly_content_dczf_tasktype.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_tasktype.setVisibility(View.GONE);
                    iv_dczf_tasktype.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_tasktype.setVisibility(View.VISIBLE);
                    iv_dczf_tasktype.setImageResource(R.drawable.arror_up);
                }
                break;

            case R.id.ly_title_dczf_batch:
                if (ly_content_dczf_batch.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_batch.setVisibility(View.GONE);
                    iv_dczf_batch.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_batch.setVisibility(View.VISIBLE);
                    iv_dczf_batch.setImageResource(R.drawable.arror_up);
                }
                break;
            case R.id.ly_title_dczf_sjly:
                if (ly_content_dczf_sjly.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_sjly.setVisibility(View.GONE);
                    iv_level_dczf_sjly.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_sjly.setVisibility(View.VISIBLE);
                    iv_level_dczf_sjly.setImageResource(R.drawable.arror_up);
                }
                break;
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
            case R.id.ly_title_jflz_reset:
                if (ly_content_jflz_reset.getVisibility() == View.VISIBLE) {
                    ly_content_jflz_reset.setVisibility(View.GONE);
                    iv_level_jflz_reset.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_jflz_reset.setVisibility(View.VISIBLE);
                    iv_level_jflz_reset.setImageResource(R.drawable.arror_up);
                }
                break;
            // Reset clears chip selection on screen only; mFilterBean keeps its last filters until
            // ok is tapped.
            case R.id.reset:
                // Ids "6", "-7" and "7" share dczfFilterViews here; an id outside 2 to 7 and -7
                // clears no chips, but the batch items below are still cleared.
                if ("2".equals(mTaskBiz.getId())) {
                    for (View v0 : wjbsFilterViews) {
                        v0.setSelected(false);
                    }
                }else if ("3".equals(mTaskBiz.getId())) {
                    for (View v0 : rcxcFilterViews) {
                        v0.setSelected(false);
                    }
                }
                else if ("4".equals(mTaskBiz.getId())) {
                    for (View v0 : xmjgFilterViews) {
                        v0.setSelected(false);
                    }
                }
                else if ("5".equals(mTaskBiz.getId())) {

                    for (View v0 : xfjbFilterViews) {
                        v0.setSelected(false);
                    }
                }
                else if ("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId()) ||"7".equals(mTaskBiz.getId())) {
                    for (View v0 : dczfFilterViews) {
                        v0.setSelected(false);
                    }
                }
                // Clearing the batch items' flags does not redraw them by itself, hence the
                // adapter refresh that follows.
                for (BatchFilterBean bean : batchFilterList) {
                    bean.setSelect(false);
                }
                if(null!=batchFilterAdapter) {
                    batchFilterAdapter.notifyDataSetChanged();
                }
                break;
            // Builds the filter list for the current id from selected chips, stores it, then
            // closes the panel and reloads. If the id matches no branch, mFilterBean is left
            // unchanged but the panel still closes and initDatas and refreshFilterView still run.
            case R.id.ok:
                // Each branch clears its buffer first, so chips unselected since the last ok drop
                // out; labels are added in list order and trimmed, so a chip reading " 未调查 "
                // contributes "未调查".
                if ("2".equals(mTaskBiz.getId())) {
                    wjbsFilterStr.clear();
                    for (View v0 : wjbsFilterViews) {
                        if (v0.isSelected()) {
                            wjbsFilterStr.add(((TextView) v0).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(wjbsFilterStr);
                }
                else if ("3".equals(mTaskBiz.getId())) {
                    rcxcFilterStr.clear();
                    for (View v0 : rcxcFilterViews) {
                        if (v0.isSelected()) {
                            rcxcFilterStr.add(((TextView) v0).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(rcxcFilterStr);

                }

                else if ("4".equals(mTaskBiz.getId())) {
                    xmjgFilterStr.clear();
                    for (View v0 : xmjgFilterViews) {
                        if (v0.isSelected()) {
                            xmjgFilterStr.add(((TextView) v0).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(xmjgFilterStr);
                }

                else if ("5".equals(mTaskBiz.getId())) {
                    xfjbFilterStr.clear();
                    for (View v0 : xfjbFilterViews) {
                        if (v0.isSelected()) {
                            xfjbFilterStr.add(((TextView) v0).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(xfjbFilterStr);
                }
                else if ("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId())) {
                    // Computed before dczfFilterStr.clear(): the previous call passed this same
                    // list object to setFilters, so if the bean still holds it, clearing first
                    // would erase "我的" before it is checked.
                    boolean onlyMy=mFilterBean!=null&&mFilterBean.getFilters()!=null&&mFilterBean.getFilters().contains("我的");//是否只查看我的，要保留选中的我的
                    // With "我的" kept, it comes first. Example: previous filters ["我的"] and one
                    // selected chip labelled X give ["我的", X].
                    dczfFilterStr.clear();
                    if(onlyMy){
                        dczfFilterStr.add("我的");
                    }
                    for (View v0 : dczfFilterViews) {
                        if (v0.isSelected()) {
                            dczfFilterStr.add(((TextView) v0).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(dczfFilterStr);
                }
                else if ("7".equals(mTaskBiz.getId())) {
                    // Id "7" does not carry "我的" over. Instead it appends one scope word after the
                    // chip labels.
                    dczfFilterStr.clear();
                    for (View v0 : dczfFilterViews) {
                        if (v0.isSelected()) {
                            dczfFilterStr.add(((TextView) v0).getText().toString().trim());
                        }
                    }
                    // else-if means at most one word is added, and "图斑" wins if both views are
                    // selected; with neither selected, nothing is added. Example: chips X and Y
                    // selected plus view_dczf_my gives [X, Y, "房屋"].
                    if(view_dczf_all.isSelected()){
                        dczfFilterStr.add("图斑");
                    }else if(view_dczf_my.isSelected()){
                        dczfFilterStr.add("房屋");
                    }
                    mFilterBean.setFilters(dczfFilterStr);
                }
                // Hiding comes before the reload calls, and initDatas runs before
                // refreshFilterView.
                filterFrame.setVisibility(View.GONE);
                initDatas();
                refreshFilterView();

                break;
            // Tapping the frame itself closes the panel without saving; chip selections stay as
            // they are and are read on the next ok.
            case R.id.filter_frame:
                if (filterFrame.getVisibility() == View.VISIBLE)
                    filterFrame.setVisibility(View.GONE);
                break;



            // Each case below flips one chip; selections are independent and none clears another.
            case R.id.tv_dczf_nyxf:
                tv_dczf_nyxf.setSelected(!tv_dczf_nyxf.isSelected());
                break;
            case R.id.tv_bcdtj:
                tv_bcdtj.setSelected(!tv_bcdtj.isSelected());
                break;
            case R.id.tv_ytj:
                tv_ytj.setSelected(!tv_ytj.isSelected());
                break;
            case R.id.tv_zrbhq:
                tv_zrbhq.setSelected(!tv_zrbhq.isSelected());
                break;
            case R.id.tv_sdgy:
                tv_sdgy.setSelected(!tv_sdgy.isSelected());
                break;
            case R.id.tv_zyhd:
                tv_zyhd.setSelected(!tv_zyhd.isSelected());
                break;
            case R.id.tv_gjgy:
                tv_gjgy.setSelected(!tv_gjgy.isSelected());
                break;
            case R.id.tv_qtstgnq:
                tv_qtstgnq.setSelected(!tv_qtstgnq.isSelected());
                break;
            case R.id.tv_nmjfxm:
                tv_nmjfxm.setSelected(!tv_nmjfxm.isSelected());
                break;
            case R.id.tv_whs:
                tv_whs.setSelected(!tv_whs.isSelected());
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
            case R.id.tv_wjbs_xfzr:
                tv_wjbs_xfzr.setSelected(!tv_wjbs_xfzr.isSelected());
                break;
            case R.id.tv_wjbs_wyxz:
                tv_wjbs_wyxz.setSelected(!tv_wjbs_wyxz.isSelected());
                break;
            case R.id.tv_slgy:
                tv_slgy.setSelected(!tv_slgy.isSelected());
                break;
            case R.id.tv_dzgy:
                tv_dzgy.setSelected(!tv_dzgy.isSelected());
                break;
            case R.id.tv_tdzzxm:
                tv_tdzzxm.setSelected(!tv_tdzzxm.isSelected());
                break;
            case R.id.tv_tdwfxc:
                tv_tdwfxc.setSelected(!tv_tdwfxc.isSelected());
                break;
            case R.id.tv_wdc:
                tv_wdc.setSelected(!tv_wdc.isSelected());
                break;
            case R.id.tv_ydc:
                tv_ydc.setSelected(!tv_ydc.isSelected());
                break;
            case R.id.tv_jflz_is_reset:
                tv_jflz_is_reset.setSelected(!tv_jflz_is_reset.isSelected());
                break;
            case R.id.tv_jflz_not_reset:
                tv_jflz_not_reset.setSelected(!tv_jflz_not_reset.isSelected());
                break;
            case R.id.tv_jflz_ytb:
                tv_jflz_ytb.setSelected(!tv_jflz_ytb.isSelected());
                break;
            case R.id.tv_clbzdxc:
                tv_clbzdxc.setSelected(!tv_clbzdxc.isSelected());
                break;
            case R.id.tv_yyssybhq:
                tv_yyssybhq.setSelected(!tv_yyssybhq.isSelected());
                break;
            case R.id.tv_fjmsq:
                tv_fjmsq.setSelected(!tv_fjmsq.isSelected());
                break;
            case R.id.tv_wyxz:
                tv_wyxz.setSelected(!tv_wyxz.isSelected());
                break;
            case R.id.tv_kswfxc:
                tv_kswfxc.setSelected(!tv_kswfxc.isSelected());
                break;
            case R.id.tv_hygy:
                tv_hygy.setSelected(!tv_hygy.isSelected());
                break;
            case R.id.tv_phjgxm:
                tv_phjgxm.setSelected(!tv_phjgxm.isSelected());
                break;
            case R.id.tv_dczf_wyxs:
                tv_dczf_wyxs.setSelected(!tv_dczf_wyxs.isSelected());
                break;
            case R.id.tv_dczf_wyxz:
                tv_dczf_wyxz.setSelected(!tv_dczf_wyxz.isSelected());
                break;
            // These ids toggle the tv_dczf_status_* fields, not fields named after the ids.
            case R.id.tv_dczf_wdc:
                tv_dczf_status_wdc.setSelected(!tv_dczf_status_wdc.isSelected());
                break;
            case R.id.tv_dczf_ydc:
                tv_dczf_status_ydc.setSelected(!tv_dczf_status_ydc.isSelected());
                break;
            case R.id.tv_dczf_bcdc:
                tv_dczf_status_bcdc.setSelected(!tv_dczf_status_bcdc.isSelected());
                break;
            case R.id.tv_dczf_ytj://已提交
                tv_dczf_status_ytj.setSelected(!tv_dczf_status_ytj.isSelected());
                break;
            case R.id.tv_dczf_wtj:
                tv_dczf_status_wtj.setSelected(!tv_dczf_status_wtj.isSelected());
                break;
            // Toggles tv_dczf_my and tv_dczf_all, which are separate from the view_dczf_my and
            // view_dczf_all views that the id "7" ok branch reads.
            case R.id.tv_dczf_my:
                tv_dczf_my.setSelected(!tv_dczf_my.isSelected());
                break;
            case R.id.tv_dczf_all:
                tv_dczf_all.setSelected(!tv_dczf_all.isSelected());
                break;
        }
    }

    /**
     * Public reload entry that runs initDatas without touching filters or the panel; ok runs the
     * same initDatas after storing filters.
     */
    public void refreshDatas() {
        initDatas();
    }
}
