package com.dalralix.docking.framework.storage.history;

import com.dalralix.docking.framework.storage.snapshot.TreeSnapshot;
import com.dalralix.docking.framework.tree.IDockableTree;

/**
 * Per-tree store of layout snapshots, holding at most one snapshot per tree at a time.
 */
public interface IHistoryManager {

	/**
	 * @param tree
	 *            the tree for which snapshot is stored, not null
	 * @param snapshot
	 *            the snapshot of the tree, can be null
	 */
	void setLayoutSnapshot(IDockableTree tree, TreeSnapshot snapshot);

	/**
	 * @param tree
	 *            the tree for which snapshot is stored, not null
	 * @return the stored snapshot of a tree or null if nothing is stored yet
	 */
	TreeSnapshot getLayoutSnapshot(IDockableTree tree);

	/**
	 * @param tree
	 *            tree
	 * @return whether the snapshot for tree exists or not
	 */
	boolean layoutSnapshotExists(IDockableTree tree);

	/**
	 * @param tree
	 *            cleared snapshot for tree if there was one
	 */
	void clearLayoutSnapshot(IDockableTree tree);
}
