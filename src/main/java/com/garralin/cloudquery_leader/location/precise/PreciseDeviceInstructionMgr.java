/*
 * Shows a full-screen instruction page for a precise-positioning device. The step images and text
 * switch between a ChineMobile layout and a Beidou layout, based on the deviceType passed to
 * showLayout(PreciseDeviceType). Its back, device-info and copy-link buttons share that
 * deviceType. Device info opens a store product page for types in deviceIdMap. For any other type
 * it copies the user manual to local storage off the UI thread and shows it in a PDF WebView
 * popup. rootView is inflated lazily in addLayout and set to null on destroyLayout, so each show
 * after a destroy rebuilds the page and rebinds its listeners.
 */
package com.garralin.cloudquery_leader.location.precise;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 精准定位设备操作说明
 */
public class PreciseDeviceInstructionMgr extends BaseUIMgr {
    private LinearLayout titleBack;
    private TextView tvTitle;
    private ImageView ivStep2;
    private TextView tvStep2;
    private ImageView ivStep3;
    private TextView tvStep3;
    private ImageView ivStep4;
    private TextView tvStep4;
    private View seeDeviceInfoView;
    private TextView tvSeeDeviceInfo;
    private View copyLinkView;
    /**
     * Set by showLayout(PreciseDeviceType) and read by initUi and both click handlers. A null
     * value gets the Beidou text but, being absent from both maps, the manual actions.
     */
    private PreciseDeviceType deviceType;
    /**
     * Created on the first manual load and reused after that. It is dismissed by destroyLayout and
     * by the UI-thread callback in showCmInstruction.
     */
    private ProgressDialog progressDialog;

    // 北斗五 淘宝店链接
    private static final String LINK_BEIDOU_FIVE = "5北斗探针测量仪 五星五频 支持国土调查云 提高外业调查举证精度 【下单链接】https://m.tb.cn/h.UsbfW0P 9\u8f39Zhi4$RJbCdPHodNZ$:// CA1831,打開/";
    // 北斗三 淘宝店链接
    private static final String LINK_BEIDOU_THREE = "3北斗探针测量仪 三星三频 支持国土调查云 提高外业调查举证精度 【下单链接】https://m.tb.cn/h.UHNW8An 8fu\u8cea2$OKcsdPHMzAI$:// MU6304,打開/";

    /**
     * Keyed by device type. A type missing here, such as ChineMobile, makes copyDeviceLink copy
     * the manual URL instead.
     */
    private static final Map<PreciseDeviceType, String> deviceLinkMap = new HashMap<>();
    /**
     * Product ids used to build the store deep link. A type missing here makes seeDeviceInfo open
     * the manual instead.
     */
    private static final Map<PreciseDeviceType, String> deviceIdMap = new HashMap<>();


    private static final String ID_BEIDOU_FIVE_TAOBAO = "699162938309";
    private static final String ID_BEIDOU_THREE_TAOBAO = "671569094593";

    static{
        deviceLinkMap.put(PreciseDeviceType.BeidouFive,LINK_BEIDOU_FIVE);
        deviceLinkMap.put(PreciseDeviceType.BeidouThree,LINK_BEIDOU_THREE);
        deviceIdMap.put(PreciseDeviceType.BeidouFive,ID_BEIDOU_FIVE_TAOBAO);
        deviceIdMap.put(PreciseDeviceType.BeidouThree,ID_BEIDOU_THREE_TAOBAO);
    }



    /**
     * Null until addLayout first inflates the page. destroyLayout resets it to null, so the next
     * show inflates a new tree and binds its listeners again.
     */
    private ViewGroup rootView;

    public PreciseDeviceInstructionMgr(Context context, ViewGroup pContainer, UIManager parent) {
        super(context, pContainer, parent);
    }

    /**
     * Must run after initUi, because it uses the views that initUi looks up.
     */
    private void bindClick() {
        titleBack.setOnClickListener(view -> backBtnClick());
        seeDeviceInfoView.setOnClickListener(view -> seeDeviceInfo());
        copyLinkView.setOnClickListener(view -> copyDeviceLink());
    }

