package com.dalralix.docking.framework.dockable;

/**
 * Used to listen for changes on an IDockable.
 * 
 * @see IDockable
 */
public interface DockableChangeListener {

    /**
     * Called when the status of the IDockable changes.
     *
     * @param oldStatus the old status
     * @param newStatus the new status
     */
    void statusChanged(Status oldStatus, Status newStatus);

}
