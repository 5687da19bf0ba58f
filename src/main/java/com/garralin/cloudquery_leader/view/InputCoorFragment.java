/*
 * Shows a full-screen dialog where the user types coordinate pairs or fills them in from a picked
 * .txt or .shp file, then passes the confirmed string to an OnDrawClickListener. On confirm, typed
 * pairs are split on commas and spaces. If the first pair's integer part is longer than three
 * digits, every pair is read as a zoned Gauss coordinate and converted with
 * GeoTransform.gk2Geographic; otherwise the text is passed on as typed. Imported geometries are
 * read by ShpTxtUtils and written back into the edit box, so they go through the same confirm
 * path. setContext must be called before the dialog is shown; without a listener, confirm stops
 * after validation.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.view.EditTextWithScrollView;
import com.garralin.cloudquery_leader.util.ContentUriUtil;
import com.garralin.cloudquery_leader.util.GeoTransform;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ShpTxtUtils;
import com.garralin.cloudquery_leader.util.SoftInputUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jcodec.common.StringUtils;

public class InputCoorFragment extends DialogFragment {

	/**
	 * Set only through setContext and never taken from the fragment itself; the progress dialog,
	 * dismiss, onResume and the file readers all use it.
	 */
	private Context mContext;
	private View backGroup;
	private View confirmGroup;
	private View addshpOrTxt_group;//导入shp或txt
	private EditTextWithScrollView et_group;
	/**
	 * Passed to startActivityForResult by the import button and matched again in onActivityResult.
	 */
	protected static final int FILE_SELECT_CODE = 0;//文件选择
	private OnDrawClickListener mOnDrawClickListener;
	private ProgressDialog progressDialog;

	/**
	 * Called from onCreateView for each inflated view; the edit box takes focus so typing starts
	 * there.
	 */
	private void initView(View view) {
		backGroup = view.findViewById(R.id.back_group);
		confirmGroup = view.findViewById(R.id.title_right_group);
		addshpOrTxt_group = view.findViewById(R.id.tv_addshpOrTxt_group);
		et_group = (EditTextWithScrollView) view.findViewById(R.id.et_group);
		et_group.setFocusable(true);
		et_group.setFocusableInTouchMode(true);
		et_group.requestFocus();

		backGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		confirmGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String lastCode = "";
				// Blank or whitespace-only input stops here with a prompt, and nothing is drawn.
				if (et_group.getText() != null && !et_group.getText().toString().trim().equals("")) {
					// Strips every m or M and every line break, turns non-breaking spaces into
					// plain ones and collapses runs of 2 to 99 spaces into one, so "500000.0m
					// 4000000.0m" becomes "500000.0 4000000.0".
					String coord = et_group.getText().toString().trim().replaceAll("m", "").replaceAll("M", "")
							.replaceAll("\\n", "").replaceAll("\\r", "").replaceAll("\u00A0", " ").replaceAll("( ){2,99}", " ");
					String[] coordGroup = coord.split(",");
					StringBuilder gkCoordStr = new StringBuilder();
					for (String string : coordGroup) {//判断是否为高斯坐标
						// Each comma-separated piece must split on single spaces into exactly two
						// tokens; anything else, such as three values, shows the format error and
						// aborts the whole confirm.
						String[] point = string.trim().split(" ");
						if (point.length == 2) {
							// Only the first token's integer digits choose the mode: "113.25" has
							// three and is not Gauss, while "38500000.5" has eight and is.
							String gaoCoord0 = point[0].split("\\.")[0];//判断是否为高斯坐标：整数位数多余三位为高斯坐标
							if (gaoCoord0.trim().length() > 3) {
								String zone = "";
								String x = "";
								String y = "";
								// The token whose integer part has exactly 8 digits carries the
								// zone in its first two characters and x in the rest, and the
								// other token is y; "38500000.0 4000000.0" gives zone 38, x
								// "500000.0" and y "4000000.0".
								if (point[0].split("\\.")[0].length() == 8) {//x
									zone = point[0].substring(0, 2);
									x = point[0].substring(2);
								} else {
									y = point[0];
								}

								// If both tokens have 8 digits, the second overwrites zone and x,
								// y stays empty, and parsing it lands in the catch below; if
								// neither has 8 digits, x is empty and the pair is rejected here.
								if (point[1].split("\\.")[0].length() == 8) {//y
									zone = point[1].substring(0, 2);
									x = point[1].substring(2);
								} else {
									if (!TextUtils.isEmpty(x)) {
										y = point[1];
									} else {
										ToastUtil.showMsgInCenterShort(v.getContext(), "坐标格式不正确");
										return;
									}
								}

								try {//高斯坐标解析
									Coordinate coordinate = new Coordinate(Double.parseDouble(x), Double.parseDouble(y));
									coordinate = GeoTransform.gk2Geographic(coordinate, Integer.parseInt(zone));
									// Each converted pair is appended as "x y,", so the finished
									// string keeps a trailing comma that the later trim does not
									// remove.
									gkCoordStr.append(coordinate.x + " " + coordinate.y + ",");
								} catch (NumberFormatException e) {
									ToastUtil.showMsgInCenterShort(v.getContext(), "坐标格式不正确");
									return;
								}
							} else if (gkCoordStr.length() > 0) {
								ToastUtil.showMsgInCenterShort(v.getContext(), "坐标格式不正确");
								return;
							} else {
								//非高斯坐标，直接使用输入内容
								break;
							}
						} else {
							ToastUtil.showMsgInCenterShort(v.getContext(), "坐标格式不正确");
							return;
						}
					}

					// Without conversion the listener gets the original trimmed text, with its
					// units, line breaks and extra spaces still in it, not the normalized coord
					// string.
					lastCode = et_group.getText().toString().trim();
					if (gkCoordStr.length() > 0) {
						lastCode = gkCoordStr.toString().trim();
					}

					if (mOnDrawClickListener != null) {
						// The progress dialog is created only the first time and shown on every
						// draw. dismiss or dismissDialog closes it.
						if (progressDialog == null) {
							progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
							progressDialog.setTitle("正在绘制...");
						}
						progressDialog.show();
						// The anonymous Runnable can only capture an effectively final local,
						// hence the copy.
						final String finalLastCode = lastCode;
						// The listener call is wrapped in a Runnable and handed to
						// ThreadUtil.runOnSubThreadC instead of being made inside this click
						// handler.
						ThreadUtil.runOnSubThreadC(new Runnable() {
							@Override
							public void run() {
								mOnDrawClickListener.onDrawClicked(finalLastCode);
							}
						});
					}
				} else {
					ToastUtil.showMsgInCenterShort(v.getContext(), "请输入坐标");
				}
			}
		});

		addshpOrTxt_group.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any file type can be picked here; the extension check happens only in
				// onActivityResult.
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");//无类型限制
				startActivityForResult(intent, FILE_SELECT_CODE);
			}
		});
	}

	/**
	 * Writes geometries in the format the confirm button reads: points as "x y" joined by commas,
	 * geometries joined by semicolons. A closing point equal to the first is dropped, so the ring
	 * (0,0),(1,0),(1,1),(0,0) becomes "0.0 0.0,1.0 0.0,1.0 1.0". A null or empty list leaves the
	 * current text untouched.
	 */
	private void setEtGroupText(List<Geometry> geometryList){
		if(geometryList != null && geometryList.size() > 0){
			String groupStr = "";
			for (Geometry g:geometryList) {
				// A semicolon goes only between geometries, never before the first one.
				if (!StringUtils.isEmpty(groupStr) && !groupStr.endsWith(";")) {
					groupStr += ";";
				}
				for (int i = 0; i < g.getNumPoints(); i++) {
					Coordinate coordinate = g.getCoordinates()[i];
					// x and y are compared exactly, so only a closing point identical to the first
					// is skipped.
					if(i == g.getNumPoints() - 1 && (g.getCoordinates()[0].x == coordinate.x && g.getCoordinates()[0].y == coordinate.y)){
						continue;
					}
					groupStr += coordinate.x + " " + coordinate.y + ",";
				}
				// Removes each geometry's last comma so the next separator follows a point
				// directly.
				if(groupStr.endsWith(",")){
					groupStr = groupStr.substring(0, groupStr.length() - 1);
				}
			}
			et_group.setText(groupStr);
		}
	}

	/**
	 * Closes the progress dialog, hides the keyboard when a text view holds focus, then closes the
	 * fragment; dismissDialog does only the first step.
	 */
	@Override
	public void dismiss() {
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		//退出将输入法收起来
		if (getDialog() != null) {
			View localView = getDialog().getCurrentFocus();
			if (localView instanceof TextView) {
				// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
				InputMethodManager localInputMethodManager = (InputMethodManager) mContext.getSystemService("input_method");
				if (localInputMethodManager != null) {
					localInputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 0);
				}
			}
		}
		super.dismiss();
	}

	//手动关闭dialog不关闭输入法
	public void dismissDialog(){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	/**
	 * Uses the context passed in, not the mContext field.
	 */
	public void hideSoftInput(Context mContext) {
		SoftInputUtil.hideSoftInput(mContext,et_group);
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		// With a transparent background and MATCH_PARENT in both directions, the window fills the
		// screen and only the inflated layout draws.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getDialog().getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Null data is ignored; resultCode is only printed, never checked.
		if (requestCode == FILE_SELECT_CODE && data != null) {
			System.out.println(resultCode);
			if (data.getData() != null) {
				String path = ContentUriUtil.getPathByOS(mContext, data.getData());
				// The type is the text after the last dot, compared case-sensitively: "roads.shp"
				// passes, while "roads.SHP" or a path without a dot is rejected.
				String[] name = path.split("\\.");
				String type = name[name.length - 1];
				if (!type.equals("txt") && !type.equals("shp")) {
					ToastUtil.showMsg(mContext, "不支持的文件类型");
					return;
				} else {
					File file = new File(path);
					// A path that does not resolve to an existing file shows an error, and nothing
					// is read.
					if (file.exists()) {
						if (file.getName().endsWith(".txt")) {
							// The text reader returns a map whose "geometryList" entry holds the
							// geometries; both readers get true as their second argument.
							Map<String,Object> dataMap = ShpTxtUtils.readTxtFile(file, true);
							List<Geometry> geometryList = (List<Geometry>)dataMap.get("geometryList");
							setEtGroupText(geometryList);
						}else if (file.getName().endsWith(".shp")) {
							List<Geometry> geometryList = ShpTxtUtils.readShpFile(file,true);
							setEtGroupText(geometryList);
						}
					} else {
						ToastUtil.showMsg(mContext, "文件不存在");
						return;
					}
				}
			} else {
				// Several picked items arrive as ClipData instead of a single Uri; the last file
				// whose name ends in "shp" is read, and with none the result is dropped silently.
				ClipData clip = data.getClipData();
				if (clip != null) {
					List<File> list = new ArrayList<File>();
					long time = System.currentTimeMillis();
					long time2 = Math.round(1000 * (1 + Math.random()));
					File relFile = null;
					for (int i = 0; i < clip.getItemCount(); i++) {
						ClipData.Item item = clip.getItemAt(i);
						Uri uri = item.getUri();
						String path = ContentUriUtil.getPathByOS(mContext, uri);
						File file = new File(path);
						list.add(file);
						// This test has no dot, so a name like "roadshp" is chosen here and then
						// refused as unsupported below.
						if (file.getName().endsWith("shp")) {
							relFile = file;
						}
					}

					if (relFile == null) {
						return;
					}
					if (!relFile.getName().endsWith(".shp")) {
						ToastUtil.showMsg(mContext, "不支持的文件类型");
					}else {
						List<Geometry> geometryList = ShpTxtUtils.readShpFile(relFile,true);
						setEtGroupText(geometryList);
					}
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Receives the confirmed string: converted Gauss pairs or the typed text as entered.
	 */
	public interface OnDrawClickListener{
		void onDrawClicked(String code);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { //关于dialog的参数设置参照onActivityCreated()
		// requestFeature has to come before the dialog's content is set, which DialogFragment does
		// after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// With a null parent the root's layout_ attributes are not applied; the window size is set
		// in onActivityCreated instead.
		View v = inflater.inflate(R.layout.layout_input_coordinate_group, null);
		getDialog().getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        initView(v);
		return v;
    }

	@Override
	public void onResume() {
		super.onResume();
		// The Handler uses the looper of the thread running onResume, and the keyboard is
		// requested 300 ms later on each resume.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run(){
				showSoftInput(mContext);
			}
		}, 300);

	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	public void setOnDrawClickListener(OnDrawClickListener mOnDrawClickListener) {
		this.mOnDrawClickListener = mOnDrawClickListener;
	}

	public void showSoftInput(Context mContext) {
		SoftInputUtil.showSoftInput(mContext,et_group);
	}
}
