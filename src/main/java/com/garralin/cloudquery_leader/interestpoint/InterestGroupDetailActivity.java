/*
 * Shows the points saved in one interest group and lets the user act on them: sort by creation
 * time, filter by city, rename or delete the group, and rename, delete or move single points or
 * delete a ticked batch. The group arrives as the serialized "data" extra. Each change first sends
 * a request through OkhttpUtils. Only when that request emits does the code update the local store
 * through InterestDbManager and send the com.interest.data_change broadcast. The activity's own
 * InterestReceiver picks up that broadcast and calls refreashDatas, which reloads datas from the
 * store and hands it to the shared adapter, so the screen is redrawn from the store rather than
 * patched by hand. Manage mode, the ticked list delBeen and the all-select control work on the
 * same item flags, and delBeen is cleared whenever the list is reloaded or manage mode is left.
 */
package com.garralin.cloudquery_leader.interestpoint;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.interestpoint.db.InterestDbManager;
import com.garralin.cloudquery_leader.interestpoint.dialog.ChoseGroupDialog;
import com.garralin.cloudquery_leader.interestpoint.dialog.InterestActionSelectDialog;
import com.garralin.cloudquery_leader.interestpoint.mgr.RenameGroupMgr;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import app.recycler.CommonAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

/**
 * Plain Activity. Every network subscription is collected in compositeDisposable, and the receiver
 * and disposables are released in onDestroy.
 */
public class InterestGroupDetailActivity extends Activity{
    private LinearLayout titleBack;
    private TextView titleTv;
    private TextView delGroup;
    private TextView renameGroup;
    private RelativeLayout timeSort;
    private ImageView timeSortIv;
    private TextView timeTv;

    private RelativeLayout loctionChose;
    private ImageView locationChoseIv;
    private TextView managerGroupDetail;
    private RecyclerView interestRecycler;
    private TextView delBottomTv;
    private TextView removeBottomTv;
    /**
     * Source of the server URL prefix, read through getSurveyLogic on every request.
     */
    private SurveyApp mAPP;
    /**
     * A single progress dialog, created lazily by whichever request method runs first and reused
     * by all five of them. Each success and error callback dismisses it only if it is showing.
     */
    private ProgressDialog progressDialog;
    private TextView locationTv;

    /**
     * Holds every request subscription so onDestroy can cancel any that are still pending.
     */
    private CompositeDisposable compositeDisposable=new CompositeDisposable();
    Context mContext;
    /**
     * The group being shown, read from the "data" extra. Its group name decides which query
     * refreashDatas uses, and the receiver renames it in place.
     */
    InterestBean interestBean;
    /**
     * The list the adapter displays. refreashDatas and the city filter replace this reference,
     * while sorting reorders it in place.
     */
    List<InterestBean.InterestPointBean> datas=new ArrayList<>();
    /**
     * Points currently ticked in manage mode, which is the input to the batch delete. The checkbox
     * handler keeps it free of duplicates, and select-all fills it in one step.
     */
    List<InterestBean.InterestPointBean> delBeen=new ArrayList<>();
    /**
     * Buffer handed to every InterestDbManager call. Its text is shown in a toast when a call
     * reports failure.
     */
    StringBuffer error=new StringBuffer();
    private CommonAdapter commonAdapter;
    private RelativeLayout bottom;
    /**
     * True in manage mode. The item binder reads it to show the checkboxes, and onBackPressed
     * reads it to decide what back does.
     */
    boolean isManager=false;
    LinearLayout allSelect;
    TextView allSelectTV;

    private PopupWindow popupWindow;
    private CommonAdapter popAdapter;
    /**
     * The two options of the sort popup. Exactly one is selected at a time, and that one decides
     * the order applied when the popup closes.
     */
    private List<SortFilterBean> sortBeans=new ArrayList<>();

    private PopupWindow locationPop;
    private CommonAdapter locAdapter;
    private InterestReceiver interestReceiver;
    /**
     * The last rename overlay opened, kept so onBackPressed can close it.
     */
    RenameGroupMgr renameGroupMgr;
    /**
     * Container that the rename and group-choice overlays are attached to.
     */
    ViewGroup uiMain;

    /**
     * Date-only format used for each row's creation time.
     */
    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * One row of the sort popup: its label plus whether it is the chosen option.
     */
    private static class SortFilterBean{
        public String name;
        public boolean isSelected;

        public SortFilterBean(String name, boolean isSelected) {
            this.name = name;
            this.isSelected = isSelected;
        }
    }

