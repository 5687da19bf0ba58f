/*
 * Stand-in for the map SDK's CustomOfflineTdtTileDataSource (com.garralin.mobile): tiles from
 * downloaded offline map files, either the imagery or the labels in them. The stand-in checks the
 * files and reads no tiles.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.projections.Projection;

import java.io.File;
import java.io.IOException;

public class CustomOfflineTdtTileDataSource extends TileDataSource {
  private final StringVector mapFiles;
  private boolean labels;

  public CustomOfflineTdtTileDataSource(int minZoom, int maxZoom, StringVector mapFiles, Projection projection) throws IOException {
    super(minZoom, maxZoom, projection);
    for (int i = 0; i < mapFiles.size(); i++) {
      if (!new File(mapFiles.get(i)).canRead()) {
        throw new IOException("offline map file not readable: " + mapFiles.get(i));
      }
    }
    this.mapFiles = mapFiles;
  }

  public void dataForImage() {
    labels = false;
  }

  public void dataForLabel() {
    labels = true;
  }
}
