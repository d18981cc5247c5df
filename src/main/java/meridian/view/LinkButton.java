/*
 * Button labelled from a string resource; a click opens link in a hosted browser through
 * LinkClickListener, and clicks do nothing while link is null.
 */
package meridian.view;

import android.content.Context;
import android.net.Uri;
import android.widget.Button;

public final class LinkButton extends Button {

    Uri link;

    public LinkButton(Context context, int labelId) {
        super(context);
        this.setText(labelId);
        this.link = null;
        this.setOnClickListener(new LinkClickListener(this));
    }

    public final void setLink(Uri link) {
        this.link = link;
    }

}
