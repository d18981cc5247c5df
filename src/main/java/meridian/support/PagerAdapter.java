package meridian.support;

import android.view.ViewGroup;

/**
 * The support-v4 PagerAdapter with a two-argument destroyItem and an observable to tell the pager
 * of changes.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {

	/** Tells the pager the pages changed. */
	public final class Observable {
		public void notifyChanged() {
			// Calls the enclosing adapter's notifyDataSetChanged.
			notifyDataSetChanged();
		}
	}

	protected final Observable observable = new Observable();

	public abstract void destroyItem(ViewGroup container, Object object);

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The position is dropped, so subclasses find the page by its object alone.
		destroyItem(container, object);
	}
}
