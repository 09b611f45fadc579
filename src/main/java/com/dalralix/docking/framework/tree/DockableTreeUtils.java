/*
 * Static helpers that measure and rearrange a binary layout tree of DockableNode objects, where
 * each leaf holds a list of IDockable values shown as tabs and each inner node splits two children
 * whose Positions must be opposite. Size readers (actual size from the hosting DockableTree or the
 * dockables' live Swing sizes, minimum size from the dockables' minimum sizes) feed
 * checkCanInsert, which lets insert split a node; when it refuses, insert searches for a large
 * enough leaf or calls insertAnyway, which climbs toward the root merging siblings until there is
 * room. The tile methods build rows or columns by calling insert repeatedly and re-finding each
 * new leaf with findNodeByValue. A last group works on Swing components directly, computing
 * combined and minimum sizes of nested JSplitPane and JTabbedPane and pushing new sizes and
 * divider locations into them. Nodes are mutated in place, so parent links must stay in step with
 * left and right children.
 */
package com.dalralix.docking.framework.tree;

import com.dalralix.docking.framework.dockable.DefaultDockable;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.dockable.Status;
import com.dalralix.docking.framework.header.AbstractDockableHeader;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Holds no state; every method either reads the tree passed in or rewrites its nodes in place.
 */
public class DockableTreeUtils {

  /**
   * Walks depth-first, left before right, appending each leaf's values in order, so the list
   * follows the leaves from top-left to bottom-right. A leaf must carry a non-null values list
   * here, because it is handed straight to addAll.
   */
  static void getAllDockables(DockableNode node, List<IDockable> dockables) {
    if (node.isLeaf()) {
      dockables.addAll(node.getValues());
    }
    else {
      getAllDockables(node.getLeft(), dockables);
      getAllDockables(node.getRight(), dockables);
    }
  }

  /**
   * A null node and a leaf with a null values list both count as zero; inner nodes add both sides,
   * so a split over leaves holding 2 and 3 tabs gives 5.
   */
  static int getAllDockablesCount(DockableNode node) {
    if (node == null) return 0;

    if (node.isLeaf()) {
      if (node.getValues() != null) {
        return node.getValues().size();
      }

      return 0;
    }

    int left = getAllDockablesCount(node.getLeft());
    int right = getAllDockablesCount(node.getRight());

    return left + right;
  }

  /**
   * Follows right children only until it reaches a leaf, giving the last leaf of the layout; the
   * first-from-the-left search mirrors this with left children.
   */
  public static DockableNode findLastFromTheRight(DockableNode node) {
    if (node.isLeaf()) {
      return node;
    }

    return findLastFromTheRight(node.getRight());
  }

  /**
   * Scans leaves backwards from the bottom-right for one whose actual width and height both reach
   * the given dimension. cameFrom tells an inner node how it was entered: 0 means climbing up from
   * its left child, 1 climbing up from its right child, 2 descending from its parent; any other
   * value is rejected.
   */
  static DockableNode findFirstSameSizeFromBottomRight(DockableNode node,
                                                       Dimension dimension,
                                                       int cameFrom) {
    if (node.isLeaf()) {
      if (getActualWidth(node) >= dimension.getWidth()
          && getActualHeight(node) >= dimension.getHeight()) {
        return node;
      }

      // A leaf that does not fit and has no parent ends the search with null.
      if (node.getParent() == null) {
        return null;
      }

      // A failed leaf climbs, telling its parent which side it came from.
      int cameFromUpdated = (node.equals(node.getParent().getLeft())) ? 0 : 1;
      return findFirstSameSizeFromBottomRight(node.getParent(), dimension, cameFromUpdated);
    }

    switch (cameFrom) {
    // Coming up from the left child means both sides here are done, since the left side is visited
    // last, so the search keeps climbing.
    case 0:
      if (node.getParent() == null) {
        return null;
      }

      int cameFromUpdated = (node.equals(node.getParent().getLeft())) ? 0 : 1;
      return findFirstSameSizeFromBottomRight(node.getParent(), dimension, cameFromUpdated);
    case 1:
      // Coming up from the right child leaves only the left sibling unvisited.
      return findFirstSameSizeFromBottomRight(node.getLeft(), dimension, 2);
    case 2:
      // Descending, the right subtree is searched before the left to keep the bottom-right-first
      // order; if both fail, the search climbs past this node.
      DockableNode result = findFirstSameSizeFromBottomRight(node.getRight(), dimension, 2);
      if (result == null) {
        result = findFirstSameSizeFromBottomRight(node.getLeft(), dimension, 2);
      }

      if (node.getParent() == null) return null;

      if (result == null) {
        int cameFromUpdated2 = (node.equals(node.getParent().getLeft())) ? 0 : 1;
        result = findFirstSameSizeFromBottomRight(node.getParent(), dimension, cameFromUpdated2);
      }

      return result;
    }

    throw new IllegalArgumentException("cameFrom = " + cameFrom);
  }

  /**
   * Searches left before right and returns the first leaf whose largest dockable minimum width and
   * height both reach the dimension, or null. It compares minimum sizes of the dockables already
   * in a leaf, not the space the leaf occupies.
   */
  static DockableNode findFirstSameSizeFromTopLeft(DockableNode node,
                                                   Dimension dimension) {
    if (node.isLeaf()) {
      if (DockableTreeUtils.getMaxMinDockableWidth(node) >= dimension.getWidth()
          && DockableTreeUtils.getMaxMinDockableHeight(node) >= dimension.getHeight()) {
        return node;
      }

      return null;
    }

    DockableNode result = findFirstSameSizeFromTopLeft(node.getLeft(), dimension);
    if (result == null) {
      result = findFirstSameSizeFromTopLeft(node.getRight(), dimension);
    }

    return result;
  }

  static DockableNode findFirstFromTheLeft(DockableNode node) {
    if (node.isLeaf()) {
      return node;
    }

    return findFirstFromTheLeft(node.getLeft());
  }

  /**
   * Returns the first dockable whose id equals the given one, searching the left subtree before
   * the right; a null node yields null.
   */
  static IDockable getDockableByUUID(DockableNode node, UUID id) {
    IDockable result = null;

    if (node != null) {
      if (node.isLeaf() && node.getValues() != null) {
        for (IDockable value : node.getValues()) {
          if (value.getID().equals(id)) {
            result = value;
            break;
          }
        }
      }
      else {
        result = getDockableByUUID(node.getLeft(), id);
        if (result == null) {
          result = getDockableByUUID(node.getRight(), id);
        }
      }
    }

    return result;
  }

  /**
   * Splits amount items into columns, each entry of the result being one column's row count.
   * Example: amount 10 with caps 5 and 5 gives height 3, width 10 / 3 = 3, columns [3, 3, 3] with
   * 1 left over, which the last column absorbs, giving [3, 3, 4].
   */
  static int[] getPrototypeArray(int amount, int maxColumnCount, int maxRowCount) {
    int height = calculateHeightForOrdered(amount);
    height = Math.min(height, maxRowCount);
    int width = amount / height;

    width = Math.min(width, maxColumnCount);

    // The array length is the column count, already capped by maxColumnCount.
    int[] prototypeArr = new int[width];
    for (int i = 0; i < prototypeArr.length; i++) {
      prototypeArr[i] = height;
      amount -= height;
      // Leftovers are handed out only after the last column is filled, one per column from right
      // to left per pass, until they run out or the last column reaches maxRowCount; items still
      // left then are not placed. Example: 8 items with both caps at 2 and 3 columns gives [2, 2,
      // 2] and 2 items unplaced.
      if (i == prototypeArr.length - 1) {
        while (amount > 0 && prototypeArr[prototypeArr.length - 1] < maxRowCount) {
          int j = i;
          while (amount > 0 && j >= 0 && prototypeArr[j] < maxRowCount) {
            prototypeArr[j]++;
            amount--;
            j--;
          }
        }
      }
    }

    return prototypeArr;
  }

  /**
   * Returns floor(sqrt(amount)) for amounts of 4 or more by stepping i up from 2 until sqrt lies
   * in [i, i + 1); smaller amounts, zero included, give 1. Examples: 15 gives 3, 16 gives 4.
   */
  static int calculateHeightForOrdered(int amount) {
    int height = 1;

    if (amount >= 4) {
      int i = 2;
      while (true) {
        double sqrt = Math.sqrt(amount);
        if (sqrt == i) {
          height = i;
          break;
        }
        if (sqrt > i && sqrt < i + 1) {
          height = i;
          break;
        }
        i++;
      }
    }

    return height;
  }
  
