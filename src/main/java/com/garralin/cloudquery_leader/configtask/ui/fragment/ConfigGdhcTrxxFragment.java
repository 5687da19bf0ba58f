/*
 * Displays and edits up to twelve TaskField values of a ConfigTaskTuban, sorted into text,
 * integer, decimal, dictionary-coded (enum) and date groups. putOriginValues first gives the four
 * enum fields their dictionary numbers and snapshots each field's normalized starting value into
 * orginValues. initView then binds each snapshotted field to its widget by field name, and
 * initData renders the value by its group. Enum and date choices are written into the TaskField at
 * once by dialogs and set isChange. Typed text, integer and decimal input stays in the widgets
 * until save or checkChange copies it back, and checkChange compares every field with its
 * snapshot, so the snapshot must exist before the views are bound and before any edit.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.DecimalDigitsInputFilter;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DatePickDialogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.config.GwBottomChoseDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigGdhcTrxxFragment extends BaseWithAudioFragment {

    /**
     * Names matched against TaskField.f_fieldname; F_ID belongs to none of the type groups, so a
     * field with that name is never snapshotted, bound or shown.
     */
    public static final String F_ID = "f_id";
    public static final String F_TCHD = "f_tchd";
    public static final String F_TRZD = "f_trzd";
    public static final String F_TRYJZHL = "f_tryjzhl";
    public static final String F_TRPHZ = "f_trphz";
    public static final String F_SWDYXJB = "f_swdyxjb";
    public static final String F_TRZJSWRZK = "f_trzjswrzk";
    public static final String F_GDEJDL = "f_gdejdl";
    public static final String F_ZZMS = "f_zzms";
    public static final String F_GGFS = "f_ggfs";
    public static final String F_HYDW = "f_hydw";
    public static final String F_HYR = "f_hyr";
    public static final String F_HYRQ = "f_hyrq";

    /**
     * One pattern serves three uses: formatting stored millisecond values for display, the
     * picker's output format, and parsing the picked text back to milliseconds, and the round trip
     * depends on all three sharing it.
     */
    private static final SimpleDateFormat SDF_HYRQ = new SimpleDateFormat("yyyy/MM/dd");

    private ConfigTaskTuban tuban;
    private ConfigTaskInfo taskInfo;
    private View rootView;
    /**
     * Set when an enum pick or a date pick writes straight into a TaskField; once true,
     * checkChange reports a change without comparing values, and nothing in this class sets it
     * back to false.
     */
    private boolean isChange;
    private TextView btn_tomedia;
    private EditText et_tchd;
    private TextView tv_trzd;
    private TextView et_tryjzhl;
    private EditText et_trph;
    private TextView tv_swdyxjb;
    private TextView et_trzjswrzk;
    private TextView tv_gdejdl;
    private EditText et_zzms;

    private TextView tv_ggfs;
    private EditText et_hydw;
    private EditText et_hyr;
    private TextView tv_hyrq;
    private int isMyCreate = 1;
    /**
     * Pairs each bound widget with its TaskField; rebuilt by initView only from the keys of
     * orginValues, and read by save, checkChange and the click handlers.
     */
    private Map<View, TaskField> viewTaskFieldMap = new HashMap();
    /**
     * Starting value of each field, keyed by the TaskField object itself; integer and decimal
     * zeros and unparsable numbers are stored as null so they match the blank text initData shows
     * for them.
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();
    private OnTakeMediaClickListner onTakeMediaClickListner;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private String tubanId;
    private StringBuffer strErr = new StringBuffer();

    public ConfigGdhcTrxxFragment(){

    }

    /**
     * Snapshots the tuban's fields at once so onCreateView can bind them; the no-argument
     * constructor leaves orginValues empty, so nothing is bound until initDatas supplies a tuban.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigGdhcTrxxFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban){
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        putOriginValues(tuban);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: initView needs orginValues filled to bind fields to widgets,
        // initData needs that binding to find each field's widget, and initClick attaches handlers
        // to the widgets initView looked up.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_gdhc_trxx, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }

    /**
     * Looks up every widget, then pairs each snapshotted field with the widget for its name; a
     * field whose name matches no constant stays unbound.
     */
    private void initView(){
        et_tchd = rootView.findViewById(R.id.et_tchd);
        tv_trzd = rootView.findViewById(R.id.tv_trzd);
        et_tryjzhl = rootView.findViewById(R.id.tv_tryjzhl);
        et_trph = rootView.findViewById(R.id.et_trph);
        tv_swdyxjb = rootView.findViewById(R.id.et_swdyxjb);
        et_trzjswrzk = rootView.findViewById(R.id.et_trzjswrzk);
        tv_gdejdl = rootView.findViewById(R.id.tv_gdejdl);
        et_zzms = rootView.findViewById(R.id.et_zzms);
        tv_ggfs = rootView.findViewById(R.id.tv_ggfs);
        et_hydw = rootView.findViewById(R.id.et_hydw);
        et_hyr = rootView.findViewById(R.id.et_hyr);
        tv_hyrq = rootView.findViewById(R.id.tv_hyrq);
        btn_tomedia = rootView.findViewById(R.id.tv_tomedia);

        // Clearing first drops bindings to fields of an earlier tuban when initDatas reloads.
        viewTaskFieldMap.clear();
        for (TaskField taskField : orginValues.keySet()){
            if(taskField == null) continue;
            if(F_TCHD.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(et_tchd, taskField);
            }else if(F_TRZD.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(tv_trzd, taskField);
            }else if(F_TRYJZHL.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(et_tryjzhl, taskField);
            }else if(F_TRPHZ.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(et_trph, taskField);
            }else if(F_TRZJSWRZK.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(et_trzjswrzk, taskField);
            }else if(F_GDEJDL.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(tv_gdejdl, taskField);
            }else if(F_ZZMS.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(et_zzms, taskField);
            }else if(F_GGFS.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(tv_ggfs, taskField);
            }else if(F_SWDYXJB.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(tv_swdyxjb, taskField);
            }else if(F_HYDW.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(et_hydw, taskField);
            }else if(F_HYR.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(et_hyr, taskField);
            }else if(F_HYRQ.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(tv_hyrq, taskField);
            }
        }
    }

    private void initClick(){
        tv_trzd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseTextClicked(tv_trzd);
            }
        });
        tv_gdejdl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseTextClicked(tv_gdejdl);
            }
        });
        tv_ggfs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseTextClicked(tv_ggfs);
            }
        });
        tv_hyrq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Date-only picker whose latest selectable day is today.
                DatePickDialogUtil datePickDialogUtil = new DatePickDialogUtil(getActivity(), "");
                datePickDialogUtil.setMaxDate(System.currentTimeMillis());//限制最大日期为当前时间 后面的都不可以选择
                datePickDialogUtil.setShowTime(false);
                datePickDialogUtil.setSimpleDateFormat(SDF_HYRQ);//设置日期格式
                datePickDialogUtil.dateTimePicKDialog(tv_hyrq);//显示dialog
                datePickDialogUtil.setOnPickerListener(new DatePickDialogUtil.OnPickerListener() {
                    @Override
                    public void onOk(String datetime) {
                        // When the tuban has no date field there is nowhere to store the pick, so
                        // nothing changes.
                        if (viewTaskFieldMap.get(tv_hyrq) == null) return;
                        isChange = true;
                        try {
                            // Parsing back with the same pattern stores the milliseconds of
                            // midnight of the picked day in the device's default time zone, as
                            // text; initData later formats that number back to the same
                            // yyyy/MM/dd.
                            Date date = SDF_HYRQ.parse(datetime);
                            viewTaskFieldMap.get(tv_hyrq).setValue("" + date.getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // A parse failure clears the field; isChange is already true, so
                            // checkChange still reports a change.
                            viewTaskFieldMap.get(tv_hyrq).setValue(null);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        btn_tomedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Media capture is left to the owner's listener; with none set the tap does
                // nothing.
                if(onTakeMediaClickListner != null){
                    onTakeMediaClickListner.toTakeMedia();
                }
            }
        });
    }

    /**
     * Reloads originals and, when the view exists, rebuilds viewTaskFieldMap from the new fields
     * and refreshes the displayed text; otherwise onCreateView does both later.
     */
    public void initDatas(ConfigTaskTuban tuban){
        this.tuban = tuban;
        putOriginValues(this.tuban);
        if(rootView != null) {
            initView();
            initData();
        }
    }

    /**
     * Renders each snapshotted field into its bound widget by group; zero and unparsable numbers
     * show as blank, which matches how putOriginValues normalizes them, so an untouched field does
     * not later count as changed.
     */
    private void initData(){
        for (TaskField taskField : orginValues.keySet()){
            View view = getViewByField(taskField);
            if(isTextType(taskField.f_fieldname)){
                // A null value is passed on as null, which a TextView shows as empty.
                String tField = taskField.getValue() == null ? null : String.valueOf(taskField.getValue());
                ((TextView) view).setText(tField);
            }else if(isEnumType(taskField.f_fieldname)){
                String courier = taskField.getValue() == null ? "" : String.valueOf(taskField.getValue());
                // The stored code or codes become dictionary names for display; an unknown code
                // shows as blank.
                courier = getShowText(taskField, courier);
                ((TextView) view).setText(TextUtils.isEmpty(courier) ? "" : courier);
                // For this field a resolved display text of "0" is blanked as well.
                if(F_TRZJSWRZK.equals(taskField.f_fieldname)) {
                    if("0".equals(courier))  ((TextView) view).setText("");
                }
            }else if(isIntType(taskField.f_fieldname)){
                String tField = taskField.getValue() == null ? null : String.valueOf(taskField.getValue());
                if(!TextUtils.isEmpty(tField)){
                    try {
                        Integer tFieldInt = Integer.valueOf(tField);
                        // For example "0" shows "", "12" shows "12", and "abc" fails to parse and
                        // shows "".
                        if(tFieldInt == 0) ((TextView) view).setText("");
                        else ((TextView) view).setText(tFieldInt + "");
                    }catch (Exception e){
                        ((TextView) view).setText("");
                    }
                }else{
                    ((TextView) view).setText("");
                }
            }else if(isDecimalType(taskField.f_fieldname)){
                List<InputFilter> filters = new ArrayList<>();
                // With no usable f_precision StringUtil.getInt gives -1, and no digit filter is
                // added.
                int numberDecimals = StringUtil.getInt(taskField.f_precision, -1);
                if (numberDecimals >= 0) {
                    filters.add(new DecimalDigitsInputFilter(numberDecimals));
                }

                // A nonzero f_length also caps the characters typed, allowing one more for the
                // decimal point.
                if (taskField.f_length != 0) {
                    filters.add(new InputFilter.LengthFilter((int) taskField.f_length + (numberDecimals > 0 ? 1 : 0)));
                }
                if (CollectionUtil.isNotEmpty(filters)) {
                    InputFilter[] array = filters.toArray(new InputFilter[0]);
                    ((TextView) view).setFilters(array);
                }

                String tField = taskField.getValue() == null ? null : String.valueOf(taskField.getValue());
                // "0" and "0.0" show blank; other values go through Double, so a stored "6"
                // displays as "6.0".
                if(!TextUtils.isEmpty(tField) && !"0".equals(tField) && !"0.0".equals(tField)){
                    try {
                        Double tFieldDouble = Double.valueOf(tField);
                        ((TextView) view).setText(tFieldDouble + "");
                    }catch (Exception e){
                        ((TextView) view).setText("");
                    }
                }else{
                    ((TextView) view).setText("");
                }
                if (view instanceof EditText) {
                    // The watcher runs only when both a length and a positive decimal count exist,
                    // and caps the integer part: with f_length 5 and precision 2 the limit is 10^3
                    // = 1000, so 999.99 stays while 1000 or -1000 shows a toast and clears the
                    // box.
                    if (taskField.f_length != 0 && numberDecimals > 0) {
                        ((EditText) view).addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // Unparsable text such as "." or "-" falls back to 0 and is kept;
                                // clearing the box calls this again with empty text, which also
                                // reads as 0 and passes.
                                if(Math.abs(StringUtil.getDouble(editable.toString().trim(), 0.0)) >= Math.pow(10, taskField.f_length - numberDecimals)){
                                    ToastUtil.showMsg(getContext(), "数值过大");
                                    ((TextView) view).setText("");
                                }
                            }
                        });
                    }
                }
            }else if(isTimeType(taskField.f_fieldname)){
                String tField = taskField.getValue() == null ? null : String.valueOf(taskField.getValue());
                if(!TextUtils.isEmpty(tField)){
                    // The value is epoch milliseconds as text; 0 or text that StringUtil.getLong
                    // cannot read falls back to 0 and shows blank.
                    long ldTField = StringUtil.getLong(tField, 0);
                    if(ldTField != 0){
                        ((TextView) view).setText(SDF_HYRQ.format(new Date(ldTField)));
                    }else{
                        ((TextView) view).setText("");
                    }
                }else{
                    ((TextView) view).setText("");
                }
            }
        }
    }
    

    /**
     * Turns stored dictionary code(s) into names using the field's f_dicno: "2&5" becomes the
     * names for 2 and 5 joined by "&", with unmatched codes dropped, and a single unknown code
     * becomes "". Empty input gives "", a null field gives null, and with an empty f_dicno a
     * single code is returned unchanged while an "&"-joined value becomes "".
     */
    private String getShowText(TaskField taskField, String courier){
        if(taskField == null) return null;
        if(courier == null || TextUtils.isEmpty(courier) || TextUtils.isEmpty(courier)){
            courier = "";
        }else{
            if(courier.contains("&")){
                String[] split = courier.split("&");
                String courier2 = "";
                for(String dk : split){
                    if(!TextUtils.isEmpty(taskField.f_dicno)){
                        EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), dk);
                        if(enumDomain != null)
                            courier2 += (enumDomain.f_name + "&");
                    }
                }
                courier = courier2;
            }else{
                if(!TextUtils.isEmpty(taskField.f_dicno)){
                    EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), courier);
                    if(enumDomain != null) courier = enumDomain.f_name;
                    else courier = "";
                }
            }
        }
        // Removes the separator left after the last resolved name, e.g. "A&B&" becomes "A&B".
        if(courier.endsWith("&")) courier = courier.substring(0, courier.length() - 1);
        return courier;
    }

    /**
     * Matches by field name, not by object, scanning the whole map; returns null when nothing is
     * bound or the name is not found.
     */
    private View getViewByField(TaskField taskField){
        if(viewTaskFieldMap.size() == 0 || taskField == null) return null;
        else{
            for (View key : viewTaskFieldMap.keySet()){
                if(taskField.f_fieldname.equals(viewTaskFieldMap.get(key).f_fieldname)) return key;
            }
        }
        return null;
    }

    /**
     * Clears and retakes the snapshot, and also writes dictionary numbers into the four enum
     * fields of the given tuban, which getShowText and onChooseTextClicked read.
     */
    private void putOriginValues(ConfigTaskTuban tuban) {
        orginValues.clear();
        if (tuban != null && CollectionUtil.isNotEmpty(tuban.getTaskFields())) {
            for (TaskField tf : tuban.getTaskFields()) {
                if(F_TRZD.equals(tf.f_fieldname)) {
                    tf.f_dicno = "10015";
                }else if(F_TRZJSWRZK.equals(tf.f_fieldname)){
                    tf.f_dicno = "10020";
                }else if(F_GDEJDL.equals(tf.f_fieldname)) {
                    tf.f_dicno = "10017";
                }else if(F_GGFS.equals(tf.f_fieldname)) {
                    tf.f_dicno = "10019";
                }
                // Text, date and enum values are kept exactly as stored.
                if (isTextType(tf.f_fieldname) || isTimeType(tf.f_fieldname) || isEnumType(tf.f_fieldname)) {
                    orginValues.put(tf, tf.getValue());
                } else if (isIntType(tf.f_fieldname)) {
                    try {
                        String s = tf.getValue() == null ? null : String.valueOf(tf.getValue());
                        if(!TextUtils.isEmpty(s)){
                            Integer integer = Integer.valueOf(s);
                            // Zero becomes null to match its blank display, e.g. "0" gives null,
                            // "25" gives 25, and "2.5" fails Integer parsing and gives null.
                            if(integer == 0) orginValues.put(tf, null);
                            else orginValues.put(tf, integer);
                        }else{
                            orginValues.put(tf, null);
                        }
                    } catch (Exception e) {
                        orginValues.put(tf, null);
                    }
                } else if (isDecimalType(tf.f_fieldname)) {
                    try {
                        String s = tf.getValue() == null ? null : String.valueOf(tf.getValue());
                        // "0" and "0.0" give null; "6.50" gives the Double 6.5, the same type
                        // checkChange later stores, so equals compares like with like.
                        if(!TextUtils.isEmpty(s) && !"0".equals(s) && !"0.0".equals(s)){
                            Double d = Double.valueOf(s);
                            orginValues.put(tf, d);
                        }else{
                            orginValues.put(tf, null);
                        }
                    } catch (Exception e) {
                        orginValues.put(tf, null);
                    }
                }
                Log.i("haha", "ConfigGdzldjTrxxFragment: " + tf.f_fieldname + ", " + tf.getValue());
            }
        }
    }

    /**
     * Together with the four predicates below, puts each of the twelve names in exactly one group
     * (four text, four enum, one integer, two decimal, one date), which decides how
     * putOriginValues, initData, save and checkChange treat a field.
     */
    private boolean isTextType(String name){
        if(name == null) return false;
        boolean bRet = false;
        switch (name){
            case F_SWDYXJB:
            case F_ZZMS:
            case F_HYDW:
            case F_HYR:
                bRet = true;
                break;
        }
        return bRet;
    }

    private boolean isEnumType(String name){
        if(name == null) return false;
        boolean bRet = false;
        switch (name){
            case F_TRZD:
            case F_TRZJSWRZK:
            case F_GDEJDL:
            case F_GGFS:
                bRet = true;
                break;
        }
        return bRet;
    }

    private boolean isIntType(String name){
        if(name == null) return false;
        boolean bRet = false;
        switch (name){
            case F_TCHD:
                bRet = true;
                break;
        }
        return bRet;
    }

    private boolean isDecimalType(String name){
        if(name == null) return false;
        boolean bRet = false;
        switch (name){
            case F_TRPHZ:
            case F_TRYJZHL:
                bRet = true;
                break;
        }
        return bRet;
    }

    private boolean isTimeType(String name){
        if(name == null) return false;
        boolean bRet = false;
        switch (name){
            case F_HYRQ:
                bRet = true;
                break;
        }
        return bRet;
    }

    /**
     * 保存
     */
    @Override
    public boolean save(Gallery gallery) {
        // Copies typed input back into the bound fields: text is trimmed and empty stays "",
        // integers and decimals are parsed with empty giving null. Enum and date fields are
        // skipped because their dialogs already wrote them.
        if (viewTaskFieldMap != null && viewTaskFieldMap.size() > 0) {
            Iterator<View> iterator = viewTaskFieldMap.keySet().iterator();
            while (iterator.hasNext()){
                View next = iterator.next();
                TaskField taskField = viewTaskFieldMap.get(next);
                if(taskField == null) continue;
                if (isTextType(taskField.f_fieldname) && !isEnumType(taskField.f_fieldname)) {
                    String s = ((TextView) next).getText().toString().trim();
                    taskField.setValue(s);
                } else if (isIntType(taskField.f_fieldname)) {
                    String s = ((TextView) next).getText().toString().trim();
                    if(TextUtils.isEmpty(s)) {
                        taskField.setValue(null);
                        continue;
                    }
                    // Text getInt cannot read falls back to 0, while "12" stores 12.
                    taskField.setValue(StringUtil.getInt(s, 0));
                } else if (isDecimalType(taskField.f_fieldname)) {
                    String s = ((TextView) next).getText().toString().trim();
                    if(TextUtils.isEmpty(s)) {
                        taskField.setValue(null);
                        continue;
                    }
                    // Same fallback for decimals: unreadable text stores 0.0.
                    taskField.setValue(StringUtil.getDouble(s, 0d));
                }
            }
        }
        return true;
    }

    @Override
    public boolean checkChange() {
        // Any dialog edit counts as a change, even re-picking the same value.
        if(isChange) return true;
        // Copies the current view text into the fields as save does, except that empty text over a
        // null original stays null, so calling this also updates the field values.
        if (viewTaskFieldMap != null && viewTaskFieldMap.size() > 0) {
            Iterator<View> iterator = viewTaskFieldMap.keySet().iterator();
            while (iterator.hasNext()){
                View next = iterator.next();
                TaskField taskField = viewTaskFieldMap.get(next);
                if(taskField == null) continue;
                if (isTextType(taskField.f_fieldname) && !isEnumType(taskField.f_fieldname)) {
                    String s = ((TextView) next).getText().toString().trim();
                    taskField.setValue(s.isEmpty() && orginValues.get(taskField) == null ? null : s);
                } else if (isIntType(taskField.f_fieldname)) {
                    String s = ((TextView) next).getText().toString().trim();
                    if(TextUtils.isEmpty(s)) {
                        taskField.setValue(null);
                        continue;
                    }
                    taskField.setValue(StringUtil.getInt(s, 0));
                } else if (isDecimalType(taskField.f_fieldname)) {
                    String s = ((TextView) next).getText().toString().trim();
                    if(TextUtils.isEmpty(s)) {
                        taskField.setValue(null);
                        continue;
                    }
                    taskField.setValue(StringUtil.getDouble(s, 0d));
                }
            }
        }

        if(orginValues.size() > 0){
            Iterator<TaskField> iterator = orginValues.keySet().iterator();
            while (iterator.hasNext()){
                TaskField next = iterator.next();
                Log.i("haha", "checkChange: " + next.f_fieldname + ", " + next.getValue() + ", " + orginValues.get(next));
                // A field differs when exactly one of current and original is null, or both are
                // non-null and unequal; e.g. original 25 with text "25" parses to 25 and matches,
                // and original null with empty text stays null and matches.
                if((next.getValue() == null && orginValues.get(next) != null) ||
                        (orginValues.get(next) == null && next.getValue() != null) ||
                        (next.getValue() != null && orginValues.get(next) != null && !orginValues.get(next).equals(next.getValue()))){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        // Only stored here.
        this.onKeyBoardLister = onKeyBoardLister;
    }

    public void setOnTakeMediaClickListner(OnTakeMediaClickListner onTakeMediaClickListner){
        this.onTakeMediaClickListner = onTakeMediaClickListner;
    }

    public interface OnTakeMediaClickListner{
        void toTakeMedia();
    }

    /**
     * Lists the dictionary entries for the field's f_dicno with the stored code(s) pre-checked,
     * and on a pick looks the entry up again by its f_id (carried as the SelectBean id), stores
     * its f_code in the field and shows its name.
     */
    private void onChooseTextClicked(TextView textView) {
        final TaskField taskField = viewTaskFieldMap.get(textView);
        // Returns silently when the tuban has no field for this widget.
        if (taskField == null) return;
        List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno), 0);
        List<SelectBean> selectBeans = domainsToSelectBeen(enumDomains, taskField);
        GwBottomChoseDialog gwBottomDialog = new GwBottomChoseDialog(getActivity(), taskField);
        gwBottomDialog.show();
        gwBottomDialog.setTitle("请选择");
        gwBottomDialog.setDatas(selectBeans);
        gwBottomDialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener<SelectBean>() {
            @Override
            public void onChose(TaskField bean, SelectBean content) {
                EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(content.id));
                // Only the one chosen code is stored, replacing any "&"-joined value.
                taskField.setValue(enumDomain.f_code);
                isChange = true;

                textView.setText(content.name);
            }
        });
    }

    /**
     * Builds one SelectBean per entry (id from f_id, label from f_name), checked when the current
     * value equals the entry's f_code or, for an "&"-joined value, when any part does. A null
     * value is compared as the text "null". Returns null when the entry list is empty.
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> enumDomains, TaskField taskField) {
        if (CollectionUtil.isNotEmpty(enumDomains)) {
            List<SelectBean> result = new ArrayList<>();

            String code = String.valueOf(taskField.getValue());
            String[] codes = null;
            if (code.contains("&")) {
                codes = code.split("&");
            }
            for (EnumDomain enumDomain : enumDomains) {
                SelectBean selectBean;
                if (codes != null){
                    boolean checked = false;
                    for(String bl : codes){
                        if(bl.equals(enumDomain.f_code)){
                            checked = true;
                            break;
                        }
                    }
                    selectBean = new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name, checked);
                }else{
                    selectBean = new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name, String.valueOf(taskField.getValue()).equals(enumDomain.f_code));
                }
                result.add(selectBean);
            }
            return result;
        }
        return null;
    }

    @Override
    public void setOrginGallery(Gallery orginGallery) {

    }

    @Override
    public void addAudio(Media initialMedia) {

    }

    @Override
    public boolean checkChangeWithoutAudio() {
        // Same as checkChange, whose comparison covers only the task fields.
        return checkChange();
    }

}
