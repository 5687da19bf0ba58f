/*
 * Uploads media to one of three object stores, chosen by the type code in the supplied
 * PubDef.ApplyOss. Type 1 uses an OBS client, type 2 an OSS client with STS token credentials, and
 * type 3 the shared S3 client and transfer utility from AWSUtil. The constructor builds the
 * matching client, and putByte (the in-memory bytes of a MissionMedia, or its thumbnail) or
 * putFile (a local file) then dispatches on the same code. Outcomes reach the caller only through
 * OnOSSAndOBSListener, so it must be set before any upload. S3 transfer progress also goes to
 * OnOSSAndOBSProgressChangedListener, and uploadFinish drops the listener and releases the OBS or
 * OSS client.
 */
package com.garralin.cloudquery_leader.app;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.garralin.cloudquery_leader.aws3.AWSUtil;
import com.garralin.cloudquery_leader.aws3.Constants;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.obs.services.exception.ObsException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import com.obs.services.ObsClient;

public class OSSAndOBS {
    /**
     * Compared against mApplyOss.type in the constructor, putByte, putFile and uploadFinish. Any
     * other value makes each of these do nothing. The fields are not final, so they are read at
     * each call.
     */
    public static int HUA_WEI = 1;//华为OBS
    public static int A_LI = 2;//阿里云OSS
    public static int AMS_S3 = 3;
    private Context mContext;
    /**
     * Built by createObsClient for type 1. It is rebuilt after every ObsException so the next
     * upload starts on a fresh client, and it is closed and cleared by uploadFinish.
     */
    private ObsClient obsClient;
    private com.alibaba.sdk.android.oss.OSSClient ossClient;
    /**
     * Handle of the most recent asynchronous OSS upload, kept so uploadFinish can cancel it. Each
     * new OSS upload overwrites it, so only the last one can be cancelled.
     */
    private OSSAsyncTask<?> ossTask;
    private PubDef.ApplyOss mApplyOss;

    /**
     * Receives the success or failure of each upload. The synchronous OBS and S3 paths and the
     * early-failure paths call it directly, so it must be set before those uploads run.
     */
    private OnOSSAndOBSListener mOnOSSAndOBSListener;

    /**
     * Fed only by UploadListener, so progress is reported for S3 transfer-utility uploads and not
     * for OBS or OSS.
     */
    private OnOSSAndOBSProgressChangedListener onOSSAndOBSProgressChangedListener;

