/*
 * A themed header bar that shows either a text title or a logo image with a tinted shadow copy,
 * plus search and overflow menu buttons, and creates tab views. The constructor inflates the
 * layout, swaps the logo ImageView for a UriImageView and hides both buttons. applyTheme stores
 * the tint, builds tinted header backgrounds and sets the shadow colour and offset. newTab lazily
 * builds tinted tab backgrounds from that tint and hands this header to each TabView. applyTheme
 * should run before newTab and setHasTabs, since until then tintColor is 0 and both header
 * backgrounds are null.
 */
package meridian.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import meridian.app2.AppConfig;
import meridian.app2.Tone;
import meridian.ids.DrawableResources;
import meridian.ids.IdResources;
import meridian.ids.LayoutResources;
import meridian.ids.StringIds;
import meridian.util.DebugFlags;

import java.io.File;

public class HeaderView extends LinearLayout {

  private TextView title;
  private ImageView titleImage;
  private ImageView titleShadowImage;
  private ImageButton searchButton;
  private ImageButton menuButton;

  private final int shadowLight;
  /**
   * Left package-visible along with the shadow, colour and tab background fields; newTab passes
   * this header to each TabView.
   */
  final int shadowDark;

  final int titleLight;

  float shadowRadius;
  float shadowOffset;

  int shadowColor;
  int textColor;
  private int tintColor;
  
  private Drawable tabsBackground;
  private Drawable noTabsBackground;
  private boolean hasTabs;
  
  Drawable normalBackground;
  Drawable selectedBackground;
  
  
	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Alpha 85 out of 255 is about one third opacity.
		shadowDark = Color.argb(85, 0, 0, 0);
		shadowLight = Color.argb(85, 255, 255, 255);

		// White at alpha 204, about 80% opacity.
		titleLight = Color.argb(204, 255, 255, 255);
		
		LayoutInflater
		  .from(context)
		  .inflate(LayoutResources.mr_header, this);

		title = (TextView) findViewById(IdResources.mr_title);

		titleImage = (ImageView) findViewById(IdResources.mr_image);
		
		RelativeLayout layout = (RelativeLayout)findViewById(IdResources.mr_header_layout);
		// getLayoutParams is typed as plain ViewGroup.LayoutParams, so only width and height carry
		// over, and vertical centering is then added.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(titleImage.getLayoutParams());
		lp.addRule(RelativeLayout.CENTER_VERTICAL);

		UriImageView uriImageView = new UriImageView(context);
		uriImageView.setContentDescription(context.getString(StringIds.mr_logo));
		layout.removeView(titleImage);
		layout.addView(uriImageView, lp);
		titleImage = uriImageView;		
		
		titleShadowImage = (ImageView) findViewById(IdResources.mr_imageShadow);

		searchButton = (ImageButton) findViewById(IdResources.mr_searchButton);

		menuButton = (ImageButton) findViewById(IdResources.mr_menuButton);
		
		// Both buttons start hidden until setMenuButtonCallback or setSearchButtonVisible is
		// called.
		menuButton.setVisibility(GONE);
		
