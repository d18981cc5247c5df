/*
 * Loads the inbox count for a session on a background thread and passes the session to the
 * callback only when the count is known. The task removes itself from LoginManager's pending inbox
 * list when it finishes or is cancelled.
 */
package meridian.session;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

final class InboxUpdateTask extends AsyncTask {

	Context context;
	UserSession session;
	SessionCallback callback;
	Object tag;
	Exception error = null;

	private UserSession updateInbox() {
		Log.d("LOGIN", "Starting update inbox task");

		if (callback == null || session == null || context == null) {
			error = new Exception("Invalid Update Task Paramaters!");
			return null;
		}
		// When the count is already known, the session returns at once with no network call.
		if (!session.isInboxCountUnknown()) {
			return session;
		}

		try {
			if (isCancelled()) {
				return session;
			}

			session.fetchInboxCount(context);
		} catch (LoginException e) {
			error = e;
			Log.d("Portal Login Handler", e.getLocalizedMessage(), e);
		} catch (IOException e) {
			error = e;
			Log.d("Portal Login Handler", e.getLocalizedMessage(), e);
		}

		return session;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return updateInbox();
	}

	@Override
	protected final void onCancelled(Object result) {
		synchronized (LoginManager.pendingInboxTasks) {
			LoginManager.pendingInboxTasks.remove(this);
		}
	}

	@Override
	protected final void onPostExecute(Object resultObject) {
		UserSession result = (UserSession) resultObject;
		synchronized (LoginManager.pendingInboxTasks) {
			LoginManager.pendingInboxTasks.remove(this);
		}

		if (callback != null) {
			if (result != null && !result.isInboxCountUnknown()) {
				callback.onSessionLoaded(result);
			}
		}
	}
}
