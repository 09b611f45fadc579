/*
 * Binary tree node for a docking layout, where each node carries a list of dockables with a
 * selected index, and a node with children splits its area between a left and a right child. Each
 * child's Position says where it sits relative to its parent, and the child setters reject
 * positions that belong to the opposite side. calculateResizeWeight walks the tree bottom-up,
 * using getHorizontalWeight or getVerticalWeight to set each split's divider in proportion to the
 * panes on each side. copy duplicates a subtree and relinks each copied child to its copied
 * parent.
 */
package com.dalralix.docking.framework.tree;

import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines a tree node - leaf or parent
 * 
 * Position object is used to denote the position of this parent/leaf in the
 * parent - relative to the parent
 * 
 */
public final class DockableNode {

    private DockableNode parent;

    private DockableNode left;

    private DockableNode right;

    private List<IDockable> values;

    private Position position;

    /**
     * Fraction of the split given to the left child; calculateResizeWeight keeps it between 0 and
     * 1.
     */
    private double dividerLocation;

    private int selectedIndex;

    /**
     * Children start null, so the node is a leaf, and selectedIndex and dividerLocation start at
     * 0; the values list is stored as given, not copied.
     */
    public DockableNode(DockableNode parent, List<IDockable> values, Position position) {
        this.parent = parent;
        this.values = values;
        this.position = position;
    }

    public DockableNode(DockableNode parent, List<IDockable> values, Position position, int selectedIndex) {
        this(parent, values, position);
        this.selectedIndex = selectedIndex;
    }

    boolean isLeaf() {
        return left == null && right == null;
    }

    public DockableNode getLeft() {
        return left;
    }

    /**
     * A left child may not be BOTTOM or RIGHT; null is allowed and clears the side.
     */
    public void setLeft(DockableNode left) {
        if (left != null) {
            if (left.getPosition() == Position.BOTTOM || left.getPosition() == Position.RIGHT) {
                throw new IllegalStateException("Setting the left child with position: " + left.getPosition());
            }
        }
        this.left = left;
    }

    public DockableNode getRight() {
        return right;
    }

    /**
     * A right child may not be TOP or LEFT; null is allowed and clears the side.
     */
    public void setRight(DockableNode right) {
        if (right != null) {
            if (right.getPosition() == Position.TOP || right.getPosition() == Position.LEFT) {
                throw new IllegalStateException("Setting the right child with position: " + right.getPosition());
            }
        }
        this.right = right;
    }

    public List<IDockable> getValues() {
        return values;
    }

    public void setValues(List<IDockable> values) {
        this.values = values;
    }

    public DockableNode getParent() {
        return parent;
    }

