package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.FlyResult;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Detail screen manager for daily-task projects and their parcels; it listens for clicks and
 * keyboard changes from its fragments.
 */
public class DailyTaskPrjTbDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister
{
    private boolean isNewAdd = false; // 界面是否是 新增
    private boolean isNeedSave = false; // 详情界面数据是否需要保存
    private boolean isLzgdFwChange = false;
    private boolean plotAreaChange = false;
    private boolean isWjbsBackXf = false;
    private boolean isDrawZd = false;
    private String mShareId;
    private String mChatMsgId;
    private String mUserTarget;

    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();
    private List<TaskJflzFw> jflzFwList = new ArrayList<>();

    private GeoPoint lastLoca;
    private List<FlyResult> flyResults = new ArrayList<>();
    private StringBuffer strErr = new StringBuffer();
    private TaskDczfTb taskDczfTb;
    private TaskPrj taskPrj;
    private TaskLzgdTb taskLzgdTb;
    private TaskXfjbPrj taskXfjbPrj;
    private TaskXfjbTb taskXfjbTb;
    private TaskLzgdTb showLzgdTb;
    private TaskJflzFw showJflzFw;
    private TaskJflzFw taskJflzFw;

    private VectorLayer m_layerPolygon = null;
    private MyLocationOverlay myLocationOverlay;
    private Marker playingVideoMaker = null;

    private UploadDialog uploadDialog;
    private ProgressDialog mProgressDialog;

    private BaseJbxxFragment jbxxFragment; //基本信息和附件信息
    private BasePhotoFragment photoFragment; //照片信息
    private BaseWithAudioFragment situationFragment; //详情填报信息
    private JFLZWyxxFzFragment jflzWyxxFzFragment;
    private LZGDWyxxFzFragment lzgdWyxxFzFragment;

    private GpsUtils.OnSatelliteListener mOnSatelliteListener; // 卫星定位监听器

    private Gallery gallery;
    private List<Media> medias = new ArrayList<>();

    /**
     * Request codes must stay distinct so returned results can be told apart.
     */
    private static final int REQUEST_ADV_CLOUD_NEW = 2;
    private static final int REQUEST_GALLERY_SAVE = 3;

    private Polygon playingPolygon = null;

    private List<CloudService> cloudServices;

    private CloudResultReciver cloudResultReciver;
    private boolean m_bVideoResult = false;

