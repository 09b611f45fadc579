/*
 * Draws drop hints for the four cardinal docking areas on a window's layered pane. One panel per
 * side (left, top, right, bottom) is created once and reused. Each paint call removes all four
 * panels from the pane, then re-adds only those whose side has an area in the given map, sized and
 * placed to match that area. Each panel draws a translucent band over 65% of its shorter
 * dimension, plus an arrow pointing from the band to the panel's outer edge. Colors and opacities
 * are fixed at construction and read at each paint.
 */
package com.dalralix.docking.framework.painter;

import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.dockingarea.DockingArea;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DefaultCardinalDockingAreaPainter implements ICardinalDockingAreaPainter {

    /**
     * Read at paint time by all four panels, not when the panels are created, so it does not
     * matter that the constructor assigns it after building them.
     */
    private Color bgColor = null;
    private Color borderColor = null;
    /**
     * Holds exactly the four panels created in the constructor, keyed by side; no other positions
     * are ever added, so areas for other positions are ignored when painting.
     */
    private Map<Position, JPanel> components = null;
    /**
     * Alpha for the band fill; AlphaComposite.getInstance rejects values outside 0 to 1, so an
     * out-of-range value fails at paint time rather than here.
     */
    private float opacity;
    private float borderOpacity;

    public DefaultCardinalDockingAreaPainter() {
        this(new Color(180, 180, 180), new Color(230, 230, 230));
    }

    public DefaultCardinalDockingAreaPainter(Color backgroundColor, Color borderColor) {
        // Defaults to 0.5 fill opacity and 0.4 border opacity.
        this(backgroundColor, borderColor, 0.5f, 0.4f);
    }

    public DefaultCardinalDockingAreaPainter(Color backgroundColor, Color borderColor, float opacity, float borderOpacity) {
        this.components = new HashMap<Position, JPanel>();
        this.components.put(Position.LEFT, createComponent(Position.LEFT));
        this.components.put(Position.TOP, createComponent(Position.TOP));
        this.components.put(Position.RIGHT, createComponent(Position.RIGHT));
        this.components.put(Position.BOTTOM, createComponent(Position.BOTTOM));
        this.bgColor = backgroundColor;
        this.borderColor = borderColor;
        this.opacity = opacity;
        this.borderOpacity = borderOpacity;
    }

    public Map<Position, JPanel> paintComponents(final JLayeredPane layeredPane, Map<Position, DockingArea> dockingAreas) {
        // Clears panels left from an earlier call first, so a side missing from the new map no
        // longer shows its hint.
        removeComponents(layeredPane);
        for (Position position : components.keySet()) {
            DockingArea dockingArea = dockingAreas.get(position);
            if (dockingArea != null) {
                JPanel paintComponent = components.get(position);
                paintComponent.setSize(dockingArea.getSize());
                paintComponent.setLocation(dockingArea.getLocation());
                // One layer above DRAG_LAYER, so these hints draw over the single-area highlight
                // that DefaultDockingAreaPainter places on DRAG_LAYER; index 0 puts each panel
                // frontmost within its layer.
                layeredPane.add(paintComponent, JLayeredPane.DRAG_LAYER + 1, 0);
            }
        }
        // The repaint is queued on the event dispatch thread rather than run immediately.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                layeredPane.repaint();
            }});      
        // Returns the shared map with all four panels, including any not added in this call, so
        // callers must not assume every entry is on the pane.
        return components;
    }

    public void clearComponents(final JLayeredPane layeredPane) {
        removeComponents(layeredPane);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                layeredPane.repaint();
            }});
    }

    /**
     * Each panel captures its side, which decides where the band sits and which way the arrow
     * points.
     */
    private JPanel createComponent(final Position position) {
        return new JPanel() {

            @Override
            public void paint(Graphics g) {
                Graphics2D g2d = (Graphics2D) g.create();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                Composite oldComposite = g2d.getComposite();
                int width = this.getWidth();
                int height = this.getHeight();
                // The shorter dimension is cut to 65% with truncation: a 200 by 600 left panel
                // keeps height 600 and gets a band width of 130.
                if (width > height) {
                    height *= 0.65;
                } else {
                    width *= 0.65;
                }

                int startPosX = 0;
                int startPosY = 0;
                // Only LEFT and TOP shift the band, pushing it to the far edge; in the example
                // startPosX is 200 - 130 = 70, so the band spans x 70 to 199. RIGHT and BOTTOM
                // keep it at the origin.
                if (position.equals(Position.LEFT)) {
                    startPosX = this.getWidth() - width;
                } else if (position.equals(Position.TOP)) {
                    startPosY = this.getHeight() - height;
                }

                g2d.setColor(bgColor);
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
                g2d.fillRect(startPosX, startPosY, width, height);
                g2d.setComposite(oldComposite);
                g2d.setColor(borderColor);
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, borderOpacity));
                g2d.drawRect(startPosX, startPosY, width - 1, height - 1);

                // The arrow tip sits at the middle of the panel's outer edge: (0, 300) in the
                // example.
                int centerX = (int) this.getVisibleRect().getCenterX();
                int centerY = (int) this.getVisibleRect().getCenterY();
                int x, y;
                if (position.equals(Position.LEFT)) {
                    x = 0;
                    y = centerY;
                } else if (position.equals(Position.TOP)) {
                    x = centerX;
                    y = 0;
                } else if (position.equals(Position.RIGHT)) {
                    x = this.getWidth();
                    y = centerY;
                } else {
                    x = centerX;
                    y = this.getHeight();
                }

                Point arrowPoint1 = new Point(x, y);
                // The two base corners sit 2 pixels outside the band, at 30% and 70% along it:
                // (68, 180) and (68, 420) in the example, giving a triangle that points from the
                // band to the outer edge.
                if (position.equals(Position.LEFT)) {
                    x = startPosX - 2;
                    y = startPosY + (int) (this.getHeight() * 0.3);
                } else if (position.equals(Position.TOP)) {
                    x = startPosX + (int) (this.getWidth() * 0.3);
                    y = startPosY - 2;
                } else if (position.equals(Position.RIGHT)) {
                    x = startPosX + width + 2;
                    y = startPosY + (int) (this.getHeight() * 0.3);
                } else {
                    x = startPosX + (int) (this.getWidth() * 0.3);
                    y = startPosY + height + 2;
                }

                Point arrowPoint2 = new Point(x, y);
                if (position.equals(Position.LEFT)) {
                    x = startPosX - 2;
                    y = startPosY + (this.getHeight() - (int) (this.getHeight() * 0.3));
                } else if (position.equals(Position.TOP)) {
                    x = this.getWidth() - (int) (this.getWidth() * 0.3);
                    y = startPosY - 2;
                } else if (position.equals(Position.RIGHT)) {
                    x = startPosX + width + 2;
                    y = this.getHeight() - (int) (this.getHeight() * 0.3);
                } else {
                    x = this.getWidth() - (int) (this.getWidth() * 0.3);
                    y = startPosY + height + 2;
                }

                Point arrowPoint3 = new Point(x, y);

                // The arrow is filled and outlined under the border opacity still set on the
                // composite, not the fill opacity.
                g2d.setColor(bgColor);
                g2d.fillPolygon(new int[]{arrowPoint1.x, arrowPoint2.x, arrowPoint3.x},
                        new int[]{arrowPoint1.y, arrowPoint2.y, arrowPoint3.y}, 3);
                g2d.setColor(borderColor);
                g2d.drawPolygon(new int[]{arrowPoint1.x, arrowPoint2.x, arrowPoint3.x},
                        new int[]{arrowPoint1.y, arrowPoint2.y, arrowPoint3.y}, 3);
                // Disposes the copy made by g.create(), leaving the caller's Graphics state
                // untouched.
                g2d.dispose();
            }
        };
    }

    private void removeComponents(JLayeredPane layeredPane) {
        // A null pane is tolerated here: removal is skipped rather than failing.
        if  (layeredPane != null) {
            for (JPanel component : components.values()) {
               layeredPane.remove(component);
            }
        }
    }
}
