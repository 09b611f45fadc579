/*
 * Keeps at most one layout snapshot per dockable tree in a map, and deletes a snapshot's
 * Preferences storage whenever it is replaced or cleared.
 */
package com.dalralix.docking.framework.storage.history;

import com.dalralix.docking.framework.storage.snapshot.TreeSnapshot;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistoryManager implements IHistoryManager{

	private Map<IDockableTree, TreeSnapshot> layoutSnapshots = new HashMap<IDockableTree, TreeSnapshot>();
	private final Logger LOGGER = LoggerFactory.getLogger(HistoryManager.class);
	
	@Override
	public void setLayoutSnapshot(IDockableTree tree, TreeSnapshot snapshot) {
		// Reference comparison: setting the same snapshot again keeps its storage, while a
		// different one, or null, first deletes the old snapshot's preferences node.
		if(snapshot!=getLayoutSnapshot(tree)){
			clearLayoutSnapshot(tree);
		}
		if(snapshot!=null){
			layoutSnapshots.put(tree, snapshot);
		}
		else{
			layoutSnapshots.remove(tree);
		}
	}

	@Override
	public TreeSnapshot getLayoutSnapshot(IDockableTree tree) {
		return layoutSnapshots.get(tree);
	}

	@Override
	public boolean layoutSnapshotExists(IDockableTree tree) {
		if(getLayoutSnapshot(tree)!=null){
			return true;
		}
		else{
			return false;
		}
	}

	@Override
	public void clearLayoutSnapshot(IDockableTree tree) {
		// The entry leaves the map before its storage is deleted, so a failed removeNode is logged
		// but the snapshot is already gone from the map.
		TreeSnapshot snapshot = layoutSnapshots.remove(tree);
		if(snapshot!=null){
			// the snapshot's storage space goes with it
			try {
				snapshot.getTree().removeNode();
			}
			catch (BackingStoreException e) {
				LOGGER.error("Could not remove tree snapshot : ", e);
			}
		}
	}

}
