/*
 * Runs the component facade's maximize and minimize actions on a real floating window and checks
 * the window's extended state and bounds. The window manager applies state changes later, so each
 * check polls on the event thread with await instead of asserting at once. The maximize action is
 * tested both as a toggle of its own and on a window that setExtendedState maximized directly.
 */
package com.dalralix.docking.framework.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.SwingTestSupport;
import com.dalralix.docking.framework.component.AbstractFloatingWindow;
import com.dalralix.docking.framework.facade.IComponentFacade;

import java.awt.Frame;
import java.awt.Rectangle;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * The component facade's window actions on a shown floating window (needs the window manager).
 */
public class WindowActionsTest extends SwingTestSupport {

    /**
     * Read when the test instance is built; JUnit builds one instance per test, so each test gets
     * the facade of the freshly reset framework.
     */
    private final IComponentFacade facade = DockingFramework.getInstance().getComponentFacade();

    private AbstractFloatingWindow showWindow() {
        AbstractFloatingWindow window = onEdt(() -> {
            AbstractFloatingWindow floating = facade.createFloatingWindow();
            // 300 by 200 at (200, 150), set before showing, so a maximized window is larger and
            // placed elsewhere.
            floating.setBounds(200, 150, 300, 200);
            floating.setVisible(true);
            return floating;
        });
        idle();
        return window;
    }

    private void await(BooleanSupplier condition) {
        // Up to 50 checks, 100 ms apart, about five seconds in all; the final assertion fails if
        // the condition never held.
        for (int i = 0; i < 50 && !onEdt(condition::getAsBoolean); i++) {
            robot.delay(100);
        }
        assertTrue(onEdt(condition::getAsBoolean));
    }

    @Test
    public void maximizeTogglesAndRestoresSizeAndLocation() {
        AbstractFloatingWindow window = showWindow();
        Rectangle normal = onEdt(window::getBounds);
        IDockableAction maximize = facade.createMaximizeWindowAction(window);
        runOnEdt(() -> maximize.perform());
        // Size and location are checked along with the state, because the state can change before
        // the window manager has resized the window.
        await(() -> window.getExtendedState() == Frame.MAXIMIZED_BOTH && window.getWidth() > normal.width
                && window.getHeight() > normal.height && !window.getLocation().equals(normal.getLocation()));
        // Lets the maximize settle before the second perform toggles it back.
        idle();

        runOnEdt(() -> maximize.perform());
        // The second perform must restore the exact bounds from before maximizing.
        await(() -> window.getExtendedState() == Frame.NORMAL && window.getBounds().equals(normal));
        assertEquals(normal, onEdt(window::getBounds));
    }

    @Test
    public void windowMaximizedByTheWindowSystemIsRestored() {
        AbstractFloatingWindow window = showWindow();
        IDockableAction maximize = facade.createMaximizeWindowAction(window);
        // Maximized directly rather than through the action, so the action has to read the
        // window's current state to restore it.
        runOnEdt(() -> window.setExtendedState(Frame.MAXIMIZED_BOTH));
        await(() -> window.getExtendedState() == Frame.MAXIMIZED_BOTH);
        idle();

        runOnEdt(() -> maximize.perform());
        await(() -> window.getExtendedState() == Frame.NORMAL);
    }

    @Test
    public void minimizeIconifies() {
        AbstractFloatingWindow window = showWindow();
        runOnEdt(() -> facade.createMinimizeWindowAction(window).perform());
        // ICONIFIED is tested as a bit, since other state bits may be set along with it.
        await(() -> (window.getExtendedState() & Frame.ICONIFIED) != 0);
    }
}
