/*
 * Builds a loading overlay from an inflated layout and attaches it to a container, after clearing
 * MessageView messages and any earlier overlay there. show positions the bezel that holds the
 * spinners and label, either centered or raised from the bottom, depending on the mode. It can
 * also give the bezel a background and the label a shadow, then returns the attached overlay so
 * the caller can reach the label through getLabel. removeExisting takes every overlay back out of
 * a container.
 */
package meridian.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import meridian.ids.DrawableResources;
import meridian.ids.IdResources;
import meridian.ids.LayoutResources;

/**
 * Loading indicator overlay that handles its own positioning inside a container.
 */
public class ProgressOverlay extends RelativeLayout {
	
	// The spinner shows only a large progress spinner at the center of the container.
	public static int MODE_SPINNER = 0;
	// Shows the label in white text.
	public static int MODE_TEXT = 1;
	// Shows the label in white text, anchored a quarter of the height above the bottom.
	public static int MODE_BOTTOM = 2;
	/**
	 * No branch in show checks this mode, so the layout keeps its inflated visibility and colors.
	 */
	public static int MODE_CUSTOM = 3;
	
	/**
	 * The constructor is private, so overlays are created only through show.
	 */
	private ProgressOverlay(Context context) {
		super(context, null);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(LayoutResources.mr_loading, this);
	}

	public static ProgressOverlay show(ViewGroup container, int mode){
		return show(container, mode, false); 
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static ProgressOverlay show(ViewGroup container, int mode, boolean showBezel){
		// A null container yields null, so callers must check the result.
		if (container == null) return null;

		// Make sure to clear any existing messages or loading indicators.
		MessageView.clearMessages(container);
		ProgressOverlay.removeExisting(container);
		
		ProgressOverlay result = new ProgressOverlay(container.getContext());
		LinearLayout bezel = (LinearLayout)result.findViewById(IdResources.mr_bezel);
		ProgressBar loadingLarge = (ProgressBar)result.findViewById(IdResources.mr_progressLarge);
		ProgressBar loadingSmall = (ProgressBar)result.findViewById(IdResources.mr_progressSmall);
		TextView label = (TextView)result.findViewById(IdResources.mr_label);
		
		// Starts from a copy of the bezel's inflated params, centered in the overlay with no
		// margins.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bezel.getLayoutParams());
		params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		params.setMargins(0, 0, 0, 0);
		
		if (mode == MODE_BOTTOM){
			// A value of 0 removes the top rule, and bottom alignment plus the margin below lifts
			// the bezel a quarter of the height up.
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			int bottomMargin;
			// A measured height of 1 or less means the container has not been measured yet, so the
			// display height is used instead; an 800-pixel display gives a 200-pixel margin.
			if (container.getMeasuredHeight() <= 1){
                final WindowManager w = (WindowManager) container.getContext().getSystemService(Context.WINDOW_SERVICE);
                // Display.getSize exists from API 13 on; older versions use the deprecated
                // getHeight.
                if (Build.VERSION.SDK_INT > 12) { 
                	Display d = w.getDefaultDisplay();
                    Point size = new Point();
                    d.getSize(size);
                    bottomMargin = Math.round(size.y * 0.25f);
                }
                else { 
                    Display d = w.getDefaultDisplay(); 
                    bottomMargin = Math.round(d.getHeight() * 0.25f);
                }
            }
            else{
				bottomMargin = Math.round(container.getMeasuredHeight() * 0.25f);
			}
			params.setMargins(0, 0, 0, bottomMargin);
		}

		bezel.setLayoutParams(params);
		if (showBezel){
			Drawable bezelDrawable = result.getResources().getDrawable(DrawableResources.mr_bezel);
			// setBackground exists from API 16 on; older versions use setBackgroundDrawable.
			if(Build.VERSION.SDK_INT < 16) {
				bezel.setBackgroundDrawable(bezelDrawable);
			}else {
				bezel.setBackground(bezelDrawable);
		    }
		}
		
		// MODE_CUSTOM matches neither branch.
		if (mode == MODE_TEXT || mode == MODE_BOTTOM){
			label.setTextColor(Color.WHITE);
		}
		else if (mode == MODE_SPINNER){
			// Spinner mode keeps only the large spinner visible.
			label.setVisibility(View.GONE);
			loadingSmall.setVisibility(View.GONE);
			loadingLarge.setVisibility(View.VISIBLE);
		}

		if (showBezel){
			// Adds a faint dark shadow 1 pixel below the text, only when the bezel is shown.
			label.setShadowLayer(.1f, 0, 1, Color.argb(128, 0, 0, 0));
		}
		container.addView(result);
		return result;
	}
	
	public TextView getLabel(){
		// The label is looked up afresh on each call.
		return (TextView)findViewById(IdResources.mr_label);
	}
	
	public static void removeExisting(ViewGroup container){
		if (container == null) return;
		
		for (int i = 0; i < container.getChildCount(); i++){
			// The class must match exactly, so subclasses of ProgressOverlay stay in place.
			if (container.getChildAt(i).getClass().equals(ProgressOverlay.class)){
				container.removeViewAt(i);
				// Steps back because the next child has shifted into index i after the removal.
				i--;
			}
		}
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void setViewBackground(Drawable view) {
		if(Build.VERSION.SDK_INT < 16) {
	        setBackgroundDrawable(view);
	    }
		else {
	        setBackground(view);
	    }
	}
}
