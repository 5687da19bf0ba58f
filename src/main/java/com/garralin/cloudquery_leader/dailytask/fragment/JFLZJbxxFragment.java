/*
 * Shows and edits the basic-information section of one TaskJflzPrj task. onCreateView inflates the
 * layout, then binds the widgets, fills them from the task and wires the click handlers, in that
 * order. Three working fields, m_Sffz, mMpjg and mResult, start from the task's values and change
 * through the 幢/非幢 rows and three action-sheet pickers. checkChange compares these fields and the
 * two edit boxes with the task, and save copies them into a task passed in. Some picker choices
 * ask for confirmation when non-main houses are already stored, and changes to 是否幢 or 摸排结果 go to a
 * ChangeFzListener when one is set.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ActionSheetDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;


/**
 * Fills in the checkChange, save, setOriginPrj and setOnKeyBoardLister contracts it overrides from
 * BaseJbxxFragment.
 */
public class JFLZJbxxFragment extends BaseJbxxFragment {

    /**
     * Set from getActivity() in onCreateView and used for the database lookup and the confirmation
     * dialog, so those handlers rely on the view having been created.
     */
    private Context mContext;

    /**
     * Inflated layout that initView searches for every widget, so initView can only run after
     * onCreateView has inflated it.
     */
    private View rootView;
    //******* 基本信息
    private TextView tvTbbh; //图斑编号
    private TextView tvSjbh; //上级编号
    private TextView tvXzqmc; //所属行政区
    private TextView tvFwzl;
    private EditText etZu;
    private EditText etMph; //门牌号
    private TextView tvTbmj; //面积
    private View view_fz_no; //非幢
    private View view_fz_yes; //幢
    private View viewMpjg; //摸排结果
    private View viewSffz; //是否幢
    private View viewResult; //核查结论
    private ImageView ivFzNo;
    private ImageView ivFzYes;
    private TextView tvMpjg;
    private TextView tvSffz;
    private TextView tvResult;
    //******* 业务变量
    private int m_Sffz; //是否幢，1：是； 2：否
    /**
     * Copied from the task by initData and replaced by swithMpjg; checkChange and save read it.
     */
    private int mMpjg; //属于摸排范围，1:属于；2：不属于
    /**
     * Result code kept as text so checkChange can compare it with the task's getResult value after
     * the same StringUtil normalising that initData uses.
     */
    private String mResult;

    //下拉选择
    private List<SelectBean> mpjgSelectList = new ArrayList<>();
    private List<SelectBean> sffzSelectList = new ArrayList<>();
    private List<SelectBean> resultSelectList = new ArrayList<>();

    //编辑对话框
    private ActionSheetDialog dialog;

    //业务变量
    private TaskJflzPrj taskLzgdPrj;

    //变化监听
    private ChangeFzListener changeFzListener;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    /**
     * Error buffer handed to the database count query; the same instance is reused for every
     * query.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Keeps the task only when it is a TaskJflzPrj; any other TaskPrj leaves taskLzgdPrj null, so
     * the form stays empty until setOriginPrj supplies one.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public JFLZJbxxFragment(TaskPrj task) {
        if (task instanceof TaskJflzPrj) {
            taskLzgdPrj = (TaskJflzPrj) task;
        }
    }

    /**
     * Leaves taskLzgdPrj null, so setOriginPrj has to be called before any data is shown.
     */
    public JFLZJbxxFragment() {

    }