    // 相册删除广播：当前图斑被删除时打标记
    class GalleryDelReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A broadcast without the "isAdd" extra counts as an add and is ignored, so only an
            // explicit false can mark a deletion.
            boolean isAdd = intent.getBooleanExtra("isAdd",true);
            if (!isAdd){
                List<String> taskIds = intent.getStringArrayListExtra("taskIds");
                // A null id list, a null gallery or a gallery without an id never sets the flag;
                // only a matching id does.
                if (taskIds != null && gallery != null && gallery.getId() != null && taskIds.contains(gallery.getId())){
                    mIsDeleted = true;
                }

            }
        }
    }

    /**
     * Only the receiver above sets this flag, and nothing shown clears it.
     */
    private boolean mIsDeleted = false;
    private GalleryDelReceiver mGalleryDelReceiver;

    private boolean mCanCancel;//是否可以撤销

    private boolean mIsOnlinePreview;
    private LocalVectorDataSource m_vdsPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private StringBuffer error = new StringBuffer();
    private boolean isDrawShap = false;
    private int maxOffset;
    private int minOffset;

    private PopupWindow synPopupWindow; // 同步菜单弹窗
    private View popView; // 同步菜单弹窗View
    private View iv_close_reset_detail;
    private View iv_layer_style;
    private View view_reset_detail;
    private FrameLayout frame;
    private View view_audio;
    private View view_bg;
    private View view_fg_fz;
    private View view_fg_detail;
    private View view_add_zd;
    private View view_draw_zd;
    private TextView tv_wy_name;
    private View view_fz_top;
    private View view_fz_back;
    private View view_fz_title;
    private TextView tv_fz_title;
    private View view_fz_del;
    private TextView tv_fz_sxxx;
    private TextView tv_fz_sdzp;
    private View dikuaiImg;
    private TextView tvDikuai;


    private LinearLayout bottomAction;//底部按钮
    private Button bottomSaveShareBtn;     //底部保存按钮
    private Button bottomCancelShareBtn;     //底部撤销按钮
    private ScrollLayout scrollLayout; //bottomsheet
    private LinearLayout photoSnapDetail; //详情层
    private LinearLayout wySnapDetail;
    private LinearLayout wjbsJbxxDetail;
    private ViewGroup snapDetailLayout;
    private RelativeLayout snapDetailWidgets;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvArchive;
    private ImageView snapDetailIvLocate; //定位图标
    private ImageView snapDetailIvNav;//导航图标
    private ImageView snapDetailIvCloud;//上传图标
    private AudioRecordButton audioRecordBt;
    private LinearLayout backPhotoReal;//返回附件实地核实
    private LinearLayout savePhotoReal;//保存附件实地核实
    private LinearLayout delPhotoReal;//删除附件实地核实

    private boolean isShowJbxxFG;
    private boolean isShowLzgdFzFG;
    private boolean isShowSituatFG;

    private ImageView backSnapDetail;
    private int exitOffset;
    private ImageView iv_syn_task;
    private ImageView iv_syn_media;
    private TextView tv_syn_confirm;
    private TextView tv_syn_cancel;
    private ImageView iv_satellite;
    private TextView tv_satellite;

    ProgressDialog mProgress;
    private boolean m_bResult = false;
    private LinearLayout task_detail_video_ll;
    private TextView task_detail_video_tv;

    private ImageView task_detail_video_iv;
    private LinearLayout bottomActionLayout;
    private ImageView ivSync;
    private boolean showBottomAction = false;


    /**
     * Keeps the bottom buttons, the parcel image and the map widgets in step with the sheet state
     * after each scroll ends.
     */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener()
    {
        @Override
        public void onScrollProgressChanged(float progress)
        {

        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus)
        {
            // Only CLOSED hides the widgets; every other status, EXIT included, makes them
            // visible.
            if (currentStatus == ScrollLayout.Status.CLOSED)
            {
                if (snapDetailWidgets != null)
                {
                    snapDetailWidgets.setVisibility(View.GONE);
                }
            }
            else
            {

                if (snapDetailWidgets != null)
                {
                    snapDetailWidgets.setVisibility(View.VISIBLE);
                }
            }
            // On EXIT every bottom control is hidden, whichever mode is active.
            if (currentStatus.equals(ScrollLayout.Status.EXIT))
            {
                if (!mIsOnlinePreview)
                {
                    if (bottomAction != null && bottomAction.getVisibility() == View.VISIBLE)
                    {
                        bottomAction.setVisibility(View.GONE);
                    }
                    if (dikuaiImg != null && dikuaiImg.getVisibility() == View.VISIBLE){
                        dikuaiImg.setVisibility(View.GONE);
                    }
                }

                if (mIsOnlinePreview && bottomSaveShareBtn != null && bottomSaveShareBtn.getVisibility() == View.VISIBLE)
                {
                    bottomSaveShareBtn.setVisibility(View.GONE);

                }

                if (mCanCancel && bottomCancelShareBtn !=null && bottomCancelShareBtn.getVisibility() == View.VISIBLE){
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }


                // Not null-checked, so the layout must be bound before the first scroll finishes.
                bottomActionLayout.setVisibility(View.GONE);

            }
            else
            {
                // The bottom bar returns only for the situation fragment, and never in online
                // preview or cancel mode.
                if (situationFragment != null && situationFragment.isVisible() && !mIsOnlinePreview && !mCanCancel)
                {
                    if(bottomAction.getVisibility() == View.GONE)
                    {
                        bottomAction.setVisibility(View.VISIBLE);
                    }
                }

                if (jbxxFragment != null && jbxxFragment.isVisible()){
                    if (taskPrj != null){
                        // Lzgd and Jflz projects show the parcel image only when sffz is 2; other
                        // project types always qualify, subject to the preview and cancel checks
                        // below.
                        if ((taskPrj instanceof TaskLzgdPrj && ((TaskLzgdPrj) taskPrj).getSffz() != 2)
                                || (taskPrj instanceof TaskJflzPrj && ((TaskJflzPrj) taskPrj).getSffz() != 2)){
                            dikuaiImg.setVisibility(View.GONE);
                        } else {
                            if (!mIsOnlinePreview && !mCanCancel){
                                if (dikuaiImg.getVisibility() == View.GONE){
                                    dikuaiImg.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                // When mIsOnlinePreview is true this button must already exist; short-circuiting
                // skips the dereference otherwise. The cancel button below follows the same rule
                // with mCanCancel.
                if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.GONE)
                {
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                }

                if(mCanCancel && bottomCancelShareBtn.getVisibility() == View.GONE)
                {
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                }

                // The photo-only action bar needs every condition at once: no basic-info or
                // situation fragment flagged, the photo fragment visible, showBottomAction set,
                // and neither cancel nor preview mode.
                if (!isShowSituatFG && !isShowJbxxFG && photoFragment != null && photoFragment.isVisible() &&
                        showBottomAction && !mCanCancel && !mIsOnlinePreview){
                    bottomActionLayout.setVisibility(View.VISIBLE);
                }
            }

            // Runs for every status after the visibility changes, so widget placement follows the
            // final layout.
            refreshWidgetLoc(currentStatus);
            if (photoFragment != null)
            {
                photoFragment.onScrollChange();
            }

            // Applied after both branches on purpose: a visible basic-info fragment always hides
            // the bottom bar, even if it was just shown above.
            if (jbxxFragment != null && jbxxFragment.isVisible()){
                bottomAction.setVisibility(View.GONE);
            }

            // Likewise, a visible situation fragment always hides the parcel image, overriding the
            // show above.
            if (situationFragment != null && situationFragment.isVisible()){
                dikuaiImg.setVisibility(View.GONE);
            }
        }

        @Override
        public void onChildScroll(int top)
        {

        }
    };

    private int mNeedQueryTime = 0;

}
