/*
 * Backs a RecyclerView of editable rows, each holding a land-type code, an area and, when they
 * apply, three dependent fields: an outflow choice, a review choice and free text. Rows are parsed
 * from a JSON string into BhdlAndMjBean objects in the constructor or in updateData, and at least
 * one row always remains; every edit is written straight back into those beans. Code choices go
 * through the host's OnBhdlAndMjClickListener, and the other two choices go through a
 * GwBottomChoseDialog filled from EnumDataManager. After each choice, refreshGdlcqx works out
 * which dependent fields show and clears values that no longer fit. The host hears of edits
 * through onInfoChanged and of area checks through onMjValid, and reads results back as JSON
 * through getChangedBhdl or getCompleteBhdl, which compare against a baseline string with
 * isChanged.
 */
package com.garralin.cloudquery_leader.iquery.adapter;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.DecimalDigitsInputFilter;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.iquery.bean.BhdlAndMjBean;
import com.garralin.cloudquery_leader.iquery.bean.BhdlUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.widget.config.GwBottomChoseDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Each list position maps to one bean in beanList. Position 0 carries the add icon and can never
 * be deleted; every other position carries a delete icon instead.
 */
public class BhdlAndMjAdapter extends RecyclerView.Adapter<BhdlAndMjAdapter.ViewHolder> {
    //地类面积数据源
    private List<BhdlAndMjBean> beanList;
    /**
     * Optional host hooks; every call site checks for null. Without a listener, rows can still be
     * added and deleted, but tapping the land-type field does nothing.
     */
    private OnBhdlAndMjClickListener clickListener;
    //是否可编辑
    private boolean canEdited = true;
    /**
     * When true, a row's area may not drop below the area the same code has in lastBhdlList; the
     * check runs when an area field loses focus.
     */
    private boolean limitMjBigger = false;
    //先前数据，用于限制面积不得小于原面积
    private List<BhdlAndMjBean> lastBhdlList;
    //面积是否有效
    private boolean isMjValid = true;

    /**
     * This and isTaskTuban must both be true before BhdlUtil.isOriginSjkdlInGd is consulted;
     * otherwise the outflow, review and text fields never apply to any row.
     */
    private boolean isGdjcph = false;
    private boolean isTaskTuban = false;
    /**
     * Passed with zxsjkdl and gdjcConfigs to BhdlUtil.isOriginSjkdlInGd. It is null when the
     * adapter is built through the one-argument constructor.
     */
    private final String originDlCode;
    /**
     * Not final, so updateZxsjkdl can replace it and rebind every row, which re-runs
     * refreshGdlcqx.
     */
    private String zxsjkdl;
    /**
     * At Integer.MAX_VALUE the count check in the add handler never blocks in practice, so adding
     * is limited only by the incomplete-row check.
     */
    private static final int MAX_BHDL_COUNT = Integer.MAX_VALUE;//最大变化地类数量


    /**
     * clearFocus is called before the land-type picker and before add or delete, so a pending area
     * edit is checked first. onMjValid reports the outcome of each area check, and onInfoChanged
     * fires after a value stored in a bean changes.
     */
    public interface OnBhdlAndMjClickListener {
        void chooseBhdl(String bhdlCode, CallBack callBack);

        void clearFocus();

        void onMjValid(boolean isValid);

        void onInfoChanged();
    }

    /**
     * Baseline JSON that isChanged() compares the rows against. It is set by the constructor
     * before StringUtil.delZy is applied, and updateData replaces it.
     */
    private String strBhdlInfo;
    /**
     * Passed through unchanged to BhdlUtil.isOriginSjkdlInGd, together with originDlCode and
     * zxsjkdl.
     */
    private final List<List<String>> gdjcConfigs;
    /**
     * Upper bound for the sum of all row areas. It defaults to 0, so if setTotalMj is never
     * called, any positive total is rejected when an area field loses focus.
     */
    private double totalMj;

    /**
     * With isTaskTuban and isGdjcph false, the dependent outflow fields stay hidden and cleared
     * for every row.
     */
    public BhdlAndMjAdapter(String strBhdlInfo) {
        this(strBhdlInfo, false, false, null, null, null);
    }

