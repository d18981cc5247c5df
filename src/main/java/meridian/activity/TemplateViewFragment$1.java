package meridian.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Iterator;

import meridian.api.UrlBuilder;
import meridian.util.BitmapLoader;
import meridian.util.DebugFlags;
import meridian.util.IntentHelper;

class TemplateViewFragment$1 extends WebViewClient {

	final TemplateViewFragment fragment;

	TemplateViewFragment$1(TemplateViewFragment templateviewfragment) {
		super();
		fragment = templateviewfragment;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		TemplateViewFragment.onPageLoaded(fragment);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		boolean handled = false;
		final Uri uri = Uri.parse(url);
		if (uri.getScheme().equalsIgnoreCase("tel")) {

			final Intent i = new Intent(Intent.ACTION_DIAL, uri);

			fragment.startActivity(i);

			handled = true;

		} else if (uri.getScheme().equalsIgnoreCase("cmd")) {

			TemplateViewFragment.runCommand(fragment, Uri.decode(url.substring(6)));

			handled = true;

		} else if (uri.getScheme().equalsIgnoreCase("file")) {

			String fullUrl = uri.getPath();
			if (TemplateViewFragment.isInTemplatesDir(fullUrl)) {

				String template = fullUrl;
				if (template.contains("list.html")) {
					// start list activity
					String page_id = uri.getQueryParameter("page_id");
					String list_title = uri.getQueryParameter("title");
					if (list_title == null || list_title.length() <= 0)
						list_title = "";
					if (page_id != null && page_id.length() > 0) {
						Intent i = IntentFactory.listIntent(fragment.getActivity(),
								page_id, list_title);
						fragment.startActivity(i);
						return true;
					}
				}

				Intent i = new Intent(fragment.getActivity().getApplicationContext(),
						TemplateViewActivity.class);
				i.putExtra("meridian.TemplateURL", url);

				fragment.startActivity(i);

				handled = true;
			}

		} else if (uri.getScheme().equalsIgnoreCase("meridian")
				|| uri.getScheme().equalsIgnoreCase(
						BitmapLoader.getStringResource(fragment.getActivity(), "url_scheme"))) {

			if (DebugFlags.appDomainsEnabled) {

				for (final Iterator i = fragment.appDomains.iterator(); i.hasNext();) {
					TemplateViewFragment$AppDomain domain = (TemplateViewFragment$AppDomain) i
							.next();
					if (!domain.matches2(uri))
						continue;

					Uri.Builder builder = uri.buildUpon();
					Uri redirect = builder.scheme(
							BitmapLoader.getStringResource(fragment.getActivity(), "url_scheme"))
							.build();
					Intent intent = new Intent(Intent.ACTION_VIEW, redirect);

					fragment.startActivity(intent);

					return true;
				}

				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				handled = IntentHelper.tryStartAlternative(
						fragment.getActivity(), intent);

			} else {

				final Intent i = new Intent(Intent.ACTION_VIEW, uri);

				fragment.startActivity(i);

				return true;
			}

		} else {

			final Uri uri2 = Uri.parse(url);
			if (UrlBuilder.host.equals(uri2
					.getHost())) {
				Intent intent = new Intent(fragment.getActivity()
						.getApplicationContext(), TemplateViewActivity.class);
				intent.putExtra("meridian.TemplateURL", url);

				fragment.startActivity(intent);

				return true;
			}

			// the following will attempt to open in an outside app
			final Intent intent = IntentFactory.intentForUri(fragment.getActivity(),
					Uri.parse(url));

			return (IntentHelper.tryStartActivity(fragment.getActivity(), intent));

		}

		return handled;
	}

}
