/*
 * ArrayAdapter over SearchActivity's results list that draws each SearchItem in a ListItemView.
 * Hits and suggestions show an icon in the disclosure slot. Link items show a decorator and an
 * image, and start a ThumbnailLoader for their decorator link when no badge is loaded and no
 * loader is registered in the activity's thumbnailTasks map. Drawables of recycled image views are
 * kept under their URI so a row scrolled back into view can reuse them instead of loading again.
 */
package meridian.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import meridian.app2.SearchHit;
import meridian.app2.SearchItem;
import meridian.app2.SearchLinkItem;
import meridian.app2.SearchSuggestion;
import meridian.layout.ListItemView;
import meridian.view.DecoratorView;
import meridian.view.UriImageView;

final class SearchResultAdapter extends ArrayAdapter {
	final SearchActivity activity;
	/**
	 * Maps an image URI to a SoftReference of its Drawable; the garbage collector may clear these,
	 * so a lookup can yield null.
	 */
	private Map imageCache = new HashMap();


	public SearchResultAdapter(SearchActivity activity, Context context) {
		// The adapter wraps the activity's own results list, the same list getView reads by
		// position.
		super(context, 0, activity.results.results);
		this.activity = activity;
	}


	@Override
	public final View getView(int position, View v, ViewGroup parent) {
		final ViewGroup view;
		// Text colors are set only when a row is created; recycled rows already carry them.
		if (v == null) {
			view = new ListItemView(getContext());
			ListItemView listItem = (ListItemView) view;
			listItem.getTitle().setTextColor(SearchActivity.textColor);
			listItem.getSubTitle().setTextColor(SearchActivity.textColor);
		}
		else {
			view = (ViewGroup) v;
		}

		ListItemView itemview;

		final SearchItem item = (SearchItem) activity.results.results.get(position);

		TextView title;
		TextView subTitle;
		ImageView disclosure;
		DecoratorView decorator;
		UriImageView image;

		final ListItemView lv = (ListItemView)view;
		itemview = lv;

		image = itemview.getImage();
		title = itemview.getTitle();
		subTitle = itemview.getSubTitle();
		disclosure = itemview.getDisclosure();
		decorator = itemview.getDecorator();

		if (item instanceof SearchHit || item instanceof SearchSuggestion) {
			disclosure.setImageResource(item.getIconResource(true));
			image.setVisibility(View.GONE);
			disclosure.setVisibility(View.VISIBLE);
		    decorator.setVisibility(View.GONE);
        }
        else if (item instanceof SearchLinkItem) {
        	SearchLinkItem slot = (SearchLinkItem)item;
            image.setVisibility(View.VISIBLE);
            disclosure.setVisibility(View.GONE);

            System.out.println();

            decorator.setResult(slot);

            ThumbnailLoader thumbnailLoader = null;
            // thumbnailTasks is keyed by decorator link, so each link starts at most one loader
            // even when several rows share it, and a row whose decorator is already set starts
            // none.
            if (slot.decoratorLink != null) {
                thumbnailLoader = (ThumbnailLoader)this.activity.thumbnailTasks.get(slot.decoratorLink);
                if (thumbnailLoader == null && slot.decorator == null) {
                    thumbnailLoader = new ThumbnailLoader(this.activity);
                    this.activity.thumbnailTasks.put(slot.decoratorLink, thumbnailLoader);
                    thumbnailLoader.execute(new SearchLinkItem[]{slot});
                }
            }
            // keep the drawable currently shown so it can be reused when its uri comes back
            if(image.getImageUri() != null && image.getDrawable() != null){
            	this.imageCache.put(image.getImageUri(), new SoftReference(image.getDrawable()));
            }
            Drawable drawable = null;
            if (slot.image != null){
				// A missing or cleared reference leaves drawable null, and the image is then
				// loaded from its URI.
				final Object ref = this.imageCache.get(slot.image);
				if (ref != null){
	            	drawable = (Drawable) ((SoftReference)ref).get();
				}
            }
            if(drawable != null){
            	image.setSource(slot.image, drawable);
            }else{
            	image.setImageURI(slot.image);
            }
        }
        // An empty subtitle collapses its view; a null subtitle would throw here.
        if (item.subtitle.length() > 0) {
            subTitle.setVisibility(View.VISIBLE);
        } else {
            subTitle.setVisibility(View.GONE);
        }
        title.setText(item.getTitle());
        subTitle.setText(item.subtitle);
		return view;
	}
}
