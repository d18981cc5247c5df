package meridian.layout;

import android.view.View;

/**
 * Forwards a click on the logout button of an AccountView to its listener.
 */
final class LogoutClickListener implements View.OnClickListener {

    /**
     * The AccountView whose listener is notified of the logout.
     */
    final AccountView accountView;

    /**
     * Constructs a new LogoutClickListener for a given AccountView.
     *
     * @param accountView the AccountView whose listener is notified.
     */
    LogoutClickListener(final AccountView accountView) {
        this.accountView = accountView;
    }

    @Override
    public void onClick(View view) {
        // A click with no listener set does nothing.
        if (this.accountView.listener != null) this.accountView.listener.onLogout();
    }
}
