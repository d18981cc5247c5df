/*
 * Static entry point for the user session. It fetches the current session from the loaded
 * organization, starts background tasks that bring the session or its inbox count up to date, and
 * starts a logout on revoke. Each started task is added to a pending list, synchronizing on that
 * list, and the task removes itself when it finishes or is cancelled.
 */
package meridian.session;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import meridian.app2.AppConfig;
import meridian.util.AsyncUtils;
import meridian.util.CallbackTask;

public final class LoginManager {

	/**
	 * Raw lists of running tasks; every access synchronizes on the list object itself.
	 */
	static final ArrayList pendingSessionTasks = new ArrayList();
	static final ArrayList pendingInboxTasks = new ArrayList();

	/**
	 * Returns null when no config or organization is loaded. Otherwise it returns the
	 * organization's session, whose data is wiped, though the session itself is still returned,
	 * when its appId is null or differs from the current site id.
	 */
	public static UserSession getCurrentSession() {
		UserSession session = null;
		if (AppConfig.getInstance() != null
				&& AppConfig.getInstance().organization != null) {
			session = AppConfig.getInstance().organization
					.getSession(AppConfig.getInstance().getContext());

			// clear the session when its app id doesn't match the current one
			if (AppConfig.getInstance() != null
					&& AppConfig.getInstance().site != null
					&& session != null && (session.appId == null || !session.appId
							.equals(AppConfig.getInstance().site.id))) {
				Log.d("LOGIN", "Data cleared due to app id mismatch");
				session.clearData();
			}
		}

		return session;
	}

	public static void revokeSession(Context context) {
		UserSession session = LoginManager.getCurrentSession();
		if (session != null) {
			String accessToken = session.getAccessToken();
			session.clearTokens();
			session.clearData();
			Log.d("LOGIN", "Data cleared due to revoke");
			// The cleared state is saved before the background logout, so the local state is gone
			// even if logout fails; the logout revokes the token taken before the clearing.
			session.save(context);
			AsyncUtils.executeTask(AsyncTask.THREAD_POOL_EXECUTOR,
					new CallbackTask(new SessionLoader()),
					new Object[] { session, context.getApplicationContext(), accessToken });
		}
	}

	public static void loginWithCredentials(Context context, String username,
			String password, LoginListener listener, Object tag) {
		if (AppConfig.getInstance() != null
				&& AppConfig.getInstance().organization != null) {
			// Stores the credentials on the session first, so the update task can fall back to a
			// password login when no valid access or refresh token exists.
			getCurrentSession().setCredentials(username, password);
			updateSessionAsync(context, listener, tag);
		} else if (listener != null) {
			listener.onError(new Exception("No organization loaded."));
		}
	}

	public static void updateInboxAsync(Context context,
			SessionCallback callback, Object tag) {
		InboxUpdateTask task = new InboxUpdateTask();
		task.context = context.getApplicationContext();
		task.session = LoginManager.getCurrentSession();
		task.callback = callback;
		task.tag = tag;

		synchronized (pendingInboxTasks) {
			pendingInboxTasks.add(task);
		}

		// A Context tag that differs from its application context, such as an Activity, stays
		// referenced by the task until the task ends, so a warning is logged.
		if (tag instanceof Context
				&& ((Context) tag).getApplicationContext() != tag) {
			Log.w("Portal Login Handler",
					"Beware of using the non application context when making network login calls "
							+ "you might leak your activity or service.");
		}

		// The empty Void array passes nothing; the task reads all its inputs from the fields set
		// above.
		AsyncUtils.executeTask(AsyncTask.THREAD_POOL_EXECUTOR, task, new Void[0]);
	}

	public static void updateSessionAsync(Context context,
			LoginListener listener, Object tag) {
		SessionUpdateTask task = new SessionUpdateTask();
		task.context = context.getApplicationContext();
		task.session = LoginManager.getCurrentSession();
		task.listener = listener;
		task.tag = tag;

		synchronized (pendingSessionTasks) {
			pendingSessionTasks.add(task);
		}

		if (tag instanceof Context
				&& ((Context) tag).getApplicationContext() != tag) {
			Log.w("Portal Login Handler",
					"Beware of using the non application context when making network login calls "
							+ "you might leak your activity or service.");
		}

		AsyncUtils.executeTask(AsyncTask.THREAD_POOL_EXECUTOR, task, new Void[0]);
	}

	/**
	 * Matches listeners by identity; matching tasks are dropped from the list but are not
	 * cancelled.
	 */
	public static void removeSessionListener(LoginListener listener) {
		synchronized (LoginManager.pendingSessionTasks) {
			Iterator iterator = LoginManager.pendingSessionTasks.iterator();

			while (iterator.hasNext()) {
				SessionUpdateTask task = (SessionUpdateTask) iterator.next();
				if (task.listener == listener) {
					iterator.remove();
				}
			}
		}
	}
}
