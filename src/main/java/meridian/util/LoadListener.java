package meridian.util;

/** Told whether the user retries or gives up a load that failed (captive portal dialog). */
public interface LoadListener {
  /**
   * The user asked to run the failed load again.
   */
  void onRetry();

  void onCancel();
}
