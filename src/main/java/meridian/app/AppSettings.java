package meridian.app;

/**
 * Build settings of the launcher host.
 */
public final class AppSettings {
	/** Ties the build to one site; the same setting as AppConfig.initialAppId. */
	public static String fixedAppId = AppConfig.initialAppId;
	/** Milliseconds before the host opens a site by itself; 0 means the default. */
	public static long autoLoadTimeout = 0;
	/** Name of the drawable shown while a site loads; empty for the standard splash. */
	public static String splashImage = "";
	/**
	 * Read by AppConfig.airshipEnabled; false keeps Airship push off.
	 */
	public static boolean pushEnabled = false;
}
