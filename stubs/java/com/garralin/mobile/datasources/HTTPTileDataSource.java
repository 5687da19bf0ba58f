/*
 * Stand-in for the map SDK's HTTPTileDataSource (com.garralin.mobile): tiles from a URL template
 * with {x}, {y} and {z}. The stand-in keeps the settings and fetches nothing.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.StringMap;
import com.garralin.mobile.projections.Projection;

public class HTTPTileDataSource extends TileDataSource {
  private final String baseURL;
  private StringMap headers = new StringMap();
  private int zoomOffset;
  private String cachePath;

  public HTTPTileDataSource(int minZoom, int maxZoom, String baseURL, Projection projection) {
    super(minZoom, maxZoom, projection);
    this.baseURL = baseURL;
  }

  public void setHTTPHeaders(StringMap headers) {
    this.headers = headers;
  }

  public void setZoomOffset(int zoomOffset) {
    this.zoomOffset = zoomOffset;
  }

  public void setCachePath(boolean readOnly, String cachePath) {
    this.cachePath = cachePath;
  }
}
