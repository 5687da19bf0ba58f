/*
 * Stand-in for the map SDK's ClickType (com.garralin.mobile): how the map was clicked.
 */
package com.garralin.mobile.ui;

public enum ClickType {
  CLICK_TYPE_SINGLE,
  CLICK_TYPE_LONG,
  CLICK_TYPE_DOUBLE
}
