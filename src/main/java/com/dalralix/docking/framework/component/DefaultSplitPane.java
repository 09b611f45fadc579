package com.dalralix.docking.framework.component;

/**
 * Default implementation of a split pane
 */
public class DefaultSplitPane extends AbstractSplitPane {

	/**
	 * Default constructor for a new split pane allowing continuous layout/rendering while dragging
	 */
	public DefaultSplitPane() {

		// Horizontal by default; continuous layout resizes the children on every drag step instead
		// of on release.
		super();
		// enable continuous layout and rendering while dragging
		this.setContinuousLayout(true);
	}
}
