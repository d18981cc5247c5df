/*
 * Names four int identifiers as compile-time constants, which javac copies into each class that
 * reads them.
 */
package meridian.ids;

public final class ResourceIds {
	public static final int debug_settings = 0x7f040000;
	public static final int placemark_search = 0x7f040001;
	public static final int user_prefs_location = 0x7f040003;
	public static final int user_prefs_push = 0x7f040004;
}
