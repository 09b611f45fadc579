/*
 * Highlights one docking area on a layered pane's drag layer with a translucent filled rectangle
 * and a border. A single panel is built at construction, moved to each area passed to paint, and
 * removed on clear.
 */
package com.dalralix.docking.framework.painter;

import com.dalralix.docking.framework.dockingarea.DockingArea;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class DefaultDockingAreaPainter implements IDockingAreaPainter {

    private JPanel paintComponent = null;

    public DefaultDockingAreaPainter() {
        this(new Color(0, 153, 255));
    }

    public DefaultDockingAreaPainter(Color dockingAreaColor) {
        // The single-color form uses the same color for fill and border, with 0.1 fill opacity and
        // a fully opaque border.
        this(dockingAreaColor, dockingAreaColor, 0.1f, 1);
    }

    public DefaultDockingAreaPainter(final Color dockingAreaColor, final Color dockingAreaBorderColor,
                                     final float opacity, final float borderOpacity) {
        paintComponent = new JPanel() {
            @Override
            public void paint(Graphics g) {
                // Draws on a copy of the Graphics that is disposed at the end, so the alpha
                // composites set here do not carry into other painting.
                Graphics2D g2d = (Graphics2D) g.create();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setColor(dockingAreaColor);
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
                g2d.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
                g2d.setColor(dockingAreaBorderColor);
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, borderOpacity));
                g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
                g2d.dispose();
            }
        };
    }

    public void paintComponent(JLayeredPane layeredPane, DockingArea dockingArea) {
        // Removing before adding keeps the reused panel from being added twice when it moves
        // between areas.
        layeredPane.remove(paintComponent);
        paintComponent.setSize(dockingArea.getSize());
        paintComponent.setLocation(dockingArea.getLocation());
        layeredPane.add(paintComponent, JLayeredPane.DRAG_LAYER, 0);
        // Unlike clearing, this repaint is requested at once rather than queued through
        // invokeLater.
        layeredPane.repaint();
    }

    public void clearComponent(final JLayeredPane layeredPane) {
        layeredPane.remove(paintComponent);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                layeredPane.repaint();
            }});        
    }
}
