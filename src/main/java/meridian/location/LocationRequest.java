/*
 * A pending location request that tracks the best fix offered so far, the age and accuracy limits
 * the dispatcher checks, and an optional stop condition and deadline. The base isDone() returns
 * false, so only expiry or the stop condition ends a base request.
 */
package meridian.location;

class LocationRequest {
	final LocationHelper owner;
	LocationFix bestLocation;
	long expiresAtMillis;
	StopCondition stopCondition;
	public String source;
	int accuracyThreshold;
	long maxAgeMillis;
	
	  public LocationRequest(LocationHelper parent, long maxAge, long timeout)
	  {
	      this.owner = parent;
	      this.source = "";
	      this.stopCondition = null;
	      this.accuracyThreshold = 200;
	      this.maxAgeMillis = maxAge;
	      if (timeout == -1L)
	      {
	          this.expiresAtMillis = -1L;
	          return;
	      }
	      this.expiresAtMillis = (System.currentTimeMillis() + timeout);
	  }
	
	public final void offerLocation(LocationFix location) {
		boolean bMore;
		if((this.bestLocation != null) &&(this.bestLocation.compareQuality(location) < 0))
		{
			bMore = false;
		}
		else
		{
			bMore = true;
		}
		
		if(bMore)
		{
	        this.bestLocation = location;
		}
	}
	
	public boolean isDone() {
		return false;
	}
}