  /**
   * Stacks values top to bottom: the first dockable takes the given position and each later one is
   * inserted BOTTOM into the leaf now holding the previous one, so each insert splits that leaf.
   * The height left above the summed minimum heights is shared out by the weights from
   * getExtraHeightKoefs. parentNode is rebound inside the loop while the caller's node is
   * rewritten in place.
   */
  static void toTileHorizontal_simple(DockableNode parentNode,
                               List<IDockable> values,
                               Position position,
                               int height) {
    //list amount of dockables in the tabbed pane => get first brute force horizontal
    double dividerLocation = 0;
    int minHeight = getMinHeight(values, false);
    double[] extraHeightKoefs = getExtraHeightKoefs(values);
    double extraKoefsSum = getExtraKoefsSum(extraHeightKoefs);

    int freeHeight = height;
    int extraHeight = height - minHeight;


    for (int i = 0; i < values.size(); i++) {
      IDockable dockable = values.get(i);
      double dockableMinHeight = dockable.getComponent().getMinimumSize().getHeight();

      // This entry's share of the spare height; entries with weight 0 get only their minimum.
      double extraK = extraHeight * (extraHeightKoefs[i] / extraKoefsSum); 
      freeHeight -= dockableMinHeight + extraK;

      Status status = Status.DOCKED;
      dockable.setPosition(position);
      dockable.setStatus(status);
      insert(parentNode, dockable, dividerLocation);
      position = Position.BOTTOM;
      // insert may turn parentNode into a split, so the leaf that now holds this dockable is
      // looked up again as the next insert target.
      parentNode = DockableTreeUtils.findNodeByValue(parentNode, dockable);

      // Fraction of the remaining space that this dockable keeps; it is used by the next insert,
      // which splits this dockable's leaf. Example: height 300, minimum heights 100 and 50,
      // weights 0 and 1: the first gets 100 of the 300 still free, so the second insert splits at
      // 1/3.
      dividerLocation = (dockableMinHeight + extraK) / (freeHeight + dockableMinHeight + extraK);
    }
  }

  /**
   * Works on a copy of tabNode and returns that copy as the root of the new layout. A first pass
   * groups values into rows: each dockable opens a row while its minimum height still fits in what
   * is left of height (the first always does), otherwise it joins, as a tab, the latest row whose
   * tallest minimum height is at least its own. A second pass builds the rows like
   * toTileHorizontal_simple and tabs the rest of each group into its row's leaf.
   */
  static DockableNode toTileHorizontal_smart(DockableNode tabNode,
                               List<IDockable> values,
                               Position _position,
                               int height) {
    Position position = _position;
    DockableNode parentNode = tabNode.copy();
    DockableNode originalParentNode = parentNode;
    
    //list amount of dockables in the tabbed pane => get first brute force horizontal
    double dividerLocation = 0;

    double extraHeight = height;
    List<List<IDockable>> dataList = new ArrayList<List<IDockable>>();
    for (int i = 0; i < values.size(); i++) {
      IDockable dockable = values.get(i);
      double dockableMinHeight = dockable.getComponent().getMinimumSize().getHeight();

      // extraHeight ends as height minus the minimum heights of the dockables that opened a row;
      // later members of a row do not reduce it.
      if (extraHeight >= dockableMinHeight || dataList.isEmpty()) {
        extraHeight -= dockableMinHeight;
        dataList.add(toList(dockable));
      } 
      else {
        boolean found = false;
        for (int j = dataList.size() - 1; j >= 0; j--) {
          List<IDockable> data = dataList.get(j);
          int dataMinHeight = getMinHeight(data, true);
          if (dataMinHeight >= dockableMinHeight) {
            found = true;
            data.add(dockable);
            break;
          }
        }
        // When no row can hold the dockable, it is moved to the front of the caller's values list
        // and the grouping starts over from the original tabNode, so the caller sees values
        // reordered.
        if (!found) {
          values.remove(dockable);
          values.add(0, dockable);
          dataList.clear();
          return toTileHorizontal_smart(tabNode, values, _position, height);
        }

      }
    }

    double[] extraHeightKoefs = getExtraHeightKoefs(dataList);
    double extraKoefsSum = getExtraKoefsSum(extraHeightKoefs);


    int freeHeight = height;

    for (int i = 0; i < dataList.size(); i++) {
      List<IDockable> data = dataList.get(i);
      Status status = Status.DOCKED;
      // Only the first row keeps the requested position; later rows go BOTTOM. The tab loop sets
      // position to CENTER, which is why it is reassigned on each pass.
      position = i == 0 ? position : Position.BOTTOM;

      // A row needs the tallest minimum height of its members, since they share one leaf as tabs.
      int dataMinHeight = getMinHeight(data, true);
      double extraK = extraHeight * (extraHeightKoefs[i] / extraKoefsSum); 
      freeHeight -= dataMinHeight + extraK;

      IDockable dockable = data.get(0);
      dockable.setPosition(position);
      dockable.setStatus(status);
      insert(parentNode, dockable, dividerLocation);
      dividerLocation = (dataMinHeight + extraK) / (freeHeight + dataMinHeight + extraK);

      parentNode = DockableTreeUtils.findNodeByValue(parentNode, dockable);

      if (data.size() > 1) {
        status = Status.TABBED;
        position = Position.CENTER;
        // Remaining members are inserted CENTER into the row's leaf, where insert appends them as
        // tabs and selects the last; the divider value is not used for that case.
        for (int j = 1; j < data.size(); j++) {
          dockable = data.get(j);
          dockable.setPosition(position);
          dockable.setStatus(status);
          insert(parentNode, dockable, dividerLocation);
        }
      }
    }
    
    return originalParentNode;
  }

  /**
   * Weights for sharing spare height: when all minimum heights are equal each entry gets 1;
   * otherwise entries with the largest minimum height get 0 and the rest get smallest divided by
   * their own, so smaller entries grow more. Example: 50, 100, 200 gives 1, 0.5, 0. Elements may
   * be dockables or lists of dockables (a list counts by its tallest member); anything else
   * throws.
   */
  static double[] getExtraHeightKoefs(List<?> dataList) {
    double[] extraHeightKoefs = new double[dataList.size()];

    double minHeight = Integer.MAX_VALUE;
    double maxHeight = 0; 

    int[] minHeights = new int[dataList.size()];
    for (int i = 0; i < dataList.size(); i++) {
      Object data = dataList.get(i);
      if (data instanceof List<?>) {
        minHeights[i] = getMinHeight((List<IDockable>)data, true);
      } 
      else if (data instanceof IDockable) {
        minHeights[i] = (int)((IDockable)data).getComponent().getMinimumSize().getHeight();
      }
      else {
        throw new IllegalArgumentException("Illegal generic type: " + data.getClass());
      }

      minHeight = Math.min(minHeight, minHeights[i]);
      maxHeight = Math.max(maxHeight, minHeights[i]);
    }

    for (int i = 0; i < dataList.size(); i++) {
      // With positive minimum heights the smallest entry always gets 1, so the sum the tile
      // methods divide by is at least 1.
      if (minHeight != maxHeight) {
        if (minHeights[i] != maxHeight) {
          extraHeightKoefs[i] = minHeight / minHeights[i];
        }
      } else {
        extraHeightKoefs[i] = 1;
      }  
    }

    return extraHeightKoefs;
  }

  static double getExtraKoefsSum(double[] koefs) {
    double sum = 0; 
    for (double koef : koefs) {
      sum += koef;
    }
    return sum;
  }

  /**
   * With searchMax the result is the tallest minimum height, what a group of tabs needs; otherwise
   * it is the sum, what a vertical stack needs. Each step truncates to int.
   */
  static int getMinHeight(List<IDockable> values, boolean searchMax) {
    int minHeight = 0;
    if (searchMax) {
      for (IDockable dockable : values) {
        minHeight = (int)Math.max(dockable.getComponent().getMinimumSize().getHeight(), minHeight);
      }
    } else {
      for (IDockable dockable : values) {
        minHeight += dockable.getComponent().getMinimumSize().getHeight();
      }
    }
    return minHeight;
  }


  /**
   * Width counterpart of toTileHorizontal_simple: the first dockable takes the given position and
   * later ones go RIGHT, so values run left to right and share the spare width by
   * getExtraWidthKoefs weights.
   */
  static void toTileVertical_simple(DockableNode parentNode,
                             List<IDockable> values,
                             Position position,
                             int width) {
    //list amount of dockables in the tabbed pane => get first brute force horizontal
    double dividerLocation = 0;

    int minWidth = getMinWidth(values, false);
    double[] extraWidthKoefs = getExtraWidthKoefs(values);
    double extraKoefsSum = getExtraKoefsSum(extraWidthKoefs);

    int freeWidth = width;
    int extraWidth = width - minWidth;

    for (int i = 0; i < values.size(); i++) {
      IDockable dockable = values.get(i);
      double dockableMinWidth = dockable.getComponent().getMinimumSize().getWidth();

      double extraK = extraWidth * (extraWidthKoefs[i] / extraKoefsSum); 
      freeWidth -= dockableMinWidth + extraK;

      Status status = Status.DOCKED;
      dockable.setPosition(position);
      dockable.setStatus(status);
      insert(parentNode, dockable, dividerLocation);
      position = Position.RIGHT;
      parentNode = DockableTreeUtils.findNodeByValue(parentNode, dockable);

      // Fraction of the remaining width the previous dockable keeps, applied by the next insert
      // when it splits that dockable's leaf.
      dividerLocation = (dockableMinWidth + extraK) / (freeWidth + dockableMinWidth + extraK);
    }
  }

