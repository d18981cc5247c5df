/*
 * Describes one site: its identity, contact details, location, theme and feature flags. A site can
 * be built from a site JSON object, from an id and name, or from a link URI whose host is the
 * domain and whose id comes from the saved domain file. toJson writes a subset back in the form
 * the JSON constructor reads. isSupportedDomain checks a domain against rules stored as JSON in a
 * string resource.
 */
package meridian.app2;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import lombok.SneakyThrows;

import meridian.ids.StringIds;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Site implements Serializable {

    public String id;
    public String name;
    public String domain;
    public String phone;
    public String address;
    public double latitude;
    public double longitude;
    public boolean featured;
    public boolean isDefault;
    
    public boolean standardUi;
    /**
     * Transient, so Java serialization drops it and a deserialized site has a null theme.
     */
    public transient Theme theme;
    public double distance;
    public int version;
    public Date date;
    public boolean active;
    // Feature flags of the site, from its JSON; all default to false.
    public boolean templateMode;
    public boolean legacyMode;
    public boolean v3Templates;
    public boolean usePlacemarkMap;
    public boolean disableLocationPrompts;
    public boolean customErrorHandling;
    public boolean returnsDirectionsResult;
    public boolean remotePlacemarks;

    public Site() {
        // -1 is also what the JSON constructor uses when version is absent; the date starts null.
        version = -1;
        date = null;
        id = "";
        name = "";
        domain = "";
        phone = "";
        address = "";
    }

    /**
     * SneakyThrows lets the required id lookup throw JSONException without a throws clause, so a
     * missing id fails construction.
     */
    @SneakyThrows
    public Site(Context context, JSONObject json) {
        id = json.getString("id");
        name = json.optString("name");
        domain = json.optString("domain");
        phone = json.optString("phone");
        address = json.optString("address");
        isDefault = json.optBoolean("default");
        featured = json.optBoolean("featured");
        standardUi = json.optBoolean("standard_ui");
        // optDouble yields NaN when distance is absent.
        distance = json.optDouble("distance");
        version = json.optInt("version", -1);
        templateMode = json.optBoolean("template_mode");
        legacyMode = json.optBoolean("legacy_mode");
        v3Templates = json.optBoolean("v3_templates");
        usePlacemarkMap = json.optBoolean("use_placemark_map");
        disableLocationPrompts = json.optBoolean("disable_location_prompts");
        customErrorHandling = json.optBoolean("custom_error_handling");
        returnsDirectionsResult = json.optBoolean("returns_directions_result");
        remotePlacemarks = json.optBoolean("remote_placemarks");
        try {
            // A missing date defaults to now, by formatting the current time and parsing it back.
            date = DateUtils.parseDate(json.optString("date",
                    DateUtils.formatDate(new Date())));
        } catch (DateParseException e) {
            // an unparsable date leaves the date unset
        }
        JSONObject themeJson = json.optJSONObject("theme");
        if (themeJson != null) {
            theme = new Theme(context, themeJson);
        } else {
            // Without a theme in the JSON, the site uses the shared Theme instance.
            theme = Theme.getInstance(context);
        }
        String location = json.optString("location");
        if (location.length() > 0) {
            // location has the form lat,lng; for example, 47.6,-122.3 gives latitude 47.6 and
            // longitude -122.3, and an absent location gives 0 and 0.
            String[] degrees = location.split(",");
            latitude = Double.parseDouble(degrees[0]);
            longitude = Double.parseDouble(degrees[1]);
        } else {
            longitude = 0.0D;
            latitude = 0.0D;
        }
    }

    /**
     * Writes only some fields: date is the current time and version is 1, not the stored values.
     * featured, default and the feature flags are omitted, so they read back false. location uses
     * the lat,lng form the constructor parses.
     */
    @SneakyThrows
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        json.put("domain", domain);
        json.put("standard_ui", standardUi);
        json.put("phone", phone);
        json.put("address", address);
        json.put("domain", domain);
        if (theme != null) {
            json.put("theme", theme.json);
        }
        json.put("location", latitude + "," + longitude);
        json.put("date", DateUtils.formatDate(new Date()));
        json.put("version", 1);
        return json;
    }

    public Site(String id, String name) {
        this();
        this.id = id;
        this.name = name;
    }

    /**
     * standard_ui defaults to true, and only the exact query value false turns it off. The id is
     * whatever readDomainFile returns for the host.
     */
    public Site(Context context, Uri uri) {
        this();
        name = "";
        domain = uri.getHost();
        standardUi = true;
        String useStandardUi = uri.getQueryParameter("standard_ui");
        if (useStandardUi != null && useStandardUi.equals("false")) {
            standardUi = false;
        }
        id = AppConfig.readDomainFile(domain, context);
    }

    @Override
    public final String toString() {
        return name;
    }

    /**
     * True when either the domain or the id is non-empty.
     */
    public final boolean hasIdentity() {
        return (domain != null && domain.length() > 0)
                || (id != null && id.length() > 0);
    }

    /**
     * Joins domain and id with a slash, so domain d and id 7 give d/7.
     */
    public final String getFullId() {
        return domain + "/" + id;
    }

    /**
     * Converts degrees to integer microdegrees, truncating toward zero, so 47.6 becomes 47600000;
     * latitude goes in x and longitude in y.
     */
    public final Point getPoint() {
        return new Point((int) (latitude * 1.0E6D), (int) (longitude * 1.0E6D));
    }

    /**
     * Reads rules from a JSON array in the supported-domains string resource and skips non-object
     * entries; a parse error prints a trace and leaves no rules, giving false. Rules are tried in
     * order, and the first match returns true. A regex rule must match the whole domain through
     * String.matches, other rules compare ignoring case, and rules with an empty domain are
     * skipped.
     */
    public static boolean isSupportedDomain(String regionDomain, Context context) {
        ArrayList domainRules = new ArrayList();
        try {
            String serializedDomainList = context.getString(StringIds.mr_supported_domains);
            if ((serializedDomainList != null)
                    && (serializedDomainList.length() > 0)) {
                JSONArray domainList = new JSONArray(
                        serializedDomainList);
                for (int i = 0; domainList.length() >= i; i++) {
                    JSONObject ruleJson = domainList
                            .optJSONObject(i);
                    if (ruleJson != null) {
                        domainRules
                                .add(new DomainRule(ruleJson));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean result = false;
        Iterator<DomainRule> rules = domainRules.iterator();
        while (rules.hasNext()) {
            DomainRule domainRule = rules.next();
            if (domainRule.domain.length() > 0) {
                if (domainRule.isRegex) {
                    result = regionDomain.matches(domainRule.domain);
                } else {
                    result = regionDomain
                            .equalsIgnoreCase(domainRule.domain);
                }
            }
            if (result) return true;
        }
        return result;
    }
}
