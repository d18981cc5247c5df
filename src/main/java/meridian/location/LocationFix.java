/*
 * Represents one position estimate as a rectangle in a map's pixel space, tagged with the map id,
 * the time it was measured and the source that produced it. fromLocation projects a platform
 * Location into the georeferenced maps to build a fix, and boundsOnMap and toLocation convert a
 * fix back out. compareQuality orders fixes so that a sort puts the preferred one first, weighing
 * source, age and accuracy, and LocationProvider relies on it through compareTo. Map details are
 * looked up by id in the shared AppConfig on each call, so a fix whose map is not loaded falls
 * back to raw sizes.
 */
package meridian.location;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import meridian.app2.AppConfig;
import meridian.app2.MapData;

public final class LocationFix implements Serializable, Comparable
{
    public String mapId;
    /**
     * Pixel rectangle on the map named by mapId. Its centre is the position and its larger side is
     * the uncertainty. It is transient because writeObject writes it by hand.
     */
    public transient RectF bounds;
    /**
     * Time the position was measured. getAge, and so every comparison, counts from it.
     */
    public Date timestamp;
    /**
     * Producer name such as "MSE", "QUIPS" or "SIM". compareQuality ranks by it, and the
     * three-argument constructor leaves it empty.
     */
    public String source;

    public LocationFix(String mapId, RectF bounds, Date timestamp)
    {
        this.mapId = "";
        this.source = "";
        this.mapId = mapId;
        this.bounds = bounds;
        this.timestamp = timestamp;
    }

    public LocationFix(String mapId, RectF bounds, Date timestamp, String source)
    {
        this(mapId, bounds, timestamp);
        
        // A null source becomes empty so that compareQuality can call equals on it.
        this.source = source != null ? source : "";
    }

    /**
     * Returns null when the location is null, when no maps are loaded, or when no map's pixel area
     * holds the whole padded rectangle.
     */
    public static LocationFix fromLocation(Location location)
    {
    	LocationFix locationfix = null;    	
        if(location != null && AppConfig.getInstance() != null && AppConfig.getInstance().maps != null)
        {
            // accuracy in meters converted to degrees of latitude
            double d = location.getAccuracy() / 111131.745D;            
            // mapdata holds the map chosen so far. For example, an accuracy of 20 m pads the point
            // by about 0.00018 degrees.
            MapData mapdata = null;            
            Iterator iterator= AppConfig.getInstance().maps.values().iterator();
            while(iterator.hasNext())
            {
                MapData mapdata1 = (MapData)iterator.next();
                // Only georeferenced maps with a non-identity transform can turn geographic
                // coordinates into pixels.
                if(mapdata1.georeferenced && !mapdata1.transform.isIdentity())
                {
                    // Before the transform, x is longitude times the map's scale and y is negated
                    // latitude. boundsOnMap undoes the same x scaling.
                    PointF pointf = new PointF((float)(location.getLongitude() * mapdata1.scale), (float)(0.0D - location.getLatitude()));
                    RectF rectf = new RectF(pointf.x, pointf.y, pointf.x, pointf.y);
                    // A negative inset grows the zero-size rectangle by d on every side, giving a
                    // square of side 2d around the point.
                    rectf.inset((float)(0.0D - d), (float)(0.0D - d));
                    float af[] = new float[2];
                    af[0] = pointf.x;
                    af[1] = pointf.y;
                    mapdata1.transform.mapPoints(af);
                    RectF rectf1 = new RectF(rectf);
                    // mapRect gives the pixel rectangle that encloses the transformed square,
                    // while rectf keeps the pre-transform value.
                    mapdata1.transform.mapRect(rectf1);
                    RectF rectf2 = new RectF(0.0F, 0.0F, mapdata1.width, mapdata1.height);
                    // A map qualifies only if it holds the whole padded rectangle. The first
                    // qualifying map is always taken, and a later one replaces it unless it is the
                    // default map, so the default map is chosen only when no other map qualifies.
                    if(rectf2.contains(rectf1) && (mapdata == null || mapdata1 != AppConfig.getInstance().getDefaultMap()))
                    {
                        mapdata = mapdata1;
                        // The timestamp comes from the Location's own fix time, and the source is
                        // left empty.
                        locationfix = new LocationFix(mapdata1.id, rectf1, new Date(location.getTime()));
                    }
                }
            }
        }
        return locationfix;        
    }

