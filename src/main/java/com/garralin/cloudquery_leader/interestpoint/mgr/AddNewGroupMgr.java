/*
 * Shows a full-screen overlay with one text field that does one of two jobs, chosen by the mode
 * passed to showLayout(int, bean). In group mode it creates an interest-point group on the server.
 * In naming mode it names a pending interest point, lets the user pick a star icon and saves the
 * point to the default group. addLayout inflates the view lazily. The OK handler checks the input
 * and sends a GET through OkhttpUtils, then writes the server's reply into InterestDbManager and
 * broadcasts "com.interest.data_change". Each request is tracked in compositeDisposable, which
 * destroyLayout disposes and showLayout(int, bean) replaces, so that overload must run before any
 * request is sent.
 */
package com.garralin.cloudquery_leader.interestpoint.mgr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.interestpoint.bean.AddGroupBean;
import com.garralin.cloudquery_leader.interestpoint.bean.AddNewInterestPointBean;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.interestpoint.db.InterestDbManager;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.regist.adapter.SimpleAdapter;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FilterUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

public class AddNewGroupMgr extends BaseUIMgr {
    /**
     * Mode for creating a new group; compared against mType in the OK handler and in
     * showLayout(int, bean).
     */
    public static int FROM_GROUP_NAME = 1;//添加分组
    /**
     * Mode for naming a pending point; the OK handler saves it with groupId=default.
     */
    public static int FROM_IPB_NAME = 2;//群组为默认分组
    private View newGroupLayout;
    private TextView cancel, titleName, ok;
    private EditText editEt;
    /**
     * Shared buffer that the InterestDbManager calls receive; its text is shown in a toast when a
     * call returns false or null.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Stays FROM_GROUP_NAME until showLayout(int, bean) sets another mode.
     */
    private int mType = FROM_GROUP_NAME;
    private ProgressDialog progressDialog;
    /**
     * A disposed CompositeDisposable disposes anything added to it at once, which is why
     * showLayout(int, bean) builds a fresh one after destroyLayout has disposed this.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private RecyclerView starChoseRecycler;
    private StarAdapter starAdapter;
    /**
     * Selection flags live on these Star objects, and the adapter's getDatas is read back in the
     * OK handler to find the chosen star.
     */
    private List<Star> stars = new ArrayList<>();
    /**
     * The point being named in FROM_IPB_NAME mode; it may be null, in which case the OK handler
     * only shows a toast.
     */
    private InterestBean.InterestPointBean pointBean;

    public AddNewGroupMgr(Context mContext, ViewGroup mContainer, UIManager mUIManager) {
        super(mContext, mContainer, mUIManager);
        // Stars are built once per manager, not on each inflation, so they are not rebuilt when
        // destroyLayout forces initUI to run again.
        initStars();
    }

    /**
     * Builds four stars, each mapping its draw index to a selector drawable through
     * Common.getDrawSelectorFromDrawIndex; all start unselected.
     */
    private void initStars() {
        stars.clear();
        stars.add(new Star(2001, Common.getDrawSelectorFromDrawIndex(2001), false));
        stars.add(new Star(2002, Common.getDrawSelectorFromDrawIndex(2002), false));
        stars.add(new Star(2003, Common.getDrawSelectorFromDrawIndex(2003), false));
        stars.add(new Star(2004, Common.getDrawSelectorFromDrawIndex(2004), false));

    }

    private void initUI() {
        // Inflated without a parent; addLayout supplies MATCH_PARENT params when it attaches the
        // view.
        newGroupLayout = LayoutInflater.from(mContext).inflate(R.layout.add_new_group_layout, null);
        cancel = newGroupLayout.findViewById(R.id.cancel);
        starChoseRecycler = newGroupLayout.findViewById(R.id.star_chose_recycler);
        titleName = newGroupLayout.findViewById(R.id.title_name);
        ok = newGroupLayout.findViewById(R.id.ok);
        editEt = newGroupLayout.findViewById(R.id.edit_et);
        editEt.setFilters(new InputFilter[]{FilterUtil.getInputFilter(mContext, "输入了非法字符", "[A-Za-z0-9_\\-\\u4e00-\\u9fa5\\p{P}]+")});
        // Horizontal list, so the four stars sit in one row.
        starChoseRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        starAdapter = new StarAdapter();
        starChoseRecycler.setAdapter(starAdapter);
        starAdapter.setDatas(stars);
        // Must come after the findViewById calls, because the listeners use cancel, ok and editEt.
        bindClick();
    }

