package com.dalralix.docking.framework.action;

/**
 * Default implementation of an action interface with an empty action to perform
 */
public class DefaultDockableAction extends AbstractDockableAction implements IDockableAction {

	/**
	 * Empty implementation of an action as default
	 */
	public void perform() {
	}
	
	/**
	 * Returns the ActionID for this action
	 * 
	 * @return The ActionID
	 */
	public String getActionID() {
		
		// Subclasses override this with their own ID; this one names only the empty default
		// action.
		return "DefaultDockableAction.ID";
	}

}
