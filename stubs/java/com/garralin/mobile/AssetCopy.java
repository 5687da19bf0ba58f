/*
 * Stand-in for the map SDK's AssetCopy (com.garralin.mobile): copies a file from the app's assets
 * into a folder on the device.
 */
package com.garralin.mobile;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopy {

  public static void copyAssetToSDCard(AssetManager assets, String assetName, String toDir) throws IOException {
    File dir = new File(toDir);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    try (InputStream in = assets.open(assetName); OutputStream out = new FileOutputStream(new File(dir, assetName))) {
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) > 0) {
        out.write(buffer, 0, n);
      }
    }
  }
}