    /**
     * A negative result means this fix is preferred and sorts first, and a positive one means the
     * argument is preferred. A null argument gives 1.
     */
    public final int compareQuality(LocationFix locationfix)
    {
        if(locationfix == null)
        {
            return 1;
        }
        
        // A positive ageDiff means this fix is older than the argument.
        long ageDiff = getAge() - locationfix.getAge();
        // When the fixes are within 20 s of each other and their sources differ, the source
        // decides: QUIPS beats every other source, then MSE beats the rest. Any other pair falls
        // through to the age and accuracy tests.
        if(Math.abs(ageDiff) <= 20000L && locationfix.source!=null && source!=null && !locationfix.source.equals(source) )
        {
            if(locationfix.source.equals("QUIPS"))
                return 1;
            if(source.equals("QUIPS"))
                return -1;
            if(locationfix.source.equals("MSE"))
            {
                return 1;
            }
            
            if(source.equals("MSE"))
            {
                return -1;
            }
        }
        
        // Past a window, age alone decides, and the window depends only on this fix's source: 3 s
        // for QUIPS, 8 s for MSE and 10 s otherwise. For example, a SIM fix aged 12 s against one
        // aged 1 s gives ageDiff 11000 > 10000, so the result is 1.
        long window = 10000L;
        if(source.equals("QUIPS"))
            window = 3000L;
        if(source.equals("MSE"))
            window = 8000L;
        boolean muchOlder = ageDiff > window;
        boolean muchNewer = ageDiff < -window;
        boolean older = ageDiff > 0L;
        if(muchOlder)
        {
            return 1;
        }
        if(muchNewer){
            return -1;
        }
        else{
	        // Inside the window on the same map, an older fix always loses, and a newer one loses
	        // only if its accuracy figure is more than 30 larger. For example, this fix being
	        // newer with accuracy 45 against 10 gives accuracyDiff 35, so the result is 1.
	        if(mapId.equals(locationfix.mapId))
	        {
	            float accuracyDiff = getAccuracy() - locationfix.getAccuracy();
	            boolean muchLessAccurate = accuracyDiff > 30F;
	            boolean muchMoreAccurate = accuracyDiff < -30F;
	            boolean moreAccurate = accuracyDiff < 0.0F;
	            if(moreAccurate && older)
	                return 1;
	            if(older && !muchMoreAccurate)
	                return 1;
	            if(!older && muchLessAccurate)
	                return 1;
	        }
	        // Otherwise the newer fix wins. Equal ages count as not older, so this fix wins a tie.
	        if(older)
	            return 1;
	        else
	            return -1;
        }
    }

    /**
     * Returns this fix's rectangle in the given map's pixel space, or an empty rectangle when
     * either map is absent or neither conversion case applies.
     */
    public final RectF boundsOnMap(MapData mapdata)
    {
        MapData mapdata1 = getMap();
        RectF rectf;
        if(mapdata1 == null || mapdata == null)
        {
            rectf = new RectF();
        } else
        if(mapdata.id.equals(mapdata1.id))
        {
            // For the same map, the stored bounds object itself is returned, so changing the
            // result changes this fix.
            rectf = bounds;
        } else
        if(mapdata == AppConfig.getInstance().getDefaultMap() && !mapdata1.transform.isIdentity() && !mapdata.transform.isIdentity())
        {
            // The only cross-map conversion is into the default map. The inverse of this fix's map
            // transform takes the bounds back to scaled-longitude and negated-latitude space, x is
            // rescaled to the target map's scale, and the target transform maps the result to its
            // pixels.
            RectF rectf1 = new RectF();
            Matrix matrix = new Matrix();
            mapdata1.transform.invert(matrix);
            matrix.mapRect(rectf1, bounds);
            // For example, a target scale of 2 and a source scale of 4 give d = 0.5, which halves
            // x. y is left alone because latitude is not scaled.
            double d = (double)mapdata.scale / (double)mapdata1.scale;
            rectf1.left = (float)(rectf1.left * d);
            rectf1.right = (float)(rectf1.right * d);
            mapdata.transform.mapRect(rectf1);
            rectf = rectf1;
        } else
        {
            rectf = new RectF();
        }
        
        
        return rectf;
    }

