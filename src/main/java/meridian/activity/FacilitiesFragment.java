/*
 * Shows the configured facility groups as a list and opens a nested FacilityActivity for the
 * tapped group. The fragment reads AppConfig.facilityGroups in onCreate, and it listens for the
 * in-process "meridian.AppLoaded" broadcast between onCreate and onDestroy. FacilityActivity lists
 * a group's sub-groups followed by its placemarks. When the group has no placemarks on resume, it
 * starts a FacilityListTask, and the static helpers take the activity as an argument to install
 * loaded placemarks or clear the task reference. Tapping a row in FacilityActivity starts a
 * directions intent, and the activity closes itself on the global "meridian.AppClosed" broadcast.
 */
package meridian.activity;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import meridian.app2.AppConfig;
import meridian.app2.FacilityGroup;
import meridian.app2.Placemark;
import meridian.ids.IdResources;
import meridian.ids.LayoutResources;
import meridian.util.ActivityTracker;
import meridian.util.Analytics;
import meridian.util.DebugFlags;
import meridian.view.HeaderView;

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
        // setBackground was added in API 16 (Jelly Bean), so older devices must use the deprecated
        // setBackgroundDrawable to get the same page texture.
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
        // Returns true only when the object is a BackHandler, after calling its handleBack; any
        // other object, null included, returns false without side effects.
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
        // position indexes the facilities list set in onCreate, and the cast requires that element
        // to be a FacilityGroup.
        FacilityGroup facility = (FacilityGroup)facilities.get(position);
        startActivity(FacilityActivity.createIntent(getActivity(), facility));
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
        // Takes the config's list reference, so adapter rows and openFacility positions index the
        // same list.
        facilities = config.facilityGroups;
        setListAdapter(new FacilityListAdapter(this, getActivity()));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("meridian.AppLoaded");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // it; onDestroy unregisters the same receiver instance.
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(facilityReceiver, intentFilter);
    }

    @Override
    public final void onDestroy()
    {
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(facilityReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver facilityReceiver = new FacilitiesUpdateReceiver(this);
    List facilities;

    public static class FacilityActivity extends ListActivity
    {
        private HeaderView header;
        private BroadcastReceiver closeReceiver = new FacilityFinishReceiver(this);

        FacilityGroup facility;
        FacilityListTask loadTask;
        public static Intent createIntent(Context context, FacilityGroup facility)
        {
            return new Intent(context, FacilityActivity.class)
                .putExtra("meridian.Facility", facility);
        }

        // replaces the facility's placemarks with the loaded ones and refreshes the list
        static void showLoadedPlacemarks(FacilityActivity activity, List placemarks)
        {
            // Marks that no load task is outstanding before the list contents are replaced.
            activity.loadTask = null;
            activity.facility.placemarks.clear();
            // Collections.sort reorders the passed list in place before it is copied into the
            // facility.
            Collections.sort(placemarks, Placemark.COMPARATOR);
            activity.facility.placemarks.addAll(placemarks);
            // Rebuilds items in the same order as onCreate, sub-groups first and then placemarks,
            // so list positions keep matching onListItemClick.
            activity.items.clear();
            activity.items.addAll(activity.facility.subGroups);
            activity.items.addAll(activity.facility.placemarks);
            ((ArrayAdapter)activity.getListAdapter()).notifyDataSetChanged();
        }

        static void clearLoadTask(FacilityActivity activity)
        {
            activity.loadTask = null;
        }

        /**
         * Row order is every sub-group followed by every placemark; for example, 2 sub-groups and
         * 3 placemarks put the placemarks at positions 2 to 4.
         */
        List items; // both placemarks and facility groups

        @Override
        public void onConfigurationChanged(Configuration newConfig)
        {
            super.onConfigurationChanged(newConfig);
            // Requests portrait on every configuration change, so a rotation is answered by
            // forcing the orientation back.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @SuppressLint("NewApi")
        @Override
        protected void onCreate(Bundle params)
        {
            super.onCreate(params);
            if (DebugFlags.enabled)
                ActivityTracker.getInstance(this).onActivityCreated(this);
            setContentView(LayoutResources.mr_facility);
            ViewGroup layout = (ViewGroup)findViewById(IdResources.mr_layout);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                //noinspection deprecation
                layout.setBackgroundDrawable(AppConfig.getInstance().theme.getPageTextureDrawable());
            else
                layout.setBackground(AppConfig.getInstance().theme.getPageTextureDrawable());
            getListView().setDividerHeight(0);
            header = (HeaderView)findViewById(IdResources.mr_header);
            header.setTint(AppConfig.getInstance());
            // The facility comes only from the intent extra set by createIntent; without that
            // extra it is null, and the addAll calls below would fail.
            facility = (FacilityGroup)getIntent().getSerializableExtra("meridian.Facility");
            items = new ArrayList();
            items.addAll(facility.subGroups);
            items.addAll(facility.placemarks);
            // Page path has the form "/<site full id>/facilities/to/<facility name>".
            Analytics.trackPageView(String.format("/%s/facilities/to/%s", AppConfig.getInstance().site.getFullId(), facility.name));
            header.setTitle(facility.name);
            setListAdapter(new FacilityDirectionsAdapter(this, this));
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("meridian.AppClosed");
            registerReceiver(closeReceiver, intentFilter);
        }

        @Override
        protected void onDestroy()
        {
            unregisterReceiver(closeReceiver);
            super.onDestroy();
            if (DebugFlags.enabled)
                ActivityTracker.getInstance(this).onActivityDestroyed(this);
        }

        @Override
        protected void onListItemClick(ListView l, View v, int position, long id)
        {
            Object obj = items.get(position);
            if (obj instanceof FacilityGroup)
            {
                FacilityGroup facility = (FacilityGroup)obj;
                // A sub-group row asks for directions with no origin, using the group's type as
                // the destination type.
                startActivity(IntentFactory.directionsIntent(AppConfig.getInstance(), null, facility.type, null));
            }
            else if (obj instanceof Placemark)
            {
                Placemark placemark = (Placemark)obj;
                // A placemark row asks for directions to that placemark; rows of any other type
                // are ignored.
                startActivity(IntentFactory.directionsIntentFor(AppConfig.getInstance(), placemark));
            }
        }

        @Override
        protected void onResume()
        {
            super.onResume();
            // A load runs only while the facility has no placemarks. After showLoadedPlacemarks
            // fills them, later resumes skip it, but each resume that still finds the list empty
            // starts a new task.
            if (facility.placemarks.size() == 0)
            {
                loadTask = new FacilityListTask(this);
                loadTask.execute();
            }
            if (DebugFlags.enabled)
                ActivityTracker.getInstance(this).onActivityStateChanged(this);
        }

        @Override
        public boolean onSearchRequested()
        {
            // SearchActivity is prepared before the framework search UI is requested.
            SearchActivity.prepareSearch();
            return super.onSearchRequested();
        }

        /**
         * Takes a View so it can serve as a click handler, and delegates to onSearchRequested.
         */
        public void searchClick(View v)
        {
            onSearchRequested();
        }
    }
}
