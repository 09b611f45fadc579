package com.dalralix.docking.framework.action.window;

import com.dalralix.docking.framework.action.ActionConstants;
import com.dalralix.docking.framework.action.DefaultDockableAction;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JFrame;

/**
 * Default implementation of a minimize action
 */
public class MinimizeWindowAction extends DefaultDockableAction {
	
	/**
	 * Action identification
	 */
	public static final String ACTION_ID = "MinimizeWindowAction.ID";
	
	/**
	 * The window to minimize
	 */
	private JFrame window = null;

	/**
	 * <p>Constructs an action with the window to be applied to.</p>
	 * 
	 * @param window	The window to minimize
	 */
	public MinimizeWindowAction(JFrame window) {
		this.window = window;
		
		setFocusable(false);
		setContentAreaFilled(false);
		setBorder(BorderFactory.createEmptyBorder());
		
		// No regular icons are registered, so revertIcon and resetIcon have no effect on this
		// button.
		setIcon(ActionConstants.MINIMIZE_ICON);
		setRolloverIcon(ActionConstants.MINIMIZE_ICON_HOVER);

		final Dimension size = new Dimension(
						ActionConstants.MINIMIZE_ICON.getIconWidth(),
						ActionConstants.MINIMIZE_ICON.getIconHeight()
				);
		
		setMinimumSize(size);
		setSize(size);
		setPreferredSize(size);
		setMaximumSize(size);
	}
	
	/**
	 * Returns the action identification
	 * 
	 * @return Action identification
	 */
	public String getActionID() {
		return ACTION_ID;
	}
	
	/**
	 * Minimizes the window.
	 */
	@Override
	public void perform() {
		// ORs ICONIFIED in so other state bits survive, e.g. MAXIMIZED_BOTH (6) | ICONIFIED (1) =
		// 7 keeps the maximized bits.
		window.setExtendedState(window.getExtendedState() | Frame.ICONIFIED);
	}
}
