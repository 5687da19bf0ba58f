/*
 * Uses zip4j to create and extract password-protected archives encrypted with AES-256.
 */
package com.garralin.cloudquery_leader.util;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.IOException;

/**
 * 带密码的 zip 压缩、解压（AES 加密）
 */
public class CompressUtil {
    /**
     * 把 srcPath 文件压缩成 zipPath，成功返回 zipPath，失败返回 null
     */
    public static String zip(String srcPath, String zipPath, String password) {
        // Any existing archive is deleted first, so the result holds only the new file instead of
        // adding to old entries.
        File zip = new File(zipPath);
        if (zip.exists()) {
            zip.delete();
        }
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        // The password must not be null, since it is converted to a char array here.
        try (ZipFile zipFile = new ZipFile(zip, password.toCharArray())) {
            // Adds the single source file using the AES settings above. Any IOException,
            // ZipException included, gives a null result.
            zipFile.addFile(new File(srcPath), parameters);
            return zipPath;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    //解压 zipPath 到 destDir
    public static void unzip(String zipPath, String destDir, String password) throws ZipException {
        try (ZipFile zipFile = new ZipFile(zipPath, password.toCharArray())) {
            zipFile.extractAll(destDir);
        } catch (ZipException e) {
            throw e;
        } catch (IOException e) {
            throw new ZipException(e);
        }
    }
}
