/*
 * Parses a Card for an app key on a background thread and reports to the fragment on the UI
 * thread. A non-null result goes to onListLoaded with the key; null goes to onListFailed.
 */
package meridian.activity;

import android.os.AsyncTask;

import meridian.app2.Card;

final class LoadAppTask extends AsyncTask
{
    final ItemListFragment fragment;
    private String appKey;

    LoadAppTask(ItemListFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    protected final Object doInBackground(Object params[])
    {
        // The key is kept in a field because onPostExecute receives only the result, and it must
        // pass the key on.
        appKey = (String)params[0];
        return Card.parse(appKey);
    }

    protected final void onPostExecute(Object obj)
    {
        Card card = (Card)obj;
        if(card != null)
            ItemListFragment.onListLoaded(fragment, card, appKey);
        else
            ItemListFragment.onListFailed(fragment);
    }
}