    /**
     * Returns null when the map is not loaded. Otherwise it returns a Location named after the
     * source, placed at the unprojected centre of the bounds.
     */
    public final Location toLocation()
    {
    	Location location = null;
        MapData mapdata = getMap();
        if(mapdata!=null){
	        location = new Location(source);
	        float af[] = new float[2];
	        af[0] = bounds.centerX();
	        af[1] = bounds.centerY();
	        // unprojectPoints overwrites the pair in place. The first slot is then read as
	        // latitude and the second as longitude.
	        LocationHelper.unprojectPoints(af, mapdata);
	        location.setLatitude(af[0]);
	        location.setLongitude(af[1]);
	        // Accuracy is the larger full side of the bounds in metres, not a half-width. For
	        // example, 100 px at 10 px per metre gives 10 m.
	        location.setAccuracy(Math.max(bounds.width(), bounds.height()) / mapdata.pixelsPerMeter);
        }
        
        return location;
    }

    /**
     * Looks the map up by id on every call, so the result follows whatever AppConfig holds now. It
     * returns null when the config or its maps are absent or the id is unknown.
     */
    public final MapData getMap()
    {
        MapData mapdata;
        if(AppConfig.getInstance() != null && AppConfig.getInstance().maps != null)
            mapdata = (MapData)AppConfig.getInstance().maps.get(mapId);
        else
            mapdata = null;
        
        return mapdata;
    }

    public final RectF getBounds()
    {
        return bounds;
    }

    /**
     * This is the natural ordering used by Collections.sort in LocationProvider. An argument that
     * is not a LocationFix throws ClassCastException.
     */
    public final int compareTo(Object obj)
    {
        return compareQuality((LocationFix)obj);
    }

    public final PointF getCenter()
    {
        return new PointF(bounds.centerX(), bounds.centerY());
    }

    /**
     * Milliseconds since the timestamp by the device clock. The value is negative for a timestamp
     * in the future.
     */
    public final long getAge()
    {
        return System.currentTimeMillis() - timestamp.getTime();
    }

    /**
     * Larger side of the bounds, in metres when the map is loaded and in raw units otherwise. Null
     * bounds give Float.MAX_VALUE, which counts as the least accurate in compareQuality's accuracy
     * test.
     */
    public final float getAccuracy()
    {
        float accuracy = 0.0F;
        if(bounds == null)
        {
        	accuracy = Float.MAX_VALUE;
        } else {
        
	        MapData mapdata = getMap();
	        if(mapdata == null)
	        {
	           accuracy = Math.abs(Math.max(bounds.width(), bounds.height()));
	        }else
	        	accuracy = Math.max(bounds.width()/mapdata.pixelsPerMeter, bounds.height()/mapdata.pixelsPerMeter);
        }
        return accuracy;
    }

    // RectF is not Serializable, so the cache stores the bounds as four floats.
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Bounds must be non-null here. The four floats follow the default fields in left, top,
        // right, bottom order, and readObject must read them back in the same order.
        out.defaultWriteObject();
        out.writeFloat(bounds.left);
        out.writeFloat(bounds.top);
        out.writeFloat(bounds.right);
        out.writeFloat(bounds.bottom);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // Java evaluates constructor arguments left to right, so the floats arrive in the order
        // they were written.
        bounds = new RectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
    }

    public final String toString()
    {
        // Formatted with the device locale, so the decimal separators follow the device settings.
        // A fix whose map is not loaded shows NotLoaded.
        return String.format(Locale.getDefault(), "Meridian Location(%s): %s (%.1f,%.1f), confidence: %.1f age: %d", new Object[] {
            source, getMap() == null ? "NotLoaded" : getMap().name, Float.valueOf(getCenter().x), Float.valueOf(getCenter().y), Float.valueOf(getAccuracy()), Long.valueOf(getAge())
        });
    }
}
