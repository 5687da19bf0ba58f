/*
 * Stand-in for the map SDK's ScreenPosVector (com.garralin.mobile): a list of screen points.
 */
package com.garralin.mobile.core;

import java.util.ArrayList;
import java.util.List;

public class ScreenPosVector {
  private final List<ScreenPos> poses = new ArrayList<>();

  public void add(ScreenPos pos) {
    poses.add(pos);
  }
}
