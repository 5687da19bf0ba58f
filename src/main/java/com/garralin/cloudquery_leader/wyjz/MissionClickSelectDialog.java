/*
 * Shows a title-less dialog that lists missions by their display number. Tapping a row dismisses
 * the dialog and hands the mission at that position to the listener set through
 * setOnChoiceDialogListener. That listener must be set before a row is tapped, and setWH can size
 * the window as fractions of the screen.
 */
package com.garralin.cloudquery_leader.wyjz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;

import java.util.List;

public class MissionClickSelectDialog extends Dialog
{
	private Context context;
	private OnChoiceDialogListener onDialogListener;
	private List<Mission> m_listMissions;

	public MissionClickSelectDialog(Context context, List<Mission> list)
	{
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		m_listMissions = list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_overlay);

		TextView tv = (TextView) findViewById(R.id.dlg_logoff_btn_cancel);
		tv.setText("请选择编号");

		ListView mListview = (ListView) findViewById(R.id.lv);
		mListview.setAdapter(new MyAdapter());

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				dismiss();

				// The mission list is indexed by position directly, because the adapter's getItem
				// returns null.
				onDialogListener.choice(m_listMissions.get(position));
			}
		});
	}

	/**
	 * The row count follows the list given to the constructor, with null treated as empty. Each
	 * row is inflated anew and shows one 18-size line, ellipsized at the end.
	 */
	private class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return m_listMissions == null ? 0 : m_listMissions.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View bg = LayoutInflater.from(context).inflate(R.layout.item_areasel, null);

			TextView mView = (TextView) bg.findViewById(R.id.item_areasel_tv);
			mView.setMaxLines(1);
			mView.setEllipsize(TextUtils.TruncateAt.END);
			mView.setTextSize(18);
			mView.setText(StringUtil.getString(WyjzUtil.getMissionShowBh(m_listMissions.get(position)), ""));
			return bg;
		}
	}

	// 设置点击事件监听器
	public void setOnChoiceDialogListener(OnChoiceDialogListener onDialogListener)
	{
		this.onDialogListener = onDialogListener;
	}

	/**
	 * 点击监听器
	 */
	public interface OnChoiceDialogListener
	{
		void choice(Mission m);
	}

	/**
	 * Multiplies the default display size by the given fractions; for example, w 0.8 on a screen
	 * 1080 pixels wide gives a width of 864. The context passed to the constructor must be an
	 * Activity because of the cast.
	 */
	public void setWH(Double w, Double h)
	{
		Window dialogWindow = this.getWindow();
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用

		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.height = (int) (d.getHeight() * h); // 高度按屏幕高度的比例设置
		p.width = (int) (d.getWidth() * w); // 宽度按屏幕宽度的比例设置
		dialogWindow.setAttributes(p);
	}

}
