/*
 * Keeps rectangles in a balanced bounding-volume tree so overlap queries visit only branches whose
 * bounds meet the query rectangle. Nodes live in a growable pool indexed by int id; free slots
 * form a linked list through next, the same field holds the parent id once a slot is in use, and
 * height -1 marks a free slot. insert takes a slot, picks a sibling by an area cost, splices in a
 * new parent and walks up rebalancing and refitting bounds; query walks the tree with a stack, and
 * clear returns every used slot to the free list.
 */
package meridian.util;

import android.graphics.RectF;

import java.util.ArrayList;

public class DynamicAabbTree {
  /**
   * Id of the root node, or -1 when the tree is empty.
   */
  private int rootId_;

  /**
   * Counts slots in use, leaves and internal nodes alike; nodeCapacity_ matches the pool size.
   */
  private int nodeCount_;
  private int nodeCapacity_;

  /**
   * Head of the free-slot chain, or -1 when every slot is in use.
   */
  private int freeList_;

  private ArrayList nodes_;

  /**
   * Prebuilds 16 free slots, each pointing to the next id, with the last ending the chain at -1.
   */
  public DynamicAabbTree() {
    rootId_ = -1;
    nodeCount_ = 0;
    nodeCapacity_ = 16;
    freeList_ = 0;

    nodes_ = new ArrayList(nodeCapacity_);

    for (int i = 0; i < nodeCapacity_ - 1; ++i) {
      TreeNode node = new TreeNode();
      node.next = i + 1;
      node.height = -1;
      nodes_.add(node);
    }
    TreeNode node = new TreeNode();
    node.next = -1;
    node.height = -1;
    nodes_.add(node);
  }

  private static float area(RectF aabb) {
    // Used as the cost measure when choosing where to insert; a degenerate rectangle has area 0.
    return aabb.width() * aabb.height();
  }

  private int allocateNode() {
    // When the pool is full the capacity doubles, e.g. 16 to 32, and the new slots 16 to 31 are
    // chained and become the free list starting at 16.
    if (freeList_ == -1) {
      assert nodeCount_ == nodeCapacity_ : "Node allocation happend while out of balance.";
      nodeCapacity_ *= 2;
      for (int i = nodeCount_; i < nodeCapacity_ - 1; ++i) {
        TreeNode node = new TreeNode();
        node.next = i + 1;
        node.height = -1;
        nodes_.add(node);
      }
      TreeNode node = new TreeNode();
      node.next = -1;
      node.height = -1;
      nodes_.add(node);
      freeList_ = nodeCount_;
    }

    // Pops the head of the free list and resets it to a detached leaf with height 0.
    int nodeId = freeList_;
    TreeNode node = (TreeNode)nodes_.get(nodeId);
    freeList_ = node.next;
    node.next = -1;
    node.child1 = -1;
    node.child2 = -1;
    node.height = 0;
    node.userData = null;
    ++nodeCount_;
    return nodeId;
  }