    /**
     * A parse failure is only printed and leaves beanList null, which is then replaced by an empty
     * list. When nothing parses, one blank bean is added so that the first row, with its add icon,
     * always exists.
     */
    public BhdlAndMjAdapter(String strBhdlInfo, boolean isTaskTuban, boolean isGdjcph, String originDlCode, String zxsjkdl, List<List<String>> gdjcConfigs) {
        this.strBhdlInfo = strBhdlInfo;
        this.isTaskTuban = isTaskTuban;
        this.isGdjcph = isGdjcph;
        this.originDlCode = originDlCode;
        this.zxsjkdl = zxsjkdl;
        this.gdjcConfigs = gdjcConfigs;

        strBhdlInfo = StringUtil.delZy(strBhdlInfo);
        try {
            beanList = JSON.parseArray(strBhdlInfo, BhdlAndMjBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (beanList == null) {
            beanList = new ArrayList<>();
        }
        if (beanList.size() == 0) {
            beanList.add(new BhdlAndMjBean());
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bhdl_mj_layout, null);
        return new ViewHolder(view);
    }

    /**
     * Every listener set here captures the bean and the position as they are at bind time. After
     * any removal, the following rows have to be rebound so that their labels and handlers use the
     * new indexes.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        BhdlAndMjBean bean = beanList.get(position);
        // The same icon view serves both roles; its click handler below branches on position in
        // the same way.
        holder.ivAddOrDel.setImageResource(position == 0 ? R.mipmap.icon_add_round_big : R.mipmap.icon_del_round);
        holder.tvBhdlLabel.setText("变化部分地类：");
        holder.tvBhdlmjLabel.setText("变化部分地类面积：");
        // Labels are numbered from 1, so the row at position 2 reads as number 3.
        holder.tvGdlcqxLabel.setText("耕地流出情形" + (position + 1) + "：");
        holder.tvNyscLabel.setText("内业审查" + (position + 1) + "：");
        holder.tvGdlcqxtxLabel.setText("耕地流出情形填写" + (position + 1) + "：");

        // The raw code is shown first. If the enum dictionary has an entry for it, the text is
        // replaced by the entry's name, a hyphen and the code.
        holder.tvBhdl.setText(bean.getCode());
        if (!TextUtils.isEmpty(bean.getCode())) {
            EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(StringUtil.getLong("10146"), bean.getCode());
            if (enumDomain != null) {
                holder.tvBhdl.setText(enumDomain.f_name + "-" + enumDomain.f_code);
            }
        }
        holder.etBhdlmj.setText(StringUtil.getString(bean.getMj(), ""));
        // A recycled holder may still carry the previous row's watcher. Detaching it before
        // refreshGdlcqx writes the text field keeps the old watcher from copying this row's text
        // into the previous bean. With the field left null, refreshGdlcqx also adds no watcher
        // during the bind.
        if (holder.gdlcqxtxWatcher != null) {
            holder.etGdlcqxtx.removeTextChangedListener(holder.gdlcqxtxWatcher);
            holder.gdlcqxtxWatcher = null;
        }
        refreshGdlcqx(holder,bean);

        holder.tvBhdl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // isMjValid is reset, then clearFocus is expected to take focus off any area
                    // field. If that runs an area focus listener and the value is rejected,
                    // isMjValid turns false and the picker is not opened.
                    isMjValid = true;
                    clickListener.clearFocus();
                    if (!isMjValid) return;
                    clickListener.chooseBhdl(bean.getCode(),new CallBack() {
                        @Override
                        public void onBhdlChoosed(EnumDomain enumDomain) {
                            if (enumDomain == null) {
                                return;
                            }
                            String code = enumDomain.f_code;

                            // Rejects a code that another row already uses. Picking the row's own
                            // current code again passes, because its own index is skipped.
                            for (int i = 0; i < beanList.size(); i++) {
                                if (i != position && code != null && code.equals(beanList.get(i).getCode())) {
                                    ToastUtil.showMsg(holder.itemView.getContext(),"该变化地类已存在，请重新选择");
                                    return;
                                }
                            }

                            // Storing the new code and then refreshing may clear outflow, review
                            // and text values that the new code no longer allows.
                            bean.setCode(enumDomain.f_code);
                            holder.tvBhdl.setText(enumDomain.f_name + "-" + enumDomain.f_code);
                            refreshGdlcqx(holder,bean);
                            if(clickListener!= null){
                                clickListener.onInfoChanged();
                            }
                        }
                    });
                }
            }
        });
        holder.ivBhdlArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow only forwards to the text view, so it follows the same focus gate and
                // duplicate check.
                holder.tvBhdl.callOnClick();
            }
        });
        holder.etBhdlmj.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Validation runs only when focus leaves the area field, not on each keystroke.
                if (!hasFocus) {
                    // Empty text counts as 0; text that does not parse also falls back to 0
                    // through StringUtil.getDouble.
                    double currentMj = TextUtils.isEmpty(holder.etBhdlmj.getText().toString()) ? 0 : StringUtil.getDouble(holder.etBhdlmj.getText().toString().trim(), 0);
                    //各地类面积总和不得大于图斑面积
                    BigDecimal bigDecimal = BigDecimal.valueOf(0);
                    // Sums every row's stored area but uses the just-typed value for this row.
                    // Example: totalMj 10, stored areas 3 and 4, typing 8 in the first row gives 8
                    // + 4 = 12, which is more than 10. The field is reset to the stored 3 and the
                    // bean is left unchanged.
                    for (int i = 0; i < beanList.size(); i++) {
                        bigDecimal = bigDecimal.add(i == position ? BigDecimal.valueOf(currentMj) : BigDecimal.valueOf(StringUtil.getDouble(beanList.get(i).getMj(), 0)));
                    }
                    if (bigDecimal.doubleValue() > totalMj) {
                        holder.etBhdlmj.setText(bean.getMj());
                        ToastUtil.showMsg(holder.itemView.getContext(),"各地类面积总和不得大于图斑面积");
                        isMjValid = false;
                        if (clickListener != null) {
                            clickListener.onMjValid(false);
                        }
                        return;
                    }
                    // Looks up the area this row's code had in lastBhdlList. It stays 0 when that
                    // list is unset or empty or lacks the code, and 0 switches the lower bound
                    // below off.
                    double originMj = 0;//原始变化地类面积
                    if (CollectionUtil.isNotEmpty(lastBhdlList)) {
                        for (BhdlAndMjBean originBean : lastBhdlList) {
                            if (originBean.getCode() != null && originBean.getCode().equals(bean.getCode())) {
                                originMj = StringUtil.getDouble(originBean.getMj(), 0);
                                break;
                            }
                        }
                    }
                    // Example: an original area of 5 and an input of 4 is rejected. Unlike the
                    // total check, the typed text stays in the field while the bean keeps its old
                    // area.
                    if (limitMjBigger && originMj > 0 && currentMj < originMj) {
                        ToastUtil.showMsg(view.getContext(),"输入的变化部分地类面积" + (position + 1) + "不得小于" + originMj);
                        isMjValid = false;
                        if (clickListener != null) {
                            clickListener.onMjValid(false);
                        }
                    } else {
                        // Stores String.valueOf(currentMj), so an input of 3 is saved as 3.0 and
                        // blank input as an empty string.
                        bean.setMj(TextUtils.isEmpty(holder.etBhdlmj.getText().toString()) || TextUtils.isEmpty(holder.etBhdlmj.getText().toString().trim()) ? "" : String.valueOf(currentMj));
                        isMjValid = true;
                        if (clickListener != null) {
                            clickListener.onMjValid(true);
                            clickListener.onInfoChanged();
                        }
                    }
                }
            }
        });
        // One handler serves both adding (position 0) and deleting (any other position).
        holder.ivAddOrDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same focus gate as the land-type picker: a rejected pending area edit stops the
                // add or delete.
                isMjValid = true;
                if (clickListener != null) {
                    clickListener.clearFocus();
                }
                if (!isMjValid) return;

                if (position == 0) {
                    // The cap is Integer.MAX_VALUE, so in practice this check does not stop
                    // anything.
                    if (beanList != null && beanList.size() >= MAX_BHDL_COUNT) {
                        ToastUtil.showMsg(view.getContext(),"暂不支持更多地类选择");
                        return;
                    }

                    if (!CollectionUtil.isNotEmpty(beanList))
                        return;

                    //有未填写完的地类时，先填写完地类和面积，再新增
                    for(BhdlAndMjBean b : beanList){
                        // A row counts as unfinished by BhdlAndMjBean.hasEmptyInfo. It is told
                        // whether the outflow fields are required, using the same rule
                        // refreshGdlcqx uses to show them.
                        if(b.hasEmptyInfo(isTaskTuban && isGdjcph ? BhdlUtil.isOriginSjkdlInGd(gdjcConfigs,originDlCode,zxsjkdl) : false)){
                            ToastUtil.showMsg(view.getContext(),"请填写完地类和面积再新增其他地类");
                            return;
                        }
                    }
                    // The new blank row goes at the end, and only that position is announced as
                    // inserted.
                    beanList.add(new BhdlAndMjBean());
                    notifyItemInserted(beanList.size() - 1);
                } else {
                    // Deletion asks for confirmation first; cancelling only closes the dialog.
                    GwContentWrapDialog dialog = new GwContentWrapDialog(holder.itemView.getContext(), "提示", "是否删除此变化地类");
                    dialog.show();
                    dialog.setLeftButtonText("取消");
                    dialog.setRightButtonText("确认");
                    dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                        @Override
                        public void onLeftButtonClick() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightButtonClick() {
                            dialog.dismiss();
                            // Removing shifts later rows up. notifyItemRangeChanged rebinds them
                            // so their numbered labels and captured positions match the list
                            // again.
                            beanList.remove(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, beanList.size());
                            if(clickListener!= null){
                                clickListener.onInfoChanged();
                            }
                        }
                    });
                }
            }
        });
        holder.tvGdlcqx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //耕地流出情形
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.parseInt("300039"), 1);
                // Keeps only the outflow options that BhdlUtil.getGdlcqxCodes allows for this
                // row's code, given as a comma list. An empty code list keeps every option.
                enumDomains = filterEnumDomain(enumDomains, BhdlUtil.getGdlcqxCodes(bean.getCode()));

                TaskField codeField = new TaskField();
                // The current value is wrapped in a TaskField so that domainsToSelectBeen can mark
                // it as selected.
                codeField.value = bean.getGdlcqx();
                List<SelectBean> beans = domainsToSelectBeen(enumDomains, codeField);

                GwBottomChoseDialog dialog = new GwBottomChoseDialog<>(holder.itemView.getContext(), codeField);
                dialog.show();
                dialog.setTitle("请选择");
                dialog.setRightTvVisible(true);
                dialog.setDatas(beans);
                dialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener<SelectBean>() {
                    @Override
                    public void onChose(TaskField field, SelectBean selectBean) {
                        // Maps the picked item back to a domain through its id. A null pick or an
                        // unknown id clears the outflow value.
                        EnumDomain enumDomain = selectBean != null ? EnumDataManager.getInstance().getEnumDomainByFid(Long.parseLong(selectBean.id)) : null;
                        if (enumDomain != null) {
                            bean.setGdlcqx(enumDomain.f_code);
                        } else {
                            bean.setGdlcqx("");
                        }
                        // Refreshing after the change may clear review and text values that the
                        // new outflow no longer allows.
                        refreshGdlcqx(holder,bean);
                        if(clickListener!= null){
                            clickListener.onInfoChanged();
                        }
                    }
                });
            }
        });
        holder.ivGdlcqxArror.setOnClickListener(v -> holder.tvGdlcqx.callOnClick());
        holder.tvNysc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //内业审查
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.parseInt("300044"), 1);
                // Review options are filtered by the row's current outflow value, not by its
                // land-type code.
                enumDomains = filterEnumDomain(enumDomains, BhdlUtil.getNyscCodes(bean.getGdlcqx()));

                TaskField codeField = new TaskField();
                codeField.value = bean.getNysc();
                List<SelectBean> beans = domainsToSelectBeen(enumDomains, codeField);

                GwBottomChoseDialog dialog = new GwBottomChoseDialog<>(holder.itemView.getContext(), codeField);
                dialog.show();
                dialog.setTitle("请选择");
                dialog.setRightTvVisible(true);
                dialog.setDatas(beans);
                dialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener<SelectBean>() {
                    @Override
                    public void onChose(TaskField field, SelectBean selectBean) {
                        EnumDomain enumDomain = selectBean != null ? EnumDataManager.getInstance().getEnumDomainByFid(Long.parseLong(selectBean.id)) : null;
                        if (enumDomain != null) {
                            bean.setNysc(enumDomain.f_code);
                        } else {
                            bean.setNysc("");
                        }
                        // Reuses the outflow refresh, which also drops a review value that no
                        // longer matches the outflow.
                        refreshGdlcqx(holder,bean);
                        if(clickListener!= null){
                            clickListener.onInfoChanged();
                        }
                    }
                });
            }
        });
        holder.ivNyscArrow.setOnClickListener(v -> holder.tvNysc.callOnClick());
        holder.gdlcqxtxWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //耕地流出情形填写
                String value = editable.toString().trim();
                // Whitespace-only text is stored as an empty string. Every keystroke also calls
                // onInfoChanged.
                if (TextUtils.isEmpty(value)) {
                    bean.setGdlcqxtx("");
                } else {
                    bean.setGdlcqxtx(value);
                }
                if(clickListener!= null){
                    clickListener.onInfoChanged();
                }
            }
        };
        // Attached only after refreshGdlcqx has set the text, so a bind does not report a change.
        holder.etGdlcqxtx.addTextChangedListener(holder.gdlcqxtxWatcher);

        // Only the land type chooser, the area field and the add/delete icon follow canEdited. The
        // outflow, review and text fields are not toggled here.
        holder.tvBhdl.setClickable(canEdited);
        holder.ivBhdlArrow.setClickable(canEdited);
        holder.etBhdlmj.setEnabled(canEdited);
        holder.ivAddOrDel.setVisibility(canEdited ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes from the passed list itself every domain whose f_code is not among the
     * comma-separated codes, and returns that same list. For example, code a,b keeps only domains
     * coded a or b. A null or empty list, or an empty code, is returned unfiltered.
     */
    private List<EnumDomain> filterEnumDomain(List<EnumDomain> enumDomains, String code) {
        if (!CollectionUtil.isEmpty(enumDomains) && !TextUtils.isEmpty(code)) {
            String[] codes = code.split(",");
            Iterator<EnumDomain> iterator = enumDomains.iterator();
            while (iterator.hasNext()) {
                EnumDomain next = iterator.next();
                boolean isIn = false;
                for (String s : codes) {
                    if (s != null && s.equals(next.f_code)) {
                        isIn = true;
                        break;
                    }
                }
                if (!isIn) {
                    iterator.remove();
                }
            }
        }

        return enumDomains;
    }

    //刷新耕地流出情形、内业审查、耕地流出情形填写的显示，并清除不匹配的值
    private void refreshGdlcqx(ViewHolder holder,BhdlAndMjBean bean){
        //先清除显示状态
        holder.tvGdlcqx.setText("");
        holder.tvNysc.setText("");
        // The watcher is detached while the field is blanked, so the reset writes no empty value
        // into the bean. During a bind the watcher field is null, so no watcher is reattached
        // here.
        if (holder.gdlcqxtxWatcher != null) holder.etGdlcqxtx.removeTextChangedListener(holder.gdlcqxtxWatcher);
        holder.etGdlcqxtx.setText("");
        if (holder.gdlcqxtxWatcher != null) holder.etGdlcqxtx.addTextChangedListener(holder.gdlcqxtxWatcher);
        // All three dependent sections start hidden; only the branches below make them visible
        // again.
        holder.divGdlcqx.setVisibility(View.GONE);
        holder.llGdlcqx.setVisibility(View.GONE);
        holder.divNysc.setVisibility(View.GONE);
        holder.llNysc.setVisibility(View.GONE);
        holder.divGdlcqxtx.setVisibility(View.GONE);
        holder.llGdlcqxtx.setVisibility(View.GONE);

        //图斑任务且为耕地监测时，原始地类属于耕地才需要填写耕地流出情形
        boolean isGdlcqxValid =  isTaskTuban && isGdjcph ? BhdlUtil.isOriginSjkdlInGd(gdjcConfigs,originDlCode,zxsjkdl) : false;

        // Set whenever a stored value is cleared, so onInfoChanged fires once at the end, and only
        // if the bean really changed.
        boolean isChanged = false;
        //耕地流出情形
        if(isGdlcqxValid){
            // Outflow applies only to codes for which BhdlUtil.isBhdlNeedGdlcqx is true. For any
            // other code, all three dependent values are cleared.
            if(BhdlUtil.isBhdlNeedGdlcqx(bean.getCode())){
                holder.divGdlcqx.setVisibility(View.VISIBLE);
                holder.llGdlcqx.setVisibility(View.VISIBLE);
                //耕地流出情形有内容 & 该地类下有该耕地流出情形
                if(!TextUtils.isEmpty(bean.getGdlcqx()) && BhdlUtil.isGdlcqxMatchBhdl(bean.getCode(), bean.getGdlcqx())){
                    // Shows the dictionary name of the stored outflow code. An unknown code leaves
                    // the text blank but keeps the stored value.
                    EnumDomain gdlcqx = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Long.parseLong("300039"),bean.getGdlcqx());
                    if (gdlcqx != null) {
                        holder.tvGdlcqx.setText(gdlcqx.f_name);
                    }
                }else{
                    // An outflow value that does not fit the code is dropped, together with the
                    // free text that belongs to it.
                    if(!TextUtils.isEmpty(bean.getGdlcqx())){
                        bean.setGdlcqx("");
                        isChanged = true;
                    }
                    if(!TextUtils.isEmpty(bean.getGdlcqxtx())){
                        bean.setGdlcqxtx("");
                        isChanged = true;
                    }
                }
                //内业审查：耕地流出情形需要内业审查时显示
                if(BhdlUtil.isGdlcqxNeedNysc(bean.getGdlcqx())){
                    //内业审查有值 & 符合该耕地流出情形
                    if(!TextUtils.isEmpty(bean.getNysc()) && BhdlUtil.isNyscMatchGdlcqx(bean.getGdlcqx(), bean.getNysc())){
                        // Same pattern as the outflow display: the name is shown if the dictionary
                        // knows the code, and the value is kept either way.
                        EnumDomain nysc = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Long.parseLong("300044"),bean.getNysc());
                        if (nysc != null) {
                            holder.tvNysc.setText(nysc.f_name);
                        }
                    }else{
                        //内业审查有值
                        if(!TextUtils.isEmpty(bean.getNysc())){
                            // A review value that does not match the current outflow is dropped,
                            // but the section still shows so a new value can be picked.
                            bean.setNysc("");
                            isChanged = true;
                        }
                    }
                    holder.divNysc.setVisibility(View.VISIBLE);
                    holder.llNysc.setVisibility(View.VISIBLE);
                }else{
                    // When the outflow needs no review, any stored review value is cleared and the
                    // section stays hidden.
                    if(!TextUtils.isEmpty(bean.getNysc())){
                        bean.setNysc("");
                        isChanged = true;
                    }
                }
                //耕地流出情形填写：耕地流出情形需要填写时显示
                if(BhdlUtil.isGdlcqxNeedTx(bean.getGdlcqx())){
                    // Outside a bind, setting this text triggers the row's text watcher, which
                    // writes the value back into the bean and calls onInfoChanged.
                    holder.etGdlcqxtx.setText(StringUtil.getString(bean.getGdlcqxtx(), ""));
                    holder.divGdlcqxtx.setVisibility(View.VISIBLE);
                    holder.llGdlcqxtx.setVisibility(View.VISIBLE);
                }
            }else{
                // The code needs no outflow, so none of the three dependent values may stay on
                // this row.
                if(!TextUtils.isEmpty(bean.getGdlcqx())){
                    bean.setGdlcqx("");
                    isChanged = true;
                }
                if(!TextUtils.isEmpty(bean.getGdlcqxtx())){
                    bean.setGdlcqxtx("");
                    isChanged = true;
                }
                if(!TextUtils.isEmpty(bean.getNysc())){
                    bean.setNysc("");
                    isChanged = true;
                }
            }
        }else{
            // When isGdlcqxValid is false, no row may keep any of the three dependent values.
            if(!TextUtils.isEmpty(bean.getGdlcqx())){
                bean.setGdlcqx("");
                isChanged = true;
            }
            if(!TextUtils.isEmpty(bean.getGdlcqxtx())){
                bean.setGdlcqxtx("");
                isChanged = true;
            }
            if(!TextUtils.isEmpty(bean.getNysc())){
                bean.setNysc("");
                isChanged = true;
            }
        }
        // Only a real clearing of stored data is reported; redrawing alone is not.
        if(isChanged){
            if(clickListener!= null){
                clickListener.onInfoChanged();
            }
        }
    }


