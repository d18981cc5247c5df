/*
 * Shows a list screen: onCreate places an ItemListFragment in the content view and keeps a
 * receiver registered for the "meridian.AppClosed" broadcast from creation until destruction,
 * while createIntent packs a card and one of its sections into the launching Intent.
 */
package meridian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import meridian.app2.Card;
import meridian.app2.ListGroup;

public class ListViewActivity extends FragmentActivity {
    private BroadcastReceiver appClosedReceiver = new ListFinishReceiver(this);
    private ItemListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, so adding here would stack a second copy, and listFragment then stays null.
        if (savedInstanceState == null) {
            listFragment = new ItemListFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, listFragment).commit();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("meridian.AppClosed");
        registerReceiver(appClosedReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(appClosedReceiver);
        super.onDestroy();
    }

    /**
     * Returns null unless the card and its sections exist and sectionIndex lies in 0..size-1; with
     * 3 sections, index 3 or -1 yields null, so callers must check before startActivity.
     */
    public static Intent createIntent(Context c, Card card, int sectionIndex) {
        Intent i = null;
        if (card != null &&
            card.sections != null &&
            card.sections.size() > sectionIndex &&
            sectionIndex >= 0)
        {
            i = new Intent(c, ListViewActivity.class).putExtra("meridian.ListInfo", card.json.toString())
                    .putExtra("meridian.ListSection", sectionIndex)
                    .putExtra("meridian.ListTitle", ((ListGroup)card.sections.get(sectionIndex)).getTitle());
        }
        return i;
    }
}