    private void bindClick() {
        // Tapping the dimmed background closes the overlay the same way cancel does.
        newGroupLayout.findViewById(R.id.back_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        // Returning true consumes every touch on the root, so touches on the overlay do not reach
        // views underneath it.
        newGroupLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType == FROM_GROUP_NAME) {
                    // An empty name stops here with a toast, before the dialog is shown or a
                    // request is sent.
                    if (editEt.getText() == null || editEt.getText().toString().equals("")) {
                        Toast.makeText(mContext, "请输入分组名称", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // One dialog is created lazily and reused by every request in this manager.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(mContext);
                    }
                    progressDialog.setMessage("请稍后...");
                    progressDialog.show();

                    //新建分组
                    String url = "/interestPoint/createInterestGroup.action?groupName=" + Uri.encode(editEt.getText().toString());
                    // Uri.encode keeps spaces and non-ASCII names intact in the query; for example
                    // "A B" is sent as "A%20B". The response callbacks below touch the dialog and
                    // toasts.
                    Disposable disposable = OkhttpUtils.getInstance().getObservable(mApp.getSurveyLogic().getUrlPrefix(), url).compose(RxJavaUtil.transformerToMain())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {
                                    // The dialog is dismissed first in both callbacks, so it
                                    // closes on success, on failure and on an empty reply.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    AddGroupBean bean = JSON.parseObject(s, AddGroupBean.class);
                                    // If the reply cannot be parsed into a bean, or the bean has
                                    // no data, the dialog closes and nothing else happens.
                                    if (null != bean) {
                                        AddGroupBean.DataBean dataBean = bean.getData();
                                        if (dataBean != null) {
                                            // Stores the server-issued id and createTime, the
                                            // latter turned into a string by concatenation,
                                            // together with the name read again from editEt.
                                            boolean flag = InterestDbManager.getInstance(mContext).addNewGroup(dataBean.getId(), editEt.getText().toString(), dataBean.getCreateTime() + "", error);

                                            if (!flag) {
                                                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(mContext, "新建成功！", Toast.LENGTH_SHORT).show();
                                                // Closes the overlay first; the broadcast that
                                                // follows tells listeners the interest data changed.
                                                backBtnClick();
                                                mContext.sendBroadcast(new Intent("com.interest.data_change"));
                                            }
                                        }
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    Toast toast = null;
                                    // String.valueOf turns a null message into "null", so
                                    // contains() cannot throw; a message containing "Bad Request"
                                    // is reported as illegal input.
                                    if (String.valueOf(throwable.getMessage()).contains("Bad Request")) {
                                        toast = Toast.makeText(mContext, "输入了非法字符！请修改!", Toast.LENGTH_SHORT);
                                    } else {
                                        toast = Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT);
                                    }
                                    toast.show();
                                }
                            });
                    // Adding the subscription lets destroyLayout cancel a pending request when the
                    // overlay closes.
                    compositeDisposable.add(disposable);
                } else {
                    if (mType == FROM_IPB_NAME) {
                        // In naming mode an empty name likewise stops before any star or point
                        // check.
                        if (editEt.getText() == null || editEt.getText().toString().equals("")) {
                            Toast.makeText(mContext, "收藏点名称", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Star star = null;
                        if (starAdapter != null) {
                            List<Star> stars = starAdapter.getDatas();
                            // Takes the first selected star; the adapter keeps at most one
                            // selected, so there is at most one to find.
                            for (Star temp : stars) {
                                if (temp.isSelected) {
                                    star = temp;
                                    break;
                                }
                            }
                            // No selected star means no request; the user must tap a star first.
                            if (null == star) {
                                Toast.makeText(mContext, "请选择星星类型！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if (pointBean != null) {
                            //新增收藏点
                            pointBean.setName(editEt.getText().toString());
                            // The chosen star's drawIndex is written to the point and then sent as
                            // drawIndex in the request URL.
                            pointBean.setDrawbleIndex(star.drawIndex);
                            // Only a null result is reported, and execution continues to the
                            // request either way.
                            if (InterestDbManager.getInstance(mContext).getAllInterest(error) == null) {
                                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                            }
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The cast requires mContext to be an Activity; any other Context
                            // throws ClassCastException here.
                            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                            // Passing false means a successful save does not close ChoseGroupMgr;
                            // a failed save still does.
                            addNewInterestPointNoGroupNet(false);
                        } else {
                            Toast.makeText(mContext, "无收藏点信息", Toast.LENGTH_SHORT).show();
                        }

                    }
                }

            }
        });
    }

