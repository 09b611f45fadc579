package com.dalralix.docking.framework.action.window;

import com.dalralix.docking.framework.action.ActionConstants;
import com.dalralix.docking.framework.action.DefaultDockableAction;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JFrame;

/**
 * Default implementation of the maximize action for windows.
 */
public class MaximizeWindowAction extends DefaultDockableAction {
	
	/**
	 * Action ID
	 */
	public static final String ACTION_ID = "MaximizeWindowAction.ID";
	
	/**
	 * The window to maximize
	 */
	private JFrame window = null;
	
	/**
	 * Stored old dimensions from where the user maximized it to retrieve it on "unmaximizing"
	 */
	private Dimension oldSize = null;
	
	/**
	 * Stores old window location for later replacing.
	 */
	private Point oldLocation = null;

	/**
	 * <p>Constructs window maximize action with the window to be applied to.</p>
	 * 
	 * @param window	The window to maximize
	 */
	public MaximizeWindowAction(JFrame window) {
		this.window = window;
		
		setFocusable(false);
		setContentAreaFilled(false);
		setBorder(BorderFactory.createEmptyBorder());
		
		// No regular icons are registered, so revertIcon and resetIcon leave this button
		// unchanged; perform swaps the icons itself.
		setIcon(ActionConstants.MAXIMIZED_ICON);
		setRolloverIcon(ActionConstants.MAXIMIZED_ICON_HOVER);

		final Dimension size = new Dimension(
						ActionConstants.MAXIMIZED_ICON.getIconWidth(),
						ActionConstants.MAXIMIZED_ICON.getIconHeight()
				);
		
		setMinimumSize(size);
		setSize(size);
		setPreferredSize(size);
		setMaximumSize(size);
	}
	
	/**
	 * Returns the action ID.
	 * 
	 * @return	Action ID
	 */
	public String getActionID() {
		
		return ACTION_ID;
	}
	
	/**
	 * Toggles the window between normal and maximized state.
	 */
	@Override
	public void perform() {
		// Only NORMAL and MAXIMIZED_BOTH are handled; any other state leaves window and icons
		// unchanged.
		if (window.getExtendedState() == Frame.NORMAL) {
			// Saved before maximizing so the normal bounds can be put back afterwards.
			oldSize = window.getSize();
			oldLocation = window.getLocation();
			setIcon(ActionConstants.NORMAL_ICON);
			setRolloverIcon(ActionConstants.NORMAL_ICON_HOVER);
			window.setExtendedState(Frame.MAXIMIZED_BOTH);
		} else if (window.getExtendedState() == Frame.MAXIMIZED_BOTH) {
			setIcon(ActionConstants.MAXIMIZED_ICON);
			setRolloverIcon(ActionConstants.MAXIMIZED_ICON_HOVER);
			window.setExtendedState(Frame.NORMAL);
			// Null until this action has maximized from NORMAL, for example when the window
			// started maximized; then only the state changes.
			if (oldSize != null) {
				window.setSize(oldSize);
				window.setLocation(oldLocation);
			}

		}
	}
}
