package meridian.app;

import android.view.View;
import android.view.ViewGroup;

import meridian.app2.Site;

/**
 * Pager adapter that repeats the place list 100 times to give the look of endless scrolling.
 */
final class CarouselPagerAdapter extends android.support.v4.view.aa
{

    final CarouselFragment carousel;

    private CarouselPagerAdapter(CarouselFragment carouselfragment)
    {
        carousel = carouselfragment;
    }

    CarouselPagerAdapter(CarouselFragment carouselfragment, byte byte0)
    {
        this(carouselfragment);
    }

    @Override
    public final int a()
    {
        // Page count is places.size() * 100, so an empty list gives 0 pages.
        return carousel.places.size() * 100;
    }

    @Override
    public final Object a(ViewGroup viewgroup, int i)
    {
        // Page position maps back to a place by modulo; with 3 places, page 7 shows place 1.
        int j = i % carousel.places.size();
        Site place = (Site)carousel.places.get(j);
        BannerItemView banneritemview = new BannerItemView(carousel, carousel.c(), place);
        viewgroup.addView(banneritemview);
        return banneritemview;
    }

    @Override
    public final void a(ViewGroup viewgroup, Object obj)
    {
        viewgroup.removeView((View)obj);
    }

    @Override
    public final boolean a(View view, Object obj)
    {
        // Each page object is the view itself, so identity comparison is enough.
        return view == obj;
    }
}
