/*
 * Receives the outcome of a session update: the session or the failure.
 */
package meridian.session;

public interface LoginListener {
	void onSuccess(UserSession session);

	void onError(Exception error);
}
