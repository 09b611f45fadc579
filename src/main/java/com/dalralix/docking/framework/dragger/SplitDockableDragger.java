/*
 * Turns mouse gestures on dockable headers into docking operations: a single left press starts a
 * drag, and a double click switches the tree between its saved layout and a tabbed view.
 * mousePressed records the dragged dockable and the cursor offset, paints its own area and opens
 * the floating window. mouseDragged then hides or shows that window and paints the highlighted
 * drop area under the cursor. mouseReleased acts on that highlighted area, either opening a new
 * window, placing the dockable next to a target or adding it at the tree edge, and cloning when
 * control is held. The draggedDockable, dockingArea and pressedButtonsCount fields carry state
 * between these calls, so drag and release do nothing unless a left press came first.
 */
package com.dalralix.docking.framework.dragger;

import com.dalralix.docking.framework.component.IDockingFrame;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.dockingarea.DockingArea;
import com.dalralix.docking.framework.dockingarea.controller.IDockingAreaController;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.facade.IFrameworkFacade;
import com.dalralix.docking.framework.header.IDockableHeader;
import com.dalralix.docking.framework.painter.IDockingAreaPainter;
import com.dalralix.docking.framework.storage.history.IHistoryManager;
import com.dalralix.docking.framework.storage.snapshot.ISnapshotManager;
import com.dalralix.docking.framework.storage.snapshot.TreeSnapshot;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Implements dragging of dockable objects that performs split of detached
 * docking tree or merge of detached docking tree with specified. Split occurs
 * only if dragged dockable is from the same docking tree.
 */
public class SplitDockableDragger extends AbstractDockableDragger {

    /**
     * Number of mouse buttons currently held: press increments it and release decrements it. Only
     * the first press may start a drag. For example, left down gives 1 and starts a drag, then
     * right down gives 2 and is ignored. Right up leaves 1, which is above 0, so the drag is
     * cancelled. Left up then gives 0, finds draggedDockable null and returns.
     */
    private int pressedButtonsCount = 0;

    /**
     * Constructs {@code SplitDockableDragger} instance with specified
     * {@code IFrameworkFacade} and {@code IComponentFacade} objects.
     * 
     * @param frameworkFacade
     *            framework facade.
     * @param componentFacade
     *            component facade.
     */
    public SplitDockableDragger(IFrameworkFacade frameworkFacade, IComponentFacade componentFacade) {
        super(frameworkFacade, componentFacade);
    }

