/*
 * Maps Node properties onto the generic section adapter's hooks: the constructor names the kind of
 * each special property, and each hook resolves the node through getEditableValue and works on its
 * lists. Options for tag, members, peer and child live in the node's own lists, entries and
 * members hold assigned values, and color's options are left to the superclass.
 */
package de.fenlafen.commons4eclipse.tests;

import de.fenlafen.commons4eclipse.propertysource.AbstractGenericSectionPropertySourceAdapter;
import de.fenlafen.commons4eclipse.tests.Model.Node;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The test client's adapter: keeps the options and assigned lists in the node.
 */
public class NodeAdapter extends AbstractGenericSectionPropertySourceAdapter {

	public NodeAdapter(Object node, IConfigurationElement[] configuration) {
		super(node, configuration);
		registerProperty("color", "selection");
		registerProperty("tag", "modifiable");
		registerProperty("child", "subsection");
		registerProperty("peer", "subsection");
		registerProperty("entries", "list");
		registerProperty("members", "multiselection");
	}

	private Node node() {
		return (Node) getEditableValue();
	}

	private List<Object> options(String property) {
		Node node = node();
		// Any property other than tag, members or peer falls through to children, which covers
		// child.
		return "tag".equals(property) ? node.tags : "members".equals(property) ? node.pool
				: "peer".equals(property) ? node.peers : node.children;
	}

	private List<Object> assigned(String property) {
		return "entries".equals(property) ? node().entries : node().members;
	}

	@Override
	protected Object[] getAvailableOptions(String property) {
		if ("color".equals(property)) {
			return super.getAvailableOptions(property);
		}
		List<Object> options = new java.util.ArrayList<Object>(options(property));
		if ("members".equals(property)) {
			// Assigned members are removed from the copy, so the range offers only unassigned pool
			// entries: it is empty once m is assigned and shows m again after removal.
			options.removeAll(node().members);
		}
		return options.toArray();
	}

	@Override
	protected void addToAvailableOptions(String property, Object value) {
		options(property).add(value);
	}

	@Override
	protected void removeFromAvailableOptions(String property, Object value) {
		if (!options(property).remove(value)) {
			// A value that is not itself an option is taken as a label, and every option with that
			// label is removed.
			options(property).removeIf(option -> getLabel(property, option).equals(value));
		}
	}

	@Override
	protected Object[] getAssignedValues(String property) {
		return assigned(property).toArray();
	}

	@Override
	protected void addToAssignedValues(String property, Object value, int index) {
		assigned(property).add(index, value);
	}

	@Override
	protected void removeFromAssignedValues(String property, Object value, boolean delete) {
		assigned(property).remove(value);
	}

	@Override
	protected Object createModelElement(String property, String item) {
		return "child".equals(property) || "peer".equals(property) ? new Node(item) : item;
	}

	@Override
	protected String getLabel(String property, Object value) {
		return value instanceof Node ? ((Node) value).getName() : super.getLabel(property, value);
	}
}
