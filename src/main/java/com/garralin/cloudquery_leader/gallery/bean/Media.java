/*
 * Holds the metadata of one gallery item (photo, video, audio or other `TYPE_` code) and works on
 * the local file it points to. The `is...` predicates combine `type`, `deviceSource`, `isCloud`
 * and `isApplied` to classify the item, and `isTampered` relies on that split. `compressAndZip`
 * writes a thumbnail, packs a phone photo or video into a password-protected zip and repoints
 * `localPath` at it. `unzip`, `isTampered` and `getBigPhoneVideoPath` later extract into
 * `PubDef.HIDE_TEMP_DIR` and rebuild the extracted file name from `localPath` plus ".jpg" or
 * ".mp4". The class also signs check codes, computes cover-range polygons and their overlap,
 * builds several JSON shapes for the server and writes shooting data into the image's EXIF.
 */
package com.garralin.cloudquery_leader.gallery.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.Constant_SharedPreference;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.CompressUtil;
import com.garralin.cloudquery_leader.util.DoubleUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.ImgCompressUtil;
import com.garralin.cloudquery_leader.util.LonLatUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import com.garralin.cloudquery_leader.wyjz.util.KeyUtil;
import com.vividsolutions.jts.geom.Geometry;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.lingala.zip4j.exception.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

import net.lingala.zip4j.ZipFile;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

import com.garralin.cloudquery_leader.util.checkcodealgorithm.SM3Utils;

import java.math.BigInteger;

public class Media implements Serializable {

    /**
     * Item kind codes. `TYPE_PHOTO` and `TYPE_VIDEO` mean phone or plane media depending on
     * `deviceSource`, while `TYPE_2DFLY` and `TYPE_PLANE_VEDIO` count as plane media only when
     * `deviceSource` is not `SOURCE_PLANE`; see `isPlanePhoto` and `isPlaneVideo`.
     */
    public static final int TYPE_PHOTO=1;
    public static final int TYPE_VIDEO=2;
    public static final int TYPE_AUDIO=3;
    public static final int TYPE_3DTITLE=4;
    public static final int TYPE_2DFLY=5;
    public static final int TYPE_SCREENSHOT=6;
    public static final int TYPE_PLANE_VEDIO=7;
    /**
     * Values for `deviceSource`; the predicates only test for `SOURCE_PLANE`, so any other value
     * is treated like `SOURCE_PHONE`.
     */
    public static final int SOURCE_PHONE = 0;//手机
    public static final int SOURCE_PLANE = 1;//飞机

    /**
     * 本地准备下载 初始状态
     */
    public static final int _3DSTATE_NODOWN=99;
    /**
     * 等待下载 已下载完
     */
    public static final int _3DSTATE_DODOWN=97;
    /**
     * 等待下载 下载中
     */
    public static final int _3DSTATE_DOWNLOING=98;
    /**
     * 暂停下载 下载中
     */
    public static final int _3DSTATE_PASUE=91;
    /**
     * 下载中 下载失败
     */
    public static final int _3DSTATE_DOWNLOAD_ERROR=92;
    /**
     * 等待解压 解压中
     */
    public static final int _3DSTATE_UNZIP=96;
    /**
     * 解压中 解压失败
     */
    public static final int _3DSTATE_UNZIPERROR=93;
    /**
     * 解压中 解压成功
     */
    public static final int _3DSTATE_UNZIPED=94;
    /**
     * 下载3D数据解压过程中状态表示
     */
    public static final int _3DSTATE_UNZIPING=95;
    public static final int F_TYPE_TYPE_DEFAULT = 0;
    public static final int F_TYPE_TYPE_ZZQ = 101;
    public static final int F_TYPE_TYPE_ZZH = 102;
    public static final int F_TYPE_TYPE_FW = 201;//方位图
    public static final int F_TYPE_TYPE_ZDFT = 202;//站点方位图
    public static final int F_TYPE_TYPE_FWFT = 203;//方位飞拓图
    public static final int F_TYPE_TYPE_ZS = 204;//证书
    public static final int F_TYPE_TYPE_SFZ = 205;//身份证

    public static final int VERIRY_SUCCESS = 1;
    public static final int VERIRY_FAIL = 2;

    /**
     * One of the `TYPE_` codes; read together with `deviceSource` by every `is...Photo` and
     * `is...Video` predicate.
     */
    private int type;
    private String id="";
    private String galleryOrDailyTaskId="";
    private double lat;
    private double lon;
    private double altitude;//高程
    private double yuntai;//云台高度
    private double takeOffAltitude;//起飞海拔高
    private double takeOffRelHeight;//起飞相对高
    private double takeOffLat;//起飞纬度
    private double takeOffLon;//起飞经度
    private String azimuth = "";
    private String pitch = "";
    private String shape = "";//相对照片的大小比例
    private String videorecord="";//视频快正照片
    /**
     * May be a bare storage key or a full URL: `setFullServerPath` turns a key into a URL, and
     * `getServerPathWithoutKey` cuts off a query string.
     */
    private String serverpath="" ;//上传文件（视频，照片，音频）的服务器存储路径（包含时间串）
    private int timeLength;
    private double mediaSize;
    private String fileId="";//fid
    private String downloadUrl="";
    /**
     * Capture time as a string of epoch milliseconds: `isTampered` and `calCheckCodeOld` parse it
     * with `StringUtil.getLong`, while `calCheckCode(String)` sends it unchanged.
     */
    private String time = "";
    private boolean isMark;
    private boolean isSelected;
    private boolean isStart;
    /**
     * 文件路径
     */
    private String localPath="";
    /**
     * 文件存储类型
     */
    private int typeType;

    private int dimWidth;
    private int dimHeight;
    private int focusLength_35mm;
    private double focusLength;


    private int f_fjlx = 0;//文件用途（0：调查照片，其他用于不同场景）
    private String f_pstz = "J";//配赏台账名称（调查阶段无需配赏台账）
    /**
     * Built from the double 1.7, so it holds that double's exact binary expansion rather than 1.7;
     * `getMediaJson` rounds it to "1.70" and `writeIntoExif` writes it as "170/100".
     */
    private BigDecimal f_xdgd = new BigDecimal(1.7);//相对高度
    /**
     * First component of the comma-joined source string that `calCheckCodeOld` hashes and signs.
     */
    private String f_sm3="";//哈希散列
    private int f_psfyj = 0;// 配赏风压机
    private int f_psjd = 0;  //配赏角度
    private int f_pshgj = 0;
    private int f_width = 0;//像素宽度
    private int f_height = 0; //像素高度
    private String f_psry = "";//配赏人员
    private String f_spkzxx = "";//视频扩展信息
    private String f_pssj = "";//配赏时间
    private String f_modify_info = "";//用于照片修改信息 记录，服务端做相互拷贝操作辅助使用
    /**
     * Has no initializer and may stay null. `getMediaJson` then drops the key, and `writeIntoExif`
     * uses 0 in `MakerNote`.
     */
    private BigDecimal f_jdgd;
    /**
     * May be null. `getMediaJson` then sends "", and `writeIntoExif` writes "4" as
     * `FocalLengthIn35mmFilm`.
     */
    private BigDecimal f_psjj;

