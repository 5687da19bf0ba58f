/*
 * Shows an approval page with a timeline of past approval records, a timeline of handling results,
 * and a form for picking one of three review outcomes, an optional follow-up choice and a remark.
 * The constructor or setData copies the two lists and three ints into fields. onCreateView runs
 * initView, which wires click handlers that depend on userApproveLevel and handelState, and then
 * initData, which binds both adapters and shows the form only when approveState is 2. Each
 * selection click reports a button type to OnApproveResultListener. The host calls getData to read
 * the form back, and gets null plus a toast when required input is missing.
 */
package com.garralin.cloudquery_leader.patrol.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.ApproveRecordBean;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.patrol.bean.ApproveResultBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import app.recycler.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 审核 - 审核意见
 */
public class ApproveHandleInfoFragment extends BaseFragment {

    private View rootView;
    private View view_handle;
    /**
     * Rows that take clicks for the three review outcomes; the matching iv_ icons below hold the
     * selected state that getData reads.
     */
    private View view_shyj_yes,view_shyj_no,view_shyj_zjbz;
    private View iv_shyj_yes,iv_shyj_no,iv_shyj_zjbz;
    /**
     * view_sjlx is the follow-up section, made visible only by the first outcome at level 2;
     * getData reads its choices only while it is VISIBLE.
     */
    private View view_sjlx,view_sjlx_child1;
    private View view_sjlx_yes,view_sjlx_no,view_sjlx_ycz;
    private View iv_sjlx_yes,iv_sjlx_no,iv_sjlx_ycz;
    private View tv_sjlx_ycz;
    private EditText et_desc;

    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private OnApproveResultListener onApproveResultListener;

    private RecyclerView recyclerView;
    private CommonAdapter<ApproveRecordBean> commonAdapter;
    /**
     * Owned copies that the class clears and refills, never replaces; the adapters are given these
     * instances.
     */
    private List<ApproveRecordBean> stepBeans = new ArrayList<>();

    private RecyclerView resultRecyclerView;
    private CommonAdapter<ApproveResultBean> resultAdapter;
    private List<ApproveResultBean> resultBeans = new ArrayList<>();

    /**
     * Only approveState 2 shows view_handle. userApproveLevel 2 reveals the follow-up section and
     * makes its choice required. handelState 0 shows view_sjlx_child1; any other value shows
     * view_sjlx_ycz in its place.
     */
    private int approveState;//xj审核状态
    private int userApproveLevel;//当前用户审核级别
    private int handelState;//基层处置状态

