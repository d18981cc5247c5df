/*
 * Handles a push message in one of two modes, chosen by the "notification" extra. With true, set
 * by the posted notification, it opens the site right away and finishes. Otherwise it shows a
 * dialog with the push text and accept and decline listeners. openNotifiedApp reads the appid,
 * appname, appdomain and appurl or apppath extras, builds a Site and a deep-link Uri, and starts
 * AutoLaunchActivity through createIntent.
 */
package meridian.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import meridian.app2.Site;
import meridian.util.ActivityTracker;
import meridian.util.Analytics;
import meridian.util.BitmapLoader;
import meridian.util.DebugFlags;

public class NotificationActivity extends Activity {

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, NotificationActivity.class);
    }

    final void openNotifiedApp() {
        
        String appid = getIntent().getStringExtra("appid");       
        String appname = getIntent().getStringExtra("appname");
        String appdomain = getIntent().getStringExtra("appdomain");        
        String apppath = getIntent().getStringExtra("apppath");
        String appurl = getIntent().getStringExtra("appurl");
        // apppath stands in whenever appurl is missing or empty.
        if (appurl == null || appurl.length() <= 0) {
          appurl = apppath;  
        }
        

        // equals(null) gives false, so a missing appid never counts as the open site.
        boolean isAppOpen = meridian.app2.AppConfig.getInstance().site.id.equals(appid);

        // url can be null if nothing special needs to be done
        if(appid != null && (appurl != null || !isAppOpen)) {
            Site loadingApp = new Site();
            loadingApp.id = appid;          
            if (appname !=  null)
              loadingApp.name = appname;
            if (appdomain !=  null)
              loadingApp.domain = appdomain;

            loadingApp.standardUi = true;
    
            // The leading slash is stripped so the path joins after "fakedomain/". For example
            // "/maps/1" becomes the url_scheme resource followed by "://fakedomain/maps/1".
            if(appurl!=null && appurl.startsWith("/")) {
                appurl = appurl.substring(1);
            }
            Uri requestedPath = appurl != null ? Uri.parse(BitmapLoader.getStringResource(this, "url_scheme") + "://fakedomain/" + appurl): null;
    
            Intent i = AutoLaunchActivity.createIntent(this, loadingApp, requestedPath);
            startActivity(i);
        }


    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   

        Intent intent = getIntent();

        boolean isNotification = intent.getBooleanExtra("notification", false);

        if(isNotification) {

          openNotifiedApp();          
          // Finishes right after starting the site, so no screen of this activity remains.
          finish();  

        } else {

            if(DebugFlags.enabled) {
                ActivityTracker.getInstance(this).onActivityCreated(this);
            }
    
            Analytics.trackEvent("Application", "Requesting Notified App", meridian.app2.AppConfig.getInstance().site.getFullId());
    
            // The Airship alert extra is tried first, then the "message" extra that
            // GCMIntentService pushes carry.
            String message = intent.getStringExtra("com.urbanairship.push.ALERT");
            
            if(message==null) {
                message = intent.getStringExtra("message");
            }
    
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
    
            builder.setPositiveButton(R.string.positive_notification, new AcceptClickListener(this));
            builder.setNegativeButton(R.string.negative_notification, new DeclineClickListener(this));
    
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(DebugFlags.enabled) {
            ActivityTracker.getInstance(this).onActivityDestroyed(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(DebugFlags.enabled) {
            ActivityTracker.getInstance(this).onActivityResumed(this);
        }
    }

}
