/*
 * Stand-in for the map SDK's MapView (com.garralin.mobile): the map on screen. It is a plain
 * Android view that draws no map. It keeps the layers, options, focus position, zoom, rotation,
 * tilt and listeners; converts between screen pixels and map units of the base projection (zoom 0
 * shows the projected world 256 dp wide); pans when dragged; and passes a tap to the listeners of
 * the vector elements under it, then to the map event listener.
 */
package com.garralin.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewConfiguration;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapVec;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.geometry.LineGeometry;
import com.garralin.mobile.geometry.MultiGeometry;
import com.garralin.mobile.geometry.PointGeometry;
import com.garralin.mobile.geometry.PolygonGeometry;
import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.layers.Layers;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.renderers.MapRenderer;
import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.mobile.vectorelements.VectorElementVector;

import java.util.ArrayList;
import java.util.List;

public class MapView extends SurfaceView {
  private static final float TILE_SIZE_DP = 256;
  private static final float LINE_HIT_DP = 10;
  private static final float POINT_HIT_DP = 20;

  private final Layers layers = new Layers();
  private final MapOptions options = new MapOptions();
  private final MapRenderer mapRenderer = new MapRenderer(this);
  private MapEventListener mapEventListener;
  private MapPos focusPos = new MapPos(0, 0);
  private float zoom;
  private float rotation;
  private float tilt = 90;
  private boolean notifying;

  private float downX, downY, lastX, lastY;
  private boolean dragging;

  public MapView(Context context) {
    super(context);
  }

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public Layers getLayers() {
    return layers;
  }

  public MapOptions getOptions() {
    return options;
  }

  public MapRenderer getMapRenderer() {
    return mapRenderer;
  }

  public void setMapEventListener(MapEventListener listener) {
    this.mapEventListener = listener;
  }

  public MapPos getFocusPos() {
    return focusPos;
  }

  /**
   * Moves at once; the stand-in does not animate, whatever the duration in seconds.
   */
  public void setFocusPos(MapPos pos, float durationSeconds) {
    focusPos = new MapPos(pos.getX(), pos.getY(), pos.getZ());
    mapMoved();
  }

  public float getZoom() {
    return zoom;
  }

  public void setZoom(float zoom, float durationSeconds) {
    // The zoom is set at once and durationSeconds is ignored here, whereas the map SDK's view
    // would animate the change over that many seconds.
    this.zoom = Math.max(options.getZoomRange().getMin(), Math.min(options.getZoomRange().getMax(), zoom));
    mapMoved();
  }

  public void setMapRotation(float rotation, float durationSeconds) {
    // The rotation is likewise applied at once, with durationSeconds ignored instead of used as an
    // animation time.
    this.rotation = rotation;
    mapMoved();
  }

  public void setTilt(float tilt, float durationSeconds) {
    // The tilt is applied at once, with durationSeconds ignored, and the options' tiltable flag is
    // not consulted.
    this.tilt = tilt;
    mapMoved();
  }

  public void tilt(float tilt, float durationSeconds) {
    setTilt(tilt, durationSeconds);
  }

  public void pan(MapVec delta, float durationSeconds) {
    // The pan jumps straight to the new focus, and durationSeconds is not used for any animation.
    focusPos = new MapPos(focusPos.getX() + delta.getX(), focusPos.getY() + delta.getY(), focusPos.getZ() + delta.getZ());
    mapMoved();
  }

