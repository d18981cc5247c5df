/*
 * Handles the reply to an MSE location request. It reads x, y, confidence and simpleHierarchy from
 * the response, turns them into a fix on every map whose simpleHierarchy matches, tags it "MSE"
 * and passes it to the provider. Every outcome, including failure and empty or bad replies,
 * reposts requestRunnable 5 s later, so polling continues until the provider stops.
 */
package meridian.location;

import android.graphics.RectF;

import java.util.Collection;
import java.util.Date;

import meridian.app2.AppConfig;
import meridian.app2.MapData;
import meridian.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class MseLocationTask extends SoapTask {
    MseLocationTask(MseProvider mseprovider)
    {
    	super(mseprovider);
    }

    /**
     * Skipped after stop so a stopped provider does not start polling again.
     */
    public final void onFailure() {
        if(!provider.stopped)
        {
            if(MseProvider.debugMode)
                System.out.println("MSE location failed.");
            provider.pollHandler.postDelayed(provider.requestRunnable, 5000L);
        }
    }

    public final void onResult(Document document) {
    	if (document != null){
	    	// A reply without this element still reposts the request, so polling goes on.
	    	Element element = XmlUtil.findElement(document.getDocumentElement(), "SOAP-ENV:Body.Response.AesMobileStationLocation");
	    	LocationFix locationfix = null;
	    	if(element == null) {
		        if(MseProvider.debugMode)
		            System.out.println("MSE location got no location response");
		        provider.pollHandler.postDelayed(provider.requestRunnable, 5000L);	
	    	}else {  
		        // getAttribute returns an empty string for an absent attribute, and Float.valueOf
		        // then throws NumberFormatException.
		        float x = Float.valueOf(element.getAttribute("x")).floatValue();
		        float y = Float.valueOf(element.getAttribute("y")).floatValue();
		        String hierarchy = element.getAttribute("simpleHierarchy");
		        float confidence = Float.valueOf(element.getAttribute("confidenceFactor")).floatValue();
		        // Confidence is capped at 70, so the square is never wider than 140 source units.
		        // For example, 95 becomes 70.
		        if(confidence > 70F)
		            confidence = 70F;
		        Date date = new Date();
		        if(MseProvider.debugMode)
		            System.out.format("MSE Location %.1f/%.1f on %s %.1f\n", new Object[] {
		                Float.valueOf(x), Float.valueOf(y), hierarchy, Float.valueOf(0.0F)
		            });
		        // A sum of x and y near zero is treated as no position.
		        if(x + y > 0.01D)
		        {
		            for(MapData mapdata : (Collection<MapData>) AppConfig.getInstance().maps.values())
		            {
		                if(mapdata.simpleHierarchy.equals(hierarchy)){
		                RectF rectf = new RectF(x - confidence, y - confidence, x + confidence, y + confidence);
		                RectF rectf1 = new RectF();
		                // pixelMatrix maps the square from server units into the map's pixels.
		                // When several maps match, the last one wins.
		                mapdata.pixelMatrix.mapRect(rectf1, rectf);
		                locationfix = new LocationFix(mapdata.id, rectf1, date);}
		            }
		
		            if(locationfix == null && MseProvider.debugMode)
		                System.out.println("No map found.");
		            if(locationfix != null)
		                locationfix.source = "MSE";
		            // Called even when no map matched. A null adds nothing, but the list is still
		            // re-sorted.
		            provider.addLocation(locationfix);
		        } else
		        {
		            if(MseProvider.debugMode)
		                System.out.println("MSE Provider recieved bad location.");
		            provider.clearListener();
		        }
		        provider.pollHandler.postDelayed(provider.requestRunnable, 5000L);
	    	}
    	}
        else {
            if(MseProvider.debugMode)
                System.out.println("MSE location got a null response");
            provider.pollHandler.postDelayed(provider.requestRunnable, 5000L);
        }
    }
}
