/*
 * Shows a bottom-anchored, full-width list dialog whose title and items depend on one of seven
 * type codes. Callers set the type, the preselected text and the callback before the first show,
 * because onCreate builds the views and picks the list only once. When a row is clicked, the
 * handler finds the adapter and list for the same type, marks the row, and reports its index and
 * text to the callback. It then cancels the dialog after a short delay. Each type has its own list
 * and adapter fields, filled the first time that type is shown.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.regist.adapter.TypeSelectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表框
 */

public class TypeSelectDialog extends Dialog {
	/**
	 * Codes passed to setType; any other value sets no adapter, so the list stays empty.
	 */
	public static final int TYPE_USER = 1; // 用户类型选择框
	public static final int TYPE_DEVICE = 2; // 设备类型选择框
	public static final int TYPE_BGFW = 3; // 变更范围选择框
	public static final int TYPE_BZ = 4; // 严重程度
	public static final int TYPE_QUESTION = 5; // 问题类型
	public static final int TYPE_QUICKSNAP = 6; // 快拍类型
	public static final int TYPE_CLOUD_PEPORT = 7; // 错误类型

	/**
	 * Read both in initView and in the click handler, so the shown list and the reported list
	 * always match.
	 */
	private int type;
	/**
	 * May be null, in which case a click only highlights the row and closes the dialog.
	 */
	public ISelCallback selCallback;
	private LinearLayout dlg_typesel_operate;
	private TextView title;
	private TextView cancleBtn;
	private ListView lv;
	private List<String> userTypes = new ArrayList<>();
	private TypeSelectAdapter userTypeAdapter;
	private List<String> deviceTypes = new ArrayList<>();
	private TypeSelectAdapter deviceTypeAdapter;
	private List<String> bgfwTypes = new ArrayList<>();
	private List<String> bzTypes = new ArrayList<>();
	private List<String> questionTypes = new ArrayList<>();
	private TypeSelectAdapter bgfwAdapter;
	private TypeSelectAdapter bzAdapter;
	private TypeSelectAdapter questionTypeAdapter;
	private TypeSelectAdapter quickSnapTypeAdapter;
	private TypeSelectAdapter cloudReportAdapter;
	private List<String> quickSnapTypes = new ArrayList<>();
	private List<String> cloudReportTypes = new ArrayList<>();

	/**
	 * Text of the entry to show as already chosen; handed to the active adapter through setSelStr.
	 */
	private String selStr;
	/**
	 * Labels for TYPE_BZ in list order, so the reported index is the position in this array.
	 */
	private final String[] strBzList = { "一般", "中等", "严重" };

	public static interface ISelCallback {
		public void onSelCallback(int selIdx, String selStr);
	}

	public TypeSelectDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public TypeSelectDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public TypeSelectDialog(Context context) {
		super(context);
		init();
	}

