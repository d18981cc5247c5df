/*
 * Shows one map at a time as stacked layers: a rotating, scaling container holds a zoom and scroll
 * view with the map image, a callout layer of type icons and an accuracy circle, while the
 * placemark layer and a full-size curtain sit above it. showMap and showStep either swap the map
 * at once or run a curtain transition: animateMapChange covers the map, its listener calls
 * swapMapUnderCurtain to run the swap task, and revealMap uncovers it again. onLayout applies the
 * sizes that showMap leaves pending, sets the minimum zoom and fits the map once. Location
 * broadcasts, compass readings, scroll and zoom callbacks and touch events all feed
 * refreshZoomState and the marker layers. The broadcast receiver registered in the constructor
 * stays registered until release is called.
 */
package meridian.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ZoomButtonsController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import meridian.app2.AppConfig;
import meridian.app2.MapData;
import meridian.app2.Placemark;
import meridian.routing.RouteStep;
import meridian.location.LocationFix;
import meridian.location.LocationHelper;
import meridian.util.BitmapLoader;
import meridian.util.DebugFlags;
import meridian.util.RectUtils;

/**
 * A view that displays a map with placemarks, location markers and route steps.
 */
public class MapView extends FrameLayout implements SensorEventListener, ZoomButtonsController.OnZoomListener,
    ScrollZoomListener {

  /**
   * Receives placemark selections and clicks on the map.
   */
  MapCallbacks mapViewListener;

  /**
   * The MapZoomControls meant to manage this instance's zoom configuration.
   */
  MapZoomControls buttonsController;

  /**
   * Spacing added around the map content on each side.
   */
  int padding = 75;

  /**
   * Shared buffer for a point.
   */
  static final float[] tempPoint = new float[2];
  /**
   * Colour of the curtain, chosen per transition in animateMapChange and combined with an alpha in
   * setCurtainAlpha.
   */
  private int curtainColor;

  /**
   * Whether the 'curtain' view is shown; touches are ignored while it is.
   */
  boolean curtainVisible;

  /**
   * Layers.
   */
  View curtain;
  /**
   * scalableContainer holds zoomView, which holds the map image, markerLayer and accuracyCircle.
   * Rotation and scale set on the container do not reach placemarkLayer or curtain, which are
   * direct children of this view.
   */
  RotatingScaleLayout scalableContainer;
  private MapImageView mapImageView;
  ZoomScrollView zoomView;
  /**
   * Starts invisible. refreshZoomState fades it in or out depending on the zoom level.
   */
  CalloutLayout markerLayer;
  AnnotationLayer placemarkLayer;
  private LocationDotView accuracyCircle;
  private CenteredImageView locationMarker;
  private MarkerView destinationMarker;

  /**
   * Kept in radians: setStepHeading compares it against Math.PI, and onSensorChanged converts
   * degrees before storing.
   */
  private float heading;
  /**
   * Whether the compass heading rotates the map.
   */
  private boolean useHeading;

  /**
   * Maps a placemark type string to its tinted icon drawable, so each type's icon is composed once
   * per view and reused across rebuilds.
   */
  private Map drawableCache;
  /**
   * Null until the first showMap. getMapPlacemarks and rebuildPlacemarks dereference it without a
   * check.
   */
  private MapData currentMap;
  private BroadcastReceiver locationReceiver = new MapViewReceiver(this);
  /**
   * onLayout sets both to the smaller side of zoomView, so every zoomToRect call gets a square
   * viewport.
   */
  private int viewportWidth;
  private int viewportHeight;

  private RouteStep currentStep;
  private Runnable afterLayoutTask = new DelayedShowTask(this);
  private OnClickListener mapClickListener = new MapViewClickListener(this);
  /**
   * Non-null while a placemark load started by showMap is pending. onPlacemarksLoaded sets it back
   * to null.
   */
  PlacemarkLoadTask placemarkLoader;

  /**
   * Set by showMap and cleared by onLayout. The fit flag is true only when no route step is shown,
   * so a step's own zoom is not overwritten.
   */
  private boolean needsFitToBounds;
  private boolean needsInitialLayout;

  /**
   * The order of addView calls sets the drawing order. The curtain is added last so that it covers
   * everything else during transitions.
   */
  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
      scalableContainer = new RotatingScaleLayout(context);
      scalableContainer.setClipChildren(false);

      zoomView = new ZoomScrollView(context);
      zoomView.setClipChildren(false);
      zoomView.setMaxZoom(DebugFlags.maxZoom);
      zoomView.setScrollZoomViewListener(this);

      mapImageView = new MapImageView(context);

      placemarkLayer = new AnnotationLayer(this, context);
      markerLayer = new CalloutLayout(this, context);
      markerLayer.setVisibility(View.INVISIBLE);

      accuracyCircle = new LocationDotView(context);
      accuracyCircle.setVisibility(View.INVISIBLE);

      locationMarker = new CenteredImageView(context);
      locationMarker.setVisibility(View.INVISIBLE);

      destinationMarker = new MarkerView(getContext());
      destinationMarker.setOnClickListener(mapClickListener);
      destinationMarker.setVisibility(View.GONE);

      curtain = new View(context);
      curtain.setVisibility(View.GONE);

      // Inside the zoom view the map image is drawn first, then the icons, then the accuracy
      // circle on top.
      zoomView.addView(mapImageView);
      zoomView.addView(markerLayer);
      zoomView.addView(accuracyCircle);
      scalableContainer.addView(zoomView);

      addView(scalableContainer);
      addView(placemarkLayer);
      addView(curtain);

      buttonsController = new MapZoomControls(this);
      buttonsController.setOnZoomListener(this);

      drawableCache = new HashMap();

      // Location updates arrive as this broadcast and are handled by MapViewReceiver. release()
      // unregisters it.
      IntentFilter filter = new IntentFilter();
      filter.addAction("meridian.LocationUpdated");
      context.registerReceiver(locationReceiver, filter);
  }

  /**
   * Picks a curtain colour and an effect, then fades the curtain in while scaling. Same non-empty
   * domain: the map's background colour, with the effect chosen by zoom (new zoom 3 over old zoom
   * 2 gives "zoomOut"). Different level: black, with the effect chosen by level. Otherwise: a
   * plain fade. The after task runs later, once the curtain covers the map.
   */
  private void animateMapChange(MapData newMap, Runnable after) {
    String effect;
    //new map in same domain?
    if (currentMap != null && currentMap.domain.length() > 0 && newMap.domain.equals(currentMap.domain)) {
        // The background colour is parsed only when the string is non-empty. An empty string falls
        // back to black.
        curtainColor = currentMap.backgroundColor.length() > 0 ? Color.parseColor(currentMap.backgroundColor) : Color.BLACK;

        if (newMap.zoom > currentMap.zoom) {
            effect = "zoomOut";
        } else if (newMap.zoom < currentMap.zoom) {
            effect = "zoomIn";
        } else {
            effect = "fade";
        }

    //new map at new level?
    } else if (currentMap != null && newMap.level != currentMap.level) {
      curtainColor = Color.BLACK;
      if (newMap.level > currentMap.level) {
        effect = "zoomIn";
      } else {
        effect = "zoomOut";
      }

    //fallback
    } else {
      if (currentMap != null) {
        curtainColor = currentMap.backgroundColor.length() > 0 ? Color.parseColor(currentMap.backgroundColor) : Color.BLACK;
        effect = "fade";
      } else {
        curtainColor = Color.BLACK;
        effect = "fade";
      }
    }

    // While curtainVisible is true, dispatchTouchEvent drops every touch and the zoom buttons
    // ignore clicks. removeCurtain restores both.
    curtainVisible = true;
    buttonsController.setClickListenersDisabled(true);
    float scale;
    // "zoomOut" shrinks toward 0.5 and "zoomIn" grows toward 1.5 while the curtain becomes opaque.
    // A fade keeps the scale at 1.
    if (effect == "zoomOut") {
        scale = .5f;
    } else if (effect == "zoomIn") {
      scale = 1.5f;
    } else {
      scale = 1;
    }

    // Alpha is reset to 0 before the curtain becomes visible, so it does not flash at the previous
    // colour.
    setCurtainAlpha(0);
    curtain.setVisibility(View.VISIBLE);
    // Cancels any running animation on this view, such as a step rotation or an earlier reveal,
    // before the curtain animation starts.
    clearAnimation();

    CurtainScaleAnimation anim = new CurtainScaleAnimation(this);
    anim.startAlpha = 0;
    anim.endAlpha = 1;
    anim.startScale = 1;
    anim.endScale = scale;
    anim.setDuration(500L);
    Log.d("TESTING", "Starting animation");
    // The listener receives the effect, the swap task and the scale reached, which
    // swapMapUnderCurtain and revealMap need later.
    anim.setAnimationListener(new MapAnimationListener(this, effect, after, scale));
    startAnimation(anim);
  }

  /**
   * Does nothing until a map is set. Otherwise it stores the heading and applies it as the
   * container's rotation.
   */
  @SuppressLint("NewApi")
  void applyHeading(float heading, boolean map) {
    if (currentMap != null) {
      if (map) {
        // Compass readings are corrected by the map's own rotation: a map rotated 90 degrees adds
        // toRadians(270), about 4.71.
        heading += Math.toRadians(360f - currentMap.rotation);
      }
      this.heading = heading;
      scalableContainer.setRotation(this.heading);
    }
  }

  /**
   * Runs once the curtain covers the map: applies the opposite scale, swaps the content and
   * starts uncovering it shortly after.
   */
  void swapMapUnderCurtain(String effect, Runnable after) {
    // Uses the scale opposite to the one the curtain reached. After "zoomOut" shrank to 0.5, the
    // new map starts at 1.5, and after "zoomIn" it starts at 0.5.
    float scale;
    if (effect == "zoomOut") {
      scale = 1.5f;
    } else if (effect == "zoomIn") {
      scale = .5f;
    } else {
      scale = 1;
    }
    // The scale is set before the swap task runs, so the new content is never shown at scale 1
    // under the curtain.
    setMapScale(scale);
    after.run();
    // new Handler() binds to the calling thread's Looper, so this must run on a thread that has
    // one, such as the UI thread. The runnable fires 250 ms later with the scale just applied.
    new Handler().postDelayed(new MapOffsetRunnable(this, scale), 250L);
  }

  /**
   * Stores loaded placemarks in AppConfig only when the site uses remote placemarks, then rebuilds
   * the placemark views and relayouts.
   */
  void onPlacemarksLoaded(List placemarks) {
    if (AppConfig.getInstance().site.remotePlacemarks) {
      AppConfig.getInstance().addPlacemarks(placemarks);
    }
    rebuildPlacemarks();
    requestLayout();
    placemarkLoader = null;
  }

  /**
   * Reverses the covering animation: alpha goes from 1 to 0 and scale from fromScale to 1 over 500
   * ms. With fromScale 1.5 the map settles from enlarged back to normal.
   */
  void revealMap(float fromScale) {
    CurtainScaleAnimation anim = new CurtainScaleAnimation(this);
    anim.startAlpha = 1;
    anim.endAlpha = 0;
    anim.startScale = fromScale;
    anim.endScale = 1;
    anim.setDuration(500L);
    anim.setAnimationListener(new MapFadeEndListener(this));
    clearAnimation();
    startAnimation(anim);
  }

  /**
   * Placemarks are grouped by map id, so currentMap must be set first.
   */
  private List getMapPlacemarks() {
    return AppConfig.getInstance().getPlacemarksByGroup(currentMap.id);
  }

  /**
   * The first pass adds a marker view for each visible placemark that has a priority above 0 or a
   * label. In standard UI a second pass adds a type icon to markerLayer. This method does not
   * clear markerLayer; showMap clears it.
   */
  final void rebuildPlacemarks() {
    // This also detaches locationMarker and destinationMarker. They are re-added at the end;
    // adding a view that still has a parent throws IllegalStateException.
    placemarkLayer.removeAllViews();
    List placemarks = getMapPlacemarks();
    Iterator i = placemarks.iterator();

    while (i.hasNext()) {
      Placemark placemark = (Placemark) i.next();
      if (!placemark.hidden && (placemark.priority > 0 || placemark.label.length() > 0)) {
        PlacemarkMarkerView placemarkView = new PlacemarkMarkerView(getContext());
        placemarkView.setLayoutParams(new ViewGroup.LayoutParams(placemarkView.getLayoutParams()));
        placemarkView.setPlacemark(placemark);
        placemarkLayer.addView(placemarkView);
      }
    }

    if (AppConfig.getInstance().standardUi) {
      i = placemarks.iterator();

      while (i.hasNext()) {
        Placemark placemark = (Placemark) i.next();
        if (!placemark.hidden && !placemark.type.equals("generic")) {
          String imageKey = placemark.type;
          Drawable bm = (Drawable) drawableCache.get(imageKey);
          if (bm == null) {
              Bitmap bundled = BitmapLoader.loadIconBitmap(getContext(), imageKey);
              if (bundled != null) {
              // Composes the icon. layerTwo is the icon silhouette filled with the theme's primary
              // colour (SRC_IN keeps the icon's alpha). layerOne is the same silhouette drawn 1 px
              // lower in white, with layerTwo drawn over it, leaving a 1-pixel white edge under a
              // coloured icon.
              Bitmap layerOne = Bitmap.createBitmap(bundled.getWidth(), bundled.getHeight(), Bitmap.Config.ARGB_8888);
              Bitmap layerTwo = Bitmap.createBitmap(bundled.getWidth(), bundled.getHeight(), Bitmap.Config.ARGB_8888);
              Canvas canvasTwo = new Canvas(layerTwo);
              Paint paint = new Paint();
              canvasTwo.drawBitmap(bundled, 0, 0, paint);
              canvasTwo.drawColor(AppConfig.getInstance().theme.primaryColor, PorterDuff.Mode.SRC_IN);
              Canvas canvasOne = new Canvas(layerOne);
              canvasOne.drawBitmap(bundled, 0, 1, paint);
              canvasOne.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
              canvasOne.drawBitmap(layerTwo, 0, 0, paint);
              bm = new BitmapDrawable(getResources(), layerOne);
              // Only layerOne lives on inside the drawable, so the source bitmap and layerTwo can
              // be recycled.
              bundled.recycle();
              layerTwo.recycle();
              // Only successful loads are cached. A type with no bundled icon is looked up again
              // on each rebuild.
              drawableCache.put(imageKey, bm);
            }
          }

          if (bm != null) {
            ImageView view = new ImageView(getContext());
            view.setImageDrawable(bm);
            int w = bm.getIntrinsicWidth();
            int h = bm.getIntrinsicHeight();
            // Centres the icon on the placemark in padded content coordinates: x 100, padding 75
            // and width 32 give a left margin of 159. w / 2 is integer division.
            int x = Math.round(placemark.x + padding - w / 2);
            int y = Math.round(placemark.y + padding - h / 2);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            view.setLayoutParams(layoutParams);
            markerLayer.addView(view);
          }
        }
      }
    }

    // Added last so the location and destination markers draw above every placemark.
    placemarkLayer.addView(locationMarker);
    placemarkLayer.addView(destinationMarker);
  }

  void removeCurtain() {
    curtain.setVisibility(View.GONE);
    curtainVisible = false;
    buttonsController.setClickListenersDisabled(false);
  }

  final void updateZoomControlsMessage() {
    if (buttonsController != null) {
      buttonsController.setMessage(currentMap != null ? currentMap.name : null);
    }
  }

  /**
   * Maps alpha 0..1 onto 0..254: 0.5 gives 127.
   */
  final void setCurtainAlpha(float alpha) {
    curtain.setBackgroundColor(Color.argb((int) (alpha * 254), Color.red(curtainColor), Color.green(curtainColor), Color.blue(curtainColor)));
  }

  /**
   * Hides the dot and circle when there is no usable fix on this map. Otherwise the dot takes the
   * fix's centre in unpadded map coordinates, and the circle takes the fix's bounds shifted by
   * padding.
   */
  final void setLocation(boolean animate) {
    LocationFix fix = LocationHelper.getCachedLocation(null);

    if (fix != null) {
      RectF rect = fix.boundsOnMap(currentMap); //position on current map (may be offscreen)

      // The dot and its accuracy circle are hidden while the helper is disabled or the fix falls
      // outside the current map.
      if (!LocationHelper.enabled || rect.isEmpty()) {
        this.accuracyCircle.setVisibility(View.INVISIBLE);
        this.locationMarker.setVisibility(View.INVISIBLE);

      } else {
        locationMarker.setVisibility(View.VISIBLE);
        locationMarker.posX = rect.centerX();
        locationMarker.posY = rect.centerY();
        refreshZoomState();
        // The rect is copied before it is offset, so the RectF returned by boundsOnMap is not
        // changed.
        rect = new RectF(rect);
        rect.offset(padding, padding);

        // The circle shows only when the smaller side of the bounds exceeds 60: 80x50 gives 50, so
        // it stays hidden.
        int size = Math.round(Math.min(rect.width(), rect.height()));
        if (size > 60) {
          FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) accuracyCircle.getLayoutParams();
          fl.height = size;
          fl.width = size;
          fl.leftMargin = Math.round(rect.left);
          fl.topMargin = Math.round(rect.top);

          fl.gravity = Gravity.LEFT | Gravity.TOP;
          this.accuracyCircle.setVisibility(View.VISIBLE);
        } else {
          this.accuracyCircle.setVisibility(View.INVISIBLE);
        }

        accuracyCircle.requestLayout();
        zoomView.invalidate();
      }
    }
  }

  final void setMapScale(float scale) {
    scalableContainer.setScale(scale);
    refreshZoomState();
  }

  /**
   * Without animation the bearing is applied at once. With animation the target is first moved by
   * whole turns to within PI of the current heading, so the rotation takes the short way round:
   * heading 0.2 and bearing 6.0 become a target of about -0.28.
   */
  private void setStepHeading(boolean animate) {
    if (currentStep != null) {
      float newValue = currentStep.getBearing();
      if (animate) {
        double delta = newValue > heading ? -Math.PI * 2 : Math.PI * 2;
        while (Math.abs(heading - newValue) > Math.PI) {
          newValue += delta;
        }

        CurtainAnimation rotation = new CurtainAnimation(this);
        rotation.from = heading;
        rotation.to = newValue;
        rotation.setDuration(333L);
        startAnimation(rotation);
      } else {
        this.applyHeading(newValue, false);
      }
    }
  }

  /**
   * Affects only later calculations such as showMap, rebuildPlacemarks and setLocation. Views
   * already laid out keep their old offsets.
   */
  public final void resetPadding() {
    this.padding = 0;
  }

  /**
   * Ignores a map whose id matches the current one, ignoring case, unless the id is empty. Without
   * animation it swaps immediately: it starts a placemark load only when remote placemarks are
   * used and none are cached, then sizes the image and icon layers to the map plus padding on both
   * sides.
   */
  public final void showMap(MapData mapData, boolean animate) {
    if (mapData != null) {
      if (currentMap == null || !mapData.id.equalsIgnoreCase(currentMap.id) || mapData.id.length() <= 0) {
        Log.d("TESTING", "Set map: " + mapData.name + " animate: " + animate);

        if (animate) {
          animateMapChange(mapData, new MapSourceTask(this, mapData));
        } else {
          currentMap = mapData;

          if (AppConfig.getInstance().site.remotePlacemarks && currentMap.id.length() > 0) {
            List placemarks = getMapPlacemarks();
            if (placemarks.size() == 0) { // only load placemarks if needed.
              placemarkLoader = new PlacemarkLoadTask(this);
              placemarkLoader.execute(new MapData[] { currentMap });
            }
          }

          // Content size adds padding on each side: a 1000x800 map with padding 75 becomes
          // 1150x950.
          FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(mapData.width + padding * 2, mapData.height + padding * 2);
          setBackgroundColor(mapData.backgroundColor.length() > 0 ? DebugFlags.tint(Color.parseColor(mapData.backgroundColor)) : Color.BLACK);

          this.mapImageView.setMap(mapData);
          this.mapImageView.setLayoutParams(fl);
          this.mapImageView.setScaleType(ImageView.ScaleType.CENTER);

          this.markerLayer.setLayoutParams(new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) fl));
          this.markerLayer.removeAllViews();

          zoomView.setContentWidth(mapData.width + padding * 2);
          zoomView.setContentHeight(mapData.height + padding * 2);
          rebuildPlacemarks();

          needsFitToBounds = currentMap != null && currentStep == null;
          // These flags make the next onLayout recompute the minimum zoom and, when no step is
          // shown, fit the whole map.
          needsInitialLayout = true;
          super.requestLayout();
          placemarkLayer.setVisibility(View.GONE);
        }

      }
    }
  }

  /**
   * The step's map is looked up by id. The curtain transition is used only when animating to a
   * different map. Otherwise the map is set directly (a no-op for the same map), and the view
   * zooms to the step bounds enlarged by a quarter of their size on each side: 200x100 becomes
   * 300x150, then is offset by padding.
   */
  public final void showStep(RouteStep step, boolean animate) {
    currentStep = step;

    MapData map = (MapData) AppConfig.getInstance().maps.get(step.getMapId());
    destinationMarker.setDestination(step.destination);

    if (animate && currentMap != null && !map.id.equals(currentMap.id)) {
      animateMapChange(map, new StepSourceTask(this, step));
    } else {
      setMap(map);
      RectF stepRect = step.getBounds();
      stepRect.inset(-stepRect.width() / 4f, -stepRect.height() / 4f);
      stepRect.offset(padding, padding);

      zoomView.zoomToRect(stepRect, animate, viewportWidth, viewportHeight);
      // The step bearing sets the rotation only when the compass is not driving it.
      if (!useHeading) setStepHeading(animate);
      refreshZoomState();
      mapImageView.setStep(step);
      // The destination marker shows only for an active step whose destination lies on the current
      // map.
      destinationMarker.setVisibility(step.isActive() && step.destination.mapId.equals(currentMap.id) ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Stops compass updates, resets and drops the zoom controls, clears the map image and
   * unregisters the location receiver. The receiver call is wrapped because unregistering a
   * receiver that is not registered throws IllegalArgumentException.
   */
  public final void release() {
    setUseHeading(false);
    if (buttonsController != null) {
      buttonsController.reset();
    }

    buttonsController = null;

    if (mapImageView != null) {
      mapImageView.clearImage();
    }

    try {
      getContext().unregisterReceiver(locationReceiver);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Zooms to the cached fix: its bounds are shifted by padding, plus 30 px more downward, and
   * grown 20 px on each side. A 10x10 fix at (100,100) becomes 50x50 at (155,185).
   */
  public final void focusOnLocation() {
    LocationFix fix = LocationHelper.getCachedLocation(null);
    if (fix != null) {
      RectF rect = fix.boundsOnMap(currentMap);
      if (!rect.isEmpty()) {
        rect = new RectF(rect);
        rect.offset(padding, padding + 30);
        rect.inset(-20, -20);
        zoomView.zoomToRect(rect, true, viewportWidth, viewportHeight);
      }
    }
  }

  /**
   * A zoom above 0.7 should show the icon layer. When that disagrees with the fadingIn flag and no
   * fade is attached, a 500 ms fade toward the required state starts. Clearing lastTouched here
   * means a scroll or zoom makes onTouchUp report a cleared selection instead of a tap.
   */
  public final void refreshZoomState() {
    boolean zoomed = zoomView.getZoom() > .7;
    boolean markersVisible = !markerLayer.fadingIn;

    if (zoomed != markersVisible && markerLayer.getAnimation() == null) {
      float toAlpha = markersVisible ? 0 : 1;
      float fromAlpha = !markersVisible ? 0 : 1;

      Animation fade = new AlphaAnimation(fromAlpha, toAlpha);
      fade.setDuration(500L);
      fade.setAnimationListener(new FadeAnimationListener(this));
      markerLayer.setAnimation(fade);
      fade.start();
    }
    placemarkLayer.requestLayout();
    accuracyCircle.setScale(zoomView.getZoom());
    PlacemarkMarkerView.lastTouched = null;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // While the curtain is up the whole gesture is refused, so nothing underneath receives it.
    if (curtainVisible) {
      return false;
    }
    int action = ev.getAction() & MotionEvent.ACTION_MASK;
    if (action == MotionEvent.ACTION_DOWN) {
      // A new gesture starts with no touched placemark, so onTouchUp selects only a placemark hit
      // during this gesture.
      PlacemarkMarkerView.lastTouched = null;
    }
    // the buttons controller gets the first chance to consume the touch
    if (this.buttonsController.onTouch(this, ev)) {
      return true;
    }

    return super.dispatchTouchEvent(ev);
  }

  @Override
  public final void onScrolled() {
    invalidate();
    refreshZoomState();
  }

  @Override
  public final void onZoomChanged() {
    invalidate();
    refreshZoomState();
  }

  @Override
  public final void onTouchUp() {
    System.out.println("onScrollZoomViewClick");
    // A touched placemark is reported as a selection. Any other touch-up reports that placemarks
    // were cleared.
    if (mapViewListener != null && PlacemarkMarkerView.lastTouched != null) {
      mapViewListener.selectPlacemark(PlacemarkMarkerView.lastTouched.getPlacemark());
    } else if (mapViewListener != null) {
      mapViewListener.onPlacemarksCleared();
    }
  }

  public MapZoomControls getMapButtonsController() {
    return buttonsController;
  }

  public MapImageView getMapImageView() {
    return mapImageView;
  }

  public MapCallbacks getMapViewListener() {
    return mapViewListener;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Null-checked because release() drops the controller.
    if (buttonsController != null) {
      buttonsController.setVisible(false);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // Runs after showMap requests a layout or when the bounds change. The viewport is the square
    // of the zoom view's smaller side.
    if (needsInitialLayout || changed) {
      needsInitialLayout = false;

      viewportWidth = viewportHeight = Math.min(zoomView.getWidth(), zoomView.getHeight());
      buttonsController.setVisible(true);

      if (currentMap != null) {

        RectF contentBounds = currentMap.getBounds();
        // The fitted bounds' width divided by the map width gives the minimum zoom, capped at 1: a
        // fitted width of 540 against a map 1080 wide gives 0.5.
        RectUtils.scaleToFit(contentBounds, new RectF(0, 0, zoomView.getWidth(), zoomView.getHeight()));
        float minPossibleZoom = contentBounds.width() / (float)currentMap.width;

        zoomView.setMinZoom(Math.min(1, minPossibleZoom));
        if (needsFitToBounds) {
          contentBounds = currentMap.getBounds();
          contentBounds.offset(padding, padding);
          zoomView.zoomToRect(contentBounds, false, viewportWidth, viewportHeight);
          // Cleared so later layouts keep the user's zoom and scroll.
          needsFitToBounds = false;
        }
      }

      // Posted rather than run directly, so afterLayoutTask executes after this layout pass
      // completes.
      post(afterLayoutTask);
      if (ZoomScrollView.debug) {
        System.out.println("MAP VIEW LAYOUT at " + (right - left));
      }

      if (mapViewListener != null) {
        mapViewListener.onLoadFinished();
      }
    }

  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // values[0] is the orientation sensor's azimuth in degrees. It is negated so the map turns
    // against the device, then converted to radians.
    applyHeading((float)Math.toRadians(-event.values[0]), true);
    invalidate();
    refreshZoomState();
  }

  @Override
  public void onVisibilityChanged(boolean visible) {
  }

  @Override
  public void onZoom(boolean zoomIn) {
    // Each zoom button press moves the zoom view by one step in the chosen direction.
    zoomView.zoomByStep(zoomIn);
  }

  public void setMap(MapData mapData) {
    showMap(mapData, false);
  }

  public void setMapViewListener(MapCallbacks mapViewListener) {
    this.mapViewListener = mapViewListener;

  }

  public void setStep(RouteStep step) {
    showStep(step, false);
  }

  /**
   * Decides whether to use the compass or not.
   */
  @SuppressWarnings("deprecation")
  public void setUseHeading(boolean use) {
    // Acts only on a change, so repeated calls do not register the listener twice. Turning the
    // compass off unregisters this listener from every sensor and animates the rotation back to
    // the current step's bearing.
    if (this.useHeading != use) {
      this.useHeading = use;
      SensorManager sensorManager = (SensorManager) this.getContext().getSystemService(android.content.Context.SENSOR_SERVICE);
      Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

      if (use) {
        sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
      } else {
        sensorManager.unregisterListener(this);
        setStepHeading(true);
      }
    }
  }
}
