package meridian.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import meridian.util.DeviceIdHelper;

/**
 * Urban Airship's intent receiver: a push is shown like a GCM message, an opened notification
 * opens its site, and a finished registration saves the GCM registration id.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions other than these three are ignored.
        if ("com.urbanairship.push.PUSH_RECEIVED".equals(action)) {
            GCMIntentService.dispatch(context, intent);
        } else if ("com.urbanairship.push.NOTIFICATION_OPENED".equals(action)) {
            Intent open = NotificationActivity.newIntent(context);
            // Every push extra is copied, and the notification flag marks the launch as coming
            // from an opened notification.
            open.putExtras(intent);
            open.putExtra("notification", true);
            // A receiver's context is not an activity, so starting one from it requires a new
            // task.
            open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(open);
        } else if ("com.urbanairship.push.REGISTRATION_FINISHED".equals(action)) {
            // The value is saved before syncRegistration runs.
            DeviceIdHelper.saveValue(context, "meridian_gcm_registration_id", com.urbanairship.c.e.b().k());
            DeviceIdHelper.syncRegistration(context);
        }
    }
}
