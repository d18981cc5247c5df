/*
 * Holds one tree node: its box, stored data, index links and height.
 */
package meridian.util;

import android.graphics.RectF;

/** A node of DynamicAabbTree. */
final class TreeNode {
  final RectF aabb = new RectF();
  Object userData;
  int next;
  /**
   * -1 means no child.
   */
  int child1 = -1;
  int child2 = -1;
  int height;

  boolean isLeaf() {
    return child1 == -1;
  }
}
