/*
 * Drives the generic sections of the tabbed Properties view end to end against model nodes. show()
 * puts one element into ModelView's viewer, selects it, hands the view and selection to the
 * Properties sheet and keeps the page's control as root. The helpers in(), button(), labels() and
 * texts() all search below root, so every test calls show() before using them. fire() then sends
 * bare SWT events to the found controls, and each test compares the widgets or the node's fields
 * with the expected values.
 */
package de.fenlafen.commons4eclipse.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fenlafen.commons4eclipse.propertysource.IPropertySourceAdapter;
import de.fenlafen.commons4eclipse.tests.Model.Node;
import de.fenlafen.commons4eclipse.tests.Model.SpecialNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.views.properties.PropertySheet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Drives the generic sections in the tabbed Properties view.
 */
public class SectionsTest {

	/**
	 * Replaced by each show(), so lookups only ever see the page of the most recently shown
	 * element.
	 */
	private Composite root;

	@BeforeAll
	public static void register() {
		Fixture.register();
	}

	private void show(Object element) throws Exception {
		ModelView view = (ModelView) Fixture.page().showView(ModelView.TABBED_ID);
		view.viewer.setInput(new Object[] { element });
		view.viewer.setSelection(new StructuredSelection(element));
		PropertySheet sheet = (PropertySheet) Fixture.page().showView(IPageLayout.ID_PROP_SHEET);
		// The sheet is given the view and its current selection directly, which makes its page
		// build the sections for this element before root is read.
		sheet.partActivated(view);
		sheet.selectionChanged(view, view.viewer.getSelection());
		Fixture.spin();
		root = (Composite) sheet.getCurrentPage().getControl();
	}

	/** The control of that type within the section labelled by a CLabel or Group. */
	private <T extends Control> T in(String label, Class<T> type, int index) {
		// CLabels are collected before Groups, so when both carry the same text the CLabel's
		// section is the one found.
		List<Control> labels = new ArrayList<Control>(Fixture.find(root, CLabel.class));
		labels.addAll(Fixture.find(root, Group.class));
		for (Control control : labels) {
			String text = control instanceof CLabel ? ((CLabel) control).getText() : ((Group) control).getText();
			if (label.equals(text)) {
				// A Group holds its own controls, so the search starts at it; a CLabel is searched
				// from its parent, which holds the label's sibling controls. index chooses among
				// the matches in the order find returns them, and an index past them throws from
				// get.
				return Fixture.find(control instanceof Group ? control : control.getParent(), type).get(index);
			}
		}
		// A missing section fails the test as an assertion instead of giving a null control.
		throw new AssertionError("no section " + label);
	}