  /**
   * Width counterpart of toTileHorizontal_smart: groups values into columns by minimum width, tabs
   * dockables that do not fit into an earlier wide enough column, and returns the root of the
   * copied tabNode.
   */
  static DockableNode toTileVertical_smart(DockableNode tabNode,
                             List<IDockable> values,
                             Position _position,
                             int width) {
    Position position = _position;
    DockableNode parentNode = tabNode.copy();
    DockableNode originalParentNode = parentNode;
    
    //list amount of dockables in the tabbed pane => get first brute force horizontal
    double dividerLocation = 0;

    double extraWidth = width;
    List<List<IDockable>> dataList = new ArrayList<List<IDockable>>();
    for (int i = 0; i < values.size(); i++) {
      IDockable dockable = values.get(i);
      double dockableMinWidth = dockable.getComponent().getMinimumSize().getWidth();

      if (extraWidth >= dockableMinWidth || dataList.isEmpty()) {
        extraWidth -= dockableMinWidth;
        dataList.add(toList(dockable));
      } 
      else {
        boolean found = false;
        for (int j = dataList.size() - 1; j >= 0; j--) {
          List<IDockable> data = dataList.get(j);
          int dataMinWidth = getMinWidth(data, true);
          if (dataMinWidth >= dockableMinWidth) {
            found = true;
            data.add(dockable);
            break;
          }
        }
        // A dockable that fits nowhere is moved to the front of the caller's list and grouping
        // restarts from the original tabNode.
        if (!found) {
          values.remove(dockable);
          values.add(0, dockable);
          dataList.clear();
          return toTileVertical_smart(tabNode, values, _position, width);
        }

      }
    }

    double[] extraWidthKoefs = getExtraWidthKoefs(dataList);
    double extraKoefsSum = getExtraKoefsSum(extraWidthKoefs);

    int freeWidth = width;
    for (int i = 0; i < dataList.size(); i++) {
      List<IDockable> data = dataList.get(i);
      Status status = Status.DOCKED;
      // Only the first column keeps the requested position; later columns go RIGHT.
      position = i == 0 ? position : Position.RIGHT;

      int dataMinWidth = getMinWidth(data, true);
      double extraK = extraWidth * (extraWidthKoefs[i] / extraKoefsSum); 
      freeWidth -= dataMinWidth + extraK;

      IDockable dockable = data.get(0);
      dockable.setPosition(position);
      dockable.setStatus(status);
      insert(parentNode, dockable, dividerLocation);
      dividerLocation = (dataMinWidth + extraK) / (freeWidth + dataMinWidth + extraK);
      parentNode = DockableTreeUtils.findNodeByValue(parentNode, dockable);

      if (data.size() > 1) {
        status = Status.TABBED;
        position = Position.CENTER;
        for (int j = 1; j < data.size(); j++) {
          dockable = data.get(j);
          dockable.setPosition(position);
          dockable.setStatus(status);
          insert(parentNode, dockable, dividerLocation);
        }
      }
    }
    
    return originalParentNode;
  }

  /**
   * Width counterpart of getExtraHeightKoefs: equal minimum widths give each entry 1, otherwise
   * the widest entries get 0 and the others smallest divided by their own. Example: widths 100 and
   * 400 give 1 and 0.
   */
  static double[] getExtraWidthKoefs(List<?> dataList) {
    double[] extraWidthKoefs = new double[dataList.size()];

    double minWidth = Integer.MAX_VALUE;
    double maxWidth = 0; 

    int[] minWidths = new int[dataList.size()];
    for (int i = 0; i < dataList.size(); i++) {
      Object data = dataList.get(i);
      if (data instanceof List<?>) {
        minWidths[i] = getMinWidth((List<IDockable>)data, true);
      } 
      else if (data instanceof IDockable) {
        minWidths[i] = (int)((IDockable)data).getComponent().getMinimumSize().getWidth();
      }
      else {
        throw new IllegalArgumentException("Illegal generic type: " + data.getClass());
      }

      minWidth = Math.min(minWidth, minWidths[i]);
      maxWidth = Math.max(maxWidth, minWidths[i]);
    }

    for (int i = 0; i < dataList.size(); i++) {
      if (minWidth != maxWidth) {
        if (minWidths[i] != maxWidth) {
          extraWidthKoefs[i] = minWidth / minWidths[i];
        }
      } else {
        extraWidthKoefs[i] = 1;
      }  
    }

    return extraWidthKoefs;
  }

  /**
   * With searchMax the widest minimum width, what tabs sharing a leaf need; otherwise the sum,
   * what a row of side-by-side dockables needs.
   */
  static int getMinWidth(List<IDockable> values, boolean searchMax) {
    int minWidth = 0;
    if (searchMax) {
      for (IDockable dockable : values) {
        minWidth = (int)Math.max(dockable.getComponent().getMinimumSize().getWidth(), minWidth);
      }
    } else {
      for (IDockable dockable : values) {
        minWidth += dockable.getComponent().getMinimumSize().getWidth();
      }
    }
    return minWidth;
  }



  /**
   * Inserts without asking checkCanInsert first.
   */
  static void insert(DockableNode node, IDockable dockable, double dividerLocation) {
    insert(node, dockable, dividerLocation, false);
  }

  /**
   * Places dockable relative to node according to its position. With checkCanInsert the whole tree
   * is tested first and the divider may be raised; if space is refused, the dockable goes to a
   * leaf found by size or to insertAnyway, and the method returns without splitting node directly.
   */
  static void insert(DockableNode node, final IDockable dockable, double dividerLocation, boolean checkCanInsert) {
    boolean canInsert = true;
    
    if (checkCanInsert) {
      // checkCanInsert returns a Boolean verdict and a possibly adjusted divider location in a
      // two-element array.
      Object result[] = checkCanInsert(DockableTreeUtils.getRoot(node), node, dockable, dividerLocation);
      canInsert = (Boolean)result[0];
      dividerLocation = (Double)result[1];
    }
    
    if (canInsert == false) {
      // A node with a parent lets insertAnyway merge neighbours until there is room.
      if (node.getParent() != null) {
        insertAnyway(node, dockable);
      }
      else 
      if (node.getValues() != null && node.getValues().size() <= 1) {
        // A root leaf with a single dockable takes the new one as a tab beside it.
        if (node.getValues().size() == 1) {
          dockable.setPosition(Position.CENTER);
          insert(node, dockable, dividerLocation, false);
        } 
        else {
          System.err.println("remember this case");
        }
      }
      else {
        DockableNode foundNode = null;
        // LEFT or TOP looks for a large enough leaf from the top-left; other positions start at
        // the last leaf and search backwards from the bottom-right.
        if (dockable.getPosition().equals(Position.LEFT) || dockable.getPosition().equals(Position.TOP)) {
          foundNode = findFirstSameSizeFromTopLeft(node, dockable.getComponent().getMinimumSize());
        } 
        else {
          foundNode = findLastFromTheRight(node);
          foundNode = findFirstSameSizeFromBottomRight(
              foundNode, dockable.getComponent().getMinimumSize(), 2);
        }

        if (foundNode != null) {
          dockable.setPosition(Position.CENTER);
          insert(foundNode, dockable, dividerLocation, false);
        } else {
          // No leaf is large enough: the dockable goes into the first or last leaf without a
          // further check, unless that leaf is node itself, in which case insertAnyway handles it.
          if (dockable.getPosition().equals(Position.LEFT) || dockable.getPosition().equals(Position.TOP)) {
            foundNode = findFirstFromTheLeft(node);
          } else {
            foundNode = findLastFromTheRight(node);
          }

          if (foundNode != null) {
            if (foundNode != node) {
              insert(foundNode, dockable, dividerLocation, false);
            } else {
              insertAnyway(node, dockable);
            }
          } 
          else {
            System.err.println("do it!");
          }
        }
      }

      return;
    }
    

    if (node != null && node.isLeaf()) {
      // CENTER on a leaf appends the dockable as a tab and selects it.
      if (dockable.getPosition().equals(Position.CENTER)) {
        node.getValues().add(dockable);
        node.setSelectedIndex(node.getValues().size() - 1);
      }
      else if (node.getValues() != null) {
        // A leaf with values becomes a split: a new leaf with the dockable goes on the side its
        // position names and the old values move to a leaf on the other side with their selection
        // kept.
        if (dockable.getPosition().equals(Position.LEFT) 
            || dockable.getPosition().equals(Position.TOP)) {
          node.setLeft(new DockableNode(node, toList(dockable), dockable.getPosition()));
          node.setRight(new DockableNode(node,
                                         node.getValues(),
                                         Position.opposite(dockable.getPosition()),
                                         node.getSelectedIndex()));
        }
        else {
          node.setLeft(new DockableNode(node,
                                         node.getValues(),
                                         Position.opposite(dockable.getPosition()),
                                         node.getSelectedIndex()));
          node.setRight(new DockableNode(node, toList(dockable), dockable.getPosition()));
        }

        // Inner nodes carry no values or selection; they hold only the divider.
        node.setValues(null);
        node.setSelectedIndex(-1);
        node.setDividerLocation(dividerLocation);

      }
      else {
        // A leaf whose values list is null becomes a one-tab leaf, whatever the dockable's
        // position.
        node.setValues(toList(dockable));
        node.setSelectedIndex(0);
      }
    }
    else if (node != null) {
      //create a copy of current node and replace it
      if (dockable.getPosition().equals(Position.LEFT) 
          || dockable.getPosition().equals(Position.TOP)) {
        DockableNode copyNode = new DockableNode(node,
            node.getValues(), 
            Position.opposite(dockable.getPosition()),
            node.getSelectedIndex());
        
        copyNode.setLeft(node.getLeft());
        // The moved children must point to the copy, or upward walks such as getRoot, getFreeWidth
        // and checkCanInsert would pass through the wrong node.
        if (node.getLeft() != null) {
          node.getLeft().setParent(copyNode);
        }
        
        copyNode.setRight(node.getRight());
        if (node.getRight() != null) {
          node.getRight().setParent(copyNode);
        }
        
        copyNode.setDividerLocation(node.getDividerLocation());
        
        node.setLeft(new DockableNode(node,
                                   toList(dockable), 
                                   dockable.getPosition()));
        node.setRight(copyNode);
        
        node.setValues(null);
        node.setSelectedIndex(-1);
        node.setDividerLocation(dividerLocation);

      }
      else if (dockable.getPosition().equals(Position.RIGHT) 
            || dockable.getPosition().equals(Position.BOTTOM)) {
        DockableNode copyNode = new DockableNode(node,
            node.getValues(), 
            Position.opposite(dockable.getPosition()),
            node.getSelectedIndex());
        
        copyNode.setLeft(node.getLeft());
        if (node.getLeft() != null) {
          node.getLeft().setParent(copyNode);
        }
        
        copyNode.setRight(node.getRight());
        if (node.getRight() != null) {
          node.getRight().setParent(copyNode);
        }
        
        copyNode.setDividerLocation(node.getDividerLocation());
        
        node.setRight(new DockableNode(node,
                                   toList(dockable), 
                                   dockable.getPosition()));
        node.setLeft(copyNode);

        node.setValues(null);
        node.setSelectedIndex(-1);
        node.setDividerLocation(dividerLocation);
      }
    }
  }

