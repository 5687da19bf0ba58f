/*
 * Produces MD5 hex digests of strings and files. encrypt32 always yields 32 lowercase hex
 * characters, and getMd5_16 takes the middle 16 of them. getFileMD5 streams a file in 1024-byte
 * chunks and returns its hex digest, or null for a missing file, a non-file or a read error; the
 * byte and path variants wrap it.
 */
package com.garralin.cloudquery_leader.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Util {

    /*** 第一种，返回16进制*/
    public static String encrypt32(String str) {
        String result = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on it.
            byte[] digest = md5.digest(str.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                int v = digest[i] & 0xFF;
                // Pads bytes below 16, e.g. 0x0a becomes "0a" rather than "a", so each byte gives
                // exactly two characters.
                if (v < 16) {
                    sb.append("0");
                }
                //转为16进制
                String hexString = Integer.toHexString(v);
                sb.append(hexString);
            }
            result = sb.toString();
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    public static String getFileMD5(File file) {
       String md5 =null;

       if (!file.exists()) {
           return null;
       }

       if (!file.isFile()) {
           return null;
       }

       MessageDigest digest = null;

       FileInputStream in = null;

       byte buffer[] = new byte[1024];

       int len;

       try {
           digest = MessageDigest.getInstance( "MD5" );
           in = new FileInputStream( file );
           while ((len = in.read(buffer, 0, 1024)) != -1) {
               digest.update( buffer, 0, len );
           }

           in.close();
           BigInteger bigInt = new BigInteger( 1, digest.digest() );
           // BigInteger drops leading zeros, so a digest whose first byte is below 0x10 gives
           // fewer than 32 characters, unlike encrypt32.
           md5 = bigInt.toString( 16 );
       } catch (Exception e) {
           e.printStackTrace();
           return null;

       }

       return md5;

   }

    /**
     * 获取文件MD5值
     */
    public static String getFileMD5(String path){

        if(TextUtils.isEmpty(path)){
            return null;
        }

        File file = new File(path);
        String md5 = getFileMD5(file);
        Log.d("md5test", "getFileMD5: " + md5 + ", path=" + path);
        return md5;
    }
   public static byte[] getFileMD5Byte(File file){

        byte[] result = null;

        String md5 = getFileMD5(file);
        if(md5 == null){
            return result;
        }

        // Returns the bytes of the hex text, not the 16 raw digest bytes.
        result = md5.getBytes();

        return result;
   }

    public static byte[] getFileMD5Byte(String path){

        File file = new File(path);

        return getFileMD5Byte(file);
    }
    /**
     * 传递字符串,获得16为MD5加密后的密文
     */
    public static String getMd5_16(String str){

        // Characters 8 to 23 of the 32-character hex string, which are digest bytes 4 to 11.
        return encrypt32(str).substring(8, 24);
    }
}
