/*
 * Contract for capturing a dockable tree into a TreeSnapshot and restoring the tree from one.
 */
package com.dalralix.docking.framework.storage.snapshot;

import com.dalralix.docking.framework.tree.IDockableTree;

public interface ISnapshotManager {
	
    TreeSnapshot saveTreeToSnapshot(IDockableTree tree);
    
	void loadTreeFromSnapshot(IDockableTree tree, TreeSnapshot snapShot);
}
