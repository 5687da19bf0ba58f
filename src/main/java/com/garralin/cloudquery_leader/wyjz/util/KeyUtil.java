/*
 * Builds check codes with RSA and reads a key out of a certificate. getCheckCode encrypts the case
 * number, a file's MD5 and the location, azimuth, time and video fields, each separately with one
 * fixed public key through MyRSACoder. It then Base64-encodes each result and joins them with
 * CRLF. getKeyFromCert decodes a certificate with this package's Base64, decrypts it with a fixed
 * key through Rsa and takes the "code" field of the JSON inside. getMD5 is a standalone hex digest
 * helper.
 */
package com.garralin.cloudquery_leader.wyjz.util;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.util.Md5Util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.Locale;

import org.json.JSONObject;

public class KeyUtil {

    /**
     * Fills strCheckCode with seven blocks in a fixed order: CaseNo, file MD5, longitude,
     * latitude, azimuth, datetime, video value. Any exception, such as a missing JSON key, happens
     * before the appends, so false is returned with strCheckCode empty and the reason in msg.
     */
    public static boolean getCheckCode(String CaseNo, String FilePath, JSONObject object, StringBuffer strCheckCode, StringBuffer msg) {
        msg.setLength(0);
        strCheckCode.setLength(0);
        MyRSACoder coder = new MyRSACoder();
        String str = Md5Util.getFileMD5(FilePath);
        try{
            // String.format with Locale.US always uses a dot as the decimal separator,
            // whatever the device setting.
            String slon = String.format(Locale.US, "%.7f",object.getDouble("longitude"));
            String slat = String.format(Locale.US, "%.7f",object.getDouble("latitude"));
            // Longitude 116.4 is sent as "116.4000000". The azimuth is truncated toward zero, so
            // 271.9 becomes "271" and -0.5 becomes "0".
            String salt = String.format("%d",(int)object.getDouble("azimuth"));
            String stime = object.getString("datetime");
            String svoicepath = "";
            // The key checked is "videoreocrd", so this field stays empty for callers that pass
            // "videorecord". A video track would not fit the 117-byte RSA block of this key.
            if(object.has("videoreocrd")) {
                svoicepath = object.getString("videorecord");
            }

            // Each value is encrypted on its own, so each block can be decrypted independently of
            // the others.
            byte[] b = coder.encryptByPublicKey(CaseNo.getBytes(),"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCl8vt/6W/I1Kh4QToRfU1fIv+Kzy/tIpnhU8qyfS4cpyGkZqE/4TBrOvfVOw/vzCrMgKqhje8kkVyuAo9/QvTSK81TEsSRmtGCJnZ2aoLVwxp6Aqr+WJ2J3O04bIpJ9Th6b6+HWbOduSuJoa56Atc98OYGNaHivfOM83DOjI5b6wIDAQAB");
            byte[] c = coder.encryptByPublicKey(str.getBytes(),"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCl8vt/6W/I1Kh4QToRfU1fIv+Kzy/tIpnhU8qyfS4cpyGkZqE/4TBrOvfVOw/vzCrMgKqhje8kkVyuAo9/QvTSK81TEsSRmtGCJnZ2aoLVwxp6Aqr+WJ2J3O04bIpJ9Th6b6+HWbOduSuJoa56Atc98OYGNaHivfOM83DOjI5b6wIDAQAB");
            byte[] clon = coder.encryptByPublicKey(slon.getBytes(),"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCl8vt/6W/I1Kh4QToRfU1fIv+Kzy/tIpnhU8qyfS4cpyGkZqE/4TBrOvfVOw/vzCrMgKqhje8kkVyuAo9/QvTSK81TEsSRmtGCJnZ2aoLVwxp6Aqr+WJ2J3O04bIpJ9Th6b6+HWbOduSuJoa56Atc98OYGNaHivfOM83DOjI5b6wIDAQAB");
            byte[] clat = coder.encryptByPublicKey(slat.getBytes(),"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCl8vt/6W/I1Kh4QToRfU1fIv+Kzy/tIpnhU8qyfS4cpyGkZqE/4TBrOvfVOw/vzCrMgKqhje8kkVyuAo9/QvTSK81TEsSRmtGCJnZ2aoLVwxp6Aqr+WJ2J3O04bIpJ9Th6b6+HWbOduSuJoa56Atc98OYGNaHivfOM83DOjI5b6wIDAQAB");
            byte[] cath = coder.encryptByPublicKey(salt.getBytes(),"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCl8vt/6W/I1Kh4QToRfU1fIv+Kzy/tIpnhU8qyfS4cpyGkZqE/4TBrOvfVOw/vzCrMgKqhje8kkVyuAo9/QvTSK81TEsSRmtGCJnZ2aoLVwxp6Aqr+WJ2J3O04bIpJ9Th6b6+HWbOduSuJoa56Atc98OYGNaHivfOM83DOjI5b6wIDAQAB");
            byte[] ctime = coder.encryptByPublicKey(stime.getBytes(),"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCl8vt/6W/I1Kh4QToRfU1fIv+Kzy/tIpnhU8qyfS4cpyGkZqE/4TBrOvfVOw/vzCrMgKqhje8kkVyuAo9/QvTSK81TEsSRmtGCJnZ2aoLVwxp6Aqr+WJ2J3O04bIpJ9Th6b6+HWbOduSuJoa56Atc98OYGNaHivfOM83DOjI5b6wIDAQAB");
            byte[] cvoicepath = coder.encryptByPublicKey(svoicepath.getBytes(),"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCl8vt/6W/I1Kh4QToRfU1fIv+Kzy/tIpnhU8qyfS4cpyGkZqE/4TBrOvfVOw/vzCrMgKqhje8kkVyuAo9/QvTSK81TEsSRmtGCJnZ2aoLVwxp6Aqr+WJ2J3O04bIpJ9Th6b6+HWbOduSuJoa56Atc98OYGNaHivfOM83DOjI5b6wIDAQAB");
            String DES_b = coder.encryptBASE64(b);
            String DES_c = coder.encryptBASE64(c);
            String DES_clon = coder.encryptBASE64(clon);
            String DES_clat = coder.encryptBASE64(clat);
            String DES_cath = coder.encryptBASE64(cath);
            String DES_ctime = coder.encryptBASE64(ctime);
            String DES_cvoicepath = coder.encryptBASE64(cvoicepath);


            // Blocks are separated by CRLF, with none after the last.
            strCheckCode.append(DES_b);
            strCheckCode.append("\r\n");
            strCheckCode.append(DES_c);
            strCheckCode.append("\r\n");
            strCheckCode.append(DES_clon);
            strCheckCode.append("\r\n");
            strCheckCode.append(DES_clat);
            strCheckCode.append("\r\n");
            strCheckCode.append(DES_cath);
            strCheckCode.append("\r\n");
            strCheckCode.append(DES_ctime);
            strCheckCode.append("\r\n");
            strCheckCode.append(DES_cvoicepath);

        } catch (Exception e) {
            msg.append("生成校验码失败--"+e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the certificate decodes, decrypts and parses as JSON with a "code"
     * string, which is appended to strKey. A null or empty cert gives "cert cannot be null"; any
     * other failure puts the exception text in strMsg and returns false.
     */
    public static boolean getKeyFromCert(String strCert, StringBuffer strKey,StringBuffer strMsg) {
        strMsg.setLength(0);
        strKey.setLength(0);
        try {
            if (!TextUtils.isEmpty(strCert)) {
                PublicKey publicKey = Rsa.getPublicKey("rM8Buihst+/udk8sFmZ/TcZgcFWMmYsggaB60QoymvmnvjNgx1osuIXPnZW8PG+WE40TYtpU5ZbkZcY98lWl/Ys5Q75NHNqrnLA9qlZ+lyj/zlJxl4AO7KltZQxDDFn5aw8xMHMtlIuv7LYq3DryrM60AB7D/m5a5AFLT90oOTU=", true);
                // This package's Base64.decode skips whitespace and stray characters between
                // 4-character groups, so a certificate split into lines is still read.
                byte[] text = Rsa.decryptByPublicKey(Base64.decode(strCert),publicKey);

                // new String uses the platform default charset to turn the decrypted bytes into
                // JSON text.
                String code = (new String(text));
                JSONObject jkey = new JSONObject(code);
                strKey.append(jkey.getString("code"));
            } else{
                strMsg.append("cert cannot be null");
                return false;
            }
            return true;
        } catch (Exception e) {
            strMsg.append(e.toString());
        }
        return false;
    }

    /**
     * BigInteger drops leading zeros, so a digest whose first byte is below 0x10 yields fewer than
     * 32 hex digits. Any exception returns an empty string.
     */
    public static String getMD5(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            return new BigInteger(1,md.digest()).toString(16);
        } catch (Exception e) {
        }
        return "";
    }
}
