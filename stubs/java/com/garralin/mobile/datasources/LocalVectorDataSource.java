/*
 * Stand-in for the map SDK's LocalVectorDataSource (com.garralin.mobile): the elements a vector
 * layer shows, kept in Java in the order they were added.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.mobile.vectorelements.VectorElementVector;

import java.util.ArrayList;
import java.util.List;

public class LocalVectorDataSource {
  private final Projection projection;
  private final LocalSpatialIndexType spatialIndexType;
  private final List<VectorElement> elements = new ArrayList<>();

  public LocalVectorDataSource(Projection projection) {
    this(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_NULL);
  }

  public LocalVectorDataSource(Projection projection, LocalSpatialIndexType spatialIndexType) {
    this.projection = projection;
    this.spatialIndexType = spatialIndexType;
  }

  public Projection getProjection() {
    return projection;
  }

  public synchronized void add(VectorElement element) {
    if (element != null && !elements.contains(element)) {
      elements.add(element);
    }
  }

  public synchronized boolean remove(VectorElement element) {
    return elements.remove(element);
  }

  public synchronized void clear() {
    elements.clear();
  }

  /**
   * The stand-in draws nothing, so a changed element needs no redraw.
   */
  public void notifyElementChanged(VectorElement element) {
  }

  public synchronized VectorElementVector getAll() {
    VectorElementVector all = new VectorElementVector();
    for (VectorElement element : elements) {
      all.add(element);
    }
    return all;
  }
}
