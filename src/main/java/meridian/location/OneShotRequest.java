package meridian.location;

/**
 * Its isDone() returns true, so the dispatcher removes it after its first good fix.
 */
final class OneShotRequest extends LocationRequest {
	final LocationHelper locationHelper;
	public OneShotRequest(LocationHelper paramLocationHelper, long maxAge, long timeout) {
		super(paramLocationHelper, maxAge, timeout);
		locationHelper = paramLocationHelper;
	}
	@Override
	public final boolean isDone() {
		return true;
	}
}
