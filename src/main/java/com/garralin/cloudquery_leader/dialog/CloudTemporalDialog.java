/*
 * Shows a full-width dialog at the bottom of the screen for picking time entries, either one at a
 * time or several at once. The caller passes the mode, the option list, a selection list and an
 * optional minimum count through setType before the first show. onCreate then builds the adapter,
 * which sorts the option list in place by parsed day, newest first by default. Taps edit the
 * caller's own selection list directly, and results go back through ISelCallback.
 */
package com.garralin.cloudquery_leader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CloudTemporalDialog extends Dialog {
	
	public static final int SINGE_SELECT=-1;//单选模式
	public static final int MULTI_SELECT=1;//多选模式
	private int type;//-1支持单选，1支持多选
	
	private TextView cancleBtn;
	
	private ImageView type_sort_img;//排序按钮图片
	private ListView lv;//选项列表
	private CloudTemporalAdapter adapter;
	
	private TextView title;//标题
	private TextView finishBtn;//确定按钮
	
	private View operate_divider;// 已选列表和操作的分界线
	
	/**
	 * This is the same list object passed to setType, and taps add and remove entries in it
	 * directly. Rows are matched with contains, so AnalyzeTypeTemporal equality decides which rows
	 * show as ticked.
	 */
	private List<AnalyzeTypeTemporal> selTemporals;//多选结果
	private List<AnalyzeTypeTemporal> temporals;//选项数据
	
	private int leastSelNum = 0;	// 至少选择数量
	
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	
	public interface ISelCallback{
		void onSelCallback(int pos,AnalyzeTypeTemporal selStr);
		void onMultiSelFinish(List<AnalyzeTypeTemporal> selectStrs);
	}
	public ISelCallback selCallback;
	public void setSelCallback(ISelCallback callback){
		this.selCallback=callback;
	}
	private SortType sortType = SortType.Desc;
	public CloudTemporalDialog(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Returns the epoch milliseconds as text, or "0" when parsing fails or gives null. An
	 * unparseable time therefore sorts as if it fell at the 1970 epoch, which puts it after every
	 * later day under Desc.
	 */
	private String formatData(String s){
		try {
			Date date = format.parse(s);
			return date != null ? date.getTime() + "" : "0";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}


	public CloudTemporalDialog(Context context, int themeResId) {
		super(context, themeResId);
		init();
	}
	
	public CloudTemporalDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	/**
	 * Runs from every constructor. requestWindowFeature has to come before the setContentView call
	 * in onCreate, and the bottom gravity with MATCH_PARENT width turns the dialog into a
	 * full-width sheet.
	 */
	private void init(){
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setGravity(Gravity.BOTTOM);
		Window window = this.getWindow();
        billPadding(window);//去除默认边距
        WindowManager.LayoutParams lp=window.getAttributes();
		lp.width=WindowManager.LayoutParams.MATCH_PARENT;
		lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}
	
	/**
	 * Runs from onCreate, so it reads the type and lists stored by setType. A later setType call
	 * does not rebuild these views.
	 */
	private void initView(){
		title=(TextView)findViewById(R.id.dlg_typesel_title);
		finishBtn=(TextView)findViewById(R.id.dlg_typesel_finish);
		lv=(ListView)findViewById(R.id.dlg_typesel_content);
		operate_divider=findViewById(R.id.dlg_typesel_operate_divider);
		type_sort_img = findViewById(R.id.type_sort_img);
		cancleBtn=(TextView)findViewById(R.id.dlg_typesel_cancel);
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudTemporalDialog.this.cancel();
			}
		});
		//是否显示多选面板
		finishBtn.setVisibility(type==SINGE_SELECT?View.GONE:View.VISIBLE);
		if(type==SINGE_SELECT){
			operate_divider.setVisibility(View.GONE);
		}
		//加载数据
		adapter=new CloudTemporalAdapter();
		adapter.updataDatasAndSelStrs(temporals,selTemporals);
		lv.setAdapter(adapter);
		//列表点击事件
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//判断item是否可用
				if (!temporals.get(position).isEnabled){
					return;
				}
				
				// This is tap feedback only. The next getView for this row resets the background,
				// which happens at once wherever notifyDataSetChanged follows.
				view.setBackgroundColor(Color.parseColor("#E9E9EB"));
				if(type==SINGE_SELECT){
					if(selCallback!=null){
						if(selTemporals.size()!=0){
							selTemporals.clear();
						}
						selTemporals.add(temporals.get(position));
						adapter.notifyDataSetChanged();
						selCallback.onSelCallback(position, temporals.get(position));
					}
					// The dialog closes 200 ms after the tap, even when no callback is set. It
					// uses cancel, so a cancel listener runs as well.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							CloudTemporalDialog.this.cancel();
						}
					}, 200);
				}else if(type==MULTI_SELECT){
					// Tapping a ticked row removes it and tapping an unticked row appends it. The
					// result therefore keeps tap order, not row order.
					if(selTemporals.contains(temporals.get(position))){
						selTemporals.remove(temporals.get(position));
					}else{
						selTemporals.add(temporals.get(position));
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		//多选模式下的确认按钮
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type==MULTI_SELECT){
					// Example: with leastSelNum 2 and one row ticked, a toast asks for at least 2
					// and the dialog stays open.
					if(selTemporals.size() < leastSelNum) {
						ToastUtil.showMsg(getContext(), "至少选择" + leastSelNum + "项");
						return;
					}else if(selCallback!=null){
						selCallback.onMultiSelFinish(selTemporals);
						dismiss();
					}
				}
			}
		});
		
		type_sort_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the order and its icon, then reloads the same lists so the adapter
				// re-sorts them. Ticks survive because they are matched by equality, not by
				// position.
				if (sortType == SortType.Desc){
					sortType = SortType.Asc;
					type_sort_img.setImageResource(R.drawable.select_time_rise);
				}else {
					sortType = SortType.Desc;
					type_sort_img.setImageResource(R.drawable.select_time_drop);
				}
				//当排序按钮点击的时候 重新排序
				adapter.updataDatasAndSelStrs(temporals,selTemporals);
			}
		});
	}
	
	/**
	 * 将dialog的边距设置为0
	 * @param window
	 */
    private void billPadding(Window window) {
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dlg_typeselect);
		initView();
	}
	
	/**
	 * type_sort_img is only found in initView, so this works only after the dialog has been shown
	 * once.
	 */
	public void setShowSortImg(boolean isShow){
		type_sort_img.setVisibility(isShow?View.VISIBLE:View.GONE);
	}
	
	public void setTitle(String titleStr){
		if(title!=null){
			title.setText(titleStr);
		}
	}
	
	public void setType(int type,List<AnalyzeTypeTemporal> selData,List<AnalyzeTypeTemporal> data) {
		setType(type, selData, data, 0);
	}
	
	/**
	 * @param leastSelNum 多选时，可支持的最少选择个数
	 */
	public void setType(int type,List<AnalyzeTypeTemporal> selData,List<AnalyzeTypeTemporal> data, int leastSelNum) {
		// Call this before the first show, since onCreate reads these fields. data is later sorted
		// in place, and selData is edited in place by taps.
		this.type=type;
		this.selTemporals=selData;
		this.temporals=data;
		this.leastSelNum = leastSelNum;
	}
	
	class CloudTemporalAdapter extends BaseAdapter {
		
		private List<AnalyzeTypeTemporal> temporalList = new ArrayList<>();
		private List<AnalyzeTypeTemporal> selTemporals;

		@Override
		public int getCount() {
			return temporalList.size();
		}

		@Override
		public Object getItem(int position) {
			return temporalList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse their ViewHolder tag. That is why background, colors, tick and
			// divider are all set again on every call.
			CloudTemporalAdapter.ViewHolder holder;
			if(convertView==null){
				convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_temporal, parent,false);
				holder=new CloudTemporalAdapter.ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder=(CloudTemporalAdapter.ViewHolder)convertView.getTag();
			}
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			String formatTemporal = CloudUtil.getFormatTemporal(temporalList.get(position).time, temporalList.get(position).displayFormat);
			holder.tv_str.setText(StringUtil.getString(formatTemporal, "null", ""));
			if(selTemporals!=null&&selTemporals.contains(temporalList.get(position))){
				holder.tv_str.setTextColor(parent.getContext().getResources().getColor(R.color.blue2));
				holder.iv_tick.setImageResource(R.drawable.icon_check_rec_sel);
			}else{
				holder.tv_str.setTextColor(parent.getContext().getResources().getColor(R.color.normal_text_color));
				holder.iv_tick.setImageResource(R.drawable.icon_check_rec_normal);
			}
			// The divider is hidden only under the last row; with 3 rows, positions 0 and 1 show
			// it and 2 does not.
			if (position != temporalList.size() - 1){
				holder.dividerView.setVisibility(View.VISIBLE);
			}else {
				holder.dividerView.setVisibility(View.GONE);
			}

			// This overrides the text color chosen above, so a ticked but disabled row shows gray
			// text with the checked icon.
			if (temporalList.get(position).isEnabled){
				convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.white));
			}else {
				convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.system_bg));
				holder.tv_str.setTextColor(parent.getContext().getResources().getColor(R.color.color_gray_999999));
			}

			return convertView;
		}
		
		class ViewHolder {
			
			private TextView tv_str;
			private ImageView iv_tick;
			private View dividerView;
			public ViewHolder(View itemView) {
				tv_str=(TextView)itemView.findViewById(R.id.item_temporal_tv);
				iv_tick=(ImageView)itemView.findViewById(R.id.item_temporal_tick);
				dividerView = itemView.findViewById(R.id.item_temporal_divider);
			}
		}
		
		/**
		 * Sorts before notifying the list. The sort acts on the dialog's temporals field, which
		 * both callers pass as datas, so the rows appear in the order the sort leaves.
		 */
		public void updataDatasAndSelStrs(List<AnalyzeTypeTemporal> datas, List<AnalyzeTypeTemporal> selTemporals){
			this.temporalList=datas;
			this.selTemporals = selTemporals;
			if (sortType == SortType.Desc){
				Collections.sort(temporals, new Comparator<AnalyzeTypeTemporal>() {
					@Override
					public int compare(AnalyzeTypeTemporal first, AnalyzeTypeTemporal second) {
						// Compares at day precision through formatData. A later day against an
						// earlier one gives a positive difference, so -1 puts the later day first.
						// Two times on the same day compare equal and keep their relative order,
						// because Collections.sort is stable.
						long diff = Long.parseLong(formatData(first.time)) - Long.parseLong(formatData(second.time));
						if (diff > 0)return -1;
						if (diff < 0)return 1;
						return 0;
					}
				});
			}else {
				Collections.sort(temporals, new Comparator<AnalyzeTypeTemporal>() {
					@Override
					public int compare(AnalyzeTypeTemporal first, AnalyzeTypeTemporal second) {
						long diff = Long.parseLong(formatData(first.time)) - Long.parseLong(formatData(second.time));
						if (diff < 0)return -1;
						if (diff > 0)return 1;
						return 0;
					}
				});
			}
			notifyDataSetChanged();
		}
	}
}
