package meridian.activity;

/**
 * Implemented by screens that step back within themselves before their host goes back.
 */
public interface BackPressHandler {
	/**
	 * Returns true when the back press was handled; the caller may be a BackHandler to fall back
	 * on.
	 */
	boolean onBackPress(Object caller);
}
