/*
 * Static helpers that write a byte array to a named file under a directory, creating the directory
 * tree when it is missing, and read a whole file back into a byte array.
 */
package com.melvelia.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 创建不存在的文件夹
     *
     * @param dir 文件夹路径,支持多级目录
     * @return 是否创建成功, 如果已经存在则为true
     */
    public static boolean createDir(String dir) {
        File dirFile = new File(dir);
        // An existing path returns true even when it is a regular file rather than a directory.
        if (dirFile.exists()) {
            return true;
        }
        return dirFile.mkdirs();
    }


    /**
     * 写入二进制数据到文件系统
     *
     * @param dir      存放目录路径
     * @param fileName 文件名称
     * @param data     写入数据
     * @return 是否写入成功
     * @throws Exception
     */
    public static boolean createFile(String dir, String fileName, byte[] data)
            throws Exception {
        createDir(dir);

        String path = dir + File.separator + fileName;
        File file = new File(path);
        if (!file.exists()) {
            file.createNewFile();
        }

        FileOutputStream fos = null;
        try {
            // The stream is opened without append, so any previous content is replaced and the
            // file holds exactly data.
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
        // The result reports only that the file exists after writing; write errors reach the
        // caller as exceptions.
        return file.exists();
    }


    /**
     * 读取二进制文件
     *
     * @param filePath 文件路径
     * @return 文件数据, 读取长度与可用长度不一致时为null
     * @throws Exception
     */
    public static byte[] readBinary(String filePath) throws Exception {
        File file = new File(filePath);
        byte[] data = null;

        FileInputStream fis = new FileInputStream(file);
        int size;
        int rSize;
        try {
            // The buffer is sized from available() and filled by one read; if read returns fewer
            // bytes than that size, null is returned instead of a partial array. For an empty file
            // both are 0 and an empty array comes back.
            size = fis.available();
            data = new byte[fis.available()];
            rSize = fis.read(data);
        } finally {
            fis.close();
        }
        if (rSize != size) {
            return null;
        }
        return data;
    }
}