    /**
     * Sorts the given list in place by f_level, ascending, then builds selection items only for
     * level-1 domains. A value containing & is split into several selected codes, so a&b marks the
     * items coded a and b. Otherwise only the item whose code equals the value is marked. Returns
     * null for a null or empty list.
     */
    public List<SelectBean> domainsToSelectBeen(List<EnumDomain> enumDomains, TaskField field) {
        if (CollectionUtil.isNotEmpty(enumDomains)) {
            Collections.sort(enumDomains, new Comparator<EnumDomain>() {
                @Override
                public int compare(EnumDomain enumDomain, EnumDomain t1) {
                    return enumDomain.f_level - t1.f_level;
                }
            });
            //判断每个选项是否在已选值中，在则选中
            List<SelectBean> list = new ArrayList<>();
            String[] v = null;
            //多个已选值以&分隔
            if (String.valueOf(field.value).contains("&")) {
                v = String.valueOf(field.value).split("&");
            }
            for (EnumDomain enumDomain : enumDomains) {
                //只取一级选项
                List<SelectBean> rela_dicts = enumDomain.f_level == 1 ? list : null;
                if (v != null) {
                    boolean isHit = false;
                    int length = v.length;
                    for (int i = 0; i < length; i++) {
                        String s = v[i];
                        if (s != null && s.equals(enumDomain.f_code)) {
                            isHit = true;
                            break;
                        }
                    }
                    if (rela_dicts != null) {
                        rela_dicts.add(new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name, isHit, enumDomain.f_level));
                    }
                } else if (rela_dicts != null) {
                    rela_dicts.add(new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name, field.value != null && field.value.equals(enumDomain.f_code), enumDomain.f_level));
                }
            }
            return list;
        }
        return null;
    }

    /**
     * 获取不为空的地类（包括没填完的）
     * 如未更改，则返回原来的地类信息串
     */
    public String getChangedBhdl(String originBhdlStr) {

        // An unchanged list returns the caller's own string untouched. Otherwise every row with
        // any data is serialised, unfinished rows included. No such rows gives an empty string,
        // and so does a serialisation error.
        if (!isChanged(originBhdlStr)) {
            //未更改，则返回原来的地类信息串
            return originBhdlStr;
        }
        List<BhdlAndMjBean> notEmpty = getNotEmpty(beanList);
        if (CollectionUtil.isEmpty(notEmpty)) {
            return "";
        }

        String bhdlStr = "";
        try {
            bhdlStr = JSON.toJSONString(notEmpty);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bhdlStr;
    }

    /**
     * 获取填写完的地类
     * 如未更改，则返回原来的地类信息串
     */
    public String getCompleteBhdl(String originBhdlStr) {
        // Same contract as getChangedBhdl, but only rows passing isInfoComplete are serialised, so
        // partly filled rows are dropped silently.
        if (!isChanged(originBhdlStr)) {
            //未更改，则返回原来的地类信息串
            return originBhdlStr;
        }
        List<BhdlAndMjBean> list = getComplete(beanList);
        if (CollectionUtil.isEmpty(list)) {
            return "";
        }
        String bhdlStr = "";
        try {
            bhdlStr = JSON.toJSONString(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bhdlStr;
    }

    /**
     * 获取填写完的地类
     */
    private List<BhdlAndMjBean> getComplete(List<BhdlAndMjBean> beanList) {
        // Null input gives null, which getCompleteBhdlCount turns into 0.
        if (beanList == null) {
            return null;
        }
        List<BhdlAndMjBean> list = new ArrayList<>();
        for (BhdlAndMjBean b : beanList) {
            // Completeness depends on the same outflow-required flag that refreshGdlcqx and the
            // add check use.
            if (b.isInfoComplete(isTaskTuban && isGdjcph ? BhdlUtil.isOriginSjkdlInGd(gdjcConfigs,originDlCode,zxsjkdl) : false)) {
                list.add(b);
            }
        }
        return list;
    }


    @Override
    public int getItemCount() {
        // The null branch cannot trigger after construction, since the constructor and updateData
        // always leave a list.
        return beanList == null ? 0 : beanList.size();
    }

    /**
     * 获取填写完的地类数量
     */
    public int getCompleteBhdlCount() {
        // Counts only rows complete under the current outflow rule. The result can change after
        // updateZxsjkdl even if no row is edited.
        List<BhdlAndMjBean> list = getComplete(beanList);
        return list == null ? 0 : list.size();
    }

    /**
     * 获取不为空的地类数量
     */
    public int getNotEmptyBhdlCount() {
        // Counts rows with any data, which includes partly filled ones.
        List<BhdlAndMjBean> notEmpty = getNotEmpty(beanList);
        return notEmpty == null ? 0 : notEmpty.size();
    }


    /**
     * Caches every view of item_bhdl_mj_layout. gdlcqxtxWatcher holds the watcher currently
     * attached to etGdlcqxtx, so the next bind or refresh can detach it.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvBhdlLabel;
        TextView tvBhdl;
        View ivBhdlArrow;
        ImageView ivAddOrDel;
        TextView tvBhdlmjLabel;
        GwEditText etBhdlmj;

        View divGdlcqx;
        ViewGroup llGdlcqx;
        TextView tvGdlcqxLabel;
        TextView tvGdlcqx;
        ImageView ivGdlcqxArror;

        View divNysc;
        ViewGroup llNysc;
        TextView tvNyscLabel;
        TextView tvNysc;
        ImageView ivNyscArrow;

        View divGdlcqxtx;
        ViewGroup llGdlcqxtx;
        TextView tvGdlcqxtxLabel;
        GwEditText etGdlcqxtx;
        TextWatcher gdlcqxtxWatcher;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvBhdlLabel = itemView.findViewById(R.id.tv_bhdl_label);
            tvBhdl = itemView.findViewById(R.id.tv_bhdl);
            ivBhdlArrow = itemView.findViewById(R.id.iv_bhdl_arrow);
            ivAddOrDel = itemView.findViewById(R.id.iv_add_del);
            tvBhdlmjLabel = itemView.findViewById(R.id.tv_bhdlmj_label);
            etBhdlmj = itemView.findViewById(R.id.et_bhdlmj);
            // Set once per holder, so the numeric decimal input type and the
            // DecimalDigitsInputFilter with 2 apply across every rebind.
            etBhdlmj.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            etBhdlmj.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});

            divGdlcqx = itemView.findViewById(R.id.divider_gdlcqx);
            llGdlcqx = itemView.findViewById(R.id.ll_gdlcqx);
            tvGdlcqxLabel = itemView.findViewById(R.id.tv_gdlcqx_label);
            tvGdlcqx = itemView.findViewById(R.id.tv_gdlcqx);
            ivGdlcqxArror = itemView.findViewById(R.id.iv_gdlcqx_arrow);

            divNysc = itemView.findViewById(R.id.divider_nysc);
            llNysc = itemView.findViewById(R.id.ll_nysc);
            tvNyscLabel = itemView.findViewById(R.id.tv_nysc_label);
            tvNysc = itemView.findViewById(R.id.tv_nysc);
            ivNyscArrow = itemView.findViewById(R.id.iv_nysc_arrow);

            divGdlcqxtx = itemView.findViewById(R.id.divider_gdlcqxtx);
            llGdlcqxtx = itemView.findViewById(R.id.ll_gdlcqxtx);
            tvGdlcqxtxLabel = itemView.findViewById(R.id.tv_gdlcqxtx_label);
            etGdlcqxtx = itemView.findViewById(R.id.et_gdlcqxtx);
        }
    }

    /**
     * Rebinds all rows so that clickability and the add/delete icon follow the new flag.
     */
    public void setCanEdited(boolean canEdited) {
        this.canEdited = canEdited;
        notifyDataSetChanged();
    }

    /**
     * Only stored; the bound is read the next time an area field loses focus.
     */
    public void setTotalMj(double totalMj) {
        this.totalMj = totalMj;
    }

    public void setLimitMjBigger(boolean limitMjBigger) {
        this.limitMjBigger = limitMjBigger;
    }

    public void setClickListener(OnBhdlAndMjClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Kept by reference. The lower-bound check looks it up by code at each focus loss.
     */
    public void setLastBhdlList(List<BhdlAndMjBean> lastBhdlList) {
        this.lastBhdlList = lastBhdlList;
    }

    /**
     * Replaces both the rows and the baseline string that isChanged() compares against, discarding
     * earlier edits. Unlike the constructor, a parse failure resets beanList explicitly, so the
     * old rows are not kept.
     */
    public void updateData(String bhdlAndMjStr) {
        this.strBhdlInfo = bhdlAndMjStr;
        bhdlAndMjStr = StringUtil.delZy(bhdlAndMjStr);
        try {
            beanList = JSON.parseArray(bhdlAndMjStr, BhdlAndMjBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            beanList = null;
        }
        if (beanList == null) {
            beanList = new ArrayList<>();
        }
        if (beanList.size() == 0) {
            beanList.add(new BhdlAndMjBean());
        }
        notifyDataSetChanged();
    }

    /**
     * 更新zxsjkdl并刷新列表
     */
    public void updateZxsjkdl(String zxsjkdl) {
        // The rebind re-runs refreshGdlcqx for every row. That may clear dependent values and call
        // onInfoChanged.
        this.zxsjkdl = zxsjkdl;
        notifyDataSetChanged();
    }

    /**
     * 获取当前是否更新过
     */
    public boolean isChanged() {
        // Compares against the baseline stored by the constructor or by updateData.
        return isChanged(strBhdlInfo);
    }

    /**
     * 校验变化地类是否一致
     */
    public boolean isChanged(String originBhdl) {
        //原始地类列表
        List<BhdlAndMjBean> beanList1 = null;
        // The baseline is parsed as given, without StringUtil.delZy. A parse failure counts as an
        // empty baseline, and a null result counts as zero rows below.
        try {
            beanList1 = JSON.parseArray(originBhdl, BhdlAndMjBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            beanList1 = new ArrayList<>();
        }
        // Rows for which hasInfo is false are ignored on both sides, so only rows with data are
        // compared.
        beanList1 = getNotEmpty(beanList1);
        List<BhdlAndMjBean> beanList2 = getNotEmpty(beanList);

        int count1 = beanList1 == null ? 0 : beanList1.size();
        int count2 = beanList2 == null ? 0 : beanList2.size();
        // Both sides without data means no change, whatever the raw strings look like.
        if (count1 == 0 && count2 == 0) {
            return false;
        }

        if (count1 != count2) {
            return true;
        }

        //逐项比较地类编码、地类面积、耕地流出情形、内业审查、耕地流出情形填写
        String bhdlCode1, bhdlMj1, gdlcqx1, nysc1, gdlcqxtx1;
        double bhdlMj2;
        String bhdlCode2, gdlcqx2, nysc2, gdlcqxtx2;
        // Each baseline row must find some current row that matches in code, area and the three
        // dependent values. Areas compare as numbers, so 3 and 3.0 match, and every text field is
        // read through StringUtil.getString with an empty default. Once the counts are equal, only
        // baseline rows are searched for; current rows are not checked back against the baseline.
        for (BhdlAndMjBean b1 : beanList1) {
            bhdlCode1 = StringUtil.getString(b1.getCode(), "");
            bhdlMj1 = StringUtil.getDouble(b1.getMj(), 0) + "";
            gdlcqx1 = StringUtil.getString(b1.getGdlcqx(), "");
            nysc1 = StringUtil.getString(b1.getNysc(), "");
            gdlcqxtx1 = StringUtil.getString(b1.getGdlcqxtx(), "");
            boolean hit = false;
            for (BhdlAndMjBean b2 : beanList2) {
                bhdlCode2 = StringUtil.getString(b2.getCode(), "");
                bhdlMj2 = StringUtil.getDouble(b2.getMj(), 0);
                gdlcqx2 = StringUtil.getString(b2.getGdlcqx(), "");
                nysc2 = StringUtil.getString(b2.getNysc(), "");
                gdlcqxtx2 = StringUtil.getString(b2.getGdlcqxtx(), "");

                if (bhdlCode1.equals(bhdlCode2) && Double.compare(Double.parseDouble(bhdlMj1), bhdlMj2) == 0 &&
                        gdlcqx1.equals(gdlcqx2) && nysc1.equals(nysc2) && gdlcqxtx1.equals(gdlcqxtx2)) {
                    hit = true;
                    break;
                }
            }
            if (!hit) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list of the rows whose hasInfo is true, or null for null input; callers treat
     * null as zero rows.
     */
    private List<BhdlAndMjBean> getNotEmpty(List<BhdlAndMjBean> beanList) {
        if (beanList == null) {
            return null;
        }
        List<BhdlAndMjBean> list = new ArrayList<>();
        for (BhdlAndMjBean b : beanList) {
            if (b.hasInfo()) {
                list.add(b);
            }
        }
        return list;
    }

    /**
     * Handed to chooseBhdl. The host calls onBhdlChoosed with the picked domain, and null leaves
     * the row unchanged.
     */
    public interface CallBack {
        void onBhdlChoosed(EnumDomain enumDomain);
    }
}
