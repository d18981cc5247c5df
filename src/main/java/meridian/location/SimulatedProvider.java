/*
 * Location provider that reports simulated fixes for a device id, running one
 * SimulatedLocationTask at a time and chaining the next through handler and restartRunnable.
 * Fetching begins in the constructor, so login does nothing.
 */
package meridian.location;

import android.os.Handler;

public final class SimulatedProvider extends LocationProvider
{
    String deviceId;
    Runnable restartRunnable;
    Handler handler;

    private  SimulatedLocationTask task;

    public SimulatedProvider(String id)
    {
        deviceId = id;
        // The task's onPostExecute uses restartRunnable and handler, which are assigned just
        // below.
        startTask();
        restartRunnable = new SimulatedRestartRunnable(this);
        handler = new Handler();
    }

    public final String getProviderName()
    {
        return "SimulatedProvider";
    }

    public final void login()
    {
    }

    public final void stop()
    {
        // Cancelling with interruption means a cancelled task skips onPostExecute, so it posts no
        // further restart.
        handler.removeCallbacks(restartRunnable);
        if(task!=null)
        task.cancel(true);
    }

    final void startTask()
    {
    	task = new SimulatedLocationTask(this);
        task.execute(new Void[0]);
    }
    
    
}
