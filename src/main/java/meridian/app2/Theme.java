/*
 * Holds one app's visual theme: primary, secondary and title colors, light or dark tones, and a
 * logo, read either from a JSON object or from an XML element, or set to built-in defaults by
 * getInstance. Each constructor fills the colors first and then calls initPaints, which builds the
 * shared paints and bitmaps from secondaryColor and innerTone. Most drawable getters decode a
 * bundled resource, tint it with secondaryColor or primaryColor on first call and cache the result
 * in a field. All resource access goes through getContext, which can find a context lazily when
 * none was stored.
 */
package meridian.app2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.StateSet;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meridian.ids.DrawableResources;
import meridian.util.BitmapListener;
import meridian.util.ColorUtil;
import meridian.util.DebugFlags;
import meridian.util.JsonUtils;
import meridian.util.RectUtils;
import meridian.util.XmlUtil;
import meridian.view.BitmapTinter;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class Theme {
    /**
     * Color values from the XML constructor's "color" children, keyed by their "key" attribute;
     * only that constructor fills it.
     */
    final Map colorMap = new HashMap();
    /**
     * File paths from the XML "image" children; getLogoFile reads the "logo" entry from it.
     */
    final Map imageMap = new HashMap();
    /**
     * Always stored as the application context, so the theme does not hold on to an activity;
     * getContext fills it later if it is null.
     */
    private Context context;
    private Drawable listHeaderDrawable;
    private Drawable barBackgroundDrawable;
    private Drawable directionsIconDrawable;
    private Drawable phoneIconDrawable;
    public Bitmap selectedItemBitmap;
    private Drawable segmentLeftDrawable;
    private Drawable segmentLeftSelectedDrawable;
    private Drawable segmentRightDrawable;
    private Drawable segmentRightSelectedDrawable;
    private Drawable segmentCenterDrawable;
    private Drawable segmentCenterSelectedDrawable;
    /**
     * Source JSON; stays null for the XML and default themes, which makes useTextProgress return
     * false.
     */
    public JSONObject json;
    public int titleColor;
    public Tone primaryTone;
    public Tone innerTone;
    public int primaryColor;
    public int secondaryColor;
    public String imageUrl;
    public String logoUrl;
    private Drawable pageTextureDrawable;
    private Paint textPaint;
    public Paint whitePaint;
    public Bitmap disclosureBitmap;
    public Paint headerPaint;
    public Paint tintPaint;
    /**
     * Shared theme built on the first getInstance call and kept for the life of the process.
     */
    private static Theme instance;
    /**
     * Shared by every Theme's drawBanner and created on the first call; only its color changes per
     * call.
     */
    private static Paint fillPaint;
    private static Paint shadowPaint;
    private Bitmap defaultLogoBitmap;
    
    /**
     * Leaves every field unset; getInstance fills the colors and tones itself before calling
     * initPaints.
     */
    public Theme() {
    }
    
    /**
     * primary_color and secondary_color must be strings Color.parseColor accepts; title_color is
     * optional and defaults to white.
     */
    public Theme(Context context, JSONObject json) {
        this.context = context.getApplicationContext();
        this.json = json;
        this.primaryColor = Color.parseColor(json.optString("primary_color"));
        this.secondaryColor = Color.parseColor(json.optString("secondary_color"));
        if (json.optString("title_color").length() > 0)
            this.titleColor = Color.parseColor(json.optString("title_color"));
        else
            this.titleColor = Color.WHITE;
        // A fully transparent black primary color parses to 0, so only then does outer_style pick
        // the tone.
        if (this.primaryColor != 0) {
            int sum = Color.red(this.primaryColor) + Color.green(this.primaryColor) + Color.blue(this.primaryColor);
            // sum / 3 is integer division before the float conversion, e.g. (200, 200, 150) gives
            // 550 / 3 = 183, and 183 / 255 is about 0.72, above 0.65, so the tone is LIGHT.
            float average = sum / 3;
            this.primaryTone = average / 255 > 0.65 ? Tone.LIGHT : Tone.DARK;
        } else if (json.optString("outer_style").equals("dark")) {
            this.primaryTone = Tone.DARK;
        } else {
            this.primaryTone = Tone.LIGHT;
        }
        // Any inner_style other than "dark", including a missing one, gives LIGHT.
        this.innerTone = json.optString("inner_style").equals("dark") ? Tone.DARK : Tone.LIGHT;
        this.imageUrl = json.optString("image_url");
        this.logoUrl = json.optString("logo_url");
        initPaints();
    }
    
    /**
     * Reads only direct children named "color" or "image"; a later duplicate key replaces the
     * earlier one in the map.
     */
    public Theme(Context context, Element element) {
        this.context = context.getApplicationContext();
        List children = XmlUtil.getChildElements(element);
        for (Object child : children) {
            if (((Element) child).getNodeName().equals("color")) {
                colorMap.put(((Element) child).getAttribute("key"), Color.parseColor(((Element) child).getAttribute("value")));
            } else if (((Element) child).getNodeName().equals("image")) {
                imageMap.put(((Element) child).getAttribute("key"), ((Element) child).getAttribute("path"));
            }
        }
        // Primary color falls back from "primary" to "header_background_tint" to gray, and the
        // secondary color then defaults to the primary.
        if (colorMap.containsKey("primary")) {
            this.primaryColor = (Integer) colorMap.get("primary");
        } else if (colorMap.containsKey("header_background_tint")) {
            this.primaryColor = (Integer) colorMap.get("header_background_tint");
        } else {
            this.primaryColor = Color.GRAY;
        }
        // If the primary color is 0, primaryTone stays null here.
        if (this.primaryColor != 0) {
            int sum = Color.red(this.primaryColor) + Color.green(this.primaryColor) + Color.blue(this.primaryColor);
            float average = sum / 3;
            this.primaryTone = average / 255 > 0.65 ? Tone.LIGHT : Tone.DARK;
        }
        if (colorMap.containsKey("secondary")) {
            this.secondaryColor = (Integer) colorMap.get("secondary");
        } else {
            this.secondaryColor = this.primaryColor;
        }
        if (colorMap.containsKey("titles")) {
            this.titleColor = (Integer) colorMap.get("titles");
        } else if (colorMap.containsKey("header_title")) {
            this.titleColor = (Integer) colorMap.get("header_title");
        } else {
            this.titleColor = Color.WHITE;
        }
        // innerTone is never set by this constructor, so it stays null and initPaints and isDark
        // treat the theme as light.
        initPaints();
    }

    /**
     * Paints the resource through a SRC_ATOP color filter, so every opaque pixel takes the given
     * color and the original alpha is kept, giving a one-color silhouette; the decoded original is
     * recycled and only the copy is returned.
     */
    private Bitmap tintBitmap(int drawable, int color) {
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), drawable);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        bitmap.recycle();
        return newBitmap;
    }
    
    /**
     * Icon that shows in primaryColor normally and turns white while pressed.
     */
    private Drawable stateDrawable(int res) {
        Bitmap bitmap = tintBitmap(res, primaryColor);
        Bitmap highlightedBitmap = tintBitmap(res, Color.WHITE);
        Drawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
        Drawable highlightedDrawable = new BitmapDrawable(getContext().getResources(), highlightedBitmap);
        
        StateListDrawable stateList = new StateListDrawable();
        stateList.addState(new int[] { android.R.attr.state_pressed }, highlightedDrawable);
        // StateListDrawable uses the first state that matches, and WILD_CARD matches everything,
        // so it must be added after the pressed state.
        stateList.addState(StateSet.WILD_CARD, drawable);
        
        return stateList;
    }
    
    /**
     * Builds the fallback theme with the same gray-blue for primary and secondary, a dark outer
     * tone and a light inner tone.
     */
    public static Theme getInstance(Context context) {
        if (instance == null) {
            instance = new Theme();
            instance.context = context.getApplicationContext();
            instance.primaryColor = Color.parseColor("#596C7C");
            instance.secondaryColor = Color.parseColor("#596C7C");
            instance.innerTone = Tone.LIGHT;
            instance.primaryTone = Tone.DARK;
        }
        // Runs on every call, not only the first, so each call rebuilds the paints and re-decodes
        // the bitmaps of the shared instance.
        instance.initPaints();
        return instance;
    }
    
    /**
     * Plain tinted copy of a resource; unlike ninePatchDrawable it keeps no stretch data.
     */
    private Drawable tintDrawable(int resource, int color) {
        Bitmap original = BitmapFactory.decodeResource(getContext().getResources(), resource);
        Bitmap tinted = BitmapTinter.tintBitmap(original, color);
        return new BitmapDrawable(getContext().getResources(), tinted);
    }
    
    private Drawable ninePatchDrawable(int resource, int color) {
        Bitmap original = BitmapFactory.decodeResource(getContext().getResources(), resource);
        // The nine-patch chunk is read from the decoded original and handed to the
        // NinePatchDrawable with the tinted bitmap, so the tinted copy still stretches along the
        // resource's patch lines.
        byte[] chunk = original.getNinePatchChunk();
        Bitmap tinted = BitmapTinter.tintBitmap(original, color);
        return new NinePatchDrawable(getContext().getResources(), tinted, chunk, new Rect(), null);
    }
    
    /**
     * Composites backgroundColor over foregroundColor with the standard over operator, using
     * premultiplied sums divided by the resulting alpha.
     */
    private static int blendColors(int backgroundColor, int foregroundColor) {
        float backgroundAlpha = (backgroundColor >>> 24) / 255.0f;
        float foregroundAlpha = (foregroundColor >>> 24) / 255.0f;
        // If both colors are fully transparent, alpha is 0 and the float division below gives NaN,
        // which casts to 0 for each channel.
        float alpha = backgroundAlpha + (1 - backgroundAlpha) * foregroundAlpha;
        int[] channels = new int[4];
        channels[3] = (int) (alpha * 255.0f);
        // i = 0, 1, 2 shifts by 16, 8 and 0 bits for red, green and blue; index 3 holds alpha.
        for (int i = 0; i < 3; i++) {
            int backgroundChannel = (backgroundColor >> (16 - i * 8)) & 0xff;
            int foregroundChannel = (foregroundColor >> (16 - i * 8)) & 0xff;
            channels[i] = (int) (((backgroundChannel * backgroundAlpha) + (foregroundChannel * foregroundAlpha
                    * (1 - backgroundAlpha)))
                    / alpha);
        }
        return Color.argb(channels[3], channels[0], channels[1], channels[2]);
    }
    
    /**
     * Replaces the top byte with alpha; the mask keeps only its low 8 bits, so 178 becomes 0xB2
     * and 256 would become 0.
     */
    private static int withAlpha(int color, int alpha) {
        return (color & 0xffffff) | ((alpha << 24) & 0xff000000);
    }
    
    /**
     * Looks for a context in the stored field, then AppConfig's instance, then a static
     * getInstance on meridian.app.AutoLaunchActivity found by reflection, and caches whichever
     * succeeds; it returns null if none does.
     */
    private Context getContext() {
        Context c = null;
        if (context != null) {
            c = context;
        } else {
            context = AppConfig.getInstance().context;
            if (context != null) {
                c = context;
            } else {
                try {
                    // Any reflection failure, such as the class or method being absent, is printed
                    // and leaves the result null.
                    Class klass = Class.forName("meridian.app.AutoLaunchActivity");
                    Object o = klass.getDeclaredMethod("getInstance").invoke(null);
                    context = (Context) klass.getMethod("getApplicationContext").invoke(o);
                    c = context;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return c;
    }
    
    /**
     * Rebuilds headerPaint, tintPaint, whitePaint, selectedItemBitmap and disclosureBitmap from
     * innerTone and secondaryColor, so it must run after those are set.
     */
    private void initPaints() {
        boolean backgroundIsDark = innerTone == Tone.DARK;
        headerPaint = new Paint();
        if (backgroundIsDark) {
            headerPaint.setColor(secondaryColor);
            // On a dark inner tone the header uses the secondary color darkened by a 153/255
            // (about 60%) black overlay.
            int tint = Color.argb(153, 0, 0, 0);
            headerPaint.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP));
        } else {
            headerPaint.setColor(Color.WHITE);
            // On a light inner tone the header is white with a faint 13/255 (about 5%) wash of the
            // secondary color.
            int tint = Color.argb(13, Color.red(secondaryColor), Color.green(secondaryColor),
                    Color.blue(secondaryColor));
            headerPaint.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP));
        }
        
        selectedItemBitmap = BitmapTinter.tintBitmap(BitmapFactory.decodeResource(getContext().getResources(), DrawableResources.mr_list_item_selected), secondaryColor);
        
        disclosureBitmap = BitmapFactory.decodeResource(getContext().getResources(), DrawableResources.mr_disclosure_indicator);
        
        tintPaint = new Paint();
        whitePaint = new Paint();
        // tintPaint turns drawn bitmaps white on dark backgrounds and secondary-colored on light
        // ones, while whitePaint always turns them white.
        if (backgroundIsDark) {
            tintPaint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
        } else {
            tintPaint.setColorFilter(new PorterDuffColorFilter(secondaryColor, PorterDuff.Mode.SRC_ATOP));
        }
        whitePaint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
    }
    
    /**
     * Segment drawables are built once with the secondaryColor current at the first call, and
     * later color changes do not reach the cached copies.
     */
    public final Drawable getSegmentLeftDrawable() {
        if (segmentLeftDrawable == null) {
            segmentLeftDrawable = ninePatchDrawable(DrawableResources.mr_segment_left, secondaryColor);
        }
        return segmentLeftDrawable;
    }
    
    /**
     * Draws a rounded banner inset 5 px inside rect, with a shadow 3 px below it and the logo
     * centered on top.
     */
    public final void drawBanner(Canvas canvas, RectF rect, BitmapListener listener) {
        RectF bannerRect = new RectF(rect);
        bannerRect.inset(5, 5);
        // The logo box is 60% of the height and the corner radius is height / 13, both rounded; a
        // 130 px rect gives a 78 px logo and a radius of 10.
        float logoSize = Math.round(rect.height() * 0.6f);
        float cornerRadius = Math.round(rect.height() / 13);
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            shadowPaint = new Paint();
            shadowPaint.setColor(ColorUtil.gray(0f, 0.1f));
        }
        // The shadow is drawn first, so the filled banner covers it except for a 3 px strip along
        // the bottom edge.
        RectF targetShadow = new RectF(bannerRect);
        targetShadow.offset(0, 3);
        canvas.drawRoundRect(targetShadow, cornerRadius, cornerRadius, shadowPaint);
        fillPaint.setColor(getPrimaryColor());
        canvas.drawRoundRect(bannerRect, cornerRadius, cornerRadius, fillPaint);
        boolean useDefaultLogo = true;
        // A cached logo is scaled against a logoSize square and centered in bannerRect; an
        // uncached one is requested with the caller's listener and the default logo is drawn for
        // this pass.
        if (logoUrl != null && logoUrl.length() > 0) {
            Uri logoUri = Uri.parse(logoUrl);
            Bitmap logoBitmap = AppConfig.getUtil(getContext()).getCachedBitmap(logoUri);
            if (logoBitmap != null) {
                useDefaultLogo = false;
                
                RectF logoRect = new RectF(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight());
                RectF logoTargetSize = new RectF(0, 0, logoSize, logoSize);
                RectUtils.scaleToFit(logoRect, logoTargetSize);
                canvas.drawBitmap(logoBitmap, null, RectUtils.centeredRect(bannerRect, logoRect.width(), logoRect.height()), null);
            } else {
                AppConfig.getUtil(getContext()).loadBitmap(logoUri, listener);
            }
        }
        if (useDefaultLogo) {
            if (defaultLogoBitmap == null)
                defaultLogoBitmap = BitmapFactory.decodeResource(getContext().getResources(), DrawableResources.mr_default_place_logo);
            // The default logo keeps its pixel size and is centered on the shadow rect, 3 px lower
            // than the banner's center.
            canvas.drawBitmap(defaultLogoBitmap, null, RectUtils.centeredRect(targetShadow, defaultLogoBitmap.getWidth(), defaultLogoBitmap.getHeight()), null);
        }
    }
    
    public final Drawable getSegmentLeftSelectedDrawable() {
        if (segmentLeftSelectedDrawable == null) {
            segmentLeftSelectedDrawable = ninePatchDrawable(DrawableResources.mr_segment_left_selected,
                    secondaryColor);
        }
        return segmentLeftSelectedDrawable;
    }
    
    public final Drawable getSegmentRightDrawable() {
        if (segmentRightDrawable == null) {
            segmentRightDrawable = ninePatchDrawable(DrawableResources.mr_segment_right, secondaryColor);
        }
        return segmentRightDrawable;
    }
    
    public final Drawable getSegmentRightSelectedDrawable() {
        if (segmentRightSelectedDrawable == null) {
            segmentRightSelectedDrawable = ninePatchDrawable(DrawableResources.mr_segment_right_selected,
                    secondaryColor);
        }
        return segmentRightSelectedDrawable;
    }
    
    public final Drawable getSegmentCenterDrawable() {
        if (segmentCenterDrawable == null) {
            segmentCenterDrawable = ninePatchDrawable(DrawableResources.mr_segment_center, secondaryColor);
        }
        return segmentCenterDrawable;
    }
    
    /**
     * Two themes are equal when JsonUtils finds their JSON equal; other classes, null and JSON
     * errors fall back to identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o.getClass().equals(Theme.class))
            try {
                return JsonUtils.jsonEquals(json, ((Theme) o).json);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        return super.equals(o);
    }
    
    public final Drawable getSegmentCenterSelectedDrawable() {
        if (segmentCenterSelectedDrawable == null) {
            segmentCenterSelectedDrawable = ninePatchDrawable(DrawableResources.mr_segment_center_selected,
                    secondaryColor);
        }
        return segmentCenterSelectedDrawable;
    }
    
    public final Drawable getListHeaderDrawable() {
        if (listHeaderDrawable == null) {
            listHeaderDrawable = tintDrawable(DrawableResources.mr_list_header, secondaryColor);
            ((BitmapDrawable) listHeaderDrawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        return listHeaderDrawable;
    }
    
    public final Drawable getBarBackgroundDrawable() {
        if (barBackgroundDrawable == null) {
            barBackgroundDrawable = tintDrawable(DrawableResources.mr_bar_background, secondaryColor);
        }
        return barBackgroundDrawable;
    }
    
    /**
     * Both cell icons use stateDrawable, so they follow primaryColor rather than secondaryColor.
     */
    public final Drawable getDirectionsIconDrawable() {
        if (directionsIconDrawable == null) {
            directionsIconDrawable = stateDrawable(DrawableResources.mr_cell_icon_directions);
        }
        return directionsIconDrawable;
    }
    
    public final Drawable getPhoneIconDrawable() {
        if (phoneIconDrawable == null) {
            phoneIconDrawable = stateDrawable(DrawableResources.mr_cell_icon_phone);
        }
        return phoneIconDrawable;
    }
    
    public final Paint getTextPaint() {
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setStyle(Paint.Style.FILL);
            // 15 is scaled by the screen density, so on a density of 2 the text is 30 px.
            textPaint.setTextSize(15 * DebugFlags.density);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setColor(Color.WHITE);
            textPaint.setShadowLayer(1, 0, 1, Color.argb(127, 0, 0, 0));
        }
        return textPaint;
    }
    
    /**
     * Dark only when innerTone is DARK; a null innerTone counts as light.
     */
    public final boolean isDark() {
        return innerTone == Tone.DARK;
    }
    
    /**
     * Returns null when no "logo" image was read or AppConfig has no instance.
     */
    public final File getLogoFile() {
        File logoFile = null;
        String fileName = (String) imageMap.get("logo");
        if (fileName != null) {
            AppConfig config = AppConfig.getInstance();
            if (config != null) {
                File baseFile = config.getFile(fileName);
                // On high-density screens prefer an "@2x" variant next to the file when it exists
                if (DebugFlags.density > 1) {
                    File parentFile = baseFile.getParentFile();
                    String baseName;
                    if (baseFile == null) {
                        baseName = null;
                    } else {
                        String name = baseFile.getName();
                        int dotIndex = name.lastIndexOf(".");
                        baseName = dotIndex >= 0 ? name.substring(0, dotIndex) : name;
                    }
                    String extension;
                    if (baseFile == null) {
                        extension = null;
                    } else {
                        String name = baseFile.getName();
                        int dotIndex = name.lastIndexOf(".");
                        extension = dotIndex >= 0 ? name.substring(dotIndex) : "";
                    }
                    logoFile = new File(parentFile, baseName + "@2x" + extension);
                    if (logoFile.exists()) {
                        return logoFile;
                    }
                }
                // Reached when density is 1 or less or no @2x file exists, so the plain file is
                // used.
                logoFile = baseFile;
            }
        }
        return logoFile;
    }
    
    /**
     * The texture resource depends on innerTone and is drawn over a solid secondaryColor fill, so
     * its transparent parts show the theme color; the result repeats in both directions.
     */
    public final Drawable getPageTextureDrawable() {
        if (pageTextureDrawable == null) {
            int textureResource = innerTone == Tone.DARK ? DrawableResources.mr_page_texture_dark
                    : DrawableResources.mr_page_texture_light;
            BitmapDrawable textureDrawable = (BitmapDrawable) getContext().getResources().getDrawable(
                    textureResource);
            Bitmap pageBitmap = Bitmap.createBitmap(textureDrawable.getIntrinsicWidth(), textureDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(pageBitmap);
            canvas.drawColor(secondaryColor);
            canvas.drawBitmap(textureDrawable.getBitmap(), 0, 0, null);
            pageTextureDrawable = new BitmapDrawable(getContext().getResources(), pageBitmap);
            ((BitmapDrawable) pageTextureDrawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        return pageTextureDrawable;
    }
    
    public final int getPrimaryColor() {
        return primaryColor;
    }

    /** Progress shown as text rather than the custom spinner, when the theme JSON asks for it. */
    public final boolean useTextProgress() {
        return json != null && json.optBoolean("text_progress");
    }
    
    /**
     * Blends the secondary color at a fixed alpha over a near-black or near-white base; on light
     * themes alpha 51 (0.2) over 0xf5 gives channel = c × 0.2 + 245 × 0.8, so a channel of 0
     * becomes 196.
     */
    public final int getBackgroundColor() {
        int color = secondaryColor;
        if (isDark()) {
            return blendColors(withAlpha(color, 178), 0xff1a1a1a);
        } else {
            return blendColors(withAlpha(color, 51), 0xfff5f5f5);
        }
    }
}