    /**
     * Kept as text and parsed to a float, then rounded to an integer, by
     * `getShareJsonString(Context)`; unparsable text becomes 0.
     */
    private String roll="";//roll值
    /**
     * WKT polygon text from `calAndSetCoverRange`; `calCoverRatio` fills it lazily when empty.
     */
    private String  coverRange = "";
    private String  psfyj = "";//风压机
    private String psry="";//配赏人员
    private String xdgd="";//相对高度
    /**
     * Decides whether `TYPE_PHOTO` and `TYPE_VIDEO` count as phone or plane media.
     */
    private int deviceSource=0;//文件所属设备 SOURCE_PHONE表示手机 SOURCE_PLANE表示飞机
    private VideoLocation videoLocation;
    /**
     * `isCloud` and `isApplied` both exclude an item from the local plane predicates, and either
     * one makes `needCloudTag` true.
     */
    private boolean isCloud=false;//是否是云端图片
    private boolean isApplied=false;//是否是已申请图片
    private String flyViewUrl="";//飞拓视图需要的url
    private String flyViewUrlSign="";//飞拓视图 签名串
    private String flyFormat="";
    private boolean isFlyNeedProgrees;//飞拓视图是否需要进度条显示 单目仰视不需要 负责都需要

    private String rname="";//产生图片的人名 为了多人区分显示
    private boolean isAttachments=false;//是否属于附件
    private String qkldm = "";//权块代码
    private double jdgd = 0.0;//井深高程，可用于地表塌陷
    /**
     * No initializer, so it may be null; `getShareJsonString(Context)` sends the preference value
     * "certcode" instead of this field.
     */
    private String zsdm;
    private String f_zsdm="";
    /**
     * 哈希散列
     */
    private String hash;
    /**
     * 哈希散列sm3
     */
    private String hash_sm3;
    /**
     * 校验码
     */
    @JSONField(serialize = false)
    private String checkCode="";
    /**
     * Per-instance trace buffer, cleared at the start of each `isTampered` call, so it only holds
     * the steps of the latest call.
     */
    private final StringBuilder sb = new StringBuilder();


    /**
     * 倾角
     */
    private double am = 0.0;
    private double an = 0.0;

    private int adjustment = 0;


    /**
     * 三维打开数据内存显示滞留动态变量
     */
    private double _3DtotalSize;
    /**
     * 下载量
     */
    private double _3DdownSize;
    /**
     * 源url
     */
    private String _3DdownLoadUrl;
    /**
     * 解压路径
     */
    private String _3dUnzipPath;
    /**
     * 解压状态
     */
    private int _3DzipState;

    /**
     * 下载 解压 显示状态
     */
    private int _3DdataLoadState;

