/*
 * Tests how IDockableTree rearranges dockables on trees shown in a frame: tiling a tab set, tileTo
 * patterns, equal sizing, adding and placing, closing tabs, change events, locking, focus on close
 * and tab removal. Layouts are checked by reading each component's screen position on the event
 * dispatch thread and counting distinct x or y values as columns or rows. Each change runs on the
 * event dispatch thread and then waits for idle, so positions are read after layout. Other tests
 * check the rules DockableNode enforces on its children and the Position helpers.
 */
package com.dalralix.docking.framework.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalralix.docking.framework.SwingTestSupport;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.dockable.Status;
import com.dalralix.docking.framework.dragger.IDockableDragger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTabbedPane;

import org.junit.Test;

/**
 * Tree arrangement through IDockableTree, on trees shown in a frame, and the rules of the nodes it rests on.
 */
public class DockableTreeTest extends SwingTestSupport {

    /**
     * Four dockables, shared by the helpers and tests below.
     */
    private final List<IDockable> dockables = Arrays.asList(dockable("a"), dockable("b"), dockable("c"), dockable("d"));

    /**
     * Shows all four and tabs them together from the first, so the root becomes one JTabbedPane.
     * The tab-count check confirms this precondition before any test uses it.
     */
    private IDockableTree tabbedTree() {
        IDockableTree tree = showTree(dockables.toArray(new IDockable[0]));
        runOnEdt(() -> tree.toTabbedPane(dockables.get(0)));
        idle();
        assertEquals(4, ((JTabbedPane) tree.getRootComponent()).getTabCount());
        return tree;
    }

    /**
     * Collects the distinct screen x (when x is true) or y values of the dockables. The set size
     * is the number of columns or rows: a 2 by 2 grid gives 2 x values and 2 y values. It also
     * asserts every dockable is DOCKED, i.e. no longer in a tab set.
     */
    private static Set<Integer> distinct(List<IDockable> dockables, boolean x) {
        Set<Integer> values = new HashSet<>();
        for (IDockable dockable : dockables) {
            Point p = onEdt(() -> dockable.getComponent().getLocationOnScreen());
            values.add(x ? p.x : p.y);
            assertEquals(Status.DOCKED, dockable.getStatus());
        }
        return values;
    }

    /**
     * Waiting for idle after the change lets the layout settle before any position or size is
     * read.
     */
    private void arrange(Runnable arrangement) {
        runOnEdt(arrangement);
        idle();
    }

    @Test
    public void tabbedDockablesTileIntoAGridAColumnOrARow() {
        IDockableTree tree = tabbedTree();
        // Four tabs tiled in order form a 2 by 2 grid.
        arrange(() -> tree.toTileOrdered(dockables.get(0)));
        assertEquals("2 columns", 2, distinct(dockables, true).size());
        assertEquals("2 rows", 2, distinct(dockables, false).size());

        // Each tiling starts again from the tab set, so the layouts do not build on each other.
        arrange(() -> tree.toTabbedPane(dockables.get(0)));
        // Horizontal tiling stacks the four in one column: one shared x and four distinct y
        // values.
        arrange(() -> tree.toTileHorizontal(dockables.get(0)));
        assertEquals("one column", 1, distinct(dockables, true).size());
        assertEquals(4, distinct(dockables, false).size());

        arrange(() -> tree.toTabbedPane(dockables.get(0)));
        // Vertical tiling puts them in one row: one shared y and four distinct x values.
        arrange(() -> tree.toTileVertical(dockables.get(0)));
        assertEquals("one row", 1, distinct(dockables, false).size());
        assertEquals(4, distinct(dockables, true).size());

        arrange(() -> tree.toTabbedPane(dockables.get(0)));
        // An all-true 2 by 2 pattern must hold exactly the four dockables, with none lost or
        // duplicated, in a 2 by 2 grid.
        arrange(() -> tree.tileTo(dockables.get(0), new boolean[][] {{true, true}, {true, true}}));
        assertEquals(new HashSet<>(dockables), new HashSet<>(tree.getAllTreeDockables()));
        assertEquals(2, distinct(dockables, true).size());
        assertEquals(2, distinct(dockables, false).size());
    }

    @Test
    public void tileToRefusesPatternsThatDoNotFit() {
        IDockableTree tree = tabbedTree();
        // The root node is kept by reference, so the assertSame below proves no new root was
        // built.
        DockableNode before = tree.getRoot();
        List<IDockable> values = new ArrayList<>(before.getValues());
        // One cell is too few for four dockables and six cells too many, so both calls must leave
        // the tab set as it was.
        arrange(() -> tree.tileTo(dockables.get(0), new boolean[][] {{true}}));
        arrange(() -> tree.tileTo(dockables.get(0), new boolean[][] {{true, true, true}, {true, true, true}}));
        assertSame(before, tree.getRoot());
        assertEquals(values, tree.getRoot().getValues());
    }

