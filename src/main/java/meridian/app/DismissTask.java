package meridian.app;

/**
 * Closes the activity once the download error dialog is dismissed with no app shown.
 */
final class DismissTask implements Runnable {
	final DialogDismissListener listener;

	DismissTask(DialogDismissListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		// Finishes the activity of the listener that scheduled this task.
		listener.activity.finish();
	}
}
