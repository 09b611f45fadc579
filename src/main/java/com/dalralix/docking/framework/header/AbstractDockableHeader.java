/*
 * Swing panel that serves as a dockable's header: a title label and a horizontal row of action
 * components, which can collapse to zero height and expand back to 20 pixels. render() rebuilds
 * the children from the title, the action list and the dockable's status, so action changes appear
 * only after it runs. Visibility is held in two flags: the requested state and the applied state.
 * While a non-tabbed header is hidden, a hover listener expands it on mouse entry and collapses it
 * once the pointer leaves every header. Two 5 ms timers can step the height one pixel per tick,
 * but isAnimated stays false here, so every resize is immediate.
 */
package com.dalralix.docking.framework.header;

import com.dalralix.docking.framework.action.IDockableAction;
import com.dalralix.docking.framework.action.window.MaximizeWindowAction;
import com.dalralix.docking.framework.action.window.MinimizeWindowAction;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Status;
import com.dalralix.docking.framework.dragger.IDockableDragger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public abstract class AbstractDockableHeader extends JPanel implements IDockableHeader {

    /**
     * A 2-pixel-wide, zero-height gap, used before the title, after each shown action, and as the
     * only filler when the action list is empty.
     */
    public static final Dimension DEFAULT_SEPARATOR = new Dimension(2, 0);

    private IDockable dockable;

    private IDockableDragger dockableDragger;

    /**
     * Only the most recently added double-click listener is referenced here, so only that one can
     * be detached by removeDoubleClickListener.
     */
    private DoubleClickListener doubleClickListener;

    protected JLabel titleLabel = new JLabel();

    protected JPanel titlePanel = new JPanel();

    private JPanel actionsPanel = new JPanel();

    /**
     * Insertion order is display order; getActions hands out this same list, and setActions
     * replaces it with the caller's list.
     */
    private List<IDockableAction> actions = new ArrayList<IDockableAction>();

    protected JPopupMenu tabbedPopupMenu;

    protected JPopupMenu dockedPopupMenu;

    protected int titleAlign = JLabel.CENTER;

    /**
     * Grows the height by one pixel per tick until it reaches MAX_HEIGHT; hidingProcess mirrors it
     * downward to MIN_HEIGHT.
     */
    private Timer showingProcess;

    private Timer hidingProcess;

    /**
     * Registered only while the header is hidden and not tabbed, so hovering can temporarily
     * expand it.
     */
    private MouseAdapter showHideListener;
    private MouseAdapter showHideInnerListener;

    // default values
    private boolean isHeaderVisibleModel = true;
    /**
     * Visibility last applied to the layout; setHeaderVisible compares against it to skip repeated
     * requests, and render forces it true for tabbed headers.
     */
    private boolean isHeaderVisibleView = true;

    private final static int MIN_HEIGHT = 0;

    /**
     * At one pixel per 5 ms tick, going from 0 to 20 takes about 20 ticks, roughly 100 ms, subject
     * to timer resolution.
     */
    private final static int MAX_HEIGHT = 20;

    private boolean isAnimated = false;

    AbstractDockableHeader() {
        this.showingProcess = new Timer(5, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Checks the laid-out height, which only changes after the parent revalidates, so
                // each tick sets the preference to one more than the current actual height.
                if (AbstractDockableHeader.this.getHeight() == AbstractDockableHeader.MAX_HEIGHT) {
                    AbstractDockableHeader.this.showingProcess.stop();
                } else {
                    AbstractDockableHeader.this.setPreferredSize(new Dimension(AbstractDockableHeader.this.getWidth(),
                            AbstractDockableHeader.this.getHeight() + 1));
                    AbstractDockableHeader.this.getParent().revalidate();
                }

            }
        });

        this.hidingProcess = new Timer(5, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (AbstractDockableHeader.this.getHeight() == AbstractDockableHeader.MIN_HEIGHT) {
                    AbstractDockableHeader.this.hidingProcess.stop();
                } else {
                    AbstractDockableHeader.this.setPreferredSize(new Dimension(AbstractDockableHeader.this.getWidth(),
                            AbstractDockableHeader.this.getHeight() - 1));
                    AbstractDockableHeader.this.getParent().revalidate();
                }

            }
        });

        this.showHideListener = new MouseAdapter() {
            // Last pointer position seen inside the header; it stays null until the first motion
            // event.
            private Point lastMovePoint;

            @Override
            public void mouseEntered(MouseEvent e) {
                if (AbstractDockableHeader.this.isTabbed()) {
                    return;
                }
                AbstractDockableHeader.this.startShowing();
            }


            @Override
            public void mouseExited(MouseEvent e) {
                if (AbstractDockableHeader.this.isTabbed()) {
                    return;
                }

                // Converts the point into window coordinates and finds the deepest component
                // there, to decide whether the pointer is still over some header.
                Point point = this.lastMovePoint == null ? e.getPoint() : this.lastMovePoint;
                Window w = SwingUtilities.getWindowAncestor(AbstractDockableHeader.this);
                Point p = SwingUtilities.convertPoint(e.getComponent(), point.x, point.y, w);
                Component c = SwingUtilities.getDeepestComponentAt(w, p.x, p.y);

                Component ancestor;

                // getAncestorOfClass yields null when c is null or has no header above it, which
                // counts as having left all headers.
                if (c instanceof AbstractDockableHeader) {
                    ancestor = c;
                } else {
                    ancestor = SwingUtilities.getAncestorOfClass(AbstractDockableHeader.class, c);
                }

                // Collapse only when no header is under the pointer; if the exit was from the
                // header onto one of its own children, the inner listener goes on that child, and
                // is removed first so it is never registered twice.
                if (ancestor == null) {
                    AbstractDockableHeader.this.startHiding();
                } else if (e.getComponent() instanceof AbstractDockableHeader) {
                    c.removeMouseListener(AbstractDockableHeader.this.showHideInnerListener);
                    c.addMouseListener(AbstractDockableHeader.this.showHideInnerListener);
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                this.lastMovePoint = e.getPoint();
            }
        };

        // Forwards a child's exit to the outer check and then detaches itself, so it fires at most
        // once per attachment.
        this.showHideInnerListener = new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                AbstractDockableHeader.this.showHideListener.mouseExited(e);

                e.getComponent().removeMouseListener(AbstractDockableHeader.this.showHideInnerListener);
            }
        };
    }

    @Override
    public void addDoubleClickListener(IDockableAction action) {
        this.doubleClickListener = new DoubleClickListener(action);
        this.addMouseListener(this.doubleClickListener);
    }

    @Override
    public void removeDoubleClickListener() {
        // Does nothing if no listener was ever added; the reference is kept, so a second call just
        // repeats the removal.
        if (this.doubleClickListener != null) {
            this.removeMouseListener(this.doubleClickListener);
        }
    }

    @Override
    public void setDockableDragger(IDockableDragger dockableDragger) {
        // The dragger's component must implement the mouse, motion and wheel listener interfaces;
        // presses, drags and wheel turns on the header are routed to it.
        this.addMouseListener(dockableDragger.getComponent());
        this.addMouseMotionListener(dockableDragger.getComponent());
        this.addMouseWheelListener(dockableDragger.getComponent());

        this.dockableDragger = dockableDragger;
    }

    @Override
    public void removeDockableDragger() {
        // Does nothing if no dragger was set.
        if (this.dockableDragger != null) {
            this.removeMouseListener(this.dockableDragger.getComponent());
            this.removeMouseMotionListener(this.dockableDragger.getComponent());
            this.removeMouseWheelListener(this.dockableDragger.getComponent());
        }
    }

    @Override
    public IDockable getDockable() {
        return this.dockable;
    }

    @Override
    public String getTitle() {
        return this.titleLabel.getText();
    }

    @Override
    public void setTitle(final String title) {
        this.titleLabel.setText(title);
    }

    @Override
    public void setDockable(IDockable dockable) {
        this.dockable = dockable;
    }

    @Override
    public void addAction(IDockableAction action) {
        this.actions.add(action);
    }

    @Override
    public void removeAction(IDockableAction action) {
        this.actions.remove(action);
    }

    @Override
    public void removeActionByID(String actionID) {
        // Removes every action with a matching ID, not just the first; the iterator's remove
        // avoids a ConcurrentModificationException, and getActionID() must not return null.
        for (Iterator<IDockableAction> iterator = this.actions.iterator(); iterator.hasNext();) {
            IDockableAction action = iterator.next();
            if (action.getActionID().equals(actionID)) {
                iterator.remove();
            }
        }
    }

    @Override
    public void removeFloatingWindowActions() {
        // Drops the minimize and maximize actions; the panel reflects this only after the next
        // render.
        this.removeActionByID(MinimizeWindowAction.ACTION_ID);
        this.removeActionByID(MaximizeWindowAction.ACTION_ID);
    }

    @Override
    public void clearActions() {
        this.actions.clear();
    }

    @Override
    public List<IDockableAction> getActions() {
        return this.actions;
    }

    @Override
    public void setActions(List<IDockableAction> actions) {
        this.actions = actions;
    }

    @Override
    public void setTitleAlign(int align) {
        this.titleAlign = align;
    }

    /**
     * Clears and rebuilds the header in the order: separator, title panel, 10-pixel strut, actions
     * panel.
     */
    public void render() {
        this.removeAll();

        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.setOpaque(false);

        this.renderTitlePanel();
        this.renderActionsPanel();

        this.add(Box.createRigidArea(DEFAULT_SEPARATOR));
        this.add(this.titlePanel);
        this.add(Box.createHorizontalStrut(10));
        this.add(this.actionsPanel);

        // A tabbed header gets its natural preferred size, undoing any collapsed height, and
        // counts as shown, since tabs never hide.
        if (this.isTabbed()) {
            this.setPreferredSize(this.getLayout().preferredLayoutSize(this));
            this.isHeaderVisibleView = true;
        }

        // When hidden, the hover listener is removed before being added again, so repeated renders
        // never stack duplicates; tabbed headers get none.
        if (!this.isHeaderVisible()) {
            this.removeMouseListener(this.showHideListener);
            this.removeMouseMotionListener(this.showHideListener);

            if (!this.isTabbed()) {
                this.addMouseListener(this.showHideListener);
                this.addMouseMotionListener(this.showHideListener);
            }
        }

        // Queues the repaint on the event thread so it runs after the current layout changes.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                AbstractDockableHeader.this.repaint();
            }
        });
    }

    protected void setTitleLabel(JLabel titleLabel) {
        this.titleLabel = titleLabel;
    }

    protected JLabel getTitleLabel() {
        return titleLabel;
    }

    protected void renderActionsPanel() {
        this.actionsPanel.removeAll();

        this.actionsPanel.setLayout(new BoxLayout(this.actionsPanel, BoxLayout.X_AXIS));
        this.actionsPanel.setOpaque(false);

        int index = 0;
        // With no dockable or no status, no action is added. A tabbed header with 3 actions starts
        // at index 2 and shows only the last one; with an empty list max(0, -1) gives 0 and the
        // loop runs zero times.
        if (this.dockable != null && this.dockable.getStatus() != null) {
            // a tabbed header shows only the last action
            if (this.dockable.getStatus().equals(Status.TABBED)) {
                index = Math.max(0, this.actions.size() - 1);
            }

            for (; index < this.actions.size(); index++) {
                IDockableAction action = this.actions.get(index);
                this.actionsPanel.add(action.getComponent());
                this.actionsPanel.add(Box.createRigidArea(DEFAULT_SEPARATOR));
            }

        }

        // Keeps the actions panel 2 pixels wide when there are no actions.
        if (this.actions.isEmpty()) {
            this.actionsPanel.add(Box.createRigidArea(DEFAULT_SEPARATOR));
        }

    }

    public void startHiding() {
        this.startHiding(this.isAnimated);
    }

    /**
     * Stops the opposite timer first so the two never resize in opposite directions at once.
     */
    private void startHiding(boolean slowly) {
        this.stopShowing();

        if (slowly) {
            this.hidingProcess.start();
        } else {
            // Keeps the current width and asks for height 0; the revalidation is skipped when the
            // header is not yet in a container.
            this.setPreferredSize(new Dimension(this.getWidth(), AbstractDockableHeader.MIN_HEIGHT));

            if (this.getParent() != null) {
                this.getParent().revalidate();
            }
        }

    }

    public void startShowing() {
        this.startShowing(this.isAnimated);
    }

    /**
     * Mirror of startHiding(boolean), ending at MAX_HEIGHT.
     */
    private void startShowing(boolean slowly) {
        this.stopHiding();

        if (slowly) {
            this.showingProcess.start();
        } else {
            this.setPreferredSize(new Dimension(this.getWidth(), AbstractDockableHeader.MAX_HEIGHT));

            if (this.getParent() != null) {
                this.getParent().revalidate();
            }
        }

    }

    private void stopHiding() {
        this.hidingProcess.stop();
    }

    private void stopShowing() {
        this.showingProcess.stop();
    }

    public boolean isHeaderVisible() {
        return this.isHeaderVisibleModel;
    }

    public void setHeaderVisible(boolean show) {
        this.setHeaderVisible(show, this.isAnimated);
    }

    /**
     * Always records the request. It acts only when the request differs from the applied state and
     * the header is not tabbed; for example, hiding an already hidden header returns early with
     * its listeners unchanged.
     */
    public void setHeaderVisible(boolean show, boolean slowly) {

        this.isHeaderVisibleModel = show;

        if ((this.isHeaderVisibleView == show) || this.isTabbed()) {
            return;
        }

        this.isHeaderVisibleView = show;

        // Removing the hover listener first means showing leaves none installed, and hiding
        // installs exactly one.
        this.removeMouseListener(this.showHideListener);
        this.removeMouseMotionListener(this.showHideListener);

        if (show) {
            // Animates only when both the caller's flag and isAnimated are true; with isAnimated
            // false the resize is immediate.
            this.startShowing(slowly & this.isAnimated);
        } else {
            this.startHiding(slowly & this.isAnimated);

            this.addMouseListener(this.showHideListener);
            this.addMouseMotionListener(this.showHideListener);
        }
    }

    private boolean isTabbed() {
        // Null-safe: a missing dockable or a missing status counts as not tabbed.
        return this.dockable != null && this.dockable.getStatus() != null && this.dockable.getStatus() == Status.TABBED;
    }

    protected void renderTitlePanel() {
        this.titlePanel.removeAll();

        this.titlePanel.setLayout(new BoxLayout(this.titlePanel, BoxLayout.X_AXIS));
        this.titlePanel.setOpaque(false);

        this.titlePanel.add(Box.createRigidArea(DEFAULT_SEPARATOR));

        // Centres the text within the label's own bounds.
        this.titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.titlePanel.add(this.titleLabel);
    }

    public JPanel getComponent() {
        return this;
    }

    @Override
    public JPopupMenu getTabbedPopupMenu() {
        return this.tabbedPopupMenu;
    }

    @Override
    public void setTabbedPopupMenu(JPopupMenu popupMenu) {
        this.tabbedPopupMenu = popupMenu;
    }

    @Override
    public JPopupMenu getDockedPopupMenu() {
        return this.dockedPopupMenu;
    }

    @Override
    public void setDockedPopupMenu(JPopupMenu popupMenu) {
        this.dockedPopupMenu = popupMenu;
    }

    /**
     * Empty hook for subclasses to override; doRenameAction below is the same.
     */
    public void doCloseAction() {
    }

    public void doRenameAction() {
    }

    /**
     * Adds 12 to the label's laid-out width, plus the width of every action in the list, whether
     * or not render placed it. For example, a label of 80 and two actions of 16 give 124. All
     * widths are 0 before layout.
     */
    public int getTitleTabWidth() {
        int width = this.titleLabel.getWidth()+12;// extra space around the label
        for (IDockableAction action: this.getActions()) {
            width += action.getComponent().getWidth();
        }
        return width;
    }
}
