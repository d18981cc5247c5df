/*
 * Builds one ListTabInfo and one tab-bar label per slot of the link's JSON, and shares a single
 * ItemListFragment among all tabs. On a tab switch it stores the old tab's scroll position, stops
 * and clears the fragment, then either shows the new tab's cached Card or points the fragment at
 * the tab's listUrl and loads it. onResult caches each loaded Card on the tabs with that listUrl,
 * so a tab is loaded only once. currentTab is the index that both paths read.
 */
package meridian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import meridian.app2.Card;
import meridian.app2.ContentLink;
import meridian.ids.StringIds;
import meridian.layout.TabBarLayout;
import meridian.view.OnSegmentSelectedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists under a tab bar, one list per tab, shown in one ItemListFragment. A tab keeps its loaded
 * list and scroll position, so switching back shows it without loading it again. The link's JSON
 * names the tabs as "slots": [{"title": ..., "path": "lists/<page id>"}]; flight pages label their
 * two tabs arrivals and departures.
 */
public class TabbedListActivity extends FragmentActivity implements OnSegmentSelectedListener, ItemCallback {
    private BroadcastReceiver appClosedReceiver = new TabFinishReceiver(this);
    private ItemListFragment listFragment;
    List tabs = new ArrayList();
    int currentTab = 0;

    /**
     * A link without JSON sends "{}", which onCreate parses as having no slots and so no tabs.
     */
    public static Intent createIntent(Context context, ContentLink link) {
        return new Intent(context, TabbedListActivity.class)
                .putExtra("meridian.ListTitle", link.getTitle())
                .putExtra("meridian.ListType", link.type)
                .putExtra("meridian.ListInfo", link.json != null ? link.json.toString() : "{}");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabBarLayout layout = new TabBarLayout(this);
        setContentView(layout);
        layout.getHeader().setTitle(getIntent().getStringExtra("meridian.ListTitle"));
        // On flight pages slot 0 is labelled arrivals and every later slot departures; the slot
        // titles are not used.
        boolean flights = "flightstats".equals(getIntent().getStringExtra("meridian.ListType"));
        try {
            // A malformed slot throws JSONException out of the loop, so the tabs added before it
            // stay and the rest are dropped.
            JSONArray slots = new JSONObject(getIntent().getStringExtra("meridian.ListInfo")).optJSONArray("slots");
            for (int i = 0; slots != null && i < slots.length(); i++) {
                JSONObject slot = slots.getJSONObject(i);
                tabs.add(new ListTabInfo(this, slot.optString("path")));
                layout.getTabBar().addLabel(flights ? getString(i == 0 ? StringIds.mr_flight_arrivals : StringIds.mr_flight_departures)
                        : slot.optString("title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        layout.getTabBar().setListener(this);
        listFragment = new ItemListFragment();
        listFragment.setListener(this);
        // The fragment gets the first tab's url before it is added, so onStart can load it; with
        // no tabs listUrl stays null and nothing loads.
        if (tabs.size() > 0) {
            listFragment.listUrl = ((ListTabInfo) tabs.get(0)).listUrl;
        }
        // The fragment goes into the view with id android.R.id.list in the layout.
        getSupportFragmentManager().beginTransaction().add(android.R.id.list, listFragment).commit();
        IntentFilter filter = new IntentFilter();
        filter.addAction("meridian.AppClosed");
        // The receiver registered here is unregistered in onDestroy; the two stay paired.
        registerReceiver(appClosedReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // the first tab loads once the fragment has its view
        if (listFragment.card == null && listFragment.loadTask == null && listFragment.listUrl != null) {
            listFragment.loadList();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(appClosedReceiver);
        super.onDestroy();
    }

    @Override
    public void onIndexSelected(int i) {
        // The old tab's scroll position is saved before the fragment is cleared, so switching back
        // restores it.
        ListTabInfo old = (ListTabInfo) tabs.get(currentTab);
        old.index = listFragment.getScrollPosition();
        listFragment.cancelLoad();
        listFragment.clearItems();
        currentTab = i;
        ListTabInfo tab = (ListTabInfo) tabs.get(i);
        // A cached Card is shown and scrolled at once; otherwise the tab's list is fetched and its
        // Card arrives later through onResult.
        if (tab.list != null) {
            listFragment.showList(tab.list, tab.listUrl);
            listFragment.scrollToPosition(tab.index);
        } else {
            listFragment.listUrl = tab.listUrl;
            listFragment.loadList();
        }
    }

    @Override
    public void onResult(Card card, String listUrl) {
        // Tabs are matched by url, not index: a null listUrl caches nothing, and tabs that share a
        // url share the Card.
        for (Object tab : tabs) {
            if (listUrl != null && listUrl.equals(((ListTabInfo) tab).listUrl)) {
                ((ListTabInfo) tab).list = card;
            }
        }
    }
}
