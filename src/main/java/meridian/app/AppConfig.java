package meridian.app;

/**
 * Build configuration of the app (not the loaded site's configuration, which is
 * meridian.app2.AppConfig). Empty strings and false mean "not set".
 */
public final class AppConfig {

	/** The site this build opens at once; empty for the multi-site launcher. */
	public static String initialAppId = "";
	/** The site opened (and reloaded after reloadIntervalMillis) when no other is chosen. */
	public static String defaultAppId = "";
	public static long reloadIntervalMillis = 0;
	/** Page shown in the featured slot while loading; directOpen opens the site without the detail card. */
	public static String loadingUrl = "";
	public static boolean directOpen = false;

	/** Base of the API server; a run points it elsewhere with -Dmeridian.apiUrl=... */
	public static String apiUrl = System.getProperty("meridian.apiUrl", "https://portal.example/api");
	public static String fallbackApiUrl = "";
	public static String fallbackFileUrl = "";
	public static boolean locationEnabled = true;

	public static String developmentAppKey = "";
	public static String developmentAppSecret = "";
	public static String productionAppKey = "";
	public static String productionAppSecret = "";
	public static boolean developmentMode = false;
	public static boolean debugLogging = false;
	public static String gcmSenderId = "";
	/** Push straight through GCM instead of Urban Airship. */
	public static boolean useGcm = false;

	/**
	 * Either key turns Airship on; a build with only the development key still counts.
	 */
	public static boolean usesAirship() {
		return productionAppKey.length() > 0 || developmentAppKey.length() > 0;
	}

	public static boolean usesGcm() {
		// Needs both the flag and a sender id; useGcm with an empty id gives false.
		return useGcm && gcmSenderId.length() > 0;
	}

	public static boolean airshipEnabled() {
		// Follows the launcher's pushEnabled setting, not whether any keys are set.
		return AppSettings.pushEnabled;
	}
}
