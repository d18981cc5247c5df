/*
 * Builds the featured screen's whole view tree in the constructor and exposes its parts through
 * getters. The root frame holds two full-size layers: menuContainer, a RelativeLayout with the
 * background, gradients, shadows, logo, promos, inbox and list; and tiledContainer, which holds a
 * TiledListView. Children are added in stacking order, so each later view draws over the earlier
 * ones. onLayout places the two promo buttons once the list's height is known, centering them
 * vertically in the space above the list.
 */
package meridian.app;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import meridian.layout.LayoutHelper;
import meridian.view.BadgeButton;
import meridian.view.UriImageView;

public final class FeaturedLayout extends FrameLayout
{
    public RelativeLayout getMenuContainer()
    {
        return this.menuContainer;
    }

    public FrameLayout getTiledContainer()
    {
        return this.tiledContainer;
    }

    public TiledListView getTiledView()
    {
        return this.tiledView;
    }

    public UriImageView getBackgroundView()
    {
        return this.backgroundView;
    }

    public ListView getListView()
    {
        return this.listView;
    }

    public BadgeButton getInbox()
    {
        return this.inbox;
    }

    public BadgeButton getTiledInbox()
    {
        // This inbox comes from the TiledListView, separate from the menu's own inbox button.
        return this.getTiledView().getInbox();
    }

    public UriImageView getLogoView()
    {
        return this.logoView;
    }

    public PromoView getPromoLeft()
    {
        return this.promoLeft;
    }

    public PromoView getPromoRight()
    {
        return this.promoRight;
    }

    public ImageView getTopGradient()
    {
        return this.topGradient;
    }

    public ImageView getBottomGradient()
    {
        return this.bottomGradient;
    }

    public ImageView getTopShadow()
    {
        return this.topShadow;
    }

    public ImageView getBottomShadow()
    {
        return this.bottomShadow;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Only on size or position changes. setLayoutParams requests another layout pass; that
        // pass arrives with changed false, so the promos are not re-placed in an endless loop.
        if (changed)
        {
            // Centers the promos in the area above the list. Example: height 800 and list height
            // 300 give 500 / 2 = 250; if toPixels(109) is 218, half of it is 109, so promoTop is
            // 250 − 109 = 141.
            int promoTop = Math.round(((this.getHeight() - this.listView.getHeight()) / 2) - this.layoutHelper.toPixels(this.promoHeight) / 2);
            this.layoutHelper.createRelativeParams(this.promoWidth, this.promoHeight);

            RelativeLayout.LayoutParams leftParams = this.layoutHelper.createRelativeParams(this.promoWidth, this.promoHeight);
            // The left promo is pinned to the left edge, inset by promoMargin; the right one below
            // mirrors it on the right edge with the same top.
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftParams.setMargins(this.layoutHelper.toPixels(this.promoMargin), promoTop, 0, 0);
            this.promoLeft.setLayoutParams(leftParams);

            RelativeLayout.LayoutParams rightParams = this.layoutHelper.createRelativeParams(this.promoWidth, this.promoHeight);
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightParams.setMargins(0, promoTop, this.layoutHelper.toPixels(this.promoMargin), 0);
            this.promoRight.setLayoutParams(rightParams);
        }
    }

    public FeaturedLayout(final Context context)
    {
        super(context);
        this.layoutHelper = new LayoutHelper(context);
        LayoutHelper sizer = this.layoutHelper;

        this.menuContainer = new RelativeLayout(context);
        // Both layers fill the root frame, so the tiled layer fully covers the menu layer when
        // both are shown.
        this.menuContainer.setLayoutParams(sizer.createFrameParams(LayoutHelper.matchParent(), LayoutHelper.matchParent()));

        this.tiledContainer = new FrameLayout(context);
        this.tiledContainer.setLayoutParams(sizer.createFrameParams(LayoutHelper.matchParent(), LayoutHelper.matchParent()));

        this.tiledView = new TiledListView(context);
        // Wraps its own height inside the full-size container, so it sits at the top of that
        // container.
        this.tiledView.setLayoutParams(sizer.createFrameParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent()));
        this.tiledContainer.addView(this.tiledView);

