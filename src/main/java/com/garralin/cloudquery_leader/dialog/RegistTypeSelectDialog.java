/*
 * A list dialog pinned to the bottom of the screen lets the user pick one or several strings.
 * setType must be called before the dialog is first shown, because onCreate builds the views and
 * the adapter from type, datas and selStrs; setSelCallback supplies the receiver. The dialog and
 * its adapter keep the same list objects passed to setType, so toggling items edits the caller's
 * selStrs in place and the adapter redraws the ticks from it. Single mode reports the tapped item
 * and closes shortly after. Multi mode toggles items and hands the whole list to the callback when
 * finish is pressed.
 */
package com.garralin.cloudquery_leader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类型选择框
 */
public class RegistTypeSelectDialog extends Dialog {


	/**
	 * Single mode calls onSelCallback with the tapped position and text. Multi mode calls
	 * onMultiSelFinish with the current selection list.
	 */
	public interface ISelCallback{

		public void onSelCallback(int index,String item);
		public void onMultiSelFinish(List<String> selItems);
	}
	public ISelCallback selCallback;

	private ListView lv;
	private TypeSelectAdapter adapter;
	private TextView title; //标题
	private TextView finishBtn; //多选框中的完成按钮
	private TextView cancleBtn; //取消按钮
	private View operate_divider; //操作按钮分割线

	private List<String> datas;//需要展示的数据项
	private List<String> selStrs; //需要选中的数据项
	public static final int SINGE_SELECT = -1; //单选
	public static final int MULTI_SELECT = 1; //多选
	private int type; //所要显示的模式， 目前就单选、多选两种模式
	private int leastSelNum = 0; //最少选择数

	public RegistTypeSelectDialog(Context context) {
		super(context);
		init();
	}

	public RegistTypeSelectDialog(Context context, int themeResId) {
		super(context, themeResId);
		init();
	}

	public RegistTypeSelectDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	/**
	 * Runs from every constructor, before any content exists. The title feature has to be dropped
	 * before setContentView, and the window is pinned to the bottom at full width with its padding
	 * removed, so it spans the screen from edge to edge.
	 */
	private void init(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
	}