    @Test
    public void arrangeSizeGivesEveryDockableTheSameShare() {
        IDockableTree tree = showTree(dockables.get(0), dockables.get(1), dockables.get(2));
        arrange(() -> {
            // A divider at 0.2 starts the three panes at unequal widths. After arrangeSize every
            // width must be within 10 pixels of the first.
            tree.getRoot().setDividerLocation(0.2);
            tree.render();
        });
        arrange(tree::arrangeSize);
        int width = onEdt(() -> dockables.get(0).getComponent().getWidth());
        for (IDockable dockable : dockables.subList(1, 3)) {
            assertEquals(width, onEdt(() -> dockable.getComponent().getWidth()), 10);
        }
    }

    @Test
    public void addingAtTheCentreJoinsATabbedPane() {
        IDockableTree tree = showTree(dockables.get(0), dockables.get(1));
        arrange(() -> {
            // Adding at CENTER joins c to a tab set of two rather than splitting, while the tree
            // still counts three dockables.
            tree.addDockable(dockables.get(2), Position.CENTER, 0.5);
            tree.render();
        });
        assertEquals(Position.CENTER, dockables.get(2).getPosition());
        assertEquals(Status.TABBED, dockables.get(2).getStatus());
        assertEquals(3, tree.getTreeDockablesCount());
        assertEquals(2, tree.getCurrentTabDockables(dockables.get(2)).size());

        IDockable extra = dockable("e");
        arrange(() -> {
            ((DockableTree) tree).addDockables(new ArrayList<>(Arrays.asList(dockables.get(3), extra)), Position.CENTER, 0.5);
            tree.render();
        });
        assertEquals(new HashSet<>(Arrays.asList(dockables.get(0), dockables.get(1), dockables.get(2), dockables.get(3), extra)),
                new HashSet<>(tree.getAllTreeDockables()));
        assertEquals(4, tree.getCurrentTabDockables(extra).size());
    }

    @Test
    public void tilingKeepsADockableThatDoesNotFitThePane() {
        IDockableTree tree = tabbedTree();
        // A minimum height of 5000 cannot fit in a column of four, yet horizontal tiling must
        // still keep all four dockables. The later width of 5000 does the same for vertical
        // tiling.
        setMinimumSize(10, 5000, dockables.get(0));
        arrange(() -> tree.toTileHorizontal(dockables.get(0)));
        assertEquals(new HashSet<>(dockables), new HashSet<>(tree.getAllTreeDockables()));

        arrange(() -> tree.toTabbedPane(dockables.get(0)));
        setMinimumSize(5000, 10, dockables.get(0));
        arrange(() -> tree.toTileVertical(dockables.get(0)));
        assertEquals(new HashSet<>(dockables), new HashSet<>(tree.getAllTreeDockables()));
    }

    /**
     * Sets the minimum size on each dockable's component, overwriting any earlier one.
     */
    private static void setMinimumSize(int width, int height, IDockable... dockables) {
        for (IDockable dockable : dockables) {
            dockable.getComponent().setMinimumSize(new Dimension(width, height));
        }
    }

    /**
     * Setting the position to RIGHT before placeDockable puts the dockable to the right of the
     * target, splitting at 0.5, and the tree is rendered afterwards.
     */
    private void place(IDockableTree tree, IDockable target, IDockable dockable) {
        dockable.setPosition(Position.RIGHT);
        arrange(() -> {
            tree.placeDockable(target, dockable, 0.5);
            tree.render();
        });
    }

    @Test
    public void placingADockableThatDoesNotFitKeepsEachDockableOnce() {
        IDockable a = dockables.get(0), b = dockables.get(1), big = dockable("big");
        IDockableTree tree = showTree(a, b);
        setMinimumSize(50, 10, a, b);
        // big is 10 pixels wider than a and 100 pixels taller than the whole tree, so it cannot
        // fit beside a; each of the three must still appear exactly once.
        setMinimumSize(onEdt(() -> a.getComponent().getWidth()) + 10, onEdt(() -> tree.getComponent().getHeight()) + 100, big);
        place(tree, a, big);
        assertEquals(3, tree.getAllTreeDockables().size());
        assertEquals(new HashSet<>(Arrays.asList(a, b, big)), new HashSet<>(tree.getAllTreeDockables()));

        // c | d above e | f; a dockable as wide as e and f together, placed beside e, gathers them below c | d
        IDockable c = dockables.get(2), d = dockables.get(3), e = dockable("e"), f = dockable("f"), wide = dockable("wide");
        IDockableTree split = showTree(c, d);
        arrange(() -> {
            split.addDockable(e, Position.BOTTOM, 0.5);
            split.render();
        });
        // Placing f to the right of e makes the bottom row e | f, the root's right child at
        // BOTTOM.
        place(split, e, f);
        assertEquals(Position.BOTTOM, split.getRoot().getRight().getPosition());
        setMinimumSize(50, 10, c, d, e, f);
        // wide needs the width of e and f together, the case the comment above describes.
        setMinimumSize(onEdt(() -> e.getComponent().getWidth() + f.getComponent().getWidth()), 10, wide);
        place(split, e, wide);
        arrange(() -> {
            // Removing c afterwards checks that the restructured tree still holds each remaining
            // dockable once.
            split.removeDockable(c);
            split.render();
        });
        assertEquals(new HashSet<>(Arrays.asList(d, e, f, wide)), new HashSet<>(split.getAllTreeDockables()));
    }

