/*
 * Holds one tab's list URL, index and Card for TabbedListActivity. The second constructor takes
 * the second '/'-separated segment of a slot path as the page id and builds the list request from
 * it.
 */
package meridian.activity;

import meridian.app2.AppConfig;
import meridian.app2.Card;

final class ListTabInfo {
    final TabbedListActivity activity;
    public String listUrl;
    public int index;
    public Card list;

    public ListTabInfo(TabbedListActivity activity) {
        this.activity = activity;
    }

    public ListTabInfo(TabbedListActivity activity, String slotPath) {
        this.activity = activity;
        // With "x/42" the URL becomes list?id=<site id>&page_id=42. A path without '/' leaves
        // listUrl null.
        String[] pathArray = slotPath.split("/");
        if (pathArray.length > 1) {
            String listId = pathArray[1];
            this.listUrl = String.format("list?id=%s&page_id=%s", AppConfig.getInstance().site.id, listId);
        }
    }
}
