/*
 * Shows a multi-valued property of the selected model element as a multi-select list, with a text
 * field and buttons to add entries, remove the selected ones and, when the "ordered" option is on,
 * move them up or down. createControls builds the widgets once, setInput hides the control row for
 * read-only properties, and refresh reloads the list and toggles the add and remove buttons. Each
 * button listener turns the typed text or the list selection into one PropertyChangeEvent per
 * item, hands it to applyChangeToModelElement and then refreshes. The list's entries and labels
 * both come from the property source adapter, not from the viewer input.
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
import org.eclipse.jface.viewers.StructuredSelection;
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
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class GenericListAreaSection extends AbstractGenericSection {

	private Composite composite;
	/**
	 * Row holding the new-item label, text field and buttons; setInput hides or shows it as a
	 * whole.
	 */
	private Composite controlsGroup;

	private List assignedItemsList;
	ListViewer assignedItemsListViewer;
	Text createItemTextField;

	private Button addItemButton;
	private Button removeItemButton;

	private Button moveDownButton;
	private Button moveUpButton;

	/**
	 * Returned by the content provider when there is no property source adapter.
	 */
	static Object[] EMPTY_ARRAY = new Object[0];

	@Override
	public void createControls(Composite parent,
			final TabbedPropertySheetPage aTabbedPropertySheetPage) {

		super.createControls(parent, aTabbedPropertySheetPage);

		composite = getWidgetFactory().createComposite(parent);

		// Grabs extra width but not extra height, so the section keeps its preferred height.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		GridLayout layout = new GridLayout();
		layout.marginLeft = SECTION_MARGIN;
		layout.marginRight = SECTION_MARGIN;
		layout.horizontalSpacing = SECTION_HORIZONTAL_SPACING;
		layout.verticalSpacing = SECTION_VERTICAL_SPACING;

		composite.setLayout(layout);

		Group assignedItemsGroup = getWidgetFactory().createGroup(composite,
				"List of " + getLabel() + "s");
		assignedItemsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		assignedItemsGroup.setLayout(new GridLayout());

		assignedItemsList = getWidgetFactory().createList(assignedItemsGroup,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		assignedItemsList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));

		assignedItemsListViewer = new ListViewer(assignedItemsList);

		assignedItemsListViewer
				.setContentProvider(new AssignedItemsContentProvider());
		assignedItemsListViewer
				.setLabelProvider(new AssignedItemsLabelProvider());

		// The real input is set in refresh; the content provider ignores it anyway and asks the
		// adapter for the entries.
		assignedItemsListViewer.setInput(null);

		// Decides whether the move buttons are built; when false, moveUpButton and moveDownButton
		// stay null and their listeners are never attached.
		boolean reorder = isOptionEnabled("ordered");

		controlsGroup = getWidgetFactory().createFlatFormComposite(composite);
		controlsGroup.setLayoutData(new GridData(SWT.FILL, SWT.END, true,
				false));

		// One column per control in the row: label, text field, add and remove give 4, and the two
		// move buttons make 6.
		GridLayout glayout = new GridLayout(reorder ? 6 : 4, false);
		glayout.horizontalSpacing = SECTION_HORIZONTAL_SPACING;
		glayout.verticalSpacing = SECTION_VERTICAL_SPACING;
		controlsGroup.setLayout(glayout);

		CLabel createItemLabel = getWidgetFactory().createCLabel(
				controlsGroup, "New " + getDecoratedLabel());
		createItemLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false));

		createItemTextField = getWidgetFactory().createText(controlsGroup, "",
				SWT.SINGLE | SWT.BORDER);
		createItemTextField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));

		addItemButton = getWidgetFactory().createButton(controlsGroup,
				"Add new " + getLabel(), SWT.PUSH);
		addItemButton
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		addItemButton.addSelectionListener(addListener);

		removeItemButton = getWidgetFactory().createButton(controlsGroup,
				"Remove selected " + getLabel() + "(s)", SWT.PUSH);
		removeItemButton
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		removeItemButton.addSelectionListener(removeListener);

		if (reorder) {
			moveUpButton = getWidgetFactory().createButton(controlsGroup,
					"Move up", SWT.PUSH);
			GridData gup = new GridData(SWT.FILL, SWT.CENTER, false, false);
			// Same fixed width hint for both move buttons so they line up at equal size.
			gup.widthHint = 64;
			moveUpButton.setLayoutData(gup);
			moveUpButton.addSelectionListener(moveUpListener);

			moveDownButton = getWidgetFactory().createButton(controlsGroup,
					"Move down", SWT.PUSH);
			GridData gdn = new GridData(SWT.FILL, SWT.CENTER, false, false);
			gdn.widthHint = 64;
			moveDownButton.setLayoutData(gdn);
			moveDownButton.addSelectionListener(moveDownListener);
		}
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {

		super.setInput(part, selection);

		IPropertySourceAdapter psa = getPropertySourceAdapter();

		// Without an adapter the control row keeps whatever visibility and size it had before.
		if (psa != null) {
			if (psa.isReadOnly(fieldName)) {
				controlsGroup.setVisible(false);
				// Besides hiding the row, its size is forced to 0 by 0 so it no longer takes up
				// room in the section.
				controlsGroup.setSize(new Point(0, 0));
			} else {
				controlsGroup.setSize(controlsGroup.computeSize(SWT.DEFAULT,
						SWT.DEFAULT));
				controlsGroup.setVisible(true);
			}
			// Resize the outer composite to its new preferred size after the row has been shown or
			// collapsed.
			composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
	}

	public void refresh() {
		// Setting the input and refreshing makes the viewer call getElements again, which reads
		// the current property value through the adapter.
		assignedItemsListViewer.setInput(element);
		assignedItemsListViewer.refresh();
		IPropertySourceAdapter psa = getPropertySourceAdapter();
		if (psa != null) {
			// Only add and remove follow the read-only state here; the move buttons keep their
			// enabled state.
			if (psa.isReadOnly(fieldName)) {
				addItemButton.setEnabled(false);
				removeItemButton.setEnabled(false);
			} else {
				addItemButton.setEnabled(true);
				removeItemButton.setEnabled(true);
			}
		}
	}

	SelectionListener addListener = new SelectionListener() {
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// The typed text is wrapped as a one-item selection so adding goes through the same
			// per-item path as removing.
			handleAddEvent(new StructuredSelection(createItemTextField
					.getText()));
		}
	};

	SelectionListener removeListener = new SelectionListener() {
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			handleRemoveEvent(assignedItemsListViewer.getSelection());
		}
	};

	SelectionListener moveDownListener = new SelectionListener() {
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			handleMoveEvent(assignedItemsListViewer.getSelection(), DOWN);
		}
	};

	SelectionListener moveUpListener = new SelectionListener() {
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			handleMoveEvent(assignedItemsListViewer.getSelection(), UP);
		}
	};

	/**
	 * Adds every item of the given selection to the field of the
	 * {@link #element} and refreshes the section afterwards.
	 */
	void handleAddEvent(ISelection selection) {

		if (selection instanceof IStructuredSelection) {

			IStructuredSelection sel = (IStructuredSelection) selection;
			// With an empty selection or no element, no event is sent, but the list is still
			// refreshed.
			if (!sel.isEmpty() && element != null) {
				for (Iterator<?> iter = sel.iterator(); iter.hasNext();) {
					// Old value null and new value the item tells applyChangeToModelElement that
					// the item is added to fieldName.
					PropertyChangeEvent addition = new PropertyChangeEvent(
							element, fieldName, null, iter.next());
					applyChangeToModelElement(addition);
				}
			}
			refresh();
		}
	}

	void handleRemoveEvent(ISelection selection) {

		if (selection instanceof IStructuredSelection) {

			IStructuredSelection sel = (IStructuredSelection) selection;

			if (!sel.isEmpty() && element != null) {

				for (Iterator<?> iter = sel.iterator(); iter.hasNext();) {
					// The selected item as old value with null as new value signals a removal;
					// each selected item gets its own event.
					PropertyChangeEvent removal = new PropertyChangeEvent(
							element, fieldName, iter.next(), null);
					applyChangeToModelElement(removal);
				}
			}
		}
		// Unlike handleAddEvent, the refresh runs even when the selection is not structured.
		refresh();
	}

	@SuppressWarnings("boxing")
	void handleMoveEvent(ISelection selection, int delta) {

		// Nothing happens, not even a refresh, for an empty selection or when there is no element.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) selection;
			if (!sel.isEmpty() && element != null) {
				// Down sends the lowest item first, so adjacent items do not swap back.
				ArrayList<Object> items = new ArrayList<Object>(sel.toList());
				if (delta > 0) {
					Collections.reverse(items);
				}
				for (Iterator<?> iter = items.iterator(); iter.hasNext();) {
					// the pseudo property "@reorder" moves the item by delta positions
					PropertyChangeEvent move = new PropertyChangeEvent(element,
							"@reorder", iter.next(), delta);
					applyChangeToModelElement(move);
				}

				refresh();
				// Restores the moved items as the selection and scrolls them into view, since the
				// refresh rebuilds the list.
				assignedItemsListViewer.setSelection(selection, true);
			}
		}

	}

	/**
	 * With an adapter, each entry's label comes from the adapter's text for this field; otherwise
	 * the default LabelProvider text is used.
	 */
	class AssignedItemsLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {

			IPropertySourceAdapter psa = getPropertySourceAdapter();
			if (psa != null) {
				return psa.getPropertyText(getFieldName(), element);
			}
			return super.getText(element);
		}
	}

	class AssignedItemsContentProvider implements IStructuredContentProvider {

		public void dispose() {
			// nothing
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// nothing
		}

		/**
		 * The parent argument is ignored; the entries always come from the field's current value.
		 */
		public Object[] getElements(Object parent) {

			IPropertySource psa = getPropertySourceAdapter();
			if (psa != null) {
				Object value = psa.getPropertyValue(getFieldName());
				// An array value gives one list entry per element, for example a value of
				// {"a","b"} shows two rows.
				if (value instanceof Object[]) {
					return (Object[]) value;
				}
				// Any other value, including null, becomes a single entry.
				return new Object[] { value };
			}
			return EMPTY_ARRAY;
		}
	}
}
