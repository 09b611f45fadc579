package com.dalralix.docking.framework.dockable;

/**
 * The default Dockable implementation.
 * 
 * @see AbstractDockable
 */
public class DefaultDockable extends AbstractDockable implements IDockable {

}
