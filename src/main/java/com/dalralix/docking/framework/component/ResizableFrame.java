/*
 * Makes an undecorated frame resizable by dragging its edges and corners. One listener on the root
 * pane asks getResizer which border zone the pointer is in, and that choice picks one of nine
 * Resizer objects from a table indexed by summed edge flags. On hover the chosen resizer only
 * supplies the cursor. On press it is stored, and each drag hands the pointer movement to it,
 * which changes the frame bounds if the new size stays above the minimum. Release clears it.
 */
package com.dalralix.docking.framework.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.MouseInputAdapter;

/**
 * Custom resizable frame.
 */
public class ResizableFrame extends JFrame {

    /**
     * A single instance acts as both mouse and motion listener, so the resizer and anchor it keeps
     * during a drag are shared by press, drag and release events.
     */
    private MyMouseInputListener mouseInputListener = new MyMouseInputListener();
    private LineBorder border = new LineBorder(Color.LIGHT_GRAY);

    /**
     * The flag values give each edge and each corner its own sum: edges alone give 1, 2, 3 and 6,
     * the western corners give 4 and 5, and the eastern corners give 7 and 8, matching the order
     * of the resizers table.
     */
    private static final int NORTH = 1;
    private static final int SOUTH = 2;
    private static final int WEST = 3;
    private static final int EAST = 6;

    /**
     * Constructs new frame.
     */
    public ResizableFrame() {
        setUndecorated(true);
        getRootPane().setBorder(border);
        getRootPane().addMouseListener(mouseInputListener);
        getRootPane().addMouseMotionListener(mouseInputListener);
        getContentPane().setLayout(new BorderLayout());
    }

    /**
     * Indexed by the flag sums from getResizer, so the order must not change. Field initializers
     * run before the constructor body, so the table is filled before any mouse event can arrive.
     */
    private Resizer[] resizers = {
            new Resizer(),

            new NorthResizer(),
            new SouthResizer(),
            new WestResizer(),

            new NorthWestResizer(),
            new SouthWestResizer(),

            new EastResizer(),

            new NorthEastResizer(),
            new SouthEastResizer()
    };

    /**
     * Gets resizer related to current (x, y) coordinates.
     * @param x x coordinate.
     * @param y y coordinate.
     * @return resizer related to current (x, y) coordinates.
     */
    protected Resizer getResizer(int x, int y) {
        int width = getRootPane().getWidth();
        int height = getRootPane().getHeight();
        // The grab zone on each side is twice that side's border inset. With the one-pixel
        // LineBorder above, a pointer within 2 pixels of an edge counts as on it, for example y
        // from 0 to 2 on the top edge.
        Insets insets = border.getBorderInsets(getRootPane());
        // Flags add independently, so a corner is the sum of its two edges: top-right gives NORTH
        // + EAST = 7.
        int index = 0;
        if (y <= insets.top * 2) {
            index += NORTH;
        }
        if (y >= height - insets.bottom * 2) {
            index += SOUTH;
        }
        if (x <= insets.left * 2) {
            index += WEST;
        }
        if (x >= width - insets.right * 2) {
            index += EAST;
        }
        // Sums past the table end need opposite edges to match at once on a tiny frame, such as
        // WEST + EAST = 9. They fall back to the plain resizer at index 0.
        if (index >= resizers.length) {
            index = 0;
        }
        return resizers[index];
    }

    /**
     * Mouse adapter to handle frame area and calculate events.
     */
    private class MyMouseInputListener extends MouseInputAdapter {

        /**
         * Null outside a drag. It is set on press and cleared on release, and mouseExited reads it
         * to keep the resize cursor while a drag leaves the frame.
         */
        private Resizer resizer = null;
        private int x;
        private int y;

        @Override
        public void mouseEntered(MouseEvent ev) {
            getRootPane().setCursor(getResizer(ev.getX(), ev.getY()).getCursor());
        }

        @Override
        public void mouseMoved(MouseEvent ev) {
            getRootPane().setCursor(getResizer(ev.getX(), ev.getY()).getCursor());
        }

