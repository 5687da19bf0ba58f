/*
 * Stand-in for the map SDK's BitmapOverlayRasterTileDataSource (com.garralin.mobile): an image laid
 * over the map, its pixels tied to map positions by pairs of control points.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenPosVector;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.projections.Projection;

public class BitmapOverlayRasterTileDataSource extends TileDataSource {
  private final Bitmap bitmap;
  private final MapPosVector mapPoses;
  private final ScreenPosVector bitmapPoses;

  public BitmapOverlayRasterTileDataSource(int minZoom, int maxZoom, Bitmap bitmap, Projection projection, MapPosVector mapPoses, ScreenPosVector bitmapPoses) {
    super(minZoom, maxZoom, projection);
    this.bitmap = bitmap;
    this.mapPoses = mapPoses;
    this.bitmapPoses = bitmapPoses;
  }
}
