/*
 * Shows and edits one project's basic details: three editable text fields, an area shown with the
 * 亩 unit appended, and a multi-select of ecological zone types picked in a full-screen popup.
 * onCreateView runs initView, initData and initClick in that order; initData fills the views and
 * records the loaded values as a baseline. checkChange compares the current values with that
 * baseline, and save copies them back into a project object. The popup's tick state lives in the
 * shared types list, while nowStqlx holds the comma-separated codes last confirmed; only nowStqlx
 * is compared and saved. A global layout listener reports keyboard visibility to an optional
 * callback.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import app.recycler.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields below are filled only when the view is built, so checkChange, save and setOriginPrj
 * assume onCreateView has already run.
 */
public class WjbsJbxxFragment extends BaseJbxxFragment {
    private ScrollLayout scrollLayout;
    private Context mContext;
    private TaskWjbsPrj taskWjbsPrj;
    private TextView tv_wjbs_xmmj;
    private EditText et_wjbs_xmmc, et_wjbs_xmbh, et_wjbs_xmzl;
    private TextView tv_wjbs_stqlx;
    private ImageView iv_input_xmmc;
    private ImageView iv_input_xmbh;
    private ImageView iv_input_zl;
    private View rootView;

    /**
     * These are the baseline for checkChange. originArea keeps the 亩 suffix because it is compared
     * against the displayed area text, which has the suffix too.
     */
    private String originName, originNum, originZl, originArea, originStqlx;
    /**
     * Reset at the start of each checkChange call, so it only reflects the most recent comparison.
     */
    private boolean isChange;

    public WjbsJbxxFragment() {
    }

