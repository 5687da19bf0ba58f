/*
 * Shows a read-only list of form fields, each row holding a label and either a text value or an
 * image decoded from Base64. The list arrives through the constructor or setData, and both copy
 * the entries into the fragment's own fieldList. onCreateView inflates the layout, initView
 * prepares the RecyclerView, and initData builds the adapter once and reuses it afterwards.
 * initData needs the RecyclerView from initView, so it must run after the view exists.
 */
package com.garralin.cloudquery_leader.check.fragment;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.patrol.bean.ApproveBaseFieldBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import app.recycler.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 表单配置----基本信息
 */
public class CheckBaseInfoFragment extends BaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private CommonAdapter<ApproveBaseFieldBean> commonAdapter;
    /**
     * Kept as one list instance: setData clears and refills it in place rather than replacing it.
     */
    private List<ApproveBaseFieldBean> fieldList = new ArrayList<>();
    private OnKeyBoardLister onKeyBoardLister;

    public CheckBaseInfoFragment() {
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public CheckBaseInfoFragment(List<ApproveBaseFieldBean> fieldList) {
        // addAll copies the entries, so later changes to the caller's list do not reach this
        // fragment.
        if (CollectionUtil.isNotEmpty(fieldList)) {
            this.fieldList.addAll(fieldList);
        }
    }


    private void initData() {
        // The adapter is built only on the first call; later calls reuse it and only refresh it.
        if (commonAdapter == null) {
            (commonAdapter = new CommonAdapter<ApproveBaseFieldBean>(getActivity(), ApproveBaseFieldBean.class, R.layout.item_check_config_tab_ui_recycler) {
                @Override
                protected void convert(CommonViewHolder holder, ApproveBaseFieldBean item, int position) {
                    TextView tvNeedEdit = (TextView) holder.getView(R.id.need_edit);
                    TextView tvFieldAliName = (TextView) holder.getView(R.id.field_aliname);
                    TextView tvFieldName = (TextView) holder.getView(R.id.field_name);
                    ImageView ivIcon = (ImageView) holder.getView(R.id.iv_content);
                    String aliName = item.getName();
                    Integer type = item.getType();
                    //附件类型单独处理
                    if (null != type && type == 10) {
                        ivIcon.setVisibility(View.VISIBLE);
                        tvFieldName.setVisibility(View.VISIBLE);
                        byte[] decode = Base64.decode(item.getValue(), Base64.DEFAULT);
                        // If the bytes are not an image, decodeByteArray returns null and the view
                        // is left empty.
                        ivIcon.setImageBitmap(BitmapFactory.decodeByteArray(decode, 0, decode.length));
                    } else {
                        ivIcon.setVisibility(View.GONE);
                        // Rows are recycled, so clearing the drawable stops an image from an
                        // earlier attachment row from showing on a text row.
                        ivIcon.setImageDrawable(null);
                        tvFieldName.setText(item.getValue());
                    }

                    // A leading asterisk marks a required field. It shows the need_edit marker and
                    // is stripped from the label, so "*Area" is displayed as "Area".
                    if (!TextUtils.isEmpty(aliName) && aliName.startsWith("*")) {
                        tvNeedEdit.setVisibility(View.VISIBLE);
                        aliName = aliName.substring(1);
                    } else {
                        tvNeedEdit.setVisibility(View.GONE);
                    }
                    tvFieldAliName.setText(aliName);
                }
            }).setItems(fieldList);
            recyclerView.setAdapter(commonAdapter);
        } else {
            // A recreated view inflates a new RecyclerView with no adapter, so the retained
            // adapter is attached again before refreshing.
            if (recyclerView.getAdapter() != commonAdapter) {
                recyclerView.setAdapter(commonAdapter);
            }
            commonAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    }

    @Override
    public boolean checkChange() {
        // Always reports no change, since this page only displays values.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_check_base_info, container, false);
        initView();
        initData();
        return rootView;
    }


    @Override
    public void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    public void setData(List<ApproveBaseFieldBean> fieldList) {
        this.fieldList.clear();
        if (CollectionUtil.isNotEmpty(fieldList)) {
            this.fieldList.addAll(fieldList);
        }
        // Rebinds through initData, which needs the RecyclerView already created.
        initData();
    }
}