    @Test
    public void closeOtherTabsKeepsOneAndCloseAllTabsRemovesTheTabNode() {
        IDockable single = dockable("single");
        IDockableTree tree = showTree(single);
        arrange(() -> {
            ((DockableTree) tree).addDockables(new ArrayList<>(dockables));
            tree.render();
        });
        assertEquals(dockables, tree.getRoot().getRight().getValues());
        assertEquals(Position.BOTTOM, tree.getRoot().getRight().getPosition());
        assertEquals(Status.TABBED, dockables.get(0).getStatus());
        // Closing the others leaves b alone, and b becomes DOCKED since it is no longer tabbed.
        arrange(() -> tree.closeOtherTabs(dockables.get(1)));
        assertEquals(Arrays.asList(single, dockables.get(1)), tree.getAllTreeDockables());
        assertEquals(Status.DOCKED, dockables.get(1).getStatus());

        arrange(() -> ((DockableTree) tree).addDockables(new ArrayList<>(dockables.subList(2, 4))));
        // Closing all tabs of d leaves single and b, so only the tab set holding d is removed.
        arrange(() -> tree.closeAllTabs(dockables.get(3)));
        assertEquals(Arrays.asList(single, dockables.get(1)), tree.getAllTreeDockables());
        arrange(() -> tree.closeAllTabs(single));
        // closeAllTabs on a lone dockable removes it, so two calls empty the tree.
        arrange(() -> tree.closeAllTabs(dockables.get(1)));
        assertTrue(tree.isEmpty());
    }

    @Test
    public void changeListenersAreToldOnTheNextRender() {
        IDockableTree tree = showTree(dockables.get(0));
        List<DockableTree.Actions> told = new ArrayList<>();
        // Records only the action of each event, in order.
        tree.addChangeListener((action, data, source) -> told.add(action));
        arrange(() -> tree.addDockable(dockables.get(1)));
        // addDockable alone raises no event; the ADDED event waits for the next render.
        assertTrue("not before render", told.isEmpty());
        arrange(tree::render);
        assertEquals(Arrays.asList(DockableTree.Actions.ADDED), told);
        told.clear();
        arrange(() -> tree.toTabbedPane(dockables.get(1)));
        // contains rather than equals, because toTabbedPane may raise other actions besides
        // ALL_TABBED.
        assertTrue(told.contains(DockableTree.Actions.ALL_TABBED));
        told.clear();
        arrange(() -> {
            tree.removeDockable(dockables.get(0));
            tree.render();
        });
        assertEquals(Arrays.asList(DockableTree.Actions.REMOVED), told);
    }

