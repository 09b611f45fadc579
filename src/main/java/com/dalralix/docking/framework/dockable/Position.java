package com.dalralix.docking.framework.dockable;

/**
 * The position of an IDockable or of a tree node relative to its parent.
 * 
 * LEFT and RIGHT children make a horizontal split, TOP and BOTTOM a vertical one,
 * CENTER joins a tabbed pane.
 * 
 * @see IDockable
 */
public enum Position {

    TOP, BOTTOM, LEFT, RIGHT, CENTER;

    /**
     * Returns the opposite position: LEFT and RIGHT, TOP and BOTTOM; CENTER stays CENTER.
     *
     * @param position the position
     * @return the opposite position
     */
    public static Position opposite(Position position) {
        switch (position) {
        case TOP:
            return BOTTOM;
        case BOTTOM:
            return TOP;
        case LEFT:
            return RIGHT;
        case RIGHT:
            return LEFT;
        default:
            return CENTER;
        }
    }

    /**
     * Returns the position written by toString().
     *
     * @param position the string value
     * @return the position
     */
    public static Position fromString(String position) {
        return valueOf(position);
    }

    /**
     * Returns true for LEFT and RIGHT.
     *
     * @return true if horizontal
     */
    public boolean isHorizontal() {
        return this == LEFT || this == RIGHT;
    }

    /**
     * Returns true for TOP and BOTTOM.
     *
     * @return true if vertical
     */
    public boolean isVertical() {
        return this == TOP || this == BOTTOM;
    }
}
