/*
 * Checked by the dispatcher; a request whose condition reports stopped is dropped.
 */
package meridian.location;

public abstract interface StopCondition {
    public abstract boolean isStopped();
}
