/*
 * Implements the docking manager contract by delegating queries and removals to a dockable tree,
 * and layout persistence to a storage manager. Save and load run in a fixed order: the storage
 * manager handles the tree's layout first, then, when a saver or loader is given, it is called
 * once for each dockable in the tree. A callback failure is logged and skipped, so the remaining
 * dockables are still processed. Close and load end by rendering the tree, so the on-screen layout
 * matches its new state.
 */
package com.dalralix.docking.framework.manager;

import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.storage.IDockableLoader;
import com.dalralix.docking.framework.storage.IDockableSaver;
import com.dalralix.docking.framework.storage.IStorageManager;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultDockingManager implements IDockingManager {

    /**
     * Used only to report failures in the per-dockable save and restore callbacks.
     */
    private final Logger LOGGER = LoggerFactory.getLogger(DefaultDockingManager.class);

    /**
     * A {@code IDockableTree} component instance to operate
     */
    protected IDockableTree dockableTree;

    /**
     * A {@code IStorageManager} instance to save/load dockables
     */
    protected final IStorageManager storageManager;

    /**
     * Creates an instance of {@code DefaultDockingManager}.
     *
     * @param dockableTree the component instance, must not be null
     * @param storageManager the dockables storage manager instance, must not be null
     */
    public DefaultDockingManager(IDockableTree dockableTree, IStorageManager storageManager) {
        this.dockableTree = dockableTree;
        this.storageManager = storageManager;
    }

    @Override
    public List<IDockable> getAllDockables() {
        // Copies the tree's dockables into a fresh list, so callers can add to or remove from the
        // result without changing the list the tree returned.
        List<IDockable> result = new ArrayList<IDockable>();
        result.addAll(dockableTree.getAllTreeDockables());
        return result;
    }

    @Override
    public List<IDockable> getDockablesByContentClass(Class<?> contentClass) {
        // Checked up front so a null argument fails with a clear message, even when the tree is
        // empty and the loop would never use it.
        if (contentClass == null) throw new NullPointerException("contentClass is null");
        List<IDockable> dockables = getAllDockables();
        List<IDockable> result = new ArrayList<IDockable>();
        for (IDockable dockable : dockables) {
            // isAssignableFrom also matches subclasses: passing JPanel.class selects a dockable
            // whose content is any JPanel subclass, not only exact JPanel instances.
            if (contentClass.isAssignableFrom(dockable.getContent().getClass())) {
                result.add(dockable);
            }
        }
        return result;
    }

    @Override
    public IDockable getDockableByUUID(UUID id) {
        return dockableTree.getDockableByUUID(id);
    }

    @Override
    public void closeAll(List<IDockable> dockables) {
        // Rendering follows removal so the displayed layout drops the closed dockables.
        dockableTree.removeDockables(dockables);
        dockableTree.render();
    }

    @Override
    public void close(IDockable dockable) {
        dockableTree.removeDockable(dockable);
        dockableTree.render();
    }

    @Override
    public void save(Preferences preferences) {
        // A null saver makes the overload store only the layout and skip the per-dockable content
        // callbacks.
        save(preferences, null);
    }

    @Override
    public void save(Preferences preferences, IDockableSaver dockableSaver) {
        // saving dockables layout configuration
        storageManager.save(dockableTree, preferences);
        // if not-null dockableSaver is specified -- saving dockables content
        if(dockableSaver != null) {
            List<IDockable> dockables = getAllDockables();
            for (IDockable dockable : dockables) {
                // Catching Throwable for each dockable keeps one failing saver call, even an
                // Error, from stopping the rest or undoing the layout already stored.
                try {
                    dockableSaver.onSave(dockable);
                } catch (Throwable t) {
                    LOGGER.error("Failed to save dockable's content " + dockable + " " +
                                 t.getLocalizedMessage(), t);
                }
            }
        }
    }

    @Override
    public void load(Preferences preferences, JFrame frame) {
        load(preferences, frame, null);
    }

    @Override
    public void load(Preferences preferences, JFrame frame, IDockableLoader dockableLoader) {
        // loading dockables layout configuration
        storageManager.load(dockableTree, preferences);
        // if not-null dockableLoader is specified -- restoring dockables content
        if (dockableLoader != null) {
            List<IDockable> dockables = getAllDockables();
            for (IDockable dockable : dockables) {
                // The layout is already loaded here, so each callback sees the restored dockables;
                // a failure is logged and the loop moves on.
                try {
                    dockableLoader.onLoad(dockable);
                } catch (Throwable t) {
                    LOGGER.error("Failed to restore dockable's content " + dockable + " " +
                                 t.getLocalizedMessage(), t);
                }
            }
        }
        // Rendering runs after the content callbacks and also when no loader was given, so the
        // restored layout is shown either way.
        dockableTree.render();
    }

    @Override
    public boolean containsDockable(Class<?> contentClass) {
        // Builds the full matching list just to test whether it is empty; a null class throws the
        // NullPointerException from the lookup.
        List<IDockable> list = getDockablesByContentClass(contentClass);
        return !list.isEmpty();
    }
}
