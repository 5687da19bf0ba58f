/*
 * Binds each ControlTaskField of a record's form to one RecyclerView row, picking the row layout
 * from the field's uiCommon code. getItemViewType returns that code and getLayout maps it to one
 * of four layouts. On bind, an unset field first gets its default, either a literal or a JEXL
 * result computed from other fields of the record. The row is then shown or hidden, locked when
 * its group's f_code is "0", and filled as a radio grid, signature image, chooser text or edit
 * box. User actions go out through OnUIActionListener, and typed text is also collected in
 * contents by field name.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.DecimalDigitsInputFilter;
import com.garralin.cloudquery_leader.configtask.adapter.base.BaseSimpleAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.base.GwHolder;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.DefaultValueBean;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ControlTaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskFieldTypeEnum;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.JEXLUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.wyjz.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabUiAdapter extends BaseSimpleAdapter<ControlTaskField> {


    /**
     * Record whose getTaskFields list supplies, by field name, the values that computed defaults
     * read.
     */
    private ConfigTaskTuban tb;
    /**
     * Field whose row should hold focus after the next bind. MyTextWatcher sets it when a
     * connected field is edited, so a rebind caused by the listener puts the cursor back in the
     * same row.
     */
    private ControlTaskField fouceData;
    /**
     * When true, bindData locks five fixed fields by setting their group's f_code to "0".
     */
    private boolean isMyCreate = false;
    private OnUIActionListener onUIActionListener;
    /**
     * Latest raw text typed into each edit box, keyed by f_fieldname. It is shared with every
     * MyTextWatcher and filled only by them, never by binding.
     */
    public HashMap<String, String> contents = new HashMap<>();
    public TabUiAdapter(ConfigTaskTuban tb, boolean isMyCreate) {
        this.tb = tb;
        this.isMyCreate = isMyCreate;
    }

    /**
     * Uses String.matches, so the pattern must cover the whole text, e.g. "[0-9]+" fails on "12a".
     * A malformed pattern throws PatternSyntaxException.
     */
    private boolean Regex(String reg, String str) {
        return str.matches(reg);
    }

    /**
     * Counts null, an empty String, and a Double or Integer equal to zero as unset, so a stored 0
     * or 0.0 is replaced by the default in bindData. Values of other types, such as Long, count as
     * set unless null.
     */
    private boolean isNull(TaskField taskField){
         if(taskField.value == null){
            return true;
        }else if(taskField.value instanceof String && TextUtils.isEmpty(String.valueOf(taskField.value))){
            return true;
        }else if(taskField.value instanceof Double &&  ((Double)taskField.value) == 0){
            return true;
        }else if(taskField.value instanceof Integer &&  ((Integer)taskField.value) == 0){
            return true;
        }else{
             return false;
         }
    }

    @Override
    protected void bindData(GwHolder holder, final ControlTaskField data, int position) {
        // Both taskField and tbGroup are used without null checks in the default and lock steps,
        // so every ControlTaskField must carry both.
        final TaskField taskField = data.taskField;
        final TaskGroupInfo tbGroup = data.taskGroup;
        // Defaults apply only while the value is unset, and the result is written back into
        // taskField.value. Later binds therefore keep it, unless it is zero or empty again.
        if(isNull(taskField) && taskField.getDefaultValue() != null){
            //取默认数据
            DefaultValueBean defaultValueBean = taskField.getDefaultValue();
            // Without a field list, the default's value is a literal and is copied as is.
            if(TextUtils.isEmpty(defaultValueBean.getFields())){
                taskField.value = defaultValueBean.getValue();

            }else{
                //取计算字段的值
                String fields = defaultValueBean.getFields();
              if(!TextUtils.isEmpty(fields)){
                  String[] filds;
                  // A list without commas becomes a single name, e.g. "a,b" gives {"a","b"} and
                  // "a" gives {"a"}.
                  if(fields.contains(",")){
                      filds = fields.split(",");
                  }else{
                      filds = new String[]{fields};
                  }
                  Map<String, Object> params = new HashMap<>();
                  // For each name, the first task field of the record with that f_fieldname
                  // supplies its current value, possibly null. Names with no match are left out of
                  // params.
                  for (String field : filds) {
                      for (TaskField  taskField1 : tb.getTaskFields()) {
                          if (field.equals(taskField1.f_fieldname)) {
                              params.put(field, taskField1.value);
                              break;
                          }
                      }
                  }

                  // Here the default's value serves as the expression, evaluated against params by
                  // JEXLUtil. Whatever it returns, null included, becomes the field value.
                  Object result = JEXLUtil.calculateResult(defaultValueBean.getValue(), params);
                  taskField.value = result;
              }
            }

        }

        // Writing to the shared TaskGroupInfo persists, so these fields stay locked for every
        // later bind and for every f_code check below.
        if(isMyCreate){
            if("f_tbbh".equals(data.taskField.f_fieldname)){
                tbGroup.f_code = "0";
            }
            if("f_xzqdm".equals(data.taskField.f_fieldname)){
                tbGroup.f_code = "0";
            }
            if("f_xzqmc".equals(data.taskField.f_fieldname)){
                tbGroup.f_code = "0";
            }
            if("f_xzqmc1".equals(data.taskField.f_fieldname)){
                tbGroup.f_code = "0";
            }
            if("f_tbmj".equals(data.taskField.f_fieldname)){
                tbGroup.f_code = "0";
            }
        }

        // Recycled holders keep their old state, so visibility and height are reset on every bind.
        // A GONE row also gets height 0, so it takes no space in the list.
        if(tbGroup.f_visible == 0){
            //字段不可见
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }else{
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Each branch looks views up by id in the layout that getLayout picked for the same code,
        // so a code moved between layouts must move in both methods.
        if (data.uiCommon == AutoUICommom.RADIO_TYPE) {
            final TextView need_edit = holder.getView(R.id.need_edit);
            TextView name = holder.getView(R.id.name);
            final RecyclerView radio_item = holder.getView(R.id.radio_item);
            if(taskField != null){
                name.setText(taskField.f_alias + ":");
                // The marker is shown only when f_notnull is 0.
                need_edit.setVisibility(tbGroup.f_notnull == 0 ? View.VISIBLE : View.GONE);
            }

            // An f_code of "0" marks the field read-only throughout this method.
            if(tbGroup.f_code.equals("0")){
                holder.itemView.setEnabled(false);
            }else{
                holder.itemView.setEnabled(true);
            }

            // Options come from the enum dictionary numbered by f_dicno. A non-numeric f_dicno
            // throws NumberFormatException, which is caught below and leaves the grid as it was.
            if (!TextUtils.isEmpty(taskField.f_dicno)) {
                try {
                    List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                    if (CollectionUtil.isNotEmpty(enumDomains)) {
                        // One grid column per option puts all choices on one row, e.g. three
                        // options give span count 3.
                        radio_item.setLayoutManager(new GridLayoutManager(holder.itemView.getContext(), enumDomains.size()));
                        final RadioAdapter adapter = new RadioAdapter(taskField);

                        if(tbGroup.f_code.equals("0")){
                            adapter.setClickAble(false);
                        }else{
                            adapter.setClickAble(true);
                        }

                        radio_item.setAdapter(adapter);
                        List<RadioBean> radioBeans = new ArrayList<>();
                        for (EnumDomain enumDomain : enumDomains) {
                            String id = String.valueOf(enumDomain.f_id);
                            String name1 = enumDomain.f_name;
                            // The current value is looked up as a code in the same dictionary, and
                            // an option is selected when its name equals the found entry's name.
                            // With a null value or no match, no option is selected.
                            EnumDomain enumDomains1   = taskField.value != null ? EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), String.valueOf(taskField.value)) : null;
                            radioBeans.add(new RadioBean(id,name1,enumDomains1 == null ? false : name1.equals(enumDomains1.f_name)));
                        }
                        adapter.setDatas(radioBeans);
                        adapter.setOnRadioClickListener(new RadioAdapter.OnRadioClickListener() {
                            @Override
                            public void onClick(TaskField taskField, RadioBean radioBean,int radioPosition) {
                                // Clicks on a locked field are dropped here as well as by the
                                // adapter's click flag.
                                if(!tbGroup.f_code.equals("0")) {
                                    if (onUIActionListener != null) {
                                        onUIActionListener.onRadioClick(data, radioBean);
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (data.uiCommon == AutoUICommom.SIGN_TYPE) {

            RelativeLayout sign_p = holder.getView(R.id.sign_p);
            TextView need_edit = holder.getView(R.id.need_edit);
            TextView alian_name = holder.getView(R.id.sign_alian_name);
            final RelativeLayout sign_view = holder.getView(R.id.sign_view);
            ImageView sign_img = holder.getView(R.id.sign_img);
            ImageView sign_icon = holder.getView(R.id.sign_icon);

            need_edit.setVisibility(tbGroup.f_notnull == 0 ? View.VISIBLE : View.GONE);

            // Cleared first, so a recycled row never shows the previous field's signature when
            // this value is empty.
            sign_img.setImageBitmap(null);
            if (taskField.value != null) {
                // The value is taken as a Base64 string of encoded image bytes. If BitmapFactory
                // cannot decode them it returns null and the image stays blank.
                String signString = (String) taskField.value;
                if (!TextUtils.isEmpty(signString)) {
                    byte[] bytes = Base64.decode(signString);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    sign_img.setImageBitmap(bitmap);
                }
            }

            alian_name.setText(taskField.f_alias + ":");

            if(tbGroup.f_code.equals("0")){
                sign_view.setEnabled(false);
            }else{
                sign_view.setEnabled(true);
            }

            // A disabled sign_view does not deliver clicks, so locked fields cannot open signing
            // even though this listener does not check f_code.
            sign_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (onUIActionListener != null) {
                        onUIActionListener.onSignClick(data);
                    }
                }

            });


        } else if (data.uiCommon == AutoUICommom.MULTI_ONE_LEVEL || data.uiCommon == AutoUICommom.SING_ONE_LEVEL ||
                data.uiCommon == AutoUICommom.SING_TWO_LEVEL || data.uiCommon == AutoUICommom.MULTI_TWO_LEVEL || data.uiCommon == AutoUICommom.BOTTOM_DIGLOG_TYPE
        || data.uiCommon == AutoUICommom.MULTI_CHECK_BOX_LEVEL || data.uiCommon == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE || data.uiCommon == AutoUICommom.TIME_TYPE || data.uiCommon == AutoUICommom.DATE_TYPE) {

            TextView need_edit = holder.getView(R.id.need_edit);
            TextView name = holder.getView(R.id.name);
            TextView tip = holder.getView(R.id.tip);
            ImageView arrow = holder.getView(R.id.arrow);

            if(taskField != null){

                name.setText(taskField.f_alias + ":");
                need_edit.setVisibility(tbGroup.f_notnull == 0 ? View.VISIBLE : View.GONE);

                String content = "";
                if (taskField.value != null && !TextUtils.isEmpty(String.valueOf(taskField.value))) {
                    String value = String.valueOf(taskField.value);;
                    if (!TextUtils.isEmpty(value)) {
                        // A value containing '&' holds several codes. Each code is resolved to its
                        // dictionary name and the names are joined with '/', e.g. "1&3" with names
                        // A and C gives "A/C/", trimmed below to "A/C". Codes without an entry, or
                        // a field without f_dicno, add nothing.
                        if (value.contains("&")) {
                            String[] vs = value.split("&");
                            for (String s : vs) {
                                if (!TextUtils.isEmpty(taskField.f_dicno)){
                                    EnumDomain enumDomains2 = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), s);
                                    if (enumDomains2 != null) {
                                        content = content + enumDomains2.f_name + "/";
                                    }
                                }
                            }
                        } else {
                            // Without a dictionary the raw value is shown. For DATE_TYPE only the
                            // text before the first space is kept, e.g. "d t" becomes "d".
                            if (TextUtils.isEmpty(taskField.f_dicno)) {
                                content = taskField.value.toString();

                                if(data.uiCommon == AutoUICommom.DATE_TYPE){
                                    int index = content.indexOf(" ");
                                    if(index > 0){
                                        content = content.substring(0,index);//只取日期部分
                                    }
                                }
                            } else {
                                // A single code with a dictionary shows its name, or nothing if
                                // the code is not found.
                                EnumDomain enumDomains2 = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), value);
                                if (enumDomains2 != null) {
                                    content = enumDomains2.f_name;
                                } else {
                                    content = "";
                                }
                            }
                        }
                    }
                }

                // Removes the separator left after the last name of a multi-value list.
                if (content.endsWith("/")) {
                    content = content.substring(0, content.length() - 1);
                }
                tip.setText(!TextUtils.isEmpty(content) ? content : "");


                // Locked fields show the group's f_tip as hint and ignore taps. Editable ones
                // prompt with "请选择".
                if(tbGroup.f_code.equals("0")){
                    tip.setEnabled(false);
                    tip.setHint(tbGroup.f_tip);
                }else{
                    tip.setEnabled(true);
                    tip.setHint("请选择");
                }
                // Opening the chooser is left to the listener, which receives the whole
                // ControlTaskField.
                tip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onUIActionListener != null) {
                            onUIActionListener.onChoseClick(data);
                        }
                    }
                });
                // The arrow forwards to tip only while tip is enabled, so a locked field's arrow
                // does nothing.
                arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(tip.isEnabled()){
                            tip.callOnClick();
                        }
                    }
                });
            }


        } else {
            // Every remaining view type uses the edit layout, which holds both an EditText and a
            // plain TextView. EDITE_TYPE shows the first, TEXT_TYPE the second, and any other type
            // shows only the label and marker.
            TextView need_edit = holder.getView(R.id.need_edit);
            TextView field_aliname = holder.getView(R.id.field_aliname);
            TextView field_name = holder.getView(R.id.field_name);
            final EditText et_task_fieldvalue = holder.getView(R.id.et_task_fieldvalue);

            field_aliname.setText(taskField.f_alias + ":");

            if (data.uiCommon == AutoUICommom.EDITE_TYPE) {
                et_task_fieldvalue.setVisibility(View.VISIBLE);
                field_name.setVisibility(View.GONE);

                et_task_fieldvalue.setHint(tbGroup.f_tip);
                if(tbGroup.f_code.equals("0")){
                    et_task_fieldvalue.setEnabled(false);
                }else{
                    et_task_fieldvalue.setEnabled(true);
                }
                // Filters are reset on every bind because a recycled EditText keeps the last
                // field's filters. f_length is cast to int, e.g. 20.0 allows 20 characters, and 0
                // means no limit.
                if (taskField.f_length != 0.0) {
                    et_task_fieldvalue.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int) taskField.f_length)});
                } else {
                    et_task_fieldvalue.setFilters(new InputFilter[0]);
                }

                // The previous watcher, kept in the tag, is removed before setText. Otherwise
                // filling the box would be reported as user input and watchers would pile up on a
                // recycled view.
                if(et_task_fieldvalue.getTag() instanceof MyTextWatcher) {
                    et_task_fieldvalue.removeTextChangedListener((MyTextWatcher) et_task_fieldvalue.getTag());
                }
                Object o = taskField.value;
                et_task_fieldvalue.setText(o == null ? null : String.valueOf(o));
                // The cursor goes to the end of the shown value, or to 0 when there is none.
                et_task_fieldvalue.setSelection(taskField.value != null ? et_task_fieldvalue.length() : 0);

                // A decimal field holding zero is shown empty, so the hint appears instead of 0.0.
                if(Arrays.asList(TaskFieldTypeEnum.DOUBLETYPES).contains(taskField.f_fieldtype) && String.valueOf(taskField.value).equals("0.0")){
                    et_task_fieldvalue.setText("");
                }

                if (Arrays.asList(TaskFieldTypeEnum.DOUBLETYPES).contains(taskField.f_fieldtype)) {
                    et_task_fieldvalue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    int f_precision = StringUtil.getInt(taskField.f_precision, -1);
                    // A precision of 0 or more replaces the length filter with
                    // DecimalDigitsInputFilter. When getInt yields a negative number, the length
                    // filter set above stays.
                    if(f_precision >=0 ) {
                        et_task_fieldvalue.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(f_precision)});
                    }
                } else {
                    // Integer types get a numeric keyboard; all other types get long-message text
                    // input.
                    et_task_fieldvalue.setInputType(Arrays.asList(TaskFieldTypeEnum.INTTYPES).contains(taskField.f_fieldtype) ? InputType.TYPE_CLASS_NUMBER : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE));
                }
                // The new watcher is attached only after the text is set, so it reports only later
                // edits. It is stored in the tag so the next bind can remove it.
                MyTextWatcher myTextWatcher = new MyTextWatcher(holder, contents,data);
                et_task_fieldvalue.addTextChangedListener(myTextWatcher);
                et_task_fieldvalue.setTag(myTextWatcher);
                et_task_fieldvalue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // On losing focus, trimmed non-empty text is checked against the group's
                        // f_regexp. A mismatch shows a toast and empties the box, which in turn
                        // runs the watcher with an empty string.
                        if(!hasFocus){
                            if(et_task_fieldvalue.getText() != null && !TextUtils.isEmpty(et_task_fieldvalue.getText().toString().trim())) {
                                if(!TextUtils.isEmpty(tbGroup.f_regexp)) {
                                    if (!Regex(tbGroup.f_regexp, et_task_fieldvalue.getText().toString().trim())) {
                                        String errorStr = "请输入正确的" + taskField.f_alias;
                                        Toast.makeText(holder.itemView.getContext(), errorStr, Toast.LENGTH_SHORT).show();
                                        et_task_fieldvalue.setText(null);
                                    }
                                }
                            }

                        }
                    }
                });

                // Restores focus to the row last edited in a connected field, and clears it
                // elsewhere so a recycled box does not keep it.
                if(fouceData != null && data.taskField.f_fieldname.equals(fouceData.taskField.f_fieldname)){
                    et_task_fieldvalue.requestFocus();
                }else{
                    et_task_fieldvalue.clearFocus();
                }

                // Runs after the input type and focus steps above so it overrides them. TYPE_NULL
                // and no focus block typing, and the field is enabled again after the earlier
                // setEnabled(false) so its text can still be selected.
                if(tbGroup.f_code.equals("0")) {
                    et_task_fieldvalue.setFocusable(false);
                    et_task_fieldvalue.setFocusableInTouchMode(false);
                    et_task_fieldvalue.setInputType(InputType.TYPE_NULL);
                    et_task_fieldvalue.setTextIsSelectable(true);
                    et_task_fieldvalue.setEnabled(true);
                }

            } else if (data.uiCommon == AutoUICommom.TEXT_TYPE) {
                et_task_fieldvalue.setVisibility(View.GONE);
                field_name.setVisibility(View.VISIBLE);
                // Read-only display shows the value as text, or nothing when it is null.
                field_name.setText(taskField.value != null ? String.valueOf(taskField.value) : "");
            }
            need_edit.setVisibility(tbGroup.f_notnull == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The uiCommon code doubles as the view type, so getLayout and the branches in bindData
        // must list the same codes for each layout.
        List<ControlTaskField> taskFields = datas;
        ControlTaskField tf = taskFields.get(position);
        return tf.uiCommon;
    }

    @Override
    protected int getLayout(int viewType) {

        if (viewType == AutoUICommom.RADIO_TYPE) {
            return R.layout.gw_radiogroup;
        } else if (viewType == AutoUICommom.SIGN_TYPE) {
            return R.layout.gw_sign_layout;
        } else if (viewType == AutoUICommom.MULTI_ONE_LEVEL || viewType == AutoUICommom.SING_ONE_LEVEL ||
                viewType == AutoUICommom.SING_TWO_LEVEL || viewType == AutoUICommom.MULTI_TWO_LEVEL || viewType == AutoUICommom.BOTTOM_DIGLOG_TYPE || viewType == AutoUICommom.MULTI_CHECK_BOX_LEVEL
        || viewType == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE  || viewType == AutoUICommom.TIME_TYPE || viewType == AutoUICommom.DATE_TYPE) {
            return R.layout.gw_auto_ui_chose_layout;
        } else {
            // Every other code, EDITE_TYPE and TEXT_TYPE included, shares the edit layout.
            return R.layout.item_config_tab_ui_recycler;
        }
    }


    //输入监听
    private class MyTextWatcher implements TextWatcher {

        private long lasteditTime;



        private GwHolder holder;
        public HashMap<String, String> contents;
        private boolean isFoces = false;

        /**
         * Computed once from the group's f_connection. Only connected fields notify the listener
         * of edits.
         */
        private boolean haveConnection;
        private ControlTaskField data;



        public MyTextWatcher(GwHolder holder, HashMap<String, String> contents,ControlTaskField data) {
            this.holder = holder;
            this.contents = contents;
            this.data = data;
            haveConnection = !TextUtils.isEmpty(data.taskGroup.f_connection);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(holder == null || contents == null) return;
            // The row is read from the holder's current adapter position rather than the captured
            // data, so the text lands on whichever field the holder shows now. NO_POSITION, e.g.
            // for a row being removed, skips the update.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            ControlTaskField data = getData().get(position);
            // Each edit stores the raw text in contents under the field name; taskField.value
            // itself is not changed here.
            TaskField taskField = data.taskField;


            //当前输入框有相互作用
            contents.put(taskField.f_fieldname, s.toString());
            // For connected fields, fouceData is set before the callback so that a rebind it
            // triggers puts focus back on this row.
            if (onUIActionListener != null && haveConnection) {
                fouceData = this.data;
                onUIActionListener.onEditAfterTextChanged(getData().get(holder.getAdapterPosition()), s.toString());
            }
        }
    };




    /**
     * After this, every event from bindData and the watchers finds no listener and is dropped.
     */
    public void removeListenter(){
        onUIActionListener = null;
    }

    public void setOnUIActionListener(OnUIActionListener onUIActionListener) {
        this.onUIActionListener = onUIActionListener;
    }

    /**
     * Each action passes the row's ControlTaskField. Text edits are reported only for rows whose
     * group has a non-empty f_connection.
     */
    public interface OnUIActionListener {
        void onRadioClick(ControlTaskField data,RadioBean selectBean);

        void onEditAfterTextChanged(ControlTaskField data, String content);

        void onChoseClick(ControlTaskField data);

        void onSignClick(ControlTaskField data);
    }
}
