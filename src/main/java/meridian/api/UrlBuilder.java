package meridian.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.WindowManager;

import java.net.URL;
import java.util.Locale;

import meridian.app2.AppConfig;
import meridian.layout.LayoutHelper;
import meridian.util.DebugFlags;

/**
 * Gives central control over URL construction
 */
public final class UrlBuilder
{
	/**
	 * Only setHost writes this field; every base URL is built from apiHost, which setApiHost sets.
	 */
	public static String host = "portal.example";
	private static String apiHost = "portal.example/api";

	private static boolean useHttps = true;

	public static String fallbackUrl;


	/**
	 * Construct a url for our platform endpoint.
	 * If the requested url already contains "?" the platform parameters are
	 * appended with "&amp;", otherwise they start the query string.
	 * @return - a url starting with <code>https</code> when HTTPS is enabled,
	 * 		otherwise with <code>http</code>.
	 */
	public static Uri apiUrl(String path)
	{
		// The platform parameters always follow the path, so a path may carry its own query.
		String url = getBaseUrl(true) + "/" + path;

		// A path with a query gets the parameters joined by "&". For example, "items?id=3" ends in
		// "items?id=3&app_level=6".
		boolean hasQueryParameters = url.indexOf("?") >= 0;
		url += hasQueryParameters ? "&" : "?";

		url += "app_level=6";
		
		// Debug builds also tag each request and print the full URL.
		if (DebugFlags.enabled)
		{
			url += "&development=true";
			System.out.println("API: " + url);
		}


		return Uri.parse(url);
	}

	/**
	 * Returns null after printing the stack trace when the built string is not a valid
	 * java.net.URL.
	 */
	public static URL apiUrlAsUrl(String path)
	{
		URL url = null;
		try
		{
			url = new URL(apiUrl(path).toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * When HTTPS is disabled, returns a copy of the given {@code Uri} with an HTTP scheme
	 * instead of an HTTPS one.<p>
	 *
	 * Otherwise, or if the given {@code Uri} is not an HTTPS URI, simply returns
	 * the {@code Uri} unaltered.
	 */
	public static Uri downgradeToHttp(Uri uri)
	{
		// The uri must have a scheme. Only https is rewritten, and other schemes pass through
		// unchanged.
		if (!useHttps && uri.getScheme().equalsIgnoreCase("https"))
		{
			Uri.Builder builder = uri.buildUpon();
			builder.scheme("http");
			uri = builder.build();
		}
		return uri;
	}

	/**
	 * Helper method to build a sized image url
	 *
	 * @param url The image url
	 * @param size The largest of the requested image's dimensions...
	 * @return The sized image url, or null if url is null
	 */
	public static Uri sizedImageUrl(String url, int size)
	{
		return sizedImageUrl(url, size, true);
	}


	/**
	 * Helper method to build a sized image url
	 *
	 * @param url The image url
	 * @param size The largest of the requested image's dimensions; 0 or less uses the display size
	 * @param scale Whether the size is converted before use
	 * @return The sized image url, or null if url is null
	 */
	@SuppressLint("NewApi")
	public static Uri sizedImageUrl(String url, int size, boolean scale)
	{
		if (null != url)
		{
			// A non-positive size falls back to the longer display side. Without a context it
			// stays non-positive and becomes 1000 below.
			if (size <= 0)
			{
				if (AppConfig.getInstance().getContext() != null)
				{
					Display display = ((WindowManager) AppConfig.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
					// Display.getSize needs API 13, so older devices read width and height
					// directly.
					if (android.os.Build.VERSION.SDK_INT < 13)
						size = Math.max(display.getWidth(), display.getHeight());
					else
					{
						Point displaySize = new Point();
						display.getSize(displaySize);
						size = Math.max(displaySize.x, displaySize.y);
					}

				}
			}

			// Convert from dp to px
			if (scale)
				size = LayoutHelper.toPixels(AppConfig.getInstance().getContext(), size);

			// Cap the requested size at 1000
			size = size > 1000 || size <= 0 ? 1000 : size;
			// The size is appended as a suffix. For example, size 480 turns url into url +
			// "=s480".
			url += String.format(Locale.US, "=s%d%s", size, "");
		}
		return url == null ? null : Uri.parse(url);
	}

	public static String getDefaultBaseUrl()
	{
		return getBaseUrl(true);
	}

	public static void setHost(String host)
	{
		UrlBuilder.host = host;
	}

	public static void setHttpsEnabled(boolean enabled)
	{
		useHttps = enabled;
	}

	/**
	 * HTTPS is used only when the caller asks for the secure host and HTTPS is enabled globally.
	 */
	public static String getBaseUrl(boolean useSecureHosts)
	{
		return useSecureHosts && useHttps ? "https://" + apiHost : "http://" + apiHost;
	}

	public static void setApiHost(String apiHost)
	{
		UrlBuilder.apiHost = apiHost;
	}

	/**
	 * Points the API at a full base URL such as "http://127.0.0.1:8080/api": the scheme sets
	 * HTTPS, host[:port]/path becomes apiHost and the host name becomes host.
	 */
	public static void setBaseUrl(String baseUrl)
	{
		Uri uri = Uri.parse(baseUrl);
		setHttpsEnabled("https".equalsIgnoreCase(uri.getScheme()));
		String path = uri.getPath() == null ? "" : uri.getPath();
		setApiHost(uri.getEncodedAuthority() + (path.endsWith("/") ? path.substring(0, path.length() - 1) : path));
		setHost(uri.getHost());
	}

	/** The base URL of the fallback file server; stored for the app's configuration. */
	public static void setFallbackUrl(String fallbackUrl)
	{
		UrlBuilder.fallbackUrl = fallbackUrl;
	}


}
