/*
 * Orders facility groups by name using case-sensitive String.compareTo, so uppercase initials sort
 * first.
 */
package meridian.app2;

import java.util.Comparator;

final class FacilityNameComparator implements Comparator {

    public final int compare(Object obj1, Object obj2) {
        FacilityGroup a = (FacilityGroup) obj1;
        FacilityGroup b = (FacilityGroup) obj2;
        return a.name.compareTo(b.name);
    }
}
