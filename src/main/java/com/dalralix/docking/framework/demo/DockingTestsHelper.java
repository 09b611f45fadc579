/*
 * Builds a dockable whose content is a colored panel with a centered label. The dockable and its
 * header both come from the framework's component facade, and the header is linked to the dockable
 * in both directions.
 */
package com.dalralix.docking.framework.demo;

import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.header.IDockableHeader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.UUID;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DockingTestsHelper {

    public static IDockable createDockable(DockingFramework dockingFramework, Color backgroundColor, Position position, String title, String text) {
        JPanel dockableContentPanel = new JPanel();
        dockableContentPanel.setLayout(new BorderLayout(0, 0));
        dockableContentPanel.setBackground(backgroundColor);
        JLabel dockableContentLabel = new JLabel(text);
        dockableContentLabel.setHorizontalAlignment(SwingConstants.CENTER);
        dockableContentPanel.add(dockableContentLabel, BorderLayout.CENTER);

        IComponentFacade componentFacade = dockingFramework.getComponentFacade();

        IDockable dockable = componentFacade.createDockable();
        // Each call gets a fresh random ID, so two dockables with equal titles still have distinct
        // IDs.
        dockable.setID(UUID.randomUUID());
        IDockableHeader header = componentFacade.createDockableHeader();
        header.setDockable(dockable);
        header.setTitle(title);
        // Render runs after the dockable and title are set, so the header is built with them in
        // place.
        header.render();

        dockable.setHeader(header);
        dockable.setContent(dockableContentPanel);
        dockable.setPosition(position);
        return dockable;
    }
}
