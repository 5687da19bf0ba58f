/*
 * Stand-in for the map SDK's TileSubstitutionPolicy (com.garralin.mobile): which other tiles a
 * tile layer may show while a tile loads.
 */
package com.garralin.mobile.layers;

public enum TileSubstitutionPolicy {
  TILE_SUBSTITUTION_POLICY_ALL,
  TILE_SUBSTITUTION_POLICY_VISIBLE,
  TILE_SUBSTITUTION_POLICY_NONE
}
