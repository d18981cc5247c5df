/*
 * Builds a header bar where a search view and a logo image share one FrameLayout, with the logo
 * drawn on top of the search view. Clicking the search icon hides the logo through
 * SearchOpenListener, and closing the search shows it again through SearchCloseListener, both of
 * which reach the package-private logoView field. Suggestions come from a SuggestionsAdapter
 * backed by the HttpCacheManager made in the two-argument constructor. Tapping a suggestion passes
 * its Site to the ResultListener. onDestroyView drops the search view and callback and releases
 * that cache manager.
 */
package meridian.host;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import meridian.app.R;
import meridian.app2.Site;
import meridian.app2.Theme;
import meridian.app.ResultListener;
import meridian.search.SuggestionItem;
import meridian.search.SuggestionsAdapter;
import meridian.layout.LayoutHelper;
import meridian.net.HttpCacheManager;
import meridian.support.QueryTextListener;
import meridian.support.SuggestionListener;
import meridian.support.SupportSearchView;
import meridian.view.BitmapTinter;

/**
 * The search interface.
 */
public final class SearchFragment
	extends Fragment
	implements QueryTextListener, SuggestionListener
{
	public SearchFragment() {}

	/**
	 * Constructor.
	 */
    public SearchFragment(
		Context context,
		SearchCallback callback
	) {
		// The context is checked before any field is set, because the cache manager and theme
		// built from it are later read by onCreateView.
		if (context == null)
		{
			throw new RuntimeException("Null Context passed to SearchFragment Constructor!");
		}
		this.cacheManager = new HttpCacheManager(context);
		this.themeManager = Theme.getInstance(context);
		this.callback = callback;
	}

	private ResultListener resultListener;
    private SuggestionsAdapter suggestionsAdapter;
    private HttpCacheManager cacheManager;
	private SearchCallback callback;
	private Theme themeManager;

	/**
	 * The owning container.
	 */
	private FrameLayout container;

	/**
	 * The logo view toggled by search state.
	 */
	ImageView logoView;

	/**
	 * The search view.
	 */
	private SupportSearchView searchView;

	/**
	 * Returns false whether or not a callback is set; no callback method is called here or in
	 * onSearchCollapsed.
	 */
	@Override
	public boolean onSearchExpanded()
	{
		if (this.callback != null) {
			SearchCallback callback = this.callback;
		}
		return false;
	}

	@Override
	public boolean onSearchCollapsed()
	{
		if (this.callback != null) {
			SearchCallback callback = this.callback;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState
	) {
		LayoutHelper helper = new LayoutHelper(container.getContext());
		this.searchView = new SupportSearchView(container.getContext());
		this.searchView.setQueryHint("");
		this.searchView.setOnQueryTextListener(this);
		this.searchView.setOnSuggestionListener(this);

		this.container = new FrameLayout(container.getContext());
		this.container.setLayoutParams(
				helper.createHeaderParams());

		// The header background bitmap is tinted with the theme's primary colour, so the
		// two-argument constructor must have run and set themeManager.
		BitmapDrawable header_bg = new BitmapDrawable(
			this.getResources(),
			BitmapTinter.decodeTintedResource(
				this.getResources(),
				R.drawable.mr_header_background_notabs,
				themeManager.primaryColor));
		this.searchView.setViewBackground(header_bg);

    	// The adapter is created once per fragment and kept, so when the view is rebuilt the new
    	// search view gets the same adapter and cache manager.
    	if (this.suggestionsAdapter == null)
    	{
       		this.suggestionsAdapter = new SuggestionsAdapter(
    			container.getContext(),
    			this.cacheManager);
    	}
		this.searchView.setSuggestionsAdapter(this.suggestionsAdapter);

		// Configure search event triggers
		this.searchView.setOnCloseListener(new SearchCloseListener(this));
		this.searchView.setOnSearchClickListener(new SearchOpenListener(this));

		// The logo wraps its content width and fills the height, with 9 dp of padding on every
		// side except the right; at density 2 that is (int)(9*2+0.5) = 18 px. FIT_START pins the
		// image to the top-left.
		this.logoView = new ImageView(container.getContext());
		this.logoView.setLayoutParams(
			helper.createFrameParams(
				LayoutHelper.wrapContent(),
				LayoutHelper.matchParent()));
		int logo_margin = helper.toPixels(9.0f);
		this.logoView.setPadding(
			logo_margin,
			logo_margin,
			0,
			logo_margin
		);
		this.logoView.setScaleType(ImageView.ScaleType.FIT_START);
		this.logoView.setImageResource(R.drawable.meridian_logo_white);

		// FrameLayout draws later children over earlier ones, so adding the logo second places it
		// above the search view until a click hides it.
		this.container.addView(this.searchView);
		this.container.addView(this.logoView);

		return this.container;
	}

	public void setResultListener(ResultListener callback)
	{
    	this.resultListener = callback;
	}

	// Implement SuggestionListener
	@Override
	public boolean onSuggestionClick(int position)
	{
      	// The row's object is read by column name and cast to Site. Without a result listener the
      	// tap still collapses the search and hides the keyboard.
      	SuggestionItem cursor = (SuggestionItem)this.suggestionsAdapter.getItem(position);
       	Site app = (Site)cursor
       		.getObject(cursor.getColumnIndex("meridian_model_appinfo"));
    	if (this.resultListener != null)
    		this.resultListener.onDetailRequested(app);
		this.searchView.collapse();
		this.searchView.setImeVisibility(false);
		// Returning true reports the click as handled.
		return true;
	}

	@Override
	public void onDestroyView()
	{
		// The view and callback references are cleared, and the cache manager from the constructor
		// is released, before the superclass teardown runs.
		this.searchView = null;
		this.cacheManager.release();
		this.callback = null;
		super.onDestroyView();
	}
}
