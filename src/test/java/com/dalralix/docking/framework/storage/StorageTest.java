/*
 * Tests that a dockable layout survives a round trip. It saves to a Preferences node and loads
 * into another tree, or saves to a TreeSnapshot and restores into the same tree, and checks node
 * shape, lock state, statuses and the identity of headers, contents and listeners. The Preferences
 * tests share the user-root node "StorageTest" and remove it when they finish. A saved empty tree
 * and a saved tree with an invalid position must both load as an empty tree.
 */
package com.dalralix.docking.framework.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.SwingTestSupport;
import com.dalralix.docking.framework.dockable.DockableChangeListener;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.dockable.Status;
import com.dalralix.docking.framework.facade.IFrameworkFacade;
import com.dalralix.docking.framework.storage.snapshot.TreeSnapshot;
import com.dalralix.docking.framework.tree.DockableNode;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.util.Arrays;
import java.util.prefs.Preferences;

import org.junit.Test;

/**
 * Layouts saved to Preferences and kept as snapshots load back the same.
 */
public class StorageTest extends SwingTestSupport {

    /**
     * The storage and snapshot managers both come from this facade of the framework singleton.
     */
    private final IFrameworkFacade facade = DockingFramework.getInstance().getFrameworkFacade();

    private final IDockable a = dockable("a");
    private final IDockable b = dockable("b");
    private final IDockable c = dockable("c");

    /** a on the left, b and c tabbed on the right with c selected. */
    private IDockableTree layout() {
        // c is set to CENTER and placed on b, so it joins b in a tab set as the second tab, which
        // is why the saved right node has selected index 1. A divider of 0.25 rather than an even
        // split lets a lost divider location show up in assertSameNode.
        IDockableTree tree = showTree(a, b);
        runOnEdt(() -> {
            c.setPosition(Position.CENTER);
            tree.placeDockable(b, c, 0.5);
            tree.getRoot().setDividerLocation(0.25);
            tree.render();
        });
        idle();
        return tree;
    }

    private void load(IDockableTree tree, Preferences preferences) {
        // Loading rebuilds the tree's Swing components, so it runs on the event dispatch thread.
        runOnEdt(() -> facade.getStorageManager().load(tree, preferences));
    }

    /**
     * Compares two node trees recursively. At each node it checks position, selected index and
     * divider location, the divider within 1e-9. It compares values by ID and status in order
     * rather than by identity, so it works when the loaded tree holds different dockable objects.
     */
    private static void assertSameNode(DockableNode expected, DockableNode actual) {
        assertEquals(expected.getPosition(), actual.getPosition());
        assertEquals(expected.getSelectedIndex(), actual.getSelectedIndex());
        assertEquals(expected.getDividerLocation(), actual.getDividerLocation(), 1e-9);
        if (expected.getValues() != null) {
            assertEquals(expected.getValues().size(), actual.getValues().size());
            for (int i = 0; i < expected.getValues().size(); i++) {
                assertEquals(expected.getValues().get(i).getID(), actual.getValues().get(i).getID());
                assertEquals(expected.getValues().get(i).getStatus(), actual.getValues().get(i).getStatus());
            }
        }
        // A node is treated as a split only when its expected left child exists, and then both
        // children are compared.
        if (expected.getLeft() != null) {
            assertSameNode(expected.getLeft(), actual.getLeft());
            assertSameNode(expected.getRight(), actual.getRight());
        }
    }

    @Test
    public void savedLayoutLoadsIntoAnotherTreeTheSame() throws Exception {
        IDockableTree tree = layout();
        // The tree is locked before saving, so isLocked on the loaded tree shows that the lock
        // flag is stored.
        runOnEdt(() -> tree.setLocked(true));
        assertEquals(Status.TABBED, c.getStatus());
        assertEquals(1, tree.getRoot().getRight().getSelectedIndex());
        Preferences preferences = Preferences.userRoot().node("StorageTest");
        facade.getStorageManager().save(tree, preferences);

        IDockableTree loaded = onEdt(facade::createDockableTree);
        load(loaded, preferences);
        assertTrue(loaded.isLocked());
        assertSameNode(tree.getRoot(), loaded.getRoot());
        // a was never tabbed, so it must come back DOCKED rather than TABBED.
        assertEquals(Status.DOCKED, loaded.getDockableByUUID(a.getID()).getStatus());

        // Saving a tree with no dockables must delete the tree node left by the first save, and
        // loading that into the populated tree clears it.
        IDockableTree empty = showTree();
        facade.getStorageManager().save(empty, preferences);
        assertFalse("an empty tree saves as none", preferences.nodeExists(IStorageManager.TREE_NODE));
        load(loaded, preferences);
        assertTrue(loaded.isEmpty());
        preferences.removeNode();
    }

    @Test
    public void aBrokenLayoutLoadsAsAnEmptyTree() throws Exception {
        Preferences preferences = Preferences.userRoot().node("StorageTest");
        facade.getStorageManager().save(showTree(a, b), preferences);
        // Rewrites the stored position of the root's left child to RIGHT, a side a left child may
        // not take, so the layout can no longer be rebuilt.
        preferences.node("tree/root/left").put(IStorageManager.POSITION_KEY, "RIGHT");
        // The target already holds c, so an empty result shows that the load clears what was
        // there.
        IDockableTree loaded = showTree(c);
        load(loaded, preferences);
        assertTrue(loaded.isEmpty());
        preferences.removeNode();
    }

    @Test
    public void snapshotBringsBackHeadersContentsAndListeners() {
        IDockableTree tree = layout();
        // The listener does nothing; only its identity is checked after the restore.
        DockableChangeListener listener = (oldStatus, newStatus) -> { };
        b.addChangeListener(listener);
        TreeSnapshot snapshot = facade.getSnapshotManager().saveTreeToSnapshot(tree);
        // The copy records the layout before the tree is changed, for comparison after the
        // restore.
        DockableNode before = tree.getRoot().copy();

        runOnEdt(() -> {
            // Removing a and tabbing b alters the tree, so the restore has something to undo.
            tree.removeDockable(a);
            tree.toTabbedPane(b);
        });
        runOnEdt(() -> facade.getSnapshotManager().loadTreeFromSnapshot(tree, snapshot));
        idle();
        assertSameNode(before, tree.getRoot());
        for (IDockable original : Arrays.asList(a, b, c)) {
            IDockable back = tree.getDockableByUUID(original.getID());
            // The restored dockable keeps its header and content objects, and the header points
            // back to the restored dockable.
            assertSame(original.getHeader(), back.getHeader());
            assertSame(back, back.getHeader().getDockable());
            assertSame(original.getContent(), back.getContent());
        }
        assertTrue(tree.getDockableByUUID(b.getID()).getChangeListeners().contains(listener));
        // a's content is visible again, although a had been removed from the tree.
        assertTrue(a.getContent().isShowing());
    }
}
