/*
 * Acts as the central registry and factory of the docking framework. It keeps the list of dockable
 * trees and owns one storage, snapshot and history manager, key-suppress listener and docking area
 * controller for its lifetime. Trees and draggers it creates receive both this facade and the
 * component facade. removeDockable ties these together by finding the owning tree, removing the
 * dockable, re-rendering, then clearing that tree's layout snapshot in the history manager.
 */
package com.dalralix.docking.framework.facade;

import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockingarea.controller.DockingAreaController;
import com.dalralix.docking.framework.dockingarea.controller.IDockingAreaController;
import com.dalralix.docking.framework.dragger.IDockableDragger;
import com.dalralix.docking.framework.dragger.SplitDockableDragger;
import com.dalralix.docking.framework.dragger.SuppressKeyEventsListener;
import com.dalralix.docking.framework.dragger.TabDockableDragger;
import com.dalralix.docking.framework.storage.IStorageManager;
import com.dalralix.docking.framework.storage.StorageManager;
import com.dalralix.docking.framework.storage.history.HistoryManager;
import com.dalralix.docking.framework.storage.history.IHistoryManager;
import com.dalralix.docking.framework.storage.snapshot.ISnapshotManager;
import com.dalralix.docking.framework.storage.snapshot.SnapshotManager;
import com.dalralix.docking.framework.tree.DockableTree;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.JTabbedPane;

/**
 * utility class to map component interfaces to their implementations
 */
public class FrameworkFacade implements IFrameworkFacade {

    protected IComponentFacade componentFacade;
    /**
     * Trees in registration order; addDockableTree does no duplicate check, and lookups return the
     * first match.
     */
    protected List<IDockableTree> dockableTrees;

    private IStorageManager storageManager;
    private ISnapshotManager snapshotManager;
    private IHistoryManager historyManager;
    private SuppressKeyEventsListener suppressKeyEventsListener;
    private IDockingAreaController dockingAreaController;

    /**
     * @param componentFacade
     */
    public FrameworkFacade(IComponentFacade componentFacade) {
        this.componentFacade = componentFacade;
        dockableTrees = new ArrayList<IDockableTree>();
        // componentFacade must be assigned first because createStorageManager reads it; as that
        // method is overridable and called from the constructor, a subclass override runs before
        // the subclass's own fields are initialized.
        storageManager = createStorageManager();
        snapshotManager = new SnapshotManager(this, componentFacade);
        historyManager = new HistoryManager();
        suppressKeyEventsListener = new SuppressKeyEventsListener();
        dockingAreaController = new DockingAreaController();
    }

    @Override
    public IDockableTree createDockableTree() {
        IDockableTree newTree = new DockableTree(this, componentFacade);

        // The group comes from an overridable hook before registration; the returned tree is
        // already in the list, so adding it again would register it twice.
        setDefaultTreeGroup(newTree);

        addDockableTree(newTree);

        return newTree;
    }

    @Override
    public void addDockableTree(IDockableTree tree) {
        this.dockableTrees.add(tree);
    }

    /**
     * You can overwrite this method in your implementation of {@link FrameworkFacade} to change default grouping behavior 
     * @param newTree
     */
    protected void setDefaultTreeGroup(IDockableTree newTree) {
        newTree.setGroup("no group");
    }

    @Override
    public void removeDockableTree(IDockableTree tree) {
        // List.remove drops only the first occurrence, so a tree added twice stays registered
        // once; an unregistered tree is ignored.
        this.dockableTrees.remove(tree);
    }

    @Override
    public List<IDockableTree> getDockableTrees() {
        // Returns a copy, so callers can iterate while trees are added or removed, and their
        // changes to the returned list do not reach the registry.
        return new ArrayList<IDockableTree>(dockableTrees);
    }

    @Override
    public IStorageManager createStorageManager() {
        return new StorageManager(componentFacade);
    }

    @Override
    public IStorageManager getStorageManager() {
        return storageManager;
    }

    @Override
    public IDockableDragger createSplitDockableDragger() {
        return new SplitDockableDragger(this, componentFacade);
    }

    @Override
    public IDockableDragger createTabDockableDragger(JTabbedPane tabbedPane) {
        return new TabDockableDragger(tabbedPane, this, componentFacade);
    }

    @Override
    public ISnapshotManager getSnapshotManager() {
        return snapshotManager;
    }

    @Override
    public IHistoryManager getHistoryManager() {
        return historyManager;
    }

    @Override
    public SuppressKeyEventsListener getSuppressKeyEventsListener() {
        return suppressKeyEventsListener;
    }

    @Override
    public IDockingAreaController getDockingAreaController() {
        return dockingAreaController;
    }

    @Override
    public IComponentFacade getComponentFacade() {
        return componentFacade;
    }

    @Override
    public void removeDockable(IDockable dockable) {
        // Matches by UUID rather than identity, so the instance the tree actually holds is removed
        // even if the argument is another object with the same ID; a null dockable throws here.
        UUID dockableId = dockable.getID();

        List<IDockableTree> dockableTrees = getDockableTrees();
        for (IDockableTree dockableTree : dockableTrees) {
            IDockable dockableById = dockableTree.getDockableByUUID(dockableId);
            if (dockableById != null) {
                dockableTree.removeDockable(dockableById);
                dockableTree.render();

                // clear layout snapshot for current
                // dockable tree
                getHistoryManager().clearLayoutSnapshot(dockableTree);

                // Stops at the first tree holding the ID, so a later tree with the same UUID is
                // untouched; if no tree holds it, nothing changes.
                break;
            }
        }
    }

    @Override
    public IDockableTree getTreeForDockable(UUID uuid) {
        // Returns the first containing tree in registration order, or null when none contains the
        // UUID.
        for (IDockableTree dockableTree : getDockableTrees()) {
            if (dockableTree.containsDockable(uuid)) {
                return dockableTree;
            }
        }

        return null;
    }

}
