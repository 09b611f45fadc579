package com.dalralix.docking.framework.component;

/**
 * Default implementation of a floating window
 */
public class DefaultFloatingWindow extends AbstractFloatingWindow {

}
