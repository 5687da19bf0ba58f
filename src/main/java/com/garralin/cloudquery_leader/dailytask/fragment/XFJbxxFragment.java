/*
 * Shows and edits the basic details of a TaskXfjbPrj: name, read-only code, region code, address
 * and description. onCreateView finds the views, fills them from prj and records each value as a
 * baseline, then wires the edit icons and the region picker only when prj was created by the
 * current user. A region picked in RegionSelectActivity comes back through onActivityResult into
 * regionBeanSelect; checkChange compares it and the text fields with the baselines, and save
 * copies them into the target task. setOriginPrj resets the baselines after a save, and a layout
 * listener on the address field reports keyboard visibility to the registered OnKeyBoardLister.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.gallery.db.RegionDbManager;
import com.garralin.cloudquery_leader.regist.RegionBean;
import com.garralin.cloudquery_leader.regist.activity.RegionSelectActivity;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

/**
 * 基本信息Fragment
 */
public class XFJbxxFragment extends BaseJbxxFragment {
    /**
     * Request code for the region picker, matched again in onActivityResult so other results are
     * ignored.
     */
    private static final int REQUEST_REGION = 0x3A;
    /**
     * Collects error text from the region-name lookups in initData and setOriginPrj.
     */
    StringBuffer strErr = new StringBuffer();//错误信息
    private EditText etName;
    private TextView tvCode, tvXzqdm;
    private EditText etAddress;
    private EditText etDesc;
    private ImageView iv_input_name, iv_xzqdm;
    private ImageView iv_input_address;
    private ImageView iv_input_desc;
    private Context mContext;
    private View rootView;
    private TaskXfjbPrj prj;

    /**
     * Baseline values from the task; checkChange compares the current input against them, and
     * setOriginPrj replaces them after a save.
     */
    private String originName;
    private String originCode;
    private String originXzqdm;
    private String originAddress;
    private String originDesc;

    //当前选择
    private RegionBean regionBeanSelect;

    private boolean isChange;
    private OnKeyBoardLister onKeyBoardLister;

    /**
     * The framework recreates fragments through this empty constructor, so prj stays null in that
     * case: initData then fills nothing and initClick locks the address and description fields.
     */
    public XFJbxxFragment() {

    }

