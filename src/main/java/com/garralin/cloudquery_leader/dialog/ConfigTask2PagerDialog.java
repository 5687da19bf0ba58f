/*
 * Shows a bottom-anchored dialog in which a list of MediaMeta entries can be edited, then reports
 * the edited values through OnSaveListener when save is tapped. Window setup happens in init from
 * two of the constructors, and views are bound in onCreate via initView. Title and metas come
 * either from the four-argument constructor or from setDatas. On save, checkResult pairs each
 * original entry's name with the value the adapter holds for it, and the dialog then closes.
 */
package com.garralin.cloudquery_leader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.adapter.ConfigTask2PagerAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.MediaMeta;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConfigTask2PagerDialog extends Dialog {
    private TextView titleTv;
    private RecyclerView recycler;
    private View save;
    private String title;
    private List<MediaMeta> metas;
    private ConfigTask2PagerAdapter config2PagerAdapter;
    private OnSaveListener onSaveListener;

    public ConfigTask2PagerDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public ConfigTask2PagerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public ConfigTask2PagerDialog(@NonNull Context context, int themeResId, String title, List<MediaMeta> metas) {
        super(context, themeResId);
        this.title = title;
        this.metas = metas;
    }

    public interface OnSaveListener {
        void onSave(List<MediaMeta> metas);
    }


    /**
     * Iterates the dialog's own metas rather than the adapter map, so the output keeps the
     * original order and length, and an entry absent from the map gets a null value. New MediaMeta
     * objects are built, leaving the input list unchanged. Nothing is reported when the map is
     * null or metas is null or empty.
     */
    private void checkResult() {
        Map<MediaMeta,String> map = config2PagerAdapter.getMetas();
        if(map!=null&& CollectionUtil.isNotEmpty(metas)){
            List<MediaMeta> listRes=new ArrayList<>();
            for (MediaMeta meta:
                    metas) {
                String dm=map.get(meta);
                listRes.add(new MediaMeta(meta.getName(),dm));
            }
            if(onSaveListener!=null){
                onSaveListener.onSave(listRes);
            }
        }

    }

    /**
     * Runs from the constructors because requestWindowFeature must be called before a content view
     * is set, which happens later in onCreate.
     */
    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉dialog的标题
        getWindow().setGravity(Gravity.BOTTOM);
        Window window = getWindow();    //得到dialog的window窗口，然后更改一些属性

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);

        // These attributes replace the MATCH_PARENT height from setLayout with WRAP_CONTENT, so
        // the full-width dialog sits at the bottom and is only as tall as its content.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Called from onCreate after setContentView so the lookups find the inflated views; the
     * adapter is filled with whatever metas and title were stored beforehand.
     */
    private void initView() {
        titleTv = findViewById(R.id.titleTv);
        recycler = findViewById(R.id.reycler);
        save = findViewById(R.id.save);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        config2PagerAdapter = new ConfigTask2PagerAdapter();
        recycler.setAdapter(config2PagerAdapter);
        config2PagerAdapter.setDatas(metas);
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        // Save always dismisses, whether or not checkResult reported anything.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkResult();
                dismiss();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_2_config_pager_layout);
        initView();
    }

    /**
     * Before onCreate the views and adapter are still null, so the values are only stored and
     * applied later by initView; after onCreate they update the shown dialog directly, and here
     * the title is set even when empty.
     */
    public void setDatas(String title, List<MediaMeta> metas) {
        this.title = title;
        this.metas = metas;
        if (titleTv != null) {
            titleTv.setText(title);
        }
        if (config2PagerAdapter != null) {
            config2PagerAdapter.setDatas(metas);
        }
    }

    public void setOnSaveListener(OnSaveListener onSaveListener) {
        this.onSaveListener = onSaveListener;
    }
}
