package meridian.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import meridian.app2.AppConfig;
import meridian.app2.ContentLink;
import meridian.app2.Event;
import meridian.app2.Page;
import meridian.app2.Placemark;
import meridian.app2.SearchCategory;
import meridian.location.LocationFix;
import meridian.location.LocationHelper;
import meridian.util.BitmapLoader;
import meridian.util.IntentHelper;

/**
 * Builds intents for links, placemarks and directions, or returns null when nothing matches.
 */
public final class IntentFactory
{
  public static Intent intentForUri(Context paramContext, Uri paramUri)
  {
    Intent localIntent = null;
    // External hosts go through the content or view intent path. The "fakedomain" host and the
    // app's own scheme are treated as in-app paths.
    if ((paramUri.getHost() != null) && (!paramUri.getHost().equalsIgnoreCase("fakedomain")) && (!paramUri.getScheme().equals(BitmapLoader.getStringResource(paramContext, "url_scheme")))) {
      if ((Page.isPageUri(paramUri)) || (Page.isContentUri(paramUri)))
      {
        localIntent = intentForLink(paramContext, new ContentLink(paramUri));
      }
      else
      {
        Intent viewIntent = new Intent("android.intent.action.VIEW", paramUri);
        // An outside view intent is returned only when some activity can handle it, so callers get
        // null instead of a failing launch.
        if (IntentHelper.canHandle(paramContext, viewIntent)) {
          localIntent = viewIntent;
        }
      }
    }
    else
    {
      // In-app paths have the form /kind/id. For example, /placemarks/directions?to=a,b asks for
      // directions to two targets.
      List<String> pathSegments = paramUri.getPathSegments();
      if (pathSegments.size() > 0)
      {
        String str2 = pathSegments.get(0);
        String str1;
        if (pathSegments.size() >= 2) {
          str1 = pathSegments.get(1);
        } else {
          str1 = null;
        }
        // "templates" paths and single-segment paths fall through to template lookup below.
        if ((!str2.equals("templates")) && (str1 != null))
        {
          if ((str2.equals("placemarks")) && (str1 != null))
          {
            if (str1.equals("directions"))
            {
              // A missing "to" parameter gives no intent. Unknown ids put null entries into the
              // target list.
              if (paramUri.getQueryParameter("to") == null) {
                return null;
              }
              String[] targetIds = paramUri.getQueryParameter("to").split(",");
              List<Placemark> targets = new ArrayList<Placemark>();
              for (String targetId : targetIds) {
                targets.add((Placemark)AppConfig.getInstance().placemarks.get(targetId));
              }
              localIntent = directionsIntent(AppConfig.getInstance(), targets, null, null);
            }
            else
            {
              AppConfig config = AppConfig.getInstance();
              // Template mode without legacy mode shows the placemark template page; otherwise the
              // placemark's own template is used.
              localIntent = config.site.templateMode && !config.site.legacyMode
                  ? new Intent(paramContext, TemplateViewActivity.class).putExtra("meridian.TemplateName", "placemark.html").putExtra("meridian.TemplateKind", "placemark").putExtra("meridian.TemplateTitle", "Placemark").putExtra("meridian.TemplateKindId", str1)
                  : intentForPlacemark(paramContext, (Placemark)config.placemarks.get(str1));
            }
          }
          else if ((str2.equals("events")) && (str1 != null))
          {
            if (AppConfig.getInstance().site.templateMode)
            {
              localIntent = new Intent(paramContext, TemplateViewActivity.class).putExtra("meridian.TemplateName", "event.html").putExtra("meridian.TemplateKind", "event").putExtra("meridian.TemplateTitle", "Event").putExtra("meridian.TemplateKindId", str1);
            }
            else
            {
              Event localEvent = (Event)AppConfig.getInstance().events.get(str1);
              // An unknown event id is logged, and the method returns null.
              if (localEvent != null)
              {
                String str3 = Uri.encode(localEvent.name);
                localIntent = templateIntent(paramContext, "event", "name=" + str3 + "&title=" + str3);
              }
              else
              {
                System.out.println("ERROR - no event found for identifier: " + str1);
              }
            }
          }
          else if ((str2.equals("pages")) && (str1 != null))
          {
            String str3 = paramUri.getQueryParameter("type");
            // "event_list" is an alias for the list template.
            if ((str3 != null) && (str3.equals("event_list"))) {
              str3 = "list";
            }
            String title = paramUri.getQueryParameter("title");
            if (title == null) {
              title = "";
            }
            if (str3 != null)
            {
              // Only these page types have template pages. Any other type leaves the intent null.
              if ((str3.equals("list")) || (str3.equals("flightstats")) || (str3.equals("slideshow")) || (str3.equals("poster")) || (str3.equals("twitter"))) {
                localIntent = new Intent(paramContext, TemplateViewActivity.class).putExtra("meridian.TemplateName", str3 + ".html").putExtra("meridian.TemplateKind", "page").putExtra("meridian.TemplateTitle", title).putExtra("meridian.TemplateKindId", str1);
              }
            }
            else
            {
              // A page without a type opens the native page screen with the full URI.
              localIntent = new Intent(paramContext, PageActivity.class).setData(paramUri);
            }
          }
        }
        else
        {
          if (str1 == null) {
            // For a single segment such as /foo, the segment itself is the template id.
            str1 = str2;
          }
          if ((SearchCategory)AppConfig.getInstance().templatesById.get(str1) != null) {
            localIntent = templateIntent(paramContext, str1, paramUri.getQuery());
          } else {
            System.out.println("ERROR - no template found for identifier: " + str1);
          }
        }
      }
      else
      {
        Intent viewIntent = new Intent("android.intent.action.VIEW", paramUri);
        if (IntentHelper.canHandle(paramContext, viewIntent)) {
          localIntent = viewIntent;
        }
      }
    }
    return localIntent;
  }
  
