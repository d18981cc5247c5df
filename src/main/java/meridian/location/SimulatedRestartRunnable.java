/*
 * Posted 5 s after each simulated fetch, it starts the next SimulatedLocationTask.
 */
package meridian.location;

final class SimulatedRestartRunnable implements Runnable {
	final SimulatedProvider provider;

    SimulatedRestartRunnable(SimulatedProvider simulatedprovider)
    {
        provider = simulatedprovider;
    }

    public final void run() {
    	provider.startTask();
    }
}
