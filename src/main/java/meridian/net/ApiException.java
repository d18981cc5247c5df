package meridian.net;

/** A request for this URL is already pending. */
public final class ApiException extends RuntimeException {
  /**
   * Carries no message or cause; callers tell the failure by its type alone.
   */
  public ApiException() {
  }
}
