package com.garralin.cloudquery_leader.util;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * zip、rar 解压，在调用线程上完成，进度通过 IUnZipProgress 回调
 */
public class ZipUtils {
    private static final int BUFFER_SIZE = 64 * 1024;

    //解压 zip 到 outPath
    public static void UnZipFolder(String zipPath, String outPath, IUnZipProgress progress) {
        try {
            unZip(new File(zipPath), new File(outPath), progress);
            if (progress != null) {
                progress.onSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (progress != null) {
                progress.onFail(e);
            }
        }
    }

    //解压 rar 到 outPath
    public static void UnRarFolder(String rarPath, String outPath, IUnZipProgress progress) {
        File outDir = new File(outPath);
        try (Archive archive = new Archive(new File(rarPath))) {
            long total = 0;
            for (FileHeader header : archive.getFileHeaders()) {
                total += header.getFullUnpackSize();
            }
            if (progress != null) {
                progress.onStart(total);
            }
            long current = 0;
            String outDirPath = outDir.getCanonicalPath();
            FileHeader header;
            while ((header = archive.nextFileHeader()) != null) {
                File target = new File(outDir, header.getFileName().replace('\\', '/'));
                checkInside(outDirPath, target, header.getFileName());
                if (header.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    archive.extractFile(header, out);
                }
                current += header.getFullUnpackSize();
                if (progress != null) {
                    progress.onProgress(current, total);
                }
            }
            if (progress != null) {
                progress.onSuccess();
            }
        } catch (IOException | RarException e) {
            e.printStackTrace();
            if (progress != null) {
                progress.onFail(e);
            }
        }
    }

    static void unZip(File zipFile, File outDir, IUnZipProgress progress) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile)) {
            long total = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                long size = entries.nextElement().getSize();
                if (size > 0) {
                    total += size;
                }
            }
            if (progress != null) {
                progress.onStart(total);
            }
            long current = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            entries = zip.entries();
            String outDirPath = outDir.getCanonicalPath();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(outDir, entry.getName());
                checkInside(outDirPath, target, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        current += len;
                    }
                }
                if (progress != null) {
                    progress.onProgress(current, total);
                }
            }
        }
    }

    /** An entry whose path leaves the target folder (e.g. "../x") stops the unpacking. */
    private static void checkInside(String outDirPath, File target, String name) throws IOException {
        String path = target.getCanonicalPath();
        if (!path.equals(outDirPath) && !path.startsWith(outDirPath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
    }
}
