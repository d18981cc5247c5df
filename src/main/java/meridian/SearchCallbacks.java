package meridian;

/** A screen that can start a search. */
public interface SearchCallbacks {
	/**
	 * The result reports whether a search was started.
	 */
	boolean startSearch();
}
