package meridian.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import meridian.app2.AppConfig;
import meridian.app2.SearchCategory;
import meridian.util.BitmapLoader;

import org.json.JSONException;
import org.json.JSONObject;

class TemplateWebViewClient extends WebViewClient {
    final TemplateViewFragmentLegacy owner;

    TemplateWebViewClient(final TemplateViewFragmentLegacy owner) {
        this.owner = owner;
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        this.owner.webView.setVisibility(View.VISIBLE);
        this.owner.callJsFunction("viewDidAppear");
        // The overlay is removed 100 ms later on the thread that created this Handler.
        new Handler().postDelayed(new ShowPreviewRunnable(this.owner), 100L);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webview, final String url) {
        final Uri uri = Uri.parse(url);
        final String sc = BitmapLoader.getStringResource(AppConfig.getInstance().context, "url_scheme");
        if (url.startsWith("tel:")) {
            final Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
            this.owner.startActivity(intent);
        }
        else {
            if (url.startsWith("cmd://")) {
                // The command name selects a public method of the fragment taking a JSONObject
                try {
                    final JSONObject cmd = new JSONObject(Uri.decode(url.substring(6)));
                    final String name = cmd.getString("name");
                    final JSONObject data = cmd.optJSONObject("data");
                    try {
                        // data is null when the command has none; methods that read it then fail
                        // inside their own try blocks.
                        TemplateViewFragmentLegacy.class.getMethod(name, JSONObject.class).invoke(this.owner, data);
                    } catch (NoSuchMethodException e) {
                        System.out.println("Ignoring unknown web command: " + name);
                    }
                    catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                catch (JSONException e3) {
                    e3.printStackTrace();
                }
                // Returning true keeps the WebView from loading any cmd URL, even a malformed one.
                return true;
            }
            if (url.startsWith("file://")) {
                final String path = uri.getPath();
                for (final Object item : AppConfig.getInstance().templatesById.values()) {
                    final SearchCategory category = (SearchCategory)item;
                    // Only a path equal to a packaged template's file opens a new screen, which
                    // carries the link's query; other file URLs load in place.
                    if (AppConfig.getInstance().getFile(category.getPath()).getAbsolutePath().equals(path)) {
                        this.owner.startActivity(new Intent(this.owner.getActivity().getApplicationContext(), TemplateViewActivity.class).putExtra("meridian.TemplateId", category.id).putExtra(TemplateViewActivity.templateQueryKey, uri.getQuery()));
                        return true;
                    }
                }
            }
            else {
                if (url.startsWith(sc + "://")) {
                    this.owner.getActivity().sendBroadcast(IntentFactory.openMeridianUriIntent(this.owner.getActivity(), url));
                    return true;
                }
                // A null intent leaves the URL to the WebView through the false returned below.
                final Intent intent = IntentFactory.intentForUri(this.owner.getActivity().getApplicationContext(), Uri.parse(url));
                if (intent != null) {
                    this.owner.startActivity(intent);
                    return true;
                }
           }
            return false;
        }
        return true;
    }
}
