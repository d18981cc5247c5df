/*
 * A platform Location copied from another fix and extended with the floor number, map index, map
 * URL and indoor flag read from QuIPS extras. The provider sets these values and reads back the
 * map index.
 */
package meridian.location;

import android.location.Location;

public class QuipsLocation extends Location {
	  private float floorNumber = 0.0F;
	  private String mapIndex;
	  private String mapUrl;
	  boolean indoor = false;
	  private String lciUuid;

	  public QuipsLocation( Location location) {
		super(location);
		this.mapIndex = "";
	    this.indoor = false;
	    this.floorNumber = 0.0F;
	    this.mapUrl = "";
	    this.lciUuid = "";
	  }

	  public final String getMapIndex() {
	    return this.mapIndex;
	  }

	  public final void setFloorNumber(float floorNumber) {
	    this.floorNumber = floorNumber;
	  }

	  public final void setMapUrl(String mapUrl) {
	    this.mapUrl = mapUrl;
	  }

	  public final void setIndoor(boolean indoor) {
	    this.indoor = indoor;
	  }

	  public final void setMapIndex(String mapIndex) {
	    this.mapIndex = mapIndex;
	  }
}
