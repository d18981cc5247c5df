package meridian.app;

import android.view.ViewTreeObserver;

/**
 * Runs the pending style action once layout has happened, so applyStyle can retry with a real
 * height.
 */
final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final HomeFragment2 fragment;
	
	GlobalLayoutListener(HomeFragment2 homeFragment) {
		this.fragment = homeFragment;
	}

	@Override
	public final void onGlobalLayout() {
		// The action clears layoutAction when it runs, so it runs once.
		if (fragment.layoutAction != null) {
			fragment.getActivity().runOnUiThread(fragment.layoutAction);
		}
	}
}
