/*
 * Lets the user pick a starting placemark for directions to a set of destinations passed in the
 * intent. onCreate chooses one of two modes. If search examples exist or there are no landmarks,
 * it opens the system search UI, targets SearchActivityPlacemarkOnly with the destination set and
 * type, and shows the help text. Otherwise it lists pinned placemarks from the user data, followed
 * by the remaining landmarks. Choosing a row opens DirectionsActivity from that placemark. When
 * the site returns directions results, the activity starts it for a result and passes a cancelled
 * result with data back to its own caller.
 */
package meridian.activity;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import meridian.app2.AppConfig;
import meridian.app2.AppManager;
import meridian.app2.Placemark;
import meridian.ids.StringIds;
import meridian.layout.SearchHelpListLayout;
import meridian.util.ActivityTracker;
import meridian.util.Analytics;
import meridian.util.DebugFlags;
import meridian.util.JsonUtils;
import meridian.view.HeaderView;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindLocationActivity extends ListActivity
{

    /**
     * Filled only in landmark mode, with pinned placemarks first and then the landmarks that are
     * not pinned; onListItemClick indexes it by row position.
     */
    List listItems;

    private HeaderView header;

    private SearchHelpListLayout contentView;
    private TextView searchHelpView;

    private BroadcastReceiver closeReceiver = new LocationFinishReceiver(this);

    /**
     * Read from the intent extras in both modes, and later forwarded either to the search activity
     * or to DirectionsActivity.
     */
    private List destinationSet;

    private String destinationType;

    /**
     * Static, so it is shared by all instances and overwritten by each onCreate.
     */
    private static String searchHelpText;
    public static Intent createIntent(AppConfig config, List destinationSet, String destinationType)
    {
        // Uses the same extra keys as DirectionsActivity.createIntent. The cast needs the list to
        // be Serializable at runtime, and a non-serializable list throws ClassCastException.
        return new Intent(config.getContext(), FindLocationActivity.class)
                .putExtra("meridian.ToNearestPlacemark", (Serializable)destinationSet)
                .putExtra("meridian.ToNearestOfType", destinationType);
    }

    /**
     * A ColorStateList uses the first state set that matches. The empty set matches any state, so
     * it must stay last, and the pressed colour wins only while the view is pressed.
     */
    static final ColorStateList pressedTintPrimary = new ColorStateList(new int[][] {
            new int[] { android.R.attr.state_pressed}, // pressed
            new int[] {}, // default
    }, new int[] {
            0xff000000, // black
            0xff97acf9, // light blue
    });

    static final ColorStateList pressedTintSecondary = new ColorStateList(new int[][] {
            new int[] { android.R.attr.state_pressed}, // pressed
            new int[] {}, // default
    }, new int[] {
            0xff000000, // black
            0xffb78ada, // light purple
    });

    static final ColorStateList pressedTintLight = new ColorStateList(new int[][] {
            new int[] { android.R.attr.state_pressed}, // pressed
            new int[] {}, // default
    }, new int[] {
            0xff000000, // black
            0xffffffff, // white
    });


    // Passes a failed route from DirectionsActivity on to the caller of this activity.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // When the site does not return directions results, onListItemClick uses startActivity, so
        // no result is expected here.
        if (!AppConfig.getInstance().site.returnsDirectionsResult)
            return;
        switch (requestCode)
        {
        case 290983460:
            // Only a cancelled result that carries data is passed on, such as the error string
            // from DirectionsActivity.onDirectionsFailed. RESULT_OK, or a cancel without data,
            // leaves this activity open.
            if (resultCode == RESULT_CANCELED && data != null)
            {
                setResult(RESULT_CANCELED, data);
                finish();
                return;
            }
            break;
        }
    }

    /**
     * Holds the list returned by AppConfig.getLandmarks; landmark mode removes the pinned
     * placemarks from this same list.
     */
    private List landmarks;
    List pinnedPlacemarks;

    static Placemark lastPlacemark;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // this view is kept in portrait mode
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Sets OK as the default result before anything else, so leaving normally reports OK
        // unless onActivityResult replaces it.
        setResult(RESULT_OK);
        super.onCreate(savedInstanceState);
        if (DebugFlags.enabled)
            ActivityTracker.getInstance(this).onActivityCreated(this);
        contentView = new SearchHelpListLayout(this);
        setContentView(contentView);
        header = contentView.getHeader();
        header.setTint(AppConfig.getInstance());
        header.setTitle(getString(StringIds.mr_find_location_start_from));

        searchHelpText = getString(StringIds.mr_find_location_search_help);

        final List searchExamples = AppConfig.getInstance().searchExamples;

        landmarks = AppConfig.getInstance().getLandmarks();

        // Mode choice: 2 search examples give search mode whatever the landmark count. With 0
        // examples, 3 landmarks give landmark mode, and 0 landmarks fall back to search mode.
        if ((searchExamples.size() > 0) || (landmarks.size() <= 0))
        {
            Log.d("TESTING", "In Search Mode!");
            Analytics.trackPageView(String.format("/%s/location_select", AppConfig.getInstance().site.getFullId()));
            final SearchManager searchManager =
                    (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                Bundle appData = new Bundle();
                destinationSet = (List)getIntent().getSerializableExtra("meridian.ToNearestPlacemark");
                destinationType = (String) getIntent().getSerializableExtra("meridian.ToNearestOfType");
                System.out.println("putting " + destinationType);
                appData.putSerializable("destinationSet", (Serializable) destinationSet);
                appData.putSerializable("destinationType", destinationType);
                // Opens search with no initial query, routes it to SearchActivityPlacemarkOnly,
                // and passes the destination set and type in appData; globalSearch is false.
                searchManager.startSearch(null, false, new ComponentName(this, SearchActivityPlacemarkOnly.class), appData, false);
                // In search mode this activity shows no list of its own, so cancelling the search
                // dialog finishes it.
                searchManager.setOnCancelListener(new SearchManager.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
            } else {
                Log.d("TESTING", "Failed to get search service");
            }
    
            // Builds the help text, then the prefix, then each example trimmed and quoted. For
            // example, ["Cafe ", "Gate 5"] appends ` "Cafe" "Gate 5"`. Every example must be a
            // String, or the cast fails.
            StringBuilder searchExamplesBuilder = new StringBuilder(searchHelpText);
            searchExamplesBuilder.append(getString(StringIds.mr_find_examples_prefix));
            for (Object example : searchExamples) {
                searchExamplesBuilder.append(" \"" + ((String) example).trim() + "\"");
            }
            searchHelpView = contentView.getSearchHelp();
            searchHelpView.setText(searchExamplesBuilder.toString());
            searchHelpView.setVisibility(View.VISIBLE);
        }
        else
        {
            Log.d("TESTING", "In Landmark Mode!");
            Analytics.trackPageView(String.format("/%s/location_select", AppConfig.getInstance().site.getFullId()));

            listItems = new ArrayList();
            pinnedPlacemarks = new ArrayList();
            // pinned placemarks from the user data, if any
            try
            {
                // optJSONArray returns null when "pinned_placemarks" is absent, which leaves the
                // pinned list empty. Any exception is printed, and the list keeps whatever
                // placemarks were added before it.
                JSONArray pinnedPlacemarkArray = AppManager.getInstance().getUserData(null).optJSONArray("pinned_placemarks");
                List pinnedPlacemarkList = null;
                if (pinnedPlacemarkArray != null)
                {
                    pinnedPlacemarkList = JsonUtils.toObjectList(pinnedPlacemarkArray);
                    for (JSONObject pp : (List<JSONObject>)pinnedPlacemarkList)
                        this.pinnedPlacemarks.add(new Placemark(pp));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            listItems.addAll(pinnedPlacemarks);
            destinationSet = (List)getIntent().getSerializableExtra("meridian.ToNearestPlacemark");
            
            destinationType = (String) getIntent().getSerializableExtra("meridian.ToNearestOfType");
            // featured placemarks that are also pinned are listed only once
            landmarks.removeAll(pinnedPlacemarks);
            listItems.addAll(landmarks);

            setListAdapter(new LocationListAdapter(this, this));
        }
        // The close receiver is registered in both modes, and onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("meridian.AppClosed");
        registerReceiver(closeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (DebugFlags.enabled)
            ActivityTracker.getInstance(this).onActivityDestroyed(this);
        unregisterReceiver(closeReceiver);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Assumes landmark mode: every entry in listItems is a Placemark, and the row position
        // indexes it directly.
        final Placemark selectedLandmark =
                (Placemark)listItems.get(position);
        Analytics.trackPageView(String.format("/%s/location_select/landmark/%s",
                AppConfig.getInstance().site.getFullId(), selectedLandmark.name));
        // Without result support, directions start as a plain activity. Otherwise they use the
        // same request code that onActivityResult checks.
        if (!AppConfig.getInstance().site.returnsDirectionsResult)
            startActivity(DirectionsActivity.createIntent(AppConfig.getInstance(), selectedLandmark, destinationSet, this.destinationType));
        else
            startActivityForResult(DirectionsActivity.createIntent(AppConfig.getInstance(), selectedLandmark, destinationSet, this.destinationType), 290983460);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (DebugFlags.enabled)
            ActivityTracker.getInstance(this).onActivityStateChanged(this);
    }
}