    /**
     * Reports whether any of the component's mouse listeners is an IDockableDragger.
     */
    private static boolean hasDragger(Component component) {
        for (MouseListener listener : component.getMouseListeners()) {
            if (listener instanceof IDockableDragger) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aLockedTreeRendersWithoutDraggers() {
        IDockableTree tree = showTree(dockables.get(0), dockables.get(1));
        // Unlocked, a header carries a dragger. Once the tree is locked and rendered, neither
        // header does, nor does the tab pane that tabbing the locked tree produces.
        assertTrue(hasDragger(dockables.get(0).getHeader().getComponent()));
        arrange(() -> {
            tree.setLocked(true);
            tree.render();
        });
        assertFalse(hasDragger(dockables.get(0).getHeader().getComponent()));
        assertFalse(hasDragger(dockables.get(1).getHeader().getComponent()));
        arrange(() -> tree.toTabbedPane(dockables.get(0)));
        assertFalse(hasDragger(tree.getRootComponent()));
    }

    @Test
    public void nextFocusableDockableOnCloseIsANeighbour() {
        IDockableTree tree = showTree(dockables.get(0), dockables.get(1));
        // With two dockables, each is the other's neighbour, also after tabbing. A tree holding
        // only one gives null.
        assertSame(dockables.get(1), tree.getNextFocusableDockableOnClose(dockables.get(0)));
        assertSame(dockables.get(0), tree.getNextFocusableDockableOnClose(dockables.get(1)));
        arrange(() -> tree.toTabbedPane(dockables.get(1)));
        assertSame(dockables.get(0), tree.getNextFocusableDockableOnClose(dockables.get(1)));
        assertNull(showTree(dockables.get(2)).getNextFocusableDockableOnClose(dockables.get(2)));
    }

    @Test
    public void removingTheSelectedTabSelectsANeighbourAndTheLastEmptiesTheTree() {
        IDockableTree tree = tabbedTree();
        DockableNode node = tree.getRoot();
        // Worked case: tabs a,b,c,d with c (2) selected; removing c selects b (1). Selecting a (0)
        // and removing it keeps 0, now b, leaving b,d. Selecting d (1) and removing b shifts d to
        // 0.
        node.setSelectedIndex(2);
        tree.removeDockable(dockables.get(2));
        assertEquals(1, node.getSelectedIndex());
        node.setSelectedIndex(0);
        tree.removeDockable(dockables.get(0));
        assertEquals(0, node.getSelectedIndex());
        assertEquals(Arrays.asList(dockables.get(1), dockables.get(3)), node.getValues());
        node.setSelectedIndex(1);
        tree.removeDockable(dockables.get(1));
        assertEquals(0, node.getSelectedIndex());
        tree.removeDockable(dockables.get(3));
        assertTrue(tree.isEmpty());
        assertEquals(Collections.emptyList(), tree.getAllTreeDockables());
    }

    @Test
    public void nullDockablesAreRefusedWithTheirMessages() {
        IDockableTree tree = showTree();
        try {
            // Each message names the null parameters; with only the second null, just dockable2 is
            // named.
            tree.addDockable(null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Parameter dockable cannot be null!", e.getMessage());
        }
        try {
            tree.placeDockable(null, null, 0.5);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Following parameters cannot be null: dockable1, dockable2!", e.getMessage());
        }
        try {
            tree.placeDockable(dockables.get(0), null, 0.5);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Following parameters cannot be null: dockable2!", e.getMessage());
        }
    }

    @Test
    public void nodesRefuseChildrenOnTheWrongSide() {
        // A left child may not be BOTTOM or RIGHT and a right child may not be TOP or LEFT; each
        // refusal is an IllegalStateException.
        DockableNode node = new DockableNode(null, null, Position.CENTER);
        for (Position wrong : new Position[] {Position.BOTTOM, Position.RIGHT}) {
            try {
                node.setLeft(new DockableNode(node, null, wrong));
                fail("left " + wrong);
            } catch (IllegalStateException expected) {
            }
        }
        for (Position wrong : new Position[] {Position.TOP, Position.LEFT}) {
            try {
                node.setRight(new DockableNode(node, null, wrong));
                fail("right " + wrong);
            } catch (IllegalStateException expected) {
            }
        }
        node.setLeft(new DockableNode(node, null, Position.LEFT));
        node.setRight(new DockableNode(node, null, Position.RIGHT));
        assertTrue(node.isHorizontal());
        assertFalse(node.isVertical());
        // setRight accepts a BOTTOM child beside a LEFT one, but the mixed pair then makes
        // isHorizontal throw "Perpendicular children".
        node.setRight(new DockableNode(node, null, Position.BOTTOM));
        try {
            node.isHorizontal();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Perpendicular children", e.getMessage());
        }
    }

    @Test
    public void positionsHaveOppositesAndReadBackFromTheirStrings() {
        // TOP and BOTTOM, LEFT and RIGHT are opposites and CENTER is its own.
        assertSame(Position.BOTTOM, Position.opposite(Position.TOP));
        assertSame(Position.TOP, Position.opposite(Position.BOTTOM));
        assertSame(Position.RIGHT, Position.opposite(Position.LEFT));
        assertSame(Position.LEFT, Position.opposite(Position.RIGHT));
        assertSame(Position.CENTER, Position.opposite(Position.CENTER));
        // Every position reads back from its string. isHorizontal is true only for LEFT and RIGHT
        // and isVertical only for TOP and BOTTOM, so CENTER is neither.
        for (Position position : Position.values()) {
            assertSame(position, Position.fromString(position.toString()));
            assertEquals(position == Position.LEFT || position == Position.RIGHT, position.isHorizontal());
            assertEquals(position == Position.TOP || position == Position.BOTTOM, position.isVertical());
        }
    }
}
