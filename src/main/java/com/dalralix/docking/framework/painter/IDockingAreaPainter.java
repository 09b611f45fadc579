/*
 * Defines how a single docking area highlight is shown on a layered pane and removed again.
 */
package com.dalralix.docking.framework.painter;

import com.dalralix.docking.framework.dockingarea.DockingArea;

import javax.swing.JLayeredPane;

public interface IDockingAreaPainter {

    public void paintComponent(JLayeredPane layeredPane, DockingArea area);
    public void clearComponent(JLayeredPane layeredPane);
}
