/*
 * Forwards a dialog's cancel to a LoadListener's onCancel; with a null listener the cancel does
 * nothing.
 */
package meridian.util;

import android.content.DialogInterface;

/** Tells the listener the user gave up. */
final class CancelListener implements DialogInterface.OnCancelListener {
  final LoadListener listener;

  CancelListener(LoadListener listener) {
    this.listener = listener;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    if (listener != null) {
      listener.onCancel();
    }
  }
}
