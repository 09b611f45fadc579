package com.dalralix.docking.framework.component;

/**
 * Default implementation of a docking frame
 */
public class DefaultDockingFrame extends AbstractDockingFrame {

	/**
	 * Adds nothing; all setup comes from the AbstractDockingFrame constructor.
	 */
	private static final long serialVersionUID = 1L;

}
