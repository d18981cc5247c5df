package meridian.routing;

import meridian.app2.AppConfig;
import meridian.app2.Placemark;

/**
 * On-device routing for sites without the standard UI, over the loaded config's routing_data and
 * portals. instance is set for each site config that is loaded from appdata.json.
 */
public final class RouteCalculator {
    public static RouteCalculator instance;

    public final AppConfig config;
    public final PathFinder pathFinder;

    public RouteCalculator(AppConfig config) {
        this.config = config;
        // The graph is built once here, so later changes to config's routing data, portals or maps
        // are not seen.
        pathFinder = new PathFinder(config.routingData, config.portals, config.maps);
    }

    /** The routing node nearest to the placemark on its map, null when that map has no routing data. */
    public RoutePoint pointForPlacemark(Placemark placemark) {
        RoutingData data = placemark == null || placemark.mapId == null ? null : config.routingData.get(placemark.mapId);
        // The distance is measured in the map units the placemark and the nodes share.
        return data == null ? null : data.nearest(placemark.mapX, placemark.mapY);
    }
}
