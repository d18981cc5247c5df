/*
 * On each press, asks the touched ViewGroup's ancestors not to intercept the gesture. It then
 * feeds every event to the carousel's gesture detector and returns false so the view still handles
 * it.
 */
package meridian.app;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

final class CarouselTouchListener implements View.OnTouchListener
{
    final CarouselFragment carousel;

    CarouselTouchListener(CarouselFragment carouselfragment)
    {
        carousel = carouselfragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        if(motionevent.getAction() == MotionEvent.ACTION_DOWN && (view instanceof ViewGroup))
            ((ViewGroup)view).requestDisallowInterceptTouchEvent(true);
        carousel.gestureDetector.onTouchEvent(motionevent);
        return false;
    }
}
