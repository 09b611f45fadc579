/*
 * Callback interface with one method that receives a dockable; its name ties it to saving.
 */
package com.dalralix.docking.framework.storage;

import com.dalralix.docking.framework.dockable.IDockable;

public interface IDockableSaver {
	void onSave(IDockable dockable);
}
