/* Stand-in for the old Google Maps add-on (com.google.android.maps): the activity base a MapView lives in. */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