        RelativeLayout.LayoutParams listParams = sizer.createRelativeParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent());
        // Pins the list to the bottom edge.
        listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.listView = new ListView(context);
        // A transparent selector hides the list's press highlight, and a divider height of 0
        // leaves no gap between rows.
        this.listView.setSelector(android.R.color.transparent);
        this.listView.setLayoutParams(listParams);
        this.listView.setDividerHeight(0);
        // The id lets bottomShadow use an ABOVE rule against the list. The rule resolves only
        // among siblings, and both views are children of menuContainer.
        this.listView.setId(FeaturedLayout.LIST_ID);

        this.logoView = new UriImageView(context);
        // The logo is scaled to fit and aligned to the start corner rather than centered.
        this.logoView.setScaleType(ImageView.ScaleType.FIT_START);

        this.topGradient = new ImageView(context);
        this.topGradient.setImageResource(R.drawable.glass_top_gradient);
        this.topGradient.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams topParams = sizer.createRelativeParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent());
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.topGradient.setLayoutParams(topParams);

        this.bottomGradient = new ImageView(context);
        this.bottomGradient.setImageResource(R.drawable.glass_bottom_gradient);
        this.bottomGradient.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams bottomParams = sizer.createRelativeParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent());
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.bottomGradient.setLayoutParams(bottomParams);

        this.topBevel = new ImageView(context);
        this.topBevel.setImageResource(R.drawable.glass_top_bevel);

        this.topShadow = new ImageView(context);
        this.topShadow.setImageResource(R.drawable.featured_top_shadow);
        this.topShadow.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams topShadowParams = sizer.createRelativeParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent());
        topShadowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.topShadow.setLayoutParams(topShadowParams);

        this.bottomShadow = new ImageView(context);
        this.bottomShadow.setImageResource(R.drawable.featured_bottom_shadow);
        this.bottomShadow.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams bottomShadowParams = sizer.createRelativeParams(LayoutHelper.matchParent(), LayoutHelper.wrapContent());
        // Puts the shadow directly over the list's top edge.
        bottomShadowParams.addRule(RelativeLayout.ABOVE, FeaturedLayout.LIST_ID);
        this.bottomShadow.setLayoutParams(bottomShadowParams);

        this.inbox = new BadgeButton(context);
        RelativeLayout.LayoutParams inboxParams = sizer.createRelativeParams(LayoutHelper.wrapContent(), LayoutHelper.wrapContent());
        inboxParams = sizer.applyRelativeMargins(inboxParams, 0, 13, 13);
        // Pinned to the top-right corner of menuContainer.
        inboxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        inboxParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        this.inbox.setLayoutParams(inboxParams);

        this.backgroundView = new UriImageView(context);
        // Fills the whole container, cropping the image rather than letting it distort.
        this.backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams bgParams = sizer.createRelativeParams(LayoutHelper.matchParent(), LayoutHelper.matchParent());
        this.backgroundView.setLayoutParams(bgParams);

        // Each promo keeps this layout as its parent. Their layout params are set later, in
        // onLayout.
        this.promoLeft = new PromoView(this, context);
        this.promoRight = new PromoView(this, context);

        // tiledContainer is added last, so it draws over the menu layer.
        this.addView(this.menuContainer);
        this.addView(this.tiledContainer);

        // Order sets stacking: the background first at the bottom, then the overlays, and the list
        // last so it sits above everything else.
        this.menuContainer.addView(this.backgroundView);
        this.menuContainer.addView(this.topGradient);
        this.menuContainer.addView(this.bottomGradient);
        this.menuContainer.addView(this.topShadow);
        this.menuContainer.addView(this.bottomShadow);
        this.menuContainer.addView(this.logoView);
        this.menuContainer.addView(this.promoLeft);
        this.menuContainer.addView(this.promoRight);
        this.menuContainer.addView(this.inbox);
        this.menuContainer.addView(this.listView);
    }

    private ImageView topGradient;
    private ImageView bottomGradient;
    private ImageView topBevel;
    private ImageView topShadow;
    private ImageView bottomShadow;
    private PromoView promoLeft;
    private PromoView promoRight;
    private BadgeButton inbox;
    private UriImageView logoView;
    private UriImageView backgroundView;
    private ListView listView;
    private RelativeLayout menuContainer;
    private FrameLayout tiledContainer;
    private TiledListView tiledView;

    /**
     * Converts sizes to pixels. It is created before any child, since every child's params come
     * from it.
     */
    private LayoutHelper layoutHelper;

    /**
     * Only needs to be unique among menuContainer's children for the ABOVE rule to find the list.
     */
    private final static int LIST_ID = 0x1;

    /**
     * Promo dimensions and margin, passed to LayoutHelper for conversion. They are static, so
     * every FeaturedLayout shares them.
     */
    private static int promoHeight = 109;
    private static int promoMargin = 10;
    private static int promoWidth = 146;
}
