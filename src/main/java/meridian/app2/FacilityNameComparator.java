package meridian.app2;

import java.util.Comparator;

final class FacilityNameComparator implements Comparator {

    /**
     * Plain compareTo, so the order is case-sensitive.
     */
    public final int compare(Object obj, Object obj1) {
        FacilityGroup facilitygroup = (FacilityGroup) obj;
        FacilityGroup facilitygroup1 = (FacilityGroup) obj1;
        return facilitygroup.name.compareTo(facilitygroup1.name);
    }
}
