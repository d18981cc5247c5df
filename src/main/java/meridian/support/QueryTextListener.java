package meridian.support;

/**
 * Told when a SupportSearchView opens for typing and when it closes again.
 */
public interface QueryTextListener {
	/**
	 * SupportSearchView ignores the return values of both methods.
	 */
	boolean onSearchExpanded();

	boolean onSearchCollapsed();
}
