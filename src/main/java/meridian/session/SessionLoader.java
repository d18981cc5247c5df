package meridian.session;

import android.content.Context;

import java.io.IOException;

import meridian.util.TaskCallback;

/**
 * Expects params to be a UserSession, a Context and the access token to revoke; logout failures
 * are only printed.
 */
final class SessionLoader implements TaskCallback {

	@Override
	public final void run(Object... params) {
		try {
			((UserSession) params[0]).logout((Context) params[1], (String) params[2]);
		} catch (LoginException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
