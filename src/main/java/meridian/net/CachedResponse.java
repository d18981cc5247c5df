/*
 * Holds one HTTP result or one failure, and is serializable so it can be written to the disk
 * cache. A success carries status, headers and body bytes; a failure carries only the exception
 * and URL, and isSuccess tells them apart. Text and JSON views of the body are computed lazily
 * into transient fields, so they are rebuilt after deserialization.
 */
package meridian.net;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CachedResponse implements Serializable
  {

    private HashMap headers;
	private byte[] body;
	private int statusCode = 404;
	/**
	 * Set at creation and serialized with the object, so getAge on a cached copy measures time
	 * since the original fetch.
	 */
	private long timestamp = System.currentTimeMillis();;
	private transient String bodyText;
	private String url;
	private transient JSONObject jsonCache;
	private transient JSONArray jsonArrayCache;
	private Exception error;

	private CachedResponse(int statusCode, String url, Map headers, byte[] body)
    {
      // Stored as a HashMap copy so the headers serialize along with the response.
      this.headers = new HashMap(headers);
      this.statusCode = statusCode;
      this.url = url;
      this.body = body;
    }

  // the trailing byte only distinguishes this from the private constructor
  CachedResponse(int statusCode, String url, Map headers, byte[] body, byte unused)
  {
    this(statusCode, url, headers, body);
  }
  
  private CachedResponse(Exception error, String url)
  {
    this.url = url;
    this.error = error;
  }

  // the trailing byte only distinguishes this from the private constructor
  CachedResponse(Exception error, String url, byte unused)
  {
    this(error, url);
  }
  
  public final byte[] getBody()
  {
    return this.body;
  }
  
  public final JSONObject getJson()
  {
    if (this.jsonCache != null) {
      return this.jsonCache;
    }
    try
    {
      // On a JSON error the cache stays null, so every later call parses again and again returns
      // null.
      this.jsonCache = new JSONObject(toString());
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return this.jsonCache;
  }
  
  public final JSONArray getJsonArray()
  {
    if (this.jsonArrayCache != null) {
      return this.jsonArrayCache;
    }
    try
    {
      this.jsonArrayCache = new JSONArray(toString());
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return this.jsonArrayCache;
  }
  
  public final Map getHeaders()
  {
    return this.headers;
  }
  
  public final boolean isSuccess()
  {
    return this.error == null;
  }
  
  public final long getAge()
  {
    return System.currentTimeMillis() - this.timestamp;
  }
  
  public final void throwError()
  {
    try
    {
      // Checked exceptions pass through rethrowUnchecked so they escape although this method
      // declares none; with no error set, throw null raises NullPointerException.
      throw this.error;
    }
    catch (Throwable thrown)
    {
      throw rethrowUnchecked(thrown);
    }
  }
  
  public final void clearError()
  {
    this.error = null;
  }
  
  public final String toString()
  {
    if (this.bodyText != null) {
      return this.bodyText;
    }
    // A missing or empty body gives "" and nothing is cached, so later calls check again.
    if ((this.body == null) || (this.body.length <= 0)) {
      return "";
    }
    try
    {
      this.bodyText = new String(this.body, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    return this.bodyText;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    // The cast to T is erased at runtime, so any Throwable is thrown as is; the RuntimeException
    // return type only lets callers write throw.
    throw (T) thrown;
  }
}
