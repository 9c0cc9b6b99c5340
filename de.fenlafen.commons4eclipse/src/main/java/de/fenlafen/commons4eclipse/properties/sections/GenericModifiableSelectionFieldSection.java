/*
 * Turns the selection combo into an editable value range when the property source adapter reports
 * the field as extensible: typed text can be added to the range with "+" or taken out with "-",
 * and both go through the "@available" pseudo property. createControls builds its own form layout
 * with the combo, label and two buttons, keeping two sets of FormData, one with room for the
 * buttons and one without. setInput loads the range, swaps listeners, layout data and button
 * visibility according to extensibility, and re-lays out the composite. markTextModified keeps the
 * buttons in step with whether the typed text is already in the range.
 */
package de.fenlafen.commons4eclipse.properties.sections;

import de.fenlafen.commons4eclipse.propertysource.IPropertySourceAdapter;

import java.beans.PropertyChangeEvent;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * A selection field section whose range of values can be extended and reduced
 * by the user if the property is extensible.
 */
public class GenericModifiableSelectionFieldSection extends
		GenericSelectionFieldSection {

	Button addButton;
	Button removeButton;

	/**
	 * Layout data used when the property is extensible: the combo ends at 90% of the width, "+"
	 * runs from the combo to 95% and "-" from "+" to the right edge.
	 */
	FormData withButtons;
	FormData withButtonsAdd;
	FormData withButtonsRemove;

	/**
	 * Layout data used when the property is not extensible: the combo reaches the right edge and
	 * the hidden buttons are only attached on their left side.
	 */
	FormData withoutButtons;
	FormData withoutButtonsAdd;
	FormData withoutButtonsRemove;

	/** {@inheritDoc} */
	@Override
	protected void updateModelElement() {
		String input = selectionField.getText();
		// A position in the combo's items means the text is already in the range; -1 means it is
		// new. For example, with items "a" and "b", "b" gives 1 and "c" gives -1.
		int index = selectionField.indexOf(input);

		if (index < 0) {
			/*
			 * Item is new: add it via the dedicated change method @available
			 */
			PropertyChangeEvent added = new PropertyChangeEvent(element,
					"@available", null, selectionField.getText());
			applyChangeToModelElement(added);
		} else {
			/*
			 * Item is already contained in model: set the attribute value to the
			 * item
			 */
			applyChangeToModelElement(index);
		}

		// Refresh afterwards so the combo shows the updated range and value.
		refresh();
	}

	protected void removeModelElement() {
		String input = selectionField.getText();
		int index = selectionField.indexOf(input);

		// Text that is not among the combo items has nothing to remove, so only the refresh runs.
		if (index >= 0) {
			/*
			 * Item is contained in model: remove it via the dedicated change
			 * method @available
			 */
			PropertyChangeEvent removed = new PropertyChangeEvent(element,
					"@available", selectionField.getText(), null);
			applyChangeToModelElement(removed);
		}
		// else do nothing

		refresh();
	}

	@Override
	public void createControls(Composite parent,
			final TabbedPropertySheetPage aTabbedPropertySheetPage) {

		// null is passed as the parent, and the combo, label and buttons below are built on a
		// composite of this section's own.
		super.createControls(null, aTabbedPropertySheetPage);

		if (parent != null) {
			Composite composite = getWidgetFactory().createFlatFormComposite(
					parent);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

			selectionField = getWidgetFactory().createCCombo(composite,
					SWT.FLAT);

			withButtons = new FormData();
			// The combo starts after a fixed label width; the label is attached from the left edge
			// up to the combo and centred on it vertically.
			withButtons.left = new FormAttachment(0, SECTION_LABEL_WIDTH);
			withButtons.right = new FormAttachment(90, 0);
			withButtons.top = new FormAttachment(0, 0);

			withoutButtons = new FormData();
			withoutButtons.left = new FormAttachment(0, SECTION_LABEL_WIDTH);
			withoutButtons.right = new FormAttachment(100, 0);
			withoutButtons.top = new FormAttachment(0, 0);

			selectionField.setLayoutData(withButtons);

			CLabel label = getWidgetFactory().createCLabel(composite,
					getDecoratedLabel());

			FormData data = new FormData();
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(selectionField, 0);
			data.top = new FormAttachment(selectionField, 0, SWT.CENTER);
			label.setLayoutData(data);

			addButton = getWidgetFactory().createButton(composite, "+",
					SWT.PUSH);

			withButtonsAdd = new FormData();
			// A 2-pixel gap separates the "+" button from the combo.
			withButtonsAdd.left = new FormAttachment(selectionField, 2);
			withButtonsAdd.right = new FormAttachment(95, 0);

			withoutButtonsAdd = new FormData();
			withoutButtonsAdd.left = new FormAttachment(selectionField, 0);

			addButton.setLayoutData(withButtonsAdd);

			addButton.addSelectionListener(addListener);

			removeButton = getWidgetFactory().createButton(composite, "-",
					SWT.PUSH);

			withButtonsRemove = new FormData();
			withButtonsRemove.left = new FormAttachment(addButton, 0);
			withButtonsRemove.right = new FormAttachment(100, 0);

			withoutButtonsRemove = new FormData();
			withoutButtonsRemove.left = new FormAttachment(addButton, 0);

			removeButton.setLayoutData(withButtonsRemove);

			removeButton.addSelectionListener(removeListener);
		}
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {

		super.setInput(part, selection);
		// All four listeners are removed first so repeated setInput calls never register them
		// twice; only the set that fits the field's extensibility is added back below.
		selectionField.removeModifyListener(mListener);
		selectionField.removeKeyListener(kListener);
		selectionField.removeFocusListener(fListener);
		selectionField.removeSelectionListener(sListener);

		IPropertySourceAdapter psa = getPropertySourceAdapter();

		if (psa != null) {
			selectionField.setItems(computePropertyLabels(psa
					.getPropertyRange(fieldName)));

			// Extensible fields get an editable combo with the modify, key and focus listeners;
			// otherwise the combo is read-only and only reacts to selections.
			if (psa.isExtensible(fieldName)) {
				addButton.setVisible(true);
				addButton.setLayoutData(withButtonsAdd);

				removeButton.setVisible(true);
				removeButton.setLayoutData(withButtonsRemove);

				selectionField.addModifyListener(mListener);
				selectionField.addKeyListener(kListener);
				selectionField.addFocusListener(fListener);
				selectionField.setEditable(true);
				selectionField.setLayoutData(withButtons);
				// Changing layout data alone does not move the widgets, so the parent is laid out
				// again and redrawn at once.
				selectionField.getParent().layout(true, true);
				selectionField.getParent().redraw();
				selectionField.getParent().update();
			} else {
				addButton.setVisible(false);
				addButton.setLayoutData(withoutButtonsAdd);

				removeButton.setVisible(false);
				removeButton.setLayoutData(withoutButtonsRemove);

				selectionField.addSelectionListener(sListener);
				selectionField.setEditable(false);
				selectionField.setLayoutData(withoutButtons);
				selectionField.getParent().layout(true, true);
				selectionField.getParent().redraw();
				selectionField.getParent().update();
			}

			// A fresh input counts as unmodified, which leaves "+" disabled and "-" enabled.
			markTextModified(false);
		} else {
			// Without an adapter the combo keeps no range and shows an error message.
			setErrorMessage("[error initializing selection]");
		}

	}

	@Override
	void markTextModified(boolean state) {
		super.markTextModified(state);
		// Modified text enables "+" and disables "-"; unmodified text does the opposite. Modified
		// text that already matches an item flips back to "-" only: typing "c" with items "a","b"
		// enables "+", while typing "b" enables "-".
		addButton.setEnabled(state);
		removeButton.setEnabled(!state);
		if ((state) && (selectionField.indexOf(selectionField.getText()) != -1)) {
			addButton.setEnabled(false);
			removeButton.setEnabled(true);
		}
	}

	SelectionListener addListener = new SelectionListener() {
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			updateModelElement();
		}
	};

	SelectionListener removeListener = new SelectionListener() {
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			removeModelElement();
		}
	};

}
