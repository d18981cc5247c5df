/*
 * Runnable that MapFragment posts with a 200 ms delay to make the tile map view's buttons visible.
 */
package meridian.activity;

final class DelayedShowButtons implements Runnable{
	final MapFragment activity;
	DelayedShowButtons(MapFragment activity){
		this.activity = activity;
	}
	@Override
	public final void run(){
		this.activity.mapView.getMapButtonsController().setVisible(true);
	}
}
