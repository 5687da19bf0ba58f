/*
 * Drives the screen for starting a new IQuery at the map centre. It shows the reverse-geocoded
 * address of the centre as the user pans. On send it posts the centre point to the server, stores
 * the returned record locally, polls until the result image is ready, then hands the record list
 * to the card screen. Views are built lazily by addLayout through initUI, which wires the clicks
 * and then runs initData, so showLayout or showLayoutFromStack must run before any click. All
 * background work lives in one CompositeDisposable that destroyLayout disposes and initData
 * renews, while the map tilt setting is saved on show, locked while open and restored on back.
 */
package com.garralin.cloudquery_leader.iquery.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Constant_SharedPreference;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.net.interf.CloudQueryInterface;
import com.garralin.cloudquery_leader.app.net.interf.XcInterface;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.ui.XcZxsjkdlTipDialog;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.iquery.bean.IQueryStateDef;
import com.garralin.cloudquery_leader.iquery.db.IQueryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.LayerSwithUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.CircleProgressView;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.MapView;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 新增巡查
 */
public class IQueryAddMgr extends BaseUIMgr {

    private ViewGroup rootView;
    private View title_back;
    private View btn_send;
    private View iquery_iv_layer;
    private View iquery_tip;
    private View iquery_tip_close_iv;
    private View iquery_locate;
    private View iquery_center_iv;
    private View iquery_locate_myarea;
    private View iquery_progress_view;
    private TextView iquery_tv_address;
    private CircleProgressView iquery_progress_bar;
    private ProgressDialog mProgressDialog;
    /**
     * Holds every subscription this screen starts; destroyLayout disposes it, and since a disposed
     * container disposes anything added afterwards, initData replaces it when the UI is rebuilt.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * The latest address lookup, or the 600 ms timer leading to one, kept so the next lookup can
     * remove just this entry without touching the add/poll flow.
     */
    private Disposable searchDisposable;

    /**
     * Error text sink passed to each CloudQueryInterface and XcInterface call; it is never reset
     * here, and addAndGetIQuery reads it to build its failure message.
     */
    private final StringBuffer strErr = new StringBuffer();
    /**
     * Task given by showLayout(ConfigTaskInfo) and handed on to the card screen; destroyLayout
     * sets it back to null.
     */
    private ConfigTaskInfo taskInfo;
    /**
     * Map tiltable flag captured in showLayout before refreshMapTilt locks tilting, and written
     * back in backBtnClick.
     */
    private boolean isTiltable = false;
    /**
     * MainActivity's map, taken in initData, so methods that use it depend on the UI having been
     * built first.
     */
    private MapView mMapView;

    public IQueryAddMgr(Context context, ViewGroup con, UIManager uiManager) {
        super(context, con, uiManager);
    }

