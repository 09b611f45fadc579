package com.dalralix.docking.framework.component;

import com.dalralix.docking.framework.dockable.IDockable;

import java.awt.Dimension;

/**
 * Implementation of a resizable floating window
 */
public abstract class AbstractFloatingWindow extends ResizableFrame {

	/**
	 * The default size for a floating window
	 */
	public static final Dimension	DEFAULT_SIZE	= new Dimension(480, 320);
	
	/**
	 * Root dockable for this floating window
	 */
	private IDockable dockable = null;
	
	/**
	 * Setter for a new root dockable
	 * 
	 * @param dockable The dockable to use as the root
	 */
	public void setDockable(IDockable dockable) {
		
		// Only stores the reference; nothing is added to the window content here, and null is
		// accepted.
		this.dockable = dockable;
	}
	
	/**
	 * Getter for the root dockable
	 * 
	 * @return The root dockable
	 */
	public IDockable getDockable() {
		
		// Null until setDockable is called.
		return this.dockable;
	}
}