    //点击监听
    private void initClick() {
        //是否幢监听
        view_fz_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 非幢 sets 2 and 幢 sets 1; the two images are toggled as a pair so one shows as
                // chosen, and the listener gets the boolean form.
                m_Sffz = 2;
                ivFzNo.setSelected(true);
                ivFzYes.setSelected(false);
                if (changeFzListener != null)
                    changeFzListener.onChangeFz(false);
            }
        });


        view_fz_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_Sffz = 1;
                ivFzNo.setSelected(false);
                ivFzYes.setSelected(true);
                if (changeFzListener != null)
                    changeFzListener.onChangeFz(true);
            }
        });


        // Each list entry becomes a sheet row carrying its id. Picking a row other than id 1 while
        // at least one non-main house is counted for this task opens a LogoffDialog, and only its
        // confirm button applies the pick. Picking id 1, or any pick when the count is 0, applies
        // at once.
        viewMpjg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择摸排结果");
                for (int i = 0; i < mpjgSelectList.size(); i++) {
                    dialog.addSheetItem(mpjgSelectList.get(i).name, mpjgSelectList.get(i).id, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(final ActionSheetDialog.SheetItem item) {

                                    // Example: with 2 non-main houses stored, picking 不属于摸排范围 (id
                                    // 2) asks first, while 属于摸排范围 (id 1) switches directly. This
                                    // reads taskLzgdPrj.getId(), so a task must be set before a
                                    // row is tapped.
                                    if (GalleryDbManager.getInstance(mContext).getJflzFwsNotMainSizeByPrjId(taskLzgdPrj.getId(), strErr) > 0
                                            && item.id != 1) {//已有非主房屋

                                        LogoffDialog logoffDialog = new LogoffDialog(mContext, "是否确认删除", "切换后，已新增的房屋将会被删除？", 1);
                                        logoffDialog.setOperateStr("取消 ", "切换并删除");
                                        logoffDialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                                            @Override
                                            public void setConfirm(LogoffDialog dialog) {
                                                dialog.dismiss();
                                                // Cancel only closes the dialog, so mMpjg and its
                                                // label keep their old values.
                                                swithMpjg(item);
                                            }

                                            @Override
                                            public void setcancel(LogoffDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                        logoffDialog.show();
                                        logoffDialog.setWH(0.95, 0.28);


                                    } else {
                                        swithMpjg(item);
                                    }

                                }
                            });
                }
                dialog.show();
            }
        });


        viewSffz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("请选择");
                for (int i = 0; i < sffzSelectList.size(); i++) {
                    dialog.addSheetItem(sffzSelectList.get(i).name, sffzSelectList.get(i).id, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(final ActionSheetDialog.SheetItem item) {

                                    // The same check guards 是否幢: ids 2 and 3 ask first when
                                    // non-main houses exist, while id 1 (分割为多个房屋) never asks.
                                    if (GalleryDbManager.getInstance(mContext).getJflzFwsNotMainSizeByPrjId(taskLzgdPrj.getId(), strErr) > 0
                                            && item.id != 1) {//已有非主房屋

                                        LogoffDialog logoffDialog = new LogoffDialog(mContext, "是否确认删除", "切换后，已新增的房屋将会被删除？", 1);
                                        logoffDialog.setOperateStr("取消 ", "切换并删除");
                                        logoffDialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                                            @Override
                                            public void setConfirm(LogoffDialog dialog) {
                                                dialog.dismiss();
                                                swithSffz(item);
                                            }

                                            @Override
                                            public void setcancel(LogoffDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                        logoffDialog.show();
                                        logoffDialog.setWH(0.95, 0.28);


                                    } else {
                                        swithSffz(item);
                                    }

                                }
                            });
                }
                dialog.show();
            }
        });


        // Unlike the other two pickers, this one neither queries the database nor asks for
        // confirmation.
        viewResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("请选择");
                for (int i = 0; i < resultSelectList.size(); i++) {
                    dialog.addSheetItem(resultSelectList.get(i).name, resultSelectList.get(i).id, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(ActionSheetDialog.SheetItem item) {
                                    // mResult holds the picked code, 1 to 5, which save() stores
                                    // as the task's result; no confirmation or reset of other fields.
                                    mResult = String.valueOf(item.id);
                                    tvResult.setText(item.name);
                                }
                            });
                }
                dialog.show();
            }
        });
    }

    //更改摸排结果
    private void swithMpjg(ActionSheetDialog.SheetItem item) {
        // Reached directly from the sheet row or from the confirm button of the dialog in
        // initClick.
        tvMpjg.setText(item.name);
        tvSffz.setText("");
        tvResult.setText("");
        // A new 摸排结果 resets 是否幢 to 0 and 核查结论 to "" and clears both labels. The 是否幢 row stays
        // visible only for id 1 (属于摸排范围).
        mMpjg = item.id;
        m_Sffz = 0;
        mResult = "";
        if (item.id == 1) {
            viewSffz.setVisibility(View.VISIBLE);
        } else {
            viewSffz.setVisibility(View.GONE);
        }
        // The listener learns only whether the new choice is id 1; for example, picking id 2 sends
        // false.
        if (changeFzListener != null)
            changeFzListener.onChangeMpjg(mMpjg == 1 ? true : false);

    }


    //更改是否是幢
    private void swithSffz(ActionSheetDialog.SheetItem item) {
        // Stores the sheet id (1 to 3, as built in sffzSelectList) and reports it through the int
        // overload of onChangeFz. The 幢/非幢 rows in initClick use the boolean overload instead.
        m_Sffz = item.id;
        tvSffz.setText(item.name);
        if (changeFzListener != null)
            changeFzListener.onChangeFz(item.id);
    }


    //初始化控件事件
    private void initView() {
        // Each lookup expects an id from fragment_prj_jflz_jbxx, the layout inflated in
        // onCreateView.
        tvTbbh = rootView.findViewById(R.id.tvTbbh);
        tvSjbh = rootView.findViewById(R.id.tvSjbh);
        tvXzqmc = rootView.findViewById(R.id.tvXzqmc);
        tvFwzl = rootView.findViewById(R.id.tvFwzl);
        etZu = rootView.findViewById(R.id.etZu);
        etMph = rootView.findViewById(R.id.etMph);
        tvTbmj = rootView.findViewById(R.id.tvTbmj);
        view_fz_no = rootView.findViewById(R.id.view_fz_no);
        view_fz_yes = rootView.findViewById(R.id.view_fz_yes);
        ivFzNo = rootView.findViewById(R.id.iv_fz_no);
        ivFzYes = rootView.findViewById(R.id.iv_fz_yes);
        viewMpjg = rootView.findViewById(R.id.viewMpjg);
        viewSffz = rootView.findViewById(R.id.viewSffz);
        viewResult = rootView.findViewById(R.id.viewResult);
        tvMpjg = rootView.findViewById(R.id.tvMpjg);
        tvSffz = rootView.findViewById(R.id.tvSffz);
        tvResult = rootView.findViewById(R.id.tvResult);

        //输入长度提示
        etZu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The toast fires only when the length after an edit is exactly 255, such as on
                // typing the 255th character. The watcher itself never shortens the text.
                if (editable.length() == 255) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "最多输入255字");
                }

            }
        });

        //门牌号输入长度提示
        etMph.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 255) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "最多输入255字");
                }

            }
        });

    }

    //初始化数据
    private void initData() {
        // Without a TaskJflzPrj nothing is filled, and the working fields keep whatever values
        // they already had.
        if (taskLzgdPrj == null)
            return;

        //基本信息
        tvTbbh.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getTbbh(), "null", ""));
        tvSjbh.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getSjbh(), "null", ""));
        tvXzqmc.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getXzqmc(), "null", ""));
        tvFwzl.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getFwzl(), "null", ""));
        etZu.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getZu(), "null", ""));
        etMph.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getMph(), "null", ""));

        // Area is shown with two decimals and an m² suffix: "12.5" becomes "12.50m²" and "3.456"
        // becomes "3.46m²". An empty area leaves tvTbmj's text unchanged.
        if (!TextUtils.isEmpty(taskLzgdPrj.getArea())) {
            NumberFormat df = new DecimalFormat("##0.00");
            double dArea = StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdPrj.getArea(), "null", ""), 0.0);
            tvTbmj.setText(df.format(dArea) + "m²");
        }
        m_Sffz = taskLzgdPrj.getSffz();
        // Values other than 0, 1 and 2, such as 3 from the 是否幢 picker, leave both images as they
        // were.
        if (taskLzgdPrj.getSffz() == 0) {
            ivFzNo.setSelected(false);
            ivFzYes.setSelected(false);
        } else if (taskLzgdPrj.getSffz() == 1) {
            ivFzNo.setSelected(false);
            ivFzYes.setSelected(true);
        } else if (taskLzgdPrj.getSffz() == 2) {
            ivFzNo.setSelected(true);
            ivFzYes.setSelected(false);
        }

        //摸排结果
        mMpjg = taskLzgdPrj.getMpjg();
        //是否幢默认不显示
        viewSffz.setVisibility(View.GONE);
        // The first selected entry fills tvMpjg and decides whether the 是否幢 row shows. If mMpjg is
        // neither 1 nor 2, the row stays hidden and tvMpjg keeps its old text.
        mpjgSelectList.clear();
        mpjgSelectList.add(new SelectBean(1, "属于摸排范围", 1 == mMpjg));
        mpjgSelectList.add(new SelectBean(2, "不属于摸排范围", 2 == mMpjg));
        for (SelectBean item : mpjgSelectList) {
            if (item.isSelect) {
                tvMpjg.setText(item.name);
                if (1 == item.id) {
                    viewSffz.setVisibility(View.VISIBLE);
                } else {
                    viewSffz.setVisibility(View.GONE);
                }
                break;
            }
        }

        //分割结果
        sffzSelectList.clear();
        // Tasks of type "FW" get only ids 2 and 3, and all other types also get id 1. A stored
        // m_Sffz that matches no entry leaves tvSffz's text unchanged.
        if ("FW".equals(taskLzgdPrj.getType())) {
            sffzSelectList.add(new SelectBean(2, "重新勾绘房屋边界", 2 == m_Sffz));
            sffzSelectList.add(new SelectBean(3, "使用下发图斑边界作为房屋边界", 3 == m_Sffz));
        } else {
            sffzSelectList.add(new SelectBean(1, "分割为多个房屋，分别勾绘边界", 1 == m_Sffz));
            sffzSelectList.add(new SelectBean(2, "重新勾绘房屋边界", 2 == m_Sffz));
            sffzSelectList.add(new SelectBean(3, "使用下发图斑边界作为房屋边界", 3 == m_Sffz));
        }
        for (SelectBean item : sffzSelectList) {
            if (item.isSelect) {
                tvSffz.setText(item.name);
            }
        }

        //核查结论
        mResult = StringUtil.getStringIgnoreCase(taskLzgdPrj.getResult(), "null", "");
        resultSelectList.clear();
        resultSelectList.add(new SelectBean(1, "设施农用地", "1".equals(mResult)));
        resultSelectList.add(new SelectBean(2, "临时用地", "2".equals(mResult)));
        resultSelectList.add(new SelectBean(3, "已拆除", "3".equals(mResult)));
        resultSelectList.add(new SelectBean(4, "伪变化", "4".equals(mResult)));
        resultSelectList.add(new SelectBean(5, "其他", "5".equals(mResult)));
        // As for 是否幢, a stored code matching no option leaves tvResult's text as it was.
        for (SelectBean item : resultSelectList) {
            if (item.isSelect) {
                tvResult.setText(item.name);
            }
        }


        // Runs last so that, for "FW" tasks, it overrides the visibility set from mMpjg above and
        // hides both the 摸排结果 and 是否幢 rows whatever the stored values.
        if ("FW".equals(taskLzgdPrj.getType())) {

            viewMpjg.setVisibility(View.GONE);
            viewSffz.setVisibility(View.GONE);

        }


    }


    /**
     * 返回当前任务内容是否有变更
     *
     * @return 是否有变更
     */
    @Override
    public boolean checkChange() {

        // Returns true at the first difference, comparing trimmed edit-box text with the
        // normalised task value and the three working fields with the task's fields. For example,
        // etZu holding " 3 " against a stored zu of "3" counts as unchanged.
        if (taskLzgdPrj != null) {
            if (etZu != null && etZu.getText() != null
                    && !etZu.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdPrj.getZu(), "null", "")))
                return true;
            if (etMph != null && etMph.getText() != null
                    && !etMph.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdPrj.getMph(), "null", "")))
                return true;
            if (taskLzgdPrj.getSffz() != m_Sffz)
                return true;
            if (taskLzgdPrj.getMpjg() != mMpjg)
                return true;
            if (!StringUtil.getStringIgnoreCase(taskLzgdPrj.getResult(), "null", "").equals(mResult))
                return true;
        }

        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();

        // Passing attachToRoot as false leaves attaching the view to the fragment machinery.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prj_jflz_jbxx, container, false);
        // initData fills widgets and pick lists that initView finds and initClick's handlers read,
        // so this order has to stay.
        initView();
        initData();
        initClick();

        return rootView;
    }


    //将当前编辑内容保存到任务
    @Override
    public void save(TaskPrj prj) {

        // Writes into the task passed in rather than into taskLzgdPrj, so the loaded task stays
        // the baseline for checkChange unless the same object is passed. An argument that is not a
        // TaskJflzPrj is ignored.
        if (prj instanceof TaskJflzPrj) {
            TaskJflzPrj task = ((TaskJflzPrj) prj);
            task.setZu(etZu.getText() != null ? etZu.getText().toString().trim() : "");
            task.setMph(etMph.getText() != null ? etMph.getText().toString().trim() : "");
            task.setSffz(m_Sffz);
            task.setMpjg(mMpjg);
            task.setResult(mResult);
        }
    }

    @Override
    public void setOriginPrj(TaskPrj prj) {
        // An argument that is not a TaskJflzPrj keeps the current task, but initData still runs
        // again, which refreshes the widgets and resets the working fields to the stored values.
        // While a task is held, this has to come after onCreateView because initData writes to the
        // widgets.
        if (prj instanceof TaskJflzPrj)
            taskLzgdPrj = (TaskJflzPrj) prj;
        initData();
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    public void setChangeFzListener(ChangeFzListener changeFzListener) {
        this.changeFzListener = changeFzListener;
    }


    /**
     * One action-sheet choice. id is the code written to the working field, name is the label
     * shown, and isSelect marks the entry matching the current value when initData builds the
     * list.
     */
    public class SelectBean {

        public int id;
        public String name;
        public boolean isSelect;

        public SelectBean(int id, String name, boolean isSelect) {
            this.id = id;
            this.name = name;
            this.isSelect = isSelect;
        }
    }


    /**
     * 变化监听
     */
    public interface ChangeFzListener {
        /**
         * Sent by the 幢/非幢 rows: true for 幢 (m_Sffz 1) and false for 非幢 (m_Sffz 2).
         */
        void onChangeFz(boolean isFz); //变更是否幢

        /**
         * Sent by swithSffz with the picked sheet id, 1 to 3.
         */
        void onChangeFz(int mType);//变更是否幢下拉

        /**
         * Sent by swithMpjg, with true only when the new mMpjg is 1.
         */
        void onChangeMpjg(boolean isFz); //摸排结果是否属于摸排范围
    }


}
