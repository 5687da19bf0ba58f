/*
 * Part of the stand-in for the map SDK (com.garralin.mobile): the layers of a map view, bottom
 * first.
 */
package com.garralin.mobile.layers;

import java.util.ArrayList;
import java.util.List;

public class Layers {
  private final List<Layer> layers = new ArrayList<>();

  public synchronized long count() {
    return layers.size();
  }

  public synchronized Layer get(int index) {
    return layers.get(index);
  }

  public synchronized void add(Layer layer) {
    layers.add(layer);
  }

  public synchronized boolean remove(Layer layer) {
    return layers.remove(layer);
  }

  public synchronized List<Layer> getAll() {
    return new ArrayList<>(layers);
  }
}
