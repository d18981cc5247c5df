/*
 * Checks that ProgressOverlay.show and MessageView.show replace whatever overlay a container
 * already holds instead of stacking, so the list keeps its own content view plus just one overlay.
 */
package meridian.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import meridian.ids.IdResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Loading and message overlays laid over a list, as the list screens use them. */
@RunWith(RobolectricTestRunner.class)
public class ProgressOverlayTest {

    @Test
    public void aContainerHoldsOneProgressOrMessageOverlayAtATime() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout list = new FrameLayout(activity);
        list.addView(new View(activity));

        ProgressOverlay spinner = ProgressOverlay.show(list, ProgressOverlay.MODE_SPINNER);
        // In spinner mode the label is hidden.
        assertEquals(View.GONE, spinner.getLabel().getVisibility());
        ProgressOverlay text = ProgressOverlay.show(list, ProgressOverlay.MODE_TEXT, true);
        // The text overlay replaced the spinner: the container holds its content view and one
        // overlay at index 1.
        assertEquals(2, list.getChildCount());
        assertSame(text, list.getChildAt(1));
        // The extra true argument gives white label text.
        assertEquals(Color.WHITE, text.getLabel().getCurrentTextColor());

        MessageView.show(list, MessageView.STYLE_LIGHT, "Nothing found");
        MessageView.show(list, MessageView.STYLE_DARK, "Still nothing");
        // Each message view replaced the previous overlay, so index 1 holds the latest message.
        assertEquals(2, list.getChildCount());
        assertEquals("Still nothing", ((TextView) list.getChildAt(1).findViewById(IdResources.mr_label)).getText().toString());
    }
}
