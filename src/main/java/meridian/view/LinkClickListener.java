/*
 * Click handler for a LinkButton: when the button has a link, it starts an intent built from the
 * URL string and the button's label; otherwise the click is ignored.
 */
package meridian.view;

import android.content.Intent;
import android.view.View;

import meridian.activity.HostedBrowserActivity;

final class LinkClickListener implements View.OnClickListener {

	final LinkButton owner;

	LinkClickListener(LinkButton owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		if (this.owner.link != null) {
			Intent intent = HostedBrowserActivity.createTitledUrlIntent(this.owner.getContext(), this.owner.link.toString(), this.owner.getText()
					.toString());
			this.owner.getContext().startActivity(intent);
		}
	}

}
