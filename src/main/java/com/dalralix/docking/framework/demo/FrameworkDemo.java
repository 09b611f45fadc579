/*
 * Runs a demo window whose center is a dockable tree and whose top bar holds five buttons. The
 * buttons add dockables, take and restore an in-memory tree snapshot, and save or load the tree
 * through Java Preferences exported to an XML file. Every handler works on the one tree and the
 * storage and snapshot managers created in doGUI. The flag string tags the window title and every
 * dockable label.
 */
package com.dalralix.docking.framework.demo;

import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.action.dockable.CloseDockableAction;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.facade.IFrameworkFacade;
import com.dalralix.docking.framework.header.IDockableHeader;
import com.dalralix.docking.framework.storage.IStorageManager;
import com.dalralix.docking.framework.storage.snapshot.ISnapshotManager;
import com.dalralix.docking.framework.storage.snapshot.TreeSnapshot;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class FrameworkDemo {

    /**
     * Shared by the create and load snapshot handlers. It stays null until the first snapshot is
     * created, so loading before that passes null to the snapshot manager.
     */
    static TreeSnapshot treeSnapshot;

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The GUI is built on the Swing event dispatch thread, which is where Swing
                // components are meant to be created.
                doGUI("#");
            }
        });
    }

    private static void doGUI(final String flag) {
        JFrame frame = new JFrame("Docking framework demo " + flag);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(new Dimension(640, 480));
        frame.setLocation(new Point(400, 400));
        final Container contentPane = frame.getContentPane();
        contentPane.setLayout(new BorderLayout());

        DockingFramework dockingFramework = DockingFramework.getInstance();
        IFrameworkFacade frameworkFacade = dockingFramework.getFrameworkFacade();
        final IDockableTree tree = frameworkFacade.createDockableTree();

        final IStorageManager storageManager = frameworkFacade.getStorageManager();
        final ISnapshotManager snapshotManager = frameworkFacade.getSnapshotManager();

        dockingFramework.getWindowOrderFacade().add(frame);

        // The cast relies on a JFrame's default content pane being a JPanel. It is needed because
        // the handlers call revalidate on it.
        contentPane.add(createMenuPanel(flag, dockingFramework, tree, (JComponent) contentPane, frame, storageManager, snapshotManager), BorderLayout.NORTH);

        contentPane.add(tree.getComponent(), BorderLayout.CENTER);
        frame.setVisible(true);
    }

    private static Component createMenuPanel(
            final String flag,
            final DockingFramework dockingFramework,
            final IDockableTree tree,
            final JComponent contentPane,
            JFrame frame,
            final IStorageManager storageManager,
            final ISnapshotManager snapshotManager) {
        JPanel menuPanel = new JPanel();
        menuPanel.setBackground(Color.BLACK);
        menuPanel.setLayout(new BoxLayout(menuPanel, BoxLayout.X_AXIS));

        JButton addDockableButton = new JButton("add dockable");
        addDockableButton.addActionListener(new ActionListener() {
            // Each button keeps its own counter, and the post-increment numbers dockables from 0
            // upward.
            int index = 0;

            public void actionPerformed(ActionEvent e) {
                addDockable(flag, dockingFramework, tree, index++);
                contentPane.revalidate();
            }
        });

        JButton createTreeSnapshot = new JButton("create tree snapshot");
        createTreeSnapshot.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The previous snapshot is kept so that its stored node can be removed once the
                // new one replaces it.
                TreeSnapshot oldSnapshot = treeSnapshot;
                treeSnapshot = snapshotManager.saveTreeToSnapshot(tree);
                File preferencesFile = new File("snapshot.xml");
                if (preferencesFile.exists()) {
                    preferencesFile.delete();
                }
                try {
                    if (oldSnapshot != null) {
                        // Removing the old snapshot's node stops earlier snapshots from piling up
                        // in the store.
                        oldSnapshot.getTree().removeNode();
                    }
                    preferencesFile.createNewFile();
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(preferencesFile));
                    // The snapshot's own node is exported to snapshot.xml in the working
                    // directory, and any failure is only printed.
                    treeSnapshot.getTree().exportSubtree(os);
                    os.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        JButton loadTreeSnapshot = new JButton("load tree from snapshot");
        loadTreeSnapshot.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                snapshotManager.loadTreeFromSnapshot(tree, treeSnapshot);
            }
        });

        JButton saveTree = new JButton("save tree");
        saveTree.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Preferences preferences = Preferences.userRoot();
                // The tree is stored under the user root, and the whole user root subtree is then
                // exported to test.xml.
                storageManager.save(tree, preferences);
                File preferencesFile = new File("test.xml");
                if (preferencesFile.exists()) {
                    preferencesFile.delete();
                }
                try {
                    preferencesFile.createNewFile();
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(preferencesFile));
                    preferences.exportSubtree(os);
                    os.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        JButton loadTree = new JButton("load tree");
        loadTree.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File preferencesFile = new File("test.xml");
                try {
                    try (InputStream is = new BufferedInputStream(new FileInputStream(preferencesFile))) {
                        // Importing test.xml writes its values back into the preferences store
                        // before the tree is read from the user root.
                        Preferences.importPreferences(is);
                    }
                    Preferences preferences = Preferences.userRoot();
                    storageManager.load(tree, preferences);
                    List<IDockable> dockables = tree.getAllTreeDockables();
                    // set dumb dockable content
                    for (IDockable dockable : dockables) {
                        // Each dockable gets an empty panel as content before the tree is
                        // rendered.
                        dockable.setContent(new JPanel());
                    }
                    tree.render();
                    contentPane.revalidate();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        menuPanel.add(addDockableButton);
        menuPanel.add(createTreeSnapshot);
        menuPanel.add(loadTreeSnapshot);
        menuPanel.add(saveTree);
        menuPanel.add(loadTree);

        return menuPanel;
    }

    private static void addDockable(String flag, DockingFramework dockingFramework, IDockableTree tree, int index) {
        IDockable dockable = DockingTestsHelper.createDockable(dockingFramework, Color.LIGHT_GRAY, Position.LEFT, flag + " dockable header " + index, flag + " dockable content " + index);
        tree.addDockable(dockable);
        dockingFramework.getFrameworkFacade().getHistoryManager().clearLayoutSnapshot(tree);
        // A zero minimum size lets the dockable shrink as far as its container allows.
        dockable.getComponent().setMinimumSize(new Dimension(0, 0));

        IDockableHeader header = dockable.getHeader();
        header.addAction(new CloseDockableAction(dockable, dockingFramework.getFrameworkFacade()));
        // The header is rendered again because the close action was added after the helper's first
        // render.
        header.render();

        tree.render();
    }
}
