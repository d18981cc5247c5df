/*
 * Drives MeridianActivity under Robolectric through a long press on its SelectLocationButton.
 * First a press that is cancelled must bring up no dialog. Then a press held through three seconds
 * of idled main-looper time must bring up a prompt; its code field is filled and submitted, and
 * the toast that comes back is compared with the expected message.
 */
package meridian.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class WhitelistTest extends HostTestBase {

    @Test
    public void heldButtonAsksForACodeAndShowsTheServersAnswer() throws Exception {
        MeridianActivity activity = Robolectric.buildActivity(MeridianActivity.class).setup().get();
        SelectLocationButton button = find(activity.getWindow().getDecorView(), SelectLocationButton.class).get(0);
        // A press taken over by a scrolling parent is cancelled and brings up nothing.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        // Idling for the full hold time shows that the cancel stopped the hold; otherwise a prompt
        // would be showing by now and assertNull would fail.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(ShadowAlertDialog.getLatestDialog());
        // Holding the button for 3 s brings up the code prompt.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // No ACTION_UP follows, so the press is still down when the three seconds run out.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.app_id)).setText("harbor42");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The server's answer arrives asynchronously, so waitFor polls until some toast exists
        // before its text is read.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This device may now open the Harbor Hall preview.", ShadowToast.getTextOfLatestToast());
    }
}
