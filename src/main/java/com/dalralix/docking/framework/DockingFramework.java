package com.dalralix.docking.framework;

import com.dalralix.docking.framework.facade.DefaultComponentFacade;
import com.dalralix.docking.framework.facade.FrameworkFacade;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.facade.IFrameworkFacade;
import com.dalralix.docking.framework.facade.IWindowOrderFacade;
import com.dalralix.docking.framework.facade.WindowOrderFacade;

/**
 * Class that instantiates the components required by all parts of this framework and distributes them to the requesting components
 */
public final class DockingFramework {
	
	/**
	 * Instance
	 */
	private static DockingFramework INSTANCE;
	
	/**
	 * Instance of the facade for the framework components
	 */
	private static IComponentFacade componentFacade;
	
	/**
	 * Instance of the facade for the framework
	 */
	private static IFrameworkFacade frameworkFacade;
	
	/**
	 * Instance of the facade for the window to origin component mapping
	 */
	private static IWindowOrderFacade windowOrderFacade;
	
	/**
	 * Static method granting access to the framework instance and initializing all components
	 * 
	 * @return The framework instance
	 */
	public static DockingFramework getInstance() {
		
		// The first call builds the instance and fills any facade not injected through init
		// beforehand; later calls return that same instance.
		if (INSTANCE == null) {
			
			// init the docking components
			INSTANCE = new DockingFramework();
		}
		
		return INSTANCE;
	}
	
	/**
	 * Static method for initializing the component facade with a custom implementation
	 * 
	 * @param customComponentFacade Instance of a custom facade implementation
	 */
	public static void init(IComponentFacade customComponentFacade) {
		
		// Takes effect for the framework facade only before the first getInstance, because a
		// default framework facade is built with the component facade present at that moment.
		DockingFramework.componentFacade = customComponentFacade;
	}
	
	/**
	 * Static method for initializing the framework facade with a custom implementation
	 * 
	 * @param customFrameworkFacade Instance of a custom facade implementation
	 */
	public static void init(IFrameworkFacade customFrameworkFacade) {
		
		DockingFramework.frameworkFacade = customFrameworkFacade;
	}
	
	/**
	 * Initializes the DockingFramework instance
	 */
	private DockingFramework() {
		
		// init the component facade if it wasn't injected
		if (componentFacade == null) {
			
			componentFacade = new DefaultComponentFacade();
		}
		
		// init the framework facade
		if (frameworkFacade == null) {
			
			// Built on the component facade chosen above, so an injected component facade also
			// reaches the default framework facade.
			frameworkFacade = new FrameworkFacade(componentFacade);
		}
		
		// init the window order facade
		windowOrderFacade = new WindowOrderFacade();
	}
	
	/**
	 * Getter for the framework facade
	 * 
	 * @return The framework facade
	 */
	public IFrameworkFacade getFrameworkFacade() {
		
		return frameworkFacade;
	}
	
	/**
	 * Getter for the component facade
	 * 
	 * @return The component facade
	 */
	public IComponentFacade getComponentFacade() {
		
		return componentFacade;
	}
	
	/**
	 * Getter for the window order facade
	 * 
	 * @return The window order facade
	 */
	public IWindowOrderFacade getWindowOrderFacade() {
		
		return windowOrderFacade;
	}
	
	/**
	 * Explicit re-init of the framework
	 */
	public static void reinit() {
		
		// Null when getInstance was not called since the last reinit; otherwise its mappings are
		// cleared before the reference is dropped.
		if (windowOrderFacade != null) {
			
			windowOrderFacade.clear();
		}
		
		// The next getInstance builds fresh defaults, so custom facades must be injected again
		// before it.
		INSTANCE = null;
		componentFacade = null;
		frameworkFacade = null;
		windowOrderFacade = null;
	}
}
