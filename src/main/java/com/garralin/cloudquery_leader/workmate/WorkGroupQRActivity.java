/*
 * Renders the join QR code for a work group: the text "workGroup:" plus the id passed to start is
 * encoded with ZXing into a square bitmap two-thirds of the screen width, shown under the group
 * name.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 工作组二维码，内容为 "workGroup:工作组id"，扫码后可加入
 */
public class WorkGroupQRActivity extends BaseActivity {
    private static final String BUNDLE_NAME = "BUNDLE_NAME";
    private static final String BUNDLE_WORK_ID = "BUNDLE_WORK_ID";

    public static void start(Context context, String name, String workId) {
        Intent intent = new Intent(context, WorkGroupQRActivity.class);
        intent.putExtra(BUNDLE_NAME, name);
        intent.putExtra(BUNDLE_WORK_ID, workId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_group_qr);
        setTitle("工作组二维码");
        ((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra(BUNDLE_NAME));
        // Multiplying before dividing keeps integer precision; a 1080 px wide screen gives a 720
        // px square.
        int size = DensityUtil.getScreenWidth(mContext) * 2 / 3;
        try {
            BitMatrix matrix = new QRCodeWriter().encode("workGroup:" + getIntent().getStringExtra(BUNDLE_WORK_ID),
                    BarcodeFormat.QR_CODE, size, size);
            // RGB_565 covers pure black and white and takes two bytes per pixel instead of four.
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Each set module becomes a black pixel and each clear one white, one setPixel
                    // per point of the size by size grid.
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            ((ImageView) findViewById(R.id.iv_qr)).setImageBitmap(bitmap);
        } catch (WriterException e) {
            // On encoding failure the image stays empty and the error message is shown.
            ToastUtil.showMsg(mContext, "生成二维码失败：" + e.getMessage());
        }
    }
}
