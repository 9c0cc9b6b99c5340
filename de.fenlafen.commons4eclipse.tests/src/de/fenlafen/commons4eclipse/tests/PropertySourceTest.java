/*
 * Tests the property-source layer against the test plug-in's model and plugin.xml: section
 * registration per class and group, adapter lookup and chaining through the class hierarchy,
 * caching, the standard Properties view, and the value protocol of selections, options,
 * subsections and lists. Registration runs once through Fixture before all tests, and several
 * tests check results by reading the node's lists directly. The view tests open workbench parts
 * and spin the event loop, so they need the UI thread.
 */
package de.fenlafen.commons4eclipse.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fenlafen.commons4eclipse.properties.GenericSectionManager;
import de.fenlafen.commons4eclipse.properties.selection.AdvancedComboBoxCellEditor;
import de.fenlafen.commons4eclipse.properties.sections.GenericMultilineTextFieldSection;
import de.fenlafen.commons4eclipse.propertysource.IPropertySourceAdapter;
import de.fenlafen.commons4eclipse.propertysource.PropertySourceAdapter;
import de.fenlafen.commons4eclipse.tests.Model.IgnoreNode;
import de.fenlafen.commons4eclipse.tests.Model.Item;
import de.fenlafen.commons4eclipse.tests.Model.Node;
import de.fenlafen.commons4eclipse.tests.Model.Other;
import de.fenlafen.commons4eclipse.tests.Model.ShadowNode;
import de.fenlafen.commons4eclipse.tests.Model.SpecialNode;
import de.fenlafen.commons4eclipse.tests.Model.SubIgnoreNode;

