/*
 * On click, turns an organization's inbox URL into a link that carries this app's site id and the
 * device id as query parameters. It then starts whatever activity IntentFactory builds for that
 * link from the host fragment. If inboxUrl is null, the click does nothing.
 */
package meridian.app;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.UUID;

import meridian.activity.IntentFactory;
import meridian.app2.AppConfig;
import meridian.app2.ContentLink;
import meridian.session.Organization;
import meridian.util.DeviceIdHelper;

final class LinkClickListener implements View.OnClickListener
{
    @Override
    public void onClick(final View view)
    {
        if (link.inboxUrl != null)
        {
            // buildUpon copies into a builder, so the organization's own Uri stays unchanged; the
            // two parameters are appended after any query it already has.
            Uri.Builder builder = link.inboxUrl.buildUpon();
            builder.appendQueryParameter("app_id", AppConfig.getInstance().site.id);
            UUID deviceId = DeviceIdHelper.getDeviceId(view.getContext());
            builder.appendQueryParameter("device_id", deviceId.toString());

            Uri uri = builder.build();
            ContentLink item = new ContentLink(uri);
            Intent i = IntentFactory.intentForLink(host.getActivity(), item);
            host.startActivity(i);
        }
    }

    LinkClickListener(final HomeFragment2 host, final Organization link)
    {
        this.host = host;
        this.link = link;
    }

    final HomeFragment2 host;
    final Organization link;
}
