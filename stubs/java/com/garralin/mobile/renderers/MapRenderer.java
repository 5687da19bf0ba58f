/*
 * Part of the stand-in for the map SDK (com.garralin.mobile): the renderer of a map view. The
 * stand-in draws no map; a capture is the map view drawn as a plain Android view.
 */
package com.garralin.mobile.renderers;

import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import com.garralin.mobile.graphics.Bitmap;

public class MapRenderer {
  private final View view;

  public MapRenderer(View view) {
    this.view = view;
  }

  /**
   * The picture has the view's size, or the screen's while the view is not laid out. It is
   * handed to the listener from the view's thread.
   */
  public void captureRendering(final RendererCaptureListener listener, boolean waitWhileUpdating) {
    DisplayMetrics metrics = view.getResources().getDisplayMetrics();
    int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
    int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
    android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(image);
    canvas.drawColor(android.graphics.Color.WHITE);
    if (view.getWidth() > 0 && view.getHeight() > 0) {
      view.draw(canvas);
    }
    final Bitmap bitmap = new Bitmap(image);
    view.post(new Runnable() {
      @Override
      public void run() {
        listener.onMapRendered(bitmap);
      }
    });
  }

  public void requestRedraw() {
    view.postInvalidate();
  }
}
