/*
 * Parses a card of ListGroup sections from JSON and picks its style from the style name. For
 * multi-section cards that are not calendars, it also computes whether the card is large and what
 * share of sections lead with an image. getStyle forces DEFAULT for large cards, and
 * extractSection builds a one-section card that keeps the style.
 */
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
    /**
     * Item count above which a card counts as large; each section adds one to that count besides
     * its items.
     */
    private final int threshold = 75;

    public Card() {
        sections = new ArrayList();
        isLarge = false;
    }

    public Card(JSONObject json)
            throws JSONException {
        sections = new ArrayList();
        isLarge = false;
        this.json = json;
        
        Iterator iterator = JsonUtils.toObjectList(json.getJSONArray("sections"))
                .iterator();
        do {
            if (!iterator.hasNext())
                break;
            JSONObject sectionJson = (JSONObject) iterator.next();
            ListGroup section = new ListGroup(
                    sectionJson);
            sections.add(section);
        } while (true);
        
        String styleName = json.optString("style");
        if (styleName.equals("cell_style_2"))
            style = CardStyle.FAT;
        else
        if (styleName.equals("flightstats"))
            style = CardStyle.FLIGHTS;
        else
        if (styleName.equals("calendar"))
            style = CardStyle.CALENDAR;
        else
            style = CardStyle.DEFAULT;
        
        // Taken from JSON as given, 0 when absent; unlike extractSection, it is not computed from
        // the items.
        imageCompletion = json.optDouble("image_completion", 0.0D);
        
        // Example: sections with 30, 30 and 20 items give 3 + 80 = 83, which is above 75, so the
        // card is large. If two of those sections start with an imaged item, averageCompletion is
        // 2/3. Cards with one section or the calendar style keep isLarge false and
        // averageCompletion 0.
        if (sections.size() > 1 && style != CardStyle.CALENDAR) {
            // Every section counts once besides its items
            int itemCount = sections.size();
            // Number of sections whose first item has an image
            float cardImageCount = 0.0F;
            for (Iterator iterator1 = sections.iterator(); iterator1.hasNext();) {
                ListGroup section = (ListGroup) iterator1.next();
                itemCount += section.items.size();
                ContentLink contentItem = (ContentLink) CollectionUtils.first(section.items);
                cardImageCount = contentItem != null && contentItem.imageUrl.length() > 0
                        ? 1.0F + cardImageCount : cardImageCount;
            }

            isLarge = itemCount > threshold;
            averageCompletion = cardImageCount / (float) sections.size();
        }
    }

    /**
     * Fetches JSON from the API URL built for the path. Returns null when nothing is fetched or
     * the sections cannot be parsed.
     */
    public static Card parse(String path) {
        Card card = null;
            JSONObject jsonobject = DeviceInfo.fetchJson(UrlBuilder
                    .apiUrl(path), true);
            if (jsonobject != null) {
                try {
                    card = new Card(jsonobject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        return card;
    }

    /**
     * The new card has isLarge false, so getStyle returns the copied style. imageCompletion is the
     * share of items with an image URL: 2 of 4 gives 0.5, and an empty section gives 0/0, which is
     * NaN.
     */
    public final Card extractSection(int i) {
        Card card = new Card();
        ListGroup section = (ListGroup) sections.get(i);
        card.sections.add(section);
        card.style = style;
        
        float imageCount = 0.0f;
        for (Iterator iterator = section.items.iterator(); iterator.hasNext();) {
        	ContentLink contentItem = (ContentLink) iterator.next();
        	imageCount = contentItem.imageUrl.length() > 0 ? 1.0F + imageCount : imageCount;
        }

        card.imageCompletion = imageCount / (float) section.items.size();
        return card;
    }

    public final CardStyle getStyle() {
        return !isLarge ? style : CardStyle.DEFAULT;
    }

}
