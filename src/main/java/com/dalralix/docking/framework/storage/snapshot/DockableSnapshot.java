/*
 * Holds one dockable's id, content component, header and change listeners so that a snapshot can
 * reattach them to a rebuilt dockable, plus the header visibility read when the header is set.
 */
package com.dalralix.docking.framework.storage.snapshot;

import com.dalralix.docking.framework.dockable.DockableChangeListener;
import com.dalralix.docking.framework.header.IDockableHeader;

import java.awt.Component;
import java.util.List;
import java.util.UUID;

public class DockableSnapshot {

	private UUID id;
	private Component content;
	private IDockableHeader header;
	private List<DockableChangeListener> listeners;
	/**
	 * Read only when the header and its component are both non-null; otherwise it stays false or
	 * keeps its earlier value.
	 */
	private boolean headerVisible;

	public DockableSnapshot(UUID id, Component content, IDockableHeader header, List<DockableChangeListener> listeners) {
		this.id = id;
		this.content = content;
		this.header = header;
		if(header!=null){
			if(header.getComponent()!=null){
				headerVisible = header.isHeaderVisible();
			}
		}
		// The list reference is kept as given, so later changes to that list also show up here.
		this.listeners = listeners;
	}

	public UUID getId() {
		return id;
	}

	public Component getContent() {
		return content;
	}

	public void setContent(Component content) {
		this.content = content;
	}
	
	public IDockableHeader getHeader() {
		return header;
	}

	public void setHeader(IDockableHeader header) {
		this.header = header;
		if(header!=null){
			if(header.getComponent()!=null){
				headerVisible = header.isHeaderVisible();
			}
		}
	}
	
	public List<DockableChangeListener> getListeners() {
		return listeners;
	}

	public void setListeners(List<DockableChangeListener> listeners) {
		this.listeners = listeners;
	}
	
	public boolean isHeaderVisible(){
		return headerVisible;
	}
}