    /**
     * Seeds the sort options with oldest-first selected. datas itself stays in its loaded order
     * until the sort popup has been closed once.
     */
    public InterestGroupDetailActivity() {
        sortBeans.add(new SortFilterBean("时间从远到近",true));
        sortBeans.add(new SortFilterBean("时间从近到远",false));
    }

    /**
     * Every call resets the configuration to Configuration defaults (setToDefaults, which includes
     * a font scale of 1.0) and applies it to the resources. Layouts therefore render with default
     * settings such as font size whatever the system settings are. This happens on every resource
     * lookup, not once.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Order matters here. initView must run before any view is touched. initRecycler then binds
     * datas taken from the intent, and bindClick comes last because its listeners refer to the
     * views and to the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_group_detail);
        mContext=this;
        mAPP=(SurveyApp) getApplication();
        ActivityCollector.addActivity(this);
        interestBean= (InterestBean) getIntent().getSerializableExtra("data");
        if(interestBean!=null){
            // datas is the bean's own list object, so flags set on items through the adapter are
            // seen through interestBean as well.
            datas=interestBean.getIntPoints();
        }
        interestReceiver = new InterestReceiver();
        IntentFilter intentFilter = new IntentFilter("com.interest.data_change");
        // Every successful change made in this class sends this same action, so the activity
        // refreshes itself through its own broadcast.
        registerReceiver(interestReceiver, intentFilter);
        initView();
        titleTv.setText("收藏点");
        initRecycler();
        bindClick();
    }

    /**
     * Wires the header, manage bar and filter controls. The list rows are wired separately in
     * initRecycler.
     */
    private void bindClick() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //删除分组
        delGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group named 默认组 holds the points that have no group. refreashDatas loads it
                // through a separate query, and it can be neither deleted nor renamed.
                if (interestBean!=null&&interestBean.getGroupName().equals("默认组")){
                    Toast.makeText(InterestGroupDetailActivity.this,"默认组不可删除！",Toast.LENGTH_SHORT).show();
                }else {
                    // Confirming runs onConfirm, which deletes the group on the server and then
                    // locally and finishes the activity.
                    showComfrimDlg("删除分组","删除后，组内所有的收藏点将被删除？\n（如有需要保留的收藏点，可先移出分组）","取消", "确定", new LogoffDialog.OnDialogListener() {
                        @Override
                        public void setConfirm(LogoffDialog dialog) {
                            dialog.dismiss();
                            onConfirm();
                        }
                        @Override
                        public void setcancel(LogoffDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        //重命名
        renameGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interestBean!=null&&interestBean.getGroupName().equals("默认组")){
                    Toast.makeText(InterestGroupDetailActivity.this,"默认组不可重命名！",Toast.LENGTH_SHORT).show();
                }else {
                    // A new manager is created on each click and remembered, so back closes the
                    // latest overlay. FROM_GROUP_NAME renames the group itself, whereas the row
                    // menu passes FROM_IPB_NAME with a single point.
                    renameGroupMgr =new RenameGroupMgr(InterestGroupDetailActivity.this,uiMain);
                    renameGroupMgr.showLayout(RenameGroupMgr.FROM_GROUP_NAME,interestBean,null);
                }
            }
        });
        //管理
        managerGroupDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text doubles as the mode flag: it reads 管理 outside manage mode and 完成
                // inside it. The back key relies on this through callOnClick.
                if(managerGroupDetail.getText().equals("管理")){
                    managerGroupDetail.setText("完成");
                    isManager=true;
                    bottom.setVisibility(View.VISIBLE);
                }else{
                    // Leaving manage mode drops every selection, both in delBeen and in each
                    // item's flag, so the next entry starts with nothing ticked.
                    managerGroupDetail.setText("管理");
                    isManager=false;
                    bottom.setVisibility(View.GONE);
                    delBeen.clear();
                    for (int i = 0; i < datas.size(); i++) {
                        InterestBean.InterestPointBean interestPointBean =  datas.get(i);
                        interestPointBean.setSelect(false);
                    }
                }
                // A redraw is needed because each row's checkbox visibility is read from isManager
                // when the row is bound.
                if(commonAdapter!=null){
                    commonAdapter.notifyDataSetChanged();
                }
            }
        });
        //全选
        allSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The control is toggled first and its new state is then copied to every item, so
                // all items end up equal however many were ticked before.
                allSelect.setSelected(!allSelect.isSelected());
                if(datas!=null){
                    for (int i = 0; i < datas.size(); i++) {
                        InterestBean.InterestPointBean interestPointBean =  datas.get(i);
                        interestPointBean.setSelect(allSelect.isSelected());
                    }
                    commonAdapter.notifyDataSetChanged();
                }
                // delBeen is rebuilt rather than patched. It is cleared, then filled with every
                // item when selecting all, or left empty when deselecting. Example: with 3 items
                // and 1 ticked, one click ticks all 3 and delBeen holds 3.
                delBeen.clear();
                if(allSelect.isSelected()){
                    delBeen.addAll(datas);
                    allSelectTV.setText("取消全选");
                }else{
                    allSelectTV.setText("全选");
                }
            }
        });
        //删除
        delBottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection never reaches the server; a toast asks the user to pick
                // points instead.
                if(delBeen.size()==0){
                    Toast.makeText(mContext,"请选择删除的收藏点！",Toast.LENGTH_SHORT).show();
                }else{
                    showComfrimDlg("是否删除？",null,"取消", "确定", new LogoffDialog.OnDialogListener() {
                        @Override
                        public void setConfirm(LogoffDialog dialog) {
                            dialog.dismiss();
                            delInterestPointListNet();
                        }
                        @Override
                        public void setcancel(LogoffDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        //时间排序
        timeSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow points up while the popup is open. The popup's dismiss listener turns
                // it back down.
                timeSortIv.setImageResource(R.drawable.arror_up);
                showPopupWindow(v);
            }
        });
        //全部区域
        loctionChose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the city filter for this group. A row tap there resets this arrow after
                // closing the popup.
                showLoactionWindow(v);
                locationChoseIv.setImageResource(R.drawable.arror_up);
            }
        });
    }
    //删除多个收藏点
    private void delInterestPointListNet() {
        // Deletes every point in delBeen with one request, then repeats the delete in the local
        // store. Ids are joined with commas and no trailing comma: for points a, b, c the loop
        // appends "a," at i=0, "b," at i=1 and just "c" at the last index, giving ids=a,b,c. The
        // response body s is not read. Any emitted value leads to the local delete, and only the
        // local result picks between the success toast and the error text.
        if(progressDialog ==null){
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        StringBuffer ids=new StringBuffer();
        for (int i = 0; i < delBeen.size(); i++) {
            InterestBean.InterestPointBean bean=delBeen.get(i);
            String id=(i==delBeen.size()-1)?bean.getPointId():bean.getPointId()+",";
            ids.append(id);
        }
        String urlSuffix = "/interestPoint/deleteInterestPoint.action?ids="+ids.toString();
        Disposable subscription = OkhttpUtils.getInstance().getObservable(mAPP.getSurveyLogic().getUrlPrefix(), urlSuffix)
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // The dialog is dismissed before the local work so a failing store call
                        // still frees the screen.
                        if(progressDialog!=null&&progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        // delBeen still holds the selection at this point. It is cleared only when
                        // the broadcast below leads to refreashDatas.
                        boolean result= InterestDbManager.getInstance(InterestGroupDetailActivity.this).deleteInterestPointList(delBeen,error);
                        if (result){
                            Toast.makeText(InterestGroupDetailActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                            sendBroadcast(new Intent("com.interest.data_change"));
                        }else{
                            Toast.makeText(InterestGroupDetailActivity.this,error.toString(),Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog!=null&&progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        Toast.makeText(mContext,String.valueOf(throwable.getMessage()),Toast.LENGTH_SHORT).show();
                    }
                });
        // Added so that onDestroy cancels the request if the activity goes away before it
        // completes.
        compositeDisposable.add(subscription);
    }
    //删除单个收藏点
    final void delInterestPointNet(final InterestBean.InterestPointBean ipbean) {
        // The same flow as the batch delete, for one point chosen from its row menu: a server
        // delete using its single id, then the local delete, then the refresh broadcast. On a
        // network error only the throwable's message is shown and nothing local changes.
        if(progressDialog ==null){
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        String urlSuffix = "/interestPoint/deleteInterestPoint.action?ids="+ipbean.getPointId();
        Disposable subscription = OkhttpUtils.getInstance().getObservable(mAPP.getSurveyLogic().getUrlPrefix(), urlSuffix)
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if(progressDialog!=null&&progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        boolean result= InterestDbManager.getInstance(InterestGroupDetailActivity.this).deleteInterestPoint(ipbean,error);
                        if (result){
                            Toast.makeText(InterestGroupDetailActivity.this,"删除成功！",Toast.LENGTH_SHORT).show();
                            sendBroadcast(new Intent("com.interest.data_change"));
                        }else{
                            Toast.makeText(InterestGroupDetailActivity.this,error.toString(),Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog!=null&&progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        Toast.makeText(mContext,String.valueOf(throwable.getMessage()),Toast.LENGTH_SHORT).show();
                    }
                });
        compositeDisposable.add(subscription);
    }

    /**
     * Builds the adapter once, guarded by the null check, and binds datas to it. convert runs for
     * each bound row and wires that row's controls to its current bean.
     */
    private void initRecycler() {
        interestRecycler.setLayoutManager(new LinearLayoutManager(InterestGroupDetailActivity.this,LinearLayoutManager.VERTICAL,false));
        if(commonAdapter==null){
            commonAdapter=new CommonAdapter<InterestBean.InterestPointBean>(InterestGroupDetailActivity.this,InterestBean.InterestPointBean.class,R.layout.item_interest_group_detail_recycler) {
                @Override
                protected void convert(CommonViewHolder viewHolder, final InterestBean.InterestPointBean bean, int position) {
                    final ImageView selectIv= (ImageView) viewHolder.getView(R.id.select_iv);
                    TextView name= (TextView) viewHolder.getView(R.id.loc_name_tv);
                    TextView time= (TextView) viewHolder.getView(R.id.time_tv);
                    ImageView moreIv= (ImageView) viewHolder.getView(R.id.more_iv);
                    name.setText(bean.getName());
                    // Checkbox visibility follows isManager, which is why the manage toggle calls
                    // notifyDataSetChanged.
                    selectIv.setVisibility(isManager?View.VISIBLE:View.GONE);
                    // The tick state is restored from the bean because rows are recycled and the
                    // view keeps no selection of its own.
                    selectIv.setSelected(bean.isSelect());
                    try {
                        // creatTime is parsed as a millisecond timestamp string and shown as
                        // yyyy-MM-dd. A value that fails to parse is only logged, and the time
                        // text is not set for that row.
                        time.setText(formatter.format(new Date(Long.parseLong(bean.getCreatTime()))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    moreIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InterestActionSelectDialog interestActionSelectDialog=new InterestActionSelectDialog(InterestGroupDetailActivity.this, R.style.ActionSheetDialogStyle);
                            interestActionSelectDialog.setType(1,"");
                            interestActionSelectDialog.setSelCallback(new InterestActionSelectDialog.ISelCallback() {
                                @Override
                                public void onSelCallback(int sel, String desc) {
                                    // The menu reports the chosen action by its label, so these
                                    // strings must match the labels the dialog offers, or the tap
                                    // does nothing.
                                    if (desc.equals("重命名")) {
                                        renameGroupMgr =new RenameGroupMgr(InterestGroupDetailActivity.this,uiMain);
                                        renameGroupMgr.showLayout(RenameGroupMgr.FROM_IPB_NAME,null,bean);
                                    } else if (desc.equals("分享")) {
                                        Toast.makeText(InterestGroupDetailActivity.this, "分享", Toast.LENGTH_SHORT).show();
                                    } else if (desc.equals("删除")) {
                                        // The delete confirmation passes this row's bean into
                                        // delInterestPointNet.
                                        showComfrimDlg("是否删除？",null,"取消", "确定", new LogoffDialog.OnDialogListener() {
                                            @Override
                                            public void setConfirm(LogoffDialog dialog) {
                                                dialog.dismiss();
                                                delInterestPointNet(bean);
                                            }
                                            @Override
                                            public void setcancel(LogoffDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                    } else if (desc.equals("移动分组")) {
                                        // A move needs every group from the local store. A null
                                        // result means the read failed, so the move is abandoned
                                        // with the error shown.
                                        List<InterestBean> interestBeans=InterestDbManager.getInstance(mContext).getAllInterest(error);
                                        if(interestBeans==null){
                                            Toast.makeText(mContext,error.toString(),Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // The point's own group is removed from the choices so it
                                        // cannot be moved onto itself. Only the first group with
                                        // that name is removed, and the loop stops right after the
                                        // removal, so iteration never continues over the changed
                                        // list. If the point has no group name, every group is
                                        // offered.
                                        String currentGroupName=bean.getGroupName();
                                        if(currentGroupName!=null){
                                            for (int i = 0; i < interestBeans.size(); i++) {
                                                InterestBean interestBean=interestBeans.get(i);
                                                if(interestBean.getGroupName().equals(currentGroupName)){
                                                    interestBeans.remove(interestBean);
                                                    break;
                                                }
                                            }
                                        }
                                        final ChoseGroupDialog choseGroupDialog=new ChoseGroupDialog(InterestGroupDetailActivity.this,uiMain);
                                        // Picking a group moves the point into it, while the
                                        // no-group choice moves it out of all groups. Each path
                                        // passes the dialog along so it closes only on success.
                                        choseGroupDialog.showLayout(interestBeans, new ChoseGroupDialog.OnItemClickLisenter() {
                                            @Override
                                            public void onClick(InterestBean interestBean,int pos) {
                                                interestPointChangeGroupNet(bean,interestBean,choseGroupDialog);
                                            }
                                            @Override
                                            public void onNoGroupClick() {
                                                interestPointChangeNoGroupNet(bean,choseGroupDialog);
                                            }
                                        });
                                    }
                                }
                            });
                            interestActionSelectDialog.show();
                        }
                    });

                    selectIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flips the tick, stores it on the bean, and keeps delBeen in step
                            // without duplicates.
                            selectIv.setSelected(!selectIv.isSelected());
                            bean.setSelect(selectIv.isSelected());
                            if (selectIv.isSelected()){
                                if(!delBeen.contains(bean)){
                                    delBeen.add(bean);
                                }
                            }else{
                                if(delBeen.contains(bean)){
                                    delBeen.remove(bean);
                                }
                            }
                            // All-select shows as checked only when the list is non-empty and
                            // every item is ticked. With 4 items, ticking the 4th checks it, and
                            // unticking any one clears it again.
                            if (delBeen.size()!=0&&delBeen.size()==datas.size()){
                                allSelectTV.setText("取消全选");
                                allSelect.setSelected(true);
                            } else{
                                allSelectTV.setText("全选");
                                allSelect.setSelected(false);
                            }
                        }
                    });
                    // Tapping a row opens MainActivity and passes both the point and its group as
                    // extras.
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(InterestGroupDetailActivity.this,MainActivity.class);
                            intent.putExtra("interestPoint",bean);
                            intent.putExtra("interestBean",interestBean);
                            startActivity(intent);
                        }
                    });

                }
            };
        }
        // setItems runs even when the adapter already exists, so a second call rebinds whatever
        // datas currently is.
        commonAdapter.setItems(datas);
        interestRecycler.setAdapter(commonAdapter);
    }

    /**
     * Each cast must match the view type in activity_interest_group_detail, or a
     * ClassCastException is thrown here. uiMain is looked up as a FrameLayout and kept as a
     * ViewGroup for the overlays.
     */
    private void initView() {
        titleBack= (LinearLayout) findViewById(R.id.title_back);
        titleTv= (TextView) findViewById(R.id.title_tv);
        delGroup= (TextView) findViewById(R.id.del_group);
        renameGroup= (TextView) findViewById(R.id.rename_group);
        timeSort= (RelativeLayout) findViewById(R.id.time_sort);
        timeSortIv= (ImageView) findViewById(R.id.time_sort_iv);
        timeTv= (TextView) findViewById(R.id.time_tv);
        locationTv= (TextView) findViewById(R.id.location_tv);

        loctionChose= (RelativeLayout) findViewById(R.id.loction_chose);
        locationChoseIv= (ImageView) findViewById(R.id.location_chose_iv);
        managerGroupDetail= (TextView) findViewById(R.id.manager_group_detail);
        interestRecycler= (RecyclerView) findViewById(R.id.interest_recycler);
        bottom= (RelativeLayout) findViewById(R.id.bottom_layout);
        allSelect= (LinearLayout) findViewById(R.id.all_select);
        allSelectTV= (TextView) findViewById(R.id.all_select_tv);
        delBottomTv= (TextView) findViewById(R.id.del_bottom_tv);
        removeBottomTv= (TextView) findViewById(R.id.remove_bottom_tv);
        uiMain= (FrameLayout) findViewById(R.id.ui_main);
    }

    //移动收藏点到分组
    final void interestPointChangeGroupNet(final InterestBean.InterestPointBean ipbean,final InterestBean interestBean, final ChoseGroupDialog choseDialog) {
        // Moves one point to the chosen group. The server update carries the point id and the
        // target group id, and the local change uses the target group name. The chooser is closed
        // only after both succeed, so after a failure the user can pick again.
        if(progressDialog ==null){
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        String urlSuffix = "/interestPoint/updateInterestPoint.action?id="+ipbean.getPointId()+"&groupId="+interestBean.getGroupId();
        Disposable subscription = OkhttpUtils.getInstance().getObservable(mAPP.getSurveyLogic().getUrlPrefix(), urlSuffix)
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if(progressDialog!=null&&progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        boolean result=InterestDbManager.getInstance(mContext).interestPointChangeGroup(ipbean,interestBean.getGroupName(),error);
                        if(!result){
                            Toast.makeText(mContext,error.toString(),Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mContext,"移动成功!",Toast.LENGTH_SHORT).show();
                            choseDialog.destroyLayout();
                            mContext.sendBroadcast(new Intent("com.interest.data_change"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog!=null&&progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        Toast.makeText(mContext,String.valueOf(throwable.getMessage()),Toast.LENGTH_SHORT).show();
                    }
                });
        compositeDisposable.add(subscription);
    }
    //移动收藏点到未分组
    final void interestPointChangeNoGroupNet(final InterestBean.InterestPointBean ipbean, final ChoseGroupDialog choseDialog) {
        // Moves a point out of every group. The server receives groupId=default and the local
        // store receives an empty group name. Otherwise it runs the same success, failure and
        // broadcast path as a move to a named group.
        if(progressDialog ==null){
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        String urlSuffix = "/interestPoint/updateInterestPoint.action?id="+ipbean.getPointId()+"&groupId=default";
        Disposable subscription = OkhttpUtils.getInstance().getObservable(mAPP.getSurveyLogic().getUrlPrefix(), urlSuffix)
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if(progressDialog!=null&&progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        boolean result=InterestDbManager.getInstance(mContext).interestPointChangeGroup(ipbean,"",error);
                        if(!result){
                            Toast.makeText(mContext,error.toString(),Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mContext,"移动成功!",Toast.LENGTH_SHORT).show();
                            choseDialog.destroyLayout();
                            mContext.sendBroadcast(new Intent("com.interest.data_change"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog!=null&&progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        Toast.makeText(mContext,String.valueOf(throwable.getMessage()),Toast.LENGTH_SHORT).show();
                    }
                });
        compositeDisposable.add(subscription);
    }

    /**
     * Deletes the whole group on the server, then locally with deleteInterestGroup. It closes the
     * screen once the server call has emitted, whether or not the local delete worked. A network
     * error keeps the screen open and shows the throwable's toString text.
     */
    private void onConfirm() {
        if(progressDialog ==null){
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        String urlSuffix = "/interestPoint/deleteInterestGroup.action?groupId="+interestBean.getGroupId();
        final Disposable subscription = OkhttpUtils.getInstance().getObservable(mAPP.getSurveyLogic().getUrlPrefix(), urlSuffix)
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if(progressDialog!=null&&progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        boolean result= InterestDbManager.getInstance(getApplicationContext()).deleteInterestGroup(interestBean,error);
                        if(result){
                            Toast.makeText(InterestGroupDetailActivity.this,"删除成功！",Toast.LENGTH_SHORT).show();
                            // The broadcast lets other receivers of this action reload before this
                            // screen finishes.
                            sendBroadcast(new Intent("com.interest.data_change"));
                        }else{
                            Toast.makeText(InterestGroupDetailActivity.this,error.toString(),Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog!=null&&progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        Toast.makeText(mContext,throwable.toString(),Toast.LENGTH_SHORT).show();
                    }
                });
        compositeDisposable.add(subscription);
    }

    /**
     * Reloads the list from the local store and is the one place where the display catches up
     * after a change. The default group reads the points without a group, and any other group
     * reads by its current name, which is why the receiver renames interestBean before calling
     * this. On success the new list replaces datas, is written back to interestBean and is given
     * to the adapter. On failure datas stays as it was and the error is shown.
     */
    private void refreashDatas(){
        // Selections are dropped on every reload, even when interestBean is null or the query
        // fails, because the old items may no longer be listed.
        delBeen.clear();
        if(interestBean!=null){
            if(interestBean.getGroupName().equals("默认组")){
                List<InterestBean.InterestPointBean> interestPointBeans=InterestDbManager.getInstance(InterestGroupDetailActivity.this).getNoGroupInterestPoints(error);
                if(interestPointBeans==null){
                    Toast.makeText(InterestGroupDetailActivity.this,error.toString(),Toast.LENGTH_SHORT).show();
                }else{
                    datas=interestPointBeans;
                    // Writing the list back keeps interestBean's points current, so the bean
                    // passed to MainActivity on a row tap carries the fresh list.
                    interestBean.setIntPoints(datas);
                    if(commonAdapter!=null){
                        commonAdapter.setItems(datas);
                        commonAdapter.notifyDataSetChanged();
                    }
                }
            }else{
                List<InterestBean.InterestPointBean> interestPointBeans=InterestDbManager.getInstance(InterestGroupDetailActivity.this).getAllInterestPointsByGroupName(interestBean.getGroupName(),error);
                if(interestPointBeans==null){
                    Toast.makeText(InterestGroupDetailActivity.this,error.toString(),Toast.LENGTH_SHORT).show();
                }else{
                    datas=interestPointBeans;
                    interestBean.setIntPoints(datas);
                    if(commonAdapter!=null){
                        commonAdapter.setItems(datas);
                        commonAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Wraps LogoffDialog. It takes a title, optional body text cnt (callers pass null for a plain
     * question), the two button labels str1 and str2, and a listener. Every caller's listener
     * dismisses the dialog itself in both callbacks. The width and height factors are applied
     * after show.
     */
    final void showComfrimDlg(String title,String cnt,String str1,String str2,LogoffDialog.OnDialogListener onDialogListener){
        LogoffDialog aboutDialog=new LogoffDialog(this, cnt, title,2);
        aboutDialog.setOnDialogListener(onDialogListener);
        aboutDialog.setOperateStr(str1,str2);
        aboutDialog.show();
        aboutDialog.setWH(0.92,0.3);
    }

    /**
     * Builds a new full-screen popup on each open, listing the city names that the store returns
     * for this group. Picking 全部区域 restores the whole group through refreashDatas. Picking a city
     * replaces datas with that group's points in that city. The city result is not written to
     * interestBean, so the next refresh broadcast brings back the full list.
     */
    private void showLoactionWindow(View v) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_layout, null);
        final RecyclerView popRecycler= (RecyclerView) view.findViewById(R.id.pop_recycler);
        LinearLayout llDisPop= (LinearLayout) view.findViewById(R.id.ll_dis_pop);
        // ll_dis_pop sits around the list, and tapping it closes the popup without changing the
        // filter.
        llDisPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationPop.dismiss();
            }
        });
        popRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        locAdapter=new CommonAdapter<String>(mContext,String.class,R.layout.item_pop_layout) {
            @Override
            protected void convert(CommonViewHolder viewHolder, final String cityName, int position) {
                View view= viewHolder.getView(R.id.item_layout);
                TextView name= (TextView) viewHolder.getView(R.id.name_tv);
                name.setText(cityName);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(interestBean!=null){
                            if(cityName.equals("全部区域")){
                                locationTv.setText(cityName);
                                refreashDatas();
                            }else{
                                locationTv.setText(cityName);
                                // The filter query uses the group name, so it relies on
                                // interestBean already carrying any rename received by the
                                // receiver.
                                List<InterestBean.InterestPointBean> interestPointBeans=InterestDbManager.getInstance(mContext).getAllInterestPointsByGroupNameAndCityName(interestBean.getGroupName(),cityName,error);
                                if(interestPointBeans==null){
                                    Toast.makeText(InterestGroupDetailActivity.this,error.toString(),Toast.LENGTH_SHORT).show();
                                }else{
                                    delBeen.clear();
                                    datas=interestPointBeans;
                                    if(commonAdapter!=null) {
                                        commonAdapter.setItems(datas);
                                        commonAdapter.notifyDataSetChanged();
                                    }
                                }
                                locAdapter.notifyDataSetChanged();
                            }
                        }
                        // The popup closes 200 ms after the tap on the main thread. The isShowing
                        // check covers a popup that was already closed in the meantime.
                        Observable.timer(200, TimeUnit.MILLISECONDS).compose(RxJavaUtil.<Long>transformerToMain()).
                                subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        if (locationPop != null && locationPop.isShowing()) {
                                            locationPop.dismiss();
                                        }
                                        locationChoseIv.setImageResource(R.drawable.arror_down);
                                    }
                                });
                    }
                });
            }
        };
        locationPop =new PopupWindow(view,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,true);
        popRecycler.setAdapter(locAdapter);
        if(interestBean!=null){
            // City names come from the store by both group id and group name. The error buffer
            // collects any failure, but a null list is passed on to the adapter unchecked.
            List<String> nameList=InterestDbManager.getInstance(mContext).getLocationsByGroup(interestBean.getGroupId(),interestBean.getGroupName(),error);
            locAdapter.setItems(nameList);
        }
        locationPop.setFocusable(true);
        PopupWindowUtil.showAsDropDown(locationPop, v, 0, 2, Gravity.BOTTOM);
    }

    /**
     * Shows the two sort options. A tap only records the choice, and the sorting itself happens in
     * the dismiss listener, so closing the popup either way, by row tap or by the backdrop,
     * applies whichever option is selected.
     */
    private void showPopupWindow(View v) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_layout, null);
        final RecyclerView popRecycler= (RecyclerView) view.findViewById(R.id.pop_recycler);
        LinearLayout llDisPop= (LinearLayout) view.findViewById(R.id.ll_dis_pop);
        llDisPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        popAdapter=new CommonAdapter<SortFilterBean>(mContext,SortFilterBean.class,R.layout.item_pop_layout) {
            @Override
            protected void convert(CommonViewHolder viewHolder, final SortFilterBean bean, int position) {
                View view= viewHolder.getView(R.id.item_layout);
                TextView name= (TextView) viewHolder.getView(R.id.name_tv);
                view.setSelected(bean.isSelected);
                name.setText(bean.name);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (SortFilterBean sortFilterBean : sortBeans) {
                            // Selection is by name match, so exactly one option ends up selected.
                            // For example, tapping 时间从近到远 sets it to true and the other option to
                            // false.
                            sortFilterBean.isSelected=sortFilterBean.name.equals(bean.name);
                        }
                        popAdapter.notifyDataSetChanged();
                        Observable.timer(200, TimeUnit.MILLISECONDS).compose(RxJavaUtil.<Long>transformerToMain()).
                                subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        popupWindow.dismiss();
                                    }
                                });
                    }
                });
            }
        };
        popupWindow=new PopupWindow(view,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,true);
        popRecycler.setAdapter(popAdapter);
        popAdapter.setItems(sortBeans);
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow, v, 0, 2, Gravity.BOTTOM);
        // The listener stops at the first selected option and applies only that option's order.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(sortBeans!=null){
                    for (SortFilterBean sortBean : sortBeans) {
                        if (sortBean.isSelected){
                            timeTv.setText(sortBean.name);
                            timeSortIv.setImageResource(R.drawable.arror_down);
                            if(sortBean.name.equals("时间从远到近")){
                                // Oldest first means an ascending compareTo on the creation-time
                                // strings, and the other branch swaps the arguments to get newest
                                // first. The sort reorders datas in place, and datas is the
                                // adapter's list, so notifyDataSetChanged is enough to show the
                                // new order.
                                Collections.sort(datas, new Comparator<InterestBean.InterestPointBean>() {
                                    @Override
                                    public int compare(InterestBean.InterestPointBean o, InterestBean.InterestPointBean t1) {
                                        return o.getCreatTime().compareTo(t1.getCreatTime());
                                    }
                                });
                                if(commonAdapter==null){
                                    return;
                                }
                            }else{
                                Collections.sort(datas, new Comparator<InterestBean.InterestPointBean>() {
                                    @Override
                                    public int compare(InterestBean.InterestPointBean o, InterestBean.InterestPointBean t1) {
                                        return t1.getCreatTime().compareTo(o.getCreatTime());
                                    }
                                });
                                if(commonAdapter==null){
                                    return;
                                }
                            }
                            commonAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles com.interest.data_change, which this class sends after each successful change. A
     * non-empty renameGroupName extra renames interestBean first, so that refreashDatas then
     * queries by the new name. Without that extra the receiver only reloads.
     */
    class InterestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String renameGroupName=intent.getStringExtra("renameGroupName");
            if (renameGroupName!=null&&!renameGroupName.equals("")){
                if(interestBean!=null){
                    interestBean.setGroupName(renameGroupName);
                }
            }
            refreashDatas();
        }
    }

    /**
     * Back undoes the innermost state first: an open rename overlay, then manage mode, and only
     * then the screen itself. callOnClick reuses the manage button's handler. The button reads 完成
     * at this point, so the handler runs its exit branch and clears the selections.
     */
    @Override
    public void onBackPressed() {
        if(renameGroupMgr!=null&&renameGroupMgr.isVisible()){
            renameGroupMgr.destroyLayout();
        }else if(isManager){
            managerGroupDetail.callOnClick();
        }else{
            super.onBackPressed();
        }

    }

    /**
     * Unregisters the receiver registered in onCreate and cancels pending requests through
     * compositeDisposable, so no request callback touches dialogs or views after the activity is
     * gone. ActivityCollector is told before the platform teardown in super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if(interestReceiver!=null){
            unregisterReceiver(interestReceiver);
        }
        compositeDisposable.clear();
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }
}
