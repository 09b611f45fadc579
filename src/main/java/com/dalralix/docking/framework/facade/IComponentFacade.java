package com.dalralix.docking.framework.facade;

import com.dalralix.docking.framework.action.IDockableAction;
import com.dalralix.docking.framework.component.AbstractFloatingWindow;
import com.dalralix.docking.framework.component.AbstractSplitPane;
import com.dalralix.docking.framework.component.IDockingFrame;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.header.IDockableHeader;
import com.dalralix.docking.framework.manager.IDockingManager;
import com.dalralix.docking.framework.painter.ICardinalDockingAreaPainter;
import com.dalralix.docking.framework.painter.IDockingAreaPainter;
import com.dalralix.docking.framework.tree.IDockableTree;

import javax.swing.JTabbedPane;

/**
 * Utility class for creating different components can be overriden
 */
public interface IComponentFacade {

    /**
     * Creates {@link IDockable} component
     * 
     * @return
     */
    IDockable createDockable();

    /**
     * Creates {@link IDockableHeader} component
     * 
     * @return
     */
    IDockableHeader createDockableHeader();

    /**
     * Creates {@link JTabbedPane} component
     * 
     * @return
     */
    JTabbedPane createTabbedPane();

    /**
     * Creates {@link AbstractSplitPane} component
     * 
     * @return
     */
    AbstractSplitPane createSplitPane();

    /**
     * Creates {@link IDockingFrame} component
     * 
     * @return
     */
    IDockingFrame createDockingFrame();

    /**
     * Creates {@link AbstractFloatingWindow} component
     * 
     * @return
     */
    AbstractFloatingWindow createFloatingWindow();

    /**
     * Creates "close window action"
     * 
     * @param dockable
     * @param frameworkFacade
     * @return
     */
    IDockableAction createCloseWindowAction(IDockable dockable, IFrameworkFacade frameworkFacade);

    /**
     * Creates minimize window action
     * 
     * @param window
     * @return
     */
    IDockableAction createMinimizeWindowAction(AbstractFloatingWindow window);

    /**
     * Creates maximize window action
     * 
     * @param window
     * @return
     */
    IDockableAction createMaximizeWindowAction(AbstractFloatingWindow window);

    /**
     * Returns {@link IDockingAreaPainter}
     * 
     * @return
     */
    IDockingAreaPainter getDockingAreaPainter();

    /**
     * Returns {@link ICardinalDockingAreaPainter}
     * 
     * @return
     */
    ICardinalDockingAreaPainter getCardinalDockingAreaPainter();

	/**
	 * Creates the docking manager for the given tree. The default implementation takes the storage
	 * manager from the framework singleton rather than from this facade. Unlike the painter
	 * getters, which return one cached instance, each create method here returns a new object. For
	 * example, two calls to createDockable give two dockables, while two calls to
	 * getDockingAreaPainter give the same painter.
	 */
	IDockingManager createDockingManager(IDockableTree tree);

}
