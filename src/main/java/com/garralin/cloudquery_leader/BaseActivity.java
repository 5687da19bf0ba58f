/*
 * Base class for the app's screens. onCreate registers the activity with ActivityCollector and
 * exposes the context, the activity and the application object; onDestroy unregisters it. Both
 * setContentView overloads build a new vertical root holding a title bar, a one-pixel divider and
 * then the content, so the bar exists only after a layout is set. The bar stays hidden until
 * setTitle gives it non-empty text, and a title set before the bar exists is kept and applied once
 * the bar is built. The public setters do nothing before the bar exists.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.DensityUtil;

/**
 * 界面基类：登记到 ActivityCollector；调用 setTitle 后在内容上方显示带返回按钮的标题栏。
 */
public class BaseActivity extends FragmentActivity {
    public Context mContext;
    protected Activity m_Activity;
    protected SurveyApp app;
    protected ProgressDialog progressDialog;

    /*标题栏控件*/
    protected View m_back;
    protected TextView tv_right;
    protected TextView tv_edit;
    protected ImageView title_group_iv;
    protected ImageView iv_personal;
    protected TextView tvTitle;

    private LinearLayout mRootLayout;
    private RelativeLayout mTitleLayout;
    private TextView mBackTv;
    private ImageView mBackIv;
    private View mDivider;
    private CharSequence mPendingTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        m_Activity = this;
        // The cast requires the application class to be SurveyApp.
        app = (SurveyApp) getApplication();
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // initTitle runs on every call, so a second setContentView replaces the whole root, bar
        // included. The title fields then point at the new views.
        initTitle();
        // Passing mRootLayout with attachToRoot false makes the layout's parameters LinearLayout
        // ones without adding the view; addContent adds it.
        addContent(getLayoutInflater().inflate(layoutResID, mRootLayout, false));
    }

    @Override
    public void setContentView(View view) {
        initTitle();
        addContent(view);
    }

    private void addContent(View view) {
        // Zero height with weight 1 makes the content fill whatever height the 48dp bar and the
        // divider leave.
        mRootLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(mRootLayout);
    }

    /*标题栏：返回按钮 + 居中标题，未设置标题前不显示*/
    private void initTitle() {
        mRootLayout = new LinearLayout(this);
        mRootLayout.setOrientation(LinearLayout.VERTICAL);

        mTitleLayout = new RelativeLayout(this);
        mTitleLayout.setBackgroundColor(0xFF2F86FA);
        mTitleLayout.setVisibility(View.GONE);
        int height = DensityUtil.dip2px(this, 48);
        mRootLayout.addView(mTitleLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        LinearLayout back = new LinearLayout(this);
        back.setGravity(Gravity.CENTER_VERTICAL);
        back.setPadding(DensityUtil.dip2px(this, 10), 0, DensityUtil.dip2px(this, 10), 0);
        mBackIv = new ImageView(this);
        mBackIv.setVisibility(View.GONE);
        back.addView(mBackIv);
        mBackTv = new TextView(this);
        mBackTv.setText("返回");
        mBackTv.setTextColor(Color.WHITE);
        mBackTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        back.addView(mBackTv);
        // By default the back area acts like the system back key; setOnBackClickListener replaces
        // this listener.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        m_back = back;
        mTitleLayout.addView(back, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout right = new LinearLayout(this);
        right.setGravity(Gravity.CENTER_VERTICAL);
        right.setPadding(0, 0, DensityUtil.dip2px(this, 10), 0);
        // tv_edit and tv_right start hidden, like the other right-side views, and nothing here
        // shows them.
        tv_edit = newTitleText();
        right.addView(tv_edit);
        tv_right = newTitleText();
        right.addView(tv_right);
        // 设置了点击事件才显示
        iv_personal = new ImageView(this) {
            @Override
            public void setOnClickListener(View.OnClickListener l) {
                super.setOnClickListener(l);
                setVisibility(View.VISIBLE);
            }
        };
        iv_personal.setImageResource(R.mipmap.icon_person);
        iv_personal.setVisibility(View.GONE);
        right.addView(iv_personal, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 28), DensityUtil.dip2px(this, 28)));
        title_group_iv = new ImageView(this);
        title_group_iv.setImageResource(R.mipmap.icon_work_group);
        title_group_iv.setVisibility(View.GONE);
        right.addView(title_group_iv, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 28), DensityUtil.dip2px(this, 28)));
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mTitleLayout.addView(right, rightParams);

        tvTitle = new TextView(this);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvTitle.setSingleLine(true);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centred in the whole bar, independently of the back and right areas; single-line text
        // keeps it inside the 48dp height.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTitleLayout.addView(tvTitle, titleParams);
        // 标题有内容时显示标题栏
        tvTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The divider follows the bar, so setTitle with empty text hides both again.
                mTitleLayout.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                mDivider.setVisibility(mTitleLayout.getVisibility());
            }
        });
        // This must exist before the pending title is applied below, because the watcher reads
        // mDivider on every text change.
        mDivider = new View(this);
        mDivider.setBackgroundColor(0xFFDDDDDD);
        mDivider.setVisibility(View.GONE);
        mRootLayout.addView(mDivider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // 布局加载前设置的标题
        if (mPendingTitle != null) {
            setTitle(mPendingTitle);
        }
    }

    private TextView newTitleText() {
        TextView tv = new TextView(this);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setPadding(DensityUtil.dip2px(this, 6), 0, DensityUtil.dip2px(this, 6), 0);
        tv.setVisibility(View.GONE);
        return tv;
    }

    @Override
    public void setTitle(CharSequence title) {
        // super.setTitle still updates the activity's own title.
        super.setTitle(title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        } else {
            // Kept until initTitle builds the bar; another call before then overwrites it.
            mPendingTitle = title;
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getText(titleId));
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        if (m_back != null) {
            // Replaces the default onBackPressed handler. Before setContentView there is no bar,
            // so the call does nothing.
            m_back.setOnClickListener(listener);
        }
    }

    public void setDividerVisibility(int visibility) {
        if (mDivider != null) {
            // The next title change resets the divider to match the bar's visibility.
            mDivider.setVisibility(visibility);
        }
    }

    public void setTitleVisiable(int visibility) {
        if (mTitleLayout != null) {
            // A later setTitle recomputes this visibility from the title text, so it overrides
            // this call.
            mTitleLayout.setVisibility(visibility);
        }
    }

    public void setTitleTextColor(int color) {
        if (tvTitle != null) {
            tvTitle.setTextColor(color);
        }
    }

    public void setBackTextColor(int color) {
        if (mBackTv != null) {
            mBackTv.setTextColor(color);
        }
    }

    public void setTitleBackground(int color) {
        if (mTitleLayout != null) {
            mTitleLayout.setBackgroundColor(color);
        }
    }

    public void setBackImageResource(int resId) {
        if (mBackIv != null) {
            mBackIv.setImageResource(resId);
            // The icon appears only after an image is set, and the text stays beside it.
            mBackIv.setVisibility(View.VISIBLE);
        }
    }
}
