/*
 * Handles push events through the overridden methods of com.google.android.b.a. Two overrides
 * store or clear the id under "meridian_gcm_registration_id" and then resync it through
 * DeviceIdHelper. The Intent override opens NotificationActivity at once when this app's task is
 * in front, and otherwise posts a notification that opens it later. The no-argument override
 * supplies the sender list, and dispatch runs the Intent handling on a new instance outside any
 * service.
 */
package meridian.app;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import meridian.util.DeviceIdHelper;

public class GCMIntentService extends com.google.android.b.a {    

    public static void dispatch(Context c, Intent intent){
         GCMIntentService service = new GCMIntentService();
         service.a(c, intent);
    }
    
    @Override
    protected final void a(Context context) {
    	// Stores null under the registration key, then resyncs the registration.
    	DeviceIdHelper.saveValue(context, "meridian_gcm_registration_id", null);
    	DeviceIdHelper.syncRegistration(context);
    }

    @Override
    protected final void a(Context context, String regId) {
        System.out.println("Registered for GCM with ID: " + regId);
        DeviceIdHelper.saveValue(context, "meridian_gcm_registration_id", regId);
    	DeviceIdHelper.syncRegistration(context);
    }

    @Override
    protected final void a(Context context, Intent intent) {

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares this package with the base activity of the topmost running task. NEW_TASK is
        // needed because the context here is not an activity.
        if (context.getPackageName().equals(am.getRunningTasks(1).get(0).baseActivity.getPackageName())){
        	Intent newIntent = NotificationActivity.newIntent(context);
        	newIntent.putExtras(intent.getExtras());
        	newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newIntent);
        } else {
            String message = intent.getStringExtra("message");

            long when = System.currentTimeMillis();
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            String title = context.getString(R.string.app_name);

            Intent notificationIntent = new Intent(context, NotificationActivity.class);

            // Copies the push extras and adds "notification"=true, which makes
            // NotificationActivity open the site directly instead of showing its dialog.
            notificationIntent.putExtras(intent);
            notificationIntent.putExtra("notification", true);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT means each push overwrites the extras of the
            // same pending intent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                 notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification notification;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                notification = new Notification(R.drawable.ic_launcher, message, when);
                // Auto-cancel, matching setAutoCancel on the builder path.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            } else {
                android.app.Notification.Builder builder = new android.app.Notification.Builder(context);        
                builder.setSmallIcon(R.drawable.ic_launcher);
                builder.setContentTitle(title);
                builder.setContentText(message);
                builder.setContentIntent(contentIntent);
                builder.setWhen(when);
                builder.setAutoCancel(true);
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                builder.setTicker(message);
                // getNotification is used below API 16 and build from API 16 on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    notification = builder.getNotification();    
                } else {
                    notification = builder.build();
                }
            }
            // Id 0 means each new push replaces the previous notification rather than adding one.
            notificationManager.notify(0, notification);
        } 

    }

    @Override
    protected final String[] a() {
        // Uses the configured sender id when it is non-empty.
        if(AppConfig.gcmSenderId!=null && AppConfig.gcmSenderId.length()>0) {
            return new String[] { AppConfig.gcmSenderId };
        }
        return new String[] { "YOUR_GCM_SENDER_ID" };
    }
}
