/*
 * Receiver that MapFragment registers for the "meridian.AppLoaded" action. On each broadcast it
 * opens AppConfig's default map, but only when the fragment has no current map yet or is already
 * showing that default.
 */
package meridian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import meridian.app2.AppConfig;
import meridian.app2.MapData;

final class MapLoadedReceiver extends BroadcastReceiver {
	final MapFragment activity;
	MapLoadedReceiver(MapFragment activity){
		this.activity = activity;
	}
	@Override
	public final void onReceive(Context context, Intent intent){
		MapData mapData = AppConfig.getInstance().getDefaultMap();
		// A user who has moved to another map keeps it.
		if (this.activity.currentMap == null || this.activity.currentMap.equals(mapData)){
			this.activity.openMap(mapData);
		}
	}
}
