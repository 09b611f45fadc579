package com.dalralix.docking.framework.dockable;

/**
 * The status of an IDockable: docked alone in its place or tabbed with others.
 * 
 * @see IDockable
 */
public enum Status {

    DOCKED, TABBED
}