  public final int insert(RectF aabb, Object userData) {
    int leafId = allocateNode();

    TreeNode leaf = (TreeNode)nodes_.get(leafId);
    // Stored bounds are widened by 0.1 on each side, so a 1 by 1 rectangle is kept as 1.2 by 1.2
    // with area 1.44, and queries may hit leaves just outside the given rectangle.
    leaf.aabb.set(aabb);
    leaf.aabb.inset(-0.1f, -0.1f);
    leaf.userData = userData;
    leaf.height = 0;

    // Insert the new leaf node
    if (rootId_ != -1) {
      RectF leafAabb = leaf.aabb;
      int index = rootId_;
      TreeNode indexNode = (TreeNode)nodes_.get(index);
      // Descends from the root to choose a sibling: cost is twice the area of a new parent made
      // here, and inheritanceCost, twice the area this node would grow by, is charged to any
      // descent.
      while (!indexNode.isLeaf()) {
        int child1 = indexNode.child1;
        TreeNode child1Node = (TreeNode)nodes_.get(child1);
        int child2 = indexNode.child2;
        TreeNode child2Node = (TreeNode)nodes_.get(child2);

        float area = area(indexNode.aabb);

        RectF combinedAabb = new RectF(indexNode.aabb);
        combinedAabb.union(leafAabb);
        float combinedArea = area(combinedAabb);

        float cost = 2.0f * combinedArea;
        float inheritanceCost = 2.0f * (combinedArea - area);

        RectF aabb1 = new RectF(leafAabb);
        aabb1.union(child1Node.aabb);
        float cost1;
        // A leaf child would be paired directly, costing its union with the new leaf; an internal
        // child is charged only its growth in area.
        if (child1Node.isLeaf()) {
          cost1 = area(aabb1) + inheritanceCost;
        } else {
          cost1 = area(aabb1) - area(child1Node.aabb) + inheritanceCost;
        }

        RectF aabb2 = new RectF(leafAabb);
        aabb2.union(child2Node.aabb);
        float cost2;
        if (child2Node.isLeaf()) {
          cost2 = area(aabb2) + inheritanceCost;
        } else {
          cost2 = area(aabb2) - area(child2Node.aabb) + inheritanceCost;
        }

        // Stops when pairing here is cheaper than entering either child; otherwise the cheaper
        // child is taken, child2 when the two costs are equal.
        if (cost < cost1 && cost < cost2) {
          break;
        }

        index = cost1 < cost2 ? child1 : child2;
        indexNode = (TreeNode)nodes_.get(index);
      }

      int sibling = index;
      // For an in-use node next is its parent, so this is the sibling's parent, or -1 when the
      // sibling is the root.
      int oldParent = indexNode.next;
      int newParent = allocateNode();
      TreeNode newParentNode = (TreeNode)nodes_.get(newParent);
      newParentNode.next = oldParent;
      newParentNode.userData = null;
      newParentNode.aabb.set(leafAabb);
      newParentNode.aabb.union(indexNode.aabb);
      newParentNode.height = indexNode.height + 1;

      // The new parent takes the sibling's place in its old parent's child slot, or becomes the
      // root; either way the sibling and the leaf become its two children.
      if (oldParent != -1) {
        TreeNode oldParentNode = (TreeNode)nodes_.get(oldParent);
        if (oldParentNode.child1 == sibling) {
          oldParentNode.child1 = newParent;
        } else {
          oldParentNode.child2 = newParent;
        }

        newParentNode.child1 = sibling;
        newParentNode.child2 = leafId;
        indexNode.next = newParent;
        leaf.next = newParent;
      } else {
        newParentNode.child1 = sibling;
        newParentNode.child2 = leafId;
        indexNode.next = newParent;
        leaf.next = newParent;
        rootId_ = newParent;
      }

      // Walk back up to the root, rotating unbalanced nodes and refitting heights and bounds.
      for (index = leaf.next; index != -1; index = indexNode.next) {
        assert index != -1 :
            "Balance requested for invalid node id.";
        indexNode = (TreeNode)nodes_.get(index);

        // Only internal nodes of height 2 or more can be out of balance; a difference above 1
        // between the children's heights triggers a rotation.
        if (!indexNode.isLeaf() && indexNode.height >= 2) {
          int child1 = indexNode.child1;
          int child2 = indexNode.child2;

          assert child1 >= 0 && child1 < nodeCapacity_ :
              "Balance encountered out of bounds Proxy Id";
          assert child2 >= 0 && child2 < nodeCapacity_ :
              "Balance encountered out of bounds Proxy Id";

          TreeNode child1Node = (TreeNode)nodes_.get(child1);
          TreeNode child2Node = (TreeNode)nodes_.get(child2);

          int balance = child2Node.height - child1Node.height;
          // child2 is at least two levels taller, e.g. heights 0 and 2: child2 moves into index's
          // place with index as its child1, the taller grandchild stays under child2 and the other
          // moves under index.
          if (balance > 1) {
            int child2child1 = child2Node.child1;
            int child2child2 = child2Node.child2;
            TreeNode child2child1Node = (TreeNode)nodes_.get(child2child1);
            TreeNode child2child2Node = (TreeNode)nodes_.get(child2child2);

            assert child2child1 >= 0 && child2child1 < nodeCapacity_ :
                "Balance encountered out of bounds Proxy Id";
            assert child2child2 >= 0 && child2child2 < nodeCapacity_ :
                "Balance encountered out of bounds Proxy Id";

            child2Node.child1 = index;
            child2Node.next = indexNode.next;
            indexNode.next = child2;

            // The grandparent, or rootId_ when index was the root, must now point at child2
            // instead of index.
            if (child2Node.next != -1) {
              TreeNode grandParentNode = (TreeNode)nodes_.get(child2Node.next);
              if (grandParentNode.child1 == index) {
                grandParentNode.child1 = child2;
              } else {
                assert grandParentNode.child2 == index : "Unbalanced child assignment.";
                grandParentNode.child2 = child2;
              }
            } else {
              rootId_ = child2;
            }

            if (child2child1Node.height > child2child2Node.height) {
              child2Node.child2 = child2child1;
              indexNode.child2 = child2child2;
              child2child2Node.next = index;

              // index is refit first because child2's new bounds and height are built from
              // index's.
              indexNode.aabb.set(child1Node.aabb);
              indexNode.aabb.union(child2child2Node.aabb);
              child2Node.aabb.set(indexNode.aabb);
              child2Node.aabb.union(child2child1Node.aabb);

              indexNode.height =
                  1 + Math.max(child1Node.height, child2child2Node.height);
              child2Node.height =
                  1 + Math.max(indexNode.height, child2child1Node.height);
            } else {
              child2Node.child2 = child2child2;
              indexNode.child2 = child2child1;
              child2child1Node.next = index;

              indexNode.aabb.set(child1Node.aabb);
              indexNode.aabb.union(child2child1Node.aabb);
              child2Node.aabb.set(indexNode.aabb);
              child2Node.aabb.union(child2child2Node.aabb);

              indexNode.height =
                  1 + Math.max(child1Node.height, child2child1Node.height);
              child2Node.height =
                  1 + Math.max(indexNode.height, child2child2Node.height);
            }
            // Continues from the promoted node, so the refit below and the next step up use the
            // node now at this position.
            index = child2;
          } else if (balance < -1) {
            int child1child1 = child1Node.child1;
            int child1child2 = child1Node.child2;
            TreeNode child1child1Node = (TreeNode)nodes_.get(child1child1);
            TreeNode child1child2Node = (TreeNode)nodes_.get(child1child2);

            assert child1child1 >= 0 && child1child1 < nodeCapacity_ :
                "Balance encountered out of bounds Proxy Id";
            assert child1child2 >= 0 && child1child2 < nodeCapacity_ :
                "Balance encountered out of bounds Proxy Id";

            child1Node.child1 = index;
            child1Node.next = indexNode.next;
            indexNode.next = child1;

            if (child1Node.next != -1) {
              TreeNode grandParentNode = (TreeNode)nodes_.get(child1Node.next);
              if (grandParentNode.child1 == index) {
                grandParentNode.child1 = child1;
              } else {
                assert grandParentNode.child2 == index : "Unbalanced child assignment.";
                grandParentNode.child2 = child1;
              }
            } else {
              rootId_ = child1;
            }

            if (child1child1Node.height > child1child2Node.height) {
              child1Node.child2 = child1child1;
              indexNode.child1 = child1child2;
              child1child2Node.next = index;

              indexNode.aabb.set(child2Node.aabb);
              indexNode.aabb.union(child1child2Node.aabb);
              child1Node.aabb.set(indexNode.aabb);
              child1Node.aabb.union(child1child1Node.aabb);

              indexNode.height =
                  1 + Math.max(child2Node.height, child1child2Node.height);
              child1Node.height =
                  1 + Math.max(indexNode.height, child1child1Node.height);
            } else {
              child1Node.child2 = child1child2;
              indexNode.child1 = child1child1;
              child1child1Node.next = index;

              indexNode.aabb.set(child2Node.aabb);
              indexNode.aabb.union(child1child1Node.aabb);
              child1Node.aabb.set(indexNode.aabb);
              child1Node.aabb.union(child1child2Node.aabb);

              indexNode.height =
                  1 + Math.max(child2Node.height, child1child1Node.height);
              child1Node.height =
                  1 + Math.max(indexNode.height, child1child2Node.height);
            }

            index = child1;
          }
        }

        indexNode = (TreeNode)nodes_.get(index);
        int child1 = indexNode.child1;
        int child2 = indexNode.child2;

        assert child1 != -1 || child2 != -1:
            "Invalid child specified.";

        TreeNode child1Node = (TreeNode)nodes_.get(child1);
        TreeNode child2Node = (TreeNode)nodes_.get(child2);
        // Every node on the path is refit, rotated or not, since the new leaf may have grown its
        // bounds and height.
        indexNode.height = 1 + Math.max(child1Node.height, child2Node.height);
        indexNode.aabb.set(child1Node.aabb);
        indexNode.aabb.union(child2Node.aabb);
      }
    } else {
      // The first leaf becomes the root with no parent.
      rootId_ = leafId;
      TreeNode rootNode = (TreeNode)nodes_.get(rootId_);
      rootNode.next = -1;
    }

    return leafId;
  }