  /**
   * Zooms so the bounds fit in the screen bounds and centers them there.
   */
  public void moveToFitBounds(MapBounds mapBounds, ScreenBounds screenBounds, boolean integerZoom, float durationSeconds) {
    // Fitting the bounds changes zoom and focus at once, with durationSeconds ignored rather than
    // animated.
    float screenWidth = Math.max(1, screenBounds.getMax().getX() - screenBounds.getMin().getX());
    float screenHeight = Math.max(1, screenBounds.getMax().getY() - screenBounds.getMin().getY());
    double width = mapBounds.getMax().getX() - mapBounds.getMin().getX();
    double height = mapBounds.getMax().getY() - mapBounds.getMin().getY();
    double unitsPerPixel = Math.max(width / screenWidth, height / screenHeight);
    float newZoom = options.getZoomRange().getMax();
    if (unitsPerPixel > 0) {
      newZoom = (float) (Math.log(worldWidth() / (tileSizePixels() * unitsPerPixel)) / Math.log(2));
    }
    if (integerZoom) {
      newZoom = (float) Math.floor(newZoom);
    }
    zoom = Math.max(options.getZoomRange().getMin(), Math.min(options.getZoomRange().getMax(), newZoom));
    MapPos center = mapBounds.getCenter();
    double[] offset = screenDeltaToMap((screenBounds.getMin().getX() + screenBounds.getMax().getX()) / 2 - getWidth() / 2f,
        (screenBounds.getMin().getY() + screenBounds.getMax().getY()) / 2 - getHeight() / 2f);
    focusPos = new MapPos(center.getX() - offset[0], center.getY() - offset[1], focusPos.getZ());
    mapMoved();
  }

  public MapPos screenToMap(ScreenPos screenPos) {
    double[] d = screenDeltaToMap(screenPos.getX() - getWidth() / 2f, screenPos.getY() - getHeight() / 2f);
    return new MapPos(focusPos.getX() + d[0], focusPos.getY() + d[1]);
  }

  public ScreenPos mapToScreen(MapPos mapPos) {
    double res = unitsPerPixel();
    double ux = (mapPos.getX() - focusPos.getX()) / res;
    double uy = (mapPos.getY() - focusPos.getY()) / res;
    double a = Math.toRadians(rotation);
    double dx = ux * Math.cos(a) + uy * Math.sin(a);
    double dy = -(-ux * Math.sin(a) + uy * Math.cos(a));
    return new ScreenPos((float) (getWidth() / 2f + dx), (float) (getHeight() / 2f + dy));
  }

