/*
 * Loads the action buttons' icons once from classpath resources as shared constants, pairing each
 * base icon with the rollover icon shown on hover.
 */
package com.dalralix.docking.framework.action;

import javax.swing.ImageIcon;

/**
 * Holds resource constants for actions.
 */
public final class ActionConstants {

	/**
	 * The close button also takes its fixed size from this icon's width and height.
	 */
	public static final ImageIcon CLOSE_ICON = new ImageIcon(ActionConstants.class.getResource("/resources/images/close.png"));
	public static final ImageIcon CLOSE_HOVER_ICON = new ImageIcon(ActionConstants.class.getResource("/resources/images/close_hover.png"));
	
	public static final ImageIcon MINIMIZE_ICON = new ImageIcon(ActionConstants.class.getResource("/resources/images/minim.png"));
	public static final ImageIcon MINIMIZE_ICON_HOVER = new ImageIcon(ActionConstants.class.getResource("/resources/images/minim_hover.png"));
	
	/**
	 * The maximize button shows this pair while its window is maximized, and the MAXIMIZED pair
	 * while the window is normal.
	 */
	public static final ImageIcon NORMAL_ICON = new ImageIcon(ActionConstants.class.getResource("/resources/images/minimize.png"));
	public static final ImageIcon NORMAL_ICON_HOVER = new ImageIcon(ActionConstants.class.getResource("/resources/images/minimize_active.png"));
	
	public static final ImageIcon MAXIMIZED_ICON = new ImageIcon(ActionConstants.class.getResource("/resources/images/maximize.png"));
	public static final ImageIcon MAXIMIZED_ICON_HOVER = new ImageIcon(ActionConstants.class.getResource("/resources/images/maximize_active.png"));
	
	/**
	 * The close button's revertIcon swaps between this pair and the regular close icons.
	 */
	public static final ImageIcon CLOSE_REVERTED_ICON = new ImageIcon(ActionConstants.class.getResource("/resources/images/close_white.png"));
	public static final ImageIcon CLOSE_REVERTED_HOVER_ICON = new ImageIcon(ActionConstants.class.getResource("/resources/images/close_white_hover.png"));
}
