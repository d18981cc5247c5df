package meridian.app2;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide object handed to template pages as "__localserver__". It keeps the user data of each
 * site (for example "pinned_placemarks") in the app's preferences, as one JSON object per site.
 */
public final class AppManager {
	/**
	 * Null until setInstance is called.
	 */
	private static AppManager instance;
	private final Context context;

	public AppManager(Context context) {
		// The application context is kept, so the manager outlives any activity that created it.
		this.context = context.getApplicationContext();
	}

	public static AppManager getInstance() {
		return instance;
	}

	public static void setInstance(AppManager appManager) {
		instance = appManager;
	}

	/**
	 * The current site's user data when key is null, else its object under key; never null.
	 */
	public JSONObject getUserData(String key) {
		// Keyed by the current site's id; a site with nothing stored reads as "{}".
		String stored = context.getSharedPreferences("UserData", Context.MODE_PRIVATE)
				.getString(AppConfig.getInstance().site.id, "{}");
		JSONObject data;
		try {
			data = new JSONObject(stored);
		} catch (JSONException e) {
			data = new JSONObject();
		}
		if (key == null)
			return data;
		// A missing key or a non-object value also gives an empty object. Nothing is written back.
		JSONObject value = data.optJSONObject(key);
		return value != null ? value : new JSONObject();
	}
}
