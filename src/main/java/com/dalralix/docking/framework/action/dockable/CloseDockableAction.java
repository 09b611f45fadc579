package com.dalralix.docking.framework.action.dockable;

import com.dalralix.docking.framework.action.ActionConstants;
import com.dalralix.docking.framework.action.DefaultDockableAction;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.facade.IFrameworkFacade;

import java.awt.Dimension;

import javax.swing.BorderFactory;

/**
 * Closes the dockable.
 */
public class CloseDockableAction extends DefaultDockableAction {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Action ID
	 */
	public static final String ACTION_ID = "CloseDockableAction.ID";
	
	/**
	 * Dockable to close
	 */
	private IDockable dockable;
	
	/**
	 * Instance of the framework facade used for removing the dockable
	 */
	private IFrameworkFacade frameworkFacade;

	/**
	 * <p>Constructs action for specified dockable.</p>
	 * 
	 * @param dockable	Dockable to close
	 * @param frameworkFacade	Instance of the framework facade
	 */
	public CloseDockableAction(IDockable dockable, IFrameworkFacade frameworkFacade) {
		this.dockable				= dockable;
		this.frameworkFacade	= frameworkFacade;

		setFocusable(false);
		setContentAreaFilled(false);
		setBorder(BorderFactory.createEmptyBorder());
		
		setIcon(ActionConstants.CLOSE_ICON);
		setRolloverIcon(ActionConstants.CLOSE_HOVER_ICON);
		
		// Registered after setIcon so revertIcon and resetIcon have the close icons to switch back
		// to.
		setRegularIcon(getIcon());
		setRegularRolloverIcon(getRolloverIcon());
		
		// White variants shown while reverted; revertIcon alternates between these and the regular
		// ones.
		setRevertedIcon(ActionConstants.CLOSE_REVERTED_ICON);
		setRevertedRolloverIcon(ActionConstants.CLOSE_REVERTED_HOVER_ICON);

		// All four sizes equal the close icon, so layouts can neither stretch nor shrink the
		// button.
		final Dimension size = new Dimension(
						ActionConstants.CLOSE_ICON.getIconWidth(),
						ActionConstants.CLOSE_ICON.getIconHeight()
				);
		
		setMinimumSize(size);
		setSize(size);
		setPreferredSize(size);
		setMaximumSize(size);
	}
	
	/**
	 * Returns the Action ID
	 * 
	 * @return Action ID
	 */
	public String getActionID() {
		
		return ACTION_ID;
	}
	
	/**
	 * Closes the dockable
	 */
	@Override
	public void perform() {

		// Removal goes through the facade passed to the constructor, not through the
		// DockingFramework instance.
		this.frameworkFacade.removeDockable(dockable);
	}
}
