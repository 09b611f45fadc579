package com.dalralix.docking.framework.component;

import com.dalralix.docking.framework.DockingFramework;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.manager.IDockingManager;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Abstract implementation of the frames used to arrange components within
 */
public class AbstractDockingFrame extends JFrame implements IDockingFrame {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Container for the dockable, holding the root docking node for further arrangement/rendering
	 */
	private IDockableTree dockableTree = null;
	
	/**
	 * Responsible for the coordination on the actual docking process between other dockables and all components
	 */
	private IDockingManager dockingManager = null;
	
	/**
	 * Initializes the docking frame to deploy the desired dockable onto it's content pane
	 */
	public AbstractDockingFrame() {
	
		// get the dockable tree
		this.dockableTree = DockingFramework.getInstance().getFrameworkFacade().createDockableTree();
		
		// init the docking manager 
		this.dockingManager = DockingFramework.getInstance().getComponentFacade().createDockingManager(this.dockableTree);
		
		// get the mainpane
		final Container contentPane = getContentPane();
		
		// set border layout as default
		contentPane.setLayout(new BorderLayout());
		
		// add the dockable tree component to the center
		contentPane.add(this.dockableTree.getComponent(), BorderLayout.CENTER);
	
		// default close operation is to dispose the content window
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// add the window listener for cleaning up the dockable tree of this frame
		addWindowListener(new WindowAdapter() {
			
			/**
			 * Clears the dockable tree underlying this frame and removes it from the framework facade
			 */
			@Override
			public void windowClosed(WindowEvent e) {
			
				// Runs after disposal (DISPOSE_ON_CLOSE). The tree is cleared and rendered before
				// it is unregistered so its component is emptied. The facade comes from
				// getInstance, so after a reinit it is the new one, not the one that created the
				// tree.
				if (dockableTree != null) {
					// clear the dockable tree
					dockableTree.clear();
					// render the cleared tree
					dockableTree.render();
					// remove the dockable tree from the framework facade
					DockingFramework.getInstance().getFrameworkFacade().removeDockableTree(dockableTree);
				}
			}
		});
	}
	
	/**
	 * Adds the desired dockable to this frame's dockable tree
	 * 
	 * @param dockable	The dockable to initially be added as a child to this frame's dockable tree's tree root
	 * 
	 * @throws	NullPointerException if the param 'dockable' is null
	 */
	public void initFrame(IDockable dockable) {
		
		// Checked before touching the tree, so nothing is added or rendered for null.
		if (dockable == null) {
			throw new NullPointerException("Param 'dockable' must not be null!");
		}
		
		// call the dockable tree facade method and trigger subsequent actions
		this.dockableTree.addDockable(dockable);
		// render the dockable tree manually
		this.dockableTree.render();
	}
	
	/**
	 * Getter for the docking manager of this frame's dockable tree
	 * 
	 * @return The docking manager
	 */
	public IDockingManager getDockingManager() {
		
		// Created in the constructor by the component facade for this frame's own tree.
		return this.dockingManager;
	}
	
	/**
	 * Getter for the component based frame implementation
	 * 
	 * @return This instance for further configuration or retrieving it's component instance
	 */
	public JFrame getFrame() {
		
		// The frame itself, so callers can size, place and show it as a JFrame.
		return this;
	}
}