    public void setParent(DockableNode parent) {
        this.parent = parent;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public double getDividerLocation() {
        return dividerLocation;
    }

    public void setDividerLocation(double dividerLocation) {
        this.dividerLocation = dividerLocation;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
    
    /**
     * The values list is copied but the dockables in it are shared, and the returned root still
     * points at the original's parent.
     */
    public DockableNode copy() {
    	DockableNode cloneNode = new DockableNode(getParent(), getValues() == null ? null : new ArrayList<>(getValues()), getPosition()) ;
    	if (getLeft() != null) {
    		DockableNode left = getLeft().copy();
    		left.setParent(cloneNode);
    		cloneNode.setLeft(left);
    	}
    	if (getRight() != null) {
    		DockableNode right = getRight().copy();
    		right.setParent(cloneNode);
    		cloneNode.setRight(right);
    	}
    	cloneNode.setSelectedIndex(getSelectedIndex());
    	cloneNode.setDividerLocation(getDividerLocation());
    	
    	return cloneNode;
    }
    
    /**
     * Left is checked before right using equals, and input that matches neither child throws.
     */
    protected void replace(DockableNode childToRemove, DockableNode childToAdd) {
    	if (getLeft() != null && getLeft().equals(childToRemove)) {
    		setLeft(childToAdd);
    	} else if (getRight() != null && getRight().equals(childToRemove)) {
    		setRight(childToAdd);
    	} else {
    		throw new IllegalStateException(childToRemove + " is not a child of " + this);    		
    	}
    }
    
    /**
     * Needs both children, since it reads their positions; children with different orientations
     * throw instead of returning.
     */
    public boolean isHorizontal() {
    	if (getLeft().getPosition().isHorizontal()) {
    		if (getRight().getPosition().isHorizontal()) {
    			return true;
    		} else {
    			throw new IllegalStateException("Perpendicular children");
    		}
    	} else {
    		if (getRight().getPosition().isHorizontal()) {
    			throw new IllegalStateException("Perpendicular children");
    		} else {
    			return false;
    		}    	
    	}
    }
    
    public boolean isVertical() {
    	if (getLeft().getPosition().isVertical()) {
    		if (getRight().getPosition().isVertical()) {
    			return true;
    		} else {
    			throw new IllegalStateException("Perpendicular children");
    		}
    	} else {
    		if (getRight().getPosition().isVertical()) {
    			throw new IllegalStateException("Perpendicular children");
    		} else {
    			return false;
    		}    	
    	}
    }
    
    /**
     * Children are computed first, so a node's weights always see settled subtrees; a leaf gets
     * 0.5.
     */
    public void calculateResizeWeight() {
    	if (isLeaf()) {
    		setDividerLocation(0.5);
    	} else { // subtree
    		double leftWeight;
    		double rightWeight;
    		getLeft().calculateResizeWeight();
    		getRight().calculateResizeWeight();
    		
    		if (isHorizontal()) {
    			// A leaf, or a child split the other way, counts as one pane, so only splits in
    			// the same direction add weight.
    			if (getLeft().isLeaf() || !getLeft().isHorizontal()) {
    				leftWeight = 1d;
    			} else {
    				leftWeight = getLeft().getHorizontalWeight();
    			}
    			if (getRight().isLeaf() || !getRight().isHorizontal()) {
    				rightWeight = 1d;
    			} else {
    				rightWeight = getRight().getHorizontalWeight();
    			}
    		} else {
    			if (getLeft().isLeaf() || !getLeft().isVertical()) {
    				leftWeight = 1d;
    			} else {
    				leftWeight = getLeft().getVerticalWeight();
    			}
    			
    			if (getRight().isLeaf() || !getRight().isVertical()) {
    				rightWeight = 1d;
    			} else {
    				rightWeight = getRight().getVerticalWeight();
    			}
    		}
    		// Example: a horizontal node whose left child is a horizontal split of two leaves and
    		// whose right child is a leaf gets 2 / (2 + 1) = 0.667.
    		double dividerLocation = leftWeight  / (leftWeight + rightWeight);
    		setDividerLocation(dividerLocation);
    	}
    	
    }
    
    /**
     * Counts the panes along a chain of horizontal splits, treating a leaf or a vertical subtree
     * as one pane; two nested horizontal splits over three leaves give 3.
     */
    protected double getHorizontalWeight() {
    	double weight;
    	if (isLeaf()) {
    		weight = 1d;
    	} else if (!isHorizontal()) {
    		weight = 1d;
    	} else {
    		if (getLeft().isLeaf() || !getLeft().isHorizontal()) {
    			weight = 1d;
    		} else {
    			weight = getLeft().getHorizontalWeight();
    		}
    		if (getRight().isLeaf() || !getRight().isHorizontal()) {
    			weight += 1d;
    		} else {
    			weight += getRight().getHorizontalWeight();
    		}
    	}
    	return weight;
    }
    /**
     * Vertical counterpart of getHorizontalWeight, with the same counting rule.
     */
    protected double getVerticalWeight() {
    	double weight;
    	if (isLeaf()) {
    		weight = 1d;
    	} else if (!isVertical()) {
    		weight = 1d;
    	} else {
    		if (getLeft().isLeaf() || !getLeft().isVertical()) {
    			weight = 1d;
    		} else {
    			weight = getLeft().getVerticalWeight();
    		}
    		if (getRight().isLeaf() || !getRight().isVertical()) {
    			weight += 1d;
    		} else {
    			weight += getRight().getVerticalWeight();
    		}
    	}
    	return weight;
    }

}
