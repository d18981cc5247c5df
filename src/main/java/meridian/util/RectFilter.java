package meridian.util;

import android.graphics.RectF;

/** Decides for DynamicAabbTree.query whether a leaf matches; true stops the search. */
public interface RectFilter {
  /**
   * Returning false lets the query go on to further leaves.
   */
  boolean accept(RectF query, int proxyId);
}
