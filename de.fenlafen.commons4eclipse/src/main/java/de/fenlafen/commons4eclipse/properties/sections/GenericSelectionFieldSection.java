package de.fenlafen.commons4eclipse.properties.sections;

import de.fenlafen.commons4eclipse.propertysource.IPropertySourceAdapter;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * A combo over the labels of the property's range. The property's value is the index of the chosen
 * entry; a value that is not set or out of range shows the matching message of
 * {@link IPropertySourceAdapter}.
 */
public class GenericSelectionFieldSection extends AbstractGenericSection {

	CCombo selectionField;

	private boolean textModified;

	/** Marks typed text as modified. */
	ModifyListener mListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			markTextModified(true);
		}
	};

	/** Enter commits typed text, Escape restores the value. */
	KeyListener kListener = new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			if (e.character == SWT.CR) {
				updateModelElement();
			} else if (e.character == SWT.ESC) {
				refresh();
			}
		}
	};

	/** Leaving the field commits modified text. */
	FocusListener fListener = new FocusAdapter() {
		@Override
		public void focusLost(FocusEvent e) {
			if (textModified) {
				updateModelElement();
			}
		}
	};

	/** Choosing an entry commits it. */
	SelectionListener sListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			updateModelElement();
		}
	};

	/**
	 * With a null parent only the page is taken, and subclasses build the controls themselves.
	 */
	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		if (parent == null) {
			return;
		}
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		selectionField = getWidgetFactory().createCCombo(composite, SWT.FLAT | SWT.READ_ONLY);
		FormData data = new FormData();
		data.left = new FormAttachment(0, SECTION_LABEL_WIDTH);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		selectionField.setLayoutData(data);

		CLabel label = getWidgetFactory().createCLabel(composite, getDecoratedLabel());
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(selectionField, -SECTION_HORIZONTAL_SPACING);
		data.top = new FormAttachment(selectionField, 0, SWT.CENTER);
		label.setLayoutData(data);
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		selectionField.removeSelectionListener(sListener);
		selectionField.addSelectionListener(sListener);
	}

	/**
	 * Writes the index of the chosen entry to the model.
	 */
	protected void updateModelElement() {
		applyChangeToModelElement(selectionField.indexOf(selectionField.getText()));
		refresh();
	}

	@Override
	public void refresh() {
		IPropertySourceAdapter psa = getPropertySourceAdapter();
		if (psa == null) {
			return;
		}
		selectionField.setItems(computePropertyLabels(psa.getPropertyRange(fieldName)));
		selectionField.setEnabled(!psa.isReadOnly(fieldName));
		Object value = psa.getPropertyValue(fieldName);
		if (!(value instanceof Integer)) {
			setErrorMessage(IPropertySourceAdapter.SELECTION_VALUE_NOT_INITIALIZED_MESSAGE);
		} else if ((Integer) value < 0 || (Integer) value >= selectionField.getItemCount()) {
			setErrorMessage(IPropertySourceAdapter.SELECTION_VALUE_OUT_OF_RANGE_MESSAGE);
		} else {
			selectionField.select((Integer) value);
		}
		markTextModified(false);
	}

	/**
	 * Remembers whether the shown text was typed and not committed yet.
	 */
	void markTextModified(boolean state) {
		textModified = state;
	}

	/**
	 * @return the labels of the given range entries
	 */
	protected String[] computePropertyLabels(Object[] range) {
		IPropertySourceAdapter psa = getPropertySourceAdapter();
		String[] labels = new String[range.length];
		for (int i = 0; i < range.length; i++) {
			labels[i] = psa != null ? psa.getPropertyText(fieldName, range[i]) : String.valueOf(range[i]);
		}
		return labels;
	}

	/**
	 * Shows the message in place of a value.
	 */
	protected void setErrorMessage(String message) {
		selectionField.deselectAll();
		selectionField.setText(message);
	}

}
