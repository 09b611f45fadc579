/*
 * Covers the dockable header: a hidden header collapses and comes back when the mouse enters it, a
 * double-click listener runs only on a double-click, and actions are removed either as the
 * floating-window group or by ID. The first two tests show the dockable in a tree and use the
 * robot. The third only builds components on the test thread and never shows them.
 */
package com.dalralix.docking.framework.header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.SwingTestSupport;
import com.dalralix.docking.framework.action.DefaultDockableAction;
import com.dalralix.docking.framework.action.IDockableAction;
import com.dalralix.docking.framework.component.AbstractFloatingWindow;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.facade.IComponentFacade;

import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * The dockable header: hiding and showing on hover, its double-click listener and its actions.
 */
public class DockableHeaderTest extends SwingTestSupport {

    /**
     * Made when the test instance is built, so each test has a fresh dockable and header.
     */
    private final IDockable dockable = dockable("header");
    private final JPanel header = dockable.getHeader().getComponent();

    @Test
    public void hiddenHeaderShowsAgainOnHover() {
        showTree(dockable);
        assertTrue(onEdt(header::getHeight) > 0);
        runOnEdt(() -> dockable.getHeader().setHeaderVisible(false));
        idle();
        // Once hidden and laid out again, the header's height is 0.
        assertEquals(0, (int) onEdt(header::getHeight));
        assertEquals(false, dockable.getHeader().isHeaderVisible());
        // A MOUSE_ENTERED event is sent straight to the header, so the pointer itself never moves.
        runOnEdt(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 1, 0, 0, false)));
        idle();
        // After the hover the header is back at a height of 20.
        assertEquals(20, (int) onEdt(header::getHeight));
    }

    @Test
    public void doubleClickListenerRunsOnDoubleClickOnly() {
        showTree(dockable);
        AtomicInteger runs = new AtomicInteger();
        runOnEdt(() -> {
            dockable.getHeader().addDoubleClickListener(new DefaultDockableAction() {
                @Override
                public void perform() {
                    runs.incrementAndGet();
                }
            });
        });
        // A single click must not run the listener.
        click(at(header, 0.5, 0.5), 1);
        assertEquals(0, runs.get());
        // The pause keeps the double-click below from joining the earlier click.
        robot.delay(1000);
        click(at(header, 0.5, 0.5), 2);
        assertEquals(1, runs.get());
    }

    @Test
    public void floatingWindowActionsAreRemovedByIdAndTheOthersKept() {
        // Nothing here is shown, so the calls run on the test thread.
        IComponentFacade facade = DockingFramework.getInstance().getComponentFacade();
        AbstractFloatingWindow window = facade.createFloatingWindow();
        IDockableAction close = facade.createCloseWindowAction(dockable, DockingFramework.getInstance().getFrameworkFacade());
        IDockableHeader dockableHeader = dockable.getHeader();
        dockableHeader.addAction(facade.createMinimizeWindowAction(window));
        dockableHeader.addAction(close);
        dockableHeader.addAction(facade.createMaximizeWindowAction(window));
        // The minimize and maximize actions go and the close action stays.
        dockableHeader.removeFloatingWindowActions();
        assertEquals(Arrays.asList(close), dockableHeader.getActions());
        // The close action is removed by this literal ID, leaving the list empty.
        dockableHeader.removeActionByID("CloseDockableAction.ID");
        assertTrue(dockableHeader.getActions().isEmpty());
        // The floating window was never shown, but it is disposed here.
        window.dispose();
    }
}
