package com.dalralix.docking.framework.manager;

import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.storage.IDockableLoader;
import com.dalralix.docking.framework.storage.IDockableSaver;

import java.util.List;
import java.util.UUID;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

/**
 * Manages dockables lifecycle within {@code IDockableTree} component
 */
public interface IDockingManager {

    /**
     * Returns a {@code IDockable} instance with the specified {@code id}, {@code null} otherwise.
     *
     * @param id dockable id
     *
     * @return dockable with the specified {@code id} within {@code IDockableTree} component, {@code null} otherwise
     *
     * @throws NullPointerException thrown if {@code id} is null
     */
    IDockable getDockableByUUID(UUID id);

    /**
     * Returns all dockables within {@code IDockableTree} component.
     *
     * @return a list of currently maintained dockables
     */
    List<IDockable> getAllDockables();

    /**
     * Returns all dockables within {@code IDockableTree} component specified content class.
     *
     * @param contentClass the component content class bundled with dockable, must not be null
     *
     * @return a list of dockables containing the specified class as dockable's component content type
     *
     * @throws NullPointerException thrown if {@code contentClass} is null
     */
    List<IDockable> getDockablesByContentClass(Class<?> contentClass);

    /**
     * Returns {@code true} if there is a dockable with the specified {@code contentClass} content attached to it;
     * returns {@code false} otherwise.
     *
     * @param contentClass the component content class bundled with dockable, must not be null
     *
     * @return {@code true} if there is a dockable with the specified {@code contentClass} content attached to it;
     *         {@code false} otherwise
     *
     * @throws NullPointerException thrown if {@code contentClass} is null
     */
    boolean containsDockable(Class<?> contentClass);

    /**
     * Closes the specified list of dockables.
     * <p/>
     * Does nothing if {@code dockables} list is empty or there are no any dockables to close.
     *
     * @param dockables a list of dockables to close
     *
     * @throws NullPointerException thrown if {@code dockables} is null
     */
    void closeAll(List<IDockable> dockables);

    /**
     * Closes single dockable instance.
     * <p/>
     * Does nothing if {@code dockable} is not in the managed dockables list within {@code IDockableTree} component.
     *
     * @param dockable the dockable instance to close
     *
     * @throws NullPointerException thrown if {@code dockable} is null
     */
    void close(IDockable dockable);

    /**
     * This method is used to save all currently loaded dockables within {@code IDockableTree} component.
     * <p/>
     * When method is called it stores complete dockables tree configuration such as: dockables count, sizes,
     * locations, levels, flags, content type, etc. into {@code preferences} node. Be aware of using this method
     * for complex dockables component content, that needs special data saving/loading behaviour beyond
     * data structure (layout) structure to store/restore current dockables layout.
     *
     * @param preferences the preferences instance to store expected data to
     *
     * @throws NullPointerException thrown if {@code preferences} is null
     *
     * @see Preferences
     */
    void save(Preferences preferences);

    /**
     * This method is used to save all currently loaded dockables within {@code IDockableTree} component.
     * <p/>
     * When method is called it stores complete dockables tree configuration such as: dockables count, sizes,
     * locations, levels, flags, content type, etc. into {@code preferences} node.
     * <p/>
     * Upon successful data structure save operation it proceeds to
     * {@link IDockableSaver#onSave(com.dalralix.docking.framework.dockable.IDockable)} method call where it provides
     * a users with a possibility to store all necessary external data, that will help to restore a real costume
     * dockables component content anyhow desired.
     * <p/>
     * For example, below is a simple dockables component content type, that holds a single string value inside:
     * <pre>
     * public class SimpleComponentContainer extends JPanel {
     *     // value to put into text area
     *     private String value = "";
     *
     *     public SimpleComponentContainer(String value) {
     *         this.value = value;
     *         add(new JTextArea(value), BorderLayout.CENTER);
     *     }
     * }
     *
     * // sample implementation of dockables content saver
     * public class ComponentContainerSaver implements {@link IDockableSaver} {
     *
     *     // root directory where to store content
     *     private File rootDir = new File(System.getProperty("user.home"));
     *
     *     @Override
     *     public void onSave(IDockable dockable) {
     *         // checking the dockable's content type
     *         if (dockable.getContent() instanceof SimpleComponentContainer) {
     *             // obtaining dockables component content and saving data externally
     *             SimpleComponentContainer component = (SimpleComponentContainer) dockable.getContent();
     *             saveExternally(dockable.getID(), component.getValue(), rootDir);
     *         }
     *     }
     *
     *     ...
     * }
     *
     * // and usage code ...
     *
     *
     * ...
     *
     * // storing data
     * docking.{@link #save(java.util.prefs.Preferences, IDockableSaver) save(preferences, dockableSaver)};
     *
     * ...
     * </pre>
     * When the time comes to restore data and dockables once again use
     * {@link #load(java.util.prefs.Preferences, javax.swing.JFrame, IDockableLoader)} to do the job.
     * After this call each dockables component content should be properly loaded along with dockables
     * layout data structure and it's content. Please go to
     * {@link #load(java.util.prefs.Preferences, javax.swing.JFrame, IDockableLoader)} method documentation for details.
     *
     *
     * @param preferences the preferences instance to store expected data to
     * @param dockableSaver user implementation instance to store dockables content separately
     *
     * @throws NullPointerException thrown if {@code preferences} is null
     *
     * @see Preferences
     * @see IDockableSaver
     */
    void save(Preferences preferences, IDockableSaver dockableSaver);

    /**
     * This method is used to restore all currently loaded dockables within {@code IDockableTree} component.
     * <p/>
     * When method is called it restores complete dockables tree configuration such as: dockables count, sizes,
     * locations, levels, flags, content type, etc. from {@code preferences} node. Be aware of using this method
     * for complex dockables component content, that needs special data saving/loading behaviour beyond
     * data structure (layout) structure to store/restore current dockables layout.
     *
     * @param preferences the preferences instance to restore data from
     * @param frame the root frame, here {@link javax.swing.MenuElement}s dockables menu items will be added
     *
     * @throws NullPointerException thrown if {@code preferences} is null
     *
     * @see Preferences
     */
    void load(Preferences preferences, JFrame frame);

    /**
     * This method is used to restore all currently loaded dockables within {@code IDockableTree} component.
     * <p/>
     * When method is called it restores complete dockables tree configuration such as: dockables count, sizes,
     * locations, levels, flags, content type, etc. from {@code preferences} node.
     * <p/>
     * Be sure to use {@link javax.swing.JFrame} instance as {@code frame} own root component suitable for managing
     * dockables component state, without root component some managed dockables methods might not work as expected.
     * <p/>
     * Upon successful data structure restore operation it proceeds to
     * {@link IDockableLoader#onLoad(com.dalralix.docking.framework.dockable.IDockable)} method call where it
     * enables user to restore all necessary externally stored data, that will help to restore a real costume
     * dockables component content anyhow desired.
     * <p/>
     * See {@link #save(java.util.prefs.Preferences, IDockableSaver)} method documentation for detailed example.
     *
     * @param preferences the preferences instance to restore data from
     * @param frame the root frame, here {@link javax.swing.MenuElement}s dockables menu items will be added
     * @param dockableLoader user implementation instance to restore dockables content separately
     *
     * @throws NullPointerException thrown if {@code preferences} is null
     *
     * @see IDockableLoader
     * @see Preferences
     */
    void load(Preferences preferences, JFrame frame, IDockableLoader dockableLoader);
}
