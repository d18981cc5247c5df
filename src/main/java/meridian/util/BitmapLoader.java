/*
 * Looks up app resources by name at run time, resolving drawables and bitmaps under a name prefix
 * and strings by exact key, and returns null when nothing matches.
 */
package meridian.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

public final class BitmapLoader {

	public static Drawable loadDrawable(Context context,String resourceName){
		// getIdentifier returns 0 when no resource matches, so the mrs_ name is tried first and
		// mr_ only as a fallback; for "logo" that is mrs_logo, then mr_logo.
		int drawableResId = context.getResources().getIdentifier("mrs_" + resourceName, "drawable", context.getPackageName());
		if (drawableResId == 0) {
			drawableResId = context.getResources().getIdentifier("mr_" + resourceName, "drawable", context.getPackageName());
		}
		if (drawableResId == 0) {
			return null;
		}
		return context.getResources().getDrawable(drawableResId);
	}
	
	public static Bitmap loadBitmap(Context context, String resourceName) {
	    int drawableResId = context.getResources().getIdentifier("mrs_" + resourceName, "drawable", context.getPackageName());
	    if (drawableResId == 0) {
            drawableResId = context.getResources().getIdentifier("mr_" + resourceName, "drawable", context.getPackageName());
        }
	    if (drawableResId == 0) {
	        return null;
	    }
	    return BitmapFactory.decodeResource(context.getResources(), drawableResId);
	}

	public static Bitmap loadIconBitmap(Context context, String name) {
		// Adds icon_ before the prefix lookup, so "home" resolves mrs_icon_home, then
		// mr_icon_home.
		return loadBitmap(context, "icon_" + name);
	}

	public static Bitmap loadIcon2Bitmap(Context context, String name) {
		return loadBitmap(context, "icon2_" + name);
	}

	public static String getStringResource(Context context, String key) {
		if (context == null || key == null || key.length() <= 0) return null;
		int resourceId = context.getResources().getIdentifier(key, "string", context.getPackageName());
		// A null or empty key, or an unknown name, yields null rather than an exception.
		return resourceId > 0 ? context.getResources().getString(resourceId) : null;
	}
}
