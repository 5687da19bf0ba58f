/*
 * Shows one TaskPrj in a screen that BaseUIMgr drives, and lets the user change its name and
 * number when the project is editable. showLayout(TaskPrj) first adds the layout, inflating it and
 * wiring its clicks through initUI when needed. It then stores the project and calls initData,
 * which switches between editable and read-only widgets and rebuilds the fixed list of zone types.
 * save checks the network, online login, the trimmed fields and duplicate names and numbers
 * through GalleryDbManager, then persists through the survey logic on a worker thread and reports
 * the result on the UI thread. destroyLayout drops the layout, the popup and the project, so the
 * next show inflates everything again.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import app.recycler.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class DailyTaskPrjAddMgr extends BaseUIMgr {
    private View backView;
    private TextView titleRightTv;
    private TextView tv_title;
    private View ly_prj_bh, ly_prj_name, ly_prj_mj, ly_prj_type;
    private EditText et_prj_bh, et_prj_name;
    private TextView tv_prj_bh, tv_prj_name;
    private ImageView iv_edit_bh, iv_edit_name;
    private TextView tv_prj_mj;
    private TextView tv_prj_type;

    /**
     * Adapter for the type picker. It is created once per popup and edits the isSelect flags of
     * the shared Type objects held in types.
     */
    private CommonAdapter<Type> commonAdapter;
    private View popView;
    private TextView popRighttv;
    private TextView popTitle;
    private View popBack;
    private PopupWindow popupWindow;
    private RecyclerView popRecyclerView;

    /**
     * Root view of this screen. It is null until initUI runs and again after destroyLayout, which
     * is how addLayout decides whether to inflate.
     */
    private ViewGroup mDailyTaskAddPrjLayout;
    private TaskPrj taskPrj;
    private ProgressDialog progressDialog;
    /** 保存过程中的错误信息 */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Zone types offered by the picker. initData refills the list and the popup's adapter reads
     * it, so the two share the same Type objects.
     */
    private List<Type> types = new ArrayList<>();

    /**
     * Builds nothing itself. Views are inflated lazily by addLayout, and the project arrives
     * through showLayout(TaskPrj).
     */
    public DailyTaskPrjAddMgr(Context context,
                              ViewGroup uiContainer, UIManager uiManager) {
        super(context, uiContainer, uiManager);

    }

    /**
     * Wires every click handler on the freshly inflated views. It is called from initUI only, so
     * the handlers are attached once per inflation.
     */
    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Closes the soft keyboard before leaving or prompting, using the token of the
                // activity's decor view. mContext must be an Activity for this cast to work.
                inputManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                // Asks for confirmation only when a trimmed field differs from the stored project.
                // Otherwise the screen closes straight away.
                if (isChanged()) {
                    final LogoffDialog logoffDlg = new LogoffDialog(mContext, null, "修改的内容未保存，确定退出吗？", 2);
                    logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                        @Override
                        public void setConfirm(LogoffDialog dialog) {
                            logoffDlg.dismiss();
                            // Closing runs backBtnClick, which tears down the layout before
                            // handing back to the base manager.
                            backBtnClick();
                        }

                        @Override
                        public void setcancel(LogoffDialog dialog) {
                            logoffDlg.dismiss();
                        }
                    });
                    logoffDlg.setOperateStr("否", "是");
                    logoffDlg.show();
                    logoffDlg.setWH(0.85, 0.22);
                } else {
                    backBtnClick();
                }

            }
        });
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                save();

            }
        });

        tv_prj_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ToastUtil.showMsgInCenterShort(mContext, "此项目不可编辑");

            }
        });

        tv_prj_bh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ToastUtil.showMsgInCenterShort(mContext, "此项目不可编辑");

            }
        });

        // The area row is display only. Its value comes from TaskPrj.getArea in initData and can't
        // be changed here.
        ly_prj_mj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ToastUtil.showMsgInCenterShort(mContext, "系统自动计算无需填写");

            }
        });

        ly_prj_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when a project is loaded and isEditable accepts the
                // current user ID. Every other case just shows the not-editable toast.
                if (taskPrj != null && taskPrj.isEditable(mApp.getUserID())) {
                    showPopupView(mDailyTaskAddPrjLayout);
                } else {
                    ToastUtil.showMsgInCenterShort(mContext, "此项目不可编辑");
                }

            }
        });

    }

    /**
     * Fills the views from taskPrj and must run after addLayout, because it touches views that
     * initUI creates. A null project leaves the views as they are.
     */
    private void initData() {
        if (taskPrj == null) {
            return;
        }
        // Editable projects get EditText fields, edit icons and the save button. Read-only
        // projects get plain TextViews and lose the save button.
        if (taskPrj.isEditable(mApp.getUserID())) {
            titleRightTv.setVisibility(View.VISIBLE);

            et_prj_name.setVisibility(View.VISIBLE);
            et_prj_bh.setVisibility(View.VISIBLE);
            tv_prj_name.setVisibility(View.GONE);
            tv_prj_bh.setVisibility(View.GONE);

            iv_edit_name.setVisibility(View.VISIBLE);
            iv_edit_bh.setVisibility(View.VISIBLE);

        } else {
            titleRightTv.setVisibility(View.GONE);

            et_prj_name.setVisibility(View.GONE);
            et_prj_bh.setVisibility(View.GONE);

            tv_prj_name.setVisibility(View.VISIBLE);
            tv_prj_bh.setVisibility(View.VISIBLE);

            iv_edit_name.setVisibility(View.INVISIBLE);
            iv_edit_bh.setVisibility(View.INVISIBLE);

            // In read-only mode the hint is cleared, so an empty type field shows nothing at all.
            tv_prj_type.setHint("");


            // The hidden edit fields also lose focusability, so they can't take keyboard focus in
            // read-only mode.
            et_prj_name.setFocusable(false);
            et_prj_name.setFocusableInTouchMode(false);
            et_prj_bh.setFocusable(false);
            et_prj_bh.setFocusableInTouchMode(false);
        }

        // A null or empty value leaves the widget's current text unchanged rather than clearing
        // it.
        if (!TextUtils.isEmpty(taskPrj.getPrjName())) {
            et_prj_name.setText(taskPrj.getPrjName());
            tv_prj_name.setText(taskPrj.getPrjName());
        }
        if (!TextUtils.isEmpty(taskPrj.getPrjNum())) {
            et_prj_bh.setText(taskPrj.getPrjNum());
            tv_prj_bh.setText(taskPrj.getPrjNum());
        }

        if (!TextUtils.isEmpty(taskPrj.getArea())) {
            tv_prj_mj.setText(taskPrj.getArea());
        }

        // The list is cleared before it is refilled, so calling initData again doesn't duplicate
        // entries. Each entry starts unselected, with codes running from "1" to "15".
        types.clear();
        types.add((new Type("1", "国家公园", false)));
        types.add((new Type("2", "自然保护区", false)));
        types.add((new Type("3", "风景名胜区", false)));
        types.add((new Type("4", "自然公园", false)));
        types.add((new Type("5", "河道及湖泊管理范围", false)));
        types.add((new Type("6", "饮水水源保护区", false)));
        types.add((new Type("7", "海岸自然岸线", false)));
        types.add((new Type("8", "无居民海岛区域", false)));
        types.add((new Type("9", "耕地生态区域", false)));
        types.add((new Type("10", "林地生态区域", false)));
        types.add((new Type("11", "园地生态区域", false)));
        types.add((new Type("12", "草地生态区域", false)));
        types.add((new Type("13", "湿地生态区域", false)));
        types.add((new Type("14", "山岭生态区域", false)));
        types.add((new Type("15", "其他", false)));

    }

    /**
     * Inflates the layout, looks up every view, sets the title and the save label, and then
     * attaches the click handlers. addLayout calls it only when mDailyTaskAddPrjLayout is null.
     */
    private void initUI() {

        mDailyTaskAddPrjLayout = (ViewGroup) mInflater.inflate(
                R.layout.daily_task_prj_add_layout, null);
        //界面头
        backView = mDailyTaskAddPrjLayout.findViewById(R.id.title_back);
        tv_title = mDailyTaskAddPrjLayout.findViewById(R.id.title_tv);
        tv_title.setText("项目信息");

        titleRightTv = (TextView) mDailyTaskAddPrjLayout
                .findViewById(R.id.title_right_send_tv);
        // The save button starts out visible, and initData hides it later for read-only projects.
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setSelected(true);
        titleRightTv.setText("保存");

        ly_prj_name = mDailyTaskAddPrjLayout.findViewById(R.id.ly_prj_name);
        et_prj_name = mDailyTaskAddPrjLayout.findViewById(R.id.et_prj_name);
        iv_edit_name = mDailyTaskAddPrjLayout.findViewById(R.id.iv_edit_name);
        tv_prj_name = mDailyTaskAddPrjLayout.findViewById(R.id.tv_prj_name);

        ly_prj_bh = mDailyTaskAddPrjLayout.findViewById(R.id.ly_prj_bh);
        et_prj_bh = mDailyTaskAddPrjLayout.findViewById(R.id.et_prj_bh);
        tv_prj_bh = mDailyTaskAddPrjLayout.findViewById(R.id.tv_prj_bh);
        iv_edit_bh = mDailyTaskAddPrjLayout.findViewById(R.id.iv_edit_bh);


        ly_prj_mj = mDailyTaskAddPrjLayout.findViewById(R.id.ly_prj_mj);
        tv_prj_mj = mDailyTaskAddPrjLayout.findViewById(R.id.tv_prj_mj);

        ly_prj_type = mDailyTaskAddPrjLayout.findViewById(R.id.ly_prj_type);

        tv_prj_type = mDailyTaskAddPrjLayout.findViewById(R.id.tv_prj_type);

        initClick();

    }

    /**
     * Compares each trimmed field with the stored value as normalised by StringUtil.getString. The
     * name is checked first, and either one differing returns true. It reads taskPrj, so a project
     * must already have been set through showLayout(TaskPrj).
     */
    private boolean isChanged() {
        if (et_prj_name.getText() != null && !et_prj_name.getText().toString().trim().equals(StringUtil.getString(taskPrj.getPrjName(), "null", ""))) {
            return true;
        } else if (et_prj_bh.getText() != null && !et_prj_bh.getText().toString().trim().equals(StringUtil.getString(taskPrj.getPrjNum(), "null", ""))) {
            return true;
        }

        return false;
    }

    /**
     * 保存项目信息
     */
    private void save() {
        // The network and online-login checks come first, so an offline session never reaches
        // validation or the database.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }


        String prjName, prjNum;
        // A field that is empty or only whitespace stops the save with a toast. The name is
        // checked before the number.
        if (et_prj_name.getText() != null && !TextUtils.isEmpty(et_prj_name.getText().toString().trim())) {
            // The entered values are written into taskPrj only after every check has passed, so a
            // refused save leaves taskPrj as it was and the unsaved-changes prompt still shows.
            prjName = et_prj_name.getText().toString().trim();
        } else {
            ToastUtil.showMsgInCenterShort(mContext, "项目名称不可为空");

            return;

        }

        if (et_prj_bh.getText() != null && !TextUtils.isEmpty(et_prj_bh.getText().toString().trim())) {
            prjNum = et_prj_bh.getText().toString().trim();
        } else {
            ToastUtil.showMsgInCenterShort(mContext, "项目编号不可为空");

            return;

        }




        // The duplicate lookup gets the project's id along with the candidate name, and strErr
        // gathers any error text from it. A hit stops the save before anything is written.
        if (GalleryDbManager.getInstance(mContext.getApplicationContext()). isPrjNameExist(taskPrj.getId(), prjName, strErr)) {
            ToastUtil.showMsgInCenterLong(mContext, "项目名称不可重名");
            return;
        }

        if (GalleryDbManager.getInstance(mContext.getApplicationContext()). isPrjNumExist(taskPrj.getId(), prjNum, strErr)) {
            ToastUtil.showMsgInCenterLong(mContext, "项目编号不可重名");
            return;
        }
        taskPrj.setPrjName(prjName);
        taskPrj.setPrjNum(prjNum);




        // The progress dialog is created and shown only while the field is null.
        if (progressDialog == null) {
                progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                progressDialog.show();
            }

            // saveOrUpdatePrj runs off the UI thread. The dialog and toast work is posted back
            // with runOnUiThread, since Android views may only be touched on the UI thread.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    final boolean b=mApp.getSurveyLogic().saveOrUpdatePrj(taskPrj, strErr);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is dismissed only if it exists and is still showing.
                            if (progressDialog != null
                                    && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // On failure the toast adds whatever strErr holds. Success needs no
                            // further action.
                            if (!b) {
                                ToastUtil.showMsgInCenterLong(mContext, "保存失败：savePrjError "+strErr.toString());
                                return;
                            }

                        }
                    });


                }
            });

    }

    /**
     * Opens the full-window type picker, building it on first use and reusing it after that until
     * destroyLayout clears popupWindow.
     */
    private void showPopupView(View anchor) {
        //弹出选择界面
        //隐藏键盘
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (popupWindow == null) {
            //弹出选择界面
            popView = LayoutInflater.from(mContext).inflate(R.layout.layout_st_type, null);

            popBack = popView.findViewById(R.id.title_back);
            popTitle = (TextView) popView.findViewById(R.id.title_tv);
            popTitle.setText("选择生态区类型");

            popRighttv = (TextView) popView.findViewById(R.id.title_right_send_tv);
            popRighttv.setVisibility(View.VISIBLE);
            popRighttv.setSelected(true);
            popRighttv.setText("确定");

            popRecyclerView = (RecyclerView) popView.findViewById(R.id.sttype_recycler);

            popBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            popRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

            // convert binds the code, the label and the selected state. Tapping a row flips
            // isSelect on that same Type and redraws the whole list.
            commonAdapter = new CommonAdapter<Type>(mContext, Type.class, R.layout.item_st_type_select) {
                @Override
                protected void convert(CommonViewHolder holder, Type type, int position) {
                    View itemLayout = holder.getView(R.id.item_layout);
                    TextView tvNum = (TextView) holder.getView(R.id.tv_num);
                    TextView tvName = (TextView) holder.getView(R.id.tv_name);
                    ImageView ivSelect = (ImageView) holder.getView(R.id.iv_select);

                    tvNum.setText(type.num);
                    tvName.setText(type.name);
                    ivSelect.setSelected(type.isSelect);

                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            type.isSelect = !type.isSelect;
                            notifyDataSetChanged();
                        }
                    });

                }
            };
            popRecyclerView.setAdapter(commonAdapter);
            commonAdapter.setItems(types);


            // Confirming joins the codes of the selected types in list order, separated by commas.
            // For example, selecting rows 2 and 5 builds "2,5,", the trailing comma is removed to
            // give "2,5", and that text goes into tv_prj_type. With nothing selected the field is
            // set to an empty string.
            popRighttv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringBuffer num = new StringBuffer();
                    for (Type typet : types) {
                        if (typet.isSelect) {
                            num.append(typet.num).append(",");
                        }
                    }
                    if(num.length()==0){
                        num.append("");
                    }else{
                        num.deleteCharAt(num.length() - 1);
                    }
                    tv_prj_type.setText(num.toString());

                    popupWindow.dismiss();
                }
            });

            // MATCH_PARENT for both width and height, so the popup covers the whole window.
            // true makes it focusable so it takes touches and the back key.
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Every dismissal clears all selections, whether it comes from confirm, back or the
            // back key, so each opening starts with nothing ticked.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    for (Type typet : types) {
                        typet.isSelect = false;
                    }
                    commonAdapter.notifyDataSetChanged();

                }
            });

            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Anchored at the top-left of the anchor's window with zero offset. Together with the
        // MATCH_PARENT size, this fills the window.
        popupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, 0);
    }


    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskAddPrjLayout)) {
            if (mDailyTaskAddPrjLayout == null) {
                initUI();
            }
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskAddPrjLayout, params);
        } else {
            mDailyTaskAddPrjLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // The layout is torn down before the base class handles navigation.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (null != mDailyTaskAddPrjLayout) {
            mUiContainer.removeView(mDailyTaskAddPrjLayout);
            mDailyTaskAddPrjLayout = null;
        }


        if (null != popupWindow) {
            popupWindow = null;
            popView = null;
        }

        taskPrj = null;
    }

    @Override
    public void hiddenLayout() {
        if (mDailyTaskAddPrjLayout != null) {
            mDailyTaskAddPrjLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return !(mDailyTaskAddPrjLayout == null || mDailyTaskAddPrjLayout
                .getVisibility() != View.VISIBLE);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    /**
     * The order matters here: showLayout makes sure the views exist, then the project is stored,
     * then initData fills the views from it.
     */
    public void showLayout(TaskPrj prj) {
        showLayout();
        taskPrj = prj;

        initData();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    /**
     * One entry in the type picker: num is the code written into tv_prj_type, name is the label
     * shown, and isSelect is the checkbox state the picker toggles.
     */
    static class Type {

        String num;
        String name;
        boolean isSelect;

        public Type(String num, String name, boolean isSelect) {
            this.num = num;
            this.name = name;
            this.isSelect = isSelect;
        }
    }

}
