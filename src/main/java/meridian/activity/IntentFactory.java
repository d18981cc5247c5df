/*
 * Builds intents that open app screens from URIs, content links, placemarks and directions
 * requests, reading placemarks, events, templates and site modes from the shared AppConfig.
 * intentForUri sends outside links to intentForLink or to any app that can view them, and routes
 * app-scheme or host-less URIs by their first path segment to placemark, event, page or template
 * screens. Several helpers return null when a target cannot be resolved, so callers must handle a
 * null intent.
 */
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

public final class IntentFactory
{
  /**
   * Example: an app URI with path placemarks/directions and to=a,b gives directions to a then b;
   * path templates/x with query q=1 opens template x with query q=1.
   */
  public static Intent intentForUri(Context context, Uri uri)
  {
    Intent intent = null;
    // Only a URI with a host other than "fakedomain" and a scheme other than the app's is treated
    // as an outside link.
    if ((uri.getHost() != null) && (!uri.getHost().equalsIgnoreCase("fakedomain")) && (!uri.getScheme().equals(BitmapLoader.getStringResource(context, "url_scheme")))) {
      if ((Page.isPageUri(uri)) || (Page.isContentUri(uri)))
      {
        intent = intentForLink(context, new ContentLink(uri));
      }
      else
      {
        Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
        if (IntentHelper.canHandle(context, viewIntent)) {
          intent = viewIntent;
        }
      }
    }
    else
    {
      List<String> pathSegments = uri.getPathSegments();
      if (pathSegments.size() > 0)
      {
        // The first segment is the kind and the optional second segment the identifier.
        String kind = pathSegments.get(0);
        String id;
        if (pathSegments.size() >= 2) {
          id = pathSegments.get(1);
        } else {
          id = null;
        }
        // A templates path or a single-segment path names a template; the branches below need a
        // second segment as identifier.
        if ((!kind.equals("templates")) && (id != null))
        {
          if ((kind.equals("placemarks")) && (id != null))
          {
            if (id.equals("directions"))
            {
              // A missing "to" parameter gives no intent. Unknown ids put null entries into the
              // target list.
              if (uri.getQueryParameter("to") == null) {
                return null;
              }
              // Destination order follows the order of ids in the parameter.
              String[] targetIds = uri.getQueryParameter("to").split(",");
              List<Placemark> targets = new ArrayList<Placemark>();
              for (String targetId : targetIds) {
                targets.add((Placemark)AppConfig.getInstance().placemarks.get(targetId));
              }
              intent = directionsIntent(AppConfig.getInstance(), targets, null, null);
            }
            else
            {
              AppConfig config = AppConfig.getInstance();
              // Template mode without legacy mode opens the placemark template by id without a
              // lookup; otherwise an unknown id yields null from intentForPlacemark.
              intent = config.site.templateMode && !config.site.legacyMode
                  ? new Intent(context, TemplateViewActivity.class).putExtra("meridian.TemplateName", "placemark.html").putExtra("meridian.TemplateKind", "placemark").putExtra("meridian.TemplateTitle", "Placemark").putExtra("meridian.TemplateKindId", id)
                  : intentForPlacemark(context, (Placemark)config.placemarks.get(id));
            }
          }
          else if ((kind.equals("events")) && (id != null))
          {
            // Events use the template screen whenever template mode is on, regardless of legacy
            // mode.
            if (AppConfig.getInstance().site.templateMode)
            {
              intent = new Intent(context, TemplateViewActivity.class).putExtra("meridian.TemplateName", "event.html").putExtra("meridian.TemplateKind", "event").putExtra("meridian.TemplateTitle", "Event").putExtra("meridian.TemplateKindId", id);
            }
            else
            {
              Event event = (Event)AppConfig.getInstance().events.get(id);
              if (event != null)
              {
                // Encoding keeps the name one query value; example: "A&B" becomes A%26B.
                String name = Uri.encode(event.name);
                intent = templateIntent(context, "event", "name=" + name + "&title=" + name);
              }
              else
              {
                System.out.println("ERROR - no event found for identifier: " + id);
              }
            }
          }
          else if ((kind.equals("pages")) && (id != null))
          {
            // Example: type=event_list maps to list.html; a type outside the five names gives no
            // intent, and no type opens the page screen with the URI as data.
            String type = uri.getQueryParameter("type");
            if ((type != null) && (type.equals("event_list"))) {
              type = "list";
            }
            String title = uri.getQueryParameter("title");
            if (title == null) {
              title = "";
            }
            if (type != null)
            {
              if ((type.equals("list")) || (type.equals("flightstats")) || (type.equals("slideshow")) || (type.equals("poster")) || (type.equals("twitter"))) {
                intent = new Intent(context, TemplateViewActivity.class).putExtra("meridian.TemplateName", type + ".html").putExtra("meridian.TemplateKind", "page").putExtra("meridian.TemplateTitle", title).putExtra("meridian.TemplateKindId", id);
              }
            }
            else
            {
              intent = new Intent(context, PageActivity.class).setData(uri);
            }
          }
        }
        else
        {
          if (id == null) {
            id = kind;
          }
          if (AppConfig.getInstance().templatesById.get(id) != null) {
            intent = templateIntent(context, id, uri.getQuery());
          } else {
            System.out.println("ERROR - no template found for identifier: " + id);
          }
        }
      }
      else
      {
        // With no path segments, the URI goes to any app that can view it, or null if none can.
        Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
        if (IntentHelper.canHandle(context, viewIntent)) {
          intent = viewIntent;
        }
      }
    }
    return intent;
  }
  
