/*
 * Reads a badge's text and maps its type name to a number: badge 1, badge_good 2, badge_bad 3,
 * badge_promo 4, badge_featured 5, and 0 for any other or missing type.
 */
package meridian.app2;

import org.json.JSONObject;

public final class Badge {
    public final String text;
    public final int type; 

    public Badge(JSONObject json) {
        int i = 0;
        String typeStr = json.optString("type");
        if (typeStr.equals("badge")) {
            i = 1;
        } else if (typeStr.equals("badge_good")) {
            i = 2;
        } else if (typeStr.equals("badge_bad")) {
            i = 3;
        } else if (typeStr.equals("badge_promo")) {
            i = 4;
        } else if (typeStr.equals("badge_featured")) {
            i = 5;
        }
        type = i;
        text = json.optString("text");
    }
}
