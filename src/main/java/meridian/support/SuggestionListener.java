package meridian.support;

/**
 * Told which suggestion of a SupportSearchView was tapped; true means it was handled.
 */
public interface SuggestionListener {
	/**
	 * Returning false lets SearchView handle the suggestion in its default way.
	 */
	boolean onSuggestionClick(int position);
}