  /**
   * Adds dockable to a leaf even when there is no room to split it. If the leaf's actual size
   * already covers the dockable's minimum size, it becomes a tab. Otherwise the method climbs
   * parent by parent, gathering every dockable of each sibling subtree, until the width and height
   * shortfalls are covered or the root is reached, then removes the gathered dockables and puts
   * them back together with the new one as one leaf of tabs.
   */
  static void insertAnyway(DockableNode node, IDockable dockable) {
    if (node != null && node.isLeaf()) {
        int actualWidth = getActualWidth(node);
        int actualHeight = getActualHeight(node);
        int minWidth = dockable.getComponent().getMinimumSize().width;
        int minHeight = dockable.getComponent().getMinimumSize().height;
        
        if (actualWidth >= minWidth && actualHeight >= minHeight) {
          dockable.setPosition(Position.CENTER);
          node.getValues().add(dockable);
          node.setSelectedIndex(node.getValues().size() - 1);
          
        } else {
          // Shortfalls along each axis; a value of zero or less means that axis already fits.
          // Example: dockable minimum 300 wide in a 200 wide leaf gives diffX 100.
          int diffX = minWidth - actualWidth;
          int diffY = minHeight - actualHeight;
          
          DockableNode parent = node.getParent();
          
          List<IDockable> values = new ArrayList<IDockable>();
          values.add(dockable);
          values.addAll(node.getValues());

          Position position = dockable.getPosition();
          
          while (parent != null && (diffX > 0 || diffY > 0)) {
            DockableNode oppositeChild;
            
            boolean added = false;
            if (diffX > 0) {
              oppositeChild = getAnotherChild(parent, node);
              // A sibling beside the node (isHorizontal parent) gives up its actual width; the
              // merged leaf will then sit on the parent's side. Siblings of other splits are still
              // gathered but do not reduce diffX.
              if (parent.isHorizontal()) {
                diffX -= getActualWidth(oppositeChild);
                position = parent.getPosition();
                
                values.addAll(getAllChildren(oppositeChild));
                added = true;
              } else {
                values.addAll(getAllChildren(oppositeChild));
                added = true;
              }

              int oppositeMinHeight = getMaxMinDockableHeight(oppositeChild); 
              // A gathered sibling that needs more height than the dockable lowers diffY by that
              // excess.
              if (oppositeMinHeight > minHeight) {
                diffY -= oppositeMinHeight - minHeight;
              }
            }
            
            if (diffY > 0) {
              oppositeChild = getAnotherChild(parent, node);
              // Mirror of the width step: a sibling above or below gives up its actual height.
              if (parent.isVertical()) {
                diffY -= getActualHeight(oppositeChild);
                position = parent.getPosition();
                
                if (!added) {
                  values.addAll(getAllChildren(oppositeChild));
                }
              } else if (!added) {
                values.addAll(getAllChildren(oppositeChild));
              }

              int oppositeMinWidth = getMaxMinDockableWidth(oppositeChild); 
              if (oppositeMinWidth > minWidth) {
                diffX -= oppositeMinWidth - minWidth;
              }
            }
            
            node = parent;
            parent = parent.getParent();
          }
          
          boolean isEmptyRoot = false;
          DockableNode root = getRoot(node);
          // Each gathered dockable is removed from the tree; removeNode collapses its emptied leaf
          // into the sibling. A root leaf cannot be collapsed, so it is emptied and flagged
          // instead, and a value not found in the tree is skipped.
          for (IDockable value : values) {
            DockableNode foundNode = findNodeByValue(root, value);

            if (foundNode != null) {
              if (foundNode.getParent() != null) {
                removeNode(foundNode);
              }
              else {
                isEmptyRoot = true;
                foundNode.setValues(null);
                foundNode.setSelectedIndex(-1);
              }
            }
          }
          
          // An emptied root receives all gathered dockables as tabs, the last one selected.
          if (isEmptyRoot == true) {
            root.setValues(values);
            root.setSelectedIndex(values.size() - 1);
          } 
          else {
            if (parent != null) {
              node = parent;
            }
            
            // A leaf target is split with the merged leaf on the side of position; any other
            // position adds the values to the leaf as tabs.
            if (node.isLeaf()) {
              DockableNode newNode = new DockableNode(node, values, position);
              if (position.equals(Position.LEFT) || position.equals(Position.TOP)) {
                node.setLeft(newNode);
                node.setRight(new DockableNode(node, node.getValues(), Position.opposite(position)));
                node.setValues(null);
                node.setSelectedIndex(-1);
              } else if (position.equals(Position.RIGHT) || position.equals(Position.BOTTOM)) {
                node.setRight(newNode);
                node.setLeft(new DockableNode(node, node.getValues(), Position.opposite(position)));
                node.setValues(null);
                node.setSelectedIndex(-1);
              } else {
                node.getValues().addAll(values);
              }
            } else {
                // An inner target is pushed down like in insert: newOldNode takes over its
                // children, and only in the side branches does it enter the tree, which is why the
                // parent links are switched there. Any other position adds the values to the first
                // leaf from the left.
                DockableNode newNode = new DockableNode(node, values, position);
                DockableNode newOldNode = new DockableNode(node, node.getValues(), Position.opposite(position));
                newOldNode.setLeft(node.getLeft());
                newOldNode.setRight(node.getRight());
                
                if (position.equals(Position.LEFT) || position.equals(Position.TOP)) {
                  newOldNode.getLeft().setParent(newOldNode);
                  newOldNode.getRight().setParent(newOldNode);
                  node.setLeft(newNode);
                  node.setRight(newOldNode);
                } else if (position.equals(Position.RIGHT) || position.equals(Position.BOTTOM)) {
                  newOldNode.getLeft().setParent(newOldNode);
                  newOldNode.getRight().setParent(newOldNode);
                  node.setLeft(newOldNode);
                  node.setRight(newNode);
                } else {
                  findFirstFromTheLeft(node).getValues().addAll(values);
                }
            }
          }
        }
      } 
      else {
      System.err.println("strange case # 2");
    }
  }

  /**
   * Drops a leaf by turning its parent into a copy of the sibling: the parent takes the sibling's
   * children, values, divider and selection, so the sibling node object leaves the tree while the
   * parent's own Position stays. The leaf must have a parent; insertAnyway handles a root leaf
   * itself. Inner nodes are ignored.
   */
  static void removeNode(DockableNode node) {
    if (node != null && node.isLeaf()) {
      DockableNode parent = node.getParent();
      DockableNode otherChild = null;
      if (parent.getLeft().equals(node)) {
        otherChild = parent.getRight();
      } else {
        otherChild = parent.getLeft();
      }
      
      // Children moved up from the sibling are repointed at the parent so parent links stay
      // consistent.
      parent.setLeft(otherChild.getLeft());
      if (otherChild.getLeft() != null) {
        otherChild.getLeft().setParent(parent);
      }
      
      parent.setRight(otherChild.getRight());
      if (otherChild.getRight() != null) {
        otherChild.getRight().setParent(parent);
      }
      
      parent.setValues(otherChild.getValues());
      parent.setDividerLocation(otherChild.getDividerLocation());
      parent.setSelectedIndex(otherChild.getSelectedIndex());
    }
  }

  /**
   * Returns the other child of parent, matching child by equals against the left one.
   */
  static DockableNode getAnotherChild(DockableNode parent, DockableNode child) {
    if (parent.isLeaf()) {
      throw new IllegalStateException("Leaf parent cant contain any child");
    }
    
    return child.equals(parent.getLeft()) ? parent.getRight() : parent.getLeft();
  }