    @Override
    protected void addLayout() {
        // Re-inflates only when destroyLayout has nulled the view; if the view is still attached,
        // it is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, newGroupLayout)) {
            if (newGroupLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(newGroupLayout, params);
        } else {
            newGroupLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Runs destroyLayout before the base class handles the back action.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (newGroupLayout != null) {
            // Setting the view to null makes the next addLayout inflate a fresh layout, so editEt,
            // titleName and the adapter are all replaced.
            mUiContainer.removeView(newGroupLayout);
            newGroupLayout = null;
        }

        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            // Disposing cancels any request still in flight, so its callbacks do not run after the
            // view is gone.
            compositeDisposable.dispose();
        }
        // Hides the keyboard on every teardown; as in the OK handler, mContext must be an
        // Activity.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void hiddenLayout() {
        if (newGroupLayout != null) {
            newGroupLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        // Returns false when the view has not been inflated or has been destroyed.
        if (newGroupLayout != null && newGroupLayout.getVisibility() == View.VISIBLE)
            return true;
        return false;
    }

    @Override
    public void showLayout() {
        // Lets the base class run first, then attaches or reveals the overlay.
        super.showLayout();
        addLayout();
    }

    public void showLayout(int from, InterestBean.InterestPointBean bean) {
        // mType and pointBean are set before showLayout, so the OK handler reads the mode of this
        // call.
        this.mType = from;
        this.pointBean = bean;
        showLayout();
        // The title is set after showLayout because titleName only exists once addLayout has
        // inflated the layout.
        if (mType == FROM_GROUP_NAME) {
            titleName.setText("新建收藏点分组");
        } else if (mType == FROM_IPB_NAME) {
            titleName.setText("收藏点命名");
        }
        // Replaces a container that destroyLayout may have disposed, so new requests are not
        // cancelled as soon as they are added.
        compositeDisposable = new CompositeDisposable();
        // Focusing the field and requesting the soft keyboard opens the overlay ready for typing.
        editEt.setFocusable(true);
        editEt.setFocusableInTouchMode(true);
        editEt.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editEt, 0);
    }


    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    /**
     * Same flow as addNewInterestPointNoGroupNet, but it sends the group id taken from bean,
     * copies bean's group name onto the point and stores the point with addNewInterestPoint.
     */
    private void addNewInterestPointNet(InterestBean bean) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();

