package com.dalralix.docking.framework.component;

import com.dalralix.docking.framework.dockable.IDockable;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JFrame;

/**
 * Frame holding a tree of dockables.
 */
public interface IDockingFrame {
	
	/**
	 * @param dockable	The dockable to initially be added as a child to this frame's dockable tree's tree root
	 */
	void initFrame(IDockable dockable);
	
	/**
	 * Signatures match the java.awt window methods, so a JFrame subclass satisfies them without
	 * extra code.
	 */
	void setVisible(boolean isVisible);
	void setSize(Dimension size);
	void setLocation(Point point);
	
	JFrame getFrame();
}
