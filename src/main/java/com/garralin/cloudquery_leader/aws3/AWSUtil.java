/*
 * Lazily builds one shared S3 client and one transfer utility from the Constants settings, and the
 * transfer utility reuses that same client. Both methods are synchronized on the class, so
 * concurrent first calls still create only one instance of each.
 */
package com.garralin.cloudquery_leader.aws3;

import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;

/**
 * 共用的 S3 客户端和上传工具，首次使用时按 Constants 的配置创建
 */
public class AWSUtil {
    private static AmazonS3Client sS3Client;
    private static TransferUtility sTransferUtility;

    public static synchronized AmazonS3Client getS3Client() {
        if (sS3Client == null) {
            sS3Client = new AmazonS3Client(new BasicAWSCredentials(Constants.ACCESSKEY, Constants.SECRETKEY));
            // An empty endpoint leaves the SDK's default service address in place.
            if (!TextUtils.isEmpty(Constants.END_POINT)) {
                sS3Client.setEndpoint(Constants.END_POINT);
            }
        }
        return sS3Client;
    }

    public static synchronized TransferUtility getTransferUtility(Context context) {
        if (sTransferUtility == null) {
            // Only the first call's context is used, through its application context. Later calls
            // return the cached instance whatever context they pass.
            sTransferUtility = TransferUtility.builder()
                    .context(context.getApplicationContext())
                    .s3Client(getS3Client())
                    .build();
        }
        return sTransferUtility;
    }
}
