/*
 * Gesture listener for the carousel. A fling stops auto-scrolling before normal fling handling. A
 * confirmed single tap opens the place on the current page through the fragment's listener. Both
 * handlers return false.
 */
package meridian.app;

import android.view.GestureDetector;
import android.view.MotionEvent;

import meridian.app2.Site;

final class CarouselGestureListener extends GestureDetector.SimpleOnGestureListener
{

    final CarouselFragment carousel;

    CarouselGestureListener(CarouselFragment carouselfragment)
    {
        carousel = carouselfragment;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        carousel.stopAutoScroll();
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionevent)
    {
        // Modulo maps the virtual page back to a place index; with no places there is nothing to open.
        if (carousel.items.isEmpty())
            return false;
        // With 3 places, virtual page 7 gives index 1.
        int i = carousel.pager.getCurrentItem() % carousel.items.size();
        Site place = (Site)carousel.items.get(i);
        carousel.listener.onDetailRequested(place);
        return false;
    }
}
