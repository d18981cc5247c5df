/* Stand-in for Urban Airship's AirshipConfigOptions: the take-off options. */
package com.urbanairship;

public class AirshipConfigOptions {
    public String productionAppKey, productionAppSecret, developmentAppKey, developmentAppSecret;
    /** GCM sender id, transport ("gcm") */
    public String gcmSender, transport;
    public boolean inProduction, pushServiceEnabled;
}
