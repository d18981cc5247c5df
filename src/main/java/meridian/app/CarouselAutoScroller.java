/*
 * Moves the carousel pager one page forward, wrapping to page 0 from the last of items.size()
 * times 100 virtual pages, then reposts itself six seconds later.
 */
package meridian.app;

final class CarouselAutoScroller implements Runnable
{

    final CarouselFragment carousel;

    CarouselAutoScroller(CarouselFragment carouselfragment)
    {
        carousel = carouselfragment;
    }

    @Override
    public final void run()
    {
        int i = carousel.pager.getCurrentItem();
        int j;
        if(i >= carousel.items.size() * 100 - 1)
            j = 0;
        else
            j = i + 1;
        carousel.pager.setCurrentItem(j);
        carousel.handler.postDelayed(carousel.autoScrollRunnable, 6000L);
    }
}
