/*
 * Shows the map on a PlaceCardView. Once sized, it hands setImageURI a static-map URL built from
 * the card's location at its exact pixel size. Each bitmap it shows is first copied with its
 * corners rounded.
 */
package meridian.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;

import meridian.view.UriImageView;

final class StaticMapImageView extends UriImageView {
	final PlaceCardView owner;

	public StaticMapImageView(final PlaceCardView infoView, Context context) {
		super(context);
		this.owner = infoView;
	}

	@Override
	public final void showBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The ARGB_8888 copy keeps the clipped corners transparent; radius 10 matches the card's
		// rounded map overlay.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Path clipPath = new Path();
		RectF rect = new RectF(0, 0, width, height);
		clipPath.addRoundRect(rect, 10, 10, Path.Direction.CW);
		canvas.clipPath(clipPath);
		canvas.drawBitmap(bitmap, 0, 0, null);
		// The source bitmap is recycled after copying, so callers must not use it again.
		bitmap.recycle();
		super.showBitmap(output);
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no location, no URL is set, and the map stays empty until a later size change.
		if (owner.location != null) {
			// The size comes from w and h in pixels; a 600x150 view requests size=600x150.
			String url = "http://maps.google.com/maps/api/staticmap?center="
					+ owner.location.latitude + "," + owner.location.longitude + "&zoom=16&size="
					+ w + "x" + h + "&sensor=false";
			System.out.println(url);
			setImageURI(Uri.parse(url));
		}
	}
}
