/*
 * Stand-in for the map SDK's LocalSpatialIndexType (com.garralin.mobile): how a local data source
 * indexes its elements. The stand-in searches them in order either way.
 */
package com.garralin.mobile.datasources;

public enum LocalSpatialIndexType {
  LOCAL_SPATIAL_INDEX_TYPE_NULL,
  LOCAL_SPATIAL_INDEX_TYPE_KDTREE
}
