/*
 * Mouse listener that performs its dockable action when a press carries a click count of two, and
 * consumes that event; single presses pass through untouched.
 */
package com.dalralix.docking.framework.header;

import com.dalralix.docking.framework.action.IDockableAction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class DoubleClickListener extends MouseAdapter {

    private IDockableAction action;

    public DoubleClickListener(IDockableAction action) {
        this.action = action;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (e.getClickCount() == 2) {
            this.action.perform();
            e.consume();
        }
    }

}
