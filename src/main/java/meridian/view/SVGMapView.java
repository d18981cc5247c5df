/*
 * Hosts an SVG tile map in a frame layout, with a watermark, an optional build label and a
 * full-size fade view stacked above it, and serves as the tile view's responder, the placemark
 * request's data callback, an orientation sensor listener and a zoom listener. setMap switches
 * maps, clears overlays and, when the site uses remote placemarks and none are stored for the map,
 * queues a placemark request; its response is parsed into AppConfig, and shouldCache rebuilds the
 * overlay labels from there. Tile view callbacks drive a progress dialog and fade the cover view
 * in while a map downloads and out once its SVG loads. Orientation events fill a bounded queue
 * that computeHeading averages to rotate the map. onResume and onPause pair the location receiver
 * registration and tile view start and stop, while releaseResources nulls the tile view and
 * controls, so it belongs at the end of the view's life.
 */
package meridian.view;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import meridian.AnchorPosition;
import meridian.AnchoredLayoutParams;
import meridian.DefaultMode;
import meridian.SizeReference;

import meridian.app2.AppConfig;
import meridian.app2.MapData;
import meridian.app2.Placemark;
import meridian.routing.RouteStep;
import meridian.gesture.LabelLayer;
import meridian.ids.DrawableResources;
import meridian.ids.StringIds;
import meridian.location.LocationFix;
import meridian.location.LocationHelper;
import meridian.net.ApiException;
import meridian.net.AppParseException;
import meridian.net.CachedResponse;
import meridian.net.DataCallback;
import meridian.net.HttpCacheManager;
import meridian.util.BitmapLoader;
import meridian.util.DebugFlags;
import meridian.util.DeviceIdHelper;
import meridian.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SVGMapView extends FrameLayout implements SensorEventListener, ZoomButtonsController.OnZoomListener, DataCallback, MapViewResponder {

    /**
     * Heading in degrees last applied to the map; onSensorChanged rotates only when a new heading
     * differs from it by more than 3, and disabling sensors resets it to 0.
     */
    private float lastRotation = 0;
    /**
     * Gates whether onReady may show the zoom controls; setAllowControls also hides them when
     * cleared.
     */
    boolean controlsAllowed = true;
    /**
     * Chooses how setStep shows the navigation panel for a step's destination.
     */
    private DefaultMode popupMode = DefaultMode.DEFAULT;
    /**
     * Icon name to whitened BitmapDrawable, created on first use in refreshOverlays;
     * releaseResources recycles every bitmap in it and drops the map.
     */
    private Map drawableCache;
    /**
     * Holds up to the ten most recent orientation events; onSensorChanged drops the oldest when
     * full, and onSvgLoaded empties it for a newly loaded map.
     */
    private ArrayBlockingQueue sensorEvents = new ArrayBlockingQueue(10);

    /**
     * Maximum age validate accepts for a cached placemark response: 30 seconds when debug flags
     * are on, otherwise 20 minutes (1,200,000 ms).
     */
    private static final long refreshIntervalMs = DebugFlags.enabled ? 30 * 1000 : 20 * 60 * 1000;
    private HttpCacheManager apiClient;
    /**
     * Optional for most callbacks, which check it for null, but setStep calls it directly and so
     * needs it set.
     */
    MapCallbacks mapViewListener;
    SvgTileView mapView;
    MapZoomControls mapControls;
    ProgressDialog progressDialog;
    MapData map;
    /**
     * StepRunnable kept by setStep when the step's map differs from the current one and setMap
     * must switch first.
     */
    Runnable pendingAction;
    /**
     * Full-size cover above the map and watermark, faded in while a map downloads and faded out
     * once the SVG has loaded.
     */
    View fadeView;

    private BroadcastReceiver locationReceiver;
    /**
     * Keeps registerReceiver and unregisterReceiver paired, so repeated onResume calls register
     * only once and onPause unregisters only what was registered.
     */
    private boolean receiverRegistered = false;
    private CenteredImageView centerMarker;
    /**
     * True while centerMarker is in the overlay layer, so setLocation adds and removes it only
     * once per change.
     */
    private boolean locationOverlayShown;

    private ImageView watermark;

    private MarkerView navigationPanel;
    /**
     * Current orientation listener registration; setSensorsEnabled acts only when the requested
     * state differs.
     */
    private boolean sensorsActive;
    /**
     * True between onResume and onPause; onSvgLoaded starts the tile view only while it is set.
     */
    private boolean resumed;

    public SVGMapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        apiClient = new HttpCacheManager(context);

        mapView = new SvgTileView(context);
        mapView.setResponder(this);
        fadeView = new View(context);
        fadeView.setVisibility(VISIBLE);
        // setBackgroundColor is overridden below to forward to mapView, so mapView must already
        // exist at this point.
        setBackgroundColor(AppConfig.getInstance().theme.getBackgroundColor());

        navigationPanel = new MarkerView(getContext());
        navigationPanel.setOnClickListener(new MapClickListener(this));
        navigationPanel.setVisibility(GONE);

        mapControls = new MapZoomControls(mapView);
        mapControls.setOnZoomListener(this);

        centerMarker = new CenteredImageView(context);

        watermark = new ImageView(context);
        watermark.setImageDrawable(context.getResources().getDrawable(DrawableResources.mr_map_watermark));
        watermark.layout(0, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        watermark.setPadding(10, 10, 10, 10);

        TextView debugView = null;

        if (DeviceIdHelper.getSetting(context, "meridian_display_build", false)) {
            debugView = new TextView(context);
            debugView.setText("1.1.0.1");
            debugView.layout(0, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        // Children draw in the order added: map first, watermark at top right, optional build
        // label at top left, and fadeView last so it covers all of them when visible.
        addView(mapView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        addView(watermark, new LayoutParams(watermark.getWidth(), watermark.getHeight(), Gravity.TOP | Gravity.RIGHT));
        if (debugView != null) {
            addView(debugView, new LayoutParams(debugView.getWidth(), debugView.getHeight(), Gravity.TOP | Gravity.LEFT));
        }
        addView(fadeView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        locationReceiver = new MapRefreshReceiver(this);
    }

    /**
     * Turns the response's JSON array into Placemark objects, throwing AppParseException when the
     * array is absent or an element fails to parse; with remote placemarks they are also stored in
     * AppConfig, where getMapPlacemarks and refreshOverlays find them.
     */
    private List parsePlacemarks(CachedResponse cachedResponse) throws AppParseException {
        JSONArray placemarksJson = cachedResponse.getJsonArray();

        if (placemarksJson == null) {
            throw new AppParseException();
        } else {
            try {
                List placemarks = new ArrayList();

                for (JSONObject json : JsonUtils.toObjectList(placemarksJson)) {
                    placemarks.add(new Placemark(json));
                }

                if (usesRemotePlacemarks()) {
                    AppConfig.getInstance().addPlacemarks(placemarks);
                }

                if (AppConfig.getInstance() != null
                        && AppConfig.getInstance().mapMode == 1) {
                    map.getRouteLayer();
                }

                return placemarks;
            } catch(JSONException e) {
                e.printStackTrace();
                throw new AppParseException();
            }
        }
    }

    /**
     * Walks every ancestor up to the root and calls a public
     * setDisableCustomTouchHandling(boolean) on any that declares one; ancestors without it, and
     * any failure of the call, are skipped silently, so the walk always reaches the root.
     */
    private void setDisableParentTouch(boolean flag) {
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            try {
                Method setIgnoreEvent = parent.getClass().getMethod("setDisableCustomTouchHandling", boolean.class);
                setIgnoreEvent.invoke(parent, flag);
            } catch (NoSuchMethodException e) {
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }

    /**
     * Used by the placemark click listeners; reports the click as handled only when a listener
     * exists and accepts the selection.
     */
    static boolean handlePlacemarkClick(SVGMapView view, Placemark placemark) {
        return view.mapViewListener != null && view.mapViewListener.selectPlacemark(placemark);
    }

    /**
     * Reads placemarks grouped under the current map's id, so map must be set first.
     */
    private List getMapPlacemarks() {
        return AppConfig.getInstance().getPlacemarksByGroup(map.id);
    }

    private static boolean usesRemotePlacemarks() {
        return (AppConfig.getInstance()).site.remotePlacemarks;
    }

    /**
     * Averages recent orientation azimuths, each corrected by magnetic declination and the map's
     * own rotation, into a heading in degrees for onSensorChanged.
     */
    private float computeHeading() {
        float heading = 0;

        if (sensorEvents != null) {
            // The map's centre point is converted back to geographic coordinates to serve as the
            // position when no last location is known.
            float center[] = {map.width / 2, map.height / 2};
            LocationHelper.unprojectPoints(center, map);

            Location lastLoc = LocationHelper.getLastLocation(getContext());

            if (lastLoc == null) {
                lastLoc = new Location("");
                lastLoc.setLatitude(center[0]);
                lastLoc.setLongitude(center[1]);
            }

            // Declination is taken at the chosen position at altitude 0 and the current time.
            GeomagneticField gmField = new GeomagneticField(
                (float)lastLoc.getLatitude(), 
                (float)lastLoc.getLongitude(),
                0.0F,
                System.currentTimeMillis()
            );

            float delta = -gmField.getDeclination();

            if (map != null) {
                // Example: declination 2 and map rotation 90 give delta = -2 + (270 % 360) = 268,
                // so an azimuth of 300 becomes a heading of 32.
                delta = delta + (360 - map.rotation) % 360;
            }

            // Only events from the last 1000 ms count (event times are nanoseconds since boot). When
            // just one qualifies its value is used as is; when none qualify the heading stays 0.
            int samples = 0;
            long now = SystemClock.elapsedRealtimeNanos();

            for (Object o : sensorEvents) {
                SensorEvent ev = (SensorEvent)o;
                
                if (now - ev.timestamp <= 1000000000L) {
                    samples++;
                    heading += ev.values[0] - delta;
                }
            }

            // With two recent events at azimuths 300 and 310 and the delta of 268 above, the sum
            // 32 + 42 = 74 is divided by 2, giving 37.
            if (samples > 1) {
                heading = heading / samples;
            }
        }

        return heading;
    }

    /**
     * Places or removes the location marker in the overlay layer from the cached fix; the layout
     * params are rebuilt on every call so the marker follows the fix, but the marker is added only
     * once.
     */
    final void setLocation(boolean visible) {
        LocationFix location = LocationHelper.getCachedLocation(getContext());
        LabelLayer overlayManager = mapView.getOverlayManager();
        RectF bounds;

        if (location == null) {
            if (locationOverlayShown) {
                locationOverlayShown = false;
                overlayManager.removeView(centerMarker);
            }
        } else {
            bounds = location.boundsOnMap(map);

            // The marker is shown only when LocationHelper.enabled is true, the fix maps to a
            // non-empty area, and the fix is under 5 minutes (300000 ms) old. Otherwise an overlay
            // already shown is removed.
            if (LocationHelper.enabled && !bounds.isEmpty() && location.getAge() < 5 * 60 * 1000) {
                centerMarker.posX = bounds.centerX();
                centerMarker.posY = bounds.centerY();

                ViewGroup.LayoutParams lp = centerMarker.getLayoutParams();
                AnchoredLayoutParams params = new AnchoredLayoutParams((int)centerMarker.posX, (int)centerMarker.posY, lp.width, lp.height, AnchorPosition.CENTER, false);
    
                centerMarker.setLayoutParams(params);

                if (!locationOverlayShown) {
                    locationOverlayShown = true;
                    // The marker's drawing cache is built before it first joins the overlay layer.
                    centerMarker.setDrawingCacheEnabled(true);
                    centerMarker.buildDrawingCache();
                    overlayManager.addView(centerMarker, params, false);
                }
            } else if (locationOverlayShown) {
                locationOverlayShown = false;
                overlayManager.removeView(centerMarker);
            }
        }
    }

    /**
     * Parsing step for the placemark request enqueued in setMap; the result is the placemark list.
     */
    @Override
    public final Object parse(CachedResponse response) throws AppParseException {
        return parsePlacemarks(response);
    }

    @Override
    public final void onViewChanged() {
        if (mapViewListener != null) {
            mapViewListener.resetView();
        }
    }

    @Override
    public final void onPan(float x, float y) {
        if (mapViewListener != null) {
            mapViewListener.panTo(x, y);
        }
    }

    public final void fitBounds(RectF rect, float rotation) {
        mapView.zoomToRect(rect, rotation);
    }

    /**
     * When shown and allowed, the controls are set hidden and then visible; otherwise they are
     * hidden.
     */
    @Override
    public final void onReady(boolean shown) {
        if (mapControls != null) {
            if (shown && controlsAllowed) {
                mapControls.setVisible(false);
                mapControls.setVisible(true);
            } else {
                mapControls.setVisible(false);
            }
        }
    }

    /**
     * Acts only on a change of state: enabling registers for the orientation sensor at game rate,
     * disabling unregisters, resets lastRotation and, when active is true, rotates the map back to
     * the current route step's heading with a duration argument of 1000.
     */
    public final void setSensorsEnabled(boolean shouldActivate, boolean active) {
        if (sensorsActive != shouldActivate) {
            sensorsActive = shouldActivate;

            SensorManager sm = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
            Sensor orientationSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);

            if (shouldActivate == true) {
                sm.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
            } else {
                sm.unregisterListener(this);
                lastRotation = 0.0f;

                if (active != false) {
                    RouteStep step = mapView.getStep();

                    if (step != null) {
                        mapView.rotateTo(step.getHeading(), 1000);
                    }
                }
            }
        }
    }

    /**
     * Stops the tile view for the incoming map and, only while this view is shown, fades the cover
     * in and shows a spinner with the downloading message, dismissing and reusing any dialog
     * already present.
     */
    @Override
    public final void onMapChanged() {
        mapView.stop();

        if (isShown()) {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1f);
            fadeView.startAnimation(animation);
            fadeView.setVisibility(VISIBLE);

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
            } else {
                progressDialog.dismiss();
            }

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getContext().getText(StringIds.mr_downloading_map));
            progressDialog.show();
        }
    }

    /**
     * true switches the dialog to the parsing message; false dismisses and drops it and posts
     * ShowMapRunnable, which therefore runs only when a dialog existed.
     */
    @Override
    public final void onLoading(boolean shown) {
        if (shown) {
            if (progressDialog != null) {
                progressDialog.setMessage(getContext().getText(StringIds.mr_parsing_map));
            }
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            post(new ShowMapRunnable(this));
        }
    }

    /**
     * Example outside debug mode: a cached response 19 minutes old is accepted, one 21 minutes old
     * is not.
     */
    @Override
    public final boolean validate(CachedResponse cachedresponse, Object obj) {
        return cachedresponse.getAge() <= refreshIntervalMs;
    }

    @Override
    public final void onViewportChanged() {
        if (progressDialog != null) {
            progressDialog.setMessage(getContext().getText(StringIds.mr_parsing_map));
        }
    }

    /**
     * Runs only when the loaded map is visible: stale sensor events from the previous map are
     * discarded, the tile view is started only if resumed, LoadMapTask is run and the cover fades
     * out.
     */
    @Override
    public final void onSvgLoaded(boolean mapVisible) {
        if (mapVisible) {
            if (sensorEvents != null) {
                sensorEvents.clear();
            }

            if (resumed) {
                mapView.start();
            }

            (new LoadMapTask(this)).execute();
            float fadeOutStart = 1.0F;

            Animation anim = fadeView.getAnimation();

            // A fade-in still running is read for its progress and cleared before the fade-out
            // starts.
            if (anim != null && !anim.hasEnded() && anim.getDuration() > 0) {
                long timeDiff = System.currentTimeMillis() - anim.getStartTime();
                fadeOutStart = anim.getInterpolator().getInterpolation(timeDiff / anim.getDuration());
                fadeView.clearAnimation();
            }

            AlphaAnimation fadeOut = new AlphaAnimation(fadeOutStart, 0f);
            fadeOut.setAnimationListener(new FadeOutListener(this));

            fadeView.startAnimation(fadeOut);
        }

    }

    /**
     * Called with the parsed placemarks already stored, so overlays are rebuilt and layout
     * requested before answering; only successful responses are cached.
     */
    @Override
    public final boolean shouldCache(CachedResponse cachedresponse, Object obj) {
        refreshOverlays();
        requestLayout();
        return cachedresponse.isSuccess();
    }

    /**
     * Removes every overlay view except the location marker and navigation panel, then rebuilds
     * labels: in the standard UI map mode 0 adds an icon label per placemark, mode 1 hands the
     * viewport bounds and scale range to the route layer, and other modes add nothing; otherwise
     * one centred marker view per visible placemark is added.
     */
    public final void refreshOverlays() {
        if (mapView != null) {
            LabelLayer overlayManager = mapView.getOverlayManager();
            overlayManager.removeViewsExcept(centerMarker, navigationPanel);
            List placemarks = getMapPlacemarks();

            if (AppConfig.getInstance().standardUi) {
                float minScale = mapView.getTouchOptions().getMinScale();
                float maxScale = mapView.getTouchOptions().getMaxScale();
                RectF mapBounds = new RectF(0.0F, 0.0F, getMeasuredWidth(), getMeasuredHeight());

                if (AppConfig.getInstance() != null
                        && placemarks != null && placemarks.size() > 0) {
                    switch (AppConfig.getInstance().mapMode) {
                        case 0:
                            Drawable icon;
                            String iconName;
                            Placemark pinMark;
                            Iterator iterator = placemarks.iterator();
                            while (iterator.hasNext()) {
                                Placemark placemark = (Placemark) iterator.next();
                                // Hidden placemarks and those with the generic icon get no label.
                                if (placemark.hidden || placemark.iconName.equals("generic")) {
                                    continue;
                                }

                                pinMark = placemark;
                                icon = null;
                                iconName = pinMark.iconName;

                                if (drawableCache == null) {
                                    drawableCache = new HashMap();
                                }

                                icon = (Drawable) drawableCache.get(iconName);

                                // Only successful loads are cached, so an icon that fails to load
                                // is tried again on each refresh.
                                if (icon == null) {
                                    Bitmap brightBitmap;
                                    Bitmap loadedIcon = BitmapLoader.loadIconBitmap(getContext(), iconName);

                                    if (loadedIcon != null) {
                                        brightBitmap = Bitmap.createBitmap(loadedIcon.getWidth(), loadedIcon.getHeight(), Bitmap.Config.ARGB_8888);

                                        Canvas c = new Canvas(brightBitmap);
                                        Paint alphaPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
                                        alphaPaint.setAlpha(166);
                                        // The icon is drawn 1 pixel lower, SRC_IN with opaque
                                        // white then turns every covered pixel white, and the icon
                                        // is drawn again at its place with alpha 166 (about 65%),
                                        // leaving a white edge below a partly transparent icon.
                                        c.drawBitmap(loadedIcon, 0.0F, 1.0F, new Paint(Paint.FILTER_BITMAP_FLAG));
                                        c.drawColor(0xffffffff, PorterDuff.Mode.SRC_IN);
                                        c.drawBitmap(loadedIcon, 0.0F, 0.0F, alphaPaint);
                                        icon = new BitmapDrawable(getResources(), brightBitmap);
                                        // The source bitmap is recycled once copied; only the
                                        // processed copy is cached.
                                        loadedIcon.recycle();
                                        drawableCache.put(iconName, icon);
                                    }
                                }

                                if(icon != null) {
                                    View label = null;

                                    if(AppConfig.getInstance().mapMode == 0) {
                                        label = new PlacemarkLabelView(getContext(), pinMark, icon);
                                    } else {
                                        int labelColor = AppConfig.getInstance().theme.primaryColor;
                                        String labelText = pinMark.name != null ? pinMark.name : pinMark.iconName;

                                        label = new MarkerLabelView(getContext(), labelText, icon, labelColor);
                                    }

                                    int anchorX = Math.round(pinMark.x);
                                    int anchorY = Math.round(pinMark.y);
                                    // Integer.MIN_VALUE marks width, height and anchors as unset;
                                    // the checks below fill each still unset with WRAP_CONTENT or
                                    // the rounded placemark position, e.g. x 120.6 gives anchorX
                                    // 121.
                                    AnchoredLayoutParams params = new AnchoredLayoutParams(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, AnchorPosition.CENTER, true, SizeReference.FROM_MAX);

                                    if (mapViewListener != null) {
                                        // The listener may wrap or replace the label; a null
                                        // return leaves the placemark without a label.
                                        label = mapViewListener.createCallout(label);
                                    }

                                    if (label != null) {
                                        if (params.width == Integer.MIN_VALUE) {
                                            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        }

                                        if (params.height == Integer.MIN_VALUE) {
                                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        }

                                        if (params.anchorX == Integer.MIN_VALUE) {
                                            params.anchorX = anchorX;
                                        }

                                        if (params.anchorY == Integer.MIN_VALUE) {
                                            params.anchorY = anchorY;
                                        }

                                        label.setOnClickListener(new PlacemarkClickListener(this, pinMark));

                                        overlayManager.addView(label, params, false);
                                    }
                                }
                            }
                            break;
                        case 1:
                            map.getRouteLayer().showLabels(overlayManager, getContext(), mapBounds, maxScale, minScale, new MarkerClickListener(this), mapViewListener);

                            break;
                        default:
                            break;
                    }
                }
            } else {
                for (Object o : AppConfig.getInstance().getVisiblePlacemarks(map.id)) {

                    Placemark pm = (Placemark) o;
                    PlacemarkMarkerView pmView = new PlacemarkMarkerView(getContext());
                    pmView.setOnClickListener(new PlacemarkViewClickListener(this));
                    pmView.setPlacemark(pm);
                    ViewGroup.LayoutParams rp = pmView.getLayoutParams();
                    // Casting truncates the position, e.g. 120.6 becomes 120, and the shift aligns
                    // the marker's own centre point with it.
                    AnchoredLayoutParams ap = new AnchoredLayoutParams((int) pm.x, (int) pm.y, rp.width, rp.height, AnchorPosition.CENTER_POINT, false);
                    ap.setShift(pmView.getCenterX(), pmView.getCenterY());
                    overlayManager.addView(pmView, ap, false);

                }
            }

        }

    }

    /**
     * Two-finger touches notify the listener; touches taken by the zoom controls are not dispatched further.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The listener is notified on every event dispatched while exactly two pointers are down,
        // moves included.
        if (event.getPointerCount() == 2) {
            if (mapViewListener != null) {
                mapViewListener.resetView();
            }
        }

        return mapControls.onTouch(this, event) ? true : super.dispatchTouchEvent(event);
    }

    /**
     * Hides the zoom controls whenever the view leaves its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mapControls != null) {
            mapControls.setVisible(false);
        }
    }


    /**
     * Blocks custom ancestor touch handling, starts the tile view, registers for location updates
     * once, then refreshes the location marker from the cached fix.
     */
    public final void onResume() {
        setDisableParentTouch(true);

        if (mapView != null) {
            mapView.start();
            resumed = true;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("meridian.LocationUpdated");

        if (!receiverRegistered && locationReceiver != null) {
            receiverRegistered = true;
            getContext().registerReceiver(locationReceiver, filter);
        }

        setLocation(false);
    }

    public final boolean isMapReady() {
        return mapView.getSVG() != null;
    }

    /**
     * The listener is dropped first so teardown callbacks reach no one; sensors are turned off
     * without rotating back, the tile view is detached from this responder before it is stopped
     * and removed, and cached icons are recycled.
     */
    public final void releaseResources() {
        mapViewListener = null;

        setSensorsEnabled(false, false);

        if (mapControls != null) {
            mapControls.reset();
            mapControls = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (mapView != null) {
            mapView.setResponder(null);
            mapView.stop();
            mapView.getOverlayManager().clearViews();
            mapView.clearCache();
            removeView(mapView);
            mapView = null;
        }

        if (drawableCache != null) {
            for (Object dObj : drawableCache.values()) {
                Drawable d = (Drawable) dObj;
                // Every entry is a BitmapDrawable, as refreshOverlays only caches those.
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            drawableCache = null;
        }
    }

    public MapZoomControls getMapButtonsController() {
        return mapControls;
    }

    public float getMapRotation() {
        return mapView.getCurrentRotation();
    }

    public LabelLayer getOverlayManager() {
        return mapView.getOverlayManager();
    }

    /**
     * Undoes onResume: restores ancestor touch handling, stops the tile view, drops its cache and
     * any progress dialog, and unregisters the receiver if registered.
     */
    public final void onPause() {
        setDisableParentTouch(false);
        resumed = false;

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (mapView != null) {
            mapView.stop();
            mapView.clearCache();
        }

        if (locationReceiver != null && receiverRegistered) {
            receiverRegistered = false;
            getContext().unregisterReceiver(locationReceiver);
        }
    }

    /**
     * Ignored until a map and tile view exist; the heading is recomputed over the queued events
     * and applied as a negated angle in radians, e.g. lastRotation 10 and a new heading 12 cause
     * no rotation, while 14 calls rotateTo with about -0.244.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (map != null && mapView != null) {
            if (sensorEvents == null) {
                sensorEvents = new ArrayBlockingQueue(10);
            }
            if (sensorEvents.size() >= 10) {
                sensorEvents.poll();
            }
            sensorEvents.add(event);
            float rotation = computeHeading();
            if (Math.abs(rotation - lastRotation) > 3) {
                mapView.rotateTo((float) Math.toRadians(-rotation), 300);
                lastRotation = rotation;
            }
        }
    }

    /**
     * Zooms to the cached fix's bounds when the fix lies on the current map, keeping the current
     * rotation.
     */
    public final void centerOnUserLocation() {
        LocationFix fix = LocationHelper.getCachedLocation(null);

        if (fix != null) {
            RectF coordBounds = fix.boundsOnMap(this.map);
            if (!coordBounds.isEmpty()) {
                RectF boundsCopy = new RectF(coordBounds);
                // The bounds move down by 30 divided by the current scale, e.g. 15 map units at
                // scale 2, so the shift stays constant on screen.
                boundsCopy.offset(0.0F, 30.0F / mapView.getCurrentScale());
                mapView.zoomToRect(boundsCopy, mapView.getCurrentRotation());
            }
        }
    }

    public final void invalidateMap() {
        if (mapView != null) {
            mapView.initCache();
        }
    }

    /**
     * Null maps and maps whose id matches the current one, ignoring case, are ignored; otherwise
     * overlays are cleared before the new map is set.
     */
    public void setMap(MapData map) {
        if (map != null) {
            if (this.map == null || !this.map.id.equalsIgnoreCase(map.id)) {
                mapView.getOverlayManager().clearViews();
                this.map = map;
                mapView.setMap(map);

                if (usesRemotePlacemarks() && getMapPlacemarks().size() == 0) {
                    String path = String.format("placemarks?id=%s&map_id=%s&related=true", 
                        AppConfig.getInstance().site.id, map.id);

                    // A request for the same path already pending is not queued again, and a
                    // failed enqueue leaves the map shown without remote placemarks.
                    if (!apiClient.isPending(path)) {
                        try {
                            apiClient.enqueue(path, this);
                        } catch (ApiException e) {
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
    }

    @Override
    public void onZoom(boolean zoomUp) {
        if (zoomUp) {
            mapView.zoomIn();
        } else {
            mapView.zoomOut();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void setAllowControls(boolean controlsAllowed) {
        this.controlsAllowed = controlsAllowed;

        if (!controlsAllowed && mapControls != null) {
            mapControls.setVisible(false);
        }
    }

    public void setAllowTouch(boolean allowTouch) {
        mapView.setShouldHandleTouch(allowTouch);
    }

    /**
     * The background goes to the tile view rather than this layout, which is why the constructor
     * creates mapView before calling it.
     */
    @Override
    public void setBackgroundColor(int color) {
        mapView.setBackgroundColor(color);
    }

    public void setMapRotation(float rotation) {
        mapView.rotateTo(rotation, 0);
    }

    public final void setMapViewListener(MapCallbacks listener) {
        this.mapViewListener = listener;
    }

    public void setPopupMode(DefaultMode f) {
        popupMode = f;
    }

    /**
     * Resolves the step's map through the listener, updates the navigation panel and runs a
     * StepRunnable at once when that map is current, otherwise stores it in pendingAction and
     * switches maps; steps whose map cannot be found are ignored.
     */
    public final void setStep(RouteStep newStep) {
        if (newStep != null) {
            MapData targetMap = mapViewListener.findMap(newStep.getMapId());

            if (targetMap != null) {
                LabelLayer overlayManager = mapView.getOverlayManager();
                overlayManager.removeView(navigationPanel);

                // The panel appears only for an active step whose destination lies on the step's
                // map, or when no map is set yet; DEFAULT always shows it with its placeholder,
                // NODEFAULT only when the destination has non-empty directions.
                if (newStep.isActive() && (map == null || newStep.destination.mapId.equals(targetMap.id))) {
                    switch (popupMode) {
                        case DEFAULT:
                            navigationPanel.showPlaceholder = true;
                            navigationPanel.setDestination(newStep.destination);
                            Placemark pin = navigationPanel.getDestination();
                            navigationPanel.setVisibility(VISIBLE);
                            ViewGroup.LayoutParams rp = navigationPanel.getLayoutParams();
                            // The panel is anchored by its bottom centre at the destination's
                            // position.
                            AnchoredLayoutParams params = new AnchoredLayoutParams((int) pin.x, (int) pin.y, rp.width, rp.height, AnchorPosition.CENTER_BOTTOM, false);
                            overlayManager.addView(navigationPanel, params, true);
                            break;
                        case DISABLED:
                            navigationPanel.setVisibility(GONE);
                            break;
                        case NODEFAULT:
                            navigationPanel.showPlaceholder = false;
                            navigationPanel.setDestination(newStep.destination);
                            if (newStep.destination.directions != null
                                    && newStep.destination.directions.length() > 0) {
                                Placemark pin1 = navigationPanel.getDestination();
                                navigationPanel.setVisibility(VISIBLE);
                                ViewGroup.LayoutParams rp1 = navigationPanel.getLayoutParams();
                                AnchoredLayoutParams params1 = new AnchoredLayoutParams((int) pin1.x, (int) pin1.y, rp1.width, rp1.height, AnchorPosition.CENTER_BOTTOM, false);
                                overlayManager.addView(navigationPanel, params1, true);
                            } else {
                                navigationPanel.setVisibility(GONE);
                            }
                            break;
                    }
                } else {
                    navigationPanel.setVisibility(GONE);
                }
                pendingAction = new StepRunnable(this, newStep);
                // Maps are compared by reference here, unlike the id comparison inside setMap.
                if (targetMap != this.map) {
                    setMap(targetMap);
                } else {
                    pendingAction.run();
                    pendingAction = null;
                }
            }
        }
    }

}
