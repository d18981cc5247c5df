package meridian.support;

/**
 * Told when a SupportSearchView closes; true means the close was handled.
 */
public interface CloseListener {
	/**
	 * Returning false lets SearchView clear and collapse in its usual way.
	 */
	boolean onClose();
}
