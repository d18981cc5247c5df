/*
 * Holds one site's loaded configuration as a shared singleton: properties, pages, placemarks,
 * events, maps, map groups, routing data, portals, templates, facility groups and theme. A config
 * is built either from a site JSON object or from app.xml and appdata.json in a site directory.
 * The file constructor reads app.xml first, so appdata.json values such as theme and map mode can
 * override it. setInstance replaces the shared config that getInstance, getString, getUtil and
 * hasOrgApp read. Query methods filter and sort the parsed maps on each call, while getKeywordMap
 * caches its result.
 */
package meridian.app2;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import meridian.ids.StringIds;
import meridian.routing.RoutingData;
import meridian.session.Organization;
import meridian.util.CollectionUtils;
import meridian.util.DebugFlags;
import meridian.util.FileUtils;
import meridian.util.ImageCacheHolder;
import meridian.util.JsonUtils;
import meridian.util.XmlUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public final class AppConfig {

    /**
     * Starts as an empty config with no context. Until setInstance installs a config that has one,
     * getString returns its fallback and getUtil needs a context argument.
     */
    private static AppConfig instance = new AppConfig();

    public final Map<String, Object> properties;
    public final Map<String, Page> pages;
    public final Map<String, Placemark> placemarks;
    public final Map<String, Event> events;
    /**
     * Top-level facility groups. The JSON constructor fills them from the facilities object, while
     * the file constructor builds them from templates and placemarks and drops empty groups.
     */
    public List facilityGroups;
    /**
     * Placemark lists keyed by each placemark's type value; groupFacilities looks these lists up
     * by template id.
     */
    public Map placemarksByType;
    /**
     * Landmarks in JSON array order, filled only by the JSON constructor and returned by
     * getLandmarks for inactive standard-UI sites.
     */
    public final List landmarks;
    public final Map<String, MapGroup> mapGroups;
    public final Map<String, MapData> maps;
    /**
     * Keyed by each entry's map_id, so a map has at most one routing entry.
     */
    public final Map<String, RoutingData> routingData;
    public final Map<String, TransportLink> portals;
    public List<String> searchExamples;
    /**
     * Search categories from app.xml in document order; templatesById indexes the same objects by
     * id.
     */
    public final List templates;
    public final Map templatesById;
    public String locationServer;
    public String mseServer;
    public String mseServerSimulated;
    public String mseUsername;
    public String msePassword;
    /**
     * Set only by the file constructor, and true only when settings.mse_debug is the text true in
     * any letter case.
     */
    public boolean debugMode;
    public boolean standardUi;
    public boolean ready;
    public boolean loaded;
    public boolean quipsEnabled;
    public JSONObject json;
    /**
     * Cache filled on the first getKeywordMap call and reused after that.
     */
    private HashMap _keywordMap;
    public Organization organization;

    /**
     * Creates the shared image cache on first use, bound to the application context rather than
     * the context passed in. A null argument falls back to the installed config's context, and the
     * exception is thrown only when no context is available and no cache exists yet.
     */
    public static ImageCacheHolder getUtil(Context appContext) {
        if (appContext == null && instance != null) {
            appContext = instance.context;
        }
        if (ImageCacheHolder.instance == null) {
            if (appContext == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            ImageCacheHolder.instance = new ImageCacheHolder(appContext.getApplicationContext());
        }
        return ImageCacheHolder.instance;
    }

    /**
     * Returns one of two fixed key strings, chosen by DebugFlags.enabled.
     */
    public static String getDataKey() {
        if (DebugFlags.enabled)
            return "YOUR_DEBUG_MAPS_API_KEY";
        return "YOUR_RELEASE_MAPS_API_KEY";
    }
    
    /**
     * True only when an organization was parsed and that organization has a login URL.
     */
    public final boolean hasOrgSession() {
        return this.organization != null && this.organization.loginUrl != null;
    }
    
    public static AppConfig getInstance() {
        return instance;
    }

    public static void setInstance(AppConfig appConfig) {
        instance = appConfig;
    }
    
    /**
     * 0 by default. The JSON constructor sets 1 unless old_map_placemark_style is true. The file
     * constructor takes map_mode from appdata.json and then forces 1 if any placemark has the
     * fixed key checked at its end.
     */
    public int mapMode;
    
    /**
     * Returns true when an MSE server or a location server is set, or when quips are enabled.
     * Otherwise it returns true only if some visible map has a non-identity transform, and the map
     * scan stops at the first such map. Example: empty servers, quips off and a single visible map
     * with an identity transform give false.
     */
    public final boolean isNavigable() {
        boolean flag  = false;
        if(this.mseServer.length() > 0)
            flag = true;
        else
        if(this.locationServer != null && this.locationServer.length() > 0)
            flag = true;
        else
        if(!this.quipsEnabled)
        {
            Iterator iterator = this.maps.values().iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                MapData mapdata = (MapData)iterator.next();
                if(mapdata.visible && !mapdata.transform.isIdentity())
                {
                    flag = true;
                    break;
                }
            } while(true);
        }
        else
            flag = true;
        return flag;
    }
    
    
    /**
     * Any value stored under search_url counts, whether a Uri from either constructor or a plain
     * string from an app.xml string element.
     */
    public final boolean hasSearchUrl() {
        return this.properties.get("search_url") != null;
    }
    
    
    /**
     * Gives every collection an empty instance and every server string an empty value, so
     * isNavigable and the query methods can run on an unloaded config; site and theme are fresh
     * defaults and context stays null.
     */
    public AppConfig() {
        site = new Site();
        theme = new Theme();
        locationServer = "";
        mseServer = "";
        mseServerSimulated = "";
        mseUsername = "";
        msePassword = "";
        quipsEnabled = false;
        mapMode = 0;
        templates = new ArrayList();
        templatesById = new HashMap();
        properties = new HashMap();
        pages = new HashMap();
        placemarks = new HashMap();
        events = new HashMap();
        mapGroups = new HashMap();
        maps = new HashMap();
        routingData = new HashMap();
        portals = new HashMap();
        loaded = false;
        ready = false;
        placemarksByType = new HashMap();
        facilityGroups = new ArrayList();
        searchExamples = new ArrayList();
        landmarks = new ArrayList();
    }
    
    /**
     * Collects the maps whose groupId equals the argument and sorts them with MapData.byOrder; an
     * unknown group gives an empty list.
     */
    public final List getMapsForGroup(String groupId) {
        List list = new ArrayList();
        for (MapData mapdata : this.maps.values()) {
            if (mapdata.groupId.equals(groupId)) {
                list.add(mapdata);
            }
        }
        Collections.sort(list, MapData.byOrder);
        return list;
    }
    
    /**
     * Returns the first map flagged as default in HashMap iteration order, which is unspecified
     * when several are flagged; returns null when none is flagged.
     */
    public final MapData getDefaultMap() {
        Iterator iterator = maps.values().iterator();
        while (iterator.hasNext()) {
            MapData mapdata = (MapData) iterator.next();
            if (mapdata.defaultMap) {
                return mapdata;
            }
        }
        return null;
    }
    
    /**
     * Returns a new String with the site id's characters rather than the field itself.
     */
    public final String getSiteId() {
        return new String(site.id);
    }
    
    /**
     * Keeps placemarks that are not hidden, belong to the group, and have either a positive rank
     * or a non-empty description. Example: rank 0 with description Gate is kept, while rank 0 with
     * an empty description is dropped.
     */
    public final List getVisiblePlacemarks(String group) {
        List list = new ArrayList();
        for (Placemark placemark : this.placemarks.values()) {
            if (placemark.hidden || !placemark.group.equals(group) || placemark.rank <= 0
                    && placemark.description.length() <= 0) {
                continue;
            }
            list.add(placemark);
        }

        return list;
    }
    
    public final Context getContext() {
        return context;
    }
    
    /**
     * The site's directory under the private apps directory; see getAppDir.
     */
    public final File getDirectory() {
        return getAppDir(site.id, context);
    }
    
    public final File getFile(String fileName) {
        return new File(getDirectory(), fileName);
    }
    
    /**
     * Unlike getVisiblePlacemarks, this includes hidden and unranked placemarks.
     */
    public final List getPlacemarksByGroup(String group) {
        List list = new ArrayList();
        for (Placemark placemark : this.placemarks.values()) {
            if (placemark.group.equals(group)) {
                list.add(placemark);
            }
        }

        return list;
    }
    
    /**
     * Adds only maps whose id is not yet present, so an already stored map with the same id wins.
     * Null entries and a null list are skipped.
     */
    public final void addMaps(List list) {
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                MapData mapdata = (MapData) iterator.next();
                if (mapdata != null && !maps.containsKey(mapdata.id)) {
                    maps.put(mapdata.id, mapdata);
                }
            }
        }
    }
    
    /**
     * Re-puts the existing placemarks followed by the new ones, so for a duplicate id the new
     * placemark replaces the stored one. A null list leaves the map unchanged.
     */
    public final void addPlacemarks(List list) {
        if (list != null) {
            List list1 = new ArrayList(placemarks.values());
            list1.addAll(list);
            for (Iterator iterator = list1.iterator(); iterator.hasNext(); ) {
                Placemark placemark = (Placemark) iterator.next();
                placemarks.put(placemark.id, placemark);
            }

        }
    }
    
    /**
     * Replaces any stored group with the same id; null is ignored.
     */
    public final void addMapGroup(MapGroup mapgroup) {
        if (mapgroup != null) {
            mapGroups.put(mapgroup.id, mapgroup);
        }
    }
    
    /**
     * A standard-UI site that is not active gets a copy of the landmarks parsed from JSON, in
     * their order. Otherwise every placemark with rank > 0 is collected into a new list and sorted
     * by rank.
     */
    public final List getLandmarks() {
        List list;
        if (site.standardUi && !site.active) {
            list = new ArrayList(landmarks);
        } else {
            list = new ArrayList();
            for (Placemark placemark : this.placemarks.values()) {
                if (placemark.rank > 0) {
                    list.add(placemark);
                }
            }
            Collections.sort(list, Placemark.byRank);
        }
        return list;
    }
    
    // Maps each keyword of a map to that map's id; null when no map has keywords.
    public final HashMap getKeywordMap() {
        // Once built, the cache is not rebuilt, so maps added later through addMaps are not
        // reflected. Keywords come from splitting on commas and skipping empty pieces, so a,,b
        // gives a and b. A keyword shared by two maps points to whichever map is iterated last.
        if (_keywordMap == null) {
            _keywordMap = new HashMap();
            for (MapData mapdata : this.maps.values()) {
                if (mapdata.keywords != null && mapdata.keywords.length() > 0) {
                    for (String keyword : mapdata.keywords.split(",")) {
                        if (keyword.length() > 0) {
                            _keywordMap.put(keyword, mapdata.id);
                        }
                    }
                }
            }
        }
        return _keywordMap.size() > 0 ? _keywordMap : null;
    }
    
    /**
     * Builds a config from one site JSON object. The properties, maps, landmarks and facilities
     * keys are required, and a missing one throws JSONException. theme, settings, organization,
     * search_examples and location_server are optional. standardUi is always true for a config
     * built this way.
     */
    public AppConfig(Site site1, JSONObject json, Context context1)
            throws JSONException {
        site = new Site();
        theme = new Theme();
        locationServer = "";
        mseServer = "";
        mseServerSimulated = "";
        mseUsername = "";
        msePassword = "";
        quipsEnabled = false;
        mapMode = 0;
        templates = new ArrayList();
        templatesById = new HashMap();
        properties = new HashMap();
        pages = new HashMap();
        placemarks = new HashMap();
        events = new HashMap();
        mapGroups = new HashMap();
        maps = new HashMap();
        routingData = new HashMap();
        portals = new HashMap();
        loaded = false;
        ready = false;
        placemarksByType = new HashMap();
        facilityGroups = new ArrayList();
        searchExamples = new ArrayList();
        landmarks = new ArrayList();
        // site and context replace the defaults set just above, and only the application context
        // is kept.
        site = site1;
        context = context1.getApplicationContext();
        standardUi = true;
        this.json = json;
        JSONObject themeJson = json.optJSONObject("theme");
        if (themeJson != null) {
            theme = new Theme(context1, themeJson);
        }
        JSONObject settings = json.optJSONObject("settings");
        if (settings != null) {
            mseServer = settings.optString("mse_server");
            mseUsername = settings.optString("mse_username");
            msePassword = settings.optString("mse_password");
            quipsEnabled = settings.optBoolean("quips_enabled");
        }
        if (json.has("organization")) {
            organization = new Organization(json.getJSONObject("organization"), context1);
        }
        JSONObject propertiesJson = json.getJSONObject("properties");
        String key;
        // Copies every property as its raw JSON value. The key is read in the loop body and stored
        // by the update clause, which runs after the body.
        for (Iterator iterator = propertiesJson.keys(); iterator.hasNext(); properties
                .put(key, propertiesJson.get(key))) {
            key = (String) iterator.next();
        }
        // search_url is a Uri, as in app.xml, for SearchTask.
        if (propertiesJson.has("search_url"))
            properties.put("search_url", Uri.parse(propertiesJson.getString("search_url")));

        // A missing or false old_map_placemark_style selects map mode 1.
        if (!propertiesJson.optBoolean("old_map_placemark_style"))
            mapMode = 1;
        
        JSONArray examples = propertiesJson.optJSONArray("search_examples");

        if (examples != null)
            searchExamples = JsonUtils.toStringList(examples);

        locationServer = json.optString("location_server");
        // Maps are keyed by their id, so a later entry with a repeated id replaces the earlier
        // one.
        List list = JsonUtils.toObjectList(json.getJSONArray("maps"));
        Iterator mapIt = list.iterator();
        do {
            if (!mapIt.hasNext())
                break;

            JSONObject mapJson = (JSONObject) mapIt.next();
            maps.put(mapJson.getString("id"), new MapData(mapJson));
        } while (true);

        list = JsonUtils.toObjectList(json.getJSONArray("landmarks"));
        JSONObject landmarkJson;
        for (Iterator landmarkIt = list.iterator(); landmarkIt.hasNext(); landmarks
                .add(new Placemark(landmarkJson))) {
            landmarkJson = (JSONObject) landmarkIt.next();
        }

        // Facility groups here come directly from the facilities object, not from templates and
        // placemarks.
        JSONObject facilitiesJson = json.getJSONObject("facilities");
        facilityGroups = FacilityGroup.fromJson(facilitiesJson);
    }
    
    /**
     * Builds a config from the files in a site directory. app.xml supplies properties, templates
     * and theme, and appdata.json supplies settings, content, maps, routing and portals. Each file
     * is parsed in its own try block, so a failure prints a message and leaves in place whatever
     * was parsed before it.
     */
    public AppConfig(Site site1, File parentDir, Context context1) {
        this();
        site = site1;
        context = context1.getApplicationContext();
        File file = new File(parentDir, "app.xml");
        try {
            Element element = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().parse(file).getDocumentElement();
            for (Element property : XmlUtil.getChildElements(
                    XmlUtil.getChild(element, "properties"))) {
                // url elements become Uri values and string elements stay strings; other element
                // names are ignored.
                if (property.getNodeName().equals("url")) {
                    properties.put(property.getAttribute("key"),
                            Uri.parse(property.getAttribute("value")));
                    continue;
                }
                if (property.getNodeName().equals("string")) {
                    properties.put(property.getAttribute("key"),
                            property.getAttribute("value"));
                }
            }

            for (Element templateElement : XmlUtil.getChildElements(
                    XmlUtil.getChild(element, "templates"))) {
                // Templates keep document order in the list, while templatesById keeps the last
                // template for a repeated id.
                SearchCategory searchCategory = new SearchCategory(templateElement);
                templates.add(searchCategory);
                templatesById.put(searchCategory.id, searchCategory);
            }
            
            Element themeElement = XmlUtil.getChild(element, "theme");
            if (themeElement != null)
                theme = new Theme(context, themeElement);
        } catch (Exception exception) {
            System.out.println("Error parsing app.xml: " + exception.getMessage());
        }
        
        // search_examples is a comma-separated string property whose pieces are appended without
        // trimming; for example, a, b adds a and a space-led b.
        String sExamples = (String) properties.get("search_examples");
        
        if (sExamples != null) {
            for (String q : sExamples.split(",")) {
                searchExamples.add(q);
            }
        }

        File appDataFile = new File(parentDir, "appdata.json");
        try {
            long startTime = SystemClock.uptimeMillis();
            JSONObject appData = new JSONObject(FileUtils.readString(appDataFile));

            standardUi = appData.optBoolean("standard_ui");
            
            // Overrides any earlier map mode; an absent map_mode gives 0.
            mapMode = appData.optInt("map_mode", 0);
            
            System.out.println("parsing theme");
            // Only standard-UI sites take their theme from appdata.json; other sites keep the
            // app.xml theme or the default one.
            if (standardUi) {
                JSONObject themeJson = appData.optJSONObject("theme");
                if (themeJson != null)
                    theme = new Theme(context1, themeJson);
            }

            System.out.println("parsing settings");
            locationServer = appData.optString("location_server");
            JSONObject settings = appData.optJSONObject("settings");
            if (settings != null) {
                mseServer = settings.optString("mse_server");
                mseServerSimulated = settings
                        .optString("mse_server_simulated");
                mseUsername = settings.optString("mse_username");
                msePassword = settings.optString("mse_password");
                debugMode = Boolean.parseBoolean(settings
                        .optString("mse_debug"));
                quipsEnabled = settings.optBoolean("quips_enabled");
            }
            System.out.println("parsing pages");
            // Every array read with getJSONArray from here on is required. A missing one throws
            // and skips all later sections, including facility grouping.
            for (JSONObject pageJson : JsonUtils.toObjectList(appData.getJSONArray("pages"))) {
                Page page = new Page(pageJson);
                pages.put(page.id, page);
            }
            
            System.out.println("parsing placemarks");
            for (JSONObject placemarkJson : JsonUtils.toObjectList(appData.getJSONArray("placemarks"))) {
                Placemark placemark = new Placemark(placemarkJson);
                placemarks.put(placemark.id, placemark);
            }
            
            System.out.println("parsing events");
            for (JSONObject eventJson : JsonUtils.toObjectList(appData.getJSONArray("events"))) {
                Event event = new Event(eventJson);
                events.put(event.id, event);
            }
            
            System.out.println("parsing maps");
            Iterator iterator2 = JsonUtils.toObjectList(appData.getJSONArray("map_groups"))
                    .iterator();
            do {
                if (!iterator2.hasNext())
                    break;

                JSONObject mapGroupJson = (JSONObject) iterator2.next();
                mapGroups.put(mapGroupJson.getString("id"), new MapGroup(
                        mapGroupJson));
            } while (true);
            
            iterator2 = JsonUtils.toObjectList(appData.getJSONArray("maps"))
                    .iterator();
            do {
                if (!iterator2.hasNext())
                    break;

                JSONObject mapJson = (JSONObject) iterator2.next();
                maps.put(mapJson.getString("id"), new MapData(
                        mapJson));
            } while (true);
            
            System.out.println("parsing routing_data");
            iterator2 = JsonUtils.toObjectList(appData.getJSONArray("routing_data"))
                    .iterator();
            do {
                if (!iterator2.hasNext())
                    break;

                JSONObject routingJson = (JSONObject) iterator2.next();

                RoutingData routeData = new RoutingData(
                        routingJson);
                // Routing data is keyed by map_id rather than by its own id.
                routingData.put(routingJson.getString("map_id"), routeData);
            } while (true);
            
            System.out.println("parsing portals");
            iterator2 = JsonUtils.toObjectList(appData.getJSONArray("portals"))
                    .iterator();
            do {
                if (!iterator2.hasNext())
                    break;
                JSONObject portalJson = (JSONObject) iterator2.next();
                portals.put(portalJson.getString("id"), new TransportLink(
                        portalJson));
            } while (true);
            // DirectionsFragment routes non-standard-UI sites on the device over this config's graph.
            meridian.routing.RouteCalculator.instance = new meridian.routing.RouteCalculator(this);

            // Groups placemarks by their type field. groupFacilities looks these lists up by
            // template id, so a placemark joins a facility group only when its type equals a
            // template id.
            placemarksByType = CollectionUtils.groupBy(placemarks.values(), "type");

            facilityGroups = FacilityGroup.groupFacilities(templates,
                    placemarksByType);

            // Create a "nearest" subgroup for each placemark type in a facility group
            for (Iterator iterator4 = facilityGroups.iterator(); iterator4
                    .hasNext();) {
                FacilityGroup facilityGroup = (FacilityGroup) iterator4.next();
                ArrayList nearestGroups = new ArrayList();
                List facilityGroupTypes = new ArrayList();
                for (Iterator iterator7 = facilityGroup.placemarks.iterator(); iterator7
                        .hasNext();) {
                    Placemark placemark = (Placemark) iterator7.next();
                    // Each distinct categoryId yields one subgroup named with the nearest prefix
                    // and the template's name. A categoryId with no template leaves category null,
                    // and the resulting exception ends parsing through the catch below.
                    if (!facilityGroupTypes.contains(placemark.categoryId)) {
                        SearchCategory category = (SearchCategory) templatesById
                                .get(placemark.categoryId);
                        FacilityGroup nearestGroup = new FacilityGroup(
                                String.format("%s%s",
                                        context1.getString(StringIds.mr_facilities_nearest_prefix),
                                        category.name));
                        nearestGroup.type = placemark.categoryId;
                        nearestGroups.add(nearestGroup);
                        facilityGroupTypes.add(placemark.categoryId);
                    }
                }

                // Subgroups are built before the hours filter below, so a category keeps its
                // nearest subgroup even when none of its placemarks has hours.
                facilityGroup.subGroups = new ArrayList(nearestGroups);
                
                // Iterates over a copy so that removing from facilityGroup.placemarks does not
                // disturb the iteration.
                ArrayList arraylist2 = new ArrayList(facilityGroup.placemarks);
                Iterator iterator8 = arraylist2.iterator();
                do {
                    if (!iterator8.hasNext())
                        break;
                    Placemark placemark3 = (Placemark) iterator8.next();
                    if (placemark3.hours == null || placemark3.hours.length() <= 0)
                        facilityGroup.placemarks.remove(placemark3);
                } while (true);
                
                // Only placemarks with non-empty hours remain, and they are sorted by name.
                Collections.sort(facilityGroup.placemarks, Placemark.byName);
            }

            // Remove empty facility groups
            ArrayList nonEmptyGroups = new ArrayList();
            Iterator iterator5 = facilityGroups.iterator();
            do {
                if (!iterator5.hasNext())
                    break;
                FacilityGroup group = (FacilityGroup) iterator5.next();
                // A group survives if it has placemarks or subgroups. Every placemark added a
                // subgroup above, so only groups that started with no placemarks are dropped.
                if (group.placemarks.size() > 0
                        || group.subGroups.size() > 0)
                    nonEmptyGroups.add(group);
            } while (true);
            facilityGroups = nonEmptyGroups;

            long timeAfter2 = SystemClock.uptimeMillis();
            System.out.println((new StringBuilder()).append("Parsed JSON in ")
                    .append(timeAfter2 - startTime).append(" ms").toString());
            // A placemark whose key equals this fixed string switches the map mode to 1 regardless
            // of map_mode.
            for (Iterator iterator6 = placemarks.values().iterator(); iterator6
                    .hasNext();)
                if (((Placemark) iterator6.next()).getKey().equals(
                        "4-8-15-16-23-42")) {
                    mapMode = 1;
                    break;
                }
        } catch (Exception e) {
            System.out.println((new StringBuilder())
                    .append("Error parsing appdata.json: ")
                    .append(e.getMessage()).toString());
        }
    }
    
    /**
     * Site directories live at apps/siteId under the app's private storage. getDir creates the
     * apps directory, but the site subdirectory is not created here.
     */
    public static File getAppDir(String siteId, Context appContext) {
        File file = appContext.getDir("apps", 0);
        return new File(file, siteId);
    }
    
    /**
     * Domain files share the apps directory with the site directories, in a subdirectory named
     * domains.
     */
    private static File getDomainsDir(Context appContext) {
        File file = appContext.getDir("apps", 0);
        return new File(file, "domains");
    }
    
    /**
     * The hash file sits inside the site directory; readHash reads it for the current site.
     */
    public static File getHashFile(String siteId, Context appContext) {
        return new File(getAppDir(siteId, appContext), "apphash.txt");
    }
    
    public final String readHash() {
        return FileUtils.readString(getHashFile(site.id, context));
    }
    
    /**
     * Stores content in a file named after the domain, creating the directory first.
     * readDomainFile returns this content, and Site(Context, Uri) uses it as the site id.
     */
    public static void saveDomainFile(String content, String domain,
            Context appContext) {
        File file = new File(getDomainsDir(appContext), domain);
        getDomainsDir(appContext).mkdirs();
        FileUtils.writeString(file, content);
    }
    
    public static String readDomainFile(String domain, Context appContext)
    {
        return FileUtils.readString(new File(getDomainsDir(appContext), domain));
    }
    
    /**
     * Resolves a string resource through the installed config's context. The fallback is returned
     * when no config is installed or the config has no context, as with the initial default
     * instance.
     */
    public static String getString(int id, String fallback) {
        if (instance != null && instance.context != null) {
            return instance.context.getString(id);
        } else {
            return fallback;
        }
    }
    
    /**
     * False when no config is installed or the installed config has no organization login URL.
     */
    public static boolean hasOrgApp()
    {
        return instance != null && instance.hasOrgSession();
    }
    
    /**
     * Starts as a default Theme and is replaced by a parsed one wherever the JSON or app.xml
     * provides a theme.
     */
    public Theme theme;
    public Site site;
    /**
     * Application context; null for a config made with the no-argument constructor.
     */
    public Context context;
}
