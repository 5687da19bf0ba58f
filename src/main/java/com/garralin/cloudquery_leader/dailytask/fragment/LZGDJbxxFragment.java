/*
 * Shows and edits the basic fields of a TaskLzgdPrj: read-only text fields plus an mpjg choice and
 * an sffz choice, each picked from an action sheet. onCreateView binds the views (initView), fills
 * them from taskLzgdPrj and rebuilds the option lists (initData), then wires the pickers
 * (initClick). The chosen values live in mMpjg and m_Sffz; checkChange compares them with the
 * task, save writes them back, and ChangeFzListener reports each change. When GalleryDbManager
 * reports related records for the task and the picked id is not 1, a confirmation dialog sits
 * between the pick and the switch.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.ActionSheetDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class LZGDJbxxFragment extends BaseJbxxFragment {
	
	/**
	 * Options for the mpjg picker, rebuilt on each initData with ids 1 and 2; isSelect marks the
	 * option equal to the task's saved mpjg.
	 */
	private List<SelectBean> mpjgSelectList = new ArrayList<>();
	/**
	 * 是否分幢多个房屋的选项  1：分割为多个房屋，2：重新勾绘，3：使用下发图斑边界
	 */
	private List<SelectBean> sffzSelectList = new ArrayList<>();

	/**
	 * Five fixed options for the result picker, none preselected; picking one only updates mResult
	 * and tvResult.
	 */
	private List<SelectBean> resultSelectList = new ArrayList<>();


	private BaseFragment.OnKeyBoardLister onKeyBoardLister;
	private ActionSheetDialog dialog;
	private int mMpjg;//摸排结果
	private int m_Sffz;//是否分幢多个房屋
	/**
	 * Holds the display name of the chosen result option, not its id.
	 */
	private String mResult;

	/**
	 * Optional; every callback is null-checked before use.
	 */
	private ChangeFzListener changeFzListener;

	private ImageView ivFzNo,ivFzYes;
	private TextView tvMpjg,tvSffz,tvResult;

	private TextView tvTbbh,tvXzqmc,tvFwzl,tvTbmj;

	private View view_fz_no,view_fz_yes,viewMpjg,viewSffz,viewResult;

	/**
	 * Stays null when the constructor gets another TaskPrj subtype; initData then does nothing and
	 * checkChange returns false.
	 */
	private TaskLzgdPrj taskLzgdPrj;
	private Context mContext;
	private View rootView;
	/**
	 * Passed to getLzgdTbsNotMainSizeByPrjId on every mpjg or sffz pick.
	 */
	private StringBuffer strErr = new StringBuffer();

	public LZGDJbxxFragment() {
	}


	@SuppressLint({ "NewApi", "ValidFragment" })
	public LZGDJbxxFragment(TaskPrj taskPrj) {
		// The instanceof check also rejects null, leaving taskLzgdPrj unset.
		if (taskPrj instanceof TaskLzgdPrj) {
			this.taskLzgdPrj = (TaskLzgdPrj) taskPrj;
		}
	}

	/**
	 * Copies the task's saved values into the views and option lists; the view fields must already
	 * be bound by initView.
	 */
	private void initData(){
		if(taskLzgdPrj != null){
			tvTbbh.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getTbbh(), "null", ""));
			tvXzqmc.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getXzqmc(), "null", ""));
			tvFwzl.setText(StringUtil.getStringIgnoreCase(taskLzgdPrj.getFwzl(), "null", ""));

			// An empty area leaves tvTbmj unchanged; otherwise a parsed value of 12.3456 shows as
			// "12.35m²", and text equal to "null" becomes "" and falls back to the given default
			// 0.0, shown as "0.00m²".
			if (!TextUtils.isEmpty(taskLzgdPrj.getArea())) {
				NumberFormat nf = new DecimalFormat("##0.00");
				double area = StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdPrj.getArea(), "null", ""), 0.0);
				tvTbmj.setText(nf.format(area) + "m²");
			}

			m_Sffz = taskLzgdPrj.getSffz();
			// Sffz 0 clears both icons, 1 selects the yes icon and 2 the no icon; any other value,
			// such as 3, leaves the icons as they were.
			if (taskLzgdPrj.getSffz() == 0) {
				ivFzNo.setSelected(false);
				ivFzYes.setSelected(false);
			}else if (taskLzgdPrj.getSffz() == 1) {
				ivFzNo.setSelected(false);
				ivFzYes.setSelected(true);
			}else if (taskLzgdPrj.getSffz() == 2) {
				ivFzNo.setSelected(true);
				ivFzYes.setSelected(false);
			}


			mMpjg = taskLzgdPrj.getMpjg();
			// The sffz row is hidden by default and shown only when the saved mpjg is 1; if no
			// option matches (for example mpjg 0), tvMpjg keeps its old text.
			viewSffz.setVisibility(View.GONE);
			mpjgSelectList.clear();
			mpjgSelectList.add(new SelectBean(1, "属于摸排范围", 1 == mMpjg));
			mpjgSelectList.add(new SelectBean(2, "不属于摸排范围", 2 == mMpjg));
			for(SelectBean bean : mpjgSelectList){
				if(bean.isSelect){
					tvMpjg.setText(bean.name);
					if(1 == bean.id){
						viewSffz.setVisibility(View.VISIBLE);
					}else{
						viewSffz.setVisibility(View.GONE);
					}
					break;
				}
			}

			sffzSelectList.clear();

			// Type "FW" offers only ids 2 and 3, so a saved sffz of 1 matches nothing and tvSffz
			// keeps its old text.
			if ("FW".equals(taskLzgdPrj.getType())) {
				sffzSelectList.add(new SelectBean(2, "重新勾绘房屋边界", 2 == m_Sffz));
				sffzSelectList.add(new SelectBean(3, "使用下发图斑边界作为房屋边界", 3 == m_Sffz));
			}else {
				sffzSelectList.add(new SelectBean(1, "分割为多个房屋，分别勾绘边界", 1 == m_Sffz));
				sffzSelectList.add(new SelectBean(2, "重新勾绘房屋边界", 2 == m_Sffz));
				sffzSelectList.add(new SelectBean(3, "使用下发图斑边界作为房屋边界", 3 == m_Sffz));
			}
			// There is no break here, but the ids are distinct, so at most one option matches.
			for(SelectBean bean : sffzSelectList){
				if(bean.isSelect){
					tvSffz.setText(bean.name);
				}
			}
			// 比对结果 1：设施农用地，2：临时用地，3：已拆除，4：伪变化，5：其他

			resultSelectList.clear();
			resultSelectList.add(new SelectBean(1, "设施农用地", false));
			resultSelectList.add(new SelectBean(2, "临时用地", false));
			resultSelectList.add(new SelectBean(3, "已拆除", false));
			resultSelectList.add(new SelectBean(4, "伪变化", false));
			resultSelectList.add(new SelectBean(5, "其他", false));

			// Runs after the mpjg loop, so for type "FW" both rows end up hidden whatever that
			// loop set.
			if( "FW".equals(taskLzgdPrj.getType())){
				viewMpjg.setVisibility(View.GONE);
				viewSffz.setVisibility(View.GONE);

			}
		}
	}

	/**
	 * Must run before initData and initClick, which dereference these fields.
	 */
	private void initView(){
		tvTbbh = (TextView) rootView.findViewById(R.id.tvTbbh);
		tvXzqmc = (TextView) rootView.findViewById(R.id.tvXzqmc);
		tvFwzl = (TextView) rootView.findViewById(R.id.tvFwzl);
		tvTbmj = (TextView) rootView.findViewById(R.id.tvTbmj);
		view_fz_no = rootView.findViewById(R.id.view_fz_no);
		view_fz_yes = rootView.findViewById(R.id.view_fz_yes);


		ivFzNo = (ImageView) rootView.findViewById(R.id.iv_fz_no);
		ivFzYes = (ImageView) rootView.findViewById(R.id.iv_fz_yes);


		viewMpjg = rootView.findViewById(R.id.viewMpjg);
		viewSffz = rootView.findViewById(R.id.viewSffz);
		viewResult = rootView.findViewById(R.id.viewResult);

		tvMpjg = (TextView) rootView.findViewById(R.id.tvMpjg);
		tvSffz = (TextView) rootView.findViewById(R.id.tvSffz);
		tvResult = (TextView) rootView.findViewById(R.id.tvResult);

	}

	private void initClick(){

		// The toggle rows set m_Sffz directly to 2 (no) or 1 (yes) and report through the boolean
		// onChangeFz, with no confirmation check.
		view_fz_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				m_Sffz = 2;
				ivFzNo.setSelected(true);
				ivFzYes.setSelected(false);
				if (changeFzListener != null) {
					changeFzListener.onChangeFz(false);
				}
			}
		});
		view_fz_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				m_Sffz = 1;
				ivFzNo.setSelected(false);
				ivFzYes.setSelected(true);
				if (changeFzListener != null) {
					changeFzListener.onChangeFz(true);
				}
			}
		});
		
		viewMpjg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
				// A new sheet is built on every tap from the current mpjgSelectList, so it
				// reflects the most recent initData.
				dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true);
				
				dialog.setTitle("选择摸排结果");
				for (int i = 0;i < mpjgSelectList.size();i++) {
					
					dialog.addSheetItem(mpjgSelectList.get(i).name, mpjgSelectList.get(i).id, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(ActionSheetDialog.SheetItem item) {

							// With a count above zero and a pick other than id 1, confirming calls
							// swithMpjg and cancelling only dismisses; a zero count or id 1
							// switches at once.
							if (GalleryDbManager.getInstance(mContext).getLzgdTbsNotMainSizeByPrjId(taskLzgdPrj.getId(), strErr) > 0) {
								if (item.id != 1) {
									LogoffDialog dialog = new LogoffDialog(mContext,"是否确认删除","切换后，已新增的房屋将会被删除？",1);
									dialog.setOperateStr("取消 ","切换并删除");
									dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
										@Override
										public void setConfirm(LogoffDialog logoffDialog) {
											logoffDialog.dismiss();
											swithMpjg(item);
										}

										@Override
										public void setcancel(LogoffDialog logoffDialog) {
											logoffDialog.dismiss();
										}
									});
									dialog.show();
									//更新logffdialog的宽高
									dialog.setWH(0.95, 0.28);
								}else {
									swithMpjg(item);
								}

							} else {
								swithMpjg(item);
							}

						}
					});
					
				}
				//弹出窗口
				dialog.show();
			}
		});
		
		viewSffz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true);
				dialog.setTitle("请选择");

				for (int i = 0;i < sffzSelectList.size();i++) {
					dialog.addSheetItem(sffzSelectList.get(i).name, sffzSelectList.get(i).id, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(ActionSheetDialog.SheetItem item) {

							// Same gate as the mpjg picker, except that it ends in swithSffz.
							if (GalleryDbManager.getInstance(mContext).getLzgdTbsNotMainSizeByPrjId(taskLzgdPrj.getId(), strErr) > 0) {
								if (item.id != 1) {
									LogoffDialog dialog = new LogoffDialog(mContext,"是否确认删除","切换后，已新增的房屋将会被删除？",1);
									dialog.setOperateStr("取消 ","切换并删除");
									dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
										@Override
										public void setConfirm(LogoffDialog logoffDialog) {
											logoffDialog.dismiss();
											swithSffz(item);
										}

										@Override
										public void setcancel(LogoffDialog logoffDialog) {
											logoffDialog.dismiss();
										}
									});
									dialog.show();
									//更新logffdialog的宽高
									dialog.setWH(0.95, 0.28);
								}else {
									swithSffz(item);
								}

							} else {
								swithSffz(item);
							}
						}
					});
					
				}
				//弹出窗口
				dialog.show();
			}
		});
		viewResult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true).setCanceledOnTouchOutside(true);
				dialog.setTitle("请选择");
				for (int i = 0;i < resultSelectList.size();i++) {
					dialog.addSheetItem(resultSelectList.get(i).name, resultSelectList.get(i).id, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						
						@Override
						public void onClick(ActionSheetDialog.SheetItem item) {
							// Only the name is kept; neither checkChange nor save reads mResult.
							mResult = item.name;
							tvResult.setText(item.name);
						}
					});
					
				}
				//弹出窗口
				dialog.show();
			}
		});
	}

	/**
	 * Clears tvSffz and tvResult and resets m_Sffz to 0, dropping any earlier sffz choice; for
	 * example, picking id 2 hides the sffz row and reports onChangeMpjg(false).
	 */
	private void swithMpjg(ActionSheetDialog.SheetItem item) {
		tvMpjg.setText(item.name);
		tvSffz.setText("");
		tvResult.setText("");
		mMpjg = item.id;
		m_Sffz = 0;
		if (1 == item.id) {
			viewSffz.setVisibility(View.VISIBLE);
		}else {
			viewSffz.setVisibility(View.GONE);
		}
		if (changeFzListener != null) {
			changeFzListener.onChangeMpjg(1 == mMpjg);
		}
	}

	/**
	 * Stores the picked id and reports it through the int overload of onChangeFz, whereas the
	 * toggle rows use the boolean overload.
	 */
	private void swithSffz(ActionSheetDialog.SheetItem item) {
		m_Sffz = item.id;
		tvSffz.setText(item.name);
		if (changeFzListener != null) {
			changeFzListener.onChangeFz(item.id);
		}
	}


	
	/**
	 * Compares only sffz and mpjg with the task. For example, with a saved mpjg of 1 and sffz of
	 * 2, switching mpjg to 2 sets m_Sffz to 0, so the method returns true.
	 */
	@Override
	public boolean checkChange() {
		if(taskLzgdPrj != null){
			if(taskLzgdPrj.getSffz() != m_Sffz){
				return true;
			}
			if(taskLzgdPrj.getMpjg() != mMpjg){
				return true;
			}
		}
		return false;
	}

	/**
	 * The order initView, initData, initClick is required, because each step relies on the fields
	 * set by the one before it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mContext = getActivity();
		// With attachToRoot false, the returned view is attached by the fragment framework, not by
		// this inflate call.
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prj_lzgd_jbxx, container, false);
		initView();
		initData();
		initClick();

		return rootView;
	}

	/**
	 * Writes only sffz and mpjg, and only when the target is a TaskLzgdPrj; other types are
	 * ignored.
	 */
	@Override
	public void save(TaskPrj taskPrj) {
		if (taskPrj instanceof TaskLzgdPrj) {
			TaskLzgdPrj prj = (TaskLzgdPrj) taskPrj;
			prj.setSffz(m_Sffz);
			prj.setMpjg(mMpjg);
		}
	}
	
	@Override
	public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
		this.onKeyBoardLister = onKeyBoardLister;
		
	}

	/**
	 * A non-TaskLzgdPrj argument keeps the previous task, but initData still reruns and rebuilds
	 * the lists and views from that task.
	 */
	@Override
	public void setOriginPrj(TaskPrj taskPrj) {
		if (taskPrj instanceof TaskLzgdPrj) {
			this.taskLzgdPrj = (TaskLzgdPrj) taskPrj;
		}
		initData();
	}
	
	/**
	 * The id is the value stored in mMpjg or m_Sffz and passed as the sheet item id; isSelect is
	 * read only in initData.
	 */
	public class SelectBean{
		public int id;
		public String name;
		public boolean isSelect;
		public SelectBean(int id,String name,boolean isSelect) {
			this.id = id;
			this.name  = name;
			this.isSelect = isSelect;
		}
	}
	
	public void setChangeFzListener(ChangeFzListener changeFzListener) {
		this.changeFzListener = changeFzListener;
	}
	
	/**
	 * The boolean onChangeFz comes from the toggle rows (true for sffz 1), the int overload from
	 * the sffz picker, and onChangeMpjg gets true when mpjg becomes 1.
	 */
	public interface ChangeFzListener{
		 void onChangeFz(boolean changeFz);
		 void onChangeFz(int sffz);
		 void onChangeMpjg(boolean changeMpjg);
	}
	
}
