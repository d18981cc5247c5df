/*
 * Shows a route as a series of steps on an indoor map, one step at a time. onCreate reads the
 * start placemark, a destination list or a destination type from the launching intent or the
 * fragment arguments. recalculateDirections then either runs the path finder on the device or
 * sends a route request through JsonLoadTask, which is handled by onRouteLoaded or onRouteFailed.
 * Both routes fill the shared steps list and call onRouteReady, which picks the first map and
 * calls showStep. showStep switches between an SVG map view and an image map view, each created
 * the first time it is needed, and the zoom buttons page through the steps. The compass button
 * toggles heading tracking, and that choice is kept in the "Directions" preferences.
 */
package meridian.activity;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import meridian.ActivityCallbacks;
import meridian.SearchCallbacks;
import meridian.app2.AppConfig;
import meridian.app2.MapData;
import meridian.app2.Placemark;
import meridian.app2.Site;
import meridian.app2.Tone;
import meridian.app2.TransportLink;
import meridian.ids.DrawableResources;
import meridian.ids.StringIds;
import meridian.layout.MapSwitcherLayout;
import meridian.location.LocationHelper;
import meridian.routing.RouteCalculator;
import meridian.routing.RoutePoint;
import meridian.routing.RouteStep;
import meridian.util.Analytics;
import meridian.util.CollectionUtils;
import meridian.util.JsonUtils;
import meridian.view.HeaderView;
import meridian.view.MapCallbacks;
import meridian.view.MapView;
import meridian.view.MapZoomControls;
import meridian.view.OnCompassClickListener;
import meridian.view.OnZoomListener;
import meridian.view.SVGMapView;

import org.json.JSONException;
import org.json.JSONObject;

public final class DirectionsFragment extends Fragment implements SearchCallbacks, MapCallbacks, OnCompassClickListener, OnZoomListener {
	private MapSwitcherLayout mapLayout;
	private ViewAnimator switcher;
	private HeaderView header;
	private SVGMapView svgMapView;
	private MapView imageMapView;
	private Placemark fromPlacemark;
	/**
	 * Candidate destinations as a raw List of Placemark; in local mode, when it is empty, it is
	 * filled with every placemark of destinationType.
	 */
	private List toPlacemarks;
	/**
	 * Used only when toPlacemarks gives no destinations: it is sent as nearest_type in remote mode
	 * and used for a lookup in placemarksByType in local mode.
	 */
	private String destinationType;
	ActivityCallbacks callback;
	
	/**
	 * Filled only by onRouteLoaded; findMap reads it when site.standardUi is true.
	 */
	Map mapsByName;
	private MapData currentMap;
	/**
	 * The pending remote route request; it is set to null when the load succeeds or fails, and
	 * onDestroy cancels it.
	 */
	JsonLoadTask routeTask;
	
	LocationHelper locationProvider;
	
	/**
	 * RouteStep objects for the current route; null after a failed calculation or load.
	 */
	List steps;
	private boolean useHeading;
	protected boolean paused = false;
	/**
	 * Stays false until the first onResume finishes; showStep does not pass a step to the SVG view
	 * before then, and onResume calls svgMapView.onResume only on later resumes.
	 */
	protected boolean resumed = false;
	boolean laidOut = false;
	/**
	 * Index into steps; only showStep changes it, and only after a bounds check.
	 */
	int currentStep = 0;
	
	private boolean controlsVisible = true;
	/**
	 * Integer.MIN_VALUE means no color is set, so each map view keeps its own background.
	 */
	private int backgroundColor = Integer.MIN_VALUE;
	
