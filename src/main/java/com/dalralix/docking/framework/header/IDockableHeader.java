/*
 * Contract for a dockable's header component: its title, owning dockable, ordered action list,
 * drag and double-click wiring, popup menus for the tabbed and docked states, and requested
 * visibility. getComponent returns the Swing panel to place in a layout. In the shown
 * implementation, title changes apply at once, while action changes take effect only when render
 * rebuilds the panel.
 */
package com.dalralix.docking.framework.header;

import com.dalralix.docking.framework.action.IDockableAction;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dragger.IDockableDragger;

import java.util.List;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public interface IDockableHeader {

    String getTitle();

    IDockable getDockable();

    void setTitle(String title);

    void setDockable(IDockable dockable);

    void render();

    JPanel getComponent();

    void setDockableDragger(IDockableDragger dockableDragger);

    void removeDockableDragger();

    void addDoubleClickListener(IDockableAction action);

    void removeDoubleClickListener();

    void addAction(IDockableAction action);

    void removeAction(IDockableAction action);

    void removeActionByID(String actionID);

    void removeFloatingWindowActions();

    List< IDockableAction > getActions();

    void setActions(List<IDockableAction> actions);

    void clearActions();

    void setTitleAlign(int align);

    void setTabbedPopupMenu(JPopupMenu popupMenu);

    JPopupMenu getTabbedPopupMenu();

    void setDockedPopupMenu(JPopupMenu popupMenu);

    JPopupMenu getDockedPopupMenu();

    void doRenameAction();

    int getTitleTabWidth();


    /**
     * slowly requests animation; the shown implementation animates only when its own animation
     * flag is also on.
     */
    void setHeaderVisible(boolean show);
    void setHeaderVisible(boolean show, boolean slowly);

    boolean isHeaderVisible();
}