        @Override
        public void mousePressed(MouseEvent ev) {
            x = ev.getX();
            y = ev.getY();
            // The zone is fixed at press time, so a drag started on the east edge keeps resizing
            // east even if the pointer wanders inward. A press in the interior stores the plain
            // resizer, not null.
            resizer = getResizer(x, y);
        }

        @Override
        public void mouseDragged(MouseEvent ev) {
            if (resizer != null) {
                // Event coordinates are relative to the root pane, which moves with the frame
                // whenever the north or west edge is dragged.
                int deltaX = ev.getX() - x;
                int deltaY = ev.getY() - y;
                int oldX = ResizableFrame.this.getX();
                int oldY = ResizableFrame.this.getY();
                // If the resizer refuses the size, the anchor is left alone, so the next delta is
                // still measured from the last accepted point.
                if (resizer.resize(ResizableFrame.this, deltaX, deltaY)) {
                    // The new anchor is the current point shifted by the frame's own movement,
                    // which keeps it on the same screen spot. Dragging the top edge from y 1 to y
                    // -4 gives deltaY -5, and the frame moves up 5. The anchor becomes -4 - (-5) =
                    // 1, so the next event at that spot gives delta 0. On the south or east edges
                    // the frame does not move, and the anchor is simply the current point.
                    x = ev.getX() - (ResizableFrame.this.getX() - oldX);
                    y = ev.getY() - (ResizableFrame.this.getY() - oldY);
                    // Layout and repaint are queued on the event queue, so they run after this
                    // drag event is handled.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            ResizableFrame.this.validate();
                            ResizableFrame.this.repaint();
                        }
                    });
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent ev) {
            resizer = null;
        }