	/**
	 * Connects the layout's SVG view to this fragment as map listener and as the target of its
	 * zoom and compass buttons, and registers a SecondLayoutListener on its view tree. It is
	 * called whenever the current map is SVG and svgMapView is still null, from showStep, onResume
	 * or onPause.
	 */
	private void initSvgMapView() {
		// Initialize SVG MapView
		this.svgMapView = this.mapLayout.getSVGMapView();
		if(backgroundColor != Integer.MIN_VALUE) {
			this.svgMapView.setBackgroundColor(backgroundColor);
		}
		this.svgMapView.setMapViewListener(this);
		this.svgMapView.setAllowControls(this.controlsVisible);
		this.setupMapButtons(this.svgMapView.getMapButtonsController());
		
		ViewTreeObserver vto = this.svgMapView.getViewTreeObserver();
		if (vto != null) {
			vto.addOnGlobalLayoutListener(new SecondLayoutListener(this));
		}
	}
	
	/**
	 * Returns the buttons of the view that matches the current map's type; it returns null when no
	 * map is chosen or that view has not been created yet, so every caller checks for null.
	 */
	private MapZoomControls getMapButtons() {
		if(currentMap != null && currentMap.isSvg()) {
			if(this.svgMapView != null) {
				return this.svgMapView.getMapButtonsController();
			}
		} else {
			if(currentMap != null && this.imageMapView != null) {
				return this.imageMapView.getMapButtonsController();
			}
		}
		return null;
	}
	
	/**
	 * When site.standardUi is false the route is computed on the device and the return value
	 * reports success. Otherwise a query is sent asynchronously and true only means the request
	 * has started. Example: site id s1, accessible on, destinations a and b, start on map m at
	 * (10.5, 20) gives
	 * route?id=s1&accessible_only=1&to=a,b&from_map=m&from_point=10.500000,20.000000.
	 */
	final boolean recalculateDirections() {
		Site site = AppConfig.getInstance().site;
		
		if(!site.standardUi) {
			return this.recalculateDirectionsLocally();
		} else {
			// The preference is read again on every call, so a change made by
			// DirectionsMenuClickListener takes effect on the next recalculation.
			boolean accessible =
				getActivity().getApplication().getSharedPreferences("Directions", Context.MODE_PRIVATE).getBoolean("UseAccessiblePaths", false);
			
			String url = String.format(Locale.US, "route?id=%s&accessible_only=%d", site.id, accessible ? 1 : 0);
			if(this.toPlacemarks != null) {
				List ids = new ArrayList();
				for(Iterator itr = this.toPlacemarks.iterator(); itr.hasNext();) {
					final Placemark pm = (Placemark) itr.next();
					ids.add(pm.id);
				}
				// A destination list takes precedence over destinationType; the ids are joined
				// with commas as they are, while the type goes through Uri.encode.
				url += String.format("&to=%s", CollectionUtils.join(ids, ","));
			} else if (this.destinationType != null) {
				url += String.format("&nearest_type=%s", Uri.encode(this.destinationType));
			}
			
			// A start with a mapId is sent as exact map coordinates; otherwise its placemark id is
			// sent; with neither, no from parameter is added.
			if(this.fromPlacemark.mapId != null && this.fromPlacemark.mapId.length() > 0) {
				url += String.format(Locale.US, "&from_map=%s&from_point=%f,%f", this.fromPlacemark.mapId, this.fromPlacemark.mapX, this.fromPlacemark.mapY);
			} else if(this.fromPlacemark.id != null && this.fromPlacemark.id.length() > 0) {
				url += String.format("&from_id=%s", this.fromPlacemark.id);
			}
			
			this.setMapText(getString(StringIds.mr_loading_directions));
			// The task is kept in routeTask so that onDestroy can cancel it.
			this.routeTask = (JsonLoadTask) new JsonLoadTask(this).execute(new String[] { url });
			
			return true;
		}
	}
	
