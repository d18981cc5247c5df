package meridian.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import meridian.app2.AppConfig;
import meridian.app2.FacilityGroup;

/**
Displays a list of Facilities and opens a FacilityActivity for the selected one.
**/
public class FacilitiesFragment extends android.support.v4.app.ListFragment implements FacilityListListener
{
    @SuppressLint("NewApi")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            //noinspection deprecation
            result.setBackgroundDrawable(AppConfig.getInstance().theme.getPageTextureDrawable());
        else
            result.setBackground(AppConfig.getInstance().theme.getPageTextureDrawable());
        ((ListView)result.findViewById(android.R.id.list)).setDividerHeight(0);
        return result;
    }

    @Override
    public final boolean handleSelection(Object object)
    {
        // A BackHandler item is handled in place and reports true; anything else is left to the
        // caller.
        if (object instanceof BackHandler)
        {
            ((BackHandler)object).handleBack();
            return true;
        }
        return false;
    }

    @Override
    public final void openFacility(int position)
    {
        // The position indexes the list taken from the app config in onCreate, so it must match
        // the adapter's ordering.
        FacilityGroup facility = (FacilityGroup)facilities.get(position);
        startActivity(FacilitiesFragment$FacilityActivity.createIntent(getActivity(), facility));
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id)
    {
        openFacility(position);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppConfig config = AppConfig.getInstance();
        facilities = config.facilityGroups;
        setListAdapter(new FacilityListAdapter(this, getActivity()));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("meridian.AppLoaded");
        // Listens locally for "meridian.AppLoaded"; the matching unregister runs in the teardown
        // method below before super.
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(facilityReceiver, intentFilter);
    }

    @Override
    public final void onDestroy()
    {
        // The receiver is unregistered before the superclass teardown so no update arrives while
        // the view is being torn down.
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(facilityReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver facilityReceiver = new FacilitiesUpdateReceiver(this);
    List facilities;
}
