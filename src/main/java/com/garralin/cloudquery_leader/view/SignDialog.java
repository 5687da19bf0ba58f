/*
 * A full-screen signature dialog on a transparent background. The user draws on a SignView. OK
 * takes the drawn image, shows it as a preview, and compresses it to at most 60 KiB. The bytes are
 * then Base64-encoded and delivered by an in-app broadcast when enabled, and to
 * OnSignFinishListener when one is set. Reset clears the drawing and hides the preview, and the
 * back control closes the dialog.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.BitmapUtils;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.Base64;

public class SignDialog extends Dialog {

    /**
     * Broadcast action for a finished signature; the Base64 text goes in the "sign" extra.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "COM.GW.ACTIVITY_SIGN_ACTIION";

    private Context mContext;

    private SignView signView;
    private View okView;
    private View reset;
    private ImageView imageView;

    private TextView titleTv;
    private View titleBack;

    /**
     * False by default, so without setNeedSendBroadcast(true) the signature reaches only the
     * listener.
     */
    private boolean needSendBroadcast;

    private OnSignFinishListener onSignFinishListener;

    public SignDialog(Context context) {
        super(context);
        mContext = context;
    }

    public SignDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected SignDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    private void bindClick(){
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null image skips all delivery and goes straight to the dismiss below.
                final Bitmap image = signView.getImage();
                if (image != null){
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(image);

                    // The limit is 60 × 1024 = 61,440 bytes; the result is checked again because a
                    // null or larger array counts as failure.
                    byte[] data = BitmapUtils.compressBitmap(image, 60 * 1024);

                    if (data == null || data.length > 60 * 1024) {

                        // On failure the drawing and preview are cleared and the method returns
                        // before dismissing, so the user can sign again.
                        reset.callOnClick();
                        ToastUtil.showMsgInCenterLong(mContext,"签名失败，请稍后再试");
                        return;
                    }
                    // Recycled only after compressBitmap has produced the bytes that the code
                    // below uses.
                    if (!image.isRecycled()) {

                        image.recycle();
                    }

                    if(needSendBroadcast){
                        Intent intent = new Intent();
                        intent.setAction(ACTIVITY_SIGN_ACTIION);
                        intent.putExtra("sign", Base64.encode(data));
                        // setPackage limits delivery to receivers inside this app.
                        intent.setPackage(getContext().getPackageName());
                        getContext().sendBroadcast(intent);

                        dismiss();
                    }
                    // Runs whether or not a broadcast was sent, so both ways of delivery can be
                    // used together.
                    if (onSignFinishListener != null){
                        onSignFinishListener.onSignFinished(Base64.encode(data));
                    }
                }
                dismiss();
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signView.clearPath();
                imageView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign_layout);
        // Together with the MATCH_PARENT layout below, this lets the dialog's own layout fill the
        // screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DensityUtil.getScreenWidth(mContext);
        DensityUtil.getScreenHeight(mContext);
        // MATCH_PARENT for both width and height, so the dialog fills the screen over a
        // transparent background.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        signView = findViewById(R.id.sign_view);
        okView = findViewById(R.id.ok);
        reset = findViewById(R.id.reset);
        imageView = findViewById(R.id.img);
        titleBack = findViewById(R.id.title_back);
        titleTv = findViewById(R.id.title_tv);
        titleTv.setText("签名");

        // Must come after the findViewById calls, because bindClick sets listeners on those views.
        bindClick();
    }

    public void setNeedSendBroadcast(boolean broadcast){
        this.needSendBroadcast = broadcast;
    }

    public void setOnSignFinishListener(OnSignFinishListener listener){
        this.onSignFinishListener = listener;
    }

    public interface OnSignFinishListener{
        void onSignFinished(String base64);
    }
}
