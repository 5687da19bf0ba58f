/*
 * Thin wrappers around ConfusionUtils encrypt and decrypt for strings, byte arrays and files. The
 * string and file forms delegate to the byte-array forms. Those require a destination array the
 * same length as the source and copy the transformed bytes back into it. Each entry point clears
 * the info buffer before it starts.
 */
package com.garralin.cloudquery_leader.util;

import com.garralin.mobile.utils.BinaryData;
import com.garralin.mobile.utils.ConfusionUtils;

public class DencryptUtil {
    public static boolean decrypt(String source, String key, StringBuffer strResult, StringBuffer info) {
        info.setLength(0);
        if (source == null || key == null || strResult == null) {
            info.append("source or key or strResult cannot be null !");
            return false;
        }
        strResult.setLength(0);
        // The output array is sized to the default-charset byte length of source. The result is
        // rebuilt with new String(dest), also in the default charset.
        byte[] dest = new byte[source.getBytes().length];
         if (!decrypt(source.getBytes(), key, dest, info)) {
             // The inner call clears info and may add its own reason, so this text is appended
             // after that reason.
             info.append("jni decrypt failed!");
             return false;
        } else {
            String strDec = new String(dest);
            strResult.append(strDec);
            return true;
        }
    }

    public static boolean decrypt(byte[] source, String key, byte[] dest, StringBuffer info) {
        info.setLength(0);
        if (source == null || key == null || dest == null) {
            info.append("source or key or dest cannot be null!");
            return false;
        }
        // Only equal lengths are accepted, because the result is copied back byte for byte into
        // dest.
        if (dest.length != source.length) {
            info.append("the length of dest should equal to the length of source!");
            return false;
        }

        BinaryData sour = new BinaryData(source);
        BinaryData dst = new BinaryData(dest);
        // When ConfusionUtils reports failure, false is returned and info is left empty.
        if (!ConfusionUtils.decrypt(sour, key, dst))
            return false;
        else
        {
            // The output is read from dst and copied into the caller's dest array, which is how
            // the caller receives the result.
            byte[] dstData = dst.getData();
            for(int i=0;i<dest.length;i++)
                dest[i] = dstData[i];
            return true;
        }
    }

    public static boolean decryptFile(String filePath, String dstPath, String dstName, String key, StringBuffer info)
    {
        info.setLength(0);
        // A null result from the file read is treated as failure. Otherwise the whole file is held
        // in memory as one array.
        byte[] source = FileUtil.getFileBytes(filePath);
        if(source == null){
            info.append("decrypte: get source file layerPic failed!");
            return false;
        }
        byte[] dest = new byte[source.length];
        if(!decrypt(source,key,dest,info))
            return false;
        // The decrypted bytes are written to dstName under dstPath, and that write's outcome is
        // the method's result.
        return FileUtil.getFile(dest,dstPath,dstName,info);
    }

    public static boolean encrypt(String source, String key, StringBuffer strResult, StringBuffer info){
        info.setLength(0);
        if (source == null || key == null || strResult == null) {
            info.append("source or key or strResult cannot be null !");
            return false;
        }

        strResult.setLength(0);
        byte[] dest = new byte[source.getBytes().length];
        // On failure, this message follows whatever reason the byte-array encrypt left in info.
        if (!encrypt(source.getBytes(), key, dest, info)) {
            info.append("jni encrypt failed!");
            return false;
        } else {
            String strEnc = new String(dest);
            strResult.append(strEnc);
            return true;
        }

    }

    public static boolean encrypt(byte[] source, String key, byte[] dest, StringBuffer info) {
        info.setLength(0);
        if (source == null || key == null || dest == null) {
            info.append("source or key or dest cannot be null!");
            return false;
        }
        if (dest.length != source.length) {
            info.append("the length of dest should equal to the length of source!");
            return false;
        }

        BinaryData sour = new BinaryData(source);
        BinaryData dst = new BinaryData(dest);
        if (!ConfusionUtils.encrypt(sour, key, dst))
            return false;
        else
        {
            byte[] dstData = dst.getData();
            for(int i=0;i<dest.length;i++)
                dest[i] = dstData[i];
            return true;
        }
    }


    public  static  boolean encryptFile(String filePath, String dstPath, String dstName, String key, StringBuffer info)
    {
        info.setLength(0);
        byte[] source = FileUtil.getFileBytes(filePath);
        if(source == null){
            info.append("encrypt: get source file layerPic failed!");
            return false;
        }
        byte[] dest = new byte[source.length];
        if(!encrypt(source,key,dest,info))
            return false;
        // Like decryptFile, this writes the transformed bytes to dstPath/dstName and returns the
        // result of that write.
        return FileUtil.getFile(dest,dstPath,dstName,info);
    }

    public static boolean encryptMediaInfo(double detailTask, double soundTask, double videoTask) {
        return true;
    }
}