	private void initView(){
		title = findViewById(R.id.dlg_typesel_title);
		finishBtn = findViewById(R.id.dlg_typesel_finish);
		lv = findViewById(R.id.dlg_typesel_content);
		operate_divider = findViewById(R.id.dlg_typesel_operate_divider);
		cancleBtn = findViewById(R.id.dlg_typesel_cancel);

		//取消按钮的点击事件
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegistTypeSelectDialog.this.cancel();
			}
		});

		// Single mode has no finish step, so the finish button and its divider are hidden.
		if(type == SINGE_SELECT)
		{
			finishBtn.setVisibility(View.GONE);
			operate_divider.setVisibility(View.GONE);
		}
		else
		{
			finishBtn.setVisibility(View.VISIBLE);
		}

		adapter = new TypeSelectAdapter();
		adapter.updataDatasAndSelStrs(datas, selStrs);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The highlight lasts only until the next redraw, because getView paints each row
				// white again.
				view.setBackgroundColor(Color.parseColor("#E9E9EB")); //设置点击时的颜色（item背景色）
				if(type == SINGE_SELECT)
				{
					if(selCallback!=null)
					{
						// In single mode the selection is replaced rather than added to, so at
						// most one item is ticked. The list changes only when a callback is set.
						if(selStrs.size()!=0)
						{
							selStrs.clear();
						}
						selStrs.add(datas.get(position));
						adapter.notifyDataSetChanged();
						selCallback.onSelCallback(position,datas.get(position));
					}

					// 延迟200ms关闭对话框
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							RegistTypeSelectDialog.this.cancel();
						}
					},200);
				}
				else if(type == MULTI_SELECT)
				{
					// Toggles by value: tapping a selected string removes it, and tapping any
					// other string adds it. Duplicate strings in datas share one tick state.
					if(selStrs.contains(datas.get(position)))
					{
						selStrs.remove(datas.get(position));
					}
					else
					{
						selStrs.add(datas.get(position));
					}
					adapter.notifyDataSetChanged();
				}
			}
		});

		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type == MULTI_SELECT)
				{
					// With the default leastSelNum of 0 this check never blocks. With 2 and only
					// one pick, a toast asks for at least 2 items and the dialog stays open.
					if(selStrs.size()<leastSelNum) //查看有没有选择高于最少选择数目的选项
					{
						ToastUtil.showMsg(getContext(), "至少选择" + leastSelNum + "项");
						return;
					}

					if(selCallback!=null)
					{
						selCallback.onMultiSelFinish(selStrs);
                        RegistTypeSelectDialog.this.dismiss();
					}
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_typeselect);
		initView();
	}


	public void setSelCallback(ISelCallback _selCallback)
	{
		selCallback = _selCallback;
	}

	/**
	 * title is looked up only in onCreate, so calling this before the dialog is created leaves the
	 * text unset.
	 */
	public void setTitle(String _title)
	{
		if(title != null)
			title.setText(_title);
	}

	public void setType(int _type, List<String> _selStrs, List<String> _datas) {
		setType(_type,_selStrs,_datas,0);
	}
	/**
	 * 设置选择框的模式
	 * @param _type 参数可能的值有: SINGE_SELECT以及MULTI_SELECT, -1表示单选，1表示多选
	 * @param _selStrs 之前选择过的数据
	 * @param _datas 所要展示的数据
	 */
	public void setType(int _type, List<String> _selStrs, List<String> _datas,int _leastSelNum)
	{
		// _leastSelNum is the minimum count that the finish button requires in multi mode. Both
		// lists are stored by reference, not copied.
		type = _type;
		selStrs = _selStrs;
		datas = _datas;
		leastSelNum = _leastSelNum;
	}

	/**
	 * 自定义选择框适配器
	 */
	class TypeSelectAdapter extends BaseAdapter {

		/**
		 * Starts empty, so getCount returns 0 until updataDatasAndSelStrs supplies the dialog's
		 * lists.
		 */
		private List<String> strList = new ArrayList<>();
		private List<String> selStrs;

		@Override
		public int getCount() {
			return strList.size();
		}

		@Override
		public Object getItem(int position) {
			return strList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		class ViewHolder{
			private TextView tv_str;
			private ImageView iv_tick;
			private View dividerView;

			public ViewHolder(View itemView){
				tv_str = itemView.findViewById(R.id.item_typesel_tv);
				iv_tick = itemView.findViewById(R.id.item_typesel_tick);
				dividerView = itemView.findViewById(R.id.item_typesel_divider);
			}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through ViewHolder tags, so every visual property (background,
			// text colour, tick and divider) must be set again on each call.
			ViewHolder viewholder = null;
			if(convertView == null)
			{
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_typeselect,parent, false);
				viewholder = new ViewHolder(convertView);
				convertView.setTag(viewholder);
			}
			else{
				viewholder = (ViewHolder)convertView.getTag();
			}
			convertView.setBackgroundColor(Color.parseColor("#ffffff")); //item背景色
			// Item text is parsed as HTML, so markup in datas is rendered. The raw string is still
			// what gets matched against selStrs.
			viewholder.tv_str.setText(Html.fromHtml(strList.get(position)));

			if(selStrs!=null && selStrs.contains(strList.get(position)))
			{
				viewholder.tv_str.setTextColor(parent.getContext().getResources().getColor(R.color.blue2));
				viewholder.iv_tick.setVisibility(View.VISIBLE);
			}
			else
			{
				viewholder.tv_str.setTextColor(parent.getContext().getResources().getColor(R.color.normal_text_color));
				viewholder.iv_tick.setVisibility(View.GONE);
			}

			// Every row except the last shows a divider.
			if(position != strList.size() - 1)
				viewholder.dividerView.setVisibility(View.VISIBLE);
			else
				viewholder.dividerView.setVisibility(View.GONE); //最下面的item不需要有分割线

			return convertView;
		}

		public void updataDatasAndSelStrs(List<String> _datas, List<String> _selStrs)
		{
			strList = _datas;
			selStrs = _selStrs;
			notifyDataSetChanged();
		}

	}

}
