package com.dalralix.docking.framework.dockingarea;

import com.dalralix.docking.framework.dockable.Position;

import java.awt.Dimension;
import java.awt.Point;

/**
 * An DockingArea represent an area where an IDockable can be dropped. It is
 * composed of a location, a size and a position.
 * 
 * @see Position
 */
public class DockingArea {

    /** The dimension. */
    private Dimension size;

    /** The location. */
    private Point location;

    /** The position. */
    private Position position;

    /**
     * Creates a new DockingArea.
     * 
     * @param size the size
     * @param location the location
     * @param position the position
     */
    public DockingArea(Dimension size, Point location, Position position) {
        super();

        // The size and location objects are kept as given rather than copied. Callers that mutate
        // them, or mutate what the getters return, change this area.
        this.size = size;
        this.location = location;
        this.position = position;
    }

    /**
     * Returns this area dimension.
     *
     * @return the dimension
     */
    public Dimension getSize() {
        return this.size;
    }

    /**
     * Returns this area location.
     * 
     * @return the location
     */
    public Point getLocation() {
        return this.location;
    }

    /**
     * Returns the position.
     *
     * @return the position
     */
    public Position getPosition() {
        return this.position;
    }
}