		setSearchButtonVisible(false);
		
	}
	
  /**
   * Shows the logo instead of the text title; a null shadow hides the shadow view.
   */
  private void showImages(Drawable image, Drawable shadow) {
  	title.setVisibility(View.GONE);
  	titleImage.setImageDrawable(image);
  	titleImage.setVisibility(View.VISIBLE);
  	if (shadow != null) {
    	titleShadowImage.setImageDrawable(shadow);
    	titleShadowImage.setVisibility(View.VISIBLE);
  	} else {
    	titleShadowImage.setVisibility(View.GONE);
  	}
  }
  
  public final View newTab(Context context, CharSequence text) {
  	// Both tab backgrounds are cached together until applyTheme clears them.
  	if (normalBackground == null) {
  		normalBackground = new BitmapDrawable(getResources(), BitmapTinter.decodeTintedResource(getResources(), DrawableResources.mr_tab_normal, tintColor));
  		Bitmap background = BitmapFactory.decodeResource(getResources(), DrawableResources.mr_tab_selected);
  		// The nine-patch chunk is read before tinting so the tinted copy keeps the original
  		// stretch regions.
  		byte [] chunk = background.getNinePatchChunk();
  		Bitmap tinted = BitmapTinter.tintBitmap(background, tintColor);
      // The empty Rect gives the drawable zero padding.
      selectedBackground = new NinePatchDrawable(getResources(), tinted, chunk, new Rect(), null);
  	}
    return new TabView(this, context, text);
  }
	
  public final void applyTheme(int tintColor, int textColor, boolean forDarkBackground) {

  	this.tintColor = tintColor;
  	this.textColor = textColor;
  	tabsBackground = new BitmapDrawable(getResources(), BitmapTinter.decodeTintedResource(getResources(), DrawableResources.mr_header_background, tintColor));
  	noTabsBackground = new BitmapDrawable(getResources(), BitmapTinter.decodeTintedResource(getResources(), DrawableResources.mr_header_background_notabs, tintColor));
    setViewBackground(hasTabs ? tabsBackground : noTabsBackground);

		searchButton.setImageResource(forDarkBackground ? DrawableResources.mr_header_icon_search_light : DrawableResources.mr_header_icon_search_dark);
		menuButton.setImageResource(forDarkBackground ? DrawableResources.mr_action_overflow_light : DrawableResources.mr_action_overflow_dark);

		// The shadow is offset by one density-rounded pixel, upward on dark backgrounds and
		// downward on light ones. For example, density 1.5 rounds to 2, giving -2 on a dark
		// background.
		shadowOffset = (forDarkBackground ? -1f : 1f) * Math.round(DebugFlags.density);
		shadowColor = forDarkBackground ? shadowDark : shadowLight;
		shadowRadius = 0.1f;
		title.setTextColor(textColor);
		title.setShadowLayer(shadowRadius, 0.0f, shadowOffset, shadowColor);
    titleShadowImage.setColorFilter(shadowColor, PorterDuff.Mode.SRC_IN);
    // The padding is twice the offset, on the side opposite the shift: an offset of -2 gives 4 px
    // of bottom padding.
    if (shadowOffset < 0) {
      titleShadowImage.setPadding(0, 0, 0, - (int)shadowOffset * 2);
    } else {
      titleShadowImage.setPadding(0, (int)shadowOffset * 2, 0, 0);
    }

    // Clears the cached tab backgrounds so tabs created later use the new tint.
    normalBackground = null;
    selectedBackground = null;
  	
  }

  public ImageButton getMenuButton() { return menuButton; }
  
  /**
   * Swaps between the two backgrounds built by applyTheme.
   */
  public void setHasTabs(boolean hasTabs) { this.hasTabs = hasTabs; setViewBackground(hasTabs ? tabsBackground : noTabsBackground); }

  public void setMenuButtonCallback(final View.OnClickListener menuButtonClicked){
  	if (menuButtonClicked == null) {
  		menuButton.setVisibility(GONE);
  	} else {
    	menuButton.setVisibility(VISIBLE);
    	menuButton.setOnClickListener(menuButtonClicked);
  	}
  }

  public void setSearchButtonVisible(boolean isVisible){
  	searchButton.setVisibility(isVisible ? VISIBLE : GONE);
  }


  public void setTint(AppConfig app) {
		applyTheme(app.theme.primaryColor, app.theme.titleColor, app.theme.primaryTone == Tone.DARK);
  }

  public void setTitle(final Drawable image) {
  	showImages(image, null);
  }
  
  /**
   * Only hides the text and loads the URI; the visibility of the image and shadow views is left as
   * it was.
   */
  public void setTitle(Uri uri) {
  	title.setVisibility(GONE);
    titleImage.setImageURI(uri);
  }

  public void setTitle(File file) {
      
  	BitmapFactory.Options opts = new BitmapFactory.Options();
  	// Decodes at the device's own density.
  	opts.inDensity = DebugFlags.densityDpi;
    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
    
    // Example: at density 2 the limits are 400 by 72 px. An 800 by 100 bitmap gets scaleX 0.5 and
    // scaleY 0.72, so it is scaled by 0.5 to 400 by 50. Bitmaps already within the limits are left
    // unchanged.
    float maxWidth = DebugFlags.dpToPx(200);
    float maxHeight = DebugFlags.dpToPx(36);
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    
    // scale down only, keeping the aspect ratio
    float scaleX = maxWidth / width;
    float scaleY = maxHeight / height;
    float scale = Math.min(scaleX, scaleY);
    
    if (scale < 1) {
    	
  		Matrix matrix = new Matrix();
  		matrix.postScale(scale, scale);
  		Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
  		// Density 0 means no density is set, so the drawable does not rescale the already sized
  		// bitmap.
  		scaled.setDensity(0);
  		bitmap.recycle();
  		bitmap = scaled;
    	
    }
    
    // The same bitmap backs the shadow, which applyTheme's SRC_IN colour filter paints in the
    // shadow colour.
    showImages(new BitmapDrawable(getResources(), bitmap), new BitmapDrawable(getResources(), bitmap));

  }

  /**
   * A text title hides both the logo and its shadow.
   */
  public void setTitle(final String title){
  	titleImage.setVisibility(View.GONE);
  	titleShadowImage.setVisibility(View.GONE);
    this.title.setText(title);
    this.title.setVisibility(View.VISIBLE);
  }
  
  @SuppressLint("NewApi")
	public void setViewBackground(Drawable background) {
    if (Build.VERSION.SDK_INT < 16) {
    	setBackgroundDrawable(background);
    } else {
    	setBackground(background);
    }
  }

}
