package meridian.layout;

import android.view.View;

import meridian.session.SessionLink;

/**
 * Forwards a click on one of the session's links to the AccountView's listener.
 */
final class OrganizationItemClickListener implements View.OnClickListener {

    /**
     * The AccountView whose listener is notified of the click.
     */
    final AccountView accountView;

    /**
     * The specific SessionLink item that is to be listened to.
     */
    final SessionLink item;

    /**
     * Associate the click with the currently held specific SessionLink.
     * @param accountView the AccountView that this list item is associated with.
     * @param item the SessionLink associated with this specific item.
     */
    OrganizationItemClickListener(AccountView accountView, SessionLink item) {
        this.accountView = accountView;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        if (this.accountView.listener != null) {
            // The link given at construction is passed on, not looked up again at click time.
            this.accountView.listener.onOrganizationSelected(this.item);
        }
    }
}
