/*
 * Handles the reply to a whitelist request. parse pulls the "message" string from the JSON body;
 * shouldCache toasts a fixed error for a failed response and then the server message if it is
 * non-empty; shouldCache and validate both return false.
 */
package meridian.app;

import android.widget.Toast;

import org.json.JSONObject;

import meridian.net.AppParseException;
import meridian.net.CachedResponse;
import meridian.net.DataCallback;

final class WhitelistResponseHandler implements DataCallback {
	final MeridianActivity activity;

	WhitelistResponseHandler(final MeridianActivity activity) {
		this.activity = activity;
	}

	@Override
	public final Object parse(final CachedResponse response) throws AppParseException {
		final JSONObject json = response.getJson();
		if (json == null) {
			throw new AppParseException();
		}
		// optString returns a default instead of throwing when "message" is absent, and
		// shouldCache then skips the toast for an empty message.
		return json.optString("message");
	}

	@Override
	public final boolean shouldCache(final CachedResponse response, final Object json) {
		String message = (String) json;
		// A failed response can show two toasts in a row: the fixed error first, then the server's
		// message.
		if (!response.isSuccess()) {
			final Toast toast = Toast.makeText(this.activity.getApplicationContext(), R.string.whitelist_request_error, Toast.LENGTH_LONG);
			toast.show();
		}
		if (message != null && message.length() > 0) {
			final Toast messageToast = Toast.makeText(this.activity.getApplicationContext(), message, Toast.LENGTH_LONG);
			messageToast.show();
		}
		return false;
	}

	@Override
	public final boolean validate(final CachedResponse response, final Object o) {
		return false;
	}
}
