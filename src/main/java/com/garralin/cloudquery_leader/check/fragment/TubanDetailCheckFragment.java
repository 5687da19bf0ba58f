/*
 * Shows one checked item's approval history as a timeline list and, when the permission bean
 * grants it, a remark box with reject, pass and (at the "省级审核" step only) continuous-monitoring
 * buttons. The four-argument constructor stores the item, a copy of the step records, the
 * permission and the UI manager; onCreateView then runs initView, initData and initClick in that
 * order. Each button calls thread_submit, which shows the shared progress dialog, runs the server
 * call on a background thread and returns to the UI thread to dismiss it and either refresh the
 * list and leave, or toast the error. mStepBeans is the one list behind the adapter, and
 * refreshStepBeans reloads it before notifying the adapter.
 */
package com.garralin.cloudquery_leader.check.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.check.bean.CheckApprovePermissionBean;
import com.garralin.cloudquery_leader.check.bean.CheckedItemBean;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ApproveRecordBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.config.GwBottomChoseDialog;
import app.recycler.CommonAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TubanDetailCheckFragment extends BaseFragment {

    private View rootView;

    private RecyclerView recycler;

    private TextView tvRecord;
    private LinearLayout llEdit;

    private EditText etContent;
    private ImageView ivArrow;
    private Button btnReject;
    private Button btnPass;
    private Button btnContinuousMonitoring;

    private View viewSplit;

    public TubanDetailCheckFragment() {
    }

    /**
     * Preset rejection reasons offered in the bottom dialog; their isSelect flags carry the
     * current choice between dialog openings.
     */
    private List<SelectBean> been;

    /**
     * Kept as a single list object: it is the list given to the adapter and the one passed to
     * getCheckApproveRecord2 before notifyDataSetChanged, so records are copied into it rather
     * than the field being reassigned.
     */
    private List<ApproveRecordBean> mStepBeans = new ArrayList<>();

    private CommonAdapter<ApproveRecordBean> commonAdapter;
    private Context mContext;

    @SuppressLint({"NewApi", "ValidFragment"})
    public TubanDetailCheckFragment(CheckedItemBean checkedItemBean, List<ApproveRecordBean> stepBeans, CheckApprovePermissionBean permissionBean, UIManager uiMgr) {
        mCheckItemBean = checkedItemBean;
        // When stepBeans is null or empty the list stays empty, and initView later hides the
        // record title and list.
        if (CollectionUtil.isNotEmpty(stepBeans)) {
            mStepBeans.clear();
            mStepBeans.addAll(stepBeans);
        }
        mPermissionBean = permissionBean;
        mUiMgr = uiMgr;
    }

    //字段转化为选择
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> domains, TaskField field) {
        if (CollectionUtil.isNotEmpty(domains)) {
            Collections.sort(domains, new Comparator<EnumDomain>() {
                @Override
                public int compare(EnumDomain o1, EnumDomain o2) {
                    return o1.f_level - o2.f_level;
                }
            });

            List<SelectBean> selectBeens = new ArrayList<>();
            // String.valueOf turns a null value into "null", which has no "&", so a null field
            // takes the single-value branch and selects nothing because of the null check there.
            String value = String.valueOf(field.value);
            String[] selectValues = null;

            // A value such as "A&C" marks domains with code A and code C selected and leaves code
            // B unselected.
            if (value.contains("&")) {//多选
                selectValues = value.split("&");
            }

            for (EnumDomain domain : domains) {
                List<SelectBean> levelBeens = null;
                // Level-1 domains go to the top-level list; deeper ones go into the sonSelectBeans
                // of the node whose id equals their f_pid, e.g. a node with f_id 5 receives a
                // child whose f_pid is 5.
                if (domain.f_level == 1) {
                    levelBeens = selectBeens;
                } else {
                    // 根据f_pid查找父节点 加入
                    SelectBean addSelectBeen = getAddSelectBeen(selectBeens, domain);
                    if (addSelectBeen != null) levelBeens = addSelectBeen.sonSelectBeans;
                }

                if (selectValues != null) {
                    boolean isSelect = false;
                    for (String select : selectValues) {
                        if (select.equals(domain.f_code)) {
                            isSelect = true;
                            break;
                        }
                    }

                    if (levelBeens != null)
                        levelBeens.add(new SelectBean(String.valueOf(domain.f_id), domain.f_name, isSelect, domain.f_level));
                } else {
                    if (levelBeens != null)
                        levelBeens.add(new SelectBean(String.valueOf(domain.f_id), domain.f_name, field.value != null && domain.f_code.equals(field.value), domain.f_level));
                }
            }

            return selectBeens;
        }

        return null;
    }

    /**
     * Removes in place every domain whose f_code is not among the comma-separated codes in
     * taskGroupInfo.domain and returns the same list; e.g. "01,03" keeps only codes 01 and 03.
     * Codes are not trimmed, so "01, 03" yields " 03", which matches nothing. A null group or
     * empty domain string returns the list unchanged.
     */
    private List<EnumDomain> filterEnumDomain(List<EnumDomain> enumDomains, TaskGroupInfo taskGroupInfo) {
        if (CollectionUtil.isEmpty(enumDomains)) return enumDomains;
        if (taskGroupInfo == null || TextUtils.isEmpty(taskGroupInfo.domain)) {
            return enumDomains;
        } else {
            String[] codes = taskGroupInfo.domain.split(",");

            Iterator<EnumDomain> it = enumDomains.iterator();
            while (it.hasNext()) {
                boolean isExist = false;
                EnumDomain domain = it.next();
                for (String code : codes) {
                    if (code.equals(domain.f_code)) {
                        isExist = true;
                        break;
                    }
                }

                if (!isExist) it.remove();
            }
        }

        return enumDomains;
    }

    /**
     * Depth-first search: each node's id is compared with the domain's f_pid before its children
     * are searched, and the first match wins; returns null when no node in the tree matches.
     */
    private SelectBean getAddSelectBeen(List<SelectBean> selectBeens, EnumDomain enumDomain) {
        if (CollectionUtil.isNotEmpty(selectBeens)) {
            for (SelectBean selectBean : selectBeens) {
                if (String.valueOf(enumDomain.f_pid).equals(selectBean.id))
                    return selectBean;
                else {
                    if (CollectionUtil.isNotEmpty(selectBean.sonSelectBeans)) {
                        SelectBean addSelectBeen = getAddSelectBeen(selectBean.sonSelectBeans, enumDomain);
                        if (addSelectBeen != null) return addSelectBeen;
                    }
                }
            }
        }
        return null;
    }

    private void initView() {
        tvRecord = rootView.findViewById(R.id.tv_record);
        recycler = rootView.findViewById(R.id.recycler);
        llEdit = rootView.findViewById(R.id.ll_edit);
        etContent = rootView.findViewById(R.id.et_content);
        ivArrow = rootView.findViewById(R.id.iv_arrow);
        btnReject = rootView.findViewById(R.id.btn_reject);
        btnPass = rootView.findViewById(R.id.btn_pass);
        btnContinuousMonitoring = rootView.findViewById(R.id.btn_continuous_monitoring);
        viewSplit = rootView.findViewById(R.id.view_split);

        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Without a permission bean, or without permission, the whole edit area is hidden, so none
        // of the three buttons can be pressed.
        if (mPermissionBean == null || !mPermissionBean.isHasPermission()) {
            llEdit.setVisibility(View.GONE);
        } else {
            llEdit.setVisibility(View.VISIBLE);
            // The continuous-monitoring button and its divider appear only when the step name is
            // exactly "省级审核".
            if (mPermissionBean.getStepName().equals("省级审核")) {
                viewSplit.setVisibility(View.VISIBLE);
                btnContinuousMonitoring.setVisibility(View.VISIBLE);
            } else {
                viewSplit.setVisibility(View.GONE);
                btnContinuousMonitoring.setVisibility(View.GONE);
            }
        }
        if (CollectionUtil.isNotEmpty(mStepBeans)) {
            tvRecord.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.VISIBLE);
        } else {
            tvRecord.setVisibility(View.GONE);
            recycler.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after initView because it attaches the adapter to recycler.
     */
    private void initData() {
        been = new ArrayList<>();
        been.add(new SelectBean("属性标注错误"));
        been.add(new SelectBean("举证照片与地类认定不一致"));
        been.add(new SelectBean("举证照片不支持所认定地类"));
        been.add(new SelectBean("举证照片无法反映图斑整体情况，需要补充举证"));
        been.add(new SelectBean("举证照片显示多个地类"));
        been.add(new SelectBean("举证位置角度不够，需要补充举证"));

        // The adapter is built once per fragment; when the view is recreated, the existing adapter
        // is attached to the new RecyclerView and refreshed instead.
        if (commonAdapter == null) {
            commonAdapter = new CommonAdapter<ApproveRecordBean>(getActivity(), ApproveRecordBean.class, R.layout.item_check_approve_handle) {
                @Override
                protected void convert(CommonViewHolder holder, ApproveRecordBean approveRecordBean, int position) {
                    View circle = holder.getView(R.id.circle);
                    TextView tvCheckProcedure = holder.getView(R.id.tv_check_procedure);
                    TextView tvPerson = holder.getView(R.id.tv_person);
                    TextView tvCheckTime = holder.getView(R.id.tv_check_time);
                    TextView tvDesc = holder.getView(R.id.tv_desc);
                    TextView tvRemark = holder.getView(R.id.tv_remark);

                    // The first row gets the blue circle and all later rows the gray one.
                    circle.setBackgroundResource(position == 0 ? R.drawable.circle_blue : R.drawable.circle_gray);

                    tvCheckTime.setText(TimeUtil.stampToDate(approveRecordBean.getApproveTime()));

                    tvCheckProcedure.setText(approveRecordBean.getStepname());

                    // Option 2 is shown as "不通过", option 1 as "通过", and any other value as empty
                    // text.
                    tvDesc.setText(approveRecordBean.getOption() == 2 ? "不通过" : approveRecordBean.getOption() == 1 ? "通过" : "");

                    tvPerson.setText(approveRecordBean.getApproveUser());
                    tvRemark.setText(approveRecordBean.getRemark());
                }
            };
            commonAdapter.setItems(mStepBeans);
            recycler.setAdapter(commonAdapter);
        } else {
            recycler.setAdapter(commonAdapter);
            commonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the fragment with the no-argument constructor and puts the item in the arguments
     * under "checkItem". The fields mCheckItemBean, mPermissionBean and mUiMgr are assigned only
     * by the four-argument constructor, and mStepBeans is filled only there.
     */
    public static TubanDetailCheckFragment newInstance(CheckedItemBean clickedBean) {
        TubanDetailCheckFragment attributeFragment = new TubanDetailCheckFragment();
        Bundle args = new Bundle();
        args.putSerializable("checkItem", clickedBean);
        attributeFragment.setArguments(args);
        return attributeFragment;
    }

    /**
     * Opens the bottom chooser over the preset reasons and writes the picked reason into the
     * remark box.
     */
    private void onChoseClick() {
        final GwBottomChoseDialog<SelectBean> dialog = new GwBottomChoseDialog<>(getActivity());
        dialog.show();
        dialog.setTitle("请选择");
        dialog.setRightTvVisible(true);
        dialog.setDatas(been);
        dialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener<SelectBean>() {
            @Override
            public void onChose(TaskField field, SelectBean selectBean) {
                // A null choice clears the remark and every flag; otherwise only the preset whose
                // name equals the chosen one stays flagged, so the dialog shows that choice the
                // next time it opens.
                if (selectBean == null) {
                    etContent.setText("");
                    for (SelectBean bean : been) {
                        bean.isSelect = false;
                    }
                } else {
                    etContent.setText(selectBean.name);
                    // Places the cursor after the inserted reason text.
                    etContent.setSelection(selectBean.name.length());

                    for (SelectBean bean : been) {
                        if (selectBean.name.equals(bean.name)) {
                            bean.isSelect = true;
                        } else {
                            bean.isSelect = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * Created lazily and shared by refreshStepBeans and thread_submit, so one dialog instance is
     * reused with a different message.
     */
    private ProgressDialog mProgressDialog;
    private CheckedItemBean mCheckItemBean;

    private void refreshStepBeans() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage("数据刷新中...");
        mProgressDialog.show(); // 显示进度框

        mApp = (SurveyApp) ((Activity) getContext()).getApplication();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final StringBuffer strErr = new StringBuffer();
                // strErr receives the error text that is shown in the toast when the call returns
                // false.
                final boolean bRet = mApp.getSurveyLogic().getCheckApproveRecord2(mCheckItemBean.f_taskid, mCheckItemBean.f_id, mStepBeans, 2, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissing while the activity is finishing is skipped, so the dialog is
                        // left to close with its window.
                        if (!((Activity) mContext).isFinishing()) {
                            if (mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                        }
                        if (bRet) {
                            // On success the remark is cleared and the record title and list are
                            // shown or hidden again according to the reloaded mStepBeans before
                            // the adapter is notified.
                            etContent.setText("");
                            if (CollectionUtil.isNotEmpty(mStepBeans)) {
                                tvRecord.setVisibility(View.VISIBLE);
                                recycler.setVisibility(View.VISIBLE);
                            } else {
                                tvRecord.setVisibility(View.GONE);
                                recycler.setVisibility(View.GONE);
                            }
                            commonAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "数据刷新失败：" + strErr.toString());
                        }
                    }
                });
            }
        });
    }

    private CheckApprovePermissionBean mPermissionBean;

    /**
     * nOption 2 rejects at the current step; any other value submits with the step index, option
     * and cxjc. The buttons use (2, -1) for reject, (1, -1) for pass and (1, 1) for continuous
     * monitoring. The remark text is read inside the background runnable, at the time the task
     * runs.
     */
    private void thread_submit(final int nOption, final int cxjc) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage("提交审核中...");
        mProgressDialog.show(); // 显示进度框

        mApp = (SurveyApp) ((Activity) getContext()).getApplication();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final StringBuffer strErr = new StringBuffer();
                boolean bRet;
                if (nOption == 2) {
                    bRet = mApp.getSurveyLogic().taskRejectApproveRecord(mCheckItemBean.f_taskid, mCheckItemBean.f_id, mPermissionBean.getStepName(), etContent.getText().toString(), strErr);
                } else {
                    bRet = mApp.getSurveyLogic().taskSubmitApproveRecord(mCheckItemBean.f_taskid, mCheckItemBean.f_id, mPermissionBean.getStepIndex(), mPermissionBean.getStepName(), nOption, cxjc, etContent.getText().toString(), strErr);
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!((Activity) mContext).isFinishing()) {
                            if (mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                        }

                        // On success the check list is refreshed first and then the detail page is
                        // closed through the manager's back action.
                        if (bRet) {
                            mUiMgr.getCheckListMgr().refreshData();
                            mUiMgr.getCheckTubanDetailMgr().backBtnClick();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "提交审核失败：" + strErr.toString());
                        }
                    }
                });
            }
        });
    }

    private UIManager mUiMgr;

    private void initClick() {
        // These listeners and the remark click listener have empty bodies and react to nothing.
        etContent.addTextChangedListener(new EditAfterTextChangedListenter() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ivArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoseClick();
            }
        });

        // Rejecting requires a non-blank remark; passing and continuous monitoring do not check
        // it.
        btnReject.setOnClickListener(view -> {
            if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                ToastUtil.showMsg(mContext, "审核备注不能为空！");
                return;
            }
            thread_submit(2, -1);
        });

        btnPass.setOnClickListener(view -> thread_submit(1, -1));
        btnContinuousMonitoring.setOnClickListener(view -> thread_submit(1, 1));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is captured first because the dialogs, toasts and Activity casts in the other
        // methods all use it.
        mContext = getContext();
        //初始化视图
        rootView = inflater.inflate(R.layout.fragment_check_detail, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }

    @Override
    public void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }


    @Override
    public boolean checkChange() {
        return false;
    }

    /**
     * Returns a new, empty record on every call; nothing from the screen is copied into it.
     */
    public ApproveRecordBean getData() {
        return new ApproveRecordBean();
    }

    private OnKeyBoardLister onKeyBoardLister;//软键盘按钮监听
    private SurveyApp mApp;

}