  /**
   * Swaps in the app's URL scheme and wraps the URL in a broadcast restricted to this package,
   * with an action derived from the package name.
   */
  public static Intent openMeridianUriIntent(Context context, String url)
  {
    Uri.Builder builder = Uri.parse(url).buildUpon();
    builder.scheme(BitmapLoader.getStringResource(context, "url_scheme"));
    return new Intent().setAction(context.getPackageName() + ".OpenMeridianUri").setPackage(context.getPackageName()).putExtra("meridian.UrlString", builder.build().toString());
  }
  
  /**
   * Example: site S and page 7 give the list URL list?id=S&page_id=7.
   */
  public static Intent listIntent(Context context, String pageId, String title)
  {
    pageId = AppConfig.getInstance().site.id + "&page_id=" + pageId;
    return new Intent(context, ListViewActivity.class).putExtra("meridian.ListUrl", "list?id=" + pageId).putExtra("meridian.ListTitle", title);
  }
  
  /**
   * Returns null for a null context or link. Web pages go to the hosted browser, list pages to the
   * list screen, tabs and flightstats to the tabbed screen, and anything else to the template
   * screen, with the template file named after the page type or link kind, e.g. poster.html.
   */
  public static Intent intentForLink(Context context, ContentLink link)
  {
    Intent intent = null;
    if ((context != null) && (link != null))
    {
      String templateName;
      if (link.kind.equals("page"))
      {
        if (link.type.equals("webpage"))
        {
          String url = link.json.optString("url", null);
          if (url != null)
          {
            Uri uri = Uri.parse(url);
            if (uri.getScheme() == null)
            {
              uri = uri.buildUpon().scheme("https").build();
              url = uri.toString();
            }
            // Schemes not starting with http, such as tel, go back through intentForUri instead of
            // the browser.
            if (!uri.getScheme().startsWith("http")) {
              return intentForUri(context, uri);
            }
            // Login is required only when the login flag reads "true" in any letter case; hosted
            // mode comes from the JSON mode field.
            boolean requiresLogin = link.loginFlag.equalsIgnoreCase("true");
            boolean hosted = link.json.optString("mode").equals("hosted");
            return new Intent(context, HostedBrowserActivity.class).putExtra("meridian.hb.urlkey", url).putExtra("meridian.hb.titlekey", link.getTitle()).putExtra("meridian.hb.hostedKey", hosted).putExtra("meridian.hb.loginKey", requiresLogin);
          }
          return HostedBrowserActivity.createPageIntent(context, link.id);
        }
        if (link.type.equals("list")) {
          return listIntent(context, link.id, link.getTitle());
        }
        if ((link.type.equals("tabs")) || (link.type.equals("flightstats"))) {
          return TabbedListActivity.createIntent(context, link);
        }
        if (link.type.equals("default")) {
          templateName = "default_page.html";
        } else if (link.type.equals("list") || link.type.equals("event_list")) {
          templateName = "list.html";
        } else {
          templateName = String.format("%s.html", link.type);
        }
      }
      else
      {
        templateName = String.format("%s.html", link.kind);
      }
      intent = new Intent(context, TemplateViewActivity.class).putExtra("meridian.TemplateKind", link.kind).putExtra("meridian.TemplateName", templateName).putExtra("meridian.TemplateTitle", link.getTitle()).putExtra("meridian.TemplateKindId", link.id);
    }
    return intent;
  }