  /**
   * Builds a new list of all dockables below node in left-to-right order, so callers may change it
   * without touching node values.
   */
  static List<IDockable> getAllChildren(DockableNode node) {
    if (node.isLeaf()) {
      if (node.getValues() == null) {
        throw new IllegalStateException("Leaf node with NULL value of children");
      }
      
      List<IDockable> dockables = new ArrayList<IDockable>();
      dockables.addAll(node.getValues());
      return dockables;
    }
    
    List<IDockable> children = getAllChildren(node.getLeft());
    children.addAll(getAllChildren(node.getRight()));
    return children;
  }

  /**
   * Decides whether dockable fits when inserted at node, returning {Boolean, Double}. Slack is the
   * root's actual size minus its minimum size on each axis. With slack on both axes, a root target
   * needs the dockable's minimum width (horizontal position) or height (other positions) to fit in
   * the slack; a deeper target may use its own slack, the whole tree's slack, or slack gathered
   * from ancestors' siblings.
   */
  static Object[] checkCanInsert(DockableNode root, DockableNode node, IDockable dockable, double dividerLocation) {
    int actualWidth = DockableTreeUtils.getActualWidth(root);
    int actualHeight = DockableTreeUtils.getActualHeight(root);
    int minWidth = getMinWidth(root);
    int minHeight = getMinHeight(root);

    int width = actualWidth - minWidth;
    int height = actualHeight - minHeight;
    
    if (width >= 0 && height >= 0) {
      if (root.equals(node)) {

        Dimension minSize = dockable.getComponent().getMinimumSize();
        boolean isHorizontal = dockable.getPosition().isHorizontal(); 
        if (isHorizontal && minSize.width <= width
            || !isHorizontal && minSize.height <= height) {
          
          // The divider is raised so the first side keeps at least the tree's present minimum.
          // Example: actual width 1000, minimum width 400, divider 0.2: 200 < 400, so the divider
          // becomes 0.4.
          if (isHorizontal) {
            if (dividerLocation * actualWidth < minWidth) {
              dividerLocation = (double)minWidth / actualWidth; 
            }
          } else {
            if (dividerLocation * actualHeight < minHeight) {
              dividerLocation = (double)minHeight / actualHeight; 
            }
          }
          return new Object[] {true, dividerLocation};
        } else {
          return new Object[] {false, dividerLocation};
        }
      } else {
        int actualNodeWidth = getActualWidth(node);
        int actualNodeHeight = getActualHeight(node);
        int minNodeWidth = getMinWidth(node);
        int minNodeHeight = getMinHeight(node);
        
        if (dockable.getPosition().isVertical()) {
          Dimension minSize = dockable.getComponent().getMinimumSize();
          // A vertical position needs the node's own spare height and its full width; otherwise
          // the whole tree's spare height, with the width beyond the node's minimum taken from the
          // tree's spare width.
          if (actualNodeHeight - minNodeHeight >= minSize.height && actualNodeWidth >= minSize.width) {
            return new Object[] {true, dividerLocation};
          }
          
          if (height >= minSize.height && width >= (minSize.width - minNodeWidth)) {
            return new Object[] {true, dividerLocation};
          }

          // Remaining shortfalls are passed to the climbing overload, starting at the parent and
          // naming the side node lies on.
          return new Object[] { checkCanInsert(node.getParent(), 
                                               minSize.width - actualNodeWidth, 
                                               minSize.height - (actualNodeHeight - minNodeHeight), 
                                               node.getParent().getLeft() == node), 
                                dividerLocation };

        } else
        if (dockable.getPosition().isHorizontal()) {
          Dimension minSize = dockable.getComponent().getMinimumSize();
          // Horizontal mirror: the node's own spare width and full height, else the tree's spare
          // width and the height beyond the node's minimum.
          if (actualNodeWidth - minNodeWidth >= minSize.width && actualNodeHeight >= minSize.height) {
            return new Object[] {true, dividerLocation};
          }
          
          if (width >= minSize.width && height >= (minSize.height - minNodeHeight)) {
            return new Object[] {true, dividerLocation};
          }
          
          return new Object[] { checkCanInsert(node.getParent(), 
                                               minSize.width - (actualNodeWidth - minNodeWidth), 
                                               minSize.height - (actualNodeHeight), 
                                               node.getParent().getLeft() == node),
                                dividerLocation };
        } else {
          // Other positions, such as CENTER, need the node's whole actual size, else tree slack
          // covering what the node's minimum does not.
          Dimension minSize = dockable.getComponent().getMinimumSize();
          if (actualNodeWidth >= minSize.width && actualNodeHeight >= minSize.height) {
            return new Object[] {true, dividerLocation};
          }
          
          if (width >= minSize.width - minNodeWidth && height >= minSize.height - minNodeHeight) {
            return new Object[] {true, dividerLocation};
          }
          
          return new Object[] { checkCanInsert(node.getParent(), 
                                               minSize.width - (actualNodeWidth - minNodeWidth), 
                                               minSize.height - (actualNodeHeight - minNodeHeight), 
                                               node.getParent().getLeft() == node),
                                dividerLocation };
        }
      }
    } else {
      // The tree is already below its minimum size: only simple conditions between the dockable's
      // minimum and the tree's minimum and slack are tested, and the divider is returned
      // unchanged.
      boolean canInsert = false;
      Dimension minDockableSize = dockable.getComponent().getMinimumSize();
      if (dockable.getPosition().isHorizontal()) {
        if (minHeight >= minDockableSize.height && width >= minDockableSize.width) {
          canInsert = true;
        }
      } else 
      if (dockable.getPosition().isVertical()) {
        if (minWidth >= minDockableSize.width && height >= minDockableSize.height) {
          canInsert = true;
        }
      }
      else 
      if (dockable.getPosition() == Position.CENTER
          && minHeight >= minDockableSize.height && minWidth >= minDockableSize.width) {
        canInsert = true;
      }
      
      return new Object[] {canInsert, dividerLocation};
    }
  }
  
  /**
   * Climbs from node toward the root while a shortfall remains. At each ancestor the sibling on
   * the other side gives up its slack (actual minus minimum): to width when isHorizontal holds, to
   * height otherwise. Example: width shortfall 120, sibling 500 actual and 400 minimum leaves 20;
   * a further sibling with 150 slack covers it, so the result is true.
   */
  private static boolean checkCanInsert(DockableNode node, int widthLeft, int heightLeft, boolean cameFromLeft) {
    while (node != null && (widthLeft > 0 || heightLeft > 0)) {
      DockableNode otherChild = cameFromLeft ? node.getRight() : node.getLeft();

      int actualOtherWidth = getActualWidth(otherChild);
      int actualOtherHeight = getActualHeight(otherChild);

      int minOtherWidth = getMinWidth(otherChild);
      int minOtherHeight = getMinHeight(otherChild);
      

      if (node.isHorizontal()) {
        widthLeft -= actualOtherWidth - minOtherWidth;
      } else {
        heightLeft -= actualOtherHeight - minOtherHeight;
      }

      // The root ends the climb; the result then depends on whether the slack gathered so far was
      // enough.
      if (node.getParent() == null) {
        break;
      }
      cameFromLeft = node.getParent().getLeft() == node;
      node = node.getParent();
    }
    
    return widthLeft <= 0 && heightLeft <= 0;
  }


  /**
   * Width the node could gain: for a leaf, its actual width minus its widest minimum, then for
   * each isHorizontal ancestor the free width of the sibling beside it. Ancestors of other splits
   * add nothing, since their sibling does not share the row. An inner starting node adds no amount
   * of its own.
   */
  static int getFreeWidth(DockableNode node) {
    int freeWidth = 0;
    //case for one leaf
    if (node.isLeaf()) {
      int maxMinWidth = 0;
      int actualWidth = DockableTreeUtils.getActualWidth(node);
      for (IDockable dockable : node.getValues()) {
        maxMinWidth = Math.max(maxMinWidth, dockable.getComponent().getMinimumSize().width);
      }
      
      freeWidth += actualWidth - maxMinWidth;
    }
    
    DockableNode parent = node.getParent();
    while (parent != null) {
      if (parent.isHorizontal()) {
        if (parent.getLeft().equals(node)) {
          freeWidth += getFreeWidthImpl(parent.getRight());
        } else 
        {
          freeWidth += getFreeWidthImpl(parent.getLeft());
        }
      }
      
      node = parent;
      parent = node.getParent();
    }
    
    return freeWidth;
  }

  /**
   * it is called from getFreeWidth
   */
  static int getFreeWidthImpl(DockableNode node) {
    int freeWidth = 0;
    if (node.isLeaf()) {
      int maxMinWidth = 0;
      int maxActualWidth = 0;
      for (IDockable dockable : node.getValues()) {
        maxMinWidth = Math.max(maxMinWidth, dockable.getComponent().getMinimumSize().width);
        maxActualWidth = Math.max(maxActualWidth, dockable.getComponent().getWidth());
      }
      
      freeWidth += maxActualWidth - maxMinWidth; 
    } else 
    if (node.isHorizontal()) {
      freeWidth += getFreeWidthImpl(node.getLeft());
      freeWidth += getFreeWidthImpl(node.getRight());
    } else {
      freeWidth = getFreeWidthImpl(node.getLeft());
      freeWidth = Math.min(freeWidth, getFreeWidthImpl(node.getRight()));
    }
    return freeWidth;
  }

