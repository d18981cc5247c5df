package meridian.support;

/**
 * Told the vertical scroll position of an ObservableScrollView when it changes.
 */
public interface ScrollViewListener {
	/**
	 * y is the new top scroll offset in pixels.
	 */
	void onScrollChanged(int y);
}
