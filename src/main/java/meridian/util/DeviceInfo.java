/*
 * Network helpers for plain HTTP fetches, an online check and the device's hardware address.
 * openStream is the shared path: it resolves the host, opens a connection with the default locale
 * as Accept-Language and fixed timeouts, and returns null on I/O failure, so fetchString,
 * fetchJson and fetchBitmap built on it also return null then. isOffline probes getProbeUrl and
 * falls back to the Wi-Fi state, and getMacAddress tries WifiInfo before reading interfaces
 * directly.
 */
package meridian.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;


import org.json.JSONException;
import org.json.JSONObject;

import meridian.api.UrlBuilder;

public final class DeviceInfo {
  /**
   * The captive-portal probe setting, a URL answering 204 when the network is open; null means
   * generate_204 on the API host, so it follows UrlBuilder.setBaseUrl.
   */
  public static String probeUrl = null;

  public static String getProbeUrl() {
    // Read on every call, so a later change to probeUrl or the base URL takes effect at the next
    // isOffline.
    return probeUrl != null ? probeUrl : UrlBuilder.getBaseUrl(false) + "/generate_204";
  }

  public static Bitmap fetchBitmap(Uri bitmapUri) {
    Bitmap bitmap = null;
    InputStream input = openStream(bitmapUri, true);
    if (input != null) {
      // A stream that does not decode yields a null bitmap; the stream is closed either way.
      bitmap = BitmapFactory.decodeStream(input, null, null);
      try {
        input.close();
      } catch (IOException e) {
      }
    }
    return bitmap;
  }

  public static String postString(Uri uri, String content) {
    String result = null;
    try {
      URL url = new URL(uri.toString());
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");
      // Fixed-length streaming needs the exact byte count up front; PrintWriter writes the same
      // default-charset bytes counted here.
      conn.setFixedLengthStreamingMode(content.getBytes().length);
      PrintWriter out = new PrintWriter(conn.getOutputStream());
      out.print(content);
      out.close();
      // Any URL or I/O error, including an error status raised by getInputStream, leaves result
      // null.
      result = StreamUtils.readString(conn.getInputStream());
    } catch (MalformedURLException e) {
    } catch (IOException e) {
    }
    return result;
  }

  public static InputStream openStream(Uri uri, boolean cache) {
    InputStream input = null;
    try {
      // Name resolution is attempted before connecting; its outcome does not stop the request.
      pingHost(uri.getHost());
      URL url = new URL(uri.toString());
      URLConnection urlConnection = url.openConnection();
      String locale = Locale.getDefault().getLanguage();
      String country = Locale.getDefault().getCountry();
      if (country != null && country.length() > 0) {
        // Joins language and country and lowercases them, so English in the US becomes en-us; with
        // no country only the language, such as en, is sent.
        locale = (locale + "-" + country).toLowerCase(Locale.US);
      }
      urlConnection.setRequestProperty("Accept-Language", locale);
      // Reads wait up to 10 seconds and connects up to 6 seconds before the IOException path
      // returns null.
      urlConnection.setReadTimeout(10000);
      urlConnection.setConnectTimeout(6000);
      urlConnection.setUseCaches(cache);
      input = urlConnection.getInputStream();
    } catch (MalformedURLException e) {
      if (DebugFlags.enabled) {
        Log.w("Net Error", "Malformed URL: " + e.getLocalizedMessage(), e);
      }
    } catch (IOException e) {
    }
    return input;
  }

  public static void pingHost(String host) {
    int counter = 0;
    // Up to five lookups; the first success returns, and after five failures the method returns
    // silently.
    while (counter < 5) {
      ++counter;
      try {
        InetAddress.getByName(host);
        return;
      } catch (Exception ex) {
      }
    }
  }

  public static boolean isOffline(Context context) {
    HttpURLConnection urlConnection = null;
    try {
      URL obj =
          new URL(getProbeUrl());
      urlConnection = (HttpURLConnection) obj.openConnection();
      // Redirects are not followed, so a 302 answer is read directly and counts as offline.
      urlConnection.setInstanceFollowRedirects(false);
      urlConnection.setConnectTimeout(2000);
      urlConnection.setReadTimeout(2000);
      urlConnection.setUseCaches(false);
      urlConnection.getInputStream();
      // Any status other than 204 counts as offline; for example a 200 page served by an
      // intercepting network returns true.
      boolean result = (urlConnection.getResponseCode() != 204);

      return result;
    } catch (SocketTimeoutException e) {
      // When the probe times out, the result is whether Wi-Fi is connected, so a stalled Wi-Fi
      // link reads as offline and a stalled cellular one as online.
      ConnectivityManager manager = (ConnectivityManager)
          context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo network = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      boolean isWifi = network != null && network.isConnected();
      return isWifi;
    } catch (IOException e) {
      // Other I/O failures, such as an unresolvable host or a 4xx status, report online.
      return false;
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
  }

  public static String getMacAddress(Context context) {
    String macAddr = null;
    WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInfo = manager.getConnectionInfo();
    // Used as is when WifiInfo gives a non-empty value; only the interface fallback below is
    // lowercased.
    macAddr = wifiInfo.getMacAddress();
    if (macAddr != null && macAddr.length() > 0) {
      return macAddr;
    }

    // Fall back to the hardware addresses of known network interfaces (SDK version >= 9)
    if (Build.VERSION.SDK_INT >= 9) {
      for (String iface : new String[]{"wlan0", "eth0", "dummy0"}) {
        macAddr = getMacAddressByInterface(iface);
        if (macAddr != null && macAddr.length() > 0) {
          break;
        }
      }
      if (macAddr != null && macAddr.length() > 0) {
        return macAddr.toLowerCase(Locale.US);
      }
    }
    return null;
  }

  public static String fetchString(Uri uri, boolean cache) {
    String response = null;
    InputStream input = openStream(uri, cache);
    if (input != null) {
      response = StreamUtils.readString(input);
    }
    return response;
  }

  @SuppressLint("NewApi")
  private static String getMacAddressByInterface(String interfaceName) {
    if (Build.VERSION.SDK_INT >= 9) {
      interfaceName = interfaceName.toLowerCase(Locale.US);
      try {
        NetworkInterface nif = NetworkInterface.getByName(interfaceName);
        if (nif == null) return null;

        byte[] macBytes = nif.getHardwareAddress();
        if (macBytes == null) {
          return null;
        }

        StringBuilder res = new StringBuilder();
        for (byte b : macBytes) {
        	// Each byte becomes two uppercase hex digits and a colon; the last colon is trimmed,
        	// so bytes 0x0A, 0x1B give 0A:1B.
        	res.append(String.format("%02X:", b));
        }

        if (res.length() > 0) {
        	res.deleteCharAt(res.length() - 1);
        }
        String result = res.toString();
        if (result.length() > 0) {
          return result;
        }
      } catch (Exception ex) {
      }
    }
    // A missing interface, no address, or any exception during lookup ends here with null.
    return null;
  }

  public static JSONObject fetchJson(Uri uri, boolean cache) {
    JSONObject json = null;
    try {
      String response = fetchString(uri, cache);
      if (response != null) {
        // Malformed JSON is printed only when DebugFlags.enabled is set and returns null, the same
        // as a failed fetch.
        json = new JSONObject(response);
      }
    } catch (JSONException e) {
      if (DebugFlags.enabled) {
        e.printStackTrace();
      }
    }
    return json;
  }
}
