/*
 * Decrypts hex-encoded AES/ECB/PKCS5Padding ciphertext back to UTF-8 text. descryptImgWkt builds
 * the key string with Md5Util.getMd5_16 of projectId. decrypt turns the hex into bytes and runs
 * the cipher, after getKey has fitted the key into 16 bytes. A null key or any caught exception
 * yields null.
 */
package com.garralin.cloudquery_leader.cloud.util;

import org.apache.commons.codec.binary.Hex;

import android.util.Log;

import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.Md5Util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB decryption of image wkt, keyed by the 16-character md5 value of a seed string.
 */
public class AESECB {


    private static String decrypt(String sKey, String encrypted1) {
        try {
            if (sKey == null) {
                System.out.print("Key为空null");
                return null;
            }
            LogUtils.i("haha", "解密key: ***");
            SecretKeySpec skeySpec = getKey(sKey);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 创建密码器
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);// 初始化
            // Input must be an even-length string of hex digits; anything else throws
            // DecoderException, which the outer catch turns into null.
            byte[] encrypted2 = Hex.decodeHex(encrypted1.toCharArray());
            try {
                byte[] original = cipher.doFinal(encrypted2);
                String originalString = new String(original, "utf-8");
                LogUtils.i("haha", "解密成功" + originalString);
                return originalString;
            } catch (Exception e) {
                Log.i("haha", "解密失败", e);
                return null;
            }
        } catch (Exception ex) {
            Log.e("haha", "解密失败", ex);
            return null;
        }
    }

    public static String descryptImgWkt(String projectId, String queryId) {
        String sKey = Md5Util.getMd5_16(projectId);
        return decrypt(sKey, queryId);
    }



    /**
     * Copies at most the first 16 bytes of the key string, in the platform default charset, into a
     * zero-filled 16-byte array, which gives an AES-128 key. A 16-character ASCII md5 string fills
     * it exactly, and longer strings are cut.
     */
    private static SecretKeySpec getKey(String strKey) throws Exception {
        byte[] arrBTmp = strKey.getBytes();
        byte[] arrB = new byte[16]; // 创建一个空的16位字节数组（默认值为0）
        for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
            arrB[i] = arrBTmp[i];
        }
        return new SecretKeySpec(arrB, "AES");
    }

    public static void main(String args[]) throws Exception {

    }
}
