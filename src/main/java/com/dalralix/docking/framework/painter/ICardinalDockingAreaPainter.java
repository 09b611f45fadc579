/*
 * Defines how cardinal drop hints are placed on a layered pane from a per-side map of docking
 * areas and later removed; painting returns the panels keyed by side.
 */
package com.dalralix.docking.framework.painter;

import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.dockingarea.DockingArea;

import java.util.Map;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public interface ICardinalDockingAreaPainter {

    public Map<Position, JPanel> paintComponents(JLayeredPane layeredPane, Map<Position, DockingArea> dockingAreas);
    public void clearComponents(JLayeredPane layeredPane);
}