    /**
     * Chooses one of three paths: cancel on a popup trigger or a non-left button, hand off to
     * mouseClicked on a multi-click, or begin a drag on a single left press.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        pressedButtonsCount++;
        // A second button pressed during a drag changes no drag state here; the cancel happens
        // when that button is released.
        if (pressedButtonsCount > 1) {
            return;
        }

        int count = e.getClickCount();
        boolean isPopupTrigger = e.isPopupTrigger();
        // Resets every piece of drag feedback and forgets the dragged dockable, so later drag and
        // release events do nothing.
        if (isPopupTrigger || !SwingUtilities.isLeftMouseButton(e)) {
            clearFloatingWindow();
            clearDockingArea();
            clearCardinalPoints();
            unregisterDraggedDockable();
            draggedDockable = null;
        } else if (count > 1) {
            // A multi-click starts no drag, so the layout toggle in mouseClicked runs instead.
            mouseClicked(e);
        } else {
            super.mousePressed(e);
            // Assumes this listener is attached only to IDockableHeader components; any other
            // source would fail this cast.
            IDockableHeader header = (IDockableHeader) e.getComponent();
            draggedDockable = header.getDockable();

            // Invert mouse cursor location to calculate the distance to header
            // top-left angle
            Point location = e.getLocationOnScreen();
            // Converting the screen point into header coordinates gives the cursor offset from the
            // header's top-left corner. For example, screen (500,300) with the header at screen
            // (480,290) becomes (20,10).
            SwingUtilities.convertPointFromScreen(location, header.getComponent());
            mouseCursorLocation = location;

            initFloatingWindow(draggedDockable.getComponent());
            // The dragged dockable's own area is highlighted at once, before any movement.
            paintSelf(draggedDockable);

            registerDraggedDockable();
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }

        // Ignores drags whose press was cancelled or never began a drag.
        if (draggedDockable == null) {
            return;
        }

        // Clear pane for new location
        Point location = e.getLocationOnScreen();
        // location is converted into tree coordinates only for the bounds test and then back to
        // screen coordinates, so later code can treat it as a screen point again. Feedback is
        // cleared once the cursor leaves the tree.
        if (dockableTree != null) {
            SwingUtilities.convertPointFromScreen(location, dockableTree.getComponent());
            if (!dockableTree.getComponent().contains(location)) {
                clearCardinalPoints();
                clearDockingArea();
            }
            SwingUtilities.convertPointToScreen(location, dockableTree.getComponent());
        }

        // dockableTree is tested again below instead of reusing the result of the earlier check.
        super.mouseDragged(e);

        if (dockableTree != null) {
            IDockingAreaController controller = frameworkFacade.getDockingAreaController();
            IDockingAreaPainter painter = componentFacade.getDockingAreaPainter();

            SwingUtilities.convertPointFromScreen(location, dockableTree.getComponent());
            if (dockableTree.getComponent().contains(location)) {
                // If we reach this point, it means that we indeed dragging
                // inside current docking tree
                hideFloatingWindow();

                // However, tree could be empty and we check it first
                if (dockableTree.isEmpty()) {
                    // An empty tree has no sections, so its whole visible rectangle, converted
                    // into layered-pane coordinates, is highlighted as a CENTER drop.
                    Rectangle visibleRect = dockableTree.getComponent().getVisibleRect();
                    Point translated = SwingUtilities.convertPoint(dockableTree.getComponent(),
                            visibleRect.getLocation(), layeredPane);
                    DockingArea area = new DockingArea(visibleRect.getSize(), translated, Position.CENTER);
                    painter.paintComponent(layeredPane, area);
                } else if (!dockableTree.isLocked()) {
                    // Otherwise, calculate position of hovered dockable section
                    // and paint transparent mask on top of it
                    Component component = getComponentUnderMouse(e);
                    if (component != null) {
                        if (component instanceof IDockable) {
                            // Hovering over the dragged dockable itself repaints its own area, not
                            // a drop target.
                            if (draggedDockable.equals(component)) {
                                paintSelf((IDockable) component);
                            } else {
                                dockingArea = controller.getDockingArea(e, layeredPane,
                                        ((IDockable) component).getComponent(), cardinalFlag);
                                painter.paintComponent(layeredPane, dockingArea);
                            }
                        } else {
                            // A non-dockable component is treated as a JComponent. The controller
                            // derives the drop area from the mouse event and cardinalFlag.
                            dockingArea = controller.getDockingArea(e, layeredPane, (JComponent) component, cardinalFlag);
                            painter.paintComponent(layeredPane, dockingArea);
                        }
                    }
                }
            } else { // We move outside the current docking tree area
                // Outside the tree, the floating window appears only for dockables that canUndock
                // accepts. The point is converted back to screen coordinates first.
                if (canUndock(draggedDockable)) {
                    SwingUtilities.convertPointToScreen(location, dockableTree.getComponent());
                    showFloatingWindow(location, null, false);
                    clearCardinalPoints();
                    clearDockingArea();
                }
            }
        } else { // We move inside root pane
            // No tree is under the cursor, so the only possible feedback is the floating window.
            if (canUndock(draggedDockable)) {
                showFloatingWindow(location, null, false);
                clearCardinalPoints();
                clearDockingArea();
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        pressedButtonsCount--;
        // The count is decremented first, so a release while another button is still held cancels
        // the drag just as a popup or non-left release does.
        if (e.isPopupTrigger() || !SwingUtilities.isLeftMouseButton(e) || pressedButtonsCount > 0) {
            clearFloatingWindow();
            clearDockingArea();
            clearCardinalPoints();
            unregisterDraggedDockable();
            draggedDockable = null;
            return;
        }

        // Releases of a multi-click are ignored because mouseClicked already handled them. This
        // also leaves the draggedDockable set there in place.
        if (draggedDockable == null || e.getClickCount() > 1) {
            return;
        }

        Point location = e.getLocationOnScreen();
        // If no tree was tracked during the drag, the tree under the release point is looked up.
        if (dockableTree == null) {
            // We take latest tree when mouse was released
            updateCurrentTree(e);
        }

        // Each undock branch builds a new window. The dockable leaves its tree only when control
        // is not held.
        if (dockableTree == null) { // We released mouse on root pane
            if (canUndock(draggedDockable)) {
                IDockingFrame frame = createDockableWindow();
                // To support ctrl+dragging
                if (!isControlDown) {
                    removeDockableFromTree(draggedDockable, true);
                }
                draggedDockable.render();
                frame.initFrame(draggedDockable);
                frame.setVisible(true);
            }
        } else {
            // Retrieve rectangle where you point mouse cursor on
            SwingUtilities.convertPointFromScreen(location, dockableTree.getComponent());
            // A locked tree cannot be split or merged, so a release over it falls back to
            // undocking.
            if (dockableTree.isLocked()) { // We cannot split or merge docking
                                           // trees that are locked
                if (canUndock(draggedDockable)) {
                    IDockingFrame frame = createDockableWindow();
                    // To support ctrl+dragging
                    if (!isControlDown) {
                        removeDockableFromTree(draggedDockable, true);
                    }
                    draggedDockable.render();
                    frame.initFrame(draggedDockable);
                    frame.setVisible(true);
                }
            } else if (!dockableTree.getComponent().contains(location)) {
                if (canUndock(draggedDockable)) {
                    IDockingFrame frame = createDockableWindow();

                    // To support ctrl+dragging
                    if (!isControlDown) {
                        removeDockableFromTree(draggedDockable, true);
                    }
                    draggedDockable.render();
                    frame.initFrame(draggedDockable);
                    frame.setVisible(true);
                }
            } else { // We released mouse over current docking tree
                // Check if there is any empty docking tree and change empty
                // dockable if so
                if (dockableTree.isEmpty()) {
                    if (!isControlDown) {
                        removeDockableFromTree(draggedDockable, false);
                        draggedDockable.setPosition(Position.LEFT);
                        dockableTree.addDockable(draggedDockable);
                    } else {
                        cloneDockable(draggedDockable, null, dockableTree, Position.LEFT);
                    }
                }

                // We find last dockable
                IDockable lastDockable = null;
                Component component = getComponentUnderMouse(e);
                // When root pane is the only component and
                // there is only one more dockable in tree as well, but not
                // all tree is only one tabbed pane -> prevent changing of
                // docking component sections
                if (component != null && (!dockableTree.getRootComponent().equals(component)
                        || dockableTree.getTreeDockablesCount() <= 1
                        || dockableTree.getRootComponent() instanceof JTabbedPane)) {
                    if (component instanceof IDockable) {
                        lastDockable = (IDockable) component;
                    } else if (component instanceof JTabbedPane) {
                        // For a tabbed pane the target is the dockable whose header sits on the
                        // selected tab.
                        JTabbedPane tabbedPane = (JTabbedPane) component;
                        int selectedIndex = tabbedPane.getSelectedIndex();
                        IDockableHeader header = (IDockableHeader) tabbedPane.getTabComponentAt(selectedIndex);
                        lastDockable = header.getDockable();
                    }

                    // Placement needs a target other than the dragged dockable and a painted drop
                    // area. paintSelf sets dockingArea too, but a release over the dragged
                    // dockable itself fails the equality test.
                    if (lastDockable != null && !lastDockable.equals(draggedDockable) && dockingArea != null) {
                        // The two trees count as the same window when their groups are equal.
                        boolean sameWindow = dockableTree.getGroup()
                                .equals(getCurrentTreeForDockable(draggedDockable).getGroup());
                        if (!isControlDown) {
                            removeDockableFromTree(draggedDockable, !sameWindow, true);
                            if (!sameWindow) {
                                placeDockableToDifferentWindow(dockableTree, draggedDockable, lastDockable,
                                        dockingArea);
                            } else {
                                draggedDockable.setPosition(dockingArea.getPosition());
                                // The dockable is split against the target at the drop side, with
                                // the divider derived from the target and the drop area.
                                dockableTree.placeDockable(lastDockable, draggedDockable,
                                        calculateDividerLocation(lastDockable, dockingArea));
                            }
                        } else {
                            cloneDockable(draggedDockable, lastDockable, dockableTree, dockingArea.getPosition());
                        }
                    }
                } else if (draggedDockable != null && dockingArea != null) {
                    if (!isControlDown) {
                        boolean sameWindow = dockableTree.getGroup()
                                .equals(getCurrentTreeForDockable(draggedDockable).getGroup());
                        removeDockableFromTree(draggedDockable, false);
                        if (!sameWindow) {
                            addDockableToDifferentWindow(dockableTree, draggedDockable, dockingArea);
                        } else {
                            // LEFT or TOP drops get a divider of 0.3, and any other position gets
                            // 0.7; a RIGHT drop, for example, passes 0.7.
                            double dividerLocation = (dockingArea.getPosition() == Position.LEFT || dockingArea.getPosition() == Position.TOP) ? 0.3
                                    : 0.7;
                            dockableTree.addDockable(draggedDockable, dockingArea.getPosition(), dividerLocation);
                        }
                    } else {
                        cloneDockable(draggedDockable, null, dockableTree, dockingArea.getPosition());
                    }
                }

                // Renders the tree after any change made over it.
                dockableTree.render();
            }
        }

        // Cleanup shared by every release that was not cancelled.
        clearFloatingWindow();
        clearDockingArea();
        clearCardinalPoints();
        IHistoryManager historyManager = frameworkFacade.getHistoryManager();
        // Once the stored layout snapshot is cleared, the next double-click in mouseClicked finds
        // none and saves a new one rather than restoring.
        historyManager.clearLayoutSnapshot(dockableTree);
        unregisterDraggedDockable();
        draggedDockable = null;
    }

    /**
     * Paints own background to identify itself when previously docked frame is
     * being dragged.
     * 
     * @param dockable
     *            self dockable reference.
     */
    private void paintSelf(IDockable dockable) {
        // Without a layered pane there is nothing to paint on, and dockingArea is left unchanged.
        if (layeredPane == null) {
            return;
        }

        Rectangle rect = dockable.getComponent().getVisibleRect();
        Point translated = SwingUtilities.convertPoint(dockable.getComponent(), rect.getLocation(), layeredPane);
        // Stores the self area in dockingArea, which mouseReleased tests later.
        dockingArea = new DockingArea(rect.getSize(), translated, Position.CENTER);
        IDockingAreaPainter painter = componentFacade.getDockingAreaPainter();
        painter.paintComponent(layeredPane, dockingArea);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }

