/*
 * Account screen that logs in, logs out and refreshes the stored session through LoginManager,
 * with progress shown on an AccountView. A refresh starts from onCreate or onResume when the
 * current session needs one and is not logged out. The updating flag keeps a second refresh from
 * starting while one is pending. Results arrive through onSuccess or onError, and both clear the
 * flag. With finishOnSuccess set and a valid session, any redirect intent is launched and the host
 * activity is finished with RESULT_OK.
 */
package meridian.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import meridian.app2.ContentLink;
import meridian.ids.StringIds;
import meridian.layout.AccountListener;
import meridian.layout.AccountView;
import meridian.layout.LayoutHelper;
import meridian.session.LoginListener;
import meridian.session.LoginManager;
import meridian.session.SessionLink;
import meridian.session.UserSession;

public class LoginFragment extends Fragment implements BackPressHandler,
		AccountListener, LoginListener {
	/**
	 * The same token is passed with every LoginManager request made here.
	 */
	private static final Integer UPDATE_TOKEN = 1;

	/**
	 * Mirrored into the AccountView spinner whenever the view exists; onCreateView uses it to
	 * restore the spinner's state.
	 */
	private boolean updating = false;
	private AccountView accountView = null;
	private boolean finishOnSuccess = false;

	public LoginFragment() {
		this(false);
	}

	/**
	 * When true, a successful login with valid access closes the host activity.
	 */
	public LoginFragment(boolean finish) {
		finishOnSuccess = finish;
	}

	@Override
	public final void onResume() {
		super.onResume();

		startUpdateIfNeeded();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		accountView = new AccountView(getActivity());
		accountView.setListener(this);
		accountView.setUpdating(updating);
		accountView.setLayoutParams(LayoutHelper.createFillFrameParams(getActivity()));

		return accountView;
	}

	@Override
	public final void onDestroyView() {
		accountView.reset();
		accountView = null;
		super.onDestroyView();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

		LoginManager.removeSessionListener(this);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startUpdateIfNeeded();
	}

	/**
	 * Called from both onCreate and onResume; the updating check stops the second call from
	 * starting a duplicate request. The view is updated only if it exists, because onCreate runs
	 * before onCreateView.
	 */
	private void startUpdateIfNeeded() {
		if (!updating && LoginManager.getCurrentSession() != null
				&& LoginManager.getCurrentSession().needsRefresh() && !LoginManager.getCurrentSession().isLoggedOut()) {
			updating = true;
			if (accountView != null) {
				accountView.setUpdating(updating);
			}

			Log.d("LOGIN", "Starting new update!");
			LoginManager.updateSessionAsync(getActivity(), this, UPDATE_TOKEN);
		}
	}

	/**
	 * Null or empty credentials show the invalid-login message and are never sent to LoginManager.
	 */
	@Override
	public final void onLogin(String username, String password) {
		if (username == null || username.length() <= 0
				|| password == null || password.length() <= 0) {
			accountView.setErrorMessage(getString(StringIds.mr_invalid_login));

			return;
		}

		// If we're currently performing an update, drop that result.
		// We don't want overlapping updates.
		LoginManager.removeSessionListener(this);

		updating = true;
		accountView.setUpdating(updating);
		Log.d("LOGIN", "Starting new login!");

		LoginManager.loginWithCredentials(getActivity(), username, password, this, UPDATE_TOKEN);
	}

	@Override
	public final void onLogout() {
		Log.d("LOGIN", "Revoked");

		LoginManager.revokeSession(getActivity());
		updating = true;
		accountView.setUpdating(updating);
		updating = false;
		accountView.setUpdating(updating);
	}

	/**
	 * Opens the organization's link as hosted content; a link that is null does nothing.
	 */
	@Override
	public final void onOrganizationSelected(SessionLink link) {
		if (link.link != null) {
			Uri uri = Uri.parse(link.link);
			ContentLink contentLink = new ContentLink(uri, "hosted");
			contentLink.title = link.title;
			Intent contentIntent = IntentFactory.intentForLink(getActivity(), contentLink);
			startActivity(contentIntent);
		}
	}

	/**
	 * Called when there is an error with an update to the session.
	 */
	@Override
	public final void onError(Exception e) {
		Log.d("LOGIN", "Updated Failed");
		updating = false;
		if (accountView != null) {
			// A null error or an IOException shows the generic invalid-login text; any other
			// exception shows its own message.
			if (e != null && !(e instanceof IOException)) {
				accountView.setErrorMessage(e.getMessage());
			} else {
				accountView.setErrorMessage(getString(StringIds.mr_invalid_login));
			}
			accountView.setUpdating(updating);
		}
	}

	/**
	 * Handle when the session has changed.
	 */
	@Override
	public final void onSuccess(UserSession session) {
		Log.d("LOGIN", "Updated Successfully");
		updating = false;
		// Without finishOnSuccess, or when the session's access is not valid, the screen stays
		// open and only the spinner is hidden.
		if (!finishOnSuccess || !session.isAccessValid()) {
			if (accountView != null) {
				// Remove spinner
				accountView.setUpdating(updating);
			}
		} else {
			Activity activity = getActivity();
			if (activity != null && activity.getIntent().getParcelableExtra("meridian.login.redirect") != null) {
				startActivity((Intent) activity.getIntent().getParcelableExtra("meridian.login.redirect"));
			}
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}

	/**
	 * The back press counts as handled only when the handler implements BackHandler, which then
	 * performs the back step.
	 */
	@Override
	public final boolean onBackPress(Object handler) {
		if (handler instanceof BackHandler) {
			((BackHandler) handler).handleBack();

			return true;
		}

		return false;
	}
}