        // The query carries the encoded point name, the group id, the point's coordinates and its
        // drawIndex.
        String url = "/interestPoint/createInterestPoint.action?name=" + Uri.encode(pointBean.getName()) + "&groupId=" + bean.getGroupId() + "&lat=" + pointBean.getLon() + "&lon=" + pointBean.getLat() + "&drawIndex=" + pointBean.getDrawbleIndex();
        Disposable disposable = OkhttpUtils.getInstance().getObservable(mApp.getSurveyLogic().getUrlPrefix(), url).compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        AddNewInterestPointBean addBean = JSON.parseObject(s, AddNewInterestPointBean.class);
                        if (null != addBean) {
                            AddNewInterestPointBean.DataBean dataBean = addBean.getData();
                            if (dataBean != null) {
                                // Fields the server assigns (id, city code and city name) are
                                // copied onto pointBean before the local insert, so the database
                                // row matches the server.
                                pointBean.setPointId(dataBean.getId());
                                pointBean.setCity(dataBean.getCity());
                                pointBean.setCityName(dataBean.getCityName());
                                pointBean.setGroupName(bean.getGroupName());
                                boolean flag = InterestDbManager.getInstance(mContext).addNewInterestPoint(pointBean, error);

                                if (!flag) {
                                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    // The group chooser closes on both outcomes; only a successful
                                    // save also closes this overlay and NewInterestPointMgr.
                                    mUiMgr.getChoseGroupMgr().backBtnClick();
                                } else {
                                    Toast.makeText(mContext, "添加成功!", Toast.LENGTH_SHORT).show();
                                    mUiMgr.getChoseGroupMgr().backBtnClick();
                                    backBtnClick();
                                    mUiMgr.getNewInterestPointMgr().backBtnClick();
                                    mContext.sendBroadcast(new Intent("com.interest.data_change"));
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast toast = null;
                        if (String.valueOf(throwable.getMessage()).contains("Bad Request")) {
                            toast = Toast.makeText(mContext, "输入了非法字符！请修改!", Toast.LENGTH_SHORT);
                        } else {
                            toast = Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT);
                        }
                        toast.show();
                    }
                });
        compositeDisposable.add(disposable);
    }


    /**
     * Saves pointBean under groupId=default; isShowDialog decides whether a successful save also
     * closes ChoseGroupMgr.
     */
    private void addNewInterestPointNoGroupNet(boolean isShowDialog) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();

        String url = "/interestPoint/createInterestPoint.action?name=" + Uri.encode(pointBean.getName()) + "&groupId=default&lat=" + pointBean.getLon() + "&lon=" + pointBean.getLat() + "&drawIndex=" + pointBean.getDrawbleIndex();
        Disposable disposable = OkhttpUtils.getInstance().getObservable(mApp.getSurveyLogic().getUrlPrefix(), url).compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        AddNewInterestPointBean addBean = JSON.parseObject(s, AddNewInterestPointBean.class);
                        if (null != addBean) {
                            AddNewInterestPointBean.DataBean dataBean = addBean.getData();
                            if (dataBean != null) {
                                pointBean.setPointId(dataBean.getId());
                                pointBean.setCity(dataBean.getCity());
                                pointBean.setCityName(dataBean.getCityName());
                                // Points without a group get an empty group name and are stored
                                // through addNoGroupInterestPoint.
                                pointBean.setGroupName("");
                                boolean flag = InterestDbManager.getInstance(mContext).addNoGroupInterestPoint(pointBean, error);

                                if (!flag) {
                                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    // A failed insert still closes ChoseGroupMgr but leaves this
                                    // overlay open, so the name can be edited and sent again.
                                    mUiMgr.getChoseGroupMgr().backBtnClick();
                                } else {
                                    Toast.makeText(mContext, "添加成功!", Toast.LENGTH_SHORT).show();
                                    if (isShowDialog) {
                                        mUiMgr.getChoseGroupMgr().backBtnClick();
                                    }
                                    backBtnClick();
                                    mUiMgr.getNewInterestPointMgr().backBtnClick();
                                    mContext.sendBroadcast(new Intent("com.interest.data_change"));
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast toast = null;
                        if (String.valueOf(throwable.getMessage()).contains("Bad Request")) {
                            toast = Toast.makeText(mContext, "输入了非法字符！请修改!", Toast.LENGTH_SHORT);
                        } else {
                            toast = Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT);
                        }
                        toast.show();
                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * drawIndex is sent to the server and stored on the point, imgRs is the drawable shown in the
     * list, and isSelected drives the item's size and selected state.
     */
    public static class Star {
        public int drawIndex;
        public int imgRs;
        public boolean isSelected;

        public Star(int drawIndex, int imgRs, boolean isSelected) {
            this.drawIndex = drawIndex;
            this.imgRs = imgRs;
            this.isSelected = isSelected;
        }
    }

    /**
     * An inner class, so bindData can use the outer manager's mContext for dp conversion.
     */
    class StarAdapter extends SimpleAdapter<Star> {

        @Override
        public int getLayout() {
            return R.layout.item_star_layout;
        }

        @Override
        public void bindData(final Star data, SimpleHolder holder, int position) {
            ImageView imageView = (ImageView) holder.getView(R.id.star_img);
            imageView.setImageResource(data.imgRs);
            RelativeLayout.LayoutParams layoutParams;
            // A selected star is drawn at 24dp square and others at 20dp, each with 5dp side
            // margins, all converted to pixels by DensityUtil.
            if (data.isSelected) {
                layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 24), DensityUtil.dip2px(mContext, 24));
            } else {
                layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 20), DensityUtil.dip2px(mContext, 20));
            }
            layoutParams.setMargins(DensityUtil.dip2px(mContext, 5), 0, DensityUtil.dip2px(mContext, 5), 0);
            imageView.setLayoutParams(layoutParams);
            // Setting the selected state lets the selector drawable from Common show its selected
            // image.
            imageView.setSelected(data.isSelected);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the tapped star and clears every other one, then redraws the list;
                    // position is the index captured when this item was bound. For example, flags
                    // [F,T,F,F] become [F,F,T,F] after tapping index 2, and tapping index 2 again
                    // gives all F, which the OK handler rejects.
                    List<Star> stars = getDatas();
                    for (int i = 0; i < stars.size(); i++) {
                        if (i == position) {
                            data.isSelected = !data.isSelected;
                        } else {
                            stars.get(i).isSelected = false;
                        }
                    }
                    notifyDataSetChanged();
                }
            });

        }
    }
}
