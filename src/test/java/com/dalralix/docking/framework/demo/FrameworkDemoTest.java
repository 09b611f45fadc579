/*
 * Drives the demo window as a user would. Before each test main starts the demo, the frame is
 * found by its title, its JButtons are gathered in component order, and the framework facade's
 * first tree is taken as the demo tree. Tests press buttons by text, drag headers and tabs or
 * double-click them with the robot, and then check the tree's structure, the dockables' positions
 * and statuses and their places on screen. The snapshot and save tests also read Preferences nodes
 * under the user root whose names start with snapshot_, and XML files in the working directory.
 */
package com.dalralix.docking.framework.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.SwingTestSupport;
import com.dalralix.docking.framework.action.dockable.CloseDockableAction;
import com.dalralix.docking.framework.component.DefaultDockingFrame;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.dockable.Status;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * The demo window's jobs, driven as a user does: its buttons, and drags and clicks with the real mouse.
 */
public class FrameworkDemoTest extends SwingTestSupport {

    private Frame frame;
    private List<JButton> buttons;
    private IDockableTree tree;

    @Before
    public void startDemo() {
        // idle gives the demo window time to show before it is looked up by title.
        FrameworkDemo.main(new String[0]);
        idle();
        frame = frameTitled("Docking framework demo #");
        assertNotNull("demo window shown", frame);
        // Buttons are gathered once; press searches this list.
        buttons = onEdt(() -> {
            List<JButton> found = new ArrayList<>();
            collectButtons(frame, found);
            return found;
        });
        // Index 0 works because each test starts after the reset in SwingTestSupport, so the
        // demo's tree is the only one.
        tree = DockingFramework.getInstance().getFrameworkFacade().getDockableTrees().get(0);
    }

    /**
     * Depth first in getComponents order; a JButton is not searched into.
     */
    private static void collectButtons(Container container, List<JButton> found) {
        for (Component child : container.getComponents()) {
            if (child instanceof JButton) {
                found.add((JButton) child);
            } else if (child instanceof Container) {
                collectButtons((Container) child, found);
            }
        }
    }

    /**
     * On the event thread; a missing text ends in an AssertionError, which onEdt rethrows as it
     * is.
     */
    private void press(String text) {
        onEdt(() -> {
            for (JButton button : buttons) {
                if (button.getText().equals(text)) {
                    button.doClick();
                    return null;
                }
            }
            throw new AssertionError("no button " + text);
        });
        idle();
    }

    private void pressClose(IDockable dockable) {
        // The close button is the component of the header's first action.
        runOnEdt(() -> ((JButton) dockable.getHeader().getActions().get(0).getComponent()).doClick());
        idle();
    }

