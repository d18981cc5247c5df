package meridian.app;

/**
 * Build settings of an organization's own app; empty when the build is not tied to one.
 */
public final class OrgSettings {
	/**
	 * Static and mutable, shared by the whole process; it starts as the empty string.
	 */
	public static String organizationId = "";
}
