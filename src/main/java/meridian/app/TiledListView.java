/*
 * Scroll view holding one RelativeLayout that carries a 160 dp header at the top and an inbox
 * badge button in the top-right corner. Callers get the content layout to add their own place item
 * views and can later clear them again. The header shows the logo passed to setLogoURI, and
 * setImageURL stores an image address and requests a redraw when it changes. blur is a static
 * helper that returns a stack-blurred copy of a bitmap. A horizontal pass writes averaged channels
 * into scratch arrays, and a vertical pass over those arrays writes the final colours.
 */
package meridian.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import meridian.layout.LayoutHelper;
import meridian.view.BadgeButton;

public final class TiledListView extends ScrollView
{
    private RelativeLayout contentView;
    private TiledHeaderView header;
    private BadgeButton inbox;
    String imageUrl;

    public TiledListView(Context context)
    {
        super(context);
        LayoutHelper layouthelper = new LayoutHelper(context);
        contentView = new RelativeLayout(context);
        contentView.setLayoutParams(layouthelper.createFrameParams(LayoutHelper.matchParent(), LayoutHelper.matchParent()));
        inbox = new BadgeButton(context);
        RelativeLayout.LayoutParams layoutparams = layouthelper.createRelativeParams(LayoutHelper.wrapContent(), LayoutHelper.wrapContent());
        layoutparams = layouthelper.applyRelativeMargins(layoutparams, 0, 6, 6);
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        inbox.setLayoutParams(layoutparams);
        header = new TiledHeaderView(this, context);
        layoutparams = layouthelper.createRelativeParams(LayoutHelper.matchParent(), 160F);
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        header.setLayoutParams(layoutparams);
        contentView.addView(header);
        contentView.addView(inbox);
        addView(contentView);
    }

