/*
 * Shows the interest-point screen: a title bar with a back button, two tabs, and a frame that
 * holds MyInterestFragment. onCreate sets the layout and registers the activity with
 * ActivityCollector. It then fetches the fragment manager, runs initView and finally bindClick.
 * That order matters because bindClick uses both the views and the manager. onDestroy removes the
 * activity from ActivityCollector again. Only the "my" tab shows content; the other tab just
 * displays a toast.
 */
package com.garralin.cloudquery_leader.interestpoint;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.interestpoint.fragment.MyInterestFragment;
import com.garralin.cloudquery_leader.util.ActivityCollector;

public class InterestMainActivity extends FragmentActivity implements View.OnClickListener{
    private LinearLayout titleBack;
    private TextView titleTv;
    private TextView myInterest;
    private TextView otherInterest;
    private FrameLayout interestMainFrame;

    private Fragment myInterestFrg;

    private FragmentManager fragmentManager;


    /**
     * Must run after initView and after fragmentManager is set. It attaches listeners to the views
     * found there and adds the fragment through the manager.
     */
    private void bindClick() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InterestMainActivity.this.finish();
            }
        });

        this.myInterest.setOnClickListener(this);
        this.otherInterest.setOnClickListener(this);


        myInterestFrg = this.fragmentManager.findFragmentById(R.id.interest_main_frame);
        // Runs once per onCreate; a MyInterestFragment restored from saved state is reused, and
        // a fresh one is built only when none exists.
        if (myInterestFrg == null) {
            myInterestFrg = new MyInterestFragment();
            this.fragmentManager.beginTransaction().add(R.id.interest_main_frame,myInterestFrg).show(myInterestFrg).commit();
        }
        // Marks the "my" tab as selected, so its selected-state styling shows from the start.
        this.myInterest.setSelected(true);


    }

    /**
     * 描述: 初始化自定义View
     */
    private void initView() {
        this.titleBack = (LinearLayout) findViewById(R.id.title_back);
        this.titleTv = (TextView) findViewById(R.id.title_tv);
        this.titleTv.setText("收藏点");
        this.myInterest = (TextView) findViewById(R.id.my_interest);
        this.otherInterest= (TextView) findViewById(R.id.other_interest);
        this.interestMainFrame = (FrameLayout) findViewById(R.id.interest_main_frame);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_interest:

                // Shows the fragment that bindClick added or restored. Nothing is hidden, because
                // the frame only ever holds this one fragment.
                this.fragmentManager.beginTransaction().show(myInterestFrg).commit();
                break;
            case R.id.other_interest:
                // The second tab only informs the user and never changes the fragment in the
                // frame.
                Toast.makeText(this,"外部收藏点功能暂无开放",Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_main);
        ActivityCollector.addActivity(this);
        // Must be assigned before bindClick, which looks the fragment up in the frame and adds one
        // through this manager.
        this.fragmentManager = getSupportFragmentManager();
        initView();
        bindClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate, so the collector does not keep a reference to a
        // destroyed activity.
        ActivityCollector.removeActivity(this);
    }
}
