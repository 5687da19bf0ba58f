/*
 * Offers share buttons for QQ, WeChat and QQ HD, each hidden when its package is not installed. A
 * tap builds a send intent whose stream extras are FileProvider URIs for either the single path or
 * the path list given to the constructor. It aims that intent at a fixed activity of the chosen
 * app, wraps it in a system chooser, starts it and dismisses the dialog.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileShareDialog extends Dialog {
    public static final int SHARE_TO_WEIXIN=1;//分享到微信
    public static final int SHARE_TO_QQ=2;  //分享到qq
    private Context context;
    private String filePath; //单个文件
    private List<String> filePathList;//多个文件
    public static final String PACKAGE_QZONE = "com.qzone";            // 空间
    public static final String PACKAGE_SINA = "com.sina.weibo";        // 微博
    public static final String PACKAGE_MOBILE_QQ = "com.tencent.mobileqq";
    public static final String PACKAGE_QQ_LITE = "com.tencent.mobileqq";            // qq
    public static final String PACKAGE_MINIHD_QQ = "com.tencent.minihd.qq";
    public static final String PACKAGE_WECHAT = "com.tencent.mm";      // 微信
    /**
     * Only filePath is set here, and filePathList stays null.
     */
    public FileShareDialog(Context context, String filePath) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context=context;
        this.filePath=filePath;
    }

    /**
     * Only filePathList is set here. The list is kept as given and read when a share button is
     * tapped.
     */
    public FileShareDialog(Context context, List<String> filePathList) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context=context;
        this.filePathList=filePathList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_file_share_dialog);
        ImageView iv_qq = (ImageView) findViewById(R.id.iv_qq);
        ImageView iv_wx = (ImageView) findViewById(R.id.iv_wx);
        View iv_qqhd = findViewById(R.id.iv_qqhd);

        iv_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Codes 1, 2 and 3 select the target component in sharePdf.
                sharePdf(1);
                dismiss();
            }
        });
        iv_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePdf(2);
                dismiss();
            }
        });
        iv_qqhd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePdf(3);
                dismiss();
            }
        });

        // The visibility checks run after the listeners are attached, so a hidden icon keeps its
        // listener but cannot be tapped.
        if(!isInstallApp(context,PACKAGE_MOBILE_QQ)){
            iv_qq.setVisibility(View.GONE);
        }
        if(!isInstallApp(context,PACKAGE_WECHAT)){
            iv_wx.setVisibility(View.GONE);
        }
        if(!isInstallApp(context,PACKAGE_MINIHD_QQ)){
            iv_qqhd.setVisibility(View.GONE);
        }
    }
    /**
     * Scans every installed package and returns true at the first name equal to packageName.
     * packageName must be non-null because equals is called on it.
     */
    public static boolean isInstallApp(Context context, String packageName) {
        boolean result = false;
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                Log.d("testt", pn);
                if (packageName.equals(pn)) {
                    result = true;
                    return result;
                }
            }
        }
        return result;
    }
    // type: 1 分享到QQ，2 分享到微信，3 分享到QQ HD
    private void sharePdf(int type){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        // A single filePath takes precedence over the list. If neither is set, or the list is
        // empty, the intent is sent with no stream extra.
        if(filePath!=null) {
            // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
            // outside the paths configured for that authority.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, PhotoPickerActivity.FILE_PROVIDER_AUTHORITY, new File(filePath)));
        }
        else if(filePathList !=null && filePathList.size()==1){
            Uri pdfUri=FileProvider.getUriForFile(context, PhotoPickerActivity.FILE_PROVIDER_AUTHORITY, new File(filePathList.get(0)));
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, pdfUri);
        }
        else if(filePathList !=null && filePathList.size()>0){
            ArrayList<Uri> uriList=new ArrayList<>();
            for(String ph:filePathList){
                uriList.add( FileProvider.getUriForFile(context, PhotoPickerActivity.FILE_PROVIDER_AUTHORITY, new File(ph)));
            }
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        }
        // NEW_TASK lets startActivity work when context is not an Activity; the read grant lets the
        // receiving app open the file provider's Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The wildcard MIME type lets any kind of file be sent.
        intent.setType("*/*");

        // A code other than 1 to 3 leaves the component unset, so the chooser would list every app
        // that accepts the intent.
        ComponentName componentName=null;
        if (type == 1) {
            componentName=new ComponentName(PACKAGE_MOBILE_QQ,"com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(componentName);
        }
        else if (type == 2) {
            componentName=new ComponentName(PACKAGE_WECHAT,"com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(componentName);
        }
        else if(type==3){
            componentName=new ComponentName(PACKAGE_MINIHD_QQ,"com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(componentName);
        }

        // The explicit component is set on the inner intent, and the chooser wraps it before
        // startActivity runs.
        Intent chooserIntent = Intent.createChooser(intent, "分享"); //选择系统原生分享
        context.startActivity(chooserIntent);

    }
}
