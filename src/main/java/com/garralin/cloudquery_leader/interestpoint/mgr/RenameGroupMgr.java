/*
 * Overlays a rename form on a container supplied by the caller, and renames either an interest
 * group or a single saved point, depending on the type passed to showLayout. showLayout stores the
 * mode and the target beans, attaches the form through addLayout, then focuses the input and opens
 * the keyboard. Tapping ok checks the input and sends a GET request through OkhttpUtils. Only
 * after the server answers does it update the local database through InterestDbManager, close the
 * form and broadcast a data-change intent. Pending requests are held in a CompositeDisposable that
 * destroyLayout disposes. The context must be an Activity, because both the constructor and
 * destroyLayout cast it.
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
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.interestpoint.db.InterestDbManager;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.FilterUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

public class RenameGroupMgr {

    /**
     * Null until initUI inflates it, and set back to null by destroyLayout. A null value means the
     * form is not attached, so the next addLayout inflates a fresh one.
     */
    private View renameLayout;
    private TextView titleName;
    private EditText editEt;
    private TextView cancel;
    private TextView ok;

    private ViewGroup mUiContainer;
    private Context mContext;

    private SurveyApp mApp;
    /**
     * Passed to InterestDbManager on each rename, and its text is shown in the toast when that
     * call returns false. One buffer serves every rename made by this instance.
     */
    private StringBuffer error = new StringBuffer();

    /**
     * Holds the network subscriptions so that closing the form cancels a request that is still
     * pending.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Created on the first ok tap and reused after that.
     */
    private ProgressDialog progressDialog;

    /**
     * Mode values compared against mType: FROM_GROUP_NAME renames groupIB, and FROM_IPB_NAME
     * renames pointBean.
     */
    public static int FROM_GROUP_NAME = 1;
    public static int FROM_IPB_NAME = 2;

    private InterestBean.InterestPointBean pointBean;
    private InterestBean groupIB;
    /**
     * Stays in group mode until showLayout overwrites it.
     */
    private int mType = FROM_GROUP_NAME;

    public RenameGroupMgr(Context context, ViewGroup viewgroup) {
        this.mContext = context;
        this.mUiContainer = viewgroup;
        // Throws ClassCastException if the context is not an Activity.
        this.mApp = (SurveyApp) ((Activity) context).getApplication();
    }

    /**
     * Runs once per inflation, from initUI, so the listeners are attached to the views of the
     * current form.
     */
    private void bindClick() {

        // Tapping the backdrop closes the form the same way cancel does.
        renameLayout.findViewById(R.id.back_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destroyLayout();
            }
        });

        renameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the overlay, so no touch reaches the
                // views underneath.
                return true;
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyLayout();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group mode needs a target group and non-empty text. If either check fails, a
                // toast is shown and no request is sent.
                if (mType == FROM_GROUP_NAME) {
                    if (groupIB == null) {
                        Toast.makeText(mContext, "组信息为空！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (editEt.getText() == null || editEt.getText().toString().equals("")) {
                        Toast.makeText(mContext, "请输入分组名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(mContext);
                    }
                    progressDialog.setMessage("请稍后...");
                    progressDialog.show();
                    // The typed name is appended to the query URL-encoded.
                    String netUrl = "/interestPoint/renameInterestGroup.action?groupId=" + groupIB.getGroupId() + "&groupName=" + Uri.encode(editEt.getText().toString());
                    // For example, groupId 12 with the typed name "a b" gives the path
                    // ...?groupId=12&groupName=a%20b, which is requested with the prefix from the
                    // survey logic. The compose step delivers results on the main thread, so the
                    // callbacks can update views and show toasts.
                    Disposable disposable = OkhttpUtils.getInstance()
                            .getObservable(mApp.getSurveyLogic().getUrlPrefix(), netUrl)
                            .compose(RxJavaUtil.transformerToMain())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // The field is read again when the reply arrives, so the name
                                    // saved locally is the text at that moment.
                                    String renameGroupName = editEt.getText().toString();
                                    // The local rename runs only after the server call has
                                    // succeeded.
                                    boolean isOK = InterestDbManager.getInstance(mContext).renameGroupName(groupIB, renameGroupName, error);
                                    if (!isOK) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mContext, "重命名成功！", Toast.LENGTH_SHORT).show();
                                        // Removes the form and disposes the composite that holds
                                        // this already-finished subscription, before the broadcast
                                        // is sent.
                                        destroyLayout();
                                        // Receivers of this action get the new name in the
                                        // renameGroupName extra.
                                        Intent intent = new Intent("com.interest.data_change");
                                        intent.putExtra("renameGroupName", renameGroupName);
                                        mContext.sendBroadcast(intent);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    // A failure whose message contains "Bad Request" is shown as
                                    // an invalid-character warning. Any other message is shown as
                                    // it is, and String.valueOf turns a null message into the text
                                    // "null".
                                    if (throwable.getMessage() != null && throwable.getMessage().contains("Bad Request")) {
                                        Toast.makeText(mContext, "输入了非法字符！请修改!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    compositeDisposable.add(disposable);
                } else if (mType == FROM_IPB_NAME) {
                    // Point mode skips the group check. It needs non-empty text and then a
                    // pointBean; otherwise it shows a toast.
                    if (editEt.getText() == null || editEt.getText().toString().equals("")) {
                        Toast.makeText(mContext, "请输入收藏点名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (pointBean != null) {
                        addNewInterestPointNet(pointBean, editEt.getText().toString());
                    } else {
                        Toast.makeText(mContext, "无收藏点信息", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Inflated without a parent; addLayout later attaches it with parameters that fill the
     * container.
     */
    private void initUI() {
        renameLayout = LayoutInflater.from(mContext).inflate(R.layout.add_new_group_layout, null);
        cancel = (TextView) renameLayout.findViewById(R.id.cancel);
        titleName = (TextView) renameLayout.findViewById(R.id.title_name);
        ok = (TextView) renameLayout.findViewById(R.id.ok);
        editEt = (EditText) renameLayout.findViewById(R.id.edit_et);
        // The pattern given to FilterUtil lists letters, digits, underscore, hyphen, the CJK
        // ideograph range and punctuation, together with the message to show.
        editEt.setFilters(new InputFilter[]{FilterUtil.getInputFilter(mContext, "输入了非法字符",
                "[A-Za-z0-9_\\-\\u4e00-\\u9fa5\\p{P}]+")});
        bindClick();
    }

    /**
     * If the form is already in the container, it is only made visible again, which undoes
     * hiddenLayout. Otherwise it is inflated when null and added to fill the container.
     */
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer,
                renameLayout)) {
            if (renameLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(renameLayout, params);
        } else {
            renameLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forgets the form so the next showLayout inflates a new one, cancels pending requests, and
     * hides the keyboard using the window's decor-view token.
     */
    public void destroyLayout() {
        if (renameLayout != null) {
            mUiContainer.removeView(renameLayout);
            renameLayout = null;
        }
        // A disposed composite cannot hold new work, so showLayout replaces it.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Unlike destroyLayout, this keeps the form attached, so a later addLayout only shows it
     * again.
     */
    public void hiddenLayout() {
        if (renameLayout != null) {
            renameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false both when the form is gone and when it is hidden.
     */
    public boolean isVisible() {
        return renameLayout != null && renameLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * With a type other than the two mode values, the title and hint keep their previous text.
     * groupIB is used in group mode and ipb in point mode; the other may be null.
     */
    public void showLayout(int type, InterestBean groupIB, InterestBean.InterestPointBean ipb) {
        mType = type;
        this.groupIB = groupIB;
        pointBean = ipb;
        // Must run before the text setup, because titleName and editEt exist only after initUI.
        addLayout();
        if (mType == FROM_GROUP_NAME) {
            titleName.setText("分组重命名");
            // The current name is only a hint, so the field starts empty and the user must type
            // the new name.
            editEt.setHint(groupIB != null ? groupIB.getGroupName() : "");
        } else if (mType == FROM_IPB_NAME) {
            titleName.setText("收藏点重命名");
            editEt.setHint(ipb != null ? ipb.getName() : "");
        }
        // A disposed CompositeDisposable immediately disposes anything added to it, so a fresh one
        // is needed after every destroyLayout.
        compositeDisposable = new CompositeDisposable();

        // Making the field focusable and requesting focus lets showSoftInput open the keyboard on
        // it.
        editEt.setFocusable(true);
        editEt.setFocusableInTouchMode(true);
        editEt.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editEt, 0);
    }

    /**
     * Sends the point rename request with the typed name. On success it renames the point locally
     * and broadcasts the data-change action without extras.
     */
    private void addNewInterestPointNet(InterestBean.InterestPointBean pointBean, final String groupName) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        String netUrl;
        if (pointBean.getGroupName() == null || pointBean.getGroupName().equals("")) {
            netUrl = "/interestPoint/updateInterestPoint.action?id=" + pointBean.getPointId()
                    + "&name=" + Uri.encode(groupName);
        } else {
            netUrl = "/interestPoint/updateInterestPoint.action?id=" + pointBean.getPointId()
                    + "&name=" + Uri.encode(groupName);
        }
        Disposable disposable = OkhttpUtils.getInstance()
                .getObservable(mApp.getSurveyLogic().getUrlPrefix(), netUrl)
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Uses the field text at the time of the reply for the local rename.
                        boolean isOK = InterestDbManager.getInstance(mContext).renameInterestPoint(pointBean, editEt.getText().toString(), error);
                        if (!isOK) {
                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "重命名成功！", Toast.LENGTH_SHORT).show();
                            destroyLayout();
                            mContext.sendBroadcast(new Intent("com.interest.data_change"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Maps errors the same way as the group rename.
                        if (throwable.getMessage() != null && throwable.getMessage().contains("Bad Request")) {
                            Toast.makeText(mContext, "输入了非法字符！请修改!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Registered so that destroyLayout cancels this request if it is still pending.
        compositeDisposable.add(disposable);
    }
}
