/*
 * Lists backup files, showing each name, a time cut from the name, and a fold-out row with delete
 * and restore buttons. getView reuses row views through a ViewHolder stored as the view's tag and
 * rebinds everything for the current position. Each entity's isExpand flag keeps the fold state,
 * so it survives row recycling. Delete and restore are only forwarded to OnBackupClickListener,
 * and the adapter's list changes only through updateData.
 */
package com.garralin.cloudquery_leader.wyjz.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;

import java.util.ArrayList;
import java.util.List;

public class BackupAdapter extends BaseAdapter {
    /**
     * The empty initial list is replaced by the constructor argument, which may be null; getCount
     * then reports 0.
     */
    private List<PubDef.BackupEntity> backupList = new ArrayList<>();

    public BackupAdapter(List<PubDef.BackupEntity> backupList) {
        this.backupList = backupList;
    }

    @Override
    public int getCount() {
        return backupList == null ? 0 : backupList.size();
    }

    @Override
    public Object getItem(int i) {
        return backupList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled row is given; otherwise the holder cached in the tag
        // avoids repeated findViewById calls.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_backup, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String name = backupList.get(position).fileName;
        holder.tv_name.setText(name);
        // The time comes from the last underscore-separated part of the name, or from the whole
        // name if it has no underscore; that part must hold at least 14 characters.
        String[] arr = name.split("_");
        if (arr == null || arr.length <= 0) {
            holder.tv_time.setText("");
        } else {
            // Characters 0 to 8 are kept as they are, and 8 to 14 become hh:mm:ss, so a last part
            // AAAAAAAAhhmmss shows as AAAAAAAA  hh:mm:ss with two spaces between.
            String time = arr[arr.length - 1];
            String timeTemp = "";
            timeTemp += time.substring(0, 8) + "  ";
            timeTemp += time.substring(8, 10) + ":";
            timeTemp += time.substring(10, 12) + ":";
            timeTemp += time.substring(12, 14);
            holder.tv_time.setText(timeTemp);
        }
        // The arrow and action row are set both ways on every bind, because a recycled row may
        // carry another item's expanded state.
        if (backupList.get(position).isExpand) {
            holder.iv_ar.setImageResource(R.drawable.v_arrow_up_blue);
            holder.operateLayout.setVisibility(View.VISIBLE);
        } else {
            holder.iv_ar.setImageResource(R.drawable.v_arrow_down);
            holder.operateLayout.setVisibility(View.GONE);
        }
        holder.topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag and updates only this row's views directly, without
                // notifyDataSetChanged.
                backupList.get(position).isExpand = !backupList.get(position).isExpand;
                if (backupList.get(position).isExpand) {
                    holder.iv_ar.setImageResource(R.drawable.v_arrow_up_blue);
                    holder.operateLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_ar.setImageResource(R.drawable.v_arrow_down);
                    holder.operateLayout.setVisibility(View.GONE);
                }
            }
        });
        // Listeners are attached again on every bind so a recycled row's buttons act on the entity
        // at the current position.
        holder.btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBackupClickListener != null) {
                    mOnBackupClickListener.delete(backupList.get(position));
                }
            }
        });
        holder.btn_recovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBackupClickListener != null) {
                    mOnBackupClickListener.recovery(backupList.get(position));
                }
            }
        });
        return view;
    }

    class ViewHolder {
        View topLayout;
        TextView tv_name;
        TextView tv_time;
        ImageView iv_ar;
        View operateLayout;
        TextView btn_del;
        TextView btn_recovery;
        public ViewHolder(View view) {
            topLayout = view.findViewById(R.id.item_backup_top);
            tv_name = view.findViewById(R.id.item_backup_name);
            tv_time = view.findViewById(R.id.item_backup_time);
            iv_ar = view.findViewById(R.id.item_backup_ar);
            operateLayout = view.findViewById(R.id.item_backup_operate);
            btn_del = view.findViewById(R.id.item_backup_del_btn);
            btn_recovery = view.findViewById(R.id.item_backup_recovery_btn);
        }
    }

    private OnBackupClickListener mOnBackupClickListener;

    public void setOnBackupClickListener(OnBackupClickListener onBackupClickListener) {
        this.mOnBackupClickListener = onBackupClickListener;
    }

    public interface OnBackupClickListener {
        void recovery(PubDef.BackupEntity backup);
        void delete(PubDef.BackupEntity backup);
    }

    /**
     * Replaces the list and asks the attached view to redraw all rows.
     */
    public void updateData(List<PubDef.BackupEntity> backupList) {
        this.backupList = backupList;
        notifyDataSetChanged();
    }
}
