/*
 * Stand-in for the map SDK's Variant (com.garralin.mobile): the value of an element's meta data.
 */
package com.garralin.mobile.core;

public class Variant {
  private final Object value;

  public Variant(String value) {
    this.value = value;
  }

  public Variant(long value) {
    this.value = value;
  }

  public Variant(double value) {
    this.value = value;
  }

  public String getString() {
    return value == null ? "" : String.valueOf(value);
  }

  public long getLong() {
    if (value instanceof Number) {
      return ((Number) value).longValue();
    }
    try {
      return Long.parseLong(getString().trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public double getDouble() {
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    try {
      return Double.parseDouble(getString().trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  @Override
  public String toString() {
    return getString();
  }
}
