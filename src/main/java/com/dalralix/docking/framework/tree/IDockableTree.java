package com.dalralix.docking.framework.tree;

import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;

import java.awt.Component;
import java.util.List;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Contract for a docking area that holds dockables in a binary tree of DockableNode, shows it as a
 * Swing panel and reports changes to IChangeListener instances.
 */
public interface IDockableTree {

    void addDockable(IDockable dockable);

    void addDockable(IDockable dockable, Position position, double dividerLocation);

    void placeDockable(IDockable destDockable, IDockable draggedDockable, double dividerLocation);
    /**
     * Same as the three-argument form, with notify choosing whether change listeners are told.
     */
    void placeDockable(IDockable destDockable, IDockable draggedDockable, double dividerLocation, boolean notify);

    void extractDockableFromTab(IDockable dockable, double defaultDivLoc);

    void rearrangeTab(List<IDockable> values, int selectedIndex);

    void removeDockable(IDockable dockable);

    /**
     * notifyChange chooses whether change listeners are told of the removal.
     */
    void removeDockable(IDockable dockable, boolean notifyChange);

    void removeDockables(List<IDockable> dockables);

    IDockable getDockableByUUID(UUID uuid);

    boolean containsDockable(UUID uuid);

    void clear();
    
    /**
     * This method must be invoked as the last call for the tree to render itself. Once render() is
     * executed, further changes in hierarchy are not supported.
     */
    void render();

    JPanel getComponent();

    void toTabbedPane(IDockable dockableToActivate);

    /**
     * Replaces the whole layout with the given tree; the two-argument form lets the caller choose
     * whether listeners are told.
     */
    void setRoot(DockableNode root);

    void setRoot(DockableNode root, boolean notify);

    DockableNode getRoot();

    boolean isEmpty();

    List<IDockable> getAllTreeDockables();

    int getTreeDockablesCount();

    boolean isLocked();

    void setLocked(boolean locked);

    JComponent getRootComponent();

    void addChangeListener(IChangeListener listener);

    void removeChangeListener(IChangeListener listener);

    /**
     * Arranges current tab's dockable element so that all contained dockable views covers same area
     * @param dockable target dockable
     */
    void toTileOrdered(IDockable dockable);

    /**
     * Arranges current tab's dockable element horizontally so that all contained dockable views
     * covers same area
     * @param dockable target dockable
     */
    void toTileHorizontal(IDockable dockable);

    /**
     * Arranges current tab's dockable element vertically so that all contained dockable views covers
     * same area
     * @param dockable target dockable
     */
    void toTileVertical(IDockable dockable);

    /**
     * Returns list of visible dockables for the tab in which specified dockable is sitting
     * @param dockable dockable from which it is necessary to find visible tab dockables
     * @return List of visible dockables for the tabLocated this dockable
     */
    List<IDockable> getCurrentTabDockables(IDockable dockable);

    /**
     * Close all tabs but active one in tree containing specified dockable
     * @param dockable target dockable
     */
    void closeOtherTabs(IDockable dockable);

    /**
     * Close all tabs in tree containing specified dockable
     * @param dockable target dockable
     */
    void closeAllTabs(IDockable dockable);
    
    /**
     * Border used while the tree holds dockables; setEmptyStateBorder and setEmptyStateComponent
     * cover the empty tree.
     */
    void setDefaultBorder(Border defaultBorder);
    
    void setEmptyStateBorder(Border border);

    void setEmptyStateComponent(Component emptyStateComponent);
    
    void setGroup(String group);
    
    String getGroup();
    
    /**
     * Picks which dockable should take focus once the given one closes.
     */
    IDockable getNextFocusableDockableOnClose(IDockable dockable);
    
	/**
	 * Reasign dockable sizes in scope of whole docking framework.
	 */
	void arrangeSize();
	
	/**
	 * Instructs to match dock grid with provided pattern. This method automatically closes all except the first dockable view in each tab.
	 * 
	 * @param mainDockable
	 *            target dockable
	 * @param pattern
	 *            a matrix with the tiling pattern
	 */
	public void tileTo(IDockable mainDockable, boolean[][] pattern);
}
