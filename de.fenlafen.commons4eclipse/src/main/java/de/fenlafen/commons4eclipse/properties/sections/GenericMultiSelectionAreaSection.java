/*
 * Builds a property-sheet section for a multi-valued field, with a list of available items, a
 * column of buttons, a list of assigned items and an edit row below them. Each button reads the
 * selection of one list and turns every selected item into its own PropertyChangeEvent for
 * applyChangeToModelElement, then refresh re-reads both lists from the property source adapter.
 * Add and remove events carry the field name. Creating and deleting available items use
 * "@available", and moves use "@reorder" with a step. createControls must run before setInput or
 * refresh, because both use the widgets it builds.
 */
package de.fenlafen.commons4eclipse.properties.sections;

import de.fenlafen.commons4eclipse.propertysource.IPropertySourceAdapter;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class GenericMultiSelectionAreaSection extends AbstractGenericSection {

	/**
	 * Lists the field's current value; its selection drives the remove, Up and Down actions.
	 */
	ListViewer assignedItemsListViewer;

	/**
	 * Lists the adapter's property range; its selection drives the add and delete actions.
	 */
	ListViewer availableItemsListViewer;

	/**
	 * Its text is read by the create listener and sent unchanged as the new available item.
	 */
	Text createItemTextField;

	private Composite composite;

	/**
	 * Shown or hidden by setInput, depending on whether the adapter reports the field as
	 * extensible.
	 */
	private Group modifyAvailableItemsGroup;

	private List assignedItemsList;

	private List availableItemsList;

	private Button addItemButton;

	private Button removeItemButton;

	private Button moveDownButton;

	private Button moveUpButton;

	private Button createItemButton;

	private Button deleteItemButton;

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);

		composite = getWidgetFactory().createComposite(parent);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// The three columns are the available group, the button column and the assigned group; the
		// edit group spans all three below them.
		GridLayout layout = new GridLayout(3, false);
		layout.marginLeft = SECTION_MARGIN;
		layout.marginRight = SECTION_MARGIN;
		layout.horizontalSpacing = SECTION_HORIZONTAL_SPACING;
		layout.verticalSpacing = SECTION_VERTICAL_SPACING;
		composite.setLayout(layout);

		Group availableItemsGroup = getWidgetFactory().createGroup(composite,
				"Available " + getLabel() + "s");
		availableItemsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		availableItemsGroup.setLayout(new GridLayout());
		availableItemsList = getWidgetFactory().createList(availableItemsGroup, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		availableItemsList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		availableItemsListViewer = new ListViewer(availableItemsList);
		availableItemsListViewer.setContentProvider(new AvailableItemsContentProvider());
		availableItemsListViewer.setLabelProvider(new ItemLabelProvider());
		// The content providers ignore the input object and query the adapter; refresh later sets
		// the input to element.
		availableItemsListViewer.setInput(null);

		Composite controls = getWidgetFactory().createComposite(composite);
		controls.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		controls.setLayout(new GridLayout());

		addItemButton = getWidgetFactory().createButton(controls, "", SWT.PUSH);
		// These keys name the workbench's shared forward and back tool images.
		addItemButton.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_TOOL_FORWARD"));
		addItemButton.setToolTipText("Add " + getLabel() + "(s)");
		addItemButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		addItemButton.addSelectionListener(addListener);

		removeItemButton = getWidgetFactory().createButton(controls, "", SWT.PUSH);
		removeItemButton.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_TOOL_BACK"));
		removeItemButton.setToolTipText("Remove " + getLabel() + "(s)");
		removeItemButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		removeItemButton.addSelectionListener(removeListener);

		// The Up and Down buttons exist only with the "ordered" option; otherwise their fields
		// stay null and no move listener is attached.
		boolean reorder = isOptionEnabled("ordered");

		if (reorder) {
			moveUpButton = getWidgetFactory().createButton(controls, "Up", SWT.PUSH);
			moveUpButton.setToolTipText("Reordering: move up " + getLabel() + "(s)");
			moveUpButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
			moveUpButton.addSelectionListener(moveUpListener);
			moveDownButton = getWidgetFactory().createButton(controls, "Down", SWT.PUSH);
			moveDownButton.setToolTipText("Reordering: move down " + getLabel() + "(s)");
			moveDownButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
			moveDownButton.addSelectionListener(moveDownListener);
		}

		Group assignedItemsGroup = getWidgetFactory().createGroup(composite,
				"Assigned " + getLabel() + "s");
		assignedItemsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		assignedItemsGroup.setLayout(new GridLayout());
		assignedItemsList = getWidgetFactory().createList(assignedItemsGroup, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		assignedItemsList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		assignedItemsListViewer = new ListViewer(assignedItemsList);
		assignedItemsListViewer.setContentProvider(new AssignedItemsContentProvider());
		assignedItemsListViewer.setLabelProvider(new ItemLabelProvider());
		assignedItemsListViewer.setInput(null);

		modifyAvailableItemsGroup = getWidgetFactory().createGroup(composite,
				"Edit available " + getLabel() + "s");
		// A span of 3 places the edit row under all three columns; its own grid holds the label,
		// text, create and delete in four columns.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalSpan = 3;
		modifyAvailableItemsGroup.setLayoutData(data);
		GridLayout glayout = new GridLayout(4, false);
		glayout.horizontalSpacing = SECTION_HORIZONTAL_SPACING;
		glayout.verticalSpacing = SECTION_VERTICAL_SPACING;
		glayout.marginTop = SECTION_MARGIN;
		glayout.marginLeft = SECTION_MARGIN;
		glayout.marginRight = SECTION_MARGIN;
		modifyAvailableItemsGroup.setLayout(glayout);

		CLabel createItemLabel = getWidgetFactory().createCLabel(modifyAvailableItemsGroup,
				"New " + getDecoratedLabel());
		createItemLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		createItemTextField = getWidgetFactory().createText(modifyAvailableItemsGroup, "",
				SWT.SINGLE | SWT.BORDER);
		createItemTextField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		createItemButton = getWidgetFactory().createButton(modifyAvailableItemsGroup,
				"Create " + getLabel(), SWT.PUSH);
		createItemButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		createItemButton.addSelectionListener(createListener);

		deleteItemButton = getWidgetFactory().createButton(modifyAvailableItemsGroup,
				"Delete " + getLabel(), SWT.PUSH);
		deleteItemButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		deleteItemButton.addSelectionListener(deleteListener);

	}

	/**
	 * These listeners are field initializers, so they already exist when createControls attaches
	 * them; only widgetSelected acts.
	 */
	SelectionListener addListener = new SelectionListener() {

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			handleAddEvent(availableItemsListViewer.getSelection());
		}

	};

	SelectionListener removeListener = new SelectionListener() {

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			handleRemoveEvent(assignedItemsListViewer.getSelection());
		}

	};

	SelectionListener createListener = new SelectionListener() {

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			handleCreateEvent(createItemTextField.getText());
		}

	};

	SelectionListener deleteListener = new SelectionListener() {

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// Delete works on the available list's selection, not the assigned one, because it
			// removes items from the range itself.
			handleDeleteEvent(availableItemsListViewer.getSelection());
		}

	};
 
	SelectionListener moveDownListener = new SelectionListener() {

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			handleMoveEvent(assignedItemsListViewer.getSelection(),
					DOWN);
		}

	};
 
	SelectionListener moveUpListener = new SelectionListener() {

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			handleMoveEvent(assignedItemsListViewer.getSelection(),
					UP);
		}

	};

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);

		// Without an adapter the edit group keeps its current visibility and size.
		IPropertySourceAdapter psa = getPropertySourceAdapter();
		if (psa != null) {
			if (psa.isExtensible(fieldName)) {
				modifyAvailableItemsGroup.setSize(modifyAvailableItemsGroup.computeSize(SWT.DEFAULT,
						SWT.DEFAULT));
				modifyAvailableItemsGroup.setVisible(true);
			} else {
				// The hidden group is also shrunk to zero, and the composite is then resized to
				// its recomputed preferred size.
				modifyAvailableItemsGroup.setVisible(false);
				modifyAvailableItemsGroup.setSize(new Point(0,0));
			}

			composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}

	}

	@Override
	public void refresh() {
		// Setting element as input and then refreshing makes both providers query the adapter
		// again for the current value and range.
		assignedItemsListViewer.setInput(element);
		availableItemsListViewer.setInput(element);
		assignedItemsListViewer.refresh();
		availableItemsListViewer.refresh();
		IPropertySourceAdapter psa = getPropertySourceAdapter();
		if (psa != null) {
			// Read-only disables add, remove and create; without an adapter the buttons keep
			// whatever state they had.
			if (psa.isReadOnly(fieldName)) {
				addItemButton.setEnabled(false);
				removeItemButton.setEnabled(false);
				createItemButton.setEnabled(false);
			} else {
				addItemButton.setEnabled(true);
				removeItemButton.setEnabled(true);
				createItemButton.setEnabled(true);
			}
		}
		refreshControls();
	}

	protected void refreshControls() {
		// If no Form is found while walking up, the relayout starts from the composite's direct
		// parent. For composite → page → Form → X, it starts from X.
		Composite ancestor = composite.getParent();
		// relayout starting from the parent of the enclosing form, if there is one
 		for (Composite current = ancestor; current.getParent() != null; current = current.getParent()) {
			if (current instanceof Form) {
				ancestor = current.getParent();
				break;
			}
		}
		
		// Keeps the current width, recomputes the preferred height with cached sizes flushed, then
		// relayouts all descendants and repaints at once.
		ancestor.setSize(ancestor.computeSize(ancestor.getSize().x, SWT.DEFAULT, true));
		ancestor.layout(true, true);
		ancestor.redraw();
		ancestor.update();
 	}

	/**
	 * Shared result for both providers when there is no adapter.
	 */
	static Object[] EMPTY_ARRAY = new Object[0];

	class ItemLabelProvider extends LabelProvider {

		@Override
		public String getText(Object element) {
			IPropertySourceAdapter psa = getPropertySourceAdapter();
			if (psa != null) {
				// The adapter supplies the display text; without one, LabelProvider falls back to
				// toString, or an empty string for null.
				return psa.getPropertyText(getFieldName(), element);
			}
			return super.getText(element);
		}

	}

	class AvailableItemsContentProvider implements IStructuredContentProvider {

		public void dispose() {
		}

		public Object[] getElements(Object parent) {
			IPropertySourceAdapter psa = getPropertySourceAdapter();
			if (psa != null) {
				// The available items are the adapter's property range for this field.
				return psa.getPropertyRange(getFieldName());
			}
			return EMPTY_ARRAY;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	class AssignedItemsContentProvider implements IStructuredContentProvider {

		public void dispose() {
		}

		public Object[] getElements(Object parent) {
			// The adapter is used here only through the IPropertySource interface, to read the
			// field's value.
			IPropertySource psa = getPropertySourceAdapter();
			if (psa != null) {
				Object value = psa.getPropertyValue(getFieldName());
				// An array value is listed item by item; any other value is wrapped so it shows as
				// a single entry.
				if (value instanceof Object[])
					return (Object[]) value;
				else
					return new Object[] { value };
			}
			return EMPTY_ARRAY;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	void handleAddEvent(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) selection;
			// Each selected item becomes its own event: a null old value and the item as the new
			// value mark an addition.
			if (!sel.isEmpty() && element != null) {
				Iterator<?> iter = sel.iterator();
				while (iter.hasNext()) {
					PropertyChangeEvent addition = new PropertyChangeEvent(element, fieldName, null,
							iter.next());
					applyChangeToModelElement(addition);
				}
			}
			// Rereads both lists so the added items appear under Assigned.
			refresh();
		}
	}

	void handleRemoveEvent(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) selection;
			if (!sel.isEmpty() && element != null) {
				Iterator<?> iter = sel.iterator();
				while (iter.hasNext()) {
					// The reverse of an addition: the item is the old value and null is the new
					// value.
					PropertyChangeEvent removal = new PropertyChangeEvent(element, fieldName,
							iter.next(), null);
					applyChangeToModelElement(removal);
				}
			}
		}
		refresh();
	}

	void handleCreateEvent(String text) {
		if (element != null) {
			// "@available" addresses the range of available items instead of the field itself
			PropertyChangeEvent creation = new PropertyChangeEvent(element, "@available",
					null, text);

			applyChangeToModelElement(creation);
		}
		refresh();
	}

	void handleDeleteEvent(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) selection;
			if (!sel.isEmpty() && element != null) {
				Iterator<?> iter = sel.iterator();
				while (iter.hasNext()) {
					// Mirrors creation: the item to drop from the range is the old value, and the
					// new value is null.
					PropertyChangeEvent move = new PropertyChangeEvent(element, "@available",
							iter.next(), null);
					applyChangeToModelElement(move);
				}
			}
		}
		refresh();
	}

	/**
	 * delta is +1 for Down and -1 for Up. Each selected item is sent separately, in selection
	 * order for Up and in reverse order for Down.
	 */
	void handleMoveEvent(ISelection selection, int delta) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) selection;
			if (!sel.isEmpty() && element != null) {
				// Down sends the lowest item first, so adjacent items do not swap back.
				ArrayList<Object> items = new ArrayList<Object>(sel.toList());
				if (delta > 0) {
					Collections.reverse(items);
				}
				Iterator<?> iter = items.iterator();
				while (iter.hasNext()) {
					PropertyChangeEvent move = new PropertyChangeEvent(element, "@reorder",
							iter.next(), delta);
					applyChangeToModelElement(move);
				}
				refresh();
				// Restores the same items as the selection and scrolls them into view, so repeated
				// clicks keep moving them.
				assignedItemsListViewer.setSelection(selection, true);
			}
		}
	}

}
