/*
 * Button whose background is an image fetched from an http or https URI through the AppConfig
 * utility. That utility serves a cached bitmap directly or loads one and calls onBitmapLoaded
 * back. The loaded bitmap becomes a state list background that shows a darkened copy while
 * pressed. Attaching to a window reloads a set URI if no background is present, and detaching
 * cancels the pending request for it.
 */
package meridian.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.widget.Button;

import meridian.app2.AppConfig;
import meridian.util.BitmapListener;

public class UriImageButton extends Button implements BitmapListener
{
	public UriImageButton(Context context)
	{
		super(context);
		this.setImageURI(null);
		overlayPaint.setColorFilter(new PorterDuffColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP));
	}

	private Uri imageUri;
	Paint overlayPaint = new Paint();
	
	private void loadImage(Uri uri)
	{
		Bitmap bmp = AppConfig.getUtil(getContext()).getCachedBitmap(uri);
		// A recycled cached bitmap is treated as a miss and requested again.
		if (bmp == null || bmp.isRecycled())
		{
			// On a cache miss, the view asks for the image and is called back through onBitmapLoaded.
			AppConfig.getUtil(getContext()).loadBitmap(this.imageUri, this);
		}
		else
		{
			onBitmapLoaded(bmp);
		}
	}
	
	@SuppressLint("NewApi") private void setImageDrawable(Drawable d)
	{
		if (Build.VERSION.SDK_INT < 16)
			this.setBackgroundDrawable(d);
		else
			this.setBackground(d);
	}
	
	@Override public final void onLoadFailed()
	{
	}
	
	@Override public final void onBitmapLoaded(Bitmap btmp)
	{
		if (btmp == null)
		{
			this.setImageDrawable(null);
		}
		else
		{
			// darkened copy shown while pressed
			Bitmap overlay = Bitmap.createBitmap(btmp.getWidth(), btmp.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(overlay);
			// SRC_ATOP paints black at alpha 100 only where the bitmap has alpha, so transparent
			// areas stay transparent.
			c.drawBitmap(btmp, 0, 0, overlayPaint);
			
			BitmapDrawable ndBtm = new BitmapDrawable(this.getContext().getResources(), btmp);
			BitmapDrawable odBtm = new BitmapDrawable(this.getContext().getResources(), overlay);
			
			StateListDrawable sld = new StateListDrawable();
			sld.addState(PRESSED_ENABLED_STATE_SET, odBtm);
			sld.addState(EMPTY_STATE_SET, ndBtm);
			this.setImageDrawable(sld);
		}
	}

	@Override protected void onAttachedToWindow()
	{
		if (this.imageUri != null && this.getBackground() == null)
			this.loadImage(this.imageUri);
		super.onAttachedToWindow();
	}

	@Override protected void onDetachedFromWindow()
	{
		if (this.imageUri != null)
			AppConfig.getUtil(getContext()).cancelImageRequest(this.imageUri);
		super.onDetachedFromWindow();
	}

	public void setImageURI(Uri uri)
	{
		// Null clears the background and forgets the URI, which also stops onAttachedToWindow from
		// reloading.
		if (uri == null)
		{
			this.setImageDrawable(null);
			this.imageUri = null;
			return;
		}
		String protocol = uri.getScheme();
		// Other schemes are ignored and leave the current image, and passing the same URI again
		// does not reload it.
		if ((protocol.equals("http") || protocol.equals("https")) && !uri.equals(this.imageUri))
		{
			this.imageUri = uri;
			setImageDrawable(null);
			loadImage(uri);
		}
	}
}
