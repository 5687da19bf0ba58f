/*
 * Lists the cloud-query share messages of one work group, read from the local chat database ten
 * rows at a time, with a time sort, a filter panel and a row of removable filter chips. Every
 * query goes through ChatDbManager.getAllCloudServiceMessageByBasicId with the group's accid, the
 * shared filterBean and a page index, and the rows land in chatMessageList, which is shown by a
 * CommonAdapter wrapped in a LoadMoreAdapter. initData reloads page 0 synchronously, while
 * loadMoreData fetches the next page through an Observable tracked in compositeDisposable. Tapping
 * a row acts on its save state: it previews, downloads and imports a share on a worker thread
 * (previewCloud), or it opens an existing cloud query in MainActivity. All database and network
 * calls write their error text into the same strErr buffer.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.recycler.CommonViewHolder;
import app.recycler.ItemClickListener;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceFilterAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HorizontalListView;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_leader.workmate.bean.CloudFilterBean;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import app.recycler.CommonAdapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import loadmore.LoadMoreAdapter;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

//云查询分享界面
public class CloudServiceListActivity extends BaseActivity {
    /**
     * Group whose accid selects the messages. It is read from the intent in onCreate, replaced in
     * onNewIntent and passed on to ChatActivity and MainActivity.
     */
    private WorkGroup mWorkGroup;
    /**
     * Holds the refresh timer and load-more subscriptions so onDestroy can cancel them all at
     * once; recreated whenever it is null or already disposed.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * The in-flight load-more subscription. initData removes it from the composite, which in
     * RxJava also disposes it, so a late page cannot be appended to a list that was just reset to
     * page 0.
     */
    private Disposable loadMoreDisposable;

    private View timeSortView;
    private ImageView timeSortIv;
    private View bhSortView;
    private ImageView bhSortIv;
    private View filterView;
    private TextView refreshTv;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout srl;
    private HorizontalListView filterLv;

    private CommonAdapter<ChatMessage> commonAdapter;
    private LoadMoreAdapter loadMoreWrapper2;
    /**
     * The one list the adapter shows: initData hands it to the database query to fill, and
     * loadMoreData appends later pages to it.
     */
    private List<ChatMessage> chatMessageList;

    /**
     * Zero-based index of the last page loaded. initData sets it to 0, and loadMoreData advances
     * it only after a page arrives.
     */
    private int pageNum;
    /**
     * Rows per query. A page that comes back with exactly this many rows is taken to mean more may
     * follow.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Error text buffer passed to every database and network call and shown in the toasts; it is
     * shared by the main-thread and background work.
     */
    private StringBuffer strErr = new StringBuffer();

    private CloudServiceFilterAdapter filterAdapter;
    /**
     * Labels of the active filter chips in filterLv. The OK handler rebuilds it and a chip tap
     * removes one entry; the same list object is kept for the adapter's lifetime.
     */
    private List<String> filterList = new ArrayList<>();
    /**
     * Current sort and filter criteria sent with every query. Per the code's own comments,
     * userType 1 means mine, 0 means others' and -1 means neither; reset swaps in a new instance.
     */
    private CloudFilterBean filterBean = new CloudFilterBean();
    private View filter_frame;
    private View filter_content;
    private View filter_type;
    private ImageView filter_type_iv;
    private TextView filter_type_my;
    private TextView filter_type_share;
    private View filter_favorite;
    private ImageView filter_favorite_iv;
    private ImageView filter_favorite_check;
    private View filter_favorite_content;
    private View filter_save_content;
    private ImageView filter_save_check;
    private View filter_cancel_content;
    private ImageView filter_cancel_check;
    private TextView filter_ok;
    private View filter_type_content;
    private TextView filter_reset;

    /**
     * Intent extra key that carries the WorkGroup.
     */
    public static final String BUNDLE_LIST_CROPP = "BUNDLE_LIST_CROPP";
    /**
     * Extra set to true on every MainActivity intent launched from this screen.
     */
    public static final String BUNDLE_CLOUD_LIST = "BUNDLE_CLOUD_LIST";

    /**
     * Opens the screen with "from" set to false, so onCreate sends no "chat.back" broadcast.
     */
    public static void start(Context context, WorkGroup workGroup) {
        Intent starter = new Intent(context, CloudServiceListActivity.class);
        starter.putExtra(BUNDLE_LIST_CROPP, workGroup);
        starter.putExtra("from", false);
        context.startActivity(starter);
    }

    /**
     * When isFromCloudlist is true, onCreate broadcasts "chat.back" once the screen is built.
     */
    public static void startFrom(Context context, WorkGroup workGroup, boolean isFromCloudlist) {
        Intent starter = new Intent(context, CloudServiceListActivity.class);
        starter.putExtra(BUNDLE_LIST_CROPP, workGroup);
        starter.putExtra("from", isFromCloudlist);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_service_list);
        Intent intent = getIntent();
        // The extra must hold a WorkGroup; initData dereferences it straight away through
        // getAccid.
        mWorkGroup = (WorkGroup) intent.getSerializableExtra(BUNDLE_LIST_CROPP);
        //Disposable可以判断是否解绑. isDisposed Returns true if resources of this Disposable
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        // The order matters: initUI finds the views the later steps use, and initRecycler must
        // create commonAdapter and loadMoreWrapper2 before initData touches them.
        initUI();
        initRecycler();
        initClick();
        initData();
        // Only a launch through startFrom with true sends the "chat.back" broadcast; it goes out
        // after the first load.
        boolean isfrom = intent.getBooleanExtra("from", false);
        if (isfrom) {
            Intent broadIntent = new Intent("chat.back");
            sendBroadcast(broadIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses the existing views and adapters and reloads page 0 for the new group with the
        // current filter and sort. The "from" flag is not read here.
        mWorkGroup = (WorkGroup) intent.getSerializableExtra(BUNDLE_LIST_CROPP);
        //Disposable可以判断是否解绑. isDisposed Returns true if resources of this Disposable
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        initData();
    }

    private void initUI() {
        setTitle("云查询分享");
        timeSortView = findViewById(R.id.activity_cloud_service_select_time);
        timeSortIv = findViewById(R.id.activity_cloud_service_select_time_iv);
        timeSortIv.setImageResource(R.mipmap.rise);
        bhSortView = findViewById(R.id.activity_cloud_service_select_sort_bh);
        bhSortIv = findViewById(R.id.activity_cloud_service_select_bh_iv);
        bhSortIv.setImageResource(R.mipmap.sort);
        filterView = findViewById(R.id.activity_cloud_service_select_filter);
        refreshTv = findViewById(R.id.activity_cloud_service_select_refresh_tv);
        srl = findViewById(R.id.activity_cloud_service_select_sfl);
        recyclerView = findViewById(R.id.activity_cloud_service_select_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        filterLv = findViewById(R.id.activity_cloud_service_select_filter_lv);
        srl.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED);
        // Binds the filter panel views and all their listeners.
        initFilterUI();
    }

    private void initClick() {
        timeSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The highlight is cleared again at the end of initData, so it lasts only while
                // the synchronous reload runs.
                timeSortView.setSelected(true);
                SortType timeSortType = filterBean.getTimeSort();
                // Toggles the time order: Asc becomes Desc with the drop icon, and any other value
                // (Desc or None) becomes Asc with the rise icon. For example, Asc, tap, gives
                // Desc; tap again gives Asc.
                if (timeSortType == SortType.Asc) {
                    //点击箭头
                    filterBean.setTimeSort(SortType.Desc);
                    timeSortIv.setImageResource(R.mipmap.drop);
                } else {
                    timeSortType = filterBean.getTimeSort();
                    filterBean.setTimeSort(SortType.Asc);
                    timeSortIv.setImageResource(R.mipmap.rise);
                }
                //编号点击无效果
                filterBean.setNameSort(SortType.None);
                // Name sort is forced back to None so that only the time order drives the query.
                bhSortIv.setImageResource(R.mipmap.sort);
                initData();
            }
        });
        bhSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterView.setSelected(true);
                showFilterView();
            }
        });
        // A chip tap clears the criterion that chip stands for, removes the chip and requeries.
        filterLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String text = filterList.get(i);
                // The "我的" and "分享" chips both map to the single userType, so removing either sets
                // it to -1 (no user filter).
                if (text.contains("我的") || text.contains("其他人") || text.contains("分享")) {
                    filterBean.setUserType(-1);
                } else if (text.contains("未保存")) {
                    filterBean.setNonw(false);
                } else if (text.contains("已保存")) {
                    filterBean.setSaved(false);
                } else if (text.contains("已取消")) {
                    filterBean.setCaceled(false);
                }
                // The label was read before removal, so index i is still valid. When the last chip
                // goes, the strip is hidden instead of being redrawn.
                filterList.remove(i);
                if (filterList.size() > 0) {
                    filterAdapter.notifyDataSetChanged();
                } else {
                    filterLv.setVisibility(View.GONE);
                }
                initData();
            }
        });
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //一秒之后改为false
                compositeDisposable.add(Observable.timer(1L, TimeUnit.SECONDS).compose(RxJavaUtil.transformerToMain())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                // Runs after the one-second timer, delivered through
                                // transformerToMain. The timer sits in compositeDisposable, so
                                // destroying the screen cancels a pending refresh.
                                initData();
                                srl.setRefreshing(false);
                            }
                        }));
            }
        });
        // m_back comes from BaseActivity. Like onBackPressed, it reopens ChatActivity with type 2
        // for this group and closes this screen.
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.start(mContext, 2, null, mWorkGroup);
                finish();
            }
        });
    }

    private void initRecycler() {
        chatMessageList = new ArrayList<>();
        // Binds one message row: its time, user name and a colored label for the save state.
        commonAdapter = new CommonAdapter<ChatMessage>(mContext, ChatMessage.class, R.layout.item_cloudservice_list) {
            @Override
            protected void convert(CommonViewHolder viewHolder, ChatMessage chatMessage, final int position) {
                View itemLayout = viewHolder.getView(R.id.ly_item);
                TextView timeTv = (TextView) viewHolder.getView(R.id.tv_time);
                TextView nameTv = (TextView) viewHolder.getView(R.id.tv_name);
                TextView stateTv = (TextView) viewHolder.getView(R.id.tv_state);
                // Zebra striping by adapter position: even rows are white and odd rows light gray,
                // so position 0 is white and 1 is gray.
                itemLayout.setBackgroundColor(Color.parseColor(position % 2 == 0 ? "#FFFFFF" : "#F5F5F5"));
                // getTime is taken as an epoch stamp and shown as, for example, "yyyy-MM-dd HH:mm"
                // in the CHINA locale.
                String ISOString = TimeUtil.stampToDate(chatMessage.getTime(), new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA));
                timeTv.setText(ISOString);
                nameTv.setText(chatMessage.getUsername());
                // States 0 (unsaved, blue2), 1 (saved, green) and 2 (canceled or deleted, red) are
                // drawn. Any other value returns before stateTv is touched.
                int isSaveShareState = chatMessage.getIsSaveShare();

                int colorId;
                switch (isSaveShareState) {
                    case 0:
                        stateTv.setText("未保存");
                        colorId = ContextCompat.getColor(mContext, R.color.blue2);
                        break;
                    case 1:
                        stateTv.setText("已保存");
                        colorId = Color.GREEN;
                        break;
                    case 2:
                        stateTv.setText("已取消/删除");
                        colorId = Color.RED;
                        break;
                    default:
                        return;
                }
                stateTv.setTextColor(colorId);
            }
        };
        commonAdapter.setItems(chatMessageList);
        commonAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View convertView, RecyclerView.ViewHolder holder, Object item, int position) {
                // id is pulled from the message's shareJson. If parsing fails or the key is
                // missing, the JSONException is caught and id stays null, which seeMyShareCloud
                // then rejects with a toast.
                ChatMessage chatMessage = (ChatMessage) item;
                String id = null;
                String shareJson = chatMessage.getShareJson();
                try {
                    JSONObject jsonObject = new JSONObject(shareJson);
                    id = StringUtil.getString(jsonObject.getString("id"), "null", "");
                    StringUtil.getString(jsonObject.getString("requestTime"), "null", "");
                    StringUtil.getString(jsonObject.getString("username_from"), "null", "");
                    StringUtil.getString(jsonObject.getString("username_from"), "null", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dispatches on the save state. In state 0 another user's share is previewed and
                // downloaded, while the user's own share opens by its JSON id. State 1 opens the
                // accepted copy through shareAcceptedId. In state 2 another user's share only
                // shows a toast, while the user's own share opens with cancelling disabled.
                switch (chatMessage.getIsSaveShare()) {
                    case 0:
                        if (!chatMessage.getUserid().equals(app.getUserID())) {
                            previewCloud(chatMessage.getShareId(), chatMessage.getId());
                        } else {
                            seeMyShareCloud(id, chatMessage.getIsSaveShare(), chatMessage.getId(), chatMessage.getShareId());
                        }
                        break;
                    case 1:
                        seeCloud(chatMessage.getShareAcceptedId(), chatMessage.getId());
                        break;
                    case 2:
                        if (!chatMessage.getUserid().equals(app.getUserID())) {
                            ToastUtil.showMsgInCenterLong(mContext, "分享已被取消/删除");
                        } else {
                            seeMyShareCloud(id, chatMessage.getIsSaveShare(), chatMessage.getId(), chatMessage.getShareId());
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(View convertView, RecyclerView.ViewHolder holder, Object item, int position) {
                // Returns false so long presses are not consumed.
                return false;
            }
        });

        // The recycler shows this wrapper rather than commonAdapter directly. Load-more starts off
        // and is turned on only when a full first page arrives.
        loadMoreWrapper2 = new LoadMoreAdapter(commonAdapter);
        loadMoreWrapper2.setLoadMoreView(R.layout.item_loading);
        loadMoreWrapper2.setLoadMore(false);
        loadMoreWrapper2.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreData();
            }
        });
        recyclerView.setAdapter(loadMoreWrapper2);
    }

    /**
     * Resets to page 0 and queries on the calling thread. It is run on every sort, filter,
     * refresh, group change and cancellation update.
     */
    private void initData() {
        pageNum = 0;
        // Cancels any pending next-page request before the reset, so its result cannot mix with
        // the new first page.
        if (loadMoreDisposable != null) {
            compositeDisposable.remove(loadMoreDisposable);
            loadMoreDisposable = null;
        }
        // The query fills chatMessageList for this group's accid using filterBean. On failure only
        // a toast with strErr is shown, and the list, adapter and load-more flag are left as they
        // were.
        if (!ChatDbManager.getInstance(mContext).getAllCloudServiceMessageByBasicId(mWorkGroup.getAccid(), chatMessageList, filterBean, pageNum, PAGE_SIZE, strErr)) {
            ToastUtil.showMsgInCenterLong(mContext, "获取本地云查询分享出错：" + strErr.toString());
        } else {
            // A full page turns load-more on; for example, 10 rows enable it and 7 rows disable
            // it.
            if (chatMessageList.size() == 10) {
                loadMoreWrapper2.loadingComplete();
                loadMoreWrapper2.setLoadMore(true);
            } else {
                loadMoreWrapper2.setLoadMore(false);
            }
            // Re-sets the same list and notifies the wrapper so that both the rows and the loading
            // footer redraw.
            commonAdapter.setItems(chatMessageList);
            if (loadMoreWrapper2 != null) {
                loadMoreWrapper2.notifyDataSetChanged();
            }
        }
        // Clears the sort header highlight set by the click handlers.
        timeSortView.setSelected(false);
        bhSortView.setSelected(false);
    }

    private void loadMoreData() {

        // nextPage is captured up front so pageNum moves only on success. After a failure the next
        // request retries the same page; for example, pageNum 2 requests page 3.
        final int nextPage = pageNum + 1;
        Disposable subscribe = Observable.create(new ObservableOnSubscribe<List<ChatMessage>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ChatMessage>> emitter) throws Exception {
                // The rows go into a fresh list, so the displayed list is changed only in the
                // consumer below.
                List<ChatMessage> chatList = new ArrayList<>();
                //更新pageNum                           加载10条
                if (!ChatDbManager.getInstance(mContext).getAllCloudServiceMessageByBasicId(mWorkGroup.getAccid(), chatList, filterBean, nextPage, PAGE_SIZE, strErr)) {
                    // A failed query is turned into an error carrying the strErr text, which the
                    // error consumer handles.
                    emitter.onError(new Throwable(strErr.toString()));
                } else {
                    emitter.onNext(chatList);
                    emitter.onComplete();
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<ChatMessage>>() {
            @Override
            public void accept(List<ChatMessage> chatList) throws Exception {
                // Commits the page index now that the page has arrived.
                pageNum = nextPage;
                loadMoreWrapper2.loadingComplete();
                // The same full-page rule as initData decides whether another load-more may fire.
                if (chatList.size() == 10) {
                    loadMoreWrapper2.setLoadMore(true);
                } else {
                    loadMoreWrapper2.setLoadMore(false);
                }
                loadMoreWrapper2.loadingComplete();
                // Appends the new page after the rows already shown.
                chatMessageList.addAll(chatList);
                commonAdapter.setItems(chatMessageList);
                loadMoreWrapper2.notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Shows the strErr text. pageNum and the load-more flag stay unchanged.
                ToastUtil.showMsgInCenterLong(mContext, "获取本地云查询分享出错：" + strErr.toString());
            }
        });
        // Kept so initData can cancel this request if the list is reset first.
        loadMoreDisposable = subscribe;
        compositeDisposable.add(subscribe);
    }

    @Override
    protected void onDestroy() {
        // Disposes every tracked subscription before the activity is torn down. In RxJava,
        // anything added to a disposed composite afterward is disposed at once.
        compositeDisposable.dispose();
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // The system back button does the same as the title-bar back: it returns to ChatActivity
        // with type 2 and finishes.
        ChatActivity.start(mContext, 2, null, mWorkGroup);
        finish();
    }

    private void initFilterUI() {
        filter_frame = findViewById(R.id.cloudservice_filter_frame);
        filter_content = findViewById(R.id.cloudservice_filter_content);
        filter_type = findViewById(R.id.cloudservice_filter_type);
        filter_type_iv = findViewById(R.id.cloudservice_filter_type_iv);
        filter_type_content = findViewById(R.id.cloudservice_filter_type_content);
        filter_type_my = findViewById(R.id.cloudservice_filter_type_my);
        filter_type_share = findViewById(R.id.cloudservice_filter_type_share);
        filter_favorite = findViewById(R.id.cloudservice_filter_favorite);
        filter_favorite_iv = findViewById(R.id.cloudservice_filter_favorite_iv);
        filter_favorite_content = findViewById(R.id.cloudservice_filter_favorite_content);
        filter_favorite_check = findViewById(R.id.cloudservice_filter_favorite_check);
        filter_save_content = findViewById(R.id.cloudservice_filter_save_content);
        filter_save_check = findViewById(R.id.cloudservice_filter_save_check);
        filter_cancel_content = findViewById(R.id.cloudservice_filter_cancel_content);
        filter_cancel_check = findViewById(R.id.cloudservice_filter_cancel_check);
        filter_ok = findViewById(R.id.cloudservice_filter_ok);
        filter_reset = findViewById(R.id.cloudservice_filter_reset);

        // Tapping the dim frame outside the content closes the panel without requerying. Checkbox
        // changes already sit in filterBean, though, so the next query of any kind uses them.
        filter_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filter_frame.getVisibility() == View.VISIBLE) {
                    filter_frame.setVisibility(View.GONE);
                    filterView.setSelected(false);
                }
            }
        });

        // The content area consumes every touch, so taps inside it never reach the frame's close
        // listener.
        filter_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Expands or collapses the user-type options and flips the arrow icon.
        filter_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filter_type_content.getVisibility() == View.VISIBLE) {
                    filter_type_content.setVisibility(View.GONE);
                    filter_type_iv.setImageResource(R.drawable.arror_down);
                } else {
                    filter_type_content.setVisibility(View.VISIBLE);
                    filter_type_iv.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // Shows or hides the three save-state rows together with their parent row.
        filter_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filter_favorite_content.getVisibility() == View.VISIBLE) {
                    filter_favorite_content.setVisibility(View.GONE);
                    filter_save_content.setVisibility(View.GONE);
                    filter_cancel_content.setVisibility(View.GONE);
                    filter_favorite_iv.setImageResource(R.drawable.arror_down);
                } else {
                    filter_favorite_content.setVisibility(View.VISIBLE);
                    filter_save_content.setVisibility(View.VISIBLE);
                    filter_cancel_content.setVisibility(View.VISIBLE);
                    filter_favorite_iv.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // userType is a single value, so choosing "mine" replaces "others" (0 becomes 1), and
        // tapping it again clears it to -1. Only the views change; the query runs on OK.
        filter_type_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //我的的userType为1
                if (filterBean.getUserType() == 1) {
                    filterBean.setUserType(-1); //取消选中
                } else {
                    filterBean.setUserType(1);  //设为选中
                }
                //判断更改控件
                refreshFilterTypeView(filterBean.getUserType());
            }
        });

        // Mirrors the handler above for the "others" option (userType 0).
        filter_type_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //其他人的为0
                if (filterBean.getUserType() == 0) {
                    filterBean.setUserType(-1);  // 置为不选中
                } else {
                    filterBean.setUserType(0);
                }
                refreshFilterTypeView(filterBean.getUserType());
            }
        });

        // Flips the unsaved flag and redraws the three check icons; nothing is queried until OK.
        filter_favorite_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterBean.setNonw(!filterBean.isNonw());
                refreshFilterFavoriteView(filterBean);
            }
        });

        filter_save_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //状态对调即可
                filterBean.setSaved(!filterBean.isSaved());
                refreshFilterFavoriteView(filterBean);
            }
        });

        filter_cancel_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //同上
                filterBean.setCaceled(!filterBean.isCaceled());
                refreshFilterFavoriteView(filterBean);
            }
        });

        filter_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh bean also brings back the default time and name sort, since those live
                // in the same object. No query runs until OK is pressed.
                filterBean = new CloudFilterBean();
                refreshFilterFavoriteView(filterBean);
                refreshFilterTypeView(filterBean.getUserType());
            }
        });

        filter_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the chips from filterBean. For example, userType 1 with only saved set
                // gives ["我的", "已保存"].
                filterList.clear();
                if (filterBean.getUserType() == 1) {
                    filterList.add("我的");
                } else if (filterBean.getUserType() == 0) {
                    filterList.add("分享");
                }
                if (filterBean.isNonw()) {        //未保存
                    filterList.add("未保存");
                }
                if (filterBean.isSaved()) {
                    filterList.add("已保存");
                }
                if (filterBean.isCaceled()) {
                    filterList.add("已取消");
                }
                //不空
                if (filterList.size() > 0) {
                    filterLv.setVisibility(View.VISIBLE);
                    //空，new一个Adapter
                    if (filterAdapter == null) {
                        filterAdapter = new CloudServiceFilterAdapter(filterList);
                        filterLv.setAdapter(filterAdapter);
                    } else {    //不空，直接notify刷新
                        filterAdapter.notifyDataSetChanged();
                    }
                } else {    //按选项清空list后，又将list数据置空了
                    filterLv.setVisibility(View.GONE);
                }
                //按照Filter刷新数据
                initData();
                // Closes the panel after the filtered reload has run.
                filter_frame.setVisibility(View.GONE);
                filterView.setSelected(false);
            }
        });
    }

    /**
     * Syncs the check icons and type selection to filterBean before the panel is shown, since
     * those controls may have changed since they were last drawn.
     */
    private void showFilterView() {
        filter_frame.setVisibility(View.VISIBLE);
        refreshFilterFavoriteView(filterBean);
        refreshFilterTypeView(filterBean.getUserType());
    }

    /**
     * Draws each of the three save-state checkboxes as selected or normal from the bean's flags.
     */
    private void refreshFilterFavoriteView(CloudFilterBean bean) {

        if (bean.isNonw()) {
            filter_favorite_check.setImageResource(R.drawable.icon_check_rec_sel);
        } else {
            filter_favorite_check.setImageResource(R.drawable.icon_check_rec_normal);
        }
        if (bean.isSaved()) {
            filter_save_check.setImageResource(R.drawable.icon_check_rec_sel);
        } else {
            filter_save_check.setImageResource(R.drawable.icon_check_rec_normal);
        }
        if (bean.isCaceled()) {
            filter_cancel_check.setImageResource(R.drawable.icon_check_rec_sel);
        } else {
            filter_cancel_check.setImageResource(R.drawable.icon_check_rec_normal);
        }
    }

    /**
     * Only 1, 0 and -1 change the selection; any other value leaves both options as they were.
     */
    private void refreshFilterTypeView(int userType) {
        switch (userType) {
            case 1:
                filter_type_my.setSelected(true);
                filter_type_share.setSelected(false);
                break;
            case 0:
                filter_type_my.setSelected(false);
                filter_type_share.setSelected(true);
                break;
            case -1:
                filter_type_my.setSelected(false);
                filter_type_share.setSelected(false);
                break;
            default:
                break;
        }
    }

    /**
     * Previews another user's share. After checking the share id, online login and the network, it
     * runs on a worker thread and fetches the share's cloud queries. It then picks one, records it
     * locally as a preview, downloads its .db file, imports it and opens MainActivity. Each exit
     * dismisses the progress dialog on the UI thread.
     */
    private void previewCloud(final String shareId, final String id) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The dialog field comes from BaseActivity; it is created once and reused.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(progressDialog, 0);
        }
        progressDialog.setMessage("数据获取中...");
        progressDialog.show();
        final List<CloudService> clouds = new ArrayList<>();
        // The network, file and database steps run off the UI thread, and every view or toast
        // update is posted back with runOnUiThread.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                //预览
                if (!app.getSurveyLogic().previewShareCloud(shareId, clouds, strErr)
                        || clouds.size() == 0) {
                    // A failed call or an empty result ends the preview here.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "未获取到云查询数据：" + strErr.toString());
                            // When the error text reports the share as cancelled, the message is
                            // stored locally with state 2. If that update succeeds, the list
                            // reloads so the row turns red.
                            if (strErr.toString().contains("分享已被取消")) {
                                //将状态设为2, 成功则刷新，将isSaveShare该同时改变
                                if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, id, strErr)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "分享已被取消/删除，将刷新页面的数据");
                                    initData();
                                }
                            }
                        }
                    });
                    return;
                }
                //获取云查询数据库版本id，默认取第一个
                int showIndex = 0;
                // The tags are joined only to test whether any tag holds a keyword. 基础查询 wins over
                // 专题, which wins over 高级查询, and within the chosen keyword the last match wins.
                // With no match, index 0 is used. For example, tags ["高级查询", "基础查询", "基础查询"] give
                // index 2.
                StringBuilder stringBuilder = new StringBuilder();
                for (CloudService cloud : clouds) {
                    stringBuilder.append(cloud.tag);
                }
                String tag = stringBuilder.toString();
                if (tag.contains("基础查询")) {
                    for (int i = 0; i < clouds.size(); i++) {
                        if (clouds.get(i).tag.contains("基础查询")) {
                            showIndex = i;
                        }
                    }
                } else if (tag.contains("专题")) {
                    for (int i = 0; i < clouds.size(); i++) {
                        if (clouds.get(i).tag.contains("专题")) {
                            showIndex = i;
                        }
                    }
                } else if (tag.contains("高级查询")) {
                    for (int i = 0; i < clouds.size(); i++) {
                        if (clouds.get(i).tag.contains("高级查询")) {
                            showIndex = i;
                        }
                    }
                }
                final CloudService cloudService = clouds.get(showIndex);
                if (TextUtils.isEmpty(cloudService.id)) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "获取到的云查询数据id为空");
                        }
                    });
                    return;
                }

                //下载数据库
                cloudService.type = 2;
                // Sets type 2, state 0 and isPreview before addNewCloudToDb stores the record. If
                // that insert fails, the dialog is dismissed with no message.
                cloudService.state = 0;
                cloudService.isPreview = true;
                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                    return;
                }
                // An empty URL or the literal text "null" makes the code ask the survey logic for
                // a URL by requestId and tag. If none comes back, loading stops.
                if (TextUtils.isEmpty(cloudService.url) || "null".equals(cloudService.url)) {
                    cloudService.url = app.getSurveyLogic().getCloudServiceDbUrl(cloudService.requestId, cloudService.tag, strErr);
                    if (TextUtils.isEmpty(cloudService.url)) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "数据加载失败：" + strErr);
                            }
                        });
                        return;
                    }
                }

                if (!app.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, strErr)) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "数据加载失败：" + strErr);
                        }
                    });
                    return;
                }
                // The download is expected at CLOUD_TEMP_PATH/<id>.db; without that file the
                // preview stops.
                if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "数据下载失败");
                        }
                    });
                    return;
                }
                long fileSize;
                try {
                    fileSize = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db");
                } catch (IOException e) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "数据读取失败");
                        }
                    });
                    return;
                }
                // An empty file marks the record with state 3. A failure of that update is only
                // logged, and the user sees an analysis failure.
                if (fileSize == 0L) {
                    cloudService.state = 3;
                    //更新对应项的state
                    if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr)) {
                        Log.e("haha", "run: " + strErr);
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "云查询分析失败");
                        }
                    });
                    return;
                }
                // When the import succeeds, MainActivity opens on this request with accepting
                // allowed and the share and message ids attached.
                if (CloudDbManager.getInstance(mContext).importCloudFromDownload(app.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db", strErr)) {

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Intent intent = new Intent(mContext, MainActivity.class);
                            intent.putExtra(BUNDLE_CLOUD_LIST, true);
                            intent.putExtra("cloudid", cloudService.requestId);
                            intent.putExtra("canAccept", true);//是否可以接收
                            intent.putExtra("shareId", shareId);
                            intent.putExtra("msgId", id);
                            intent.putExtra("chatType", 2);
                            intent.putExtra("workGroup", mWorkGroup);
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "数据获取失败：" + strErr);
                        }
                    });
                }
            }
        });
    }

    /**
     * id is the message's shareAcceptedId. It opens MainActivity only if the local cloud database
     * still holds that request id, and it passes no shareId or accept/cancel flag.
     */
    private void seeCloud(String id, String msgId) {
        if (TextUtils.isEmpty(id)) {
            ToastUtil.showMsg(mContext, "云查询requestId为空");
            return;
        }
        if (CloudDbManager.getInstance(mContext) != null
                && CloudDbManager.getInstance(mContext).isExistRequestId(id, strErr)) {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra(BUNDLE_CLOUD_LIST, true);
            intent.putExtra("cloudid", id);
            intent.putExtra("msgId", msgId);
            intent.putExtra("chatType", 2);
            intent.putExtra("workGroup", mWorkGroup);
            mContext.startActivity(intent);
        } else {
            ToastUtil.showMsgInCenterShort(mContext, "该云查询不存在，可能被删除！");
        }
    }

    /**
     * Opens the user's own shared query by the id from shareJson if it still exists locally. State
     * 2 passes canCancel false, and any other state passes true.
     */
    private void seeMyShareCloud(String id, int isShare, String msgId, String shareId) {
        if (TextUtils.isEmpty(id)) {
            ToastUtil.showMsg(mContext, "云查询re为空");
            return;
        }
        if (CloudDbManager.getInstance(mContext) != null
                && CloudDbManager.getInstance(mContext).isExistRequestId(id, strErr)) {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra(BUNDLE_CLOUD_LIST, true);
            intent.putExtra("cloudid", id);
            if (isShare == 2) {//已经取消接收
                intent.putExtra("canCancel", false);
            } else {
                intent.putExtra("canCancel", true);
            }
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareId", shareId);
            intent.putExtra("chatType", 2);
            intent.putExtra("workGroup", mWorkGroup);
            mContext.startActivity(intent);
        } else {
            ToastUtil.showMsgInCenterShort(mContext, "该云查询不存在，可能被删除！");
        }
    }
}
