/*
 * Turns mouse gestures on a tabbed pane's tabs into docking actions. A press on the selected tab
 * paints that tab's header and content into images and builds a floating preview from them. Each
 * drag step then picks a drop area: a tab, the whole empty tree, a region given by the
 * docking-area controller, or a floating window outside the tree. Release reorders tabs, docks or
 * clones the dockable, or opens it in a new window. A double click switches between the split
 * layout and one tabbed pane. The handlers share the inherited draggedDockable, dockingArea and
 * dockableTree, and drag and release do nothing until a press has set draggedDockable.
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
import com.dalralix.docking.framework.tree.IDockableTree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class TabDockableDragger extends AbstractDockableDragger {

  /**
   * The tab strip this dragger listens to; every tab component in it is cast to IDockableHeader.
   */
  protected JTabbedPane tabbedPane;
  /**
   * Index of the selected tab at press time; release compares the drop tab with it to tell a
   * reorder from a drop back onto the same tab.
   */
  protected int draggedDockableIndex;
  /**
   * Set on each qualifying press to whether a tree is known, and cleared after a completed
   * release; drag and release only act while it is true.
   */
  protected boolean headerClicked = true;

  public TabDockableDragger(JTabbedPane tabbedPane, IFrameworkFacade frameworkFacade, IComponentFacade componentFacade) {
    super(frameworkFacade, componentFacade);
    this.tabbedPane = tabbedPane;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    int clickCount = e.getClickCount();
    boolean isPopupTrigger = e.isPopupTrigger();
    // Only a plain left press that lands on a tab starts a drag; any other press tears down
    // preview, drop area and registration.
    if (!isPopupTrigger && SwingUtilities.isLeftMouseButton(e) && tabbedPane.indexAtLocation(e.getX(), e.getY()) != -1) {
      // A repeated press while a drag is already pending goes to the double-click toggle instead
      // of starting a new drag.
      if (clickCount > 1 && draggedDockable != null) {
        mouseClicked(e);
        return;
      }

      super.mousePressed(e);

      // The superclass press handler runs first, so this test sees the tree it leaves in
      // dockableTree; with no tree, nothing is captured.
      headerClicked = dockableTree != null;

      if (!headerClicked) {
        return;
      }

      int selectedIndex = tabbedPane.getSelectedIndex();

      // The preview is built only when the pressed tab is also the selected one, because the
      // content captured is that of the selected index.
      if (selectedIndex != -1 && tabbedPane.indexAtLocation(e.getX(), e.getY()) != -1 &&
          selectedIndex == tabbedPane.indexAtLocation(e.getX(), e.getY())) {

        IDockableHeader tabHeader = (IDockableHeader) tabbedPane.getTabComponentAt(selectedIndex);

        Point location = e.getLocationOnScreen();

        // Stores the press point relative to the header so the preview can keep the grab offset
        // while it follows the mouse.
        SwingUtilities.convertPointFromScreen(location, tabHeader.getComponent());

        mouseCursorLocation = location;

        draggedDockable = tabHeader.getDockable();

        draggedDockableIndex = selectedIndex;

        JPanel headerComponent = tabHeader.getComponent();

        Component contentComponent = tabbedPane.getComponentAt(selectedIndex);

        // BufferedImage rejects zero width or height, so each side is clamped to at least 1 for
        // components not yet laid out.
        final BufferedImage headerImage = new BufferedImage(
            Math.max(1, headerComponent.getWidth()), Math.max(1, headerComponent.getHeight()), BufferedImage.TYPE_INT_ARGB);

        final BufferedImage contentImage = new BufferedImage(
            Math.max(1, contentComponent.getWidth()), Math.max(contentComponent.getHeight(), 1), BufferedImage.TYPE_INT_ARGB);

        Graphics headerGraphics = headerImage.getGraphics();
        headerComponent.paint(headerGraphics);
        headerGraphics.dispose();

        Graphics contentGraphics = contentImage.getGraphics();
        contentComponent.paint(contentGraphics);
        contentGraphics.dispose();

        // Paints the captured header image instead of live children, so the preview stays fixed
        // while the real tab changes during the drag.
        JPanel headerImagePanel = new JPanel() {
          @Override
          public void paint(Graphics g) {
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.drawImage(headerImage, 0, 0, null);

            g2d.dispose();
          }
        };

        headerImagePanel.setOpaque(false);
        headerImagePanel.setSize(headerComponent.getSize());

        JPanel contentImagePanel = new JPanel() {
          @Override
          public void paint(Graphics g) {
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.drawImage(contentImage, 0, 0, null);

            g2d.dispose();
          }
        };

        contentImagePanel.setOpaque(false);
        contentImagePanel.setSize(contentComponent.getSize());
        contentImagePanel.setLocation(0, headerComponent.getHeight());

        JPanel headerContentPanel = new JPanel();
        headerContentPanel.setOpaque(false);
        headerContentPanel.setLayout(new BorderLayout());
        // The header image sits at EAST with glue in CENTER, so the captured tab is drawn at the
        // right end of a row as wide as the content.
        headerContentPanel.add(headerImagePanel, BorderLayout.EAST);
        headerContentPanel.add(Box.createHorizontalGlue(), BorderLayout.CENTER);
        headerContentPanel.setSize(new Dimension(contentComponent.getWidth(), headerComponent.getHeight()));

        JPanel contentPanel = new JPanel();
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(headerContentPanel, BorderLayout.NORTH);
        contentPanel.add(contentImagePanel, BorderLayout.CENTER);
        // Total preview height is content plus header; for example a 40 pixel header over a 300 by
        // 200 content gives a 300 by 240 panel.
        contentPanel.setSize(contentComponent.getWidth(), contentComponent.getHeight() + headerComponent.getHeight());

        initFloatingWindow(contentPanel);

        registerDraggedDockable();
      }

    } else {
      clearFloatingWindow();
      clearDockingArea();
      clearCardinalPoints();
      unregisterDraggedDockable();
      draggedDockable = null;
    }
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    if (SwingUtilities.isLeftMouseButton(e) && headerClicked && draggedDockable != null) {
      super.mouseDragged(e);

      IDockingAreaController dockingAreaController = frameworkFacade.getDockingAreaController();
      IDockingAreaPainter dockingAreaPainter = componentFacade.getDockingAreaPainter();

      // Index of the tab under the pointer, or -1 when the pointer is off the tab strip.
      int tabIndex = tabbedPane.indexAtLocation(e.getX(), e.getY());

      if (dockableTree != null) {
        if (tabIndex != -1) {
          Rectangle tabBounds = tabbedPane.getUI().getTabBounds(tabbedPane, tabIndex);
          Dimension tabBoundsSize = tabBounds.getSize();
          // Extends the tab bounds by one pixel in height for the highlighted area, which sits in
          // layeredPane coordinates at the tabbed pane's location plus the tab offset.
          Dimension dockingAreaSize = new Dimension(tabBoundsSize.width, tabBoundsSize.height + 1);

          Point tabBoundsLocation = tabBounds.getLocation();

          Point tabbedPaneLocation = tabbedPane.getLocationOnScreen();
          SwingUtilities.convertPointFromScreen(tabbedPaneLocation, layeredPane);

          Point dockingAreaLocation =
              new Point(tabbedPaneLocation.x + tabBoundsLocation.x, tabbedPaneLocation.y + tabBoundsLocation.y);

          hideFloatingWindow();

          dockingArea = new DockingArea(dockingAreaSize, dockingAreaLocation, Position.CENTER);
        } else {

          Point mouseLocation = e.getLocationOnScreen();
          // mouseLocation is reused below: inside the tree it picks the drop area, outside it is
          // converted back to the screen to place the floating window.
          SwingUtilities.convertPointFromScreen(mouseLocation, dockableTree.getComponent());

          if (dockableTree.getComponent().contains(mouseLocation)) {
            hideFloatingWindow();

            // An empty tree takes the drop over its whole visible area as CENTER, so no cardinal
            // points are needed.
            if (dockableTree.isEmpty()) {
              clearCardinalPoints();
              clearDockingArea();
              Rectangle rectangle = dockableTree.getComponent().getVisibleRect();
              Point location = SwingUtilities.convertPoint(dockableTree.getComponent(), rectangle.getLocation(), layeredPane);
              dockingArea = new DockingArea(rectangle.getSize(), location, Position.CENTER);
            } else {
              if (!dockableTree.isLocked()) {
                Component component = getComponentUnderMouse(e);

                if (component != null) {
                  // When the pane under the mouse is the one being dragged from and holds only
                  // this tab, its whole area is highlighted instead of asking the controller for a
                  // split region.
                  if (component instanceof JTabbedPane &&
                      component.equals(e.getComponent()) && ((JTabbedPane) component).getTabCount() == 1) {

                    paintSelf((JTabbedPane) component);
                  } else {
                    dockingArea = dockingAreaController.getDockingArea(e, layeredPane, (JComponent) component, cardinalFlag);
                  }
                }
              }
            }
          } else {
            // Leaving the tree area shows the floating preview, but only if the dockable may be
            // undocked; the drop highlight is cleared in that case.
            if (canUndock(draggedDockable)) {
              SwingUtilities.convertPointToScreen(mouseLocation, dockableTree.getComponent());
              showFloatingWindow(mouseLocation, dockableTree.getComponent(), true);
              clearCardinalPoints();
              clearDockingArea();
            }
          }
        }
      } else {
        if (canUndock(draggedDockable)) {
          showFloatingWindow(e.getLocationOnScreen(), null, false);
          clearCardinalPoints();
          clearDockingArea();
        }
      }

      // Repaints whatever area this step picked; dockingArea keeps its previous value when no
      // branch set a new one.
      if (dockingArea != null) {
        dockingAreaPainter.paintComponent(layeredPane, dockingArea);
      }
    }
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if (!e.isPopupTrigger() && SwingUtilities.isLeftMouseButton(e) && headerClicked) {
      // Returns without cleanup, so a release with no pending drag leaves headerClicked unchanged.
      if (draggedDockable == null) {
        return;
      }

      int tabIndex;

      if (dockableTree == null) {
        // A release can arrive with no tree known from the press, so the tree is looked up from
        // the event before the drop is judged.
        updateCurrentTree(e);
      }

      tabIndex = tabbedPane.indexAtLocation(e.getX(), e.getY());

      if (tabIndex != -1 && dockableTree != null) {
        // A release on the same tab it started from only clears the drag state and leaves the
        // order as it is.
        if (tabIndex == draggedDockableIndex) {
          clearDockingArea();
          clearCardinalPoints();
          unregisterDraggedDockable();
          draggedDockable = null;
          return;
        }

        if (draggedDockable == null) {
          System.out.println("WARNING!!! DRAGGED DOCKABLE IS NULL");
          return;
        }

        // Rebuild the tab order with the dragged dockable moved to the drop index
        int tabCount = tabbedPane.getTabCount();
        List<IDockable> tabbedValues = new ArrayList<IDockable>(tabCount);
        for (int i = 0; i < tabCount; i++) {
          IDockableHeader header = (IDockableHeader) tabbedPane.getTabComponentAt(i);
          IDockable dockable = header.getDockable();
          // The dragged dockable is inserted before the drop tab when moving left and after it
          // when moving right, and skipped at its old place. With tabs A B C D, dragging B (index
          // 1) to 3 gives A C D B, and dragging C (index 2) to 0 gives C A B D.
          if (tabIndex == i && tabIndex < draggedDockableIndex) {
            tabbedValues.add(draggedDockable);
          }

          if (!dockable.equals(draggedDockable)) {
            tabbedValues.add(header.getDockable());
          }

          if (tabIndex == i && tabIndex > draggedDockableIndex) {
            tabbedValues.add(draggedDockable);
          }
        }

        dockableTree.rearrangeTab(tabbedValues, tabIndex);

        dockableTree.render();
      } else if (dockableTree != null) {
        Point mouseLocation = e.getLocationOnScreen();
        SwingUtilities.convertPointFromScreen(mouseLocation, dockableTree.getComponent());

        if (dockableTree.getComponent().contains(mouseLocation)) {
          IDockable dockableUnderMouse = null;

          Component component = getComponentUnderMouse(e);

          // The drop target is used unless it is the tree's root while the tree holds more than
          // one dockable and that root is not a tabbed pane; in that case the edge branch below
          // adds the dockable at the drop position.
          if (component != null &&
              ((!dockableTree.getRootComponent().equals(component)) ||
                  dockableTree.getTreeDockablesCount() <= 1 ||
                  (dockableTree.getRootComponent() instanceof JTabbedPane))) {

            if (component instanceof IDockable) {
              dockableUnderMouse = (IDockable) component;
            } else if (component instanceof JTabbedPane) {
              JTabbedPane tabbedPane = (JTabbedPane) component;
              int selectedIndex = tabbedPane.getSelectedIndex();
              // For a tabbed pane, the target dockable is the one on its selected tab.
              IDockableHeader header = (IDockableHeader) tabbedPane.getTabComponentAt(selectedIndex);
              dockableUnderMouse = header.getDockable();
            }

            if (dockableUnderMouse != null) {
              if (draggedDockable != null && dockingArea != null) {
                draggedDockable.setPosition(dockingArea.getPosition());

                // Dropping a dockable on itself takes it out of its tab group with an even 0.5
                // split.
                if (draggedDockable.equals(dockableUnderMouse)) {
                  dockableTree.extractDockableFromTab(draggedDockable, 0.5);
                } else {
                  // With Control held, the dockable is cloned next to the target and the source
                  // stays where it is.
                  if (!isControlDown) {
                    boolean sameWindow =
                        dockableTree.getGroup().equals(getCurrentTreeForDockable(draggedDockable).getGroup());
                    if (sameWindow) {
                      IDockableTree dockableTreeDragged = getCurrentTreeForDockable(draggedDockable);
                      removeDockableFromTree(draggedDockable, !sameWindow, !dockableTree.equals(dockableTreeDragged));
                      dockableTree.placeDockable(dockableUnderMouse, draggedDockable,
                          calculateDividerLocation(dockableUnderMouse, dockingArea));
                    } else {
                      removeDockableFromTree(draggedDockable, !sameWindow, true);
                      placeDockableToDifferentWindow(dockableTree, draggedDockable, dockableUnderMouse, dockingArea);
                    }
                  } else {
                    cloneDockable(draggedDockable, dockableUnderMouse, dockableTree, dockingArea.getPosition());
                  }
                }
              }
            }
          } else {
            if (draggedDockable != null && dockingArea != null) {
              boolean sameWindow = dockableTree.getGroup().equals(getCurrentTreeForDockable(draggedDockable).getGroup());

              if (!isControlDown) {
                removeDockableFromTree(draggedDockable, !sameWindow);

                if (sameWindow) {
                  double dividerLocation;
                  // The new dockable takes 30 percent when added on the LEFT or TOP side and the
                  // divider goes to 0.7 for any other position, so the existing layout keeps most
                  // of the space.
                  if (dockingArea.getPosition() == Position.LEFT || dockingArea.getPosition() == Position.TOP) {
                    dividerLocation = 0.3;
                  } else {
                    dividerLocation = 0.7;
                  }
                  dockableTree.addDockable(draggedDockable, dockingArea.getPosition(), dividerLocation);
                } else {
                  addDockableToDifferentWindow(dockableTree, draggedDockable, dockingArea);
                }
              } else {
                cloneDockable(draggedDockable, null, dockableTree, dockingArea.getPosition());
              }
            }
          }
        } else {
          // A release outside the tree opens the dockable in a new docking window if it may be
          // undocked; with Control held it is not removed from its tree first.
          if (canUndock(draggedDockable)) {
            IDockingFrame dockableWindow = createDockableWindow();

            if (!isControlDown) {
              removeDockableFromTree(draggedDockable, true);
            }

            // The dockable is rendered before the new window is initialised with it.
            draggedDockable.render();

            dockableWindow.initFrame(draggedDockable);

            dockableWindow.setVisible(true);
          }
        }

        // The target tree is rendered again after every drop inside it as well as after an undock.
        dockableTree.render();
      } else {
        if (canUndock(draggedDockable)) {
          IDockingFrame dockableWindow = createDockableWindow();

          if (!isControlDown) {
            removeDockableFromTree(draggedDockable, true);
          }

          draggedDockable.render();

          dockableWindow.initFrame(draggedDockable);

          dockableWindow.setVisible(true);
        }
      }

      clearFloatingWindow();
      clearDockingArea();
      clearCardinalPoints();

      IHistoryManager historyManager = frameworkFacade.getHistoryManager();
      // Drops the saved split layout for this tree, so the next double click collapses the new
      // layout instead of restoring an older one.
      historyManager.clearLayoutSnapshot(dockableTree);

      unregisterDraggedDockable();

      draggedDockable = null;
      // Cleared so that a drag following this release does nothing until a new press sets it
      // again.
      headerClicked = false;
    } else {
      clearFloatingWindow();
      clearDockingArea();
      clearCardinalPoints();
      unregisterDraggedDockable();
      draggedDockable = null;
    }
  }

  @Override
  public void mouseClicked(MouseEvent e) {

    // Needs a left double click on a tab; the tree is looked up from the event when no press has
    // set it.
    if (e.getClickCount() >= 2 && SwingUtilities.isLeftMouseButton(e) && tabbedPane.indexAtLocation(e.getX(), e.getY()) != -1) {
      if (dockableTree == null) {
        updateCurrentTree(e);
      }

      if (dockableTree != null) {

        int selectedIndex = tabbedPane.getSelectedIndex();

        if (selectedIndex != -1) {
          IDockableHeader tabHeader = (IDockableHeader) tabbedPane.getTabComponentAt(selectedIndex);
          draggedDockable = tabHeader.getDockable();

          ISnapshotManager snapshotManager = frameworkFacade.getSnapshotManager();
          IHistoryManager historyManager = frameworkFacade.getHistoryManager();

          // Double click toggles between the saved split layout and a single tabbed pane
          if (historyManager.layoutSnapshotExists(dockableTree)) {
            TreeSnapshot latestSnapshot = historyManager.getLayoutSnapshot(dockableTree);
            snapshotManager.loadTreeFromSnapshot(dockableTree, latestSnapshot);
            historyManager.clearLayoutSnapshot(dockableTree);
            clearCardinalPoints();
          } else if (dockableTree.getRoot().getLeft() != null || dockableTree.getRoot().getRight() != null) {
            TreeSnapshot treeSnapshot = snapshotManager.saveTreeToSnapshot(dockableTree);
            historyManager.setLayoutSnapshot(dockableTree, treeSnapshot);
            dockableTree.toTabbedPane(draggedDockable);
          }
        }
      }
    }
  }

  @Override
  protected void registerDraggedDockable() {
    // Registers the tabbed pane, not the dockable, as the drag source for the platform helper.
    DraggedDockableRegisterOSX.register(tabbedPane);
  }

  /**
   * Highlights the whole visible area of the given pane as a CENTER drop; it does nothing until a
   * layered pane is available.
   */
  protected void paintSelf(JTabbedPane jTabbedPane) {
    if (layeredPane == null) {
      return;
    }

    Rectangle rectangle = jTabbedPane.getVisibleRect();
    // Shrinks the visible rectangle by one pixel in width and height before converting its origin
    // to layeredPane coordinates.
    rectangle.setBounds(rectangle.x, rectangle.y, (int) rectangle.getWidth() - 1, (int) rectangle.getHeight() - 1);
    Point location = SwingUtilities.convertPoint(jTabbedPane, rectangle.getLocation(), layeredPane);
    dockingArea = new DockingArea(rectangle.getSize(), location, Position.CENTER);
  }
}
