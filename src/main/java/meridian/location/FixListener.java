/*
 * Callback through which a location provider reports each new best fix.
 */
package meridian.location;

public interface FixListener
{
    public abstract void onLocationChanged(LocationFix locationfix);
}
