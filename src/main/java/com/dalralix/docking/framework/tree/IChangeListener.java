/*
 * Callback receiving the action type, its data and the DockableTree that changed.
 */
package com.dalralix.docking.framework.tree;

public interface IChangeListener {
    void changePerformed(DockableTree.Actions type, Object data, DockableTree treeContainer);
}
