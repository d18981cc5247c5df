/*
 * Opens the HostActivity panel when the splash is clicked.
 */
package meridian.host;

import android.view.View;

final class PanelToggleListener implements View.OnClickListener {
	
	final HostActivity host;

	PanelToggleListener(HostActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		host.openPanel();
	}
}
