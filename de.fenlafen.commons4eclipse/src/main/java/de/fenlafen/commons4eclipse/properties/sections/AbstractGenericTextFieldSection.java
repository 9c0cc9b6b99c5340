package de.fenlafen.commons4eclipse.properties.sections;

import de.fenlafen.commons4eclipse.propertysource.IPropertySourceAdapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * A labelled text field for the property. An edit is written to the model when it is committed:
 * by the default selection (Enter in a single-line field) or when the field loses the focus.
 */
public abstract class AbstractGenericTextFieldSection extends AbstractGenericSection {

	/** Lines a multi-line field shows. */
	private static final int MULTI_LINE_ROWS = 4;

	protected Text textField;

	/**
	 * @return the SWT style of the text field
	 */
	protected abstract int getTextFieldStyle();

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);

		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		textField = getWidgetFactory().createText(composite, "", getTextFieldStyle()); //$NON-NLS-1$
		FormData data = new FormData();
		data.left = new FormAttachment(0, SECTION_LABEL_WIDTH);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		if ((getTextFieldStyle() & SWT.MULTI) != 0) {
			data.height = textField.getLineHeight() * MULTI_LINE_ROWS;
		}
		textField.setLayoutData(data);

		CLabel label = getWidgetFactory().createCLabel(composite, getDecoratedLabel());
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(textField, -SECTION_HORIZONTAL_SPACING);
		data.top = new FormAttachment(textField, 0, SWT.TOP);
		label.setLayoutData(data);

		Listener commitListener = new Listener() {
			public void handleEvent(Event event) {
				updateModelElement();
			}
		};
		textField.addListener(SWT.DefaultSelection, commitListener);
		textField.addListener(SWT.FocusOut, commitListener);
	}

	/**
	 * Writes the text to the model if it differs from the shown value.
	 */
	protected void updateModelElement() {
		IPropertySourceAdapter psa = getPropertySourceAdapter();
		if (psa != null && !psa.isReadOnly(fieldName) && !textField.getText().equals(getValueText(psa))) {
			applyChangeToModelElement(textField.getText());
		}
	}

	private String getValueText(IPropertySourceAdapter psa) {
		return psa.getPropertyText(fieldName, psa.getPropertyValue(fieldName));
	}

	@Override
	public void refresh() {
		IPropertySourceAdapter psa = getPropertySourceAdapter();
		if (psa != null) {
			textField.setText(getValueText(psa));
			textField.setEditable(!psa.isReadOnly(fieldName));
		}
	}

}