    /**
     * prj is set only when this constructor is called directly, and it must be set before
     * onCreateView runs initData.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public XFJbxxFragment(TaskXfjbPrj prj) {
        this.prj = prj;
    }

    /**
     * Editing handlers are attached only for the creator's own task; otherwise only the address
     * and description fields are made unfocusable and their edit icons hidden.
     */
    private void initClick() {
        if (prj != null && prj.isMyCreate()) {
            iv_input_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WjbsJbxxFragment.showSoftInputFromWindow(etName);
                }
            });
            iv_input_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WjbsJbxxFragment.showSoftInputFromWindow(etAddress);
                }
            });
            iv_input_desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WjbsJbxxFragment.showSoftInputFromWindow(etDesc);
                }
            });
            tvXzqdm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker is not opened without a network connection; the user gets a toast
                    // instead.
                    if (!ConnectUtil.isNetworkConnected(mContext)) {
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                        return;
                    }
                    Intent intent = new Intent(mContext, RegionSelectActivity.class);
                    // Limits the picker to three levels of the region hierarchy.
                    intent.putExtra("maxLevel", 3);
                    startActivityForResult(intent, REQUEST_REGION);
                }
            });
            iv_xzqdm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delegates to the text view so the icon and the text share the same network
                    // check and request code.
                    tvXzqdm.callOnClick();
                }
            });
        } else {
            etAddress.setFocusable(false);
            etAddress.setFocusableInTouchMode(false);
            iv_input_address.setVisibility(View.GONE);

            etDesc.setFocusable(false);
            etDesc.setFocusableInTouchMode(false);
            iv_input_desc.setVisibility(View.GONE);
        }
    }

    private void initData() {
        if (prj != null) {
            // Each value passes through StringUtil.getString before it is stored, and these stored
            // values become the baselines that checkChange later compares against.
            originName = StringUtil.getString(prj.getPrjName(), "null", "");
            originCode = StringUtil.getString(prj.getCode(), "null", "");
            originXzqdm = StringUtil.getString(prj.getXzqdm(), "null", "");
            originAddress = StringUtil.getString(prj.getAddress(), "null", "");
            originDesc = StringUtil.getString(prj.getDesc(), "null", "");
            etName.setText(originName);
            tvCode.setText(originCode);
            etAddress.setText(originAddress);
            etDesc.setText(originDesc);
            // The region name is looked up in the local region database by the stored code, and
            // any lookup error is appended to strErr.
            String regionName = RegionDbManager.getInstance(mContext.getApplicationContext())
                    .getRegionNameByCode(originXzqdm, strErr);
            RegionBean bean = new RegionBean();
            bean.setId(originXzqdm);
            bean.setName(regionName);
            // Seeding the selection with the original code means checkChange reports no region
            // change until the user picks another region.
            regionBeanSelect = bean;
            tvXzqdm.setText(regionName);
        }
    }

    private void initView() {
        etName = (EditText) rootView.findViewById(R.id.etName);
        iv_input_name = (ImageView) rootView.findViewById(R.id.iv_input_name);
        tvCode = (TextView) rootView.findViewById(R.id.tvCode);
        tvXzqdm = (TextView) rootView.findViewById(R.id.tvXzqdm);
        iv_xzqdm = (ImageView) rootView.findViewById(R.id.iv_xzqdm);
        etAddress = (EditText) rootView.findViewById(R.id.etAddress);
        iv_input_address = (ImageView) rootView.findViewById(R.id.iv_input_address);
        etDesc = (EditText) rootView.findViewById(R.id.etDesc);
        iv_input_desc = (ImageView) rootView.findViewById(R.id.iv_input_desc);
        //设置地址内容输入区域Listener,把键盘弹出状态告诉监听者
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //计算出可见屏幕的高度
                Rect rect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                //获得键盘高度
                int keyboardHeight = screenHeight - rect.bottom;
                boolean isShown = (keyboardHeight > screenHeight / 3);
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(isShown);
                }
            }
        };
        // Registered on the address field's tree observer; onDestroyView removes it with the same
        // reference.
        etAddress.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Kept as a field so onDestroyView can unregister exactly the listener that initView added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    @Override
    public void onDestroyView() {
        // Removing the listener stops layout callbacks from calling getActivity() after the view
        // is gone; the null checks cover a view that was never created.
        if (etAddress != null && globalLayoutListener != null) {
            etAddress.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        super.onDestroyView();
    }

    @Override
    public boolean checkChange() {
        // Fields are checked in order (name, address, description, region), and the first
        // difference found yields true; the read-only code is not compared.
        boolean isChange = false;
        if (etName.getText() != null && !StringUtil.getString(etName.getText().toString(), "").equals(StringUtil.getString(originName, ""))) {
            isChange = true;
        } else if (etAddress.getText() != null && !StringUtil.getString(etAddress.getText().toString(), "").equals(StringUtil.getString(originAddress, ""))) {
            isChange = true;
        } else if (etDesc.getText() != null && !StringUtil.getString(etDesc.getText().toString(), "").equals(StringUtil.getString(originDesc, ""))) {
            isChange = true;
        } else if (regionBeanSelect != null && !StringUtil.getString(regionBeanSelect.getId(), "").equals(StringUtil.getString(originXzqdm, ""))) {
            isChange = true;
        }
        return isChange;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so cancelling the picker keeps the previous
        // selection.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_REGION) {
                //行政区选择
                Bundle bundle = data.getExtras();
                RegionBean region = (RegionBean) bundle.getSerializable("region");
                // The selection is replaced even when the extra is null; the label is updated only
                // for a non-null region.
                regionBeanSelect = region;
                if (region != null) {
                    tvXzqdm.setText(region.getName());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext must be set before initData and initClick, which both use it; initView has to
        // run first so that the views exist before they are filled and wired.
        mContext = getActivity();
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_xfjb, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }

    @Override
    public void save(TaskPrj prj) {
        // Tasks of any other type are left unchanged, and the code is never written back.
        if (prj instanceof TaskXfjbPrj) {
            TaskXfjbPrj p = (TaskXfjbPrj) prj;
            // With no selected region, the task's existing region code is kept.
            if (regionBeanSelect != null) {
                p.setXzqdm(regionBeanSelect.getId());
            }
            if (etName.getText() != null) {
                p.setPrjName(etName.getText().toString());
            }
            if (etAddress.getText() != null) {
                p.setAddress(etAddress.getText().toString());
            }
            if (etDesc.getText() != null) {
                p.setDesc(etDesc.getText().toString());
            }
        }
    }

    @Override
    public void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public void setOriginPrj(TaskPrj prj) {
        // Resets only the baselines and the selected region and leaves the views alone, so after a
        // save checkChange compares the input with the saved values; mContext must already be set
        // by onCreateView.
        if (prj instanceof TaskXfjbPrj) {
            TaskXfjbPrj p = (TaskXfjbPrj) prj;
            this.originName = StringUtil.getString(p.getPrjName(), "null", "");
            this.originCode = StringUtil.getString(p.getCode(), "null", "");
            this.originXzqdm = StringUtil.getString(p.getXzqdm(), "null", "");
            this.originAddress = StringUtil.getString(p.getAddress(), "null", "");
            this.originDesc = StringUtil.getString(p.getDesc(), "null", "");
            String regionName = RegionDbManager.getInstance(mContext.getApplicationContext())
                    .getRegionNameByCode(originXzqdm, strErr);
            RegionBean bean = new RegionBean();
            bean.setId(originXzqdm);
            bean.setName(regionName);
            regionBeanSelect = bean;
        }
    }
}
