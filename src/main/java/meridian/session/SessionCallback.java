/*
 * Given a session by the inbox task once its inbox count is known.
 */
package meridian.session;

public interface SessionCallback {
	void onSessionLoaded(UserSession session);
}
