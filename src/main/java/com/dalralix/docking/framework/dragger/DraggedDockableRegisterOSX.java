/*
 * Keeps one static reference to the dragged dockable's header component, shared by all draggers.
 * registerDraggedDockable sets it, unregisterDraggedDockable clears it, and isRegistered reports
 * whether it is set.
 */
package com.dalralix.docking.framework.dragger;

import java.awt.Component;

/**
 * Dockable register services class for OS X floating window management case
 */
public final class DraggedDockableRegisterOSX {
    private static Component draggedDockable;

    public static void register(Component dockable) {
        draggedDockable = dockable;
    }
    
    public static Component getDraggedDockable() {
        return draggedDockable;
    }
    
    public static void unregister() {
        draggedDockable = null;
    }
    
    public static boolean isRegistered() {
        return draggedDockable != null;
    }
}
