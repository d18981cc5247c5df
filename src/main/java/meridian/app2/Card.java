package meridian.app2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import meridian.api.UrlBuilder;
import meridian.util.CollectionUtils;
import meridian.util.DeviceInfo;
import meridian.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class Card {

    public List sections;
    private CardStyle style;
    public boolean isLarge;
    public double imageCompletion;
    public double averageCompletion;
    public JSONObject json;
    private final int threshold = 75;

    public Card() {
        sections = new ArrayList();
        isLarge = false;
    }

    public Card(JSONObject jsonobject)
            throws JSONException {
        sections = new ArrayList();
        isLarge = false;
        json = jsonobject;
        
        Iterator iterator = JsonUtils.toObjectList(jsonobject.getJSONArray("sections"))
                .iterator();
        do {
            if (!iterator.hasNext())
                break;
            JSONObject jsonobject1 = (JSONObject) iterator.next();
            ListGroup listgroup = new ListGroup(
                    jsonobject1);
            sections.add(listgroup);
        } while (true);
        
        String s = jsonobject.optString("style");
        if (s.equals("cell_style_2"))
            style = CardStyle.FAT;
        else
        if (s.equals("flightstats"))
            style = CardStyle.FLIGHTS;
        else
        if (s.equals("calendar"))
            style = CardStyle.CALENDAR;
        else
            style = CardStyle.DEFAULT;
        
        imageCompletion = jsonobject.optDouble("image_completion", 0.0D);
        
        // Example: 3 sections of 30 items give 3 + 90 = 93, which is above 75, so the card is
        // large. If 2 of 4 sections start with an image, averageCompletion is 0.5.
        if (sections.size() > 1 && style != CardStyle.CALENDAR) {
            // Every section counts once besides its items
            int itemCount = sections.size();
            // Number of sections whose first item has an image
            float cardImageCount = 0.0F;
            for (Iterator iterator1 = sections.iterator(); iterator1.hasNext();) {
                ListGroup listgroup1 = (ListGroup) iterator1.next();
                itemCount += listgroup1.items.size();
                ContentLink contentItem = (ContentLink) CollectionUtils.first(listgroup1.items);
                // The first item's imageUrl must be non-null.
                cardImageCount = contentItem != null && contentItem.imageUrl.length() > 0
                        ? 1.0F + cardImageCount : cardImageCount;
            }

            isLarge = itemCount > threshold;
            averageCompletion = cardImageCount / (float) sections.size();
        }
    }

    /**
     * Returns null when the load returns nothing or the JSON fails to parse.
     */
    public static Card parse(String s) {
        Card card = null;
            JSONObject jsonobject = DeviceInfo.fetchJson(UrlBuilder
                    .apiUrl(s), true);
            if (jsonobject != null) {
                try {
                    card = new Card(jsonobject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        return card;
    }

    public final Card extractSection(int i) {
        Card card = new Card();
        ListGroup listgroup = (ListGroup) sections.get(i);
        card.sections.add(listgroup);
        card.style = style;
        
        float imageCount = 0.0f;
        for (Iterator iterator = listgroup.items.iterator(); iterator.hasNext();) {
        	ContentLink contentItem = (ContentLink) iterator.next();
        	imageCount = contentItem.imageUrl.length() > 0 ? 1.0F + imageCount : imageCount;
        }

        // Float division, so an empty section gives 0/0, which is NaN, and no exception is thrown.
        card.imageCompletion = imageCount / (float) listgroup.items.size();
        return card;
    }

    public final CardStyle getStyle() {
        // A large card always renders with the default style.
        return !isLarge ? style : CardStyle.DEFAULT;
    }

}
