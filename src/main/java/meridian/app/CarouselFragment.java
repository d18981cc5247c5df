/*
 * Shows a ViewPager 180dp high whose adapter and touch listener are both handed this fragment, so
 * they share its items list and gesture detector. An auto-scroll runnable is posted on the handler
 * 6000 ms after each resume and removed on pause. setItems needs the pager, so it only works after
 * onCreateView.
 */
package meridian.app;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import meridian.layout.LayoutHelper;

@SuppressLint("ValidFragment")
public final class CarouselFragment extends Fragment {
	static GradientDrawable indicatorBackground;
	static Paint paint;

	List items;
	ViewPager pager;
	Handler handler;
	Runnable autoScrollRunnable;
	ResultListener listener;
	GestureDetector gestureDetector;
	LayoutHelper dimens;

	/**
	 * The framework recreates fragments through a no-argument constructor, which this class lacks;
	 * the ValidFragment lint check is suppressed for that reason.
	 */
	public CarouselFragment(final ResultListener listener) {
		super();
		items = new ArrayList();
		handler = new Handler();
		autoScrollRunnable = new CarouselAutoScroller(this);
		this.listener = listener;
	}

	/**
	 * removeCallbacks drops every pending post of this runnable, and does nothing when none is
	 * queued.
	 */
	final void stopAutoScroll() {
		if (this.handler != null) {
			this.handler.removeCallbacks(this.autoScrollRunnable);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		dimens = new LayoutHelper(getActivity());
		pager = new ViewPager(getActivity());
		pager.setAdapter(new CarouselPagerAdapter(this));
		pager.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dimens.toPixels(180)));
		// The detector is stored in a field rather than passed to the touch listener, which only
		// receives this fragment.
		this.gestureDetector = new GestureDetector(new CarouselGestureListener(this));
		pager.setOnTouchListener(new CarouselTouchListener(this));
		return pager;
	}

	/**
	 * A null list leaves the current items in place. Calling this before onCreateView fails,
	 * because pager is still null.
	 */
	public final void setItems(List items) {
		if (items != null) {
			this.items = items;
			pager.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		this.handler.postDelayed(this.autoScrollRunnable, 6000);
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Cancels the pending auto-scroll queued in onResume().
		this.stopAutoScroll();
	}
}
