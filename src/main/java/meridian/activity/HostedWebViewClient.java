package meridian.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import meridian.util.BitmapLoader;
import meridian.util.IntentHelper;

/**
 * Web client that routes special URLs out of the WebView and reveals the page once it loads.
 */
final class HostedWebViewClient
  extends WebViewClient
{
  final HostedBrowserActivity owner;
  
  HostedWebViewClient(HostedBrowserActivity paramHostedBrowserActivity)
  {
    this.owner = paramHostedBrowserActivity;
  }
  
  public final void onPageFinished(WebView paramWebView, String paramString)
  {
    this.owner.revealWebView();
  }
  
  public final void onReceivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2)
  {
    super.onReceivedError(paramWebView, paramInt, paramString1, paramString2);
  }
  
  public final boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)
  {
    boolean bool = true;
    // Holds the app's own URL scheme; a null value disables the app-link branch.
    String str = BitmapLoader.getStringResource(this.owner.getApplicationContext(), "url_scheme");
    if (paramString.startsWith("tel:"))
    {
      Intent localIntent = new Intent("android.intent.action.DIAL", Uri.parse(paramString));
      this.owner.startActivity(localIntent);
    }
    else if ((this.owner.hosted) && (paramString.startsWith("cmd://")))
    {
      String str1 = Uri.decode(paramString.substring(6));
      this.owner.dispatchCommand(str1);
    }
    else if ((str != null) && (paramString.startsWith(str + "://")))
    {
      // App-scheme links are broadcast so the app can handle them instead of the page.
      this.owner.sendBroadcast(IntentFactory.openMeridianUriIntent(this.owner.getApplicationContext(), paramString));
    }
    else
    {
      // Media and PDF links are handed to an external viewer when one can open them
      if (paramString.endsWith(".mp3") || paramString.endsWith(".mp4") || paramString.endsWith(".3gp") || paramString.endsWith(".mov")
          || paramString.endsWith(".pdf"))
      {
        String str2 = HostedBrowserActivity.getMimeType(paramString);
        // A typed view intent is tried first, then an untyped one; if either starts, the WebView
        // does not load the URL.
        if ((str2 != null) && (IntentHelper.tryStartActivity(this.owner,
            new Intent("android.intent.action.VIEW").setDataAndType(Uri.parse(paramString), str2))
            || IntentHelper.tryStartActivity(this.owner, new Intent("android.intent.action.VIEW", Uri.parse(paramString))))) {
          return bool;
        }
      }
      // Any link not handled above goes to the default WebView handling.
      bool = super.shouldOverrideUrlLoading(paramWebView, paramString);
    }
    return bool;
  }
}
