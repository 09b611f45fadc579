/*
 * Computes drop targets for a dockable dragged over a component, using that component's visible
 * rectangle. getDockingArea splits the rectangle into left, top, right, bottom and center regions
 * and returns the region whose center is nearest the mouse. getCardinalPoints places four
 * fixed-size markers at the middle of each edge. Both methods build their geometry in the target
 * component's coordinates, then convert the locations into the layered pane's coordinates so
 * overlays can be drawn there. No state is kept between calls.
 */
package com.dalralix.docking.framework.dockingarea.controller;

import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.dockingarea.DockingArea;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

/**
 * A controller used to get docking areas.
 * 
 * @see IDockingAreaController
 * @see DockingArea
 */
public final class DockingAreaController implements IDockingAreaController {

    /** The Constant CENTER_AREA_RELATIVE_SIZE. */
    private static final int CENTER_AREA_RELATIVE_SIZE = 10;

    /** The Constant CARDINAL_POINT_HALF_WIDTH. */
    private static final int CARDINAL_POINT_HALF_WIDTH = 50;

    /** The Constant CARDINAL_POINT_HEIGHT. */
    private static final int CARDINAL_POINT_HEIGHT = 70;

    @Override
    public DockingArea getDockingArea(MouseEvent mouseEvent,
            JLayeredPane layeredPane, JComponent targetComponent,
            boolean halfSizeAreas) {

        // Get the mouse location
        Point mouseLocation = mouseEvent.getLocationOnScreen();
        // Moves the screen-based mouse point into the target component's coordinate space, the
        // same space the rectangles below are built in, so the distances compare like with like.
        SwingUtilities.convertPointFromScreen(mouseLocation, targetComponent);

        Rectangle visibleRect = targetComponent.getVisibleRect();
        Point centerOfMainArea = new Point((int) visibleRect.getCenterX(),
                (int) visibleRect.getCenterY());

        // When halfSizeAreas is true, each side region's inner edge is pushed away from the center
        // by a quarter of the extent. For example, with a 400-wide rect at x=0, the center is 200
        // and xOffset is 100. The left region is then 100 wide, and the right region starts at 300
        // with width 100. Without half sizing, each side region reaches the center line.
        int xOffset = (halfSizeAreas ? ((int) visibleRect.getWidth() / 4) : 0);
        int yOffset = (halfSizeAreas ? ((int) visibleRect.getHeight() / 4) : 0);

        // Build side areas
        Rectangle leftSideRect;
        Rectangle topSideRect;
        Rectangle rightSideRect;
        Rectangle bottomSideRect;

        leftSideRect = new Rectangle(0, 0,
                ((int) centerOfMainArea.getX()) - xOffset,
                (int) visibleRect.getHeight());

        topSideRect = new Rectangle(0, 0, (int) visibleRect.getWidth(),
                ((int) centerOfMainArea.getY()) - yOffset);

        rightSideRect = new Rectangle(((int) centerOfMainArea.getX()) + xOffset,
                0,
                (int) (visibleRect.getWidth() - centerOfMainArea.getX() - xOffset),
                (int) visibleRect.getHeight());

        bottomSideRect = new Rectangle(0,
                (int) centerOfMainArea.getY() + yOffset,
                (int) visibleRect.getWidth(),
                (int) (visibleRect.getHeight() - centerOfMainArea.getY()
                        - yOffset));

        // The center square's half-size is one tenth of the center coordinate along the longer
        // dimension. For example, a 400x300 rect at the origin gives centerX 200, so the half-size
        // is 20 and the square is 40x40 at (180,130).
        int centerAreaHalfSize = (int) (visibleRect.getWidth() > visibleRect.getHeight()
                ? visibleRect.getCenterX() / CENTER_AREA_RELATIVE_SIZE
                : visibleRect.getCenterY() / CENTER_AREA_RELATIVE_SIZE);

        Rectangle centerSideRect = new Rectangle(
                (int) centerOfMainArea.getX() - centerAreaHalfSize,
                (int) centerOfMainArea.getY() - centerAreaHalfSize,
                centerAreaHalfSize * 2, centerAreaHalfSize * 2);

        // Get the previously built docking area nearest to the mouse
        // location

        // Create a map sorted by distance between the center of the
        // docking area
        // and the mouse location
        SortedMap<Double, Rectangle> map = new TreeMap<Double, Rectangle>();

        // The map is keyed by distance, so two regions exactly the same distance from the mouse
        // share one key. The later put replaces the earlier one, and ties go to the region added
        // last, in the order left, top, right, bottom, center.
        map.put(Point2D.distance(mouseLocation.getX(), mouseLocation.getY(),
                leftSideRect.getCenterX(), leftSideRect.getCenterY()),
                leftSideRect);

        map.put(Point2D.distance(mouseLocation.getX(), mouseLocation.getY(),
                topSideRect.getCenterX(), topSideRect.getCenterY()),
                topSideRect);

        map.put(Point2D.distance(mouseLocation.getX(), mouseLocation.getY(),
                rightSideRect.getCenterX(), rightSideRect.getCenterY()),
                rightSideRect);

        map.put(Point2D.distance(mouseLocation.getX(), mouseLocation.getY(),
                bottomSideRect.getCenterX(), bottomSideRect.getCenterY()),
                bottomSideRect);

        map.put(Point2D.distance(mouseLocation.getX(), mouseLocation.getY(),
                centerSideRect.getCenterX(), centerSideRect.getCenterY()),
                centerSideRect);

        // The map always holds at least one entry after the puts above, so firstKey returns the
        // smallest distance.
        Double shortDistance = map.firstKey();
        Rectangle closest = map.get(shortDistance);

        // Only the location is converted to layered-pane coordinates; the size is unchanged
        // because both coordinate spaces use the same scale.
        Point result = SwingUtilities.convertPoint(targetComponent,
                closest.getLocation(), layeredPane);
        Dimension resultSize = closest.getSize();
        Position position = Position.CENTER;

        // Rectangle.equals compares bounds, and the checks run in sequence, so a later match
        // overwrites an earlier one. CENTER is both the default and the last check.
        if (leftSideRect.equals(closest)) {
            position = Position.LEFT;
        }
        if (topSideRect.equals(closest)) {
            position = Position.TOP;
        }
        if (rightSideRect.equals(closest)) {
            position = Position.RIGHT;
        }
        if (bottomSideRect.equals(closest)) {
            position = Position.BOTTOM;
        }
        if (centerSideRect.equals(closest)) {
            position = Position.CENTER;
        }

        return new DockingArea(resultSize, result, position);
    }

