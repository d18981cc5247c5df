package meridian.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class JsonUtils {
  /** The array's objects; entries that are not objects are left out; null gives an empty list. */
  public static List<JSONObject> toObjectList(JSONArray array) {
    ArrayList<JSONObject> list = new ArrayList<JSONObject>();
    // The null check is part of the loop condition, so null gives the empty list.
    for (int i = 0; array != null && i < array.length(); i++) {
      JSONObject object = array.optJSONObject(i);
      if (object != null) {
        list.add(object);
      }
    }
    return list;
  }

  /** The array's entries as strings; null gives an empty list. */
  public static List<String> toStringList(JSONArray array) {
    ArrayList<String> list = new ArrayList<String>();
    for (int i = 0; array != null && i < array.length(); i++) {
      // Non-string entries become their text form, so 5 gives "5".
      list.add(array.optString(i));
    }
    return list;
  }

  /** Same keys with equal values, nested objects and arrays compared by content. */
  public static boolean jsonEquals(JSONObject a, JSONObject b) throws JSONException {
    if (a == null || b == null) {
      // Equal only when both are null.
      return a == b;
    }
    // Equal lengths, plus every key of a present in b, mean both have the same key set.
    if (a.length() != b.length()) {
      return false;
    }
    for (Iterator keys = a.keys(); keys.hasNext(); ) {
      String key = (String) keys.next();
      if (!b.has(key) || !valueEquals(a.get(key), b.get(key))) {
        return false;
      }
    }
    return true;
  }

  private static boolean valueEquals(Object a, Object b) throws JSONException {
    // Objects and arrays compare by content. Any other pairing, including an object against an
    // array, falls through to equals.
    if (a instanceof JSONObject && b instanceof JSONObject) {
      return jsonEquals((JSONObject) a, (JSONObject) b);
    }
    if (a instanceof JSONArray && b instanceof JSONArray) {
      JSONArray x = (JSONArray) a;
      JSONArray y = (JSONArray) b;
      if (x.length() != y.length()) {
        return false;
      }
      for (int i = 0; i < x.length(); i++) {
        if (!valueEquals(x.get(i), y.get(i))) {
          return false;
        }
      }
      return true;
    }
    // Number types must match: Integer 1 and Double 1.0 are not equal.
    return a == null ? b == null : a.equals(b);
  }
}