    /**
     * Clears the result listener first, so OSS callbacks arriving after cancellation find null and
     * report nothing. It then either closes and discards the OBS client, or cancels the pending
     * OSS task and drops the OSS client. For S3 only the listener is cleared. The caught
     * IOException comes from ObsClient.close.
     */
    public void uploadFinish() {
        try {
            mOnOSSAndOBSListener = null;
            if (HUA_WEI == mApplyOss.type) {
                if (null != obsClient) {
                    obsClient.close();
                    obsClient = null;
                }

            } else if (A_LI == mApplyOss.type) {
                if (ossTask != null) {
                    ossTask.cancel();
                }
                ossTask = null;
                if (ossClient != null) {
                    ossClient = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public PubDef.ApplyOss getApplyOss() {
        return mApplyOss;
    }

    public String getFullServerPath(PubDef.ApplyOss applyOss, String servePath) {
        if (TextUtils.isEmpty(servePath) || servePath.startsWith("http")) {
            return servePath;
        }

        if (applyOss == null || TextUtils.isEmpty(applyOss.bucket) || TextUtils.isEmpty(applyOss.endpoint)) {
            return servePath;
        }

        String fullServerPath;
        if (applyOss.endpoint.startsWith("https")) {
            String protocol = "https://";
            String url = applyOss.endpoint.substring(protocol.length());
            String bucket = protocol + applyOss.bucket + "." + url;
            fullServerPath = String.format(Locale.getDefault(), "%s/%s", bucket, servePath);
        } else {
            String url = applyOss.endpoint.startsWith("http://") ? applyOss.endpoint.substring("http://".length()) : applyOss.endpoint;
            fullServerPath = String.format(Locale.getDefault(), "http://%s.%s/%s", applyOss.bucket, url, servePath);
        }
        return fullServerPath;
    }

    /**
     * onFailure gets text taken from the SDK exception or a fixed message; OSS service-side
     * failures arrive with an empty string.
     */
    public interface OnOSSAndOBSListener {
        public void onSuccess();

        public void onFailure(String error_str);
    }

    /**
     * Receives the byte counts that UploadListener gets from the S3 transfer utility.
     */
    public interface OnOSSAndOBSProgressChangedListener {
        public void onProgressChanged(long bytesCurrent, long bytesTotal);
    }

    public void setOnOSSAndOBSProgressChangedListener(OnOSSAndOBSProgressChangedListener onOSSAndOBSProgressChangedListener) {
        this.onOSSAndOBSProgressChangedListener = onOSSAndOBSProgressChangedListener;
    }

    public void setOnOSSAndOBSListener(OnOSSAndOBSListener onOSSAndOBSListener) {
        this.mOnOSSAndOBSListener = onOSSAndOBSListener;
    }

    /**
     * The client for the chosen store is created immediately, so applyOss must already hold the
     * endpoint and credentials. S3 uploads later take their bucket from Constants.BUCKET_NAME, not
     * from applyOss.bucket.
     */
    public OSSAndOBS(Context context, PubDef.ApplyOss applyOss) {
        mContext = context;
        mApplyOss = applyOss;

        if (HUA_WEI == mApplyOss.type) {
            createObsClient();
        } else if (A_LI == mApplyOss.type) {
            createOssClient();
        } else if (AMS_S3 == mApplyOss.type) {
            AWSUtil.getS3Client();//进行初始化
        }
    }

    /**
     * Authenticates with the key pair and endpoint from applyOss; no token is passed.
     */
    private void createObsClient() {
        obsClient = new ObsClient(mApplyOss.accessKeyId, mApplyOss.accessKeySecret, mApplyOss.endpoint);
    }

    /**
     * Unlike OBS, OSS signs with a temporary STS token, so applyOss.token must be filled and must
     * stay valid for as long as this object uploads.
     */
    private void createOssClient() {
        com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider credentialProvider = new com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider(mApplyOss.accessKeyId, mApplyOss.accessKeySecret, mApplyOss.token);
        ossClient = new com.alibaba.sdk.android.oss.OSSClient(mContext, mApplyOss.endpoint, credentialProvider);
    }


    /**
     * Performs the network request on the calling thread and reports success only after putObject
     * returns. The thumbnail key inserts "_min" before the dot, so "a/1.jpg" becomes
     * "a/1_min.jpg". Here media.type 3 marks video, whereas putFile uses 2 for video and 3 for
     * audio.
     */
    private void putOBSByte(final MissionMedia media, boolean isMini) {

        try {
            com.obs.services.model.ObjectMetadata metadata = new com.obs.services.model.ObjectMetadata();

            InputStream fileInput = null;
            //判断文件类型
            if (isMini) {
                metadata.setContentType("image/jpeg");
                String miniPath = media.photoPath.replace(".", "_min.");
                fileInput = new ByteArrayInputStream(media.dataMini);
                obsClient.putObject(mApplyOss.bucket, miniPath, fileInput, metadata);
            } else {
                if (media.type == 3) {
                    metadata.setContentType("video/mp4");
                } else {
                    metadata.setContentType("image/jpeg");
                }

                fileInput = new ByteArrayInputStream(media.data);
                obsClient.putObject(mApplyOss.bucket, media.photoPath, fileInput, metadata);

            }
            mOnOSSAndOBSListener.onSuccess();

        } catch (ObsException e) {
            if (obsClient != null) {
                try {
                    obsClient.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                createObsClient();
            }
            e.printStackTrace();
            mOnOSSAndOBSListener.onFailure(e.getErrorMessage() + " response code :"
                    + e.getResponseCode());
        }
    }

    /**
     * Asynchronous: it returns at once, and the OSS SDK invokes the callback later on its own
     * thread. Unlike putOSSFile, success is passed on without checking the object afterwards.
     */
    private void putOSSByte(final MissionMedia media, boolean isMini) {
        com.alibaba.sdk.android.oss.model.ObjectMetadata meta = new com.alibaba.sdk.android.oss.model.ObjectMetadata();
        com.alibaba.sdk.android.oss.model.PutObjectRequest request;
        if (isMini) {
            String miniPath = media.photoPath.replace(".", "_min.");
            request = new com.alibaba.sdk.android.oss.model.PutObjectRequest(mApplyOss.bucket, miniPath, media.dataMini);
            meta.setContentType("application/x-jpg");
        } else {
            request = new com.alibaba.sdk.android.oss.model.PutObjectRequest(mApplyOss.bucket, media.photoPath, media.data);
            if (media.type == 3) {
                meta.setContentType("video/mpeg4");
                // The second call overwrites the first, so the stored content type is video/mp4.
                meta.setContentType("video/mp4");
            } else {
                meta.setContentType("application/x-jpg");
            }
        }
        request.setMetadata(meta);

        ossTask = ossClient.asyncPutObject(request, new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<com.alibaba.sdk.android.oss.model.PutObjectRequest, com.alibaba.sdk.android.oss.model.PutObjectResult>() {
            @Override
            public void onSuccess(com.alibaba.sdk.android.oss.model.PutObjectRequest request, com.alibaba.sdk.android.oss.model.PutObjectResult result) {
                if (mOnOSSAndOBSListener != null) {
                    mOnOSSAndOBSListener.onSuccess();
                }

            }

            @Override
            public void onFailure(com.alibaba.sdk.android.oss.model.PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Only a client-side exception contributes text; a service-side failure is
                // reported with an empty message.
                String info = "";
                if (clientException != null) {
                    info = clientException.getMessage().toString();
                }

                if (mOnOSSAndOBSListener != null) {
                    mOnOSSAndOBSListener.onFailure(info);
                }
            }
        });
    }


    /**
     * Synchronous S3 put into Constants.BUCKET_NAME. Any exception, not just service errors,
     * becomes a failure carrying its message.
     */
    private void putAWSByte(final MissionMedia media, boolean isMini) {

        try {
            ObjectMetadata metadata = new ObjectMetadata();
            PutObjectRequest request;
            if (isMini) {
                metadata.setContentType("application/x-jpg");
                request = new PutObjectRequest(Constants.BUCKET_NAME, media.photoPath.replace(".", "_min."), new ByteArrayInputStream(media.dataMini), metadata);

            } else {
                if (media.type == 3) {
                    metadata.setContentType("video/mpeg4");
                    metadata.setContentType("video/mp4");
                } else {
                    metadata.setContentType("application/x-jpg");
                }
                request = new PutObjectRequest(Constants.BUCKET_NAME, media.photoPath, new ByteArrayInputStream(media.data), metadata);

            }
            AWSUtil.getS3Client().putObject(request);
            mOnOSSAndOBSListener.onSuccess();

        } catch (Exception e) {
            e.printStackTrace();
            mOnOSSAndOBSListener.onFailure(e.getMessage() + " response code :");
            e.printStackTrace();
        }
    }


    /**
     * Writes the bytes to a cache file under PubDef.APP_PATH and queues that file with the S3
     * transfer utility with public-read access. Because upload's return value is not kept, the
     * listener is attached by scanning all upload transfers that are waiting or in progress. As a
     * result, one UploadListener instance may report for several transfers.
     */
    private void putTransByte(final MissionMedia media, boolean isMini) {
        File cacheFile = new File(PubDef.APP_PATH + File.separator + "cache-pic");
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        // Any earlier cache file for the same media id is deleted first, so the write always
        // starts from an empty file.
        File file =    new File(cacheFile, media.id+"cache.jpg");
        if (file.exists()) {
            file.delete();
        }

        try {
            file.createNewFile();
            file.setWritable(true);

            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            if (isMini) {
                out.write(media.dataMini);

                String miniPath = media.photoPath.replace(".", "_min.");

            } else {
                out.write(media.data);
            }
            out.flush();
            out.close();

        } catch (IOException e) {
            // A write failure reports an error and returns before any upload is queued.
            mOnOSSAndOBSListener.onFailure("文件错误：" + e.getMessage());
            return;
        }


        TransferUtility transferUtility = AWSUtil.getTransferUtility(mContext);
        transferUtility.upload(Constants.BUCKET_NAME, media.photoPath, file, CannedAccessControlList.PublicRead);

        List<TransferObserver> transferObservers = AWSUtil.getTransferUtility(mContext)
                .getTransfersWithType(TransferType.UPLOAD);

        TransferListener listener = new UploadListener();
        for (TransferObserver transferObserver : transferObservers) {
            if (TransferState.WAITING.equals(transferObserver.getState())
                    || TransferState.WAITING_FOR_NETWORK.equals(transferObserver.getState())
                    || TransferState.IN_PROGRESS.equals(transferObserver.getState())) {
                transferObserver.setTransferListener(listener);
            }
        }

    }

    /**
     * Synchronous upload of a local file. The type code sets the content type: 1 image, 2 video, 3
     * audio; any other value leaves it unset.
     */
    private void putOBSFile(String localPath, String servePath, int type) {

        try {
            com.obs.services.model.ObjectMetadata metadata = new com.obs.services.model.ObjectMetadata();
            //判断文件类型
            if (type == 3) {
                metadata.setContentType("audio/mp3");
            } else if (type == 2) {
                metadata.setContentType("video/mpeg4");
                metadata.setContentType("video/mp4");
            } else if (type == 1) {
                metadata.setContentType("application/x-jpg");
            }
            obsClient.putObject(mApplyOss.bucket, servePath, new File(localPath), metadata);

            mOnOSSAndOBSListener.onSuccess();
        } catch (ObsException e) {
            // Uses the same client-rebuild recovery as putOBSByte, but reports getMessage instead
            // of the error message from the service.
            if (obsClient != null) {
                try {
                    obsClient.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                createObsClient();
            }
            e.printStackTrace();
            mOnOSSAndOBSListener.onFailure(e.getMessage() + " response code :"
                    + e.getResponseCode());

        }
    }


    /**
     * After OSS reports success, the upload is checked once more before success is reported. The
     * object URL is built by getFullServerPath and exchanged through getTempUrl for a temporary
     * URL, and success is reported only if FileUtil.existHttpPath accepts that URL. A null
     * temporary URL or a rejected one is reported as a failure.
     */
    private void putOSSFile(String localPath, final String servePath, int type) {
        //构造上传请求。
        final com.alibaba.sdk.android.oss.model.PutObjectRequest request = new com.alibaba.sdk.android.oss.model.PutObjectRequest(mApplyOss.bucket, servePath, localPath);
        com.alibaba.sdk.android.oss.model.ObjectMetadata meta = new com.alibaba.sdk.android.oss.model.ObjectMetadata();
        if (type == 3) {
            meta.setContentType("audio/mp3");
        } else if (type == 2) {
            meta.setContentType("video/mpeg4");
            meta.setContentType("video/mp4");
        } else if (type == 1) {
            meta.setContentType("application/x-jpg");
        }
        request.setMetadata(meta);


        ossTask = ossClient.asyncPutObject(request, new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<com.alibaba.sdk.android.oss.model.PutObjectRequest, com.alibaba.sdk.android.oss.model.PutObjectResult>() {
            @Override
            public void onSuccess(com.alibaba.sdk.android.oss.model.PutObjectRequest request, com.alibaba.sdk.android.oss.model.PutObjectResult result) {
                String fullServerPath = getFullServerPath(mApplyOss, servePath);
                String tempUrl = getTempUrl(fullServerPath);
                // Checked after the blocking lookups, so if uploadFinish clears the listener in
                // the meantime, nothing is reported.
                if (mOnOSSAndOBSListener == null) {
                    return;
                }
                if (!TextUtils.isEmpty(tempUrl) && FileUtil.existHttpPath(tempUrl)) {
                    mOnOSSAndOBSListener.onSuccess();
                } else {
                    mOnOSSAndOBSListener.onFailure("云端文件不存在！");
                }
            }

            @Override
            public void onFailure(com.alibaba.sdk.android.oss.model.PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                String info = "";
                if (clientException != null) {
                    info = clientException.getMessage().toString();
                }

                if (mOnOSSAndOBSListener != null) {
                    mOnOSSAndOBSListener.onFailure(info);
                }
            }
        });
    }

    /**
     * Queues the file with the S3 transfer utility under servePath with public-read access and
     * returns at once. The outcome arrives later through UploadListener.
     */
    private void putTransFile(String localPath, String servePath, int type) {
        //构造上传请求。
        final File file = new File(localPath);
        // A missing local file fails immediately without contacting S3.
        if (!file.exists()) {
            mOnOSSAndOBSListener.onFailure("文件错误：无图片");
            return;
        }

        ObjectMetadata myObjectMetadata = new ObjectMetadata();
        if (type == 3) {
            myObjectMetadata.setContentType("audio/mp3");
        } else if (type == 2) {
            myObjectMetadata.setContentType("video/mpeg4");
            myObjectMetadata.setContentType("video/mp4");
        } else if (type == 1) {
            myObjectMetadata.setContentType("application/x-jpg");
        }
        TransferUtility transferUtility = AWSUtil.getTransferUtility(mContext);
        TransferObserver observer = transferUtility.upload(Constants.BUCKET_NAME, servePath, file, myObjectMetadata, CannedAccessControlList.PublicRead);

        observer.setTransferListener(new UploadListener());

    }

    /**
     * For OSS this returns before the upload ends; the OBS and S3 byte paths return only after the
     * upload finishes.
     */
    public void putByte(MissionMedia media, boolean isMini) {
        if (HUA_WEI == mApplyOss.type) {
            putOBSByte(media, isMini);
        } else if (A_LI == mApplyOss.type) {
            putOSSByte(media, isMini);
        } else if (AMS_S3 == mApplyOss.type) {
            putAWSByte(media, isMini);
        }
    }

    /**
     * OBS uploads finish before this returns; OSS and S3 uploads are still running when it
     * returns.
     */
    public void putFile(String localPath, String servePath, int type) {
        Log.i("haha", "putFile: "+localPath+", "+servePath);
        if (HUA_WEI == mApplyOss.type) {
            putOBSFile(localPath, servePath, type);
        } else if (A_LI == mApplyOss.type) {
            putOSSFile(localPath, servePath, type);
        } else if (AMS_S3 == mApplyOss.type) {
            putTransFile(localPath, servePath, type);
        }
    }


    /**
     * Relays transfer-utility events to this object's two listeners. Only COMPLETED yields
     * success; other states such as FAILED or CANCELED produce no outcome unless onError also
     * fires.
     */
    private class UploadListener implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            Log.e("OSSAndOBS", "Error during upload: " + id, e);
            if(mOnOSSAndOBSListener != null){
                mOnOSSAndOBSListener.onFailure(e.getMessage());
            }
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
            Log.d("OSSAndOBS", String.format("onProgressChanged: %d, total: %d, current: %d",
                    id, total, current));

            if(onOSSAndOBSProgressChangedListener != null){
                onOSSAndOBSProgressChangedListener.onProgressChanged(current, total);
            }
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            Log.d("OSSAndOBS", "onStateChanged: " + id + ", " + newState);
            if(TransferState.COMPLETED.equals(newState)){
                if(mOnOSSAndOBSListener != null){
                    mOnOSSAndOBSListener.onSuccess();
                }
            }
        }
    }


    /**
     * Asks the application server at SurveyLogic's URL prefix to turn a plain object URL into a
     * temporary one, sending the session cookie stored for that prefix. It blocks, with 10-second
     * connect and read timeouts. The data field is returned only when the HTTP code is 200 and the
     * JSON status equals OK, ignoring case. Any other response, a missing field or any exception
     * returns null.
     */
    private String getTempUrl(String url) {

        // Uri.encode percent-encodes the slashes and query characters of the source URL, so it
        // travels as one parameter value.
        String tmpurl = SurveyLogic.getUrlPrefix()
                + "/tempUrl/getUrl.action"
                + "?sourceUrl=" + Uri.encode(url);

        try {
            //请求地址。
            URL strurl = new URL(tmpurl);

            HttpURLConnection con = null;

            //建立连接。
            con = (HttpURLConnection) strurl.openConnection();

            String session = "";
            // With no stored session for the prefix, the Cookie header is sent empty.
            if (SurveyLogic.MAP_SESSION.containsKey(SurveyLogic.getUrlPrefix())) {
                session = SurveyLogic.MAP_SESSION.get(SurveyLogic.getUrlPrefix());
            }

            setNonce(con, session);

            con.setRequestProperty("Cookie", session);

            con.setRequestMethod("GET");
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setDoInput(true);

            con.connect();

            int code = con.getResponseCode();
            if (code == 200) {
                // 打开输入输出流
                InputStream input = con.getInputStream();

                BufferedReader buffer = new BufferedReader(new InputStreamReader(input, "utf-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = buffer.readLine()) != null) {
                    sb.append(line);
                }

                buffer.close();


                con.disconnect();
                JSONObject obj = new JSONObject(sb.toString());

                String rt = obj.getString("status");


                if (rt.equalsIgnoreCase("OK")) {
                    return obj.getString("data");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private boolean setNonce(HttpURLConnection con, String session) {
        return true;
    }
}