    /**
     * All presses run first, then each dockable is found by its header number, 0 to count minus 1;
     * an entry is null if no header has that number.
     */
    private List<IDockable> addDockables(int count) {
        for (int i = 0; i < count; i++) {
            press("add dockable");
        }
        List<IDockable> dockables = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            dockables.add(dockable(i));
        }
        return dockables;
    }

    private IDockable dockable(int index) {
        return onEdt(() -> {
            for (IDockable dockable : tree.getAllTreeDockables()) {
                if (dockable.getHeader().getTitle().equals("# dockable header " + index)) {
                    return dockable;
                }
            }
            return null;
        });
    }

    /**
     * IDs as a set, so comparisons ignore tree order.
     */
    private Set<UUID> ids() {
        return onEdt(() -> {
            Set<UUID> ids = new HashSet<>();
            for (IDockable dockable : tree.getAllTreeDockables()) {
                ids.add(dockable.getID());
            }
            return ids;
        });
    }

    private static Point header(IDockable dockable) {
        // A point on the header, 30% across and half way down.
        return at(dockable.getHeader().getComponent(), 0.3, 0.5);
    }

    /**
     * Tab bounds from the UI are relative to the pane, so the pane's screen location is added: a
     * tab at x 0, width 90, in a pane at screen x 100 gives x 130.
     */
    private static Point tab(JTabbedPane pane, int index) {
        return onEdt(() -> {
            Rectangle bounds = pane.getUI().getTabBounds(pane, index);
            Point p = pane.getLocationOnScreen();
            return new Point(p.x + bounds.x + bounds.width / 3, p.y + bounds.y + bounds.height / 2);
        });
    }

    private Component root() {
        // Null while the tree is empty.
        return onEdt(() -> tree.getRootComponent());
    }

    /**
     * Counting these before and after an action shows whether it added or removed a snapshot node.
     */
    private static Set<String> snapshotNodes() throws BackingStoreException {
        Set<String> names = new HashSet<>();
        for (String name : Preferences.userRoot().childrenNames()) {
            if (name.startsWith("snapshot_")) {
                names.add(name);
            }
        }
        return names;
    }

    @Test
    public void startShowsTheFiveButtonsAboveAnEmptyTree() {
        assertTrue(frame.isShowing());
        List<String> texts = new ArrayList<>();
        for (JButton button : buttons) {
            texts.add(button.getText());
        }
        assertEquals(Arrays.asList("add dockable", "create tree snapshot", "load tree from snapshot", "save tree", "load tree"), texts);
        assertTrue(tree.isEmpty());
        assertNull(root());
        assertSame(frame, SwingUtilities.getWindowAncestor(tree.getComponent()));
    }

    @Test
    public void addDockableSplitsEachNewOneBesideTheOthers() {
        // Three presses of "add dockable".
        List<IDockable> dockables = addDockables(3);
        assertEquals(3, tree.getTreeDockablesCount());
        Set<Integer> xs = new HashSet<>();
        for (IDockable dockable : dockables) {
            assertNotNull(dockable);
            // Content is a container whose first child is a label numbered like the header.
            assertEquals("# dockable content " + dockables.indexOf(dockable),
                    ((JLabel) ((Container) dockable.getContent()).getComponent(0)).getText());
            assertTrue(dockable.getHeader().getActions().get(0) instanceof CloseDockableAction);
            assertEquals(Status.DOCKED, dockable.getStatus());
            // Distinct left edges and one shared top edge mean the three are in a single row.
            xs.add(at(dockable.getComponent(), 0, 0).x);
            assertEquals(at(dockables.get(0).getComponent(), 0, 0).y, at(dockable.getComponent(), 0, 0).y);
        }
        assertEquals("side by side", 3, xs.size());
        assertTrue(root() instanceof JSplitPane);
    }

    @Test
    public void closeButtonRemovesThatDockableOnly() {
        List<IDockable> dockables = addDockables(3);
        pressClose(dockables.get(1));
        assertEquals(Arrays.asList(dockables.get(0), dockables.get(2)), tree.getAllTreeDockables());
        assertTrue(dockables.get(0).getComponent().isShowing());
        assertTrue(dockables.get(2).getComponent().isShowing());
        assertFalse(dockables.get(1).getComponent().isShowing());
    }

    @Test
    public void dragHeaderOntoLowerPartOrCardinalArrowDocksThere() {
        List<IDockable> dockables = addDockables(2);
        // A drop at 90% of the first dockable's height docks the dragged one below it, giving a
        // vertical split.
        drag(header(dockables.get(1)), at(dockables.get(0).getComponent(), 0.5, 0.9));
        assertEquals(Position.TOP, dockables.get(0).getPosition());
        assertEquals(Position.BOTTOM, dockables.get(1).getPosition());
        assertEquals(JSplitPane.VERTICAL_SPLIT, ((JSplitPane) root()).getOrientation());
        assertTrue(at(dockables.get(1).getComponent(), 0, 0).y > at(dockables.get(0).getComponent(), 0, 0).y);

        press("add dockable");
        IDockable third = dockable(2);
        Component root = root();
        // 30 px in from the root's left edge and half way down, the point the test uses as the
        // left arrow.
        Point leftArrow = onEdt(() -> {
            Point p = root.getLocationOnScreen();
            return new Point(p.x + 30, p.y + root.getHeight() / 2);
        });
        drag(header(third), leftArrow);
        // The third dockable is alone in the root's left subtree, so its top-left corner is the
        // root's.
        assertEquals(Arrays.asList(third), tree.getRoot().getLeft().getValues());
        assertEquals(Position.LEFT, third.getPosition());
        assertEquals(3, tree.getTreeDockablesCount());
        assertEquals(at(root(), 0, 0), at(third.getComponent(), 0, 0));
    }

    @Test
    public void dropHeaderOnCentreMakesOneTabbedPane() {
        List<IDockable> dockables = addDockables(2);
        // A drop at the centre makes one tabbed pane holding both, in their first order.
        drag(header(dockables.get(1)), at(dockables.get(0).getComponent(), 0.5, 0.5));
        JTabbedPane pane = (JTabbedPane) root();
        assertEquals(2, pane.getTabCount());
        assertEquals(Status.TABBED, dockables.get(0).getStatus());
        assertEquals(Status.TABBED, dockables.get(1).getStatus());
        assertEquals(dockables, tree.getRoot().getValues());
    }

    @Test
    public void dragTabReordersTabsAndDocksOnASide() {
        List<IDockable> dockables = addDockables(2);
        drag(header(dockables.get(1)), at(dockables.get(0).getComponent(), 0.5, 0.5));
        JTabbedPane pane = (JTabbedPane) root();
        // Dragging tab 1 onto tab 0 swaps the order in the tree, and the moved tab is selected.
        drag(tab(pane, 1), tab(pane, 0));
        assertEquals(Arrays.asList(dockables.get(1), dockables.get(0)), tree.getRoot().getValues());

        JTabbedPane reordered = (JTabbedPane) root();
        assertSame(dockables.get(1).getContent(), reordered.getSelectedComponent());
        // Dropping the first tab at 95% of the pane's width docks it on the right, which ends
        // tabbing for both.
        drag(tab(reordered, 0), at(reordered, 0.95, 0.5));
        assertTrue(root() instanceof JSplitPane);
        assertEquals(Status.DOCKED, dockables.get(0).getStatus());
        assertEquals(Status.DOCKED, dockables.get(1).getStatus());
        assertEquals(Position.RIGHT, dockables.get(1).getPosition());
    }

    @Test
    public void dropOutsideUndocksIntoANewFrameAndDragBackDocks() {
        List<IDockable> dockables = addDockables(2);
        IDockable undocked = dockables.get(1);
        // Dropped at a screen point the test takes to be outside the demo frame; the dockable
        // moves to a new DefaultDockingFrame with its own tree.
        drag(header(undocked), new Point(1200, 150));
        assertEquals(Arrays.asList(dockables.get(0)), tree.getAllTreeDockables());
        DefaultDockingFrame dockingFrame = (DefaultDockingFrame) onEdt(() -> SwingUtilities.getWindowAncestor(undocked.getComponent()));
        assertTrue(dockingFrame.isShowing());
        assertEquals(Arrays.asList(undocked), dockingFrame.getDockingManager().getAllDockables());
        IDockableTree frameTree = DockingFramework.getInstance().getFrameworkFacade().getTreeForDockable(undocked.getID());
        assertNotEquals(tree, frameTree);

        // Dropped at 90% of the remaining dockable's width, it comes back on the right and leaves
        // the frame's tree empty.
        drag(header(undocked), at(dockables.get(0).getComponent(), 0.9, 0.5));
        assertEquals(new HashSet<>(dockables), new HashSet<>(tree.getAllTreeDockables()));
        assertTrue(frameTree.isEmpty());
        assertSame(frame, SwingUtilities.getWindowAncestor(undocked.getComponent()));
        assertEquals(Position.RIGHT, undocked.getPosition());
    }

    @Test
    public void doubleClickHeaderTabsAllAndDoubleClickTabRestoresTheSplit() throws Exception {
        List<IDockable> dockables = addDockables(2);
        // Count before the double-click, which tabs everything and adds one snapshot node.
        Set<String> snapshots = snapshotNodes();
        click(header(dockables.get(0)), 2);
        JTabbedPane pane = (JTabbedPane) root();
        assertEquals(2, pane.getTabCount());
        assertEquals(Status.TABBED, dockables.get(1).getStatus());
        assertEquals(snapshots.size() + 1, snapshotNodes().size());

        // The pause keeps the next clicks from joining the earlier ones into a larger click count.
        robot.delay(1000);
        // A double-click on the selected tab restores the split from the snapshot, with the first
        // positions, and that snapshot's node goes away.
        click(tab(pane, pane.getSelectedIndex()), 2);
        JSplitPane split = (JSplitPane) root();
        assertEquals(JSplitPane.HORIZONTAL_SPLIT, split.getOrientation());
        assertEquals(Position.LEFT, tree.getDockableByUUID(dockables.get(0).getID()).getPosition());
        assertEquals(Position.RIGHT, tree.getDockableByUUID(dockables.get(1).getID()).getPosition());
        assertEquals(Status.DOCKED, tree.getDockableByUUID(dockables.get(0).getID()).getStatus());
        assertEquals("the used snapshot's node is removed", snapshots, snapshotNodes());
    }

    @Test
    public void snapshotIsWrittenAndLoadsTheLayoutBack() throws Exception {
        List<IDockable> dockables = addDockables(3);
        File file = new File("snapshot.xml");
        // Deleted first, so reading it later proves this run wrote it.
        file.delete();
        press("create tree snapshot");
        Set<String> snapshots = snapshotNodes();
        // A second snapshot replaces the first, so the number of nodes stays the same.
        press("create tree snapshot");
        assertEquals("the replaced snapshot's node is removed", snapshots.size(), snapshotNodes().size());
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        for (IDockable dockable : dockables) {
            assertTrue(xml.contains(dockable.getID().toString()));
        }
        Set<UUID> saved = ids();

        // Loading after a close brings back the same IDs, and the restored dockable keeps its
        // content object, which shows again.
        pressClose(dockables.get(1));
        assertEquals(2, tree.getTreeDockablesCount());
        press("load tree from snapshot");
        assertEquals(saved, ids());
        IDockable back = tree.getDockableByUUID(dockables.get(1).getID());
        assertEquals("# dockable header 1", back.getHeader().getTitle());
        assertSame(dockables.get(1).getContent(), back.getContent());
        assertTrue(back.getContent().isShowing());
    }

    @Test
    public void saveAndLoadTreeRebuildTheSavedLayout() throws Exception {
        List<IDockable> dockables = addDockables(2);
        File file = new File("test.xml");
        file.delete();
        // stderr is captured while "load tree" reads the test.xml just deleted; the error is
        // printed, the tree is left as it was, and the frame stays showing.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            press("load tree");
        } finally {
            // Restored in finally, so a failing press does not leave stderr redirected.
            System.setErr(err);
        }
        assertTrue(printed.toString().contains("FileNotFoundException"));
        assertEquals(new HashSet<>(dockables), new HashSet<>(tree.getAllTreeDockables()));
        assertTrue(frame.isShowing());

        press("save tree");
        Set<UUID> saved = ids();
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        for (UUID id : saved) {
            assertTrue(xml.contains(id.toString()));
        }
        // The second dockable's RIGHT position is written as an attribute value.
        assertTrue(xml.contains("value=\"RIGHT\""));

        // A dockable added after the save is dropped again by the load, which brings back only the
        // two saved IDs.
        press("add dockable");
        assertEquals(3, tree.getTreeDockablesCount());
        press("load tree");
        assertEquals(saved, ids());
        assertEquals(dockables.get(0).getID(), tree.getRoot().getLeft().getValues().get(0).getID());
        assertEquals(Position.LEFT, tree.getRoot().getLeft().getPosition());
        assertEquals(Position.RIGHT, tree.getRoot().getRight().getPosition());
        assertEquals(JSplitPane.HORIZONTAL_SPLIT, ((JSplitPane) root()).getOrientation());
        // The loaded left dockable's content has no children.
        assertEquals("blank content", 0, ((Container) tree.getRoot().getLeft().getValues().get(0).getContent()).getComponentCount());
    }
}
