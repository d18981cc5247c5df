package meridian.support;

/**
 * Told which page of a ViewPager became the selected one.
 */
public interface PageChangeListener {
	/**
	 * position is the zero-based index of the page just selected.
	 */
	void onPageSelected(int position);
}
