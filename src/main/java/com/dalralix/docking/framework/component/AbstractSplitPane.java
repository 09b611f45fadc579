package com.dalralix.docking.framework.component;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;

import javax.swing.JSplitPane;

/**
 * Abstract split pane implementation for a default proportionate partition.
 */
public abstract class AbstractSplitPane extends JSplitPane {
	
	/**
	 * Proportional divider for default partition
	 */
	private double proportionalDivider = 0.5;
	
	/**
	 * Computes the divider location from the saved proportion when no location was set.
	 */
	public int getDividerLocation() {
		// Zero or less counts as unset (JSplitPane reports -1 before a location is set), so the
		// stored proportion is applied to the space beside the divider, e.g. width 410, divider
		// 10, proportion 0.5 gives 200.
		if (super.getDividerLocation() <= 0) {
			int result;
			if (getOrientation() == JSplitPane.VERTICAL_SPLIT) {
				result = (int) ((getHeight() - getDividerSize()) * proportionalDivider);
			} else {
				result = (int) ((getWidth() - getDividerSize()) * proportionalDivider);
			}
			return result;
		}
		return super.getDividerLocation();
	}
	public void setDividerLocation(double proportionalLocation) {
		// The superclass throws for values outside 0.0 to 1.0 before the proportion is stored, so
		// the field stays in that range.
		super.setDividerLocation(proportionalLocation);
		
		proportionalDivider = proportionalLocation;
	}
	
	/**
	 * Ignores input events that were already consumed.
	 */
	@Override
	protected void processEvent(AWTEvent e) {
		
		// Input that another handler already consumed is dropped.
		if (e instanceof InputEvent && ((InputEvent) e).isConsumed()) {
			return;
		}
		
		super.processEvent(e);
	}
}
