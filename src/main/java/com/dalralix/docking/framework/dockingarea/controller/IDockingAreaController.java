package com.dalralix.docking.framework.dockingarea.controller;

import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.dockingarea.DockingArea;

import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

/**
 * A controller used to get the available docking areas.
 * 
 * @see DockingArea
 */
public interface IDockingAreaController {

    /**
     * Returns the docking area where the target IDockable can be dropped.
     * 
     * The area returned will be the closest to the mouse location from the 5
     * following available areas:
     * <ul>
     * <li>Top</li>
     * <li>Left</li>
     * <li>Bottom</li>
     * <li>Right</li>
     * <li>Center</li>
     * </ul>
     * 
     * @param mouseEvent the associated mouse event
     * @param layeredPane the layered pane the returned location is relative to
     * @param targetComponent the target component
     * @param halfSizeAreas set to <code>true</code> if areas should be half
     *            sized, <code>false</code> otherwise
     * @return the docking area where the target IDockable can be dropped
     */
    DockingArea getDockingArea(MouseEvent mouseEvent, JLayeredPane layeredPane,
            JComponent targetComponent, boolean halfSizeAreas);

    /**
     * Returns the cardinal points of the specified available area. (NORTH,
     * EAST, SOUTH, WEST)
     * 
     * @param layeredPane the layered pane the returned locations are relative to
     * @param targetComponent the target component
     * @return the cardinal points matching the specified area
     */
    Map<Position, DockingArea> getCardinalPoints(JLayeredPane layeredPane,
            JComponent targetComponent);

}
