/*
 * Backs an expandable upload list in which each group is an UploadGroupConfigTuban and each child
 * row is one of its ConfigTaskTuban records, showing a tick icon, a name, an area or second label,
 * and a time or location text. The chose flag on each record is the selection state that both
 * click handlers change. A child click also applies its new state to related split records in the
 * same group, and a group click applies it to every child. Both handlers then report a count to
 * the host by casting mContext to ConfigTaskUploadActivity, tell the optional CheckImgListener
 * about new selections, and call notifyDataSetChanged so icons and group state redraw.
 */
package com.garralin.cloudquery_leader.configtask.upload.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.UploadGroupConfigTuban;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskUploadActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ConfigTaskUploadWeiExAdapter extends BaseExpandableListAdapter{
	private Context mContext;// 上下文
	private List<UploadGroupConfigTuban> groupConfigTuben;
	/**
	 * When non-empty, child rows use the auto-upload layout and take their labels from these
	 * entries instead of fixed field names; only the third constructor sets it.
	 */
	private List<TaskGroupInfo> listGroupInfos;
	private CheckImgListener checkImgListener;
	/**
	 * Formats f_createtime values, which are parsed as millisecond timestamps, into text such as
	 * "yyyy-MM-dd HH:mm".
	 */
	private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
	/**
	 * Value 1 makes child rows show f_zdwz in the time slot and a trimmed f_tbbh as the name; the
	 * other constructors leave it 0.
	 */
	private int mViewType;
	
	public ConfigTaskUploadWeiExAdapter(Context context,List<UploadGroupConfigTuban> groupConfigTuben) {
		this.mContext=context;
		this.groupConfigTuben=groupConfigTuben;
	}
	public ConfigTaskUploadWeiExAdapter(Context context,List<UploadGroupConfigTuban> groupConfigTuben,int viewType) {
		this.mContext=context;
		this.groupConfigTuben=groupConfigTuben;
		mViewType=viewType;
	}
	
	public ConfigTaskUploadWeiExAdapter(Context context,List<UploadGroupConfigTuban> groupConfigTuben,List<TaskGroupInfo> listGroupInfos) {
		this.mContext=context;
		this.groupConfigTuben=groupConfigTuben;
		this.listGroupInfos=listGroupInfos;
	}

	@Override
	public ConfigTaskTuban getChild(int groupPosition, int childposition) {
		return groupConfigTuben.get(groupPosition).getTuben().get(childposition);
	}

	@Override
	public long getChildId(int groupPosition, int childposition) {
		// Ids are plain positions, so they change whenever the list content shifts, even though
		// hasStableIds reports true.
		return childposition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,  boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if (convertView==null) {
			// The layout is picked only when a row is first inflated; a recycled row keeps the
			// layout and holder it was created with.
			if (listGroupInfos!=null&&listGroupInfos.size()>0) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_config_task_auto_upload, parent,false);
			}else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload, parent,false);
			}
			childHolder = new ChildHolder(convertView);
			convertView.setTag(childHolder);
		}
		else{
			childHolder =(ChildHolder) convertView.getTag();
		}
	
		if (listGroupInfos!=null&&listGroupInfos.size()>0) {
			// With a single group info only index 0 is used, which fills name_tv, so the area slot
			// is hidden.
			if (listGroupInfos.size()==1) {
				childHolder.mj_tv.setVisibility(View.GONE);
			}else {
				childHolder.mj_tv.setVisibility(View.VISIBLE);
			}
		}
		
		final ConfigTaskTuban tuban = groupConfigTuben.get(groupPosition).getTuben().get(childPosition);
		//判断是否勾选
		if (tuban.isChose()) {
			childHolder.sel_iv.setImageResource(R.drawable.icon_check_round_tick_blue);
		}else {
			childHolder.sel_iv.setImageResource(R.drawable.icon_check_round_tick_gray);
		}
		
		boolean mgasflag=true;
		boolean areaflag=true;
		List<TaskField> taskFields = tuban.getTaskFields();
		// Recycled rows still hold the previous record's text, so all three labels are cleared
		// before filling.
		childHolder.time_tv.setText("");
		childHolder.mj_tv.setText("");
		childHolder.name_tv.setText("");
		// Runs in both modes: the first f_createtime field sets the time, and an empty or
		// unparsable value leaves it empty.
		tags:for (TaskField taskField : taskFields) {
			if (taskField.f_fieldname.equals("f_createtime")) {
				if (!TextUtils.isEmpty((String) taskField.getValue())) {
					try {
						long millis=Long.parseLong((String) taskField.getValue());
						String dateToStamp = TimeUtil.stampToDate(millis, simpleDateFormat);
						childHolder.time_tv.setText(dateToStamp);
						break tags;
					} catch (Exception e) {
					}
				}
				childHolder.time_tv.setText("");
				break tags;
			}
		}

		//存在报备字段
		if (listGroupInfos!=null&&listGroupInfos.size()>0) {
			// Entries alternate slots: even indexes fill name_tv, odd ones fill mj_tv. A slot's
			// flag stays true while its text is empty, so a later entry can still fill it. For
			// example, with entries A, B, C and A empty, C fills the name. The loop stops once
			// both slots hold text.
			groups:for (int i = 0; i < listGroupInfos.size(); i++) {
				TaskGroupInfo taskGroupInfo = listGroupInfos.get(i);
				for (TaskField taskField : taskFields) {
					if (taskGroupInfo.f_filedname.equals(taskField.f_fieldname)) {
						//字段展示值
						String aliasName = taskField.getShowText();
						if (i%2==0) {
							if (mgasflag) {
								childHolder.name_tv.setText(aliasName);
								mgasflag=TextUtils.isEmpty(aliasName);
							}
						}else {
							if (areaflag) {
								childHolder.mj_tv.setText(aliasName);
								areaflag=TextUtils.isEmpty(aliasName);
							}
						}
						if (!areaflag&&!mgasflag) {
							break groups;
						}
						// Only the first field matching this group info entry is used.
						break;
					}
				}
			}
		}else {
			//分组配置字段
			UploadGroupConfigTuban groupConfigTubanInfo= groupConfigTuben.get(groupPosition);
			String nameField=null;
			// The group's configInfo JSON may name, under list.fieldname, which field supplies the
			// row name; a parse failure leaves nameField null.
			if (groupConfigTubanInfo!=null&&!TextUtils.isEmpty(groupConfigTubanInfo.getConfigInfo())) {
				try {
					ListShowConfigInfo listShowConfigInfo = JSON.parseObject(groupConfigTubanInfo.getConfigInfo(), ListShowConfigInfo.class);
					if (listShowConfigInfo!=null&&listShowConfigInfo.getList()!=null) {
						nameField=listShowConfigInfo.getList().getFieldname();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			//配置的展示字段值
			String child_name="";
			
			//前端图斑名称
			String tbmc_str="";
			//前端图斑编码
			String tbbh_str="";
			//前端业务编号
			String ywbh_str="";
			for (TaskField taskField : taskFields) {
				if (taskField.f_fieldname.equals("f_tbmc")) {
					tbmc_str=taskField.getValue()==null?"":String.valueOf(taskField.getValue());
				}else if (taskField.f_fieldname.equals("f_tbbh")) {
					// String.valueOf turns a null value into the text "null" here, whereas f_tbmc
					// maps null to an empty string.
					tbbh_str=String.valueOf(taskField.getValue());
				}else if (taskField.f_fieldname.equals("f_ywbh")) {
					ywbh_str=String.valueOf(taskField.getValue());
				}
				else if (taskField.f_fieldname.equals("f_tbmj")) {	
					if (taskField.f_fieldtype.equals("double")||taskField.f_fieldtype.equals("decimal")) {
						// For numeric types the value is cast to Double. Zero shows nothing, and
						// 2.5 shows "2.5亩".
						if ((Double)taskField.getValue()==0) {
							childHolder.mj_tv.setText("");
						}else {
							childHolder.mj_tv.setText(taskField.getValue()+"亩");
						}
					}else {
						childHolder.mj_tv.setText(String.valueOf(taskField.getValue()));
					}
				}else if (taskField.f_fieldname.equals("f_createtime")) {
					// In mode 1 the time slot belongs to f_zdwz, so the timestamp is not redrawn
					// here.
					if (mViewType!=1) {
						if (!TextUtils.isEmpty((String) taskField.getValue())) {
							try {
								long millis=Long.parseLong((String) taskField.getValue());
								String dateToStamp = TimeUtil.stampToDate(millis, simpleDateFormat);
								childHolder.time_tv.setText(dateToStamp);
							} catch (Exception e) {
								childHolder.time_tv.setText("");
							}
						}else {
							childHolder.time_tv.setText("");
						}
					}
				}else if (taskField.f_fieldname.equals("f_zdwz")) {
					if (mViewType==1) {
						childHolder.time_tv.setText(String.valueOf(taskField.getValue()));
					}
				}
				//取配置的展示字段值
				if (!TextUtils.isEmpty(nameField)&&taskField.f_fieldname.equals(nameField)) {
					child_name=String.valueOf(taskField.getValue());
				}
			}
		
			if (!TextUtils.isEmpty(child_name)) {
				child_name=TextUtils.isEmpty(child_name)? StringUtil.getString(tbmc_str, ""):child_name;
				childHolder.name_tv.setText(child_name);
			}else {
				if (mViewType==1) {
					// Mode 1 keeps only the part of f_tbbh after its first 12 characters; a
					// 15-character code shows its last 3. An empty result falls back to f_ywbh.
					if (tbbh_str!=null&&tbbh_str.length()>12) {
						tbbh_str=tbbh_str.substring(12);
					}
					tbbh_str=TextUtils.isEmpty(tbbh_str)? StringUtil.getString(ywbh_str, ""):tbbh_str;
					childHolder.name_tv.setText(tbbh_str);
				}else {
					// Otherwise the name is f_tbmc, falling back to f_tbbh when that is empty.
					tbmc_str=TextUtils.isEmpty(tbmc_str)? StringUtil.getString(tbbh_str, ""):tbmc_str;
					childHolder.name_tv.setText(tbmc_str);
				}
			}
		}
		
		
		// The listener is replaced on every bind so it captures this row's record and group
		// position.
		childHolder.sel_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The record is toggled first, and related records below copy this new state.
				tuban.setChose(!tuban.isChose());
				
				int checkedNum=0;
				
				int fentu_stat=0;
				
				String fentu_ysfid="";
				
				String fentu_fsplitedid="";
				
				int tag=0;
				
				//判断是否分图斑，取分图班编号
				for (TaskField taskField : tuban.getTaskFields()) {
					if ("已分割".equals(taskField.f_alias)) {
						if ("1".equals(String.valueOf(taskField.getValue()))) {
							fentu_stat=1;
						}
						tag++;
					}else if (BaseField.fid.equals(taskField.f_fieldname)) {
						fentu_ysfid=String.valueOf(taskField.value);
						tag++;
					}else if (BaseField.fsplitedid.equals(taskField.f_fieldname)) {
						fentu_fsplitedid=String.valueOf(taskField.value);
						tag++;
					}
					
					if (tag==3) {
						break;
					}
				}
				
				for (ConfigTaskTuban tuban2 :groupConfigTuben.get(groupPosition).getTuben()) {
					// If the record is not a split parent and carries a fsplitedid, it is a split
					// piece. Records whose fsplitedid or fid equal that id, meaning its siblings
					// and its parent, take its state. For example, ticking a piece with fsplitedid
					// "P" also ticks the record with fid "P".
					if (fentu_stat==0||TextUtils.isEmpty(fentu_ysfid)) {//判断母图斑
						if (!TextUtils.isEmpty(fentu_fsplitedid)) {//判断子图斑
							String _fid=null;
							String _fsplitedid=null;
							int flag=0;
							tags:for (TaskField taskField : tuban2.getTaskFields()) {
								if (BaseField.fsplitedid.equals(taskField.f_fieldname)) {
									_fsplitedid=String.valueOf(taskField.value);
									flag++;
								}else if (BaseField.fid.equals(taskField.f_fieldname)) {
									_fid=String.valueOf(taskField.value);
									flag++;
								}
								if (flag==2) {
									break tags;
								}
							}
							//判断是不是同一母图斑下的子图斑
							if (fentu_fsplitedid.equals(_fsplitedid)||fentu_fsplitedid.equals(_fid)) {
								tuban2.setChose(tuban.isChose());
							}
						}
						
					}else {//寻找所有相同母图斑的子图斑
						String _fid=null;
						tags:for (TaskField taskField : tuban2.getTaskFields()) {
							if (BaseField.fsplitedid.equals(taskField.f_fieldname)) {
								_fid=String.valueOf(taskField.value);
								break tags;
							}
						}
						if (fentu_ysfid.equals(_fid)) {
							tuban2.setChose(tuban.isChose());
						}
					}
				}
				
				
				// Counts chosen records in this group only, after propagation.
				for (ConfigTaskTuban tuban2 : groupConfigTuben.get(groupPosition).getTuben()) {
					if (tuban2.isChose()) {
						checkedNum++;
					}
				}
			    
			    // The listener hears only about selections, not deselections.
			    if (checkImgListener!=null&&tuban.isChose()) {
			    	checkImgListener.onCheckChildImgs(tuban);
				}
			    
			    ((ConfigTaskUploadActivity)mContext).setUploadNum(checkedNum);
				// Redraws child icons and each group's all-selected indicator.
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null group reports no children; getChild and getGroup have no such check.
		return groupConfigTuben.get(groupPosition)==null?0:groupConfigTuben.get(groupPosition).getTuben().size();
	}

	@Override
	public UploadGroupConfigTuban getGroup(int groupPosition) {
		return groupConfigTuben.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupConfigTuben==null?0:groupConfigTuben.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean iSexpand, View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView==null) {
			// Inflated without a parent; GroupHolder gives the row explicit 40dp layout params.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_group_layout, null);   
			groupHolder = new GroupHolder(convertView);
			convertView.setTag(groupHolder);
		}
		else{
			groupHolder =(GroupHolder) convertView.getTag();
		}

		groupHolder.group_iv.setImageResource(R.drawable.daily_task_icon_s);
		
		groupHolder.itemGroupName.setText(groupConfigTuben.get(groupPosition).getName());
		
		if (iSexpand) {
			groupHolder.openCloseTv.setText("收起");
			groupHolder.arrorIv.setImageResource(R.drawable.arror_up);
		}else{
			groupHolder.openCloseTv.setText("展开");
			groupHolder.arrorIv.setImageResource(R.drawable.arror_down);
		}
		
		
		// The group icon is selected only when every child is chosen. A group with no children
		// counts as all chosen.
		boolean checkall=true;
		for (ConfigTaskTuban tuban : groupConfigTuben.get(groupPosition).getTuben()) {
			if (!tuban.isChose()) {
				checkall=false;
				break;
			}
		}
		
		if (checkall) {
			groupHolder.selectGroupIv.setSelected(true);
		}else {
			groupHolder.selectGroupIv.setSelected(false);
		}
		
		groupHolder.selectGroupIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// An empty group shows a toast and its selection state is left unchanged.
				if (CollectionUtil.isEmpty(groupConfigTuben.get(groupPosition).getTuben())) {
					Toast.makeText(mContext, "下发任务无数据！",  Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Toggling the icon's own selected state decides the value written to every child.
				v.setSelected(!v.isSelected());
				
				if (groupConfigTuben.get(groupPosition).getTuben()!=null) {
					for (ConfigTaskTuban tuban : groupConfigTuben.get(groupPosition).getTuben()) {
						tuban.setChose(v.isSelected());
					}
				}
				
			    if (checkImgListener!=null&&v.isSelected()) {
					checkImgListener.onCheckGroupImgs(groupConfigTuben.get(groupPosition));
				}
			    
			    ((ConfigTaskUploadActivity)mContext).setUploadNum(v.isSelected()?groupConfigTuben.get(groupPosition).getTuben().size():0);
			    
				notifyDataSetChanged();
				
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class GroupHolder{
		private ImageView group_iv;	
		private TextView itemGroupName;
		private TextView openCloseTv;
		private ImageView arrorIv;
		private ImageView selectGroupIv;
		View itemView;
		public GroupHolder(View convertView) {
			itemView=convertView;
			// Forces a full-width, 40dp-high row through RelativeLayout params.
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40));
			convertView.setLayoutParams(lp);
			group_iv = (ImageView) convertView.findViewById(R.id.group_iv);
			selectGroupIv=(ImageView) convertView.findViewById(R.id.select_group_iv);
			itemGroupName = (TextView) convertView.findViewById(R.id.item_group_name);
			arrorIv = (ImageView) convertView.findViewById(R.id.arror_iv);
			openCloseTv = (TextView) convertView.findViewById(R.id.open_close_tv);
		}
	}

	private class ChildHolder {
		private ImageView sel_iv;
		private TextView name_tv;
		private TextView time_tv;
		private TextView mj_tv;
		View itemView;
		public ChildHolder(View convertView) {
			itemView=convertView;
			sel_iv = (ImageView) convertView.findViewById(R.id.item_upload_task_sel_iv);
			name_tv = (TextView) convertView.findViewById(R.id.item_upload_task_name);
			time_tv = (TextView) convertView.findViewById(R.id.item_upload_task_time);
			mj_tv=(TextView)convertView.findViewById(R.id.item_upload_task_mj);
			
		}
	}

	public void setCheckImgListener(CheckImgListener checkImgListener) {
		this.checkImgListener = checkImgListener;
	}
	
	/**
	 * Callbacks fire only when a group or child becomes selected.
	 */
	public interface CheckImgListener{
		void onCheckGroupImgs(UploadGroupConfigTuban groupConfigTuban);
		void onCheckChildImgs(ConfigTaskTuban tuban);
	}
	
	/**
	 * Replaces the group list and redraws; listGroupInfos and mViewType keep their values.
	 */
	public void setGroupPrjs(List<UploadGroupConfigTuban> groupConfigTuben) {
		this.groupConfigTuben = groupConfigTuben;
		notifyDataSetChanged();
	}
		
}
