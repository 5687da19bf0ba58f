/*
 * Uploads a list of media files to cloud storage one at a time. It first asks the app's survey
 * logic for storage credentials and builds an OSSAndOBS uploader from them. It then uploads the
 * file at index ossFileNumber, and starts the next file only from the success listener or after
 * skipping a missing file. The index, the size counters, the uploader and the m_media copy are
 * fields of the single shared instance, so a second uploadMediaFiles call resets them even while a
 * batch is running.
 */
package com.garralin.cloudquery_leader.iquery;

import android.content.Context;
import android.util.Log;

import com.garralin.cloudquery_leader.app.OSSAndOBS;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.FileUtil;

import java.io.File;
import java.util.List;

public class IQueryUploadManager {
    private static IQueryUploadManager mInstance;
    private int ossFileNumber = 0;
    /**
     * Size counter that starts at 10240. uploadMediaFiles adds each media size times 1024, so
     * files of size 3 and 5 give 10240 + 3072 + 5120 = 18432.
     */
    private int ossTotalSize = 1024 * 10;
    private int ossCurrentSize = 0;

    private OSSAndOBS ossAndOBS;
    private final Media m_media =  new Media();

    private IQueryUploadManager() {
    }

    /**
     * Creates the instance lazily; the inner second null check stops two threads that both passed
     * the first check from each creating one.
     */
    public static IQueryUploadManager getInstance() {
        if (mInstance == null) {
            synchronized (IQueryUploadManager.class) {
                if (mInstance == null) {
                    mInstance = new IQueryUploadManager();
                }
            }
        }
        return mInstance;
    }

    public void uploadMediaFiles(Context context, SurveyApp app, List<Media> listMedia, UploadCallback<Media> callback) {

        com.garralin.cloudquery_leader.app.PubDef.ApplyOss oss = new com.garralin.cloudquery_leader.app.PubDef.ApplyOss();
        StringBuffer errMsg = new StringBuffer();
        // getapplyOSS fills oss and errMsg. On false, only getOssFail is reported and nothing is
        // uploaded.
        if (!app.getSurveyLogic().getapplyOSS(oss, errMsg)) {
            if(callback != null) callback.getOssFail(errMsg.toString());
            return;
        }

        // Each batch gets a fresh uploader and zeroed counters, so progress always starts from the
        // first list element.
        ossAndOBS = new OSSAndOBS(context, oss);
        ossFileNumber = 0;
        ossTotalSize = 1024 * 10;
        ossCurrentSize = 0;
        for (int i = 0; i < listMedia.size(); i++)
            ossTotalSize += (int) listMedia.get(i).getMediaSize() * 1024;

        // An empty list uploads nothing and triggers no callback at all.
        if (listMedia.size() > 0) {
            UploadFileOss(listMedia, callback);
        }
    }

    /**
     * Uploads the element at ossFileNumber, which must be below listMedia.size(). Later files are
     * started by recursive calls from the listener or the missing-file branch, so one call walks
     * the whole list.
     */
    private void UploadFileOss(List<Media> listMedia, UploadCallback<Media> callback) {
        // The current item's fields are copied into the shared m_media, which onSuccess still
        // reads for the size before the next call overwrites it.
        m_media.setId(listMedia.get(ossFileNumber).getId());
        m_media.setType(listMedia.get(ossFileNumber).getType());
        m_media.setServerpath(listMedia.get(ossFileNumber).getServerpath());
        m_media.setLocalPath(listMedia.get(ossFileNumber).getLocalPath());
        m_media.setMediaSize(listMedia.get(ossFileNumber).getMediaSize());

        // The listener on the one uploader is replaced for each file, so callbacks always refer to
        // the current ossFileNumber.
        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
            @Override
            public void onSuccess() {
                Log.d("obs", "onSuccess");
                if (ossAndOBS != null) {
                    listMedia.get(ossFileNumber).setFullServerPath(ossAndOBS.getApplyOss());
                    if(callback != null) callback.uploadSuc(listMedia.get(ossFileNumber), null);
                }
                ossFileNumber++;
                // The index is advanced before the next call, and m_media still describes the
                // just-finished file here because it is refilled only inside that next call.
                ossCurrentSize = ossCurrentSize + (int) m_media.getMediaSize() * 1024;

                if (ossFileNumber < listMedia.size()) {
                    UploadFileOss(listMedia, callback);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                if (callback != null) {
                    callback.uploadFail("多媒体文件提交云盘失败："+errorMessage);
                }
            }
        });

        File file = new File(m_media.getLocalPath());
        if (file.exists()) {
            String path =  m_media.getLocalPath();
            //解密
            if(m_media.unzip()) {
                path = PubDef.HIDE_TEMP_DIR + File.separator + FileUtil.getFileName(m_media.getLocalPath());

                if (m_media.isPhonePhoto()) {
                    path+=".jpg";
                } else if (m_media.isPhoneVideo()) {
                    path+=".mp4";
                }
            }
            ossAndOBS.putFile(path, m_media.getServerpath(), m_media.getType());
        } else {
            // A missing local file is skipped with uploadFail("media file not exist") and the next
            // file is tried, so one batch can report several failures.
            ossFileNumber++;
            if (callback != null) {
                callback.uploadFail("media file not exist");
            }
            if (ossFileNumber < listMedia.size()) {
                UploadFileOss(listMedia, callback);
            }
        }
    }
}
