package meridian.net;

/** The network is offline or behind a captive portal. */
public final class AppLoadException extends RuntimeException {
  /**
   * Carries no message or cause; callers tell the failure by its type alone.
   */
  public AppLoadException() {
  }
}
