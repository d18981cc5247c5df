package meridian.location;

/**
 * Its isDone() returns true, so the dispatcher removes it after its first good fix.
 */
final class OneShotRequest extends LocationRequest {
	final LocationHelper locationHelper;
	public OneShotRequest(LocationHelper parent, long maxAge, long timeout) {
		super(parent, maxAge, timeout);
		locationHelper = parent;
	}
	@Override
	public final boolean isDone() {
		return true;
	}
}
