/*
 * Captures a dockable tree in memory and restores it. saveTreeToSnapshot writes the layout through
 * the storage manager into a fresh user-root Preferences node, and keeps each dockable's live
 * content, header and listeners in DockableSnapshots keyed by id. loadTreeFromSnapshot reloads the
 * layout from that node, which yields new dockables with the same ids, then moves the saved
 * objects onto them before rendering.
 */
package com.dalralix.docking.framework.storage.snapshot;

import com.dalralix.docking.framework.dockable.DockableChangeListener;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Status;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.facade.IFrameworkFacade;
import com.dalralix.docking.framework.header.IDockableHeader;
import com.dalralix.docking.framework.storage.IStorageManager;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnapshotManager implements ISnapshotManager{

	private final static String SNAPSHOT = "snapshot";
	private final IStorageManager storageManager;
	private final Logger LOGGER = LoggerFactory.getLogger(SnapshotManager.class);
	
	public SnapshotManager(IFrameworkFacade frameworkFacade, IComponentFacade componentFacade) {
		this.storageManager = frameworkFacade.getStorageManager();
	}
	
	@Override
	public void loadTreeFromSnapshot(IDockableTree tree, TreeSnapshot treeSnapshot){
    	// Locking the tree makes the rebuild and reattachment one step for other code
    	// synchronizing on the same tree; rendering happens after the lock is released.
    	synchronized (tree) {
        	Map<UUID,DockableSnapshot> dockableSnapshots = treeSnapshot.getDockableSnapshots();
        	Preferences preferencesTree = treeSnapshot.getTree();   
        	
        	storageManager.load(tree, preferencesTree, true);
        	
			List<IDockable> treeDockables = tree.getAllTreeDockables();
			for (IDockable dockable : treeDockables) {
				UUID dockableId = dockable.getID();
				// Every id in the stored layout needs an entry in this map, since the result is
				// used without a null check.
				DockableSnapshot dockableSnapshot = dockableSnapshots.get(dockableId);

				// The loaded dockables came with fresh headers from the component facade; each is
				// replaced with the saved header, linked both ways.
				IDockableHeader header = dockableSnapshot.getHeader();
				dockable.setHeader(header);
				header.setDockable(dockable);
				// A tabbed dockable, which comes from a node with more than one id, always shows
				// its header, whatever was saved.
				header.setHeaderVisible(dockableSnapshot.isHeaderVisible() || dockable.getStatus() == Status.TABBED);
				
				dockable.setContent(dockableSnapshot.getContent());
				List<DockableChangeListener> listeners = dockableSnapshot.getListeners();
				for (DockableChangeListener listener : listeners) {
					dockable.addChangeListener(listener);
				}
			}
		}
    	tree.render();
	}
	
	@Override
	public TreeSnapshot saveTreeToSnapshot(IDockableTree tree){
	
		// create storage space
		Preferences preferences = Preferences.userRoot();
		// A random suffix gives each snapshot its own node, so two snapshots do not share storage;
		// HistoryManager deletes this node when the snapshot is dropped.
		Preferences snapshotPreferences = preferences.node(SNAPSHOT + "_" + UUID.randomUUID());
		try {
			snapshotPreferences.clear();
		}
		catch (BackingStoreException e) {
			LOGGER.error("Could not create tree snapshot : ", e);
		}

		//save tree layout to snapshot
		storageManager.save(tree, snapshotPreferences);
		
		//save all components to snapshot
		List<IDockable> treeDockables = tree.getAllTreeDockables();
		Map<UUID,DockableSnapshot> dockableSnapshots = new HashMap<UUID,DockableSnapshot>();
		for (IDockable dockable : treeDockables) {
			UUID id = dockable.getID();
			Component content = dockable.getContent();
			IDockableHeader header = dockable.getHeader();
			// Content and header are captured by reference, so the snapshot holds the same
			// component and header objects the tree is using.
			DockableSnapshot dockableSnapshot = new DockableSnapshot(id, content, header, dockable.getChangeListeners());
			dockableSnapshots.put(id,dockableSnapshot);
		}
		return new TreeSnapshot(System.currentTimeMillis(), snapshotPreferences, dockableSnapshots);
	}
}
