/*
 * Shows a single message label, inflated from a layout, inside a ViewGroup. show removes every
 * MessageView child and any progress overlay before adding the new view, so one message from show
 * remains. STYLE_LIGHT makes the text white; other styles keep the layout's colour.
 */
package meridian.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import meridian.ids.IdResources;
import meridian.ids.LayoutResources;

public class MessageView extends RelativeLayout {

    public static int STYLE_LIGHT = 1;
    public static int STYLE_DARK = 2;

    private MessageView(Context context) {
        super(context, null);
        LayoutInflater.from(context).inflate(LayoutResources.mr_info, this);
    }

    public static void clearMessages(ViewGroup listView) {
        if (listView != null) {
            // Children shift left after a removal, so i is stepped back to re-check the same
            // index; adjacent messages at 2 and 3 are both removed.
            for (int i = 0; i < listView.getChildCount(); i++) {
                View v = listView.getChildAt(i);
                if (v.getClass().equals(MessageView.class)) {
                    listView.removeViewAt(i);
                    i--;
                }
            }
        }
    }

    public static void show(ViewGroup listView, int style, CharSequence message) {
        MessageView.clearMessages(listView);
        ProgressOverlay.removeExisting(listView);
        // listView must be non-null here, although clearMessages accepts null.
        MessageView newView = new MessageView(listView.getContext());
        TextView label = (TextView) newView.findViewById(IdResources.mr_label);
        label.setText(message);
        if (style == MessageView.STYLE_LIGHT) {
            label.setTextColor(0xffffffff);
        }
        listView.addView(newView);
    }

}
