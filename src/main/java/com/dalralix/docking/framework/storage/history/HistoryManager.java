package com.dalralix.docking.framework.storage.history;

import com.dalralix.docking.framework.storage.snapshot.TreeSnapshot;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.util.HashMap;
import java.util.Map;

public class HistoryManager implements IHistoryManager{

	private Map<IDockableTree, TreeSnapshot> layoutSnapshots = new HashMap<IDockableTree, TreeSnapshot>();
	
	@Override
	public void setLayoutSnapshot(IDockableTree tree, TreeSnapshot snapshot) {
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
		layoutSnapshots.remove(tree);
	}

}
