/*
 * Value holder that pairs the Preferences node storing a tree's layout with the in-memory
 * DockableSnapshots, keyed by dockable id, and a capture time.
 */
package com.dalralix.docking.framework.storage.snapshot;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.prefs.Preferences;

public class TreeSnapshot {

	private Preferences tree;
	/**
	 * This default map is replaced by whatever the constructor receives, including null; the map
	 * is shared, not copied.
	 */
	private Map<UUID, DockableSnapshot> dockableSnapshots = new HashMap<UUID,DockableSnapshot>();
	private long time;
	
	public TreeSnapshot(long time, Preferences tree, Map<UUID,DockableSnapshot> dockableSnapshots) {
		this.time = time;
		this.tree = tree;
		this.dockableSnapshots = dockableSnapshots;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public Preferences getTree() {
		return tree;
	}

	public void setTree(Preferences tree) {
		this.tree = tree;
	}

	public Map<UUID, DockableSnapshot> getDockableSnapshots() {
		return dockableSnapshots;
	}

	public void setDockableSnapshots(Map<UUID, DockableSnapshot> dockableSnapshots) {
		this.dockableSnapshots = dockableSnapshots;
	}
}