    /**
     * Switches `writeIntoExif` between writing only `UserComment` (true) and writing GPS,
     * `Artist`, `MakerNote` and the other tags (false).
     */
    public void setAttachments(boolean isAttachments) {
        this.isAttachments = isAttachments;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    public String getFileId() {
        return fileId;
    }
    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getServerpath() {
        return serverpath;
    }

    public void setServerpath(String serverpath) {
        this.serverpath = serverpath;
    }

    /**
     * A plane-sourced item is never a phone video; otherwise only `TYPE_VIDEO` counts, so
     * `TYPE_PLANE_VEDIO` from the phone source returns false.
     */
    public boolean isPhoneVideo(){
        if (deviceSource == SOURCE_PLANE){
            return false;
        }
        return type == TYPE_VIDEO;
    }
    public boolean isPhonePhoto(){
        if (deviceSource == SOURCE_PLANE){
            return false;
        }
        return type == TYPE_PHOTO;
    }
    /**
     * Example: `deviceSource`=`SOURCE_PLANE`, `type`=`TYPE_PHOTO` gives true;
     * `deviceSource`=`SOURCE_PHONE`, `type`=`TYPE_2DFLY` gives true; `SOURCE_PLANE` with
     * `TYPE_2DFLY` gives false.
     */
    public boolean isPlanePhoto(){
        if (deviceSource == SOURCE_PLANE){
            return type == TYPE_PHOTO;
        }
        return type == TYPE_2DFLY;
    }
    /**
     * 是否是本地飞机照片
     * @return
     */
    public boolean isLocalPlanePhoto(){
        // A plane photo is local only when it is neither cloud nor applied; such items are the
        // only plane photos `isTampered` checks.
        return isPlanePhoto() && !isCloud() && !isApplied();
    }
    /**
     * 是否是飞机视频
     * @return
     */
    public boolean isPlaneVideo(){
        // Same split as `isPlanePhoto`: `TYPE_VIDEO` from the plane source, or `TYPE_PLANE_VEDIO`
        // from any other source.
        if (deviceSource == SOURCE_PLANE){
            return type == TYPE_VIDEO;
        }
        return type == TYPE_PLANE_VEDIO;
    }
    /**
     * 是否是本地飞机视频
     * @return
     */
    public boolean isLocalPlaneVideo(){
        return isPlaneVideo() && !isCloud() && !isApplied();
    }
    /**
     * Audio, photos and `TYPE_3DTITLE` are never videos here, whatever their source.
     */
    public boolean isVideo(){
        return isPlaneVideo() || isPhoneVideo();
    }
    public boolean isCloud() {
        return isCloud;
    }

    public void setCloud(boolean cloud) {
        isCloud = cloud;
    }

    public int getDeviceSource() {
        return deviceSource;
    }

    public void setDeviceSource(int deviceSource) {
        this.deviceSource = deviceSource;
    }

    public boolean isApplied() {
        return isApplied;
    }

    public void setApplied(boolean applied) {
        isApplied = applied;
    }

    public String getFlyViewUrl() {
        return flyViewUrl;
    }

    public void setFlyViewUrl(String flyViewUrl) {
        this.flyViewUrl = flyViewUrl;
    }

    public String getFlyViewUrlSign() {
        return flyViewUrlSign;
    }

    public void setFlyViewUrlSign(String flyViewUrlSign) {
        this.flyViewUrlSign = flyViewUrlSign;
    }

    public String getFlyFormat() {
        return flyFormat;
    }

    public void setFlyFormat(String flyFormat) {
        this.flyFormat = flyFormat;
    }

    public boolean isFlyNeedProgrees() {
        return isFlyNeedProgrees;
    }

    public void setFlyNeedProgrees(boolean flyNeedProgrees) {
        isFlyNeedProgrees = flyNeedProgrees;
    }

    public String getPsxzqdm() {
        return psxzqdm;
    }

    public void setPsxzqdm(String psxzqdm) {
        this.psxzqdm = psxzqdm;
    }

    /**
     * Field declared between accessors; it starts as "" and is only read and written through
     * `getPsxzqdm` and `setPsxzqdm`.
     */
    private String psxzqdm = "";
    public String getPsfyj() {
        return psfyj;
    }

    public void setPsfyj(String psfyj) {
        this.psfyj = psfyj;
    }
    public String getPsry() {
        return psry;
    }

    public void setPsry(String psry) {
        this.psry = psry;
    }

    public String getXdgd() {
        return xdgd;
    }

    public void setXdgd(String xdgd) {
        this.xdgd = xdgd;
    }

    public String getCoverRange() {
        return coverRange;
    }

    public void setCoverRange(String coverRange) {
        this.coverRange = coverRange;
    }

    public double getFocusLength() {
        return focusLength;
    }

    public void setFocusLength(double focusLength) {
        this.focusLength = focusLength;
    }

    public int getFocusLength_35mm() {
        return focusLength_35mm;
    }

    public void setFocusLength_35mm(int focusLength_35mm) {
        this.focusLength_35mm = focusLength_35mm;
    }

    public int getTypeType() {
        return typeType;
    }

    public void setTypeType(int typeType) {
        this.typeType = typeType;
    }

    public String getRoll() {
        return roll;
    }

    public void setRoll(String roll) {
        this.roll = roll;
    }

    public int getDimWidth() {
        return dimWidth;
    }

    public void setDimWidth(int dimWidth) {
        this.dimWidth = dimWidth;
    }

    public int getDimHeight() {
        return dimHeight;
    }

    public void setDimHeight(int dimHeight) {
        this.dimHeight = dimHeight;
    }
    public String getQkldm() {
        return qkldm;
    }

    public void setQkldm(String dkdm) {
        this.qkldm = dkdm;
    }

    public String getZsdm() {
        return zsdm;
    }

    public void setZsdm(String zsdm) {
        this.zsdm = zsdm;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }


    /**
     * Convenience form that passes `checkExif` as false.
     */
    public boolean isTampered(Context context, boolean isUnzipped, StringBuffer matchResult) {
        return isTampered(context, false, isUnzipped, matchResult);
    }

    /**
     * Returns true when the local file no longer matches `hash_sm3`. Only phone media, local plane
     * media and audio with a non-empty `localPath` are checked, and a missing file counts as
     * untampered. With `isUnzipped` true, the caller must already have extracted the archive into
     * `HIDE_TEMP_DIR`. Otherwise a zip is extracted here, and a plain file is hashed in place.
     */
    public boolean isTampered(Context context, boolean checkExif, boolean isUnzipped, StringBuffer matchResult) {
        // Both buffers are cleared first, so `matchResult` reports only this call: empty when
        // untampered, "hxz" on a hash mismatch.
        matchResult.setLength(0);
        sb.setLength(0);

        if ((isPhonePhoto() || isPhoneVideo() || isLocalPlanePhoto() || isLocalPlaneVideo() || type == TYPE_AUDIO)
                && !TextUtils.isEmpty(getLocalPath())) {
            long checkTime = Constant_SharedPreference.getMediaCheckTime(context);

            File file = new File(getLocalPath());
            if (file.exists()) {
                sb.append("isTampered start: ").append(id);
                // Skips hashing when both the file's modification time and the recorded capture
                // time are older than the stored check time. Example: check time 1000, file
                // modified at 900, `time` "950" gives untampered without reading the file; a file
                // modified at 1200 is hashed.
                if (file.lastModified() < checkTime && StringUtil.getLong(time) < checkTime) {
                    sb.append("isTampered : lastModifyTime");
                    return false;
                }
                String filePath;
                if (isUnzipped) {
                    // 已解压过，直接检测临时目录中的文件
                    filePath = PubDef.HIDE_TEMP_DIR + File.separator + FileUtil.getFileName(getLocalPath());
                    // Only phone photos and videos get a suffix; plane media and audio are looked
                    // up under the bare file name of `localPath`.
                    if (isPhonePhoto()) {
                        filePath += ".jpg";
                    } else if (isPhoneVideo()) {
                        filePath += ".mp4";
                    }
                    // A missing extracted copy is reported as untampered, not as an error.
                    if (!FileUtil.isFileExist(filePath)) {
                        return false;
                    }
                    sb.append("isTampered  isUnZiped ");
                } else {
                    if (isZipFile()) {
                        sb.append("isTampered  isZipFile ");
                        // Extraction writes into `HIDE_TEMP_DIR`; the expected name mirrors how
                        // `compressAndZip` drops the suffix before zipping.
                        if (unzip()) {
                            sb.append("isTampered  unziped ");
                            String realPath = PubDef.HIDE_TEMP_DIR + File.separator + FileUtil.getFileName(getLocalPath());
                            if (isPhonePhoto()) {
                                realPath += ".jpg";
                            } else if (isPhoneVideo()) {
                                realPath += ".mp4";
                            }
                            if (FileUtil.isFileExist(realPath)) {
                                return checkSm3AndExif(realPath, context, checkExif, matchResult);
                            }
                            return false;
                        }
                        // A file that is a valid zip but cannot be extracted is reported as
                        // tampered.
                        return true;
                    }
                    // Not a zip, so the file at `localPath` itself is hashed.
                    filePath = getLocalPath();
                }
                return checkSm3AndExif(filePath, context, checkExif, matchResult);
            }
        }
        return false;
    }

    /**
     * Hashes the file with `SM3Utils` and compares it with `hash_sm3`. Equal gives false with an
     * empty `matchResult`. A read failure (IOException) also gives false. Any mismatch, including
     * a null stored or computed hash, appends "hxz" and gives true.
     */
    public boolean checkSm3AndExif(String filePath, Context context, boolean checkExif, StringBuffer matchResult) {
        matchResult.setLength(0);
        String sm3;
        try {
            sm3 = SM3Utils.getFileSM3(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // A null `hash_sm3` never equals, so an item without a stored hash is always reported as
        // tampered once its file is hashed.
        if (sm3 != null && sm3.equals(hash_sm3)) {
            return false;
        }
        matchResult.append("hxz");
        Log.d("mediatest","checkSm3AndExif hxz不一致 "+filePath );
        return true;
    }
    /**
     * False when there is no `ExifInterface` or the tag is absent; otherwise an exact string
     * comparison.
     */
    private static boolean isExifInfoEqual(ExifInterface exifInterface, String tag, String value) {
        if (exifInterface != null){
            String exif = exifInterface.getAttribute(tag);
            return exif != null && exif.equals(value);
        }
        return false;
    }

    /**
     * Reads `UserComment` as a JSON object, which `writeIntoExif` fills with this object's
     * fastjson form. Returns null when the comment is empty, not JSON, lacks the key, or holds a
     * value `getDouble` cannot convert.
     */
    private Double getUserCommentDouble(ExifInterface exifInterface, String key) {
        if (exifInterface == null) {
            return null;
        }
        String userComment = exifInterface.getAttribute("UserComment");
        if (TextUtils.isEmpty(userComment)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(userComment);
            if (!jsonObject.has(key)) {
                return null;
            }
            return jsonObject.getDouble(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same lookup as `getUserCommentDouble`; `getString` also returns non-string values converted
     * to text, and problems give null.
     */
    private String getUserCommentString(ExifInterface exifInterface, String key) {
        if (exifInterface == null) {
            return null;
        }
        String userComment = exifInterface.getAttribute("UserComment");
        if (TextUtils.isEmpty(userComment)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(userComment);
            if (!jsonObject.has(key)) {
                return null;
            }
            return jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Builds the comma-joined source string and hashes it with SM3. It then signs the UTF-8 bytes
     * of the hex digest with SM2 on the curve sm2p256v1, using `Common.FruitPrivateKey` read as a
     * hex number. The signature is returned as uppercase hex, or null if any step throws.
     */
    private String calCheckCodeOld(Context context){
//        jym 规则：
//        sm3(f_sm3,拍摄时间,经度,纬度,风压机刻度，方位角，相机高度，psry，zsdm) 后用私钥签名
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // US symbols force a dot separator, and the pattern keeps at most 7 decimals with no
        // trailing zeros: 116.4 gives "116.4", 116.12345678 gives "116.1234568".
        DecimalFormat decimalFormat = new DecimalFormat("#.#######", DecimalFormatSymbols.getInstance(Locale.US));
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        String psry = (String) SharedPrefrencesUtil.getData(context, "user", "rname", "");
        StringBuilder builder = new StringBuilder();
        builder.append(f_sm3);
        builder.append(",");
        // `time` is parsed as epoch milliseconds and formatted in the device's default time zone.
        builder.append(simpleDateFormat.format(new Date(StringUtil.getLong(time))));
        builder.append(",");
        builder.append(decimalFormat.format(lon));
        builder.append(",");
        builder.append(decimalFormat.format(lat));
        builder.append(",");
        builder.append(getF_psfyj());
        builder.append(",");
        // Azimuth text is parsed as a float and rounded to a whole number: "123.5" gives 124, and
        // unparsable text gives 0.
        builder.append(Math.round(StringUtil.getFloat(azimuth, 0f)));
        builder.append(",");
        builder.append(getF_pshgj());
        builder.append(",");
        // This `psry` is the local value read from preferences ("user"/"rname"), which hides the
        // field of the same name.
        builder.append(psry);
        builder.append(",");
        builder.append(Common.ZSDM);
        Log.d("jymtest", "calCheckCode source: " + builder);
        String sm3 = SM3Utils.hashString(builder.toString());
        Log.d("jymtest", "calCheckCode sm3: " + sm3);
        try {
            // The signed input is the text of the hex digest, not the raw digest bytes.
            byte[] inbytes = sm3.getBytes(StandardCharsets.UTF_8);
            SM2Signer signer = new SM2Signer();
            signer.init(true, new ECPrivateKeyParameters(new BigInteger(Common.FruitPrivateKey, 16),//私钥
                    new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"))));
            signer.update(inbytes, 0, inbytes.length);
            String result = Hex.toHexString(signer.generateSignature()).toUpperCase();
            Log.d("jymtest", "calCheckCode result: " + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("jymtest", "calCheckCode error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the SM2 code only while `SurveyApp.openNewJYM` is false; otherwise returns null, so
     * `calAndSetCheckCode(Context)` then clears `checkCode`.
     */
    private String calCheckCode(Context context){
        if (!SurveyApp.openNewJYM){
            return calCheckCodeOld(context);
        }
        return null;
    }
    /**
     * Packs location, azimuth and time into a JSON object and lets `KeyUtil.getCheckCode` hash the
     * file at `localPath` together with that data into `sm3`. Example: lon 116.4 and azimuth "90"
     * are sent as "116.400000" and "90.00"; unparsable azimuth gives "0.00". A false result from
     * `KeyUtil` or any exception gives null.
     */
    public String calCheckCode(String privateKey){
        long startTime = System.currentTimeMillis();
        JSONObject data = new JSONObject();
        StringBuffer sm3 = new StringBuffer();
        try {
            // String.format with Locale.US always uses a dot as the decimal separator, whatever
            // the device setting, so KeyUtil can read the values back.
            data.put("longitude", String.format(Locale.US, "%.6f", lon));
            data.put("latitude", String.format(Locale.US, "%.6f", lat));
            data.put("azimuth", String.format(Locale.US, "%.2f", StringUtil.getDouble(azimuth, 0.0)));
            data.put("datetime", time);
            // Only `TYPE_VIDEO` adds `videorecord`, whatever `deviceSource` is, so
            // `TYPE_PLANE_VEDIO` items are signed without it.
            if (type == TYPE_VIDEO){
                data.put("videorecord", videorecord);
            }
            boolean result = KeyUtil.getCheckCode(privateKey, getLocalPath(), data, sm3, new StringBuffer());
            if (!result){
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        // Logs how long signing took, in milliseconds, together with the resulting code.
        Log.i("haha","calCheckCode: "+ (System.currentTimeMillis() - startTime)+"\n"+sm3);

        return sm3.toString();
    }

    /**
     * Overwrites `checkCode` even when the result is null.
     */
    public void calAndSetCheckCode(Context context){
        this.checkCode = calCheckCode(context);
    }
    /**
     * Overwrites `checkCode` even when signing fails and returns null.
     */
    public void calAndSetCheckCode(String  privateKey){
        this.checkCode = calCheckCode(privateKey);
    }

    /**
     * 根据配置的距离和角度计算拍摄覆盖范围
     */
    public void calAndSetCoverRange(Context context){
        // Distance and angle are read from preferences on every call, so a changed setting only
        // affects items recomputed afterwards.
        double distance = Constant_SharedPreference.getMediaConfigDistance(context);
        double angle = Constant_SharedPreference.getMediaConfigAngle(context);
        // Unparsable azimuth is treated as 0.0; the WKT result replaces any earlier `coverRange`.
        coverRange = LonLatUtil.calcCoverWkt(lon, lat, StringUtil.getDouble(azimuth, 0.0), distance, angle);
    }

    public void calAndSetShape(){
    }

    /**
     * 计算另一媒体的覆盖范围与本媒体覆盖范围的相交面积百分比
     */
    public double calCoverRatio(Context context, Media media){
        if (media == null){
            return 0.0;
        }
        // Side effect: the other item's `coverRange` is computed and stored on it when it was
        // empty.
        if (TextUtils.isEmpty(media.getCoverRange())){
            media.calAndSetCoverRange(context);
        }
        if (TextUtils.isEmpty(media.getCoverRange())){
            return 0.0;
        }
        Geometry otherGeometry = GeometryUtil.getJtsGeoFromWkt(media.getCoverRange());
        if (otherGeometry == null){
            return 0.0;
        }
        if (TextUtils.isEmpty(getCoverRange())){
            calAndSetCoverRange(context);
        }
        if (TextUtils.isEmpty(getCoverRange())){
            return 0.0;
        }
        Geometry selfGeometry = GeometryUtil.getJtsGeoFromWkt(getCoverRange());
        if (selfGeometry == null){
            return 0.0;
        }
        Geometry intersection = otherGeometry.intersection(selfGeometry);
        if (intersection == null){
            return 0.0;
        }
        double area = selfGeometry.getArea();
        // A degenerate polygon with zero area would otherwise cause a division by zero.
        if (area == 0.0){
            return 0.0;
        }
        return intersection.getArea() * 100.0 / area;
    }
    public int getF_pshgj() {
        return f_pshgj;
    }

    public void setF_pshgj(int f_pshgj) {
        this.f_pshgj = f_pshgj;
    }

    public String getF_pstz() {
        return f_pstz;
    }

    public void setF_pstz(String f_pstz) {
        this.f_pstz = f_pstz;
    }

    public BigDecimal getF_xdgd() {
        return f_xdgd;
    }

    public void setF_psfyj(int f_psfyj) {
        this.f_psfyj = f_psfyj;
    }

    public void setF_psjd(int f_psjd) {
        this.f_psjd = f_psjd;
    }

    public void setF_pssj(String f_pssj) {
        this.f_pssj = f_pssj;
    }

    public int getF_fjlx() {
        return f_fjlx;
    }

    public void setF_fjlx(int f_fjlx) {
        this.f_fjlx = f_fjlx;
    }

    /**
     * Only an existing, non-empty `localPath` is probed; zip4j's header check decides, and any
     * exception counts as not a zip.
     */
    public boolean isZipFile(){
        if (isLocalMediaValid()) {
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(getLocalPath());
                if (zipFile.isValidZipFile()){
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return false;
    }

    /**
     * 解压到临时目录
     */
    public boolean unzip() {
        long startTime = System.currentTimeMillis();
        if (isZipFile()){
            String targetDir = PubDef.HIDE_TEMP_DIR;
            try {
                // The password must match the one `compressAndZip` passes to `CompressUtil.zip`.
                CompressUtil.unzip(localPath, targetDir, "ZIP_PASSWORD_PLACEHOLDER");
                Log.d("ziptest","unzip time: "+(System.currentTimeMillis() - startTime));
                return true;
            } catch (ZipException e) {
                e.printStackTrace();
            }
        }
        Log.d("ziptest","unzip false time: "+(System.currentTimeMillis() - startTime));
        return false;
    }

    public String getF_sm3() {
        return f_sm3;
    }

    public void setF_sm3(String f_sm3) {
        this.f_sm3 = f_sm3;
    }

    public int getF_psfyj() {
        return f_psfyj;
    }

    /**
     * Excluded from fastjson output, so `writeIntoExif`'s JSON has no `localMediaValid` property.
     * A file whose size cannot be read counts as size 0 and therefore invalid.
     */
    @JSONField(serialize = false)
    public boolean isLocalMediaValid() {
        if (!TextUtils.isEmpty(getLocalPath()) && new File(getLocalPath()).exists()) {
            long fileSize;
            try {
                fileSize = FileUtil.getFileSize(getLocalPath());
            } catch (IOException e) {
                e.printStackTrace();
                fileSize = 0L;
            }
            return fileSize > 0;
        }
        return false;
    }
    /**
     * 生成缩略图并将文件加密压缩
     */
    public void compressAndZip() {
        if (isPhonePhoto() || isPhoneVideo()){
            File file = new File(localPath);
            Log.d("ziptest", "zip: " + localPath);
            // The ".media" check keeps this in step with `getThumbPath`, which returns null for
            // other paths.
            if (file.exists() && localPath.contains(".media")) {
                String thumbPath = getThumbPath();
                if (isPhoneVideo()) {
                    // 视频生成缩略图
                    Bitmap bitmap = ImageUtil.getVideoThumbnail(localPath);
                    if (bitmap != null) {
                        ImageUtil.getFile(bitmap, thumbPath);
                    }
                } else {
                    // 照片压缩，生成缩略图
                    String newPath = ImgCompressUtil.compressImage(localPath, thumbPath, 100, 256);
                    localPath.equals(newPath);
                }
                String dirPath = file.getParent();
                String fileName = FileUtil.getFileNameWithoutSuffix(file);
                // The zip is written beside the original, under the same name without its suffix.
                String zipPath = CompressUtil.zip(localPath, dirPath + File.separator + fileName, "ZIP_PASSWORD_PLACEHOLDER");
                // On failure `localPath` and the original file stay as they were.
                if (zipPath != null) {
                    String temp = localPath;
                    localPath = dirPath + File.separator + fileName;
                    // The original is deleted only after `localPath` points at the zip, so the
                    // item never refers to a deleted file.
                    FileUtil.deleteFile(temp);
                }
            }
        }

    }

    /**
     * Derives the thumbnail path by replacing every ".media" with ".thumb_media". Videos also get
     * ".mp4" replaced by ".jpg", and ".jpg" is appended when still missing. Examples:
     * ".../.media/v.mp4" gives ".../.thumb_media/v.jpg", ".../.media/p.png" gives
     * ".../.thumb_media/p.png.jpg". Non-phone media and paths without ".media" give null.
     */
    public String getThumbPath(){
        if (isPhonePhoto() || isPhoneVideo()) {
            File file = new File(localPath);
            Log.d("ziptest", "getThumbPath origin: " + localPath);

            if (localPath.contains(".media")) {
                String thumbPath = localPath.replace(".media", ".thumb_media");
                if (isPhoneVideo()){
                    thumbPath = thumbPath.replace(".mp4", ".jpg");
                }
                if (!thumbPath.endsWith(".jpg")){
                    thumbPath += ".jpg";
                }
                return thumbPath;
            }
        }
        return null;
    }
    /**
     * 获取大屏播放视频所需要的文件路径（和解压有关）
     * @return
     */
    public String getBigPhoneVideoPath(boolean useDownloadUrl,StringBuilder zipOper){
        zipOper.setLength(0);
        if (isPhoneVideo()){
            String videoUrl = null;
            if (useDownloadUrl){
                videoUrl = getDownloadUrl();
            }else if (isLocalMediaValid()){
                try {
                    // When the local file is exactly 256 bytes and lacks ".mp4", and a sibling
                    // with ".mp4" appended exists, `localPath` is switched to that sibling for
                    // good, not just for this call.
                    if (FileUtil.getFileSize(getLocalPath()) == 256 && !getLocalPath().endsWith(".mp4")){
                        // 需要改名为.mp4文件
                        String  newPath = getLocalPath() +".mp4";
                        if (FileUtil.isFileExist(newPath)){
                            setLocalPath(newPath);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // `unzip` re-checks for a zip itself; a plain video falls through to its own
                // `localPath`.
                if (unzip()){
                    videoUrl = PubDef.HIDE_TEMP_DIR + File.separator + FileUtil.getFileName(getLocalPath());
                    if (isPhonePhoto()){
                        videoUrl += ".jpg";
                    }else if(isPhoneVideo()) {
                        videoUrl += ".mp4";
                    }
                    zipOper.append(true);
                }else {
                    videoUrl = getLocalPath();
                }
            }else if (isCloud()){
                videoUrl = TextUtils.isEmpty(getDownloadUrl()) ? getServerpath() :getDownloadUrl();
            }else {
                videoUrl = getServerpath();
            }
            return videoUrl;
        }else {
            return null;
        }
    }
    /**
     * Only `serverpath`, with null replaced by ""; null if building the object throws.
     */
    public JSONObject getNoticeJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("serverpath", StringUtil.getString(serverpath, ""));
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Full upload form with `f_`-prefixed keys and `isMark` as 1 or 0. Returns null if any put
     * throws.
     */
    public JSONObject getMediaJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("f_id", StringUtil.getString(id, ""));
            object.put("f_galleryid", StringUtil.getString(galleryOrDailyTaskId, ""));
            object.put("f_type", type);
            object.put("f_time", StringUtil.getString(time, ""));
            object.put("f_lon", lon);
            object.put("f_lat", lat);
            object.put("f_azimuth", StringUtil.getString(azimuth, ""));
            object.put("f_altitude", altitude);
            object.put("f_yuntai", yuntai);
            object.put("f_pitch", StringUtil.getString(pitch, ""));
            object.put("f_shape", StringUtil.getString(shape, ""));
            object.put("f_videorecord", StringUtil.getString(videorecord, ""));
            object.put("f_serverpath", StringUtil.getString(serverpath, ""));
            object.put("f_mediatimelength", timeLength);
            object.put("f_mediasize", mediaSize);
            object.put("f_fileid", StringUtil.getString(fileId, ""));
            object.put("f_downloadurl", StringUtil.getString(downloadUrl, ""));
            object.put("f_mark", isMark ? 1 : 0);
            object.put("typetype", typeType);
            object.put("f_fjlx",f_fjlx);
            object.put("f_pstz",StringUtil.getString(f_pstz, ""));
            object.put("f_pssj",getF_pssj());
            object.put("f_psjd",f_psjd);
            // A null `f_psjj` is sent as an empty string rather than left out.
            object.put("f_psjj",f_psjj == null?"":f_psjj.toString());
            // Two decimals with half-up rounding: the default `f_xdgd` becomes "1.70".
            object.put("f_xdgd",f_xdgd == null?"":f_xdgd.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            // Android's `JSONObject.put` removes the key for a null value, so `f_jdgd` is left out
            // while unset.
            object.put("f_jdgd",getF_jdgd());
            object.put("f_psfyj",getF_psfyj());
            object.put("f_psry", StringUtil.getString(f_psry, ""));
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shorter form than `getMediaJson`: no altitude, `yuntai` or other `f_` fields, and the mark
     * key is "mark" instead of "f_mark". Returns null if any put throws.
     */
    public String getOperJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("f_id", StringUtil.getString(id, ""));
            object.put("f_galleryid", StringUtil.getString(galleryOrDailyTaskId, ""));
            object.put("f_type", type);
            object.put("f_time", StringUtil.getString(time, ""));
            object.put("f_lon", lon);
            object.put("f_lat", lat);
            object.put("f_azimuth", StringUtil.getString(azimuth, ""));
            object.put("f_pitch", StringUtil.getString(pitch, ""));
            object.put("f_shape", StringUtil.getString(shape, ""));
            object.put("f_videorecord", StringUtil.getString(videorecord, ""));
            object.put("f_serverpath", StringUtil.getString(serverpath, ""));
            object.put("f_mediatimelength", timeLength);
            object.put("f_mediasize", mediaSize);
            object.put("f_fileid", StringUtil.getString(fileId, ""));
            object.put("f_downloadurl", StringUtil.getString(downloadUrl, ""));
            object.put("mark", isMark ? 1 : 0);
            object.put("typetype", typeType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return object.toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGalleryOrDailyTaskId() {
        return galleryOrDailyTaskId;
    }

    public void setGalleryOrDailyTaskId(String galleryOrDailyTaskId) {
        this.galleryOrDailyTaskId = galleryOrDailyTaskId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(String azimuth) {
        this.azimuth = azimuth;
    }

    public String getPitch() {
        return pitch;
    }

    public void setPitch(String pitch) {
        this.pitch = pitch;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getVideorecord() {
        return videorecord;
    }

    public void setVideorecord(String videorecord) {
        this.videorecord = videorecord;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public double getMediaSize() {
        return mediaSize;
    }

    public void setMediaSize(double mediaSize) {
        this.mediaSize = mediaSize;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isMark() {
        return isMark;
    }

    public void setMark(boolean mark) {
        isMark = mark;
    }


    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean start) {
        isStart = start;
    }

    /**
     * After `compressAndZip` this is the suffix-less zip path, not the original media file.
     */
    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
    public String getF_zsdm() {
        return f_zsdm;
    }
    public void setF_zsdm(String f_zsdm) {
        this.f_zsdm = f_zsdm;
    }
    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
    /**
     * Reference hash that `checkSm3AndExif` compares the file's SM3 against.
     */
    public String getHash_sm3() {
        return hash_sm3;
    }
    public double getAltitude() {
        return altitude;
    }
    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }
    public double getYuntai() {
        return yuntai;
    }
    public void setYuntai(double yuntai) {
        this.yuntai = yuntai;
    }
    public double getTakeOffAltitude() {
        return takeOffAltitude;
    }
    public void setTakeOffAltitude(double takeOffAltitude) {
        this.takeOffAltitude = takeOffAltitude;
    }
    public double getTakeOffRelHeight() {
        return takeOffRelHeight;
    }
    public void setTakeOffRelHeight(double takeOffRelHeight) {
        this.takeOffRelHeight = takeOffRelHeight;
    }
    public double getTakeOffLat() {
        return takeOffLat;
    }
    public void setTakeOffLat(double takeOffLat) {
        this.takeOffLat = takeOffLat;
    }
    public double getTakeOffLon() {
        return takeOffLon;
    }
    public void setTakeOffLon(double takeOffLon) {
        this.takeOffLon = takeOffLon;
    }

    public void setHash_sm3(String hash_sm3) {
        this.hash_sm3 = hash_sm3;
    }


    public VideoLocation getVideoLocation() {
        return videoLocation;
    }

    public void setVideoLocation(VideoLocation videoLocation) {
        this.videoLocation = videoLocation;
    }

    public String getF_spkzxx() {
        return f_spkzxx;
    }

    public void setF_spkzxx(String f_spkzxx) {
        this.f_spkzxx = f_spkzxx;
    }

    public String getF_pssj() {
        return f_pssj;
    }

    public String getF_psry() {
        return f_psry;
    }

    public void setF_psry(String f_psry) {
        this.f_psry = f_psry;
    }

    public String getF_modify_info() {
        return f_modify_info;
    }

    public void setF_modify_info(String f_modify_info) {
        this.f_modify_info = f_modify_info;
    }

    public BigDecimal getF_psjj() {
        return f_psjj;
    }

    public void setF_psjj(BigDecimal f_psjj) {
        this.f_psjj = f_psjj;
    }

    public int getF_height() {
        return f_height;
    }

    public void setF_height(int f_height) {
        this.f_height = f_height;
    }

    public int getF_width() {
        return f_width;
    }

    public void setF_width(int f_width){
        this.f_width = f_width;
    }

    public int getF_psjd() {
        return f_psjd;
    }
    public String getRname() {
        return rname;
    }
    public void setRname(String rname) {
        this.rname = rname;
    }


    public void setF_xdgd(BigDecimal f_xdgd) {
        this.f_xdgd = f_xdgd;
    }



    public BigDecimal getF_jdgd() {
        return f_jdgd;
    }

    public void setF_jdgd(BigDecimal f_jdgd) {
        this.f_jdgd = f_jdgd;
    }

    /**
     * All `format` helpers go through `toFixed` with `BigDecimal.valueOf`, which starts from the
     * double's shortest decimal text. Example: `format0(2.5)` gives 3, and `format0(-2.5)` gives
     * -3 under half-up rounding.
     */
    public static int format0(double d){
        return toFixed(BigDecimal.valueOf(d), 0).intValue();
    }
    public static String format0Str(double d){
        return toFixed(BigDecimal.valueOf(d), 0).toPlainString(); //保留0位小数
    }
    /**
     * Example: 1.005 is read as "1.005" and rounds to 1.01; 3.10 is read as "3.1" and stays 3.1.
     */
    public static double format2(double d){
        return toFixed(BigDecimal.valueOf(d), 2).doubleValue(); //保留2位小数
    }
    public static String format2Str(double d){
        return toFixed(BigDecimal.valueOf(d), 2).toPlainString(); //保留2位小数
    }

    /**
     * Logs input and result under "jymtest" on every call; the value is used for `lon`/`lat` in
     * `getShareJsonString(Context)`.
     */
    public static double format7(double d){
        double result = toFixed(BigDecimal.valueOf(d), 7).doubleValue(); //保留7位小数
        Log.d("jymtest","format7: "+d+", result: "+result);
        return result;
    }
    public static String format7Str(double d){
        return toFixed(BigDecimal.valueOf(d), 7).toPlainString(); //保留7位小数
    }
    /**
     * 注意：
     * 1.若d为double类型 在作为参数传入时可能为精度丢失的值，转换为BigDecimal类型后依然存在精度丢失，因此这样的值在四舍五入之后也会得到错误的值
     * 2.建议直接将String类型的数据传入，实例化BigDecimal，即可得到四舍五入后的正确值
     */
    public static BigDecimal toFixed(BigDecimal d, int n) {
        String test = d.toPlainString();
        if (test.indexOf(".") != -1) {
            if (test.substring(test.indexOf(".") + 1).length() > n) {
//                小数位数大于n时四舍五入到n位，并去除末尾的0
                return delEndZero(d.setScale(n, RoundingMode.HALF_UP));
            }
//            否则只去除末尾的0
            return delEndZero(d);
        }
        return d;
    }

    /**
     * Drops one trailing character at a time while the text still has a decimal point and ends in
     * "0". Example: "10.00" becomes "10.0", then "10.", parsed as 10; the loop then stops, so
     * zeros before the point are kept.
     */
    private static BigDecimal delEndZero(BigDecimal d){
        while (d.toPlainString().contains(".") ) {
            if (d.toPlainString().endsWith("0")) {
                d = new BigDecimal(d.toPlainString().substring(0, d.toPlainString().length() -1));
            } else {
                break;
            }
        }
        return d;
    }

    /**
     * 判断两个字符经纬度是否基于四舍五入的精度丢失情况（针对飞机环绕视图生成的时候需要与原始工作空间里的图片的经纬度做匹配）
     * @param
     * @param
     * @return
     */
    public static boolean isHalfAdjustDouble(double serverSlat, double localLat){
        int lengthA = DoubleUtil.getDoubleDigit(serverSlat);
        int lengthB = DoubleUtil.getDoubleDigit(localLat);
        if (lengthA > lengthB){
            if (toFixed(BigDecimal.valueOf(serverSlat), 6).toString().equals(String.valueOf(localLat))){
                return true;
            }
        }else if (lengthB > lengthA){
            if (toFixed(BigDecimal.valueOf(localLat), 6).toString().equals(String.valueOf(serverSlat))){
                return true;
            }
        }
        return false;
    }
    /**
     * 判断是否本人的图片
     * @param context
     * @return
     */
    public boolean isSelf(Context context){
        String rname = (String) SharedPrefrencesUtil.getData(context, "user", "rname", "");
        if (TextUtils.isEmpty(rname)){
            return false;
        }
        return (rname.equals(getRname()) || rname.equals(getPsry()));
    }
    /**
     * 是否需要云符
     * @return
     */
    public boolean needCloudTag(){
        return isCloud || isApplied;
    }

    public boolean isAttachments() {
        return isAttachments;
    }
    /**
     * 是否是飞机图片/视频/三维标题点
     * @return
     */
    public boolean isPlane(){
        // `TYPE_3DTITLE` counts as plane content whatever `deviceSource` is.
        return isPlanePhoto() || isPlaneVideo() || type == TYPE_3DTITLE;
    }

    public double getJdgd() {
        return jdgd;
    }

    public void setJdgd(double jdgd) {
        this.jdgd = jdgd;
    }

    /**
     * 获取无用户凭证信息的serverPath
     * @return
     */
    public String getServerPathWithoutKey(){
        if (TextUtils.isEmpty(serverpath)) {
            return serverpath;
        }

        int startIndex = serverpath.indexOf("?");
        if(startIndex >= 0){
            return serverpath.substring(0, startIndex);
        }else {
            return serverpath;
        }
    }

    public void setFullServerPath(com.garralin.cloudquery_leader.app.PubDef.ApplyOss applyOss) {
        if (!TextUtils.isEmpty(getServerpath()) && !getServerpath().startsWith("http")){
            if (applyOss != null && !TextUtils.isEmpty(applyOss.bucket) && !TextUtils.isEmpty(applyOss.endpoint)){
                if (applyOss.endpoint.startsWith("https")){
                    String baseUrl = "https://"+ applyOss.bucket  ;
                    String serverPath = applyOss.endpoint.substring(8);
                    baseUrl += "."+serverPath;
                    serverpath =  String.format(Locale.getDefault(),"%s/%s", baseUrl, getServerpath());
                }else {
                    serverpath =  String.format(Locale.getDefault(),"http://%s.%s/%s",
                            applyOss.bucket, applyOss.endpoint.replaceFirst("^http://", ""), getServerpath());
                }
                Log.i("",serverpath);
            }
        }
    }

    public double getAm() {
        return am;
    }

    public void setAm(double am) {
        this.am = am;
    }

    public double getAn() {
        return an;
    }

    public void setAn(double an) {
        this.an = an;
    }

    public int getAdjustment() {
        return adjustment;
    }

    public void setAdjustment(int adjustment) {
        this.adjustment = adjustment;
    }

    public double get_3DtotalSize() {
        return _3DtotalSize;
    }

    public void set_3DtotalSize(double _3DtotalSize) {
        this._3DtotalSize = _3DtotalSize;
    }

    public double get_3DdownSize() {
        return _3DdownSize;
    }

    public void set_3DdownSize(double _3DdownSize) {
        this._3DdownSize = _3DdownSize;
    }

    public String get_3DdownLoadUrl() {
        return _3DdownLoadUrl;
    }

    public void set_3DdownLoadUrl(String _3DdownLoadUrl) {
        this._3DdownLoadUrl = _3DdownLoadUrl;
    }

    public String get_3dUnzipPath() {
        return _3dUnzipPath;
    }

    public void set_3dUnzipPath(String _3dUnzipPath) {
        this._3dUnzipPath = _3dUnzipPath;
    }

    public int get_3DzipState() {
        return _3DzipState;
    }

    public void set_3DzipState(int _3DzipState) {
        this._3DzipState = _3DzipState;
    }

    public int get_3DdataLoadState() {
        return _3DdataLoadState;
    }

    public void set_3DdataLoadState(int _3DdataLoadState) {
        this._3DdataLoadState = _3DdataLoadState;
    }

    /**
     * Share form with un-prefixed keys, the same values as `getShareJsonString()` plus `rname`;
     * null if any put throws.
     */
    public JSONObject getShareJson(){
        JSONObject object = new JSONObject();
        try {
            object.put("id", StringUtil.getString(id, ""));
            object.put("galleryid", StringUtil.getString(galleryOrDailyTaskId, ""));
            object.put("type", type);
            object.put("time", StringUtil.getString(time, ""));
            object.put("lon", lon);
            object.put("lat", lat);
            object.put("azimuth", StringUtil.getString(azimuth, ""));
            object.put("pitch", StringUtil.getString(pitch, ""));
            object.put("shape", StringUtil.getString(shape, ""));
            object.put("videorecord", StringUtil.getString(videorecord, ""));
            object.put("serverpath", StringUtil.getString(serverpath, ""));
            object.put("mediatimelength", timeLength);
            object.put("mediasize", mediaSize);
            object.put("fileId", StringUtil.getString(fileId, ""));
            object.put("downloadUrl", StringUtil.getString(downloadUrl, ""));
            object.put("mark", isMark ? 1 : 0);
            object.put("typetype", typeType);
            object.put("rname", rname);
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same fields as `getShareJson` except `rname`, returned as text or null.
     */
    public String getShareJsonString(){
        JSONObject object = new JSONObject();
        try {
            object.put("id", StringUtil.getString(id, ""));
            object.put("galleryid", StringUtil.getString(galleryOrDailyTaskId, ""));
            object.put("type", type);
            object.put("time", StringUtil.getString(time, ""));
            object.put("lon", lon);
            object.put("lat", lat);
            object.put("azimuth", StringUtil.getString(azimuth, ""));
            object.put("pitch", StringUtil.getString(pitch, ""));
            object.put("shape", StringUtil.getString(shape, ""));
            object.put("videorecord", StringUtil.getString(videorecord, ""));
            object.put("serverpath", StringUtil.getString(serverpath, ""));
            object.put("mediatimelength", timeLength);
            object.put("mediasize", mediaSize);
            object.put("fileId", StringUtil.getString(fileId, ""));
            object.put("downloadUrl", StringUtil.getString(downloadUrl, ""));
            object.put("mark", isMark ? 1 : 0);
            object.put("typetype", typeType);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return object.toString();
    }
    @JSONField(serialize = false)
    public String getShareJsonString(Context context){
        JSONObject object = new JSONObject();
        try {
            object.put("id", StringUtil.getString(id, ""));
            object.put("galleryid", StringUtil.getString(galleryOrDailyTaskId, ""));
            object.put("type", type);
            object.put("time", StringUtil.getString(time, ""));
            object.put("lon", format7(lon));
            object.put("lat", format7(lat));
            object.put("azimuth", format0(StringUtil.getFloat(azimuth, 0F)));
            object.put("pitch", format0(StringUtil.getFloat(pitch, 0F)));
            object.put("psfyj", format0(StringUtil.getFloat(psfyj, 0F)));
            object.put("roll", format0(StringUtil.getFloat(roll, 0F)));
            object.put("shape", StringUtil.getString(shape, ""));
            object.put("videorecord", StringUtil.getString(videorecord, ""));
            object.put("serverpath", StringUtil.getString(serverpath, ""));
            object.put("mediatimelength", timeLength);
            object.put("mediasize", mediaSize);
            object.put("fileId", StringUtil.getString(fileId, ""));
            object.put("downloadUrl", StringUtil.getString(downloadUrl, ""));
            object.put("mark", isMark ? 1 : 0);
            object.put("typetype", typeType);
            // Hashes are only sent while the local file still exists.
            if (!TextUtils.isEmpty(getLocalPath()) && new File(getLocalPath()).exists()) {
                object.put("hash", hash);
                object.put("sm3", hash_sm3);
            }
            // Photo camera data is tied to `TYPE_PHOTO` alone, so plane photos with `deviceSource`
            // `SOURCE_PLANE` are included too.
            if (type == TYPE_PHOTO){
                object.put("focal", getFocusLength());
                object.put("mmFocal", getFocusLength_35mm());
                object.put("dimWidth", getDimWidth());
                object.put("dimHeight", getDimHeight());
            }
            // A null `checkCode` makes `put` remove the key, so "jym" is then missing.
            object.put("jym", checkCode);
            String zsdm = (String) SharedPrefrencesUtil.getData(context, "user", "certcode", "");
            object.put("zsdm", zsdm == null ? "" : zsdm);


            // Uses the double `jdgd` rounded to 2 decimals, not `f_jdgd`.
            object.put("jdgd", format2(jdgd));

            object.put("psgd", xdgd);
            object.put("deviceSource", deviceSource);
            object.put("coverRange", coverRange);

            // `username` is left out entirely when `psry` is empty.
            if (!TextUtils.isEmpty(psry)) {
                object.put("username", psry);
            }
            object.put("qkldm", qkldm);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return object.toString();
    }

    /**
     * 将拍摄信息写入图片的Exif
     * @param context
     * @param timeStamp 拍摄时间
     */
    public void writeIntoExif(Context context, long timeStamp){
        try {
            ExifInterface exifInterface = new ExifInterface(getLocalPath());
            String artist;
            if (!isAttachments) {
                DecimalFormat decimalFormat = new DecimalFormat("#.#######", DecimalFormatSymbols.getInstance(Locale.US));
                decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                // Coordinates are cut to 7 decimals with US symbols before the
                // degree/minute/second conversion.
                exifInterface.setAttribute("GPSLongitude",
                        GeometryUtil.convertLonLatToDMS(Double.parseDouble(decimalFormat.format(getLon()))));
                // Only strictly positive values get "E"/"N"; exactly 0.0 is written as "W"/"S".
                exifInterface.setAttribute("GPSLongitudeRef", getLon() > 0.0 ? "E" : "W");
                exifInterface.setAttribute("GPSLatitude",
                        GeometryUtil.convertLonLatToDMS(Double.parseDouble(decimalFormat.format(getLat()))));
                exifInterface.setAttribute("GPSLatitudeRef", getLat() > 0.0 ? "N" : "S");
                // `Artist` holds the signed-in user name as UTF-8 text in Base64 on one line
                // (`NO_WRAP`).
                artist = Base64.encodeToString(((String) SharedPrefrencesUtil.getData(context, "user", "rname", ""))
                        .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            } else {
                artist = "";
            }
            if (isAttachments) {
                // fastjson serializes this object through its getters; `checkCode` and
                // `localMediaValid` are excluded.
                String json = JSON.toJSONString(this);
                Log.i("ExifTag", "onTakePictureEnd 写入信息: " + json);
                exifInterface.setAttribute("UserComment", json);
            } else {
                exifInterface.setAttribute("ExifVersion", "0230");
                // Azimuth is normalised into 0–360 and stored as hundredths: "-90" gives
                // "27000/100", "45.5" gives "4550/100".
                exifInterface.setAttribute("GPSImgDirection",
                        Math.round((StringUtil.getFloat(getAzimuth(), 0f) + 360) % 360 * 100) + "/100");
                exifInterface.setAttribute("Artist", artist);
                exifInterface.setAttribute("PixelXDimension", String.valueOf(getF_width()));
                exifInterface.setAttribute("PixelYDimension", String.valueOf(getF_height()));
                // Takes the integer part of `f_psjj`.
                exifInterface.setAttribute("FocalLengthIn35mmFilm",
                        getF_psjj() != null ? String.valueOf(getF_psjj().intValue()) : "4");
                if (!TextUtils.isEmpty(Common.ZSDM)) {
                    exifInterface.setAttribute("Software", Common.ZSDM);
                } else {
                    exifInterface.setAttribute("Software", "");
                }
                // Altitude as hundredths of `f_xdgd`: the default 1.7 gives "170/100"; a null
                // `f_xdgd` gives "0/100".
                exifInterface.setAttribute("GPSAltitude",
                        Math.round(StringUtil.getFloat(f_xdgd != null ? f_xdgd.toString() : "", 0f) * 100) + "/100");
                // Unlike the coordinate format, this `DecimalFormat` takes the default locale's
                // symbols.
                DecimalFormat jdgdFormat = new DecimalFormat("#.##");
                jdgdFormat.setRoundingMode(RoundingMode.HALF_UP);
                double jdgdValue = getF_jdgd() != null ? getF_jdgd().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() : 0.0;
                // Joins `f_psfyj`, whole-number azimuth, `f_pshgj` and `f_jdgd` to 2 decimals.
                // Example: 5, "88.6", 3 and 12.345 give "5,89,3,12.35"; a null `f_jdgd` gives a
                // last part of "0".
                String makerNote = getF_psfyj() + "," + Math.round(StringUtil.getFloat(getAzimuth(), 0f)) + ","
                        + getF_pshgj() + "," + jdgdFormat.format(jdgdValue);
                Log.i("ExifTag", "makernote: " + makerNote);
                exifInterface.setAttribute("MakerNote", makerNote);
                // This JSON is what `getUserCommentDouble` and `getUserCommentString` parse back.
                String json = JSON.toJSONString(this);
                Log.i("ExifTag", "onTakePictureEnd 写入信息: " + json);
                exifInterface.setAttribute("UserComment", json);
                // `DateTime` comes from the `timeStamp` argument, not from the `time` field.
                exifInterface.setAttribute("DateTime", TimeUtil.stampToNewDate(timeStamp));
            }
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
