/*
 * Persists a dockable tree layout into java.util.prefs nodes and rebuilds the tree from them. save
 * clears the "tree" child, records the lock flag and walks the node tree depth-first, writing each
 * node's dockable ids, position, divider location and selected index, with children under "left"
 * and "right" subnodes. load mirrors that walk: createDockables makes fresh dockables and headers
 * from the component facade for each stored id, createChildNode wraps them in a DockableNode, and
 * loadRecursively attaches the children before the finished root is handed to the tree. Only the
 * layout and ids are stored, not dockable content.
 */
package com.dalralix.docking.framework.storage;

import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.dockable.Position;
import com.dalralix.docking.framework.dockable.Status;
import com.dalralix.docking.framework.facade.IComponentFacade;
import com.dalralix.docking.framework.header.IDockableHeader;
import com.dalralix.docking.framework.tree.DockableNode;
import com.dalralix.docking.framework.tree.IDockableTree;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageManager implements IStorageManager {

	private final IComponentFacade componentFacade;
	private final Logger LOGGER = LoggerFactory.getLogger(StorageManager.class);

	public StorageManager(IComponentFacade componentFacade) {
		this.componentFacade = componentFacade;
	}

	@Override
	public void save(IDockableTree tree, Preferences preferences) {
		// Removing the old subtree first keeps keys or child nodes from an earlier, larger layout
		// from surviving into the new one.
		clearNode(preferences, TREE_NODE);
		Preferences treePrefs = preferences.node(TREE_NODE);
		treePrefs.putBoolean(TREE_LOCKED, tree.isLocked());
		Preferences rootPrefs = treePrefs.node(ROOT_NODE);
		if (!tree.isEmpty()) {
			save(tree.getRoot(), rootPrefs);
		} else {
			try {
				// An empty tree leaves no "tree" node at all, so the lock flag is dropped too;
				// load then reads locked as false and finds a root with no keys.
				treePrefs.removeNode();
			} catch (Exception ex) {
				LOGGER.error("Could not save dockable tree", ex);
			}
		}
	}

	@Override
	public void load(IDockableTree dockableTree, Preferences preferences) {
		load(dockableTree, preferences, true);
	}

	@Override
	public void load(IDockableTree dockableTree, Preferences preferences, boolean notifyAboutChanges) {
		Preferences treePrefs = preferences.node(TREE_NODE);
		dockableTree.setLocked(treePrefs.getBoolean(TREE_LOCKED, false));
		Preferences rootPrefs = treePrefs.node(ROOT_NODE);
		try {
			// node() creates missing nodes, so an absent root shows up as a node with no keys
			// rather than as an error.
			if (rootPrefs.keys().length > 0) {
				String positionString = rootPrefs.get(POSITION_KEY, null);
				Position position;
				if (positionString == null) {
					position = Position.CENTER;
				} else {
					position = Position.fromString(positionString);
				}
				// A malformed id makes UUID.fromString throw here, outside the inner try; the
				// outer catch logs it and the tree is left unchanged apart from its lock flag.
				List<IDockable> values = createDockables(rootPrefs);
				if (values != null) {
					for (IDockable value : values) {
						value.setPosition(position);
					}
				}
				DockableNode root = new DockableNode(null, values, position);
				try {
					loadRecursively(root, rootPrefs);
				} catch (RuntimeException e) {
					root = null;
					LOGGER.error("Could not load dockable tree", e);
				}
				dockableTree.setRoot(root, notifyAboutChanges);
			} else {
				dockableTree.clear();
				dockableTree.render();
			}
		} catch (Exception ex) {
			LOGGER.error("Could not load dockable tree", ex);
		}
	}

	private List<IDockable> createDockables(Preferences preferences) {
		String dockableIds = preferences.get(DOCKABLE_IDS_KEY, null);
		// Covers both an absent key and the literal "null" that save writes for a node without
		// values.
		if (dockableIds == null || NULL_VALUE.equals(dockableIds) || dockableIds.isEmpty()) {
			return null;
		} else {
			List<IDockable> values = new ArrayList<IDockable>();
			StringTokenizer tokenizer = new StringTokenizer(dockableIds, VALUES_SEPARATOR);
			while (tokenizer.hasMoreElements()) {
				String dockableId = tokenizer.nextToken();
				IDockable dockable = componentFacade.createDockable();
				dockable.setID(UUID.fromString(dockableId));
				IDockableHeader header = componentFacade.createDockableHeader();
				dockable.setHeader(header);
				header.setDockable(dockable);
				values.add(dockable);
			}
			// Status depends only on the count: ids "a;b" give two TABBED dockables, and a single
			// id gives one DOCKED dockable.
			Status status = values.size() > 1 ? Status.TABBED : Status.DOCKED;
			for (IDockable dockable : values) {
				dockable.setStatus(status);
			}
			return values;
		}
	}

	private void loadRecursively(DockableNode node, Preferences preferences) {
		String selectedIndex = preferences.get(SELECTED_INDEX, null);
		if (selectedIndex != null) {
			node.setSelectedIndex(Integer.valueOf(selectedIndex));
		}
		String dividerLocation = preferences.get(DIVIDER_LOCATION_KEY, null);
		if (dividerLocation != null) {
			node.setDividerLocation(Double.valueOf(dividerLocation));
		}
		Preferences leftPrefs = preferences.node(LEFT_NODE);
		Preferences rightPrefs = preferences.node(RIGHT_NODE);
		try {
			// node() has created these subnodes if they were missing, so an empty key set means no
			// child was saved on that side.
			if (leftPrefs.keys().length != 0) {
				DockableNode leftChild = createChildNode(node, leftPrefs);
				node.setLeft(leftChild);
				loadRecursively(leftChild, leftPrefs);
			}
			if (rightPrefs.keys().length != 0) {
				DockableNode rightChild = createChildNode(node, rightPrefs);
				node.setRight(rightChild);
				loadRecursively(rightChild, rightPrefs);
			}
		} catch (Exception ex) {
			// Runtime errors (a bad number or UUID) go up to load, which drops the tree; checked
			// ones such as BackingStoreException from keys() are only logged, and the remaining
			// children of this node are skipped.
			if (ex instanceof RuntimeException) {
				throw (RuntimeException)ex;
			} else {
				LOGGER.error("Could not load dockable tree", ex);
			}
		}
	}

	private DockableNode createChildNode(DockableNode parent, Preferences preferences) {
		String positionString = preferences.get(POSITION_KEY, null);
		List<IDockable> values = createDockables(preferences);
		Position position;
		if (positionString == null) {
			position = Position.CENTER;
		} else {
			position = Position.fromString(positionString);
		}
		if (values != null) {
			for (IDockable value : values) {
				value.setPosition(position);
			}
		}

		return new DockableNode(parent, values, position);
	}

	protected void save(DockableNode node, Preferences preferences) {
		if (node.getValues() != null) {
			StringBuilder values = new StringBuilder();
			int index = 0;
			for (IDockable value : node.getValues()) {
				Object id = value.getID();
				// The +1 reserves room for the separator, so the string stays below
				// Preferences.MAX_VALUE_LENGTH; ids past that point are not stored.
				if (values.length() + id.toString().length() + 1 >= Preferences.MAX_VALUE_LENGTH) {
					break;
				}
				values.append(id);
				index++;
				// After a cut-off, the last stored id still gets a trailing separator, e.g.
				// "a;b;"; StringTokenizer skips the empty token, so load reads just a and b.
				if (index != node.getValues().size()) {
				    values.append(VALUES_SEPARATOR);
                }
            }
			preferences.put(DOCKABLE_IDS_KEY, values.toString());
		} else {
            preferences.put(DOCKABLE_IDS_KEY, NULL_VALUE);
        }
		preferences.put(POSITION_KEY, node.getPosition().toString());
		// Written as decimal strings so that loadRecursively can parse them back with
		// Double.valueOf and Integer.valueOf.
		preferences.put(DIVIDER_LOCATION_KEY, String.valueOf(node.getDividerLocation()));
		preferences.put(SELECTED_INDEX, String.valueOf(node.getSelectedIndex()));
		if (node.getLeft() != null) {
			save(node.getLeft(), preferences.node(LEFT_NODE));
        }
       	if (node.getRight() != null) {
   			save(node.getRight(), preferences.node(RIGHT_NODE));
		}
	}

	/**
	 * Flushing the parent pushes the removal to the backing store before the new subtree is
	 * written; failures are logged and the save carries on.
	 */
	protected void clearNode(Preferences parentNode, String nodeName) {
		try {
			if (parentNode.nodeExists(nodeName)) {
				parentNode.node(nodeName).removeNode();
				parentNode.flush();
			}
		} catch (Exception ex) {
			LOGGER.error("Could not save dockable tree", ex);
		}
	}
}
