/*
 * Holds a binary tree of DockableNode objects, where leaves carry one or more dockables and inner
 * nodes split two children, and turns it into nested JSplitPane and JTabbedPane components inside
 * this panel. Methods that change the layout edit the node tree and append Change records to
 * latestChanges; nothing on screen changes until render() rebuilds the whole component hierarchy,
 * and several of those methods call render() themselves. After each render, notifyChangeListeners
 * replays the queued changes to every listener and clears them. While the panel has no size or is
 * hidden, render() waits for FIRST_RESIZE_LISTENER, and toTileOrdered queues itself in
 * pendingTasks for the same case. The tiling methods turn a leaf's tab list into a subtree of
 * splits; tileTo restores the original node when the new subtree does not hold exactly the same
 * dockables.
 */
package com.dalralix.docking.framework.tree;

import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.dockable.Status;
import com.dalralix.docking.framework.dragger.IDockableDragger;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.facade.IFrameworkFacade;
import com.dalralix.docking.framework.header.IDockableHeader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DockableTree extends JPanel implements IDockableTree {

    private static final Logger LOGGER = LoggerFactory.getLogger(DockableTree.class);

    private static final long serialVersionUID = 1L;

    /**
     * frameworkFacade supplies the split and tab draggers; componentFacade creates the JSplitPane
     * and JTabbedPane instances used by render().
     */
    protected final IFrameworkFacade frameworkFacade;
    protected final IComponentFacade componentFacade;

    /**
     * Optional logical grouping
     */
    private String group = null;

    /**
     * root node of the tree
     */
    protected DockableNode root = null;

    /**
     * is used to manage tree state (locked/unlocked)
     */
    protected boolean locked = false;

    /**
     * is used when tree is in a normal state
     */
    protected Border defaultBorder = BorderFactory.createEmptyBorder();

    /**
     * is used when tree is in a empty state
     */
    protected Border emptyStateBorder = BorderFactory.createEmptyBorder();

    /**
     * is used when tree is in an empty state
     */
    protected Component emptyStateComponent = null;

    /**
     * Changes recorded since the last notification. Every entry is delivered to each listener and
     * then cleared only from notifyChangeListeners, which render() calls, so changes made without
     * a later render stay queued until the next one.
     */
    protected List<Change> latestChanges = new ArrayList<>();

    /**
     * Kinds of work that must wait until the panel has a nonzero, visible size; tile ordering is
     * the only one.
     */
    protected enum Task {
        TO_TILE_ORDER
    }

    /**
     * Keyed by task, so a second request of the same task before the panel is sized replaces the
     * earlier arguments instead of running twice; the linked map keeps insertion order for the
     * replay in FIRST_RESIZE_LISTENER.
     */
    protected Map<Task, Object[]> pendingTasks = new LinkedHashMap<>();

    /**
     * Attached by render() and toTileOrdered when there is no usable size yet; fires on the first
     * resize or show event that finds a real size, then detaches itself.
     */
    protected ComponentListener FIRST_RESIZE_LISTENER = new ComponentAdapter() {
        public void componentResized(ComponentEvent e) {
            doDeferredRender();
        }

        public void componentShown(ComponentEvent e) {
            doDeferredRender();
        }

        void doDeferredRender() {
            // Uses the same three conditions as render() and toTileOrdered; if any fails, the
            // listener stays attached and waits for the next event.
            if (getWidth() != 0 && getHeight() != 0 && isVisible()) {
                // Detached before rendering so later resizes don't re-trigger a full render;
                // render() only re-adds it if the size check fails again.
                removeComponentListener(this);
                // The first render builds the tabbed panes, so the queued tile task can find the
                // pane that holds the dragged dockable via getAncestorOfClass.
                render();

                if (pendingTasks.isEmpty()) {
                    return;
                }

                for (Task task : pendingTasks.keySet()) {
                    switch (task) {
                        case TO_TILE_ORDER:
                            // Task arguments are stored as Object[]; for tile ordering the only
                            // element is the dragged dockable.
                            IDockable draggedDockable = (IDockable) pendingTasks.get(task)[0];
                            // The size is nonzero now, so toTileOrdered runs at once instead of
                            // queuing again; it records TILE_ORDERED and renders on its own.
                            toTileOrdered(draggedDockable);
                            break;
                    }
                }
                // Cleared after the loop, not entry by entry, because removing from the map while
                // iterating its key set would fail.
                pendingTasks.clear();
                render();
            }
        }
    };

    /**
     * Action kinds carried by Change records to IChangeListener.changePerformed.
     */
    public static enum Actions {
        ADDED, REMOVED, PLACED, EXTRACTED, ALL_TABBED, REARRANGED, NEW_ROOT,
        TILE_ORDERED, TILE_HORIZ, TILE_VERT, CLOSE_OTHER, CLOSE_ALL
    }

    //change listeners for this tree
    private List<IChangeListener> changeListeners = new ArrayList<>();

    /**
     * Basic constructor
     */
    public DockableTree(IFrameworkFacade frameworkFacade, IComponentFacade componentFacade) {
        // Lays children out along the X axis; render() adds exactly one child (the rendered root
        // or the empty-state component), which getRootComponent reads back at index 0.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        // Non-opaque, so whatever lies behind the panel shows through where no child paints, for
        // example an empty tree with no empty-state component.
        setOpaque(false);
        this.frameworkFacade = frameworkFacade;
        this.componentFacade = componentFacade;
    }

    @Override
    public void setDefaultBorder(Border border) {
        // Takes effect only at the next render() with a non-null root, which installs
        // defaultBorder.
        defaultBorder = border;
    }

    @Override
    public void setEmptyStateBorder(Border border) {
        emptyStateBorder = border;
        // Applied at once only while empty; otherwise render(), clear() or setRoot(null) install
        // it when the tree becomes empty.
        if (isEmpty()) {
            setBorder(emptyStateBorder);
        }
    }

    @Override
    public void setEmptyStateComponent(Component component) {
        emptyStateComponent = component;
        // Re-rendering only while empty shows the new component at once without rebuilding a
        // populated tree; a populated tree shows it after it empties and renders again.
        if (isEmpty()) {
            render();
        }
    }

    /**
     * Returns root node.
     *
     * @return
     */
    @Override
    public DockableNode getRoot() {
        return root;
    }

    /**
     * Sets root node.
     *
     * @param root
     */
    @Override
    public void setRoot(DockableNode root) {
        // Replaces the root without recording NEW_ROOT.
        setRoot(root, false);
    }

    /**
     * Sets root node with control of sending rearranging message.
     *
     * @param root
     * @param notify - if is true message for listener is set.
     */
    @Override
    public void setRoot(DockableNode root, boolean notify) {
        // Only swaps the reference; components are not rebuilt until render(). A null root
        // switches to the empty-state border at once, while a non-null root gets defaultBorder
        // only when rendered.
        this.root = root;

        if (root == null) {
            setBorder(emptyStateBorder);
        }

        if (notify) {
            // NEW_ROOT carries no data; listeners see it after the next render.
            latestChanges.add(new Change(Actions.NEW_ROOT, null, this));
        }
    }

    /**
     * Adds object to DockableTree.
     *
     * @param dockable
     */
    @Override
    public void addDockable(IDockable dockable) {
        // Defaults to splitting to the right with the divider in the middle.
        addDockable(dockable, Position.RIGHT, 0.5);
    }

    /**
     * Adds one dockable in particular position with custom divider location.
     *
     * @param dockable
     * @param position
     * @param dividerLocation
     */
    @Override
    public void addDockable(IDockable dockable, Position position, double dividerLocation) {
        if (dockable == null) {
            throw new NullPointerException("Parameter dockable cannot be null!");
        }

        // On an empty tree, the dockable becomes the single leaf and root, with the requested
        // position stored on the node; for a single-dockable leaf, render() later copies the node
        // position onto the dockable.
        if (root == null) {
            root = new DockableNode(null, DockableTreeUtils.toList(dockable), position);

        } else {
            // CENTER means tab into an existing leaf instead of creating a new split.
            if (position.equals(Position.CENTER)) {
                // if rearrange position then find the proper one from availables and include it into existing tab pane
                DockableNode node;
                // The dockable's previous position, read before it is overwritten below, picks the
                // search: LEFT or TOP looks from the top-left for a leaf matching its minimum
                // size; anything else starts from the rightmost leaf and searches from the
                // bottom-right.
                if (dockable.getPosition().equals(Position.LEFT) || dockable.getPosition().equals(Position.TOP)) {
                    // top left
                    node = DockableTreeUtils.findFirstSameSizeFromTopLeft(root, dockable.getComponent().getMinimumSize());
                } else {
                    // bottom right
                    node = DockableTreeUtils.findLastFromTheRight(root);
                    node = DockableTreeUtils.findFirstSameSizeFromBottomRight(node, dockable.getComponent().getMinimumSize(), 2);
                }

                // Set only after the search, because the search depends on the old value.
                dockable.setPosition(Position.CENTER);
                if (node != null) {
                    // to the preffered tab
                    DockableTreeUtils.insert(node, dockable, dividerLocation, false);
                } else {
                    // Root is the fallback target when no matching leaf was found.
                    DockableTreeUtils.insert(root, dockable, dividerLocation, false);
                }
            } else {
                // add dock to assigned position and assign its position to the new dockable
                dockable.setPosition(position);
                // Non-CENTER positions are inserted relative to the root with the last argument
                // true, unlike the two CENTER inserts above.
                DockableTreeUtils.insert(root, dockable, dividerLocation, true);
            }
        }

        // Recorded with the dockable as data; listeners receive it at the next render.
        latestChanges.add(new Change(Actions.ADDED, dockable, this));
    }

    /**
     * Places added dockable next to the another one.
     *
     * @param dockable1 - dockable before which new dockable is added
     * @param dockable2 - new dockable
     * @param dividerLocation
     */
    @Override
    public void placeDockable(IDockable dockable1, IDockable dockable2, double dividerLocation) {
        // Records PLACED by default.
        placeDockable(dockable1, dockable2, dividerLocation, true);
    }

    /**
     * Places new dockable next to the one which is already assigned to tree.
     *
     * @param dockable1 - dockable before which new dockable is added.
     * @param dockable2 - new dockable.
     * @param dividerLocation
     * @param notify when true message for listener is set.
     */
    @Override
    public void placeDockable(IDockable dockable1, IDockable dockable2, double dividerLocation, boolean notify) {
        // Names every null argument; with both null the message reads "Following parameters cannot
        // be null: dockable1, dockable2!".
        if (dockable1 == null || dockable2 == null) {
            String errorMsg = "Following parameters cannot be null: ";

            if (dockable1 == null) {
                errorMsg = errorMsg.concat("dockable1");
                if (dockable2 == null) {
                    errorMsg = errorMsg.concat(", ");
                }
            }

            if (dockable2 == null) {
                errorMsg = errorMsg.concat("dockable2");
            }

            throw new NullPointerException(errorMsg.concat("!"));
        }

        // remove if needed
        DockableNode found = findNodeByValue(dockable2);
        // Removes silently so a move does not report REMOVED; when dockable2 is not in the tree
        // this finds no node and changes nothing.
        removeDockable(dockable2, false);
        if (found != null) {
            // For a move, the shrunk tree is rendered before reinsertion; this render also flushes
            // any queued changes to listeners.
            render();
        }

        // add dockable
        found = findNodeByValue(dockable1);
        DockableTreeUtils.insert(found, dockable2, dividerLocation, true);

        if (notify) {
            // PLACED carries the moved or added dockable as data.
            latestChanges.add(new Change(Actions.PLACED, dockable2, this));
        }
    }

    /**
     * Extracts one dockable from tab (in case nothing to do when trying to extract single dockable) and places it into
     * specified part.
     *
     * @param dockable
     * @param location
     */
    @Override
    public void extractDockableFromTab(IDockable dockable, double location) {
        // Throws for a null dockable before any lookup.
        if (dockable == null) {
            throw new NullPointerException("Parameter dockable cannot be null!");
        }

        // Only a dockable whose position is not CENTER is split out; for CENTER nothing moves, yet
        // EXTRACTED is still recorded.
        if (! dockable.getPosition().equals(Position.CENTER)) {
            DockableNode found = findNodeByValue(dockable);
            // A leaf holding just this dockable has nothing to extract from; it returns without
            // recording a change.
            if (found.getValues().size() == 1) {
                return;
            }

            found.getValues().remove(dockable);
            // Selects the last remaining tab; with three tabs, extracting one leaves two and
            // selects index 1.
            found.setSelectedIndex(found.getValues().size() - 1);
            // The extracted dockable is re-inserted as a split next to the same leaf at the given
            // divider location.
            DockableTreeUtils.insert(found, dockable, location, true);
        }

        latestChanges.add(new Change(Actions.EXTRACTED, null, this));
    }

    @Override
    public void rearrangeTab(List<IDockable> values, int selectedIndex) {
        // A null list changes nothing but still records REARRANGED.
        if (values != null) {
            DockableNode found = null;
            // The first dockable of the list found in the tree identifies the leaf; its whole
            // value list is then replaced, so the call can reorder tabs, and any tabs missing from
            // the new list leave the leaf.
            for (IDockable dockable : values) {
                found = findNodeByValue(dockable);
                if (found != null) {
                    break;
                }
            }
            if (found != null) {
                found.setValues(values);
                // Stored without a range check; render() clamps an index past the end and logs it.
                found.setSelectedIndex(selectedIndex);
            }
        }

        latestChanges.add(new Change(Actions.REARRANGED, null, this));
    }

    /**
     * Remove particular dockable.
     *
     * @param dockable
     */
    @Override
    public void removeDockable(IDockable dockable) {
        // Records REMOVED by default.
        removeDockable(dockable, true);
    }

    /**
     * Remove particular dockable with condition is remove should be notified.
     * @param notifyChange - if is true listener is notified for removing.
     */
    @Override
    public void removeDockable(IDockable dockable, boolean notifyChange) {
        if (dockable == null) {
            throw new NullPointerException("Parameter dockable cannot be null!");
        }

        // A dockable not in the tree removes nothing, but REMOVED is still recorded when
        // notifyChange is true.
        DockableNode node = findNodeByValue(dockable);
        if (node != null) {
            // The root's only dockable empties the whole tree; clear() also records CLOSE_ALL.
            if (node.equals(root) && node.getValues().size() == 1) {
                // Remove last dockable
                clear();

            } else if (node.getValues().size() > 1) {
                // Remove dockable from tabbed stack

                // Keep selection on a neighbouring tab
                int indexOf = node.getValues().indexOf(dockable);
                int selectedIndex = node.getSelectedIndex();
                // With tabs [A,B,C]: removing the selected C (index 2) selects 1 (B); removing B
                // while C is selected shifts the selection from 2 to 1 so C stays selected;
                // removing the selected A at 0 keeps 0, which is then B.
                if (selectedIndex == indexOf) {
                    if (selectedIndex > 0) {
                        node.setSelectedIndex(selectedIndex - 1);
                    }
                } else {
                    if (selectedIndex > indexOf) {
                        node.setSelectedIndex(selectedIndex - 1);
                    }
                }

                // Removed only after the index bookkeeping, because indexOf needs the dockable
                // still in the list.
                node.getValues().remove(dockable);
            } else {
                // Remove dockable in a tree
                removeNode(node);
            }
        }

        if (notifyChange) {
            latestChanges.add(new Change(Actions.REMOVED, dockable, this));
        }
    }

    /**
     * Removes node from tree.
     *
     * @param node
     */
    protected void removeNode(DockableNode node) {
        // DockableTreeUtils restructures the tree around the removed leaf; subclasses can override
        // this step.
        DockableTreeUtils.removeNode(node);
    }


    /**
     * Finds and returns object from DockableTree based on UUID.
     *
     * @param id - UUID
     * @return
     */
    @Override
    public IDockable getDockableByUUID(UUID id) {
        return DockableTreeUtils.getDockableByUUID(root, id);
    }

    /**
     * Clears the tree.
     */
    @Override
    public void clear() {
        // Drops the node tree only; the old components stay on screen until render() runs.
        root = null;
        setBorder(emptyStateBorder);
        latestChanges.add(new Change(Actions.CLOSE_ALL, null, this));
    }

    /**
     * Main rendering method, renders nested tree nodes into the final user interface.
     */
    @Override
    public void render() {
        // The focus owner is captured before removeAll detaches the current components, so focus
        // can be restored afterwards.
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().clearFocusOwner();
        removeAll();

        // With no size or while hidden, no layout is possible; the panel stays empty, and queued
        // changes wait until the deferred render.
        if (getWidth() == 0 || getHeight() == 0 || !isVisible()) {
            // render later, when the tree gets a size
            removeComponentListener(FIRST_RESIZE_LISTENER);
            addComponentListener(FIRST_RESIZE_LISTENER);
            return;
        }

        if (root != null) {
            int insetsX = 0;
            int insetsY = 0;

            // Insets come from the border installed at this moment, measured before it is switched
            // to defaultBorder; an 800x600 panel with 5-pixel insets on every side leaves 790x590
            // for the root.
            if (getBorder() != null && getBorder().getBorderInsets(this) != null) {
                Insets insets = getBorder().getBorderInsets(this);
                insetsX += insets.left;
                insetsX += insets.right;
                insetsY += insets.top;
                insetsY += insets.bottom;
            }

            setBorder(defaultBorder);
            // Builds the whole component hierarchy recursively from the root, sized to the space
            // inside the border.
            Component renderingResult = render(root, new Dimension(getSize().width - insetsX, getSize().height - insetsY));
            add(renderingResult);

            revalidate();
            repaint();
            // Listeners are told only after the new hierarchy is attached and laid out.
            notifyChangeListeners();

            // restore focus if its owner is still inside this tree
            if (focusOwner != null && isAncestorOf(focusOwner)) {
                focusOwner.requestFocus();
            }
        } else {
            // An empty tree shows the empty-state border and, if set, the empty-state component as
            // the only child.
            setBorder(emptyStateBorder);
            if (emptyStateComponent != null) {
                add(emptyStateComponent);
            }

            revalidate();
            repaint();
            notifyChangeListeners();
        }
    }

    /**
     * Obtains master component of this nested tree.
     */
    @Override
    public JPanel getComponent() {
        return this;
    }

    /**
     * @return true if root is null
     */
    @Override
    public boolean isEmpty() {
        // A tree counts as empty only when it has no root; a root leaf with an empty list still
        // counts as non-empty.
        return root == null;
    }

    /**
     * Returns all dockables and tabbed dockables as well which are present in dockable tree
     * @return list of dockables
     */
    @Override
    public List<IDockable> getAllTreeDockables() {
        // Returns a fresh list on every call; an empty tree gives an empty list.
        List<IDockable> dockables = new ArrayList<>();
        if (root != null) {
            DockableTreeUtils.getAllDockables(root, dockables);
        }

        return dockables;
    }

    /**
     *
     * @return true if the tree is locked.
     */
    @Override
    public boolean isLocked() {
        return locked;
    }

    /**
     * Sets locked property.
     *
     * @param locked
     */
    @Override
    public void setLocked(boolean locked) {
        // Only stored here; draggers and divider listeners reflect the new value at the next
        // render().
        this.locked = locked;
    }

    /**
     * Returns all dockables count and tabbed dockables as well which are present in dockable tree.
     */
    @Override
    public int getTreeDockablesCount() {
        return DockableTreeUtils.getAllDockablesCount(root);
    }

    /**
     * Sets optional logical grouping.
     *
     * @param group
     */
    @Override
    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * @return optional logical grouping.
     */
    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public IDockable getNextFocusableDockableOnClose(IDockable previousDockable) {
        // The dockable must be in this tree, since the node is used without a null check.
        DockableNode node = findNodeByValue(previousDockable);
        if (node.getValues().size() > 1) {
            int index = node.getValues().indexOf(previousDockable);
            if (index > 0) {
                index--;
            } else {
                index++;
            }

            return node.getValues().get(index);
        }

        // Otherwise the same neighbour rule is applied to all dockables in tree order; with only
        // one dockable in the tree the result is null.
        IDockable previousFocusableDockable = null;
        List<IDockable> allDockables = getAllTreeDockables();
        if (allDockables.size() > 1) {
            int index = allDockables.indexOf(previousDockable);
            if (index > 0) {
                index--;
            } else {
                index++;
            }

            previousFocusableDockable = allDockables.get(index);

            // fix mismatch for JTabbedPane
            JTabbedPane tabbedPane = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, previousFocusableDockable.getHeader().getComponent());
            if (tabbedPane != null) {
                int selectedIndex = tabbedPane.getSelectedIndex();
                // Assumes tab components are dockable headers, as render() installs them via
                // setTabComponentAt.
                IDockableHeader header = (IDockableHeader) tabbedPane.getTabComponentAt(selectedIndex);
                previousFocusableDockable = header.getDockable();
            }
        }
        return previousFocusableDockable;
    }

    /**
     * Searches dockable node in the tree.
     *
     * @param value
     * @return
     */
    protected DockableNode findNodeByValue(IDockable value) {
        return DockableTreeUtils.findNodeByValue(root, value);
    }

    protected boolean shouldCreateTabbedPane(DockableNode node) {
        // A tabbed pane is built only for more than one dockable; a subclass that overrides this
        // and returns false for a larger leaf gets only the first dockable shown.
        return node.getValues().size() > 1;
    }

    protected JTabbedPane createTabbedPane(DockableNode node) {
        // The node is passed so overriding subclasses can use it; this default ignores it.
        return componentFacade.createTabbedPane();
    }

    /**
     * Recursive rendering method, renders all nested child nodes into split panes.
     *
     * @param node
     * @param dim
     * @return
     */
    private Component render(DockableNode node, Dimension dim) {
        // Leaves become a tabbed pane or a single dockable component, inner nodes become split
        // panes with recursively rendered children, and a leaf with a null value list yields null;
        // each result is sized from dim, but never below its computed minimum.
        if (node.isLeaf()) {
            if (node.getValues() != null) {
                if (shouldCreateTabbedPane(node)) {
                    JTabbedPane tabbedPane = createTabbedPane(node);

                    for (IDockable dockable : node.getValues()) {
                        // Every tab is marked TABBED and rendered before its content is added.
                        dockable.setStatus(Status.TABBED);
                        dockable.render();

                        // The title is left empty because the dockable's header is installed as
                        // the tab component below.
                        tabbedPane.addTab("", dockable.getContent());

                        IDockableHeader header = dockable.getHeader();
                        // Per-header draggers are removed, because the whole pane gets a single
                        // tab dragger further down.
                        header.removeDockableDragger();
                        header.render();

                        // Targets the tab just added, which is always at the last index.
                        tabbedPane.setTabComponentAt(tabbedPane.getTabCount() - 1, header.getComponent());
                    }

                    // Locked trees get no dragger, so tabs cannot be dragged out.
                    if (!isLocked()) {
                        IDockableDragger dockableDragger = createDockableDragger(tabbedPane);
                        // The same dragger component is registered as mouse, motion and wheel
                        // listener, so it must implement all three interfaces.
                        tabbedPane.addMouseListener(dockableDragger.getComponent());
                        tabbedPane.addMouseMotionListener(dockableDragger.getComponent());
                        tabbedPane.addMouseWheelListener(dockableDragger.getComponent());
                    }

                    // The stored selection is restored; an index past the end is logged and
                    // clamped, so 3 with two tabs becomes 1. An unset -1 becomes 0, both in the
                    // node and in the pane.
                    if (node.getSelectedIndex() > -1) {
                        if (node.getSelectedIndex() >= node.getValues().size()) {
                            LOGGER.error("Attempt to set selected index " + node.getSelectedIndex() + " for pane with " + node.getValues().size() + " tabs");
                            node.setSelectedIndex(node.getValues().size() - 1);
                        }

                        tabbedPane.setSelectedIndex(node.getSelectedIndex());
                    } else {
                        node.setSelectedIndex(0);
                        tabbedPane.setSelectedIndex(0);
                    }

                    Dimension expectedMinSize = DockableTreeUtils.getMinimumSize(tabbedPane);
                    tabbedPane.setMinimumSize(expectedMinSize);
                    // Takes the larger value per axis: a minimum of 200x150 with 180x300 allotted
                    // gives 200x300.
                    Dimension perfectSize = new Dimension(Math.max(expectedMinSize.width, dim.width), Math.max(expectedMinSize.height, dim.height));
                    tabbedPane.setSize(perfectSize);

                    // Writes the user's tab choice back to the node, so the selection survives the
                    // next render().
                    tabbedPane.addChangeListener(new ChangeListener() {

                        /**
                         * @param e - ChangeEvent
                         */
                        @Override
                        public void stateChanged(ChangeEvent e) {
                            JTabbedPane pane = (JTabbedPane) e.getSource();

                            // A pane outside any window, such as one discarded by a later render,
                            // unregisters the listener and stops writing to the node.
                            if (pane.getTopLevelAncestor() == null) {
                                pane.removeChangeListener(this);
                                return;
                            }

                            // Updates only while pane and node agree on the tab count, so a pane
                            // whose node list has changed since it was built does not overwrite
                            // the selection.
                            if (node.getValues() != null &&
                                    pane.getTabCount() == node.getValues().size() &&
                                    pane.getSelectedIndex() != -1) {
                                if (pane.getSelectedIndex() >= node.getValues().size()) {
                                    LOGGER.error("Selected index is " + node.getSelectedIndex() + ", tabsCount is " + node.getValues().size());
                                    node.setSelectedIndex(node.getValues().size() - 1);
                                } else {
                                    node.setSelectedIndex(pane.getSelectedIndex());
                                }
                            }
                        }
                    });

                    return tabbedPane;
                } else {
                    // Only the first value is shown in this branch; by the default rule a
                    // non-tabbed leaf holds exactly one.
                    IDockable dockable = node.getValues().get(0);
                    dockable.setStatus(Status.DOCKED);
                    // The node's position is copied onto the dockable so it reflects where it is
                    // docked.
                    dockable.setPosition(node.getPosition());

                    // The old dragger is removed before a new split dragger is attached, so
                    // repeated renders leave at most one dragger; locked trees get none.
                    dockable.getHeader().removeDockableDragger();
                    dockable.getHeader().render();
                    if (!isLocked()) {
                        IDockableDragger dragger = frameworkFacade.createSplitDockableDragger();
                        dockable.getHeader().setDockableDragger(dragger);
                    }

                    dockable.render();

                    Dimension expectedMinSize = DockableTreeUtils.getMinimumSize(dockable.getComponent());
                    dockable.getComponent().setMinimumSize(expectedMinSize);
                    Dimension perfectSize = new Dimension(Math.max(expectedMinSize.width, dim.width), Math.max(expectedMinSize.height, dim.height));
                    dockable.getComponent().setSize(perfectSize);
                    return dockable.getComponent();
                }
            } else {
                // A leaf with a null value list renders as nothing.
                return null;
            }
        } else {
            // Inner node: the two children share one split pane.
            JSplitPane splitPane = componentFacade.createSplitPane();
            splitPane.setBorder(BorderFactory.createEmptyBorder());
            // A right child at LEFT or RIGHT gives side-by-side panes; any other position,
            // including CENTER, gives a top/bottom split.
            if (node.getRight().getPosition().equals(Position.LEFT) ||
                    node.getRight().getPosition().equals(Position.RIGHT)) {
                splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
            } else {
                splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
            }

            // Both sides' preferred sizes are derived from the allotted size, the stored divider
            // fraction, the orientation and the divider thickness.
            Dimension prefSizeLeft = DockableTreeUtils.getPrefSize(dim, node.getDividerLocation(), splitPane.getOrientation(), true, splitPane.getDividerSize());
            Dimension prefSizeRight = DockableTreeUtils.getPrefSize(dim, node.getDividerLocation(), splitPane.getOrientation(), false, splitPane.getDividerSize());

            // shift space between both sides so that each gets at least its minimum size where possible
            if (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
                int minLeftWidth = DockableTreeUtils.getMinWidth(node.getLeft());
                int minRightWidth = DockableTreeUtils.getMinWidth(node.getRight());

                int leftDiff = prefSizeLeft.width - minLeftWidth;
                int rightDiff = prefSizeRight.width - minRightWidth;

                // Example: left pref 100, min 150 (leftDiff -50), right pref 300, min 200
                // (rightDiff 100); diff 50 is not negative, so left grows to 150 and right shrinks
                // to 250. With right pref 220 (rightDiff 20), diff is -30, so right gives only its
                // surplus 20: left 120, right 200. If both sides fall short, nothing moves.
                if (leftDiff < 0) {
                    if (rightDiff > 0) {
                        int diff = rightDiff + leftDiff;
                        if (diff < 0) {
                            diff = rightDiff;
                        } else {
                            diff = -leftDiff;
                        }
                        prefSizeLeft = new Dimension(prefSizeLeft.width + diff, prefSizeLeft.height);
                        prefSizeRight = new Dimension(prefSizeRight.width - diff, prefSizeRight.height);
                    }
                } else {
                    // Mirror case: the left side gives up to its surplus so the right side can
                    // reach its minimum width.
                    if (rightDiff < 0) {
                        int diff = leftDiff + rightDiff;
                        if (diff < 0) {
                            diff = leftDiff;
                        } else {
                            diff = -rightDiff;
                        }
                        prefSizeLeft = new Dimension(prefSizeLeft.width - diff, prefSizeLeft.height);
                        prefSizeRight = new Dimension(prefSizeRight.width + diff, prefSizeRight.height);
                    }
                }
            } else {
                // The same balancing on heights for a top/bottom split.
                int minLeftHeight = DockableTreeUtils.getMinHeight(node.getLeft());
                int minRightHeight = DockableTreeUtils.getMinHeight(node.getRight());

                int leftDiff = prefSizeLeft.height - minLeftHeight;
                int rightDiff = prefSizeRight.height - minRightHeight;

                if (leftDiff < 0) {
                    if (rightDiff > 0) {
                        int diff = rightDiff + leftDiff;
                        if (diff < 0) {
                            diff = rightDiff;
                        } else {
                            diff = -leftDiff;
                        }
                        prefSizeLeft = new Dimension(prefSizeLeft.width, prefSizeLeft.height + diff);
                        prefSizeRight = new Dimension(prefSizeRight.width, prefSizeRight.height - diff);
                    }
                } else {
                    if (rightDiff < 0) {
                        int diff = leftDiff + rightDiff;
                        if (diff < 0) {
                            diff = leftDiff;
                        } else {
                            diff = -rightDiff;
                        }
                        prefSizeLeft = new Dimension(prefSizeLeft.width, prefSizeLeft.height - diff);
                        prefSizeRight = new Dimension(prefSizeRight.width, prefSizeRight.height + diff);
                    }
                }
            }

            Component left, right;
            // With the left child at TOP or LEFT, children keep their order; otherwise the node's
            // right child fills the first slot and its left child the second, each with that
            // slot's size.
            if (node.getLeft().getPosition().equals(Position.TOP) ||
                    node.getLeft().getPosition().equals(Position.LEFT)) {
                left = render(node.getLeft(), prefSizeLeft);
                right = render(node.getRight(), prefSizeRight);
                DockableTreeUtils.renderSizes(left, prefSizeLeft, right, prefSizeRight, splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT);
                splitPane.setLeftComponent(left);
                splitPane.setRightComponent(right);
            } else {
                left = render(node.getRight(), prefSizeLeft);
                right = render(node.getLeft(), prefSizeRight);
                DockableTreeUtils.renderSizes(left, prefSizeLeft, right, prefSizeRight, splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT);
                splitPane.setLeftComponent(left);
                splitPane.setRightComponent(right);
            }

            // The split pane's own size is computed from its two rendered children.
            Dimension resultSplitSize = DockableTreeUtils.getResultSize(splitPane);

            splitPane.setSize(resultSplitSize);

            Dimension leftSize = splitPane.getLeftComponent().getSize();
            Dimension leftMinSize = splitPane.getLeftComponent().getMinimumSize();
            Dimension rightSize = splitPane.getRightComponent().getSize();
            Dimension rightMinSize = splitPane.getRightComponent().getMinimumSize();

            // If both children sit exactly at their minimum, the current size becomes the minimum;
            // otherwise minimums add along the split axis plus the divider and take the larger
            // value across it, so horizontal minimums 200x100 and 150x120 with a 5-pixel divider
            // give 355x120.
            if (leftSize.equals(leftMinSize) && rightSize.equals(rightMinSize)) {
                splitPane.setMinimumSize(resultSplitSize);
            } else {
                if (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
                    Dimension minSize = new Dimension(
                            leftMinSize.width + rightMinSize.width + splitPane.getDividerSize(),
                            Math.max(leftMinSize.height, rightMinSize.height));
                    splitPane.setMinimumSize(minSize);
                } else {
                    Dimension minSize = new Dimension(
                            Math.max(leftMinSize.width, rightMinSize.width),
                            leftMinSize.height + rightMinSize.height + splitPane.getDividerSize());
                    splitPane.setMinimumSize(minSize);
                }
            }

            // The divider is placed exactly at the edge of the first child as just rendered.
            splitPane.setDividerLocation(
                    splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT ? splitPane.getLeftComponent().getSize().width :
                            splitPane.getLeftComponent().getSize().height);
            // Stored back as a fraction for the next render: a divider at 300 in an 800-pixel
            // split stores 0.375.
            node.setDividerLocation((double) splitPane.getDividerLocation() / (node.isHorizontal() ?
                    splitPane.getSize().width :
                    splitPane.getSize().height));


            // The divider is found by type, because it is a BasicSplitPaneDivider only under look
            // and feels derived from the basic UI.
            Component dividerComponent = splitPane.getComponent(0);
            if (dividerComponent instanceof BasicSplitPaneDivider) {
                BasicSplitPaneDivider divider = (BasicSplitPaneDivider) dividerComponent;

                // Locked: the resize cursor is cleared and every mouse listener is removed, so the
                // divider cannot be dragged.
                if (isLocked()) {
                    // disable resizing by the divider
                    divider.setCursor(null);
                    MouseListener[] listeners = divider.getMouseListeners();
                    for (MouseListener listener : listeners) {
                        divider.removeMouseListener(listener);
                    }
                } else {
                    // Unlocked: each divider move is written back to the node as a fraction, so
                    // the next render keeps the user's split.
                    divider.addComponentListener(new ComponentAdapter() {

                        @Override
                        public void componentMoved(ComponentEvent e) {
                            int panelSize;
                            if (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
                                panelSize = splitPane.getWidth();
                            } else {
                                panelSize = splitPane.getHeight();
                            }

                            // avoid division by zero
                            if (panelSize == 0) {
                                return;
                            }
                            // The fraction divides by the space left after the divider: at 300 in
                            // an 805-pixel split with a 5-pixel divider, 300/800 = 0.375.
                            double proportionalLocation = (double) splitPane.getDividerLocation() /
                                    (panelSize - splitPane.getDividerSize());
                            node.setDividerLocation(proportionalLocation);
                        }
                    });
                }
            }

            // For a divider fraction strictly between 0 and 1, the minimum is recomputed by
            // DockableTreeUtils, replacing the value set above.
            if (node.getDividerLocation() > 0d && node.getDividerLocation() < 1d) {
                Dimension minimumSize = DockableTreeUtils.getMinimumSize(splitPane);
                splitPane.setMinimumSize(minimumSize);
            }

            // Subclasses can change how extra space is shared when the split is resized.
            initResizeWeight(splitPane);

            return splitPane;
        }
    }

    protected IDockableDragger createDockableDragger(JTabbedPane tabbedPane) {
        // Subclasses can supply a different tab dragger.
        return frameworkFacade.createTabDockableDragger(tabbedPane);
    }

    protected void initResizeWeight(JSplitPane splitPane) {
        // A resize weight of 0.5 hands extra or lost space to both sides equally.
        splitPane.setResizeWeight(0.5);
    }

    protected void notifyChangeListeners() {
        // iterate over a copy so listeners may add or remove listeners
        ArrayList<IChangeListener> copy = new ArrayList<>(changeListeners);
        // Each listener receives every queued change in the order it was recorded.
        for (IChangeListener listener : copy) {
            for (Change change : latestChanges) {
                listener.changePerformed(change.action, change.data, change.source);
            }
        }

        // Cleared even when there are no listeners, so changes never pile up across renders.
        latestChanges.clear();
    }

    /**
     * Removes list of dockables from particular tree
     *
     * @param dockables
     */
    @Override
    public void removeDockables(List<IDockable> dockables) {
        // Each removal records its own REMOVED change; nothing is rendered here.
        if (dockables != null) {
            for (IDockable dockable : dockables) {
                removeDockable(dockable);
            }
        }
    }

    /**
     * Preparing particular tree to be all in one tab.
     * @param draggedDockable
     */
    @Override
    public void toTabbedPane(IDockable draggedDockable) {
        List<IDockable> dockables = getAllTreeDockables();
        // A tree with a single dockable is already all in one tab.
        if (dockables.size() == 1) {
            return;
        }

        // The dragged dockable is moved to the end; with [A,B,C] and A dragged the order becomes
        // [B,C,A], so B anchors the tab group and A is added last.
        dockables.remove(draggedDockable);
        dockables.add(draggedDockable);

        // Dropping the old tree first means placeDockable searches only the new one, so its
        // removal step finds nothing and skips the intermediate render.
        root = null;

        IDockable firstDockable = dockables.get(0);
        dockables.remove(firstDockable);

        root = new DockableNode(null, DockableTreeUtils.toList(firstDockable), Position.LEFT);

        // Each remaining dockable is given CENTER and placed next to the first without its own
        // PLACED change; a single ALL_TABBED is recorded instead.
        for (IDockable dockable : dockables) {
            dockable.setPosition(Position.CENTER);
            placeDockable(firstDockable, dockable, 0.5, false);
        }

        latestChanges.add(new Change(Actions.ALL_TABBED, null, this));
        render();
    }

    /**
     * To tile from a starting position of particular dockable.
     * @param draggedDockable
     */
    @Override
    public void toTileOrdered(IDockable draggedDockable) {
        // Without a usable size the task is queued, and render() attaches FIRST_RESIZE_LISTENER,
        // which replays it later.
        if (getWidth() == 0 || getHeight() == 0 || !isVisible()) {
            // executed after the tree gets a size
            pendingTasks.put(Task.TO_TILE_ORDER, new Object[] {draggedDockable});
            render();
            return;
        }

        DockableNode tabNode = findNodeByValue(draggedDockable);
        if (tabNode == null || tabNode.getValues() == null) {
            return;  //nothing to do
        }

        List<IDockable> values = tabNode.getValues();
        // Needs a previous render in which this leaf was a tabbed pane holding the dockable's
        // content, because the pane's current size drives the choice below.
        JTabbedPane tabbedPane = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, draggedDockable.getContent());
        int height = tabbedPane.getHeight();
        int width = tabbedPane.getWidth();
        int minHeight = DockableTreeUtils.getMinHeight(values, true);
        int minWidth = DockableTreeUtils.getMinWidth(values, true);
        int minMinHeight = DockableTreeUtils.getMinMinHeight(values);

        // Layout choice: if the pane is shorter than minHeight but taller than minMinHeight,
        // toTileHorizontal_Impl; else if it is narrower than minWidth or shorter than twice
        // minHeight, toTileVertical_Impl; else if it is narrower than twice minWidth,
        // toTileHorizontal_Impl; otherwise a grid.
        if (height < minHeight && minMinHeight < height) {
            toTileHorizontal_Impl(draggedDockable, tabNode);
        } else if (width < minWidth || height < minHeight * 2) {
            toTileVertical_Impl(draggedDockable, tabNode);
        } else {
            if (width < minWidth * 2) {
                toTileHorizontal_Impl(draggedDockable, tabNode);
            } else {
                // Example: a 1000x700 pane with minimums 300x200 allows 3 columns and 3 rows.
                int maxColumnCount = width / minWidth;
                int maxRowCount = height / minHeight;

                toTileOrdered_Impl(tabNode, maxColumnCount, maxRowCount);
            }
        }

        latestChanges.add(new Change(Actions.TILE_ORDERED, null, this));
        render();
    }

    public void toTileOrdered_Impl(DockableNode tabNode, int maxColumnCount, int maxRowCount) {
        // The leaf keeps its own position unless it is a CENTER leaf, in which case the first tile
        // goes LEFT.
        Position position = !tabNode.isLeaf() || !tabNode.getPosition().equals(Position.CENTER) ? tabNode.getPosition() : Position.LEFT;
        DockableNode parentNode = tabNode;

        List<IDockable> values = tabNode.getValues();
        // Values are taken out and the selection reset, so the leaf can become the first parent of
        // the tiles.
        tabNode.setValues(null);
        tabNode.setSelectedIndex(-1);

        // number of dockables for each row
        int[] prototypeArr = DockableTreeUtils.getPrototypeArray(values.size(), maxColumnCount, maxRowCount);
        // Before the first row is inserted, the divider starts at one over the row count.
        double dividerLocation = 1d / prototypeArr.length;
        int index = 0;
        for (int i = 0; i < prototypeArr.length; i++) {
            for (int j = 0; j < prototypeArr[i]; j++) {
                IDockable dockable = values.get(index);
                dockable.setPosition(position);
                dockable.setStatus(Status.DOCKED);
                DockableTreeUtils.insert(parentNode, dockable, dividerLocation);
                // Every later dockable in a row goes to the right of the previous one.
                position = Position.RIGHT;
                // The next insertion splits the node that now holds the dockable just placed.
                parentNode = DockableTreeUtils.findNodeByValue(parentNode, dockable);
                // For a row of three, the second dockable is inserted with 1/3 and the third with
                // 1/2.
                dividerLocation = 1d / (prototypeArr[i] - j);
                index++;
            }

            // move down to the next row
            position = Position.BOTTOM;
            // Climbs one level for each split made in this row, so a row of three climbs two
            // parents, back to the node spanning the whole row.
            for (int j = 0; j < prototypeArr[i] - 1; j++) {
                parentNode = parentNode.getParent();
            }

            // Rows get the same treatment: with three rows, the second row is inserted with 1/3
            // and the third with 1/2.
            dividerLocation = 1d / (prototypeArr.length - i);
        }

        // When the prototype has fewer slots than dockables, the rest are tabbed. With 7 dockables
        // and rows [3,2], index ends at 5 and 5-2 = 3 points at values[3], the first of the last
        // row, which also receives values[5] and values[6].
        if (index < values.size()) {
            // remaining dockables are tabbed with the first dockable of the last row
            parentNode = DockableTreeUtils.findNodeByValue(parentNode,
                    values.get(index - prototypeArr[prototypeArr.length - 1]));
            while (index < values.size()) {
                IDockable dockable = values.get(index);
                dockable.setPosition(Position.CENTER);
                dockable.setStatus(Status.TABBED);
                DockableTreeUtils.insert(parentNode, dockable, dividerLocation);
                index++;
            }
        }
    }

    /**
     * To tile horizontal from a starting position of particular dockable.
     * @param draggedDockable
     */
    @Override
    public void toTileHorizontal(IDockable draggedDockable) {
        DockableNode tabNode = findNodeByValue(draggedDockable);
        // Unlike toTileOrdered, this neither checks the panel size nor defers.
        if (tabNode == null || tabNode.getValues() == null) {
            return;  //nothing to do
        }

        toTileHorizontal_Impl(draggedDockable, tabNode);

        latestChanges.add(new Change(Actions.TILE_HORIZ, null, this));
        render();
    }

    private void toTileHorizontal_Impl(IDockable draggedDockable, DockableNode tabNode) {
        // The leaf keeps its own position unless it is a CENTER leaf, in which case the first tile
        // goes TOP.
        Position position = !tabNode.isLeaf() || !tabNode.getPosition().equals(Position.CENTER) ? tabNode.getPosition() : Position.TOP;

        List<IDockable> values = tabNode.getValues();
        // Uses the height of the tabbed pane currently showing the dockable, so the leaf must
        // already be rendered as tabs.
        JTabbedPane tabbedPane = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, draggedDockable.getContent());
        int height = tabbedPane.getHeight();
        int minHeight = DockableTreeUtils.getMinHeight(values, false);

        // The values were captured above, before the leaf is emptied to become the base of the
        // tiling.
        tabNode.setValues(null);
        tabNode.setSelectedIndex(-1);
        // If all fit in the available height, the leaf is tiled in place; otherwise a newly built
        // subtree replaces the leaf, either as root or in its parent.
        if (minHeight <= height) {
            DockableTreeUtils.toTileHorizontal_simple(tabNode, values, position, height);
        } else {
            DockableNode newNode = DockableTreeUtils.toTileHorizontal_smart(tabNode, values, position, height);

            if (tabNode.getParent() == null) {
                //Is in a root node
                root = newNode;
            } else {
                tabNode.getParent().replace(tabNode, newNode);
            }
        }
    }

    /**
     * To tile vertical from a starting position of particular dockable.
     * @param draggedDockable
     */
    @Override
    public void toTileVertical(IDockable draggedDockable) {
        DockableNode tabNode = findNodeByValue(draggedDockable);
        if (tabNode == null || tabNode.getValues() == null) {
            return;  //nothing to do
        }

        toTileVertical_Impl(draggedDockable, tabNode);

        latestChanges.add(new Change(Actions.TILE_VERT, null, this));
        render();
    }

    private void toTileVertical_Impl(IDockable draggedDockable, DockableNode tabNode) {
        // The leaf keeps its own position unless it is a CENTER leaf, in which case the first tile
        // goes LEFT.
        Position position = !tabNode.isLeaf() || !tabNode.getPosition().equals(Position.CENTER) ? tabNode.getPosition() : Position.LEFT;

        List<IDockable> values = tabNode.getValues();
        JTabbedPane tabbedPane = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, draggedDockable.getContent());
        int width = tabbedPane.getWidth();
        int minWidth = DockableTreeUtils.getMinWidth(values, false);

        tabNode.setValues(null);
        tabNode.setSelectedIndex(-1);
        // If all fit in the available width, the leaf is tiled in place; otherwise a newly built
        // subtree replaces the leaf, either as root or in its parent.
        if (minWidth <= width) {
            DockableTreeUtils.toTileVertical_simple(tabNode, values, position, width);
        } else {
            DockableNode newNode = DockableTreeUtils.toTileVertical_smart(tabNode, values, position, width);

            if (tabNode.getParent() == null) {
                //Is in a root node
                root = newNode;
            } else {
                tabNode.getParent().replace(tabNode, newNode);
            }
        }
    }

    /**
     * Closing other tabs of dockables in node's tree.
     * @param dockable
     */
    @Override
    public void closeOtherTabs(IDockable dockable) {
        DockableNode tabNode = findNodeByValue(dockable);
        // Only the given dockable stays in its leaf; the others leave with a single CLOSE_OTHER
        // change and no REMOVED change each.
        tabNode.setValues(DockableTreeUtils.toList(dockable));
        tabNode.setSelectedIndex(0);
        latestChanges.add(new Change(Actions.CLOSE_OTHER, null, this));
        render();
    }

    /**
     * Return current tab of dockables in node's tree.
     * @param dockable
     * @return
     */
    @Override
    public List<IDockable> getCurrentTabDockables(IDockable dockable) {
        DockableNode tabNode = findNodeByValue(dockable);
        // Returns the node's own value list, which other methods here change directly through
        // getValues().
        return tabNode.getValues();
    }

    /**
     * Closing all tabs of dockables in node's tree.
     * @param dockable
     */
    @Override
    public void closeAllTabs(IDockable dockable) {
        DockableNode tabNode = findNodeByValue(dockable);
        // Closing every tab of the root leaf empties the tree; any other leaf is removed from it.
        if (tabNode.equals(root)) {
            clear();
        } else {
            removeNode(tabNode);
            latestChanges.add(new Change(Actions.CLOSE_ALL, null, this));
        }
        render();
    }

    /**
     * Adds list of dockables under first one
     *
     * @param dockables
     */
    public void addDockables(List<IDockable> dockables) {
        // Defaults to adding below, with the divider at 0.7.
        addDockables(dockables, Position.BOTTOM, 0.7);
    }

    public void addDockables(List<IDockable> dockables, Position position, double dividerLocation) {
        if (dockables == null || dockables.isEmpty()) {
            LOGGER.error("Empty list.");
            return;
        }

        if (root == null) {
            // An empty tree takes the list as its root leaf at CENTER, so all the dockables become
            // tabs.
            root = new DockableNode(null, dockables, Position.CENTER);
        } else {
            // The first dockable is placed with the same rules as addDockable; then its leaf swaps
            // it for the whole list.
            IDockable dockable = dockables.get(0);
            // TODO: solve duplication in addDockable
            if (position.equals(Position.CENTER)) {
                // if rearrange position then find the proper one from availables and include it into existing tab pane
                DockableNode node;
                if (dockable.getPosition().equals(Position.LEFT) || dockable.getPosition().equals(Position.TOP)) {
                    // top left
                    node = DockableTreeUtils.findFirstSameSizeFromTopLeft(root, dockable.getComponent().getMinimumSize());
                } else {
                    // bottom right
                    node = DockableTreeUtils.findLastFromTheRight(root);
                    node = DockableTreeUtils.findFirstSameSizeFromBottomRight(node, dockable.getComponent().getMinimumSize(), 2);
                }

                dockable.setPosition(Position.CENTER);
                if (node != null) {
                    // to the preffered tab
                    DockableTreeUtils.insert(node, dockable, dividerLocation, false);
                } else {
                    DockableTreeUtils.insert(root, dockable, dividerLocation, false);
                }
            } else {
                dockable.setPosition(position);
                DockableTreeUtils.insert(root, dockable, dividerLocation, true);
            }

            // Example: if the first dockable A was tabbed into leaf [X, A], removing A gives [X]
            // and addAll gives [X, A, B, C]; if it got its own split leaf [A], the result is [A,
            // B, C].
            DockableNode node = findNodeByValue(dockable);
            node.getValues().remove(dockable);
            node.getValues().addAll(dockables);
        }

        // ADDED carries the whole list as data here, not a single dockable.
        latestChanges.add(new Change(Actions.ADDED, dockables, this));
    }

    /**
     * @return root component of DockableTree
     */
    @Override
    public JComponent getRootComponent() {
        // Child 0 is whatever render() added last; before the first render, or when empty with no
        // empty-state component, there is none and null is returned.
        if (getComponentCount() > 0) {
            return (JComponent) getComponent(0);
        }

        return null;
    }

    /**
     * Adds change listener.
     * @param listener
     */
    @Override
    public void addChangeListener(IChangeListener listener) {
        if (listener != null) {
            // Null listeners are ignored; a listener added twice receives every change twice.
            changeListeners.add(listener);
        }
    }

    /**
     * Removes change listener.
     * @param listener
     */
    @Override
    public void removeChangeListener(IChangeListener listener) {
        if (listener != null) {
            changeListeners.remove(listener);
        }
    }

    @Override
    public boolean containsDockable(UUID id) {
        return getDockableByUUID(id) != null;
    }

    @Override
    public void arrangeSize() {
        arrangeSize(getRoot());
    }

    protected void arrangeSize(DockableNode node) {
        // A null root does nothing and records no change; otherwise the nodes recompute their
        // resize weights and the tree is re-rendered.
        if (node != null) {
            node.calculateResizeWeight();
            latestChanges.add(new Change(Actions.REARRANGED, null, this));
            render();
        }
    }

    /**
     * Tiles the dockables of the node containing the given dockable according to the matrix; remaining dockables
     * are tabbed into the last tile.
     */
    @Override
    public void tileTo(IDockable dockable, boolean[][] matrix) {
        // An empty matrix or a 1x1 matrix has nothing to tile, so it is logged and ignored.
        if (matrix.length == 0) {
            LOGGER.error("Empty matrix, no action needed.");
            return; // NOOP
        }

        if (matrix.length == 1 && matrix[0].length == 1) {
            LOGGER.error("Matrix [1x1], no action needed.");
            return; // NOOP
        }

        // The current root and the node's side in its parent are captured, so the tree can be
        // restored if tiling throws.
        DockableNode root = getRoot();
        DockableNode node = DockableTreeUtils.findNodeByValue(root, dockable);
        boolean wasRight = node.getParent() != null && node.getParent().getRight() == node;

        try {
            // Any Throwable is logged, the captured root is restored, the original node is put
            // back into its root or parent slot, and the tree is re-rendered.
            tileTo(node, dockable, matrix);
        } catch (Throwable t) {
            LOGGER.error(t.getLocalizedMessage(), t);

            setRoot(root, false);
            if (node.getParent() == null) {
                //Is in a root node
                setRoot(node, false);
            } else {
                if (wasRight) {
                    node.getParent().setRight(node);
                } else {
                    node.getParent().setLeft(node);
                }
            }
            render();
        }
    }

    protected void tileTo(DockableNode node, IDockable dockable, boolean[][] matrix) {
        // Works on a copy, so removing values here leaves the node's list intact for the final
        // membership check.
        List<IDockable> values = new ArrayList<IDockable>(node.getValues());
        // More true cells than dockables cannot be filled; this is logged and nothing changes.
        if (matrixExceedLimit(values.size(), matrix)) {
            LOGGER.error("Limit exceeded, something has gone wrong");
            return;
        }

        int rows = matrix.length;
        int columns = matrix[0].length;

        if (rows != 1 && columns != 1) {
            int i = 0, j = 0;
            Position oppositePosition;

            // The new subtree is built detached, so the live tree is untouched until it is
            // attached below.
            DockableNode newRoot = new DockableNode(null, null, node.getPosition(), 0);
            newRoot.setDividerLocation(node.getDividerLocation());
            boolean wasRight = node.getParent() != null && node.getParent().getRight() == node;
            DockableNode currentNode = newRoot;
            // Rows are consumed top to bottom while their first cell is true; the first row
            // without a first cell ends the grid.
            while (j < rows && matrix[j][i] == true) {
                IDockable d = values.remove(0);
                if (currentNode.isLeaf() && (currentNode.getValues() == null || currentNode.getValues().size() == 0)) {
                    currentNode.setValues(DockableTreeUtils.toList(d));
                    d.setPosition(currentNode.getPosition());
                } else {
                    //CREATE A BRANCH WHEN ADDING APPEARS
                    //if is columns
                    oppositePosition = Position.TOP;
                    // A new row splits the previous rows' subtree in place: those rows move to TOP
                    // under a new parent, and the new row starts in a BOTTOM leaf.
                    DockableNode newParent = new DockableNode(currentNode.getParent(), null, currentNode.getPosition());
                    if (currentNode.getParent() != null) {
                        if (currentNode.getParent().getRight() == currentNode) {
                            currentNode.getParent().setRight(newParent);
                        } else {
                            currentNode.getParent().setLeft(newParent);
                        }
                    }
                    currentNode.setPosition(oppositePosition);
                    currentNode.setParent(newParent);

                    DockableNode newNode = new DockableNode(newParent, DockableTreeUtils.toList(d), Position.BOTTOM, 0);
                    newParent.setLeft(currentNode);
                    newParent.setRight(newNode);

                    int rowsInCurrentColumn = 0;
                    for (int index = 0; index < rows; index++) {
                        if (matrix[index][i] == true) {
                            rowsInCurrentColumn++;
                        }
                    }
                    // Column 0 has three true cells: row 1 is inserted with 1/3 and row 2 with
                    // 1/2, so each row gets a third of the height.
                    newParent.setDividerLocation(1d / (rowsInCurrentColumn - j + 1));
                    // Splitting the top node makes the new parent the subtree root.
                    if (currentNode == newRoot) {
                        newRoot = newParent;
                    }
                    currentNode = newNode;
                }

                i = 1;
                int columnsInCurrentRow = 0;
                for (int index = 0; index < columns; index++) {
                    if (matrix[j][index] == true) {
                        columnsInCurrentRow++;
                    }
                }
                //in case when exists
                while (i < columns && matrix[j][i] == true) {
                    d = values.remove(0);
                    if (currentNode.isLeaf() && (currentNode.getValues() == null || currentNode.getValues().size() == 0)) {
                        currentNode.setValues(DockableTreeUtils.toList(d));
                        d.setPosition(currentNode.getPosition());
                    } else {
                        //CREATE A BRANCH WHEN ADDING APPEARS
                        //if is row
                        oppositePosition = Position.LEFT;
                        DockableNode newParent = new DockableNode(currentNode.getParent(), null, currentNode.getPosition());
                        if (currentNode.getParent() != null) {
                            if (currentNode.getParent().getRight() == currentNode) {
                                currentNode.getParent().setRight(newParent);
                            } else {
                                currentNode.getParent().setLeft(newParent);
                            }
                        }
                        currentNode.setPosition(oppositePosition);
                        currentNode.setParent(newParent);

                        DockableNode newNode = new DockableNode(newParent, DockableTreeUtils.toList(d), Position.RIGHT, 0);
                        newParent.setLeft(currentNode);
                        newParent.setRight(newNode);

                        // A full row of three gets dividers 1/2 and then 2/3, so each cell has a
                        // third of the width. A row of two in a three-column matrix gets 1/3 on
                        // its last cell, so the first cell takes one column's width.
                        if (columnsInCurrentRow < columns && i == columnsInCurrentRow - 1) {
                            newParent.setDividerLocation(i * 1d / columns);
                        } else {
                            newParent.setDividerLocation(1d - 1d / (i + 1));
                        }

                        if (currentNode == newRoot) {
                            newRoot = newParent;
                        }
                        // The whole row so far becomes the node the next cell splits.
                        currentNode = newParent;
                    }

                    i++;
                }

                i = 0;
                j++;
            }

            //if not all added
            if (values.size() > 0) {
                // Leftover dockables are added as tabs to the rightmost leaf reached by following
                // right children.
                while (currentNode.getRight() != null) {
                    currentNode = currentNode.getRight();
                }
                currentNode.getValues().addAll(values);
            }

            // The subtree takes over the original node's position before it is attached where the
            // node was.
            newRoot.setPosition(node.getPosition());
            if (node.getParent() == null) {
                //Is in a root node
                setRoot(newRoot, false);
            } else {
                if (wasRight) {
                    node.getParent().setRight(newRoot);
                } else {
                    node.getParent().setLeft(newRoot);
                }
            }
            List<IDockable> checkList = new ArrayList<>();
            DockableTreeUtils.getAllDockables(newRoot, checkList);
            // The new subtree must hold exactly the node's original dockables; if it does not, the
            // original node is put back and no change is recorded.
            if (checkList.size() != node.getValues().size() || !checkList.containsAll(node.getValues())) {
                LOGGER.error("Something has gone wrong, rejecting changes.");
                if (node.getParent() == null) {
                    //Is in a root node
                    setRoot(node, false);
                } else {
                    if (wasRight) {
                        node.getParent().setRight(node);
                    } else {
                        node.getParent().setLeft(node);
                    }
                }
            } else {
                newRoot.setParent(node.getParent());
                latestChanges.add(new Change(Actions.REARRANGED, null, this));
            }
            render();
        } else {
            int repeats;
            Position position;
            // A single row lays the dockables out left to right, and a single column top to
            // bottom; one dockable is used per cell, whether the cell is true or not.
            if (rows == 1) {
                repeats = columns;
                position = Position.RIGHT;
            } else {
                repeats = rows;
                position = Position.BOTTOM;
            }
            // The earlier part of the chain moves to the side given by Position.opposite.
            Position oppositePosition = Position.opposite(position);

            DockableNode newRoot = new DockableNode(null, null, node.getPosition(), 0);
            boolean wasRight = node.getParent() != null && node.getParent().getRight() == node;
            DockableNode currentNode = newRoot;
            for (int i = 0; i < repeats; i++) {
                IDockable d = values.remove(0);
                d.setPosition(position);
                if (currentNode.isLeaf() && (currentNode.getValues() == null || currentNode.getValues().size() == 0)) {
                    currentNode.setValues(DockableTreeUtils.toList(d));
                } else {
                    //CREATE A BRANCH WHEN ADDING APPEARS
                    DockableNode newParent = new DockableNode(currentNode.getParent(), null, currentNode.getPosition());
                    if (currentNode.getParent() != null) {
                        if (currentNode.getParent().getRight() == currentNode) {
                            currentNode.getParent().setRight(newParent);
                        } else {
                            currentNode.getParent().setLeft(newParent);
                        }
                    }
                    currentNode.setPosition(oppositePosition);
                    currentNode.setParent(newParent);

                    DockableNode newNode = new DockableNode(newParent, DockableTreeUtils.toList(d), position, 0);
                    newParent.setLeft(currentNode);
                    newParent.setRight(newNode);
                    // Dividers 1/2 and then 2/3 give three cells equal thirds.
                    newParent.setDividerLocation(1d - 1d / (i + 1));

                    currentNode = newParent;
                    newRoot = newParent;
                }
            }

            //if not all added
            if (values.size() > 0) {
                while (currentNode.getRight() != null) {
                    currentNode = currentNode.getRight();
                }
                currentNode.getValues().addAll(values);
            }

            newRoot.setPosition(node.getPosition());
            if (node.getParent() == null) {
                //Is in a root node
                setRoot(newRoot, false);
            } else {
                if (wasRight) {
                    node.getParent().setRight(newRoot);
                } else {
                    node.getParent().setLeft(newRoot);
                }
            }
            List<IDockable> checkList = new ArrayList<>();
            DockableTreeUtils.getAllDockables(newRoot, checkList);
            // Same check as the grid case: on any mismatch the original node is put back and no
            // change is recorded.
            if (checkList.size() != node.getValues().size() || !checkList.containsAll(node.getValues())) {
                LOGGER.error("Something has gone wrong, rejecting changes.");
                if (node.getParent() == null) {
                    //Is in a root node
                    setRoot(node, false);
                } else {
                    if (wasRight) {
                        node.getParent().setRight(node);
                    } else {
                        node.getParent().setLeft(node);
                    }
                }
            } else {
                latestChanges.add(new Change(Actions.REARRANGED, null, this));
                newRoot.setParent(node.getParent());
            }
            render();
        }
    }

    protected boolean matrixExceedLimit(int limit, boolean[][] matrix) {
        // Counts true cells: a 2x3 matrix with every cell true gives 6, which exceeds a limit of
        // 5.
        int count = 0;
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix[i].length; j++) {
                if (matrix[i][j] == true) {
                    count++;
                }
            }
        }
        return count > limit;
    }

    /**
     * One queued notification; data holds the affected dockable, a list of dockables or null,
     * depending on the action.
     */
    protected class Change {
        Actions action;
        Object data;
        DockableTree source;

        public Change(Actions action, Object data, DockableTree source) {
            this.action = action;
            this.data = data;
            this.source = source;
        }
    }
}