	/**
	 * Runs from every constructor, before onCreate, because the title feature must be requested
	 * before any content is set. The window is pinned to the bottom with no decor padding, at full
	 * width and content height.
	 */
	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setGravity(Gravity.BOTTOM);
		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		window.setAttributes(lp);
	}

	/**
	 * Depends on setContentView having run in onCreate; the operate bar is hidden so only the
	 * title, list and cancel button remain.
	 */
	private void initView() {
		dlg_typesel_operate = (LinearLayout) findViewById(R.id.dlg_typesel_operate);
		dlg_typesel_operate.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.dlg_typesel_title);
		lv = (ListView) findViewById(R.id.dlg_typesel_content);
		cancleBtn = (TextView) findViewById(R.id.dlg_typesel_cancel);
		// Goes through cancel(), so an OnCancelListener given to the constructor also fires.
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.setBackgroundColor(Color.parseColor("#E9E9EB"));
				// Each branch updates its adapter's selected index and reports the entry at the
				// same position, e.g. TYPE_BZ at position 2 reports strBzList[2].
				if (selCallback != null) {
					if (type == TYPE_USER) {
						userTypeAdapter.setSelIndex(position);
						selCallback
								.onSelCallback(position, userTypes.get(position));
					} else if (type == TYPE_DEVICE) {
						deviceTypeAdapter.setSelIndex(position);
						selCallback.onSelCallback(position,
								deviceTypes.get(position));
					} else if (type == TYPE_BGFW) {
						bgfwAdapter.setSelIndex(position);
						selCallback
								.onSelCallback(position, bgfwTypes.get(position));
					} else if (type == TYPE_BZ) {
						bzAdapter.setSelIndex(position);
						selCallback
								.onSelCallback(position, bzTypes.get(position));
					} else if (type == TYPE_QUESTION) {
						questionTypeAdapter.setSelIndex(position);
						selCallback.onSelCallback(position, questionTypes.get(position));
					} else if (type == TYPE_QUICKSNAP) {
						quickSnapTypeAdapter.setSelIndex(position);
						selCallback.onSelCallback(position, quickSnapTypes.get(position));
					}else if (type == TYPE_CLOUD_PEPORT) {
						cloudReportAdapter.setSelIndex(position);
						selCallback.onSelCallback(position, cloudReportTypes.get(position));
					}
				}

				// Closing is posted 200 ms later on a Handler for the current (UI) thread, so the
				// highlighted row stays on screen until then; it runs even when no callback is
				// set.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						cancel();
					}
				}, 200);

			}
		});
		// Each branch sets the title and fills its list only while its adapter is still null, so
		// the list is never appended twice. It then passes selStr and attaches the adapter.
		if (type == TYPE_USER) {
			title.setText("用户类型");
			if (userTypeAdapter == null) {
				// 初始化用户类型列表
				for (int i = 0; i < 2; i++) {
					userTypes.add(PubDef.UserTypeDef.UserTypeCodeToStr(i + 1));
				}
				userTypeAdapter = new TypeSelectAdapter(userTypes);
			}
			userTypeAdapter.setSelStr(selStr);
			lv.setAdapter(userTypeAdapter);
		} else if (type == TYPE_DEVICE) {
			title.setText("设备类型");
			if (deviceTypeAdapter == null) {
				// 初始化设备类型列表
				for (int i = 0; i < 2; i++) {
					deviceTypes.add(PubDef.DeviceTypeDef.DeviceTypeCodeToStr(i + 1));
				}
				deviceTypeAdapter = new TypeSelectAdapter(deviceTypes);
			}
			deviceTypeAdapter.setSelStr(selStr);
			lv.setAdapter(deviceTypeAdapter);
		} else if (type == TYPE_BGFW) {
			title.setText("变更范围情况");
			if (bgfwAdapter == null) {
				// 初始化变更范围列表
				for (int i = 0; i < 2; i++) {
					bgfwTypes.add(PubDef.Bgfw.BgfwCodeToStr(i + 1));
				}
				bgfwAdapter = new TypeSelectAdapter(bgfwTypes);
			}
			bgfwAdapter.setSelStr(selStr);
			lv.setAdapter(bgfwAdapter);
		} else if (type == TYPE_BZ) {
			title.setText("严重程度");
			if (bzAdapter == null) {
				// 初始化严重程度列表
				for (int i = 0; i < strBzList.length; i++) {
					bzTypes.add(strBzList[i]);
				}
				bzAdapter = new TypeSelectAdapter(bzTypes);
			}
			bzAdapter.setSelStr(selStr);
			lv.setAdapter(bzAdapter);
		} else if (type == TYPE_QUESTION) {
			title.setText("问题类型");
			if (questionTypeAdapter == null) {
				// Holds exactly these four entries in this order, which fixes the index each one
				// reports.
				questionTypes.clear();
				questionTypes.add(getContext().getString(R.string.landtype_identify_str));
				questionTypes.add(getContext().getString(R.string.survey_jz_str));
				questionTypes.add(getContext().getString(R.string.database_develop_str));
				questionTypes.add(getContext().getString(R.string.zonghelei_str));
				questionTypeAdapter = new TypeSelectAdapter(questionTypes);
			}
			questionTypeAdapter.setSelStr(selStr);
			lv.setAdapter(questionTypeAdapter);
		}else if (type == TYPE_QUICKSNAP) {
			title.setText("快拍类型");
			if (quickSnapTypeAdapter == null) {
				quickSnapTypes.clear();
				quickSnapTypes.add("违法巡查");
				quickSnapTypes.add("日常变更");
				quickSnapTypes.add("调研检查");
				quickSnapTypes.add("宅基地审批");
				quickSnapTypes.add("其他");
				quickSnapTypeAdapter = new TypeSelectAdapter(quickSnapTypes);
			}
			quickSnapTypeAdapter.setSelStr(selStr);
			lv.setAdapter(quickSnapTypeAdapter);
		}else if(type == TYPE_CLOUD_PEPORT){
			title.setText("错误类型");
			// 查询结果报错类型
			if (cloudReportAdapter == null) {
				cloudReportTypes.clear();
				cloudReportTypes.add("未返回查询结果");
				cloudReportTypes.add("查询结果有误");
				cloudReportTypes.add("其他");
				cloudReportAdapter = new TypeSelectAdapter(cloudReportTypes);
			}
			cloudReportAdapter.setSelStr(selStr);
			lv.setAdapter(cloudReportAdapter);
		}
	}

	/**
	 * Runs once per dialog instance, on first show, so setType must be called before then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_typeselect);
		initView();
	}

	/**
	 * Only stores the values; it does not rebuild the list of a dialog that is already created.
	 */
	public void setType(int type, String selStr) {
		this.type = type;
		this.selStr = selStr;
	}

	public void setSelCallback(ISelCallback callback) {
		this.selCallback = callback;
	}

}
