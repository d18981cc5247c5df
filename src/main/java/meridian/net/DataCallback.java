package meridian.net;

/**
 * Receives the result of an HttpCacheManager request; FetchTask calls it.
 */
public interface DataCallback {
  /** Parses the response on the background thread. */
  Object parse(CachedResponse response) throws AppParseException;

  /** On the background thread: true when a cached result is fresh, so the network is skipped. */
  boolean validate(CachedResponse response, Object result);

  /** On the UI thread: delivers the result; true writes the response to the cache. */
  boolean shouldCache(CachedResponse response, Object result);
}
