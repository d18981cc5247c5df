/*
 * Callbacks an AccountView fires for login, logout and link selection.
 */
package meridian.layout;

import meridian.session.SessionLink;

public interface AccountListener {
    void onLogin(String name, String password);

    void onLogout();

    void onOrganizationSelected(SessionLink link);
}
