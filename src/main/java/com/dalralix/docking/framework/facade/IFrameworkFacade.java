package com.dalralix.docking.framework.facade;

import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockingarea.controller.IDockingAreaController;
import com.dalralix.docking.framework.dragger.IDockableDragger;
import com.dalralix.docking.framework.dragger.SuppressKeyEventsListener;
import com.dalralix.docking.framework.storage.IStorageManager;
import com.dalralix.docking.framework.storage.history.IHistoryManager;
import com.dalralix.docking.framework.storage.snapshot.ISnapshotManager;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.util.List;
import java.util.UUID;

import javax.swing.JTabbedPane;

/**
 * Used as factory
 */
public interface IFrameworkFacade {

    /**
     * Creates dockable tree
     * 
     * @return
     */
    IDockableTree createDockableTree();

    /**
     * Adds dockable tree
     * 
     * @param tree
     */
    void addDockableTree(IDockableTree tree);

    /**
     * Removes dockable tree
     * 
     * @param tree
     */
    void removeDockableTree(IDockableTree tree);

    /**
     * Gets componentFacade
     * 
     * @return
     */
    IComponentFacade getComponentFacade();

    /**
     * Gets list of dockable trees
     * 
     * @return
     */
    List<IDockableTree> getDockableTrees();

    /**
     * Gets {@link IHistoryManager}
     * 
     * @return
     */
    IHistoryManager getHistoryManager();

    /**
     * Gets {@link ISnapshotManager}
     * 
     * @return
     */
    ISnapshotManager getSnapshotManager();

    /**
     * Creates the {@link IStorageManager}
     * 
     * @return
     */
    IStorageManager createStorageManager();

    /**
     * Returns {@link IStorageManager}
     * 
     * @return
     */
    IStorageManager getStorageManager();

    /**
     * Returns new instance of {@link SplitDockableDragger}
     * 
     * @return
     */
    IDockableDragger createSplitDockableDragger();

    /**
     * Returns new instance of {@link TabDockableDragger}
     * 
     * @param tabbedPane
     * 
     * @return
     */
    IDockableDragger createTabDockableDragger(JTabbedPane tabbedPane);

    /**
     * Returns instance of {@link SuppressKeyEventsListener}
     * 
     * @return
     */
    SuppressKeyEventsListener getSuppressKeyEventsListener();

    /**
     * Gets {@link IDockingAreaController}
     * 
     * @return
     */
    IDockingAreaController getDockingAreaController();

    /**
     * Removes input dockable from the {@link IDockableTree} that holds it
     * 
     * @param dockable
     */
    void removeDockable(IDockable dockable);

    /**
     * Returns containing {@link IDockableTree} for input dockableUUID
     * 
     * @param uuid
     * @return
     */
	IDockableTree getTreeForDockable(UUID uuid);

}
