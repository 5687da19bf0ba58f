/*
 * Bottom-anchored, full-width dialog with three linked wheels for picking province, city and
 * county from the UserDbManager area tables. onCreate inflates the layout, initView wires the
 * wheels and buttons, and setData loads the provinces and cascades through updateCities and
 * updateCounties. A change on the province wheel reloads the cities, which in turn reloads the
 * counties. A change on the city wheel reloads only the counties, and a change on the county wheel
 * just records the chosen name and code. OK passes the current province, city, county name and
 * county code to the registered listener, or cancels the dialog when no listener is set.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.widget.OnWheelChangedListener;
import com.garralin.cloudquery_leader.widget.WheelView;
import com.garralin.cloudquery_leader.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域选择对话框
 */
public class AreaSelectDialog extends Dialog implements OnWheelChangedListener {

    private WheelView mWheelProvince;
    private WheelView mWheelCity;
    private WheelView mWheelCounty;
    private TextView btOk;
    private TextView btCancel;

    /**
     * While this is null, the OK button only cancels the dialog.
     */
    private OnOkClickListener m_OnOkClickListener = null;
    public interface OnOkClickListener {
        void OnOkClick(String province, String city, String county, String countyCode);
    }

    public void setOnOkClickListener(OnOkClickListener listener) {
        this.m_OnOkClickListener = listener;
    }

    private SurveyApp mApp;
    /**
     * The same buffer is passed to every UserDbManager query to collect error text. This class
     * never reads it.
     */
    private StringBuffer strErr = new StringBuffer();

    private String[] provinces;
    private String[] cities;
    private String[] counties;

    private ArrayWheelAdapter<String> mProvinceAdapter;
    private ArrayWheelAdapter<String> mCityAdapter;
    private ArrayWheelAdapter<String> mCountyAdapter;

    private List<String> listProvince = new ArrayList<>();
    private List<String> listCity = new ArrayList<>();
    /**
     * Each entry carries both a name and a code. counties is built from this list in the same
     * order, so one wheel index selects both.
     */
    private List<PubDef.CountyInfo> listCounty = new ArrayList<>();

    private int mCurProvinceIndex=0;
    private int mCurCityIndex = 0;

    protected String mCurProviceName;
    protected String mCurCityName;
    /**
     * These stay empty strings until the first county load sets them.
     */
    protected String mCurCountyName = "";
    private String mCurCountyCode = "";

    public AreaSelectDialog(Context context, SurveyApp app) {
        super(context);

        // Requesting a window feature has to happen before content is set, and setContentView only
        // runs later in onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.BOTTOM);
        final Window d = getWindow();
        // With the decor padding removed, MATCH_PARENT width lets the dialog span the whole screen
        // bottom edge.
        d.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = d.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        d.setAttributes(lp);

        mApp = app;
    }

    /**
     * 获取省份列表
     */
    private void initProvinceDatas() {
        // The query fills listProvince, which is then copied into the provinces array that the
        // province wheel adapter uses.
        UserDbManager.getInstance(getContext()).getListProvince(listProvince,strErr);
            if (listProvince != null) {
                provinces = new String[listProvince.size()];
                listProvince.toArray(provinces);
            }
    }

    private void initView() {
        btOk = (TextView)this.findViewById(R.id.dlg_areasel_tv_ok);
        btCancel = (TextView)this.findViewById(R.id.dlg_areasel_tv_cancel);
        mWheelProvince = (WheelView) this.findViewById(R.id.dlg_areasel_wheel_province);
        mWheelCity = (WheelView) this.findViewById(R.id.dlg_areasel_wheel_city);
        mWheelCounty = (WheelView) this.findViewById(R.id.dlg_areasel_wheel_county);

        mWheelProvince.addChangingListener(this);
        mWheelCity.addChangingListener(this);
        mWheelCounty.addChangingListener(this);

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AreaSelectDialog.this.cancel();
            }
        });
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives whatever updateCities, updateCounties and onChanged last
                // stored. The dialog is not closed here.
                if(m_OnOkClickListener!=null)
                    m_OnOkClickListener.OnOkClick(mCurProviceName,mCurCityName,mCurCountyName,mCurCountyCode);
                else
                    AreaSelectDialog.this.cancel();
            }
        });
    }

    private void setData() {
        initProvinceDatas();
        // setData must run after initView, because it configures the wheel views found there.
        mProvinceAdapter = new ArrayWheelAdapter<>(this.getContext(), provinces);
        mProvinceAdapter.setItemResource(R.layout.item_areasel);
        mProvinceAdapter.setItemTextResource(R.id.item_areasel_tv);
        mWheelProvince.setViewAdapter(mProvinceAdapter);
        mWheelProvince.setVisibleItems(5);
        mWheelCity.setVisibleItems(5);
        mWheelCounty.setVisibleItems(5);

        updateCities();
        updateCounties();
    }

    /**
     * 根据当前省份，更新市的数据
     */
    private void updateCities() {
        mCurProvinceIndex = mWheelProvince.getCurrentItem();
        // Assumes provinces holds at least one entry at the wheel's current index.
        mCurProviceName = provinces[mCurProvinceIndex];
        UserDbManager.getInstance(getContext()).getListCityByProvince(mCurProviceName, listCity,strErr);
        if (listCity != null) {
            cities = new String[listCity.size()];
            listCity.toArray(cities);
            mCityAdapter = new ArrayWheelAdapter<>(AreaSelectDialog.this.getContext(), cities);
            mCityAdapter.setItemResource(R.layout.item_areasel);
            mCityAdapter.setItemTextResource(R.id.item_areasel_tv);
            mWheelCity.setViewAdapter(mCityAdapter);
            // Switching province resets the city wheel to its first entry, so the counties
            // reloaded next belong to that city.
            mWheelCity.setCurrentItem(0);

            updateCounties();
        }
    }

    /**
     * 根据当前的省和市，更新县区的数据
     */
    private void updateCounties() {
        // After updateCities this is 0, because the city wheel was just reset.
        mCurCityIndex = mWheelCity.getCurrentItem();
        mCurCityName = cities[mCurCityIndex];
        UserDbManager.getInstance(getContext()).getListCountyByCity(mCurProviceName,mCurCityName, listCounty,strErr);
        if (listCounty != null) {
            //取县级名称
            counties = new String[listCounty.size()];
            for(int i=0;i<listCounty.size();i++)
                counties[i] = listCounty.get(i).name;
            mCountyAdapter = new ArrayWheelAdapter<>(AreaSelectDialog.this.getContext(), counties);
            mCountyAdapter.setItemResource(R.layout.item_areasel);
            mCountyAdapter.setItemTextResource(R.id.item_areasel_tv);
            mWheelCounty.setViewAdapter(mCountyAdapter);
            mWheelCounty.setCurrentItem(0);
            //默认第一个县区
            mCurCountyName = listCounty.isEmpty() ? "" : listCounty.get(0).name;
            mCurCountyCode = listCounty.isEmpty() ? "" : listCounty.get(0).code;
        }
    }

    //选择项发生变化时的回调
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mWheelProvince) {
            //省切换时，刷新市和县数据
            updateCities();
        } else if (wheel == mWheelCity) {
            //市切换，刷新县数据
            updateCounties();
        } else if (wheel == mWheelCounty) {
            //县切换，更新县区名称
            mCurCountyName = counties[newValue];
            // newValue indexes both counties and listCounty, which stay aligned because both come
            // from the same query result.
            mCurCountyCode = listCounty.get(newValue).code;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_areaselect);

        initView();
        setData();
    }

}