    public ApproveHandleInfoFragment() {
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public ApproveHandleInfoFragment(List<ApproveRecordBean> stepBeans,List<ApproveResultBean> resultBeans,
                                     int approveState,int userApproveLevel,int handelState) {
        if(CollectionUtil.isNotEmpty(stepBeans)){
            this.stepBeans.addAll(stepBeans);
        }
        if(CollectionUtil.isNotEmpty(resultBeans)){
            this.resultBeans.addAll(resultBeans);
        }
        this.approveState = approveState;
        this.userApproveLevel = userApproveLevel;
        this.handelState = handelState;
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * May stay null; clicks then only change selection state.
     */
    public void setOnApproveResultListener(OnApproveResultListener onApproveResultListener) {
        this.onApproveResultListener = onApproveResultListener;
    }

    @Override
    public boolean checkChange() {
        // Always false; edits on this form are read through getData instead.
        return false;
    }

    /**
     * Builds a new record from the current views each time, so it needs the view created. A null
     * return means validation failed and a toast is already shown, so callers must check for null.
     */
    public ApproveRecordBean getData(){
        ApproveRecordBean approveRecord = new ApproveRecordBean();
        // The remark is always set, as an empty string when the text is null.
        approveRecord.setRemark(et_desc.getText()!=null?et_desc.getText().toString():"");
        // Codes 1, 2 and 3 follow the three outcome icons in order; the click handlers select
        // exactly one icon, so only one branch matches.
        if(iv_shyj_yes.isSelected()){
            approveRecord.setOption(1);
        }else if(iv_shyj_no.isSelected()){
            approveRecord.setOption(2);
        }else if(iv_shyj_zjbz.isSelected()){
            approveRecord.setOption(3);
            // Only the third outcome requires a remark; outcomes 1 and 2 accept an empty one.
            if(et_desc.getText()==null || TextUtils.isEmpty(et_desc.getText().toString())){
                ToastUtil.showMsgInCenterLong(getActivity(),"请填写审核意见");
                return null;
            }
        }else{
            ToastUtil.showMsgInCenterLong(getActivity(),"请选择审核结果");
            return null;
        }
        // Icons map yes to 0, no to 1 and ycz to 2. Clicking the second or third outcome hides
        // this section, so sjlx is then left unset.
        if(view_sjlx.getVisibility()==View.VISIBLE){
            if(iv_sjlx_yes.isSelected()){
                approveRecord.setSjlx(0);
            }else if(iv_sjlx_no.isSelected()){
                approveRecord.setSjlx(1);
            }else if(iv_sjlx_ycz.isSelected()){
                approveRecord.setSjlx(2);
            }else if(userApproveLevel==2){
                ToastUtil.showMsgInCenterLong(getActivity(),"请选择处置结果");
                return null;
            }
        }
        return approveRecord;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_approve_handle_info, container, false);
        // initView must run before initData, which uses recyclerView, resultRecyclerView and
        // view_handle found there.
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        view_handle = rootView.findViewById(R.id.view_handle);
        view_shyj_yes = rootView.findViewById(R.id.view_shyj_yes);
        iv_shyj_yes = rootView.findViewById(R.id.iv_shyj_yes);
        view_shyj_no = rootView.findViewById(R.id.view_shyj_no);
        iv_shyj_no = rootView.findViewById(R.id.iv_shyj_no);
        view_shyj_zjbz = rootView.findViewById(R.id.view_shyj_zjbz);
        iv_shyj_zjbz = rootView.findViewById(R.id.iv_shyj_zjbz);
        view_sjlx = rootView.findViewById(R.id.view_sjlx);
        view_sjlx_child1 = rootView.findViewById(R.id.view_sjlx_child1);
        view_sjlx_yes = rootView.findViewById(R.id.view_sjlx_yes);
        iv_sjlx_yes = rootView.findViewById(R.id.iv_sjlx_yes);
        view_sjlx_no = rootView.findViewById(R.id.view_sjlx_no);
        iv_sjlx_no = rootView.findViewById(R.id.iv_sjlx_no);
        view_sjlx_ycz = rootView.findViewById(R.id.view_sjlx_ycz);
        tv_sjlx_ycz = rootView.findViewById(R.id.tv_sjlx_ycz);
        iv_sjlx_ycz = rootView.findViewById(R.id.iv_sjlx_ycz);
        et_desc = rootView.findViewById(R.id.et_desc);

        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        resultRecyclerView = rootView.findViewById(R.id.recycler_result);
        resultRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // This sets selection on the container rows view_sjlx_yes and view_sjlx_no; getData reads
        // the iv_sjlx_ icons instead.
        if(userApproveLevel==1 || handelState==0){
            view_sjlx_yes.setSelected(true);
            view_sjlx_no.setSelected(false);
        }
        // The ycz row always starts unselected, whatever the level.
        view_sjlx_ycz.setSelected(false);

        view_shyj_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_shyj_yes.setSelected(true);
                iv_shyj_no.setSelected(false);
                iv_shyj_zjbz.setSelected(false);
                // At level 2 one of two variants is shown: with handelState 0, child1 is visible
                // and ycz is hidden; otherwise the reverse.
                if(userApproveLevel==2){
                    view_sjlx.setVisibility(View.VISIBLE);
                    if(handelState == 0){
                        view_sjlx_child1.setVisibility(View.VISIBLE);
                        view_sjlx_ycz.setVisibility(View.GONE);
                    }else{
                        view_sjlx_child1.setVisibility(View.GONE);
                        view_sjlx_ycz.setVisibility(View.VISIBLE);
                    }

                }
                // Reports 2 only at level 2 when the iv_sjlx_no icon is already selected;
                // otherwise it reports 1.
                int option = 1;
                if(userApproveLevel==2){
                    if(iv_sjlx_no.isSelected()){
                        option = 2;
                    }
                }
                if(onApproveResultListener!=null){
                    onApproveResultListener.showEndBtnType(option);
                }
            }
        });
        view_shyj_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_shyj_yes.setSelected(false);
                iv_shyj_no.setSelected(true);
                iv_shyj_zjbz.setSelected(false);
                // Hiding the section also makes getData skip the follow-up value.
                view_sjlx.setVisibility(View.GONE);
                int option = 1;
                if(userApproveLevel==2){
                }else{
                }
                if(onApproveResultListener!=null){
                    onApproveResultListener.showEndBtnType(option);
                }
            }
        });
        view_shyj_zjbz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_shyj_yes.setSelected(false);
                iv_shyj_no.setSelected(false);
                iv_shyj_zjbz.setSelected(true);
                view_sjlx.setVisibility(View.GONE);
                int option = 1;
                // Levels 1 and 2 report 3; any other level reports 1.
                if(userApproveLevel==2 || userApproveLevel==1){
                    option = 3;
                }
                if(onApproveResultListener!=null){
                    onApproveResultListener.showEndBtnType(option);
                }
            }
        });

        view_sjlx_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selects the container rows, not the icons, and reports type 1 at every level.
                view_sjlx_yes.setSelected(true);
                view_sjlx_no.setSelected(false);
                int option = 1;
                if(userApproveLevel==2){
                }else{
                }
                if(onApproveResultListener!=null){
                    onApproveResultListener.showEndBtnType(option);
                }
            }
        });
        view_sjlx_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_sjlx_yes.setSelected(false);
                view_sjlx_no.setSelected(true);
                int option = 1;
                // Level 2 reports 2 and every other level reports 1.
                if(userApproveLevel==2){
                    option = 2;
                }else{
                }
                if(onApproveResultListener!=null){
                    onApproveResultListener.showEndBtnType(option);
                }
            }
        });
        view_sjlx_ycz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles instead of selecting exclusively, so a second click clears it; it always
                // reports type 1.
                view_sjlx_ycz.setSelected(!view_sjlx_ycz.isSelected());
                if(onApproveResultListener!=null){
                    onApproveResultListener.showEndBtnType(1);
                }
            }
        });
    }

    private void initData() {
        // The adapters are created once. Later calls, from setData or a recreated view, only refresh
        // them and attach them to the current lists, because they share stepBeans and resultBeans.
        if(commonAdapter == null){
            commonAdapter = new CommonAdapter<ApproveRecordBean>(getActivity(), ApproveRecordBean.class, R.layout.item_approve_hendle) {
                @Override
                protected void convert(CommonViewHolder holder, ApproveRecordBean item, int position) {
                    View circle = holder.getView(R.id.circle);
                    TextView tvResult = (TextView) holder.getView(R.id.tv_result);

                    View viewType = holder.getView(R.id.view_type);
                    TextView tvType = (TextView) holder.getView(R.id.tv_type);
                    TextView tvPerson = (TextView) holder.getView(R.id.tv_person);
                    TextView tvDesc = (TextView) holder.getView(R.id.tv_desc);

                    // Row 0 gets the blue circle and every later row gets the gray one.
                    circle.setBackgroundResource(position==0?R.drawable.circle_blue:R.drawable.circle_gray);

                    // Reset on every bind because row views are reused; a row last bound to an
                    // option-1 item would otherwise keep the type line visible.
                    viewType.setVisibility(View.GONE);
                    String result = "";
                    // Uses the same 1, 2, 3 codes that getData writes; any other value shows empty
                    // text, and only option 1 shows the type line.
                    if(item.getOption() == 1){
                        result = "违法";
                        viewType.setVisibility(View.VISIBLE);
                    }else if(item.getOption() == 2){
                        result = "不违法";
                    }else if(item.getOption() == 3){
                        result = "证据不足";
                    }
                    tvResult.setText(result);

                    String sjlx = "";
                    // Uses the same 0, 1, 2 follow-up codes that getData writes; any other value
                    // shows empty text.
                    if(item.getSjlx() == 0){
                        sjlx = "推送执法系统";
                    }else if(item.getSjlx() == 1){
                        sjlx = "流转一级副田长";
                    }else if(item.getSjlx() == 2){
                        sjlx = "已制止";
                    }
                    tvType.setText(sjlx);

                    tvPerson.setText(item.getApproveUser());
                    tvDesc.setText(item.getRemark());
                }
            };
            commonAdapter.setItems(stepBeans);
            recyclerView.setAdapter(commonAdapter);
        }else{
            if(recyclerView.getAdapter() != commonAdapter){
                recyclerView.setAdapter(commonAdapter);
            }
            commonAdapter.notifyDataSetChanged();
        }

        if(resultAdapter == null){
            resultAdapter = new CommonAdapter<ApproveResultBean>(getActivity(), ApproveResultBean.class, R.layout.item_approve_result) {
                @Override
                protected void convert(CommonViewHolder holder, ApproveResultBean item, int position) {
                    View circle = holder.getView(R.id.circle);
                    TextView tvStates = (TextView) holder.getView(R.id.tv_states);
                    TextView tvPerson = (TextView) holder.getView(R.id.tv_person);
                    TextView tvTime = (TextView) holder.getView(R.id.tv_time);

                    circle.setBackgroundResource(position==0?R.drawable.circle_blue:R.drawable.circle_gray);

                    tvStates.setText(item.getStatus());
                    tvPerson.setText(item.getHandler());
                    // A time of 0 or less shows blank instead of a formatted date.
                    tvTime.setText(item.getHandleTime()>0?TimeUtil.stampToDate(item.getHandleTime()):"");
                }
            };
            resultAdapter.setItems(resultBeans);
            resultRecyclerView.setAdapter(resultAdapter);
        }else{
            if(resultRecyclerView.getAdapter() != resultAdapter){
                resultRecyclerView.setAdapter(resultAdapter);
            }
            resultAdapter.notifyDataSetChanged();
        }

        // Checked on every initData call, so setData with a new approveState shows or hides the
        // form.
        view_handle.setVisibility(approveState==2?View.VISIBLE:View.GONE);

    }

    /**
     * 更新数据
     * @param stepBeans
     * @param resultBeans
     * @param approveState
     * @param userApproveLevel
     */
    public void setData(List<ApproveRecordBean> stepBeans,List<ApproveResultBean> resultBeans,
                        int approveState,int userApproveLevel,int handelState) {
        // Clearing first means null or empty arguments empty the timelines.
        this.stepBeans.clear();
        this.resultBeans.clear();
        if(CollectionUtil.isNotEmpty(stepBeans)){
            this.stepBeans.addAll(stepBeans);
        }
        if(CollectionUtil.isNotEmpty(resultBeans)){
            this.resultBeans.addAll(resultBeans);
        }
        this.approveState = approveState;
        this.userApproveLevel = userApproveLevel;
        this.handelState = handelState;
        // Needs the view created, since initData uses views. Click handlers read the fields at
        // click time, so the new level and handelState take effect at once, but the preselection
        // done in initView is not rerun.
        initData();
    }

    /**
     * Receives the type the click handlers compute: 1, 2 or 3.
     */
    public interface OnApproveResultListener{
        void showEndBtnType(int type);
    }
}
