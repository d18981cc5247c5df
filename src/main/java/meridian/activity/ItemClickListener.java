/*
 * Opens a new screen for a tapped row. A ContentLink goes through IntentFactory, and a ListGroup
 * opens a ListViewActivity on the same card at that group's section index.
 */
package meridian.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import meridian.app2.ContentLink;
import meridian.app2.ListGroup;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final ItemListFragment fragment;

    ItemClickListener(ItemListFragment itemListFragment) {
        fragment = itemListFragment;
    }

    public final void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        // Ignores a tap when the fragment is detached from its activity, or when the position lies
        // outside items, for example a stale position left after the list shrank.
        if(fragment.getActivity() == null || position < 0 || fragment.items.size() <= position) {
            return;
        }

        Intent intent = null;
        Object v = fragment.items.get(position);

        if(v.getClass().equals(ContentLink.class)) {
            ContentLink link = (ContentLink)v;
            intent = IntentFactory.intentForLink(fragment.getActivity(), link);
        } else if(v.getClass().equals(ListGroup.class)) {
            // Passes the group's section index, so the target screen locates the group in
            // the same card.
            intent = ListViewActivity.createIntent(fragment.getActivity(), fragment.card, fragment.card.sections.indexOf(v));
        }

        // An entry of any other class leaves the intent null, so the tap does nothing.
        if (intent != null)
            fragment.startActivity(intent);
    }
}
