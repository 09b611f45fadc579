/*
 * Supplies the framework's default Swing parts. Each create method returns a new instance on every
 * call, while the two painters are built on first request and then shared by every later caller of
 * the same facade. createDockingManager alone goes through the global DockingFramework instance to
 * get its storage manager, so that framework facade must be set up before any docking manager is
 * made.
 */
package com.dalralix.docking.framework.facade;

import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.action.dockable.CloseDockableAction;
import com.dalralix.docking.framework.action.window.MaximizeWindowAction;
import com.dalralix.docking.framework.action.window.MinimizeWindowAction;
import com.dalralix.docking.framework.component.AbstractFloatingWindow;
import com.dalralix.docking.framework.component.AbstractSplitPane;
import com.dalralix.docking.framework.component.DefaultDockingFrame;
import com.dalralix.docking.framework.component.DefaultFloatingWindow;
import com.dalralix.docking.framework.component.DefaultSplitPane;
import com.dalralix.docking.framework.component.IDockingFrame;
import com.dalralix.docking.framework.dockable.DefaultDockable;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.header.DefaultDockableHeader;
import com.dalralix.docking.framework.header.IDockableHeader;
import com.dalralix.docking.framework.manager.DefaultDockingManager;
import com.dalralix.docking.framework.manager.IDockingManager;
import com.dalralix.docking.framework.painter.DefaultCardinalDockingAreaPainter;
import com.dalralix.docking.framework.painter.DefaultDockingAreaPainter;
import com.dalralix.docking.framework.painter.ICardinalDockingAreaPainter;
import com.dalralix.docking.framework.painter.IDockingAreaPainter;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.awt.Color;

import javax.swing.JTabbedPane;

/**
 * This class creates components used by docking framework
 */
public class DefaultComponentFacade implements IComponentFacade {

    /**
     * Created on first call to getDockingAreaPainter and kept for the life of this facade, so all
     * callers draw with one painter instance.
     */
    private IDockingAreaPainter dockingAreaPainter;
    private ICardinalDockingAreaPainter cardinalDockingAreaPainter;

    @Override
    public IDockable createDockable() {
        return new DefaultDockable();
    }

    @Override
    public IDockableHeader createDockableHeader() {
        return new DefaultDockableHeader();
    }

    @Override
    public JTabbedPane createTabbedPane() {
        return new JTabbedPane();
    }

    @Override
    public AbstractSplitPane createSplitPane() {
        return new DefaultSplitPane();
    }

    @Override
    public AbstractFloatingWindow createFloatingWindow() {
        return new DefaultFloatingWindow();
    }

    @Override
    public CloseDockableAction createCloseWindowAction(IDockable dockable, IFrameworkFacade frameworkFacade) {
        // The covariant return types narrow the interface's IDockableAction, so callers holding
        // this class directly get the concrete close, minimize or maximize action without a cast.
        return new CloseDockableAction(dockable, frameworkFacade);
    }

    @Override
    public MinimizeWindowAction createMinimizeWindowAction(AbstractFloatingWindow window) {
        return new MinimizeWindowAction(window);
    }

    @Override
    public MaximizeWindowAction createMaximizeWindowAction(AbstractFloatingWindow window) {
        return new MaximizeWindowAction(window);
    }

    @Override
    public IDockingAreaPainter getDockingAreaPainter() {
        // Null only until the first call, after which the same green painter is returned; the
        // field is private, so a subclass changes the painter by overriding this method.
        if (dockingAreaPainter == null) {
            dockingAreaPainter = new DefaultDockingAreaPainter(Color.GREEN);
        }

        return dockingAreaPainter;
    }

    @Override
    public ICardinalDockingAreaPainter getCardinalDockingAreaPainter() {
        if (cardinalDockingAreaPainter == null) {
            // Same lazy pattern with pink and red as the two colours; the instance is reused on
            // every later call.
            cardinalDockingAreaPainter = new DefaultCardinalDockingAreaPainter(Color.PINK, Color.RED);
        }

        return cardinalDockingAreaPainter;
    }

    @Override
    public IDockingFrame createDockingFrame() {
        return new DefaultDockingFrame();
    }

    @Override
    public IDockingManager createDockingManager(IDockableTree tree) {
        // The framework facade comes from the global instance rather than a constructor argument,
        // so every docking manager made here shares the one storage manager that facade holds.
        IFrameworkFacade frameworkFacade = DockingFramework.getInstance().getFrameworkFacade();
        
        return new DefaultDockingManager(tree,frameworkFacade.getStorageManager());
    }
    
}
