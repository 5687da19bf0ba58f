/*
 * Stand-in for the map SDK's BinaryData (com.garralin.mobile): a byte buffer.
 */
package com.garralin.mobile.utils;

public class BinaryData {
  private final byte[] data;

  public BinaryData(byte[] data) {
    this.data = data;
  }

  public byte[] getData() {
    return data;
  }
}
