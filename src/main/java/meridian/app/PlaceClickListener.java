/*
 * Starts the activity IntentFactory builds for the ContentLink held by the clicked PromoView,
 * using the host fragment.
 */
package meridian.app;

import android.content.Intent;
import android.view.View;

import meridian.activity.IntentFactory;
import meridian.app2.ContentLink;

final class PlaceClickListener implements View.OnClickListener
{
    @Override
    public void onClick(final View view)
    {
        // The listener must be attached only to PromoView instances; any other view fails this
        // cast with ClassCastException.
        ContentLink pl = ((PromoView)view).getListItem();
        Intent i = IntentFactory.intentForLink(host.getActivity(), pl);
        host.startActivity(i);
    }

    PlaceClickListener(final HomeFragment2 host)
    {
        this.host = host;
    }

    final HomeFragment2 host;
}
