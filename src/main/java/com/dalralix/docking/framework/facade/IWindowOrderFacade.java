package com.dalralix.docking.framework.facade;

import java.awt.Point;
import java.awt.Window;
import java.util.List;

/**
 * Maintains windows access ordering<br>
 * Only works for windows that registered
 */
public interface IWindowOrderFacade {

    /**
     * Add window to order
     *
     * @param w
     */
    void add(Window w);

    /**
     * Add window to top of order
     *
     * @param w
     */
    void addToTop(Window w);

    /**
     * Add list of windows to order
     *
     * @param windows
     */
    void addAll(List<? extends Window> windows);

    /**
     * Removes window
     *
     * @param w
     */
    void remove(Window w);

    /**
     * Removes all windows
     */
    void clear();

    /**
     * Used to sort.<br>
     * Gets order position of given {@code Window}
     *
     * @param w
     * @return
     */
    int orderOf(Window w);

    /**
     * Gets top {@code Window} for given {@code Point}
     *
     * @param point
     * @return
     */
    Window getTopWindowForPoint(Point point);

    /**
     * Gets top {@code Window}
     *
     * @return
     */
    Window getTopWindow();

    /**
     * Gets list of {@code Window} instances for given class
     *
     * @param clazz
     * @return
     */
    <T> List<T> getWindowsOfClass(Class<T> clazz);

    /**
     * Gets {@link Window} for current {@link java.awt.MouseInfo#getPointerInfo()}
     *
     * @return
     */
    Window getWindowUnderMouse();

}