  /**
   * Height counterpart of getFreeWidth: a leaf's own spare height plus, for each isVertical
   * ancestor, the free height of the sibling above or below it.
   */
  static int getFreeHeight(DockableNode node) {
    int freeHeight = 0;
    //case for one leaf
    if (node.isLeaf()) {
      int maxMinHeight = 0;
      int actualHeight = DockableTreeUtils.getActualHeight(node);
      for (IDockable dockable : node.getValues()) {
        maxMinHeight = Math.max(maxMinHeight, dockable.getComponent().getMinimumSize().height);
      }
      
      freeHeight += actualHeight - maxMinHeight;
    }
    
    DockableNode parent = node.getParent();
    while (parent != null) {
      if (parent.isVertical()) {
        if (parent.getLeft().equals(node)) {
          freeHeight += getFreeHeightImpl(parent.getRight());
        } else 
        {
          freeHeight += getFreeHeightImpl(parent.getLeft());
        }
      }
      
      node = parent;
      parent = node.getParent();
    }
    
    return freeHeight;
  }

  /**
   * it is called from getFreeHeight
   */
  static int getFreeHeightImpl(DockableNode node) {
    int freeHeight = 0;
    if (node.isLeaf()) {
      int maxMinHeight = 0;
      int maxActualHeight = 0;
      for (IDockable dockable : node.getValues()) {
        maxMinHeight = Math.max(maxMinHeight, dockable.getComponent().getMinimumSize().height);
        maxActualHeight = Math.max(maxActualHeight, dockable.getComponent().getHeight());
      }
      
      freeHeight += maxActualHeight - maxMinHeight; 
    } else 
    if (node.isVertical()) {
      freeHeight += getFreeHeightImpl(node.getLeft());
      freeHeight += getFreeHeightImpl(node.getRight());
    } else {
      freeHeight = getFreeHeightImpl(node.getLeft());
      freeHeight = Math.min(freeHeight, getFreeHeightImpl(node.getRight()));
    }
    return freeHeight;
  }

  /**
   * Follows parent links to the node with no parent; a root passed in is returned as is.
   */
  static DockableNode getRoot(DockableNode node) {
    if (node.getParent() == null) {
      return node;
    }
    
    DockableNode parent = node.getParent();
    while (parent != null && parent.getParent() != null) {
      parent = parent.getParent();
    }
    
    return parent;
  }

  /**
   * For the root node the width of the enclosing tree is used, otherwise it is computed from the
   * children
   */
  static int getActualWidth(DockableNode node) {
    if (node.getParent() == null) {
      DockableTree dockableTree = (DockableTree) SwingUtilities.getAncestorOfClass(
          DockableTree.class,
          DockableTreeUtils.findLastFromTheRight(node).getValues().get(0).getContent());
      if (dockableTree != null) {
        return dockableTree.getWidth();
      }
    }
    

    if (node.isLeaf()) {
      int width = 0;
      if (node.getValues() != null) {
        for (IDockable iDockable : node.getValues()) {
          width = Math.max(width, getDockableSize(iDockable).width);
        }
      }

      return width;
    }

    // Children whose positions are not opposite break the split model and are rejected.
    if (!Position.opposite(node.getLeft().getPosition()).equals(node.getRight().getPosition())) {
      throw new IllegalStateException(node.getLeft().getPosition()
                                      + " should be opposite to "
                                      + node.getRight().getPosition());
    }

    // horizontal
    if (node.getLeft().getPosition().equals(Position.LEFT)
        || node.getLeft().getPosition().equals(Position.RIGHT)) {
      int width = 0;

      width += getActualWidth(node.getLeft());
      width += getActualWidth(node.getRight());

      return width;
    }

    // vertical
    if (node.getLeft().getPosition().equals(Position.TOP)
        || node.getLeft().getPosition().equals(Position.BOTTOM)) {
      return Math.max(getActualWidth(node.getLeft()), getActualWidth(node.getRight()));
    }

    return 0;
  }

  /**
   * Minimum width from the dockables' minimum sizes: a leaf takes its widest minimum, side-by-side
   * children add (200 and 150 give 350), stacked children take the larger (200). A null node
   * counts as 0.
   */
  static int getMinWidth(DockableNode node) {
    if (node == null) return 0;

    if (node.isLeaf()) {
      int width = 0;
      if (node.getValues() != null) {
        for (IDockable iDockable : node.getValues()) {
          width = Math.max(width, iDockable.getComponent().getMinimumSize().width);
        }
      }

      return width;
    }

    if (!Position.opposite(node.getLeft().getPosition()).equals(node.getRight().getPosition())) {
      throw new IllegalStateException(node.getLeft().getPosition()
                                      + " should be opposite to "
                                      + node.getRight().getPosition());
    }

    // horizontal
    if (node.getLeft().getPosition().equals(Position.LEFT)
        || node.getLeft().getPosition().equals(Position.RIGHT)) {
      int left = getMinWidth(node.getLeft());
      int right = getMinWidth(node.getRight());

      return left + right;
    }

    // vertical
    if (node.getLeft().getPosition().equals(Position.TOP)
        || node.getLeft().getPosition().equals(Position.BOTTOM)) {
      return Math.max(getMinWidth(node.getLeft()), getMinWidth(node.getRight()));
    }

    return 0;
  }

  /**
   * Height counterpart of getActualWidth: the root takes the hosting DockableTree's height when
   * one is found, stacked children add heights, side-by-side children take the larger.
   */
  static int getActualHeight(DockableNode node) {
    if (node.getParent() == null) {
      DockableTree dockableTree = (DockableTree) SwingUtilities.getAncestorOfClass(
          DockableTree.class,
          DockableTreeUtils.findLastFromTheRight(node).getValues().get(0).getContent());
      if (dockableTree != null) {
        return dockableTree.getHeight();
      }
    }

    if (node.isLeaf()) {
      int height = 0;
      if (node.getValues() != null) {

        for (IDockable iDockable : node.getValues()) {
          height = Math.max(height, getDockableSize(iDockable).height);
        }
      }

      return height;
    }

    if (!Position.opposite(node.getLeft().getPosition()).equals(node.getRight().getPosition())) {
      throw new IllegalStateException(node.getLeft().getPosition()
                                      + " should be opposite to "
                                      + node.getRight().getPosition());
    }

    // vertical
    if (node.getLeft().getPosition().equals(Position.TOP)
        || node.getLeft().getPosition().equals(Position.BOTTOM)) {
      int height = 0;

      height += getActualHeight(node.getLeft());
      height += getActualHeight(node.getRight());

      return height;
    }

    // horizontal
    if (node.getLeft().getPosition().equals(Position.LEFT)
        || node.getLeft().getPosition().equals(Position.RIGHT)) {
      return Math.max(getActualHeight(node.getLeft()), getActualHeight(node.getRight()));
    }

    return 0;
  }

  /**
   * Minimum height: stacked children add, side-by-side children take the larger, a leaf takes its
   * tallest minimum, and null counts as 0.
   */
  static int getMinHeight(DockableNode node) {
    if (node == null) return 0;

    if (node.isLeaf()) {
      int height = 0;
      if (node.getValues() != null) {
        for (IDockable iDockable : node.getValues()) {
          height = Math.max(height, iDockable.getComponent().getMinimumSize().height);
        }
      }

      return height;
    }

    if (!Position.opposite(node.getLeft().getPosition()).equals(node.getRight().getPosition())) {
      throw new IllegalStateException(node.getLeft().getPosition()
                                      + " should be opposite to "
                                      + node.getRight().getPosition());
    }

    // vertical
    if (node.getLeft().getPosition().equals(Position.TOP)
        || node.getLeft().getPosition().equals(Position.BOTTOM)) {
      int left = getMinHeight(node.getLeft());
      int right = getMinHeight(node.getRight());

      return left + right;
    }

    // horizontal
    if (node.getLeft().getPosition().equals(Position.LEFT)
        || node.getLeft().getPosition().equals(Position.RIGHT)) {
      return Math.max(getMinHeight(node.getLeft()), getMinHeight(node.getRight()));
    }

    return 0;
  }

  /**
   * Largest minimum width of the dockables below node. For a node where isHorizontal holds both
   * sides are read; for other splits only the left subtree is read.
   */
  static int getMaxMinDockableWidth(DockableNode node) {
    int maxMinWidth = 0;

    if (node.isLeaf()) {
      for (IDockable dockable : node.getValues()) {
        maxMinWidth = Math.max(maxMinWidth, dockable.getComponent().getMinimumSize().width);
      }
    } else {
      maxMinWidth = getMaxMinDockableWidth(node.getLeft());
      if (node.isHorizontal()) {
        maxMinWidth = Math.max(maxMinWidth, getMaxMinDockableWidth(node.getRight()));
      }
    }

    return maxMinWidth;
  }

