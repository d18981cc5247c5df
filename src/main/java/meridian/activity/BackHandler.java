package meridian.activity;

/**
 * Implemented by objects that can step back within their own state.
 */
public interface BackHandler {
	/**
	 * Handles a back press by returning to the previous state.
	 */
	public void handleBack();
}
