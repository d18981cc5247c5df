/*
 * Posted on loginHandler to retry the MSE login after a failure.
 */
package meridian.location;

final class LoginRunnable implements Runnable {
    final MseProvider provider;

   LoginRunnable(MseProvider mseprovider)
    {
        provider = mseprovider;
    }

    public final void run() {
    	provider.login();
    }
}