    /**
     * The fields are set only here. A fragment made with the empty constructor (recreated by the
     * system) has no taskWjbsPrj, so it removes itself in onCreateView instead of building a view.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public WjbsJbxxFragment(ScrollLayout scrollLayout, Context mContext, TaskWjbsPrj taskWjbsPrj) {
        this.scrollLayout = scrollLayout;
        this.mContext = mContext;
        this.taskWjbsPrj = taskWjbsPrj;
    }

    /**
     * Focus is made possible and requested before the input method is asked to show. This makes
     * the given field the one that receives typing; the three pencil icons call this method with
     * their own field.
     */
    public static void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * All listeners use views bound in initView and the scrollLayout passed to the constructor,
     * which anchors the popup.
     */
    private void initClick() {
        tv_wjbs_stqlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupView(scrollLayout);
            }
        });
        iv_input_xmmc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInputFromWindow(et_wjbs_xmmc);
            }
        });
        iv_input_xmbh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInputFromWindow(et_wjbs_xmbh);
            }
        });
        iv_input_zl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInputFromWindow(et_wjbs_xmzl);
            }
        });
    }

    /**
     * These entries are built in initData, and the popup adapter shares the same objects. A tap
     * flips isSelect in place, so these flags form the working selection until it is confirmed or
     * reset.
     */
    private List<Type> types = new ArrayList<>();
    /**
     * Holds the confirmed codes, joined by commas. It changes only on confirm, in initData and in
     * setOriginPrj; the back and cancel actions restore the flags from it.
     */
    private String nowStqlx;

    /**
     * Null or empty name, number and location values leave their field and baseline untouched, so
     * that baseline stays null. checkChange must therefore treat a null baseline and empty text
     * alike.
     */
    private void initData() {
        if (taskWjbsPrj.getPrjName() != null && !TextUtils.isEmpty(taskWjbsPrj.getPrjName())) {
            et_wjbs_xmmc.setText(taskWjbsPrj.getPrjName());
            originName = taskWjbsPrj.getPrjName();
        }
        if (taskWjbsPrj.getPrjNum() != null && !TextUtils.isEmpty(taskWjbsPrj.getPrjNum())) {
            et_wjbs_xmbh.setText(taskWjbsPrj.getPrjNum());
            originNum = taskWjbsPrj.getPrjNum();
        }
        if (taskWjbsPrj.getZl() != null && !TextUtils.isEmpty(taskWjbsPrj.getZl())) {
            et_wjbs_xmzl.setText(taskWjbsPrj.getZl());
            originZl = taskWjbsPrj.getZl();
        }
        if (taskWjbsPrj.getArea() != null && !TextUtils.isEmpty(taskWjbsPrj.getArea())) {
            tv_wjbs_xmmj.setText(taskWjbsPrj.getArea() + "亩");
            originArea = taskWjbsPrj.getArea() + "亩";
        }

        // The list is cleared first so that building the view again does not append a second set
        // of ten entries.
        types.clear();
        // Each flag starts from a substring test on the whole stored string. For example,
        // "GJGY,QT" ticks GJGY and QT.
        types.add(new Type("GJGY", "国家公园", (taskWjbsPrj.getStqlx() != null && taskWjbsPrj.getStqlx().contains("GJGY"))));
        types.add(new Type("ZRBHQ", "自然保护区", (taskWjbsPrj.getStqlx() != null && taskWjbsPrj.getStqlx().contains("ZRBHQ"))));
        types.add(new Type("FJMS", "风景名胜区", (taskWjbsPrj.getStqlx() != null && taskWjbsPrj.getStqlx().contains("FJMS"))));
        types.add(new Type("SLGY", "森林公园", (taskWjbsPrj.getStqlx() != null && taskWjbsPrj.getStqlx().contains("SLGY"))));
        types.add(new Type("DZGY", "地质公园", (taskWjbsPrj.getStqlx() != null && taskWjbsPrj.getStqlx().contains("DZGY"))));
        types.add(new Type("SDGY", "湿地公园", (taskWjbsPrj.getStqlx() != null && taskWjbsPrj.getStqlx().contains("SDGY"))));
        types.add(new Type("HYGY", "海洋公园等各类自然公园", (taskWjbsPrj.getStqlx() != null && taskWjbsPrj.getStqlx().contains("HYGY"))));
        types.add(new Type("HDHP", "重要河道、湖泊管理范围", (taskWjbsPrj.getStqlx() != null && taskWjbsPrj.getStqlx().contains("HDHP"))));
        types.add(new Type("YYSY", "饮用水水源保护区", (taskWjbsPrj.getStqlx() != null && taskWjbsPrj.getStqlx().contains("YYSY"))));
        types.add(new Type("QT", "其他生态功能区", (taskWjbsPrj.getStqlx() != null && taskWjbsPrj.getStqlx().contains("QT"))));

        // Both the baseline and the working codes start from the stored string, so right after
        // loading checkChange sees no change in zone type.
        originStqlx = StringUtil.getString(taskWjbsPrj.getStqlx(), "");
        nowStqlx = StringUtil.getString(originStqlx, "");

        // The label follows the stored code order, and any code with no matching entry is skipped.
        // For example, "ZRBHQ,GJGY" becomes "自然保护区,国家公园". If no code matches, the label is set to
        // an empty string.
        if (taskWjbsPrj.getStqlx() != null && !TextUtils.isEmpty(taskWjbsPrj.getStqlx())) {
            String[] nums = taskWjbsPrj.getStqlx().split(",");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < nums.length; i++) {
                for (Type type : types) {
                    if (type.num.equals(nums[i])) {
                        sb.append(type.name);
                        sb.append(",");
                    }
                }
            }
            // The trailing comma is removed only when something was appended, so deleteCharAt is
            // never called on an empty builder.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            tv_wjbs_stqlx.setText(sb.toString());
        }
    }

    /**
     * Binds the views and installs the keyboard listener; initData and initClick depend on these
     * fields being set.
     */
    private void initView() {
        et_wjbs_xmmc = rootView.findViewById(R.id.et_wjbs_xmmc);
        et_wjbs_xmbh = rootView.findViewById(R.id.et_wjbs_xmbh);
        et_wjbs_xmzl = rootView.findViewById(R.id.et_wjbs_xmzl);

        tv_wjbs_xmmj = rootView.findViewById(R.id.tv_wjbs_xmmj);
        tv_wjbs_stqlx = rootView.findViewById(R.id.tv_wjbs_stqlx);

        iv_input_xmmc = rootView.findViewById(R.id.iv_input_xmmc);
        iv_input_xmbh = rootView.findViewById(R.id.iv_input_xmbh);
        iv_input_zl = rootView.findViewById(R.id.iv_input_zl);

        // The keyboard counts as shown when the hidden part of the window is more than a third of
        // its height. For example, with a root height of 1920 and a visible bottom of 1100, 820 >
        // 640, so show is true. The listener fires on every layout pass, so the callback can
        // receive the same value many times.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                //获取root在窗体的可视区域
                Rect rect = new Rect();
                // The listener is removed in onDestroyView; a layout pass after detach is skipped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().getWindow().getDecorView()
                        .getWindowVisibleDisplayFrame(rect);

                int rootInvisibleHeight = getActivity().getWindow().getDecorView()
                        .getRootView().getHeight() - rect.bottom;
                int rootViewHeight = getActivity().getWindow().getDecorView()
                        .getRootView().getHeight();

                boolean show = false;
                //若不可视区域高度大于1/3屏幕高度，则键盘显示
                if (rootInvisibleHeight > rootViewHeight / 3) {
                    //显示软键盘时
                    show = true;
                } else {
                    //隐藏软键盘时
                    show = false;
                }

                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(show);
                }
            }
        };
        // The listener is added through one field's observer and removed in onDestroyView using
        // the same field and the same reference.
        et_wjbs_xmmc.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Kept in a field only so onDestroyView can remove exactly this listener.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * The popup views are inflated once, on first use, and reused on later openings together with
     * their listeners.
     */
    private View popView;
    private PopupWindow popupWindow;

    private View popBack;//返回按钮
    private TextView popTitle;//标题
    private View ly_st_type_bottom;
    private View ly_cancel;//取消
    private View ly_confirm;//确定
    private TextView popRighttv;
    private RecyclerView popRecyclerView;

    /**
     * The adapter is given the same types list, so the tick flags it shows and changes are the
     * ones confirm reads.
     */
    private CommonAdapter<Type> commonAdapter;

    /**
     * mContext is cast to Activity, so the constructor must receive an Activity. The keyboard is
     * hidden before the popup covers the screen. Later calls skip setup and only show the existing
     * popup again.
     */
    private void showPopupView(View v) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);//隐藏输入法
        if (popupWindow == null) {
            popView = LayoutInflater.from(mContext).inflate(R.layout.layout_st_type, null);
            popBack = popView.findViewById(R.id.title_back);
            popTitle = popView.findViewById(R.id.title_tv);
            popTitle.setText("选择生态区类型");
            ly_st_type_bottom = popView.findViewById(R.id.ly_st_type_bottom);
            ly_st_type_bottom.setVisibility(View.VISIBLE);
            ly_cancel = popView.findViewById(R.id.ly_cancel);
            ly_confirm = popView.findViewById(R.id.ly_confirm);
            popRighttv = popView.findViewById(R.id.title_right_send_tv);
            popRighttv.setVisibility(View.GONE);
            popRighttv.setSelected(true);
            popRighttv.setText("确定");
            popRecyclerView = popView.findViewById(R.id.sttype_recycler);
            // Back throws away unconfirmed taps: every flag is cleared, then set again by exact
            // match against each confirmed code in nowStqlx. It then refreshes and dismisses.
            popBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nowStqlx == null || nowStqlx.equals("")) {
                        for (Type type : types) {
                            type.isSelect = false;
                        }
                    } else {
                        String[] nums = nowStqlx.split(",");
                        for (Type type : types) {
                            type.isSelect = false;
                        }
                        for (String num : nums) {
                            for (Type type : types) {
                                if (type.num.equals(num)) {
                                    type.isSelect = true;
                                }
                            }
                        }
                    }
                    commonAdapter.notifyDataSetChanged();
                    popupWindow.dismiss();
                }
            });
            popRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            // Binding shows the code, the name and the tick state. A tap only flips the shared
            // flag and redraws; nothing is written to nowStqlx or the label until confirm.
            commonAdapter = new CommonAdapter<Type>(mContext, Type.class, R.layout.item_st_type_select) {
                @Override
                protected void convert(CommonViewHolder commonViewHolder, Type type, int position) {
                    View item_layout = commonViewHolder.getView(R.id.item_layout);
                    TextView tv_num = (TextView) commonViewHolder.getView(R.id.tv_num);
                    TextView tv_name = (TextView) commonViewHolder.getView(R.id.tv_name);
                    ImageView iv_select = (ImageView) commonViewHolder.getView(R.id.iv_select);
                    tv_num.setText(type.num);
                    tv_name.setText(type.name);
                    iv_select.setSelected(type.isSelect);

                    item_layout.setOnClickListener(new View.OnClickListener() {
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

            // Cancel reuses the back handler, so both restore the confirmed selection the same
            // way.
            ly_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popBack.callOnClick();
                }
            });
            // Names and codes are collected in list order, not in tap order. For example, ticking
            // QT and then GJGY gives the label "国家公园,其他生态功能区" and the codes "GJGY,QT". With
            // nothing ticked, both come out empty, the label is cleared and nowStqlx passes
            // through StringUtil.getString with an empty default.
            ly_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringBuffer sb_name = new StringBuffer();
                    StringBuffer sb_code = new StringBuffer();
                    for (Type type : types) {
                        if (type.isSelect) {
                            sb_name.append(type.name);
                            sb_name.append(",");
                            sb_code.append(type.num);
                            sb_code.append(",");
                        }
                    }
                    if (sb_name.length() == 0) {
                        sb_name.append("");
                        sb_code.append("");
                    } else {
                        sb_name.deleteCharAt(sb_name.length() - 1);
                        sb_code.deleteCharAt(sb_code.length() - 1);
                    }
                    tv_wjbs_stqlx.setText(sb_name.toString());
                    nowStqlx = StringUtil.getString(sb_code.toString(), "");
                    popupWindow.dismiss();
                }
            });

            // The popup fills the window, and the true flag makes it focusable, so it takes key
            // and touch focus while open.
            popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // The anchor view only supplies the window to show in; the popup is placed at the
        // top-start corner with no offset.
        popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Each field's text and its baseline both pass through StringUtil.getString with an empty
     * default before they are compared. Zone type is compared by codes (nowStqlx against
     * originStqlx), not by the displayed names. Area is compared as displayed text, suffix
     * included.
     */
    @Override
    public boolean checkChange() {
        // isChange is recomputed on every call, so undone edits report no change.
        isChange = false;
        if (et_wjbs_xmmc.getText() != null && !StringUtil.getString(et_wjbs_xmmc.getText().toString(), "").equals(StringUtil.getString(originName, ""))) {
            isChange = true;
        }
        if (et_wjbs_xmbh.getText() != null && !StringUtil.getString(et_wjbs_xmbh.getText().toString(), "").equals(StringUtil.getString(originNum, ""))) {
            isChange = true;
        }
        if (et_wjbs_xmzl.getText() != null && !StringUtil.getString(et_wjbs_xmzl.getText().toString(), "").equals(StringUtil.getString(originZl, ""))) {
            isChange = true;
        }
        if (tv_wjbs_xmmj.getText() != null && !StringUtil.getString(tv_wjbs_xmmj.getText().toString(), "").equals(StringUtil.getString(originArea, ""))) {
            isChange = true;
        }
        if (tv_wjbs_stqlx.getText() != null && !StringUtil.getString(nowStqlx, "").equals(StringUtil.getString(originStqlx, ""))) {
            isChange = true;
        }
        return isChange;
    }

    /**
     * Order matters here: initView binds the views that initData writes into, and initClick
     * attaches listeners to those same views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system without its project; the host builds a new one when the detail opens.
        if (taskWjbsPrj == null) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_wjbs_jbxx, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }

    /**
     * Removing the listener here stops layout passes after the view is gone from still calling the
     * keyboard callback through this fragment.
     */
    @Override
    public void onDestroyView() {
        if (et_wjbs_xmmc != null && globalLayoutListener != null) {
            et_wjbs_xmmc.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        super.onDestroyView();
    }

    /**
     * Only TaskWjbsPrj objects are written; any other TaskPrj is ignored. The area is stored
     * without its unit, so "12.5亩" is saved as "12.5". Zone type is taken from nowStqlx, so ticks
     * made in the popup but not confirmed are not saved.
     */
    @Override
    public void save(TaskPrj prj) {
        if (prj instanceof TaskWjbsPrj) {
            TaskWjbsPrj taskPrj = (TaskWjbsPrj) prj;
            if (et_wjbs_xmmc.getText() != null) {
                taskPrj.setPrjName(et_wjbs_xmmc.getText().toString());
            }
            if (et_wjbs_xmbh.getText() != null) {
                taskPrj.setPrjNum(et_wjbs_xmbh.getText().toString());
            }
            if (et_wjbs_xmzl.getText() != null) {
                taskPrj.setZl(et_wjbs_xmzl.getText().toString());
            }
            String xmmj = tv_wjbs_xmmj.getText().toString();
            if (xmmj.contains("亩")) {
                xmmj = xmmj.replace("亩", "");
            }
            taskPrj.setArea(xmmj);
            if (nowStqlx != null) {
                taskPrj.setStqlx(nowStqlx);
            }
        }
    }

    /**
     * This callback may stay null; the layout listener checks for that before calling it.
     */
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * This method replaces the baseline values, and with them nowStqlx, but it does not rewrite
     * the three edit fields, the zone label or the popup flags. The area view does get updated: a
     * null area leaves both the text and the baseline as they were, while an empty area clears the
     * text and stores an empty baseline. It writes to tv_wjbs_xmmj, so the view must already
     * exist.
     */
    @Override
    public void setOriginPrj(TaskPrj prj) {
        if (prj instanceof TaskWjbsPrj) {
            TaskWjbsPrj taskPrj = (TaskWjbsPrj) prj;
            originName = taskPrj.getPrjName();
            originNum = taskPrj.getPrjNum();
            originZl = taskPrj.getZl();
            if (taskPrj.getArea() != null) {
                if (!TextUtils.isEmpty(taskPrj.getArea())) {
                    tv_wjbs_xmmj.setText(taskPrj.getArea()+"亩");
                    originArea = taskPrj.getArea() + "亩";
                } else {
                    tv_wjbs_xmmj.setText("");
                    originArea = taskPrj.getArea();
                }
            }
            originStqlx = StringUtil.getString(taskPrj.getStqlx(), "");
            nowStqlx = StringUtil.getString(taskPrj.getStqlx(), "");
        }
    }


    /**
     * num is the stored code, name is the label shown, and isSelect is the mutable tick flag
     * shared between the popup adapter and the confirm and back handlers.
     */
    static class Type {
        public Type(String num, String name, boolean isSelect) {
            this.num = num;
            this.name = name;
            this.isSelect = isSelect;
        }

        String num;//id
        String name;//名称
        boolean isSelect;
    }

}
