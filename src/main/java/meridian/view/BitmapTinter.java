/*
 * Makes tinted versions of bitmaps and drawables. tintBitmap copies all pixels out and recycles
 * the source. It treats each pixel's lowest byte as a gray level and maps it per channel from
 * black through the tint to white, keeping alpha, then builds a new ARGB_8888 bitmap.
 * decodeTintedResource feeds a decoded resource into it. tintDrawable instead sets a SRC_ATOP
 * color filter on the drawable it returns.
 */
package meridian.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public final class BitmapTinter
{
	public static Bitmap decodeTintedResource(Resources res, int resource, int color)
	{
		Bitmap bmp = BitmapFactory.decodeResource(res, resource);
		return tintBitmap(bmp, color);
	}
	
	public static Bitmap tintBitmap(Bitmap orig, int color)
	{
		int tR = Color.red(color);
		int tG = Color.green(color);
		int tB = Color.blue(color);
		
		int width = orig.getWidth();
		int height = orig.getHeight();
		int[] pixels = new int[width * height];
		orig.getPixels(pixels, 0, width, 0, 0, width, height);
		// From here on the caller's bitmap is recycled and must not be drawn or read again.
		orig.recycle();
		
		for (int i=0, pxLen=pixels.length; i<pxLen; i++)
		{
			int c = pixels[i];
			// the lowest byte is taken as the gray level: dark half scales towards the tint, light half towards white
			int pR = c & 0x000000FF;
			int pG = pR, pB = pR;
			
			if (pR < 128)
			{
				// Example: gray 64 with tint channel 255 gives 64*255/127 = 128.5, truncated to
				// 128.
				pR = (int) ((float) (pR * tR) / 127f);
			}
			else
			{
				pR = 0xff - (int) ((float) ((255 - pR) * (255 - tR)) / 127f);
			}
			
			if (pG < 128)
			{
				pG = (int) ((float) (pG * tG) / 127f);
			}
			else
			{
				pG = 0xff - (int) ((float) ((255 - pG) * (255 - tG)) / 127f);
			}
			
			if (pB < 128)
			{
				pB = (int) ((float) (pB * tB) / 127f);
			}
			else
			{
				pB = 0xff - (int) ((float) ((255 - pB) * (255 - tB)) / 127f);
			}
			
			pixels[i] = Color.argb(Color.alpha(c), pR, pG, pB);
		}
		
		Bitmap ret = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		return ret;
	}

	public static Drawable tintDrawable(Drawable d, int tint)
	{
		ColorFilter filter = new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
		d.setColorFilter(filter);
		return d;
	}
}
