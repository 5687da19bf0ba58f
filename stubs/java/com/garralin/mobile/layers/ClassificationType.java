/*
 * Stand-in for the map SDK's ClassificationType (com.garralin.mobile): what a classification layer
 * drapes its elements onto.
 */
package com.garralin.mobile.layers;

public enum ClassificationType {
  Classification_Terrain
}
