/*
 * Appends the next page of task records to a paged RecyclerView list each time the list asks for
 * more. The list that grows depends on the selected business root: for a TaskBiz, its id picks one
 * of six record kinds, each with its own backing list, and for a LownerConfigInfo, configured
 * tuban rows are queried with a limit/offset clause. Each page holds up to 20 items, and the page
 * number or offset comes from how many items are already loaded. A short page turns further
 * loading off. Id "1" loads through RxJava and a worker thread that refreshes drone times before
 * rows are shown, while the other branches query the database on the calling thread.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.Constant;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import app.recycler.CommonAdapter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import loadmore.LoadMoreAdapter;

/**
 * 个人日常任务图斑列表
 */
public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {
	
	private TaskState currentState;//当前列表显示的图斑状态
	private RecyclerView recyclerView;
	private LoadMoreAdapter loadMoreAdapter;
	private CommonAdapter commonAdapter;
	private TaskPrj mTaskPrj;
	private BizRoot mBizRoot;
	private FilterBean mFilterBean;
	/**
	 * Rows loaded for the LownerConfigInfo branch; its size is used directly as the SQL offset of
	 * the next page.
	 */
	private List<ConfigTaskTuban> tuben = new ArrayList<>();
	private TextView tv_dczf_num_all, tv_dczf_num_my, tv_dczf_num_xf;
	/**
	 * Backing lists for TaskBiz ids "2" to "6"; each list's size divided by 20 gives the page
	 * index of its next query.
	 */
	private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
	private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
	private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
	private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
	private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
	/**
	 * Backing list for TaskBiz id "1"; it is handed to commonAdapter after every appended page.
	 */
	private List<Gallery> galleries = new ArrayList<>();
	private ConfigTaskDataManager taskDataManager;
	private TaskBiz mTaskBiz;
	/**
	 * Passed to QueryBean only when the search box holds non-blank text.
	 */
	private List<TaskGroupInfo> searchGroupInfos;
	/**
	 * Sort order used only by the id "1" gallery query.
	 */
	private SortType timeSortType = DEF_TIME_SORTTYPE;
	/**
	 * Holds the id "1" subscription so it can be disposed together with the others.
	 */
	private CompositeDisposable compositeDisposable;
	/**
	 * One error buffer shared by every database call here, including the worker-thread drone time
	 * call; it is read after a call reports failure.
	 */
	private StringBuffer strErr = new StringBuffer();
	/**
	 * Created lazily on first use and reused for later pages.
	 */
	private ProgressDialog mProgress;
	/**
	 * Its trimmed text filters every branch's query.
	 */
	private GwEditText et_searchkey;
	/**
	 * Each branch that gets a result calls loadingComplete before it sets the load-more flag, and
	 * it turns further loading on only when exactly 20 items came back.
	 */
	private void loadMoreDatas(){
		// With no root nothing is queried and loadingComplete is not called.
		if(mBizRoot == null){
			return;
		}else if(mBizRoot instanceof TaskBiz){
			if("1".equals(mTaskBiz.getId())){
				// Page index from what is already shown: with 40 galleries loaded, pager is 2.
				int pager = galleries.size() / 20;
				Disposable unRgTbDisposable = Observable.create(new ObservableOnSubscribe<List<Gallery>>() {
					@Override
					public void subscribe(ObservableEmitter<List<Gallery>> emitter) throws Exception {
						List<Gallery> tbs = new ArrayList<Gallery>();
						// A return of -1 means failure, and strErr then carries the message;
						// otherwise tbs is filled with the page.
						if (GalleryDbManager.getInstance(mContext).getYbrwTbsFromDb(mTaskPrj.getId(), timeSortType, currentState,
								et_searchkey.getText().toString().trim(), pager, tbs, strErr) == -1) {
							emitter.onError(new Throwable(strErr.toString()));
						}else{
							emitter.onNext(tbs);
							emitter.onComplete();
						}
					}
				}).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<Gallery>>() {

					@Override
					public void accept(final List<Gallery> moreGalls) throws Exception {
						// An empty page ends paging for good.
						if (moreGalls == null || moreGalls.size() == 0) {
							loadMoreAdapter.loadingComplete();
							// RecyclerView throws if its adapter is changed during a layout pass,
							// so the change is posted to run after it.
							if(recyclerView.isComputingLayout()){
								recyclerView.post(new Runnable() {
									@Override
									public void run() {
										loadMoreAdapter.setLoadMore(false);
									}
								});
							}else {
								loadMoreAdapter.setLoadMore(false);
							}
							return;
						} else {
							// Filled by getDroneTime on the worker thread, keyed by gallery id.
							final HashMap<String, Long> hashMap = new HashMap<String, Long>();
							final StringBuilder ids = new StringBuilder();
							for (Gallery gallery : moreGalls) {
								ids.append(gallery.getId());
								ids.append(",");
							}
							// Drops the trailing comma: galleries "a" and "b" give "a,b".
							if (ids.length() > 0) {
								ids.deleteCharAt(ids.length() - 1);
							}
							// The non-cancelable dialog blocks input until the drone time request
							// finishes.
							if (mProgress == null) {
								mProgress = new ProgressDialog(mContext);
							}
							mProgress.setCancelable(false);
							mProgress.setCanceledOnTouchOutside(false);
							mProgress.setMessage("请稍后...");
							mProgress.show();
							// The network-style call runs off the UI thread, and its outcome is
							// handed back to the UI thread below.
							ThreadUtil.runOnSubThreadC(new Runnable() {
								@Override
								public void run() {
									final boolean bResult =app.getSurveyLogic().getDroneTime(ids.toString(), hashMap, strErr);
									     
									ThreadUtil.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (mProgress != null &&  mProgress.isShowing()) {
												mProgress.dismiss();
											}
											// On failure the page is dropped and loadingComplete
											// is called so the same page can be requested again.
											if (! bResult) {
												ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
												loadMoreAdapter.loadingComplete();
											}else {
												for (Gallery gallery : moreGalls) {
													// A gallery is updated only when the fetched time is
													// later than its stored one: stored 100 and fetched
													// 250 set state 1 and time 250. A missing map entry
													// becomes the text "null" before it is parsed with
													// fallback 0.
													if (gallery.getDroneTime() < StringUtil.getLong(String.valueOf(hashMap.get(gallery.getId())), 0)) {
														gallery.setDroneState(1);
														gallery.setDroneTime(StringUtil.getLong(String.valueOf(hashMap.get(gallery.getId())), 0));

														// The new drone state and time are written to the
														// database before the derived state is checked.
														GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(),
																strErr);

														// A throwaway TaskPrj with biz id "1" goes to the
														// state check together with the gallery's media
														// count.
														TaskPrj taskPrj = new TaskPrj();
														taskPrj.setBizId("1");
														
														//若，影像照片补充完毕，再次校验以修改图斑状态
														Constant.checkTaskTbStateAfterInfoChange(gallery,taskPrj,
																GalleryDbManager.getInstance(mContext).getMediaListSizeByGalleryIdFromDb(gallery.getId(),strErr));

														//更新图斑的最后修改时间
														if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
															Log.e("haha","backBtnClick: "+strErr);
														}
														// State 2 becomes 3 in memory only after the
														// database change succeeds, so both stay in step.
														if(gallery.getTaskState()==2){
															if (!GalleryDbManager.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), strErr)){
																Log.e("haha","修改图斑调查状态失败: "+strErr);
															}else{
																gallery.setTaskState(3);
															}
														}

														// Persists the whole gallery with every change made
														// above.
														GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gallery, strErr);
													}
												}

												// A full page of 20 keeps paging on; a page of 13
												// turns it off.
												loadMoreAdapter.loadingComplete();
												if(recyclerView.isComputingLayout()){
													recyclerView.post(new Runnable() {
														@Override
														public void run() {
															if (moreGalls.size() != 20) {
																loadMoreAdapter.setLoadMore(false);
															} else {
																loadMoreAdapter.setLoadMore(true);
															}
															// The page is appended and the whole list is handed
															// to commonAdapter again before the notify.
															galleries.addAll(moreGalls);
															commonAdapter.setItems(galleries);
															loadMoreAdapter.notifyDataSetChanged();
														}
													});
												}else{
													if (moreGalls.size() != 20) {
														loadMoreAdapter.setLoadMore(false);
													} else {
														loadMoreAdapter.setLoadMore(true);
													}
													galleries.addAll(moreGalls);
													commonAdapter.setItems(galleries);
													loadMoreAdapter.notifyDataSetChanged();
												}
											}
										}
									});
									
								}
							});
						}
						
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// On a query error the load-more flag is left unchanged, so scrolling can
						// retry the same page.
						Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
						loadMoreAdapter.loadingComplete();
					}
				});
				// Registers the subscription; disposing the composite stops pending callbacks.
				compositeDisposable.add(unRgTbDisposable);
				// Returns before the shared notify at the end, because the callbacks update the UI
				// themselves.
				return;
			}
			else if("2".equals(mTaskBiz.getId())) {
				int pager = taskWjbsPrjs.size() / 20;
				List<TaskWjbsPrj> prjs = new ArrayList<>();
				// A synchronous query on the calling thread. On failure it shows a toast and
				// returns without loadingComplete.
				if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getWjbsPrjsFromDb(prjs, mFilterBean, et_searchkey.getText().toString().trim(),pager, strErr) == -1) {
					ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
					return;
				}
				// Without an adapter the fetched page is discarded.
				if (loadMoreAdapter == null) {
					return;
				}
				loadMoreAdapter.loadingComplete();
				if (recyclerView.isComputingLayout()) {
					final List<TaskWjbsPrj> finalPrjs = prjs;
					recyclerView.post(new Runnable() {
						@Override
						public void run() {
							if (finalPrjs.size() == 20) {
								loadMoreAdapter.setLoadMore(true);
							} else {
								loadMoreAdapter.setLoadMore(false);
							}
							taskWjbsPrjs.addAll(finalPrjs);
							loadMoreAdapter.notifyDataSetChanged();
						}
					});
					// The posted runnable does its own notify; the direct path below falls through
					// to the shared notify at the end.
					return;
				} else {
					if (prjs.size() == 20) {
						loadMoreAdapter.setLoadMore(true);
					} else {
						loadMoreAdapter.setLoadMore(false);
					}
					taskWjbsPrjs.addAll(prjs);
				}
			}else if("3".equals(mTaskBiz.getId())) {
				// Same paging pattern as id "2", for taskXcPrjs via getRcxcPrjsFromDb.
				int pager = taskXcPrjs.size() / 20;
				List<TaskXcJgPrj> prjs = new ArrayList<>();
				if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getRcxcPrjsFromDb(prjs, mFilterBean, et_searchkey.getText().toString().trim(),pager, strErr) == -1) {
					ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
					return;
				}
				if (loadMoreAdapter == null) {
					return;
				}
				loadMoreAdapter.loadingComplete();
				if (recyclerView.isComputingLayout()) {
					final List<TaskXcJgPrj> finalPrjs = prjs;
					recyclerView.post(new Runnable() {
						@Override
						public void run() {
							if (finalPrjs.size() == 20) {
								loadMoreAdapter.setLoadMore(true);
							} else {
								loadMoreAdapter.setLoadMore(false);
							}
							taskXcPrjs.addAll(finalPrjs);
							loadMoreAdapter.notifyDataSetChanged();
						}
					});
					return;
				} else {
					if (prjs.size() == 20) {
						loadMoreAdapter.setLoadMore(true);
					} else {
						loadMoreAdapter.setLoadMore(false);
					}
					taskXcPrjs.addAll(prjs);
				}
			}else if("4".equals(mTaskBiz.getId())){
				// Same pattern again, for taskJgPrjs via getXmjgPrjsFromDb.
				int pager = taskJgPrjs.size() / 20;
				List<TaskXcJgPrj> prjs = new ArrayList<>();
				if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getXmjgPrjsFromDb(prjs, mFilterBean, et_searchkey.getText().toString().trim(),pager, strErr) == -1) {
					ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
					return;
				}
				if (loadMoreAdapter == null) {
					return;
				}
				loadMoreAdapter.loadingComplete();
				if (recyclerView.isComputingLayout()) {
					final List<TaskXcJgPrj> finalPrjs = prjs;
					recyclerView.post(new Runnable() {
						@Override
						public void run() {
							if (finalPrjs.size() == 20) {
								loadMoreAdapter.setLoadMore(true);
							} else {
								loadMoreAdapter.setLoadMore(false);
							}
							taskJgPrjs.addAll(finalPrjs);
							loadMoreAdapter.notifyDataSetChanged();
						}
					});
					return;
				} else {
					if (prjs.size() == 20) {
						loadMoreAdapter.setLoadMore(true);
					} else {
						loadMoreAdapter.setLoadMore(false);
					}
					taskJgPrjs.addAll(prjs);
				}
			}
			else if("5".equals(mTaskBiz.getId())){
				// Same pattern again, for taskXfjbPrjs via getXfjbPrjsFromDb.
				int pager = taskXfjbPrjs.size() / 20;
				List<TaskXfjbPrj> prjs = new ArrayList<>();
				if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfjbPrjsFromDb(prjs, mFilterBean, et_searchkey.getText().toString().trim(),pager, strErr) == -1) {
					ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
					return;
				}
				if (loadMoreAdapter == null) {
					return;
				}
				loadMoreAdapter.loadingComplete();
				if (recyclerView.isComputingLayout()) {
					final List<TaskXfjbPrj> finalPrjs = prjs;
					recyclerView.post(new Runnable() {
						@Override
						public void run() {
							if (finalPrjs.size() == 20) {
								loadMoreAdapter.setLoadMore(true);
							} else {
								loadMoreAdapter.setLoadMore(false);
							}
							taskXfjbPrjs.addAll(finalPrjs);
							loadMoreAdapter.notifyDataSetChanged();
						}
					});
					return;
				} else {
					if (prjs.size() == 20) {
						loadMoreAdapter.setLoadMore(true);
					} else {
						loadMoreAdapter.setLoadMore(false);
					}
					taskXfjbPrjs.addAll(prjs);
				}
			}
			else if("6".equals(mTaskBiz.getId())){
				int pager = taskDczfPrjs.size() / 20;
				List<TaskDczfPrj> prjs = new ArrayList<>();
				// This query takes an extra argument, passed as null here.
				if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjsFromDb(prjs, mFilterBean,null, et_searchkey.getText().toString().trim(),pager, strErr) == -1) {
					ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
					return;
				}
				// Unlike ids "2" to "5", this branch notifies inside its own paths and does not
				// use the shared notify at the end.
				if (loadMoreAdapter != null) {
					loadMoreAdapter.loadingComplete();
					if (recyclerView.isComputingLayout()) {
						final List<TaskDczfPrj> finalPrjs = prjs;
						recyclerView.post(new Runnable() {
							@Override
							public void run() {
								if (finalPrjs.size() == 20) {
									loadMoreAdapter.setLoadMore(true);
								} else {
									loadMoreAdapter.setLoadMore(false);
								}
								taskDczfPrjs.addAll(finalPrjs);
								loadMoreAdapter.notifyDataSetChanged();
							}
						});
					} else {
						if (prjs.size() == 20) {
							loadMoreAdapter.setLoadMore(true);
						} else {
							loadMoreAdapter.setLoadMore(false);
						}
						taskDczfPrjs.addAll(prjs);
						loadMoreAdapter.notifyDataSetChanged();
					}
				}
				// The three tab counts are queried again after every page, even when the adapter
				// is null, so the labels follow the database rather than the loaded list.
				tv_dczf_num_all.setText("全部" +
						"(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
				tv_dczf_num_xf.setText("核实任务" +
						"(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr) + ")");
				tv_dczf_num_my.setText("我的" +
						"(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr) + ")");
				// Skips the shared notify, because both paths above already notified.
				return;
			}
			else {
				// Any other TaskBiz id loads nothing.
				return;
			}
			
		}else if (mBizRoot instanceof LownerConfigInfo) {
			List<ConfigTaskTuban> tubans = null;
			// Without a filter, no where clause or ordering is applied.
			if(mFilterBean == null){
				tubans = taskDataManager.selectDatas(null, null, null,
						"Limit 20 offset "+String.valueOf(tuben.size()), strErr);
			}else{
				QueryBean queryBean = null;
				// A blank search key builds the query from the filter alone; otherwise the search
				// groups and key are added.
				if(TextUtils.isEmpty(et_searchkey.getText().toString().trim())){
					queryBean = new QueryBean(mFilterBean);
				}else{
					queryBean = new QueryBean(mFilterBean,searchGroupInfos,et_searchkey.getText().toString().trim());
				}
				tubans = taskDataManager.selectDatas(queryBean.whereCaseStr, queryBean.whereAgrs, queryBean.orderBy,
						"Limit 20 offset "+String.valueOf(tuben.size()), strErr);
			}
			
			if(loadMoreAdapter==null){
				return;
			}
			loadMoreAdapter.loadingComplete();
			if(recyclerView.isComputingLayout()){
				final List<ConfigTaskTuban> finalTubans = tubans;
				recyclerView.post(new Runnable() {
					@Override
					public void run() {
						// A null result is treated as a short page and turns paging off.
						if(finalTubans!=null&&finalTubans.size()==20){
							loadMoreAdapter.setLoadMore(true);
						}else{
							loadMoreAdapter.setLoadMore(false);
						}
						// Only non-empty results are appended, so a null result leaves tuben
						// unchanged.
						if(CollectionUtil.isNotEmpty(finalTubans)){
							tuben.addAll(finalTubans);
						}
						loadMoreAdapter.notifyDataSetChanged();
					}
				});
				return;
			}else{
				if(tubans!=null&&tubans.size()==20){
					loadMoreAdapter.setLoadMore(true);
				}else{
					loadMoreAdapter.setLoadMore(false);
				}
				if(CollectionUtil.isNotEmpty(tubans)){
					tuben.addAll(tubans);
				}
			}
		}else {
			// Root types other than the two above load nothing.
			return;
		}
		// Shared notify for the synchronous paths that changed a list directly rather than through
		// a posted runnable.
		loadMoreAdapter.notifyDataSetChanged();

	}
}
