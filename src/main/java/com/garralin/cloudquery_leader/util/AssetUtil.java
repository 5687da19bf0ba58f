/*
 * Reads the certificate text bundled in the assets folder.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {
    //证书在 assets 中的文件名
    private static final String CERT_FILE = "app.cert";

    /**
     * 读取 assets 中的证书内容，没有证书时返回 null
     */
    public static String readAssetsCert(Context context) {
        // A missing asset raises IOException, which is turned into a null result.
        try (InputStream in = context.getAssets().open(CERT_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4 KB chunks until the end of the stream, so an asset of any length is read
            // fully.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The bytes are decoded as UTF-8 and trimmed, so surrounding whitespace or a trailing
            // newline is dropped.
            return out.toString("UTF-8").trim();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
