package com.dalralix.docking.framework.dockable;

import com.dalralix.docking.framework.header.IDockableHeader;

import java.awt.Component;
import java.util.List;
import java.util.UUID;

import javax.swing.JPanel;

/**
 * An IDockable represents a panel that can be docked within a docking framework.
 * 
 * An IDockable is composed of one header and a component. The header can be seen
 * as a title bar and the component is the content that will be displayed.
 * 
 * @see IDockableHeader
 */
public interface IDockable {

    /**
     * Returns the header.
     * 
     * @return the header
     */
    IDockableHeader getHeader();

    /**
     * Sets the header.
     *
     * @param header the new header
     */
    void setHeader(IDockableHeader header);

    /**
     * Returns the content.
     * 
     * @return the content
     */
    Component getContent();

    /**
     * Sets the content.
     *
     * @param content the new content
     */
    void setContent(Component content);

    /**
     * Returns the JPanel component representing this IDockable.
     *
     * @return the component
     */
    JPanel getComponent();

    /**
     * Returns the position.
     * 
     * @return the position
     */
    Position getPosition();

    /**
     * Sets the position.
     *
     * @param position the new position
     */
    void setPosition(Position position);

    /**
     * Returns the status.
     * 
     * @return the status
     */
    Status getStatus();

    /**
     * Sets the status.
     *
     * @param status the new status
     */
    void setStatus(Status status);

    /**
     * Initializes and renders the current IDockable.
     */
    void render();

    /**
     * Returns the ID uniquely identifying an IDockable.
     *
     * @return the ID uniquely identifying an IDockable
     */
    UUID getID();

    /**
     * Set the ID.
     * 
     * @param id UUID value representing an unique ID
     */
    void setID(UUID id);

    /**
     * Adds the change listener.
     *
     * @param listener the listener
     */
    void addChangeListener(DockableChangeListener listener);

    /**
     * Removes the change listener.
     *
     * @param listener the listener
     */
    void removeChangeListener(DockableChangeListener listener);

    /**
     * Returns the change listeners.
     *
     * @return the change listeners
     */
    List<DockableChangeListener> getChangeListeners();

}
