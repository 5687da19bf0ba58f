/*
 * Shows a list of TimeBean entries in a RecyclerView using two row styles: beans whose type is 1
 * render as month rows 60 units tall, and all others render as year rows 40 units tall, each
 * showing the bean's number. getItemViewType maps the bean type to a view type, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder fills in the number and wires a
 * click that reports the row position to an optional listener. setDatas swaps the backing list and
 * redraws every row.
 */
package com.garralin.cloudquery_leader.punch.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.punch.bean.TimeBean;
import com.garralin.cloudquery_leader.util.DensityUtil;

import java.util.List;

public class TimeSelectAdapter extends RecyclerView.Adapter {
    private static final int MONTH_TYPE =111;
    private static final int YEAR_TYPE =112;
    private List<TimeBean> datas;
    private OnTimeMutiItemClickLisenter onTimeMutiItemClickLisenter;

    public TimeSelectAdapter(List<TimeBean> datas) {
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no view type or bind call happens until a list is
        // supplied.
        return datas==null ? 0:datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 1 counts as a month, so any other value falls through to the year layout,
        // including an unknown one.
        if(datas.get(position).getType()==1){
            return MONTH_TYPE;
        }else{
            return YEAR_TYPE ;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final TimeBean bean=datas.get(position) ;
        if(holder instanceof MonthHolder){
            ((MonthHolder)holder).mouthNumTv.setText(bean.getNum()+"");
        }else if(holder instanceof YearHolder){
            ((YearHolder)holder).yearNumTv.setText(bean.getNum()+"");
        }

        // The listener field is read when the click happens, so a listener set after binding still
        // receives clicks. The position reported is the one captured when this row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if(onTimeMutiItemClickLisenter!=null){
                    onTimeMutiItemClickLisenter.onClick(position);
                }
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater=LayoutInflater.from(parent.getContext());
        if(viewType==MONTH_TYPE){//月
            // Inflating with a null root drops the layout parameters of the XML root, so each
            // holder constructor sets its own width and height.
            view=inflater.inflate(R.layout.item_month_layout,null) ;
            return new MonthHolder(view);
        }else{//年
            view=inflater.inflate(R.layout.item_year_layout,null) ;
            return new YearHolder(view);
        }
    }
    class MonthHolder extends  RecyclerView.ViewHolder{
        private TextView mouthNumTv;
        public MonthHolder(View view){
            super(view);
            // This fixes the month row height at the pixel value DensityUtil.dip2px returns for
            // 60, with a width matching the parent.
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(view.getContext(),60)));
            mouthNumTv=(TextView) view.findViewById(R.id.num_tv) ;
        }
    }
    class YearHolder extends  RecyclerView.ViewHolder{
        private TextView yearNumTv;
        public YearHolder(View view){
            super(view);
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(view.getContext(),40)));
            yearNumTv=(TextView) view.findViewById(R.id.year_num_tv) ;
        }
    }

    /**
     * This keeps the caller's list by reference and refreshes every row, not just the changed
     * ones.
     */
    public void setDatas(List<TimeBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }
    public void setOnTimeMutiItemClickLisenter(OnTimeMutiItemClickLisenter onTimeMutiItemClickLisenter){
        this.onTimeMutiItemClickLisenter=onTimeMutiItemClickLisenter;
    }
    public  interface  OnTimeMutiItemClickLisenter{
        void onClick(int position);
    }
}
