/*
 * Base mouse handler for dragging dockables between dockable trees. mousePressed records the start
 * point and control key, and mouseDragged ignores moves under five pixels. Past that threshold it
 * finds the unlocked, visible tree under the cursor and paints cardinal drop targets on that
 * tree's layered pane when the tree holds more than one dockable. Drag state such as
 * draggedDockable, dockableTree, layeredPane, floatingWindow and cardinalComponents is shared
 * through protected fields with subclasses, which also override the canExport, canUndock and
 * cloneDockable defaults. A translucent snapshot window follows the cursor, and a temporary loss
 * of its focus tears down the window, the docking area, the cardinal points and the OSX register.
 */
package com.dalralix.docking.framework.dragger;

import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.component.AbstractFloatingWindow;
import com.dalralix.docking.framework.component.IDockingFrame;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.dockingarea.DockingArea;
import com.dalralix.docking.framework.dockingarea.controller.IDockingAreaController;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.facade.IFrameworkFacade;
import com.dalralix.docking.framework.painter.ICardinalDockingAreaPainter;
import com.dalralix.docking.framework.painter.IDockingAreaPainter;
import com.dalralix.docking.framework.storage.history.IHistoryManager;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public abstract class AbstractDockableDragger extends MouseAdapter implements IDockableDragger {
	
	/**
	 * Pane where docking highlights are painted; updateCurrentTree replaces it with the
	 * layered-pane ancestor of the active tree's container.
	 */
	protected JLayeredPane layeredPane = null;
	
	/**
	 * Tree under the cursor as found by the latest updateCurrentTree, or null when no tree
	 * qualifies.
	 */
	protected IDockableTree dockableTree = null;
	
	protected IFrameworkFacade frameworkFacade = null;

	protected IComponentFacade componentFacade = null;
	
	protected IDockable draggedDockable = null;
	
	protected DockingArea dockingArea = null;
	
	protected BufferedImage dockableImage = null;
	
	protected AbstractFloatingWindow floatingWindow = null;

	protected Point floatingWindowLocation = new Point(0, 0);
	
	protected Point mouseCursorLocation = new Point(0, 0);
	
	/**
	 * Panels painted for the cardinal drop positions; getComponentUnderMouse tests them before
	 * walking the tree.
	 */
	protected Map<Position, JPanel> cardinalComponents = null;
	
	/**
	 * Set by getComponentUnderMouse to true only when the cursor is over one of the cardinal
	 * panels.
	 */
	protected boolean cardinalFlag = false;
	
	/**
	 * A value of -1 means no press was recorded; mouseDragged then takes the first drag event as
	 * the start point.
	 */
	protected int draggingStartedAtX = -1;
	
	protected int draggingStartedAtY = -1;

	protected boolean isControlDown = false;
	

	AbstractDockableDragger(IFrameworkFacade frameworkFacade, IComponentFacade componentFacade) {
		this(null, frameworkFacade, componentFacade);
	}
	
	AbstractDockableDragger(JLayeredPane layeredPane, IFrameworkFacade frameworkFacade, IComponentFacade componentFacade) {
		this.layeredPane = layeredPane;
		this.frameworkFacade = frameworkFacade;
		this.componentFacade = componentFacade;
	}

	/**
	 * Captures the tree under the cursor, the press point for the drag threshold, and whether
	 * Control was held.
	 */
	public void mousePressed(MouseEvent e) {
		updateCurrentTree(e);
		draggingStartedAtX = e.getX();
		draggingStartedAtY = e.getY();
		isControlDown = e.isControlDown();
	}
	
	public void mouseDragged(MouseEvent e) {
		// Example: a press at (10,10) and a drag to (13,14) moves 3 and 4 pixels, so it returns; a
		// drag to (16,10) moves 6 horizontally and proceeds.
		if ((draggingStartedAtX > -1) && (draggingStartedAtY > -1)) {
			int movedByX = Math.abs(e.getX() - draggingStartedAtX);
			int movedByY = Math.abs(e.getY() - draggingStartedAtY);
			if ( (movedByX < 5) && (movedByY < 5) )
				return;
		} else {
			draggingStartedAtX = e.getX();
			draggingStartedAtY = e.getY();
			return;
		}
		updateCurrentTree(e);
		if (dockableTree != null) {
			IDockingAreaController dockingAreaController = frameworkFacade.getDockingAreaController();
			ICardinalDockingAreaPainter cardinalDockingAreaPainter = componentFacade.getCardinalDockingAreaPainter();
			// Cardinal targets appear only when the tree has a root and more than one dockable;
			// otherwise they are cleared so stale targets vanish.
			if ((dockableTree.getRootComponent() != null) && (dockableTree.getTreeDockablesCount() > 1)) {
				Map<Position, DockingArea> cardinalPoints = dockingAreaController.getCardinalPoints(layeredPane, dockableTree.getRootComponent());
				cardinalComponents = cardinalDockingAreaPainter.paintComponents(layeredPane, cardinalPoints);
			} else {
				cardinalDockingAreaPainter.clearComponents(layeredPane);
			}
		}
	}
	
	public MouseAdapter getComponent() {
		return this;
	}

	/**
	 * Finds the window under the mouse, then scans the unlocked trees in that window whose
	 * container contains the mouse and whose whole parent chain is visible. The first match is
	 * taken, and a later match replaces it only if its window is active. A candidate rejected by
	 * canExport ends the search with a null tree.
	 */
	protected void updateCurrentTree(MouseEvent e) {
		Window window = DockingFramework.getInstance().getWindowOrderFacade().getWindowUnderMouse();
		//use alternative methods for detected window for OSX case
		if (window == null && System.getProperty("os.name") != null && System.getProperty("os.name").toLowerCase().contains("mac")) {
			Window candidate = DockingFramework.getInstance().getWindowOrderFacade().getTopWindowForPoint(e.getPoint());
			if (candidate != null && candidate.getParent() != null) {
				window = candidate;
			} else {
				candidate = DockingFramework.getInstance().getWindowOrderFacade().getTopWindowForPoint(e.getLocationOnScreen());
				if (candidate != null && candidate.getParent() == null) {
					window = candidate;
				}
			}
		}
		// Reset before the search, so a missing window or no match leaves the tree null.
		dockableTree = null;
		if (window == null) {
			return;
		}
		List<IDockableTree> dockableTrees = frameworkFacade.getDockableTrees();
		Container activeContainer = null;
		for (IDockableTree tree : dockableTrees) {
			if (tree.isLocked()) {
				continue;
			}
			Window treeAncestor = SwingUtilities.getWindowAncestor(tree.getComponent());
			if (window.equals(treeAncestor)) {
				Point mouseLocation = e.getLocationOnScreen();
				Container container = tree.getComponent();
				// Converts the screen point in place into the container's coordinates, which
				// contains expects.
				SwingUtilities.convertPointFromScreen(mouseLocation, container);
				if (container.contains(mouseLocation) && isContainerVisible(container) && 
						((activeContainer == null) || (SwingUtilities.getWindowAncestor(container).isActive()) )
					) {
					if (canExport(draggedDockable, tree)) {
						dockableTree = tree;
						activeContainer = container;
					} else {
						dockableTree = null;
						return;
					}
				}
			}
		}
		if (activeContainer != null) {
			// The painting pane follows the active container; a container with no layered-pane
			// ancestor throws.
			layeredPane = (JLayeredPane)SwingUtilities.getAncestorOfClass(JLayeredPane.class, activeContainer);
			if (layeredPane == null) {
		    	throw new IllegalArgumentException("Layered Pane shouldn't be null");
		    }
		}
	}
	
	/**
	 * Default allows every tree; subclasses may restrict where a dockable can be dropped.
	 */
	protected boolean canExport(IDockable draggedDockable, IDockableTree dockableTree) {
		return true;
	}

	/**
	 * Walks up through the parents, and any invisible ancestor makes the container count as
	 * hidden; a null argument throws.
	 */
	protected boolean isContainerVisible(Container container) {
		if (container == null) {
			throw new IllegalStateException("null Container can't be visible");
		}
		while (container != null) {
			if (container.isVisible() == false) {
				return false;
			}
			container = container.getParent();
		}
		return true;
	}
	
	protected void removeDockableFromTree(IDockable dockable, boolean toFireTreeModificationListener) {
		removeDockableFromTree(dockable,  toFireTreeModificationListener, true);
	}
	/**
	 * Removes the dockable from the first tree that contains it. The modification listener fires
	 * when requested or when diffTreesAndGroups reports that this tree and the current target
	 * differ. That tree's layout snapshot is cleared, and it is rendered only if toRender is set.
	 */
	protected void removeDockableFromTree(IDockable dockable, boolean toFireTreeModificationListener, boolean toRender) {
		List<IDockableTree> trees = frameworkFacade.getDockableTrees();
		for (IDockableTree tree : trees) {
			if (tree.getAllTreeDockables().contains(dockable)) {
				boolean diffTreesAndGroups = diffTreesAndGroups(tree, dockableTree); 
				tree.removeDockable(dockable, 
					diffTreesAndGroups || toFireTreeModificationListener
				);
				IHistoryManager historyManager = frameworkFacade.getHistoryManager();
				historyManager.clearLayoutSnapshot(tree);
				if (toRender) {
					tree.render();
				}
				break;
			}
		}
	}
	
	/**
	 * Both null gives false and exactly one null gives true. When both are set, it is true only if
	 * the trees differ and both have non-null, unequal groups; two different trees with a null
	 * group give false.
	 */
	private boolean diffTreesAndGroups(IDockableTree tree1, IDockableTree tree2) {
		if (tree1 == null && tree2 == null) {
			return false;
		}
		if (tree1 != null && tree2 != null) {
			return (
					(!tree1.equals(tree2))
				) && 
				(tree1.getGroup() != null && tree2.getGroup() != null) &&
				(!tree1.getGroup().equals(tree2.getGroup()));
		}
		return true;
	}
	
	/**
	 * Returns the first tree that contains the dockable, or null if none does.
	 */
	protected IDockableTree getCurrentTreeForDockable(IDockable dockable) {
		List<IDockableTree> trees = frameworkFacade.getDockableTrees();
		for (IDockableTree tree : trees) {
			if (tree.getAllTreeDockables().contains(dockable)) {
				return tree;
			}
		}
		return null;
	}

	/**
	 * Clears the cardinal panels on every tree's layered pane, not just the current one, so panels
	 * painted while crossing several trees are all removed.
	 */
	protected void clearCardinalPoints() {
		List<IDockableTree> trees = frameworkFacade.getDockableTrees();
		for (IDockableTree tree : trees) {
			JLayeredPane treeLayeredPane = (JLayeredPane)SwingUtilities.getAncestorOfClass(JLayeredPane.class,  tree.getComponent());
			if (treeLayeredPane != null) {
				componentFacade.getCardinalDockingAreaPainter().clearComponents(treeLayeredPane);
			}
		}
	}

	/**
	 * Disposes the window and drops the snapshot; repeated calls do nothing.
	 */
	protected void clearFloatingWindow() {
		if (floatingWindow != null) {
			floatingWindow.dispose();
			floatingWindow = null;
			dockableImage = null;
		}
	}

	/**
	 * Hides the window but keeps the instance, so showFloatingWindow can reuse it.
	 */
	protected void hideFloatingWindow() {
		if (floatingWindow != null) {
			floatingWindow.setVisible(false);
		}
	}

	/**
	 * Does nothing before initFloatingWindow has created the window.
	 */
	protected void showFloatingWindow(Point mouseLocation, Container container, boolean tabbedDockable) {
		if (floatingWindow == null) {
			return;
		}
		// For a tabbed dockable the window is centred horizontally on the cursor, with the
		// header's middle on it; width 200, header 20 and mouse (500,300) give (400,290).
		// Otherwise the window sits one pixel down and right of the cursor.
		if (tabbedDockable) {
			int headerHeight = draggedDockable.getHeader().getComponent().getHeight();
			floatingWindowLocation.x = mouseLocation.x - floatingWindow.getWidth() / 2;
			floatingWindowLocation.y = mouseLocation.y - headerHeight / 2;
		} else {
			floatingWindowLocation.x = mouseLocation.x + 1;
			floatingWindowLocation.y = mouseLocation.y + 1;
		}
		floatingWindow.setLocation(floatingWindowLocation);
    if (!floatingWindow.isVisible()) {
      floatingWindow.setVisible(true);
    }
	}
	
	/**
	 * Paints the component into an ARGB snapshot at least 1x1, so a zero-sized component still
	 * yields a valid image. The new floating window is sized to the component and shows the
	 * snapshot through a panel. Key events go to the shared suppress listener, and opacity is set
	 * to 0.7 where supported.
	 */
	protected void initFloatingWindow(Component component) {
		dockableImage = new BufferedImage(
			Math.max(1, component.getWidth()), 
			Math.max(1, component.getHeight()), 
			BufferedImage.TYPE_INT_ARGB
		);
		Graphics graphics = dockableImage.getGraphics();
		component.paint(graphics);
		graphics.dispose();
		JPanel imagePanel = new JPanel() {
			public void paint(Graphics g) {
		        Graphics2D g2d = (Graphics2D) g.create();
		        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		        g2d.drawImage(dockableImage, 0, 0, null);  
		        g2d.dispose();  
		    } 
		};
		floatingWindow = componentFacade.createFloatingWindow();
		floatingWindow.setSize(new Dimension(component.getWidth(), component.getHeight()));
		floatingWindow.getContentPane().add(imagePanel, BorderLayout.CENTER);
		SuppressKeyEventsListener suppressKeyEventsListener = frameworkFacade.getSuppressKeyEventsListener();
		floatingWindow.addKeyListener(suppressKeyEventsListener);
		floatingWindow.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Only a temporary focus loss aborts the drag; a permanent loss leaves the drag
				// state as it is.
				if (e.isTemporary()) {
					clearFloatingWindow();
					clearDockingArea();
					clearCardinalPoints();
					unregisterDraggedDockable();
					draggedDockable = null;
				}
			}
		});
		 
		setWindowOpacity(floatingWindow, 0.7f);
	}
	
	/**
	 * Needs initFloatingWindow first, since the new frame copies the floating window's size and
	 * location; the frame is then added to the window order facade.
	 */
	protected IDockingFrame createDockableWindow() {
		IDockingFrame dockableWindow = componentFacade.createDockingFrame();
		dockableWindow.setSize(floatingWindow.getSize());
		dockableWindow.setLocation(floatingWindow.getLocation());
		DockingFramework.getInstance().getWindowOrderFacade().add(dockableWindow.getFrame());
		return dockableWindow;
	}
	
	/**
	 * Requires a non-null dockableTree; converts the screen location to tree-container coordinates
	 * before descending.
	 */
	protected Component getComponentUnderMouse(MouseEvent mouseEvent) {
		Point mouseLocation = mouseEvent.getLocationOnScreen();
		Container container = dockableTree.getComponent();
		SwingUtilities.convertPointFromScreen(mouseLocation, container);
		return getComponentUnderMouse(container, mouseLocation);
	}

	/**
	 * Clears the highlight only when a layered pane is known; dockingArea stays as it is
	 * otherwise.
	 */
	protected void clearDockingArea() {
		if (layeredPane != null) {
			IDockingAreaPainter dockingAreaPainter = componentFacade.getDockingAreaPainter();
			dockingAreaPainter.clearComponent(layeredPane);
			dockingArea = null;
		}
	}

	/**
	 * Divides the docking area's size by the dockable's size along the area's axis; LEFT and TOP
	 * use the ratio, and other positions use one minus it. Example: with a vertical area of height
	 * 60 over a dockable of height 200, TOP gives 0.3 and BOTTOM gives 0.7.
	 */
	protected double calculateDividerLocation(IDockable dockableUnderMouse, DockingArea dockingArea) {
		double proportionalLocation;
		int dockableAreaSize;
		int dockableSize;
		if (dockingArea.getPosition().isVertical()) {
			dockableAreaSize = (int)dockingArea.getSize().getHeight();
			dockableSize = (int)dockableUnderMouse.getComponent().getSize().getHeight();
		} else {
			dockableAreaSize = (int)dockingArea.getSize().getWidth();
			dockableSize = (int)dockableUnderMouse.getComponent().getSize().getWidth();
		}
		if (dockingArea.getPosition().equals(Position.LEFT) || dockingArea.getPosition().equals(Position.TOP)) {
			proportionalLocation = (double)dockableAreaSize / dockableSize; 
		} else {
			proportionalLocation = 1d - (double)dockableAreaSize / dockableSize;
		}
		return proportionalLocation;
	}
	
	/**
	 * Opacity is applied only when the default screen supports translucent windows; otherwise the
	 * window stays opaque.
	 */
	protected void setWindowOpacity(AbstractFloatingWindow floatingWindow, float opacity) {
		GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		final GraphicsDevice defaultScreenDevice = localGraphicsEnvironment.getDefaultScreenDevice();
		if (defaultScreenDevice.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT)) {
			floatingWindow.setOpacity(opacity);
		}		
	}
	
	/**
	 * Cardinal panels win first and return the tree root with cardinalFlag set. A JTabbedPane is
	 * returned as is, and a split pane checks its left child and then its right. Other containers
	 * take the last child containing the point. The search recurses until it hits an IDockable and
	 * returns null when nothing contains the point.
	 */
	private Component getComponentUnderMouse(Container container, Point mouseLocation) {
		Component ret = null;
		Point pointInChild = null;
		if (cardinalComponents != null) {
			for (JPanel cardinalComponent : cardinalComponents.values()) {
				pointInChild = SwingUtilities.convertPoint(container, mouseLocation, cardinalComponent);
				if (cardinalComponent.contains(pointInChild)) {
					cardinalFlag = true;
					return dockableTree.getRootComponent();
				}
			}
		}
		cardinalFlag = false;
		if (container instanceof JTabbedPane) {
			return container;
		}
		if (container instanceof JSplitPane) {
			Component leftChild = ((JSplitPane)container).getLeftComponent();
			if (leftChild != null) {
				pointInChild = SwingUtilities.convertPoint(container, mouseLocation, leftChild);
				if (leftChild.contains(pointInChild)) {
					ret = leftChild;
				} else {
					// The right child is checked only when a left child exists and does not
					// contain the point.
					Component rightChild = ((JSplitPane)container).getRightComponent();
					if (rightChild != null) {
						pointInChild = SwingUtilities.convertPoint(container, mouseLocation, rightChild);
						if (rightChild.contains(pointInChild)) {
							ret = rightChild;
						}
					}
				}
			}
		} else {
			int componentCount = container.getComponentCount();
			// The last child containing the point is kept, so later children take precedence over
			// earlier overlapping ones.
			for(int i = 0; i < componentCount; i++) {
				Component child = container.getComponent(i);
				Point point = SwingUtilities.convertPoint(container, mouseLocation, child);
				if (child.contains(point)) {
					ret = child;
					pointInChild = point;
				}
			}
		}
		if (ret != null) {
			if (ret instanceof IDockable) {
				return ret;
			}
			// A hit that is not an IDockable is cast to Container and searched with the point in
			// its own coordinates.
			return getComponentUnderMouse((Container) ret, pointInChild);
		}
		return null;
	}

	/**
	 * Stores the header component in the static OSX register, and only when both the dockable and
	 * its header exist.
	 */
	protected void registerDraggedDockable() {
		if (draggedDockable != null && draggedDockable.getHeader() != null) {
			DraggedDockableRegisterOSX.register(draggedDockable.getHeader().getComponent());
		}
	}

	protected void unregisterDraggedDockable() {
		DraggedDockableRegisterOSX.unregister();
	}
	
	/**
	 * Adds dockable to different docking tree in corresponding position.
	 * @param dockingArea target docking area
	 */
	protected void addDockableToDifferentWindow(IDockableTree dockableTree, IDockable draggedDockable, DockingArea dockingArea) {
		 // Uses a fixed split: 0.3 for LEFT or TOP and 0.7 for any other position.
		 double dividerLocation = 
	        (dockingArea.getPosition() != Position.LEFT) && (dockingArea.getPosition() != Position.TOP) ?   
	        	0.7 : 0.3;

		dockableTree.addDockable(draggedDockable,
			dockingArea.getPosition(),
			dividerLocation
		);
	}

	/**
	 * Places dockable to different docking tree in corresponding position.
	 * @param dockingArea target docking area
	 */
	protected void placeDockableToDifferentWindow(IDockableTree dockableTree, IDockable draggedDockable, IDockable dockableUnderMouse, DockingArea dockingArea) {
		// The split proportion comes from the docking area's size relative to the dockable under
		// the mouse.
		dockableTree.placeDockable(dockableUnderMouse, draggedDockable, 
			calculateDividerLocation(dockableUnderMouse, dockingArea));
	}
	
	/**
	 * Default only reports to standard error that cloning is not supported and changes nothing.
	 */
	protected void cloneDockable(IDockable dockable, IDockable dockableUnderMouse, IDockableTree tree, Position position) {
		System.err.println("Clone is not supported");
	}
	
	/**
	 * Default allows every dockable to be undocked.
	 */
	protected boolean canUndock(IDockable dockable) {
		return true;
	}

}
