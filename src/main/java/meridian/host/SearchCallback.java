package meridian.host;

/**
 * The owner of a SearchFragment.
 */
public interface SearchCallback {
}