        @Override
        public void mouseExited(MouseEvent ev) {
            // The resize cursor stays while a drag is in progress outside the frame.
            if (resizer == null) {
                getRootPane().setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Resizer to calculate events mouse actions, and calculate current frame size.
     */
    private class Resizer {

        /**
         * Gets cursor icon.
         * @return cursor icon.
         */
        public Cursor getCursor() {
            return Cursor.getDefaultCursor();
        }

        /**
         * Calculates new component size.
         * @param component target component
         * @param deltaX delta x to resize component.
         * @param deltaY delta y to resize component.
         * @return true if component was resized, otherwise false.
         */
        public boolean resize(Component component, int deltaX, int deltaY) {
            // Reports success without moving anything, so a drag from the interior still refreshes
            // the anchor and queues a repaint.
            return true;
        }

        /**
         * Checks new component sizes.
         *
         * @param component target component
         * @param width new component width.
         * @param height new component height.
         * @return true if defined sizes are valid, otherwise false.
         */
        protected boolean isValidSize(Component component, int width, int height) {
            // Both sides must be strictly greater than the minimum. With a minimum height of 100,
            // a height of 101 passes and 100 is rejected.
            return width > (int) component.getMinimumSize().getWidth() &&
                    height > (int) component.getMinimumSize().getHeight();
        }
    }

    /**
     * Northern border resizer.
     */
    private class NorthResizer extends Resizer {

        /**
         * {@inheritDoc}
         */
        public Cursor getCursor() {
            return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
        }

        /**
         * {@inheritDoc}
         */
        public boolean resize(Component component, int deltaX, int deltaY) {
            // The top edge follows deltaY while the bottom stays fixed. For example, y 100 and
            // height 300 with deltaY -10 become y 90 and height 310.
            int newHeight = component.getHeight() - deltaY;
            if (isValidSize(component, component.getWidth(), newHeight)) {
                component.setBounds(
                        component.getX(),
                        component.getY() + deltaY,
                        component.getWidth(),
                        component.getHeight() - deltaY);
                return true;
            }
            return false;
        }
    }

    /**
     * Southern border resizer.
     */
    private class SouthResizer extends Resizer {

        /**
         * {@inheritDoc}
         */
        public Cursor getCursor() {
            return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
        }

        /**
         * {@inheritDoc}
         */
        public boolean resize(Component component, int deltaX, int deltaY) {
            // Only the height changes, so deltaY 10 turns a height of 300 into 310 with the top
            // unmoved.
            int newHeight = component.getHeight() + deltaY;
            if (isValidSize(component, component.getWidth(), newHeight)) {
                component.setBounds(
                        component.getX(),
                        component.getY(),
                        component.getWidth(),
                        newHeight);
                return true;
            }
            return false;
        }
    }

    /**
     * Western border resizer.
     */
    private class WestResizer extends Resizer {

        /**
         * {@inheritDoc}
         */
        public Cursor getCursor() {
            return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
        }

        /**
         * {@inheritDoc}
         */
        public boolean resize(Component component, int deltaX, int deltaY) {
            // The west edge mirrors the north case on the x axis, keeping the right edge fixed.
            int newWidth = component.getWidth() - deltaX;
            if (isValidSize(component, newWidth, component.getHeight())) {
                component.setBounds(
                        component.getX() + deltaX,
                        component.getY(),
                        newWidth,
                        component.getHeight());
                return true;
            }
            return false;
        }
    }

    /**
     * North-western border resizer.
     */
    private class NorthWestResizer extends Resizer {

        /**
         * {@inheritDoc}
         */
        public Cursor getCursor() {
            return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
        }

        /**
         * {@inheritDoc}
         */
        public boolean resize(Component component, int deltaX, int deltaY) {
            int newWidth = component.getWidth() - deltaX;
            int newHeight = component.getHeight() - deltaY;
            if (isValidSize(component, newWidth, newHeight)) {
                component.setBounds(
                        component.getX() + deltaX,
                        component.getY() + deltaY,
                        newWidth,
                        newHeight);
                return true;
            }
            return false;
        }
    }

    /**
     * South-western border resizer.
     */
    private class SouthWestResizer extends Resizer {

        /**
         * {@inheritDoc}
         */
        public Cursor getCursor() {
            return Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
        }

        /**
         * {@inheritDoc}
         */
        public boolean resize(Component component, int deltaX, int deltaY) {
            // x follows deltaX as on the west edge and the height grows by deltaY as on the south
            // edge, while y stays put.
            int newWidth = component.getWidth() - deltaX;
            int newHeight = component.getHeight() + deltaY;
            if (isValidSize(component, newWidth, newHeight)) {
                component.setBounds(
                        component.getX() + deltaX,
                        component.getY(),
                        newWidth,
                        newHeight);
                return true;
            }
            return false;
        }
    }

    /**
     * Eastern border resizer.
     */
    private class EastResizer extends Resizer {

        /**
         * {@inheritDoc}
         */
        public Cursor getCursor() {
            return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
        }

        /**
         * {@inheritDoc}
         */
        public boolean resize(Component component, int deltaX, int deltaY) {
            // Width grows by deltaX with the position unchanged, so deltaX -20 turns a width of
            // 400 into 380.
            int newWidth = component.getWidth() + deltaX;
            if (isValidSize(component, newWidth, component.getHeight())) {
                component.setBounds(
                        component.getX(),
                        component.getY(),
                        newWidth,
                        component.getHeight());
                return true;
            }
            return false;
        }
    }

    /**
     * North-eastern border resizer.
     */
    private class NorthEastResizer extends Resizer {

        /**
         * {@inheritDoc}
         */
        public Cursor getCursor() {
            return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
        }

        /**
         * {@inheritDoc}
         */
        public boolean resize(Component component, int deltaX, int deltaY) {
            int newWidth = component.getWidth() + deltaX;
            int newHeight = component.getHeight() - deltaY;
            if (isValidSize(component, newWidth, newHeight)) {
                component.setBounds(
                        component.getX(),
                        component.getY() + deltaY,
                        newWidth,
                        newHeight);
                return true;
            }
            return false;
        }
    }

    /**
     * South-eastern border resizer.
     */
    private class SouthEastResizer extends Resizer {

        /**
         * {@inheritDoc}
         */
        public Cursor getCursor() {
            return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
        }

        /**
         * {@inheritDoc}
         */
        public boolean resize(Component component, int deltaX, int deltaY) {
            // Both sizes grow by the deltas and the position is untouched, keeping the top-left
            // corner fixed.
            int newWidth = component.getWidth() + deltaX;
            int newHeight = component.getHeight() + deltaY;
            if (isValidSize(component, newWidth, newHeight)) {
                component.setBounds(
                        component.getX(),
                        component.getY(),
                        newWidth,
                        newHeight);
                return true;
            }
            return false;
        }
    }
}
