/*
 * Builds a selectable list of task items and shows it in a RecyclerView, with row binding and
 * adapter choice driven by the business object held in mBizRoot. initRecycler picks the adapter.
 * For a TaskBiz it uses a CommonAdapter chosen by mTaskBiz's id, each bound to one of the typed
 * list fields. For a LownerConfigInfo it uses a ConfigTuBanSelectAdapter over tuben. In every case
 * the adapter is wrapped in a LoadMoreAdapter whose load-more callback goes to loadMoreDatas, and
 * each selection change calls checkSendBt. initStateData separately fills stateList with the state
 * filter entries and clears currentState.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTuBanSelectAdapter;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.quicksnap.QuickSnapMgr;
import com.garralin.cloudquery_leader.listener.DoubleClickListener;
import app.recycler.CommonAdapter;
import loadmore.LoadMoreAdapter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Backing list for the LownerConfigInfo branch; this same instance is handed to
	 * configTubanAdapter through setDatas in initRecycler.
	 */
	private List<ConfigTaskTuban> tuben = new ArrayList<>();

	/**
	 * Each list backs one TaskBiz id: galleries for "1", taskWjbsPrjs for "2", taskXcPrjs for "3",
	 * taskJgPrjs for "4", taskXfjbPrjs for "5" and taskDczfPrjs for "6".
	 */
	private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
	private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
	private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
	private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
	private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
	private List<Gallery> galleries = new ArrayList<>();

	

	private RecyclerView recyclerView;
	private LoadMoreAdapter loadMoreAdapter;
	/**
	 * Raw-typed because its element type changes with the business id; initRecycler assigns it
	 * only in the TaskBiz branch.
	 */
	private CommonAdapter commonAdapter;
	private ConfigTuBanSelectAdapter configTubanAdapter;
	private ConfigTaskInfo taskInfo;
	private TaskBiz mTaskBiz;
	private BizRoot mBizRoot;

	private List<TaskGroupInfo> listGroupInfos;

	/**
	 * Needs recyclerView and mBizRoot set beforehand. If mBizRoot is null or of neither handled
	 * type, nothing is assigned and no adapter is attached.
	 */
	private void initRecycler() {
		if (mBizRoot != null) {
			if (mBizRoot instanceof TaskBiz) {
				// Only ids "1" to "6" are handled; any other id leaves commonAdapter and
				// loadMoreAdapter unassigned by this call.
				if ("1".equals(mTaskBiz.getId())) {
					// Gallery rows are bound inline here, while the other ids delegate to
					// adapterConvert.
					commonAdapter = new CommonAdapter<Gallery>(mContext, Gallery.class, R.layout.item_share_select_task_prj_layout) {
						@Override
						protected void convert(CommonViewHolder viewHolder, Gallery gallery, int i) {
							View contentView = viewHolder.getView(R.id.list_item_layout);

							ImageView select = (ImageView) viewHolder.getView(R.id.select_iv_left);
							ImageView prjImg = (ImageView) contentView.findViewById(R.id.item_task_prj_iv);
							TextView tuBanTV = (TextView) contentView.findViewById(R.id.item_task_prj_tv);
							// This layout is shared with the other ids; gallery rows hide the
							// tuban text and the project state view and show the tb state badge
							// instead.
							tuBanTV.setVisibility(View.GONE);
							TextView name = (TextView) contentView.findViewById(R.id.item_task_prj_name_tv);
							TextView time = (TextView) contentView.findViewById(R.id.item_task_prj_time_tv);
							TextView area = (TextView) contentView.findViewById(R.id.item_task_prj_area_tv);
							TextView state = (TextView) contentView.findViewById(R.id.item_task_prj_state_tv);
							TextView item_task_tb_state = (TextView) contentView.findViewById(R.id.item_task_tb_state);
							state.setVisibility(View.GONE);
							item_task_tb_state.setVisibility(View.VISIBLE);

							if (gallery != null) {
								// With an empty path the default drawable is set without calling
								// Glide; otherwise Glide shows default_pic while loading and
								// error_pic if the load fails.
								if (TextUtils.isEmpty(gallery.getLastPicPath())) {
									prjImg.setImageResource(R.drawable.default_pic);
								} else {
									Glide.with((Context) mContext)
											.load(gallery.getLastPicPath())
											.apply(new RequestOptions()
												.centerCrop()
												.placeholder(R.drawable.default_pic)
												.error(R.drawable.error_pic)
											)
											.into(prjImg);
								}
								name.setText(gallery.getTbbh());
								// An area of "3.5" displays as "3.5亩", while a null or empty value
								// displays "0亩".
								area.setText(TextUtils.isEmpty(gallery.getMj()) ? "0亩" : gallery.getMj() + "亩");
								// lastModifyTime is read as epoch milliseconds. A null or
								// non-numeric value throws NumberFormatException, is caught, and
								// leaves the time blank.
								try {
									Date update = new Date(Long.parseLong(gallery.getLastModifyTime()));
									time.setText(QuickSnapMgr.formatter.format(update));
								} catch (Exception e) {
									e.printStackTrace();
									time.setText("");
								}

								String strState = Gallery.getStrState(gallery.getTaskState());
								// The label from Gallery.getStrState is shortened for this one
								// state, and every other label is shown unchanged.
								if("补充待提交".equals(strState)){
									strState = "补充待交";
								}
								item_task_tb_state.setText(strState);

								// Badge colour follows the numeric state: 1 is blue, 2 is green,
								// and every other value, including 0 and 3, is red.
								switch (gallery.getTaskState()) {
									case 1: item_task_tb_state.setBackgroundResource(R.drawable.bg_state_blue);break;
									case 2: item_task_tb_state.setBackgroundResource(R.drawable.bg_state_green);break;
									default:
									item_task_tb_state.setBackgroundResource(R.drawable.bg_state_red);
								}
							}
							// Icon and selected flag are reset from the model on every bind so
							// that recycled views do not keep another row's selection.
							select.setImageResource(gallery.isSelected() ? R.drawable.snap_select__s:R.drawable.snap_select);
							select.setSelected(gallery.isSelected());

							// A double click on the row and a single tap on the select icon both
							// toggle the same flag, redraw the whole list, and re-evaluate the
							// send button through checkSendBt.
							contentView.setOnClickListener(new DoubleClickListener() {
								@Override
								public void onDoubleClick(View v) {
									gallery.setSelected(!gallery.isSelected());
									notifyDataSetChanged();
									checkSendBt();
								}
							});
							select.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									gallery.setSelected(!gallery.isSelected());
									notifyDataSetChanged();
									checkSendBt();
								}
							});
						}
					};
					// Load-more is turned off here and in the other TaskBiz branches, so the
					// listener is registered but loading stays off unless setLoadMore is later set
					// to true.
					loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
					commonAdapter.setItems(galleries);
					loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
					recyclerView.setAdapter(loadMoreAdapter);
					loadMoreAdapter.setLoadMore(false);
					loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
						@Override
						public void onLoadMoreRequested() {
							loadMoreDatas();
						}
					});
				} else if ("2".equals(mTaskBiz.getId())) {
					commonAdapter = new CommonAdapter<TaskWjbsPrj>(mContext, TaskWjbsPrj.class, R.layout.item_share_select_task_prj_layout) {
						@Override
						protected void convert(CommonViewHolder viewHolder, TaskWjbsPrj prj, int i) {
							adapterConvert(viewHolder, prj, i);
						}
					};
					loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
					commonAdapter.setItems(taskWjbsPrjs);
					loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
					recyclerView.setAdapter(loadMoreAdapter);
					loadMoreAdapter.setLoadMore(false);
					loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
						@Override
						public void onLoadMoreRequested() {
							loadMoreDatas();
						}
					});
				} else if ("3".equals(mTaskBiz.getId()) || "4".equals(mTaskBiz.getId())) {
					commonAdapter = new CommonAdapter<TaskXcJgPrj>(mContext, TaskXcJgPrj.class, R.layout.item_share_select_task_prj_layout) {
						@Override
						protected void convert(CommonViewHolder viewHolder, TaskXcJgPrj prj, int i) {
							adapterConvert(viewHolder, prj, i);
						}
					};
					loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
					if ("3".equals(mTaskBiz.getId())) {
						commonAdapter.setItems(taskXcPrjs);
					} else if ("4".equals(mTaskBiz.getId())) {
						commonAdapter.setItems(taskJgPrjs);
					}
					loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
					recyclerView.setAdapter(loadMoreAdapter);
					loadMoreAdapter.setLoadMore(false);
					loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
						@Override
						public void onLoadMoreRequested() {
							loadMoreDatas();
						}
					});
				} else if ("5".equals(mTaskBiz.getId())) {
					commonAdapter = new CommonAdapter<TaskXfjbPrj>(mContext, TaskXfjbPrj.class, R.layout.item_share_select_task_prj_layout) {
						@Override
						protected void convert(CommonViewHolder viewHolder, TaskXfjbPrj prj, int i) {
							adapterConvert(viewHolder, prj, i);
						}
					};
					loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
					commonAdapter.setItems(taskXfjbPrjs);
					loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
					recyclerView.setAdapter(loadMoreAdapter);
					loadMoreAdapter.setLoadMore(false);
					loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
						@Override
						public void onLoadMoreRequested() {
							loadMoreDatas();
						}
					});
				} else if ("6".equals(mTaskBiz.getId())) {
					commonAdapter = new CommonAdapter<TaskDczfPrj>(mContext, TaskDczfPrj.class, R.layout.item_share_select_task_prj_layout) {
						@Override
						protected void convert(CommonViewHolder viewHolder, TaskDczfPrj prj, int i) {
							adapterConvert(viewHolder, prj, i);
						}
					};
					loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
					commonAdapter.setItems(taskDczfPrjs);
					loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
					recyclerView.setAdapter(loadMoreAdapter);
					loadMoreAdapter.setLoadMore(false);
					loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
						@Override
						public void onLoadMoreRequested() {
							loadMoreDatas();
						}
					});
				}
			} else if (mBizRoot instanceof LownerConfigInfo) {
				// Adapter mode choice: an f_remark of "zjd" uses mode 1, otherwise a non-empty
				// listGroupInfos uses the group constructor, and otherwise mode 0. taskInfo may
				// still be null when the last two constructors run.
				if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
					configTubanAdapter = new ConfigTuBanSelectAdapter(taskInfo, 1);
				} else {
					if (listGroupInfos != null && listGroupInfos.size() > 0) {
						configTubanAdapter = new ConfigTuBanSelectAdapter(taskInfo, listGroupInfos);
					} else {
						configTubanAdapter = new ConfigTuBanSelectAdapter(taskInfo, 0);
					}
				}
				loadMoreAdapter = new LoadMoreAdapter(configTubanAdapter);
				configTubanAdapter.setDatas(tuben);
				// Selection is handled inside ConfigTuBanSelectAdapter; this callback only
				// re-evaluates the send button.
				configTubanAdapter.setOnItemClickListener(new ConfigTuBanSelectAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(ConfigTaskTuban preItem, int requestCode) {
						checkSendBt();
					}
				});
				loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
				// Unlike the TaskBiz branches, this branch starts with load-more on, so reaching
				// the end of the list can call loadMoreDatas.
				loadMoreAdapter.setLoadMore(true);
				loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
					@Override
					public void onLoadMoreRequested() {
						loadMoreDatas();
					}
				});
				recyclerView.setAdapter(loadMoreAdapter);
			}
		}
	}

	/**
	 * 状态列表
	 */
	private List<TaskState> stateList = new ArrayList<>();
	/**
	 * Null means no state has been chosen; initStateData resets it to null.
	 */
	private TaskState currentState;
	/**
	 * 初始化状态列表
	 */
	private void initStateData() {
		// The list is cleared rather than replaced when it already exists, so any other holder of
		// the same instance sees the rebuilt contents.
		if (null == stateList) {
			stateList = new ArrayList<>();
		} else {
			stateList.clear();
		}

		// "全部" uses state 9 and comes first. It is followed by states 0, 1, 2 and 3, whose labels
		// come from Gallery.getStrState, the same mapping the gallery rows use for their badges.
		TaskState state = new TaskState(9, "全部", false);
		stateList.add(state);

		TaskState state_wss = new TaskState();
		state_wss.setState(0);
		state_wss.setStrState(Gallery.getStrState(state_wss.getState()));
		stateList.add(state_wss);

		TaskState state_wsh = new TaskState();
		state_wsh.setState(1);
		state_wsh.setStrState(Gallery.getStrState(state_wsh.getState()));
		stateList.add(state_wsh);

		TaskState state_tg = new TaskState();
		state_tg.setState(2);
		state_tg.setStrState(Gallery.getStrState(state_tg.getState()));
		stateList.add(state_tg);

		TaskState state_wtg = new TaskState();
		state_wtg.setState(3);
		state_wtg.setStrState(Gallery.getStrState(state_wtg.getState()));
		stateList.add(state_wtg);

		// Clearing the selection after a rebuild prevents a state left over from an earlier list
		// from staying current.
		currentState = null;
	}

}
