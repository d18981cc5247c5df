/*
 * Broadcast receiver that finishes its TabbedListActivity on any broadcast it gets, whatever the
 * intent's action or extras.
 */
package meridian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TabFinishReceiver extends BroadcastReceiver{
	final TabbedListActivity activity;

	TabFinishReceiver(TabbedListActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		this.activity.finish();
	}
}
