package meridian.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache bounded by the summed sizeOf of its values, dropping the least recently used first.
 * Every value that leaves (evicted, replaced or cleared) goes through onEntryEvicted.
 */
public class LruCache {
  /**
   * Access order (the true) moves an entry to the end on get, so iteration starts at the least
   * recently used entry.
   */
  private final LinkedHashMap map = new LinkedHashMap(0, 0.75f, true);
  private final int maxSize;
  private int size;

  public LruCache(int maxSize) {
    this.maxSize = maxSize;
  }

  /**
   * Must give the same answer for a value every time, because size adds it at put and subtracts it
   * at removal. The default counts entries.
   */
  protected int sizeOf(Object value) {
    return 1;
  }

  protected void onEntryEvicted(boolean evicted, Object key, Object oldValue, Object newValue) {
  }

  protected Object create(Object key) {
    return null;
  }

  /** With create true, a missing value is made by create(key) and kept when not null. */
  public final Object get(Object key, boolean create) {
    Object value;
    synchronized (this) {
      value = map.get(key);
    }
    // create runs outside the lock, so two threads can both create a value, and the later put
    // replaces the earlier one.
    if (value != null || !create) {
      return value;
    }
    value = create(key);
    if (value != null) {
      put(key, value);
    }
    return value;
  }

  public final Object put(Object key, Object value) {
    Object previous;
    synchronized (this) {
      size += sizeOf(value);
      previous = map.put(key, value);
      if (previous != null) {
        size -= sizeOf(previous);
      }
    }
    // Putting the same object again is not reported.
    if (previous != null && previous != value) {
      onEntryEvicted(false, key, previous, value);
    }
    // Trimming runs after every put, so a value larger than maxSize is evicted at once and the
    // cache ends up empty.
    trimToSize(maxSize);
    return previous;
  }

  private void trimToSize(int max) {
    while (true) {
      Object key;
      Object value;
      // The lock is held for one removal at a time and released before onEntryEvicted, so the
      // callback can use the cache.
      synchronized (this) {
        if (size <= max || map.isEmpty()) {
          return;
        }
        Iterator it = map.entrySet().iterator();
        Map.Entry eldest = (Map.Entry) it.next();
        key = eldest.getKey();
        value = eldest.getValue();
        it.remove();
        size -= sizeOf(value);
      }
      onEntryEvicted(true, key, value, null);
    }
  }

  /** Summed sizeOf of the values held. */
  public final synchronized int size() {
    return size;
  }

  public final void clear() {
    // -1 is below any size, so every entry is removed and reported as evicted.
    trimToSize(-1);
  }
}