  /**
   * In template mode without legacy mode the placemark template opens by id; otherwise the
   * placemark's own template is used, and null comes back when that fails.
   */
  public static Intent intentForPlacemark(Context context, Placemark placemark)
  {
    Intent intent = null;
    AppConfig config = AppConfig.getInstance();
    if ((config.site.templateMode) && (!config.site.legacyMode))
    {
      intent = new Intent(context, TemplateViewActivity.class).putExtra("meridian.TemplateName", "placemark.html").putExtra("meridian.TemplateKind", "placemark").putExtra("meridian.TemplateTitle", placemark.name).putExtra("meridian.TemplateKindId", placemark.id);
    }
    else if (placemark != null)
    {
      SearchCategory category = (SearchCategory)AppConfig.getInstance().templatesById.get(placemark.templateId);
      // A category with a non-empty path is required; example: placemark 5 named "Gate A" gives
      // the query placemark_id=5&title=Gate%20A.
      if ((category != null) && (category.getPath().length() > 0))
        intent = templateIntent(context, placemark.templateId, "placemark_id=" + placemark.id + "&title=" + Uri.encode(placemark.name));
      else
        System.out.println("Tried to create a controller for a placemark without a valid template containing a path to a template file. Placemark identifier: " + placemark.id);
    }
    return intent;
  }
  
  /**
   * Returns null with neither destinations nor a destination type, or without a config context.
   * With no start, a cached fix at most 30 seconds (30000 ms) old becomes the start; a missing,
   * stale or unconvertible fix opens the location picker instead.
   */
  public static Intent directionsIntent(AppConfig config, List<Placemark> destinations, String destinationType, Placemark from)
  {
    Intent intent;
    if (((destinations == null) && (destinationType == null)) || (config == null) || (config.context == null))
    {
      intent = null;
    }
    else
    {
      // Without a start placemark, use a recent location fix or let the user pick one
      if (from == null)
      {
        LocationFix fix = LocationHelper.getCachedLocation(config.context);
        if ((fix == null) || (fix.getAge() > 30000L)) {
          return FindLocationActivity.createIntent(config, destinations, destinationType);
        }
        from = Placemark.fromLocation(fix);
        if (from == null) {
          return FindLocationActivity.createIntent(config, destinations, destinationType);
        }
      }
      intent = DirectionsActivity.createIntent(AppConfig.getInstance(), from, destinations, destinationType);
    }
    return intent;
  }
  
  public static Intent directionsIntentFor(AppConfig config, Placemark placemark)
  {
    List<Placemark> destinations = Arrays.asList(new Placemark[] { placemark });
    return directionsIntent(config, destinations, null, null);
  }
  
  /**
   * Logs and returns null when the config has no template with this id.
   */
  private static Intent templateIntent(Context context, String templateId, String query)
  {
    Intent intent;
    if (AppConfig.getInstance().templatesById.get(templateId) != null) {
      intent = new Intent(context, TemplateViewActivity.class).putExtra("meridian.TemplateId", templateId).putExtra(TemplateViewActivity.templateQueryKey, query);
    } else {
      System.out.println("ERROR - no template found for identifier: " + templateId);
      intent = null;
    }
    return intent;
  }
}
