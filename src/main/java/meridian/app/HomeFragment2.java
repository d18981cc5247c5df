/*
 * Builds the home screen from the "featured" section of the app configuration. applyConfig parses
 * menu links, promo links and a style name, binds adapters and click listeners, then calls
 * applyStyle and updateInbox. Work that cannot run yet is parked in two fields: resumeAction holds
 * a ResumeTask while there is no activity and onStart runs it, and layoutAction holds a reload
 * while the layout has no height, which the global layout listener runs after a layout pass. The
 * layout view is created once and reused when the view is recreated. Two local broadcast receivers
 * reapply the config or refresh the inbox badge.
 */
package meridian.app;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import meridian.app2.AppConfig;
import meridian.app2.ContentLink;
import meridian.layout.LayoutHelper;
import meridian.session.LoginManager;
import meridian.session.Organization;
import meridian.session.UserSession;
import meridian.util.JsonUtils;
import meridian.api.UrlBuilder;
import meridian.view.BadgeButton;
import meridian.view.ItemCellView;
import meridian.view.UriImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen fragment showing the featured menu in one of several styles.
 */
public class HomeFragment2 extends Fragment {
	
	/**
	 * Logo size and side margin. Width and height go to createRelativeParams as given, while the
	 * margin is passed through toPixels.
	 */
	private static int logoWidth = 300;
	private static int logoHeight = 50;
	private static int logoMargin = 10;
	/**
	 * Set by applyConfig when it is called without an activity. ResumeTask clears it before
	 * reapplying, so each queued task runs once.
	 */
	Runnable resumeAction;
	/**
	 * Set by applyStyle while the layout has no height. The global layout listener runs it on the
	 * UI thread whenever it is non-null.
	 */
	Runnable layoutAction;
	private BroadcastReceiver appLoadedReceiver = new AppLoadedReceiver(this);
	private BroadcastReceiver sessionReceiver = new SessionReceiver(this);
	private JSONObject featured;
	/**
	 * Stays null, or keeps its previous value, when the style string matches none of the known
	 * names or the featured object is missing.
	 */
	private BackgroundStyle style;
	private FeaturedLayout layout;
	private List promoItems;
	/**
	 * Rebuilt as new lists on every applyConfig. menuItems drives both the list rows and the
	 * tiles, and the item click listener reads it by position.
	 */
	List menuItems;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new GlobalLayoutListener(this);
	
	/**
	 * IMAGE and PROMOS share the image layout: shadows are shown, gradients and logo are hidden,
	 * the background is placed above view id 1 and the inbox badge is hidden.
	 */
	private boolean usesImageLayout() {
		return style == BackgroundStyle.IMAGE || style == BackgroundStyle.PROMOS;
	}

	final boolean isGlassStyle() {
		return style == BackgroundStyle.GLASS
				|| style == BackgroundStyle.SMOKYGLASS
				|| style == BackgroundStyle.FROSTEDGLASS;
	}
	
	private boolean isTiledStyle() {
		return style == BackgroundStyle.TILES;
	}
	
