/*
 * An image button that holds a ContentLink. setListItem ignores items without an image URL and
 * reloads the image only when the URL differs from the current one.
 */
package meridian.app;

import android.content.Context;
import android.net.Uri;

import meridian.app2.ContentLink;
import meridian.view.UriImageButton;

public final class PromoView extends UriImageButton
{
    public PromoView(final FeaturedLayout parent, final Context context)
    {
        super(context);
        this.parent = parent;
    }

    public ContentLink getListItem()
    {
        return this.listItem;
    }

    public void setListItem(final ContentLink item)
    {
        if (item.imageUrl != null)
        {
            // The same URL keeps the loaded image but still replaces the item. A stored item
            // always has a non-null imageUrl, so the equals call cannot hit null.
            if (this.listItem == null || !this.listItem.imageUrl.equals(item.imageUrl))
                this.setImageURI(Uri.parse(item.imageUrl));

            this.listItem = item;
        }
    }

    private ContentLink listItem;
    final FeaturedLayout parent;
}
