package meridian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app-scheme links that web pages hand over in the "<package>.OpenMeridianUri"
 * broadcast (extra "meridian.UrlString").
 */
public final class OpenUriReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String url = intent.getStringExtra("meridian.UrlString");
		// A missing extra or a uri IntentFactory cannot map leaves target null, and nothing opens.
		Intent target = url != null ? IntentFactory.intentForUri(context, Uri.parse(url)) : null;
		if (target != null) {
			// A receiver's context is not an activity, so starting one needs NEW_TASK.
			context.startActivity(target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
