package meridian.app;

import android.view.MotionEvent;
import android.view.View;

/**
 * Schedules the delayed action on press and cancels it on release
 */
final class PressRepeatTouchListener implements View.OnTouchListener
{
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Held for 3 seconds before whitelistPromptRunnable runs; release or cancel removes it.
            activity.handler.postDelayed(activity.whitelistPromptRunnable, 3000);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            activity.handler.removeCallbacks(activity.whitelistPromptRunnable);
        }
        // Returns false so the view still gets normal click handling.
        return false;
    }

    PressRepeatTouchListener(MeridianActivity activity) {
        this.activity = activity;
    }

    final MeridianActivity activity;
}
