/*
 * Pager adapter that repeats the carousel's places 100 times to give a long run of virtual pages.
 * Each page is a fresh BannerItemView, added to the container when created and removed when
 * destroyed.
 */
package meridian.app;

import android.view.View;
import android.view.ViewGroup;

import meridian.app2.Site;

final class CarouselPagerAdapter extends meridian.support.PagerAdapter
{

    final CarouselFragment carousel;

    CarouselPagerAdapter(CarouselFragment carouselfragment)
    {
        carousel = carouselfragment;
    }

    @Override
    public final int getCount()
    {
        // No places gives a count of 0.
        return carousel.items.size() * 100;
    }

    @Override
    public final Object instantiateItem(ViewGroup viewgroup, int i)
    {
        // With 4 places, position 9 maps to place 1.
        int j = i % carousel.items.size();
        Site place = (Site)carousel.items.get(j);
        BannerItemView banneritemview = new BannerItemView(carousel, carousel.getActivity(), place);
        viewgroup.addView(banneritemview);
        return banneritemview;
    }

    @Override
    public final void destroyItem(ViewGroup viewgroup, Object obj)
    {
        viewgroup.removeView((View)obj);
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj)
    {
        return view == obj;
    }
}
