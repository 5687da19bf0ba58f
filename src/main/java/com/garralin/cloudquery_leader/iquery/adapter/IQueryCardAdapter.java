/*
 * Builds one ViewPager card per IQueryBean, showing its number, a land class label with area, and
 * the location. An out-of-date marker appears when the bean has no usable image. Camera, edit and
 * detail taps are passed to the OnItemClickListener together with the card's position and bean.
 * updateData swaps the list, and because getItemPosition returns POSITION_NONE, every page is
 * rebuilt after notifyDataSetChanged.
 */
package com.garralin.cloudquery_leader.iquery.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class IQueryCardAdapter extends PagerAdapter {

    private List<IQueryBean> iQueryBeanList;
    /**
     * Prints at most two decimals with no trailing zeros: 12.5 gives "12.5", 3.456 gives "3.46"
     * and 4.0 gives "4".
     */
    private final DecimalFormat df = new DecimalFormat("0.##");

    public interface OnItemClickListener {
        void toTakeMedia(int position, IQueryBean task);
        void toEditInfo(int position, IQueryBean task);
        void showDetail(int position, IQueryBean task);
    }

    private OnItemClickListener onItemClickListener;

    public IQueryCardAdapter(List<IQueryBean> tasks) {
        iQueryBeanList = tasks;
    }

    @Override
    public int getCount() {
        return iQueryBeanList == null ? 0 : iQueryBeanList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as stale, so after updateData the pager destroys and
        // re-instantiates all pages instead of keeping the old card views.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the card view itself, which matches isViewFromObject's identity
        // check.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent because the view is added to the container explicitly just
        // before it is returned.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.iquery_detail_card_layout, null);
        IQueryCardAdapter.ViewHolder holder = new IQueryCardAdapter.ViewHolder(view);

        IQueryBean iQueryBean = iQueryBeanList.get(position);
        // The marker shows only when imageUrl is empty and the local path is either empty or
        // points to a file that does not exist; either image source hides it.
        if (TextUtils.isEmpty(iQueryBean.imageUrl) &&
                (TextUtils.isEmpty(iQueryBean.imageLocal) || !(new File(iQueryBean.imageLocal).exists()))) {
            holder.iv_outofdate.setVisibility(View.VISIBLE);
        } else {
            holder.iv_outofdate.setVisibility(View.GONE);
        }

        holder.tv_num.setText(iQueryBean.tbbh);
        String tbdl = StringUtil.getString(iQueryBean.tbdl, "");
        // A code without "-" is looked up in enum dictionary 10146 and replaced by "name-code".
        // Values already containing "-" are kept as they are, and so is the raw code when the
        // lookup returns null.
        if(!TextUtils.isEmpty(tbdl) && !tbdl.contains("-")){
            EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(StringUtil.getLong("10146"),iQueryBean.tbdl);
            if(enumDomain != null){
                tbdl = enumDomain.f_name+"-"+enumDomain.f_code;
            }
        }
        // Area is appended only when positive: label "X-01" with tbmj 12.5 becomes "X-01(12.5亩)",
        // while zero leaves the label unchanged.
        if(iQueryBean.tbmj > 0){
            tbdl+="("+df.format(iQueryBean.tbmj)+"亩)";
        }
        holder.tv_name.setText(tbdl);
        holder.tv_area.setText(iQueryBean.zlwz);
        // Each handler captures this card's position and bean; taps are ignored while no listener
        // is set.
        holder.view_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.toTakeMedia(position, iQueryBean);
                }
            }
        });
        holder.view_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.toEditInfo(position, iQueryBean);
                }
            }
        });
        // The OR adds underlining while keeping the paint flags the view already has.
        holder.tv_detail.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | holder.tv_detail.getPaintFlags());
        holder.tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.showDetail(position, iQueryBean);
                }
            }
        });
        container.addView(view);
        return view;
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void updateData(List<IQueryBean> list) {
        this.iQueryBeanList = list;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        private final TextView tv_num;
        private final TextView tv_name;
        private final TextView tv_area;
        private final TextView tv_detail;
        private final View view_camera;
        private final View view_edit;
        private final ImageView iv_outofdate;

        public ViewHolder(View view) {
            tv_num = view.findViewById(R.id.tv_num);
            tv_name = view.findViewById(R.id.tv_name);
            tv_area = view.findViewById(R.id.tv_area);
            view_camera = view.findViewById(R.id.view_camera);
            view_edit = view.findViewById(R.id.view_edit);
            iv_outofdate = view.findViewById(R.id.iv_outofdate);
            tv_detail = view.findViewById(R.id.tv_detail);
        }
    }
}