  /**
   * Largest minimum height below node; both sides are read only when isVertical holds, otherwise
   * only the left subtree.
   */
  static int getMaxMinDockableHeight(DockableNode node) {
    int maxMinHeight = 0;

    if (node.isLeaf()) {
      for (IDockable dockable : node.getValues()) {
        maxMinHeight = Math.max(maxMinHeight, dockable.getComponent().getMinimumSize().height);
      }
    } else {
      maxMinHeight = getMaxMinDockableHeight(node.getLeft());
      if (node.isVertical()) {
        maxMinHeight = Math.max(maxMinHeight, getMaxMinDockableHeight(node.getRight()));
      }
    }

    return maxMinHeight;
  }

  /**
   * Returns a new mutable ArrayList, since the lists it builds become leaf values and row groups
   * that later get more tabs added.
   */
  static List<IDockable> toList(IDockable value) {
    List<IDockable> result = new ArrayList<IDockable>();
    result.add(value);

    return result;
  }

  /**
   * Matches dockables by id rather than identity and skips null entries; the left subtree is
   * searched first and null is returned when nothing matches.
   */
  static DockableNode findNodeByValue(DockableNode node, IDockable value) {
    DockableNode result = null;

    if (node.isLeaf()) {
      if (node.getValues() != null) {
        for (IDockable component : node.getValues()) {
          if (component != null && component.getID().equals(value.getID())) {
            result = node;
            break;
          }
        }
      }
    }
    else {
      result = findNodeByValue(node.getLeft(), value);
      if (result == null) {
        result = findNodeByValue(node.getRight(), value);
      }
    }

    return result;
  }

  /**
   * Minimum size of a Swing component built from the split tree. A split pane combines its
   * children's minimums plus the divider: a vertical split over 100x50 and 120x40 with a 5 pixel
   * divider gives 120x95. A tabbed pane takes the largest content minimum among tabs whose tab
   * component is an AbstractDockableHeader, ignoring other tabs. A null component counts as 0x0
   * and other classes throw.
   */
  static Dimension getMinimumSize(Component c) {
    if (c == null) {
      return new Dimension(0, 0);
    }

    if (c instanceof JSplitPane) {
      JSplitPane splitPane = (JSplitPane)c;
      Dimension leftDim = getMinimumSize(splitPane.getLeftComponent());
      Dimension rightDim = getMinimumSize(splitPane.getRightComponent());

      if (splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
        return new Dimension(Math.max(leftDim.width, rightDim.width), 
                             leftDim.height + rightDim.height + splitPane.getDividerSize());
      }
      else {
        return new Dimension(leftDim.width + rightDim.width + splitPane.getDividerSize(), 
                             Math.max(leftDim.height, rightDim.height));
      }
    }
    else if (c instanceof DefaultDockable) {
      return c.getMinimumSize();
    }
    else if (c instanceof JTabbedPane) {
      JTabbedPane tabbedPane = (JTabbedPane)c;
      int minWidth = 0;
      int minHeight = 0;
      for (int i = 0; i < tabbedPane.getTabCount(); i++) {
        Component tab = tabbedPane.getTabComponentAt(i);
        if (tab instanceof AbstractDockableHeader) {
          Component tabContent = ((AbstractDockableHeader)tab).getDockable().getContent();
          Dimension minTabSize = tabContent.getMinimumSize();
          if (minTabSize.width > minWidth) {
            minWidth = minTabSize.width;
          }
          if (minTabSize.height > minHeight) {
            minHeight = minTabSize.height;
          }
        }
      }
      
      return new Dimension(minWidth, minHeight);
    }

    throw new IllegalArgumentException("Invalid class: " + c.getClass().getName());
  }

  /**
   * Current combined size of a split pane from its children's present sizes plus the divider: 200
   * and 300 wide side by side with a 5 pixel divider give 505 wide and the taller height.
   */
  static Dimension getResultSize(JSplitPane splitPane) {
    Dimension leftSize = splitPane.getLeftComponent().getSize();
    Dimension rightSize = splitPane.getRightComponent().getSize();

    int dividerSize = splitPane.getDividerSize();

    if (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
      return new Dimension(leftSize.width + rightSize.width + dividerSize, Math.max(leftSize.height,
                                                                                    rightSize.height));
    }
    else {
      return new Dimension(Math.max(leftSize.width, rightSize.width), leftSize.height
                                                                      + rightSize.height
                                                                      + dividerSize);
    }
  }

  /**
   * Moves two components that share a split toward the target sizes along one axis. When only one
   * is off target by a positive difference, the other component is reduced by that difference, but
   * never below its minimum, and a split pane among them has its divider shifted by the amount it
   * shrinks. When both are off target, each keeps its target along the axis and its minimum across
   * it. renderMinSizes then restores any minimum still violated.
   */
  static void renderSizes(Component c1,
                    Dimension size1,
                    Component c2,
                    Dimension size2,
                    boolean isHorizontal) {
    if (c1.getSize().equals(size1)) {
      if (c2.getSize().equals(size2)) {
        return;
      }

      int diff = getDifference(c2.getSize(), size2, isHorizontal);
      if (diff > 0) {
        Dimension reducedDim;

        // Example: horizontal, c1 300 wide at target, c2 250 wide with target 200: diff 50, and c1
        // has 300 - 200 = 100 above its 200 minimum, so it drops to 250; with less spare it would
        // drop to its minimum.
        if (getDifference(c1.getSize(), c1.getMinimumSize(), isHorizontal) >= diff) {
          reducedDim = getReducedDimension(c1.getSize(), diff, isHorizontal);
        }
        else {
          reducedDim = c1.getMinimumSize();
        }
        
        if (c1 instanceof JSplitPane) {
          int shift;
          if (isHorizontal) {
            shift = c1.getSize().width - reducedDim.width;
          }
          else {
            shift = c1.getSize().height - reducedDim.height;
          }

          adjustDividerLocation((JSplitPane)c1, shift, isHorizontal);
        }

        renderMinSizes(c1, reducedDim, c2, size2, isHorizontal);
      }
      else {
        renderMinSizes(c1, size1, c2, size2, isHorizontal);
      }
    }
    else {
      if (c2.getSize().equals(size2)) {
        int diff = getDifference(c1.getSize(), size1, isHorizontal);
        if (diff > 0) {
          Dimension reducedDim;

          if (getDifference(c2.getSize(), c2.getMinimumSize(), isHorizontal) >= diff) {
            reducedDim = getReducedDimension(c2.getSize(), diff, isHorizontal);
          }
          else {
            reducedDim = c2.getMinimumSize();
          }

          if (c2 instanceof JSplitPane) {
            int shift;
            if (isHorizontal) {
              shift = c2.getSize().width - reducedDim.width;
            }
            else {
              shift = c2.getSize().height - reducedDim.height;
            }

            adjustDividerLocation((JSplitPane)c2, shift, isHorizontal);
          }
          
          renderMinSizes(c1, size1, c2, reducedDim, isHorizontal);
        }
        else {
          renderMinSizes(c1, size1, c2, size2, isHorizontal);
        }
      }
      else {
        Dimension reducedDim1 = c1.getMinimumSize();
        Dimension reducedDim2 = c2.getMinimumSize();

        if (isHorizontal) {
          reducedDim1 = new Dimension(size1.width, reducedDim1.height);
          reducedDim2 = new Dimension(size2.width, reducedDim2.height);
        }
        else {
          reducedDim1 = new Dimension(reducedDim1.width, size1.height);
          reducedDim2 = new Dimension(reducedDim2.width, size2.height);
        }

        if (c1 instanceof JSplitPane) {
          int shift;
          if (isHorizontal) {
            shift = c1.getSize().width - reducedDim1.width;
          }
          else {
            shift = c1.getSize().height - reducedDim1.height;
          }

          adjustDividerLocation((JSplitPane)c1, shift, isHorizontal);
        }
        
        if (c2 instanceof JSplitPane) {
          int shift;
          if (isHorizontal) {
            shift = c2.getSize().width - reducedDim2.width;
          }
          else {
            shift = c2.getSize().height - reducedDim2.height;
          }

          adjustDividerLocation((JSplitPane)c2, shift, isHorizontal);
        }

        renderMinSizes(c1, reducedDim1, c2, reducedDim2, isHorizontal);
      }
    }
  }

  /**
   * Checks both directions so either component can reclaim space from the other; both calls get
   * the same passed-in sizes.
   */
  static void renderMinSizes(Component c1,
                           Dimension size1,
                           Component c2,
                           Dimension size2,
                           boolean isHorizontal) {
    if (isHorizontal) {
      renderMinSizesHorizontal(c1, size1, c2, size2);
      renderMinSizesHorizontal(c2, size2, c1, size1);
    }
    else {
      renderMinSizesVertical(c1, size1, c2, size2);
      renderMinSizesVertical(c2, size2, c1, size1);
    }
  }

