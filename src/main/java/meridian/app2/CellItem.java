package meridian.app2;

/**
 * A row shown by ItemCellView: links, list sections, placemarks and facility groups.
 */
public interface CellItem {
	/**
	 * Implementations here fill it with optString, so it is never null.
	 */
	String getTitle();

	/** Html text; null or "" when there is none. */
	String getDescription();

	/** null or "" when there is no image. */
	String getImageUrl();
}
