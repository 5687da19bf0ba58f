/*
 * Renders a list of task form rows in a RecyclerView, choosing each row's layout and binding from
 * its group's control type: radio grids, base64 signature images, picker rows whose stored codes
 * are shown as dictionary names, and editable or read-only text fields. The control type serves as
 * the view type, so getLayout and bindData branch on the same value. Taps on radio, signature and
 * picker rows are not handled here but forwarded to OnUiActionListener. Edit rows report validated
 * text to onMetainfoListener when they lose focus. Typed text is also mirrored into the shared
 * contents map by MyTextWatcher, keyed by field name.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.DecimalDigitsInputFilter;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskField;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.wyjz.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabRecyclerAdapter extends CommomAdapter<TabTaskField>{

    /**
     * Receives radio, signature and picker taps; every call site checks it for null, so with no
     * listener set the taps do nothing.
     */
    private OnUiActionListener actionListener;
    /**
     * Notified only after an edit row loses focus with text that passes its regex; when unset, the
     * typed text is not written back to the TaskField either.
     */
    private onMetainfoListener onMetainfoListener;
    /**
     * Latest typed text per field name, filled by MyTextWatcher. It only gains entries for edits
     * made after binding, because the initial value is set before the watcher is attached. Rows
     * sharing an f_fieldname share one entry.
     */
    public HashMap<String, String> contents = new HashMap<>();
    @Override
    public int getItemViewType(int position) {
        // The group's control type doubles as the view type, which lets getLayout pick a layout
        // per control.
        return datas.get(position).groupInfo.f_controltype;
    }

    /**
     * Binds one row by branching on the control type. Several branches reset views before setting
     * them conditionally (image, tip, filters, watcher), because holders are recycled across rows
     * of the same type.
     */
    @Override
    public void bindData(TabTaskField data, SimpleHolder holder, final int index) {
        final TaskField taskField = data.taskField;
        final TaskGroupInfo groupInfo = data.groupInfo;
        MyTextWatcher myTextWatcher = null;
        if (groupInfo.f_controltype == AutoUICommom.RADIO_TYPE){
            final TextView need_edit=holder.getView(R.id.need_edit);
            TextView name = holder.getView(R.id.name);
            RecyclerView radio_group = holder.getView(R.id.radio_item);
            if (taskField!= null){
                name.setText(taskField.f_alias);
                // An f_nullable of 0 marks a required field and shows the need_edit marker; any
                // other value hides it.
                need_edit.setVisibility(taskField.f_nullable==0 ? View.VISIBLE : View.GONE);
            }
            // The radio grid is built only when a dictionary number is set. Parse or lookup
            // exceptions inside the try are caught and printed, which leaves the grid as it was
            // last bound.
            if (!TextUtils.isEmpty(taskField.f_dicno)){
                try {
                    List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.parseInt(taskField.f_dicno));
                    if (CollectionUtil.isNotEmpty(enumDomains)){
                        // Options are keyed by enum id, so a duplicate id keeps the last name.
                        // Because this is a HashMap, button order follows key hashing, not the
                        // order the dictionary returned.
                        Map<String, String> map = new HashMap<>();
                        for (EnumDomain enumDomain : enumDomains){
                            map.put(String.valueOf(enumDomain.f_id), enumDomain.f_name);
                        }
                        // One column per option puts every option in a single row; for example,
                        // three distinct ids give a span of 3.
                        radio_group.setLayoutManager(new GridLayoutManager(holder.itemView.getContext(), map.size()));
                        final RadioAdapter radioAdapter = new RadioAdapter(taskField);
                        radio_group.setAdapter(radioAdapter);
                        List<RadioBean> radioBeans = new ArrayList<>();
                        for (String key : map.keySet()){
                            String val = map.get(key);
                            // The selection is matched on the option name, not its id, so the
                            // field's value is expected to hold the display text; a value of "Yes"
                            // checks the option named "Yes".
                            radioBeans.add(new RadioBean(key, val, val.equals(taskField.getValue())));
                        }
                        radioAdapter.setDatas(radioBeans);
                        // Only forwards the tap; updating the field value and rebinding are left
                        // to the listener.
                        radioAdapter.setOnRadioClickListener(new RadioAdapter.OnRadioClickListener() {
                            @Override
                            public void onClick(TaskField field, RadioBean radioBean, int pos) {
                                if (actionListener != null)
                                    actionListener.onRadioClick(field, radioBean);
                            }
                        });
                    }
                }catch (Exception e) {e.printStackTrace();}
            }
        } else if (groupInfo.f_controltype == AutoUICommom.SIGN_TYPE){
            RelativeLayout sign_p = holder.getView(R.id.sign_p);
            final TextView need_edit=holder.getView(R.id.need_edit);
            TextView sign_alian_name = holder.getView(R.id.sign_alian_name);
            RelativeLayout sign_view = holder.getView(R.id.sign_view);
            final ImageView sign_img = holder.getView(R.id.sign_img);
            ImageView sign_icon = holder.getView(R.id.sign_icon);
            need_edit.setVisibility(taskField!=null&&taskField.f_nullable==0 ? View.VISIBLE : View.GONE);
            Object value = taskField.getValue();
            // Cleared first so a recycled holder doesn't keep the previous row's signature when
            // this field has none.
            sign_img.setImageBitmap(null);
            if (value != null){
                // A non-null value must be a String holding base64 image bytes; it is decoded and
                // then turned into a Bitmap.
                String sign_value = (String)value;
                if (!TextUtils.isEmpty(sign_value)){
                    sign_img.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(sign_value), 0, Base64.decode(sign_value).length));
                }
            }
            sign_alian_name.setText(taskField.f_alias);
            //监听签名按钮监听
            sign_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null)
                        actionListener.onSignClick(taskField);
                }
            });
        }else if (groupInfo.f_controltype == AutoUICommom.MULTI_ONE_LEVEL || groupInfo.f_controltype == AutoUICommom.SING_ONE_LEVEL ||
                groupInfo.f_controltype ==AutoUICommom.SING_TWO_LEVEL || groupInfo.f_controltype ==AutoUICommom.MULTI_TWO_LEVEL
                || groupInfo.f_controltype == AutoUICommom.BOTTOM_DIGLOG_TYPE ||
                groupInfo.f_controltype == AutoUICommom.MULTI_CHECK_BOX_LEVEL ||
                groupInfo.f_controltype==AutoUICommom.TIME_TYPE
                || groupInfo.f_controltype == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE
                || groupInfo.f_controltype==AutoUICommom.DATE_TYPE){
            // Picker rows (dialogs, level lists, checkboxes, date and time) show the stored value
            // in tip and hand taps to onChoseClick.
            TextView need_edit = holder.getView(R.id.need_edit);
            TextView name = holder.getView(R.id.name);
            final TextView tip = holder.getView(R.id.tip);
            if (taskField!= null){
                name.setText(taskField.f_alias);
                need_edit.setVisibility(taskField.f_nullable==0 ? View.VISIBLE : View.GONE);
                // Reset so a recycled holder doesn't show the previous field's text when this
                // value is null or empty.
                tip.setText("");
                if (taskField.getValue()!=null && !TextUtils.isEmpty(String.valueOf(taskField.getValue()))){
                    String allCode = String.valueOf(taskField.getValue());
                    String allTips="";
                    if (!TextUtils.isEmpty(allCode)){
                        // Multiple selections are stored as codes joined by '&'. Each code is
                        // looked up in the dictionary named by f_dicno, which must parse as an
                        // integer, and its name is appended with '&'. Codes without a match are
                        // dropped, and without f_dicno nothing is shown. Example: "2&5" with names
                        // A and B gives "A&B&", which is trimmed below to "A&B".
                        if (allCode.contains("&")){
                            String[] codes = allCode.split("&");
                            for (String code : codes){
                                if (!TextUtils.isEmpty(taskField.f_dicno)){
                                    EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), code);
                                    if (enumDomain != null)
                                        allTips += enumDomain.f_name+"&";
                                }
                            }
                        }else {
                            // A single value with no dictionary is shown as stored; with a
                            // dictionary, a code that has no match leaves the tip empty.
                            if (TextUtils.isEmpty(taskField.f_dicno)){
                                allTips = taskField.getValue().toString();
                            }else {
                                EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), allCode);
                                if (enumDomain != null)
                                    allTips = enumDomain.f_name;
                            }
                        }
                    }
                    if (allTips.endsWith("&"))
                        allTips = allTips.substring(0, allTips.length()-1);
                    tip.setText(!TextUtils.isEmpty(allTips) ? allTips : "");
                }
                // Only the value text, not the whole row, opens the picker through the listener.
                tip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null)
                            actionListener.onChoseClick(taskField);
                    }
                });
            }
        }else {
            TextView field_aliname=holder.getView(R.id.field_aliname);
            final TextView need_edit=holder.getView(R.id.need_edit);
            TextView field_name=holder.getView(R.id.field_name);
            LinearLayout popup_status_itemll=holder.getView(R.id.edit_task_ll);
            final EditText etTaskFieldvalue=holder.getView(R.id.et_task_fieldvalue);
            field_aliname.setText(taskField.f_alias+":");
            if (groupInfo.f_controltype == AutoUICommom.EDITE_TYPE){
                popup_status_itemll.setVisibility(View.VISIBLE);
                field_name.setVisibility(View.GONE);
                etTaskFieldvalue.setHint(groupInfo.f_tip);
                // An f_code of "0" makes the edit box read-only; f_code must be non-null for this
                // check.
                if (groupInfo.f_code.equals("0")){
                    etTaskFieldvalue.setEnabled(false);
                }else {
                    etTaskFieldvalue.setEnabled(true);
                }
                // An f_length of 0 means no length limit. The filters are still reset, so a
                // recycled EditText loses the previous row's limit.
                if (taskField.f_length != 0){
                    InputFilter[] filters={new InputFilter.LengthFilter((int)taskField.f_length)};
                    etTaskFieldvalue.setFilters(filters);
                } else {
                    etTaskFieldvalue.setFilters(new InputFilter[0]);
                }
                // The watcher from the previous binding is kept as a tag and removed before
                // setText. Otherwise, setting this row's value would fire the old watcher and
                // write it into contents. The new watcher is added only after the text is set.
                Object oldWatcher = etTaskFieldvalue.getTag(R.id.et_task_fieldvalue);
                if (oldWatcher instanceof TextWatcher)
                    etTaskFieldvalue.removeTextChangedListener((TextWatcher) oldWatcher);
                etTaskFieldvalue.setText(taskField.getValue()==null?null:String.valueOf(taskField.getValue()));
                // Decimal fields holding 0.0 show an empty box instead, leaving the hint visible.
                if (taskField.isDecimal()&& String.valueOf(taskField.getValue()).equals("0.0"))
                    etTaskFieldvalue.setText("");
                // Field types arrive either as names or as numeric codes, and both forms share the
                // cases below.
                switch (taskField.f_fieldtype) {
                    case "8":
                    case "int":
                    case "int4":
                        etTaskFieldvalue.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                    case "double":
                    case "3":
                    case "7":
                    case "decimal":
                        // Decimal fields accept only digits and a dot. When f_precision parses to
                        // 0 or more, a DecimalDigitsInputFilter replaces the whole filter array,
                        // which drops the length filter set above. A missing or unparseable
                        // precision gives -1 and keeps the length filter.
                        etTaskFieldvalue.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        etTaskFieldvalue.setKeyListener(DigitsKeyListener.getInstance("1234567890.")); // 只可输入这些字符串
                        int dotLocation = StringUtil.getInt(taskField.f_precision, -1);
                        if (dotLocation >= 0)
                            etTaskFieldvalue.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(dotLocation)});
                        break;
                    default:
                        etTaskFieldvalue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                        break;
                }
                myTextWatcher = new MyTextWatcher(holder,contents);
                etTaskFieldvalue.setTag(R.id.et_task_fieldvalue, myTextWatcher);
                etTaskFieldvalue.addTextChangedListener(myTextWatcher);
                etTaskFieldvalue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Validation runs only when focus leaves the box. Non-empty trimmed text
                        // that fails f_regexp is rejected with a toast and cleared, and clearing
                        // also records an empty string in contents through the watcher. Empty text
                        // or an empty regexp always passes.
                        if (!hasFocus){
                            if (etTaskFieldvalue.getText() != null && !TextUtils.isEmpty(etTaskFieldvalue.getText().toString().trim())
                                    && !TextUtils.isEmpty(groupInfo.f_regexp) && !Regex(groupInfo.f_regexp, etTaskFieldvalue.getText().toString().trim())){
                                String toast = "请输入正确的"+taskField.f_alias;
                                Toast.makeText(holder.itemView.getContext(), toast, Toast.LENGTH_SHORT).show();
                                etTaskFieldvalue.setText(null);
                            }else {
                                if (onMetainfoListener != null){
                                    // The untrimmed text is stored on the field, and only when a
                                    // listener is set, just before the listener checks it.
                                    taskField.setValue(etTaskFieldvalue.getText().toString());
                                    onMetainfoListener.onCheckMetainfo(taskField);
                                }
                            }
                        }
                    }
                });
            }else if (groupInfo.f_controltype==AutoUICommom.TEXT_TYPE){
                // Read-only text rows hide the edit box and show the value, or an empty string
                // when it is null.
                String value = "";
                popup_status_itemll.setVisibility(View.GONE);
                field_name.setVisibility(View.VISIBLE);
                value= taskField.getValue()!=null ? String.valueOf(taskField.getValue()) : "";
                field_name.setText( value);
            }
            if (taskField.f_nullable==0){
                need_edit.setVisibility(View.VISIBLE);//必填项
            }else {
                need_edit.setVisibility(View.GONE);//非必填项
            }
        }
    }


    /**
     * Maps a control type to a layout. Radio and signature rows each have their own layout, and
     * the nine picker types share one. Everything else, including edit and text rows, uses the
     * plain field layout that bindData's last branch expects.
     */
    @Override
    public int getLayout(int type) {
        if (type == AutoUICommom.RADIO_TYPE){
            return R.layout.gw_radiogroup;
        }else if (type == AutoUICommom.SIGN_TYPE){
            return R.layout.gw_sign_layout;
        }
        if (type == AutoUICommom.MULTI_ONE_LEVEL || type == AutoUICommom.SING_ONE_LEVEL || type ==AutoUICommom.SING_TWO_LEVEL || type ==AutoUICommom.MULTI_TWO_LEVEL
                || type == AutoUICommom.BOTTOM_DIGLOG_TYPE || type == AutoUICommom.MULTI_CHECK_BOX_LEVEL
                ||  type==AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE
                ||  type==AutoUICommom.TIME_TYPE||type==AutoUICommom.DATE_TYPE){
            return R.layout.auto_ui_chose_layout;
        }

        return R.layout.item_config_task_jbxx_recycler;
    }

    /**
     * 判断输入文本是否正确
     */
    private boolean Regex(String regex, String text){
        // String.matches requires the whole text to match, so a pattern like "\\d{11}" rejects
        // both "123" and "12345678901x".
        return text.matches(regex);
    }

    /**
     * Records each edit into the shared contents map. It keeps the holder rather than a position
     * so the current row is looked up when the text changes.
     */
    private class MyTextWatcher implements TextWatcher {
        private SimpleHolder holder;
        public HashMap<String, String> contents;

        public MyTextWatcher(SimpleHolder holder, HashMap<String, String> contents) {
            this.holder = holder;
            this.contents = contents;
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            if (holder == null || contents == null)
                return;
            // The position is read on every change because the holder may have been rebound or
            // moved; NO_POSITION skips the edit rather than writing it under another field's name.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            TaskField taskField =  getDatas().get(position).taskField;
            // 记录该字段当前输入的内容
            contents.put(taskField.f_fieldname, s.toString());
        }
    }
    /**
     * The listener fields are read when an event fires, so setting either listener later also
     * affects rows already bound.
     */
    public void setOnMetainfoListener(onMetainfoListener onMetainfoListener){
        this.onMetainfoListener= onMetainfoListener;
    }
    public void setOnUiActionListener(OnUiActionListener listener){
        this.actionListener = listener;
    }
    /**
     * Called with the TaskField after its value has been set from the edit box.
     */
    public interface onMetainfoListener{
        void onCheckMetainfo(TaskField taskField);
    }
    /**
     * Each callback receives the bound TaskField; for these controls the adapter never changes the
     * value itself.
     */
    public interface OnUiActionListener{
        void onRadioClick(TaskField taskField, RadioBean radioBean);
        void onSignClick(TaskField taskField);
        void onChoseClick(TaskField taskField);
    }
}
