/* Stand-in for Urban Airship's AirshipConfigOptions (obfuscated com.urbanairship.a_2): the take-off options. */
package com.urbanairship;

public class a_2 {
    /** production key / secret, development key / secret */
    public String a, b, c, d;
    /** GCM sender id, transport ("gcm") */
    public String g, h_3;
    /** in production; push service enabled */
    public boolean i, l;
}
