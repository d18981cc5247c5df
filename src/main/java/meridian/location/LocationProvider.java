/*
 * Serves as the base for sources of location fixes. It keeps the few best recent fixes ordered by
 * LocationFix.compareQuality and calls the listener whenever a different fix takes the top place.
 * Subclasses supply login, stop and a name, and feed their results through addLocation.
 */
package meridian.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

public abstract class LocationProvider
{

    
    /**
     * Kept sorted best-first, with at most four fixes.
     */
    private ArrayList locations = new ArrayList(4);
    FixListener listener;
    /**
     * Random for each instance, so every provider object has its own id unless a subclass
     * overrides getId.
     */
    private final String instanceId = UUID.randomUUID().toString();
    public boolean debug;

    public abstract String getProviderName();

    protected void log(String s)
    {
        // Prints to standard output only when debug is set.
        if(debug)
            System.out.println((new StringBuilder(String.valueOf(getProviderName()))).append("(").append(getId()).append("): ").append(s).toString());
    }

    protected final void logFormat(String s, Object... aobj)
    {
        log(String.format(Locale.getDefault(), s, aobj));
    }

    public final boolean addLocation(LocationFix locationfix) {
    	
    	LocationFix previousBest;
        // Removes the entry at index 3 until fewer than four remain, so after one addition the
        // list still holds at most four.
        for(; locations.size() >= 4; locations.remove(3));
        
        if(locations.size() > 0)
            previousBest = (LocationFix)locations.get(0);
        else
            previousBest = null;
        if(locationfix != null)
            locations.add(locationfix);
        // The ordering depends on the current time through getAge, so re-sorting can change the
        // top fix even when nothing was added.
        Collections.sort(locations);
        LocationFix best;
        if(locations.size() > 0)
            best = (LocationFix)locations.get(0);
        else
            best = null;
        // The best fix is compared by identity, so the listener fires only when a different object
        // reaches index 0. The return value reports the same change.
        if(previousBest != best && listener != null)
            listener.onLocationChanged(best);
        return previousBest != best;
    }

    public abstract void login();

    public abstract void stop();

    public String getId()
    {
        return instanceId;
    }

    public final void clearListener()
    {
        if(listener != null)
        {
            FixListener current = listener;
        }
    }
}
