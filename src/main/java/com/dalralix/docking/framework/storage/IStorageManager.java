/*
 * Contract for writing a dockable tree's layout into a Preferences node and reading it back, along
 * with the key and node names used in the stored layout.
 */
package com.dalralix.docking.framework.storage;

import com.dalralix.docking.framework.tree.IDockableTree;

import java.util.prefs.Preferences;

public interface IStorageManager {

	/**
	 * Separates the dockable ids that are joined into one stored value.
	 */
	String VALUES_SEPARATOR = ";";
	/**
	 * Stored in place of the id list when a node has no values.
	 */
	String NULL_VALUE = "null";
	String TREE_NODE = "tree";
	String TREE_LOCKED = "locked";
	String ROOT_NODE = "root";
	String LEFT_NODE = "left";
	String RIGHT_NODE = "right";
	String POSITION_KEY = "position";
	String DOCKABLE_IDS_KEY = "dockableIds";
	String DIVIDER_LOCATION_KEY = "dividerLocation";
	String SELECTED_INDEX = "selectedIndex";
	
	void save(IDockableTree tree, Preferences preferences);
	void load(IDockableTree tree, Preferences preferences);
	void load(IDockableTree tree, Preferences preferences, boolean notifyAboutChanges);
}
