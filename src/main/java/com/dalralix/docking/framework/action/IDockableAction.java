package com.dalralix.docking.framework.action;

import java.awt.Component;

/**
 * Action as component for {@link IDockable}'s view tab.
 */
public interface IDockableAction {
	
	/**
	 * <p>Executes action.</p>
	 */
	void perform();
	
	/**
	 * <p>Returns view presentation of action.</p>
	 * 
	 * @return action presentation
	 */
	Component getComponent();

	/**
	 * <p>Returns action id.</p>
	 * 
	 * @return Action id
	 */
	String getActionID();

	/**
	 * <p>Returns is current state reverted.</p>
	 * 
	 * @return TRUE if currents state has reverted icon
	 */
	boolean isRevertedIcon();

	/**
	 * <p>Sets reverted-icon state.</p>
	 */
	void revertIcon();

	/**
	 * <p>Sets regular-icon state.</p>
	 */
	void resetIcon();
}