    /**
     * Posts pos84 (x longitude, y latitude, WGS84) as a new IQuery, saves the returned record as
     * Analysing, then polls every 800 ms until the result has an image URL, moving the progress
     * ring meanwhile. Network and database steps run on io and view updates on the main thread. On
     * success the record is marked Finish and the card screen opens; on an error, or once progress
     * reaches 99, the overlay is hidden, a message is shown and the container is cleared, which
     * stops the polling.
     */
    private void addAndGetIQuery(MapPos pos84) {
        iquery_center_iv.setVisibility(View.GONE);
        iquery_progress_view.setVisibility(View.VISIBLE);
        iquery_progress_bar.setProgress(0);
        // Clearing disposes every tracked flow, including an earlier add/poll run and any pending
        // address lookup, so only one query polls at a time.
        compositeDisposable.clear();
        // One-element array so the anonymous stages can share the server id written in subscribe
        // and read by every later poll.
        final String[] requestIdArray = new String[1];
        Disposable disposable = Flowable.create(new FlowableOnSubscribe<IQueryBean>() {
            @Override
            public void subscribe(FlowableEmitter<IQueryBean> emitter) throws Exception {
                Log.i("iquery", "add iquery " + Thread.currentThread().getName());
                // Rounds both coordinates to seven decimals via String.format, passing the raw
                // value as the second argument to StringUtil.getDouble; for example 116.39748123
                // becomes 116.3974812.
                MapPos posTemp = new MapPos(
                        StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", pos84.getX()), pos84.getX()),
                        StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", pos84.getY()), pos84.getY()));
                // WKT point with x first, e.g. POINT(116.3974812 39.908823); Double.toString drops
                // trailing zeros.
                String location = "POINT(" + posTemp.getX() + " " + posTemp.getY() + ")";
                // Hand-built JSON text; the WKT point goes in as a quoted string value.
                String range = "{\"mj\":\"0\",\"height\":" + 426 + ",\"width\":" + 530 + ",\"range\":\"" + location + "\"}";
                String json = CloudQueryInterface.getInstance(mContext).addIQuery(posTemp.getX(), posTemp.getY(), range, strErr);

                String xcId = null;
                String tbbh = null;
                String zlwz = null;
                // A reply that fails to parse or lacks an id key leaves xcId null, since the catch
                // only logs and carries on.
                try {
                    JSONObject res = JSON.parseObject(json);
                    xcId = res.getString("id");
                    tbbh = res.getString("bsm");
                    zlwz = res.getString("name");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("", e.getLocalizedMessage());
                }
                if (xcId == null) {
                    Throwable throwable;
                    // Avoids doubling the prefix when the interface already wrote a message that
                    // begins with it.
                    if (strErr.toString().startsWith("新增i巡查失败")) {
                        throwable = new Throwable(strErr.toString());
                    } else {
                        throwable = new Throwable("新增i巡查失败 " + strErr.toString());
                    }
                    emitter.onError(throwable);
                } else if (xcId.length() == 0 || "null".equalsIgnoreCase(xcId)) {
                    // A present but empty id, or the literal text null in any case, is also
                    // treated as a failure.
                    emitter.onError(new Throwable("新增i巡查失败，返回i巡查为空"));
                } else {
                    // The server id doubles as the local requestId, which each later poll uses to
                    // reload the row.
                    requestIdArray[0] = xcId;
                    IQueryBean iQueryBean = new IQueryBean();
                    iQueryBean.requestId = xcId;
                    iQueryBean.xcId = xcId;
                    iQueryBean.state = IQueryStateDef.Analysing;
                    iQueryBean.createTime = System.currentTimeMillis();
                    iQueryBean.queryLon = posTemp.getX();
                    iQueryBean.queryLat = posTemp.getY();
                    iQueryBean.tbbh = tbbh;
                    iQueryBean.zlwz = zlwz;
                    // The row is stored before polling starts, so listeners of the iquery.change
                    // broadcast see it even if polling later times out.
                    if (IQueryDbManager.getInstance() != null && IQueryDbManager.getInstance().addIQuery(iQueryBean)) {
                        // 发送广播
                        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(new Intent("iquery.change"));
                        emitter.onNext(iQueryBean);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Throwable("新增i巡查失败：添加到本地时出错了"));
                    }
                }
            }
        }, BackpressureStrategy.DROP).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<IQueryBean>() {
                    @Override
                    public void accept(IQueryBean iQueryBean) throws Exception {
                        Log.i("iquery", "progress 1 " + Thread.currentThread().getName());
                        // First visible step once the record is stored; the tick handler adds 5
                        // from this value.
                        iquery_progress_bar.setProgress(8);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<IQueryBean, Publisher<Long>>() {
                    @Override
                    public Publisher<Long> apply(IQueryBean iQueryBean) throws Exception {
                        Log.i("iquery", "start interval " + Thread.currentThread().getName());
                        // Each stored record becomes an endless tick stream, first tick after 800
                        // ms, ending only when the container is cleared or an error reaches the
                        // subscriber; since interval cannot slow down, the following
                        // onBackpressureDrop discards ticks that arrive while a poll is still
                        // running instead of signalling a backpressure error.
                        return Flowable.interval(800, 800, TimeUnit.MILLISECONDS);
                    }
                })
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Log.i("iquery", "progress 2 " + Thread.currentThread().getName()+" long "+aLong);
                        // Progress runs 8, 13, ... 98, then 103 on the 19th tick; assuming the
                        // view reports what it was given, the 20th tick, about 16 s in, finds 99
                        // or more and gives up.
                        int progress = iquery_progress_bar.getProgress();
                        if (progress < 99) {
                            progress += 5;
                            iquery_progress_bar.setProgress(progress);
                        } else {
                            iquery_center_iv.setVisibility(View.VISIBLE);
                            iquery_progress_view.setVisibility(View.GONE);
                            ToastUtil.showMsgInCenterLong(mContext, "很抱歉，未能查询到数据");
                            // Clearing disposes the whole chain, which stops the interval and any
                            // further polls.
                            compositeDisposable.clear();
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<Long, String>() {
                    @Override
                    public String apply(Long aLong) throws Exception {
                        Log.i("iquery", "apply: getSimple " + aLong);
                        // Each tick asks for the result of the stored id; a null reply becomes an
                        // empty string because an RxJava map must not return null.
                        String json = CloudQueryInterface.getInstance(mContext).getSimple(requestIdArray[0], 2, strErr);
                        return json == null ? "" : json;
                    }
                })
                .map(new Function<String, IQueryBean>() {
                    @Override
                    public IQueryBean apply(String json) throws Exception {
                        Log.i("iquery", "get iquery  " + Thread.currentThread().getName());
                        // The local row is reloaded and passed with the reply to getIQueryById,
                        // which signals a usable result by returning true.
                        if (!TextUtils.isEmpty(json)) {
                            IQueryBean bean = null;
                            if (IQueryDbManager.getInstance() != null) {
                                bean = IQueryDbManager.getInstance().queryIQueryById(requestIdArray[0]);
                            }
                            if (bean != null && CloudQueryInterface.getInstance(mContext).getIQueryById(true, bean, json, strErr)) {
                                return bean;
                            }
                        }
                        // Stands in for a result that is not ready, since map cannot emit null;
                        // the filter below drops beans whose requestId or imageUrl is empty.
                        return new IQueryBean();
                    }
                })
                .observeOn(Schedulers.io())
                .filter(new Predicate<IQueryBean>() {
                    @Override
                    public boolean test(IQueryBean iQueryBean) throws Exception {
                        Log.i("iquery", "download iquery  " + Thread.currentThread().getId());
                        // Without imageUrl the result is not finished; returning false lets the
                        // next tick poll again.
                        if (iQueryBean == null || TextUtils.isEmpty(iQueryBean.requestId) || TextUtils.isEmpty(iQueryBean.imageUrl)) {
                            Log.i("iquery", "download iquery  false empty");
                            return false;
                        }
                        // The finished record is saved again through addIQuery with state Finish;
                        // if that save fails the bean is dropped too and polling goes on.
                        iQueryBean.state = IQueryStateDef.Finish;
                        boolean b = false;
                        if (IQueryDbManager.getInstance() != null && IQueryDbManager.getInstance().addIQuery(iQueryBean)) {
                            b = true;
                        }
                        return b;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IQueryBean>() {
                    @Override
                    public void accept(IQueryBean iQueryBean) throws Exception {
                        Log.i("iquery", "accept  " + Thread.currentThread().getName());
                        // 发送广播
                        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(new Intent("iquery.change"));
                        // The broadcast above tells list screens the row is now Finish.
                        if (iQueryBean != null) {
                            iquery_progress_bar.setProgress(100);
                            iquery_center_iv.setVisibility(View.VISIBLE);
                            iquery_progress_view.setVisibility(View.GONE);
                            // Clearing stops the interval, so no poll runs after the first
                            // finished result.
                            compositeDisposable.clear();
                            // Opens the card flow, whose own subscription is added to the
                            // just-cleared container.
                            seeIQueryCard(iQueryBean);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error from the add step or a throwing poll ends the stream here, and
                        // the toast shows its message, such as the prefixed failure text built
                        // above.
                        LogUtils.i("iquery", "error  " + Thread.currentThread().getName() + " msg:" + throwable.getMessage());
                        iquery_center_iv.setVisibility(View.VISIBLE);
                        iquery_progress_view.setVisibility(View.GONE);
                        ToastUtil.showMsgInCenterLong(mContext, throwable.getMessage());
                        compositeDisposable.clear();
                    }
                });
        // This is added after the clear at the top, so it is the only live flow. Anything that
        // clears compositeDisposable later also cancels this query and its polling. Address
        // lookups only remove their own earlier lookup.
        compositeDisposable.add(disposable);
    }

    /**
     * Shows the tip dialog when Constant_SharedPreference says it is due, with text read from
     * user/str_xc_tip and an empty string as default. The width is set after show() to 80% of the
     * display width, e.g. 1080 px gives 864, and the cast requires mContext to be an Activity.
     */
    private void checkAndShowXcTip() {
        boolean needShowXcTip = Constant_SharedPreference.needShowXcTip(mContext);
        if (!needShowXcTip) {
            return;
        }
        final String mTipContent = (String) SharedPrefrencesUtil.getData(mContext,
                "user", "str_xc_tip", "");
        // 显示一个dialog
        Dialog dialog = new XcZxsjkdlTipDialog(mContext, mTipContent);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Wires the screen's buttons; runs from initUI once every view is found, and the listeners
     * cast mContext to MainActivity.
     */
    private void initClick() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) mContext).onBackPressed();
                ((MainActivity) mContext).showMapButtons();
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the map centre converted from the base projection to WGS84, the form
                // addAndGetIQuery expects.
                MapPos mapPos = mMapView.getFocusPos();
                MapPos pos84 = PubDef.getPos84FromPosOnMapNew(mMapView.getOptions().getBaseProjection(), mapPos);
                addAndGetIQuery(pos84);
            }
        });