        int clickCount = e.getClickCount();
        // A single click does nothing here, because a drag press handles it.
        if (clickCount < 2) {
            return;
        }

        if (dockableTree == null) {
            // We take latest tree under the mouse
            updateCurrentTree(e);
        }

        if (dockableTree == null) {
            return;
        }

        // With one dockable or none there is no layout to toggle.
        if (dockableTree.getAllTreeDockables().size() <= 1) {
            return;
        }

        IDockableHeader header = (IDockableHeader) e.getComponent();
        IDockable dockable = header.getDockable();
        // Stored as draggedDockable. mouseReleased returns early for multi-clicks, so the matching
        // release does not clear it.
        draggedDockable = dockable;

        ISnapshotManager snapshotManager = frameworkFacade.getSnapshotManager();
        IHistoryManager historyManager = frameworkFacade.getHistoryManager();
        // Acts as a toggle. The first double-click saves the layout and shows the tree as tabs on
        // the clicked dockable, and the next one loads the saved layout back.
        if (historyManager.layoutSnapshotExists(dockableTree)) {
            TreeSnapshot snapshot = historyManager.getLayoutSnapshot(dockableTree);
            snapshotManager.loadTreeFromSnapshot(dockableTree, snapshot);
            clearCardinalPoints();
        } else {
            TreeSnapshot snapshot = snapshotManager.saveTreeToSnapshot(dockableTree);
            historyManager.setLayoutSnapshot(dockableTree, snapshot);
            dockableTree.toTabbedPane(dockable);
        }
    }

}
