/*
 * Stand-in for the map SDK's RendererCaptureListener (com.garralin.mobile): receives a picture of
 * the map view.
 */
package com.garralin.mobile.renderers;

import com.garralin.mobile.graphics.Bitmap;

public class RendererCaptureListener {

  public void onMapRendered(Bitmap bitmap) {
  }
}
