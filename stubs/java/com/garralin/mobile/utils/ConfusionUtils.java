/*
 * Stand-in for the map SDK's ConfusionUtils (com.garralin.mobile): scrambles the app's own files
 * with a key and restores them. Output has the input's length; each byte is XORed with a stream
 * made from SHA-256 of the key and a block counter, so decrypt undoes encrypt with the same key.
 */
package com.garralin.mobile.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ConfusionUtils {

  public static boolean encrypt(BinaryData source, String key, BinaryData dest) {
    return apply(source, key, dest);
  }

  public static boolean decrypt(BinaryData source, String key, BinaryData dest) {
    return apply(source, key, dest);
  }

  private static boolean apply(BinaryData source, String key, BinaryData dest) {
    if (source == null || key == null || key.isEmpty() || dest == null) {
      return false;
    }
    byte[] in = source.getData();
    byte[] out = dest.getData();
    if (in == null || out == null || out.length != in.length) {
      return false;
    }
    MessageDigest sha;
    try {
      sha = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      return false;
    }
    byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
    byte[] block = null;
    for (int i = 0; i < in.length; i++) {
      if (i % 32 == 0) {
        sha.update(keyBytes);
        int counter = i / 32;
        sha.update(new byte[] {(byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter});
        block = sha.digest();
      }
      out[i] = (byte) (in[i] ^ block[i % 32]);
    }
    return true;
  }
}
