/*
 * Brings a session up to date on a background thread. It uses a valid access token, else a refresh
 * token, else stored credentials, and each path ends by fetching the profile. Afterwards, on the
 * main thread, it leaves LoginManager's pending list and reports success or the stored error to
 * the listener.
 */
package meridian.session;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;

import meridian.ids.StringIds;
import meridian.util.DeviceIdHelper;

final class SessionUpdateTask extends AsyncTask {

	Context context;
	UserSession session;
	LoginListener listener;
	Object tag;
	Exception error = null;

	private UserSession updateSession() {
		Log.d("LOGIN", "Starting update task");

		// A missing listener, session or context stores an error and returns null, which
		// onPostExecute treats as failure.
		if (listener == null || session == null || context == null) {
			error = new Exception("Invalid Update Task Paramaters!");
			return null;
		}

		int attempts = 0;
		boolean stop = false;
		// Allows up to five attempts: an IOException is stored and retried, while a LoginException
		// ends the task at once. For example, two IOExceptions followed by a success return after
		// the third attempt, and five IOExceptions leave the last one in error.
		do {
			try {
				if (isCancelled()) {
					return session;
				}

				if (!session.needsRefresh()) {
					return session;
				}

				if (session.isAccessValid()) {
					// we have a valid access token
					// just need to grab the user info
					session.fetchProfile(context);
				} else {
					// try refresh
					if (session.hasRefreshToken()) {
						session.refreshAccess(context);
						session.fetchProfile(context);
					} else if (session.hasCredentials()) {
						session.loginWithPassword(context);
						session.fetchProfile(context);
					} else {
						// Having no tokens and no credentials counts as a login error, so this
						// case is never retried.
						throw new LoginException(
								context.getString(StringIds.mr_invalid_login));
					}
				}

				stop = true;
			} catch (LoginException e) {
				error = e;
				Log.d("Portal Login Handler", e.getLocalizedMessage(), e);
				return session;
			} catch (IOException e) {
				error = e;
				Log.d("Portal Login Handler", e.getLocalizedMessage(), e);
			}

			++attempts;
		} while (attempts < 5 && !stop);

		return session;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return updateSession();
	}

	@Override
	protected final void onCancelled(Object result) {
		synchronized (LoginManager.pendingSessionTasks) {
			LoginManager.pendingSessionTasks.remove(this);
		}
	}

	@Override
	protected final void onPostExecute(Object resultObject) {
		UserSession result = (UserSession) resultObject;
		synchronized (LoginManager.pendingSessionTasks) {
			LoginManager.pendingSessionTasks.remove(this);
		}

		// The device id update and broadcast happen even when the update failed, given a context.
		if (this.context != null) {
			DeviceIdHelper.updateState(this.context);
			LocalBroadcastManager.getInstance(this.context)
					.sendBroadcast(new Intent()
							.setAction("com.meridian.session_update"));
		}

		if (listener != null) {
			// A session that still needs a refresh counts as a failure, and the listener gets
			// whatever error was last stored.
			if (result == null || result.needsRefresh()) {
				listener.onError(error);
			} else {
				listener.onSuccess(result);
			}
		}

	}
}
