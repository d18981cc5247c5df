/*
 * Covers two utilities: an LruCache subclass that sizes each string by its length against a limit
 * of 10 and logs every removal, and a DynamicAabbTree whose query hands only leaves overlapping
 * the query rectangle to a RectFilter.
 */
package meridian.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
  @Test
  public void lruCacheEvictsLeastRecentlyUsedBySizeAndReportsEveryRemoval() {
    final ArrayList<String> removed = new ArrayList<String>();
    LruCache cache = new LruCache(10) {
      @Override
      protected int sizeOf(Object value) {
        return ((String) value).length();
      }

      @Override
      protected void onEntryEvicted(boolean evicted, Object key, Object oldValue, Object newValue) {
        removed.add(key + (evicted ? " evicted" : " replaced"));
      }

      @Override
      protected Object create(Object key) {
        return "new";
      }
    };
    // Trace: a and b fill 8 of 10; reading a leaves b least recent, so adding c (12 > 10) evicts b
    // and size is 8; putting "xx" over a replaces it, 4 + 2 = 6; get with create builds "new" for
    // d, size 9; clear then evicts c, a and d from least to most recent.
    cache.put("a", "aaaa");
    cache.put("b", "bbbb");
    cache.get("a", false); // a is now the most recently used
    cache.put("c", "cccc");
    assertNull(cache.get("b", false));
    assertEquals(8, cache.size());
    cache.put("a", "xx");
    assertEquals(6, cache.size());
    assertEquals("new", cache.get("d", true));
    cache.clear();
    assertEquals(0, cache.size());
    assertEquals("[b evicted, a replaced, c evicted, a evicted, d evicted]", removed.toString());
  }

  @Test
  public void aabbQueryAsksTheFilterOnlyForOverlappingLeaves() {
    final DynamicAabbTree tree = new DynamicAabbTree();
    for (int i = 0; i < 20; i++) {
      // Twenty 5-wide boxes start every 10 units along x, so box i spans i*10 to i*10+5.
      tree.insert(new RectF(i * 10, 0, i * 10 + 5, 5), "box" + i);
    }
    final ArrayList<Object> seen = new ArrayList<Object>();
    // The query spans x 31 to 52, overlapping box3 (30-35), box4 (40-45) and box5 (50-55); the
    // filter rejects each, and query still visits all three before reporting false.
    assertFalse(tree.query(new RectFilter() {
      public boolean accept(RectF query, int proxyId) {
        seen.add(tree.getUserData(proxyId));
        return false;
      }
    }, new RectF(31, 1, 52, 2)));
    assertEquals(3, seen.size());
    assertTrue(seen.contains("box3") && seen.contains("box4") && seen.contains("box5"));
  }
}
