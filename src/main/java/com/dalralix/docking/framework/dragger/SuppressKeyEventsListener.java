package com.dalralix.docking.framework.dragger;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Completely ignores key pressings. Used when {@code IDockable} dragging
 * process starts. There might be Ctrl or Shift key pressing that triggers
 * docking so better to ignore it. Implemented suppressing with
 * {@link Robot#keyRelease(int)} method.
 *
 */
public class SuppressKeyEventsListener extends KeyAdapter {

    private final Logger LOGGER = LoggerFactory.getLogger(SuppressKeyEventsListener.class);

    /**
     * The robot stays null if it cannot be created; suppression then does nothing.
     */
    private Robot robot;

    public SuppressKeyEventsListener() {
        try {
            robot = new Robot();
        } catch (AWTException e) {
            LOGGER.error("Could not init java.awt.Robot", e);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        suppressKeyEvent(e);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        suppressKeyEvent(e);
    }

    private void suppressKeyEvent(KeyEvent e) {
        // Key-typed events carry VK_UNDEFINED as their key code, so only pressed keys are released
        // through the robot.
        if (robot != null && e.getKeyCode() != KeyEvent.VK_UNDEFINED) {
            robot.keyRelease(e.getKeyCode());
        }
    }
}
