/*
 * A badge label that shows a search result's decorator text on a background chosen by the badge
 * type, or hides itself when there is none. setResult and applyResult both go through
 * setDecorator, which sets text, colour, background and visibility together. applyResult accepts a
 * null result and also cancels any pending DecoratorLoadTask through setDownloadTask.
 */
package meridian.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import meridian.app2.Badge;
import meridian.app2.SearchLinkItem;
import meridian.ids.DrawableResources;
import meridian.util.DebugFlags;

public class DecoratorView extends TextView {

	/**
	 * Black while pressed, light gray otherwise; used only for badge types outside 1 to 5.
	 */
	private static final ColorStateList textColors = new ColorStateList(
			new int[][] {
					new int[] { android.R.attr.state_pressed },
					new int[] {} 
			}, new int[] {
					Color.BLACK,
					Color.LTGRAY 
			});
	
	/**
	 * Holds at most one load task; replacing it cancels the previous one.
	 */
	private DecoratorLoadTask downloadTask;
	
	public DecoratorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(getTypeface(), Typeface.BOLD);
		// The shadow sits 1 px above the text.
		setShadowLayer(0.1f, 0.0f, -1.0f, 0x55000000);
		setTextSize(11f);  
		setText("Sample");
    setBackgroundResource(DrawableResources.mr_badge_normal);
	}
	
	/**
	 * A null badge makes the view INVISIBLE, so it still takes up layout space. Types 1 to 5 get
	 * white text on their own drawable. Any other type drops the background, switches to the
	 * pressed-state colours and adds one dp of top and bottom padding (density 2.0 gives 2 px).
	 */
	private void setDecorator(Badge badge) {
		if (badge != null) {
			setTextColor(Color.WHITE);
		  if (badge.type == 1) {
		  	setBackgroundResource(DrawableResources.mr_badge_normal);
		  } else if (badge.type == 2) {
		  	setBackgroundResource(DrawableResources.mr_badge_good);
		  } else if (badge.type == 3) {
		  	setBackgroundResource(DrawableResources.mr_badge_bad);
		  } else if (badge.type == 4) {
		  	setBackgroundResource(DrawableResources.mr_badge_promo);
		  } else if (badge.type == 5) {
		  	setBackgroundResource(DrawableResources.mr_badge_featured);
		  } else {
		  	setViewBackground(null);
		  	setTextColor(textColors);
		  	setPadding(0, (int)(DebugFlags.density * 1f), 0, (int)(DebugFlags.density * 1f));
		  }
			setText(badge.text);
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Passing null just cancels the current task and clears the slot.
	 */
	private void setDownloadTask(DecoratorLoadTask downloadTask) {
		if (this.downloadTask != null)
			this.downloadTask.cancel(true);
		this.downloadTask = downloadTask;
	}
	
  @SuppressLint("NewApi")
	private void setViewBackground(Drawable background) {
    // API levels below 16 lack setBackground, so the older call is used there.
    if (Build.VERSION.SDK_INT < 16) {
    	setBackgroundDrawable(background);
    } else {
    	setBackground(background);
    }
  }
  
	protected final void applyResult(SearchLinkItem result) {
    setDecorator(result != null ? result.decorator : null);
    setDownloadTask(null);
	}

	/**
	 * Expects a non-null result. A decoratorLink without a decorator leaves the badge invisible
	 * but still taking space; with neither, it is GONE.
	 */
	public void setResult(SearchLinkItem result) {
		if (result.decorator != null) {
			setDecorator(result.decorator);
		} else if (result.decoratorLink != null) {
			setDecorator(null);
		} else {
			setDecorator(null);
			setVisibility(View.GONE);
		}
	}

}