  /**
   * A GL map view draws its next frame; this plain view just invalidates.
   */
  public void requestRender() {
    postInvalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = lastX = event.getX();
        downY = lastY = event.getY();
        dragging = false;
        return true;
      case MotionEvent.ACTION_MOVE:
        if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
          dragging = true;
        }
        if (dragging) {
          double[] d = screenDeltaToMap(lastX - event.getX(), lastY - event.getY());
          focusPos = new MapPos(focusPos.getX() + d[0], focusPos.getY() + d[1], focusPos.getZ());
          lastX = event.getX();
          lastY = event.getY();
          mapMoved();
        }
        return true;
      case MotionEvent.ACTION_UP:
        if (!dragging) {
          performClick();
          click(new ScreenPos(event.getX(), event.getY()));
        }
        return true;
      default:
        return true;
    }
  }

  @Override
  public boolean performClick() {
    return super.performClick();
  }

  /**
   * Layers are asked top first, and in each layer the elements added last first. Each element
   * under the tap goes to its layer's listener until one returns true; the map event listener
   * gets the tap when none did.
   */
  private void click(ScreenPos screenPos) {
    MapPos clickPos = screenToMap(screenPos);
    List<Layer> all = layers.getAll();
    for (int i = all.size() - 1; i >= 0; i--) {
      if (!(all.get(i) instanceof VectorLayer)) {
        continue;
      }
      VectorLayer layer = (VectorLayer) all.get(i);
      if (!layer.isVisible() || layer.getVectorElementEventListener() == null) {
        continue;
      }
      Projection projection = layer.getDataSource().getProjection();
      VectorElementVector elements = layer.getDataSource().getAll();
      List<VectorElement> hits = new ArrayList<>();
      for (int j = (int) elements.size() - 1; j >= 0; j--) {
        VectorElement element = elements.get(j);
        if (element.isVisible() && hit(element.getGeometry(), projection, screenPos, clickPos)) {
          hits.add(element);
        }
      }
      for (int j = 0; j < hits.size(); j++) {
        VectorElementClickInfo info = new VectorElementClickInfo(ClickType.CLICK_TYPE_SINGLE, clickPos, hits.get(j), j < hits.size() - 1);
        if (layer.getVectorElementEventListener().onVectorElementClicked(info)) {
          return;
        }
      }
    }
    if (mapEventListener != null) {
      mapEventListener.onMapClicked(new MapClickInfo(ClickType.CLICK_TYPE_SINGLE, clickPos));
    }
  }

  private boolean hit(Geometry geometry, Projection projection, ScreenPos screenPos, MapPos clickPos) {
    float density = getResources().getDisplayMetrics().density;
    if (geometry instanceof PointGeometry) {
      ScreenPos p = mapToScreen(toBase(projection, ((PointGeometry) geometry).getPos()));
      return Math.hypot(p.getX() - screenPos.getX(), p.getY() - screenPos.getY()) <= POINT_HIT_DP * density;
    }
    if (geometry instanceof LineGeometry) {
      MapPosVector poses = ((LineGeometry) geometry).getPoses();
      for (int i = 0; i + 1 < poses.size(); i++) {
        ScreenPos a = mapToScreen(toBase(projection, poses.get(i)));
        ScreenPos b = mapToScreen(toBase(projection, poses.get(i + 1)));
        if (segmentDistance(screenPos, a, b) <= LINE_HIT_DP * density) {
          return true;
        }
      }
      return false;
    }
    if (geometry instanceof PolygonGeometry) {
      PolygonGeometry polygon = (PolygonGeometry) geometry;
      MapPos pos = fromBase(projection, clickPos);
      if (!inRing(polygon.getPoses(), pos)) {
        return false;
      }
      for (int i = 0; i < polygon.getHoles().size(); i++) {
        if (inRing(polygon.getHoles().get(i), pos)) {
          return false;
        }
      }
      return true;
    }
    if (geometry instanceof MultiGeometry) {
      MultiGeometry multi = (MultiGeometry) geometry;
      for (int i = 0; i < multi.getGeometryCount(); i++) {
        if (hit(multi.getGeometry(i), projection, screenPos, clickPos)) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean inRing(MapPosVector ring, MapPos pos) {
    boolean inside = false;
    int n = (int) ring.size();
    for (int i = 0, j = n - 1; i < n; j = i++) {
      MapPos a = ring.get(i);
      MapPos b = ring.get(j);
      if ((a.getY() > pos.getY()) != (b.getY() > pos.getY())
          && pos.getX() < (b.getX() - a.getX()) * (pos.getY() - a.getY()) / (b.getY() - a.getY()) + a.getX()) {
        inside = !inside;
      }
    }
    return inside;
  }

  private static double segmentDistance(ScreenPos p, ScreenPos a, ScreenPos b) {
    double dx = b.getX() - a.getX();
    double dy = b.getY() - a.getY();
    double len2 = dx * dx + dy * dy;
    double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.getX() - a.getX()) * dx + (p.getY() - a.getY()) * dy) / len2));
    return Math.hypot(p.getX() - (a.getX() + t * dx), p.getY() - (a.getY() + t * dy));
  }

  private MapPos toBase(Projection projection, MapPos pos) {
    Projection base = options.getBaseProjection();
    if (projection == null || projection.getClass() == base.getClass()) {
      return pos;
    }
    return base.fromWgs84(projection.toWgs84(pos));
  }

  private MapPos fromBase(Projection projection, MapPos pos) {
    Projection base = options.getBaseProjection();
    if (projection == null || projection.getClass() == base.getClass()) {
      return pos;
    }
    return projection.fromWgs84(base.toWgs84(pos));
  }

  private double worldWidth() {
    MapBounds world = options.getBaseProjection().getBounds();
    return world.getMax().getX() - world.getMin().getX();
  }

  private double tileSizePixels() {
    return TILE_SIZE_DP * getResources().getDisplayMetrics().density;
  }

  private double unitsPerPixel() {
    return worldWidth() / (tileSizePixels() * Math.pow(2, zoom));
  }

  /**
   * A step on screen (x right, y down) as a step in map units (x east, y north), turned by the
   * map rotation.
   */
  private double[] screenDeltaToMap(double dx, double dy) {
    double res = unitsPerPixel();
    double a = Math.toRadians(rotation);
    double ux = dx * Math.cos(a) + dy * Math.sin(a);
    double uy = dx * Math.sin(a) - dy * Math.cos(a);
    return new double[] {ux * res, uy * res};
  }

  private void mapMoved() {
    if (mapEventListener != null && !notifying) {
      notifying = true;
      try {
        mapEventListener.onMapMoved();
      } finally {
        notifying = false;
      }
    }
  }
}
