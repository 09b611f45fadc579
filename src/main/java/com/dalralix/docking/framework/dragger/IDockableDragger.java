/*
 * Exposes a dragger as a MouseAdapter to attach to components.
 */
package com.dalralix.docking.framework.dragger;

import java.awt.event.MouseAdapter;

public interface IDockableDragger {
	
	public MouseAdapter getComponent();

}
