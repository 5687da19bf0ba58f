/*
 * Shows one patrol work record, either read-only with data loaded from the server (viewType 0) or
 * as an editable form that submits it. showLayout(int, ...) seeds a new PatrolCaseNetBean with the
 * two ids, opens the enum dictionary database and builds the view. initUI binds the controls and
 * sets their enabled state. In read-only mode it then fetches and fills the record; in fill mode
 * it attaches the pickers and the submit handler. The pickers and the submit handler write into
 * the shared patrolCaseNetBean, which submit sends on a worker thread; on success the screen turns
 * itself read-only. destroyLayout drops the view and the bean, so the next showLayout builds
 * everything again.
 */
package com.garralin.cloudquery_leader.patrol;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.dialog.ConfigLevelSelectPop;
import com.garralin.cloudquery_leader.patrol.bean.PatrolCaseNetBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DatePickDialogUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PatrolSubmitTaskMgr extends BaseUIMgr {
    private ViewGroup rootView;
    private LinearLayout titleBack;
    private TextView titleTv;
    private TextView tv_date;
    private EditText et_person;
    private TextView tv_area_type;
    private TextView tv_biz_type;
    private EditText et_route;
    private EditText et_desc;
    private Button bt_submit;
    private View arrow1, arrow2, arrow3;
    private int viewType; //0：显示 1：填报
    private PatrolCaseNetBean patrolCaseNetBean;
    private ProgressDialog progressDialog;

    private StringBuffer strErr = new StringBuffer();

    public PatrolSubmitTaskMgr(Context context, ViewGroup viewContainer, UIManager uiMgr) {
        super(context, viewContainer, uiMgr);
    }

    /**
     * viewType and the bean must be set before showLayout(), because initUI branches on viewType
     * and getData reads the ids from the bean. The title is set afterwards because titleTv only
     * exists once initUI has inflated the view.
     */
    public void showLayout(int viewType, String planid, String xsrwid, String title) {
        this.viewType = viewType;
        patrolCaseNetBean = new PatrolCaseNetBean();
        patrolCaseNetBean.setPlanid(planid);
        patrolCaseNetBean.setXsrwid(xsrwid);
        // Opened here so that initData and the two pickers can use EnumDataManager.getInstance()
        // for dictionary lookups.
        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");
        showLayout();

        titleTv.setText(title);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, lp);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the layout and binds the controls. Field listeners are attached only in fill mode,
     * so in read-only mode taps on the fields do nothing.
     */
    private void initUI() {
        rootView = (ViewGroup) mInflater.inflate(R.layout.layout_patrol_submit_task, null);
        titleBack = rootView.findViewById(R.id.title_back);
        titleTv = rootView.findViewById(R.id.title_tv);

        tv_date = rootView.findViewById(R.id.tv_date);
        et_person = rootView.findViewById(R.id.et_person);
        tv_area_type = rootView.findViewById(R.id.tv_area_type);
        tv_biz_type = rootView.findViewById(R.id.tv_biz_type);
        et_route = rootView.findViewById(R.id.et_route);
        et_desc = rootView.findViewById(R.id.et_desc);
        arrow1 = rootView.findViewById(R.id.arrow1);
        arrow2 = rootView.findViewById(R.id.arrow2);
        arrow3 = rootView.findViewById(R.id.arrow3);
        bt_submit = rootView.findViewById(R.id.bt_submit);

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        // Runs before getData, so the fields are already disabled and blank-hinted before the
        // asynchronous result fills them.
        initView();

        if (viewType == 0) {
            getData();
        } else {
            initClick();
        }
    }

    /**
     * The fetch runs on a worker thread and its result is applied on the UI thread. The rootView
     * check drops a result that arrives after the screen was destroyed, because destroyLayout nulls
     * rootView. A result for a hidden screen is still applied. A null result shows strErr in a toast.
     */
    private void getData() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                PatrolCaseNetBean returnBean = mApp.getSurveyLogic().getPatrolCase(patrolCaseNetBean.getPlanid(), patrolCaseNetBean.getXsrwid(), strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rootView != null) {
                            if (returnBean != null) {
                                patrolCaseNetBean = returnBean;
                                initData();
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "没有工作情况 " + strErr.toString());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Copies the bean's text values into the views. The two coded fields are shown by name: each
     * stored code is looked up in its dictionary and f_name is displayed. When a lookup returns
     * null, that view keeps its current text.
     */
    private void initData() {
        if (patrolCaseNetBean == null) return;

        tv_date.setText(patrolCaseNetBean.getXcsj());
        et_person.setText(patrolCaseNetBean.getXcry());
        et_route.setText(patrolCaseNetBean.getXclx());
        et_desc.setText(patrolCaseNetBean.getXcjbqk());

        // Dictionary 10048 is the same list the area-type picker offers, and 10049 below is the
        // one the business-type picker offers.
        EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(
                10048, patrolCaseNetBean.getXcqylx());
        if (enumDomain != null) {
            tv_area_type.setText(enumDomain.f_name);
        }

        enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(
                10049, patrolCaseNetBean.getQxywlx());
        if (enumDomain != null) {
            tv_biz_type.setText(enumDomain.f_name);
        }
    }

    /**
     * In read-only mode it disables every field, clears the hints so empty fields show nothing,
     * and hides the arrows and the submit button. Fill mode enables them and shows the arrows and
     * the button.
     */
    private void initView() {
        if (viewType == 0) {
            tv_date.setEnabled(false);
            et_person.setEnabled(false);
            tv_area_type.setEnabled(false);
            tv_biz_type.setEnabled(false);
            et_route.setEnabled(false);
            et_desc.setEnabled(false);
            bt_submit.setEnabled(false);

            tv_date.setHint("");
            et_person.setHint("");
            tv_area_type.setHint("");
            tv_biz_type.setHint("");
            et_route.setHint("");
            et_desc.setHint("");

            arrow1.setVisibility(View.GONE);
            arrow2.setVisibility(View.GONE);
            arrow3.setVisibility(View.GONE);
            bt_submit.setVisibility(View.GONE);
        } else {
            tv_date.setEnabled(true);
            et_person.setEnabled(true);
            tv_area_type.setEnabled(true);
            tv_biz_type.setEnabled(true);
            et_route.setEnabled(true);
            et_desc.setEnabled(true);
            bt_submit.setEnabled(true);

            arrow1.setVisibility(View.VISIBLE);
            arrow2.setVisibility(View.VISIBLE);
            arrow3.setVisibility(View.VISIBLE);
            bt_submit.setVisibility(View.VISIBLE);
        }
    }

    private void initClick() {
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext is cast to Activity, so this screen must be created with an Activity
                // context.
                DatePickDialogUtil datePicKDialog = new DatePickDialogUtil((Activity) mContext, "");
                datePicKDialog.setShowTime(false);
                datePicKDialog.dateTimePicKDialog();
                datePicKDialog.setOnPickerListener(new DatePickDialogUtil.OnPickerListener() {
                    @Override
                    public void onOk(String time) {
                        // Both the view and the bean are updated, because submit takes the date
                        // only from the bean, never from tv_date.
                        tv_date.setText(time);
                        patrolCaseNetBean.setXcsj(time);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        tv_area_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(10048);
                if (CollectionUtil.isNotEmpty(enumDomains)) {
                    TaskField field = new TaskField();
                    List<SelectBean> list = domainsToSelectBeen(enumDomains, "");
                    // domainsToSelectBeen has just sorted enumDomains in place by ascending
                    // f_level, so the last element has the deepest level. For example, levels 1,
                    // 1, 2, 3 give f_diclevel 3.
                    field.f_diclevel = enumDomains.get(enumDomains.size() - 1).f_level;
                    ConfigLevelSelectPop configLevelPop = new ConfigLevelSelectPop(mContext, field, 0, list);
                    configLevelPop.setOnSelectListener(new ConfigLevelSelectPop.OnSelectListener() {
                        @Override
                        public void OnSelect(TaskField field, SelectBean selectBean) {
                            tv_area_type.setText(selectBean.name);
                            // selectBean.id holds the entry's f_id as a string, built in
                            // domainsToSelectBeen. It is parsed back to find the entry, and the
                            // bean stores its f_code, not the display name.
                            EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.parseInt(selectBean.id));
                            patrolCaseNetBean.setXcqylx(enumDomain.f_code);
                        }
                    });
                    configLevelPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "没有找到字典");
                }
            }
        });

        // Same flow as the area-type picker, but it uses dictionary 10049 and stores the code with
        // setQxywlx.
        tv_biz_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(10049);
                if (CollectionUtil.isNotEmpty(enumDomains)) {
                    TaskField field = new TaskField();
                    List<SelectBean> list = domainsToSelectBeen(enumDomains, "");
                    field.f_diclevel = enumDomains.get(enumDomains.size() - 1).f_level;
                    ConfigLevelSelectPop configLevelPop = new ConfigLevelSelectPop(mContext, field, 0, list);
                    configLevelPop.setOnSelectListener(new ConfigLevelSelectPop.OnSelectListener() {
                        @Override
                        public void OnSelect(TaskField field, SelectBean selectBean) {
                            tv_biz_type.setText(selectBean.name);
                            EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.parseInt(selectBean.id));
                            patrolCaseNetBean.setQxywlx(enumDomain.f_code);
                        }
                    });
                    configLevelPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "没有找到字典");
                }
            }
        });

        et_route.addTextChangedListener(new TextWatcher() {//最多50字
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                // Fires only when the length equals exactly 50, for example on typing the 50th
                // character. The watcher itself never removes text.
                if (edt.length() == 50) {
                    ToastUtil.showMsg(mContext, "最多输入50字");
                }
            }
        });

        et_desc.addTextChangedListener(new TextWatcher() {//最多200字
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                // Same rule as the route field, at exactly 200 characters.
                if (edt.length() == 200) {
                    ToastUtil.showMsg(mContext, "最多输入200字");
                }
            }
        });

        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created lazily and set to null after it is dismissed, so each
                // submit gets a new one.
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }
                progressDialog.setTitle("请稍候");
                progressDialog.show();

                // Only the three typed fields are copied here; the date and the two codes were
                // already stored in the bean by their pickers.
                if (et_person.getText() != null) {
                    patrolCaseNetBean.setXcry(et_person.getText().toString());
                }
                if (et_route.getText() != null) {
                    patrolCaseNetBean.setXclx(et_route.getText().toString());
                }
                if (et_desc.getText() != null) {
                    patrolCaseNetBean.setXcjbqk(et_desc.getText().toString());
                }

                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // strErr is the same StringBuffer used by getData; its text is shown in
                        // the failure toast.
                        boolean bResult = mApp.getSurveyLogic().patrolCaseSubmit(patrolCaseNetBean, strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                // On success the screen becomes read-only by resetting viewType
                                // and rerunning initView, which disables the fields and hides the
                                // submit button. The listeners stay attached, but the disabled
                                // views do not react to taps.
                                if (bResult) {
                                    ToastUtil.showMsgInCenterLong(mContext, "提交成功");
                                    viewType = 0;
                                    initView();
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "提交失败：" + strErr.toString());
                                }
                            }
                        });
                    }
                });
            }
        });
    }


    //字典集合转化为List<SelectBean>，codes为已选值
    public List<SelectBean> domainsToSelectBeen(List<EnumDomain> enumDomains, String codes) {
        if (CollectionUtil.isNotEmpty(enumDomains)) {
            Collections.sort(enumDomains, new Comparator<EnumDomain>() {
                @Override
                public int compare(EnumDomain o1, EnumDomain o2) {
                    return o1.f_level - o2.f_level;
                }
            });

            List<SelectBean> selectBeans = new ArrayList<>();
            SelectBean selectBean = null;
            List<SelectBean> sonSelectBeans = null;
            String[] codeArr = null;
            // With "&" present, codes is split and every entry whose f_code matches a part is
            // marked, so "A&B" marks the entries coded A and B. Without "&", only an exact f_code
            // match with the whole string is marked.
            if (codes != null && codes.contains("&")) {
                codeArr = codes.split("&");
            }
            for (EnumDomain enumDomain : enumDomains) {
                if (enumDomain.f_level == 1) {
                    sonSelectBeans = selectBeans;
                } else {
                    selectBean = getAddSelectBeen(selectBeans, enumDomain);
                    if (selectBean != null) {
                        sonSelectBeans = selectBean.sonSelectBeans;
                    } else {
                        sonSelectBeans = null;
                    }
                }
                boolean isSel = false;
                if (codeArr != null) {
                    for (String code : codeArr) {
                        if (code.equals(enumDomain.f_code)) {
                            isSel = true;
                            break;
                        }
                    }
                    if (sonSelectBeans != null) {
                        sonSelectBeans.add(new SelectBean(enumDomain.f_id + "", enumDomain.f_name, isSel, enumDomain.f_level));
                    }
                } else {
                    if (sonSelectBeans != null) {
                        sonSelectBeans.add(new SelectBean(enumDomain.f_id + "", enumDomain.f_name, enumDomain.f_code.equals(codes), enumDomain.f_level));
                    }
                }
            }
            return selectBeans;
        }
        return null;
    }

    /**
     * Searches depth-first and returns the first node whose id equals enumDomain.f_pid as text. It
     * returns null when the list is null or empty, or when no node matches at any depth.
     */
    private SelectBean getAddSelectBeen(List<SelectBean> selectBeans, EnumDomain enumDomain) {
        if (CollectionUtil.isNotEmpty(selectBeans)) {
            for (SelectBean selectBean : selectBeans) {
                if ((enumDomain.f_pid + "").equals(selectBean.id)) {
                    return selectBean;
                } else if (CollectionUtil.isNotEmpty(selectBean.sonSelectBeans)) {
                    SelectBean selectBean1 = getAddSelectBeen(selectBean.sonSelectBeans, enumDomain);
                    if (selectBean1 != null) {
                        return selectBean1;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void backBtnClick() {
        destroyLayout();
        super.backBtnClick();

        if (mUiMgr.getPatrolTaskListMgr().isLayoutInStack()) {
            mUiMgr.getPatrolTaskListMgr().refreshData();
        }
    }

    @Override
    public void destroyLayout() {
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        viewType = 0;
        patrolCaseNetBean = null;
    }

    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        if (rootView != null) {
            return rootView.getVisibility() == View.VISIBLE;
        } else {
            return false;
        }
    }
}
