package meridian.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class CollectionUtils {
  /** The first element, or null for a null or empty list. */
  public static Object first(List list) {
    return list == null || list.isEmpty() ? null : list.get(0);
  }

  /** The last element, or null for a null or empty list. */
  public static Object last(List list) {
    return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
  }

  /** The elements' strings joined by the separator. */
  public static String join(Collection items, String separator) {
    StringBuilder builder = new StringBuilder();
    // No separator follows the last element. An empty collection gives an empty string, and a null
    // element appends the text null.
    for (Iterator it = items.iterator(); it.hasNext(); ) {
      builder.append(it.next());
      if (it.hasNext()) {
        builder.append(separator);
      }
    }
    return builder.toString();
  }

  /** Groups the items by the value of their public field: field value to list of items. */
  public static Map groupBy(Collection items, String fieldName) {
    HashMap groups = new HashMap();
    for (Object item : items) {
      Object key;
      try {
        // getField finds only public fields, inherited ones included.
        Field field = item.getClass().getField(fieldName);
        key = field.get(item);
      } catch (Exception e) {
        // A missing or unreadable field stops the whole grouping, with the field name as the
        // message.
        throw new IllegalArgumentException(fieldName, e);
      }
      // Items whose field is null form one group under the null key, which HashMap allows.
      List group = (List) groups.get(key);
      if (group == null) {
        group = new ArrayList();
        groups.put(key, group);
      }
      group.add(item);
    }
    return groups;
  }
}
