package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.UploadOperRecordDbManager;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.GalleryJbxxFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.OnInterceptFramLayout;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import o5.i_2;
import org.json.JSONObject;

import q5.a_2;

import r5.b_2;

import u5.f_2;

public class SnapDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * Field initializers run after super(...) returns, so mContext is read only once BaseUIMgr's
     * constructor is done; the context must be a MainActivity or this cast throws
     * ClassCastException.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

    private ScrollLayout scrollLayout;
    private RealPhotoFragment photoFragment;
    private GalleryJbxxFragment jbxxFragment;
    private ExternalSituationFragment situationFragment;
    private OnInterceptFramLayout frame;
    private MyLocationOverlay myLocationOverlay;

    private ViewGroup snapDetailLayout;
    private ImageView snapDetailBack;
    private ImageView backSnapDetail;
    private TextView tv_satellite;
    private ImageView iv_satellite;
    private ImageView iv_sync;
    private View iv_upload;
    private ImageView snapDetailSave;
    private ImageView snapToTask;
    private LinearLayout photoSnapDetail;
    private LinearLayout wySnapDetail;
    private LinearLayout wyJbxxDetail;
    private FrameLayout bdsActionLayout;
    private LinearLayout bottomActionLayout;
    private RelativeLayout snapDetailWidgets;
    private LinearLayout bottomAction;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private LinearLayout savePhotoReal;
    private LinearLayout delPhotoReal;
    private LinearLayout backPhotoReal;
    //视频播放矢量点
    private Marker playingVideoMaker;
    //视频播放范围
    private Polygon playingPolygon;
    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;
    private Gallery gallery;
    // 删除照片
    private ImageView snapDetailDel;
    private View dikuaiImg;

    private Projection m_proj;
    private boolean isShowJbxxFG;
    private boolean isShowSituatFG;

    private int minOffset;
    private int maxOffset;
    private boolean isNeedSave;
    private int exitOffset;
    private AudioRecordButton audioRecordBt;
    private boolean mIsOnlinePreview;
    private String mUserTarget;
    private String mShareId;
    private GpsUtils mGpsUtils;
    private b_2 synDisposable;
    private GeoPoint lastLoca;
    private CloudResultReciver cloudResultReciver;


    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();

    private static final int REQUEST_ADV_CLOUD_NEW = 2;//添加顾问云查询
    private static final int REQUEST_GALLERY_SAVE = 3;

    private StringBuffer error = new StringBuffer();
    private boolean isDrawShap = false;
    private boolean mIsDeleted = false;

    private String mChatMsgId;
    private int mNeedQueryTime = 0;//需要查询的次数

    //云查询
    ProgressDialog mProgress;
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    private List<CloudService> cloudServices;
    private boolean isNewAdd;
    private ImageView snapDetailIvNav;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvArchive;
    private ImageView snapDetailIvFocus;

    private boolean mCanCancel;
    private boolean fromPhoto;

    // Shows or hides the detail widgets and bottom actions as the panel settles
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onChildScroll(int top) {
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            // Widgets are hidden only in the CLOSED state; every other status shows them.
            if (currentStatus == ScrollLayout.Status.CLOSED) {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.GONE);
                }
            } else if (snapDetailWidgets != null) {
                snapDetailWidgets.setVisibility(View.VISIBLE);
            }
            // In EXIT the bottom bars and buttons are hidden; any other status restores those that
            // match the current mode (online preview, cancellable share or normal edit).
            if (currentStatus.equals(ScrollLayout.Status.EXIT)) {
                if (!mIsOnlinePreview && bottomAction != null && bottomAction.getVisibility() == View.VISIBLE) {
                    bottomAction.setVisibility(View.GONE);
                }
                if (!mIsOnlinePreview && dikuaiImg != null && dikuaiImg.getVisibility() == View.VISIBLE) {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (mIsOnlinePreview && bottomSaveShareBtn != null && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                    bottomSaveShareBtn.setVisibility(View.GONE);
                }
                if (mCanCancel && bottomCancelShareBtn != null && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
                if (bdsActionLayout != null && bdsActionLayout.getVisibility() == View.GONE) {
                    // The outer action bar is hidden only while the bds action layout is itself
                    // GONE.
                    bottomActionLayout.setVisibility(View.GONE);
                }
            } else {
                if (situationFragment.isVisible() && !mIsOnlinePreview && !mCanCancel
                        && bottomAction.getVisibility() == View.GONE) {
                    bottomAction.setVisibility(View.VISIBLE);
                    if (gallery.getGalleryType() != 909) {
                        gallery.getGalleryType();
                    }
                }
                if (jbxxFragment.isVisible() && !mIsOnlinePreview && !mCanCancel
                        && dikuaiImg.getVisibility() == View.GONE) {
                    dikuaiImg.setVisibility(View.VISIBLE);
                }
                if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.GONE) {
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                }
                if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.GONE) {
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                }
                // The outer bar comes back only when neither the jbxx nor the situation fragment
                // flag is set, and stays hidden in preview or cancellable-share mode.
                if (bdsActionLayout != null && bdsActionLayout.getVisibility() == View.GONE
                        && !isShowSituatFG && !isShowJbxxFG) {
                    if (!mIsOnlinePreview && !mCanCancel) {
                        bottomActionLayout.setVisibility(View.VISIBLE);
                    } else {
                        bottomActionLayout.setVisibility(View.GONE);
                    }
                }
            }
            refreshWidgetLoc(currentStatus);
            if (photoFragment != null) {
                photoFragment.onScrollChange();
            }
            // These two checks run after the restore branch above, so a visible jbxx fragment
            // always ends with bottomAction hidden and a visible situation fragment with dikuaiImg
            // hidden, whatever the restore step set.
            if (jbxxFragment.isVisible()) {
                bottomAction.setVisibility(View.GONE);
            }
            if (situationFragment.isVisible()) {
                dikuaiImg.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrollProgressChanged(float currentProgress) {
        }
    };

    private ProgressDialog mProgressDialog;
    private boolean m_bResult = false;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Value 2 matches REQUEST_ADV_CLOUD_NEW; the progress dialog is dismissed whether or
            // not the request succeeded, and the success dialog below is shown in both cases too.
            if (msg.what == 2) {//添加顾问云查询
                mProgressDialog.dismiss();
                if (m_bResult) {
                    final CloudService ser = (CloudService) msg.obj;
                    // State is reset to 0 before the new cloud query is written to the database.
                    ser.state = 0;
                    boolean result = CloudDbManager.getInstance(mContext).addNewCloudToDb(ser, error);
                    if (!result) {
                        ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！" + "---" + error);
                    }
                    if (gallery != null) {
                        gallery.setVipCloudId(ser.id);
                        // Galleries of type 908 also get task state 1 when linked to the new cloud
                        // query.
                        if (gallery.getGalleryType() == 908) {
                            gallery.setTaskState(1);
                        }
                        // The modify time is updated only after the gallery itself was saved; a
                        // failed save shows the error and skips it.
                        boolean result2 = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, true, error);
                        if (!result2) {
                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            // If requestTime does not parse, date keeps the current time, so the
                            // last modify time falls back to now in milliseconds, written as a
                            // decimal string.
                            Date date = new Date();
                            try {
                                date = Constant.SDF_REQUESTTIME_DB.parse(ser.requestTime);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            gallery.setLastModifyTime(String.valueOf(date.getTime()));
                            GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error);
                        }
                    }
                }
                // The user cannot cancel this dialog or close it by touching outside; it is closed
                // only from the callback below.
                final SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(15));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                i_2.G(3500L, TimeUnit.MILLISECONDS).y(a_2.a()).B(new f_2<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        dialog.dismiss();
                    }
                });
            }

        }
    };
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;

    /**
     * The four phase shares add up to 1.0, so the phases split the 100-step bar as 40, 10, 10 and
     * 40.
     */
    private static final int SYN_PROCESS_MAX = 100;
    private static final float PERCENT_SYN_HANDLE_NET = 0.4f;
    private static final float PERCENT_SYN_GET_NET = 0.1f;
    private static final float PERCENT_SYN_UPLOAD_LOCAL = 0.1f;
    private static final float PERCENT_SYN_HANDLE_LOCAL = 0.4f;
    private b_2 mediaUploadDisposable;
    private b_2 galleryUploadDisposable;
    private int handledLocalRecordNum = 0;
    private int totalLocalRecordNum = 0;
    private List<Media> medias = new ArrayList<>();
    private boolean plotAreaChange;
    private UploadDialog uploadDialog;
    private int uploadedNum;

    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as an add, so only an explicit false whose taskIds contain
            // the current gallery id marks it deleted; nothing here clears the flag again.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                ArrayList<String> taskIds = intent.getStringArrayListExtra("taskIds");
                if (taskIds != null && gallery != null && gallery.getId() != null) {
                    if (taskIds.contains(gallery.getId())) {
                        mIsDeleted = true;
                    }
                }
            }
        }
    }

    private GalleryDelReceiver mGalleryDelReceiver;

    public SnapDetailMgr(Context context, ViewGroup parent, UIManager uiManager) {
        super(context, parent, uiManager);
        // The projection and GPS helper are taken once here and kept for the life of this manager.
        m_proj = ((MainActivity) context).getProjection();
        mGpsUtils = GpsUtils.getInstance(mContext);
    }

    private void afterCancelShareGallery(String strGalleryId) {
        // The button is disabled up front and is not re-enabled here, whichever way the database
        // update goes.
        bottomCancelShareBtn.setEnabled(false);
        boolean result = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, strGalleryId, error);//取消收藏
        // The share.oper broadcast with shareoper 2 goes out only when the message row was
        // updated.
        if (result) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", strGalleryId);
            intent.putExtra("shareoper", 2);//取消收藏
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + error);
        }

    }


    private void afterHandleLocalRecords(final StringBuffer sbIds, final List<OperRecord> operRecords) {
        // This runs once per handled local record and returns until the handled count reaches the
        // total, so only the last call uploads; with both counts at zero it goes straight on.
        if (handledLocalRecordNum != totalLocalRecordNum) {
            return;
        }
        // With no operation records only the gallery ids are sent, and the returned "data" field
        // becomes the syn time, or an empty string when that field is missing.
        if (CollectionUtil.isEmpty(operRecords)) {
            synDisposable = OkhttpUtils.getInstance()
                                       .uploadGallerySync(mApp.getSurveyLogic().getUrlPrefix(), sbIds.toString(), null, null)
                                       .F(p6.a_2.b())
                                       .y(a_2.a())
                                       .C(new f_2<String>() {
                                           @Override
                                           public void accept(String s) throws Exception {
                                               JSONObject jsonObject = new JSONObject(s);
                                               GwJSONObject job = new GwJSONObject(jsonObject);
                                               String syntime = job.getString("data", "");
                                               boolean result = GalleryDbManager.getInstance(mContext).clearOperRecordAndUpdateSyntimeByGalleryId(syntime, gallery.getId(), error);
                                               if (!result) {
                                                   Log.e("haha", "run: " + error);
                                               }
                                               // The upload dialog may be absent, so it is checked
                                               // before dismissing.
                                               if (uploadDialog != null) {
                                                   uploadDialog.dismiss();
                                               }
                                               ToastUtil.showMsg(mContext, "同步成功");
                                               refreshGallery();
                                           }
                                       }, new f_2<Throwable>() {
                                           @Override
                                           public void accept(Throwable throwable) throws Exception {
                                               Log.e("haha", "accept: " + throwable.getMessage());
                                               synFailed("上传失败：" + throwable.getMessage());
                                           }
                                       });
        } else {
            // Records must be imported before the file check below, so a missing db file stops the
            // sync before any network call.
            boolean result = UploadOperRecordDbManager.getInstance(mContext).importOperRecordToDb(operRecords, error);
            if (!result) {
                synFailed("数据导入db失败：" + error);
                return;
            }
            // This db file is what the upload sends alongside the ids.
            final File operRecordFile = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_OperRecord.db");
            if (!operRecordFile.exists()) {
                Log.e("haha", "uploadSync: db文件不存在");
                synFailed("uploadSync: db文件不存在");
                return;
            }
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    final boolean result;
                    final StringBuffer syntime = new StringBuffer();
                    result = mApp.getSurveyLogic().uploadGallerySyn(null, sbIds.toString(), operRecordFile,
                            null, syntime, error);
                    // The upload runs off the UI thread; dialogs, toasts and the gallery refresh
                    // only happen back on the UI thread.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!result) {
                                Log.e("haha", "run: " + error);
                                synFailed("上传失败：" + error);
                            } else {
                                List<String> galleryIds = new ArrayList<>();
                                UploadOperRecordDbManager.getGalleryIdsByOperRecords(operRecords, galleryIds, error);
                                // Each gallery touched by the records is marked applied, has its
                                // draw-shape flag cleared and drone state set to 2 (sync done); a
                                // failed update is only logged and the sync still reports success.
                                for (String galleryId : galleryIds) {
                                    boolean updated = GalleryDbManager.getInstance(mContext).updateIsApplyByID(galleryId, true, error);
                                    if (!updated) {
                                        Log.e("haha", "run: " + error);
                                    }
                                    updated = GalleryDbManager.getInstance(mContext).updateIsDrawShapeByID(galleryId, false, error);
                                    if (!updated) {
                                        Log.e("haha", "run: " + error);
                                    }
                                    updated = GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime("", galleryId, 2, System.currentTimeMillis(), error);//同步成功
                                    if (!updated) {
                                        Log.e("haha", "run: " + error);
                                    }
                                }
                                // Oper records are cleared and the syn time stored only for the
                                // current gallery, so gallery must be set when the upload
                                // finishes.
                                boolean cleared = GalleryDbManager.getInstance(mContext).clearOperRecordAndUpdateSyntimeByGalleryId(syntime.toString(), gallery.getId(), error);
                                if (!cleared) {
                                    Log.e("haha", "run: " + error);
                                }
                                if (uploadDialog != null) {
                                    uploadDialog.dismiss();
                                }
                                ToastUtil.showMsg(mContext, "同步成功");
                                refreshGallery();
                            }
                        }
                    });
                }
            });
        }
    }

}
