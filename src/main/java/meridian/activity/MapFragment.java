/*
 * Shows maps inside a ViewAnimator that holds up to two lazily created views, a tile MapView and
 * an SVGMapView, and picks between them by each MapData's isSvg. A stack of MapData records
 * navigation: onCreate seeds it with the default map or the map named in the arguments, zoom,
 * location and placemark taps change its top, and back presses pop it. showMap displays a map and
 * pushes it if it is not on top. For maps that need their group, it enqueues a request whose
 * response comes back to this fragment's parse, validate and shouldCache. onResume may prompt for
 * location or Wi-Fi and starts location updates, which onPause and onStop release.
 */
package meridian.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import meridian.MapOverlay;
import meridian.app2.AppConfig;
import meridian.app2.MapData;
import meridian.app2.MapGroup;
import meridian.app2.Placemark;
import meridian.ids.StringIds;
import meridian.location.LocationFix;
import meridian.location.LocationHelper;
import meridian.net.ApiException;
import meridian.net.AppParseException;
import meridian.net.CachedResponse;
import meridian.net.DataCallback;
import meridian.net.HttpCacheManager;
import meridian.util.Analytics;
import meridian.util.DebugFlags;
import meridian.util.DeviceIdHelper;
import meridian.util.JsonUtils;
import meridian.util.LocationNeutralListener;
import meridian.util.LocationSettingsListener;
import meridian.util.WifiCancelListener;
import meridian.util.WifiPromptState;
import meridian.util.WifiSettingsListener;
import meridian.view.MapCallbacks;
import meridian.view.MapView;
import meridian.view.MapZoomControls;
import meridian.view.OnLocationClickListener;
import meridian.view.OnZoomListener;
import meridian.view.SVGMapView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends Fragment implements DataCallback, BackPressHandler, MapCallbacks, OnLocationClickListener, OnZoomListener  {

	/**
	 * Navigation history of raw MapData entries; the top is the map being shown. pushMap never
	 * adds null or a map whose id matches the top's id ignoring case, so the same map is never
	 * stacked twice in a row.
	 */
	Stack mapStack;

	@SuppressWarnings("unchecked")
	private MapData peekMap(){
		// Returns null for an empty stack instead of letting Stack.peek throw EmptyStackException.
		return this.mapStack.size() > 0? (MapData) this.mapStack.peek(): null;
	}
	/**
	 * Puts the top map's name on the buttons. For a map in a group with known maps, it enables
	 * zoom in and out by the map's position in the group list. Example: with a group list of three
	 * maps and the top at index 0, zoom in is enabled (0 < 2) and zoom out is disabled (0 > 0 is
	 * false); at index 2 it is the reverse. shouldCache calls this again once a group response
	 * arrives.
	 */
	private void updateButtons(){
		MapData mapData = this.peekMap();
		MapZoomControls buttonsController = this.getButtonsController();
		if (buttonsController != null) {
			buttonsController.setMessage(mapData.name);
			if (mapData.groupId.length() > 0){
				AppConfig instance = AppConfig.getInstance();
				List mapsForGroup = instance.getMapsForGroup(mapData.groupId);
				if(0 < mapsForGroup.size()){
					// indexOf relies on MapData.equals. A map missing from the list gives -1,
					// which enables zoom in and disables zoom out.
					int indexOf = mapsForGroup.indexOf(mapData);
					buttonsController.setZoomInEnabled(indexOf < mapsForGroup.size() - 1? true:false);
					buttonsController.setZoomOutEnabled(indexOf > 0? true:false);
					buttonsController.setMode(1);
				}else{
					buttonsController.setMode(0);
				}
			}else{
				buttonsController.setMode(0);
			}
		}
	}
	/**
	 * Parent of both map views. mapViewIndex and svgMapViewIndex hold each view's child position,
	 * taken from the child count just before it was added, so the view created first sits at 0.
	 */
	ViewAnimator viewAnimator;
	MapView mapView;
	SVGMapView svgMapView;
	int mapViewIndex;
	int svgMapViewIndex;
	LocationHelper locationHelper;
	/**
	 * Last map passed through showMap. onResume compares it with the stack top to decide whether
	 * to redraw, and MapLoadedReceiver reads it.
	 */
	MapData currentMap;
	private MapOverlay overlayController;
	private HttpCacheManager requestManager;
	private boolean allowControls = true;
	private boolean allowTouch = true;
	/**
	 * Integer.MIN_VALUE marks "no background color"; only other values are applied to newly
	 * created views.
	 */
	private int backgroundColor = Integer.MIN_VALUE;

	/**
	 * Limit compared with a cached response's age in validate; it is the smaller value when
	 * DebugFlags are enabled.
	 */
	private static final long MAX_AGE = DebugFlags.enabled ? 60000L : 1200000L;
	/**
	 * Registered for the "meridian.AppLoaded" action in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mapLoadedReceiver = new MapLoadedReceiver(this);
	/**
	 * Returns the buttons of whichever view matches the top map's kind. Returns null when the
	 * stack is empty or that view has not been created yet, so callers must check.
	 */
	private MapZoomControls getButtonsController(){
		MapZoomControls mapButtonsController = null;
		if (this.peekMap() != null){
			if(this.peekMap().isSvg()){
				if (this.svgMapView != null) {
					mapButtonsController = this.svgMapView.getMapButtonsController();
				}
			}else{
				if (this.mapView != null) {
					mapButtonsController = this.mapView.getMapButtonsController();
				}
			}
		}
		return mapButtonsController;
	}
	/**
	 * Does nothing for a null map or when the fragment has no activity, since views cannot be
	 * built without a Context.
	 */
	final private void showMap(MapData mapData, boolean fetch){
		if (mapData != null) {
			Context context = this.getActivity();
			if (context != null) {

				// The group is requested only when AppConfig does not know it yet, and the
				// request's results reach this fragment through the DataCallback methods below.
				if (mapData.needsGroupFetch()) {
					MapGroup mapGroup;
					mapGroup = (MapGroup) AppConfig.getInstance().mapGroups.get(mapData.groupId);
					if (mapGroup == null){
						String url = String.format("maps?id=%s&group_id=%s", AppConfig.getInstance().site.id, mapData.groupId);
						// The group request is only enqueued when the url is not already pending.
						if (!requestManager.isPending(url)){
							try {
								requestManager.enqueue(url, this);
							}catch (ApiException apiException){
								// a failed request is ignored here
							}
						}
					}
				}

				// The SVG view is built once and appended as the last child of the animator; later
				// calls only reuse it.
				if(mapData.isSvg()){
					if(svgMapView == null){
						svgMapView = new SVGMapView(context, null);
						if (backgroundColor != Integer.MIN_VALUE) svgMapView.setBackgroundColor(backgroundColor);
						svgMapView.setMapViewListener(this);
						svgMapView.getMapButtonsController().setZoomListener((OnZoomListener) this);
						svgMapView.getMapButtonsController().setLocationListener((OnLocationClickListener) this);
						svgMapView.setAllowTouch(allowTouch);
						svgMapView.setMapViewListener(this);
						// The child count read before addView equals the position the new view
						// takes.
						svgMapViewIndex = this.viewAnimator.getChildCount();
						viewAnimator.addView(svgMapView, svgMapViewIndex, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					}
					currentMap = mapData; //this.currentMap cannot be null at this point.
					// The map is pushed only when it is not already on top, so a redraw from back
					// press or onResume leaves the stack unchanged.
					if(peekMap() != currentMap && mapStack != null){
						this.pushMap(currentMap);
					}
					svgMapView.setAllowControls(allowControls);
					svgMapView.setMap(mapData);
					// Hides the tile view's buttons so only the SVG view's controls are shown.
					if(mapView != null && mapView.getMapButtonsController() != null){
						mapView.getMapButtonsController().setVisible(false);
					}
					this.viewAnimator.setDisplayedChild(svgMapViewIndex);
				}else{
					if(mapView == null){
						mapView = new MapView(context, null);
						if (backgroundColor != Integer.MIN_VALUE) mapView.setBackgroundColor(backgroundColor);
						mapView.setMapViewListener(this);
						mapView.getMapButtonsController().setZoomListener((OnZoomListener) this);
						mapView.getMapButtonsController().setLocationListener((OnLocationClickListener) this);
						mapViewIndex = this.viewAnimator.getChildCount();
						this.viewAnimator.addView(mapView, mapViewIndex, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					}
					// The tile branch mirrors the SVG one: it turns off SVG controls and shows the
					// tile buttons before switching children.
					if(svgMapView != null && svgMapView.getMapButtonsController() != null){
						svgMapView.setAllowControls(false);
					}
					mapView.getMapButtonsController().setVisible(true);
					currentMap = mapData;
					if(peekMap() != currentMap && mapStack != null){
						this.pushMap(currentMap);
					}
					this.viewAnimator.setDisplayedChild(mapViewIndex);
					// Only this tile path forwards the fetch flag; the SVG view gets just the map.
					mapView.showMap(mapData, fetch);
				}
				// A page view is tracked on every display, including redraws caused by back
				// presses and onResume.
				Analytics.trackPageView(String.format("/%s/maps/%s", AppConfig.getInstance().site.getFullId(), mapData.name));
				// Runs after the push so the buttons describe the map now on top.
				updateButtons();
			}
		}
	}
	/**
	 * Public entry used by MapLoadedReceiver; it shows the map with the fetch flag off.
	 */
	public final void openMap(MapData mapData){
		MapFragment.this.showMap(mapData, false);
	}
	@Override
	public final void onZoom(boolean direction){
		int directionMod = direction? 1:-1;
		MapData mapData = this.peekMap();
		AppConfig instance = AppConfig.getInstance();
		List mapsForGroup = instance.getMapsForGroup(mapData.groupId);
		mapData = (MapData) mapsForGroup.get(directionMod + mapsForGroup.indexOf(mapData));
		mapStack.pop();
		this.pushMap(mapData);
		// C is already on top here, so showMap does not push it again.
		this.showMap(mapData, true);
	}
	@Override
	public final void onLocationClick(){
		LocationFix cachedLocation = LocationHelper.getCachedLocation(getActivity());
		if (cachedLocation != null) {
			MapData map = cachedLocation.getMap();
			if (map.equals(MapFragment.this.peekMap())) {
				if (MapFragment.this.peekMap().isSvg()) {
					MapFragment.this.svgMapView.centerOnUserLocation();
				} else {
					if (mapView != null){
						mapView.focusOnLocation();
					}
				}
			} else {
				// The bottom entry is never popped. With [A] and a fix on B the stack becomes [A,
				// B]; with [A, C] it becomes [A, B]. Either way, back returns to A.
				if (MapFragment.this.mapStack.size() > 1) {
					MapFragment.this.mapStack.pop();
				}
				// With an empty stack nothing is pushed here, but showMap still pushes the map
				// because peekMap returns null.
				if (MapFragment.this.mapStack.size() > 0) {
					MapFragment.this.pushMap(map);
				}
				MapFragment.this.showMap(map, true);
			}
		}else{
			Toast.makeText(AppConfig.getInstance().getContext(), StringIds.mr_map_no_location, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void onPlacemarksCleared(){
	}
	@Override
	public final void showPlacemarkList(){
	}
	@Override
	public final void resetView(){
	}
	@Override
	public final void onLoadStarted() {
		if(this.overlayController != null){
			MapOverlay overlay = this.overlayController;
		}
	}
	@Override
	public final void onLoadFinished() {
		if(this.overlayController != null){
			MapOverlay overlay = this.overlayController;
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewAnimator view = null;
		if (this.viewAnimator == null) return null;
		// the animator is reused, so detach it from its previous parent first
		ViewParent p = viewAnimator.getParent();
		if (p != null && p instanceof ViewGroup){
			((ViewGroup)p).removeView(viewAnimator);
		}
		view = viewAnimator; 
		
		return view;
	}
	@Override
	public final View createCallout(View view){
		return overlayController != null? overlayController.getCalloutView() : view;
	}

	@Override
	public final MapData findMap(String key) {
		return null;
	}

	@Override
	public final void panTo(float x, float y) {
		if (this.overlayController != null) {
			MapOverlay overlay = this.overlayController;
			new PointF(x, y);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("meridian.AppLoaded");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.mapLoadedReceiver, filter);
		requestManager = new HttpCacheManager(getActivity());
		mapStack = new Stack();
		// The loop stops at the first map flagged isDefault, so if several are flagged the
		// iteration order of maps.values() decides which one wins.
		for(MapData mapDatum: (Collection<MapData>) AppConfig.getInstance().maps.values()){
			if (mapDatum.isDefault){
				this.pushMap(mapDatum);
				break;
			}
		}

		Bundle arguments = getArguments();
		if (arguments != null){
			String mapKey = arguments.getString("meridian.activity.MapFragment.mapkey");
			if(mapKey != null){
				MapData mapData = (MapData) AppConfig.getInstance().maps.get(mapKey);
				if(mapData != null){
					// Clearing the stack makes the requested map the only entry, so back does not
					// lead to the default map.
					this.mapStack.clear();
					this.pushMap(mapData);
				}
			}
		}
		this.viewAnimator = new MapAnimator(this, getActivity());
		// The first child appears without a fade; later switches fade in and out over 400 ms.
		this.viewAnimator.setAnimateFirstView(false);
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(400);
		this.viewAnimator.setInAnimation(animation);
		animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(400);
		this.viewAnimator.setOutAnimation(animation);
	}

	/**
	 * Ignores null and creates the stack if needed. Skips a map whose id equals the top's id
	 * ignoring case: with "Lobby" on top, pushing "lobby" changes nothing.
	 */
	private void pushMap(MapData map){
		if (map == null) return;
		if (this.mapStack == null) this.mapStack = new Stack();
		if (this.mapStack.size() > 0){
			MapData peek = (MapData) this.mapStack.peek();
			if(peek.id.equalsIgnoreCase(map.id)) return;
			new StringBuilder("Map Pushed: ").append(map.id);
			this.mapStack.push(map);
			return;
		}else if (this.mapStack.size() == 0) {
			new StringBuilder("Map Pushed: ").append(map.id);
			this.mapStack.push(map);
		}
	}

	@Override
	public final boolean onBackPress(Object calledFrom) {
		if (this.mapStack.size() > 1) {
			this.mapStack.pop();
			MapData mapData = (MapData) this.mapStack.peek();
			this.showMap(mapData, true);
			return true;
		}

		if (calledFrom instanceof BackHandler) {
			BackHandler listener = (BackHandler)calledFrom;
			listener.handleBack();
			return true;
		}
		return false;
	}

	@Override
	public final boolean shouldCache(CachedResponse ar, Object userData) {
		boolean successful;
		if (ar.isSuccess()){
			successful = true;
			updateButtons();
		} else {
			successful = false;
			Context context = this.getActivity();
			Toast.makeText(context, "Map group failed to load.", Toast.LENGTH_LONG).show();
		}
		return successful;
	}

	/**
	 * Builds a MapGroup from the root and a MapData from each "maps" entry, then registers both in
	 * AppConfig. Registration happens only after every entry parses, so a malformed entry
	 * registers nothing. A null body or any JSONException surfaces as AppParseException.
	 */
	private static List parseMapGroup(CachedResponse cachedResponse) throws AppParseException {
		JSONObject root = cachedResponse.getJson();
		if (root == null) {
			throw new AppParseException();
		}
		List<MapData> items = new ArrayList<MapData>();
		try {
			MapGroup group = new MapGroup(root);
			JSONArray maps = root.getJSONArray("maps");
			for (JSONObject map : (List<JSONObject>) JsonUtils.toObjectList(maps)) {
				items.add(new MapData(map));
			}

			AppConfig.getInstance().addMapGroup(group);
			AppConfig.getInstance().addMaps(items);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new AppParseException();
		}
		return items;
	}


	@Override
	public final Object parse(CachedResponse data) throws AppParseException {
		return parseMapGroup(data);
	}


	@Override
	public final boolean validate(CachedResponse ar, Object userData) {
		return ar.getAge() < MAX_AGE;
	}

	@Override
	public final boolean selectPlacemark(Placemark placemark) {
		MapData map = null;
		if (AppConfig.getInstance().site.usePlacemarkMap) {
			map = placemark.map;
		} else if (placemark.groupId != null) {
			map = (MapData)AppConfig.getInstance().maps.get(placemark.groupId);
		}
		boolean handled;
		if (this.overlayController != null && this.overlayController.handlesTap()) {
			handled = true;
		} else if (map != null) {
			if (mapStack.size() > 1) {
				mapStack.pop();
			}
			pushMap(map);
			this.showMap(map, true);
			handled = true;
		} else {
			String url = String.format("/%s/tap_placemark/%s", AppConfig.getInstance().site.getFullId(), placemark.name);
			Analytics.trackPageView(url);
			Intent intent = IntentFactory.intentForPlacemark(this.getActivity(), placemark);
			// startActivity runs only when at least one activity resolves the intent, because with
			// none it throws ActivityNotFoundException.
			if (intent != null && this.getActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
				startActivity(intent);
				handled = true;
			} else {
				handled = false;
			}
		}
		return handled;
	}

	@Override
	public void onLowMemory() {
		if(this.svgMapView != null){
			// Lets the SVG view drop its map data when memory is low.
			svgMapView.invalidateMap();
		}
		super.onLowMemory();
	}

	@Override
	public final void onStart() {
		super.onStart();
		if (this.locationHelper == null) {
			this.locationHelper = new LocationHelper(this.getActivity());
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		MapData mapDatum = peekMap();
		if(this.currentMap != mapDatum){
			this.showMap(mapDatum, false);
		}
		if((mapDatum != null) && (mapDatum.isSvg()) && (this.svgMapView != null)){
			this.svgMapView.onResume();
			this.svgMapView.getMapButtonsController().getContainer().requestLayout();
		}
		// Prompts are skipped entirely when there is no config or site, or when the site disables
		// location prompts.
		boolean promptsEnabled = AppConfig.getInstance() != null && AppConfig.getInstance().site != null && !AppConfig.getInstance().site.disableLocationPrompts;
		if(promptsEnabled){
			Context context = this.getActivity();
			boolean showLocationPrompt;
			if(!DeviceIdHelper.isLocationEnabled(context)){
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
				// The prompt shows whenever the stored time is earlier than now. With nothing
				// stored, the default of one second ago makes it show, and a stored time in the
				// future holds it back until then.
				showLocationPrompt = new Date(preferences.getLong("MeridianLocationUserDataLastPrompt",
						System.currentTimeMillis() - 1000L)).before(new Date());
			}else{
				showLocationPrompt = false;
			}
			if(showLocationPrompt){
				AlertDialog.Builder builder;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// The theme is passed only on API 11 and above, where this builder constructor
					// exists.
					builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
				} else {
					builder = new AlertDialog.Builder(context);
				}
				builder.setCancelable(true);
				builder.setTitle(StringIds.mr_prompt_enable_location_title);
				builder.setMessage(StringIds.mr_prompt_enable_location_message);
				builder.setNeutralButton(StringIds.mr_prompt_enable_location_negative, new LocationNeutralListener(context));
				builder.setPositiveButton(StringIds.mr_prompt_enable_location_settings, new LocationSettingsListener(context));
				builder.create().show();
			}else{
				// The Wi-Fi prompt is considered only when the location prompt is not shown, and
				// only when Wi-Fi is off while location is on.
				Context wifiContext = this.getActivity();
				boolean showWifiPrompt;
				if(!((WifiManager) wifiContext.getApplicationContext().getSystemService("wifi")).isWifiEnabled() && DeviceIdHelper.isLocationEnabled(wifiContext)){
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(wifiContext.getApplicationContext());
					showWifiPrompt = new Date(preferences.getLong("MeridianWifiUserDataLastPrompt",
							System.currentTimeMillis() - 1000L)).before(new Date());
				}else{
					showWifiPrompt = false;
				}
				if(showWifiPrompt){
					WifiPromptState promptState = new WifiPromptState();
					AlertDialog.Builder builder;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						builder = new AlertDialog.Builder(wifiContext, AlertDialog.THEME_HOLO_LIGHT);
					} else {
						builder = new AlertDialog.Builder(wifiContext);
					}
					builder.setCancelable(true);
					builder.setTitle(StringIds.mr_prompt_enable_wifi_title);
					builder.setMessage(StringIds.mr_prompt_enable_wifi_message);
					builder.setNeutralButton(StringIds.mr_prompt_enable_wifi_negative, new WifiCancelListener(wifiContext));
					builder.setPositiveButton(StringIds.mr_prompt_enable_wifi_settings,
							new WifiSettingsListener(wifiContext, promptState));
					builder.create().show();
				}
			}
		}
		// Location updates start on every resume and are released in onPause.
		this.locationHelper.requestLocation(this.getActivity(), 20000L, -1L);
		// Passing true schedules the delayed show of the tile buttons.
		setButtonsVisible(true);
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (this.svgMapView != null) {
			this.svgMapView.onPause();
		}
		setButtonsVisible(false);
		this.locationHelper.release();
	}

	@Override
	public final void onStop() {
		super.onStop();
		this.locationHelper.release();
	}

	@Override
	public final void onDestroy() {
		if (this.svgMapView != null) {
			this.svgMapView.releaseResources();
			this.svgMapView = null;
		}
		if (mapView != null) {
			mapView.release();
			mapView = null;
		}
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mapLoadedReceiver);
		super.onDestroy();
	}

	/**
	 * Affects only tile maps; for SVG maps or an empty stack it does nothing. With delay and
	 * allowControls both true, it posts DelayedShowButtons on the map view 200 ms later; otherwise
	 * the buttons are hidden at once.
	 */
	private void setButtonsVisible(boolean delay){
		if ((this.peekMap()) == null) return;

		if(!(this.peekMap().isSvg())){
			MapZoomControls buttonsController = this.getButtonsController();
			if (buttonsController != null){
				if ((delay) && (this.allowControls)){
					this.mapView.postDelayed(new DelayedShowButtons(this), 200L);
				}
				else {
					buttonsController.setVisible(false);
				}
			}
		}
	}
}
