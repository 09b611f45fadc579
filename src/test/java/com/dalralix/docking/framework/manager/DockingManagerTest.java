/*
 * Tests the docking manager the component facade makes for a shown tree. One test finds dockables
 * by UUID and by content class, then closes one and then all. The other saves the layout to a
 * Preferences node, calling a saver per dockable, and loads it into a new DefaultDockingFrame,
 * calling a loader per dockable. Save and load run on the event thread, and the check is that IDs,
 * order and positions come back.
 */
package com.dalralix.docking.framework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.SwingTestSupport;
import com.dalralix.docking.framework.component.DefaultDockingFrame;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.prefs.Preferences;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * The docking manager of a tree: finding, closing, and saving and loading with savers and loaders.
 */
public class DockingManagerTest extends SwingTestSupport {

    @Test
    public void findsAndClosesDockables() {
        IDockable a = dockable("a");
        IDockable b = dockable("b");
        IDockable c = dockable("c");
        // A JTextArea content sets b apart in the content-class lookups.
        b.setContent(new JTextArea("b"));
        IDockingManager manager = DockingFramework.getInstance().getComponentFacade().createDockingManager(showTree(a, b, c));

        assertSame(b, manager.getDockableByUUID(b.getID()));
        // A random UUID matches nothing and gives null.
        assertNull(manager.getDockableByUUID(UUID.randomUUID()));
        assertEquals(Arrays.asList(b), manager.getDockablesByContentClass(JTextArea.class));
        // JPanel's superclass is JComponent; b's JTextArea content matches it, so the lookup
        // accepts subclasses, not only exact classes.
        assertEquals(Arrays.asList(a, b, c), manager.getDockablesByContentClass(JPanel.class.getSuperclass()));
        assertTrue(manager.containsDockable(JTextArea.class));

        // After close b the manager lists only a and c, and no JTextArea content is left.
        runOnEdt(() -> manager.close(b));
        assertEquals(Arrays.asList(a, c), manager.getAllDockables());
        assertFalse(manager.containsDockable(JTextArea.class));
        runOnEdt(() -> manager.closeAll(Arrays.asList(a, c)));
        assertTrue(manager.getAllDockables().isEmpty());
    }

    @Test
    public void savedLayoutLoadsIntoADockingFrameCallingSaverAndLoaderForEachDockable() throws Exception {
        IDockable a = dockable("a");
        IDockable b = dockable("b");
        IDockable c = dockable("c");
        IDockingManager manager = DockingFramework.getInstance().getComponentFacade().createDockingManager(showTree(a, b, c));
        // A node of its own under the user root, removed at the end of the test.
        Preferences preferences = Preferences.userRoot().node("DockingManagerTest");
        List<UUID> saved = new ArrayList<>();
        // The saver is called once per dockable, in tree order a, b, c.
        runOnEdt(() -> manager.save(preferences, dockable -> saved.add(dockable.getID())));
        assertEquals(Arrays.asList(a.getID(), b.getID(), c.getID()), saved);

        DefaultDockingFrame frame = onEdt(() -> {
            // A new docking frame, shown so the loaded layout has real on-screen size.
            DefaultDockingFrame dockingFrame = new DefaultDockingFrame();
            dockingFrame.setBounds(150, 150, 800, 600);
            dockingFrame.setVisible(true);
            return dockingFrame;
        });
        idle();
        List<UUID> loaded = new ArrayList<>();
        IDockingManager frameManager = frame.getDockingManager();
        runOnEdt(() -> {
            // The loader runs once per dockable in saved order and gives each one a JTextArea as
            // its content.
            frameManager.load(preferences, frame, dockable -> {
                loaded.add(dockable.getID());
                dockable.setContent(new JTextArea(dockable.getID().toString()));
            });
        });
        idle();
        assertEquals(saved, loaded);
        List<UUID> ids = new ArrayList<>();
        for (IDockable dockable : frameManager.getAllDockables()) {
            ids.add(dockable.getID());
            // Each loaded dockable's content is on screen.
            assertTrue(dockable.getContent().isShowing());
        }
        assertEquals(saved, ids);
        // The loaded layout keeps a at LEFT and c at RIGHT.
        assertEquals(Position.LEFT, frameManager.getDockableByUUID(a.getID()).getPosition());
        assertEquals(Position.RIGHT, frameManager.getDockableByUUID(c.getID()).getPosition());
        preferences.removeNode();
    }
}
