/*
 * Reveals the hosted browser's web view once a page finishes and intercepts navigation: dial links
 * open the dialer, command links in hosted mode go to the activity, app-scheme links are broadcast
 * to the app, and media or PDF links try an external viewer before default loading.
 */
package meridian.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import meridian.util.BitmapLoader;
import meridian.util.IntentHelper;

final class HostedWebViewClient
  extends WebViewClient
{
  final HostedBrowserActivity owner;
  
  HostedWebViewClient(HostedBrowserActivity owner)
  {
    this.owner = owner;
  }
  
  public final void onPageFinished(WebView view, String url)
  {
    this.owner.revealWebView();
  }
  
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
    super.onReceivedError(view, errorCode, description, failingUrl);
  }
  
  public final boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    // True means the URL was handled here and the web view must not load it.
    boolean handled = true;
    String scheme = BitmapLoader.getStringResource(this.owner.getApplicationContext(), "url_scheme");
    if (url.startsWith("tel:"))
    {
      Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
      this.owner.startActivity(intent);
    }
    else if ((this.owner.hosted) && (url.startsWith("cmd://")))
    {
      String command = Uri.decode(url.substring(6));
      this.owner.dispatchCommand(command);
    }
    else if ((scheme != null) && (url.startsWith(scheme + "://")))
    {
      this.owner.sendBroadcast(IntentFactory.openMeridianUriIntent(this.owner.getApplicationContext(), url));
    }
    else
    {
      // Media and PDF links are handed to an external viewer when one can open them
      if (url.endsWith(".mp3") || url.endsWith(".mp4") || url.endsWith(".3gp") || url.endsWith(".mov")
          || url.endsWith(".pdf"))
      {
        String mimeType = HostedBrowserActivity.getMimeType(url);
        // Tries a viewer with the guessed MIME type, then one without a type; with no known type
        // or no viewer, default loading applies.
        if ((mimeType != null) && (IntentHelper.tryStartActivity(this.owner,
            new Intent("android.intent.action.VIEW").setDataAndType(Uri.parse(url), mimeType))
            || IntentHelper.tryStartActivity(this.owner, new Intent("android.intent.action.VIEW", Uri.parse(url))))) {
          return handled;
        }
      }
      handled = super.shouldOverrideUrlLoading(view, url);
    }
    return handled;
  }
}
