/*
 * Pairs a placed overlay view with its layout params and placemark; its bounds start empty and are
 * what TileRectFilter tests against.
 */
package meridian.gesture;

import android.graphics.RectF;
import android.view.View;

import meridian.AnchoredLayoutParams;
import meridian.app2.Placemark;

final class TileEntry
{
	final LabelLayer owner;

	public TileEntry(LabelLayer owner, View view, AnchoredLayoutParams params, Placemark placemark)
	{
		super();
		this.owner = owner;
		this.bounds = new RectF();
		this.params = params;
		this.view = view;
		this.placemark = placemark;
	}

	RectF bounds;
	AnchoredLayoutParams params;
	View view;
	Placemark placemark;
}