    // Stack blur with a radius of 5 on a mutable copy of the bitmap.
    static Bitmap blur(Bitmap bitmap)
    {
        // All work happens on a mutable copy; the input bitmap is left untouched.
        Bitmap blurred = bitmap.copy(bitmap.getConfig(), true);
        int width = blurred.getWidth();
        int height = blurred.getHeight();
        int[] pixels = new int[width * height];
        blurred.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthMax = width - 1;
        int heightMax = height - 1;
        int size = width * height;
        int[] reds = new int[size];
        int[] greens = new int[size];
        int[] blues = new int[size];
        // Caches clamped neighbour indices. The horizontal pass fills it on the first row, and the
        // vertical pass overwrites it with row offsets on the first column, so it is sized to the
        // larger side.
        int[] edges = new int[Math.max(width, height)];
        // The weights 1, 2, ..., 6, ..., 2, 1 over 11 taps add up to 36, so a weighted sum divided
        // by 36 is the average. The largest sum, 255 times 36 = 9180, stays inside the 9216-entry
        // table. For example, a sum of 3600 maps to 100.
        int[] divide = new int[9216];
        for(int i = 0; i < 9216; i++)
            divide[i] = i / 36;

        // Ring buffer of the 11 pixels in the window (radius 5 on each side plus the centre), one
        // RGB triple each.
        int[][] stack = new int[11][3];
        int rowStart = 0;
        int index = 0;
        for(int y = 0; y < height; y++)
        {
            int blueInSum = 0;
            int redInSum = 0;
            int blueOutSum = 0;
            int greenOutSum = 0;
            int redOutSum = 0;
            int blueSum = 0;
            int greenSum = 0;
            int redSum = 0;
            int greenInSum = 0;
            // Seeds the window for the row's first pixel. Positions left of the edge repeat the
            // first pixel, and the weight is 6 at the centre, falling to 1 at the ends. The centre
            // and left half go into the out sums; the right half goes into the in sums.
            for(int i = -5; i <= 5; i++)
            {
                int pixel = pixels[Math.min(widthMax, Math.max(i, 0)) + index];
                int[] entry = stack[i + 5];
                entry[0] = (0xff0000 & pixel) >> 16;
                entry[1] = (0xff00 & pixel) >> 8;
                entry[2] = pixel & 0xff;
                int weight = 6 - Math.abs(i);
                redSum += entry[0] * weight;
                greenSum += entry[1] * weight;
                blueSum += weight * entry[2];
                if(i > 0)
                {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else
                {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
            }

            // The pointer starts at the centre slot of the ring.
            int stackPointer = 5;
            for(int x = 0; x < width; x++)
            {
                reds[index] = divide[redSum];
                greens[index] = divide[greenSum];
                blues[index] = divide[blueSum];
                // Slides the window one pixel: it drops the out sum from the weighted sum and
                // removes the leftmost entry, then reuses that slot for the pixel entering on the
                // right.
                int red = redSum - redOutSum;
                int green = greenSum - greenOutSum;
                int blue = blueSum - blueOutSum;
                int[] entry = stack[(stackPointer - 5 + 11) % 11];
                int redOut = redOutSum - entry[0];
                int greenOut = greenOutSum - entry[1];
                int blueOut = blueOutSum - entry[2];
                if(y == 0)
                    edges[x] = Math.min(x + 5 + 1, widthMax);
                // The entering pixel is 6 to the right, clamped to the last column; for width 8 at
                // x 4 that is column 7.
                int pixel = pixels[edges[x] + rowStart];
                entry[0] = (0xff0000 & pixel) >> 16;
                entry[1] = (0xff00 & pixel) >> 8;
                entry[2] = pixel & 0xff;
                int redIn = redInSum + entry[0];
                int greenIn = greenInSum + entry[1];
                int blueIn = blueInSum + entry[2];
                redSum = red + redIn;
                greenSum = green + greenIn;
                blueSum = blue + blueIn;
                stackPointer++;
                stackPointer %= 11;
                // The new centre moves from the in half to the out half.
                int[] next = stack[stackPointer % 11];
                redOutSum = redOut + next[0];
                greenOutSum = greenOut + next[1];
                blueOutSum = blueOut + next[2];
                redInSum = redIn - next[0];
                greenInSum = greenIn - next[1];
                blueInSum = blueIn - next[2];
                index++;
            }

            rowStart += width;
        }

        // The vertical pass reads the horizontal results column by column and writes the blurred
        // colours back into pixels.
        for(int x = 0; x < width; x++)
        {
            int blueInSum = 0;
            int redInSum = 0;
            int blueOutSum = 0;
            int greenOutSum = 0;
            int redOutSum = 0;
            int blueSum = 0;
            int greenSum = 0;
            int redSum = 0;
            // Starts 5 rows above the column; negative offsets clamp to row 0, so the top pixels
            // repeat.
            int offset = width * -5;
            int greenInSum = 0;
            for(int i = -5; i <= 5; i++)
            {
                int source = Math.max(0, offset) + x;
                int[] entry = stack[i + 5];
                entry[0] = reds[source];
                entry[1] = greens[source];
                entry[2] = blues[source];
                int weight = 6 - Math.abs(i);
                redSum += reds[source] * weight;
                greenSum += greens[source] * weight;
                blueSum += blues[source] * weight;
                if(i > 0)
                {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else
                {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
                if(i < heightMax)
                    offset += width;
            }

            int stackPointer = 5;
            int target = x;
            for(int y = 0; y < height; y++)
            {
                // The mask keeps each pixel's original alpha byte and replaces only the colour
                // bytes.
                pixels[target] = ~0xffffff & pixels[target] | divide[redSum] << 16 | divide[greenSum] << 8 | divide[blueSum];
                int red = redSum - redOutSum;
                int green = greenSum - greenOutSum;
                int blue = blueSum - blueOutSum;
                int[] entry = stack[(stackPointer - 5 + 11) % 11];
                int redOut = redOutSum - entry[0];
                int greenOut = greenOutSum - entry[1];
                int blueOut = blueOutSum - entry[2];
                // Row offsets are computed on the first column and reused for the rest. For height
                // 10 at y 7, the entering row is 9, so the offset is 9 times width.
                if(x == 0)
                    edges[y] = Math.min(y + 6, heightMax) * width;
                int source = edges[y] + x;
                entry[0] = reds[source];
                entry[1] = greens[source];
                entry[2] = blues[source];
                int redIn = redInSum + entry[0];
                int greenIn = greenInSum + entry[1];
                int blueIn = blueInSum + entry[2];
                redSum = red + redIn;
                greenSum = green + greenIn;
                blueSum = blue + blueIn;
                stackPointer++;
                stackPointer %= 11;
                int[] next = stack[stackPointer];
                redOutSum = redOut + next[0];
                greenOutSum = greenOut + next[1];
                blueOutSum = blueOut + next[2];
                redInSum = redIn - next[0];
                greenInSum = greenIn - next[1];
                blueInSum = blueIn - next[2];
                target += width;
            }
        }

        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    public final void clearItems()
    {
        // Walk backwards so removing a child does not skip the next one.
        for(int i = contentView.getChildCount() - 1; i >= 0; i--)
        {
            View view = contentView.getChildAt(i);
            // Only PlaceItemView children are removed; the header and inbox stay.
            if(view instanceof PlaceItemView)
                contentView.removeView(view);
        }

    }

    public final RelativeLayout getContentView()
    {
        return contentView;
    }

    /**
     * Returns the TiledHeaderView typed as its RelativeLayout base.
     */
    public final RelativeLayout getHeaderView()
    {
        return header;
    }

    public final BadgeButton getInbox()
    {
        return inbox;
    }

    public final void setImageURL(String url)
    {
        // Redraws when the new or stored value is null, or when the two differ ignoring case, so
        // "A.png" after "a.png" changes nothing.
        if(url == null || imageUrl == null || !imageUrl.equalsIgnoreCase(url))
        {
            imageUrl = url;
            invalidate();
        }
    }

    /**
     * The logo is handed straight to the header view.
     */
    public final void setLogoURI(Uri uri)
    {
        header.setLogo(uri);
    }
}
