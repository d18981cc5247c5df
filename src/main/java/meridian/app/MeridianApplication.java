/*
 * Sets up the process and switches between sites. onCreate initializes debug flags, points
 * UrlBuilder at the API and syncs the device registration. It then picks a push path: Urban
 * Airship when that is configured and GCM is not, and direct GCM registration otherwise. Finally
 * it installs the AppManager singleton. openApp swaps in a fresh app2.AppConfig, broadcasts
 * "meridian.AppClosed" so listening screens close, and starts AppActivity for the chosen site;
 * onLowMemory empties the image cache.
 */
package meridian.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.urbanairship.AirshipConfigOptions;

import meridian.app2.AppManager;
import meridian.app2.Site;
import meridian.location.LocationHelper;
import meridian.util.DebugFlags;
import meridian.util.DeviceIdHelper;
import meridian.util.DeviceInfo;
import meridian.util.ImageCacheHolder;
import meridian.api.UrlBuilder;

public class MeridianApplication extends Application {

    public final void openApp(Context c, Site site) {
        // Replaces the shared site config with an empty one, so settings of the previous site do
        // not carry over into the new one.
        meridian.app2.AppConfig.setInstance(new meridian.app2.AppConfig());
        sendBroadcast((new Intent()).setAction("meridian.AppClosed"));
        Intent i = AppActivity.createIntent(c, site);       
        c.startActivity(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DebugFlags.init(this);
        meridian.app2.AppConfig.getInstance().context = this; // the empty config's theme draws before any site opens

        // The API base URL is configured for every build; with an initial app id set, a non-empty
        // fallbackApiUrl then replaces apiUrl as the base URL.
        UrlBuilder.setBaseUrl(AppConfig.apiUrl);
        if(AppConfig.initialAppId.length()>0) {
            // Location is switched by config only when an initial app id is set.
            LocationHelper.setEnabled(AppConfig.locationEnabled);

            if(AppConfig.fallbackApiUrl.length()>0) {
                UrlBuilder.setBaseUrl(AppConfig.fallbackApiUrl);
            }
            if(AppConfig.fallbackFileUrl.length()>0) {
                UrlBuilder.setFallbackUrl(AppConfig.fallbackFileUrl);
            }
        }

        DeviceIdHelper.syncRegistration(this);

        // The Airship branch runs only when Airship is used without GCM, and it does nothing
        // further unless airshipEnabled is true.
        if(AppConfig.usesAirship() && !AppConfig.usesGcm()) {
            if(AppConfig.airshipEnabled()) {
                AirshipConfigOptions airShipOptions = new AirshipConfigOptions();

                // Development credentials are set only when a development key is given.
                if(AppConfig.developmentAppKey.length()>0) {
                    airShipOptions.developmentAppKey = AppConfig.developmentAppKey;
                    airShipOptions.developmentAppSecret = AppConfig.developmentAppSecret;
                }

                airShipOptions.productionAppKey = AppConfig.productionAppKey;
                airShipOptions.productionAppSecret = AppConfig.productionAppSecret;
                // Production mode requires both developmentMode and the debug flags to be off.
                airShipOptions.inProduction = !AppConfig.developmentMode && !DebugFlags.enabled;
                airShipOptions.pushServiceEnabled = true;

                // With a sender id configured, Airship is told to use the "gcm" transport.
                if(AppConfig.gcmSenderId!=null && AppConfig.gcmSenderId.length()>0) {
                    airShipOptions.gcmSender = AppConfig.gcmSenderId;
                    airShipOptions.transport = "gcm";
                }

                com.urbanairship.UAirship.takeOff(this, airShipOptions);

                if(AppConfig.debugLogging) {
                    com.urbanairship.location.UALocationManager.enableLocation();
                    com.urbanairship.location.UALocationManager.enableForegroundLocation();
                }

                if(AppConfig.gcmSenderId!=null && AppConfig.gcmSenderId.length()>0) {
                    com.urbanairship.c.e.c();

                    com.urbanairship.c.e.b().d();
                    String lastRegistrationId = com.urbanairship.c.e.b().k();        
                    Log.d("GCM_UA", "mac : " + DeviceInfo.getMacAddress(getApplicationContext()));        

                    Log.d("GCM_UA", "Sender key : " + AppConfig.gcmSenderId);
                    // The value read here is saved under the same key GCMIntentService writes, and
                    // only when it is non-empty.
                    if ((lastRegistrationId != null) && (lastRegistrationId.length() > 0)) {
                      DeviceIdHelper.saveValue(getApplicationContext(), "meridian_gcm_registration_id", lastRegistrationId);
                      Log.d("GCM_UA", "Last GCM key : " + lastRegistrationId);
                    }

                    com.urbanairship.c.e.b().a(PushReceiver.class);

                    com.urbanairship.c.h pushManagerPrefs = com.urbanairship.c.e.b().g();

                    System.out.println("Application onCreate - App APID: " + pushManagerPrefs.a("com.urbanairship.push.APID", null));
                }
            }
        } else {
            try {          
              int androidVersion = Build.VERSION.SDK_INT;
              // Below API 8, or without the com.google.android.gsf package, an
              // UnsupportedOperationException is thrown. The catch below prints it, and startup
              // goes on without registration.
              if (androidVersion < Build.VERSION_CODES.FROYO)
                throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + androidVersion+")");
      
              PackageManager manager = this.getPackageManager();
              try {
                manager.getPackageInfo("com.google.android.gsf", 0);
              } catch (PackageManager.NameNotFoundException e) {
                throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
              }

              com.google.android.b.c.a(this);

              String regId = com.google.android.b.c.c(this);
              // An empty id starts a new registration with a one-element sender list; any other
              // value is saved as the current id.
              if ( regId.equals("") ) {
                String[] senderID = new String[] { AppConfig.usesGcm() ? AppConfig.gcmSenderId : "YOUR_GCM_SENDER_ID" };
                com.google.android.b.c.d(this);
                com.google.android.b.c.a(this, senderID);
              } else {
                DeviceIdHelper.saveValue(this, "meridian_gcm_registration_id", regId);
                System.out.println("Already registered. Using existing registration ID: " + regId);
              }
            } catch(Exception excep) {
              System.out.println("Problem registring for GCM! " + excep);
            }
        }

        // Installed after all push setup, so it runs even when GCM registration failed.
        AppManager.setInstance(new AppManager(this));
    }

    @Override
    public void onLowMemory() {

        ImageCacheHolder holder = meridian.app2.AppConfig.getUtil(this);
        // Runs only for a non-empty cache; sizes are logged as size() divided by 1048576, so
        // 3145728 logs as 3.000000.
        if(holder.cache!=null && holder.cache.size() > 0) {
            DebugFlags.log("ImageCache clearing (%fmb)", holder.cache.size() / (1024 * 1024f));

            holder.cache.clear();

            DebugFlags.log("ImageCache cleared (%fmb)", holder.cache.size() / (1024 * 1024f));
        }

        super.onLowMemory();
    }
}
