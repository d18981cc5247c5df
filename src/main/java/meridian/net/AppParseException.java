package meridian.net;

/** The response body could not be parsed. */
public final class AppParseException extends RuntimeException {
  /**
   * Carries no message or cause; callers tell the failure by its type alone.
   */
  public AppParseException() {
  }
}
