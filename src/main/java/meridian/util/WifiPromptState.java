package meridian.util;

/** Shared by the Wi-Fi prompt's buttons: set once the user chose to open the settings. */
public final class WifiPromptState {
  /**
   * Starts false; WifiSettingsListener sets it before opening the settings.
   */
  public boolean handled;
}
