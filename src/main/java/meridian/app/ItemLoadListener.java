/*
 * Once a user session loads, passes that session's org to the host fragment's updateInbox.
 */
package meridian.app;

import meridian.session.SessionCallback;
import meridian.session.UserSession;

final class ItemLoadListener implements SessionCallback
{
    @Override
    public void onSessionLoaded(UserSession session)
    {
        host.updateInbox(session.org);
    }

    ItemLoadListener(HomeFragment2 host)
    {
        this.host = host;
    }

    final HomeFragment2 host;
}
