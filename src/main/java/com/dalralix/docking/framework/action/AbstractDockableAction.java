package com.dalralix.docking.framework.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Button executing {@link #perform()} when pressed, with regular and reverted icons.
 */
abstract class AbstractDockableAction extends JButton implements IDockableAction {
	
	/**
	 * Binds {@link #perform()} method to {@link JButton#addActionListener(java.awt.event.ActionListener)}.
	 */
	AbstractDockableAction() {
		
		/**
		 * Button behavior.
		 */
		addActionListener(new ActionListener() {
			
			/**
			 * Response to event.
			 * 
			 * <p>Executes action.</p>
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				// Runs on the Swing event dispatch thread whenever the button fires.
				perform();
			}
		});
	}
	
	/**
	 * <p>Executes action.</p>
	 */
	@Override
	public abstract void perform();

	/**
	 * <p>Returns action id.</p>
	 * 
	 * @return Action id
	 */
	@Override
	public abstract String getActionID();
	
	/**
	 * Regular icon
	 */
	private Icon	regularIcon;
	/**
	 * Rollover icon restored by resetIcon and swapped with the reverted one by revertIcon.
	 */
	private Icon	regularRolloverIcon;
	
	/**
	 * Reverted icon
	 */
	private Icon	revertedIcon;
	private Icon	revertedRolloverIcon;
	
	/**
	 * <p>Sets regular icon.</p>
	 * 
	 * @param regular	Regular icon
	 */
	public void setRegularIcon(Icon regular) {
		this.regularIcon = regular;
	}
	
	public void setRegularRolloverIcon(Icon regular) {
		this.regularRolloverIcon = regular;
	}

	/**
	 * <p>Sets reverted icon.</p>
	 * 
	 * @param reverted	Reverted icon
	 */
	public void setRevertedIcon(Icon reverted) {
		this.revertedIcon = reverted;
	}
	
	/**
	 * <p>Sets reverted rollover icon.</p>
	 * 
	 * @param reverted	Reverted rollover icon
	 */
	public void setRevertedRolloverIcon(Icon reverted) {
		this.revertedRolloverIcon = reverted;
	}
	
	/**
	 * <p>Returns is current state reverted.</p>
	 * 
	 * @return TRUE if currents state has reverted icon
	 */
	@Override
	public boolean isRevertedIcon() {
		// Follows whatever icon is currently shown; false when no reverted icon was registered.
		return revertedIcon != null && revertedIcon.equals(getIcon());
	}

	/**
	 * <p>Switches icon-reverted state.</p>
	 */
	@Override
	public void revertIcon() {
		// Toggles only when both the current and regular icon exist; any icon other than the
		// regular one switches back to regular. Icon and rollover icon toggle independently.
		if (getIcon() != null && regularIcon != null) {
			if (getIcon().equals(regularIcon)) {
				setIcon(revertedIcon);
			} else {
				setIcon(regularIcon);
			}
		}
		if (getRolloverIcon() != null && regularRolloverIcon != null) {
			if (getRolloverIcon().equals(regularRolloverIcon)) {
				setRolloverIcon(revertedRolloverIcon);
			} else {
				setRolloverIcon(regularRolloverIcon);
			}
		}
	}
	
	/**
	 * <p>Restores the regular icons.</p>
	 */
	@Override
	public void resetIcon() {
		// Leaves the icon untouched when no regular icon was registered.
		if (regularIcon != null && !regularIcon.equals(getIcon())) {
			setIcon(regularIcon);
		}
		if (regularRolloverIcon != null && !regularRolloverIcon.equals(getRolloverIcon())) {
			setRolloverIcon(regularRolloverIcon);
		}
	}

	/**
	 * The button itself is the presentation placed on the view tab.
	 */
	@Override
	public JButton getComponent() {
		return this;
	}
}
