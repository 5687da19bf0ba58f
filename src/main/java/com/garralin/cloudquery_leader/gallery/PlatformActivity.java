/*
 * Shows a share-platform screen with a back button, a cancel button and a share-circle row.
 * onCreate registers the activity with ActivityCollector and onDestroy removes it, so the two stay
 * paired over the activity's life. initUI looks up the views before initClick attaches listeners
 * to them. Back and cancel both just finish the screen. The share-circle row opens ShareActivity
 * with code 4 and a null third argument.
 */
package com.garralin.cloudquery_leader.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.workmate.ShareActivity;

/**
 * 选择分享平台
 */

public class PlatformActivity extends Activity {
    private Context mContext;
    private View title_back;
    private TextView tv_cancel;
    private TextView btn_share;
    private ImageView iv_friend_circle;
    private View ly_share_circle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_platform);
        ActivityCollector.addActivity(this);
        mContext = this;

        initUI();
        // This must follow initUI: the listeners are set on fields that initUI fills, and they
        // would be null before it runs.
        initClick();
    }


    private void initClick() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        ly_share_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext is this activity, so ShareActivity is started on top of this screen,
                // which stays open.
                ShareActivity.start(mContext, 4, null);
            }
        });
    }

    private void initUI() {
        title_back = findViewById(R.id.title_back);
        btn_share = findViewById(R.id.btn_share);
        ly_share_circle = findViewById(R.id.ly_share_circle);
        iv_friend_circle = findViewById(R.id.iv_friend_circle);
        tv_cancel = findViewById(R.id.tv_cancel);
        new RadioButton(this);
    }

    /**
     * 文本分享
     *
     * @param link
     */
    private void shareLink(String link) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "f分享");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        // Wrapping the send intent in a chooser makes the system ask for a target app every time
        // instead of using a default.
        intent =  Intent.createChooser(intent, "分享");
        mContext.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This mirrors the addActivity call in onCreate so the collector does not keep a finished
        // activity.
        ActivityCollector.removeActivity(this);
    }


}