    @Override
    public Map<Position, DockingArea> getCardinalPoints(
            JLayeredPane layeredPane, JComponent targetComponent) {
        Rectangle visibleRect = targetComponent.getVisibleRect();
        Point centerOfMainArea = new Point((int) visibleRect.getCenterX(),
                (int) visibleRect.getCenterY());

        // Top and bottom markers are 100 wide and 70 tall. Left and right markers use the swapped
        // 70x100 shape, so each marker's long side runs along its edge.
        Dimension dHorizontal = new Dimension(
                2 * CARDINAL_POINT_HALF_WIDTH,
                CARDINAL_POINT_HEIGHT);
        Dimension dVertical = new Dimension(CARDINAL_POINT_HEIGHT,
                2 * CARDINAL_POINT_HALF_WIDTH);

        // Each marker touches its edge and is centered along it by subtracting the half-width of
        // 50 from the center. For example, in a 400x300 rect at the origin, left is at (0,100),
        // right at (330,100), top at (150,0) and bottom at (150,230).
        Point left = new Point(0,
                (int) centerOfMainArea.getY() - CARDINAL_POINT_HALF_WIDTH);
        Point top = new Point(
                (int) centerOfMainArea.getX() - CARDINAL_POINT_HALF_WIDTH, 0);
        Point right = new Point(
                (int) visibleRect.getWidth() - CARDINAL_POINT_HEIGHT,
                (int) centerOfMainArea.getY() - CARDINAL_POINT_HALF_WIDTH);
        Point bottom = new Point(
                (int) centerOfMainArea.getX() - CARDINAL_POINT_HALF_WIDTH,
                (int) visibleRect.getHeight() - CARDINAL_POINT_HEIGHT);

        // Each marker's location is converted into the layered pane's coordinates, and its
        // position label is fixed by which edge the marker belongs to.
        DockingArea leftArea = new DockingArea(dVertical, SwingUtilities
                .convertPoint(targetComponent, left.getLocation(), layeredPane),
                Position.LEFT);

        DockingArea topArea = new DockingArea(dHorizontal, SwingUtilities
                .convertPoint(targetComponent, top.getLocation(), layeredPane),
                Position.TOP);

        DockingArea rightArea = new DockingArea(dVertical, SwingUtilities
                .convertPoint(targetComponent, right.getLocation(), layeredPane),
                Position.RIGHT);

        DockingArea bottomArea = new DockingArea(dHorizontal, SwingUtilities
                .convertPoint(targetComponent, bottom.getLocation(),
                        layeredPane),
                Position.BOTTOM);

        // Only the four edge positions are mapped, so a lookup for CENTER in the returned map
        // yields null.
        Map<Position, DockingArea> result = new HashMap<Position, DockingArea>();

        result.put(Position.LEFT, leftArea);
        result.put(Position.TOP, topArea);
        result.put(Position.RIGHT, rightArea);
        result.put(Position.BOTTOM, bottomArea);

        return result;
    }

}