	/**
	 * Runs RouteCalculator's path finder on the device and splits the returned point list into
	 * RouteSteps. Every step shares the same points list and covers the slice of it given by
	 * startIndex and length. When the path finder returns null, the callback's onDirectionsFailed
	 * is called and false is returned.
	 */
	private boolean recalculateDirectionsLocally() {
		System.out.println("recalculateDirectionsLocally");
		
		// With no explicit destinations, every placemark of destinationType becomes a candidate;
		// the destination that was reached is found below from the path's last point.
		if((this.toPlacemarks == null || this.toPlacemarks.size() <= 0) && 
			this.destinationType != null && this.destinationType.length() > 0) {
			this.toPlacemarks = (List) AppConfig.getInstance().placemarksByType.get(this.destinationType);
		}
		
		SharedPreferences pref = getActivity().getApplication().getSharedPreferences("Directions", Context.MODE_PRIVATE);
		boolean accessibleOnly = pref.getBoolean("UseAccessiblePaths", false);
		
		RouteCalculator rc = RouteCalculator.instance;
		RoutePoint start = rc.pointForPlacemark(this.fromPlacemark);
		List targets = new ArrayList();
		// Candidates with no routing point are dropped; targetPlacemarks keeps the placemarks of
		// targets at the same indexes.
		List targetPlacemarks = new ArrayList();
		for(Iterator itr = this.toPlacemarks.iterator(); itr.hasNext();) {
			Placemark placemark = (Placemark) itr.next();
			RoutePoint target = rc.pointForPlacemark(placemark);
			if(target != null) {
				targets.add(target);
				targetPlacemarks.add(placemark);
			}
		}
		List results = rc.pathFinder.findPath(start, targets, accessibleOnly);
		
		// Group the path points into steps, splitting at transport changes and at the end
		List steps;
		if(results == null) {
			steps = null;
		} else {
			RoutePoint last = results.size() > 0 ? (RoutePoint) results.get(results.size() - 1) : null;
			// The path's last point is matched against targets with indexOf, and the same index in
			// targetPlacemarks gives the placemark that was reached; this is why both lists are
			// filled together.
			Placemark destination = (targets.size() > 0 && last != null)
				? (Placemark) targetPlacemarks.get(targets.indexOf(last)) : null;
			
			steps = new ArrayList();
			int startIndex = 0;
			int length = 0;
			// Example with points P0 P1 T2 T3 P4, where the T points are transport points: at T2,
			// whose next point is also transport, a step of length 3 (P0 to T2) closes; at P4, the
			// last point, a step of length 2 (T3, P4) closes. length is incremented before the
			// check, so each step includes the point that closes it.
			for(int i = 0; i < results.size(); i++) {
				RoutePoint point = (RoutePoint) results.get(i);
				RoutePoint next = i < results.size() - 1 ? (RoutePoint) results.get(i + 1) : null;
				length++;
				
				String text;
				boolean endOfStep;
				if(point.isTransport() && next != null && next.isTransport()) {
					text = point.instruction;
					// When two transport points share a linkId, the text comes from a template:
					// the point's own instruction if it is non-empty, otherwise the link's
					// exitText, with {type}, {direction}, {map} and {level} filled in. The
					// direction is mr_up when the target map's level is higher, mr_down when it is
					// lower, and empty when the levels are equal. The level name falls back from
					// the point to the map and then to Float.toString of the level, for example
					// 2.0. When the linkIds differ, the point's instruction is used unchanged.
					if(point.linkId.length() > 0 && point.linkId.equals(next.linkId)) {
						TransportLink link = (TransportLink) rc.config.portals.get(point.linkId);
						String template = point.instruction.length() > 0 ? point.instruction : link.exitText;
						MapData fromMap = (MapData) AppConfig.getInstance().maps.get(point.mapId);
						MapData toMap = (MapData) AppConfig.getInstance().maps.get(next.mapId);
						Context context = AppConfig.getInstance().context;
						String direction = fromMap.level < toMap.level ? context.getString(StringIds.mr_up)
							: fromMap.level > toMap.level ? context.getString(StringIds.mr_down) : "";
						String level = next.levelName.length() > 0 ? next.levelName
							: toMap.levelName.length() > 0 ? toMap.levelName : Float.toString(toMap.level);
						text = template.replaceAll("\\{type\\}", link.name).replaceAll("\\{direction\\}", direction)
							.replaceAll("\\{map\\}", toMap.name).replaceAll("\\{level\\}", level);
					}
					endOfStep = true;
				} else if(next == null) {
					endOfStep = true;
					text = destination.getDirectionsText();
				} else {
					text = null;
					endOfStep = false;
				}
				
				if(endOfStep) {
					RouteStep step = new RouteStep();
					step.points = results;
					step.text = text;
					step.startIndex = startIndex;
					step.length = length;
					step.destination = destination;
					steps.add(step);
					startIndex += length;
					length = 0;
				}
			}
		}
		
		// steps is null only when findPath returned null; an empty result produces an empty list,
		// and showStep then returns without changing anything.
		if(steps == null) {
			if(this.callback != null) {
				this.callback.onDirectionsFailed();
			}
			return false;
		}
		
		this.steps = steps;
		this.onRouteReady();
		
		return true;
	}
	
