package meridian.activity;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

/**
 * Chrome client of the template web views: logs the page console and lets the page's web database
 * grow.
 */
final class TemplateWebChromeClient extends WebChromeClient {
	final Fragment owner;

	TemplateWebChromeClient(Fragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage message) {
		Log.d("MeridianTemplate", message.message() + " (" + message.sourceId() + ":" + message.lineNumber() + ")");
		return true;
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
			long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
		quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
	}
}
