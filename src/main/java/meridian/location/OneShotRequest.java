package meridian.location;

/**
 * Its isDone() returns true, which the dispatcher's removal check negates.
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
