/*
 * Turns a Uri returned by a file picker into a local path, trying the cheaper routes first. A file
 * Uri gives its path directly, and a primary external-storage document maps onto the storage root.
 * Otherwise the media DATA column is queried, and as a last resort the content is copied into the
 * cache directory. The result is null when every route fails.
 */
package com.garralin.cloudquery_leader.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 由选择文件返回的 Uri 得到本地文件路径
 */
public class ContentUriUtil {
    public static String getPathByOS(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        //外部存储文档：primary:目录/文件名
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // Splitting the id on ':' must give exactly two parts with primary first. The second
            // part is appended to the external storage root; ids with more colons fall through to
            // the later routes.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + File.separator + split[1];
            }
        }
        String path = queryDataColumn(context, uri);
        // The DATA path is used only if that file really exists; otherwise copying the content
        // still yields a usable file.
        if (path != null && new File(path).exists()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String queryDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Providers that lack the DATA column or reject the query end in the catch block and give
        // null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the column is absent.
                return index == -1 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //拿不到真实路径时复制到缓存目录，保留原文件名
    private static String copyToCache(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is DISPLAY_NAME, the only column requested.
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (name == null) {
            // Falls back to the Uri's last path segment when the provider supplies no name.
            name = uri.getLastPathSegment();
        }
        // getName strips any directory part, so a name such as a/b.pdf is written as b.pdf
        // directly inside the cache directory. An existing file with that name is overwritten.
        File file = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null. By this point the output file has already been
            // created empty.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