	/**
	 * The shared last stage of local and remote routing. It records page views, sets currentMap
	 * from the first step, turns tracking on unless onCompassClick stored TrackingDisabled, and
	 * shows step 0 without animation.
	 */
	final void onRouteReady() {
		Analytics.trackPageView(String.format("/%s/directions/from/%s", AppConfig.getInstance().site.getFullId(), this.fromPlacemark.name));
		
		if(steps != null && steps.size() > 0) {
			// currentMap must be set before updateTracking, because setUseHeading and
			// getMapButtons choose the SVG or the image view from it.
			currentMap = findMap(((RouteStep)(steps.get(0))).getMapId());
			
			Analytics.trackPageView(String.format("/%s/directions/to/%s", AppConfig.getInstance().site.getFullId(), ((RouteStep)(steps.get(0))).destination.name));
		}
		
		SharedPreferences pref = getActivity().getApplication().getSharedPreferences("Directions", Context.MODE_PRIVATE);
		if(!pref.getBoolean("TrackingDisabled", false)) {
			this.updateTracking(true, true);
		}
		
		this.showStep(0, false);
	}
	
	private RouteStep getCurrentStep() {
		return (steps != null && steps.size() > 0) ? ((RouteStep)(steps.get(currentStep))) : null;
	}
	
