/*
 * Checked exception whose message describes a failed login or session request.
 */
package meridian.session;

public final class LoginException extends Exception {
    public LoginException(String message) {
        super(message);
    }
}
