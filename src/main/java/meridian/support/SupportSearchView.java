/*
 * Wraps the framework SearchView by installing its own click, close and suggestion listeners once
 * in the constructor. The app's listeners are kept in fields and called from these wrappers, so
 * they can be set or replaced at any time afterwards. Opening tells the query listener, then the
 * app's click listener; closing tells the query listener and lets the close listener decide the
 * result.
 */
package meridian.support;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import meridian.search.SuggestionsAdapter;

/**
 * The framework SearchView, telling one listener when it opens and closes and another which
 * suggestion was tapped.
 */
public class SupportSearchView extends SearchView {

	private QueryTextListener queryTextListener;
	private SuggestionListener suggestionListener;
	private CloseListener closeListener;
	private View.OnClickListener searchClickListener;

	public SupportSearchView(Context context) {
		super(context);
		// Calls super so the wrapper, not the override below, becomes the framework's listener;
		// the override only stores the app's listener.
		super.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (queryTextListener != null) {
					queryTextListener.onSearchExpanded();
				}
				if (searchClickListener != null) {
					searchClickListener.onClick(v);
				}
			}
		});
		super.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				if (queryTextListener != null) {
					queryTextListener.onSearchCollapsed();
				}
				// Without a close listener this returns false, so the framework does its usual
				// clearing and iconifying.
				return closeListener != null && closeListener.onClose();
			}
		});
		super.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			@Override
			public boolean onSuggestionSelect(int position) {
				// Keyboard selection of a suggestion is left to the framework.
				return false;
			}

			@Override
			public boolean onSuggestionClick(int position) {
				// Without a suggestion listener false is returned and the framework handles the
				// click itself.
				return suggestionListener != null && suggestionListener.onSuggestionClick(position);
			}
		});
	}

	public void setOnQueryTextListener(QueryTextListener listener) {
		queryTextListener = listener;
	}

	public void setOnSuggestionListener(SuggestionListener listener) {
		suggestionListener = listener;
	}

	public void setOnCloseListener(CloseListener listener) {
		closeListener = listener;
	}

	@Override
	public void setOnSearchClickListener(View.OnClickListener listener) {
		searchClickListener = listener;
	}

	public void setViewBackground(Drawable background) {
		setBackground(background);
	}

	public void setSuggestionsAdapter(SuggestionsAdapter adapter) {
		super.setSuggestionsAdapter(adapter);
	}

	/** Empties the query and shrinks back to the search icon. */
	public void collapse() {
		// Clears the text without submitting it before shrinking to the icon.
		setQuery("", false);
		setIconified(true);
	}

	public void setImeVisibility(boolean visible) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visible) {
			// Aims the keyboard at the focused child, such as the text field, falling back to the
			// view itself.
			imm.showSoftInput(findFocus() != null ? findFocus() : this, 0);
		} else {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}
}
