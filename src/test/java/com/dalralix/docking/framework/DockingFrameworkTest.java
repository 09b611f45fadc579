/*
 * Checks that a facade passed to DockingFramework.init replaces the default one, and that reinit
 * brings back fresh defaults. The first part installs a component facade whose tabbed panes are of
 * a marker subclass, then turns a two-dockable tree into a tabbed pane and checks the root's type.
 * The second part installs a whole framework facade. The last part calls no init after reinit and
 * checks what getInstance then gives: default facades, no trees, no top window, and the same
 * instance on each call.
 */
package com.dalralix.docking.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.facade.DefaultComponentFacade;
import com.dalralix.docking.framework.facade.FrameworkFacade;
import com.dalralix.docking.framework.tree.IDockableTree;

import javax.swing.JTabbedPane;

import org.junit.Test;

/**
 * Setting up the framework with custom facades, and starting over.
 */
public class DockingFrameworkTest extends SwingTestSupport {

    /**
     * Marker type, so the root's class alone shows that the tabbed pane came from the custom
     * facade.
     */
    static class CustomTabbedPane extends JTabbedPane {
    }

    @Test
    public void customFacadesAreUsedUntilReinit() {
        // Starts from a reset framework, so init is the first thing to set up the instance in this
        // test.
        DockingFramework.reinit();
        DefaultComponentFacade componentFacade = new DefaultComponentFacade() {
            @Override
            public JTabbedPane createTabbedPane() {
                return new CustomTabbedPane();
            }
        };
        DockingFramework.init(componentFacade);
        assertSame(componentFacade, DockingFramework.getInstance().getComponentFacade());
        IDockable first = dockable("first");
        IDockableTree tree = showTree(first, dockable("second"));
        // After toTabbedPane the tree's root component is the pane made by whichever component
        // facade is installed at that moment.
        runOnEdt(() -> tree.toTabbedPane(first));
        assertTrue(tree.getRootComponent() instanceof CustomTabbedPane);

        DockingFramework.reinit();
        FrameworkFacade frameworkFacade = new FrameworkFacade(new DefaultComponentFacade());
        DockingFramework.init(frameworkFacade);
        assertSame(frameworkFacade, DockingFramework.getInstance().getFrameworkFacade());
        // The anonymous facade from the first part has its own class, so an exact
        // DefaultComponentFacade class shows that the earlier custom facade is gone.
        assertEquals(DefaultComponentFacade.class, DockingFramework.getInstance().getComponentFacade().getClass());
        // The new framework facade holds no trees, even though the first part created one.
        assertTrue(frameworkFacade.getDockableTrees().isEmpty());

        // Reinit with no init after it, so the following checks see the defaults.
        DockingFramework.reinit();
        DockingFramework framework = DockingFramework.getInstance();
        assertEquals(FrameworkFacade.class, framework.getFrameworkFacade().getClass());
        assertEquals(DefaultComponentFacade.class, framework.getComponentFacade().getClass());
        assertTrue(framework.getFrameworkFacade().getDockableTrees().isEmpty());
        assertEquals(null, framework.getWindowOrderFacade().getTopWindow());
        assertSame(framework, DockingFramework.getInstance());
        // The dockable helper still works on the reset framework; LEFT is the position the helper
        // passes in.
        assertEquals(Position.LEFT, dockable("after").getPosition());
    }
}
