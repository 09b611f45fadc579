/*
 * Tracks registered windows in a list ordered bottom to top, the last entry being topmost. Adding
 * moves a window to the end, and each query scans from the end so the topmost match wins.
 */
package com.dalralix.docking.framework.facade;

import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowOrderFacade implements IWindowOrderFacade {

    private static final Logger LOGGER = LoggerFactory.getLogger(WindowOrderFacade.class);
	private List<Window> orderedWindows = new ArrayList<Window>();
	
	@Override
	public int orderOf(Window w) {
		// Returns -1 for a window that was never added or has been removed.
		return orderedWindows.indexOf(w);
	}

    @Override
    public void add(Window w) {
        addToTop(w);
    }

    @Override
	public void addToTop(Window w) {
		// Removing first keeps each window at most once and moves an existing one to the top.
		orderedWindows.remove(w);
		orderedWindows.add(w);
	}

	@Override
	public void remove(Window w) {
		orderedWindows.remove(w);
	}

	@Override
	public void clear()
	{
		orderedWindows.clear();
	}
	
	@Override
	public void addAll(List<? extends Window> list) {
		// The given windows end up on top in the list's own order, its last element topmost.
		orderedWindows.removeAll(list);
		orderedWindows.addAll(list);
	}

	@Override
	public Window getTopWindowForPoint(Point point) {
		for (int i = orderedWindows.size() - 1; i >= 0; i--) {
			Window w = orderedWindows.get(i);
			if(w.isVisible() && w.getBounds().contains(point.x, point.y)) {
				return w;
			}
		}
		return null;
	}

	@Override
	public Window getTopWindow() {
		if(orderedWindows.size() == 0) {
			return null;
		}
		return orderedWindows.get(orderedWindows.size() - 1);
	}
	
	@Override
	public <T> List<T> getWindowsOfClass(Class<T> clazz) {
		List<T> result = new ArrayList<T>();
		
		for (int i = orderedWindows.size() - 1; i >= 0; i--) {
			Window window = orderedWindows.get(i);
			// Exact class match, so subclasses of clazz are not returned; results are ordered top
			// first.
			if(window.getClass().equals(clazz)) {
				@SuppressWarnings("unchecked")
				T t = (T) window;
				result.add(t);
			}
		}
		
		return result;
	}
	
	@Override
	public Window getWindowUnderMouse() {
		// starting from end to trigger on the top window under mouse
		for (int i = orderedWindows.size() - 1; i>= 0; i--) {
			Window w = orderedWindows.get(i);
			try {
				if (w.getMousePosition() == null) {
		            // windows that aren't under the mouse pointer are ignored
					continue;
				}
				return w;
			} catch (Throwable t) {
		        LOGGER.error(t.getLocalizedMessage(), t);
			}
		}
		return null;
	}
	
}