        iquery_tip_close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iquery_tip.setVisibility(View.GONE);
            }
        });

        iquery_iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayerSwithUtil.showLayerSwithPop(mUiMgr, ((MainActivity) mContext).getCurMapType());
            }
        });

        // searchByLoc reads the map centre when the timer fires, 600 ms after setLocate(0) was
        // called.
        iquery_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) mContext).setLocate(0);
                // 延时600毫秒后再查询地址
                Disposable disposable = Observable.timer(600, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                searchByLoc();
                            }
                        });
                // CompositeDisposable.remove also disposes, so a pending lookup or timer from an
                // earlier tap is cancelled and only this one stays tracked.
                if (searchDisposable != null) {
                    compositeDisposable.remove(searchDisposable);
                }
                searchDisposable = disposable;
                compositeDisposable.add(disposable);
            }
        });

        iquery_locate_myarea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locateToMyArea();
            }
        });
        // 拦截进度遮罩上的点击
        iquery_progress_view.setOnClickListener(new View.OnClickListener() {
            // Consuming taps keeps the send button and map controls under the overlay from being
            // hit while a query runs.
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Runs on every UI rebuild: renews the container if destroyLayout disposed it, ties map
     * touches to address lookups, and runs one lookup for the current centre.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initData() {
        // A disposed CompositeDisposable disposes whatever is added to it, so without this renewal
        // no lookup or query would run after a rebuild.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        // 地图移动监听
        mMapView = ((MainActivity) mContext).getMapView();
        // 监听地图移动，查询地址
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int actionE = event.getAction();
                if (actionE == MotionEvent.ACTION_UP) {
                    searchByLoc();
                }
                // Returning false leaves the touch unconsumed so the map still pans and zooms; the
                // lookup runs once per finger lift.
                return false;
            }
        });
        searchByLoc();
    }

    /**
     * Inflates the layout and finds every view before initClick and initData, which both use them;
     * initData's first lookup writes to iquery_tv_address.
     */
    private void initUI() {
        rootView = (ViewGroup) mInflater.inflate(R.layout.iquery_add, null);
        title_back = rootView.findViewById(R.id.title_back);
        btn_send = rootView.findViewById(R.id.iquery_btn_send);
        iquery_iv_layer = rootView.findViewById(R.id.iquery_iv_layer);
        iquery_tip = rootView.findViewById(R.id.iquery_tip);
        iquery_tip_close_iv = rootView.findViewById(R.id.iquery_tip_close_iv);
        iquery_locate = rootView.findViewById(R.id.iquery_locate);
        iquery_locate_myarea = rootView.findViewById(R.id.iquery_locate_myarea);
        iquery_center_iv = rootView.findViewById(R.id.iquery_center_iv);
        iquery_tv_address = rootView.findViewById(R.id.iquery_tv_address);
        iquery_progress_view = rootView.findViewById(R.id.iquery_progress_view);
        iquery_progress_bar = rootView.findViewById(R.id.iquery_progress_bar);

        initClick();
        initData();
    }

    /**
     * Reverse-geocodes the current map centre through AMap and shows the formatted address;
     * failures are only logged, so the previous address text stays.
     */
    private void searchByLoc() {
        Log.d("iquery", "map moved");
        // This cancels only an earlier lookup, so a running add/poll flow goes on.
        if (searchDisposable != null) {
            compositeDisposable.remove(searchDisposable);
        }
        Disposable disposable = Observable.create(new ObservableOnSubscribe<RegeocodeAddress>() {
            @Override
            public void subscribe(ObservableEmitter<RegeocodeAddress> emitter) throws Exception {
                // The centre is read inside subscribe, when the lookup actually runs rather than
                // when it was scheduled.
                MapPos mapPos = mMapView.getFocusPos();
                MapPos mapPosTemp = mMapView.getOptions().getBaseProjection().toWgs84(mapPos);
                // LatLonPoint takes latitude first, so the WGS84 y goes before x.
                LatLonPoint point = new LatLonPoint(mapPosTemp.getY(), mapPosTemp.getX());
                GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
                //逆地理编码查询条件：逆地理编码查询的地理坐标点、查询范围、坐标类型。
                RegeocodeQuery query = new RegeocodeQuery(point, 10, GeocodeSearch.GPS);
                try {
                    // getFromLocation is the blocking AMap call; a null result and an
                    // AMapException both end in onError with a fixed message.
                    RegeocodeAddress r = geocoderSearch.getFromLocation(query);
                    if (r != null) {
                        emitter.onNext(r);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Throwable("未找到当前地址"));
                    }
                } catch (AMapException e) {
                    emitter.onError(new Throwable("未获取到当前地址"));
                }
            }
        }).compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<RegeocodeAddress>() {
                    @Override
                    public void accept(RegeocodeAddress regeocodeAddress) throws Exception {
                        Log.d("iquery", "accept: " + regeocodeAddress.getFormatAddress());
                        iquery_tv_address.setText(regeocodeAddress.getFormatAddress());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d("iquery", "accept: " + throwable.getMessage());
                    }
                });
        // Recorded so the next call or a locate tap can cancel just this lookup.
        searchDisposable = disposable;
        compositeDisposable.add(disposable);
    }

    /**
     * Loads the first page of up to 20 IQuery records, newest first, syncing them into the local
     * store, or falls back to the local list when the request fails. It then opens the card screen
     * on the record whose tbbh matches iQueryBean, or puts iQueryBean on top when none does. A
     * progress dialog, created once and reused, covers the load.
     */
    private void seeIQueryCard(IQueryBean iQueryBean) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.show();
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<IQueryBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<IQueryBean>> emitter) throws Exception {
                List<IQueryBean> data = new ArrayList<>();
                ArrayList<Media> mediaSource = new ArrayList<>();
                boolean b = XcInterface.getInstance(mContext).getIQuerys(true, data, mediaSource, null, -1,
                        null, null, SortType.Desc, 1, 20, strErr);
                if (b) {// 同步i巡查数据
                    syncIQueryDatas(data);
                } else {// 如果请求i巡查失败，则显示本地的数据
                    data = IQueryDbManager.getInstance().getIQueryList(0, 20);
                }
                emitter.onNext(data);
                emitter.onComplete();
            }
        }).compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<List<IQueryBean>>() {
                    @Override
                    public void accept(List<IQueryBean> list) throws Exception {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        if (CollectionUtil.isNotEmpty(list)) {
                            boolean isThisIQuery = false;
                            int index = -1;
                            // index is bumped before the test, so on a match it is that bean's
                            // position; e.g. a match on the third bean leaves index at 2. Beans
                            // with a null tbbh never match.
                            for (IQueryBean bean : list) {
                                index++;
                                if (bean.tbbh != null && bean.tbbh.equals(iQueryBean.tbbh)) {
                                    isThisIQuery = true;
                                    break;
                                }
                            }
                            if (isThisIQuery) {// 列表中有相同图斑编号的i巡查，则直接取该i巡查展示
                                // The card screen is shown before this screen is destroyed and
                                // removed; destroyLayout disposes the container holding this very
                                // subscription.
                                mUiMgr.getiQueryCardMgr().showLayout(list, index, taskInfo);
                                destroyLayout();
                                removeLayout();
                                return;
                            }
                        }
                        // 未匹配到图斑编号，则将其添加到最顶部
                        if (list == null) {
                            // With a null list the new record becomes a one-item list.
                            list = new ArrayList<>();
                        }
                        list.add(0, iQueryBean);

                        mUiMgr.getiQueryCardMgr().showLayout(list, 0, taskInfo);
                        destroyLayout();
                        removeLayout();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        // On failure this screen stays open with its overlay already hidden, and
                        // the message points the user to the list.
                        ToastUtil.showMsg(mContext, "获取数据失败，请从列表去查看：" + throwable.getMessage());
                    }
                });
        if (compositeDisposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * Merges server beans with local rows matched by tbbh: unknown ones are inserted whole, while
     * for known ones only image fields are written back and the merged values stay in the bean
     * that goes on to the card list. Empty or null input does nothing.
     */
    private void syncIQueryDatas(List<IQueryBean> data) {
        if (CollectionUtil.isEmpty(data)) {
            return;
        }
        for (IQueryBean bean : data) {
            IQueryBean dbXlBean = IQueryDbManager.getInstance().queryIQueryByTbbh(bean.tbbh);
            if (dbXlBean == null) {
                // A missing id, or the literal text null, is replaced by self_ plus a random UUID
                // so each inserted row gets a fresh requestId.
                if (TextUtils.isEmpty(bean.requestId) || "null".equals(bean.requestId)) {
                    bean.requestId = "self_" + UUID.randomUUID().toString();
                }
                IQueryDbManager.getInstance().addIQuery(bean);
            } else {
                // The server copy wins for other fields but keeps the local requestId and location
                // where it lacks them.
                if (TextUtils.isEmpty(bean.requestId)
                        || "null".equals(bean.requestId)) {
                    bean.requestId = dbXlBean.requestId;
                }
                if (TextUtils.isEmpty(bean.location) || "null".equals(bean.location)) {
                    if (!TextUtils.isEmpty(dbXlBean.location)) {
                        // 其它字段需要使用请求i巡查列表的数据，这里将location取值设置一下
                        bean.location = dbXlBean.location;
                    }
                }

                // requestId_normal is taken from the stored row whether or not the server sent
                // one.
                bean.requestId_normal = dbXlBean.requestId_normal;
                // When the URL differs, the cached file is deleted and the row's imageLocal
                // cleared so no stale file stays tied to the new URL; the rename step below is
                // then skipped because imageLocal is empty.
                boolean isImgUrlChanged = dbXlBean.isImgUrlChanged(bean.imageUrl);
                if (isImgUrlChanged) {// 图片url发生了改变，要清空本地的图片
                    dbXlBean.imageUrl = bean.imageUrl;
                    String localPath = dbXlBean.imageLocal;
                    if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                        FileUtil.deleteFile(localPath);
                    }
                    dbXlBean.imageLocal = "";
                    ContentValues cv = new ContentValues();
                    cv.put("imageUrl", bean.imageUrl);
                    cv.put("imageLocal", dbXlBean.imageLocal);
                    IQueryDbManager.getInstance().updateIQuery(cv, dbXlBean.xcId);
                } else {// 图片url没有改变
                    bean.imageLocal = dbXlBean.imageLocal;
                }
                // 若图片存在的话，判断图片名称是否和图斑编号一致，不一致就更改图片名称
                if (!TextUtils.isEmpty(dbXlBean.imageLocal) && new File(dbXlBean.imageLocal).exists()) {
                    // Cached files are named after tbbh: /dir/old.jpg with tbbh T1 becomes
                    // /dir/T1.jpg, with .jpg used whatever the old suffix was. If renameTo fails,
                    // the row and bean keep the old path.
                    File localFile = new File(dbXlBean.imageLocal);
                    if (!FileUtil.getFileNameWithoutSuffix(localFile).equals(bean.tbbh)) {
                        String newName = localFile.getParent() + File.separator + bean.tbbh + ".jpg";
                        boolean b = localFile.renameTo(new File(newName));
                        if (b) {
                            dbXlBean.imageLocal = newName;
                            ContentValues cv = new ContentValues();
                            cv.put("imageLocal", dbXlBean.imageLocal);
                            IQueryDbManager.getInstance().updateIQuery(cv, dbXlBean.xcId);
                            bean.imageLocal = dbXlBean.imageLocal;
                        }
                    }
                }
            }
        }
    }

    /**
     * Attaches the root view full size to the container, building it first when rootView is null
     * after a first call or destroyLayout, or just reveals it if still attached; then locks the
     * map tilt.
     */
    @Override
    protected void addLayout() {
        // 若界面未添加，则添加界面
        boolean isAdded = ViewUtil.checkViewAdded(mUiContainer, rootView);
        if (!isAdded) {
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, layoutParams);
        } else { // 界面已经添加，则显示出来
            rootView.setVisibility(View.VISIBLE);
        }

        ((MainActivity) mContext).hideSobotBtn();

        refreshMapTilt();
    }

    /**
     * Tears the screen down first, then restores the tilt setting saved in showLayout before
     * showMap and the base handling run.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();

        mMapView.getOptions().setTiltable(isTiltable);
        ((MainActivity) mContext).showMap();
        super.backBtnClick();
    }

    /**
     * Removes and drops the root view so the next addLayout inflates it anew, dismisses the
     * dialog, disposes every tracked flow including a running poll, and forgets taskInfo.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void destroyLayout() {
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        taskInfo = null;

        // A no-op listener replaces the lookup listener so map touches on other screens stop
        // starting address lookups; it returns false so the map keeps handling them.
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Only hides the view; flows in the container, such as polling, keep running.
     */
    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {

        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Centres the map on the account's region centre at zoom 12, animated over 0.5 s, and looks up
     * the address 600 ms later. Coordinates of zero or below count as missing, so it toasts and
     * returns false.
     */
    public boolean locateToMyArea() {
        if (mApp.getMyAccount() != null
                && mApp.getMyAccount().dCenterLon > 0
                && mApp.getMyAccount().dCenterLat > 0) {
            mMapView.setZoom(12.0f, 0.5f);

            // Without GCJ-02 the degrees become truncated integer micro-degrees, e.g. 30.1234567
            // gives 30123456; with GCJ-02 the WGS84 point is converted to GCJ-02 first.
            MapPos position = !mApp.is_gcj02 ?
                    PubDef.getPosOnMapFromGeoPoint(
                            mMapView.getOptions().getBaseProjection(),
                            new GeoPoint(
                                    (int) (mApp.getMyAccount().dCenterLat * 1e6),
                                    (int) (mApp.getMyAccount().dCenterLon * 1e6))) :
                    PubDef.getPosOnMapFrom84(
                            mMapView.getOptions().getBaseProjection(),
                            GCJ02Util.gps84ToGcj02(
                                    mApp.getMyAccount().dCenterLat,
                                    mApp.getMyAccount().dCenterLon));
            mMapView.setFocusPos(position, 0.5f);
            Disposable disposable = Observable.timer(600, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            searchByLoc();
                        }
                    });
            compositeDisposable.add(disposable);
            return true;
        } else {
            ToastUtil.showMsg(mContext, "抱歉，未获取到您的政区位置！");
        }
        return false;
    }

    /**
     * Sets tilt to 90 with no animation and disables user tilting; showLayout saves the previous
     * tiltable flag first so backBtnClick can restore it.
     */
    public void refreshMapTilt() {
        if (mMapView != null) {
            mMapView.setTilt(90, 0);
            mMapView.getOptions().setTiltable(false);
        }
    }

    /**
     * x is longitude and y latitude in WGS84: the map is centred on the converted point without
     * animation, while addAndGetIQuery gets the unconverted WGS84 point.
     */
    public void searchLoc(double x, double y) {
        MapPos pos = new MapPos(x, y);
        MapPos pos2 = PubDef.getPosOnMapFrom84(mMapView.getOptions().getBaseProjection(), pos);
        mMapView.setFocusPos(pos2, 0);

        addAndGetIQuery(pos);
    }

    /**
     * isTiltable must be read before addLayout, whose refreshMapTilt turns tilting off; the tip
     * check runs last, over the shown screen.
     */
    @Override
    public void showLayout() {
        super.showLayout();

        isTiltable = ((MainActivity) mContext).getMapView().getOptions().isTiltable();

        addLayout();

        checkAndShowXcTip();
    }

    /**
     * taskInfo is set before showing so the card screen later receives it; plain showLayout keeps
     * whatever value is already set.
     */
    public void showLayout(ConfigTaskInfo taskInfo) {
        this.taskInfo = taskInfo;
        showLayout();
    }

    /**
     * Returning from the stack only reattaches or reveals the view; it neither re-saves isTiltable
     * nor shows the tip again.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
    }
}
