/*
 * Binds a list of ConfigTaskTuban records to list rows, each showing a selection icon, a name, a
 * time and an area text. How a row is laid out and filled depends on whether a non-empty
 * group-info list was passed in. With groups, fields that match group entries at even indices fill
 * the name and those at odd indices fill the area. Without groups, fixed field names plus an
 * optional name key read from the configInfo JSON decide the texts. Row clicks are passed on by
 * position to the listener given to setOnItemClickLitener, and setPrjList swaps the data and
 * rebinds.
 */
package com.garralin.cloudquery_leader.configtask.upload.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskUploadActivity;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ConfigTaskUploadAdapter extends BaseAdapter {
    private List<ConfigTaskTuban> configTaskTuben;
    private List<TaskGroupInfo> listGroupInfos;
    private int uploadType;
    private String configInfo;
    /**
     * One formatter, in the device's default locale, is reused by every row to format created-time
     * stamps.
     */
    private SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private OnItemClickLitener mOnItemClickLitener;
    private int mViewType;//列表布局方式，1:定制布局；0：默认

    // 接口回调
    public interface OnItemClickLitener {
        void onItemClick(int position);
    }

    /**
     * Leaves listGroupInfos null and mViewType 0, so rows use the plain layout and the fixed field
     * rules.
     */
    public ConfigTaskUploadAdapter(List<ConfigTaskTuban> configTaskTuben, int uploadType, String configInfo) {
        this.configTaskTuben = configTaskTuben;
        this.uploadType = uploadType;
        this.configInfo = configInfo;
    }

    /**
     * With mViewType 1, the name comes from a trimmed f_tbbh or from f_ywbh, and the time view
     * shows f_zdwz.
     */
    public ConfigTaskUploadAdapter(List<ConfigTaskTuban> configTaskTuben, int uploadType, String configInfo, int mViewType) {
        this.configTaskTuben = configTaskTuben;
        this.uploadType = uploadType;
        this.configInfo = configInfo;
        this.mViewType = mViewType;
    }

    /**
     * A non-empty group list selects the auto-upload layout and the group-driven name and area.
     */
    public ConfigTaskUploadAdapter(List<ConfigTaskTuban> configTaskTuben, int uploadType, String configInfo, List<TaskGroupInfo> listGroupInfos) {
        this.configTaskTuben = configTaskTuben;
        this.uploadType = uploadType;
        this.configInfo = configInfo;
        this.listGroupInfos=listGroupInfos;
    }

    @Override
    public int getCount() {
        // The list must be non-null, since size is called on it directly.
        return configTaskTuben.size();
    }

    @Override
    public Object getItem(int position) {
        return configTaskTuben.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever setPrjList replaces the list.
        return position;
    }


    /**
     * Caches the four views and is stored as the row's tag, so recycled rows skip the lookups;
     * both layouts must contain all four ids.
     */
    class ViewHolder {
        private ImageView sel_iv;
        private TextView name_tv;
        private TextView time_tv;
        private TextView mj_tv;

        public ViewHolder(View view) {
            sel_iv = view.findViewById(R.id.item_upload_task_sel_iv);
            name_tv = view.findViewById(R.id.item_upload_task_name);
            time_tv = view.findViewById(R.id.item_upload_task_time);
            mj_tv=view.findViewById(R.id.item_upload_task_mj);
        }
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context;
        View itemView;
        ViewHolder holder;

        context = parent.getContext();

        // The layout is chosen only when a row is first created; recycling stays consistent
        // because nothing after construction changes listGroupInfos.
        if (convertView == null) {
            if(listGroupInfos!=null&&listGroupInfos.size()>0){
                itemView = LayoutInflater.from(context).inflate(R.layout.item_config_task_auto_upload, parent, false);
            }else{
                itemView = LayoutInflater.from(context).inflate(R.layout.item_task_upload, parent, false);
            }
            holder = new ViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder) itemView.getTag();
        }

        // Each flag stays true until a non-empty value has been written, so the first non-empty
        // match fills the name or the area.
        boolean mjShow=true,nameShow=true;
        if(listGroupInfos!=null&&listGroupInfos.size()>0){
            // A single group entry has only index 0, which feeds the name, so the area view has
            // nothing to show.
            if(listGroupInfos.size()==1){
                holder.mj_tv.setVisibility(View.GONE);
            }else{
                holder.mj_tv.setVisibility(View.VISIBLE);
            }
        }
        if (uploadType == ConfigTaskUploadActivity.WEI_UPLOAD||uploadType == ConfigTaskUploadActivity.WEI_SUBMIT) {//待提交
            holder.sel_iv.setVisibility(View.VISIBLE);
        } else  {
            holder.sel_iv.setVisibility(View.GONE);
        }

        ConfigTaskTuban configTaskTuben = this.configTaskTuben.get(position);
        // The icon image follows the record's chosen flag even when the icon itself is hidden.
        if (configTaskTuben.isChose()) {
            holder.sel_iv.setImageResource(R.drawable.icon_check_round_tick_blue);
        } else {
            holder.sel_iv.setImageResource(R.drawable.icon_check_round_tick_gray);
        }

        List<TaskField> fieldList = configTaskTuben.getTaskFields();

        for (TaskField taskField : fieldList) {
            if (taskField.f_fieldname.equals("f_createtime")) {
                // The value is cast to String and parsed as a long; a blank value or a failed
                // parse leaves the time blank.
                if (!TextUtils.isEmpty((String)taskField.getValue())) {
                    try {
                        holder.time_tv.setText(TimeUtil.stampToDate(Long.parseLong((String)taskField.getValue()),simpleDateFormat));
                    } catch (Exception e) {
                        holder.time_tv.setText("");
                    }
                } else {
                    holder.time_tv.setText("");
                }
                // Only the first f_createtime field is used.
                break;
            }
        }


        if(listGroupInfos!=null&&listGroupInfos.size()>0){
            // Clears both texts first, so a recycled row does not keep old values when no field
            // matches.
            holder.name_tv.setText("");
            holder.mj_tv.setText("");
            // Example: with groups [A, B, C], a field matching A (index 0) sets the name, B (index
            // 1) sets the area, and C (index 2) sets the name only if it is still empty. The
            // labelled break stops all scanning once both are filled.
            FOR:for (TaskField taskField : fieldList) {
                for(int i=0;i<listGroupInfos.size();i++){
                    if(listGroupInfos.get(i).f_filedname.equals(taskField.f_fieldname)){
                        String value=taskField.getShowText();
                        if(i%2==0){
                            if(nameShow){
                                holder.name_tv.setText(value);
                                nameShow= TextUtils.isEmpty(value);
                            }
                        }else{
                            if(mjShow){
                                holder.mj_tv.setText(value);
                                mjShow= TextUtils.isEmpty(value);
                            }
                        }
                        if(!nameShow&&!mjShow){
                            break FOR;
                        }
                        // A field is matched against its first equal group entry only.
                        break;
                    }
                }
            }
        }else {
            String namekey="";
            // Reads list.fieldname from the JSON; a blank config or a parse failure leaves namekey
            // empty.
            if (!TextUtils.isEmpty(configInfo)) {
                try {
                    ListShowConfigInfo configInfo = JSON.parseObject(this.configInfo, ListShowConfigInfo.class);
                    if (configInfo != null && configInfo.getList() != null)
                        namekey=configInfo.getList().getFieldname();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String name="",tbmc="";
            String tbbh="";
            String ywbh="";
            for ( TaskField taskField : fieldList) {
                if (taskField.f_fieldname.equals("f_tbmc")) {
                    // A null value is kept as empty so the name falls back to the number fields.
                    tbmc = taskField.getValue() == null ? "" : String.valueOf(taskField.getValue());
                } else if (taskField.f_fieldname.equals("f_tbbh")) {
                    tbbh = String.valueOf(taskField.getValue());
                }else if (taskField.f_fieldname.equals("f_ywbh")) {
                        ywbh = String.valueOf(taskField.getValue());
                } else if (taskField.f_fieldname.equals("f_tbmj")) {
                    // The area value is cast to Double; zero shows blank, otherwise the value
                    // followed by the 亩 unit.
                    if (((Double)taskField.getValue())==0){
                        holder.mj_tv.setText("");
                    }else{
                        holder.mj_tv.setText(taskField.getValue()+"亩");
                    }
                } else if (taskField.f_fieldname.equals("f_createtime")) {
                    // In the custom layout the time view is filled from f_zdwz instead. The
                    // created time written by the earlier loop stays only when no f_zdwz field
                    // exists.
                    if (mViewType != 1) {
                        if (!TextUtils.isEmpty((String) taskField.getValue())) {
                            try {
                                holder.time_tv.setText(TimeUtil.stampToDate(Long.parseLong((String) taskField.getValue()), simpleDateFormat));
                            } catch (Exception e) {
                                holder.time_tv.setText("");
                            }
                        } else {
                            holder.time_tv.setText("");
                        }
                    }
                }
                else if (taskField.f_fieldname.equals("f_zdwz") && mViewType == 1) {
                    holder.time_tv.setText(String.valueOf(taskField.getValue()));
                }
                // Checked for every field, fixed names included; if several fields match, the last
                // one wins.
                if (!TextUtils.isEmpty(namekey)) {
                    if (TextUtils.equals(taskField.f_fieldname,namekey)) {
                        name = String.valueOf(taskField.getValue());
                    }
                }
            }

            // Priority: the value of the configured name key, then a fallback that depends on the
            // view type.
            if(!TextUtils.isEmpty(name)){
                holder.name_tv.setText( TextUtils.isEmpty(name) ? StringUtil.getString(tbmc, "") :name );
            }else {
                if (mViewType == 1) {
                    // Keeps what follows the first 12 characters; for example, a 15-character
                    // number shows only its last 3.
                    if (tbbh != null && tbbh.length() > 12) {
                        tbbh = tbbh.substring(12);
                    }
                    // Falls back to f_ywbh, through StringUtil.getString with an empty default,
                    // when the trimmed number is empty.
                    holder.name_tv.setText(TextUtils.isEmpty(tbbh) ? StringUtil.getString(ywbh, "") : tbbh);
                } else {
                    // Default layout: the f_tbmc name, or the f_tbbh number when the name is
                    // empty.
                    holder.name_tv.setText(TextUtils.isEmpty(tbmc) ? StringUtil.getString(tbbh, "") : tbmc);
                }
            }
        }

        // 点击事件
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up at click time, so one set after binding still gets
                // clicks; the position is the one captured when the row was last bound.
                if(mOnItemClickLitener!=null){
                    mOnItemClickLitener.onItemClick(position);
                }
            }
        });


        return itemView;
    }


    public  void  setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener=mOnItemClickLitener;
    }

    /**
     * Replaces the list, upload type and config but keeps the group list and view type, then
     * rebinds all visible rows.
     */
    public void setPrjList(List<ConfigTaskTuban> configTaskTuben, int uploadType,String configInfo) {
        this.configTaskTuben = configTaskTuben;
        this.uploadType = uploadType;
        this.configInfo = configInfo;
        this.notifyDataSetChanged();
    }
}
