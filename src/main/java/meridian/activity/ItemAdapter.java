/*
 * Supplies the rows for the fragment's item list, using the fragment's own items list as the
 * backing data. Each entry becomes one of two row kinds. In a card that is not large, a ListGroup
 * becomes a LabelView header; every other entry becomes an ItemCellView. getView asks
 * getItemViewType for the kind, reuses the recycled view of that kind, and fills it according to
 * the card's style. Calendar cards reformat dates and show start–end times, and flight cards show
 * the start time as trailing text.
 */
package meridian.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Calendar;

import meridian.app2.CardStyle;
import meridian.app2.CellItem;
import meridian.app2.ContentLink;
import meridian.app2.ListGroup;
import meridian.util.DateUtil;
import meridian.view.ItemCellView;

final class ItemAdapter extends ArrayAdapter
{
    final ItemListFragment fragment;

    public ItemAdapter(ItemListFragment itemListFragment, Context ctx)
    {
        // The fragment's items list itself is passed in, so the adapter and the fragment read the
        // same entries; the resource and text-view ids of 0 go unused because getView builds every
        // row itself.
        super(ctx, 0, 0, itemListFragment.items);
        fragment = itemListFragment;
    }

    public final int getItemViewType(int position)
    {
        Object obj = fragment.items.get(position);
        int viewType;
        // The check compares exact classes, so only a ListGroup (not a subclass) in a card that is
        // not large gets header type 0; in a large card, groups render as ordinary cells.
        if(fragment.card.isLarge || !obj.getClass().equals(ListGroup.class))
            viewType = 1;
        else
            viewType = 0;
        return viewType;
    }

    public final View getView(int index, View convertView, ViewGroup parent)
    {
        int itemType = getItemViewType(index);
        Object obj = fragment.items.get(index);
        View view;
        if(itemType == 0)
        {
            // ListView hands back only views of the same type, so a non-null convertView here is
            // always a LabelView.
            if ((convertView == null))
                convertView = new LabelView(fragment, getContext());
            String s;
            // In calendar cards a group's title holds a date string, which is parsed and
            // reformatted as a header date.
            if(fragment.card.getStyle().equals(CardStyle.CALENDAR))
                s = ItemListFragment.formatHeaderDate(DateUtil.toCalendar(((CellItem)obj).getTitle()));
            else
                s = ((CellItem)obj).getTitle();

            ((LabelView)convertView).text = s;
            view = convertView;
        } else
        if(itemType == 1)
        {
            if (convertView == null)
                convertView = new ItemCellView(getContext());

            ((ItemCellView)convertView).reset();
            ((ItemCellView)convertView).setItem((CellItem) obj);
            ((ItemCellView)convertView).setStyle(fragment.card.getStyle());
            ((ItemCellView)convertView).showImage = fragment.card.imageCompletion >= 0.9;
            if (fragment.card.getStyle().equals(CardStyle.CALENDAR))
            {
                if(obj.getClass().equals(ContentLink.class)){
                    ContentLink contentLink = (ContentLink)obj;
                    String start = contentLink.data.optString("dtstart");
                    String end = contentLink.data.optString("dtend");
                    Calendar startCalendar = DateUtil.toCalendar(start);
                    String startTime = ItemListFragment.formatTime(startCalendar);
                    // optString returns an empty string when dtend is absent, so an event without
                    // an end shows only its start time instead of the "start - end" form.
                    if (end.length() > 0)
                    {
                        Calendar endCalendar = DateUtil.toCalendar(end);
                        String endTime = ItemListFragment.formatTime(endCalendar);
                        ((ItemCellView)convertView).subtitle = String.format("%s - %s", startTime, endTime);
                    } else
                    {
                        ((ItemCellView)convertView).subtitle = startTime;
                    }
                }

            } else
            if(fragment.card.getStyle().equals(CardStyle.FLIGHTS) && obj.getClass().equals(ContentLink.class)){
                ContentLink link = (ContentLink)obj;
                ((ItemCellView)convertView).trailingText = ItemListFragment.formatTime(DateUtil.toCalendar(link.data.optString("dtstart")));
            }
            view = convertView;
        } else
        {
            view = convertView;
        }
        return view;
    }

    public final int getViewTypeCount()
    {
        // Must stay equal to the number of distinct values getItemViewType returns (0 and 1), so
        // that headers and cells are recycled in separate pools.
        return 2;
    }
}