	/**
	 * An out-of-range index is ignored, so paging past either end does nothing: with 3 steps and
	 * currentStep 2, a zoom-in asks for step 3 and the method returns. Otherwise it shows the
	 * step's map type in the switcher, creates that view if needed, and sets the step buttons and
	 * the text.
	 */
	private void showStep(int step, boolean animate) {
		int len = steps != null ? steps.size() : 0;
		if (step < 0 || step >= len) {
			return;
		}
	
		currentStep = step;
		
		if(getCurrentStep() != null) {
			// The format gets the 1-based step and the total, for example 2 and 5 for index 1 of
			// five steps; the same string is used in the page-view path.
			String stepOfStepStr = String.format(java.util.Locale.getDefault(), getString(StringIds.mr_directions_step_d_of_d), currentStep + 1, steps.size());
			header.setTitle(stepOfStepStr);
			
			Analytics.trackPageView(String.format("/%s/directions/steps/%s", AppConfig.getInstance().site.getFullId(), stepOfStepStr));
			
			RouteStep routeStep = getCurrentStep();
			if(routeStep != null) {
				// The map is looked up in AppConfig's maps, not through findMap; onRouteLoaded
				// copies its maps into AppConfig so that steps from a remote route are found here
				// too.
				MapData map = (MapData)(AppConfig.getInstance().maps.get(routeStep.getMapId()));
				if(map != null) {
					currentMap = map;
					
					if(map.isSvg()) {
						if(this.svgMapView == null) {
							this.initSvgMapView();
						}
						if(this.switcher.getDisplayedChild() != mapLayout.getSVGSwitcherID()) {
							this.switcher.setDisplayedChild(mapLayout.getSVGSwitcherID());
						}
						// Until the first onResume sets resumed, the step is not given to the SVG
						// view.
						if(resumed) {
							// Prepare MapView
							if (!this.svgMapView.isMapReady()) {
								this.svgMapView.onResume();
							}
							
							// Show step
							this.svgMapView.setStep(routeStep);
						}
					} else {
						// The image view is set up the first time an image map step is shown, in
						// the same way as initSvgMapView, but with InitialLayoutListener.
						if(this.imageMapView == null) {
							this.imageMapView = this.mapLayout.getImageMapView();
							if(backgroundColor != Integer.MIN_VALUE) {
								this.imageMapView.setBackgroundColor(backgroundColor);
							}
							this.imageMapView.setMapViewListener(this);
							this.setupMapButtons(this.imageMapView.getMapButtonsController());
							this.imageMapView.getMapImageView().setHasSteps(true);
							
							ViewTreeObserver vto = this.imageMapView.getViewTreeObserver();
							if (vto != null) {
								vto.addOnGlobalLayoutListener(new InitialLayoutListener(this));
							}
						}
						if(this.switcher.getDisplayedChild() != mapLayout.getImageSwitcherID()) {
							this.switcher.setDisplayedChild(mapLayout.getImageSwitcherID());
						}
						this.imageMapView.showStep(routeStep, animate);
					}
				}
			}
			// Zoom-out moves to the previous step and zoom-in to the next, so each is enabled only
			// when such a step exists.
			MapZoomControls mapButtons = this.getMapButtons();
			if (mapButtons != null) {
				mapButtons.setZoomOutEnabled(currentStep > 0);
				mapButtons.setZoomInEnabled(currentStep < (steps.size() - 1));
			}
			if(this.getCurrentStep().text.length() > 0) {
				this.setMapText(this.getCurrentStep().text);
			} else {
				this.setMapText(getString(StringIds.mr_directions_text_default));
			}
		} else {
			header.setTitle(getString(StringIds.mr_directions_no_route));
			MapZoomControls mapButtons = this.getMapButtons();
			if (mapButtons != null) {
				mapButtons.setZoomOutEnabled(false);
				mapButtons.setZoomInEnabled(false);
			}
			this.setMapText(getString(StringIds.mr_directions_no_route_detail));
		}
	}
	
	/**
	 * Lets other classes in this package show a step without animation.
	 */
	static void showStepWithoutAnimation(DirectionsFragment fragment, int step) {
		fragment.showStep(step, false);
	}
	