  public static Intent openMeridianUriIntent(Context paramContext, String paramString)
  {
    Uri.Builder builder = Uri.parse(paramString).buildUpon();
    // The scheme is rewritten to the app's scheme and the rest of the URL is kept, so the receiver
    // sees one scheme.
    builder.scheme(BitmapLoader.getStringResource(paramContext, "url_scheme"));
    return new Intent().setAction(paramContext.getPackageName() + ".OpenMeridianUri").setPackage(paramContext.getPackageName()).putExtra("meridian.UrlString", builder.build().toString());
  }
  
  public static Intent listIntent(Context paramContext, String paramString1, String paramString2)
  {
    // Builds a query like "list?id=<site>&page_id=<page>", which relies on the site id coming
    // first.
    paramString1 = meridian.app2.AppConfig.getInstance().site.id + "&page_id=" + paramString1;
    return new Intent(paramContext, ListViewActivity.class).putExtra("meridian.ListUrl", "list?id=" + paramString1).putExtra("meridian.ListTitle", paramString2);
  }
  
  public static Intent intentForLink(Context paramContext, ContentLink paramContentLink)
  {
    Intent localIntent = null;
    // A null context or link gives a null intent.
    if ((paramContext != null) && (paramContentLink != null))
    {
      String str;
      if (paramContentLink.kind.equals("page"))
      {
        if (paramContentLink.type.equals("webpage"))
        {
          String url = paramContentLink.json.optString("url", null);
          if (url != null)
          {
            Uri localUri = Uri.parse(url);
            if (localUri.getScheme() == null)
            {
              localUri = localUri.buildUpon().scheme("https").build();
              url = localUri.toString();
            }
            // Non-http schemes go back through URI routing instead of the browser.
            if (!localUri.getScheme().startsWith("http")) {
              return intentForUri(paramContext, localUri);
            }
            boolean bool1 = paramContentLink.loginFlag.equalsIgnoreCase("true");
            boolean bool2 = paramContentLink.json.optString("mode").equals("hosted");
            return new Intent(paramContext, HostedBrowserActivity.class).putExtra("meridian.hb.urlkey", url).putExtra("meridian.hb.titlekey", paramContentLink.getTitle()).putExtra("meridian.hb.hostedKey", bool2).putExtra("meridian.hb.loginKey", bool1);
          }
          // A webpage without a URL is loaded by page id.
          return HostedBrowserActivity.createPageIntent(paramContext, paramContentLink.id);
        }
        if (paramContentLink.type.equals("list")) {
          return listIntent(paramContext, paramContentLink.id, paramContentLink.getTitle());
        }
        if ((paramContentLink.type.equals("tabs")) || (paramContentLink.type.equals("flightstats"))) {
          return TabbedListActivity.createIntent(paramContext, paramContentLink);
        }
        if (paramContentLink.type.equals("default")) {
          str = "default_page.html";
        } else if (paramContentLink.type.equals("list") || paramContentLink.type.equals("event_list")) {
          str = "list.html";
        } else {
          // Other page types pick a template named after the type, for example "poster" gives
          // poster.html.
          str = String.format("%s.html", new Object[] { paramContentLink.type });
        }
      }
      else
      {
        // Non-page links pick a template named after the kind.
        str = String.format("%s.html", new Object[] { paramContentLink.kind });
      }
      localIntent = new Intent(paramContext, TemplateViewActivity.class).putExtra("meridian.TemplateKind", paramContentLink.kind).putExtra("meridian.TemplateName", str).putExtra("meridian.TemplateTitle", paramContentLink.getTitle()).putExtra("meridian.TemplateKindId", paramContentLink.id);
    }
    return localIntent;
  }

