package meridian.activity;

import android.support.v4.app.Fragment;
import android.webkit.WebChromeClient;

/**
 * Chrome client of the template web views.
 */
final class TemplateWebChromeClient extends WebChromeClient {
	/**
	 * The fragment whose template web view this client serves.
	 */
	final Fragment owner;

	TemplateWebChromeClient(Fragment owner) {
		this.owner = owner;
	}
}
