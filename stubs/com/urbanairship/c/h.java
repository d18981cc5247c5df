/* Stand-in for Urban Airship's push preferences (obfuscated com.urbanairship.c.h), kept in SharedPreferences. */
package com.urbanairship.c;

import android.content.SharedPreferences;

public class h {
    final SharedPreferences prefs;

    h(SharedPreferences prefs) { this.prefs = prefs; }

    public String a(String key, String def) { return prefs.getString(key, def); }

    void b(String key, String value) { prefs.edit().putString(key, value).commit(); }
}