  public final Object getUserData(int proxy) {
    // Internal nodes carry null user data, so only ids returned by insert give back the stored
    // object.
    assert proxy >= 0 && proxy < nodeCapacity_ : "Proxy Id out of bounds!";
    TreeNode node = (TreeNode)nodes_.get(proxy);
    return node.userData;
  }

  public final void clear() {
    // Slots with height -1 are already free; each used slot is pushed onto the free list, so
    // nodeCount_ ends at 0 while the pool keeps its size.
    for (int i = 0; i < nodeCapacity_; i++) {
      TreeNode node = (TreeNode)nodes_.get(i);
      if (node.height < 0) continue;
      assert i >= 0 && i < nodeCapacity_ : "Proxy Id out of bounds.";
      assert nodeCount_ > 0 : "Unbalanced Node Count";
      node = (TreeNode)nodes_.get(i);
      node.next = freeList_;
      node.height = -1;
      freeList_ = i;
      --nodeCount_;
    }
    rootId_ = -1;
  }

  public final boolean query(RectFilter callback, RectF aabb) {
    // Depth-first walk with an explicit stack; an empty tree pushes -1, which is skipped, so the
    // method returns false.
    ArrayList boundedStack = new ArrayList(128);
    boundedStack.add(rootId_);

    while (boundedStack.size() > 0) {
      int nodeId = ((Integer)boundedStack.get(boundedStack.size() - 1)).intValue();
      boundedStack.remove(boundedStack.size() - 1);

      if (nodeId == -1) continue;
      TreeNode node = (TreeNode)nodes_.get(nodeId);
      // A branch whose stored, widened bounds miss the query rectangle is pruned with all its
      // leaves.
      if (!RectF.intersects(node.aabb, aabb)) continue;
      if (!node.isLeaf()) {
        boundedStack.add(node.child1);
        boundedStack.add(node.child2);
      } else {
        // The callback gets the query rectangle and the leaf id, not the leaf's bounds; returning
        // true stops the search and makes query return true.
        boolean found = callback.accept(aabb, nodeId);
        if (found) return true;
      }
    }
    return false;
  }
}
