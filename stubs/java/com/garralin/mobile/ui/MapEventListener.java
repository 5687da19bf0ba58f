/*
 * Stand-in for the map SDK's MapEventListener (com.garralin.mobile): told when the map is clicked
 * or its view moves.
 */
package com.garralin.mobile.ui;

public class MapEventListener {

  public void onMapClicked(MapClickInfo mapClickInfo) {
  }

  public void onMapMoved() {
  }
}
