/*
 * Shows a paged list of punch records fetched from the server, with a bottom bar whose look and
 * click action come from the launching intent's "type" and "time" extras. onCreate binds the
 * views, builds the recycler behind a load-more wrapper, sets the click handlers, starts a
 * background fetch of time entries and then loads the first page. Both loadDatas overloads run the
 * server call through RxJava, append the results to the shared punchList and refresh the wrapper;
 * their disposables go into one CompositeDisposable that onDestroy disposes. The isClock flag
 * decides whether a load starts fresh with no month filter or continues paging under the current
 * filter.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.dialog.PunchYearMonthPickerDialog;
import com.garralin.cloudquery_leader.punch.adapter.TimeSelectAdapter;
import com.garralin.cloudquery_leader.punch.adapter.base.LoadMoreWrapper2;
import com.garralin.cloudquery_leader.punch.adapter.base.SimpleAdapter;
import com.garralin.cloudquery_leader.punch.adapter.base.SimpleHolder;
import com.garralin.cloudquery_leader.punch.bean.Clock;
import com.garralin.cloudquery_leader.punch.bean.TimeBean;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.MainRelativeLayout;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PunchListActivity extends Activity {
    private SimpleAdapter punchSimpleAdapter;
    private LoadMoreWrapper2 loadMoreWrapper2;
    /**
     * Used both to derive the next page number (punchList.size() / PAGE_SIZE + 1) and to decide
     * whether more pages may exist (a batch that is a non-zero multiple of it).
     */
    public static final int PAGE_SIZE = 30;
    private ProgressDialog progressDialog;
    /**
     * Replaced on the worker thread by the first record of each fresh (isClock) load, and sent to
     * the detail screen when an abnormal punch is retried from the bottom bar.
     */
    private Clock m_clock = new Clock();
    private List<Clock> punchList = new ArrayList<>();
    /**
     * One buffer is shared by the time-list and clock-list server calls; whatever it holds when a
     * call returns false becomes the toast message.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Formats each row's millisecond timestamp; it is only used from bindData.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private LinearLayoutManager timeRecyclerManager;
    private List<TimeBean> timeBeen = new ArrayList<>();
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * True means the next loadDatas() drops the year-month filter and starts from the current
     * list; the load-more listener sets it false so paging keeps the filter.
     */
    private boolean isClock = true;
    private SurveyApp mApp;
    private SurveyLogic surveyLogic;
    private PunchListBroadcast broadcast;
    private TimeSelectAdapter timeSelectAdapter;

    //UI 相关
    private LinearLayout back, snapName, snapFilter, snapTime;
    private ImageView filterImg, downImg;
    private TextView filter_time, punchDetailTv;
    private RecyclerView punchRecycler;
    private MainRelativeLayout mainRl;

    @Override
    public void onBackPressed() {
        // While the picker flag is set, the first back press only clears it instead of leaving the
        // screen.
        if (isOpen) {
            closeAnimation();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch_list);
        mApp = (SurveyApp) getApplication();
        surveyLogic = mApp.getSurveyLogic();
        // The receiver is registered once here and unregistered in onDestroy; a "com.punch.list"
        // broadcast triggers a full reload.
        if (broadcast == null) {
            broadcast = new PunchListBroadcast();
            registerReceiver(broadcast, new IntentFilter("com.punch.list"));
        }
        // initView must run first because every later step uses the view fields, and initRecycler
        // must precede loadDatas, which uses loadMoreWrapper2.
        initView();
        initRecycler();
        bindClick();
        initTimeBeen();
        initBottom(getIntent());
        loadDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (broadcast != null) {
            unregisterReceiver(broadcast);
        }
        // Disposing cancels pending subscriptions so their callbacks do not touch views or the
        // dialog after the activity is gone.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    class PunchListBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Rereads type and time from the broadcast, empties the list so the page number
            // becomes 1, and sets isClock so the filter is reset before reloading.
            if (intent != null) {
                initBottom(intent);
                punchList.clear();
                loadMoreWrapper2.notifyDataSetChanged();
                isClock = true;
                loadDatas();
            }
        }
    }


    private void bindClick() {
        mainRl.setOnInterceptTouchListener(new MainRelativeLayout.OnInterceptTouchListener() {
            @Override
            public boolean onInterceptTouch(MotionEvent ev) {
                // An ACTION_DOWN while the picker flag is set is consumed and only clears the
                // flag; other touches pass through.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isOpen) {
                        closeAnimation();
                        return true;
                    }
                }
                return false;
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        snapFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen) {
                    closeAnimation();
                } else {
                    openAnimation();
                }
            }
        });
        punchDetailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dispatch on the intent's type: FINISH_CLOCK only shows a toast, the two abnormal
                // types reopen m_clock in the detail screen, N0_CLOCK opens it with a new Clock;
                // any other type does nothing.
                if (type == Clock.FINISH_CLOCK) {
                    Toast.makeText(PunchListActivity.this, "今日已打卡！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (type == Clock.ERR_CLOCK || type == Clock.ERR_PHOTO) {//异常打卡

                    //判断网络是否可用
                    if (!ConnectUtil.isNetworkConnected(PunchListActivity.this)) {
                        ToastUtil.showMsg(PunchListActivity.this, "当前网络连接不可用，请打开网络后再重试！");
                        return;
                    }
                    Intent intent = new Intent(PunchListActivity.this, PunchDetailActivity.class);
                    // m_clock is the first record of the latest fresh load, or an empty Clock if
                    // no such load has returned records.
                    intent.putExtra("clock", m_clock);
                    startActivity(intent);
                    return;
                }

                if (type == Clock.N0_CLOCK) {//未打卡
                    if (!ConnectUtil.isNetworkConnected(PunchListActivity.this)) {
                        ToastUtil.showMsg(PunchListActivity.this, "当前网络连接不可用，请打开网络后再重试！");
                        return;
                    }

                    // A new Clock carries only the type and the intent time; time + "" turns the
                    // millisecond long into the string form that rows parse back with
                    // Long.parseLong.
                    Clock clock = new Clock();
                    clock.setClockType(type);
                    clock.setTime(time + "");
                    Intent intent = new Intent(PunchListActivity.this, PunchDetailActivity.class);
                    intent.putExtra("clock", clock);
                    startActivity(intent);
                    return;
                }
            }
        });
    }


    /**
     * Only resets the flag; nothing else is undone here.
     */
    private void closeAnimation() {
        isOpen = false;
    }

    /**
     * Set when the picker is shown and cleared by back press, an outside touch or another filter
     * tap.
     */
    private boolean isOpen;
    /**
     * Both come from intent extras and default to 0 when absent.
     */
    private int type;
    private long time;
    private String filterYear, filterMonth;

    /**
     * Calendar.MONTH is zero-based, so the picker is seeded with month + 1, e.g. a value of 2 is
     * passed as 3.
     */
    private void openAnimation() {
        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        PunchYearMonthPickerDialog punchYearMonthPickerDialog = new PunchYearMonthPickerDialog(this, nowYear, nowMonth, (year, month) -> {
            Log.i("punch", "year-" + month);
            // A zero year or month clears the filter and does a fresh load; otherwise the label
            // shows the pair unpadded, e.g. year and month 3 give "year-3", and page 1 of that
            // month is loaded.
            if (year == 0 || month == 0) {
                filter_time.setText("筛选");
                punchList.clear();
                loadMoreWrapper2.notifyDataSetChanged();
                isClock = true;
                loadDatas();
            } else {
                filter_time.setText(year + "-" + month);
                loadDatas(String.valueOf(year), String.valueOf(month));
            }
        });
        punchYearMonthPickerDialog.show();
        isOpen = true;
    }

    private void initTimeBeen() {
        Disposable timeSubscribe = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // Fills timeBeen in place; a false result routes the error buffer's text to the
                // toast below.
                boolean result = surveyLogic.getTimeListFromServer(timeBeen, error);

                if (result) {
                    e.onNext(true);
                } else {
                    e.onError(new Throwable(error.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    // The list is only handed over when a time-select adapter exists.
                    if (timeSelectAdapter != null) {
                        timeSelectAdapter.setDatas(timeBeen);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Toast.makeText(mApp, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        compositeDisposable.add(timeSubscribe);

    }


    private void initView() {
        mainRl = findViewById(R.id.main_rl);
        back = findViewById(R.id.back);
        snapName = findViewById(R.id.snap_name);
        snapTime = findViewById(R.id.snap_time);
        snapFilter = findViewById(R.id.snap_filter);
        filterImg = findViewById(R.id.filter_img);
        filter_time = findViewById(R.id.filter_time);
        downImg = findViewById(R.id.down_img);
        punchRecycler = findViewById(R.id.punch_recycler);
        punchDetailTv = findViewById(R.id.punch_detail_tv);
    }

    private void initRecycler() {

        punchRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        punchSimpleAdapter = new SimpleAdapter<Clock>() {
            @Override
            public void bindData(Clock data, SimpleHolder holder, int position) {

                // Rows alternate a light cyan background on even positions with white on odd ones.
                if (position % 2 == 0) {
                    holder.itemView.setBackgroundColor(Color.parseColor("#d7ffff"));
                } else {
                    holder.itemView.setBackgroundColor(getResources().getColor(R.color.white));
                }
                TextView timeTv = holder.getView(R.id.time_tv);
                TextView locationTv = holder.getView(R.id.location_tv);
                TextView statuTv = holder.getView(R.id.statu_tv);
                if (data != null) {
                    try {
                        // A time that is not a number is printed to the log and the row's time
                        // text is left as it was.
                        timeTv.setText(sdf.format(Long.parseLong(data.getTime())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    locationTv.setText(data.getXzqmc());
                    // Type 1 shows blue "正常", 0 red "无打卡", 2 and 3 both end with the abnormal
                    // color and "异常"; any other value leaves the status text unchanged.
                    switch (data.getClockType()) {
                        case 1:
                            statuTv.setTextColor(getResources().getColor(R.color.blue2));
                            statuTv.setText("正常");
                            break;
                        case 0:
                            statuTv.setTextColor(getResources().getColor(R.color.red));
                            statuTv.setText("无打卡");
                            break;
                        case 2:
                            statuTv.setTextColor(getResources().getColor(R.color.pic_tab14));
                            statuTv.setText("异常");
                        case 3:
                            statuTv.setTextColor(getResources().getColor(R.color.pic_tab14));
                            statuTv.setText("异常");

                            break;
                    }

                }


                // Tapping a row opens the detail screen with that row's record.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), PunchDetailActivity.class);
                        intent.putExtra("clock", data);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int getLayout() {
                return R.layout.item_punch_recycler_layout;
            }
        };

        // The recycler is given the wrapper, not the inner adapter, so every refresh is notified
        // through loadMoreWrapper2.
        loadMoreWrapper2 = new LoadMoreWrapper2(punchSimpleAdapter);

        // Later loads change punchList and then notify the wrapper instead of calling setDatas
        // again.
        punchSimpleAdapter.setDatas(punchList);
        // Load-more stays off until a first page arrives with a full page of records.
        loadMoreWrapper2.setLoadMore(false);
        loadMoreWrapper2.setLoadMoreView(R.layout.item_loading);
        loadMoreWrapper2.setOnLoadMoreListener(new LoadMoreWrapper2.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Clearing isClock before loading makes loadDatas keep filterYear and filterMonth,
                // so paging continues inside the chosen month.
                isClock = false;
                loadDatas();
            }
        });
        punchRecycler.setAdapter(loadMoreWrapper2);

    }

    private void loadDatas() {
        // A fresh load resets the label and drops the month filter.
        if (isClock) {
            filter_time.setText("筛选");
            filterYear = null;
            filterMonth = null;
        }
        // Copied into finals because the emitter body runs later and the fields can change before
        // then.
        final String fy = filterYear;
        final String fm = filterMonth;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        Common.SetProgressDialog(progressDialog, 0);
        progressDialog.setTitle("数据加载中…");
        progressDialog.show();
        // Next page from what is already loaded, e.g. 60 records give 60 / 30 + 1 = 3; an empty
        // list gives page 1.
        int ys = punchList.size() / PAGE_SIZE + 1;
        Disposable subscribe = Flowable.create(new FlowableOnSubscribe<List<Clock>>() {
            @Override
            public void subscribe(FlowableEmitter<List<Clock>> e) throws Exception {

                ArrayList<Clock> clockList = new ArrayList<>();
                boolean result = surveyLogic.getClockListFromServer(clockList, fy, fm, ys, error);

                // Only a fresh load updates m_clock, taking element 0 of the returned batch;
                // isClock is read here when the emitter body runs.
                if (clockList.size() > 0 && isClock) {
                    m_clock = clockList.get(0);
                }

                if (result) {
                    e.onNext(clockList);
                    e.onComplete();
                } else {
                    e.onError(new Throwable(error.toString()));
                }
            }

        }, BackpressureStrategy.ERROR).compose(RxJavaUtil.flowableTransformerToMain()).subscribe(new Consumer<List<Clock>>() {
            @Override
            public void accept(List<Clock> clocks) throws Exception {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                loadMoreWrapper2.loadingComplete();
                // Load-more is enabled only when the batch is a non-zero multiple of PAGE_SIZE: 30
                // gives true, while 12 or 0 give false.
                loadMoreWrapper2.setLoadMore((clocks.size() == 0 || clocks.size() % PAGE_SIZE != 0) ? false : true);
                // Appending keeps earlier pages, so pages accumulate in order.
                punchList.addAll(clocks);
                loadMoreWrapper2.notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // On failure the loading row is finished but the load-more setting keeps its
                // previous value.
                loadMoreWrapper2.loadingComplete();
                Toast.makeText(PunchListActivity.this, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
            }
        });

        compositeDisposable.add(subscribe);

    }

    /**
     * Stores the chosen year and month for later paging, empties the list and always requests page
     * 1; unlike loadDatas() it never updates m_clock.
     */
    private void loadDatas(String year, String month) {
        filterYear = year;
        filterMonth = month;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        Common.SetProgressDialog(progressDialog, 0);
        progressDialog.setTitle("数据加载中…");
        progressDialog.show();
        punchList.clear();
        loadMoreWrapper2.notifyDataSetChanged();
        Disposable subscribe = Flowable.create(new FlowableOnSubscribe<List<Clock>>() {
            @Override
            public void subscribe(FlowableEmitter<List<Clock>> e) throws Exception {

                ArrayList<Clock> clockList = new ArrayList<>();
                // The captured year and month parameters are used directly, so a later picker
                // choice cannot change this request.
                boolean result = surveyLogic.getClockListFromServer(clockList, year, month, 1, error);
                if (result) {
                    e.onNext(clockList);
                    e.onComplete();
                } else {
                    e.onError(new Throwable(error.toString()));
                }
            }

        }, BackpressureStrategy.ERROR).compose(RxJavaUtil.flowableTransformerToMain()).subscribe(new Consumer<List<Clock>>() {
            @Override
            public void accept(List<Clock> clocks) throws Exception {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                loadMoreWrapper2.loadingComplete();
                // Same rule as the unfiltered load: a full page of exactly 30 enables load-more.
                loadMoreWrapper2.setLoadMore((clocks.size() == 0 || clocks.size() % PAGE_SIZE != 0) ? false : true);
                punchList.addAll(clocks);
                loadMoreWrapper2.notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                loadMoreWrapper2.loadingComplete();
                Toast.makeText(PunchListActivity.this, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
            }
        });

        compositeDisposable.add(subscribe);

    }

    private void initBottom(Intent intent) {
        // The bottom bar shows only the day of the time extra; a missing extra gives 0, which
        // formats as the epoch day in the local zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        type = intent.getIntExtra("type", 0);
        time = intent.getLongExtra("time", 0);
        if (type == Clock.N0_CLOCK) {//未打卡
            punchDetailTv.setBackgroundColor(getResources().getColor(R.color.blue2));
            punchDetailTv.setTextColor(getResources().getColor(R.color.white));
            punchDetailTv.setText("当日打卡\t" + simpleDateFormat.format(time));
        } else if (type == Clock.FINISH_CLOCK) {//已打卡
            punchDetailTv.setBackgroundColor(getResources().getColor(R.color.grey_c));
            punchDetailTv.setTextColor(getResources().getColor(R.color.white));
            punchDetailTv.setText("今天已打卡！\t" + simpleDateFormat.format(time));
        } else if (type == Clock.ERR_CLOCK) {//异常打卡
            punchDetailTv.setBackgroundColor(getResources().getColor(R.color.pic_tab16));
            punchDetailTv.setTextColor(getResources().getColor(R.color.white));
            punchDetailTv.setText("今日打卡异常！点击重新打卡\t" + simpleDateFormat.format(time));
        } else if (type == Clock.ERR_PHOTO) {//异常打卡
            punchDetailTv.setBackgroundColor(getResources().getColor(R.color.pic_tab16));
            punchDetailTv.setTextColor(getResources().getColor(R.color.white));
            punchDetailTv.setText("今日打卡异常！点击重新打卡\t" + simpleDateFormat.format(time));
        }
    }
}
