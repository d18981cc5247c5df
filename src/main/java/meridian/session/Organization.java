/*
 * Builds organization settings from JSON: the ids and name, and, only when a login_url key is
 * present, the login URLs, the label texts and a session that is restored or newly created.
 * Otherwise getSession creates the session lazily. equals and hashCode use the same ten fields:
 * the ids, name, two texts and five URLs. Equal organizations therefore hash alike, and the inbox
 * URLs and the session take no part.
 */
package meridian.session;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Organization settings parsed from JSON, with its login endpoints and the
 * user's session.
 */
public final class Organization {
	public String orgName;
	public String userId;
	/**
	 * Assigned in both constructor branches; it is null when the JSON is null or has no id.
	 */
	public final String orgId;
	public UserSession session;
	public Uri userInfoUrl = null;
	public Uri inboxUrl = null;
	public Uri inboxCountUrl = null;
	public Uri loginUrl = null;
	public Uri logoutUrl = null;
	public Uri forgotPasswordUrl = null;
	public Uri createAccountUrl = null;
	public String loginText;
	public String loginNameLabel;

	public Organization(JSONObject orgJson, Context context) {
		if (orgJson != null) {
			// optString with a null fallback gives null, not an empty string, for a missing key.
			orgId = orgJson.optString("id", null);
			userId = orgJson.optString("uid", null);
			orgName = orgJson.optString("name", null);
			// Without login_url, none of the login fields or the session are set here, and they
			// stay null.
			if (orgJson.has("login_url")) {
				loginUrl = parseUrl("login_url", orgJson);
				logoutUrl = parseUrl("logout_url", orgJson);
				userInfoUrl = parseUrl("user_info_url", orgJson);
				inboxUrl = parseUrl("inbox_url", orgJson);
				inboxCountUrl = parseUrl("inbox_count_url",
						orgJson);
				forgotPasswordUrl = parseUrl("forgot_password_url",
						orgJson);
				createAccountUrl = parseUrl("create_account_url",
						orgJson);
				// The one-argument optString returns an empty string, not null, when the key is
				// missing.
				loginText = orgJson.optString("login_text");
				loginNameLabel = orgJson
						.optString("login_name_label");
				// Prefers a stored session and falls back to a new one tied to this organization,
				// so session is non-null after this branch.
				session = UserSession.restoreSession(this, context);
				if (session == null) {
					session = new UserSession(this);
				}
			}
		} else {
			orgId = null;
		}
	}

	/**
	 * Returns null when the key is absent or its value is null; otherwise it parses the string as
	 * given.
	 */
	private static Uri parseUrl(String key, JSONObject orgJson) {
		if (orgJson.has(key)) {
			String url = orgJson.optString(key, null);
			if (url != null && url.length() >= 0) {
				return Uri.parse(url);
			}
		}

		return null;
	}

	public final UserSession getSession(Context context) {
		// Creates a missing session only when a context is supplied; with a null context, a
		// missing session stays null.
		if (session == null && context != null) {
			session = new UserSession(this);
		}

		return session;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Organization that = (Organization) o;

		if (createAccountUrl != null ? !createAccountUrl
				.equals(that.createAccountUrl) : that.createAccountUrl != null)
			return false;
		if (forgotPasswordUrl != null ? !forgotPasswordUrl
				.equals(that.forgotPasswordUrl) : that.forgotPasswordUrl != null)
			return false;
		if (loginNameLabel != null ? !loginNameLabel
				.equals(that.loginNameLabel) : that.loginNameLabel != null)
			return false;
		if (loginText != null ? !loginText.equals(that.loginText)
				: that.loginText != null)
			return false;
		if (loginUrl != null ? !loginUrl.equals(that.loginUrl)
				: that.loginUrl != null)
			return false;
		if (logoutUrl != null ? !logoutUrl.equals(that.logoutUrl)
				: that.logoutUrl != null)
			return false;
		if (orgId != null ? !orgId.equals(that.orgId) : that.orgId != null)
			return false;
		if (orgName != null ? !orgName.equals(that.orgName)
				: that.orgName != null)
			return false;
		if (userId != null ? !userId.equals(that.userId) : that.userId != null)
			return false;
		if (userInfoUrl != null ? !userInfoUrl.equals(that.userInfoUrl)
				: that.userInfoUrl != null)
			return false;

		return true;
	}

	@Override
	public final int hashCode() {
		// Combines the same ten fields as equals by multiplying by 31 at each step, with null
		// counting as 0.
		int result = orgId != null ? orgId.hashCode() : 0;
		result = 31 * result + (userId != null ? userId.hashCode() : 0);
		result = 31 * result + (orgName != null ? orgName.hashCode() : 0);
		result = 31 * result + (userInfoUrl != null ? userInfoUrl.hashCode() : 0);
		result = 31 * result + (loginUrl != null ? loginUrl.hashCode() : 0);
		result = 31 * result + (logoutUrl != null ? logoutUrl.hashCode() : 0);
		result = 31
				* result
				+ (forgotPasswordUrl != null ? forgotPasswordUrl.hashCode()
						: 0);
		result = 31
				* result
				+ (createAccountUrl != null ? createAccountUrl.hashCode() : 0);
		result = 31 * result + (loginText != null ? loginText.hashCode() : 0);
		result = 31 * result
				+ (loginNameLabel != null ? loginNameLabel.hashCode() : 0);
		return result;
	}
}
