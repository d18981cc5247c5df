/*
 * Shows images by URI, fetching http and https sources through the AppConfig utility with a cache
 * lookup first and leaving other schemes to ImageView's own loading. A failed load is retried up
 * to 5 times, each after 1000 ms, before the view gives up. Pending requests are cancelled when
 * the source changes or the view detaches, and a missing or recycled bitmap is requested again on
 * attach or draw.
 */
package meridian.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import meridian.app2.AppConfig;
import meridian.util.BitmapListener;

public class UriImageView extends ImageView implements BitmapListener {

    Uri imageUri;
    private BitmapFactory.Options bitmapOptions;
    private boolean loadFailed; // whether the image failed to load
    private boolean loading; // whether the image is loading
    /**
     * Consecutive failed loads; reset on success, on a new load and after giving up.
     */
    private int retryCount = 0;

    public UriImageView(Context context) {
        this(context, null, 0);
    }

    public UriImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UriImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loading = false;
    }

    /**
     * Shows a cached, unrecycled bitmap at once; otherwise resets the failure state and requests
     * the bitmap asynchronously with this view as listener.
     */
    void loadImage(Uri source) {
        Bitmap bitmap = AppConfig.getUtil(getContext()).getCachedBitmap(source);

        if (bitmap != null && !bitmap.isRecycled()) {
            showBitmap(bitmap);
        } else {
            retryCount = 0;
            loadFailed = false;
            loading = true;
            AppConfig.getUtil(getContext()).loadBitmap(source, this);
        }
    }

    @Override
    public final void onLoadFailed() {
        // Failures one to five each schedule a retry for the URI current at failure time; the
        // sixth, with retryCount already 5, marks the load failed.
        if (retryCount >= 5) {
            retryCount = 0;
            loadFailed = true;
            loading = false;
        } else {
            retryCount++;
            final Uri uri = imageUri;

            postDelayed(new ConditionalUriReload(this, uri), 1000);
        }
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    public void showBitmap(Bitmap bitmap) {
        retryCount = 0;
        loading = false;
        setImageBitmap(bitmap);
    }

    /**
     * Cancels the previous source's request and shows the placeholder without starting a load.
     */
    public final void setSource(Uri source, Drawable placeholder) {
        if (imageUri != null) {
            AppConfig.getUtil(getContext()).cancelImageRequest(imageUri);
        }
        imageUri = source;
        loading = false;
        setImageDrawable(placeholder);
    }

    public BitmapFactory.Options getBitmapOptions() {
        return bitmapOptions;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    @Override
    protected void onAttachedToWindow() {
        // Re-requests the image when a source is set but nothing is shown, such as after detaching
        // cancelled a load.
        if (imageUri != null && getDrawable() == null && getContext() instanceof Activity) {
            ((Activity) getContext()).runOnUiThread(new DeferredUriReload(this));
        }

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (imageUri != null) {
            AppConfig.getUtil(getContext()).cancelImageRequest(imageUri);
            loading = false;
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        // A drawable whose bitmap was recycled is cleared and the image requested again before
        // drawing.
        if (drawable != null && drawable instanceof BitmapDrawable &&
                ((BitmapDrawable) drawable).getBitmap().isRecycled()) {
            setImageDrawable(null);
            loadImage(imageUri);
        }

        super.onDraw(canvas);
    }

    public void setBitmapOptions(BitmapFactory.Options bitmapOptions) {
        this.bitmapOptions = bitmapOptions;
    }

    @Override
    public void setImageURI(Uri uri) {
        if (uri == null) {
            setImageDrawable(null);
            imageUri = null;
        } else if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            this.imageUri = uri;
            super.setImageURI(uri);
        } else if (!uri.equals(imageUri) || loadFailed || getDrawable() == null) {
            this.imageUri = uri;
            setImageDrawable(null);
            loadImage(uri);
        }
    }
}