    private void copyCmIntroductionUrl() {
        ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText(null, "https://files.example/doc/%E4%B8%AD%E5%9B%BD%E7%A7%BB%E5%8A%A8%E8%9E%8D%E5%90%88%E5%AE%9A%E4%BD%8D%E7%BB%88%E7%AB%AF.pdf");
        clipboardManager.setPrimaryClip(mClipData);
        ToastUtil.showMsg(mContext, "复制链接成功，快去分享给小伙伴吧！");
    }


    /**
     * For BeidouFive the clipboard gets LINK_BEIDOU_FIVE. ChineMobile and null are not keys, so
     * they fall back to copyCmIntroductionUrl.
     */
    private void copyDeviceLink() {
        if(deviceLinkMap.containsKey(deviceType)){
            ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText(null, deviceLinkMap.get(deviceType));
            clipboardManager.setPrimaryClip(mClipData);
            ToastUtil.showMsg(mContext, "复制链接成功，快去分享给小伙伴吧！");
        }else{
            copyCmIntroductionUrl();
        }

    }

    /**
     * The null check keeps an existing tree, and every view field is looked up again from it. Text
     * and images are set only here, so a later showLayout with another type while rootView is
     * still alive keeps the old content.
     */
    private void initUi() {
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.precise_device_instruction_layout, null);
        }
        titleBack = rootView.findViewById(R.id.title_back);
        tvTitle = rootView.findViewById(R.id.tv_title);
        ivStep2 = rootView.findViewById(R.id.iv_precise_instruct_step2);
        tvStep2 = rootView.findViewById(R.id.tv_precise_instruct_step2);
        ivStep3 = rootView.findViewById(R.id.iv_precise_instruct_step3);
        tvStep3 = rootView.findViewById(R.id.tv_precise_instruct_step3);
        ivStep4 = rootView.findViewById(R.id.iv_precise_instruct_step4);
        tvStep4 = rootView.findViewById(R.id.tv_precise_instruct_step4);
        seeDeviceInfoView = rootView.findViewById(R.id.see_device_info);
        tvSeeDeviceInfo = rootView.findViewById(R.id.tv_see_device_info);
        copyLinkView = rootView.findViewById(R.id.copy_device_link);
        refreshView(deviceType);
    }

    private void refreshBeidouView(){
        tvTitle.setText("北斗探针设备操作");
        tvSeeDeviceInfo.setText("查看设备信息");
        ivStep2.setImageResource(R.drawable.icon_precise_instruct_beidou_step2_new);
        ivStep3.setImageResource(R.drawable.icon_precise_instruct_beidou_step3_new);
        ivStep4.setImageResource(R.drawable.icon_precise_instruct_beidou_step4);
        tvStep2.setText(mContext.getString(R.string.precise_instruct_beidou_step2));
        tvStep3.setText(mContext.getString(R.string.precise_instruct_beidou_step3));
        tvStep4.setText(mContext.getString(R.string.precise_instruct_beidou_step4));
    }

    private void refreshCmView(){
        tvTitle.setText("融合定位终端设备操作");
        tvSeeDeviceInfo.setText("查看用户手册");
        ivStep2.setImageResource(R.drawable.icon_precise_instruct_cm_step2);
        ivStep3.setImageResource(R.drawable.icon_precise_instruct_cm_step3_new);
        ivStep4.setImageResource(R.drawable.icon_precise_instruct_cm_step4);
        tvStep2.setText(mContext.getString(R.string.precise_instruct_cm_step2));
        tvStep3.setText(mContext.getString(R.string.precise_instruct_cm_step3));
        tvStep4.setText(mContext.getString(R.string.precise_instruct_cm_step4));
    }

    /**
     * Only ChineMobile gets the manual layout; every other value, null included, gets the Beidou
     * layout.
     */
    private void refreshView(PreciseDeviceType deviceType){
        if(deviceType == PreciseDeviceType.ChineMobile){
            refreshCmView();
        }else{
            refreshBeidouView();
        }
    }


    private void seeDeviceInfo() {
        if(deviceIdMap.containsKey(deviceType)){
            toTaoBaoProductDetail(deviceIdMap.get(deviceType));
        }else {
            showCmInstruction();
        }
    }


    /**
     * Shows a spinner and runs mApp.copyManual off the UI thread. Back on the UI thread it
     * dismisses the spinner and, if the copy succeeded, opens the copied PDF under
     * PubDef.REPOSITORY_PATH.
     */
    private void showCmInstruction() {
        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("用户手册加载中……");
        progressDialog.show();
        String url = "https://files.example/doc/中国移动融合定位终端.pdf";
        FileUtil.getFileNameByFileSep(url);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean result = mApp.copyManual();
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog may already be gone if destroyLayout closed the page during
                        // the copy.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (result) {
                            String docPath = PubDef.REPOSITORY_PATH + File.separator + "用户手册.pdf";
                            File file = new File(docPath);
                            // rootView is null after destroyLayout, so no popup opens over a page
                            // that has been closed.
                            if (file.exists() && rootView != null) {
                                showPdfPopupWindow(rootView, docPath, "用户手册.pdf");
                            }
                        } else {
                            ToastUtil.showMsg(mContext, "加载数据失败：");
                        }

                    }
                });

            }
        });
    }

    /**
     * Shows a local PDF full-screen in a focusable PopupWindow by loading the bundled pdf.html
     * asset with the file path as its query string. The back view only dismisses the popup.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showPdfPopupWindow(View root, String filePath, String title) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_webview, null, false);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        View backView = view.findViewById(R.id.title_back);
        TextView titleTv = view.findViewById(R.id.title_tv);
        WebView popWebView = view.findViewById(R.id.pop_web_view);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        titleTv.setText(title);


        // JavaScript and file access let the asset viewer page read the local PDF named in its
        // query string.
        WebSettings settings = popWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        //支持WebView从本地加载文件
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        // 通过本地 pdf 查看页面打开文件
        popWebView.loadUrl("file:///android_asset/webpdf/pdf.html" + "?" + filePath);

        // With MATCH_PARENT width and height and zero offsets, the popup covers the whole window
        // anchored at root.
        popupWindow.showAtLocation(root, Gravity.START, 0, 0);

    }


    /**
     * Builds the item deep link by appending the product id as the id query parameter, for example
     * id 671569094593 for BeidouThree.
     */
    private void toTaoBaoProductDetail(String id) {
        String url = "taobao://item.taobao.com/item.htm?id=" + id; //id 您需要跳转到的商品ID
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        // startActivity from a Context that is not an Activity needs NEW_TASK, and mContext is not
        // guaranteed to be one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A null result means no installed app handles the link. The user is then asked to install
        // the store app, and startActivity is not called, so it cannot throw
        // ActivityNotFoundException.
        if (mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            mContext.startActivity(intent);
        } else {
            ToastUtil.showMsg(mContext, "请安装淘宝");
        }
    }

    /**
     * If rootView is not in mUiContainer, it is built on first use and added so that it fills the
     * container. If it is already attached, hiddenLayout only hid it, so making it visible is
     * enough.
     */
    @Override

    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            // Inflates and binds only once per tree. A tree removed by destroyLayout was set to
            // null, so its replacement gets fresh listeners.
            if (rootView == null) {
                initUi();
                bindClick();
            }
            ViewGroup.LayoutParams tmpParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, tmpParam);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back tears the page down instead of hiding it, so the next show rebuilds it.
     */
    @Override
    public void backBtnClick() {
        super.backBtnClick();
        destroyLayout();
    }

    /**
     * Detaches the tree, drops the reference and closes any spinner left over from a manual load.
     */
    @Override
    public void destroyLayout() {
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Keeps the tree attached, so addLayout can restore it by visibility alone.
     */
    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return (rootView != null && rootView.getVisibility() == View.VISIBLE);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    /**
     * deviceType must be stored before addLayout runs, because initUi reads it while inflating.
     */
    public void showLayout(PreciseDeviceType deviceType) {
        this.deviceType = deviceType;
        this.showLayout();
    }


    /**
     * Re-adds or re-shows the page with the deviceType already stored, without calling
     * super.showLayout.
     */
    @Override
    public void showLayoutFromStack() {

        addLayout();

    }
}
