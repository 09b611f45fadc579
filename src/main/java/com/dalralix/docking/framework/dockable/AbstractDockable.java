/*
 * A Swing panel that stores an identifier, a header, a content component, a position and a status,
 * and shows the header above the content. The setters only store values, and render is what
 * rebuilds the panel's children from the current header and content, so both must be set before
 * render is called. Changing the status notifies every registered change listener with the old and
 * new values. The toString output also reads the header title, so it needs a header as well.
 */
package com.dalralix.docking.framework.dockable;

import com.dalralix.docking.framework.header.IDockableHeader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * An abstract implementation of IDockable. 
 * 
 * @see IDockable
 */

abstract class AbstractDockable extends JPanel implements IDockable {

    /** The identifier. */
    private UUID id;

    /** The header. */
    private IDockableHeader header;

    /** The position. */
    private Position position;

    /** The content. */
    private Component content;

    /** The status. */
    private Status status;

    /** The listeners. */
    private List<DockableChangeListener> listeners;

    /**
     * Creates an AbstractDockable.
     */
    AbstractDockable() {
        super();
        
        // Starts empty, and add and remove both ignore null, so it never holds null. Adding the
        // same listener twice stores it twice, and it is then notified twice per status change.
        this.listeners = new ArrayList<DockableChangeListener>();

        // With zero gaps, render can place the header in NORTH and the content in CENTER with no
        // spacing between them. Turning opacity off lets the parent's background show through.
        setLayout(new BorderLayout(0, 0));
        setOpaque(false);
    }

    @Override
    public UUID getID() {
        return this.id;
    }

    @Override
    public void setID(UUID id) {
        this.id = id;
    }

    @Override
    public void render() {
        // Clears the old children first, so a repeated render replaces the previous header and
        // content instead of adding them again.
        removeAll();
        add(this.header.getComponent(), BorderLayout.NORTH);
        add(this.content, BorderLayout.CENTER);

        // The repaint is queued on the event dispatch thread, so it runs after the events already
        // waiting on that queue.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                repaint();
            }
        });
    }

    @Override
    public IDockableHeader getHeader() {
        return this.header;
    }

    @Override
    public void setHeader(IDockableHeader header) {
        this.header = header;
    }

    @Override
    public Component getContent() {
        return this.content;
    }

    @Override
    public void setContent(Component content) {
        this.content = content;
    }

    @Override
    public Position getPosition() {
        return this.position;
    }

    @Override
    public void setPosition(Position position) {
        this.position = position;
    }

    @Override
    public Status getStatus() {
        return this.status;
    }

    @Override
    public void setStatus(Status status) {

        // The old value is captured before it is overwritten so listeners receive both values. The
        // status field starts as null, so the first call passes null as oldStatus. Listeners are
        // notified even when the new status equals the old one.
        Status oldStatus = this.status;

        this.status = status;

        for (DockableChangeListener listener : this.listeners) {
            listener.statusChanged(oldStatus, status);
        }
    }

    @Override
    public JPanel getComponent() {
        return this;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append(getClass().getSimpleName())
                .append(" [")
                .append("title=").append(this.header.getTitle()).append(", ")
                .append("position=").append(this.position).append(", ")
                .append("status=").append(this.status).append("]")
                .toString();
    }

    @Override
    public void addChangeListener(DockableChangeListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    @Override
    public void removeChangeListener(DockableChangeListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    @Override
    public List<DockableChangeListener> getChangeListeners() {
        // Returns the live list rather than a copy, so a caller that edits it changes which
        // listeners setStatus notifies.
        return this.listeners;
    }
}