  public static Intent intentForPlacemark(Context paramContext, Placemark paramPlacemark)
  {
    Intent localIntent = null;
    AppConfig config = AppConfig.getInstance();
    // This branch dereferences the placemark before the null check below, so a null placemark must
    // not reach it.
    if ((config.site.templateMode) && (!config.site.legacyMode))
    {
      localIntent = new Intent(paramContext, TemplateViewActivity.class).putExtra("meridian.TemplateName", "placemark.html").putExtra("meridian.TemplateKind", "placemark").putExtra("meridian.TemplateTitle", paramPlacemark.name).putExtra("meridian.TemplateKindId", paramPlacemark.id);
    }
    else if (paramPlacemark != null)
    {
      SearchCategory localSearchCategory = (SearchCategory)meridian.app2.AppConfig.getInstance().templatesById.get(paramPlacemark.templateId);
      // Without a template that has a non-empty path the result is null, and the problem is only
      // logged.
      if ((localSearchCategory != null) && (localSearchCategory.getPath().length() > 0))
        localIntent = templateIntent(paramContext, paramPlacemark.templateId, "placemark_id=" + paramPlacemark.id + "&title=" + Uri.encode(paramPlacemark.name));
      else
        System.out.println("Tried to create a controller for a placemark without a valid template containing a path to a template file. Placemark identifier: " + paramPlacemark.id);
    }
    return localIntent;
  }
  
  public static Intent directionsIntent(AppConfig paramAppConfig, List<Placemark> paramList, String paramString, Placemark paramPlacemark)
  {
    Intent localIntent;
    // Needs targets or a search string, plus a config with a context. Otherwise the result is
    // null.
    if (((paramList == null) && (paramString == null)) || (paramAppConfig == null) || (paramAppConfig.context == null))
    {
      localIntent = null;
    }
    else
    {
      // Without a start placemark, use a recent location fix or let the user pick one
      if (paramPlacemark == null)
      {
        LocationFix localFix = LocationHelper.getCachedLocation(paramAppConfig.context);
        // A location fix older than 30 seconds (30000 ms) counts as stale, so the user picks a
        // start instead.
        if ((localFix == null) || (localFix.getAge() > 30000L)) {
          return FindLocationActivity.createIntent(paramAppConfig, paramList, paramString);
        }
        paramPlacemark = Placemark.fromLocation(localFix);
        if (paramPlacemark == null) {
          return FindLocationActivity.createIntent(paramAppConfig, paramList, paramString);
        }
      }
      localIntent = DirectionsActivity.createIntent(AppConfig.getInstance(), paramPlacemark, paramList, paramString);
    }
    return localIntent;
  }
  
  public static Intent directionsIntentFor(AppConfig paramAppConfig, Placemark paramPlacemark)
  {
    // Wraps a single target as a fixed-size list.
    List<Placemark> localList = Arrays.asList(new Placemark[] { paramPlacemark });
    return directionsIntent(paramAppConfig, localList, null, null);
  }
  
  private static Intent templateIntent(Context paramContext, String paramString1, String paramString2)
  {
    Intent localIntent;
    // Returns null and logs when the template id is not registered.
    if ((SearchCategory)meridian.app2.AppConfig.getInstance().templatesById.get(paramString1) != null) {
      localIntent = new Intent(paramContext, TemplateViewActivity.class).putExtra("meridian.TemplateId", paramString1).putExtra(TemplateViewActivity.templateQueryKey, paramString2);
    } else {
      System.out.println("ERROR - no template found for identifier: " + paramString1);
      localIntent = null;
    }
    return localIntent;
  }
}
