/*
 * Gives Swing tests shared helpers. It runs code on the event dispatch thread and hands back its
 * result or failure. It shows a tree in a frame and drives the real mouse with java.awt.Robot.
 * Each test instance builds its own Robot, so the tests need a platform that allows one. Mouse
 * helpers call idle between steps, so Swing has handled each event before the next one comes.
 * After each test every window is disposed and the framework is reset, so nothing carries over to
 * the next test.
 */
package com.dalralix.docking.framework;

import com.dalralix.docking.framework.demo.DockingTestsHelper;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;

/**
 * Shared set-up of the Swing tests: the event thread, shown frames, a real mouse and a clean framework.
 */
public abstract class SwingTestSupport {

    /**
     * Used both to send mouse input and to wait until the event queue is empty.
     */
    protected final Robot robot;

    protected SwingTestSupport() {
        try {
            robot = new Robot();
        } catch (AWTException e) {
            // The checked AWTException, thrown where the platform gives no Robot, is wrapped so
            // the constructor declares no exception.
            throw new IllegalStateException(e);
        }
        // Makes the robot pause 20 ms after each event it sends.
        robot.setAutoDelay(20);
    }

    @After
    public void disposeFramesAndReinit() {
        // Disposal and reinit run as one event-thread task, after any events already queued.
        runOnEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            DockingFramework.reinit();
        });
    }

    /**
     * invokeAndWait blocks until the task has run. The result and any Throwable come back through
     * AtomicReferences, since the lambda cannot assign locals. Runtime exceptions and Errors are
     * rethrown as they are, so a failed assertion inside the task fails the test normally; checked
     * exceptions are wrapped. This must not be called on the event thread itself, where
     * invokeAndWait throws an Error.
     */
    public static <T> T onEdt(Callable<T> task) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(task.call());
                } catch (Throwable t) {
                    failure.set(t);
                }
            });
        } catch (Exception e) {
            // The task catches everything it throws, so this mainly covers an interrupted wait.
            throw new IllegalStateException(e);
        }
        if (failure.get() instanceof RuntimeException) {
            throw (RuntimeException) failure.get();
        } else if (failure.get() instanceof Error) {
            throw (Error) failure.get();
        } else if (failure.get() != null) {
            throw new IllegalStateException(failure.get());
        }
        // Null when the task returned null.
        return result.get();
    }

    public static void runOnEdt(Runnable task) {
        onEdt(() -> {
            task.run();
            return null;
        });
    }

    protected static IDockable dockable(String title) {
        // Every test dockable is light gray, starts at Position.LEFT and has its title passed for
        // both string arguments.
        return DockingTestsHelper.createDockable(DockingFramework.getInstance(), Color.LIGHT_GRAY, Position.LEFT, title, title);
    }

    /** Shows a new tree of the framework in a frame, with the given dockables added, and renders it. */
    protected IDockableTree showTree(IDockable... dockables) {
        // The frame is registered with the window order facade and shown before the dockables are
        // added.
        IDockableTree tree = onEdt(() -> {
            IDockableTree newTree = DockingFramework.getInstance().getFrameworkFacade().createDockableTree();
            JFrame frame = new JFrame("tree");
            frame.getContentPane().add(newTree.getComponent());
            // Gives the tree a real on-screen size of 800 by 600, so that fractional points from
            // at land inside dockables.
            frame.setBounds(100, 100, 800, 600);
            DockingFramework.getInstance().getWindowOrderFacade().add(frame);
            frame.setVisible(true);
            for (IDockable dockable : dockables) {
                newTree.addDockable(dockable);
            }
            return newTree;
        });
        // Waits for the frame to appear before render, then waits again so the rendered layout is
        // on screen when the tree is returned.
        idle();
        runOnEdt(() -> tree.render());
        idle();
        return tree;
    }

    /**
     * The second waitForIdle catches events posted during the 100 ms pause.
     */
    protected void idle() {
        robot.waitForIdle();
        robot.delay(100);
        robot.waitForIdle();
    }

    /**
     * Screen point at fractions of the component's size: a component at (100, 130) of size 400 by
     * 200 with fx 0.5 and fy 0.9 gives (300, 310). The int cast truncates.
     */
    protected static Point at(Component component, double fx, double fy) {
        return onEdt(() -> {
            Point p = component.getLocationOnScreen();
            return new Point(p.x + (int) (component.getWidth() * fx), p.y + (int) (component.getHeight() * fy));
        });
    }

    /**
     * Moves in ten steps, so drag listeners see a run of motion events rather than one jump.
     * Multiplying before dividing makes step 10 land exactly on the target: from (0, 0) to (100,
     * 50), step 3 is (30, 15).
     */
    protected void drag(Point from, Point to) {
        robot.mouseMove(from.x, from.y);
        idle();
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        idle();
        for (int i = 1; i <= 10; i++) {
            robot.mouseMove(from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10);
            robot.waitForIdle();
        }
        idle();
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        idle();
    }

    protected void click(Point p, int count) {
        robot.mouseMove(p.x, p.y);
        idle();
        // Presses follow each other with no idle between them, so with count 2 they fall inside
        // the double-click interval.
        for (int i = 0; i < count; i++) {
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        }
        idle();
    }

    /**
     * First showing frame whose title matches exactly, or null.
     */
    protected static Frame frameTitled(String title) {
        return onEdt(() -> {
            for (Frame frame : Frame.getFrames()) {
                if (frame.isShowing() && title.equals(frame.getTitle())) {
                    return frame;
                }
            }
            return null;
        });
    }
}