	private Button button(String text) {
		for (Button button : Fixture.find(root, Button.class)) {
			// The first button whose text or tooltip equals the argument is taken, so buttons that
			// are found by their tooltip need no text.
			if (text.equals(button.getText()) || text.equals(button.getToolTipText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static void fire(Control control, int type) {
		// Listeners run directly on the empty Event, without any real user input.
		control.notifyListeners(type, new Event());
		Fixture.spin();
	}

	private List<String> labels() {
		List<String> labels = new ArrayList<String>();
		// The labels come in find order, which the tests rely on when they compare whole lists or
		// sublists.
		for (CLabel label : Fixture.find(root, CLabel.class)) {
			labels.add(label.getText());
		}
		return labels;
	}

	private List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (Text text : Fixture.find(root, Text.class)) {
			texts.add(text.getText());
		}
		return texts;
	}

	@Test
	public void containerShowsTheGroupInOrderAndFollowsTheSelection() throws Exception {
		show(new Node("first"));
		assertEquals(Arrays.asList("Name:", "Note:", "Color:", "Tag:", "Child:", "Peer:", "New Entry:", "New Member:",
				"Custom Id:"), labels());
		// Showing a second node checks that the container follows a new selection, not only the
		// first one.
		show(new Node("second"));
		assertEquals("second", in("Name:", Text.class, 0).getText());
	}

	@Test
	public void textFieldsShowAndWriteTheValue() throws Exception {
		Node node = new Node("n1");
		show(node);
		Text name = in("Name:", Text.class, 0);
		assertEquals("n1", name.getText());
		name.setText("n2");
		// The single-line name is written on DefaultSelection, the multi-line note below on
		// FocusOut.
		fire(name, SWT.DefaultSelection);
		assertEquals("n2", node.getName());

		Text note = in("Note:", Text.class, 0);
		assertTrue((note.getStyle() & SWT.MULTI) != 0);
		note.setText("a\nb");
		fire(note, SWT.FocusOut);
		assertEquals("a\nb", node.getNote());

		// Custom Id is shown but cannot be edited.
		assertFalse(in("Custom Id:", Text.class, 0).getEditable());
	}

	@Test
	public void selectionShowsTheRangeAndWritesTheIndex() throws Exception {
		Node node = new Node("n");
		show(node);
		CCombo color = in("Color:", CCombo.class, 0);
		assertArrayEquals(new String[] { "red", "green", "blue" }, color.getItems());
		// The node starts with no valid color, so the combo shows the out-of-range message instead
		// of an item.
		assertEquals(IPropertySourceAdapter.SELECTION_VALUE_OUT_OF_RANGE_MESSAGE, color.getText());
		// Index 2 of red, green, blue is blue, which the node then reports.
		color.select(2);
		fire(color, SWT.Selection);
		assertEquals("blue", node.getColor());
	}

	@Test
	public void modifiableAddsAndRemovesRangeEntries() throws Exception {
		Node node = new Node("n");
		show(node);
		CCombo tag = in("Tag:", CCombo.class, 0);
		tag.setText("c");
		// Button 0 of the Tag section adds the typed text as a new range entry and selects it: a,
		// b becomes a, b, c.
		fire(in("Tag:", Button.class, 0), SWT.Selection);
		assertEquals(Arrays.asList("a", "b", "c"), node.tags);
		assertEquals("c", node.getTag());
		assertEquals("c", tag.getText());
		// Button 1 removes the current value c, after which the tag falls back to a, the first
		// remaining entry.
		fire(in("Tag:", Button.class, 1), SWT.Selection);
		assertEquals(Arrays.asList("a", "b"), node.tags);
		assertEquals("a", node.getTag());
		assertFalse(in("Child:", Button.class, 0).getVisible());
	}

	@Test
	public void subsectionShowsTheChosenEntrysSections() throws Exception {
		Node node = new Node("n");
		node.children.add(new Node("kid"));
		node.children.add(new Node("other"));
		show(node);
		// Labels 4 to 6 are Child, then the chosen kid's nested Name, then Peer, so the nested
		// sections sit directly under the Child combo.
		assertEquals(Arrays.asList("Child:", "Name:", "Peer:"), labels().subList(4, 7));
		assertTrue(texts().contains("kid"));
		CCombo child = in("Child:", CCombo.class, 0);
		child.select(1);
		fire(child, SWT.Selection);
		assertTrue(texts().contains("other") && !texts().contains("kid"));
		// Choosing the second entry only swaps the nested sections to that node; the node's child
		// stays null.
		assertNull(node.getChild());
		// peer has no entries and so no nested sections
		assertEquals("New Entry:", labels().get(7));
	}

	@Test
	public void listAddsRemovesAndMovesItems() throws Exception {
		Node node = new Node("n");
		show(node);
		Text item = in("New Entry:", Text.class, 0);
		for (String entry : new String[] { "e1", "e2", "e3" }) {
			item.setText(entry);
			fire(button("Add new Entry"), SWT.Selection);
		}
		org.eclipse.swt.widgets.List list = in("List of Entrys", org.eclipse.swt.widgets.List.class, 0);
		assertArrayEquals(new String[] { "e1", "e2", "e3" }, list.getItems());
		// With e1 and e2 selected, Move down shifts the pair as a block past e3: e1, e2, e3
		// becomes e3, e1, e2.
		list.setSelection(new int[] { 0, 1 });
		fire(button("Move down"), SWT.Selection);
		assertEquals(Arrays.asList("e3", "e1", "e2"), node.entries);
		// Index 1 now holds e1; Move up gives e1, e3, e2.
		list.setSelection(1);
		fire(button("Move up"), SWT.Selection);
		assertEquals(Arrays.asList("e1", "e3", "e2"), node.entries);
		// Index 1 now holds e3, so removing it leaves e1, e2.
		list.setSelection(1);
		fire(button("Remove selected Entry(s)"), SWT.Selection);
		assertEquals(Arrays.asList("e1", "e2"), node.entries);

		show(new SpecialNode("s"));
		// For a SpecialNode the composite around the new-entry field is hidden.
		assertFalse(in("New Entry:", Text.class, 0).getParent().getVisible());
	}

	@Test
	public void multiselectionAssignsCreatesDeletesAndMoves() throws Exception {
		Node node = new Node("n");
		node.pool.addAll(Arrays.asList("p1", "p2", "p3"));
		show(node);
		org.eclipse.swt.widgets.List available = in("Available Members", org.eclipse.swt.widgets.List.class, 0);
		org.eclipse.swt.widgets.List assigned = in("Assigned Members", org.eclipse.swt.widgets.List.class, 0);
		available.selectAll();
		// All three pool items move from Available to Assigned in pool order.
		fire(button("Add Member(s)"), SWT.Selection);
		assertEquals(Arrays.asList("p1", "p2", "p3"), node.members);
		// As with the list, Down moves the selected p1 and p2 past p3, giving p3, p1, p2; Up at
		// index 1 then gives p1, p3, p2.
		assigned.setSelection(new int[] { 0, 1 });
		fire(button("Down"), SWT.Selection);
		assertEquals(Arrays.asList("p3", "p1", "p2"), node.members);
		assigned.setSelection(1);
		fire(button("Up"), SWT.Selection);
		assertEquals(Arrays.asList("p1", "p3", "p2"), node.members);
		// Removing p3 at index 1 returns it to Available, which then holds only p3.
		assigned.setSelection(1);
		fire(button("Remove Member(s)"), SWT.Selection);
		assertArrayEquals(new String[] { "p3" }, available.getItems());

		assertTrue(in("New Member:", Text.class, 0).getParent().getVisible());
		in("New Member:", Text.class, 0).setText("p4");
		// Create Member appends the typed p4 to the pool.
		fire(button("Create Member"), SWT.Selection);
		assertEquals(Arrays.asList("p1", "p2", "p3", "p4"), node.pool);
		// Index 0 of Available is p3, so Delete Member removes p3 from the pool: p1, p2, p4
		// remain.
		available.setSelection(0);
		fire(button("Delete Member"), SWT.Selection);
		assertEquals(Arrays.asList("p1", "p2", "p4"), node.pool);
	}
}