	/**
	 * Parses a server route response: destination, steps, maps and nodes. Every step gets the same
	 * node list and the same destination. The maps are indexed by id in mapsByName and merged into
	 * AppConfig's maps. steps and mapsByName are replaced before parsing, so on a JSONException
	 * they keep only what was added before it, and onRouteReady still runs.
	 */
	static void onRouteLoaded(DirectionsFragment fragment, JSONObject response) {
		fragment.steps = new ArrayList();
		fragment.mapsByName = new HashMap();
		try {
			Placemark destination = new Placemark(response.getJSONObject("destination"));
			for (JSONObject stepJson : (List<JSONObject>) JsonUtils.toObjectList(response.getJSONArray("steps"))) {
				fragment.steps.add(new RouteStep(stepJson));
			}
			for (JSONObject mapJson : (List<JSONObject>) JsonUtils.toObjectList(response.getJSONArray("maps"))) {
				MapData map = new MapData(mapJson);
				fragment.mapsByName.put(map.id, map);
			}
			List points = new ArrayList();
			for (JSONObject pointJson : (List<JSONObject>) JsonUtils.toObjectList(response.getJSONArray("nodes"))) {
				points.add(new RoutePoint(pointJson));
			}
			for (RouteStep step : (List<RouteStep>) fragment.steps) {
				step.points = points;
				step.destination = destination;
			}
			if (AppConfig.getInstance() != null && fragment.mapsByName != null) {
				AppConfig.getInstance().maps.putAll(fragment.mapsByName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		fragment.routeTask = null;
		fragment.onRouteReady();
	}
	
	/**
	 * The callback is told only when the site has customErrorHandling and a callback is set;
	 * otherwise the user sees a long toast.
	 */
	static void onRouteFailed(DirectionsFragment fragment) {
		fragment.steps = null;
		fragment.routeTask = null;
		fragment.showStep(0, false);
		if (AppConfig.getInstance().site.customErrorHandling && fragment.callback != null) {
			fragment.callback.onDirectionsFailed();
		} else {
			Toast.makeText(fragment.getActivity(), StringIds.mr_directions_error_toast, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Opens the system search UI directed at SearchActivity; it returns true in every case.
	 */
	public final boolean startSearch() {
		android.app.SearchManager searchManager = (android.app.SearchManager) this.getActivity().getSystemService(Context.SEARCH_SERVICE);
		if (searchManager != null) {
			searchManager.startSearch(null, false, new ComponentName(this.getActivity(), SearchActivity.class), null, false);
		}
		return true;
	}
	
	@Override
	public final void onPlacemarksCleared() {
	}
	
	/**
	 * Here this callback ends the directions view: it records a finish page view and calls
	 * onDirectionsFinished.
	 */
	@Override
	public final void showPlacemarkList() {
		Analytics.trackPageView(String.format("/%s/directions/finish", AppConfig.getInstance().site.getFullId()));
		if(callback != null) {
			callback.onDirectionsFinished();
		}
	}
	
	@Override
	public final void resetView() {
		this.updateTracking(false, false);
	}
	
	/**
	 * Toggles tracking and stores the opposite value as TrackingDisabled, so onRouteReady follows
	 * the user's choice for later routes.
	 */
	@Override
	public final void onCompassClick() {
		boolean newTracking = !this.useHeading;
		this.updateTracking(newTracking, true);
		
		SharedPreferences.Editor editor =
			getActivity().getApplication().getSharedPreferences("Directions", Context.MODE_PRIVATE).edit();
		editor.putBoolean("TrackingDisabled", !newTracking);
		editor.commit();
	}
	
	@Override
	public final void onLoadStarted() {
	}
	
	@Override
	public final void onLoadFinished() {
	}
	
	/**
	 * Reuses the layout built in onCreate and first detaches it from any earlier parent, because
	 * an Android view can have only one parent. It returns null if onCreate did not build the
	 * layout.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		if(this.mapLayout == null)
			return null;
		
		ViewParent parent;
		if ((parent = this.mapLayout.getParent()) != null &&
				this.mapLayout.getParent() instanceof ViewGroup) {
			((ViewGroup)parent).removeView(this.mapLayout);
		}
		
		return this.mapLayout;
	}
	
	@Override
	public final View createCallout(View anchor) {
		if(callback != null) {
			return callback.decorate(anchor);
		}
		return anchor;
	}

	/**
	 * Remote routes bring their own maps in mapsByName; local routes use the maps loaded in
	 * AppConfig.
	 */
	@Override
	public final MapData findMap(final String id) {
		if(AppConfig.getInstance().site.standardUi) {
			return (MapData)mapsByName.get(id);
		} else {
			return (MapData)AppConfig.getInstance().maps.get(id);
		}
	}
	
	@Override
	public final void panTo(float x, float y) {
	}
	
	public final void setCallback(ActivityCallbacks callback) {
		this.callback = callback;
	}
	
	/**
	 * The zoom buttons page through the steps with animation instead of zooming.
	 */
	@Override
	public final void onZoom(boolean zoomIn) {
		showStep(currentStep + (zoomIn ? 1 : -1), true);
	}
	
	@Override
	public final boolean selectPlacemark(final Placemark placemark) {
		return false;
	}
	
	/**
	 * Reads the route request in one of three forms. For ACTION_VIEW, the placemark named by the
	 * URI's to parameter becomes fromPlacemark, and app_data supplies the destinations. For
	 * meridian.GetDirections, the intent extras are read and app_data, when present, replaces the
	 * destinations. Otherwise the intent extras are read and any non-null fragment argument
	 * overrides them. Without a usable request, the host activity is finished.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The call to setHasOptionsMenu(true) must come before the layout is built.
		setHasOptionsMenu(true);
		
		this.mapLayout = new MapSwitcherLayout(this.getActivity());
		this.mapLayout.setControlsVisible(this.controlsVisible);
		this.header = this.mapLayout.getHeader();
		this.header.getMenuButton().setImageResource(AppConfig.getInstance().theme.primaryTone == Tone.LIGHT ? DrawableResources.mr_header_icon_accessible_dark : DrawableResources.mr_header_icon_accessible_light);
		this.header.setMenuButtonCallback(new DirectionsMenuClickListener(this));
		this.switcher = this.mapLayout.getSwitcher();
		
		Intent intent = this.getActivity().getIntent();
		if(intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			final String to = intent.getData().getQueryParameter("to");
			
			final Bundle extras = intent.getBundleExtra("app_data");
			this.fromPlacemark = (Placemark) AppConfig.getInstance().placemarks.get(to);
			if (extras != null) {
				this.toPlacemarks = (List) extras.get("destinationSet");
				this.destinationType = extras.getString("destinationType");
			}
		} else if(intent != null && "meridian.GetDirections".equals(intent.getAction())) {
			this.destinationType = (String) intent.getSerializableExtra("meridian.ToNearestOfType");
			this.fromPlacemark = (Placemark) intent.getSerializableExtra("meridian.FromPlacemark");
			this.toPlacemarks = (List) intent.getSerializableExtra("meridian.ToNearestPlacemark");
			
			Bundle extras = intent.getExtras().getBundle("app_data");
			if (extras != null) {
				this.toPlacemarks = (List) extras.get("destinationSet");
				this.destinationType = extras.getString("destinationType");
			}
		} else {
			if(intent != null) {
				this.fromPlacemark = (Placemark) intent.getSerializableExtra("meridian.FromPlacemark");
				this.toPlacemarks = (List) intent.getSerializableExtra("meridian.ToNearestPlacemark");
				this.destinationType = (String) intent.getSerializableExtra("meridian.ToNearestOfType");
			}

			if (getArguments() != null) {
				Object value;
	
				if ((value = getArguments().getSerializable("meridian.FromPlacemark")) != null) {
					this.fromPlacemark = (Placemark) value;
				}
	
				if ((value = getArguments().getSerializable("meridian.ToNearestPlacemark")) != null) {
					this.toPlacemarks = (List) value;
				}
	
				if ((value = getArguments().getSerializable("meridian.ToNearestOfType")) != null) {
					this.destinationType = (String) value;
				}
			}
		}
		
		// A start is required, together with either a non-empty list or no list but a type.
		// Example: a start plus an empty list and a type is rejected; a start plus a null list and
		// a type goes ahead.
		if(this.fromPlacemark != null &&
			((this.toPlacemarks != null || this.destinationType != null) &&
			 (this.toPlacemarks == null || (this.toPlacemarks.size() > 0)))) {
			this.recalculateDirections();
		} else {
			this.getActivity().finish();
		}
	}
	
	@Override
	public final void onLowMemory() {
		if(this.svgMapView != null) {
			this.svgMapView.invalidateMap();
		}
		
		super.onLowMemory();
	}

	/**
	 * LocationHelper is created once and asked for location on every start; onStop releases it.
	 */
	@Override
	public final void onStart() {
		if(this.locationProvider == null) {
			this.locationProvider = new LocationHelper(this.getActivity());
		}
		
		this.locationProvider.requestLocation(this.getActivity(), 20000L, -1L);
		
		super.onStart();
	}

	/**
	 * Applies the stored heading setting again, and resumes the SVG view only when the current map
	 * is SVG and this is not the first resume; otherwise an existing SVG view is paused.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		
		this.setUseHeading(this.useHeading, false);
		
		if(currentMap != null && currentMap.isSvg()) {
			if(this.svgMapView == null) {
				this.initSvgMapView();
			}
			
			if(resumed) {
				this.svgMapView.onResume();
			}
		} else {
			if(this.svgMapView != null) {
				this.svgMapView.onPause();
			}
		}
		resumed = true;
	}
	
	/**
	 * The SVG view is created if needed even while pausing, so that the SVG path always has a view
	 * to pause.
	 */
	@Override
	public final void onPause() {
		super.onPause();
		
		if(currentMap != null && currentMap.isSvg()) {
			if(this.svgMapView == null) {
				this.initSvgMapView();
			}
			
			this.svgMapView.onPause();
		} else {
			if(this.svgMapView != null) {
				this.svgMapView.onPause();
			}
		}
	}
	
	/**
	 * Turns the sensors off without changing useHeading, so onResume can restore the setting.
	 */
	@Override
	public final void onStop() {
		if(this.locationProvider != null) {
			this.locationProvider.release();
		}
		this.setUseHeading(false, false);
		
		super.onStop();
	}
	
	/**
	 * Releases both the fragment's view references and the views held by the layout, then cancels
	 * any pending route request.
	 */
	@Override
	public final void onDestroy() {
		if(this.svgMapView != null) {
			this.svgMapView.releaseResources();
			this.svgMapView = null;
		}
		if(this.mapLayout != null) {
			SVGMapView mv = this.mapLayout.getSVGMapView();
			if(mv != null) {
				mv.releaseResources();
			}
		}
		if(this.imageMapView != null) {
			this.imageMapView.release();
			this.imageMapView = null;
		}
		if(this.mapLayout != null) {
			MapView mv = this.mapLayout.getImageMapView();
			if(mv != null) {
				mv.release();
			}
		}
		if(this.routeTask != null) {
			this.routeTask.cancel(true);
			this.routeTask = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * Text goes to the SVG text area only when the current map is SVG; in every other case,
	 * including before any map is chosen (such as the loading message), it goes to the image text
	 * area.
	 */
	private void setMapText(String text) {
		if(this.mapLayout != null && currentMap != null && currentMap.isSvg()) {
			this.mapLayout.setSVGMapText(text);
		} else if(this.mapLayout != null) {
			this.mapLayout.setImageMapText(text);
		}
	}
	
	/**
	 * Applies the setting to the view for the current map without storing it; only updateTracking
	 * changes the useHeading field.
	 */
	private void setUseHeading(boolean useHeading, boolean animate) {
		if(this.svgMapView != null && currentMap != null && currentMap.isSvg()) {
			this.svgMapView.setSensorsEnabled(useHeading, animate);
		} else if (this.imageMapView != null && currentMap != null) {
			this.imageMapView.setUseHeading(useHeading);
		}
	}
	
	/**
	 * Compass mode 2 is used while tracking and 1 otherwise; setupMapButtons uses the same mapping
	 * for newly created views.
	 */
	private void updateTracking(boolean tracking, boolean animate) {
		this.useHeading = tracking;
		this.setUseHeading(this.useHeading, animate);
		MapZoomControls mapButtons = this.getMapButtons();
		if (mapButtons != null) {
			mapButtons.setCompassMode(this.useHeading ? 2 : 1);
		}
	}
	
	/**
	 * Sends both zoom and compass events from the buttons to this fragment, which turns zoom into
	 * step paging.
	 */
	private void setupMapButtons(MapZoomControls mapButtons) {
		if(mapButtons != null) {
			mapButtons.setMode(2);
			mapButtons.setZoomListener(this);
			mapButtons.setCompassMode(this.useHeading ? 2 : 1);
			mapButtons.setCompassListener(this);
		}
	}
}
