/*
 * Fragment whose whole view is a themed segmented control, full width and 52 dp tall, with Nearby,
 * Recent and Favorites labels on the bar background. The listener is copied into the control only
 * when the view is created, so setListener must be called before that.
 */
package meridian.app;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import meridian.app2.Theme;
import meridian.layout.LayoutHelper;
import meridian.view.OnSegmentSelectedListener;
import meridian.view.SegmentedButtonGroup;

public final class PlaceTabsFragment extends Fragment
{

    private SegmentedButtonGroup tabs;
    private OnSegmentSelectedListener listener;

    @Override
    @SuppressLint("NewApi")
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        tabs = new SegmentedButtonGroup(getActivity(), Theme.getInstance(getActivity()));
        tabs.setListener(listener);
        tabs.addLabel(getString(R.string.header_nearby));
        tabs.addLabel(getString(R.string.header_recent));
        tabs.addLabel(getString(R.string.header_favorites));
        LayoutHelper layouthelper = new LayoutHelper(getActivity());
        FrameLayout.LayoutParams layoutparams = layouthelper.createFrameParams(LayoutHelper.matchParent(), 52F);
        // These padding values are raw pixels, unlike the dp height above.
        tabs.setPadding(10, 12, 10, 12);
        tabs.setLayoutParams(layoutparams);
        // setBackground exists only from API 16 (Jelly Bean); older devices use
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            tabs.setBackgroundDrawable(Theme.getInstance(getActivity()).getBarBackgroundDrawable());
        else
            tabs.setBackground(Theme.getInstance(getActivity()).getBarBackgroundDrawable());
        return tabs;
    }

    /**
     * Only stores the listener; it has no effect on a control that already exists.
     */
    public final void setListener(OnSegmentSelectedListener onsegmentselectedlistener)
    {
        listener = onsegmentselectedlistener;
    }
}