  /**
   * When c1's minimum width exceeds size1, c2 gives up the shortfall if it stays at or above its
   * own minimum, otherwise only what it has above that minimum; with nothing spare both sizes
   * stay. Example: c1 minimum 120 at 100, c2 minimum 50 at 200: c1 becomes 120 and c2 180.
   */
  private static void renderMinSizesHorizontal(Component c1,
                                               Dimension size1,
                                               Component c2,
                                               Dimension size2) {
    if (c1.getMinimumSize().width > size1.width) {
      int diff = c1.getMinimumSize().width - size1.width;
      Dimension newSizeC1;
      Dimension newSizeC2;

      if (c2.getMinimumSize().width + diff <= size2.width) {
        newSizeC1 = new Dimension(c1.getMinimumSize().width, size1.height);
        newSizeC2 = new Dimension(size2.width - diff, size2.height);
      }
      else {
        // Example of the partial case: c2 at 60 with minimum 50 can spare only 10, so c1 grows by
        // 10 and c2 ends at its minimum.
        diff = size2.width - c2.getMinimumSize().width;
        if (diff > 0) {
          newSizeC1 = new Dimension(size1.width + diff, size1.height);
          newSizeC2 = new Dimension(size2.width - diff, size2.height);
        }
        else {
          return;
        }
      }

      setSize(c1, newSizeC1);
      setSize(c2, newSizeC2);
    }
  }

  /**
   * Vertical mirror of renderMinSizesHorizontal, moving height from c2 to c1 up to c1's minimum
   * and never below c2's minimum.
   */
  private static void renderMinSizesVertical(Component c1,
                                             Dimension size1,
                                             Component c2,
                                             Dimension size2) {
    if (c1.getMinimumSize().height > size1.height) {
      int diff = c1.getMinimumSize().height - size1.height;
      Dimension newSizeC1;
      Dimension newSizeC2;

      if (c2.getMinimumSize().height + diff <= size2.height) {
        newSizeC1 = new Dimension(size1.width, c1.getMinimumSize().height);
        newSizeC2 = new Dimension(size2.width, size2.height - diff);
      }
      else {
        diff = size2.height - c2.getMinimumSize().height;
        if (diff > 0) {
          newSizeC1 = new Dimension(size1.width, size1.height + diff);
          newSizeC2 = new Dimension(size2.width, size2.height - diff);
        }
        else {
          return;
        }
      }

      setSize(c1, newSizeC1);
      setSize(c2, newSizeC2);
    }
  }

  /**
   * Resizes a component; a split pane keeps its divider at the same fraction of its size and
   * resizes both children to match, recursively. Example: a 400 wide split with divider at 100
   * resized to 600 puts the divider at 150, the left child 150 wide and the right child 600 - 150
   * minus the divider size. An unchanged size returns at once.
   */
  static void setSize(Component c, Dimension dimension) {
    if (c.getSize().equals(dimension)) {
      return;
    }

    if (c instanceof JSplitPane) {
      JSplitPane splitPane = (JSplitPane)c;
      if (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
        double dividerLocation = (double)splitPane.getDividerLocation()
                                 / splitPane.getSize().width;
        int newDividerLocation = (int)(dividerLocation * dimension.width);

        setSize(splitPane.getLeftComponent(), new Dimension(newDividerLocation, dimension.height));
        setSize(splitPane.getRightComponent(), new Dimension(dimension.width
                                                             - newDividerLocation
                                                             - splitPane.getDividerSize(),
                                                             dimension.height));
        splitPane.setDividerLocation(newDividerLocation);
      }
      else {
        double dividerLocation = (double)splitPane.getDividerLocation()
                                 / splitPane.getSize().height;
        int newDividerLocation = (int)(dividerLocation * dimension.height);

        setSize(splitPane.getLeftComponent(), new Dimension(dimension.width, newDividerLocation));
        setSize(splitPane.getRightComponent(), new Dimension(dimension.width,
                                                             dimension.height
                                                                  - newDividerLocation
                                                                  - splitPane.getDividerSize()));
        splitPane.setDividerLocation(newDividerLocation);
      }
    }

    c.setSize(dimension);
  }

  /**
   * Spreads a shrink of shift pixels over the two sides of a split in proportion to how far each
   * side is above its minimum, rounding down, then gives any rounding leftover to the left side if
   * it has more than that to spare, else to the right. The divider moves back by the left share
   * and forward by the right share. Without enough spare room the whole spare of both sides is
   * used.
   */
  static void adjustDividerLocation(JSplitPane splitPane, int shift, boolean isHorizontal) {
    int leftSpace, rightSpace;
    if (isHorizontal) {
      leftSpace = splitPane.getLeftComponent().getSize().width
                           - splitPane.getLeftComponent().getMinimumSize().width; 
      rightSpace = splitPane.getRightComponent().getSize().width
          - splitPane.getRightComponent().getMinimumSize().width;      
    } else {
      leftSpace = splitPane.getLeftComponent().getSize().height
                           - splitPane.getLeftComponent().getMinimumSize().height; 
      rightSpace = splitPane.getRightComponent().getSize().height
          - splitPane.getRightComponent().getMinimumSize().height;            
    }
    
    if (leftSpace + rightSpace >= shift) {
      // Example: left spare 30, right spare 10, shift 10: shares 7 and 2, leftover 1 goes left, so
      // the divider moves by -8 + 2 = -6.
      int shiftedLeft = (int)Math.floor((double)leftSpace * shift / (leftSpace + rightSpace));
      int shiftedRight = (int)Math.floor((double)rightSpace * shift / (leftSpace + rightSpace));
      
      int shifted = shiftedLeft + shiftedRight;
      if (shifted < shift) {
        if (shiftedLeft < leftSpace) { 
          int needShift = shift - shifted;
          if (leftSpace - shiftedLeft > needShift) {
            shiftedLeft += needShift;
            shifted += needShift;
          }
        }
        
        if (shifted < shift && shiftedRight < rightSpace) { 
          int needShift = shift - shifted;
          if (rightSpace - shiftedRight > needShift) {
            shiftedRight += needShift;
            shifted += needShift;
          }
        }
      }
      
      splitPane.setDividerLocation(splitPane.getDividerLocation() - shiftedLeft + shiftedRight);
    } else {
      splitPane.setDividerLocation(splitPane.getDividerLocation() - leftSpace + rightSpace);
    }
  }

  /**
   * Subtracts diff from the width when horizontal, otherwise from the height: 300x200 reduced by
   * 50 horizontally gives 250x200.
   */
  static Dimension getReducedDimension(Dimension sourceDim, int diff, boolean isHorizontal) {
    int width = sourceDim.width - (isHorizontal ? diff : 0);
    int height = sourceDim.height - (isHorizontal ? 0 : diff);

    return new Dimension(width, height);
  }

  /**
   * Positive when s1 exceeds s2 along the chosen axis.
   */
  static int getDifference(Dimension s1, Dimension s2, boolean isHorizontal) {
    return isHorizontal ? s1.width - s2.width : s1.height - s2.height;
  }

  /**
   * Size of one side of a split holding proportion of the space left after the divider; the right
   * side gets 1 - proportion. Rounding up for the left and down for the right makes the two sides
   * add up to that space apart from floating-point rounding. Example: width 405, divider 5,
   * proportion 0.333: left 134, right 266, together 400.
   */
  static Dimension getPrefSize(Dimension sourceSize,
                               double proportion,
                               int orientation,
                               boolean isLeft,
                               int dividerSize) {
    proportion = isLeft ? proportion : 1 - proportion;
    if (orientation == JSplitPane.HORIZONTAL_SPLIT) {
      int width = (int)(isLeft ? Math.ceil((sourceSize.width - dividerSize) * proportion) : Math
          .floor((sourceSize.width - dividerSize) * proportion));
      return new Dimension(width, sourceSize.height);
    }
    else {
      int height = (int)(isLeft ? Math.ceil((sourceSize.height - dividerSize) * proportion) : Math
          .floor((sourceSize.height - dividerSize) * proportion));
      return new Dimension(sourceSize.width, height);
    }
  }
  
  /**
   * A dockable shown directly in a JTabbedPane measures as the whole tabbed pane, tab strip
   * included; otherwise the nearest DefaultDockable ancestor, and failing that the content itself.
   */
  static Dimension getDockableSize(IDockable dockable) {
    if (dockable.getContent().getParent() != null
        && dockable.getContent().getParent() instanceof JTabbedPane) {
      return dockable.getContent().getParent().getSize();
    }

    DefaultDockable defaultDockable = (DefaultDockable) SwingUtilities.getAncestorOfClass(
        DefaultDockable.class,
        dockable.getContent());
    if (defaultDockable != null) {
      return defaultDockable.getSize();
    }

    return dockable.getContent().getSize();
  }
  
  /**
   * Smallest minimum width among the dockables; an empty list gives 0 rather than
   * Integer.MAX_VALUE.
   */
  static int getMinMinWidth(List<IDockable> dockables) {
    if (dockables.size() == 0) return 0;

    int minWidth = Integer.MAX_VALUE;

    for (IDockable dockable : dockables) {
      minWidth = Math.min(minWidth, dockable.getComponent().getMinimumSize().width);
    }

    return minWidth;
  }
  
  /**
   * Smallest minimum height among the dockables; an empty list gives 0.
   */
  static int getMinMinHeight(List<IDockable> dockables) {
    if (dockables.size() == 0) return 0;

    int minHeight = Integer.MAX_VALUE;

    for (IDockable dockable : dockables) {
      minHeight = Math.min(minHeight, dockable.getComponent().getMinimumSize().height);
    }

    return minHeight;
  }
}