	/**
	 * Needs layout to exist, which onCreateView ensures before its own call. Without an activity
	 * it only queues a ResumeTask and returns, leaving the lists and views untouched.
	 */
	void applyConfig(AppConfig config, boolean forceRefresh) {
		// Queue the action while there is no activity yet
		if (getActivity() == null) {
			resumeAction = new ResumeTask(this, config, forceRefresh);
			return;
		}
		
		menuItems = new ArrayList();
		promoItems = new ArrayList();

		// Menu items
		try {
			featured = config.json
					.getJSONObject("featured");

			JSONArray menuObj = featured
					.optJSONArray("links");
			if (menuObj != null) {
				List items = JsonUtils.toObjectList(menuObj);
				for (Object item : items) {
					menuItems.add(new ContentLink((JSONObject) item));
				}
			}

			JSONArray promoObj = featured
					.optJSONArray("promos");
			if (promoObj != null) {
				List items = JsonUtils.toObjectList(promoObj);
				for (Object item : items) {
					promoItems.add(new ContentLink((JSONObject) item));
				}
			}
			
			// home_style_1 maps to PROMOS when at least one promo was parsed and to IMAGE
			// otherwise. For example, two promos give PROMOS and zero promos give IMAGE.
			String styleStr = featured.optString("style");
			if (styleStr.equals("home_style_1")
					&& promoItems.size() > 0) {
				style = BackgroundStyle.PROMOS;
			} else if (styleStr
					.equals("home_style_1")) {
				style = BackgroundStyle.IMAGE;
			} else if (styleStr
					.equals("home_style_2")) {
				style = BackgroundStyle.SMOKYGLASS;
			} else if (styleStr
					.equals("home_style_3")) {
				style = BackgroundStyle.GLASS;
			} else if (styleStr
					.equals("home_style_4")) {
				style = BackgroundStyle.FROSTEDGLASS;
			} else if (styleStr
					.equals("home_style_5")) {
				style = BackgroundStyle.TILES;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Without a featured object the home is styled from an empty one.
			featured = new JSONObject();
		}

		// A new adapter is set on every call, so the list reflects the freshly built menuItems.
		layout.getListView().setAdapter(new PlaceListAdapter(this, getActivity()));
		layout.getListView().setOnItemClickListener(new MenuItemClickListener(this));
		
		// One listener instance serves both promo views.
		PlaceClickListener clickListener = new PlaceClickListener(this);
		layout.getPromoLeft().setOnClickListener(clickListener);
		layout.getPromoRight().setOnClickListener(clickListener);
		
		// Notify data set change in case
		// the placelist adapter has
		// already been bound to the list view
		((BaseAdapter) layout.getListView()
				.getAdapter()).notifyDataSetChanged();
		
		applyStyle();
		
		// The inbox badge is set up after applyStyle, and it reads the same style field to pick
		// its look.
		updateInbox(config.organization);
	}
	
	/**
	 * Picks the tiled or the regular inbox badge by style. It shows the badge only when the
	 * organization has an inbox URL. The session receiver also calls this on session updates.
	 */
	void updateInbox(Organization organization) {
		BadgeButton badge;
		if (isTiledStyle()) {
			badge = layout.getTiledInbox();
		} else {
			badge = layout.getInbox();
		}

		// Setup message inbox badge
		if (organization != null
				&& organization.inboxUrl != null) {
			badge.setVisibility(View.VISIBLE);
			badge.setOnClickListener(new LinkClickListener(this, organization));

			// Get the counts from the user session
			UserSession session = organization
					.getSession(getActivity());
			// An unknown count clears the badge text and, if a count URL exists, starts an async
			// load with a listener bound to this fragment. A known count is shown directly.
			if (session.isInboxCountUnknown()) {
				// Load the counts if needed
				if (organization.inboxCountUrl != null) {
					LoginManager
							.updateInboxAsync(
									getActivity(),
									new ItemLoadListener(this),
									this);
				}
				badge.setBadgeText(null);
			} else {
				badge.setVisibility(View.VISIBLE);
				badge.setBadgeText(session.inboxCount);
			}

			// Styling runs after the count is set, so image layouts end with the badge invisible
			// either way. Glass styles start at badge style 2, then smoky glass switches to 4 and
			// frosted glass to 3.
			if (usesImageLayout()) {
				badge.setVisibility(View.INVISIBLE);
			} else if (isGlassStyle()) {
				badge.setStyle(2);
				if (style == BackgroundStyle.SMOKYGLASS) {
					badge.setStyle(4);
				} else if (style == BackgroundStyle.FROSTEDGLASS) {
					badge.setStyle(3);
				}
			} else if (isTiledStyle()) {
				badge.setStyle(2);
			}
		} else {
			badge.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Loads the featured image sized to the layout's current height. It is skipped for an empty
	 * image string and for PROMOS, which applyStyle gives the page texture instead.
	 */
	public final void loadBackground() {
		String imageUrl = featured.optString("image");
		if (imageUrl.length() > 0 && style != BackgroundStyle.PROMOS) {
			layout.getBackgroundView().setImageURI(UrlBuilder.sizedImageUrl(imageUrl, layout.getHeight(), false));
		}
	}
	
	public final void applyStyle() {
		// Without a height the sizes below cannot be computed, so all styling is deferred to
		// layoutAction and retried after a layout pass.
		if (layout.getHeight() <= 0) {
			layoutAction = new ReloadRunnable(this);
			return;
		}
		
		// Estimated menu height, equal to the item count times the default row height; only the
		// glass bottom gradient uses it.
		final int height = menuItems.size() * ItemCellView.ROW_HEIGHT_DEFAULT;
		
		LayoutHelper helper = new LayoutHelper(getActivity());
		
		// Setup list view styles
		if (isTiledStyle()) {
			System.out.println("applyStyle, hiding menu, showing tiles ");
			layout.getMenuContainer().setVisibility(View.GONE);
			layout.getTiledContainer().setVisibility(View.VISIBLE);
		} else {
			System.out.println("applyStyle, menuStyle ");
			layout.getMenuContainer().setVisibility(View.VISIBLE);
			layout.getTiledContainer().setVisibility(View.GONE);
		}
		
		// Pad the list view for glass styles
		if (isGlassStyle()) {
			layout.getListView().setPadding(15, 0, 15, 0);
		} else {
			layout.getListView().setPadding(0, 0, 0, 0);
		}
		
		// Tiles fill two columns of half the layout width, in rows 28% of the layout height,
		// starting below the tiled header. With a 1000-pixel-high layout and three items, items 0
		// and 1 sit at startHeight, at left 0 and at halfWidth. Item 2 is last with an odd count,
		// so it spans the full width at startHeight + 280.
		if (isTiledStyle()) {
			TiledListView tiledView = layout.getTiledView();
			
			// Load the background image
			String imageUrl = featured.optString("image");
			tiledView.setImageURL(imageUrl);
			
			int viewWidth = layout.getWidth();
			int viewHeight = layout.getHeight();
			
			// The integer division happens before the float conversion, so an odd width such as
			// 1081 gives 540.
			float halfWidth  =  viewWidth / 2;
			float rowHeight = viewHeight * 0.28f;
			float startHeight = tiledView.getHeaderView().getBottom();
			// Old tiles are cleared first because applyStyle can run several times on the same
			// layout.
			tiledView.clearItems();
			for(Object o : menuItems) {
				ContentLink li = (ContentLink) o;
				int pos = menuItems.indexOf(li);
				float left = (pos % 2 > 0) ? halfWidth : 0;
				float top = startHeight + ((float)Math.floor(pos / 2) * rowHeight);
				boolean fullWidth = ((pos + 1) % 2 > 0 && pos == menuItems.size() - 1);
				
				// Create the tile view
				PlaceItemView tile = new PlaceItemView(getActivity());
				// Set the tile's size, position based
				// on whether it's full width or not (odd number of tiles...)
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int) (fullWidth ? halfWidth * 2 : halfWidth),
						(int) rowHeight);
				
				params.setMargins((int)left, (int)top, 0, 0);
				tile.setLayoutParams(params);
				
				tile.setPadding(0, 0, 0, 0);
				tile.setItem(li);
				tile.alignment = fullWidth ? Alignment.FULL
						: (left > 0 ? Alignment.RIGHT : Alignment.LEFT);
				
				tile.setOnClickListener(new TileClickListener(this));
				
				tiledView.getContentView().addView(tile);
			}
		}
		
		loadBackground();
		
		RelativeLayout.LayoutParams bgParams = helper.createRelativeParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		// Place the background above the view with id 1
		// if image style
		if (usesImageLayout()) {
			bgParams.addRule(RelativeLayout.ABOVE, 1);
		} else if (isGlassStyle()) {
			bgParams.height = LayoutHelper.matchParent();
		}
		
		layout.getBackgroundView().setLayoutParams(bgParams);

		// Toggle shadows, gradients and logo for the current style
		if (usesImageLayout()) {
			layout.getTopShadow()
					.setVisibility(View.VISIBLE);
			layout.getBottomShadow()
					.setVisibility(View.VISIBLE);
			layout.getTopGradient()
					.setVisibility(View.GONE);
			layout.getBottomGradient()
					.setVisibility(View.GONE);
			layout.getLogoView()
					.setVisibility(View.GONE);
		} else if (isGlassStyle()) {
			layout.getTopShadow()
					.setVisibility(View.GONE);
			layout.getBottomShadow()
					.setVisibility(View.GONE);
			layout.getTopGradient()
					.setVisibility(View.VISIBLE);
			layout.getBottomGradient()
					.setVisibility(View.VISIBLE);
			layout.getLogoView()
					.setVisibility(View.VISIBLE);
			
			// Set the height of the bottom gradient to
			// the height of the menu + 150
			layout.getBottomGradient()
					.getLayoutParams().height = height + 150;

			// Smoky and frosted glass each get their own top gradient image, and plain glass
			// clears it with resource 0.
			if (style == BackgroundStyle.SMOKYGLASS) {
				layout.getTopGradient()
						.setImageResource(R.drawable.glass_top_gradient);
			} else if (style == BackgroundStyle.FROSTEDGLASS) {
				layout.getTopGradient()
						.setImageResource(R.drawable.glass_top_gradient_white);
			} else {
				layout.getTopGradient()
						.setImageResource(0);
			}
		}
		
		// Setup logo view
		String logoUrl = AppConfig.getInstance().theme.logoUrl;
		// An empty logo URL skips logo setup entirely. Tiled style hands the logo to the tiled
		// view, and other styles position the logo view.
		if (logoUrl.length() > 0) {
			
			Uri logoUri = UrlBuilder.sizedImageUrl(logoUrl, logoWidth, false);
			if (isTiledStyle()) {
				TiledListView tiledView = layout.getTiledView();
				tiledView.setLogoURI(logoUri);
			} else {
				UriImageView logoView = layout.getLogoView();

				// Any value other than "right" or "center" aligns left. The scale type matches the
				// side, so the image hugs the same edge as its parent rule.
				String alignMode = featured
						.optString("logo_alignment", "left");
				RelativeLayout.LayoutParams logoParams = helper.createRelativeParams(logoWidth, logoHeight);

				logoParams.setMargins(helper.toPixels(logoMargin),
						helper.toPixels(15), helper.toPixels(logoMargin), 0);
				if (alignMode.equals("right")) {
					logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					logoView.setScaleType(ImageView.ScaleType.FIT_END);
				} else if (alignMode.equals("center")) {
					logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				} else {
					logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					logoView.setScaleType(ImageView.ScaleType.FIT_START);
				}

				logoView.setLayoutParams(logoParams);
				logoView.setImageURI(logoUri);
			}
		}

		// Setup promo views
		if (style == BackgroundStyle.PROMOS) {
			layout.getPromoLeft().setVisibility(View.VISIBLE);
			// PROMOS is chosen when at least one promo exists; a single promo shows on the left only.
			layout.getPromoRight().setVisibility(promoItems.size() > 1 ? View.VISIBLE : View.GONE);
			layout.getPromoLeft().setListItem((ContentLink) promoItems.get(0));
			if (promoItems.size() > 1)
				layout.getPromoRight().setListItem((ContentLink) promoItems.get(1));
			layout.getBackgroundView().setImageDrawable(AppConfig.getInstance().theme.getPageTextureDrawable());
		} else {
			layout.getPromoLeft().setVisibility(View.GONE);
			layout.getPromoRight().setVisibility(View.GONE);
		}
	}

	/**
	 * Registers both receivers, then creates or reuses the layout. It applies an already loaded
	 * config without forcing a refresh, and otherwise leaves it to the app-loaded broadcast.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Receivers are registered on every view creation and unregistered in onDestroy().
		LocalBroadcastManager
				.getInstance(getActivity())
				.registerReceiver(
						appLoadedReceiver,
						new IntentFilter("meridian.AppLoaded"));
		LocalBroadcastManager
				.getInstance(getActivity())
				.registerReceiver(sessionReceiver, new IntentFilter("com.meridian.session_update"));

		// Create the view, or reuse it if it's already been created
		if (layout == null) {
			layout = new FeaturedLayout(getActivity());
		} else {
			// Remove the view from its parent and the layout listener
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				layout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			}
			// A reused view must be detached from its old container, since an Android view can
			// have only one parent.
			ViewParent parent = layout.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(layout);
			}
		}
		
		layout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		
		if (AppConfig.getInstance() != null
				&& AppConfig.getInstance().json != null) {
			applyConfig(AppConfig.getInstance(), false);
		}

		return layout;
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Runs a config application that was queued while the fragment had no activity.
		if (resumeAction != null) {
			getActivity().runOnUiThread(resumeAction);
		}
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public final void onDestroy() {
		// Unregisters the two receivers registered in onCreateView.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sessionReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(appLoadedReceiver);
		super.onDestroy();
	}
}
