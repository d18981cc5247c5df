/*
 * Keeps one user's sign-in state for an organization: bearer and refresh tokens from password or
 * refresh-token grants, plus profile fields and an inbox count fetched with the access token.
 * Every successful grant or fetch serializes the whole object into a cache subdirectory as a file
 * named userId_hashCode, after deleting that user's older files, and restoreSession reads it back
 * through loadCached. Credentials, org and image are transient, so a restored copy lacks them
 * until restoreSession reattaches the org. On failure, the fetches drop only the access token and
 * a password login drops both tokens.
 */
package meridian.session;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

import meridian.R;
import meridian.app2.AppConfig;
import meridian.util.DebugFlags;
import meridian.util.DeviceIdHelper;
import meridian.util.StreamUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserSession implements Serializable {
    /**
     * Elapsed-time limit used by needsRefresh(): 30 under DebugFlags.enabled, otherwise 120.
     */
    private static final int accessTimeoutMinutes = DebugFlags.enabled ? 30 : 120;

    /**
     * Held only between setCredentials and loginWithPassword, which nulls both before sending its
     * request.
     */
    private transient String username = null;
    private transient String password = null;
    /**
     * Transient, so null after deserialization until restoreSession assigns the caller's org.
     */
    public transient Organization org = null;
    /**
     * Copied from org.orgId; it is the prefix of this user's cache file names and part of equals
     * and hashCode.
     */
    public String userId = null;
    /**
     * Site id captured by setCredentials or fetchProfile; loadCached wipes profile data when it
     * differs from the current site's id.
     */
    public String appId = null;
    public String name = "";
    public String info = "";
    public String badge = "";
    /**
     * Stays null when the profile response has no links or an empty array.
     */
    public List<SessionLink> links = null;
    public transient Uri image = null;
    /**
     * Null means unknown; it becomes a string once fetchInboxCount succeeds.
     */
    public String inboxCount = null;
    private String accessToken = null;
    private String refreshToken = null;
    /**
     * Wall-clock expiry in milliseconds; 0 means no usable access token.
     */
    private long accessExpiresAt = 0;
    /**
     * Time of the last grant or profile fetch; needsRefresh measures its timeout from here.
     */
    private long lastRefreshTime = 0;

    /**
     * setCredentials(null, null) takes its failure branch, which leaves appId untouched, so appId
     * starts null.
     */
    UserSession(Organization org) {
        this.userId = org.orgId;
        this.org = org;
        setCredentials(null, null);
    }

    /**
     * The byte argument is ignored; this only exposes the package-private constructor publicly.
     */
    public UserSession(Organization org, byte unused) {
        this(org);
    }

    /**
     * Sends a form-encoded POST and returns the response text, adding a bearer header only for a
     * non-empty token. For a status of 400 or more the error body is read first; getInputStream
     * then normally throws and is ignored, so the error body becomes the result. Example: a 401
     * whose error body is JSON with an error field returns that JSON, which callers turn into a
     * LoginException. Returns null when neither stream yields text.
     */
    private static String postForm(String postdata, Uri url, String accessToken) throws IOException {
        HttpURLConnection httpsConn = (HttpURLConnection) new URL(url.toString()).openConnection();
        String result = null;
        try {
            httpsConn.setDoOutput(true);
            httpsConn.setConnectTimeout(15000);
            httpsConn.setDefaultUseCaches(false);
            httpsConn.setRequestMethod("POST");
            httpsConn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            if (accessToken != null && accessToken.length() > 0)
                httpsConn.setRequestProperty("Authorization", String.format(Locale.US, "Bearer %s", accessToken));
            httpsConn.setRequestProperty("Accept-Language", DebugFlags.getAcceptLanguage());
            // getBytes and PrintWriter both use the platform default charset, so the declared
            // length matches the bytes written.
            httpsConn.setFixedLengthStreamingMode(postdata.getBytes().length);
            PrintWriter out = new PrintWriter(httpsConn.getOutputStream());
            out.print(postdata);
            // Closing the writer flushes the body, which must be complete before the response code
            // is read.
            out.close();
            String errmsg = null;
            if (httpsConn.getResponseCode() >= 400)
                errmsg = StreamUtils.readString(httpsConn.getErrorStream());
            try {
                result = StreamUtils.readString(httpsConn.getInputStream());
            } catch (IOException ex) {
                // the error body is used instead
            }
            if (result == null || result.length() <= 0)
                result = errmsg;
        } finally {
            // Runs even when writing or reading throws, so the connection is released on every
            // path.
            httpsConn.disconnect();
        }
        return result;
    }

    /**
     * Missing keys give ""; a JSON null turns into the text "null" through toString and is then
     * mapped to "" as well. Numbers become text, so an inbox_count of 5 gives "5".
     */
    private static String optJsonString(JSONObject obj, String key) {
        Object val = obj.opt(key);
        String result = (val != null) ? val.toString() : "";
        return result.equals("null") ? "" : result;
    }

    /**
     * Returns null when no cache file exists for org.orgId; because org is transient, a restored
     * object has no org until the assignment below.
     */
    static UserSession restoreSession(Organization org, Context context) {
        // see if there's a cached session for this org
        UserSession result = loadCached(org.orgId, context);
        // if there is, then make sure the org is in sync.
        if (result != null)
            result.org = org;
        return result;
    }

    /**
     * Deletes every file named with userId followed by an underscore; the underscore keeps user
     * "12" from matching the files of user "123".
     */
    private static void deleteCachedFiles(String userId, Context context) {
        final File sessionDir = getSessionDir(context);
        final String prefix = userId + "_";
        final File[] files = sessionDir.listFiles(new SessionPrefixFilter(prefix));
        for (File cache: files)
            cache.delete();
    }

    /**
     * Reads only the first matching file, since save keeps a single file per user. An app id
     * mismatch clears profile data but keeps the tokens, because clearData does not touch them. A
     * ClassNotFoundException or IOException yields null, so the caller starts without a cached
     * session.
     */
    private static UserSession loadCached(String userId, Context context) {
        UserSession result = null;

        File sessionDir = getSessionDir(context);
        final String prefix = userId + "_";
        final File[] files = sessionDir.listFiles(new CachePrefixFilter(prefix));
        if (files.length > 0) {
            try {
                FileInputStream file_in = new FileInputStream(files[0]);
                BufferedInputStream buffered_in = new BufferedInputStream(file_in);
                ObjectInput input = new ObjectInputStream(buffered_in);
                try {
                    result = (UserSession)input.readObject();
                    // The check is skipped when no AppConfig site is available, so the cached data
                    // is then kept as is.
                    if(AppConfig.getInstance() != null && AppConfig.getInstance().site != null && result != null &&
                            !result.appId.equals(AppConfig.getInstance().site.id)) {
                        Log.d("LOGIN", "Data cleared due to app id mismatch v2");
                        result.clearData();
                    }
                } finally {
                    input.close();
                }
            }
            catch (ClassNotFoundException ex) {
                ex.printStackTrace();
                result = null;
            }
            catch (IOException ex) {
                ex.printStackTrace();
                result = null;
            }
        }

        return result;
    }

    /**
     * With no org or no loginUrl, both data and tokens are wiped before throwing. Later calls then
     * see a logged-out session.
     */
    private void requireOrg(Context context) throws LoginException {
        if (org == null || org.loginUrl == null) {
            Log.d("LOGIN", "Data cleared due to lack of an org.");
            clearData();
            clearTokens();
            throw new LoginException(context.getString(R.string.mr_no_login_support));
        }
    }

    /**
     * Creates the cache subdirectory on first use.
     */
    private static File getSessionDir(Context context) {
        File sessionDir = new File(context.getCacheDir(), "meridian_session_cache");
        if(!sessionDir.exists()) sessionDir.mkdir();
        return sessionDir;
    }

    /**
     * The refresh token survives, so refreshAccess can still obtain a new access token afterwards.
     */
    private void clearAccess() {
        Log.d("LOGIN", "-------Access cleared");
        this.accessToken = null;
        this.lastRefreshTime = 0;
        this.accessExpiresAt = 0;
    }

    /**
     * Returns null once the expiry has passed, even though the field still holds the old token.
     */
    public final String getAccessToken() {
        return this.accessToken != null && this.accessToken.length() > 0 && this.isAccessValid() ? this.accessToken : null;
    }

    /**
     * Profile data is cleared first. The revoke request for the given access token is sent to
     * logoutUrl only when there is one. The finally block wipes tokens and cached files, with or
     * without a token, even if that request throws.
     */
    public final boolean logout(Context context, String accessToken) throws IOException, LoginException {
        requireOrg(context);
        clearData();
        try {
            if (accessToken != null) {
                String postdata = String.format(Locale.US, "token=%s&device_id=%s", accessToken, DeviceIdHelper.getDeviceId(context));
                // The response is not inspected; only an exception from postForm leaves early, and
                // the finally block still clears local state.
                postForm(postdata, org.logoutUrl, null);
            }
        } finally {
            clearTokens();
            deleteCachedFiles(userId, context);
        }
        // Any path that does not throw reports true.
        return true;
    }

    /**
     * Empty strings count as absent. Both must be present to return true and record the current
     * site id, or "", as appId. With only a username, the username is kept and false returned;
     * with only a password, the password is dropped.
     */
    final boolean setCredentials(String username, String password) {
        boolean result;
        this.password = (password == null || password.length() <= 0)?null:password;
        this.username = (username == null || username.length() <= 0)?null:username;
        if(this.username!=null && this.password!=null) {
            if(AppConfig.getInstance() != null && AppConfig.getInstance().site != null) {
                this.appId = AppConfig.getInstance().site.id;
            }
            else {
                this.appId = "";
            }
            result = true;
        }
        else {
            this.password = null;
            result = false;
        }
        return result;
    }

    /**
     * Checks the token's presence and the wall clock only; the server is not asked.
     */
    public final boolean isAccessValid() {
        return this.accessToken != null && this.accessExpiresAt > System.currentTimeMillis();
    }

    /**
     * Exchanges the refresh token for a new access token. Unlike the fetch methods, a failure here
     * leaves the existing tokens in place. On success the access and refresh tokens,
     * lastRefreshTime and expiry are replaced and the session is saved.
     */
    @SneakyThrows
    public final boolean refreshAccess(Context context) throws LoginException, IOException {
        requireOrg(context);
        if (!hasRefreshToken())
            throw new LoginException("No refresh token.");
        String postdata = String.format(Locale.US, "client_id=%s&grant_type=refresh_token&refresh_token=%s&device_id=%s",
                "meridian", refreshToken, DeviceIdHelper.getDeviceId(context));
        String result = postForm(postdata, org.loginUrl, null);
        if (result == null || result.length() <= 0)
            throw new LoginException(context.getString(R.string.mr_bad_login_server_response));
        try {
            JSONObject jsonDoc = new JSONObject(result);
            if (jsonDoc.has("error") || jsonDoc.has("error_description")) {
                String errorMessage;
                // A description that is the literal text "null" counts as absent, so the generic
                // failure message is used.
                if (jsonDoc.has("error_description") && !jsonDoc.getString("error_description").equalsIgnoreCase("null"))
                    errorMessage = jsonDoc.getString("error_description");
                else
                    errorMessage = context.getString(R.string.mr_failed_login_message);
                throw new LoginException(errorMessage);
            } else if (!jsonDoc.has("access_token") || !jsonDoc.has("token_type") || !jsonDoc.getString("token_type").equalsIgnoreCase("bearer")) {
                throw new LoginException(context.getString(R.string.mr_bad_login_server_response));
            }
            this.accessToken = jsonDoc.getString("access_token");
            this.lastRefreshTime = System.currentTimeMillis();
            // With no refresh_token in the response this becomes null, so hasRefreshToken is false
            // until the next password login.
            this.refreshToken = jsonDoc.optString("refresh_token", null);
            long timeNow = System.currentTimeMillis();
            // expires_in is in seconds and defaults to 7200; for 3600 the expiry is now plus
            // 3,600,000 ms.
            this.accessExpiresAt = timeNow + (jsonDoc.optLong("expires_in", 7200) * 1000);
            save(context);//cache
            return true;
        } catch(JSONException ex) {
            throw new LoginException(context.getString(R.string.mr_bad_login_server_response));
        }
    }

    final boolean hasRefreshToken() {
        return this.refreshToken != null;
    }

    /**
     * Posts the app and device ids to inboxCountUrl with the current access token; a null token
     * means no Authorization header is sent. It checks inboxCountUrl rather than loginUrl and,
     * unlike requireOrg, clears nothing when it is missing. Every failure after that check drops
     * access but keeps the refresh token, so needsRefresh turns true and refreshAccess can
     * recover.
     */
    @SneakyThrows
    public final boolean fetchInboxCount(Context context) throws LoginException, IOException {
        if (org == null || org.inboxCountUrl == null)
            throw new LoginException(context.getString(R.string.mr_no_login_support));
        // app_id falls back to "" when no site is configured.
        String postdata = String.format(Locale.US, "app_id=%s&device_id=%s",
                AppConfig.getInstance() != null && AppConfig.getInstance().site != null ? AppConfig.getInstance().site.id : "", DeviceIdHelper.getDeviceId(context));
        try {
            String result = postForm(postdata, org.inboxCountUrl, this.accessToken);
            if (result == null || result.length() <= 0)
                throw new LoginException(context.getString(R.string.mr_bad_login_server_response));
            JSONObject jsonDoc = new JSONObject(result);
            if (jsonDoc.has("error") || jsonDoc.has("error_description")) {
                String errorMessage;
                if (jsonDoc.has("error_description") && !jsonDoc.getString("error_description").equalsIgnoreCase("null"))
                    errorMessage = jsonDoc.getString("error_description");
                else
                    errorMessage = context.getString(R.string.mr_failed_login_message);
                throw new LoginException(errorMessage);
            }

            // Stored as text; a missing or JSON null count gives "", which isInboxCountUnknown
            // still treats as known.
            this.inboxCount = UserSession.optJsonString(jsonDoc, "inbox_count");
            save(context);//cache
            return true;
        } catch(JSONException ex) {
            Log.d("LOGIN", "access cleared bad server response");
            clearAccess();
            throw new LoginException(context.getString(R.string.mr_bad_login_server_response));
        } catch(IOException ex) {
            Log.d("LOGIN", "access cleared bad server response IO");
            clearAccess();
            throw ex;
        } catch(LoginException ex) {
            Log.d("LOGIN", "access cleared bad server response: " + ex.getLocalizedMessage());
            clearAccess();
            throw ex;
        }
    }

    /**
     * False after any loginWithPassword call, because that call nulls both credentials.
     */
    final boolean hasCredentials() {
        return this.username != null && this.username.length() > 0 && this.password != null && this.password.length() > 0;
    }

    /**
     * Works like fetchInboxCount, but requireOrg checks loginUrl while the request goes to
     * userInfoUrl. On success all profile fields are rebuilt from the response, so fields absent
     * from it end up empty rather than keeping their old values.
     */
    @SneakyThrows
    public final boolean fetchProfile(Context context) throws LoginException, IOException {
        requireOrg(context);
        String postdata = String.format(Locale.US, "app_id=%s&device_id=%s",
                AppConfig.getInstance() != null && AppConfig.getInstance().site != null ? AppConfig.getInstance().site.id : "", DeviceIdHelper.getDeviceId(context));
        try {
            String result = postForm(postdata, org.userInfoUrl, this.accessToken);
            if (result == null || result.length() <= 0)
                throw new LoginException(context.getString(R.string.mr_bad_login_server_response));
            JSONObject jsonDoc = new JSONObject(result);
            if (jsonDoc.has("error") || jsonDoc.has("error_description")) {
                String errorMessage;
                if (jsonDoc.has("error_description") && !jsonDoc.getString("error_description").equalsIgnoreCase("null"))
                    errorMessage = jsonDoc.getString("error_description");
                else
                    errorMessage = context.getString(R.string.mr_failed_login_message);
                throw new LoginException(errorMessage);
            }

            clearData(); // clears the profile fields but keeps the tokens
            if(AppConfig.getInstance() != null && AppConfig.getInstance().site != null) {
                this.appId = AppConfig.getInstance().site.id;
            }
            if (this.appId == null)
                this.appId = "";
            this.name = UserSession.optJsonString(jsonDoc, "name");
            this.info = UserSession.optJsonString(jsonDoc, "info");
            this.badge = UserSession.optJsonString(jsonDoc, "badge");
            // An image key holding JSON null yields a Uri parsed from "".
            this.image = jsonDoc.has("image") ? Uri.parse(UserSession.optJsonString(jsonDoc, "image")) : null;
            JSONArray linkTags = jsonDoc.optJSONArray("links");
            // Missing or empty links leave links null, as clearData set it.
            if (linkTags != null && linkTags.length() > 0) {
                this.links = new ArrayList<SessionLink>(linkTags.length());
                for (int x = 0; x < linkTags.length(); ++x) {
                    this.links.add(new SessionLink(linkTags.optJSONObject(x)));
                }
            }

            // Restores the timestamp that clearData reset, so the needsRefresh timeout restarts
            // from this fetch.
            this.lastRefreshTime = System.currentTimeMillis();
            save(context);//cache
            return true;
        } catch(JSONException ex) {
            Log.d("LOGIN", "access cleared bad server response");
            clearAccess();
            throw new LoginException(context.getString(R.string.mr_bad_login_server_response));
        } catch(IOException ex) {
            Log.d("LOGIN", "access cleared bad server response IO");
            clearAccess();
            throw ex;
        } catch(LoginException ex) {
            Log.d("LOGIN", "access cleared bad server response: " + ex.getLocalizedMessage());
            clearAccess();
            throw ex;
        }
    }

    /**
     * True when access is invalid or when more than accessTimeoutMinutes minutes have passed since
     * lastRefreshTime. For example, 120 allows 7,200,000 ms. clearData resets lastRefreshTime to 0,
     * so it forces true.
     */
    public final boolean needsRefresh() {
        return !this.isAccessValid() || (System.currentTimeMillis() - lastRefreshTime) > accessTimeoutMinutes*60*1000L;
    }

    /**
     * Sends a password grant with URL-encoded credentials. Unlike requireOrg, a missing org clears
     * only profile data and keeps the tokens. Any failure of the request or its response clears
     * both tokens, which leaves the session logged out.
     */
    @SneakyThrows
    public final boolean loginWithPassword(Context context) throws LoginException, IOException {
        if (org == null || org.loginUrl == null) {
            clearData();
            throw new LoginException(context.getString(R.string.mr_no_login_support));
        }
        if (!hasCredentials())
            throw new LoginException(context.getString(R.string.mr_bad_user_or_pass));
        String postdata = String.format(Locale.US, "client_id=%s&grant_type=password&username=%s&password=%s&device_id=%s",
                "meridian", URLEncoder.encode(this.username, "UTF-8"), URLEncoder.encode(this.password, "UTF-8"),
                DeviceIdHelper.getDeviceId(context).toString());
        // Cleared before sending, so the plain credentials are dropped whether or not the login
        // succeeds; a retry needs setCredentials again.
        this.username = null;
        this.password = null;
        try {
            String result = postForm(postdata, org.loginUrl, null);
            if (result == null || result.length() <= 0)
                throw new LoginException(context.getString(R.string.mr_bad_login_server_response));
            JSONObject jsonDoc = new JSONObject(result);
            if (jsonDoc.has("error") || jsonDoc.has("error_description")) {
                String errorMessage;
                if (jsonDoc.has("error_description") && !jsonDoc.getString("error_description").equalsIgnoreCase("null"))
                    errorMessage = jsonDoc.getString("error_description");
                else
                    errorMessage = context.getString(R.string.mr_failed_login_message);
                throw new LoginException(errorMessage);
            } else if (!jsonDoc.has("access_token") || !jsonDoc.has("token_type") || !jsonDoc.getString("token_type").equalsIgnoreCase("bearer")) {
                throw new LoginException(context.getString(R.string.mr_bad_login_server_response));
            }
            this.accessToken = jsonDoc.getString("access_token");
            this.lastRefreshTime = System.currentTimeMillis();
            this.refreshToken = jsonDoc.optString("refresh_token", null);
            long timeNow = System.currentTimeMillis();
            // Same expiry rule as refreshAccess: when expires_in is absent, the expiry is 7200
            // seconds, two hours, ahead.
            this.accessExpiresAt = timeNow + (jsonDoc.optLong("expires_in", 7200) * 1000);
            save(context);//cache
            return true;
        } catch(JSONException ex) {
            clearTokens();
            throw new LoginException(context.getString(R.string.mr_bad_login_server_response));
        } catch(LoginException ex) {
            clearTokens();
            throw ex;
        } catch(IOException ex) {
            clearTokens();
            throw ex;
        }
    }

    /**
     * Compares the same fields as hashCode; appId, inboxCount and lastRefreshTime are ignored.
     * Because image is transient, a restored copy differs from a live session that has an image.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserSession that = (UserSession) o;

        return accessExpiresAt == that.accessExpiresAt && !(accessToken != null ? !accessToken.equals(that.accessToken) : that.accessToken != null) && !(badge != null ? !badge.equals(that.badge) : that.badge != null) && !(name != null ? !name.equals(that.name) : that.name != null) && userId.equals(that.userId) && !(refreshToken != null ? !refreshToken.equals(that.refreshToken) : that.refreshToken != null) && !(image != null ? !image.equals(that.image) : that.image != null) && !(info != null ? !info.equals(that.info) : that.info != null) && !(links != null ? !links.equals(that.links) : that.links != null);
    }

    /**
     * Only one file per user remains, because older ones are deleted first. The name ends in
     * hashCode, so userId "7" with hash -42 gives "7_-42". Write errors are swallowed, so caching
     * never fails the calling method.
     */
    final void save(Context appContext) {
        deleteCachedFiles(userId, appContext);

        File sessionFile = new File(getSessionDir(appContext), userId + "_" + String.valueOf(this.hashCode()));
        try {
            FileOutputStream file_out = new FileOutputStream(sessionFile);
            BufferedOutputStream buffered_out = new BufferedOutputStream(file_out);
            ObjectOutput output = new ObjectOutputStream(buffered_out);
            try {
                output.writeObject(this);
            } finally {
                output.close();
            }
        } catch (IOException ignored) {}
    }

    /**
     * clearAccess alone does not reach this state, since the refresh token remains.
     */
    public final boolean isLoggedOut() {
        return accessToken == null && refreshToken == null && !hasCredentials();
    }

    /**
     * After this, with the credentials also absent, isLoggedOut is true.
     */
    final void clearTokens() {
        clearAccess();
        this.refreshToken = null;
    }

    /**
     * Tokens are untouched; resetting lastRefreshTime makes needsRefresh return true.
     */
    public final void clearData() {
        Log.d("LOGIN", "-------Data cleared");
        this.appId = "";
        this.username = null;
        this.password = null;
        this.name = "";
        this.info = "";
        this.badge = "";
        this.image = null;
        this.inboxCount = null;
        this.links = null;

        this.lastRefreshTime = 0;
    }

    /**
     * Each field is folded in with multiplier 31, and the long expiry is reduced to an int by XOR
     * of its two 32-bit halves.
     */
    @Override
    public final int hashCode() {
        int result = userId.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (info != null ? info.hashCode() : 0);
        result = 31 * result + (badge != null ? badge.hashCode() : 0);
        result = 31 * result + (links != null ? links.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (accessToken != null ? accessToken.hashCode() : 0);
        result = 31 * result + (refreshToken != null ? refreshToken.hashCode() : 0);
        result = 31 * result + (int) (accessExpiresAt ^ (accessExpiresAt >>> 32));
        return result;
    }

    /**
     * True until fetchInboxCount succeeds, and again after clearData.
     */
    public final boolean isInboxCountUnknown() {
        return inboxCount == null;
    }
}