import java.beans.PropertyChangeEvent;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class PropertySourceTest {

	@BeforeAll
	public static void register() {
		Fixture.register();
	}

	@Test
	public void registrationKeepsSectionsPerClassAndGroup() {
		GenericSectionManager manager = GenericSectionManager.get();
		for (String group : new String[] { "main", "detail", "h" }) {
			// A frequency of one shows the group list holds each of these ids without duplicates.
			assertEquals(1, Collections.frequency(manager.getGroupIds(), group), group);
		}
		assertEquals(Arrays.asList("name"), Fixture.fields(manager.getRegisteredSections(Node.class, "detail")));
		assertTrue(manager.getRegisteredSections(Other.class, "main").isEmpty());
	}

	@Test
	public void adaptersAreChainedAlongTheHierarchy() {
		IPropertySourceAdapter node = Fixture.adapter(new Node("n"));
		assertTrue(node instanceof NodeAdapter);

		IPropertySourceAdapter special = Fixture.adapter(new SpecialNode("s"));
		// SpecialNode gets the NodeAdapter itself, which also answers for the extra property, so
		// nothing is chained.
		assertTrue(special instanceof NodeAdapter && special.isResponsible("extra"));
		assertNull(special.getChainedAdapter());

		assertEquals(PropertySourceAdapter.class, Fixture.adapter(new Other()).getClass());

		Item item = new Item();
		item.setTitle("t");
		IPropertySourceAdapter head = Fixture.adapter(item);
		// Item gets a plain PropertySourceAdapter chained to a NodeAdapter; the head handles size
		// on Item and title on Other, with two descriptors in total.
		assertEquals(PropertySourceAdapter.class, head.getClass());
		assertTrue(head.getChainedAdapter() instanceof NodeAdapter);
		head.setPropertyValue("size", "3");
		assertEquals("3", item.getSize());
		assertEquals("t", head.getPropertyValue("title"));
		assertEquals(2, head.getPropertyDescriptors().length);
	}

	@Test
	public void adapterIsCachedAndReset() {
		Node node = new Node("n");
		IPropertySourceAdapter adapter = Fixture.adapter(node);
		Object descriptors = adapter.getPropertyDescriptors();
		assertSame(adapter, Fixture.adapter(node));
		// The same adapter comes back for the same node, yet each getPropertyDescriptors call
		// returns a new array.
		assertNotSame(descriptors, adapter.getPropertyDescriptors());
		// the cached adapter does not keep its model object alive
		WeakReference<Node> dropped = new WeakReference<Node>(new Node("d"));
		Fixture.adapter(dropped.get());
		// System.gc is only a request, so it is repeated up to fifty times before the assertion.
		for (int i = 0; i < 50 && dropped.get() != null; i++) {
			System.gc();
		}
		assertNull(dropped.get());
	}

	@Test
	public void propertiesViewShowsAndEditsVisibleProperties() throws Exception {
		Node node = new Node("n1");
		node.setNote("remark");
		node.setColor("green");
		node.entries.addAll(Arrays.asList("e1", "e2"));
		ModelView view = (ModelView) Fixture.page().showView(ModelView.ID);
		view.viewer.setInput(new Object[] { node });
		view.viewer.setSelection(new StructuredSelection(node));
		PropertySheet sheet = (PropertySheet) Fixture.page().showView(IPageLayout.ID_PROP_SHEET);
		// the view and the sheet share a stack, so the sheet is told of the view as it is shown
		sheet.partActivated(view);
		sheet.selectionChanged(view, view.viewer.getSelection());
		// Spinning lets the sheet build its page and tree before they are searched.
		Fixture.spin();
		Tree tree = Fixture.find(sheet.getCurrentPage().getControl(), Tree.class).get(0);
		List<String> rows = new ArrayList<String>();
		Map<String, IPropertySheetEntry> entries = new HashMap<String, IPropertySheetEntry>();
		for (TreeItem category : tree.getItems()) {
			category.setExpanded(true);
			for (TreeItem row : category.getItems()) {
				rows.add(row.getText(0) + "=" + row.getText(1));
				entries.put(row.getText(0), (IPropertySheetEntry) row.getData());
			}
		}
		// Tag is unset and its value is not among the node's tags, so its cell shows the
		// out-of-range message; Hidden must not appear at all.
		assertTrue(rows.containsAll(Arrays.asList("Name=n1", "Note=remark", "Color=green", "Entry=e1, e2",
				"Tag=" + IPropertySourceAdapter.SELECTION_VALUE_OUT_OF_RANGE_MESSAGE)), rows.toString());
		assertFalse(rows.toString().contains("Hidden"));

		IPropertySheetEntry entry = entries.get("Name");
		entry.getEditor(tree).setValue("n2");
		entry.applyEditorValue();
		assertEquals("n2", node.getName());
		entry = entries.get("Color");
		assertTrue(entry.getEditor(tree) instanceof AdvancedComboBoxCellEditor);
		// The combo editor's value is an index: 2 selects blue, the third color option.
		entry.getEditor(tree).setValue(2);
		entry.applyEditorValue();
		assertEquals("blue", node.getColor());
		// A list property gets no cell editor in the sheet.
		assertNull(entries.get("Entry").getEditor(tree));
		Fixture.page().hideView(sheet);
	}

	@Test
	public void sectionsFollowTheHierarchyHandling() throws Exception {
		GenericSectionManager manager = GenericSectionManager.get();
		// With an adapter given, the main sections list only the visible fields in registration
		// order; without one, hidden is included as well.
		assertEquals(Arrays.asList("name", "note", "color", "tag", "child", "peer", "entries", "members", "id"),
				Fixture.fields(manager.getRegisteredSections(Node.class, Fixture.adapter(new Node("n")), "main")));
		assertTrue(Fixture.fields(manager.getRegisteredSections(Node.class, "main")).contains("hidden"));

		// inherit: a repeated property keeps its first place and its most specific section
		List<?> special = new ArrayList<Object>(manager.getRegisteredSections(SpecialNode.class, "h"));
		assertEquals(Arrays.asList("name", "extra"), Fixture.fields(manager.getRegisteredSections(SpecialNode.class, "h")));
		assertTrue(special.get(0) instanceof GenericMultilineTextFieldSection);

		// SubIgnoreNode, although a subclass of IgnoreNode, gets name, note and secret where
		// IgnoreNode gets only note.
		assertEquals(Arrays.asList("note"), Fixture.fields(manager.getRegisteredSections(ShadowNode.class, "h")));
		assertEquals(Arrays.asList("note"), Fixture.fields(manager.getRegisteredSections(IgnoreNode.class, "h")));
		assertEquals(Arrays.asList("name", "note", "secret"),
				Fixture.fields(manager.getRegisteredSections(SubIgnoreNode.class, "h")));

		// a subclass registered after an unrelated interface still follows its superclass
		manager = new GenericSectionManager();
		Map<Class<?>, Object> registry = new LinkedHashMap<Class<?>, Object>();
		for (Class<?> type : new Class<?>[] { AbstractCollection.class, RandomAccess.class, AbstractList.class }) {
			registry.put(type, null);
		}
		Field field = GenericSectionManager.class.getDeclaredField("registry");
		field.setAccessible(true);
		// The private registry is replaced by reflection with keys in the order
		// AbstractCollection, RandomAccess, AbstractList, so the hierarchy computed for ArrayList
		// must return them in that same order.
		field.set(manager, registry);
		Method hierarchy = GenericSectionManager.class.getDeclaredMethod("computeClassHierarchy", Class.class);
		hierarchy.setAccessible(true);
		assertEquals(new ArrayList<Object>(registry.keySet()), hierarchy.invoke(manager, ArrayList.class));
	}

	@Test
	public void unknownSectionTypeIsRefusedAndUnloadableClassSkipped() {
		IConfigurationElement[] elements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(Fixture.BUNDLE + ".refused");
		GenericSectionManager manager = new GenericSectionManager();
		// Registering the first element throws; registering the second throws nothing and leaves
		// Node without sections in group h.
		assertThrows(IllegalArgumentException.class, () -> manager.registerModelElement(elements[0]));
		manager.registerModelElement(elements[1]);
		assertTrue(manager.getRegisteredSections(Node.class, "h").isEmpty());
	}

	@Test
	public void selectionByIndexKeepsValueOutOfRange() {
		Node node = new Node("n");
		IPropertySourceAdapter adapter = Fixture.adapter(node);
		// Color takes an index: 1 stores green and reads back as 1, while index 3 is out of range
		// and leaves green in place.
		adapter.setPropertyValue("color", 1);
		assertEquals("green", node.getColor());
		assertEquals(1, adapter.getPropertyValue("color"));
		adapter.setPropertyValue("color", 3);
		assertEquals("green", node.getColor());
	}

	@Test
	public void availableOptionsAreAddedAndRemoved() {
		Node node = new Node("n");
		IPropertySourceAdapter adapter = Fixture.adapter(node);
		// An @available event with only a new value adds that option and here also makes it the
		// tag; one with only an old value removes the option, and the tag then reads b.
		adapter.setPropertyValue("tag", new PropertyChangeEvent(node, "@available", null, "c"));
		assertEquals(Arrays.asList("a", "b", "c"), node.tags);
		assertEquals("c", node.getTag());
		adapter.setPropertyValue("tag", new PropertyChangeEvent(node, "@available", "a", null));
		assertEquals(Arrays.asList("b", "c"), node.tags);
		assertEquals("b", node.getTag());

		adapter.setPropertyValue("members", new PropertyChangeEvent(node, "@available", null, "m"));
		// For members, @available adds m to the pool, and an event named after the property with
		// new value m assigns it, after which the range is empty because assigned members are
		// filtered out.
		adapter.setPropertyValue("members", new PropertyChangeEvent(node, "members", null, "m"));
		assertEquals(Arrays.asList("m"), node.members);
		assertEquals(0, adapter.getPropertyRange("members").length);
		adapter.setPropertyValue("members", new PropertyChangeEvent(node, "members", "m", null));
		assertEquals(Arrays.asList("m"), Arrays.asList(adapter.getPropertyRange("members")));
	}

	@Test
	public void subsectionWithoutValueHasPseudoIndex() {
		Node node = new Node("n");
		// With no child set and no children the value is the pseudo-index -2; with one child
		// option it is 0, and setting index 5, beyond the single option, leaves the child null.
		assertEquals(-2, Fixture.adapter(node).getPropertyValue("child"));
		Node full = new Node("f");
		full.children.add(new Node("c"));
		assertEquals(0, Fixture.adapter(full).getPropertyValue("child"));
		Fixture.adapter(full).setPropertyValue("child", 5);
		assertNull(full.getChild());
	}

	@Test
	public void listItemsAreAddedRemovedAndReordered() {
		Node node = new Node("n");
		IPropertySourceAdapter adapter = Fixture.adapter(node);
		for (String entry : new String[] { "x", "e1", "e2", "e3" }) {
			// Events named after the property add the new value to entries; one with only an old
			// value removes it.
			adapter.setPropertyValue("entries", new PropertyChangeEvent(node, "entries", null, entry));
		}
		adapter.setPropertyValue("entries", new PropertyChangeEvent(node, "entries", "x", null));
		assertEquals(Arrays.asList("e1", "e2", "e3"), Arrays.asList((Object[]) adapter.getPropertyValue("entries")));
		// @reorder moves the old value to the index given as new value: e1 to index 1 gives e2,
		// e1, e3, and indices 5 and -5 are clamped, leaving e3 last and moving e1 first.
		adapter.setPropertyValue("entries", new PropertyChangeEvent(node, "@reorder", "e1", 1));
		assertEquals(Arrays.asList("e2", "e1", "e3"), node.entries);
		adapter.setPropertyValue("entries", new PropertyChangeEvent(node, "@reorder", "e3", 5));
		adapter.setPropertyValue("entries", new PropertyChangeEvent(node, "@reorder", "e1", -5));
		assertEquals(Arrays.asList("e1", "e2", "e3"), node.entries);
	}
}
